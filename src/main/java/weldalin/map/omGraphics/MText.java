/*
 * Adds no state or behaviour to OpenMap's OMText: each constructor forwards its lat/lon or pixel
 * position, optional pixel offsets, text, optional font and justification unchanged to the
 * matching OMText constructor, so placement and drawing work exactly as in the parent.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.OMText;

import java.awt.Font;

public class MText extends OMText {
	private static final long serialVersionUID = 1L;

	public MText() {
		super();
	}
	public MText(double lt, double ln, String stuff, int just) {
		super(lt, ln, stuff, just);
	}
	public MText(double lt, double ln, String stuff, Font font, int just) {
		super(lt, ln, stuff,font, just);
	}
	public MText(int px1, int py1, String stuff, int just) {
		super(px1, py1, stuff, just);
	}
	public MText(int px1, int py1, String stuff, Font font, int just) {
		super(px1, py1, stuff, font, just);
	}
	public MText(double lt, double ln, float offX, float offY, String aString,
    		int just) {
		super(lt, ln, offX, offY, aString, just);
	}
	public MText(double lt, double ln, float offX, float offY, String aString,
			Font font, int just) {
		super(lt, ln, offX, offY, aString, font, just);
	}

}
