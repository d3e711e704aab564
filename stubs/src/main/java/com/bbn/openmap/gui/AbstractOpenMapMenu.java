// Stand-in for OpenMap's com.bbn.openmap.gui.AbstractOpenMapMenu: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

public abstract class AbstractOpenMapMenu extends javax.swing.JMenu implements com.bbn.openmap.PropertyConsumer, com.bbn.openmap.LightMapHandlerChild {
}
