// Stand-in for OpenMap's com.bbn.openmap.gui.menu.MenuList: a plain replacement with the members this program calls.
package com.bbn.openmap.gui.menu;

public class MenuList extends com.bbn.openmap.OMComponent {
}
