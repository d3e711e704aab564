/*
 * Modal Swing dialog that edits the emission-calculation inputs of one Fuel object and shows the
 * values derived from them. The grid of rows depends on three Fuel settings: calcMode (the
 * data-source choice), typeCode and calcEFCO2Mode. getCenterPanel clears and rebuilds the grid
 * from the lazily created, reused widgets. updateFields runs that rebuild, then updateInFields
 * copies Fuel values into the editable fields, then updateOutFields refreshes the read-only
 * derived ones. Key listeners write each edit straight into the Fuel and call updateOutFields,
 * while combo boxes that change which rows exist call updateFields. Since edits land in the passed
 * Fuel as they happen, Cancel only makes getFuelDialog return null.
 */
package weldalin.ecosafe.air.methodics.png.view;

import weldalin.common.EcoResources;
import weldalin.common.view.ClassifierFrame;
import weldalin.common.view.ClassifierViewPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.AggregationState;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.add.FuelCompNameEditor;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;
import weldalin.ecosafe.air.methodics.png.item.dao.GazCompDAO;
import weldalin.ecosafe.air.methodics.png.item.view.GazCompDlg;

import and.dbcomp.dao.DaoException;
import and.swing.JFormulaLabel;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.JTableHeaderRendererExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;
import and.swing.TextFocusListener;
import and.swing.Utils;

import java.awt.BorderLayout;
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
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FuelDialog extends JDialog{
	
	/**
	 * The object being edited in place; every listener writes into it and getFuel hands back this
	 * same instance.
	 */
	private Fuel fuel;
	private JPanel calcPanel;	
    /**
     * Point size given to each JFormulaLabel when it is created; setFormulaSize pushes later
     * changes to the labels already made.
     */
    private int formulaSize = 12;
 
	/**
	 * Every formula label that addStr places is appended here so that setFormulaSize can reach it.
	 */
	private ArrayList <JFormulaLabel> formulaLabelList;
	private JTextField  fuelNameField;
	private TextFocusListener textFocusListener;
	private JButton fuelSelectButton;
	private FuelKindDAO fuelDao;
	private JComboBox<AggregationState> fuelStateBox;
	private JComboBox<String> dataSourceBox;
	private NumericField kpField;//kp
	private NumericField fc1Field;//FC'
	private NumericField eWCField;//WC
	private NumericField eFCO2Field;//EFCO2
	/**
	 * The selected index is the Fuel's calcEFCO2Mode as is (zero-based), unlike the one-based
	 * mappings of the other combos.
	 */
	private JComboBox<String> checkCalcEFCO2;// проверка расчета WC и EFCO2
	/**
	 * Kept in a field so getCheckCalcEFCO2(true) can detach and reattach the same listener around
	 * refilling the items.
	 */
	private ItemListener checkCalcEFCO2ItemListener;
	private NumericField aKoksField;//Ac
	private NumericField vKoksField;//Vc
	private NumericField sKoksField;//Sc
	/**
	 * The selected index plus one is the Fuel's calcOFMode.
	 */
	private JComboBox checkCalcOF;//of
	private NumericField q4Field;//q4
	private NumericField ccaField;//cca
	private NumericField ccfField;//ccf
	private NumericField ofField;//of OF'
	/**
	 * The selected index is the Fuel's measurement-condition index.
	 */
	private JComboBox<String> mcBox;
	private NumericField rhoField;//rho
	private JScrollPane fuelCompScroll;
	private MethodicsBaseAction delFCAction;
	private JTableExt fuelCompTable;
	private ArrayList<GazComp> fuelComp;
	private JPanel fuelCompPanel;
    private JMenuButton addButton;
    private JPopupMenu addMenu;
    private MethodicsBaseAction addTabAction;
    private MethodicsBaseAction addManualAction;
    /**
     * Composition table model with volume fractions, used when calcEFCO2Mode is 0.
     */
    private FuelCompTableModel2 fuelCompTableModel2;
    /**
     * Composition table model with mass fractions and molar mass, used for any other
     * calcEFCO2Mode.
     */
    private FuelCompTableModel3 fuelCompTableModel3;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Becomes true only through the OK button; Cancel resets it and closing the window leaves it
     * unchanged.
     */
    private boolean isOk=false;
    private JMenu mainMenu;
    private JTextField fuelStateField;
	private FieldDims dimList;
	/**
	 * Holds the most recent unit combo built by getDimCB; it stays null while the Fuel has fewer
	 * than two units.
	 */
	private JComboBox dimCB;
	private NumericField fCField;//FC
	/**
	 * The selected index plus one is the Fuel's typeRecalc; the items offer tonnes of standard
	 * fuel or energy units.
	 */
	private JComboBox typeRecalcBox; //Метод перевода к условному или энергетическому виду
	
	/**
	 * Same as the titled variant, keeping the default title set in initialize.
	 */
	public static Fuel getFuelDialog(Component parent,Fuel fuel) {
		return getFuelDialog(parent, null, fuel);
	}

	/**
	 * Owns the new modal dialog by the parent's window: a Dialog owner or else a Frame one. When
	 * the parent has no window, w is null, the instanceof test fails and a null Frame owner is
	 * used. setVisible blocks until OK or Cancel hides the dialog. The method then returns the
	 * same Fuel instance that was passed in, or null if OK was not pressed.
	 */
	public static Fuel getFuelDialog(Component parent, String title, Fuel fuel) {
		Window w = SwingUtilities.getWindowAncestor(parent);
		FuelDialog dlg;
		if(w instanceof Dialog){
			dlg = new FuelDialog((Dialog)w, fuel);
		}else{
			dlg = new FuelDialog((Frame)w, fuel);
		}
		if(title != null){
			dlg.setTitle(title);
		}
		dlg.setVisible(true);
		if(dlg.isOk()){
			return dlg.getFuel();
		}
		return null;
	}



	/**
	 * Both constructors create a modal dialog and build it at once, so fuel must be non-null here:
	 * initialize reads it while building the rows.
	 */
	public FuelDialog(Frame f,Fuel fuel) {
		super(f, true);
		this.fuel=fuel;
		initialize();
		
	}
	
	public FuelDialog(Dialog d, Fuel fuel) {
		super(d, true);
		this.fuel=fuel;
		initialize();
	}
	
	/**
	 * pack runs before any content is added, so the opening size comes from the 800x600 minimum
	 * rather than from the rows.
	 */
	private void initialize(){
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Используемое топливо");
		setMinimumSize(new Dimension(800,600));
		pack();
		// The north slot holds an empty JMenu with no items.
		add(getMenu(),BorderLayout.NORTH); 
		// The grid is wrapped in a scroll pane because some layouts, such as the one with the
		// composition table, can be taller than the window.
		add(new JScrollPane(getCenterPanel()),BorderLayout.CENTER); 
		add(getButtonPanel(),BorderLayout.SOUTH); 
		Utils.screenCenter(this, getOwner());
		// getCenterPanel runs again inside updateFields, clearing and re-adding the rows just
		// built, and then the Fuel values are copied in.
		updateFields();
	}
	/**
	 * Five weighted columns act as spacers: Cancel sits in column 1 and OK in column 3, with empty
	 * columns between and around them.
	 */
	private JPanel getButtonPanel() { 
		if (buttonPanel == null) { 
			buttonPanel = new JPanel(new GridBagLayout());
			GridBagLayout gridBagLayout = (GridBagLayout) buttonPanel.getLayout();
			gridBagLayout.columnWidths = new int[] {100,200,50,200,100 };
			gridBagLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1};
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(20, 4, 20, 4);
			c.fill = GridBagConstraints.BOTH; 
			c.gridx = 1; 
			buttonPanel.add(getCancelButton(), c); 
			c.gridx = 3;  
			buttonPanel.add(getOkButton(), c);
		} 
		return buttonPanel; 
	}

	private JButton getOkButton() { 
		if (okButton == null) {
			okButton = new JButton("OK");
			okButton.setHorizontalTextPosition(SwingConstants.CENTER);
			okButton.setVerticalTextPosition(SwingConstants.BOTTOM); 
			okButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// The flag is set before hiding because hiding is what lets the blocked
					// setVisible in getFuelDialog return and read isOk.
					isOk=true;
					setVisible(false); 
				} 
			});
		} 
		return okButton; 
	}

	private JButton getCancelButton() {
		if (cancelButton == null) { 
			cancelButton = new JButton("Отмена"); 
			cancelButton.setHorizontalTextPosition(SwingConstants.CENTER); 
			cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM); 
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Resets the flag so an OK press followed by reopening cannot leak through.
					isOk=false;
					setVisible(false);
				} 
			});
		} 
		return cancelButton; 
	}

	private Fuel getFuel(){
		return fuel;
	}
	
	private JMenu getMenu(){
		if (mainMenu == null) {
			mainMenu = new JMenu();
		}
		return mainMenu;
	}
	
	private int getFormulaSize() {
		return formulaSize;
	}
	
	public List<JFormulaLabel> getFormulaLabelList(){
		if(formulaLabelList == null) {
			formulaLabelList = new ArrayList <JFormulaLabel>();
		}
		return formulaLabelList;
	}
	
	/**
	 * Null entries are removed during the pass. The index moves forward only when nothing was
	 * removed, so the element that shifts into the freed slot is still visited. Example: [a, null,
	 * b] sets a at 0, removes the null at 1, then sets b, which is now at 1.
	 */
	public void setFormulaSize(int formulaSize) {
		this.formulaSize = formulaSize;
		for(int index = 0; index < getFormulaLabelList().size();) {
			if(getFormulaLabelList().get(index) == null) {
				getFormulaLabelList().remove(index);
				continue;
			}

			getFormulaLabelList().get(index++).setFormulaSize(formulaSize);
		}
	}

	
	/**
	 * Each call returns fresh constraints at (x, y). Callers then mutate this one object row by
	 * row, so settings such as weighty carry over until they are reset.
	 */
	protected GridBagConstraints getNewBag(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = x;
		c.gridy = y;
		return c;
	}

	/**
	 * Lays out one grid row in four columns: title, formula, field and unit. A null field makes
	 * the title span all four columns as a heading. A non-empty title is wrapped in html tags
	 * unless it already starts with "<html", so such a title must have at least five characters
	 * for substring(0, 5). An empty formula lets the field span columns 1 and 2. A null unit
	 * yields an empty label.
	 */
	protected void addStr(JPanel parent, String title, String formula, Component field, String Dimension, GridBagConstraints c) {
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		if(title!=null && !"".equals(title) && !"<html".equals(title.substring(0, 5))) title = "<html>"+title+"</html>";
		if(field == null) {
			c.gridx = 0;
			c.gridwidth = 4;
			parent.add(new JLabel(title), c);
		}else {
			c.gridx = 0;
			c.gridwidth = 1;
			parent.add(new JLabel(title), c);
			if(formula!=null && !"".equals(formula)) {
				c.gridx = 1;
				c.anchor = GridBagConstraints.EAST;
				c.fill = GridBagConstraints.NONE;
				JFormulaLabel label = new JFormulaLabel(formula, getFormulaSize());
				getFormulaLabelList().add(label);
				parent.add(label, c);
				c.anchor = GridBagConstraints.WEST;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.gridx = 2;
				c.gridwidth = 1;
				parent.add(field, c);
			}else {
				c.gridx = 1;
				c.gridwidth = 2;
				parent.add(field, c);
			}
			c.gridx = 3;
			c.gridwidth = 1;
			parent.add(new JLabel(Dimension), c);
			
			
		}
	}
	
	

	/**
	 * Chosen by the compiler whenever an argument is not statically a String, such as a JButton or
	 * a Component unit. A Component title is added as is; anything else goes through toString and
	 * gets the same html wrapping. The formula may be a ready JFormulaLabel or a String. A button
	 * unit is added without fill so it keeps its preferred size, and a null unit leaves column 3
	 * empty.
	 */
	protected void addStr(JPanel parent, Object title, Object formula, Component  field, Object Dimension, GridBagConstraints c) {
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			c.gridwidth = 1;
			if(title instanceof Component) {
				parent.add((Component)title, c);
			}else {
				String tValue = title.toString();
				if(tValue!=null && !"".equals(title) && !"<html".equals(tValue.substring(0, 5))) tValue = "<html>"+tValue+"</html>";
				parent.add(new JLabel(tValue), c);
			}
			if(!"".equals(formula)) {
				c.gridx = 1;
				c.anchor = GridBagConstraints.EAST;
				c.fill = GridBagConstraints.NONE;
				JFormulaLabel label;
				if(formula instanceof JFormulaLabel) {
					label = (JFormulaLabel)formula;
				}else label = new JFormulaLabel((String)formula, getFormulaSize());
				parent.add(label, c);
				getFormulaLabelList().add(label);
				c.anchor = GridBagConstraints.WEST;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.gridx = 2;
				c.gridwidth = 1;
				parent.add(field, c);
			}else {
				c.gridx = 1;
				c.gridwidth = 2;
				parent.add(field, c);
			}
			c.gridx = 3;
			c.gridwidth = 1;
			if(Dimension!=null) {
				if(Dimension instanceof Component) {
					if(Dimension instanceof AbstractButton) {
						c.fill = GridBagConstraints.NONE;
						parent.add((Component)Dimension, c);
						c.fill = GridBagConstraints.HORIZONTAL;
					}else parent.add((Component)Dimension, c);
				}else	parent.add(new JLabel(Dimension.toString()), c);
			}
	}
	
	/**
	 * First call creates the panel; later calls empty it and lay it out again from the current
	 * Fuel state. Example: calcMode 2, typeCode 3, calcEFCO2Mode 1 gives these rows: source, name,
	 * state, EF method combo, FC, composition table, measurement conditions, density, EF. The
	 * editability flags and table model set at the end must follow the rows, because
	 * updateInFields and updateOutFields test isEditable.
	 */
	private JPanel getCenterPanel() {
		if (calcPanel != null) {
			Component[] components = calcPanel.getComponents();
			int length = components.length;

			// Works from the array snapshot, so removing components inside the loop does not skip
			// any.
			for (int i = 0; i < length; ++i) {
				Component comp = components[i];
				calcPanel.remove(comp);
			}
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] {200,200,100,60};
		gridBagLayout.columnWeights = new double[] {0.1, 0.1, 0.0, 0.0};
		GridBagConstraints c = getNewBag(0,0);
		c.gridy = 0;
		addStr(calcPanel,"Исходные данные","",getDataSourceBox(),"",c);
		c.gridy++;
		// The conditional has type JButton, so this binds to the Object overload. In tabular mode
		// the kind select button goes into the unit column; otherwise nothing is placed there.
		addStr(calcPanel,"Наименование топлива","", getFuelNameField(),getFuel().getCalcMode()==1?getFuelSelectButton():null,c);
		c.gridy++;
		addStr(calcPanel,"Агрегатное состояние топлива","", getFuelStateField(),null,c);
		c.gridy++;
		if(getFuel().getCalcMode()==1) {
			// A Component unit, so the Object overload places either a label or a unit combo from
			// getDimCB.
			addStr(calcPanel,"Расход топлива за отчетный период","FC'_{j,y}",getFC1Field(), getDimCB(0),c);
			c.gridy++;
			addStr(calcPanel,"Перевод расхода топлива","",getTypeRecalcBox(),null,c);
			c.gridy++;
			addKp(c);
			c.gridy+=2;
			addFC(c);
			c.gridy++;
			addWC(c);
			c.gridy++;
			addEFCO2(c);
			c.gridy++;
		}
		if(getFuel().getCalcMode()==2) {
			// Only typeCodes 1, 2 and 3 add rows; any other code leaves just the source, name and
			// state rows.
			switch (getFuel().getTypeCode()) {
			case 1:
				addStr(calcPanel,"<b>Расход топлива за отчетный период</b>","FC_{j,y}",getFCField(), getDimCB(0),c);
				c.gridy++;
				addStr(calcPanel,"<html>Расчет коэффициента выбросов CO<sub>2</sub></html>","",getCheckCalcEFCO2(true),null,c);
				c.gridy++;
				// Mode 0 asks for ash, volatile and sulfur content of coke, mode 1 for ash and
				// volatile content of coking coal, and mode 2 for the carbon content alone.
				switch (getFuel().getCalcEFCO2Mode()) {
				case 0:
					addStr(calcPanel,"<html>содержание золы в коксе за период</html>","A_{kokc,y}",getAKoksField(),"<html>%</html>",c);
					c.gridy++;
					addStr(calcPanel,"<html>Содержание летучих в коксе за период</html>","V_{kokc,y}",getVKoksField(),"<html>%</html>",c);
					c.gridy++;
					addStr(calcPanel,"<html>Содержание серы в коксе за период</html>","S_{kokc,y}",getSKoksField(),"<html>%</html>",c);
					c.gridy++;
					addWC(c);
					break;
				case 1:
					addStr(calcPanel,"<html>содержание золы в коксующихся углях за период</html>","A_{kokc.уголь,y}",getAKoksField(),"<html>%</html>",c);
					c.gridy++;
					addStr(calcPanel,"<html>Содержание летучих в коксующихся углях за период</html>","V_{kokc.уголь,y}",getVKoksField(),"<html>%</html>",c);
					c.gridy++;
					addWC(c);
					break;
				case 2:
					addWC(c);
					break;
				default:
					break;
				}
				c.gridy++;
				addEFCO2(c);
				c.gridy++;
				break;
			case 2:
				addStr(calcPanel,"<b>Расход топлива за отчетный период</b>","FC_{j,y}",getFCField(), getDimCB(0),c);
				c.gridy++;
				addWC(c);
				c.gridy++;
				addEFCO2(c);
				c.gridy++;
				break;
			case 3:
				addStr(calcPanel,"<html>Расчет коэффициента выбросов CO<sub>2</sub></html>","",getCheckCalcEFCO2(true),null,c);
				c.gridy++;
				addStr(calcPanel,"<b>Расход топлива за отчетный период</b>","FC_{j,y}",getFCField(), getDimCB(0),c);
				c.gridy++;
				// Gives the composition table most of the spare height; resetting to 0 keeps the
				// rows after it from stretching.
				c.weighty = 0.7;
				addFuelCompTab(c);
				c.weighty = 0;
				c.gridy++;
				if(getFuel().getCalcEFCO2Mode() == 1) {
					addStr(calcPanel,"<html>Условия измерения</html>","",getMeasCondBox(),null,c);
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
		// A blank label with weight 0.3 takes the leftover height, so the rows stay packed at the
		// top.
		c.weighty = 0.3;
		calcPanel.add(new JLabel(" "),c);
		calcPanel.validate();
		calcPanel.repaint();
		// In tabular mode the name comes from the chosen fuel kind and cannot be typed. FC can be
		// typed only in actual-data mode, since in tabular mode it is derived from FC' and the
		// conversion factor.
		getFuelNameField().setEditable(getFuel().getCalcMode() != 1);
		getFCField().setEditable(getFuel().getCalcMode()==2);
		// kp is disabled only in actual-data mode when no fuel kind is set; the field itself is
		// never editable.
		getkpField().setEnabled(getFuel().getCalcMode() != 2 || getFuel().getKind() != null);
		// WC can be typed only in these three combinations, and otherwise updateOutFields shows
		// the derived value. Example: typeCode 1 with mode 2 is editable, matching addWC, which
		// then keeps the bare W_{C,j,y} label. typeCode 1 with mode 0 is read-only because WC
		// comes from the coke contents.
		getWCField().setEditable((getFuel().getTypeCode()==1 && getFuel().getCalcEFCO2Mode()==2) ||
				(getFuel().getTypeCode()==2 && getFuel().getCalcEFCO2Mode()==0) ||
				(getFuel().getTypeCode()==3 && getFuel().getCalcEFCO2Mode() > 0)
				);
		// The composition table switches model with the mode: the volume model for 0 and the mass
		// model for any other mode.
		if(getFuel().getTypeCode() == 3) {
			if(getFuel().getCalcEFCO2Mode() == 0)getFuelCompTable().setModel(getFuelCompTableModel2());
			else getFuelCompTable().setModel(getFuelCompTableModel3());
			getFuelCompTable().revalidate();
			getFuelCompTable().repaint();
		}
		return calcPanel;
	}
	
	/**
	 * Copies stored Fuel values into the input widgets. Nothing after the data-source combo is
	 * touched while the aggregation state is null, and a typeCode of -1 skips every numeric field.
	 * The data-source index is calcMode minus one.
	 */
	protected void updateInFields() {
		if(getFuel() != null) {
			getDataSourceBox().setSelectedIndex(getFuel().getCalcMode()-1);
			if(getFuel().getAggregationState()!=null) {
				getFuelState().setSelectedItem(getFuel().getAggregationState());
				getFuelStateField().setText(getFuel().getAggregationState().getName());
				getFuelNameField().setText(getFuel().getName());
				if(getFuel().getTypeCode()!=-1) {
					// of
					if(getFuel().getCalcOFMode() <= getCheckCalcOF().getItemCount()) getCheckCalcOF().setSelectedIndex(getFuel().getCalcOFMode()-1);
					//rho
					getRhoField().setValue(getFuel().getRho().getDouble());
					//калорийный эквивалент
						if(getFuel().getTypeRecalc() <= getTypeRecalcBox().getItemCount()) {
							getTypeRecalcBox().setSelectedIndex(getFuel().getTypeRecalc()-1);
						}else {
							getTypeRecalcBox().setSelectedIndex(0);
						}
						// Skipped while dimCB is null, since instanceof is false for null. The
						// stored unit code is turned into its position in the KEI list. Example:
						// list [a, b] with kei b selects index 1.
						if(dimCB instanceof JComboBox) {
							int dim = getFuel().getKei();
							dim = getFuel().getKEIList().indexOf(dim);
							dimCB.setSelectedIndex(dim);
						}
					getq4Field().setValue(getFuel().getQ4().getDouble());
					// Editable outputs are loaded here and read-only ones in updateOutFields, so
					// each field is written by exactly one of the two methods.
					if(getEFCO2Field().isEditable())getEFCO2Field().setValue(getFuel().getEfCO2().getDouble());
					getFC1Field().setValue(getFuel().getFc1().getDouble());
					if(getFCField().isEditable())getFCField().setValue(getFuel().getFc().getDouble());
					
					getCCAField().setValue(getFuel().getCca().getDouble());
					getCCFField().setValue(getFuel().getCcf().getDouble());
					getkpField().setValue(getFuel().getKp().getDouble());
					getSKoksField().setValue(getFuel().getSKoks().getDouble());
					getAKoksField().setValue(getFuel().getAKoks().getDouble());
					getVKoksField().setValue(getFuel().getVKoks().getDouble());
					if(getWCField().isEditable()) getWCField().setValue(getFuel().getWC().getDouble());
				}
				calcPanel.revalidate();
			}
		}
	}
	/**
	 * Обновление полей диалогового окна
	 */
	private void updateFields() {
		// The rebuild must come first: it sets the editability flags that both copy methods use to
		// split fields between them.
		getCenterPanel();
		updateInFields();
		updateOutFields();
	}
	
	/**
	 * Called after every edit to show the values the Fuel derives from its inputs. The OF field is
	 * never editable, so it is always written here.
	 */
	protected void updateOutFields() {
		//обновление полей
		if(getFuel() != null) {
			getOFField().setValue(getFuel().getoF().getDouble());
			if(!getEFCO2Field().isEditable())getEFCO2Field().setValue(getFuel().getEfCO2().getDouble());
			if(!getWCField().isEditable()) getWCField().setValue(getFuel().getWC().getDouble());
			if(!getFCField().isEditable()) getFCField().setValue(getFuel().getFc().getDouble());
		}
	}
	
	/**
	 * The panel is built once and added back on every rebuild across all four columns. Fill is
	 * switched to BOTH for the table and then restored so the following rows keep the caller's
	 * fill.
	 */
	private void addFuelCompTab(GridBagConstraints c) {
		if(fuelCompPanel == null) {
			JToolBar fuelCompToolBar = new JToolBar();
			fuelCompToolBar.setFloatable(false);
			fuelCompToolBar.add(getAddRecord());
			JButton button = new JButton(getFCDelAction());
			button.setHorizontalTextPosition(SwingConstants.CENTER); 
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setText("Удаление");
		    fuelCompToolBar.add(button);
			fuelCompPanel = new JPanel(new BorderLayout());
			fuelCompPanel.setPreferredSize(new Dimension(0,200));
			fuelCompPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
				fuelCompPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
				JLabel titleLabel = new JLabel(" Компонентный состав газообразного топлива");
				fuelCompPanel.add(titleLabel,BorderLayout.NORTH);
				JPanel cPanel = new JPanel(new BorderLayout());
				if(fuelCompToolBar != null) {
					cPanel.add(fuelCompToolBar,BorderLayout.NORTH);
				}
				cPanel.add(getFuelCompScroll(),BorderLayout.CENTER);
				fuelCompPanel.add(cPanel,BorderLayout.CENTER);
		}
		c.gridx = 0;
		c.gridwidth = 4;
		int fill = c.fill;
		c.fill = GridBagConstraints.BOTH;
		calcPanel.add(fuelCompPanel,c);
		c.fill = fill;
	}

	/**
	 * Button that opens the add menu with its two choices, the table picker and manual entry.
	 */
	protected JMenuButton getAddRecord(){
		if(addButton == null) {
			addButton = new JMenuButton();
			addButton.setMenuZone(1f);
			addButton.setIcon(MethodicsResources.getInstance().getIcon("add_item.gif"));
			addButton.setHorizontalTextPosition(SwingConstants.CENTER); 
			addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			addButton.setText("Ввод");
			addButton.setMenu(getAddMenu());
		}
		return addButton;
	}
	
	private JPopupMenu getAddMenu(){
		if(addMenu == null) {
			addMenu = new JPopupMenu();
			addMenu.add(getAddTabAction());
			addMenu.add(getAddManualAction());
		}
		return addMenu;
	}
	
	protected Action getAddTabAction() {
		if(addTabAction==null) {
			addTabAction=new MethodicsBaseAction("tableFuel") {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					// Names already in the composition are passed to the picker. Each chosen
					// GazComp becomes a new FuelComp with the fuel's precision. When the picker
					// returns null, a blank row is added instead.
					List<String> existsCompName = new ArrayList <String>();
					for(FuelComp fuelComp : getFuel().getFuelCompList()) {
						existsCompName.add(fuelComp.getName());
					}
					// Uses the same 63 and 0 arguments as the DAO lookup that fills the name
					// editor's choices.
					List<GazComp> list = getFuelCompList(63,0,existsCompName);
					if(list!= null) {
						for(GazComp gazComp : list) {
							FuelComp fuelComp = new FuelComp(fuel.getPrecision());
							fuelComp.setGazComp(gazComp);
							getFuel().getFuelCompList().add(fuelComp);
						}
					}else {
						FuelComp fuelComp = new FuelComp(fuel.getPrecision());
						getFuel().getFuelCompList().add(fuelComp);
					}
					getFuelCompTable().revalidate();	
					getFuelCompTable().repaint();
				}
			};
			addTabAction.setCaption("Табличные данные");
		}
		return addTabAction;
	}
	
	/**
	 * Appends one blank component row for the user to fill in the table.
	 */
	protected Action getAddManualAction() {
		if(addManualAction==null) {
			addManualAction=new MethodicsBaseAction("manualFuel") {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					FuelComp fuelComp = new FuelComp(fuel.getPrecision());
					getFuel().getFuelCompList().add(fuelComp);
					getFuelCompTable().revalidate();	
					getFuelCompTable().repaint();
				}
			};
			addManualAction.setCaption("Ручной ввод");
		}
		return addManualAction;
	}
	
	/**
	 * Called on this dialog, getWindowAncestor returns its owner, so the picker shares the owner
	 * of this dialog. Returns the picker's selection on OK, otherwise null.
	 */
	protected List<GazComp> getFuelCompList(int task,int type, List<String> list) {
		Window w = SwingUtilities.getWindowAncestor(this);
		GazCompDlg dlg;
		if(w instanceof Dialog){
			dlg = new GazCompDlg((Dialog)w, task, type, list);
		}else{
			dlg = new GazCompDlg((Frame)w, task, type, list);
		}
		dlg.setVisible(true);
		if(dlg.isOk()){
			return dlg.getSelectedList();
		}
		return null;
	}
	
	private JScrollPane getFuelCompScroll() {
		if(fuelCompScroll == null) {
			fuelCompScroll = new JScrollPane();
			fuelCompScroll.setViewportView(getFuelCompTable());
		}
		return fuelCompScroll;
	}
	
	/**
	 * Created with the volume model, whose widths and tool tips are applied once; getCenterPanel
	 * later swaps models as needed. Name cells of class FuelComp are edited with a chooser fed by
	 * the DAO component list.
	 */
	private JTable getFuelCompTable() {
		if(fuelCompTable == null) {
			fuelCompTable = new JTableExt(getFuelCompTableModel2());
			fuelCompTable.setFont(getFont());
			fuelCompTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fuelCompTable.getTableHeader().setPreferredSize(new Dimension(0,40));
			fuelCompTable.setColumnToolTips(getFuelCompTableModel2().getColumnTips());
			fuelCompTable.getTableHeader().setDefaultRenderer(new JTableHeaderRendererExt());
			fuelCompTable.setColumnWidths(getFuelCompTableModel2().getColumnWidths());
			fuelCompTable.setDefaultEditor(FuelComp.class, new FuelCompNameEditor(getFuelCompList()));
		}
		return fuelCompTable;
	}

	/**
	 * Loaded from the DAO on first use and cached. On DaoException the empty list assigned before
	 * the try is kept, and because it is non-null no later call retries the load.
	 */
	private List<GazComp> getFuelCompList(){
		if(fuelComp==null) {
			fuelComp = new ArrayList<>();
			GazCompDAO gazCompDAO=new GazCompDAO();
			try {
				fuelComp = (ArrayList<GazComp>) gazCompDAO.list(63,0);
			} catch (DaoException ex) {
				
			}
		}
		return fuelComp;
	}
	
	private FuelCompTableModel2 getFuelCompTableModel2(){
		if(fuelCompTableModel2 == null) {
			fuelCompTableModel2 = new FuelCompTableModel2();
		}
		return fuelCompTableModel2;
	}
	private FuelCompTableModel3 getFuelCompTableModel3(){
		if(fuelCompTableModel3 == null) {
			fuelCompTableModel3 = new FuelCompTableModel3();
		}
		return fuelCompTableModel3;
	}
	
	/**
	 * Deletes the selected row after a Yes/No confirmation; OK_OPTION has the same value as
	 * YES_OPTION, so Yes matches. When the removed row was the last one and rows remain, the
	 * previous row is selected; otherwise the selection is cleared. Example: with 3 rows, deleting
	 * index 2 selects index 1, while deleting index 0 clears the selection.
	 */
	private Action getFCDelAction(){
		if(delFCAction==null) {
			delFCAction = new MethodicsBaseAction("del_item") {				
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					int index = getFuelCompTable().getSelectedRow();
					if(index>=0) {
						FuelComp fuelComp = getFuel().getFuelCompList().get(index);
						if(JOptionPane.showConfirmDialog(FuelDialog.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
							getFuel().getFuelCompList().remove(fuelComp);
							getFuelCompTable().revalidate();
							if(index>=getFuel().getFuelCompList().size() && getFuel().getFuelCompList().size()>0) {
								index--;
								getFuelCompTable().getSelectionModel().setSelectionInterval(index, index);
							}else getFuelCompTable().clearSelection();
						}

					}

				}
			};
		}
		return delFCAction;
	}
	
	/**
	 * Picks the OF formula for calcOFMode 1 to 3. Any other mode leaves the formula empty, so the
	 * field spans the formula column.
	 */
	private void addOF(GridBagConstraints c){
		String formula="";
		switch (getFuel().getCalcOFMode()) {
		case 1:
			formula="OF_{y}";
			break;
		case 2:
			formula="OF_{y}=\\frac{(100-q_4)}{100}, (1.8)";
			break;
		case 3:
			formula="OF_{y}=1-\\frac{CC_{A,y}}{CC_{F,y}}, (1.9)";
			break;
		default:
			break;
		}		
		addStr(calcPanel,"<html>Коэффициент окисления топлива</html>",formula,getOFField(),"<html>доля</html>",c);
	}
	
	
	/**
	 * Items come from Fuel.MeansureConditions, and a new selection is stored in the Fuel before
	 * the outputs are refreshed. Each call re-selects the Fuel's index when it is in range. That
	 * programmatic selection reaches the listener, but the index already matches, so nothing
	 * changes.
	 */
	private JComboBox<String> getMeasCondBox(){
		if(mcBox == null) {
			mcBox = new JComboBox <String>();
			mcBox.setEditable(true);
			for(String val : Fuel.MeansureConditions) {
				mcBox.addItem(val);
			}
			mcBox.setSelectedIndex(0);
			mcBox.addItemListener(new ItemListener() {				
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if(getFuel()!=null && getFuel().getMeansCondInd() != mcBox.getSelectedIndex()) {
							getFuel().setMeansCondInd(mcBox.getSelectedIndex());
							updateOutFields();
						}
					}					
				}
			 });
		}
		if(getFuel() != null && (getFuel().getMeansCondInd() < mcBox.getItemCount()) &&  (getFuel().getMeansCondInd() != mcBox.getItemCount())) {
			mcBox.setSelectedIndex(getFuel().getMeansCondInd());
		}
		return mcBox;
	}
	
	/**
	 * In volume mode 0 the density is shown read-only as the CO2 density; in mass mode 1 the fuel
	 * density is typed in. A mode outside 0 and 1 leaves the title and formula empty and keeps the
	 * previous editability.
	 */
	private void addRho(GridBagConstraints c){
		String title="";
		String formula="";
		switch (getFuel().getCalcEFCO2Mode()) {
		case 0:
			title="<html>Плотность диоксида углерода (СО2)</html>";
			formula="\\rho_{CO_2}";
			getRhoField().setEditable(false);
			getFuel().setMeansCondInd(getFuel().getMeansCondInd());//переустановить условия измерения
			break;
		case 1:
			title="<html>Плотность газообразного топлива</html>";
			formula="\\rho_{y}";
			getRhoField().setEditable(true);
			break;
		default:
			break;
		}
		addStr(calcPanel,title,formula,getRhoField(), "<html>кг/м<sub>3</sub></html>" ,c);
	}
	
	/**
	 * Read-only until addRho enables it. Each key release stores the parsed number as rho and
	 * refreshes the derived outputs.
	 */
	private NumericField getRhoField(){
		if(rhoField == null) {
			rhoField = new NumericField();
			rhoField.setHorizontalAlignment(NumericField.RIGHT);
			rhoField.addFocusListener(getTextFocusListener());
			rhoField.setEditable(false);
			rhoField.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setRho(getDouble(e));
					updateOutFields();
				}
			});
		}
		return rhoField;
	}
	
	/**
	 * Output-only field that updateOutFields fills from the Fuel's OF.
	 */
	private NumericField getOFField() {
		if(ofField == null) {
			ofField = new NumericField();
			ofField.setHorizontalAlignment(NumericField.RIGHT);
			ofField.addFocusListener(getTextFocusListener());
			ofField.setEditable(false);
		}
		return ofField;
	}

	/**
	 * Each key release stores the parsed value as CCA and refreshes the outputs; CCF and q4 below
	 * follow the same pattern.
	 */
	private NumericField getCCAField() {
		if(ccaField == null) {
			ccaField = new NumericField();
			ccaField.setHorizontalAlignment(NumericField.RIGHT);
			ccaField.addFocusListener(getTextFocusListener());
			ccaField.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setCca(getDouble(e));
					updateOutFields();
				}
			});
		}
		return ccaField;
	}

	private NumericField getCCFField() {
		if(ccfField == null) {
			ccfField = new NumericField();
			ccfField.setHorizontalAlignment(NumericField.RIGHT);
			ccfField.addFocusListener(getTextFocusListener());
			ccfField.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setCcf(getDouble(e));
					updateOutFields();
				}
			});
		}
		return ccfField;
	}
	private NumericField getq4Field() {
		if(q4Field == null) {
			q4Field = new NumericField();
			q4Field.setHorizontalAlignment(NumericField.RIGHT);
			q4Field.addFocusListener(getTextFocusListener());
			q4Field.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setQ4(getDouble(e));
					updateOutFields();
				}
			});
		}
		return q4Field;
	}
	
	/**
	 * Offers five OF methods, with index plus one stored as calcOFMode. A change is stored without
	 * any refresh.
	 */
	private JComboBox getCheckCalcOF() {
		if(checkCalcOF == null) {
			checkCalcOF = new JComboBox<String>();
			checkCalcOF.addItem("при 100% окисление топлива");
			checkCalcOF.addItem("по фактическим данным о потерях тепла вследствие неполного сгорания");
			checkCalcOF.addItem("по фактическим данным содержания углерода");
			checkCalcOF.addItem("на основании среднегодовых данных о величине недожига");
			checkCalcOF.addItem("в соответствии с паспортными данными котла");
			checkCalcOF.setSelectedIndex(0);
			checkCalcOF.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if(getFuel()!=null && getFuel().getCalcOFMode() !=checkCalcOF.getSelectedIndex()+1) {
							getFuel().setCalcOFMode(checkCalcOF.getSelectedIndex()+1);
						}
					}					
				}
			});
		}
		return checkCalcOF;
	}
	
	/**
	 * Each key release stores ash content and refreshes outputs; the sulfur and volatile fields
	 * below work the same way.
	 */
	private NumericField getAKoksField() {
		if(aKoksField == null) {
			aKoksField = new NumericField();
			aKoksField.setHorizontalAlignment(NumericField.RIGHT);
			aKoksField.addFocusListener(getTextFocusListener());
			aKoksField.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setAKoks(getDouble(e));
					updateOutFields();
				}
			});
		}
		return aKoksField;
	}
	private NumericField getSKoksField() {
		if(sKoksField == null) {
			sKoksField = new NumericField();
			sKoksField.setHorizontalAlignment(NumericField.RIGHT);
			sKoksField.addFocusListener(getTextFocusListener());
			sKoksField.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setSKoks(getDouble(e));
					updateOutFields();
				}
			});
		}
		return sKoksField;
	}
	private NumericField getVKoksField() {
		if(vKoksField == null) {
			vKoksField = new NumericField();
			vKoksField.setHorizontalAlignment(NumericField.RIGHT);
			vKoksField.addFocusListener(getTextFocusListener());
			vKoksField.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setVKoks(getDouble(e));
					updateOutFields();
				}
			});
		}
		return vKoksField;
	}
	/**
	 * The listener is created once. With init true, the listener is detached before the items are
	 * cleared and refilled for the current typeCode, then the Fuel's mode is selected. Without
	 * that, the selection events from the refill would trigger updateFields while getCenterPanel
	 * is still building. A mode outside the new range is not applied, and the combo shows
	 * whichever item it selected on its own.
	 */
	private JComboBox <String> getCheckCalcEFCO2(boolean init) {
		if(checkCalcEFCO2 == null) {
			checkCalcEFCO2 = new JComboBox <String>();
			checkCalcEFCO2ItemListener = new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if(getFuel()!=null && getFuel().getCalcEFCO2Mode() !=checkCalcEFCO2.getSelectedIndex()) {
							getFuel().setCalcEFCO2Mode(checkCalcEFCO2.getSelectedIndex());
							// The row set depends on the mode, so a change triggers a full rebuild
							// rather than an output refresh.
							updateFields();
						}
					}					
				}		
			};
		}
		if(init) {
			checkCalcEFCO2.removeItemListener(checkCalcEFCO2ItemListener);
			checkCalcEFCO2.removeAllItems();
			switch (getFuel().getTypeCode()) {
			case 1:
				for(int i=0;i<Fuel.CHECK_WC.length;i++) {
					checkCalcEFCO2.addItem(Fuel.CHECK_WC[i]);
				}
				break;
			case 2:
				checkCalcEFCO2.addItem("по фактическим данным");
				break;
			case 3:
				checkCalcEFCO2.addItem("по объемным долям компонентов");
				checkCalcEFCO2.addItem("по массовым долям компонентов");
				break;
			}
			if(getFuel().getCalcEFCO2Mode() < checkCalcEFCO2.getItemCount() && getFuel().getCalcEFCO2Mode() >= 0) checkCalcEFCO2.setSelectedIndex(getFuel().getCalcEFCO2Mode());
			checkCalcEFCO2.addItemListener(checkCalcEFCO2ItemListener);
		}

		return checkCalcEFCO2;
	}
	
	/**
	 * In tabular mode EF is always computed from WC. In actual-data mode typeCode 2 uses the same
	 * formula, typeCode 3 uses the volume or mass sum formula chosen by calcEFCO2Mode, and
	 * typeCode 1 keeps the bare label.
	 */
	private void addEFCO2(GridBagConstraints c){
		String formula = "EF_{CO2,y}";
		if(getFuel().getCalcMode()==1) {
			formula ="EF_{CO2,y} = W_{C,y} * 3.664, (1.5)";
		}else 
			switch (getFuel().getTypeCode()) {
			case 1:
				formula = "EF_{CO2,y}";
				break;
			case 2:
				formula ="EF_{CO2,y} = W_{C,y} * 3.664, (1.5)";
				break;
			case 3:
				switch (getFuel().getCalcEFCO2Mode()) {
					case 0:
						formula = "EF_{CO2,y} = \\sum_{i=1}^{n}(W_{i,y}*n_{C,i})*\\rho_{CO2}*10^2, (1.3)";
						break;
					case 1:
						formula = "EF_{CO2,y} = \\sum_{i=1}^{n}(\\frac{W_{i,y}*n_{C,i}*44.011}{M_i})*\\rho_{y}*10^2, (1.4)";
						break;
					default:
						break;
				}
				
				break;
			}
		addStr(calcPanel,"<b>Коэффициент выбросов CO<sub>2</sub></b>",formula,getEFCO2Field(), getFuel().getEFCO2Dim(),c);
	}
	
	/**
	 * Created read-only. Each key release stores the parsed EF and refreshes outputs.
	 */
	private NumericField getEFCO2Field(){
		if(eFCO2Field == null) {
			eFCO2Field = new NumericField();	
			eFCO2Field.setEditable(false);
			eFCO2Field.setHorizontalAlignment(NumericField.RIGHT);
			eFCO2Field.addFocusListener(getTextFocusListener());
			eFCO2Field.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setEfCO2(getDouble(e));
					updateOutFields();
				}
			});
		}
		return eFCO2Field;
	}
	/**
	 * Shows a derived formula only for typeCode 1 in actual-data mode with EF mode 0 or 1; every
	 * other case keeps the plain W_{C,j,y} label.
	 */
	private void addWC(GridBagConstraints c){
		String formula = "W_{C,j,y}";
		if(getFuel().getCalcMode()==2) {
			if(getFuel().getTypeCode()==1) {
				switch (getFuel().getCalcEFCO2Mode()) {
				case 0:
					formula = "W_{C,кокс,y} = [\\frac{100-(A_{kokc,y}+V_{kokc,y}+S_{kokc,y})}{100}], (1.6)";
					break;
				case 1:
					formula = "W_{C,кокс.уголь,y} = \\frac{[100-A_{kokc.уголь,y}-0,47*V_{kokc.уголь,y}]}{100}, (1.10)";
					break;
				case 2:
					//параметр не требуется
					break;
				default:
					break;
				}				
			}
		}

		addStr(calcPanel,"<b>Содержание углерода в топливе</b>",formula,getWCField(), getFuel().getWCDim(),c);
	}
	
	/**
	 * Created read-only; getCenterPanel decides when it can be typed. Each key release stores WC
	 * and refreshes outputs.
	 */
	private NumericField getWCField(){
		if(eWCField == null) {
			eWCField = new NumericField();	
			eWCField.setEditable(false);
			eWCField.setHorizontalAlignment(NumericField.RIGHT);
			eWCField.addFocusListener(getTextFocusListener());
			eWCField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setWC(getDouble(e));
					updateOutFields();
				}
			});
		}
		return eWCField;
	}
	
	/**
	 * typeRecalc 1 gives FC in tonnes of standard fuel from FC' times k, and any other value gives
	 * FC in energy units from FC' times NCV times 10^-3.
	 */
	private void addFC(GridBagConstraints c) {
		String title = "";
		String formula = "";
		String dim = "";
		if(getFuel().getTypeRecalc()==1) {
			title = "<b>Расход топлива за отчетный период в тоннах условного топлива</b>";
			formula = "FC_{y}=FC'_{y}*k_{y}, (1.2a)";
			dim = "т у.т.";
		}
		else {
			title = "<b>Расход топлива за отчетный период в энергетических единицах</b>";
			formula = "FC_{y}=FC'_{y}*NCV_{y}*10^-3, (1.2b)";
			dim = "ТДж";
		}
		addStr(calcPanel,title,formula,getFCField(), dim,c);
	}
	
	/**
	 * Input for raw consumption in tabular mode; each key release stores FC' so the derived FC can
	 * be refreshed.
	 */
	private NumericField getFC1Field(){
		if(fc1Field == null) {
			fc1Field = new NumericField();	
			fc1Field.setHorizontalAlignment(NumericField.RIGHT);
			fc1Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setFc1(getDouble(e));
					updateOutFields();	
				}
			});
		}
		return fc1Field;
	}
	
	/**
	 * The title and symbol follow typeRecalc in the same way as addFC, so the factor row matches
	 * the FC formula shown below it.
	 */
	private void addKp(GridBagConstraints c) {
		String title = "";
		String formula = "";
		if(getFuel().getTypeRecalc()==1) {
			title ="Коэффициент перевода расхода топлива в тонны условного топлива" ;
			formula = "k_{y}";
		}else {
			title ="Коэффициент перевода расхода топлива в энергетические единицы" ;
			formula = "NCV_{y}";
		}
		addStr(calcPanel,title,formula,getkpField(), getFuel().getKpDim(),c);
	}
	
	/**
	 * Never editable; it only displays the factor stored in the Fuel.
	 */
	private NumericField getkpField(){
		if(kpField == null) {
			kpField = new NumericField();	
			kpField.setHorizontalAlignment(NumericField.RIGHT);
			kpField.setEditable(false);
		}
		return kpField;
	}
	/**
	 * The items come from AggregationState.getAggregationStateList(). A different state is stored
	 * and the whole panel is rebuilt; the check compares object references.
	 */
	private JComboBox<AggregationState> getFuelState() {
		if (fuelStateBox == null) {
			fuelStateBox = new JComboBox<AggregationState>();
			for (AggregationState item : AggregationState.getAggregationStateList()) {
				fuelStateBox.addItem(item);
			}
			
			fuelStateBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (getFuel() != null && getFuel().getAggregationState() != fuelStateBox.getSelectedItem()) {
							getFuel().setAggregationState((AggregationState) fuelStateBox.getSelectedItem());
							updateFields();
						}
					}
				}
			});
		}
		return fuelStateBox;
	}

	/**
	 * Index plus one becomes calcMode. The initial selection is made before the listener is
	 * attached, so it does not fire. Switching to tabular mode with no fuel kind opens the
	 * classifier at once. Otherwise the aggregation state is set again to its current value, and
	 * either way the panel is rebuilt.
	 */
	protected JComboBox<String> getDataSourceBox() {
		if (dataSourceBox == null) {
			dataSourceBox = new JComboBox<String>();
			dataSourceBox.addItem("Табличные данные");
			dataSourceBox.addItem("Фактические данные");
			if (getFuel() != null) {
				dataSourceBox.setSelectedIndex(getFuel().getCalcMode()-1);
			} else {
				dataSourceBox.setSelectedIndex(-1);
			}
			dataSourceBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (getFuel() != null ) {
							getFuel().setCalcMode(getDataSourceBox().getSelectedIndex() + 1);
							if(getFuel().getCalcMode() == 1 && getFuel().getKind()== null) {
								selectKind();
							}else getFuel().setAggregationState(getFuel().getAggregationState());
							updateFields();
						}
					}
				}
			});
		}
		return dataSourceBox;
	}
	
	/**
	 * Each key release copies the whole text into the Fuel's name.
	 */
	private JTextField getFuelNameField() {
		if (fuelNameField == null) {
			fuelNameField = new JTextField();
			fuelNameField.setHorizontalAlignment(JTextField.LEFT);
			fuelNameField.addFocusListener(getTextFocusListener());
			fuelNameField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					getFuel().setName(fuelNameField.getText());	
				}
			});
		}
		return fuelNameField;
	}
	
	private JTextField getFuelStateField() {
		if (fuelStateField == null) {
			fuelStateField = new JTextField();
			fuelStateField.setHorizontalAlignment(JTextField.LEFT);
			fuelStateField.addFocusListener(getTextFocusListener());
			fuelStateField.setEditable(false);
		}
		return fuelStateField;
	}
	
	
	/**
	 * One shared listener instance is attached to most text fields.
	 */
	protected FocusListener getTextFocusListener() {
		if(textFocusListener == null) {
			textFocusListener = new TextFocusListener();
		}
		return textFocusListener;
	}

	private JButton getFuelSelectButton() {
		if (fuelSelectButton == null) {
			fuelSelectButton = new JButton();
			fuelSelectButton.setIcon(EcoResources.getMenuReferenceIcon());
			fuelSelectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectKind();
				}
			});
			fuelSelectButton.setText("");

		}
		return fuelSelectButton;
	}
	
	/**
	 * A null result from the classifier keeps the current kind, but the panel is rebuilt either
	 * way.
	 */
	private void selectKind() {
		FuelKind kind = getFuelKind(Classifiers.getFuelKindClassifierView());
		if (kind != null) {
			getFuel().setKind(kind);
		}
		updateFields();
	}
	
	/**
	 * The classifier frame is owned by this dialog's owner, sized 960x600 and centered on this
	 * dialog. Only when it reports OK is the selected code looked up through the controller;
	 * otherwise the result is null. The owner window is brought to the front before returning.
	 */
	protected FuelKind getFuelKind(ClassifierViewPane cp) {
		Window w = SwingUtilities.getWindowAncestor(this);
		ClassifierFrame dlg;
		if (w instanceof Dialog) {
			dlg = new ClassifierFrame((Dialog) w, cp);
		} else {
			dlg = new ClassifierFrame((Frame) w, cp);
		}
		dlg.setSize(960, 600);
		dlg.setLocationRelativeTo(this); // в центре диалога
		FuelKind result = null;
		
		if (dlg.isOk()) {
			String fuelCode = (String) cp.getSelected();
			result = getFuelKindController().findFuelKind(fuelCode);
		}
		w.toFront(); // диалог на передний план
		return result;
	}
	
	/**
	 * Lazily creates and caches one FuelKindDAO, handed out through its FuelKindController type.
	 */
	protected FuelKindController getFuelKindController() {
		if (fuelDao == null) {
			fuelDao = new FuelKindDAO();
		}
		return fuelDao;
	}
	
	private Component getDimCB(int ind) {
		return getDimCB(ind, false);
	}
	
	public FieldDims getDimList() {
		if(dimList==null) {
			dimList=new FieldDims();
		}
		return dimList;
	}
	
	/**
	 * No units gives an empty label and one unit a fixed html label. With several units a new
	 * combo is built on each call and replaces dimCB. The first added item is selected before the
	 * listener is attached, so that selection stores nothing. A later selection maps its index
	 * back through the KEI list and stores the unit code only when it differs.
	 */
	private Component getDimCB(int ind, boolean edit) {
		if(getFuel().getKEIList().size()==0)return new JLabel("");
		if(getFuel().getKEIList().size()==1)
		{
			getDimList();
			return new JLabel(FieldDims.findHtml(getFuel().getKEIList().get(0),ind));
		}
		dimCB = new JComboBox<>();
		for(Integer dim:getFuel().getKEIList()) {
			getDimList();
			dimCB.addItem(FieldDims.findHtml(dim, ind));
		}	
		dimCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if(getFuel()!=null) {
						//Переход по кей
						Integer dim=dimCB.getSelectedIndex();						
						dim=getFuel().getKEIList().get(dim);
                        if(getFuel().getKei() != dim) {
                        	getFuel().setKei(dim);
                        	updateOutFields();
                        }
					}
				}
				
			}
		 });
		return dimCB;
	}

	/**
	 * Each key release stores FC and refreshes outputs; getCenterPanel makes it editable only in
	 * actual-data mode.
	 */
	private NumericField getFCField(){
		if(fCField == null) {
			fCField = new NumericField();	
			fCField.setHorizontalAlignment(NumericField.RIGHT);
			fCField.addFocusListener(getTextFocusListener());
			fCField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getFuel().setFc(getDouble(e));
					updateOutFields();	
				}
			});
		}
		return fCField;
	}
	
	/**
	 * Index plus one becomes typeRecalc. A change rebuilds the panel because the factor and FC
	 * rows take their titles, formulas and units from it.
	 */
	private JComboBox getTypeRecalcBox() {
		if(typeRecalcBox == null) {
			typeRecalcBox = new JComboBox<String>();
			if (typeRecalcBox.getItemCount()==0) {
				typeRecalcBox.addItem("в тонны условного топлива");
				typeRecalcBox.addItem("в энергетические единицы ");
			}
			typeRecalcBox.setSelectedIndex(0);
			typeRecalcBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if(getFuel()!=null && getFuel().getTypeRecalc() !=typeRecalcBox.getSelectedIndex()+1) {
							getFuel().setTypeRecalc(typeRecalcBox.getSelectedIndex()+1);
							updateFields();
						}
					}					
				}
			 });
		}
		return typeRecalcBox;
	}
	
	/**
	 * Table over the Fuel's component list showing name, volume percent and carbon moles per mole.
	 * Every cell is editable, and every edit refreshes the derived outputs. Row count is 0 when
	 * there is no Fuel.
	 */
	private class FuelCompTableModel2 extends AbstractTableModel implements JTableExt.CheckValueModel  {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_CONTENT = 1;
		private static final int COLUMN_NC = 2;

		private final int[] COLUMN_WIDTHS = { -1, 150, 150};
		private final String[] COLUMN_TITLES = { "<html>Компонент</html>", "<html>Объемная доля<br>компонента, <i>W<sub>i,y</sub></i> % об</html>","<html>Кол-во молей углерода<br> на моль компонента <i>n<sub>C,i</sub></i></html>" };
		private final String[] COLUMN_TIPS = { "Компонент состава газа", "Объемная доля компонента газообразного топлива",
				"количество молей углерода на моль компонента газообразного топлива (объем образования СО2 при сжигании компонента);" };

		private static final long serialVersionUID = 1L;

		private static final int COLUMNS_COUNT = 3;
		
		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths(){
			return COLUMN_WIDTHS;
		}
		
		public String[] getColumnTips(){
			return COLUMN_TIPS;
		}

		@Override
		public int getRowCount() {
			return getFuel() == null ? 0 : getFuel().getFuelCompList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FuelComp fuelComp = getFuel().getFuelCompList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return fuelComp.getName();
			case COLUMN_CONTENT:
				return fuelComp.getContentv();
			case COLUMN_NC:
				return fuelComp.getNc();
			default:
				return null;
			}

		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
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

		/**
		 * Values are cast to the types from getColumnClass, so the editor must deliver a String,
		 * Double or Integer for the matching column.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			FuelComp fuelComp = getFuel().getFuelCompList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				fuelComp.setName((String)aValue); break;
			case COLUMN_CONTENT:
				fuelComp.setContentv((Double)aValue);break;
			case COLUMN_NC:
				fuelComp.setNc((Integer)aValue); break;
			}
			updateOutFields();
		}
		/**
		 * Only the content column is checked, and it must lie from 0 to 100 percent. Example: 12.5
		 * passes, while 120 or -1 is rejected.
		 */
		@Override
		public boolean checkValue(int row, int column, Object value) {
			if(column == COLUMN_CONTENT) {
				Double val = (Double)value;
				if(val >= 0.0 &&  val <=100) {
					return true;
				}
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Mass-fraction variant with an extra molar-mass column. Row count, editability and refresh
	 * work as in the volume model.
	 */
	private class FuelCompTableModel3 extends AbstractTableModel implements JTableExt.CheckValueModel  {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_CONTENT = 1;
		private static final int COLUMN_MMASSA = 2;
		private static final int COLUMN_NC = 3;

		private final int[] COLUMN_WIDTHS = { -1, 150, 100, 100};
		private final String[] COLUMN_TITLES = { "<html>Компонент</html>", "<html>Массовая доля<br>компонента в топливе</html>","<html>Молярная масса<br>компонента </html>", "<html>Кол-во молей углерода<br> на моль компонента </html>" };
		private final String[] COLUMN_TIPS = { "Компонент состава газа", "Массовая доля компонента газообразного топлива",
				"Молярная масса компонента", "Содержание компонента в составе газа" };
		
		private static final long serialVersionUID = 1L;

		private static final int COLUMNS_COUNT = 4;
		
		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths(){
			return COLUMN_WIDTHS;
		}
		
		public String[] getColumnTips(){
			return COLUMN_TIPS;
		}

		@Override
		public int getRowCount() {
			return getFuel() == null ? 0 : getFuel().getFuelCompList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FuelComp fuelComp = getFuel().getFuelCompList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return fuelComp.getName();
			case COLUMN_CONTENT:
				return fuelComp.getContentm();
			case COLUMN_MMASSA:
				return fuelComp.getMMassa();
			case COLUMN_NC:
				return fuelComp.getNc();
			default:
				return null;
			}

		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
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
			FuelComp fuelComp = getFuel().getFuelCompList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				fuelComp.setName((String)aValue); break;
			case COLUMN_CONTENT:
				fuelComp.setContentm((Double)aValue);break;
			case COLUMN_MMASSA:
				fuelComp.setMMassa((Double)aValue);break;
			case COLUMN_NC:
				fuelComp.setNc((Integer)aValue); break;
			}
			updateOutFields();
		}
		/**
		 * Mass fractions are checked as shares from 0 to 1 rather than percent. Example: 0.35
		 * passes, while 35 is rejected.
		 */
		@Override
		public boolean checkValue(int row, int column, Object value) {
			if(column == COLUMN_CONTENT) {
				double val = (Double)value;
				if(val >= 0.0 && val <=1) {
					return true;
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * Read by getFuelDialog after the modal setVisible returns.
	 */
	public boolean isOk() {
		return isOk;
	}
}
