/*
 * Builds and drives the Swing editor for a Thermal methodics. The user picks one of two Metod
 * values, enters heat consumption, fills in fuel or object tables, and reads back the computed
 * emission factor and CO2 mass. getCalcMetPanel rebuilds calcPanel for the chosen method: either
 * one fuel table with HGk and EF rows, or an object list split beside the fuel list of the
 * selected object. Edits pass through Thermal setters or the table models' setValueAt and then
 * call calc(). calc() runs the inherited calculation, resyncs the method box, repaints the tables
 * of the current layout and refreshes the read-only output fields. print sends the methodics,
 * header and pollutants to a report template chosen by method.
 */
package weldalin.ecosafe.air.methodics.png_indirect.thermal.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.Thermal;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.Thermal.Metod;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.ThermalController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.numeric.ScaleDouble;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель настройки параметров методики
 */
public class ThermalPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Created once; each later getCalcMetPanel call empties and refills it, so callers always get
	 * the same instance.
	 */
	private JPanel calcPanel;
	private JTextField hCField;
	private JComboBox<Metod> methodBox;

	private JPanel fuelTablePanel;
	/**
	 * Table for the региональный layout; its model reads its rows through Thermal.getFuelList(0).
	 */
	private JTableExt fuelTable;
	@SuppressWarnings("unused")
	private JScrollPane fuelScroll;
	private FuelTableModel fuelTableModel;
	private JToolBar systemToolBar;
	private MethodicsBaseAction selFuelAction;
	private MethodicsBaseAction delFuelAction;
	private MethodicsBaseAction addFuelAction;

	private JPanel objectPanel;
	private JPanel objectListPanel;
	/**
	 * Rows are the DopInfo objects of Thermal.getObjectList. The selected row decides which fuel
	 * list the object fuel table shows.
	 */
	private JTableExt objectListTable;
	private ObjectListTableModel objectListTableModel;
	private JToolBar objectListToolBar;
	private MethodicsBaseAction delObjectListAction;
	private MethodicsBaseAction addObjectListAction;
	private JPanel objectFuelPanel;
	private JToolBar objectFuelToolBar;
	private MethodicsBaseAction selObjectFuelAction;
	private MethodicsBaseAction delObjectFuelAction;
	private MethodicsBaseAction addObjectFuelAction;	
	private JTableExt objectFuelTable;
	/**
	 * Model of the object fuel table. Its numSys is the index of the selected DopInfo, or -1 while
	 * no object is selected; addTableRec ignores new records in that case.
	 */
	private FuelTableModel objectLTableModel;
	/**
	 * Read-only field for the selected object's EF, filled by updateOutFields.
	 */
	private NumericField objectEFField;
	private JTextField hGkField;
	private JTextField efField;
	/**
	 * Read-only total CO2 mass, rounded to Thermal's precision by updateOutFields.
	 */
	private NumericField massCO2Field;

	public ThermalPanel(final CalcTaskView ctask) throws DaoException {
		super(ctask);
		// Places the split divider 300 pixels in, after the PngTaskPanel constructor returns.
		setDividerLocation(300);
	}

	protected ThermalPanel() {
		super();
		initialize();
	}

	private Thermal getThermal() {
		// Casts the inherited methodics. Several callers check for null because the panel can
		// exist before a Thermal is set.
		return (Thermal) getMethodics();
	}

	protected URL getHelpUrl() {
		return null;
	}

	@Override
	protected JPanel getCalcMetPanel() {
		// On a rebuild the old children are removed first. Container.getComponents returns an
		// array copy, so removing inside the loop skips nothing.
		if (calcPanel != null) {
			for(Component comp : calcPanel.getComponents())
				calcPanel.remove(comp);
		}
		else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		// Widths and weights are reset on every call. Only the first two columns take spare width.
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] { 100, 100, 100, 50 };
		gridBagLayout.columnWeights = new double[] { .1D, .1D, .0D, .0D };
		GridBagConstraints c = getNewBag(0, 0);
		// With no Thermal set, the panel is returned empty.
		if (getThermal() != null) { 
			addMethod(c);
			c.gridy++;
			addHC(c);
			c.gridy++;
			// The региональный method shows a single fuel table plus HGk and EF rows. Any other
			// method shows the object list beside the per-object fuel table, and the CO2 formula
			// sums over objects.
			if(getThermal().getMethod()==weldalin.ecosafe.air.methodics.png_indirect.thermal.Thermal.Metod.региональный){
				addFuelTablePanel(c);
				c.gridy++;
				addHGk(c);
				c.gridy++;
				addEF(c);
				c.gridy++;
				addStr(calcPanel, "Выбросы CO<sub>2</sub>", "E^{рег}_{CO_2,тепло,k,y}=HC_{k,y}*EF^{рег}_{CO_2,тепло,k,y}*10^{-3}",
						getMassCO2Field(), "т CO2", c);
			}
			else{
				addObjectTablePanel(c);
				c.gridy++;
				addStr(calcPanel, "Выбросы CO<sub>2</sub>",
					"E^{рег}_{CO_2,тепло,k,y}=\\sum^n_{h=1}{(HC_{h,y}*EF^{рег}_{CO_2,тепло,h,y}*10^{-3})", 
					getMassCO2Field(), "т CO2", c);
			}
			// A blank label with weighty 1 in the last row absorbs spare height, so the rows above
			// stay at the top.
			c.gridy++;
			c.weighty=1;
			calcPanel.add(new JLabel(" "), c);
			// validate and repaint are needed because children changed on a panel that may already
			// be on screen.
			calcPanel.validate(); 
			calcPanel.repaint();
		}
		return calcPanel;
	}
	
	private NumericField getMassCO2Field() {
		// Created lazily and never editable; only code writes into it.
		if(massCO2Field==null){
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}

	@Override
	protected void addTableRec(int tab, Object obj){
		// Handles a record chosen through the add button of either toolbar. Tab 0 comes from the
		// fuel table built with getAddRecord(0); any other value means the object fuel table. A
		// FuelKind fills name, CO2 factor and Kei; any other object adds a blank Fuel.
		Fuel f = new Fuel();
		if(obj instanceof FuelKind){
			f.setName(((FuelKind)obj).getName());
			// KCO2 at index 0 is scaled by 1000 to fill the EF column, which is headed kg CO2 per
			// t у.т. For example, 2.5 becomes 2500.
			f.setEfCO2(((FuelKind)obj).getKCO2(0) * 1000D);
			f.setKei(((FuelKind)obj).getKei());
		}
		if(tab==0) {
			getFuelTableModel().getFuelList().add(f);
			// calc runs before the repaint, so the new row and the updated totals appear together.
			calc();
			getFuelTable().revalidate();
			getFuelTable().repaint();
		}
		else {
			// With no object selected, numSys is -1 and the record is dropped without
			// recalculating.
			if (getObjectFuelTableModel().getNumSys() < 0)
				return;
			getObjectFuelTableModel().getFuelList().add(f);
			calc();
			getObjectFuelTable().revalidate();
			getObjectFuelTable().repaint();
		}	
	}
	
	private void addObjectTablePanel(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		// Spans all four grid columns and fills both ways, so the split pane takes the full width
		// of the form.
		calcPanel.add(getObjectPanel(), c);
	}

	private JPanel getObjectPanel() {
		// Cached, so the split pane and both halves are built only once per panel and reused
		// across method switches.
		if (objectPanel == null) {
			objectPanel = new JPanel(new BorderLayout());
  	        JSplitPane objectSplitPane = new JSplitPane();
  	        objectSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
  	        objectSplitPane.setLeftComponent(getObjectListPanel());
  	        objectSplitPane.setRightComponent(getObjectFuelPanel());
  	        
			objectPanel.add(objectSplitPane, BorderLayout.CENTER);
		}
		return objectPanel;
	}
	
	private JPanel getObjectListPanel() {
		// The toolbar's add and delete buttons act on the object list, not on fuels.
		if (objectListPanel == null) {
			JToolBar toolBar = new JToolBar();    		
			toolBar.add(getToolButton(ObjectListAddAction(), "Ввод"));
			toolBar.add(getToolButton(ObjectListDelAction(), "Удаление"));
			objectListPanel = createTablePanel("Данные о расходе топлива на генерирующих объектах",
					300, toolBar, new JScrollPane(getObjectListTable()));
			objectListPanel.setPreferredSize(new Dimension(460, 200));
		}
		return objectListPanel;
	}
	
	private JTable getObjectListTable() {
		if (objectListTable == null) {
			objectListTable = createTable(getObjectListTableModel(), 40);
			// Selecting an object points the object fuel model at that object's index, enables
			// adding fuel and shows that object's EF.
			objectListTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(final ListSelectionEvent arg0) {
					int i = getObjectListTable().getSelectedRow();
					// selection was cleared
					if(i < 0)
						return;
					// The view row is used directly as a list index, so rows must appear in list
					// order.
					DopInfo selectedObject = getObjectListTableModel().getList().get(i);
					getObjectFuelTableModel().setNumSys(selectedObject.getIndex());
					getObjectFuelTable().revalidate();
					getObjectFuelTable().repaint();
					getObjectFuelAddAction().setEnabled(true);
					updateOutFields();
				}
			});
		}
		return objectListTable;
	}
	
	private ObjectListTableModel getObjectListTableModel() {
		if (objectListTableModel == null) {
			objectListTableModel = new ObjectListTableModel();
		}
		return objectListTableModel;
	}
	
	private Action ObjectListDelAction() {
		if(delObjectListAction==null){
			delObjectListAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					int i = getObjectListTable().getSelectedRow();
					if(i>=0) {
						// The row is resolved to its DopInfo before the dialog so the removal acts
						// on that object.
						DopInfo sel = getThermal().getObjectList().get(i);
						 
						 int r = JOptionPane.showConfirmDialog(ThermalPanel.this, 
								 "Удалить запись ?", 
								 "Удаление", JOptionPane.YES_NO_OPTION);
						 // Only an explicit "yes" removes the record.
						 if(r == JOptionPane.YES_OPTION) {
							getThermal().getObjectList().remove(sel);
							// The object's fuels are kept in Thermal's fuel map under the object's
							// index, so they are dropped together with the object.
							getThermal().getFuelMap().remove(sel.getIndex());
							getObjectListTable().revalidate();
							// If the removed row was the last and rows remain, the row above is
							// selected; this fires the selection listener and repoints the fuel
							// table. For example, deleting row 2 of 3 leaves size 2 and selects
							// row 1. Otherwise, for example deleting row 0 of 3, selection clears
							// and numSys becomes -1.
							if(i >= getThermal().getObjectList().size() && getThermal().getObjectList().size() > 0) {
								i--;
								getObjectListTable().getSelectionModel().setSelectionInterval(i,i);
							}
							else {
								getObjectListTable().clearSelection();
								getObjectFuelTableModel().setNumSys(-1);
							}
							// Recalculation runs after the selection leaves the removed row, before
							// the table refresh, so the redrawn rows and output fields show totals
							// without the removed record.
							calc();
							getObjectListTable().revalidate();							
						 }
					}
				}
			};
		}
		return delObjectListAction;
	}
	
	private Action ObjectListAddAction() {
		if(addObjectListAction==null){
			addObjectListAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Thermal.addNewObject appends the object, and only the table is refreshed. No
					// calc runs here; totals change on the first cell edit, which calls calc
					// through setValueAt.
					getThermal().addNewObject();
					getObjectListTable().revalidate();
					getObjectListTable().repaint();
				}
			};
		}
		return addObjectListAction;
	}

	private JPanel getObjectFuelPanel() {		
		// Not cached; getObjectPanel calls it once while building the split pane. The add button
		// is made with tab 1, the value addTableRec routes to the selected object's fuel list.
		JToolBar toolBar = new JToolBar();    		
		toolBar.add(getAddRecord(1));
		toolBar.add(getToolButton(getObjectFuelDelAction(), "Удаление"));
		JPanel fuelPanel = createTablePanel("Используемое топливо", 250, toolBar, new JScrollPane(getObjectFuelTable()));
	
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 100, 100, 100, 50 };
		gridBagLayout.columnWeights = new double[] { .1D, .1D, .0D, .0D };
	
		JPanel panel = new JPanel(gridBagLayout);
	
		GridBagConstraints c = getNewBag(0, 0);
		// The bottom row shows the selected object's EF with its formula and unit, filled by
		// updateOutFields.
		addStr(panel, "Рыночный коэфф.<br>косвенных выбросов<br> CO<sub>2</sub>",
				"EF^{рег}_{CO_2,тепло,h,y}=\\frac{\\sum^n_{j=1}{FC_{j,h,y}*EF_{CO2,j,y}}}{\\sum^n_{h=1}{HO_{h,y}}}" , getObjectEFField(),
				"<html><u>кг CO2</u><br>МВт·ч</html>", c);
		
		fuelPanel.add(panel, BorderLayout.SOUTH);
		return fuelPanel;
	}
	
	private NumericField getObjectEFField() {
		if (objectEFField == null) {
			objectEFField = new NumericField();
			objectEFField.setHorizontalAlignment(SwingConstants.RIGHT);
			objectEFField.setEditable(false);
		}
		return objectEFField;
	}

	
	private Action getObjectFuelSelectAction() {
		if(selObjectFuelAction==null){
			selObjectFuelAction = new MethodicsBaseAction("select_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					Fuel f = getObjectFuelTableModel().getFuelList().get(getObjectFuelTable().getSelectedRow());
					List<FuelKind> l = getFuelKindList(-1, null, "Выбор углеводородного топлива");
					if(l!=null && getObjectFuelTable().getSelectedRow() >= 0){
						FuelKind fk = l.get(0);
						f.setName(fk.getName());
						f.setEfCO2(fk.getKCO2(0));
						f.setKei(fk.getKei());
						calc();
						getObjectFuelTable().revalidate();
						getObjectFuelTable().repaint();
					}
				}
			};
			selObjectFuelAction.setEnabled(false);
		}
		return selObjectFuelAction;
	}

	private Action getObjectFuelDelAction() {
		if(delObjectFuelAction==null){
			delObjectFuelAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Removal works on the fuel list of the object currently selected on the left.
					int i = getObjectFuelTable().getSelectedRow();
					if(i>=0) {
						Fuel sel = getObjectFuelTableModel().getFuelList().get(i);
						 
						 int r = JOptionPane.showConfirmDialog(ThermalPanel.this, 
								 "Удалить запись ?", 
								 "Удаление", JOptionPane.YES_NO_OPTION);
						 if(r == JOptionPane.YES_OPTION) {
							getObjectFuelTableModel().getFuelList().remove(sel);
							calc();
							getObjectFuelTable().revalidate();
							// When the last row was removed and rows remain, the row above is
							// selected; otherwise selection clears. For example, deleting row 1 of
							// 2 selects row 0.
							if(i >= getObjectFuelTableModel().getFuelList().size() && getObjectFuelTableModel().getFuelList().size() > 0) {
								i--;
								getObjectFuelTable().getSelectionModel().setSelectionInterval(i,i);
							}
							else 
								getObjectFuelTable().clearSelection();
							getObjectFuelTable().revalidate();							
						 }
					}
				}
			};
			// Starts disabled; the object fuel table's selection listener enables it.
			delObjectFuelAction.setEnabled(false);
		}
		return delObjectFuelAction;
	}

	private Action getObjectFuelAddAction() {
		if(addObjectFuelAction==null){
			addObjectFuelAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					Fuel f = new Fuel();
					// Adds a blank Fuel to the list of the object held in numSys, without
					// recalculating.
					getThermal().getFuelList(getObjectFuelTableModel().getNumSys()).add(f);
					getObjectFuelTable().revalidate();
					getObjectFuelTable().repaint();
				}
			};
			// Starts disabled; selecting an object or a fuel row enables it.
			addObjectFuelAction.setEnabled(false);
		}
		return addObjectFuelAction;
	}

	private JTable getObjectFuelTable() {
		if (objectFuelTable == null) {
			objectFuelTable = createTable(getObjectFuelTableModel(), 40);
			objectFuelTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(final ListSelectionEvent arg0) {
					// Any selection change, clearing included, enables add and delete. Nothing
					// here disables them again.
					getObjectFuelAddAction().setEnabled(true);
					getObjectFuelDelAction().setEnabled(true);
				}
			});
		}
		return objectFuelTable;
	}
	
	private FuelTableModel getObjectFuelTableModel() {
		if (objectLTableModel == null) {
			// Created on first use, so Thermal must already be set. It starts with numSys -1,
			// meaning no object.
			objectLTableModel = new FuelTableModel(getThermal().getMethod().ordinal(), -1);
		}
		return objectLTableModel;
	}
	
	private void addFuelTablePanel(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		calcPanel.add(getFuelTablePanel(), c);
	}

	private JPanel getFuelTablePanel() {
		// Cached, so switching methods back and forth reuses the same table and toolbar.
		if (fuelTablePanel == null) {
			JToolBar toolBar = new JToolBar();    		
    		toolBar.add(getAddRecord(0));
    		toolBar.add(getToolButton(getFuelDelAction(), "Удаление"));
    		fuelTablePanel = createTablePanel("Расход топлива за отчетный период", 300, toolBar, new JScrollPane(getFuelTable()));
		}
		return fuelTablePanel;
	}

	private Action getFuelDelAction() {
		if(delFuelAction==null){
			delFuelAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Works on the region fuel list, which does not depend on any object
					// selection.
					int i = getFuelTable().getSelectedRow();
					if(i>=0) {
						Fuel sel = getFuelTableModel().getFuelList().get(i);
						 
						 int r = JOptionPane.showConfirmDialog(ThermalPanel.this, 
								 "Удалить запись ?", 
								 "Удаление", JOptionPane.YES_NO_OPTION);
						 if(r == JOptionPane.YES_OPTION) {
							getFuelTableModel().getFuelList().remove(sel);
							calc();
							getFuelTable().revalidate();
							// Same reselection rule as the other tables: removing the last of 3
							// rows selects row 1, and removing row 0 clears selection.
							if(i >= getFuelTableModel().getFuelList().size() && getFuelTableModel().getFuelList().size() > 0) {
								i--;
								getFuelTable().getSelectionModel().setSelectionInterval(i,i);
							}
							else 
								getFuelTable().clearSelection();
							getFuelTable().revalidate();							
						 }
					}
				}
			};
		}
		return delFuelAction;
	}

	private JTable getFuelTable() {
		if (fuelTable == null) {
			fuelTable = createTable(getFuelTableModel(), 40);
			fuelTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(final ListSelectionEvent arg0) {
					getFuelDelAction().setEnabled(true);
				}
			});
			// Column selection is allowed, so a single cell can be selected, not only a whole row.
			fuelTable.setColumnSelectionAllowed(true);
		}
		return fuelTable;
	}
	
	private FuelTableModel getFuelTableModel() {
		if (fuelTableModel == null) {
			// numSys 0 makes the rows Thermal.getFuelList(0).
			fuelTableModel = new FuelTableModel(getThermal().getMethod().ordinal(), 0);
		}
		return fuelTableModel;
	}
	
	private void addMethod(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 1;
		calcPanel.add(new JLabel("<html>Исходные данные</html>"), c);
		c.gridx = 1;
		c.gridwidth = 3;
		calcPanel.add(getMethodBox(), c);
	}
	
	private JComboBox<Thermal.Metod> getMethodBox() {
		if (methodBox == null) {
			methodBox = new JComboBox<>();
			methodBox.addItem(Metod.региональный);
			methodBox.addItem(Metod.индивидуальный);
			// The default is set before the listener is attached, so it fires no event and leaves
			// Thermal untouched.
			methodBox.setSelectedItem(Metod.индивидуальный);
			methodBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Only SELECTED is handled, so the DESELECTED half of the event pair does
					// nothing. The method is stored first so getCalcMetPanel builds the matching
					// layout; calc follows, then the dirty flag, which updateFields reads to
					// enable saving.
					if(e.getStateChange()==ItemEvent.SELECTED && getThermal()!=null){
						getThermal().setMethod((Metod)methodBox.getSelectedItem());
						getCalcMetPanel();
						calc();
						getThermal().setDirty();
						updateFields();
					}
				}
			});
		}
		return methodBox;
	}
	
	private void addHC(GridBagConstraints c) {
		addStr(calcPanel, "Потребление организацией тепловой энергии, полученной от внешних генерирующих объектов",
				"HC_{k,y}", getHCField(), "Гкал", c);
	}
	
	private JTextField getHCField() {
		if (hCField == null) {
			hCField = new JTextField();
			hCField.setHorizontalAlignment(SwingConstants.RIGHT);
			hCField.addFocusListener(getTextFocusListener());
			// Each key release stores the parsed value and recalculates, so the outputs follow
			// typing without a focus change.
			hCField.addKeyListener(new NumericFieldListener(){
				@Override public void keyReleased(final KeyEvent e) {
					getThermal().setHc(getDouble(e));
					calc();
				}
			});
		}
		return hCField;
	}
	
	private void addHGk(GridBagConstraints c) {
		addStr(calcPanel, "Выработка тепловой энергии в энегосистеме поставляющей тепловую энергию",
				"HG_{k,y}", getHGkField(), "Гкал", c);
	}
	
	private JTextField getHGkField() {
		if (hGkField == null) {
			hGkField = new JTextField();
			hGkField.setHorizontalAlignment(SwingConstants.RIGHT);
			hGkField.addFocusListener(getTextFocusListener());
			// Same pattern as the HC field: every key release stores HGk and recalculates.
			hGkField.addKeyListener(new NumericFieldListener(){
				@Override public void keyReleased(final KeyEvent e) {
					getThermal().setHGk(getDouble(e));
					calc();
				}
			});
		}
		return hGkField;
	}
	
	private void addEF(GridBagConstraints c) {
		addStr(calcPanel, "Региональный коэффициент косвенных энергетических выбросов",
				"EF^{рег}_{CO_2,тепло,k,y}=\\frac{FC_{j,k,y}*EF_{CO2,j,y}}{HG_{k,y}}",
				getEFField(), "кгCO2/Гкал", c);
	}
	
	private JTextField getEFField() {
		if (efField == null) {
			efField = new JTextField();
			efField.setHorizontalAlignment(SwingConstants.RIGHT);
			efField.addFocusListener(getTextFocusListener());
			// Read-only, because EF is an output that updateOutFields and updateTables write from
			// Thermal.getEf.
			efField.setEditable(false);
		}
		return efField;
	}
	
	@Override
	protected void updateFields() {
		if (getThermal() != null) {
			// Inputs are copied from Thermal into the fields; the outputs follow through
			// updateOutFields.
			getHCField().setText(getThermal().getHc().toString());
			getHGkField().setText(getThermal().getHGk().toString());
			calcPanel.revalidate();
			calcPanel.repaint();
			updateOutFields();
		}
		// Saving is enabled only while a Thermal exists and has unsaved changes.
		getSaveAction().setEnabled(getThermal() != null && getThermal().isDirty());
	}
	
	protected void updateOutFields() {
		if (getThermal() != null) {
			getEFField().setText(getThermal().getEf().toString());
			// The CO2 mass is rounded to Thermal's precision through ScaleDouble before display.
			ScaleDouble sd = new ScaleDouble(getThermal().getECO2D(), getThermal().getPrecision());
			getMassCO2Field().setText(sd.toString());
			// The object EF is written only when an object row is selected; otherwise the field
			// keeps its previous text. Calling getObjectListTable here creates that table even in
			// the региональный layout.
			int cRow = getObjectListTable().getSelectedRow();
			if(cRow > -1) {
				DopInfo o = getThermal().getObjectList().get(cRow);
				sd = new ScaleDouble(o.getEFD(), getThermal().getPrecision());
				getObjectEFField().setText(sd.toString());
			}
		}
	}
	
	@Override
	protected void print() {
        try {
        	// Recalculates first so the report reflects the current input. With no pollutants,
        	// nothing is printed.
        	calc();
            if(getMethodics().getPollutants().size()==0)
				return;

            Thermal met = (Thermal)getMethodics();

            String templatesName = "";
            // Each method has its own template in the same resource folder.
            switch (met.getMethod()) {
			case региональный:
				templatesName = "thermal_region.jdbr";
				break;
			case индивидуальный:
				templatesName = "thermal_object.jdbr";
				break;
			default:
				break;
			}
            
            URL report_file = getClass().getResource(
                    "/weldalin/ecosafe/air/methodics/png_indirect/thermal/" + templatesName);

            // The names natureuser, header, methodics and polls are the keys under which the
            // report receives each object.
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            dataSetList.add(new ObjectDataSet("natureuser", getHeader().getNatureUser()));
            dataSetList.add(new ObjectDataSet("header", getHeader()));
            dataSetList.add(new ObjectDataSet("methodics", met));
  			dataSetList.add(new IterableDataSet("polls", met.getPollutants()));

            showReport(report_file, dataSetList, vars, true);
        } catch (LoadReportException e) {
            showError(e);
        }
	}
	
	@Override
	protected void calc() {
		// The inherited calculation runs first; the steps below only bring the view in line with
		// its results.
		super.calc();
		// If Thermal's method differs from the box, the box is resynced. Setting it fires the item
		// listener, which rebuilds the layout, recalculates again and marks the methodics dirty.
		if (getThermal().getMethod() != getMethodBox().getSelectedItem()) {
    		getCalcPanel();
			getMethodBox().setSelectedItem(getThermal().getMethod());
    	}
		updateTables();
		updateOutFields();
	}
	
	private void updateTables() {
		// A null EF is shown as an empty field instead of failing.
		getEFField().setText(getThermal().getEf()!=null? getThermal().getEf().toString() : "");
		// Only the tables of the current layout are refreshed; the others are not on screen.
		if(getThermal().getMethod()==Metod.региональный){
			getFuelTable().revalidate();
			getFuelTable().repaint();
		}
		else {
			getObjectListTable().revalidate();
			getObjectListTable().repaint();
			getObjectFuelTable().revalidate();
			getObjectFuelTable().repaint();
		}
	}

	@Override
	protected List<PrintStr> formCalcPage() {
		return null;
	}

	@Override
	protected String getReportPath() {
		return null;
	}

	@Override
	public void setCalcMode(int calcmode) {
	}
	
	/**
	 * Shows the fuel list Thermal keeps for numSys. Rows are read through getThermal on every
	 * call, so changing numSys switches the contents on the next repaint.
	 */
	private class FuelTableModel extends AbstractPGTableModel {
		private static final int COLUMN_NAME	= 0;
		private static final int COLUMN_EF		= 1;
		private static final int COLUMN_FC		= 2;
		private static final int COLUMN_ES		= 3;
		/**
		 * getColumnCount returns this value, so the table shows the name, EF and FC columns.
		 */
		private static final int COLUMNS_COUNT = 3;
		public final int[] COLUMN_WIDTHS = new int[] { -1, 160, 150, 100 };
		final String[] COLUMN_TIPS = new String[] {
				"<html>Сжигаемое топливо</html>",
				"<html>Коэффициент<br> выбросов CO<sub>2</sub> от сжигания топлива</html>",
				"<html>Расход топлива<br>т у.т.</html>",
				"<html>Поставка эл.энергии<br>МВт·ч</html>"
		};
		final String[] COLUMN_TITLES = new String[] {
				"<html>Сжигаемое топливо</html>",
				"<html>Коэффициент выбросов CO<sub>2</sub>,<br> кг CO<sub>2</sub>/т у.т. (EF<sub>CO2,j,y</sub>)</html>",
				"<html>Расход топлива<br>т у.т. (FC<sub>j,h,y</sub>)</html>",
				"<html>Поставка эл.энергии<br>МВт·ч<br> </html>"
				};
		private static final long serialVersionUID = 1L;
		private int numSys, index = 0;
		
		public FuelTableModel(int index, int numSys) {
			super();
			this.index = index;
			this.numSys = numSys;
		}
		
		public FuelTableModel(int numSys) {
			super();
			this.index = 0;
			this.numSys = numSys;
		}
		
		/**
		 * Changing numSys does not fire a table event; callers revalidate and repaint the table
		 * themselves.
		 */
		public void setNumSys(int n){ numSys = n; }
		public int getNumSys(){ return numSys; }

		public List<Fuel> getFuelList() {
			return getThermal().getFuelList(numSys);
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
			return getFuelList().size();
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Fuel f = getFuelList().get(rowIndex);
			
			switch (columnIndex) {
			case COLUMN_NAME:	return f.getName();
			case COLUMN_EF:		return f.getEfCO2();
			case COLUMN_FC:		return f.getFc();
			case COLUMN_ES:		return f.getCca();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex==COLUMN_NAME) return String.class;
			else return Double.class;
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		@Override
		 public boolean isCellEditable(int row, int column) {
			return true;
		 }
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Values arrive as String for the name column and as Double for the others, matching
			// getColumnClass.
			Fuel f = getFuelList().get(rowIndex);

			switch (columnIndex) {
			case COLUMN_NAME: {
				f.setName((String)aValue); 
				// The typed name is matched case-insensitively against the controller's fuel
				// kinds. When several match, the last one wins; with no match, the kind stays as
				// it was. A DaoException is printed and the new name is kept.
				try {
					List<FuelKind> l = ((ThermalController) getMethodicsController()).getFuelKindController().list();
					for(FuelKind fk : l){
						if(fk.getName().equalsIgnoreCase((String)aValue)){
							f.setKind(fk);
						}
					}
				} catch (DaoException e) {
					e.printStackTrace();
				}
				break;
			}
			case COLUMN_EF: 	f.setEfCO2((Double)aValue); break;
			case COLUMN_FC: 	f.setFc((Double)aValue); break;
			case COLUMN_ES:		f.setCca((Double)aValue); break;
			}

			// Each cell edit marks Thermal dirty and recalculates at once, so the outputs never
			// lag behind the table.
			getThermal().setDirty();
			calc();
		}

		@Override
		public List<DopInfo> getList() {
			return null;
		}
	}

	@SuppressWarnings("unused")
	private class ObjectListTableModel extends AbstractPGTableModel {
		private static final int COLUMN_NAME	= 0;
		private static final int COLUMN_HO		= 1;
		private static final int COLUMN_HC		= 2;
		/**
		 * Name, HO and HC are shown; the HC typed here is the consumption F that Thermal.calc
		 * multiplies by the object's EF.
		 */
		private static final int COLUMNS_COUNT = 3;
		public final int[] COLUMN_WIDTHS = new int[] { -1, 100, 100 };
		final String[] COLUMN_TIPS = new String[] {
				"<html>Наименование внешнего генерирующего объекта поставляющего тепловую энергию</html>",
				"<html>Отпуск тепловой энергиии на генерирующем объекте, Гкал</html>",
				"<html>Потребление организацией тепловой энергии, полученной от внешнего генерирующего объекта, Гкал</html>"
		};
		final String[] COLUMN_TITLES = new String[] {
				"<html>Наименование объекта</html>",
				"<html>Отпуск энергии,<br> ГКал (HO<sub>h,y</sub>)</html>",
				"<html>Потребление энергии</html>"
				};
		private static final long serialVersionUID = 1L;
		
		private ObjectListTableModel() {
			super();
		}

		@Override
		public List<DopInfo> getList() {
			// Rows come straight from Thermal, so objects added by addNewObject appear after a
			// revalidate.
			return getThermal().getObjectList();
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
		public Object getValueAt(int rowIndex, int columnIndex) {
			DopInfo o = getList().get(rowIndex);
			
			// The HO column reads getMD and writes setM; the consumption column reads getFD and
			// writes setF.
			switch (columnIndex) {
			case COLUMN_NAME:	return o.getName();
			case COLUMN_HO:		return o.getMD();
			case COLUMN_HC:		return o.getFD();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex==COLUMN_NAME) return String.class;
			else return Double.class;
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		@Override
		 public boolean isCellEditable(int row, int column) {
			return true;
		 }
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo o = getList().get(rowIndex);

			switch (columnIndex) {
			case COLUMN_NAME:	o.setName(String.class.cast(aValue)); break;
			case COLUMN_HO:		o.setM((Double)aValue); break;
			case COLUMN_HC: 	o.setF((Double)aValue); break;
			}

			// As in the fuel model, each edit marks Thermal dirty and recalculates at once.
			getThermal().setDirty();
			calc();
		}
	}
}
