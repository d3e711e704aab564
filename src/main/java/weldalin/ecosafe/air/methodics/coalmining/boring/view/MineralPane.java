/*
 * Edits the stored list of rock types and, for the selected rock and machine type, the
 * per-dust-suppression dust emission values q. The top table shows the rocks from the controller's
 * mineral list; the bottom area pairs a machine-type list with a three-row q table. Selecting a
 * rock or a machine type first saves any pending q edit, then loads the DustQ object for that rock
 * and machine type into the shared dustQ field. Rock edits are held in the shared mineral and
 * dirty fields and written back when the rock selection changes. Only rocks with code above 9 can
 * be edited or deleted.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.boring.BoringController;
import weldalin.ecosafe.air.methodics.coalmining.boring.DustQ;
import weldalin.ecosafe.air.methodics.coalmining.boring.MachineType;
import weldalin.ecosafe.air.methodics.coalmining.boring.Machinetool;
import weldalin.ecosafe.air.methodics.coalmining.boring.Mineral;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Both table models are inner classes that read this pane's list and dustQ fields directly, so
 * replacing either field changes what the tables show on their next repaint.
 */
public class MineralPane extends ClassifierPane {
	private static final long serialVersionUID = 1L;
	
	private static final boolean CAN_EDIT = true;
	
	/**
	 * Data source for rocks, machine types and q values, and target of every save and delete made
	 * here.
	 */
	private BoringController dao;
	private JToolBar toolBar = null;
	private JScrollPane jScrollPane = null;
	private JTable mineralTable = null;
	private Action delAction;
	private Action addAction;
	private List<Mineral> list;
	private TableModel tableModel;
	/**
	 * Set by MineralTableModel.setValueAt and cleared by saveMineral and by deletion; while true,
	 * the next rock selection change writes the mineral field back.
	 */
	public boolean dirty;
	/**
	 * Last rock edited in the table, kept only until saveMineral succeeds in storing it.
	 */
	private Mineral mineral;
	
	private JPanel bottomPanel;
	private JPanel qPanel;
	private JPanel mtPanel;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JList toolsList;
	
	/**
	 * Values shown in the q table, or null, in which case the q table has no rows.
	 */
	public DustQ dustQ;
	private JTable qTable;
	private TableModel qTableModel;
	/**
	 * Set when a q cell is edited; updateList saves the old dustQ before loading a new one.
	 */
	public boolean dirtyQ;
	private JSplitPane splitPane;
	private JPanel labelPanel;
	
	/**
	 * initialize must run first, because selecting row 0 fires the selection listener, which reads
	 * toolsList and qTable. updateList is then called again directly, so an empty rock list still
	 * gets one refresh.
	 */
	public MineralPane(BoringController dao) throws DaoException {
		this.dao = dao;
		list = dao.getMineralList();
		initialize();
		
		if (list.size() > 0) {
			mineralTable.getSelectionModel().setSelectionInterval(0, 0);
		}
		updateList();
	}
	

	@Override
	public String getTitle(){
		return "Породы угольных месторождений";
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		this.setSize(new Dimension(600, 600));
		this.add(getToolBar(), BorderLayout.NORTH);
		this.add(getSplitPane(), BorderLayout.CENTER);
	}

	private JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setDividerSize(4);
			splitPane.setTopComponent(getJScrollPane());
			splitPane.setBottomComponent(getBottomPanel());
			// The rock table gets the top 300 pixels, and the machine type and q panels get the
			// rest.
			splitPane.setDividerLocation(300);
		}
		return splitPane;
	}


	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(getLabelPanel(), BorderLayout.NORTH);
			bottomPanel.add(getMtPanel(), BorderLayout.WEST);
			bottomPanel.add(getQPanel(), BorderLayout.CENTER);
		}
		return bottomPanel;
	}

	private JPanel getLabelPanel() {
		if (labelPanel == null) {
			java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			javax.swing.JLabel jLabel1 = new JLabel();
			jLabel1.setText("Удельное пылевыделение при работе буровых станков, q кг/м3");
			labelPanel = new JPanel();
			labelPanel.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
			labelPanel.setLayout(new GridBagLayout());
			labelPanel.add(jLabel1, gridBagConstraints1);
		}
		return labelPanel;
	}

	private JPanel getQPanel() {
		if (qPanel == null) {
			qPanel = new JPanel();
			qPanel.setLayout(new BorderLayout());
			qPanel.add(getJScrollPane2(), BorderLayout.CENTER);
		}
		return qPanel;
	}

	private JPanel getMtPanel() {
		if (mtPanel == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(8);
			borderLayout.setVgap(4);
			javax.swing.JLabel jLabel2 = new JLabel();
			jLabel2.setText("  Тип станка  ");
			mtPanel = new JPanel();
			mtPanel.setLayout(borderLayout);
			mtPanel.add(getJScrollPane1(), BorderLayout.CENTER);
			mtPanel.add(jLabel2, BorderLayout.NORTH);
		}
		return mtPanel;
	}


	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getToolsList());
		}
		return jScrollPane1;
	}

	private JList getToolsList() {
		if (toolsList == null) {
			toolsList = new JList();
			try {
				// If loading fails, the error is shown and the list stays empty, so no machine
				// type is selected and updateList clears dustQ.
				toolsList.setListData(dao.getMachineTypeList().toArray());
			} catch (DaoException e) {
				showError(e);
			}
			if (toolsList.getModel().getSize() > 0) {
				toolsList.setSelectedIndex(0);
			}
			// The listener is added after the first item is selected, so that initial selection
			// does not fire updateList before the rock table exists.
			toolsList.addListSelectionListener(
					new javax.swing.event.ListSelectionListener() {
				@Override
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					updateList();
				}
			});
		}
		return toolsList;
	}

	
	protected void updateList() {
		// Pending q edits are saved before dustQ is replaced, otherwise they would be lost when
		// the field is reassigned.
		if (dustQ != null && dirtyQ) {
			saveQ();
		}
		int index = mineralTable.getSelectedRow();
		// With no rock selected, dustQ keeps its previous value and the q table is not refreshed.
		if (index < 0) {
			return;
		}
		Mineral mineral = list.get(index);
		if (mineral != null) {
			MachineType mt = (MachineType)toolsList.getSelectedValue();
			if (mt != null) {
				// For example, rock row 2 with machine type T selected gives dustQ =
				// T.getDustQ(list.get(2)), and the q table then shows three rows taken from its q
				// array.
				dustQ = mt.getDustQ(mineral);
				qTable.revalidate();
				qTable.repaint();
				return;
			}
		}
		dustQ = null;
		qTable.revalidate();
		qTable.repaint();
	}


	private void saveQ() {
		if (dustQ == null) return;
		try {
			dao.getMachineTypeController().updateQ(dustQ);
		} catch (DaoException e) {
			showError(e);
		}
		// The flag is cleared even when the update fails, so a failed q save is not retried on the
		// next selection change.
		dirtyQ = false;
	}
	

	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane();
			jScrollPane2.setViewportView(getQTable());
		}
		return jScrollPane2;
	}
	

	private JTable getQTable() {
		if (qTable == null) {
			qTable = new JTableExt(getQTableModel());
			qTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Widths are given per column, and the q column gets 150. The first entry is passed
			// through unchanged.
			int[] w = {-1, 150};
			((JTableExt)qTable).setColumnWidths(w);
		}
		return qTable;
	}
	

	private TableModel getQTableModel() {
		if (qTableModel == null) {
			qTableModel = new QTableModel();
		}
		return qTableModel;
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
		if(addAction == null){
			// Creates a rock through the controller and appends it to the end of the shared list.
			// The table then reads the new row count from list.size().
			addAction = new MethodicsBaseAction("add_item"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						Mineral mineral = dao.getMineralController().createMineral();
						list.add(mineral);
						mineralTable.revalidate();
						mineralTable.repaint();
					} catch (DaoException e1) {
						showError(e1);
					}
				}				
			};
		}
		return addAction;
	}

	private Action getDelAction() {
		if(delAction == null){
			delAction = new MethodicsBaseAction("del_item"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						int index = getMineralTable().getSelectedRow();
						if (index < 0) return;
						Mineral mineral = list.get(index);
						// Rocks with code 9 or below cannot be deleted, and the action does
						// nothing for them without asking.
						if (mineral.getCode() > 9) {
							int ret = JOptionPane.showConfirmDialog(MineralPane.this,
									"Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION);
							if (ret == JOptionPane.YES_OPTION) {
								dao.getMineralController().delete(mineral);
								// The flag is cleared before the row is removed because the
								// removal can change the selection, and saveMineral would
								// otherwise try to update the rock that was just deleted.
								dirty = false;
								list.remove(mineral);
								((AbstractTableModel)tableModel).fireTableRowsDeleted(index, index);
								mineralTable.revalidate();
								mineralTable.repaint();
								updateActions();
							}
						}
					} catch (DaoException e1) {
						showError(e1);
					}
				}				
			};
		}
		return delAction;
	}
	
	private void updateActions() {
		int index = getMineralTable().getSelectedRow();
		if (index >= 0) {
			// Keeps the delete action in step with the same code above 9 rule used by the delete
			// action and isCellEditable.
			getDelAction().setEnabled(list.get(index).getCode() > 9);
		} else {
			getDelAction().setEnabled(false);
		}
	}

	private void saveMineral() {
		if (CAN_EDIT) {
			if (mineral != null && dirty) {
				try {
					dao.getMineralController().update(mineral);
					// The reference is dropped only on success. dirty is cleared in either case,
					// so a failed update is not retried.
					mineral = null;
				} catch (DaoException e) {
					showError(e);
				}
				dirty = false;
			}
		}
	}
	
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getMineralTable());
		}
		return jScrollPane;
	}


	private JTable getMineralTable() {
		if (mineralTable == null) {
			mineralTable = new JTableExt(getTableModel());
			mineralTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Solidity cells are edited with a combo box that offers every Mineral.Solidity value.
			mineralTable.setDefaultEditor(Mineral.Solidity.class, new ComboBoxCellEditor(Mineral.Solidity.values()));
			((JTableExt)mineralTable).setColumnWidths(COLUMN_WIDTHS);
			
			mineralTable.getSelectionModel().addListSelectionListener(
					new javax.swing.event.ListSelectionListener() {
				@Override
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					 // The order matters: the previous rock's edits are saved first, then the q
					 // table is reloaded for the new rock, then the delete action is enabled or
					 // disabled for it.
					 saveMineral();
					 updateList();
					 updateActions();
				}
			});
			
		}
		return mineralTable;
	}
	
	
	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new MineralTableModel();
		}
		return tableModel;
	}

	private static final int[] COLUMN_WIDTHS = {-1, 150};
			
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_SOLIDITY = 1;
	private static final int COLUMNS_COUNT = 2; 
	private static final String[] COLUMN_NAMES = {
		"Наименование",
		"Крепость пород"
	}; 
	
	private static final int COLUMN_DS = 0;
	private static final int COLUMN_Q = 1;
	private static final int COLUMNSQ_COUNT = 2; 
	/**
	 * Number of q rows, each paired with one Machinetool.DustSuppression value by index.
	 */
	private static final int ROWS_COUNT = 3; 
	
	
	
	private class MineralTableModel extends AbstractTableModel{
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int getRowCount() {
			return list.size();
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			Mineral mineral = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return mineral.getName();
			case COLUMN_SOLIDITY:
				return mineral.getSolidity();
			default:
				return null;
			}
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Records which rock was edited so that saveMineral can store it when the selection
			// changes.
			mineral = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				mineral.setName((String)aValue);
				break;
			case COLUMN_SOLIDITY:{
				Mineral.Solidity solidity = (Mineral.Solidity)aValue;
				mineral.setSolidity(solidity);
				} break;
			default:
				break;
			}
			dirty = true;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_SOLIDITY:
				return Mineral.Solidity.class;
			default:
				return Object.class;
			}
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (CAN_EDIT) {
				// Rocks with code 9 or below are read-only. For example, a rock with code 12 is
				// editable, and one with code 5 is not.
				if (list.get(rowIndex).getCode() > 9) {
					return true;
				}
			}
			return false;
		}
	}
	
	
	private class QTableModel extends AbstractTableModel{
		private static final long serialVersionUID = 1L;
		

		private DustQ getDustQ() {
			return dustQ;
		}
		
		@Override
		public int getColumnCount() {
			return COLUMNSQ_COUNT;
		}

		@Override
		public int getRowCount() {
			// Zero rows while dustQ is null, so getValueAt and isCellEditable are not called with
			// a null dustQ.
			return getDustQ() == null ? 0 :ROWS_COUNT;
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			if (columnIndex == COLUMN_DS) {
				// Row i is labelled with the i-th DustSuppression value and shows q[i], so row 1
				// pairs values()[1] with getQ()[1].
				return Machinetool.DustSuppression.values()[rowIndex].getDescr();
			} else {
				return getDustQ().getQ()[rowIndex];
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_Q) {
				return Double.class;
			} else {
				return Object.class;
			}
		}
		
		@Override
		public String getColumnName(int column) {
			if (column == COLUMN_DS) {
				return "Средства пылеулавливания";
			} else {
				return "q, кг/м3";
			}
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_Q) {
				// A q value is editable if the DustQ's tool kind is above 3 or its mineral value
				// is above 9. Otherwise the cell is read-only.
				if (getDustQ().getToolKind() > 3 || getDustQ().getMineral() > 9) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (getDustQ() == null) return;
			if (columnIndex == COLUMN_Q) {
				// A cleared cell is stored as 0, and the change goes into dustQ's own q array,
				// which saveQ later writes through the machine type controller.
				double value = aValue != null ? (Double)aValue : 0D;
				getDustQ().getQ()[rowIndex] = value;
				dirtyQ = true;
			}
		}
	}

}
