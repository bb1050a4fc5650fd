/*
 * Turns a ChatMessage into a coloured SpannableStringBuilder and hands it to a TextViewRunway for
 * display. buildMessage picks a path by the message type string. Types "4" and "22" split the
 * price into two counts for buildWinMessage. Every other type goes through buildTypedMessage,
 * which fills a string resource and places colour and gift-icon spans at offsets counted from the
 * fixed text around each placeholder. An empty result is dropped; any other result makes the
 * runway visible and is passed to it. Gift icons are decoded synchronously from the gift
 * directory, so rendering blocks the calling thread while the bitmaps load.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.view.TextSizeImageSpan;
import com.ixvavel.sixninexiu.view.TextViewRunway;

import java.io.File;

public class RunwayMessageRenderer {
    private TextViewRunway runwayView = null;
    private Context context = null;
    public static int defaultLevel = 1;

    /**
     * The live-room host goes straight to the runway view; the renderer itself keeps only the view
     * and the context.
     */
    public RunwayMessageRenderer(TextViewRunway runwayView, Context context, LiveRoomHost mLiveroom) {
        this.runwayView = runwayView;
        this.runwayView.setBaseInterface(mLiveroom);
        this.context = context;
    }

    /**
     * Null-safe entry point; buildMessage repeats the null check, so either method can be called
     * directly.
     */
    public void show(ChatMessage gmessage) {
        if (gmessage == null) {
            return;
        }
        buildMessage(gmessage);
    }

    /**
     * 构建另一种格式的消息
     *
     * @param gmessage
     */
    public void buildMessage(ChatMessage gmessage) {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        if (gmessage == null) {
            return;
        }
        // Types "4" and "22" pack two counts into the price. The hundred-thousands and above give
        // the first count, the thousands digits below that give the second, and the last three
        // digits are ignored. For price 302500, 302500 / 100000 = 3 and 302500 % 100000 / 1000 =
        // 2.
        if ("4".equals(gmessage.getType())) {
            long eggprice = gmessage.getPrice();
            int lamp = (int) (eggprice / 100000);
            int dubi = (int) (eggprice % 100000 / 1000);
            // The game name must stay four characters long, because buildWinMessage counts its
            // icon offsets assuming that width.
            String animalname = "十二生肖";
            builder = buildWinMessage(builder, gmessage.getNickname(), animalname, lamp, dubi);
        } else if ("22".equals(gmessage.getType())) {
            long cupidprice = gmessage.getPrice();
            int lambo = (int) (cupidprice / 100000);
            int kids = (int) (cupidprice % 100000 / 1000);
            String gamename = "爱神之箭";
            builder = buildWinMessage(builder, gmessage.getNickname(), gamename, lambo, kids);
        } else {
            // Counts of zero or less fall back to 1. By argument position, this clamped value
            // lands in the parameter named giftCount. The message's gift count goes into the
            // parameter named number, which is the one formatted into most texts and used in the
            // offsets.
            int number = gmessage.getNumber() > 0 ? gmessage.getNumber() : 1;
            builder = buildTypedMessage(builder, gmessage.getType(), gmessage.getSubType(), gmessage.getNickname(), gmessage.getDstusername(), gmessage.getGiftName(), "" + gmessage.getGid(), "" + gmessage.getGiftCount(), "" + gmessage.getWin_beishu(), "" + gmessage.getWin_price(), "" + number, gmessage.getGameName());
        }
        // buildTypedMessage returns the builder untouched for unknown types, so an empty string
        // here means there is nothing to show.
        if (TextUtils.isEmpty(builder.toString())) {
            return;
        }
        displayOnRunway(builder, gmessage);
    }

    /**
     * 在跑道显示消息
     *
     * @param message
     */
    private void displayOnRunway(SpannableStringBuilder message, ChatMessage gmessage) {
        runwayView.setVisibility(View.VISIBLE);
        runwayView.addLimitedMessage(message, gmessage);
    }

    /**
     * 跑道显示时，第一行文字部分显示方式
     *
     * @param message
     * @param uname
     * @param touname
     * @return
     */
    private SpannableStringBuilder buildTypedMessage(SpannableStringBuilder message, String mType, int sub_type, String uname, String touname, String giftName, String giftid, String number, String beishu, String winprice, String giftCount, String gameName) {
        ForegroundColorSpan redSpan = null;
        Bitmap bmp = null;
        TextSizeImageSpan span = null;
        int start = 0;
        int end = 0;
        // mType must be non-null, since equals is called on it. Each branch follows the same
        // pattern: format the resource, paint the whole text white, and repaint the name ranges in
        // the user-name colour. It then picks a two-character range [start, end) that the gift
        // icon covers at the end of the method. The offsets count the literal characters the
        // resource puts between placeholders, so editing a runway string resource means
        // re-counting them here.
        if (mType.equals("1")) {//礼物
            String text = context.getString(R.string.runway_sendgift, uname, touname, number, giftName);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            // The sender name occupies the first uname.length() characters of the formatted text.
            start = uname.length();
            message.setSpan(redSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            // Four fixed characters separate the sender from the receiver in this resource. With
            // uname "Ann" and touname "Bo", the receiver is coloured over [7, 9).
            start = uname.length() + 4;
            end = start + touname.length();
            message.setSpan(redSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The icon sits after the receiver, three more fixed characters and the count string.
            // Continuing the example with number "5", start = 7 + 2 + 3 + 1 = 13 and end = 15.
            start = start + touname.length() + 3 + number.length();
            end = start + 2;
            // The icon file is "mgift" followed by the gift id inside the gift directory, loaded
            // as a file URI.
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + giftid);
            bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            span = new TextSizeImageSpan(context, bmp, 1);
        } else if (mType.equals("2")) {
            //彩蛋
            String text = context.getString(R.string.runway_egg, uname, number, giftName);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.mb_live_chat_user_name));
            start = uname.length();
            message.setSpan(redSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Only the sender is coloured in this branch; nine fixed characters plus the count
            // precede the icon range.
            start = uname.length() + 9 + number.length();
            end = start + 2;
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + giftid);
            bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            span = new TextSizeImageSpan(context, bmp, 1);
        } else if (mType.equals("6")) {//红包
            String text = context.getString(R.string.runway_redpacket, uname, touname, number, giftName);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            start = uname.length();
            message.setSpan(redSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            // Same layout as type "1", except that three fixed characters lie between sender and
            // receiver and nine lie before the icon.
            start = uname.length() + 3;
            end = start + touname.length();
            message.setSpan(redSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = start + touname.length() + 9 + number.length();
            end = start + 2;
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + giftid);
            bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            span = new TextSizeImageSpan(context, bmp, 1);
        } else if (mType.equals("7")) {//幸运转盘
            String text = context.getString(R.string.runway_luckywheel, uname, number, giftName);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            start = uname.length();
            message.setSpan(redSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Ten fixed characters plus the count precede the icon range in the lucky-wheel text.
            start = uname.length() + 10 + number.length();
            end = start + 2;
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + giftid);
            bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            span = new TextSizeImageSpan(context, bmp, 1);
        } else if (mType.equals("13")) {//活动

            String activityname = "";
            // A sub_type outside 1 to 3 leaves the activity phrase empty, and the resource still
            // receives it.
            if (sub_type == 1) {
                activityname = "瞬间士气大增！";
            } else if (sub_type == 2) {
                activityname = "瞬间气势如虹！";
            } else if (sub_type == 3) {
                activityname = "瞬间霸气侧漏！";
            }

            // touname fills two placeholders; only its first occurrence is coloured, using the
            // same offsets as type "1".
            String text = context.getString(R.string.runway_activity, uname, touname, number, giftName, touname, activityname);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            start = uname.length();
            message.setSpan(redSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            start = uname.length() + 4;
            end = start + touname.length();
            message.setSpan(redSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = start + touname.length() + 3 + number.length();
            end = start + 2;
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + giftid);
            bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            span = new TextSizeImageSpan(context, bmp, 1);
        } else if (mType.equals("17")) {//中奖
            String text = context.getString(R.string.runway_winning, uname, giftName, beishu, giftCount, winprice);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            // This text opens with three fixed characters before the sender, so the name range is
            // shifted by 3.
            start = 3;
            message.setSpan(redSpan, start, uname.length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = start + uname.length() + 4;
            end = start + 2;
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + giftid);
            bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            span = new TextSizeImageSpan(context, bmp, 1);
        } else if (mType.equals("18")) {
            String text = context.getString(R.string.runway_football, uname, number, giftName);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            start = uname.length();
            message.setSpan(redSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Fourteen fixed characters plus the count precede the icon range.
            start = uname.length() + 14 + number.length();
            end = start + 2;
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + giftid);
            bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            span = new TextSizeImageSpan(context, bmp, 1);
        } else if (mType.equals("20")) {//第三方游戏中奖
            // Third-party game wins colour the sender and the game name, then return early, so no
            // icon span is attached.
            String text = context.getString(R.string.runway_thirdgame, uname, gameName, winprice);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            start = 3;
            message.setSpan(redSpan, start, uname.length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = start + uname.length() + 3;
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            // gameName must be non-null, because its length sets the span end.
            end = start + gameName.length();
            message.setSpan(redSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return message;
        } else if (mType.equals("23")) {

            String text = context.getString(R.string.runway_babydoll, uname, giftName);
            message.append(text);
            redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            message.setSpan(redSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.mb_live_chat_user_name));
            start = 3;
            message.setSpan(redSpan, start, uname.length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Fifteen fixed characters after the name precede the icon range.
            start = start + uname.length() + 15;

            end = start + 2;

            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + giftid);
            bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            span = new TextSizeImageSpan(context, bmp, 1);

        } else {
            // Unknown types return the empty builder, which buildMessage then discards.
            return message;
        }


        // One image span per message is set here; it is drawn in place of the two characters in
        // [start, end).
        message.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        return message;


    }


    /**
     * 构建中奖的消息
     *
     * @param message
     * @param nickname
     * @param gamename
     * @param lamborgini
     * @param kids
     * @return
     */
    public SpannableStringBuilder buildWinMessage(SpannableStringBuilder message, String nickname,
                                                  String gamename, int lamborgini, int kids) {
        // The text is the nickname, one character, the four-character game name and three more
        // characters. For each positive count it then adds the count's digits, a fixed word and
        // two spaces, and each icon is drawn over those two spaces.
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(nickname + "在" + gamename + "中获得");
        // Zero counts add no text and no icon. If both counts are zero, only the nickname and game
        // phrase remain, and buildMessage still shows them.
        if (lamborgini > 0) {
            stringbuffer.append(lamborgini + "辆兰博基尼  ");
        }
        if (kids > 0) {
            stringbuffer.append(kids + "个小色孩  ");
        }
        message.append(stringbuffer);
        ForegroundColorSpan redSpan = null;
        int start = 0;
        int end = 0;
        redSpan = new ForegroundColorSpan(
                context.getResources().getColor(R.color.mb_live_chat_user_name));
        start = nickname.length();
        // Only the nickname is coloured; unlike buildTypedMessage, no white base span is applied.
        message.setSpan(redSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (lamborgini > 0) {
            // The 8 covers the one character before and the three after the game name, and the 5
            // covers the measure word and the item name. With a three-character nickname and
            // lamborgini 3, the digit sits at 11, the two spaces at 17 and 18, and the icon spans
            // [17, 19).
            start = start + 8 + ("" + lamborgini).length() + 5;
            end = start + 2;
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + "100024");//兰博基尼礼物ID
            Bitmap bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            TextSizeImageSpan span = new TextSizeImageSpan(context, bmp, 1);
            message.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (kids > 0) {
            // This offset starts after the earlier icon's end when one was drawn, otherwise after
            // the fixed prefix; the digits and four fixed characters follow. Continuing with kids
            // 2, start = 19 + 1 + 4 = 24, covering the spaces at 24 and 25. Without the first
            // item, start = 3 + 8 + 1 + 4 = 16.
            start = (lamborgini > 0 ? end : start + 8) + ("" + kids).length() + 4;
            File gifticonf = CommonUtils.getGiftDir(context);
            File giftfile = new File(gifticonf, "/mgift" + "2000214");//小色孩礼物ID
            Bitmap bmp = ImageLoader.getInstance().loadImageSync("file://" + giftfile.getAbsolutePath());
            TextSizeImageSpan span = new TextSizeImageSpan(context, bmp, 1);
            message.setSpan(span, start, start + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return message;
    }
}
