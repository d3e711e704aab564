// Stand-in for OpenMap's com.bbn.openmap.gui.menu.SaveAsMenu: a plain replacement with the members this program calls.
package com.bbn.openmap.gui.menu;

public class SaveAsMenu extends javax.swing.JMenu {
}
