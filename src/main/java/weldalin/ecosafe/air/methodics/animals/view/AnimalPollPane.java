/*
 * Shows the emission sources the controller returns for one farm kind, and the per-source
 * pollutant rates for whichever source is selected. The kind comes from a combo box. A vertical
 * split puts the source table above the pollutant table. Data flows from the dao into list, which
 * SourceTableModel reads. Selecting a row stores that source in emissionSource, which
 * PollTableModel reads for its rows. Both models and the add and delete actions share list,
 * emissionSource and dirty, so every reload must refresh list before updateList picks the selected
 * source.
 */
package weldalin.ecosafe.air.methodics.animals.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.animals.AnimalController;
import weldalin.ecosafe.air.methodics.animals.AnimalPollutant;
import weldalin.ecosafe.air.methodics.animals.EmissionSource;
import weldalin.ecosafe.air.methodics.animals.FarmKind;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class AnimalPollPane extends ClassifierPane {
	
	/**
	 * Package-visible so the task view's menu item shows the same text that getTitle returns for
	 * this pane.
	 */
	static final String УДЕЛЬНЫЕ_ВЫДЕЛЕНИЯ_ЗАГРЯЗНЯЮЩИХ_ВЕЩЕСТВ = "Удельные выделения загрязняющих веществ";

	private static final long serialVersionUID = 1L;

	/**
	 * Both table models return this from isCellEditable, so a plain JTable never opens a cell
	 * editor here and setValueAt is reached only by direct calls.
	 */
	private static final boolean CAN_EDIT = false;
	
	private AnimalController dao;
	private JToolBar toolBar = null;
	private JScrollPane jScrollPane = null;
	private JTable sourceTable = null;
	private Action delAction;
	private Action addAction;
	private List<EmissionSource> list;
	private TableModel tableModel;
	/**
	 * Set by either model's setValueAt and cleared by saveSource or a delete; saveSource writes
	 * the current source only while this is true.
	 */
	private boolean dirty;
	/**
	 * The source whose pollutants the lower table shows, or null when no valid row is selected;
	 * PollTableModel reads it on every call.
	 */
	private EmissionSource emissionSource;
	private JPanel bottomPanel;
	private JPanel pollPanel;
	private JScrollPane jScrollPane2;
	private JTable pollTable;
	private TableModel pollTableModel;
	private JSplitPane splitPane;
	private JPanel labelPanel;
    
	private JPanel topPanel;
    
	private JPanel kindPanel;
	
    private JComboBox farmKindBox;
    
    public AnimalPollPane(AnimalController dao) throws DaoException {
		super();
		this.dao = dao;
		initialize();
		updateFarmKindBox();
	}

	public String getTitle() {
		return УДЕЛЬНЫЕ_ВЫДЕЛЕНИЯ_ЗАГРЯЗНЯЮЩИХ_ВЕЩЕСТВ;
	}

	private void initialize() {
		setLayout(new BorderLayout());
		setSize(new Dimension(600, 600));

		// The split pane, and with it both tables, must exist before updateFarmKindBox, because
		// updateList reads the sourceTable and pollTable fields directly rather than through their
		// getters.
		add(getSplitPane(), BorderLayout.CENTER);
		updateFarmKindBox();
	}
	
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getKindPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	private JPanel getKindPanel() {
		if (kindPanel == null) {
			kindPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			kindPanel.setBorder(BorderFactory.createEtchedBorder());
			kindPanel.add(new JLabel("Вид комплекса"));
			kindPanel.add(getFarmKindBox());
		}
		return kindPanel;
	}

	private JComboBox getFarmKindBox() {
		if (farmKindBox == null) {
			farmKindBox = new JComboBox();
			farmKindBox.setFont(getFont());
			farmKindBox.addPopupMenuListener(new PopupMenuListener() {
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					
				}

				// Sources are reloaded every time the drop-down closes, not only when the chosen
				// kind changes.
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					updateSources();
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

				}
			});
		}
		return farmKindBox;
	}
	
	/**
	 * Replaces list with the controller's sources for the current kind, selects the first one if
	 * any, and refreshes the pollutant table; a DaoException is shown to the user and leaves the
	 * previous list in place.
	 */
	protected void updateSources() {
		try {
			list = dao.getSourcesList(getFarmKind());
			// No table-model event is fired; the model reads list live, so revalidate and repaint
			// are what make the table show the new rows.
			getSourceTable().revalidate();;
			getSourceTable().repaint();
			// Selecting row 0 fires the selection listener, which already calls updateList.
			if (list.size() > 0) {
				getSourceTable().getSelectionModel().setSelectionInterval(0, 0);
			}
			// Still needed when the list is empty: no selection change fires then, and
			// emissionSource must be reset to null.
			updateList();
		} catch(DaoException e) {
			showError(e);
		}
	}

	/**
	 * FarmKind.getFarmKindList() must not be empty, because selecting index 0 of an empty
	 * JComboBox throws IllegalArgumentException.
	 */
	private void updateFarmKindBox(){
		for (FarmKind fk : FarmKind.getFarmKindList()) {
			getFarmKindBox().addItem(fk);
		}
		getFarmKindBox().setSelectedIndex(0);
		updateSources();
	}
	
	/**
	 * Reads the field directly, so getFarmKindBox must already have run; returns null if the box
	 * has no selection.
	 */
	private FarmKind getFarmKind() {
		return (FarmKind) farmKindBox.getSelectedItem();
	}

	private JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setDividerSize(4);
			splitPane.setTopComponent(getJScrollPane());
			splitPane.setBottomComponent(getBottomPanel());
			splitPane.setDividerLocation(200);
		}
		return splitPane;
	}

	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(getLabelPanel(), BorderLayout.NORTH);
			bottomPanel.add(getPollPanel(), BorderLayout.CENTER);
		}
		return bottomPanel;
	}

	private JPanel getLabelPanel() {
		if (labelPanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			JLabel label = new JLabel();
			label.setText("Удельный выброс в атмосферный воздух ЗВ");
			labelPanel = new JPanel();
			labelPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			labelPanel.setLayout(new GridBagLayout());
			labelPanel.add(label, gridBagConstraints);
		}
		return labelPanel;
	}

	private JPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = new JPanel();
			pollPanel.setLayout(new BorderLayout());
			pollPanel.add(getJScrollPane2(), BorderLayout.CENTER);
		}
		return pollPanel;
	}

	/**
	 * The bounds check guards a stale selection. With three sources and row 2 selected, deleting
	 * that source leaves the selection at 2 while list.size() is 2, so emissionSource becomes null
	 * and the pollutant table shows no rows.
	 */
	protected void updateList() {		
		emissionSource = null;
		int r = sourceTable.getSelectedRow();
		if (r >= 0 && r < list.size()) {
			emissionSource = list.get(r);
		}
		pollTable.revalidate();
		pollTable.repaint();
	}

	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane();
			jScrollPane2.setViewportView(getPollTable());
		}
		return jScrollPane2;
	}

	private JTable getPollTable() {
		if (pollTable == null) {
			// Created with the pollutant model, whose row count depends on emissionSource, so it
			// must be repainted after every change of selection.
			pollTable = new JTableExt(getPollTableModel());
			((JTableExt)pollTable).setMaxFractionDigits(12);
			pollTable.setFont(getFont());
			pollTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			((JTableExt)pollTable).setColumnWidths(COLUMN_POLL_WIDTHS);
		}
		return pollTable;
	}

	private TableModel getPollTableModel() {
		if (pollTableModel == null) {
			pollTableModel = new PollTableModel();
		}
		return pollTableModel;
	}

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
			addAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						// Pending edits to the current source are written before the new source
						// takes the selection, since the selection change replaces emissionSource.
						saveSource();
						// The controller creates the new source for the current farm kind, and it
						// is appended to the shown list.
						EmissionSource ss = dao.createSource(getFarmKind());
						list.add(ss);
						sourceTable.revalidate();
						sourceTable.repaint();
						// Selects the appended last row, so the new source becomes emissionSource.
						sourceTable.getSelectionModel().setSelectionInterval(list.size() - 1, list.size() - 1);
						updateList();
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};

		}
		return addAction;
	}
	
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						int r = getSourceTable().getSelectedRow();
						// Does nothing when no row is selected or the selection lies outside the
						// current list.
						if (r >= 0 && r < list.size()) {
							EmissionSource ss = list.get(r);
							int n = JOptionPane.showConfirmDialog(AnimalPollPane.this, "Удалить запись ?",
									"Удаление", JOptionPane.YES_NO_OPTION);
							if (n == JOptionPane.YES_OPTION) {
								dao.deleteSource(ss);
								// Removes by object, not by index, after the controller has
								// deleted it.
								list.remove(ss);
								sourceTable.revalidate();
								sourceTable.repaint();
								updateList();
								updateActions();
								// Any unsaved edit belonged to the deleted source, so the flag is
								// dropped rather than written.
								dirty = false;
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

	/**
	 * Delete is enabled only when a row is selected and the list is not empty.
	 */
	private void updateActions() {
		int r = getSourceTable().getSelectedRow();
		if (r >= 0) {
			getDelAction().setEnabled(list.size() > 0);
		} else {
			getDelAction().setEnabled(false);
		}
	}

	/**
	 * Writes emissionSource through the controller only when it is set and dirty.
	 */
	private void saveSource() {
		if (emissionSource != null && dirty) {
			try {
				dao.updateSource(emissionSource);
			} catch (DaoException e) {
				showError(e);
			}
			// Cleared even when the update failed and the error was shown, so a failed write is
			// not retried by the next save.
			dirty = false;
		}
	}

		private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getSourceTable());
		}
		return jScrollPane;
	}

	private JTable getSourceTable() {
		if (sourceTable == null) {
			sourceTable = new JTableExt(getTableModel());
			sourceTable.setFont(getFont());
			sourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Every selection change, including those made by code, recomputes emissionSource and
			// repaints the pollutant table.
			sourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateList();
				}
			});
		}
		return sourceTable;
	}

	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new SourceTableModel();
		}
		return tableModel;
	}

	private static final int COLUMN_NAME = 0;
	private static final int COLUMNS_COUNT = 1;

	private static final String[] COLUMN_NAMES = { "Наименование" };
	
	private class SourceTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int getRowCount() {
			// Reports zero rows while list is still null, so getValueAt, which reads list without
			// a check, is never called before the first load.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionSource ss = list.get(rowIndex);
			switch(columnIndex) {
			case COLUMN_NAME:
				return ss.getName();
			}
			return null;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Marks the edited row as the current source, so the next saveSource writes that row.
			emissionSource = list.get(rowIndex);
			switch(columnIndex) {
			case COLUMN_NAME:
				emissionSource.setName((String) aValue);
				break;
			}
			dirty = true;
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return CAN_EDIT;
		}
	}
	
	/**
	 * One width per pollutant column, matching the five entries of COLUMN_POLL_NAMES.
	 */
	private static final int[] COLUMN_POLL_WIDTHS = { -1, 110, 110, 110, 100};

	/**
	 * The three middle columns hold the rate for the warm, transitional and cold periods.
	 */
	private static final String[] COLUMN_POLL_NAMES = { "Наименование", "Теплый", "Переходный", "Холодный", "Код вещества" };

	private static final int COLUMN_POLLNAME = 0;
	private static final int COLUMN_WARN = 1;
	private static final int COLUMN_TRANSITIVE = 2;
	private static final int COLUMN_COLD = 3;
	private static final int COLUMN_CODE = 4;
	private static final int COLUMNSPOLL_COUNT = 5;
	
	private class PollTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNSPOLL_COUNT;
		}

		@Override
		public int getRowCount() {
			// Zero rows when no source is selected or the selected source has no pollutant list.
			return emissionSource != null && emissionSource.getPolutants() != null ? emissionSource.getPolutants().size() : 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			AnimalPollutant pollutant = emissionSource.getPolutants().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_POLLNAME:
				return pollutant.getName();
			case COLUMN_WARN:
				return pollutant.getWarm();
			case COLUMN_TRANSITIVE:
				return pollutant.getTransitive();
			case COLUMN_COLD:
				return pollutant.getCold();
			case COLUMN_CODE:
				return pollutant.getCode();
			}
			return null;
		}
		
		/**
		 * The name column is text, the code column is Integer, and the three seasonal columns are
		 * Double, matching the casts in setValueAt.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == COLUMN_POLLNAME) {
				return String.class;
			} else if (columnIndex == COLUMN_CODE) {
				return Integer.class;
			}
			return Double.class;
		}

		public String getColumnName(int column) {
			return COLUMN_POLL_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return CAN_EDIT;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Changes the selected source's pollutant in place; the change reaches the database
			// only when saveSource later sends the whole source.
			AnimalPollutant pollutant = emissionSource.getPolutants().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_POLLNAME:
				pollutant.setName((String)aValue);
				break;
			case COLUMN_WARN:
				pollutant.setWarm((Double)aValue);
				break;
			case COLUMN_TRANSITIVE:
				pollutant.setTransitive((Double)aValue);
				break;
			case COLUMN_COLD:
				pollutant.setCold((Double)aValue);
				break;
			case COLUMN_CODE:
				pollutant.setCode((Integer) aValue);
				break;
			}
			dirty = true;
		}
	}

}
