/*
 * Lists the anchors the user follows, with an unfollow button on each row, and falls back to a
 * single placeholder row when the list is null or empty. getCount reports that placeholder, and
 * initViews switches the same recycled row view between the placeholder and the anchor content. A
 * successful unfollow removes the anchor from the shared list, refreshes the adapter and reports
 * the change to the SubscribeChangeListener set by the caller. Tapping a row opens the anchor's
 * live room when the anchor is streaming, and otherwise the anchor's personal page.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.SubscribeAnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapter extends BaseAdapter {

    private List<SubscribeAnchorInfo> data = new ArrayList<>();
    private DisplayImageOptions imageOptions;
    private Context context;
    private View parentView;

    private Dialog dialog;

    public SubscribeAdapter(List<SubscribeAnchorInfo> data, Context context, View parentView) {
        this.data = data;
        this.context = context;
        this.parentView = parentView;
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }
    /**
     * Swaps the list reference without refreshing; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<SubscribeAnchorInfo> data){
    	this.data = data;
    }
    public List<SubscribeAnchorInfo> getData(){
    	return data;
    }
    @Override
    public Object getItem(int paramInt) {
        return null;
    }

    @Override
    public long getItemId(int paramInt) {
        return 0;
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as one row, so the placeholder message can be drawn.
        if (data == null) {
            return 1;
        } else if (data.size() == 0) {
            return 1;
        }
        return data.size();
    }

    @Override
    public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
        return initViews(paramInt, convertView);
    }

    private View initViews(int paramInt, View convertView) {
        final ItemHolder vh;
        View view;
        // Every sub-view is looked up once per inflated row and kept in the ItemHolder tag.
        if (convertView == null) {
            vh = new ItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ns_subscribe_item, null);

            vh.avatar = (CircularImageView) view.findViewById(R.id.ns_live_subscribe_avatar);
            vh.idView = (TextView) view.findViewById(R.id.id);
            vh.nameView = (TextView) view.findViewById(R.id.anchor_name);
            vh.loveIcon = (ImageView) view.findViewById(R.id.iv_loveAnchor);
            vh.playingView = (TextView) view.findViewById(R.id.isplay);
            vh.levelView = (ImageView) view.findViewById(R.id.level);
            vh.noDataView = view.findViewById(R.id.no_data);
            vh.noDataText = (TextView) view.findViewById(R.id.no_data_text);
            vh.subscribeBg = (LinearLayout) view.findViewById(R.id.ll_ns_live_subscribe_btn);
            vh.subscribeIcon = (ImageView) view.findViewById(R.id.iv_ns_live_subscribe);
            vh.subscribeBtn = (TextView) view.findViewById(R.id.ns_live_subscribe_btn);
            vh.subscribeLayout = (LinearLayout) view.findViewById(R.id.ll_ns_live_subscribe);
            vh.contentLayout = view.findViewById(R.id.context_layout);
            vh.dividerView= view.findViewById(R.id.ns_split_line);

            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ItemHolder) view.getTag();
        }
        // Chooses the placeholder message in this order: no network first, then not logged in
        // (mUserBase null), otherwise the empty-data text.
        if (data == null || data.size() == 0) {
            vh.contentLayout.setVisibility(View.GONE);
            vh.noDataView.setVisibility(View.VISIBLE);
            if (!CommonUtils.isNetworkAvailable(context)) {
                vh.noDataText.setText(context.getResources().getString(R.string.net_fail));
            } else {
                if (ZalvoTiaApplication.mUserBase == null) {
                    vh.noDataText.setText("登录即可同步关注信息");
                } else {
                    vh.noDataText.setText(context.getResources().getString(R.string.data_null));
                }
            }
        } else {
            // paramInt indexes data directly, which holds because getCount equals data.size()
            // whenever the list is non-empty.
            final SubscribeAnchorInfo anchor = data.get(paramInt);
            vh.contentLayout.setVisibility(View.VISIBLE);
            vh.noDataView.setVisibility(View.GONE);
            vh.idView.setText("ID:" + anchor.getFollowuid());
            vh.nameView.setText(anchor.getNickname());
            if (anchor.getIs_love() == 1) {
                vh.loveIcon.setVisibility(View.VISIBLE);
            } else {
                vh.loveIcon.setVisibility(View.GONE);
            }
            // status is compared as a string, and "1" marks a live anchor; it must be non-null
            // because equals is called on it.
            if (anchor.getStatus().equals("1")) {
                vh.playingView.setVisibility(View.VISIBLE);
            } else {
                vh.playingView.setVisibility(View.GONE);
            }
            CommonUtils.setAnchorLevelIcon(anchor.getCreditlevel(), vh.levelView);
            // Every row in this list is already followed, so the button always shows the unfollow
            // state.
            vh.subscribeBtn.setText("取消关注");
            vh.subscribeBtn.setTextColor(context.getResources().getColor(R.color.follow_cancel));
            vh.subscribeBg.setBackgroundResource(R.drawable.song_status_cancel);
            vh.subscribeIcon.setBackgroundResource(R.drawable.follow_cancel_icon);
            vh.subscribeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the token from the logged-in user, so mUserBase must be set whenever
                    // data rows are shown. The anchor's is_love flag and followuid are passed
                    // along with the request.
                    CommonUtils.cancelFollow(context, anchor.getIs_love(), anchor.getFollowuid(), ZalvoTiaApplication.mUserBase.getToken(), true, new CommonUtils.FollowResultCallback() {
					
						@Override
						public void onSuccess(BaseResultInfo result) {
							// A null result is ignored. Code 200 removes this anchor object from
							// the list and redraws. Any other code shows the server message, or a
							// fallback text with the code when that message is empty.
							if(result!=null){
								if( result.getCode() == 200 && data!=null){
									data.remove(anchor);
									notifyDataSetChanged();
									if(listener!=null){
										// followuid must be a numeric string here; isLove false
										// reports that the follow was removed.
										listener.onFollowChanged(Integer.parseInt(anchor.getFollowuid()), false);
									}
								}else{
									String msg = result.getMessage();
									if(TextUtils.isEmpty(msg)){
										msg = "操作失败！ 错误码 = "+result.getCode();
									}
									ToastUtils.show(context, msg);
								}
							}
						}
					});
                }
            });
            ZalvoTiaApplication.mImageLoader.displayImage(anchor.getHeadimage(), vh.avatar, imageOptions);

            vh.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is parsed as an int here. A value of 1 opens the live room with
                    // status 1; anything else opens PersonalHomePageFragment in
                    // TranslucentSubPageActivity, with the followuid passed as uid.
                    if (Integer.parseInt(anchor.getStatus()) == 1) {
                        CommonUtils.startLiveRoom(context, anchor.getRoomType(),
                                anchor.getRid(), 1, anchor.getNickname());
                    } else {
                        Intent intent=new Intent(context,TranslucentSubPageActivity.class);
                        intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("uid",anchor.getFollowuid());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
            // Hides the divider under the last row only: with 3 anchors, rows 0 and 1 show it and
            // row 2 does not.
            if (paramInt < data.size() - 1) {
                vh.dividerView.setVisibility(View.VISIBLE);
            } else {
                vh.dividerView.setVisibility(View.GONE);
            }
        }

		return view;
	}

    private SubscribeChangeListener listener;

    public void setOnChangeListener(SubscribeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the host react when an unfollow succeeds, receiving the anchor uid and the new follow
     * state.
     */
    public interface SubscribeChangeListener {
        void onFollowChanged(int uid, boolean isLove);
    }

    /**
     * Caches the row's sub-views; noDataView and contentLayout are toggled on every bind so that
     * exactly one of them is visible.
     */
    class ItemHolder {
        public CircularImageView avatar;
        public TextView idView;
        public TextView nameView;
        public ImageView loveIcon;
        public ImageView levelView;
        public TextView playingView;

        View noDataView;
        TextView noDataText;

        LinearLayout subscribeBg;
        ImageView subscribeIcon;
        public TextView subscribeBtn;

        public View contentLayout;
        public LinearLayout subscribeLayout;
        public View dividerView;
    }
}
