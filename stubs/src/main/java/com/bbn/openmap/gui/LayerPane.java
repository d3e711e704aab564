// Stand-in for OpenMap's com.bbn.openmap.gui.LayerPane: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

public class LayerPane extends javax.swing.JPanel {
}
