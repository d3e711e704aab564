// Stand-in for OpenMap's com.bbn.openmap.I18n: a plain replacement with the members this program calls.
package com.bbn.openmap;

/**
 * Texts of the map program by class and field: the value of SimpleClassName.field in the
 * bundle I18N of the class's package, else the default; {0}, {1}... take the parameters.
 */
public interface I18n {

	String get(Class<?> requestor, String field, String defaultString);

	String get(Class<?> requestor, String field, String defaultString, String param);

	String get(Class<?> requestor, String field, String defaultString, String[] params);

	String get(Object requestor, String field, String defaultString);
}
