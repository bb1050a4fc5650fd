/*
 * Drives gift and chat effects in a live room by adding short-lived views to the room's layouts.
 * Gift chat messages enter handleGiftMessage, which queues MSG_GIFT_ANIM or MSG_CHAT_ANIM messages
 * on messageHandler. The handler either plays a point-pattern image burst (playGiftAnimation, then
 * parsePoints, then showGiftImages) or shows a transparent WebView page that a postDelayed
 * runnable removes later. Other effects such as flying text, ingot and wealth pages follow the
 * same pattern of adding a view and scheduling its removal. The combo fields keep state across
 * calls, and static helpers send HTTP requests for the room token, reports and the blacklist,
 * answering through callbacks or toasts.
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.Position;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.view.GiftWebView;
import com.ixvavel.sixninexiu.view.ScrollTextView;
import com.ixvavel.sixninexiu.view.TextViewRunway;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * One instance belongs to one room screen; its combo timing fields only make sense when every gift
 * message for that room passes through the same instance.
 */
public class LiveGiftEffects {
    /**
     * Target layout for showGiftEffect, showActivityH5 and both message types that messageHandler
     * dispatches.
     */
    private FrameLayout frameContainer;
    /**
     * Read only for its Context, which is used to locate the downloaded gift directory in
     * messageHandler.
     */
    private RelativeLayout rootLayout;
    /**
     * Written by handleGiftMessage and setDimensions; messageHandler passes width on to
     * playGiftAnimation.
     */
    private int width, height;
    /**
     * Set as a side effect of parsePoints from the first attribute of the points element, on
     * playGiftAnimation's worker thread.
     */
    private int pointCount;
    /**
     * showWebViewBurst checks this only on entry, so one call can still push the child count past
     * it by up to 20 views.
     */
    private static final int MAX_CHILD_COUNT = 60;
    /**
     * Message codes for messageHandler: MSG_GIFT_ANIM plays the image pattern, MSG_CHAT_ANIM shows
     * the gift page.
     */
    public static final int MSG_GIFT_ANIM = 0x0FA3;
    public static final int MSG_CHAT_ANIM = 0x0FA5;
    /**
     * Ranges from 0 to 5; it grows by one per queued combo message and returns to 0 when gifts are
     * 10 s or more apart.
     */
    private int comboCount = 0;
    /**
     * Starts at 0, so the first qualifying gift always sees a huge gap and takes the non-combo
     * branch.
     */
    private long lastGiftTime = 0;
    private long currentTime = 0;

    public LiveGiftEffects(RelativeLayout liveRootLayout, FrameLayout animationLayout) {
        this.rootLayout = liveRootLayout;
        this.frameContainer = animationLayout;
    }

    /**
     * Pull-parses the point layout XML into Positions in document order, reading attributes by
     * position: the first is x and the second is y. Any exception, including malformed XML or a
     * non-integer attribute, is logged and turns the result into null.
     */
    private List<Position> parsePoints(InputStream inputStream) {
        List<Position> points = null;
        Position scorePoint = null;
        //获取xml文件的解析器
        XmlPullParser parser = Xml.newPullParser();
        try {
            //以UTF-8编码读取输入流
            parser.setInput(inputStream, "UTF-8");
            //解析开始
            int eventType = parser.getEventType();    //这个解析器获得是pull解析方式的事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    //文档开始的解析
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the first event, so the list exists before any point
                        // end tag tries to add to it.
                        points = new ArrayList<Position>();

                        break;
                    //标签开始的解析
                    case XmlPullParser.START_TAG:
                        //points标签记录点数，point标签新建一个坐标点
                        if (parser.getName().equals("points")) {
                            // The attribute is taken by index, so it must be the first attribute
                            // of the points element.
                            pointCount = Integer.parseInt(parser.getAttributeValue(0));
                        } else if (parser.getName().equals("point")) {
                            scorePoint = new Position();
                            scorePoint.setX(Integer.parseInt(parser.getAttributeValue(0)));
                            scorePoint.setY(Integer.parseInt(parser.getAttributeValue(1)));
                        } else if (parser.getName().equals("points")) {
                        }
                        break;
                    //标签结束的解析
                    case XmlPullParser.END_TAG:
                        // The point is added on its end tag, after both coordinates are set;
                        // clearing the reference keeps a stray end tag from re-adding the same
                        // object.
                        if (parser.getName().equals("point")) {
                            points.add(scorePoint);
                            scorePoint = null;
                        }
                        break;
                    default:
                        break;
                }
                //获得下一个解析标签
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil2.d("Exception = " + e.toString());
            return null;
        }
        return points;
    }

    /**
     * Removes and returns a random entry from each list, so repeated calls in one burst never
     * reuse a slot. Both lists must be non-empty, because Random.nextInt(0) throws
     * IllegalArgumentException.
     */
    private int[] pickRandomOffsets(Random random, LinkedList<Integer> horizontalSlots, LinkedList<Integer> verticalSlots) {
        int index = random.nextInt(horizontalSlots.size());
        int x = horizontalSlots.remove(index);

        index = random.nextInt(verticalSlots.size());
        int y = verticalSlots.remove(index);

        return new int[]{x, y};
    }

    /**
     * Points are in a 720x540 design space scaled to a screen-wide 4:3 frame. Example: screenWidth
     * 1080 gives xRatio 1.5, and 1080/4*3 = 810, so yRatio = 810/540 = 1.5. The /4*3 uses integer
     * division, so 1081 also yields a frame height of 810.
     */
    private void showGiftImages(final FrameLayout frame, final List<Position> points, final Uri uri, final int pointCount, final int groupCount) {
        final List<ImageView> imageViews = new ArrayList<ImageView>();
        float xRatio = ZalvoTiaApplication.screenWidth / 720.0f;
        float yRatio = ZalvoTiaApplication.screenWidth / 4 * 3 / 540.0f;
        // One random shift from 0 to 79 applies to every point, moving the whole pattern up and
        // left together. Example: point (100,200), xyDis 40, ratio 1.5 gives margins 90 and 240.
        int xyDis = new Random().nextInt(80);
        for (int i = 0; i < points.size(); i++) {
            final ImageView imageView = new ImageView(frame.getContext());
            imageView.setImageURI(uri);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CommonUtils.dip2px(frame.getContext(), 20), CommonUtils.dip2px(frame.getContext(), 20));
            params.leftMargin = (int) ((points.get(i).getX() - xyDis) * xRatio);
            params.topMargin = (int) ((points.get(i).getY() - xyDis) * yRatio);
            imageView.setLayoutParams(params);
            imageViews.add(imageView);
        }
        // The views are only attached inside this runnable, which View.post runs on the thread
        // that owns frame's view hierarchy.
        frame.post(new Runnable() {
            @Override
            public void run() {
                // The cast needs frame's parent to be a RelativeLayout, otherwise it throws
                // ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();
                layoutParams.width = ZalvoTiaApplication.screenWidth;
                layoutParams.height = ZalvoTiaApplication.screenWidth / 4 * 3;
                frame.setLayoutParams(layoutParams);
                // Clears any earlier burst so that patterns from back-to-back gifts do not pile
                // up.
                frame.removeAllViews();
                for (int i = 0; i < points.size(); i++) {
                    frame.addView(imageViews.get(i));
                }
                Animation alpha = AnimationUtils.loadAnimation(frame.getContext(), R.anim.alpha);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the images are removed when the fade ends; the frame keeps its
                        // enlarged 4:3 size.
                        frame.removeAllViews();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                frame.startAnimation(alpha);

            }
        });
    }


    /**
     * 获取token
     */
    public static void fetchRoomToken(final RoomInfo mRoomInfo, final RoomTokenCallback callback) {
        // A null room returns without calling either callback method.
        if (mRoomInfo == null) return;
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", mRoomInfo.getRid());
        params.put("abi_v", "v2");
        // Sends rid and abi_v; the body is parsed into EnterRoomResultInfo, and the callback gets
        // onSuccess2 with its data, or onError when parsing gave null or the request failed.
        nsHttpClient.get("http://api.liveshow.example/api/getroomc/get", params, new BaseJsonHttpResponseHandler() {
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseRoomInfo(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                handleRoomFailure(statusCode, headers, throwable, rawJsonData, (EnterRoomResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                handleRoomSuccess(statusCode, headers, rawJsonResponse, (EnterRoomResultInfo) response);
            }


            // A JSON syntax error is printed and yields null, which handleRoomSuccess then reports
            // as onError.
            protected EnterRoomResultInfo parseRoomInfo(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil2.d("LiveUtil", "获取token 信息 " + rawJsonData);
                Gson gson = new GsonBuilder().create();
                EnterRoomResultInfo entity = null;
                try {
                    entity = gson.fromJson(rawJsonData, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return entity;

            }

            public void handleRoomSuccess(int statusCode, Header[] headers, String rawJsonResponse, EnterRoomResultInfo arg3) {
                if (arg3 != null) {
                    // The data object is passed on as parsed, even if it is null.
                    callback.onSuccess2(arg3.getData());
                } else {
                    callback.onError();
                }
            }

            public void handleRoomFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, EnterRoomResultInfo arg4) {
                callback.onError();
            }
        });
    }

    /**
     * Each call builds a new transparent WebView with JavaScript on. setLayerType only exists from
     * API 11, hence the version check and the NewApi suppression.
     */
    @SuppressLint("NewApi")
    private GiftWebView createGiftWebView(Context context) {
        GiftWebView webView = new GiftWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        //使用软件渲染
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error only hides the view; it stays attached until the caller's delayed
                // removal runs.
                view.setVisibility(View.GONE);
            }
        });

        return webView;
    }

    /**
     * Splits the height minus 50 into five equal bands and returns the start of a random one plus
     * 50. Example: 550 gives step 100, so the result is one of 50, 150, 250, 350 or 450. The list
     * is rebuilt on every call, so consecutive calls can pick the same band.
     */
    private int randomTopOffset(int containerHeight) {
        Random random = new Random();
        int step = (containerHeight - 50) / 5;
        Log.e("surfaceHeight", containerHeight + "");
        Log.e("qwertyuiop", step + "");
        LinkedList<Integer> numbers = new LinkedList<Integer>();
        for (int i = 0; i < 5; i++) {
            numbers.add(i * step);
        }
        return numbers.remove(random.nextInt(numbers.size())) + 50;
    }

    /**
     * 显示爆炸效果
     */
    public void showWebViewBurst(final String url, final int giftCount, final ViewGroup container, int width, int height) {
        // Each WebView is width x height, offset by a distinct random pair of slots; the slots are
        // multiples of width/30 and height/30, so width 600 gives left margins 0 to 380 in steps
        // of 20.
        if (container.getChildCount() > MAX_CHILD_COUNT) return;
        Random random = new Random();
        int x = width / 30;
        int y = height / 30;
        LinkedList<Integer> leftList = new LinkedList<Integer>();
        LinkedList<Integer> topList = new LinkedList<Integer>();
        for (int i = 0; i < 20; i++) {
            leftList.add(i * x);
            topList.add(i * y);
        }
        // At most 20 views per call, because the slot lists hold 20 entries and each view consumes
        // one from each.
        for (int i = 0; i < giftCount && !leftList.isEmpty(); i++) {
            final GiftWebView webView = createGiftWebView(container.getContext());
            webView.loadUrl(url);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = width;
            params.height = height;
            int[] tempPoint = pickRandomOffsets(random, leftList, topList);
            params.leftMargin = tempPoint[0];
            params.topMargin = tempPoint[1];
            webView.setLayoutParams(params);
            container.addView(webView);
            // Every view gets its own removal 5 s after being added, hidden first and then
            // detached.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                    container.removeView(webView);
                }
            }, 5000);
        }

    }

    /**
     * 播放礼物效果
     *
     * @param file       礼物图片资源文件
     * @param giftCount  礼物数量
     */
    public void playGiftAnimation(final File file, final int giftCount, int enableTime, final FrameLayout frame, double width) {
        // Opening the asset and parsing XML happen on a new thread for each call; only
        // showGiftImages hands work back to the UI thread through View.post.
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputStream inputStream = null;
                // mapGroupCount always returns one of the six case values below, so an asset is
                // always chosen. Example: 300 maps to 188, which opens v_188.xml. Values already
                // mapped by messageHandler map to themselves.
                int groupCount = mapGroupCount(giftCount);
                LogUtil2.d("groupCount = " + groupCount);
                Uri uri = Uri.fromFile(file);
                AssetManager assetManager = frame.getContext().getAssets();
                try {
                    //从资源文件中打开xml文件，获得输入流
                    switch (groupCount) {
                        case 50:
                            inputStream = assetManager.open("v_50.xml");
                            break;
                        case 99:
                            inputStream = assetManager.open("v_99.xml");
                            break;
                        case 188:
                            inputStream = assetManager.open("v_188.xml");
                            break;
                        case 520:
                            inputStream = assetManager.open("v_520.xml");
                            break;
                        case 1314:
                            inputStream = assetManager.open("v_1314.xml");
                            break;
                        case 3344:
                            inputStream = assetManager.open("v_3344.xml");
                            break;
                        default:
                            break;
                    }
                    // Besides returning the points, parsing updates the shared pointCount field.
                    List<Position> positions = parsePoints(inputStream);
                    inputStream.close();    //关闭输入流
                    showGiftImages(frame, positions, uri, pointCount, groupCount);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 显示高级礼物效果
     *
     * @param container
     * @param chatMessage
     */
    public void showMGiftWebView(final ViewGroup container, final ChatMessage chatMessage) {
        // The page is chosen by the message's gift id; the view is centered horizontally with
        // wrap_content size.
        final GiftWebView webView = createGiftWebView(container.getContext());
        webView.loadUrl("http://static.liveshow.example/resource/mobile/html5/mgift" + chatMessage.getGid() + "/index.html");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(webView, params);
        // Removal waits for the message's play time in ms; -1 marks "not given" and falls back to
        // 20 s. Example: playTime 8000 removes the view after 8 s.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(webView);
            }
        }, chatMessage.getPlayTime() != -1 ? chatMessage.getPlayTime() : 20000);
    }

    /**
     * Only gid 500 and 2000 choose a page; for any other gid, path keeps its initial value. The
     * view fills the container and is removed after 20 s.
     */
    public void showWealthGodEffect(final ViewGroup container, int gid) {
        final GiftWebView webView = createGiftWebView(container.getContext());
        String path = "";
        switch (gid) {
            case 500:
                path = "http://static.liveshow.example/resource/mobile/html5/effect_wealth_god/index.html";
                break;
            case 2000:
                path = "http://static.liveshow.example/resource/mobile/html5/effect_wealth_2000god/index.html";
                break;
        }
        webView.loadUrl(path);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(webView, params);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(webView);
            }
        }, 20000);
    }

    /**
     * Builds and starts the scrolling text before attaching it, places it at a random vertical
     * band from randomTopOffset, and removes it after 14 s whether or not the scroll has finished.
     */
    public void showFlyingText(final RelativeLayout container, String str, int width, final int containerHeight) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        final ScrollTextView textView = new ScrollTextView(container.getContext());
        textView.initScroll();
        textView.setScrollWidth(width);
        textView.setText(TextFormatter.getInstance().formatScrollText(builder));
        textView.setTextColor(container.getContext().getResources().getColor(R.color.fly_color));
        textView.setTextSize(container.getResources().getDimensionPixelSize(R.dimen.fly_text_size));
        textView.startScroll();
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = randomTopOffset(containerHeight);
        Log.e("height___", textParams.topMargin + "");
        textView.setLayoutParams(textParams);
        container.addView(textView);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(textView);
            }
        }, 14000);
    }

    /**
     * 显示活动h5页面
     *
     * @param chatMessage
     */
    public void showActivityH5(ChatMessage chatMessage) {
        GiftWebView giftWebView = createGiftWebView(frameContainer.getContext());
        // The resource name is URI-encoded, so characters such as spaces or slashes stay inside
        // one path segment.
        giftWebView.loadUrl("http://static.liveshow.example/resource/mobile/activity/h5/" + Uri.encode(chatMessage.getResource()) + "/index.html");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameContainer.addView(giftWebView, params);
        // Removal is scheduled on frameContainer, which is the same view the page was added to.
        frameContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameContainer.removeView(giftWebView);
            }
        }, 20000);
    }

    /**
     * 显示高级礼物展示效果
     *
     * @param giftMessage
     */
    public void showGiftEffect(ChatMessage giftMessage) {
        // Same as showMGiftWebView, with the container fixed to frameContainer.
        showMGiftWebView(frameContainer, giftMessage);
    }

    /**
     * Routes by resource type: type 1 with 50 or more gifts queues one immediate MSG_GIFT_ANIM;
     * type 2 with price of at least 20000 queues up to 20 MSG_CHAT_ANIM messages. Any other type
     * is ignored, but the dimensions are still stored.
     */
    public void handleGiftMessage(ChatMessage giftMessage, int width, int height) {
        this.width = width;
        this.height = height;
        if (giftMessage.getResType() == 1) {
            if (giftMessage.getGiftCount() >= 50) {//礼物数量达到50显示动画效果
                Message msgAnimation = messageHandler.obtainMessage();
                msgAnimation.what = MSG_GIFT_ANIM;
                msgAnimation.obj = giftMessage;
                messageHandler.sendMessage(msgAnimation);
            }
        } else if (giftMessage.getResType() == 2) {
            if (giftMessage.getGiftPrice() >= 20000) {
                // The gap since the last queued type-2 gift decides between the combo branch
                // (under 10 s) and the reset branch.
                currentTime = System.currentTimeMillis();
                long timeDel = currentTime - lastGiftTime;
                if (timeDel < 10000) {
                    for (int i = 0; i < giftMessage.getGiftCount(); i++) {
                        // Caps the number of messages per call at 20, however large the gift count
                        // is.
                        if (i >= 20) break;
                        // comboCount rises once per message within the call, up to 5. Example:
                        // comboCount 0, giftCount 3, gap 3000 clamped to 5000 gives delays 1*5000,
                        // 20000+2*5000 = 30000 and 40000+3*5000 = 55000 ms.
                        if (comboCount < 5) {
                            comboCount = comboCount + 1;
                        }
                        Message msgAnimation = messageHandler.obtainMessage();
                        msgAnimation.what = MSG_CHAT_ANIM;
                        msgAnimation.obj = giftMessage;
                        // Floors the delay unit at 5 s; the branch condition already keeps it
                        // under 10 s.
                        if (timeDel < 5000) timeDel = 5000;
                        if (i == 0) {
                            messageHandler.sendMessageDelayed(msgAnimation, comboCount * timeDel);//显示礼物连击效果
                            // Only the first message stamps lastGiftTime, and that stamp is what
                            // the next call measures its gap from.
                            lastGiftTime = System.currentTimeMillis();
                        } else {
                            messageHandler.sendMessageDelayed(msgAnimation, 20000 * i + comboCount * timeDel);//显示礼物连击效果
                        }
                    }
                } else {
                    // After a gap of 10 s or more the combo resets: the first page shows at once
                    // and the rest follow every 20 s. Example: a count of 3 gives delays of 0,
                    // 20000 and 40000 ms.
                    comboCount = 0;
                    for (int i = 0; i < giftMessage.getGiftCount(); i++) {
                        if (i >= 20) break;
                        Message msgAnimation = messageHandler.obtainMessage();
                        msgAnimation.what = MSG_CHAT_ANIM;
                        msgAnimation.obj = giftMessage;
                        if (i == 0) {
                            messageHandler.sendMessage(msgAnimation);
                            lastGiftTime = System.currentTimeMillis();
                        } else {
                            messageHandler.sendMessageDelayed(msgAnimation, 20000 * i);//显示礼物连击效果
                        }
                    }
                }
            }
        }
    }

    /**
     * 2000 165 礼物效果
     *
     * @param container
     */
    public void showMGift2000165Effect(final ViewGroup container) {
        // Loads one fixed page full-size and centered, then removes it after 20 s.
        final GiftWebView webView = createGiftWebView(container.getContext());
        webView.loadUrl("http://static.liveshow.example/resource/mobile/html5/mgift2000165/index.html");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(webView, params);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(webView);
            }
        }, 20000);
    }

    /**
     * 播放高清效果
     *
     * @param container
     * @param gid       高清礼物id
     */
    public void showMGiftEffect(final ViewGroup container, int gid) {
        // Like showMGiftWebView, but the gift id is passed directly and the removal delay is
        // always 20 s.
        final GiftWebView webView = createGiftWebView(container.getContext());
        webView.loadUrl("http://static.liveshow.example/resource/mobile/html5/mgift" + gid + "/index.html");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(webView, params);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(webView);
            }
        }, 20000);
    }

    /**
     * Puts the default label back and clears all four compound drawables on the fans view.
     */
    public void resetFansLabel(TextView tvFans, TextView tvPrivate) {
        tvFans.setText("粉丝数");
        tvFans.setCompoundDrawables(null, null, null, null);
    }

    /**
     * 显示元宝赠送效果
     *
     * @param context
     * @param container
     * @param bottom
     * @param isTen
     */
    public void showIngotEffect(Context context, final ViewGroup container, int bottom, int isTen) {
        // Only isTen values 1 and 10 choose a page and a removal delay: 5 s for a single gift, 4 s
        // for ten.
        final GiftWebView webView = createGiftWebView(context);
        if (isTen == 1) {//单赠
            webView.loadUrl("http://static.liveshow.example/resource/mobile/ios_html5/ingot/index.html");
        } else if (isTen == 10) {//10连赠
            webView.loadUrl("http://static.liveshow.example/resource/mobile/ios_html5/ingot_10/index.html");
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom margin lifts the full-size view above an area of the given height at the
        // bottom of the container.
        params.setMargins(0, 0, 0, bottom);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(params);
        container.addView(webView);
        if (isTen == 1) {//单赠
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.removeView(webView);
                }
            }, 5000);
        } else if (isTen == 10) {//十连赠
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.removeView(webView);
                }
            }, 4000);
        }
    }

    /**
     * Appends "nickname: content" and colours it: the nickname in the user-name colour, the rest
     * in white. The spans start at 0 and end at the new text's length, so they line up only when
     * builder is empty on entry. Example: "ab" and "hi" give "ab: hi", with [0,2) as the name and
     * [2,6) white, including ": ".
     */
    public SpannableStringBuilder appendColoredChat(SpannableStringBuilder builder, Context mContext, String nickname, String chatContent) {

        StringBuffer sb = new StringBuffer(nickname + ": " + chatContent);
        builder.append(sb);
        int index = nickname.length();
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mb_live_chat_user_name)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 设置昵称颜色
        int end = sb.length();
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.white)), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 设置内容颜色
        return builder;
    }

    public void showChatRunway(final LinearLayout container, final TextViewRunway runwayView, final ChatMessage message, LiveRoomHost liveRoom) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String chatContent = message.getContent();
        // Strips one em wrapper by keeping the text between the first '>' and the last "</em>".
        // Example: "<em style=x>hey</em>" becomes "hey". The stripped text is written back into
        // the message, so later readers see it too.
        if (chatContent.startsWith("<em style=") && chatContent.endsWith("</em>")) {
            LogUtil2.d("LiveUtil", "chatContent 更改前 == " + chatContent);
            chatContent = chatContent.substring(chatContent.indexOf(">") + 1, chatContent.lastIndexOf("</em>"));
            message.setContent(chatContent);
            LogUtil2.d("LiveUtil", "chatContent 更改后 == " + chatContent);
        }
        builder = appendColoredChat(builder, runwayView.getContext(), message.getNickname(), message.getContent());
        // The container is shown here and hidden again only through the runway's dismiss listener.
        container.setVisibility(View.VISIBLE);
        runwayView.setBaseInterface(liveRoom);
        runwayView.setDismissListenner(new TextViewRunway.DismissListener() {

            @Override
            public void onDismiss() {
                container.setVisibility(View.GONE);
            }
        });
        runwayView.addMessage(TextFormatter.getInstance().formatChatText(builder), message);
    }

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this instance, so
     * instances must be created on a Looper thread such as the main thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (msg) {
                ChatMessage chatMessage = (ChatMessage) msg.obj;
                switch (msg.what) {
                    case MSG_GIFT_ANIM:
                        // The file is the gift directory plus "/mgift" and the gift id; the count
                        // is mapped to a bucket before playGiftAnimation maps it again.
                        playGiftAnimation(new File(CommonUtils.getGiftDir(rootLayout.getContext()).getAbsolutePath() + "/mgift" + chatMessage.getGid()), mapGroupCount(chatMessage.getGiftCount()), 12000, frameContainer, width);
                        break;
                    case MSG_CHAT_ANIM:
                        LiveGiftEffects.this.showMGiftWebView(frameContainer, chatMessage);
                        break;
                }
            }
        }
    };

    /**
     * Maps a gift count to the largest bucket not above it, with counts under 99 (including zero
     * and negatives) mapped to 50. Example: 1313 maps to 520 and 5000 maps to 3344. Each bucket
     * value maps to itself.
     */
    public int mapGroupCount(int inputGroup) {
        if (inputGroup < 99) {
            return 50;
        } else if (inputGroup < 188) {
            return 99;
        } else if (inputGroup < 520) {
            return 188;
        } else if (inputGroup < 1314) {
            return 520;
        } else if (inputGroup < 3344) {
            return 1314;
        }
        return 3344;
    }


    /**
     * 黑名单设置回调
     */
    public interface BlacklistCallback {
        /**
         * In the shown code this is only called with true, after a successful add.
         */
        void onResult(boolean result);
    }

    /**
     * 举报
     *
     * @param type
     * @param uid
     */
    public static void reportUser(final int type, long uid) {
        // Without a logged-in user, a toast is shown and no request is sent.
        if (ZalvoTiaApplication.mUserBase == null) {
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请先登录！");
            return;
        }
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        // The reported user's id is sent as subid, together with the user's token and os = 1.
        params.put("type", type);
        params.put("subid", uid);
        if (ZalvoTiaApplication.mUserBase != null)
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        params.put("os", 1);
        httpClient.get("https://api.liveshow.example/homepage/addReport", params, new BaseJsonHttpResponseHandler() {
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseReportResult(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                handleSuccess(statusCode, headers, rawJsonResponse, (BaseResultInfo) response);
            }


            // A JSON syntax error shows a failure toast and returns null, and handleSuccess then
            // shows nothing.
            protected BaseResultInfo parseReportResult(String rawJsonData, boolean isFailure) throws Throwable {
                BaseResultInfo baseResultInfo = null;
                Gson gson = new GsonBuilder().create();
                try {
                    baseResultInfo = gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "举报失败");
                }
                return baseResultInfo;
            }

            public void handleSuccess(int arg0, Header[] headers, String rawJsonResponse, BaseResultInfo arg3) {
                if (arg3 != null)
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "举报成功");
            }

            public void handleFailure(int arg0, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "举报成功");
            }
        });
    }

    /**
     * 黑名单设置
     *
     * @param uid
     * @param type     1=加入；其他=移出
     * @param callback
     */
    public static void setUserBlacklist(final int type, final long uid, final BlacklistCallback callback) {
        // Without a logged-in user, a toast is shown and no request is sent.
        if (ZalvoTiaApplication.mUserBase == null) {
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请先登录！");
            return;
        }
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("type", type);
        nsHttpClient.get("http://api.liveshow.example/user/setBlack", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int arg0, Header[] headers, String arg2, Throwable throwable) {
                CommonUtils.showToast("网络连接超时");
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, String arg1) {
                // The code field is read as a string, so a numeric code and a quoted code in the
                // JSON compare the same way. A null body gives the server-error toast, and a body
                // that fails to parse gives the parse-error toast.
                String msg = "";
                if (arg1 != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg1);
                        String code = jsonObject.optString("code");
                        LogUtil2.i("LiveUtil", "responseString=" + arg1);
                        if ("200".equals(code)) {
                            if (type == 1) {
                                msg = "拉黑成功！";
                                CommonUtils.showToast(msg);
                                if (callback != null)
                                    callback.onResult(true);
                                // Returning here skips the shared toast below, which would
                                // otherwise show the success message a second time.
                                return;
                            } else {
                                msg = "移出黑名单成功！";
                            }
                        }
                        //4403-用户不存在;405-不能将自己加入黑名单;401-您黑名单数量已达上限;402-此用户已经在您的黑名单中;400-操作失败
                        else if ("4403".equals(code)) {
                            msg = "用户不存在！";
                        } else if ("405".equals(code)) {
                            msg = "不能将自己加入黑名单！";
                        } else if ("401".equals(code)) {
                            msg = "您黑名单数量已达上限！";
                        } else if ("402".equals(code)) {
                            msg = "此用户已经在您的黑名单！";
                        } else if ("400".equals(code)) {
                            msg = "操作失败！";
                        } else
                            msg = "操作失败！code=" + code;
                        CommonUtils.showToast(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = "数据解析出错！";
                        CommonUtils.showToast(msg);
                    }
                } else {
                    msg = "服务端异常！";
                    CommonUtils.showToast(msg);
                }
            }
        });
    }

    /**
     * Gets onError when the token request fails or its body cannot be parsed, and onSuccess2 with
     * the parsed room data otherwise.
     */
    public interface RoomTokenCallback {
        void onError();

        void onSuccess2(RoomInfo mData);

    }

}
