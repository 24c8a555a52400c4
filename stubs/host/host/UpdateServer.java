package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's part: a small working replacement for the maker's update server, on loopback. It
 * holds the latest release of the app and answers CheckUpdate's version check from the request's
 * own parameters, and serves the release's APK. The app keeps its URLs: Java's proxy settings
 * point them here (see {@link #useAsProxy()}).
 */
public class UpdateServer {
	private final HttpServer mServer;
	private final int mVersionCode;
	private final String mVersionName;
	private final String mReleaseNote;
	private final byte[] mApk;

	public UpdateServer(int versionCode, String versionName, String releaseNote, byte[] apk) throws IOException {
		mVersionCode = versionCode;
		mVersionName = versionName;
		mReleaseNote = releaseNote;
		mApk = apk;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Sends the app's HTTP requests, whatever host they name, to this server. */
	public UpdateServer useAsProxy() {
		System.setProperty("http.proxyHost", mServer.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = exchange.getRequestHeaders().getFirst("Host");
		try {
			if (uri.getPath().endsWith("/Check_ProductVer.asp")) {
				send(exchange, check(query(uri), "http://" + host + "/download/SmartSearch.apk")
						.toString().getBytes(StandardCharsets.UTF_8));
			} else if (uri.getPath().equals("/download/SmartSearch.apk")) {
				send(exchange, mApk);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (JSONException | NumberFormatException e) {
			exchange.sendResponseHeaders(400, -1);
		}
		exchange.close();
	}

	/** Code 1 with the release when it is newer than the caller's Ver_Code, else code 0. */
	private JSONObject check(Map<String, String> params, String downloadUrl) throws JSONException {
		boolean newer = mVersionCode > Integer.parseInt(params.get("Ver_Code"));
		JSONObject answer = new JSONObject();
		answer.put("RESULT", new JSONObject().put("CODE", newer ? "1" : "0")
				.put("MESSAGE", newer ? "A new version is available." : "This is the latest version."));
		if (newer) {
			answer.put("RELEASE_INFO", new JSONObject()
					.put("VERSION_CODE", String.valueOf(mVersionCode))
					.put("VERSION_NAME", mVersionName)
					.put("RELEASE_NOTE", mReleaseNote)
					.put("DOWNLOAD_URL", downloadUrl));
		}
		return answer;
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> params = new HashMap<>();
		if (uri.getQuery() != null) {
			for (String pair : uri.getQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
