/*
 * Binds each DynamicAboutMeInfo, a reply or mention aimed at the user, into a row with the
 * sender's avatar, badge, time, name and reply text, plus a preview of the post it refers to. The
 * preview depends on the post's type: plain text, text with an optional thumbnail, a JSON system
 * message parsed with Gson, or a fallback label. Tapping the preview opens the post's detail page
 * and records the row in selectedInfo, which callers read back through getSelectedInfo. Tapping
 * the thumbnail opens a photo browser with all the post's thumbnails, and the context must be an
 * Activity for that transition.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicAboutMeInfo;
import com.ixvavel.sixninexiu.bean.DynamicSystemMsg;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.TimeFormatter;
import com.ixvavel.sixninexiu.fragment.AnchorDynamicDetailFragment;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态 @我的信息
 */
public class DynamicAboutMeAdapter extends BaseAdapter {
    private List<DynamicAboutMeInfo> items;
    private Context context;
    /**
     * Every reply and preview text passes through this formatter before display.
     */
    private TextFormatter textHelper;
    /**
     * Set only when a preview is tapped, just before the detail page starts, and null until then.
     */
    private DynamicAboutMeInfo selectedInfo;

    public DynamicAboutMeAdapter(Context context, TextFormatter textHelper, List<DynamicAboutMeInfo> items) {
        this.context = context;
        this.items = items;
        this.textHelper = textHelper;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an entry's ID shifts when the list changes.
        return position;
    }

    public DynamicAboutMeInfo getSelectedInfo() {
        return selectedInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DynamicAboutMeInfo info = items.get(position);
        DynamicAboutMeHolder holder = null;
        // Views are looked up once per inflated row and kept in the holder tag, and recycled rows
        // reuse them.
        if (convertView == null) {
            holder = new DynamicAboutMeHolder();
            convertView = View.inflate(context, R.layout.dynamic_aboutme_list_item, null);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.ahthor_head_portrait);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_anthor_name);
            holder.levelBadge = (ImageView) convertView.findViewById(R.id.anthor_level);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_dynamic_sendTime);
            holder.replyView = (TextView) convertView.findViewById(R.id.reply_content);
            holder.picView = (ImageView) convertView.findViewById(R.id.dynamic_pic);
            holder.contentView = (TextView) convertView.findViewById(R.id.dynamic_content);
            convertView.setTag(holder);
        } else {
            holder = (DynamicAboutMeHolder) convertView.getTag();
        }
        ZalvoTiaApplication.mImageLoader.displayImage(info.getHeadimage(), holder.avatar);

		// A value of 0 hides the badge; 1 for a guard and 2 for an anchor are turned into an icon
		// by getManageLevelIcon.
		int badgeType = getBadgeType(info);
		if (badgeType == 0) {
			holder.levelBadge.setVisibility(View.GONE);
		} else {
			holder.levelBadge.setVisibility(View.VISIBLE);
			int icon = CommonUtils.getManageLevelIcon(badgeType );
			holder.levelBadge.setImageResource(icon);
		}
        holder.timeView.setText(TimeFormatter.getSmartTime(info.getAddtime()));
        holder.nameView.setText(info.getNickname());

        LogUtil2.d("DynamicAboutMeAdapter", "getTouid" + info.getTouid());
        // A nonzero touid means the message replies to another user, so that user's name is put in
        // front and highlighted.
        if (info.getTouid() != 0) {
            String replyName = "回复 " + info.getTonickname() + ": ";
            String replyContent = replyName + info.getContent();
            SpannableStringBuilder spannable = new SpannableStringBuilder(replyContent);
            // The prefix before the name is three characters, so the span starts at 3 and ends at
            // 5 + name length to also cover the colon and space: for the name Ann it colors
            // indices 3 to 8, that is "Ann: ". An empty or null name skips the span.
            if (!TextUtils.isEmpty(info.getTonickname()))
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ns_black_bar)), 3, 5 + info.getTonickname().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.replyView.setText(textHelper.format(spannable));
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder(info.getContent());
            holder.replyView.setText(textHelper.format(spannable));
        }

        Dynamic dynamicInfo = info.getDynamicInfo();
        if (dynamicInfo != null) {
            // Each type branch sets both the preview text and picView visibility, because the row
            // may be recycled from an item of another type.
            if (dynamicInfo.getType() == 0) {
                String oraginInfo = "原帖：" + dynamicInfo.getContent();
                SpannableStringBuilder oraginContent = new SpannableStringBuilder(oraginInfo);
                holder.contentView.setText(textHelper.format(oraginContent));
                holder.picView.setVisibility(View.INVISIBLE);
            } else if (dynamicInfo.getType() == 1) {
                if (!TextUtils.isEmpty(dynamicInfo.getContent())) {
                    String oraginInfo = "原帖：" + dynamicInfo.getContent();
                    SpannableStringBuilder oraginContent = new SpannableStringBuilder(oraginInfo);
                    holder.contentView.setText(textHelper.format(oraginContent));
                } else {
                    // A type 1 post with no text still gets a label saying it is a picture post.
                    holder.contentView.setText("原帖：发表了一条图片动态");
                }

                // Only the first photo's thumbnail is shown in the row.
                if (dynamicInfo.getPhoto() != null && dynamicInfo.getPhoto().size() > 0) {
                    holder.picView.setVisibility(View.VISIBLE);
                    ZalvoTiaApplication.mImageLoader.displayImage(dynamicInfo.getPhoto().get(0).getPhotothumburl(), holder.picView);
                } else {
                    holder.picView.setVisibility(View.INVISIBLE);
                }
            } else if (dynamicInfo.getType() == 4) {
                holder.picView.setVisibility(View.INVISIBLE);
                // For type 4 the post content is JSON; a syntax error is printed and leaves
                // systemMsg null, which shows the data-error label.
                Gson gson = new GsonBuilder().create();
                DynamicSystemMsg systemMsg = null;
                try {
                    systemMsg = gson.fromJson(dynamicInfo.getContent(), DynamicSystemMsg.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (systemMsg != null) {
                    // Only system message type 1 carries displayable text, and other types get a
                    // generic label.
                    if (systemMsg.getType() == 1) {//文本
                        holder.contentView.setText("原帖：" + systemMsg.getContent());
                    } else {
                        holder.contentView.setText("原帖：系统消息类型");
                    }
                } else {
                    holder.contentView.setText("原帖：消息数据错误");
                }
            } else {
                holder.picView.setVisibility(View.INVISIBLE);
                holder.contentView.setText("原帖：未知消息类型");
            }
            // Listeners are set on each bind so they refer to this row's info; the detail page
            // gets the post's ID and a type of 0.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, SubPageActivity.class);
                    mIntent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", info.getDynamicInfo().getDynamicid());
                    // Recorded before the page starts so the caller can later find which entry was
                    // opened.
                    selectedInfo = info;
                    bundle.putInt("type", 0);
                    mIntent.putExtras(bundle);
                    context.startActivity(mIntent);
                }
            });

            // Set even when picView is hidden; invisible views receive no clicks, so only rows
            // showing a thumbnail react.
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlbumBrowerActivity.class);
                    intent.putExtra("curPosition", 0);
                    intent.putExtra("dynamicType", 1);
                    intent.putExtra("eId", info.getDynamicInfo().getDynamicid());
                    intent.putExtra("owerId", info.getUid());
                    // Builds the browser's list from every photo's thumbnail URL, opened at the
                    // first one; a post with no photos passes an empty list.
                    ArrayList<String> photoList = new ArrayList<String>();
                    if (info.getDynamicInfo() != null
                            && info.getDynamicInfo().getPhoto() != null
                            && info.getDynamicInfo().getPhoto().size() > 0) {
                        for (int j = 0; j < info.getDynamicInfo().getPhoto().size(); j++) {
                            photoList.add(info.getDynamicInfo().getPhoto().get(j).getPhotothumburl());
                        }
                    }
                    intent.putStringArrayListExtra("photoList", photoList);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.zoom_in, 0);
                }
            });
        } else {
            // Without a post, the text and both listeners are cleared so a recycled row keeps
            // nothing from its previous item.
            holder.contentView.setText("");
            holder.picView.setVisibility(View.INVISIBLE);
            holder.contentView.setOnClickListener(null);
            holder.picView.setOnClickListener(null);
        }
        return convertView;
    }

    private int getBadgeType(DynamicAboutMeInfo info) {
        // The guard takes precedence: a nonzero guardgid gives 1 even when uididentity is 2;
        // otherwise identity 2 gives 2, and anything else gives 0.
        boolean guardIsDisplayed = info.getGuardgid() != 0;
        boolean isAnchor = info.getUididentity() == 2;


        if (guardIsDisplayed || isAnchor) {
            if (guardIsDisplayed) {
                return 1;
            } else {
                if (isAnchor) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Caches the row's views in the row tag so getView avoids repeated findViewById calls.
     */
    class DynamicAboutMeHolder {
        public CircularImageView avatar;
        public TextView nameView;
        public TextView timeView;
        public TextView replyView;
        public TextView contentView;
        public ImageView picView;
        public ImageView levelBadge;
    }
}
