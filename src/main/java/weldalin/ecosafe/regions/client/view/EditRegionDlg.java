/*
 * Modal dialog that shows one region's code and name read-only and its postcode and OKATO values
 * in text fields. With a controller those two fields become editable and an OK button writes them
 * back through it; without one the dialog is view-only with a single close button.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.qualifiers.region.RegionController;

import and.swing.DefaultErrorHandler;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditRegionDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private Region region;
	private RegionController controller;
	private JPanel buttonPanel;
	private JPanel centerPanel;
	private JTextField nameField;
	private JTextField postCodeField;
	private JTextField okatoField;
	private JTextField codeField;

	public EditRegionDlg(Frame owner, Region region, RegionController controller) {
		super(owner, true);
		setTitle("Регион");
		// Region and controller must be set before the panels are built below, because the field
		// getters and the button panel read them.
		this.region = region;
		this.controller = controller;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		add(getCenterPanel(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);

		setSize(350, 210);
		Utils.screenCenter(this, owner);
	}

	private Component getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			JButton cancelButton = new JButton("Закрыть");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					EditRegionDlg.this.dispose();
				}
			});

			// A null controller adds no OK button, and the remaining button keeps its close
			// caption.
			if (controller != null) {
				JButton okButton = new JButton("   OK   ");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						String newOkato = getOkatoField().getText();
						String newPc = getPostCodeField().getText();
						// An empty field compared with a null stored value counts as a change:
						// with okato null and an empty field the update still runs and stores an
						// empty string. If neither value differs, OK does nothing and the dialog
						// stays open.
						if (!newOkato.equals(region.getOkato()) || !newPc.equals(region.getPostcode())) {
							// The region object is changed before the update call; its old values
							// are put back if update fails.
							String oldOkato = region.getOkato();
							String oldPc = region.getPostcode();
							region.setOkato(newOkato);
							region.setPostcode(newPc);
							try {
								controller.update(region);
								// The dialog closes only when update succeeds; after a failure it
								// stays open with the typed values still in the fields.
								EditRegionDlg.this.dispose();
							} catch (WeldalinException exc) {
								region.setOkato(oldOkato);
								region.setPostcode(oldPc);
								DefaultErrorHandler.getInstance().showError(exc);
							}
						}
					}
				});
				buttonPanel.add(okButton);
				// Next to an OK button this button leaves without saving, so it is relabelled.
				cancelButton.setText("Отмена");
			}
			buttonPanel.add(cancelButton);
		}
		return buttonPanel;
	}

	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			GridBagLayout gbl = new GridBagLayout();
			// Three fixed column widths; the name field spans columns 1 and 2, while every other
			// field sits in column 1 only.
			gbl.columnWidths = new int[] { 80, 140, 120 };
			centerPanel = new JPanel(gbl);
			centerPanel.setBorder(BorderFactory.createEtchedBorder());

			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(12, 4, 4, 4);
			centerPanel.add(new JLabel("Код"), c);

			c = new GridBagConstraints();
			c.insets = new Insets(12, 4, 4, 4);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridx = 1;
			centerPanel.add(getCodeField(), c);

			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(4, 4, 4, 4);
			c.gridy = 1;
			centerPanel.add(new JLabel("Наименование"), c);

			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridwidth = 2;
			c.gridy = 1;
			c.gridx = 1;
			centerPanel.add(getNameField(), c);

			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridy = 2;
			centerPanel.add(new JLabel("Индекс"), c);

			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridy = 2;
			c.gridx = 1;
			centerPanel.add(getPostCodeField(), c);

			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridy = 3;
			centerPanel.add(new JLabel("ОКАТО"), c);

			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridy = 3;
			c.gridx = 1;
			// Only this cell carries weight, so on resizing the extra width goes to column 1 and
			// the extra height to the OKATO row, keeping the rows above at the top.
			c.weightx = 0.1;
			c.weighty = 0.1;
			centerPanel.add(getOkatoField(), c);
		}
		return centerPanel;
	}

	private JTextField getCodeField() {
		if (codeField == null) {
			codeField = new JTextField();
			codeField.setEditable(false);
			codeField.setText(region.getCode());
		}
		return codeField;
	}

	private JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField();
			nameField.setEditable(false);
			nameField.setText(region.getName());
		}
		return nameField;
	}

	private JTextField getPostCodeField() {
		if (postCodeField == null) {
			postCodeField = new JTextField();
			// Editable only when a controller exists to save it; a null postcode is shown as an
			// empty string.
			postCodeField.setEditable(controller != null);
			postCodeField.setText(region.getPostcode() != null ? region.getPostcode() : "");
		}
		return postCodeField;
	}

	private JTextField getOkatoField() {
		if (okatoField == null) {
			okatoField = new JTextField();
			okatoField.setEditable(controller != null);
			okatoField.setText(region.getOkato() != null ? region.getOkato() : "");
		}
		return okatoField;
	}

}
