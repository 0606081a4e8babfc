// Stand-in for the Instagram API v1 and Vine API servers (both gone), for runs and tests on this
// machine. One port of 127.0.0.1 serves Instagram under /v1 and /oauth, Vine under /vine, the post
// pages the two link downloaders read under /p/ and /v/, and the picture and video files under
// /media/. Users, posts, tags, likes and follows come from stubs/standin/data.json (the system
// property standin.data names another file; the media folder sits beside it) and are kept in
// memory, so a follow POST holds until the server stops. Sign-in is a plain stand-in: the OAuth
// authorize page asks only for a username; Vine authenticate checks the data's password.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	/** Items per page of every paged list; the page is the 1-based query parameter "page". */
	public static final int PAGE_SIZE = 4;

	private static class User {
		String id, username, fullName, bio, website, picture, token, vineKey, password;
	}

	private static class Post {
		String id, owner, type, caption, image, video;
		long created;
		List<String> tags, likedBy;
	}

	private final HttpServer server;
	private final Path mediaDir;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Post> posts = new ArrayList<>(); // newest first
	private final Map<String, Set<String>> follows = new HashMap<>(); // user id -> ids it follows

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port, Paths.get(System.getProperty("standin.data", "stubs/standin/data.json")));
	}

	private ApiServer(int port, Path data) throws IOException {
		mediaDir = data.toAbsolutePath().normalize().resolveSibling("media");
		try {
			JSONObject root = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
			JSONArray us = root.getJSONArray("users");
			for (int i = 0; i < us.length(); i++) {
				JSONObject o = us.getJSONObject(i);
				User u = new User();
				u.id = o.getString("id");
				u.username = o.getString("username");
				u.fullName = o.getString("full_name");
				u.bio = o.getString("bio");
				u.website = o.getString("website");
				u.picture = o.getString("picture");
				u.token = o.getString("token");
				u.vineKey = o.getString("vine_key");
				u.password = o.getString("password");
				users.put(u.id, u);
				follows.put(u.id, new LinkedHashSet<>(strings(o.optJSONArray("follows"))));
			}
			JSONArray ps = root.getJSONArray("posts");
			for (int i = 0; i < ps.length(); i++) {
				JSONObject o = ps.getJSONObject(i);
				Post p = new Post();
				p.id = o.getString("id");
				p.owner = o.getString("owner");
				p.type = o.getString("type");
				p.caption = o.getString("caption");
				p.created = o.getLong("created");
				p.image = o.getString("image");
				p.video = o.optString("video", null);
				p.tags = strings(o.optJSONArray("tags"));
				p.likedBy = strings(o.optJSONArray("liked_by"));
				posts.add(p);
			}
		} catch (JSONException e) {
			throw new IOException("Bad data file " + data, e);
		}
		posts.sort((a, b) -> Long.compare(b.created, a.created));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String instagramBase() {
		return "http://127.0.0.1:" + port();
	}

	public String vineBase() {
		return instagramBase() + "/vine";
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) // form fields win over the query's
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
			switch (p[0]) {
			case "v1": instagram(ex, p, q, base); break;
			case "oauth": oauth(ex, p, q); break;
			case "vine": vine(ex, p, q, base); break;
			case "p": instagramPage(ex, at(p, 1), base); break;
			case "v": vinePage(ex, at(p, 1), base); break;
			case "media": media(ex, p); break;
			default: send(ex, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "Server error: " + e);
		}
	}

	// ---- Instagram API v1: /v1/... with access_token ----

	private void instagram(HttpExchange ex, String[] p, Map<String, String> q, String base) throws Exception {
		User me = find(u -> u.token.equals(q.get("access_token")));
		if (me == null) {
			instagramError(ex, 400, "OAuthAccessTokenException", "The access_token provided is invalid.");
			return;
		}
		String a = at(p, 1), b = at(p, 2), c = at(p, 3), d = at(p, 4);
		if ("tags".equals(a) && "search".equals(b) && c == null) {
			String prefix = q.getOrDefault("q", "").toLowerCase(Locale.US);
			JSONArray data = new JSONArray();
			for (Map.Entry<String, Integer> t : tagCounts(x -> true).entrySet())
				if (t.getKey().startsWith(prefix))
					data.put(new JSONObject().put("name", t.getKey()).put("media_count", (int) t.getValue()));
			sendJson(ex, 200, new JSONObject().put("meta", meta200()).put("data", data));
		} else if ("tags".equals(a) && b != null && "media".equals(c) && "recent".equals(d)) {
			instagramPosts(ex, q, base, posts(x -> x.tags.contains(b)));
		} else if ("users".equals(a) && "search".equals(b) && c == null) {
			String part = q.getOrDefault("q", "").toLowerCase(Locale.US);
			instagramUsers(ex, q, base, users(u -> u.username.toLowerCase(Locale.US).contains(part)));
		} else if ("users".equals(a) && b != null) {
			User user = "self".equals(b) ? me : users.get(b);
			if (user == null) {
				instagramError(ex, 400, "APINotFoundError", "this user does not exist");
				return;
			}
			String id = user.id;
			if (c == null) {
				JSONObject counts = new JSONObject().put("followed_by", users(u -> follows.get(u.id).contains(id)).size())
						.put("follows", follows.get(id).size()).put("media", posts(x -> x.owner.equals(id)).size());
				sendJson(ex, 200, new JSONObject().put("meta", meta200()).put("data", instagramUser(user, base).put("counts", counts)));
			} else if ("feed".equals(c) && user == me && d == null) {
				instagramPosts(ex, q, base, posts(x -> follows.get(id).contains(x.owner)));
			} else if ("media".equals(c) && "liked".equals(d) && user == me) {
				instagramPosts(ex, q, base, posts(x -> x.likedBy.contains(id)));
			} else if ("media".equals(c) && "recent".equals(d)) {
				instagramPosts(ex, q, base, posts(x -> x.owner.equals(id)));
			} else if ("follows".equals(c) && d == null) {
				instagramUsers(ex, q, base, users(u -> follows.get(id).contains(u.id)));
			} else if ("followed-by".equals(c) && d == null) {
				instagramUsers(ex, q, base, users(u -> follows.get(u.id).contains(id)));
			} else if ("relationship".equals(c) && d == null && "POST".equals(ex.getRequestMethod())) {
				// Only the follow action is accepted here, and it is always answered with
				// outgoing_status follows. The Instagram API v1 relationship endpoint also took
				// unfollow, block, unblock, approve and ignore.
				if (!"follow".equals(q.get("action"))) {
					instagramError(ex, 400, "APIInvalidParametersError", "Invalid action");
					return;
				}
				follows.get(me.id).add(id);
				sendJson(ex, 200, new JSONObject().put("meta", meta200())
						.put("data", new JSONObject().put("outgoing_status", "follows")));
			} else {
				instagramError(ex, 404, "APINotFoundError", "invalid endpoint");
			}
		} else {
			instagramError(ex, 404, "APINotFoundError", "invalid endpoint");
		}
	}

	private void instagramPosts(HttpExchange ex, Map<String, String> q, String base, List<Post> list) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (Post x : list) {
			User u = users.get(x.owner);
			// All three image sizes share one URL and carry no width or height. The Instagram API
			// v1 gave low_resolution, standard_resolution and thumbnail each their own URL, width
			// and height.
			JSONObject image = new JSONObject().put("url", mediaUrl(base, x.image));
			JSONObject item = new JSONObject().put("id", x.id).put("type", x.type)
					.put("created_time", String.valueOf(x.created))
					.put("caption", new JSONObject().put("text", x.caption)
							.put("from", new JSONObject().put("username", u.username)))
					.put("user", new JSONObject().put("username", u.username)
							.put("profile_picture", mediaUrl(base, u.picture)).put("id", u.id))
					.put("images", new JSONObject().put("low_resolution", image)
							.put("standard_resolution", image).put("thumbnail", image))
					.put("tags", new JSONArray(x.tags));
			if (isVideo(x))
				item.put("videos", new JSONObject().put("standard_resolution",
						new JSONObject().put("url", mediaUrl(base, x.video))));
			items.add(item);
		}
		instagramPage(ex, q, base, items);
	}

	private void instagramUsers(HttpExchange ex, Map<String, String> q, String base, List<User> list) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (User u : list)
			items.add(instagramUser(u, base));
		instagramPage(ex, q, base, items);
	}

	private JSONObject instagramUser(User u, String base) throws JSONException {
		return new JSONObject().put("username", u.username).put("bio", u.bio).put("website", u.website)
				.put("full_name", u.fullName).put("id", u.id).put("profile_picture", mediaUrl(base, u.picture));
	}

	/** One page of items; pagination.next_url repeats the request with the next page number. */
	private void instagramPage(HttpExchange ex, Map<String, String> q, String base, List<JSONObject> items) throws Exception {
		// Pages are picked by the page number alone, PAGE_SIZE fixes their length and a count
		// parameter is ignored. The Instagram API v1 took count and paged with max_id cursors,
		// sending next_max_id beside next_url.
		int page = page(q.get("page"));
		JSONObject pagination = new JSONObject();
		if (page * PAGE_SIZE < items.size()) {
			StringBuilder next = new StringBuilder(base).append(ex.getRequestURI().getRawPath()).append('?');
			for (Map.Entry<String, String> e : q.entrySet())
				if (!e.getKey().equals("page"))
					next.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
			pagination.put("next_url", next.append("page=").append(page + 1).toString());
		}
		sendJson(ex, 200, new JSONObject().put("meta", meta200()).put("pagination", pagination)
				.put("data", new JSONArray(pageOf(items, page))));
	}

	private static JSONObject meta200() throws JSONException {
		return new JSONObject().put("code", 200);
	}

	private static void instagramError(HttpExchange ex, int code, String type, String message) throws Exception {
		sendJson(ex, code, new JSONObject().put("meta", new JSONObject().put("code", code)
				.put("error_type", type).put("error_message", message)));
	}

	// ---- OAuth authorize (sign-in stand-in): a username form, then a redirect with the token ----

	private void oauth(HttpExchange ex, String[] p, Map<String, String> q) throws IOException {
		String redirect = q.get("redirect_uri");
		if (!"authorize".equals(at(p, 1))) {
			send(ex, 404, "text/plain", "Not found");
		} else if (redirect == null || redirect.isEmpty()) {
			send(ex, 400, "text/html", "<html><body><p>Missing redirect_uri</p></body></html>");
		} else if (q.get("username") == null) {
			StringBuilder form = new StringBuilder("<html><body><form method=\"get\" action=\"/oauth/authorize/\">");
			for (String name : new String[] { "client_id", "redirect_uri", "response_type" })
				form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
						.append(html(q.getOrDefault(name, ""))).append("\">");
			send(ex, 200, "text/html", form.append("Username <input type=\"text\" name=\"username\">")
					.append("<input type=\"submit\" value=\"Log in\"></form></body></html>").toString());
		} else {
			User u = find(x -> x.username.equals(q.get("username")));
			if (u == null) {
				send(ex, 400, "text/html", "<html><body><p>Unknown user</p></body></html>");
				return;
			}
			// response_type is ignored, so the token always goes in the URL fragment, as in the
			// Instagram implicit flow. For response_type=code the Instagram API instead redirected
			// with a code in the query, which the client then exchanged for a token.
			ex.getResponseHeaders().set("Location", redirect + "#access_token=" + u.token);
			ex.sendResponseHeaders(302, -1);
			ex.close();
		}
	}

	// ---- Vine API: /vine/..., session key in the vine-session-id header ----

	private void vine(HttpExchange ex, String[] p, Map<String, String> q, String base) throws Exception {
		String a = at(p, 1), b = at(p, 2), c = at(p, 3), d = at(p, 4);
		if ("users".equals(a) && "authenticate".equals(b) && c == null && "POST".equals(ex.getRequestMethod())) {
			// A refusal is answered with HTTP 200 too, its body saying why, so every client reads it.
			User u = find(x -> x.username.equals(q.get("username")) && x.password.equals(q.get("password")));
			sendJson(ex, 200, u == null ? vineError(101, "That username or password is incorrect.")
					: new JSONObject().put("success", true).put("data", new JSONObject()
							.put("key", u.vineKey).put("userId", u.id).put("username", u.username)));
			return;
		}
		String key = ex.getRequestHeaders().getFirst("vine-session-id");
		User me = key == null ? null : find(x -> x.vineKey.equals(key));
		if (me == null && (key != null || "graph".equals(b))) {
			sendJson(ex, 401, vineError(103, "Authenticate first"));
			return;
		}
		User user = b == null ? null : users.get(b);
		String id = user == null ? null : user.id;
		if ("timelines".equals(a) && "graph".equals(b) && c == null) {
			vinePosts(ex, q, base, posts(x -> follows.get(me.id).contains(x.owner)));
		} else if ("timelines".equals(a) && "users".equals(b) && c != null && users.containsKey(c)
				&& (d == null || d.equals("likes")) && at(p, 5) == null) {
			vinePosts(ex, q, base, posts(d == null ? x -> x.owner.equals(c) : x -> x.likedBy.contains(c)));
		} else if ("timelines".equals(a) && "tags".equals(b) && c != null && d == null) {
			vinePosts(ex, q, base, posts(x -> x.tags.contains(c)));
		} else if ("users".equals(a) && "profiles".equals(b) && c != null && users.containsKey(c) && d == null) {
			User u = users.get(c);
			sendJson(ex, 200, new JSONObject().put("success", true).put("data", new JSONObject()
					.put("username", u.username).put("userId", u.id)
					.put("followingCount", follows.get(u.id).size())
					.put("followerCount", users(x -> follows.get(x.id).contains(u.id)).size())
					.put("postCount", posts(x -> isVideo(x) && x.owner.equals(u.id)).size())
					.put("avatarUrl", mediaUrl(base, u.picture))));
		} else if ("users".equals(a) && "search".equals(b) && c != null && d == null) {
			vineUsers(ex, q, base, users(u -> u.username.toLowerCase(Locale.US).contains(c.toLowerCase(Locale.US))));
		} else if ("tags".equals(a) && "search".equals(b) && c != null && d == null) {
			JSONArray records = new JSONArray();
			for (String tag : tagCounts(ApiServer::isVideo).keySet()) // Vine serves only videos
				if (tag.startsWith(c.toLowerCase(Locale.US)))
					records.put(new JSONObject().put("tag", tag));
			sendJson(ex, 200, new JSONObject().put("success", true).put("data", new JSONObject()
					.put("records", records).put("count", records.length())));
		} else if ("users".equals(a) && user != null && "following".equals(c) && d == null) {
			vineUsers(ex, q, base, users(u -> follows.get(id).contains(u.id)));
		} else if ("users".equals(a) && user != null && "followers".equals(c) && d == null) {
			vineUsers(ex, q, base, users(u -> follows.get(u.id).contains(id)));
		} else {
			sendJson(ex, 404, vineError(900, "That record does not exist."));
		}
	}

	private void vinePosts(HttpExchange ex, Map<String, String> q, String base, List<Post> list) throws Exception {
		List<JSONObject> records = new ArrayList<>();
		for (Post x : list)
			if (isVideo(x))
				records.add(vineRecord(x, base));
		vinePage(ex, q, records);
	}

	private void vineUsers(HttpExchange ex, Map<String, String> q, String base, List<User> list) throws Exception {
		List<JSONObject> records = new ArrayList<>();
		for (User u : list)
			records.add(new JSONObject().put("username", u.username).put("userId", u.id)
					.put("avatarUrl", mediaUrl(base, u.picture)));
		vinePage(ex, q, records);
	}

	private JSONObject vineRecord(Post x, String base) throws JSONException {
		User u = users.get(x.owner);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000000'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new JSONObject().put("videoUrl", mediaUrl(base, x.video)).put("created", f.format(new Date(x.created * 1000)))
				.put("thumbnailUrl", mediaUrl(base, x.image)).put("username", u.username)
				.put("avatarUrl", mediaUrl(base, u.picture)).put("userId", u.id)
				.put("description", x.caption).put("postId", x.id);
	}

	/** One page of records; data.nextPage is there only when a next page is. */
	private static void vinePage(HttpExchange ex, Map<String, String> q, List<JSONObject> records) throws Exception {
		int page = page(q.get("page"));
		JSONObject data = new JSONObject().put("records", new JSONArray(pageOf(records, page))).put("count", records.size());
		if (page * PAGE_SIZE < records.size())
			data.put("nextPage", page + 1);
		sendJson(ex, 200, new JSONObject().put("success", true).put("data", data));
	}

	private static JSONObject vineError(int code, String error) throws JSONException {
		return new JSONObject().put("code", code).put("success", false).put("error", error).put("data", "");
	}

	// ---- Post pages for the link downloaders ----

	private void instagramPage(HttpExchange ex, String id, String base) throws Exception {
		Post x = find(posts, y -> y.id.equals(id));
		if (x == null) {
			send(ex, 404, "text/html", "<html><body><p>Page not found</p></body></html>");
			return;
		}
		User u = users.get(x.owner);
		JSONObject media = new JSONObject().put("caption", x.caption).put("owner", new JSONObject()
				.put("username", u.username).put("profile_pic_url", mediaUrl(base, u.picture)));
		JSONObject shared = new JSONObject().put("entry_data", new JSONObject()
				.put("DesktopPPage", new JSONArray().put(new JSONObject().put("media", media))));
		send(ex, 200, "text/html", "<html><head>"
				+ "<meta property=\"og:image\" content=\"" + html(mediaUrl(base, x.image)) + "\">"
				+ (isVideo(x) ? "<meta property=\"og:video\" content=\"" + html(mediaUrl(base, x.video)) + "\">" : "")
				+ "</head><body><script type=\"text/javascript\">window._sharedData = " + shared + ";</script></body></html>");
	}

	/**
	 * The first script holds the post inside an outer object; the space after the post's '}' is
	 * the one character the downloader cuts off along with the outer '}'.
	 */
	private void vinePage(HttpExchange ex, String id, String base) throws Exception {
		Post x = find(posts, y -> y.id.equals(id) && isVideo(y));
		if (x == null) {
			send(ex, 404, "text/html", "<html><body><p>Page not found</p></body></html>");
			return;
		}
		JSONObject post = vineRecord(x, base);
		send(ex, 200, "text/html", "<html><head><script type=\"text/javascript\">window.POST_DATA = {"
				+ JSONObject.quote(x.id) + ": " + post + " };</script></head><body>"
				+ "<div itemprop=\"video\"><meta itemprop=\"contentURL\" content=\""
				+ html(post.getString("videoUrl")) + "\"></div></body></html>");
	}

	// ---- Media files ----

	private void media(HttpExchange ex, String[] p) throws IOException {
		Path f = p.length == 2 ? mediaDir.resolve(p[1]).normalize() : null;
		if (f == null || !f.getParent().equals(mediaDir) || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", "Not found");
			return;
		}
		String name = f.getFileName().toString();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f));
	}

	// ---- Data helpers ----

	private List<Post> posts(Predicate<Post> which) {
		List<Post> out = new ArrayList<>();
		for (Post x : posts)
			if (which.test(x))
				out.add(x);
		return out;
	}

	private List<User> users(Predicate<User> which) {
		List<User> out = new ArrayList<>();
		for (User u : users.values())
			if (which.test(u))
				out.add(u);
		return out;
	}

	private User find(Predicate<User> which) {
		return find(new ArrayList<>(users.values()), which);
	}

	private static <T> T find(List<T> list, Predicate<T> which) {
		for (T t : list)
			if (which.test(t))
				return t;
		return null;
	}

	/** Tag name to the number of the chosen posts carrying it, by name. */
	private Map<String, Integer> tagCounts(Predicate<Post> which) {
		Map<String, Integer> counts = new TreeMap<>();
		for (Post x : posts(which))
			for (String tag : x.tags)
				counts.merge(tag, 1, Integer::sum);
		return counts;
	}

	private static boolean isVideo(Post x) {
		return x.type.equals("video");
	}

	private static String mediaUrl(String base, String file) {
		return base + "/media/" + file;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(a.getString(i));
		return out;
	}

	// ---- HTTP helpers ----

	/** A page number that is missing, not a number or below 1 counts as 1. */
	private static int page(String value) {
		try {
			return Math.max(1, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static <T> List<T> pageOf(List<T> items, int page) {
		int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
		return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
	}

	private static String at(String[] parts, int i) {
		return i < parts.length && !parts[i].isEmpty() ? parts[i] : null;
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> out = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		return out;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", body.toString());
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type.contains("charset") ? type : type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
