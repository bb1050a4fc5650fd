/*
 * Turns each chat message of a live room into one TextView row of a list, choosing a text
 * template, colors and inline icons from the message's numeric id. getView fills a string resource
 * from the ChatMessage, then places color spans, image spans and clickable spans at character
 * offsets. Those offsets are summed from the lengths of the filled-in values and of the template's
 * fixed wording, so they stay correct only while the templates keep that wording. For user chat,
 * gift and entry rows, stripLevelTags first removes the [level]/[guard]/[vip]/[love] markers the
 * sender does not qualify for, then applyLevelSpans covers the remaining markers with icons and
 * reports where the nickname starts. Three small LRU caches let rows reuse image spans. Row taps
 * go through MessageClickListener to a two-user popup or to the operation dialog, and a missing
 * gift or car image file starts a gift-list download request.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.ZodiacGiftInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.service.DownLoadService;
import com.ixvavel.sixninexiu.view.TextSizeImageSpan;

import java.io.File;
import java.util.List;

/**
 * Holds the caller's message list by reference rather than a copy, so changes made to that list
 * show up here once the list is redrawn or notifyDataSetChanged is called.
 */
public class ChatAdapter extends BaseAdapter {
	protected static final String TAG = "ChatAdapter";
	/**
	 * Used to inflate rows, read resources and start activities and services; showUserMenu and
	 * MessageClickListener cast it to Activity, so it must be one when those run.
	 */
	private Context context;
	private View view;
	private List<ChatMessage> messages;
	/**
	 * Room host that supplies room info, the host activity, the root view for the popup and
	 * closePanel; showUserMenu and applyLevelSpans dereference it without a null check.
	 */
	private LiveRoomHost roomFragment;
	/**
	 * Keyed by a gift id or a drawable resource id turned into a string, so downloaded gift icons
	 * and the built-in heart and sofa icons share one 10-entry cache.
	 */
	private LruCache<String, TextSizeImageSpan> giftIconCache;
	/**
	 * Keyed by drawable resource id and shared by addLevelIcon, addVipIcon and addGuardIcon; two
	 * kinds of icon share an entry only if they resolve to the same drawable.
	 */
	private LruCache<Integer, TextSizeImageSpan> levelIconCache;
	/**
	 * Keyed by car id; filled by appendCarSpans from the decoded car image file.
	 */
	private LruCache<Integer, TextSizeImageSpan> carIconCache;
	/**
	 * Replaced with a new instance wherever it is found null, so callers can rely on it being set
	 * before use.
	 */
	private MbOperationDialog userMenu;
	/**
	 * Applied only to plain-text user chat (ids 3 and 4 without an embedded image).
	 */
	private TextFormatter textFormatter;
    /**
     * Marker written into string templates; stripLevelTags removes it when the sender has no level
     * data, otherwise applyLevelSpans covers its characters with a level icon.
     */
    private String levelTag = "[level]";
    /**
     * Kept only for the four VIP ids that stripLevelTags accepts; removed together with its
     * trailing space otherwise.
     */
    private String vipTag = "[vip]";
    /**
     * Kept only for the four guard ids that stripLevelTags accepts; removed together with its
     * trailing space otherwise.
     */
    private String guardTag = "[guard]";
    /**
     * Removed with its trailing space when the message's love level is 0.
     */
    private String loveTag = "[love]";
    
	/**
	 * The three caches are created with a maximum size of 10; LruCache counts one unit per entry
	 * by default, so each holds at most 10 spans before the least recently used entry is evicted.
	 */
	public ChatAdapter(Context context, List<ChatMessage> messages, TextFormatter formatter, View v, 
			LiveRoomHost roomFg, boolean isCurRoom) {
		this.context = context;
		this.view = v;
		this.messages = messages;
		this.textFormatter = formatter;
		this.roomFragment = roomFg;
		giftIconCache = new LruCache<>(10);
		levelIconCache = new LruCache<>(10);
		carIconCache = new LruCache<>(10);
		userMenu = new MbOperationDialog();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list or an index past the end.
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so an id follows the slot, not the message, when messages are
		// added or removed.
		return position;
	}
	
	/**
	 * When a user is logged in, passes the given nickname together with the logged-in user's
	 * nickname to CommonUtils.replaceNickname and returns its result; with no logged-in user the
	 * nickname is returned unchanged.
	 */
	private String replaceSelfNickname(String nickname){
		if (ZalvoTiaApplication.mUserBase != null){
			return CommonUtils.replaceNickname(nickname, ZalvoTiaApplication.mUserBase.getNickname());
		}
		return nickname;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		// View holder pattern: the row layout's root is itself the TextView, so it is cast
		// directly and the holder (with its one reusable click listener) is stored as the view's
		// tag for later recycling.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = View.inflate(context, R.layout.ns_live_chat_item_text, null);
			holder.textView = (TextView) rowView;
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// Stays empty except for plain-text user chat and gift rows; a non-empty value later
		// removes link handling and is handed to the row's click listener, whose empty check
		// decides whether a tap opens any menu.
		String nickname = "";
		if(messages != null && messages.size()>0) {
			ChatMessage message;
			// If the shared list shrank after getCount was read, get throws; the row is hidden and
			// a redraw is requested instead of letting the exception end the layout pass.
			try {
				message = messages.get(position);	
			} catch (IndexOutOfBoundsException e) {
			    LogUtil2.d(TAG, "ChatAdapter：e.getMessage()="+e.getMessage() +";捕捉到IndexOutOfBoundsException");
			    this.notifyDataSetChanged();
			    holder.textView.setVisibility(View.GONE);
				return rowView;
			}
			// A recycled row may have been hidden or colored by an earlier message, so visibility,
			// movement method and default text color are reset before each message is drawn.
			holder.textView.setVisibility(View.VISIBLE);
			// LinkMovementMethod is what makes ClickableSpans such as AuthSpan, RoomEnterSpan and
			// ActivityUrlSpan react to taps.
			holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.textView.setTextColor(context.getResources().getColor(R.color.live_chat_description));

			
			// Each case builds the whole row text for one message id; ids not listed fall to
			// default and get empty text.
			switch (message.getMsgId()) {
				case -10:
					break;
				case -7:
					// Zodiac result: the prefix is time, a space and the content, and each gift
					// message is appended followed by one space; zodiacOffset starts at the end of
					// the prefix.
					String zodiacText = message.getTime() + " " + message.getContent();
					int zodiacOffset = zodiacText.length();
					for (ZodiacGiftInfo zodiacGift : message.getGifts()) {
						zodiacText = zodiacText + zodiacGift.getMessage() + " ";
					}
					SpannableStringBuilder zodiacBuilder = new SpannableStringBuilder(zodiacText);
					// Each gift icon replaces the single space after that gift's message. Example:
					// prefix "12:00 hi" (8 chars) and gifts "ab", "cde": the first icon covers
					// 10..11, zodiacOffset becomes 11, the second icon covers 14..15.
					for (ZodiacGiftInfo zodiacGift : message.getGifts()) {
						int iconStart = zodiacOffset + zodiacGift.getMessage().length();
						// The gid must be a decimal number; Integer.parseInt throws
						// NumberFormatException otherwise.
						TextSizeImageSpan zodiacIcon = new TextSizeImageSpan(context, Integer.parseInt(zodiacGift.getGid()), 1);
						zodiacOffset = iconStart + 1;
						zodiacBuilder.setSpan(zodiacIcon, iconStart, zodiacOffset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					// The system color is laid over the whole text after the icons, from 0 to the
					// builder's full length.
					zodiacBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_system_default)), 0, zodiacBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.textView.setText(zodiacBuilder);
					break;
				case -6:
				case -5:
					// Game-result offsets assume the live_chat_game template begins with time, one
					// separator, a two-character congratulation, one separator, the nickname, one
					// separator and a four-character game text. Example: time "12:30" gives
					// zodiacTimeEnd 6 and congratulations 8; nickname "Amy" spans 9..12; the game
					// text 13..17; gift names begin at 21.
					int zodiacTimeEnd = message.getTime().length()+1;
					int congratulations = zodiacTimeEnd+2;
					// The trailing space and the one appended after each gift message give every
					// gift a one-character slot for its icon.
					String text = context.getString(R.string.live_chat_game, message.getTime(), message.getNickname(), message.getGameName())+" " ;
					for (ZodiacGiftInfo g : message.getGifts()) {	
						text = text + g.getMessage()+" ";
					}
					SpannableStringBuilder cb = new SpannableStringBuilder(text);
					cb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_time)), 0 , message.getTime().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					cb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_congratulations)), zodiacTimeEnd, congratulations, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int zodiacUserStart = congratulations+1;
					int zodiacUserEnd =  zodiacUserStart+message.getNickname().length();
					cb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_username)),  zodiacUserStart, zodiacUserEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int playStart = zodiacUserEnd+1;
					int playEnd = playStart+4;
					cb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_gamename)),  playStart, playEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					
					int giftNameStart = playEnd+4;
					// Each gift name is colored, then its icon covers the space right after it;
					// giftNameStart moves past the name and that space so the next gift lines up.
					for (ZodiacGiftInfo g : message.getGifts()) {		
						int giftNameEnd = giftNameStart+g.getMessage().length();
						cb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_prizename)),  giftNameStart, giftNameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						// Gift images are read from files named "mgift" plus the gid inside the
						// resource directory; when a file is absent the name stays text-only and a
						// gift-list download is requested, which happens again on every redraw
						// until the file exists.
						File giftfile = CommonUtils.getResourceDir(context);
						String gid = g.getGid();
						File file = new File(giftfile, "/mgift" + gid);
						if (file.exists()) {
							TextSizeImageSpan spannable = new TextSizeImageSpan(context, Uri.fromFile(file), 0);
							cb.setSpan(spannable, giftNameEnd, giftNameEnd+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}else{
							requestGiftList();
						}
						giftNameStart = giftNameEnd+1;
					}
						
					holder.textView.setText(cb);
					break;
				case -4:
				case -2:
					// Ids -2 and -4 use the content as sent and turn characters 76..78 into a
					// recharge link; the content must be at least 78 characters long or setSpan
					// throws IndexOutOfBoundsException.
					holder.textView.setTextColor(context.getResources().getColor(R.color.live_chat_system_default));
					SpannableStringBuilder b = new SpannableStringBuilder(message.getContent());
					b.setSpan(new AuthSpan(2), 76, 78, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.textView.setText(b);
					break;
				case -3:
				case -1:
					// Ids -1 and -3 turn characters 56..58 into a register link and 59..61 into a
					// login link; -1 also adds a recharge link at 108..110, so its content must
					// reach at least 110 characters.
					holder.textView.setTextColor(context.getResources().getColor(R.color.live_chat_system_default));
					SpannableStringBuilder temp = new SpannableStringBuilder(message.getContent());
					temp.setSpan(new AuthSpan(0), 56, 58, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					temp.setSpan(new AuthSpan(1), 59, 61, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					if (-1 == message.getMsgId())  {
						temp.setSpan(new AuthSpan(2), 108, 110, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					holder.textView.setText(temp);
					break;
				case 3:
				case 4:
					// User chat whose content contains an "<img style=" marker is drawn as a color
					// bar: the template gets empty content and buildColorBarSpan appends the image
					// afterwards.
					if (message.getContent().indexOf("<img style=")!=-1) {
						boolean containTo = false;
						String messageText;
						// An empty receiver name after trimming picks the one-party template;
						// otherwise the directed template is used and containTo makes
						// appendNameSpans color the receiver too. getDstusername must not return
						// null here.
						if ("".equals(message.getDstusername().trim())) {
							messageText = context.getString(R.string.live_chat_user_say, replaceSelfNickname(message.getNickname()),"");
							containTo  = false;
						}else{

							messageText = context.getString(R.string.live_chat_user_say2b, replaceSelfNickname(message.getNickname()), message.getDstusername(), "");
							containTo  = true;
						}
						// Tags are stripped before the builder is made because applyLevelSpans and
						// appendNameSpans compute offsets with indexOf on this stripped string;
						// building first would misplace every span.
						messageText = stripLevelTags(messageText, message);
						SpannableStringBuilder messageBuilder2 = new SpannableStringBuilder(messageText);
						appendNameSpans(messageText, message, messageBuilder2, containTo);
						// Appending after the name spans leaves earlier spans where they were,
						// since append only adds characters at the end.
						SpannableStringBuilder spannable = buildColorBarSpan(message);
						messageBuilder2.append(spannable);
						holder.textView.setText(messageBuilder2);
					} else {
						boolean containTo = false;
						String messageText;
						if ("".equals(message.getDstusername().trim())) {
							messageText = context.getString(R.string.live_chat_user_say, replaceSelfNickname(message.getNickname()), message.getContent());
							containTo = false;
						}else{
							messageText = context.getString(R.string.live_chat_user_say2b, replaceSelfNickname(message.getNickname()), message.getDstusername(), message.getContent());
							containTo = true;
						}
						// Same tag stripping and name coloring as the image branch; the builder
						// then goes through textFormatter and the result replaces the row text.
						messageText = stripLevelTags(messageText, message);
						SpannableStringBuilder messageBuilder = new SpannableStringBuilder(messageText);

						appendNameSpans(messageText, message, messageBuilder, containTo);
						holder.textView.setText(textFormatter.format(messageBuilder));
						// Only this chat branch records the sender, so plain-text chat rows open a
						// user menu on tap while color-bar rows do not.
						nickname = replaceSelfNickname(message.getNickname());
					}
					break;
				case 8:
				case 11:
				case 23:
					// Gift message with sender, receiver, gift name and count; ids 8, 11 and 23
					// differ only in the icon placed in the gift slot.
					String messageText1 = context.getString(R.string.live_chat_send_gift, replaceSelfNickname(message.getNickname()), message.getDstusername(), message.getGiftName(), message.getGiftCount()+"");
					messageText1 = stripLevelTags(messageText1, message);
					SpannableStringBuilder sb = new SpannableStringBuilder(messageText1);
					// applyLevelSpans returns the index where the sender's nickname begins, one
					// past the last tag it handled.
					int userNicknameStart = applyLevelSpans(messageText1, message, sb);
					int nameend = replaceSelfNickname(message.getNickname()).length()+userNicknameStart;
					ForegroundColorSpan text_nickname = new ForegroundColorSpan(context.getResources().getColor(R.color.mb_operation_manager_showinfo_red_font));
					sb.setSpan(text_nickname, userNicknameStart, nameend, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ForegroundColorSpan text_to = new ForegroundColorSpan(context.getResources().getColor(R.color.mb_operation_manager_showinfo_red_font));
					// The receiver starts three characters after the sender ends and the
					// one-character gift slot six characters after the receiver ends. Example:
					// nickname start 8 and sender "Bob" give nameend 11; receiver "Ann" is colored
					// 14..17; the icon covers 20..21.
					sb.setSpan(text_to, nameend + 3, nameend + 3+message.getDstusername().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int giftnameStart = nameend + message.getDstusername().length()+6;
					int giftnameEnd = giftnameStart+1;
					nickname = replaceSelfNickname(message.getNickname());
					// Id 8 shows the downloaded image of the gift; the span is cached by gid so
					// the file is decoded once while that gid stays among the 10 cache entries.
					if(message.getMsgId()==8){	
						File giftfile = CommonUtils.getResourceDir(context);
						File file = new File(giftfile, "/mgift" + message.getGid());
						if(!file.exists()){
							requestGiftList();
						}else{
							if(giftIconCache.get(message.getGid()+"") == null){
								// loadImageSync decodes the file synchronously on the calling
								// thread, which here is the thread drawing the list.
								Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath());
								TextSizeImageSpan span = new TextSizeImageSpan(context, bitmap, 1);
								sb.setSpan(span, giftnameStart, giftnameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								giftIconCache.put(message.getGid()+"", span);
							}else {
								TextSizeImageSpan spannable2 = giftIconCache.get(message.getGid()+"");	
								sb.setSpan(spannable2, giftnameStart, giftnameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							}
						}
					}else if(message.getMsgId()==11){
						// Id 11 uses the bundled heart drawable, cached under its resource id as a
						// string in the same cache as gift ids.
						if(giftIconCache.get(R.drawable.ns_live_chat_sendheart+"") != null){	
							TextSizeImageSpan spannable3 = giftIconCache.get(R.drawable.ns_live_chat_sendheart+"");
							sb.setSpan(spannable3, giftnameStart, giftnameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}else{
							TextSizeImageSpan spannable4 = new TextSizeImageSpan(context, R.drawable.ns_live_chat_sendheart, 1);
							sb.setSpan(spannable4, giftnameStart, giftnameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							giftIconCache.put(R.drawable.ns_live_chat_sendheart+"", spannable4);
						}
					}else if(message.getMsgId()==23){
						// Id 23 uses the bundled sofa drawable, cached the same way as the heart.
						if(giftIconCache.get(R.drawable.ns_live_chat_sendsofa+"") != null){
							TextSizeImageSpan spannable5 = giftIconCache.get(R.drawable.ns_live_chat_sendsofa+"");
							sb.setSpan(spannable5, giftnameStart, giftnameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}else{
							TextSizeImageSpan spannable6 = new TextSizeImageSpan(context, R.drawable.ns_live_chat_sendsofa, 1);
							sb.setSpan(spannable6, giftnameStart, giftnameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							giftIconCache.put(R.drawable.ns_live_chat_sendsofa+"", spannable6);
						}
					}
					holder.textView.setText(sb);
					break;
				case 9:
					// Prize-win offsets: time1 is the nickname start, five characters after the
					// time. Example: time "10:00" gives time1 10; the fixed icon covers 6..7; the
					// congratulation is colored 7..9; nickname "Tom" 10..13; t2 is 17 and receiver
					// "Li" gives t3 19, colored 16..18.
					int time1 = message.getTime().length()+5;
					int t1 = 0;
					if(message.getNickname()!=null)
						t1 = time1+message.getNickname().length();
					int t2 = t1+4;
					int t3 = t2+message.getDstusername().length();
					String messageText3 = context.getString(R.string.live_chat_win_prize_text, message.getTime(), message.getNickname(), message.getDstusername(), message.getGiftName(),message.getWin_beishu()+"",message.getWin_num()+"",message.getWin_price()+"");
					SpannableStringBuilder sb3 = new SpannableStringBuilder(messageText3);

					// This icon covers the single character right after the time and its
					// separator, at time1-4.
					TextSizeImageSpan spannable7 = new TextSizeImageSpan(context, R.drawable.ns_live_chat_xixun);
					sb3.setSpan(spannable7, time1-4, time1-3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					
					int congratsStart = message.getTime().length()+2;
					int congratsEnd = message.getTime().length()+4;
					sb3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_congratulations)), congratsStart, congratsEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					sb3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_username)), time1, t1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					sb3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_username)), t2-1, t3-1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					File giftfile = CommonUtils.getResourceDir(context);
					File file3 = new File(giftfile, "/mgift" + message.getGid());
					// The gift image covers as many characters as the gift name, starting one
					// after the receiver's end; unlike the gift cases, a missing file here starts
					// no download request.
					if (file3.exists()) {
						TextSizeImageSpan spannable8 = new TextSizeImageSpan(context, Uri.fromFile(file3), 1);
						sb3.setSpan(spannable8, t3+1, t3+1+message.getGiftName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					holder.textView.setText(sb3);
					break;
				case 14:
					// Ids 14 to 18 are management notices drawn as one template with one color
					// over the whole text and no icons.
					String messageText4 = context.getString(R.string.mb_live_chat_item_set_manager, message.getDstusername());
					SpannableStringBuilder sb4 = new SpannableStringBuilder(messageText4);
					sb4.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mb_live_chat_description_entroom)), 0, messageText4.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.textView.setText(sb4);
					break;
				case 15:
					String messageText5 = context.getString(R.string.mb_live_chat_item_cancel_manager, message.getDstusername());
					SpannableStringBuilder sb5 = new SpannableStringBuilder(messageText5);
					sb5.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mb_live_chat_description_entroom)), 0, messageText5.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.textView.setText(sb5);
					break;
				case 16:
					String messageText6 = context.getString(R.string.mb_live_chat_item_banspeak, message.getDstusername());
					SpannableStringBuilder sb6 = new SpannableStringBuilder(messageText6);
					sb6.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mb_live_chat_description_entroom)), 0, messageText6.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.textView.setText(sb6);
					break;
				case 17:
					String messageText7 = context.getString(R.string.mb_live_chat_item_recoverspeak, message.getDstusername());
					SpannableStringBuilder sb7 = new SpannableStringBuilder(messageText7);
					sb7.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mb_live_chat_description_entroom)), 0, messageText7.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.textView.setText(sb7);
					break;
				case 18:
					// The kick notice is the only one of these that fills in both the acting user
					// and the target.
					String messageText8 = context.getString(R.string.mb_live_chat_item_kick, message.getNickname(),message.getDstusername());
					SpannableStringBuilder sb8 = new SpannableStringBuilder(messageText8);
					sb8.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mb_live_chat_description_entroom)), 0, messageText8.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.textView.setText(sb8);
					break;
				case 26:
					// Egg reward offsets use the same layout as the game case, except that the
					// game text is three characters and the reward list starts four characters
					// after it.
					int timeEnd27 = message.getTime().length()+1;
					int congratulations27 = timeEnd27+2;
					StringBuffer sb27 = new StringBuffer();
					// Rewards are joined as count, "个", name, with ", " between items and none
					// after the last. Example: rewards (2, A) and (1, B) give "2个A, 1个B"; an empty
					// or null list gives an empty string.
					List<GiftInfo> giftInfos = message.getEggRewardList();
					if (giftInfos != null && giftInfos.size()>0) {
						for (int i = 0; i < giftInfos.size(); i++) {
							sb27.append(i==giftInfos.size()-1?giftInfos.get(i).getNum()+"个"+giftInfos.get(i).getName():giftInfos.get(i).getNum()+"个"+giftInfos.get(i).getName()+", ");								
						}
					}
					String text27;
					// A positive award count selects the longer template that also names the extra
					// award gift.
					if (message.getAwardCount()>0) {
						text27 = context.getString(R.string.live_chat_glod_egg_luck, message.getTime(), message.getNickname(), sb27.toString(), message.getAwardCount()+"", message.getAwardGiftName());
					}else{
						text27 = context.getString(R.string.live_chat_glod_egg, message.getTime(), message.getNickname(), sb27.toString());
					}
					SpannableStringBuilder cb27 = new SpannableStringBuilder(text27);
					
					cb27.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_time)), 0 , message.getTime().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					cb27.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_congratulations)), timeEnd27, congratulations27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int zodiacUserStart27 = congratulations27+1;
					int zodiacUserEnd27 =  zodiacUserStart27+message.getNickname().length();
					cb27.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_username)),  zodiacUserStart27, zodiacUserEnd27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int playStart27 = zodiacUserEnd27+1;
					int playEnd27 = playStart27+3;
					cb27.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_gamename)),  playStart27, playEnd27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int giftNameStart27 = playEnd27+4;
					int awardGiftNameEnd27 = giftNameStart27+sb27.toString().length();
					cb27.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_prizename)),  giftNameStart27, awardGiftNameEnd27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// Extra award offsets: one separator after the reward list, a seven-character
					// game text, a five-character congratulation, then the award gift colored over
					// its name length plus count digits plus 3. Example: award "Car" with count 2
					// covers 3+1+3 = 7 characters.
					if (message.getAwardCount()>0) {
						int playStart27_2 = awardGiftNameEnd27+1;
						int playEnd27_2 = playStart27_2+7;
						cb27.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_gamename)),  playStart27_2, playEnd27_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						int congratulations27_2 = playEnd27_2+5;
						cb27.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_congratulations)),  playEnd27_2, congratulations27_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						int giftNameStart27_2 = congratulations27_2+1;
						int awardGiftNameEnd27_2 = giftNameStart27_2+message.getAwardGiftName().length()+String.valueOf(message.getAwardCount()).length()+3;
						cb27.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_prizename)),  giftNameStart27_2, awardGiftNameEnd27_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					holder.textView.setText(cb27);
					break;
				case 34:
					// Broadcast message. An empty type means a plain public notice; rid "0" links
					// the whole text to the activity URL when one is given, and any other rid
					// links it to that room. The break inside the if ends the case early.
					holder.textView.setTextColor(context.getResources().getColor(R.color.live_chat_system_default));
					if(TextUtils.isEmpty(message.getType())){//公共消息
						String messageText34 = context.getString(R.string.live_chat_item_text_public, message.getTime(), "【系统消息】", message.getContent());
						SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
						int time34 = message.getTime().length();
						sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						if("0".equals(message.getRid())){
							if(!TextUtils.isEmpty(message.getActivityUrl())) {
								ClickableSpan clickableSpan = new ActivityUrlSpan(message.getActivityUrl());
								sb34.setSpan(clickableSpan, 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
							}
						}else {
							ClickableSpan clickableSpan = new RoomEnterSpan(message.getRid(), message.getIsplay(), message.getRoomType());
							sb34.setSpan(clickableSpan, 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
						}
						holder.textView.setText(sb34);
						break;
					}
					// Typed broadcasts place icons by summing the time length, the lengths of
					// fixed wording in the template and the lengths of filled-in values.
					int time34 = message.getTime().length();
					// Small red packet. " 【系统消息】" is 7 characters, so with time "09:15" the first
					// icon covers 12..13.
					if("1".equals(message.getType())){//小红包送礼
						String messageText34 = context.getString(R.string.live_chat_bonuses_text4, message.getTime(), message.getNickname(), message.getDstusername(), message.getGiftCount()+"", message.getDstusername());
						SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
						sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						int wealthlevelstart34 = time34+" 【系统消息】".length();
						int wealthlevelend34 = wealthlevelstart34+1;
						// The first icon depends on the sender: the mystery nickname gets the
						// mystery icon, a sender whose nickname equals the receiver's gets an
						// anchor icon from dstlevel, anyone else gets a wealth icon from
						// wealthlevel.
						int wealthlevel = 0;
						int userType = 0;
						if (message.getNickname().equals("神秘人")) {
							userType = -1;
							wealthlevel = message.getWealthlevel();
						}else if(message.getNickname().equals(message.getDstusername())){
							userType = 0;
							wealthlevel = message.getDstlevel();
						}else {
							userType = 1;
							wealthlevel = message.getWealthlevel();
						}
						addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
						// The receiver icon follows the nickname and "在". Example: continuing from
						// 13, nickname "Bob" gives 17..18.
						int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"在".length();
						int wealthlevelend34_2 = wealthlevelstart34_2+1;
						
						addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_2, wealthlevelend34_2);
						// The packet icon follows the receiver name, "房间派发了" (5), the count digits
						// and "个" (1). Example: from 18, receiver "Ann" and count 10 give
						// 18+3+5+2+1 = 29..30.
						int wealthlevelstart34_3 = wealthlevelend34_2+message.getDstusername().length()+"房间派发了".length()+(message.getGiftCount()+"").length()+"个".length();
						int wealthlevelend34_3 = wealthlevelstart34_3+1;
						TextSizeImageSpan timageSpan34_3 = new TextSizeImageSpan(context, R.drawable.ns_small_bonuses, 1);
						sb34.setSpan(timageSpan34_3, wealthlevelstart34_3, wealthlevelend34_3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						
						// A last anchor icon for the receiver follows "小红包~！" (5 characters), at
						// 35..36 in the same example.
						int wealthlevelstart34_4 = wealthlevelend34_3+"小红包~！".length();
						int wealthlevelend34_4 = wealthlevelstart34_4+1;
						addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_4, wealthlevelend34_4);
						holder.textView.setText(sb34);
						
					}else if("2".equals(message.getType())){//大红包
						// Big red packet. This one gid switches the packet drawable; every other
						// gid keeps the big-packet icon.
						int imageid = R.drawable.ns_big_bonuses;
						if(message.getGid() == 2000257){
							imageid = R.drawable.ns_god_wealth_bonuses;
						}
						// A seconds value of exactly 3 uses the countdown template with the
						// receiver's room and a room link; any other positive value uses the
						// pending template without a receiver; zero or less uses the immediate
						// template.
						if(message.getSeconds()==3){
							String messageText34 = context.getString(R.string.live_chat_bonuses_text1, message.getTime(), message.getNickname(), message.getDstusername(), message.getSeconds()+"", message.getGiftCount()+"", message.getGiftName());
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"在".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_2, wealthlevelend34_2);
							// In the countdown template the packet icon follows the receiver name,
							// "直播间准备" (5), the seconds digits, "分钟之后派发" (6), the count digits and
							// "个" (1).
							int wealthlevelstart34_3 = wealthlevelend34_2+message.getDstusername().length()+"直播间准备".length()+(message.getSeconds()+"").length()+"分钟之后派发".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_3 = wealthlevelstart34_3+1;
							TextSizeImageSpan timageSpan34_3 = new TextSizeImageSpan(context, imageid, 1);
							sb34.setSpan(timageSpan34_3, wealthlevelstart34_3, wealthlevelend34_3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							int timeEnd = message.getTime().length();
							int sbNickLenth = (message.getGiftName()+"，见者有份，速来领红包！").length();
							// The room link runs from the end of the time to the end of the packet
							// icon plus the gift name and its fixed 12-character tail, so it spans
							// the message body after the time.
							sb34.setSpan(new RoomEnterSpan(message.getRid(), message.getIsplay(), message.getRoomType()), timeEnd, wealthlevelend34_3+sbNickLenth, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							holder.textView.setText(sb34);
						}else if(message.getSeconds()>0){//count分钟后
							String messageText34 = context.getString(R.string.live_chat_bonuses_text2, message.getTime(), message.getNickname(), message.getSeconds()+"",message.getGiftCount() + "",message.getGiftName());
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							// In the pending template the packet icon follows the nickname, "将在"
							// (2), the seconds digits, "分钟之后派发" (6), the count digits and "个" (1);
							// there is no receiver icon.
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"将在".length()+(message.getSeconds()+"").length()+"分钟之后派发".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							TextSizeImageSpan timageSpan34_2 = new TextSizeImageSpan(context, imageid, 1);
							sb34.setSpan(timageSpan34_2, wealthlevelstart34_2, wealthlevelend34_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							holder.textView.setText(sb34);
						}else{//立即赠送
							String messageText34 = context.getString(R.string.live_chat_bonuses_text3, message.getTime(), message.getNickname(), message.getDstusername(), message.getGiftCount()+"", message.getGiftName(),message.getNickname());
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							// In the immediate template the receiver icon follows the nickname and
							// "向" (1), and the packet icon follows the receiver name,
							// "直播间的所有用户派发了" (11), the count digits and "个".
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"向".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_2, wealthlevelend34_2);
							int wealthlevelstart34_3 = wealthlevelend34_2+message.getDstusername().length()+"直播间的所有用户派发了".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_3 = wealthlevelstart34_3+1;
							TextSizeImageSpan timageSpan34_3 = new TextSizeImageSpan(context, imageid, 1);
							sb34.setSpan(timageSpan34_3, wealthlevelstart34_3, wealthlevelend34_3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							// The last receiver icon follows the gift name and "，感谢" (3
							// characters).
							int wealthlevelstart34_4 = wealthlevelend34_3+(message.getGiftName()+"，感谢").length();
							int wealthlevelend34_4 = wealthlevelstart34_4+1;
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_4, wealthlevelend34_4);
							holder.textView.setText(sb34);
						}
					}else if("3".equals(message.getType())){//财神红包
						// Type 3 repeats the type 2 layout with the fixed name "财神红包" in place of
						// the gift name and the mammon drawable for every packet icon.
						if(message.getSeconds()==3){
							String messageText34 = context.getString(R.string.live_chat_bonuses_text1, message.getTime(), message.getNickname(), message.getDstusername(), message.getSeconds()+"", message.getGiftCount()+"", "财神红包");
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"在".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_2, wealthlevelend34_2);
							int wealthlevelstart34_3 = wealthlevelend34_2+message.getDstusername().length()+"直播间准备".length()+(message.getSeconds()+"").length()+"分钟之后派发".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_3 = wealthlevelstart34_3+1;
							TextSizeImageSpan timageSpan34_3 = new TextSizeImageSpan(context, R.drawable.ns_mammon_bonuses, 1);
							sb34.setSpan(timageSpan34_3, wealthlevelstart34_3, wealthlevelend34_3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int timeEnd = message.getTime().length();
							int sbNickLenth = "财神红包，见者有份，速来领红包！".length();
							sb34.setSpan(new RoomEnterSpan(message.getRid(), message.getIsplay(), message.getRoomType()), timeEnd, wealthlevelend34_3+sbNickLenth, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							holder.textView.setText(sb34);
						}else if(message.getSeconds()>0){//count分钟后
							String messageText34 = context.getString(R.string.live_chat_bonuses_text2, message.getTime(), message.getNickname(), message.getSeconds()+"", message.getGiftCount()+"", "财神红包");
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"将在".length()+(message.getSeconds()+"").length()+"分钟之后派发".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							TextSizeImageSpan timageSpan34_2 = new TextSizeImageSpan(context, R.drawable.ns_mammon_bonuses, 1);
							sb34.setSpan(timageSpan34_2, wealthlevelstart34_2, wealthlevelend34_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							holder.textView.setText(sb34);
						}else{//立即赠送
							String messageText34 = context.getString(R.string.live_chat_bonuses_text3, message.getTime(), message.getNickname(), message.getDstusername(), message.getGiftCount()+"", "财神红包",message.getNickname());
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"向".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_2, wealthlevelend34_2);
							int wealthlevelstart34_3 = wealthlevelend34_2+message.getDstusername().length()+"直播间的所有用户派发了".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_3 = wealthlevelstart34_3+1;
							TextSizeImageSpan timageSpan34_3 = new TextSizeImageSpan(context, R.drawable.ns_mammon_bonuses, 1);
							sb34.setSpan(timageSpan34_3, wealthlevelstart34_3, wealthlevelend34_3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							int wealthlevelstart34_4 = wealthlevelend34_3+("财神红包，感谢").length();
							int wealthlevelend34_4 = wealthlevelstart34_4+1;
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_4, wealthlevelend34_4);
							holder.textView.setText(sb34);
						}
					}else if("4".equals(message.getType())){//公共消息
						String messageText34 = context.getString(R.string.live_chat_item_text_public, message.getTime(), "【系统消息】", message.getContent());
						SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
						sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						if("0".equals(message.getRid())){
							if(!TextUtils.isEmpty(message.getActivityUrl())) {
								ClickableSpan clickableSpan = new ActivityUrlSpan(message.getActivityUrl());
								sb34.setSpan(clickableSpan, 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
							}
						}else {
							ClickableSpan clickableSpan = new RoomEnterSpan(message.getRid(), message.getIsplay(), message.getRoomType());
							sb34.setSpan(clickableSpan, 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
						}
						holder.textView.setText(sb34);
					}else if("5".equals(message.getType())){//家族红包
						// Type 5 repeats the type 3 layout with the name "家族红包"; it uses the same
						// mammon drawable.
						if(message.getSeconds()==3){
							String messageText34 = context.getString(R.string.live_chat_bonuses_text1, message.getTime(), message.getNickname(), message.getDstusername(), message.getSeconds()+"", message.getGiftCount()+"", "家族红包");
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"在".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_2, wealthlevelend34_2);
							int wealthlevelstart34_3 = wealthlevelend34_2+message.getDstusername().length()+"直播间准备".length()+(message.getSeconds()+"").length()+"分钟之后派发".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_3 = wealthlevelstart34_3+1;
							TextSizeImageSpan timageSpan34_3 = new TextSizeImageSpan(context, R.drawable.ns_mammon_bonuses, 1);
							sb34.setSpan(timageSpan34_3, wealthlevelstart34_3, wealthlevelend34_3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int timeEnd = message.getTime().length();
							int sbNickLenth = "家族红包，见者有份，速来领红包！".length();
							sb34.setSpan(new RoomEnterSpan(message.getRid(), message.getIsplay(), message.getRoomType()), timeEnd, wealthlevelend34_3+sbNickLenth, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							holder.textView.setText(sb34);
						}else if(message.getSeconds()>0){//count分钟后
							String messageText34 = context.getString(R.string.live_chat_bonuses_text2, message.getTime(), message.getNickname(), message.getSeconds()+"", message.getGiftCount()+"", "家族红包");
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"将在".length()+(message.getSeconds()+"").length()+"分钟之后派发".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							TextSizeImageSpan timageSpan34_2 = new TextSizeImageSpan(context, R.drawable.ns_mammon_bonuses, 1);
							sb34.setSpan(timageSpan34_2, wealthlevelstart34_2, wealthlevelend34_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							holder.textView.setText(sb34);
						}else{//立即赠送
							String messageText34 = context.getString(R.string.live_chat_bonuses_text3, message.getTime(), message.getNickname(), message.getDstusername(), message.getGiftCount()+"", "家族红包",message.getNickname());
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							int wealthlevelstart34 = time34+" 【系统消息】".length();
							int wealthlevelend34 = wealthlevelstart34+1;
							int wealthlevel = 0;
							int userType = 0;
							if (message.getNickname().equals("神秘人")) {
								userType = -1;
								wealthlevel = message.getWealthlevel();
							}else if(message.getNickname().equals(message.getDstusername())){
								userType = 0;
								wealthlevel = message.getDstlevel();
							}else {
								userType = 1;
								wealthlevel = message.getWealthlevel();
							}
							addWealthIcon(sb34, userType, wealthlevel, wealthlevelstart34, wealthlevelend34);
							int wealthlevelstart34_2 = wealthlevelend34+message.getNickname().length()+"向".length();
							int wealthlevelend34_2 = wealthlevelstart34_2+1;
							
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_2, wealthlevelend34_2);
							int wealthlevelstart34_3 = wealthlevelend34_2+message.getDstusername().length()+"直播间的所有用户派发了".length()+(message.getGiftCount() + "").length()+"个".length();
							int wealthlevelend34_3 = wealthlevelstart34_3+1;
							TextSizeImageSpan timageSpan34_3 = new TextSizeImageSpan(context, R.drawable.ns_mammon_bonuses, 1);
							sb34.setSpan(timageSpan34_3, wealthlevelstart34_3, wealthlevelend34_3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							int wealthlevelstart34_4 = wealthlevelend34_3+("家族红包，感谢").length();
							int wealthlevelend34_4 = wealthlevelstart34_4+1;
							addWealthIcon(sb34, 0, message.getDstlevel(), wealthlevelstart34_4, wealthlevelend34_4);
							holder.textView.setText(sb34);
						}
					}else if("6".equals(message.getType())){
						// Type 6 has no icons: each of its three templates is colored as a whole
						// and linked to the room as a whole, chosen by seconds in the same way as
						// the other packet types.
						if(message.getSeconds()==3){
							String messageText34 = context.getString(R.string.live_chat_bonuses_text11, message.getTime(), message.getDstusername(), message.getSeconds()+"");
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_system_default)), 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							ClickableSpan clickableSpan = new RoomEnterSpan(message.getRid(), message.getIsplay(), message.getRoomType());
							sb34.setSpan(clickableSpan, 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
							holder.textView.setText(sb34);
						}else if(message.getSeconds()>0){
							String messageText34 = context.getString(R.string.live_chat_bonuses_text12, message.getTime(), message.getSeconds()+"");
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_system_default)), 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							ClickableSpan clickableSpan = new RoomEnterSpan(message.getRid(), message.getIsplay(), message.getRoomType());
							sb34.setSpan(clickableSpan, 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
							holder.textView.setText(sb34);
						}else{
							String messageText34 = context.getString(R.string.live_chat_bonuses_text13, message.getTime(), message.getDstusername());
							SpannableStringBuilder sb34 = new SpannableStringBuilder(messageText34);
							sb34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_system_default)), 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							ClickableSpan clickableSpan = new RoomEnterSpan(message.getRid(), message.getIsplay(), message.getRoomType());
							sb34.setSpan(clickableSpan, 0, messageText34.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
							holder.textView.setText(sb34);
						}
					}
					break;
				case 35:
					// Packet grab result. A null or empty type gives a plain notice; otherwise the
					// type picks the packet drawable, with types 3 and 5 sharing one drawable and
					// any type other than 1, 2, 3, 5 and 6 falling back to the small packet.
					holder.textView.setTextColor(context.getResources().getColor(R.color.live_chat_system_default));
					if(message.getType()==null || "".equals(message.getType())){
						String messageText35 = context.getString(R.string.live_chat_item_text_public, message.getTime(), "【系统消息】", message.getContent());
						SpannableStringBuilder sb35 = new SpannableStringBuilder(messageText35);
						int time35 = message.getTime().length();
						sb35.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time35, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.textView.setText(sb35);
						break;
					}
					int time = message.getTime().length();
					int textid = R.drawable.ns_newyear_bonuses;
					if ("1".equals(message.getType())) {
						textid = R.drawable.ns_small_bonuses;
					} else if ("2".equals(message.getType())) {
						textid = R.drawable.ns_big_bonuses;
						if (message.getGid() == 2000257) {
							textid = R.drawable.ns_god_wealth_bonuses;
						}
					} else if ("3".equals(message.getType())) {
						textid = R.drawable.ns_mammon_bonuses;
					} else if ("5".equals(message.getType())) {
						textid = R.drawable.ns_mammon_bonuses;
					} else if ("6".equals(message.getType())) {
						// type 6 keeps the new-year icon
					} else {
						textid = R.drawable.ns_small_bonuses;
					}
					String text35 = context.getString(R.string.live_chat_bonuses_text5, message.getTime(), message.getNickname(), message.getGiftName(), message.getGiftCount()+"");
					SpannableStringBuilder sb35 = new SpannableStringBuilder(text35);
					sb35.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, time, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// " 【系统消息】恭喜你在" is 11 characters, so with a five-character time the sender
					// icon covers 16..17.
					int wealthlevelstart = time+" 【系统消息】恭喜你在".length();
					int wealthlevelend = wealthlevelstart+1;
					int wealthlevel35 = 0;
					int userType = 0;
					// When less is 1 the icon is an anchor icon from dstlevel; any other value
					// gives a wealth icon from wealthlevel.
					if (message.getLess() == 1) {
						userType = 0;
						wealthlevel35 = message.getDstlevel();
					} else {
						userType = 1;
						wealthlevel35 = message.getWealthlevel();
					}
					
					addWealthIcon(sb35, userType, wealthlevel35, wealthlevelstart, wealthlevelend);
					// The packet icon follows the nickname and "派发的" (3). Example: from 17,
					// nickname "Bob" gives 23..24.
					int wealthlevelstart3 = wealthlevelend+message.getNickname().length()+"派发的".length();
					int wealthlevelend3 = wealthlevelstart3+1;
					TextSizeImageSpan timageSpan3 = new TextSizeImageSpan(context, textid, 1);
					sb35.setSpan(timageSpan3, wealthlevelstart3, wealthlevelend3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.textView.setText(sb35);
					break;
				case 90:
					// Football result uses the egg layout with a ten-character game text; the
					// prize starts one character after it and covers the gift name plus count
					// digits plus 3.
					int timeEnd90 = message.getTime().length()+1;
					int congratulations90 = timeEnd90+2;
					String text90;
					if (message.getAwardCount()>0) {
						text90 = context.getString(R.string.live_chat_luck_football_luck, message.getTime(), message.getNickname(), message.getGiftCount()+"", message.getGiftName(), message.getAwardCount()+"", message.getAwardGiftName());
					}else{
						text90 = context.getString(R.string.live_chat_luck_football, message.getTime(), message.getNickname(), message.getGiftCount()+"", message.getGiftName());
					}
					SpannableStringBuilder cb90 = new SpannableStringBuilder(text90);
					cb90.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_time)), 0 , message.getTime().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					cb90.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_congratulations)), timeEnd90, congratulations90, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int userStart90 = congratulations90+1;
					int userEnd90 = userStart90+message.getNickname().length();
					cb90.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_username)),  userStart90, userEnd90, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int playStart90 = userEnd90+1;
					int playEnd90 = playStart90+10;
					cb90.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_gamename)),  playStart90, playEnd90, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int prizeStart90 = playEnd90+1;
					int prizeEnd90 = prizeStart90+message.getGiftName().length()+String.valueOf(message.getGiftCount()).length()+3;
					cb90.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_prizename)),  prizeStart90, prizeEnd90, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// The optional award part mirrors the egg case: one separator, a
					// seven-character game text, a five-character congratulation, then the award
					// name plus count digits plus 3.
					if (message.getAwardCount()>0) {
						int playStart90_2 = prizeEnd90+1;
						int playEnd90_2 = playStart90_2+7;
						cb90.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_gamename)),  playStart90_2, playEnd90_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						int congratulations90_2 = playEnd90_2+5;
						cb90.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_congratulations)),  playEnd90_2, congratulations90_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						int prizeStart90_2 = congratulations90_2+1;
						int prizeEnd90_2 = prizeStart90_2+message.getAwardGiftName().length()+String.valueOf(message.getAwardCount()).length()+3;
						cb90.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_prizename)),  prizeStart90_2, prizeEnd90_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					holder.textView.setText(cb90);
					break;
				case 1001:
				case 1100:
					// Room entry: car ids below 2000000 use a template without a car, all others a
					// car template; a rich sender, as CommonUtils.isRichUser reports from the
					// wealth value, gets its own template variant. The entry identity text is
					// glued in front of the nickname.
					String messageText2 = "";
					boolean isCar = false;
					if(message.getCarId()<2000000){
						if (CommonUtils.isRichUser(message.getWealth()) ) {// 有 高等级
							messageText2 = context.getString(R.string.live_enter_room_rich, message.getIntoRoomIdentity() + message.getNickname(), buildAccountTag(message));
						} else {
							messageText2 = context.getString(R.string.live_enter_room_nomal, message.getIntoRoomIdentity()+ message.getNickname(), buildAccountTag(message));
						}
					}else{
						isCar = true;
						if (CommonUtils.isRichUser(message.getWealth()) ) {// 有 高等级
							messageText2 = context.getString(R.string.live_enter_room_rich_car, message.getIntoRoomIdentity()  +  message.getNickname(), buildAccountTag(message),message.getCarName());
						} else {
							messageText2 = context.getString(R.string.live_enter_room_car, message.getIntoRoomIdentity()+ message.getNickname(), buildAccountTag(message),message.getCarName());
						}
					}
					messageText2 = stripLevelTags(messageText2, message);
					SpannableStringBuilder sb2 = new SpannableStringBuilder(messageText2);
					
					// isCar tells appendCarSpans whether a car name exists in the text to cover
					// with an icon.
					appendCarSpans(messageText2, message, sb2, isCar);
					holder.textView.setText(sb2);
					break;
				default:
					// Unknown ids clear the text so a recycled row does not show its previous
					// message.
					holder.textView.setText("");
					break;
			}
			// Rows that carry a sender nickname drop the link movement method, and taps on them
			// are handled by the row listener set below.
			if (!TextUtils.isEmpty(nickname)) {
				holder.textView.setMovementMethod(null);
			}
			 // Every row rebinds the holder's single listener so a recycled view never opens the
			 // menu for the message it showed before; the nickname goes into the listener field
			 // named uid.
			 holder.listener.bind(nickname, message);
			 holder.textView.setOnClickListener(holder.listener);
		} else {
			// An empty or null list hides the row.
			holder.textView.setVisibility(View.GONE);	
		}
		return rowView;
	}
	
	/**
	 * Created once on first use and reused; its item views are looked up only when the window is
	 * created.
	 */
	private PopupWindow popupWindow;
	
	private TextView reportText, blacklistText, cancelText;
	
	private LinearLayout popLayout;
	private View reportView;
		
	/**
	 * 显示举报主界面
	 * @param parentView
	 * @param context
	 * @param user
	 * @param user2
	 */
	
	private void showReportPopup(View parentView, final Context context,
			final UserBase user, final UserBase user2) {
		// Without a context nothing can be inflated, so the popup is skipped.
		if(context==null){
			return;
		}
		if (reportView == null)
			reportView = View.inflate(context, R.layout.popupwindow_report, null);
		// A focusable window with a background drawable and outside touch enabled closes when the
		// user taps outside it; reportView must exist first because the window wraps it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(reportView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			
			popLayout = (LinearLayout) reportView.findViewById(R.id.ll_pop);
			reportText = (TextView) reportView.findViewById(R.id.tv_report);
			blacklistText = (TextView) reportView.findViewById(R.id.tv_pushto_backlist);
			cancelText = (TextView) reportView.findViewById(R.id.tv_cancel);
		}

		// The second entry shows "我" when user2 is the logged-in user; this reads mUserBase
		// without a null check, which MessageClickListener's login check covers for its call.
		reportText.setText(user.getNickname());
		blacklistText.setText(user2.getUid() == ZalvoTiaApplication.mUserBase.getUid() ? "我" : user2.getNickname());
		
		// Listeners are set on every call so they capture this call's users instead of the ones
		// from the previous showing.
		reportText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showUserMenu("" + user.getUid(), user.getNickname());
				if(userMenu == null) {
					userMenu = new MbOperationDialog();
				}
				// Once the dismiss listener is attached, closing the operation dialog also closes
				// this popup.
				userMenu.setDismissListener(dismissListener);
			}
		});
		
		blacklistText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUserMenu("" + user2.getUid(), user2.getNickname());
				if(userMenu == null) {
					userMenu = new MbOperationDialog();
				}
				userMenu.setDismissListener(dismissListener);
			}
		});
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(popupWindow != null)
					popupWindow.dismiss();
			}
		});
		
		// The full-screen background layout closes the popup when tapped outside the item rows.
		popLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow != null)
					popupWindow.dismiss();
			}
		});
		
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 显示举报，解禁等操作
	 * 
	 * @param uid
	 * @param nickName
	 */
	public void showUserMenu(String uid, String nickName) {
		// Needs a logged-in user and room info from the host; the role code is 1 when the
		// logged-in user is the room's artist, otherwise 2 for a manager-level user and 3 for
		// others. The target code is 4 when the tapped uid is the artist and 5 otherwise.
		if(userMenu == null) {
			userMenu = new MbOperationDialog();
		}
		if (ZalvoTiaApplication.mUserBase.getUid() == roomFragment
				.getRoomInfo().getArtistuid()) { // 主播
			if(!TextUtils.isEmpty(uid) && uid.equals(""+roomFragment.getRoomInfo().getArtistuid())) { // 被点击用户是主播
				LogUtil2.d(TAG, "主主fragment.getRoomInfo()="+roomFragment.getRoomInfo()+";fragment.getRoomId()="+roomFragment.getRoomId()+";uid="+uid);
				userMenu.showOperationDialog((Activity)context, 1, 4, roomFragment.getRoomInfo(),null, roomFragment.getRoomId(), uid, null, null, nickName,roomFragment,0);
			} else { // 被点击用户是纯观众
				LogUtil2.d(TAG, "主普fragment.getRoomInfo()="+roomFragment.getRoomInfo()+";fragment.getRoomId()="+roomFragment.getRoomId()+";uid="+uid);
				userMenu.showOperationDialog((Activity)context, 1, 5, null,null, roomFragment.getRoomId(), uid, null, null, nickName,roomFragment,0);
			}
		} else { // 观众
			if(!TextUtils.isEmpty(uid) && uid.equals(""+roomFragment.getRoomInfo().getArtistuid())) { // 被点击用户是主播
				LogUtil2.d(TAG, "普主fragment.getRoomInfo()="+roomFragment.getRoomInfo()+";fragment.getRoomId()="+roomFragment.getRoomId()+";uid="+uid);
				// When a viewer taps the artist, an empty uid is passed and the room info carries
				// the artist instead.
				userMenu.showOperationDialog((Activity)context, ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 4, roomFragment.getRoomInfo(),null, roomFragment.getRoomId(), "", null, null, nickName,roomFragment, 0);
			} else { // 被点击用户是纯观众
				LogUtil2.d(TAG, "普普fragment.getRoomInfo()="+roomFragment.getRoomInfo()+";fragment.getRoomId()="+roomFragment.getRoomId()+";uid="+uid);
				userMenu.showOperationDialog((Activity)context, ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 5, null,null, roomFragment.getRoomId(), uid, null, null, nickName,roomFragment,0);
			}
		}
	}
	
	/**
	 * Links the operation dialog to the report popup so both close together.
	 */
	private MbOperationDialog.DismissListener dismissListener = new MbOperationDialog.DismissListener() {
		
		@Override
		public void onDismiss2() {
			if(popupWindow!=null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
	};
    
	/**
	 * Clickable text in the system guide messages; type selects register (0), login (1) or
	 * recharge (2).
	 */
	class AuthSpan extends ClickableSpan{
		
		private int type;
		
		public AuthSpan(int type){
			this.type = type;
		}

		@Override
		public void onClick(View widget) {
			switch (type) {
			case 0://注册
				Intent registerIntent = new Intent(context, RegisterActivity.class);
				registerIntent.putExtra("isfromliveroom", true);
				// Started from the host's activity with request codes 0 and 1, so the results
				// return to that activity rather than to this adapter.
				roomFragment.getActivity2().startActivityForResult(registerIntent, 0);
				break;
			case 1://登录
				Intent loginIntent = new Intent(context, LoginActivity.class);
				loginIntent.putExtra("isfromliveroom", true);
				roomFragment.getActivity2().startActivityForResult(loginIntent, 1);
				break;
			case 2://充值
				// Recharge needs a logged-in user, so a logged-out user is sent to login with the
				// same request code as the login link.
				if(ZalvoTiaApplication.mUserBase==null){
					Intent loginIntent2 = new Intent(context, LoginActivity.class);
					loginIntent2.putExtra("isfromliveroom", true);
					roomFragment.getActivity2().startActivityForResult(loginIntent2, 1);
				}else {
					roomFragment.getActivity2().startActivity(new Intent(context, ZhifuActivity.class));
				}
				break;
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Drawn without underline, in the same color as sender names.
			ds.setColor(context.getResources().getColor(R.color.public_selece_textcolor));
			ds.setUnderlineText(false);
		}
	}
	
	/**
	 * Link that opens another live room; the room type can be overridden for one room id at click
	 * time.
	 */
	class RoomEnterSpan extends ClickableSpan{
		private String roomId;
        private String isPlay;
        private int roomType;
		
        public RoomEnterSpan(String roomId, final String isPlay, final int roomType) {
			this.roomId = roomId;
			this.isPlay = isPlay; 
			this.roomType = roomType; 	
		}

		@Override
		public void onClick(View widget) {
			// The host's panel is closed before the room starts.
			if(roomFragment != null)
				roomFragment.closePanel();
			// For this one room id the stored room type is replaced by 2 before the room is
			// started, and the change stays on the span for later clicks.
			if("99001".equals(roomId+"")) {
				roomType = 2;
			}
			CommonUtils.startLiveRoom(context,roomType,roomId+"",1,"");
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.live_chat_system_default));
			ds.setUnderlineText(true);
		}
	}
	
	/**
	 * One instance per ViewHolder, rebound on every getView, so its fields always describe the
	 * message currently shown in that row.
	 */
	public class MessageClickListener implements OnClickListener{

		private String uid;
		private ChatMessage message;
		
		public void bind(String uid, ChatMessage message){
			this.uid = uid;
			this.message = message;
		}
		@Override
		public void onClick(View v) {
			// Logged-out users get the login dialog regardless of which row they tapped.
			if(ZalvoTiaApplication.mUserBase==null){
				CommonUtils.showLoginDialog((Activity)context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
			}else {
				// An empty bound nickname means the row has no sender to act on, so the tap does
				// nothing.
				if (!TextUtils.isEmpty(uid)) {
					// isFastClick filters repeated taps so one tap opens one menu.
					if (CommonUtils.isFastClick())
						return;
					// A receiver uid other than "0" means the message names two users, so the
					// popup lets the user pick one; the logged-in user is placed second so the
					// other party comes first.
					String dstuid = ""+message.getDstuid();
					if (!TextUtils.isEmpty(dstuid) && !"0".equals(dstuid)) {
						UserBase mUser;
						UserBase mUser2;
						if(message.getUid() == ZalvoTiaApplication.mUserBase.getUid()){
							mUser = new UserBase(message.getDstuid(), message.getDstusername());
							mUser2 = new UserBase(message.getUid(), message.getNickname());
						}else {
							mUser = new UserBase(message.getUid(), message.getNickname());
							mUser2 = new UserBase(message.getDstuid(), message.getDstusername());
						}
						showReportPopup(roomFragment.getRootView(), context, mUser, mUser2);
					} else {
						// Single-user messages open the operation menu for the sender, passing the
						// bound nickname as the display name.
						String aDstuid = String.valueOf(message.getUid());
						showUserMenu(aDstuid, uid);
					}
				}
			}
		}
		
	}
	
	/**
	 * Holds the row's TextView and its reusable click listener; stored as the row's tag.
	 */
	class ViewHolder {
		public MessageClickListener listener = new MessageClickListener();
		TextView textView;

	}
	
	/**
	 * Takes the text between the last "_" and the first ".gif" in the content and wraps it as "
	 * [#colorbar…#] " for CommonUtils.parseEmotes. Example: content ending in "bar_3.gif" gives "
	 * [#colorbar3#] ". The content must contain ".gif" after its last "_", or substring throws.
	 */
	public SpannableStringBuilder buildColorBarSpan(ChatMessage message) {
		int start = message.getContent().lastIndexOf("_");
		int end = message.getContent().indexOf(".gif");
		String colorBarAnnotation = " [#colorbar" + message.getContent().substring(start+1, end) + "#] ";
		return CommonUtils.parseEmotes(context, colorBarAnnotation ,"\\[#\\w+#\\]");
	}

	/**
	 * The sender span runs from the nickname start to one past the nickname; the receiver span
	 * starts two characters after that. Example: start 8 and "Bob" give 8..12; receiver "Ann"
	 * gives 14..18.
	 */
	public void appendNameSpans(String msg, ChatMessage message, SpannableStringBuilder sb, boolean containTo) {
		int userNicknameStart = applyLevelSpans(msg, message, sb);
		// 发送者名字
		int nameend = replaceSelfNickname(message.getNickname()).length()+userNicknameStart+1;
		sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_selece_textcolor)),
				userNicknameStart,
				nameend,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		if(containTo){
			// 接收者名字
			int dstStart = nameend + 2;
			int dstEnd = dstStart + message.getDstusername().length()+1;
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_selece_textcolor)),
					dstStart,
					dstEnd,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}
	
	public void appendCarSpans(String msg, ChatMessage message, SpannableStringBuilder sb, boolean isCar) {
		// Entry rows: the identity prefix gets its own color, and nameend is placed after the
		// identity and nickname together; the identity must not be null when a nickname is
		// present.
		int userNicknameStart = applyLevelSpans(msg, message, sb);
		int nameend = userNicknameStart;
		if(message.getNickname() != null){
			nameend = userNicknameStart+message.getIntoRoomIdentity().length() + message.getNickname().length();
		}
		if (!TextUtils.isEmpty(message.getIntoRoomIdentity())) {
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mb_live_chat_user_name)), 
					userNicknameStart, userNicknameStart+(message.getIntoRoomIdentity()+"").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// The account tag starts one character after the name; the car slot starts five characters
		// after the tag and covers as many characters as the car name.
		if(buildAccountTag(message).length()>0){
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mb_operation_manager_showinfo_red_font)), 
					nameend+1, nameend+(buildAccountTag(message).length()+1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if(isCar){
			File carFile = CommonUtils.getResourceDir(context);
			// Car images are read from files named "car" plus the car id; a missing file leaves
			// the car name in red text and requests a download.
			File file = new File(carFile, "/car" + message.getCarId());
			if(file.exists()){
				if(carIconCache.get(message.getCarId()) == null){
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath());
					TextSizeImageSpan span = new TextSizeImageSpan(context, bitmap, 1);
					sb.setSpan(span, nameend+buildAccountTag(message).length()+5, nameend+buildAccountTag(message).length()+5+message.getCarName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					carIconCache.put(message.getCarId(), span);
				}else {
					sb.setSpan(carIconCache.get(message.getCarId()), nameend+buildAccountTag(message).length()+5, nameend+buildAccountTag(message).length()+5+message.getCarName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}			
			}else{
				ForegroundColorSpan text_in = new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_nickname_red));
				sb.setSpan(text_in, nameend+buildAccountTag(message).length()+5, nameend+buildAccountTag(message).length()+5+message.getCarName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				requestGiftList();
			}
		}
	}

	/**
	 * Returns the index where the nickname begins, one past the end of the last tag handled, and
	 * places icons over the tag characters.
	 */
	public int applyLevelSpans(String msg, ChatMessage message, SpannableStringBuilder sb) {
		int userNicknameStart = 0;
		//是神秘人
		if("神秘人".equals(message.getNickname())) {
			// For the mystery nickname the tag lengths plus their following spaces are summed and
			// one mystery icon covers them all. Example: [level] (7) and [vip] (5+1) give 13, the
			// icon covers 0..13 and the method returns 14.
			if(msg.contains(levelTag)) {
				userNicknameStart = levelTag.length();
			}
			if(msg.contains(guardTag)) {
				userNicknameStart += guardTag.length()+1;
			}
			if(msg.contains(vipTag)) {
				userNicknameStart += vipTag.length()+1;
			}
			if(msg.contains(loveTag)) {
				userNicknameStart += loveTag.length()+1;
			}
			int type = -1;
			int wealthlevel = message.getSrclevel();
			addWealthIcon(sb, type, wealthlevel, 0, userNicknameStart);

		}else{
			if(msg.contains(levelTag)) {
				userNicknameStart = levelTag.length();
				int userType = 0;
				// Senders whose uid matches the room's artist get an anchor icon; everyone else
				// gets a wealth icon.
				if(roomFragment.getRoomInfo() != null && message.getUid() == roomFragment.getRoomInfo().getArtistuid()){
					userType = 0;
				}else{
					userType = 1;
				}
				// A missing level is derived from srcwealth and saved back into the message, so
				// later redraws skip the conversion; when wealth is missing too, the method
				// returns 1 with no icons placed for any tag.
				if (message.getSrclevel() == -1) {
					if (message.getSrcwealth() == -1) {
						return 1;
					}
					message.setSrclevel(userType == 0?
							CommonUtils.getAnchorLevel(message.getSrcwealth()+"") : CommonUtils.getWealthLevel(Long.valueOf(message.getSrcwealth())));
				}
				addWealthIcon(sb, userType, message.getSrclevel(), 0, userNicknameStart);
			}
			// Each later tag overwrites userNicknameStart with its own end, so the result is right
			// only when the template lists the tags in the order level, guard, vip, love. Example:
			// "[level] [vip] Bob" puts the vip icon on 8..13 and returns 14.
			if(msg.contains(guardTag)) {
				userNicknameStart = msg.indexOf(guardTag);
				int start = userNicknameStart;
				userNicknameStart = start + guardTag.length();
				addGuardIcon(sb, message.getGuardId(), message.getGuardLevel(), start, userNicknameStart);
			}
			if(msg.contains(vipTag)) {
				userNicknameStart = msg.indexOf(vipTag);
				int start = userNicknameStart;
				userNicknameStart = start + vipTag.length();
				addVipIcon(sb, message.getVipId(), start, userNicknameStart);
			}
			if(msg.contains(loveTag)) {
				userNicknameStart = msg.indexOf(loveTag);
				int start = userNicknameStart;
				userNicknameStart = start + loveTag.length();
				addLevelIcon(sb, message.getLoveLevel(), start, userNicknameStart);
			}
		}
		return userNicknameStart+1;
	}
	
	/**
	 * Must run before applyLevelSpans: markers the sender does not qualify for are removed,
	 * [level] alone without its trailing space, the others with it.
	 */
	public String stripLevelTags(String html, ChatMessage message) {
		if (message.getSrclevel() == -1  && message.getSrcwealth() == -1){
			html = html.replace(levelTag, "");
		}
		if (message.getGuardId() != 90001 && message.getGuardId() != 90002 && message.getGuardId() != 90003 && message.getGuardId() != 90004){
			html = html.replace(guardTag+" ", "");
		}
		if (message.getVipId() != 800001 && message.getVipId() != 800002 && message.getVipId() != 800003 && message.getVipId() != 800004){
			html = html.replace(vipTag+" ", "");
		}
		if (message.getLoveLevel() == 0){
			html = html.replace(loveTag+" ", "");
		}
		return html;
	}

	/**
	 * Icons are decoded from resources once per drawable id and the span is reused through
	 * levelIconCache, shared with the vip and guard icons.
	 */
	public void addLevelIcon(SpannableStringBuilder sb, int level, int start,
			int end) {
		int icon = CommonUtils.getAnchorLevelIcon(level);
		if(levelIconCache.get(icon) == null){
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
			TextSizeImageSpan span = new TextSizeImageSpan(context, bitmap);
			sb.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			levelIconCache.put(icon, span);
		}else {
			sb.setSpan(levelIconCache.get(icon), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	public void addVipIcon(SpannableStringBuilder sb, long vipId, int start,
			int end) {
		int icon = CommonUtils.getVipIcon(vipId);
		if(levelIconCache.get(icon) == null){
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
			TextSizeImageSpan span = new TextSizeImageSpan(context, bitmap);
			sb.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			levelIconCache.put(icon, span);
		}else {
			sb.setSpan(levelIconCache.get(icon), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	public void addGuardIcon(SpannableStringBuilder sb, long guardId, int guardLevel,
			int start, int end) {
		int icon = CommonUtils.getGuardIcon(guardId, guardLevel);
		if(levelIconCache.get(icon) == null){
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
			TextSizeImageSpan span = new TextSizeImageSpan(context, bitmap);
			sb.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			levelIconCache.put(icon, span);
		}else {
			sb.setSpan(levelIconCache.get(icon), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Wealth icons are built fresh on each call and not cached; type -1 is the mystery icon, 0 an
	 * anchor-level icon, 1 a wealth-level icon.
	 */
	public void addWealthIcon(SpannableStringBuilder sb, int type,
			int level, int start, int end) {
		int icon = 0;
		if (type == -1) { // 神秘人
			icon = R.drawable.mystery_level_icon;
		} else if (type == 0) { //在自己房间
			icon = CommonUtils.getAnchorLevelIcon(level);
		} else if (type == 1) { // 非在自己房间
			icon = CommonUtils.getWealthLevelIcon(level);
		}
		sb.setSpan(new TextSizeImageSpan(context, icon, 0), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Link to an activity page; the URL is passed as the "url" extra and the activity is started
	 * from the adapter's context.
	 */
	class ActivityUrlSpan extends ClickableSpan{
		private String url;
		
		public ActivityUrlSpan(String url){
			this.url = url;
		}
		
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, AdvertiseActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.live_chat_system_default));
			ds.setUnderlineText(true);
		}
	} 	
	
	/**
	 * Sends an explicit service intent to DownLoadService with this action and isReload set to
	 * true; each call starts a new request, with no check for one already running.
	 */
	private void requestGiftList(){
		Intent intent = new Intent("com.ixvavel.sixninexiu.service.DownLoadService.getgiftlist");
		ComponentName cn = new ComponentName(context, DownLoadService.class);  
		intent.setComponent(cn);
		intent.putExtra("isReload", true);
		context.startService(intent);
	}
	
	private String buildAccountTag(ChatMessage message) {
		// Account ids of 1 to 7 characters are shown in 【】 brackets, for example "12345" becomes
		// "【12345】"; empty or longer ids give an empty tag, which appendCarSpans then skips.
		if (!TextUtils.isEmpty(message.getAccountid()) && message.getAccountid().length() >= 1 && message.getAccountid().length() <= 7) {
			return "【" + message.getAccountid() + "】";
		} else {
			return "";
		}
	}

}
