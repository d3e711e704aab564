// Stand-in for OpenMap's com.bbn.openmap.layer.editor.DrawingEditorTool: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

public class DrawingEditorTool extends AbstractEditorTool {
}
