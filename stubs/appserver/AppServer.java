/*
 * AppServer: a stand-in for the app's own HTTP/XML server, which can't be had here.
 *
 * It speaks the protocol the app's URL builders (Tools/SysLinks) and parsers (InitXMLParser,
 * GetAppsFromCatParser, CommentsParser, UserProfileParser, FeaturedModelParser, the RSS reader) expect,
 * on 127.0.0.1 only. Its catalogue comes from catalogue.xml (see Catalogue.load); what users send
 * (votes, downloads, users, comments, ratings, photos, submitted links) is kept in memory for the life
 * of the process, and every answer is computed from both. Point the app's "GAA" settings at it:
 * baseurl = baseUrl(), featured = baseUrl() + "featured", rssandroid = baseUrl() + "rss/android.xml",
 * rssgreekapps = baseUrl() + "rss/greekapps.xml".
 *
 * Build and run from the repository root:
 *   javac -d /tmp/appserver-classes stubs/appserver/*.java
 *   java -cp /tmp/appserver-classes appserver.AppServer 9000
 */
package appserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import appserver.Catalogue.App;
import appserver.Catalogue.Category;
import appserver.Catalogue.Comment;
import appserver.Catalogue.Feed;
import appserver.Catalogue.FeedItem;
import appserver.Catalogue.User;

public final class AppServer {

	static final String NOMORE = "APPS___LIMIT___NOMORE";
	private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final String[] IMAGES = { "img", "imgb", "img1", "img2", "img3", "img4" };
	private static final int COMMENTS_PAGE = 10;

	private record Reply(int code, String type, byte[] body) {
	}

	private final Catalogue cat;
	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private volatile boolean log;

	private AppServer(Catalogue cat, int port) throws IOException {
		this.cat = cat;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Reads the catalogue and starts answering on 127.0.0.1:port (0 = any free port). */
	public static AppServer start(int port) {
		try {
			AppServer s = new AppServer(Catalogue.load(), port);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("appserver: cannot start: " + e, e);
		}
	}

	/** "http://127.0.0.1:PORT/" */
	public String baseUrl() { return base; }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
		s.log = true;
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	// ---- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (cat) {
				r = route(path, q, body);
			}
			if (r == null)
				r = new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain; charset=UTF-8", ("error " + e).getBytes(UTF_8));
		}
		if (log)
			System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
		try (ex) {
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0) {
				try (OutputStream o = ex.getResponseBody()) {
					o.write(r.body);
				}
			}
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				q.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static Reply xml(String s) { return new Reply(200, "text/xml; charset=UTF-8", (DECL + s).getBytes(UTF_8)); }

	private static Reply word(String s) { return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(UTF_8)); }

	private Reply route(String path, Map<String, String> q, byte[] body) throws IOException {
		String appid = q.getOrDefault("appid", ""), user = q.getOrDefault("userid", "");
		switch (path) {
			case "initXML":
				return xml(initXml());
			case "getAppsFromCat", "getTopDownloaded", "getTopLiked", "getTopRated", "getSuggested", "getRecent", "search",
					"getRelative", "getApplication":
				return page(select(path, q), q);
			case "addLike": {
				App a = cat.app(appid);
				if (a == null)
					return word("no app found");
				boolean like = "1".equals(q.get("like"));
				a.votes.put(user, like);
				return word(like ? "liked" : "disliked");
			}
			case "addDownload": {
				App a = cat.app(appid);
				if (a == null)
					return word("no app found");
				a.downloads++;
				return word("ok");
			}
			case "register":
				return word(register(q));
			case "login": {
				User u = cat.userByEmail(q.getOrDefault("email", "").trim());
				return word(u != null && u.md5.equalsIgnoreCase(q.getOrDefault("password", "").trim()) ? "loginok" : "loginwrong");
			}
			case "getuserprofile": {
				User u = cat.userByDevice(user);
				if (u == null)
					return word("nouser");
				StringBuilder b = new StringBuilder("<item");
				attrs(b, "email", u.email, "name", u.name, "image", u.image, "gender", u.gender, "showimage", "" + u.showImage,
						"country", u.country);
				return xml(b.append("/>").toString());
			}
			case "setuserprofile":
				return word(setProfile(q));
			case "uploaduserpic":
				return word(upload(cat.userByDevice(user), body));
			case "listcomments":
				return listComments(appid, Math.max(0, Catalogue.toInt(q.get("offset"), 0)));
			case "addcomment":
				return word(addComment(appid, q.getOrDefault("comment", "").trim(), cat.userByDevice(user)));
			case "ratecomment": {
				Comment c = cat.comment(q.get("comment_id"));
				if (c == null)
					return word("no comment found");
				boolean up = "1".equals(q.get("rate"));
				Boolean before = c.rates.put(user, up);
				return word(before == null ? "rated" : before == up ? "false" : "changed");
			}
			case "submitApp":
				return xml("<result>" + submit(q.getOrDefault("market_link", "").trim()) + "</result>");
			case "featured": {
				StringBuilder b = new StringBuilder("<featured");
				attrs(b, "packageName", cat.featuredApp, "url", url(cat.featuredImage));
				return xml(b.append("/>").toString());
			}
			case "rss/android.xml":
				return rss(cat.feeds.get("android"));
			case "rss/greekapps.xml":
				return rss(cat.feeds.get("greekapps"));
			default:
				if (path.startsWith("img/")) {
					String name = path.substring(4);
					byte[] img = cat.image(name);
					return img == null ? null : new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", img);
				}
				return null;
		}
	}

	// ---- app lists

	private static Comparator<App> desc(ToIntFunction<App> f) {
		return Comparator.comparingInt(f).reversed().thenComparing(App::id);
	}

	private static final Comparator<App> BY_NAME = Comparator.comparing((App a) -> a.get("n").toLowerCase(Locale.ROOT)).thenComparing(App::id);
	private static final Comparator<App> NEWEST = Comparator.comparing((App a) -> a.get("added")).reversed().thenComparing(App::id);

	/** The apps an app-list path answers with, in its order (ties by appid). */
	private List<App> select(String path, Map<String, String> q) {
		Stream<App> s = cat.apps.values().stream();
		String catid = q.getOrDefault("catid", ""), appid = q.getOrDefault("appid", "");
		String text = q.getOrDefault("s", "").trim().toLowerCase(Locale.ROOT);
		App self = cat.app(appid);
		switch (path) {
			case "getAppsFromCat":
				return s.filter(a -> inCategory(a, catid)).sorted(BY_NAME).collect(Collectors.toList());
			case "getTopDownloaded":
				return s.sorted(desc(a -> a.downloads)).collect(Collectors.toList());
			case "getTopLiked":
				return s.sorted(desc(App::likes)).collect(Collectors.toList());
			case "getTopRated":
				return s.sorted(desc(a -> a.num("rating"))).collect(Collectors.toList());
			case "getSuggested":
				return s.filter(a -> "true".equals(a.get("suggested"))).sorted(NEWEST).collect(Collectors.toList());
			case "getRecent":
				return s.sorted(NEWEST).collect(Collectors.toList());
			case "search":
				return s.filter(a -> !text.isEmpty() && a.get("n").toLowerCase(Locale.ROOT).contains(text)).sorted(BY_NAME)
						.collect(Collectors.toList());
			case "getRelative":
				return s.filter(a -> self != null && a != self && a.get("cd").equals(self.get("cd"))).sorted(BY_NAME)
						.collect(Collectors.toList());
			default: // getApplication
				return self == null ? List.of() : List.of(self);
		}
	}

	private static boolean inCategory(App a, String catid) {
		return !catid.isEmpty() && !catid.equals("0") && (catid.equals(a.get("cd")) || catid.equals(a.get("scid")));
	}

	private Reply page(List<App> apps, Map<String, String> q) {
		int offset = Math.max(0, Catalogue.toInt(q.get("offset"), 0));
		int results = Catalogue.toInt(q.get("results"), 10);
		if (offset > 0 && offset >= apps.size())
			return word(NOMORE);
		StringBuilder b = new StringBuilder("<apps starturl=\"\">");
		apps.stream().skip(offset).limit(results > 0 ? results : 10).forEach(a -> item(b, a));
		return xml(b.append("</apps>").toString());
	}

	private void item(StringBuilder b, App a) {
		b.append("<item");
		attrs(b, "appid", a.id(), "cd", a.get("cd"), "scid", a.get("scid"), "link", a.get("link"));
		for (String k : IMAGES)
			attrs(b, k, url(a.get(k)));
		attrs(b, "rating", a.get("rating"), "downloads", "" + a.downloads, "likes", "" + a.likes(), "pluslikes", "" + a.plus(),
				"comments", "" + cat.commentCount(a.id()), "votes", a.get("votes"), "likeratio", "" + a.ratio(), "added", a.get("added"),
				"updated", a.get("updated"), "suggested", "true".equals(a.get("suggested")) ? "true" : "false");
		b.append('>');
		for (String k : Catalogue.TEXTS)
			b.append('<').append(k).append('>').append(esc(a.get(k))).append("</").append(k).append('>');
		b.append("</item>");
	}

	private String initXml() {
		StringBuilder b = new StringBuilder();
		for (Category c : cat.categories) {
			long count = cat.apps.values().stream().filter(a -> inCategory(a, c.id())).count();
			b.append(c.parent() == null ? "<catgr" : "<subcatgr");
			attrs(b, "id", c.id(), "n", c.name(), "image", url(c.image()), "appcount", "" + count);
			if (c.parent() != null)
				attrs(b, "cd", c.parent());
			b.append("/>");
		}
		String[][] lists = { { "recent", "getRecent" }, { "topd", "getTopDownloaded" }, { "topl", "getTopLiked" },
				{ "topr", "getTopRated" }, { "tops", "getSuggested" } };
		for (String[] l : lists) {
			b.append('<').append(l[0]).append('>');
			select(l[1], Map.of()).stream().limit(10).forEach(a -> item(b, a));
			b.append("</").append(l[0]).append('>');
		}
		return "<market starturl=\"\" hs=\"" + md5(b.toString().getBytes(UTF_8)) + "\">" + b + "</market>";
	}

	// ---- users

	private String register(Map<String, String> q) {
		String email = q.getOrDefault("email", "").trim();
		if (cat.userByEmail(email) != null)
			return "email exists";
		User u = new User();
		u.email = email;
		u.md5 = q.getOrDefault("password", "").trim().toLowerCase(Locale.ROOT);
		u.device = q.getOrDefault("userid", "");
		u.name = q.getOrDefault("name", "");
		u.image = q.getOrDefault("image", "");
		u.gender = q.getOrDefault("gender", "");
		u.country = q.getOrDefault("country", "");
		cat.users.add(u);
		return "registered";
	}

	private String setProfile(Map<String, String> q) {
		User u = cat.userByDevice(q.getOrDefault("userid", ""));
		if (u == null)
			return "error";
		String email = q.getOrDefault("email", "").trim();
		User other = cat.userByEmail(email);
		if (other != null && other != u)
			return "error";
		if (!email.isEmpty())
			u.email = email;
		u.name = q.getOrDefault("name", u.name);
		u.image = q.getOrDefault("image", u.image);
		u.gender = q.getOrDefault("gender", u.gender);
		u.country = q.getOrDefault("country", u.country);
		if (q.containsKey("showimage"))
			u.showImage = Boolean.parseBoolean(q.get("showimage"));
		return "saved";
	}

	private String upload(User u, byte[] img) {
		if (u == null || img.length == 0)
			return "error";
		boolean png = img.length > 8 && Arrays.equals(Arrays.copyOf(img, 8), new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		boolean jpg = img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8 && (img[2] & 0xff) == 0xff;
		if (!png && !jpg)
			return "isnotimage";
		String name = "u_" + (cat.uploads.size() + 1) + (png ? ".png" : ".jpg");
		cat.uploads.put(name, img);
		return base + "img/" + name;
	}

	// ---- comments

	private Reply listComments(String appid, int offset) {
		List<Comment> cs = cat.comments.stream().filter(c -> c.appid.equals(appid))
				.sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
		if (cs.isEmpty())
			return word("nocommentsatall");
		Comment top = cs.stream().min(Comparator.comparingInt((Comment c) -> -c.likes()).thenComparingInt(c -> c.id)).get();
		StringBuilder b = new StringBuilder("<comments>");
		comment(b, "topr", top);
		cs.stream().skip(offset).limit(COMMENTS_PAGE).forEach(c -> comment(b, "cmt", c));
		return xml(b.append("</comments>").toString());
	}

	private void comment(StringBuilder b, String tag, Comment c) {
		String who = c.user == null ? c.who : c.user.name.isEmpty() ? c.user.email : c.user.name;
		String image = c.user == null ? url(c.image) : c.user.showImage ? url(c.user.image) : "";
		b.append('<').append(tag);
		attrs(b, "who", who, "date", c.date, "likes", "" + c.likes(), "dislikes", "" + c.dislikes(), "image", image, "id", "" + c.id);
		b.append("><text>").append(esc(c.text)).append("</text></").append(tag).append('>');
	}

	private String addComment(String appid, String text, User u) {
		if (cat.app(appid) == null)
			return "no app found";
		if (u == null)
			return "no user found";
		if (text.isEmpty())
			return "error";
		Comment c = new Comment();
		c.id = cat.comments.size() + 1;
		c.appid = appid;
		c.text = text;
		c.user = u;
		c.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		cat.comments.add(c);
		return "comment added";
	}

	// ---- submitted links, feeds

	private String submit(String link) {
		if (link.isEmpty())
			return "false";
		String pkg = Catalogue.packageOf(link);
		for (App a : cat.apps.values())
			if (a.get("link").equalsIgnoreCase(link) || (!pkg.isEmpty() && pkg.equals(a.pkg())))
				return "false";
		return String.valueOf(cat.submitted.add(pkg.isEmpty() ? link.toLowerCase(Locale.ROOT) : pkg));
	}

	private Reply rss(Feed f) {
		SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder b = new StringBuilder("<rss version=\"2.0\"><channel>");
		b.append("<title>").append(esc(f.title())).append("</title><link>").append(esc(f.link())).append("</link><description>")
				.append(esc(f.description())).append("</description>");
		f.items().stream().sorted(Comparator.comparing(FeedItem::date).reversed()).forEach(i -> {
			String html = "<p><img src=\"" + url(i.image()) + "\"/></p><p>" + esc(i.text()) + "</p>";
			b.append("<item><title>").append(esc(i.title())).append("</title><link>").append(esc(i.link())).append("</link><guid>")
					.append(esc(i.link())).append("</guid><description>").append(esc(html)).append("</description><pubDate>")
					.append(fmt.format(Date.from(i.date()))).append("</pubDate></item>");
		});
		return xml(b.append("</channel></rss>").toString());
	}

	// ---- text helpers

	/** A name of the data made absolute on this server; absolute URLs and "" stay as they are. */
	private String url(String s) {
		return s == null || s.isEmpty() || s.matches("(?i)https?://.*") ? (s == null ? "" : s) : base + s;
	}

	/** Appends name="value" pairs, escaped. */
	private static void attrs(StringBuilder b, String... nameValue) {
		for (int i = 0; i < nameValue.length; i += 2)
			b.append(' ').append(nameValue[i]).append("=\"").append(esc(nameValue[i + 1] == null ? "" : nameValue[i + 1])).append('"');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder h = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data))
				h.append(String.format("%02x", x));
			return h.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
