/*
 * Edits two classifier lists in one split pane: transport kinds with four emission rates on top
 * and dumpcar kinds with a surface area below. Both lists are loaded from the controller when the
 * pane is built and are read directly by the two table models. A cell edit changes the in-memory
 * row, remembers it and sets a dirty flag; the row is written back through the controller when
 * another row is selected or the pane is hidden. Add and delete buttons create or remove rows
 * through the controller and keep the lists in step, and rows with low codes are protected from
 * editing or deletion.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.TransportKind;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarController;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarKind;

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
	
	/**
	 * Transport rows whose code is at most this value are read-only in the table and cannot be
	 * deleted.
	 */
	public static final int STANDART_CODE = 2;

	private JSplitPane jSplitPane = null;
	private JPanel topPanel = null;
	private JPanel bottomPanel = null;
	private JToolBar jToolBar = null;
	private JScrollPane jScrollPane = null;
	private JTableExt transportKindTable = null;
	private JToolBar qToolBar = null;
	private JScrollPane jScrollPane1 = null;
	private JTableExt dumpcarTable = null;

	private TableModel transportKindModel = null;
	private DumpcarController dao;
	private List<TransportKind> list;
	private List<DumpcarKind> dumpcars;
	private Action addAction;
	private Action delAction;
	/**
	 * Set when a transport cell is edited and cleared once that row is saved or a row is deleted;
	 * paired with transportKind.
	 */
	protected boolean dirty;
	/**
	 * Same role as dirty, but for the dumpcar table and dumpcarKind.
	 */
	private boolean dirtyD;
	private TableModel dumpcarModel;
	/**
	 * Last transport row edited, kept until it is saved; together with dirty it decides whether
	 * saveTransportKind writes anything.
	 */
	private TransportKind transportKind;
	private DumpcarKind dumpcarKind;
	private Action addDumpAction;
	private Action delDumpAction;

	protected TransportKindPane() {
		super();
		initialize();
	}

	
	public String getTitle() {
		return "Транспортные средства";
	}
	
	
	/**
	 * Both lists are loaded before initialize because building the tables reads list.size() and
	 * the models read both lists.
	 */
	public TransportKindPane(DumpcarController dao) throws DaoException {
		this.dao = dao;
		this.list = dao.getTransportKindController().list();
		this.dumpcars = dao.getDumpcarKindController().list();
		initialize();
		// Sets the delete button's state for the first transport row, which getTransportKindTable
		// selects when the list is not empty.
		updateActions();
	}
	
	
	@Override
	public void setVisible(boolean visible) {
		// При скрытии сохраняем несохраненные изменения
		if (!visible) { 
			// Hiding the pane flushes any pending edit in either table, so a change made without
			// moving to another row is still stored.
			saveTransportKind();
			saveDumpcarKind();
		}
		super.setVisible(visible);
	}
	
	/**
	 * This method initializes this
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
			// The divider starts 300 pixels down, giving the transport table most of the initial
			// 580-pixel height.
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


	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						// The controller creates the new kind; it is appended to the shared list
						// so the model, which reads list.size(), shows it as the last row.
						TransportKind kind = dao.getTransportKindController().create();
						list.add(kind);
						transportKindTable.revalidate();
						transportKindTable.repaint();
					} catch (DaoException exc) {
						DefaultErrorHandler.getInstance().showError(exc);
					}
				}
			};
			addAction.putValue(Action.SHORT_DESCRIPTION, "Новая марка тепловоза");
		}
		return addAction;
	}


	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						int index = transportKindTable.getSelectedRow();
						if (index >= 0) {
							TransportKind selected = list.get(index);
							// A row is removed only if its code is above STANDART_CODE and the
							// user confirms; for example, code 2 is ignored while code 3 asks
							// first.
							if (selected.getCode() > TransportKindPane.STANDART_CODE && JOptionPane.showConfirmDialog(TransportKindPane.this, "Удалить тепловоз ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								dao.getTransportKindController().delete(selected);
								// The entity is removed from the local list only after the
								// controller delete succeeds, so a failed delete leaves the table
								// unchanged.
								list.remove(selected);
								// The deleted row may be the one with pending edits, so the flag
								// is dropped to keep a later save from updating it.
								dirty = false;
								((AbstractTableModel) getTransportKindModel()).fireTableRowsDeleted(index, index);
								transportKindTable.revalidate();
								transportKindTable.repaint();
								updateActions();
							}
						}
					} catch (DaoException exc) {
						DefaultErrorHandler.getInstance().showError(exc);
					}
				}
			};
		}
		delAction.putValue(Action.SHORT_DESCRIPTION, "Удалить марку тепловоза");
		return delAction;
	}
	
	/**
	 * Runs on every selection change and after a delete; with no selection, or a protected row
	 * selected, deletion is disabled.
	 */
	private void updateActions() {
		int index = getTransportKindTable().getSelectedRow();
		if (index >= 0) {
			getDelAction().setEnabled(list.get(index).getCode() > STANDART_CODE);
		} else  {
			getDelAction().setEnabled(false);
		}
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
			TableColumnModel cm = transportKindTable.getColumnModel();
			ColumnGroup columnGroup = new ColumnGroup("<html>Удельные усредненные выбросы ЗВ<br>с учетом работы двигателей при<br>различных режимах, кг/ч</html>"); 
			// The four rate columns share one grouped header above their individual titles, so
			// column indexes here must match the model's constants.
			columnGroup.add(cm.getColumn(COLUMN_QCO));
			columnGroup.add(cm.getColumn(COLUMN_QNOX));
			columnGroup.add(cm.getColumn(COLUMN_QCH));
			columnGroup.add(cm.getColumn(COLUMN_QC));
			GroupableTableHeader header = new GroupableTableHeader(cm);
			header.addColumnGroup(columnGroup);
			cm.setColumnMargin(0);
			transportKindTable.setTableHeader(header);
			transportKindTable.setColumnWidths(COLUMNS_WIDTH);
			// Moving the selection saves the previously edited row first, then re-checks whether
			// the new row may be deleted.
			transportKindTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					saveTransportKind();
					updateActions();
				}
			});
			// Selecting the first row fires the listener above, though nothing is dirty yet, so
			// only the button state changes.
			if (list.size() > 0) {
				transportKindTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
		return transportKindTable;
	}
	
	
	/**
	 * Writes only when a row was edited; transportKind is cleared on success, while the dirty flag
	 * is reset after a failure too, so that change is not written again unless the row is edited
	 * anew.
	 */
	protected void saveTransportKind() {
		if (transportKind != null && dirty) {
			try {
				dao.getTransportKindController().update(transportKind);
				transportKind = null;
			} catch (DaoException exc) {
				showError(exc);
			}
			dirty = false;
		}
	}

	/**
	 * Same save logic as saveTransportKind, applied to the edited dumpcar row and dirtyD.
	 */
	protected void saveDumpcarKind() {
		if (dumpcarKind != null && dirtyD) {
			try {
				dao.getDumpcarKindController().update(dumpcarKind);
				dumpcarKind = null;
			} catch (DaoException exc) {
				showError(exc);
			}
			dirtyD = false;
		}
	}


	private TableModel getTransportKindModel() {
		if (transportKindModel == null) {
			transportKindModel = new BulldozerKindModel();
		}
		return transportKindModel;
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
			qToolBar.add(getAddDumpAction());
			qToolBar.add(getDelDumpAction());
			qToolBar.addSeparator();
			JLabel label = new JLabel("   Думпкары");
			qToolBar.add(label);
		}
		return qToolBar;
	}


	private Action getAddDumpAction() {
		if (addDumpAction == null) {
			addDumpAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						// The new dumpcar kind is added to the end of dumpcars and the delete
						// button is re-evaluated against the current selection.
						DumpcarKind kind = dao.getDumpcarKindController().create();
						dumpcars.add(kind);
						updateDumpActions();
						dumpcarTable.revalidate();
					} catch (DaoException exc) {
						DefaultErrorHandler.getInstance().showError(exc);
					}
				}

			};
		}
		return addDumpAction;
	}

	private Action getDelDumpAction() {
		if (delDumpAction == null) {
			delDumpAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						int index = dumpcarTable.getSelectedRow();
						if (index >= 0) {
							DumpcarKind selected = dumpcars.get(index);
							// Only dumpcar rows whose code is above 6 can be deleted, and only
							// after confirmation; the check matches updateDumpActions.
							if (selected.getCode() > 6 && JOptionPane.showConfirmDialog(TransportKindPane.this, "Удалить думпкар ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								dao.getDumpcarKindController().delete(selected);
								dumpcars.remove(selected);
								// Clears the pending-edit flag so the removed row is not saved
								// later by saveDumpcarKind.
								dirtyD = false;
								((AbstractTableModel) getDumpcarModel()).fireTableRowsDeleted(index, index);
								dumpcarTable.revalidate();
								updateDumpActions();
							}
						}
					} catch (DaoException exc) {
						DefaultErrorHandler.getInstance().showError(exc);
					}
				}
			};
		}
		return delDumpAction;
	}
	
	
	/**
	 * With no selected dumpcar row, or one whose code is 6 or lower, the delete button is
	 * disabled.
	 */
	private void updateDumpActions() {
		int index = getDumpcarTable().getSelectedRow();
		if (index >= 0) {
			getDelDumpAction().setEnabled(dumpcars.get(index).getCode() > 6);
		} else  {
			getDelDumpAction().setEnabled(false);
		}
	}
	

	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getDumpcarTable());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes dumpcarTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getDumpcarTable() {
		if (dumpcarTable == null) {
			dumpcarTable = new JTableExt(getDumpcarModel());
			dumpcarTable.setColumnToolTipText(COLUMN_DAREA, "Площадь поверхности транспортируемого материала, м2");
			// Changing the dumpcar selection saves the previously edited dumpcar before updating
			// the delete button.
			dumpcarTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					saveDumpcarKind();
					updateDumpActions();
				}
			});
		}
		return dumpcarTable;
	}

	private TableModel getDumpcarModel() {
		if (dumpcarModel == null) {
			dumpcarModel = new DumpcarTableModel();
		}
		return dumpcarModel;
	}
	
	/**
	 * Column indexes for the transport table; the four rate columns map to emission slots by
	 * subtracting one, so COLUMN_QNOX (2) reads getQ(1).
	 */
	private static final int COLUMN_NAME = 0; 
	private static final int COLUMN_QCO = 1; 
	private static final int COLUMN_QNOX = 2; 
	private static final int COLUMN_QCH = 3; 
	private static final int COLUMN_QC = 4;
	private static final int COLUMNS_COUNT = 5; 

	/**
	 * Widths are given per column in the order of the COLUMN_ constants and are passed to
	 * JTableExt.setColumnWidths.
	 */
	private static final int[] COLUMNS_WIDTH = {-1, 80, 80, 80, 80};
	private static final String[] COLUMN_TITLES = {"Марка", "CO", "NOx", "CH", "C"};
	
	
	/**
	 * TableModel видов транспорта
	 *
	 */
	private class BulldozerKindModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;


		public int getColumnCount() {
			return COLUMNS_COUNT;
		}


		public int getRowCount() {
			return list.size();
		}


		public Object getValueAt(int rowIndex, int columnIndex) {
			TransportKind kind = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return kind.getName();
			case COLUMN_QCO:
				return kind.getQ(0);
			case COLUMN_QNOX:
				return kind.getQ(1);
			case COLUMN_QCH:
				return kind.getQ(2);
			case COLUMN_QC:
				return kind.getQ(3);
			default:
				return null;
			}
			
		}
		
		
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		/**
		 * Whole rows are locked by code: a row with code 2 rejects every cell edit, while code 3
		 * allows editing the name and all four rates.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return list.get(rowIndex).getCode() > STANDART_CODE;
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The edited row is remembered so the next selection change or hiding of the pane
			// saves it; editing another row replaces the reference.
			transportKind = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				transportKind.setName((String)aValue);
				break;
			case COLUMN_QCO:
				// The Double cast relies on getColumnClass returning Double.class for rate
				// columns, which makes the table editor supply Double values.
				transportKind.setQ(0, (Double)aValue);
				break;
			case COLUMN_QNOX:
				transportKind.setQ(1, (Double)aValue);
				break;
			case COLUMN_QCH:
				transportKind.setQ(2, (Double)aValue);
				break;
			case COLUMN_QC:
				transportKind.setQ(3, (Double)aValue);
				break;
			default:
				break;
			}
			dirty = true;
		}
		
		
		/**
		 * Only the name column is text; every other index, including the four rates, reports
		 * Double so the table edits and renders them as numbers.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			default:
				return Double.class;
			}
		}
		
	}

	private static final String[] COLUMND_TITLES = {"Марка думпкара", "Площадь поверхности, S, м2"};
	private static final int COLUMN_DNAME = 0; 
	private static final int COLUMN_DAREA = 1; 
	private static final int COLUMNSD_COUNT = 2; 
	
	/**
	 * TableModel думпкаров
	 *
	 */
	private class DumpcarTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNSD_COUNT;
		}

		public int getRowCount() {
			
			// Unlike the transport model, this one tolerates a null list and then shows zero rows.
			return dumpcars == null ? 0 : dumpcars.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_DNAME:
				return dumpcars.get(rowIndex).getName();
			case COLUMN_DAREA:
				return dumpcars.get(rowIndex).getArea();
			default:
				return null;
			}
		}

		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_DNAME) {
				return String.class;
			}
			return Double.class;
		}

		public String getColumnName(int column) {
			return COLUMND_TITLES[column];
		}
		
		/**
		 * Every dumpcar cell is editable regardless of code, unlike transport rows, which are
		 * locked by STANDART_CODE.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The edited dumpcar is remembered and dirtyD set, so saveDumpcarKind writes it when
			// the selection moves or the pane is hidden.
			dumpcarKind = dumpcars.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_DNAME:
				dumpcarKind.setName((String)aValue);
				break;
			case COLUMN_DAREA:
				dumpcarKind.setArea((Double)aValue);
				break;
			default:
				break;
			}
			dirtyD = true;
		}
		
	}
	
	
}
