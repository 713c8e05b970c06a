package com.obrilor.video.das;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data access service: sends a request of the content API in the background, maps the JSON answer
 * onto the entity class of the request and calls the handler on the main thread. A null handler
 * drops the answer. Error codes: 100 no network, 102 the request failed (no answer or an HTTP
 * status other than 200), 103 the answer is not the entity's JSON, 104 a retcode other than "200"
 * that is not a number (a numeric retcode is passed on as the code).
 */
public class FSDas {
	private static final String TAG = "FSDas";

	public static final int ERR_NO_NETWORK = 100;
	public static final int ERR_REQUEST = 102;
	public static final int ERR_PARSE = 103;
	public static final int ERR_RETCODE = 104;

	/**
	 * Applies to connecting and to reading separately, so one attempt can take up to 30 s.
	 */
	private static final int TIMEOUT = 15000;

	/** Requests whose screens show the stored answer when the network one fails. */
	private static final EnumSet<FSDasReq> CACHED = EnumSet.of(FSDasReq.KK_PI_VIDEO_TITLEBAR,
			FSDasReq.KK_PI_VIDEO_HSTREAM, FSDasReq.KK_PI_VIDEO_HSTANCE, FSDasReq.KK_PI_USER_TOPICS,
			FSDasReq.KK_PI_MY_TAG, FSDasReq.KK_PI_KANDIAN, FSDasReq.KK_PI_SEARCHTAAG, FSDasReq.KK_PI_COMMENTS);

	private static FSDas instance = null;

	/**
	 * A cached pool: each request gets a thread at once, and idle threads are reused.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private final Gson gson = new Gson();

	private Context context = null;

	/** Parameters every request carries: client type, version and the user's sex choice. */
	private FSHttpParams common = null;

	public static synchronized FSDas getInstance() {
		if (instance == null) {
			instance = new FSDas();
		}
		return instance;
	}

	/** Called at start and again when the common parameters change (the sex choice). */
	public void init(Context context) {
		// The application context, so the singleton keeps no activity alive.
		this.context = context.getApplicationContext();
		common = FSHttpParams.newParams().put("cl", FSApp.getInstance().getType())
				.put("ve", FSApp.getInstance().getVersion())
				.put("uc", String.valueOf(FSPreference.getInstance().getInt(FSPreference.PrefID.KK_PREF_SEX)));
	}

	/** GET of the request with params (may be null); returns the URL that SResp.getUrl() will carry. */
	public String get(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException {
		// This exact string is also the cache key, so the same parameters in another order miss
		// the stored answer. With no parameters at all the URL ends in a bare "?".
		String url = req.getPath() + "?" + query(params);
		send(url, null, req.getEntityClass(), req.getMaxRetryCount(), CACHED.contains(req), handler);
		return url;
	}

	/** POST of the request with params as a form body; returns the request's URL. */
	public String post(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException {
		// POST answers are never cached.
		send(req.getPath(), query(params), req.getEntityClass(), req.getMaxRetryCount(), false, handler);
		return req.getPath();
	}

	/** GET of a complete URL; a JSON array answers a List of entityClass. */
	public String get(String url, Class<?> entityClass, FSHandler handler) throws FSDasException {
		// One attempt and no cache for a complete URL.
		send(url, null, entityClass, 1, false, handler);
		return url;
	}

	private String query(FSHttpParams params) {
		String q = params == null ? "" : params.encode();
		String c = common == null ? "" : common.encode();
		// Example: a=1 and b=2 give a=1&b=2; when one side is empty the other is used alone, with
		// no stray "&".
		return q.length() == 0 ? c : (c.length() == 0 ? q : q + "&" + c);
	}

	private void send(final String url, final String body, final Class<?> cls, final int times,
			final boolean cached, final FSHandler handler) throws FSDasException {
		if (context == null) {
			// Thrown on the calling thread before anything is queued, so the handler is never
			// called.
			throw new FSDasException("FSDas is not initialised");
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				request(url, body, cls, times, cached, handler);
			}
		});
	}

	private void request(String url, String body, Class<?> cls, int times, boolean cached, FSHandler handler) {
		if (!FSDevice.Network.isAvailable(context)) {
			fail(url, cls, cached, handler, ERR_NO_NETWORK, "no network");
			return;
		}
		long start = System.currentTimeMillis();
		String text = null;
		String err = null;
		// At least one attempt even when the retry count is 0 or less; the loop stops at the first
		// answer, and err keeps the last failure's message.
		for (int i = 0; i < Math.max(1, times) && text == null; i++) {
			try {
				text = fetch(url, body);
			} catch (IOException e) {
				err = e.getMessage();
				FSLogcat.d(TAG, "attempt " + (i + 1) + " of " + url + " failed: " + err);
			}
		}
		if (text == null) {
			fail(url, cls, cached, handler, ERR_REQUEST, err);
			return;
		}
		Object entity;
		try {
			entity = parse(text, cls);
		} catch (Exception e) {
			fail(url, cls, cached, handler, ERR_PARSE, e.getMessage());
			return;
		}
		// Only FSBaseEntity answers are checked; lists and other classes pass as they are.
		if (entity instanceof FSBaseEntity && !"200".equals(((FSBaseEntity) entity).getRetcode())) {
			FSBaseEntity base = (FSBaseEntity) entity;
			int code;
			try {
				// Example: retcode "404" gives code 404, while "x" gives 104.
				code = Integer.parseInt(base.getRetcode());
			} catch (NumberFormatException e) {
				code = ERR_RETCODE;
			}
			fail(url, cls, cached, handler, code, base.getRetmsg());
			return;
		}
		// Stored only after the retcode check, so a server error never replaces the last good
		// copy.
		if (cached) {
			FSCache.getInstance().put(url, text);
		}
		// The time covers every attempt and the parsing.
		deliver(handler, new FSHandler.SResp(url, entity, System.currentTimeMillis() - start,
				FSHandler.SResp.Type.NETWORK));
	}

	/** Reports a failure, after the stored answer of a cached request if there is one. */
	private void fail(String url, Class<?> cls, boolean cached, FSHandler handler, int code, String msg) {
		FSLogcat.d(TAG, url + " failed: " + code + " " + msg);
		// A cached request with a stored answer gets onSuccess with Type.CACHE first and then
		// onFailed, in that order on the main thread.
		String text = cached ? FSCache.getInstance().get(url) : null;
		if (text != null) {
			try {
				deliver(handler, new FSHandler.SResp(url, parse(text, cls), 0, FSHandler.SResp.Type.CACHE));
			} catch (Exception e) {
				// A stored answer that no longer parses is skipped; the failure is still reported.
				FSLogcat.d(TAG, "bad cache of " + url, e);
			}
		}
		deliver(handler, new FSHandler.EResp(url, code, msg));
	}

	private Object parse(String text, Class<?> cls) {
		JsonElement json = JsonParser.parseString(text);
		// A top-level array becomes a List with each element mapped to cls; any other JSON that is
		// not an object is rejected.
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement e : json.getAsJsonArray()) {
				list.add(gson.fromJson(e, cls));
			}
			return list;
		}
		if (!json.isJsonObject()) {
			throw new IllegalArgumentException("not a JSON object: " + text);
		}
		return gson.fromJson(json, cls);
	}

	private String fetch(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				// A body turns the request into a form POST; without one it is a GET.
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				try {
					os.write(body.getBytes("UTF-8"));
				} finally {
					os.close();
				}
			}
			int status = conn.getResponseCode();
			// Any status other than 200 counts as a failed attempt and is retried.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				// Decoded as UTF-8 whatever charset the answer declares.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Runs in every case, also after an error status.
			conn.disconnect();
		}
	}

	private void deliver(final FSHandler handler, final Object resp) {
		// The request has already run, so a cached request still stores its answer when there is
		// no handler.
		if (handler == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (resp instanceof FSHandler.SResp) {
					handler.onSuccess((FSHandler.SResp) resp);
				} else {
					handler.onFailed((FSHandler.EResp) resp);
				}
			}
		});
	}
}
