// Stand-in for OpenMap's com.bbn.openmap.PropertyConsumer: a plain replacement with the members this program calls.
package com.bbn.openmap;

import java.util.Properties;

/**
 * A component that takes its settings from properties under its prefix ("prefix.key") and
 * writes them back the same way.
 */
public interface PropertyConsumer {

	String PrettyNameProperty = "prettyName";

	void setProperties(Properties props);

	void setProperties(String prefix, Properties props);

	Properties getProperties(Properties props);

	Properties getPropertyInfo(Properties list);

	void setPropertyPrefix(String prefix);

	String getPropertyPrefix();
}
