/*
 * Builds the Swing panel for calculating CO2 emissions from cement production, backed by the
 * Cement model that the base panel holds as its methodics. A combo box picks the mode. Type 1
 * works from carbonate consumption and shows dust mass, dust calcination and a carbonate table.
 * Any other type works from clinker output and shows a clinker field, dust mass and an oxide
 * table. Both modes share a table of carbon-bearing raw materials and a read-only result field.
 * Edits in the input fields and table cells write into the model, mark it dirty and call calc(),
 * which runs the base calculation and then refreshes the result. formCalcPage() turns the same
 * model data into numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.cement.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.add.Carbon;
import weldalin.ecosafe.air.methodics.png.cement.Cement;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.view.CarbDlg;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Панель расчета выбросов от производства цемента
 * 
 * @see weldalin.ecosafe.air.methodics.png.cement.Cement
 * 
 */
public class CementPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Grid container for the input rows. It is created on the first getCalcMetPanel() call and
	 * emptied and refilled on every later call.
	 */
	private JPanel calcPanel;
	private JComboBox<String> proccessTypeBox;
	private MethodicsBaseAction del1Action;
	private MethodicsBaseAction add1Action;
	private NumericField mcdField;
	private JPanel table1Panel;
	private JPanel table2Panel;
	private JScrollPane table1Scroll;
	private JScrollPane table2Scroll;
	private JTableExt table1;
	private JTableExt table2;
	private TableModel1 tableModel1;
	private TableModel2 tableModel2;
	private MethodicsBaseAction add2Action;
	private MethodicsBaseAction del2Action;
	private NumericField fcdField;
	private MethodicsBaseAction select1Action;
	private NumericField massCO2Field;
	private NumericField cpField;
	private JPanel table3Panel;
	private JScrollPane table3Scroll;
	private JTableExt table3;
	private TableModel3 tableModel3;
	private JPopupMenu selectMenu;
	private MethodicsBaseAction calcAction;
	private JMenuButton selectKEFButton;

	/**
	 * Opens the panel for a task view. The base constructor receives the task, and then the
	 * divider location is set to 300.
	 */
	public CementPanel(CalcTaskView task) throws DaoException {
		super(task);
		setDividerLocation(300);
	}

	/**
	 * Form without a task, which calls initialize() directly.
	 */
	protected CementPanel() {
		super();
		initialize();
	}

	/**
	 * Casts the base methodics to Cement. A methodics of another type raises ClassCastException,
	 * while a missing one gives null, which the update and table-model code check before use.
	 */
	public Cement getCement() {
		return (Cement) getMethodics();
	}

	/**
	 * Lays out the rows for the current process type and always returns the same panel instance. A
	 * repeated call first removes every child, so rows are never doubled, then re-adds them from
	 * row 0. The lazily built table panels come back as the same objects, keeping their tables and
	 * scroll panes. Without a Cement, only the type selector and the filler row appear.
	 */
	protected JPanel getCalcMetPanel() {
		if (calcPanel != null) {
			// getComponents() returns an array, so removing children inside this loop does not
			// skip any of them.
			for (Component comp : calcPanel.getComponents())
				calcPanel.remove(comp);
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}

		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		// Four grid columns; the table rows below span all four.
		gridBagLayout.columnWidths = new int[] { 200, 200, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0, 0 };
		GridBagConstraints c = getNewBag(0, 0);
		c.weightx = 0;
		c.weighty = 0;
		c.gridy = 0;

		addProccessType(c);
		c.gridy++;

		if (getCement() != null) {
			// Type 1 matches combo item 0, carbonate consumption. Its rows run: selector 0, M_CD
			// 1, F_CD 2, carbonates 3, raw materials 4, CO2 5, filler 6. Any other type gets CP,
			// M_CD and the oxide table in rows 1 to 3 instead.
			if (getCement().getPrType() == 1) {
				addMcd(c);
				c.gridy++;
				addFcd(c);
				c.gridy++;
				addTable1(c);
			} else {
				addCP(c);
				c.gridy++;
				addMcd(c);
				c.gridy++;
				addTable3(c);
			}
			c.gridy++;
			addTable2(c);
			c.gridy++;
			addMassCO2(c);
		}
		c.gridy++;
		// The filler label gets vertical weight so that spare height collects below the last row
		// instead of spreading the rows apart.
		c.weighty = 0.3;
		calcPanel.add(new JLabel(" "), c);
		// The panel may already be on screen with different children, so it must be laid out and
		// painted again for the swap to show.
		calcPanel.revalidate();
		calcPanel.repaint();
		return calcPanel;
	}

	private void addCP(GridBagConstraints c) {
		addStr(calcPanel, "Производство клинкера за период", "CP_y",
				getCPField(), "т", c);

	}

	/**
	 * Created once. Each key release parses the text, stores it in the Cement model, marks the
	 * model dirty and recalculates, so the result follows typing with no confirm step.
	 */
	private NumericField getCPField() {
		if (cpField == null) {
			cpField = new NumericField();
			cpField.setHorizontalAlignment(NumericField.RIGHT);
			cpField.addFocusListener(getTextFocusListener());
			cpField.addKeyListener(new NumericFieldListener(cpField.getBorder(),
					new LineBorder(Color.RED)) {

				public void keyReleased(KeyEvent e) {
					getCement().setF(getDouble(e));
					getCement().setDirty();
					calc();
				}

			});
		}
		return cpField;
	}

	/**
	 * Chooses the formula text shown beside the result. The carbonate form sums the carbonate
	 * terms, subtracts the non-returned dust term and adds the raw-material carbon term. The
	 * clinker form adds the clinker, dust and raw-material terms.
	 */
	private void addMassCO2(GridBagConstraints c) {
		String formula = "";
		if (getCement().getPrType() == 1) {
			formula = "E_{CO_2,y}=\\sum_{j=1}^n(M_{j,y}*EF_{CO_2,y}*F_{j,y})-\\\\"
					+ " \\sum_{j=1}^n(M_{CD,y}*W_{j,CD,y}*(1-F_{CD,y})*EF_{CO_2,j})+\\\\ "
					+ "\\sum_{k=1}^m(RMC_{k,y}*W_{C,k,y}*3,664)";
		} else {
			formula = "E_{CO_2,y}=\\sum_{i=1}^n\\big(CP_{y}*W_{i,C,y}*EF_{CO_2,i}\\big)+\\\\"
					+ " \\sum_{i=1}^n\\big(M_{CD,y}*W_{i,CD,y}*EF_{CO_2,i}\\big)+\\\\"
					+ " \\sum_{k=1}^m\\big(RMC_{k,y}*W_{C,k,y}*3,664\\big)";
		}
		addStr(calcPanel,
				"<html>Выбросы CO<sub>2</sub></html>", formula,
				getMassCO2Field(), "т", c);

	}

	/**
	 * Read-only, because its text is written only by updateOutFields() after each calculation.
	 */
	private NumericField getMassCO2Field() {
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(NumericField.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}

	/**
	 * Built once, with no toolbar (null is passed), and re-added on each layout rebuild.
	 */
	private void addTable3(GridBagConstraints c) {
		if (table3Panel == null) {
			table3Panel = createTablePanel(
					"Содержание оксидов в клинкере", 200, null,
					getTable3Scroll());
		}
		// Fill BOTH across all four columns lets the table stretch over the full panel width.
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(table3Panel, c);

	}

	private Component getTable3Scroll() {
		if (table3Scroll == null) {
			table3Scroll = new JScrollPane();
			table3Scroll.setViewportView(getTable3());
		}
		return table3Scroll;
	}

	private JTableExt getTable3() {
		if (table3 == null) {
			table3 = createTable(getTableModel3(), 40);
		}
		return table3;
	}

	private TableModel3 getTableModel3() {
		if (tableModel3 == null) {
			tableModel3 = new TableModel3();
		}
		return tableModel3;
	}

	/**
	 * Built once, with add and delete buttons for the raw-material list, and re-added on each
	 * rebuild in both modes.
	 */
	private void addTable2(GridBagConstraints c) {
		if (table2Panel == null) {
			JToolBar table2ToolBar = new JToolBar();
			table2ToolBar.setFloatable(false);
			table2ToolBar.add(getToolButton(getAdd2Action(), "Ввод"));
			table2ToolBar.add(getToolButton(getDel2Action(), "Удаление"));
			table2Panel = createTablePanel(
					"Используемые углеродосодержащие нетопливные сырьевые материалы",
					200, table2ToolBar, getTable2Scroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(table2Panel, c);

	}

	/**
	 * Deletes the selected raw-material row after a yes/no confirmation, recalculates, and then
	 * moves the selection. If the removed row was the last and rows remain, the new last row is
	 * selected; otherwise the selection is cleared. Example: with 3 rows, deleting index 2 leaves
	 * 2 rows and selects index 1, while deleting index 0 clears the selection.
	 */
	private Action getDel2Action() {
		if (del2Action == null) {
			del2Action = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getTable2().getSelectedRow();
					// With no selected row (index -1) the action does nothing.
					if (index >= 0) {
						// The entry is fetched before the dialog so that the removal targets the
						// row that was selected when the action fired.
						DopInfo dopInfo = getCement().getList2()
								.get(index);
						if (JOptionPane.showConfirmDialog(CementPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getCement().getList2().remove(dopInfo);
							calc();
							getTable2().revalidate();
							if (index >= getCement().getList2().size()
									&& getCement().getList2().size() > 0) {
								index--;
								getTable2().getSelectionModel()
										.setSelectionInterval(index, index);
							} else
								getTable2().clearSelection();
							getTable2().revalidate();
						}
					}

				}
			};
		}
		return del2Action;
	}

	/**
	 * Appends an empty DopInfo to the raw-material list, marks the model dirty, recalculates and
	 * refreshes the table so the new row appears.
	 */
	private Action getAdd2Action() {
		if (add2Action == null) {
			add2Action = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo dopInfo = new DopInfo();

					getCement().getList2().add(dopInfo);
					getCement().setDirty();
					calc();
					getTable2().revalidate();
					getTable2().repaint();
				}

			};
		}
		return add2Action;
	}

	private JScrollPane getTable2Scroll() {
		if (table2Scroll == null) {
			table2Scroll = new JScrollPane();
			table2Scroll.setViewportView(getTable2());
		}
		return table2Scroll;
	}

	private JTableExt getTable2() {
		if (table2 == null) {
			table2 = createTable(getTableModel2(), 40);
		}
		return table2;
	}

	private TableModel2 getTableModel2() {
		if (tableModel2 == null)
			tableModel2 = new TableModel2();
		return tableModel2;
	}

	/**
	 * Carbonate table, used only in mode 1. Its add button comes from the base class's
	 * getAddRecord(), and delete comes from getDel1Action().
	 */
	private void addTable1(GridBagConstraints c) {
		if (table1Panel == null) {
			JToolBar table1ToolBar = new JToolBar();
			table1ToolBar.setFloatable(false);
			table1ToolBar.add(getAddRecord());
			table1ToolBar.add(getToolButton(getDel1Action(), "Удаление"));
			table1Panel = createTablePanel("Используемые карбонаты", 200,
					table1ToolBar, getTable1Scroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(table1Panel, c);
	}

	/**
	 * The mode argument is ignored; every call opens the same carbonate classifier view.
	 */
	protected Object selectObject(int mode) {
		return selectClassifierObject(Classifiers.getCurbOutItemClassifierView());
	}

	/**
	 * Appends a carbonate row to list 1. When item is a Map, its FORMULA value becomes the name
	 * and its EFI value the emission factor. The casts need a String and a Double, and a missing
	 * EFI throws NullPointerException on unboxing. Any other item, null included, yields a row
	 * with only the calcination degree set. The index argument is not used; the row always goes to
	 * the end.
	 */
	protected void addTableRec(int index, Object item) {
		DopInfo dopInfo = new DopInfo();
		if (item != null && item instanceof Map<?, ?>) {
			Map<?, ?> mapItem = (Map<?, ?>) item;
			dopInfo.setName((String) mapItem.get("FORMULA"));
			dopInfo.setEF(((Double) mapItem.get("EFI")).doubleValue());
		}
		// The calcination degree starts at 1, the top of the 0..1 range that
		// TableModel1.checkValue accepts.
		dopInfo.setF(1);
		getCement().getList1().add(dopInfo);
		getCement().setDirty();
		calc();
		getTable1().revalidate();
		getTable1().repaint();

	}

	private JMenuButton getSelectKEFbutton() {
		if (selectKEFButton == null) {
			selectKEFButton = new JMenuButton();
			selectKEFButton.setIcon(MethodicsResources.getInstance().getIcon(
					"menu_reference.gif"));
			selectKEFButton.setHorizontalTextPosition(AbstractButton.CENTER);
			selectKEFButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			selectKEFButton.setText("");
			selectKEFButton.setMenu(getSelectMenu());
			selectKEFButton.setMenuZone(1);
			selectKEFButton.setEnabled(false);
		}
		return selectKEFButton;
	}

	private JPopupMenu getSelectMenu() {
		if (selectMenu == null) {
			selectMenu = new JPopupMenu();
			selectMenu.add(getSelectAction());
			selectMenu.add(getCalcAction());
			selectMenu.setEnabled(false);
		}
		return selectMenu;
	}

	private Action getCalcAction() {
		if (calcAction == null) {
			calcAction = new MethodicsBaseAction("calc");
		}
		return calcAction;
	}

	private Action getSelectAction() {
		if (select1Action == null) {
			select1Action = new MethodicsBaseAction("selectcarbon") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					select1();
				}

			};
			select1Action.setEnabled(false);
		}
		return select1Action;
	}

	private void select1() {
		Window w = SwingUtilities.getWindowAncestor(this);
		CarbDlg dlg;
		if (w instanceof Dialog)
			dlg = new CarbDlg((Dialog) w, "", 0);
		else
			dlg = new CarbDlg((Frame) w, "", 0);
		dlg.setVisible(true);
		if (dlg.isOk() && getTable1().getSelectedRow() >= 0) {
			DopInfo currentDopInfo = getTableModel1().getList().get(
					getTable1().getSelectedRow());
			Carbon item = dlg.getSelected();
			if (currentDopInfo.getName() == null
					|| "".equals(currentDopInfo.getName())) {
				currentDopInfo.setName(item.getName());
			}
			currentDopInfo.setEF(item.getEf());
			calc();
			getTable1().revalidate();
			getTable1().repaint();
		}
	}

	/**
	 * Same confirm, delete and reselect flow as the raw-material table, applied to the carbonate
	 * list.
	 */
	private Action getDel1Action() {
		if (del1Action == null) {
			del1Action = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getTable1().getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = getCement().getList1()
								.get(index);
						if (JOptionPane.showConfirmDialog(CementPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getCement().getList1().remove(dopInfo);
							calc();
							getTable1().revalidate();
							if (index >= getCement().getList1().size()
									&& getCement().getList1().size() > 0) {
								index--;
								getTable1().getSelectionModel()
										.setSelectionInterval(index, index);
							} else
								getTable1().clearSelection();
							getTable1().revalidate();
						}
					}
				}
			};
		}
		return del1Action;
	}

	private Action getAdd1Action() {
		if (add1Action == null) {
			add1Action = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo dopInfo = new DopInfo();
					dopInfo.setF(1);
					getCement().getList1().add(dopInfo);
					getTable1().revalidate();
					getTable1().repaint();

				}

			};

		}
		return add1Action;
	}

	private Component getTable1Scroll() {
		if (table1Scroll == null) {
			table1Scroll = new JScrollPane();
			table1Scroll.setViewportView(getTable1());
		}
		return table1Scroll;
	}

	private JTableExt getTable1() {
		if (table1 == null) {
			table1 = createTable(getTableModel1(), 40);
		}
		return table1;
	}

	private TableModel1 getTableModel1() {
		if (tableModel1 == null) {
			tableModel1 = new TableModel1();
		}
		return tableModel1;
	}

	private void addFcd(GridBagConstraints c) {
		addStr(
				calcPanel,
				"Степень кальцинирования цементной пыли, не возвращенной в обжиговую печь",
				"F_{CD,y}", getFcdField(), "доля", c);
	}

	/**
	 * Limited to 0..1 because the calcination degree is a fraction. Key releases store the value,
	 * mark the model dirty and recalculate.
	 */
	private NumericField getFcdField() {
		if (fcdField == null) {
			fcdField = new NumericField();
			fcdField.setRange(0, 1);
			fcdField.setHorizontalAlignment(NumericField.RIGHT);
			fcdField.addFocusListener(getTextFocusListener());
			fcdField.addKeyListener(new NumericFieldListener(fcdField
					.getBorder(), new LineBorder(Color.RED)) {

				public void keyReleased(KeyEvent e) {
					getCement().setF(getDouble(e));
					getCement().setDirty();
					calc();
				}

			});
		}
		return fcdField;
	}

	private void addMcd(GridBagConstraints c) {
		addStr(
				calcPanel,
				"Масса цементной пыли, не возвращенной в обжиговую печь",
				"M_{CD,y}", getMcdField(), "т", c);
	}

	/**
	 * Each key release stores the dust mass through setM, marks the model dirty and recalculates.
	 */
	private NumericField getMcdField() {
		if (mcdField == null) {
			mcdField = new NumericField();
			mcdField.setHorizontalAlignment(NumericField.RIGHT);
			mcdField.addFocusListener(getTextFocusListener());
			mcdField.addKeyListener(new NumericFieldListener(mcdField
					.getBorder(), new LineBorder(Color.RED)) {

				public void keyReleased(KeyEvent e) {
					getCement().setM(getDouble(e));
					getCement().setDirty();
					calc();
				}

			});
		}
		return mcdField;
	}

	/**
	 * Selector row, with an empty symbol column.
	 */
	private void addProccessType(GridBagConstraints c) {
		addStr(calcPanel,
				"<html>Расчет выбросов CO<sub>2</sub> на основе данных о </html>",
				"", getProccessTypeBox(), "", c);
	}

	/**
	 * The item order fixes the mapping to process types: item 0 is type 1 (carbonate consumption)
	 * and item 1 is type 2 (clinker). The listener stores index + 1, and the lambda passed to
	 * addChoiceListener turns the stored type back into index - 1.
	 */
	private JComboBox<String> getProccessTypeBox() {
		if (proccessTypeBox == null) {
			proccessTypeBox = new JComboBox<String>();
			proccessTypeBox.addItem("расходе карбонатного сырья");
			proccessTypeBox.addItem("производстве клинкера");
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {

				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				// Acts when the list closes; a change made with the list closed is handled here too
				// (addChoiceListener). The type is stored first so the layout rebuild sees it,
				// then the fields are refilled and the result recalculated.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getCement().setPrType(
							proccessTypeBox.getSelectedIndex() + 1);
					getCalcMetPanel();
					updateFields();
					getCement().setDirty();
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			}, () -> getCement().getPrType() - 1);

		}
		return proccessTypeBox;
	}

	/**
	 * The base calculation must run first, so the result field shows the freshly computed value.
	 */
	public void calc() {
		super.calc();
		updateOutFields();

	}

	/**
	 * Resolved relative to this class's package; Class.getResource returns null when the file is
	 * absent.
	 */
	protected URL getHelpUrl() {
		return getClass().getResource("cement.htm");
	}

	public void setCalcMode(int calcMode) {
	}

	/**
	 * Refreshes only the inputs; the result field is refreshed by calc().
	 */
	protected void updateFields() {
		updateInFields();
	}

	/**
	 * Copies model values into the selector and the three input fields, and does nothing without a
	 * Cement. The selector index is prType - 1, so types 1 and 2 select items 0 and 1. The values
	 * are converted with toString(), so these getters must not return null here.
	 */
	private void updateInFields() {
		if (getCement() != null) {
			getProccessTypeBox().setSelectedIndex(getCement().getPrType() - 1);
			getMcdField().setText(getCement().getM().toString());
			getFcdField().setText(getCement().getF().toString());
			getCPField().setText(getCement().getF().toString());
		}
	}

	/**
	 * Writes the computed CO2 mass into the read-only field.
	 */
	private void updateOutFields() {
		if (getCement() != null) {
			getMassCO2Field().setText(getCement().getECO2().toString());
		}
	}

	/**
	 * Sets reportTitle for the current mode and builds the printable rows. Top-level numbers come
	 * from nStr, and rows inside a group share the label "group.item", so one table entry yields
	 * several rows with the same label. Trace for mode 1: M_CD is 1, F_CD is 2, the carbonate
	 * group header is 3 with entries 3.1, 3.2 and so on, the raw-material group header is 4, and
	 * the CO2 total is 5. Clinker mode numbers CP_y, M_CD and the oxide group the same way.
	 */
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		int nStr = 1;
		reportTitle = "Расчет выбросов СО<sub>2</sub> от производства цемента ";
		if (getCement().getPrType() == 1) {
			reportTitle += "на основе данных о расходе карбонатного сырья";
			result
					.add(new PrintStr(
							nStr++,
							"Масса цементной пыли, не возвращенной в обжиговую печь",
							"M<sub>CD,y</sub>", "т", getCement().getM()
									.toString()));
			result
					.add(new PrintStr(
							nStr++,
							"Степень кальцинирования цементной пыли, не возвращенной в обжиговую печь",
							"F<sub>CD,y</sub>", "доля", getCement().getF()
									.toString()));
			// addStr here is a local item counter that restarts at 1 for each group; it is
			// unrelated to the addStr(...) layout method.
			int addStr = 1;
			result.add(new PrintStr(nStr,
					"Используемые карбонаты ", " ", " ", ""));
			for (DopInfo info : getCement().getList1()) {
				result
						.add(new PrintStr(nStr + "." + addStr,
								"Масса использованного карбоната "
										+ info.getName(), "M<sub>" + addStr
										+ ",y</sub>", "т",
								info.getM() + ""));
				result
						.add(new PrintStr(
								nStr + "." + addStr,
								"Коэффициент выбросов для "
										+ info.getName(),
								"EF<sub>CO2," + addStr + "</sub>",
								"т CO2/т", info.getEF() + ""));
				result.add(new PrintStr(nStr + "." + addStr,
						"Степень кальцинирования " + info.getName(), "F<sub>"
								+ addStr + ",j</sub>", "доля", info.getF()
								+ ""));
				result.add(new PrintStr(nStr + "." + addStr,
						"Невозвратная доля "
								+ info.getName(),
						"W<sub>" + addStr + ",CD,y</sub>", "доля", info
								.getW()
								+ ""));
				addStr++;
			}
			// The group header used nStr without incrementing, so the number advances here and the
			// next group gets the next number.
			nStr++;
		} else {
			reportTitle += "на основе данных о производстве клинкера";
			result.add(new PrintStr(nStr++,
					"Производство клинкера за период",
					"CP<sub>y</sub>", "т", getCement().getF() + ""));
			result
					.add(new PrintStr(
							nStr++,
							"Масса цементной пыли, не возвращенной в обжиговую печь",
							"M<sub>CD,y</sub>", "т", getCement().getM()
									+ ""));
			int addStr = 1;
			result.add(new PrintStr(nStr,
					"Содержание оксидов в клинкере ", " ", " ", ""));
			for (DopInfo info : getCement().getList3()) {
				result.add(new PrintStr(nStr + "." + addStr,
						"Массовая доля оксида " + info.getName(),
						"W<sub>" + addStr + ",C,y</sub>", "доля", info.getM()
								+ ""));
				result.add(new PrintStr(nStr + "." + addStr,
						"Коэффициент выбросов для оксида "
								+ info.getName(),
						"EF<sub>CO2," + addStr + "</sub>", "т CO2/т", info
								.getEF()
								+ ""));
				result
						.add(new PrintStr(
								nStr + "." + addStr,
								"Массовая доля исходного карбоната "
										+ info.getName(),
								" W<sub>" + addStr + ",CD,j</sub>",
								"доля", info.getW() + ""));
				addStr++;
			}
			nStr++;

		}
		// The raw-material group is printed in both modes, after the mode-specific group.
		int addStr = 1;
		result.add(new PrintStr(nStr,
				"Используемые углеродосодержащие нетопливные сырьевые материалы ", " ", " ", ""));
		for (DopInfo info : this.getCement().getList2()) {
			result.add(new PrintStr(nStr + "." + addStr,
					"Расход углеродсодержащего сырья "
							+ info.getName(), " RMC<sub>" + addStr
							+ "</sub>", "т", info.getM() + ""));
			result.add(new PrintStr(nStr + "." + addStr,
					"Содержание углерода " + info.getName(),
					" W<sub>" + addStr + ",CD,y</sub>", "доля", info
							.getW()
							+ ""));
			addStr++;
		}
		nStr++;
		result.add(new PrintStr(nStr++,
				"Масса выбросов CO<sub>2</sub>",
				" E<sub>CO2,y</sub>", "т CO<sub>2</sub>", getCement()
						.getECO2().toString()));
		return result;

	}

	/**
	 * Table model over the Cement's carbonate list (list 1). The list is fetched through getList()
	 * on every call, so the table always reflects the current model. It has five columns: name,
	 * mass, emission factor, calcination degree and non-returned fraction.
	 */
	private class TableModel1 extends AbstractPGTableModel implements
			JTableExt.CheckValueModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_M = 1;
		private static final int COLUMN_EF = 2;
		private static final int COLUMN_F = 3;
		private static final int COLUMN_W = 4;
		private static final int COLUMNS_COUNT = 5;
		private final int[] COLUMN_WIDTHS = { -1, 150, 150, 150, 150 };

		private final String[] COLUMN_TIPS = {
				"<html>Наименование карбоната использованного для производство цемента</html>",
				"<html>Масса карбоната, израсходованного в обжиговой печи за расчетный период, т</html>",
				"<html>Коэффициент выбросов для карбоната, т СО<sub>2</sub>/т</html>",
				"<html>Степень кальцинирования карбоната за период, доля</html>",
				"<html>Массовая доля исходного карбоната в составе цементной пыли, не возвращенной в обжиговую печь за период, доля </html>" };
		

		public final String[] COLUMN_TITLES = {
				"<html>Наименование</html>",
				"<html>Масса,<br> т (<i>M<sub>j,y</sub></i>)</html>",
				"<html>Коэфф.выбросов,<br> т CO<sub>2</sub>/т (<i>EF<sub>CO2,j</sub></i>)</html>",
				"<html>Степень кальцин., <br>доля (<i>F<sub>j,y</sub></i>)</html>",
				"<html>Невозвратная доля, <br>доля (<i>W<sub>j,CD,y</sub></i>)</html>" };

		private static final long serialVersionUID = 1L;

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
		 * Shows zero rows while no Cement is present.
		 */
		public int getRowCount() {
			if (getList() == null)
				return 0;
			else
				return getList().size();
		}

		public List<DopInfo> getList() {
			if (getCement() != null) {
				return getCement().getList1();
			} else
				return null;
		}

		/**
		 * Returns null for rows past the end of the list or for a null entry, so a row index left
		 * stale after a deletion renders blank instead of throwing.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if ((list != null) && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null)
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_M:
						return dopInfo.getMD();
					case COLUMN_EF:
						return dopInfo.getEF();
					case COLUMN_F:
						return dopInfo.getF();
					case COLUMN_W:
						return dopInfo.getW();
					}
			}
			return null;
		}

		/**
		 * Numeric columns declare Double, which JTable uses to choose Double editors; the Double
		 * casts in setValueAt depend on that.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_M:
			case COLUMN_F:
			case COLUMN_EF:
			case COLUMN_W:
				return Double.class;
			default:
				break;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Writes the edited value into the row's DopInfo, then marks the model dirty and
		 * recalculates even when the entry was null. Unlike getValueAt, the row index is not
		 * range-checked, so it must be a valid row.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_M:
					dopInfo.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_EF:
					dopInfo.setEF(((Double) aValue).doubleValue());
					break;
				case COLUMN_F:
					dopInfo.setF(((Double) aValue).doubleValue());
					break;
				case COLUMN_W:
					dopInfo.setW(((Double) aValue).doubleValue());
					break;
				}
			}
			getCement().setDirty();
			calc();
		}

		/**
		 * Columns other than F and W accept any value. F and W accept only 0 to 1 inclusive, so
		 * 0.85 passes while 1.2 or -0.1 fail. The value must be a Double.
		 */
		public boolean checkValue(int row, int column, Object value) {
			if (column != COLUMN_F && column != COLUMN_W)
				return true;
			if (((Double) value).doubleValue() >= 0
					&& ((Double) value).doubleValue() <= 1)
				return true;
			else
				return false;
		}
	}

	/**
	 * Table model over the raw-material list (list 2), used in both modes. Its three columns are
	 * name, consumption and carbon content, and only the carbon content is range-checked.
	 */
	private class TableModel2 extends AbstractPGTableModel implements
			JTableExt.CheckValueModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_M = 1;
		private static final int COLUMN_W = 2;
		private static final int COLUMNS_COUNT = 3;
		private final int[] COLUMN_WIDTHS = { -1, 150, 150 };

		private final String[] COLUMN_TIPS = {
				"<html>Наименование углеродосодержащего нетопливного сырьевого материала</html>",
				"<html>Расход углеродсодержащего нетопливного сырьевого материала, т</html>",
				"<html>Содержание углерода в составе нетопливного сырьевого материала, доля</html>" };
		

		public final String[] COLUMN_TITLES = {
				"<html>Наименование </html>",
				"<html>Расход,<br> т (<i>RMC<sub>k,y</sub></i>)</html>",
				"<html>Содержание углерода,<br> доля (<i>W<sub>C,k,y</sub></i>)</html>" };

		private static final long serialVersionUID = 1L;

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

		public int getRowCount() {
			if (getList() == null)
				return 0;
			else
				return getList().size();
		}

		public List<DopInfo> getList() {
			if (getCement() != null) {
				return getCement().getList2();
			} else
				return null;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if ((list != null) && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null)
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_M:
						return dopInfo.getMD();
					case COLUMN_W:
						return dopInfo.getW();
					}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_M:
			case COLUMN_W:
				return Double.class;
			default:
				break;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Updates name, consumption or carbon content, then marks the model dirty and
		 * recalculates. The row index is not range-checked.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_M:
					dopInfo.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_W:
					dopInfo.setW(((Double) aValue).doubleValue());
					break;
				}
			}
			getCement().setDirty();
			calc();
		}

		/**
		 * Only the carbon content is limited to 0..1. For example, 0.12 passes and 12 fails, while
		 * any consumption is accepted.
		 */
		public boolean checkValue(int row, int column, Object value) {
			if (column == COLUMN_W) {
				if (((Double) value).doubleValue() >= 0
						&& ((Double) value).doubleValue() <= 1)
					return true;
				else
					return false;
			} else
				return true;
		}
	}

	/**
	 * Table model over the oxide list (list 3), used in clinker mode. Its columns are name, mass
	 * fraction in clinker, emission factor and non-returned fraction.
	 */
	private class TableModel3 extends AbstractPGTableModel implements
			JTableExt.CheckValueModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_M = 1;
		private static final int COLUMN_EF = 2;
		private static final int COLUMN_W = 3;
		private static final int COLUMNS_COUNT = 4;
		private final int[] COLUMN_WIDTHS = { -1, 150, 150, 150 };

		private final String[] COLUMN_TIPS = {
				"<html>Наименование оксида</html>",
				"<html>Массовая доля оксида в клинкере, полученного при кальцинировании карбонатного сырья, доля</html>",
				"<html>Коэффициент выбросов для оксида, полученного при кальцинировании карбонатного сырья, "
						+ "т СО<sub>2</sub>/т</html>",
				"<html>Массовая доля исходного карбоната в составе цементной пыли, не возвращенной в обжиговую печь за период, доля </html>" };
		

		public final String[] COLUMN_TITLES = {
				"<html>Оксид</html>",
				"<html>Массовая доля, <br>доля (<i>W<sub>i,C,y</sub></i>)</html>",
				"<html>Коэффициент выбросов,<br> т CO<sub>2</sub>/т (<i>EF<sub>CO2,i</sub>)</i></html>",
				"<html>Невозвратная доля,<br> доля (<i>W<sub>i,CD,y</sub></i>)</html>" };

		private static final long serialVersionUID = 1L;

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

		public int getRowCount() {
			if (getList() == null)
				return 0;
			else
				return getList().size();
		}

		public List<DopInfo> getList() {
			if (getCement() != null) {
				return getCement().getList3();
			} else
				return null;
		}

		/**
		 * The mass-fraction column reads getM(), and the row is guarded against an out-of-range
		 * index as in the other models.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if ((list != null) && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null)
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_M:
						return dopInfo.getM();
					case COLUMN_W:
						return dopInfo.getW();
					case COLUMN_EF:
						return dopInfo.getEF();
					}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_M:
			case COLUMN_W:
			case COLUMN_EF:
				return Double.class;
			default:
				break;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Stores the edit in the row's DopInfo, marks the model dirty and recalculates. The row
		 * index is not range-checked.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_M:
					dopInfo.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_W:
					dopInfo.setW(((Double) aValue).doubleValue());
					break;
				case COLUMN_EF:
					dopInfo.setEF(((Double) aValue).doubleValue());
					break;
				}

			}
			getCement().setDirty();
			calc();
		}

		/**
		 * Both fraction columns, M and W, must lie in 0..1, so 0.65 passes and 65 fails. The name
		 * and emission factor are unrestricted.
		 */
		public boolean checkValue(int row, int column, Object value) {
			if (column == COLUMN_M || column == COLUMN_W) {
				if (((Double) value).doubleValue() >= 0
						&& ((Double) value).doubleValue() <= 1)
					return true;
				else
					return false;
			}
			return true;
		}
	}

}
