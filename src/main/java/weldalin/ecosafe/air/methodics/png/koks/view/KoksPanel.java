/*
 * Swing panel for the coke-production CO2 calculation. It lays out four numeric inputs, two
 * editable tables (fuels used and products made) and a read-only emission field, all on one grid.
 * The input fields are coal consumption, coal carbon content, coke output and coke carbon content.
 * Field key releases and table cell edits write straight into the Koks object returned by
 * getMethodics, mark it dirty and call calc, which copies getECO2 into the result field.
 * Components are built lazily by getters, so getCalcMetPanel fixes their row order, and both table
 * models re-read the Koks lists on every call. updateInFields pushes Koks values back into the
 * fields, and formCalcPage turns the same values into numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.koks.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDim;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.view.FieldDimEditor;
import weldalin.ecosafe.air.methodics.png.koks.Koks;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;

/**
 * Holds no calculation data of its own: every value shown or edited lives in the Koks object, so
 * swapping the methodics object changes what all fields and tables display.
 */
public class KoksPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	private JPanel topPanel;
	private JPanel calcPanel;
	private JPanel compPanel;
	private MethodicsBaseAction delCompAction;
	private MethodicsBaseAction addCompAction;
	private JScrollPane compScroll;
	private JTableExt compTable;
	private CompTableModel compTableModel;
	private JPanel prodPanel;
	private JScrollPane prodScroll;
	private JTableExt prodTable;
	private ProdTableModel prodTableModel;
	private MethodicsBaseAction delProdAction;
	private MethodicsBaseAction addProdAction;
	/**
	 * Input fields for coal consumption, coal carbon content, coke output and coke carbon content,
	 * each bound to one Koks setter; CO2Field only displays the result.
	 */
	private NumericField massaField;
	private NumericField massa1Field;
	private NumericField consField;
	private NumericField cons1Field;
	private NumericField CO2Field;

	
	/**
	 * @throws DaoException
	 */
	public KoksPanel(CalcTaskView parent) throws DaoException {
		super(parent);

		setDividerLocation(300);

	}
	
	/**
	 * Builds the components through initialize() instead of super(parent), so no parent view is
	 * passed in on this path.
	 */
	protected KoksPanel() {
		initialize();
	}


	/**
	 * @return Возвращает выполняемый метод (расчет); объект особого типа
	 */
	public Koks getKoks() {
		// The cast throws ClassCastException if the inherited methodics object is of another type;
		// every listener and table model depends on this getter.
		return (Koks) getMethodics();
	}


	protected JPanel getCalcMetPanel() {
		if (calcPanel == null) {
			calcPanel = new JPanel(new GridBagLayout());
			// Four grid columns; only the first two carry weight, so extra width is shared by them
			// while the last two keep their preferred widths.
			GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
			gridBagLayout.columnWidths = new int[] {100, 100, 100, 50};
			gridBagLayout.columnWeights = new double[] {0.1, 0.1, 0, 0};
			
			GridBagConstraints c = getNewBag(0, 0);
			// Rows get no vertical weight, so spare height is not spread across them.
			c.weighty = 0;
			
			// The call order fixes the rows: coal consumption 0, coal carbon 1, fuel table 2, coke
			// output 3, coke carbon 4, product table 5, result 6. The table helpers change fill,
			// gridx and gridwidth on this shared constraints object, so later rows receive those
			// values unless addStr resets them.
			c.gridy = 0;
			addMassa(c);
			c.gridy++;
			addCons(c);
			c.gridy++;
			addCompTab(c);
			c.gridy++;
			addMassa1(c);
			c.gridy++;
			addCons1(c);
			c.gridy++;
			addProdTab(c);
			c.gridy++;
			addCalcResult(c);
			c.gridy++;

			calcPanel.validate();
			calcPanel.repaint();
		}
		return calcPanel;
	}

	private void addCalcResult(GridBagConstraints c) {
		// By the displayed formula, 1000 t of coal at 0.8 t C/t and 700 t of coke at 0.85 t C/t,
		// with both tables empty, give (800 − 595) × 3.664 = 751.12 t CO2.
		addStr(calcPanel, "<html>Выброс CO<sub>2</sub></html>",
				"\\begin{align}E_{CO2,y} = \\left[\\left((RMC_{кокс.уг.,y}*W_{C,кокс.уг.,y})+\\sum_j(FC_{j,y}*W_{C,j,y})\\right)\\right.-\\\\ \\left.\\left((P_{кокс,y}*W_{C,кокс,y}+\\sum_l(SP_{l,y}*W_{C,l,y})\\right)\\right]*3.664 \\end{align}",
				getCO2Field(), 
				"<html>т CO<sub>2</sub></html>",
				c);
	}

	/**
	 * This method initializes CO2Field
	 * 
	 * @return and.swing.NumericField
	 */
	private NumericField getCO2Field() {
		if (CO2Field == null) {
			CO2Field = new NumericField();
			// Read-only because only calc and updateInFields write this field.
			CO2Field.setEditable(false);
		}
		return CO2Field;
	}

	private void addCons1(GridBagConstraints c) {
		addStr(calcPanel, "Содержание углерода в коксе за период",
				"W_{"+getInd("C,кокс")+"}", getCons1Field(),
				"т С/т", c);
	}

	/**
	 * This method initializes cons1Field
	 * 
	 * @return and.swing.NumericField
	 */
	private NumericField getCons1Field() {
		if (cons1Field == null) {
			cons1Field = new NumericField();
			cons1Field.setHorizontalAlignment(NumericField.RIGHT);
			cons1Field.addFocusListener(getTextFocusListener());
			// On every key release the parsed value is stored in Koks, the model is marked dirty
			// and the result is recomputed, so the emission field follows typing without a
			// separate apply step.
			cons1Field
					.addKeyListener(new NumericFieldListener(cons1Field
							.getBorder(), new LineBorder(Color.RED)) {
						public void keyReleased(KeyEvent e) {
							getKoks().setCons1(getDouble(e));
							getKoks().setDirty();
							calc();
						}
					});
		}
		return cons1Field;
	}

	@Override
	protected void calc() {
		super.calc();
		getCO2Field().setText(getKoks().getECO2().toString());
	}

	private void addMassa1(GridBagConstraints c) {
		addStr(calcPanel, "Производство кокса за период",
				"P_{" + getInd("кокс") + "}", getMassa1Field(),
				"т", c);
	}

	/**
	 * This method initializes massa1Field
	 * 
	 * @return and.swing.NumericField
	 */
	private NumericField getMassa1Field() {
		if (massa1Field == null) {
			massa1Field = new NumericField();
			massa1Field.setHorizontalAlignment(NumericField.RIGHT);
			massa1Field.addFocusListener(getTextFocusListener());
			// Same pattern as the coke carbon field, but the value goes to setMassa1 (coke
			// output).
			massa1Field
					.addKeyListener(new NumericFieldListener(massa1Field
							.getBorder(), new LineBorder(Color.RED)) {
						public void keyReleased(KeyEvent e) {
							getKoks().setMassa1(getDouble(e));
							getKoks().setDirty();
							calc();
						}
					});
		}
		return massa1Field;
	}

	private void addCons(GridBagConstraints c) {
		addStr(
				calcPanel,
				"Содержание углерода в коксующихся углях за период",
				"W_{" + getInd("C,кокс.уг.") + "}",
				getConsField(),
				"т С/т", c);
	}

	/**
	 * This method initializes consField
	 * 
	 * @return and.swing.NumericField
	 */
	private NumericField getConsField() {
		if (consField == null) {
			consField = new NumericField();
			consField.setHorizontalAlignment(NumericField.RIGHT);
			consField.addFocusListener(getTextFocusListener());
			// Same pattern, writing the coal carbon content through setCons.
			consField
					.addKeyListener(new NumericFieldListener(consField
							.getBorder(), new LineBorder(Color.RED)) {
						public void keyReleased(KeyEvent e) {
							getKoks().setCons(getDouble(e));
							getKoks().setDirty();
							calc();
						}
					});
		}
		return consField;
	}

	private void addMassa(GridBagConstraints c) {
		addStr(calcPanel, "Расход коксующихся углей на производство кокса за период",
			"RMC_{" + getInd("кокс,уг.") + "}", getMassaField(), "т", c);
	}

	/**
	 * This method initializes massaField
	 * 
	 * @return and.swing.NumericField
	 */
	private NumericField getMassaField() {
		if (massaField == null) {
			massaField = new NumericField();
			massaField.setHorizontalAlignment(NumericField.RIGHT);
			massaField.addFocusListener(getTextFocusListener());
			// Same pattern, writing coal consumption through setMassa.
			massaField
					.addKeyListener(new NumericFieldListener(massaField
							.getBorder(), new LineBorder(Color.RED)) {
						public void keyReleased(KeyEvent e) {
							getKoks().setMassa(getDouble(e));
							getKoks().setDirty();
							calc();
						}
					});
		}
		return massaField;
	}

	private void addCompTab(GridBagConstraints c) {
		// The toolbar and table panel are built once and reused. The add button is the inherited
		// getAddRecord control, and the delete button uses getDelCompAction.
		if (compPanel == null) {
			JToolBar fuelCompToolBar = new JToolBar();
			fuelCompToolBar.setFloatable(false);
			fuelCompToolBar.add(getAddRecord());
			fuelCompToolBar.add(getToolButton(getDelCompAction(),
					"Удаление"));
			compPanel = createTablePanel(
					"Используемое топливо", 200,
					fuelCompToolBar, getCompTableScroll());
		}
		// The table fills its cell and spans all four grid columns.
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(compPanel, c);
	}

	@Override
	protected void addTableRec(int index, Object item) {
		DopInfo fuel = new DopInfo();
		if (item != null) {
			FuelKind fuelKind = (FuelKind) item;
			fuel.setNum(fuelKind.getCode());
			fuel.setName(fuelKind.getName());
			fuel.setKei(fuelKind.getKei());
			fuel.setK(fuelKind.getKp(0)*fuelKind.getWC(0));
			fuel.setFuelKindCode(fuelKind.getCode());
			calc();
		}
		getKoks().getCompList().add(fuel);
		getKoks().setDirty();
		getCompTable().revalidate();
		getCompTable().repaint();
	}

	private void addProdTab(GridBagConstraints c) {
		if (prodPanel == null) {
			JToolBar fuelCompToolBar = new JToolBar();
			fuelCompToolBar.setFloatable(false);
			fuelCompToolBar.add(getToolButton(getAddProdAction(),
					"Ввод"));
			fuelCompToolBar.add(getToolButton(getDelProdAction(),
					"Удаление"));
			prodPanel = createTablePanel(
					"Производимая продукция (в том числе попутная)", 200, fuelCompToolBar,
					getProdTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(prodPanel, c);
	}

	/**
	 * This method initializes compTable	
	 * 	
	 * @return and.swing.JTableExt	
	 */
	private JTableExt getCompTable() {
		if (compTable == null) {
			compTable = createTable(getCompTableModel(), 40);
			// Cells whose column class is FieldDim (the unit column) are edited with a
			// FieldDimEditor built from the given int array.
			compTable.setDefaultEditor(FieldDim.class, new FieldDimEditor(new int []{0, 1, 2, 5}));
		}
		return compTable;
	}

	/**
	 * This method initializes prodTable	
	 * 	
	 * @return and.swing.JTableExt	
	 */
	private JTableExt getProdTable() {
		if (prodTable == null) {
			prodTable = createTable(getProdTableModel(), 40);
			// The product table uses the same editor setup as the fuel table.
			prodTable.setDefaultEditor(FieldDim.class, new FieldDimEditor(new int []{0, 1, 2, 5}));
		}
		return prodTable;
	}

	private Component getProdTableScroll() {
		if (prodScroll == null) {
			prodScroll = new JScrollPane();
			prodScroll.setViewportView(getProdTable());
		}
		return prodScroll;
	}

	/**
	 * This method initializes prodTableModel	
	 * 	
	 * @return ProdTableModel	
	 */
	private ProdTableModel getProdTableModel() {
		if (prodTableModel == null) {
			prodTableModel = new ProdTableModel();
		}
		return prodTableModel;
	}

	/**
	 * This method initializes delProdAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getDelProdAction() {
		if (delProdAction == null) {
			delProdAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				// Reads prodTable directly; addProdTab builds the table together with this
				// toolbar, so it exists by the time the button can be pressed.
				public void actionPerformed(ActionEvent e) {
					int index = prodTable.getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = getKoks().getProdList()
								.get(index);
						// Nothing is removed unless the user confirms; removal is by the DopInfo
						// object taken from the selected row.
						if (JOptionPane.showConfirmDialog(KoksPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

							getKoks().getProdList().remove(
									dopInfo);
							calc();
							prodTable.revalidate();
							// Keeps a sensible selection. With 3 rows, deleting row 2 leaves size
							// 2, so row 1 is selected. Deleting row 0 leaves size 2 with index 0 <
							// 2, so the selection is cleared.
							if (index >= getKoks().getProdList()
									.size()
									&& getKoks().getProdList().size() > 0) {
								index--;
								prodTable.getSelectionModel()
										.setSelectionInterval(index,
												index);
							} else {
								prodTable.clearSelection();
							}
							prodTable.revalidate();
						}
					}
				}
			};
		}
		return delProdAction;
	}

	/**
	 * This method initializes addProdAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getAddProdAction() {
		if (addProdAction == null) {
			addProdAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				// Appends a blank DopInfo for the user to fill in the table; no recalculation runs
				// until a cell is edited.
				public void actionPerformed(ActionEvent e) {
					DopInfo dopInfo = new DopInfo();
					getKoks().getProdList().add(
							dopInfo);
					getKoks().setDirty();
					prodTable.revalidate();
					prodTable.repaint();
				}
			};
		}
		return addProdAction;
	}

	private Component getCompTableScroll() {
		if (compScroll == null) {
			compScroll = new JScrollPane();
			compScroll.setViewportView(getCompTable());
		}
		return compScroll;
	}

	/**
	 * This method initializes compTableModel	
	 * 	
	 * @return CompTableModel	
	 */
	private CompTableModel getCompTableModel() {
		if (compTableModel == null) {
			compTableModel = new CompTableModel();
		}
		return compTableModel;
	}

	/**
	 * This method initializes delCompAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getDelCompAction() {
		if (delCompAction == null) {
			delCompAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Same delete flow as the product table, applied to the Koks fuel list.
					int index = compTable.getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = getKoks().getCompList()
								.get(index);
						if (JOptionPane.showConfirmDialog(KoksPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

							getKoks().getCompList().remove(
									dopInfo);
							calc();
							compTable.revalidate();
							// Same selection rule as for products: step back one row only when the
							// last row was removed and rows remain.
							if (index >= getKoks().getCompList()
									.size()
									&& getKoks().getCompList().size() > 0) {
								index--;
								compTable.getSelectionModel()
										.setSelectionInterval(index,
												index);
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
	 * This method initializes addCompAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getAddCompAction() {
		if (addCompAction == null) {
			addCompAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Appends a blank fuel row, the same as the product add action.
					DopInfo dopInfo = new DopInfo();
					getKoks().getCompList().add(
					dopInfo);
					getKoks().setDirty();
					compTable.revalidate();
					compTable.repaint();
				}
			};
		}
		return addCompAction;
	}


	/**
	 * Shared model for both tables: name, unit, amount M and carbon content K of each DopInfo.
	 * Subclasses supply the list and the column texts. The base COLUMN_TIPS and COLUMN_TITLES are
	 * never assigned; subclasses declare their own fields of the same names and override the
	 * getters, so callers must go through the getters.
	 */
	private abstract class KoksTableModel extends
			PngTaskPanel.AbstractPGTableModel {
		private final static int COLUMN_NAME = 0;
		private final static int COLUMN_EI = 1;
		private final static int COLUMN_VOL = 2;
		private final static int COLUMN_W = 3;
		private final static int COLUMNS_COUNT = 4;
		private final int[] COLUMN_WIDTHS = { -1, 100, 200, 200 };
		private String[] COLUMN_TIPS;
		private String[] COLUMN_TITLES;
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
			// A null list, when no Koks is set, shows as an empty table.
			if (getList() == null)
				return 0;

			return getList().size();
		}

		public abstract List<DopInfo> getList();

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			// Rows past the end of the list and null entries yield null cells instead of throwing.
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(
						rowIndex);
				if (dopInfo != null)
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_EI:
						return dopInfo.getKeiHtmlName();
					case COLUMN_VOL:
						return dopInfo.getM();
					case COLUMN_W:
						return dopInfo.getK();
					default:
						break;
					}
			}
			return null;
		}

		/**
		 * JTable picks editors and renderers by these classes: FieldDim selects the FieldDimEditor
		 * registered on the table, and Double gives numeric editing for the amount and carbon
		 * columns.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_EI:
				return FieldDim.class;
			case COLUMN_VOL:
			case COLUMN_W:
				return Double.class;
			default:
				return Object.class;
			}
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The unit column expects a FieldDim and stores only its kind; the numeric columns
			// expect Double. After any column changes, including the name column, the model is
			// marked dirty and recalculated.
			DopInfo dopInfo = getList().get(
					rowIndex);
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
					dopInfo.setK(((Double) aValue).doubleValue());
					break;
				default:
					break;
				}
			}
			getKoks().setDirty();
			calc();
		}

	}

	/**
	 * Fuel table: rows are the Koks fuel list, the FC and W terms summed in the formula.
	 */
	private class CompTableModel extends KoksTableModel {
		private static final long serialVersionUID = 1L;
		private String[] COLUMN_TIPS = {"Наименование используемового топлива",
				"Единица измерения",
				"Расход топлива на производство кокса за период",
				"Содержание углерода в толиве"
				};
		private String[] COLUMN_TITLES = {"Наименование топлива", "Ед.изм.",
				"<html>Расход топлива, FC<sub>j,y</sub></html> ",
				"<html>Содержание углерода, W<sub>C,j,y</sub> т С/ед.</html>"
				};
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}
		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}
		public List<DopInfo> getList() {
			return getKoks() == null ? null
					: getKoks().getCompList();
		}
	}
	/**
	 * Product table: rows are the Koks product and waste list, the SP and W terms in the formula.
	 */
	private class ProdTableModel extends KoksTableModel {
		private static final long serialVersionUID = 1L;
		private String[] COLUMN_TIPS = {"Наименование сопутствующей продукции",
				"Единица измерения",
				"Объем сопутствующей продукции или образованных отходов",
				"Содержание углерода в сопутствующей продукции"
				};
		private String[] COLUMN_TITLES = {"Наименование продукции", "Ед.изм.",
				"<html>Объем продукции/отходов, SP<sub>l,y</sub></html>",
				"<html>Содержание углерода, W<sub>C,l,y</sub> т С/ед.</html>"
				};
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}
		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}
		public List<DopInfo> getList() {
			return getKoks() == null ? null
					: getKoks().getProdList();
		}
	}
	
	  protected URL getHelpUrl() { 
		  // Resolved relative to this class's package; Class.getResource returns null when the
		  // file is absent.
		  return getClass().getResource("koks.htm"); 
	  }

	  protected void updateFields() {
		    // Only the input side is refreshed; updateOutFields has nothing to do here because
		    // calc fills the result field.
		    updateInFields();
		  }
	  
	protected void updateInFields() {
	    Koks met = getKoks();
	    // Skips the refresh when no Koks is set; otherwise the result field is reloaded together
	    // with the inputs.
	    if (met != null) {
	    	getMassaField().setText(getKoks().getMassa().toString());
	    	getMassa1Field().setText(getKoks().getMassa1().toString());
	    	getConsField().setText(getKoks().getCons().toString());
	    	getCons1Field().setText(getKoks().getCons1().toString());
	    	getCO2Field().setText(getKoks().getECO2().toString());
	    }
	}
	
	protected void updateOutFields() {
	}

	@Override
	protected List<PrintStr> formCalcPage() {
		// Row numbering: coal data 1 and 2, fuel header 3 with fuel rows 3.1, 3.2 and so on, coke
		// data 4 and 5, product header 6 with rows 6.k, and the emission row 7. Each item writes
		// two rows sharing one number, the amount and the carbon content.
		List<PrintStr> result = new ArrayList<PrintStr>();
		int nStr = 1;
		// Sets the inherited report title as a side effect of building the page.
		reportTitle = "Расчет выбросов парниковых газов при производстве кокса";
		result.add(new PrintStr(nStr++, "Расход коксующихся углей на производство кокса за период", 
			"RMC<sub>кокс.уг.,y</sub>", "т", getKoks().getMassa().toString()));
		result.add(new PrintStr(nStr++, "Содержание углерода в коксующихся углях за период", 
			"W<sub>C,кокс.уг.,y</sub>", "т C/т", getKoks().getCons().toString()));
		int addStr = 1;
		// The header reuses nStr without incrementing it, so its items are numbered under it;
		// nStr++ after the loop moves on to the next section.
		result.add(new PrintStr(nStr, "Используемое топливо", " ", " ", ""));
		for (DopInfo comp : getKoks().getCompList()) {
			result.add(new PrintStr(nStr+"."+addStr, "Расход топлива "
					+ comp.getName(), " FC<sub>" + addStr + ",y</sub>", 
					comp.getKeiName(), comp.getM()+""));
			result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода", 
					"W<sub>C," + addStr + ",y</sub>", 
					"т С/" + comp.getKeiName(), comp.getK()+""));
			addStr++;
		}
		nStr++;
		result.add(new PrintStr(nStr++, "Производство кокса за период", 
				"P<sub>кокс,y</sub>", "т", getKoks().getMassa1()+""));
		result.add(new PrintStr(nStr++, "Содержание углерода в коксе за период", 
				"W<sub>C,кокс,y</sub>", "т C/т", getKoks().getCons1()+""));
		// addStr is reset so product subscripts start again at 1.
		addStr = 1;
		result.add(new PrintStr(nStr, "Производимая продукция (в том числе " +
				"и попутная", " ", " ", ""));
		for (DopInfo comp : getKoks().getProdList()) {
			result.add(new PrintStr(nStr+"."+addStr, "Объем продукции/отходов "
					+ comp.getName(), "SP<sub>" + addStr + ",y</sub>", 
					comp.getKeiName(), comp.getM()+""));
			result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода", 
					"W<sub>C," + addStr + ",y</sub>", 
					"т С/" + comp.getKeiName(), comp.getK()+""));
			addStr++;
		}
		nStr++;
		result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>", 
				"E<sub>CO2,y</sub>", "т CO<sub>2</sub>", getKoks().getECO2()+""));
				
		return result;
	}

	/**
	 * Accepts and ignores the calculation mode; this panel has one fixed layout.
	 */
	public void setCalcMode(int calcMode) {
	}

}
