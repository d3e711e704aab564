/*
 * Edits the classifier of dump-truck kinds. The upper table lists each kind with its surface area
 * and four specific emission rates. The lower table shows the current kind's dust emission per
 * kilometre for four road surfaces, as rock dust and coal dust. The selected row of the upper
 * table decides the current kind, autoTransportKind, which the lower table reads. Any cell edit
 * sets the shared dirty flag. Pending edits are written through the controller when the selection
 * changes or when the pane is hidden. Kinds with code 5 or below can be neither edited nor
 * deleted.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.portage.AutoTransportKind;
import weldalin.ecosafe.air.methodics.coalmining.portage.Portage;
import weldalin.ecosafe.air.methodics.coalmining.portage.PortageController;

import and.dbcomp.dao.DaoException;
import and.swing.ColumnGroup;
import and.swing.DefaultErrorHandler;
import and.swing.GroupableTableHeader;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TransportKindPane extends ClassifierPane {

	private static final long serialVersionUID = 1L;

	private JSplitPane jSplitPane = null;
	private JPanel topPanel = null;
	private JPanel bottomPanel = null;
	private JToolBar jToolBar = null;
	private JScrollPane jScrollPane = null;
	private JTableExt transportKindTable = null;
	private JToolBar qToolBar = null;
	private JScrollPane jScrollPane1 = null;
	private JTableExt qTable = null;
	private TableModel transportKindModel = null;

	/**
	 * Supplies the transport-kind controller used to list, create, update and delete kinds.
	 */
	private PortageController dao;
	/**
	 * Backs the upper table row for row, so a row index is also an index into this list.
	 */
	private List<AutoTransportKind> list;
	private Action addAction;
	private Action delAction;
	/**
	 * Set by either table model's setValueAt and cleared by saveTransportKind or by a deletion; it
	 * tells whether the current kind needs saving.
	 */
	protected boolean dirty;
	private TableModel qTableModel;
	/**
	 * Holds the kind shown in the lower table and the one saveTransportKind writes; it stays null
	 * until a row is selected.
	 */
	private AutoTransportKind autoTransportKind;
	
	protected TransportKindPane() {
		super();
		initialize();
	}

	public String getTitle() {
		return "Транспортные средства";
	}
	
    public TransportKindPane(final PortageController dao) throws DaoException {
        super();
        this.dao = dao;
        // The list must be loaded before initialize runs, because building the table reads
        // list.size() and may select the first row.
        list = dao.getTransportKindController().list();
        initialize();
        // Called again after initialize because the lower table now exists and needs a refresh,
        // and the delete action is enabled or disabled for the row that is now selected.
        updateQ();
        updateActions();
    }

    public void setVisible(boolean aFlag) {
    	if(!aFlag)
    		saveTransportKind();
        super.setVisible(aFlag);
        // The null check guards updateQ, which reads the transportKindTable field directly.
        if(aFlag && transportKindTable != null)
        	updateQ();
    }
    
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setSize(800, 580);
        this.setLayout(new BorderLayout());
        this.add(getJSplitPane(), BorderLayout.CENTER);
    }

	/**
	 * This method initializes jSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setTopComponent(getTopPanel());
			jSplitPane.setBottomComponent(getBottomPanel());
			jSplitPane.setDividerSize(4);
			jSplitPane.setDividerLocation(300);
		}
		return jSplitPane;
	}

	/**
	 * This method initializes topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getJToolBar(), BorderLayout.NORTH);
			topPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * This method initializes bottomPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(getQToolBar(), BorderLayout.NORTH);
			bottomPanel.add(getJScrollPane1(), BorderLayout.CENTER);
		}
		return bottomPanel;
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
			jToolBar.add(getAddAction());
			jToolBar.add(getDelAction());
		}
		return jToolBar;
	}

	/**
	 * This method initializes addAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					try {
						AutoTransportKind kind = dao.getTransportKindController().createTransportKind();
						// The new kind is appended, so it appears as the last row of the upper
						// table.
						list.add(kind);
						transportKindTable.revalidate();
						transportKindTable.repaint();
					} catch (DaoException ex) {
						DefaultErrorHandler.getInstance().showError(ex);
					}
				}
			};
			addAction.putValue(Action.SHORT_DESCRIPTION, "Новая марка транспорта");
		}
		return addAction;
	}

	/**
	 * This method initializes delAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					try {
						int index = transportKindTable.getSelectedRow();
						if(index >= 0) {
							AutoTransportKind transportKind = list.get(index);
							// Rows with code 5 or below are left alone, so pressing delete on them
							// does nothing.
							if(transportKind.getCode() > 5) { // удаляем, если только не стандартный
								if(JOptionPane.showConfirmDialog(TransportKindPane.this, 
										"Удалить транспорт ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
									// The kind is deleted through the controller before it is
									// removed from the list, so a DaoException leaves the list
									// unchanged.
									dao.getTransportKindController().delete(transportKind);
									list.remove(transportKind);
									// Pending edits are dropped here, and the current kind is
									// taken again from the row now selected, if any.
									dirty = false;
									autoTransportKind = null;
									((AbstractTableModel) getTransportKindModel()).fireTableRowsDeleted(index, index);
									updateQ();
									transportKindTable.revalidate();
									transportKindTable.repaint();
									updateActions();
								}
							}
						}
					} catch (DaoException ex) {
						DefaultErrorHandler.getInstance().showError(ex);
					}
				}
			};
		};
		// This tooltip is set on every call, including calls after the action was first created.
		delAction.putValue(Action.SHORT_DESCRIPTION, "Удалить марку транспорта");
		return delAction;
	}

	/**
	 * Enables delete only when a row is selected and that row's code is above 5; for example, a
	 * selected kind with code 7 enables it and one with code 3 disables it.
	 */
	private void updateActions() {
		final int index = getTransportKindTable().getSelectedRow();
		if(index >= 0)
			getDelAction().setEnabled(list.get(index).getCode() > 5);
		else
			getDelAction().setEnabled(false);
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTransportKindTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes transportKindTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTransportKindTable() {
		if (transportKindTable == null) {
			transportKindTable = new JTableExt(getTransportKindModel());
			final TableColumnModel columnModel = transportKindTable.getColumnModel();

            // Gathers the four emission columns under one HTML header with its unit, kg/h; the
            // name and area columns stay ungrouped.
            final ColumnGroup group = new ColumnGroup("<html>Удельные усредненные выбросы ЗВ<br>с учетом работы двигателей при<br>различных режимах, кг/ч</html>");
            group.add(columnModel.getColumn(COLUMN_QCO));
            group.add(columnModel.getColumn(COLUMN_QNOX));
            group.add(columnModel.getColumn(COLUMN_QCH));
            group.add(columnModel.getColumn(COLUMN_QC));
            final GroupableTableHeader header = new GroupableTableHeader(columnModel);
            header.addColumnGroup(group);
            columnModel.setColumnMargin(0);
            transportKindTable.setTableHeader(header);

            transportKindTable.setColumnWidths(COLUMNS_WIDTH);
            transportKindTable.setColumnToolTipText(COLUMN_AREA, "Площадь поверхности транспортируемого материала, м2");
            transportKindTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Saving has to come before updateQ, because updateQ replaces
					// autoTransportKind and a later save would miss the edited kind.
					saveTransportKind();
					updateQ();
					updateActions();
				}
			});
            // Selecting the first row here fires the listener above, so the current kind is set
            // while the table is being built.
            if(list.size() > 0)
            	transportKindTable.getSelectionModel().setSelectionInterval(0, 0); 
		}
		return transportKindTable;
	}

	protected void saveTransportKind() {
		// Nothing is written when there is no current kind or when no edit was flagged.
		if(autoTransportKind != null && dirty) {
			try {
				dao.getTransportKindController().update(autoTransportKind);
				// Clearing the current kind after a successful save means the next updateQ reloads
				// it from the selection.
				autoTransportKind = null;
			} catch (DaoException e) {
				showError(e);
			}
        	// The flag is reset even when the update fails, after the error has been shown, so the
        	// failed edit is not saved again by a later call.
        	dirty = false;
		}
	}
	
	protected void updateQ() {
		// With no selected row the previous current kind is kept, and the lower table keeps
		// showing it.
		final int index = transportKindTable.getSelectedRow();
		if(index < 0)
			return;
		autoTransportKind = list.get(index);
		if(qTable != null) {
			qTable.revalidate();
			qTable.repaint();
		}
	}

	/**
	 * One width per column, in the order of COLUMN_TITLES.
	 */
	private final static int[] COLUMNS_WIDTH = new int[] {-1, 100, 80, 80, 80, 80}; 

	private final static String[] COLUMN_TITLES = new String[] { 
		"Марка", 
		"Площадь, м2",
		"CO",
		"NOx", 
		"CH", 
		"C",
	};

	/**
	 * The column indexes must match the order of COLUMN_TITLES and COLUMNS_WIDTH.
	 */
	private final static int COLUMN_NAME = 0;
	private final static int COLUMN_AREA = 1;
	private final static int COLUMN_QCO = 2;
	private final static int COLUMN_QNOX = 3;
	private final static int COLUMN_QCH = 4;
	private final static int COLUMN_QC = 5;
	
	private final static int COLUMNS_COUNT = COLUMN_TITLES.length;
	
	private TableModel getTransportKindModel() {
		if (transportKindModel == null) {
			transportKindModel = new BulldozerKindModel();
		}
		return transportKindModel;
	}

	private class BulldozerKindModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int getRowCount() {
			return list.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			final AutoTransportKind kind = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME: return kind.getName();
			case COLUMN_AREA: return kind.getArea();
			// The four emission columns map to getQ indexes 0 to 3 in CO, NOx, CH, C order; for
			// example, column 4 (CH) reads getQ(2).
			case COLUMN_QCO : return kind.getQ(0);
			case COLUMN_QNOX: return kind.getQ(1);
			case COLUMN_QCH : return kind.getQ(2);
			case COLUMN_QC  : return kind.getQ(3);
			}
			return null;
		}

		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Standard kinds, with code 5 or below, are read-only in every column.
			if(list.get(rowIndex).getCode() > 5)
					return true;
			return false;
		}
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			final AutoTransportKind bulldozerKind = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME: bulldozerKind.setName((String) aValue); break;
			// The casts rely on getColumnClass, which declares every column except the name as
			// Double.
			case COLUMN_AREA: bulldozerKind.setArea((Double) aValue); break;
			case COLUMN_QCO : bulldozerKind.setQ(0, (Double) aValue); break;
			case COLUMN_QNOX: bulldozerKind.setQ(1, (Double) aValue); break;
			case COLUMN_QCH : bulldozerKind.setQ(2, (Double) aValue); break;
			case COLUMN_QC  : bulldozerKind.setQ(3, (Double) aValue); break;
			}
			// Marks the edit for saveTransportKind, which writes only the current kind.
			dirty = true;
		}
		
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME: return String.class;
			default: return Double.class;
			}
		}
	} 

	/**
	 * This method initializes qToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getQToolBar() {
		if (qToolBar == null) {
			qToolBar = new JToolBar();
			qToolBar.setFloatable(false);
			final JLabel label = new JLabel();
			label.setText("  Удельное выделение пыли на автодорогах при движении автомобилей, кг/км");
			qToolBar.add(label);
		}
		return qToolBar;
	}

	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getQTable());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes qTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getQTable() {
		if (qTable == null) {
			qTable = new JTableExt(getQTableModel());
			qTable.setColumnWidths(COLUMNSQ_WIDTH);
		}
		return qTable;
	}

	private TableModel getQTableModel() {
		if (qTableModel == null) {
			qTableModel = new QTableModel();
		}
		return qTableModel;
	}

	private final static int[] COLUMNSQ_WIDTH = new int[] {-1, 120, 120}; 

	private final static String[] COLUMNQ_TITLES = new String[] { 
		"Тип покрытия дороги", 
		"Породная пыль",
		"Угольная пыль",
	};

	private final static int COLUMN_ROADTYPE = 0;
	private final static int COLUMN_Q = 1;
	private final static int COLUMN_COALQ = 2;
	
	private final static int COLUMNSQ_COUNT = COLUMNQ_TITLES.length;
	
	private class QTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		public int getColumnCount() {
			return COLUMNSQ_COUNT;
		}

		public int getRowCount() {
			// Four rows, one per road type in Portage.ROAD_TYPE, and none while no kind is
			// current, so the getValueAt calls below always have a kind to read.
			return autoTransportKind == null? 0 : 4;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_ROADTYPE: return Portage.ROAD_TYPE[rowIndex];
			// The eight dust values are split into rock dust at indexes 0 to 3 and coal dust at 4
			// to 7. For example, row 2 reads getDustQ(2) for rock and getDustQ(6) for coal.
			case COLUMN_Q: return autoTransportKind.getDustQ(rowIndex);
			case COLUMN_COALQ: return autoTransportKind.getDustQ(4 + rowIndex);
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == COLUMN_ROADTYPE)
				return String.class;
			return Double.class;
		}

		public String getColumnName(int column) {
			return COLUMNQ_TITLES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The road-type column is never editable, and the dust values follow the same
			// code-above-5 rule as the upper table.
			if(columnIndex > 0 && autoTransportKind != null && autoTransportKind.getCode() > 5)
					return true;
			return false;
		}

		public void setValueAt(Object aValue, int r, int c) {
			switch (c) {
			case COLUMN_Q: autoTransportKind.setDustQ(r, (Double) aValue); break;
			case COLUMN_COALQ: autoTransportKind.setDustQ(4 + r, (Double) aValue); break;
			}
        	// Dust edits use the same dirty flag, so they are saved along with any changes to the
        	// kind's other fields.
        	dirty = true;
		}

	}

}
