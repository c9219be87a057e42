/*
 * Data of the stand-in app server (see AppServer): the catalogue read from catalogue.xml at start,
 * plus everything users send (votes, downloads, users, comments, comment ratings, photos, submitted
 * links), kept in memory for the life of the process. Not thread-safe by itself: AppServer holds the
 * instance's lock while it reads or changes it.
 */
package appserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Catalogue {

	/** App attributes and child texts copied from the file; counters kept apart. */
	static final String[] FIXED_ATTRS = { "appid", "cd", "scid", "link", "img", "imgb", "img1", "img2", "img3", "img4",
			"rating", "votes", "added", "updated", "suggested" };
	static final String[] TEXTS = { "n", "desc", "version", "size", "price", "contentr" };

	record Category(String id, String name, String image, String parent) {
	}

	static final class App {
		final Map<String, String> v = new HashMap<>();
		int downloads, baseLikes, basePlus;
		final Map<String, Boolean> votes = new HashMap<>(); // userid -> liked

		String id() { return v.get("appid"); }
		String get(String k) { return v.getOrDefault(k, ""); }
		int num(String k) { return toInt(v.get(k), 0); }
		int likes() { return baseLikes + votes.size(); }
		int plus() { return basePlus + (int) votes.values().stream().filter(b -> b).count(); }
		int ratio() { return likes() == 0 ? 0 : Math.round(100f * plus() / likes()); }
		String pkg() { return packageOf(get("link")); }
	}

	static final class User {
		String email, md5, device, name = "", image = "", gender = "", country = "";
		boolean showImage = true;
	}

	static final class Comment {
		int id;
		String appid, text, date, who = "", image = "";
		User user; // null for the seeded comments, which name their author themselves
		int baseLikes, baseDislikes;
		final Map<String, Boolean> rates = new HashMap<>(); // userid -> liked

		int likes() { return baseLikes + (int) rates.values().stream().filter(b -> b).count(); }
		int dislikes() { return baseDislikes + (int) rates.values().stream().filter(b -> !b).count(); }
	}

	record FeedItem(String title, String link, String text, String image, Instant date) {
	}

	record Feed(String title, String link, String description, List<FeedItem> items) {
	}

	final List<Category> categories = new ArrayList<>();
	final Map<String, App> apps = new LinkedHashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final List<User> users = new ArrayList<>();
	final Map<String, Feed> feeds = new HashMap<>();
	final Set<String> submitted = new HashSet<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	String featuredApp = "", featuredImage = "";
	private final Path dir; // folder of the data file: its img/ holds the images

	/** Reads the system property appserver.data, else stubs/appserver/catalogue.xml. */
	static Catalogue load() throws Exception {
		Path p = Path.of(System.getProperty("appserver.data", "stubs/appserver/catalogue.xml"));
		try (InputStream in = Files.newInputStream(p)) {
			return new Catalogue(in, p.toAbsolutePath().getParent());
		}
	}

	private Catalogue(InputStream in, Path dir) throws Exception {
		this.dir = dir;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		for (Element c : children(root, "category")) {
			categories.add(new Category(c.getAttribute("id"), c.getAttribute("n"), c.getAttribute("image"), null));
			for (Element s : children(c, "category"))
				categories.add(new Category(s.getAttribute("id"), s.getAttribute("n"), s.getAttribute("image"), c.getAttribute("id")));
		}
		for (Element e : children(root, "app")) {
			App a = new App();
			for (String k : FIXED_ATTRS)
				a.v.put(k, e.getAttribute(k));
			for (String k : TEXTS)
				a.v.put(k, text(e, k));
			a.downloads = toInt(e.getAttribute("downloads"), 0);
			a.baseLikes = toInt(e.getAttribute("likes"), 0);
			a.basePlus = toInt(e.getAttribute("pluslikes"), 0);
			apps.put(a.id(), a);
		}
		for (Element e : children(root, "comment")) {
			Comment c = new Comment();
			c.id = comments.size() + 1;
			c.appid = e.getAttribute("appid");
			c.who = e.getAttribute("who");
			c.image = e.getAttribute("image");
			c.date = e.getAttribute("date");
			c.baseLikes = toInt(e.getAttribute("likes"), 0);
			c.baseDislikes = toInt(e.getAttribute("dislikes"), 0);
			c.text = e.getTextContent().trim();
			comments.add(c);
		}
		for (Element e : children(root, "featured")) {
			featuredApp = e.getAttribute("appid");
			featuredImage = e.getAttribute("image");
		}
		for (Element e : children(root, "feed")) {
			List<FeedItem> items = new ArrayList<>();
			for (Element i : children(e, "item"))
				items.add(new FeedItem(i.getAttribute("title"), i.getAttribute("link"), i.getTextContent().trim(),
						i.getAttribute("img"), Instant.parse(i.getAttribute("date"))));
			feeds.put(e.getAttribute("id"), new Feed(e.getAttribute("title"), e.getAttribute("link"), e.getAttribute("description"), items));
		}
	}

	App app(String id) { return id == null ? null : apps.get(id); }

	/** The user last registered from that device id, or null. */
	User userByDevice(String device) {
		for (int i = users.size() - 1; i >= 0; i--)
			if (device != null && !device.isEmpty() && device.equals(users.get(i).device))
				return users.get(i);
		return null;
	}

	User userByEmail(String email) {
		for (User u : users)
			if (u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	Comment comment(String id) {
		int n = toInt(id, -1);
		return n >= 1 && n <= comments.size() ? comments.get(n - 1) : null;
	}

	int commentCount(String appid) {
		return (int) comments.stream().filter(c -> c.appid.equals(appid)).count();
	}

	/** An uploaded photo or a file of img/ next to the data file; null if none. */
	byte[] image(String name) throws IOException {
		if (uploads.containsKey(name))
			return uploads.get(name);
		Path p = dir.resolve("img").resolve(name);
		return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
	}

	/** The package name of a market link (its id= value), or "". */
	static String packageOf(String link) {
		Matcher m = Pattern.compile("[?&]id=([^&#]+)").matcher(link);
		return m.find() ? m.group(1).trim() : "";
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				out.add((Element) n);
		return out;
	}

	private static String text(Element e, String tag) {
		List<Element> l = children(e, tag);
		return l.isEmpty() ? "" : l.get(0).getTextContent().trim();
	}
}
