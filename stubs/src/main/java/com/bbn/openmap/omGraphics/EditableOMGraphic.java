// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMGraphic: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

public abstract class EditableOMGraphic {
}
