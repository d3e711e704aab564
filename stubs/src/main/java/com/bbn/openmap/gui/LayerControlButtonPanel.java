// Stand-in for OpenMap's com.bbn.openmap.gui.LayerControlButtonPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

public class LayerControlButtonPanel extends OMComponentPanel {
}
