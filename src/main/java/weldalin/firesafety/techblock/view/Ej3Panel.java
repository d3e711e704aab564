/*
 * Shows and edits the list of heat carriers held by the calculation from getCalc(), with a
 * one-column table on the left and formula text and value fields on the right. Selecting a row
 * runs changeTable, which copies that coolant's speed and time into the two lower fields and
 * unlocks them. Committing one of those fields (Enter or focus loss, wired by the base class)
 * reaches changeField, which writes the value into the selected coolant and calls recalc. recalc
 * marks the page dirty and refreshes the E3 result, and updateFields reloads the component's qg
 * and r. The add and delete buttons route into actionPerformed here, and the norm-link button
 * sends its events to the listener given to the constructor.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.techblock.Coolant;
import weldalin.firesafety.techblock.GasPhase;
import weldalin.firesafety.techblock.TechBlockCalc;

import and.swing.AbstractSortedModel;
import and.swing.JFormulaPanel;
import and.swing.JSortedTable;
import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class Ej3Panel extends FormulPanel implements ActionListener {


	private static final long serialVersionUID = 1L;

	private Action delCoolantAction;

	private Action addCoolantAction;

	private JSortedTable coolantTable;

	private NumericField qgField;

	private NumericField rField;

	private NumericField tiField;

	private NumericField tauField;

	private JTextField ej3Field;

	private JButton normLinkButton;

	private FireBaseAction normLinkAction;

	/**
	 * Receives the norm-link button's events; it is stored before any component is built because
	 * getNormLinkAction reads it while createFieldsPane runs.
	 */
	private ActionListener parentListener;

	public Ej3Panel(CalcHead calc, boolean editable, ActionListener listener) {
		super(calc, editable);
		this.parentListener = listener;
		{
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			this.setBorder(BorderFactory.createTitledBorder("Теплоносители"));
			{
				JToolBar toolBar2 = new JToolBar(JToolBar.VERTICAL);
				toolBar2.setFloatable(false);
				toolBar2.setRollover(true);
				add(toolBar2, BorderLayout.WEST);
				// The same lazily built action objects are attached to the table in
				// getCoolantTable, so the toolbar and the table share them.
				toolBar2.add(getAddCoolantAction());
				toolBar2.add(getDelCoolantAction());
			}
			{
				JSplitPane splitPane = new JSplitPane();
				this.add(splitPane, BorderLayout.CENTER);
				splitPane.setDividerSize(4);
				// Builds the table here; the direct use of the coolantTable field below relies on
				// this call having already run.
				splitPane.setLeftComponent(new JScrollPane(getCoolantTable()));
				{
					JPanel c = createFieldsPane();
					JScrollPane scrPane = new JScrollPane(c);
					scrPane.setHorizontalScrollBar(null);
					splitPane.setRightComponent(scrPane);
				}
				splitPane.setDividerLocation(200);
			}
		}
		// Selecting the first row fires the selection listener, so changeTable fills the speed and
		// time fields and enables delete; with no coolants the fields stay empty and delete stays
		// disabled.
		if (coolantTable.getRowCount() > 0) {
			coolantTable.changeSelection(0, 0, false, false);
		}
	}

	private JPanel createFieldsPane() {
		GridBagLayout fl = new GridBagLayout();
		// Column 0 holds the "где" label, column 1 the formula descriptions, and column 2 the
		// value fields or the norm button; column 3 is used only by the rows that span the full
		// width.
		fl.columnWidths = new int[] { 40, 200, 80, 100 };
		JPanel pane = new JPanel(fl);
		int y = 0;
		JFormulaPanel f = new JFormulaPanel(new String[] {
				fPrefix
						+ "\\mathbf{E\"_3}",
				" - энергия сгорания ПГФ, образующейся из ЖФ за счет теплопритока от внешних теплоносителей, кДж:",
		});
		// Mode 0 is LABEL; the heading spans all four columns.
		pane.add(f, getConstr(0, 0, y, 4, 1));
		
		y++;
		f = new JFormulaPanel(new String[] {
				"   ",
				fPrefix
						+ "\\mathbf{E\"_3=\\frac{q'}{r}\\sum_{i=1}^n"
						+ ("П_{P_i} \\tau_{P_i}}"), });
		pane.add(f, getConstr(0, 0, y, 2, 1));
		// The norm-link button sits in column 2 of the formula row; its anchor is changed from the
		// BUTTON default to WEST so it is vertically centred beside the formula.
		GridBagConstraints btnConstraints = getConstr(BUTTON, 2, y, 1,1);
		btnConstraints.anchor = GridBagConstraints.WEST;
		pane.add(this.getNormLinkButton(), btnConstraints);
		y++;

		pane.add(new JFormulaPanel(new String[] { "где, " }), getConstr(0, 0, y, 1, 1));
		f = new JFormulaPanel(new String[] {
				fPrefix
						+ "\\mathbf{q'}",
				" - удельная теплота сгорания ПГФ, кДж/кг", });
		pane.add(f, getConstr(0, 1, y, 1, 1));
		// Mode 1 is FIELD, so each value field stretches horizontally across column 2.
		pane.add(getQgField(), getConstr(1, 2, y, 1, 1));
		y++;
		f = new JFormulaPanel(new String[] {
				fPrefix
						+ "\\mathbf{r}",

				" - удельная теплота парообразования, кДж/кг", });
		pane.add(f, getConstr(0, 1, y, 1, 1));
		pane.add(getRField(), getConstr(1, 2, y, 1, 1));
		y++;
		f = new JFormulaPanel(new String[] {
				fPrefix
						+ "\\mathbf{П_{P_i}}",

				" - скорость теплопритока к ЖФ от внешних теплоносителей, кДж/с", });
		pane.add(f, getConstr(0, 1, y, 1, 1));
		pane.add(getTiField(), getConstr(1, 2, y, 1, 1));
		y++;
		f = new JFormulaPanel(new String[] {
				fPrefix
						+ "\\mathbf{\\tau_{P_i}}",

				" - время с момента АРБ до полного прекращения подачи теплоносителя, с", });
		pane.add(f, getConstr(0, 1, y, 1, 1));
		pane.add(getTauField(), getConstr(1, 2, y, 1, 1));
		y++;
		f = new JFormulaPanel(new String[] {
				fPrefix
						+ "\\mathbf{E\"_3}",

				", кДж", });
		pane.add(f, getConstr(0, 1, y, 1, 1));
		pane.add(getEj3Field(), getConstr(1, 2, y, 1, 1));
		y++;
		// An empty FINAL-mode label with non-zero weights takes up the leftover space, which keeps
		// the rows packed at the top-left.
		pane.add(new JLabel(), getConstr(FINAL, 0, y, 4, 1));
		return pane;
	}

	private JButton getNormLinkButton() {
		if (normLinkButton == null) {
			normLinkButton = new JButton(getNormLinkAction());
		}
		return normLinkButton;
	}

	private Action getNormLinkAction() {
		if (normLinkAction == null) {
			normLinkAction = new FireBaseAction(
					"norm_link",
					parentListener, "norm_link_Ej3");
			normLinkAction.setCaption("");
		}
		return normLinkAction;
	}

	private NumericField getQgField() {
		if (qgField == null) {
			qgField = createNumericField(6, 2);
			// qg comes from the component and is only shown here; changeField has no branch for
			// this field.
			qgField.setEditable(false);
			qgField.setToolTipText("Удельная теплота сгорания ПГФ, кДж/кг");
		}
		return qgField;
	}

	private NumericField getRField() {
		if (rField == null) {
			rField = createNumericField(6, 0);
			rField.setEditable(false);
			rField.setToolTipText("Удельная теплота парообразования горючей жидкости, кДж/кг");
		}
		return rField;
	}

	private NumericField getTiField() {
		if (tiField == null) {
			// Starts read-only; changeTable makes it editable only while a coolant is selected and
			// the panel is editable.
			tiField = createNumericField(6, 0);
			tiField.setToolTipText("Скорость теплопритока к ЖФ от внешних теплоносителей, кДж/с");
			tiField.setEditable(false);
		}
		return tiField;
	}

	private NumericField getTauField() {
		if (tauField == null) {
			tauField = createNumericField(5, 0);
			tauField
					.setToolTipText("Время с момента АРБ до полного прекращения подачи теплоносителя к аварийному блоку, с");
			tauField.setEditable(false);
		}
		return tauField;
	}

	private JTextField getEj3Field() {
		if (ej3Field == null) {
			// A plain JTextField, not a NumericField, so it gets none of the base class commit
			// listeners and typing into it never reaches changeField.
			ej3Field = new JTextField();
			ej3Field
					.setToolTipText("Энергия сгорания ПГФ, образующейся из ЖФ за счет теплопритока от внешних теплоносителей, кДж");
			ej3Field.setEditable(false);
		}
		return ej3Field;
	}

	private Action getAddCoolantAction() {
		if (addCoolantAction == null) {
			// The names "add_item" and "del_item" match the commands tested in actionPerformed,
			// which receives these actions' events.
			addCoolantAction = new EcosafeBaseAction("add_item", this);
		}
		return addCoolantAction;
	}

	private Action getDelCoolantAction() {
		if (delCoolantAction == null) {
			delCoolantAction = new EcosafeBaseAction("del_item", this);
			// Delete starts disabled; changeTable enables it only while a row is selected.
			delCoolantAction.setEnabled(false);
		}
		return delCoolantAction;
	}

	private JTable getCoolantTable() {
		if (coolantTable == null) {
			coolantTable = new JSortedTable(new CoolantModel());
			final int cw[] = { 180 };
			final String ct[] = { "Наименование теплоносителя" };
			coolantTable.setPreferredColumnWidths(cw);
			coolantTable.setColumnToolTips(ct);
			coolantTable.setColumnSelectionAllowed(true);
			// Every selection change, including those made by addRecord and delRecord, refreshes
			// the detail fields through changeTable.
			coolantTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							Ej3Panel.this.changeTable();
						}

					});
			coolantTable.addAction(getAddCoolantAction());
			coolantTable.addAction(getDelCoolantAction());
		}
		return coolantTable;
	}

	private Coolant getSelectedCoolant() {
		// getSelectedRow gives -1 when nothing is selected; the bounds check turns that, or a row
		// past the list end, into null. The table row index is used directly as the index into the
		// calculation's coolant list.
		int row = coolantTable.getSelectedRow();
		boolean ok = row < coolantTable.getRowCount() && row >= 0;
		if (ok) {
			return getCalc().getCoolants().get(row);
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final String c = e.getActionCommand();
		if ("add_item".equals(c)) {
			// addRecord appends the new coolant to the calculation's list and selects it, which
			// fills the detail fields through changeTable.
			addRecord(getCoolantTable(), new Coolant());
		} else if ("del_item".equals(c)) {
			// Disabled before deleting; if a row is still selected afterwards, the selection
			// change made in delRecord calls changeTable, which enables it again.
			getDelCoolantAction().setEnabled(false);
			delRecord(getCoolantTable());
		}
	}

	@Override
	public void updateFields() {
		GasPhase component = getCalc().getComponent();
		if (component != null) {
			// Values use Java's default double-to-string form, e.g. 46000.0; a missing component
			// blanks both fields.
			this.getQgField().setText("" + component.getQg());
			this.getRField().setText("" + component.getR());
		} else {
			this.getQgField().setText("");
			this.getRField().setText("");
		}
		this.updateCalcFields();

	}

	protected void updateCalcFields() {
		getEj3Field().setText(
				((getCalc().getEj3() > 0)) ? ("" + this.getCalc().getEj3())
						: "");
	}

	/**
	 * Table model backed directly by the calculation's coolant list, so rows added or removed
	 * through that list appear after a repaint without copying.
	 */
	private class CoolantModel extends AbstractSortedModel<Coolant> {
		private static final long serialVersionUID = 1L;

		private final int COLUMN_NAME = 0;

		private final int COLUMN_COUNT = 1;

		private String[] COLUMN_NAMES = { "Наименование" };

		@Override
		public List<Coolant> getList() {
			return Ej3Panel.this.getCalc().getCoolants();
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Coolant item = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return item.getName();
			}
			return null;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Coolant item = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				item.setName((String) aValue);
				break;
			}
			// Any cell edit, even one that only renames a coolant, triggers recalc and marks the
			// page dirty.
			recalc();
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every cell is editable exactly when the panel is.
			return Ej3Panel.this.isEditable();
		}
	};

	private void changeTable() {
		Coolant selected = getSelectedCoolant();
		if (selected != null) {
			this.getTiField().setText("" + selected.getSpeed());
			this.getTauField().setText("" + selected.getTime());
			// Editability follows the panel flag, so a read-only panel shows the values without
			// allowing edits.
			getTiField().setEditable(isEditable());
			getTauField().setEditable(isEditable());
		} else {
			this.getTiField().setText("");
			this.getTauField().setText("");
			// With nothing selected, both fields are locked so a commit cannot target a coolant
			// that is not there.
			getTiField().setEditable(false);
			getTauField().setEditable(false);
		}
		getDelCoolantAction().setEnabled(selected != null);
	}

	@Override
	protected void changeField(JTextComponent source) {
		String s = source.getText();
		TechBlockCalc calc = getCalc();
		boolean changed = false;
		// Dispatch is by field identity: only r, speed and time are written back, and a commit
		// from any other source changes nothing.
		if (source == rField) {
			if (calc.getComponent() != null) {
				double old = calc.getComponent().getR();
				double newValue = 0;
				try {
					newValue = Double.parseDouble(s);
				} catch (Exception e) {
					newValue = 0;
				}
				// Comparing with the stored value means a commit that repeats the old number, as
				// when Enter is followed by focus loss, does not mark the page dirty.
				if (old != newValue) {
					calc.getComponent().setR(newValue);
					changed = true;
				}
			}
		} else if (source == tiField) {
			Coolant selected = getSelectedCoolant();
			if (selected != null) {
				double old = selected.getSpeed();
				double newValue = 0;
				try {
					newValue = Double.parseDouble(s);
				} catch (Exception e) {
					newValue = 0;
				}
				if (old != newValue) {
					selected.setSpeed(newValue);
					changed = true;
				}
			}
		} else if (source == tauField) {
			Coolant selected = getSelectedCoolant();
			if (selected != null) {
				double old = selected.getTime();
				double newValue = 0;
				try {
					newValue = Double.parseDouble(s);
				} catch (Exception e) {
					newValue = 0;
				}
				if (old != newValue) {
					selected.setTime(newValue);
					changed = true;
				}
			}
		}
		// recalc runs once, after whichever branch changed a value.
		if (changed)
			recalc();
		else
			return;

	}
}
