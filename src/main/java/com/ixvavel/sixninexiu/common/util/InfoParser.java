/*
 * Maps JSON arrays from server responses onto bean objects, one new bean per array element. Most
 * parse methods follow one pattern: the caller passes its own list, and the method clears it,
 * fills it and returns it. A null list returns a fresh empty list without parsing. The append
 * methods keep existing entries and do nothing for a null list, mergeFollowStatus edits beans
 * already in a list, and updateFamilyHallInfo fills a single object. Field reads use optString,
 * optInt and optLong, so missing keys give empty strings or zero. Only a non-object element or a
 * required nested object throws JSONException.
 */
package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.AdvertiseInfo;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.CARDInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;
import com.ixvavel.sixninexiu.bean.FamilyHallInfo;
import com.ixvavel.sixninexiu.bean.StarRichInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoParser {

    /**
     * Unlike the other parse methods, this one does not clear the list, so new anchors are
     * appended after existing ones and the same list is returned. A null list returns a fresh
     * empty list without reading jsonArray.
     */
    public static List<AnchorInfo> parseAnchorInfos(List<AnchorInfo> anchorInfoList, JSONArray jsonArray) throws JSONException {
        if (anchorInfoList == null)
            return new ArrayList<AnchorInfo>();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            AnchorInfo anchor = new AnchorInfo();
            anchor.setRid(jsonObject.optString("rid"));
            anchor.setUid(jsonObject.optString("uid"));
            anchor.setNickname(jsonObject.optString("nickname"));
            anchor.setOwnernickname(jsonObject.optString("ownernickname"));
            anchor.setUsercount(jsonObject.optString("usercount"));
            anchor.setHeadimage(jsonObject.optString("headimage"));
            anchor.setImage(jsonObject.optString("image"));
            anchor.setPhonehallposter(jsonObject.optString("phonehallposter"));
            // The JSON status is stored as the play flag here, whereas parseAnchorStatusList
            // stores it through setStatus.
            anchor.setIsplay(jsonObject.optInt("status"));
            // Throws when the "level" object is missing
            jsonObject.getJSONObject("level");
            // The level check runs before add, so an element without level is never added. The
            // exception stops the loop with earlier elements already in the caller's list.
            anchorInfoList.add(anchor);
        }
        return anchorInfoList;
    }

    /**
     * The caller's list is cleared before refilling. A non-object element throws and leaves only
     * the elements parsed so far.
     */
    public static List<CARDInfo> parseCardInfos(List<CARDInfo> tagInfoList, JSONArray jsonArray) throws JSONException {
        if (tagInfoList == null)
            return new ArrayList<CARDInfo>();
        tagInfoList.clear();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            CARDInfo tagInfo = new CARDInfo();
            if (jsonObject != null) {
                // Numeric fields use optLong, which gives 0 when a key is missing or not numeric;
                // string fields give an empty string.
                tagInfo.setId(jsonObject.optLong("id"));
                tagInfo.setRid(jsonObject.optLong("rid"));
                tagInfo.setName(jsonObject.optString("name"));
                tagInfo.setAddtime(jsonObject.optLong("addtime"));
                tagInfo.setContent(jsonObject.optString("content"));
                tagInfo.setTime(jsonObject.optString("time"));
            }
            tagInfoList.add(tagInfo);
        }
        return tagInfoList;
    }

    public static List<DeluxeRoomAnchorInfo> parseDeluxeRoomAnchors(List<DeluxeRoomAnchorInfo> roomAnchorInfoList, JSONArray jsonArray) throws JSONException {
        if (roomAnchorInfoList == null)
            return new ArrayList<DeluxeRoomAnchorInfo>();
        roomAnchorInfoList.clear();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            DeluxeRoomAnchorInfo roomAnchor = new DeluxeRoomAnchorInfo();
            // weight and time come from the outer element; every other field comes from the nested
            // user object.
            roomAnchor.setWeight(jsonObject.optString("weight"));
            roomAnchor.setTime(jsonObject.optString("time"));
            // getJSONObject throws when user is absent or not an object. Such an element aborts
            // the whole parse with the list already cleared and partly filled.
            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            if (userJsonObject != null) {
                roomAnchor.setUid(userJsonObject.optString("uid"));
                roomAnchor.setNickname(userJsonObject.optString("nickname"));
                roomAnchor.setAccountid(userJsonObject.optString("accountid"));
                roomAnchor.setIdentity(userJsonObject.optString("identity"));
                roomAnchor.setHeadimage(userJsonObject.optString("headimage"));
                roomAnchor.setMoney(userJsonObject.optString("money"));
                roomAnchor.setTokencoin(userJsonObject.optString("tokencoin"));
                roomAnchor.setWealth(userJsonObject.optString("wealth"));
                roomAnchor.setCredit(userJsonObject.optString("credit"));
                roomAnchor.setVipId(userJsonObject.optString("vipId"));
                roomAnchor.setViplevel(userJsonObject.optString("viplevel"));
                roomAnchor.setVipName(userJsonObject.optString("vipName"));
                roomAnchor.setCarId(userJsonObject.optString("carId"));
                roomAnchor.setCarName(userJsonObject.optString("carName"));
                roomAnchor.setGuardId(userJsonObject.optString("guardId"));
                roomAnchor.setGuardName(userJsonObject.optString("guardName"));
                roomAnchor.setLoverCard(userJsonObject.optString("loverCard"));
                roomAnchor.setStealthCard(userJsonObject.optString("stealthCard"));
                roomAnchor.setManagerlevel(userJsonObject.optString("managerlevel"));
                roomAnchor.setStar(userJsonObject.optString("star"));
                roomAnchor.setBadge(userJsonObject.optString("badge"));
                roomAnchor.setOs(userJsonObject.optString("os"));
                roomAnchor.setVideo_lineup(userJsonObject.optString("video_lineup"));
                roomAnchor.setVideo_linedown(userJsonObject.optString("video_linedown"));
                roomAnchor.setMic(userJsonObject.optString("mic"));
                roomAnchor.setRid(userJsonObject.optString("rid"));
                roomAnchor.setVideo_flow(userJsonObject.optString("video_flow"));
            }
            roomAnchorInfoList.add(roomAnchor);
        }
        return roomAnchorInfoList;
    }

    /**
     * Updates matching anchors in place and returns the same list. Each follow entry is checked
     * against every anchor, so the cost grows with the product of both sizes. Every anchor with an
     * equal uid is updated, and anchors without a matching entry keep their previous follow
     * values.
     */
    public static List<DeluxeRoomAnchorInfo> mergeFollowStatus(List<DeluxeRoomAnchorInfo> roomAnchorInfoList, JSONArray jsonArray) throws JSONException {
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            String followedUid = jsonObject.optString("uid");
            // status stays a string, while is_love reads as 0 when it is missing.
            String followStatus = jsonObject.optString("status");
            int isLove = jsonObject.optInt("is_love");
            for (int i = 0; i < roomAnchorInfoList.size(); i++) {
                DeluxeRoomAnchorInfo roomAnchorInfo = roomAnchorInfoList.get(i);
                // equals is called on the anchor's uid, so each anchor in the list needs a
                // non-null uid.
                if (roomAnchorInfo.getUid().equals(followedUid)) {
                    roomAnchorInfo.setIsfollow(followStatus);
                    roomAnchorInfo.setIs_love(isLove);
                }
            }
        }
        return roomAnchorInfoList;
    }

    /**
     * Replaces the list contents. It reads the same keys as appendAnchorInfos, except that status
     * goes to setStatus; ownernickname and level are not read.
     */
    public static List<AnchorInfo> parseAnchorStatusList(List<AnchorInfo> anchorInfoList, JSONArray jsonArray) throws JSONException {
        if (anchorInfoList == null)
            return new ArrayList<AnchorInfo>();
        anchorInfoList.clear();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            AnchorInfo anchor = new AnchorInfo();
            anchor.setRid(jsonObject.optString("rid"));
            anchor.setUid(jsonObject.optString("uid"));
            anchor.setNickname(jsonObject.optString("nickname"));
            anchor.setUsercount(jsonObject.optString("usercount"));
            anchor.setHeadimage(jsonObject.optString("headimage"));
            anchor.setImage(jsonObject.optString("image"));
            anchor.setPhonehallposter(jsonObject.optString("phonehallposter"));
            // A missing or non-numeric status reads as 0.
            anchor.setStatus(jsonObject.optInt("status"));
            anchorInfoList.add(anchor);
        }
        return anchorInfoList;
    }

    /**
     * Replaces the list with one entry per ranking element; uid, totalprice, star and the two
     * level fields are longs, while wealth is kept as a string.
     */
    public static List<StarRichInfo> parseStarRichInfos(List<StarRichInfo> starRichInfoList, JSONArray jsonArray) throws JSONException {
        if (starRichInfoList == null)
            return new ArrayList<StarRichInfo>();
        starRichInfoList.clear();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            StarRichInfo richInfo = new StarRichInfo();
            if (jsonObject != null) {
                richInfo.setUid(jsonObject.optLong("uid"));
                richInfo.setTotalprice(jsonObject.optLong("totalprice"));
                richInfo.setNickname(jsonObject.optString("nickname"));
                richInfo.setHeadimage(jsonObject.optString("headimage"));
                richInfo.setWealth(jsonObject.optString("wealth"));
                richInfo.setCredit_level(jsonObject.optLong("credit_level"));
                richInfo.setWealth_level(jsonObject.optLong("wealth_level"));
                richInfo.setStar(jsonObject.optLong("star"));
            }
            starRichInfoList.add(richInfo);
        }
        return starRichInfoList;
    }

    /**
     * Appends to the caller's list without clearing it and returns nothing, so a caller that needs
     * a new list must create it first. It reads the keys of parseAnchorInfos minus ownernickname,
     * with no level check.
     */
    public static void appendAnchorInfos(List<AnchorInfo> anchorInfoList, JSONArray jsonArray) throws JSONException {
        if (anchorInfoList == null)
            return;
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            AnchorInfo anchor = new AnchorInfo();
            anchor.setRid(jsonObject.optString("rid"));
            anchor.setUid(jsonObject.optString("uid"));
            anchor.setNickname(jsonObject.optString("nickname"));
            anchor.setUsercount(jsonObject.optString("usercount"));
            anchor.setHeadimage(jsonObject.optString("headimage"));
            anchor.setImage(jsonObject.optString("image"));
            anchor.setPhonehallposter(jsonObject.optString("phonehallposter"));
            anchor.setIsplay(jsonObject.optInt("status"));
            anchorInfoList.add(anchor);
        }
    }

    /**
     * Appends one FamilyHallInfo per element to the existing list; a null list is ignored. Of the
     * family hall readers, only this one sets value.
     */
    public static void appendFamilyHallInfos(List<FamilyHallInfo> familyHallInfoList, JSONArray jsonArray) throws JSONException {
        if (familyHallInfoList == null)
            return;
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            FamilyHallInfo familyHall = new FamilyHallInfo();
            familyHall.setFid(jsonObject.optString("fid"));
            familyHall.setUid(jsonObject.optString("uid"));
            familyHall.setFname(jsonObject.optString("fname"));
            familyHall.setFbackground(jsonObject.optString("fbackground"));
            familyHall.setFbadge(jsonObject.optString("fbadge"));
            familyHall.setFnotic(jsonObject.optString("fnotic"));
            // Counts use optInt, so missing or non-numeric values become 0.
            familyHall.setMembernum(jsonObject.optInt("membernum"));
            familyHall.setAnchornum(jsonObject.optInt("anchornum"));
            familyHall.setValue(jsonObject.optString("value"));
            familyHall.setNickname(jsonObject.optString("nickname"));
            familyHall.setAddtime(jsonObject.optString("addtime"));
            familyHallInfoList.add(familyHall);
        }
    }

    /**
     * Overwrites the listed fields of the given object in place and returns it. A null object
     * yields a new, unfilled FamilyHallInfo, and jsonObject is not read.
     */
    public static FamilyHallInfo updateFamilyHallInfo(FamilyHallInfo familyHall, JSONObject jsonObject) {
        if (familyHall == null)
            return new FamilyHallInfo();
        familyHall.setFid(jsonObject.optString("fid"));
        // The owner uid is read from the key fuid here, while the list parsers read uid.
        familyHall.setUid(jsonObject.optString("fuid"));
        familyHall.setFname(jsonObject.optString("fname"));
        familyHall.setFbackground(jsonObject.optString("fbackground"));
        familyHall.setFbadge(jsonObject.optString("fbadge"));
        familyHall.setFnotic(jsonObject.optString("fnotic"));
        familyHall.setMembernum(jsonObject.optInt("membernum"));
        familyHall.setAnchornum(jsonObject.optInt("anchornum"));
        // value is not set here, so it keeps whatever the object held before.
        familyHall.setNickname(jsonObject.optString("nickname"));
        familyHall.setAddtime(jsonObject.optString("addtime"));
        return familyHall;
    }

    /**
     * Replaces the list contents with one AdvertiseInfo per element, mapping id and the three
     * focus_ fields as strings.
     */
    public static List<AdvertiseInfo> parseAdvertiseInfos(List<AdvertiseInfo> advertiseInfoList, JSONArray jsonArray) throws JSONException {
        if (advertiseInfoList == null)
            return new ArrayList<AdvertiseInfo>();
        advertiseInfoList.clear();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            AdvertiseInfo advertiseInfo = new AdvertiseInfo();
            advertiseInfo.setId(jsonObject.optString("id"));
            advertiseInfo.setFocus_title(jsonObject.optString("focus_title"));
            advertiseInfo.setFocus_link_url(jsonObject.optString("focus_link_url"));
            advertiseInfo.setFocus_pic_url(jsonObject.optString("focus_pic_url"));
            advertiseInfoList.add(advertiseInfo);
        }
        return advertiseInfoList;
    }

    /**
     * Works like appendFamilyHallInfos, except that it clears the list first, returns it, and does
     * not read value.
     */
    public static List<FamilyHallInfo> parseFamilyHallList(List<FamilyHallInfo> familyHallInfoList, JSONArray jsonArray) throws JSONException {
        if (familyHallInfoList == null)
            return new ArrayList<FamilyHallInfo>();
        familyHallInfoList.clear();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            FamilyHallInfo familyHall = new FamilyHallInfo();
            familyHall.setFid(jsonObject.optString("fid"));
            familyHall.setUid(jsonObject.optString("uid"));
            familyHall.setFname(jsonObject.optString("fname"));
            familyHall.setFbackground(jsonObject.optString("fbackground"));
            familyHall.setFbadge(jsonObject.optString("fbadge"));
            familyHall.setFnotic(jsonObject.optString("fnotic"));
            familyHall.setMembernum(jsonObject.optInt("membernum"));
            familyHall.setAnchornum(jsonObject.optInt("anchornum"));
            familyHall.setNickname(jsonObject.optString("nickname"));
            familyHall.setAddtime(jsonObject.optString("addtime"));
            familyHallInfoList.add(familyHall);
        }
        return familyHallInfoList;
    }
}
