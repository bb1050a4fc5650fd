/*
 * Binds CommentData items to rows that show an avatar, a nickname, the content and a time, in one
 * of two modes chosen by listType. When the commenter is a guard or the room owner, an icon is
 * drawn after the nickname. In mode 0 the content is shown as given, or a fixed text when it is
 * empty, and the time comes from addtime. In mode 1, bindContent builds the text: a reply is
 * formatted from a string resource, and applyLevelSpan replaces the target's marker or covers it
 * with an icon before colouring applies. The divider line shows only on the last row.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.CommentData;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.TimeFormatter;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.TextSizeImageSpan;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<CommentData> comments;
	private TextFormatter textFormatter;
	private String manageLevelTag = "[managelevel]";
	/**
	 * Marker that applyLevelSpan searches for in the formatted reply text, then either deletes or
	 * covers with an icon.
	 */
	private String toManageLevelTag = "[tomanagelevel]";
	private int manageLevelTagLength = manageLevelTag.length();
	private int toManageLevelTagLength = toManageLevelTag.length();
	/**
	 * 0 or 1; with any other value getView leaves the content and time text as they were in the
	 * recycled view.
	 */
	private int listType = 0;
	@Override
	public Object getItem(int position) {
		// Returns the CommentData at the position, so it throws if the position is out of range.
		return getComment(position);
	}
	public CommentAdapter(Context context , List<CommentData> comments ,TextFormatter textFormatter ,int listType){
	   this.textFormatter = textFormatter;
	   this.context = context;
	   this.comments = comments;
	   this.listType = listType;
	}
	
	@Override
	public int getCount() {
		return comments!=null?comments.size():0;
	}
	
	public CommentData getComment(int i){
		return comments.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.anchor_dynamic_love_list_item, null);
			holder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_header);
			holder.nameView = (TextView) convertView.findViewById(R.id.send_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.send_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.receive_time);
			holder.lineView = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CommentData comment = comments.get(position);
		ZalvoTiaApplication.displayImage(holder.avatar, comment.getHeadimage());

		int level = getNicknameLevel(comment);
		if (level==0){
			holder.nameView.setText(comment.getNickname());
		}else {
			// Three spaces are appended so the icon can cover the third one: for a nickname of 3
			// characters, the span covers [5, 6).
			SpannableStringBuilder span = new SpannableStringBuilder(comment.getNickname()+"   ");
			int rid3 = CommonUtils.getWealthLevelIcon(level);
			TextSizeImageSpan builder = new TextSizeImageSpan(context , rid3 , 0);
			span.setSpan(builder, comment.getNickname().length()+2, comment.getNickname().length() + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.nameView.setText(span);
		}

		if (listType == 0){
			if (!TextUtils.isEmpty(comment.getContent())){
				holder.contentView.setText(comment.getContent());
			}else {
				holder.contentView.setText("喜欢了这条动态");
			}
			// addtime must hold a numeric string here, or Long.parseLong throws
			// NumberFormatException.
			holder.timeView.setText(TimeFormatter.getSmartTime(Long.parseLong(comment.getAddtime())));
		}else if (listType == 1){
			bindContent(comment, holder.contentView);
			holder.timeView.setText(comment.getAddtime()+"");
			// The text that stays on screen comes from getCurtime, because it replaces the text
			// set just before it.
			holder.timeView.setText(TimeFormatter.getSmartTime(comment.getCurtime()));
		}

		// Only the last row shows its divider; every other row hides it with GONE.
		if (comments!=null&&position==comments.size()-1){
			holder.lineView.setVisibility(View.VISIBLE);
		}else{
			holder.lineView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	
	private void bindContent(CommentData comment, TextView contentView) {
		SpannableStringBuilder spannable ;
		//判断是否回复
		if(comment.getTouid()==0){//正常
			spannable = new SpannableStringBuilder(comment.getContent());
		}else{
			String replyTo = context.getString(R.string.dynamic_comment_03, comment.getTonickname(),comment.getContent());
			spannable = new SpannableStringBuilder(replyTo);

			// Returns the end of the marker region, which becomes the end of the colour span that
			// starts at offset 2.
			int lastIndex = applyLevelSpan(replyTo, comment, spannable);
			
			//对回复对象添加特殊字体色彩
	        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title_2)),
	        		2,lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// The formatter runs last, after every span has been set on the text.
		contentView.setText(textFormatter.format(spannable));
	}

	/**
	 * Offsets come from the unedited replyTo string, which is valid because no change to spannable
	 * comes before this. With the marker at 5 and a length of 15, end is 20. At level 0 the marker
	 * is deleted and 5 is returned; otherwise an icon covers 5 to 20 and 22 is returned.
	 */
	public int applyLevelSpan(String replyTo, CommentData comment,
			SpannableStringBuilder spannable) {
		int start = replyTo.indexOf(toManageLevelTag);
		int end = start + toManageLevelTagLength;
		int nicknameLevel = getToNicknameLevel(comment);
		if (nicknameLevel==0){
			spannable.replace(start ,end,"");
			end = start;
		}else {
			int rid = CommonUtils.getWealthLevelIcon(getToNicknameLevel(comment));
			TextSizeImageSpan builder = new TextSizeImageSpan(context , rid , 0);
			spannable.setSpan(builder, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			end = end+2;
		}
		return end;
	}
	
	class ViewHolder{
		CircularImageView avatar;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		View lineView;
	}

	/**
	 *  真爱等级(0显示普通用户、1显示守护、2房间主播)  0普通用户 1守护用户 2 房间主播
	 */
	private int getNicknameLevel(CommentData userBase) {
		int level = 0;
		// When both flags are set, the guard check comes first, so the result is 1, not 2.
		if (userBase.getGuardgid()!=0 || userBase.getIsowner()==1){//不是普通用户都有背景
			if (userBase.getGuardgid()!=0){
				level = 1;
			} else if (userBase.getIsowner()==1){
				level = 2;
			}
		}
		return level;
	}

	/**
	 *  真爱等级(0显示普通用户、1显示守护、2房间主播)  0普通用户 1守护用户 2 房间主播
	 */
	private int getToNicknameLevel(CommentData userBase) {
		int level = 0;
		// Same order as getNicknameLevel, but reads the reply target's guard and owner fields.
		if (userBase.getToguardgid()!=0 || userBase.getToisowner()==1){//不是普通用户都有背景
			if (userBase.getToguardgid()!=0){
				level = 1;
			} else if (userBase.getToisowner()==1){
				level = 2;
			}
		}
		return level;
	}
}
