/*
 * Builds the Swing form for a flare emission calculation. It lays out input fields for a Fakel
 * methodics object, writes each edit into that object, reruns the calculation and shows the
 * resulting CO2 and CH4 factors and emissions. getCalcMetPanel rebuilds the form rows from the
 * object's calc mode: mode 1 picks a mixture type, and mode 2 uses a named mixture with a
 * component table. In mode 2, EF mode 1 works from volume fractions with measurement conditions
 * and gas densities, and any other EF mode works from mass fractions with one mixture density.
 * Edit handlers share one order: set the value on the Fakel object, call setDirty, call calc (the
 * parent calculation followed by updateOutFields), and call getCalcMetPanel and updateInFields
 * when the layout depends on the value. Two inner table models show the same mix list as volume or
 * mass columns, and formCalcPage turns the current state into numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.fakel.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.view.ReferenceViewPanel;
import weldalin.common.view.SelectReferenceDlg;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.add.FuelCompNameEditor;
import weldalin.ecosafe.air.methodics.png.fakel.Fakel;
import weldalin.ecosafe.air.methodics.png.fakel.KInBurn;
import weldalin.ecosafe.air.methodics.png.fakel.MixType;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
import weldalin.ecosafe.air.methodics.png.item.dao.GazCompDAO;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

public class FakelPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Form container created once with a GridBagLayout; later getCalcMetPanel calls empty and
	 * refill this same instance instead of replacing it.
	 */
	private JPanel calcPanel;

	private EcosafeBaseAction delAction;
	
	private EcosafeBaseAction addAction;

	/**
	 * Component table section with its toolbar; built on the first addMixList call and added again
	 * to calcPanel on each mode 2 rebuild.
	 */
	private JPanel fuelCompPanel;
	
	private JScrollPane fuelCompScroll;
	
	private JTableExt mixListTable;
	
	/**
	 * Volume-fraction model for the mix table; getMixListTableModel switches between it and the
	 * mass-fraction model by EF mode.
	 */
	private AbstractPNGTableModel fuelCompVTableModel;
	
	private JTextField mixVolField;
	
	private JComboBox<MixType> mixTypeBox;
	
	private JComboBox<KInBurn> InBurnBox;
	
	/**
	 * Cached gas component catalogue shared by the component name editor; null until first
	 * requested.
	 */
	private List<GazComp> fuelComp;
	
	/**
	 * Item index 0 stands for EF mode 1 (volume fractions) and index 1 for EF mode 2 (mass
	 * fractions).
	 */
	private JComboBox<String> checkCalcEFCO2;

	private FuelCompMTableModel fuelCompMTableModel;

	private JTextField densField;

	private JLabel densLabel;

	private JTextField densCH4Field;

	private JComboBox<String> mcBox;

	private FakelTableModel fakelTableModel;

	private JTextField ECO2Field;

	private JTextField ECH4Field;

	/**
	 * Undercombustion fraction input, limited to 0..1; updateInFields makes it editable only when
	 * the burn condition code is 0.
	 */
	private NumericField CfField;

	/**
	 * Unit selector for the mixture flow; its selected index is stored on the Fakel object as Kei.
	 */
	private JComboBox<String> dimCB;

	private JTextField EfCO2Field;

	private JTextField EfCH4Field;

	private JTextField densCO2Field;

	private JTextField mixNameField;
	
	/**
	 * Only sets the divider position; the form itself is built later through the parent's calls to
	 * getCalcMetPanel and the update methods.
	 */
	public FakelPanel(CalcTaskView parentView) throws DaoException {
		super(parentView);
		setDividerLocation(300);
	}

	/**
	 * No-arg constructor that calls initialize directly instead of taking a parent view.
	 */
	protected FakelPanel() {
		super();
		initialize();
	}

	/**
	 * The list is set to an empty ArrayList before the DAO call, so a DaoException leaves an
	 * empty, non-null list, and later calls return it without trying again.
	 */
	private List<GazComp> getFuelCompList() {
		if (fuelComp == null) {
			this.fuelComp = new ArrayList<GazComp>();
			GazCompDAO gazCompDAO = new GazCompDAO();
			try {
				fuelComp = gazCompDAO.list(64, 0);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return fuelComp;
	}

	/**
	 * Returns null when no methodics object is set; most handlers check this before use.
	 */
	private Fakel getFakel() {
		return (Fakel) getMethodics();
	}

	protected URL getHelpUrl() {
		return getClass().getResource("fakel.htm");
	}

	/**
	 * Rebuilds every row for the current Fakel state and returns the same panel instance, so
	 * callers can run it again after any change that alters which rows apply.
	 */
	protected JPanel getCalcMetPanel() {
		if (calcPanel != null){
			// getComponents returns an array, so removing entries inside this loop does not
			// disturb the iteration.
			for (Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}

		// With no methodics the panel is left empty and returned as is.
		if (getMethodics() != null) {
			GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
			// Four grid columns: the first two share extra width and the last two keep their set
			// widths.
			gridBagLayout.columnWidths = new int[]{100, 100, 100, 50};
			gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.0, 0.0};

			GridBagConstraints c = getNewBag(0, 0);

			c.weighty = 0.0;

			// Each add* helper places one row at c.gridy, so gridy is advanced before every row
			// and once more after the last mode-specific row.
			c.gridy = 0;
			addDataSource(calcPanel, c);

			c.gridy++;
			// Mode 1 shows only the mixture type, flow and the two emission factors.
			if (getFakel().getCalcMode() == 1) {
				addMixType(c);

				c.gridy++;
				addMixVol(c);

				c.gridy++;
				addEfCO2(c);

				c.gridy++;
				addEfCH4(c);

				c.gridy++;

			} else if (getFakel().getCalcMode() == 2) {
				addMixName(c);
				
				c.gridy++;
				addMixVol(c);

				c.gridy++;
				addInBurn(c);
				
				c.gridy++;
				addCf(c);

				c.gridy++;
				addCheckCalcEFCO2(c);

				// EF mode 1 needs measurement conditions and separate CO2 and CH4 densities; the
				// mass method needs only the mixture density.
				if (getFakel().getCalcEFMode() == 1) {
					c.gridy++;
					addMeasCond(c);

					c.gridy++;
					addDensCO2(c);

					c.gridy++;
					addDensCH4(c);
				} else {
					c.gridy++;
					addDens(c);
				}

				// The table spans all four columns with vertical weight 0.5 so it takes spare
				// height; weight and fill are reset afterwards so the factor rows below stay one
				// line high.
				c.gridy++;
				c.gridx = 0;
				c.gridwidth = 4;
				c.weighty = 0.5;
				c.fill = GridBagConstraints.BOTH;
				addMixList(c);
				c.weighty = 0.0;
				c.fill = GridBagConstraints.HORIZONTAL;

				c.gridy++;
				addEfCO2(c);
				c.gridy++;
				addEfCH4(c);
				c.gridy++;
			}
		
			// When the calc mode is neither 1 nor 2, the emission rows follow straight after the
			// data source row.
			c.weighty = 0.0;
			addECO2(c);
	
			c.gridy++;
			addECH4(c);

			// One row is skipped, then an empty label with weight 0.3 soaks up leftover height and
			// keeps the rows packed at the top.
			c.gridy++;
			c.gridy++;
			c.weighty = 0.3;
			calcPanel.add(new JLabel(" "), c);
			
			// Components were swapped on a panel that may already be showing, so it must be
			// validated and repainted to show the new rows.
			calcPanel.validate();
			calcPanel.repaint();
		}
		return calcPanel;
	}

	/**
	 * The new mode is read from the data-source box as selected index plus one, for example index
	 * 1 gives mode 2. A missing mix type is defaulted to Fakel.getMixType(0) before the rebuild,
	 * input refresh and recalculation.
	 */
	public void setCalcMode(int calcMode) {
		getFakel().setCalcMode(getDataSourceBox().getSelectedIndex() + 1);
		if (getFakel().getMixType() == null){
			getFakel().setMixType(Fakel.getMixType(0));
		}
		getFakel().setDirty();
		getCalcMetPanel();
		updateInFields();
		calc();
	}

	private void addCf(GridBagConstraints c) {
		addStr(calcPanel, "<html>Коэффициент недожига углеводородной смеси на факельной установке</html>", 
			"CF_{j,y}", getCFField(), "<html>доля</html>", c);
	}

	/**
	 * Created once. Each key release clamps the parsed value to the 0..1 range before storing it;
	 * typing 1.5 stores 1.0 and -0.2 stores 0.0. While not editable, updateOutFields shows the
	 * computed Cf instead.
	 */
	private JTextField getCFField() {
		if (CfField == null) {
			CfField = new NumericField();
			CfField.setRange(0.0, 1.0);
			CfField.setHorizontalAlignment(JTextField.RIGHT);
			CfField.addFocusListener(getTextFocusListener());
			CfField.addKeyListener(new NumericFieldListener(CfField.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					double cf = getDouble(e);
					if (cf > 1.0){
						cf = 1.0;
					}
					if (cf < 0.0){
						cf = 0.0;
					}
					getFakel().setCf(cf);
					getFakel().setDirty();
					calc();
				}
			});
			CfField.setEditable(false);
		}
		return CfField;
	}

	private void addECO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Выброс CO<sub>2</sub> от сжигания углеводородной смеси</html>", 
				"E_{CO_2,y} = FC_{j,y} * EF_{CO_2,j,y}", getECO2Field(), "<html>т</html>", c);
	}

	/**
	 * Output only; updateOutFields fills it from getECO2S after each calc.
	 */
	private JTextField getECO2Field() {
		if (ECO2Field == null) {
			ECO2Field = new JTextField();
			ECO2Field.setHorizontalAlignment(JTextField.RIGHT);
			ECO2Field.addFocusListener(getTextFocusListener());
			ECO2Field.setEditable(false);
		}
		return ECO2Field;
	}

	private void addECH4(GridBagConstraints c) {
		addStr(calcPanel, "<html>Выброс CH<sub>4</sub> от сжигания углеводородной смеси</html>", 
				"E_{CH_4,y} = FC_{j,y} * EF_{CH_4,j,y}", getECH4Field(), "<html>т</html>", c);
	}

	/**
	 * Output only; updateOutFields fills it from getECH4S after each calc.
	 */
	private JTextField getECH4Field() {
		if (ECH4Field == null) {
			ECH4Field = new JTextField();
			ECH4Field.setHorizontalAlignment(JTextField.RIGHT);
			ECH4Field.addFocusListener(getTextFocusListener());
			ECH4Field.setEditable(false);
		}
		return ECH4Field;
	}

	/**
	 * Label and formula depend on the modes. Mode 1 shows the unit as "т/" plus the flow unit name
	 * for the current Kei, so it changes with dimCB. Both mode 2 variants show a fixed "т".
	 */
	private void addEfCO2(GridBagConstraints c) {
		String dim = "т/" + FieldDims.findName(getFakel().getKei(), 0);
		if (getFakel().getCalcMode() == 1) {
			addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub> от сжигания углеводородной смеси</html>", 
					"EF_{CO_2,j,y}", getEfCO2Field(), dim, c);
		} else if (getFakel().getCalcEFMode() == 1) {
			addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub> от сжигания углеводородной смеси</html>", 
					"EF_{CO_2,j,y}=(W_{CO_2,j,y}+\\sum_{i=1}^{n}\\big(W_{i,j,y}*n_{C,i})*(1-CF_{j,y})\\big)*\\rho_{CO_2}*10^{-2}", getEfCO2Field(), "<html>т</html>", c);
		} else {
			addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub> от сжигания углеводородной смеси</html>", 
					"EF_{CO_2,j,y}=\\bigg(W_{CO_2,j,y}+\\sum_{i=1}^{n}\\big(\\frac{W_{i,j,y}*n_{C,i}*44.011}{M_{i}}\\big)*(1-CF_{j,y})\\bigg)*\\rho_{j,y}*10^{-2}", getEfCO2Field(), "<html>т</html>", c);
		}
	}

	/**
	 * Output only, filled with getEFCO2().toString() in updateOutFields.
	 */
	private JTextField getEfCO2Field() {
		if (EfCO2Field == null) {
			EfCO2Field = new JTextField();
			EfCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			EfCO2Field.addFocusListener(getTextFocusListener());
			EfCO2Field.setEditable(false);
		}
		return EfCO2Field;
	}

	/**
	 * Same mode choice as addEfCO2: in mode 1 the unit tracks Kei, and in mode 2 the formula shows
	 * whether a CH4 density is part of the factor.
	 */
	private void addEfCH4(GridBagConstraints c) {
		String dim = "т/" + FieldDims.findName(getFakel().getKei(), 0);
		if (getFakel().getCalcMode() == 1) {
			addStr(calcPanel, "<html>Коэффициент выбросов CH<sub>4</sub> от сжигания углеводородной смеси</html>", 
					"EF_{CH_4,j,y}", getEfCH4Field(), dim, c);
		} else if (getFakel().getCalcEFMode() == 1) {
			addStr(calcPanel, "<html>Коэффициент выбросов CH<sub>4</sub> от сжигания углеводородной смеси</html>", 
					"EF_{CH_4,j,y}=W_{CH_4,j,y}*CF_{j,y}*\\rho_{CH_4}*10^{-2}", getEfCH4Field(), "<html>т</html>", c);
		} else {
			addStr(calcPanel, "<html>Коэффициент выбросов CH<sub>4</sub> от сжигания углеводородной смеси</html>", 
					"EF_{CH_4,j,y}=W_{CH_4,j,y}*CF_{j,y}*10^{-2}", getEfCH4Field(), "<html>т</html>", c);
		}
	}

	/**
	 * Output only, filled with getEFCH4().toString() in updateOutFields.
	 */
	private JTextField getEfCH4Field() {
		if (EfCH4Field == null) {
			EfCH4Field = new JTextField();
			EfCH4Field.setHorizontalAlignment(JTextField.RIGHT);
			EfCH4Field.addFocusListener(getTextFocusListener());
			EfCH4Field.setEditable(false);
		}
		return EfCH4Field;
	}

	private void addMixName(GridBagConstraints c) {
		addStr(calcPanel, "<html>Наименование углеводородной смеси</html>", null, getMixNameField(), null, c);
	}
	
	private void addMixVol(GridBagConstraints c) {
		addStr(calcPanel, "<html>Расход углеводородной смеси за отчетный период</html>", 
				"FC_{j,y}", getMixVolField(), getDimCB(), c);
	}

	/**
	 * The two items come from FieldDims.findHtml for indexes 0 and 1, so a selected index maps
	 * straight to a Kei value.
	 */
	private JComboBox<String> getDimCB() {
		if (dimCB == null){
			dimCB = new JComboBox<String>();

			dimCB.addItem(FieldDims.findHtml(0, 0));
			dimCB.addItem(FieldDims.findHtml(1, 0));

			dimCB.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Acts only on a SELECTED event whose index differs from the stored Kei. The
					// setSelectedIndex in updateInFields therefore does not loop back into a
					// rebuild. When it does act, the panel is rebuilt because the EF unit labels
					// depend on Kei.
					if (e.getStateChange() == ItemEvent.SELECTED){
						if (getFakel() != null){
							Integer dim = dimCB.getSelectedIndex();
							if (getFakel().getKei() != dim){
								getFakel().setKei(dim);
								calc();
								getFakel().setDirty();
								getCalcMetPanel();
								updateInFields();
							}
						}
					}
				}
			});
		}
		return dimCB;
	}

	private void addMixType(GridBagConstraints c) {
		addStr(calcPanel, "<html>Вид углеводородной смеси</html>", 
				"", getMixTypeBox(), "", c);
	}
	
	private void addInBurn(GridBagConstraints c) {
		addStr(calcPanel, "<html>Условия сжигания на факельной установке</html>", 
				"", getInBurnBox(), "", c);
	}

	private void addCheckCalcEFCO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Расчет коэффициента выбросов CO<sub>2</sub></html>", 
				"", getCheckCalcEFCO2(), "", c);
	}

	private void addDens(GridBagConstraints c) {
		addStr(calcPanel, "<html>Плотность углеводородной смеси</html>", 
				"\\rho_{j,y}", getDensField(), "<html>кг/м<sup>3</sup></html>", c);
	}
	
	private void addDensCO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Плотность диоксида углерода CO<sub>2</sub></html>", 
				"\\rho_{CO_2}", getDensCO2Field(), "<html>кг/м<sup>3</sup></html>", c);
	}

	private void addDensCH4(GridBagConstraints c) {
		addStr(calcPanel, "<html>Плотность метана CH<sub>4</sub></html>", 
				"\\rho_{CH_4}", getDensCH4Field(), "<html>кг/м<sup>3</sup></html>", c);
	}

	/**
	 * The section is built once and reused. Each rebuild adds the same instance again, with full
	 * fill across all four columns.
	 */
	private void addMixList(GridBagConstraints c) {
		if (fuelCompPanel == null) {
			JToolBar fuelCompToolBar = new JToolBar();
			fuelCompToolBar.setFloatable(false);

			fuelCompToolBar.add(getAddRecord());
			fuelCompToolBar.add(getToolButton(getDelFuelAction(), "Удаление"));
			
			fuelCompPanel = createTablePanel(" Компонентный состав газообразного топлива", 200, fuelCompToolBar, getMixListScroll());
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		calcPanel.add(fuelCompPanel, c);
	}

	/**
	 * item is the list returned by selectObject; each GazComp is appended to the mix. A null list
	 * appends one empty component through addMixComp(null). The table is revalidated because rows
	 * were added without model events.
	 */
	@SuppressWarnings("unchecked")
	protected void addTableRec(int index, Object item){
		List<GazComp> list = (List<GazComp>) item;
		if (list != null){
			for (GazComp gazComp : list){
				getFakel().addMixComp(gazComp);
			}
		} else {
			getFakel().addMixComp(null);
		}
		getMixListTable().revalidate();
		getMixListTable().repaint();
	}
	
	/**
	 * Collects the names already in the mix and passes them to the inherited component picker
	 * together with the two fixed arguments.
	 */
	protected Object selectObject(int index){
		List<String> existsCompName = new ArrayList<String>();
		for (FuelComp fuelComp : getFakel().getMixList()){
			existsCompName.add(fuelComp.getName());
		}
		return getFuelCompList(63, 0, existsCompName);
	}

	private void addMeasCond(GridBagConstraints c) {
		addStr(calcPanel, "Условия измерения", "", getMeasCondBox(), "", c);
	}

	/**
	 * Editable combo filled from Fakel.MeansureConditions; its selected index is stored as
	 * MeansCondInd.
	 */
	private JComboBox getMeasCondBox() {
		if (mcBox == null){
			mcBox = new JComboBox<String>();
			mcBox.setEditable(true);
			for (String val : Fakel.MeansureConditions){
				mcBox.addItem(val);
			}
			
			mcBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Reacts only when the chosen index differs from the stored one, so the
					// syncing setSelectedIndex below and in updateInFields does not trigger
					// another recalculation.
					if (e.getStateChange() == ItemEvent.SELECTED){
						if (getFakel() != null){
							if (getFakel().getMeansCondInd() != mcBox.getSelectedIndex()){
								getFakel().setMeansCondInd(mcBox.getSelectedIndex());
								getFakel().setDirty();
								calc();
								updateInFields();
							}
						}
					}
				}
			});
		}
		// On every call the selection is set from the Fakel object when the stored index is below
		// the item count.
		if (getFakel() != null && getFakel().getMeansCondInd() < mcBox.getItemCount() && getFakel().getMeansCondInd() != mcBox.getItemCount()){
			mcBox.setSelectedIndex(getFakel().getMeansCondInd());
		}
		return mcBox;
	}

	private JTextField getDensCO2Field() {
		if (densCO2Field == null) {
			densCO2Field = new JTextField();
			densCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			densCO2Field.addFocusListener(getTextFocusListener());
			densCO2Field.setEditable(false);
		}
		return densCO2Field;
	}

	/**
	 * Each key release stores the parsed value as the mixture density and recalculates, so outputs
	 * follow typing without a confirm step.
	 */
	private JTextField getDensField() {
		if (densField == null) {
			densField = new JTextField();
			densField.setHorizontalAlignment(JTextField.RIGHT);
			densField.addFocusListener(getTextFocusListener());
			densField.addKeyListener(new NumericFieldListener(densField.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					getFakel().setMixDens(getDouble(e));
					getFakel().setDirty();
					calc();
				}
			});
		}
		return densField;
	}

	private JTextField getDensCH4Field() {
		if (densCH4Field == null) {
			densCH4Field = new JTextField();
			densCH4Field.setHorizontalAlignment(JTextField.RIGHT);
			densCH4Field.addFocusListener(getTextFocusListener());
			densCH4Field.setEditable(false);
		}
		return densCH4Field;
	}

	/**
	 * Listens for the popup closing rather than item changes, so setSelectedIndex calls from
	 * updateInFields do not fire it; it runs whenever the popup closes, even if the choice is
	 * unchanged.
	 */
	private JComboBox<String> getCheckCalcEFCO2() {
		if (checkCalcEFCO2 == null){
			checkCalcEFCO2 = new JComboBox<String>();

			checkCalcEFCO2.addItem("по объемным долям компонентов");
			checkCalcEFCO2.addItem("по массовым долям компонентов");

			checkCalcEFCO2.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// Index plus one becomes the EF mode; the panel is rebuilt because density
					// rows differ, and updateInFields then swaps in the matching table model.
					getFakel().setCalcEFMode(checkCalcEFCO2.getSelectedIndex() + 1);
					getCalcMetPanel();
					updateInFields();
					getFakel().setDirty();
					calc();
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return checkCalcEFCO2;
	}

	private JScrollPane getMixListScroll() {
		if (fuelCompScroll == null) {
			fuelCompScroll = new JScrollPane();
			fuelCompScroll.setViewportView(getMixListTable());
		}
		return fuelCompScroll;
	}

	/**
	 * The String column editor offers the cached component catalogue. The header is 40 px high so
	 * the two-line HTML titles fit. Tips and widths come from whichever model is active at
	 * creation.
	 */
	private JTableExt getMixListTable() {
		if (mixListTable == null) {
			mixListTable = new JTableExt(getMixListTableModel());
			mixListTable.setFont(getFont());
			mixListTable.setDefaultEditor(String.class, new FuelCompNameEditor(getFuelCompList()));
			mixListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			mixListTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
			mixListTable.setColumnToolTips(getMixListTableModel().getColumnTips());
			mixListTable.getTableHeader().setDefaultRenderer(new JTableHeaderRendererExt());
			mixListTable.setColumnWidths(getMixListTableModel().getColumnWidths());
		}
		return mixListTable;
	}

	/**
	 * Both models are created together on the first call. The mass model is returned when a Fakel
	 * object exists and its EF mode is not 1; otherwise the volume model is returned, including
	 * when no Fakel is set.
	 */
	private AbstractPNGTableModel getMixListTableModel() {

		if (fuelCompVTableModel == null){
			fuelCompVTableModel = new FuelCompVTableModel();
			fuelCompMTableModel = new FuelCompMTableModel();
			
			if (getFakel() != null && getFakel().getCalcMode() != 0) {
				fuelCompMTableModel = new FuelCompMTableModel();
			} else {
				fuelCompVTableModel = new FuelCompVTableModel();
			}
		}
		if (getFakel() != null && getFakel().getCalcEFMode() != 1){
			return fuelCompMTableModel;
		}
		return fuelCompVTableModel;
	}

	/**
	 * Tips and widths belong to each model, so they are reapplied after every model swap.
	 */
	private void setMixListTableModel(){
		getMixListTable().setModel(getMixListTableModel());
		getMixListTable().setColumnToolTips(getMixListTableModel().getColumnTips());
		getMixListTable().setColumnWidths(getMixListTableModel().getColumnWidths());
		getMixListTable().revalidate();
		getMixListTable().repaint();
	}

	private JComboBox getInBurnBox() {
		if (InBurnBox == null) {
			InBurnBox = new JComboBox<KInBurn>();
			for (KInBurn item : KInBurn.getKInBurnList()){
				InBurnBox.addItem(item);
			}
			// Runs when the popup closes; updateInFields is needed here because the burn condition
			// code decides whether Cf can be edited.
			InBurnBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					if (getFakel() != null){
						getFakel().setInBurn((KInBurn) InBurnBox.getSelectedItem());
					}
					updateInFields();
					getFakel().setDirty();
					calc();
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return InBurnBox;
	}
	
	/**
	 * Items come from Fakel.getMixTypeList; closing the popup stores the choice, then rebuilds,
	 * refreshes inputs and recalculates.
	 */
	private JComboBox getMixTypeBox() {
		if (mixTypeBox == null) {
			mixTypeBox = new JComboBox<MixType>();
			for (MixType item : Fakel.getMixTypeList()){
				mixTypeBox.addItem(item);
			}
			mixTypeBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					if (getFakel() != null){
						getFakel().setMixType((MixType) mixTypeBox.getSelectedItem());
					}
					getCalcMetPanel();
					updateInFields();
					getFakel().setDirty();
					calc();
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return mixTypeBox;
	}

	/**
	 * Each key release stores the parsed flow value and recalculates; the same field appears in
	 * both calc modes.
	 */
	private JTextField getMixVolField() {
		if (mixVolField == null) {
			mixVolField = new JTextField();
			mixVolField.setHorizontalAlignment(JTextField.RIGHT);
			mixVolField.addFocusListener(getTextFocusListener());
			mixVolField.addKeyListener(new NumericFieldListener(mixVolField.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					getFakel().setMixVol(getDouble(e));
					getFakel().setDirty();
					calc();
				}
			});
		}
		return mixVolField;
	}

	/**
	 * Stores the raw text as the mixture name on each key release.
	 */
	private JTextField getMixNameField() {
		if (mixNameField == null) {
			mixNameField = new JTextField();
			mixNameField.addFocusListener(getTextFocusListener());
			mixNameField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					getFakel().setMixName(((JTextField) e.getSource()).getText());
					getFakel().setDirty();
					calc();
				}
			});
		}
		return mixNameField;
	}

	/**
	 * Builds constraints with 4 px insets, horizontal fill and west anchor at the given cell and
	 * span.
	 */
	private GridBagConstraints getNewBag(int x, int y, int gx, int gy) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = gx;
		c.gridheight = gy;
		return c;
	}

	protected void updateFields() {
		updateInFields();
	}

	/**
	 * Copies Fakel state into the input widgets. The data-source box gets calcMode minus one; for
	 * example, mode 2 selects index 1. All inputs are disabled when no Fakel is set.
	 */
	protected void updateInFields() {
		if (getFakel() != null) {
			getDataSourceBox().setSelectedIndex(getFakel().getCalcMode() - 1);
		}
		getMixVolField().setEnabled(getFakel() != null);
		getMixTypeBox().setEnabled(getFakel() != null);
		getInBurnBox().setEnabled(getFakel() != null);
		getCheckCalcEFCO2().setEnabled(getFakel() != null);
		getMeasCondBox().setEnabled(getFakel() != null);
		getDensField().setEnabled(getFakel() != null);
		if (fuelCompPanel != null){
			fuelCompPanel.setEnabled(getFakel() != null);
		}
		getCFField().setEnabled(getFakel() != null);
		getMixListTable().setEnabled(getFakel() != null);
		
		if (getFakel() != null) {
			getMixVolField().setText(getFakel().getMixVol() != null ? getFakel().getMixVol().toString() : "");
			// Only volume is filled in mode 1; the rest applies to the mode 2 rows.
			if (getFakel().getCalcMode() != 1) {
				setMixListTableModel();
				getDimCB().setSelectedIndex(getFakel().getKei());
				// Guards the EF combo: with two items, EF modes 1 and 2 map to indexes 0 and 1.
				if (getFakel().getCalcEFMode() <= getCheckCalcEFCO2().getItemCount()){
					getCheckCalcEFCO2().setSelectedIndex(getFakel().getCalcEFMode() - 1);
				}
				if (getFakel().getMeansCondInd() <= getMeasCondBox().getItemCount()){
					getMeasCondBox().setSelectedIndex(getFakel().getMeansCondInd());
				}
				getDensField().setText(getFakel().getMixDens() != null ? getFakel().getMixDens().toString() : "");
				if (getFakel().getMixType() != null){
					getMixTypeBox().getModel().setSelectedItem(getFakel().getMixType());
				}
				// Cf becomes editable only for burn condition code 0, and only then is the stored
				// Cf written here. Otherwise updateOutFields shows the calculated value.
				if (getFakel().getInBurn() != null){
					getInBurnBox().getModel().setSelectedItem(getFakel().getInBurn());
					getCFField().setEditable(getFakel().getInBurn().getCode() == 0);
				} else {
					getCFField().setEditable(false);
				}
				if (getCFField().isEditable()){
					getCFField().setText(getFakel().getCf() + "");
				}
			}
		}
	}

	/**
	 * Writes the calculated results into the read-only fields; null densities are shown as blank
	 * text.
	 */
	protected void updateOutFields() {
		if (getFakel() == null)
			return;
		getECO2Field().setText(getFakel().getECO2S());
		getECH4Field().setText(getFakel().getECH4S());
		getEfCO2Field().setText(getFakel().getEFCO2().toString());
		getEfCH4Field().setText(getFakel().getEFCH4().toString());
		if (getFakel().getCalcMode() != 1) {
			if (getFakel().getDensCO2() != null){
				getDensCO2Field().setText(getFakel().getDensCO2().toString());
			} else {
				getDensCO2Field().setText("");
			}
			if (getFakel().getDensCH4() != null){
				getDensCH4Field().setText(getFakel().getDensCH4().toString());
			} else {
				getDensCH4Field().setText("");
			}
			// A non-editable Cf is a calculated value, so it is refreshed with the outputs.
			if (!getCFField().isEditable()){
				getCFField().setText(getFakel().getCf().toString());
			}
		}
	}

	/**
	 * Single recalculation point used by every edit handler: it runs the parent calculation, then
	 * refreshes all output fields.
	 */
	protected void calc() {
		super.calc();
		updateOutFields();
	}

	/**
	 * Picks the dialog owner from the ancestor window type, Dialog if possible and Frame
	 * otherwise. The selection is parsed as an integer code, so "3" gives Fakel.getMixType(3). The
	 * method returns null unless the dialog reports OK.
	 */
	protected MixType getKEjection(ReferenceViewPanel referencePanel) {
		Window w = SwingUtilities.getWindowAncestor(this); 
		SelectReferenceDlg dlg;
		if (w instanceof Dialog) {
			dlg = new SelectReferenceDlg((Dialog) w, referencePanel);
		} else {
			dlg = new SelectReferenceDlg((Frame) w, referencePanel);
		}

		dlg.setSize(960, 600);
		dlg.setVisible(true);
		MixType result = null;
		if (dlg.isOk()) {
			String sCode = (String) dlg.getSelected();
			int code = Integer.parseInt(sCode);
			result = Fakel.getMixType(code);
		}
		return result;
	}

	/**
	 * Leaves the toolbar unchanged.
	 */
	protected void addAdvancedButton(JToolBar toolBar) {
	}

	/**
	 * Created once. Removes the selected mix row after a yes/no confirmation, then recalculates.
	 */
	protected Action getDelFuelAction() {
		if (delAction == null){
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (getFakel() == null){
						return;
					}
					int index = mixListTable.getSelectedRow();
					if (index >= 0) {
						FuelComp fuelComp = getFakel().getMixList().get(index);
						if (JOptionPane.showConfirmDialog(FakelPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getFakel().getMixList().remove(fuelComp);
							calc();
							mixListTable.revalidate();
							// Selection after delete: with 3 rows, deleting index 2 leaves size 2,
							// so row 1 is selected; deleting index 0 clears the selection.
							if (index >= getFakel().getMixList().size() && getFakel().getMixList().size() > 0){
								index--;
								mixListTable.getSelectionModel().setSelectionInterval(index, index);
							} else {
								mixListTable.clearSelection();
							}
						}
					}
				}
			};
		}
		return delAction;
	}

	/**
	 * Created once. Adds every component returned by the picker, which is handed the names already
	 * in the mix, straight to the Fakel mix.
	 */
	@SuppressWarnings("unchecked")
	protected Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (getFakel() == null){
						return;
					}
					List<String> existsCompName = new ArrayList<String>();
					for (FuelComp fuelComp : getFakel().getMixList()){
						existsCompName.add(fuelComp.getName());
					}
					List<GazComp> list = getFuelCompList(64, 0, existsCompName);
					if (list != null){
						for (GazComp gazComp : list){
							getFakel().addMixComp(gazComp);
						}
					}
					mixListTable.revalidate();
					mixListTable.repaint();
				}
			};
		}
		return addAction;
	}

	/**
	 * Set by formCalcPage each time a report page is formed.
	 */
	String reportTitle = "";

	/**
	 * Rows are numbered in order. In mode 2 with EF mode 1 the numbers run 1 FC, 2 CF, 3 to 5
	 * conditions and densities, 6 component header with sub-rows 6.1, 6.2 and so on, then 7 and 8
	 * for factors and 9 and 10 for emissions. The mass method gives 1, 2, 3 density, then 4 with
	 * 4.x, followed by 5 to 8.
	 */
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		MixType mix = getFakel().getMixType();
		int nStr = 1;
		reportTitle = "Расчет выбросов \u0421\u041e2 от сжигания углеводородной смеси в факельной установке";
		if (getFakel().getCalcMode() == 1) {
			result.add(new PrintStr(nStr++,
					"Расход " + mix.getName() + " за отчетный период",
					"FC<sub>j,y</sub>(факт.)", getFakel().getKeiNameHtml(), "" + getFakel().getMixVol()));
			String dim = "т/" + FieldDims.findName(getFakel().getKei(), 0);
			result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub> от сжигания углеводородной смеси", "EF<sub>CO2,j</sub>", dim, "" + getFakel().getEFCO2()));
			result.add(new PrintStr(nStr++, "Коэффициент выбросов CH<sub>4</sub> от сжигания углеводородной смеси", "EF<sub>CH4,j</sub>", dim, "" + getFakel().getEFCH4()));
		} else {
			result.add(new PrintStr(nStr++,
					"Расход углеводородной смеси " + getFakel().getName() + " за отчетный период",
					"FC<sub>j,y</sub>", FieldDims.findName(getFakel().getKei(), 0), "" + getFakel().getMixVol()));
			result.add(new PrintStr(nStr++,
					"Коэффициент недожига углеводородной смеси на факельной установке", "CF<sub>j,y</sub>", "доля", "" + getFakel().getCf()));
			if (getFakel().getCalcEFMode() == 1) {
				result.add(new PrintStr(nStr++, "Условия измерения", " ", " ", "" + getFakel().getMeansCondName()));
				result.add(new PrintStr(nStr++, "Плотность диоксида углерода CO<sub>2</sub>", " &Rho;<sub>CO2</sub>", "кг/м<sup>3</sup>", "" + getFakel().getDensCO2()));
				result.add(new PrintStr(nStr++, "Плотность метана CH<sub>4</sub>", "&Rho;<sub>CH4</sub>", "кг/м<sup>3</sup>", "" + getFakel().getDensCH4()));
			} else {
				result.add(new PrintStr(nStr++, "Плотность углеводородной смеси", " &Rho;<sub>j,y</sub>", "кг/м<sup>3</sup>", "" + getFakel().getMixDens()));
			}
			{
				// The header row takes nStr without incrementing it, so component sub-rows share
				// its number as a prefix; nStr advances only after the loop.
				result.add(new PrintStr(nStr, "" + (getFakel().getCalcEFMode() == 1 ? "Объемный" : "Массовый") + 
					" компонентый состав газообразного топлива " + mix.getName(),
					" ", " ", ""));
				int addStr = 1;
				for (FuelComp comp : getFakel().getMixList()) {
					if (getFakel().getCalcEFMode() == 1) {
						result.add(new PrintStr(nStr + "." + addStr, "Объемная доля компонента " + comp.getName(), " W<sub>j," + addStr + ",y</sub>", "%об.", "" + comp.getContentv()));
						result.add(new PrintStr(nStr + "." + addStr, "Кол-во молей углерода на моль компонента", "n<sub>C," + addStr + "</sub>", " ", "" + comp.getNc()));
					} else {
						result.add(new PrintStr(nStr + "." + addStr, "Массовая доля компонента " + comp.getName(), " W<sub>j," + addStr + ",y</sub>", "доля", "" + comp.getContentm()));
						result.add(new PrintStr(nStr + "." + addStr, "Молярная масса компонента", "M<sub>" + addStr + "</sub>", " ", "" + comp.getMMassa()));
						result.add(new PrintStr(nStr + "." + addStr, "Кол-во молей углерода на моль компонента", "n<sub>C," + addStr + "</sub>", " ", "" + comp.getNc()));
					}
					addStr++;
				}
				nStr++;
				result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub> от сжигания углеводородной смеси", "EF<sub>CO2,j,y</sub>", "т", "" + getFakel().getEFCO2()));
				result.add(new PrintStr(nStr++, "Коэффициент выбросов CH<sub>4</sub> от сжигания углеводородной смеси", "EF<sub>CH4,j,y</sub>", "т", "" + getFakel().getEFCH4()));
			}
		}
		result.add(new PrintStr(nStr++, "Выброс CO<sub>2</sub> от сжигания углеводородной смеси", "E<sub>CO2,y</sub>", "т", "" + getFakel().getECO2S()));
		result.add(new PrintStr(nStr++, "Выброс CH<sub>4</sub> от сжигания углеводородной смеси", "E<sub>CH4,y</sub>", "т", "" + getFakel().getECH4S()));
		
		return result;		
	}

	/**
	 * Base for the mix table models, with null tips and widths by default; the two subclasses
	 * return their own arrays.
	 */
	private abstract class AbstractPNGTableModel extends AbstractTableModel {
		public int[] getColumnWidths() {
			return null;
		}

		public String[] getColumnTips() {
			return null;
		}
	}

	/**
	 * Volume-fraction view of the Fakel mix list; rows are read from the list on each call, so
	 * list changes show once the table is repainted.
	 */
	private class FuelCompVTableModel extends AbstractPNGTableModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_CONTENT = 1;
		private static final int COLUMN_NC = 2;

		private final int[] COLUMN_WIDTHS = new int[] { -1, 150, 150 };

		private final String[] COLUMN_TITLES = new String[] { "<html>Компонент</html>", 
				"<html>Объемная доля<br>компонента, W<sub>i,j,y</sub> % об</html>", 
				"<html>Кол-во молей углерода<br> на моль компонента, n<sub>C,i</sub> </html>" };

		private final String[] COLUMN_TIPS = new String[] { "Компонент состава газа", 
				"Объемная доля компонента газообразного топлива", 
				"количество молей углерода на моль компонента газообразного топлива (объем образования СО2 при сжигании компонента);" };

		private static final long serialVersionUID = 1L;

		private static final int COLUMNS_COUNT = 3;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		/**
		 * Reports zero rows when no Fakel or mix list exists, so the table can show before data is
		 * loaded.
		 */
		public int getRowCount() {
			if (getFakel() == null || getFakel().getMixList() == null)
				return 0;
			return getFakel().getMixList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			FuelComp fuelComp = getFakel().getMixList().get(rowIndex);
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

		@SuppressWarnings("unchecked")
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;

			case COLUMN_CONTENT:
				return Double.class;

			case COLUMN_NC:
				return Integer.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * The name column receives a GazComp from the name editor and copies its name, num, molar
		 * mass and carbon atom count into the row. Every edit marks the object dirty and
		 * recalculates.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			FuelComp fuelComp = getFakel().getMixList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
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
			getFakel().setDirty();
			calc();
		}

	}

	/**
	 * Mass-fraction view of the same mix list, with an extra molar mass column used by the mass
	 * formula.
	 */
	private class FuelCompMTableModel extends AbstractPNGTableModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_CONTENT = 1;
		private static final int COLUMN_MMASSA = 2;
		private static final int COLUMN_NC = 3;

		private final int[] COLUMN_WIDTHS = new int[] { -1, 150, 100, 150 };

		private final String[] COLUMN_TITLES = new String[] { "<html>Компонент</html>", 
				"<html>Массовая доля компонента<br>в топливе, W<sub>i,j,y</sub></html>", 
				"<html>Молярная масса<br>компонента, M<sub>i</sub></html>", 
				"<html>Кол-во молей углерода<br> на моль компонента, n<sub>C,i</sub></html>" };

		private final String[] COLUMN_TIPS = new String[] { "Компонент состава газа", 
				"Массовая доля компонента газообразного топлива", 
				"Молярная масса компонента", 
				"Содержание компонента в составе газа" };

		private static final long serialVersionUID = 1L;

		private static final int COLUMNS_COUNT = 4;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public int getRowCount() {
			return getFakel() == null ? 0 : getFakel().getMixList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			FuelComp fuelComp = getFakel().getMixList().get(rowIndex);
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

		@SuppressWarnings("unchecked")
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;

			case COLUMN_CONTENT:
			case COLUMN_MMASSA:
				return Double.class;

			case COLUMN_NC:
				return Integer.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * The name column hands the whole GazComp to setGazComp instead of copying fields one by
		 * one; as in the volume model, each edit marks dirty and recalculates.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			FuelComp fuelComp = getFakel().getMixList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				GazComp comp = (GazComp) aValue;
				fuelComp.setGazComp(comp);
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
			getFakel().setDirty();
			calc();
		}

	}

	/**
	 * Created once and reused for the parent's result table.
	 */
	protected CalcTableModel getCalcTableModel() {
		if (fakelTableModel == null){
			fakelTableModel = new FakelTableModel();
		}
		return fakelTableModel;
	}

	/**
	 * Result table model that supplies its own column index array and emission column indexes to
	 * the parent CalcTableModel.
	 */
	public class FakelTableModel extends PngTaskPanel.CalcTableModel {
		protected int[] COLUMN_REINDEX = {0, 1, 2, 4, 5};
		protected int[] EMISSION_COLUMNS = new int[]{3, 4};

		@Override
		protected int[] getColumnReindexArray() {
			return COLUMN_REINDEX;
		}

		public int[] getEmissionCoulmn() {
			return EMISSION_COLUMNS;
		}
	}

	/**
	 * Replaces the header of column 1 with the mixture name caption.
	 */
	public void modifyCalcTable() {
		getCalcTable().getColumnModel().getColumn(1).setHeaderValue("<html>Наименование углеводородной смеси</html>");
	}

}
