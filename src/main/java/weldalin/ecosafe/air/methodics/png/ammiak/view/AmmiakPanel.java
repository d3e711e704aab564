/*
 * Edits an Ammiak calculation in a Swing form and prints it as a report of carbon dioxide
 * emissions in ammonia production. getCalcMetPanel rebuilds a GridBagLayout whose rows depend on
 * the model's calculation mode, type code and emission-factor mode. It reuses lazily created
 * fields, so each field's listeners are attached only once. Numeric fields write each keystroke
 * into the model, mark it dirty and call calc, whose override copies computed values into the
 * read-only fields. Combo boxes change a mode and call updateFields, which rebuilds the layout,
 * refills the editable inputs and recalculates, and formCalcPage follows the same branches to
 * produce numbered print rows.
 */
package weldalin.ecosafe.air.methodics.png.ammiak.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.AggregationState;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.ammiak.Ammiak;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;

/**
 * Each widget field is created on first request and kept, while calcPanel is cleared and refilled
 * on every layout change, so the same component instance moves from one layout to the next.
 * Whether a field acts as input or output is decided by its editable flag, which updateInFields
 * and updateOutFields read to choose which way values flow.
 */
public class AmmiakPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	private JPanel calcPanel;
	private JPanel compPanel;
	private JScrollPane compScroll;
	private JTableExt compTable;
	private CompTableModel compTableModel;
	private MethodicsBaseAction del1Action;
	private MethodicsBaseAction select1Action;
	private MethodicsBaseAction add1Action;
	private NumericField massCO2Field;
	private NumericField rCO2Field;
	private JButton fuelSelectButton;
	private MethodicsBaseAction fuelSelectCompAction;
	private JTextField fuelNameField;
	private NumericField rmcField;
	private JComboBox typeRecalcBox;
	private NumericField kpField;
	private NumericField rmc1Field;
	private NumericField eFCO2Field;
	private FieldDims dimList;
	private JComboBox<String> checkCalcEFCO2;
	private ItemListener checkCalcEFCO2ItemListener;
	private NumericField sKoksField;
	private NumericField vKoksField;
	private NumericField aKoksField;
	private NumericField eWCField;
	private JPanel fuelCompPanel;
	private JScrollPane fuelCompScroll;
	private JTableExt fuelCompTable;
	private FuelCompTableModel2 fuelCompTableModel2;
	private MethodicsBaseAction delFCAction;
	private ArrayList<GazComp> fuelComp;
	private MethodicsBaseAction addFCAction;
	private JComboBox<String> mcBox;
	private NumericField rhoField;
	private FuelCompTableModel3 fuelCompTableModel3;
	private NumericField ofField;
	private JComboBox<AggregationState> fuelStateBox;

	public AmmiakPanel(CalcTaskView view) throws DaoException {
		super(view);
		setDividerLocation(300);
	}

	/**
	 * Builds the panel through initialize rather than the view-based superclass constructor; no
	 * divider location is set on this path.
	 */
	protected AmmiakPanel() {
		initialize();
	}

	/**
	 * The cast yields null when no methodics is attached, which is why most handlers check
	 * getAmmiak() != null; a methodics of another type would throw ClassCastException here.
	 */
	public Ammiak getAmmiak() {
		return (Ammiak) getMethodics();
	}

	/**
	 * Rebuilds the calculation form from the current model state and returns the same calcPanel
	 * instance each time. It also sets the editable flags of the RMC, RMC', fuel name and WC
	 * fields and chooses the fuel component table model, so it must run before any code that
	 * branches on isEditable.
	 */
	protected JPanel getCalcMetPanel() {
		// getComponents returns a copy of the child array, so removing children inside this loop
		// does not skip any of them.
		if (calcPanel != null) {
			for (Component comp : calcPanel.getComponents())			
				calcPanel.remove(comp);
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
			
		}
		// The layout is fetched in both branches, so the column settings are reapplied on every
		// rebuild; the first two columns share extra width equally and the last two keep their
		// preferred width.
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] { 100, 100, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.0, 0.0 };
		GridBagConstraints c = getNewBag(0, 0);
		String title = "";
		String formula = "";
		String dim = "";
		c.weighty = 0;
		
		
		// The data source selector always takes the first row, and gridy is advanced after every
		// row so rows stack in call order.
		c.gridy = 0;
		addDataSource(calcPanel, c);
		c.gridy++;
		
		// With no model, or with calculation mode 0, only the data source row and the trailing
		// filler are shown.
		if (getAmmiak() != null && getAmmiak().getCalcMode() != 0) {

			// The fuel selection button sits beside the name only in mode 1; other modes pass null
			// as the trailing component.
			addStr(calcPanel, "Наименование топлива", "", getFuelNameField(),
					getAmmiak().getCalcMode() == 1 ? getFuelSelectButton() : null, c);
			c.gridy++;
			// Mode 1 (tabular data): the user types consumption in the measured unit RMC' and
			// picks a conversion, and the form shows the converted consumption, carbon content and
			// emission factor.
			if (getAmmiak().getCalcMode() == 1) {
				
				addStr(calcPanel, "Расход топлива за отчетный период", "RMC'_{j,y}", getRMC1Field(), getDimCB(0), c);
				c.gridy++;
				addStr(calcPanel, "Перевод расхода топлива", "", getTypeRecalcBox(), null, c);
				c.gridy++;
				title = "";
				formula = "";
				// Conversion type 1 converts to tonnes of coal equivalent with k_y; any other
				// value uses NCV_y, so the title and symbol switch together.
				if (getAmmiak().getTypeRecalc() == 1) {
					title = "Коэффициент перевода расхода топлива в тонны условного топлива";
					formula = "k_{y}";
				} else {
					title = "Коэффициент перевода расхода топлива в энергетические единицы";
					formula = "NCV_{y}";
				}
				addStr(calcPanel, title, formula, getkpField(), getAmmiak().getKpDim(), c);
				c.gridy++;

				// addRMC1 places the converted RMC field, not the RMC' field added above, labelled
				// with the formula for the chosen conversion.
				addRMC1(c);
				c.gridy++;
				addWC(c);
				c.gridy++;
				addEFCO2(c);
				c.gridy++;
			} else {
				addStr(calcPanel, "Агрегатное состояние топлива", "", getFuelState(), null, c);
				c.gridy++;
				
				addStr(calcPanel, "Расход топлива за отчетный период", "RMC_{j,y}",
						getRMCField(), getDimCB(0), c);
				c.gridy++;
				// Type 1 has two emission-factor modes: mode 1 asks for ash, volatile and sulfur
				// content, and mode 2 asks only for carbon content; any other mode adds no rows
				// here. Type 2 always shows carbon content and the factor. Type 3 shows the gas
				// component table, measurement conditions only in mode 1, then density and the
				// factor. Unknown type codes add nothing.
				switch (getAmmiak().getTypeCode()) {
				case 1:
					addCheckCalcEFCO2(c);
					c.gridy++;
					switch (getAmmiak().getCalcEFCO2Mode()) {
					case 1:
						addStr(calcPanel, "Содержание золы в коксе за период", "A_{kokc,y}", getAKoksField(), "%", c);
						c.gridy++;

						addStr(calcPanel, "Содержание летучих в коксе за период", "V_{kokc,y}", getVKoksField(), "%", c);
						c.gridy++;
						addStr(calcPanel, "Содержание серы в коксе за период", "S_{kokc,y}", getSKoksField(), "%", c);
						c.gridy++;
						addWC(c);
						c.gridy++;
						addEFCO2(c);
						c.gridy++;
						break;
					case 2:
						addWC(c);
						c.gridy++;
						addEFCO2(c);
						c.gridy++;
						break;
					default:
						break;
					}
					break;
				case 2:
					addWC(c);
					c.gridy++;
					addEFCO2(c);
					c.gridy++;
					break;
				case 3:
					addCheckCalcEFCO2(c);
					c.gridy++;
					addFuelCompTab(c);
					c.gridy++;
					if (getAmmiak().getCalcEFCO2Mode() == 1) {
						addStr(calcPanel, "Условия измерения", "", getMeasCondBox(), null, c);
						c.gridy++;
					}
					addRho(c);
					c.gridy++;
					addEFCO2(c);
					c.gridy++;
					break;
				default:
					break;
				}
			}
			// The oxidation factor, extracted CO2 and resulting emissions rows close every
			// non-zero mode.
			addStr(calcPanel,
					"<html>Коэффициент окисления топлива", "OF_{j,y}", getOFField(), "доля", c);
			c.gridy++;
			addRCO2(c);
			c.gridy++;
			addMassCO2(c);
			c.gridy++;
		}
		// The empty label takes all the vertical weight, which pushes the rows to the top of the
		// panel.
		c.gridx = 0;
		c.weighty = 1.0;
		calcPanel.add(new JLabel(" "), c);
		calcPanel.validate();
		calcPanel.repaint();
		// Editability follows the data source. In mode 1 the fuel name and RMC are shown from the
		// model and only RMC' is typed; in other modes the reverse holds.
		if (getAmmiak()!=null) {		
			boolean tableData = getAmmiak().getCalcMode() == 1;
			getFuelNameField().setEditable(!tableData);
			getRMCField().setEditable(!tableData);
			getRMC1Field().setEditable(tableData);
			// Carbon content is editable for type 1 with mode 2, type 2 with mode 1 (its only
			// selector item) and type 3 with any positive mode. For example, type 1 with mode 1
			// keeps it read-only, and its value then arrives through updateOutFields after calc.
			getWCField().setEditable((getAmmiak().getTypeCode() == 1 && getAmmiak().getCalcEFCO2Mode()==2) ||
					(getAmmiak().getTypeCode() == 2 && getAmmiak().getCalcEFCO2Mode()==1) ||
					(getAmmiak().getTypeCode() == 3 && getAmmiak().getCalcEFCO2Mode()>0));
			// The single gas component table switches between the volume-fraction model for mode 1
			// and the mass-fraction model for every other mode, so its columns change with the
			// selector.
			if (getAmmiak().getTypeCode() == 3) {
				if (getAmmiak().getCalcEFCO2Mode()==1) {
					getFuelCompTable().setModel(getFuelCompTableModel2());
				} else {
					getFuelCompTable().setModel(getFuelCompTableModel3());
				}					
				getFuelCompTable().revalidate();
				getFuelCompTable().repaint();
		}
		}
		return calcPanel;
	}

	/**
	 * Items come from AggregationState.getAggregationStateList in list order. updateInFields
	 * selects by code minus one, so code 1 must sit at index 0.
	 */
	private JComboBox<AggregationState> getFuelState() {
		if (fuelStateBox == null) {
			fuelStateBox = new JComboBox<AggregationState>();
			for (AggregationState item : AggregationState.getAggregationStateList())
				fuelStateBox.addItem(item);
			fuelStateBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Only a selection that differs from the model's state, compared by reference,
					// is written back before the form is rebuilt through updateFields.
					if (e.getStateChange() == ItemEvent.SELECTED && getAmmiak() != null && getAmmiak().getAggregationState() != fuelStateBox.getSelectedItem()) {
						getAmmiak().setAggregationState((AggregationState) fuelStateBox.getSelectedItem());
						getAmmiak().setDirty();
						updateFields();
					}
				}
			});
			}
		return fuelStateBox;
	}

	/**
	 * Oxidation factor field; updateInFields fills it from getOF, and only a focus listener is
	 * attached here.
	 */
	private NumericField getOFField() {
		if (ofField == null) {
			ofField = new NumericField();
			ofField.setHorizontalAlignment(JTextField.RIGHT);
			ofField.addFocusListener(getTextFocusListener());
		}
		return ofField;
	}

	/**
	 * Items are Ammiak.MeansureConditions in array order, and the model stores the selected index.
	 * A user change stores the index and runs calc before updateFields, whose updateInFields runs
	 * calc again after the rebuild.
	 */
	private JComboBox<String> getMeasCondBox() {
		if (mcBox == null) {
			mcBox = new JComboBox<String>();
			mcBox.setEditable(false);
			for (String val : Ammiak.MeansureConditions)
				mcBox.addItem(val);
			mcBox.setSelectedIndex(0);
			mcBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED
									&& getAmmiak() != null && getAmmiak()
											.getMeansCondInd() != mcBox
											.getSelectedIndex()) {
								getAmmiak().setMeansCondInd(mcBox
										.getSelectedIndex());
								getAmmiak().setDirty();
								calc();
								updateFields();
							}
						}
			});
		}
		// On every call after creation, the selection is synced to the model's stored index
		// whenever that index is below the item count.
		if (getAmmiak()!=null && getAmmiak().getMeansCondInd() < mcBox.getItemCount() && getAmmiak().getMeansCondInd() != mcBox.getItemCount())
			mcBox.setSelectedIndex(getAmmiak().getMeansCondInd());
		return mcBox;
	}

	/**
	 * Density row for gas fuel type 3. Mode 1 shows the CO2 density read-only, mode 2 lets the
	 * fuel density be typed, and any other mode adds the row with an empty title and formula.
	 */
	private void addRho(GridBagConstraints c) {
		String title = "";
		String formula = "";
		switch (getAmmiak().getCalcEFCO2Mode()) {
		case 1:
			title = "<html>Плотность диоксида углерода (СО2)</html>";
			formula = "\\rho_{CO_2}";
			getRhoField().setEditable(false);
			getAmmiak().setMeansCondInd(getAmmiak().getMeansCondInd());
			break;
		case 2:
			title = "<html>Плотность газообразного топлива</html>";
			formula = "\\rho_{y}";
			getRhoField().setEditable(true);
			break;
		default:
			break;
		}
		addStr(calcPanel, title, formula, getRhoField(), "<html>кг/м<sub>3</sub></html>", c);
	}

	/**
	 * Created read-only; updateOutFields writes getRho after every calc, whatever the field's
	 * editability.
	 */
	private NumericField getRhoField() {
		if (rhoField == null) {
			rhoField = new NumericField();
			rhoField.setHorizontalAlignment(JTextField.RIGHT);
			rhoField.addFocusListener(getTextFocusListener());
			rhoField.setEditable(false);
		}
		return rhoField;
	}

	/**
	 * The panel and its toolbar are built once and re-added on each rebuild, spanning all four
	 * columns and filling both directions.
	 */
	private void addFuelCompTab(GridBagConstraints c) {
		if (fuelCompPanel == null) {
			JToolBar fuelCompToolBar = new JToolBar();
			fuelCompToolBar.setFloatable(false);
			fuelCompToolBar.add(getAddRecord());
			fuelCompToolBar.add(getToolButton(getFCDelAction(), "Удаление"));
			fuelCompPanel = createTablePanel("Компонентный состав газообразного топлива", 300, fuelCompToolBar,
					getFuelCompScroll());
		}
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		calcPanel.add(fuelCompPanel, c);
	}

	/**
	 * Receives the picked items as a List of GazComp and appends each one to the model's fuel
	 * components. A null item is passed on as a single addFuelComp(null) call, and an item of
	 * another type fails the cast. The table is revalidated afterwards so the new row count shows.
	 */
	@Override
	protected void addTableRec(int index, Object item) {
		@SuppressWarnings("unchecked")
		List<GazComp> list = (List<GazComp>) item;
		if (list != null) {
			for (GazComp gazComp : list) {
				getAmmiak().addFuelComp(gazComp);
			}
		} else {
			getAmmiak().addFuelComp(null);
		}
		fuelCompTable.revalidate();
		fuelCompTable.repaint();

	}

	/**
	 * Collects the names of components already in the model and passes them to getFuelCompList
	 * along with the fixed arguments 63 and 0; the index parameter is not used.
	 */
	protected Object selectObject(int index) {
		List<String> existsCompName = new ArrayList<>();
		for (FuelComp fuelComp : getAmmiak().getFuelCompList()) {
			existsCompName.add(fuelComp.getName());
		}
		return getFuelCompList(63, 0, existsCompName);
	}

	private JScrollPane getFuelCompScroll() {
		if (fuelCompScroll == null) {
			fuelCompScroll = new JScrollPane();
			fuelCompScroll.setViewportView(getFuelCompTable());
		}
		return fuelCompScroll;
	}

	/**
	 * Created with the volume-fraction model; getCalcMetPanel later swaps in the mass-fraction
	 * model when the mode needs it.
	 */
	private JTable getFuelCompTable() {
		if (fuelCompTable == null) {
			fuelCompTable = createTable(getFuelCompTableModel2(), 40);
		}
		return fuelCompTable;
	}

	private FuelCompTableModel2 getFuelCompTableModel2() {
		if (fuelCompTableModel2 == null) {
			fuelCompTableModel2 = new FuelCompTableModel2();
		}
		return fuelCompTableModel2;
	}

	private FuelCompTableModel3 getFuelCompTableModel3() {
		if (fuelCompTableModel3 == null) {
			fuelCompTableModel3 = new FuelCompTableModel3();
		}
		return fuelCompTableModel3;
	}


	/**
	 * Deletes the selected component after confirmation, recalculates, then moves the selection.
	 * If the removed row was the last one and rows remain, the new last row is selected; otherwise
	 * the selection is cleared. With three rows, deleting row 2 selects row 1, while deleting row
	 * 0 leaves two rows and no selection. Nothing happens when no row is selected.
	 */
	private Action getFCDelAction() {
		if (delFCAction == null) {
			delFCAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getFuelCompTable().getSelectedRow();
					if (index >= 0) {
						FuelComp fuelComp = getAmmiak().getFuelCompList().get(index);
						if (JOptionPane.showConfirmDialog(AmmiakPanel.this, "Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getAmmiak().getFuelCompList().remove(fuelComp);
							calc();
							getFuelCompTable().revalidate();
							if (index >= getAmmiak().getFuelCompList().size()
									&& getAmmiak().getFuelCompList().size() > 0) {
								index--;
								getFuelCompTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getFuelCompTable().clearSelection();
							}
						}
					}
				}

			};
		}

		return delFCAction;
	}

	/**
	 * The carbon content row shows formula (1.6), which derives carbon from ash, volatile and
	 * sulfur content, only for calculation mode 2 with type 1 and emission-factor mode 1;
	 * otherwise it shows just the symbol. The unit comes from getWCDim.
	 */
	private void addWC(GridBagConstraints c) {
		String formula = "W_{C,j,y}";
		if ((getAmmiak().getCalcMode() == 2) && (getAmmiak().getTypeCode() == 1)
				&& (getAmmiak().getCalcEFCO2Mode() == 1)) {
			formula = "W_{C,kokc,y} = [\\frac{100-(A_{kokc,y}+V_{kokc,y}+S_{kokc,y}}{100}], (1.6)";
		}

		addStr(calcPanel, "<html>Содержание углерода в топливе</html>", formula, getWCField(),
				getAmmiak().getWCDim(), c);
	}

	/**
	 * Starts read-only, and getCalcMetPanel sets its editability. Each key release stores the
	 * parsed number with setWC, marks the model dirty and recalculates; the same store, mark-dirty
	 * and calc pattern drives every numeric input below.
	 */
	private NumericField getWCField() {
		if (eWCField == null) {
			eWCField = new NumericField();
			eWCField.setEditable(false);
			eWCField.setHorizontalAlignment(JTextField.RIGHT);
			eWCField.addFocusListener(getTextFocusListener());
			eWCField.addKeyListener(new NumericFieldListener(eWCField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setWC(getDouble(e));
					getAmmiak().setDirty();
					calc();
				}
			});
		}
		return eWCField;
	}
	
	/**
	 * Coke ash content in percent, which feeds formula (1.6) together with volatile and sulfur
	 * content. These three fields stay editable as created and are shown only for type 1 with mode
	 * 1.
	 */
	private NumericField getAKoksField() {
		if (aKoksField == null) {
			aKoksField = new NumericField();
			aKoksField.setHorizontalAlignment(JTextField.RIGHT);
			aKoksField.addFocusListener(getTextFocusListener());
			aKoksField.addKeyListener(new NumericFieldListener(aKoksField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setAKoks(getDouble(e));
					getAmmiak().setDirty();
					calc();
				}
			});
		}
		return aKoksField;
	}

	private NumericField getVKoksField() {
		if (vKoksField == null) {
			vKoksField = new NumericField();
			vKoksField.setHorizontalAlignment(JTextField.RIGHT);
			vKoksField.addFocusListener(getTextFocusListener());
			vKoksField.addKeyListener(new NumericFieldListener(vKoksField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setVKoks(getDouble(e));
					getAmmiak().setDirty();
					calc();
				}
			});
		}
		return vKoksField;
	}

	private NumericField getSKoksField() {
		if (sKoksField == null) {
			sKoksField = new NumericField();
			sKoksField.setHorizontalAlignment(JTextField.RIGHT);
			sKoksField.addFocusListener(getTextFocusListener());
			sKoksField.addKeyListener(new NumericFieldListener(sKoksField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setSKoks(getDouble(e));
					getAmmiak().setDirty();
					calc();
				}
			});
		}
		return sKoksField;
	}

	/**
	 * Passes init as true, so the selector items are rebuilt for the current type code every time
	 * the layout is rebuilt.
	 */
	private void addCheckCalcEFCO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Расчет коэффициента выбросов CO<sub>2</sub></html>", "", getCheckCalcEFCO2(true),
				null, c);
	}

	/**
	 * Selector index i stands for emission-factor mode i + 1. The listener is created once and,
	 * when init is true, detached while the items are replaced. Removing, adding and selecting
	 * items fire selection events that would otherwise write a mode back to the model mid-refill.
	 */
	private JComboBox<String> getCheckCalcEFCO2(boolean init) {
		if (checkCalcEFCO2 == null) {
			checkCalcEFCO2 = new JComboBox<String>();
			checkCalcEFCO2ItemListener = new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED && getAmmiak() != null
							&& getAmmiak().getCalcEFCO2Mode() != checkCalcEFCO2.getSelectedIndex() + 1) {
						getAmmiak().setCalcEFCO2Mode(checkCalcEFCO2.getSelectedIndex() + 1);
						getAmmiak().setDirty();
						updateFields();
					}
				}
			};
		}
		if (init) {
			checkCalcEFCO2.removeItemListener(checkCalcEFCO2ItemListener);
			checkCalcEFCO2.removeAllItems();
			switch (getAmmiak().getTypeCode()) {
			case 1:
				checkCalcEFCO2.addItem("для кокса (сухого)");
				checkCalcEFCO2.addItem("для других видов топлива");
				break;
			case 2:
				checkCalcEFCO2.addItem("по фактическим данным");
				break;
			case 3:
				checkCalcEFCO2.addItem("по объемным долям компонентов");
				checkCalcEFCO2.addItem("по массовым долям компонентов");
				break;
			}
			// The stored mode is applied only if it is at least 1 and maps to an existing item.
			// For example, type 1 with mode 2 selects index 1, while mode 0 or mode 3 leaves the
			// box on its first item and the model unchanged.
			if (getAmmiak().getCalcEFCO2Mode() - 1 < checkCalcEFCO2.getItemCount() && getAmmiak().getCalcEFCO2Mode()>=1)
				checkCalcEFCO2.setSelectedIndex(getAmmiak().getCalcEFCO2Mode() - 1);
			checkCalcEFCO2.addItemListener(checkCalcEFCO2ItemListener);
		}
		return checkCalcEFCO2;
	}

	/**
	 * Adds exactly one emission-factor row on every path. Types 1 and 2 label it with formula
	 * (1.5) from carbon content; type 3 uses formula (1.3) for volume fractions or (1.4) for mass
	 * fractions; other cases show the bare symbol.
	 */
	private void addEFCO2(GridBagConstraints c) {
		String formula = "EF_{CO2,y}";
		switch(getAmmiak().getTypeCode()) {
		case 1:
		case 2:
			formula = "EF_{CO2,y} = W_{C,y} * 3.664, (1.5)";
			break;
		case 3:	
			switch(getAmmiak().getCalcEFCO2Mode()) {
			case 1:
				formula = "EF_{CO2,y} = \\sum_{i=1}^{n}(W_{i,y}*n_{C,i})*\\rho_{CO2}*10^2, (1.3)";
				addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub></html>", formula, getEFCO2Field(),
						getAmmiak().getEFCO2Dim(), c);
				return;
			case 2:
				formula = "EF_{CO2,y} = \\sum_{i=1}^{n}(\\frac{W_{i,y}*n_{C,i}*44.011}{M_i})*\\rho_{y}*10^2, (1.4)";
				addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub></html>", formula, getEFCO2Field(),
						getAmmiak().getEFCO2Dim(), c);
				return;
				default:
					addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub></html>", formula, getEFCO2Field(),
							getAmmiak().getEFCO2Dim(), c);
					return;
			}
		}
		addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub></html>", formula, getEFCO2Field(),
				getAmmiak().getEFCO2Dim(), c);
	}

	/**
	 * Created read-only and not toggled by getCalcMetPanel, so its text is written by
	 * updateOutFields after calc; the key listener stores typed values with setEfCO2.
	 */
	private NumericField getEFCO2Field() {
		if (eFCO2Field == null) {
			eFCO2Field = new NumericField();
			eFCO2Field.setEditable(false);
			eFCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			eFCO2Field.addFocusListener(getTextFocusListener());
			eFCO2Field.addKeyListener(new NumericFieldListener(eFCO2Field.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setEfCO2(getDouble(e));
					getAmmiak().setDirty();
					calc();
				}
			});
		}
		return eFCO2Field;
	}

	/**
	 * Adds the converted consumption row, backed by the RMC field. Conversion type 1 labels it in
	 * tonnes of coal equivalent with formula (1.2a), otherwise in terajoules with formula (1.2b).
	 * By (1.2b), 1000 units with NCV 30 give 1000 × 30 × 10^-3 = 30.
	 */
	private void addRMC1(GridBagConstraints c) {
		String title = "";
		String formula = "";
		String dim = "";
		if (getAmmiak().getTypeRecalc() == 1) {
			title = "Расход топлива за отчетный период в тоннах условного топлива";
			formula = "RMC_{j,y}=RMC'_{j,y}*k_{y}, (1.2a)";
			dim = "т у.т.";
		} else {
			title = "Расход топлива за отчетный период в энергетических единицах";
			formula = "RMC_{j,y}=RMC'_{j,y}*NCV_{y}*10^-3, (1.2b)";
			dim = "ТДж";
		}
		addStr(calcPanel, title, formula, getRMCField(), dim, c);
	}

	/**
	 * Created read-only; getCalcMetPanel makes it editable only in mode 1, where it holds
	 * consumption in the selected measurement unit.
	 */
	private NumericField getRMC1Field() {
		if (rmc1Field == null) {
			rmc1Field = new NumericField();
			rmc1Field.setHorizontalAlignment(JTextField.RIGHT);
			rmc1Field.addFocusListener(getTextFocusListener());
			rmc1Field.addKeyListener(new NumericFieldListener(rmc1Field.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setRMC1(getDouble(e));
					getAmmiak().setDirty();
					calc();

				}
			});
			rmc1Field.setEditable(false);
		}
		return rmc1Field;
	}


	/**
	 * Holds the conversion coefficient k_y or NCV_y; it is created read-only and filled by
	 * updateInFields from getKp.
	 */
	private NumericField getkpField() {
		if (kpField == null) {
			kpField = new NumericField();
			kpField.setEditable(false);
			kpField.setHorizontalAlignment(JTextField.RIGHT);
			kpField.addFocusListener(getTextFocusListener());
			kpField.addKeyListener(new NumericFieldListener(kpField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setKp(getDouble(e));
					getAmmiak().setDirty();
					calc();

				}
			});
		}
		return kpField;
	}
	
	
	/**
	 * Index i stands for conversion type i + 1: index 0 is tonnes of coal equivalent and index 1
	 * is energy units. A change rebuilds the form, so the coefficient title and the converted
	 * consumption formula follow it.
	 */
	private JComboBox getTypeRecalcBox() {
		if (typeRecalcBox == null) {
			typeRecalcBox = new JComboBox<String>();
			if (typeRecalcBox.getItemCount() == 0) {
				typeRecalcBox.addItem("в тонны условного топлива");
				typeRecalcBox.addItem("в энергетические единицы ");
			}
			typeRecalcBox.setSelectedIndex(0);
			typeRecalcBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED && getAmmiak() != null
							&& getAmmiak().getTypeRecalc() != typeRecalcBox.getSelectedIndex() + 1) {
						getAmmiak().setTypeRecalc(typeRecalcBox.getSelectedIndex() + 1);
						getAmmiak().setDirty();
						updateFields();
					}
				}
			});
		}
		return typeRecalcBox;
	}

	/**
	 * Measured consumption for the actual-data modes; in mode 1 it is read-only and shows the
	 * converted value after calc.
	 */
	private NumericField getRMCField() {
		if (rmcField == null) {
			rmcField = new NumericField();
			rmcField.setHorizontalAlignment(JTextField.RIGHT);
			rmcField.addFocusListener(getTextFocusListener());
			rmcField.addKeyListener(new NumericFieldListener(rmcField.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setRMC(getDouble(e));
					getAmmiak().setDirty();
					calc();

				}
			});
		}
		return rmcField;
	}

	private Component getDimCB(int ind) {
		return getDimCB(ind, false);
	}
	
	public  FieldDims getDimList() {
		if (dimList == null) {
			dimList = new FieldDims();
		}
		return dimList;
	}

	/**
	 * An empty KEI list yields an empty label, and a single entry yields a fixed label. With
	 * several entries, a new combo box is built on each call and kept in dimCB, so dimCB refers to
	 * the box in the latest layout. Items follow the KEI list order, which lets the listener map
	 * the selected index back to a KEI code.
	 */
	private Component getDimCB(int ind, boolean edit) {
		if (getAmmiak().getKEIList().size() == 0)
			return new JLabel("");
		if (getAmmiak().getKEIList().size() == 1) {
			getDimList();
			return new JLabel(FieldDims.findHtml(getAmmiak().getKEIList().get(0), ind));
		}
		dimCB = new JComboBox<String>();
		for (Integer dim : getAmmiak().getKEIList()) {
			getDimList();
			dimCB.addItem(FieldDims.findHtml(dim, ind));
		}
		// The listener is attached after the items are added, so filling the box triggers no model
		// update; a real change stores the KEI code, rebuilds the form and refreshes the fields.
		dimCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED && getAmmiak() != null) {
					Integer dim = dimCB.getSelectedIndex();
					dim = getAmmiak().getKEIList().get(dim);
					if (getAmmiak().getKei() != dim.intValue()) {
						getAmmiak().setKei(dim);
						getCalcMetPanel();
						updateFields();
					}
				}
			}
		});
		return dimCB;
	}

	/**
	 * Holds the unit selector from the most recent getDimCB call that had several units;
	 * updateInFields syncs its selection by looking up the model's KEI code in the list.
	 */
	private JComboBox dimCB;

	/**
	 * Free-text fuel name; each key release stores the text and marks the model dirty without
	 * recalculating.
	 */
	private JTextField getFuelNameField() {
		if (fuelNameField == null) {
			fuelNameField = new JTextField();
			fuelNameField.setHorizontalAlignment(JTextField.LEFT);
			fuelNameField.addFocusListener(getTextFocusListener());
			fuelNameField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setFuelName(fuelNameField.getText());
					getAmmiak().setDirty();
				}
			});
		}
		return fuelNameField;
	}

	/**
	 * Extracted CO2 row in tonnes; its value is subtracted in the emissions formula shown by
	 * addMassCO2.
	 */
	private void addRCO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Масса CO2 извлеченная для использования в качестве <br> сырья для получения товарной продукции</html>",
				"R_{CO_2}", getRCO2Field(), "т", c);
	}

	/**
	 * Typed values are stored with setRD and read back for display with getR.
	 */
	private NumericField getRCO2Field() {
		if (rCO2Field == null) {
			rCO2Field = new NumericField();
			rCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			rCO2Field.addFocusListener(getTextFocusListener());
			rCO2Field.addKeyListener(new NumericFieldListener(rCO2Field.getBorder(), new LineBorder(Color.RED)) {
				@Override
				public void keyReleased(KeyEvent e) {
					getAmmiak().setRD(getDouble(e));
					getAmmiak().setDirty();
					calc();
				}
			});
		}
		return rCO2Field;
	}

	/**
	 * Emissions row labelled with the summed formula minus R; the field is read-only and filled by
	 * updateOutFields from getECO2.
	 */
	private void addMassCO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Выбросы CO2</html>", "E_{CO_2,y} = \\sum_{j=1}^{n}\\left(RMC_{j,y}*EF_{CO_2,j}*OF_{j,y}\\right)-R_{CO_2}",
				getMassCO2Field(), "т", c);
	}

	private NumericField getMassCO2Field() {
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}

	/**
	 * Builds the carbonate raw material table panel once, then adds it across all four columns
	 * with vertical weight 0.5. weighty is reset to 0 afterwards so rows added after it do not
	 * share the extra height.
	 */
	private void addCompTab(GridBagConstraints c) {
		if (compPanel == null) {
			JToolBar table1ToolBar = new JToolBar();
			table1ToolBar.setFloatable(false);
			table1ToolBar.add(getAddRecord()); 
			table1ToolBar.add(getToolButton(getDel1Action(), "Удаление"));
			table1ToolBar.add(getFuelSelectButton());
			compPanel = createTablePanel("Состав карбонатного сырья", 400, table1ToolBar, getCompTableScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(compPanel, c);
		c.weighty = 0;
	}

	/**
	 * Button bound to the fuel selection action; getCalcMetPanel places it next to the fuel name
	 * only in mode 1.
	 */
	private JButton getFuelSelectButton() {
		if (fuelSelectButton == null) {
			fuelSelectButton = new JButton(getFuelSelectAction());
		}
		return fuelSelectButton;
	}

	private Action getFuelSelectAction() {
		if (fuelSelectCompAction == null) {
			fuelSelectCompAction = new MethodicsBaseAction("selectfuel") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectFuel();
				}

			};
			fuelSelectCompAction.setCaption("");
		}
		return fuelSelectCompAction;
	}

	/**
	 * Lets the user pick a fuel kind from the classifier view. A null result keeps the current
	 * kind, but the model is still marked dirty and recalculated. updateFields already rebuilds
	 * the form, and the final getCalcMetPanel rebuilds it once more.
	 */
	private void selectFuel() {
		
		FuelKind kind = getFuelKind(Classifiers.getFuelKindClassifierView());
		if (kind != null) {
			getAmmiak().setFuelKind(kind);
		}
		getAmmiak().setDirty();
		calc();
		updateFields();
		getCalcMetPanel();
	}

	
	/**
	 * Uses the same picker as selectFuel and is called when switching to mode 1 without a fuel
	 * kind. It rebuilds the form before updateInFields, so the editable flags match the new mode
	 * when the fields are refilled.
	 */
	private void selectKind() {
		FuelKind kind = getFuelKind(Classifiers.getFuelKindClassifierView());
		if (kind != null) {
			getAmmiak().setFuelKind(kind);
		}
		getAmmiak().setDirty();
		getCalcMetPanel();
		updateInFields();
	}

	private JTableExt getCompTable() {
		if (compTable == null) {
			compTable = createTable(getCompTableModel(), 40);
		}
		return compTable;
	}

	/**
	 * Every input listener relies on this override: after the superclass computes, updateOutFields
	 * copies the results into the read-only fields.
	 */
	@Override
	public void calc() {
		super.calc();
		updateOutFields();
	}

	private Component getCompTableScroll() {
		if (compScroll == null) {
			compScroll = new JScrollPane();
			compScroll.setViewportView(getCompTable());
		}
		return compScroll;
	}

	private CompTableModel getCompTableModel() {
		if (compTableModel == null) {
			compTableModel = new CompTableModel();
		}
		return compTableModel;
	}

	

	/**
	 * Updates the selected raw material row from the first picked kind: the name only when the row
	 * has none, and the emission factor always from getKCO2(0). Nothing happens when the picker
	 * returns null or no row is selected.
	 */
	private void select1() {
		List<FuelKind> list = getFuelKindList(-1, null, "Выбор сырья");
		if (list != null && getCompTable().getSelectedRow() >= 0) {
			DopInfo currentDopInfo = getCompTableModel().getList().get(getCompTable().getSelectedRow());
			FuelKind item = list.get(0);
			if (currentDopInfo.getName() == null || "".equals(currentDopInfo.getName()))
				currentDopInfo.setName(item.getName());
			currentDopInfo.setEF(item.getKCO2(0));
			calc();
			getCompTable().revalidate();
			getCompTable().repaint();
		}
	}

	/**
	 * Applies the same delete-and-reselect logic as the fuel component action, but to the raw
	 * material list.
	 */
	private Action getDel1Action() {
		if (del1Action == null) {
			del1Action = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getCompTable().getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = getAmmiak().getCompList().get(index);
						if (JOptionPane.showConfirmDialog(AmmiakPanel.this, "Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getAmmiak().getCompList().remove(dopInfo);
							calc();
							getCompTable().revalidate();
							if (index >= getAmmiak().getCompList().size() && getAmmiak().getCompList().size() > 0) {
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

		return del1Action;
	}

	/**
	 * Appends one raw material row per picked kind, with its name, the first element of getKCO2()
	 * as emission factor and an oxidation factor of 1.0; no recalculation is triggered here.
	 */
	private Action getAdd1Action() {
		if (add1Action == null) {
			add1Action = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					List<FuelKind> list = getFuelKindList(-1, null);
					if (list != null) {
						for (FuelKind kind : list) {
							DopInfo dop = new DopInfo();
							dop.setName(kind.getName());
							dop.setEF(kind.getKCO2()[0]);
							dop.setF(1.);
							getAmmiak().getCompList().add(dop);
						}
					}
					getCompTable().revalidate();
					getCompTable().repaint();
				}
			};
		}
		return add1Action;
	}

	/**
	 * Resolved relative to this class's package on the classpath; the result is null if the page
	 * is absent.
	 */
	protected URL getHelpUrl() {
		return getClass().getResource("ammiak.htm");
	}

	@Override
	protected void updateFields() {
		updateInFields();
	}

	/**
	 * Pushes model values into the controls. Selector indices are the stored codes minus one, so
	 * calculation mode 1 selects index 0 and mode 0 selects -1. The form is rebuilt before any
	 * isEditable check, because only then do the editable flags match the current mode. Read-only
	 * fields are left to updateOutFields, which runs inside calc, and init is raised for the
	 * length of the sync.
	 */
	protected void updateInFields() {
		if (getAmmiak() != null) {			
			init = true;
			getDataSourceBox().setSelectedIndex(getAmmiak().getCalcMode() - 1);
			getTypeRecalcBox().setSelectedIndex(getAmmiak().getTypeRecalc() - 1);			
			getFuelState().setSelectedIndex(getAmmiak().getAggregationState().getCode() - 1);
			getCalcMetPanel();
			if (getFuelNameField().isEditable())
					getFuelNameField().setText(getAmmiak().getFuelName());
			if (getRMCField().isEditable())
				getRMCField().setText(getAmmiak().getRMC().toString());

			// With several units, the box is set to the position of the model's KEI code; a code
			// missing from the list gives index -1, which clears the selection.
			if (dimCB instanceof JComboBox) {
				int dim = getAmmiak().getKei();
				dim = getAmmiak().getKEIList().indexOf(dim);
				dimCB.setSelectedIndex(dim);
			}

			if (getEFCO2Field().isEditable()) {
				getEFCO2Field().setText(getAmmiak().getEfCO2().toString());
			}
			getkpField().setText(getAmmiak().getKp().toString());
			getSKoksField().setText(getAmmiak().getSKoks().toString());
			getAKoksField().setText(getAmmiak().getAKoks().toString());
			getVKoksField().setText(getAmmiak().getVKoks().toString());
			if	(getWCField().isEditable()) {
				getWCField().setText(getAmmiak().getWC().toString());
			}
			getOFField().setText(getAmmiak().getOF().toString());			
			getRCO2Field().setText(getAmmiak().getR().toString());
			getRMC1Field().setText(getAmmiak().getRMC1().toString());
			calc();
			calcPanel.revalidate();
			init = false;
		}
	}

	/**
	 * Only fields that are currently read-only receive computed values here, so text in an
	 * editable field is not overwritten by a recalculation; density and emissions are always
	 * written.
	 */
	protected void updateOutFields() {
		if (getAmmiak()!=null) {
			if (!getFuelNameField().isEditable()) {
				getFuelNameField().setText(getAmmiak().getFuelName());
			}
			if (!getWCField().isEditable()) {
				getWCField().setText(getAmmiak().getWC().toString());
			}
			if (!getEFCO2Field().isEditable()) {
				getEFCO2Field().setText(getAmmiak().getEfCO2().toString());
			}
			if (!getRMCField().isEditable()) {
				getRMCField().setText(getAmmiak().getRMC().toString());
			}
			getRhoField().setText(getAmmiak().getRho().toString());
			getMassCO2Field().setText(getAmmiak().getECO2().toString());		
		}
	}

	/**
	 * Builds numbered report rows following the same branches as the form. reportTitle is
	 * reassigned first and then extended by the data source, so repeated calls do not accumulate
	 * text; mode 0 returns an empty list.
	 */
	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		int nStr = 1;
		reportTitle = "Расчет выбросов парниковых газов при производстве аммиака ";
		if (getAmmiak().getCalcMode() != 0) {
			int addStr = 1;
			String fuelName = getAmmiak().getName();
			if (getAmmiak().getCalcMode() == 1) {
				reportTitle += "по табличным данным";
				result.add(new PrintStr(nStr++, "Расход топлива " + fuelName + " за отчетный период", "RMC'<sub>j,y</sub>", getAmmiak().getNKei(),
						"" + getAmmiak().getRMC1()));
				// The printed unit and symbol follow the conversion type: type 1 prints т у.т.
				// with k, and any other type prints ТДж with NCV.
				String dim = (getAmmiak().getTypeRecalc() == 1) ? "т у.т." : "ТДж";
				String symbol = (getAmmiak().getTypeRecalc() == 1) ? "k<sub>j,y</sub>" : "NCV<sub>j,y</sub>";
				result.add(new PrintStr(nStr++, "Коэффициент перевода расхода топлива в " + dim, symbol, getAmmiak().getKpDim(),
						"" + getAmmiak().getKp()));
				result.add(new PrintStr(nStr++, "Расход " + fuelName, "RMC<sub>i,j</sub>", dim,
						"" + getAmmiak().getRMC()));
				result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "W<sub>C,i,j</sub>", getAmmiak().getWCDim(),
						"" + getAmmiak().getWC()));
				result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>",
						getAmmiak().getEFCO2Dim(), "" + getAmmiak().getEfCO2()));
			} else {
				reportTitle += "по фактическим данным";
				// Actual-data reports print measured consumption with the unit from getFC1Dim.
				result.add(new PrintStr(nStr++, "Расход " + fuelName + "за отчетный период", "RMC<sub>i,j</sub>", getAmmiak().getFC1Dim(),
						"" + getAmmiak().getRMC()));
				switch(getAmmiak().getTypeCode()) {
				case 1:
					switch (getAmmiak().getCalcEFCO2Mode()) {
					case 1:
						result.add(new PrintStr(nStr++, "Содержание золы в коксе за период", "A<sub>кокс,y</sub>", "%",
								"" + getAmmiak().getAKoks()));
						result.add(new PrintStr(nStr++, "Содержание летучих в коксе за период", "V<sub>кокс,y</sub>","%",
								"" + getAmmiak().getVKoks()));
						result.add(new PrintStr(nStr++, "Содержание серы в коксе за период", "S<sub>кокс,y</sub>","%",
								"" + getAmmiak().getSKoks()));
						result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "W<sub>C,j,y</sub>", getAmmiak().getWCDim(),
								"" + getAmmiak().getWC()));
						result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>", getAmmiak().getEFCO2Dim(),
								"" + getAmmiak().getEfCO2()));
						break;
					case 2:
						result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "W<sub>C,j,y</sub>", getAmmiak().getWCDim(),
								"" + getAmmiak().getWC()));
						result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>", getAmmiak().getEFCO2Dim(),
								"" + getAmmiak().getEfCO2()));
						break;
					}
					break;
				case 2:
					result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "W<sub>C,j,y</sub>", getAmmiak().getWCDim(),
							"" + getAmmiak().getWC()));
					result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>", getAmmiak().getEFCO2Dim(),
							"" + getAmmiak().getEfCO2()));
					break;
				case 3:
					addStr = 1;
					switch (getAmmiak().getCalcEFCO2Mode()) {
					case 1:
						// The component header takes the current number without advancing it, and
						// each component's rows share one sub-number. With two components at
						// number 2, the rows read 2, 2.1, 2.1, 2.2, 2.2, and the density row gets
						// 3.
						result.add(new PrintStr(nStr, "Объемный компонентый состав газообразного топлива " + fuelName, " ", " ", ""));
						for(FuelComp comp: getAmmiak().getFuelCompList()) {
							result.add(new PrintStr(nStr + "." + addStr,
									"Объемная доля компонента " + comp.getName(), " W<sub>j,"+addStr+",y</sub>",
									"%об.", "" + comp.getContentv()));							
							result.add(new PrintStr(nStr + "." + addStr,
									"Кол-во молей углерода на моль компонента", "n<sub>C,"+addStr+"</sub>",
									" ", "" + comp.getNc()));
							addStr++;
						}
						nStr++;
						result.add(new PrintStr(nStr++, "Плотность диоксида углерода (СО2)", "&rho;<sub>CO2</sub>",
								"кг/м<sup>3</sup>", "" + getAmmiak().getRho()));
						break;
					case 2:
						result.add(new PrintStr(nStr, "Массовый компонентый состав газообразного топлива " + fuelName, " ", " ", ""));
						// Mass mode prints three rows per component (fraction, molar mass and
						// carbon count), all under the same sub-number.
						for(FuelComp comp: getAmmiak().getFuelCompList()) {
							result.add(new PrintStr(nStr + "." + addStr,
									"Массовая доля компонента " + comp.getName(), " W<sub>j,"+addStr+",y</sub>",
									"доля", "" + comp.getContentm()));							
							result.add(new PrintStr(nStr + "." + addStr,
									"Молярная масса компонента" , "M<sub>"+addStr+"</sub>",
									" ", "" + comp.getMMassa()));
							result.add(new PrintStr(nStr + "." + addStr,
									"Кол-во молей углерода на моль компонента", "n<sub>C,"+addStr+"</sub>",
									" ", "" + comp.getNc()));	
							addStr++;
						}
						nStr++;
						result.add(new PrintStr(nStr++, "Плотность газообразного топлива", "&rho;",
								"кг/м<sup>3</sup>", "" + getAmmiak().getRho()));
						break;
					}
					result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>",
							getAmmiak().getEFCO2Dim(), "" + getAmmiak().getEfCO2()));
					break;
				}
			}
			// These closing rows are printed for every non-zero mode.
			result.add(new PrintStr(nStr++, "Коэффициент окисления топлива", "OF<sub>y</sub>", "доля",
					"" + getAmmiak().getOF()));
			result.add(new PrintStr(nStr++,
					"Масса CO2 извлеченная для использования в качестве сырья для получения товарной продукции",
					"R<sub>CO2</sub>", "т", "" + getAmmiak().getR()));
			result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>", 
					"E<sub>CO2,y</sub>", "т CO<sub>2</sub>",
					"" + getAmmiak().getECO2()));
		}

		return result;
	}

	/**
	 * Table model over the model's raw material list. getValueAt returns null for a missing list,
	 * a row past the end or a null entry. setValueAt ignores the unit column, yet it marks the
	 * model dirty and recalculates for every column, even when the row entry is null.
	 */
	private class CompTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_M = 1;
		private static final int COLUMN_KEI = 2;
		private static final int COLUMN_EF = 3;
		private static final int COLUMN_F = 4;
		private static final int COLUMNS_COUNT = 5;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		private final int[] COLUMN_WIDTHS = { -1, 150, 60, 150, 150 };

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		private final String[] COLUMN_TIPS = {
				"<html>Углеродсодержащее сырьё (топливо) </html>",
				"<html>Расход углеродсодержащего сырья (топлива) на производство аммиака за период</html>",
				"Единицы измерения",
				"<html>Коэффициент выбросов СО<sub>2</sub> от использования углеродосодержащего сырья</html>",
				"<html>коэффициент окисления углеродсодержащего сырья (топлива), доля</html>" };

		@Override
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public  final String[] COLUMN_TITLES = { "<html>Сырьё</html>",
				"<html>Расход, <br> т (<i>RMC<sub>k,y</sub></i>)</html>",
				"Ед.изм.", "<html>Коэфф.выбросов<br> т CO<sub>2</sub>/т (<i>EF<sub>CO2,i</sub>)</i></html>",
				"<html>Коэфф.окисления,<br> доля (<i>F<sub>i,CD,y</sub></i>)</html>" };
		


		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return getList() == null ? 0 : getList().size();
		}

		@Override
		public List<DopInfo> getList() {
			if (getAmmiak() != null) {
				return getAmmiak().getCompList();
			}
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			if (getList() != null && getList().size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_KEI:
						// The unit is shown only once the row has a non-empty name.
						return dopInfo.getName() == null || "".equals(dopInfo.getName()) ? null
								: dopInfo.getKeiHtmlName();
					case COLUMN_M:
						return dopInfo.getM();
					case COLUMN_EF:
						return dopInfo.getEF();
					case COLUMN_F:
						return dopInfo.getF();
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_KEI:
			case COLUMN_NAME:
				return String.class;
			case COLUMN_M:
			case COLUMN_EF:
			case COLUMN_F:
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

			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_KEI:
					break;
				case COLUMN_M:
					dopInfo.setM((Double) aValue);
					break;
				case COLUMN_EF:
					dopInfo.setEF((Double) aValue);
					break;
				case COLUMN_F:
					dopInfo.setF((Double) aValue);
					break;
				}
			}
			getAmmiak().setDirty();
			calc();
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		/**
		 * The oxidation factor must lie in [0, 1]: 0.8 passes, 1.2 fails, and NaN fails because
		 * both comparisons are false. Other columns accept any value.
		 */
		@Override
		public boolean checkValue(int row, int column, Object value) {
			if (column == COLUMN_F) {
				if (!((Double) value >= 0 && (Double) value <= 1.)) {
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * The stored mode is the data source box's selected index plus one; the calcMode argument is
	 * not read. Switching to mode 1 without a chosen fuel kind prompts for one before the form is
	 * rebuilt, refilled and recalculated.
	 */
	public void setCalcMode(int calcMode) {
		getAmmiak().setCalcMode(getDataSourceBox().getSelectedIndex() + 1);
		if (getAmmiak().getCalcMode() == 1 && getAmmiak().getFuelKind() == null) {
			selectKind();
		} else  {
			getAmmiak().setAggregationState(getAmmiak().getAggregationState());			
		}
		getAmmiak().setDirty();
		getCalcMetPanel();
		updateInFields();
		calc();
	}
	
	
	/**
	 * Volume-fraction view of the model's fuel component list for emission-factor mode 1. Rows
	 * come straight from getFuelCompList, so getList returns null. getValueAt does no bounds check
	 * and relies on the table asking only for rows below getRowCount.
	 */
	private class FuelCompTableModel2  extends AbstractPGTableModel implements JTableExt.CheckValueModel {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_CONTENT = 1;
		private static final int COLUMN_NC = 2;
		private final int[] COLUMN_WIDTHS = { -1, 150, 150 };
		private final String COLUMN_TITLES[] = {
				"<html>Компонент</html>", 
				"<html>Объемная доля<br>компонента, <i>W<sub>i,y</sub></i> % об</html>",
				"<html>Кол-во молей углерода<br> на моль компонента <i>n<sub>C,i</sub></i></html>"
				};
		private final String COLUMN_TIPS[] = {
				"Компонент состава газа",
				"Объемная доля компонента газообразного топлива",
				"количество молей углерода на моль компонента газообразного топлива (объем образования СО2 при сжигании компонента);"
		};
		
		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		
		private static final long serialVersionUID = 1L;

		private static final int COLUMNS_COUNT = 3;
		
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
			return getAmmiak() == null ? 0 : getAmmiak().getFuelCompList().size();
		}

		@Override
		public List<DopInfo>getList() {
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
				FuelComp fuelComp = getAmmiak().getFuelCompList().get(rowIndex);
				switch (columnIndex) {
				case COLUMN_NAME:
					return fuelComp.getName();
				case COLUMN_CONTENT:
					return fuelComp.getContentv();
				case COLUMN_NC:
					return fuelComp.getNc();
				}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return FuelComp.class;
			case COLUMN_CONTENT:
				return Double.class;		
			case COLUMN_NC:
				return Integer.class;				
			default:
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			FuelComp fuelComp = getAmmiak().getFuelCompList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				// Choosing a component copies its name, number, molar mass and carbon atom count
				// from the chosen GazComp, so the carbon count column is reset with each new
				// choice.
				GazComp comp = (GazComp) aValue;
				fuelComp.setName(comp.getName());
				fuelComp.setNum(comp.getNum());
				fuelComp.setMMassa(comp.getMolyarnaMassa());
				fuelComp.setNc(comp.getAtomConst(GazComp.IND_C));
				break;
			case COLUMN_CONTENT:
				fuelComp.setContentv((Double) aValue);
				break;
			case COLUMN_NC:
				fuelComp.setNc((Integer) aValue);
				break;
			}
			getAmmiak().setDirty();
			calc();
		}


		/**
		 * The volume fraction is in percent, from 0 to 100 inclusive: 45.5 passes and 100.5 fails.
		 */
		@Override
		public boolean checkValue(int row, int column, Object value) {
			if (column == COLUMN_CONTENT) {
				Double val = (Double) value;
				if (!(val >= 0 && val <= 100.))
					return false;
			}
			return true;
		}
		
	}
	
	
	/**
	 * Mass-fraction view of the same component list, used for emission-factor modes other than 1,
	 * with an editable molar mass column.
	 */
	private class FuelCompTableModel3  extends AbstractPGTableModel implements JTableExt.CheckValueModel {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_CONTENT = 1;
		private static final int COLUMN_MMASSA = 2;		
		private static final int COLUMN_NC = 3;
		private final int[] COLUMN_WIDTHS = { -1, 150, 100, 100 };
		private final String COLUMN_TITLES[] = {
				"<html>Компонент</html>", 
				"<html>Массовая доля<br>компонента в топливе</html>",
				"<html>Молярная масса<br>компонента </html>",
				"<html>Кол-во молей углерода<br> на моль компонента </html>"};
		private final String COLUMN_TIPS[] = {
				"Компонент состава газа",
				"Массовая доля компонента газообразного топлива",
				"Молярная масса компонента",
				"Содержание компонента в составе газа"
		};
		
		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		
		private static final long serialVersionUID = 1L;

		private static final int COLUMNS_COUNT = 4;
		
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
			return getAmmiak() == null ? 0 : getAmmiak().getFuelCompList().size();
		}

		@Override
		public List<DopInfo>getList() {
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
				FuelComp fuelComp = getAmmiak().getFuelCompList().get(rowIndex);
				switch (columnIndex) {
				case COLUMN_NAME:
					return fuelComp.getName();
				case COLUMN_CONTENT:
					return fuelComp.getContentm();
				case COLUMN_MMASSA:
					return fuelComp.getMMassa();
				case COLUMN_NC:
					return fuelComp.getNc();
				}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return FuelComp.class;
			case COLUMN_CONTENT:
			case COLUMN_MMASSA:
				return Double.class;
			case COLUMN_NC:
				return Integer.class;
			default:
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			FuelComp fuelComp = getAmmiak().getFuelCompList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				GazComp comp = (GazComp) aValue;
				fuelComp.setName(comp.getName());
				fuelComp.setNum(comp.getNum());
				fuelComp.setMMassa(comp.getMolyarnaMassa());
				fuelComp.setNc(comp.getAtomConst(GazComp.IND_C));
				break;
			case COLUMN_CONTENT:
				fuelComp.setContentm((Double) aValue);
				break;
			case COLUMN_MMASSA:
				fuelComp.setMMassa((Double) aValue);				
				break;				
			case COLUMN_NC:
				fuelComp.setNc((Integer) aValue);
				break;
			}
			getAmmiak().setDirty();
			calc();
		}


		/**
		 * The mass fraction is a share from 0 to 1 inclusive: 0.35 passes and 35 fails.
		 */
		@Override
		public boolean checkValue(int row, int column, Object value) {
			if (column == COLUMN_CONTENT) {
				double val = (Double) value;
				if (!(val >= 0 && val <= 1.))
					return false;
			}
			return true;
		}
		
	}
}
