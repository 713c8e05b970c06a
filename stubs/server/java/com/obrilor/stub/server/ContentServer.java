/*
 * Stand-in for the app's outside content servers: the content API hosts (pi/pv/pm/pu/po/update/conf
 * .video-api.example, the FSDasReq URLs), the channel config LAN address of ChannelManagerHandler, the
 * ad servers, the report hosts and the image and media hosts named in its own answers. The app reaches
 * it through the JVM proxy properties http.proxyHost/http.proxyPort, so it sees the full URL and
 * answers any host; no outside address is ever contacted. Answers come from stubs/server/catalog.json
 * in the JSON shape of the entity classes; what is posted (comments, tags, likes, feedback) is kept
 * in memory so a later read shows it.
 */
package com.obrilor.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ContentServer {
	private static final String PI = "http://pi.video-api.example";
	private static final String IMG = "http://img.video-api.example";
	private static final String MEDIA = "http://media.video-api.example/media/";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final HttpServer server;
	private final JsonObject catalog;
	private final int page;
	private final List<JsonObject> videos = new ArrayList<>();
	private final List<JsonObject> tags = new ArrayList<>();
	private final List<JsonObject> comments = new ArrayList<>();
	private final Set<String> likedComments = new HashSet<>();
	private final Set<String> likedTags = new HashSet<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final Map<String, Integer> mediaSizes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); // hashes in any case
	private final Set<String> refusedMedia = new HashSet<>();
	private final Set<String> heldMedia = new HashSet<>();
	private boolean wholeMedia = false;
	private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
	private int posted = 0;
	private int lastTm = 0;

	private ContentServer(File catalogFile) throws IOException {
		catalog = JsonParser.parseString(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		page = catalog.get("page").getAsInt();
		for (JsonElement e : catalog.getAsJsonArray("videos")) videos.add(e.getAsJsonObject());
		for (JsonElement e : catalog.getAsJsonArray("tags")) tags.add(e.getAsJsonObject());
		for (JsonElement e : catalog.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Starts a server on 127.0.0.1 at a free port, answering from the given catalog. */
	public static ContentServer start(File catalogFile) throws IOException {
		ContentServer s = new ContentServer(catalogFile);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a video (catalog JSON) as just published: a head request whose tm is older gets it as new. */
	public synchronized void publish(String json) {
		JsonObject v = JsonParser.parseString(json).getAsJsonObject();
		lastTm = Math.max((int) (System.currentTimeMillis() / 1000), lastTm) + 1;
		v.addProperty("added", lastTm);
		videos.add(0, v);
	}

	/** From now on the media or APK file of this name (e.g. "v1_dvd") is refused with 403, as a host that no longer serves it; an API path (e.g. "/interface/") with 503, as a server that is down. */
	public synchronized void refuse(String media) {
		refusedMedia.add(media);
	}

	/** Serves again what refuse() refused. */
	public synchronized void accept(String media) {
		refusedMedia.remove(media);
	}

	/** Holds the media or APK file of this name: its answers stop after the first half until release(media). */
	public synchronized void hold(String media) {
		heldMedia.add(media);
	}

	public synchronized void release(String media) {
		heldMedia.remove(media);
		notifyAll();
	}

	/** While on, media answers ignore any Range header and send the whole file with 200, as a server without range support does. */
	public synchronized void ignoreRange(boolean on) {
		wholeMedia = on;
	}

	/** The parameters (query and form body; any other posted body whole as "body") of every API request to this path so far, oldest first; for media, its Range header. */
	public synchronized List<Map<String, String>> requests(String path) {
		return new ArrayList<>(requests.getOrDefault(path, new ArrayList<>()));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			Map<String, String> p = parse(uri.getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) p.putAll(parse(body));
				else p.put("body", body);
			}
			String low = path.toLowerCase();
			if (low.matches(".*\\.(jpg|jpeg|png|gif|webp)$")) {
				// Every image path, whatever its file name or host, gets the same kind of answer:
				// a generated 160 by 90 solid-colour PNG whose colour comes from the path's hash
				// code, where a real image host would send the stored picture for that file.
				send(ex, 200, "image/png", png(path.hashCode()), null);
			} else if (low.matches(".*\\.(mp4|flv|ts|3gp)$")) {
				media(ex, path);
			} else if (low.endsWith(".apk")) {
				String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
				boolean refused;
				synchronized (this) {
					refused = refusedMedia.contains(name);
				}
				send(ex, refused ? 403 : 200, "application/vnd.android.package-archive", refused ? new byte[0] : apk(path), null, name);
			} else {
				JsonElement answer;
				synchronized (this) {
					if (refusedMedia.contains(path)) {
						send(ex, 503, "text/plain", new byte[0], null);
						return;
					}
					requests.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
					answer = answer(host, path, p);
				}
				byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
				send(ex, 200, answer == null ? "text/plain" : "application/json; charset=utf-8", body, null);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	/** The JSON answer for a request, or null for a plain empty answer (reports, config files). */
	private JsonElement answer(String host, String path, Map<String, String> p) {
		String id = p.getOrDefault("id", "");
		switch (path) {
		case "/v1/video/titlebar": {
			JsonArray titles = new JsonArray();
			for (JsonElement c : catalog.getAsJsonArray("channels")) {
				titles.add(pick(c.getAsJsonObject(), "id", "name", "template"));
			}
			return ok("titles", titles);
		}
		case "/v1/video/hstream":
		case "/v1/video/hstance":
		case "/v1/video/tstream":
		case "/v1/video/tstance":
			return stream(p, path.startsWith("/v1/video/h"));
		case "/v1/search/video": {
			String q = p.getOrDefault("q", "").toLowerCase();
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject v : videos) {
				if (v.get("name").getAsString().toLowerCase().contains(q) || tagNamesOf(v).contains(q)) found.add(v);
			}
			return ok("contents", videoList(pageOf(found, p)));
		}
		case "/v1/video/tags":
			return ok("tags", tagsOf(video(id)));
		case "/v1/video/play":
		case "/v5/video/play":
		case "/v5/media/play":
		case "/v5/media/mdownload":
		case "/v5/media/download":
		case "/v5/video/download": {
			JsonObject v = video(id, p.get("num"));
			if (v == null) return fail("404", "no such video");
			JsonObject o = ok("mp4", plays(v));
			o.addProperty(path.startsWith("/v5/media/") ? "episode" : "video", id);
			o.addProperty("selected", catalog.get("selected").getAsString());
			return o;
		}
		case "/v1/video/playlist": {
			JsonObject url = new JsonObject();
			JsonArray urls = new JsonArray();
			urls.add(MEDIA + id + "_" + p.get("code") + ".mp4");
			url.add("urls", urls);
			JsonArray list = new JsonArray();
			list.add(url);
			return ok("playlist", list);
		}
		case "/v5/media/profile":
		case "/v5/video/profile": {
			JsonObject v = video(id, null);
			if (v == null) return fail("404", "no such video");
			JsonObject o = kkVideo(v);
			o.addProperty("retcode", "200");
			o.addProperty("poster", o.get("still").getAsString());
			return o;
		}
		case "/v5/media/episode": {
			JsonObject m = media(id);
			if (m == null) return fail("404", "no such media");
			JsonArray defs = new JsonArray();
			for (JsonElement d : catalog.getAsJsonArray("definitions")) defs.add(pick(d.getAsJsonObject(), "code", "name"));
			JsonObject o = ok("episodes", m.get("episodes"));
			o.add("definitions", defs);
			return o;
		}
		case "/v5/media/update": {
			JsonArray medias = new JsonArray();
			for (String mid : p.getOrDefault("ids", "").split(",")) {
				if (video(mid) == null) continue;
				JsonObject m = new JsonObject();
				m.addProperty("id", mid);
				m.addProperty("update", "");
				m.addProperty("isend", "1");
				medias.add(m);
			}
			JsonObject o = ok("medias", medias);
			o.addProperty("ts", String.valueOf(System.currentTimeMillis() / 1000));
			return o;
		}
		case "/v1/video/mine":
			return ok("contents", topics(pageOf(tags, p)));
		case "/v1/video/mytags": {
			List<JsonObject> mine = new ArrayList<>();
			for (String tid : p.getOrDefault("tags", "").split(",")) {
				if (tag(tid) != null) mine.add(tag(tid));
			}
			return ok("contents", myTags(mine));
		}
		case "/v1/video/hottags": {
			List<JsonObject> hot = new ArrayList<>();
			for (JsonObject t : tags) {
				if (t.has("hot") && t.get("hot").getAsBoolean()) hot.add(t);
			}
			return ok("contents", myTags(pageOf(hot, p)));
		}
		case "/v1/video/searchtag": {
			String q = p.getOrDefault("q", "").toLowerCase();
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject t : tags) {
				if (t.get("name").getAsString().toLowerCase().contains(q)) found.add(t);
			}
			return ok("contents", myTags(pageOf(found, p)));
		}
		case "/v1/user/tagcomment": {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject c : comments) {
				if (id.equals(c.get("tag").getAsString())) list.add(c);
			}
			JsonArray out = new JsonArray();
			for (JsonObject c : pageOf(list, p)) {
				JsonObject o = pick(c, "id", "uname", "time", "count", "content");
				o.addProperty("praised", likedComments.contains(c.get("id").getAsString()));
				out.add(o);
			}
			return ok("comments", out);
		}
		case "/v1/user/addcomment": {
			if (tag(id) == null || p.getOrDefault("content", "").isEmpty()) return fail("400", "bad comment");
			JsonObject c = new JsonObject();
			c.addProperty("id", "p" + (++posted));
			c.addProperty("tag", id);
			c.addProperty("uname", p.getOrDefault("uid", "").isEmpty() ? "guest" : p.get("uid"));
			c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			c.addProperty("count", "0");
			c.addProperty("content", p.get("content"));
			comments.add(0, c);
			return ok(null, null);
		}
		case "/v1/user/likecomment":
			for (JsonObject c : comments) {
				if (id.equals(c.get("id").getAsString())) {
					if (likedComments.add(id)) c.addProperty("count", String.valueOf(c.get("count").getAsInt() + 1));
					return ok(null, null);
				}
			}
			return fail("404", "no such comment");
		case "/v1/user/liketag":
			if (video(p.get("vid")) == null || tag(id) == null) return fail("404", "no such tag");
			likedTags.add(p.get("vid") + "|" + id);
			return ok(null, null);
		case "/v1/user/addtag": {
			JsonObject v = video(p.get("vid"));
			String name = p.getOrDefault("tag", "").trim();
			if (v == null || name.isEmpty()) return fail("400", "bad tag");
			JsonObject t = null;
			for (JsonObject o : tags) {
				if (o.get("name").getAsString().equalsIgnoreCase(name)) t = o;
			}
			if (t == null) {
				t = new JsonObject();
				t.addProperty("id", "n" + (++posted));
				t.addProperty("name", name);
				tags.add(t);
			}
			JsonArray vt = v.getAsJsonArray("tags");
			if (!vt.contains(t.get("id"))) vt.add(t.get("id"));
			return ok(null, null);
		}
		case "/v5/user/feedback":
			feedback.add(p);
			return ok(null, null);
		case "/interface/":
		case "/update/check_android.php": {
			JsonObject u = catalog.getAsJsonObject("update").deepCopy();
			boolean newer = compareVersions(u.get("version").getAsString(), p.getOrDefault("v", "0")) > 0;
			u.addProperty("retcode", "200");
			u.addProperty("flag", newer ? u.get("flag").getAsString() : "none");
			u.addProperty("md5", md5(apk(URI.create(u.get("url").getAsString()).getPath())));
			u.addProperty("url", URLEncoder.encode(u.get("url").getAsString(), StandardCharsets.UTF_8));
			return u;
		}
		case "/v5/config/init":
			return merge(catalog.getAsJsonObject("init"));
		case "/v5/config/stevejobs":
			return merge(catalog.getAsJsonObject("stevejobs"));
		case "/interface/config":
			// The ad config of a service with no ads; the preload URL's "|" comes encoded, which this
			// server's URI parser needs.
			return merge(catalog.getAsJsonObject("adconfig"));
		case "/v5/config/channel":
		case "/v6/config/channel":
		case "/v7/config/channel": {
			JsonArray channels = new JsonArray();
			for (JsonElement c : catalog.getAsJsonArray("channels")) {
				JsonObject o = c.getAsJsonObject().deepCopy();
				o.addProperty("is_common", "1");
				o.addProperty("is_drag", "1");
				o.addProperty("icon1", IMG + "/icon/" + o.get("id").getAsString() + ".png");
				channels.add(o);
			}
			return ok("channels", channels);
		}
		case "/v5/live/play": {
			if (entry("lives", id) == null) return fail("404", "no such live channel");
			JsonObject o = ok(null, null);
			o.addProperty("infohash", sha1("live:" + id));
			o.addProperty("url", MEDIA + id + ".ts");
			return o;
		}
		case "/v5/site/subscribe":
			return entry("sites", id) == null ? fail("404", "no such site") : ok(null, null);
		case "/interface/deliver":
			return new JsonArray();
		case "/interface/materials":
			return ok("material_list", new JsonArray());
		default:
			// Reports and config files get a plain empty answer; any other API call a bare ack.
			if (host.contains("report") || path.matches(".*\\.(txt|ini|xml)$")) return null;
			return ok(null, null);
		}
	}

	/** The paging of the stream/stance lists: ids are a channel or a tag; hnum/tnum count from the head. */
	private JsonObject stream(Map<String, String> p, boolean head) {
		String id = p.getOrDefault("id", "");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject v : videos) {
			if (id.equals(v.get("channel").getAsString()) || v.getAsJsonArray("tags").contains(new JsonPrimitive(id))) list.add(v);
		}
		int hnum = num(p.get("hnum"));
		int tnum = num(p.get("tnum"));
		int from;
		int to;
		if (head) {
			// Nothing is newer than what the client has seen, unless it starts afresh or videos were
			// published after its tm (they lead the list).
			boolean fresh = hnum == 0 || "1".equals(p.get("ft"));
			int news = 0;
			for (JsonObject v : list) {
				if (v.has("added") && v.get("added").getAsInt() > num(p.get("tm"))) news++;
			}
			from = 0;
			to = fresh ? Math.min(page, list.size()) : news;
			hnum = fresh ? to : hnum + news;
			tnum = fresh ? to : tnum;
		} else {
			from = Math.min(tnum, list.size());
			to = Math.min(from + page, list.size());
			tnum = to;
		}
		JsonObject o = ok("contents", videoList(list.subList(from, to)));
		o.addProperty("hnum", String.valueOf(hnum));
		o.addProperty("qnum", String.valueOf(list.size()));
		o.addProperty("tnum", String.valueOf(tnum));
		lastTm = Math.max((int) (System.currentTimeMillis() / 1000), lastTm);
		o.addProperty("tm", lastTm);
		return o;
	}

	private JsonArray videoList(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject v : list) a.add(kkVideo(v));
		return a;
	}

	/** A video as FSKKSubStanceEntity.KKVideo: catalog fields plus still, share and the per-definition plays. */
	private JsonObject kkVideo(JsonObject v) {
		String id = v.get("id").getAsString();
		JsonObject o = pick(v, "id", "name", "duration", "release", "aword");
		o.addProperty("still", IMG + "/still/" + id + ".jpg");
		o.addProperty("share", "http://www.video-api.example/v/" + id);
		JsonArray plays = new JsonArray();
		for (JsonElement d : catalog.getAsJsonArray("definitions")) {
			JsonObject f = new JsonObject();
			f.addProperty("code", d.getAsJsonObject().get("code").getAsString());
			f.addProperty("size", d.getAsJsonObject().get("kb").getAsInt() + "K");
			plays.add(f);
		}
		o.add("plays", plays);
		return o;
	}

	/** The mp4 list (FSBaseEntity.Play): one entry a definition, each with its own media file. */
	private JsonArray plays(JsonObject v) {
		String id = v.get("id").getAsString();
		JsonArray a = new JsonArray();
		for (JsonElement e : catalog.getAsJsonArray("definitions")) {
			JsonObject d = e.getAsJsonObject();
			String code = d.get("code").getAsString();
			String hash = sha1(id + ":" + code);
			int size = d.get("kb").getAsInt() * 1024;
			mediaSizes.put(id + "_" + code, size);
			mediaSizes.put(hash, size);
			JsonObject o = new JsonObject();
			o.addProperty("code", code);
			o.addProperty("name", d.get("name").getAsString());
			o.addProperty("infohash", hash);
			o.addProperty("filesize", size);
			o.addProperty("filename", id + "_" + code + ".mp4");
			o.addProperty("http", PI + "/v1/video/playlist?id=" + id + "&code=" + code);
			a.add(o);
		}
		return a;
	}

	private JsonArray tagsOf(JsonObject v) {
		JsonArray a = new JsonArray();
		if (v == null) return a;
		for (JsonElement tid : v.getAsJsonArray("tags")) {
			JsonObject t = tag(tid.getAsString());
			JsonObject o = pick(t, "id", "name");
			o.addProperty("praised", likedTags.contains(v.get("id").getAsString() + "|" + tid.getAsString()));
			a.add(o);
		}
		return a;
	}

	private String tagNamesOf(JsonObject v) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement tid : v.getAsJsonArray("tags")) sb.append(tag(tid.getAsString()).get("name").getAsString().toLowerCase()).append(' ');
		return sb.toString();
	}

	private List<JsonObject> videosOf(JsonObject t) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject v : videos) {
			if (v.getAsJsonArray("tags").contains(t.get("id"))) list.add(v);
		}
		return list;
	}

	/** Tags as FSKKMyTags.KKMyTag. */
	private JsonArray myTags(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject t : list) {
			JsonObject o = new JsonObject();
			o.addProperty("tagid", t.get("id").getAsString());
			o.addProperty("tagname", t.get("name").getAsString());
			o.add("videos", videoList(videosOf(t)));
			a.add(o);
		}
		return a;
	}

	/** Tags as FSKKTopics.KKTopic: the tag, its videos and the people who commented on it. */
	private JsonArray topics(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject t : list) {
			Map<String, JsonObject> persons = new LinkedHashMap<>();
			for (JsonObject c : comments) {
				String name = c.get("uname").getAsString();
				if (c.get("tag").equals(t.get("id")) && !persons.containsKey(name)) {
					JsonObject person = new JsonObject();
					person.addProperty("id", name);
					person.addProperty("avatar", IMG + "/avatar/" + name + ".png");
					persons.put(name, person);
				}
			}
			List<JsonObject> vs = videosOf(t);
			JsonObject o = new JsonObject();
			o.add("tag", pick(t, "id", "name"));
			o.addProperty("newvideo", String.valueOf(vs.size()));
			o.addProperty("newperson", String.valueOf(persons.size()));
			o.add("video", videoList(vs.subList(0, Math.min(3, vs.size()))));
			o.add("persons", new Gson().toJsonTree(persons.values()));
			a.add(o);
		}
		return a;
	}

	private <T> List<T> pageOf(List<T> list, Map<String, String> p) {
		int pg = Math.max(1, num(p.get("pg")));
		int from = Math.min((pg - 1) * page, list.size());
		return new ArrayList<>(list.subList(from, Math.min(from + page, list.size())));
	}

	private JsonObject video(String id) {
		for (JsonObject v : videos) {
			if (v.get("id").getAsString().equals(id)) return v;
		}
		return null;
	}

	/** The entry of a catalog list ("lives", "sites") with this id, or null. */
	private JsonObject entry(String list, String id) {
		for (JsonElement e : catalog.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	/** A long-form media (catalog "medias"), whose episodes play and download like videos. */
	private JsonObject media(String id) {
		for (JsonElement m : catalog.getAsJsonArray("medias")) {
			if (m.getAsJsonObject().get("id").getAsString().equals(id)) return m.getAsJsonObject();
		}
		return null;
	}

	/** A video, else a media episode (by its id, or by its media's id and num), else the media. */
	private JsonObject video(String id, String num) {
		if (video(id) != null) return video(id);
		for (JsonElement m : catalog.getAsJsonArray("medias")) {
			for (JsonElement e : m.getAsJsonObject().getAsJsonArray("episodes")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("id").getAsString().equals(id) || m.getAsJsonObject().get("id").getAsString().equals(id) && o.get("num").getAsString().equals(num)) return o;
			}
		}
		return media(id);
	}

	private JsonObject tag(String id) {
		for (JsonObject t : tags) {
			if (t.get("id").getAsString().equals(id)) return t;
		}
		return null;
	}

	private static JsonObject ok(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.addProperty("retcode", "200");
		o.addProperty("retmsg", "ok");
		if (key != null) o.add(key, value);
		return o;
	}

	private static JsonObject fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("retcode", code);
		o.addProperty("retmsg", msg);
		return o;
	}

	private static JsonObject merge(JsonObject data) {
		JsonObject o = data.deepCopy();
		o.addProperty("retcode", "200");
		o.addProperty("retmsg", "ok");
		return o;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (from.has(k)) o.add(k, from.get(k));
		}
		return o;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Compares dotted versions number by number: positive when a is newer than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> m = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) return m;
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** The bytes served for an APK path: a placeholder package, whose MD5 the update answer gives. */
	private static byte[] apk(String path) {
		// The served package is one short line of text, not a zip archive, so unlike a real update
		// package it cannot be installed. Only its MD5 agrees with the md5 field of the update
		// answer.
		return ("PK stand-in package " + path).getBytes(StandardCharsets.UTF_8);
	}

	private static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A short MP4-framed payload (an ftyp box, then a free box) served with Range support. */
	private void media(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
		Integer size;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean whole;
		synchronized (this) {
			size = mediaSizes.get(name);
			whole = wholeMedia;
			requests.computeIfAbsent(path, k -> new ArrayList<>()).add(new HashMap<>(Map.of("Range", String.valueOf(range))));
			if (refusedMedia.contains(name)) {
				send(ex, 403, "text/plain", new byte[0], null);
				return;
			}
		}
		int n = size == null ? 64 * 1024 : size;
		ByteBuffer b = ByteBuffer.allocate(n);
		// The body holds only an ftyp box and one free box that fills the rest of the size with
		// zero bytes. It has no media track, so unlike a real media file it plays nothing,
		// although its size and byte ranges match what plays() announced.
		b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
		b.putInt(n - 24).put("free".getBytes(StandardCharsets.US_ASCII));
		byte[] all = b.array();
		Matcher m = range == null || whole ? null : RANGE.matcher(range);
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			int from = m.group(1).isEmpty() ? Math.max(0, n - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
			int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
			if (from >= n || from > to) {
				send(ex, 416, "video/mp4", new byte[0], "bytes */" + n);
				return;
			}
			byte[] part = new byte[to - from + 1];
			System.arraycopy(all, from, part, 0, part.length);
			send(ex, 206, "video/mp4", part, "bytes " + from + "-" + to + "/" + n, name);
		} else {
			send(ex, 200, "video/mp4", all, null, name);
		}
	}

	/** A media answer; while its file is held, the first half goes out and the rest once released. */
	private void send(HttpExchange ex, int code, String type, byte[] body, String contentRange, String media) throws IOException {
		boolean held;
		synchronized (this) {
			held = heldMedia.contains(media);
		}
		if (!held) {
			send(ex, code, type, body, contentRange);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body, 0, body.length / 2);
			os.flush();
			synchronized (this) {
				while (heldMedia.contains(media)) {
					wait();
				}
			}
			os.write(body, body.length / 2, body.length - body.length / 2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A small solid-colour PNG, its colour taken from the path. */
	static byte[] png(int seed) throws IOException {
		int w = 160;
		int h = 90;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (0x60 + (seed & 0x7f));
				row[2 + x * 3] = (byte) (0x60 + ((seed >> 8) & 0x7f));
				row[3 + x * 3] = (byte) (0x60 + ((seed >> 16) & 0x7f));
			}
			for (int y = 0; y < h; y++) z.write(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, String contentRange) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (type.startsWith("video/")) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (contentRange != null) ex.getResponseHeaders().set("Content-Range", contentRange);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!head) os.write(body);
		}
	}
}
