package weldalin.ecosafe.air.inventory.view;
import weldalin.common.TaskParams;
import weldalin.common.view.TaskPanelListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;

/**
 * Inventory view that adds tabbed child panels, the service menu and quarter-rounding settings on
 * top of the short inventory panel; most widgets are built lazily on first request and then
 * reused.
 */
public class InventoryPanel 
	extends InventoryShortPanel 
	implements ActionListener, TaskPanelListener, PropertyChangeListener{
	private JButton monitButton;
	private JButton pod1Button;
	
	private JMenu serviceMenu;
	private JPopupMenu paymentMenu;
	
	private JTabbedPane tabPanel;
	private InventoryEmissionUnitPane sourceUnitPane;
	protected ArrayList<InventoryChildPanel> tabChildPanelList;
	private MetListPanel metListPanel;
	private MetListPanel instrPanel;
	private JMenuItem fillYearMenuItem;
	private JMenu precisionMenu;
	protected int precision=3;
	
	private JMenu precisionModeMenu;
	protected JRadioButtonMenuItem precisionModeProportion;
	private JRadioButtonMenuItem precisionModeEqual;

	private JMenu fillControlPeriodMenu;
	private JMenuItem controlPeriodFromBaseMenuItem;
	private JMenuItem controlPeriodFromProjectMenuItem;
	private TechProcSimplePanel techProcPanel;
	private JMenu fillReportYearsMenu;
	private JMenuItem fillLastFromThis;
	private JMenuItem fillYearsFromThis;
	
	private JMenuItem copyMenuItem;
	private JMenuItem selectSourcfromSelectPeriodMenuItem;
	
	/**
	 * Menu action that sets the rounding precision to a fixed number of digits, shown as the item
	 * label.
	 */
	class RadioButtonAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private int digit;

		RadioButtonAction(int i){
			super(i+" цифр");
			digit=i;
		}
		
		public void actionPerformed(ActionEvent event) {
			setPrecision(digit); 
		}
	}
	

	
	/**
	 * Tabs are taken from the child list once; panels added to the list later do not become tabs.
	 */
	private JTabbedPane getTabPanel(){
		if (tabPanel==null){
			tabPanel = new JTabbedPane();
			for (InventoryChildPanel p:getTabChildPanelList()){
				tabPanel.addTab(p.getName(), p.getIcon(), p);
			}
		}
		return tabPanel;
	}
	
	/**
	 * Tab order follows this list: pollutants, emission units, processes, calculation methods,
	 * instrumental control.
	 */
	private List<InventoryChildPanel> getTabChildPanelList(){
		if (tabChildPanelList==null){
			tabChildPanelList = new ArrayList<InventoryChildPanel>();
			tabChildPanelList.add(getPollPanel());
			tabChildPanelList.add(getSourceUnit());
			tabChildPanelList.add(getTechProcUnit());
			tabChildPanelList.add(getMetListPanel());
			tabChildPanelList.add(getInstrumentListPanel());
		}
		return tabChildPanelList;
	}
	
	/**
	 * Registered as a source-selection listener and given the current source right away, so it
	 * shows data before the first selection event.
	 */
	private InventoryChildPanel getTechProcUnit() {
		if (techProcPanel==null) {
			techProcPanel =new TechProcSimplePanel(getTaskView().getTaskShell(), getInventory(), controller,true);
			getSourcesPanel().addSourceSelectedListener(techProcPanel);
			techProcPanel.setName("Тех.процессы, технологии");
			techProcPanel.setIcon(InventoryResources.getInstance().getIcon("workmode.png"));
			techProcPanel.setSource(getSourcesPanel().getCurrentSource());
		}
		return techProcPanel;
	}

	/**
	 * The same panel class serves two tabs; the last argument 0 selects calculation methods, 1 in
	 * the instrument panel selects instrumental control.
	 */
	private InventoryChildPanel getMetListPanel() {
		if (metListPanel ==null){
			metListPanel = new MetListPanel(getTaskView(), getInventory(), controller, true, 0);
			getSourcesPanel().addSourceSelectedListener(metListPanel);
			getSourcesPanel().addSourcesListSelectedListener(metListPanel);
			metListPanel.setIcon(InventoryResources.getInstance().getIcon("met_edit.png"));
			metListPanel.setName("Расчетные методики"); 
		}
		return metListPanel;
	}
	
	private InventoryChildPanel getInstrumentListPanel() {
		if (instrPanel==null){
			instrPanel = new MetListPanel(getTaskView(), getInventory(), controller, true, 1);
			getSourcesPanel().addSourceSelectedListener(instrPanel);
			getSourcesPanel().addSourcesListSelectedListener(instrPanel);
			instrPanel.setIcon(InventoryResources.getInstance().getIcon("прибор_учета.png"));
			instrPanel.setName("Инструментальный контроль"); 
		}
		return instrPanel;
	}

	private InventoryEmissionUnitPane getSourceUnit(){		
		if (sourceUnitPane==null){
			sourceUnitPane = new InventoryEmissionUnitPane(getTaskView(),getInventory(),controller,false, null);
			sourceUnitPane.setName("Источники выделения");
			sourceUnitPane.setIcon(InventoryResources.getInstance().getIcon("emission.png"));
			getSourcesPanel().addSourceSelectedListener(sourceUnitPane);
			getSourcesPanel().addSourcesListSelectedListener(sourceUnitPane);
		}		
		return sourceUnitPane;
	}
	
	private JPopupMenu getPaymentMenu() {
		if (paymentMenu==null){
			paymentMenu = new JPopupMenu();
			paymentMenu.add(getPaymentAction());
			paymentMenu.add(getPaymentPNGAction());
			paymentMenu.add(getPaymentPNGSingleAction());
		}
		return paymentMenu;
	}
	
	/**
	 * The single-flare payment action is enabled only when a source is selected and it is a flare.
	 */
	protected void changeStatus(){
		if (currentSource!=null){
			getPaymentPNGSingleAction().setEnabled(currentSource.isFlare());
		}
		else
			getPaymentPNGSingleAction().setEnabled(false);
	}
	
	/**
	 * Hides the monitoring and form buttons when there are no sources; if the source list is null
	 * their visibility is left as it was.
	 */
	protected void updateCountLabel() {
		super.updateCountLabel();
		if (getInventory().getSources()!=null){
			if (monitButton!=null){
				monitButton.setVisible(getInventory().getSources().size()>0);
			}
			if (pod1Button!=null){
				pod1Button.setVisible(getInventory().getSources().size()>0);
			}
		}
	}

	
	/**
	 * Builds a fresh menu on every call and overwrites serviceMenu, while the items added to it
	 * are shared lazy instances; editing entries appear only when the panel is editable.
	 */
	protected JMenu createServiceMenu(){
		serviceMenu= new JMenu("Сервис");
		if (isEditable()){
			serviceMenu.add(getSaveAction());		
			serviceMenu.addSeparator();
			serviceMenu.add(getSourcesPanel().getAddAction());
			serviceMenu.add(getSourcesPanel().getCopyAction());
			serviceMenu.add(getSourcesPanel().getDelAction());
			serviceMenu.addSeparator();
			serviceMenu.add(getFromPeriodItem());
			serviceMenu.add(getFromSelectPeriodItem());
			serviceMenu.add(getSelectSourceFromSelectPeriodItem());
			serviceMenu.addSeparator();
			serviceMenu.add(getFromUnitsAction());
			serviceMenu.add(getCalcYearEmissionsAction());
			serviceMenu.add(createCopySourceItem());
			serviceMenu.add(getZeroFromPeriodItem());
			serviceMenu.addSeparator();
			// a calendar year gets filling of its periods from the base one, otherwise the project years are filled
			if (getInventory().getYear()>1900){
				// Only the whole-year view (period -1) of a calendar year offers filling its
				// periods from the base one.
				if (getInventory().getPeriod()==-1)					
					serviceMenu.add(getFillYear());
			}else
				serviceMenu.add(getFillReportYears());
			// A year of 0 gets no control-schedule menu; both calendar and project years other
			// than 0 do.
			if (getInventory().getYear()!=0){
				serviceMenu.add(getFillControlPeriodMenu());
			}
			serviceMenu.add(getRecalcSedFactor());			
			serviceMenu.addSeparator();
			serviceMenu.add(getPrecisionMode());
			serviceMenu.add(getPrecisionMenu());
		}
		serviceMenu.add(getEmissionModesAction());
		serviceMenu.addSeparator();
		serviceMenu.add(getSourcesPanel().getCoordAction());
		serviceMenu.add(getEmissionAction());
		serviceMenu.add(getGasCleaningAction());
		serviceMenu.add(getWorkshopModesAction());
		// The ecologist entry appears only for editable panels when the program kind is 1.
		if (isEditable() && TaskParams.KIND_PROG==1){
			serviceMenu.add(getEcologAction());
		}
		serviceMenu.add(getInvFromOverNuAction());
		serviceMenu.addSeparator();
		JMenu menu = new JMenu("Диаграммы") ;
		menu.add(createDiagram1Item());
		menu.add(createDiagram2Item());
		serviceMenu.add(menu);
		serviceMenu.add(getTransportAction());
		serviceMenu.add(getNormativAction());
		serviceMenu.add(getNormativKvAction());
		serviceMenu.add(createEmission5YearItem());
		
		return serviceMenu;
	}
	
	protected JMenuItem getSelectSourceFromSelectPeriodItem() {
		if (selectSourcfromSelectPeriodMenuItem== null) {
			selectSourcfromSelectPeriodMenuItem= new JMenuItem("Перенос выбранных ИЗАВ с данными ИВ из выбранного периода в текущий");
			selectSourcfromSelectPeriodMenuItem.setToolTipText("Переносит выбранные источники выброса со всеми данными из выбранного периода в текущий период");
			selectSourcfromSelectPeriodMenuItem.setActionCommand("copy_select_source_sel_period");
			selectSourcfromSelectPeriodMenuItem.addActionListener(this);
			selectSourcfromSelectPeriodMenuItem.setEnabled(true);
		}
		return selectSourcfromSelectPeriodMenuItem;
	}
	
	private JMenuItem getCopyMenuitem() {
		if (copyMenuItem==null) {
			copyMenuItem= new JMenuItem("Перенос источников выбросов");
			copyMenuItem.setToolTipText("Заполняет график контроля ЗВ по всем источникам выброса из данных базового периода");
			copyMenuItem.setActionCommand("copy_sources");
			copyMenuItem.addActionListener(this);	
		}
		return copyMenuItem;
	}
	private JMenuItem getFillControlPeriodMenu() {
		if (fillControlPeriodMenu==null){
			fillControlPeriodMenu= new JMenu("Заполнение графика контроля");
			fillControlPeriodMenu.add(getControlPeriodFromProject());
			fillControlPeriodMenu.add(getControlPeriodFromBase());
		}		
		return fillControlPeriodMenu;
	}

	protected JMenuItem getControlPeriodFromBase() {
		if (controlPeriodFromBaseMenuItem==null) {
			controlPeriodFromBaseMenuItem= new JMenuItem("Заполнить из базового периода");
			controlPeriodFromBaseMenuItem.setToolTipText("Заполняет график контроля ЗВ по всем источникам выброса из данных базового периода");
			controlPeriodFromBaseMenuItem.setActionCommand("fill_control_period_base");
			controlPeriodFromBaseMenuItem.addActionListener(this);	
			// Enabled state is fixed when the item is first built, so a later change of period
			// does not update it.
			controlPeriodFromBaseMenuItem.setEnabled(getInventory().getPeriod()!=-1);
		}
		return controlPeriodFromBaseMenuItem;
	}
	
	protected JMenuItem getControlPeriodFromProject() {
		if (controlPeriodFromProjectMenuItem==null) {
			controlPeriodFromProjectMenuItem= new JMenuItem("Заполнить из проектного периода");
			controlPeriodFromProjectMenuItem.setToolTipText("Заполняет график контроля ЗВ по всем источникам выброса из проектных данных");
			controlPeriodFromProjectMenuItem.setActionCommand("fill_control_period_project");
			controlPeriodFromProjectMenuItem.addActionListener(this);			
		}
		return controlPeriodFromProjectMenuItem;
	}
	
	/**
	 * Proportional is preselected; the button group keeps exactly one of the two modes selected.
	 */
	private JMenu getPrecisionMode(){
		if (precisionModeMenu==null){
			precisionModeMenu = new JMenu("Пересчет в кварталы");
			ButtonGroup group = new ButtonGroup();
			precisionModeProportion = new JRadioButtonMenuItem("Пропорционально",true);
			precisionModeMenu.add(precisionModeProportion);
			group.add(precisionModeProportion);
			precisionModeEqual = new JRadioButtonMenuItem("Равномерно");
			precisionModeMenu.add(precisionModeEqual);
			group.add(precisionModeEqual);
		}
		return precisionModeMenu;
	}
	
	/**
	 * Throws if called before getPrecisionMode has built the radio items, because
	 * precisionModeProportion is created only there.
	 */
	public boolean isProportionMode(){
		return precisionModeProportion.isSelected();
	}
	
	private JMenu getPrecisionMenu(){
		if (precisionMenu==null){
			// The stored setting replaces the field default of 3 only when the menu is first
			// built, so getPrecision returns 3 until then unless setPrecision was called.
			precision = getTaskView().getTaskShell().getProperty("Inventory.precision",3);
			precisionMenu = new JMenu("Точность округления при переносе");
			ButtonGroup group = new ButtonGroup();
			// Offers 1 to 11 digits; a stored precision outside that range leaves no item selected
			// while the value is still used.
			for (int i=1;i<12;i++){
				JRadioButtonMenuItem item =new JRadioButtonMenuItem(new RadioButtonAction(i));
				if (i==precision)
					item.setSelected(true);
				group.add(item);
				precisionMenu.add(item);
			}
			
		}
		return precisionMenu;
	}
	
	public int getPrecision(){
		return precision;
	}
	
	/**
	 * Keeps the field and the shell property in step, so the chosen digit count survives into the
	 * next session.
	 */
	public void setPrecision(int i){
		precision=i;
		getTaskView().getTaskShell().setProperty("Inventory.precision", i);
	}
	protected JMenuItem getFillYear() {
		if (fillYearMenuItem==null){
			fillYearMenuItem= new JMenuItem("Заполнить все периоды отчетного года из базового ");
			fillYearMenuItem.setToolTipText("Переносит источники выброса со всеми данными из базового года во все периоды отчетного");
			fillYearMenuItem.setActionCommand("fill_year");
			fillYearMenuItem.addActionListener(this);
		}
		return fillYearMenuItem;
	}
	
	private JMenu getFillReportYears(){
		if (fillReportYearsMenu==null){
			fillReportYearsMenu= new JMenu("Заполнить периоды проектной инвентаризации");
			fillReportYearsMenu.add(getFillYearsFromFirst());
			fillReportYearsMenu.add(getFillYearsFromThis());
			fillReportYearsMenu.add(getFillLastFromThis());
		}
		return fillReportYearsMenu;
	}
	
	private JMenuItem getFillLastFromThis(){
		if (fillLastFromThis==null){
			fillLastFromThis= new JMenuItem("Заполнить последующие года из текущего");
			fillLastFromThis.setActionCommand("fillYears3");
			fillLastFromThis.addActionListener(this);
		}
		return fillLastFromThis;
	}
	
	private JMenuItem getFillYearsFromThis(){
		if (fillYearsFromThis==null){
			fillYearsFromThis= new JMenuItem("Заполнить все года из текущего");
			fillYearsFromThis.setActionCommand("fillYears2");
			fillYearsFromThis.addActionListener(this);
		}
		return fillYearsFromThis;
	}
	
}
