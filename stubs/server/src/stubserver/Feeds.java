// Stand-in for the app's own server (a small working replacement): the XML feeds (GET *.aspx) and
// the web pages the feeds link to. Each answer is computed from the Store (seed + state) in exactly
// the shape the app's XmlHandle parser for that feed reads: a root element with attributes
// (isPage "1" when another page exists, comment_remind for a signed-in user, ...) and one <Table>
// per item, with child elements or, for the attribute-reading parsers, attributes.
package stubserver;

import java.util.*;
import java.util.function.Predicate;
import stubserver.Store.*;

final class Feeds {
	static final int PAGE_SIZE = 6;

	private final Store st;
	final String[] version = new String[2]; // android_Version, must: settable by StubServer.setAndroidVersion
	int revelationPort;

	Feeds(Store st) {
		this.st = st;
		Rec v = st.list("version").isEmpty() ? new Rec() : st.list("version").get(0);
		version[0] = v.v("android_Version");
		version[1] = v.v("must");
	}

	/** Tiny XML writer. */
	static final class X {
		final StringBuilder b = new StringBuilder();
		X open(String name, String... kv) { tag(name, kv); b.append('>'); return this; }
		X leaf(String name, String... kv) { tag(name, kv); b.append("/>"); return this; }
		X el(String name, Object v) { b.append('<').append(name).append('>').append(esc(v)).append("</").append(name).append('>'); return this; }
		X els(Rec r, String fields) { for (String f : fields.split(" ")) el(f, r.v(f)); return this; }
		X close(String name) { b.append("</").append(name).append('>'); return this; }
		private void tag(String name, String[] kv) {
			b.append('<').append(name);
			for (int i = 0; i + 1 < kv.length; i += 2)
				if (kv[i + 1] != null) b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
		}
		@Override public String toString() { return b.toString(); }
	}

	static String esc(Object o) {
		String s = o == null ? "" : o.toString();
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- paging and filtering helpers ----

	static String q(Map<String, String> q, String k) { String v = q.get(k); return v == null ? "" : v.trim(); }

	static int num(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }

	/** Attribute value (a comma list) shares a value with the parameter (a comma list); no parameter, "", 0 or -1: any. */
	static boolean match(String attr, String param) {
		if (param.isEmpty() || param.equals("-1") || param.equals("0")) return true;
		List<String> have = Arrays.asList(attr.split(","));
		for (String p : param.split(",")) if (have.contains(p.trim())) return true;
		return false;
	}

	static boolean contains(String s, Rec r, String... attrs) {
		if (s.isEmpty()) return true;
		for (String a : attrs) if (r.v(a).contains(s)) return true;
		return false;
	}

	/** Root attributes common to list feeds, then the items of the asked page. */
	private <T> List<T> page(List<T> all, Map<String, String> q, List<String> root) {
		int size = num(q(q, "pagesize"), PAGE_SIZE), page = Math.max(1, num(q(q, "page"), 1));
		int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
		root.add("isPage"); root.add(to < all.size() ? "1" : "0");
		return all.subList(from, to);
	}

	// No comment_remind here: several screens build their parser before they have an Activity, and
	// that attribute makes such a parser fail; the reminder count goes out in Get_User_V2.
	private static String[] root(List<String> kv, Rec meta) {
		if (meta != null) meta.forEach((k, v) -> { if (!kv.contains(k)) { kv.add(k); kv.add(v); } });
		return kv.toArray(new String[0]);
	}

	/** A plain list feed of one seed collection: filter, optional paging, child elements or attributes. */
	private String list(String coll, Predicate<Rec> keep, String fields, boolean paged, boolean attrs, Map<String, String> q) {
		List<Rec> all = new ArrayList<>();
		for (Rec r : st.list(coll)) if (keep.test(r)) all.add(r);
		List<String> kv = new ArrayList<>();
		List<Rec> items = paged ? page(all, q, kv) : all;
		X x = new X().open("NewDataSet", root(kv, st.meta(coll)));
		for (Rec r : items) {
			if (!attrs) { x.open("Table").els(r, fields).close("Table"); continue; }
			List<String> a = new ArrayList<>();
			for (String f : fields.split(" ")) if (r.containsKey(f)) { a.add(f); a.add(r.v(f)); }
			x.leaf("Table", a.toArray(new String[0]));
		}
		return x.close("NewDataSet").toString();
	}

	// ---- the feeds ----

	static final String TAB = "Subject orders Select_picString picString act nID nString nPic nURL";
	static final String CATEGORY = "ID CIDString FID nURL Type";
	static final String GALLERY = "cacheString updateTime subject picString act nID nString nPic nURL picLeftColor picRightColor";
	static final String NAV = "cacheString subject nID nString nPic act picString nURL selectPic fontSelectedColor fontUnselectedColor";
	static final String WEATHER = "temperature humidity info direct power aqi wid widURL temperature_limits isCache";
	static final String LIVE = "id url subject subject_info picString ico dateandtime state act nURL nPic nID nString";
	static final String HD = "id nID act subject picString start_dateandtime end_dateandtime nString nURL nPic";
	static final String VIDEO = "ID CIDName Subject PicString DateString MediaTimeString";
	static final String TV = "ID ListName URL picString CurrentPlay Live_picString PlayPic";
	static final String BOARD = "ID FID Board InStr Logo PicString RCID AllowContent AllowSubject AllowPic AllowSound AllowVideo PicNum";
	static final String DOUBLE = "ID Act Title Pic Video SharePic Url ContentID";

	/** The answer of feed NAME (file name without ".aspx", any case), or null for an unknown feed. */
	String feed(String name, Map<String, String> q, User me) {
		String s = q(q, "s");
		switch (name.toLowerCase(Locale.ROOT)) {
			case "get_version_v3": return versionFeed();
			case "get_bottom_v11": return list("tab", r -> true, TAB, false, false, q);
			case "get_double_index_tap": return list("tap", r -> true, "ID Title URL Act", false, false, q);
			case "get_index_news_category_v3": case "get_news_category_v3":
				return list("category", r -> true, CATEGORY, false, false, q);
			case "tq": return list("weather", r -> true, WEATHER, false, false, q);
			case "get_news_list_v5": return newsList(q);
			case "get_index_special_news": return special(q);
			case "get_gallery": return gallery("news", q);
			case "get_gallery_life": return gallery("life", q);
			case "get_gallery_dt": return gallery("dt", q);
			case "get_nav_v9": return list("nav", r -> r.v("set").equals("v9") && r.v("cid").equals(q(q, "cid")), NAV, false, true, q);
			case "get_life_nav_v8": return list("nav", r -> r.v("set").equals("life"), NAV, false, true, q);
			case "get_dt_nav_v2": return stations();
			case "get_face_list": return list("face", r -> true, "face_picString face_tag", false, false, q);
			case "get_board": return list("board", r -> true, BOARD, false, false, q);
			case "get_live_list_v2": return list("live", r -> match(r.v("list"), q(q, "id")), LIVE, true, false, q);
			case "get_hd_list": return list("hd", r -> contains(s, r, "subject"), HD, true, false, q);
			case "get_publictel": return list("tel", r -> contains(s, r, "Subject", "Tel"), "ID Subject Tel inStr", false, false, q);
			case "get_video_list": return videoList(q);
			case "get_media_url": return media(q);
			case "get_video_category_list_v2": return list("videocat", r -> match(r.v("group"), q(q, "cid")), "ListName act CID picString", false, false, q);
			case "get_video_live_list": return list("tv", r -> r.v("kind").equals("live") && match(r.v("group"), q(q, "id")), TV, true, false, q);
			case "get_video_road_live": return list("tv", r -> r.v("kind").equals("road") && match(r.v("group"), q(q, "id")), TV, true, false, q);
			case "get_series_gallery": return list("seriesgallery", r -> true, "WxApplet " + GALLERY, false, true, q);
			case "get_series_list": return list("series", r -> true, "nString nID nPic act nURL", true, false, q);
			case "get_series_info": return seriesInfo(q);
			case "newstospeech": return speech(q);
			case "get_comment_v3": return comments(q);
			case "get_comment_announce": return commentReplies(q);
			case "get_comment_remind": return remind(q, me);
			case "get_bbs_list_v2": return bbsList(q);
			case "get_bbs_comment_v2": return bbsComments(q);
			case "add_share_log": // MyApplication.uploadShareLog: one share (platform, address, time) per call
				st.shares.add(q(q, "type") + "\t" + q(q, "url") + "\t" + q(q, "time"));
				return new X().open("NewDataSet").open("Table").el("State", 0).el("Msg", "ok").close("Table").close("NewDataSet").toString();
			case "get_double_index_banner": return list("dbanner", r -> r.v("type").equals(q.getOrDefault("type", "1")), DOUBLE + " BackgroundColor BackgroundImage", false, false, q);
			case "get_double_link_board": return list("dgoods", r -> match(r.v("category"), q(q, "category")), DOUBLE, false, false, q);
			case "get_double_index_news_nav": return list("dnewsnav", r -> true, "ID Title CID SelectImage UnSelectImage", false, false, q);
			default: return null;
		}
	}

	/** The radio stations (GridViewHandle): nav attributes, and as each Table's text the station's icon (GridItem.mIcon). */
	private String stations() {
		X x = new X().open("NewDataSet", root(new ArrayList<>(), st.meta("nav")));
		for (Rec r : st.list("nav")) {
			if (!r.v("set").equals("dt")) continue;
			List<String> a = new ArrayList<>();
			for (String f : NAV.split(" ")) if (r.containsKey(f)) { a.add(f); a.add(r.v(f)); }
			x.open("Table", a.toArray(new String[0])).b.append(esc(r.v("picString")));
			x.close("Table");
		}
		return x.close("NewDataSet").toString();
	}

	private String versionFeed() {
		Rec v = st.list("version").isEmpty() ? new Rec() : st.list("version").get(0);
		X x = new X().open("NewDataSet").open("Table");
		x.el("android_Version", version[0]).el("must", version[1]);
		x.els(v, "Describe APK URL hash silence show_beizi").close("Table");
		for (Rec p : st.list("splash")) x.open("picInfo").els(p, "pic fullscreen mediaType videoUrl pic_time open_Class nID nString nPic nURL updateTime cacheString").close("picInfo");
		x.el("httpServer_info", st.base).el("webServiceServer_info", st.base.substring(0, st.base.length() - 1)).el("imageServer_info", st.base);
		for (String t : new String[] {"Revelations", "Web_Revelations"})
			x.open(t + "_Info").el(t + "_IP", "127.0.0.1").el(t + "_Port", revelationPort).close(t + "_Info");
		return x.close("NewDataSet").toString();
	}

	// ---- news ----

	static final String ARTICLE_ACT = "com.zalbedor.inliuzhou.Activity.NewsDetailActivity";

	/** The article page (NewsDetailActivity's nURL; the page below answers it by the news id). */
	String articlePage() { return st.base + "news/AppNews.aspx"; }

	/** NewsHandle <Table> of one news record; counts come from the state. */
	void newsTable(X x, Rec r) {
		int id = r.i("ID");
		x.open("Table").els(r, "VideoID VideoURL").el("up", r.i("up") + st.likeCount(0, id)).el("down", r.i("down"))
				.el("comment", st.commentCount(id)).els(r, "news_order userface nickname ID Subject CIDString InStr Thumbnail ThumbnailScale DateAndTime")
				.el("Style", r.v("Style").isEmpty() ? "0" : r.v("Style")).els(r, "ico icoURL open_style open_class")
				.el("nURL", r.v("nURL").isEmpty() ? articlePage() : r.v("nURL")).els(r, "nString nID nPic");
		String[] g = r.v("group").split("\\|");
		if (g.length == 3) x.open("Group_Thumbnail").el("Group_Thumbnail_1", g[0]).el("Group_Thumbnail_2", g[1]).el("Group_Thumbnail_3", g[2]).close("Group_Thumbnail");
		x.close("Table");
	}

	/** NewsHandle document of these news records, paged. */
	String newsDoc(List<Rec> all, Map<String, String> q, String... extra) {
		List<String> kv = new ArrayList<>(Arrays.asList(extra));
		List<Rec> items = page(all, q, kv);
		X x = new X().open("NewDataSet", root(kv, null));
		for (Rec r : items) newsTable(x, r);
		return x.close("NewDataSet").toString();
	}

	private String newsList(Map<String, String> q) {
		String cid = q(q, "cid"), sub = q(q, "subid"), s = q(q, "s");
		List<Rec> all = new ArrayList<>();
		for (Rec r : st.list("news"))
			if (match(r.v("cid"), cid) && (sub.isEmpty() || sub.equals("-999") || sub.equals(cid) || match(r.v("subid"), sub)) && contains(s, r, "Subject", "InStr")
					&& (!q(q, "tospeech").equals("1") || r.containsKey("text")))
				all.add(r);
		if (!q(q, "rank").isEmpty()) {
			all.sort((a, b) -> (b.i("up") + st.likeCount(0, b.i("ID"))) - (a.i("up") + st.likeCount(0, a.i("ID"))));
			all = all.subList(0, Math.min(all.size(), num(q(q, "rank"), 10)));
			q = new HashMap<>(q);
			q.putIfAbsent("pagesize", String.valueOf(Math.max(1, all.size())));
		}
		return newsDoc(all, q, "ver", "1", "subID", sub.isEmpty() ? null : sub);
	}

	/** The special topic (SpecialNewsHandle): its head from the seed, its items the news of column -10 (each opens its article: ID, Subject, PicString). */
	private String special(Map<String, String> q) {
		List<Rec> all = new ArrayList<>();
		for (Rec r : st.list("news")) if (match(r.v("cid"), "-10")) all.add(r);
		List<String> kv = new ArrayList<>();
		List<Rec> items = page(all, q, kv);
		X x = new X().open("NewDataSet", root(kv, st.list("special").isEmpty() ? null : st.list("special").get(0)));
		for (Rec r : items)
			x.open("Table").el("ID", r.v("ID")).el("CIDName", r.v("CIDString")).el("Subject", r.v("Subject")).el("PicString", r.v("Thumbnail"))
					.el("DateString", r.v("DateAndTime")).el("MediaTimeString", r.v("MediaTimeString")).el("act", ARTICLE_ACT).el("nURL", articlePage())
					.close("Table");
		return x.close("NewDataSet").toString();
	}

	/** GalleryHandle (attributes) plus, for the news gallery, HeadlineHandle's <picInfo> ticker. */
	private String gallery(String set, Map<String, String> q) {
		String cid = q(q, "cid");
		String doc = list("gallery", r -> r.v("set").equals(set) && (cid.isEmpty() || match(r.v("cid"), cid)), GALLERY, false, true, q);
		if (!set.equals("news")) return doc;
		X x = new X();
		int n = 0;
		for (Rec r : st.list("news"))
			if (match(r.v("cid"), cid.isEmpty() ? "99999" : cid) && n++ < 3)
				x.open("picInfo").el("type", "1").el("nID", r.v("ID")).el("nString", r.v("Subject")).el("nPic", r.v("Thumbnail")).el("nURL", articlePage()).close("picInfo");
		return doc.replace("</NewDataSet>", x + "</NewDataSet>");
	}

	private String speech(Map<String, String> q) {
		Rec r = st.news(num(q(q, "id"), 0));
		int len = Math.max(20, num(q(q, "len"), 2000));
		X x = new X().open("NewDataSet");
		if (r != null) {
			x.el("Table", r.v("Subject"));
			StringBuilder chunk = new StringBuilder();
			for (String sentence : r.v("text").split("(?<=[。！？\\n])")) {
				if (chunk.length() + sentence.length() > len && chunk.length() > 0) { x.el("Table", chunk.toString().trim()); chunk.setLength(0); }
				chunk.append(sentence);
			}
			if (chunk.toString().trim().length() > 0) x.el("Table", chunk.toString().trim());
		}
		return x.close("NewDataSet").toString();
	}

	// ---- video, audio series ----

	private String videoList(Map<String, String> q) {
		String s = q(q, "s"), start = ymd(q(q, "start")), end = ymd(q(q, "end"));
		List<Rec> all = new ArrayList<>();
		for (Rec r : st.list("video")) {
			String d = ymd(r.v("DateString"));
			if (match(r.v("cid"), q(q, "cid")) && contains(s, r, "Subject", "CIDName")
					&& (start.isEmpty() || d.compareTo(start) >= 0) && (end.isEmpty() || d.compareTo(end) <= 0)) all.add(r);
		}
		if (q(q, "order_type").equals("3")) all.sort((a, b) -> b.v("DateString").compareTo(a.v("DateString")));
		List<String> kv = new ArrayList<>();
		List<Rec> items = page(all, q, kv);
		X x = new X().open("NewDataSet", root(kv, null));
		for (Rec r : items) x.open("Table").els(r, VIDEO).close("Table");
		return x.close("NewDataSet").toString();
	}

	/** A date "y-m-d" (the app sends month and day without leading zeros) as yyyyMMdd; "" for none. */
	static String ymd(String date) {
		String[] p = date.trim().split("\\D+");
		return p.length < 3 ? "" : String.format("%04d%02d%02d", num(p[0], 0), num(p[1], 0), num(p[2], 0));
	}

	/** Get_Media_URL?id=: the stream of one video (GetMediaURLHandle; PlayVideoActivity). */
	private String media(Map<String, String> q) {
		Rec v = st.find("video", "ID", q(q, "id"));
		X x = new X().open("NewDataSet");
		if (v != null)
			x.open("Table").el("URL", v.v("URL")).el("title", v.v("Subject")).el("picString", v.v("PicString")).el("sort_name", v.v("CIDName"))
					.el("is_original", "1").el("keyword", v.v("CIDName")).el("content_type", "视频").el("ticks", v.v("DateString").replace("-", "")).close("Table");
		return x.close("NewDataSet").toString();
	}

	private String seriesInfo(Map<String, String> q) {
		String id = q(q, "id");
		Rec r = st.find("series", "nID", id);
		if (r == null) r = new Rec();
		List<String> kv = new ArrayList<>(Arrays.asList("ver", "1", "add_time", r.v("add_time"), "hits", String.valueOf(r.i("hits")),
				"subject", r.v("nString"), "subject2", r.v("subject2"), "inStr", r.v("inStr"), "isPage", "0"));
		X x = new X().open("NewDataSet", root(kv, null));
		for (Rec e : st.list("episode")) if (e.v("series").equals(id)) x.open("Table").els(e, "nString nURL").close("Table");
		return x.close("NewDataSet").toString();
	}

	// ---- comments ----

	/** A comment row as UserReplyHandle reads it (also the comment feed's rows). */
	private void commentTable(X x, Comment c) {
		List<Comment> rs = st.replies(c.id);
		x.open("Table").el("ID", c.id).el("Root_ID", c.news).el("BBSContent", c.text).el("ding", c.ding).el("NickName", st.nick(c.user))
				.el("UserFace", st.face(c.user)).el("DateAndTime", c.date).el("State", 1)
				.open("location").el("lat", "").el("lng", "").el("address", "").close("location")
				.el("user_ico", "").el("announce", rs.size()).el("ipSource", st.ip(c.user, c.ipSource)).open("AnnounceTable");
		for (int i = rs.size() - 1; i >= Math.max(0, rs.size() - 3); i--)
			x.el("AnnounceContent", st.nick(rs.get(i).user) + "：" + rs.get(i).text);
		x.close("AnnounceTable").close("Table");
	}

	private String commentDoc(List<Comment> all, Map<String, String> q, String... extra) {
		all.sort((a, b) -> b.id - a.id);
		List<String> kv = new ArrayList<>(Arrays.asList(extra));
		List<Comment> items = page(all, q, kv);
		X x = new X().open("NewDataSet", root(kv, null));
		for (Comment c : items) commentTable(x, c);
		return x.close("NewDataSet").toString();
	}

	/** Get_Comment_v3?id=: the top-level comments on a news item, newest first. */
	private String comments(Map<String, String> q) {
		int news = num(q(q, "id"), 0);
		List<Comment> all = new ArrayList<>();
		for (Comment c : st.comments) if (c.news == news && c.parent == 0) all.add(c);
		return commentDoc(all, q, "ver", "1");
	}

	/** Get_Comment_Remind: my comments that others replied to (newest reply first); reading them clears the reminder. */
	private String remind(Map<String, String> q, User me) {
		List<Comment> all = new ArrayList<>();
		if (me != null) {
			Map<Comment, Integer> latest = new HashMap<>();
			for (Comment r : st.comments) {
				Comment p = st.comment(r.parent);
				if (p != null && p.user == me.id && r.user != me.id) { latest.merge(p, r.id, Math::max); r.seen = true; }
			}
			all.addAll(latest.keySet());
			all.sort((a, b) -> latest.get(b) - latest.get(a));
		}
		List<String> kv = new ArrayList<>(Arrays.asList("ver", "1"));
		List<Comment> items = page(all, q, kv);
		X x = new X().open("NewDataSet", root(kv, null));
		for (Comment c : items) commentTable(x, c);
		return x.close("NewDataSet").toString();
	}

	/** Get_Comment_Announce?announce_id=: page 1 starts with the comment itself (with Root_ID and its news), then the replies, oldest first. */
	private String commentReplies(Map<String, String> q) {
		Comment c = st.comment(num(q(q, "announce_id"), 0));
		List<Comment> rs = c == null ? new ArrayList<>() : st.replies(c.id);
		List<String> kv = new ArrayList<>(Arrays.asList("announce", String.valueOf(rs.size())));
		List<Comment> items = page(rs, q, kv);
		X x = new X().open("NewDataSet", root(kv, null));
		if (c != null && Math.max(1, num(q(q, "page"), 1)) == 1) {
			Rec n = st.news(c.news);
			if (n == null) n = new Rec();
			replyRow(x, c).el("Root_ID", c.news).el("news_title", n.v("Subject")).el("news_picString", n.v("Thumbnail"))
					.el("news_DateAndTime", n.v("DateAndTime")).el("CIDString", n.v("CIDString")).el("countComment", st.commentCount(c.news))
					.el("announce", rs.size()).close("Table");
		}
		for (Comment r : items) replyRow(x, r).close("Table");
		return x.close("NewDataSet").toString();
	}

	private X replyRow(X x, Comment c) {
		return x.open("Table").el("ID", c.id).el("ico", "").el("icoURL", "").el("NickName", st.nick(c.user)).el("DateAndTime", c.date)
				.el("UserFace", st.face(c.user)).el("BBSContent", c.text).el("Style", "0").el("user_ico", "").el("ding", c.ding)
				.open("location").el("lat", "").el("lng", "").el("address", "").close("location").el("ipSource", st.ip(c.user, c.ipSource));
	}

	// ---- forum ----

	/** A post as transfer_main_Handler and BBSCommentsHandle read it. */
	void postTable(X x, Post p) {
		x.open("Table").el("ID", p.id).el("FID", p.fid).el("CID", p.cid).el("SID", p.sid).el("Subject", p.subject)
				.el("BBSContent", p.text).el("NickName", st.nick(p.user)).el("user_ico", "").el("UserFace", st.face(p.user))
				.el("DateAndTime", p.date).el("ding", p.ding + st.likeCount(1, p.id)).el("comment", st.replyCount(p)).el("State", p.state)
				.el("ipSource", st.ip(p.user, p.ipSource)).open("location").el("lat", p.lat).el("lng", p.lng).el("address", p.address).close("location")
				.open("Pic");
		for (int i = 0; i < p.pics.size(); i++)
			x.open("PicInfo").el("PicString", p.pics.get(i)).el("width", 400).el("height", 300).el("ding", 0).el("id", i + 1).close("PicInfo");
		x.close("Pic").close("Table");
	}

	String postDoc(List<Post> all, Map<String, String> q) {
		all.sort((a, b) -> a.date.equals(b.date) ? b.id - a.id : b.date.compareTo(a.date)); // newest first
		List<String> kv = new ArrayList<>();
		List<Post> items = page(all, q, kv);
		X x = new X().open("NewDataSet", root(kv, null));
		for (Post p : items) postTable(x, p);
		return x.close("NewDataSet").toString();
	}

	private String bbsList(Map<String, String> q) {
		String s = q(q, "s");
		List<Post> all = new ArrayList<>();
		for (Post p : st.posts)
			if (p.fid == 0 && match(String.valueOf(p.cid), q(q, "cid")) && match(String.valueOf(p.sid), q(q, "sid"))
					&& (s.isEmpty() || p.subject.contains(s) || p.text.contains(s)))
				all.add(p);
		return postDoc(all, q);
	}

	/** Get_BBS_Comment_V2?id=&master=1: page 1 starts with the post itself, then its replies, oldest first. */
	private String bbsComments(Map<String, String> q) {
		Post p = st.post(num(q(q, "id"), 0));
		List<Post> rs = new ArrayList<>();
		for (Post r : st.posts) if (p != null && r.fid == p.id) rs.add(r);
		rs.sort((a, b) -> a.id - b.id);
		List<String> kv = new ArrayList<>();
		List<Post> items = page(rs, q, kv);
		X x = new X().open("NewDataSet", root(kv, null));
		if (p != null && num(q(q, "page"), 1) <= 1 && !q(q, "master").equals("0")) postTable(x, p);
		for (Post r : items) postTable(x, r);
		return x.close("NewDataSet").toString();
	}

	// ---- web pages the feeds hand out (loaded in the app's WebView) ----

	String page(String path, Map<String, String> q) {
		String p = path.toLowerCase(Locale.ROOT), title, body;
		if (p.endsWith("/appnews.aspx") || p.endsWith("/share_news.aspx")) {
			Rec n = st.news(num(q(q, "id"), 0));
			if (n == null) return null;
			title = n.v("Subject");
			body = "<p class=\"info\">" + esc(n.v("CIDString")) + " " + esc(n.v("DateAndTime")) + "</p>"
					+ (n.v("Thumbnail").isEmpty() ? "" : "<img src=\"" + esc(n.v("Thumbnail")) + "\">") + paragraphs(n.v("text").isEmpty() ? n.v("InStr") : n.v("text"))
					// the article screen's bridge (BrowserFragment, opened with fontsize/keywords) takes the share data
					+ (q(q, "keywords").isEmpty() ? "" : "<script>if(window.JSInterface&&JSInterface.init)JSInterface.init(" + n.i("ID") + ",'"
							+ js(n.v("Thumbnail")) + "','" + js(title) + "');"
							// listening (the screen's listen button) is offered for an article with text
							+ (n.v("text").trim().isEmpty() ? "" : "if(window.JSInterface&&JSInterface.showSpeechBtn)JSInterface.showSpeechBtn(1);")
							+ "</script><style>p{font-size:" + num(q(q, "fontsize"), 18) + "px}</style>");
		} else if (p.endsWith("/bbs.aspx")) {
			Post b = st.post(num(q(q, "id"), 0));
			if (b == null) return null;
			title = b.subject.isEmpty() ? "帖子" : b.subject;
			body = "<p class=\"info\">" + esc(st.nick(b.user)) + " " + esc(b.date) + "</p>" + paragraphs(b.text);
		} else if (p.endsWith("/video.aspx")) {
			Rec v = st.find("video", "ID", q(q, "id"));
			if (v == null) return null;
			title = v.v("Subject");
			body = "<video controls poster=\"" + esc(v.v("PicString")) + "\" src=\"" + esc(v.v("URL")) + "\"></video>";
		} else {
			Rec r = null;
			for (Rec x : st.list("page")) if (p.endsWith(x.v("path").toLowerCase(Locale.ROOT))) r = x;
			if (r == null) return null;
			title = r.v("title");
			body = paragraphs(r.v("text"));
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:16px;color:#222}img,video{max-width:100%}.info{color:#888}</style></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String paragraphs(String text) {
		StringBuilder b = new StringBuilder();
		for (String line : text.split("\\n")) if (!line.trim().isEmpty()) b.append("<p>").append(esc(line.trim())).append("</p>");
		return b.toString();
	}

	private static String js(String s) { return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003c"); }
}
