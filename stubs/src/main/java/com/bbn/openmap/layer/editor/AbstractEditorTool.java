// Stand-in for OpenMap's com.bbn.openmap.layer.editor.AbstractEditorTool: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

public abstract class AbstractEditorTool implements EditorTool {
}
