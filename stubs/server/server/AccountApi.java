/*
 * Stand-in for the app's backend (part of stubs/server): accounts and start-up. Login, register,
 * third-party and one-key register, SMS codes, password reset, phone binding, logout, token
 * check, user info and profile edit, upload tokens, the start-up config (appConf, badges,
 * announcements, ads, version) and daily sign-in.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import static server.Store.l;
import static server.Store.s;

public class AccountApi implements BackendServer.Api {

	private final Store st;

	AccountApi(Store st) {
		this.st = st;
	}

	@Override
	public Object handle(Req q) {
		switch (q.path) {
			// ---------------- login / register
			case "oAuth/regLogin/login":
				return login(q);
			case "oAuth/regLogin/register":
				return register(q);
			case "oAuth/thirdLogin":
				return thirdLogin(q);
			case "auth/getRandNickname":
				return randNickname();
			case "auth/oneKeyRegist":
				return oneKeyRegist(q);
			case "auth/checktoken":
				return checkToken(q);
			case "auth/loginout":
				return logout(q);
			case "auth/updateUserAccountInfo":
				return updateAccount(q);
			// ---------------- sms codes, password, phone
			case "message/msgRegistSend":
				return sendCode(q, "regist");
			case "message/msgFindPwdSend":
				return sendCode(q, "findpwd");
			case "message/msgBindingSend":
				return sendCode(q, "binding");
			case "message/msgUnBindingSend":
				return sendCode(q, "unbinding");
			case "message/resetPWD":
				return resetPwd(q);
			case "user/bindingMobile":
				return bindMobile(q);
			case "message/unBinding":
				return unbindMobile(q);
			// ---------------- user info
			case "user/getuserinfo":
				return st.userView(q.user());
			case "user/updateuserinfo":
				return updateUserInfo(q);
			case "ucenter/my/getUploadToken":
			case "dynamic/photo/getUploadToken":
				return uploadToken(q, q.path.startsWith("ucenter") ? "avatar" : "photo");
			case "uploadImage.php":
			case "upload.php":
				return uploadImage(q);
			// ---------------- start-up
			case "v2/common/appConf":
				return st.config.getAsJsonObject("appConf");
			case "ucenter/my/sysBadge":
				return sysBadge();
			case "ucenter/my/myBadge":
				return myBadge(q);
			case "live/notice/getNoticeList":
				return st.seed.getAsJsonArray("notices");
			case "channel/mobileartist/openappad":
				return ads();
			case "common/checkVersion":
			case "common/getVersion":
				return checkVersion(q);
			// ---------------- daily sign-in (SignInfoLoader)
			case "sign/getSignInfo":
			case "user/getSignInfo":
				return signInfo(q.user());
			case "sign/sign":
			case "user/sign":
				return sign(q);
			case "sign/repSign":
			case "user/repSign":
				return repSign(q);
			case "sign/getQuanQinGift":
			case "user/getQuanQinGift":
				return fullAttendanceGift(q);
			default:
				return BackendServer.NOT_FOUND;
		}
	}

	/** the reply of every login: the user's fields plus a fresh token */
	private JsonObject loginReply(JsonObject u, boolean withPassword) {
		JsonObject o = st.userView(u);
		o.addProperty("token", st.issueToken(l(u, "uid")));
		o.addProperty("getLoginCoinKey", "");
		if (withPassword) o.addProperty("password", s(u, "password"));
		return o;
	}

	private Object login(Req q) {
		String name = q.str("accountname").trim();
		String pwd = q.str("password");
		if (name.length() == 0 || pwd.length() == 0) throw new ApiError(4001, "账号或密码不能为空");
		JsonObject u = st.userByAccount(name);
		if (u == null) throw new ApiError(4002, "账号不存在");
		if (!pwd.equals(s(u, "password"))) throw new ApiError(4003, "密码错误");
		return loginReply(u, false);
	}

	private Object register(Req q) {
		String name = q.str("accountname").trim();
		String pwd = q.str("password");
		if (name.length() == 0) throw new ApiError(4001, "请输入手机号");
		if (pwd.length() < 6) throw new ApiError(4001, "密码至少6位");
		if (st.userByAccount(name) != null) throw new ApiError(4005, "该账号已注册");
		boolean phone = name.matches("1\\d{10}");
		// a phone sign-up carries the SMS code (RegisterActivity / MobileRegisterActivity send it as icode)
		String code = q.has("code") ? q.str("code") : q.str("icode");
		if ((phone || q.has("code")) && !code.equals(st.smsCodes.get(name))) throw new ApiError(4007, "验证码错误");
		if (phone) st.smsCodes.remove(name);
		JsonObject u = st.newUser(name, pwd, "用户" + name.substring(Math.max(0, name.length() - 4)));
		if (phone) u.addProperty("phone", name);
		else if (q.has("icode")) {
			JsonObject inviter = st.userByAccount(q.str("icode"));
			if (inviter != null) st.earn(inviter, 10);
		}
		return loginReply(u, false);
	}

	private Object thirdLogin(Req q) {
		String openid = q.need("openid", "授权失败");
		String source = q.str("source");
		String account = source + "_" + openid;
		JsonObject u = st.userByAccount(account);
		if (u == null) {
			String nick = q.has("nickname") ? q.str("nickname") : source + "用户";
			u = st.newUser(account, Long.toHexString(account.hashCode()), nick);
		}
		return loginReply(u, false);
	}

	private Object randNickname() {
		JsonArray names = st.seed.getAsJsonArray("randomNames");
		int i = (int) (Math.random() * names.size());
		JsonObject o = new JsonObject();
		String nick = names.get(i).getAsString() + (100 + (int) (Math.random() * 900));
		o.addProperty("nickname", nick);
		o.addProperty("headimage", st.img("u" + (i % 3 + 1)));
		o.addProperty("headimage120", st.img("u" + (i % 3 + 1)));
		o.addProperty("sex", "1");
		return o;
	}

	private Object oneKeyRegist(Req q) {
		String nick = q.need("nickname", "昵称不能为空");
		if (nick.contains("%")) {
			try {
				nick = URLDecoder.decode(nick, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// keep as is
			} catch (IllegalArgumentException e) {
				// keep as is
			}
		}
		String head = q.str("headimage");
		if (nick.length() < 2) throw new ApiError(4001, "昵称太短");
		String expect = md5Low("SIGN_KEY_PLACEHOLDER" + "nickname" + nick.substring(2) + "headimage" + head + "sex" + 1)
				.substring(0, 10).toUpperCase();
		if (!expect.equals(q.str("sign"))) throw new ApiError(4006, "签名错误");
		String account = "u" + System.currentTimeMillis() % 100000000L;
		String pwd = Long.toString((long) (Math.random() * 1e8) + 10000000L);
		JsonObject u = st.newUser(account, pwd, nick);
		u.addProperty("onekey", 1);
		return loginReply(u, true);
	}

	/** md5 over the low byte of each char, lower-case hex (as the app's LoginRequest.md5) */
	static String md5Low(String s) {
		try {
			char[] c = s.toCharArray();
			byte[] b = new byte[c.length];
			for (int i = 0; i < c.length; i++) b[i] = (byte) c[i];
			byte[] d = MessageDigest.getInstance("MD5").digest(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : d) sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Object checkToken(Req q) {
		// answers the token to use from now on: the same one while valid, a new one once expired
		try {
			JsonObject u = q.user();
			JsonObject o = new JsonObject();
			o.addProperty("token", st.currentToken(q.str("token")));
			o.addProperty("uid", l(u, "uid"));
			return o;
		} catch (ApiError e) {
			if (e.code == 4101) return e.data;
			throw e;
		}
	}

	private Object logout(Req q) {
		q.user();
		st.revokeToken(st.currentToken(q.str("token")));
		return new JsonObject();
	}

	private Object updateAccount(Req q) {
		JsonObject u = q.user();
		String name = q.str("accountname").trim();
		String pwd = q.str("password");
		if (name.length() < 4) throw new ApiError(4001, "账号至少4位");
		if (pwd.length() < 6) throw new ApiError(4001, "密码至少6位");
		JsonObject other = st.userByAccount(name);
		if (other != null && other != u) throw new ApiError(410, "账号已存在");
		u.addProperty("accountname", name);
		u.addProperty("password", pwd);
		u.remove("onekey");
		return st.userView(u);
	}

	private Object sendCode(Req q, String purpose) {
		String mobile = q.str("mobile").trim();
		if (!mobile.matches("1\\d{10}")) throw new ApiError(4001, "手机号格式错误");
		JsonObject owner = st.userByAccount(mobile);
		if (purpose.equals("regist") && owner != null) throw new ApiError(4005, "该手机号已注册");
		if (purpose.equals("findpwd") && owner == null) throw new ApiError(4002, "该手机号未注册");
		if (purpose.equals("binding") && owner != null) throw new ApiError(4005, "该手机号已绑定");
		if (purpose.equals("unbinding")) {
			JsonObject u = q.user();
			if (!mobile.equals(s(u, "phone"))) throw new ApiError(4008, "不是绑定的手机号");
		}
		st.smsCodes.put(mobile, st.config.get("smsCode").getAsString());
		return new JsonObject();
	}

	private void checkCode(String mobile, String code) {
		String sent = st.smsCodes.get(mobile);
		if (sent == null || !sent.equals(code)) throw new ApiError(4007, "验证码错误");
	}

	private Object resetPwd(Req q) {
		String mobile = q.str("mobile");
		checkCode(mobile, q.str("code"));
		String pwd = q.str("pwd");
		if (pwd.length() < 6) throw new ApiError(4001, "密码至少6位");
		if (!pwd.equals(q.str("pwd2"))) throw new ApiError(4009, "两次密码不一致");
		JsonObject u = st.userByAccount(mobile);
		if (u == null) throw new ApiError(4002, "该手机号未注册");
		u.addProperty("password", pwd);
		st.smsCodes.remove(mobile);
		return new JsonObject();
	}

	private Object bindMobile(Req q) {
		JsonObject u = q.has("token") ? q.user() : st.needUser(q.num("uid", 0));
		String mobile = q.str("mobile");
		checkCode(mobile, q.str("code"));
		u.addProperty("phone", mobile);
		if (q.has("pwd")) u.addProperty("password", q.str("pwd"));
		st.smsCodes.remove(mobile);
		return st.userView(u);
	}

	private Object unbindMobile(Req q) {
		JsonObject u = q.has("token") ? q.user() : st.needUser(q.num("uid", 0));
		String mobile = q.str("mobile");
		checkCode(mobile, q.str("code"));
		if (!mobile.equals(s(u, "phone"))) throw new ApiError(4008, "不是绑定的手机号");
		u.addProperty("phone", "");
		st.smsCodes.remove(mobile);
		return new JsonObject();
	}

	private Object updateUserInfo(Req q) {
		JsonObject u = q.user();
		if (q.has("nickname")) {
			String nick = q.str("nickname").trim();
			if (nick.length() == 0) throw new ApiError(4501, "昵称不能为空");
			if (nick.length() > 12) throw new ApiError(4502, "昵称太长");
			for (JsonObject o : st.users.values()) {
				if (o != u && nick.equals(s(o, "nickname"))) throw new ApiError(4503, "昵称已被使用");
			}
			u.addProperty("nickname", nick);
		}
		if (q.has("sex")) {
			if (!q.str("sex").equals("1") && !q.str("sex").equals("2")) throw new ApiError(4504, "性别错误");
			u.addProperty("sex", q.str("sex"));
		}
		if (q.has("province")) u.addProperty("province", q.str("province"));
		if (q.has("city")) u.addProperty("city", q.str("city"));
		if (q.has("signature")) u.addProperty("signature", q.str("signature"));
		if (q.has("headimage")) u.addProperty("head", q.str("headimage"));
		return st.userView(u);
	}

	private Object uploadToken(Req q, String purpose) {
		JsonObject u = q.user();
		String suffix = q.has("suffix") ? q.str("suffix") : "png";
		JsonArray list = new JsonArray();
		// one token per file: suffix is "png" or "png,png,png"
		String[] suffixes = suffix.split(",");
		int n = Math.max(1, Math.min(9, suffixes.length));
		for (int i = 0; i < n; i++) {
			JsonObject t = new JsonObject();
			String key = purpose + "/" + l(u, "uid") + "_" + st.newId() + "." + suffixes[i].trim();
			t.addProperty("key", key);
			t.addProperty("token", st.newUploadToken(purpose + ":" + l(u, "uid") + ":" + key));
			t.addProperty("url", "{base}/static/" + key);
			list.add(t);
		}
		return list;
	}

	/** legacy base64 upload: img_str (base64) -> stored, its url answered */
	private Object uploadImage(Req q) {
		byte[] data;
		if (!q.files.isEmpty()) {
			data = q.files.values().iterator().next();
		} else {
			String b64 = q.str("img_str", "image", "img", "file");
			if (b64.length() == 0) throw new ApiError(4001, "没有图片");
			int comma = b64.indexOf(',');
			if (b64.startsWith("data:") && comma > 0) b64 = b64.substring(comma + 1);
			try {
				data = java.util.Base64.getMimeDecoder().decode(b64);
			} catch (IllegalArgumentException e) {
				throw new ApiError(4001, "图片格式错误");
			}
		}
		String key = "img/" + st.newId() + ".png";
		st.uploads.put(key, data);
		if (q.path.equals("upload.php")) {
			// its callers (the family poster) read the answer bare: "0" on failure, else {"imgurl": ...}
			JsonObject r = new JsonObject();
			r.addProperty("imgurl", st.base() + "/static/" + key);
			return BackendServer.Raw.json(r);
		}
		JsonObject o = new JsonObject();
		o.addProperty("url", "{base}/static/" + key);
		o.addProperty("imgUrl", "{base}/static/" + key);
		o.addProperty("path", key);
		return o;
	}

	/**
	 * The newest version (common.util.UpdateChecker): version_code, version_info, app_download_url,
	 * and is_force_update 1 when the asking build (versionCode) is older than the oldest one
	 * still supported (config version.minVersionCode).
	 */
	private Object checkVersion(Req q) {
		JsonObject v = st.config.getAsJsonObject("version");
		int latest = v.get("versionCode").getAsInt();
		int min = v.has("minVersionCode") ? v.get("minVersionCode").getAsInt() : 0;
		int mine = q.i("versionCode", 0);
		JsonObject o = v.deepCopy();
		o.addProperty("version_code", latest);
		o.addProperty("version_name", s(v, "versionName"));
		o.addProperty("version_info", s(v, "desc"));
		o.addProperty("app_download_url", s(v, "url"));
		o.addProperty("is_force_update", mine > 0 && mine < min ? 1 : 0);
		o.addProperty("has_update", mine > 0 && mine < latest ? 1 : 0);
		return o;
	}

	private Object sysBadge() {
		JsonObject b = st.seed.getAsJsonObject("badges");
		JsonObject o = new JsonObject();
		o.add("actBageList", b.getAsJsonArray("act"));
		o.add("taskBageList", b.getAsJsonArray("task"));
		o.add("actBadgeList", b.getAsJsonArray("act"));
		o.add("taskBadgeList", b.getAsJsonArray("task"));
		o.add("userBadgeList", b.getAsJsonArray("task"));
		return o;
	}

	private Object myBadge(Req q) {
		JsonObject u = q.user();
		JsonObject o = (JsonObject) sysBadge();
		JsonArray mine = new JsonArray();
		// a user owns the task badge once a task is done
		if (!Store.set(st.tasksDone, l(u, "uid")).isEmpty()) {
			mine.addAll(st.seed.getAsJsonObject("badges").getAsJsonArray("task"));
		}
		o.add("myBadgeList", mine);
		// PersonalFragment reads the owned task badges as userBadgeList (anchorBadgeList for anchors)
		o.add("userBadgeList", mine);
		o.add("anchorBadgeList", mine);
		return o;
	}

	private Object ads() {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.seed.getAsJsonArray("ads")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("pic_url", st.img(s(a, "pic")));
			a.addProperty("link_url", s(a, "url"));
			out.add(a);
		}
		return out;
	}

	// ---------------------------------------------------------------- sign-in

	/**
	 * SignDataNew: list = {"position": 1 signed / -1 made up / 0 missed / 2 today}, one entry per day
	 * of this month up to today (position = day - 1); monthDay = days in the month (the grid), whose
	 * last day holds the full-attendance chest in awardList.
	 */
	private JsonObject signInfo(JsonObject u) {
		long uid = l(u, "uid");
		Set<String> days = Store.set(st.signDays, uid);
		Set<String> madeUp = Store.set(st.signDays, -uid);
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_MONTH);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		String month = new java.text.SimpleDateFormat("yyyy-MM-").format(c.getTime());
		JsonObject list = new JsonObject();
		int signed = 0;
		for (int d = 1; d <= today; d++) {
			String date = month + (d < 10 ? "0" : "") + d;
			int v = madeUp.contains(date) ? -1 : days.contains(date) ? 1 : 0;
			if (v != 0) signed++;
			list.addProperty("" + (d - 1), d == today ? 2 : v);
		}
		boolean full = signed >= max;
		boolean claimed = Store.set(st.tasksDone, uid).contains(chestKey().hashCode());
		JsonObject o = new JsonObject();
		o.addProperty("signStatus", days.contains(Store.today()) ? 1 : 0);
		o.add("list", list);
		o.addProperty("monthDay", "" + max);
		int continuous = continuousDays(days);
		o.addProperty("continueDay", "" + continuous);
		// 0 not yet, 1 claimable, 2 claimed
		o.addProperty("chestStatus", claimed ? 2 : full ? 1 : 0);
		JsonArray rewards = st.seed.getAsJsonArray("signRewards");
		o.addProperty("get", "" + rewards.get(Math.min(continuous, rewards.size() - 1)).getAsInt());
		o.addProperty("repSignMoney", "10");
		o.addProperty("level", Store.wealthLevel(l(u, "wealth")));
		o.addProperty("date", Store.today());
		JsonObject award = new JsonObject();
		for (int d = 7; d <= max; d += 7) {
			JsonArray gifts = new JsonArray();
			gifts.add(dayAward(d));
			award.add("" + (d - 1), gifts);
		}
		JsonArray chest = new JsonArray();
		chest.add(chestAward());
		award.add("" + (max - 1), chest);
		o.add("awardList", award);
		return o;
	}

	/** the gift of a 7th, 14th, ... day of the month: 10 roses into the backpack */
	private static JsonObject dayAward(int day) {
		JsonObject g = new JsonObject();
		g.addProperty("id", "" + day);
		g.addProperty("gid", "1");
		g.addProperty("giftname", "玫瑰");
		g.addProperty("num", "10");
		g.addProperty("gifttype", "0"); // a gift (SignNewActivity: 0 gift, 1 noble, -1 experience)
		g.addProperty("awardtype", "" + Math.min(3, Math.max(1, day / 7))); // the box of week 1, 2, 3+
		g.addProperty("giftimg", "{base}/static/img/gift1.png");
		g.addProperty("contday", "" + day);
		g.addProperty("rate", "1");
		return g;
	}

	/** the full-attendance chest of this month: 30 roses */
	private static JsonObject chestAward() {
		JsonObject g = dayAward(0);
		g.addProperty("id", "chest");
		g.addProperty("num", "30");
		g.addProperty("awardtype", "-1");
		g.addProperty("contday", "-1");
		return g;
	}

	private static String chestKey() {
		return "chest:" + new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
	}

	private void addStock(long uid, JsonObject award) {
		int gid = Integer.parseInt(s(award, "gid"));
		int num = Integer.parseInt(s(award, "num"));
		java.util.Map<Integer, Integer> stock = st.stockOf(uid);
		stock.put(gid, (stock.containsKey(gid) ? stock.get(gid) : 0) + num);
	}

	private static int continuousDays(Set<String> days) {
		Calendar c = Calendar.getInstance();
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		if (!days.contains(f.format(c.getTime()))) c.add(Calendar.DAY_OF_MONTH, -1);
		int n = 0;
		while (days.contains(f.format(c.getTime()))) {
			n++;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return n;
	}

	private Object sign(Req q) {
		JsonObject u = q.user();
		Set<String> days = Store.set(st.signDays, l(u, "uid"));
		if (days.contains(Store.today())) throw new ApiError(401, "今天已签到");
		days.add(Store.today());
		JsonArray rewards = st.seed.getAsJsonArray("signRewards");
		int cont = continuousDays(days);
		int reward = rewards.get(Math.min(cont - 1, rewards.size() - 1)).getAsInt();
		// the daily reward is experience (SignNewActivity: 恭喜你获得 N 经验), the wealth score
		u.addProperty("wealth", l(u, "wealth") + reward);
		// a 7th, 14th, ... day of the month also gives its gift (SignNewActivity shows data.award)
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		JsonObject award = null;
		if (day % 7 == 0) {
			award = dayAward(day);
			addStock(l(u, "uid"), award);
		}
		JsonObject o = signInfo(u);
		o.addProperty("reward", reward);
		o.addProperty("chestStatus", 0); // SignResultData: 0 a daily reward (the chest is claimed apart)
		o.add("award", award);
		return o;
	}

	/** make-up sign-in for an earlier day of this month (day = its position, day of month - 1); costs 10 coins */
	private Object repSign(Req q) {
		JsonObject u = q.user();
		int day = q.i("day", -1) + 1;
		Calendar c = Calendar.getInstance();
		if (day < 1 || day >= c.get(Calendar.DAY_OF_MONTH)) throw new ApiError(4001, "不能补签这一天");
		c.set(Calendar.DAY_OF_MONTH, day);
		String d = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		Set<String> days = Store.set(st.signDays, l(u, "uid"));
		if (days.contains(d)) throw new ApiError(401, "这一天已签到");
		if (l(u, "money") < 10) throw new ApiError(4710, "余额不足，请充值");
		st.spend(u, 10);
		days.add(d);
		Store.set(st.signDays, -l(u, "uid")).add(d);
		return signInfo(u);
	}

	private Object fullAttendanceGift(Req q) {
		JsonObject u = q.user();
		JsonObject info = signInfo(u);
		int chest = info.get("chestStatus").getAsInt();
		if (chest == 2) throw new ApiError(401, "已领取");
		if (chest != 1) throw new ApiError(4001, "还未全勤");
		Store.set(st.tasksDone, l(u, "uid")).add(chestKey().hashCode());
		JsonObject award = chestAward();
		addStock(l(u, "uid"), award);
		JsonObject o = signInfo(u);
		o.add("award", award);
		return o;
	}
}
