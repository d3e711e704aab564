package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.ecosafe.regions.client.view.AddressDialog;

import and.dbcomp.dao.DaoException;
import and.swing.LimitLengthField;
import and.swing.NumericField;
import and.swing.NumericFieldListener;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NuDataPanel extends JPanel implements ActionListener {

	protected String okved;
	protected String ok29;
	private String okopf;
	private String okfs;

	private NatureUser natureUser;

	private AddressDialog addressDialog;

	// legal, postal and actual address
	private Address[] address = new Address[3];

	private LimitLengthField okoguField;

	private NumericField numberField;

	private LimitLengthField terrField;
	private NuAttrPanel nuAttrPanel;

	private TextField dateVEField;

	private JTextField addressField;
	private JTextField codeField;

	private JTextField fullNameField;
	private JTextField innField;
	private JTextField nameField;
	private JTextField ogrnField;

	private JTextField okatoField;
	private JTextField okatoField2;
	private JTextField okatoField3;
	private JTextField oktmoField;
	private JTextField oktmoField2;

	private JTextField oktmoField3;
	private JTextField okfsField;
	private JTextField okfsNameField;
	private JTextField okopfField;

	private JTextField okopfNameField;

	private JTextField dolGosField;

	private JTextField okpoField;
	private JTextField okvedField;
	private JTextField okvedNameField;
	private JTextField ok29Field;
	private JTextField ok29NameField;

	private JTextField postAddressField;

	private JTextField factAddressField;

	private JWindow toolTipWindow;

	/**
	 * Built lazily on first use: NumericField with arguments 7 and 2.
	 */
	private JTextField getNumberField() {
		if (numberField == null) {
			numberField = new NumericField(7, 2);
		}
		return numberField;
	}

	private JTextField getOkoguField() {
		if (okoguField == null) {
			okoguField = new LimitLengthField(10);
			okoguField.addKeyListener(new NumericFieldListener(4));
		}
		return okoguField;
	}

	private JTextField getFactAddressField() {
		if (factAddressField == null) {
			factAddressField = new LimitLengthField(250);
			// Every change to the text is passed on for slot 2, the actual address; typing one
			// character fires insertUpdate once.
			factAddressField.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void changedUpdate(DocumentEvent e) {
							changeAddressField(2, factAddressField);
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							changeAddressField(2, factAddressField);
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
							changeAddressField(2, factAddressField);
						}
					});
		}
		return factAddressField;
	}

	private JTextField getOkatoField() {
		if (okatoField == null) {
			okatoField = new LimitLengthField(11);
			okatoField.addKeyListener(new NumericFieldListener(4));
			// keyReleased fires after the key has changed the text, so changeOkatoField sees the
			// new value for slot 0.
			okatoField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOkatoField(0,
							(JTextField) e.getSource());
				}
			});
		}
		return okatoField;
	}

	private JTextField getOkatoField2() {
		if (okatoField2 == null) {
			okatoField2 = new LimitLengthField(11);
			okatoField2.addKeyListener(new NumericFieldListener(4));
			okatoField2.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOkatoField(1,
							(JTextField) e.getSource());
				}
			});
		}
		return okatoField2;
	}

	private JTextField getOkatoField3() {
		if (okatoField3 == null) {
			okatoField3 = new LimitLengthField(11);
			okatoField3.addKeyListener(new NumericFieldListener(4));
			okatoField3.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOkatoField(2,
							(JTextField) e.getSource());
				}
			});
		}
		return okatoField3;
	}

	private JTextField getPostAddressField() {
		if (postAddressField == null) {
			postAddressField = new LimitLengthField(250);
			// Every change to the text is passed on for slot 1, the postal address.
			postAddressField.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void changedUpdate(DocumentEvent e) {
							changeAddressField(1, postAddressField);
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							changeAddressField(1, postAddressField);
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
							changeAddressField(1, postAddressField);
						}
					});
		}
		return postAddressField;
	}

	private JTextField getOktmoField() {
		if (oktmoField == null) {
			oktmoField = new LimitLengthField(11);
			oktmoField.addKeyListener(new NumericFieldListener(4));
			// As with OKATO, this handles slot 0 after the key has changed the text.
			oktmoField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOktmoField(0,
							(JTextField) e.getSource());
				}
			});
		}
		return oktmoField;
	}

	private JTextField getOktmoField2() {
		if (oktmoField2 == null) {
			oktmoField2 = new LimitLengthField(11);
			oktmoField2.addKeyListener(new NumericFieldListener(4));
			oktmoField2.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOktmoField(1,
							(JTextField) e.getSource());
				}
			});
		}
		return oktmoField2;
	}

	private JTextField getOktmoField3() {
		if (oktmoField3 == null) {
			oktmoField3 = new LimitLengthField(11);
			oktmoField3.addKeyListener(new NumericFieldListener(4));
			oktmoField3.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOktmoField(2,
							(JTextField) e.getSource());
				}
			});
		}
		return oktmoField3;
	}

	private JTextField getAddressField() {
		if (addressField == null) {
			addressField = new LimitLengthField(250);
			// Every change to the text is passed on for slot 0, the legal address.
			addressField.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void changedUpdate(DocumentEvent e) {
							changeAddressField(0, addressField);
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							changeAddressField(0, addressField);
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
							changeAddressField(0, addressField);
						}
					});
		}
		return addressField;
	}

	private JTextField getDateVEField() {
		if (dateVEField == null) {
			dateVEField = new TextField();
		}
		return dateVEField;
	}

	private JTextField getDolGosField() {
		if (dolGosField == null) {
			dolGosField = new LimitLengthField(3);
			dolGosField.addKeyListener(new NumericFieldListener(1));
			// clamp the percentage to 0..100
			dolGosField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = dolGosField.getText();
					// An empty or non-numeric text makes parseInt throw NumberFormatException
					// inside the focus listener. With a three-character limit a value such as 250
					// becomes "100", and -5 becomes "0".
					int v = Integer.parseInt(s);
					if (v < 0) {
						dolGosField.setText("0");
					}
					if (v > 100) {
						dolGosField.setText("100");
					}
				}
			});
		}
		return dolGosField;
	}

	private JTextField getOkopfNameField() {
		if (okopfNameField == null) {
			okopfNameField = new TextField();
			okopfNameField.setEditable(false);
		}
		return okopfNameField;
	}

	private JTextField getOkopfField() {
		if (okopfField == null) {
			okopfField = new LimitLengthField(5);
			okopfField.addKeyListener(new NumericFieldListener(4));
			okopfField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = okopfField.getText();
					// The setter runs only when a controller is present and the text differs from
					// the stored code, so leaving the field without a change does not repeat the
					// lookup.
					if (getController() != null && !s.equals(okopf)) {
						setOkopf(s);
					}
				}
			});
		}
		return okopfField;
	}

	private JTextField getOkfsNameField() {
		if (okfsNameField == null) {
			okfsNameField = new TextField();
			okfsNameField.setEditable(false);
		}
		return okfsNameField;
	}

	private JTextField getOkfsField() {
		if (okfsField == null) {
			okfsField = new LimitLengthField(2);
			okfsField.addKeyListener(new NumericFieldListener(4));
			okfsField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = okfsField.getText();
					// Same rule as the OKOPF field: nothing is called without a controller, and
					// the setter is skipped when the text equals the stored okfs.
					if (getController() != null && !s.equals(okfs)) {
						setOkfs(s);
					}
				}
			});

		}
		return okfsField;
	}

	private JTextField getOk29NameField() {
		if (ok29NameField == null) {
			ok29NameField = new TextField();
			ok29NameField.setEditable(false);
		}
		return ok29NameField;
	}

	private JTextField getOk29Field() {
		if (ok29Field == null) {
			ok29Field = new LimitLengthField(15);
			ok29Field.addKeyListener(new NumericFieldListener(3));
			ok29Field.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = ok29Field.getText();
					// Same rule as the OKOPF field, comparing against the stored ok29.
					if (getController() != null && !s.equals(ok29)) {
						setOk29(s);
					}
				}
			});
		}
		return ok29Field;
	}

	private JTextField getOkvedNameField() {
		if (okvedNameField == null) {
			okvedNameField = new TextField();
			okvedNameField.setEditable(false);
		}
		return okvedNameField;
	}

	private JTextField getOkvedField() {
		if (okvedField == null) {
			okvedField = new LimitLengthField(8);
			okvedField.addKeyListener(new NumericFieldListener(3));
			okvedField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = okvedField.getText();
					// Same rule as the OKOPF field, comparing against the stored okved.
					if (getController() != null && !s.equals(okved)) {
						setOkved(s);
					}
				}
			});
		}
		return okvedField;
	}

	private JTextField getTerrField() {
		if (terrField == null) {
			terrField = new LimitLengthField(250);
			terrField.setToolTipText("Наименование отдельной производственной территории (ОНВ)");
		}
		return terrField;
	}

	private JTextField getFullNameField() {
		if (fullNameField == null) {
			fullNameField = new LimitLengthField(500);
		}
		return fullNameField;
	}

	private JTextField getNameField() {
		if (nameField == null) {
			nameField = new LimitLengthField(60);
		}
		return nameField;
	}

	// a value of -1 (or null insets) keeps the GridBagConstraints default
	private GridBagConstraints getBag(int gridx, int gridy, int gridwidth,
			int gridheight, int fill, int anchor, Insets insets) {
		GridBagConstraints c = new GridBagConstraints();
		if (gridx != -1) {
			c.gridx = gridx;
		}
		if (gridy != -1) {
			c.gridy = gridy;
		}
		if (gridwidth != -1) {
			c.gridwidth = gridwidth;
		}
		if (gridheight != -1) {
			c.gridheight = gridheight;
		}
		if (fill != -1) {
			c.fill = fill;
		}
		if (anchor != -1) {
			c.anchor = anchor;
		}
		if (insets != null) {
			c.insets = insets;
		}
		return c;
	}

	private JTextField getInnField() {
		if (innField == null) {
			innField = new LimitLengthField(12);
			innField.addKeyListener(new NumericFieldListener(4));
		}
		return innField;
	}

	private JTextField getOkpoField() {
		if (okpoField == null) {
			okpoField = new LimitLengthField(10);
			okpoField.addKeyListener(new NumericFieldListener(4));
		}
		return okpoField;
	}

	private JTextField getOgrnField() {
		if (ogrnField == null) {
			ogrnField = new LimitLengthField(10);
			ogrnField.addKeyListener(new NumericFieldListener(4));
		}
		return ogrnField;
	}

	private JTextField getCodeField() {
		if (codeField == null) {
			codeField = new LimitLengthField(20);
			// No popup menu and not editable, so the code cannot be pasted or typed here directly;
			// it is set from editCode instead.
			codeField.setComponentPopupMenu(null);
			codeField.setEditable(false);
			codeField.setMinimumSize(new Dimension(100, 17));
			codeField.addKeyListener(new NumericFieldListener(4));
			// for a new nature user, flag a zero or already existing code
			codeField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// The check runs only while isNew() holds. An empty code is neither flagged
					// nor looked up, and a code made only of zeros and spaces is rejected before
					// existsNatureUser is asked, so the controller is never queried for it.
					if (isNew()) {
						String code = codeField.getText().trim();
						if (code.length() > 0 && isZero(code)) {
							codeField.setForeground(Color.red);
							showToolTip(codeField,
									"Неверный код");
						} else if (code.length() > 0 && getController().existsNatureUser(code)) {
							codeField.setForeground(Color.red);
							showToolTip(
									codeField,
									"Не уникален код предприятия");
						} else {
							hideToolTip();
							// The normal colour is taken from the INN field, which is never
							// recoloured, so the code field gets back the same colour as its
							// neighbours.
							codeField.setForeground(getInnField()
									.getForeground());
						}
					}
				}
			});
		}
		return codeField;
	}

	private JPanel getNuAttrPanel() {
		if (nuAttrPanel == null) {
			try {
				// If the constructor throws, the trace is printed and this getter returns null,
				// and each later call tries to build the panel again.
				nuAttrPanel = new NuAttrPanel(this, 6);
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
		return nuAttrPanel;
	}

	protected void updateDescrField() {
		// The description is fetched only once, while it is still null on the nature user. After a
		// successful fetch the stored value prevents a second query; after a DaoException it stays
		// null and is fetched again on the next call.
		if (getController() != null && getNatureUser() != null
				&& getNatureUser().getDescription() == null) {
			try {
				getNatureUser().setDescription(
						getController().getDescription(
								getNatureUser().getId()));
				getDescrField().setText(getNatureUser().getDescription());
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}

	// true if the code consists only of spaces and zeros
	protected boolean isZero(String code) {
		for (int i = 0; i < code.length(); i++) {
			if (code.charAt(i) != ' ' && code.charAt(i) != '0') {
				return false;
			}
		}
		return true;
	}

	// shows a tool tip window just below the field, unless one is already shown
	private void showToolTip(JTextField field, String string) {
		Color bg = SystemColor.info;
		// Only the first message is shown: while a window exists, a later call with other text
		// changes neither the text nor the position, so a message can only be changed by calling
		// hideToolTip first.
		if (toolTipWindow == null) {
			toolTipWindow = new JWindow(SwingUtilities.getWindowAncestor(this));
			toolTipWindow.setLayout(new BorderLayout());
			toolTipWindow.setAlwaysOnTop(true);
			toolTipWindow.setBackground(bg);
			JLabel label = new JLabel(string);
			label.setFont(field.getFont());
			label.setForeground(field.getForeground());
			label.setBackground(bg);
			label.setBorder(BorderFactory.createLineBorder(bg.darker()));
			label.setOpaque(true);
			toolTipWindow.add(label, BorderLayout.CENTER);
			// The point (0, field height) in field coordinates is the bottom-left corner; it is
			// converted to screen coordinates because a JWindow is placed on the screen, not
			// inside the panel.
			Point pt = new Point(0, field.getHeight());
			SwingUtilities.convertPointToScreen(pt, field);
			toolTipWindow.setLocation(pt.x, pt.y);
			toolTipWindow.pack();
			toolTipWindow.setVisible(true);
		}
	}

	protected void hideToolTip() {
		if (toolTipWindow != null) {
			// The field is cleared before the window is hidden and disposed, so a key event that
			// arrives meanwhile creates a fresh window instead of touching the disposed one.
			JWindow w = toolTipWindow;
			toolTipWindow = null;
			w.setVisible(false);
			w.dispose();
		}
	}

	private void changeCode() throws WeldalinException {
		// The id is read before the controller call, so the old code is passed as the key to
		// rename; afterwards natureUser is reloaded under the new code, because the object held
		// before the call still carries the old id.
		String oldCode = natureUser.getId();
		String newCode = getCodeField().getText().trim();

		getController().changeCode(oldCode, newCode);
		natureUser = getController().findNatureUser(newCode);
	}

	protected void editCode() {
		EditCodeDlg dlg = null;
		Window w = SwingUtilities.getWindowAncestor(this);
		// A window ancestor that is not a Frame is cast to Dialog, so a panel whose window is
		// neither, or that has no window, fails here with an exception. showAddress handles those
		// cases with a separate branch.
		if (w instanceof Frame) {
			dlg = new EditCodeDlg((Frame) w, getController(), natureUser);
		} else {
			dlg = new EditCodeDlg((Dialog) w, getController(), natureUser);
		}
		dlg.setVisible(true);
		if (dlg.isOk()) {
			getCodeField().setText(dlg.getNewCode());
		}
	}

	/**
	 * The id selects the slot in address: 0 is legal, 1 postal, 2 actual. Any other value leaves
	 * the title unchanged, and address[id] then throws an index exception for anything outside
	 * 0..2.
	 */
	protected void showAddress(int id) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The dialog is created once and reused, so its owner is the window found on the first
			// call only.
			if (addressDialog == null) {
				Window owner = SwingUtilities.getWindowAncestor(this);
				if (owner instanceof Frame) {
					addressDialog = new AddressDialog((Frame) owner,
							getRegionController(), null);
				} else if (owner instanceof Dialog) {
					addressDialog = new AddressDialog((Dialog) owner,
							getRegionController(), null);
				} else {
					addressDialog = new AddressDialog((Dialog) null,
							getRegionController(), (Address) null);
				}
			}
			switch (id) {
			case 0:
				addressDialog.setTitle("Юридический адрес");
				break;
			case 1:
				addressDialog.setTitle("Почтовый адрес");
				break;
			case 2:
				addressDialog.setTitle("Фактический адрес");
				break;
			default:
				break;
			}
			addressDialog.setAddress(address[id]);
			addressDialog.setVisible(true);
			// On cancel the stored address and the fields stay as they were.
			if (addressDialog.isOk()) {
				address[id] = addressDialog.getAddress();

				switch (id) {
				case 0:
					// Only the postal case goes through the getter for the OKATO field; the other
					// cases pass the raw fields, which are still null if their getters have not
					// run yet.
					updateAddressFields(0, this.getAddressField(), okatoField,
							oktmoField);
					break;
				case 1:
					updateAddressFields(1, this.getPostAddressField(),
							this.getOkatoField2(), oktmoField2);
					break;
				case 2:
					updateAddressFields(2, this.getFactAddressField(),
							okatoField3, oktmoField3);
					break;
				default:
					break;
				}
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	// copies the legal address into the postal and actual addresses
	private void copyAddress() {
		// Each slot gets its own clone, so a later edit to the postal address does not change the
		// legal or actual one. A null legal address clears both copies.
		if (address[0] != null) {
			address[1] = address[0].clone();
			address[2] = address[0].clone();
		} else {
			address[1] = null;
			address[2] = null;
		}

		updateAddressFields(1, this.getPostAddressField(),
				this.getOkatoField2(), oktmoField2);
		updateAddressFields(2, this.getFactAddressField(),
				okatoField3, oktmoField3);
	}
}
