package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Fuel;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Modal fuel picker. Lists the fuels from the given collection minus the already selected ones,
 * and reports whether the user confirmed.
 */
public class FuelListDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JToolBar jToolBar = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private List<Fuel> list = new ArrayList<Fuel>();
	private Collection<Fuel> fuelList;
	protected boolean ok;

	/**
	 * Constructor
	 * @param owner
	 */
	public FuelListDlg(Frame owner, Collection<Fuel> fuelList, List<Fuel> selectedList) {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog.
		super(owner, true);
		this.fuelList = fuelList;
		this.setFont(getFont());
		initialize();
		// Must follow initialize(), which creates the table that setSelectedList revalidates.
		setSelectedList(selectedList);
	}

    /**
     * Установить список выбранных видов топлива,
     * которые не должны попасть в выборку для дальнейшего
     * выбора
     * @param selectedList - список исключаемых записей. Может быть <b>null</b>.
     */
    public void setSelectedList(List<Fuel> selectedList) {
    	// Resets the result so an earlier OK does not carry over to the next time the dialog is
    	// shown.
    	ok = false;
		this.list.clear();
		for (Fuel fuel : fuelList) {
			// Exclusion uses indexOf, so it depends on Fuel.equals. A null selectedList keeps
			// every fuel.
			if ((selectedList == null) || (selectedList.indexOf(fuel) < 0)) {
				list.add(fuel);
			}
		}
		// The model reads the shared list directly, so the table is told its data changed, which
		// also clears the old selection, and is laid out again after the refill.
		((AbstractTableModel) getJTable().getModel()).fireTableDataChanged();
		getJTable().revalidate();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
        this.setSize(300, 300);
        this.setTitle("Справочник видов топлива");
        this.setContentPane(getJContentPane());
        Utils.screenCenter(this);
	}

	/**
	 * This method initializes jContentPane
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJToolBar(), BorderLayout.NORTH);
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.setFont(getFont());
			jToolBar.add(getOkButton());
			jToolBar.add(getCancelButton());
		}
		return jToolBar;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable(getTableModel());
			jTable.setFont(getFont());
		}
		return jTable;
	}

	/**
	 * This method initializes tableModel	
	 * 	
	 * @return TableModel	
	 */
	private TableModel getTableModel() {
		// A new model on each call. It is only called once, from the cached getJTable.
		return new FuelListModel();
	}
	
	private class FuelListModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			// Rows come live from the outer list, which setSelectedList rebuilds in place.
			return list.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Fuel fuel = list.get(rowIndex);
			if (columnIndex == 0) {
				return fuel.getName();
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return "Наименование";
			} else {
				return null;
			}
		}
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/ok.png")));
			okButton.setFont(getFont());
			okButton.setText("Выбор");
			okButton.setToolTipText("Выбор");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only hides the dialog. The caller reads isOk and getSelectedList afterwards.
					ok = true;
					setVisible(false);
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/cancel.png")));
			cancelButton.setFont(getFont());
			cancelButton.setText("Отмена");
			cancelButton.setToolTipText("Отмена");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok = false;
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

    public boolean isOk() {
		return ok;
	}

	/**
     * Get selected fuel records.
     * @return Selected fuel records. List of 
     * {@link weldalin.ecosafe.hotbedgas.Fuel}. If
     * list is empty then no records were selected. If
     * returns <b>null</b> then dialog has been canceled.
     */
	public List<Fuel> getSelectedList() {
		// A cancelled dialog returns null. A confirmed dialog with no rows selected returns an
		// empty list.
		if (!ok) {
			return null;
		}
		List<Fuel> result = new ArrayList<Fuel>();
		// Row indexes map straight into list because the table has no sorter.
		for (int row : jTable.getSelectedRows()) {
			result.add(list.get(row));
		}
		return result;
	}

}
