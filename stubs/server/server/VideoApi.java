/*
 * Stand-in for the app's backend (part of stubs/server): short videos and dynamics. Recommend,
 * newest, followed, square and topic lists, a user's videos, play (counts a view), like,
 * comments (list, add, delete, barrage), share counts, delete, upload tokens and publishing,
 * music types and lists, replay videos, dynamics (hall, followed, an artist's, detail, praise,
 * comment, publish, delete, notices) and photo albums.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static server.Store.l;
import static server.Store.s;

public class VideoApi implements BackendServer.Api {

	private final Store st;

	VideoApi(Store st) {
		this.st = st;
	}

	@Override
	public Object handle(Req q) {
		switch (q.path) {
			// ---------------- short video lists (pages from 0)
			case "dynamic/videoshort/recommendList":
				return recommend(q);
			case "dynamic/videoshort/newList":
			case "dynamic/videoshort/videoSquare":
				return newest(q);
			case "dynamic/videoshort/videoFollow":
				return followed(q);
			case "dynamic/videoshort/userIndex":
				return userVideos(q);
			case "dynamic/videoshort/getTopicAct":
				return topic(q);
			case "dynamic/videoshort/getTopicList":
				return topicVideos(q);
			// ---------------- one video
			case "dynamic/videoshort/playVideo":
				return play(q);
			case "dynamic/videoshort/giveLike":
				return like(q);
			case "dynamic/videoshort/deleteVideo":
				return delete(q);
			case "dynamic/videoshort/statisticShare":
				return shareCount(q);
			case "dynamic/videoshort/shareUrl":
				return shareUrl(q);
			case "dynamic/videoshort/getUploadToken":
				return publish(q);
			// ---------------- comments
			case "dynamic/comment/getComment":
				return comments(q, q.i("type", 5));
			case "dynamic/comment/getDynamicCommentList":
				return commentList(q, 1, q.num("id", q.num("subid", 0)));
			case "dynamic/comment/addComment":
				return addComment(q, false);
			case "dynamic/comment/addBarrage":
				return addComment(q, true);
			case "dynamic/comment/getBarrage":
				return barrage(q);
			case "dynamic/comment/delComment":
				return delComment(q);
			// ---------------- music
			case "dynamic/music/getMusicTypeList":
				return st.seed.getAsJsonArray("musicTypes");
			case "dynamic/music/getMusicList":
				return music(q);
			// ---------------- replay videos
			case "dynamic/video/getVideos":
				return wrap("video", replays(q));
			case "dynamic/mylive/getMylive":
				return myLive(q);
			case "dynamic/video/getPlayVideoInfo":
				return replayInfo(q);
			case "dynamic/video/getHotRank":
				return hotRank(q);
			case "dynamic/video/sendGift":
				return replayGift(q);
			// ---------------- dynamics
			case "dynamic/dynamic/getHallList":
				return dynamicList(q, 0, false);
			case "dynamic/dynamic/getFollowDynamicList":
				return dynamicList(q, 0, true);
			case "dynamic/dynamic/getArtistDynamicList":
				return dynamicList(q, q.num("uid", 0), false);
			case "dynamic/dynamic/getDynamicDetail":
				return dynamicDetail(q);
			case "dynamic/dynamic/addDynamicV2":
				return addDynamic(q);
			case "dynamic/dynamic/delDynamic":
				return delDynamic(q);
			case "dynamic/praise/addPraise":
				return praise(q);
			case "dynamic/praise/getPraiseList":
				return praiseList(q);
			case "dynamic/dynamic/getWarnCommentCount":
				return warnCount(q);
			case "dynamic/dynamic/getWarnCommentList":
			case "ucenter/my/commentMe":
				return commentsOnMe(q);
			case "ucenter/my/praiseMe":
				return praisesOnMe(q);
			case "dynamic/dynamic/addBlack":
				return dynamicBlack(q);
			case "dynamic/photo/getPhotoList":
				return photos(q);
			case "dynamic/photo/delPhoto":
				return delPhoto(q);
			default:
				return BackendServer.NOT_FOUND;
		}
	}

	private long viewer(Req q) {
		JsonObject u = q.userOrNull();
		return u == null ? 0 : l(u, "uid");
	}

	/** a short video as the app's video beans read it */
	JsonObject videoView(JsonObject v, long viewer) {
		int id = v.get("videoid").getAsInt();
		long uid = l(v, "uid");
		JsonObject o = st.userBrief(uid);
		o.addProperty("id", id);
		o.addProperty("videoid", id);
		o.addProperty("desc", s(v, "title"));
		o.addProperty("title", s(v, "title"));
		o.addProperty("video_title", s(v, "title"));
		o.addProperty("videourl", "{base}/static/video/" + id + ".mp4");
		o.addProperty("imageurl", "{base}/static/img/cover" + id + ".png");
		o.addProperty("source", 1);
		o.addProperty("w", 720);
		o.addProperty("h", 1280);
		// "0" = an anchor's live replay (opened in the replay player), "1" = a short video
		o.addProperty("type", replay(v) ? "0" : "1");
		Set<Long> likes = Store.set(st.praises, "5:" + id);
		o.addProperty("likenum", l(v, "likes") + likes.size());
		o.addProperty("viewnum", l(v, "plays"));
		o.addProperty("sharenum", l(v, "shares"));
		o.addProperty("replynum", commentsOf(5, id).size());
		o.addProperty("islike", viewer > 0 && likes.contains(viewer) ? 1 : 0);
		o.addProperty("isfollow", viewer > 0 && st.isFollowing(viewer, uid) ? 1 : 0);
		int topic = (int) l(v, "topicid");
		o.addProperty("topicid", topic);
		o.addProperty("isAct", topic > 0 ? 1 : 0);
		o.addProperty("actitle", topic > 0 ? topicTitle(topic) : "");
		o.addProperty("musicname", v.has("musicid") ? musicName(l(v, "musicid")) : "");
		JsonObject room = st.roomOf(uid);
		o.addProperty("live", room != null && l(room, "live") == 1 ? 1 : 0);
		o.addProperty("rid", room == null ? "" : "" + l(room, "rid"));
		o.addProperty("sharetitle", s(v, "title"));
		o.addProperty("shareurl", "{base}/static/share/video" + id + ".html");
		o.addProperty("time", l(v, "time"));
		o.addProperty("addtime", Store.date(l(v, "created")));
		return o;
	}

	static boolean replay(JsonObject v) {
		return v.has("replay") && l(v, "replay") == 1;
	}

	/** the short videos of a list (live replays are only in the anchor's own lists) */
	private static List<JsonObject> shortOnly(List<JsonObject> list) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject v : list) if (!replay(v)) out.add(v);
		return out;
	}

	private String topicTitle(int topic) {
		for (JsonElement e : st.seed.getAsJsonArray("topics")) {
			if (e.getAsJsonObject().get("actid").getAsInt() == topic) return "#" + s(e.getAsJsonObject(), "title");
		}
		return "";
	}

	private String musicName(long id) {
		for (JsonElement e : st.seed.getAsJsonArray("music")) {
			if (l(e.getAsJsonObject(), "id") == id) return s(e.getAsJsonObject(), "name");
		}
		return "";
	}

	private JsonArray views(List<JsonObject> list, long viewer) {
		JsonArray a = new JsonArray();
		for (JsonObject v : list) a.add(videoView(v, viewer));
		return a;
	}

	private List<JsonObject> byNewest() {
		List<JsonObject> list = new ArrayList<JsonObject>(st.videos.values());
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(l(b, "created"), l(a, "created"));
			}
		});
		return list;
	}

	/** recommended: most liked first */
	private Object recommend(Req q) {
		List<JsonObject> list = new ArrayList<JsonObject>(st.videos.values());
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				long la = l(a, "likes") + Store.set(st.praises, "5:" + a.get("videoid").getAsInt()).size();
				long lb = l(b, "likes") + Store.set(st.praises, "5:" + b.get("videoid").getAsInt()).size();
				return Long.compare(lb, la);
			}
		});
		return views(Store.page(shortOnly(list), q.i("page", 0), st.pageSize(), 0), viewer(q));
	}

	private Object newest(Req q) {
		return views(Store.page(shortOnly(byNewest()), q.i("page", 0), st.pageSize(), 0), viewer(q));
	}

	private Object followed(Req q) {
		JsonObject u = q.user();
		Set<Long> f = Store.set(st.follows, l(u, "uid"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : shortOnly(byNewest())) if (f.contains(l(v, "uid"))) list.add(v);
		return views(Store.page(list, q.i("page", 0), st.pageSize(), 0), l(u, "uid"));
	}

	private Object userVideos(Req q) {
		long uid = q.num("uid", 0);
		if (uid == 0) uid = l(q.user(), "uid");
		st.needUser(uid);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : byNewest()) if (l(v, "uid") == uid) list.add(v);
		return views(Store.page(list, q.i("page", 0), st.pageSize(), 0), viewer(q));
	}

	private Object topic(Req q) {
		int actid = q.i("actid", 0);
		for (JsonElement e : st.seed.getAsJsonArray("topics")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("actid").getAsInt() == actid) {
				JsonObject o = t.deepCopy();
				o.addProperty("image", "{base}/static/img/topic" + actid + ".png");
				o.addProperty("bannerurl", "{base}/static/img/topic" + actid + ".png");
				o.addProperty("actitle", "#" + s(t, "title"));
				int n = 0;
				for (JsonObject v : st.videos.values()) if (l(v, "topicid") == actid) n++;
				o.addProperty("count", n);
				return o;
			}
		}
		throw new ApiError(4004, "话题不存在");
	}

	/** type 1 = hottest, 2 = newest */
	private Object topicVideos(Req q) {
		int actid = q.i("actid", 0);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : byNewest()) if (l(v, "topicid") == actid) list.add(v);
		if (q.i("type", 2) == 1) {
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(l(b, "plays"), l(a, "plays"));
				}
			});
		}
		return views(Store.page(list, q.i("page", 0), st.pageSize(), 0), viewer(q));
	}

	private JsonObject video(Req q) {
		JsonObject v = st.videos.get(q.i("videoid", q.i("videoId", q.i("id", 0))));
		if (v == null) throw new ApiError(4004, "视频不存在");
		return v;
	}

	private Object play(Req q) {
		JsonObject v = video(q);
		v.addProperty("plays", l(v, "plays") + 1);
		return videoView(v, viewer(q));
	}

	/** like 1 = like, 2 = unlike */
	private Object like(Req q) {
		JsonObject u = q.user();
		JsonObject v = video(q);
		Set<Long> likes = Store.set(st.praises, "5:" + v.get("videoid").getAsInt());
		if (q.i("like", 1) == 2) likes.remove(l(u, "uid"));
		else likes.add(l(u, "uid"));
		return videoView(v, l(u, "uid"));
	}

	private Object delete(Req q) {
		JsonObject u = q.user();
		JsonObject v = video(q);
		if (l(v, "uid") != l(u, "uid")) throw new ApiError(4301, "只能删除自己的视频");
		st.videos.remove(v.get("videoid").getAsInt());
		return new JsonObject();
	}

	private Object shareCount(Req q) {
		JsonObject v = video(q);
		v.addProperty("shares", l(v, "shares") + 1);
		JsonObject o = new JsonObject();
		o.addProperty("sharenum", l(v, "shares"));
		return o;
	}

	private Object shareUrl(Req q) {
		JsonObject v = video(q);
		JsonObject o = new JsonObject();
		int id = v.get("videoid").getAsInt();
		o.addProperty("url", "{base}/static/share/video" + id + ".html");
		o.addProperty("shareurl", "{base}/static/share/video" + id + ".html");
		o.addProperty("title", s(v, "title"));
		o.addProperty("content", s(v, "title"));
		o.addProperty("image", "{base}/static/img/cover" + id + ".png");
		return o;
	}

	/** getUploadToken prepares the video record and hands out a Qiniu upload key and token */
	private Object publish(Req q) {
		JsonObject u = q.user();
		String desc = q.str("desc").trim();
		if (desc.length() > 60) throw new ApiError(4001, "描述太长");
		int id = st.newId();
		JsonObject v = new JsonObject();
		v.addProperty("videoid", id);
		v.addProperty("uid", l(u, "uid"));
		v.addProperty("title", desc);
		v.addProperty("topicid", q.i("topicid", 0));
		if (q.has("musicid")) v.addProperty("musicid", q.num("musicid", 0));
		v.addProperty("likes", 0);
		v.addProperty("plays", 0);
		v.addProperty("shares", 0);
		v.addProperty("time", q.i("time", 0));
		v.addProperty("created", Store.now());
		String key = "video/" + id + ".mp4";
		// published when its file arrives (Store.qiniuUpload); a failed upload leaves no video
		st.pendingVideos.put(key, v);
		JsonObject o = new JsonObject();
		o.addProperty("videoid", id);
		o.addProperty("key", key);
		o.addProperty("token", st.newUploadToken("video:" + l(u, "uid") + ":" + key));
		o.addProperty("url", "{base}/static/" + key);
		JsonArray list = new JsonArray();
		list.add(o);
		return list;
	}

	// ---------------------------------------------------------------- comments

	List<JsonObject> commentsOf(int type, long subid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : st.comments) {
			if (l(c, "type") == type && l(c, "subid") == subid) l.add(c);
		}
		Collections.reverse(l);
		return l;
	}

	private JsonObject commentView(JsonObject c) {
		JsonObject o = st.userBrief(l(c, "uid"));
		o.addProperty("id", l(c, "id"));
		o.addProperty("content", s(c, "content"));
		o.addProperty("type", l(c, "type"));
		o.addProperty("subid", l(c, "subid"));
		o.addProperty("addtime", Store.date(l(c, "created")));
		o.addProperty("curtime", Store.now());
		o.addProperty("commentid", "" + l(c, "id"));
		o.addProperty("times", l(c, "times"));
		long to = l(c, "touid");
		o.addProperty("touid", to);
		o.addProperty("tonickname", to > 0 && st.user(to) != null ? s(st.user(to), "nickname") : "");
		o.addProperty("isAnchor", l(st.user(l(c, "uid")), "is_anchor"));
		o.addProperty("isanchor", l(st.user(l(c, "uid")), "is_anchor"));
		o.addProperty("isowner", 0);
		o.addProperty("toisowner", 0);
		o.addProperty("guardgid", 0);
		o.addProperty("toguardgid", 0);
		return o;
	}

	private Object comments(Req q, int type) {
		long subid = q.num("subid", 0);
		int size = q.i("pagesize", st.pageSize());
		List<JsonObject> all = commentsOf(type, subid);
		JsonArray list = new JsonArray();
		for (JsonObject c : Store.page(all, q.i("page", 0), size, 0)) list.add(commentView(c));
		JsonObject o = new JsonObject();
		o.add("commentList", list);
		o.add("list", list);
		o.addProperty("commentCount", all.size());
		o.addProperty("count", all.size());
		long v = viewer(q);
		o.addProperty("isowner", type == 5 && st.videos.containsKey((int) subid) && l(st.videos.get((int) subid), "uid") == v ? 1 : 0);
		return o;
	}

	private Object commentList(Req q, int type, long subid) {
		List<JsonObject> all = commentsOf(type, subid);
		JsonArray list = new JsonArray();
		for (JsonObject c : Store.page(all, q.i("page", 0), st.pageSize(), 0)) list.add(commentView(c));
		return list;
	}

	private Object addComment(Req q, boolean barrage) {
		JsonObject u = q.user();
		String content = q.str("content").trim();
		if (content.length() == 0) throw new ApiError(4001, "评论内容不能为空");
		if (content.length() > 140) throw new ApiError(4001, "评论太长");
		int type = q.i("type", 5);
		// a dynamic's detail page sends its dynamic type (0) as the comment type: a comment on a dynamic
		if (type == 0) type = 1;
		long subid = q.num("subid", 0);
		if (type == 5 && !st.videos.containsKey((int) subid)) throw new ApiError(4004, "视频不存在");
		if (type == 1 && !st.dynamics.containsKey((int) subid)) throw new ApiError(4004, "动态不存在");
		JsonObject c = new JsonObject();
		c.addProperty("id", st.newId());
		c.addProperty("type", barrage ? 100 + type : type);
		c.addProperty("subid", subid);
		c.addProperty("uid", l(u, "uid"));
		c.addProperty("content", content);
		c.addProperty("touid", q.num("touid", 0));
		c.addProperty("times", q.num("times", 0));
		c.addProperty("created", Store.now());
		st.comments.add(c);
		JsonObject o = commentView(c);
		o.addProperty("commentCount", commentsOf(type, subid).size());
		o.addProperty("replynum", commentsOf(type, subid).size());
		return o;
	}

	private Object barrage(Req q) {
		long subid = q.num("subid", 0);
		JsonArray list = new JsonArray();
		for (JsonObject c : st.comments) {
			if (l(c, "subid") == subid && l(c, "type") >= 100) list.add(commentView(c));
		}
		return list;
	}

	private Object delComment(Req q) {
		JsonObject u = q.user();
		long id = q.num("id", 0);
		for (Iterator<JsonObject> it = st.comments.iterator(); it.hasNext();) {
			JsonObject c = it.next();
			if (l(c, "id") == id) {
				long owner = ownerOf(c);
				if (l(c, "uid") != l(u, "uid") && owner != l(u, "uid")) throw new ApiError(4301, "没有权限删除");
				it.remove();
				return new JsonObject();
			}
		}
		throw new ApiError(4004, "评论不存在");
	}

	private long ownerOf(JsonObject c) {
		int type = (int) l(c, "type") % 100;
		int sub = (int) l(c, "subid");
		if (type == 5 && st.videos.containsKey(sub)) return l(st.videos.get(sub), "uid");
		if (type == 1 && st.dynamics.containsKey(sub)) return l(st.dynamics.get(sub), "uid");
		return 0;
	}

	// ---------------------------------------------------------------- music, replays

	private Object music(Req q) {
		String type = q.str("mtype");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : st.seed.getAsJsonArray("music")) {
			JsonObject m = e.getAsJsonObject();
			if (type.length() == 0 || type.equals(s(m, "mtype"))) {
				JsonObject o = m.deepCopy();
				o.addProperty("musicUrl", "{base}/static/music/" + l(m, "id") + ".mp3");
				o.addProperty("musicurl", "{base}/static/music/" + l(m, "id") + ".mp3");
				o.addProperty("image", "{base}/static/img/music" + l(m, "id") + ".png");
				list.add(o);
			}
		}
		return Store.arr(Store.page(list, q.i("page", 0), st.pageSize(), 0));
	}

	private Object replays(Req q) {
		long uid = q.num("uid", 0);
		if (uid == 0) uid = l(q.user(), "uid");
		List<JsonObject> list = new ArrayList<JsonObject>();
		// type 1 audited, 0 waiting for audit (a video without "status" is audited)
		for (JsonObject v : byNewest())
			if (l(v, "uid") == uid && (v.has("status") ? l(v, "status") : 1) == q.i("type", 1)) list.add(v);
		JsonArray out = views(Store.page(list, q.i("page", 0), st.pageSize(), 0), viewer(q));
		for (JsonElement e : out) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("videoHot", o.get("viewnum").getAsLong());
			o.addProperty("status", q.i("type", 1));
		}
		return out;
	}

	private static JsonObject wrap(String key, Object list) {
		JsonObject o = new JsonObject();
		o.add(key, (JsonElement) list);
		return o;
	}

	/** an anchor's live record: room, fans of the room, replays */
	private Object myLive(Req q) {
		long uid = q.num("uid", 0);
		if (uid == 0) uid = l(q.user(), "uid");
		JsonObject r = st.roomOf(uid);
		JsonObject o = new JsonObject();
		JsonArray fans = new JsonArray();
		for (Long f : st.fansOf(uid)) fans.add(st.userBrief(f));
		o.add("roomFans", fans);
		o.add("room", r == null ? new JsonObject() : st.anchorCard(r, viewer(q)));
		o.add("video", (JsonArray) replays(q));
		return o;
	}

	/** who gave most to a replay video */
	private Object hotRank(Req q) {
		JsonObject v = video(q);
		JsonArray list = new JsonArray();
		for (JsonObject g : st.giftLog) {
			if (l(g, "video") == v.get("videoid").getAsInt()) {
				JsonObject b = st.userBrief(l(g, "src"));
				b.addProperty("value", l(g, "value"));
				list.add(b);
			}
		}
		return wrap("ranklist", list);
	}

	private Object replayInfo(Req q) {
		JsonObject v = video(q);
		v.addProperty("plays", l(v, "plays") + 1);
		long viewer = viewer(q);
		JsonObject o = videoView(v, viewer);
		// the replay screen's detail: the video, its anchor, heat, the viewer's praise/fan state, the gifts to give
		JsonObject anchor = st.userBrief(l(v, "uid"));
		anchor.addProperty("publicnotice", s(st.user(l(v, "uid")), "signature"));
		o.add("anchorinfo", anchor);
		o.add("video", videoView(v, viewer));
		o.addProperty("videoHot", "" + l(v, "plays"));
		o.addProperty("praised", Store.set(st.praises, "3:" + v.get("videoid").getAsInt()).contains(viewer) ? 1 : 0);
		o.addProperty("isfans", viewer > 0 && st.isFollowing(viewer, l(v, "uid")));
		JsonArray gifts = new JsonArray();
		for (JsonObject g : st.gifts.values()) {
			JsonObject c = g.deepCopy();
			c.addProperty("name", s(g, "giftname"));
			gifts.add(c);
		}
		o.add("giftlist", gifts);
		return o;
	}

	private Object replayGift(Req q) {
		JsonObject u = q.user();
		JsonObject v = video(q);
		JsonObject g = st.gifts.get(q.i("gid", 0));
		if (g == null) throw new ApiError(4209, "礼物不存在");
		int count = Math.max(1, q.i("count", 1));
		st.spend(u, l(g, "price") * count);
		JsonObject a = st.user(l(v, "uid"));
		a.addProperty("credit", "" + (l(a, "credit") + l(g, "price") * count));
		JsonObject log = new JsonObject();
		log.addProperty("src", l(u, "uid"));
		log.addProperty("dst", l(v, "uid"));
		log.addProperty("gid", g.get("gid").getAsInt());
		log.addProperty("count", count);
		log.addProperty("value", l(g, "price") * count);
		log.addProperty("video", v.get("videoid").getAsInt());
		log.addProperty("time", Store.now());
		st.giftLog.add(log);
		JsonObject o = new JsonObject();
		o.addProperty("money", l(u, "money"));
		return o;
	}

	// ---------------------------------------------------------------- dynamics

	JsonObject dynamicView(JsonObject d, long viewer) {
		int id = d.get("id").getAsInt();
		long uid = l(d, "uid");
		JsonObject o = st.userBrief(uid);
		o.addProperty("id", id);
		o.addProperty("did", id);
		o.addProperty("dynamicid", id);
		o.addProperty("type", 1);
		o.addProperty("content", s(d, "content"));
		o.addProperty("addtime", l(d, "created"));
		o.add("info", st.userBrief(uid));
		JsonObject room = st.roomOf(uid);
		o.addProperty("isplay", room != null && l(room, "live") == 1 ? 1 : 0);
		o.addProperty("roomType", room == null ? "0" : "" + l(room, "roomType"));
		o.addProperty("rid", room == null ? "" : "" + l(room, "rid"));
		o.addProperty("fanscount", "" + st.fansOf(uid).size());
		JsonArray pics = new JsonArray();
		if (d.has("urls")) {
			pics = d.getAsJsonArray("urls");
		} else {
			for (int i = 1; i <= l(d, "pics"); i++) pics.add("{base}/static/img/dyn" + id + "_" + i + ".png");
		}
		o.add("pics", pics);
		JsonArray photo = new JsonArray();
		for (JsonElement e : pics) {
			JsonObject ph = new JsonObject();
			ph.addProperty("photothumburl", e.getAsString());
			ph.addProperty("thumbw", 16);
			ph.addProperty("thumbh", 16);
			photo.add(ph);
		}
		o.add("photo", photo);
		o.addProperty("picnum", pics.size());
		Set<Long> p = Store.set(st.praises, "1:" + id);
		o.addProperty("praisenum", p.size());
		o.addProperty("upnum", p.size());
		o.addProperty("ispraise", viewer > 0 && p.contains(viewer) ? 1 : 0);
		List<JsonObject> cs = commentsOf(1, id);
		o.addProperty("commentnum", cs.size());
		o.addProperty("replynum", cs.size());
		JsonArray recent = new JsonArray();
		for (JsonObject c : cs.subList(0, Math.min(3, cs.size()))) recent.add(commentView(c));
		o.add("comment", recent);
		o.addProperty("isfollow", viewer > 0 && st.isFollowing(viewer, uid) ? 1 : 0);
		return o;
	}

	private List<JsonObject> dynamicsNewest() {
		List<JsonObject> list = new ArrayList<JsonObject>(st.dynamics.values());
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(l(b, "created"), l(a, "created"));
			}
		});
		return list;
	}

	private Object dynamicList(Req q, long ofUid, boolean followedOnly) {
		long v = followedOnly ? l(q.user(), "uid") : viewer(q);
		Set<Long> f = Store.set(st.follows, v);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : dynamicsNewest()) {
			if (ofUid > 0 && l(d, "uid") != ofUid) continue;
			if (followedOnly && !f.contains(l(d, "uid"))) continue;
			if (Store.set(st.blacks, l(d, "uid")).contains(v)) continue;
			list.add(d);
		}
		JsonArray out = new JsonArray();
		for (JsonObject d : Store.page(list, q.i("page", 0), st.pageSize(), 0)) out.add(dynamicView(d, v));
		return out;
	}

	private JsonObject dynamic(Req q) {
		JsonObject d = st.dynamics.get(q.i("id", q.i("subid", q.i("did", 0))));
		if (d == null) throw new ApiError(4004, "动态不存在");
		return d;
	}

	private Object dynamicDetail(Req q) {
		JsonObject d = dynamic(q);
		long v = viewer(q);
		JsonObject o = dynamicView(d, v);
		JsonArray c = new JsonArray();
		for (JsonObject x : commentsOf(1, d.get("id").getAsInt())) c.add(commentView(x));
		o.add("commentList", c);
		o.add("comment", c);
		return o;
	}

	private Object addDynamic(Req q) {
		JsonObject u = q.user();
		String content = q.str("content").trim();
		// photoId: the ids (upload keys) the Qiniu stand-in answered for the uploaded photos
		String urls = q.str("photoId", "urls", "pics", "keys");
		if (content.length() == 0 && urls.length() == 0) throw new ApiError(4001, "内容不能为空");
		int id = st.newId();
		JsonObject d = new JsonObject();
		d.addProperty("id", id);
		d.addProperty("uid", l(u, "uid"));
		d.addProperty("content", content);
		d.addProperty("created", Store.now());
		JsonArray pics = new JsonArray();
		for (String p : urls.split(",")) {
			p = p.trim();
			if (p.length() == 0) continue;
			pics.add(p.startsWith("http") ? p : "{base}/static/" + p);
		}
		d.add("urls", pics);
		d.addProperty("pics", pics.size());
		st.dynamics.put(id, d);
		return dynamicView(d, l(u, "uid"));
	}

	private Object delDynamic(Req q) {
		JsonObject u = q.user();
		JsonObject d = dynamic(q);
		if (l(d, "uid") != l(u, "uid")) throw new ApiError(4301, "只能删除自己的动态");
		st.dynamics.remove(d.get("id").getAsInt());
		return new JsonObject();
	}

	/** praise toggles: a second praise takes it back */
	private Object praise(Req q) {
		JsonObject u = q.user();
		int type = q.i("type", 1);
		long subid = q.num("subid", q.num("id", 0));
		if (type == 1 && !st.dynamics.containsKey((int) subid)) throw new ApiError(4004, "动态不存在");
		Set<Long> p = Store.set(st.praises, type + ":" + subid);
		boolean now;
		if (p.contains(l(u, "uid"))) {
			p.remove(l(u, "uid"));
			now = false;
		} else {
			p.add(l(u, "uid"));
			now = true;
		}
		JsonObject o = new JsonObject();
		o.addProperty("ispraise", now ? 1 : 0);
		o.addProperty("praisenum", p.size());
		return o;
	}

	private Object praiseList(Req q) {
		long id = q.num("id", q.num("subid", 0));
		List<Long> p = new ArrayList<Long>(Store.set(st.praises, "1:" + id));
		JsonArray out = new JsonArray();
		for (Long uid : Store.page(p, q.i("page", 0), st.pageSize(), 0)) out.add(st.userBrief(uid));
		return out;
	}

	private List<JsonObject> commentsOnMeList(long uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : st.comments) {
			if (l(c, "uid") != uid && (ownerOf(c) == uid || l(c, "touid") == uid)) l.add(c);
		}
		Collections.reverse(l);
		return l;
	}

	private Object warnCount(Req q) {
		JsonObject u = q.user();
		JsonObject o = new JsonObject();
		o.addProperty("count", commentsOnMeList(l(u, "uid")).size());
		return o;
	}

	private Object commentsOnMe(Req q) {
		JsonObject u = q.user();
		JsonArray out = new JsonArray();
		for (JsonObject c : Store.page(commentsOnMeList(l(u, "uid")), q.i("page", 0), st.pageSize(), 0)) {
			JsonObject o = commentView(c);
			int type = (int) l(c, "type") % 100;
			int sub = (int) l(c, "subid");
			o.addProperty("passive", 1);
			// the about-me list (getWarnCommentList) reads addtime as epoch seconds, commentMe as a date
			if (q.path.endsWith("getWarnCommentList")) o.addProperty("addtime", l(c, "created"));
			if (type == 1 && st.dynamics.containsKey(sub)) {
				o.add("dynamicInfo", dynamicView(st.dynamics.get(sub), l(u, "uid")));
				o.addProperty("subjectTitle", s(st.dynamics.get(sub), "content"));
			}
			if (type == 5 && st.videos.containsKey(sub)) {
				o.add("videoInfo", videoView(st.videos.get(sub), l(u, "uid")));
				o.add("MVInfo", videoView(st.videos.get(sub), l(u, "uid")));
				o.addProperty("subjectTitle", s(st.videos.get(sub), "title"));
				o.addProperty("subjectImg", "{base}/static/img/cover" + sub + ".png");
			}
			out.add(o);
		}
		return out;
	}

	private Object praisesOnMe(Req q) {
		JsonObject u = q.user();
		long me = l(u, "uid");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : dynamicsNewest()) {
			if (l(d, "uid") != me) continue;
			for (Long who : Store.set(st.praises, "1:" + d.get("id").getAsInt())) {
				JsonObject o = st.userBrief(who);
				o.addProperty("type", 0);
				o.addProperty("content", "赞了您的动态");
				o.addProperty("subjectTitle", s(d, "content"));
				o.add("dynamicInfo", dynamicView(d, me));
				list.add(o);
			}
		}
		return Store.arr(Store.page(list, q.i("page", 0), st.pageSize(), 0));
	}

	private Object dynamicBlack(Req q) {
		JsonObject u = q.user();
		long who = q.num("uid", 0);
		st.needUser(who);
		Store.set(st.blacks, l(u, "uid")).add(who);
		return new JsonObject();
	}

	private Object photos(Req q) {
		long uid = q.num("uid", 0);
		if (uid == 0) uid = l(q.user(), "uid");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : dynamicsNewest()) {
			if (l(d, "uid") != uid) continue;
			JsonArray pics = dynamicView(d, 0).getAsJsonArray("pics");
			for (int i = 0; i < pics.size(); i++) {
				JsonObject p = new JsonObject();
				p.addProperty("id", d.get("id").getAsInt() * 100 + i);
				p.addProperty("url", pics.get(i).getAsString());
				p.addProperty("imageurl", pics.get(i).getAsString());
				p.addProperty("addtime", Store.date(l(d, "created")));
				list.add(p);
			}
		}
		return Store.arr(Store.page(list, q.i("page", 0), 20, 0));
	}

	/** the app sends the selected photos as ids[0], ids[1], ...; data.suc lists those deleted when not all were */
	private Object delPhoto(Req q) {
		JsonObject u = q.user();
		List<Long> pids = new ArrayList<Long>();
		for (int k = 0; q.has("ids[" + k + "]"); k++) pids.add(q.num("ids[" + k + "]", 0));
		// highest first, so a removed picture leaves the indexes of the others in its post as they were
		Collections.sort(pids, Collections.reverseOrder());
		JsonArray suc = new JsonArray();
		for (long pid : pids) {
			JsonObject d = st.dynamics.get((int) (pid / 100));
			if (d == null || l(d, "uid") != l(u, "uid")) continue;
			JsonArray pics = dynamicView(d, 0).getAsJsonArray("pics");
			int idx = (int) (pid % 100);
			if (idx >= pics.size()) continue;
			pics.remove(idx);
			d.add("urls", pics);
			d.addProperty("pics", pics.size());
			suc.add(pid);
		}
		if (pids.isEmpty() || suc.size() < pids.size()) {
			JsonObject data = new JsonObject();
			data.add("suc", suc);
			throw new ApiError(4004, "照片不存在", data);
		}
		return new JsonObject();
	}
}
