// Stand-in for OpenMap's com.bbn.openmap.plugin.BeanContextAbstractPlugIn: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin;

public abstract class BeanContextAbstractPlugIn extends AbstractPlugIn {
}
