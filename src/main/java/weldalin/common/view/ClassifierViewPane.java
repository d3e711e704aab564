/*
 * Shows a classifier's rows in a read-only table and lets the user pick one. Rows come from the
 * caller or from ClassifierDAO.loadData, can be filtered by a clear list, and are kept in a map
 * keyed by row index that the inner table model reads directly. Column count, titles, types,
 * widths and visibility come from the ClassifierInfo fields, numbered from 1. Selecting a table
 * row sets selectObject and enables the select action. select sets ok and hides the enclosing
 * window, while exit only hides it, and getSelected then gives the chosen row's code as text.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.ecosafe.qualifiers.dao.ClassifierDAO;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.JTableExt;
import and.swing.TextCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class ClassifierViewPane extends ClassifierPane implements
		ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys must be 0 to n-1, because the model and selectionChange look rows up by table row
	 * index; a missing key shows as an empty row.
	 */
	private Map<Integer, Map<String, Object>> classifierData;

	/**
	 * Field numbers start at 1, so table column c reads field c+1.
	 */
	private ClassifierInfo info;

	private String title;

	private JScrollPane jScrollPane;

	private JTable cTable;

	private ClassifierDAO dao;

	private ClassifierModel cModel;

	private ToolBar toolBar;

	private JButton exitAction;

	private EcosafeBaseAction selectAction;

	private EcosafeBaseAction findAction;

	private FindPanel findPanel;

	/**
	 * Null when no row is selected or the selected row is marked as not selectable.
	 */
	private Map<String, Object> selectObject;

	public class HeaderRenderer extends DefaultTableCellRenderer {
		public JComponent getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			JLabel label = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			label.setBackground(SystemColor.control);
			label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			label.setHorizontalAlignment(SwingConstants.CENTER);

			return label;
		}
	}

	public ClassifierViewPane(ClassifierInfo info) {
		// With no data given, every row is loaded through the DAO.
		this(info, null, null);
	}

	public ClassifierViewPane(ClassifierInfo info,
			Map<Integer, Map<String, Object>> aClassifierData) {
		this(info, aClassifierData, null);
	}

	@SuppressWarnings("unchecked")
	public ClassifierViewPane(ClassifierInfo info,
			Map<Integer, Map<String, Object>> aClassifierData,
			List<String> aClearList) {
		this.info = info;
		this.title = info.getClassifierTitle();

		if (aClassifierData == null) {
			aClassifierData = getClassifierDAO()
					.loadData();
		}

		// Keys are compared as strings: with keys 0, 1 and 2 and a clear list of "1", the result
		// maps 0 to row 0 and 1 to row 2, numbered in the key set's iteration order.
		if (aClearList != null && aClearList.size() > 0) {
			classifierData = new HashMap<Integer, Map<String, Object>>();

			info.getCodeField();

			int index = 0;

			// rows whose key is in the clear list are skipped, the rest are renumbered from 0
			for (Integer key : aClassifierData.keySet()) {
				Map<String, Object> item = aClassifierData.get(key);

				if (!aClearList.contains(key + ""))
					classifierData.put(index++, item);
			}
		} else {
			// Without a clear list the caller's map itself is kept, so later changes to it show in
			// the table.
			classifierData = aClassifierData;
		}

		initialize();
	}

	private ClassifierDAO getClassifierDAO() {
		if (dao == null) {
			dao = new ClassifierDAO(info);
		}
		return dao;
	}

	/**
	 * Возвращает название классификатора
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(800, 600));

		this.add(getToolBar(), BorderLayout.NORTH);
		this.add(getJScrollPane(), BorderLayout.CENTER);

		// Column i takes the visibility of field i+1; the cast holds because getClassifierTable
		// builds a JTableExt.
		for (int i = 0; i < info.getFields().size(); i++) {
			((JTableExt) getClassifierTable()).setColumnVisible(i, info
					.getField(i + 1).isVisible());
		}
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setFloatable(false);
			toolBar.setTextVisible(true);
			toolBar.add(getSelectAction());
			toolBar.add(getFindAction());

			toolBar.add(getExitAction());
		}
		return toolBar;
	}

	protected Action getSelectAction() {
		if (selectAction == null) {

			selectAction = new EcosafeBaseAction("select") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					select();
				}
			};
			// Stays disabled until selectionChange finds a selectable row.
			selectAction.setEnabled(false);
		}
		return selectAction;
	}

	protected void select() {
		// ok is set before hiding; ClassifierPane.setVisible clears ok only when shown, so the
		// flag survives for isOk. The pane must sit inside a window, otherwise getWindowAncestor
		// returns null.
		ok = true;
		SwingUtilities.getWindowAncestor(this).setVisible(false);
	}

	private Action getFindAction() {
		if (findAction == null) {

			findAction = new EcosafeBaseAction("find") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showFindPanel();
				}
			};
		}
		return findAction;
	}

	void showFindPanel() {
		if (findPanel == null) {
			// Built once, on the first request; the cast needs the JTableExt table to implement
			// Finder, and later calls only show the panel and focus it.
			findPanel = new FindPanel((Finder) cTable);
			findPanel.setIncremental(true);
			findPanel.setWrapSearch(true);
			this.add(findPanel, BorderLayout.SOUTH);
			this.revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	/**
	 * A negative index leaves the selection as it is; otherwise changeSelection fires the listener
	 * that runs selectionChange. ok is cleared afterwards in both cases.
	 */
	public void setSelectedObject(int selected) {
		if (selected >= 0) {
			getClassifierTable().changeSelection(selected, 0, false, false);
		}
		ok = false;
	}

	private JButton getExitAction() {
		if (exitAction == null) {
			exitAction = new JButton(EcoResources.getInstance().getIcon(
					"exit.png"));
			exitAction.setActionCommand("exit");
			exitAction.addActionListener(this);
		}
		return exitAction;
	}

	public void actionPerformed(ActionEvent e) {
		// Exit hides the window without setting ok, so isOk stays false after this close.
		if (e.getActionCommand().equals("exit")) {
			SwingUtilities.getWindowAncestor(this).setVisible(false);
		}
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getClassifierTable());
		}
		return jScrollPane;
	}

	@SuppressWarnings("unchecked")
	private JTable getClassifierTable() {
		if (cTable == null) {
			cTable = new JTableExt(getTableModel());
			// Widths are gathered in the fields map's key iteration order and applied to columns
			// by position.
			int[] cWidth = new int[info.getFields().size()];

			int i = 0;
			for (int index : (Set<Integer>) (Set) info.getFields().keySet()) {

				cWidth[i++] = info.getField(index).getWidth();

			}

			((JTableExt)cTable).setColumnWidths(cWidth);

			cTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							selectionChange();
						}
					});

			cTable.setDefaultRenderer(String.class, new TextCellRenderer());

			// Fixes the header height at 50 pixels so header titles get extra vertical room.
			cTable.getTableHeader().setPreferredSize(new Dimension(0, 50));

			cTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
		}
		return cTable;
	}

	/**
	 * Выполняется при изменении текущей строки
	 */
	protected void selectionChange() {
		// With no selection the row is -1, the map lookup gives null and the select action is
		// disabled.
		int row = cTable.getSelectedRow();

		selectObject = classifierData.get(row);

		if (selectObject != null && selectObject.keySet().contains("SELECT")) {
			// A SELECT value must be a Boolean; false, for example, clears selectObject and keeps
			// select disabled.
			boolean isSelecteable = (Boolean) selectObject.get("SELECT");

			if (isSelecteable == false) {
				selectObject = null;
			}

		}

		getSelectAction().setEnabled(selectObject != null);
	}

	private TableModel getTableModel() {
		if (cModel == null) {
			cModel = new ClassifierModel();
		}
		return cModel;
	}

	public Object getSelected() {

		// Row keys are upper case, so a code field "id" with row {"ID": 42} returns "42"; with no
		// selection or no code value the result is an empty string.
		if (selectObject != null
				&& selectObject.get(info.getCodeField().toUpperCase()) != null) {
			return selectObject.get(info.getCodeField().toUpperCase()) + "";
		} else {
			return "";
		}
	}

	public Object getSelectedObject() {
		// Returns the row map itself, or null when nothing selectable is selected.
		return selectObject;
	}

	/**
	 * Reads the outer classifierData and info on every call, so it never holds a copy of the rows.
	 */
	private class ClassifierModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			if (classifierData == null) {
				return 0;
			}
			return classifierData.size();
		}

		public int getColumnCount() {
			if (info == null) {
				return 0;
			}
			return info.getFields().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Map<String, Object> rowData = classifierData.get(rowIndex);

			if (rowData == null) {
				return null;
			}

			// Table columns are 0-based and fields are 1-based, so column 0 reads field 1.
			ClassifierField fInfo = info.getFields().get(columnIndex + 1);

			String field = fInfo.getField().toUpperCase();

			if (field == null) {
				return "Поле " + fInfo.getField().toUpperCase() + " не найдено";
			}

			// A missing value is shown as a text message naming the field rather than as an empty
			// cell.
			if (rowData.get(field) == null) {
				return "Данные по полю " + fInfo.getField().toUpperCase()
						+ " не найдено";

			}

			// list-type field: show the list value for the stored code
			if (fInfo.getType() == 3) {
				return fInfo.getListValue(rowData.get(field).toString());
			}

			return rowData.get(field);
		}

		@SuppressWarnings("unchecked")
		public Class getColumnClass(int columnIndex) {
			ClassifierField fInfo = info.getFields().get(columnIndex + 1);

			// Type 1 maps to Integer, type 2 to Double and any other type, list fields included,
			// to String, which picks up the TextCellRenderer set on the table.
			switch (fInfo.getType()) {
			case 1:
				return Integer.class;
			case 2:
				return Double.class;
			default:
				return String.class;
			}
		}

		public String getColumnName(int column) {
			ClassifierField fInfo = info.getFields().get(column + 1);
			return fInfo.getTitle();
		}

		/**
		 * Every cell is read-only, so the table is used only for viewing and choosing a row.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}

}
