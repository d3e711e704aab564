// Stand-in for OpenMap's com.bbn.openmap.gui.ToolPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

public class ToolPanel extends javax.swing.JToolBar implements com.bbn.openmap.LightMapHandlerChild {
}
