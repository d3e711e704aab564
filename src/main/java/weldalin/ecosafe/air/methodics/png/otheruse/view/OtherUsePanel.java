/*
 * Swing panel for one OtherUse calculation, in which a process-type combo box picks which layout
 * the calc panel shows: a fuel table with a product table, a reducer table, or a carbonate table,
 * each followed by a read-only CO2 result field. The table models read and write the lists held by
 * the OtherUse object directly, so a cell edit changes the calculation data at once. Additions and
 * cell edits mark the object dirty, and these paths and deletions end with calc(), which runs the
 * base calculation and then copies getECO2 into the result field. The integer indices 1 to 4
 * (fuels, products, reducers, carbonates) tie together the toolbar add buttons, selectObject,
 * addTableRec, the edit-dialog actions and openEditDialog. formCalcPage turns the current lists
 * and result into numbered report rows for the chosen process type.
 */
package weldalin.ecosafe.air.methodics.png.otheruse.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDim;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.otheruse.OtherUse;
import weldalin.ecosafe.air.methodics.png.view.FuelDialog;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class OtherUsePanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;
	private JPanel topPanel;
	private JPanel calcPanel;

	/*
	 * Вид процесса
	 */
	private JComboBox<String> proccessTypeBox;

	/**
	 * Unit combo box. It is filled once from getKEIList by updateEIBoxData, and its selected index
	 * is stored with setEi, so the stored value is a position in that list rather than a unit
	 * kind.
	 */
	private JComboBox<String> eiBox;

	private JPanel compPanel;
	private MethodicsBaseAction delCompAction;
	private MethodicsBaseAction addCompAction;
	private JScrollPane compScroll;
	private JTableExt compTable;
	private CompTableModel compTableModel;

	private JPanel usePanel;
	private JScrollPane useScroll;
	private JTableExt useTable;
	private UseTableModel useTableModel;
	private MethodicsBaseAction delUseAction;
	
	private JPanel reducePanel;
	private JScrollPane reduceScroll;
	private JTableExt reduceTable;
	private ReduceTableModel reduceTableModel;
	private MethodicsBaseAction delReduceAction;
	private MethodicsBaseAction addReduceAction;

	private JPanel carbPanel;
	private CarbTableModel carbTableModel;
	private JTableExt carbTable;

	/*
	 * Действия для кнопок
	 */

	private MethodicsBaseAction delCarbAction;
	private MethodicsBaseAction addCarbAction;


	private MethodicsBaseAction addUseAction;
	
	private JScrollPane carbScroll;

	private MethodicsBaseAction selCompAction;
	private MethodicsBaseAction selUseAction;
	private MethodicsBaseAction selReduceAction;
	private MethodicsBaseAction selCarbAction;
	/**
	 * Holds the edit-dialog actions keyed by table index, so the same action object that a toolbar
	 * button shows is the one the selection listeners enable or disable.
	 */
	private Map<Integer, MethodicsBaseAction> editDialogActions;
	private NumericField massCO2Field;
	private MethodicsBaseAction calcCarbAction;
	
	/**
	 * The base constructor gets the task view first; after it returns, the split divider is placed
	 * 300 pixels from the start.
	 */
	public OtherUsePanel(CalcTaskView taskView) throws DaoException {

		super(taskView);
		setDividerLocation(300);
	}

	protected OtherUsePanel() {

		initialize();

	}

	/**
	 * Casts whatever methodics the base panel holds, so the result is null when the base holds
	 * none; several methods below check for that.
	 */
	public OtherUse getOtherUse() {
		return (OtherUse) getMethodics();
	}

	/**
	 * Rebuilds the calc panel from scratch on every call. The process-type listener calls it after
	 * the type changes, which is why existing components are removed before the rows are laid out
	 * again.
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		
		if (calcPanel == null) {
			calcPanel = new JPanel(new GridBagLayout());
		} else {
			// getComponents returns an array, so removing components while looping over it does
			// not skip any. The cached sub-panels such as compPanel survive the clear and are
			// added back with their tables and listeners intact.
			for (Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}

		}
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		// Four grid columns: label, two value columns and a narrow last one. Only the first two
		// take extra width.
		gridBagLayout.columnWidths = new int[] {100, 100, 100, 50};
		gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.0, 0.0};
		GridBagConstraints c = getNewBag(0,0);
		c.weighty = 0.0;
		c.gridy = 0;
		addProccessType(c);
		
		
		// With no methodics, or with process type 0 (the empty combo entry), only the process-type
		// row and the bottom filler are laid out.
		if (getOtherUse() != null) {
			switch (getOtherUse().getPrType()) {
			case 1:
				c.gridy++;
				addCompTab(c);
				c.gridy++;
				addUseTab(c);
				c.gridy++;
				addStr(calcPanel,
						"<html>Выбросы CO<sub>2</sub></html>",
						"E_{CO2,k,y}=\\bigg[\\sum_{k=1}^m(FC_{k,i,y}*W_{C,k,y})-\\sum_{i=1}^n(PP_{i,y}*W_{C,i,y})\\bigg]*3.664", getMassCO2Field(),"",c);
				break;
			case 2:
				c.gridy++;
				addReduceTab(c);
				c.gridy++;
				addStr(calcPanel,
				"<html>Выбросы CO<sub>2</sub></html>",
						"E_{CO2,k,y}=\\sum_{i=1}^n(RMC_{i,y}*W_{C,i,y})*3.664",
						getMassCO2Field(),"",c);
				break;
			case 3:
				c.gridy++;
				addCarbTab(c);
				c.gridy++;
				addStr(calcPanel,
						"<html>Выбросы CO<sub>2</sub></html>",
						"E_{CO2,k,y}=\\sum_{i=1}^n(M_{j,y}*EF_{CO2,j})",
						getMassCO2Field(),"",c);
				break;
			}
		} 
		// The empty label takes all the extra vertical space, which keeps the rows above it packed
		// at the top of the panel.
		c.gridy++;
		c.weighty = 1.0;
		calcPanel.add(new JLabel (" "),c);
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}

	/**
	 * One lazily created, read-only result field is shared by the three layouts. Only one layout
	 * is on the panel at a time, and the panel is cleared before each rebuild, so the shared
	 * instance never has two places to go.
	 */
	private NumericField getMassCO2Field() {

		if (massCO2Field == null) {

			this.massCO2Field = new NumericField();
			this.massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			this.massCO2Field.setEditable(false);

		}

		return massCO2Field;

	}

	/**
	 * Builds the fuel panel once: the toolbar gets the add button for index 1, delete, and the
	 * edit-dialog action for index 1, and the panel is created with a 200 height. Later calls only
	 * place the cached panel across all four columns.
	 */
	private void addCompTab(GridBagConstraints c) {
		if (this.compPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);

			dopInfoToolBar.add(getAddRecord(1));

			dopInfoToolBar
					.add(getToolButton(getDelCompAction(), "Удаление"));
			dopInfoToolBar
			.add(getToolButton(getShowEditDialogAction(1), "Топливо"));
			this.compPanel = createTablePanel(
					" Используемые топлива",
					200, dopInfoToolBar, getCompTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(compPanel, c);
		
	}


	

	/**
	 * One action instance is kept for each index (fuel, product and reducer toolbars), so each
	 * toolbar opens the dialog for its own table. The action starts disabled and is enabled by
	 * table selection listeners when the selected row has classifier data.
	 */
	private Action getShowEditDialogAction(final int index) {
		// The map is created on first use, so the first toolbar built also creates it.
		if (this.editDialogActions == null) {
			this.editDialogActions = new HashMap<Integer, MethodicsBaseAction>();
		}
		MethodicsBaseAction action = this.editDialogActions.get(index);
		if (action == null) {
			action = new MethodicsBaseAction("open_calc", index) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					// The index this action was built with selects which table and title the
					// dialog uses.
					openEditDialog(getIndex());

				}
			};
			action.setEnabled(false);
			this.editDialogActions.put(index, action);
		}
		return action;
	}

	// index: 1 - fuels, 2 - products, 3 - reducers
	private void openEditDialog(int index) {

		// The fuel table is the starting choice and is also the default branch, so any index other
		// than 2 or 3 opens the fuel dialog.
		JTableExt table = getCompTable();
		String title = "Расчетные параметры топлива";
		switch (index) {
		case 2:
			table = getUseTable();
			title = "Расчетные параметры продукции";
			break;
		case 3:
			table = getReduceTable();
			title = "Расчетные параметры восстановителя";
			break;
		default:
			table = getCompTable();

		}

		// With nothing selected the action does nothing.
		if (table.getSelectedRow() < 0) {
			return;
		}
		// The view row is used directly as an index into the model list, which assumes the table
		// is neither sorted nor filtered.
		DopInfo currentDopInfo = ((OtherUseTableModel) table.getModel())
				.getList().get(table.getSelectedRow());

		// Rows not taken from the classifier get no dialog and no recalculation; their cells are
		// edited in place instead.
		if (currentDopInfo.isClassifierData()) {
			Fuel fuel = FuelDialog
					.getFuelDialog(this, title, currentDopInfo.getFuel());
			// If the dialog yields null the row keeps its old fuel, but calc() and the repaint
			// still run.
			if (fuel != null) {
				currentDopInfo.setFuel(fuel);
				
				
			}
			calc();
			table.revalidate();
			table.repaint();
		}

	}

	
	/**
	 * Builds the product panel once with the index 2 add button, delete and index 2 edit-dialog
	 * actions, then places it across all four columns on every rebuild.
	 */
	private void addUseTab(GridBagConstraints c) {
		if (this.usePanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);

			dopInfoToolBar.add(getAddRecord(2));

			dopInfoToolBar.add(getToolButton(getDelUseAction(), "Удаление"));

			dopInfoToolBar.add(getToolButton(getShowEditDialogAction(2),
					"Продукция"));

			this.usePanel = createTablePanel(
					" Производимая продукция (в том числе попутная)",
					200, dopInfoToolBar, getUseTableScroll());
		}

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(usePanel, c);
		
	}

	
	
	/**
	 * Same pattern as the fuel panel for reducers, with index 3 actions and a 300 height.
	 */
	private void addReduceTab(GridBagConstraints c) {
		if (this.reducePanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);

			dopInfoToolBar.add(getAddRecord(3));

			dopInfoToolBar.add(getToolButton(getDelReduceAction(), "Удаление"));

			dopInfoToolBar.add(getToolButton(getShowEditDialogAction(3),
					"Восстановители"));

			this.reducePanel = createTablePanel(
					" Использование восстановителей",
					300, dopInfoToolBar, getReduceTableScroll());
		}

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(reducePanel, c);
		
	}
	

	/**
	 * The carbonate toolbar has add for index 4, delete and a calculate button. There is no
	 * edit-dialog action, because carbonate rows come from a classifier map and not from
	 * FuelDialog.
	 */
	private void addCarbTab(GridBagConstraints c) {
		if (this.carbPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);

			dopInfoToolBar.add(getAddRecord(4));

			dopInfoToolBar.add(getToolButton(getDelCarbAction(), "Удаление"));

			dopInfoToolBar.add(getToolButton(getCalcCarbAction(), "Расчет"));

			this.carbPanel = createTablePanel(
					" Используемые в производстве карбонаты",
					300, dopInfoToolBar, getCarbTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(carbPanel, c);
		
	}


	private Action getCalcCarbAction() {

		if (this.calcCarbAction == null) {
			this.calcCarbAction = new MethodicsBaseAction("calc_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					int index = carbTable.getSelectedRow();
					if (index >= 0) {

						DopInfo fuelComp = getOtherUse().getCarbList()
								.get(index);

						carbTable.revalidate();
					}
				}
			};

		}
		return calcCarbAction;

	}

	
	
	/**
	 * Builds the fuel table once. It adds a combo editor on the unit column, a double-click
	 * handler that opens the fuel dialog, and a selection listener that enables the fuel
	 * edit-dialog action only for classifier rows.
	 */
	private JTableExt getCompTable() {
		if (this.compTable == null) {
			compTable = createTable(getCompTableModel(), 40);

			compTable.setCellSelectionEnabled(true);
			
			// The shared FieldDims base list is copied into an array for the JComboBox
			// constructor. Each table gets its own combo and editor instance.
			FieldDim list[] = new FieldDim[FieldDims.getBaseList().size()];
			for (int i = 0; i < list.length; i++) {
				list[i] = FieldDims.getBaseList().get(i);
			}

			JComboBox<FieldDim> comboEI = new JComboBox<FieldDim>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);

			compTable.getColumnModel().getColumn(OtherUseTableModel.COLUMN_EI)
					.setCellEditor(editorEI);

			compTable.addMouseListener(new MouseListener() {

				@Override
				public void mouseReleased(MouseEvent e) {
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					// Double-click opens the dialog only when the list has rows and a row is
					// selected. openEditDialog then decides again whether the row qualifies.
					if (e.getClickCount() == 2
							&& getCompTableModel().getList().size() > 0
							&& compTable.getSelectedRow() >= 0) {
						openEditDialog(1);
					}

				}


			});
			
			compTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							// The enabled state changes only while a row is selected. Clearing the
							// selection leaves the action as it was for the last selected row.
							if (getCompTableModel().getList().size() > 0
									&& compTable.getSelectedRow() >= 0) {
								DopInfo info = getCompTableModel().getList().get(compTable.getSelectedRow());
								getShowEditDialogAction(1).setEnabled(info.isClassifierData());
								}

						}
					});
		}
		return compTable;

	}

	/**
	 * Product table built like the fuel table, with index 2 for both the double-click dialog and
	 * the edit-action enabling.
	 */
	private JTableExt getUseTable() {
		if (this.useTable == null) {
			useTable = createTable(getUseTableModel(), 40);
			useTable.setCellSelectionEnabled(true);
			
			FieldDim list[] = new FieldDim[FieldDims.getBaseList().size()];
			for (int i = 0; i < list.length; i++) {
				list[i] = FieldDims.getBaseList().get(i);
			}

			JComboBox<FieldDim> comboEI = new JComboBox<FieldDim>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);

			useTable.getColumnModel()
					.getColumn(OtherUseTableModel.COLUMN_EI)
					.setCellEditor(editorEI);

			useTable.addMouseListener(new MouseListener() {

				@Override
				public void mouseReleased(MouseEvent e) {
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2
							&& getUseTableModel().getList().size() > 0
							&& useTable.getSelectedRow() >= 0) {
						openEditDialog(2);
					}

				}

			});

			useTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {

							if (getUseTableModel().getList().size() > 0
									&& useTable.getSelectedRow() >= 0) {
								DopInfo info = getUseTableModel().getList().get(useTable.getSelectedRow());
								getShowEditDialogAction(2).setEnabled(info.isClassifierData());
							}

						}
					});
		
		}
		return useTable;

	}

	/**
	 * Reducer table built like the fuel table, with index 3 for the dialog and the action.
	 */
	private JTableExt getReduceTable() {
		if (this.reduceTable == null) {
			reduceTable = createTable(getReduceTableModel(), 40);
			reduceTable.setCellSelectionEnabled(true);
			
			FieldDim list[] = new FieldDim[FieldDims.getBaseList().size()];
			for (int i = 0; i < list.length; i++) {
				list[i] = FieldDims.getBaseList().get(i);
			}

			JComboBox<FieldDim> comboEI = new JComboBox<FieldDim>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);

			reduceTable.getColumnModel()
					.getColumn(OtherUseTableModel.COLUMN_EI)
					.setCellEditor(editorEI);

			reduceTable.addMouseListener(new MouseListener() {

				@Override
				public void mouseReleased(MouseEvent e) {
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2
							&& getReduceTableModel().getList().size() > 0
							&& reduceTable.getSelectedRow() >= 0) {

						openEditDialog(3);
					}

				}


			});
			
			reduceTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							if (getReduceTableModel().getList().size() > 0
									&& reduceTable.getSelectedRow() >= 0) {
								DopInfo info = getReduceTableModel().getList().get(reduceTable.getSelectedRow());
								getShowEditDialogAction(3).setEnabled(info.isClassifierData());
								}

						}
					});
		}
		return reduceTable;

	}

	/**
	 * The carbonate table has no unit editor and no mouse or selection listeners. Which cells can
	 * be edited is decided by CarbTableModel alone.
	 */
	private JTableExt getCarbTable() {
		if (this.carbTable == null) {
			carbTable = createTable(getCarbTableModel(), 40);
			carbTable.setCellSelectionEnabled(true);
		}
		return carbTable;

	}

	
	private Component getCarbTableScroll() {
		if (this.carbScroll == null) {
			carbScroll = new JScrollPane();
			carbScroll.setViewportView(getCarbTable());
		}
		return carbScroll;
	}

	/**
	 * setEI stores the unit name in the model. This model's headers come from its fixed
	 * COLUMN_NAMES array, so the name does not appear in them.
	 */
	private CarbTableModel getCarbTableModel() {
		if (this.carbTableModel == null) {
			carbTableModel = new CarbTableModel();
			carbTableModel.setEI(getOtherUse() != null ? getOtherUse()
					.getEiName() : "");
		}
		return carbTableModel;

	}

	/**
	 * The action reads the carbTable field only when it is performed. By then addCarbTab has
	 * created the table through getCarbTableScroll, even though the action is built before it.
	 */
	private Action getDelCarbAction() {

		if (this.delCarbAction == null) {
			this.delCarbAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					int index = carbTable.getSelectedRow();
					if (index >= 0) {

						DopInfo fuelComp = getOtherUse().getCarbList().get(index);
						// The row is removed only after the user confirms. The list changes
						// through the OtherUse object, so the model sees the smaller list at once.
						if (JOptionPane.showConfirmDialog(OtherUsePanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getOtherUse().getCarbList().remove(fuelComp);
							calc();
							carbTable.revalidate();
							// Selection after deletion: with 3 rows, deleting index 2 leaves size
							// 2, and since 2 >= 2 the new last row, index 1, is selected. Deleting
							// index 0 leaves 0 < 2, so the selection is cleared, as it also is
							// when the list becomes empty.
							if (index >= getOtherUse().getCarbList().size()
									&& getOtherUse().getCarbList().size() > 0) {
								index--;
								carbTable.getSelectionModel()
										.setSelectionInterval(index, index);
							} else {
								carbTable.clearSelection();
							}
							
							carbTable.revalidate();
						}
					}
				}
			};

		}
		return delCarbAction;

	}
	
	private Component getReduceTableScroll() {
		if (this.reduceScroll == null) {
			reduceScroll = new JScrollPane();
			reduceScroll.setViewportView(getReduceTable());
		}
		return reduceScroll;
	}

	private ReduceTableModel getReduceTableModel() {
		if (this.reduceTableModel == null) {
			reduceTableModel = new ReduceTableModel();
			reduceTableModel.setEI(getOtherUse() != null ? getOtherUse()
					.getEiName() : "");
		}
		return reduceTableModel;

	}

	/**
	 * Indices 1 to 3 all open the fuel dialog on a fresh Fuel, and index 4 opens the carbonate
	 * classifier view. Any other index yields null.
	 */
	@Override
	protected Object selectObject(int index) {
		switch (index) {
		case 1:
		case 2:
		case 3:
			return FuelDialog.getFuelDialog(this, new Fuel());
		case 4:
			return selectClassifierObject(Classifiers
					.getSvodCurbOutItemClassifierView());
		
		}

		return null;
	}

	// index: 1 - fuels, 2 - products, 3 - reducers, 4 - carbonates
	@Override
	protected void addTableRec(int index, Object item) {
		DopInfo dopInfo;
		// Fuel, product and reducer rows start with P set to 1. They become classifier rows only
		// when an item was chosen; a null item gives a row whose cells are all editable by hand.
		if (index == 1 || index == 2 || index == 3  ) {

			dopInfo = new DopInfo();
			dopInfo.setP(1);
			if (item != null) {

				// An item that is neither Fuel nor FuelKind still marks the row as classifier data
				// without setting either field. The table models keep such a row editable while
				// its fuel is null.
				if (item instanceof Fuel) {
					dopInfo.setFuel((Fuel)item);
				}
				if (item instanceof FuelKind) {
					dopInfo.setFuelKind((FuelKind)item);
				}
				dopInfo.setClassifierData(true);
			}
		
		if (index == 1) {
			getOtherUse().getCompList().add(dopInfo);
			getOtherUse().setDirty();
			getCompTable().revalidate();
			getCompTable().repaint();
		}

		if (index == 2) {
			getOtherUse().getUseList().add(dopInfo);
			getOtherUse().setDirty();
			getUseTable().revalidate();
			getUseTable().repaint();
		}

		if (index == 3) {
			getOtherUse().getRetList().add(dopInfo);
			getOtherUse().setDirty();
			getReduceTable().revalidate();
			getReduceTable().repaint();
		}

		}
		
		// The carbonate classifier result is read as a map. A non-null map must carry a String
		// under FORMULA and a Double under EFI, since the EFI value is unboxed directly.
		if (index == 4) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) item;
			dopInfo = new DopInfo();
		
			if (item != null) {
				dopInfo.setName((String) map.get("FORMULA"));
				dopInfo.setEF(((Double) map.get("EFI")).doubleValue());
				// Classifier carbonates get P 4, which CarbTableModel uses to allow editing of the
				// consumption column only. With a null item P is never set, so editability follows
				// DopInfo's default.
				dopInfo.setP(4);
			}
			// F is 1.0 for every added carbonate row, whether or not an item was chosen.
			dopInfo.setF(1.0);
			getOtherUse().getCarbList().add(dopInfo);
			getOtherUse().setDirty();
			getCarbTable().revalidate();
			getCarbTable().repaint();
		}

		// calc() runs for any index, even one that added no row.
		calc();
	}



	/**
	 * Deletes the selected reducer after confirmation, recalculates, then moves the selection to
	 * the new last row or clears it, as in the carbonate delete action.
	 */
	private Action getDelReduceAction() {
		if (this.delReduceAction == null) {
			this.delReduceAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					int index = reduceTable.getSelectedRow();
					if (index >= 0) {

						DopInfo fuelComp = getOtherUse().getRetList().get(index);
						if (JOptionPane.showConfirmDialog(OtherUsePanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getOtherUse().getRetList().remove(fuelComp);
							calc();
							reduceTable.revalidate();
							if (index >= getOtherUse().getRetList().size()
									&& getOtherUse().getRetList().size() > 0) {
								index--;
								reduceTable.getSelectionModel()
										.setSelectionInterval(index, index);
							} else {
								reduceTable.clearSelection();
							}
							reduceTable.revalidate();
						}
					}
				}
			};

		}
		return this.delReduceAction;
	}

	/**
	 * Product deletion with the same confirm, recalculate and reselect steps. The removed row is
	 * taken out of getUseList, which is the list UseTableModel shows.
	 */
	private Action getDelUseAction() {
		if (this.delUseAction == null) {
			this.delUseAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					int index = useTable.getSelectedRow();
					if (index >= 0) {

						DopInfo fuelComp = getOtherUse().getUseList().get(index);
						if (JOptionPane.showConfirmDialog(OtherUsePanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getOtherUse().getUseList().remove(fuelComp);
							calc();
							useTable.revalidate();
							if (index >= getOtherUse().getUseList().size()
									&& getOtherUse().getUseList().size() > 0) {
								index--;
								useTable.getSelectionModel()
										.setSelectionInterval(index, index);
							} else {
								useTable.clearSelection();
							}
							useTable.revalidate();
						}
					}
				}
			};

		}
		return this.delUseAction;
	}

	private Component getUseTableScroll() {
		if (this.useScroll == null) {
			useScroll = new JScrollPane();
			useScroll.setViewportView(getUseTable());
		}
		return useScroll;
	}

	private UseTableModel getUseTableModel() {
		if (this.useTableModel == null) {
			useTableModel = new UseTableModel();
		}
		return useTableModel;

	}

	private Component getCompTableScroll() {
		if (this.compScroll == null) {
			compScroll = new JScrollPane();
			compScroll.setViewportView(getCompTable());
		}
		return compScroll;
	}

	private CompTableModel getCompTableModel() {
		if (this.compTableModel == null) {
			compTableModel = new CompTableModel();
			compTableModel.setEI(getOtherUse() != null ? getOtherUse()
					.getEiName() : "");
		}
		return compTableModel;

	}

	/**
	 * Fuel deletion with the same steps, working on getCompList and compTable.
	 */
	private Action getDelCompAction() {

		if (this.delCompAction == null) {
			this.delCompAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					int index = compTable.getSelectedRow();
					if (index >= 0) {
						DopInfo fuelComp = getOtherUse().getCompList().get(index);
						if (JOptionPane.showConfirmDialog(OtherUsePanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getOtherUse().getCompList().remove(fuelComp);
							calc();
							compTable.revalidate();
							if (index >= getOtherUse().getCompList().size()
									&& getOtherUse().getCompList().size() > 0) {
								index--;
								compTable.getSelectionModel()
										.setSelectionInterval(index, index);
							} else {
								compTable.clearSelection();
							}
							compTable.revalidate();
						}
					}
				}
			};

		}
		return delCompAction;

	}



	/**
	 * Copies each model column name into its TableColumn header. Header values set when the
	 * columns were created are not refreshed on their own when the model's names change.
	 */
	private void updateColumnHeader(JTable table){

		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setHeaderValue(table.getModel().getColumnName(i));
		}

		
	}
	
	private JComboBox<String> getEIBox() {
		
		if (eiBox == null){
			eiBox = new JComboBox<String>();
			// On a new selection the unit index is stored first, so getEiName already returns the
			// new name when the models for the current process type receive it. The panel is then
			// refreshed and the object is marked dirty and recalculated.
			eiBox.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED){
						getOtherUse().setEi(eiBox.getSelectedIndex());
						switch (getOtherUse().getPrType()) {
						case 1:
							getCompTableModel().setEI(getOtherUse() != null ? getOtherUse()
									.getEiName() : "");
							getUseTableModel().setEI(getOtherUse() != null ? getOtherUse()
									.getEiName() : "");
							updateColumnHeader(getCompTable());
							updateColumnHeader(getUseTable());
							
							getCompTable().revalidate();
							getCompTable().repaint();
							getUseTable().revalidate();
							getUseTable().repaint();
							break;
						case 2:
							getReduceTableModel().setEI(getOtherUse() != null ? getOtherUse()
									.getEiName() : "");
							updateColumnHeader(getReduceTable());
							break;
						case 3:
							getCarbTableModel().setEI(getOtherUse() != null ? getOtherUse()
									.getEiName() : "");
							updateColumnHeader(getCarbTable());
							break;
						}
						calcPanel.repaint();
						// updateFields selects the same unit index again. The combo model's
						// selection does not change, so this listener does not fire a second time.
						updateFields();
						getOtherUse().setDirty();
						calc();
						
					}					
				}
			});
		}
		return eiBox;
	}

	/**
	 * Items are added only while the box is empty, so the unit list is loaded once. The box must
	 * already exist through getEIBox, because the field is used directly.
	 */
	private void updateEIBoxData() {
		if (eiBox.getItemCount() == 0){
			for (int ind:getOtherUse().getKEIList()) {
				eiBox.addItem(FieldDims.findHtml(ind, 0));
			}
			
		}
	}


	/**
	 * The label sits in column 0 and the process combo spans columns 1 and 2 of the row given by
	 * the constraints.
	 */
	private void addProccessType(GridBagConstraints c) {

		c.gridx = 0;
		c.gridwidth = 1;
		calcPanel.add(new JLabel("<html>Расчет коэффициента выбросов CO<sub>2</sub></html>"),c);

		c.gridx = 1;
		c.gridwidth = 2;
		
		calcPanel.add((proccessTypeBox = getProccessTypeBox()),c);
	}

	/**
	 * The item order defines the process type: 0 is empty, 1 is non-energy fuel use, 2 is reducers
	 * and 3 is carbonates. These match the switch cases in getCalcMetPanel, the unit listener and
	 * formCalcPage.
	 */
	private JComboBox<String> getProccessTypeBox() {
		if (proccessTypeBox == null) {
			proccessTypeBox = new JComboBox<String>();
			proccessTypeBox.addItem("");
			proccessTypeBox.addItem("неэнергетическое использование топлива");
			proccessTypeBox.addItem("исспользование восстановителей");
			proccessTypeBox.addItem("использование карбонатных материалов");
			proccessTypeBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// The new index becomes the prType before getCalcMetPanel runs, because the
					// rebuild chooses its tables from that value.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						getOtherUse().setPrType(
								proccessTypeBox.getSelectedIndex());
						
						getCalcMetPanel();
						getOtherUse().setDirty();
						calc();
					}
				}
			});

		}
		return proccessTypeBox;
	}

	/**
	 * The base calculation runs first, so the result field shows the freshly computed value.
	 */
	@Override
	public void calc() {
		super.calc();
		updateOutFields();
	}

	protected void updateOutFields() {

		if (getOtherUse() != null) {
			getMassCO2Field().setText(getOtherUse().getECO2().toString());
		}

	}

	protected URL getHelpUrl() {
		return this.getClass().getResource("otheruse.htm");
	}

	/**
	 * The combo boxes are set only when they differ from the stored values, because setting the
	 * process type fires its listener. That listener rebuilds the panel, marks the object dirty
	 * and recalculates.
	 */
	@Override
	protected void updateFields() {
		OtherUse met = getOtherUse();
		getCalcPanel();
		if (met != null){

			if (getProccessTypeBox().getSelectedIndex() != met.getPrType()) {
				getProccessTypeBox().setSelectedIndex(met.getPrType());
			}
			
			
			// The unit box is set only once it has items. A stored ei beyond its size would make
			// JComboBox throw IllegalArgumentException, and -1 clears the selection.
			if (getEIBox().getModel().getSize() > 0) {
				getEIBox().setSelectedIndex(met.getEi());
			}
			
		}
	}

	/**
	 * Shared model for the fuel, product and reducer tables, with four columns: name, unit,
	 * quantity and carbon content. Each subclass supplies the OtherUse list it shows and its own
	 * header array.
	 */
	private abstract class OtherUseTableModel extends AbstractPGTableModel {

		protected static final int COLUMN_NAME = 0;
		protected static final int COLUMN_EI = 1;
		protected static final int COLUMN_VOL = 2;
		protected static final int COLUMN_W = 3;
		protected static final int COLUMNS_COUNT = 4;
		
		private final int COLUMN_WIDTHS[] = {-1, 100, 200, 200};
		private String[] COLUMN_TIPS = new String[]{};
		
		
		public String[] columnTitles;
		
		private static final long serialVersionUID = 1L;

		public String ei = "";
		
		@Override
		public int getColumnCount() {
			return OtherUseTableModel.COLUMNS_COUNT;
		}
		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		@Override
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public abstract void formColumnTitles();

		/**
		 * The titles are formed lazily on first request. The three subclasses override this method
		 * and return their fixed arrays.
		 */
		public String[] getColumnTitles() {
			if (columnTitles == null) {
				formColumnTitles();
			}
			return columnTitles;
		}

		public void setEI(String value) {
			ei = value;
			formColumnTitles();
		}

		@Override
		public int getRowCount() {
			return getList().size();
		}
		
		public abstract List<DopInfo> getList();
		

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_EI:
				return FieldDim.class;
			case COLUMN_VOL:
				return Double.class;
			case COLUMN_W:
				return Double.class;
			default:
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			// The title array must have at least getColumnCount entries, or the lookup throws.
			return getColumnTitles()[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			// A row index past the end of the list, as happens briefly after a deletion, yields
			// null instead of throwing.
			if (list != null && list.size() > rowIndex) {
				DopInfo fuelComp = getList().get(rowIndex);
				if (fuelComp != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return fuelComp.getName();
					case COLUMN_EI:
						// Displays the HTML unit name. Edits arrive from the combo editor as
						// FieldDim objects, and setValueAt keeps only their kind.
						return fuelComp.getKeiHtmlName();
					case COLUMN_VOL:
						return fuelComp.getM();
					case COLUMN_W:
						return fuelComp.getW();
					}
				}
			}
			return null;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

			DopInfo fuelComp = getList().get(rowIndex);
			if (fuelComp != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					fuelComp.setName((String) aValue);
					break;
				case COLUMN_EI:
					fuelComp.setKei(((FieldDim) aValue).getKind());
					break;
				case COLUMN_VOL:
					fuelComp.setM((Double) aValue);
					break;
				case COLUMN_W:
					fuelComp.setW((Double) aValue);
					break;
				
				}
			}
			// Every committed cell edit marks the object dirty and recalculates, so the result
			// field follows each change.
			getOtherUse().setDirty();
			calc();

		}

		
	}

	private class CompTableModel extends OtherUseTableModel {

		private static final long serialVersionUID = 1L;
		
		private String[] COLUMN_TIPS = new String[]{
				"Наименование используемого углеводородного сырья",
				"Единицы измерения",
				"Расход на производство продукции за период",
				"Содержание углерода в углеводородном сырье"};

		private String[] COLUMN_NAMES = new String[]{
				"<html>Наименование сырья</html>",
				"<html>Ед.изм.</html>",
				"<html>Расход на производство<br>(FC<sub>k,i,y</sub>)</html>",
				"<html>Содержание углерода<br>(W<sub>C,k,y</sub>)</html>"
				};
		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}
				
		
		@Override
		public void formColumnTitles() {
		}


		/**
		 * Rows entered by hand can be edited in every column. Classifier rows can be edited only
		 * until a fuel is attached; after that, changes go through the edit dialog.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);

			if (!dopInfo.isClassifierData())
				return true;
			else {

				if (dopInfo.getFuel() == null) {
					return true;
				}

				
			}			
			
			return false;
		}
		
		
		@Override
		public List<DopInfo> getList() {
			return getOtherUse().getCompList();
		}

	}

	private class UseTableModel extends OtherUseTableModel {

		private static final long serialVersionUID = 1L;

		private String[] COLUMN_TIPS = new String[]{
				"Наименование выходного продукта",
				"Производство продукции за период",
				"Содержание углерода в продукте"};
		
		
		private String[] COLUMN_NAMES = new String[]{
				"<html>Наименование продукта</html>",
				"<html>Ед.изм.</html>",
				"<html>Производство продукции<br> (PP<sub>i,y</sub>)</html>",
				"<html>Содержание углерода<br>(W<sub>C,i,y</sub>)</html>"
				};
		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}
				
		
		@Override
		public void formColumnTitles() {
		}


		/**
		 * Same editability rule as the fuel table: a classifier row with a fuel is read-only.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);

			if (!dopInfo.isClassifierData())
				return true;
			else {

				if (dopInfo.getFuel() == null) {
					return true;
				}


			}			
			
			return false;
		}
		
		
		@Override
		public List<DopInfo> getList() {
			return getOtherUse().getUseList();
		}

	}

	private class ReduceTableModel extends OtherUseTableModel {

		private static final long serialVersionUID = 1L;
		
		private String[] COLUMN_TIPS = new String[]{
				"Наименование воостановителя",
				"Расход восстановителя за период",
				"Содержание углерода в восстановителе"};

		private String[] COLUMN_NAMES = new String[]{
				"<html>Наименование воостановителя</html>",
				"<html>Ед.изм.</html>",
				"<html>Расход восстановителя<br> (RMC<sub>i,y</sub>)</html>",
				"<html>Содержание углерода<br>(W<sub>C,i,y</sub>)</html>"
				};
		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}
				
		
		@Override
		public void formColumnTitles() {
		}


		/**
		 * Same editability rule, applied to the reducer rows.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);

			if (!dopInfo.isClassifierData())
				return true;
			else {

				if (dopInfo.getFuel() == null) {
					return true;
				}


			}			
			
			return false;
		}
		
		
		@Override
		public List<DopInfo> getList() {
			return getOtherUse().getRetList();
		}


	}

	/**
	 * The calc mode has no effect on this panel.
	 */
	@Override
	public void setCalcMode(int calcMode) {
	}

	/**
	 * Three-column carbonate model: name, consumption and emission factor. Its constants hide the
	 * parent's, so code in this class uses index 1 for consumption and 2 for the factor.
	 */
	private class CarbTableModel extends OtherUseTableModel {
		protected static final int COLUMN_NAME = 0;
		protected static final int COLUMN_VOL = 1;
		protected static final int COLUMN_EF = 2;
		protected static final int COLUMNS_COUNT = 3;
		
		private final int COLUMN_WIDTHS[] = {-1, 200, 200};

		private String[] COLUMN_TIPS = new String[]{
				"Наименование карбоната",
				"Расход карбоната за период",
				"Коэффициент выбросов для карбоната"
				};

		private String[] COLUMN_NAMES = new String[]{
				"<html>Наименование карбоната</html>",
				"<html>Расход карбоната,<br>т (M<sub>,y</sub>)</html>",
				"<html>Коэффициент выбросов,<br>т СО2/т (EF<sub>CO2,j</sub>)</html>"
				};
		
		private static final long serialVersionUID = 1L;
		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}

		@Override
		public List<DopInfo> getList() {
			return getOtherUse().getCarbList();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		
		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		@Override
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}
		
		

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_VOL:
				return Double.class;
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

			DopInfo fuelComp = getList().get(rowIndex);

			// A row with P 0 can be edited in every column, while other rows allow only
			// consumption. For example, a classifier carbonate with P 4 keeps its name and factor
			// and accepts only the consumed mass.
			if (fuelComp.getP() == 0 || columnIndex == COLUMN_VOL) {
				return true;
			}else{
				
				return false;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {

				DopInfo fuelComp = getList().get(rowIndex);

				if (fuelComp != null) {

					switch (columnIndex) {
					case COLUMN_NAME:
						return fuelComp.getName();
					case COLUMN_VOL:
						return fuelComp.getM();
					case COLUMN_EF:
						return fuelComp.getEF();
					}
				}
			}
			return null;
		}

		/**
		 * Writes name, mass or factor by the local column indices, then marks the object dirty and
		 * recalculates, like the parent model.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

			DopInfo fuelComp = getList().get(rowIndex);

			if (fuelComp != null) {

				switch (columnIndex) {
				case COLUMN_NAME:
					fuelComp.setName((String) aValue);
					break;
				case COLUMN_VOL:
					fuelComp.setM((Double) aValue);
					break;
				case COLUMN_EF:
					fuelComp.setEF((Double) aValue);
					break;
				}
			}

			getOtherUse().setDirty();
			calc();

		}

		@Override
		public void formColumnTitles() {
		}

	}
	/**
	 * Report rows use nStr as the section number and addStr as the item number within a section,
	 * and each item gives two rows sharing "n.k". With two fuels and one product, type 1 gives 1,
	 * 1.1, 1.1, 1.2, 1.2, 2, 2.1, 2.1 and the total as 3. With type 0 the total is row 1.
	 */
	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		int addStr;
		int nStr = 1;
	

		reportTitle = "Расчет выбросов парниковых газов от прочих промышленных процессов ";
		


		switch (getOtherUse().getPrType()) {
		// Only this type adds a suffix to the report title. Types 2 and 3 keep the general title.
		case 1:
			reportTitle += "при неэнергетическом использовании топлива";
			
			addStr = 1;

			result.add(new PrintStr(nStr, "Используемое топливо", " ", " ", ""));
			for (DopInfo info : getOtherUse().getCompList()) {
				// The subscript in each symbol is the item's position in the list, so the report's
				// k matches the row number n.k.
				result.add(new PrintStr(nStr + "." + addStr, "Расход "
						+ info.getName() + " на производство",
						"FC<sub>" + addStr + ",i,y</sub>", info.getKeiName(),
						info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в "
						+ info.getName(), "W<sub>C,"
						+ addStr + ",y</sub>","т С/" + info.getKeiName(),
						info.getW() + ""
						
						));

				addStr++;
			}
			nStr++;

			addStr = 1;
			result.add(new PrintStr(nStr, "Производимая продукция (в том числе и попутная)", " ", " ", ""));
			for (DopInfo info : getOtherUse().getUseList()) {
				result.add(new PrintStr(nStr + "." + addStr, "Производство продукции "
						+ info.getName(),
						"PP<sub>" + addStr + ",y</sub>", info.getKeiName(),
						info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в " 
						+ info.getName(), "W<sub>C,"
						+ addStr + ",y</sub>" , "т С/" + info.getKeiName(),
						info.getW() + ""
						
						));

				addStr++;
			}
			nStr++;
			break;
		case 2:

			addStr = 1;

			result.add(new PrintStr(nStr, "Использование восстановителей", " ", " ", ""));
			for (DopInfo info : getOtherUse().getRetList()) {
				result.add(new PrintStr(nStr + "." + addStr, "Расход востановителя "
						+ info.getName(),
						"RMC<sub>" + addStr + ",y</sub>", info.getKeiName(),
						info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в "
						+ info.getName(), "W<sub>C,"
						+ addStr + ",y</sub>" , "т С/" + info.getKeiName(),
						info.getW() + ""
						
						));

				addStr++;
			}
			nStr++;

			break;
		case 3:
			addStr = 1;
			result.add(new PrintStr(nStr, "Использование карбонатных материалов", " ", " ", ""));
			for (DopInfo info : getOtherUse().getCarbList()) {
				result.add(new PrintStr(nStr + "." + addStr, "Расход карбоната "
						+ info.getName() ,
						"M<sub>" + addStr + ",y</sub>", "т", info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Коэффициент выбросов " 
						, "EF<sub>CO2," + addStr + "</sub>" , "т СO2/n", info.getEF() + ""
						
						));

				addStr++;
			}
			nStr++;
			break;

		}



		// The post-increment uses the current section number for the total row before it is
		// advanced.
		result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>",
				"E<sub>CO2,y</sub>",
				"т " + "CO<sub>2</sub>",
				getOtherUse().getECO2() + ""));

		return result;
	}



}
