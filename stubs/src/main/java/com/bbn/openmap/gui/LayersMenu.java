// Stand-in for OpenMap's com.bbn.openmap.gui.LayersMenu: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

public class LayersMenu extends AbstractOpenMapMenu {
}
