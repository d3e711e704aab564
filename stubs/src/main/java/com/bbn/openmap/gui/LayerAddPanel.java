// Stand-in for OpenMap's com.bbn.openmap.gui.LayerAddPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

public class LayerAddPanel extends OMComponentPanel implements java.awt.event.ActionListener {
}
