/*
 * Builds social shares with the Umeng ShareAction API for adverts, live rooms, phone-live pages,
 * short videos and bitmaps, and reports finished room and video shares to a server. The two dialog
 * builders show a bottom sheet with a grid of share keys. A tap maps the chosen key to a
 * SHARE_MEDIA and calls shareAdvertise or shareRoom. Each share method first writes shareSource,
 * and roomId or videoId, into static fields. ShareResultListener.onResult reads those fields when
 * the callback arrives to choose reportRoomShare or reportVideoShare, which clear the id once
 * their request ends. A second share started before the first callback arrives overwrites that
 * shared state.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ShareAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.NativeVideo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.ShareAdvertise;
import com.ixvavel.sixninexiu.bean.SharePhoneLive;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.ShareAlerDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShareHelper {

    /**
     * String keys for the share grid. ShareAdapter gets them as its item list, the click handlers
     * map them to SHARE_MEDIA values, and reportRoomShare sends them back as the shareType request
     * parameter.
     */
    public static final String WX_CIRCLE_KEY = "wx_circle";
    public static final String WX_FRIEND_KEY = "wx_frend";
    public static final String QQ_FRIEND_KEY = "qq_frend";
    public static final String QQ_ZONE_KEY = "qq_zone";
    public static final String WEIBO_KEY = "wb";
    public static final int TYPE_NONE = -1;
    /**
     * Platform codes that match the switch cases in shareRoomByType, shareVideo and
     * shareVideoWithListener: 1 QQ, 2 WEIXIN, 3 WEIXIN_CIRCLE, 4 QZONE, 5 SINA.
     */
    public static final int TYPE_SINA = 5;
    public static final int TYPE_QZONE = 4;
    public static final int TYPE_WEIXIN_CIRCLE = 3;
    public static final int TYPE_WEIXIN = 2;
    public static final int TYPE_QQ = 1;
    /**
     * Share-source values are stored only in shareSource and compared only against it, so
     * TYPE_ROOM sharing the value 1 with TYPE_QQ causes no clash.
     */
    public static final int TYPE_ADVERT = 0;
    public static final int TYPE_ROOM = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * Set by shareRoom and shareRoomToAll, read by reportRoomShare, and reset to empty when that
     * request succeeds or fails. An empty value means there is nothing to report.
     */
    public static String roomId = "";
    /**
     * Set by shareVideo and shareVideoWithListener, then reset to empty by reportVideoShare once
     * its request finishes.
     */
    public static String videoId = "";
    /**
     * Read by ShareResultListener.onResult at callback time to pick which report, if any, to send,
     * so it must be set before share() is called.
     */
    public static int shareSource = 0;

    /**
     * Platform list for the share board that shareAdvertiseToAll opens. The array order is the
     * order shown on the board.
     */
    static final SHARE_MEDIA[] displayMedias = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,};

    /**
     * Offers all five keys. This list order is the grid order, and the click position indexes back
     * into the same list.
     */
    public static void showRoomDialog(RoomInfo roomInfo, Activity activity) {
        List<String> shareTypes = new ArrayList<>();
        shareTypes.add(WX_FRIEND_KEY);
        shareTypes.add(WX_CIRCLE_KEY);
        shareTypes.add(QQ_FRIEND_KEY);
        shareTypes.add(QQ_ZONE_KEY);
        shareTypes.add(WEIBO_KEY);
        buildRoomShareDialog(activity, roomInfo, shareTypes);
    }

    /**
     * 分享广告
     *
     * @param activity  上下文
     * @param roomInfo  相关资料
     */
    public static void showAdvertiseDialog(Activity activity,ShareAdvertise roomInfo){
        // Same five keys in the same order as showRoomDialog, here routed to shareAdvertise
        // instead of shareRoom.
        List<String> shareTypes = new ArrayList<String>();
        shareTypes.add(WX_FRIEND_KEY);
        shareTypes.add(WX_CIRCLE_KEY);
        shareTypes.add(QQ_FRIEND_KEY);
        shareTypes.add(QQ_ZONE_KEY);
        shareTypes.add(WEIBO_KEY);
        buildAdvertiseDialog(activity,roomInfo,shareTypes);
    }

    private static void buildAdvertiseDialog(final Activity activity, final ShareAdvertise roomInfo,
                                             final List<String> shareTypes) {
        // The dialog is shown first and its window is then sized to the full screen width and
        // 190.5dp high, anchored to the bottom, with the inflated share layout as its content.
        final ShareAlerDialog dialog = new ShareAlerDialog(activity, R.style.share_dialog);
        dialog.show();
        dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(activity), CommonUtils.dip2px(activity, 190.5f));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        View view = LayoutInflater.from(activity).inflate(R.layout.ns_share_dialog, null);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        window.setWindowAnimations(R.style.bottomAnimation);
        GridView shareView = (GridView) view.findViewById(R.id.gv_share);
        TextView tvCache = (TextView) view.findViewById(R.id.tv_share_cache);
        // The adapter and the click handler both use shareTypes, so a grid position maps straight
        // to a key. The two must use the same list.
        ShareAdapter adapter = new ShareAdapter(activity, shareTypes);
        shareView.setAdapter(adapter);
        shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The dialog is already dismissed here. A key outside the five known ones starts
                // no share.
                String shareType = shareTypes.get(position);
                if (QQ_FRIEND_KEY.equals(shareType)) {
                    shareAdvertise(activity, SHARE_MEDIA.QQ,roomInfo);
                } else if (WX_FRIEND_KEY.equals(shareType)) {
                    shareAdvertise(activity, SHARE_MEDIA.WEIXIN,roomInfo);
                } else if (WX_CIRCLE_KEY.equals(shareType)) {
                    shareAdvertise(activity, SHARE_MEDIA.WEIXIN_CIRCLE,roomInfo);
                } else if (QQ_ZONE_KEY.equals(shareType)) {
                    shareAdvertise(activity, SHARE_MEDIA.QZONE,roomInfo);
                } else if (WEIBO_KEY.equals(shareType)) {
                    shareAdvertise(activity, SHARE_MEDIA.SINA,roomInfo);
                }
            }
        });
        // This text view acts as a cancel button and only closes the dialog.
        tvCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * 分享广告
     */
    public static void shareAdvertise(Activity activity, SHARE_MEDIA platform,ShareAdvertise roomInfo) {
        //分享来源
        shareSource = TYPE_ADVERT;
        // Title fallback: a fixed default, replaced by the advert's share title when that is
        // non-empty.
        String defaultTitle = "星光美女直播 ";
        if(roomInfo != null){
             if(!TextUtils.isEmpty(roomInfo.getShareTitle())){
                 defaultTitle = roomInfo.getShareTitle();
             }
        }
        // Content is the share content if present, else the share title, else defaultTitle. For
        // example, a null roomInfo gives content equal to the fixed default title.
        String content = "";
        if(roomInfo != null && !TextUtils.isEmpty(roomInfo.getShareContent())){
            content = roomInfo.getShareContent();
        }else{
            if(roomInfo != null && !TextUtils.isEmpty(roomInfo.getShareTitle())){
                content = roomInfo.getShareTitle();
            }else{
                content = defaultTitle;
            }
        }
        // For TYPE_ADVERT, onResult only shows a toast and sends no report.
        ShareResultListener shareResult=new ShareResultListener();
        shareResult.setContext(activity);
        // The thumbnail always comes from the bundled share_logo drawable, not from the advert.
        UMImage shareThumb = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), com.ixvavel.sixninexiu.R.drawable.share_logo));
        // A null roomInfo leaves the web link URL null.
        String shareUrl = roomInfo != null ? roomInfo.getShareUrl() : null;
        // WEIXIN_CIRCLE gets only the web media. Every other platform also gets content attached
        // as plain text.
        if(platform==SHARE_MEDIA.WEIXIN_CIRCLE){
            new ShareAction(activity).setPlatform(platform).setCallback(shareResult).withMedia(buildWebMedia(shareUrl, defaultTitle, content, shareThumb)).share();
        }else{
            new ShareAction(activity).setPlatform(platform).setCallback(shareResult).withText(content).withMedia(buildWebMedia(shareUrl, defaultTitle, content, shareThumb)).share();
        }
    }

    /**
     * Opens the Umeng share board limited to displayMedias instead of sharing to one platform. It
     * uses a fixed title and the advert's share title as the description. roomInfo must be
     * non-null because it is dereferenced directly.
     */
    public static void shareAdvertiseToAll(Activity activity,ShareAdvertise roomInfo){
        //分享来源
        shareSource = TYPE_ADVERT;
        UMImage shareThumb = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), com.ixvavel.sixninexiu.R.drawable.share_logo));
        ShareResultListener shareResult=new ShareResultListener();
        shareResult.setContext(activity);
        new ShareAction(activity).setDisplayList(displayMedias).withMedia(buildWebMedia(roomInfo.getShareUrl(), "星光美女直播",roomInfo.getShareTitle(), shareThumb)).setCallback(shareResult).open();
    }

    /**
     * 显示分享直播间的对话框
     */
    private static void buildRoomShareDialog(final Activity activity, final RoomInfo roomInfo,
                                             final List<String> shareTypes) {
        // Same bottom-sheet setup as buildAdvertiseDialog: shown first, then sized to screen width
        // by 190.5dp and given the share layout.
        final ShareAlerDialog dialog = new ShareAlerDialog(activity, R.style.share_dialog);
        dialog.show();
        dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(activity), CommonUtils.dip2px(activity, 190.5f));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        View view = LayoutInflater.from(activity).inflate(R.layout.ns_share_dialog, null);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        window.setWindowAnimations(R.style.bottomAnimation);
        GridView shareView = (GridView) view.findViewById(R.id.gv_share);
        TextView tvCache = (TextView) view.findViewById(R.id.tv_share_cache);
        ShareAdapter adapter = new ShareAdapter(activity, shareTypes);
        shareView.setAdapter(adapter);
        shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Position indexes shareTypes, and the matching key is turned into a SHARE_MEDIA
                // for shareRoom. An unknown key only closes the dialog.
                String shareType = shareTypes.get(position);
                if (QQ_FRIEND_KEY.equals(shareType)) {
                    shareRoom(activity, SHARE_MEDIA.QQ, roomInfo);
                } else if (WX_FRIEND_KEY.equals(shareType)) {
                    shareRoom(activity, SHARE_MEDIA.WEIXIN, roomInfo);
                } else if (WX_CIRCLE_KEY.equals(shareType)) {
                    shareRoom(activity, SHARE_MEDIA.WEIXIN_CIRCLE, roomInfo);
                } else if (QQ_ZONE_KEY.equals(shareType)) {
                    shareRoom(activity, SHARE_MEDIA.QZONE, roomInfo);
                } else if (WEIBO_KEY.equals(shareType)) {
                    shareRoom(activity, SHARE_MEDIA.SINA, roomInfo);
                }
            }
        });
        // Cancel action: closes the dialog without sharing.
        tvCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
    }


    /**
     * 分享直播间
     */
    public static void shareRoom(Activity activity, SHARE_MEDIA platform, RoomInfo roomInfo) {
        //分享来源
        shareSource = TYPE_ROOM;
        // Stored so that reportRoomShare can send it as rid after the platform reports success.
        roomId = "" + roomInfo.getRid();
        String defaultTitle = "星光美女直播 ";
        if (roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getTitle())) {
            defaultTitle = roomInfo.getShare().getTitle();
        }

        // Default content is the streamer nickname followed by a fixed invitation text. Non-empty
        // share content from the server replaces it.
        String tempContent = roomInfo.getNickname() + "正在直播，快来看看我吧！";
        if (roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getContent())) {
            tempContent = roomInfo.getShare().getContent();
        }
        final String content = tempContent;
        ShareResultListener shareResult=new ShareResultListener();
        shareResult.setContext(activity);
        // When getShare() is null, no share is started, although shareSource and roomId have
        // already been set.
        if (roomInfo.getShare() != null) {
            UMImage shareThumb;
            // Thumbnail URL is the share image when non-empty, otherwise the room's head image.
            if (roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getImage()))
                shareThumb = new UMImage(activity, roomInfo.getShare().getImage());
            else
                shareThumb = new UMImage(activity, roomInfo.getHeadimage());
            shareThumb.setTitle(defaultTitle);

            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                // The link is the share URL with "_" and the lowercased platform.toString()
                // appended, so a platform whose toString is "QQ" adds "_qq". content is used as
                // both the title and the description.
                new ShareAction(activity).setPlatform(platform).setCallback(shareResult).withMedia(buildWebMedia(roomInfo.getShare().getUrl() + "_" + platform.toString().toLowerCase(), content, content, shareThumb)).share();
            } else {
                new ShareAction(activity).setPlatform(platform).setCallback(shareResult).withMedia(buildWebMedia(roomInfo.getShare().getUrl() + "_" + platform.toString().toLowerCase(), content, content, shareThumb)).share();
            }

        }
    }

    /**
     * Converts a numeric platform code into a SHARE_MEDIA for shareRoom. Codes 1 to 5 map as in
     * the TYPE_ constants, and any other code, such as 0 or -1, falls back to WEIXIN_CIRCLE.
     */
    public static void shareRoomByType(Activity activity,int type,RoomInfo roomInfo){
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        switch (type) {
            case 1:
                platform = SHARE_MEDIA.QQ;
                break;
            case 2:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case 3:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 4:
                platform = SHARE_MEDIA.QZONE;
                break;
            case 5:
                platform = SHARE_MEDIA.SINA;
                break;
        }
        shareRoom(activity,platform,roomInfo);
    }

    /**
     * Shares to the single given platform with the same title, content and thumbnail rules as
     * shareRoom. The URL gets no platform suffix. WEIXIN_CIRCLE uses content as the title, while
     * other platforms use defaultTitle.
     */
    public static void shareRoomToAll(Activity activity, SHARE_MEDIA platform, RoomInfo roomInfo) {
        //分享来源
        shareSource = TYPE_ROOM;
        roomId = "" + roomInfo.getRid();
        String defaultTitle = "星光美女直播 ";
        if (roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getTitle())) {
            defaultTitle = roomInfo.getShare().getTitle();
        }

        String tempContent = roomInfo.getNickname() + "正在直播，快来看看我吧！";
        if (roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getContent())) {
            tempContent = roomInfo.getShare().getContent();
        }
        final String content = tempContent;
        ShareResultListener shareResult=new ShareResultListener();
        shareResult.setContext(activity);
        if (roomInfo.getShare() != null) {
            UMImage shareThumb;
            if (roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getImage()))
                shareThumb = new UMImage(activity, roomInfo.getShare().getImage());
            else
                shareThumb = new UMImage(activity, roomInfo.getHeadimage());
            shareThumb.setTitle(defaultTitle);

            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                new ShareAction(activity).setPlatform(platform).withMedia(buildWebMedia(roomInfo.getShare().getUrl(), content, content, shareThumb)).setCallback(shareResult).share();
            } else {
                new ShareAction(activity).setPlatform(platform).withMedia(buildWebMedia(roomInfo.getShare().getUrl(), defaultTitle, content, shareThumb)).setCallback(shareResult).share();
            }

        }
    }

    public interface ShareDoneCallback {

        void onDone();
    }

    /**
     * Uses the caller's listener, so ShareResultListener's toasts and reports do not run. The
     * share link, title, description and thumbnail URL all come from phoneLive.
     */
    public static void sharePhoneLive(Activity activity, SHARE_MEDIA platform, SharePhoneLive phoneLive,UMShareListener listener) {
        //分享来源
        shareSource = TYPE_ADVERT;
        UMImage shareThumb = new UMImage(activity, phoneLive.getThumbUrl());
        new ShareAction(activity).setPlatform(platform).withMedia(buildWebMedia(phoneLive.getShareUrl(), phoneLive.getShareTitle(), phoneLive.getShareContent(), shareThumb)).setCallback(listener).share();
    }

    public static void shareVideo(Activity activity, int platform, NativeVideo video) {
        //分享来源
        shareSource = TYPE_VIDEO;
        // Kept for reportVideoShare, which onResult calls because shareSource is TYPE_VIDEO.
        videoId = "" + video.getVideoid();
        // Codes 1 to 5 map as in the TYPE_ constants. Any other code keeps the QQ default.
        SHARE_MEDIA shareMedia = SHARE_MEDIA.QQ;
        switch (platform) {
            case 1:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case 2:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case 3:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 4:
                shareMedia = SHARE_MEDIA.QZONE;
                break;
            case 5:
                shareMedia = SHARE_MEDIA.SINA;
                break;
        }
        ShareResultListener shareResult=new ShareResultListener();
        shareResult.setContext(activity);
       // Uses a fixed title and description rather than the video's own. A null or empty image is
       // passed to UMImage as an empty string.
       new ShareAction(activity).setPlatform(shareMedia).withMedia(buildWebMedia(video.getUrl(), "我在乐拍发布了一个精彩短视频，快来围观吧！！！", "精彩短视频，记录每一刻  你想看的，尽在星光直播！", new UMImage(activity, TextUtils.isEmpty(video.getImage()) ? "" : video.getImage()))).setCallback(shareResult).share();
    }

    /**
     * A null bitmap only shows a failure toast and returns before any share starts or any shared
     * state changes.
     */
    public static void shareBitmap(Activity activity, SHARE_MEDIA platform, Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "分享失败");
            return;
        }
        UMImage image = new UMImage(activity, bitmap);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        image.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩
        image.compressFormat = Bitmap.CompressFormat.PNG;
        // Marked as TYPE_ADVERT so that a successful result only shows a toast and sends no
        // report.
        shareSource = TYPE_ADVERT;
        ShareResultListener shareResult=new ShareResultListener();
        shareResult.setContext(activity);

        new ShareAction(activity).setPlatform(platform).withMedia(image).setCallback(shareResult).share();
    }
    /**
     * Same image setup as shareBitmap, but the result goes to the caller's listener and
     * shareSource is left unchanged.
     */
    public static void shareBitmapWithListener(Activity activity, SHARE_MEDIA platform, Bitmap bitmap,UMShareListener listener){
        if (bitmap == null) {
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "分享失败");
            return;
        }
        UMImage image = new UMImage(activity, bitmap);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        image.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩
        image.compressFormat = Bitmap.CompressFormat.PNG;
        new ShareAction(activity).setPlatform(platform).withMedia(image).setCallback(listener).share();
    }
    /**
     * Same code-to-platform mapping as shareVideo, but with the video's own title, content and
     * image. Because the caller's listener gets the result, this helper sends no report, even
     * though videoId is set.
     */
    public static void shareVideoWithListener(Activity activity, int platform, NativeVideo video,UMShareListener listener){
        //分享来源
        shareSource = TYPE_VIDEO;
        videoId = "" + video.getVideoid();
        SHARE_MEDIA shareMedia = SHARE_MEDIA.QQ;
        switch (platform) {
            case 1:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case 2:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case 3:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 4:
                shareMedia = SHARE_MEDIA.QZONE;
                break;
            case 5:
                shareMedia = SHARE_MEDIA.SINA;
                break;
        }
        new ShareAction(activity).setPlatform(shareMedia).withMedia(buildWebMedia(video.getUrl(), video.getTitle(), video.getContent(), new UMImage(activity, video.getImage()))).setCallback(listener).share();
    }

    /**
     * Skips the report when roomId is empty, which is the case after an earlier report has cleared
     * it. Each shareRoom call therefore triggers at most one report.
     */
    private static void reportRoomShare(SHARE_MEDIA share) {
        if (!TextUtils.isEmpty(roomId)) {
            NSHttpClient mClient = NSHttpClient.getInstance();
            RequestParams params = new RequestParams();
            params.put("rid", roomId);
            // Maps the platform back to its key, with WX_FRIEND_KEY for any platform outside the
            // five. For example, SHARE_MEDIA.QZONE is sent as QQ_ZONE_KEY.
            String shareType = WX_FRIEND_KEY;
            if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(share)) {
                shareType = WX_CIRCLE_KEY;
            } else if (SHARE_MEDIA.WEIXIN.equals(share)) {
                shareType = WX_FRIEND_KEY;
            } else if (SHARE_MEDIA.SINA.equals(share)) {
                shareType = WEIBO_KEY;
            } else if (SHARE_MEDIA.QQ.equals(share)) {
                shareType = QQ_FRIEND_KEY;
            } else if (SHARE_MEDIA.QZONE.equals(share)) {
                shareType = QQ_ZONE_KEY;
            } else {
                shareType = WX_FRIEND_KEY;
            }
            params.put("shareType", shareType);
            String url = "http://api.streamhub.example/channel/follow/shareSock";
            mClient.get(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil2.d("FOLLOW_SHARESOCK req onSuccess");
                    // Cleared on both success and failure, so a failed report is never retried.
                    roomId = "";
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil2.d("FOLLOW_SHARESOCK req onFailure");
                    roomId = "";
                }
            });
        }
    }

    /**
     * Has no empty check, unlike reportRoomShare. It sends the current videoId together with the
     * Umeng channel from the application.
     */
    private static void reportVideoShare() {
        NSHttpClient mClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("videoid", videoId);
        params.put("channel", ZalvoTiaApplication.UMENG_CHANNEL);
        String url = "http://api.streamhub.example/dynamic/videoshort/statisticShare";
        mClient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtil2.d("FOLLOW_SHARESOCK req onSuccess");
                videoId = "";
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil2.d("FOLLOW_SHARESOCK req onFailure");
                videoId = "";
            }
        });
    }

    /**
     * Shared result handler for the helper's own share methods: it shows a toast for success,
     * error and cancel, and on success dispatches a report based on shareSource.
     */
    static class ShareResultListener implements UMShareListener{

        private Context context;
        public void setContext(Context context){
            this.context=context;
        }
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ZalvoTiaApplication.applicationContext, "分享成功啦", Toast.LENGTH_SHORT).show();
            // shareSource is read when the callback fires, not when the share started. Advert
            // shares fall through with no report.
            if (shareSource == TYPE_ROOM) {
                reportRoomShare(share_media);
            } else if (shareSource == TYPE_VIDEO) {
                reportVideoShare();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ZalvoTiaApplication.applicationContext, " 分享失败啦，请重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(ZalvoTiaApplication.applicationContext, " 分享取消", Toast.LENGTH_SHORT).show();
        }

        /**
         * Start events are ignored.
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    }

    /**
     * Wraps the link, title, description and thumbnail into one UMWeb. Every web-style share in
     * this class builds its media here.
     */
    public static UMWeb  buildWebMedia(String url,String title,String content,UMImage imgThumb){
       UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(content);
        web.setThumb(imgThumb);
        return web;
    }
}
