// Stand-in for the app's own server (a small working replacement): the SOAP 1.2 web services
// (POST *.asmx). It dispatches on the service path and the body element name (the app sends no
// SOAPAction), works on the Store (accounts, SMS codes, comments, likes, favourites, posts) and
// answers <NewDataSet><Table><State/><XML/><Msg/></Table></NewDataSet> as the METHODResult text;
// when XML is 1, Msg is the DES ("lzApp#26") + Base64 encrypted inner document the caller's parser reads.
package stubserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import stubserver.Feeds.X;
import stubserver.Store.*;

final class Soap {
	static final String NS = "http://www.w3.org/2003/05/soap-envelope";
	private final Store st;
	private final Feeds feeds;

	Soap(Store st, Feeds feeds) { this.st = st; this.feeds = feeds; }

	/** Service name of an endpoint path (case-insensitive), or null. */
	static String service(String path) {
		switch (path.toLowerCase(Locale.ROOT)) {
			case "/user/user_webservice.asmx": return "user";
			case "/favorites/user_favorites_webservice.asmx": return "fav";
			case "/news/comment_news_webservice.asmx": return "news";
			case "/post/user_post_webservice.asmx": return "post";
			case "/bbs/bbs_webservice.asmx": return "bbs";
			case "/live/live_webservice.asmx": return "live";
			default: return null;
		}
	}

	/** Answers one request body: {HTTP status, envelope}. */
	String[] call(String service, InputStream body) {
		String method = "?";
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(body).getDocumentElement();
			Element call = null;
			for (Element b : kids(env)) if ("Body".equals(b.getLocalName())) call = kids(b).isEmpty() ? null : kids(b).get(0);
			if (call == null) return fault("no soap body");
			method = call.getLocalName();
			Map<String, String> p = new HashMap<>();
			for (Element e : kids(call)) p.put(e.getLocalName(), e.getTextContent());
			String text = dispatch(service + "." + method, p);
			if (text == null) return fault("Unknown method " + method + " on this service");
			return new String[] {"200", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + NS + "\"><soap:Body><" + method
					+ "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + Feeds.esc(text) + "</" + method + "Result></" + method
					+ "Response></soap:Body></soap:Envelope>"};
		} catch (Exception e) {
			return fault(method + ": " + e);
		}
	}

	private static String[] fault(String reason) {
		return new String[] {"500", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + NS + "\"><soap:Body><soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code>"
				+ "<soap:Reason><soap:Text xml:lang=\"en\">" + Feeds.esc(reason) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>"};
	}

	private static List<Element> kids(Element e) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
		return l;
	}

	// ---- answers ----

	static String answer(int state, int xml, String msg) {
		return new X().open("NewDataSet").open("Table").el("State", state).el("XML", xml).el("Msg", msg).close("Table").close("NewDataSet").toString();
	}

	static String ok(String msg) { return answer(0, 0, msg); }

	static String err(String msg) { return answer(1, 0, msg); }

	static String okXml(String inner) { return answer(0, 1, encrypt(inner)); }

	/** Utils.EncryptAsDoNet: DES/CBC/PKCS5Padding, key = IV = "lzApp#26", UTF-8, Base64 without line breaks. */
	static String encrypt(String s) {
		try {
			return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) { throw new IllegalStateException(e); }
	}

	/** The text that encrypt (Utils.EncryptAsDoNet) made, or null when s isn't such a text. */
	static String decrypt(String s) {
		try {
			return new String(des(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
		} catch (Exception e) { return null; }
	}

	private static Cipher des(int mode) throws Exception {
		byte[] k = "lzApp#26".getBytes(StandardCharsets.US_ASCII);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return c;
	}

	static final String LOGIN_FIRST = "请先登录", BAD_CODE = "验证码错误或已过期";

	private static String v(Map<String, String> p, String k) { String s = p.get(k); return s == null ? "" : s.trim(); }

	private static int n(Map<String, String> p, String k) { return Feeds.num(v(p, k), 0); }

	private String dispatch(String m, Map<String, String> p) {
		User me = st.auth(v(p, "_userID").isEmpty() ? v(p, "userID") : v(p, "_userID"), p.containsKey("_password") ? v(p, "_password") : v(p, "password"));
		String tel = v(p, "_tel");
		switch (m) {
			// accounts
			case "user.ADD_ValidTel":
				if (st.byPhone(tel) != null) return err("该手机号已注册");
				return sms("reg", tel);
			case "user.ADD_WXValidTel": return sms("wx", tel);
			case "user.ADD_ValidTel_ForgetPassword":
				if (st.byPhone(tel) == null) return err("该手机号未注册");
				return sms("forget", tel);
			case "user.ADD_Change_ValidTel":
				if (me == null) return err(LOGIN_FIRST);
				if (st.byPhone(tel) != null) return err("该手机号已注册");
				return sms("change", tel);
			case "user.Reg_User_ByTel_V2": {
				String name = v(p, "username");
				if (st.byPhone(tel) != null) return err("该手机号已注册");
				if (name.isEmpty() || st.byLogin(name) != null) return err("该用户名已被使用");
				if (v(p, "_password").isEmpty()) return err("密码不能为空");
				if (!st.useCode("reg", tel, v(p, "_code"))) return err(BAD_CODE);
				st.addUser(name, tel, Store.md5(v(p, "_password")));
				return ok("注册成功");
			}
			case "user.Reg_User_ByWX": {
				String wx = v(p, "_wxCode");
				if (wx.isEmpty()) return err("微信授权已失效，请重新登录");
				if (!st.useCode("wx", tel, v(p, "_code"))) return err(BAD_CODE);
				User u = st.byPhone(tel);
				if (u == null) u = st.addUser("柳州网友" + tel.substring(Math.max(0, tel.length() - 4)), tel, Store.md5(st.randomHex(16)));
				u.wx = wx;
				return ok("绑定成功");
			}
			case "user.Get_UserID_ByLogin": {
				String param = v(p, "param"), pw = v(p, "_password");
				User u = pw.equals("wx") ? st.byWx(param) : st.byLogin(param);
				if (pw.equals("wx") && u == null) return err("用户code需要绑定");
				if (u == null || !(pw.equals("wx") || pw.equalsIgnoreCase(u.md5))) return err("用户名或密码错误");
				X x = new X().open("NewDataSet").open("Table").el("userID", u.id).el("isValidTel", 1).el("IsValidEmail", 0).el("smkID", 0).el("pay", 0)
						.el("login_hash", st.login(u)).el("NickName", u.nickName).el("password", u.md5).el("wx", u.wx == null ? 0 : 1)
						.el("PicString", st.face(u.id)).el("another_name", "").el("phone", u.phone);
				return okXml(x.close("Table").close("NewDataSet").toString());
			}
			case "user.Get_Tel_ForgetPassword": {
				Store.Code c = st.codes.get("forget:" + tel);
				return c != null && c.expires > System.currentTimeMillis() && c.code.equals(v(p, "_code")) ? ok("验证成功") : err(BAD_CODE);
			}
			case "user.Mod_User_Password_ByTelCode_V2": {
				User u = st.byPhone(tel);
				if (u == null) return err("该手机号未注册");
				if (v(p, "_newpassword").isEmpty()) return err("密码不能为空");
				if (!st.useCode("forget", tel, v(p, "_code"))) return err(BAD_CODE);
				u.md5 = Store.md5(v(p, "_newpassword"));
				u.hashes.clear();
				return ok("密码修改成功");
			}
			case "user.Mod_User_Password": {
				User u = st.user(n(p, "_userID"));
				if (u == null) return err(LOGIN_FIRST);
				if (!v(p, "_oldpassword").equalsIgnoreCase(u.md5)) return err("原密码错误");
				if (v(p, "_newpassword").isEmpty()) return err("密码不能为空");
				u.md5 = Store.md5(v(p, "_newpassword"));
				return ok("密码修改成功");
			}
			case "user.Get_User_V2": {
				if (me == null) return err(LOGIN_FIRST);
				X x = new X().open("NewDataSet").open("Table").el("UserName", me.userName).el("NickName", me.nickName).el("SMK", "").el("UserTel", me.phone)
						.el("UserEmail", "").el("PicString", st.face(me.id)).el("another_name", "").el("IsValidEmail", 0).el("IsValidTel", 1)
						.el("IsValidUser", 1).el("pay", 0).el("comment_remind", st.commentRemind(me)).el("ipSource", me.ipSource);
				return okXml(x.close("Table").close("NewDataSet").toString());
			}
			case "user.Set_NickName": {
				if (me == null) return err(LOGIN_FIRST);
				String nick = v(p, "_nickName");
				if (nick.isEmpty() || nick.length() > 12) return err("昵称长度应为1到12个字");
				me.nickName = nick;
				return ok("昵称修改成功");
			}
			case "user.User_Change_Tel":
				if (me == null) return err(LOGIN_FIRST);
				if (st.byPhone(tel) != null) return err("该手机号已注册");
				if (!st.useCode("change", tel, v(p, "_code"))) return err(BAD_CODE);
				me.phone = tel;
				return ok("手机号修改成功");
			case "user.UserLogout":
				if (me == null) return err(LOGIN_FIRST);
				st.users.remove(me);
				st.favourites.removeIf(k -> k.endsWith(":" + me.id));
				st.likes.removeIf(k -> k.endsWith(":" + me.id));
				return ok("账号已注销");
			case "user.Get_User_SecretID":
				if (me == null) return err(LOGIN_FIRST);
				return okXml("<NewDataSet><Table><SecretID>" + me.id + "</SecretID></Table></NewDataSet>");
			case "user.Set_User_SecretID": return me == null ? err(LOGIN_FIRST) : ok("设置成功");
			// likes and favourites (iType 0 news, 1 forum post)
			case "user.Get_User_Fav": {
				int id = n(p, "rootID"), type = n(p, "iType");
				Rec news = type == 0 ? st.news(id) : null;
				Post post = type == 1 ? st.post(id) : null;
				if (news == null && post == null) return err(type == 0 ? "该新闻不存在" : "该帖子不存在");
				boolean fav = me != null && st.favourites.contains(Store.key(type, id, me)), rank = me != null && st.likes.contains(Store.key(type, id, me));
				int count = news != null ? st.commentCount(id) : st.replyCount(post);
				int ding = (news != null ? news.i("up") : post.ding) + st.likeCount(type, id);
				return okXml("<NewDataSet><Table><fav>" + (fav ? 1 : 0) + "</fav><rank>" + (rank ? 1 : 0) + "</rank><comment>" + count + "</comment><ding>" + ding
						+ "</ding><noComment>" + (news != null && news.v("noComment").equals("-1") ? -1 : 0) + "</noComment></Table></NewDataSet>");
			}
			case "fav.Control_User_Favorites": {
				if (me == null) return err(LOGIN_FIRST);
				String k = Store.key(n(p, "iType"), n(p, "rootID"), me);
				if (st.favourites.remove(k)) return ok("新闻取消收藏");
				st.favourites.add(0, k);
				return ok("新闻添加收藏");
			}
			case "fav.Get_User_Favorites": {
				if (me == null) return err(LOGIN_FIRST);
				int type = n(p, "iType");
				Map<String, String> q = Collections.singletonMap("page", v(p, "page"));
				List<Rec> news = new ArrayList<>();
				List<Post> posts = new ArrayList<>();
				for (String k : st.favourites) {
					String[] s = k.split(":");
					if (!s[0].equals(String.valueOf(type)) || !s[2].equals(String.valueOf(me.id))) continue;
					if (type == 0 && st.news(Integer.parseInt(s[1])) != null) news.add(st.news(Integer.parseInt(s[1])));
					if (type == 1 && st.post(Integer.parseInt(s[1])) != null) posts.add(st.post(Integer.parseInt(s[1])));
				}
				return okXml(type == 0 ? feeds.newsDoc(news, q) : feeds.postDoc(posts, q));
			}
			case "news.Control_User_Rank": {
				if (me == null) return err(LOGIN_FIRST);
				int type = n(p, "iType");
				String k = Store.key(type, n(p, "rootID"), me), what = type == 1 ? "帖子" : "新闻";
				if (st.likes.remove(k)) return ok(what + "踩成功");
				st.likes.add(k);
				return ok(what + "顶成功");
			}
			// comments: announce_id 0 = on the news item, else a reply to that comment
			case "news.ADD_Comment": case "news.ADD_Comment_V2": {
				if (me == null) return err(LOGIN_FIRST);
				String text = v(p, "_content");
				if (text.isEmpty()) return err("评论内容不能为空");
				Comment c = new Comment();
				c.news = n(p, "rootID"); c.parent = n(p, "announce_id");
				Comment parent = st.comment(c.parent);
				if (c.parent != 0 && parent == null) return err("该评论不存在");
				if (parent != null) c.news = parent.news;
				if (st.news(c.news) == null) return err("该新闻不存在");
				c.id = st.newId(); c.user = me.id; c.text = text; c.date = st.now(); c.ipSource = me.ipSource;
				c.seen = parent == null || parent.user == me.id;
				st.comments.add(c);
				return ok("评论成功");
			}
			case "live.ADD_Comment":
				if (me == null) return err(LOGIN_FIRST);
				return v(p, "contents").isEmpty() ? err("评论内容不能为空") : ok("评论成功");
			// forum posts and news tips (board 1); files follow over the upload socket
			case "post.ADD_Post": case "post.ADD_Post_V2": {
				if (me == null) return err(LOGIN_FIRST);
				Post q = new Post();
				q.fid = n(p, "_fid"); q.cid = n(p, "_cid"); q.sid = n(p, "_sid");
				Post parent = st.post(q.fid);
				if (q.fid != 0 && parent == null) return err("该帖子不存在");
				if (parent != null) { q.cid = parent.cid; q.sid = parent.sid; }
				q.expected = n(p, "_picnum") + n(p, "_soundnum") + n(p, "_videonum");
				q.subject = v(p, "_transferSubject"); q.text = v(p, "_transferContent");
				if (q.text.isEmpty() && q.expected == 0) return err("内容不能为空");
				if (q.text.isEmpty()) q.text = " ";
				q.lat = v(p, "lat").isEmpty() ? "0" : v(p, "lat"); q.lng = v(p, "lng").isEmpty() ? "0" : v(p, "lng"); q.address = v(p, "address");
				q.id = st.newId(); q.user = me.id; q.date = st.now(); q.ipSource = me.ipSource;
				st.posts.add(q);
				return ok(String.valueOf(q.id));
			}
			case "post.Get_Post_File_Hash": case "post.Get_CurByte": {
				Post q = st.postByHash(v(p, "_hash"));
				if (q == null) return err("上传信息不存在");
				return ok(String.valueOf(st.fileOffset(q, n(p, "_totalsize"))));
			}
			case "bbs.Get_My_BBS": {
				if (me == null) return err(LOGIN_FIRST);
				List<Post> mine = new ArrayList<>();
				for (Post q : st.posts)
					if (q.user == me.id && q.fid == 0 && Feeds.match(String.valueOf(q.cid), v(p, "cid")) && Feeds.match(String.valueOf(q.sid), v(p, "sid"))) mine.add(q);
				return okXml(feeds.postDoc(mine, Collections.singletonMap("page", v(p, "page"))));
			}
			default: return null;
		}
	}

	private String sms(String purpose, String tel) {
		if (!tel.matches("1\\d{10}")) return err("请输入正确的手机号");
		st.sendCode(purpose, tel);
		return ok("验证码已发送，请注意查收");
	}
}
