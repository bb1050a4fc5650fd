/*
 * Holds one decoded live-room socket message and fills itself from the message's JSON text. A
 * caller creates an instance and calls parseJson. That method reads msghead for msgid, rid and
 * uid, then branches on msgid to copy the matching msgbody keys into this class's fields and into
 * the inherited UserBase setters. The remaining members are getters and setters read after
 * parsing, and which of them carry data depends on msgId. For the signed-in user's own room-entry
 * message, parsing also writes into the application-wide ZalvoTiaApplication.mUserBase, so it has
 * an effect beyond this object.
 */
package com.ixvavel.sixninexiu.bean;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取房间消息实体类
 *
 */

public class ChatMessage extends UserBase {

    /**
     * Filled by message types 3, 4, 12, 13, 21, 26, 35 and 98 from the body's content key. For
     * type 34 it may instead be a sentence assembled from srcuser, dstuser, mictype and mic.
     */
    private String content;                //信息
    /**
     * Message type taken from msghead. parseJson sets it before any branching, and every later
     * branch tests it, so it has to be written first; it stays 0 when msghead is missing.
     */
    private int msgId;
    private int os;
    private String dstusername;            //被送礼user
    /**
     * Stays 0 when the body has no dstuid, because optLong falls back to 0.
     */
    private long dstuid;                //被送礼uid
    /**
     * Receiver balances after a gift, taken from dstleftmoney and dstlefttokencoin in types 8, 11,
     * 61, 12 and 13.
     */
    private long dstmoney;
    private long dsttokencoin;
    /**
     * Result code for types 3001, 4001 and 19, each read from the body's result key.
     */
    private int code;
    /**
     * Raw is_play string from types 34 and 35; it is stored as text, not converted to a number.
     */
    private String isplay;
    /**
     * -1 is both the default and the fallback parseJson uses for types 3 and 1001, so an absent
     * level can be told apart from level 0. Types 34 and 35 read these keys with a fallback of 0
     * instead.
     */
    private int dstlevel = -1;
    private int srclevel = -1;
    /**
     * Mic position as received, a string, filled by types 46, 47 and 48.
     */
    private String micIndex;//麦序id
    private int micStatus;//麦序状态
    /**
     * Starts empty rather than null. Type 1001 overwrites it through optString, which also yields
     * an empty string when the key is absent.
     */
    private String intoRoomIdentity="";//身份
    private int sendType = 0;//多人版转盘的模式

    private int natureType;//自然灯
    /**
     * The default "1" is the same fallback parseJson passes to optString, so a fresh object and a
     * message without identity keys hold the same value.
     */
    private String srcidentity = "1";//主播身份
    private String dstidentity = "1";//用户身份
    /**
     * srcwealth starts at -1 and dstwealth at 0. The parse paths for types 8, 11, 61 and 23 use a
     * "-1" fallback for both, so after those messages an absent dstwealth reads -1, not 0.
     */
    private long srcwealth = -1;//主播财富值
    private long dstwealth = 0;//用户财富值
    private int streamerId;// 主播Id
    private int group;
    private int isGroup;
    /**
     * Filled from streamerNum in types 8, 11 and 61.
     */
    private int streamerNum;//连麦排麦数量信息
    /**
     * Set by types 8, 11, 61, 12, 13 and 98 from the body's hotprice key.
     */
    private long hotprice;
    /**
     * Filled only by type 49 from on_off.
     */
    private int on_off;//关注提示消息的开关
    private int roomType;
    private long uid;
    private int star;

    /**
     * Raw payloads kept for types whose body is handed on undecoded. jsonArray holds the msgbody
     * array of type 51. jsonObj holds the msgbody object of types 2, 1101, 55 and 56.
     */
    private JSONArray jsonArray;
    private JSONObject jsonObj;
    /**
     * Built by type 24 with one UserBase per element of the msgbody array. Each element has only
     * uid, money and tokencoin filled.
     */
    private List<UserBase> updateUsers;

    /**
     * Set by type 26 only when giftArr has at least one entry; with an empty array it is left as
     * it was, null on a fresh object.
     */
    private List<GiftInfo> eggRewardList;//蛋礼物

    /**
     * Filled by type 98 together with hotprice and content.
     */
    private String resource;//镭射效果(需要播放的礼物资源)

    private String gameName;
    /**
     * Type 97 stores the body's rid here only when saveType is 1 or 2.
     */
    private String saveRid;// 新春活动类型，需要房间ID
    private int saveType;// 新春活动类型

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * Both set by type 96: the total arrives as the string totalprice and the uid from the body's
     * uid key.
     */
    private String pkPrice;// 当前主播PK豆的数量
    private long pkPriceAnchorUid;// 当前主播的UID

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public String getPkPrice() {
        return pkPrice;
    }

    public void setPkPrice(String pkPrice) {
        this.pkPrice = pkPrice;
    }

    public long getPkPriceAnchorUid() {
        return pkPriceAnchorUid;
    }

    public void setPkPriceAnchorUid(long pkPriceAnchorUid) {
        this.pkPriceAnchorUid = pkPriceAnchorUid;
    }

    public String getSaveRid() {
        return saveRid;
    }

    public void setSaveRid(String saveRid) {
        this.saveRid = saveRid;
    }

    /**
     * mPkData is set when type 94 carries is_pk 1, and pkresult when it carries 2. Both are built
     * by Gson from the whole body. bhouse comes from type 97 when saveType is 3 or 4.
     */
    private PKData mPkData;
    private PKResult pkresult;
    private int is_pk;
    private PKBlackHouse bhouse;

    public PKBlackHouse getBhouse() {
        return bhouse;
    }

    public void setBhouse(PKBlackHouse bhouse) {
        this.bhouse = bhouse;
    }

    public int getIs_pk() {
        return is_pk;
    }

    public void setIs_pk(int is_pk) {
        this.is_pk = is_pk;
    }

    public PKResult getPkresult() {
        return pkresult;
    }

    public void setPkresult(PKResult pkresult) {
        this.pkresult = pkresult;
    }

    public PKData getmPkData() {
        return mPkData;
    }

    public void setmPkData(PKData mPkData) {
        this.mPkData = mPkData;
    }

    /**
     * Filled by the type 25 branch from the body's number key.
     */
    private int number = 0;//获取正在游戏的房间

    /**
     * Written by many message types (8, 9, 23, 25, 26, 34, 36, 79, 90, 1006), always from a key
     * named gid, except type 79, which reads it from the first activity entry.
     */
    private int gid = 0;//礼物id

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    /**
     * Set by type 95 from the body's time key.
     */
    private int timer_num = 0;//PK时间片段

    /**
     * Filled by types 46 and 57. Type 57 stores the body's video_line in video_domain, while type
     * 46 stores it in video_line.
     */
    private String video_domain;
    private String video_line;
    private String video_flow;
    private int switchPk;
    private int roomcount;

    /**
     * Overrides the UserBase accessor with this class's own field, so any caller, even one holding
     * a UserBase reference, reads the value stored here. Type 1001 sets it from stealthCard,
     * falling back to 0.
     */
    @Override
    public int getStealthCard() {
        return stealthCard;
    }

    @Override
    public void setStealthCard(int stealthCard) {
        this.stealthCard = stealthCard;
    }

    private int stealthCard;//是否开启隐身卡
    /**
     * Combo totals set by type 9 (all three) and type 25 (price and multiplier only), from
     * win_totalprice, win_beishu and win_nums.
     */
    private long win_price;//连击总价值
    private int win_beishu;//连击总倍数
    private int win_num;//连击总数量
    /**
     * Display time; getTime fills it lazily from the clock when it has not been set.
     */
    private String time;

    /**
     * Filled from restype by types 8, 11 and 61. For type 25 with type "19", the body's result key
     * is stored here instead.
     */
    private int resType;

    /**
     * giftCount comes from giftcount or count depending on the type; attCount is set only by type
     * 31.
     */
    private int giftCount;
    private String giftName;
    private int attCount;

    @SuppressLint("SimpleDateFormat")
    public String getTime() {
        // When no time was set, the first call stores the current HH:mm into the field, so later
        // reads of the field keep that moment.
        if (time == null || time == "") {
            time = getTimeByDate();
        }
        return "";
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 通过 Date() 获取时间
     */
    @SuppressLint("SimpleDateFormat")
    public String getTimeByDate() {
        // A 24-hour clock with minutes, so a call at 2:05 pm yields "14:05". A new formatter is
        // created on each call, so no formatter instance is shared.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date());
    }


    /**
     * rank and less come from type 39. Type 35 reuses less for its zhu key.
     */
    private int rank;
    private int less;
    private String dstcredit;
    /**
     * Filled from minutes in types 34 and 35 and from time in type 40.
     */
    private long seconds;
    /**
     * String code used by types 21, 25, 34, 35 and 93. Type 21 compares it with "2" and "3", and
     * type 25 with "1", "6", "13" and "19".
     */
    private String type;// 这个type 是指25 里面某一类型 比如17

    /**
     * -1 until type 1006 supplies playTime.
     */
    private int playTime = -1;//礼物特效的播放时间
    /**
     * Public field with no setter or getter, and not written by parseJson; it starts false.
     */
    public boolean isShowCollectBtn = false;// 大业主背包收集光环的按钮的显隐

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }


    @Override
    public int getStar() {
        return star;
    }

    @Override
    public void setStar(int star) {
        this.star = star;
    }

    /**
     * srcPictureCard is set by types 1001, 3, 4, 8, 11, 61 and 23 with a fallback of 0.
     * dstPictureCard changes only through its setter.
     */
    private int srcPictureCard;
    private int dstPictureCard;

    public int getSrcPictureCard() {
        return srcPictureCard;
    }

    public void setSrcPictureCard(int srcPictureCard) {
        this.srcPictureCard = srcPictureCard;
    }

    public int getDstPictureCard() {
        return dstPictureCard;
    }

    public void setDstPictureCard(int dstPictureCard) {
        this.dstPictureCard = dstPictureCard;
    }

    // 个性标题徽章信息

    //送礼者个性标题id
    private int srcLoveLevel;

    /**
     * Override backed by this class's field, written by types 1001, 3, 8, 11 and 61 from the
     * loveLevel or srcLoveLevel key with a fallback of 0.
     */
    @Override
    public int getSrcLoveLevel() {
        return srcLoveLevel;
    }

    @Override
    public void setSrcLoveLevel(int srcLoveLevel) {
        this.srcLoveLevel = srcLoveLevel;
    }

    //送礼者个性标题名称
    private String srcLoveTitle;

    /**
     * Override backed by this class's field. It is empty rather than null after parsing a type
     * that reads it, because optString falls back to an empty string.
     */
    @Override
    public String getSrcLoveTitle() {
        return srcLoveTitle;
    }

    @Override
    public void setSrcLoveTitle(String srcLoveTitle) {
        this.srcLoveTitle = srcLoveTitle;
    }

    //送礼者个性标题徽章
    private int srcLoveBadge;

    @Override
    public int getSrcLoveBadge() {
        return srcLoveBadge;
    }

    @Override
    public void setSrcLoveBadge(int srcLoveBadge) {
        this.srcLoveBadge = srcLoveBadge;
    }

    /**
     * Filled only by type 46.
     */
    private String video_linedown;

    public String getVideo_linedown() {
        return video_linedown;
    }

    public void setVideo_linedown(String video_linedown) {
        this.video_linedown = video_linedown;
    }

    /**
     * Default 0 until type 92 supplies gepktype.
     */
    private int gepktype = 0;

    public int getGepktype() {
        return gepktype;
    }

    public void setGepktype(int gepktype) {
        this.gepktype = gepktype;
    }

    /**
     * Not written by parseJson; only the setter changes it.
     */
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getHotprice() {
        return hotprice;
    }

    public int getStreamerNum() {
        return streamerNum;
    }

    public void setStreamerNum(int streamerNum) {
        this.streamerNum = streamerNum;
    }

    public void setHotprice(long hotprice) {
        this.hotprice = hotprice;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getStreamerId() {
        return streamerId;
    }

    public void setStreamerId(int streamerId) {
        this.streamerId = streamerId;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public long getDstwealth() {
        return dstwealth;
    }

    public void setDstwealth(long dstwealth) {
        this.dstwealth = dstwealth;
    }

    public long getSrcwealth() {
        return srcwealth;
    }

    public void setSrcwealth(long srcwealth) {
        this.srcwealth = srcwealth;
    }

    public void setDstidentity(String dstidentity) {
        this.dstidentity = dstidentity;
    }

    public void setSrcidentity(String srcidentity) {
        this.srcidentity = srcidentity;
    }

    public String getDstidentity() {
        return dstidentity;
    }

    public String getSrcidentity() {
        return srcidentity;
    }

    /**
     * May return null when no type 26 message with gifts was parsed; see the field.
     */
    public List<GiftInfo> getEggRewardList() {
        return eggRewardList;
    }


    /**
     * Set by type 34 when its url contains "http:". Otherwise that url is turned into a room id
     * instead.
     */
    private String activityUrl;

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    /**
     * awardCount and awardGiftName are filled by types 26 and 90 from the keys of the same names.
     */
    private int awardCount;//谢谢惠顾所需礼物数量

    public int getAwardCount() {
        return awardCount;
    }

    public void setAwardCount(int awardCount) {
        this.awardCount = awardCount;
    }

    private String awardGiftName;//谢谢惠顾需要的礼物名

    public String getAwardGiftName() {
        return awardGiftName;
    }

    public void setAwardGiftName(String awardGiftName) {
        this.awardGiftName = awardGiftName;
    }

    public void setEggRewardList(List<GiftInfo> eggRewardList) {
        this.eggRewardList = eggRewardList;
    }

    //游戏新加
    private String game_id;


    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    /**
     * robotoffset is set by type 1001 from a string value. The redbag fields are all set by type
     * 71.
     */
    private int robotoffset;//机器人补差 	0关闭，1开启
    private String redbag_key;
    private int redbag_downtime;
    private int redbag_status;
    private int redbag_count;

    public int getRobotoffset() {
        return robotoffset;
    }

    public void setRobotoffset(int robotoffset) {
        this.robotoffset = robotoffset;
    }

    public String getRedbag_key() {
        return redbag_key;
    }

    public void setRedbag_key(String redbag_key) {
        this.redbag_key = redbag_key;
    }

    public int getRedbag_downtime() {
        return redbag_downtime;
    }

    public void setRedbag_downtime(int redbag_downtime) {
        this.redbag_downtime = redbag_downtime;
    }

    public int getRedbag_status() {
        return redbag_status;
    }

    public void setRedbag_status(int redbag_status) {
        this.redbag_status = redbag_status;
    }

    public int getRedbag_count() {
        return redbag_count;
    }

    public void setRedbag_count(int redbag_count) {
        this.redbag_count = redbag_count;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getTimer_num() {
        return timer_num;
    }

    public void setTimer_num(int timer_num) {
        this.timer_num = timer_num;
    }

    /**
     * Filled by types 8, 11 and 61, which read giftprice with optInt before widening it to long.
     */
    private long giftPrice;

    public long getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(long giftPrice) {
        this.giftPrice = giftPrice;
    }

    /**
     * Set by type 25 from subType.
     */
    private int subType;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Types 3 and 4 fall back to -1 when emojiId is absent; a fresh object holds 0.
     */
    private int emojiId;

    public int getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(int emojiId) {
        this.emojiId = emojiId;
    }


    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getVideo_domain() {
        return video_domain;
    }

    public void setVideo_domain(String video_domain) {
        this.video_domain = video_domain;
    }

    public String getVideo_line() {
        return video_line;
    }

    public void setVideo_line(String video_line) {
        this.video_line = video_line;
    }

    public int getSwitchPk() {
        return switchPk;
    }

    public void setSwitchPk(int switchPk) {
        this.switchPk = switchPk;
    }

    public String getVideo_flow() {
        return video_flow;
    }

    public void setVideo_flow(String video_flow) {
        this.video_flow = video_flow;
    }

    public int getOn_off() {
        return on_off;
    }

    public String getIntoRoomIdentity() {
        return intoRoomIdentity;
    }

    public void setIntoRoomIdentity(String intoRoomIdentity) {
        this.intoRoomIdentity = intoRoomIdentity;
    }

    public void setOn_off(int on_off) {
        this.on_off = on_off;
    }

    @Override
    public long getUid() {
        return uid;
    }

    @Override
    public void setUid(long uid) {
        this.uid = uid;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public String getMicIndex() {
        return micIndex;
    }

    public void setMicIndex(String micIndex) {
        this.micIndex = micIndex;
    }

    public int getMicStatus() {
        return micStatus;
    }

    public void setMicStatus(int micStatus) {
        this.micStatus = micStatus;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getIsplay() {
        return isplay;
    }

    public void setIsplay(String isplay) {
        this.isplay = isplay;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getDstmoney() {
        return dstmoney;
    }

    public void setDstmoney(long dstmoney) {
        this.dstmoney = dstmoney;
    }

    public long getDsttokencoin() {
        return dsttokencoin;
    }

    public void setDsttokencoin(long dsttokencoin) {
        this.dsttokencoin = dsttokencoin;
    }

    public List<UserBase> getUpdateUsers() {
        return updateUsers;
    }

    public void setUpdateUsers(List<UserBase> updateUsers) {
        this.updateUsers = updateUsers;
    }


    public int getDstlevel() {
        return dstlevel;
    }

    public void setDstlevel(int dstlevel) {
        this.dstlevel = dstlevel;
    }

    public int getSrclevel() {
        return srclevel;
    }

    public void setSrclevel(int srclevel) {
        this.srclevel = srclevel;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLess() {
        return less;
    }

    public void setLess(int less) {
        this.less = less;
    }

    public String getDstcredit() {
        return dstcredit;
    }

    public void setDstcredit(String dstcredit) {
        this.dstcredit = dstcredit;
    }

    public long getWin_price() {
        return win_price;
    }

    public void setWin_price(long win_price) {
        this.win_price = win_price;
    }

    public int getWin_beishu() {
        return win_beishu;
    }

    public void setWin_beishu(int win_beishu) {
        this.win_beishu = win_beishu;
    }

    public int getWin_num() {
        return win_num;
    }

    public void setWin_num(int win_num) {
        this.win_num = win_num;
    }

    public String getDstusername() {
        return dstusername;
    }

    public void setDstusername(String dstusername) {
        this.dstusername = dstusername;
    }

    public long getDstuid() {
        return dstuid;
    }

    public void setDstuid(long dstuid) {
        this.dstuid = dstuid;
    }

    @Override
    public int getOs() {
        return os;
    }

    @Override
    public void setOs(int os) {
        this.os = os;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getRoomcount() {
        return roomcount;
    }

    public void setRoomcount(int roomcount) {
        this.roomcount = roomcount;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * Set by type 25 from the body's price key.
     */
    private long price;

    /**
     * These fields are filled from the first element of type 79's activity array. When that array
     * is absent or empty, they keep their defaults, including activity_type 2 and openType 0.
     */
    private int id;
    private String posterurl;
    /**
     * Type 41 stores its whole activity array here as JSON text.
     */
    private String activity;
    private String posterbg;
    private int activity_type = 2;
    private int totalGeneration;
    private int openType = 0;
    private int curGeneration;
    private int anchorRid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPosterurl() {
        return posterurl;
    }

    public void setPosterurl(String posterurl) {
        this.posterurl = posterurl;
    }

    public String getPosterbg() {
        return posterbg;
    }

    public void setPosterbg(String posterbg) {
        this.posterbg = posterbg;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public int getTotalGeneration() {
        return totalGeneration;
    }

    public void setTotalGeneration(int totalGeneration) {
        this.totalGeneration = totalGeneration;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public int getCurGeneration() {
        return curGeneration;
    }

    public void setCurGeneration(int curGeneration) {
        this.curGeneration = curGeneration;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public int getAnchorRid() {
        return anchorRid;
    }

    public void setAnchorRid(int anchorRid) {
        this.anchorRid = anchorRid;
    }

    //json解析聊天信息
    public void parseJson(String json) {
        // Parses one message. The try block covers every branch, so a JSONException (bad text, or
        // a get call on a missing key) or a NullPointerException (missing msghead, msgbody or
        // nested object) ends parsing early and leaves the fields set before the failure in place.
        // NumberFormatException from the parseInt, parseLong and valueOf calls is not caught here
        // and reaches the caller.
        try {

            // Text that is not a JSON object, for example a bare array, throws here, before any
            // field is set.
            JSONObject objectAll = new JSONObject(json);

            // msgbody is read both as an object and as an array, and at most one of objectBody and
            // objectArray is non-null for a given message. Types 24 and 51 use the array; every
            // other branch uses the object.
            JSONObject objectHead = objectAll.optJSONObject("msghead");

            JSONObject objectBody = objectAll.optJSONObject("msgbody");

            JSONArray objectArray = objectAll.optJSONArray("msgbody");

            // A missing msghead makes objectHead null. This call then throws NullPointerException,
            // which the catch below absorbs, leaving msgId at 0.
            setMsgId(objectHead.optInt("msgid"));
            // rid and uid from the head act as defaults that many branches overwrite from the
            // body.
            setRid(objectHead.optString("rid"));
            setUid(objectHead.optLong("uid"));

            // Type 24 carries balance updates for several users at once as an array body.
            if (getMsgId() == 24) {
                // 主播收礼主播自身进行充值
                List<UserBase> userbaseList = new ArrayList<UserBase>();
                // An empty array produces an empty list, not null. A body that is an object leaves
                // objectArray null and throws here.
                for (int i = 0; i < objectArray.length(); i++) {// msgbody是一个数组,需要遍历
                    JSONObject object = objectArray.getJSONObject(i);

                    UserBase userBase = new UserBase();
                    userBase.setUid(object.optLong("uid"));
                    userBase.setMoney(object.optLong("money"));
                    userBase.setTokencoin(object.optLong("tokencoin"));

                    userbaseList.add(userBase);
                }
                setUpdateUsers(userbaseList);
            } else if (getMsgId() == 51) {
                // Type 51 keeps the array undecoded for the caller.
                setJsonArray(objectAll.optJSONArray("msgbody"));
            } else {
                // Types 3001 and 4001 only carry a result code.
                if (getMsgId() == 3001) {
                    setCode(objectBody.optInt("result"));
                } else {
                    if (getMsgId() == 4001) {
                        setCode(objectBody.optInt("result"));
                    } else {
                        // Type 1100 describes another user entering the room; the user fields come
                        // straight from the body.
                        if (getMsgId() == 1100) {
                            // 用户进入房间会话
                            setUid(objectBody.optLong("uid"));
                            // Adds a "00" prefix, so "12345" becomes "0012345" and an absent key
                            // gives "00". Type 1001 stores accountid without this prefix.
                            setAccountid("00" + objectBody.optString("accountid"));
                            setCarId(objectBody.optInt("carId"));
                            setNickname(parseNickName(objectBody.optString("nickname")));
                            setAvatarUrl120(objectBody.optString("headimage"));
                            setHeadimage120(objectBody.optString("headimage"));
                            setCarName(objectBody.optString("carName"));
                            setWealth(objectBody.optLong("wealth"));
                            setWealthlevel(objectBody.optInt("wealthlevel"));
                            setOs(objectBody.optInt("os"));
                            // Applied only when positive, so 0 or an absent key leaves the
                            // previous count. The same rule is used for types 1001, 2 and 1101.
                            int roomcount = objectBody.optInt("roomcount");
                            if (roomcount > 0) {
                                setRoomcount(roomcount);
                            }
                        } else if (getMsgId() == 1001) {// 自已进直播间返回自已的信息
                            // userinfo must be present, or the next line throws. When userinfo has
                            // no user object, none of the user fields are set, but roomcount and
                            // robotoffset below are still read.
                            JSONObject object = objectBody.optJSONObject("userinfo");
                            JSONObject userObj = object.optJSONObject("user");
                            if (userObj != null) {
                                // weight is read from userinfo itself, not from the nested user
                                // object.
                                super.setWeight(objectBody.optJSONObject("userinfo").optInt("weight"));
                                setAccountid(userObj.optString("accountid"));
                                setCarId(userObj.optInt("carId"));
                                setNickname(parseNickName(userObj.optString("nickname")));
                                setAvatarUrl120(userObj.optString("headimage120"));
                                setHeadimage120(userObj.optString("headimage120"));
                                setCarName(userObj.optString("carName"));
                                setMoney(userObj.optLong("money"));
                                setTokencoin(userObj.optInt("tokencoin"));
                                setVipId(userObj.optInt("vipId"));
                                setViplevel(userObj.optInt("viplevel"));
                                setWealthlevel(userObj.optInt("wealthlevel"));
                                setWealth(userObj.optLong("wealth"));
                                setOs(userObj.optInt("os"));
                                setManagerLevel(userObj.optInt("managerlevel"));
                                setGuardId(userObj.optInt("guardId"));
                                setGuardLevel(userObj.optInt("guardLevel"));
                                // dan, grade and gradeStar fall back to 0 when absent.
                                setDan(userObj.optInt("dan", 0));
                                setGrade(userObj.optInt("grade", 0));
                                setGradeStar(userObj.optInt("gradeStar", 0));
                                setLoveLevel(userObj.optInt("loveLevel"));
                                setScore(userObj.optLong("score"));
                                setStealthCard(userObj.optInt("stealthCard", 0));
                                setIntoRoomIdentity(userObj.optString("intoRoomIdentity"));
                                // srclevel repeats wealthlevel with a -1 fallback, while
                                // wealthlevel itself falls back to 0 through optInt.
                                setSrclevel(userObj.optInt("wealthlevel", -1));
                                setStar(userObj.optInt("star", 0));

                                // uid comes from the user object and is applied after the other
                                // fields, replacing the msghead uid. identity is read from the
                                // body, not from user, and defaults to "1".
                                long id = userObj.optLong("uid");
                                setSrcidentity(objectBody.optString("identity", "1"));
                                setSrcPictureCard(userObj.optInt("pictureCard", 0));
                                setUid(id);

                                setSrcLoveTitle(userObj.optString("loveTitle"));
                                setSrcLoveBadge(userObj.optInt("loveBadge", 0));
                                setSrcLoveLevel(userObj.optInt("loveLevel", 0));


                                // When this message describes the signed-in user (the global user
                                // exists and has the same uid), that user's love title, badge,
                                // level and stealth state are updated, and the badge list is
                                // rebuilt from badgeNew.
                                if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getUid() == id) {
                                    ZalvoTiaApplication.mUserBase.setSrcLoveTitle(userObj.optString("loveTitle"));
                                    ZalvoTiaApplication.mUserBase.setSrcLoveBadge(userObj.optInt("loveBadge", 0));
                                    ZalvoTiaApplication.mUserBase.setSrcLoveLevel(userObj.optInt("loveLevel", 0));
                                    ZalvoTiaApplication.mUserBase.setStealthState(userObj.optInt("stealthCard", 0));

                                    // If badgeNew is missing, jsonArray is null and the loop
                                    // throws after the love fields were already copied to the
                                    // global user. An empty array replaces the global list with an
                                    // empty one.
                                    JSONArray jsonArray = userObj.optJSONArray("badgeNew");
                                    ArrayList<BadgeNewBean> badgeNewList = new ArrayList<BadgeNewBean>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject badgeObj = jsonArray.getJSONObject(i);
                                        BadgeNewBean bean = new BadgeNewBean();
                                        bean.setId(badgeObj.optString("id"));
                                        bean.setName(badgeObj.optString("name"));
                                        bean.setStatus(badgeObj.optInt("status"));
                                        bean.setUrl(badgeObj.optString("url"));
                                        badgeNewList.add(bean);
                                    }
                                    ZalvoTiaApplication.mUserBase.setBadgeNew(badgeNewList);

                                }

                            }
                            // Reads userinfo again instead of reusing object; both refer to the
                            // same JSON value.
                            int roomcount = objectBody.optJSONObject("userinfo").optInt("roomcount");
                            if (roomcount > 0) {
                                setRoomcount(roomcount);
                            }

                            // robotoffset arrives as a string, so "1" sets 1. Empty or absent
                            // leaves the field unchanged, and non-digits make Integer.valueOf
                            // throw NumberFormatException.
                            String robotoffset = objectBody.optJSONObject("userinfo").optString("robotoffset");
                            if (!TextUtils.isEmpty(robotoffset)) {
                                setRobotoffset(Integer.valueOf(robotoffset));
                            }
                        } else if (getMsgId() == 8 || getMsgId() == 11 || getMsgId() == 61) {
                            // 用户赠送礼物会话(全服)
                            // 这里设置接收者名字方便接收礼物者的用户名记录
                            setNickname(parseNickName(objectBody.optString("srcnickname")));
                            // For gift types 8, 11 and 61, the sender fills the inherited fields
                            // (nickname, head image, uid, balances) and the receiver fills the dst
                            // fields.
                            setHeadimage120(objectBody.optString("srcheadimage"));
                            setUid(objectBody.optLong("srcuid"));
                            setDstuid(objectBody.optLong("dstuid"));
                            setDstusername(parseNickName(objectBody.optString("dstnickname")));
                            setGiftName(objectBody.optString("giftname"));
                            setGiftCount(objectBody.optInt("giftcount"));
                            // giftprice is read as int, then widened by setGiftPrice.
                            setGiftPrice(objectBody.optInt("giftprice"));
                            setGid(objectBody.optInt("gid"));
                            setResType(objectBody.optInt("restype"));
                            setDstcredit(objectBody.optString("dstcredit"));
                            setMoney(objectBody.optLong("srcleftmoney"));
                            setTokencoin(objectBody.optLong("srclefttokencoin"));
                            setDstmoney(objectBody.optLong("dstleftmoney"));
                            setDsttokencoin(objectBody.optLong("dstlefttokencoin"));
                            setGroup(objectBody.optInt("group"));
                            setIsGroup(objectBody.optInt("isGroup"));
                            setStreamerId(objectBody.optInt("streamerId"));
                            setStreamerNum(objectBody.optInt("streamerNum"));
                            setHotprice(objectBody.optLong("hotprice"));
                            //新加身份 财富值
                            setSrcidentity(objectBody.optString("srcidentity", "1"));
                            setDstidentity(objectBody.optString("dstidentity", "1"));
                            // Wealth values arrive as strings and go through Long.parseLong with a
                            // "-1" fallback: an absent key gives -1 and "2500" gives 2500. A
                            // present but empty or non-numeric value throws NumberFormatException.
                            setSrcwealth(Long.parseLong(objectBody.optString("srcwealth", "-1")));
                            setDstwealth(Long.parseLong(objectBody.optString("dstwealth", "-1")));

                            // Vip, guard and love levels are also parsed from strings with a "0"
                            // fallback, so srcVipId "3" becomes 3 and an absent key becomes 0.
                            setVipId(Integer.parseInt(objectBody.optString("srcVipId", "0")));
                            setGuardId(Integer.parseInt(objectBody.optString("srcGuardId", "0")));
                            setGuardLevel(Integer.parseInt(objectBody.optString("srcGuardLevel", "0")));
                            setLoveLevel(Integer.parseInt(objectBody.optString("srcLoveLevel", "0")));

                            // Key spellings must match the server exactly. This branch uses dstdan
                            // and srcdan in lower case but dstGradeStar in camel case, and type 3
                            // spells them dstDan and srcDan.
                            setDstDan(objectBody.optInt("dstdan", 0));
                            setDstGrade(objectBody.optInt("dstgrade", 0));
                            setDstGradeStar(objectBody.optInt("dstGradeStar", 0));
                            setDan(objectBody.optInt("srcdan", 0));
                            setGrade(objectBody.optInt("srcgrade", 0));
                            setGradeStar(objectBody.optInt("srcGradeStar", 0));

                            setSrcLoveTitle(objectBody.optString("srcLoveTitle"));
                            setSrcLoveBadge(objectBody.optInt("srcLoveBadge", 0));
                            // srcLoveLevel is read twice in this branch: as a string into
                            // loveLevel and as an int into the srcLoveLevel field.
                            setSrcLoveLevel(objectBody.optInt("srcLoveLevel", 0));

                            setSrcPictureCard(objectBody.optInt("srcPictureCard", 0));
                        } else if (getMsgId() == 4) {
                            // Type 4 uses the same sender and receiver keys as type 3 but carries
                            // no level, vip, guard or grade data.
                            setContent(objectBody.optString("content"));
                            setNickname(parseNickName(objectBody.optString("srcnickname")));
                            setDstuid(objectBody.optLong("dstuid"));
                            setOs(objectBody.optInt("os"));
                            setUid(objectBody.optLong("srcuid"));
                            setDstusername(parseNickName(objectBody.optString("dstnickname")));
                            setSrcPictureCard(objectBody.optInt("srcPictureCard", 0));
                            setEmojiId(objectBody.optInt("emojiId", -1));
                        } else if (getMsgId() == 3) {
                            setContent(objectBody.optString("content"));
                            setNickname(parseNickName(objectBody.optString("srcnickname")));
                            setDstuid(objectBody.optLong("dstuid"));
                            setOs(objectBody.optInt("os"));
                            setUid(objectBody.optLong("srcuid"));
                            setDstusername(parseNickName(objectBody.optString("dstnickname")));
                            // Levels fall back to -1, matching the field defaults, while vip,
                            // guard and love levels fall back to 0.
                            setDstlevel(objectBody.optInt("dstlevel", -1));
                            setSrclevel(objectBody.optInt("srclevel", -1));
                            setVipId(objectBody.optInt("srcVipId", 0));
                            setGuardId(objectBody.optInt("srcGuardId", 0));
                            setGuardLevel(objectBody.optInt("srcGuardLevel", 0));
                            setLoveLevel(objectBody.optInt("srcLoveLevel", 0));
                            setSrcPictureCard(objectBody.optInt("srcPictureCard", 0));

                            setDstDan(objectBody.optInt("dstDan", 0));
                            setDstGrade(objectBody.optInt("dstGrade", 0));
                            setDstGradeStar(objectBody.optInt("dstGradeStar", 0));
                            setDan(objectBody.optInt("srcDan", 0));
                            setGrade(objectBody.optInt("srcGrade", 0));
                            setGradeStar(objectBody.optInt("srcGradeStar", 0));

                            setEmojiId(objectBody.optInt("emojiId", -1));

                            setSrcLoveTitle(objectBody.optString("srcLoveTitle"));
                            setSrcLoveBadge(objectBody.optInt("srcLoveBadge", 0));
                            setSrcLoveLevel(objectBody.optInt("srcLoveLevel", 0));

                        } else if (getMsgId() == 9) {
                            // Type 9 carries combo results: who sent which gift to whom, with
                            // total price, multiplier and count.
                            setNickname(parseNickName(objectBody.optString("srcnickname")));
                            setUid(objectBody.optLong("srcuid"));
                            setDstuid(objectBody.optLong("dstuid"));
                            setDstusername(parseNickName(objectBody.optString("dstnickname")));
                            setGiftName(objectBody.optString("giftname"));
                            setGid(objectBody.optInt("gid"));
                            setWin_price(objectBody.optLong("win_totalprice"));
                            setWin_beishu(objectBody.optInt("win_beishu"));
                            setWin_num(objectBody.optInt("win_nums"));

                        } else if (getMsgId() == 18
                                || getMsgId() == 16
                                || getMsgId() == 17
                                || getMsgId() == 14
                                || getMsgId() == 15) {
                            // 坐骑进入直播间向全服公告消息
                            setNickname(parseNickName(objectBody.optString("srcnickname")));
                            // Types 14 to 18 carry only the two names and uids.
                            setDstuid(objectBody.optLong("dstuid"));
                            setUid(objectBody.optLong("srcuid"));
                            setDstusername(parseNickName(objectBody.optString("dstnickname")));
                        } else if (getMsgId() == 2 || getMsgId() == 1101) {
                            // This is the same object as objectBody; the whole body is kept in
                            // jsonObj for the caller.
                            JSONObject jsonRoomLeval = objectAll.optJSONObject("msgbody");
                            setJsonObj(jsonRoomLeval);
                            int roomcount = objectBody.optInt("roomcount");
                            if (roomcount > 0) {
                                setRoomcount(roomcount);
                            }
                        } else if (getMsgId() == 12 || getMsgId() == 13) {
                            // Types 12 and 13 share one branch; only type 13 also reads an avatar.
                            setContent(objectBody.optString("content"));
                            // The nickname is stored as received, without parseNickName, unlike
                            // most branches.
                            setNickname(objectBody.optString("srcnickname"));
                            setRid(objectBody.optString("rid"));
                            setDstusername(parseNickName(objectBody.optString("dstnickname")));
                            setRoomType(objectBody.optInt("roomtype"));
                            if (getMsgId() == 13) {
                                setAvatarUrl120(objectBody.optString("srcheadimage120"));// 头像
                            }
                            // srclevel is derived from the raw srcwealth through
                            // CommonUtils.getWealthLevel. getLong throws JSONException when
                            // srcwealth is absent, which stops the branch before uid, balances and
                            // hotprice are set.
                            setSrclevel(CommonUtils.getWealthLevel(objectBody.getLong("srcwealth")));// 财富等级
                            setUid(objectBody.optLong("srcuid"));
                            setDstuid(objectBody.optLong("dstuid"));
                            setMoney(objectBody.optLong("srcleftmoney"));
                            setTokencoin(objectBody.optLong("srclefttokencoin"));
                            setDstmoney(objectBody.optLong("dstleftmoney"));
                            setDsttokencoin(objectBody.optLong("dstlefttokencoin"));
                            setHotprice(objectBody.optLong("hotprice"));
                        } else if (getMsgId() == 25) {// 钻石票送礼
                            // optString gives "" for an absent type, which takes the first branch
                            // because it is not "19".
                            String type = objectBody.optString("type");
                            if (!type.equals("19")) {
                                // This uid is read from the top-level object, not from msgbody.
                                setUid(objectAll.optLong("srcuid"));
                                String nickName = "";
                                // Sub-types "1", "6" and "13" name the sender under srcnickname;
                                // every other sub-type uses nickname.
                                if (type.equals("1") || type.equals("6") || type.equals("13")) {
                                    nickName = objectBody.optString("srcnickname");
                                } else {
                                    nickName = objectBody.optString("nickname");
                                }
                                setNickname(parseNickName(nickName));
                                setDstuid(objectBody.optLong("dstuid"));
                                setDstusername(parseNickName(objectBody.optString("dstnickname")));
                                setGiftName(objectBody.optString("giftname"));
                                setGiftCount(objectBody.optInt("count"));
                                setGid(objectBody.optInt("gid"));
                                setType(type);
                                setSubType(objectBody.optInt("subType"));// 红包用
                                setPrice(objectBody.optLong("price"));
                                setRid(objectBody.optString("rid"));
                                setRoomType(objectBody.optInt("roomtype"));
                                setWin_price(objectBody.optLong("win_totalprice"));
                                setWin_beishu(objectBody.optInt("win_beishu"));
                                setNumber(objectBody.optInt("number"));
                                setGameName(objectBody.optString("gamename"));
                            } else {
                                // Sub-type "19" keeps only the names, the result code (in
                                // resType), the type and the rid string.
                                setNickname(parseNickName(objectBody.optString("srcnickname")));
                                setDstusername(parseNickName(objectBody.optString("dstnickname")));
                                setResType(objectBody.optInt("result"));
                                setType(type);
                                String url = objectBody.optString("rid");
                                setRid(url);
                            }
                        } else if (getMsgId() == 31) {
                            // Type 31 carries only a count.
                            setAttCount(objectBody.optInt("count"));
                        } else if (getMsgId() == 23) {// 用户赠送礼物会话(全服)
                            setNickname(parseNickName(objectBody.optString("srcnickname")));
                            setHeadimage120(objectBody.optString("srcheadimage"));
                            setUid(objectBody.optLong("srcuid"));
                            setDstuid(objectBody.optLong("dstuid"));
                            setDstusername(parseNickName(objectBody.optString("dstnickname")));
                            setGiftCount(objectBody.optInt("giftcount"));
                            setGid(objectBody.optInt("gid"));
                            setDstcredit(objectBody.optString("dstcredit"));
                            // Type 23 always gets the fixed gift name "沙发" rather than a name from
                            // the body.
                            setGiftName("沙发");
                            setStealthState(objectBody.optInt("stealthState"));
                            setAvatarUrl120(objectBody.optString("srcheadimage120"));// 头像
                            setMoney(objectBody.optLong("srcleftmoney"));
                            setTokencoin(objectBody.optLong("srclefttokencoin"));
                            // wealth falls back to -1 here, while the srcwealth and dstwealth
                            // strings below are parsed as in types 8, 11 and 61.
                            setWealth(objectBody.optLong("wealth", -1));

                            setSrcwealth(Long.parseLong(objectBody.optString("srcwealth", "-1")));
                            setDstwealth(Long.parseLong(objectBody.optString("dstwealth", "-1")));

                            setVipId(Integer.parseInt(objectBody.optString("srcVipId", "0")));
                            setGuardId(Integer.parseInt(objectBody.optString("srcGuardId", "0")));
                            setGuardLevel(Integer.parseInt(objectBody.optString("srcGuardLevel", "0")));
                            setLoveLevel(Integer.parseInt(objectBody.optString("srcLoveLevel", "0")));

                            setDstDan(objectBody.optInt("dstdan", 0));
                            setDstGrade(objectBody.optInt("dstgrade", 0));
                            setDstGradeStar(objectBody.optInt("dstGradeStar", 0));
                            setDan(objectBody.optInt("srcdan", 0));
                            setGrade(objectBody.optInt("srcgrade", 0));
                            setGradeStar(objectBody.optInt("srcGradeStar", 0));
                            setSrcPictureCard(objectBody.optInt("srcPictureCard", 0));
                        } else if (getMsgId() == 41) {
                            // The activity array is kept as JSON text. When the key is absent,
                            // toString on null throws NullPointerException and the field stays
                            // unset.
                            setActivity(objectBody.optJSONArray("activity").toString());
                        } else if (getMsgId() == 21) {
                            // The type field is written first because the checks below read it.
                            // "2" takes balances from asset, "3" takes dstcredit from bill, and
                            // any other value reads neither; a missing asset or bill object throws
                            // NullPointerException.
                            setType(objectBody.optString("type"));
                            setContent(objectBody.optString("content"));
                            if ("2".equals(type)) {
                                JSONObject assetObject = objectBody.optJSONObject("asset");
                                setMoney(assetObject.optLong("money"));
                                setTokencoin(assetObject.optLong("tokencoin"));
                            } else if ("3".equals(type)) {
                                JSONObject assetObject = objectBody.optJSONObject("bill");
                                setDstcredit(assetObject.optString("dstcredit"));
                            }
                        } else if (getMsgId() == 39) {
                            // Type 39 fills less and rank from the single-man keys.
                            setLess(objectBody.optInt("less_singleman"));
                            setRank(objectBody.optInt("rank_singleman"));
                        } else if (getMsgId() == 34) {
                            // When srcuser is present, a sentence is built instead of using
                            // content. For example, srcuser "A", dstuser "B", mictype "1" and mic
                            // "2" give "A 把 B 抱上了2". A mictype other than "1" or "2" leaves out
                            // the verb ending.
                            StringBuffer sb = new StringBuffer();
                            if (!TextUtils.isEmpty(objectBody.optString("srcuser"))) {
                                sb.append(objectBody.optString("srcuser") + " 把 ");
                                sb.append(objectBody.optString("dstuser") + " 抱");
                                if ("1".equals(objectBody.optString("mictype"))) {
                                    sb.append("上了");
                                } else if ("2".equals(objectBody.optString("mictype"))) {
                                    sb.append("下了");
                                }
                                sb.append(objectBody.optString("mic"));
                                setContent(sb.toString());
                            } else {
                                setContent(objectBody.optString("content"));
                            }
                            // A url containing "http:" becomes activityUrl and leaves rid as set
                            // from msghead. Any other non-empty url is treated as a room id.
                            if (!TextUtils.isEmpty(objectBody.optString("url"))) {
                                if (objectBody.optString("url").contains("http:"))
                                    setActivityUrl(objectBody.optString("url") + "");
                                else {
                                    // 存放房间id
                                    String rid = objectBody.optString("url").contains("/") ? objectBody.optString("url").replace("/", "") : "0";
                                    setRid(rid);
                                }
                            } else {
                                // 无值时默认0
                                setRid("0");
                            }
                            setGame_id(objectBody.optString("game_id"));
                            // The names for type 34 are stored as received, without parseNickName.
                            setNickname(objectBody.optString("srcname"));
                            setGid(objectBody.optInt("gid"));
                            setType(objectBody.optString("type"));
                            setGiftName(objectBody.optString("giftname"));
                            setDstusername(objectBody.optString("dstname"));
                            setRoomType(objectBody.optInt("room_type"));
                            // wealthlevel is filled from the key wealth, read as int.
                            setWealthlevel(objectBody.optInt("wealth"));
                            setGiftCount(objectBody.optInt("count"));
                            setIsplay(objectBody.optString("is_play"));
                            // seconds is filled from the minutes key with optInt.
                            setSeconds(objectBody.optInt("minutes"));
                            setDstlevel(objectBody.optInt("dstlevel"));
                            setSrclevel(objectBody.optInt("srclevel"));
                        } else if (getMsgId() == 35) {
                            setContent(objectBody.optString("content"));
                            setNickname(objectBody.optString("srcname"));
                            setType(objectBody.optString("type"));

                            setGiftName(objectBody.optString("giftname"));

                            setDstusername(objectBody.optString("dstname"));

                            setWealthlevel(objectBody.optInt("wealth"));
                            Log.i("ChatMessage", "财富等级" + objectBody.optInt("wealth"));
                            setGiftCount(objectBody.optInt("count"));
                            // url 存放房间号
                            setRid(objectBody.optString("url").replace("/", ""));
                            setIsplay(objectBody.optString("is_play"));
                            setSeconds(objectBody.optInt("minutes"));
                            setDstlevel(objectBody.optInt("dstlevel"));
                            setSrclevel(objectBody.optInt("srclevel"));

                            // The zhu key is stored in less.
                            setLess(objectBody.optInt("zhu"));
                        } else if (getMsgId() == 26) { //活动公告消息
                            setGid(objectBody.optInt("gid"));
                            setContent(objectBody.optString("content"));
                            setNickname(parseNickName(objectBody.optString("nickname")));
                            setGiftName(objectBody.optString("giftname"));
                            setGiftCount(objectBody.optInt("count"));
                            setUid(objectBody.optLong("srcuid"));

                            // getJSONArray throws JSONException when giftArr is absent, so
                            // awardGiftName and awardCount below are then left unset.
                            JSONArray giftArr = objectBody.getJSONArray("giftArr");
                            if (giftArr.length() > 0) {
                                List<GiftInfo> giftInfoList = new ArrayList<GiftInfo>();
                                for (int i = 0; i < giftArr.length(); i++) {
                                    GiftInfo info = new GiftInfo();
                                    // Each element is cast to JSONObject; the list keeps the order
                                    // of the array.
                                    JSONObject obj = (JSONObject) giftArr.get(i);
                                    info.setGid(obj.optInt("giftgid"));
                                    info.setName(obj.optString("giftname"));
                                    info.setNum(obj.optInt("giftcount"));
                                    giftInfoList.add(info);
                                }

                                setEggRewardList(giftInfoList);
                            }
                            setAwardGiftName(objectBody.optString("awardGiftName"));
                            setAwardCount(objectBody.optInt("awardCount"));
                        } else if (getMsgId() == 90) { //活动公告消息
                            setGid(objectBody.optInt("gid"));
                            setNickname(parseNickName(objectBody.optString("nickname")));
                            setGiftName(objectBody.optString("giftname"));
                            String giftcount = objectBody.optString("count");
                            // count arrives as a string, so "5" gives 5. An absent key gives "",
                            // and parseInt then throws NumberFormatException.
                            int gcount = Integer.parseInt(giftcount);
                            setGiftCount(gcount);
                            setAwardGiftName(objectBody.optString("awardGiftName"));
                            setAwardCount(objectBody.optInt("awardCount"));
                        } else if (getMsgId() == 40) {
                            // Type 40 stores the body's time in seconds.
                            setSeconds(objectBody.optLong("time"));
                        } else if (getMsgId() == 36) {// 欢离开始（需要战力）
                            // Type 36 carries a gift id and a count under nums.
                            setGid(objectBody.optInt("gid"));
                            int nums = objectBody.optInt("nums");
                            setGiftCount(nums);
                        } else if (getMsgId() == 19) {
                            setCode(objectBody.optInt("result"));
                        } else if (getMsgId() == 48) {// 机器人上麦下麦
                            setMicIndex(objectBody.optString("mic"));
                            // status is a string converted with Integer.valueOf, so "1" gives 1; a
                            // non-numeric value throws NumberFormatException.
                            setMicStatus(Integer.valueOf(objectBody.optString("status")));
                        } else if (getMsgId() == 46) {// 多人版房间消息提醒
                            // Types 45 to 47 all set uid from the body's uid key, replacing the
                            // msghead uid. Type 46 adds the stream lines and type 47 the room id.
                            setUid(objectBody.optLong("uid"));
                            setMicIndex(objectBody.optString("mic"));
                            setAnchorRid(objectBody.optInt("anchorRid"));
                            setVideo_linedown(objectBody.optString("video_linedown"));
                            setVideo_flow(objectBody.optString("video_flow"));
                            setVideo_line(objectBody.optString("video_line"));
                        } else if (getMsgId() == 47) {// 多人版房间消息提醒
                            setUid(objectBody.optLong("uid"));
                            setMicIndex(objectBody.optString("mic"));
                            String url = objectBody.optString("rid");
                            setRid(url);
                        } else if (getMsgId() == 45) {// 多人版房间消息提醒
                            setUid(objectBody.optLong("uid"));
                        } else if (getMsgId() == 49) {// 多人版点赞消息通知
                            setOn_off(objectBody.optInt("on_off"));
                        } else if (getMsgId() == 56) {
                            // Types 56 and 55 keep the whole body undecoded in jsonObj.
                            setJsonObj(objectBody);
                        } else if (getMsgId() == 55) {
                            setJsonObj(objectBody);
                        } else if (getMsgId() == 57) {
                            // Type 57 stores the body's video_line in video_domain.
                            setVideo_domain(objectBody.optString("video_line"));
                            setVideo_flow(objectBody.optString("video_flow"));
                        } else if (getMsgId() == 38) {
                            //1:PK;2:连麦
                            setSwitchPk(objectBody.optInt("pkSwitch"));
                        } else if (getMsgId() == 93) {
                            // Types 93, 92 and 59 each carry a single value.
                            setType(objectBody.optString("type"));
                        } else if (getMsgId() == 92) {
                            setGepktype(objectBody.optInt("gepktype"));
                        } else if (getMsgId() == 59) {
                            setSendType(objectBody.optInt("sendType"));
                        } else if (getMsgId() == 79) {//直播间的广播
                            JSONArray activityArr = objectBody.optJSONArray("activity");
                            // Only the first activity entry is read; later entries are ignored.
                            if (activityArr != null && activityArr.length() > 0) {
                                JSONObject obj = (JSONObject) activityArr.get(0);
                                setId(obj.optInt("id"));
                                setGid(obj.optInt("gid"));
                                setCurGeneration(obj.optInt("curGeneration"));
                                setPosterurl(obj.optString("posterurl"));
                                setPosterbg(obj.optString("posterbg"));
                                setActivity_type(obj.optInt("activity_type"));
                                setOpenType(obj.optInt("openType"));
                                setTotalGeneration(obj.optInt("totalGeneration"));
                            }
                        } else if (getMsgId() == 90) {
                            setGid(objectBody.optInt("gid"));
                            setNickname(parseNickName(objectBody.optString("nickname")));
                            setGiftName(objectBody.optString("giftname"));
                            String giftcount = objectBody.optString("count");
                            int gcount = Integer.parseInt(giftcount);
                            setGiftCount(gcount);
                        } else if (getMsgId() == 71) {
                            // Type 71 fills all four red-bag fields from keys of the same names.
                            setRedbag_count(objectBody.optInt("redbag_count"));
                            setRedbag_downtime(objectBody.optInt("redbag_downtime"));
                            setRedbag_status(objectBody.optInt("redbag_status"));
                            setRedbag_key(objectBody.optString("redbag_key"));
                        } else if (getMsgId() == 95) {
                            // Type 95 stores its time value in timer_num.
                            setTimer_num(objectBody.optInt("time"));
                        } else if (getMsgId() == 96) {// pk 价值变化
                            // The PK total is kept as the string received.
                            setPkPrice(objectBody.optString("totalprice"));
                            setPkPriceAnchorUid(objectBody.optLong("uid"));
                        } else if (getMsgId() == 94) {
                            // getInt throws JSONException when is_pk is absent. Values other than
                            // 1 and 2 set only is_pk.
                            setIs_pk(objectBody.getInt("is_pk"));
                            if (objectBody.getInt("is_pk") == 1) {
                                Gson gson = new Gson();
                                // Gson maps the body's keys onto PKData fields by name.
                                // setIs_pk(1) writes the value just stored again.
                                PKData mPkData = gson.fromJson(objectBody.toString(), PKData.class);
                                setIs_pk(1);
                                setmPkData(mPkData);
                            } else if (objectBody.getInt("is_pk") == 2) {
                                Gson gson = new Gson();
                                PKResult mPkResult = gson.fromJson(objectBody.toString(), PKResult.class);
                                setPkresult(mPkResult);
                            }
                        } else if (getMsgId() == 97) {
                            setSaveType(objectBody.optInt("type"));
                            // saveType 1 and 2 keep a room id; 3 and 4 decode bhouse. Other values
                            // set only saveType.
                            if (getSaveType() == 1 || getSaveType() == 2) {
                                setSaveRid(objectBody.optString("rid"));
                            }
                            if (getSaveType() == 3 || getSaveType() == 4) {
                                Gson gson = new Gson();
                                // optString returns a nested object's JSON text, which Gson then
                                // reads into PKBlackHouse.
                                PKBlackHouse mBlackHouse = gson.fromJson(objectBody.optString("bhouse"), PKBlackHouse.class);
                                setBhouse(mBlackHouse);
                            }
                        } else if (getMsgId() == 98) {
                            setResource(objectBody.optString("resource"));
                            setHotprice(objectBody.optLong("hotprice"));
                            setContent(objectBody.optString("content"));
                        } else if (getMsgId() == 99) {// 财神榜
                            // A missing user object throws NullPointerException. getLong and
                            // getInt throw JSONException when score or loveLevel is absent.
                            JSONObject userObj = objectBody.optJSONObject("user");
                            setScore(userObj.getLong("score"));
                            setLoveLevel(userObj.getInt("loveLevel"));
                        } else if (getMsgId() == 63) {
                            // Type 63 fills starKey, voiceStar and natureType.
                            setStarKey(objectBody.optString("key"));//验证key -- parentGroupId
                            setVoiceStar(objectBody.optInt("voiceStar")); // 0 免费  1 专属
                            setNatureType(objectBody.optInt("type"));//原谅台自然灯，NatureType  => 1连麦开播, 2发图开播
                        } else if (getMsgId() == 62) {
                            // Type 62 sets the voice-live flag and a room id through UserBase
                            // setters.
                            setInVoiceLive(objectBody.optInt("inVoiceLive"));//主播 0非连麦直播 1连麦直播 -- IsVoiceLive
                            setInRid(objectBody.optString("rid"));//房间
                        } else if (getMsgId() == 1006) {
                            // Type 1006 sets a gift id and its effect play time, then logs the
                            // gift id.
                            setGid(objectBody.optInt("gid"));//礼物 id
                            setPlayTime(objectBody.optInt("playTime"));//播放时长
                            LogUtil2.d("MESSAGE_ACHIEVE_EFFECT----- gid = " + getGid());
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Parse errors are logged with a stack trace and not rethrown, so the caller gets a
            // partly filled object.
            LogUtil2.d("-------JSONException-------" + e.toString() + "");
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException from any missing object is logged without a stack trace,
            // leaving the object as it was at that point.
            LogUtil2.d("-------NullPointerException-------" + e.toString() + "");
        }
    }


    public String getStarKey() {
        return starKey;
    }

    public void setStarKey(String starKey) {
        this.starKey = starKey;
    }

    /**
     * Both set only by type 63.
     */
    private String starKey;
    private int voiceStar;

    public int getVoiceStar() {
        return voiceStar;
    }

    public void setVoiceStar(int voiceStar) {
        this.voiceStar = voiceStar;
    }

    public int getNatureType() {
        return natureType;
    }

    public void setNatureType(int natureType) {
        this.natureType = natureType;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getAttCount() {
        return attCount;
    }

    public void setAttCount(int attCount) {
        this.attCount = attCount;
    }

    private String parseNickName(String returnStr) {
        // Turns HTML in the name into plain text, so "<b>Ann</b>" becomes "Ann" and "&amp;"
        // becomes "&". The input is always a string from optString, which is never null.
        String nickName = Html.fromHtml(returnStr).toString();
        // A blank result, such as one from "" or "   ", becomes a single space, so the stored name
        // is never empty.
        if (nickName == null || nickName.trim().equals("")) {
            nickName = " ";
        }
        return nickName;
    }

    @Override
    public String toString() {
        // Lists the message fields most branches set, plus jsonArray and jsonObj printed as their
        // JSON text. Fields such as the PK objects, the activity poster data and the wealth values
        // are not included.
        return "ChatMessage [content=" + content + ", msgId=" + msgId + ", os=" + os + ", dstusername=" + dstusername + ", dstuid=" + dstuid + ", dstmoney=" + dstmoney + ", dsttokencoin=" + dsttokencoin + ", code=" + code + ", isplay="
                + isplay + ", dstlevel=" + dstlevel + ", srclevel=" + srclevel + ", micIndex=" + micIndex + ", micStatus=" + micStatus + ", on_off=" + on_off + ", intoRoomIdentity=" + intoRoomIdentity + ", sendType=" + sendType
                + ", dstcredit=" + dstcredit + ", price=" + price + ", resType=" + resType + ", giftCount=" + giftCount + ", giftName=" + giftName + ", gid=" + gid + ", time=" + time + ", roomcount=" + roomcount
                 + ", stealthCard=" + stealthCard + ", win_price=" + win_price + ", win_beishu=" + win_beishu + ", win_num=" + win_num + ", attCount=" + attCount + ", less=" + less + ", rank=" + rank + ", type=" + type
                + ", subType=" + subType + ", seconds=" + seconds + ", switchPk=" + switchPk + ", video_line=" + video_line + ", video_flow=" + video_flow + ", uid=" + uid + ", updateUsers="
                + updateUsers + ", jsonArray=" + jsonArray + ", jsonObj=" + jsonObj + ", roomType=" + roomType + ", activity=" + activity + "]";
    }
}
