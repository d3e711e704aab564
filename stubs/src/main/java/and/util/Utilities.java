// Stand-in for the and library's Utilities: static helpers for numbers, dates and quarters, files and streams, MD5 sums and plane geometry.
package and.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.awt.geom.Point2D;
import java.util.Calendar;
import java.util.Date;

public final class Utilities {

	private static final long MS_IN_DAY = 24L * 60 * 60 * 1000;

	private Utilities() {
	}

	// ---- numbers

	/** Rounds half up to the given number of decimals. */
	public static double round(double value, int scale) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** Rounds half up to the given number of decimals, as a float. */
	public static float round(float value, int scale) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}

	/** Rounds half up to a whole number. */
	public static double round(double value) {
		return round(value, 0);
	}

	public static double sqr(double x) {
		return x * x;
	}

	public static double cubic(double x) {
		return x * x * x;
	}

	/** The cubic Bezier curve of the four control values q at t (0..1). */
	public static float cubicBezier(float t, float[] q) {
		float u = 1 - t;
		return u * u * u * q[0] + 3 * u * u * t * q[1] + 3 * u * t * t * q[2] + t * t * t * q[3];
	}

	/** Strips blanks (also inside, as in "1 234,5") and takes ',' as the decimal point. */
	private static String numberText(String s) {
		if (s == null) {
			return "";
		}
		return s.trim().replace('\u00A0', ' ').replace(" ", "").replace(',', '.');
	}

	/** The number in the text; 0 for null, empty or unreadable text. */
	public static double parseDouble(String s) {
		String t = numberText(s);
		if (t.length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(t);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float parseFloat(String s) {
		return (float) parseDouble(s);
	}

	/** The whole number in the text (a fraction is cut off); 0 for null, empty or unreadable text. */
	public static int parseInt(String s) {
		return (int) parseLong(s);
	}

	public static long parseLong(String s) {
		String t = numberText(s);
		if (t.length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(t);
		} catch (NumberFormatException e) {
			return (long) parseDouble(t);
		}
	}

	/** Cuts a string to the given length; null stays null. */
	public static String truncate(String s, int length) {
		if (s != null && s.length() > length) {
			return s.substring(0, length);
		}
		return s;
	}

	/** Elapsed milliseconds as H:mm:ss.SSS. */
	public static String timeFormat(long ms) {
		long h = ms / 3600000;
		long m = ms / 60000 % 60;
		long s = ms / 1000 % 60;
		return String.format("%d:%02d:%02d.%03d", h, m, s, ms % 1000);
	}

	// ---- dates and quarters (quarter 0 means the whole year)

	private static Date date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, 0, 0, 0);
		return c.getTime();
	}

	/** First day (00:00) of the quarter 1..4, or of the year for quarter 0. */
	public static Date getStartDateQuarter(int quarter, int year) {
		if (quarter < 1 || quarter > 4) {
			return date(year, Calendar.JANUARY, 1);
		}
		return date(year, (quarter - 1) * 3, 1);
	}

	/** Last day (00:00) of the quarter 1..4, or of the year for quarter 0. */
	public static Date getEndDateQuarter(int quarter, int year) {
		if (quarter < 1 || quarter > 4) {
			return date(year, Calendar.DECEMBER, 31);
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date(year, quarter * 3, 1));
		c.add(Calendar.DAY_OF_MONTH, -1);
		return c.getTime();
	}

	/** Days in the quarter 1..4 of the year, or in the whole year for quarter 0. */
	public static int daysOfQuarter(int year, int quarter) {
		return days(getStartDateQuarter(quarter, year), getEndDateQuarter(quarter, year));
	}

	/** The quarter (1..4) of the date; 0 for no date. */
	public static int getQuarter(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.MONTH) / 3 + 1;
	}

	/** The date at 00:00:00.000 of its day. */
	public static Date roundDate(Date date) {
		return roundDate(date, false);
	}

	/** The date at the start (00:00:00.000) or, with end set, at the end (23:59:59.999) of its day. */
	public static Date roundDate(Date date, boolean end) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
		c.set(Calendar.MINUTE, end ? 59 : 0);
		c.set(Calendar.SECOND, end ? 59 : 0);
		c.set(Calendar.MILLISECOND, end ? 999 : 0);
		return c.getTime();
	}

	/** Days from the first to the last date, both counted. */
	private static int days(Date from, Date to) {
		long a = roundDate(from).getTime();
		long b = roundDate(to).getTime();
		return (int) Math.round((b - a) / (double) MS_IN_DAY) + 1;
	}

	/**
	 * Part of the year covered by the dates within the period: the days of [start, end] that fall
	 * in the quarter 1..4 of the year (or in the whole year for another period), divided by the
	 * days of the year. Without dates the whole period is taken.
	 */
	public static double getPeriodCalc(Date start, Date end, int year, int period) {
		int q = period >= 1 && period <= 4 ? period : 0;
		Date ps = getStartDateQuarter(q, year);
		Date pe = getEndDateQuarter(q, year);
		Date s = start == null || roundDate(start).before(ps) ? ps : roundDate(start);
		Date e = end == null || roundDate(end).after(pe) ? pe : roundDate(end);
		if (e.before(s)) {
			return 0;
		}
		return days(s, e) / (double) daysOfQuarter(year, 0);
	}

	// ---- files and streams

	/** The folder part of a path, with its trailing separator; "" when there is none. */
	public static String extractFilePath(String fileName) {
		int i = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return i < 0 ? "" : fileName.substring(0, i + 1);
	}

	/** The name part of a path. */
	public static String extractFileName(String fileName) {
		int i = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(i + 1);
	}

	/** The extension of the name, without the dot; "" when there is none. */
	public static String getFileExtension(String fileName) {
		String name = extractFileName(fileName);
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}

	/** The name with its extension replaced by ext (given with its dot; "" drops the extension). */
	public static String changeFileExtension(String fileName, String ext) {
		String name = extractFileName(fileName);
		int i = name.lastIndexOf('.');
		String base = i < 0 ? fileName : fileName.substring(0, fileName.length() - name.length() + i);
		return base + (ext == null ? "" : ext);
	}

	/**
	 * The folder URL for a resource: for a resource inside a jar, the folder that holds the jar;
	 * otherwise the folder of the resource.
	 */
	public static URL getDirFromResource(URL resource) throws MalformedURLException {
		String s = resource.toExternalForm();
		if (s.startsWith("jar:")) {
			int bang = s.indexOf("!/");
			s = bang < 0 ? s.substring(4) : s.substring(4, bang);
		}
		int i = s.lastIndexOf('/');
		return new URL(s.substring(0, i + 1));
	}

	/** Copies the stream to its end; returns the number of bytes. */
	public static int copyStream(OutputStream out, InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		int total = 0;
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			total += n;
		}
		return total;
	}

	/** Reads into the buffer until it is full or the stream ends; returns the number of bytes. */
	public static int readBytes(InputStream in, byte[] buffer) throws IOException {
		int pos = 0;
		while (pos < buffer.length) {
			int n = in.read(buffer, pos, buffer.length - pos);
			if (n < 0) {
				break;
			}
			pos += n;
		}
		return pos;
	}

	/** Fills the buffer from the stream; returns the number of bytes read. */
	public static int read(InputStream in, byte[] buffer) throws IOException {
		return readBytes(in, buffer);
	}

	// ---- MD5

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** MD5 of the text (UTF-8) as 32 lower-case hex digits. */
	public static String printMD5(String s) throws NoSuchAlgorithmException {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	/** MD5 of the file's contents as 32 lower-case hex digits. */
	public static String fileMD5(File file) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return hex(md.digest());
	}

	// ---- plane geometry

	/** The point (x, y) turned by angle (radians, counter-clockwise) around (cx, cy). */
	public static Point2D.Double rotatePoint(double cx, double cy, double x, double y, double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double dx = x - cx;
		double dy = y - cy;
		return new Point2D.Double(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos);
	}

	/** Distance from the point (x, y) to the line through p1 and p2. */
	public static double distance(double x, double y, Point2D p1, Point2D p2) {
		double dx = p2.getX() - p1.getX();
		double dy = p2.getY() - p1.getY();
		double len = Math.hypot(dx, dy);
		if (len == 0) {
			return Math.hypot(x - p1.getX(), y - p1.getY());
		}
		return Math.abs(dy * (x - p1.getX()) - dx * (y - p1.getY())) / len;
	}

	public static double getDistance(Point2D p1, Point2D p2) {
		return p1.distance(p2);
	}

	/**
	 * Crossing of the segments p1-p2 and p3-p4. The crossing point of their lines goes to result.
	 * @return 1 when the segments cross, -1 when only their lines cross, 0 when they are parallel
	 */
	public static int checkIntersection(Point2D p1, Point2D p2, Point2D p3, Point2D p4, Point2D result) {
		double d1x = p2.getX() - p1.getX();
		double d1y = p2.getY() - p1.getY();
		double d2x = p4.getX() - p3.getX();
		double d2y = p4.getY() - p3.getY();
		double den = d1x * d2y - d1y * d2x;
		if (den == 0) {
			return 0;
		}
		double ex = p3.getX() - p1.getX();
		double ey = p3.getY() - p1.getY();
		double t = (ex * d2y - ey * d2x) / den;
		double u = (ex * d1y - ey * d1x) / den;
		if (result != null) {
			result.setLocation(p1.getX() + t * d1x, p1.getY() + t * d1y);
		}
		return t >= 0 && t <= 1 && u >= 0 && u <= 1 ? 1 : -1;
	}
}
