/*
 * A RelativeLayout that flies message rows across the screen in a few horizontal lanes. While the
 * view is marked visible, postDanmu and postChatMessage build a row through addDanmuView and store
 * it in itemViews under the item's key. onLayout parks the row just outside the screen edge, and
 * the key is posted to the handler. After a short delay the handler animates the row across the
 * screen, then removes the view and its key when the flight ends. show and hide fade the whole
 * layer, and clearDanmu stops everything at once.
 */
package com.ixvavel.sixninexiu.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

public class XCDanmuView extends RelativeLayout {

    private boolean visible = false;
    private Context context;
    private Random random;
    private int screenWidth;
    private int unusedCount;
    /**
     * The handler and clearDanmu find rows by key here, so each key must be unique while its row
     * is in flight; a repeated key replaces the earlier entry.
     */
    private WeakHashMap<String, View> itemViews;
    private int maxDanmuCount = 30;
    private int laneCount = 3;
    /**
     * Flight times in ms. One is picked for each item, so items cross at slightly different
     * speeds.
     */
    private int[] durations = new int[]{10000, 12000, 10500, 12500};
    /**
     * Lane of the most recently added item. addDanmuView never picks it again for the next item,
     * so two consecutive items never share a lane.
     */
    int lastLane = 0;
    private int delayMillis = 150;
    private final int maxLanes = 4;
    /**
     * Spacing in px, multiplied by the lane number to get a row's top margin.
     */
    private int[] laneMargins = new int[]{150, 140, 160, 150};
    /**
     * Placeholders in the chat string. stripTags deletes most of them, and applyLevelIcons covers
     * the rest with image spans.
     */
    private String levelTag = "[level]";
    private String vipTag = "[vip]";
    private String guardTag = "[guard]";
    private String loveTag = "[love]";
    private String rankTag = "[rank]";
    private String doutuTag = "[doutu]";
    private int displayType = 0;

    private XCDirection direction = XCDirection.FROM_RIGHT_TO_LEFT;
    private Handler handler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On older platforms the row stays at its off-screen start and is never animated or
            // removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                return;
            }
            final String string = (String) msg.obj;
            ViewPropertyAnimator animate;
            // Moving by the screen width plus the row's own width carries the row from just past
            // one edge to fully past the other.
            if (direction == XCDirection.FROM_RIGHT_TO_LEFT) {
                animate = itemViews.get(string).animate().translationXBy(-(screenWidth + itemViews.get(string).getWidth()));
            } else {
                animate = itemViews.get(string).animate().translationXBy(screenWidth + itemViews.get(string).getWidth());
            }
            Random random = new Random(System.currentTimeMillis());
            // For example, 57 from nextInt(100) gives index 1 and a 12000 ms flight.
            int index = random.nextInt(100) % durations.length;
            animate.setDuration(durations[index]);
            animate.setInterpolator(new LinearInterpolator());
            animate.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The row leaves the layout and the map exactly when its own flight ends.
                    removeView(itemViews.get(string));
                    LogUtil2.d(itemViews.size() + "-------size");
                    itemViews.remove(string);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animate.start();
        }
    };
    private int welcomeCount;

    public XCDanmuView(Context context) {
        this(context, null);
    }

    public XCDanmuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCDanmuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public boolean isShowing() {
        return visible;
    }

    private void init() {
        screenWidth = getScreenWidth();
        random = new Random();
        itemViews = new WeakHashMap<>();
        // The stored count is loaded so that sendWelcomeMessage keeps counting from the saved
        // value.
        welcomeCount = UserConfig.getInstance().getDanmuCount();
    }

    public void setDirection(XCDirection direction) {
        this.direction = direction;
    }

    boolean enabled = true;

    /**
     * Type 0 builds a row with the sender name, level icon, avatar and formatted content. Type 1
     * builds a single chat line with tags stripped and the name coloured. Either row then gets a
     * random lane's top margin and is added to this layout and to itemViews.
     */
    public void addDanmuView(DanmuItem danmuItem) {
        View view = null;
        if (displayType == 0) {
            view = View.inflate(context, R.layout.item_danmu, null);
            TextView tv_sender_name = (TextView) view.findViewById(R.id.tv_sender_name);
            TextView tv_send_content = (TextView) view.findViewById(R.id.tv_send_content);
            ImageView iv_poster_avatar = (ImageView) view.findViewById(R.id.iv_poster_avatar);
            int lastLane = random.nextInt(100) % laneCount;
            tv_sender_name.setText((danmuItem.posterName));
            Drawable levelDaw = null;
            // This fixed sender name gets the mystery level icon and head image instead of a
            // wealth icon and a loaded avatar.
            if ("神秘人".equals(danmuItem.posterName)) {
                levelDaw = context.getResources().getDrawable(com.ixvavel.sixninexiu.R.drawable.mystery_level_icon);
                iv_poster_avatar.setImageResource(com.ixvavel.sixninexiu.R.drawable.sendgift_mystery_head_icon);
            } else {
                levelDaw = context.getResources().getDrawable(CommonUtils.getWealthLevelIcon(danmuItem.wealthlevel));
                if (!TextUtils.isEmpty(danmuItem.posterAvatarUrl)) {
                    ZalvoTiaApplication.displayImage(iv_poster_avatar, danmuItem.posterAvatarUrl);
                }
            }
            tv_sender_name.setCompoundDrawablesWithIntrinsicBounds(levelDaw, null, null, null);
            tv_send_content.setText(TextFormatter.getInstance().formatText(danmuItem.postContent));
        } else if (displayType == 1) {
            view = View.inflate(context, R.layout.wwj_chat_item_text, null);
            TextView tv_chat_content = (TextView) view.findViewById(R.id.tv_chat_content);
            String str = context.getString(R.string.mb_live_chat_user_say, formatName(danmuItem.posterName), danmuItem.postContent);
            String content = stripTags(str, danmuItem);
            SpannableStringBuilder spannable = new SpannableStringBuilder(content);
            applyNameColor(content, danmuItem, spannable);
            tv_chat_content.setText(TextFormatter.getInstance().formatSpannable(spannable));
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int lane;
        // Draws again until the lane differs from the previous one. laneCount must stay at least
        // 2, or the loop cannot end once lastLane is 0.
        do {
            lane = random.nextInt(100) % laneCount;
        } while (lane == lastLane);
        int nextInt = random.nextInt(100);
        int marginIndex = nextInt % laneCount;
        // The margin step is drawn separately from the lane: lane 2 with marginIndex 1 gives 140 ×
        // 2 = 280 px, and lane 0 always sits at the top.
        int topMargin = laneMargins[marginIndex] * lane;
        lp.topMargin = topMargin;
        lastLane = lane;
        view.setLayoutParams(lp);
        addView(view);
        itemViews.put(danmuItem.key, view);
    }


    /**
     * visible is set at once while the fade-in runs for 1000 ms, so posts made during the fade are
     * accepted.
     */
    public void show() {
        animateVisibility(XCAction.SHOW);
        this.visible = true;
    }

    /**
     * Does nothing while not visible. The 150 ms delay lets the new row be laid out first, because
     * the handler reads its width to size the flight.
     */
    public void postDanmu(DanmuItem danmuItem) {
        if (visible) {
            this.displayType = 0;
            addDanmuView(danmuItem);
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = danmuItem.key;
            handler.sendMessageDelayed(message, delayMillis);
            this.visible = true;
        }
    }

    public void postChatMessage(DanmuItem danmuItem) {
        if (visible) {
            this.displayType = 1;
            addDanmuView(danmuItem);
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = danmuItem.key;
            handler.sendMessageDelayed(message, delayMillis);
            this.visible = true;
        }
    }

    /**
     * visible drops at once, so new posts are refused during the 400 ms fade-out; the layer turns
     * GONE only when the fade ends.
     */
    public void hide() {
        animateVisibility(XCAction.HIDE);
        this.visible = false;
    }

    /**
     * Hides at once without the fade. Running and queued items are stopped and removed.
     */
    public void clearDanmu() {
        setVisibility(GONE);
        Set<String> keys = itemViews.keySet();
        if (keys != null && keys.size() > 0) {
            // Cancelling an animation can run its end listener, which removes keys from itemViews,
            // so the loop walks a copied key array instead of the live key set.
            for (String key : keys.toArray(new String[0])) {
                View view = itemViews.get(key);
                if (view != null) {
                    view.clearAnimation();
                    view.animate().cancel();
                    removeView(view);
                }
            }
            itemViews.clear();
        }
        // Drops queued start messages for rows whose flight has not begun.
        handler.removeCallbacksAndMessages(null);
        visible = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            RelativeLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            // Every row without a positive left margin is placed just off its starting screen edge
            // at its lane's top margin. That means right of screenWidth for right-to-left, left of
            // 0 otherwise, and the translation then carries it across.
            if (lp.leftMargin <= 0) {
                if (direction == XCDirection.FORM_LEFT_TO_RIGHT) {
                    view.layout(-view.getMeasuredWidth(), lp.topMargin, 0, lp.topMargin + view.getMeasuredHeight());
                } else {
                    view.layout(screenWidth, lp.topMargin, screenWidth + view.getMeasuredWidth(), lp.topMargin + view.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * The layer's visibility switches to VISIBLE or GONE only in the end listener, after the fade
     * finishes.
     */
    private void animateVisibility(final XCAction action) {
        int duration = 1000;
        final AlphaAnimation alphaAnimation;
        if (action == XCAction.HIDE) {
            alphaAnimation = new AlphaAnimation(1.0f, 0f);
            duration = 400;
        } else {
            alphaAnimation = new AlphaAnimation(0f, 1.0f);
        }
        alphaAnimation.setDuration(duration);
        startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(action == XCAction.HIDE ? GONE : VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public enum XCDirection {
        FROM_RIGHT_TO_LEFT, FORM_LEFT_TO_RIGHT
    }

    public enum XCAction {
        SHOW, HIDE
    }

    /**
     * Width of the default display in px, read once in init. The flight distance and off-screen
     * start use it, not this view's own width.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Holds up to 10 image spans keyed by drawable id, so one span instance is reused for every
     * chat line with that icon.
     */
    private LruCache<Integer, TextSizeImageSpan> iconCache = new LruCache<>(10);

    /**
     * Posts a fixed greeting only while the stored count is below 4. The key is the current time
     * in ms, and the increased count is written back to UserConfig.
     */
    public void sendWelcomeMessage() {
        if (welcomeCount < 4) {
            DanmuItem danmuItem = new DanmuItem();
            danmuItem.posterAvatarUrl = "";
            danmuItem.postContent = "欢迎进入新的飞屏时代～";
            danmuItem.posterName = "飞屏小助手";
            danmuItem.key = System.currentTimeMillis() + "";
            postDanmu(danmuItem);
            welcomeCount++;
            UserConfig.getInstance().setDanmuCount(welcomeCount);
        }
    }

    /**
     * Removes the guard, vip, rank, doutu and love tags each with its trailing space, so "[vip]
     * Tom" becomes "Tom". The level tag is removed only when wealthlevel is -1; otherwise it stays
     * for applyLevelIcons to cover.
     */
    public String stripTags(String chatContent, DanmuItem item) {
        chatContent = chatContent.replace(guardTag + " ", "");
        chatContent = chatContent.replace(vipTag + " ", "");
        chatContent = chatContent.replace(rankTag + " ", "");
        chatContent = chatContent.replace(doutuTag + " ", "");
        chatContent = chatContent.replace(loveTag + " ", "");
        if (item.wealthlevel == -1 && item.wealthlevel == -1) {
            chatContent = chatContent.replace(levelTag, "");
        }
        return chatContent;
    }

    /**
     * Colours from the offset returned by applyLevelIcons through one character past the formatted
     * name. With a [level] placeholder and the name Tom, the span covers indices 8 to 12.
     */
    public void applyNameColor(String s, DanmuItem item, SpannableStringBuilder builder) {
        int offset = applyLevelIcons(s, item, builder);
        int nameEnd = offset + formatName(item.posterName).length() + 1;
        ForegroundColorSpan span = new ForegroundColorSpan(
                context.getResources().getColor(R.color.mb_live_chat_user_name));
        builder.setSpan(span, offset, nameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * 如果是自己，设置名字格式
     */
    private String formatName(String name) {
        String str = name;
        if (ZalvoTiaApplication.mUserBase != null) {
            str = CommonUtils.formatSelfName(name, ZalvoTiaApplication.mUserBase.getNickname());
        }
        return str;
    }

    /**
     * Returns the index where the name starts. For the mystery sender, the placeholder adds 7 for
     * [level] plus each other tag's length and one space, and the mystery icon covers it. For
     * other senders, a 7-character [level] gets the wealth icon, so a plain [level] prefix returns
     * 8.
     */
    public int applyLevelIcons(String s, DanmuItem item, SpannableStringBuilder builder) {
        int offset = 0;
        if ("神秘人".equals(item.posterName)) {
            int mysteryCount = 0;
            if (s.contains(levelTag)) {
                mysteryCount = levelTag.length();
            }
            if (s.contains(rankTag)) {
                mysteryCount = mysteryCount + rankTag.length() + 1;
            }
            if (s.contains(guardTag)) {
                mysteryCount = mysteryCount + guardTag.length() + 1;
            }
            if (s.contains(vipTag)) {
                mysteryCount = mysteryCount + vipTag.length() + 1;
            }
            if (s.contains(doutuTag)) {
                mysteryCount = mysteryCount + doutuTag.length() + 1;
            }
            if (s.contains(loveTag)) {
                mysteryCount = mysteryCount + loveTag.length() + 1;
            }
            setIconSpan(builder, -1, item.wealthlevel, offset, mysteryCount);
            offset = mysteryCount;
        } else {
            if (s.contains(levelTag)) {
                int levelCount = levelTag.length();
                if (item.wealthlevel == -1 && item.wealthlevel == -1) {
                    return 1;
                }
                setIconSpan(builder, 1, item.wealthlevel, offset, levelCount);
                offset = levelCount;
            }
        }

        // the name starts after the icon placeholders and one separator
        offset += 1;
        return offset;
    }

    /**
     * icontype -1 maps to the mystery icon, 0 or 1 to the wealth icon for wealthlevel, and
     * anything else to id 0. levelCount is used as the span's end index, which matches the
     * placeholder length because every caller passes offset 0.
     */
    public void setIconSpan(SpannableStringBuilder builder, int icontype, int wealthlevel,
                            int offset, int levelCount) {
        int resId = R.drawable.mystery_level_icon;

        switch (icontype) {
            case -1: {
                resId = R.drawable.mystery_level_icon;
            }
            break;
            case 0: {
                resId = CommonUtils.getWealthLevelIcon(wealthlevel);
            }
            break;
            case 1: {
                resId = CommonUtils.getWealthLevelIcon(wealthlevel);
            }
            break;
            default: {
                resId = 0;
            }
            break;
        }


        TextSizeImageSpan levelSpan;
        Bitmap bitmap;
        if (iconCache.get(resId) == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            levelSpan = new TextSizeImageSpan(context, bitmap);
            builder.setSpan(levelSpan, offset, levelCount, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            iconCache.put(resId, levelSpan);
        } else {
            builder.setSpan(iconCache.get(resId), offset, levelCount, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

}
