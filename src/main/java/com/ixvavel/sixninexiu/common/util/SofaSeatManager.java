/*
 * Manages a four-seat panel in a live room: showing and hiding it, loading who sits in each seat,
 * and letting a logged-in user bid for a seat. The panel is inflated from a ViewStub on the first
 * showSofa call, which binds all views and starts loadSeatUsers; later calls only animate it back
 * in. Each seat has a parallel set of fields (background image, name, occupy text, head, layout
 * and gift count) tied to one of the ids 2000018 to 2000021, which serve as JSON keys, switch
 * cases and the gid sent to buySeat. Each gift count holds one more than the seat's current count
 * and fills in the bid dialog; updateSeat lets outside callers refresh a seat and its count. The
 * LiveRoomHost is told to turn the mic off while the dialog is open and back on when it closes.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 沙发、抢座
 */
public class SofaSeatManager implements View.OnClickListener{
    private Context context;
    /**
     * The view fields below stay null until the first showSofa binds them. updateSeat can run
     * before that, which is why it checks them.
     */
    private ViewStub sofaStub;
    private LinearLayout seatContainer;
    private ImageView seatImage1,seatImage2,seatImage3,seatImage4;
    private TextView nameText1,nameText2,nameText3,nameText4;
    private TextView occupyText1,occupyText2,occupyText3,occupyText4;
    private ImageView headImage1,headImage2,headImage3,headImage4;
    private FrameLayout seatLayout1,seatLayout2,seatLayout3,seatLayout4;
    private View sofaView;
    private DisplayImageOptions seatImageOptions;
    private int roomId;
    /**
     * The suggested bid for each seat, kept as the seat's gift count plus one. It is 1 before any
     * load and for a seat missing from the response.
     */
    private int giftCount1 = 1,giftCount2 = 1,giftCount3 = 1,giftCount4 = 1;
    private LiveRoomHost seatListener;

    /**
     * Only the room id is kept from roomInfo, and every request sends it as rid. The image options
     * use the same default drawable while loading, for an empty URI and on failure.
     */
    public SofaSeatManager(Context context,ViewStub sofaStub, RoomInfo roomInfo, LiveRoomHost listener, int bottomMargin){
        this.context = context;
        this.sofaStub = sofaStub;
        roomId = roomInfo.getRid();
        this.seatListener = listener;
        seatImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.family_audit_default)
                .showImageForEmptyUri(R.drawable.family_audit_default)
                .showImageOnFail(R.drawable.family_audit_default)
                .showStubImage(R.drawable.family_audit_default)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    /**
     * The soft keyboard is hidden before the panel is shown or inflated.
     */
    public void showSofa(){
        CommonUtils.hideSoftInput(context);
        // A ViewStub can be inflated only once, so the first call inflates and binds, and later
        // calls reuse sofaView. The first appearance has no slide-in animation.
        if(sofaView == null){
            sofaStub.setLayoutResource(R.layout.mb_liveroom_sofa_layout);
            sofaView = sofaStub.inflate();
            bindViews(sofaView);
        }else{
            sofaView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
            sofaView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true only when the panel was visible and has just been hidden, so the caller can
     * tell whether anything changed.
     */
    public boolean hideSofa(){
        if(sofaView != null && sofaView.getVisibility() == View.VISIBLE){
            sofaView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
            sofaView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * 绑定view
     */
    private void bindViews(View v) {
        seatContainer = (LinearLayout)v.findViewById(R.id.ll_seat);
        seatImage1 = (ImageView)v.findViewById(R.id.image1);
        seatImage2 = (ImageView)v.findViewById(R.id.image2);
        seatImage3 = (ImageView)v.findViewById(R.id.image3);
        seatImage4 = (ImageView)v.findViewById(R.id.image4);
        nameText1 = (TextView)v.findViewById(R.id.name1);
        nameText2 = (TextView)v.findViewById(R.id.name2);
        nameText3 = (TextView)v.findViewById(R.id.name3);
        nameText4 = (TextView)v.findViewById(R.id.name4);
        occupyText1 = (TextView)v.findViewById(R.id.occupy1);
        occupyText2 = (TextView)v.findViewById(R.id.occupy2);
        occupyText3 = (TextView)v.findViewById(R.id.occupy3);
        occupyText4 = (TextView)v.findViewById(R.id.occupy4);
        headImage1 = (ImageView)v.findViewById(R.id.head1);
        headImage2 = (ImageView)v.findViewById(R.id.head2);
        headImage3 = (ImageView)v.findViewById(R.id.head3);
        headImage4 = (ImageView)v.findViewById(R.id.head4);
        seatLayout1 = (FrameLayout)v.findViewById(R.id.layout1);
        seatLayout2 = (FrameLayout)v.findViewById(R.id.layout2);
        seatLayout3 = (FrameLayout)v.findViewById(R.id.layout3);
        seatLayout4 = (FrameLayout)v.findViewById(R.id.layout4);
        // The container id and the interception view have no seat case in onClick. For the
        // container, a click only runs the login check, which opens the login dialog for a guest.
        seatContainer.setOnClickListener(this);
        occupyText1.setOnClickListener(this);
        occupyText2.setOnClickListener(this);
        occupyText3.setOnClickListener(this);
        occupyText4.setOnClickListener(this);
        seatLayout1.setOnClickListener(this);
        seatLayout2.setOnClickListener(this);
        seatLayout3.setOnClickListener(this);
        seatLayout4.setOnClickListener(this);
        // Its click reaches seatListener.onRefresh() through onClick, after the same login check.
        v.findViewById(R.id.interception_touch).setOnClickListener(this);
        // The request is asynchronous, so the container becomes visible at once with the layout's
        // own contents until the response fills in the seats.
        loadSeatUsers();
        setSeatContainerVisible(0);
    }

    /**
     * Sets the list's height to the sum of its row heights plus the dividers between rows, so
     * every row fits without scrolling. For example, three rows of 40px with a 1px divider give
     * 120 + 2 = 122. Each row is built with no convertView and measured with unspecified size.
     */
    private void fitListViewHeight(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalheight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, lv);
            listItem.measure(0, 0);
            totalheight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = (lv.getDividerHeight() * (lv.getCount() - 1)) + totalheight;
        lv.setLayoutParams(params);
    }

    /**
     * With no guard, the slot gets a blank name, the default avatar and a hidden grade image that
     * keeps its space, and the layout sends clicks to onClick. A filled slot removes the click
     * listener, so tapping it does nothing.
     */
    private void bindGuard(LinearLayout guardLayout, CircularImageView avator, TextView nickName, ImageView gradeImage, GuardEntity guardInfo){
        if(guardInfo == null){
            nickName.setText("");
            avator.setImageResource(R.drawable.anthor_moren);
            gradeImage.setVisibility(View.INVISIBLE);
            guardLayout.setOnClickListener(this);
        }else{
            nickName.setText(guardInfo.getNickname());
            ZalvoTiaApplication.displayImage(avator,guardInfo.getHeadimage());
            ZalvoTiaApplication.displayImage(gradeImage, guardInfo.getUrl());
            gradeImage.setVisibility(View.VISIBLE);
            guardLayout.setOnClickListener(null);
        }
    }

    /**
     * 0 means visible. Any other value hides the container with INVISIBLE, which still keeps its
     * space in the layout.
     */
    private void setSeatContainerVisible(int visible){
        if(context == null){
            return;
        }
        seatContainer.setVisibility(visible == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 加载座位信息
     */
    private void loadSeatUsers() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        httpClient.get("http://api.liveroom.example/room/getSeatUser", params,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(responseString != null){
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String returnCode = jsonObject.optString("code");
                        // optString turns a numeric code into text, so both 200 and "200" match
                        // here. Any other code shows the toast below and changes no seat.
                        if("200".equals(returnCode)){
                            occupyText1.setOnClickListener(SofaSeatManager.this);
                            occupyText2.setOnClickListener(SofaSeatManager.this);
                            occupyText3.setOnClickListener(SofaSeatManager.this);
                            occupyText4.setOnClickListener(SofaSeatManager.this);
                            seatLayout1.setOnClickListener(SofaSeatManager.this);
                            seatLayout2.setOnClickListener(SofaSeatManager.this);
                            seatLayout3.setOnClickListener(SofaSeatManager.this);
                            seatLayout4.setOnClickListener(SofaSeatManager.this);

                            JSONObject data = jsonObject.optJSONObject("data");
                            // A missing data object or seat key resets only that seat's gift count
                            // to 1. The name and head shown before stay as they were.
                            if(data != null && data.has("2000018")){
                                JSONObject seatObject = data.optJSONObject("2000018");
                                // getString throws if the key is absent. The catch below then
                                // skips the seats not yet processed, and their counts keep their
                                // earlier values.
                                nameText1.setText(seatObject.getString("srcnickname"));
                                // A srcUidStatus of 1 passes an empty URI, which the image options
                                // show as the default drawable instead of the head image.
                                if(seatObject.optInt("srcUidStatus") == 1){
                                    ZalvoTiaApplication.mImageLoader.displayImage("", headImage1,seatImageOptions);
                                }else{
                                    ZalvoTiaApplication.mImageLoader.displayImage(seatObject.getString("srcheadimage120"), headImage1,seatImageOptions);
                                }
                                // For example, giftcount 5 makes the next bid default to 6. A
                                // missing giftcount reads as 0, which gives 1.
                                giftCount1 = seatObject.optInt("giftcount") + 1;
                            }else {
                                giftCount1 = 1;
                            }
                            if(data != null && data.has("2000019")){
                                JSONObject seatObject = data.optJSONObject("2000019");
                                nameText2.setText(seatObject.getString("srcnickname"));
                                if(seatObject.optInt("srcUidStatus") == 1){
                                    ZalvoTiaApplication.mImageLoader.displayImage("", headImage2,seatImageOptions);
                                }else{
                                    ZalvoTiaApplication.mImageLoader.displayImage(seatObject.getString("srcheadimage120"), headImage2,seatImageOptions);
                                }
                                giftCount2 = seatObject.optInt("giftcount") + 1;
                            }else {
                                giftCount2 = 1;
                            }
                            if(data != null && data.has("2000020")){
                                JSONObject seatObject = data.optJSONObject("2000020");
                                nameText3.setText(seatObject.getString("srcnickname"));
                                if(seatObject.optInt("srcUidStatus") == 1){
                                    ZalvoTiaApplication.mImageLoader.displayImage("", headImage3,seatImageOptions);
                                }else{
                                    ZalvoTiaApplication.mImageLoader.displayImage(seatObject.getString("srcheadimage120"), headImage3,seatImageOptions);
                                }
                                giftCount3 = seatObject.optInt("giftcount") + 1;
                            }else {
                                giftCount3 = 1;
                            }
                            if(data != null && data.has("2000021")){
                                JSONObject seatObject = data.optJSONObject("2000021");
                                nameText4.setText(seatObject.getString("srcnickname"));
                                if(seatObject.optInt("srcUidStatus") == 1){
                                    ZalvoTiaApplication.mImageLoader.displayImage("", headImage4,seatImageOptions);
                                }else{
                                    ZalvoTiaApplication.mImageLoader.displayImage(seatObject.getString("srcheadimage120"), headImage4,seatImageOptions);
                                }
                                giftCount4 = seatObject.optInt("giftcount") + 1;
                            }else {
                                giftCount4 = 1;
                            }
                        }else {
                            ToastUtils.showToast(context, "初始化沙发信息失败，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(context, "网络连接超时,请重试");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click listened to here requires a logged-in user; otherwise the login dialog
        // opens. That dialog call needs context to be an Activity.
        if(ZalvoTiaApplication.mUserBase == null){
            CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
            return;
        }
        switch (view.getId()){
            case R.id.interception_touch:
                seatListener.onRefresh();
                break;
            // A seat's layout and its occupy text open the same dialog, with that seat's suggested
            // count and id.
            case R.id.layout1:
            case R.id.occupy1:
                showOccupyDialog(giftCount1, 2000018);
                break;
            case R.id.layout2:
            case R.id.occupy2:
                showOccupyDialog(giftCount2, 2000019);
                break;
            case R.id.layout3:
            case R.id.occupy3:
                showOccupyDialog(giftCount3, 2000020);
                break;
            case R.id.layout4:
            case R.id.occupy4:
                showOccupyDialog(giftCount4, 2000021);
                break;
        }
    }

    /**
     * count and gid are sent as strings along with rid. The response code alone decides the
     * outcome: 200 and 4601 show their own toasts, 4202 opens the pay guide, and any other code
     * shows a generic failure toast. A body that is not valid JSON is only logged. No seat view is
     * changed here.
     */
    private void buySeat(long count, final int gid) {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("count", count + "");
        params.put("gid",gid + "");
        httpClient.get("http://api.liveroom.example/send/buySeat", params,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(responseString != null){
                    try {
                        JSONObject jsonObj = new JSONObject(responseString);
                        String code = jsonObj.optString("code");
                        if("200".equals(code)){
                            ToastUtils.showToast(context, "抢座成功");
                        }else if("4601".equals(code)){
                            ToastUtils.showToast(context, "沙发数量不足");
                        }else if("4202".equals(code)){
                            PayGuideDialog.show(context);
                        }else {
                            ToastUtils.showToast(context, "抢座失败，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(context, "网络连接超时,请重试");
            }
        });
    }

    /**
     * A gid other than the four seat ids is ignored. The count is stored as giftCount + 1 even
     * before the panel is inflated, so a dialog opened later still suggests the right bid. The
     * views change only once they are bound.
     */
    public void updateSeat(int gid, String nickName, String headUrl, int giftCount){
        switch (gid){
            case 2000018:
                if(nameText1 != null && headImage1 != null){
                    nameText1.setVisibility(View.VISIBLE);
                    nameText1.setText(nickName);
                    ZalvoTiaApplication.mImageLoader.displayImage(headUrl, headImage1, seatImageOptions);
                    seatImage1.setImageResource(R.drawable.ns_live_seat);
                }
                this.giftCount1 = giftCount + 1;
                break;
            case 2000019:
                if(nameText2 != null && headImage2 != null){
                    nameText2.setVisibility(View.VISIBLE);
                    nameText2.setText(nickName);
                    ZalvoTiaApplication.mImageLoader.displayImage(headUrl, headImage2, seatImageOptions);
                    seatImage2.setImageResource(R.drawable.ns_live_seat);
                }
                this.giftCount2 = giftCount + 1;
                break;
            case 2000020:
                if(nameText3 != null && headImage3 != null){
                    nameText3.setVisibility(View.VISIBLE);
                    nameText3.setText(nickName);
                    ZalvoTiaApplication.mImageLoader.displayImage(headUrl, headImage3, seatImageOptions);
                    seatImage3.setImageResource(R.drawable.ns_live_seat);
                }
                this.giftCount3 = giftCount + 1;
                break;
            case 2000021:
                if(nameText4 != null && headImage4 != null){
                    nameText4.setVisibility(View.VISIBLE);
                    nameText4.setText(nickName);
                    ZalvoTiaApplication.mImageLoader.displayImage(headUrl, headImage4, seatImageOptions);
                    seatImage4.setImageResource(R.drawable.ns_live_seat);
                }
                this.giftCount4 = giftCount + 1;
                break;
        }
    }

    /**
     * 显示抢座dialog
     */
    private void showOccupyDialog(final int giftCount, final int gid){
        // The mic is turned off before the dialog appears. Cancel, confirm and the dismiss
        // listener each turn it back on.
        seatListener.setMicEnabled(false);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        dialog.setView(((Activity)context).getLayoutInflater().inflate(R.layout.ns_live_occupy_seat_dialog, null));
        // The dialog is shown before its window is resized and given content. The layout
        // attributes and setContentView below then act on the window already showing.
        dialog.show();
        final Window window = dialog.getWindow();
        final View view = LayoutInflater.from(context).inflate(R.layout.ns_live_occupy_seat_dialog, null);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();//获取对话框当前的参数值
        @SuppressWarnings("deprecation")
        int width =(int)(( (WindowManager) view.getContext() .getSystemService(Context.WINDOW_SERVICE)) .getDefaultDisplay().getWidth() / 10f * 8f);
        attributes.width =  width;
        dialog.getWindow().setAttributes(attributes);
        // The window's content becomes this newly inflated view, and the edit text and buttons
        // below are looked up in it.
        window.setContentView(view);

        final EditText text = (EditText) view.findViewById(R.id.eidt);
        // The input starts at the suggested count, and the title shows the same number through the
        // format string.
        text.setText(giftCount + "");
        text.setFocusableInTouchMode(true);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView cancle = (TextView) view.findViewById(R.id.cancel);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);

        title.setText(context.getResources().getString(R.string.occupy_seat_tips,giftCount + ""));
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    seatListener.setMicEnabled(true);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that fails CommonUtils.isNumeric keeps the dialog open and shows a toast
                // instead of sending a request.
                if (CommonUtils.isNumeric(text.getText().toString())) {
                } else {
                    CommonUtils.showToast("请输入数字");
                    return;
                }
                // A number beyond Long.MAX_VALUE also keeps the dialog open and shows a toast.
                long count;
                try {
                    count = Long.valueOf(text.getText().toString());
                } catch (NumberFormatException e) {
                    CommonUtils.showToast("请输入数字");
                    return;
                }
                // dismiss also runs the dismiss listener, so the mic is turned on a second time,
                // which has no further effect.
                if (dialog != null) {
                    seatListener.setMicEnabled(true);
                    dialog.dismiss();
                }
                // The request starts only after the dialog has closed. Its result only shows a
                // toast or the pay guide.
                buySeat(count, gid);
            }
        });
        // Covers closing by the back key or another cancel that neither button handles, so the mic
        // never stays off after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(seatListener != null){
                    seatListener.setMicEnabled(true);
                }
            }
        });
    }

    /**
     * Uses the same visibility test as hideSofa but changes nothing; it is false until the first
     * showSofa.
     */
    public boolean isSofaShowing(){
        return sofaView != null && sofaView.getVisibility() == View.VISIBLE;
    }
}
