// Stand-in for the and library's Swing component NumericFieldListener: a key listener that lets only a number be typed into a text field and reads it back.
package and.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * Refuses typed characters that cannot belong to a number. The mode is a set of flags:
 * {@link #INTEGER} (no decimal point), {@link #POSITIVE} (no sign), {@link #DIGITS} (digits only);
 * 0 allows a signed decimal number, with '.' or ',' as the point. When two borders are given, the
 * field shows the error border while its text is no number.
 */
public class NumericFieldListener extends KeyAdapter {

	public static final int INTEGER = 1;
	public static final int POSITIVE = 2;
	public static final int DIGITS = 4;

	private final int mode;
	private final Border normalBorder;
	private final Border errorBorder;

	public NumericFieldListener() {
		this(0, null, null);
	}

	public NumericFieldListener(int mode) {
		this(mode, null, null);
	}

	public NumericFieldListener(Border normalBorder, Border errorBorder) {
		this(0, normalBorder, errorBorder);
	}

	private NumericFieldListener(int mode, Border normalBorder, Border errorBorder) {
		this.mode = mode;
		this.normalBorder = normalBorder;
		this.errorBorder = errorBorder;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown() || e.isAltDown()) {
			return;
		}
		if (Character.isDigit(c)) {
			return;
		}
		String text = "";
		int caret = 0;
		if (e.getSource() instanceof JTextComponent) {
			JTextComponent field = (JTextComponent) e.getSource();
			String all = field.getText();
			int s = field.getSelectionStart();
			int t = field.getSelectionEnd();
			text = all.substring(0, s) + all.substring(t);
			caret = s;
		}
		boolean ok = false;
		if ((c == '-' || c == '+') && (mode & (POSITIVE | DIGITS)) == 0) {
			ok = caret == 0 && !(text.startsWith("-") || text.startsWith("+"));
		} else if ((c == '.' || c == ',') && (mode & (INTEGER | DIGITS)) == 0) {
			ok = text.indexOf('.') < 0 && text.indexOf(',') < 0;
		} else if ((c == 'e' || c == 'E') && mode == 0) {
			ok = text.indexOf('e') < 0 && text.indexOf('E') < 0 && text.length() > 0;
		}
		if (!ok) {
			e.consume();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		check(e);
	}

	/** @return the number in the event's text field, 0 when it is empty or no number */
	public double getDouble(KeyEvent e) {
		Double v = check(e);
		return v == null ? 0 : v.doubleValue();
	}

	/** @return the number, at least min; an empty field gives 0 raised to min */
	public double getDouble(KeyEvent e, double min) {
		return getDouble(e, min, Double.MAX_VALUE);
	}

	/** @return the number held within [min, max]; a number outside shows the error border */
	public double getDouble(KeyEvent e, double min, double max) {
		Double v = check(e, min, max);
		double d = v == null ? 0 : v.doubleValue();
		return Math.max(min, Math.min(max, d));
	}

	/** @return the whole number in the event's text field, 0 when it is empty or no number */
	public int getInteger(KeyEvent e) {
		Double v = check(e);
		return v == null ? 0 : (int) Math.round(v.doubleValue());
	}

	/** @return the whole number, at least min */
	public int getInteger(KeyEvent e, int min) {
		return getInteger(e, min, Integer.MAX_VALUE);
	}

	/** @return the whole number held within [min, max] */
	public int getInteger(KeyEvent e, int min, int max) {
		return (int) Math.round(getDouble(e, min, max));
	}

	/** @return the number as a float, 0 when it is empty or no number */
	public float getFloat(KeyEvent e) {
		return (float) getDouble(e);
	}

	/** @return the number as a float, at least min */
	public float getFloat(KeyEvent e, float min) {
		return (float) getDouble(e, min);
	}

	private Double check(KeyEvent e) {
		return check(e, -Double.MAX_VALUE, Double.MAX_VALUE);
	}

	/**
	 * Parses the field's text and shows the borders: the error border when it is no number or
	 * lies outside [min, max] or outside the range of a NumericField. Null when empty or no number.
	 */
	private Double check(KeyEvent e, double min, double max) {
		if (!(e.getSource() instanceof JTextComponent)) {
			return null;
		}
		JTextComponent field = (JTextComponent) e.getSource();
		String text = field.getText().trim();
		Double value = null;
		boolean valid = true;
		if (text.length() > 0) {
			try {
				value = Double.valueOf(text.replace(',', '.'));
			} catch (NumberFormatException ex) {
				valid = false;
			}
		}
		if (value != null) {
			double d = value.doubleValue();
			if (d < min || d > max) {
				valid = false;
			}
			if (field instanceof NumericField && !((NumericField) field).inRange(d)) {
				valid = false;
			}
		}
		if (normalBorder != null || errorBorder != null) {
			((JComponent) field).setBorder(valid ? normalBorder : errorBorder);
		}
		return value;
	}
}
