/*
 * Describes one contour line: a concentration level, line and fill colours and a visibility flag.
 * Its text label is the level rounded to three decimals with trailing zeros dropped.
 */
package weldalin.map.layer;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Изолиния: уровень концентрации (в долях ПДК), цвет линии и заливки, видимость.
 */
public class IzoLine implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both defaults are semi-transparent: the line has alpha 200 and the fill alpha 25.
	 */
	public static final Color defaultLineColor = new Color(0, 0, 0, 200);
	public static final Color defaultFillColor = new Color(128, 0, 0, 25);

	private float conc;
	private Color lineColor;
	private Color fillColor;
	private boolean visible;

	public IzoLine(float conc) {
		this(conc, defaultLineColor, defaultFillColor, true);
	}

	public IzoLine(float conc, Color lineColor, Color fillColor, boolean visible) {
		this.conc = conc;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.visible = visible;
	}

	public float getConc() {
		return conc;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Подпись изолинии: уровень концентрации, например 0.05, 1, 1.5. */
	public String getTitle() {
		// Going through Float.toString avoids the float's long binary expansion. Then 0.05f gives
		// "0.050" and finally "0.05", 1.0f gives "1", and 0.12345f gives "0.123". toPlainString
		// prevents 10 from printing as 1E+1.
		return new BigDecimal(Float.toString(conc)).setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
				.toPlainString();
	}

	public String toString() {
		return getTitle();
	}
}
