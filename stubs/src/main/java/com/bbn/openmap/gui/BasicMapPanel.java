// Stand-in for OpenMap's com.bbn.openmap.gui.BasicMapPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

public class BasicMapPanel extends javax.swing.JPanel {
}
