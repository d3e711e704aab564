// Stand-in for OpenMap's com.bbn.openmap.layer.editor.EditorLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

public class EditorLayer extends com.bbn.openmap.layer.DrawingToolLayer {
}
