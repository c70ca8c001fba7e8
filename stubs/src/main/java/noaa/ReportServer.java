/*
 * Stand-in for NOAA's decoded METAR report server, which cannot be reached here. The launcher reads
 * ftp://tgftp.nws.noaa.gov/data/observations/metar/decoded/CODE.TXT through the JVM's ftp proxy
 * settings, which turn that read into an HTTP request for the whole URL to this server. For a code
 * that the station table knows, it composes the report now, with a wind drawn per request; an
 * unknown code gets 404.
 *
 * Usage: java noaa.ReportServer PORT [STATION_TABLE]   (default /usr/share/weather-util/stations.gz)
 */
package noaa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class ReportServer {

	static final String DEFAULT_TABLE = "/usr/share/weather-util/stations.gz";
	static final Pattern REPORT_PATH = Pattern.compile(".*/decoded/([A-Za-z0-9]{4})\\.TXT");
	static final Pattern LOCATION = Pattern.compile("\\(\\s*(-?[0-9.]+)\\s*,\\s*(-?[0-9.]+)\\s*\\)");
	static final String[] COMPASS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

	/** A station of the table: its description and location in radians. */
	record Station(String description, double latitude, double longitude) {
	}

	final Map<String, Station> stations;
	final Random random = new Random();
	final HttpServer server;

	public ReportServer(int port, String table) throws IOException {
		stations = readTable(table);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ReportServer server = new ReportServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_TABLE);
		System.out.println("METAR report stand-in on port " + args[0] + " with " + server.stations.size() + " stations");
	}

	/** Reads the [code] sections of the table that have a description and a location. */
	static Map<String, Station> readTable(String table) throws IOException {
		Map<String, Station> stations = new HashMap<>();
		InputStream in = new FileInputStream(table);
		if (table.endsWith(".gz")) in = new GZIPInputStream(in);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String code = null, description = null, line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					code = line.substring(1, line.length() - 1).toUpperCase(Locale.ROOT);
					description = null;
				} else if (code != null && line.startsWith("description = ")) {
					description = line.substring(14).replaceAll("[()]", "");
				} else if (code != null && description != null && line.startsWith("location = ")) {
					Matcher m = LOCATION.matcher(line);
					if (m.find())
						stations.put(code, new Station(description, Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))));
				}
			}
		}
		return stations;
	}

	void handle(HttpExchange exchange) throws IOException {
		Matcher m = REPORT_PATH.matcher(exchange.getRequestURI().getPath());
		String code = m.matches() ? m.group(1).toUpperCase(Locale.ROOT) : null;
		Station station = code == null ? null : stations.get(code);
		byte[] body = (station == null ? "Not Found\n" : report(code, station, ZonedDateTime.now(ZoneOffset.UTC)))
				.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(station == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The decoded report of a station at the given time, with a wind drawn now. */
	String report(String code, Station station, ZonedDateTime time) {
		int speed = random.nextInt(36);
		int direction = 10 * (1 + random.nextInt(36));
		boolean variable = speed > 0 && speed < 7 && random.nextInt(4) == 0;
		int gust = speed > 10 && random.nextInt(4) == 0 ? speed + 5 + random.nextInt(15) : 0;

		String windGroup, windLine;
		if (speed == 0) {
			windGroup = "00000KT";
			windLine = "Wind: Calm:0";
		} else {
			windGroup = (variable ? "VRB" : String.format("%03d", direction)) + String.format("%02d", speed)
					+ (gust > 0 ? String.format("G%02d", gust) : "") + "KT";
			windLine = "Wind: from the " + (variable ? "variable direction" : COMPASS[(int) Math.round(direction / 22.5) % 16]
					+ " (" + String.format("%03d", direction) + " degrees)") + " at " + Math.round(speed * 1.15078) + " MPH ("
					+ speed + " KT)" + (gust > 0 ? " gusting to " + Math.round(gust * 1.15078) + " MPH (" + gust + " KT)" : "") + ":0";
		}
		int temperature = (int) Math.round(30 - 40 * Math.abs(Math.sin(station.latitude()))) + random.nextInt(7) - 3;
		int pressure = 995 + random.nextInt(35);

		StringBuilder report = new StringBuilder();
		// The position line always ends in 0M here, whereas NOAA's decoded reports give the
		// station's elevation.
		report.append(station.description()).append(" (").append(code).append(") ")
				.append(angle(station.latitude(), 2, 'N', 'S')).append(' ')
				.append(angle(station.longitude(), 3, 'E', 'W')).append(" 0M\n");
		report.append(time.format(DateTimeFormatter.ofPattern("MMM dd, yyyy - hh:mm a 'UTC' / yyyy.MM.dd HHmm 'UTC'", Locale.US))).append('\n');
		report.append(windLine).append('\n');
		report.append("Temperature: ").append(Math.round(temperature * 1.8 + 32)).append(" F (").append(temperature).append(" C)\n");
		// Pressure is written in hPa only, and no visibility, sky, dew point or humidity lines are
		// written, whereas NOAA's decoded reports give the altimeter in inches of mercury as well
		// and usually carry those lines.
		report.append("Pressure (altimeter): ").append(pressure).append(" hPa\n");
		report.append("ob: ").append(code).append(' ').append(time.format(DateTimeFormatter.ofPattern("ddHHmm'Z'")))
				.append(' ').append(windGroup).append(" 9999 Q").append(pressure).append('\n');
		report.append("cycle: ").append(time.format(DateTimeFormatter.ofPattern("HH"))).append('\n');
		return report.toString();
	}

	/** An angle in radians as degrees and minutes, "DD-MMN" or "DDD-MMW". */
	static String angle(double radians, int width, char positive, char negative) {
		long minutes = Math.round(Math.abs(Math.toDegrees(radians)) * 60);
		return String.format("%0" + width + "d-%02d%c", minutes / 60, minutes % 60, radians < 0 ? negative : positive);
	}
}
