/*
 * Shows the main attributes of a jar Manifest in a modal dialog and asks the user to confirm
 * loading or cancel. The constructor calls initialize, which builds the content pane through lazy
 * getters: a grid of captions and values in the centre and two buttons at the bottom. It then
 * copies the Package-Title, Package-Owner, Package-Date and Package-Size attributes into the value
 * components. Both buttons store the choice in ok and hide the dialog. Because the dialog is
 * modal, a caller that shows it gets control back only after it is hidden, and can then read isOk.
 */
package weldalin.common.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ManifestInfo extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	private javax.swing.JPanel jContentPane = null;
	private javax.swing.JPanel buttonPanel = null;
	private javax.swing.JPanel clientPanel = null;
	private javax.swing.JButton okButton = null;
	private javax.swing.JButton cancelButton = null;
	private javax.swing.JLabel jLabel = null;
	private javax.swing.JLabel jLabel1 = null;
	private javax.swing.JLabel jLabel2 = null;
	private javax.swing.JLabel jLabel3 = null;
	private javax.swing.JTextArea kindLabel = null;
	private javax.swing.JLabel ownerLabel = null;
	private javax.swing.JLabel dateLabel = null;
	private javax.swing.JLabel sizeLabel = null;
	/**
	 * Starts false and is set only by the two button handlers, so closing the window without
	 * pressing a button leaves the value from the last button press, or false if none was pressed.
	 */
	private boolean ok;

	/**
	 * man must not be null, since its main attributes are read right away. Values can only be set
	 * after initialize, because the value components are created inside getClientPanel.
	 */
	public ManifestInfo(Frame owner, Manifest man) {
		super(owner, true);
		initialize();
		// Runs after initialize, so the 400x200 size is already set when the dialog is positioned.
		and.swing.Utils.screenCenter(this);
		String title = man.getMainAttributes().getValue("Package-Title");
		// A missing attribute leaves its component with no text instead of showing "null".
		if (title != null)
			kindLabel.setText(title);
		String pkgOwner = man.getMainAttributes().getValue("Package-Owner");
		if (pkgOwner != null)
			ownerLabel.setText(pkgOwner);
		String date = man.getMainAttributes().getValue("Package-Date");
		if (date != null)
			dateLabel.setText(date);
		String size = man.getMainAttributes().getValue("Package-Size");
		if (size != null)
			sizeLabel.setText(size);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(400, 200);
		this.setTitle("Информация о пакете");
		// The font must be set before setContentPane, because every component built in
		// getClientPanel and the button getters copies this.getFont() when it is created.
		this.setFont(ShellConsts.DEFAULT_FONT);
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane() {
		// Each lazy getter builds its component once and returns the cached instance afterwards,
		// so repeated calls never add the children twice.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
			jContentPane.add(getClientPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			// The cancel button has no weight and an extra 12-pixel right inset, which keeps it
			// off the dialog's right edge.
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.insets = new java.awt.Insets(4, 4, 4, 12);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
			// Only the ok button has a weightx, so it takes all the spare width and, anchored
			// EAST, sits right next to cancel; both buttons end up right-aligned.
			gridBagConstraints.weightx = 0.1;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getOkButton(), gridBagConstraints);
			buttonPanel.add(getCancelButton(), gridBagConstraints1);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes clientPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getClientPanel() {
		if (clientPanel == null) {
			// Value column, row 3. Its weightx gives the value column the spare width, and its
			// weighty gives this last row the spare height, so with NORTH anchors the earlier rows
			// stay packed at the top.
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.weightx = 0.1;
			gridBagConstraints9.weighty = 0.1;
			gridBagConstraints9.anchor = GridBagConstraints.NORTH;
			gridBagConstraints9.insets = new java.awt.Insets(4, 4, 4, 4);
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 3;
			sizeLabel = new JLabel();
			sizeLabel.setFont(this.getFont());
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.insets = new java.awt.Insets(4, 4, 4, 4);
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridy = 2;
			dateLabel = new JLabel();
			dateLabel.setFont(this.getFont());
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.insets = new java.awt.Insets(4, 4, 4, 4);
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 1;
			ownerLabel = new JLabel();
			ownerLabel.setFont(this.getFont());
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.insets = new java.awt.Insets(8, 4, 4, 4);
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 0;
			// A read-only, word-wrapping text area painted in the dialog's background colour, so a
			// long package title wraps over several lines while looking like the other labels.
			kindLabel = new JTextArea();
			kindLabel.setEditable(false);
			kindLabel.setBackground(getBackground());
			kindLabel.setWrapStyleWord(true);
			kindLabel.setLineWrap(true);
			kindLabel.setFont(this.getFont());
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			// The caption in the last row also takes the spare height and is anchored NORTHWEST,
			// so it lines up with the top of its value.
			gridBagConstraints5.weighty = 0.1;
			gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints5.insets = new java.awt.Insets(4, 4, 4, 16);
			gridBagConstraints5.gridy = 3;
			jLabel3 = new JLabel();
			jLabel3.setFont(this.getFont());
			jLabel3.setText("Количество пакетов"); // NOI18N
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.insets = new java.awt.Insets(4, 4, 4, 4);
			gridBagConstraints4.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setFont(this.getFont());
			jLabel2.setText("Дата выгрузки"); // NOI18N
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints3.insets = new java.awt.Insets(4, 4, 4, 4);
			gridBagConstraints3.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setFont(this.getFont());
			jLabel1.setText("Владелец данных"); // NOI18N
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.insets = new java.awt.Insets(8, 4, 4, 0);
			gridBagConstraints2.gridy = 0;
			jLabel = new JLabel();
			jLabel.setFont(this.getFont());
			jLabel.setText("Тип данных"); // NOI18N
			// The order of adding does not matter, since gridx and gridy choose the cells.
			// Captions are in column 0 and values in column 1, pairing row 0 with Package-Title,
			// row 1 with Package-Owner, row 2 with Package-Date and row 3 with Package-Size.
			clientPanel = new JPanel();
			clientPanel.setLayout(new GridBagLayout());
			clientPanel.add(jLabel, gridBagConstraints2);
			clientPanel.add(jLabel1, gridBagConstraints3);
			clientPanel.add(jLabel2, gridBagConstraints4);
			clientPanel.add(jLabel3, gridBagConstraints5);
			clientPanel.add(kindLabel, gridBagConstraints6);
			clientPanel.add(ownerLabel, gridBagConstraints7);
			clientPanel.add(dateLabel, gridBagConstraints8);
			clientPanel.add(sizeLabel, gridBagConstraints9);
		}
		return clientPanel;
	}

	private javax.swing.JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setFont(this.getFont());
			okButton.setText("Загрузить");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Hiding the modal dialog lets the caller's blocked setVisible(true) return,
					// and ok is already true by then.
					ok = true;
					setVisible(false);
				}
			});
		}
		return okButton;
	}

	private javax.swing.JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setFont(this.getFont());
			cancelButton.setText("Отмена");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Resets ok so that a dialog shown again after an earlier confirm reports
					// cancel correctly.
					ok = false;
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Meaningful only after the dialog has been shown and hidden again.
	 */
	public boolean isOk() {
		return ok;
	}

}
