// Stand-in for OpenMap's com.bbn.openmap.Environment: a plain replacement with the members this program calls.
package com.bbn.openmap;

import java.util.Properties;

/** Settings shared by the whole map program (the default view, the last chosen folder, ...). */
public class Environment extends Properties {

	private static final long serialVersionUID = 1L;

	public static final String Projection = "openmap.Projection";
	public static final String Latitude = "openmap.Latitude";
	public static final String Longitude = "openmap.Longitude";
	public static final String Scale = "openmap.Scale";
	public static final String Width = "openmap.Width";
	public static final String Height = "openmap.Height";

	private static final Environment env = new Environment();
	private static I18n i18n = new BasicI18n();

	public static Environment getInstance() {
		return env;
	}

	/** Takes over the view settings (openmap.*) and other plain settings of the given properties. */
	public static void init(Properties props) {
		if (props == null) {
			return;
		}
		for (String key : props.stringPropertyNames()) {
			if (key.indexOf('.') < 0 || key.startsWith("openmap.")) {
				env.setProperty(key, props.getProperty(key));
			}
		}
	}

	public static String get(String key) {
		return env.getProperty(key);
	}

	public static String get(String key, String def) {
		return env.getProperty(key, def);
	}

	public static void set(String key, String value) {
		env.setProperty(key, value);
	}

	/**
	 * This always gives false here; OpenMap's Environment answers whether the map runs in an
	 * applet.
	 */
	public static boolean isApplet() {
		return false;
	}

	public static I18n getI18n() {
		return i18n;
	}

	public String getString(String key, String def) {
		return getProperty(key, def);
	}

	public double getDouble(String key, double def) {
		String s = getProperty(key);
		if (s == null) {
			return def;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
