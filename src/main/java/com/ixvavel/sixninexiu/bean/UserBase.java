/*
 * Mutable, serializable profile of one user, holding identity, levels, balances, badges, room
 * state and login values in one object. Most fields have both a getter and a setter, but several
 * have only one side, so within this class copyUserBase is the only code that writes fields such
 * as memberTitle, badgeTitle or im_token. copyUserBase builds a field-for-field copy whose object
 * and list fields point at the same instances as the source. Equality and hashing rest on uid
 * alone, so two objects with the same uid are interchangeable in hash sets, hash map keys and list
 * contains() checks.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserBase implements Serializable {
    /**
     * The only field equals and hashCode read; set by the two-argument constructor or setUid.
     * Changing it while the object is a HashSet member or HashMap key leaves it filed under its
     * old hash.
     */
    private long uid;
    private String nickname;
    private int wealthlevel;
    private String headimage120;
    /**
     * stealthCard and stealthState are separate ints; nothing in this class ties one to the other.
     */
    private int stealthCard;
    private String accountid;
    private String token;
    /**
     * wealth, money and tokencoin are longs, unlike credit, which is kept as a String.
     */
    private long wealth;
    private int unRead;
    private int viplevel;
    private int stealthState;
    private int os;
    private long money;
    private long tokencoin;
    private int managerLevel;
    /**
     * Public and without accessors, so any code can replace it directly.
     */
    public SignDataNew mSignDataNew;
    private String username;
    private String avatarUrl120;
    /**
     * stealthDueTime is a long, while pictureDueTime below is a String.
     */
    private long stealthDueTime;
    private int is_anchor;
    private String credit;
    private long totalprice;
    private long nextlevelvalues;
    /**
     * rid and inRid are strings, unlike the long uid.
     */
    private String rid;
    private int vipId;
    private String phone;
    /**
     * isCharge, isCert, is_black, is_anchor and isBanSpeak are ints, not booleans, so checks on
     * them compare numbers.
     */
    private int isCharge;
    private int isCert;
    private int memberType;
    private int pictureState;
    private int weight;
    private int carId;
    private int is_black;
    private String fbadge;
    private String memberTitle;
    private String pictureDueTime;
    private String dt_ticket;
    private int dan;
    private int grade;
    private int star;
    private int isBanSpeak;
    private String badgeTitle;
    private String password;
    private String sex;
    private String im_token;
    private int is_friend;
    private String loverCard;
    private String familyBadge;
    private int gradeStar;
    /**
     * No getter exists; only setmLoginCoinKey writes it from outside, and copyUserBase reads the
     * field directly.
     */
    private String mLoginCoinKey;
    /**
     * Likewise write-only through setIdentity and read directly in copyUserBase.
     */
    private String identity;
    /**
     * setTaskBadge stores the list reference as given, not a copy, so later changes to the
     * caller's list show up here.
     */
    private List<TaskBadge> taskBadge;
    private int srcLoveLevel;
    private String srcLoveTitle;
    /**
     * Has a getter but no setter; within this class only copyUserBase assigns it.
     */
    private List<Badge> badge;
    private long score;
    private int loveLevel;
    private String headimage;
    private String province;
    private String city;
    private int srcLoveBadge;
    /**
     * Typed as ArrayList rather than List; it has a setter and no getter.
     */
    private ArrayList<BadgeNewBean> badgeNew;
    private String carName;
    private int guardId;
    private int guardLevel;
    /**
     * dstDan, dstGrade and dstGradeStar have setters only; copyUserBase reads them directly.
     */
    private int dstDan;
    private int dstGrade;
    private int dstGradeStar;
    private int inVoiceLive;
    private String inRid;
    private List<ZodiacGiftInfo> gifts;
    /**
     * No setter exists; within this class only copyUserBase assigns it, otherwise it keeps the
     * default false.
     */
    private boolean robot;

    /**
     * Leaves every field at its Java default of 0, false or null; lists stay null, not empty.
     */
    public UserBase() {
    }

    /**
     * Sets only uid and nickname. Since equals and hashCode use uid alone, such a light object can
     * serve as a lookup key, e.g. list.contains(new UserBase(42, null)) finds any user with uid
     * 42.
     */
    public UserBase(long uid, String nickname) {
        this.uid = uid;
        this.nickname = nickname;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getWealthlevel() {
        return wealthlevel;
    }

    public void setWealthlevel(int wealthlevel) {
        this.wealthlevel = wealthlevel;
    }

    public String getHeadimage120() {
        return headimage120;
    }

    public void setHeadimage120(String headimage120) {
        this.headimage120 = headimage120;
    }

    public int getStealthCard() {
        return stealthCard;
    }

    public void setStealthCard(int stealthCard) {
        this.stealthCard = stealthCard;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getWealth() {
        return wealth;
    }

    public void setWealth(long wealth) {
        this.wealth = wealth;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public int getViplevel() {
        return viplevel;
    }

    public void setViplevel(int viplevel) {
        this.viplevel = viplevel;
    }

    public int getStealthState() {
        return stealthState;
    }

    public void setStealthState(int stealthState) {
        this.stealthState = stealthState;
    }

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getTokencoin() {
        return tokencoin;
    }

    public void setTokencoin(long tokencoin) {
        this.tokencoin = tokencoin;
    }

    public int getManagerLevel() {
        return managerLevel;
    }

    public void setManagerLevel(int managerLevel) {
        this.managerLevel = managerLevel;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl120() {
        return avatarUrl120;
    }

    public void setAvatarUrl120(String avatarUrl120) {
        this.avatarUrl120 = avatarUrl120;
    }

    public long getStealthDueTime() {
        return stealthDueTime;
    }

    public void setStealthDueTime(long stealthDueTime) {
        this.stealthDueTime = stealthDueTime;
    }

    public int getIs_anchor() {
        return is_anchor;
    }

    public void setIs_anchor(int is_anchor) {
        this.is_anchor = is_anchor;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public long getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(long totalprice) {
        this.totalprice = totalprice;
    }

    public long getNextlevelvalues() {
        return nextlevelvalues;
    }

    public void setNextlevelvalues(long nextlevelvalues) {
        this.nextlevelvalues = nextlevelvalues;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsCharge() {
        return isCharge;
    }

    public void setIsCharge(int isCharge) {
        this.isCharge = isCharge;
    }

    public int getIsCert() {
        return isCert;
    }

    public void setIsCert(int isCert) {
        this.isCert = isCert;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getPictureState() {
        return pictureState;
    }

    public void setPictureState(int pictureState) {
        this.pictureState = pictureState;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public String getFbadge() {
        return fbadge;
    }

    public void setFbadge(String fbadge) {
        this.fbadge = fbadge;
    }

    public String getMemberTitle() {
        return memberTitle;
    }

    public String getPictureDueTime() {
        return pictureDueTime;
    }

    public void setPictureDueTime(String pictureDueTime) {
        this.pictureDueTime = pictureDueTime;
    }

    public String getDt_ticket() {
        return dt_ticket;
    }

    public void setDt_ticket(String dt_ticket) {
        this.dt_ticket = dt_ticket;
    }

    public int getDan() {
        return dan;
    }

    public void setDan(int dan) {
        this.dan = dan;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getIsBanSpeak() {
        return isBanSpeak;
    }

    public void setIsBanSpeak(int isBanSpeak) {
        this.isBanSpeak = isBanSpeak;
    }

    public String getBadgeTitle() {
        return badgeTitle;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIm_token() {
        return im_token;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public String getLoverCard() {
        return loverCard;
    }

    public String getFamilyBadge() {
        return familyBadge;
    }

    public void setFamilyBadge(String familyBadge) {
        this.familyBadge = familyBadge;
    }

    public int getGradeStar() {
        return gradeStar;
    }

    public void setGradeStar(int gradeStar) {
        this.gradeStar = gradeStar;
    }

    public void setmLoginCoinKey(String mLoginCoinKey) {
        this.mLoginCoinKey = mLoginCoinKey;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public List<TaskBadge> getTaskBadge() {
        return taskBadge;
    }

    public void setTaskBadge(List<TaskBadge> taskBadge) {
        this.taskBadge = taskBadge;
    }

    public int getSrcLoveLevel() {
        return srcLoveLevel;
    }

    public void setSrcLoveLevel(int srcLoveLevel) {
        this.srcLoveLevel = srcLoveLevel;
    }

    public String getSrcLoveTitle() {
        return srcLoveTitle;
    }

    public void setSrcLoveTitle(String srcLoveTitle) {
        this.srcLoveTitle = srcLoveTitle;
    }

    public List<Badge> getBadge() {
        return badge;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getLoveLevel() {
        return loveLevel;
    }

    public void setLoveLevel(int loveLevel) {
        this.loveLevel = loveLevel;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSrcLoveBadge() {
        return srcLoveBadge;
    }

    public void setSrcLoveBadge(int srcLoveBadge) {
        this.srcLoveBadge = srcLoveBadge;
    }

    public void setBadgeNew(ArrayList<BadgeNewBean> badgeNew) {
        this.badgeNew = badgeNew;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getGuardId() {
        return guardId;
    }

    public void setGuardId(int guardId) {
        this.guardId = guardId;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }

    public void setDstDan(int dstDan) {
        this.dstDan = dstDan;
    }

    public void setDstGrade(int dstGrade) {
        this.dstGrade = dstGrade;
    }

    public void setDstGradeStar(int dstGradeStar) {
        this.dstGradeStar = dstGradeStar;
    }

    public int getInVoiceLive() {
        return inVoiceLive;
    }

    public void setInVoiceLive(int inVoiceLive) {
        this.inVoiceLive = inVoiceLive;
    }

    public String getInRid() {
        return inRid;
    }

    public void setInRid(String inRid) {
        this.inRid = inRid;
    }

    public List<ZodiacGiftInfo> getGifts() {
        return gifts;
    }

    public void setGifts(List<ZodiacGiftInfo> gifts) {
        this.gifts = gifts;
    }

    public boolean isRobot() {
        return robot;
    }

    /**
     * A copy of the given user with the same values, so a list can keep it apart from the live one.
     */
    public UserBase copyUserBase(UserBase user) {
        // Reads only from the argument and returns a new object; the receiver's own fields are
        // neither read nor changed. A null argument throws NullPointerException at the first
        // getter call.
        UserBase copy = new UserBase();
        // Primitive fields copy by value and String references point at immutable text, so a
        // setter called on either object afterwards leaves the other unchanged.
        copy.uid = user.getUid();
        copy.nickname = user.getNickname();
        copy.wealthlevel = user.getWealthlevel();
        copy.headimage120 = user.getHeadimage120();
        copy.stealthCard = user.getStealthCard();
        copy.accountid = user.getAccountid();
        copy.token = user.getToken();
        copy.wealth = user.getWealth();
        copy.unRead = user.getUnRead();
        copy.viplevel = user.getViplevel();
        copy.stealthState = user.getStealthState();
        copy.os = user.getOs();
        copy.money = user.getMoney();
        copy.tokencoin = user.getTokencoin();
        copy.managerLevel = user.getManagerLevel();
        // Copied as a reference, so copy and source share one SignDataNew.
        copy.mSignDataNew = user.mSignDataNew;
        copy.username = user.getUsername();
        copy.avatarUrl120 = user.getAvatarUrl120();
        copy.stealthDueTime = user.getStealthDueTime();
        copy.is_anchor = user.getIs_anchor();
        copy.credit = user.getCredit();
        copy.totalprice = user.getTotalprice();
        copy.nextlevelvalues = user.getNextlevelvalues();
        copy.rid = user.getRid();
        copy.vipId = user.getVipId();
        copy.phone = user.getPhone();
        copy.isCharge = user.getIsCharge();
        copy.isCert = user.getIsCert();
        copy.memberType = user.getMemberType();
        copy.pictureState = user.getPictureState();
        copy.weight = user.getWeight();
        copy.carId = user.getCarId();
        copy.is_black = user.getIs_black();
        copy.fbadge = user.getFbadge();
        copy.memberTitle = user.getMemberTitle();
        copy.pictureDueTime = user.getPictureDueTime();
        copy.dt_ticket = user.getDt_ticket();
        copy.dan = user.getDan();
        copy.grade = user.getGrade();
        copy.star = user.getStar();
        copy.isBanSpeak = user.getIsBanSpeak();
        copy.badgeTitle = user.getBadgeTitle();
        copy.password = user.getPassword();
        copy.sex = user.getSex();
        copy.im_token = user.getIm_token();
        copy.is_friend = user.getIs_friend();
        copy.loverCard = user.getLoverCard();
        copy.familyBadge = user.getFamilyBadge();
        copy.gradeStar = user.getGradeStar();
        // These two have no getters, so they are read as fields; private access is per class, so
        // one UserBase may read another's private fields.
        copy.mLoginCoinKey = user.mLoginCoinKey;
        copy.identity = user.identity;
        // Lists are shared, not duplicated: adding to or removing from the source's taskBadge
        // after this call changes the copy's list too, and the same holds for badge, badgeNew and
        // gifts.
        copy.taskBadge = user.getTaskBadge();
        copy.srcLoveLevel = user.getSrcLoveLevel();
        copy.srcLoveTitle = user.getSrcLoveTitle();
        copy.badge = user.getBadge();
        copy.score = user.getScore();
        copy.loveLevel = user.getLoveLevel();
        copy.headimage = user.getHeadimage();
        copy.province = user.getProvince();
        copy.city = user.getCity();
        copy.srcLoveBadge = user.getSrcLoveBadge();
        copy.badgeNew = user.badgeNew;
        copy.carName = user.getCarName();
        copy.guardId = user.getGuardId();
        copy.guardLevel = user.getGuardLevel();
        // Setter-only fields, read directly for the same reason as mLoginCoinKey.
        copy.dstDan = user.dstDan;
        copy.dstGrade = user.dstGrade;
        copy.dstGradeStar = user.dstGradeStar;
        copy.inVoiceLive = user.getInVoiceLive();
        copy.inRid = user.getInRid();
        copy.gifts = user.getGifts();
        // The copy now equals the source and has the same hashCode, since uid was copied, though
        // it is a separate object.
        copy.robot = user.isRobot();
        return copy;
    }

    /**
     * Users are the same user when their uids match (lists of room users are checked with contains()).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false; a subclass instance with
        // the same uid also counts as equal.
        if (!(o instanceof UserBase)) {
            return false;
        }
        // Only uid is compared: a stale copy and a fresh profile with the same uid are equal, so
        // contains, indexOf and remove on a list match by id regardless of every other field.
        return getUid() == ((UserBase) o).getUid();
    }

    @Override
    public int hashCode() {
        // Equal uids give equal hashes, which keeps the equals and hashCode contract for
        // hash-based collections.
        long id = getUid();
        // Folds the 64-bit uid to 32 bits by XOR of its high and low halves, as Long.hashCode
        // does. Example: uid 12345 has zero high bits, so the hash is 12345; uid 4294967297
        // (0x100000001) gives 0x100000001 ^ 0x1 = 0x100000000, whose low 32 bits are 0, so the
        // hash is 0.
        return (int) (id ^ (id >>> 32));
    }
}
