/*
 * Stand-in for the app's backend (part of stubs/server): spending and the rest. Shop (cars, VIP,
 * props, guards, pretty account numbers), my props, payment orders (created unpaid; the stand-in
 * never marks one paid), mobile-data top-up, newbie tasks, leaderboards, anchor PK, games (list,
 * game tokens, bet records, claw machine), activities, the New-Year card event, real-name
 * certification, MV recording, and the stream IP look-ups of RtmpUrlHelper.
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

import static server.Store.l;
import static server.Store.s;

public class ShopApi implements BackendServer.Api {

	private final Store st;
	/** uid -> fu cards (New-Year event) */
	private final Map<Long, int[]> fu = new HashMap<Long, int[]>();
	/** coins drawn from the New-Year red packet, by user */
	private final Map<Long, Long> fuSent = new HashMap<Long, Long>();
	/** top-card time slots taken ("date time") */
	private final java.util.Set<String> topSlots = new java.util.HashSet<String>();
	/** uid -> MV clips recorded today */
	private final Map<Long, Integer> mvTimes = new HashMap<Long, Integer>();
	/** uid -> [start, end] of the MV being recorded (setVideoTime type 1 / 2), in seconds */
	private final Map<Long, long[]> mvRecording = new HashMap<Long, long[]>();

	ShopApi(Store st) {
		this.st = st;
	}

	@Override
	public Object handle(Req q) {
		switch (q.path) {
			// ---------------- shop
			case "shop/getCarList":
				return carList();
			case "shop/searchAccountid":
				return searchAccount(q);
			case "shop/buyCar":
				return buy(q, "car");
			case "shop/buyvip":
				return buy(q, "vip");
			case "shop/buyLoverCard":
				return buy(q, "lover");
			case "shop/buyStealthCard":
				return buy(q, "stealth");
			case "shop/buyPictureCard":
				return buy(q, "picture");
			case "shop/buyGuard":
				return buy(q, "guard");
			case "shop/buyAccoutid":
				return buyAccount(q);
			case "shop/getGuardList":
				return guardShop();
			case "shop/accountList":
			case "shop/search":
				return accountList(q);
			case "user/myStock":
				return myStock(q);
			case "user/setcar":
				return setCar(q);
			case "user/guardCar":
				return guardCar(q);
			case "user/getGuardList":
				return myGuardSubscriptions(q);
			case "user/editAccountId":
				return editAccountId(q);
			case "user/preUseTopCard":
				return topCardSlots(q);
			case "user/useTopCard":
				return useTopCard(q);
			case "ucenter/my/myGuardUser":
				return myGuards(q);
			case "ucenter/lovefans/setGroupFans":
				q.user().addProperty("groupnick", q.need("title", "真爱团名"));
				return new JsonObject();
			// ---------------- pay
			case "mobile/pay/createorder":
				return createOrder(q);
			case "mobile/pay/checkorder":
				return checkOrder(q);
			case "common/ebankdebug":
				return new JsonObject();
			case "api/getflow/getFlowList":
				return flowList(q);
			case "api/getflow/rechangeProduct":
				return buyFlow(q);
			// ---------------- tasks
			case "user/getusertask":
				return tasks(q);
			case "api/getverifyimg/getImg":
				return captcha(q);
			case "user/new_finishtask":
				return finishTask(q);
			// ---------------- ranks
			case "rank/getartistrank":
				return rank(q, "dst");
			case "rank/getrichrank":
				return rank(q, "src");
			case "rank/getgiftrank":
				return giftRank();
			// ---------------- PK
			case "live/roompk/getPkRank":
				return pkWeeks(q);
			case "anchorpk/pkShowList":
				return pkZone(q);
			case "live/roompk/getAnchorData":
				return anchorData(q);
			case "live/roompk/getPkList":
				return pkList(q);
			case "live/roompk/anchorPkRecord":
				return pkRecords(q);
			case "live/roompk/sendPkInvite":
				return pkInvite(q);
			case "live/roompk/acceptPkInvite":
				return pkAccept(q, true);
			case "live/roompk/refusedPk":
				return pkAccept(q, false);
			case "live/roompk/checkAppointAnchor":
				return checkAnchor(q);
			case "live/roompk/match":
				return pkMatch(q);
			case "live/roompk/cancelmatch":
				return pkCancel(q);
			case "live/roompk/getPkMatchStatus":
				return pkStatus(q);
			case "live/roompk/actPk":
				return richPk(q);
			case "live/roompk/calclePk":
				return pkWithdraw(q);
			case "anchorpk/saveAnchor":
				return pkEnd(q);
			case "grandroompk/getGrandRoomPkRank":
				return grandPk(q);
			case "grandroompk/getGrandPkFamilyAnchor":
				st.needRoom(q.i("rid", 0));
				JsonObject fa = new JsonObject();
				JsonArray fas = new JsonArray();
				JsonObject fam = st.families.get(q.i("fid", 0));
				if (fam != null) for (JsonElement e : fam.getAsJsonArray("anchors")) fas.add(st.userBrief(e.getAsLong()));
				fa.add("grandPkFamilyAnchor", fas);
				return fa;
			case "room/user_activity_mic/get_audio_mute":
				st.needRoom(q.i("rid", 0));
				JsonArray mute = new JsonArray();
				for (String m : st.chat.micStatus(q.i("rid", 0))) mute.add(m);
				return mute;
			// ---------------- games
			case "game/common/newGameList":
				return games();
			case "game/common/genToken":
			case "game/gameEnter/createToken":
				return gameToken(q);
			case "game/bet/getBetRecord":
			case "game/loveBet/getBetRecord":
				return betRecord(q);
			case "game/doll/dollRoomList":
				return dollRooms(q);
			case "game/doll/enterRoom":
				return dollEnter(q);
			case "game/doll/appointGame":
				return dollAppoint(q);
			case "game/doll/userlist":
				return dollUsers(q);
			case "game/doll/payGame":
				return dollPay(q);
			case "game/doll/saveResult":
				return dollResult(q);
			// ---------------- activities
			case "activity/activity_list/index":
				return activities(q);
			case "activity/activity_year2018_fu/getMyFuInfo":
				return fuInfo(q);
			case "activity/activity_year2018_fu/setComposeFuDao":
				return fuCompose(q);
			case "activity/activity_year2018_fu/extractRedPacket":
				return fuRedPacket(q);
			case "activity/activity_year2018_fu/setGiveAwayFu":
				return fuGive(q);
			// ---------------- certification, MV record
			case "oAuth/certification/getUrl":
				return certUrl(q);
			case "oAuth/certification/verifyStatus":
				return certStatus(q);
			case "live/recordvideo/checkTimes":
				return mvCheck(q);
			case "live/recordvideo/checkTitle":
				return mvTitle(q);
			case "live/recordvideo/setVideoTime":
				return mvRecord(q);
			case "live/recordvideo/sendVideo":
				return mvSend(q);
			// ---------------- stream IP look-ups (ChinaNetCenter / Qiniu stand-ins)
			case "":
				return BackendServer.Raw.text("127.0.0.1\n127.0.0.1");
			case "v1/query/play":
				return ipItems();
			default:
				return BackendServer.NOT_FOUND;
		}
	}

	// ---------------------------------------------------------------- shop

	private JsonObject item(String group, int gid) {
		for (JsonElement e : st.seed.getAsJsonObject("shop").getAsJsonArray(group)) {
			if (e.getAsJsonObject().get("gid").getAsInt() == gid) return e.getAsJsonObject();
		}
		return null;
	}

	private JsonArray items(String group) {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.seed.getAsJsonObject("shop").getAsJsonArray(group)) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.addProperty("id", o.get("gid").getAsInt());
			o.addProperty("image", "{base}/static/img/shop" + o.get("gid").getAsInt() + ".png");
			out.add(o);
		}
		return out;
	}

	/** guard kinds and their prices by months: {guardlist, nbuytimelist (normal), hbuytimelist (gold)} */
	private Object guardShop() {
		JsonObject o = new JsonObject();
		o.add("guardlist", items("guards"));
		int[] months = {1, 3, 6, 12};
		for (JsonElement e : st.seed.getAsJsonObject("shop").getAsJsonArray("guards")) {
			JsonObject g = e.getAsJsonObject();
			JsonArray times = new JsonArray();
			for (int m : months) {
				JsonObject t = new JsonObject();
				t.addProperty("type", "" + m);
				t.addProperty("money", "" + l(g, "price") * m);
				times.add(t);
			}
			o.add(l(g, "level") == 1 ? "nbuytimelist" : "hbuytimelist", times);
		}
		return o;
	}

	private Object carList() {
		JsonObject o = new JsonObject();
		JsonArray cars = items("cars");
		JsonArray cheap = new JsonArray(), dear = new JsonArray();
		for (JsonElement e : cars) {
			JsonObject c = e.getAsJsonObject();
			boolean isCheap = l(c, "price") < 5000;
			// the fields CarShopAdapter reads: type (group order), monthly and yearly price, picture
			c.addProperty("type", isCheap ? 1 : 2);
			c.addProperty("year_price", l(c, "price") * 10);
			c.addProperty("imgurl", s(c, "image"));
			(isCheap ? cheap : dear).add(c);
		}
		o.add("普通座驾", cheap);
		o.add("豪华座驾", dear);
		return o;
	}

	/** the recipient of a gift purchase, by account id */
	private Object searchAccount(Req q) {
		JsonObject u = st.userByAccount(q.str("accountid").trim());
		if (u == null) throw new ApiError(4303, "查无此人");
		JsonObject o = st.userBrief(l(u, "uid"));
		o.addProperty("vip", l(u, "viplevel") > 0 ? "" + l(u, "viplevel") : "");
		return o;
	}

	private JsonObject buyReply(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("money", l(u, "money"));
		o.addProperty("tokencoin", l(u, "tokencoin"));
		return o;
	}

	/** buys an item for oneself or (touser / profit_uid / profituid / anchor_uid) another */
	private Object buy(Req q, String kind) {
		JsonObject me;
		try {
			me = q.user();
		} catch (ApiError e) {
			if (e.code == 400) throw new ApiError(4302, "用户未登录");
			throw e;
		}
		String group = kind.equals("car") ? "cars" : kind.equals("vip") ? "vip" : kind.equals("guard") ? "guards" : "props";
		JsonObject it = item(group, q.i("gid", q.i("id", 0)));
		if (it == null && group.equals("props")) {
			for (JsonElement e : st.seed.getAsJsonObject("shop").getAsJsonArray("props")) {
				if (kind.equals(s(e.getAsJsonObject(), "kind"))) it = e.getAsJsonObject();
			}
		}
		if (it == null) throw new ApiError(4001, "商品不存在");
		int months = Math.max(1, q.i("month", q.i("times", 1)));
		JsonObject owner = me;
		String to = q.str("touser", "profit_uid", "profituid");
		if (to.length() > 0) {
			owner = st.userByAccount(to);
			if (owner == null) owner = st.user(q.num("profit_uid", q.num("profituid", 0)));
			if (owner == null) throw new ApiError(4303, "查无此人");
		}
		if (kind.equals("vip") && l(owner, "viplevel") > it.get("gid").getAsInt()) throw new ApiError(4300, "已经拥有更高等级的VIP");
		// a car bought by the year (type 1) costs ten months and lasts twelve
		boolean yearly = kind.equals("car") && q.i("type", 0) == 1;
		long cost = l(it, "price") * (yearly ? 10 : 1) * months;
		if (l(me, "money") < cost) throw new ApiError(4301, "余额不足");
		st.spend(me, cost);
		long uid = l(owner, "uid");
		JsonObject prop = null;
		for (JsonObject p : st.propsOf(uid)) {
			if (l(p, "gid") == it.get("gid").getAsInt() && kind.equals(s(p, "kind"))) prop = p;
		}
		long days = (yearly ? 365L : 30L) * months;
		if (prop == null) {
			prop = new JsonObject();
			prop.addProperty("id", st.newId());
			prop.addProperty("gid", it.get("gid").getAsInt());
			prop.addProperty("kind", kind);
			prop.addProperty("name", s(it, "name"));
			prop.addProperty("status", 0);
			prop.addProperty("due", Store.now());
			st.propsOf(uid).add(prop);
		}
		prop.addProperty("due", Math.max(l(prop, "due"), Store.now()) + days * 86400);
		prop.addProperty("duetime", Store.date(l(prop, "due")));
		if (kind.equals("vip")) {
			owner.addProperty("viplevel", it.get("gid").getAsInt());
			owner.addProperty("vipId", it.get("gid").getAsInt());
		}
		if (kind.equals("guard")) {
			long anchor = q.num("anchor_uid", 0);
			st.needUser(anchor);
			prop.addProperty("anchor", anchor);
			prop.addProperty("level", l(it, "level"));
		}
		JsonArray out = new JsonArray();
		out.add(buyReply(me));
		return out;
	}

	private Object accountList(Req q) {
		String key = q.str("accountid").trim();
		// grouped by number length ("3".."7"), as ShopSuperAccountFragment reads it
		JsonObject out = new JsonObject();
		for (JsonElement e : st.seed.getAsJsonObject("shop").getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			String id = s(a, "accountid");
			if (key.length() > 0 && !id.contains(key)) continue;
			if (st.userByAccount(id) != null || accountOwner(id) != null) continue;
			String len = "" + id.length();
			a = a.deepCopy();
			a.addProperty("bit", len);
			if (!a.has("profit")) a.addProperty("profit", "0");
			if (!out.has(len)) out.add(len, new JsonArray());
			out.getAsJsonArray(len).add(a);
		}
		return out;
	}

	/** the prop of whoever bought the number, or null */
	private JsonObject accountOwner(String id) {
		for (List<JsonObject> ps : st.props.values())
			for (JsonObject p : ps) if ("account".equals(s(p, "kind")) && id.equals(s(p, "accountid"))) return p;
		return null;
	}

	/** buys a number for oneself or (profituid, an account id) another; the owner's renewal (MyPropsAdapter) extends it */
	private Object buyAccount(Req q) {
		JsonObject me = q.user();
		String id = q.str("accountid").trim();
		JsonObject found = null;
		for (JsonElement e : st.seed.getAsJsonObject("shop").getAsJsonArray("accounts")) {
			if (id.equals(s(e.getAsJsonObject(), "accountid"))) found = e.getAsJsonObject();
		}
		if (found == null) throw new ApiError(4001, "靓号不存在");
		JsonObject owner = me;
		if (q.str("profituid").length() > 0) owner = st.userByAccount(q.str("profituid").trim());
		if (owner == null) throw new ApiError(4303, "查无此人");
		JsonObject p = accountOwner(id);
		if (p != null ? !st.propsOf(l(owner, "uid")).contains(p) : st.userByAccount(id) != null) throw new ApiError(409, "靓号已被购买");
		// the price is per month (ShopSuperAccountFragment: price x months)
		int months = Math.max(1, q.i("month", 1));
		long cost = l(found, "price") * months;
		if (l(me, "money") < cost) throw new ApiError(4301, "余额不足");
		st.spend(me, cost);
		if (p == null) {
			p = new JsonObject();
			p.addProperty("id", st.newId());
			// MyPropsAdapter sends a number's gid as its accountid (switch and renew)
			p.addProperty("gid", id);
			p.addProperty("kind", "account");
			p.addProperty("name", id);
			p.addProperty("accountid", id);
			p.addProperty("status", 0);
			st.propsOf(l(owner, "uid")).add(p);
		}
		p.addProperty("due", Math.max(l(p, "due"), Store.now()) + months * 30L * 86400);
		p.addProperty("duetime", Store.date(l(p, "due")));
		return buyReply(me);
	}

	private Object myStock(Req q) {
		JsonObject me = q.user();
		long uid = l(me, "uid");
		JsonArray cars = new JsonArray(), vips = new JsonArray(), gifts = new JsonArray(), all = new JsonArray();
		for (JsonObject p : st.propsOf(uid)) {
			JsonObject o = st.propView(p);
			all.add(o);
			if ("car".equals(s(p, "kind"))) cars.add(o);
			else vips.add(o);
		}
		for (Map.Entry<Integer, Integer> e : st.stockOf(uid).entrySet()) {
			if (e.getValue() <= 0) continue;
			JsonObject g = new JsonObject();
			g.addProperty("gid", "" + e.getKey());
			g.addProperty("giftname", s(st.gifts.get(e.getKey()), "giftname"));
			g.addProperty("name", s(st.gifts.get(e.getKey()), "giftname"));
			g.addProperty("num", e.getValue());
			g.addProperty("imgurl", "{base}/static/img/gift" + e.getKey() + ".png");
			g.addProperty("price", "" + l(st.gifts.get(e.getKey()), "price"));
			g.addProperty("stocktype", 3);
			g.addProperty("typeTag", 3);
			gifts.add(g);
		}
		JsonObject o = new JsonObject();
		o.add("carlist", cars);
		o.add("viplist", vips);
		o.add("giftlist", gifts);
		o.add("list", all);
		return o;
	}

	/** type/status 1 = use, 0 = stop using; one car in use at a time */
	private Object setCar(Req q) {
		JsonObject me = q.user();
		long id = q.num("id", q.num("gid", 0));
		int on = q.i("type", q.i("status", 1));
		JsonObject target = null;
		for (JsonObject p : st.propsOf(l(me, "uid"))) {
			if (l(p, "id") == id || l(p, "gid") == id) target = p;
		}
		if (target == null) throw new ApiError(4004, "没有这个道具");
		if (l(target, "due") > 0 && l(target, "due") < Store.now()) throw new ApiError(4304, "道具已过期");
		if (on == 1 && "car".equals(s(target, "kind"))) {
			for (JsonObject p : st.propsOf(l(me, "uid"))) if ("car".equals(s(p, "kind"))) p.addProperty("status", 0);
		}
		target.addProperty("status", on == 1 ? 1 : 0);
		return target;
	}

	private Object editAccountId(Req q) {
		JsonObject me = q.user();
		String id = q.str("accountid").trim();
		boolean owned = false;
		for (JsonObject p : st.propsOf(l(me, "uid"))) if ("account".equals(s(p, "kind")) && id.equals(s(p, "accountid"))) owned = true;
		if (!owned) throw new ApiError(4004, "没有这个靓号");
		// the number in use shows switched on in my props
		for (JsonObject p : st.propsOf(l(me, "uid"))) if ("account".equals(s(p, "kind"))) p.addProperty("status", id.equals(s(p, "accountid")) ? 1 : 0);
		me.addProperty("accountid", id);
		return st.userView(me);
	}

	/** TimePeriodResult: {timelist: [{time, status 0 free / 1 taken}]} for the day asked */
	private Object topCardSlots(Req q) {
		q.user();
		JsonArray out = new JsonArray();
		for (int h = 0; h < 24; h += 2) {
			JsonObject o = new JsonObject();
			String slot = (h < 10 ? "0" : "") + h + ":00";
			o.addProperty("time", slot);
			o.addProperty("status", topSlots.contains(q.str("date") + " " + slot) ? 1 : 0);
			out.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("timelist", out);
		return o;
	}

	private Object useTopCard(Req q) {
		JsonObject me = q.user();
		JsonObject r = st.needRoom(q.i("rid", 0));
		if (l(r, "uid") != l(me, "uid")) throw new ApiError(4301, "只能置顶自己的房间");
		String slot = q.str("date") + " " + q.str("time");
		if (!topSlots.add(slot)) throw new ApiError(4305, "该时段已被占用");
		r.addProperty("isTop", 1);
		return new JsonObject();
	}

	/** ucenter/my/myGuardUser: the users who guard me (MyGuardInfo rows) */
	private Object myGuards(Req q) {
		JsonObject me = q.user();
		long uid = l(me, "uid");
		JsonArray out = new JsonArray();
		for (Map.Entry<Long, List<JsonObject>> e : st.props.entrySet()) {
			for (JsonObject p : e.getValue()) {
				if (!"guard".equals(s(p, "kind")) || l(p, "anchor") != uid || l(p, "due") < Store.now()) continue;
				JsonObject o = st.userBrief(e.getKey());
				o.addProperty("guardLevel", l(p, "level"));
				o.addProperty("level", "" + l(p, "level"));
				o.addProperty("gid", "" + l(p, "gid"));
				o.addProperty("fbadge", "");
				o.addProperty("duetime", s(p, "duetime"));
				out.add(o);
			}
		}
		return out;
	}

	/**
	 * user/getGuardList: the anchors I guard (GuardSubscribeFragment, GuardItem rows): dueTime =
	 * days left, guardType 0 normal / 1 gold, guard_status "1" while the guard's entrance effect
	 * is on in that room (user/guardCar).
	 */
	private Object myGuardSubscriptions(Req q) {
		JsonObject me = q.user();
		JsonArray out = new JsonArray();
		for (JsonObject p : st.propsOf(l(me, "uid"))) {
			if (!"guard".equals(s(p, "kind"))) continue;
			long anchor = l(p, "anchor");
			JsonObject a = st.user(anchor);
			JsonObject r = st.roomOf(anchor);
			JsonObject o = new JsonObject();
			o.addProperty("uid", "" + anchor);
			o.addProperty("anchor_nickname", s(a, "nickname"));
			o.addProperty("headimage", st.img(s(a, "head")));
			o.addProperty("rid", r == null ? "0" : "" + l(r, "rid"));
			o.addProperty("anchor_isplay", r != null && l(r, "live") == 1 ? "1" : "0");
			o.addProperty("room_type", r == null ? "0" : "" + l(r, "roomType"));
			o.addProperty("dueTime", (int) Math.max(0, (l(p, "due") - Store.now() + 86399) / 86400));
			o.addProperty("guardType", l(p, "level") <= 1 ? 0 : 1);
			o.addProperty("gid", "" + l(p, "gid"));
			o.addProperty("url", st.img("guard" + l(p, "level")));
			o.addProperty("guard_status", l(p, "status") == 1 ? "1" : "0");
			out.add(o);
		}
		return out;
	}

	/** the guard's entrance effect in the room of an anchor I guard: status 1 on, 2 off */
	private Object guardCar(Req q) {
		JsonObject me = q.user();
		if (!q.has("rid")) return setCar(q);
		JsonObject r = st.needRoom(q.i("rid", 0));
		JsonObject guard = null;
		for (JsonObject p : st.propsOf(l(me, "uid"))) {
			if ("guard".equals(s(p, "kind")) && l(p, "anchor") == l(r, "uid")) guard = p;
		}
		if (guard == null) throw new ApiError(4004, "你不是该主播的守护");
		if (l(guard, "due") < Store.now()) throw new ApiError(4304, "守护已过期");
		boolean on = q.i("status", 1) == 1;
		guard.addProperty("status", on ? 1 : 0);
		JsonObject o = new JsonObject();
		o.addProperty("guard_status", on ? "1" : "0");
		return new BackendServer.Envelope(200, on ? "专属进场特效已开启" : "专属进场特效已关闭", o);
	}

	// ---------------------------------------------------------------- pay

	private Object createOrder(Req q) {
		JsonObject me = q.user();
		long amount = q.num("amount", 0);
		if (amount <= 0 || amount > 50000) throw new ApiError(4001, "金额错误");
		int type = q.i("type", 0);
		if (type != 1 && type != 2 && type != 3 && type != 10 && type != 23) throw new ApiError(4001, "支付方式错误");
		JsonObject order = st.createOrder(l(me, "uid"), amount, type);
		JsonObject o = order.deepCopy();
		// what the pay SDK would need; the SDK stand-ins report the payment cancelled / unpaid
		o.addProperty("appid", "wx_stand_in");
		o.addProperty("partnerid", "stand_in");
		o.addProperty("prepayid", "prepay_" + s(order, "orderid"));
		o.addProperty("package", "Sign=WXPay");
		o.addProperty("noncestr", Long.toHexString(System.nanoTime()));
		o.addProperty("timestamp", "" + Store.now());
		o.addProperty("sign", Store.md5Hex(s(order, "orderid").getBytes()));
		o.addProperty("orderInfo", "out_trade_no=" + s(order, "orderid") + "&total_fee=" + amount);
		return o;
	}

	private Object checkOrder(Req q) {
		JsonObject me = q.user();
		JsonObject order = st.orders.get(q.str("orderid"));
		if (order == null || l(order, "uid") != l(me, "uid")) throw new ApiError(4004, "订单不存在");
		JsonObject o = order.deepCopy();
		o.addProperty("firstcharge", l(me, "isCharge") == 1 ? 0 : 1);
		return o;
	}

	private Object flowList(Req q) {
		String tel = q.str("telphone");
		if (!tel.matches("1\\d{10}")) throw new ApiError(4001, "手机号格式错误");
		// as PayFlowActivity reads it: productList = one list per size, holding its local (geograp 1) and national (0) packs
		JsonArray out = new JsonArray();
		for (int i = 0; i < FLOW_MB.length; i++) {
			JsonArray size = new JsonArray();
			for (int g = 1; g >= 0; g--) {
				JsonObject o = new JsonObject();
				o.addProperty("productId", "" + (i * 2 + g + 1));
				o.addProperty("packType", FLOW_MB[i] >= 1024 ? FLOW_MB[i] / 1024 + "G" : FLOW_MB[i] + "M");
				o.addProperty("productPrice", flowPrice(i, g) + "九币");
				o.addProperty("geograp", g);
				o.addProperty("recommond", i == 1 ? 1 : 0);
				size.add(o);
			}
			out.add(size);
		}
		JsonObject data = new JsonObject();
		data.add("productList", out);
		return data;
	}

	private static final int[] FLOW_MB = {300, 500, 1024};

	/** Local packs cost 1 coin a MB, national ones 2. */
	private static long flowPrice(int i, int geograp) {
		return FLOW_MB[i] * (2L - geograp);
	}

	private Object buyFlow(Req q) {
		JsonObject me = q.user();
		String tel = q.str("telphone");
		if (!tel.matches("1\\d{10}")) throw new ApiError(4001, "手机号格式错误");
		int pid = q.i("productId", 0);
		if (pid < 1 || pid > FLOW_MB.length * 2) throw new ApiError(4001, "产品不存在");
		st.spend(me, flowPrice((pid - 1) / 2, (pid - 1) % 2));
		return buyReply(me);
	}

	// ---------------------------------------------------------------- tasks

	private boolean taskDone(JsonObject u, String kind) {
		long uid = l(u, "uid");
		if (kind.equals("profile")) return s(u, "signature").length() > 0 && s(u, "city").length() > 0;
		if (kind.equals("follow")) return !Store.set(st.follows, uid).isEmpty();
		if (kind.equals("phone")) return s(u, "phone").length() > 0;
		if (kind.equals("gift")) {
			for (JsonObject g : st.giftLog) if (l(g, "src") == uid) return true;
		}
		return false;
	}

	private Object tasks(Req q) {
		JsonObject me = q.user();
		JsonArray out = new JsonArray();
		for (JsonElement e : st.seed.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			int id = t.get("taskid").getAsInt();
			o.addProperty("taskid", id);
			o.addProperty("task_title", s(t, "title"));
			o.addProperty("give_num", l(t, "reward"));
			// as NewerTaskActivity reads them: finish "1" = not done yet; else draw "1" = reward to claim, other = claimed
			boolean done = taskDone(me, s(t, "kind"));
			o.addProperty("finish", done ? "0" : "1");
			o.addProperty("draw", done && !Store.set(st.tasksDone, l(me, "uid")).contains(id) ? "1" : "0");
			out.add(o);
		}
		return out;
	}

	/** the captcha image url, carrying its id as "t=" (the app sends it back with the code); the code is the last 4 digits of t */
	private Object captcha(Req q) {
		String t = q.has("t") ? q.str("t") : "" + System.currentTimeMillis();
		st.captchas.add(t);
		return "{base}/static/img/captcha.png?t=" + t;
	}

	private Object finishTask(Req q) {
		JsonObject me = q.user();
		int id = q.i("taskid", 0);
		JsonObject task = null;
		JsonArray all = st.seed.getAsJsonArray("tasks");
		int index = -1;
		for (int i = 0; i < all.size(); i++) if (all.get(i).getAsJsonObject().get("taskid").getAsInt() == id) { task = all.get(i).getAsJsonObject(); index = i; }
		if (task == null) throw new ApiError(4001, "任务不存在");
		String t = q.str("t");
		if (!st.captchas.contains(t)) throw new ApiError(4002, "验证码已失效");
		String expect = t.length() >= 4 ? t.substring(t.length() - 4) : t;
		if (!q.str("authcode").equals(expect)) throw new ApiError(4002, "验证码错误");
		if (!taskDone(me, s(task, "kind"))) throw new ApiError(4003, "任务未完成");
		if (!Store.set(st.tasksDone, l(me, "uid")).add(id)) throw new ApiError(4004, "已领取");
		st.captchas.remove(t);
		// as NewerTaskActivity labels them: the last two tasks pay 九币 (coins), the others 财富值 (wealth)
		if (index < all.size() - 2) me.addProperty("wealth", l(me, "wealth") + l(task, "reward"));
		else st.earn(me, l(task, "reward"));
		return buyReply(me);
	}

	// ---------------------------------------------------------------- ranks

	private List<JsonObject> rankList(final String side, long since) {
		final Map<Long, Long> sums = new HashMap<Long, Long>();
		if (since == 0) {
			for (JsonObject u : st.users.values()) {
				long v = side.equals("dst") ? l(u, "credit") : l(u, "wealth");
				if (side.equals("dst") && l(u, "is_anchor") != 1) continue;
				if (v > 0) sums.put(l(u, "uid"), v);
			}
		} else {
			for (JsonObject g : st.giftLog) {
				if (l(g, "time") < since) continue;
				long uid = l(g, side);
				sums.put(uid, (sums.containsKey(uid) ? sums.get(uid) : 0) + l(g, "value"));
			}
		}
		List<Long> uids = new ArrayList<Long>(sums.keySet());
		Collections.sort(uids, new Comparator<Long>() {
			@Override
			public int compare(Long a, Long b) {
				return Long.compare(sums.get(b), sums.get(a));
			}
		});
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Long uid : uids) {
			JsonObject o = st.userBrief(uid);
			o.addProperty("value", "" + sums.get(uid));
			JsonObject r = st.roomOf(uid);
			o.addProperty("rid", r == null ? "0" : "" + l(r, "rid"));
			o.addProperty("status", r == null ? "0" : "" + l(r, "live"));
			o.addProperty("creditlevel", "" + Store.wealthLevel(l(st.user(uid), "credit") / 10));
			o.addProperty("describle", s(st.user(uid), "signature"));
			o.addProperty("publicnotice", r == null ? "" : s(r, "publicnotice"));
			out.add(o);
			if (out.size() >= 20) break;
		}
		return out;
	}

	/** "1".."4" = day, week, month, total */
	private Object rank(Req q, String side) {
		long now = Store.now();
		JsonObject o = new JsonObject();
		o.add("1", Store.arr(rankList(side, now - 86400)));
		o.add("2", Store.arr(rankList(side, now - 7 * 86400)));
		o.add("3", Store.arr(rankList(side, now - 30 * 86400)));
		o.add("4", Store.arr(rankList(side, 0)));
		return o;
	}

	private JsonArray giftRankBetween(long since, long until) {
		Map<String, JsonObject> best = new HashMap<String, JsonObject>();
		for (JsonObject g : st.giftLog) {
			if (l(g, "time") < since || l(g, "time") >= until) continue;
			String key = l(g, "gid") + ":" + l(g, "dst");
			JsonObject o = best.get(key);
			if (o == null) {
				o = st.userBrief(l(g, "dst"));
				o.addProperty("gid", "" + l(g, "gid"));
				o.addProperty("giftname", s(st.gifts.get((int) l(g, "gid")), "giftname"));
				o.addProperty("giftnum", "0");
				best.put(key, o);
			}
			o.addProperty("giftnum", "" + (l(o, "giftnum") + l(g, "count")));
			o.addProperty("value", "" + (l(o, "value") + l(g, "value")));
		}
		List<JsonObject> list = new ArrayList<JsonObject>(best.values());
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(l(b, "giftnum"), l(a, "giftnum"));
			}
		});
		return Store.arr(list);
	}

	private Object giftRank() {
		JsonObject o = new JsonObject();
		// "2" is this period (the last 7 days), "1" the period before it
		long now = Store.now();
		o.add("1", giftRankBetween(now - 14 * 86400, now - 7 * 86400));
		o.add("2", giftRankBetween(now - 7 * 86400, Long.MAX_VALUE));
		return o;
	}

	// ---------------------------------------------------------------- PK

	private JsonObject myRoom(Req q) {
		JsonObject me = q.user();
		JsonObject r = st.roomOf(l(me, "uid"));
		if (r == null || l(me, "is_anchor") != 1) throw new ApiError(4301, "只有主播可以PK");
		return r;
	}

	private Object pkRank(Req q) {
		Map<Long, Integer> wins = new HashMap<Long, Integer>();
		for (JsonObject p : st.pkRecords) {
			long w = l(p, "winner");
			if (w > 0) wins.put(w, (wins.containsKey(w) ? wins.get(w) : 0) + 1);
		}
		JsonArray out = new JsonArray();
		for (JsonObject r : st.rooms.values()) {
			JsonObject o = st.anchorCard(r, 0);
			Integer w = wins.get(l(r, "uid"));
			o.addProperty("winnum", w == null ? 0 : w);
			o.addProperty("is_pk", st.chat.pkOf((int) l(r, "rid")) == null ? 0 : 1);
			out.add(o);
		}
		return out;
	}

	/** PKPrefecture: rooms in a PK now, and the best PK anchors */
	private Object pkZone(Req q) {
		JsonArray now = new JsonArray();
		for (JsonObject r : st.rooms.values()) {
			if (st.chat.pkOf((int) l(r, "rid")) != null) now.add(st.anchorCard(r, 0));
		}
		JsonObject o = new JsonObject();
		o.add("pkRoom", now);
		o.add("pkShowRoom", (JsonArray) pkRank(q));
		return o;
	}

	private Object pkWeeks(Req q) {
		JsonArray all = (JsonArray) pkRank(q);
		JsonObject o = new JsonObject();
		o.add("thisweek", all);
		o.add("preweek", new JsonArray());
		o.add("list", all);
		return o;
	}

	/** the multi-anchor room's PK board: no PK running unless an anchor starts one */
	private Object grandPk(Req q) {
		JsonObject r = st.needRoom(q.i("rid", 0));
		JsonObject o = new JsonObject();
		o.addProperty("pktype", 0);
		o.addProperty("limit", 0);
		o.addProperty("on_off", st.chat.pkOf((int) l(r, "rid")) == null ? "0" : "1");
		o.addProperty("giftId", "1");
		o.add("rankAnchor", new JsonArray());
		o.add("grandPkAnchor", new JsonArray());
		o.add("rankLimitAnchor", new JsonArray());
		o.add("familyRank", new JsonArray());
		o.add("grandPkFamily", new JsonArray());
		return o;
	}

	/** an anchor's PK level (dan / grade / star from PK wins), its place among the anchors, and the anchors ranked by PK wins */
	private Object anchorData(Req q) {
		JsonObject r = myRoom(q);
		final Map<Long, Integer> wins = new HashMap<Long, Integer>();
		for (JsonObject p : st.pkRecords) {
			long w = l(p, "winner");
			if (w > 0) wins.put(w, (wins.containsKey(w) ? wins.get(w) : 0) + 1);
		}
		List<JsonObject> rooms = new ArrayList<JsonObject>(st.rooms.values());
		Collections.sort(rooms, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(winsOf(wins, l(b, "uid")), winsOf(wins, l(a, "uid")));
			}
		});
		JsonArray rank = new JsonArray();
		int place = 0;
		for (int i = 0; i < rooms.size(); i++) {
			long uid = l(rooms.get(i), "uid");
			JsonObject o = pkDan(winsOf(wins, uid));
			o.addProperty("nickname", s(st.user(uid), "nickname"));
			rank.add(o);
			if (uid == l(r, "uid")) place = i + 1;
		}
		JsonObject data = new JsonObject();
		data.add("anchorDan", pkDan(winsOf(wins, l(r, "uid"))));
		data.addProperty("anchorRank", "" + place);
		JsonObject o = new JsonObject();
		o.add("anchorData", data);
		o.add("anchorRank", rank);
		return o;
	}

	private static int winsOf(Map<Long, Integer> wins, long uid) {
		Integer w = wins.get(uid);
		return w == null ? 0 : w;
	}

	/** dan 1.., grade 1..3, star 0..2 from the number of PK wins */
	private static JsonObject pkDan(int wins) {
		JsonObject dan = new JsonObject();
		dan.addProperty("dan", "" + (1 + wins / 9));
		dan.addProperty("grade", "" + (1 + wins / 3 % 3));
		dan.addProperty("star", wins % 3);
		return dan;
	}

	private Object pkAnchors(Req q) {
		JsonArray out = new JsonArray();
		for (JsonObject r : st.rooms.values()) {
			if (l(r, "live") != 1 || st.chat.pkOf((int) l(r, "rid")) != null) continue;
			out.add(st.anchorCard(r, 0));
		}
		return out;
	}

	/** a room another anchor may be invited to PK: live, not in a PK, not one's own (4001 otherwise) */
	private JsonObject pkTarget(JsonObject mine, int rid) {
		JsonObject other = st.rooms.get(rid);
		if (other == null) throw new ApiError(4001, "房间" + rid + "不存在");
		if (l(other, "rid") == l(mine, "rid")) throw new ApiError(4001, "不能和自己PK");
		if (l(other, "live") != 1) throw new ApiError(4001, "房间" + rid + "的主播不在直播");
		if (st.chat.pkOf(rid) != null) throw new ApiError(4001, "房间" + rid + "正在PK");
		return other;
	}

	private void invite(JsonObject mine, JsonObject other, int type, int duration) {
		long src = l(mine, "uid");
		long dst = l(other, "uid");
		JsonObject inv = new JsonObject();
		inv.addProperty("pkid", "" + st.newId());
		inv.addProperty("src", src);
		inv.addProperty("srcrid", l(mine, "rid"));
		inv.addProperty("dst", dst);
		inv.addProperty("type", type);
		inv.addProperty("duration", "" + duration);
		inv.addProperty("pktime", Store.date(Store.now()));
		inv.addProperty("srcnickname", s(st.user(src), "nickname"));
		st.pkInvites.add(inv);
		JsonObject body = new JsonObject();
		body.addProperty("gepktype", 1);
		body.addProperty("pkid", s(inv, "pkid"));
		body.addProperty("srcnickname", s(inv, "srcnickname"));
		st.chat.sendTo(dst, ChatServer.frame(92, (int) l(other, "rid"), src, body));
	}

	/** sendPkInvite: ridA/ridB/ridC named rooms (type 1), or every live anchor (type 3 / 4); duration in minutes */
	private Object pkInvite(Req q) {
		JsonObject r = myRoom(q);
		int type = q.i("type", 1);
		int duration = q.i("duration", 15);
		if (duration != 15 && duration != 30) throw new ApiError(4001, "PK时长只能是15或30分钟");
		if (st.chat.pkOf((int) l(r, "rid")) != null) throw new ApiError(4502, "正在PK中");
		List<JsonObject> targets = new ArrayList<JsonObject>();
		if (type == 1) {
			for (String k : new String[] {"ridA", "ridB", "ridC"}) {
				if (q.has(k) && q.str(k).length() > 0) targets.add(pkTarget(r, q.i(k, 0)));
			}
			if (targets.isEmpty()) throw new ApiError(4001, "请输入房间ID!");
		} else {
			for (JsonObject o : st.rooms.values()) {
				if (l(o, "rid") != l(r, "rid") && l(o, "live") == 1 && st.chat.pkOf((int) l(o, "rid")) == null) targets.add(o);
			}
			if (targets.isEmpty()) throw new ApiError(4501, "暂无可PK的主播");
		}
		for (JsonObject o : targets) invite(r, o, type, duration);
		JsonObject o = new JsonObject();
		o.addProperty("pknum", targets.size());
		return o;
	}

	/** getPkList: the invitations addressed to me */
	private Object pkList(Req q) {
		JsonObject r = myRoom(q);
		JsonArray list = new JsonArray();
		for (JsonObject inv : st.pkInvites) if (l(inv, "dst") == l(r, "uid")) list.add(inv);
		JsonObject o = new JsonObject();
		o.add("pklist", list);
		return o;
	}

	/** acceptPkInvite / refusedPk (pkid): the inviter hears msgid 93 (type 1 accepted, 2 refused); accepting starts the PK */
	private Object pkAccept(Req q, boolean accept) {
		JsonObject r = myRoom(q);
		JsonObject inv = null;
		for (JsonObject o : st.pkInvites) if (s(o, "pkid").equals(q.str("pkid")) && l(o, "dst") == l(r, "uid")) inv = o;
		if (inv == null) throw new ApiError(4503, "没有PK邀请");
		st.pkInvites.remove(inv);
		long src = l(inv, "src");
		JsonObject reply = new JsonObject();
		reply.addProperty("type", accept ? "1" : "2");
		st.chat.sendTo(src, ChatServer.frame(93, (int) l(inv, "srcrid"), l(r, "uid"), reply));
		if (!accept) return new JsonObject();
		JsonObject other = st.roomOf(src);
		if (l(other, "live") != 1 || st.chat.pkOf((int) l(other, "rid")) != null) throw new ApiError(4501, "对方已不能PK");
		// the inviter's other invitations lapse
		for (JsonObject o : new ArrayList<JsonObject>(st.pkInvites)) if (l(o, "src") == src) st.pkInvites.remove(o);
		return st.chat.startPk((int) l(other, "rid"), (int) l(r, "rid"), 60 * (int) l(inv, "duration"));
	}

	/** calclePk: withdraws my pending invitations */
	private Object pkWithdraw(Req q) {
		JsonObject r = myRoom(q);
		int n = 0;
		for (JsonObject o : new ArrayList<JsonObject>(st.pkInvites)) {
			if (l(o, "src") == l(r, "uid")) {
				st.pkInvites.remove(o);
				n++;
			}
		}
		if (n == 0) throw new ApiError(4503, "没有待响应的PK");
		return new JsonObject();
	}

	/** actPk type 8 (财神PK): an invitation to every live anchor that is free */
	private Object richPk(Req q) {
		JsonObject r = myRoom(q);
		if (q.i("type", 8) != 8) throw new ApiError(4001, "PK类型错误");
		int n = 0;
		for (JsonObject o : st.rooms.values()) {
			if (l(o, "rid") != l(r, "rid") && l(o, "live") == 1 && st.chat.pkOf((int) l(o, "rid")) == null) {
				invite(r, o, 8, 15);
				n++;
			}
		}
		if (n == 0) throw new ApiError(4501, "暂无可PK的主播");
		return new BackendServer.Envelope(200, "财神PK已发起", new JsonObject());
	}

	/** checkAppointAnchor (rid): whether that room's anchor can be invited now */
	private Object checkAnchor(Req q) {
		JsonObject r = myRoom(q);
		JsonObject other = pkTarget(r, q.i("rid", 0));
		JsonObject o = st.anchorCard(other, 0);
		o.addProperty("canPk", 1);
		return o;
	}

	private Object pkMatch(Req q) {
		JsonObject r = myRoom(q);
		long me = l(r, "uid");
		for (Long other : new ArrayList<Long>(st.pkQueue)) {
			if (other != me) {
				st.pkQueue.remove(other);
				JsonObject or = st.roomOf(other);
				JsonObject pk = st.chat.startPk((int) l(or, "rid"), (int) l(r, "rid"), 300);
				JsonObject o = pk.deepCopy();
				o.addProperty("status", 1);
				return o;
			}
		}
		if (!st.pkQueue.contains(me)) st.pkQueue.add(me);
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		return o;
	}

	private Object pkCancel(Req q) {
		JsonObject r = myRoom(q);
		st.pkQueue.remove(Long.valueOf(l(r, "uid")));
		return new JsonObject();
	}

	private Object pkStatus(Req q) {
		JsonObject r = myRoom(q);
		JsonObject pk = st.chat.pkOf((int) l(r, "rid"));
		JsonObject o = new JsonObject();
		o.addProperty("status", pk != null ? 2 : st.pkQueue.contains(l(r, "uid")) ? 1 : 0);
		if (pk != null) o.add("pk", pk);
		return o;
	}

	/**
	 * anchorPkRecord (page from 1): the PKs the logged-in anchor fought, newest first, as
	 * PKRecord.PkRecordInfo reads them: pkresult 1 won / 0 draw / 2 lost (from this anchor's side),
	 * pktime (start), length (minutes), pkuid (the opponents' headimage)
	 */
	private Object pkRecords(Req q) {
		long me = l(q.user(), "uid");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject p : st.pkRecords) if (l(p, "a") == me || l(p, "b") == me) mine.add(p);
		JsonArray out = new JsonArray();
		for (JsonObject p : Store.page(mine, q.i("page", 1), st.pageSize(), 1)) {
			long winner = l(p, "winner");
			JsonObject o = new JsonObject();
			o.addProperty("pkresult", winner == 0 ? "0" : winner == me ? "1" : "2");
			o.addProperty("pktime", Store.date(l(p, "start")));
			o.addProperty("length", "" + l(p, "length"));
			JsonArray uids = new JsonArray();
			for (String k : new String[] {"a", "b"}) {
				if (l(p, k) == me) continue;
				JsonObject u = new JsonObject();
				u.addProperty("uid", l(p, k));
				u.addProperty("headimage", s(st.userBrief(l(p, k)), "headimage"));
				uids.add(u);
			}
			o.add("pkuid", uids);
			out.add(o);
		}
		return out;
	}

	private Object pkEnd(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = rid > 0 ? st.needRoom(rid) : myRoom(q);
		JsonObject res = st.chat.endPk((int) l(r, "rid"));
		if (res == null) throw new ApiError(4504, "没有进行中的PK");
		return res;
	}

	// ---------------------------------------------------------------- games

	private Object games() {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.seed.getAsJsonArray("games")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			g.addProperty("game_name", s(g, "gameName"));
			g.addProperty("game_id", s(g, "gameId"));
			g.addProperty("app_name", s(g, "gameName"));
			g.addProperty("support_version", "152");
			g.addProperty("show_sort", Integer.parseInt(s(g, "gameId")));
			g.addProperty("icon_url", "{base}/static/img/game" + s(g, "gameId") + ".png");
			g.addProperty("game_url", s(g, "url"));
			g.addProperty("game_desc", s(g, "gameName"));
			g.addProperty("show_position", 1);
			g.addProperty("show_type", 1);
			g.addProperty("version_code", 1);
			g.addProperty("version_info", "1.0");
			g.addProperty("is_force_update", 0);
			g.addProperty("package_name", "");
			g.addProperty("launch_activity_name", "");
			g.addProperty("app_download_url", "");
			out.add(g);
		}
		return out;
	}

	private Object gameToken(Req q) {
		JsonObject t = gameTokenObject(q);
		// createToken answers the token itself as data
		return q.path.equals("game/gameEnter/createToken") ? t.get("token").getAsString() : t;
	}

	private JsonObject gameTokenObject(Req q) {
		JsonObject me = q.user();
		String game = q.str("game_id");
		boolean known = false;
		for (JsonElement e : st.seed.getAsJsonArray("games")) if (s(e.getAsJsonObject(), "gameId").equals(game)) known = true;
		if (!known) throw new ApiError(4001, "游戏不存在");
		JsonObject o = new JsonObject();
		o.addProperty("token", "game_" + game + "_" + l(me, "uid") + "_" + st.currentToken(q.str("token")));
		return o;
	}

	private Object betRecord(Req q) {
		int rid = q.i("rid", 0);
		JsonArray out = new JsonArray();
		GameServer.Round r = st.game.round(rid == 0 ? 300001 : rid);
		if (r.lastResult != null) out.add(r.lastResult);
		return out;
	}

	private Object dollRooms(Req q) {
		JsonArray out = new JsonArray();
		for (JsonObject r : Store.page(new ArrayList<JsonObject>(st.rooms.values()), q.i("page", 0), st.pageSize(), 0)) {
			JsonObject o = st.anchorCard(r, 0);
			o.addProperty("price", 20);
			// WwjAnchor: name, image, userCount, status
			o.addProperty("name", s(r, "title"));
			o.addProperty("image", s(o, "poster"));
			o.addProperty("userCount", "" + l(o, "usercount"));
			o.addProperty("queue", ClawMachine.lineOf((int) l(r, "rid")).size());
			out.add(o);
		}
		return out;
	}

	private Object dollEnter(Req q) {
		int rid = q.i("rid", 0);
		JsonObject r = st.needRoom(rid);
		JsonObject o = st.anchorCard(r, 0);
		o.addProperty("price", 20);
		o.addProperty("session_id", "doll_" + rid);
		o.addProperty("channel_id", "doll_" + rid);
		o.addProperty("isfollow", false);
		o.addProperty("g_ip", "127.0.0.1");
		o.addProperty("g_port", "" + st.chat.port());
		return o;
	}

	/** the turn order is the machine's (server.ClawMachine): apply / cancel / confirm go to it, not here */
	private Object dollAppoint(Req q) {
		JsonObject me = q.user();
		JsonObject o = new JsonObject();
		o.addProperty("position", ClawMachine.lineOf(q.i("rid", 0)).indexOf("" + l(me, "uid")) + 1);
		return o;
	}

	private Object dollUsers(Req q) {
		JsonArray out = new JsonArray();
		for (String u : q.str("que_uids").split(",")) {
			try {
				long uid = Long.parseLong(u.trim());
				if (st.user(uid) != null) out.add(st.userBrief(uid));
			} catch (NumberFormatException e) {
				// skip
			}
		}
		return out;
	}

	private Object dollPay(Req q) {
		JsonObject me = q.user();
		if (!("" + l(me, "uid")).equals(ClawMachine.turnOf(q.i("rid", 0)))) throw new ApiError(4001, "还没轮到你");
		st.spend(me, 20);
		return buyReply(me);
	}

	private Object dollResult(Req q) {
		JsonObject me = q.user();
		if (q.i("result", 0) == 1) {
			Map<Integer, Integer> stock = st.stockOf(l(me, "uid"));
			stock.put(3, (stock.containsKey(3) ? stock.get(3) : 0) + 1);
		}
		return new JsonObject();
	}

	// ---------------------------------------------------------------- activities

	private Object activities(Req q) {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.seed.getAsJsonArray("activities")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("image", st.img(s(a, "pic")));
			a.addProperty("imageurl", st.img(s(a, "pic")));
			out.add(a);
		}
		for (JsonElement e : out) e.getAsJsonObject().addProperty("state", l(e.getAsJsonObject(), "status"));
		JsonObject o = new JsonObject();
		o.add("list", Store.arr(Store.page(LiveApi.toList(out), q.i("pagenum", 1), st.pageSize(), 1)));
		return o;
	}

	private int[] fuOf(long uid) {
		int[] f = fu.get(uid);
		if (f == null) {
			f = new int[] {1, 1, 1, 1, 0, 0};
			// seed "fu": [uid, cards 2..6] for the users who hold other cards
			if (st.seed.has("fu")) for (JsonElement e : st.seed.getAsJsonArray("fu"))
				if (e.getAsJsonArray().get(0).getAsLong() == uid)
					for (int i = 0; i < 5; i++) f[i] = e.getAsJsonArray().get(i + 1).getAsInt();
			fu.put(uid, f);
		}
		return f;
	}

	/**
	 * NewYearActivity's view: fuInfo [{name 1 = the composed 五福 card, 2..6 = the five cards, num}],
	 * actState 1 (running), fudaoCount (cards composed), the recommended anchor, and prizeInfo
	 * (isPrize once a card is composed, rewardNum = 88 coins a composed card, isSend once drawn).
	 */
	private JsonObject fuView(long uid) {
		int[] f = fuOf(uid);
		JsonObject o = new JsonObject();
		JsonArray info = new JsonArray();
		for (int i = 0; i < 6; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("name", i == 0 ? 1 : i + 1);
			c.addProperty("num", i == 0 ? f[5] : f[i - 1]);
			info.add(c);
		}
		o.add("fuInfo", info);
		// the event runs between seed fuEvent's start and end (yyyy-MM-dd): 0 before, 1 running, 2 ended
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JsonObject ev = st.seed.getAsJsonObject("fuEvent");
		o.addProperty("actState", today.compareTo(s(ev, "start")) < 0 ? 0 : today.compareTo(s(ev, "end")) > 0 ? 2 : 1);
		o.addProperty("fudaoCount", "" + f[5]);
		JsonObject anchor = st.userBrief(20000001L);
		anchor.addProperty("uid", "20000001");
		anchor.addProperty("isfollow", st.isFollowing(uid, 20000001L) ? 1 : 0);
		anchor.addProperty("hellosrc", "{base}/static/hello.mp3");
		o.add("recommendAnchor", anchor);
		JsonObject prize = new JsonObject();
		prize.addProperty("isPrize", f[5] > 0 || fuSent.containsKey(uid) ? 1 : 0);
		prize.addProperty("rewardNum", "" + (fuSent.containsKey(uid) ? fuSent.get(uid) : 88L * f[5]));
		prize.addProperty("isSend", fuSent.containsKey(uid) ? 1 : 0);
		o.add("prizeInfo", prize);
		return o;
	}

	private Object fuInfo(Req q) {
		return fuView(l(q.user(), "uid"));
	}

	/** five different cards make one composed card */
	private Object fuCompose(Req q) {
		JsonObject me = q.user();
		int[] f = fuOf(l(me, "uid"));
		for (int i = 0; i < 5; i++) if (f[i] <= 0) throw new ApiError(4001, "福卡不足");
		for (int i = 0; i < 5; i++) f[i]--;
		f[5]++;
		return fuView(l(me, "uid"));
	}

	/** draws the red packet once: 88 coins for each composed card */
	private Object fuRedPacket(Req q) {
		JsonObject me = q.user();
		long uid = l(me, "uid");
		int[] f = fuOf(uid);
		if (fuSent.containsKey(uid)) throw new ApiError(4002, "红包已领取");
		if (f[5] <= 0) throw new ApiError(4001, "请先合成福卡");
		long money = 88L * f[5];
		fuSent.put(uid, money);
		st.earn(me, money);
		JsonObject o = fuView(uid);
		o.addProperty("money", money);
		return o;
	}

	private Object fuGive(Req q) {
		JsonObject me = q.user();
		long to = q.num("fuid", 0);
		st.needUser(to);
		if (!Store.set(st.friends, l(me, "uid")).contains(to)) throw new ApiError(4001, "只能赠送给好友");
		// cards are named 2..6 as in fuInfo
		int card = q.i("fu", 0);
		if (card < 2 || card > 6) throw new ApiError(4001, "福卡不存在");
		int[] f = fuOf(l(me, "uid"));
		if (f[card - 2] <= 0) throw new ApiError(4001, "福卡不足");
		f[card - 2]--;
		fuOf(to)[card - 2]++;
		return fuView(l(me, "uid"));
	}

	// ---------------------------------------------------------------- certification, MV

	private Object certUrl(Req q) {
		JsonObject me = q.user();
		String name = q.str("realname").trim();
		String id = q.str("idcardno").trim();
		if (name.length() < 2) throw new ApiError(4001, "请输入真实姓名");
		if (!id.matches("\\d{17}[\\dXx]")) throw new ApiError(4001, "身份证号格式错误");
		JsonObject c = new JsonObject();
		c.addProperty("bizNo", "biz" + st.newId());
		c.addProperty("status", 0);
		c.addProperty("realname", name);
		c.addProperty("telephone", q.str("telephone").trim());
		c.addProperty("idcardno", id);
		st.certs.put(l(me, "uid"), c);
		JsonObject o = new JsonObject();
		o.addProperty("bizNo", s(c, "bizNo"));
		o.addProperty("url", "{base}/static/cert/" + s(c, "bizNo") + ".html");
		return o;
	}

	/** status 0 while pending: the certification stays pending, since nothing stands in for the Alipay side (a sign-in service) finishing it */
	private Object certStatus(Req q) {
		JsonObject me = q.user();
		JsonObject c = st.certs.get(l(me, "uid"));
		if (c == null) throw new ApiError(4004, "没有认证记录");
		JsonObject o = new JsonObject();
		o.addProperty("bizNo", s(c, "bizNo"));
		o.addProperty("status", l(c, "status"));
		o.addProperty("passed", l(me, "isCert") == 1);
		return o;
	}

	private Object mvCheck(Req q) {
		JsonObject me = q.user();
		Integer n = mvTimes.get(l(me, "uid"));
		JsonObject o = new JsonObject();
		o.addProperty("times", 3 - (n == null ? 0 : n));
		if (n != null && n >= 3) throw new ApiError(4001, "今天录制次数已用完");
		return o;
	}

	/** setVideoTime: type 1 starts recording the room, type 2 ends it */
	private Object mvRecord(Req q) {
		JsonObject me = q.user();
		st.needRoom(q.i("rid", 0));
		long uid = l(me, "uid");
		if (q.i("type", 0) == 1) {
			mvRecording.put(uid, new long[] {Store.now(), 0});
		} else {
			long[] rec = mvRecording.get(uid);
			if (rec == null) throw new ApiError(4001, "没有开始录制");
			rec[1] = Store.now();
		}
		return new JsonObject();
	}

	private Object mvTitle(Req q) {
		String t = q.str("title").trim();
		if (t.length() == 0 || t.length() > 20) throw new ApiError(4001, "标题需1-20个字");
		return new JsonObject();
	}

	private Object mvSend(Req q) {
		JsonObject me = q.user();
		mvTitle(q);
		JsonObject r = st.needRoom(q.i("rid", 0));
		Integer n = mvTimes.get(l(me, "uid"));
		mvTimes.put(l(me, "uid"), (n == null ? 0 : n) + 1);
		int id = st.newId();
		JsonObject v = new JsonObject();
		v.addProperty("videoid", id);
		v.addProperty("uid", l(r, "uid"));
		v.addProperty("title", q.str("title").trim());
		v.addProperty("topicid", 0);
		v.addProperty("likes", 0);
		v.addProperty("plays", 0);
		v.addProperty("shares", 0);
		long[] rec = mvRecording.remove(l(me, "uid"));
		if (rec == null || rec[1] == 0) throw new ApiError(4001, "没有录制完成的MV");
		v.addProperty("time", Math.max(1, rec[1] - rec[0]));
		v.addProperty("created", Store.now());
		st.videos.put(id, v);
		JsonObject o = new JsonObject();
		o.addProperty("videoid", id);
		return o;
	}

	private Object ipItems() {
		JsonObject o = new JsonObject();
		JsonArray items = new JsonArray();
		JsonObject ip = new JsonObject();
		ip.addProperty("ip", "127.0.0.1");
		items.add(ip);
		o.add("items", items);
		return BackendServer.Raw.json(o);
	}
}
