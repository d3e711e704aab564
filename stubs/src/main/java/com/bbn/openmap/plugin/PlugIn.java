// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugIn: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin;

public interface PlugIn {
}
