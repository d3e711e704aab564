/*
 * Shows a modal dialog listing emission sources in a two-column table, number then name, so the
 * user can pick one. Both constructors funnel into initialize, which stores the list, builds the
 * table and button panels, sizes and centers the window. The table model reads the same stored
 * list. After the modal display returns, callers check isOk and then getEmissionSource.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.ecosafe.air.inventory.EmissionSource;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableModel;

public class SelectSourceDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set true only by the select button. Cancel and the window close box, which just disposes,
	 * both leave it false.
	 */
	private boolean ok;
	private JTable table;
	private TableModel tableModel;
	private List<EmissionSource> list;

	public SelectSourceDlg(Frame w, List<EmissionSource> list) {
		super(w, true);
		initialize(list);
	}

	public SelectSourceDlg(Dialog w, List<EmissionSource> list) {
		super(w, true);
		initialize(list);
	}

	private void initialize(List<EmissionSource> list) {
		this.list = list;
		setTitle("Выбор источника выбросов");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		setSize(400, 400);
		Utils.screenCenter(this, getOwner());
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		JButton okButton = new JButton("Выбрать");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = true;
				dispose();
			}
		});
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Отмена");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		return buttonPanel;
	}

	private JPanel createCenterPanel() {
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(new JScrollPane(getTable()), BorderLayout.CENTER);
		return centerPanel;
	}

	/**
	 * Built lazily so that createCenterPanel and getEmissionSource share one table instance.
	 */
	private JTable getTable() {
		if (table == null) {
			table = new JSortedTable(getTableModel());
			// Widths apply per column in model order, so 80 goes to the number column.
			int[] widths = { 80, -1 };
			((JSortedTable) table).setColumnWidths(widths);
		}
		return table;
	}

	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new SourceTableModel();
		}
		return tableModel;
	}
	
	public boolean isOk() {
		return ok;
	}
	
	public EmissionSource getEmissionSource() {
		// Takes the selected row index and uses it directly as an index into the list.
		int row = getTable().getSelectedRow();
		// JTable reports -1 when nothing is selected, which falls through to null. The upper bound
		// guards against a list that has shrunk since display.
		if (row >= 0 && row < list.size()) {
			return list.get(row);
		}
		return null;
	}

	private class SourceTableModel extends AbstractSortedModel<EmissionSource> {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NUMBER = 0;
		private static final int COLUMN_COUNT = 2;

		/**
		 * Returns the dialog's own list, so the model adds no copy of its own.
		 */
		public List<EmissionSource> getList() {
			return list;
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		/**
		 * Any column other than the number column yields the name, matching COLUMN_COUNT of 2.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_NUMBER) {
				return getList().get(rowIndex).getNumber();
			}
			return getList().get(rowIndex).getName();
		}

		public String getColumnName(int column) {
			if (column == COLUMN_NUMBER) {
				return "Номер";
			}
			return "Наименование";
		}
	}
}
