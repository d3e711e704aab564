// Stand-in for OpenMap's com.bbn.openmap.BasicI18n: a plain replacement with the members this program calls.
package com.bbn.openmap;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Looks texts up in the bundle "package.I18N" under "SimpleClassName.field". */
public class BasicI18n implements I18n {

	public String get(Class<?> requestor, String field, String defaultString) {
		return get(requestor, field, defaultString, (String[]) null);
	}

	public String get(Class<?> requestor, String field, String defaultString, String param) {
		return get(requestor, field, defaultString, new String[] { param });
	}

	public String get(Class<?> requestor, String field, String defaultString, String[] params) {
		String s = lookup(requestor, field, defaultString);
		if (params != null && s != null) {
			s = MessageFormat.format(s, (Object[]) params);
		}
		return s;
	}

	public String get(Object requestor, String field, String defaultString) {
		return get(requestor == null ? null : requestor.getClass(), field, defaultString);
	}

	private String lookup(Class<?> c, String field, String def) {
		if (c == null) {
			return def;
		}
		String pkg = c.getPackage() == null ? "" : c.getPackage().getName() + ".";
		String name = c.getName().substring(pkg.length()).replace('$', '.');
		try {
			ResourceBundle rb = ResourceBundle.getBundle(pkg + "I18N", java.util.Locale.getDefault(), c.getClassLoader());
			if (rb.containsKey(name + "." + field)) {
				return rb.getString(name + "." + field);
			}
		} catch (MissingResourceException e) {
			// no bundle: the default text stands
		}
		return def;
	}
}
