/*
 * Serializable bundle of one room's state: identifiers, profile fields, counters, video and game
 * server addresses, share text, activity and voice settings. It also holds nested objects for red
 * packets, share data, a PK black house and voice mic info. Apart from equals and hashCode, every
 * member is a field with a getter and setter that store and return values as given. Identity rests
 * only on rid, so two objects with the same rid are treated as one room whatever their other
 * fields hold.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

public class RoomInfo implements Serializable {

    /**
     * Keeping this id fixed lets serialized forms stay readable after fields are added or removed;
     * fields missing from the stream get their default values.
     */
    private static final long serialVersionUID = 1L;

    private String city;// 城市
    private int signed;// 是否签约主播
    private String inrid; //房间标识

    private int inVoiceLive;
    private long score;//积分
    private int guardLevel;//守护等级
    private int guardId;//守护id
    private int loveLevel;//密友等级

    /**
     * Nested objects such as redbag, bhouse, share, voiceMicInfo and the activity list are
     * serialized with the room. Each one that is not null must itself be Serializable, or
     * writeObject throws NotSerializableException.
     */
    private RedPacket redbag;

    private int blackHouse;//小黑屋

    //PK小黑屋
    private PKBlackHouse bhouse;


    /* 分享信息 */
    private String shareUrl;
    private String shareContent;
    private String shareTitle;
    private String shareImage;
    private String g_port;
    private int signStatus;
    private int is_anchor;
    private long wealth;
    private String roomtoken;// 房间token
    /**
     * Defaults to -1 rather than 0, so a room whose artistuid was never set reads -1.
     */
    private int artistuid = -1;
    private String accountid;//用户id
    private String nickname;// 昵称
    private String g_ip;
    private String video_domain;//视频服务器ip
    private String video_port;//视频服务器port
    private String video_flow;//视频线路
    private String headimage;// 头像
    private int fans_count;// 粉丝数量
    private int rid;// 房间号
    private int uid;
    private int usercount;// 用户数量
    private int lovenum; // 心数量
    private int creditlevel;// 等级


    /**
     * credit is a String and creditlevel is a separate int; neither setter updates the other.
     */
    private String credit;
    private String activity_version;

    /**
     * activity_version is a String kept beside the activity list; nothing here compares or ties
     * the two.
     */
    private List<ActivityInformation> activity;


    private boolean is_kicked;//是否被踢过
    private boolean is_block;


    /**
     * roomType and price start at 0, the same value Java gives an int field by default.
     */
    private int roomType = 0;
    private int price = 0;

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public int getIs_anchor() {
        return is_anchor;
    }

    public void setIs_anchor(int is_anchor) {
        this.is_anchor = is_anchor;
    }

    public long getWealth() {
        return wealth;
    }

    public void setWealth(long wealth) {
        this.wealth = wealth;
    }

    public String getActivity_version() {
        return activity_version;
    }

    public void setActivity_version(String activity_version) {
        this.activity_version = activity_version;
    }

    public List<ActivityInformation> getActivity() {
        return activity;
    }

    public void setActivity(List<ActivityInformation> activity) {
        this.activity = activity;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    public int getLovenum() {
        return lovenum;
    }

    public void setLovenum(int lovenum) {
        this.lovenum = lovenum;
    }

    public int getCreditlevel() {
        return creditlevel;
    }

    public void setCreditlevel(int creditlevel) {
        this.creditlevel = creditlevel;
    }

    public int getArtistuid() {
        return artistuid;
    }

    public void setArtistuid(int artistuid) {
        this.artistuid = artistuid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getRoomtoken() {
        return roomtoken;
    }

    public void setRoomtoken(String roomtoken) {
        this.roomtoken = roomtoken;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * status and several later fields are declared between methods; where a field sits in the
     * class body makes no difference to its accessors.
     */
    private int status;


    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }


    /**
     * share holds a ShareInfo object, while shareUrl, shareContent, shareTitle and shareImage are
     * separate strings; the setters of one do not touch the other.
     */
    private ShareInfo share;

    public ShareInfo getShare() {
        return share;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    /**
     * game12ip and game12port are Strings, as are g_ip, g_port and video_port, so no numeric check
     * is made here.
     */
    private String game12ip;
    private String game12port;


    public String getGame12ip() {
        return game12ip;
    }

    public void setGame12ip(String game12ip) {
        this.game12ip = game12ip;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public String getG_ip() {
        return g_ip;
    }

    public void setG_ip(String g_ip) {
        this.g_ip = g_ip;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    private String opentime;

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getVideo_domain() {
        return video_domain;
    }

    public void setVideo_domain(String video_domain) {
        this.video_domain = video_domain;
    }

    public String getVideo_port() {
        return video_port;
    }

    public void setVideo_port(String video_port) {
        this.video_port = video_port;
    }

    private String phonehallposter;

    public String getPhonehallposter() {
        return phonehallposter;
    }

    public void setPhonehallposter(String phonehallposter) {
        this.phonehallposter = phonehallposter;
    }

    public String getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(String activity_status) {
        this.activity_status = activity_status;
    }

    private String activity_status;


    public long getHotprice() {
        return hotprice;
    }

    public void setHotprice(long hotprice) {
        this.hotprice = hotprice;
    }

    /**
     * Set to 0 explicitly, the same value a long field gets by default.
     */
    private long hotprice = 0;

    /**
     * The boolean getters are named after the field as it stands, isfollow() and isbanspeek().
     */
    public boolean isfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }

    public boolean isbanspeek() {
        return isbanspeek;
    }

    public void setIsbanspeek(boolean isbanspeek) {
        this.isbanspeek = isbanspeek;
    }

    /**
     * Both start false until they are set.
     */
    private boolean isfollow;
    private boolean isbanspeek;

    private String publicnotice;


    public boolean isIs_kicked() {
        return is_kicked;
    }

    public void setIs_kicked(boolean is_kicked) {
        this.is_kicked = is_kicked;
    }


    /**
     * isIs_block and is_block return the same field, so either name reads the one value set by
     * setIs_block.
     */
    public boolean isIs_block() {
        return is_block;
    }

    public boolean is_block() {
        return is_block;
    }

    public void setIs_block(boolean is_block) {
        this.is_block = is_block;
    }

    /**
     * isBlack is an int, separate from the boolean is_block and the int blackHouse; no setter
     * links them.
     */
    public int getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    private int isBlack;

    public String getPublicnotice() {
        return publicnotice;
    }

    public void setPublicnotice(String publicnotice) {
        this.publicnotice = publicnotice;
    }

    public String getGame12port() {
        return game12port;
    }

    public void setGame12port(String game12port) {
        this.game12port = game12port;
    }

    public String getM_s() {
        return m_s;
    }

    public void setM_s(String m_s) {
        this.m_s = m_s;
    }

    private String m_s;


    public String getLiveup_domain() {
        return liveup_domain;
    }

    public void setLiveup_domain(String liveup_domain) {
        this.liveup_domain = liveup_domain;
    }

    private String liveup_domain;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public String getInrid() {
        return inrid;
    }

    public void setInrid(String inrid) {
        this.inrid = inrid;
    }

    public int getInVoiceLive() {
        return inVoiceLive;
    }

    public void setInVoiceLive(int inVoiceLive) {
        this.inVoiceLive = inVoiceLive;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }

    public int getGuardId() {
        return guardId;
    }

    public void setGuardId(int guardId) {
        this.guardId = guardId;
    }

    public int getLoveLevel() {
        return loveLevel;
    }

    public void setLoveLevel(int loveLevel) {
        this.loveLevel = loveLevel;
    }

    public int getBlackHouse() {
        return blackHouse;
    }

    public void setBlackHouse(int blackHouse) {
        this.blackHouse = blackHouse;
    }

    public PKBlackHouse getBhouse() {
        return bhouse;
    }

    public void setBhouse(PKBlackHouse bhouse) {
        this.bhouse = bhouse;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public VoiceMicInfo getVoiceMicInfo() {
        return voiceMicInfo;
    }

    public void setVoiceMicInfo(VoiceMicInfo voiceMicInfo) {
        this.voiceMicInfo = voiceMicInfo;
    }

    private VoiceMicInfo voiceMicInfo;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public RedPacket getRedbag() {
        return redbag;
    }

    public void setRedbag(RedPacket redbag) {
        this.redbag = redbag;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    private String province;

    public String getFbadge() {
        return fbadge;
    }

    public void setFbadge(String fbadge) {
        this.fbadge = fbadge;
    }

    private String fbadge;


    /**
     * anchorWealth is a String, separate from the long wealth field.
     */
    public String getAnchorWealth() {
        return anchorWealth;
    }

    public void setAnchorWealth(String anchorWealth) {
        this.anchorWealth = anchorWealth;
    }

    private String anchorWealth;


    public String getMobileliveimg() {
        return mobileliveimg;
    }

    public void setMobileliveimg(String mobileliveimg) {
        this.mobileliveimg = mobileliveimg;
    }

    public String getMobilelivetitle() {
        return mobilelivetitle;
    }

    public void setMobilelivetitle(String mobilelivetitle) {
        this.mobilelivetitle = mobilelivetitle;
    }

    private String mobileliveimg;//房间背景
    private String mobilelivetitle;//房间标题

    public String getG_port() {
        return g_port;
    }

    public void setG_port(String g_port) {
        this.g_port = g_port;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getVoiceStar() {
        return voiceStar;
    }

    public void setVoiceStar(int voiceStar) {
        this.voiceStar = voiceStar;
    }

    public String getVoiceKey() {
        return voiceKey;
    }

    public void setVoiceKey(String voiceKey) {
        this.voiceKey = voiceKey;
    }

    /**
     * sendType, voiceStar and voiceKey have no initializer, so the ints read 0 and voiceKey reads
     * null until assigned.
     */
    private int sendType;
    private int voiceStar;//声音主播等级
    private String voiceKey;

    public String getVideo_flow() {
        return video_flow;
    }

    public void setVideo_flow(String video_flow) {
        this.video_flow = video_flow;
    }


    /**
     * Equality depends only on rid. For example, two objects with rid 1001 but a different
     * nickname and usercount are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument returns false before getClass is called on it.
        if (o == null) {
            return false;
        }
        // Matching getClass rather than using instanceof means a subclass instance is not equal to
        // a plain RoomInfo, which keeps equals symmetric.
        if (getClass() != o.getClass()) {
            return false;
        }
        RoomInfo other = (RoomInfo) o;
        if (rid == other.rid)
            return true;
        return false;
    }

    /**
     * Returns rid itself, so rid 1001 gives 1001, which keeps hashCode consistent with equals. rid
     * must not change while the object is a key in a HashMap or an element of a HashSet, or
     * lookups will miss it.
     */
    @Override
    public int hashCode() {
        return rid;
    }

    public String getVideoline() {
        return videoline;
    }

    public void setVideoline(String videoline) {
        this.videoline = videoline;
    }

    /**
     * videoline is a separate string from video_flow and video_domain; neither setter updates the
     * other.
     */
    private String videoline;

}
