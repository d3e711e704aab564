/*
 * Swing panel that edits the flare calculation data of the selected emission source and computes
 * that source's pollutant emissions. The data covers gas composition, gas volumes and flow, and
 * humid-air parameters. setSource loads the source's FlambeauKvParams into the shared fparams
 * field, from the inventory's list or from the controller. The composition table model, the key
 * listener and updateFields all read and write that field, and each edit marks both fparams and
 * the inventory dirty. The Calculate button runs calcEmission, which checks the inputs, derives
 * the combustion quantities and emission factors, builds a PollutantES list through addPoll and
 * stores it on the source. The print buttons run the same calculation and pass its result map to
 * JDBReport templates, and the Monitoring button opens an external module modally and can copy a
 * gas composition back from it.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.GasItem;
import weldalin.common.PngItem;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.NomoView;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.inventory.view.InventoryChildPanel;
import weldalin.ecosafe.flambeau.Flambeau7Controller;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.dao.FInventoryDeclControllerBean;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * The panel is its own ActionListener: every button gets an action command string, and
 * actionPerformed dispatches on that string, so a new button needs both a command and a branch
 * there.
 */
public class FlambeauCalcPanel extends InventoryChildPanel implements ActionListener{
	/**
	 * Library name passed to TaskShell.showDllTask when the Monitoring button opens the external
	 * module.
	 */
	private static final String monitLibName = "monit";//библиотека модуля monit
    /**
     * Molar masses in g/mol, used as divisors in the element balances for CO2, N2, H2O and O2
     * inside calcEmission.
     */
    private static final double //молярные массы
    	M_H2O=18.016,//г/моль	
    	M_NO=30.008,//г/моль	
    	M_CO=28.011,
    	M_CO2=44.011,//г/моль
    	M_CH4=16.043,
    	M_SO2=64.066,
    	M_C1H4=16.043,
    	M_C2H6=30.07,
    	M_C3H8=44.097,
    	M_C4H10=58.124,
    	M_C5H12=72.151;
	private static final long serialVersionUID = 1L;
	/**
	 * Key of the pollutant list in the calcEmission result map, also used as the property name in
	 * firePropertyChange after a calculation.
	 */
	static final String POLLUTANTS="pollutants";

	/**
	 * These values equal the item positions in calcModeSelector ("по метану", "по группам
	 * углеводородов", "по всем углеводородам"); the selector listener and updateFields convert
	 * between index and fparams flags through them.
	 */
	static final int BY_METAN=0;//расчет по метану
	static final int BY_GROUP=1;//расчет по группе углеводородов (C1-10)
	static final int BY_ALLCH=2;//расчет по всем углеводородам отдельно

	
	/**
	 * Indices into the udV array of specific emissions, sized by COUNT_ZV. Indices 0..6 also pick
	 * the CpT column and the qps column in the temperature table, and index 7, which has no
	 * constant, is later filled with the SO2 value.
	 */
	private static final int	        	
    Q_CO2=0,
    Q_H2O=1,
    Q_CO=2,
    Q_NOX=3,
    Q_N2=4,
    Q_O2=5,
    Q_METAN=6,
    Q_C1_5=8,
    Q_C6_10=9,
    Q_C1H4=10,
    Q_C2H6=11,
    Q_C3H8=12,
    Q_C4H10=13,
    Q_C5H12=14,
    COUNT_ZV=15;
	
    /**
     * Reference temperatures in kelvin; row r of the heat-capacity table CpT belongs to TK[r], and
     * calcEmission interpolates the flue gas temperature between two of these rows.
     */
    private static final int TK[]={1100,1500,1900,2300};
    
    //ТЕПЛОЕМКОСТИ ГАЗОВ
	private static final double CpT[][]={
    	{0.263,0.5,0.266,0.254,0.263,0.244,0.844,0.280},//1100 K
    	{0.279,0.543,0.276,0.263,0.273,0.252,0.967,0.302},//1500 K
    	{0.289,0.563,0.283,0.269,0.280,0.258,1.060,0.323},//1900 K
    	{0.297,0.589,0.288,0.274,0.285,0.263,1.132,0.345},//2300 K
    	};
  
	

	
	/**
	 * Created lazily by getPngTable over pngTableModel; both exist for the panel's lifetime while
	 * their data changes with fparams.
	 */
	private JTableExt pngTable;//таблица компонентов пнг
	private TableModel pngTableModel;//модель таблицы пнг
	
	/**
	 * Calculation data of the current source, shared by the table model, the key listener,
	 * updateFields and calcEmission; null when no source is selected or loading failed.
	 */
	protected FlambeauKvParams fparams;//расчетные данные для источника

	/**
	 * One listener instance is shared by every numeric field and tells them apart by event source,
	 * so each new field must get its own branch in keyReleased.
	 */
	private KeyListener keyFieldListener;
	private NumericField densiteField,
		extractField,//объем добытого пнг
		amountField,//объем сожженного пнг
		amountSecField,//объемный расход газа, (sj)
		rateField,//скорость истечения газа
		airTempField,//температура воздуха (t0)
		airPressField,//атмосфериное давление (p0)
		airHumRelField,//относительная влажность (phi)
		airHumField,//влагосодержание (d0)
		airParcPressField,//парциальное давление водяного пара (pN)
		yieldField;//добыто пнг по участку, тыс.м3
	/**
	 * Read-only display of fparams.getCPercent(), refreshed after each composition change and by
	 * updateFields.
	 */
	private JTextField cField;
	private JPanel yieldPanel;
	
    private JPanel calcParamPanel;//панель расчетных параметров
    private JPanel gasParamsPanel;
    private JPanel airParamsPanel;
    private JPanel buttonPanel;

	/**
	 * Its selected index mirrors the isByMetan/isByAllCH flags of fparams.
	 */
	private JComboBox<String> calcModeSelector;
    private JPanel calcModePanel;
    private JPanel volumePanel;
  	/**
  	 * Both fields live in the volume panel; burnField shows the same fparams amount as
  	 * amountField, and the two are kept equal by the key listener.
  	 */
  	private NumericField burnField,lgotaField;
    
	/**
	 * The whole UI is built here, and updateFields runs while fparams is still null, so every
	 * field starts empty and disabled until setSource is called.
	 */
	public FlambeauCalcPanel(TaskShell taskShell, Inventory inventory, Flambeau7Controller controller, boolean edit) {
        super(taskShell, inventory, controller, edit);
		add(createCalcPanel(), BorderLayout.CENTER);
		
		log.debug(String.format("FlambeauCalcPanel: kodp=%s, year=%s, reg=%s",inventory.getNuCode(),inventory.getYear(),inventory.getRegion()));
	}

	@Override 
	public Flambeau7Controller getController(){
		return (Flambeau7Controller)super.getController();
	}
	
	@Override 
	public FlambeauInventory getInventory(){
		return (FlambeauInventory)super.getInventory();
	}
	
	/**
	 * Forwards the focus listener to the table and every editable field so editing-state handling
	 * sees focus changes anywhere in the panel; it relies on the constructor having created all
	 * those fields.
	 */
	@Override
	public synchronized void addFocusListener(FocusListener l){//связываем все поля с компонентами, отрабатывающими состояние редактирования
		super.addFocusListener(l);
		getPngTable().addFocusListener(l);//таблица компонентов ПНГ
		if (useVolumePanel()){
			extractField.addFocusListener(l);//объем добытого пнг
			amountField.addFocusListener(l);//объем сожженного пнг
		}
		amountSecField.addFocusListener(l);//объемный расход пнг
		densiteField.addFocusListener(l);//плотность пнг
		rateField.addFocusListener(l);//скорость истечения пнг
		airTempField.addFocusListener(l);//температура воздуха
		airPressField.addFocusListener(l);//атмосферное давление
		airHumRelField.addFocusListener(l);//влажность воздуха
		airHumField.addFocusListener(l);//влагосодержание
		airParcPressField.addFocusListener(l);//парциальное давление водяного пара
		extractField.addFocusListener(l);//объем добытого нефтяного попутного газа
		burnField.addFocusListener(l);//объем сожженного газа
		lgotaField.addFocusListener(l);//льготный объем газа
	}

	/**
	 * fparams belongs to a source of the previous inventory, so it is dropped here; the fields
	 * still show the old values until setSource calls updateFields.
	 */
	@Override
	public void setInventory(Inventory inv) {
		super.setInventory(inv);
		fparams=null;//объект расчетных данных факельной
	}
	
	/**
	 * Selects the source to edit. Its params come first from the inventory's list by source number
	 * and otherwise from the controller, and the table and fields are then redrawn from the
	 * result.
	 */
	public void setSource(EmissionSource src) {
		currentSource=src;
		if (src!=null) {
			// Getting the params from the inventory first means that edits not yet saved survive
			// switching between sources.
			fparams=getInventory().getFParams(src.getNumber());//получаем объект данных расчета источника из основного списка по номеру источника
			if (fparams==null){//данных нет
				try {
					// The declaration controller needs the source's nature user id in addition to
					// year, period, enterprise code and source number.
					if (getController() instanceof FInventoryDeclControllerBean){
						fparams=((FInventoryDeclControllerBean)getController()).getFlambeauParams(getInventory().getYear(), getInventory().getPeriod(), getInventory().getNuCode(), src.getNumber(), src.getNatureUser().getId());//берем данные расчета из БД
						}
					else{
						fparams=getController().getFlambeauParams(getInventory().getYear(), getInventory().getPeriod(), getInventory().getNuCode(), src.getNumber());//берем данные расчета из БД
					}
					 // The loaded object is registered in the inventory, so the next setSource for
					 // this number finds it through getFParams and does not query the database
					 // again.
					 getInventory().addFparams(Collections.singletonList(fparams));//добавляем в список этого объекта
				} catch (DaoException e) {
					fparams=null;
					showError(e);
				}
			}
		}else{
			fparams=null;
		}
		// The table model reads panel.fparams on every call rather than holding a copy, so a
		// repaint is enough to show the new composition.
		getPngTable().revalidate();
		getPngTable().repaint();			
		updateFields();
	}
	
	//Создает панель редактирования расчетных данных выбранного источника
	private Component createCalcPanel() {
		JPanel calcPanel=new JPanel(new BorderLayout());
		calcPanel.setMinimumSize(new Dimension(800,600));
		calcPanel.add(createPngPanel(),BorderLayout.WEST);//компоненты ПНГ
		calcPanel.add(getCalcParamPanel(),BorderLayout.CENTER);//панель расчетных параметров
		updateFields();//задаем начальные значения
		return new JScrollPane(calcPanel);
	}
	
	//Панель расчетных параметров
	private JPanel getCalcParamPanel() {
		if (calcParamPanel==null){
			calcParamPanel=new JPanel(new BorderLayout());//панель для расчетных данных
			calcParamPanel.add(createGasParamsPanel(),BorderLayout.NORTH);//параметры газа и воздуха
			calcParamPanel.add(createVolumePanel(),BorderLayout.CENTER);//панель объемов газа
		}
		return calcParamPanel;
	}
	
	//Панель добычи ПНГ по участку
	private JPanel createYieldPanel() {
		GridBagLayout layout=new GridBagLayout();
		layout.columnWidths=new int[] {150, 80};
		JPanel panel = new JPanel(layout);
		GridBagConstraints constr=new GridBagConstraints();
		constr.anchor=GridBagConstraints.WEST;
		constr.insets=new Insets(4,4,2,4);
		panel.add(new JLabel("Добыто ПНГ по участку, тыс.м3"),constr);
		
		constr=new GridBagConstraints();
		constr.anchor=GridBagConstraints.NORTHWEST;
		constr.insets=new Insets(4,4,2,4);
		constr.fill=GridBagConstraints.HORIZONTAL;
		constr.gridx=1;

		yieldField=new NumericField(15,3);
		yieldField.setToolTipText("Добыто ПНГ по участку, тыс.м3");
		yieldField.addKeyListener(getKeyFieldListener());
		panel.add(yieldField,constr);
		
		constr=new GridBagConstraints();
		constr.anchor=GridBagConstraints.NORTHWEST;
		constr.gridy=1;
		constr.gridwidth=3;
		constr.weightx=0.1;
		constr.weighty=0.1;
		panel.add(new JLabel(),constr);
		
		return panel;
	}
	
	//Панель для расчетных данных
	private Component createGasParamsPanel() {
		JPanel gasParamsPanel=new JPanel(new GridBagLayout());
		GridBagConstraints constr=new GridBagConstraints();
		constr.anchor=GridBagConstraints.NORTHWEST;
		
		gasParamsPanel.add(getGasParamsPanel(),constr);//параметры добычи газа
		
		constr.gridy=1;
		gasParamsPanel.add(getCalcModePanel(),constr);//режим расчета (по метану, группам углеводородов, всем углеводородам)
		
		constr.gridy=0;
		constr.gridheight=2;
		constr.gridx=1;
		gasParamsPanel.add(getAirParamsPanel(),constr);//параметры влажного воздуха
		
		constr.gridx=2;
		gasParamsPanel.add(getButtonPanel(), constr);//панель кнопок
		constr.gridheight=1;
		
		// getYieldPanel as written here creates the panel on demand and does not return null; the
		// filler label branch is taken only when a subclass override returns null.
		if (getYieldPanel()!=null){//если есть панель добычи ПНГ по участку
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.gridy=1;
			constr.gridwidth=3;
			constr.weightx=0.2;
			constr.weighty=0.2;
			gasParamsPanel.add(getYieldPanel(),constr);
		}else{
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.gridy=1;
			constr.gridwidth=3;
			constr.weightx=0.2;
			constr.weighty=0.2;
			gasParamsPanel.add(new JLabel(""),constr);
		}
		return gasParamsPanel;
	}

	//Панель с режимом расчета
	private JPanel getCalcModePanel() {
		if (calcModePanel==null){
			calcModePanel=new JPanel(new GridBagLayout());
			GridBagConstraints constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(6,12,2,4);
			calcModePanel.add(new JLabel("Режим расчета"),constr);
			
			constr.insets=new Insets(2,12,2,4);
			constr.gridy=1;
			calcModePanel.add(getCalcModeSelector(),constr);
		}
		return calcModePanel;
	}

	//селектор режима расчета выбросов (по группам, метану или всем углеводородам)
	private JComboBox<String> getCalcModeSelector() {
		if (calcModeSelector==null){
			calcModeSelector= new JComboBox<>();
			calcModeSelector.addItem("по метану");
			calcModeSelector.addItem("по группам углеводородов");
			calcModeSelector.addItem("по всем углеводородам");
			// Swing calls itemStateChanged for the deselected and the selected item alike, and
			// also for programmatic setSelectedIndex calls from updateFields.
			calcModeSelector.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (currentSource==null)
						return;//источник не выбран
					// The params are fetched again by the current source number so the flags land
					// in the object held in the inventory's list.
					fparams=getInventory().getFParams(currentSource.getNumber());
					if (fparams!=null){
						// The group mode has no flag of its own: selecting index BY_GROUP clears
						// both isByAllCH and isByMetan, which is how calcEmission recognises it.
						fparams.setByAllCH(calcModeSelector.getSelectedIndex()==BY_ALLCH);
						fparams.setByMetan(calcModeSelector.getSelectedIndex()==BY_METAN);
						fparams.setDirty();
					}
				}
			});
		}
		return calcModeSelector;
	}

	//панель кнопок
	private JPanel getButtonPanel(){
    if (buttonPanel==null){
        buttonPanel=new JPanel(new GridBagLayout());
        GridBagConstraints constr=new GridBagConstraints();
        constr.anchor=GridBagConstraints.NORTHWEST;
        constr.fill=GridBagConstraints.HORIZONTAL;
        constr.insets=new Insets(8,8,0,8);
        
        JButton monButton = new JButton("Мониторинг");
        monButton.setActionCommand("monit");//получить состав ПНГ из мониторинга
        monButton.addActionListener(this);
        buttonPanel.add(monButton, constr);
        
        constr.gridy=1;
        JButton button = new JButton("Рассчитать");//расчет
        button.setToolTipText("Расчет выбросов загрязняющих веществ");
        button.setActionCommand("calcPolls");//расчет выбросов
        button.addActionListener(this);
        buttonPanel.add(button, constr);
        
        constr.gridy=2;
        JButton helpButton = new JButton("Методика");
        helpButton.setToolTipText("Методика расчета");
        helpButton.setActionCommand("showMethodics");//показать методику
        helpButton.addActionListener(this);
        buttonPanel.add(helpButton, constr);
        
        // The print and detail buttons exist only when TaskParams.KIND_PROG differs from 2.
        if (TaskParams.KIND_PROG!=2){//кнопки печати
	        constr.gridy=3;
	        JButton printButton = new JButton("Печать");
	        printButton.setToolTipText("Печать расчета");
	        printButton.setActionCommand("printCalc");//отправляем в печать
	        printButton.addActionListener(this);
	        buttonPanel.add(printButton, constr);
	        
	        constr.gridy=4;
	        constr.weightx=0.2;
	        constr.weighty=0.2;
	        JButton detailButton = new JButton("Подробно");
	        detailButton.setToolTipText("Подробный отчет");
	        detailButton.setActionCommand("detailCalc");//отправляем в печать подробный отчет
	        detailButton.addActionListener(this);
	        buttonPanel.add(detailButton, constr);
        }
    }
     
    return buttonPanel;
	}

	//Панель Расход газа
	private JPanel getGasParamsPanel() {
		if (gasParamsPanel==null){
			GridBagLayout layout=new GridBagLayout();
			layout.columnWidths=new int[] {150, 60};
			gasParamsPanel=new JPanel(layout);
			gasParamsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Расход газа"));
			int y = 0;
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 2, 4);
			gasParamsPanel.add(new JLabel("Плотность газа, кг/м3"),constr);
				
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(4,4,2,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridx=1;
			constr.gridy=y;
			// Density is typed by the user or replaced by the density derived from the composition
			// after table edits and monitoring imports.
			densiteField=new NumericField(6, 3);
			densiteField.addKeyListener(getKeyFieldListener());
			gasParamsPanel.add(densiteField,constr);
	        
	        if (useVolumePanel()){
	            constr=new GridBagConstraints();
	            constr.anchor=GridBagConstraints.NORTHWEST;
	            constr.insets=new Insets(2,4,2,4);
			    y++;
			    constr.gridy=y;
				gasParamsPanel.add(new JLabel("<html>Объем добытого ПНГ, тыс.м3</html>"),constr);
	
				constr=new GridBagConstraints();
				constr.anchor=GridBagConstraints.NORTHWEST;
				constr.insets=new Insets(2,4,2,4);
				constr.fill=GridBagConstraints.HORIZONTAL;
				constr.gridy=y;
				constr.gridx=1;
				// Assigned directly here, so the later getExtractField call in createVolumePanel
				// finds it non-null and adds this same component there; Swing gives a component
				// one parent, so that call moves it into the volume panel.
				extractField=new NumericField(12, 3);
				extractField.addKeyListener(getKeyFieldListener());
				gasParamsPanel.add(extractField,constr);

	            constr=new GridBagConstraints();
	            constr.anchor=GridBagConstraints.NORTHWEST;
	            constr.insets=new Insets(2,4,2,4);
			    y++;
			    constr.gridy=y;
				gasParamsPanel.add(new JLabel("<html>Объем сожженного ПНГ<br>(объемный расход газа), тыс.м3</html>"),constr);
	
				constr=new GridBagConstraints();
				constr.anchor=GridBagConstraints.NORTHWEST;
				constr.insets=new Insets(2,4,2,4);
				constr.fill=GridBagConstraints.HORIZONTAL;
				constr.gridy=y;
				constr.gridx=1;
				// Mirrors burnField: an edit in either sets fparams amount, copies the value to
				// the other and recomputes the flow per second and the speed.
				amountField=new NumericField(12, 3);
				amountField.addKeyListener(getKeyFieldListener());
				gasParamsPanel.add(amountField,constr);
	        }	
	        
	        constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
		    y++;
			constr.gridy=y;
			gasParamsPanel.add(new JLabel("Объемный расход газа, м3/c"),constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridy=y;
			constr.gridx=1;
			// Six decimals, matching the rounding applied to the flow per second in calcAmountSec
			// and in the speed branch of the key listener.
			amountSecField=new NumericField(12, 6);
			amountSecField.addKeyListener(getKeyFieldListener());
			gasParamsPanel.add(amountSecField,constr);	
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
		    y++;
			constr.gridy=y;
			gasParamsPanel.add(new JLabel("Скорость, м/c"),constr);
		
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridy=y;
			constr.gridx=1;
			// Five decimals, matching the rounding of the speed in calcRate.
			rateField=new NumericField(9, 5);
			rateField.addKeyListener(getKeyFieldListener());
			gasParamsPanel.add(rateField,constr);	
							
		}
		return gasParamsPanel;
	}

	//Панель параметры воздуха
	private JPanel getAirParamsPanel() {
		if (airParamsPanel==null){
			GridBagLayout layout=new GridBagLayout();
			layout.columnWidths=new int[] {150, 60, 25};
			airParamsPanel=new JPanel(layout);
			airParamsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Характеристики влажного воздуха"));
			GridBagConstraints constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(4,4,2,4);
			airParamsPanel.add(new JLabel("Температура воздуха, °C"),constr);	
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(4,4,2,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridx=1;
			airTempField=new NumericField(5, 1);
			airTempField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(airTempField,constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.gridy=1;
			airParamsPanel.add(new JLabel("Атмосферное давление, мм.рт.ст."),constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridy=1;
			constr.gridx=1;
			// Zero decimals because fparams keeps the pressure as an int, read back with
			// getIntValue in the key listener.
			airPressField=new NumericField(3, 0);
			airPressField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(airPressField,constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.gridy=2;
			airParamsPanel.add(new JLabel("Относительная влажность, %"),constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridy=2;
			constr.gridx=1;
			airHumRelField=new NumericField(6, 4);
			airHumRelField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(airHumRelField,constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridy=2;
			constr.gridx=2;
			// Its "showNomo" command opens a NomoView with the humidity nomogram image and legend,
			// from which the moisture content and partial vapour pressure can be read.
			JButton nomoButton=new JButton(FlambeauResources.getInstance().getIcon("nomo.png"));
			nomoButton.setToolTipText("Методика расчета");
			nomoButton.setActionCommand("showNomo");//показать номограмму
			nomoButton.addActionListener(this);
			airHumRelField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(nomoButton,constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.gridy=3;
			airParamsPanel.add(new JLabel("Влагосодержание, кг/кг"),constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,2,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridy=3;
			constr.gridx=1;
			airHumField=new NumericField(6, 4);
			airHumField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(airHumField,constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,4,4);
			constr.gridy=4;
			airParamsPanel.add(new JLabel("<html>Парциальное давление водяного<br>пара, мм.рт.ст.</html>"),constr);
	
			constr=new GridBagConstraints();
			constr.anchor=GridBagConstraints.NORTHWEST;
			constr.insets=new Insets(2,4,4,4);
			constr.fill=GridBagConstraints.HORIZONTAL;
			constr.gridy=4;
			constr.gridx=1;
			constr.weightx=0.1;
			constr.weighty=0.1;
	
			// Last field of the panel; its weights give the remaining space to this cell so the
			// rows above stay packed at the top.
			airParcPressField=new NumericField(6, 2);
			airParcPressField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(airParcPressField,constr);
			
		}
		return airParamsPanel;
	}

    //панель для задания фактического объема газа
    protected JPanel createVolumePanel(){
    	if (volumePanel==null){
    		GridBagLayout newlayout=new GridBagLayout();
    		volumePanel=new JPanel(newlayout);
    		newlayout.columnWidths=new int[]{100,80,100,80,100,80,1};

    		GridBagConstraints constr=new GridBagConstraints();
            constr.anchor=GridBagConstraints.NORTHWEST;
            constr.insets=new Insets(4,4,2,4);
            JLabel label=new JLabel("<html>Добыто ПНГ, тыс.м<sup>3</sup></html>");
            label.setFont(getFont());
            volumePanel.add(label,constr);

            constr=new GridBagConstraints();
            constr.anchor=GridBagConstraints.NORTHWEST;
            constr.insets=new Insets(2,4,2,8);
            constr.fill=GridBagConstraints.HORIZONTAL;
            constr.gridx=1;
            // Because getGasParamsPanel already created extractField, this call returns that
            // instance, and adding it here moves it out of the gas flow panel.
            volumePanel.add(getExtractField(),constr);
            
            constr=new GridBagConstraints();
            constr.anchor=GridBagConstraints.NORTHWEST;
            constr.insets=new Insets(4,4,2,4);
            constr.gridx=2;
            label=new JLabel("<html>Сожжено ПНГ, тыс.м<sup>3</sup></html>");
            label.setFont(getFont());
            volumePanel.add(label,constr);

            constr=new GridBagConstraints();
            constr.anchor=GridBagConstraints.NORTHWEST;
            constr.insets=new Insets(2,4,2,8);
            constr.fill=GridBagConstraints.HORIZONTAL;
            constr.gridx=3;
            volumePanel.add(getBurnField(),constr);
    		
            constr=new GridBagConstraints();
            constr.anchor=GridBagConstraints.NORTHWEST;
            constr.insets=new Insets(4,4,2,4);
            constr.gridx=4;
            label=new JLabel("<html>Льготный объем ПНГ, тыс.м<sup>3</sup></html>");
            label.setFont(getFont());
            volumePanel.add(label,constr);

            constr=new GridBagConstraints();
            constr.anchor=GridBagConstraints.NORTHWEST;
            constr.insets=new Insets(2,4,2,8);
            constr.fill=GridBagConstraints.HORIZONTAL;
            constr.gridx=5;
            volumePanel.add(getLgotaField(),constr);

    		// The weightx=1 filler in column 6 takes the extra width and the weighty=1 filler in
    		// row 1 takes the extra height, keeping the fields at their preferred size in the top
    		// left.
    		constr=new GridBagConstraints();
    		constr.gridx=6;
    		constr.weightx=1;
            volumePanel.add(new JLabel(""),constr);
            
    		constr=new GridBagConstraints();
    		constr.gridy=1;
    		constr.weighty=1;
            volumePanel.add(new JLabel(""),constr);
    	}
    	return volumePanel;
    }

	//использовать фактический расход сожженного газа
    protected boolean useVolumePanel(){
    	return true;
    }
    
    //поле ввода объема добытого газа
    protected JTextField getExtractField(){
    	if (extractField==null){
    		extractField=new NumericField(10,3);
            extractField.addKeyListener(getKeyFieldListener());
            extractField.setToolTipText("Добыто попутного нефтяного газа за период");//в тыс. нм. куб
        }
        return extractField;
    }

    
    //поле ввода объема сожженного газа
    protected JTextField getBurnField(){
    	if (burnField==null){
    		burnField=new NumericField(10,3);
            burnField.addKeyListener(getKeyFieldListener());
            burnField.setToolTipText("Сожжено попутного нефтяного газа за период");//в тыс. нм. куб
        }
        return burnField;
    }

    //поле ввода льготного объема газа
    protected JTextField getLgotaField(){
    	if (lgotaField==null){
    		lgotaField=new NumericField(10,3);
            lgotaField.addKeyListener(getKeyFieldListener());
            lgotaField.setToolTipText("Льготный объем газа за период");//в тыс. нм. куб.
        }
        return lgotaField;
    }
	
    //Панель добычи ПНГ по участку
    protected JPanel getYieldPanel(){
    	if (yieldPanel==null){
    		yieldPanel=createYieldPanel();
    	}
    	return yieldPanel;
    }
    
	//Панель "Состав сжигаемого ПНГ, % об."
	private Component createPngPanel() {
		JPanel pngPanel=new JPanel(new BorderLayout());
		pngPanel.setPreferredSize(new Dimension(300,100));
		pngPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Состав сжигаемого ПНГ, % об."));
		pngPanel.add(new JScrollPane(getPngTable()),BorderLayout.CENTER);
		
		JPanel panel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Процентный объем углеводородов"));
		cField=new JTextField(6);
		cField.setEditable(false);
		panel.add(cField);
		pngPanel.add(panel,BorderLayout.SOUTH);
		
		return pngPanel;
	}

	//таблица для ввода состава ПНГ
	public JTable getPngTable(){
        if (pngTable==null){
        	pngTable=new JTableExt(getPngTableModel());
        	pngTable.setColumnWidths(new int[]{120,-1});
        	pngTable.setColumnSelectionAllowed(true);
        }
        return pngTable;
    }
    
    /**
     * The model holds this panel so it can reach fparams, cField and densiteField whenever the
     * table is edited.
     */
    private TableModel getPngTableModel(){
        if (pngTableModel==null){
        	pngTableModel=new PngTableModel(this);
        }
        return pngTableModel;
    }

    /**
     * Dispatches on the action command set in getButtonPanel and getAirParamsPanel; errors from
     * the calculation or the monitoring call are shown with showError.
     */
    @Override
    public void actionPerformed(ActionEvent e) {//обработчик активации
        if ("calcPolls".equals(e.getActionCommand())){//расчет выбросов загрязняющих веществ
        	try{
        		// A null result, which calcEmission returns when the conditional molar mass is 0,
        		// leaves the source unchanged and shows no message here.
        		Map<Object,Object> result=calcEmission();
        		if (result!=null){
		        	@SuppressWarnings("unchecked")
					List<PollutantES> list=(List<PollutantES>)result.remove(POLLUTANTS);
					currentSource.setPollutants(list);
					currentSource.setDirty();
					getInventory().setDirty();
					// Listeners of the POLLUTANTS property receive the new list, with null as the
					// old value.
					firePropertyChange(POLLUTANTS,null,list);
	        		JOptionPane.showMessageDialog(this,"Расчет выбросов закончен");            	
        		}
        	}catch(UserException ex){
        		showError(ex);
        	}
        }else if ("printCalc".equals(e.getActionCommand())){
        	printCalc();
        }else if ("detailCalc".equals(e.getActionCommand())){
        	printDetailCalc();
        }else if ("showMethodics".equals(e.getActionCommand())){
        	getTaskShell().showHelp("air/fakel","");
        }else if ("showNomo".equals(e.getActionCommand())){
		    // The string array gives the title, the caption under the image, an HTML legend of the
		    // symbols and an empty fourth entry.
		    NomoView nView=new NomoView(FlambeauResources.getInstance().getImage("nomo.jpg"), 
		    		new String[]{"Номограмма",//заголовок
		    		"Номограмма определения влагосодержания и парциального давления водяного пара",//надпись под номограммой
		    		"<html><i>t</i> - температура,°C <br>φ - относительная влажность <br><i>i</i> - энтальпия, ккал/кг  <br><i>d</i> - влагосодержание, кг/кг <br><i>P<sup>П</sub></i> - парциальное давление водяного пара, мм. рт.ст. ",//условные обозначения
		    		""
		    		});
		    nView.show();        	
        }else if ("monit".equals(e.getActionCommand())){//получить состав ПНГ из модуля monit
        	try {
				showMonit();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
    }

	//показать мониторинг и перенести из него состав ПНГ
	private void showMonit() throws WeldalinException {
    	if (getSource()==null)
    		return;
    	int y=getInventory().getYear();
    	// Uses the first selected region, or an empty code if none is selected.
    	String[] regs=taskShell.getRegionsList().getSelectedRegions();
    	String reg=regs.length>0?regs[0]:"";
    	TaskParams newParams= new TaskParams(reg, y, getInventory().getPeriod(), getInventory().getNuCode());
    	int numSource=getSource().getNumber();
    	// The parameter string is "1;-;<source number>;" plus 59+k. k is the period with negatives
    	// mapped to 0 and period 0 mapped to 5; for example, source 3 in period 2 gives
    	// "1;-;3;61".
    	int numFunc=18001;
    	String params="1;-;"+numSource+";";
    	int k=getInventory().getPeriod();
    	if (k<0){
    		k=0;
    	}
    	else if(k==0){
    		k=5;
    	}
    	params=params+(59+k);
    	
		// The owning window is refocused and shown again once the modal module returns, both in
		// the finally block and after it.
		Window w=SwingUtilities.getWindowAncestor(this);
		waitCursor();
		try {
	    	log.debug(String.format("Show monit: kodp=%s, year=%s, reg=%s, params=%s",newParams.getNuCode(),newParams.getYear(),newParams.getRegionCode(),params));
		    // The call must be modal so the module has finished writing its data before getPngList
		    // reads it below.
		    boolean modal=true;//показываем модально, чтобы вернуть результат
	    	// A false return means the module did not run through; the finally block still
	    	// restores the cursor and the window.
	    	if (!getTaskShell().showDllTask(monitLibName, newParams, numFunc, params, modal)){
	    		return;
	    	}
        	Collection<PngItem> pngList;
			try {
				// Any failure in reading or importing the composition is shown with showError and
				// the method goes on to restore the window.
				pngList = getController().getMonitController().getPngList(newParams,getSource().getNumber());
            	if (pngList!=null && pngList.size()>0){//если загрузили данные по источнику 
            		int ok = JOptionPane.showConfirmDialog (this, "Перенести состав ПНГ из мониторинга?","Перенос ПНГ",	JOptionPane.YES_NO_OPTION);//запрос подтверждения
				    if (ok == JOptionPane.YES_OPTION){
				    	loadFromMonit(pngList);	//загружаем состав ПНГ	
				    }
            	}
			} catch (Exception e) {
				showError(e);
			}
			defaultCursor();
		} finally{				
			defaultCursor();
		    w.requestFocusInWindow();
		    w.setVisible(true);
		}
	    w.requestFocusInWindow();
	    w.setVisible(true);
	}
	
	/**
	 * Each component in fparams is first reset to 0 and then takes the amount of the first
	 * monitoring item with the same code. Components with no match end at 0, and monitoring items
	 * whose code is not in fparams are ignored.
	 */
	private void loadFromMonit(Collection<PngItem> pngList) {
		try{
			for(GasItem gas:fparams.getPngList()){//по списку компонентов ПНГ
				gas.setAmount(0);
				for (PngItem png:pngList){
					if (png.getCode()==gas.getCode()){
						gas.setAmount(png.getAmount());
						break;
					}
				}
			}
			// After a composition change the hydrocarbon percentage and the density are
			// recomputed, and the density is rounded to 2 decimals before it is shown.
			cField.setText(fparams.getCPercent()+"");//после замены состава газа пересчитываем процентный объем углеводородов
			fparams.setDensity(Utilities.round(fparams.getPngDensity(),2));//плотность ПНГ на основе данных мониторинга
			densiteField.setText(fparams.getDensity()+"");
			fparams.setDirty();
			getInventory().setDirty();
		}catch(Exception e){
			showError(e);
		}
	}
		
	//возвращает общий объем ПНГ в зависимости от режима учета сожженного/добытого газа
	protected double getSourceAmount(){
		return  fparams.getAmount();
	}
	
	//обновление показаний
	private void updateFields(){
		airHumField.setEnabled(fparams!=null);
    	airHumRelField.setEnabled(fparams!=null);
    	airParcPressField.setEnabled(fparams!=null);
    	airPressField.setEnabled(fparams!=null);
    	airTempField.setEnabled(fparams!=null);
    	densiteField.setEnabled(fparams!=null);
    	rateField.setEnabled(fparams!=null);

        extractField.setEnabled(fparams!=null);//доступность поля для ввода количества добытого газа
        burnField.setEnabled(fparams!=null);//доступность поля для ввода количества сожженного газа
        lgotaField.setEnabled(fparams!=null&&fparams.isLgota());
        amountSecField.setEnabled(fparams!=null);
    	if (fparams!=null){
    		airHumField.setValue(fparams.getAirHum());
    		airHumRelField.setValue(fparams.getAirRelHum());
    		airParcPressField.setValue(fparams.getAirParcPress());
    		airPressField.setValue(fparams.getAirPress());
    		airTempField.setValue(fparams.getAirTemp());
    		densiteField.setValue(fparams.getDensity());
    		// Speed, flow per second and the volume fields show the stored values, which the key
    		// listener keeps in step with one another.
    		setRateField();
    		
            extractField.setValue(fparams.getExtract());//отображаем расчетный показатель
            burnField.setValue(fparams.getAmount());//отображаем расчетный показатель
            if (useVolumePanel())
            	amountField.setValue(fparams.getAmount());
            lgotaField.setValue(fparams.getLgota());
            amountSecField.setValue(fparams.getAmountSec());
            
            // Flag-to-index mapping: byMetan wins over byAllCH, and with neither set the group
            // mode is selected.
            if (fparams.isByMetan())
            	getCalcModeSelector().setSelectedIndex(BY_METAN);
            else if (fparams.isByAllCH())
            	getCalcModeSelector().setSelectedIndex(BY_ALLCH);
            else getCalcModeSelector().setSelectedIndex(BY_GROUP);
            if (fparams!=null){
            	cField.setText(fparams.getCPercent()+"");//отображаем расчетный показатель
	        }
    	}else{
    		airHumField.setText("");
    		airHumRelField.setText("");
    		airParcPressField.setText("");
    		airPressField.setText("");
    		airTempField.setText("");
    		densiteField.setText("");
    		rateField.setText("");
    		
            extractField.setText("");//пустые значения
            burnField.setText("");//пустые значения
            if (useVolumePanel())
            	amountField.setText("");
            lgotaField.setText("");//пустые значения
            amountSecField.setText("");//пустые значения
            
            cField.setText("");
    	}
	}

	/**
	 * Built once and shared by all numeric fields. Values are taken on key release, so each
	 * keystroke pushes the field's current value into fparams at once.
	 */
	protected KeyListener getKeyFieldListener() {
		if (keyFieldListener==null){
			keyFieldListener=new KeyListener() {
				
				@Override
				public void keyTyped(KeyEvent e) {
				}
				
				@Override
				public void keyReleased(KeyEvent e) {
					// The cast holds because the listener is attached only to NumericField and
					// JTextField instances.
					JTextField field=(JTextField)e.getSource();
					
					// The yield belongs to the inventory, so it is handled before the source check
					// and needs no source selected.
					if (field==yieldField){//если изменился объем добычи ПНГ по участку
						double old=getInventory().getYield();
						double value=yieldField.getValue();
						if (old!=value){
							getInventory().setYield(value);
							getInventory().setDirty();
						}
						return;
					}
					
					// Each branch below writes only when the value differs, so keys that leave the
					// value unchanged (arrows, Tab) do not mark anything dirty.
					if (currentSource==null)
						return;//источник не выбран
					
					if (field==airHumField){//если изменилось влагосодержание воздуха
						double old=fparams.getAirHum();
						double value=airHumField.getValue();
						if (old!=value){
							fparams.setAirHum(value);
							fparams.setDirty();
						}
					}else if (field==airHumRelField){//если изменилась относительная влажность воздуха
						double old=fparams.getAirRelHum();
						double value=airHumRelField.getValue();
						if (old!=value){
							fparams.setAirRelHum(value);
							fparams.setDirty();
						}
					}else if (field==airParcPressField){//если изменилось парциальное давление водяного пара
						double old=fparams.getAirParcPress();
						double value=airParcPressField.getValue();
						if (old!=value){
							fparams.setAirParcPress(value);
							fparams.setDirty();
						}
					}else if (field==airPressField){//если изменилось атмосферное давление
						// Pressure is compared and stored as an int, so fractional input is
						// reduced to the integer value returned by getIntValue.
						int old=fparams.getAirPress();
						int value=airPressField.getIntValue();
						if (old!=value){
							fparams.setAirPress(value);
							fparams.setDirty();
						}
					}else if (field==airTempField){//если изменилась температура воздуха
						double old=fparams.getAirTemp();
						double value=airTempField.getValue();
						if (old!=value){
							fparams.setAirTemp(value);
							fparams.setDirty();
						}
					}else if (field==densiteField){//если изменилась плотность газа
						double old=fparams.getDensity();
						double value=densiteField.getValue();
						if (old!=value){
							fparams.setDensity(value);
							fparams.setDirty();
						}
					}else if (field==rateField){//если изменилась скорость истечения газа
						double old=fparams.getRate();
						double value=rateField.getValue();
						if (old!=value){
							fparams.setRate(value);
							fparams.setDirty();
							
	    					// Speed drives the flow per second as 0.785·v·d², the inverse of
	    					// calcRate: v=5.09296 m/s and d=0.5 m give 0.785·5.09296·0.25 ≈
	    					// 0.999494 m3/s.
	    					double amountSec=Utilities.round(0.785*value*fparams.getDiameter()*fparams.getDiameter(),6);
	    					fparams.setAmountSec(amountSec);
	    					setAmountSecField();
						}
					}else if (field==amountField){//если изменилось количество сожженного газа
						double old=fparams.getAmount();
						double value=amountField.getValue();
						if (old!=value){
							// The burnt volume feeds calcAmountSec through getSourceAmount, so it
							// is stored before that call and mirrored into burnField.
							fparams.setAmount(value);
							fparams.setDirty();
							burnField.setValue(value);

							// The order matters: calcAmountSec recomputes the flow per second from
							// the new volume, and calcRate then derives the speed from that flow.
							calcAmountSec();
	    					calcRate();
						}
					}else if (field==amountSecField){//если изменился объемный расход газа
						double old=fparams.getAmountSec();
						double value=amountSecField.getValue();
						if (old!=value){
							fparams.setAmountSec(value);
							fparams.setDirty();

	    					// A typed flow per second is kept as is and only the speed is derived
	    					// from it.
	    					calcRate();
						}
					}else if (field==extractField){//если изменился объем добычи газа
						double old=fparams.getExtract();
						double value=extractField.getValue();
						if (old!=value){
							fparams.setExtract(value);
							fparams.setDirty();

	    					// Changing the extracted volume does not change the flow per second
	    					// here; the speed is recomputed from the stored flow and diameter.
	    					calcRate();
						}
					}else if (field==burnField){//если изменился объем сожженного газа
						double old=fparams.getAmount();
						double value=burnField.getValue();
						if (old!=value){
							fparams.setAmount(value);
							fparams.setDirty();
							if (useVolumePanel())
								amountField.setValue(value);

							// Same cascade as amountField: volume, then flow per second from the
							// working hours, then speed from the diameter.
							calcAmountSec();
	    					calcRate();
						}
					}else if (field==lgotaField){//если изменился льготный объем газа
						double old=fparams.getLgota();
						double value=lgotaField.getValue();
						if (old!=value){
							fparams.setLgota(value);
							fparams.setDirty();

							calcRate();
						}
					}
					// The inventory is marked dirty when fparams is dirty, whether from this
					// keystroke or from an earlier change.
					if (fparams.isDirty()){
						getInventory().setDirty();
					}
				}
	
				@Override
				public void keyPressed(KeyEvent e) {
				}
			};
		}
		return keyFieldListener;
	}

	/**
	 * Package-level entry used when the diameter changes: it stores the diameter and then updates
	 * flow per second and speed in that order.
	 */
	void calcRate(Double diameter) {
		fparams.setDiameter(diameter);
		calcAmountSec();
		calcRate();
	}
	

	/**
	 * Flow per second from the total volume and working hours; it is 0 when no source is selected
	 * or the hours are not positive.
	 */
	protected void calcAmountSec(){
		double amountSec=0;
		if (currentSource!=null&&currentSource.getHours()>0){
			// The volume is in thousand m3, so dividing by hours·3.6 gives m3/s: 36 thousand m3
			// over 10 hours gives 36/(10·3.6) = 1 m3/s.
			amountSec=Utilities.round(getSourceAmount()/(currentSource.getHours()*3.6),6);//расход газа в секунду по общему объему газа и времени работы
		}
		fparams.setAmountSec(amountSec);
		setAmountSecField();
	}

	private void setAmountSecField(){
		amountSecField.setValue(fparams.getAmountSec());//отображаем объемный расход
	}
	
	/**
	 * Speed of outflow v = 4Q/(πd²), rounded to 5 decimals; it is 0 when the diameter is not
	 * positive, which avoids dividing by zero.
	 */
	void calcRate() {
    	double rate=0;
    	if (fparams.getDiameter()>0){
    		// Example: Q=1 m3/s and d=0.5 m give 4/(π·0.25) = 5.09296 m/s.
    		rate=Utilities.round(4.0*fparams.getAmountSec()/(Math.PI*fparams.getDiameter()*fparams.getDiameter()),5);
    	}
    	fparams.setRate(rate);//скорость истечения
    	setRateField();
	}
	
	private void setRateField(){
		rateField.setValue(fparams.getRate());//отображаем скорость истечения
	}
	
    //расчет выбросов
    private Map<Object, Object> calcEmission() throws UserException{
    	// Accumulators filled by the composition loop: mass sums per hydrocarbon group, the
    	// methane-equivalent sum, the sulphur-carrier mass, the oxygen term, sumC and h2s.
    	double masC1_5=0,masC1=0,masC2=0,masC3=0,masC4=0,masC5=0,masC6_10=0,masCMetan=0,masSo2=0,sumC=0,o2=0,h2s=0;
        double uslMolMass=0,adi=0,nizTeplSg=0;
        String err="";
        // With no source none of the later checks can run, so this case throws at once, while the
        // others are collected into one message.
        if (currentSource==null){
        	throw new UserException("Не выбран источник выброса");
        }
        if (currentSource.getHours()<=0){
        	err=err+"Не задано время работы источника\n";
        }
        if (fparams.getDiameter()<=0){//dDf
        	err=err+"Не задан диаметр сопла\n";
        }
        if (fparams.getDensity()<=0){//dR
        	err=err+"Не задана плотность газа\n";
        }
        if (getSourceAmount()<=0){
        	err=err+"Не задан расход газа\n";
        }
        if (fparams.getAmountSec()<=0){//sJ
        	err=err+"Не задан расход газа в сек.\n";
        }
        if (fparams.getAirRelHum()<=0){
        	err=err+"Не задана относительная влажность\n";
        }
        if (fparams.getAirHum()<=0){
        	err=err+"Не задано влагосодержание\n";
        }
        if (fparams.getAirPress()<=0){
        	err=err+"Не задано атмосферное давление\n";
        }
        double dens=fparams.getDensity();//плотность газа
    	List<GasItem> pngList=fparams.getPngList();//список ингредиентов ПНГ
        // The component check is made on the density: a missing composition is reported only
        // through a density of zero or less.
        if (dens<=0){//плотность ПНГ
        	err=err+"Не заданы объемы компонентов ПНГ\n";
    	}

    	if (err.length()>0){
        	throw new UserException(err);
        }
    	
    	uslMolMass=fparams.getUslMolMass();//прочитали усл молярную массу
    	adi=fparams.getAdiabat();//прочитали показатель адиабаты
    	nizTeplSg=fparams.getNizTepl();//прочитали нижнюю теплоту сгорания
    	
        // A zero conditional molar mass would divide by zero in the mole counts below, so the
        // method stops and returns null with no error.
        if (uslMolMass==0){
        	return null;
        }
    	Map<Object,Object> result=new HashMap<Object, Object>();
        double countC=0,
        	countH=0,
        	countS=0,
        	countO=0,
        	countN=0,
            bc=0,
            bh=0,
            bs=0,
            bo=0,
            bn=0;
        // One pass over the components fills the group mass sums, the methane equivalent and the
        // element totals bc, bh, bs, bo and bn at the same time.
        for(GasItem p:pngList){
        	int code=p.getCode();
        	// Each component gets the mixture density before its mass share is read below.
        	p.setPngDens(dens);
        	if (code>=1&&code<=8){//1-8 углеводороды
        		// Mass share times 100, so the factors applied later to these sums, such as
        		// 0.00035, equal 0.035 times the plain share.
        		double itemDens=100*p.getMassDoli();//формула содержит проценты - 1 ... *100;
        		if (code>=1&&code<=6){
        			// In the all-hydrocarbons mode codes 1–6 go to separate sums, with codes 4 and
        			// 5 both added to masC4; in the other modes they add up in masC1_5. Codes 7–8
        			// always go to masC6_10.
        			if (fparams.isByAllCH()){//считаем всю группу C1-C5 отдельно
        				switch (code) {
						case 1:
							masC1+=itemDens;
							break;
						case 2:
							masC2+=itemDens;
							break;
						case 3:
							masC3+=itemDens;
							break;
						case 4:
						case 5:
							masC4+=itemDens;
							break;
						case 6:
							masC5+=itemDens;
							break;
						default:
							break;
						}
        			}else
                		masC1_5+=itemDens;//сумма С1-С5
        		}
        		else
        			masC6_10+=itemDens;
            	// The methane equivalent adds every hydrocarbon's mass term weighted by its
            	// getKf() factor, in every mode.
            	masCMetan+=itemDens*p.getKf();//из фактора пересчета на метан
            	// Adds amount·(X + Y/4); an item with X=1, Y=4 and amount 90 adds 90·(1+1) = 180,
            	// which then enters V0.
            	sumC+=p.getAmount()*(((double)p.getX())+(((double)p.getY())/4.0));
        	}else if(code==9){
        		h2s=p.getAmount();//в %
        		masSo2=100*p.getMassDoli();//формула содержит проценты - 1 ... *100;
        	}else if(code==10){
        		o2=0.7272727272727273*p.getMassDoli()/1.47;
        	}
        	// The element totals take every component, including codes 9 and 10 and any code
        	// outside 1–10.
        	bc+=p.getBc();//b=0.1*m*Mijk/Mi;
            bh+=p.getBh();
            bs+=p.getBs();
            bo+=p.getBo();
            bn+=p.getBn();
        }
        // Moles per mole of fuel: with bc=75 and uslMolMass=16, countC = 0.01·75·16/12.011 ≈
        // 0.9991. Sulphur keeps 6 decimals, the others 4.
        countC=Utilities.round(0.01*bc*uslMolMass/12.011,4);//число молей углерода, кмолей/кмоль топлива
        countH=Utilities.round(0.01*bh*uslMolMass/1.008,4);//число молей водорода, кмолей/кмоль топлива
        countS=Utilities.round(0.01*bs*uslMolMass/32.066,6);//число молей серы, кмолей/кмоль топлива
        countO=Utilities.round(0.01*bo*uslMolMass/16.0,4);//число молей кислорода, кмолей/кмоль топлива
        countN=Utilities.round(0.01*bn*uslMolMass/14.008,4);//число молей азота, кмолей/кмоль топлива

        // Speed of sound from the adiabatic exponent, the air temperature in kelvin and the molar
        // mass: adi=1.3, 27 °C and M=16 give 91.5·√(1.3·300/16) ≈ 451.7 m/s.
        double Uzv=91.5*Math.sqrt(adi*(fparams.getAirTemp()+273)/uslMolMass);//Скорость звука, м/с
        // The share removed from the heat value grows with √M: M=16 gives 0.048·4 = 0.192, so
        // qPrSg is 0.808 of the lower heat value.
        double dolAn=0.048*Math.sqrt(uslMolMass);
        double qPrSg=Utilities.round(nizTeplSg * (1-dolAn),3);//теплота сгорания с учетом доли dolAn
        
        //содержания водяного пара, азота, кислорода и сухих продуктов сгорания
        double humidity=fparams.getAirHum();
        // Oxygen, nitrogen and water vapour per unit of humid air; with moisture content 0.01
        // kg/kg, countVO = 0.421 + 1.607·0.01/1.01 ≈ 0.4369 and countVH ≈ 0.0318.
        double countVO=0.421+1.607*humidity/(1+humidity);
        double countVN=1.586/(1+humidity);
        double countVH=3.215*humidity/(1+humidity);
        
        // Humid-air density from pressure in mm Hg, vapour pressure and temperature: 760, 10 and
        // 20 °C give 0.4648·(760−3.783)/293.2 ≈ 1.199.
        double plVlV=0.4648*(fparams.getAirPress()-0.3783*fparams.getAirParcPress())/(273.2+fparams.getAirTemp());
        // Air needed per mole of fuel: countC=1, countH=4, countO=countS=0 and dry air
        // (countVO=0.421, countVH=0) give 8/0.842 ≈ 9.501.
        double stehKF=Utilities.round(-(-4.0*countC-countH+2.0*countO-4.0*countS)/(2.0*countVO-countVH),3);//стехиометрический коэффициент
        double countPrSg=countC+countS+0.5*(countH+countN+stehKF*(countVN+countVH));//теоретический объем продуктов сгорания
        // Mass flow in kg/h: 1 m3/s at 0.8 kg/m3 gives 3600·1·0.8 = 2880 kg/h.
        double masRashGaz=3600.0*fparams.getAmountSec()*dens;//массовый расход газа, кг/ч
        // Sooty burning is chosen when the outflow speed is below 0.2 times the speed of sound; at
        // 451.7 m/s that limit is about 90.3 m/s.
        boolean isSaja=fparams.getRate()<0.2*Uzv;
        //рассчитываем НДВ
        double[] udV=new double[COUNT_ZV];
        double udVSaj=0.0,
        	udVBenz=0.0,
        	udVSO2=0,
        	udVS=0.0;
        if (isSaja){//горение с выделением сажи, т.к. скорость истечения < 0,2 скорости звука
    		// With soot, hydrocarbon and sulphur-carrier factors are 0.035 times the mass share;
    		// CO, NOx, soot and benzpyrene get fixed factors.
    		udV[Q_METAN]=Utilities.round(0.00035000000000000005*masCMetan,6);
    		udV[Q_C1_5]=0.00035000000000000005*masC1_5;
    		udV[Q_C1H4]=0.00035000000000000005*masC1;
    		udV[Q_C2H6]=0.00035000000000000005*masC2;
    		udV[Q_C3H8]=0.00035000000000000005*masC3;
    		udV[Q_C4H10]=0.00035000000000000005*masC4;
    		udV[Q_C5H12]=0.00035000000000000005*masC5;
    		udV[Q_C6_10]=0.00035000000000000005*masC6_10;
    		udV[Q_NOX]=0.002;
    		udV[Q_CO]=0.25;
    		udVSaj=0.03;//3%
    		udVBenz=0.00000000008;
    		// udVSO2 comes only from the sulphur mole count, so it is the same in both burning
    		// modes.
    		udVSO2=Utilities.round(64.066*countS/uslMolMass,6);
    		udVS=Utilities.round(0.00035000000000000005*masSo2,6);
    		// CO2 takes the carbon left after unburnt methane and CO, and N2, H2O and O2 are
    		// balanced the same way. O2 also subtracts what is bound in CO2, H2O, SO2, CO and NO.
    		udV[Q_CO2]=Utilities.round(44.011*(countC/uslMolMass-udV[Q_METAN]/16.043-udV[Q_CO]/28.011),6);//M_CO2=44.011
    		udV[Q_N2]=Utilities.round(28.016*((countN+stehKF*countVN)/uslMolMass-udV[Q_NOX]/M_NO),6);//M_N2=28.016
    		udV[Q_H2O]=Utilities.round(9.008*((countH+stehKF*countVH)/uslMolMass-udV[Q_METAN]/M_CH4),6);//M_H2O/2=9.008
    		udV[Q_O2]=Utilities.round(32.0*((countO+stehKF*countVO)/uslMolMass-2.0*udV[Q_CO2]/M_CO2-udV[Q_H2O]/M_H2O-2.0*udVSO2/64.066-udV[Q_CO]/M_CO-udV[Q_NOX]/M_NO),6);//M_O2=32
        }else{
    		// Without soot the hydrocarbon factor is 0.006 times the mass share, the soot factor
    		// is 0, and the CO, NOx and benzpyrene factors change.
    		udV[Q_METAN]=Utilities.round(5.999999999999999e-06*masCMetan,4);
    		udV[Q_C1_5]=5.999999999999999e-06*masC1_5;
      		udV[Q_C1H4]=5.999999999999999e-06*masC1;
    		udV[Q_C2H6]=5.999999999999999e-06*masC2;
    		udV[Q_C3H8]=5.999999999999999e-06*masC3;
    		udV[Q_C4H10]=5.999999999999999e-06*masC4;
    		udV[Q_C5H12]=5.999999999999999e-06*masC5;
    		udV[Q_C6_10]=5.999999999999999e-06*masC6_10;
    		udV[Q_NOX]=0.003;
    		udV[Q_CO]=0.02;
    		udVSaj=0.0;
    		udVBenz=0.00000000002;
    		udVSO2=Utilities.round(64.066*countS/uslMolMass,6);
    		udVS=Utilities.round(5.999999999999999e-06*masSo2,6);
    		udV[Q_CO2]=Utilities.round(44.011*(countC/uslMolMass-udV[Q_METAN]/16.043-udV[Q_CO]/28.011),6);//M_CO2=44.011
    		udV[Q_N2]=Utilities.round(28.016*((countN+stehKF*countVN)/uslMolMass-udV[Q_NOX]/M_NO),6);//M_N2=28.016
    		udV[Q_H2O]=Utilities.round(9.008*((countH+stehKF*countVH)/uslMolMass-udV[Q_METAN]/M_CH4),6);//M_H2O/2=9.008
    		udV[Q_O2]=Utilities.round(32.0*((countO+stehKF*countVO)/uslMolMass-2.0*udV[Q_CO2]/M_CO2-udV[Q_H2O]/M_H2O-2.0*udVSO2/64.066-udV[Q_CO]/M_CO-udV[Q_NOX]/M_NO),6);//M_O2=32
        }
    	List<PollutantES> list=new ArrayList<PollutantES>();
    	double mos,mog;//массовый,валовый выброс
    	// Index 7 has no Q_ constant and is filled with SO2 here for the "UdV" report array; the
    	// temperature table below reads only indices 0..6.
    	udV[7]=udVSO2;//SO2 на месте 7
        int hours=currentSource.getHours();
        // Only one hydrocarbon breakdown is emitted: the methane equivalent, each hydrocarbon
        // group separately, or the C1–5 and C6–10 groups.
        if (fparams.isByMetan()){//если считаем все по метану
    		// For every pollutant mos = 0.278·kg/h·factor, turning kg/h into g/s (1000/3600), and
    		// mog = 0.001·kg/h·factor·hours in tonnes. With 2880 kg/h, factor 0.25 and 100 h this
    		// gives 200.16 and 72.
    		mos=0.278*masRashGaz*udV[Q_METAN];
        	mog=0.001*masRashGaz*udV[Q_METAN]*hours;
        	addPoll(410, mos, mog, list);
        }	
        else if (fparams.isByAllCH()){//если считаем все по всем углеводородам
    		mos=0.278*masRashGaz*udV[Q_C1H4];
        	mog=0.001*masRashGaz*udV[Q_C1H4]*hours;
        	addPoll(410, mos, mog, list);
    		mos=0.278*masRashGaz*udV[Q_C2H6];
        	mog=0.001*masRashGaz*udV[Q_C2H6]*hours;
        	addPoll(417, mos, mog, list);//этан
    		mos=0.278*masRashGaz*udV[Q_C3H8];
        	mog=0.001*masRashGaz*udV[Q_C3H8]*hours;
        	addPoll(418, mos, mog, list);//пропан
    		mos=0.278*masRashGaz*udV[Q_C4H10];
        	mog=0.001*masRashGaz*udV[Q_C4H10]*hours;
        	addPoll(402, mos, mog, list);//бутан
    		mos=0.278*masRashGaz*udV[Q_C5H12];
        	mog=0.001*masRashGaz*udV[Q_C5H12]*hours;
        	addPoll(405, mos, mog, list);//пентан
    		mos=0.278*masRashGaz*udV[Q_C6_10];
        	mog=0.001*masRashGaz*udV[Q_C6_10]*hours;
        	addPoll(403, mos, mog, list);//С6-10
        }else{//по группам
	        mos=0.278*masRashGaz*udV[Q_C1_5];
	        mog=0.001*masRashGaz*udV[Q_C1_5]*hours;
	        addPoll(415, mos, mog, list);
	        mos=0.278*masRashGaz*udV[Q_C6_10];
	        mog=0.001*masRashGaz*udV[Q_C6_10]*hours;
	        addPoll(416, mos, mog, list);
        }  					
		// The NOx factor is split into two pollutant codes with shares 0.8 and 0.13 of the same
		// mass.
		mos=0.278*masRashGaz*udV[Q_NOX]*0.8;
    	mog=0.001*masRashGaz*udV[Q_NOX]*0.8*hours;
        addPoll(301, mos, mog, list);
		mos=0.278*masRashGaz*udV[Q_NOX]*0.13;
    	mog=0.001*masRashGaz*udV[Q_NOX]*0.13*hours;
    	addPoll(304, mos, mog, list);
		mos=0.278*masRashGaz*udV[Q_CO];
    	mog=0.001*masRashGaz*udV[Q_CO]*hours;
    	addPoll(337, mos, mog, list);
		// In sootless mode udVSaj is 0, so addPoll leaves this pollutant out of the list.
		mos=0.278*masRashGaz*udVSaj;
    	mog=0.001*masRashGaz*udVSaj*hours;
    	addPoll(328, mos, mog, list);
		mos=0.278*masRashGaz*udVBenz;
    	mog=0.001*masRashGaz*udVBenz*hours;
    	addPoll(703, mos, mog, list);
		mos=0.278*masRashGaz*udVSO2;
    	mog=0.001*masRashGaz*udVSO2*hours;
    	addPoll(330, mos, mog, list);
		mos=0.278*masRashGaz*udVS;
    	mog=0.001*masRashGaz*udVS*hours;
    	addPoll(333, mos, mog, list);
		mos=0.278*masRashGaz*udV[Q_CO2];
    	mog=0.001*masRashGaz*udV[Q_CO2]*hours;
    	addPoll(380, mos, mog, list);
    	
    	// Row r holds the heat of each product gas, factor·Cp·(TK−273) rounded to 0.1, for the
    	// temperature TK[r]; column 7 is the row sum and column 8 is left at 0.
    	double[][] qps=new double[TK.length][9];//в столбце 7 - сумма по столбцам 0-6
    	for(int r=0;r<TK.length;r++){
    		qps[r][7]=0;
    		for(int c=0;c<7;c++){
    			qps[r][c]=Utilities.round(udV[c]*CpT[r][c]*(TK[r]-273),1);
        		qps[r][7]+=qps[r][c];
    		}
    	}
    	int r;
    	// The search starts at row 1 and stops at the first row whose sum reaches qPrSg, but no
    	// later than row TK.length−2; it has no body.
    	for(r=1;qps[r][7]<qPrSg&&r<TK.length-2;r++);
    	// Linear step from row r toward row r+1. Sums 400, 500, 700, 900 with qPrSg=600 stop at
    	// r=2 and give 1900 + (600−700)·400/(900−700) − 273 = 1427 °C.
    	double tempGS=TK[r]+((qPrSg-qps[r][7]))*(TK[r+1]-TK[r])/(qps[r+1][7]-qps[r][7])-273;//Температура отходящего газового потока
    	tempGS=Utilities.round(tempGS,1);
    	// Volume flow of products at the gas temperature: flow per second times countPrSg, scaled
    	// by (273+t)/273.
    	double obRashPrSg=Utilities.round(fparams.getAmountSec()*countPrSg*(273+tempGS)/273,3);//объемный расход продуктов сгорания
    	double dlF=0,diF=0,skPost=0,vsF=0,V0=0;//длина факела
		try {
			// V0 uses the code-9 percentage, the hydrocarbon sum sumC and the code-10 term; the
			// flame length uses the nozzle diameter, the temperature ratio and V0.
			V0=Utilities.round(0.0476*(1.5*h2s+sumC-o2),4);
			dlF=Utilities.round(5.3*fparams.getDiameter()*Math.sqrt((tempGS+273)/(fparams.getAirTemp()+273))*Math.sqrt((1+V0)*(1+stehKF*plVlV/dens)),3);
		} catch (Exception e) {
			dlF=0;
		}
		
		// A vertical flare adds the flame length to the stack height; a horizontal one takes 0.707
		// of the flame length past the pit distance plus the second height.
		if (!fparams.isHorizontal()){//вертикальное расположение
			vsF=fparams.getHeight()+dlF;//высота факела
		}else{//горизонтальное расположение
			vsF=0.707*(dlF-fparams.getAmbarDist())+fparams.getHeight2();
		}
		
		// Flame diameter and product speed are computed only for a positive flame length, which
		// keeps diF out of the denominator when it would be 0.
		if (dlF>0){
			diF=Utilities.round(0.189*dlF,3);
			skPost=Utilities.round(1.274*obRashPrSg/(diF*diF),3);
		}else{
			skPost=0;
		}
    	
    	// Keys are read by name in the report templates; printCalc and printDetailCalc remove
    	// POLLUTANTS and "png" and pass the rest on as report values.
    	result.put("_NKIZ",getSource().getName());
    	result.put("VR",getSource().getHours());
    	result.put("MasCMetan",masCMetan);
    	result.put("UslMolMass",uslMolMass);
    	result.put("CountC",countC);
    	result.put("CountH",countH);
    	result.put("CountS",countS);
    	result.put("CountO",countO);
    	result.put("CountN",countN);
    	result.put("PokAdi",adi);
    	result.put("SkZv",Uzv);
    	result.put("NizTeplSg",nizTeplSg);
    	result.put("DolAn",dolAn);
    	result.put("CountVO",countVO);
    	result.put("CountVN",countVN);
    	result.put("CountVH",countVH);
    	result.put("PlVlV",plVlV);
    	result.put("StehKF",stehKF);
    	result.put("CountPrSg",countPrSg);
    	result.put("MassRashGaz",masRashGaz);
    	// The text and the KFNed value printed for the chosen burning mode correspond to the
    	// hydrocarbon factors 0.035 and 0.006 used above.
    	if (isSaja){
        	result.put("IsSaja","Горение с выделением сажи, т.к. скорость истечения < 0,2 скорости звука");
        	result.put("KFNed","0.035");
    	}else{
        	result.put("IsSaja","Бессажевое горение, т.к. скорость истечения >= 0,2 скорости звука");
        	result.put("KFNed","0.006");
    	}
    	result.put("UdVSaj",udVSaj);
    	result.put("UdVBenz",udVBenz);
    	result.put("UdV",udV);
    	result.put("Q",qps);
    	result.put("TeplPrSg",qPrSg);
    	result.put("tempGS",tempGS);
    	result.put("DlF",dlF);
    	result.put("VsF",vsF);
    	result.put("DiF",diF);
    	result.put("ObRashPrSg",obRashPrSg);
    	result.put("SkPost",skPost);
    	result.put("fp",fparams);
    	result.put("currentSource",currentSource);
    	result.put("png",pngList);
    	result.put(POLLUTANTS,list);
    	result.put("bc",bc);
    	result.put("bn",bn);
    	result.put("bo",bo);
    	result.put("bs",bs);
    	result.put("bh",bh);
    	result.put("V0",V0);
    	
    	return result;

    }
    /**
     * Adds a pollutant only when its rate or total is positive. Values are rounded to 4 decimals,
     * except code 703, which uses the PollutantAir benzpyrene decimals.
     */
    private void addPoll(int code, double mos, double mog, List<PollutantES> list) {
    	if (mos>0||mog>0){
    		if (code!=703){
    			mog=Utilities.round(mog,4);
    			mos=Utilities.round(mos,4);
    		}
    		else{
    			mog=Utilities.round(mog,PollutantAir.BENZ_EMISSIONY_DECIMAL);
    			mos=Utilities.round(mos,PollutantAir.BENZ_EMISSIONS_DECIMAL);
    		}
    		try {
				// If the name lookup fails the error is shown and only this pollutant is dropped,
				// so calcEmission still returns the others.
				Pollutant poll=getController().getPollutantsController().getPollutant(code);
				PollutantES pa=new PollutantESDetails(code, poll.getName(), mos, mog);
				pa.setSedFactor(poll.getSedFactor());
				list.add(pa);
			} catch (Exception e) {
				showError(e);
			}
    	}
	}
    
    /**
     * Three-column model: name, formula and volume percent of each component, read live from
     * panel.fparams, so the rows change when the source changes.
     */
    private class PngTableModel extends AbstractSortedModel<GasItem> {
        private static final long serialVersionUID = 1L;
        final FlambeauCalcPanel panel;
        private final static int COLUMN_AMOUNT=2;

        private PngTableModel(FlambeauCalcPanel flambeauCalcPanel) {
			panel=flambeauCalcPanel;
		}

		@Override
        public int getColumnCount() {
            return 3;
        }

		@Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // With no params the list is null and cells show nothing.
            GasItem item = getList() != null ? getList().get(rowIndex) : null;
            if (item == null)
				return null;
            switch (columnIndex) {
              case 0:
                    return item.getName();
                case 1:
                    return item.getFormul();
                case COLUMN_AMOUNT:
                    // A zero amount shows as an empty cell, not as 0.
                    return item.getAmount()>0?item.getAmount():null;
            }
			return null;
        }

		@Override
        public List<GasItem> getList() {
            return panel.fparams!=null?panel.fparams.getPngList():null;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
            case 0:
                return "Вещество";
            case 1:
                return "Формула";
            case COLUMN_AMOUNT:
                return "Объем, %";
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex==COLUMN_AMOUNT)
                return Double.class;
			return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the percentage column can be edited, and only while the panel is in edit mode.
			if (!isEditable()|| columnIndex != COLUMN_AMOUNT) {
				return false;
			} else
				return true;
		}
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Rows are cast to PngItem for editing, so the params list must hold PngItem
            // instances.
            PngItem item = (PngItem) getList().get(rowIndex);
            if(columnIndex==COLUMN_AMOUNT){
            	item.setAmount(aValue!=null?((Double)aValue):0);
            	// The total may not pass 100%: with other components at 70 and 40 entered, all=110
            	// and the cell is cut to max(0, 40−10) = 30 before the error is shown.
            	double all=panel.fparams.getGasPercent();
            	if (all>100){
            		double amount=Math.max(0,item.getAmount()-(all-100));
            		item.setAmount(amount);
            		showError("Общий объем не может превышать 100%");
            	}
    			// The same refresh as after a monitoring import: hydrocarbon percent, density
    			// rounded to 2 decimals, then both dirty flags.
    			cField.setText(fparams.getCPercent()+"");//после изменения состава газа пересчитываем процентный объем углеводородов
    			fparams.setDirty();
    			fparams.setDensity(Utilities.round(fparams.getPngDensity(),2));//плотность ПНГ на основе состава
    			densiteField.setText(fparams.getDensity()+"");
				getInventory().setDirty();
            }
        }
    }
    

    /**
     * Runs the full calculation again without storing the result on the source and opens the
     * flambeau.jdbr template; a null result gives a message and no report.
     */
    public void printCalc() {
        try {
        	Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = this.getClass().getResource("/weldalin/ecosafe/flambeau/templates/flambeau.jdbr");// файл шаблона              
				Map<Object,Object> result=calcEmission();
                if (result==null){
                	JOptionPane.showMessageDialog(this,"Не заполнены данные для расчета");
                	return;
                }
                @SuppressWarnings("unchecked")
				List<PollutantES> pollutants=(List<PollutantES>)result.remove(POLLUTANTS);
                @SuppressWarnings("unchecked")
				List<GasItem> pngList=(List<GasItem>)result.remove("png");
                
                dataSetList.add(new IterableDataSet("pollutants", pollutants));//выбросы
                dataSetList.add(new IterableDataSet("png", pngList));//компоненты пнг

                JDBReport.showReport(getTaskShell(), url, dataSetList, result,true);
            
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Like printCalc but with the detailed template, which also receives the composition list
     * under five more data set names.
     */
    public void printDetailCalc() {
        try {
        	Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = this.getClass().getResource("/weldalin/ecosafe/flambeau/templates/flambeau_detail.jdbr");// файл шаблона              
				Map<Object,Object> result=calcEmission();
                if (result==null){
                	JOptionPane.showMessageDialog(this,"Не заполнены данные для расчета");
                	return;
                }
                @SuppressWarnings("unchecked")
				List<PollutantES> pollutants=(List<PollutantES>)result.remove(POLLUTANTS);
                @SuppressWarnings("unchecked")
				List<GasItem> pngList=(List<GasItem>)result.remove("png");
                
                dataSetList.add(new IterableDataSet("pollutants", pollutants));//выбросы
                dataSetList.add(new IterableDataSet("png", pngList));//компоненты пнг
                dataSetList.add(new IterableDataSet("png1", pngList));//список компонентов для расчета энтальпии
                dataSetList.add(new IterableDataSet("png2", pngList));//список компонентов для расчета энтальпии
                dataSetList.add(new IterableDataSet("png3", pngList));//список компонентов для расчета энтальпии 
                dataSetList.add(new IterableDataSet("png4", pngList));//список компонентов для расчета энтальпии
                dataSetList.add(new IterableDataSet("png5", pngList));//список компонентов для расчета энтальпии
                JDBReport.showReport(getTaskShell(), url, dataSetList, result,true);
            
        } catch (Exception e) {
            showError(e);
        }
    }
}
