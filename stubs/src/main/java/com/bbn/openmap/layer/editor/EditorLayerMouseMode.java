// Stand-in for OpenMap's com.bbn.openmap.layer.editor.EditorLayerMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

public class EditorLayerMouseMode extends com.bbn.openmap.event.CoordMouseMode {
}
