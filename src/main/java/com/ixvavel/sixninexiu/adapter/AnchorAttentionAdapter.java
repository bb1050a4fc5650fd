/*
 * Backs an expandable list with up to two sections, followed anchors and recommended anchors, each
 * drawn as a group header plus one row per AnchorInfo. The constructor copies the fixed titles and
 * ids into groupNames and groupTypes, then drops any section whose list is null or empty. After
 * that, a group position maps to its title through groupNames and to its type through groupTypes,
 * so the two lists must stay aligned. Row methods turn a position into a type and then into a list
 * through getAnchorList. Each row shows live or offline details and the avatar, a cancel-follow
 * button that is visible only for followed anchors, and a tap action that opens the live room or
 * the profile page.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.TimeFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.SwipeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播关注页底部列表adapter
 *
 */
public class AnchorAttentionAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Titles pair with groupIds by index: index 0 is the followed section and index 1 is the
     * recommended section.
     */
    private String[] groupTitles = {"已经关注", "推荐关注"};//组名;

    /**
     * Type 0 selects followedAnchors and type 1 selects recommendedAnchors in getAnchorList.
     */
    private int[] groupIds = {0, 1};//组id
    /**
     * Built once in initAdapterData and reused for every avatar load.
     */
    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader = null;
    /**
     * Per-position group titles; they shrink together with groupTypes when a section is pruned.
     */
    private List<String> groupNames = new ArrayList<>();
    private List<Integer> groupTypes = new ArrayList<>();
    /**
     * Both lists are held by reference, so a successful cancel-follow removes the anchor from the
     * caller's own followedAnchors list.
     */
    private List<AnchorInfo> followedAnchors, recommendedAnchors;
    /**
     * The group lists are filled before initAdapterData runs, because the pruning there removes
     * entries from them; either anchor list may be null.
     */
    public AnchorAttentionAdapter(Context context, List<AnchorInfo> followedAnchors, List<AnchorInfo> recommendedAnchors) {
        for (int i = 0; i < groupTitles.length; i++) {
            groupNames.add(groupTitles[i]);
            groupTypes.add(groupIds[i]);
        }
        this.context = context;
        this.followedAnchors = followedAnchors;
        this.recommendedAnchors = recommendedAnchors;
        initAdapterData();
    }

    /**
     * Sections are pruned only here, at construction, so a list that becomes empty later keeps its
     * header with zero rows.
     */
    private void initAdapterData() {
        removeEmptyGroup(followedAnchors, groupTitles[0], groupIds[0]);
        removeEmptyGroup(recommendedAnchors, groupTitles[1], groupIds[1]);
        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        // RGB_565 stores two bytes per pixel instead of four, and the same default avatar covers
        // loading, empty-URI and failed loads.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.anthor_moren)
                .showImageForEmptyUri(R.drawable.anthor_moren)
                .showImageOnFail(R.drawable.anthor_moren)
                .showStubImage(R.drawable.anthor_moren)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();//设置图片以如何的编码方式显示
    }

    /**
     * 去除空组
     */
    private void removeEmptyGroup(List<AnchorInfo> anchors, String title, int type) {
        //数据信息为空和数据集合长度小于1时
        if (anchors == null || anchors.size() < 1) {
            // The title is removed by value and the type as a boxed Integer, so remove(Object)
            // deletes the matching entry rather than treating the type as an index; both lists
            // lose the same group, so position i still names and types one group.
            if (anchors != null) {
                anchors.clear();
            }
            //组名中移除数据组
            groupNames.remove(title);
            //组类型集合中移除数据组类型
            groupTypes.remove(Integer.valueOf(type));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Ranges from 0 to 2 depending on how many sections survived pruning.
        return groupTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: only recommended anchors exist, so groupTypes is [1]; position 0 resolves to
        // type 1, and the count is recommendedAnchors.size().
        return getAnchorList(groupTypes.get(groupPosition)).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the section type (0 or 1), not the position, so it stays the same whichever
        // section was pruned.
        return groupTypes.get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = null;
        GroupViewHolder groupViewHolder;
        // A fresh header is inflated only when there is no recycled view; otherwise its holder is
        // read back from the tag.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            groupView = View.inflate(context, R.layout.ns_livehall_mainpage_list_groupitem, null);
            groupViewHolder.titleText = (TextView) groupView.findViewById(R.id.group_title);
            groupViewHolder.enterText = (TextView) groupView.findViewById(R.id.group_enter);
            groupView.setTag(groupViewHolder);
        } else {
            groupView = convertView;
            groupViewHolder = (GroupViewHolder) groupView.getTag();
        }

        // 设置组名
        groupViewHolder.titleText.setText(groupNames.get(groupPosition));
        // Headers in this list never show the enter link.
        groupViewHolder.enterText.setVisibility(View.GONE);

        return groupView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Final so that the click listeners created below act on this row's anchor even after the
        // view is recycled.
        final AnchorInfo anchor = getAnchorList(groupTypes.get(groupPosition)).get(childPosition);
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.ns_attentandrecomment_item, null);
            viewHolder.swipeView = (SwipeView) convertView.findViewById(R.id.swipeView);
            viewHolder.cancelButton = (TextView) convertView.findViewById(R.id.cacel_attention);
            viewHolder.contextLayout = (LinearLayout) convertView.findViewById(R.id.context_layout);
            viewHolder.levelImage = (ImageView) convertView.findViewById(R.id.anthor_level);
            viewHolder.loveImage = (ImageView) convertView.findViewById(R.id.iv_loveAnchor);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.anchor_name);
            viewHolder.onlineLayout = (LinearLayout) convertView.findViewById(R.id.ll_online);
            viewHolder.subscribeLayout = (LinearLayout) convertView.findViewById(R.id.ll_subscribe_btn);
            viewHolder.subscribeButton = (TextView) convertView.findViewById(R.id.ns_live_subscribe_btn);
            viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.anchor_start_time);
            viewHolder.accountNumText = (TextView) convertView.findViewById(R.id.anchor_account_num);
            viewHolder.noticeText = (TextView) convertView.findViewById(R.id.tv_anthor_notice);// 公告
            viewHolder.avatarImage = (CircularImageView) convertView.findViewById(R.id.ns_live_subscribe_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Each visibility is set on both branches because a recycled row may still carry the
        // previous anchor's state.
        if(anchor.getIs_love()==1){
            viewHolder.loveImage.setVisibility(View.VISIBLE);
        }else {
            viewHolder.loveImage.setVisibility(View.GONE);
        }
        // Status 1 shows the live block with elapsed time and audience count; any other status
        // shows the notice instead.
        if (anchor.getStatus() == 1) {//直播中
            viewHolder.onlineLayout.setVisibility(View.VISIBLE);
            viewHolder.noticeText.setVisibility(View.GONE);
            viewHolder.startTimeText.setText("开播" + TimeFormatter.getShortDuration(anchor.getTimeLength()));
            viewHolder.accountNumText.setText(anchor.getUsercount());
        } else {
            viewHolder.onlineLayout.setVisibility(View.GONE);
            viewHolder.noticeText.setVisibility(View.VISIBLE);
            // An empty or null public notice falls back to the default description string.
            if (!TextUtils.isEmpty(anchor.getPublicnotice())) {
                viewHolder.noticeText.setText(anchor.getPublicnotice());
            } else {
                viewHolder.noticeText.setText(context.getResources().getString(R.string.anthor_describe_moren));
            }
        }
        imageLoader.displayImage(anchor.getPhonehallposter(), viewHolder.avatarImage, displayOptions, null);
        viewHolder.nameText.setText(anchor.getNickname());

        // The credit level is concatenated with an empty string to pass it as a String.
        CommonUtils.setAnchorLevelIcon(anchor.getCreditLevel() + "", viewHolder.levelImage);

        // Swiping is turned off, so cancel-follow is reached only through subscribeLayout.
        viewHolder.swipeView.setCanSwipe(false);
        viewHolder.subscribeButton.setText("取消关注");
        //只有一组时
        if (groupTypes.size() == 1) {
            //根据组类型处理关注按钮显示状态
            if (groupTypes.get(0) == 0) {
                // With one section left, its type decides: type 0 (followed) shows the button and
                // type 1 hides it.
                viewHolder.subscribeLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subscribeLayout.setVisibility(View.GONE);
            }
        } else if (groupTypes.size() == 2) {
            //根据组位置处理关注按钮显示状态
            if (groupPosition == 0) {
                // With both sections present, pruning keeps the original order, so position 0 is
                // the followed section and only its rows show the button.
                viewHolder.subscribeLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subscribeLayout.setVisibility(View.GONE);
            }
        }
        // Listeners are set again on every bind so that recycled rows do not act on an earlier
        // anchor.
        viewHolder.subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the anchor's love flag, uid and the current user's token to
                // CommonUtils.cancelFollow, and the callback handles the result.
                CommonUtils.cancelFollow(context, anchor.getIs_love(), anchor.getUid(), ZalvoTiaApplication.mUserBase.getToken(),
                        false, new CommonUtils.FollowResultCallback() {
                            @Override
                            public void onSuccess(BaseResultInfo info) {
                                if (info == null) return;
                                // Code 200 removes the anchor and redraws the list; any other code
                                // shows the server message, or a message built from the code when
                                // the server message is empty.
                                if (info.getCode() == 200 && followedAnchors != null) {
                                    followedAnchors.remove(anchor);
                                    AnchorAttentionAdapter.this.notifyDataSetChanged();
                                } else if (info.getCode() != 200) {
                                    String msg = info.getMessage();
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = "操作失败！ 错误码 = " + info.getCode();
                                    }
                                    //加一个toast.
                                    ToastUtils.showToast(context, msg);
                                }
                            }
                        });
            }
        });
        // Tapping the row body opens the live room while the anchor is live, and the personal home
        // page otherwise.
        viewHolder.contextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前正在直播
                if (anchor.getStatus() == 1) {
                    //进入直播间
                    CommonUtils.startLiveRoom(context, anchor);
                } else {//如果没有直播
                    // TranslucentSubPageActivity receives the fragment class to host in the
                    // CLASSFRAMENT extra, and the anchor uid in the bundle.
                    Intent intent = new Intent(context, TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", anchor.getUid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * 依据组的类型，返回相应的主播列表数据
     *
     * @param groupType 组类型
     * @return 返回获取的主播列表
     */
    private List<AnchorInfo> getAnchorList(int groupType) {
        // Any type other than 0 or 1 returns null.
        List<AnchorInfo> anchorList = null;
        switch (groupType) {
            case 0:
                anchorList = this.followedAnchors;
                break;
            case 1:
                anchorList = this.recommendedAnchors;
                break;
        }
        return anchorList;
    }

    /**
     * Caches row subviews in the row's tag so that findViewById runs only when a row is inflated.
     */
    class ChildViewHolder {
        SwipeView swipeView;
        CircularImageView avatarImage;
        ImageView levelImage;
        TextView nameText;
        LinearLayout onlineLayout;
        TextView startTimeText;
        TextView accountNumText;
        LinearLayout subscribeLayout;
        TextView subscribeButton;
        LinearLayout contextLayout;
        TextView cancelButton;
        TextView noticeText;
        ImageView loveImage;
    }

    /**
     * Caches the header's title and enter views in its tag.
     */
    private final class GroupViewHolder {
        public ImageView iconImage;
        public TextView titleText;
        public TextView enterText;
    }
}
