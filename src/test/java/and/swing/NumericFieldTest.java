package and.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class NumericFieldTest {

	@Test
	void formatsWithTheScaleAndParsesBothDecimalPoints() {
		NumericField f = new NumericField(5, 2);
		f.setValue(3.14159);
		assertEquals("3.14", f.getText());
		f.setValue(2.0);
		assertEquals("2", f.getText());
		f.setText("12,5");
		assertEquals(12.5, f.getValue());
		assertEquals(13, f.getIntValue());
		f.setText("");
		assertEquals(0.0, f.getValue());
	}

	@Test
	void typingIsHeldToTheDigitsAndDecimals() throws Exception {
		NumericField f = new NumericField(5, 1); // up to 1234.5
		f.getDocument().insertString(0, "1234.5", null);
		assertEquals("1234.5", f.getText());
		f.getDocument().insertString(f.getText().length(), "6", null); // a second decimal
		f.getDocument().insertString(0, "9", null); // a fifth whole digit
		f.getDocument().insertString(0, "x", null);
		assertEquals("1234.5", f.getText());
		NumericField whole = new NumericField(3, 0);
		whole.getDocument().insertString(0, "1.5", null);
		assertEquals("", whole.getText());
	}

	@Test
	void listenerReadsTheNumberWithinItsBounds() {
		JTextField field = new JTextField("150");
		KeyEvent e = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0');
		NumericFieldListener l = new NumericFieldListener();
		assertEquals(150.0, l.getDouble(e));
		assertEquals(100.0, l.getDouble(e, 0, 100));
		assertEquals(150, l.getInteger(e, 0));
		field.setText("1,5");
		assertEquals(1.5f, l.getFloat(e));
		field.setText("abc");
		assertEquals(0.0, l.getDouble(e));
	}
}
