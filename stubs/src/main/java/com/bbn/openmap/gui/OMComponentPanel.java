// Stand-in for OpenMap's com.bbn.openmap.gui.OMComponentPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

public class OMComponentPanel extends javax.swing.JPanel implements com.bbn.openmap.PropertyConsumer, com.bbn.openmap.LightMapHandlerChild {
}
