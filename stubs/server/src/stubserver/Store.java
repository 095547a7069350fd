// Stand-in for the app's own server (a small working replacement): the store. It holds the seed
// records (stubs/server/seed.xml) and the state the app sends: accounts with their login hashes,
// SMS codes, comments and replies, forum posts and news tips with their uploaded files, likes,
// favourites and the share log. All feeds and SOAP answers are computed from here.
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

final class Store {
	/** A seed record: its attributes, in seed order, plus "text" = its trimmed text content. */
	static final class Rec extends LinkedHashMap<String, String> {
		String v(String k) { String s = get(k); return s == null ? "" : s; }
		int i(String k) { try { return Integer.parseInt(v(k).trim()); } catch (NumberFormatException e) { return 0; } }
	}

	static final class User {
		int id; String userName, nickName, phone, md5, face = "", ipSource = "广西柳州", wx;
		final Set<String> hashes = new HashSet<>();
	}

	static final class Comment {
		int id, news, parent, user, ding; String date, text, ipSource; boolean seen;
	}

	static final class Upload { String file; int size, received; boolean acked; }

	static final class Post {
		int id, fid, cid, sid, user, ding, state = 1, expected; String subject, text, date, ipSource, lat = "0", lng = "0", address = "";
		final List<String> pics = new ArrayList<>(); final List<Upload> uploads = new ArrayList<>();
	}

	static final class Code { String code; long expires; }

	final Map<String, List<Rec>> recs = new HashMap<>();
	/** Attributes of the group element that holds a collection (root attributes of its feed). */
	final Map<String, Rec> meta = new HashMap<>();
	final List<User> users = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Post> posts = new ArrayList<>();
	final Set<String> likes = new HashSet<>();          // "type:rootID:userID"
	final List<String> favourites = new ArrayList<>();  // "type:rootID:userID", newest first
	final Map<String, Code> codes = new HashMap<>();    // "purpose:phone"
	final Map<String, String> lastSms = new HashMap<>();
	final List<String> shares = new ArrayList<>();       // Add_Share_Log: "type\turl\ttime"
	final Path uploadDir;
	final String base;
	private int nextId = 1000;
	private final SecureRandom random = new SecureRandom();

	Store(Path seed, String base, Path uploadDir) throws Exception {
		this.base = base;
		this.uploadDir = uploadDir;
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		Element root = f.newDocumentBuilder().parse(seed.toFile()).getDocumentElement();
		for (Element group : children(root)) {
			for (Element e : children(group)) {
				Rec r = rec(e);
				recs.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(r);
				meta.computeIfAbsent(e.getTagName(), k -> { Rec m = rec(group); m.remove("text"); return m; });
			}
		}
		for (Rec r : list("user")) {
			User u = new User();
			u.id = r.i("ID"); u.userName = r.v("UserName"); u.nickName = r.v("NickName"); u.phone = r.v("phone");
			u.md5 = md5(r.v("password")); u.face = r.v("PicString"); u.ipSource = r.v("ipSource");
			users.add(u);
		}
		for (Rec r : list("comment")) {
			Comment c = new Comment();
			c.id = r.i("ID"); c.news = r.i("news"); c.parent = r.i("parent"); c.user = r.i("user"); c.ding = r.i("ding");
			c.date = r.v("DateAndTime"); c.text = r.v("text"); c.ipSource = r.v("ipSource"); c.seen = true;
			comments.add(c);
		}
		for (Rec r : list("post")) {
			Post p = new Post();
			p.id = r.i("ID"); p.fid = r.i("FID"); p.cid = r.i("CID"); p.sid = r.i("SID"); p.user = r.i("user");
			p.ding = r.i("ding"); p.subject = r.v("Subject"); p.text = r.v("text"); p.date = r.v("DateAndTime");
			p.ipSource = r.v("ipSource"); p.lat = r.v("lat").isEmpty() ? "0" : r.v("lat"); p.lng = r.v("lng").isEmpty() ? "0" : r.v("lng");
			p.address = r.v("address");
			for (String s : r.v("pics").split("\\|")) if (!s.isEmpty()) p.pics.add(s);
			posts.add(p);
		}
	}

	private static List<Element> children(Element e) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) l.add((Element) n);
		return l;
	}

	private Rec rec(Element e) {
		Rec r = new Rec();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) r.put(a.item(i).getNodeName(), a.item(i).getNodeValue().replace("{base}", base));
		String t = e.getTextContent().trim();
		if (!t.isEmpty()) r.put("text", t.replace("{base}", base));
		return r;
	}

	List<Rec> list(String coll) { return recs.getOrDefault(coll, Collections.emptyList()); }

	Rec meta(String coll) { return meta.getOrDefault(coll, new Rec()); }

	Rec find(String coll, String key, String value) {
		for (Rec r : list(coll)) if (r.v(key).equals(value)) return r;
		return null;
	}

	int newId() { return ++nextId; }

	String now() { return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()); }

	String randomHex(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(Integer.toHexString(random.nextInt(16)));
		return b.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) { throw new IllegalStateException(e); }
	}

	// ---- accounts ----

	User user(int id) { for (User u : users) if (u.id == id) return u; return null; }

	User byPhone(String phone) { for (User u : users) if (phone.equals(u.phone)) return u; return null; }

	User byLogin(String param) {
		for (User u : users) if (param.equals(u.phone) || param.equals(u.userName)) return u;
		return null;
	}

	User byWx(String wx) { for (User u : users) if (wx.equals(u.wx)) return u; return null; }

	/** The signed-in user named by the pair every call sends: userID and stored md5 password + login_hash. */
	User auth(String userId, String password) {
		User u;
		try { u = user(Integer.parseInt(userId.trim())); } catch (NumberFormatException e) { return null; }
		if (u == null || password == null || !password.startsWith(u.md5)) return null;
		return u.hashes.contains(password.substring(u.md5.length())) ? u : null;
	}

	User addUser(String userName, String phone, String md5) {
		User u = new User();
		u.id = newId(); u.userName = userName; u.nickName = userName; u.phone = phone; u.md5 = md5;
		users.add(u);
		return u;
	}

	String login(User u) { String h = randomHex(8); u.hashes.add(h); return h; }

	String sendCode(String purpose, String phone) {
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.expires = System.currentTimeMillis() + 10 * 60 * 1000;
		codes.put(purpose + ":" + phone, c);
		lastSms.put(phone, c.code);
		System.out.println("[sms] " + phone + " " + c.code);
		return c.code;
	}

	/** True once for a right, unexpired code; the code is then used up. */
	boolean useCode(String purpose, String phone, String code) {
		Code c = codes.get(purpose + ":" + phone);
		if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code == null ? "" : code.trim())) return false;
		codes.remove(purpose + ":" + phone);
		return true;
	}

	// ---- news, comments, likes, favourites ----

	Rec news(int id) { return find("news", "ID", String.valueOf(id)); }

	int commentCount(int news) { int n = 0; for (Comment c : comments) if (c.news == news) n++; return n; }

	List<Comment> replies(int commentId) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments) if (c.parent == commentId) l.add(c);
		return l;
	}

	Comment comment(int id) { for (Comment c : comments) if (c.id == id) return c; return null; }

	/** Replies by others to this user's comments that the user has not read in the reminder feed yet. */
	int commentRemind(User u) {
		int n = 0;
		for (Comment c : comments) {
			Comment p = comment(c.parent);
			if (!c.seen && p != null && p.user == u.id && c.user != u.id) n++;
		}
		return n;
	}

	int likeCount(int type, int id) {
		int n = 0; String k = type + ":" + id + ":";
		for (String s : likes) if (s.startsWith(k)) n++;
		return n;
	}

	static String key(int type, int id, User u) { return type + ":" + id + ":" + u.id; }

	Post post(int id) { for (Post p : posts) if (p.id == id) return p; return null; }

	int replyCount(Post p) { int n = 0; for (Post q : posts) if (q.fid == p.id) n++; return n; }

	String nick(int userId) { User u = user(userId); return u == null ? "柳州网友" : u.nickName; }

	String face(int userId) { User u = user(userId); return u == null || u.face.isEmpty() ? base + "img/face_default.png" : u.face; }

	String ip(int userId, String own) {
		if (own != null && !own.isEmpty()) return own;
		User u = user(userId);
		return u == null || u.ipSource.isEmpty() ? "广西" : u.ipSource;
	}

	// ---- revelation uploads (raw TCP, see StubServer.Uploads) ----

	/** The post whose upload token's md5 is the first 32 characters of the upload hash. */
	Post postByHash(String md5) {
		for (Post p : posts) if (p.expected > 0 && md5(String.valueOf(p.id)).equals(md5)) return p;
		return null;
	}

	/** Get_Post_File_Hash: bytes already received of the file of this size, -1 when that file has just
	 *  been completed (and more are due), -2 when it completed the post, 0 for a file not started. */
	int fileOffset(Post p, int size) {
		for (Upload u : p.uploads) {
			if (u.size != size || u.acked) continue;
			if (u.received < u.size) return u.received;
			u.acked = true;
			int done = 0;
			for (Upload x : p.uploads) if (x.received >= x.size) done++;
			return done >= p.expected ? -2 : -1;
		}
		return 0;
	}

	void saveFile(String name, byte[] data, int off) throws java.io.IOException {
		Path f = uploadDir.resolve(name);
		Files.createDirectories(f.getParent());
		try (java.io.RandomAccessFile w = new java.io.RandomAccessFile(f.toFile(), "rw")) { w.seek(off); w.write(data); }
	}
}
