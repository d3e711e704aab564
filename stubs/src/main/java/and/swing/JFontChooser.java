// Stand-in for the and library's Swing component JFontChooser: a dialog to choose a font (family, style, size) and its colour.
package and.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class JFontChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] STYLES = { "Обычный", "Полужирный", "Курсив", "Полужирный курсив" };

	private final JComboBox<String> familyBox;
	private final JComboBox<String> styleBox;
	private final JSpinner sizeSpinner;
	private final JLabel sample;
	private Color fontColor;
	private Font fontValue;

	public JFontChooser(Font font, Color color) {
		super(new BorderLayout(6, 6));
		fontValue = font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
		fontColor = color;
		familyBox = new JComboBox<String>(
				GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		familyBox.setSelectedItem(fontValue.getFamily());
		styleBox = new JComboBox<String>(STYLES);
		styleBox.setSelectedIndex(fontValue.getStyle() & 3);
		sizeSpinner = new JSpinner(new SpinnerNumberModel(Math.max(4, fontValue.getSize()), 4, 96, 1));
		JPanel fields = new JPanel(new GridLayout(2, 3, 6, 2));
		fields.add(new JLabel("Шрифт"));
		fields.add(new JLabel("Начертание"));
		fields.add(new JLabel("Размер"));
		fields.add(familyBox);
		fields.add(styleBox);
		fields.add(sizeSpinner);
		add(fields, BorderLayout.NORTH);
		sample = new JLabel("АаБбВв AaBbCc 123", SwingConstants.CENTER);
		sample.setBorder(BorderFactory.createTitledBorder("Образец"));
		sample.setPreferredSize(new Dimension(300, 70));
		add(sample, BorderLayout.CENTER);
		if (color != null) {
			JButton colorButton = new JButton("Цвет...");
			colorButton.addActionListener(e -> {
				Color c = JColorChooser.showDialog(this, "Цвет", fontColor);
				if (c != null) {
					fontColor = c;
					updateSample();
				}
			});
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p.add(colorButton);
			add(p, BorderLayout.SOUTH);
		}
		familyBox.addActionListener(e -> updateSample());
		styleBox.addActionListener(e -> updateSample());
		sizeSpinner.addChangeListener(e -> updateSample());
		updateSample();
	}

	private Font selectedFont() {
		return new Font((String) familyBox.getSelectedItem(), styleBox.getSelectedIndex(),
				((Number) sizeSpinner.getValue()).intValue());
	}

	private void updateSample() {
		sample.setFont(selectedFont());
		if (fontColor != null) {
			sample.setForeground(fontColor);
		}
	}

	/** The chosen font; the first font when the dialog was cancelled. */
	public Font getFontValue() {
		return fontValue;
	}

	/** The chosen colour; the first colour when the dialog was cancelled. */
	public Color getFontColor() {
		return fontColor;
	}

	/** Shows the dialog; @return the chosen font, or the given font when cancelled */
	public static Font showDialog(Component parent, String title, Font font) {
		return showDialog(parent, title, font, null).getFontValue();
	}

	/** Shows the dialog; @return the chooser holding the chosen (or, when cancelled, the given) font and colour */
	public static JFontChooser showDialog(Component parent, String title, Font font, Color color) {
		final JFontChooser chooser = new JFontChooser(font, color);
		final Color firstColor = color;
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		final JDialog dialog = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Отмена");
		ok.addActionListener(e -> {
			chooser.fontValue = chooser.selectedFont();
			dialog.dispose();
		});
		cancel.addActionListener(e -> {
			chooser.fontColor = firstColor;
			dialog.dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		chooser.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		dialog.getContentPane().add(chooser, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return chooser;
	}
}
