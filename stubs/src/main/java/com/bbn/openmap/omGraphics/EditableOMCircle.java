// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMCircle: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

public class EditableOMCircle extends EditableOMGraphic {
}
