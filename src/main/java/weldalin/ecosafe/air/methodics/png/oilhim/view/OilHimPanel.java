/*
 * A Swing panel that edits an OilHim model. It computes CO2 emissions in one of two modes, chosen
 * by a combo box whose index is stored as the model's prType. In mode 0 (carbon balance) it shows
 * a feedstock table backed by compList and a product table backed by useList. In mode 1 it shows a
 * table of linked calculations backed by metList, each carrying a CO2 figure read through a DAO.
 * Table edits, dialogs and add or delete actions all change those DopInfo lists in place and then
 * call calc, which also refreshes the read-only total field. formCalcPage turns the same lists
 * into numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.oilhim.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.AbstractCallParam;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CallerListener;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsDetail;
import weldalin.ecosafe.air.methodics.MethodicsParser;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.combustion.dao.CombustionDAO;
import weldalin.ecosafe.air.methodics.png.fakel.dao.FakelDAO;
import weldalin.ecosafe.air.methodics.png.fugout.dao.FugOutDAO;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDim;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.oilhim.OilHim;
import weldalin.ecosafe.air.methodics.png.view.FuelDialog;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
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
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every accessor goes through getOilHim, so the panel only works when the inherited getMethodics
 * returns an OilHim. Most handlers also assume it is non-null; only the layout and the feedstock
 * model check for null.
 */
public class OilHimPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Built on the first getCalcMetPanel call. Later calls empty and refill the same JPanel, so
	 * callers always get one instance back.
	 */
	private JPanel calcPanel;

	/**
	 * The item index equals OilHim prType: item 0 is the carbon-balance method and item 1 is the
	 * separate-determination method. Adding items in a different order would swap the modes.
	 */
	private JComboBox<String> proccessTypeBox;
	private JPanel compPanel;
	private MethodicsBaseAction delCompAction;
	private MethodicsBaseAction addCompAction;
	private JScrollPane compScroll;
	private JTableExt compTable;
	private CompTableModel compTableModel;
	private JPanel prodPanel;
	private JScrollPane ProdScroll;
	private JTableExt prodTable;
	private ProdTableModel prodTableModel;
	private MethodicsBaseAction delUseAction;
	private MethodicsBaseAction addProdAction;
	private JTableExt metTable;
	private MetTableModel metTableModel;
	private JPanel metTabPanel;
	private JScrollPane calcScroll;
	private MethodicsBaseAction delCalcAction;
	private MethodicsBaseAction addCalcAction;
	private ArrayList<CallerListener> methodicsListenerList;
	/**
	 * A single read-only field that both layouts share. It shows getOilHim().getECO2D() and is
	 * refreshed only through updateOutFields.
	 */
	private NumericField eco2Field;
	/**
	 * The three open actions start disabled. The selection listeners of their tables enable them,
	 * or the listener of the methodics table does so directly.
	 */
	private MethodicsBaseAction openCalcAction;
	private MethodicsBaseAction openCompAction;
	private MethodicsBaseAction openProdAction;

	/**
	 * The parameter object that selectMethodics hands to
	 * getMethodicsShell().selectSingleMethodics. It carries the methodics code, the id of the
	 * calculation to preselect (0 when there is none), an optional callback listener and an
	 * editable flag. It is always marked selectable.
	 */
	private class CallParam extends AbstractCallParam implements ICallParam {

		private CallerListenerExt listener;

		private boolean editable;

		/**
		 * The id and the code go through the inherited setters, while the listener and the
		 * editable flag live in this subclass.
		 */
		public CallParam(int kind, long id, CallerListenerExt listener, boolean editable) {
			super();
			this.editable = editable;
			setId(id);
			setMetCode(kind);
			setSelectable(true);
			this.listener = listener;
		}

		public CallerListenerExt getListener() {
			return listener;
		}

		public boolean isEditable() {
			return this.editable;
		}

		/**
		 * The emission unit is always reported as 0, whatever was passed to the setter.
		 */
		public long getEmissionUnitId() {
			return 0L;
		}
		
		public void setEmissionUnitId(long emissionUnitId){
			
		}

	}

	/**
	 * Delegates construction to PngTaskPanel with the view and then sets the divider to 300
	 * pixels. Unlike the no-argument constructor, it does not call initialize here.
	 */
	public OilHimPanel(CalcTaskView view) throws DaoException {
		super(view);
		this.setDividerLocation(300);
	}

	/**
	 * Used without a view. It calls initialize itself.
	 */
	protected OilHimPanel() {
		super();
		initialize();
	}

	/**
	 * A plain cast of the inherited methodics. It throws ClassCastException if a different
	 * methodics type is attached, and returns null when none is.
	 */
	public OilHim getOilHim(){
		return (OilHim) getMethodics();
	}
	
	@Override
	protected JPanel getCalcMetPanel() {
		if (calcPanel != null) {
			// getComponents returns an array snapshot, so removing components inside this loop
			// does not skip any of them.
			for (Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		// The layout is fetched again so that the first call and later calls set column widths and
		// weights on the same object.
		GridBagLayout gridBagLayout = (GridBagLayout) this.calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] { 200, 200, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.0, 0.0 };

		GridBagConstraints c = getNewBag(0, 0);
		c.weightx = 0;
		c.weighty = 0;
		addStr(calcPanel, "<html>Расчет выбросов CO<sub>2</sub></html>", "", getProccessTypeBox(), "", c);
		c.gridy++;
		// With no model attached, only the mode combo and the filler row are laid out.
		if (getOilHim() != null) {
			// Mode 0 shows the feedstock table, the product table and the balance formula, whose
			// result goes in the shared CO2 field. The table panels are cached, so only their
			// placement is redone.
			if (getOilHim().getPrType() == 0) {
				addCompTab(c);
				c.gridy++;
				addProdTab(c);
				c.gridy++;
				addStr(calcPanel,
						"<html>Выбросы CO<sub>2</sub> от производства нефтехимической продукции за период</html>",
						"E_{CO2,y} = \\bigg[\\sum_{k=1}^m(RMC_{k,j,y}*W_{C,k,y})-\\\\ \\bigg(\\sum_{i=1}^n(PP_{i,y}*W_{C,i,y})+\\sum_{j=1}^l(SP_{j,i,y}*W_{C,j,y}\\bigg)\\bigg]*3.664",
						getECO2Field(), "<html>т CO<sub>2</sub></html>", c);
			}
			// Mode 1 shows the list of linked calculations and a total that is the sum of the
			// stationary, fugitive and flare contributions. A prType other than 0 or 1 leaves only
			// the combo and the filler.
			if (getOilHim().getPrType() == 1) {
				addMetTab(c);
				c.gridy++;
				addStr(calcPanel,
						"<html>Выбросы CO<sub>2</sub> от производства нефтехимической продукции за период</html>",
						"E_{CO2,y} = E_{CO2,стац,y}+E_{CO2,фугитив,y}+E_{CO2,факел,y}", getECO2Field(),
						"<html>т CO<sub>2</sub></html>", c);
			}
		}

		c.gridy++;
		// The blank label has vertical weight 0.1, so leftover height goes below the content
		// rather than stretching the rows above it.
		c.weighty = 0.1;
		calcPanel.add(new JLabel(" "), c);
		if (getOilHim() != null) {
			// Keeps the combo in step with the model when the panel is rebuilt for a model loaded
			// elsewhere.
			getProccessTypeBox().setSelectedIndex(getOilHim().getPrType());
		}
		// Components were removed and added on a panel that may already be on screen, so layout
		// must be redone and the panel repainted.
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}

	/**
	 * Created lazily and never editable. Its value only ever comes from updateOutFields.
	 */
	private NumericField getECO2Field() {
		if (eco2Field == null) {
			eco2Field = new NumericField();
			eco2Field.setHorizontalAlignment(JTextField.RIGHT);
			eco2Field.addFocusListener(getTextFocusListener());
			eco2Field.setEditable(false);
		}
		return eco2Field;
	}

	/**
	 * Builds the feedstock panel (add menu for index 1, delete, and the fuel dialog button) once.
	 * On every rebuild it places the panel spanning all four grid columns with vertical weight
	 * 0.5.
	 */
	private void addCompTab(GridBagConstraints c) {
		if (compPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddRecord(1));
			dopInfoToolBar.add(getToolButton(getDelCompAction(), "Удаление"));
			dopInfoToolBar.add(getToolButton(this.getShowEditCompDialogAction(), "Сырье"));
			compPanel = createTablePanel("Используемые углеводородное сырье", 250, dopInfoToolBar, getCompTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(compPanel, c);
	}

	@Override
	protected Action getAddTabAction(int index) {
		Action result = super.getAddTabAction(index);
		if (index == 1) {
			((MethodicsBaseAction) result).setCaption("Расчетные данные");
		}
		return result;
	}

	private Action getShowEditCompDialogAction() {
		// getShowEditCompDialogAction, getShowEditProdDialogAction and getShowMetAction each fill
		// their own action field, so each toolbar button runs its own actionPerformed body.
		if (openCompAction == null) {
			// Opens the fuel dialog for the selected feedstock row. Nothing happens unless that
			// row has p equal to 1 and came from the classifier.
			openCompAction = new MethodicsBaseAction("open_calc") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					DopInfo currentDopInfo = getOilHim().getCompList().get(getCompTable().getSelectedRow());
					Fuel f;
					if (currentDopInfo.getP() == 1&& currentDopInfo.isClassifierData()) {
						// The dialog returns null when nothing is chosen. The row then keeps its
						// fuel, but calc and the repaint still run.
						f = FuelDialog.getFuelDialog(OilHimPanel.this, currentDopInfo.getFuel());
						if (f != null) {
							currentDopInfo.setFuel(f);
						}
						calc();
						getCompTable().revalidate();
						getCompTable().repaint();
					}
				}

			};
			openCompAction.setEnabled(false);
		}
		return openCompAction;
	}

	@Override
	protected Object selectObject(int index) {
		Fuel f;
		if (index == 1) {
			f = FuelDialog.getFuelDialog(this, "Углеродосодержащее сырье", new Fuel());
			return f;
		} else if (index == 2 || index == 3) {
			f = FuelDialog.getFuelDialog(this, "Углеродосодержащая продукция", new Fuel());
			return f;
		} else if (index == 4 || index == 5 || index == 6) {
			return selectMethodics(index, 0L);
		} else {
			return null;
		}
	}

	@Override
	protected void addTableRec(int index, Object item) {
		DopInfo dopInfo;
		// For fuels, the row is marked as classifier data, which later locks its cells in the
		// table models and enables the fuel dialog.
		if (index == 1 || index == 2 || index == 3) {
			dopInfo = new DopInfo();
			if (item != null) {
				dopInfo.setFuel((Fuel) item);
				dopInfo.setClassifierData(true);
			}
			if (index == 1) {
				getOilHim().getCompList().add(dopInfo);
				getCompTable().revalidate();
				getCompTable().repaint();
			}
			if (index == 2) {
				// p 0 marks a main product and p 1 a secondary one. ProdTableModel and
				// formCalcPage read the same codes.
				dopInfo.setP(0);
				getOilHim().getUseList().add(dopInfo);
				getProdTable().revalidate();
				getProdTable().repaint();
			}
			if (index == 3) {
				dopInfo.setP(1);
				getOilHim().getUseList().add(dopInfo);
				getProdTable().revalidate();
				getProdTable().repaint();
			}
		}
		// p becomes index − 4: index 4 gives 0, 5 gives 1 and 6 gives 2. That is the ordinal shown
		// through OilHim.CalcMetod in the methodics table.
		if (index == 4 || index == 5 || index == 6) {
			dopInfo = new DopInfo();
			if (item != null) {
				Map<String, Object> map = (Map<String, Object>) item;
				dopInfo.setP(index - 4);
				dopInfo.setName((String) map.get("NAME"));
				// The calculation id is stored as its decimal string in dopName.
				// selectMethodics(DopInfo) later parses it back to preselect the same calculation.
				dopInfo.setDopName(((Long) map.get("ID")).toString());
				// When the selected calculation has no CO2 pollutant, the key is absent and M
				// stays at its default.
				if (map.get("EMISSIONCO2") != null) {
					dopInfo.setM(((Double) map.get("EMISSIONCO2")).doubleValue());
				}

				getOilHim().getMetList().add(dopInfo);
				getOilHim().setDirty();
				getMetTable().revalidate();
				getMetTable().repaint();
			}
		}
		calc();
	}

	/**
	 * Same pattern as addCompTab: the product panel is built once with its own add menu, delete
	 * and dialog buttons, and is placed again on each rebuild.
	 */
	private void addProdTab(GridBagConstraints c) {
		if (prodPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddProdRecord());
			dopInfoToolBar.add(getToolButton(getDelProdAction(), "Удаление"));
			dopInfoToolBar.add(getToolButton(this.getShowEditProdDialogAction(), "Продукция"));
			prodPanel = createTablePanel("Производимая нефтехимическая продукция", 250, dopInfoToolBar,
					getProdTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(prodPanel, c);
	}

	private Action getShowEditProdDialogAction() {
		// This uses its own openProdAction field, separate from the component and methodics
		// getters.
		if (openProdAction == null) {
			openProdAction = new MethodicsBaseAction("open_calc") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Unlike the feedstock action, this one only requires the selected product row
					// to be classifier data; p is not checked.
					DopInfo currentDopInfo = getOilHim().getUseList().get(getProdTable().getSelectedRow());
					Fuel f;
					if (currentDopInfo.isClassifierData()) {
						f = FuelDialog.getFuelDialog(OilHimPanel.this, currentDopInfo.getFuel());
						if (f != null) {
							currentDopInfo.setFuel(f);
						}
						calc();
						getProdTable().revalidate();
						getProdTable().repaint();
					}
				}
			};
			openProdAction.setEnabled(false);
		}
		return openProdAction;
	}

	/**
	 * A new button and a new menu are built on each call. The menu is the only way in, since
	 * addProdTab calls this just when the product panel is first built.
	 */
	protected JMenuButton getAddProdRecord() {
		JMenuButton addButton = new JMenuButton();
		addButton.setMenuZone(1f);
		addButton.setIcon(MethodicsResources.getInstance().getIcon("add_item.gif"));
		addButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addButton.setText("Ввод");
		addButton.setMenu(getAddProdMenu());
		return addButton;
	}

	private JPopupMenu getAddProdMenu() {
		JPopupMenu addMenu = new JPopupMenu();
		// The two menu entries reuse add indexes 2 and 3, which selectObject and addTableRec turn
		// into main (p 0) and secondary (p 1) products.
		Action action = getAddTabAction(2);
		action.putValue(Action.NAME, "Расчетные данные: Основная продукция");
		addMenu.add(action);
		action = getAddTabAction(3);
		action.putValue(Action.NAME, "Расчетные данные: Вторичная продукция");
		addMenu.add(action);

		addMenu.add(getAddManualAction(2));
		return addMenu;
	}

	/**
	 * Builds the feedstock table once. Column 1 gets a combo editor over a copy of
	 * FieldDims.getBaseList(). Mouse and selection listeners tie row clicks to the fuel dialog and
	 * to the enabled state of the open action.
	 */
	private JTableExt getCompTable() {
		if (compTable == null) {
			compTable = createTable(getCompTableModel(), 40);
			FieldDim[] list = new FieldDim[FieldDims.getBaseList().size()];
			for (int i = 0; i < list.length; i++) {
				list[i] = FieldDims.getBaseList().get(i);
			}
			JComboBox<FieldDim> comboEI = new JComboBox<FieldDim>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			compTable.getColumnModel().getColumn(1).setCellEditor(editorEI);
			compTable.addMouseListener(new MouseListener() {

				public void mouseReleased(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
				}

				// A double click on a classifier row opens the fuel dialog, like the toolbar
				// action but without the p check. The size and selection checks keep get from
				// being called with −1 or on an empty list.
				public void mouseClicked(MouseEvent e) {
					DopInfo info;
					Fuel f;
					if (e.getClickCount() == 2 && getCompTableModel().getList().size() > 0
							&& compTable.getSelectedRow() >= 0) {
						info = getCompTableModel().getList().get(compTable.getSelectedRow());
						if (info.isClassifierData()) {
							f = FuelDialog.getFuelDialog(OilHimPanel.this, info.getFuel());
							if (f != null) {
								info.setFuel(f);
							}
							calc();
							getCompTable().revalidate();
							getCompTable().repaint();
						}
					}
				}
			});
			// After each selection change, the open action is enabled only for classifier rows.
			// When nothing is selected, its previous state is kept.
			compTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					DopInfo info;
					if (getCompTableModel().getList().size() > 0 && compTable.getSelectedRow() >= 0) {
						info = getCompTableModel().getList().get(compTable.getSelectedRow());
						getShowEditCompDialogAction().setEnabled(info.isClassifierData());
					}
				}

			});

		}
		return compTable;
	}

	/**
	 * Builds the product table once. Column 0 edits the main/secondary type through a TypeProd
	 * combo and column 2 gets the units combo. Its listeners mirror those of the feedstock table.
	 */
	private JTableExt getProdTable() {
		if (prodTable == null) {
			prodTable = createTable(getProdTableModel(), 40);
			JComboBox<OilHim.TypeProd> combo = new JComboBox<OilHim.TypeProd>(OilHim.TypeProd.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			prodTable.getColumnModel().getColumn(0).setCellEditor(editor);

			FieldDim[] list = new FieldDim[FieldDims.getBaseList().size()];
			for (int i = 0; i < list.length; i++) {
				list[i] = FieldDims.getBaseList().get(i);
			}
			JComboBox<FieldDim> comboEI = new JComboBox<FieldDim>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			prodTable.getColumnModel().getColumn(2).setCellEditor(editorEI);
			prodTable.addMouseListener(new MouseListener() {

				public void mouseReleased(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseClicked(MouseEvent e) {
					DopInfo info;
					Fuel f;
					if (e.getClickCount() == 2 && getProdTableModel().getList().size() > 0
							&& prodTable.getSelectedRow() >= 0) {
						info = getProdTableModel().getList().get(prodTable.getSelectedRow());
						if (info.isClassifierData()) {
							f = FuelDialog.getFuelDialog(OilHimPanel.this, info.getFuel());
							if (f != null) {
								info.setFuel(f);
							}
							calc();
							getProdTable().revalidate();
							getProdTable().repaint();
						}
					}
				}
			});
			prodTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					DopInfo info;
					if (getProdTableModel().getList().size() > 0 && prodTable.getSelectedRow() >= 0) {
						info = getProdTableModel().getList().get(prodTable.getSelectedRow());
						getShowEditProdDialogAction().setEnabled(info.isClassifierData());
					}
				}

			});
		}
		return prodTable;
	}

	@Override
	public void calc() {
		super.calc();
		updateOutFields();
	}

	/**
	 * Deletes the selected product after a confirmation. Selection then follows the row position:
	 * with 3 rows, deleting index 2 leaves 2 rows, so 2 ≥ 2 moves the selection to row 1. Deleting
	 * index 0 of 3 clears the selection, and so does deleting the only row. It uses the prodTable
	 * field directly, which exists once getProdTableScroll has run.
	 */
	private Action getDelProdAction() {
		if (delUseAction == null) {
			delUseAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int index = prodTable.getSelectedRow();
					if (index >= 0) {
						DopInfo selected = getOilHim().getUseList().get(index);
						if (JOptionPane.showConfirmDialog(OilHimPanel.this, "Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getOilHim().getUseList().remove(selected);
							calc();
							prodTable.revalidate();
							if (index >= getOilHim().getUseList().size() && getOilHim().getUseList().size() > 0) {
								index--;
								prodTable.getSelectionModel().setSelectionInterval(index, index);
							} else {
								prodTable.clearSelection();
							}
							prodTable.revalidate();
						}
					}
				}
			};
		}
		return delUseAction;
	}

	/**
	 * Appends a blank row and repaints without running calc, so the total is unchanged until the
	 * row is edited.
	 */
	private Action getAddProdAction() {
		if (addProdAction == null) {
			addProdAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					DopInfo newItem = new DopInfo();
					getOilHim().getUseList().add(newItem);
					prodTable.revalidate();
					prodTable.repaint();
				}
			};
		}
		return addProdAction;
	}

	/**
	 * Creating the scroll pane also forces the product table, and with it its model, into
	 * existence.
	 */
	private JScrollPane getProdTableScroll() {
		if (ProdScroll == null) {
			ProdScroll = new JScrollPane();
			ProdScroll.setViewportView(getProdTable());
		}
		return ProdScroll;
	}

	private ProdTableModel getProdTableModel() {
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

	/**
	 * The units name is taken from the model when there is one, or "" when the panel has no model
	 * yet.
	 */
	private CompTableModel getCompTableModel() {
		if (compTableModel == null) {
			compTableModel = new CompTableModel();
			compTableModel.setEI(getOilHim() != null ? getOilHim().getEiName() : "");
		}
		return compTableModel;
	}

	/**
	 * Same deletion and reselection rule as the product delete, applied to compList and compTable.
	 */
	private Action getDelCompAction() {
		if (delCompAction == null) {
			delCompAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int index = compTable.getSelectedRow();
					if (index >= 0) {
						DopInfo selected = getOilHim().getCompList().get(index);
						if (JOptionPane.showConfirmDialog(OilHimPanel.this, "Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getOilHim().getCompList().remove(selected);
							calc();
							compTable.revalidate();
							if (index >= getOilHim().getCompList().size() && getOilHim().getCompList().size() > 0) {
								index--;
								compTable.getSelectionModel().setSelectionInterval(index, index);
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

	private Action getAddCompAction() {
		if (addCompAction == null) {
			addCompAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					DopInfo newItem = new DopInfo();
					getOilHim().getCompList().add(newItem);
					compTable.revalidate();
					compTable.repaint();
				}
			};
		}
		return addCompAction;
	}

	/**
	 * Builds the panel for linked calculations once: an add button with the three-kind menu,
	 * delete, and open. It is placed like the other tables on each mode-1 rebuild.
	 */
	private void addMetTab(GridBagConstraints c) {
		if (metTabPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddRecord(getAddMetMenu()));
			dopInfoToolBar.add(getToolButton(getDelFuelAction(), "Удаление"));
			dopInfoToolBar.add(getToolButton(this.getShowMetAction(), "Методика"));
			metTabPanel = createTablePanel(" Перечень расчетных методик", 250, dopInfoToolBar, getMetTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(metTabPanel, c);

	}

	private Action getShowMetAction() {
		// Only this getter fills openCalcAction, so the action handed back always has this body.
		if (openCalcAction == null) {
			openCalcAction = new MethodicsBaseAction("open_calc") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Opens the shell on the selected calculation row, so the user can pick or
					// edit a calculation. selectMethodics writes the result into the row before
					// calc recomputes the total.
					DopInfo currentDopInfo = getOilHim().getMetList().get(getMetTable().getSelectedRow());
					selectMethodics(currentDopInfo);
					calc();
				}

			};
			openCalcAction.setEnabled(false);
		}
		return openCalcAction;
	}

	/**
	 * Entries 4, 5 and 6 become p values 0, 1 and 2 in addTableRec. Their labels must stay in the
	 * same order as OilHim.CalcMetod, which the table and the report index by p.
	 */
	private JPopupMenu getAddMetMenu() {
		JPopupMenu addMenu = new JPopupMenu();
		Action action = getAddTabAction(4);
		action.putValue(Action.NAME, "Стационарное сжигание");
		addMenu.add(action);
		action = getAddTabAction(5);
		action.putValue(Action.NAME, "Фугитивные выбросы");
		addMenu.add(action);
		action = getAddTabAction(6);
		action.putValue(Action.NAME, "Сжигание на факелах");
		addMenu.add(action);
		return addMenu;
	}

	private Component getMetTableScroll() {
		if (calcScroll == null) {
			calcScroll = new JScrollPane();
			calcScroll.setViewportView(getMetTable());
		}
		return calcScroll;
	}

	/**
	 * Builds the methodics table once. Column 0 gets a CalcMetod combo and column widths come from
	 * the model.
	 */
	private JTableExt getMetTable() {
		if (metTable == null) {
			metTable = createTable(getMetTableModel(), 21);
			metTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					// The open action is enabled only while a row is selected.
					getShowMetAction().setEnabled(metTable.getSelectedRow() >= 0);
				}
			});
			JComboBox<OilHim.CalcMetod> comboEI = new JComboBox<OilHim.CalcMetod>(OilHim.CalcMetod.values());
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);
			metTable.getColumnModel().getColumn(0).setCellEditor(editorEI);
			metTable.setColumnWidths(this.getMetTableModel().getColumnWidths());
		}
		return metTable;
	}

	private MetTableModel getMetTableModel() {
		if (metTableModel == null) {
			metTableModel = new MetTableModel();
		}
		return metTableModel;
	}

	/**
	 * Same deletion and reselection rule as the other tables, applied to metList and metTable.
	 */
	protected Action getDelFuelAction() {
		if (delCalcAction == null) {
			delCalcAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int index = metTable.getSelectedRow();
					if (index >= 0) {
						DopInfo selected = getOilHim().getMetList().get(index);
						if (JOptionPane.showConfirmDialog(OilHimPanel.this, "Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getOilHim().getMetList().remove(selected);
							calc();
							metTable.revalidate();
							if (index >= getOilHim().getMetList().size() && getOilHim().getMetList().size() > 0) {
								index--;
								metTable.getSelectionModel().setSelectionInterval(index, index);
							} else {
								metTable.clearSelection();
							}
							metTable.revalidate();
						}
					}
				}
			};
		}
		return delCalcAction;
	}

	/**
	 * Appends a blank calculation row without running calc.
	 */
	protected Action getAddCalcAction() {
		if (addCalcAction == null) {
			addCalcAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					DopInfo newItem = new DopInfo();
					getOilHim().getMetList().add(newItem);
					metTable.revalidate();
					metTable.repaint();
				}
			};
		}
		return addCalcAction;
	}

	/**
	 * Re-selects the calculation behind an existing row. The row's p picks the methodics code and
	 * the matching DAO: 0 gives 63 with CombustionDAO, 1 gives 65 with FugOutDAO, and 2 gives 64
	 * with FakelDAO. Any other p gives code 0 and no DAO. Without a methodics shell, nothing
	 * happens.
	 */
	protected void selectMethodics(DopInfo info) {
		if (this.getMethodicsShell() != null) {
			// The listener records which metTable row was selected when the shell opened, so its
			// callback can update that row.
			CallerListenerExt listener = new MethodicsListener(metTable.getSelectedRow());
			int kodMethodics = 0;
			switch (info.getP()) {
			case 0:
				kodMethodics = 63;
				break;
			case 1:
				kodMethodics = 65;
				break;
			case 2:
				kodMethodics = 64;
				break;
			}

			Long id = new Long(0);
			// A null or empty dopName sends id 0, so no calculation is preselected. Otherwise
			// Long.parseLong needs the digits that addTableRec stored, or it throws
			// NumberFormatException.
			if (info.getDopName() != null && !"".equals(info.getDopName())) {
				id = Long.parseLong(info.getDopName());
			}

			ICallParam param = new CallParam(kodMethodics, id, listener, true);
			Window w = SwingUtilities.getWindowAncestor(this);
			try {
				AbstractMethodicsXMLDAO xmldao = null;
				switch (kodMethodics) {
				case 63:
					xmldao = new CombustionDAO();
					break;
				case 64:
					xmldao = new FakelDAO();
					break;
				case 65:
					xmldao = new FugOutDAO();
					break;
				default:
					break;
				}

				// The shell returns the chosen id. A result of 0 leaves the row as it was, though
				// the row is still marked dirty and repainted below.
				id = this.getMethodicsShell().selectSingleMethodics(w, param);
				if (id != 0) {
					info.setDopName(id.toString());
					if (xmldao != null) {
						// The DAO is cast via Object to reach the AbstractMethodicsDAO lookups. A
						// DAO that is not one would throw ClassCastException at run time.
						IMethodics met = ((AbstractMethodicsDAO) (Object) xmldao).findMethodics(id);
						IMethodicsHeader header = ((AbstractMethodicsDAO) (Object) xmldao).findMethodicsHeader(id);
						// A non-empty header name is used as is. Otherwise the name is built from
						// the source name and calculation number; source "S" with number 3 gives
						// "S расчет 3". A null name fails the first test and falls through to that
						// fallback.
						if (!"".equals(header.getName()) && header.getName() != null) {
							info.setName(header.getName());
						} else {
							info.setName(header.getSourceName() + " расчет " + header.getCalcNumber());
						}
						if (met.getPollutant(AbstractPGMethodics.CODE_CO2) != null) {
							info.setM(met.getPollutant(AbstractPGMethodics.CODE_CO2).getEmissionY());
						}
					}
				}
			} catch (WeldalinException | DaoException e) {
				e.printStackTrace();
			}
			getOilHim().setDirty();
			getMetTable().revalidate();
			getMetTable().repaint();
		}
	}

	/**
	 * Picks a new calculation for add indexes 4 to 6, mapping 4 to 63, 5 to 65 and 6 to 64 like
	 * the row version. It returns null when there is no shell, when the user picks nothing (id 0)
	 * or on an error. Otherwise it returns a map with ID, NAME and, when present, EMISSIONCO2,
	 * which addTableRec unpacks.
	 */
	protected Map<String, Object> selectMethodics(int type, long id) {
		if (this.getMethodicsShell() != null) {
			int kodMethodics = 0;
			switch (type) {
			case 4:
				kodMethodics = 63;
				break;
			case 5:
				kodMethodics = 65;
				break;
			case 6:
				kodMethodics = 64;
				break;
			}

			ICallParam param = new CallParam(kodMethodics, id, null, true);
			Window w = SwingUtilities.getWindowAncestor(this);
			try {
				id = this.getMethodicsShell().selectSingleMethodics(w, param);
				if (id == 0) {
					return null;
				}
				Map<String, Object> result = new HashMap<String, Object>();

				AbstractMethodicsXMLDAO xmldao = null;
				switch (kodMethodics) {
				case 63:
					xmldao = new CombustionDAO();
					break;
				case 64:
					xmldao = new FakelDAO();
					break;
				case 65:
					xmldao = new FugOutDAO();
					break;
				default:
					break;
				}
				// An unknown code has no DAO, so the map would come back empty. selectObject only
				// calls this with 4 to 6, which all have one.
				if (xmldao != null) {
					IMethodics met = ((AbstractMethodicsDAO) (Object) xmldao).findMethodics(id);
					IMethodicsHeader header = ((AbstractMethodicsDAO) (Object) xmldao).findMethodicsHeader(id);
					result.put("ID", id);
					if (!"".equals(header.getName()) && header.getName() != null) {
						result.put("NAME", header.getName());
					} else {
						result.put("NAME", header.getSourceName() + " расчет " + header.getCalcNumber());
					}
					if (met.getPollutant(OilHim.CODE_CO2) != null) {
						result.put("EMISSIONCO2", met.getPollutant(OilHim.CODE_CO2).getEmissionY());
					}
				}
				return result;
			} catch (WeldalinException | DaoException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Created once with the two method names in prType order. The third argument to
	 * addChoiceListener reads the current prType back from the model.
	 */
	private JComboBox<String> getProccessTypeBox() {
		if (proccessTypeBox == null) {
			proccessTypeBox = new JComboBox<String>();
			proccessTypeBox.addItem("на основе углеродного баланса нефтяного производства");
			proccessTypeBox.addItem("на основе раздельного определения выбросов");
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				// The choice takes effect when the popup closes; a change made with the list closed
				// takes effect through the same handler (addChoiceListener). The panel is rebuilt,
				// then the model is marked dirty and recalculated.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getOilHim().setPrType(proccessTypeBox.getSelectedIndex());
					getCalcMetPanel();
					getOilHim().setDirty();
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			}, () -> getOilHim().getPrType());
		}
		return proccessTypeBox;
	}

	/**
	 * Looked up next to this class, in its own package on the classpath.
	 */
	protected URL getHelpUrl() {
		return this.getClass().getResource("oilhim.htm");
	}

	@Override
	protected void updateFields() {
		calc();
		updateOutFields();
	}
	
	
	@Override
	public void setCalcMode(int calcMode){
		
	}

	/**
	 * Shows the model's getECO2D value. It needs a model attached, since getOilHim is not
	 * null-checked here.
	 */
	private void updateOutFields() {
		getECO2Field().setValue(getOilHim().getECO2D());
	}

	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		int nStr = 1;
		reportTitle = "Расчет выбросов парниковых газов от нефтехимического производства ";
		// reportTitle is inherited state. This method rewrites it on every call and then appends
		// the mode name.
		if (getOilHim().getPrType() == 0) {
			reportTitle += "на основе углеродного баланса нефтяного производства";
			int addStr = 1;
			result.add(new PrintStr(nStr, "Используемое углеводородное сырье", " ", " ", ""));
			for (DopInfo info : getOilHim().getCompList()) {
				result.add(new PrintStr(nStr + "." + addStr, "Расход " + info.getName() + " на производство",
						"RMC<sub>" + (addStr) + "i,y</sub>", info.getKeiName(), info.getM() + ""));
				result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в " + info.getName(),
						"W<sub>C," + addStr + ",y</sub>", "т/" + info.getKeiName(), info.getW() + ""));
				addStr++;
			}
			nStr++;

			addStr = 1;
			result.add(new PrintStr(nStr, "Основная производимая нефтехимическая продукция ", " ", " ", ""));
			// The main and secondary sections both walk useList and filter by p. Each counts its
			// own entries from 1, so a secondary product listed first in useList is still numbered
			// n.1 in its section.
			for (DopInfo info : getOilHim().getUseList()) {
				if (info.getP() == 0) {
					result.add(new PrintStr(nStr + "." + addStr,
							"Производство " + info.getName() + " за период", "PP<sub>" + (addStr) + ",y</sub>",
							info.getKeiName(), info.getM() + ""));
					result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в " + info.getName(),
							"W<sub>C," + addStr + ",y</sub>", "т/" + info.getKeiName(), info.getW() + ""));
					addStr++;
				}
			}
			nStr++;

			addStr = 1;
			result.add(new PrintStr(nStr, "Второстепенная производимая нефтехимическая продукция ", " ", " ", ""));
			for (DopInfo info : getOilHim().getUseList()) {
				if (info.getP() == 1) {
					result.add(new PrintStr(nStr + "." + addStr,
							"Производство " + info.getName() + " за период", "SP<sub>" + (addStr) + ",i,y</sub>",
							info.getKeiName(), info.getM() + ""));
					result.add(new PrintStr(nStr + "." + addStr, "Содержание углерода в " + info.getName(),
							"W<sub>C," + addStr + ",y</sub>", "т/" + info.getKeiName(), info.getW() + ""));
					addStr++;
				}
			}
			nStr++;
		}
		if (getOilHim().getPrType() == 1) {
			reportTitle += "на основе раздельного определения выбросов";
			int addStr = 1;
			result.add(new PrintStr(nStr, "Перечень расчетов по раздельным методикам ", " ", " ", ""));
			// The kind name is CalcMetod.values()[p]. A p outside that enum's range throws
			// ArrayIndexOutOfBoundsException, whereas rows added through addTableRec carry 0 to 2.
			for (DopInfo info : getOilHim().getMetList()) {
				result.add(new PrintStr(nStr + "." + addStr,
						"Расчетная методика " + OilHim.CalcMetod.values()[info.getP()] + "<br>" + info.getName(), " ", " ", ""));
				result.add(new PrintStr(nStr + "." + addStr,
						"Выброс CO<sub>2</sub> ", "E<sub>CO2</sub>", "т/год", info.getM() + ""));
				addStr++;
			}
			nStr++;
		}
		result.add(new PrintStr(nStr++, "Выбросы CO<sub>2</sub> от производства нефтехимической продукции",
				"E<sub>CO2,y</sub>", "т CO<sub>2</sub>", getOilHim().getECO2() + ""));
		return result;
	}

	/**
	 * A table model over the live compList of the model, with no copy, so row indexes are list
	 * indexes. Rows come from classifier fuels or from manual entry.
	 */
	private class CompTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;

		private final static int COLUMN_NAME = 0;
		private final static int COLUMN_EI = 1;
		private final static int COLUMN_VOL = 2;
		private final static int COLUMN_W = 3;
		private final static int COLUMNS_COUNT = 4;

		private String[] COLUMN_TIPS = { "Наименование используемового углеводородного сырья",
				"Единицы измерения расходы", "Расход на производство продукции за период",
				"Содержание углерода в углеводородном сырье" };

		private String[] COLUMN_NAMES = { "<html>Наименование </html>", "<html>Ед.изм.</html>",
				"<html>Расход на производство<br>RMC<sub>k,i,y</sub></html>",
				"<html>Содержание углерода<br>W<sub>C,k,y</sub></html>" };

		@Override
		public List<DopInfo> getList() {
			return getOilHim().getCompList();
		}

		private final int[] COLUMN_WIDTHS = new int[] { -1, 50, 200, 200 };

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

		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}

		public void setEI(String value) {

		}

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo item = getList().get(rowIndex);
				if (item != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return item.getName();
					case COLUMN_EI:
						return item.getKeiHtmlName();
					case COLUMN_VOL:
						return item.getMD();
					case COLUMN_W:
						return item.getWD();
					default:
						break;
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
				return Double.class;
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
			if (dopInfo.isClassifierData() == false) {
				return true;
			}
			if (dopInfo.getFuel() == null) {
				return true;
			}
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo item = getList().get(rowIndex);
			if (item != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					item.setName((String) aValue);
					break;
				case COLUMN_VOL:
					item.setM((Double) aValue);
					break;
				case COLUMN_W:
					item.setW((Double) aValue);
					break;
				}
			}
			getOilHim().setDirty();
			calc();
		}
	}

	/**
	 * The product table model over useList. The type column maps p 0 to TypeProd.main and any
	 * other p to TypeProd.second. Unit names come from FieldDims.findName on the row's unit code.
	 */
	private class ProdTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;

		private final static int COLUMN_TYPE = 0;
		private final static int COLUMN_NAME = 1;
		private final static int COLUMN_EI = 2;
		private final static int COLUMN_VOL = 3;
		private final static int COLUMN_W = 4;
		private final static int COLUMNS_COUNT = 5;

		private final int[] COLUMN_WIDTHS = new int[] { -1, -1, 50, 200, 200 };

		private String[] COLUMN_TIPS = { "<html>Вид продуции (основная/вторичная)</html>",
				"<html>Наименование нефтехимической продукции </html>", "<html>Единицы измерения </html>",
				"<html>Производство продукции за период PP<sub>i,y</sub> / SP<sub>j,i,y</sub> </html>",
				"<html>Содержание углерода в продукте W<sub>C,i,y</sub> / W<sub>C,j,y</sub></html>" };

		private String[] COLUMN_NAMES = {
				"<html>Вид продуции<br>(основная/вторичная)</html>",
				"<html>Наименование нефтехимической продукции</html>",
				"<html>Ед.изм.</html>",
				"<html>Производство продукции за период<br>PP<sub>i,y</sub> / SP<sub>j,i,y</sub> </html>",
				"<html>Содержание углерода в продукте<br>W<sub>C,i,y</sub> / W<sub>C,j,y</sub></html>" };

		@Override
		public List<DopInfo> getList() {
			return getOilHim().getUseList();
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
				DopInfo item = getList().get(rowIndex);
				if (item != null) {
					switch (columnIndex) {
					case COLUMN_TYPE:
						return item.getP() == 0 ? OilHim.TypeProd.main : OilHim.TypeProd.second;
					case COLUMN_NAME:
						return item.getName();
					case COLUMN_EI:
						return FieldDims.findName(item.getKei(), 0);
					case COLUMN_VOL:
						return item.getMD();
					case COLUMN_W:
						return item.getWD();
					default:
						break;
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TYPE:
				return OilHim.TypeProd.class;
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
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo.isClassifierData() == false) {
				return true;
			}
			if (dopInfo.getFuel() == null) {
				return true;
			}
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo item = getList().get(rowIndex);
			if (item != null) {
				switch (columnIndex) {
				case COLUMN_TYPE:
					// Choosing main stores p 0 and any other choice stores 1, which keeps the
					// codes that addTableRec and the report expect.
					item.setP(((OilHim.TypeProd) aValue) == OilHim.TypeProd.main ? 0 : 1);
					break;
				case COLUMN_NAME:
					item.setName((String) aValue);
					break;
				case COLUMN_VOL:
					item.setM((Double) aValue);
					break;
				case COLUMN_W:
					item.setW((Double) aValue);
					break;
				}
			}

			getOilHim().setDirty();
			calc();
		}
	}

	/**
	 * The model for the linked-calculation table over metList. Column 0 shows CalcMetod by the
	 * ordinal in p, and column 2 shows the CO2 emission stored in M.
	 */
	private class MetTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;

		private final static int COLUMN_TYPE = 0;
		private final static int COLUMN_NAME = 1;
		private final static int COLUMN_ECO2 = 2;

		private final static int COLUMNS_COUNT = 3;

		private final int[] COLUMN_WIDTHS = new int[] { -1, -1, 200 };

		private String[] COLUMN_TIPS = { "Методика расчет", "Наименование расчета", "Выброс т/год" };

		private String[] COLUMN_NAMES = { "Методика расчет", "Наименование расчета", "Выброс т/год" };

		@Override
		public List<DopInfo> getList() {
			return getOilHim().getMetList();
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
				DopInfo item = getList().get(rowIndex);
				if (item != null) {
					switch (columnIndex) {
					case COLUMN_TYPE:
						return OilHim.CalcMetod.values()[item.getP()];
					case COLUMN_NAME:
						return item.getName();
					case COLUMN_ECO2:
						return item.getMD();
					default:
						break;
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TYPE:
				return OilHim.CalcMetod.class;
			case COLUMN_NAME:
				return String.class;
			case COLUMN_ECO2:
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
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo item = getList().get(rowIndex);
			if (item != null) {
				switch (columnIndex) {
				case COLUMN_TYPE:
					item.setP(((OilHim.CalcMetod) aValue).ordinal());
					break;
				case COLUMN_NAME:
					item.setName((String) aValue);
					break;
				case COLUMN_ECO2:
					item.setM((Double) aValue);
					break;
				}
			}

			getOilHim().setDirty();
			calc();
		}
	}

	private List<CallerListener> getMethodicsListenerList() {
		if (this.methodicsListenerList == null) {
			this.methodicsListenerList = new ArrayList<CallerListener>();
		}
		return methodicsListenerList;
	}

	/**
	 * The callback handed to the methodics shell with a row's CallParam. It remembers the metTable
	 * row that was selected when it was created, or −1 when none was.
	 */
	private class MethodicsListener implements CallerListenerExt {
		int index = -1;

		public MethodicsListener(int index) {
			this.index = index;
		}

		/**
		 * Parses the XML text sent back by the shell into a MethodicsDetail, using MethodicsParser
		 * as the SAX handler. Any parser setup, parse or read error is rethrown as
		 * WeldalinException.
		 */
		private IMethodics loadMethodics(String xml) throws WeldalinException {
			Reader stream = new StringReader(xml);
			// A new factory is created for each callback. Feature names the parser does not know
			// make setFeature throw ParserConfigurationException, which is wrapped in
			// WeldalinException.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// external entities and DTDs are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser saxParser;
				saxParser = factory.newSAXParser();

				MethodicsDetail result = new MethodicsDetail();
				saxParser.parse(new InputSource(stream), new MethodicsParser(result));
				return result;
			} catch (ParserConfigurationException e) {
				throw new WeldalinException(e);
			} catch (SAXException e) {
				throw new WeldalinException(e);
			} catch (IOException e) {
				throw new WeldalinException(e);
			}
		}

		public void write(String result) {
			if (result != null) {
				result.length();
			}
			try {
				// Only a parsed calculation with ID 0 writes to the remembered row, setting its
				// dopName to "0". Parse errors are printed and leave the row unchanged.
				IMethodics methodics = loadMethodics(result);
				if (methodics.getID() == 0) {
					DopInfo info = getOilHim().getMetList().get(index);
					info.setDopName(methodics.getID() + "");
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Callbacks that deliver an already built methodics object are ignored.
		 */
		public void write(IMethodics methodics) {
		}
	}
}
