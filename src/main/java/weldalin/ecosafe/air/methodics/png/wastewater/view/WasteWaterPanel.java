/*
 * Swing panel for a wastewater methane task. It lays out a table of wastewater sources, a table of
 * population groups, and a table of cleaning and discharge systems next to a form of numeric
 * inputs for the selected system. Selecting a source row sets selectWater and drops the cached
 * group and clean lists, so the lower tables re-read that source's "group_list" and "clean_list"
 * data. Selecting a clean row sets selectClean, which the numeric fields read from and write to.
 * Every cell edit or field keystroke marks the WasteWater dirty and runs calc, which repaints all
 * three tables. Components are built lazily by getters and cached in fields; the formula and
 * clean-info panels are rebuilt by nulling their field and calling the getter again.
 */
package weldalin.ecosafe.air.methodics.png.wastewater.view;

import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfoM;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWater;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JFormulaLabel;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Task panel bound to one WasteWater methodics object. The source's TOWCalc value steers which
 * cells, columns, input rows and formulas this panel shows.
 */
public class WasteWaterPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Reused container for the whole form; getCalcMetPanel empties and refills it instead of
	 * creating a new one.
	 */
	private JPanel calcPanel;
	private JPanel watersPanel;
	private JTableExt watersTable;
	private WatersTableModel watersTableModel;
	private MethodicsBaseAction delWaterAction;
	private MethodicsBaseAction addWaterAction;

	/**
	 * Source row selected in the waters table, or null. The selection listener changes it through
	 * setSelectWater so the cached lists below are reset together with it.
	 */
	protected DopInfoM selectWater;
	private JSplitPane groupSplit;
	private JPanel wastesCompPanel;
	private CleanTableModel wasteCompTableModel;
	/**
	 * Row picked in the group table, or null; it is set by that table's listener.
	 */
	protected DopInfoM selectGroup;
	protected DopInfoM selectComp;
	private JTableExt cleanTable;
	protected DopInfoM selectYear;
	private JPanel groupPanel;
	private GroupTableModel groupTableModel;
	private JTableExt groupTable;
	private MethodicsBaseAction addCleanAction;
	private MethodicsBaseAction delCleanAction;
	/**
	 * Caches for the selected source's lists. They are nulled on every source change and filled
	 * again on first read.
	 */
	private List<DopInfoM> groupList;
	private List<DopInfoM> cleanList;
	private JSplitPane watersSplit;
	private JSplitPane cleanSplit;
	private JPanel cleanInfoPanel;
	private NumericField cleanMCFField;
	/**
	 * Cleaning system whose values the numeric fields show. Every field's key listener writes into
	 * this record.
	 */
	protected DopInfoM selectClean;
	private NumericField cleanBField;
	private NumericField cleanCField;
	private NumericField cleanVField;
	private NumericField cleanT1Field;
	private NumericField cleanT3Field;
	private NumericField cleanT2Field;
	private JPanel cleanTInfoPanel;
	private JPanel cleanFormulaPanel;
	private JPanel waterFormulaPanel;

	/**
	 * Contributes no lines to the printed calculation page; each call returns a new empty list.
	 */
	protected List<PrintStr> formCalcPage() {
		return new ArrayList<PrintStr>();

	}

	/**
	 * Once the base panel is built, the split divider is placed at 300 pixels.
	 */
	public WasteWaterPanel(CalcTaskView methodicsView) throws DaoException {
		super(methodicsView);
		setDividerLocation(300);

	}

	/**
	 * No-argument form that runs initialize directly after the base constructor.
	 */
	protected WasteWaterPanel() {
		super();
		initialize();
	}

	/**
	 * Casts the base panel's methodics. A methodics of another class would throw
	 * ClassCastException here.
	 */
	public WasteWater getWasteWater() {
		return (WasteWater) getMethodics();
	}

	/**
	 * @return calculation form
	 */
	protected JPanel getCalcMetPanel() {

		// Called again whenever TOWCalc changes, so an existing panel is emptied and refilled
		// rather than replaced. getComponents returns an array, so removing each child inside the
		// loop does not disturb the iteration.
		if (calcPanel != null) {
			for (Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}

		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		// Four grid columns. The first two share extra width and the last two keep their preferred
		// size.
		gridBagLayout.columnWidths = new int[] { 200, 200, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.0, 0.0 };

		GridBagConstraints c = getNewBag(0, 0);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;

		// Sections are added only when a WasteWater is present: waters at row 0, groups at row 1
		// and the clean split at row 2. The add helpers leave fill BOTH and gridwidth 4 in the
		// shared constraints, and these carry over to the filler below.
		if (getWasteWater() != null) {

			addWatersPanel(calcPanel, c);
			c.gridy++;

			addGroupPanel(calcPanel, c);
			c.gridy++;

			addCleanSplitPanel(calcPanel, c);
			c.gridy++;

		}

		// The extra increment puts the filler one row past the last section. With a WasteWater
		// present, gridy goes 0, 1, 2, 3 and then 4, and the blank label at row 4 takes the
		// vertical slack through weighty 0.3.
		c.gridy++;
		c.weighty = 0.3;
		calcPanel.add(new JLabel(""), c);

		calcPanel.revalidate();
		calcPanel.repaint();
		// After a rebuild, the delete buttons are re-enabled according to the current selections.
		updateAction();
		return calcPanel;
	}

	/**
	 * Nulling both caches makes the next getCleanList or getGroupList call read the new source's
	 * data instead of the previous source's lists.
	 */
	private void setSelectWater(DopInfoM selectWater) {
		this.selectWater = selectWater;
		cleanList = null;
		groupList = null;

	}

	/**
	 * With no source selected, an empty list is cached and returned, so the clean table shows no
	 * rows. If the source has no "clean_list" entry yet, an empty list is stored into the source,
	 * so rows added later become part of its data.
	 */
	private List<DopInfoM> getCleanList() {
		if (cleanList == null) {
			cleanList = new ArrayList<DopInfoM>();
			if (selectWater != null) {
				cleanList = selectWater.getDataInfoList("clean_list");
				if (cleanList == null) {
					cleanList = new ArrayList<DopInfoM>();
					selectWater.setData("clean_list", cleanList);
				}
			}
		}
		return cleanList;
	}

	/**
	 * Same lookup as getCleanList, except that with no source selected it returns null.
	 * GroupTableModel.getValueAt tests for a null list before reading rows.
	 */
	private List<DopInfoM> getGroupList() {
		if (groupList == null) {
			if (selectWater != null) {
				groupList = selectWater.getDataInfoList("group_list");
				if (groupList == null) {
					groupList = new ArrayList<DopInfoM>();
					selectWater.setData("group_list", groupList);
				}
			}
		}
		return groupList;
	}

	/**
	 * Places the waters split across all four grid columns with fill BOTH.
	 */
	private void addWatersSplitPanel(JPanel parent, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		parent.add(getWatersSplitPanel(), c);
	}

	/**
	 * Built once. A resize weight of 0.4 gives the left side 40% of any extra width, and the
	 * divider starts at 40% of the width.
	 */
	private JSplitPane getWatersSplitPanel() {
		if (watersSplit == null) {
			watersSplit = new JSplitPane();
			watersSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

			watersSplit.setLeftComponent(getWatersPanel());
			watersSplit.setResizeWeight(0.4);
			watersSplit.setDividerLocation(0.4);
		}
		return watersSplit;
	}

	/**
	 * Places the waters panel across all four grid columns with fill BOTH, at the row already set
	 * in c.
	 */
	private void addWatersPanel(JPanel parent, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		parent.add(getWatersPanel(), c);
	}

	/**
	 * Built once: the titled table with its add and delete toolbar sits in the centre and the
	 * formula panel sits in the south.
	 */
	private JPanel getWatersPanel() {
		if (watersPanel == null) {
			watersPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			dopInfoToolBar.add(getToolButton(getAddWaterAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelWaterAction(), "Удаление"));
			watersPanel
					.add(createTablePanel(
							"Виды и объемы сточных вод",
							200,
							dopInfoToolBar,
							new JScrollPane(getWatersTable())),
							BorderLayout.CENTER);
			watersPanel.add(getWaterFormulaPanel(), BorderLayout.SOUTH);
		}
		return watersPanel;
	}

	/**
	 * The content depends on the selected source at build time. calc_mode 0 shows two labels and
	 * any other mode shows one per-system sum. With no source, the panel stays empty. Read as
	 * displayed, the TOW label gives 1000·60·0.001·365·1 = 21900 for P=1000, BOD=60 and I=1.
	 */
	private JPanel getWaterFormulaPanel() {
		if (waterFormulaPanel == null) {
			waterFormulaPanel = new JPanel(new GridLayout(1, 2));

			if(selectWater != null){
				if (selectWater.getInt("calc_mode") == 0) {
					JFormulaLabel fFormula = new JFormulaLabel("TOW=P·BOD·0.001·365·I",
							getFormulaSize());
					waterFormulaPanel.add(fFormula);

					JFormulaLabel wFormula = new JFormulaLabel(
							"ВыбросыCH_4=\\bigg[\\sum_{i,j}(U_i·T_{i,j}·EF_j)\\bigg]·(TOW-S)-R",
							getFormulaSize());
					waterFormulaPanel.add(wFormula);
				} else {

					JFormulaLabel wFormula = new JFormulaLabel(
							"ВыбросыCH_4=\\sum_{i,j}\\bigg[(U_i·T_{i,j}·EF_j)·(TOW_j-S_j)-R_j\\bigg]",
							getFormulaSize());
					waterFormulaPanel.add(wFormula);
				}
				
			}

		}
		return waterFormulaPanel;
	}

	/**
	 * Detaches the cached formula panel and clears the field so that the getter rebuilds it
	 * against the current selectWater. The new panel is then re-added to the south of the waters
	 * panel.
	 */
	private void updateWaterFormulaPanel() {
		if (getWaterFormulaPanel() != null) {
			getWatersPanel().remove(getWaterFormulaPanel());
		}

		waterFormulaPanel = null;
		getWatersPanel().add(getWaterFormulaPanel(), BorderLayout.SOUTH);
		getWatersPanel().repaint();
		getWatersPanel().revalidate();
	}

	/**
	 * Built once. The listener and both combo editors are attached only when the table is first
	 * created.
	 */
	private JTableExt getWatersTable() {
		if (watersTable == null) {
			watersTable = createTable(getWatersTableModel(), 44);

			// Reacts only to the final event of a selection change, ignoring the intermediate
			// adjusting events.
			watersTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							if (!e.getValueIsAdjusting()) {
								if (getWatersTableModel().getRowCount() > 0
										&& watersTable.getSelectedRow() >= 0) {
									// setSelectWater must run before anything reads getCleanList
									// below, so that the list used belongs to the newly selected
									// source.
									setSelectWater(getWatersTableModel()
											.getList()
											.get(getWatersTable().getSelectedRow()));
								} else {
									setSelectWater(null);
								}
								// These fields are refreshed again by the clean table's own
								// listener once the clean selection changes in the next steps.
								updateInFields();
								updateCleanInfoPanel();
								// Clearing the selection fires the clean listener, which sets
								// selectClean to null. If the new source has cleaning systems, the
								// first one is then selected and becomes selectClean.
								getCleanTable().clearSelection();
								if (getCleanList().size() > 0) {
									getCleanTable().getSelectionModel()
											.setSelectionInterval(0, 0);
								}
								getCleanTable().revalidate();
								getCleanTable().repaint();
								updateTables();
								updateWaterFormulaPanel();
								updateAction();
							}
						}

					});

			// Column 2 edits type and column 3 edits TOWCalc through combos of display names.
			// setValueAt maps the chosen name back to its index in the same array.
			JComboBox<String> combo = new JComboBox<String>(
					WasteWater.TYPE_NAME);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			watersTable.getColumnModel().getColumn(2).setCellEditor(editor);

			combo = new JComboBox<String>(WasteWater.MASS_TOW_NAME);
			editor = new DefaultCellEditor(combo);
			watersTable.getColumnModel().getColumn(3).setCellEditor(editor);

		}

		return watersTable;
	}

	/**
	 * Single model instance shared by the table and by the selection listener.
	 */
	private WatersTableModel getWatersTableModel() {
		if (watersTableModel == null) {
			watersTableModel = new WatersTableModel();
		}
		return watersTableModel;
	}

	/**
	 * Rows are the WasteWater's waters list itself, so adding to or removing from that list
	 * changes the table directly.
	 */
	private class WatersTableModel extends AbstractPGMTableModel {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_TYPE = 2;
		private static final int COLUMN_TOWC = 3;
		private static final int COLUMN_P = 4;
		private static final int COLUMN_BOD = 5;
		private static final int COLUMN_I = 6;
		private static final int COLUMN_TOW = 7;
		private static final int COLUMN_S = 8;
		private static final int COLUMN_R = 9;
		private static final int COLUMNS_COUNT = 10;

		/**
		 * Ten titles, one per column constant from 0 to 9, in the same order as the constants.
		 */
		private final String[] COLUMN_TITLES = {
				"<html>№</html>", 
				"<html>Наименование объекта источника стоков</html>",
				"<html>Вид стоков</html>", 
				"<html>Учет массы орг.вещ.</html>", 
				"<html>Население, P (человек/год)</html>",
				"<html>Образование БПК, BOD(г/человек/сутки)</html>",
				"<html>Коэф.пром, I </html>", 
				"<html>Масса орг. вещ., TOW (БПК кг/год)</html>", 
				"<html>Масса удаленного отстоя, кг БПК/год (S<sub>j</sub>)</html>",
				"<html>Рекуперация CH<sub>4</sub>, CH<sub>4</sub>кг/год </html>" };

		private final String[] COLUMN_TIPS = {
				"<html>Номер объекта</html>", 
				"<html>Наименование объекта источника сточных вод</html>",
				"<html>Вид сточных вод</html>",
				"<html>Варианты учета массы органических веществ в сточных водах (обобщенная по населению/ по содержанию в сточнх водах)</html>",
				"<html>Количество населения год, человек/год</html>",
				"<html>Образование БПК на одного жителя, г/человек/сутки</html>",
				"<html>Поправочный коэффициент для дополнительных промышленных сбросов БПК в систему коммунально-бытовой канализации</html>",
				"<html>Общая масса органических веществ в сточных водах, БПК кг/год</html>",
				"<html>Количество органического компонента удаленного как отстой, кг БПК/год (S<sub>j</sub>)</html>",
				"<html>Количество рекуперированного метана, CH<sub>4</sub>кг/год </html>" };

		public List<DopInfoM> getList() {
			return getWasteWater().getWatersList();
		}

		private final int[] COLUMN_WIDTHS = { 40, -1, 150, 120, 120, 120, 120 };

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		/**
		 * Cells that isCellView hides, and rows beyond the end of the list, come back as null.
		 * type and TOWCalc are stored as indexes and are shown as names from the WasteWater
		 * arrays.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {

			if (isCellView(rowIndex, columnIndex)) {

				List<DopInfoM> list = getList();
				if (list != null && list.size() > rowIndex) {

					DopInfoM dopInfo = getList().get(rowIndex);
					if (dopInfo == null) {
						return null;
					}

					switch (columnIndex) {
					case COLUMN_NUM:
						return dopInfo.getInt("Num");
					case COLUMN_NAME:
						return dopInfo.getString("Name");
					case COLUMN_TYPE:
						return WasteWater.TYPE_NAME[dopInfo
								.getInt("type")];
					case COLUMN_P:
						return dopInfo.getInt("P");
					case COLUMN_BOD:
						return dopInfo.getDouble("BOD");
					case COLUMN_I:
						return dopInfo.getDouble("I");
					case COLUMN_TOW:
						return dopInfo.getDouble("TOW");
					case COLUMN_TOWC:
						return WasteWater.MASS_TOW_NAME[dopInfo
								.getInt("TOWCalc")];
					case COLUMN_S:
						return dopInfo.getDouble("S");
					case COLUMN_R:
						return dopInfo.getDouble("R");

					default:
						return null;
					}

				}
			}
			return null;
		}

		/**
		 * Integer for the number and the population, String for the name and both combo columns,
		 * and Double for the five measured values.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
				return Integer.class;
			case COLUMN_NAME:
				return String.class;
			case COLUMN_TYPE:
				return String.class;
			case COLUMN_P:
				return Integer.class;
			case COLUMN_TOWC:
				return String.class;
			case COLUMN_BOD:
			case COLUMN_I:
			case COLUMN_TOW:
			case COLUMN_S:
			case COLUMN_R:
				return Double.class;

			default:
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * With TOWCalc 1, only the columns before P (0 to 3) can be edited. In any other mode
		 * every column except TOW can be edited. For example, TOWCalc 0 leaves column 7 read-only
		 * and columns 0 to 6, 8 and 9 open.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfoM dopInfo = getList().get(rowIndex);
			if (dopInfo.getInt("TOWCalc") == 1) {
				if (columnIndex < COLUMN_P) {
					return true;
				} else {
					return false;
				}
			} else {
				if (columnIndex != COLUMN_TOW) {
					return true;
				} else {
					return false;
				}
			}
		}

		/**
		 * TOWCalc 1 hides columns 4 to 9, which then show as empty cells. Any other value shows
		 * every column.
		 */
		public boolean isCellView(int rowIndex, int columnIndex) {
			DopInfoM dopInfo = getList().get(rowIndex);
			if (dopInfo.getInt("TOWCalc") == 1) {
				if (columnIndex < COLUMN_P) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}

		/**
		 * Writes the edited value under its key. A value of another class than the one expected
		 * for the column throws ClassCastException on the cast. Whatever the column, the
		 * WasteWater is marked dirty and recalculated afterwards.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfoM dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {

				switch (columnIndex) {
				case COLUMN_NUM:
					dopInfo.setData("Num", (Integer) aValue);
					break;
				case COLUMN_NAME:
					dopInfo.setData("Name", (String) aValue);
					break;
				// Linear search from a name to its index. A string that matches no entry leaves
				// the stored type unchanged.
				case COLUMN_TYPE:
					for (int i = 0; i < WasteWater.TYPE_NAME.length; i++) {
						if (WasteWater.TYPE_NAME[i].equals((String) aValue)) {
							dopInfo.setData("type", i);
							break;
						}
					}
					break;
				case COLUMN_P:
					dopInfo.setData("P", (Integer) aValue);
					break;
				case COLUMN_BOD:
					dopInfo.setData("BOD", (Double) aValue);
					break;
				case COLUMN_I:
					dopInfo.setData("I", (Double) aValue);
					break;
				case COLUMN_TOW:
					dopInfo.setData("TOW", (Double) aValue);
					break;
				// A TOWCalc change alters which water cells are shown and editable and which clean
				// inputs appear, so the form and the clean info panel are rebuilt right after the
				// index is stored.
				case COLUMN_TOWC:
					for (int i = 0; i < WasteWater.MASS_TOW_NAME.length; i++) {
						if (WasteWater.MASS_TOW_NAME[i]
								.equals((String) aValue)) {
							dopInfo.setData("TOWCalc", i);
							getCalcMetPanel();
							
							updateCleanInfoPanel();
							break;
						}
					}

					break;
				case COLUMN_S:
					dopInfo.setData("S", (Double) aValue);
					break;
				case COLUMN_R:
					dopInfo.setData("R", (Double) aValue);
					break;

				default:
					break;
				}
			}

			getWasteWater().setDirty();
			calc();
		}

	}

	/**
	 * Created once with the "add_item" key. Each press asks WasteWater to append a source and
	 * leaves the current selection as it is.
	 */
	protected Action getAddWaterAction() {
		if (addWaterAction == null) {
			addWaterAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					getWasteWater().addWater();

					getWatersTable().revalidate();
					getWatersTable().repaint();
					getWasteWater().setDirty();

				}
			};
			addWaterAction.setCaption("Ввод объекта источника сточных вод");
		}
		return addWaterAction;
	}

	/**
	 * Starts disabled; updateAction enables it once a source is selected.
	 */
	protected Action getDelWaterAction() {
		if (delWaterAction == null) {
			delWaterAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					// Nothing happens without a selected row, or when the user answers No in the
					// dialog.
					int index = getWatersTable().getSelectedRow();
					if (index >= 0) {
						DopInfoM dopInfo = getWasteWater().getWatersList().get(
								index);

						if (JOptionPane.showConfirmDialog(
								WasteWaterPanel.this, "Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

							// The list is the waters table's own row list, so the row disappears
							// from the table as soon as it is removed, and calc runs before any
							// reselection.
							getWasteWater().getWatersList().remove(dopInfo);
							calc();

							getWatersTable().revalidate();

							getWatersTable().clearSelection();
							// Reselects the same index, or the previous one if the last row was
							// removed. With 3 rows, deleting index 2 leaves 2 rows and selects
							// index 1, while deleting index 0 selects the former second row at
							// index 0. The new selection fires the listener, which updates
							// selectWater.
							if (getWasteWater().getWatersList().size() > 0) {
								if (index >= getWasteWater().getWatersList()
										.size()) {
									index--;
								}
								getWatersTable().getSelectionModel()
										.setSelectionInterval(index, index);
							} else {
								getWatersTable().clearSelection();
							}

							getWatersTable().revalidate();
							updateAction();
						}

					}

				}
			};
			delWaterAction.setEnabled(false);
		}
		return delWaterAction;
	}

	/**
	 * Places the group split across all four grid columns with fill BOTH.
	 */
	private void addGroupSplitPanel(JPanel parent, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		parent.add(getGroupSplitPanel(), c);
	}

	/**
	 * Group table on the left and clean table on the right, with the left side taking 40% of any
	 * extra width.
	 */
	private JSplitPane getGroupSplitPanel() {
		if (groupSplit == null) {
			groupSplit = new JSplitPane();
			groupSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

			groupSplit.setLeftComponent(getGroupPanel());
			groupSplit.setRightComponent(getCleanPanel());
			groupSplit.setResizeWeight(0.4);
			groupSplit.setDividerLocation(0.4);
		}
		return groupSplit;
	}

	private void addGroupPanel(JPanel parent, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		parent.add(getGroupPanel(), c);
	}

	/**
	 * Built once. Its toolbar is created without buttons, so this section offers no add or delete.
	 */
	private JPanel getGroupPanel() {
		if (groupPanel == null) {
			groupPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			groupPanel
					.add(createTablePanel(
							"Перечень групп населения",
							160,
							dopInfoToolBar,
							new JScrollPane(getGroupTable())),
							BorderLayout.CENTER);
		}
		return groupPanel;
	}

	/**
	 * The table and its selection listener are created only once. Selecting a row sets selectGroup
	 * and refreshes the out fields and actions.
	 */
	private JTableExt getGroupTable() {
		if (groupTable == null) {
			groupTable = createTable(getGroupTableModel(), 44);

			groupTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							if (!e.getValueIsAdjusting()) {
								if (getGroupTableModel().getRowCount() > 0
										&& groupTable.getSelectedRow() >= 0) {
									selectGroup = getGroupTableModel().getList()
											.get(groupTable.getSelectedRow());
								} else {
									selectGroup = null;
								}
								updateOutFields();
								updateAction();
							}
						}

					});
		}

		// Runs on every call, not only the first. Each call to getGroupTable, including the ones
		// from updateTables, installs a fresh combo editor on the type column.
		JComboBox<String> combo = new JComboBox<String>(
				WasteWater.GROUP_TYPE_NAME);
		DefaultCellEditor editor = new DefaultCellEditor(combo);
		groupTable.getColumnModel().getColumn(GroupTableModel.COLUMN_TYPE).setCellEditor(editor);

		return groupTable;
	}

	private GroupTableModel getGroupTableModel() {
		if (groupTableModel == null) {
			groupTableModel = new GroupTableModel();
		}
		return groupTableModel;
	}

	/**
	 * Rows come from getGroupList, so they follow the selected source. Each row holds a type
	 * index, a count under "Pi" and a share under "Ui".
	 */
	private class GroupTableModel extends AbstractPGMTableModel {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_TYPE = 0;
		private static final int COLUMN_N = 1;
		private static final int COLUMN_U = 2;
		private static final int COLUMNS_COUNT = 3;

		private String[] columnTitles = {
				"<html>Группа населения</html>",
				"<html>Численность</html>",
				"<html>Доля</html>"};

		private String[] columnTips = {
				"<html>Группа населения по степени урбанизации</html>",
				"<html>Численность населения по степени урбанизации</html>",
				"<html>Доля населения в группах по урбанизации</html>"
				};

		public List<DopInfoM> getList() {
			return getGroupList();
		}

		private final int[] COLUMN_WIDTHS = { -1, 80, 50 };

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return columnTips;
		}

		public String[] getColumnTitles() {
			return columnTitles;
		}

		/**
		 * The type index is shown as its name from GROUP_TYPE_NAME. A null list, a row past the
		 * end or a null record gives an empty cell.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {

			List<DopInfoM> list = getList();
			if (list != null && list.size() > rowIndex) {

				DopInfoM dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {

					switch (columnIndex) {
					case COLUMN_TYPE:
						return WasteWater.GROUP_TYPE_NAME[dopInfo
								.getInt("type")];
					case COLUMN_N:
						return dopInfo.getInt("Pi");
					case COLUMN_U:
						return dopInfo.getDouble("Ui");
					default:
						return null;
					}

				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TYPE:
			case COLUMN_N:
				return Integer.class;
			case COLUMN_U:
				return Double.class;

			default:
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * The group type is fixed; only the count and the share can be edited.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex != COLUMN_TYPE){
				return true;
			}
			return false;
		}

		/**
		 * Only the count and the share are stored, and any other column falls through unchanged.
		 * After every edit the WasteWater is marked dirty, recalculated and repainted.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfoM dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {

				switch (columnIndex) {
				case COLUMN_N:
					dopInfo.setData("Pi", (Integer) aValue);
					break;
				case COLUMN_U:
					dopInfo.setData("Ui", (Double) aValue);
					break;
				default:
					break;
				}

			}
			getWasteWater().setDirty();
			calc();

			updateTables();

		}

		@Override
		public boolean checkValue(int row, int column, Object value) {
			switch (column) {
			case COLUMN_U:
				// share must lie within [0, 1]
				if ((Double) value >= 0 && (Double) value <= 1) {
					return true;
				}
				return false;
			default:
				return true;
			}
		}
	}

	/**
	 * Places the clean split across all four grid columns with fill BOTH.
	 */
	private void addCleanSplitPanel(JPanel parent, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		parent.add(getCleanSplitPanel(), c);
	}

	/**
	 * Clean table on the left and the input form on the right. A resize weight of 1 sends all
	 * extra width to the table side.
	 */
	private JSplitPane getCleanSplitPanel() {
		if (cleanSplit == null) {
			cleanSplit = new JSplitPane();
			cleanSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			cleanSplit.setLeftComponent(getCleanPanel());
			cleanSplit.setRightComponent(getCleanInfoPanel());
			cleanSplit.setResizeWeight(1);
			cleanSplit.setDividerLocation(0.5);
		}
		return cleanSplit;
	}

	private void addCleanPanel(JPanel parent, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		parent.add(getCleanPanel(), c);
	}

	/**
	 * Built once. The table sits in the centre with its add and delete toolbar, and the formula
	 * panel sits in the south.
	 */
	private JPanel getCleanPanel() {
		if (wastesCompPanel == null) {
			wastesCompPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			// record kind 3: cleaning systems, see addTableRec
			dopInfoToolBar.add(getAddRecord(3));
			dopInfoToolBar.add(getToolButton(getDelCleanAction(), "Удаление"));
			wastesCompPanel
					.add(createTablePanel(
							"Системы очистки и сброса",
							200,
							dopInfoToolBar,
							new JScrollPane(getCleanTable())),
							BorderLayout.CENTER);
			wastesCompPanel.add(getCleanFormulaPanel(), BorderLayout.SOUTH);
		}
		return wastesCompPanel;
	}

	/**
	 * Always shows the EF formula. For example, B_o 0.6, the default addTableRec gives, with MCF
	 * 0.5 reads EF 0.3.
	 */
	private JPanel getCleanFormulaPanel() {
		if (cleanFormulaPanel == null) {
			cleanFormulaPanel = new JPanel(new GridLayout(1, 2));
			
			JFormulaLabel wFormula = new JFormulaLabel(
					"EF_j=B_o·MCF_j",
					getFormulaSize());
			cleanFormulaPanel.add(wFormula);
			// Added only when the selected source uses TOWCalc 1. In that case V 10000 and C 200
			// read TOW 2000.
			if (selectWater != null
					&& selectWater.getInt("TOWCalc") == 1) {
				JFormulaLabel fFormula = new JFormulaLabel("TOW_j=V_j·C_j·0.001",
						getFormulaSize());
				cleanFormulaPanel.add(fFormula);
			}
		}
		return cleanFormulaPanel;
	}

	/**
	 * Same rebuild pattern as updateWaterFormulaPanel: detach the panel, null the field, rebuild
	 * through the getter and re-add it to the south.
	 */
	private void updateCleanFormulaPanel() {
		if (getCleanFormulaPanel() != null) {
			getCleanPanel().remove(getCleanFormulaPanel());
		}

		cleanFormulaPanel = null;
		getCleanPanel().add(getCleanFormulaPanel(), BorderLayout.SOUTH);
		getCleanPanel().revalidate();
		getCleanPanel().repaint();
	}

	/**
	 * Built once. Selecting a row sets selectClean, or null with no selection, and then enables
	 * and refills the numeric fields for it.
	 */
	private JTableExt getCleanTable() {
		if (cleanTable == null) {
			cleanTable = createTable(getCleanTableModel(), 44);

			cleanTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							if (!e.getValueIsAdjusting()) {
								if (getCleanTableModel().getRowCount() > 0
										&& cleanTable.getSelectedRow() >= 0) {
									selectClean = getCleanTableModel().getList()
											.get(cleanTable.getSelectedRow());
								} else {
									selectClean = null;
								}
								updateInFields();

								updateAction();
							}
						}

					});
		}


		return cleanTable;
	}

	private CleanTableModel getCleanTableModel() {
		if (wasteCompTableModel == null) {
			wasteCompTableModel = new CleanTableModel();
		}
		return wasteCompTableModel;
	}

	/**
	 * Rows come from getCleanList for the selected source. Each row is read under the keys num,
	 * name, clean_type, Sj, Rj, TOWj and EFj.
	 */
	private class CleanTableModel extends AbstractPGMTableModel {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_TYPE = 2;
		private static final int COLUMN_S = 3;
		private static final int COLUMN_R = 4;
		private static final int COLUMN_TOW = 5;
		private static final int COLUMN_EF = 6;
		private static final int COLUMNS_COUNT = 7;

		private String[] columnTitles = {
				"<html>№</html>",
				"<html>Наименование элемента отвода сточных вод</html>",
				"<html>Тип элемента отвода сточных вод</html>",
				"<html>Масса удаленного отстоя, кг БПК/год (S<sub>j</sub>)</html>",
				"<html>Рекуперация CH<sub>4</sub>, CH<sub>4</sub>кг/год </html>",
				"<html>Масса, кгБПК/год (TOW<sub>j</sub>)</html>",
				"<html>Коэф.выбросов,кг CH<sub>4</sub>/кг БПК (EF<sub>j</sub>)</html>"
				};

		private String[] columnTips = {
				"<html>Порядковый номе записи</html>",
				"<html>Наименование путь/система очистки/сброса</html>",
				"<html>Количество органического компонента удаленного как отстой, кг БПК/год (S<sub>j</sub>)</html>",
				"<html>Количество рекуперированного метана, CH<sub>4</sub>кг/год </html>",
				"<html>Тип элемента отвода сточных вод</html>",
				"<html>Масса органических веществ в сточных водах системы , кг БПК/год </html>",
				"<html>Коэффициент выбросов CH<sub>4</sub>,кг CH<sub>4</sub>/кг БПК (EF<sub>j</sub>)</html>"
				};

		public List<DopInfoM> getList() {
			return getCleanList();
		}

		private final int[] COLUMN_WIDTHS = { 40, -1, 100, 100 };

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return columnTips;
		}

		public String[] getColumnTitles() {
			return columnTitles;
		}

		/**
		 * clean_type is stored as an index and shown as a name from CLEAN_TYPES. A missing list, a
		 * row past the end or a null record gives an empty cell.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {

			List<DopInfoM> list = getList();
			if (list != null && list.size() > rowIndex) {

				DopInfoM dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {

					switch (columnIndex) {
					case COLUMN_NUM:
						return dopInfo.getInt("num");
					case COLUMN_NAME:
						return dopInfo.getString("name");
					case COLUMN_TYPE:
						return WasteWater.CLEAN_TYPES[dopInfo
								.getInt("clean_type")];
					case COLUMN_S:
						return dopInfo.getDouble("Sj");
					case COLUMN_R:
						return dopInfo.getDouble("Rj");
					case COLUMN_TOW:
						return dopInfo.getDouble("TOWj");
					case COLUMN_EF:
						return dopInfo.getDouble("EFj");
					default:
						return null;
					}

				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
				return Integer.class;
			case COLUMN_NAME:
			case COLUMN_TYPE:
				return String.class;
			case COLUMN_S:
			case COLUMN_R:
			case COLUMN_TOW:
			case COLUMN_EF:
				return Double.class;

			default:
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Writes number, name, S, R and TOW. The type and EF columns fall to the default branch
		 * and are not written. After every edit the WasteWater is marked dirty, recalculated and
		 * repainted.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfoM dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {

				switch (columnIndex) {
				case COLUMN_NUM:
					dopInfo.setData("num", (Integer) aValue);
					break;
				case COLUMN_NAME:
					dopInfo.setData("name", (String) aValue);
					break;
				case COLUMN_S:
					dopInfo.setData("Sj", (Double) aValue);
					break;
				case COLUMN_R:
					dopInfo.setData("Rj", (Double) aValue);
					break;
				case COLUMN_TOW:
					dopInfo.setData("TOWj", (Double) aValue);
					break;
				default:
					break;
				}
			}

			getWasteWater().setDirty();
			calc();

			updateTables();

		}

		@Override
		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
	}

	/**
	 * Created once. Each press appends a blank record to WasteWater's clean list for the selected
	 * source and marks the WasteWater dirty.
	 */
	protected Action getAddCleanAction() {
		if (addCleanAction == null) {
			addCleanAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					DopInfoM clean = new DopInfoM();
					
					getWasteWater().getCleanList(selectWater).add(clean);

					getCleanTable().revalidate();
					getCleanTable().repaint();
					getWasteWater().setDirty();

				}
			};
			addCleanAction.setCaption("Ввод системы очистки");
		}
		return addCleanAction;
	}

	/**
	 * Starts disabled; updateAction enables it while a clean row is selected.
	 */
	protected Action getDelCleanAction() {
		if (delCleanAction == null) {
			delCleanAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					int index = getCleanTable().getSelectedRow();
					if (index >= 0) {
						DopInfoM dopInfo = getWasteWater().getCleanList(selectWater).get(
								index);

						if (JOptionPane.showConfirmDialog(
								WasteWaterPanel.this, "Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

							// Removal happens only after a Yes answer in the dialog, and calc runs
							// before the selection is restored.
							getWasteWater().getCleanList(selectWater).remove(dopInfo);
							calc();

							// Same reselection rule as for the waters: keep the index, or step
							// back one if the last row was removed.
							if (getWasteWater().getCleanList(selectWater).size() > 0) {
								if (index >= getWasteWater()
										.getCleanList(selectWater).size()) {
									index--;
								}
								getCleanTable().getSelectionModel()
										.setSelectionInterval(index, index);
							} else {
								getCleanTable().clearSelection();
							}

							getCleanTable().revalidate();
						}

					}

				}
			};
			delCleanAction.setEnabled(false);
		}
		return delCleanAction;
	}

	/**
	 * Rebuilds the cleaning system input panel for the selected water source.
	 */
	private void updateCleanInfoPanel() {
		// Nulling the field forces getCleanInfoPanel to rebuild, so the V and C rows appear or
		// vanish to match the selected source's TOWCalc.
		cleanInfoPanel = null;
		getCleanSplitPanel().setRightComponent(getCleanInfoPanel());
		if (selectWater != null) {
			// The TOW column is shown only when TOWCalc is 1, the same mode in which the TOW_j
			// formula and the V and C inputs appear.
			getCleanTable().setColumnVisible(CleanTableModel.COLUMN_TOW,
					selectWater.getInt("TOWCalc") == 1);
			updateCleanFormulaPanel();
		}
		updateInFields();
	}

	/**
	 * Rebuilt on each source change through updateCleanInfoPanel. The numeric fields themselves
	 * are cached, so their listeners and current text survive the rebuild.
	 */
	private JPanel getCleanInfoPanel() {
		if (cleanInfoPanel == null) {

			GridBagLayout gridBagLayout = new GridBagLayout();
			cleanInfoPanel = new JPanel(gridBagLayout);

			gridBagLayout.columnWidths = new int[] { 200, 20, 80, 80 };
			gridBagLayout.columnWeights = new double[] { 0.1, 0.0, 0.0, 0.0 };

			GridBagConstraints c = getNewBag(0, 0);
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridy = 0;
			c.gridx = 0;

			// Volume and concentration rows are present only for TOWCalc 1. In the other mode the
			// form starts directly with B_o.
			if (selectWater != null
					&& selectWater.getInt("TOWCalc") == 1) {
				addStr(cleanInfoPanel,
						"Объем очищаемых или сбрасываемых сточных вод",
						"V_j", getCleanVField(), "м<sup>3</sup>/год", c);
				c.gridy++;

				addStr(cleanInfoPanel,
						"Концентрация органических веществ в сточных <br> водах",
						"C_j", getCleanCField(), "г БПК/м<sup>3</sup>", c);
				c.gridy++;

			}

			// B_o and MCF_j rows are always present. Each row takes a caption, a symbol, a field
			// and a unit.
			addStr(cleanInfoPanel,
					"Максимальная способность образования СН<sub>4</sub>",
					"B_o", getCleanBField(), "кг СН<sub>4</sub>/кг БПК", c);
			c.gridy++;

			addStr(cleanInfoPanel,
					"Поправочный коэффициент для метана",
					"MCF_j", getCleanMCFField(), "доля", c);
			c.gridy++;

			// The T sub-panel spans all four columns, and a blank label with weighty 0.3 below it
			// takes up the remaining height.
			c.gridx = 0;
			c.gridwidth = 4;
			cleanInfoPanel.add(getCleanTInfoPanel(), c);
			c.gridy++;

			c.weighty = 0.3;
			cleanInfoPanel.add(new JLabel(""), c);

		}

		return cleanInfoPanel;
	}

	/**
	 * Built once and reused by every rebuilt info panel. Its six columns hold three label and
	 * field pairs, one pair per population group.
	 */
	private JPanel getCleanTInfoPanel() {
		if (cleanTInfoPanel == null) {

			GridBagLayout gridBagLayout = new GridBagLayout();
			cleanTInfoPanel = new JPanel(gridBagLayout);

			gridBagLayout.columnWidths = new int[] { 40, 80, 40, 80, 40, 80 };
			gridBagLayout.columnWeights = new double[] { 0.1, 0.2, 0.1, 0.2,
					0.1, 0.2 };

			GridBagConstraints c = getNewBag(0, 0);
			c.gridy = 0;
			c.gridx = 0;
			// The heading spans all six columns and is centred without stretching.
			c.gridwidth = 6;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.NONE;
			cleanTInfoPanel.add(new JLabel(
					"Степень применения системы по группам населения"), c);
			c.gridy++;

			// Each of the three group captions spans two columns, so each one sits above its own
			// label and field pair.
			c.gridx = 0;
			c.gridwidth = 2;
			JLabel label = new JLabel("сельского");
			label.setHorizontalTextPosition(JLabel.CENTER);
			cleanTInfoPanel.add(label, c);

			c.gridx = 2;
			label = new JLabel("городского");
			label.setHorizontalTextPosition(JLabel.CENTER);
			cleanTInfoPanel.add(label, c);
			cleanTInfoPanel.add(new JLabel(""), c);

			c.gridx = 4;
			label = new JLabel("высоко урбанизированных территорий");
			label.setHorizontalTextPosition(JLabel.CENTER);
			cleanTInfoPanel.add(label, c);
			c.gridy++;

			// The last row alternates a right-aligned T label with a field that stretches
			// horizontally, for T1, T2 and T3.
			c.gridx = 0;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			cleanTInfoPanel
					.add(new JFormulaLabel("T_{1,j}", getFormulaSize()), c);

			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			cleanTInfoPanel.add(getCleanT1Field(), c);

			c.gridx = 2;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			cleanTInfoPanel
					.add(new JFormulaLabel("T_{2,j}", getFormulaSize()), c);

			c.gridx = 3;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			cleanTInfoPanel.add(getCleanT2Field(), c);

			c.gridx = 4;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			cleanTInfoPanel
					.add(new JFormulaLabel("T_{3,j}", getFormulaSize()), c);

			c.gridx = 5;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			cleanTInfoPanel.add(getCleanT3Field(), c);

		}

		return cleanTInfoPanel;
	}

	/**
	 * Created once. Each key release stores the field's value under "MCFj" in selectClean and
	 * recalculates.
	 */
	private NumericField getCleanMCFField() {
		if (cleanMCFField == null) {
			cleanMCFField = new NumericField();
			cleanMCFField.setHorizontalAlignment(JTextField.RIGHT);
			cleanMCFField.addFocusListener(getTextFocusListener());
			cleanMCFField.addKeyListener(new NumericFieldListener(
					cleanMCFField.getBorder(), new LineBorder(Color.RED)) {
				// Relies on selectClean being set. The field is enabled only while a clean row is
				// selected, through updateInFields.
				public void keyReleased(KeyEvent e) {
					selectClean.setData("MCFj",
							Double.valueOf(cleanMCFField.getValue()));
					getWasteWater().setDirty();
					calc();
				}
			});

		}
		return cleanMCFField;
	}

	/**
	 * Same pattern as the MCF field; each key release writes the value under "Bj" and
	 * recalculates.
	 */
	private NumericField getCleanBField() {
		if (cleanBField == null) {
			cleanBField = new NumericField();
			cleanBField.setHorizontalAlignment(JTextField.RIGHT);
			cleanBField.addFocusListener(getTextFocusListener());
			cleanBField.addKeyListener(new NumericFieldListener(
					cleanBField.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					selectClean.setData("Bj",
							Double.valueOf(cleanBField.getValue()));
					getWasteWater().setDirty();
					calc();
				}
			});

		}
		return cleanBField;
	}

	/**
	 * Same pattern; each key release writes the concentration under "Cj" and recalculates.
	 */
	private NumericField getCleanCField() {
		if (cleanCField == null) {
			cleanCField = new NumericField();
			cleanCField.setHorizontalAlignment(JTextField.RIGHT);
			cleanCField.addFocusListener(getTextFocusListener());
			cleanCField.addKeyListener(new NumericFieldListener(
					cleanCField.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					selectClean.setData("Cj",
							Double.valueOf(cleanCField.getValue()));
					getWasteWater().setDirty();
					calc();
				}
			});

		}
		return cleanCField;
	}

	/**
	 * Same pattern; each key release writes the volume under "Vj" and recalculates.
	 */
	private NumericField getCleanVField() {
		if (cleanVField == null) {
			cleanVField = new NumericField();
			cleanVField.setHorizontalAlignment(JTextField.RIGHT);
			cleanVField.addFocusListener(getTextFocusListener());
			cleanVField.addKeyListener(new NumericFieldListener(
					cleanVField.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					selectClean.setData("Vj",
							Double.valueOf(cleanVField.getValue()));
					getWasteWater().setDirty();
					calc();
				}
			});

		}
		return cleanVField;
	}

	/**
	 * Same pattern; each key release writes the first group's share under "T1j" and recalculates.
	 */
	private NumericField getCleanT1Field() {
		if (cleanT1Field == null) {
			cleanT1Field = new NumericField();
			cleanT1Field.setHorizontalAlignment(JTextField.RIGHT);
			cleanT1Field.addFocusListener(getTextFocusListener());
			cleanT1Field.addKeyListener(new NumericFieldListener(
					cleanT1Field.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					selectClean.setData("T1j",
							Double.valueOf(cleanT1Field.getValue()));
					getWasteWater().setDirty();
					calc();
				}
			});

		}
		return cleanT1Field;
	}

	/**
	 * Same pattern; each key release writes the second group's share under "T2j" and recalculates.
	 */
	private NumericField getCleanT2Field() {
		if (cleanT2Field == null) {
			cleanT2Field = new NumericField();
			cleanT2Field.setHorizontalAlignment(JTextField.RIGHT);
			cleanT2Field.addFocusListener(getTextFocusListener());
			cleanT2Field.addKeyListener(new NumericFieldListener(
					cleanT2Field.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					selectClean.setData("T2j",
							Double.valueOf(cleanT2Field.getValue()));
					getWasteWater().setDirty();
					calc();
				}
			});

		}
		return cleanT2Field;
	}

	/**
	 * Same pattern; each key release writes the third group's share under "T3j" and recalculates.
	 */
	private NumericField getCleanT3Field() {
		if (cleanT3Field == null) {
			cleanT3Field = new NumericField();
			cleanT3Field.setHorizontalAlignment(JTextField.RIGHT);
			cleanT3Field.addFocusListener(getTextFocusListener());
			cleanT3Field.addKeyListener(new NumericFieldListener(
					cleanT3Field.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					selectClean.setData("T3j",
							Double.valueOf(cleanT3Field.getValue()));
					getWasteWater().setDirty();
					calc();
				}
			});

		}
		return cleanT3Field;
	}

	protected void calc() {

		// A year of 0 is replaced by the task parameters' year before the base calculation runs.
		if (getWasteWater().getYear() == 0) {
			getWasteWater().setYear(getTaskParams().getYear());
		}

		// The outputs are refreshed and all three tables repainted after the base calculation, so
		// they show the new results.
		super.calc();

		updateOutFields();

		updateTables();
	}

	/**
	 * The base panel's field refresh only refreshes the input fields.
	 */
	@Override
	protected void updateFields() {
		updateInFields();
	}

	private void updateInFields() {

		 // All input fields, the T fields included, are enabled only while a cleaning system is
		 // selected.
		 getCleanVField().setEnabled(selectClean != null);
		 getCleanT1Field().setEnabled(selectClean != null);
		 getCleanT2Field().setEnabled(selectClean != null);
		 getCleanT3Field().setEnabled(selectClean != null);
		 getCleanCField().setEnabled(selectClean != null);
		 getCleanBField().setEnabled(selectClean != null);
		 getCleanMCFField().setEnabled(selectClean != null);

		// Text is rewritten only when a system is selected. With none, the fields keep their last
		// text but are disabled.
		if (selectClean != null) {
			 getCleanVField().setText(selectClean.getSD("Vj").toString());
			 getCleanCField().setText(selectClean.getSD("Cj").toString());

			 getCleanBField().setText(selectClean.getSD("Bj").toString());
			 getCleanMCFField().setText(selectClean.getSD("MCFj").toString());

			 getCleanT1Field().setText(selectClean.getSD("T1j").toString());
			 getCleanT2Field().setText(selectClean.getSD("T2j").toString());
			 getCleanT3Field().setText(selectClean.getSD("T3j").toString());

		}

	}

	private void updateOutFields() {
	}

	/**
	 * No model events are fired; revalidate and repaint make the three views read their models
	 * again.
	 */
	private void updateTables() {
		getWatersTable().revalidate();
		getWatersTable().repaint();

		getGroupTable().revalidate();
		getGroupTable().repaint();

		getCleanTable().revalidate();
		getCleanTable().repaint();
	}

	/**
	 * Deleting a source requires selectWater, and deleting a system requires a selected row in the
	 * clean table.
	 */
	protected void updateAction() {

		getDelWaterAction().setEnabled(selectWater != null);
		getDelCleanAction().setEnabled(getCleanTable().getSelectedRow() > -1);

	}

	/**
	 * Whatever the index, the clean-system classifier is opened and its choice is returned.
	 */
	@Override
	protected Object selectObject(int index) {

		return selectClassifierObject(Classifiers.getCleanSysClassifierView());

	}

	/**
	 * Builds one record and runs calc. For index 3 the record is added to the selected source's
	 * clean list, either directly or through the clean table's model.
	 */
	@Override
	protected void addTableRec(int index, Object item) {

		JTableExt table = null;
		List<DopInfoM> list = null;
		DopInfoM info = new DopInfoM();
		if (index == 3) {
			// Classifier rows arrive as a map keyed "SYS", "IDTYPE" and "MCF"; any other or null
			// item is stored as recType 2 with no classifier data, and Bj is set to 0.6 in both
			// cases.
			if (item != null && (item instanceof Map<?, ?>)) {
				// Setting the table sends the record through the clean model's list, which is the
				// same list that getCleanList returns.
				table = getCleanTable();
				Map<String, Object> map = (Map<String, Object>) item;
				info.setData("recType", 0);
				info.setData("name", (String) map.get("SYS"));
				info.setData("clean_type", (Integer) map.get("IDTYPE"));
				info.setData("MCFj", (Double) map.get("MCF"));

			} else {
				info.setData("recType", 2);
			}
			info.setData("Bj", 0.6);
			// The record goes into the selected water's "clean_list": here when no table is set,
			// and through the clean table's list below otherwise.
			if (table == null) {
				getCleanList().add(info);
			}
		} else {
			info.setData("recType", 2);
		}
		// This block runs only for classifier rows. It appends the record, numbers it and repaints
		// the table.
		if (table != null) {
			list = ((AbstractPGMTableModel) table.getModel()).getList();

			list.add(info);

			// The new record gets the highest "Num" in the list plus one. With existing values 1,
			// 4 and 2, it gets 5.
			int num = 0;
			for (DopInfoM rec : list) {
				if (rec.getInt("Num") > num) {
					num = rec.getInt("Num");
				}
			}
			info.setData("Num", num + 1);

			table.revalidate();
			table.repaint();
		}

		// Recalculation runs whatever the index, even when no record was added.
		calc();

	
	}
	

	/**
	 * Calc mode changes are ignored here; the water formula reads calc_mode from the selected
	 * source instead.
	 */
	@Override
	public void setCalcMode(int calcMode) {
	}

}
