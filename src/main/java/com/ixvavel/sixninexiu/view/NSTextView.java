/*
 * A TextView that draws its own text twice, centred horizontally on the baseline: first an outline
 * with the stroke paint, then a fill with a vertical gradient. setGradientText converts color
 * strings and dp sizes and hands them to applyPaints, which configures both paints and copies the
 * current text size into them. setShadow adds a shadow to the outline paint only. Until
 * applyPaints runs, onDraw uses two default paints.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class NSTextView extends TextView {
    //设置一个笔绘制边
    private Paint strokePaint = new Paint();
    //设置一个颜色渐变
    private Paint fillPaint = new Paint();

    public NSTextView(Context context) {
        this(context, null);
    }

    public NSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置渐变
     *
     * @param strokeColor   边线颜色
     * @param strokeWidthDp 边线宽度
     * @param startColor    颜色渐变开始颜色
     * @param endColor      颜色渐变终点颜色
     * @param heightDP      渐变字体高度，用于设置渐变百分比
     */
    public void setGradientText(String strokeColor, String startColor, String endColor, float strokeWidthDp, int heightDP) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so bad
        // input fails here before either paint is changed.
        int strokeColorInt = Color.parseColor(strokeColor);
        int startColorInt = Color.parseColor(startColor);
        int endColorInt = Color.parseColor(endColor);
        float strokeWidth = CommonUtils.dip2px(getContext(), strokeWidthDp);
        float height = CommonUtils.dip2px(getContext(), (float) heightDP);
        // The gradient runs from y=0 down to the given height and clamps beyond it, so glyph parts
        // below that height keep endColor; the null positions array spreads the two colors evenly.
        Shader shader = new LinearGradient(0, 0, 0, height, new int[]{startColorInt, endColorInt}, null, Shader.TileMode.CLAMP);
        applyPaints(strokeColorInt, strokeWidth, shader);
    }

    public void applyPaints(int strokeColor, float strokeW, Shader shader) {
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeWidth(strokeW);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);  // 设置描边全局合并属性
        strokePaint.setStrokeCap(Paint.Cap.ROUND);  // 设置描边单体合并属性
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setShader(shader); // 设置颜色渐变
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE); // 同时描边和填充

        // Text size is read only now, so a later setTextSize does not reach the two paints until
        // applyPaints runs again.
        float textSize = getTextSize();
        strokePaint.setTextSize(textSize);
        fillPaint.setTextSize(textSize);
    }

    /**
     * 设置阴影
     *
     * @param radius 阴影半径
     * @param x      阴影x轴偏移量
     * @param y      阴影y轴偏移量
     * @param shadow 阴影颜色
     */
    public void setShadow(float radius, float x, float y, String shadow) {
        int shadowColor = Color.parseColor(shadow);
        // Only the outline paint gets the shadow; the gradient fill drawn over it has none.
        strokePaint.setShadowLayer(radius, x, y, shadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String data = getText().toString();
        int viewWidth = getMeasuredWidth();
        // If the view has no measured width yet, it measures itself unconstrained and widens by
        // twice the stroke width so the outline fits on both sides, then stores that width: 100px
        // of text with a 4px stroke gives 108.
        if (viewWidth == 0) {
            measure(0, 0);
            viewWidth = getMeasuredWidth();
            viewWidth += strokePaint.getStrokeWidth() * 2;

            setWidth(viewWidth);
        }
        float baseLine = getBaseline();
        // Centres the measured text in the view: a 108px view and 100px of text start drawing at
        // x=4.
        float left = (viewWidth - strokePaint.measureText(data)) / 2;
        canvas.drawText(data, left, baseLine, strokePaint);
        canvas.drawText(data, left, baseLine, fillPaint);
    }
}
