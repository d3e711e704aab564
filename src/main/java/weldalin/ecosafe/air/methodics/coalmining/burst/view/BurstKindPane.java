/*
 * Two-part Swing editor for explosive kinds: the upper table shows the name of each BurstKind, and
 * the lower table shows the BurstQ rows of the selected kind (rock solidity with CO and NOx
 * content in the dust-gas cloud and in the blasted rock mass). When the selection changes, the
 * pane first saves the previously selected kind if it is dirty, then copies the new kind's rows
 * into the shared qList and refreshes which actions are enabled. Cell edits and row additions or
 * deletions only set the dirty flag. The data is written through the burst kind controller on the
 * next selection change or when the pane is hidden. Kinds whose code is not positive cannot be
 * renamed, have their rows edited or deleted, or be deleted themselves.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstController;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstKind;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstQ;

import and.dbcomp.dao.DaoException;
import and.swing.ColumnGroup;
import and.swing.DefaultErrorHandler;
import and.swing.GroupableTableHeader;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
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
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class BurstKindPane extends ClassifierPane {
	
	private static final long serialVersionUID = 1L;
	private JSplitPane jSplitPane = null;
	private JPanel topPanel = null;
	private JPanel bottomPanel = null;
	private JToolBar jToolBar = null;
	private JScrollPane jScrollPane = null;
	private JTable burstKindTable = null;
	private JToolBar qToolBar = null;
	private JScrollPane jScrollPane1 = null;
	private JTable qTable = null;
	private TableModel burstKindModel;
	/**
	 * Supplies the initial kind list and the burst kind controller used for create, update and
	 * delete.
	 */
	private BurstController dao;
	private List<BurstKind> list;
	private Action addAction;
	private Action delAction;
	
	/**
	 * Set by any cell edit and by adding or deleting a q row; cleared after each save attempt and
	 * when a kind is deleted.
	 */
	protected boolean dirty;
	
	private TableModel qTableModel;
	/**
	 * Working list of the selected kind's rows, which backs QTableModel; the same list instance is
	 * cleared and refilled on every selection.
	 */
	private List<BurstQ> qList = new ArrayList<BurstQ>();
	/**
	 * Kind whose rows are currently in qList; it is null until the first selection and after a
	 * delete.
	 */
	private BurstKind burstKind;
	private Action addQAction;
	private Action delQAction;
	
	/**
	 * Column index for BurstKindModel, which has a single column.
	 */
	private static final int COLUMN_NAME = 0;
	
	private static final int COLUMNS_COUNT = 1;
	
	/**
	 * Column indexes for QTableModel; they also index COLUMNQ_TITLES and are used to place the
	 * columns into header groups.
	 */
	private static final int COLUMN_SOLIDITY = 0;
	private static final int COLUMN_Q1CO = 1;
	private static final int COLUMN_Q1NOX = 2;
	private static final int COLUMN_Q2CO = 3;
	private static final int COLUMN_Q2NOX = 4;
	
	private static final int COLUMNSQ_COUNT = 5;
	
	protected BurstKindPane() {
		initialize();
	}

	public String getTitle() {
		return "Взрывчатые вещества";
	}


	/**
	 * The list must be loaded before initialize, because building the upper table reads it and
	 * selects row 0. The explicit updateQ and updateActions calls also cover an empty list, where
	 * no selection event fires and both delete actions end up disabled.
	 */
	public BurstKindPane(BurstController dao) throws DaoException {
		this.dao = dao;
		this.list = dao.getBurstKindList();		
		initialize();
		updateQ();
		updateActions();
	}
	
	/**
	 * Hiding the pane first writes any pending edits of the selected kind.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (!visible)
			saveBurstKind();
		super.setVisible(visible);
		
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(800, 600);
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
	 * Creates a kind through the controller and appends it to the end of list without selecting
	 * it, so the lower table keeps showing the previous kind.
	 */
	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						BurstKind bk = dao.getBurstKindController().createBurstKind();
						list.add(bk);

						burstKindTable.revalidate();
						burstKindTable.repaint();

					} catch (DaoException e1) {
						DefaultErrorHandler.getInstance().showError(e1);
					}

				}

			};
			addAction.putValue(Action.SHORT_DESCRIPTION,
					"Новое взрывчатое вещество");
		}
		return addAction;
	}
	
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						int index = burstKindTable.getSelectedRow();
						if (index >= 0) {
							BurstKind bk = list.get(index);
							// A kind with a non-positive code is never deleted, and the user must
							// also confirm.
							if (bk.getCode() > 0 && JOptionPane.showConfirmDialog(BurstKindPane.this, "Удалить вещество ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								dao.getBurstKindController().delete(bk);
								list.remove(bk);
								// dirty and burstKind are cleared before the model events fire.
								// The data change clears the table selection, which calls
								// saveBurstKind, and that call must find nothing to save for the
								// deleted kind.
								dirty = false;
								burstKind = null;
								((AbstractTableModel) getBurstKindModel()).fireTableDataChanged();
								((AbstractTableModel) getQTableModel()).fireTableDataChanged();
								burstKindTable.revalidate();
								burstKindTable.repaint();
								updateActions();
							}
						}
						
					} catch (DaoException e1) {
						DefaultErrorHandler.getInstance().showError(e1);
					}

				}

			};
		}
		delAction.putValue(Action.SHORT_DESCRIPTION,
					"Удалить взрывчатое вещество");
		return delAction;
	}
	
	
	/**
	 * Delete is enabled only when a row is selected and that kind's code is above zero; the q
	 * actions are refreshed too because they depend on the selected kind.
	 */
	private void updateActions() {
		int index = getBurstKindTable().getSelectedRow();
		if (index >= 0) {
			getDelAction().setEnabled(list.get(index).getCode() > 0);
		} else 
			getDelAction().setEnabled(false);
		
		updateQActions();			
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getBurstKindTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes burstKindTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getBurstKindTable() {
		if (burstKindTable == null) {
			burstKindTable = new JTable(getBurstKindModel());
			burstKindTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			burstKindTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				
				public void valueChanged(ListSelectionEvent e) {					
					saveBurstKind();
					updateQ();
					updateActions();					
				}
			});
			
			// Selecting the first row fires the listener, which loads that kind's rows into qList.
			if (list.size() > 0)
				burstKindTable.getSelectionModel().setSelectionInterval(0, 0);
					
		}
		return burstKindTable;
	}

	/**
	 * Does nothing without a current kind or pending edits. Otherwise it gives qList to the kind
	 * and updates it through the controller, and a DaoException is only shown to the user.
	 */
	protected void saveBurstKind() {
		if (burstKind == null || !dirty) 
			return;
		try {
			burstKind.setBurstQList(qList);
			dao.getBurstKindController().update(burstKind);
		} catch (DaoException e) {
			showError(e);
		}
		// Runs even after a failed update, so the same edits are not sent again on the next
		// selection change.
		dirty = false;		
	}

	/**
	 * Empties qList first, so with no selection the lower table shows no rows; burstKind then
	 * keeps its previous value.
	 */
	protected void updateQ() {
		int index = burstKindTable.getSelectedRow();
		qList.clear();
		if (index < 0)
			return;
		
		// addAll copies references, so cell edits change the kind's own BurstQ objects, while
		// added or removed rows reach the kind only when saveBurstKind runs.
		burstKind = list.get(index);		
		qList.addAll(burstKind.getBurstQList());
		// qTable is still null while the upper table's first selection is handled during
		// construction.
		if (qTable != null) {
			qTable.revalidate();
			qTable.repaint();
		}
	}

	private class BurstKindModel extends AbstractTableModel {		

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {			
			return COLUMNS_COUNT;
		}
		
		public int getRowCount() {			
			return list.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			BurstKind burstKind = list.get(rowIndex);			
			switch (columnIndex) {
			case COLUMN_NAME:
				return burstKind.getName();			
			}
			return null;
		}
		
		@Override
		public String getColumnName(int column) {
			return "Наименование";
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only kinds with a positive code have an editable name.
			if (list.get(rowIndex).getCode() > 0)
				return true;
			else 
				return false;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The column index is ignored because the model has only the name column.
			list.get(rowIndex).setName((String) aValue);
			dirty = true;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}
	
	}

	/**
	 * @return the burstKindModel
	 */
	private TableModel getBurstKindModel() {
		if (burstKindModel == null) {
			burstKindModel = new BurstKindModel();
		}		
		return burstKindModel;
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
			qToolBar.add(getAddQAction());
			qToolBar.add(getDelQAction());
			qToolBar.addSeparator();
			JLabel label = new JLabel();
			label.setText("Удельное содержание ЗВ в пылегазовом облаке и взорванной горной массе, т/т");
			qToolBar.add(label);			
		}
		return qToolBar;
	}

	
	/**
	 * New rows get a solidity one above the highest in qList. For example, with rows of solidity 3
	 * and 5, the row with solidity 5 is cloned and the clone gets solidity 6, so it starts with
	 * the q values of the previous row. With an empty list, or only solidities of 0 or below, it
	 * adds new BurstQ(1).
	 */
	private Action getAddQAction() {
		if (addQAction == null) {
			addQAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					BurstQ q;
					int i = 0;
					for (BurstQ bk : qList) {
						i = Math.max(i, bk.getSolidity());							
					}
					// i is above zero only if some row has that solidity, so oldQ is found before
					// it is cloned.
					if (i > 0) {					
						BurstQ oldQ = null;
						for (BurstQ bk : qList)
							if (bk.getSolidity() == i) {
								oldQ = bk;
								break;
							}
						q = (BurstQ) oldQ.clone();
						q.setSolidity(i + 1);
					} else {
						q = new BurstQ(i + 1);
					}
					qList.add(q);
					dirty = true;
					
					qTable.revalidate();
					qTable.repaint();
					
					// Selects the new last row, which fires updateQActions through the selection
					// listener.
					qTable.getSelectionModel().setSelectionInterval(qList.size() - 1, qList.size() - 1);
				}

			};			
		}		
		return addQAction;
	}
	
	/**
	 * Removes the selected row from qList only; storage changes on the next save of the kind.
	 */
	private Action getDelQAction() {
		if (delQAction == null) {
			delQAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int index = qTable.getSelectedRow();
					if (index >= 0) {						
						BurstQ q = qList.get(index);
						// Rows of a kind with a non-positive code are never removed, even if the
						// action is triggered.
						if (burstKind.getCode() > 0 && JOptionPane.showConfirmDialog(BurstKindPane.this, "Удалить строку ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							qList.remove(q);
							((AbstractTableModel) getQTableModel()).fireTableRowsDeleted(index, index);
							dirty = true;
							qTable.revalidate();
							qTable.repaint();
							updateQActions();
						}
					}					

				}

			};	
		}		
		return delQAction;
	}
	
	/**
	 * Delete is enabled only when a row is selected and the current kind has a positive code; the
	 * add action is never disabled here.
	 */
	private void updateQActions() {
		int index = getQTable().getSelectedRow();
		if (index >= 0) {
			getDelQAction().setEnabled((burstKind != null && burstKind.getCode() > 0));
		} else 
			getDelQAction().setEnabled(false);
		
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
			// The column groups are built after the table has created its columns from the model:
			// columns 1–2 are grouped under the cloud heading, 3–4 under the blasted mass heading,
			// and the solidity column has no group.
			qTable = new JTableExt(getQTableModel());
			qTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			qTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateQActions();
				}
			});
			TableColumnModel cm;
			cm = qTable.getColumnModel();
			ColumnGroup columnGroup1 = new ColumnGroup("<html>Пылегазовое облако, q<sub>ij</sub></html> ");
			columnGroup1.add(cm.getColumn(COLUMN_Q1CO));
			columnGroup1.add(cm.getColumn(COLUMN_Q1NOX));
			
			ColumnGroup columnGroup2 = new ColumnGroup("<html>Взорванная горная масса, q'<sub>ij</sub></html> ");
			columnGroup2.add(cm.getColumn(COLUMN_Q2CO));
			columnGroup2.add(cm.getColumn(COLUMN_Q2NOX));
			
			GroupableTableHeader header= new GroupableTableHeader(cm);
			header.addColumnGroup(columnGroup1);
			header.addColumnGroup(columnGroup2);
			
			qTable.setTableHeader(header);
			cm.setColumnMargin(0);
		}
		return qTable;
	}

	/**
	 * Titles are indexed by the QTableModel column constants; the two CO/NOx pairs have the same
	 * titles and are told apart only by the group headings.
	 */
	private static final String[] COLUMNQ_TITLES = {"<html>Коэффициент<br>крепости породы</html>", 
											  "оксид углерода, CO",
											  "оксиды азота, NOx",
											  "оксид углерода, CO", 
											  "оксиды азота, NOx"};											 
	
	private class QTableModel extends AbstractTableModel {		

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {			
			return COLUMNSQ_COUNT;
		}
		
		public int getRowCount() {			
			return qList.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			BurstQ burstQ = qList.get(rowIndex);			
			switch (columnIndex) {
			case COLUMN_SOLIDITY:
				return burstQ.getSolidity();
			case COLUMN_Q1CO:
				return burstQ.getQ1CO();
			case COLUMN_Q1NOX:
				return burstQ.getQ1NOx();
			case COLUMN_Q2CO:
				return burstQ.getQ2CO();
			case COLUMN_Q2NOX:
				return burstQ.getQ2NOx();
			}
			return null;
		}
		

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The column classes match the casts in setValueAt: solidity uses Integer and the four
			// q values use Double.
			if (columnIndex == COLUMN_SOLIDITY)
				return Integer.class;
			return Double.class;
		}
		
		@Override
		public String getColumnName(int column) {		
			return COLUMNQ_TITLES[column];			
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Editability depends on the selected kind, not on the row or column, so a
			// non-positive code locks the whole lower table.
			if (burstKind != null && burstKind.getCode() > 0) 
				return true;
			else
				return false;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			BurstQ burstQ = qList.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_SOLIDITY:
				burstQ.setSolidity((Integer) aValue);
				break;
			case COLUMN_Q1CO:
				burstQ.setQ1CO((Double) aValue);
				break;
			case COLUMN_Q1NOX:
				burstQ.setQ1NOx((Double) aValue);
				break;
			case COLUMN_Q2CO:
				burstQ.setQ2CO((Double) aValue);
				break;
			case COLUMN_Q2NOX:
				burstQ.setQ2NOx((Double) aValue);
				break;
			}
			// Marks the kind for saving after any cell edit, whichever column changed.
			dirty = true;
		}
		
		
	}

	/**
	 * @return the qTableModel
	 */
	private TableModel getQTableModel() {
		if (qTableModel == null) {
			qTableModel = new QTableModel();		
		}
		return qTableModel;
	}

}
