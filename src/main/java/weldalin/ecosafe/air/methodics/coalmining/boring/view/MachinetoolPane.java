/*
 * Shows the machine types from a BoringController in an editable Swing table and lets the user add
 * and delete them from a toolbar. The controller constructor loads the list, and the table model
 * then reads and writes that shared list directly. An edit records the changed record in mt and
 * sets dirty. The record is written back through the controller when the selection changes or the
 * pane is hidden. Only records with a code above 3 can be edited or deleted.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.boring.BoringController;
import weldalin.ecosafe.air.methodics.coalmining.boring.MachineType;
import weldalin.ecosafe.air.methodics.coalmining.boring.Mineral;

import and.dbcomp.dao.DaoException;
import and.swing.ColumnGroup;
import and.swing.DefaultErrorHandler;
import and.swing.GroupableTableHeader;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MachinetoolPane extends ClassifierPane {

	private static final long serialVersionUID = 1L;

	private BoringController dao;
	
	
	private JPanel toolPanel = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JToolBar toolBar = null;
	
	private TableModel tableModel = null;

	/**
	 * Backing rows for the table model. Row index is used directly as the list index.
	 */
	private List<MachineType> list;
	/**
	 * Set by setValueAt and cleared after a save attempt or a delete, so saveMachineType writes
	 * only when something changed.
	 */
	private boolean dirty;
	/**
	 * Last record edited in the table. setValueAt assigns it, and saveMachineType sends it to the
	 * controller and resets it to null on success.
	 */
	public MachineType mt;

	private Action delAction = null;
	
	private Action addAction = null;
	
	/**
	 * This is the default constructor
	 */
	public MachinetoolPane() {
		super();
		initialize();
	}

	public String getTitle() {
		return "Типы станков";
	}

	/**
	 * Creates the pane filled with the machine types from the given controller.
	 * @throws DaoException 
	 */

	public MachinetoolPane(BoringController dao) throws DaoException {
		super();
		this.dao = dao;
		// Loaded before initialize because the table model built there reads its rows from list.
		list = dao.getMachineTypeList();
		initialize();
		// No row is selected yet, so this leaves delete disabled.
		updateActions();
	}

	public void setVisible(boolean aFlag) {
		// Hiding the pane flushes any pending edit before it disappears.
		if (!aFlag) saveMachineType();
		super.setVisible(aFlag);
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(600, 307);
        this.setLayout(new BorderLayout());
        this.add(getToolPanel(), BorderLayout.NORTH);
        this.add(getJScrollPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getToolPanel() {
		if (toolPanel == null) {
			toolPanel = new JPanel();
			toolPanel.setLayout(new BorderLayout());
			toolPanel.add(getToolBar(), BorderLayout.NORTH);
		}
		return toolPanel;
	}

	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getAddAction());
			toolBar.add(getDelAction());
		}
		return toolBar;
	}

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") { //$NON-NLS-1$
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {

					try {
						// The controller creates the record, and appending it to the shared list
						// makes it the table's last row.
						MachineType mt = dao.getMachineTypeController().createMachineType();
						list.add(mt);
						jTable.revalidate();
				        jTable.repaint();
					} catch (DaoException e1) {
						DefaultErrorHandler.getInstance().showError(e1);
					}
				}
			};
		}
		return addAction;
	}
		
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") { //$NON-NLS-1$
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {

					try {
						int index = getJTable().getSelectedRow();
						// getSelectedRow returns -1 with no selection, so nothing happens then.
						if (index>=0) {
							MachineType mt = list.get(index);
							// Records with code 3 or less cannot be deleted, matching the test in
							// isCellEditable and updateActions.
							if (mt.getCode() > 3)
								if (JOptionPane.showConfirmDialog(MachinetoolPane.this, "Удалить запись ?", 
										"Удаление", JOptionPane.YES_NO_OPTION) ==  JOptionPane.YES_OPTION) {
									dao.getMachineTypeController().delete(mt);
								    list.remove(mt);
								    // Clearing dirty stops saveMachineType, which the selection
								    // listener runs as the row disappears, from updating a record
								    // that was just deleted through mt.
								    dirty = false;
								    ((AbstractTableModel) getTableModel()).fireTableRowsDeleted(index, index);
								    jTable.revalidate();
								    jTable.repaint();
								    updateActions();
								} 
						}
					} catch (DaoException e1) {
						DefaultErrorHandler.getInstance().showError(e1);
					}

				}
			};
		}
		return delAction;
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

	private void saveMachineType() {
	    // Writes only when an edit happened since the last save. On a DaoException mt is kept but
	    // dirty is still cleared, so that edit is not retried unless the user edits again.
	    if (mt != null && dirty) {
	    	try {
	    		dao.getMachineTypeController().update(mt);
	    		mt = null;
			} catch (DaoException e) {
				DefaultErrorHandler.getInstance().showError(e);
			}
	    	dirty = false;
	    }
	}

	private void updateActions() {
		// Delete is enabled only for a selected record with code above 3. For example, code 4
		// enables it, while code 3 or no selection disables it.
		int index = getJTable().getSelectedRow();
		if (index >= 0)
			getDelAction().setEnabled(list.get(index).getCode() > 3);	
		else 
			getDelAction().setEnabled(false);
		
	}
	/**
	 * The HTML wrapper lets the header label center itself and render the <sup> and <br> tags.
	 */
	private String toHTML(String text) {
		return new StringBuilder("<html><center>").append(text).append("</center></html>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTableExt(getTableModel());
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			TableColumnModel cm = jTable.getColumnModel();

			// One header group spans the six hardness columns, and their range labels from
			// COLUMN_NAMES appear beneath it.
			ColumnGroup g_1_6 = new ColumnGroup(toHTML("Средняя объемная производительность, м<sup><small>3</small></sup>/ч при крепости пород <br> по шкале М.М. Протодъяконова ")); //$NON-NLS-1$
			g_1_6.add(cm.getColumn(COLUMN_2_4));
			g_1_6.add(cm.getColumn(COLUMN_4_6));
			g_1_6.add(cm.getColumn(COLUMN_6_8));
			g_1_6.add(cm.getColumn(COLUMN_8_10));
			g_1_6.add(cm.getColumn(COLUMN_10_12));
			g_1_6.add(cm.getColumn(COLUMN_12_14));
			GroupableTableHeader header = new GroupableTableHeader(cm);
		    header.addColumnGroup(g_1_6);
		    jTable.setTableHeader(header);

		    cm.setColumnMargin(0);
			((JTableExt)jTable).setColumnWidths(COLUMN_WIDTHS);
			// A selection change first saves the edit made on the previous row, then recomputes
			// whether delete is allowed. Repeated events are harmless because saveMachineType does
			// nothing once dirty is false.
			jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
				    saveMachineType();
				    updateActions();
				}
			});

		}
		return jTable;
	}

	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new MachineTableModel();
		}
		return tableModel;
	}
	
    /**
     * Indexed by the column constants: 80 for each hardness column and -1 for the name column.
     */
    private static final int[] COLUMN_WIDTHS = {-1, 80, 80, 80, 80, 80, 80};

	/**
	 * Column indices shared by the model, the header group and the width and name arrays. Columns
	 * 1 to 6 each match one Mineral.Solidity range.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_2_4 = 1;
	private static final int COLUMN_4_6 = 2;
	private static final int COLUMN_6_8 = 3;
	private static final int COLUMN_8_10 = 4;
	private static final int COLUMN_10_12 = 5;
	private static final int COLUMN_12_14 = 6;
	private static final int COLUMNS_COUNT = 7;

	private static final String[] COLUMN_NAMES= {"Тип станка", "2-4", "4-6", 
			"6-8", "8-10", "10-12", "12-14"};

	/**
	 * Reads and writes the outer list directly, so changes to list show up on the next repaint.
	 */
	private class MachineTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 1L;
	
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
	
		public int getRowCount() {
			return list.size();
		}
	
		/**
		 * Column 0 gives the name, and each of columns 1 to 6 gives the throughput for its
		 * hardness range. An unknown column yields null.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			MachineType mt = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME: 
				return mt.getName();
			case COLUMN_2_4: 
				return mt.getThroughput(Mineral.Solidity.S_2_4);
			case COLUMN_4_6: 
				return mt.getThroughput(Mineral.Solidity.S_4_6);
			case COLUMN_6_8: 
				return mt.getThroughput(Mineral.Solidity.S_6_8);
			case COLUMN_8_10: 
				return mt.getThroughput(Mineral.Solidity.S_8_10);
			case COLUMN_10_12: 
				return mt.getThroughput(Mineral.Solidity.S_10_12);
			case COLUMN_12_14: 
				return mt.getThroughput(Mineral.Solidity.S_12_14);
			}
			return null;
		}
	
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Assigns the outer mt field rather than a local, so saveMachineType knows which
			// record to send to the controller.
			mt = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME: 
				mt.setName((String) aValue);
				break;
			case COLUMN_2_4: 
				// The Double cast relies on getColumnClass reporting Double.class, which makes the
				// table's editor hand back Double values.
				mt.setThroughput(Mineral.Solidity.S_2_4, (Double)aValue);
				break;
			case COLUMN_4_6: 
				mt.setThroughput(Mineral.Solidity.S_4_6, (Double)aValue);
				break;
			case COLUMN_6_8: 
				mt.setThroughput(Mineral.Solidity.S_6_8, (Double)aValue);
				break;
			case COLUMN_8_10: 
				mt.setThroughput(Mineral.Solidity.S_8_10, (Double)aValue);
				break;
			case COLUMN_10_12: 
				mt.setThroughput(Mineral.Solidity.S_10_12, (Double)aValue);
				break;
			case COLUMN_12_14: 
				mt.setThroughput(Mineral.Solidity.S_12_14, (Double)aValue);
				break;
			}
		    // Marks a pending save for the record just stored in mt.
		    dirty = true;
		}
	
		public Class<?> getColumnClass(int columnIndex) {
			// String for the name and Double for the six throughput columns, which selects the
			// table's text or numeric renderer and editor.
			if (columnIndex == 0) return String.class;
			else return Double.class;
		}
		
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			MachineType mt = list.get(rowIndex);
			// The same code-above-3 rule as delete: lower codes stay read-only in every column.
			if (mt.getCode() > 3) {
				return true;
			}
			else {
				return false;
			}
		}
	}
}
