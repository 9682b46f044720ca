/*
 * Serves both requests from a single HttpServer context whose handler dispatches on the raw path
 * and closes the exchange in every case. Each answer is computed from the coordinates or the key
 * alone, so repeated requests for the same place agree, except for the observation time, which is
 * measured back from the current clock.
 */
package com.allarix.wp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Locale;

/**
 * A stand-in for the weather service, NOT the real one: a small HTTP server on 127.0.0.1 (a free
 * port) that answers the two requests AWProvider makes, so runs and tests need no outside network.
 * Point AWProvider at it with the system property {@code weather.api.base} set to
 * {@link #baseUrl()}.
 * <ul>
 * <li>GET /locations/v1/cities/geoposition/search.json?q=LAT%2CLON&amp;apikey=... gives
 * {"Key", "LocalizedName"}: the key encodes the coordinates rounded to 0.01 degree, the name is
 * "Lat 69.65 Lon 18.96". A q that is not two numbers in range gives 400.</li>
 * <li>GET /currentconditions/v1/{key}.json?apikey=... gives a one-element array
 * [{"WeatherText", "WeatherIcon", "EpochTime", "MobileLink"}]. Text and icon (1..44) follow from
 * the key alone; the observation time is 5..54 minutes (also from the key) before this machine's
 * clock. A key that is not one this server hands out gives 404.</li>
 * <li>Any other path gives 404.</li>
 * </ul>
 */
public final class WeatherStub {

	private static final String GEO_PATH = "/locations/v1/cities/geoposition/search.json";
	private static final String CURRENT_PREFIX = "/currentconditions/v1/";

	/** Weather texts by icon number; null marks numbers the service does not use. */
	private static final String[] TEXTS = {
		null, "Sunny", "Mostly sunny", "Partly sunny", "Intermittent clouds", "Hazy sunshine",
		"Mostly cloudy", "Cloudy", "Dreary", null, null, "Fog", "Showers",
		"Mostly cloudy w/ showers", "Partly sunny w/ showers", "Thunderstorms",
		"Mostly cloudy w/ t-storms", "Partly sunny w/ t-storms", "Rain", "Flurries",
		"Mostly cloudy w/ flurries", "Partly sunny w/ flurries", "Snow", "Mostly cloudy w/ snow",
		"Ice", "Sleet", "Freezing rain", null, null, "Rain and snow", "Hot", "Cold", "Windy",
		"Clear", "Mostly clear", "Partly cloudy", "Intermittent clouds", "Hazy moonlight",
		"Mostly cloudy", "Partly cloudy w/ showers", "Mostly cloudy w/ showers",
		"Partly cloudy w/ t-storms", "Mostly cloudy w/ t-storms", "Mostly cloudy w/ flurries",
		"Mostly cloudy w/ snow",
	};

	private static final long LAT_STEPS = 18001; // -90.00 .. 90.00
	private static final long LON_STEPS = 36001; // -180.00 .. 180.00

	private final HttpServer mServer;

	private WeatherStub(HttpServer server) {
		mServer = server;
	}

	/** Binds 127.0.0.1 on a free port and starts answering. */
	public static WeatherStub start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		WeatherStub stub = new WeatherStub(server);
		server.createContext("/", stub::handle);
		server.start();
		return stub;
	}

	/** For example http://127.0.0.1:40123, without a trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Stops answering at once; requests after this are refused. */
	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 405, "{\"Message\":\"GET only\"}");
			} else if (GEO_PATH.equals(path)) {
				String body = geoposition(param(query, "q"));
				send(ex, body != null ? 200 : 400, body != null ? body : "{\"Message\":\"bad q\"}");
			} else if (path.startsWith(CURRENT_PREFIX) && path.endsWith(".json")) {
				String key = path.substring(CURRENT_PREFIX.length(), path.length() - ".json".length());
				String body = currentConditions(key);
				send(ex, body != null ? 200 : 404, body != null ? body : "{\"Message\":\"unknown key\"}");
			} else {
				send(ex, 404, "{\"Message\":\"not found\"}");
			}
		} finally {
			ex.close();
		}
	}

	/** The answer for q "lat,lon", or null if q is not two numbers in range. */
	private static String geoposition(String q) {
		if (q == null) {
			return null;
		}
		String[] parts = q.split(",");
		if (parts.length != 2) {
			return null;
		}
		double lat, lon;
		try {
			lat = Double.parseDouble(parts[0].trim());
			lon = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (!(Math.abs(lat) <= 90) || !(Math.abs(lon) <= 180)) {
			return null;
		}
		long latStep = Math.round(lat * 100) + 9000;
		long lonStep = Math.round(lon * 100) + 18000;
		long key = latStep * LON_STEPS + lonStep;
		String name = String.format(Locale.US, "Lat %.2f Lon %.2f", (latStep - 9000) / 100.0, (lonStep - 18000) / 100.0);
		return "{\"Key\":\"" + key + "\",\"LocalizedName\":\"" + name + "\"}";
	}

	/** The answer for a key from geoposition, or null if the key is not one. */
	private String currentConditions(String keyText) {
		long key;
		try {
			key = Long.parseLong(keyText);
		} catch (NumberFormatException e) {
			return null;
		}
		if (key < 0 || key >= LAT_STEPS * LON_STEPS) {
			return null;
		}
		long mix = (key * 0x9E3779B97F4A7C15L) >>> 17;
		int icon = 1 + (int) (mix % 44);
		while (TEXTS[icon] == null) {
			icon = icon % 44 + 1;
		}
		long minutesAgo = 5 + (mix / 44) % 50;
		long epoch = Instant.now().getEpochSecond() - minutesAgo * 60;
		String link = baseUrl() + "/en/current-weather/" + key + "?lang=en-us";
		return "[{\"WeatherText\":\"" + TEXTS[icon] + "\",\"WeatherIcon\":" + icon
				+ ",\"EpochTime\":" + epoch + ",\"MobileLink\":\"" + link + "\"}]";
	}

	private static String param(String rawQuery, String name) {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
