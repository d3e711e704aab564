// Stand-in for the and library's Swing component NumericField: a right-aligned text field that takes only a number with a given count of digits and decimals.
package and.swing;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Holds a number of at most {@code length} digits of which at most {@code decimal} follow the
 * point ('.' or ','); a negative {@code decimal} means any. {@link #setValue(double)} shows the
 * value rounded to that scale, without trailing zeros.
 */
public class NumericField extends JTextField {

	private static final long serialVersionUID = 1L;

	private final int length;
	private final int decimal;
	private double min = -Double.MAX_VALUE;
	private double max = Double.MAX_VALUE;
	/** the text colour for a number in range; null until setRange */
	private java.awt.Color normalForeground;
	/** true while the program sets the text, which the digit limits do not hold back */
	private boolean setting;

	public NumericField() {
		this(-1, -1);
	}

	/**
	 * @param length  the most digits in all, or below 0 for any
	 * @param decimal the most digits after the point, or below 0 for any
	 */
	public NumericField(int length, int decimal) {
		super(Math.max(length, 0)); // as wide as its digits
		this.length = length;
		this.decimal = decimal;
		setHorizontalAlignment(RIGHT);
		getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				updateRangeColor();
			}

			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				updateRangeColor();
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e) {
			}
		});
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
					throws BadLocationException {
				replace(fb, offset, 0, string, attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int len, String text, AttributeSet attrs)
					throws BadLocationException {
				String old = fb.getDocument().getText(0, fb.getDocument().getLength());
				String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + len);
				if (setting || accepts(result)) {
					fb.replace(offset, len, text, attrs);
				} else {
					java.awt.Toolkit.getDefaultToolkit().beep();
				}
			}
		});
	}

	/** Never narrower than its digits, where a layout gives it only its least size. */
	@Override
	public java.awt.Dimension getMinimumSize() {
		java.awt.Dimension d = super.getMinimumSize();
		if (getColumns() > 0 && !isMinimumSizeSet()) {
			d.width = Math.max(d.width, getPreferredSize().width);
		}
		return d;
	}

	/** Whether the text may stand in the field: a number on its way, within the digit limits. */
	boolean accepts(String text) {
		String t = text.trim();
		if (t.startsWith("-") || t.startsWith("+")) {
			t = t.substring(1);
		}
		int point = -1;
		int digits = 0;
		int fraction = 0;
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c == '.' || c == ',') {
				if (point >= 0 || decimal == 0) {
					return false;
				}
				point = i;
			} else if (Character.isDigit(c)) {
				digits++;
				if (point >= 0) {
					fraction++;
				}
			} else {
				return false;
			}
		}
		if (length >= 0 && digits > length) {
			return false;
		}
		if (decimal >= 0 && fraction > decimal) {
			return false;
		}
		if (length >= 0 && decimal >= 0 && digits - fraction > length - decimal) {
			return false;
		}
		return true;
	}

	/** @return the number shown, 0 when the field is empty or holds no number */
	public double getValue() {
		String text = getText().trim().replace(',', '.');
		if (text.length() == 0 || text.equals("-") || text.equals("+") || text.equals(".")) {
			return 0;
		}
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** @return the number rounded to a whole number */
	public int getIntValue() {
		return (int) Math.round(getValue());
	}

	/** @return the number rounded to a whole number */
	public long getLongValue() {
		return Math.round(getValue());
	}

	/**
	 * The range that the number should lie in; a number outside is shown in red and marked by a
	 * NumericFieldListener with borders.
	 */
	public void setRange(double min, double max) {
		this.min = min;
		this.max = max;
		if (normalForeground == null) {
			normalForeground = getForeground();
		}
		updateRangeColor();
	}

	/** Whether the value lies within the range set by setRange. */
	boolean inRange(double value) {
		return value >= min && value <= max;
	}

	private void updateRangeColor() {
		if (normalForeground == null) {
			return;
		}
		String text = getText().trim();
		boolean out = text.length() > 0 && !inRange(getValue());
		setForeground(out ? java.awt.Color.RED : normalForeground);
	}

	/** Shows the value rounded to the field's scale. */
	public void setValue(double value) {
		setText(format(value));
	}

	/** Text set by the program is shown as given; only typing is held to the digit limits. */
	@Override
	public void setText(String text) {
		setting = true;
		try {
			super.setText(text);
		} finally {
			setting = false;
		}
	}

	/** The text for the value: rounded to the scale, no trailing zeros, '.' as the point. */
	private String format(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "";
		}
		BigDecimal d = new BigDecimal(Double.toString(value));
		if (decimal >= 0) {
			d = d.setScale(decimal, RoundingMode.HALF_UP);
		}
		d = d.stripTrailingZeros();
		if (d.scale() < 0) {
			d = d.setScale(0);
		}
		String s = d.toPlainString();
		if (s.equals("-0")) {
			s = "0";
		}
		return s;
	}

}
