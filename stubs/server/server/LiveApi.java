/*
 * Stand-in for the app's backend (part of stubs/server): live rooms. Hall and channel lists,
 * search, history, room info and enterRoom (which hands out this machine's chat and game socket
 * ports), room passwords, follow, audience lists and cards, admin tools, gifts (list, backpack,
 * sending, hearts, voice-room stars, loudspeaker/fly-word), seats, songs, red packets, lucky
 * draw, fans ranks (day/week/month/all), PK state, anchor go-live (with the followers' IM notices)
 * and heartbeat, and the true-love fan club (v2/room_live/getLoveFans, loveFans; ucenter/lovefans/getList, cancleLove, setRepresent).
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

public class LiveApi implements BackendServer.Api {

	private final Store st;
	/** rid -> uids that passed the room password */
	private final Map<Integer, Set<Long>> passed = new HashMap<Integer, Set<Long>>();
	/** rid -> seat index -> {uid, price} */
	private final Map<Integer, Map<Integer, JsonObject>> seats = new HashMap<Integer, Map<Integer, JsonObject>>();
	/** rid -> requested songs */
	private final Map<Integer, List<JsonObject>> songs = new HashMap<Integer, List<JsonObject>>();
	/** rid -> uid -> coins given in that room (fans rank) */
	private final Map<Integer, Map<Long, Long>> roomFans = new HashMap<Integer, Map<Long, Long>>();
	/** "uid/key/day" -> voice-room stars the user has left in that star session */
	private final Map<String, Integer> stars = new HashMap<String, Integer>();
	static final int STARS_PER_DAY = 5;

	LiveApi(Store st) {
		this.st = st;
	}

	@Override
	public Object handle(Req q) {
		switch (q.path) {
			// ---------------- halls and lists
			case "v2/main":
				return hall(q);
			case "v2/main/getHotRoom":
				return hotRooms(q);
			case "v2/main/shuffleRecommend":
				return shuffle(q);
			case "channel/main/ad":
				return banners();
			case "channel/main/channelIndex":
				return channelIndex(q);
			case "channel/main/channelTag":
				return channelTag(q);
			case "channel/main/city":
				return city(q);
			case "channel/main/openFollow":
				return openFollow(q);
			case "channel/follow":
				return followRooms(q);
			case "channel/search":
				return search(q);
			case "channel/search/getRecommendRoom":
				return recommendRooms(q);
			case "channel/mobileuser/getHistoryList":
				return historyList(q);
			case "ajax/index/getroomsbytag":
				return deluxeRooms(q);
			case "homepage/getDynamicFllowFlag":
				return flag(q);
			// ---------------- room
			case "v2/room_live/getRoomInfo":
				return roomInfo(q, false);
			case "v2/room_live/enterRoom":
				return roomInfo(q, true);
			case "api/getroomc/get":
				return roomToken(q);
			case "room/checkUserInitRoomPassword":
				return checkPassword(q);
			case "room/userInitRoomPassword":
				return enterPassword(q);
			case "user/subscribeFollow":
			case "voiceroom/follow":
				return subscribeFollow(q);
			case "user/getSubscribeList":
				return subscribeList(q);
			case "channel/follow/getShareData":
				return shareData(q);
			case "channel/follow/shareSock":
				return share(q);
			// ---------------- audience and cards
			case "v2/room_userlist/getUserList":
			case "live/userlist/getLiveRoomUserList":
				return roomUsers(q);
			case "room/getuserlist":
				return keyedUsers(q);
			case "grandroom/getRoomUserList":
				return micAnchors(q);
			case "v2/room_userlist/getAnchorInfo":
				return anchorInfo(q);
			case "v2/room_userlist/getUserInfo":
			case "live/userlist/getUserBaseInfo":
				return userCard(q);
			case "v2/room_userlist/getUserCarList":
				return userCars(q);
			case "v2/room_userlist/getFollowData":
				return followData(q);
			case "room/getGuardList":
				return guardList(q);
			case "userright/kickuser":
				return adminAct(q, "kick");
			case "userright/banspeak":
				return adminAct(q, "ban");
			case "userright/setRoomManager":
				return setManager(q);
			case "ucenter/usermanager/getManagerRoom":
				return managerRooms(q);
			case "ucenter/usermanager/myManager":
				return myManagers(q);
			case "ucenter/usermanager/delManager":
				return delManager(q);
			// ---------------- gifts
			case "common/getNewGiftList":
				return giftPages(q);
			case "common/getgiftlist":
				return giftList();
			case "common/resourceversion":
				return resourceVersion();
			case "common/getresource":
				return resources();
			case "send/sendGift":
				return sendGift(q);
			case "user/myGift":
			case "send/getUserGift":
				return myGifts(q);
			case "send/getlover":
				return getLover(q);
			case "send/sendLover":
				return sendLover(q);
			case "send/sendVoiceStar":
				return sendVoiceStar(q);
			case "send/sendLoudspeaker":
				return paidMessage(q, 79, 500);
			case "send/sendFlyword":
				return paidMessage(q, 41, 100);
			// ---------------- seats, songs, ranks
			case "room/getSeatUser":
				return seatUsers(q);
			case "room/getRoomCar":
				return roomCars(q);
			case "send/buySeat":
				return buySeat(q);
			case "room/getSongList":
				return songBook(q);
			case "room/getSelectSongList":
				return selectedSongs(q);
			case "send/buySong":
				return buySong(q);
			case "room/getroomfans":
				return fansPeriods(q);
			case "room/live/getRoomFansRank":
			case "voiceroom/roomRankList":
			case "voiceroom/rankList":
				return fansRank(q);
			case "voiceroom/anchorMicList":
				return micList(q);
			case "v2/room_live/getLoveFans":
				return loveFans(q);
			case "v2/room_live/loveFans":
				return joinLoveFans(q);
			case "ucenter/lovefans/getList":
				return myLoves(q);
			case "ucenter/lovefans/cancleLove":
				return leaveLove(q);
			case "ucenter/lovefans/setRepresent":
				return represent(q);
			// ---------------- red packets, lucky draw
			case "api/redbag/checkTime":
				return redCheck(q);
			case "api/redbag/grab":
				return redGrab(q);
			case "api/redbag/reveiveRedPack":
				return redReceive(q);
			case "game/dropegg/dropInit":
				return eggInit(q);
			case "game/dropegg/dropEgg":
				return dropEgg(q);
			case "game/dropegg/eggImage":
				return eggImages();
			// ---------------- anchor side
			case "live/usermic/live":
				return goLive(q);
			case "live/usermic/heartLive":
				return heartLive(q);
			case "v2/room_live/getRoomPkState":
				return pkState(q);
			default:
				return BackendServer.NOT_FOUND;
		}
	}

	private long viewer(Req q) {
		JsonObject u = q.userOrNull();
		return u == null ? 0 : l(u, "uid");
	}

	private List<JsonObject> liveRooms() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : st.rooms.values()) {
			if (l(r, "live") == 1) list.add(r);
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(st.roomCount((int) l(b, "rid")), st.roomCount((int) l(a, "rid")));
			}
		});
		return list;
	}

	private JsonArray cards(List<JsonObject> rooms, long viewer) {
		JsonArray a = new JsonArray();
		for (JsonObject r : rooms) a.add(card(r, viewer));
		return a;
	}

	private JsonObject card(JsonObject r, long viewer) {
		JsonObject o = st.anchorCard(r, viewer);
		long uid = l(r, "uid");
		o.addProperty("fanscount", st.fansOf(uid).size());
		o.addProperty("label", 0);
		o.addProperty("winnum", 0);
		o.addProperty("publicnotice", s(r, "publicnotice"));
		o.addProperty("creditLevel", Store.wealthLevel(l(r, "hotprice") / 10));
		o.addProperty("isTop", 0);
		o.addProperty("opentime", Store.date(Store.now() - 3600));
		o.addProperty("ownernickname", o.get("nickname").getAsString());
		o.addProperty("image", o.get("poster").getAsString());
		return o;
	}

	private Object hall(Req q) {
		long v = viewer(q);
		List<JsonObject> live = liveRooms();
		JsonObject o = new JsonObject();
		o.add("hot", cards(Store.page(live, 1, st.pageSize(), 1), v));
		o.add("recommend", cards(live.subList(0, Math.min(2, live.size())), v));
		o.add("excelRecommend", cards(live.subList(0, Math.min(1, live.size())), v));
		List<JsonObject> newer = new ArrayList<JsonObject>(live);
		Collections.reverse(newer);
		o.add("newRecommend", cards(newer, v));
		o.add("room666", new JsonArray());
		o.add("room999", new JsonArray());
		o.add("pkAnchor", new JsonArray());
		o.add("pkShow", new JsonArray());
		return o;
	}

	private Object hotRooms(Req q) {
		JsonObject o = new JsonObject();
		o.add("hot", cards(Store.page(liveRooms(), q.i("page", 1), st.pageSize(), 1), viewer(q)));
		return o;
	}

	private Object shuffle(Req q) {
		List<JsonObject> live = liveRooms();
		Collections.shuffle(live);
		int n = q.i("num", 4);
		return cards(live.subList(0, Math.min(n, live.size())), viewer(q));
	}

	private Object banners() {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.seed.getAsJsonArray("banners")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.addProperty("image", st.img(s(b, "pic")));
			b.addProperty("pic_url", st.img(s(b, "pic")));
			b.addProperty("imageurl", st.img(s(b, "pic")));
			b.addProperty("link", s(b, "url"));
			b.addProperty("focus_title", s(b, "title"));
			b.addProperty("focus_link_url", s(b, "url"));
			b.addProperty("focus_pic_url", st.img(s(b, "pic")));
			b.addProperty("focus_desc", s(b, "title"));
			out.add(b);
		}
		return out;
	}

	private List<JsonObject> roomsByTag(int tag) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : liveRooms()) {
			if (tag <= 0 || l(r, "tag") == tag) list.add(r);
		}
		return list;
	}

	/** the channel hall: one list per channel (sound, sing, dance, chat, feature = games, instrument) */
	private Object channelIndex(Req q) {
		long v = viewer(q);
		JsonObject o = new JsonObject();
		String[] keys = {"sound", "sing", "dance", "chat", "feature", "instrument"};
		int[] tags = {5, 3, 2, 1, 4, 15};
		for (int i = 0; i < keys.length; i++) o.add(keys[i], cards(roomsByTag(tags[i]), v));
		o.add("hot", cards(liveRooms(), v));
		o.add("channels", (JsonArray) channelList(q));
		return o;
	}

	private Object channelList(Req q) {
		JsonArray out = new JsonArray();
		long v = viewer(q);
		for (JsonElement e : st.seed.getAsJsonArray("channels")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			int id = c.get("id").getAsInt();
			c.addProperty("tag", id);
			c.addProperty("title", s(c, "name"));
			c.add("list", cards(roomsByTag(id), v));
			out.add(c);
		}
		return out;
	}

	private Object channelTag(Req q) {
		return cards(Store.page(roomsByTag(q.i("tag", 0)), q.i("page", 1), st.pageSize(), 1), viewer(q));
	}

	/** the app's province codes (common.util.CommonUtils.PROVINCES, 1-based; 0 = not located) */
	static final String[] PROVINCES = {
			"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏",
			"浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西",
			"海南", "重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏",
			"新疆", "台湾", "香港", "澳门"
	};

	/** live anchors of one province (SameCityFragment sends its code as id, pages from 0) */
	private Object city(Req q) {
		String city = q.str("city", "id", "name");
		if (city.matches("\\d+")) {
			int code = Integer.parseInt(city);
			city = code >= 1 && code <= PROVINCES.length ? PROVINCES[code - 1] : "";
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : liveRooms()) {
			JsonObject a = st.user(l(r, "uid"));
			if (city.length() == 0 || city.equals(s(a, "city")) || city.equals(s(a, "province"))) list.add(r);
		}
		return cards(Store.page(list, q.i("page", 0), st.pageSize(), 0), viewer(q));
	}

	private List<JsonObject> followedRooms(long uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Long a : Store.set(st.follows, uid)) {
			JsonObject r = st.roomOf(a);
			if (r != null) list.add(r);
		}
		return list;
	}

	private Object openFollow(Req q) {
		JsonObject u = q.user();
		List<JsonObject> rooms = followedRooms(l(u, "uid"));
		List<JsonObject> live = new ArrayList<JsonObject>();
		for (JsonObject r : rooms) if (l(r, "live") == 1) live.add(r);
		JsonObject o = new JsonObject();
		o.add("follow", cards(live, l(u, "uid")));
		o.add("list", cards(live, l(u, "uid")));
		List<JsonObject> rec = new ArrayList<JsonObject>();
		for (JsonObject r : liveRooms()) if (!rooms.contains(r)) rec.add(r);
		o.add("recommend", cards(rec, l(u, "uid")));
		o.addProperty("count", rooms.size());
		return o;
	}

	private Object followRooms(Req q) {
		JsonObject u = q.user();
		List<JsonObject> rooms = followedRooms(l(u, "uid"));
		JsonObject o = new JsonObject();
		o.add("follow", cards(Store.page(rooms, q.i("page", 1), st.pageSize(), 1), l(u, "uid")));
		List<JsonObject> rec = new ArrayList<JsonObject>();
		for (JsonObject r : liveRooms()) if (!rooms.contains(r)) rec.add(r);
		o.add("recommend", cards(rec, l(u, "uid")));
		return o;
	}

	/** SearchInfo: {count, list, recommend} */
	private Object search(Req q) {
		JsonArray list = (JsonArray) searchList(q);
		JsonObject o = new JsonObject();
		o.addProperty("count", list.size());
		o.add("list", list);
		o.add("recommend", (JsonArray) recommendRooms(q));
		return o;
	}

	private Object searchList(Req q) {
		String key = q.str("key", "keyword").trim().toLowerCase();
		if (key.length() == 0) throw new ApiError(4001, "请输入关键字");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject u : st.users.values()) {
			if (s(u, "nickname").toLowerCase().contains(key) || s(u, "accountid").equals(key)
					|| s(u, "rid").equals(key)) {
				hits.add(u);
			}
		}
		JsonArray out = new JsonArray();
		long v = viewer(q);
		for (JsonObject u : Store.page(hits, q.i("page", 1), st.pageSize(), 1)) {
			JsonObject r = st.roomOf(l(u, "uid"));
			JsonObject o = r != null ? card(r, v) : st.userBrief(l(u, "uid"));
			o.addProperty("isfollow", v > 0 && st.isFollowing(v, l(u, "uid")) ? 1 : 0);
			out.add(o);
		}
		return out;
	}

	private Object recommendRooms(Req q) {
		List<JsonObject> live = liveRooms();
		return cards(live.subList(0, Math.min(4, live.size())), viewer(q));
	}

	private Object historyList(Req q) {
		JsonObject u = q.user();
		List<Integer> h = st.history.get(l(u, "uid"));
		List<JsonObject> rooms = new ArrayList<JsonObject>();
		if (h != null) for (Integer rid : h) rooms.add(st.room(rid));
		return cards(Store.page(rooms, q.i("page", 1), st.pageSize(), 1), l(u, "uid"));
	}

	private Object deluxeRooms(Req q) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : st.rooms.values()) if (l(r, "roomType") != 0) list.add(r);
		// the web list's rows: nickname = room title, ownernickname = owner, level = the owner's levels
		JsonArray out = new JsonArray();
		for (JsonObject r : Store.page(list, q.i("page", 0), st.pageSize(), 0)) {
			JsonObject o = card(r, viewer(q));
			o.addProperty("nickname", s(r, "title"));
			JsonObject level = new JsonObject();
			level.addProperty("creditLevel", o.get("creditLevel").getAsInt());
			level.addProperty("wealthLevel", Store.wealthLevel(l(st.user(l(r, "uid")), "wealth")));
			o.add("level", level);
			out.add(o);
		}
		return out;
	}

	private Object flag(Req q) {
		JsonObject u = q.userOrNull();
		JsonObject o = new JsonObject();
		int n = 0;
		if (u != null) {
			for (Long a : Store.set(st.follows, l(u, "uid"))) {
				for (JsonObject d : st.dynamics.values()) if (l(d, "uid") == a) n++;
			}
		}
		o.addProperty("flag", n > 0 ? 1 : 0);
		o.addProperty("count", n);
		return o;
	}

	// ---------------------------------------------------------------- room

	/** RoomInfo: getRoomInfo for a peek, enterRoom to enter (records history, checks kick/black/password) */
	private Object roomInfo(Req q, boolean enter) {
		int rid = q.i("rid", 0);
		JsonObject r = st.room(rid);
		if (r == null) {
			if (enter) throw new ApiError(4000, "房间不存在");
			throw new ApiError(190, "房间不存在");
		}
		JsonObject me = q.userOrNull();
		long uid = me == null ? 0 : l(me, "uid");
		long anchor = l(r, "uid");
		JsonObject a = st.user(anchor);
		JsonObject o = card(r, uid);
		o.addProperty("uid", anchor);
		o.addProperty("artistuid", anchor);
		o.addProperty("inrid", "" + rid);
		o.addProperty("accountid", s(a, "accountid"));
		o.addProperty("credit", s(a, "credit"));
		o.addProperty("creditlevel", Store.wealthLevel(l(r, "hotprice") / 10));
		o.addProperty("lovenum", l(r, "lovenum"));
		o.addProperty("price", 0);
		o.addProperty("is_anchor", uid == anchor ? 1 : 0);
		o.addProperty("wealth", me == null ? 0 : l(me, "wealth"));
		o.addProperty("isfollow", uid > 0 && st.isFollowing(uid, anchor));
		o.addProperty("isbanspeek", Store.set(st.banned, rid).contains(uid));
		o.addProperty("is_kicked", Store.set(st.kicked, rid).contains(uid));
		o.addProperty("is_block", uid > 0 && Store.set(st.blacks, anchor).contains(uid));
		o.addProperty("isBlack", uid > 0 && Store.set(st.blacks, uid).contains(anchor) ? 1 : 0);
		o.addProperty("status", l(r, "live"));
		o.addProperty("signed", 1);
		o.addProperty("signStatus", 1);
		o.addProperty("managerLevel", Store.set(st.managers, rid).contains(uid) ? 1 : 0);
		// the room chat and game sockets of this machine
		o.addProperty("g_ip", "127.0.0.1");
		o.addProperty("g_port", "" + st.chat.port());
		o.addProperty("game12ip", "127.0.0.1");
		o.addProperty("game12port", "" + st.game.port());
		// a stream host as the net check reads it ("://" host "com:" port)
		o.addProperty("video_domain", "rtmp://video.liveshow.example.com:1935/live/");
		o.addProperty("video_port", "" + st.base().substring(st.base().lastIndexOf(':') + 1));
		o.addProperty("video_flow", "live" + rid);
		o.addProperty("videoline", "{base}/static/live/" + rid + ".flv");
		// the anchor's push address: rtmp://<host>:1935/<app> and the stream name (PlayLiveFragment)
		o.addProperty("liveup_domain", "rtmp://127.0.0.1:1935/live");
		o.addProperty("m_s", "live" + rid);
		// voice rooms: the star session of the mic (voiceKey) and the stars the viewer can still give
		JsonObject mic = new JsonObject();
		boolean voice = l(r, "roomType") == 8 || l(r, "roomType") == 10;
		mic.addProperty("micUid", voice ? anchor : 0);
		mic.addProperty("micRid", voice ? rid : 0);
		mic.addProperty("micNickname", voice ? s(a, "nickname") : "");
		mic.addProperty("isFollow", uid > 0 && st.isFollowing(uid, anchor) ? 1 : 0);
		o.add("voiceMicInfo", mic);
		o.addProperty("voiceKey", voiceKey(rid));
		o.addProperty("voiceStar", uid > 0 ? starsLeft(uid, voiceKey(rid)) : 0);
		o.addProperty("shareUrl", "{base}/static/share/room" + rid + ".html");
		o.addProperty("shareTitle", s(r, "title"));
		o.addProperty("shareContent", s(a, "nickname") + "正在直播");
		o.addProperty("shareImage", st.img(s(a, "head")));
		JsonObject share = new JsonObject();
		share.addProperty("url", "{base}/static/share/room" + rid + ".html");
		share.addProperty("title", s(r, "title"));
		share.addProperty("content", s(a, "nickname") + "正在直播");
		share.addProperty("image", st.img(s(a, "head")));
		o.add("share", share);
		o.add("activity", new JsonArray());
		o.addProperty("anchorWealth", "" + l(a, "wealth"));
		if (enter) {
			if (o.get("is_block").getAsBoolean()) throw new ApiError(4401, "已在黑名单");
			if (s(r, "password").length() > 0 && uid != anchor && !Store.set(passed, rid).contains(uid)) {
				throw new ApiError(4403, "请输入房间密码");
			}
			String token = me == null ? "guest" : st.currentToken(q.str("token"));
			o.addProperty("roomtoken", "room_" + rid + "_" + uid + "_" + token);
			if (uid > 0) {
				List<Integer> h = st.history.get(uid);
				if (h == null) {
					h = new ArrayList<Integer>();
					st.history.put(uid, h);
				}
				h.remove(Integer.valueOf(rid));
				h.add(0, rid);
				Store.set(st.roomUsers, rid).add(uid);
			}
		} else {
			o.addProperty("roomtoken", "");
		}
		return o;
	}

	private Object roomToken(Req q) {
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		JsonObject me = q.userOrNull();
		JsonObject o = new JsonObject();
		o.addProperty("roomtoken", "room_" + rid + "_" + (me == null ? 0 : l(me, "uid")));
		o.addProperty("token", o.get("roomtoken").getAsString());
		return o;
	}

	private Object checkPassword(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.room(rid);
		if (r == null) throw new ApiError(412, "房间不存在");
		JsonObject me = q.userOrNull();
		long uid = me == null ? 0 : l(me, "uid");
		boolean need = s(r, "password").length() > 0 && uid != l(r, "uid") && !Store.set(passed, rid).contains(uid);
		JsonObject o = new JsonObject();
		o.addProperty("password", need ? "1" : "0");
		return o;
	}

	private Object enterPassword(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.room(rid);
		if (r == null) throw new ApiError(412, "房间不存在");
		String pass = q.str("pass");
		if (!pass.matches("\\d{4,8}")) throw new ApiError(419, "密码格式有误");
		if (!pass.equals(s(r, "password"))) throw new ApiError(5000, "密码错误");
		JsonObject me = q.userOrNull();
		Store.set(passed, rid).add(me == null ? 0L : l(me, "uid"));
		return new JsonObject();
	}

	/** identify 1 = follow, 2 = unfollow */
	private Object subscribeFollow(Req q) {
		JsonObject u = q.user();
		long uid = l(u, "uid");
		long target = q.num("followuid", q.num("uid", 0));
		st.needUser(target);
		if (target == uid) throw new ApiError(4406, "不能关注自己");
		int identify = q.i("identify", q.i("type", 1));
		if (identify == 2) {
			Store.set(st.follows, uid).remove(target);
		} else {
			if (Store.set(st.blacks, uid).contains(target)) throw new ApiError(4404, "用户在您的黑名单列表，无法关注");
			if (Store.set(st.blacks, target).contains(uid)) throw new ApiError(4405, "您被拉黑了，无法关注");
			Store.set(st.follows, uid).add(target);
			JsonObject r = st.roomOf(target);
			if (r != null && st.chat != null) {
				JsonObject body = new JsonObject();
				body.addProperty("srcuid", uid);
				body.addProperty("srcnickname", s(u, "nickname"));
				body.addProperty("dstuid", target);
				body.addProperty("content", s(u, "nickname") + " 关注了主播");
				st.chat.broadcast((int) l(r, "rid"), ChatServer.frame(31, (int) l(r, "rid"), uid, body));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("isfollow", identify == 2 ? 0 : 1);
		o.addProperty("fans_count", st.fansOf(target).size());
		return o;
	}

	private Object subscribeList(Req q) {
		JsonObject u = q.user();
		JsonArray out = new JsonArray();
		for (Long a : Store.set(st.follows, l(u, "uid"))) {
			JsonObject r = st.roomOf(a);
			JsonObject o = r != null ? card(r, l(u, "uid")) : st.userBrief(a);
			o.addProperty("followuid", a);
			out.add(o);
		}
		return Store.arr(Store.page(toList(out), q.i("page", 1), 100, 1));
	}

	static List<JsonObject> toList(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	private Object shareData(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		JsonObject a = st.user(l(r, "uid"));
		JsonObject o = new JsonObject();
		o.addProperty("title", s(r, "title"));
		o.addProperty("content", s(a, "nickname") + "正在直播，快来看看");
		o.addProperty("url", "{base}/static/share/room" + rid + ".html");
		o.addProperty("image", st.img(s(a, "head")));
		o.addProperty("thumbUrl", st.img(s(a, "head")));
		return o;
	}

	private Object share(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		r.addProperty("shares", l(r, "shares") + 1);
		JsonObject o = new JsonObject();
		o.addProperty("shares", l(r, "shares"));
		return o;
	}

	// ---------------------------------------------------------------- audience

	private Object roomUsers(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		List<Long> uids = new ArrayList<Long>(st.chat.usersIn(rid));
		for (Long u : Store.set(st.roomUsers, rid)) if (!uids.contains(u)) uids.add(u);
		JsonArray list = new JsonArray();
		int page = q.has("offset") ? q.i("offset", 0) / st.pageSize() : q.i("page", 0);
		for (Long u : Store.page(uids, page, st.pageSize(), 0)) {
			JsonObject b = st.userBrief(u);
			b.addProperty("managerLevel", Store.set(st.managers, rid).contains(u) ? 1 : 0);
			list.add(b);
		}
		JsonArray mgr = new JsonArray();
		for (Long m : Store.set(st.managers, rid)) mgr.add(st.userBrief(m));
		JsonObject o = new JsonObject();
		o.add("user", list);
		o.add("list", list);
		o.add("manager", mgr);
		o.addProperty("usercount", st.roomCount(rid));
		o.addProperty("roomcount", st.roomCount(rid));
		o.addProperty("anchoruid", l(r, "uid"));
		return o;
	}

	/** the same viewers keyed by uid, each {user, weight}, as LiveAudienceFragment and AudienceListFragment read them (managers first) */
	private Object keyedUsers(Req q) {
		JsonObject o = (JsonObject) roomUsers(q);
		JsonObject keyed = new JsonObject();
		for (JsonElement e : o.getAsJsonArray("list")) {
			JsonObject u = e.getAsJsonObject();
			u.addProperty("managerlevel", l(u, "managerLevel"));
			JsonObject entry = new JsonObject();
			entry.add("user", u);
			entry.addProperty("weight", l(u, "managerLevel"));
			keyed.add("" + l(u, "uid"), entry);
		}
		// an empty room answers an empty list, as the audience lists read it (no keys to walk)
		o.add("user", keyed.size() == 0 ? new JsonArray() : keyed);
		return o;
	}

	/** a multi-anchor room's anchors on mic as InfoParser.parseDeluxeRoomAnchors reads them (the owner on mic 0), and the viewer's follows of them */
	private Object micAnchors(Req q) {
		int rid = q.i("rid", 0);
		long anchor = l(st.needRoom(rid), "uid");
		long v = viewer(q);
		JsonObject u = st.userBrief(anchor);
		u.addProperty("identity", "2");
		u.addProperty("mic", "0");
		u.addProperty("wealth", s(st.user(anchor), "wealth"));
		u.addProperty("video_linedown", "{base}/static/live/");
		u.addProperty("video_flow", rid + ".flv");
		JsonObject seat = new JsonObject();
		seat.add("user", u);
		JsonObject f = new JsonObject();
		f.addProperty("uid", anchor);
		f.addProperty("status", v > 0 && st.isFollowing(v, anchor) ? "1" : "0");
		f.addProperty("is_love", v > 0 && loveOf(anchor).contains(v) ? 1 : 0);
		JsonObject o = new JsonObject();
		o.add("user", new JsonArray());
		o.getAsJsonArray("user").add(seat);
		o.add("follow", new JsonArray());
		o.getAsJsonArray("follow").add(f);
		return o;
	}

	private Object anchorInfo(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		JsonObject o = card(r, viewer(q));
		o.addProperty("credit", s(st.user(l(r, "uid")), "credit"));
		o.addProperty("follow_num", st.fansOf(l(r, "uid")).size());
		JsonArray guards = (JsonArray) guardList(q);
		o.addProperty("guardcount", "" + guards.size());
		o.add("guardList", guards);
		long v = viewer(q);
		o.addProperty("is_black", v > 0 && Store.set(st.blacks, v).contains(l(r, "uid")) ? 1 : 0);
		o.add("taskBadge", new JsonArray());
		return o;
	}

	private Object userCard(Req q) {
		long uid = q.num("uid", 0);
		JsonObject u = st.needUser(uid);
		long v = viewer(q);
		JsonObject o = st.userView(u);
		o.remove("token");
		o.remove("phone");
		o.remove("im_token");
		if (v != uid) {
			// another user's card does not show their purse
			o.remove("money");
			o.remove("tokencoin");
		}
		o.addProperty("isfollow", v > 0 && st.isFollowing(v, uid) ? 1 : 0);
		o.addProperty("is_friend", v > 0 && Store.set(st.friends, v).contains(uid) ? 1 : 0);
		o.addProperty("is_black", v > 0 && Store.set(st.blacks, v).contains(uid) ? 1 : 0);
		int rid = q.i("rid", 0);
		o.addProperty("managerLevel", Store.set(st.managers, rid).contains(uid) ? 1 : 0);
		o.addProperty("isBanSpeak", Store.set(st.banned, rid).contains(uid) ? 1 : 0);
		return o;
	}

	private Object userCars(Req q) {
		long uid = q.num("uid", 0);
		st.needUser(uid);
		JsonArray out = new JsonArray();
		for (JsonObject p : st.propsOf(uid)) if ("car".equals(s(p, "kind"))) out.add(st.propView(p));
		JsonObject o = new JsonObject();
		o.add("carlist", out);
		return o;
	}

	private Object followData(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		long v = viewer(q);
		JsonObject o = new JsonObject();
		o.addProperty("isfollow", v > 0 && st.isFollowing(v, l(r, "uid")) ? 1 : 0);
		o.addProperty("isFollow", v > 0 && st.isFollowing(v, l(r, "uid")) ? 1 : 0);
		o.addProperty("fans_count", st.fansOf(l(r, "uid")).size());
		return o;
	}

	private Object guardList(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		JsonArray out = new JsonArray();
		for (Map.Entry<Long, List<JsonObject>> e : st.props.entrySet()) {
			for (JsonObject p : e.getValue()) {
				if ("guard".equals(s(p, "kind")) && l(p, "anchor") == l(r, "uid") && l(p, "due") >= Store.now()) {
					JsonObject b = st.userBrief(e.getKey());
					b.addProperty("guardLevel", l(p, "level"));
					b.addProperty("level", "" + l(p, "level"));
					b.addProperty("gid", "" + l(p, "gid"));
					b.addProperty("online", st.chat.usersIn(rid).contains(e.getKey()) ? 1 : 0);
					b.addProperty("url", st.img("guard" + l(p, "level")));
					b.addProperty("fbadge", "");
					out.add(b);
				}
			}
		}
		return out;
	}

	private void checkRoomAdmin(JsonObject me, int rid) {
		JsonObject r = st.needRoom(rid);
		long uid = l(me, "uid");
		if (uid != l(r, "uid") && !Store.set(st.managers, rid).contains(uid)) throw new ApiError(4301, "没有权限");
	}

	private Object adminAct(Req q, String what) {
		JsonObject me = q.user();
		int rid = q.i("rid", 0);
		checkRoomAdmin(me, rid);
		long target = q.num("uid", q.num("dstuid", 0));
		JsonObject t = st.needUser(target);
		if (target == l(st.room(rid), "uid")) throw new ApiError(4302, "不能操作主播");
		JsonObject body = new JsonObject();
		body.addProperty("srcuid", l(me, "uid"));
		body.addProperty("srcnickname", s(me, "nickname"));
		body.addProperty("dstuid", target);
		body.addProperty("dstnickname", s(t, "nickname"));
		if (what.equals("kick")) {
			Store.set(st.kicked, rid).add(target);
			Store.set(st.roomUsers, rid).remove(target);
			st.chat.broadcast(rid, ChatServer.frame(16, rid, l(me, "uid"), body));
			st.chat.kick(rid, target);
		} else {
			int type = q.i("type", 1);
			if (type == 2 || type == 0) {
				Store.set(st.banned, rid).remove(target);
				st.chat.broadcast(rid, ChatServer.frame(15, rid, l(me, "uid"), body));
			} else {
				Store.set(st.banned, rid).add(target);
				st.chat.broadcast(rid, ChatServer.frame(14, rid, l(me, "uid"), body));
			}
		}
		return new JsonObject();
	}

	private Object setManager(Req q) {
		JsonObject me = q.user();
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		if (l(me, "uid") != l(r, "uid")) throw new ApiError(4301, "只有主播可以设置管理员");
		long target = q.num("uid", q.num("dstuid", 0));
		st.needUser(target);
		int type = q.i("type", 1);
		if (type == 1) Store.set(st.managers, rid).add(target);
		else Store.set(st.managers, rid).remove(target);
		JsonObject body = new JsonObject();
		body.addProperty("dstuid", target);
		body.addProperty("dstnickname", s(st.user(target), "nickname"));
		st.chat.broadcast(rid, ChatServer.frame(type == 1 ? 17 : 18, rid, l(me, "uid"), body));
		return new JsonObject();
	}

	private Object managerRooms(Req q) {
		JsonObject me = q.user();
		List<JsonObject> rooms = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, Set<Long>> e : st.managers.entrySet()) {
			if (e.getValue().contains(l(me, "uid"))) rooms.add(st.room(e.getKey()));
		}
		JsonArray list = cards(Store.page(rooms, q.i("page", 1), st.pageSize(), 1), l(me, "uid"));
		for (JsonElement e : list) {
			JsonObject c = e.getAsJsonObject();
			JsonObject r = st.room(c.get("rid").getAsInt());
			boolean live = l(r, "live") == 1;
			c.addProperty("status", live ? "1" : "0");
			c.addProperty("timestr", live ? c.get("opentime").getAsString() : "未开播");
			c.addProperty("follownum", "" + st.fansOf(l(r, "uid")).size());
			c.addProperty("roomtype", "" + l(r, "roomType"));
		}
		JsonObject o = new JsonObject();
		o.add("list", list);
		return o;
	}

	private Object myManagers(Req q) {
		JsonObject me = q.user();
		JsonObject r = st.roomOf(l(me, "uid"));
		JsonArray out = new JsonArray();
		if (r != null) {
			List<Long> all = new ArrayList<Long>(Store.set(st.managers, (int) l(r, "rid")));
			for (Long m : Store.page(all, q.i("page", 1), st.pageSize(), 1)) out.add(st.userBrief(m));
		}
		JsonObject o = new JsonObject();
		o.add("list", out);
		return o;
	}

	private Object delManager(Req q) {
		JsonObject me = q.user();
		JsonObject r = st.roomOf(l(me, "uid"));
		if (r == null) throw new ApiError(4301, "没有房间");
		if (!Store.set(st.managers, (int) l(r, "rid")).remove(q.num("dstuid", q.num("uid", 0)))) throw new ApiError(4001, "该用户不是你的管理员");
		return new JsonObject();
	}

	// ---------------------------------------------------------------- gifts

	private JsonObject giftView(JsonObject g, int position) {
		JsonObject o = g.deepCopy();
		int gid = g.get("gid").getAsInt();
		o.addProperty("name", s(g, "giftname"));
		o.addProperty("isshow", 1);
		o.addProperty("tab", l(g, "type"));
		o.addProperty("newtab", l(g, "type"));
		o.addProperty("position", position);
		o.addProperty("restype", 0);
		o.addProperty("profit", l(g, "price") / 2);
		o.addProperty("usemeans", 0);
		o.addProperty("target", 0);
		o.addProperty("quantity", 0);
		o.addProperty("streamer_level", 0);
		o.addProperty("streamer_num", 0);
		o.addProperty("x", 0);
		o.addProperty("y", 0);
		o.addProperty("addtime", 1700000000L);
		o.addProperty("desc", s(g, "giftname"));
		o.addProperty("image", "{base}/static/img/gift" + gid + ".png");
		return o;
	}

	/** the gift panels' server tabs, in order: 热门, 趣味, 豪华, 超级, 专属 (the backpack tab comes after them) */
	private static final int GIFT_GROUPS = 5;

	/** one array of gifts per tab (an array of arrays): a seed gift sits in the tab its "group" names */
	private Object giftPages(Req q) {
		JsonArray groups = new JsonArray();
		for (int i = 0; i < GIFT_GROUPS; i++) groups.add(new JsonArray());
		for (JsonObject g : st.gifts.values()) {
			JsonArray group = groups.get((int) l(g, "group")).getAsJsonArray();
			group.add(giftView(g, group.size()));
		}
		return groups;
	}

	private Object giftList() {
		JsonArray out = new JsonArray();
		int pos = 0;
		for (JsonObject g : st.gifts.values()) out.add(giftView(g, pos++));
		return out;
	}

	/** the gift resource version: a number that grows when the gift list changes */
	private Object resourceVersion() {
		return st.gifts.size() + 1;
	}

	/** car (mount) resources to cache: {carlist: [{id, src}]} */
	private Object resources() {
		JsonArray cars = new JsonArray();
		for (JsonElement e : st.seed.getAsJsonObject("shop").getAsJsonArray("cars")) {
			JsonObject c = new JsonObject();
			int gid = e.getAsJsonObject().get("gid").getAsInt();
			c.addProperty("id", gid);
			c.addProperty("src", "{base}/static/img/car" + gid + ".png");
			cars.add(c);
		}
		JsonObject o = new JsonObject();
		o.add("carlist", cars);
		return o;
	}

	/** send a gift: from the backpack (isstock=1) or paid with coins; the room hears it (msgid 8) */
	private Object sendGift(Req q) {
		JsonObject u;
		try {
			u = q.user();
		} catch (ApiError e) {
			if (e.code == 400) throw new ApiError(4202, "请先登录");
			throw e;
		}
		int rid = q.i("rid", 0);
		JsonObject r = st.room(rid);
		if (r == null) throw new ApiError(4200, "房间不存在");
		long dst = q.num("dstuid", l(r, "uid"));
		JsonObject d = st.user(dst);
		if (d == null) throw new ApiError(4210, "该房间没有接受礼物人，赠送失败");
		JsonObject g = st.gifts.get(q.i("gid", 0));
		if (g == null) throw new ApiError(4209, "此类道具不能赠送");
		int count = q.i("count", 1);
		if (count <= 0) throw new ApiError(4001, "数量错误");
		long uid = l(u, "uid");
		long cost = l(g, "price") * count;
		if ("1".equals(q.str("isstock"))) {
			Map<Integer, Integer> stock = st.stockOf(uid);
			Integer have = stock.get(g.get("gid").getAsInt());
			if (have == null || have < count) throw new ApiError(4203, "库存道具不足");
			stock.put(g.get("gid").getAsInt(), have - count);
			u.addProperty("wealth", l(u, "wealth") + cost);
		} else {
			if (l(u, "money") < cost) throw new ApiError(4202, "余额不足，请充值");
			st.spend(u, cost);
		}
		d.addProperty("credit", "" + (l(d, "credit") + cost));
		r.addProperty("hotprice", l(r, "hotprice") + cost);
		Map<Long, Long> fans = roomFans.get(rid);
		if (fans == null) {
			fans = new HashMap<Long, Long>();
			roomFans.put(rid, fans);
		}
		fans.put(uid, (fans.containsKey(uid) ? fans.get(uid) : 0) + cost);
		JsonObject log = new JsonObject();
		log.addProperty("src", uid);
		log.addProperty("dst", dst);
		log.addProperty("gid", g.get("gid").getAsInt());
		log.addProperty("count", count);
		log.addProperty("rid", rid);
		log.addProperty("value", cost);
		log.addProperty("time", Store.now());
		st.giftLog.add(log);
		JsonObject body = new JsonObject();
		body.addProperty("srcuid", uid);
		body.addProperty("srcnickname", s(u, "nickname"));
		body.addProperty("srcheadimage", st.img(s(u, "head")));
		body.addProperty("srcheadimage120", st.img(s(u, "head")));
		body.addProperty("dstuid", dst);
		body.addProperty("dstnickname", s(d, "nickname"));
		body.addProperty("gid", g.get("gid").getAsInt());
		body.addProperty("giftname", s(g, "giftname"));
		body.addProperty("giftcount", count);
		body.addProperty("giftprice", l(g, "price"));
		body.addProperty("restype", 0);
		body.addProperty("dstcredit", s(d, "credit"));
		body.addProperty("srcleftmoney", l(u, "money"));
		body.addProperty("srclefttokencoin", l(u, "tokencoin"));
		body.addProperty("dstleftmoney", l(d, "money"));
		body.addProperty("dstlefttokencoin", l(d, "tokencoin"));
		body.addProperty("hotprice", l(r, "hotprice"));
		body.addProperty("srcwealth", "" + l(u, "wealth"));
		body.addProperty("dstwealth", "" + l(d, "wealth"));
		body.addProperty("isrunway", q.i("isrunway", 0));
		st.chat.broadcast(rid, ChatServer.frame(8, rid, uid, body));
		JsonObject o = new JsonObject();
		o.addProperty("srcmoney", l(u, "money"));
		o.addProperty("srctokencoin", l(u, "tokencoin"));
		o.addProperty("srcwealthlevel", Store.wealthLevel(l(u, "wealth")));
		o.addProperty("srcwealth", l(u, "wealth"));
		o.addProperty("dstcredit", s(d, "credit"));
		o.addProperty("hotprice", l(r, "hotprice"));
		return o;
	}

	private Object myGifts(Req q) {
		JsonObject u = q.user();
		JsonArray out = new JsonArray();
		for (Map.Entry<Integer, Integer> e : st.stockOf(l(u, "uid")).entrySet()) {
			if (e.getValue() <= 0) continue;
			JsonObject g = giftView(st.gifts.get(e.getKey()), 0);
			g.addProperty("num", e.getValue());
			out.add(g);
		}
		return out;
	}

	private int heartsOf(long uid) {
		return st.heartsOf(uid);
	}

	/** GetLoverInfo: count = the hearts the user holds, isGetLover 1 while watching still earns more today */
	private Object getLover(Req q) {
		JsonObject u = q.user();
		long uid = l(u, "uid");
		JsonObject o = new JsonObject();
		o.addProperty("lovenum", heartsOf(uid));
		o.addProperty("count", "" + heartsOf(uid));
		o.addProperty("isGetLover", st.canEarnHearts(uid) ? 1 : 0);
		int rid = q.i("rid", 0);
		JsonObject r = st.room(rid);
		o.addProperty("roomlovenum", r == null ? 0 : l(r, "lovenum"));
		return o;
	}

	private Object sendLover(Req q) {
		JsonObject u = q.user();
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		int count = q.i("count", 1);
		if (count != 1 && count != 10) throw new ApiError(4001, "数量错误");
		int left = heartsOf(l(u, "uid"));
		if (left < count) throw new ApiError(4204, "爱心不足");
		st.hearts.put(l(u, "uid"), left - count);
		r.addProperty("lovenum", l(r, "lovenum") + count);
		JsonObject body = new JsonObject();
		body.addProperty("srcuid", l(u, "uid"));
		body.addProperty("srcnickname", s(u, "nickname"));
		body.addProperty("count", count);
		body.addProperty("lovenum", l(r, "lovenum"));
		body.addProperty("srcwealth", "" + l(u, "wealth"));
		body.addProperty("content", "送出" + count + "颗爱心");
		st.chat.broadcast(rid, ChatServer.frame(12, rid, l(u, "uid"), body));
		JsonObject o = new JsonObject();
		o.addProperty("lovenum", left - count);
		o.addProperty("roomlovenum", l(r, "lovenum"));
		return o;
	}

	/** the star session of a room's mic: one key per room (a new mic turn would make a new one) */
	private String voiceKey(int rid) {
		return "vs" + rid;
	}

	private int starsLeft(long uid, String key) {
		Integer n = stars.get(uid + "/" + key + "/" + Store.today());
		return n == null ? STARS_PER_DAY : n;
	}

	/**
	 * Gives one star to the voice anchor on the mic (touid) in a session (key): each user has
	 * STARS_PER_DAY stars per session a day; the reply's voiceStar is how many the user has left.
	 */
	private Object sendVoiceStar(Req q) {
		JsonObject u = q.user();
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		long to = q.num("touid", 0);
		JsonObject t = st.needUser(to);
		String key = q.str("key");
		if (!key.equals(voiceKey(rid))) throw new ApiError(4001, "本轮评星已结束");
		if (to == l(u, "uid")) throw new ApiError(4001, "不能给自己评星");
		long uid = l(u, "uid");
		int left = starsLeft(uid, key);
		if (left <= 0) throw new ApiError(4205, "今日星星已送完");
		stars.put(uid + "/" + key + "/" + Store.today(), left - 1);
		t.addProperty("voiceStar", l(t, "voiceStar") + 1);
		JsonObject o = new JsonObject();
		o.addProperty("voiceStar", left - 1);
		o.addProperty("voiceStarTotal", l(t, "voiceStar"));
		o.addProperty("srcuid", uid);
		o.addProperty("rid", l(r, "rid"));
		return o;
	}

	/** paid broadcast (loudspeaker, msgid 79, to every room) or fly-word (msgid 41, this room) */
	private Object paidMessage(Req q, int msgid, long price) {
		JsonObject u = q.user();
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		String msg = q.str("msg", "content").trim();
		if (msg.length() == 0) throw new ApiError(4001, "内容不能为空");
		if (msg.length() > 50) throw new ApiError(4001, "内容太长");
		if (l(u, "money") < price) throw new ApiError(4202, "余额不足，请充值");
		st.spend(u, price);
		JsonObject body = new JsonObject();
		body.addProperty("srcuid", l(u, "uid"));
		body.addProperty("srcnickname", s(u, "nickname"));
		body.addProperty("content", msg);
		body.addProperty("rid", rid);
		body.addProperty("srclevel", Store.wealthLevel(l(u, "wealth")));
		if (msgid == 79) {
			for (Integer any : st.rooms.keySet()) st.chat.broadcast(any, ChatServer.frame(msgid, any, l(u, "uid"), body));
		} else {
			st.chat.broadcast(rid, ChatServer.frame(msgid, rid, l(u, "uid"), body));
		}
		JsonObject o = new JsonObject();
		o.addProperty("money", l(u, "money"));
		o.addProperty("srcmoney", l(u, "money"));
		return o;
	}

	// ---------------------------------------------------------------- seats, songs, ranks

	private Map<Integer, JsonObject> seatsOf(int rid) {
		Map<Integer, JsonObject> m = seats.get(rid);
		if (m == null) {
			m = new HashMap<Integer, JsonObject>();
			seats.put(rid, m);
		}
		return m;
	}

	/** the four sofa seats are gift ids 2000018..2000021; data = {"2000018": {srcnickname, srcheadimage120, srcUidStatus, giftcount}, ...} */
	static final int FIRST_SEAT = 2000018;

	private Object seatUsers(Req q) {
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		JsonObject out = new JsonObject();
		for (int i = 0; i < 4; i++) {
			JsonObject seat = seatsOf(rid).get(FIRST_SEAT + i);
			JsonObject o = new JsonObject();
			JsonObject u = seat == null ? null : st.user(l(seat, "uid"));
			o.addProperty("srcuid", u == null ? 0 : l(u, "uid"));
			o.addProperty("srcnickname", u == null ? "" : s(u, "nickname"));
			o.addProperty("srcheadimage120", u == null ? "" : st.img(s(u, "head")));
			o.addProperty("srcUidStatus", 0); // 1 = a stealth holder whose avatar stays hidden
			o.addProperty("giftcount", seat == null ? 0 : l(seat, "count"));
			out.add("" + (FIRST_SEAT + i), o);
		}
		return out;
	}

	private Object roomCars(Req q) {
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		JsonArray out = new JsonArray();
		for (Long uid : st.chat.usersIn(rid)) {
			int car = st.activeCar(uid);
			if (car > 0) {
				JsonObject b = st.userBrief(uid);
				b.addProperty("carId", car);
				out.add(b);
			}
		}
		return out;
	}

	/** a seat is taken by whoever pays more seats-count (count x 100 coins) than its holder */
	private Object buySeat(Req q) {
		JsonObject u = q.user();
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		int seat = q.i("gid", FIRST_SEAT);
		if (seat < FIRST_SEAT || seat > FIRST_SEAT + 3) throw new ApiError(4001, "座位不存在");
		int count = q.i("count", 1);
		JsonObject cur = seatsOf(rid).get(seat);
		if (cur != null && l(cur, "count") >= count) throw new ApiError(4207, "数量需大于当前座位");
		if (l(u, "money") < count * 100L) throw new ApiError(4202, "余额不足，请充值"); // SofaSeatManager's recharge code
		st.spend(u, count * 100L);
		JsonObject s = new JsonObject();
		s.addProperty("uid", l(u, "uid"));
		s.addProperty("count", count);
		seatsOf(rid).put(seat, s);
		JsonObject body = new JsonObject();
		body.addProperty("srcuid", l(u, "uid"));
		body.addProperty("srcnickname", s(u, "nickname"));
		body.addProperty("srcheadimage", st.img(s(u, "head")));
		body.addProperty("gid", seat);
		body.addProperty("giftcount", count);
		st.chat.broadcast(rid, ChatServer.frame(23, rid, l(u, "uid"), body));
		JsonObject o = new JsonObject();
		o.addProperty("money", l(u, "money"));
		return o;
	}

	private Object songBook(Req q) {
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		JsonArray out = new JsonArray();
		for (JsonElement e : st.seed.getAsJsonArray("music")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			m.addProperty("original", s(m, "singer"));
			m.addProperty("price", 200);
			out.add(m);
		}
		return out;
	}

	private Object selectedSongs(Req q) {
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		List<JsonObject> l = songs.get(rid);
		JsonArray out = new JsonArray();
		if (l != null) for (JsonObject s : l) out.add(s);
		return out;
	}

	private Object buySong(Req q) {
		JsonObject u = q.user();
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		String name = q.str("name").trim();
		String original = q.str("original");
		if (name.length() == 0 && q.has("id")) { // a song of the room's song book goes by id alone
			for (JsonElement e : st.seed.getAsJsonArray("music"))
				if (s(e.getAsJsonObject(), "id").equals(q.str("id"))) {
					name = s(e.getAsJsonObject(), "name");
					original = s(e.getAsJsonObject(), "singer");
				}
		}
		if (name.length() == 0) throw new ApiError(4001, "请输入歌名");
		st.spend(u, 200);
		JsonObject s = new JsonObject();
		s.addProperty("id", st.newId());
		s.addProperty("name", name);
		s.addProperty("original", original);
		s.addProperty("uid", l(u, "uid"));
		s.addProperty("nickname", s(u, "nickname"));
		s.addProperty("toname", q.has("toname") ? q.str("toname") : s(st.user(l(r, "uid")), "nickname"));
		s.addProperty("time", Store.date(Store.now()));
		s.addProperty("status", 0);
		List<JsonObject> l = songs.get(rid);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			songs.put(rid, l);
		}
		l.add(s);
		JsonObject o = new JsonObject();
		o.addProperty("money", l(u, "money"));
		return o;
	}

	private Object fansRank(Req q) {
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		return rankSince(rid, roomFans.get(rid));
	}

	/** the givers of a room since a time (seconds), from the gift log */
	private Map<Long, Long> giversSince(int rid, long since) {
		Map<Long, Long> m = new HashMap<Long, Long>();
		for (JsonObject g : st.giftLog) {
			if (l(g, "rid") != rid || l(g, "time") < since) continue;
			long src = l(g, "src");
			m.put(src, (m.containsKey(src) ? m.get(src) : 0) + l(g, "value"));
		}
		return m;
	}

	private JsonArray rankSince(int rid, Map<Long, Long> fans) {
		List<Map.Entry<Long, Long>> list = new ArrayList<Map.Entry<Long, Long>>();
		if (fans != null) list.addAll(fans.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<Long, Long>>() {
			@Override
			public int compare(Map.Entry<Long, Long> a, Map.Entry<Long, Long> b) {
				return Long.compare(b.getValue(), a.getValue());
			}
		});
		JsonArray out = new JsonArray();
		int rank = 1;
		for (Map.Entry<Long, Long> e : list) {
			JsonObject b = st.userBrief(e.getKey());
			b.addProperty("rank", rank++);
			b.addProperty("money", e.getValue());
			b.addProperty("score", e.getValue());
			b.addProperty("totalprice", e.getValue()); // RankListAdapter shows it as 贡献 N
			b.addProperty("contribution", e.getValue());
			out.add(b);
		}
		return out;
	}

	/** day / week / month / all lists of the room's givers (today, this week, this month, ever) */
	private Object fansPeriods(Req q) {
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		JsonArray all = rankSince(rid, roomFans.get(rid));
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		long day = c.getTimeInMillis() / 1000;
		java.util.Calendar w = (java.util.Calendar) c.clone();
		w.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		w.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
		if (w.getTimeInMillis() > c.getTimeInMillis()) w.add(java.util.Calendar.DAY_OF_MONTH, -7);
		java.util.Calendar m = (java.util.Calendar) c.clone();
		m.set(java.util.Calendar.DAY_OF_MONTH, 1);
		JsonObject o = new JsonObject();
		o.add("day", rankSince(rid, giversSince(rid, day)));
		o.add("week", rankSince(rid, giversSince(rid, w.getTimeInMillis() / 1000)));
		o.add("month", rankSince(rid, giversSince(rid, m.getTimeInMillis() / 1000)));
		o.add("all", all);
		o.add("list", all);
		return o;
	}

	private Object micList(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		JsonArray out = new JsonArray();
		out.add(st.userBrief(l(r, "uid")));
		return out;
	}

	private Set<Long> loveOf(long anchor) {
		return Store.set(st.loveFans, anchor);
	}

	/** true-love value: coins the user has given in the room */
	private long loveScore(int rid, long uid) {
		long sum = 0;
		for (JsonObject g : st.giftLog) if (l(g, "rid") == rid && l(g, "src") == uid) sum += l(g, "value");
		return sum;
	}

	/** love level 1..5 by true-love value; its next threshold (0 past the top) */
	static final long[] LOVE_LEVELS = {20, 200, 2000, 20000, 200000};

	private static int loveLevel(long score) {
		int lv = 0;
		while (lv < LOVE_LEVELS.length && score >= LOVE_LEVELS[lv]) lv++;
		return lv;
	}

	/** the anchor's fan club as ActiveFansFragment reads it (MBLoveFansResult): user (null for the anchor), anchor, love_rank */
	private Object loveFans(Req q) {
		final int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		long anchor = l(r, "uid");
		JsonObject a = st.needUser(anchor);
		long me = q.num("uid", 0);
		List<Long> fans = new ArrayList<Long>(loveOf(anchor));
		final Map<Long, Long> score = new HashMap<Long, Long>();
		for (Long f : fans) score.put(f, loveScore(rid, f));
		Collections.sort(fans, new Comparator<Long>() {
			@Override
			public int compare(Long x, Long y) {
				return Long.compare(score.get(y), score.get(x));
			}
		});
		JsonArray rank = new JsonArray();
		for (Long f : fans) {
			JsonObject b = st.userBrief(f);
			b.addProperty("score", score.get(f));
			b.addProperty("loveLevel", loveLevel(score.get(f)));
			if (!s(a, "groupnick").isEmpty()) b.addProperty("badgeTitle", s(a, "groupnick"));
			rank.add(b);
		}
		// anchors ranked by the size of their clubs
		int anchorRank = 1;
		for (Map.Entry<Long, Set<Long>> e : st.loveFans.entrySet())
			if (e.getKey() != anchor && e.getValue().size() > fans.size()) anchorRank++;
		JsonObject an = new JsonObject();
		an.addProperty("fans", "" + fans.size());
		an.addProperty("headimage120", st.img(s(a, "head")));
		an.addProperty("groupnick", s(a, "groupnick"));
		an.addProperty("rank", "" + anchorRank);
		an.addProperty("nickname", s(a, "nickname"));
		JsonObject o = new JsonObject();
		o.add("anchor", an);
		o.add("love_rank", rank);
		if (me != anchor) {
			st.needUser(me);
			boolean in = fans.contains(me);
			long sc = loveScore(rid, me);
			int lv = loveLevel(sc);
			JsonObject u = new JsonObject();
			// outside the club the value only counts up to the 20 that lets one join
			u.addProperty("score", in ? sc : Math.min(sc, LOVE_LEVELS[0]));
			u.addProperty("nextScore", in && lv < LOVE_LEVELS.length ? LOVE_LEVELS[lv] : in ? 0 : LOVE_LEVELS[0]);
			u.addProperty("isLove", in ? 1 : 0);
			u.addProperty("rank_num", in ? "" + (fans.indexOf(me) + 1) : "");
			Long since = st.loveSince.get(anchor + "/" + me);
			u.addProperty("loginNum", since == null ? "0" : "" + ((Store.now() - since) / 86400 + 1));
			u.addProperty("multiple", "1");
			u.addProperty("loveLevel", "" + lv);
			o.add("user", u);
		}
		return o;
	}

	/** joining the room anchor's true-love club takes a true-love value of 20 in the room */
	private Object joinLoveFans(Req q) {
		int rid = q.i("rid", 0);
		long anchor = l(st.needRoom(rid), "uid");
		long uid = l(st.needUser(q.num("uid", 0)), "uid");
		if (uid == anchor) throw new ApiError(4001, "不能加入自己的真爱团");
		if (loveOf(anchor).contains(uid)) throw new ApiError(4001, "已加入真爱团");
		if (loveScore(rid, uid) < LOVE_LEVELS[0]) throw new ApiError(4002, "真爱值不足20，送礼可增加真爱值");
		loveOf(anchor).add(uid);
		st.loveSince.put(anchor + "/" + uid, Store.now());
		JsonObject o = new JsonObject();
		o.addProperty("count", loveOf(anchor).size());
		return o;
	}

	/** ucenter/lovefans/getList: the anchors whose club I am in (TrueLoveAnchor rows); represent 1 on the one whose badge I wear */
	private Object myLoves(Req q) {
		JsonObject me = q.user();
		long uid = l(me, "uid");
		JsonArray list = new JsonArray();
		for (Map.Entry<Long, Set<Long>> e : st.loveFans.entrySet()) {
			if (!e.getValue().contains(uid)) continue;
			JsonObject a = st.needUser(e.getKey());
			int rid = (int) l(a, "rid");
			JsonObject r = st.rooms.get(rid);
			JsonObject o = new JsonObject();
			o.addProperty("uid", "" + e.getKey());
			o.addProperty("rid", rid);
			o.addProperty("nickname", s(a, "nickname"));
			o.addProperty("headimage", st.img(s(a, "head")));
			o.addProperty("represent_title", s(a, "groupnick"));
			o.addProperty("lovelevel", "" + loveLevel(loveScore(rid, uid)));
			o.addProperty("represent", l(me, "represent") == rid ? 1 : 0);
			o.addProperty("status", r == null ? 0 : l(r, "live"));
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("list", list);
		return o;
	}

	/** ucenter/lovefans/cancleLove: leave the club of the anchor of room rid */
	private Object leaveLove(Req q) {
		JsonObject me = q.user();
		int rid = q.i("rid", 0);
		long anchor = l(st.needRoom(rid), "uid");
		if (!loveOf(anchor).remove(l(me, "uid"))) throw new ApiError(4001, "不在TA的真爱团");
		st.loveSince.remove(anchor + "/" + l(me, "uid"));
		if (l(me, "represent") == rid) me.remove("represent");
		return new BackendServer.Envelope(200, "已退出真爱团", null);
	}

	/** ucenter/lovefans/setRepresent: type 1 wears the badge of the club of room rid, 2 takes it off */
	private Object represent(Req q) {
		JsonObject me = q.user();
		int rid = q.i("rid", 0);
		if (!loveOf(l(st.needRoom(rid), "uid")).contains(l(me, "uid"))) throw new ApiError(4001, "不在TA的真爱团");
		if (q.i("type", 0) == 1) {
			me.addProperty("represent", rid);
			return new BackendServer.Envelope(200, "已设为代言", null);
		}
		me.remove("represent");
		return new BackendServer.Envelope(200, "已取消代言", null);
	}

	// ---------------------------------------------------------------- red packets, eggs

	private JsonObject packet(Req q) {
		JsonObject p = st.redPackets.get(q.str("key", "redkey"));
		if (p == null) throw new ApiError(4601, "红包不存在");
		return p;
	}

	private Object redCheck(Req q) {
		JsonObject p = packet(q);
		JsonObject o = new JsonObject();
		o.addProperty("time", Math.max(0, l(p, "opens") - Store.now()));
		o.addProperty("left", l(p, "left"));
		return o;
	}

	private Object redGrab(Req q) {
		JsonObject u = q.user();
		JsonObject p = packet(q);
		if (Store.now() < l(p, "opens")) throw new ApiError(402, "红包还未开始");
		JsonArray g = p.getAsJsonArray("grabbed");
		for (JsonElement e : g) if (e.getAsLong() == l(u, "uid")) throw new ApiError(403, "已经抢过了");
		long left = l(p, "left");
		int partsLeft = (int) l(p, "parts") - g.size();
		if (left <= 0 || partsLeft <= 0) throw new ApiError(201, "红包已抢完");
		long won = partsLeft == 1 ? left : Math.max(1, left / partsLeft);
		p.addProperty("left", left - won);
		g.add(l(u, "uid"));
		// RedPacketView reads data.count (九点 won) and redVerify (1 = claim through a verify button)
		u.addProperty("tokencoin", l(u, "tokencoin") + won);
		JsonObject o = new JsonObject();
		o.addProperty("count", won);
		o.addProperty("redVerify", 0);
		o.addProperty("money", won);
		o.addProperty("coin", won);
		o.addProperty("balance", l(u, "tokencoin"));
		return o;
	}

	private Object redReceive(Req q) {
		return redGrab(q);
	}

	/** the lucky-draw barrels (gid 2000022 wood, 2000023 iron, 2000024 gold): a draw costs 1000 / 2500 / 5000 coins */
	private static final long[] BARREL_PRICE = {1000, 2500, 5000};
	private static final String[] BARREL_NAME = {"木桶", "铁桶", "金桶"};
	private final Map<Long, Integer> draws = new HashMap<Long, Integer>();

	/** the eight places of the wheel: the gifts in turn; a dearer barrel gives more of each */
	private JsonObject prize(int barrel, int place) {
		List<JsonObject> gifts = new ArrayList<JsonObject>(st.gifts.values());
		return gifts.get((place - 1 + barrel) % gifts.size());
	}

	/** the jackpot of each barrel: its dearest place */
	private Object eggInit(Req q) {
		JsonObject o = new JsonObject();
		for (int barrel = 0; barrel < 3; barrel++) {
			JsonObject top = null;
			for (int place = 1; place <= 8; place++) {
				JsonObject g = prize(barrel, place);
				if (top == null || l(g, "price") > l(top, "price")) top = g;
			}
			JsonObject t = new JsonObject();
			t.addProperty("giftname", s(top, "giftname"));
			t.addProperty("gid", l(top, "gid"));
			o.add("" + (2000022 + barrel), t);
		}
		return o;
	}

	/**
	 * one draw from the barrel gid: takes its price, puts the gift of the place the wheel stops at
	 * (data.idx, 1..8) into the backpack and says so in the message; too few coins: data 4710
	 */
	private Object dropEgg(Req q) {
		JsonObject u = q.user();
		int barrel = q.i("gid", 2000022) - 2000022;
		if (barrel < 0 || barrel > 2) throw new ApiError(4001, "参数错误");
		if (l(u, "money") < BARREL_PRICE[barrel]) return new BackendServer.Envelope(200, "余额不足，请充值", 4710);
		st.spend(u, BARREL_PRICE[barrel]);
		long uid = l(u, "uid");
		int n = draws.containsKey(uid) ? draws.get(uid) : 0;
		draws.put(uid, n + 1);
		int place = 1 + (int) ((uid + 3L * n) % 8);
		JsonObject g = prize(barrel, place);
		int count = barrel == 0 ? 1 : barrel == 1 ? 3 : 6;
		int gid = g.get("gid").getAsInt();
		Map<Integer, Integer> stock = st.stockOf(uid);
		stock.put(gid, (stock.containsKey(gid) ? stock.get(gid) : 0) + count);
		JsonObject o = new JsonObject();
		o.addProperty("idx", place);
		o.addProperty("gid", gid);
		o.addProperty("num", count);
		o.addProperty("money", l(u, "money"));
		return new BackendServer.Envelope(200, "恭喜" + s(u, "nickname") + "在" + BARREL_NAME[barrel] + "中抽中" + s(g, "giftname") + "x" + count, o);
	}

	/** the wheel pictures of the three barrels (the names hold -0, -1, -2) */
	private Object eggImages() {
		JsonObject o = new JsonObject();
		o.addProperty("eggpatha", "{base}/static/img/luckdraw-0.png");
		o.addProperty("eggpathb", "{base}/static/img/luckdraw-1.png");
		o.addProperty("eggpathc", "{base}/static/img/luckdraw-2.png");
		return o;
	}

	// ---------------------------------------------------------------- anchor

	private Object goLive(Req q) {
		JsonObject u = q.user();
		if (l(u, "is_anchor") != 1) throw new ApiError(4301, "请先签约成为主播");
		JsonObject r = st.roomOf(l(u, "uid"));
		if (r == null) throw new ApiError(412, "房间不存在");
		if (q.i("type", 0) == 1) {
			// type 1: the anchor goes off mic
			r.addProperty("live", 0);
			return new JsonObject();
		}
		r.addProperty("live", 1);
		if (q.has("slogan")) r.addProperty("title", q.str("slogan"));
		r.addProperty("lastHeart", Store.now());
		int rid = (int) l(r, "rid");
		JsonObject o = new JsonObject();
		o.addProperty("rid", rid);
		o.addProperty("serverHost", "127.0.0.1");
		// the app builds the same address itself from enterRoom's liveup_domain host + its app name "liveapp" + m_s
		o.addProperty("app", "liveapp");
		o.addProperty("stream", "live" + rid);
		o.addProperty("pushurl", "rtmp://127.0.0.1:1935/liveapp/live" + rid);
		o.addProperty("str", "live" + rid);
		noticeFollowers(u, r);
		return o;
	}

	/**
	 * The go-live notice: an AnchorNoticMessage in the SYSTEM conversation "400000" of every
	 * follower who has not switched this anchor's notice off (user/setPushSubscribe).
	 */
	private void noticeFollowers(JsonObject anchor, JsonObject r) {
		long uid = l(anchor, "uid");
		int rid = (int) l(r, "rid");
		JsonObject extra = new JsonObject();
		extra.addProperty("nickname", s(anchor, "nickname"));
		extra.addProperty("rid", "" + rid);
		extra.addProperty("status", "1");
		extra.addProperty("usercount", "" + st.roomCount(rid));
		extra.addProperty("phonehallposter", st.img("poster" + rid));
		extra.addProperty("video_line", "{base}/static/live/" + rid + ".flv");
		extra.addProperty("uid", "" + uid);
		// epoch seconds: the message centre and the push notice read it as a number
		extra.addProperty("time", "" + Store.now());
		extra.addProperty("room_type", "" + l(r, "roomType"));
		JsonObject msg = new JsonObject();
		msg.addProperty("title", "开播提醒");
		msg.addProperty("content", "你关注的主播" + s(anchor, "nickname") + "开播了：" + s(r, "title"));
		msg.addProperty("extra", extra.toString().replace("{base}", st.base()));
		for (Long fan : st.fansOf(uid)) {
			if (Store.set(st.pushOff, fan).contains(uid)) continue;
			st.deliverIm(fan, "SYSTEM", "400000", "400000", "com.ixvavel.sixninexiu.im.message.AnchorNoticMessage", msg);
		}
	}

	private Object heartLive(Req q) {
		JsonObject u = q.user();
		JsonObject r = st.roomOf(l(u, "uid"));
		if (r == null || l(r, "live") != 1) throw new ApiError(4001, "未在直播");
		r.addProperty("lastHeart", Store.now());
		JsonObject o = new JsonObject();
		o.addProperty("usercount", st.roomCount((int) l(r, "rid")));
		return o;
	}

	private Object pkState(Req q) {
		int rid = q.i("rid", 0);
		st.needRoom(rid);
		JsonObject pk = st.chat.pkOf(rid);
		JsonObject o = pk == null ? new JsonObject() : pk.deepCopy();
		o.addProperty("is_pk", pk == null ? 0 : 1);
		return o;
	}
}
