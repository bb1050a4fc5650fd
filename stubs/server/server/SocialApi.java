/*
 * Stand-in for the app's backend (part of stubs/server): people and groups. User homepages,
 * following / fans lists (short-video side), friends and friend requests, remarks, IM privacy,
 * blacklists, reports, feedback, customer service, go-live push subscriptions, anchor pages,
 * families (hall, search, detail, members, apply/leave, create, manage, ranks).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.l;
import static server.Store.s;

public class SocialApi implements BackendServer.Api {

	private final Store st;
	/** uid -> friend uid -> remark */
	private final Map<Long, Map<Long, String>> remarks = new HashMap<Long, Map<Long, String>>();
	/** uid -> {stranger, friendRequest} privacy settings */
	private final Map<Long, JsonObject> privacy = new HashMap<Long, JsonObject>();
	/** reports and feedback received */
	public final List<JsonObject> reports = new ArrayList<JsonObject>();

	SocialApi(Store st) {
		this.st = st;
	}

	@Override
	public Object handle(Req q) {
		switch (q.path) {
			// ---------------- homepages and follow lists
			case "im/getuserallinfo":
				return userPage(q);
			case "dynamic/artist/getArtistInfo":
				return artistInfo(q);
			case "dynamic/archives/getArchives":
				return archives(q);
			case "dynamic/videoshort/followUser":
				return follow(q, true);
			case "dynamic/videoshort/cancleFollowUser":
				return follow(q, false);
			case "dynamic/videoshort/followList":
				return followList(q);
			case "dynamic/videoshort/getFansList":
				return fansList(q);
			// ---------------- IM
			case "im/getuserinfo":
				return imUser(q);
			case "im/sendfriendrequest":
				return friendRequest(q);
			case "im/assentfriendrequest":
				return acceptFriend(q);
			case "im/delfriendlink":
				return delFriend(q);
			case "im/getfriendlist":
				return friendList(q);
			case "im/setFriendRemarkName":
				return remark(q);
			case "im/addBlackStaus":
			case "im/delBlackStaus":
				return imBlack(q, q.path.endsWith("addBlackStaus"));
			case "im/setStrangerChatConfig":
				return setPrivacy(q, "stranger");
			case "im/setFriendRequestConfig":
				return setPrivacy(q, "friendRequest");
			// ---------------- blacklist, reports, service
			case "user/getUserBlackList":
				return blackList(q);
			case "user/setBlack":
				return setBlack(q);
			case "homepage/addReport":
			case "anchreport/addRoomReport":
			case "api/statlog/appLog":
				return report(q);
			case "common/getRecruitQQ":
				return st.seed.getAsJsonArray("serviceQQ");
			case "user/getPushSubscribeList":
				return pushList(q);
			case "user/setPushSubscribe":
				return setPush(q);
			// ---------------- families
			case "family/family/getFamilyList":
				return familyList(q);
			case "familySearch":
				return familySearch(q);
			case "family/family/getFamilyInfo":
				return familyInfo(q);
			case "family/family/getFamilyMember":
			case "family/family/searchFamilyMember":
				return familyMembers(q);
			case "family/family/getFamilyAnchors":
				return familyAnchors(q);
			case "family/family/familyHonor":
				return familyPlaces(q);
			case "family/familyManage/honorList":
				return familyHonors(q);
			case "family/family/richRankInfo":
				return richRank(q);
			case "family/family/getFamilyRank":
				return familyRank(q);
			case "family/family/appyfamily":
				return apply(q);
			case "family/family/removeappyfamily":
				return cancelApply(q);
			case "family/family/leavefamily":
				return leave(q);
			case "family/family/checkcreate":
				return checkCreate(q);
			case "family/family/checkNameAndBadge":
				return checkName(q);
			case "family/family/checkNotice":
				return checkNotice(q);
			case "family/family/createFamily":
				return createFamily(q);
			case "family/familyManage/applyLists":
				return applyList(q);
			case "family/familyManage/appysucces":
				return decide(q, true);
			case "family/familyManage/applyRefuse":
				return decide(q, false);
			case "family/familyManage/setNotice":
				return setFamily(q, "notice");
			case "family/familyManage/setFdesc":
				return setFamily(q, "fdesc");
			case "family/familyManage/setFbackground":
				return setFamily(q, "fbackground");
			case "family/familyManage/kickoutFamily":
				return kick(q);
			case "family/familyManage/setMembersHonor":
				return setMemberHonor(q);
			case "family/familyManage/addFamilyHonor":
				return customHonor(q);
			case "family/familyManage/setFamilyHonor":
				return setHonor(q);
			case "family/familyManage/signoutFamily":
				return dissolve(q);
			case "activity/activity_family":
				return st.seed.getAsJsonArray("banners");
			default:
				return BackendServer.NOT_FOUND;
		}
	}

	private long viewer(Req q) {
		JsonObject u = q.userOrNull();
		return u == null ? 0 : l(u, "uid");
	}

	private long target(Req q) {
		long uid = q.num("uid", q.num("followuid", q.num("dstuid", 0)));
		if (uid == 0) throw new ApiError(4001, "参数错误");
		st.needUser(uid);
		return uid;
	}

	// ---------------------------------------------------------------- homepages

	private Object userPage(Req q) {
		long uid = q.num("uid", 0);
		if (uid == 0) uid = l(q.user(), "uid");
		JsonObject u = st.needUser(uid);
		long v = viewer(q);
		JsonObject o = st.userBrief(uid);
		o.addProperty("id", uid);
		o.addProperty("portrait", st.img(s(u, "head")));
		o.addProperty("fansNum", st.fansOf(uid).size());
		o.addProperty("followNum", Store.set(st.follows, uid).size());
		o.addProperty("is_follow", v > 0 && st.isFollowing(v, uid) ? 1 : 0);
		o.addProperty("is_friend", v > 0 && Store.set(st.friends, v).contains(uid) ? 1 : 0);
		o.addProperty("vipid", l(u, "vipId"));
		o.addProperty("province", s(u, "province"));
		o.addProperty("city", s(u, "city"));
		int videos = 0;
		for (JsonObject x : st.videos.values()) if (l(x, "uid") == uid) videos++;
		JsonObject vd = new JsonObject();
		vd.addProperty("count", videos);
		o.add("videoDataInfo", vd);
		o.addProperty("videoNum", videos);
		JsonArray cars = new JsonArray();
		for (JsonObject p : st.propsOf(uid)) if ("car".equals(s(p, "kind"))) cars.add(st.propView(p));
		o.add("carlist", cars);
		o.add("badge", new JsonArray());
		o.add("taskBadge", new JsonArray());
		JsonObject badges = new JsonObject();
		JsonArray taskBadges = new JsonArray();
		if (!Store.set(st.tasksDone, uid).isEmpty()) {
			for (JsonElement b : st.seed.getAsJsonObject("badges").getAsJsonArray("task")) taskBadges.add(s(b.getAsJsonObject(), "url"));
		}
		badges.add("badge", new JsonArray());
		badges.add("taskBadge", taskBadges);
		o.add("badgeInfo", badges);
		o.addProperty("area", (s(u, "province") + " " + s(u, "city")).trim());
		long wealth = l(u, "wealth");
		o.addProperty("score", wealth);
		o.addProperty("nextScore", Store.levelNeed(Store.wealthLevel(wealth) + 1));
		o.addProperty("diffNextWealth", "" + (Store.levelNeed(Store.wealthLevel(wealth) + 1) - wealth));
		return o;
	}

	private Object artistInfo(Req q) {
		long uid = target(q);
		JsonObject o = (JsonObject) userPage(q);
		JsonObject r = st.roomOf(uid);
		o.addProperty("isplay", r != null && l(r, "live") == 1 ? 1 : 0);
		o.addProperty("rid", r == null ? 0 : l(r, "rid"));
		o.addProperty("isfollow", o.get("is_follow").getAsInt());
		o.addProperty("fans_count", st.fansOf(uid).size());
		// AnchorInfo's counts: fans, users guarding the anchor now, users the anchor follows
		o.addProperty("fanscount", st.fansOf(uid).size());
		int guards = 0;
		for (List<JsonObject> ps : st.props.values())
			for (JsonObject p : ps) if ("guard".equals(s(p, "kind")) && l(p, "anchor") == uid && l(p, "due") > Store.now()) guards++;
		o.addProperty("guardcount", "" + guards);
		o.addProperty("follow_num", "" + Store.set(st.follows, uid).size());
		int dyn = 0;
		for (JsonObject d : st.dynamics.values()) if (l(d, "uid") == uid) dyn++;
		o.addProperty("dynamicNum", dyn);
		return o;
	}

	private Object archives(Req q) {
		long uid = target(q);
		JsonObject u = st.user(uid);
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("nickname", s(u, "nickname"));
		o.addProperty("sex", s(u, "sex"));
		o.addProperty("province", s(u, "province"));
		o.addProperty("city", s(u, "city"));
		o.addProperty("signature", s(u, "signature"));
		o.addProperty("credit", s(u, "credit"));
		o.addProperty("fans_count", st.fansOf(uid).size());
		return o;
	}

	private Object follow(Req q, boolean on) {
		JsonObject me = q.user();
		long uid = target(q);
		long mine = l(me, "uid");
		if (uid == mine) throw new ApiError(4406, "不能关注自己");
		if (on) {
			if (Store.set(st.blacks, uid).contains(mine)) throw new ApiError(4405, "您被拉黑了，无法关注");
			Store.set(st.follows, mine).add(uid);
		} else {
			Store.set(st.follows, mine).remove(uid);
		}
		JsonObject o = new JsonObject();
		o.addProperty("is_follow", on ? 1 : 0);
		o.addProperty("fansNum", st.fansOf(uid).size());
		return o;
	}

	private JsonObject personRow(long uid, long viewer) {
		JsonObject o = st.userBrief(uid);
		JsonObject r = st.roomOf(uid);
		o.addProperty("isfollow", viewer > 0 && st.isFollowing(viewer, uid) ? 1 : 0);
		o.addProperty("is_follow", viewer > 0 && st.isFollowing(viewer, uid) ? 1 : 0);
		o.addProperty("anchor", r == null ? 0 : 1);
		o.addProperty("status", r != null && l(r, "live") == 1 ? 1 : 0);
		o.addProperty("livetitle", r == null ? "" : s(r, "title"));
		o.addProperty("creditlevel", r == null ? 0 : Store.wealthLevel(l(r, "hotprice") / 10));
		o.addProperty("fansNum", st.fansOf(uid).size());
		return o;
	}

	/** type 1 = anchors only, 2 = others, otherwise everyone the user follows */
	private Object followList(Req q) {
		long uid = q.num("uid", 0);
		if (uid == 0) uid = l(q.user(), "uid");
		long v = viewer(q);
		int type = q.i("type", 0);
		List<Long> list = new ArrayList<Long>();
		for (Long f : Store.set(st.follows, uid)) {
			boolean anchor = l(st.user(f), "is_anchor") == 1;
			if (type == 1 && !anchor || type == 2 && anchor) continue;
			list.add(f);
		}
		JsonArray out = new JsonArray();
		for (Long f : Store.page(list, q.i("page", 0), st.pageSize(), 0)) out.add(personRow(f, v));
		return out;
	}

	private Object fansList(Req q) {
		long uid = q.num("uid", 0);
		if (uid == 0) uid = l(q.user(), "uid");
		long v = viewer(q);
		JsonArray out = new JsonArray();
		for (Long f : Store.page(new ArrayList<Long>(st.fansOf(uid)), q.i("page", 0), st.pageSize(), 0)) out.add(personRow(f, v));
		return out;
	}

	// ---------------------------------------------------------------- IM

	private Object imUser(Req q) {
		long v = viewer(q);
		JsonObject u;
		if (q.has("accountid")) {
			u = st.userByAccount(q.str("accountid"));
			if (u == null) throw new ApiError(4004, "用户不存在");
		} else {
			u = st.needUser(q.num("uid", 0));
		}
		long uid = l(u, "uid");
		JsonObject o = personRow(uid, v);
		o.addProperty("is_friend", v > 0 && Store.set(st.friends, v).contains(uid) ? 1 : 0);
		o.addProperty("is_black", v > 0 && Store.set(st.blacks, v).contains(uid) ? 1 : 0);
		Map<Long, String> r = remarks.get(v);
		o.addProperty("remark", r != null && r.containsKey(uid) ? r.get(uid) : "");
		o.addProperty("remark_name", r != null && r.containsKey(uid) ? r.get(uid) : "");
		o.addProperty("portrait", st.img(s(u, "head")));
		return o;
	}

	private Object friendRequest(Req q) {
		JsonObject me = q.user();
		long dst = target(q);
		long mine = l(me, "uid");
		if (dst == mine) throw new ApiError(4001, "不能加自己为好友");
		if (Store.set(st.friends, mine).contains(dst)) throw new ApiError(4501, "已经是好友");
		if (Store.set(st.blacks, dst).contains(mine)) throw new ApiError(4405, "对方已将你拉黑");
		JsonObject p = privacy.get(dst);
		// setFriendRequestConfig: type 1 allows requests, 2 refuses them
		if (p != null && l(p, "friendRequest") == 2) throw new ApiError(4502, "对方不接受好友请求");
		Store.set(st.friendRequests, dst).add(mine);
		// the request reaches the target as an AddFriendMessage in PRIVATE "200000"
		JsonObject user = new JsonObject();
		user.addProperty("id", "" + mine);
		user.addProperty("name", s(me, "nickname"));
		user.addProperty("portrait", st.img(s(me, "head")));
		JsonObject msg = new JsonObject();
		msg.addProperty("content", q.has("content") ? q.str("content") : "请求加为好友");
		msg.addProperty("extra", "" + mine);
		msg.addProperty("isAnchor", l(me, "is_anchor") == 1 ? "1" : "0");
		msg.add("user", user);
		st.deliverIm(dst, "PRIVATE", "200000", "200000", "com.ixvavel.sixninexiu.im.message.AddFriendMessage", msg);
		return new BackendServer.Envelope(200, "好友请求已发送", new JsonObject());
	}

	private Object acceptFriend(Req q) {
		JsonObject me = q.user();
		long src = q.num("srcuid", 0);
		long mine = l(me, "uid");
		if (!Store.set(st.friendRequests, mine).remove(src)) throw new ApiError(4004, "好友请求不存在");
		Store.set(st.friends, mine).add(src);
		Store.set(st.friends, src).add(mine);
		return new BackendServer.Envelope(200, "你们已经是好友了", new JsonObject());
	}

	private Object delFriend(Req q) {
		JsonObject me = q.user();
		long dst = target(q);
		Store.set(st.friends, l(me, "uid")).remove(dst);
		Store.set(st.friends, dst).remove(l(me, "uid"));
		return new JsonObject();
	}

	private Object friendList(Req q) {
		JsonObject me = q.user();
		JsonArray out = new JsonArray();
		Map<Long, String> r = remarks.get(l(me, "uid"));
		for (Long f : Store.set(st.friends, l(me, "uid"))) {
			JsonObject row = personRow(f, l(me, "uid"));
			row.addProperty("portrait", st.img(s(st.user(f), "head")));
			row.addProperty("remark_name", r != null && r.containsKey(f) ? r.get(f) : "");
			row.addProperty("is_black", Store.set(st.blacks, l(me, "uid")).contains(f) ? 1 : 0);
			row.addProperty("vipid", l(st.user(f), "vipId"));
			out.add(row);
		}
		JsonObject o = new JsonObject();
		o.add("list", out);
		return o;
	}

	private Object remark(Req q) {
		JsonObject me = q.user();
		long dst = target(q);
		Map<Long, String> r = remarks.get(l(me, "uid"));
		if (r == null) {
			r = new HashMap<Long, String>();
			remarks.put(l(me, "uid"), r);
		}
		r.put(dst, q.str("remarkname", "remark", "name"));
		return new JsonObject();
	}

	private Object imBlack(Req q, boolean add) {
		JsonObject me = q.user();
		long dst = target(q);
		if (add) Store.set(st.blacks, l(me, "uid")).add(dst);
		else Store.set(st.blacks, l(me, "uid")).remove(dst);
		return new JsonObject();
	}

	private Object setPrivacy(Req q, String key) {
		JsonObject me = q.user();
		JsonObject p = privacy.get(l(me, "uid"));
		if (p == null) {
			p = new JsonObject();
			privacy.put(l(me, "uid"), p);
		}
		p.addProperty(key, q.i("type", 0));
		return p;
	}

	// ---------------------------------------------------------------- blacklist, reports

	private Object blackList(Req q) {
		JsonObject me = q.user();
		JsonArray out = new JsonArray();
		for (Long b : Store.page(new ArrayList<Long>(Store.set(st.blacks, l(me, "uid"))), q.i("page", 0), st.pageSize(), 0)) {
			JsonObject row = personRow(b, l(me, "uid"));
			row.addProperty("nickName", s(row, "nickname")); // BlackItem's name field
			out.add(row);
		}
		return out;
	}

	/** type 1 = add to blacklist, 2 = remove */
	private Object setBlack(Req q) {
		JsonObject me = q.user();
		long dst = target(q);
		if (q.i("type", 1) == 2) Store.set(st.blacks, l(me, "uid")).remove(dst);
		else {
			Store.set(st.blacks, l(me, "uid")).add(dst);
			Store.set(st.follows, dst).remove(l(me, "uid"));
		}
		return new JsonObject();
	}

	private Object report(Req q) {
		JsonObject me = q.userOrNull();
		String reason = q.str("reason", "problemDescribe", "content", "type");
		if (reason.trim().length() == 0) throw new ApiError(4001, "请填写内容");
		JsonObject r = new JsonObject();
		r.addProperty("path", q.path);
		r.addProperty("uid", me == null ? 0 : l(me, "uid"));
		for (Map.Entry<String, String> e : q.params.entrySet()) r.addProperty(e.getKey(), e.getValue());
		r.addProperty("time", Store.now());
		reports.add(r);
		JsonObject o = new JsonObject();
		o.addProperty("id", reports.size());
		return o;
	}

	/** the followed anchors with their go-live notice switch (ispush 1 on / 0 off); pages from 0 */
	private Object pushList(Req q) {
		JsonObject me = q.user();
		Set<Long> off = Store.set(st.pushOff, l(me, "uid"));
		List<Long> anchors = new ArrayList<Long>();
		for (Long a : Store.set(st.follows, l(me, "uid"))) {
			if (l(st.user(a), "is_anchor") == 1) anchors.add(a);
		}
		JsonArray out = new JsonArray();
		for (Long a : Store.page(anchors, q.i("page", 0), st.pageSize(), 0)) {
			JsonObject o = personRow(a, l(me, "uid"));
			o.addProperty("ispush", off.contains(a) ? 0 : 1);
			o.addProperty("push", off.contains(a) ? 0 : 1);
			out.add(o);
		}
		return out;
	}

	/** followuid, ispush 1 = notify me when this anchor goes live, 0 = don't (type is the older name) */
	private Object setPush(Req q) {
		JsonObject me = q.user();
		long a = target(q);
		if (!st.isFollowing(l(me, "uid"), a)) throw new ApiError(4001, "请先关注该主播");
		int on = q.has("ispush") ? q.i("ispush", 1) : q.i("type", 1);
		if (on == 0) Store.set(st.pushOff, l(me, "uid")).add(a);
		else Store.set(st.pushOff, l(me, "uid")).remove(a);
		JsonObject o = new JsonObject();
		o.addProperty("ispush", on == 0 ? 0 : 1);
		return o;
	}

	// ---------------------------------------------------------------- families

	private JsonObject familyOf(long uid) {
		for (JsonObject f : st.families.values()) {
			for (JsonElement m : f.getAsJsonArray("members")) if (m.getAsLong() == uid) return f;
		}
		return null;
	}

	private JsonObject family(Req q) {
		JsonObject f = st.families.get(q.i("fid", q.i("id", 0)));
		if (f == null) throw new ApiError(4004, "家族不存在");
		return f;
	}

	private long familyScore(JsonObject f) {
		long score = 0;
		for (JsonElement m : f.getAsJsonArray("members")) {
			JsonObject u = st.user(m.getAsLong());
			if (u != null) score += l(u, "wealth") + l(u, "credit");
		}
		return score;
	}

	private JsonObject familyView(JsonObject f) {
		int fid = f.get("fid").getAsInt();
		JsonObject o = new JsonObject();
		JsonObject leader = st.user(l(f, "leader"));
		o.addProperty("id", fid);
		o.addProperty("fid", fid);
		o.addProperty("fname", s(f, "name"));
		o.addProperty("name", s(f, "name"));
		o.addProperty("fbadge", s(f, "badge"));
		o.addProperty("badge", s(f, "badge"));
		o.addProperty("notice", s(f, "notice"));
		o.addProperty("fnotic", s(f, "notice"));
		o.addProperty("value", "" + familyScore(f));
		o.addProperty("avatar", st.img(s(st.user(l(f, "leader")), "head")));
		o.addProperty("fdesc", s(f, "fdesc"));
		o.addProperty("fbackground", f.has("fbackground") ? s(f, "fbackground") : "{base}/static/img/family" + fid + ".png");
		o.addProperty("uid", l(f, "leader"));
		o.addProperty("nickname", s(leader, "nickname"));
		o.addProperty("headimage", st.img(s(leader, "head")));
		o.addProperty("membernum", f.getAsJsonArray("members").size());
		o.addProperty("anchornum", f.getAsJsonArray("anchors").size());
		o.addProperty("score", familyScore(f));
		o.addProperty("level", Store.wealthLevel(familyScore(f) / 10));
		o.addProperty("yearRank", "" + rankOf(f));
		o.addProperty("addtime", Store.date(l(f, "created")));
		return o;
	}

	private List<JsonObject> familiesByScore() {
		List<JsonObject> list = new ArrayList<JsonObject>(st.families.values());
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(familyScore(b), familyScore(a));
			}
		});
		return list;
	}

	private int rankOf(JsonObject f) {
		return familiesByScore().indexOf(f) + 1;
	}

	private Object familyList(Req q) {
		long v = viewer(q);
		JsonArray list = new JsonArray();
		for (JsonObject f : Store.page(familiesByScore(), q.i("page", 1), st.pageSize(), 1)) list.add(familyView(f));
		JsonObject o = new JsonObject();
		o.add("familyList", list);
		JsonObject mine = v > 0 ? familyOf(v) : null;
		o.add("userFamily", mine == null ? new JsonObject() : familyView(mine));
		return o;
	}

	private Object familySearch(Req q) {
		String key = q.str("search_txt", "key").trim();
		if (key.length() == 0) throw new ApiError(4001, "请输入家族名称");
		JsonArray out = new JsonArray();
		for (JsonObject f : familiesByScore()) {
			if (s(f, "name").contains(key) || String.valueOf(f.get("fid").getAsInt()).equals(key)) out.add(familyView(f));
		}
		JsonObject o = new JsonObject();
		o.add("familyList", out);
		return o;
	}

	private Object familyInfo(Req q) {
		JsonObject f = family(q);
		long v = viewer(q);
		JsonObject o = new JsonObject();
		o.add("familyInfo", familyView(f));
		JsonObject leader = st.userBrief(l(f, "leader"));
		leader.addProperty("wealth", l(st.user(l(f, "leader")), "wealth"));
		o.add("leaderInfo", leader);
		// the avatars of the family's anchors and members
		JsonArray anchors = new JsonArray();
		for (JsonElement a : f.getAsJsonArray("anchors")) anchors.add(st.img(s(st.user(a.getAsLong()), "head")));
		o.add("anchorList", anchors);
		JsonArray members = new JsonArray();
		for (JsonElement m : f.getAsJsonArray("members")) members.add(st.img(s(st.user(m.getAsLong()), "head")));
		o.add("memberList", members);
		boolean applied = false;
		for (JsonElement a : f.getAsJsonArray("applicants")) if (a.getAsLong() == v) applied = true;
		o.addProperty("isApply", applied ? "1" : "0");
		JsonObject mine = v > 0 ? familyOf(v) : null;
		JsonObject uf = new JsonObject();
		// fid empty when the viewer has no family; mtype 6 leader .. 2 plain member (7 - grade)
		uf.addProperty("fid", mine == null ? "" : "" + mine.get("fid").getAsInt());
		uf.addProperty("identity", mine == null ? 0 : l(mine, "leader") == v ? 1 : 3);
		if (mine != null) uf.addProperty("mtype", "" + (l(mine, "leader") == v ? 6 : 7 - (mine.has("grade_" + v) ? l(mine, "grade_" + v) : 5)));
		o.add("userFamilyinfo", uf);
		return o;
	}

	private Object familyMembers(Req q) {
		JsonObject f = family(q);
		String key = q.str("search_txt", "key", "nickname").trim();
		long v = viewer(q);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement m : f.getAsJsonArray("members")) {
			long uid = m.getAsLong();
			JsonObject row = personRow(uid, v);
			if (key.length() > 0 && !row.get("nickname").getAsString().contains(key) && !row.get("accountid").getAsString().equals(key)) continue;
			row.addProperty("identity", l(f, "leader") == uid ? 1 : 3);
			int grade = gradeOf(f, uid);
			// as the app reads it: mtype 6 leader .. 1 newest member (7 - grade)
			row.addProperty("mtype", "" + (7 - grade));
			row.addProperty("honor", honorsOf(f).get(grade - 1).getAsString());
			row.addProperty("fname", s(f, "name"));
			list.add(row);
		}
		JsonObject o = new JsonObject();
		o.add("member", Store.arr(Store.page(list, q.i("page", 1), st.pageSize(), 1)));
		// the titles by mtype: honor[mtype - 1], the newest member's first
		JsonArray byType = new JsonArray();
		for (int i = 5; i >= 0; i--) byType.add(honorsOf(f).get(i));
		o.add("honor", byType);
		return o;
	}

	/** preset title schemes (setFamilyHonor honor = 1..3); a custom one comes from addFamilyHonor */
	static final String[][] SCHEMES = {
			{"族长", "副族长", "长老", "精英", "成员", "新人"},
			{"掌门", "护法", "堂主", "香主", "弟子", "学徒"},
			{"国王", "公爵", "侯爵", "伯爵", "骑士", "平民"}};

	/** the family's six member titles, grade 1 (leader) to 6 */
	private JsonArray honorsOf(JsonObject f) {
		if (!f.has("honors")) {
			JsonArray h = new JsonArray();
			for (String t : SCHEMES[0]) h.add(t);
			f.add("honors", h);
			f.addProperty("honorNow", "1");
		}
		return f.getAsJsonArray("honors");
	}

	private Object familyAnchors(Req q) {
		JsonObject f = family(q);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement a : f.getAsJsonArray("anchors")) {
			JsonObject r = st.roomOf(a.getAsLong());
			list.add(r != null ? st.anchorCard(r, viewer(q)) : st.userBrief(a.getAsLong()));
		}
		return Store.arr(Store.page(list, q.i("page", 1), st.pageSize(), 1));
	}

	/** {now: the scheme in use, isModify: may the viewer change it, familyHonor: {family_id, l1..l6}} */
	private Object familyHonors(Req q) {
		JsonObject f = family(q);
		JsonArray h = honorsOf(f);
		JsonObject titles = new JsonObject();
		titles.addProperty("family_id", "" + f.get("fid").getAsInt());
		for (int i = 0; i < 6; i++) titles.addProperty("l" + (i + 1), h.get(i).getAsString());
		JsonObject o = new JsonObject();
		o.addProperty("now", s(f, "honorNow"));
		o.addProperty("isModify", viewer(q) == l(f, "leader"));
		o.add("familyHonor", titles);
		return o;
	}

	/** the family's places: by consumption, by anchors, by rich members (the same orders as getFamilyRank's boards) */
	private Object familyPlaces(Req q) {
		JsonObject f = family(q);
		JsonObject o = new JsonObject();
		o.addProperty("consume", "" + (familiesByScore().indexOf(f) + 1));
		o.addProperty("anchorNums", "" + (familiesBy("anchors").indexOf(f) + 1));
		o.addProperty("richNums", "" + (familiesBy("members").indexOf(f) + 1));
		return o;
	}

	/** the families by the size of one of their lists ("anchors", "members"), ties by score */
	private List<JsonObject> familiesBy(final String field) {
		List<JsonObject> list = familiesByScore();
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.getAsJsonArray(field).size() - a.getAsJsonArray(field).size();
			}
		});
		return list;
	}

	/** the start (seconds) of the day / week / month boards: the last 1, 7 and 30 days */
	private static long since(int days) {
		return Store.now() - days * 86400L;
	}

	/** what a user gave in gifts since a time (seconds), from the gift log */
	private long giftsSince(long uid, long since) {
		long sum = 0;
		for (JsonObject g : st.giftLog) if (l(g, "src") == uid && l(g, "time") >= since) sum += l(g, "value");
		return sum;
	}

	/** a member's grade in the family: 1 leader .. 6 (default 5, a plain member) */
	private int gradeOf(JsonObject f, long uid) {
		return l(f, "leader") == uid ? 1 : f.has("grade_" + uid) ? (int) l(f, "grade_" + uid) : 5;
	}

	/**
	 * A family's rich members (FamilyRichRankFragment): richDay / richWeek / richMonth by the gifts
	 * they gave in the last 1 / 7 / 30 days, richAll by their wealth; only members with some. A row
	 * as parseFamily reads it: wlevel {level} (required), nickname, headimage, identity (the
	 * member's title in the family).
	 */
	private Object richRank(Req q) {
		JsonObject f = family(q);
		JsonObject o = new JsonObject();
		o.add("richDay", richList(f, since(1)));
		o.add("richWeek", richList(f, since(7)));
		o.add("richMonth", richList(f, since(30)));
		o.add("richAll", richList(f, 0));
		return o;
	}

	/** since 0: by wealth */
	private JsonArray richList(JsonObject f, long since) {
		final Map<Long, Long> sums = new HashMap<Long, Long>();
		for (JsonElement m : f.getAsJsonArray("members")) {
			long uid = m.getAsLong();
			JsonObject u = st.user(uid);
			if (u == null) continue;
			long v = since == 0 ? l(u, "wealth") : giftsSince(uid, since);
			if (v > 0) sums.put(uid, v);
		}
		List<Long> uids = new ArrayList<Long>(sums.keySet());
		Collections.sort(uids, new Comparator<Long>() {
			@Override
			public int compare(Long a, Long b) {
				return Long.compare(sums.get(b), sums.get(a));
			}
		});
		JsonArray out = new JsonArray();
		for (Long uid : uids) {
			JsonObject row = st.userBrief(uid);
			JsonObject wlevel = new JsonObject();
			wlevel.addProperty("level", Store.wealthLevel(l(st.user(uid), "wealth")));
			row.add("wlevel", wlevel);
			row.addProperty("identity", honorsOf(f).get(gradeOf(f, uid) - 1).getAsString());
			row.addProperty("value", "" + sums.get(uid));
			out.add(row);
		}
		return out;
	}

	/**
	 * The family boards (FamilyRankFragment), by type. 0: the consumption board, read with Gson as
	 * FamilyRank: {day, week, month, all} arrays of family rows; day / week / month by the gifts the
	 * members gave in the last 1 / 7 / 30 days (families that gave some), all by score. 1: the
	 * anchor board and 2: the rich-member board, each a bare array of family rows (data is read
	 * with getJSONArray), by the number of anchors / members, as familyHonor places them.
	 */
	private Object familyRank(Req q) {
		int type = q.i("type", 0);
		if (type == 1) return familyRows(familiesBy("anchors"));
		if (type == 2) return familyRows(familiesBy("members"));
		JsonObject r = new JsonObject();
		r.add("day", familyRows(familiesByGifts(since(1))));
		r.add("week", familyRows(familiesByGifts(since(7))));
		r.add("month", familyRows(familiesByGifts(since(30))));
		r.add("all", familyRows(familiesByScore()));
		return r;
	}

	/** the families whose members gave gifts since a time, most first */
	private List<JsonObject> familiesByGifts(long since) {
		final Map<JsonObject, Long> sums = new HashMap<JsonObject, Long>();
		for (JsonObject f : familiesByScore()) {
			long sum = 0;
			for (JsonElement m : f.getAsJsonArray("members")) sum += giftsSince(m.getAsLong(), since);
			if (sum > 0) sums.put(f, sum);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject f : familiesByScore()) if (sums.containsKey(f)) list.add(f);
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(sums.get(b), sums.get(a));
			}
		});
		return list;
	}

	private JsonArray familyRows(List<JsonObject> families) {
		JsonArray out = new JsonArray();
		int i = 1;
		for (JsonObject f : families) {
			JsonObject o = familyView(f);
			o.addProperty("rank", i++);
			out.add(o);
		}
		return out;
	}

	private Object apply(Req q) {
		JsonObject me = q.user();
		JsonObject f = family(q);
		long uid = l(me, "uid");
		if (familyOf(uid) != null) throw new ApiError(5503, "你已加入家族");
		for (JsonElement a : f.getAsJsonArray("applicants")) if (a.getAsLong() == uid) throw new ApiError(5505, "已提交申请");
		f.getAsJsonArray("applicants").add(uid);
		f.addProperty("applytime_" + uid, Store.now());
		return new JsonObject();
	}

	private static boolean removeFrom(JsonArray a, long uid) {
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).getAsLong() == uid) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	private Object cancelApply(Req q) {
		JsonObject me = q.user();
		JsonObject f = family(q);
		if (!removeFrom(f.getAsJsonArray("applicants"), l(me, "uid"))) throw new ApiError(4803, "没有申请");
		return new JsonObject();
	}

	private Object leave(Req q) {
		JsonObject me = q.user();
		long uid = l(me, "uid");
		JsonObject f = q.has("fid") ? family(q) : familyOf(uid);
		if (f == null || !removeFrom(f.getAsJsonArray("members"), uid)) throw new ApiError(4804, "你不在该家族");
		if (l(f, "leader") == uid) {
			f.getAsJsonArray("members").add(uid);
			throw new ApiError(4805, "族长不能退出，请解散家族");
		}
		removeFrom(f.getAsJsonArray("anchors"), uid);
		return new JsonObject();
	}

	/** creating a family needs wealth level 5, no family yet, and costs 1000 coins */
	private Object checkCreate(Req q) {
		JsonObject me = q.user();
		if (familyOf(l(me, "uid")) != null) throw new ApiError(410, "你已加入家族");
		if (Store.wealthLevel(l(me, "wealth")) < 5) throw new ApiError(4806, "财富等级达到5级才能创建家族");
		if (l(me, "money") < 1000) throw new ApiError(4807, "余额不足1000");
		JsonObject o = new JsonObject();
		o.addProperty("price", 1000);
		return o;
	}

	private Object checkName(Req q) {
		String name = q.str("name").trim();
		String badge = q.str("badge").trim();
		if (name.length() < 2 || name.length() > 8) throw new ApiError(4808, "家族名称需2-8个字");
		if (badge.length() < 1 || badge.length() > 3) throw new ApiError(4809, "徽章需1-3个字");
		for (JsonObject f : st.families.values()) {
			if (s(f, "name").equals(name)) throw new ApiError(4810, "家族名称已存在");
			if (s(f, "badge").equals(badge)) throw new ApiError(4811, "徽章已存在");
		}
		return new JsonObject();
	}

	private Object checkNotice(Req q) {
		String notice = q.str("notice").trim();
		if (notice.length() == 0 || notice.length() > 100) throw new ApiError(4812, "公告需1-100个字");
		return new JsonObject();
	}

	private Object createFamily(Req q) {
		checkCreate(q);
		checkName(q);
		checkNotice(q);
		JsonObject me = q.user();
		st.spend(me, 1000);
		int fid = st.newId();
		JsonObject f = new JsonObject();
		f.addProperty("fid", fid);
		f.addProperty("name", q.str("name").trim());
		f.addProperty("badge", q.str("badge").trim());
		f.addProperty("leader", l(me, "uid"));
		f.addProperty("notice", q.str("notice").trim());
		f.addProperty("fdesc", q.str("fdesc"));
		if (q.has("fbackground")) f.addProperty("fbackground", q.str("fbackground"));
		JsonArray members = new JsonArray();
		members.add(l(me, "uid"));
		f.add("members", members);
		JsonArray anchors = new JsonArray();
		if (l(me, "is_anchor") == 1) anchors.add(l(me, "uid"));
		f.add("anchors", anchors);
		f.add("applicants", new JsonArray());
		f.addProperty("created", Store.now());
		st.families.put(fid, f);
		return familyView(f);
	}

	private JsonObject ledFamily(Req q) {
		JsonObject me = q.user();
		JsonObject f = q.has("fid") ? family(q) : familyOf(l(me, "uid"));
		if (f == null || l(f, "leader") != l(me, "uid")) throw new ApiError(4301, "只有族长可以管理家族");
		return f;
	}

	private Object applyList(Req q) {
		JsonObject f = ledFamily(q);
		JsonArray out = new JsonArray();
		for (JsonElement a : f.getAsJsonArray("applicants")) {
			long uid = a.getAsLong();
			JsonObject row = personRow(uid, 0);
			row.addProperty("fname", s(f, "name"));
			row.addProperty("level", row.get("wealthlevel").getAsInt());
			row.addProperty("applytime_formate", Store.date(l(f, "applytime_" + uid)));
			out.add(row);
		}
		return out;
	}

	private Object decide(Req q, boolean accept) {
		JsonObject f = ledFamily(q);
		long uid = q.num("uid", 0);
		if (!removeFrom(f.getAsJsonArray("applicants"), uid)) throw new ApiError(4803, "没有该申请");
		if (accept) {
			if (familyOf(uid) != null) throw new ApiError(4801, "对方已加入家族");
			f.getAsJsonArray("members").add(uid);
			if (l(st.user(uid), "is_anchor") == 1) f.getAsJsonArray("anchors").add(uid);
		}
		return new JsonObject();
	}

	private Object setFamily(Req q, String key) {
		JsonObject f = ledFamily(q);
		// FamilyManagerEditFragment sends the notice as fnotic
		String value = q.str(key, key.equals("notice") ? "fnotic" : key, "content", "value").trim();
		if (value.length() == 0) throw new ApiError(4001, "内容不能为空");
		if (key.equals("notice") && value.length() > 100) throw new ApiError(4812, "公告需1-100个字");
		f.addProperty(key, value);
		return familyView(f);
	}

	private Object kick(Req q) {
		JsonObject f = ledFamily(q);
		long uid = q.num("uid", 0);
		if (uid == l(f, "leader")) throw new ApiError(4001, "不能踢出族长");
		if (!removeFrom(f.getAsJsonArray("members"), uid)) throw new ApiError(4804, "不在家族中");
		removeFrom(f.getAsJsonArray("anchors"), uid);
		return new JsonObject();
	}

	/** gives a member the title of type 1..5 (mtype, grade 7 - type); type 6 hands the leadership over, the old leader becomes grade 2 */
	private Object setMemberHonor(Req q) {
		JsonObject f = ledFamily(q);
		long uid = q.num("uid", 0);
		int grade = 7 - q.i("type", 0);
		if (grade < 1 || grade > 6) throw new ApiError(4001, "头衔不存在");
		boolean member = false;
		for (JsonElement m : f.getAsJsonArray("members")) if (m.getAsLong() == uid) member = true;
		if (!member) throw new ApiError(4804, "不在家族中");
		if (uid == l(f, "leader")) throw new ApiError(4001, "不能修改族长头衔");
		if (grade == 1) {
			f.addProperty("grade_" + l(f, "leader"), 2);
			f.addProperty("leader", uid);
			f.remove("grade_" + uid);
		} else f.addProperty("grade_" + uid, grade);
		return new JsonObject();
	}

	/** picks a preset title scheme (honor = 1..3) */
	private Object setHonor(Req q) {
		JsonObject f = ledFamily(q);
		int scheme = q.i("honor", 0);
		if (scheme < 1 || scheme > SCHEMES.length) throw new ApiError(4001, "头衔方案不存在");
		JsonArray h = new JsonArray();
		for (String t : SCHEMES[scheme - 1]) h.add(t);
		f.add("honors", h);
		f.addProperty("honorNow", "" + scheme);
		return familyHonors(q);
	}

	/** a custom scheme: six titles in content, separated by commas or spaces */
	private Object customHonor(Req q) {
		JsonObject f = ledFamily(q);
		String[] parts = q.str("content").trim().split("[,，\\s]+");
		if (parts.length != 6) throw new ApiError(4001, "请填写6个头衔");
		JsonArray h = new JsonArray();
		for (String t : parts) {
			if (t.length() == 0 || t.length() > 4) throw new ApiError(4001, "头衔需1-4个字");
			h.add(t);
		}
		f.add("honors", h);
		f.addProperty("honorNow", "custom");
		return familyHonors(q);
	}

	private Object dissolve(Req q) {
		JsonObject f = ledFamily(q);
		st.families.remove(f.get("fid").getAsInt());
		return new JsonObject();
	}
}
