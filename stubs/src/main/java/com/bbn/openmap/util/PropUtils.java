// Stand-in for OpenMap's com.bbn.openmap.util.PropUtils: a plain replacement with the members this program calls.
package com.bbn.openmap.util;

import com.bbn.openmap.PropertyConsumer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/** Helpers for reading and writing settings under a prefix. */
public final class PropUtils {

	private PropUtils() {
	}

	/** "prefix." for a prefix, "" for none. */
	public static String getScopedPropertyPrefix(String prefix) {
		return prefix == null || prefix.isEmpty() ? "" : prefix + ".";
	}

	public static String getScopedPropertyPrefix(PropertyConsumer pc) {
		return getScopedPropertyPrefix(pc.getPropertyPrefix());
	}

	public static String[] stringArrayFromProperty(String value, String separators) {
		List<String> list = new ArrayList<String>();
		if (value != null) {
			StringTokenizer st = new StringTokenizer(value, separators);
			while (st.hasMoreTokens()) {
				list.add(st.nextToken());
			}
		}
		return list.toArray(new String[0]);
	}

	public static boolean booleanFromProperties(Properties props, String key, boolean def) {
		String s = props.getProperty(key);
		return s == null ? def : Boolean.parseBoolean(s.trim());
	}

	public static int intFromProperties(Properties props, String key, int def) {
		String s = props.getProperty(key);
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double doubleFromProperties(Properties props, String key, double def) {
		String s = props.getProperty(key);
		try {
			return s == null ? def : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A color written as hex ARGB ("ff00ff00") or RGB, or the default. */
	public static Color parseColor(String s, Color def) {
		if (s == null || s.trim().isEmpty()) {
			return def;
		}
		try {
			long v = Long.parseLong(s.trim().replace("#", ""), 16);
			return new Color((int) v, s.trim().replace("#", "").length() > 6);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String getProperty(Color c) {
		return c == null ? "" : String.format("%08x", c.getRGB());
	}
}
