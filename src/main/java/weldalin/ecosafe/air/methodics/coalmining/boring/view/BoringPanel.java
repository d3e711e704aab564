/*
 * Swing panel for the dust-emission calculation during drilling: a mineral combo, a wetness field,
 * a dust-type combo and an editable table of drilling machines. Every input writes straight into
 * the Boring object returned by getMethodics() and then calls calc(). The table model, the
 * add/delete actions and the report all share that object's machine-tool list, so the row index
 * and the list index are the same number. Components are built lazily by their getters, and
 * updateFields pushes the current Boring back into them when the calculation changes. print
 * recalculates first and then builds a report from the mineral and the machine list.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.boring.Boring;
import weldalin.ecosafe.air.methodics.coalmining.boring.BoringController;
import weldalin.ecosafe.air.methodics.coalmining.boring.MachineType;
import weldalin.ecosafe.air.methodics.coalmining.boring.Machinetool;
import weldalin.ecosafe.air.methodics.coalmining.boring.Mineral;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.NumericFieldListener;
import and.swing.SortedModel;
import and.util.ObjectComparable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Расчёт выбросов пыли при бурении.
 */
public class BoringPanel extends MethodicsTaskPanel {
	
	private static final long serialVersionUID = 1L;

	private JPanel topPanel = null;
	private JLabel mineralLabel = null;
	private JComboBox mineralBox = null;

	private JLabel wetnessLabel = null;
	private JTextField wetnessField = null;
	
	private JPanel mineralPanel = null;
	private JPanel toolsPanel = null;
	private JScrollPane toolScrollPane = null;
	// No initializer: the superclass constructor builds the table before initializers would run
	// and reset it.
	private JTable toolTable;
	private TableModel toolModel;

	private Action addAction;
	private Action delAction;

	private JLabel pollLabel;
	private JComboBox pollBox;

	/**
	 * Protected no-argument form; it only runs the inherited initialize(), with no task view.
	 */
	protected BoringPanel() {
		initialize();
	}
	
	/**
	 * @param taskView вид для задачи.
	 * @throws DaoException ошибка уровня доступа к данным.
	 */
	public BoringPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
		// Runs after the superclass constructor, so the split pane already exists when its divider
		// is moved to 300 pixels.
		setDividerLocation(300);
	}

	/**
	 * The cast holds only while the task's methodics object is a Boring; every handler in this
	 * panel goes through it.
	 */
	private Boring getBoring() {
		return (Boring)getMethodics();
	}
	
	@Override
	protected URL getHelpUrl() {
		return getClass().getResource("boring.htm");
	}

	@Override
	protected JPanel getTopPanel() {
		// The mineral settings sit above, and the machine table takes the remaining space.
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getMineralPanel(), BorderLayout.NORTH);
			topPanel.add(getToolsPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}
	
	@Override
	protected void addAdvancedButton(JToolBar toolBar) {
		// The add and delete actions come before the qualifiers button, each group followed by a
		// separator.
		toolBar.add(getAddAction());
		toolBar.add(getDelAction());
		toolBar.addSeparator();
		toolBar.add(getQualifiersButton());
		toolBar.addSeparator();
	}

	/**
	 * Панель для таблицы станков.
	 */
	private JPanel getToolsPanel() {
		if (toolsPanel == null) {
			toolsPanel = new JPanel();
			toolsPanel.setLayout(new BorderLayout());
			toolsPanel.add(getToolScrollPane(), BorderLayout.CENTER);
		}
		return toolsPanel;
	}

	/**
	 * Прокрутка таблицы станков.
	 */
	private JScrollPane getToolScrollPane() {
		if (toolScrollPane == null) {
			toolScrollPane = new JScrollPane();
			toolScrollPane.setViewportView(getToolTable());
		}
		return toolScrollPane;
	}

	/**
	 * Панель полей ввода настроек для расчёта
	 */
	private JPanel getMineralPanel() {
		if (mineralPanel == null) {
			// Grid layout: row 0 holds the mineral label with a combo spanning four columns. Row 1
			// holds wetness in columns 0–1 and the dust type in columns 3–4.
			GridBagConstraints c12 = new GridBagConstraints();
			c12.fill = GridBagConstraints.HORIZONTAL;
			c12.gridy = 1;
			c12.weightx = 1.0;
			c12.insets = new Insets(4, 4, 4, 8);
			c12.anchor = GridBagConstraints.NORTHWEST;
			c12.weighty = 0.1;
			c12.gridx = 4;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 3;
			gridBagConstraints31.insets = new Insets(6, 4, 4, 4);
			gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints31.gridy = 1;
			pollLabel = new JLabel();
			pollLabel.setText("Вид пыли");
			GridBagConstraints c2 = new GridBagConstraints();
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.gridy = 1;
			c2.weightx = 1.0;
			c2.anchor = GridBagConstraints.NORTHWEST;
			c2.insets = new Insets(4, 4, 4, 8);
			c2.weighty = 0.0;
			c2.ipadx = 0;
			c2.gridx = 1;
			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 0;
			c1.insets = new Insets(4, 4, 4, 4);
			c1.anchor = GridBagConstraints.NORTHWEST;
			c1.gridy = 1;
			wetnessLabel = new JLabel();
			wetnessLabel.setText("Влажность, %");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(8, 4, 4, 8);
			gridBagConstraints.gridwidth = 4;
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.insets = new Insets(10, 4, 4, 4);
			gridBagConstraints1.gridy = 0;
			mineralLabel = new JLabel();
			mineralLabel.setText("Порода");
			mineralPanel = new JPanel();
			mineralPanel.setLayout(new GridBagLayout());
			mineralPanel.setSize(new Dimension(389, 264));
			mineralPanel.add(mineralLabel, gridBagConstraints1);
			mineralPanel.add(getMineralBox(), gridBagConstraints);
			mineralPanel.add(wetnessLabel, c1);
			mineralPanel.add(getWetnessField(), c2);
			mineralPanel.add(pollLabel, gridBagConstraints31);
			mineralPanel.add(getPollBox(), c12);
		}
		return mineralPanel;
	}

	@Override
	protected void print() {
		try {
			// Перерасчет выбросов
			calc();
			
			// An empty pollutant list after calc means there is nothing to report, so no report is
			// opened.
			if (getMethodics().getPollutants().size() == 0) return;
			
			URL url = getClass().getResource(
					"/weldalin/ecosafe/air/methodics/coalmining/boring/coalm_boring.jdbr");
			Collection<ReportDataSet> dataSetList = createDataSetList();
			dataSetList.add(new ObjectDataSet("mineral", getBoring().getMineral()));
			// The same machine list is registered twice, under the dataset names "machinetool" and
			// "machinetool2".
			dataSetList.add(new IterableDataSet("machinetool", getBoring().getMachinetoolList()));
			dataSetList.add(new IterableDataSet("machinetool2", getBoring().getMachinetoolList()));
			showReport(url, dataSetList, vars, true);
		} catch (LoadReportException e) {
			showError(e);
		}
	}
	
	/**
	 * Обновление данных на экране при смене расчёта
	 */
	@Override
	protected void updateFields() {
		Boring boring = getBoring();
		// Setting the selection programmatically can fire the combo's action listeners, which
		// write the value back and recalculate.
		getMineralBox().setSelectedItem(boring.getMineral());
		getWetnessField().setText(""+boring.getWetness());
		// The combo index is the pollutant code minus 2907, so the box's items must be in
		// consecutive code order from that base. For example, code 2907 selects index 0 and code
		// 2909 selects index 2.
		getPollBox().setSelectedIndex(boring.getPollCode()-2907);
		// Makes the table re-query the row count from the new Boring's list.
		getToolTable().revalidate();
	}
	
	/**
	 * Возвращает комбобокс выбора породы
	 */
	private JComboBox getMineralBox() {
		if (mineralBox == null) {
			mineralBox = new JComboBox();
			mineralBox.setToolTipText("Породы угольных месторождений");
			try {
				// If loading fails, the error is shown and the box keeps only the minerals added
				// before the failure.
				for (Mineral mineral : ((BoringController)getMethodicsController()).getMineralList()) {
					mineralBox.addItem(mineral);
				}
			} catch (DaoException e) {
				showError(e);
			}
			// The listener is added after filling, so the first item being auto-selected during
			// addItem does not call setMineral or calc.
			mineralBox.addActionListener(new ActionListener()	{
				public void actionPerformed(ActionEvent e) {
					Mineral selected = (Mineral)((JComboBox)e.getSource()).getSelectedItem();
					getBoring().setMineral(selected);
					calc();
				}
			});
		}
		return mineralBox;
	}

	/**
	 * Возвращает поле для ввода влажности
	 */
	private JTextField getWetnessField() {
		if (wetnessField == null) {
			wetnessField = new JTextField();
			wetnessField.setToolTipText("Влажность материала, % (при влажности более 20% выбросы отсутствуют)");
			wetnessField.addFocusListener(getTextFocusListener());
			// Each key release parses the text with bounds 0 and 20, stores the result and
			// recalculates, so emissions follow typing.
			wetnessField.addKeyListener(new NumericFieldListener() {
				public void keyReleased(KeyEvent e) {
					getBoring().setWetness(getDouble(e, 0, 20));
					calc();
				}
			});
		}
		return wetnessField;
	}

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The new row gets Machinetool's defaults. No calc is run here, so results
					// change only once a cell is edited.
					Machinetool mt = new Machinetool();
					getBoring().getMachinetoolList().add(mt);
					toolTable.revalidate();
					toolTable.repaint();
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
					// The selected row is used directly as an index into the Boring's list.
					int index = getToolTable().getSelectedRow();
					if (index >= 0) {
						Machinetool mt = getBoring().getMachinetoolList().get(index);
						// Nothing is removed unless the user answers Yes.
						if (JOptionPane.showConfirmDialog(BoringPanel.this,
								"Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getBoring().getMachinetoolList().remove(mt);
							calc();
							getToolTable().revalidate();
							// The previous row is re-selected only when the removed row was the
							// last one and rows remain. For example, deleting row 2 of 3 leaves
							// size 2, and index 2 ≥ 2 selects row 1. Deleting row 0 of 3 clears
							// the selection.
							if ((index >= getBoring().getMachinetoolList().size()) && (getBoring().getMachinetoolList().size() > 0)) {
								index--;
								getToolTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getToolTable().clearSelection();
							}
							// Clearing or moving the selection can leave the delete action's state
							// stale, so it is refreshed explicitly.
							updateActions();
						}
					}
				}
			};
		}
		return delAction;
	}

	private void updateActions() {
		// удаление доступно только при выбранной строке
		int index = getToolTable().getSelectedRow();
		getDelAction().setEnabled(index >= 0);
	}
	
	/**
	 * Возвращает комбобокс выбора вида пыли
	 */
	private JComboBox getPollBox() {
		if (pollBox == null) {
			pollBox = new JComboBox();
			// The order of the items here defines the index arithmetic used in updateFields.
			for (IPollutant poll : DustPollutants.getPollutants()) {
				pollBox.addItem(poll);
			}
			pollBox.addActionListener(new ActionListener()	{
				public void actionPerformed(ActionEvent e) {
					IPollutant poll = (IPollutant)((JComboBox)e.getSource()).getSelectedItem();
					getBoring().setPollutant(poll);
					calc();
				}
			});
		}
		return pollBox;
	}

	/**
	 * Возвращает таблицу станков
	 */
	private JTable getToolTable() {
		if (toolTable == null) {
			// The header is 40 pixels high to fit the two-line HTML column titles.
			toolTable = new JSortedTable(getToolModel());
			toolTable.setFont(getFont());
			toolTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
			((JSortedTable)toolTable).setColumnWidths(COLUMN_WIDTHS);
			
			try {
				// Machine types come from the controller. If loading fails, only the stack trace
				// is printed and no combo editor is registered for MachineType.
				toolTable.setDefaultEditor(MachineType.class,
						new ComboBoxCellEditor(((BoringController)getMethodicsController()).getMachineTypeList()));
			} catch (DaoException e) {
				e.printStackTrace();
			}
			toolTable.setDefaultEditor(Machinetool.DustSuppression.class,
					new ComboBoxCellEditor(Machinetool.DustSuppression.values()));
			// With single selection, the delete action always refers to exactly one row, and every
			// selection change re-evaluates whether delete is enabled.
			toolTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			toolTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
		}
		return toolTable;
	}
	
	private TableModel getToolModel() {
		if (toolModel == null) {
			toolModel = new ToolTableModel();
		}
		return toolModel;
	}
	
	/**
	 * These indexes must stay aligned with the order of COLUMN_TITLES, COLUMN_WIDTHS and the
	 * switch statements in the model.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_DUSTSUPR = 1;
	private static final int COLUMN_COUNT = 2;
	private static final int COLUMN_HOUR = 3;
	private static final int COLUMN_COUNTH = 4;
	private static final int COLUMNS_COUNT = 5;

	private static final int[] COLUMN_WIDTHS = {
			-1, -1, 60, 100, 140};

	private static final String COLUMN_TITLES[] = {
			"Тип станка",
			"<html>Средства<br>подавления пыли</html>",
			"Кол-во",
			"<html>Время работы,<br> ч/год</html>",
			"<html>Максимальное<br>кол-во станков в час</html>"};

	// --------------------------------------------------------------
	private class ToolTableModel extends AbstractTableModel implements SortedModel {

		private static final long serialVersionUID = 1L;

		public ToolTableModel() {
		}
		
		/**
		 * Returns null when there is no Boring, which makes getRowCount report 0.
		 */
		private List<Machinetool> getList() {
			return getBoring() == null ? null : getBoring().getMachinetoolList();
		}

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int getRowCount() {
			return getList() == null ? 0 : getList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Machinetool mt = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return mt.getKind();
			case COLUMN_DUSTSUPR:
				return mt.getDustSupr();
			case COLUMN_COUNT:
				return mt.getCount();
			case COLUMN_HOUR:
				return mt.getHourYear();
			case COLUMN_COUNTH:
				return mt.getCountHour();
			default:
				return null;
			}
		}
		
		/**
		 * The column class picks the editor: the first two columns use the combo editors
		 * registered in getToolTable. COLUMN_HOUR falls through to the default branch and gets
		 * Double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return MachineType.class;
			case COLUMN_DUSTSUPR:
				return Machinetool.DustSuppression.class;
			case COLUMN_COUNT:
			case COLUMN_COUNTH:
				return Integer.class;
			default:
				return Double.class;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		/**
		 * Все ячейки редактируемые.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		
		/**
		 * The casts depend on the editors returning values of the class reported by getColumnClass
		 * for that column.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Machinetool mt = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				mt.setKind((MachineType)aValue);
				break;
			case COLUMN_DUSTSUPR:
				mt.setDustSupr((Machinetool.DustSuppression)aValue);
				break;
			case COLUMN_COUNT:
				mt.setCount((Integer)aValue);
				break;
			case COLUMN_HOUR:
				mt.setHourYear((Double)aValue);
				break;
			case COLUMN_COUNTH:
				mt.setCountHour((Integer)aValue);
				break;
			}

			// Every edit marks the calculation as modified and recomputes emissions, whichever
			// column changed.
			getBoring().setDirty();
			calc();
		}

		/**
		 * {@inheritDoc}
		 */
		public int sort(int column, boolean descent, int selectedRow) {
			// Sorting builds a TreeMap keyed by the column's value wrapped together with the item,
			// then rewrites the Boring's own list in key order, so the new order persists in the
			// model.
			TreeMap<Object, Machinetool> map = new TreeMap<Object, Machinetool>();
			switch (column) {
			case COLUMN_NAME:
				for (Machinetool item : getList()) {
					map.put(new ObjectComparable(item.getKind().getName(), item), item);
				}
				break;
			case COLUMN_DUSTSUPR:
				for (Machinetool item : getList()) {
					map.put(new ObjectComparable(item.getDustSupr().getTitle(), item), item);
				}
				break;
			case COLUMN_COUNT:
				for (Machinetool item : getList()) {
					map.put(new ObjectComparable(item.getCount(), item), item);
				}
				break;
			case COLUMN_HOUR:
				for (Machinetool item : getList()) {
					map.put(new ObjectComparable(item.getHourYear(), item), item);
				}
				break;
			case COLUMN_COUNTH:
				for (Machinetool item : getList()) {
					map.put(new ObjectComparable(item.getCountHour(), item), item);
				}
				break;
			}
			
			// The selected object is remembered before the list is cleared, so its new position
			// can be reported back.
			Machinetool selectData = null;
			if (selectedRow >= 0) {
				selectData = getList().get(selectedRow);
			}
			getList().clear();
			// Descending order comes from inserting each entry at the front. For example, keys 1,
			// 2, 3 in map order end up as 3, 2, 1.
			for (Machinetool item : map.values()) {
				if (descent) {
					getList().add(0, item);
				} else {
					getList().add(item);
				}
			}
			// Returns the selected item's new row, or -1 when nothing was selected.
			if (selectData != null) {
				return getList().indexOf(selectData);
			}
			return -1;
		}
		
	}

}
