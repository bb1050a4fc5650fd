/*
 * Draws a monthly sign-in calendar as a 7-column grid, stamping each day with a state bitmap taken
 * from the map passed to setSignData, and reports taps on days whose status is 0. setCalendarData,
 * previousMonth, nextMonth and setOnItemClickListener call computeCalendarDays, which fills the
 * 42-cell dayNumbers grid and its bounds. onMeasure and onLayout then size the cells through
 * CalendarStyle. onDraw and the touch handlers read those bounds, and days are drawn only when the
 * displayed month is the current one. One Calendar instance is shared as scratch space, and
 * methods reset it with setTime before reading. Until one of those four calls runs, both bounds
 * are 0 and no day is drawn or hit.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvavel.sixninexiu.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {
    private static final String TAG = "CalendarView";

    /**
     * Day of month treated as today. initView seeds it from the device clock and setToday or
     * setSignData overwrite it. onDraw compares it only against dayNumbers values, not against
     * full dates.
     */
    private int today;
    private int todayStatus;//today 1 已签到,其他 未签到
    /**
     * Sign-in state per day, keyed by the day of month minus one as a decimal string, so the 5th
     * is "4". onDraw reads the values -1, 1 and 0, and onTouchEvent reports taps only on days
     * whose value is 0.
     */
    private Map<String,Integer> signStatusMap=new HashMap<>();
    private Bitmap signedBitmap,signBitmap,signSupplementBitmap,signingBitmap;
    private OnItemClickListener onItemClickListener;
    /**
     * Day of month for each cell of the 6 by 7 grid, at index row*7 + column with both zero-based.
     * Cells before firstDayIndex and from gridEndIndex on hold days of the neighbouring months and
     * are never drawn or hit.
     */
    private int[] dayNumbers = new int[42];
    private Date displayDate;
    private CalendarStyle style;

    private Calendar calendar;

    /**
     * Grid index of day 1: 1 to 6 for Monday to Saturday and 7 for Sunday, because index 0 is the
     * SU column. Set by computeCalendarDays.
     */
    private int firstDayIndex;
    /**
     * One past the index of the month's last day; with day 1 at index 3 in a 30-day month it is
     * 33.
     */
    private int gridEndIndex;

    private Date pressDate;
    private int  pressIndex;
    private Date releaseDate;
    private int  releaseIndex;

    /**
     * True when day 1 lands at index 7. Measured height, cell height, drawing and hit-testing then
     * drop the empty first row by shifting every row up by one.
     */
    private boolean startsOnSaturday = false;

    public CalendarView(Context context) {
        super(context);
        initView();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setToday(int today){
        this.today=today;
    }
    /**
     * Copies the entries into the view's own map and does not request a redraw itself.
     */
    public void setSignData(Map<String,Integer> map,int todayStatus,int today){
        signStatusMap.clear();
        signStatusMap.putAll(map);
        this.today=today;
        this.todayStatus=todayStatus;
    }

    /**
     * Loads the four state bitmaps once, takes today from the device clock and starts on the
     * current month. The day grid stays unfilled until computeCalendarDays runs.
     */
    private void initView() {
        BitmapDrawable signBitmapDrawable =(BitmapDrawable)this.getResources().getDrawable(R.drawable.sign_chapter);
        BitmapDrawable signedBitmapDrawable =(BitmapDrawable)this.getResources().getDrawable(R.drawable.signed_chapter);
        BitmapDrawable signSupplementBitmapDrawable =(BitmapDrawable)this.getResources().getDrawable(R.drawable.signbu_chapter);
        BitmapDrawable singning =(BitmapDrawable)this.getResources().getDrawable(R.drawable.signeding_chapter);
        signBitmap=signBitmapDrawable.getBitmap();
        signedBitmap=signedBitmapDrawable.getBitmap();
        signSupplementBitmap=signSupplementBitmapDrawable.getBitmap();
        signingBitmap=singning.getBitmap();
        displayDate=new Date();
        calendar = Calendar.getInstance();
        today = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(displayDate);
        style = new CalendarStyle();
        style.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(style.backgroundColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        style.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is a fixed share of the screen, not of the spec: 2/5 for seven rows, or 2/5 times
        // 6/7 = 12/35 when the first row is dropped. A 1750 px screen gives 700 or 600 px.
        style.viewHeight = startsOnSaturday?getResources().getDisplayMetrics().heightPixels * 12 / 35:getResources().getDisplayMetrics().heightPixels * 2 / 5 ;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(style.viewHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Paints and cell sizes depend on the measured size, so they are rebuilt only when the
        // bounds change. onDraw needs them, so a layout pass must come before drawing.
        if (changed) {
            style.initPaints();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Baseline that roughly centres the week labels vertically in the header band.
        float weekHeaderBaseline = style.headerTop + (style.headerHeight + style.dayTextSize) / 2;

        int startDrawing = 0;
        for (int i = 0; i < style.weekLabels.length; i++) {
            float labelWidth = style.weekPaint.measureText(style.weekLabels[i]);
            float labelStartX = i * style.cellWidth + (style.cellWidth - labelWidth) / 2;
            canvas.drawText(style.weekLabels[i], labelStartX, weekHeaderBaseline, style.weekPaint);
        }
        calendar.setTime(new Date());
        // Key for the current month: the year and the zero-based month concatenated as strings,
        // compared below against the same key built from displayDate.
        String nowDay = ""+calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH);
        // This local shadows the field: it holds the grid index of displayDate's own day, not of
        // day 1. For example, day 1 at index 3 and the 10th gives 12. It stays -1, so no day is
        // drawn, when displayDate is not in the current month.
        int firstDayIndex = -1;
        calendar.setTime(displayDate);
        if ((""+calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH)).equals(nowDay)){
        firstDayIndex = calendar.get(Calendar.DAY_OF_MONTH) + this.firstDayIndex - 1;
        }
        int showTodayIndex=today;
        int i = startDrawing;
        while (i<42){
            int showTextColor = style.accentColor;
            // Only cells of the displayed month, from firstDayIndex up to gridEndIndex, are drawn;
            // padding days of the neighbouring months are skipped.
            if(!isBeforeFirstDay(i) && !isAfterLastDay(i)){
                // Days before displayDate's day show their recorded state. A value of -1 draws the
                // supplement stamp and 1 the signed stamp, both with gray text; 0 draws only the
                // signing stamp with no number, and a day missing from the map draws nothing.
                if(firstDayIndex!=-1&&i<firstDayIndex){
                    //过去显示 签约情况
                    showTextColor = style.lightGrayColor;
                    if(signStatusMap.get(""+(dayNumbers[i]-1))!=null){
                        if(signStatusMap.get(""+(dayNumbers[i]-1))==-1){
                            drawDayBitmap(canvas, i, ""+dayNumbers[i], signSupplementBitmap);
                            drawDayText(canvas, i, ""+dayNumbers[i], showTextColor);
                        }else if (signStatusMap.get(""+(dayNumbers[i]-1))==1){
                            drawDayBitmap(canvas, i, ""+dayNumbers[i], signedBitmap);
                            drawDayText(canvas, i, ""+dayNumbers[i], showTextColor);
                        } else if (signStatusMap.get(""+(dayNumbers[i]-1))==0) {
                            drawDayBitmap(canvas, i, ""+dayNumbers[i], signingBitmap);
                        }
                    }

                }else if(firstDayIndex!=-1&&i>=firstDayIndex){
                    //获取  签约日期  当前日期

                    if(dayNumbers[i]==showTodayIndex){
                        // From displayDate's day on, only the cell whose number equals today gets
                        // a stamp: the sign button while todayStatus is not 1, otherwise the
                        // signed stamp. Later days show plain dark text.
                        if(todayStatus!=1){
                            //显示签到按钮
                            showTextColor=style.darkGrayColor;
                            drawDayBitmap(canvas, i, ""+dayNumbers[i], signBitmap);
                        }else {
                            //显示已签到状态
                            showTextColor = style.lightGrayColor;
                            drawDayBitmap(canvas, i, ""+dayNumbers[i], signedBitmap);
                        }
                    }else {
                        showTextColor=style.darkGrayColor;
                    }
                    drawDayText(canvas, i, ""+dayNumbers[i], showTextColor);
                }
            }
            i++;
        }
        super.onDraw(canvas);

    }

    /**
     * Fills dayNumbers for displayDate's month and sets firstDayIndex, gridEndIndex and
     * startsOnSaturday. The calendar is set back to displayDate at the end.
     */
    private void computeCalendarDays() {
        calendar.setTime(displayDate);

        calendar.set(Calendar.DAY_OF_MONTH, 1);;
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Mapping Sunday to 8 and subtracting
        // one gives Monday 1 through Saturday 6 and Sunday 7, so a month that starts on Sunday
        // begins in the second row.
        if(firstDayOfWeek==1)firstDayOfWeek=8;
        firstDayOfWeek-=1;
        this.firstDayIndex = firstDayOfWeek;
        startsOnSaturday = firstDayOfWeek==7;
        // The measured height depends on startsOnSaturday, so a new layout pass is requested.
        requestLayout();
        dayNumbers[firstDayOfWeek] = 1;
        if(firstDayOfWeek>0){
            // Day 0 rolls back to the previous month's last day. With day 1 at index 3 and a
            // 31-day previous month, indices 2, 1 and 0 get 31, 30 and 29.
            calendar.set(Calendar.DAY_OF_MONTH, 0);;
            int dayIndex = calendar.get(Calendar.DAY_OF_MONTH);
            for(int i = firstDayOfWeek -1;i>=0 ; i--, dayIndex--){
                dayNumbers[i] = dayIndex;
            }
        }

        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);
        // Adding a month and then taking day 0 yields the displayed month's length. Calendar
        // clamps the day when adding, so a start on the 31st still lands in the next month before
        // stepping back.
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        int lastDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        for(int i = 1; i < lastDayOfMonth; i++){
            dayNumbers[firstDayOfWeek + i] = i + 1;
        }

        this.gridEndIndex = firstDayOfWeek + lastDayOfMonth;
        // Trailing cells restart at 1 for the next month. The end index is at most 7 + 31 = 38, so
        // at least four cells are always filled here.
        for (int i = gridEndIndex, monthDay = 1; i < 42; i++, monthDay++){
            dayNumbers[i] = monthDay;
        }

        calendar.setTime(displayDate);
    }

    /**
     * Centres the text horizontally in the cell. The baseline sits half a cell plus half the text
     * size below the row top, which roughly centres the digits. With startsOnSaturday, rows are
     * counted from 2, so index 7 draws in the first row.
     */
    private void drawDayText(Canvas canvas, int currentDayIndex, String day, int textColor){
        int col = getColumn(currentDayIndex);
        int row = getRow(currentDayIndex);

        style.dayPaint.setColor(textColor);
        float textWidth = style.dayPaint.measureText(day);
        float textStartX = (col -1) * style.cellWidth + (style.cellWidth - textWidth) /2;
        float textStartY = startsOnSaturday?style.headerTop + style.headerHeight +(row -2) * style.cellHeight + (style.cellHeight + style.dayNumberTextSize) / 2:style.headerTop + style.headerHeight +(row -1) * style.cellHeight + (style.cellHeight + style.dayNumberTextSize) / 2;
        canvas.drawText(day, textStartX, textStartY, style.dayPaint);
    }

    private void drawDayBitmap(Canvas canvas, int currentDayIndex, String day, Bitmap dayBitmap){
        int col = getColumn(currentDayIndex);
        int row = getRow(currentDayIndex);

        // Bitmaps are centred in the cell and then nudged right and down by bitmapPadding.
        float textStartX = (col -1) * style.cellWidth + style.bitmapPadding + style.cellWidth / 2 - dayBitmap.getWidth() / 2f;
        float textStartY =  startsOnSaturday?style.headerTop + style.headerHeight + (row - 2) * style.cellHeight + style.bitmapPadding +  style.cellHeight / 2 - dayBitmap.getHeight() / 2f:style.headerTop + style.headerHeight + (row - 1) * style.cellHeight + style.bitmapPadding +  style.cellHeight / 2 - dayBitmap.getHeight() / 2f;
        canvas.drawBitmap(dayBitmap, textStartX, textStartY, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps ACTION_UP arriving after ACTION_DOWN. A click fires
        // only when press and release map to the same day of month and that day's status is 0; the
        // listener receives the 1-based day of month.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updatePressDate(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                updateReleaseDate(event.getX(), event.getY());
                if(null != pressDate && null != releaseDate &&  pressDate.getDate() == releaseDate.getDate() ){
                    if (signStatusMap!=null&&signStatusMap.get(""+(releaseDate.getDate()-1))!=null&&signStatusMap.get(""+(releaseDate.getDate()-1))==0) {
                        //点击日期
                    int day = releaseDate.getDate();
                    onItemClickListener.onItemClick(day);
                  }
                }
                break;
        }
        return true;
    }

    private void updatePressDate(float x, float y){
        pressDate = null;
        if(y>(style.headerTop + style.headerHeight)){
            // Column and row are 1-based and measured from below the header. The index undoes
            // drawDayText's row shift: with startsOnSaturday, a tap in row 1, column 2 gives index
            // 8.
            int col = (int) (Math.floor(x / style.cellWidth) + 1);
            int row = (int) (Math.floor((y - (style.headerTop + style.headerHeight)) / Float.valueOf(style.cellHeight)) + 1);
            pressIndex = startsOnSaturday?(row * 7 + col) - 1:((row -1) * 7 + col) - 1;
            calendar.setTime(displayDate);
            // Taps on padding cells or below the grid fall outside firstDayIndex to gridEndIndex
            // and leave pressDate null. Because gridEndIndex is at most 38, the array read stays
            // in range.
            if(!isBeforeFirstDay(pressIndex) && !isAfterLastDay(pressIndex)){
                  int day = dayNumbers[pressIndex];
                calendar.set(Calendar.DAY_OF_MONTH, day);
                pressDate = calendar.getTime();
            }
        }
    }

    /**
     * Mirrors updatePressDate for the release point, so both map through the same grid.
     */
    private void updateReleaseDate(float x, float y){
        releaseDate = null;
        if(y> (style.headerTop + style.headerHeight)){
            int col = (int) (Math.floor(x / style.cellWidth) + 1);
            int row = (int) (Math.floor((y - (style.headerTop + style.headerHeight)) / Float.valueOf(style.cellHeight)) + 1);
            releaseIndex = startsOnSaturday ?(row * 7 + col) - 1:((row -1) * 7 + col) - 1;
            calendar.setTime(displayDate);
            if(!isBeforeFirstDay(releaseIndex) && !isAfterLastDay(releaseIndex) && releaseIndex < dayNumbers.length){
                int day = dayNumbers[releaseIndex];
                calendar.set(Calendar.DAY_OF_MONTH, day);
                releaseDate = calendar.getTime();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        // Also fills the day grid, so setting the listener is enough for the current month to
        // show.
        computeCalendarDays();
    }

    public interface OnItemClickListener{
        void onItemClick(int pos);
    }

    private boolean isBeforeFirstDay(int dayIndex){
        return dayIndex < firstDayIndex;
    }

    private boolean isAfterLastDay(int dayIndex){
        return dayIndex >= gridEndIndex;
    }

    private int getColumn(int index){
        return index % 7 + 1;
    }

    private int getRow(int index){
        return index /7  + 1;
    }

    /**
     * Calendar months are zero-based, so one is added, with no zero padding; a MONTH value of 8
     * yields a suffix of -9.
     */
    public String getYearAndmonth() {
        calendar.setTime(displayDate);
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
    }

    public String previousMonth(){
        calendar.setTime(displayDate);
        // Calendar clamps the day, so the 31st moving into a 30-day month becomes the 30th. Only
        // the month matters for the grid.
        calendar.add(Calendar.MONTH, -1);
        displayDate = calendar.getTime();
        computeCalendarDays();
        invalidate();
        return getYearAndmonth();
    }

    public String nextMonth(){
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);
        displayDate = calendar.getTime();
        computeCalendarDays();
        invalidate();
        return getYearAndmonth();
    }

    /**
     * Recomputes the grid for the given date's month and redraws; onDraw shows days only when that
     * month is the current one.
     */
    public void setCalendarData(Date date){
        calendar.setTime(date);
        displayDate = calendar.getTime();
        computeCalendarDays();
        invalidate();
    }

    public void getCalendatData(){
        calendar.getTime();
    }

    /**
     * Sizes and paints shared by drawing and hit-testing. They are valid only after initPaints has
     * run from onLayout.
     */
    private class CalendarStyle {
        public int viewWidth;
        public int viewHeight;
        public float density;
        public float headerTop;
        public float headerHeight;
        public float cellWidth;
        public float cellHeight;
        public float bitmapPadding;

        public Paint linePaint;

        public Paint weekPaint;

        public Paint dayPaint;
        public Paint fillPaint;

        public int backgroundColor = Color.parseColor("#FFFFFF");
        private int accentColor = Color.parseColor("#ff2f58");
        private int lightGrayColor = Color.parseColor("#999999");
        private int darkGrayColor = Color.parseColor("#666666");
        private int ringColor = Color.parseColor("#F24949");

        public String[] weekLabels = new String[]{"SU", "MO", "TU", "WE", "TH", "FA", "SA"};

        public float dayTextSize;
        public float dayNumberTextSize;

        public void initPaints() {
            // cellHeight reads headerTop and headerHeight before they are assigned below, so it
            // uses their values from the previous call, which are 0 on the first. With viewHeight
            // 700 and seven rows, that first value is 100.
            cellHeight = (viewHeight - headerTop - headerHeight) / (startsOnSaturday?6f:7f);

            float rowHeight = viewHeight / (startsOnSaturday?6f:7f);
            headerTop =  0;
            // The header is 1.3 times 0.7, i.e. 0.91 of a row: 91 px for a 100 px row.
            headerHeight = (float) ((rowHeight + 0.3f * rowHeight) * 0.7);
            cellWidth = (float) viewWidth / 7;
            linePaint = new Paint();
            linePaint.setColor(ringColor);
            linePaint.setStyle(Paint.Style.STROKE);

            // Half a density unit, but at least 1 px: density 3 gives 1.5, and density 1.5 gives
            // 1.
            bitmapPadding= (float) (density * 0.5);
            if(bitmapPadding<1f) bitmapPadding=1f;
            weekPaint = new Paint();
            weekPaint.setColor(accentColor);
            weekPaint.setAntiAlias(true);
            // Week labels use 0.55 of the header height and day numbers 0.4 of the cell height; 91
            // and 100 give about 50 and 40 px.
            dayTextSize = 0.55f * headerHeight;
            weekPaint.setTextSize(dayTextSize);
            weekPaint.setTypeface(Typeface.DEFAULT);

            dayPaint = new Paint();
            dayPaint.setColor(accentColor);
            dayPaint.setAntiAlias(true);
            dayNumberTextSize = 0.4f * cellHeight;
            dayPaint.setTextSize(dayNumberTextSize);
            dayPaint.setTypeface(Typeface.DEFAULT);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);

        }

    }


}
