/*
 * Builds the screen for one CO2 emission calculation over a BlackMet methodics object, offering
 * two modes picked in a combo box and stored as its prType. getCalcMetPanel empties and refills
 * one grid panel each time the mode changes: mode 0 shows the compTable and prodTable pair, mode 1
 * shows the comp1Table and prod1Table pair, and both modes show a read-only result field. Both
 * table pairs edit the same two DopInfo lists of the methodics object: getCompList for used
 * resources and getUseList for products. Every cell edit marks the methodics dirty and calls
 * calc(). Components, models and actions are created lazily once and reused on later rebuilds.
 * print() recalculates, splits the lists by each item's P flag into report data sets, and shows
 * the report.
 */
package weldalin.ecosafe.air.methodics.png.blackmet.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.blackmet.BlackMet;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDim;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.SourceKind;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Юзерский интерфейс для расчета по ПНГ методике
 *
 */
public class BlackMetTabPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Grid container refilled by getCalcMetPanel; after its first creation the same instance is
	 * emptied and returned on each call.
	 */
	private JPanel topPanel;
	private JPanel calcPanel;
	/**
	 * Выбор способа расчета выбросов
	 */
	private JComboBox<String> proccessTypeBox;
	/** Общая панель для введения исходного сырья и реагентов */
	private JPanel compPanel;
	/**
	 * Delete action shared by the compTable and comp1Table toolbars; it picks the table to act on
	 * from the current prType.
	 */
	private MethodicsBaseAction delCompAction;
	private MethodicsBaseAction addCompAction;
	private JScrollPane compScroll;
	/** Таблица не разделительного расчета */
	private JTableExt compTable;
	/**Модель таблицы ввода сырьевых данных, потребляемых веществ и реагентов не разделительного расчета*/
	private BlackMetTableModel compTableModel;
	/**
	 * Панель производимой продукции не разделительного расчета
	 */
	private JPanel prodPanel;
	/**
	 * Scroll pane wrapping prodTable, created once in getProdTableScroll.
	 */
	private JScrollPane ProdScroll;
	/** Таблица не разделительного расчета */
	private JTableExt prodTable;
	/**
	 * Model of prodTable; it reads and writes getUseList of the methodics object.
	 */
	private BlackMetTableModel prodTableModel;
	/**
	 * Delete action shared by the prodTable and prod1Table toolbars; it removes entries from
	 * getUseList.
	 */
	private MethodicsBaseAction delUseAction;
	private MethodicsBaseAction addProdAction;
	/**
	 * Fills the selected comp1Table row from a catalogue choice; it starts disabled and is enabled
	 * by selection listeners and by source edits in CompTableModel.
	 */
	private MethodicsBaseAction selCompAction;
	/**
	 * Fills the selected prodTable row from a raw-material catalogue choice; it starts disabled
	 * and is enabled by selection listeners on both product tables.
	 */
	private MethodicsBaseAction selProdAction;

	/**Общая панель для введения исходного сырья и реагентов*/
	private JPanel comp1Panel;
	/**
	 * Панель производимой продукции разделительного расчета
	 */
	private JPanel prod1Panel;
	/**
	 * Scroll pane wrapping prod1Table, created once in getProd1TableScroll.
	 */
	private JScrollPane Prod1Scroll;
	private JTableExt prod1Table;
	/**
	 * Declared as ProdTableModel2 while getProd1TableModel returns it as BlackMetTableModel.
	 */
	private ProdTableModel2 prod1TableModel;
	/**Таблица ввода сырьевых данных, потребляемых веществ и реагентов разделительного расчета*/
	private JScrollPane comp1Scroll;
	/** Модель таблицы разделительного расчета*/
	private CompTableModel2 comp1TableModel;
	/**
	 * Table of the separate-determination mode; like compTable, it is backed by getCompList.
	 */
	private JTableExt comp1Table;
	
	/** Поле для рассчитанного значения выбросов CO2*/
	private NumericField massCO2Field;

	
	
	/**
	 * Calls the superclass with the view, then sets the inherited divider location to 300.
	 */
	public BlackMetTabPanel(CalcTaskView view) throws DaoException {
		super(view);
		setDividerLocation(300);
	}

	/**
	 * Runs the inherited initialize() without a view.
	 */
	protected BlackMetTabPanel() {
		initialize();
	}

	/**
	 * Casts the current methodics. A null methodics gives null, and callers such as
	 * getCalcMetPanel check for that. Any other type fails with a ClassCastException.
	 */
	public BlackMet getBlackMet() {
		return (BlackMet) getMethodics();
	}

	/**
	 * Called on construction paths and again from the mode combo, so it must cope with a panel
	 * that already holds the previous mode's rows.
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		// getComponents returns an array copy, so removing components inside this loop does not
		// disturb the iteration.
		if (calcPanel != null)
			for (Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}
		else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		// Four grid columns: the first two share extra width equally through weight 0.1, and the
		// last two keep their preferred widths.
		gridBagLayout.columnWidths = new int[] { 200, 200, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1D, 0.1D, 0.0D, 0.0D };
		GridBagConstraints c = getNewBag(0, 0);
		c.weightx = 0D;
		// Zero vertical weight keeps the header row from taking extra height.
		c.weighty = 0D;
		c.gridy = 0;
		// First row: the mode selector, added through the inherited addStr helper.
		addStr(calcPanel, "<html>Расчет выбросов CO<sub>2</sub></html>", "",
				getProccessTypeBox(), "", c);
		c.gridy++;
		// With no methodics only the selector and the filler are added. A prType other than 0 or 1
		// adds no tables and no result row.
		if (getBlackMet() != null)
			switch (getBlackMet().getPrType()) {
			case 0:
				// Each add*Tab call sets fill, gridx and gridwidth on the shared constraints c.
				// Those settings remain in c for the later rows unless addStr resets them.
				addCompTab(c);
				c.gridy++;
				addProdTab(c);
				c.gridy++;
				// Result row: the formula text and the read-only CO2 field that updateOutFields
				// fills.
				addStr(calcPanel, "<html>Выбросы CO<sub>2</sub></html>",
						"E_{CO2,k,y}=\\bigg[\\bigg(\\sum_i(RMC_{i,k,y}*W_{C,i,y})+\\sum_j(FC_{j,k,y}*W_{C,j,y})\\bigg)\\\\ \\bigg(\\sum_k(P_{k,y}*W_{C,k,y})+\\sum_l(SP_{l,k,y}*W_{C,l,y})\\bigg)\\bigg]*3.664"
								, getMassCO2Field(), "", c);
				c.gridy++;
				break;
			case 1:
				// addComp1Tab sets weighty to 0.5 on c, and that weight carries into the following
				// rows of this mode.
				addComp1Tab(c);
				c.gridy++;
				addProd1Tab(c);
				c.gridy++;
				addStr(
						calcPanel,
						"<html>Выбросы CO<sub>2</sub></html>",
						"E_{CO2,k,y}=\\bigg[\\bigg(\\sum_i(M_{вход,j,y}*W_{C,i,y})+\\sum_j(M_{выход,j,y}*W_{C,j,y})\\bigg)\\\\ (\\sum_k(\\delta M_{запас,k,y}*W_{C,k,y}))\\bigg]*3.664"
						, getMassCO2Field(), "", c);
				c.gridy++;

				break;
			}
		// A blank filler label with weight 0.3 takes up the remaining vertical space below the
		// last row.
		c.weighty = 0.3D;
		calcPanel.add(new JLabel(" "), c);
		// Components were removed and added on a panel that may already be on screen, so a layout
		// pass and repaint are forced.
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}

	/**
	 * Lazy, right-aligned and not editable; its value comes only from updateOutFields.
	 */
	private NumericField getMassCO2Field() {
		if(massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}
	/**
	 * The toolbar and framed table panel are built on the first call only. Every call adds that
	 * same panel again at the current row of c, because getCalcMetPanel has just emptied
	 * calcPanel.
	 */
	private void addCompTab(GridBagConstraints c) {
		if (compPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAdd1Record(1));
			dopInfoToolBar.add(getToolButton(getDelCompAction(), "Удаление"));
			compPanel = createTablePanel(
					" Используемое углеродосодержащее сырье и топливо", 200,
					dopInfoToolBar, getCompTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(compPanel, c);
	}

	/**
	 * Creates a new button on every call. It carries the add menu for the given index and uses the
	 * add_item icon with its text below.
	 */
	protected JMenuButton getAdd1Record(int index) {
		JMenuButton addButton = new JMenuButton();
		addButton.setMenuZone(1.0F);
		addButton.setIcon(MethodicsResources.getInstance().getIcon(
				"add_item.gif"));
		addButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addButton.setText("Ввод");
		addButton.setMenu(getAdd1Menu(index));
		return addButton;
	}

	/**
	 * Builds a fresh menu on each call. It holds two table-data actions obtained with codes 1 and
	 * 2 and renamed through Action.NAME (the text the menu item shows), followed by the
	 * manual-entry action for the given index.
	 */
	private JPopupMenu getAdd1Menu(int index) {
		JPopupMenu addMenu = new JPopupMenu();
		Action action1 = getAddTabAction(1);
		action1.putValue(Action.NAME, "Табличные данные: топливо");
		addMenu.add(action1);
		action1 = getAddTabAction(2);
		action1.putValue(Action.NAME, "Табличные данные: сырье");
		addMenu.add(action1);
		addMenu.add(getAddManualAction(index));
		return addMenu;
	}
	/**
	 * Same pattern as addCompTab, with a catalogue-selection button added to the toolbar. The
	 * vertical weight of 0.5 lets this table grow when the panel is taller than its content.
	 */
	private void addComp1Tab(GridBagConstraints c) {
		if (comp1Panel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddRecord(2));
			dopInfoToolBar.add(getToolButton(getDelCompAction(), "Удаление"));
			dopInfoToolBar.add(getSelCompAction());
			comp1Panel = createTablePanel(
					" Используемые углеродосодержащее ресурсы", 200,
					dopInfoToolBar, getComp1TableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5D;
		calcPanel.add(comp1Panel, c);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void addTableRec(int index, Object item) {
		if ((index == 1) || (index == 3)) {
			DopInfo dopInfo = new DopInfo();
			// The FuelKind cast throws a ClassCastException if an object of another type arrives
			// under codes 1 or 3.
			if (item != null)
				dopInfo.setFuelKind((FuelKind) item);
			if (index == 1) {
				getBlackMet().getCompList().add(dopInfo);
				getCompTable().revalidate();
				getCompTable().repaint();
			}
			if (index == 3) {
				getBlackMet().getUseList().add(dopInfo);
				getProdTable().revalidate();
				getProdTable().repaint();
			}
		}
		if ((index == 2) || (index == 4)) {
			DopInfo dopInfo = new DopInfo();
			if (item != null) {
				// The map must hold NAME and BMCCONS. BMCCONS is parsed from its toString(), so a
				// number or a numeric string both work. For example, a value of "0.85" sets W to
				// 0.85, while a missing BMCCONS throws NullPointerException and non-numeric text
				// throws NumberFormatException.
				Map<String, Object> map = (Map<String, Object>) item;
				dopInfo.setName((String) ((Map<String, Object>) item)
						.get("NAME"));
				dopInfo.setW(Double
						.parseDouble((map.get("BMCCONS")).toString()));
			}
			if (index == 2) {
				getBlackMet().getCompList().add(dopInfo);
				getCompTable().revalidate();
				getCompTable().repaint();
			}
			if (index == 4) {
				getBlackMet().getUseList().add(dopInfo);

				getProd1Table().revalidate();
				getProd1Table().repaint();
			}
		}

	}

	/**
	 * Lazily builds the action that fills the selected comp1Table row from a catalogue. The row's
	 * P flag picks the catalogue: 0 opens the raw-material list, and anything else opens the fuel
	 * list.
	 */
	private Action getSelCompAction() {
		if (selCompAction == null) {
			selCompAction = new MethodicsBaseAction("select_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// With no selected row the action ends before any dialog opens.
					if (getComp1Table().getSelectedRow() < 0)
						return;
					DopInfo currentDopInfo = getBlackMet()
							.getCompList().get(getComp1Table().getSelectedRow());
					List<?> list;
					if (currentDopInfo.getP() == 0) {
						list = getSourceKindList(null,
								"Выбор углеводородного сырья");

						// A null list leaves the row untouched. The selection is checked again
						// after the chooser returns, and only the first element of the list is
						// used.
						if ((list != null) && (getComp1Table().getSelectedRow() >= 0)) {
							SourceKind item = (SourceKind) list.get(0);
							// A name the user already typed is kept; only an empty or null name is
							// taken from the catalogue. The carbon content is always replaced.
							if ((currentDopInfo.getName() == null)
									|| ("".equals(currentDopInfo.getName())))
								currentDopInfo.setName(item.getName());
							currentDopInfo.setW(item.getWC());
							calc();
							getComp1Table().revalidate();
							getComp1Table().repaint();
						}
					} else {
						list = getFuelKindList(-1,
								null, "Выбор углеводородного топлива");
						if ((list != null) && (getComp1Table().getSelectedRow() >= 0)) {
							FuelKind item = (FuelKind) list.get(0);
							if ((currentDopInfo.getName() == null)
									|| ("".equals(currentDopInfo.getName())))
								currentDopInfo.setName(item.getName());
							currentDopInfo.setW(item.getWC(0));
							// For fuels the unit code is also copied, which matters because
							// CompTableModel2 allows editing the unit column only when P is 1.
							currentDopInfo.setKei(item.getKei());
							calc();
							getComp1Table().revalidate();
							getComp1Table().repaint();
						}
					}
				}
			};
			selCompAction.setEnabled(false);
		}
		return selCompAction;
	}

	/**
	 * Mirrors addCompTab for the products table of mode 0: the panel is built once and re-added on
	 * each rebuild.
	 */
	private void addProdTab(GridBagConstraints c) {
		if (prodPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddRecord(3));
			dopInfoToolBar.add(getToolButton(getDelProdAction(), "Удаление"));
			
			prodPanel = createTablePanel(
					"Производимая металлургическая продукция, сопутствующая продукция и отходы "
							+ " ",
					200, dopInfoToolBar, getProdTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(prodPanel, c);
	}
	
	
	/**
	 * Products table of mode 1; it shares the delete action with prodTable.
	 */
	private void addProd1Tab(GridBagConstraints c) {
		if (prod1Panel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddRecord(4));
			dopInfoToolBar.add(getToolButton(getDelProdAction(), "Удаление"));
			prod1Panel = createTablePanel(
					"Производимая металлургическая продукция, сопутствующая продукция и отходы"
							,
					200, dopInfoToolBar, getProd1TableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(prod1Panel, c);
	}
	
	/**
	 * Always offers the raw-material catalogue and always works on the prodTable selection. As in
	 * getSelCompAction, a non-empty name is kept and W is replaced.
	 */
	private Action getSelProdAction() {
		if (selProdAction == null) {
			selProdAction = new MethodicsBaseAction("select_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo currentDopInfo = getBlackMet()
							.getUseList().get(getProdTable().getSelectedRow());
					List<?> list;
					list = getSourceKindList(null,
							"Выбор углеводородного сырья");

					if (list != null && getProdTable().getSelectedRow() >= 0) {
						SourceKind item = (SourceKind) list.get(0);
						if (currentDopInfo.getName() == null
								|| "".equals(currentDopInfo.getName()))
							currentDopInfo.setName(item.getName());
						currentDopInfo.setW(item.getWC());
						calc();
						getProdTable().revalidate();
						getProdTable().repaint();
					}
				}
			};
			selProdAction.setEnabled(false);
		}
		return selProdAction;
	}
	
	/**
	 * The column-0 editor offers every BlackMet.Source value, and the column-2 editor offers the
	 * FieldDims list, copied into an array for the JComboBox constructor.
	 */
	private JTableExt getCompTable() {
		if (compTable == null) {
			compTable = createTable(getCompTableModel(), 40);
			compTable.setCellSelectionEnabled(true);
			JComboBox<BlackMet.Source> combo = new JComboBox<>(
					BlackMet.Source.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			compTable.getColumnModel().getColumn(0).setCellEditor(editor);
			FieldDim[] list = new FieldDim[FieldDims.getList().size()];
			for (int i = 0; i < list.length; i++)
				list[i] = FieldDims.getList().get(i);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			compTable.getColumnModel().getColumn(2)
					.setCellEditor(editorEI);
			// Any selection change enables the catalogue-selection action.
			compTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							getSelCompAction().setEnabled(true);
						}
					});
		}
		return compTable;
	}
	/**
	 * Has no source column, so the unit editor sits in column 1, matching
	 * CompTableModel2.COLUMN_EI.
	 */
	private JTableExt getComp1Table() {
		if (comp1Table == null) {
			comp1Table = createTable(getComp1TableModel(), 40);
			
			comp1Table.setCellSelectionEnabled(true);
			FieldDim[] list = new FieldDim[FieldDims.getList().size()];
			for (int i = 0; i < list.length; i++)
				list[i] = FieldDims.getList().get(i);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			comp1Table.getColumnModel().getColumn(1)
					.setCellEditor(editorEI);
			comp1Table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							getSelCompAction().setEnabled(true);
						}
					});
		}
		return comp1Table;
	}
	/**
	 * Column 0 edits the product type with a TypeProd combo, and column 2 edits the unit. These
	 * indices match ProdTableModel's COLUMN_TYPE and COLUMN_EI.
	 */
	private JTableExt getProdTable() {
		if (prodTable == null) {
			prodTable = createTable(getProdTableModel(), 40);
			prodTable.setCellSelectionEnabled(true);
			JComboBox<BlackMet.TypeProd> combo = new JComboBox<>(
					BlackMet.TypeProd.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			prodTable.getColumnModel().getColumn(0).setCellEditor(editor);
			FieldDim[] list = new FieldDim[FieldDims.getList().size()];
			for (int i = 0; i < list.length; i++)
				list[i] = FieldDims.getList().get(i);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			prodTable.getColumnModel().getColumn(2)
					.setCellEditor(editorEI);
			prodTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							getSelProdAction().setEnabled(true);
						}
					});
		}
		return prodTable;
	}

	/**
	 * Column 0 uses the COut values, which ProdTableModel2 maps to P values 0 and 1.
	 */
	private JTableExt getProd1Table() {
		if (prod1Table == null) {
			prod1Table = createTable(getProd1TableModel(), 40);
			prod1Table.setCellSelectionEnabled(true);
			JComboBox<BlackMet.COut> combo = new JComboBox<>(
					BlackMet.COut.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			prod1Table.getColumnModel().getColumn(0).setCellEditor(editor);
			FieldDim[] list = new FieldDim[FieldDims.getList().size()];
			for (int i = 0; i < list.length; i++)
				list[i] = FieldDims.getList().get(i);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			prod1Table.getColumnModel().getColumn(2)
					.setCellEditor(editorEI);
			prod1Table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							getSelProdAction().setEnabled(true);
						}
					});
		}
		return prod1Table;
	}
	
	/**
	 * Deletes the selected products row after a yes/no confirmation. The selected row is used
	 * directly as an index into getUseList.
	 */
	private Action getDelProdAction() {
		if (delUseAction == null) {
			delUseAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// prType 1 means the prod1Table is on screen; any other value means prodTable.
					JTableExt table = getBlackMet().getPrType() == 1 ? getProd1Table() : getProdTable();
					int index = table.getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = getBlackMet()
								.getUseList().get(index);
						if (JOptionPane.showConfirmDialog(
								BlackMetTabPanel.this, "Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// remove(Object) drops the first list element equal to the fetched
							// entry.
							getBlackMet().getUseList().remove(dopInfo);
							calc();
							table.revalidate();
							// Keeps a selection after deletion. With three rows, deleting index 2
							// leaves two rows, so 2 >= 2 and row 1 is selected. Deleting index 0
							// instead clears the selection.
							if (index >= getBlackMet().getUseList().size()
									&& getBlackMet().getUseList().size() > 0) {
								index--;
								table
										.getSelectionModel()
										.setSelectionInterval(index, index);
							} else
								table.clearSelection();
							table.revalidate();
						}
					}
				}
			};
		}
		return delUseAction;
	}

	/**
	 * Appends a blank DopInfo to getUseList and selects the new last row of prodTable, at index
	 * size minus one.
	 */
	private Action getAddProdAction() {
		if (addProdAction == null) {
			addProdAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo dopInfo = new DopInfo();
					getBlackMet().getUseList().add(dopInfo);
					getProdTable()
							.getSelectionModel()
							.setSelectionInterval(
									getBlackMet().getUseList().size() - 1,
									getBlackMet().getUseList().size() - 1);
					getProdTable().revalidate();
					getProdTable().repaint();
				}
			};
		}
		return addProdAction;
	}

	/**
	 * Lazy scroll pane; creating it also creates prodTable and its model.
	 */
	private JScrollPane getProdTableScroll() {
		if (ProdScroll == null) {
			ProdScroll = new JScrollPane();
			ProdScroll.setViewportView(getProdTable());
		}
		return ProdScroll;
	}
	
	
	
	private JScrollPane getProd1TableScroll() {
		if (Prod1Scroll == null) {
			Prod1Scroll = new JScrollPane();
			Prod1Scroll.setViewportView(getProd1Table());
		}
		return Prod1Scroll;
	}

	
	/**
	 * Lazily creates the mode-0 products model.
	 */
	private BlackMetTableModel getProdTableModel() {
		if (prodTableModel == null)
			prodTableModel = new ProdTableModel();
		return prodTableModel;
	}
	private BlackMetTableModel getProd1TableModel() {
		if (prod1TableModel == null)
			prod1TableModel = new ProdTableModel2();
		return prod1TableModel;
	}

	/**
	 * Lazy scroll pane for compTable.
	 */
	private Component getCompTableScroll() {
		if (compScroll == null) {
			compScroll = new JScrollPane();
			compScroll.setViewportView(getCompTable());
		}
		return compScroll;
	}

	private BlackMetTableModel getCompTableModel() {
		if (compTableModel == null)
			compTableModel = new CompTableModel();
		return compTableModel;
	}

	private Component getComp1TableScroll() {
		if (comp1Scroll == null) {
			comp1Scroll = new JScrollPane();
			comp1Scroll.setViewportView(getComp1Table());
		}
		return comp1Scroll;
	}

	/**
	 * Lazily creates the mode-1 resources model.
	 */
	private BlackMetTableModel getComp1TableModel() {
		if (comp1TableModel == null)
			comp1TableModel = new CompTableModel2();
		return comp1TableModel;
	}

	/**
	 * Counterpart of getDelProdAction for getCompList, choosing comp1Table or compTable by prType
	 * and using the same rule for reselecting after a delete.
	 */
	private Action getDelCompAction() {
		if (delCompAction == null) {
			delCompAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					JTableExt table = getBlackMet().getPrType() == 1 ? getComp1Table() : getCompTable();
					int index = table.getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = getBlackMet()
								.getCompList().get(index);
						if (JOptionPane.showConfirmDialog(
								BlackMetTabPanel.this, "Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getBlackMet().getCompList().remove(dopInfo);
							calc();
							table.revalidate();
							if (index >= getBlackMet().getCompList().size()
									&& getBlackMet().getCompList().size() > 0) {
								index--;
								table
										.getSelectionModel()
										.setSelectionInterval(index, index);
							} else
								table.clearSelection();
							table.revalidate();
						}
					}
				}
			};
		}
		return delCompAction;
	}

	/**
	 * Appends a blank DopInfo to getCompList and selects compTable's last row. getRowCount
	 * reflects the new entry because the model counts the list directly.
	 */
	private Action getAddCompAction() {
		if (addCompAction == null) {
			addCompAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo dopInfo = new DopInfo();
					getBlackMet().getCompList().add(dopInfo);
					getCompTable()
							.getSelectionModel()
							.setSelectionInterval(
									getCompTable().getRowCount() - 1,
									getCompTable().getRowCount() - 1);
					getCompTable().revalidate();
					getCompTable().repaint();
				}
			};
		}
		return addCompAction;
	}

	/**
	 * Base for the four table models. Each subclass supplies getList, and setValueAt marks the
	 * methodics dirty and calls calc(), so every edit recomputes at once. Every subclass shown
	 * overrides the column layout, value access and editing, and keeps its own column constants.
	 */
	private abstract class BlackMetTableModel extends
			AbstractPGTableModel implements JTableExt.CheckValueModel {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VOL = 1;
		private static final int COLUMN_W = 2;
		private final int[] COLUMN_WIDTHS = { -1, 200, 200 };
		private String[] COLUMN_TIPS = new String[0];

		public abstract void formColumnTitles();

		private static final long serialVersionUID = 1L;
		private static final int COLUMNS_COUNT = 3;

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

		/**
		 * Filled lazily by formColumnTitles on the first getColumnTitles call.
		 */
		public String[] columnTitles;

		public String[] getColumnTitles() {
			if (columnTitles == null)
				formColumnTitles();
			return columnTitles;
		}

		/**
		 * setEI stores the value and rebuilds the titles through the subclass's formColumnTitles.
		 */
		public String ei = "";

		public void setEI(String value) {
			ei = value;
			formColumnTitles();
		}

		@Override
		public int getRowCount() {
			return getList().size();
		}

		public abstract List<DopInfo> getList();

		/**
		 * A row past the list end, or a null entry, shows as an empty cell. Values are read
		 * through getMD and getWD and written through setM and setW.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_VOL:
						return dopInfo.getMD();
					case COLUMN_W:
						return dopInfo.getWD();
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_VOL:
			case COLUMN_W:
				return Double.class;
			}
			return Object.class;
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
		 * Casts the editor value to Double for the numeric columns; the dirty mark and calc() run
		 * even when the entry is null.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_VOL:
					dopInfo.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_W:
					dopInfo.setW(((Double) aValue).doubleValue());
					break;
				default:
					break;
				}
			}
			getBlackMet().setDirty();
			calc();
		}
	}

	/**
	 * Five-column view of getCompList for mode 0. The source column turns the P flag into a Source
	 * value: P 0 shows as сырье, and anything else as топливо.
	 */
	private class CompTableModel extends BlackMetTableModel {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_SOURCE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EI = 2;
		private static final int COLUMN_VOL = 3;
		private static final int COLUMN_W = 4;
		private static final int COLUMNS_COUNT = 5;
		private String[] COLUMN_TIPS = { "Тип источника углеводорода",
				"Наименование используемового углеводородного сырья и топлива",
				"Единицы измерения расходы",
				"Расход на производство продукции за период",
				"Содержание углерода в углеводородном сырье" };

		@Override
		public void formColumnTitles() {
			if (columnTitles == null)
				columnTitles = new String[COLUMNS_COUNT];
			columnTitles[COLUMN_SOURCE] = "<html>источник углеводорода</html>";
			columnTitles[COLUMN_NAME] = "<html>Наименование</html>";
			columnTitles[COLUMN_EI] = "<html>Ед.изм.</html>";
			columnTitles[COLUMN_VOL] = "<html>Расход на производство,<br> т (RMC<sub>i,k,y</sub>) </html>";
			columnTitles[COLUMN_W] = "<html>Содержание углерода, т (W<sub>C,i,y</sub>) </html>";
		}

		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getCompList();
		}

		private final int[] COLUMN_WIDTHS = { 150, -1, 50, 200, 200 };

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

		/**
		 * This field hides the base class field of the same name. Both formColumnTitles and
		 * getColumnTitles here use this one, so they stay consistent.
		 */
		public String[] columnTitles;

		@Override
		public String[] getColumnTitles() {
			if (columnTitles == null)
				formColumnTitles();
			return columnTitles;
		}

		@Override
		public void setEI(String value) {
			ei = value;
			formColumnTitles();
		}

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_SOURCE:
						return dopInfo.getP() == 0 ? BlackMet.Source.сырье:BlackMet.Source.топливо;
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_EI:
						// The unit is shown through FieldDims.findName with the entry's unit code.
						return FieldDims.findName(dopInfo.getKei(), 0);
					case COLUMN_VOL:
						return dopInfo.getMD();
					case COLUMN_W:
						return dopInfo.getWD();
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_SOURCE:
				return BlackMet.Source.class;
			case COLUMN_NAME:
				return String.class;
			case COLUMN_EI:
				return FieldDim.class;
			case COLUMN_VOL:
			case COLUMN_W:
				return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * Only the unit column is restricted: it is editable only for rows with P equal to 1, and
		 * every other column is always editable.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (columnIndex == COLUMN_EI)
				if (dopInfo.getP() != 1)
					return false;
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_SOURCE:
					// The choice is stored as 0 or 1. The catalogue-selection action is enabled
					// only when the row becomes a fuel.
					dopInfo.setP(((BlackMet.Source) aValue) == BlackMet.Source.сырье ? 0 : 1);
					getSelCompAction().setEnabled(dopInfo.getP() == 1);
					break;
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_EI:
					dopInfo.setKei(((FieldDim) aValue).getKind());
					break;
				case COLUMN_VOL:
					dopInfo.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_W:
					dopInfo.setW(((Double) aValue).doubleValue());
					break;
				default:
					break;
				}
			}
			getBlackMet().setDirty();
			calc();
		}

		@Override
		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
	}

	/**
	 * Five-column view of getUseList for mode 0. The type column treats P as an ordinal of
	 * BlackMet.TypeProd.
	 */
	private class ProdTableModel extends BlackMetTableModel {
		private static final long serialVersionUID = 1L;
		/** Тип производимой продукции */
		private static final int COLUMN_TYPE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EI = 2;
		private static final int COLUMN_VOL = 3;
		private static final int COLUMN_W = 4;
		private static final int COLUMNS_COUNT = 5;
		private final int[] COLUMN_WIDTHS = { 150, -1, 50, 200, 200 };
		private String[] COLUMN_TIPS = { "Вид продуции",
				"Наименование металлургической и сопутствующей продукции, отходов",
				"Единицы измерения", "Выход продукции за период",
				"Содержание углерода в продукте", };
		/**
		 * Fixed headers; formColumnTitles does nothing here, so setEI leaves these unchanged.
		 */
		private String[] COLUMN_NAMES = {
				"Вид продукции",
				"Наименование продукции и ресурсов",
				"Ед.изм.",
				"Выход продукта за период",
				"Содержание углерода в продукте",
		};

		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getUseList();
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
		public void formColumnTitles() {
		}

		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_TYPE:
						// values()[P] is indexed directly, so P must be a valid TypeProd ordinal;
						// for example, P 1 shows the second constant.
						return BlackMet.TypeProd.values()[dopInfo.getP()];
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_EI:
						return FieldDims.findName(dopInfo.getKei(), 0);
					case COLUMN_VOL:
						return dopInfo.getMD();
					case COLUMN_W:
						return dopInfo.getWD();
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TYPE:
				return BlackMet.TypeProd.class;
			case COLUMN_NAME:
				return String.class;
			case COLUMN_EI:
				return FieldDim.class;
			case COLUMN_VOL:
			case COLUMN_W:
				return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_TYPE:
					// Stores the chosen constant's ordinal, the same value getValueAt uses to
					// index back.
					dopInfo.setP(((BlackMet.TypeProd) aValue).ordinal());
					break;
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_EI:
					dopInfo.setKei(((FieldDim) aValue).getKind());
					break;
				case COLUMN_VOL:
					dopInfo.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_W:
					dopInfo.setW(((Double) aValue).doubleValue());
					break;
				}
			}
			getBlackMet().setDirty();
			calc();
		}

		@Override
		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
	}
	/**
	 * Four-column view of getCompList for mode 1, with no source column, so the P flag cannot be
	 * changed from this table. getSelCompAction still branches on P for these rows.
	 */
	private class CompTableModel2 extends BlackMetTableModel {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_EI = 1;
		private static final int COLUMN_VOL = 2;
		private static final int COLUMN_W = 3;
		private static final int COLUMNS_COUNT = 4;
		private String[] COLUMN_TIPS = { "Наименование углеродосодержащего ресурса",
				"Единицы измерения расходы",
				"Расход на производство продукции за период",
				"Содержание углерода в углеродосодержащем ресурсе"
			};

		@Override
		public void formColumnTitles() {
			if (columnTitles == null)
				columnTitles = new String[COLUMNS_COUNT];
			columnTitles[COLUMN_NAME] = "<html>Наименование</html>";
			columnTitles[COLUMN_EI] = "<html>Ед.изм.</html>";
			columnTitles[COLUMN_VOL] = "<html>Расход на производство</html>";
			columnTitles[COLUMN_W] = "<html>Содержание углерода</html>";
		}

		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getCompList();
		}

		private final int[] COLUMN_WIDTHS = { -1, 50, 200, 200 };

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

		public String[] columnTitles;

		@Override
		public String[] getColumnTitles() {
			if (columnTitles == null)
				formColumnTitles();
			return columnTitles;
		}

		@Override
		public void setEI(String value) {
			ei = value;
			formColumnTitles();
		}

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_EI:
						return FieldDims.findName(dopInfo.getKei(), 0);
					case COLUMN_VOL:
						return dopInfo.getMD();
					case COLUMN_W:
						return dopInfo.getWD();
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_EI:
				return FieldDim.class;
			case COLUMN_VOL:
			case COLUMN_W:
				return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Same rule as in CompTableModel: the unit is editable only when P is 1.
			DopInfo dopInfo = getList().get(rowIndex);
			if (columnIndex == COLUMN_EI)
				if (dopInfo.getP() != 1)
					return false;
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_EI:
					dopInfo.setKei(((FieldDim) aValue).getKind());
					break;
				case COLUMN_VOL:
					dopInfo.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_W:
					dopInfo.setW(((Double) aValue).doubleValue());
					break;
				default:
					break;
				}
			}
			getBlackMet().setDirty();
			calc();
		}

		@Override
		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
	}
	/**
	 * Five-column view of getUseList for mode 1. The type column maps P 0 to COut.resource and any
	 * other value to COut.stock, and its header and tip are empty.
	 */
	private class ProdTableModel2 extends BlackMetTableModel {
		private static final long serialVersionUID = 1L;
		/** Тип производимой продукции */
		private static final int COLUMN_TYPE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EI = 2;
		private static final int COLUMN_VOL = 3;
		private static final int COLUMN_W = 4;
		private static final int COLUMNS_COUNT = 5;
		private final int[] COLUMN_WIDTHS = { 150, -1, 50, 200, 200 };
		private String[] COLUMN_TIPS = {
"",
				"Наименование металлургической и сопутствующей продукции, отходов",
				"Единицы измерения", "Выход продукции за период",
				"Содержание углерода в продукте", };
		private String[] COLUMN_NAMES = {
			"",
				"Наименование продукции и ресурсов",
				"Ед.изм.",
				"Выход продукта за период",
				"Содержание углерода в продукте",
		};

		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getUseList();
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
		public void formColumnTitles() {
		}

		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_TYPE:
						return dopInfo.getP() == 0 ? BlackMet.COut.resource:BlackMet.COut.stock;
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_EI:
						return FieldDims.findName(dopInfo.getKei(), 0);
					case COLUMN_VOL:
						return dopInfo.getMD();
					case COLUMN_W:
						return dopInfo.getWD();
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TYPE:
				return BlackMet.COut.class;
			case COLUMN_NAME:
				return String.class;
			case COLUMN_EI:
				return FieldDim.class;
			case COLUMN_VOL:
			case COLUMN_W:
				return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_TYPE:
					// Only resource maps back to 0; any other COut value is stored as 1.
					dopInfo.setP(((BlackMet.COut) aValue) == BlackMet.COut.resource? 0:1);
					break;
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_EI:
					dopInfo.setKei(((FieldDim) aValue).getKind());
					break;
				case COLUMN_VOL:
					dopInfo.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_W:
					dopInfo.setW(((Double) aValue).doubleValue());
					break;
				}
			}
			getBlackMet().setDirty();
			calc();
		}

		@Override
		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
	}

	/**
	 * Resolved relative to this class's package; Class.getResource returns null when the file is
	 * absent.
	 */
	protected URL getHelpUrl() {
		return getClass().getResource("blackmet.htm");
	}

	@Override
	public void setCalcMode(int calcMode) {
	}

	@Override
	protected List<PrintStr> formCalcPage() {
		return null;
	}

	/**
	 * Refreshes only the mode selector; the result field is filled separately by updateOutFields.
	 */
	@Override
	protected void updateFields() {
		updateInFields();
	}

	protected void updateInFields() {
		if (getBlackMet() != null) {
			// Selects the combo item matching prType. JComboBox.setSelectedIndex throws
			// IllegalArgumentException for an index beyond its two items.
			getProccessTypeBox().setSelectedIndex(getBlackMet().getPrType());
		}
	}

	/** Заполняет поля вычисленными параметрами */
	protected void updateOutFields() {
		// Copies the computed CO2 value from the methodics into the read-only field.
		if (getBlackMet() != null) {
			getMassCO2Field().setValue(getBlackMet().getECO2D());
		}
	}

	/**
	 * Выбор способа расчета выбросов
	 */
	private JComboBox<String> getProccessTypeBox() {
		// The mode is applied when the popup closes; a change made without opening the list is
		// applied by the same handler (addChoiceListener).
		if (proccessTypeBox == null) {
			proccessTypeBox = new JComboBox<>();
			// Item order matters: index 0 and index 1 are the prType values that getCalcMetPanel
			// switches on.
			proccessTypeBox
					.addItem("на основе углеродного баланса нефтяного производства");
			proccessTypeBox
					.addItem("на основе раздельного определения выбросов");
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// The new mode is stored before getCalcMetPanel runs so that the rebuild picks
					// the matching tables. calc() runs first, so the totals reflect the chosen
					// mode.
					getBlackMet().setPrType(proccessTypeBox.getSelectedIndex());
					updateFields();
					getBlackMet().setDirty();
					calc();
					getCalcMetPanel();
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			}, () -> getBlackMet().getPrType());
		}
		return proccessTypeBox;
	}

	@Override
	protected void print() {
		try {
			// Recalculating for the report would otherwise leave an unchanged methodics marked as
			// modified, so the previous dirty state is restored when it was clean.
			boolean p = getMethodics().isDirty();
			calc();
			if (!p)// если уже было посчитано заранее
				getMethodics().resetDirty();
			if (getMethodics().getPollutants().size() == 0)
				// если без загрязняющих веществ
				return;
			// Absolute classpath path to the report template.
			URL url = getClass().getResource(
					"/weldalin/ecosafe/air/methodics/png/blackmet/blackmet.jdbr");
			Collection<ReportDataSet> dataSetList = new ArrayList<>();
			BlackMet met = (BlackMet) getMethodics();
			dataSetList.add(new ObjectDataSet("natureuser", getHeader().getNatureUser()));
			dataSetList.add(new ObjectDataSet("header", getHeader()));
			dataSetList.add(new ObjectDataSet("methodics", met));
			// Entries are split by the P flag: 0 goes to the first list of each pair and any other
			// value to the second. For example, a resource entry with P 1 lands in list112.
			List<DopInfo> list111 = new ArrayList<>();
			List<DopInfo> list112 = new ArrayList<>();
			List<DopInfo> list121 = new ArrayList<>();
			List<DopInfo> list122 = new ArrayList<>();
			
			for(DopInfo item:met.getCompList()) {
				if(item.getP()==0)
					list111.add(item);
				else 
					list112.add(item);
			}
			for(DopInfo item:met.getUseList()) {
				if(item.getP()==0)
					list121.add(item);
				else 
					list122.add(item);
				
			}
			
			dataSetList.add(new IterableDataSet("list111", list111));
			dataSetList.add(new IterableDataSet("list112", list112));
			dataSetList.add(new IterableDataSet("list121", list121));
			dataSetList.add(new IterableDataSet("list122", list122));
			
			
			// getUseList is split again with the same rule into list22 and list23, while list21
			// receives the whole getCompList unsplit.
			List<DopInfo> list22 = new ArrayList<>();
			List<DopInfo> list23 = new ArrayList<>();
			for(DopInfo item:met.getUseList()) {
				if(item.getP()==0)
					list22.add(item);
				else 
					list23.add(item);
				
			}
			
			dataSetList.add(new IterableDataSet("list21", met.getCompList()));
			dataSetList.add(new IterableDataSet("list22", list22));
			dataSetList.add(new IterableDataSet("list23", list23));
			dataSetList.add(new IterableDataSet("polls", met.getPollutants()));
			// vars is an inherited field passed through to the report unchanged.
			showReport(url, dataSetList, vars, true);
		} catch (LoadReportException e) {
			// Report loading failures are shown to the user instead of being thrown.
			showError(e);
		}
	}
}
