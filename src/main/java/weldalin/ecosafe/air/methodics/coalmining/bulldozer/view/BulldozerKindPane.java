/*
 * Swing pane for editing bulldozer kinds loaded through the controller, with the kinds in an upper
 * table and the selected kind's dust rows in a lower table. Selecting a row in the upper table
 * first saves the previously selected kind, then copies the new kind's dust rows into the buffer
 * qList, which the lower table edits. Edits in either table, and adding or removing dust rows, set
 * dirty. saveBulldozerKind writes qList back into the kind and updates it through the controller
 * only while dirty, on each selection change and when the pane is hidden. Kinds whose code is not
 * positive are read-only, cannot be deleted, and their dust rows cannot be changed.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozerKind;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozersController;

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
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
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

public class BulldozerKindPane extends ClassifierPane {

	private static final long serialVersionUID = 1L;
	
	private JSplitPane jSplitPane = null;
	private JPanel topPanel = null;
	private JPanel bottomPanel = null;
	private JToolBar jToolBar = null;
	private JScrollPane jScrollPane = null;
	private JTableExt bulldozerKindTable = null;
	private JToolBar qToolBar = null;
	private JScrollPane jScrollPane1 = null;
	private JTable qTable = null;
	private TableModel bulldozerKindModel;
	private BulldozersController dao;
	private List<BulldozerKind> list;
	private Action addAction;
	private Action delAction;
	/**
	 * Set by any cell edit in either model and by adding or removing a dust row; cleared by
	 * saveBulldozerKind and by deleting a kind, so a deleted kind is not updated afterwards.
	 */
	protected boolean dirty;
	private TableModel qTableModel;
	/**
	 * Working list of dust rows for the current kind, read by QTableModel and changed by the add
	 * and delete actions; changes to which rows it holds reach the kind only when
	 * saveBulldozerKind hands it over.
	 */
	private List<SolidityQ> qList = new ArrayList<SolidityQ>();
	/**
	 * Kind whose rows are in qList; set by updateQ and left unchanged when the selection becomes
	 * empty.
	 */
	private BulldozerKind bulldozerKind;
	private Action addQAction;
	private Action delQAction;
	/**
	 * Column indexes of the upper table; COLUMN_QCO to COLUMN_QC map to getQ/setQ indexes 0 to 3
	 * and share one group header.
	 */
	private static final int	COLUMN_NAME = 0,
								COLUMN_POWER = 1,
								COLUMN_LENGHT = 2,
								COLUMN_HEIGHT = 3,
								COLUMN_QCO = 4,
								COLUMN_QNOX = 5,
								COLUMN_QCH = 6,
								COLUMN_QC = 7,
								COLUMNS_COUNT = 8;

	protected BulldozerKindPane() {
		initialize();
	}

	public String getTitle() {
		
		return "Бульдозеры";
	}
	
	/**
	 * The list must be loaded before initialize, because building the upper table reads list and
	 * selects row 0.
	 */
	public BulldozerKindPane (BulldozersController dao) throws DaoException {
		super();
		this.dao = dao;
		list = dao.getBulldozerKindController().list();
		initialize();
		// Refills qList for the row selected while the tables were built and repaints the lower
		// table, which exists by now.
		updateQ();
		updateActions();
	}

	
	/**
	 * Hiding the pane flushes pending edits of the current kind before it disappears.
	 */
	public void setVisible(boolean aFlag) {
		if (!aFlag) {
			saveBulldozerKind();
		}
		super.setVisible(aFlag);
	}
	
	private void initialize() {
		this.setSize(800, 580);
		this.setLayout(new BorderLayout());
		this.add(getJSplitPane(), java.awt.BorderLayout.CENTER);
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
			topPanel.add(getJToolBar(), java.awt.BorderLayout.NORTH);
			topPanel.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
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
			bottomPanel.add(getQToolBar(), java.awt.BorderLayout.NORTH);
			bottomPanel.add(getJScrollPane1(), java.awt.BorderLayout.CENTER);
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

				public void actionPerformed(ActionEvent e) {
					try {
						// The new kind is appended to list, which BulldozerKindModel reads
						// directly, so a repaint shows the extra row.
						BulldozerKind bk = dao.getBulldozerKindController().createBulldozerKind();
						list.add(bk);
						bulldozerKindTable.revalidate();
						bulldozerKindTable.repaint();
					} catch (DaoException e1) {
						DefaultErrorHandler.getInstance().showError(e1);
					}
				}
			};
			addAction.putValue(Action.SHORT_DESCRIPTION, "Новая марка бульдозера");
		}
		return addAction;
	}

	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						int index = bulldozerKindTable.getSelectedRow();
						
						// A kind is removed only when a row is selected, its code is positive and
						// the user confirms; the controller delete runs first, so a DaoException
						// leaves list unchanged.
						if (index >= 0) {
							BulldozerKind bk = list.get(index);
							
							if ((bk.getCode() > 0)
									&& (JOptionPane.showConfirmDialog(BulldozerKindPane.this, "Удалить бульдозер ?",
											"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
								
								dao.getBulldozerKindController().delete(bk);
								list.remove(bk);
								// The row-deletion event below can change the selection, which
								// calls saveBulldozerKind; with dirty cleared, that save skips the
								// kind just deleted.
								dirty = false; // чтоб не сохраняло!
								((AbstractTableModel) getBulldozerKindModel()).fireTableRowsDeleted(index, index);
								bulldozerKindTable.revalidate();
								bulldozerKindTable.repaint();
								updateActions();
							}
						}
					} catch (DaoException e1) {
						DefaultErrorHandler.getInstance().showError(e1);
					}
				}
			};
		}
		delAction.putValue(Action.SHORT_DESCRIPTION, "Удалить марку бульдозера");
		return delAction;
	}

	/**
	 * Delete is enabled only for a selected kind with a positive code; the dust-row actions are
	 * then refreshed for the current kind.
	 */
	private void updateActions() {
		int index = getBulldozerKindTable().getSelectedRow();
		
		if (index >= 0) {
			getDelAction().setEnabled(list.get(index).getCode() > 0);
		} else {
			getDelAction().setEnabled(false);
		}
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
			jScrollPane.setViewportView(getBulldozerKindTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes bulldozerKindTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getBulldozerKindTable() {
		if (bulldozerKindTable == null) {
			bulldozerKindTable = new JTableExt (getBulldozerKindModel());
			
			TableColumnModel cm = bulldozerKindTable.getColumnModel();
			
			// Columns 4 to 7 are grouped under one header title; the group is built from the
			// column model before the custom header replaces the default one.
			ColumnGroup g_4_7 = new ColumnGroup("<html>Удельные усредненные выбросы ЗВ<br>с учетом работы двигателей при<br>различных режимах, кг/ч</html>");
		    g_4_7.add(cm.getColumn(COLUMN_QCO));
		    g_4_7.add(cm.getColumn(COLUMN_QNOX));
		    g_4_7.add(cm.getColumn(COLUMN_QCH));
		    g_4_7.add(cm.getColumn(COLUMN_QC));
			
			GroupableTableHeader header = new GroupableTableHeader(cm);
			
			header.addColumnGroup(g_4_7);
			
			cm.setColumnMargin(0);
			
			bulldozerKindTable.setTableHeader(header);
			// COLUMNS_WIDTH has one entry per column, eight in all.
			bulldozerKindTable.setColumnWidths(COLUMNS_WIDTH);
			
			// Order matters: saving first still targets the old kind with its buffered rows;
			// calling updateQ first would replace bulldozerKind and qList and lose the pending
			// edits.
			bulldozerKindTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					saveBulldozerKind();
					updateQ();
					updateActions();
				}
				
			});
			// Preselecting the first row fires the listener above, so the lower table starts with
			// that kind's rows; with an empty list nothing is selected.
			if (list.size() > 0) {
				bulldozerKindTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
		return bulldozerKindTable;
	}

	/**
	 * Writes only when a kind is loaded and edits are pending; otherwise it does nothing.
	 */
	protected void saveBulldozerKind() {
		
		if ((bulldozerKind != null) && dirty) {
			try {
				// The model gets the buffered qList; bulldozerKind stays the current kind. dirty is
				// reset even if the update fails, so a failed save is not retried.
				bulldozerKind.setDustQList(qList);
				dao.getBulldozerKindController().update(bulldozerKind);
			} catch (DaoException e) {
				showError(e);
			}
			dirty = false;
		}
	}

	protected void updateQ() {
		int index = bulldozerKindTable.getSelectedRow();
		// Clearing first means an empty selection leaves no rows in the buffer, while
		// bulldozerKind keeps its last value.
		qList.clear();
		if (index < 0) {
			return;
		}
		bulldozerKind = list.get(index);
		qList.addAll(bulldozerKind.getDustQList());
		// qTable may still be null while the upper table is first being built.
		if (qTable != null) {
			qTable.revalidate();
			qTable.repaint();
		}
	}


	private TableModel getBulldozerKindModel() {
		if (bulldozerKindModel == null) {
			bulldozerKindModel = new BulldozerKindModel();
		}
		return bulldozerKindModel;
	}

	private class BulldozerKindModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int getRowCount() {
			return list.size();
		}

		/**
		 * Each row is read live from list; the four emission columns come from getQ with indexes 0
		 * to 3.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			BulldozerKind bulldozerKind = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return bulldozerKind.getName();
			case COLUMN_POWER:
				return bulldozerKind.getPower();
			case COLUMN_LENGHT:
				return bulldozerKind.getPlugLength();
			case COLUMN_HEIGHT:
				return bulldozerKind.getPlugHeight();
			case COLUMN_QCO:
				return bulldozerKind.getQ(0);
			case COLUMN_QNOX:
				return bulldozerKind.getQ(1);
			case COLUMN_QCH:
				return bulldozerKind.getQ(2);
			case COLUMN_QC:
				return bulldozerKind.getQ(3);
			default:
				return null;
			}

		}
		
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		/**
		 * Rows with a non-positive code are read-only in every column.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (list.get(rowIndex).getCode() > 0) {
				return true;
			}
			return false;
		}
		
		/**
		 * The casts rely on getColumnClass: String for the name and Double for every other column.
		 * Any committed edit sets dirty, even when the value is unchanged.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			
			BulldozerKind bulldozerKind = list.get(rowIndex);
			
			switch (columnIndex) {
			case COLUMN_NAME:
				bulldozerKind.setName((String)aValue);
				break;
			case COLUMN_POWER:
				bulldozerKind.setPower((Double)aValue);
				break;
			case COLUMN_LENGHT:
				bulldozerKind.setPlugLength((Double)aValue);
				break;
			case COLUMN_HEIGHT:
				bulldozerKind.setPlugHeight((Double)aValue);
				break;
			case COLUMN_QCO:
				bulldozerKind.setQ(0, (Double)aValue);
				break;
			case COLUMN_QNOX:
				bulldozerKind.setQ(1, (Double)aValue);
				break;
			case COLUMN_QCH:
				bulldozerKind.setQ(2, (Double)aValue);
				break;
			case COLUMN_QC:
				bulldozerKind.setQ(3, (Double)aValue);
				break;
			default:
				break;
			}
			dirty = true;
		}
		
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			default:
				return Double.class;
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
			qToolBar.add(getAddQAction());
			qToolBar.add(getDelQAction());
			qToolBar.addSeparator();

			JLabel label = new JLabel();
			label.setText("  Удельное выделение пыли при перемещении бульдозером материала, г/т");
			qToolBar.add(label);
		}
		return qToolBar;
	}

	/**
	 * This method initializes addQAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getAddQAction() {
		if (addQAction == null) {
			addQAction = new MethodicsBaseAction("add_item") {
				
				private static final long serialVersionUID = 1L;

				// The new row gets the highest solidity in qList plus one. For rows with
				// solidities 2, 5 and 3, the row with 5 is cloned and given 6. With an empty list,
				// or with no solidity above zero, a new non-coal row with solidity 1 is created
				// instead.
				public void actionPerformed(ActionEvent e) {
					int i = 0;
					SolidityQ q;
					for (SolidityQ bk : qList) {
						i = Math.max(i, bk.getSolidity());
					}
					if (i > 0) {
						SolidityQ oq = null;
						for (SolidityQ bk : qList) {
							if (bk.getSolidity() == i) {
								oq = bk;
								break;
							}
						}
						q = (SolidityQ)oq.clone();
						q.setSolidity(i+1);
					} else {
						q = new SolidityQ(false, i+1);
					}
					qList.add(q);
					dirty = true;
					qTable.revalidate();
					qTable.repaint();
					// The added row is the last one, so it becomes selected, and the selection
					// listener refreshes the action states.
					qTable.getSelectionModel().setSelectionInterval(qList.size()-1, qList.size()-1);
				}
			};
		}
		return addQAction;
	}

	/**
	 * This method initializes delQAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getDelQAction() {
		if (delQAction == null) {
			delQAction = new MethodicsBaseAction("del_item") {
				
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int index = qTable.getSelectedRow();
					
					if (index >= 0) {
						SolidityQ q = qList.get(index);
						
						// Rows of a kind with a non-positive code cannot be removed; this repeats
						// the rule that disables the action.
						if ((bulldozerKind.getCode() > 0)
								&& (JOptionPane.showConfirmDialog(BulldozerKindPane.this, "Удалить строку ?",
										"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
							
							qList.remove(q);
							((AbstractTableModel) getQTableModel()).fireTableRowsDeleted(index, index);
							// Setting dirty makes the next save write the shorter list into the
							// kind.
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

	private void updateQActions() {
		// Both dust-row actions need a current kind with a positive code; delete also needs a
		// selected row.
		getAddQAction().setEnabled((bulldozerKind != null) && bulldozerKind.getCode() > 0);
		int index = getQTable().getSelectedRow();
		
		if (index >= 0) {
			getDelQAction().setEnabled((bulldozerKind != null) && bulldozerKind.getCode() > 0);
		} else {
			getDelQAction().setEnabled(false);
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
			qTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Only COLUMN_ISCOAL reports String.class, so the combo editor applies to that column
			// alone.
			qTable.setDefaultEditor(String.class, new CoalEditor());
			qTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateQActions();
				}
			});
		}
		return qTable;
	}

	private TableModel getQTableModel() {
		if (qTableModel == null) {
			qTableModel = new QTableModel();
		}
		return qTableModel;
	}

	private static final int[]  COLUMNS_WIDTH = {
		-1,  80,  80,  80,  80,  80, 80, 80};

	private static final String [] COLUMN_TITLES = {
		"Марка",
		"<html>Мощность<br>двигателя,<br>квт</html>",
		"<html>Длина<br>лемеха, м</html>",
		"<html>Высота<br>лемеха, м</html>",
		"CO", "NOx", "CH", "C"
	};


	private class QTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNSQ_COUNT;
		}

		public int getRowCount() {
			return qList.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			SolidityQ solidityQ = qList.get(rowIndex);
			switch(columnIndex) {
			case COLUMN_ISCOAL:
				// The boolean is shown as one of two labels; setValueAt turns it back by comparing
				// with COAL_STR, so any other string is treated as rock.
				return solidityQ.isCoal()? COAL_STR : MINERAL_STR;
			case COLUMN_SOLIDITY:
				return solidityQ.getSolidity();
			case COLUMN_Q:
				return solidityQ.getQ();
			default:
				return null;
			}
		}
		
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_SOLIDITY) {
				return Integer.class;
			}
			if (columnIndex == COLUMN_Q) {
				return Double.class;
			}
			return String.class;
		}
		
		public String getColumnName(int column) {
			return COLUMNQ_TITLES[column];
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			
			// Editability depends on the current kind, not the row, so all dust rows are either
			// editable or locked together.
			if (bulldozerKind != null && bulldozerKind.getCode() > 0) {
				return true;
			}
			return false;
			
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			
			SolidityQ solidityQ = qList.get(rowIndex);
			switch(columnIndex) {
			case COLUMN_ISCOAL:
				solidityQ.setCoal(((String)aValue).equals(COAL_STR));
				break;
			case COLUMN_SOLIDITY:
				// The Integer cast matches the Integer.class returned by getColumnClass for this
				// column.
				solidityQ.setSolidity((Integer)aValue);
				break;
			case COLUMN_Q:
				solidityQ.setQ((Double)aValue);
				break;
			default:
				break;
			}
			dirty = true;
		}
		
	}
	
	/**
	 * Column indexes of the lower table; COLUMNQ_TITLES is indexed by them.
	 */
	private static final int	
								COLUMN_ISCOAL = 0,
								COLUMN_SOLIDITY = 1,
								COLUMN_Q = 2,
								COLUMNSQ_COUNT = 3;
	private static final String [] COLUMNQ_TITLES = {
		"Вид горной массы",
		"Коэффициент крепости породы", 
		"Удельное пылевыделение, г/м3"
	};		
	
	private static final String MINERAL_STR = "Порода";
	private static final String COAL_STR = "Уголь";
	
	/**
	 * Combo editor offering exactly the two labels that QTableModel converts to and from the coal
	 * flag; editing starts on a double click.
	 */
	private class  CoalEditor extends DefaultCellEditor {
		
		private static final long serialVersionUID = 1L;

		public CoalEditor() {
			super(new JComboBox());
			JComboBox comboBox = (JComboBox)getComponent();
			comboBox.addItem(MINERAL_STR);
			comboBox.addItem(COAL_STR);
			setClickCountToStart(2);
		}
	}
	 
}
