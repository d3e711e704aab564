/*
 * Builds the Swing screen for the CO2 emission calculation of ferroalloy production, with two
 * editable tables under a formula line and a read-only result field. The tables show the Ferro
 * object's comp list (carbon-bearing raw materials and fuels) and use list (products, by-products
 * and waste) through the CompTableModel and ProdTableModel inner models. Toolbar actions, popup
 * menus and double-clicks add, delete or re-pick rows: selectObject picks the item and addTableRec
 * turns it into a DopInfo. A cell edit marks the Ferro dirty and calls calc(), which recomputes
 * and then refreshes the result field. formCalcPage turns the same lists into numbered rows for
 * the printed report.
 */
package weldalin.ecosafe.air.methodics.png.ferro.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.ferro.Ferro;
import weldalin.ecosafe.air.methodics.png.ferro.Ferro.Source;
import weldalin.ecosafe.air.methodics.png.ferro.Ferro.TypeProd;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDim;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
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

/**
 * Most Swing parts are built lazily by their getters and kept in the fields below, so
 * getCalcMetPanel can rebuild the layout many times and reuse the same tables, models and actions.
 */
public class FerroPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	private JPanel topPanel;
	private JPanel calcPanel;
	private JComboBox<String> proccessTypeBox;
	private JPanel compPanel;
	private MethodicsBaseAction delCompAction;
	private MethodicsBaseAction addCompAction;
	private JScrollPane compScroll;
	private JTableExt compTable;
	/**
	 * Holds a CompTableModel, built by getCompTableModel and read by the comp table's listeners.
	 */
	private FerroTableModel compTableModel;
	private JPanel prodPanel;
	private JScrollPane ProdScroll;
	private JTableExt prodTable;
	/**
	 * Holds a ProdTableModel, built by getProdTableModel.
	 */
	private FerroTableModel prodTableModel;
	private MethodicsBaseAction delUseAction;
	private MethodicsBaseAction addProdAction;
	private MethodicsBaseAction selCompAction;
	private MethodicsBaseAction selProdAction;
	private JScrollPane Prod1Scroll;
	private JScrollPane comp1Scroll;
	/**
	 * Output only: getMassCO2Field makes it non-editable, and updateOutFields writes the value
	 * after each calc().
	 */
	private NumericField massCO2Field;
	/**
	 * Backs the "Топливо" toolbar button; the comp table's selection listener enables it only for
	 * a selected row with P == 1 that came from classifier data.
	 */
	private MethodicsBaseAction openCalcAction;
	

	/**
	 * Создает панель расчета выбросов от производства ферросплавов
	 * @throws DaoException 
	 */
	public FerroPanel(CalcTaskView view) throws DaoException {
		super(view);
		// Runs after the view-taking superclass constructor, so the divider position is set on the
		// finished panel.
		setDividerLocation(300);
	}

	protected FerroPanel() {
		// Builds without a view and calls initialize() directly instead of the view-taking
		// superclass constructor.
		initialize();
	}

	public Ferro getFerro() {
		// The cast throws ClassCastException if the panel's methodics object is not a Ferro.
		return (Ferro) getMethodics();
	}

	@Override
	protected JPanel getCalcMetPanel() {
		// When the panel already exists, each child is removed first, so a repeated call re-adds
		// the same lazily built parts without duplicating them.
		if (calcPanel != null) {						
			for (Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		// The layout is read back from the panel, so a reused panel also has its four column
		// widths and weights reset. Only the first two columns get any extra width, 0.1 each.
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] { 100, 100, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.0, 0.0 };

		GridBagConstraints c = getNewBag(0, 0);
		// weighty 0 keeps the table rows from growing vertically. The blank label added later with
		// weighty 1 takes the leftover height and pushes the content to the top.
		c.weighty=0;
		c.gridy = 0;
		addCompTab(c);
		c.gridy++;
		addProdTab(c);		
		c.gridy++;
		// The formula adds raw-material carbon (RMC·W) and fuel carbon (FC·W), subtracts product
		// carbon (P·W) and by-product carbon (SP·W), and multiplies the difference by 3,664. The
		// result goes into the mass CO2 field, labelled in tonnes of CO2.
		addStr(calcPanel, "Выброс CO<sub>2</sub>", "E_{CO_2,y}=\\bigg[\\bigg(\\sum_i(RMC_{i,y}*W_{C,i,y})+\\sum_j(FC_{j,y}*W_{C,j,y})\\bigg)-\\\\"
				+ " \\bigg(\\sum_k(P_{k,y}*W_{C,k,y})+\\sum_l(SP_{l,y}*W_{C,l,y})\\bigg)\\bigg]*3,664", getMassCO2Field(), "т СО2", c);
		c.gridy++;
		c.weighty=1;
		calcPanel.add(new JLabel(" "), c);
		// The children changed after the panel may already be on screen, so layout and painting
		// are redone by hand.
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}

	private NumericField getMassCO2Field() {
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}

		return massCO2Field;
	}

	/**
	 * The panel and its toolbar are built once. Every layout rebuild re-adds the same panel across
	 * all four columns, in the row that c.gridy holds on entry.
	 */
	private void addCompTab(GridBagConstraints c) {
		if (compPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			// The add button opens the popup from getAdd1Menu instead of acting at once. The
			// delete and fuel buttons work on the selected comp-table row.
			dopInfoToolBar.add(getAddRecord(getAdd1Menu(1)));
			dopInfoToolBar.add(getToolButton(getDelCompAction(), "Удаление"));
			dopInfoToolBar.add(getToolButton(getShowEditDialogAction(), "Топливо"));

			compPanel = createTablePanel("Используемое углеродосодержащее сырье и топливо", 250, dopInfoToolBar, getCompTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(compPanel, c);

	}

	@SuppressWarnings("serial")
	private Action getShowEditDialogAction() {
		// On trigger, the action reads the selected row as an index into the comp list. For a fuel
		// row (P == 1) taken from classifier data, it opens FuelDialog with the row's fuel. A
		// cancelled dialog returns null and the old fuel is kept. The model is recalculated either
		// way.
		if (openCalcAction == null) {
			openCalcAction = new MethodicsBaseAction("open_calc") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo currentDopInfo = getFerro().getCompList().get(getCompTable().getSelectedRow());

					if (currentDopInfo.getP() == 1 && currentDopInfo.isClassifierData()) {

						Fuel f = FuelDialog.getFuelDialog(FerroPanel.this, currentDopInfo.getFuel());
						if (f != null) {
							currentDopInfo.setFuel(f);
						}
						calc();
						getCompTable().revalidate();
						getCompTable().repaint();
					}
				}
			};
			// Starts disabled until the selection listener in getCompTable finds a qualifying row.
			openCalcAction.setEnabled(false);
		}
		return openCalcAction;
	}

	@SuppressWarnings("serial")
	private JPopupMenu getAdd1Menu(int index) {
		JPopupMenu addMenu = new JPopupMenu();
		Action action1 = getAddTabAction(1);
		// "Name" is the key of Action.NAME, so this sets the menu item's visible label.
		action1.putValue("Name", "Табличные данные: топливо");
		addMenu.add(action1);

		action1 = getAddTabAction(2);
		action1.putValue("Name", "Табличные данные: сырье");
		addMenu.add(action1);

		addMenu.add(getAddManualAction(index));
		return addMenu;
	}

	@Override
	protected void addTableRec(int index, Object item) {
		if (index == 1) {
			DopInfo dopInfo = new DopInfo();
			dopInfo.setP(1);
			// Only a non-null item sets classifierData. A null item leaves an own row, which
			// CompTableModel.isCellEditable opens fully for editing.
			if (item != null) {
				if (item instanceof Fuel) {
					dopInfo.setFuel((Fuel) item);
				}
				if (item instanceof FuelKind) {
					dopInfo.setFuelKind((FuelKind) item);
				}
				dopInfo.setClassifierData(true);
			}
			if (index == 1) {
				getFerro().getCompList().add(dopInfo);
				getFerro().setDirty();
				getCompTable().revalidate();
				getCompTable().repaint();
			}
		} else {
			DopInfo dopInfo = new DopInfo();
			if (item != null) {
				// For every index other than 1, a non-null item must be a Map whose "NAME" entry
				// is a String; anything else fails the cast.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) item;

				dopInfo.setClassifierData(true);
				dopInfo.setName((String) map.get("NAME"));
			}
			if (index == 2) {// Сырьё
				dopInfo.setP(0);
				getFerro().getCompList().add(dopInfo);
				getFerro().setDirty();
				getCompTable().revalidate();
				getCompTable().repaint();
			}
			if (index == 3 || index == 4) {
				dopInfo.setP(index - 3);
				getFerro().getUseList().add(dopInfo);
				getFerro().setDirty();
				getProdTable().revalidate();
				getProdTable().repaint();
			}
		}
	}

	@Override
	protected Object selectObject(int index) {
		if (index == 1) {
			return FuelDialog.getFuelDialog(this, new Fuel());
		} else if (index == 2 || index == 3) {
			return selectClassifierObject(Classifiers.getFerroProdClassifierView());
		}
		return null;
	}

	private void addProdTab(GridBagConstraints c) {
		if (prodPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			// The add button here takes index 3 directly, with no popup menu, so rows added from
			// it start with P = 0 in the use list.
			dopInfoToolBar.add(getAddRecord(3));
			dopInfoToolBar.add(getToolButton(getDelProdAction(), "Удаление"));

			prodPanel = createTablePanel("Производимая металлургическая продукция, сопутствующая продукция и отходы", 250, dopInfoToolBar, getProdTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(prodPanel, c);
	}

	private JTableExt getCompTable() {
		if (compTable == null) {
			// The comp table is built once and kept. Its column 0 and column 2 editors line up
			// with CompTableModel's source and unit columns.
			compTable = createTable(getCompTableModel(), 40);
			compTable.setCellSelectionEnabled(true);
			JComboBox<Source> combo = new JComboBox<Source>(Source.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			compTable.getColumnModel().getColumn(0).setCellEditor(editor);
			// The unit list is copied into an array because this JComboBox constructor takes an
			// array.
			FieldDim[] list = new FieldDim[FieldDims.getList().size()];
			for (int i = 0; i < list.length; i++) {
				list[i] = FieldDims.getList().get(i);
			}
			JComboBox<FieldDim> comboEI = new JComboBox<FieldDim>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			compTable.getColumnModel().getColumn(2).setCellEditor(editorEI);

			compTable.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// A double-click follows the same steps as the fuel action. It is guarded by a
					// non-empty list and a valid selection, so an empty table or a click with no
					// selection does nothing.
					if (e.getClickCount() == 2 && getCompTableModel().getList().size() > 0 && compTable.getSelectedRow() >= 0) {
						DopInfo info = getCompTableModel().getList().get(compTable.getSelectedRow());
						if (info.getP() == 1 && info.isClassifierData()) {

							Fuel f = FuelDialog.getFuelDialog(FerroPanel.this, info.getFuel());
							if (f != null) {
								info.setFuel(f);
							}
							calc();
							getCompTable().revalidate();
							getCompTable().repaint();
						}
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}

				@Override
				public void mouseReleased(MouseEvent e) {
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}
			});
			// The fuel action is enabled only when the selected row has P == 1 and classifier
			// data, the same test the action and the double-click apply.
			compTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					// The action is disabled whenever the selection becomes empty.
					if (getCompTableModel().getList().size() > 0 && compTable.getSelectedRow() >= 0) {
						DopInfo info = getCompTableModel().getList().get(compTable.getSelectedRow());
						getShowEditDialogAction().setEnabled(info.getP() == 1 && info.isClassifierData());
					} else {
						getShowEditDialogAction().setEnabled(false);
					}
				}
			});
		}
		return compTable;
	}

	private JTableExt getProdTable() {
		if (prodTable == null) {
			// Column 0 edits through a TypeProd combo and column 2 through the unit combo,
			// matching ProdTableModel's type and unit columns.
			prodTable = createTable(getProdTableModel(), 40);
			prodTable.setCellSelectionEnabled(true);
			JComboBox<TypeProd> combo = new JComboBox<TypeProd>(TypeProd.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			prodTable.getColumnModel().getColumn(0).setCellEditor(editor);
			FieldDim[] list = new FieldDim[FieldDims.getList().size()];
			for (int i = 0; i < list.length; i++) {
				list[i] = FieldDims.getList().get(i);
			}
			JComboBox<FieldDim> comboEI = new JComboBox<FieldDim>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			prodTable.getColumnModel().getColumn(2).setCellEditor(editorEI);
		}
		return prodTable;
	}

	@SuppressWarnings("serial")
	private Action getDelProdAction() {
		if (delUseAction == null) {
			delUseAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int index = getProdTable().getSelectedRow();
					if (index >= 0) {

						DopInfo info = getFerro().getUseList().get(index);
						if (JOptionPane.showConfirmDialog(FerroPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// Removal is by object: the element is fetched by index first, then
							// passed to remove.
							getFerro().getUseList().remove(info);
							calc();
							getProdTable().revalidate();
							if (index >= getFerro().getUseList().size() && getFerro().getUseList().size() > 0) {
								index--;
								getProdTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getProdTable().clearSelection();
							}
							getProdTable().revalidate();
						}
					}
				}
			};
		}
		return delUseAction;
	}

	@SuppressWarnings("serial")
	private Action getAddProdAction() {
		if (addProdAction == null) {
			addProdAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					DopInfo dopInfo = new DopInfo();
					getFerro().getUseList().add(dopInfo);
					getProdTable().getSelectionModel().setSelectionInterval(getFerro().getUseList().size() - 1, getFerro().getUseList().size() - 1);
					getProdTable().revalidate();
					getProdTable().repaint();
				}
			};
		}
		return addProdAction;
	}

	private JScrollPane getProdTableScroll() {
		if (ProdScroll == null) {
			ProdScroll = new JScrollPane();
			ProdScroll.setViewportView(getProdTable());
		}
		return ProdScroll;
	}

	@SuppressWarnings("unused")
	private JScrollPane getProd1TableScroll() {
		if (Prod1Scroll == null) {
			Prod1Scroll = new JScrollPane();
			Prod1Scroll.setViewportView(getProdTable());
		}
		return Prod1Scroll;
	}

	/**
	 * Built once, so both the prod table and its scroll pane share one model.
	 */
	private FerroTableModel getProdTableModel() {
		if (prodTableModel == null) {
			prodTableModel = new ProdTableModel();
		}
		return prodTableModel;
	}

	private Component getCompTableScroll() {
		if (compScroll == null) {
			compScroll = new JScrollPane();
			compScroll.setViewportView(getCompTable());
		}
		return compScroll;
	}

	private FerroTableModel getCompTableModel() {
		if (compTableModel == null) {
			compTableModel = new CompTableModel();
		}
		return compTableModel;
	}

	@SuppressWarnings("unused")
	private Component getComp1TableScroll() {
		if (comp1Scroll == null) {
			comp1Scroll = new JScrollPane();
			comp1Scroll.setViewportView(getCompTable());
		}
		return comp1Scroll;
	}

	/**
	 * The same delete and reselect steps as the product delete action, applied to the comp list
	 * and comp table.
	 */
	private Action getDelCompAction() {
		if (delCompAction == null) {
			delCompAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int index = getCompTable().getSelectedRow();
					if (index >= 0) {

						DopInfo info = getFerro().getCompList().get(index);
						if (JOptionPane.showConfirmDialog(FerroPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getFerro().getCompList().remove(info);
							calc();
							getCompTable().revalidate();
							if (index >= getFerro().getCompList().size() && getFerro().getCompList().size() > 0) {
								index--;
								getCompTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getCompTable().clearSelection();
							}
							getCompTable().revalidate();
						}
					}
				}
			};
		}
		return delCompAction;
	}

	private Action getAddCompAction() {
		if (addCompAction == null) {
			addCompAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					DopInfo dopInfo = new DopInfo();
					getFerro().getCompList().add(dopInfo);
					// The last row is found through getRowCount, which the comp model reports as
					// the comp list size.
					getCompTable().getSelectionModel().setSelectionInterval(getCompTable().getRowCount() - 1, getCompTable().getRowCount() - 1);
					getCompTable().revalidate();
					getCompTable().repaint();
				}
			};
		}
		return addCompAction;
	}

	/**
	 * Puts the label in column 0 and the process-type combo in columns 1–2 of the calc panel.
	 */
	private void addProccessType(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 1;
		calcPanel.add(new JLabel("<html>Расчет выбросов CO<sub>2</sub></html>"), c);

		c.gridx = 1;
		c.gridwidth = 2;
		calcPanel.add(getProccessTypeBox(), c);
	}

	/**
	 * The combo's index is stored as Ferro's prType: 0 is the empty entry, 1 the carbon-balance
	 * method, 2 separate determination. The supplier passed last gives addChoiceListener the
	 * current prType.
	 */
	private JComboBox<String> getProccessTypeBox() {
		if (proccessTypeBox == null) {
			proccessTypeBox = new JComboBox<String>();
			proccessTypeBox.addItem("");
			proccessTypeBox.addItem("на основе углеродного баланса нефтяного производства");
			proccessTypeBox.addItem("на основе раздельного определения выбросов");
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// The process type is saved when the popup closes; a change made with the list
					// closed is saved by the same handler (addChoiceListener).
					getFerro().setPrType(proccessTypeBox.getSelectedIndex());
					// updateFields sets the combo back from the prType just stored, so the list
					// and the model stay in step.
					updateFields();
					getFerro().setDirty();
					calc();
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			}, () -> getFerro().getPrType());

		}
		return proccessTypeBox;
	}

	protected URL getHelpUrl() {
		// Resolved next to this class's package; Class.getResource returns null when the file is
		// missing.
		return this.getClass().getResource("ferro.htm");
	}

	@Override
	public void calc() {
		super.calc();
		updateOutFields();
	}

	@Override
	protected void updateFields() {
		updateInFields();
	}

	protected void updateInFields() {
		// Guards against being called before a Ferro methodics object is attached.
		if (getFerro() != null) {
			getProccessTypeBox().setSelectedIndex(getFerro().getPrType());
		}
	}

	protected void updateOutFields() {
		if (getFerro() != null) {
			// The screen shows getECO2D, while the printed report uses getECO2.
			getMassCO2Field().setValue(getFerro().getECO2D());
		}
	}

	@Override
	public void setCalcMode(int calcMode) {
	}

	/**
	 * Base model for three columns (name, quantity, carbon content) over a list that each subclass
	 * supplies. Both shown subclasses override most members to use five columns. Every setValueAt
	 * marks the model dirty and recalculates.
	 */
	private abstract class FerroTableModel extends AbstractPGTableModel {

		private static final long serialVersionUID = 1L;
		private static final int COLUMNS_COUNT = 3;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VOL = 1;
		private static final int COLUMN_W = 2;

		private final int[] COLUMN_WIDTHS = new int[] { -1, 200, 200 };
		private String[] COLUMN_TIPS = new String[] {};

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		@Override
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public abstract void formColumnTitles();

		public String[] columnTitles;

		public String[] getColumnTitles() {
			// Titles are built on first request, by the subclass's formColumnTitles.
			if (columnTitles == null) {
				formColumnTitles();
			}
			return columnTitles;
		}

		public String ei = "";

		/**
		 * Stores the value and rebuilds the titles.
		 */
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

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// setDirty and calc run even when the row is null or the column is unknown.
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_VOL:
					dopInfo.setM((Double) aValue);
					break;
				case COLUMN_W:
					dopInfo.setW((Double) aValue);
					break;
				}
			}
			getFerro().setDirty();
			calc();
		}

	}

	/**
	 * Five-column model over Ferro's comp list. The Source column is derived from P, and the unit
	 * column from the row's kei code.
	 */
	private class CompTableModel extends FerroTableModel {

		private static final long serialVersionUID = 1L;
		private static final int COLUMNS_COUNT = 5;
		private static final int COLUMN_SOURCE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EI = 2;
		private static final int COLUMN_VOL = 3;
		private static final int COLUMN_W = 4;

		private String[] COLUMN_TIPS = new String[] { "Тип источника углеводорода", "Наименование используемового углеводородного сырья и топлива",
				"Единицы измерения расходы", "Расход на производство продукции за период", "Содержание углерода в углеводородном сырье" };

		@Override
		public void formColumnTitles() {
			if (columnTitles == null) {
				columnTitles = new String[COLUMNS_COUNT];
			}
			columnTitles[COLUMN_SOURCE] = "<html>источник углеводорода</html>";
			columnTitles[COLUMN_NAME] = "<html>Наименование</html>";
			columnTitles[COLUMN_EI] = "<html>Ед.изм.</html>";
			columnTitles[COLUMN_VOL] = "<html>Расход на производство,<br> (RMC<sub>i,k,y</sub>/FC<sub>j,k,y</sub>) </html>";
			columnTitles[COLUMN_W] = "<html>Содержание углерода,<br> т C/ед (W<sub>C,i,y</sub>/W<sub>C,j,y</sub>) </html>";
		}

		public List<DopInfo> getList() {
			return getFerro().getCompList();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		private final int[] COLUMN_WIDTHS = new int[] { 150, -1, 50, 200, 200 };

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		@Override
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		/**
		 * This field hides the base class field of the same name, so this model's formColumnTitles
		 * and getColumnTitles both work on this copy.
		 */
		public String[] columnTitles;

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
						// The stored kei code is turned into a unit name here; setValueAt stores
						// FieldDim.getKind() back as kei.
						return FieldDims.findName(dopInfo.getKei(), 0);
					case COLUMN_SOURCE:
						// P == 0 shows as сырье. Any other P shows as топливо, the same mapping
						// setValueAt reverses.
						return dopInfo.getP() == 0 ? Source.сырье : Source.топливо;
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
			case COLUMN_SOURCE:
				return Source.class;
			case COLUMN_VOL:
			case COLUMN_W:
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
			// Example: a classifier fuel row with a fuel set is fully locked. A classifier
			// raw-material row is editable only in column 3, the quantity column.
			DopInfo dopInfo = getList().get(rowIndex);
			if (!dopInfo.isClassifierData())// Собственные записи всегда открыты
				// для редактирования
				return true;
			if (dopInfo.getP() == 1)// Записи из классификатора разрешено
				// редактировать здесь, только если не задано топливо
				return !(dopInfo.getFuel() != null);
			if (dopInfo.getP() == 0) {// Записи из классификатора разрешено
				// редактировать здесь, только объем
				if (columnIndex != COLUMN_VOL)
					return false;
				return true;
			}
			// A classifier row whose P is neither 0 nor 1 is not editable in any column.
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_VOL:
					dopInfo.setM((Double) aValue);
					break;
				case COLUMN_W:
					dopInfo.setW((Double) aValue);
					break;
				case COLUMN_EI:
					dopInfo.setKei(((FieldDim) aValue).getKind());
					break;
				case COLUMN_SOURCE:
					// Selecting сырье stores P = 0 and anything else stores 1. This can move a row
					// between the raw-material and fuel sections of the report.
					dopInfo.setP((Source) aValue == Source.сырье ? 0 : 1);
					break;
				}
			}
			getFerro().setDirty();
			calc();
		}

	}

	/**
	 * Five-column model over Ferro's use list. P is stored as a TypeProd ordinal, and the titles
	 * are fixed.
	 */
	private class ProdTableModel extends FerroTableModel {

		private static final long serialVersionUID = 1L;
		private static final int COLUMNS_COUNT = 5;
		private static final int COLUMN_TYPE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EI = 2;
		private static final int COLUMN_VOL = 3;
		private static final int COLUMN_W = 4;

		private String[] COLUMN_TIPS = new String[] { "Вид продуции", "Наименование металлургической и сопутствующей продукции, отходов",
				"Единицы измерения", "Выход продукции за период", "Содержание углерода в продукте" };
		private String[] COLUMN_NAMES = new String[] { "Вид продукции", "Наименование продукции и ресурсов", "Ед.изм.",
				"<html>Выход продукта за период,<br> (P<sub>k,y</sub>/SP<sub>l,k,y</sub>) </html>",
				"<html>Содержание углерода в продукте,<br> т C/ед (W<sub>C,k,y</sub>/W<sub>C,l,y</sub>) </html>" };

		public List<DopInfo> getList() {
			return getFerro().getUseList();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		private final int[] COLUMN_WIDTHS = new int[] { 150, -1, 50, 200, 200 };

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
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_VOL:
						return dopInfo.getMD();
					case COLUMN_W:
						return dopInfo.getWD();
					case COLUMN_TYPE:
						// P is used as an index into TypeProd.values(), so it must be a valid
						// ordinal. Example: P = 1, as addTableRec gives for index 4, shows the
						// second TypeProd constant.
						return TypeProd.values()[dopInfo.getP()];
					case COLUMN_EI:
						return FieldDims.findName(dopInfo.getKei(), 0);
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
			case COLUMN_TYPE:
				return TypeProd.class;
			case COLUMN_VOL:
			case COLUMN_W:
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
			DopInfo dopInfo = getList().get(rowIndex);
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
				case COLUMN_VOL:
					dopInfo.setM((Double) aValue);
					break;
				case COLUMN_W:
					dopInfo.setW((Double) aValue);
					break;
				case COLUMN_EI:
					dopInfo.setKei(((FieldDim) aValue).getKind());
					break;
				case COLUMN_TYPE:
					// Stores the ordinal, the inverse of the lookup in getValueAt.
					dopInfo.setP(((TypeProd) aValue).ordinal());
					break;
				}
			}
			getFerro().setDirty();
			calc();
		}

	}

	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		int nStr = 1;
		reportTitle = "Расчет выбросов парниковых газов от процессов производства ферросплавов ";
		int addStr = 1;
		result.add(new PrintStr(nStr, "Используемое углеродосодержащее сырье", " ", " ", ""));
		for (DopInfo info : getFerro().getCompList()) {
			// Section 1 lists comp-list rows with P == 0; section 2 takes P == 1, so comp rows
			// with any other P appear in neither section.
			if (info.getP() == 0) {
				result.add(new PrintStr(nStr + "." + addStr, "Расход " + info.getName() + "на производство " + info.getName(), "RMC<sub>" + addStr + ",k,y</sub>",
						info.getKeiName(), info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в " + info.getName(), "W<sub>C," + addStr + "</sub>", "т С/" + info.getKeiName(),
						info.getW() + ""));
				addStr++;
			}
		}
		nStr++;
		addStr = 1;
		result.add(new PrintStr(nStr, "Используемое углеродосодержащее топливо", " ", " ", ""));
		for (DopInfo info : getFerro().getCompList()) {
			if (info.getP() == 1) {
				result.add(new PrintStr(nStr + "." + addStr, "Расход " + info.getName() + "на производство " + info.getName(), "FC<sub>" + addStr + ",k,y</sub>", info.getKeiName(),
						info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в " + info.getName(), "W<sub>C," + addStr + "</sub>", "т С/" + info.getKeiName(),
						info.getW() + ""));
				addStr++;
			}
		}
		nStr++;
		addStr = 1;
		result.add(new PrintStr(nStr, "Производимая металлургическая продукция", " ", " ", ""));
		for (DopInfo info : getFerro().getUseList()) {
			// Section 3 lists use-list rows with P == 0; section 4 takes P >= 1.
			if (info.getP() == 0) {
				result.add(new PrintStr(nStr + "." + addStr, "Выход продукции " + info.getName(), "P<sub>" + addStr + ",y</sub>", info.getKeiName(), info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в " + info.getName(), "W<sub>C," + addStr + "</sub>", "т С/" + info.getKeiName(),
						info.getW() + ""));
				addStr++;
			}
		}
		nStr++;
		addStr = 1;
		result.add(new PrintStr(nStr, "Сопутствующая продукция и отходы", " ", " ", ""));
		for (DopInfo info : getFerro().getUseList()) {
			if (info.getP() >= 1) {
				result.add(new PrintStr(nStr + "." + addStr, "Выход " + info.getName(), "P<sub>" + addStr + ",y</sub>", info.getKeiName(), info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в " + info.getName(), "W<sub>C," + addStr + "</sub>", "т С/" + info.getKeiName(),
						info.getW() + ""));
				addStr++;
			}
		}
		nStr++;
		// The total row uses getECO2, not the getECO2D value shown on screen.
		result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", getFerro().getECO2() + ""));
		return result;
	}

}
