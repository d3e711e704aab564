package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.EcoResources;
import weldalin.common.qualifiers.Ok29;
import weldalin.common.qualifiers.Okato;
import weldalin.common.qualifiers.Okfs;
import weldalin.common.qualifiers.Okopf;
import weldalin.common.qualifiers.Oktmo;
import weldalin.common.qualifiers.OktmoN;
import weldalin.common.qualifiers.Okved;
import weldalin.common.view.ClassifierDlg;
import weldalin.common.view.OkatoClassifierPane;
import weldalin.common.view.OktmoNClassifierPane;
import weldalin.common.view.SimpleClassifierPane;
import and.swing.TextField;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class NuDataPanel extends JPanel implements ActionListener {

	protected String ok29;
	protected String okved;
	private String okfs;
	private String okopf;
	
	private SimpleClassifierPane<Okfs> okfsPane;
	private SimpleClassifierPane<Okopf> okopfPane;
	private SimpleClassifierPane<Okved> okvedPane;
	private SimpleClassifierPane<Ok29> ok29Pane;
	private SimpleClassifierPane<Okato> okatoPane;
	
	private ClassifierDlg okfsDlg;
	private ClassifierDlg okopfDlg;
	private ClassifierDlg okvedDlg;
	private ClassifierDlg ok29Dlg;
	private JPanel regPanel;
	private JTextField seriesRegField;
	private JTextField numberRegField;
	private ClassifierDlg okatoDlg;
	
	/**
	 * Shared two-column code and name table for the flat classifiers. Subclasses supply only
	 * getValueAt, and column 0 must be the code so that it gets the fixed 100-pixel width.
	 */
	private abstract static class BaseClassifierPane<E> extends SimpleClassifierPane<E> {

		private static final long serialVersionUID = 1L;

		public BaseClassifierPane(List<E> list, String title, E selected) {
			super(list, title, selected);
		}

		@Override
		protected void initialize() {
			super.initialize();
			setSize(800, 600);
		}

		@Override
		protected int getColumnCount() {
			return 2;
		}

		@Override
		protected String getColumnName(int column) {
			if (column==0) return "Код";
			return "Наименование";
		}

		@Override
		protected int[] getColumnWidths() {
			// A width of -1 for the name column leaves that column unfixed, so it takes the
			// remaining space after the 100-pixel code column.
			int[] result = new int[] {100, -1};
			return result;
		}
		
	}
		
	/**
	 * Lazily builds the OKFS pane and dialog once and reuses them on later calls, so the dialog
	 * keeps its size and table between openings. The stored code is reapplied as the selection
	 * each time before the dialog is shown.
	 */
	private void selectOkfs() {
		if (okfsPane == null) {
			okfsPane = new BaseClassifierPane<Okfs>(getController().getOkfsList(), "Формы собственности", null) {
				private static final long serialVersionUID = 1L;
				protected Object getValueAt(Okfs e, int column) {
					if (column == 0) return e.getCode();
					return e.getName();
				}
			};
			okfsDlg = null;
			// The dialog must be owned by the enclosing window; the cast assumes that window is
			// either a Dialog or a Frame. If the panel is not yet in a window, w is null, the
			// Frame branch is taken and the dialog gets no owner.
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				okfsDlg = new ClassifierDlg((Dialog)w, okfsPane);
			} else {
				okfsDlg = new ClassifierDlg((Frame)w, okfsPane);
			}
		}
		Okfs okfsObject = null;
		// An okfs value that is not a valid short, or is unknown to the controller, only prints a
		// stack trace and leaves the selection empty, so the dialog still opens.
		if (okfs != null) {
			try {
				okfsObject = getController().getOkfs(Short.parseShort(okfs));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		okfsPane.setSelectedObject(okfsObject);
		// setVisible blocks here if ClassifierDlg is modal, so isOk is read only after the user
		// closes the dialog.
		okfsDlg.setVisible(true);
		if (okfsDlg.isOk()) {
			// Confirming with nothing selected leaves the current code unchanged rather than
			// clearing it.
			if (okfsPane.getSelectedObject() != null) {
				setOkfs(String.valueOf(okfsPane.getSelectedObject().getCode()));
			}
		}
	}

	private void selectOkopf() {
		if (okopfPane == null) {
			okopfPane = new BaseClassifierPane<Okopf>(getController().getOkopfList(), "Организационно-правовая форма", null) {
				
				private static final long serialVersionUID = 1L;

				protected Object getValueAt(Okopf e, int column) {
					if (column == 0) return e.getCode();
					return e.getName();
				}
			};
			okopfDlg = null;
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				okopfDlg = new ClassifierDlg((Dialog)w, okopfPane);
			} else {
				okopfDlg = new ClassifierDlg((Frame)w, okopfPane);
			}
		}
		Okopf okopfObject = null;
		if (okopf != null) {
			try {
				// The OKOPF code is parsed as an int, while the OKFS code is parsed as a short; a
				// stored text that does not fit its type falls through to the catch and the dialog
				// opens with no selection.
				okopfObject = getController().getOkopf(Integer.parseInt(okopf));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		okopfPane.setSelectedObject(okopfObject);
		okopfDlg.setVisible(true);
		if (okopfDlg.isOk()) {
			if (okopfPane.getSelectedObject() != null) {
				setOkopf(String.valueOf(okopfPane.getSelectedObject().getCode()));
			}
		}		
	}

	/**
	 * Opens the OKATO picker preselected on the given code and returns the chosen code, or null
	 * when the dialog is cancelled or nothing is selected. Unlike the other selectors it returns
	 * the code to the caller instead of storing it in a field.
	 */
	private String selectOkato(String okato) {
		// The wait cursor covers building the pane from the controller, which may be slow on first
		// use; the finally block restores the cursor on every exit path, including the early
		// return.
		waitCursor();
		try {
			if (okatoPane == null) {
				okatoPane = new OkatoClassifierPane(getController().getOkatoController()) {
					
					private static final long serialVersionUID = 1L;

					// Three columns: the OKATO code, its OKTMO code, and the name. Any column
					// index other than 0 or 1 returns the name.
					protected Object getValueAt(Okato e, int column) {
						if (column == 0) return e.getCode();
						if (column == 1) return e.getOKTMO();
						return e.getName();
					}
				};
				okatoDlg = null;
				Window w = SwingUtilities.getWindowAncestor(this);
				if (w instanceof Dialog) {
					okatoDlg = new ClassifierDlg((Dialog)w, okatoPane);
				} else {
					okatoDlg = new ClassifierDlg((Frame)w, okatoPane);
				}
			}
			Okato okatoObject = null;
			if (okato != null) {
				try {
					okatoObject = getController().getOkatoController().find(okato);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			okatoPane.setSelectedObject(okatoObject);
			okatoDlg.setVisible(true);
			if (okatoDlg.isOk()) {
				if (okatoPane.getSelectedObject() != null) {
					return okatoPane.getSelectedObject().getCode();
				}
			}
			return null;		
		} finally {
			restoreCursor();
		}
	}

	private OktmoNClassifierPane oktmoNPane;

	private ClassifierDlg oktmoNDlg;

	/**
	 * Opens the OKTMO picker and returns the chosen code, or null on cancel or empty selection.
	 * The oktmo argument is not used to preselect a row, so the dialog opens on whatever selection
	 * the pane kept from its last use.
	 */
	private String selectOktmoN(String oktmo) {
		waitCursor();
		try {
			if (oktmoNPane == null) {
				// The argument 1 is passed to the OktmoNClassifierPane constructor unchanged.
				oktmoNPane = new OktmoNClassifierPane(1) {
					
					private static final long serialVersionUID = 1L;

					protected Object getValueAt(Oktmo e, int column) {
						if (column == 0) return e.getCode();
						return e.getName();
					}
				};
				oktmoNDlg = null;
				Window w = SwingUtilities.getWindowAncestor(this);
				if (w instanceof Dialog) {
					oktmoNDlg = new ClassifierDlg((Dialog)w, oktmoNPane);
				} else {
					oktmoNDlg = new ClassifierDlg((Frame)w, oktmoNPane);
				}
			}
			OktmoN oktmoObject = null;
			oktmoNDlg.setVisible(true);
			if (oktmoNDlg.isOk()) {
				if (oktmoNPane.getSelectedObject() != null) {
					return oktmoNPane.getSelectedObject().getCode();
				}
			}
			return null;		
		} finally {
			restoreCursor();
		}
	}

	private void waitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	private void restoreCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

	
	private void selectOk29() {
		if (ok29Pane == null) {
			// OK29 and OKVED share the title "Вид деятельности", so their dialogs cannot be told
			// apart by title alone.
			ok29Pane = new BaseClassifierPane<Ok29>(getController().getOk29List(), "Вид деятельности", null) {
				private static final long serialVersionUID = 1L;

				protected Object getValueAt(Ok29 e, int column) {
					if (column == 0) return e.getCode();
					return e.getName();
				}
			};
			ok29Dlg = null;
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				ok29Dlg = new ClassifierDlg((Dialog)w, ok29Pane);
			} else {
				ok29Dlg = new ClassifierDlg((Frame)w, ok29Pane);
			}
		}
		Ok29 ok29Object = null;
		if (ok29 != null) {
			try {
				// OK29 and OKVED codes are looked up as strings without parsing, so only a
				// controller failure reaches the catch.
				ok29Object = getController().getOk29(ok29);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ok29Pane.setSelectedObject(ok29Object);
		ok29Dlg.setVisible(true);
		if (ok29Dlg.isOk()) {
			if (ok29Pane.getSelectedObject() != null) {
				setOk29(ok29Pane.getSelectedObject().getCode());
			}
		}
	}

	private void selectOkved() {
		if (okvedPane == null) {
			okvedPane = new BaseClassifierPane<Okved>(getController().getOkvedList(), "Вид деятельности", null) {
				private static final long serialVersionUID = 1L;

				protected Object getValueAt(Okved e, int column) {
					if (column == 0) return e.getCode();
					return e.getName();
				}
			};
			okvedDlg = null;
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				okvedDlg = new ClassifierDlg((Dialog)w, okvedPane);
			} else {
				okvedDlg = new ClassifierDlg((Frame)w, okvedPane);
			}
		}
		Okved okvedObject = null;
		if (okved != null) {
			try {
				okvedObject = getController().getOkved(okved);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		okvedPane.setSelectedObject(okvedObject);
		okvedDlg.setVisible(true);
		if (okvedDlg.isOk()) {
			if (okvedPane.getSelectedObject() != null) {
				setOkved(okvedPane.getSelectedObject().getCode());
			}
		}
	}	

	/**
	 * Toolbar for adding and deleting officials. It is fixed in place, and each button forwards to
	 * addOfficial or deleteOfficial.
	 */
	private JToolBar createOfficialToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		
		JButton btn = new JButton();
		btn.setBorder(BorderFactory.createEtchedBorder());
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addOfficial();
			}
		});
		btn.setToolTipText("Добавить должностное лицо");
		btn.setIcon(EcoResources.getInstance().getIcon("add_item.gif"));		
		toolBar.add(btn);

		btn = new JButton();
		btn.setBorder(BorderFactory.createEtchedBorder());
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteOfficial();
			}
		});
		btn.setToolTipText("Удалить должностное лицо");
		btn.setIcon(EcoResources.getInstance().getIcon("delete_item.gif"));		
		toolBar.add(btn);
		
		return toolBar;
	}

	private JTextField dateRegField;
	private JLabel dateRegLabel;
	private TextField closingDateField;
	private TextField createDateField;

	private TextField innRegField;
	private TextField seriesInnRegField;

	private TextField numberInnRegField;

	private TextField dateInnRegField;

	/**
	 * Builds the registration panel once and caches it. It stacks the four sub-panels in rows 0 to
	 * 3, and only the last row carries weight, so any extra space goes to the bottom panel instead
	 * of spreading between rows.
	 */
	private JPanel getRegPanel() {
		if (regPanel == null) {
			regPanel = new JPanel();
			regPanel.setLayout(new GridBagLayout());
			
			GridBagConstraints c;
			c = new GridBagConstraints();
			c.insets = new Insets(2, 4, 0, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			regPanel.add(createReg1Panel(), c);
			
			c = new GridBagConstraints();
			c.insets = new Insets(2, 4, 0, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 1;
			regPanel.add(createRegInnPanel(), c);
			
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 2;
			c.insets = new Insets(2, 4, 0, 4);
			regPanel.add(createReg2Panel(), c);
			
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 3;
			c.insets = new Insets(2, 4, 0, 4);
			c.weightx = 1;
			c.weighty = 1;
			regPanel.add(createReg3Panel(), c);
		}
		return regPanel;
	}
		
	private JPanel createReg1Panel() {
		JPanel panel = new JPanel();
		GridBagLayout g = new GridBagLayout();
		// Minimum column widths for the eight label and field columns in the row: date, series,
		// number and closing date.
		g.columnWidths = new int[] {100, 80, 60, 60, 40, 100, 100, 80};
		panel.setLayout(g);
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Свидетельство о государственной регистрации"));
		
		GridBagConstraints c;

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 2);
		dateRegLabel = new JLabel("Дата регистрации");
		panel.add(dateRegLabel, c);	
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		dateRegField = new TextField();
		panel.add(dateRegField, c);

		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 2;
		panel.add(new JLabel("Бланк: серия"), c);
		

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 3;
		c.insets = new Insets(2, 2, 2, 2);
		seriesRegField = new TextField();
		panel.add(seriesRegField, c);
				
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 4;
		panel.add(new JLabel("номер"), c);
		

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 5;
		c.insets = new Insets(2, 2, 2, 2);
		numberRegField = new TextField();
		panel.add(numberRegField, c);

		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 6;
		panel.add(new JLabel("Дата закрытия"), c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 7;
		c.insets = new Insets(2, 2, 2, 2);
		closingDateField = new TextField();
		panel.add(closingDateField, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 1;
		panel.add(new JLabel("Дата регистрации в программе"), c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 1;
		c.gridx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		createDateField = new TextField();
		panel.add(createDateField, c);

		// This empty label has weight 0.1 in both directions and takes up the spare space, which
		// keeps the fields packed against the top-left corner.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = 1;
		c.gridwidth = 6;
		c.weightx = 0.1;
		c.weighty = 0.1;
		panel.add(new JLabel(), c);
		
		return panel;
	}
	
	private JPanel createRegInnPanel() {
		JPanel panel = new JPanel();
		GridBagLayout g = new GridBagLayout();
		g.columnWidths = new int[] {40, 140, 60, 60, 40, 100, 100, 80};
		panel.setLayout(g);
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "ИНН"));
		
		GridBagConstraints c;

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 2);
		panel.add(new JLabel("ИНН"), c);	
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		innRegField = new TextField();
		// The INN field is read-only, while the certificate series, number and date beside it stay
		// editable.
		innRegField.setEditable(false);
		panel.add(innRegField, c);

		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 2;
		panel.add(new JLabel("Бланк: серия"), c);
		

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 3;
		c.insets = new Insets(2, 2, 2, 2);
		seriesInnRegField = new TextField();
		panel.add(seriesInnRegField, c);
				
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 4;
		panel.add(new JLabel("номер"), c);
		

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 5;
		c.insets = new Insets(2, 2, 2, 2);
		numberInnRegField = new TextField();
		panel.add(numberInnRegField, c);

		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 6;
		panel.add(new JLabel("Дата постановки на учет"), c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 7;
		c.insets = new Insets(2, 2, 2, 2);
		dateInnRegField = new TextField();
		panel.add(dateInnRegField, c);
		
		// This filler sits on row 0 like the fields before it, with no gridx set, so GridBagLayout
		// places it after the last component in that row.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = 0;
		c.gridwidth = 6;
		c.weightx = 0.1;
		c.weighty = 0.1;
		panel.add(new JLabel(), c);
		
		return panel;
	}
}
