/*
 * Shows anchors ranked fourth and below. The constructor copies every anchor after the first three
 * into displayAnchors, and getView renders each one with rank number position + 4.
 * showPublicNotice picks one of two row layouts: the public notice and room id, or the wealth
 * level icon and user number. Avatars load through Universal Image Loader with one shared
 * placeholder image.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 排名第4名及之后的主播的适配器
 */
public class AnchorRankAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Anchor> anchors;//所有主播列表
    /**
     * Built once in the constructor, so later changes to anchors do not show until a new adapter
     * is made.
     */
    private ArrayList<Anchor> displayAnchors;//排名第4名及之后的主播列表

    /**
     * Fixed at construction. The ViewHolder fields that getView fills depend on it, and recycled
     * rows always come from the same layout.
     */
    private boolean showPublicNotice; // 控制显示信息内容

    protected ImageLoader imageLoader = null;
    protected DisplayImageOptions displayOptions;

    public AnchorRankAdapter(Activity context, ArrayList<Anchor> anchors, boolean showPublicNotice) {
        this.context = context;
        this.anchors = anchors;
        this.showPublicNotice = showPublicNotice;
        displayAnchors = new  ArrayList<Anchor>();

        // 保留第4名及之后的主播
        if (null != anchors && anchors.size() > 3) {
            for (int i = 0; i < anchors.size(); i ++) {
                if (i < 3) {
                    continue;
                } else {
                    displayAnchors.add(anchors.get(i));
                }
            }
        }

        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses two bytes per pixel, IN_SAMPLE_INT downsamples by whole-number factors, and
        // the same placeholder covers the loading, empty-URL and failed states.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.family_audit_default)  // resource or drawable
                .showImageForEmptyUri(R.drawable.family_audit_default)  // resource or drawable
                .showImageOnFail(R.drawable.family_audit_default)  // resource or drawable
                .showStubImage(R.drawable.family_audit_default)  // resource or drawable
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        return (null != displayAnchors && displayAnchors.size() > 0) ? displayAnchors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getAnchor(position);
    }

    public Anchor getAnchor(int position) {
        // An index outside displayAnchors throws IndexOutOfBoundsException.
        return displayAnchors.get(position);
    }

    /**
     * member view
     */
    public class ViewHolder{
        public TextView rankView;        //排名
        public ImageView avatarView;        //主播头像
        public ImageView levelView;            //显示用户财富等级
        public TextView nicknameView;        //主播昵称(用户名)
        public RelativeLayout itemLayout;
        public TextView contentView;        //公告栏消息
        public TextView roomIdView;        //房间号
        public TextView userIdView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup root) {
        View view;
        ViewHolder mHolder;
        Anchor anchor = displayAnchors.get(position);
        if (contentView == null) {
            mHolder = new ViewHolder();
            if (showPublicNotice) {
                view = LayoutInflater.from(this.context).inflate(R.layout.host_att_list_item, null);
                mHolder.roomIdView = (TextView) view.findViewById(R.id.tv_roomId);
                mHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
            } else {
                view = LayoutInflater.from(this.context).inflate(R.layout.host_att_list_item2, null);
                mHolder.userIdView = (TextView) view.findViewById(R.id.tv_userId);
                mHolder.levelView = (ImageView) view.findViewById(R.id.iv_host_level);
            }
            mHolder.rankView = (TextView) view.findViewById(R.id.tv_rank_num);
            mHolder.itemLayout = (RelativeLayout)view.findViewById(R.id.item);
            mHolder.avatarView = (ImageView) view.findViewById(R.id.iv_att_head);
            mHolder.nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
            view.setTag(mHolder);
        }else {
            view = contentView;
            mHolder = (ViewHolder) view.getTag();
        }
        //列表中前三项不为灰色背景，其余为灰色背景
        if (position == 0 || position == 1 || position == 2) {
            LogUtil.info("RankAdapter", "position" + position);
            mHolder.rankView.setBackgroundResource(R.drawable.rank_four_to_six_background);
        } else {
            mHolder.rankView.setBackgroundResource(R.drawable.gray_circle);
        }
        loadAvatar(mHolder.avatarView, anchor.getAvatar120());
        if (showPublicNotice) {
            //公告栏的消息
            mHolder.contentView.setText(anchor.getPublicnotice());
            mHolder.roomIdView.setText("房间号：" + anchor.getRoomId());
        } else {
            CommonUtils.setWealthLevelIcon(anchor.getWeath(), mHolder.levelView);
            mHolder.userIdView.setText("靓号：" + anchor.getUserNum());
        }

        // Position 0 shows rank 4, because the top three anchors are left out of this list.
        mHolder.rankView.setText((position + 4) + "");
        mHolder.nicknameView.setText(anchor.getNickName());
        return view;
    }

    //加载主播的头像
    private void loadAvatar(ImageView iv_avatar, String url) {
        // No loading listener is passed; only the options decide the placeholder and caching.
        imageLoader.displayImage(url, iv_avatar,
                displayOptions, null);
    }
}
