// Stand-in for the jdbreport library's CellStyle: font, alignment, colours, border and number format of cells.
package jdbreport.model;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class CellStyle implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 0;
	public static final int BOTTOM = 2;

	/** The style of cells that name no style of their own. */
	protected static CellStyle defaultStyle = new CellStyle("Dialog", Font.PLAIN, 12);

	private Object id;
	private String familyName;
	private int fontStyle;
	private int size;
	private int horizontalAlignment = LEFT;
	private int verticalAlignment = CENTER;
	private Color background;
	private Color foreground;
	private boolean border;
	private boolean wrapLine;
	private String format;

	public CellStyle(String familyName, int fontStyle, int size) {
		this.familyName = familyName;
		this.fontStyle = fontStyle;
		this.size = size;
	}

	public static CellStyle getDefaultStyle() {
		return defaultStyle;
	}

	public CellStyle copy() {
		try {
			return (CellStyle) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public Font getFont() {
		return new Font(familyName, fontStyle, size);
	}

	public Object getId() { return id; }
	public void setId(Object id) { this.id = id; }
	public String getFamilyName() { return familyName; }
	public void setFamilyName(String familyName) { this.familyName = familyName; }
	public int getFontStyle() { return fontStyle; }
	public void setFontStyle(int fontStyle) { this.fontStyle = fontStyle; }
	public boolean isBold() { return (fontStyle & Font.BOLD) != 0; }
	public boolean isItalic() { return (fontStyle & Font.ITALIC) != 0; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public int getHorizontalAlignment() { return horizontalAlignment; }
	public void setHorizontalAlignment(int a) { this.horizontalAlignment = a; }
	public int getVerticalAlignment() { return verticalAlignment; }
	public void setVerticalAlignment(int a) { this.verticalAlignment = a; }
	public Color getBackground() { return background; }
	public void setBackground(Color background) { this.background = background; }
	public Color getForeground() { return foreground; }
	public void setForeground(Color foreground) { this.foreground = foreground; }
	public boolean isBorder() { return border; }
	public void setBorder(boolean border) { this.border = border; }
	public boolean isWrapLine() { return wrapLine; }
	public void setWrapLine(boolean wrapLine) { this.wrapLine = wrapLine; }
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
}
