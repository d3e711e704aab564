/*
 * Swing panel for editing excavator kinds and each kind's dust-emission rows per rock solidity.
 * The top table shows the ExcavatorKind list loaded from the controller. Selecting a row first
 * saves the previously selected kind if anything changed, then copies the new kind's SolidityQ
 * rows into qList, which backs the bottom table. Both tables' models, and the add and delete row
 * actions, set the shared dirty flag. Pending changes are written back on the next selection
 * change or when the pane is hidden. Kinds whose code is not positive are read-only and cannot be
 * deleted or given new rows.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorKind;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorsController;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.DefaultErrorHandler;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.table.TableModel;

/**
 * Форма для работы с перечнем марок экскаваторов.
 */
public class ExcavatorKindPane extends ClassifierPane{

	private static final long serialVersionUID = 1L;

	private JSplitPane jSplitPane = null;

	private JPanel topPanel = null;

	private JPanel bottomPanel = null;

	private JToolBar jToolBar = null;

	private JScrollPane jScrollPane = null;

	private JTableExt excavatorKindTable = null;

	private JToolBar qToolBar = null;

	private JScrollPane jScrollPane1 = null;

	private JTable qTable = null;

	private TableModel excavatorKindModel;

	private ExcavatorsController dao;

	/**
	 * Backs the top table; row indexes of the table are used directly as indexes into this list.
	 */
	private List<ExcavatorKind> list;	// перечень марок экскаваторов
	private Action addAction;
	private Action delAction;
	/**
	 * Shared change flag for the selected kind and its qList; saveExcavatorKind writes only when
	 * it is set.
	 */
	protected boolean dirty;

	private TableModel qTableModel;

	/**
	 * Working list for the bottom table, cleared and refilled by updateQ; it holds the same
	 * SolidityQ objects as the kind, so field edits reach them directly, while added or removed
	 * rows reach the kind only when saveExcavatorKind sets the list back.
	 */
	private List<SolidityQ> qList = new ArrayList<SolidityQ>();

	/**
	 * Kind whose rows are in qList; updateQ leaves it unchanged when no row is selected.
	 */
	private ExcavatorKind excavatorKind;

	private Action addQAction;

	private Action delQAction;

	protected ExcavatorKindPane() {
		super();
		initialize();
	}
	
	public String getTitle(){
		return "Экскаваторы";
	}

	/**
	 * The list must be loaded before initialize, because building the kind table reads list.size()
	 * and selects row 0, which already runs the selection listener; updateQ and updateActions are
	 * then run again once the whole layout exists.
	 */
	public ExcavatorKindPane(ExcavatorsController dao) throws DaoException {
		super();
		this.dao = dao;
		list = dao.getExcavatorKindController().list();
		initialize();
		updateQ();
		updateActions();
	}

	/**
	 * Hiding the pane flushes pending edits of the selected kind through saveExcavatorKind.
	 */
	public void setVisible(boolean aFlag) {
		if (!aFlag){
			saveExcavatorKind();
		}
		super.setVisible(aFlag);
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

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					try {
						// The new kind is created through the controller and then appended to the
						// in-memory list shown by the table.
						ExcavatorKind bk = dao.getExcavatorKindController().createExcavatorKind();
						list.add(bk);
						excavatorKindTable.revalidate();
						excavatorKindTable.repaint();
					} catch (DaoException ex) {
						DefaultErrorHandler.getInstance().showError(ex);
					}
				}
			};
			addAction.putValue(Action.SHORT_DESCRIPTION, "Новая марка экскаватора");
		}
		return addAction;
	}

	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					try {
						int index = excavatorKindTable.getSelectedRow();
						if (index>=0){
							ExcavatorKind bk = list.get(index);
							// Only kinds with a positive code can be deleted, and only after the
							// user confirms.
							if (bk.getCode()>0 && JOptionPane.showConfirmDialog(ExcavatorKindPane.this,"Удалить экскаватор ?", "Удаление",
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
								dao.getExcavatorKindController().delete(bk);
								list.remove(bk);
								// Cleared before the rows-deleted event, because that event can
								// change the selection and trigger saveExcavatorKind, which would
								// otherwise write the deleted kind's edits.
								dirty = false;
								((AbstractTableModel) getExcavatorKindModel()).fireTableRowsDeleted(index, index);
								excavatorKindTable.revalidate();
								excavatorKindTable.repaint();
								updateActions();
							}
						}
					} catch (DaoException ex) {
						DefaultErrorHandler.getInstance().showError(ex);
					}
				}
			};
		}
		delAction.putValue(Action.SHORT_DESCRIPTION, "Удалить марку экскаватора");
		return delAction;
	}

	/**
	 * Enables deletion only when a selected kind has a positive code, then refreshes the row
	 * actions of the bottom table.
	 */
	private void updateActions(){
		int index = getExcavatorKindTable().getSelectedRow();
		if (index >= 0){
			getDelAction().setEnabled(list.get(index).getCode()>0);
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
			jScrollPane.setViewportView(getExcavatorKindTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes excavatorKindTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getExcavatorKindTable() {
		if (excavatorKindTable == null) {
			excavatorKindTable = new JTableExt(getExcavatorKindModel());
			excavatorKindTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			excavatorKindTable.setColumnWidths(COLUMNS_WIDTH);
			excavatorKindTable.setDefaultEditor(ExcavatorKind.ExcType.class,new ComboBoxCellEditor(ExcavatorKind.ExcType.values()));
			excavatorKindTable.getTableHeader().setPreferredSize(new Dimension(0, 48));
			// The order matters: saveExcavatorKind must run while excavatorKind and qList still
			// hold the previous kind, before updateQ replaces them with the new selection.
			excavatorKindTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					saveExcavatorKind();
					updateQ();
					updateActions();
				}
				
			});
			if (list.size()>0){
				excavatorKindTable.getSelectionModel().setSelectionInterval(0,0);
			}
		}
		return excavatorKindTable;
	}

	/**
	 * Writes qList into the kind and calls the controller's update; dirty is cleared even when
	 * update throws, once the error has been shown.
	 */
	protected void saveExcavatorKind() {
		if (excavatorKind != null && dirty ){
			try {
				excavatorKind.setExcavatorQList(qList);
				dao.getExcavatorKindController().update(excavatorKind);
			} catch (DaoException e) {
				showError(e);
			}
			dirty = false;
		}
	}

	/**
	 * Reads the excavatorKindTable field directly, so it must only run after the table has been
	 * created; qTable may still be null during construction, hence the check.
	 */
	protected void updateQ() {
		int index = excavatorKindTable.getSelectedRow();
		qList.clear();
		if (index<0) return;
		excavatorKind = list.get(index);
		qList.addAll(excavatorKind.getExcavatorQList());
		if (qTable!=null){
			qTable.revalidate();
			qTable.repaint();
		}
	}

	private TableModel getExcavatorKindModel() {
		if (excavatorKindModel == null){
			excavatorKindModel = new ExcavatorKindModel();
		}
		return excavatorKindModel;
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
			label.setText("Удельное выделение пыли при экскавации горной массы, г/м3");
			qToolBar.add(label);
		}
		return qToolBar;
	}

	private Action getAddQAction() {
		if (addQAction == null) {
			addQAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// New rows are only added for a selected kind with a positive code.
					if (excavatorKind == null || excavatorKind.getCode()<=0) return;
					// Finds the highest solidity in qList and adds a row one above it, copying the
					// existing row with that solidity; for solidities 1, 3, 2 the row with 3 is
					// cloned and given solidity 4. If qList is empty or no solidity is positive, a
					// new rock row with solidity 1 is created.
					int i = 0;
					for (SolidityQ bk: qList){
						i = Math.max(i, bk.getSolidity());
					}
					SolidityQ q;
					if (i>0){
						SolidityQ oq = null;						
						for (SolidityQ bk: qList){
							if (bk.getSolidity()==i){
								oq = bk;
								break;
							}
						}
						q = (SolidityQ) oq.clone();
						q.setSolidity(i+1);
					} else {
						q = new SolidityQ(false, i+1);
					}
					qList.add(q);
					dirty = true;
					qTable.revalidate();
					qTable.repaint();
					// Selects the newly added row, which is always the last one.
					qTable.getSelectionModel().setSelectionInterval(qList.size()-1, qList.size()-1);
				}
			};
		}
		return addQAction;
	}

	private Action getDelQAction() {
		if (delQAction == null) {
			delQAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					int index = qTable.getSelectedRow();
					if (index>=0){
						SolidityQ q = qList.get(index);
						if (excavatorKind.getCode()>0 && JOptionPane.showConfirmDialog(ExcavatorKindPane.this,"Удалить строку ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
							// Only qList changes here; the kind gets the shortened list when
							// saveExcavatorKind runs, which is why dirty is set.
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
	 * Row deletion needs both a selected row and a selected kind with a positive code; getQTable
	 * may create the bottom table if it does not exist yet.
	 */
	private void updateQActions(){
		int index = getQTable().getSelectedRow();
		if (index >= 0){
			getDelQAction().setEnabled(excavatorKind!=null && excavatorKind.getCode()>0);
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
			// Only the first column reports String.class, so this editor applies to the coal or
			// rock column.
			qTable.setDefaultEditor(String.class, new CoalEditor());
			qTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					updateQActions();
				}
			});
		}
		return qTable;
	}

	private TableModel getQTableModel() {
		if (qTableModel == null){
			qTableModel = new QTableModel();
		}
		return qTableModel;
	}

	/**
	 * Five entries, one per column of COLUMN_TITLES, in the same order.
	 */
	private static final int[] COLUMNS_WIDTH = { -1, -1, 80, 80, 80};
	private static final String[] COLUMN_TITLES = new String[] { 
		"Наименование", 
		"Место работы", 
		"<html>Емкость<br>ковша, м3</html>",
		"<html>Продолжи-<br>тельность<br>цикла, с</html>",
		"<html>Производи-<br>тельность,<br> м3/ч</html>",
	};
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_TYPE = 1;
	private static final int COLUMN_CAPACITY = 2;
	private static final int COLUMN_CYCLE = 3;
	private static final int COLUMN_NOMPOWER = 4;
	/**
	 * Derived from the last index, 4 + 1 = 5, which must match the length of COLUMN_TITLES and
	 * COLUMNS_WIDTH.
	 */
	private static final int COLUMNS_COUNT = COLUMN_NOMPOWER + 1;

	private class ExcavatorKindModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		public int getRowCount() {
			return list.size();
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			ExcavatorKind excavatorKind = list.get(rowIndex);
			switch(columnIndex) {
			case COLUMN_NAME:
				return excavatorKind.getName();
			case COLUMN_TYPE:
				return excavatorKind.getType();
			case COLUMN_CAPACITY:
				return excavatorKind.getCapacity();
			case COLUMN_CYCLE:
				return excavatorKind.getCycle();
			case COLUMN_NOMPOWER:
				return excavatorKind.getNomPower();
			}
			return null;
		}
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		/**
		 * Rows whose kind has a code of zero or below cannot be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (list.get(rowIndex).getCode()>0)
				return true;
			return false;
		}
		/**
		 * The casts rely on getColumnClass, which makes the table's editors return a Double for
		 * the capacity column and an Integer for the cycle and productivity columns; every edit
		 * marks the kind dirty.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ExcavatorKind excavatorKind = list.get(rowIndex);
			switch (columnIndex){
			case COLUMN_NAME:
				excavatorKind.setName((String) aValue);
				break;
			case COLUMN_TYPE:
				excavatorKind.setType((ExcavatorKind.ExcType)aValue);
				break;
			case COLUMN_CAPACITY:
				excavatorKind.setCapacity((Double)aValue);
				break;
			case COLUMN_CYCLE:
				excavatorKind.setCycle((Integer)aValue);
				break;
			case COLUMN_NOMPOWER:
				excavatorKind.setNomPower((Integer)aValue);
				break;
			}
			dirty = true;
		}
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex){
			case COLUMN_NAME:
				return String.class;
			case COLUMN_TYPE:
				// Matches the ComboBoxCellEditor registered for ExcType, so this column is edited
				// with a choice of the enum values.
				return ExcavatorKind.ExcType.class;
			case COLUMN_CAPACITY:
				return Double.class;
			case COLUMN_CYCLE:
			case COLUMN_NOMPOWER:
				return Integer.class;
			}
			return Object.class;
		}
	}

	private static final String[] COLUMNQ_TITLES = new String[] { 
		"Вид горной массы", 
		"Коэффициент крепости породы", 
		"Удельное пылевыделение, г/м3",
	};
	private static final int COLUMN_ISCOAL = 0;
	private static final int COLUMN_SOLIDITY = 1;
	private static final int COLUMN_Q = 2;
	private static final int COLUMNSQ_COUNT = COLUMN_Q + 1;
	/**
	 * These two labels are both shown in the first column and parsed back by setValueAt, so the
	 * display text and the editor items must stay the same.
	 */
	private static final String MINERAL_STR = "Порода";
	private static final String COAL_STR = "Уголь";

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
				// The boolean coal flag is shown as one of the two labels.
				return solidityQ.isCoal()?COAL_STR:MINERAL_STR;
			case COLUMN_SOLIDITY:
				return solidityQ.getSolidity();
			case COLUMN_Q:
				return solidityQ.getQ();
			}
			return null;
		}
		/**
		 * The solidity column is Integer and the emission column is Double; every other column
		 * falls back to String, which routes it to CoalEditor.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex==COLUMN_SOLIDITY)
				return Integer.class;
			if (columnIndex==COLUMN_Q)
				return Double.class;
			return String.class;
		}
		public String getColumnName(int column) {
			return COLUMNQ_TITLES[column];
		}
		/**
		 * Editability depends on the selected kind rather than on the row, so all rows of a
		 * read-only kind are locked.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (excavatorKind!=null && excavatorKind.getCode()>0)
				return true;
			return false;
		}
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			SolidityQ solidityQ = qList.get(rowIndex);
			switch (columnIndex){
			case COLUMN_ISCOAL:
				// Any value other than COAL_STR marks the row as rock.
				solidityQ.setCoal(((String)aValue).equals(COAL_STR));
				break;
			case COLUMN_SOLIDITY:
				solidityQ.setSolidity((Integer)aValue);
				break;
			case COLUMN_Q:
				solidityQ.setQ((Double)aValue);
				break;
			}
			dirty = true;
		}
	}

	/**
	 * Offers the two labels in a combo box; editing starts on a double click.
	 */
	private class CoalEditor extends DefaultCellEditor{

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
