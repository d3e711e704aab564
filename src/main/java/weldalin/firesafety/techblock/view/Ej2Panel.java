/*
 * Shows and edits the list of exothermic reactions behind the combustion energy E"_2 for the calc
 * supplied by the base panel. A sortable table lists reactions by name; selecting a row loads that
 * reaction's heat-inflow rate and duration into the fields on the right. Edits in those fields,
 * and edits to the vaporization heat, are written back into the calc model, followed by recalc().
 * updateFields() refreshes the component values q' and r and the computed E"_2. Add and delete
 * commands reach actionPerformed, and the normative-reference button is wired to the parent
 * listener.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.techblock.GasPhase;
import weldalin.firesafety.techblock.Reaction;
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

/**
 * Панель энергии сгорания ПГФ за счет тепла экзотермических реакций
 */
public class Ej2Panel extends FormulPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private Action delReactionAction;
	private Action addReactionAction;
	private JSortedTable reactionTable;
	private NumericField qgField;
	private NumericField rField;
	private NumericField tauField;
	private NumericField piField;
	/**
	 * Unlike the numeric inputs, E"_2 is a plain text field because it only displays a calculated
	 * result and may be blank.
	 */
	private JTextField ej2Field;
	private JButton normLinkButton;
	private FireBaseAction normLinkAction;
	/**
	 * Receiver of the normative-reference action; it is kept because the button is built lazily
	 * after the constructor stores it.
	 */
	private ActionListener parentListener;

	/**
	 * The table is created before the field pane, so reactionTable is non-null by the time the row
	 * count is checked below.
	 */
	public Ej2Panel(CalcHead calc, boolean isEditable, ActionListener parentListener) {
		super(calc, isEditable);
		this.parentListener = parentListener;

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Экзотермические реакции"));

		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.add(getAddReactionAction());
		toolBar.add(getDelReactionAction());
		add(toolBar, BorderLayout.WEST);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setDividerSize(4);
		splitPane.setLeftComponent(new JScrollPane(getReactionTable()));
		JScrollPane scrollPane = new JScrollPane(createFieldsPane());
		scrollPane.setHorizontalScrollBar(null);
		splitPane.setRightComponent(scrollPane);

		add(splitPane, BorderLayout.CENTER);
		splitPane.setDividerLocation(200);

		// Selecting the first row fires the selection listener, which fills the rate and time
		// fields and enables delete; with no rows the fields stay empty and read-only.
		if (reactionTable.getRowCount() > 0) {
			reactionTable.changeSelection(0, 0, false, false);
		}
	}

	private JPanel createFieldsPane() {
		GridBagConstraints c;

		GridBagLayout gridbag = new GridBagLayout();
		gridbag.columnWidths = new int[] { 40, 200, 80, 100 };
		JPanel rightPanel = new JPanel(gridbag);

		int y = 0;

		JFormulaPanel f1 = new JFormulaPanel("~14-\\mathbf{E\"_2}", " - энергия сгорания ПГФ, образующейся из ЖФ за счет тепла экзотермических реакций, кДж:");
		rightPanel.add(f1, getConstr(0, 0, y, 4, 1));
		y++;
		JFormulaPanel f2 = new JFormulaPanel("   ", "~14-\\mathbf{E\"_2=\\frac{q'}{r}\\sum_{i=1}^n\u041f_{P_i} \\tau_{P_i}}");
		rightPanel.add(f2, getConstr(0, 0, y, 2, 1));
		c = getConstr(2, 2, y, 1, 1);
		c.anchor = GridBagConstraints.WEST;
		rightPanel.add(getNormLinkButton(), c);
		y++;

		JFormulaPanel f4 = new JFormulaPanel("где, ");
		rightPanel.add(f4, getConstr(0, 0, y, 1, 1));
		JFormulaPanel f41 = new JFormulaPanel("~14-\\mathbf{q'}", " - удельная теплота сгорания ПГФ, кДж/кг");
		rightPanel.add(f41, getConstr(0, 1, y, 1, 1));
		rightPanel.add(getQgField(), getConstr(1, 2, y, 1, 1));
		y++;

		JFormulaPanel f5 = new JFormulaPanel("~14-\\mathbf{r}", " - удельная теплота парообразования, кДж/кг");
		rightPanel.add(f5, getConstr(0, 1, y, 1, 1));
		rightPanel.add(getRField(), getConstr(1, 2, y, 1, 1));
		y++;

		JFormulaPanel f6 = new JFormulaPanel("~14-\\mathbf{\u041f_{P_i}}", "<html> - скорость теплопритока к ГЖ за счет суммарного теплового эффекта"
				+ "<br>экзотермической реакции, кДж/с</html>");
		rightPanel.add(f6, getConstr(0, 1, y, 1, 1));
		rightPanel.add(getPiField(), getConstr(1, 2, y, 1, 1));
		y++;
		
		JFormulaPanel f7 = new JFormulaPanel("~14-\\mathbf{\\tau_{P_i}}", " - время с момента АРБ до полного прекращения экзотермических процессов, с");
		rightPanel.add(f7, getConstr(0, 1, y, 1, 1));
		rightPanel.add(getTauField(), getConstr(1, 2, y, 1, 1));
		y++;
		
		JFormulaPanel f8 = new JFormulaPanel("~14-\\mathbf{E\"_2}", ", кДж");
		rightPanel.add(f8, getConstr(0, 1, y, 1, 1));
		rightPanel.add(getEj2Field(), getConstr(1, 2, y, 1, 1));
		y++;
		
		rightPanel.add(new JLabel(), getConstr(3, 0, y, 4, 1));

		return rightPanel;
	}

	private JButton getNormLinkButton() {
		if (normLinkButton == null) {
			normLinkButton = new JButton(getNormLinkAction());
		}
		return normLinkButton;
	}

	private Action getNormLinkAction() {
		if (normLinkAction == null) {
			// Built with parentListener instead of this panel, so the norm_link_Ej2 command is
			// handled by the owning view; the empty caption leaves only the action's icon on the
			// button.
			normLinkAction = new FireBaseAction("norm_link", parentListener, "norm_link_Ej2");
			normLinkAction.setCaption("");
		}
		return normLinkAction;
	}

	private NumericField getQgField() {
		if (qgField == null) {
			qgField = createNumericField(6, 2);
			// Always read-only, and changeField has no branch for it, so q' is only ever shown
			// from the selected gas component.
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

	private NumericField getPiField() {
		if (piField == null) {
			piField = createNumericField(6, 0);
			piField.setToolTipText("Скорость теплопритока к ГЖ за суммарного теплового эффекта экзотермической реакции, кДж/с");
			piField.setEditable(false);
		}
		return piField;
	}
	
	
	private NumericField getTauField() {
		if (tauField == null) {
			tauField = createNumericField(5, 0);
			tauField.setToolTipText("Время с момента АРБ до полного прекращения экзотермических процессов, с");
			tauField.setEditable(false);
		}
		return tauField;
	}
	
	private JTextField getEj2Field() {
		if (ej2Field == null) {
			ej2Field = new JTextField();
			ej2Field.setToolTipText("Энергия сгорания ПГФ, образующейся из ЖФ за сет тепла экзотермических реакций, кДж");
			ej2Field.setEditable(false);
		}
		return ej2Field;
	}

	private Action getAddReactionAction() {
		if (addReactionAction == null) {
			addReactionAction = new EcosafeBaseAction("add_item", this);
		}
		return addReactionAction;
	}

	private Action getDelReactionAction() {
		if (delReactionAction == null) {
			delReactionAction = new EcosafeBaseAction("del_item", this);
			// Starts disabled; changeTable turns it on only while a valid reaction row is
			// selected.
			delReactionAction.setEnabled(false);
		}
		return delReactionAction;
	}

	private JTable getReactionTable() {
		if (reactionTable == null) {
			reactionTable = new JSortedTable(new ReactionModel());
			int[] w = { 180 };
			String[] tt = new String[] { "Наименование реакции" };
			reactionTable.setPreferredColumnWidths(w);
			reactionTable.setColumnToolTips(tt);
			reactionTable.setColumnSelectionAllowed(true);
			// Every selection change, including ones caused by adding or deleting rows, reloads
			// the per-reaction fields through changeTable.
			reactionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					changeTable();
				}
			});
			reactionTable.addAction(getAddReactionAction());
			reactionTable.addAction(getDelReactionAction());
		}
		return reactionTable;
	}

	private Reaction getSelectedReaction() {
		int row = reactionTable.getSelectedRow();
		// The selection model reports -1 when nothing is selected, and the bound check also guards
		// against a stale index after rows are removed; both cases yield null.
		boolean hasSelected = (row < reactionTable.getRowCount() && row >= 0);
		// The table row index is used directly as the index into the calc's reaction list.
		if (hasSelected)
			return getCalc().getReactions().get(row);
		else
			return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("add_item".equals(e.getActionCommand())) {
			// A new, empty Reaction is handed to the base class to insert through the table.
			addRecord(getReactionTable(), new Reaction());
		} else if ("del_item".equals(e.getActionCommand())) {
			// Delete is disabled before removal so it cannot fire twice; changeTable enables it
			// again when a row is selected afterwards.
			getDelReactionAction().setEnabled(false);
			delRecord(getReactionTable());
		}
	}

	@Override
	public void updateFields() {
		// Without a selected component, q' and r are cleared rather than left showing an earlier
		// component's values.
		GasPhase component = getCalc().getComponent();
		if (component != null) {
			// Concatenation prints the double as Java formats it, for example 46000.0.
			getQgField().setText(component.getQg() + "");
			getRField().setText(component.getR() + "");
		} else {
			getQgField().setText("");
			getRField().setText("");
		}
		updateCalcFields();
	}

	@Override
	protected void updateCalcFields() {
		// A zero or negative result is shown as blank, so 0.0 appears empty while 120000.0 appears
		// as "120000.0".
		getEj2Field().setText(getCalc().getEj2() > 0 ? getCalc().getEj2() + "" : "");
	}

	/**
	 * Rate and time are editable only when a reaction is selected and the panel itself is
	 * editable; otherwise they are cleared and locked.
	 */
	private void changeTable() {
		Reaction r = getSelectedReaction();
		if (r != null) {
			getPiField().setText(r.getSpeed() + "");
			getTauField().setText(r.getTime() + "");
			getPiField().setEditable(isEditable());
			getTauField().setEditable(isEditable());
		} else {
			getPiField().setText("");
			getTauField().setText("");
			getPiField().setEditable(false);
			getTauField().setEditable(false);
		}
		getDelReactionAction().setEnabled(r != null);
	}

	@Override
	protected void changeField(JTextComponent source) {
		String s = source.getText();
		TechBlockCalc calc = getCalc();
		// The edited component is matched by identity against the panel's own fields to decide
		// which model value it updates.
		if (source == rField) {
			if (calc.getComponent() != null) {
				double old = calc.getComponent().getR();
				double newValue = 0;
				// Unparsable or empty text becomes 0, so typing "abc" over a stored 5.0 sets the
				// value to 0 and triggers recalc, while "abc" over a stored 0 changes nothing.
				try {
					newValue = Double.parseDouble(s);
				} catch(Exception e) {}
				// recalc runs only when the parsed value differs from the stored one, which avoids
				// recalculating when focus leaves an unchanged field.
				if (old != newValue) {
					calc.getComponent().setR(newValue);
					recalc();
				}
			}
		} else if (source == piField) {
			// Rate edits go to whichever reaction is currently selected; with no selection the
			// input is ignored.
			Reaction r = getSelectedReaction();
			if (r != null) {
				double old = r.getSpeed();
				double newValue = 0;
				try {
					newValue = Double.parseDouble(s);
				} catch(Exception e) {}
				if (old != newValue) {
					r.setSpeed(newValue);
					recalc();
				}
			}	
		} else if (source == tauField) {
			// Duration edits follow the same rule as the rate: selected reaction only, parse
			// failure becomes 0, recalc only when the value changes.
			Reaction r = getSelectedReaction();
			if (r != null) {
				double old = r.getTime();
				double newValue = 0;
				try {
					newValue = Double.parseDouble(s);
				} catch(Exception e) {}
				if (old != newValue) {
					r.setTime(newValue);
					recalc();
				}
			}	
		}
	}

	/**
	 * Single-column table model over the calc's reaction list, showing only each reaction's name.
	 */
	private class ReactionModel extends AbstractSortedModel<Reaction> {

		private static final long serialVersionUID = 1L;
		private final int COLUMN_NAME = 0;
		private final int COLUMN_COUNT = 1;

		private String[] COLUMN_NAMES = new String[] { "Наименование" };

		@Override
		public List<Reaction> getList() {
			// Returns the calc's live list rather than a copy, so rows always mirror reactions
			// added or removed in the model.
			return getCalc().getReactions();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Reaction exotherm = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return exotherm.getName();
			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Reaction exotherm = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				// The cast assumes the editor supplies a String, which getColumnClass promises for
				// every column.
				exotherm.setName((String) aValue);
				break;
			}
			// recalc runs after every cell edit, including one that leaves the name unchanged.
			recalc();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Cell editing follows the panel-wide editable flag, so a read-only panel also locks
			// reaction names.
			return isEditable();
		}
	}
}
