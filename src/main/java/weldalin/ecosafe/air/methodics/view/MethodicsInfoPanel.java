/*
 * Builds a read-only Swing panel showing one MethodicsTask's full name, developer, developer
 * address, basis for introducing the document, and validity dates. The constructor lays out label
 * rows, each followed by a scrollable wrapping text area, and ends with one row holding the start
 * date, " по " and the end date. Each text component is created on the first call to its getter
 * and kept in a field, so layout and setMethodic work on the same instances. setMethodic fills or
 * clears all six fields and can be called again to switch methodics.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.ecosafe.air.methodics.MethodicsTask;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class MethodicsInfoPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField endDateField;
	private JTextField startDateField;
	private JTextArea warrantField;
	private JTextArea authorAddressField;
	private JTextArea authorField;
	private JTextArea fullNameField;
	
    /**
     * Applied to the six value fields only; labels keep the look-and-feel font.
     */
    private static final Font FIELD_FONT = new Font("Tahoma", Font.PLAIN, 11);
	
	public MethodicsInfoPanel() {		
		initialize();
	}
	private void initialize() {
		GridBagLayout layout = new GridBagLayout();
		// Minimum heights for the first eight rows: 20 for each label row and 60 for each text
		// area row. The date row, row 8, has no entry and takes its preferred height.
		layout.rowHeights = new int[] {20, 60, 20, 60, 20, 60, 20, 60};
		
		setLayout(layout);
		setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constraints;
		
		// No gridx or gridy is set, so as the first component this label lands in row 0, column 0.
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(8,4,2,4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridwidth = 4;
		add(new JLabel("Полное наименование документа"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2,4,4,4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 1;
		// Spanning five columns lets the text area stretch across the whole width of the four-cell
		// date row below.
		constraints.gridwidth = 5;
		add(new JScrollPane(getFullNameField()), constraints);
		
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4,4,2,4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 2;
		constraints.gridwidth = 4;
		add(new JLabel("Разработчик"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2,4,4,4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 3;
		constraints.gridwidth = 5;
		add(new JScrollPane(getAuthorField()), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4,4,2,4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 4;
		constraints.gridwidth = 5;
		add(new JLabel("Адрес разработчика"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2,4,4,4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 5;
		constraints.gridwidth = 5;
		add(new JScrollPane(getAuthorAddressField()), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4,4,2,4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 6;
		constraints.gridwidth = 5;
		add(new JLabel("Основание для ввода документа (приказ, письмо и т.п.)"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2,4,4,4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 7;
		constraints.gridwidth = 5;
		add(new JScrollPane(getWarrantField()), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4,4,2,2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 8;
		constraints.gridx = 0;
		add(new JLabel("Срок действия документа с"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4,2,2,2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 8;
		constraints.gridx = 1;
		add(getStartDateField(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4,2,2,2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 8;
		constraints.gridx = 2;
		add(new JLabel(" по "), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4,2,2,2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 8;
		constraints.gridx = 3;
		// These are the only non-zero weights in the layout. All extra width goes to column 3,
		// which the spanning text areas also cover, and all extra height goes to row 8. With
		// NORTHWEST anchors the text areas keep their 60-pixel rows and grow only in width.
		constraints.weightx = 0.2;
		constraints.weighty = 0.2;
		add(getEndDateField(), constraints);
		
	}

	
	
	private JTextComponent getEndDateField() {
		if (endDateField == null) {
			endDateField = new JTextField();
			// The height is read before setFont runs, so it reflects the default font. Because the
			// size is set explicitly, it no longer follows later font changes; only the width is
			// fixed at 90.
			endDateField.setPreferredSize(new Dimension(90, endDateField.getPreferredSize().height));
			endDateField.setFont(FIELD_FONT);
			endDateField.setEditable(false);
		}
		return endDateField;
	}
	private JTextComponent getStartDateField() {
		if (startDateField == null) {
			startDateField = new JTextField();
			startDateField.setPreferredSize(new Dimension(90, startDateField.getPreferredSize().height));
			startDateField.setFont(FIELD_FONT);
			startDateField.setEditable(false);
		}
		return startDateField;
	}
	private JTextComponent getWarrantField() {
		if (warrantField == null) {
			warrantField = new JTextArea();
			// With line wrap on, the area tracks the scroll pane's width. Long text then grows
			// downward and never scrolls sideways; wrapping happens at word boundaries.
			warrantField.setWrapStyleWord(true);
			warrantField.setLineWrap(true);
			warrantField.setFont(FIELD_FONT);
			warrantField.setEditable(false);
		}
		return warrantField;
	}
	private JTextComponent getAuthorAddressField() {
		if (authorAddressField == null) {
			authorAddressField = new JTextArea();
			authorAddressField.setWrapStyleWord(true);
			authorAddressField.setLineWrap(true);
			authorAddressField.setFont(FIELD_FONT);
			authorAddressField.setEditable(false);
		}
		return authorAddressField;
	}
	private JTextComponent getAuthorField() {
		if (authorField == null) {
			authorField = new JTextArea();
			authorField.setWrapStyleWord(true);
			authorField.setLineWrap(true);
			authorField.setFont(FIELD_FONT);
			authorField.setEditable(false);
		}
		return authorField;
	}
	private JTextComponent getFullNameField() {
		if (fullNameField == null) {
			fullNameField = new JTextArea();
			fullNameField.setWrapStyleWord(true);
			fullNameField.setLineWrap(true);
			fullNameField.setFont(FIELD_FONT);
			fullNameField.setEditable(false);
		}
		return fullNameField;
	}
	
	/**
	 * Null getters map to empty strings so no field keeps text from a previously shown methodics;
	 * a null task clears everything.
	 */
	public void setMethodic(MethodicsTask tv) {
		if (tv != null) {
			getFullNameField().setText(tv.getFullName() != null ? tv.getFullName() : "");
			// setText leaves the caret at the end of the inserted text. Setting start then end to
			// 0 collapses the selection at position 0, so the scroll pane shows the beginning of
			// long text.
			getFullNameField().setSelectionStart(0);
			getFullNameField().setSelectionEnd(0);
			
			getAuthorField().setText(tv.getAuthor() != null ? tv.getAuthor() : "");
			getAuthorField().setSelectionStart(0);
			getAuthorField().setSelectionEnd(0);
			
			getAuthorAddressField().setText(tv.getAuthorAddress() != null ? tv.getAuthorAddress() : "");
			getAuthorAddressField().setSelectionStart(0);
			getAuthorAddressField().setSelectionEnd(0);

			getWarrantField().setText(tv.getWarrant() != null ? tv.getWarrant() : "");
			getWarrantField().setSelectionStart(0);
			getWarrantField().setSelectionEnd(0);
			

			// Prints zero-padded day and month and a four-digit year, separated by dots. The value
			// must be a type that %t accepts, such as Date or Calendar, or String.format throws.
			getStartDateField().setText(tv.getStartDate() != null ? String.format("%1$td.%1$tm.%1$tY", tv.getStartDate()) : "");
			getEndDateField().setText(tv.getEndDate() != null ? String.format("%1$td.%1$tm.%1$tY", tv.getEndDate()) : "");			
		} else {
			getFullNameField().setText("");
			getAuthorField().setText("");
			getAuthorAddressField().setText("");
			getWarrantField().setText("");
			getStartDateField().setText("");
			getEndDateField().setText("");
		}
	}
}
