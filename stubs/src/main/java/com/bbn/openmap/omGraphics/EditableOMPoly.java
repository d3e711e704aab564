// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMPoly: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

public class EditableOMPoly extends EditableOMGraphic {
}
