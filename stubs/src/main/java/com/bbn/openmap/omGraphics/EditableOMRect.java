// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMRect: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

public class EditableOMRect extends EditableOMGraphic {
}
