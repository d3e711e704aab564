// Stand-in for OpenMap's com.bbn.openmap.plugin.AbstractPlugIn: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin;

public abstract class AbstractPlugIn implements PlugIn, com.bbn.openmap.PropertyConsumer {
}
