/*
 * Builds the main editing card for one inventory of emission sources: a toolbar, a service menu, a
 * print menu, a bottom strip bound to the selected source, and a tab set of child panels that
 * follow the selection of the sources panel. Menu items and toolbar buttons send action commands
 * to actionPerformed, which calls report builders, child-window openers and period-copy routines.
 * The report builders fill jdbreport templates loaded from the classpath, loading emission units,
 * pollutants, modes and gas cleaning through the controller when a source has not cached them. The
 * copy routines clone sources from another inventory, again loaded through the controller, and
 * scale them with the shared precision and proportional-mode settings. The selected source
 * (currentSource, set by selectEmissionSource) and getInventory() are read by almost every method,
 * and the open child windows are kept in fields and in childPanels until canClose or panelHide
 * releases them.
 */
package weldalin.ecosafe.air.inventory.view;
import weldalin.common.ColorConst;
import weldalin.common.ColorList;
import weldalin.common.ColorSet;
import weldalin.common.EcoResources;
import weldalin.common.TaskView;
import weldalin.common.view.ColorSetWindow;
import weldalin.common.view.FilterSetWindow;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.payment.view.PaymentDeclTaskPanel;
import weldalin.ecosafe.air.permission.view.PermissionBaseAction;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.air.permission.view.PermissionNormTaskPane;
import weldalin.ecosafe.flambeau.view.FlambeauDeclPaymentPanel;
import weldalin.ecosafe.flambeau.view.PaymentPNGDeclPanel;

import and.dbcomp.dao.DaoException;
import and.swing.JMenuButton;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import weldalin.common.TaskParams;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import weldalin.common.WeldalinException;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import weldalin.common.Propertys;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.qualifiers.CalcKind;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.InventoryControlItem;
import weldalin.ecosafe.air.inventory.PollutantAirSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.helper.CleaningPollIterator;
import weldalin.ecosafe.air.inventory.helper.EmissionPollItem;
import weldalin.ecosafe.air.inventory.helper.SourcesPollItem;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.view.ReportDialog;
import weldalin.jdbreport.view.ReportEditor;
import and.util.SortedList;
import and.util.Utilities;
import java.awt.Dialog;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.IteratorDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;
import weldalin.ecosafe.air.inventory.EmissionMode;
import weldalin.ecosafe.air.inventory.WorkMode;
import weldalin.jdbreport.design.model.AiTemplateBook;
import java.util.Collections;
import jdbreport.design.model.TemplateBook;
import jdbreport.model.Cell;
import jdbreport.model.JReportModel;
import weldalin.common.ServiceLocatorException;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.payment.PaymentDeclTask;
import weldalin.ecosafe.air.payment.PaymentPNGDeclTask;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import weldalin.common.UserException;
import weldalin.common.air.IPollutant;
import weldalin.common.view.ProgressEvent;
import java.awt.Frame;
import java.util.Calendar;
import java.util.Date;
import weldalin.ecosafe.air.reports.NegativImpact;
import java.util.HashMap;
import weldalin.common.data.PG_ZV;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.TaskPanelEvent;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.InventoryChangeEvent;
import weldalin.ecosafe.air.inventory.InventoryChangeListener;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import java.beans.PropertyChangeEvent;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.EventListenerList;

/**
 * ИнвентаризацияПанель - панель для ввода (списка) мест выброса предприятия
 */
public class InventoryPanel extends InventoryShortPanel implements ActionListener, 
                                            TaskPanelListener, PropertyChangeListener  { 
	
	private static final long serialVersionUID = 1L;
	protected static final String НОРМАТИВЫ_НА_СП = "Нормативы на СП";
	protected static final String ПРОЕКТНЫЙ = "Проектный";
	private static final String TEMPLATE_PATH = "/weldalin/ecosafe/air/inventory/template/";
	protected static final String airLibName = "vosduh";
  
  /**
   * Registry of per-source child windows; findChildPanel looks them up by exact class and source
   * identity, and closeChildPanel removes them and runs the follow-up recalculation for the
   * panel's type.
   */
  private List<EmissionSourceChild> childPanels = new ArrayList<EmissionSourceChild>();
 
  private static final Logger log = LoggerFactory.getLogger(InventoryPanel.class); 
  
	/**
	 * Actions are built lazily by their getters, so each field stays null until the matching
	 * getter first runs; code in this class reads them only through those getters.
	 */
	private Action emissionAction, gasCleaningAction, fromUnitsAction;
	private Action calcYearEmissionsAction;

	private Action paymentAction;

	private Action transportAction;

	private Action emissionByPollAction;

	private Action normativKvAction;

	private Action normativAction;
	
	/**
	 * действие выбор режимов
	 */
	private Action ecologAction, emissionModesAction;

	private Action workshopModesAction;
	
	protected InventoryBaseAction paymentPNGAction;
	
	/**
	 * действие для вызова панели нормативов предельно-допустимых выбросов на
	 * предприятие
	 */
	private InventoryBaseAction permissionNormativAction;

	/**
	 * monitButton and pod1Button can stay null (monitButton is only created when a monitoring
	 * controller is present), so every use in this class checks them for null first.
	 */
	private JButton monitButton, pod1Button, diagramButton, workShopButton;

	private JMenu printMenu, serviceMenu;

	private JPopupMenu emissionMenu;

	private JPopupMenu diagramPopupMenu;

	private JPopupMenu normativMenu;

	private JPopupMenu paymentMenu;

	private JMenuItem zeroFromPeriodMenuItem;

	private DiagramPollPanel diagram1Panel;

	private DiagramSourcePanel diagram2Panel;

	private NormSPTaskPane normativPanel;

	protected PaymentDeclTaskPanel paymentDecl;

	private FlambeauDeclPaymentPanel paymentDeclPNG;

	private PermissionNormTaskPane permissionNormativPanel;

	/**
	 * Filled with EmissionSource.Kind.values() in declaration order, so an item's index equals its
	 * ordinal; selectEmissionSource relies on this when it selects by ordinal.
	 */
	private JComboBox<EmissionSource.Kind> kindBox;

	private JComboBox<String> mobileBox;
	private JTextField workShopField;

	private JComboBox<String> boilerBox;

	private JTabbedPane tabPanel;
	private InventoryEmissionUnitPane sourceUnitPane;

	/**
	 * закладки панели карты источника
	 */
	protected ArrayList<InventoryChildPanel> tabChildPanelList;

	private MetListPanel metListPanel;

	private MetListPanel instrPanel;

	private EmissionSourceIdPanel idPanel;

	private InventoryBaseAction paymentPNGSingleAction;

	private JMenuItem fillYearMenuItem;

	protected PaymentPNGDeclPanel paymentDeclPNGTask;

	private JMenuItem recalcSedFactorItem;

	private JButton controlButton;

	protected ControlUnitsPanel controlPanel;

	private JMenuItem fromSelectPeriodMenuItem;		//рассчитать с ... по ... 
	
	private InventoryPrint inventoryPrint;

	private JMenu precisionMenu;
	
	/**
	 * Number of decimals used when rounding split or summed emissions in createPollutantsList,
	 * FillKvData and copyToPeriod; it starts at 3, getPrecisionMenu replaces it with the stored
	 * shell property "Inventory.precision", and the menu allows 1 to 11.
	 */
	protected int precision = 3;

	private JMenu precisionModeMenu;
	
	/**
	 * Built by getPrecisionMode, which createServiceMenu calls only for an editable inventory;
	 * isProportionMode, FillKvData and copyToPeriod dereference it, so the service menu has to be
	 * built before any of them runs.
	 */
	protected JRadioButtonMenuItem precisionModeProportion;
	
	private JRadioButtonMenuItem precisionModeEqual;

	private JMenu fillControlPeriodMenu;
	
	private JMenuItem controlPeriodFromBaseMenuItem;
	
	private JMenuItem controlPeriodFromProjectMenuItem;

	private TechProcSimplePanel techProcPanel;

	private JMenu fillReportYearsMenu;

	private JMenuItem fillLastFromThis;

	private JMenuItem fillYearsFromThis;

	private JMenuItem fillYearsFromFirst;

	private JMenuItem negarivReportMenuItem;

	private PermissionBaseAction permissionAction;

	private JMenuItem copyMenuItem;
	
	private JMenuItem selectSourcfromSelectPeriodMenuItem;

	private JMenuButton paymentMenuButton;

	private JToggleButton filterTButton;

	private PermissionBaseAction filterAction;

	private FilterSetWindow filterWindow;

	private Action legendWindowAction;

	private ColorSetWindow legendWindow;

	private static final String monitLibName = "monit";
	private JMenuItem fromPeriodMenuItem;
	
	protected PermissionListPanel permPanel;

  
  /**
   * Passes a null inventory, which per the main constructor's contract means a new card.
   */
  public InventoryPanel(TaskView taskView, InventoryController controller) throws DaoException {
  	this(taskView, controller, null);
  }
  
  /**
   * Создание инвентаризационной карты.
   * 
   * @param taskView
   *          вид для показа диалогов
   * @param inventory
   *          создаваемая карта, если null, то новая
   * @throws DaoException
   *           ошибка чтения
   */
  public InventoryPanel(TaskView taskView, InventoryController controller, Inventory inventory) throws DaoException {
      super(taskView, controller, inventory); 
  }
  
  /**
   * Создание инвентаризационной карты.
   * 
   * @param taskView
   *          вид для показа диалогов
   * @param inventory
   *          создаваемая карта, если null, то новая
   * @param isShellLink
   *          если true, не ссылаться на себя из diff.panel.<br>
   *          Используется только при сравнении работ в оболочке.
   * @throws DaoException
   *           ошибка чтения
   */
  public InventoryPanel(TaskView taskView, InventoryController controller, Inventory inventory, boolean isShellLink)
      throws DaoException {
      super(taskView, controller, inventory); 
    // Set after the superclass constructor has finished building the panel.
    setShellLink(isShellLink);
  } 
	
  public InventoryPanel(TaskView taskView){
		super(taskView);
	}
	
	/**
	 * Child windows are released only when the superclass allows closing; tab panels first save
	 * their properties, then each tracked window is hidden, unregistered and disposed, and its
	 * field is set to null so the matching show method builds a fresh window next time.
	 */
	@Override
	public boolean canClose() {
     	boolean b = super.canClose();
     	if(b){//если OK, то закрываем дочерние окна
     		for(InventoryChildPanel item: getTabChildPanelList()){
     			item.saveProperties();
     		}     		
     		
     		if(diagram1Panel!=null){
     			// Diagram panels are registered as views of the task shell, so they are removed
     			// through the shell instead of being disposed here.
     			getTaskView().getTaskShell().removeView(diagram1Panel);
     			diagram1Panel = null;
     		}
     		if(diagram2Panel!=null){
     			getTaskView().getTaskShell().removeView(diagram2Panel);
     			diagram2Panel = null;
     		}
     		if(paymentDecl!=null){
     			paymentDecl.setVisible(false);
     			paymentDecl.removeTaskPanelListener(this);
     			Window w = SwingUtilities.getWindowAncestor(paymentDecl);
     			if(w!=null)
     				w.dispose();
     			paymentDecl = null;
     		}
     		if(paymentDeclPNG!=null){
     			paymentDeclPNG.setVisible(false);
     			paymentDeclPNG.removeTaskPanelListener(this);
     			Window w = SwingUtilities.getWindowAncestor(paymentDeclPNG);
     			if(w!=null)
     				w.dispose();
     			paymentDeclPNG = null;
     		}
     		if(paymentDeclPNGTask!=null){
     			paymentDeclPNGTask.setVisible(false);
     			paymentDeclPNGTask.removeTaskPanelListener(this);
     			Window w = SwingUtilities.getWindowAncestor(paymentDeclPNGTask);
     			if(w!=null)
     				w.dispose();
     			paymentDeclPNGTask = null;
     		}
     		if(normativPanel!=null){
     			normativPanel.setVisible(false);
     			normativPanel = null; 
     		}
     		if(permissionNormativPanel!=null){
     			permissionNormativPanel.setVisible(false);
     			permissionNormativPanel = null; 
     		}
     	}
    	return b;
	}

  
  /**
	 * Выбор вида выброса: от технологических процессов или от сжигания
	 * топлива (в котельной, на ТЭЦ).
	 */
	private JComboBox<String> getBoilerBox() {
		if (boilerBox == null) {
			boilerBox = new JComboBox<String>();
			boilerBox.setToolTipText("Наименование типа выброса");
			boilerBox.addItem("От технологических и др. процессов");
			boilerBox.addItem("От сжигания топлива (в котельных и ТЭЦ)");
			boilerBox.setSelectedIndex(0);
			boilerBox.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// selectEmissionSource also reaches this listener when it calls
					// setSelectedIndex; comparing with the source's current flag keeps that
					// programmatic change from marking the source and inventory dirty.
					if (currentSource != null) {
						int old = currentSource.isBoiler() ? 1 : 0;
						if (boilerBox.getSelectedIndex() != old) {
							currentSource.setBoiler(boilerBox.getSelectedIndex() == 1);
							currentSource.setDirty();
							getInventory().setDirty();
						}
					}
				}
			});
		}
		return boilerBox;
	}

	/**
	 * Its "select_workshop" command is handled in actionPerformed, which asks the sources panel to
	 * pick a workshop for currentSource.
	 */
	private JButton getWorkShopButton() {
		if (workShopButton == null) {
			workShopButton = new JButton();
			workShopButton.setToolTipText("Выбор цеха");
			workShopButton.setIcon(EcoResources.getInstance().getIcon("select_value.png"));
			workShopButton.setActionCommand("select_workshop");
			workShopButton.addActionListener(this);
		}
		return workShopButton;
	}

	/**
	 * Read-only; selectEmissionSource writes the workshop name of the selected source here, or an
	 * empty string.
	 */
	private JTextField getWorkShopField() {
		if (workShopField == null) {
			workShopField = new JTextField();
			workShopField.setToolTipText("Наименование цеха");
			workShopField.setEditable(false);
		}
		return workShopField;
	}

	/**
	 * Выбор типа источника выброса.
	 */
	private JComboBox<EmissionSource.Kind> getKindBox() {
		if (kindBox == null) {
			kindBox = new JComboBox<EmissionSource.Kind>();
			kindBox.setToolTipText("Тип источника выброса");
			for (EmissionSource.Kind kind : EmissionSource.Kind.values()) {
				kindBox.addItem(kind);
			}
			kindBox.setSelectedIndex(0);
			// Same guard as the boiler box: only a selection that differs from the source's kind
			// changes the source and marks it and the inventory dirty.
			kindBox.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (currentSource != null) {
						if (!kindBox.getSelectedItem().equals(currentSource.getKind())) {
							currentSource.setKind( (EmissionSource.Kind) kindBox.getSelectedItem());
							currentSource.setDirty();
							getInventory().setDirty();
						}
					}
				}
			});
		}
		return kindBox;
	}

	/**
	 * Выбор вида источника выброса (стационарный, передвижной).
	 */
	private JComboBox<String> getMobileBox() {
		if (mobileBox == null) {
			mobileBox = new JComboBox<String>();
			mobileBox.setToolTipText("Вид источника (стационарный, передвижной)");
			mobileBox.addItem("Стационарный");
			mobileBox.addItem("Передвижной");
			mobileBox.setSelectedIndex(0);
			mobileBox.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (currentSource != null) {
						int old = currentSource.isMobile() ? 1 : 0;
						if (mobileBox.getSelectedIndex() != old) {
							currentSource.setMobile(mobileBox.getSelectedIndex() == 1);
							currentSource.setDirty();
							getInventory().setDirty();
						}
					}
				}
			});
		}
		return mobileBox;
	}
	
	/**
	 * Toolbar order: emission sources (a button with a drop-down of emission actions), gas
	 * cleaning, transport, diagrams, standards drop-down, emission modes, control, then after a
	 * separator payment, permissions and find, and after another separator the filter toggle.
	 */
	@Override
	protected JToolBar createToolBar() {
 		JToolBar toolBar = super.createToolBar();
        
		// This button runs the emission-source action and also carries the emission popup menu,
		// which adds the by-pollutant variant.
		JMenuButton button = new JMenuButton(getEmissionAction());
		button.setIcon(InventoryResources.getInstance().getIcon("emission_drop.png"));
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setText("Ист.выд.");
		button.setMenu(getEmissionMenu());
		toolBar.add(button);

        toolBar.add(getGasCleaningAction());

        toolBar.add(getTransportAction());

        toolBar.add(getDiagramButton());
        
		JMenuButton normButton = new JMenuButton();
		normButton.setMenuZone(1.0F);
		normButton.setIcon(InventoryResources.getInstance().getIcon("normativ_drop.png"));
		normButton.setHorizontalTextPosition(SwingConstants.CENTER);
		normButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		normButton.setText("Нормативы");
		normButton.setMenu(getNormativMenu());
		toolBar.add(normButton);

    toolBar.add(getEmissionModesAction());

        toolBar.add(getControlPanelButton());

		toolBar.addSeparator();

		toolBar.add(getPaymentMenuButton());

		toolBar.add(getPermissionAction());

		toolBar.add(getSourcesPanel().getFindAction());

		toolBar.addSeparator();

		JToggleButton filterButton = getFilterButton();
		if (filterButton != null)
			toolBar.add(filterButton);
		return toolBar;
	}

	/**
	 * Starts disabled; reloadInventory enables it whenever the loaded period is not -1.
	 */
	private JMenuButton getPaymentMenuButton() {
		if (paymentMenuButton == null) {
			paymentMenuButton = new JMenuButton();
			paymentMenuButton.setMenuZone(1.0F);
			paymentMenuButton.setIcon(InventoryResources.getInstance().getIcon("normativ_drop.png"));
			paymentMenuButton.setHorizontalTextPosition(SwingConstants.CENTER);
			paymentMenuButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			paymentMenuButton.setText("Расчет платы");
			paymentMenuButton.setMenu(getPaymentMenu());
			paymentMenuButton.setEnabled(false);
			
		}
		return paymentMenuButton;
	}

	private Action getPermissionAction() {
		if (permissionAction==null) {
			permissionAction = new PermissionBaseAction("permission", this);
		}
		return permissionAction;
	}


	private JToggleButton getFilterButton() {
		if (filterTButton==null) {
			filterTButton = new JToggleButton(getFilterAction());
			filterTButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			filterTButton.setHorizontalTextPosition(SwingConstants.CENTER);
		}
		return filterTButton;
	}

	/**
	 * The filter action is a PermissionBaseAction whose actionPerformed is overridden, so a click
	 * goes straight to showFilterWindow.
	 */
	private Action getFilterAction() {
		if (filterAction==null) {
      filterAction = new PermissionBaseAction("filter_permission") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showFilterWindow();
			}
      };
		}
		return filterAction;
	}

  /**
	 * окно настройки фильтра выводимых ИЗА
	 */
	protected void showFilterWindow() {
		if (getInventory() != null) {
			if (filterWindow == null) {
			  ((InventoryDetails)getInventory()).addListItems(); 
				filterWindow = new FilterSetWindow(getInventory().getFilterSet());
				filterWindow.setViewPosControl(filterTButton);
			}
			filterWindow.setModal(true);
			filterWindow.setVisible(true);
			if (filterWindow.isOk()) {
				setFilter();
			}
			getFilterButton().setSelected(getInventory().getFilterSet().isOn());
			filterWindow = null;
			updateCountLabel();
		}
	}

	/**
	 * Clears the inventory's current filtering and then lets updateFilter rebuild the sources
	 * view.
	 */
	private void setFilter() {
		if (getInventory() != null) {
			getInventory().clearFilter();
			updateFilter();
		}
	}

	private Action getLegendWindowAction() {
		if (legendWindowAction == null) {
      legendWindowAction = new InventoryBaseAction("legend_window"){
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showLegendWindow();
			}
      };
		}
		return legendWindowAction;
	}

	/**
	 * Unlike the filter window, the legend window is built once and reused. On first use, a colour
	 * set without the list "Нормируемость ЗВ" gets that list added under key 0 with two entries,
	 * so older colour sets show the regulated/unregulated legend too. The poll panel's legend is
	 * refreshed only when the dialog returns OK.
	 */
	private void showLegendWindow() {
		if (legendWindow == null) {
			ColorSet cSet = getInventory().getColorSet();
			if (cSet.getColor("Нормируемость ЗВ")==null){//для старых версий добавим легенду
				ColorList cList = new ColorList(cSet, "Нормируемость ЗВ");
				cList.add(-1, "ЗВ подвергаемые госрегулированию и учету по<br>Распоряжению Правительства от 08.07.2015 N 1316-р", null, ColorConst.moneyColor);
				cList.add(-1, "ЗВ неподвергаемые госрегулированию и учету по<br>Распоряжению Правительства от 08.07.2015 N 1316-р", null, ColorConst.grayColor);
				cSet.getColorListMap().put(0, cList);
			}
			legendWindow = new ColorSetWindow(cSet);
		}
		legendWindow.setModal(true);
		legendWindow.setVisible(true);
		if (legendWindow.isOk()) {
			getPollPanel().updateColorLegend();
		}
	}

	/**
	 * Hands the inventory back to the sources panel so its table is rebuilt, then repaints the
	 * table.
	 */
	protected void updateFilter() {
		getInventory().getSources(); 
		getSourcesPanel().setInventory(getInventory()); 
		getSourcesPanel().getSourcesTable().repaint();
	}

  private JButton getControlPanelButton() {
		if (controlButton == null) {
			controlButton = new JButton();
			controlButton.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					showControlPanel();
				}
			});
			controlButton.setText("Контроль");
			controlButton.setHorizontalTextPosition(SwingConstants.CENTER);
			controlButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			controlButton.setIcon(InventoryResources.getInstance().getIcon("control_list.png"));
		}
		return controlButton;
	}

  /**
   * The control panel is registered with a null source, so findChildPanel finds it only by class;
   * a second call hides and shows the existing window again to bring it to the front instead of
   * opening another. The wait cursor is reset in finally whichever branch runs.
   */
  protected void showControlPanel() {
		waitCursor();
		ControlUnitsPanel panel;
		try {
			panel = (ControlUnitsPanel) findChildPanel(ControlUnitsPanel.class, null);
			if (panel == null) {
				panel = new ControlUnitsPanel(getTaskView(), getController(), getInventory());
				panel.addTaskPanelListener(this);
				panel.addDirtyListener(this);
				addChildPanel(panel);
				new JViewFrame(panel).setVisible(true);
			} else {
				panel.getOwner().setVisible(false);
				panel.getOwner().setVisible(true);
				panel.getOwner().requestFocus();
			}
		} finally {
			defaultCursor();
		}
	}

  /**
   * This instance is separate from the one showControlPanel opens: it is not put in childPanels,
   * it is hidden, and it listens for source selection instead of task-panel events.
   */
  protected ControlUnitsPanel getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new ControlUnitsPanel(getTaskView(), getController(), getInventory());
			controlPanel.addSourceSelectedListener(this);
			controlPanel.addDirtyListener(this);
			controlPanel.setVisible(false);
		}
		return controlPanel;
	}
  
  @Override
  protected Component getBottomComponent() {
      return getTabPanel();
  }

	
	/**
	 * Menu action for one rounding choice, labelled "<n> цифр"; choosing it calls setPrecision,
	 * which also stores the value in the shell properties.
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
	 * Tabs are added in the order of getTabChildPanelList, using each child's own name and icon as
	 * the tab title and icon.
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
	 * Order is pollutants, emission units, technological processes, calculation methods,
	 * instrumental control. updateChildPanel iterates the field directly, so this getter has to
	 * have run before it.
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
	 * Each child panel built below subscribes to the sources panel's selection events, so it
	 * follows the selected source without this class forwarding anything.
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

	private InventoryChildPanel getMetListPanel() {
		if (metListPanel ==null){
			// The same MetListPanel class serves two tabs: last argument 0 for the tab named
			// "Расчетные методики" and 1 for "Инструментальный контроль".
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
	
	/**
	 * Whole-inventory payment, PNG payment for the inventory, and PNG payment for the selected
	 * source only.
	 */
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
	 * The single-source PNG payment action is enabled only while a flare source is selected; with
	 * no selection it is disabled.
	 */
	protected void changeStatus(){
		if (currentSource!=null){
			getPaymentPNGSingleAction().setEnabled(currentSource.isFlare());
		}
		else
			getPaymentPNGSingleAction().setEnabled(false);
	}
	
	/**
	 * After the superclass updates the count label, the monitoring and pod1 buttons are shown only
	 * while the inventory has at least one source.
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
	 * Save, source editing, period copying, filling, recalculation and precision items are added
	 * only for an editable inventory. The rest (modes, coordinates, emission and gas-cleaning
	 * windows, diagrams, transport, standards) are added in every case. The method assigns the
	 * serviceMenu field itself; getServiceMenu calls it only while that field is null.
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
				if (getInventory().getPeriod()==-1)					
					serviceMenu.add(getFillYear());
			}else
				serviceMenu.add(getFillReportYears());
			// The control-period fill submenu needs a non-project inventory (year other than 0).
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
		// The ecology entry also requires the program kind parameter to equal 1.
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
	
	/**
	 * Command "copy_select_source_sel_period" runs copyFromSelectPeriod with source selection,
	 * which offers only sources whose numbers are not yet in the current inventory.
	 */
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
	
	/**
	 * Command "copy_sources" opens CopySourceDlg over the current inventory.
	 */
	private JMenuItem getCopyMenuitem() {
		if (copyMenuItem==null) {
			copyMenuItem= new JMenuItem("Перенос источников выбросов");
			copyMenuItem.setToolTipText("Заполняет график контроля ЗВ по всем источникам выброса из данных базового периода");
			copyMenuItem.setActionCommand("copy_sources");
			copyMenuItem.addActionListener(this);	
		}
		return copyMenuItem;
	}
	/**
	 * Project item first, base item second; both route through fillControlPeriod.
	 */
	private JMenuItem getFillControlPeriodMenu() {
		if (fillControlPeriodMenu==null){
			fillControlPeriodMenu= new JMenu("Заполнение графика контроля");
			fillControlPeriodMenu.add(getControlPeriodFromProject());
			fillControlPeriodMenu.add(getControlPeriodFromBase());
		}		
		return fillControlPeriodMenu;
	}

	/**
	 * Disabled while the inventory is itself the base period (-1), since it would copy from
	 * itself; reloadInventory keeps the flag current after each reload.
	 */
	protected JMenuItem getControlPeriodFromBase() {
		if (controlPeriodFromBaseMenuItem==null) {
			controlPeriodFromBaseMenuItem= new JMenuItem("Заполнить из базового периода");
			controlPeriodFromBaseMenuItem.setToolTipText("Заполняет график контроля ЗВ по всем источникам выброса из данных базового периода");
			controlPeriodFromBaseMenuItem.setActionCommand("fill_control_period_base");
			controlPeriodFromBaseMenuItem.addActionListener(this);	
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
	 * Two radio items in one group; "Пропорционально" starts selected. Its state picks the quarter
	 * coefficient in FillKvData and copyToPeriod: a date-based share when selected, a flat 0.25
	 * otherwise.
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
	
	public boolean isProportionMode(){
		return precisionModeProportion.isSelected();
	}
	
	/**
	 * Reads the stored precision once, on first build. Items cover 1 to 11 digits and the one
	 * equal to the stored value starts selected; a stored value outside that range leaves no item
	 * selected, while precision keeps that value.
	 */
	private JMenu getPrecisionMenu(){
		if (precisionMenu==null){
			precision = getTaskView().getTaskShell().getProperty("Inventory.precision",3);
			precisionMenu = new JMenu("Точность округления при переносе");
			ButtonGroup group = new ButtonGroup();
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
	
	public void setPrecision(int i){
		precision=i;
		getTaskView().getTaskShell().setProperty("Inventory.precision", i);
	}
	/**
	 * Command "fill_year" runs FillYearPeriod, which rebuilds the annual and quarterly inventories
	 * from the base one.
	 */
	protected JMenuItem getFillYear() {
		if (fillYearMenuItem==null){
			fillYearMenuItem= new JMenuItem("Заполнить все периоды отчетного года из базового ");
			fillYearMenuItem.setToolTipText("Переносит источники выброса со всеми данными из базового года во все периоды отчетного");
			fillYearMenuItem.setActionCommand("fill_year");
			fillYearMenuItem.addActionListener(this);
		}
		return fillYearMenuItem;
	}
	
	/**
	 * Its three items send fillYears1, fillYears2 and fillYears3, which actionPerformed maps to
	 * fillReportYears(1), (2) and (3); updateParamPanel shows the submenu only when the inventory
	 * reports yearly source data.
	 */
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


	private JMenuItem getFillYearsFromFirst() {
		if (fillYearsFromFirst == null) {
			fillYearsFromFirst = new JMenuItem("Заполнить все года из первого");
			fillYearsFromFirst.setActionCommand("fillYears1");
			fillYearsFromFirst.addActionListener(this);
		}
		return fillYearsFromFirst;
	}

	/**
	 * The action key "emissionmode" matches a branch of actionPerformed, which opens
	 * showEmissionModes for the selected source.
	 */
	public Action getEmissionModesAction() {
		if (this.emissionModesAction == null)
			this.emissionModesAction = new InventoryBaseAction("emissionmode", this);
		return this.emissionModesAction;
	}

	public Action getWorkshopModesAction() {
		if (this.workshopModesAction == null) {
			this.workshopModesAction = new InventoryBaseAction("workshopmode", this);
		}
		return this.workshopModesAction;
	}

	@Override
	protected Action getEcologAction() {
		if (this.ecologAction == null) {
			this.ecologAction = new InventoryBaseAction("ecolog") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						showEcolog();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return this.ecologAction;
	}

	/**
	 * Runs only if the card can close, because the external function may change stored data. The
	 * function number is 3170 for a project inventory (year 0) and 3171 when the year is positive.
	 * For an editable card the inventory is then reloaded from the controller with the task's
	 * parameters so the panel shows what the function wrote.
	 */
	private void showEcolog() throws WeldalinException {
		if (canClose()) {
			int numFunc = 3170;

			if (getTaskParams().getYear() > 0)
				numFunc++;
			showDll("vosduh", numFunc);

			if (isEditable())
				try {
					Inventory inv = getController().getInventory(this.params.getYear(), this.params.getPeriod(), this.params.getNuCode(), this.params.getRegionCode());
					setInventory(inv);
				} catch (DaoException e) {
					showError(e);
				}
		}
	}

	/**
	 * Reads the tabChildPanelList field directly instead of calling its getter, so
	 * getTabChildPanelList must already have run. Each child gets the current inventory and is
	 * revalidated, and repainted only if visible; the sources panel and the permission list, if
	 * open, are rebound too.
	 */
	@Override
	protected void updateChildPanel() {
		for (InventoryChildPanel child : tabChildPanelList)
			if (child != null) {
				child.setInventory(getInventory());
				child.revalidate();
				if (child.isVisible())
					child.repaint();
			}
		getSourcesPanel().setInventory(getInventory());
		if (permPanel != null)
			permPanel.setInventory(getInventory());
	}

	/**
	 * Two grid rows: row 0 holds the source-kind label, the kind box spanning columns 1–3 and the
	 * stationary/mobile box in column 4; row 1 holds the workshop label, the read-only workshop
	 * field, a one-button toolbar for choosing the workshop, the emission-type label and the
	 * boiler box. The status panel goes south, with its count label filled before it is added.
	 */
	@Override
	protected JPanel createBottomPanel() {
		JPanel bottomPanel = new JPanel(new BorderLayout());
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;

		fieldPanel.add(new JLabel("Тип источника"), constraints);
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 3;
		constraints.gridx = 1;
		constraints.weightx = 1;
		fieldPanel.add(getKindBox(), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);

		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 4;
		fieldPanel.add(getMobileBox(), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 1;
		fieldPanel.add(new JLabel("Цех"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weightx = 1;

		fieldPanel.add(getWorkShopField(), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 0, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 2;
		constraints.gridy = 1;
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(getWorkShopButton());
		fieldPanel.add(toolBar, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 3;
		constraints.gridy = 1;
		fieldPanel.add(new JLabel("Тип выброса"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 4;
		constraints.gridy = 1;
		constraints.weighty = 0.1D;
		fieldPanel.add(getBoilerBox(), constraints);

		bottomPanel.add(fieldPanel, "Center");

		JPanel statusPanel = createStatusPanel();
		updateCountLabel();
		bottomPanel.add(statusPanel, "South");

		return bottomPanel;
	}

	/**
	 * A new item is made on each call; command "copy_full" makes the sources panel copy the
	 * selected source with its emissions, units and gas cleaning.
	 */
	private JMenuItem createCopySourceItem() {
		JMenuItem item = new JMenuItem("Копировать данные ИЗАВ с ИВ в новую запись");
		item.setActionCommand("copy_full");
		item.setToolTipText("Копировать источник выброса вместе с выбросами, источниками выделения и ГОУ");
		item.addActionListener(this);
		return item;
	}

	private JMenuItem createEmission5YearItem() {
		JMenuItem menuItem = new JMenuItem("Выбросы за 5 лет");
		menuItem.setActionCommand("emiss5year");
		menuItem.addActionListener(this);

		return menuItem;
	}

	/**
	 * Menu items normally take the action's icon; it is cleared here so the drop-down shows text
	 * only.
	 */
	private JPopupMenu getEmissionMenu() {
		if (this.emissionMenu == null) {
			this.emissionMenu = new JPopupMenu();
			JMenuItem mi = this.emissionMenu.add(getEmissionAction());
			mi.setIcon(null);
			mi = this.emissionMenu.add(getEmissionByPollAction());
			mi.setIcon(null);
		}
		return this.emissionMenu;
	}

	/**
	 * Holds the standards actions for the enterprise, their quarterly variant, and the
	 * permitted-emission standards.
	 */
	private JPopupMenu getNormativMenu() {
		if (normativMenu == null) {
			normativMenu = new JPopupMenu();
			normativMenu.add(getNormativAction());
			normativMenu.add(getNormativKvAction());
			normativMenu.add(getPermissionNormativAction());
		}
		return normativMenu;
	}

	protected JMenuItem getRecalcSedFactor() {
		if (recalcSedFactorItem == null) {
			recalcSedFactorItem = new JMenuItem("Заполнение коэффициентов оседания");
			recalcSedFactorItem.setToolTipText("Заполнение коэффициентов оседания по данным справочника веществ");
			recalcSedFactorItem.setActionCommand("calc_sedFactor");
			recalcSedFactorItem.addActionListener(this);
		}
		return recalcSedFactorItem;
	}

	/**
	 * The caption depends on the task's year and period, so reloadInventory resets it through
	 * getFromYearItemTitle after every reload.
	 */
	protected JMenuItem getFromPeriodItem() {
		if (fromPeriodMenuItem == null) {
			fromPeriodMenuItem = new JMenuItem(getFromYearItemTitle());
			fromPeriodMenuItem.setToolTipText("Переносит источники выброса со всеми данными из выбранного периода в текущий период");
			fromPeriodMenuItem.setActionCommand("copy_period");
			fromPeriodMenuItem.addActionListener(this);
		}
		return fromPeriodMenuItem;
	}

	/**
	 * Caption mirrors the branch copyFromAnotherPeriod takes: for a non-project year, period > 1
	 * copies the previous quarter, period 1 copies the base period and period 0 sums the quarters;
	 * every other case (a project inventory, or period -1) copies from a chosen year.
	 */
	protected String getFromYearItemTitle() {

		if (getTaskParams().getYear() != 0) {
			if (getTaskParams().getPeriod() > 1) {
				return "Перенос данных ИЗАВ с данными ИВ из предыдущего квартала в текущий период";
			} else if (getTaskParams().getPeriod() == 1) {
				return "Заполнение данных ИЗАВ с данными ИВ из базового периода в текущий период";
			} else if (getTaskParams().getPeriod() == 0) {
				return "Перенос данных ИЗАВ с данными ИВ как сумму квартальных данных в текущий период";
			}
		}
		return "Перенос данных ИЗАВ с данными ИВ из года в текущий период";
	}

	/**
	 * Starts disabled; reloadInventory enables it only for a quarter (period > 0), the only case
	 * where copyFromSelectPeriod can list earlier quarters.
	 */
	protected JMenuItem getFromSelectPeriodItem() {
		if (fromSelectPeriodMenuItem == null) {
			fromSelectPeriodMenuItem = new JMenuItem("Перенос данных из выбранного периода");
			fromSelectPeriodMenuItem.setToolTipText("Переносит источники выброса со всеми данными из выбранного периода в текущий период");
			fromSelectPeriodMenuItem.setActionCommand("copy_sel_period");
			fromSelectPeriodMenuItem.addActionListener(this);
			getFromSelectPeriodItem().setEnabled(false);
		}

		return fromSelectPeriodMenuItem;
	}

	/**
	 * Same source choice as the full copy, but with command "copy0_period", which passes
	 * zeroEmission = true so the copied sources keep their pollutant lists with emissions and
	 * concentrations set to zero.
	 */
	protected JMenuItem getZeroFromPeriodItem() {
		if (zeroFromPeriodMenuItem == null) {
			zeroFromPeriodMenuItem = new JMenuItem(getZeroFromYearItemTitle());
			zeroFromPeriodMenuItem.setToolTipText("Переносит источники выброса с нулевыми выбросами из выбранного периода в текущий период");
			zeroFromPeriodMenuItem.setActionCommand("copy0_period");
			zeroFromPeriodMenuItem.addActionListener(this);
		}
		return zeroFromPeriodMenuItem;
	}

	/**
	 * Same period cases as getFromYearItemTitle, with wording for a copy of the source list
	 * without data.
	 */
	protected String getZeroFromYearItemTitle() {
		if (getTaskParams().getYear() != 0) {
			if (getTaskParams().getPeriod() > 1)
				return "Перенос списка ИЗАВ без данных из предыдущего квартала в текущий период";
			if (getTaskParams().getPeriod() == 1)
				return "Заполнение списка ИЗАВ без данных из базового периода в текущий период";
			if (getTaskParams().getPeriod() == 0) {
				return "Перенос списка ИЗАВ без данных из всех кварталов в текущий период";
			}
		}
		return "Перенос списка ИЗАВ без данных из года в текущий период";
	}

	/**
	 * Does nothing without a selected source; otherwise sumPollutantsFromUnits asks for
	 * confirmation before replacing the source's emissions with the totals of its units.
	 */
	private Action getFromUnitsAction() {
		if (this.fromUnitsAction == null) {
			this.fromUnitsAction = new InventoryBaseAction("from_units") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (getCurrentSource() == null)
						return;
					sumPollutantsFromUnits(getCurrentSource());
				}
			};
			this.fromUnitsAction.putValue("Name", "Суммировать выброс ЗВ в ИЗАВ от ИВ ");
		}
		return this.fromUnitsAction;
	}

	/**
	 * Needs a selected source and a YES answer; the source recalculates its annual emissions from
	 * its working time, and the inventory is then marked dirty and the pollutant table refreshed.
	 */
	private Action getCalcYearEmissionsAction() {
		if (calcYearEmissionsAction == null) {
			calcYearEmissionsAction = new InventoryBaseAction("calc_year_emissions") {
				private static final long serialVersionUID = 1L;

				/**
				 * Действие по событию
				 * @param e
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					// Проверка на выбор источника
					if (InventoryPanel.this.getCurrentSource() == null) { // Нет выбранного источника
						return;
					}
					if (JOptionPane.showConfirmDialog(InventoryPanel.this,
							"Пересчитать выбросы т/г по источнику выбросов №" + InventoryPanel.this.getCurrentSource().getNumber()
									+ "\n в зависимости от времени работы источника?",
							"Внимание", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						InventoryPanel.this.getCurrentSource().calcYearEmissions();
						InventoryPanel.this.getInventory().setDirty();
						InventoryPanel.this.getPollPanel().update();
					}
				}
			};
			calcYearEmissionsAction.putValue(Action.NAME, "Пересчитать т/г в зависимости от времени работы ИЗАВ");
			calcYearEmissionsAction.putValue(Action.SHORT_DESCRIPTION,
					"Пересчитать выброс ЗВ в т/г как произведение выброса в г/с "
							+ "на время работы ИЗАВ");
		}
		return calcYearEmissionsAction;
	}

	/**
	 * Built once and cached in menuBar: service menu, print menu, help menu.
	 */
	@Override
	public JMenuBar createMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			// Меню печати
			menuBar.add(getPrintMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	/**
	 * @return the serviceMenu
	 */
	protected JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = createServiceMenu();
		}
		return serviceMenu;
	}

	/**
	 * Every print item sends its own command to actionPerformed: "print352_*" items go through
	 * InventoryPrint and printForm, the others through the template-based print methods below. The
	 * negative-impact report is added only for a project inventory (year 0).
	 */
	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");

			// --- Инвентаризационный отчет по приказу № 352
			printMenu.add(
					new JLabel("    Инвентаризационный отчет по приказу №  352 от 07.08.2018 г"));
			JMenuItem tab1_1 = new JMenuItem(
					"-Таблица 1.1. Режимы работы ИЗАВ и их временные характеристики при нестационарности выбросов");
			tab1_1.setActionCommand("print352_1.1");
			tab1_1.addActionListener(this);
			printMenu.add(tab1_1);
			JMenuItem tab1_2 = new JMenuItem(
					"Таблица 1.2. Характеристика обновременности работы оборудования при нестационарных выбросах");
			tab1_2.setActionCommand("print352_1.2");
			tab1_2.addActionListener(this);
			printMenu.add(tab1_2);
			JMenuItem tab1_3 = new JMenuItem("Таблица 1.3. Учет нестационарности выбросов");
			tab1_3.setActionCommand("print352_1.3");
			tab1_3.addActionListener(this);
			printMenu.add(tab1_3);
			JMenuItem tab2_1 = new JMenuItem(
					"-Таблица 2.1. Документирование результатов инструментального определения показателей выбросов");
			tab2_1.setActionCommand("print352_2.1");
			tab2_1.addActionListener(this);
			printMenu.add(tab2_1);
			JMenuItem tab3_1 = new JMenuItem(
					"Таблица 3.1. Источники выделения загрязняющих веществ");
			tab3_1.setActionCommand("print352_3.1");
			tab3_1.addActionListener(this);
			printMenu.add(tab3_1);
			JMenuItem tab3_2 = new JMenuItem(
					"Таблица 3.2. Источники выбросов загрязняющих веществ");
			tab3_2.setActionCommand("print352_3.2");
			tab3_2.addActionListener(this);
			printMenu.add(tab3_2);
			JMenuItem tab3_3 = new JMenuItem(
					"-Таблица 3.3. Для ИЗАВ, имеющих произвольную форму");
			tab3_3.setActionCommand("print352_3.3");
			tab3_3.addActionListener(this);
			printMenu.add(tab3_3);
			JMenuItem tab3_4 = new JMenuItem(
					"-Таблица 3.4. Для ИЗАВ, ось устья которых отклоняется от вертикали");
			tab3_4.setActionCommand("print352_3.4");
			tab3_4.addActionListener(this);
			printMenu.add(tab3_4);
			JMenuItem tab3_5 = new JMenuItem(
					"-Таблица 3.5. Для ИЗАВ в случае факельного горения");
			tab3_5.setActionCommand("print352_3.5");
			tab3_5.addActionListener(this);
			printMenu.add(tab3_5);
			JMenuItem tab3_6 = new JMenuItem(
					"Таблица 3.6. Результаты обследования ГОУ и условий их эксплуатаций");
			tab3_6.setActionCommand("print352_3.6");
			tab3_6.addActionListener(this);
			printMenu.add(tab3_6);
			JMenuItem tab3_7 = new JMenuItem(
					"Таблица 3.7. Суммарные выбросы ЗВ в атмосферный воздух (т/г) их очистка и утилизация");
			tab3_7.setActionCommand("print352_3.7");
			tab3_7.addActionListener(this);
			printMenu.add(tab3_7);

			printMenu.addSeparator();
			printMenu.add(createPrintTitleItem());
			printMenu.add(createPrint1Item());
			printMenu.add(createPrint2Item());
			printMenu.add(createPrint3Item());
			printMenu.add(createPrint4Item());
			printMenu.add(createPrint5Item());
			printMenu.addSeparator();
			JMenuItem item21 = new JMenuItem("Выбросы загрязняющих веществ (по источникам выбросов)");
			item21.setActionCommand("print21");
			item21.addActionListener(this);
			printMenu.add(item21);
			JMenuItem item22 = new JMenuItem("Выбросы загрязняющих веществ (по кодам ЗВ)");
			item22.setActionCommand("print22");
			item22.addActionListener(this);
			printMenu.add(item22);
			// Пункт создается, но в меню не добавляется
			JMenuItem item23 = new JMenuItem(
					"Перечень загрязняющих веществ, выбрасываемых в атмосферу");
			item23.setActionCommand("print23");
			item23.addActionListener(this);

			printMenu.addSeparator();
			JMenuItem itemNS61 = new JMenuItem("Характеристики одновременности работы оборудования");
			itemNS61.setActionCommand("printNS61");
			itemNS61.addActionListener(this);
			printMenu.add(itemNS61);
			JMenuItem itemNS63 = new JMenuItem(
					"Исходные данные для учета нестационарности выбросов во времени");
			itemNS63.setActionCommand("printNS63");
			itemNS63.addActionListener(this);
			printMenu.add(itemNS63);
			JMenuItem itemNS21 = new JMenuItem("Источники выделения загрязняющих веществ (нестационарность)");
			itemNS21.setActionCommand("printNS21");
			itemNS21.addActionListener(this);
			printMenu.add(itemNS21);

			JMenuItem item41 = new JMenuItem(
					"Таблица-4.1. Режимы работы источников выбросов вредных веществ");
			item41.setActionCommand("print4_1");
			item41.addActionListener(this);
			printMenu.add(item41);
			JMenuItem item63 = new JMenuItem(
					"Таблица-6.3. Источники выбросов загрязняющих веществ в атмосферу");
			item63.setActionCommand("print6_3");
			item63.addActionListener(this);
			printMenu.add(item63);
			JMenuItem item64 = new JMenuItem(
					"Таблица-6.4. Показатели работы ГОУ");
			item64.setActionCommand("print6_4");
			item64.addActionListener(this);
			printMenu.add(item64);
			JMenuItem item65 = new JMenuItem(
					"Таблица-6.5. Суммарные выбросы загрязняющих веществ в атмосферу, их очистка и утилизаци");
			item65.setActionCommand("print6_5");
			item65.addActionListener(this);
			printMenu.add(item65);

			// --- Список источников
			printMenu.add(createPrintSourcesItem());

			// --- Негативное воздействие
			printMenu.addSeparator();
			if (getInventory().getYear() == 0) {
				printMenu.add(getNegativReportPrint());
			}

		}
		return printMenu;
	}

	private JMenuItem getNegativReportPrint() {
		if (negarivReportMenuItem == null) {
			negarivReportMenuItem = new JMenuItem("Негативное воздействие на окружающую среду");
			negarivReportMenuItem.setActionCommand("negativReport");
			negarivReportMenuItem.addActionListener(this);
		}
		return negarivReportMenuItem;
	}

	/**
	 * @return the diagramButton
	 */
	private JButton getDiagramButton() {
		if (diagramButton == null) {
			diagramButton = new JMenuButton("Диаграммы");
			diagramButton.setActionCommand("diagram");
			((JMenuButton) diagramButton).setMenu(getDiagramPopupMenu());
			diagramButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			diagramButton.setHorizontalTextPosition(AbstractButton.CENTER);
			diagramButton.setIcon(InventoryResources.getInstance().getIcon("diagram.png"));
			diagramButton.addActionListener(this);
		}
		return diagramButton;
	}

  /**
   * One report row per pollutant of each unit whose calculation kind is methodics or manual; other
   * units are skipped. Units are loaded for sources that have not loaded them, and a DAO error
   * there is only printed. The pollutant's danger class comes from the pollutants controller. The
   * row's control-period text is the property name for the unit's control period when the
   * Propertys set has entries, otherwise empty.
   */
  protected void printControlList() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/control_list.jdbr");
      Propertys controlPeriods = new Propertys(42);
      
      List<InventoryControlItem> data = new ArrayList<>();
      List<EmissionSource> esList = getSourceList();
      for (EmissionSource es : esList) {
        if (! es.isEmissionsLoad()) {
          try {
            es.setEmissions(controller.getEmissionUnitsList(getInventory(), es));
          } catch (DaoException e) {
            e.printStackTrace();
          }
        }
        for (EmissionUnit em : es.getEmissions()) {
          if (em.getCalcKind() != CalcKind.methodics &&
                em.getCalcKind() != CalcKind.manual) continue;
          // A unit without a back reference to its source gets the current source, since the
          // report row reads source data through the unit.
          if (em.getEmissionSource() == null) em.setEmissionSource(es);
          for (IPollutantAir poll : em.getPollutants()) {
            InventoryControlItem item = new InventoryControlItem();
            item.setNuCode(es.getNatureUser().getId());
            item.setNuName(es.getNuName());
            item.setSource(es);
            item.setUnit(em);
            item.setPeriod(controlPeriods.size() > 0 ? 
                  controlPeriods.getPropertyName(em.getControlPeriod()) : "");
            item.setPoll((PollutantAir) poll);
            item.setWhoControl(em.getControlName());
            item.setMetodicName(em.getMethodicsName());
            Pollutant p = getController().
                  getPollutantsController().getPollutant(poll.getCode());
            item.setKlassOp(""+p.getDangerClass());
            data.add(item);
          }
        }
      }
      dataSetList.add(new IterableDataSet("data", data));
      showReport(dataSetList, url, null);
    } catch (Exception e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * Copies the inventory's sources into a new list, so callers can iterate or reorder it without
   * touching the inventory's own collection.
   */
  protected List<EmissionSource> getSourceList() {
    List<EmissionSource> esList = new ArrayList<>();
    for (EmissionSource es : getInventory().getSources()) esList.add(es);
    return esList;
  }

  protected void showDiagramMenu() {
    getDiagramPopupMenu().show(diagramButton, 0, diagramButton.getHeight());
  }
  /** создаёт меню диаграмм при первом обращении */
  private JPopupMenu getDiagramPopupMenu() {
    if (diagramPopupMenu == null) {
      diagramPopupMenu = createDiagramMenu();
    }
    return diagramPopupMenu;
  }

  /**
   * Builds a new menu on each call; getDiagramPopupMenu keeps the first one.
   */
  protected JPopupMenu createDiagramMenu() {
    JPopupMenu menu = new JPopupMenu("Диаграммы");
    menu.add(createDiagram1Item());
    menu.add(createDiagram2Item());
    return menu;
  }

  private JMenuItem createDiagram1Item() {
    JMenuItem item = 
          new JMenuItem("Выбросы загрязняющих веществ (по кодам ЗВ)");
    item.setActionCommand("diagram1");
    item.addActionListener(this);
    return item;
  }

  private JMenuItem createDiagram2Item() {
    JMenuItem item = 
          new JMenuItem("Выбросы загрязняющих веществ (по источникам выбросов)");
    item.setActionCommand("diagram2");
    item.addActionListener(this);
    return item;
  }

  /**
   * The panel is created and shown once; later calls only make its owner visible again. panelHide
   * sets the field back to null when the panel hides, so the next call builds a new one. A view
   * error is reported without clearing the field.
   */
  protected void showDiagram1() {
    waitCursor();
    try {
      if (diagram1Panel == null) {
        diagram1Panel = new DiagramPollPanel(getTaskView(), getInventory());
        diagram1Panel.addTaskPanelListener(this);
        try {
          diagram1Panel.showView(5);
        } catch (WeldalinException e) {
          showError(e);
        }
      } else {
        diagram1Panel.getOwner().setVisible(true);
      }
    } finally {
      defaultCursor();
    }
  }

  protected void showDiagram2() {
    waitCursor();
    try {
      if (diagram2Panel == null) {
        diagram2Panel = new DiagramSourcePanel(getTaskView(), getInventory());
        diagram2Panel.addTaskPanelListener(this);
        try {
          diagram2Panel.showView();
        } catch (WeldalinException e) {
          showError(e);
        }
      } else {
        diagram2Panel.getOwner().setVisible(true);
      }
    } finally {
      defaultCursor();
    }
  }

  /**
   * The report opens in a ReportDialog owned by the enclosing dialog when this panel sits inside a
   * Dialog, otherwise in a standalone ReportEditor; any failure is shown as an error.
   */
  private void printForm(ReportBook rb) {
    try {
    Window w = SwingUtilities.getWindowAncestor(this);
    if (w instanceof Dialog) {
      ReportDialog rd = new ReportDialog(getTaskView().getTaskShell(), (Dialog) w);
      rd.setReportBook(rb);
      rd.setVisible(true);
    } else {
      ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
      re.setReportBook(rb);
      re.setVisible(true);
    }
    }catch(Exception e1) {
      showError(e1);
    }
  }

  private JMenuItem createPrintTitleItem() {
    JMenuItem item = new JMenuItem("Титульный лист");
    item.setActionCommand("print_title");
    item.addActionListener(this);
    return item;
  }

  protected void printTitlePage() {
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/titli.jdbr");
      dataSetList.add(new ObjectDataSet("natureuser", getInventory().getNatureUser()));
      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    }
  }

  private JMenuItem createPrint1Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-1. Источники выделения загрязняющих веществ");
    item.setActionCommand("print1");
    item.addActionListener(this);
    return item;
  }

  /**
   * Fills template b301i.jdbr with one row per emission unit and pollutant built by
   * createEmmisionsList.
   */
  protected void print1Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b301i.jdbr");
      dataSetList.add(new IterableDataSet("emissions", createEmmisionsList()));
      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    } catch (DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  private JMenuItem createPrint2Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-2. Характеристика источников загрязнения атмосферы");
    item.setActionCommand("print2");
    item.addActionListener(this);
    return item;
  }

  private JMenuItem createPrintSourcesItem() {
    JMenuItem item = new JMenuItem(
          "Характеристика источников загрязнения атмосферы (без ЗВ)");
    item.setActionCommand("printSources");
    item.addActionListener(this);
    return item;
  }

  /**
   * Uses createSourcesList, which repeats a source's data once per pollutant, while
   * printSourcesPage passes the raw sources to template b302.jdbr.
   */
  protected void print2Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b302i.jdbr");
      dataSetList.add(new IterableDataSet("sources", createSourcesList()));
      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    } catch (DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  protected void printSourcesPage() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b302.jdbr");
      dataSetList.add(new IterableDataSet("sources", getInventory().getSources()));
      showReport(dataSetList, url, null);
    } catch (Exception e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  private JMenuItem createPrint3Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-3. Показатели работы газоочистных " +
          "и пылеулавливающих установок");
    item.setActionCommand("print3");
    item.addActionListener(this);
    return item;
  }

  /**
   * Gas-cleaning lists are loaded first for every source that has none, so each source carries its
   * list before CleaningPollIterator walks the inventory. The template name is passed in:
   * b303i.jdbr for section 3 and table6_4.jdbr for table 6.4.
   */
  private void print3Page(String templ) {
    waitCursor();
    try {
      for (EmissionSource es : getInventory().getSources()) {
        if (es.getGasCleaningList() == null) {
          es.setGasCleaningList(
                getController().
                      getGasCleaningList(getInventory().getYear(), 
                            getInventory().getPeriod(), getNuCode(), es.getNumber()));
        }
      }

      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/"+templ);
      dataSetList.add(new IteratorDataSet("sources", new CleaningPollIterator(getInventory())));
      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  private JMenuItem createPrint4Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-4. Суммарные выбросы загрязняющих веществ в атмосферу, их очистка и утилизация");
    item.setActionCommand("print4");
    item.addActionListener(this);
    return item;
  }

  /**
   * Rows for pollutants marked non-hard come first, then hard ones, each group in ascending code
   * order from createPollutantsList. The template is b304i.jdbr or table6_5.jdbr.
   */
  private void print4Page(String templ) {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/"+templ);
      
      Collection<? extends PollutantES>[] colls = createPollutantsList();

      ArrayList<PollutantES> list = new ArrayList<>();
      list.addAll(colls[0]);
      list.addAll(colls[1]);
      dataSetList.add(new IterableDataSet("pollutants", list));

      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    } catch (DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /** пересчитывает полученный список */
  private Collection<? extends PollutantES>[] createPollutantsList() throws DaoException {
    Map<Integer, PollutantAirSource> softMap = new TreeMap<>(); 
    Map<Integer, PollutantAirSource> hardMap = new TreeMap<>(); 
    for (EmissionSource s : getInventory().getSources()) {
      if (s.getPollutants() == null) {
        s.setPollutants(
              getController().
              getPollutantESWithNorm(getInventory().getYear(), getInventory().getPeriod(),
              getNuCode(), s.getNumber()));
      }
      for (PollutantES p : s.getPollutantsWithCleanInfo()) {
        Map<Integer, PollutantAirSource> map = p.isHard() ? hardMap : softMap;
        PollutantAirSource pollItem = map.get(p.getCode());
        if (pollItem == null) {
          pollItem = new PollutantAirSource(p.getCode(), p.getName());
          pollItem.setHard(p.isHard());
          map.put(p.getCode(), pollItem); 
        }
        // Rounding is applied to the running total after each addition, not once at the end;
        // pollutant code 703 is summed with 11 decimals instead of the user's precision.
        int prec = pollItem.getCode() == 703 ? 11 : precision; 
        pollItem.setEmissionY(Utilities.round(pollItem.getEmissionY() + p.getEmissionY(), prec));
        pollItem.setEmissionS(Utilities.round(pollItem.getEmissionS() + p.getEmissionS(), prec));
        pollItem.setBefore(Utilities.round(pollItem.getBefore() + p.getBefore(), prec));
        pollItem.setCleaned(Utilities.round(pollItem.getCleaned() + p.getCleaned(), prec));
        pollItem.setCleaning(Utilities.round(pollItem.getCleaning() + p.getCleaning(), prec));
        pollItem.setNotCleaned(Utilities.round(pollItem.getNotCleaned() + p.getNotCleaned(), prec));
        pollItem.setWithoutCleaning(Utilities.round(pollItem.getWithoutCleaning() + 
              p.getWithoutCleaning(), prec));
        // The organised-without-cleaning total takes only sources that are not marked as
        // unorganised.
        if (! s.isNotOrganized()) {
          pollItem.setOrgWithoutCleaning(
                Utilities.round(pollItem.getOrgWithoutCleaning() + p.getWithoutCleaning(), prec));
        }
      }
    }
    Collection<?>[] result = new Collection[2];
    result[0] = softMap.values();
    result[1] = hardMap.values();
    return (Collection<? extends PollutantES>[]) result;
  }

  private JMenuItem createPrint5Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-5. Выбросы автотранспорта предприятия");
    item.setActionCommand("print5");
    item.addActionListener(this);
    return item;
  }

  /**
   * Passes no data sets, only the default variables plus the DAO factory's database source under
   * the name "dbSource".
   */
  private void print5Page() {
    waitCursor();
    try {
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b401i.jdbr");
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), 
            getRegionsList());
      vars.put("dbSource", DAOFactory.getInstance().getDbSource());
      showReport(null, url, vars);
    } catch (LoadReportException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * A unit with pollutants yields one cloned row per pollutant carrying its code, name and both
   * emission values; a unit without pollutants yields one row with the unit's data only. The
   * workshop text is the unit's production name plus a space, followed by the source's workshop
   * name when it has one.
   */
  private List<EmissionPollItem> createEmmisionsList() throws DaoException {
    List<EmissionPollItem> list = new SortedList();
    for (EmissionSource s : getInventory().getSources()) {
      if (s.getEmissions() == null) {
        s.setEmissions(getController().getEmissionUnitsList(getInventory(), s));
      }
      for (EmissionUnit e : s.getEmissions()) {
        EmissionPollItem item = new EmissionPollItem();
        item.emissionName = (e.getEquipment() == null ? "" : e.getEquipment().getName());
        item.hoursDay = e.getHours();
        item.hoursYear = e.getHoursYear();
        item.invNumber = e.getNumber();
        item.sourceNumber = s.getNumber();
        item.workshop = (e.getFabricating() != null ? e.getFabricating().getName() + " " : "");
        if (s.getWorkshop() != null && s.getWorkshop().getName() != null) {
          String workshop = item.workshop;
          item.workshop = workshop + s.getWorkshop().getName();
        }
        if (e.getPollutants().size() > 0) {
          for (IPollutantAir poll : e.getPollutants()) {
            EmissionPollItem pollitem = (EmissionPollItem) item.clone();
            pollitem.pollCode = poll.getCode();
            pollitem.pollName = poll.getName();
            pollitem.surgeS = poll.getEmissionS();
            pollitem.surgeY = poll.getEmissionY();
            list.add(pollitem);
          }
        } else {
          list.add(item);
        }
      }
    }
    return list;
  }

  /**
   * Same pattern per source: geometry and flow data copied once into a template item, then one
   * clone per pollutant, or the bare item when the source has no pollutants.
   */
  private List<SourcesPollItem> createSourcesList() throws DaoException {
    List<SourcesPollItem> list = new SortedList();
    for (EmissionSource s : getInventory().getSources()) {
      SourcesPollItem item = new SourcesPollItem();
      item.number = s.getNumber();
      item.name = s.getName();
      item.amount = s.getAmount();
      item.diameter = s.getDiameter();
      item.height = s.getHeight();
      item.rate = s.getRate();
      item.temperature = s.getTemperature();
      item.x1 = s.getX1();
      item.y1 = s.getY1();
      item.x2 = s.getX2();
      item.y2 = s.getY2();
      item.areaWidth = s.getAreaWidth();
      if (s.getPollutants() == null) {
        s.setPollutants(
              getController().
              getPollutantESWithNorm(getInventory().getYear(), getInventory().getPeriod(),
              getNuCode(), s.getNumber()));
      }
      if (s.getPollutants().size() > 0) {
        for (PollutantES poll : s.getPollutants()) {
          SourcesPollItem pollitem = (SourcesPollItem) item.clone();
          pollitem.pollCode = poll.getCode();
          pollitem.pollName = poll.getName();
          pollitem.emissionS = poll.getEmissionS();
          pollitem.emissionY = poll.getEmissionY();
          list.add(pollitem);
        }
      } else {
        list.add(item);
      }
    }
    return list;
  }

  /**
   * Lists pollutants grouped by source (createPollutantsList2(true)); the period variable is
   * upper-cased for the heading.
   */
  private void print21Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b304_1.jdbr");
      dataSetList.
            add(new IterableDataSet("pollutants", createPollutantsList2(true)));
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), 
            getRegionsList());
      String period = (String) vars.get("_Период");
      if (period != null) {
        vars.put("_Период", period.toUpperCase());
      }
      showReport(dataSetList, url, vars);
    } catch (LoadReportException e) {
      showError(e);
    } catch (DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /** Печать страницы 4.1. */
  private void print41Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Источники загрязнения.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table4_1.jdbr");
      dataSetList.add(new IterableDataSet("sources", createModesList()));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /** Создает список режимов работы. */
  private Iterable<EmissionMode> createModesList() throws DaoException {
    List<EmissionMode> list = new ArrayList<EmissionMode>();
    for (EmissionSource es : getInventory().getSources()) {
      List<EmissionMode> tmpList;
      if (es.getEmissionModes() == null) {
        tmpList = getController().getEmissionModes(getNuCode(), getInventory().getYear(), 
          getInventory().getPeriod(), es.getNumber());
      } else tmpList = es.getEmissionModes();
      for (EmissionMode em : tmpList) {
        em.setWs(es.getWorkshop());
        list.add(em);
      }
    }
    Collections.sort(list);
    return list;
  }
  
  /** Создает список загрязняющих веществ. 
   * Если bySource = true, то группировка по источникам, если false - 
   * то номенклатура загрязняющих веществ. */
  private Collection<PollutantAirSource> createPollutantsList2(boolean bySource) throws DaoException {
    Map<Long, PollutantAirSource> map = new TreeMap<Long, PollutantAirSource>();
    for (EmissionSource s : getInventory().getSources()) {
      if (s.getPollutants() == null) {
        s.setPollutants(getController().getPollutantESWithNorm(getInventory().getYear(), 
          getInventory().getPeriod(), getNuCode(), s.getNumber()));
      }
      for (PollutantES p : s.getPollutantsWithCleanInfo()) {
        PollutantAirSource pollItem = new PollutantAirSource(p.getCode(), p.getName());
        pollItem.setAreaNum(s.getArea());
        pollItem.setSourceNum(s.getNumber());
        pollItem.setSourceName(s.getName());
        pollItem.setHard(p.isHard());
        pollItem.setSedFactor(p.getSedFactor());
        pollItem.setEmissionY(p.getEmissionY());
        pollItem.setEmissionS(p.getEmissionS());
        pollItem.setBefore(p.getBefore());
        pollItem.setCleaned(p.getCleaned());
        pollItem.setCleaning(p.getCleaning());
        pollItem.setNotCleaned(p.getNotCleaned());
        pollItem.setWithoutCleaning(p.getWithoutCleaning());
        long key;
        if (bySource) key = s.getArea()*100000000 + s.getNumber()*10000 + pollItem.getCode();
        else key = s.getArea()*100000000 + pollItem.getCode()*10000 + s.getNumber();
        map.put(key, pollItem);
      }
    }
    return map.values();
  }

  /** Выводит на печать форму 2.2.*/
  private void print22Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Номенклатура ЗВ.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/b304_2.jdbr");
      dataSetList.add(new IterableDataSet("pollutants", createPollutantsList2(false)));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
      String period = (String)vars.get("_Период");
      if (period != null) vars.put("_Период", period.toUpperCase());
      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }
  
  /** Выводит на печать форму 2.3. */
  private void print23Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
      
      // Список ЗВ.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/listzv.jdbr");
      dataSetList.add(new IterableDataSet("pollutants", createPollutantsList3()));
      
      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
      String period = (String)vars.get("_Период");
      if (period != null) vars.put("_Период", period.toUpperCase());
      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /** Создает список загрязняющих веществ с суммированием выбросов
    * по коду загрязняющего вещества. */
  private Collection<PollutantAirSource> createPollutantsList3() throws DaoException {
    Map<Integer, PollutantAirSource> map = new TreeMap<Integer, PollutantAirSource>();
    for (EmissionSource s : getInventory().getSources()) {
      if (s.getPollutants() == null) {
        s.setPollutants(getController().getPollutantESWithNorm(getInventory().getYear(), 
          getInventory().getPeriod(), getNuCode(), s.getNumber()));
      }
      for (PollutantES p : s.getPollutants()) {
        PollutantAirSource pollItem = map.get(p.getCode());
        if (pollItem == null) {
          pollItem = new PollutantAirSource(p.getCode(), p.getName());
          map.put(p.getCode(), pollItem);
        }
        pollItem.setEmissionY(pollItem.getEmissionY() + p.getEmissionY());
        pollItem.setEmissionS(pollItem.getEmissionS() + p.getEmissionS());
      }
    }
    return map.values();
  }

  /** Создание формы печати. */
  private InventoryPrint getInventoryPrint() {
    if (inventoryPrint == null) {
      inventoryPrint = new InventoryPrint(this, getInventory(), getController());
    }
    if (inventoryPrint.getInventory() != getInventory()) {
      inventoryPrint.setInventory(getInventory());
    }
    return inventoryPrint;
  }

  /** Печать таблицы НС-6.1. */
  private void printNS61Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Список оборудования.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table_ns61.jdbr");
      dataSetList.add(new IterableDataSet("emissions", createEmissionsNS61List()));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      // Создание и показ формы.
      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }
  
  /** Создает список оборудования для формы НС-6.1.*/
  private Collection<EmissionNS61> createEmissionsNS61List() throws DaoException {
    List<EmissionNS61> result = new ArrayList<EmissionNS61>();
    for (EmissionSource es : getInventory().getSources()) {
      if (es.getEmissions() == null) {
        es.setEmissions(getController().getEmissionUnitsList(getInventory(), es));
      }
      Map<String, EmissionNS61> map = new TreeMap<String, EmissionNS61>();
      for (EmissionUnit eu : es.getEmissions()) {
        String name = eu.getEquipment() != null ? eu.getEquipment().toString() : "";
        int simul = eu.isSimultaneity() ? 1 : 0;
        EmissionNS61 ns61 = map.get(name);
        if (ns61 == null) {
          ns61 = new EmissionNS61(es, name, 1, simul);
          map.put(name, ns61);
        } else {
          ns61.count++;
          ns61.simul += simul;
        }
      }
      result.addAll(map.values());
    }
    return result;
  }

  /** Данные для таблицы НС-6.1.*/
  public static class EmissionNS61 {
    public EmissionSource source;
    private String name;
    int count, simul;
    public EmissionNS61(EmissionSource source, String name, int count, int simul) {
      this.source = source; this.name = name; this.count = count; this.simul = simul;
    }
    public String getName() {return name;}
    public int getCount() {return count;}
    /**
     * A group with no simultaneous units is reported as 1, so the coefficient is never 0.
     */
    public int getSimul() {return simul == 0 ? 1 : simul;}
    /**
     * Coefficient = simul / count rounded to 2 decimals; for 4 units with 1 simultaneous it is
     * 0.25, and 4 units with none also give 0.25 because getSimul reports 1.
     */
    public double getKf() {return Utilities.round((double)getSimul()/count, 2);}
  }

  /** Печать таблицы НС-6.3. */
  private void printNS63Page() {
    waitCursor();
    try {
      // Шаблон.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table_ns63.jdbr");
      
      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      TemplateBook tbook = new AiTemplateBook();
      tbook.open(url);
      for (Object key : vars.keySet()) {
        tbook.setVarValue(key, vars.get(key));
      }

      // Создание и показ формы.
      ReportBook book = tbook.createReportBook();
      int countWorkModes = 0;
      JReportModel model = book.getReportModel(0);
      
      // Загрузка режимов работы и поиск их наибольшего количества.
      for (EmissionSource es : getInventory().getSources()) {
        if (es.getEmissions() == null) {
          es.setEmissions(getController().getEmissionUnitsList(getInventory(), es));
        }
        for (EmissionUnit eu : es.getEmissions()) {
          if (eu.getWorkModes() == null) {
            eu.setWorkModes(getController().getWorkModes(getInventory().getNuCode(), 
                eu.getId(), getInventory().getPeriod()));
          }
          countWorkModes = Math.max(countWorkModes, eu.getWorkModes().size());
        }
      }
      
      final int defWMCount = 6; // Кол-во режимов работы в шаблоне по умолчанию.
      final int titleRowCount = 7; // Кол-во строк заголовков таблицы.
      final int firstPollRow = 12; // Номер строки шаблона для загрязняющего вещества.
      final int pollNameCol = 4; // Номер колонки для наименования ЗВ.
      final int titleGroupCount = 4; // Кол-во строк в группе заголовков.
      final int firstWMCol = 7; // Номер первой колонки для кол-ва режимов работы.
      // With more modes than the template's 6 columns, d columns are added and all columns from
      // index 7 on share the old total width evenly. For 9 modes d = 3, and if the old columns
      // from index 7 on measured 600 in total across 6 columns, each of the 9 becomes 66.
      if (countWorkModes > defWMCount) {
        
        // Добавление колонок.
        int oldColCount = model.getColumnCount(); // Оригинальное кол-во.
        double oldWidths = 0;
        for (int c = firstWMCol; c < oldColCount; c++) {
          oldWidths += model.getColumnWidth(c);
        }
        int d = countWorkModes - defWMCount;
        model.addColumns(d);
        int w = (int)(oldWidths/(model.getColumnCount()-firstWMCol));
        for (int c = firstWMCol; c < model.getColumnCount(); c++) {
          model.getColumnModel().getColumn(c).setWidth(w);
        }
        
        // Заголовки.
        for (int r = 0; r < titleRowCount; r++) {
          // The owner cell of each header row's last column (the top-left of a merged cell) widens
          // by d, so the merged headers cover the new columns.
          Cell cell = model.getReportCell(r, oldColCount-1).getOwner();
          cell.setColSpan(cell.getColSpan()+d);
        }
        // Row index 7 (firstWMCol used as a row index) holds the printed column numbers; the new
        // columns continue from the number in the last template column, so 13 there gives 14, 15
        // and 16.
        int colNumber = Integer.parseInt(model.getReportCell(firstWMCol, oldColCount-1).getText());
        for (int c = oldColCount, n = 1; c < model.getColumnCount(); c++) {
          // Ячейка с номером колонки и ячейки под ней со стилем последней колонки шаблона.
          Cell cell = model.createReportCell(firstWMCol, c);
          cell.setStyleId(model.getReportCell(firstWMCol, oldColCount-1));
          cell.setValue(colNumber+n++);
          for (int row = firstWMCol+1; row < model.getRowCount(); row++) {
            cell = model.createReportCell(row, c);
            cell.setStyleId(model.getReportCell(row, oldColCount-1));
          }
        }
        
      }

      // Данные.
      // groupRowIndex - первая строка текущей группы заголовков (titleGroupCount строк).
      int groupRowIndex = 8; 
      boolean existsGroup = true;
      int number = 1; 
      for (EmissionSource es : getInventory().getSources()) {
        for (EmissionUnit eu : es.getEmissions()) {
          if (eu.getWorkModes().size() > 0) {
            List<IPollutantAir> pollList = new ArrayList<IPollutantAir>();
            for (int wc = 0; wc < eu.getWorkModes().size(); wc++) {
              WorkMode wm = eu.getWorkModes().get(wc);
              // The copy takes style and column span from each non-child template cell in rows
              // 8–12, and the caption values of columns 3–6. The new block then gets its row
              // number, source number and unit text merged over its 4 header rows, and the caption
              // cell at column 3 of the last header row is reset to span one row.
              if (!existsGroup) { // Копируем группу строк шаблона.
                int r = model.getRowCount();
                model.addRows(titleGroupCount+1, -1);
                for (int row = 0; row < titleGroupCount+1; row++) {
                  for (int col = 0; col < model.getColumnCount(); col++) {
                    Cell cell = model.createReportCell(r+row, col);
                    Cell templCell = model.getReportCell(8+row, col);
                    if (!templCell.isChild()) {
                      cell.setStyleId(templCell.getStyleId());
                      cell.setColSpan(templCell.getColSpan());
                    }
                  }
                  for (int col = 3; col < 7; col++) {
                    Cell cell = model.getReportCell(r+row, col);
                    Cell templCell = model.getReportCell(8+row, col);
                    cell.setValue(templCell.getValue());
                  }
                }
                groupRowIndex = r;
                Cell tcell = model.getReportCell(groupRowIndex, 0);
                tcell.setValue(number++); tcell.setRowSpan(titleGroupCount); 
                tcell = model.getReportCell(groupRowIndex, 1);
                tcell.setValue(es.getNumber()); tcell.setRowSpan(titleGroupCount); 
                tcell = model.getReportCell(groupRowIndex, 2);
                tcell.setValue(eu.toString()); tcell.setRowSpan(titleGroupCount); 
                tcell = model.getReportCell(groupRowIndex+titleGroupCount-1, 3);
                tcell.setRowSpan(1);
                existsGroup = true;
              } else {
                // Only the first unit, written into the template block, reaches this branch with
                // number == 1; it fills the existing cells without touching their spans.
                if (number == 1) {
                  model.getReportCell(groupRowIndex, 0).setValue(number++);
                  model.getReportCell(groupRowIndex, 1).setValue(es.getNumber());
                  model.getReportCell(groupRowIndex, 2).setValue(eu.toString()); 
                }
              }
              // Each work mode fills its own column: the mode name in the group's first row, the
              // start time in the second and the daily time in the third. A start time of 30600
              // seconds gives 8 hours and 30 minutes, printed "08:30".
              model.getReportCell(groupRowIndex, firstWMCol+wc).setValue(wm.getName());
              int sh = wm.getStartTime()/3600, sm = (wm.getStartTime()%3600)/60;
              String startTime = String.format("%02d:%02d", sh, sm);
              model.getReportCell(groupRowIndex+1, firstWMCol+wc).setValue(startTime);
              model.getReportCell(groupRowIndex+2, firstWMCol+wc).setValue(wm.getTimeOfDay());
              // Each distinct pollutant of the unit (found with pollList.indexOf, so equals
              // decides identity) has one row: group row + 4 + its index in pollList. Across modes
              // the same pollutant reuses its row, and the third distinct pollutant lands in group
              // row + 6.
              for (IPollutantAir poll : wm.getPollutants()) {
                // Строка ЗВ.
                int row = groupRowIndex+titleGroupCount;
                int i = pollList.indexOf(poll);
                if (i >= 0) row += i;
                else {
                  row += i = pollList.size();
                  pollList.add(poll);
                }
                
                // A new row can be added at the end of the model because the current group is
                // always the last block; the group's three left cells and the caption cell at
                // column 3 grow by one row, the new cells take the template pollutant row's
                // styles, and columns 5–6 copy its captions.
                if (row >= model.getRowCount()) { // Добавляем строку для ЗВ.
                  model.addRows(1, -1);
                  for (int c = 0; c < pollNameCol-1; c++) {
                    Cell cell = model.getReportCell(groupRowIndex, c);
                    cell.setRowSpan(cell.getRowSpan()+1);
                  }
                  for (int c = 3; c < model.getColumnCount(); c++) {
                    Cell cell = model.createReportCell(row, c);
                    cell.setStyleId(model.getReportCell(firstPollRow, c).getStyleId());
                  }
                  Cell cell = model.getReportCell(groupRowIndex+titleGroupCount-1, 3);
                  cell.setRowSpan(cell.getRowSpan()+1);
                  for (int c = 5; c < 7; c++) {
                    model.getReportCell(row, c).setValue(model.getReportCell(firstPollRow, c).getValue());
                  }
                }
                
                model.getReportCell(row, pollNameCol).setValue(poll.getName());
                // The cell shows the concentration rounded to 6 decimals, underlined, above the
                // per-second emission rounded to PollutantAir.EMISSIONS_DECIMAL, as HTML text.
                String emiss = new StringBuilder("<html><u>").
                  append(Utilities.round(poll.getConc(), 6)).append("</u><br>").
                  append(Utilities.round(poll.getEmissionS(), PollutantAir.EMISSIONS_DECIMAL)).append("</html>").toString();
                int col = firstWMCol+wc;
                model.createReportCell(row, col).setValue(emiss);
              }
              
            }
            
            // Проставим прочерки для режимов работы, у которых нет ЗВ.
            for (int wc = 0; wc < eu.getWorkModes().size(); wc++) {
              int col = firstWMCol+wc;
              for (int row = groupRowIndex+titleGroupCount; row < model.getRowCount(); row++) {
                Cell cell = model.getReportCell(row, col);
                if (cell.getValue() == null) cell.setValue("-");
              }
            }
            
            if (pollList.size() > 0) existsGroup = false;
          }
        }
      }
      
      // Page updates are switched on once the model is complete; row and page heights are then
      // computed against the window that will show the book, a dialog owned by the enclosing
      // Dialog or a standalone editor.
      model.setCanUpdatePages(true);
      Window w = SwingUtilities.getWindowAncestor(this);
      if (w instanceof Dialog) {
        ReportDialog re = new ReportDialog(getTaskView().getTaskShell(), (Dialog)w);
        ((JReportModel)book.getReportModel(0)).updateRowAndPageHeight(re);
        re.setReportBook(book);
        re.setVisible(true);
      } else {
        ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
        ((JReportModel)book.getReportModel(0)).updateRowAndPageHeight(re);
        re.setReportBook(book);
        re.setVisible(true);
      }
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }
  
  /** Печать таблицы НС-2.1. */
  private void printNS21Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Список выбросов.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table_ns21.jdbr");
      dataSetList.add(new IterableDataSet("emissions", createEmissionsNS21List()));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      // Создание и показ формы.
      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * Shows every error, not only load and DAO errors, and fills table6_3.jdbr from
   * createModeSourcesList.
   */
  protected void print63Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Источники загрязнения.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table6_3.jdbr");
      dataSetList.add(new IterableDataSet("sources", createModeSourcesList()));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      showReport(dataSetList, url, vars);
    } catch (Exception e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * Pollutants and emission modes are loaded and cached on each source. A source with modes yields
   * one row per mode and pollutant, with that mode's flow values and the source-level annual total
   * of the same code as sumY; a mode without pollutants gets one row with its flow values only. A
   * source without modes but with pollutants gets one row per pollutant with sumY equal to its own
   * annual value, and a source with neither gets one bare row. The list is then sorted area,
   * source number, mode number, pollutant code.
   */
  private List<SourcesPollItem> createModeSourcesList() throws DaoException {
    List<SourcesPollItem> list = new ArrayList<SourcesPollItem>();
    for (EmissionSource s : getInventory().getSources()) {
      if (s.getPollutants() == null) {
        s.setPollutants(getController().
            getPollutantESWithNorm(getInventory().getYear(), getInventory().getPeriod(), getNuCode(), s.getNumber()));
      }
      if (s.getEmissionModes() == null) {
        s.setEmissionModes(getController().
            getEmissionModes(getNuCode(), getInventory().getYear(), getInventory().getPeriod(), 
          s.getNumber()));
      }
      SourcesPollItem item = createSourcePollItem(s);
      if (s.getEmissionModes().size() > 0) {
        for (EmissionMode em : s.getEmissionModes()) {
          if (em.getPollutants().size() > 0) {
            for (PollutantES poll : em.getPollutants()) {
              SourcesPollItem pollitem = (SourcesPollItem)item.clone();
              pollitem.modeNum = em.getNumber();
              pollitem.rate = Utilities.round((double)em.getRate(), 5);
              pollitem.amount = Utilities.round((double)em.getAmount(), 5);
              pollitem.temperature = Utilities.round((double)em.getTemperature(), 2);
              pollitem.pollCode = poll.getCode();
              pollitem.pollName = poll.getName();
              pollitem.conc = poll.getConc();
              pollitem.emissionS = poll.getEmissionS();
              pollitem.emissionY = poll.getEmissionY();
              PollutantES sumPoll = s.getPollutant(pollitem.pollCode);
              if (sumPoll != null) pollitem.sumY = sumPoll.getEmissionY();
              list.add(pollitem);
            }
          } else {
            SourcesPollItem pollitem = (SourcesPollItem)item.clone();
            pollitem.modeNum = em.getNumber();
            pollitem.rate = Utilities.round((double)em.getRate(), 5);
            pollitem.amount = Utilities.round((double)em.getAmount(), 5);
            pollitem.temperature = Utilities.round((double)em.getTemperature(), 2);
            list.add(pollitem);
          }
        }
      } else if(s.getPollutants().size() > 0) {
        for (PollutantES poll : s.getPollutants()) {
          SourcesPollItem pollitem = (SourcesPollItem)item.clone();
          pollitem.pollCode = poll.getCode();
          pollitem.pollName = poll.getName();
          pollitem.conc = poll.getConc();
          pollitem.emissionS = poll.getEmissionS();
          pollitem.emissionY = poll.getEmissionY();
          pollitem.sumY = poll.getEmissionY();
          list.add(pollitem);
        }
      } else list.add(item);
    }
    Collections.sort(list);
    return list;
  }

	
	
    /**
     * Ordering used by createModeSourcesList: area, then source number, then mode number, then
     * pollutant code, each compared by subtraction; any object that is not a SourcesPollItem
     * compares as equal.
     */
    public static class SourcesModePollItem extends SourcesPollItem{
    	private static final long serialVersionUID = 1L;
    	
		@Override
		public int compareTo(Object o) {
		    if (o instanceof SourcesPollItem) {
		        SourcesPollItem n = (SourcesPollItem) o;
		        int result = area - n.area;
		        if (result == 0) {
		            result = number - n.number;
		            if (result == 0){
		            	result = modeNum - n.modeNum;
		            	if (result == 0)
		            		result = pollCode - n.pollCode;
		            }
		        }
		        return result;
		    }
		    return 0;
		}   	
    }

	/**
	 * Copies source geometry and flow data with fixed rounding: 3 decimals for sizes and
	 * temperature, 5 for amount and rate. The item is made as a SourcesModePollItem so sorting
	 * takes the mode number into account, with mode number 1 by default.
	 */
	private SourcesPollItem createSourcePollItem(EmissionSource s) {
		SourcesPollItem item = new SourcesModePollItem();
		item.number = s.getNumber();
		item.name = s.getName();
		item.diameter = Utilities.round(s.getDiameter(), 3);
		item.height = Utilities.round(s.getHeight(), 3);
		item.x1 = s.getX1();
		item.y1 = s.getY1();
		item.x2 = s.getX2();
		item.y2 = s.getY2();
		item.areaWidth = Utilities.round(s.getAreaWidth(), 3);
		item.kind = s.getKind();
		item.area = s.getArea();
		item.length = Utilities.round(s.getLength(), 3);
		item.width = Utilities.round(s.getWidth(), 3);
		item.amount = Utilities.round(s.getAmount(), 5);
		item.rate = Utilities.round(s.getRate(), 5);
		item.temperature = Utilities.round(s.getTemperature(), 3);
		item.modeNum = 1;
		return item;
	}
	
	
	/**
	 * Rows are gathered per production area in a tree map and joined in ascending area order, with
	 * sources kept in inventory order within an area. With work modes, each mode pollutant becomes
	 * a row paired with the unit's pollutant of the same code, which can be null.
	 */
	private Collection<EmissionNS21> createEmissionsNS21List()
	throws DaoException {
		Map<Integer, List<EmissionNS21>> map = new TreeMap<Integer, List<EmissionNS21>>();
		for (EmissionSource es : getInventory().getSources()) {
			List<EmissionNS21> list = map.get(es.getArea());
			if (list == null) {
				list = new ArrayList<EmissionNS21>();
				map.put(es.getArea(), list);
			}
			if (es.getEmissions() == null)
				es.setEmissions(
						getController().getEmissionUnitsList(getInventory(), es));
			for (EmissionUnit eu : es.getEmissions()) {
				if (eu.getWorkModes() == null) 
					eu.setWorkModes(
							getController().getWorkModes(
											getInventory().getNuCode(),
											eu.getId(),
											getInventory().getPeriod())
									);
					
				if (eu.getWorkModes().size() > 0) {
					for(WorkMode wm : eu.getWorkModes()) 
						for(IPollutantAir poll : wm.getPollutants()) {
							IPollutantAir up = eu.getPollutant(poll.getCode());
							EmissionNS21 ns21 = new EmissionNS21(es, eu, up, wm, poll);
							list.add(ns21);
						}
				} else {
					// no work modes: one default mode built from the unit's hours and days
					for(IPollutantAir up : eu.getPollutants()) {
						// A unit's hours are turned into seconds for the mode's duration; 7.5
						// hours gives 27000.
						WorkMode wm = new WorkMode(1, "", 0, (int)(eu.getHours() * 3600d), eu.getDays());
						EmissionNS21 ns21 = new EmissionNS21(es, eu, up, wm, up);
						list.add(ns21);
					}
				}
			}
		}
		
		List<EmissionNS21> result = new ArrayList<EmissionNS21>();
		for (List<EmissionNS21> list : map.values())
			result.addAll(list);
		return result;
	}

	

	private Action getEmissionAction() {
		if (emissionAction == null) {
			emissionAction = new InventoryBaseAction("emission_source") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showEmissionSource(false);
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
		}
		return emissionAction;
	}

	
	/**
	 * Disabled until a row is selected in the pollutant table; the selection listener set in
	 * createPollPanel turns it on and off.
	 */
	private Action getEmissionByPollAction() {
		if (emissionByPollAction == null) {
			emissionByPollAction = new InventoryBaseAction("emission_by_poll") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showEmissionSource(true);
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
			emissionByPollAction.setEnabled(false);			
		}
		return emissionByPollAction;		
		
	}

	

	private Action getGasCleaningAction() {
		if (gasCleaningAction == null) {
			gasCleaningAction = new InventoryBaseAction("gas_cleaning", this);
		}
		return gasCleaningAction;
	}

	
	/**
	 * Returns false and does nothing more for a panel that was not registered. For an
	 * emission-unit panel with pollutant changes, the user is offered a recalculation of that
	 * panel's source from its units, and the units tab is then rebound to currentSource.
	 */
	public boolean closeChildPanel(Object panel) {
		boolean result = childPanels.remove(panel);
		if (result) {
		    if (panel instanceof EmissionUnitPanel)
		       if (((EmissionUnitPanel)panel).isPollutantDirty()) {
		    	   sumPollutantsFromUnits(((EmissionUnitPanel)panel).getSource());
		    	   getSourceUnit().setSource(currentSource);
		       }
		    if (panel instanceof ControlUnitsPanel){
		    		if(((ControlUnitsPanel)panel).isDirty()) {
		    			// The changes are saved whether or not the user agrees, but the source
		    			// totals are only recomputed on YES, and then only for sources whose
		    			// pollutants are loaded.
		    			boolean mode = (JOptionPane.showConfirmDialog(this,"Заменить выбросы по источникам выбросов  на \n выбросы по измененным источникам выделения?","Внимание",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION);
		    			List<EmissionSource> list = ((ControlUnitsPanel)panel).saveChange();
		    			if(mode){
			    			for(EmissionSource item:list)
			    				if(item.isPollutantsLoad())
			    					sumPollutantsFromUnits(item, false);
		    			}
		    		}
		      
		    }
		}
		return result;
	}

	/**
	 * A TaskPanel child reports back to this panel, so hiding it reaches panelHide, which calls
	 * closeChildPanel.
	 */
	public void addChildPanel(EmissionSourceChild panel) {
		if (panel instanceof TaskPanel) 
			((TaskPanel)panel).addTaskPanelListener(this);
		childPanels.add(panel);
	}
	
	/**
	 * Matches on the exact runtime class, not subclasses, and on source identity; a null source
	 * matches panels opened without one, such as the control panel.
	 */
	public Object findChildPanel(Class<?> type, EmissionSource currentSource) {
		for(EmissionSourceChild child : childPanels) 
			if (child.getClass() == type && child.getSource() == currentSource)
				return child;
		return null;
	}

	
	/**
	 * Disposes the windows of all TaskPanel children and empties the registry without running the
	 * recalculations closeChildPanel does.
	 */
	public void closeChildPanels() {
		for(Object child : childPanels)
			if (child instanceof TaskPanel) {
				Window w = SwingUtilities.getWindowAncestor((TaskPanel)child);
				if (w != null)
					w.dispose();
			}
		childPanels.clear();
	}

	/**
	 * Extends the superclass's pollutant panel so a row selection enables the by-pollutant
	 * emission action, and the table's focus changes reach this panel's focus listener.
	 */
	@Override
	protected InventoryPollPanel createPollPanel() {
		final InventoryPollPanel pollPanel = super.createPollPanel();
		pollPanel.getPollTable().getSelectionModel().addListSelectionListener( 
				new ListSelectionListener(){

					@Override
					public void valueChanged(ListSelectionEvent e) {
						PollutantES poll = pollPanel.getSelectedPollutant(); 
						getEmissionByPollAction().setEnabled(poll != null);
					}
					
				});
		pollPanel.getPollTable().addFocusListener(getFocusListener());
		return pollPanel;
	}

	
	/**
	 * With byPoll the selected pollutant is required, and the early return happens inside try, so
	 * finally still resets the cursor. Units are loaded for the source if needed. One window per
	 * source is reused: an existing one is only brought to the front, so the pollutant passed here
	 * matters only when the window is first created.
	 */
	protected void showEmissionSource(boolean byPoll) throws DaoException {
		if (getCurrentSource() == null)
			return;
		
		waitCursor();
		try {
			PollutantES poll = null;
			if (byPoll) {
				poll = pollPanel.getSelectedPollutant();
				if (poll == null)
					return;
			}
			if (getCurrentSource().getEmissions() == null)
				getCurrentSource().setEmissions(
						getController().getEmissionUnitsList(
								getInventory(), getCurrentSource()));
			EmissionUnitPanel panel = (EmissionUnitPanel) findChildPanel(EmissionUnitPanel.class, getCurrentSource());
			if (panel == null){
				panel = new EmissionUnitPanel(getTaskView(), getController(), getInventory(), getCurrentSource(), poll);
				addChildPanel(panel);
				JViewFrame frame = new JViewFrame(panel);
				frame.setVisible(true);
			} else{
				panel.getOwner().setVisible(false);
				panel.getOwner().setVisible(true);
				panel.getOwner().requestFocus();
			}
		} finally {
			defaultCursor();
		}
	}	
	
	/**
	 * Same reuse pattern as showEmissionSource, with the source's gas-cleaning list loaded for the
	 * inventory's year and period before the cleaning window opens.
	 */
	protected void showGasCleaning() throws DaoException {
		if (getCurrentSource() == null)
			return;
		
		waitCursor();
		try {
			if (getCurrentSource().getGasCleaningList() == null)
				getCurrentSource().setGasCleaningList(
						getController().getGasCleaningList(
								getInventory().getYear(), 
								getInventory().getPeriod(), 
								getNuCode(), 
								getCurrentSource().getNumber())
								);
			
			CleaningPanel panel = (CleaningPanel) findChildPanel(CleaningPanel.class, getCurrentSource());
			if (panel == null){
				panel = new CleaningPanel(getTaskView(), getInventory(), getCurrentSource());
				addChildPanel(panel);
				JViewFrame frame = new JViewFrame(panel);
				frame.setVisible(true);
			} else{
				panel.getOwner().setVisible(false);
				panel.getOwner().setVisible(true);
				panel.getOwner().requestFocus();
			}
		} finally {
			defaultCursor();
		}
	}	

	/**
	 * The monitoring button is added only when the controller provides a monitoring controller; if
	 * locating it fails, the message goes to standard error and the panel is returned without the
	 * button.
	 */
	@Override
	protected EmissionSourcePanel createSourcesPanel() {
		EmissionSourcePanel sourcesPanel = super.createSourcesPanel();
		try {
			if(getController().getMonitController() != null)
				sourcesPanel.addButton(getMonitButton());
		} catch (ServiceLocatorException e) {
			System.err.println("Мониторинг не найден "+e.getMessage());
		}
		return sourcesPanel;
	}

	/**
	 * After the superclass sets currentSource, every source-dependent action and control is
	 * enabled only when a source is selected, and the combos and workshop field are set to its
	 * values (kind by ordinal). With no selection they reset to index 0 and an empty field. The
	 * save action follows the inventory's dirty flag.
	 */
	@Override
	public void selectEmissionSource(EmissionSourceEvent e) {
		super.selectEmissionSource(e);
		boolean b = (currentSource != null);
		
		getCalcYearEmissionsAction().setEnabled(b);
		getFromUnitsAction().setEnabled(b);
		getGasCleaningAction().setEnabled(b);
		getEmissionAction().setEnabled(b);

		if(monitButton!=null)
			monitButton.setEnabled(b);
		if(pod1Button!=null)
			pod1Button.setEnabled(b);
			
		getKindBox().setEnabled(b);
		getKindBox().setSelectedIndex(currentSource != null ? currentSource.getKind().ordinal() : 0);
				
		getMobileBox().setEnabled(b);
		getMobileBox().setSelectedIndex(currentSource != null && currentSource.isMobile() ? 1 : 0);
		
		
		getWorkShopButton().setEnabled(b);
		getWorkShopField().setText(currentSource != null && currentSource.getWorkshop()!=null? currentSource.getWorkshop().getName():"");
				
		getBoilerBox().setEnabled(b);
		getBoilerBox().setSelectedIndex(currentSource != null && currentSource.isBoiler() ? 1 : 0);
		getSaveAction().setEnabled(getInventory().isDirty());
	}

	/**
	 * Reloads only if the current card may close. Afterwards the captions and enabled flags that
	 * depend on the period are reset: the copy item is enabled when the year is not 0 or the
	 * period is -1, so a project inventory for period 2 disables it. Payment and the base
	 * control-period fill need a period other than -1, and the selected-period copy needs a
	 * quarter (period > 0).
	 */
	@Override
	protected boolean reloadInventory(TaskParams params) {
		if (canClose()) {
			super.reloadInventory(params);
			getFromPeriodItem().setText(getFromYearItemTitle());
			getFromPeriodItem().setEnabled(getInventory().getYear() != 0 || getInventory().getPeriod() == -1);
			getZeroFromPeriodItem().setText(getZeroFromYearItemTitle());
			getPaymentMenuButton().setEnabled(getInventory().getPeriod() != -1);
			getFromSelectPeriodItem().setEnabled(getInventory().getPeriod() > 0);
			getControlPeriodFromBase().setEnabled(getInventory().getPeriod() != -1);
			return true;
		}
		return false;
	}


	private Action getPaymentAction() {
		if (paymentAction == null) {
			paymentAction = new InventoryBaseAction("payment") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showDeclPayment();
					} catch (WeldalinException e1) {
						showError(e1);
					}
					
				}
			};
		}
		return paymentAction;		
	}	

	/**
	 * Passes null, so showDeclPNGPayment opens the declaration for the whole inventory with this
	 * panel's task parameters.
	 */
	protected Action getPaymentPNGAction() {
		if (paymentPNGAction == null) {
			paymentPNGAction = new InventoryBaseAction("payment_png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showDeclPNGPayment(null);
					} catch (WeldalinException e1) {
						showError(e1);
					}
					
				}
			};
		}
		return paymentPNGAction;		
	}

	
	
	/**
	 * Passes currentSource, so the declaration window is built for that one source when it is
	 * first opened.
	 */
	private Action getPaymentPNGSingleAction() {
		if (paymentPNGSingleAction == null) {
			paymentPNGSingleAction = new InventoryBaseAction("payment_single_png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showDeclPNGPayment(currentSource);
					} catch (WeldalinException e1) {
						showError(e1);
					}
					
				}
			};
		}
		return paymentPNGSingleAction;		
	}

	
	private Action getTransportAction() {
		if (transportAction == null) {
			transportAction = new InventoryBaseAction("transport") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showTransport();
					} catch (WeldalinException e1) {
						showError(e1);
					}
					
				}
			};
		}
		return transportAction;		
	}	
	
	private Action getNormativAction() {
		if (normativAction == null) {
			normativAction = new InventoryBaseAction("normativ") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showNormativ();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return normativAction;		
	}	
	
	private Action getNormativKvAction() {
		if (normativKvAction == null) {
			normativKvAction = new InventoryBaseAction("normativ_kv") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showNormativKv();
				}
			};
		}
		return normativKvAction;		
	}
	
	
	/**
	 * One standards window is kept in normativPanel; later calls only make its owner visible
	 * again. panelHide hides the owner and clears the field when the panel hides.
	 */
	protected void showNormativKv() {
		waitCursor();
		try {
			if (normativPanel == null) {
				normativPanel = new NormSPTaskPane(getTaskView());
				normativPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), normativPanel);
				frame.setVisible(true);
			} else {
				normativPanel.getOwner().setVisible(true);
			}
		} finally {
			defaultCursor();
		}
	}

	private Action getPermissionNormativAction() {
		if (permissionNormativAction == null) {
			permissionNormativAction = new InventoryBaseAction("permission_normativ") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showPermissionNormativ();
				}
			};
		}
		return permissionNormativAction;		
	}
	
	/**
	 * Same single-window handling as showNormativKv, for the permitted-emission standards panel.
	 */
	protected void showPermissionNormativ() {
		waitCursor();
		try {
			if (permissionNormativPanel == null) {
				permissionNormativPanel = new PermissionNormTaskPane(getTaskView());
				permissionNormativPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), permissionNormativPanel);
				frame.setVisible(true);
			} else {
				permissionNormativPanel.getOwner().setVisible(true);
			}
		} finally {
			defaultCursor();
		}
	}


	/**
	 * Sends "show_monit", which runs showMonit for the selected source and pollutant.
	 */
	private JButton getMonitButton() {
		if (monitButton == null) {
			monitButton = new JButton("Мониторинг");
			monitButton.setIcon(InventoryResources.getInstance().getIcon("monit.png"));
			monitButton.setActionCommand("show_monit");
			monitButton.setToolTipText("Перенос концентраций ЗВ из мониторинга");
			monitButton.addActionListener(this);
		}
		return monitButton;
	}
	

	/**
	 * The declaration runs in its own task view created by the shell, with this task's region,
	 * year and period and the inventory's nature-user code. Later calls only show the existing
	 * window again; errors are shown here instead of being thrown to the caller.
	 */
	protected void showDeclPayment() throws WeldalinException {
		try {
			if (paymentDecl == null) {
				TaskView paymentDeclTask = getTaskView().getTaskShell().createView(new PaymentDeclTask());
				TaskParams params = new TaskParams(
						getTaskParams().getRegionCode(),
						getTaskParams().getYear(),
						getTaskParams().getPeriod(),
						getInventory().getNuCode()
						);
				paymentDeclTask.setTaskParams(params);				
				paymentDecl = new PaymentDeclTaskPanel(paymentDeclTask);
				
				paymentDecl.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), paymentDecl);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(paymentDecl);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}
	
	
	/**
	 * The argument is used only when no declaration window exists yet. An EmissionSource opens a
	 * single-source declaration, with the task's nature-user code replaced by the source's owner
	 * when they differ. A String is taken as a nature-user code for the new task. Anything else,
	 * null included, uses this panel's region, year and period with the inventory's code.
	 */
	protected void showDeclPNGPayment(Object select) throws WeldalinException {
		try {
			if (paymentDeclPNGTask == null) {				
				TaskView task = getTaskView().getTaskShell().createView(new PaymentPNGDeclTask());
				if (select instanceof EmissionSource) {
					EmissionSource es = (EmissionSource) select;
					if (es.getNatureUser().getId() != task.getTaskParams().getNuCode()) {
						TaskParams params = new TaskParams(
								task.getTaskParams().getRegionCode(),
								task.getTaskParams().getYear(),
								task.getTaskParams().getPeriod(),
								es.getNatureUser().getId()
								);
						task.setTaskParams(params);		
					}					
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task, es);
				} else if (select instanceof String){
					TaskParams params = new TaskParams(
							task.getTaskParams().getRegionCode(),
							task.getTaskParams().getYear(),
							task.getTaskParams().getPeriod(),
							(String)select
							);
					task.setTaskParams(params);		
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task);
				} else {
					TaskParams params = new TaskParams(
							getTaskParams().getRegionCode(),
							getTaskParams().getYear(),
							getTaskParams().getPeriod(),
							getInventory().getNuCode()
							);
					task.setTaskParams(params);
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task);
				}
				
				paymentDeclPNGTask.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), paymentDeclPNGTask);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(paymentDeclPNGTask);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}
	/**
	 * Function number 3400, plus the period when it is positive, plus 5 for a non-quarter
	 * inventory with a positive year: period 2 gives 3402, a positive year with period 0 or -1
	 * gives 3405, and a project inventory gives 3400.
	 */
	private void showTransport() throws WeldalinException {
		int numFunc = 3400;
		if (getTaskParams().getPeriod()>0)
			numFunc += getTaskParams().getPeriod();
		else if (getTaskParams().getYear()>0)
			numFunc += 5;
		showDll("vosduh", numFunc, false);
	}
	/**
	 * Same numbering rule as showTransport starting from 3050, so period 3 gives 3053.
	 */
	private void showNormativ() throws WeldalinException {
		int numFunc = 3050;
		if (getTaskParams().getPeriod()>0)
			numFunc += getTaskParams().getPeriod();
		else if (getTaskParams().getYear()>0)
			numFunc += 5;
		showDll("vosduh", numFunc);
	}
	private void showF2tp() throws WeldalinException {
		int numFunc = 3131;
		showDll("vosduh", numFunc);
	}
	private void showEmiss5Year() throws WeldalinException {
		int numFunc = 3141;
		showDll("vosduh", numFunc);
	}
	/**
	 * Needs a selected source. The year is the task's year, or for a project inventory the nature
	 * user's pdv year, or if that is 0 the current calendar year. The parameter string is
	 * "1;-;<source number>;" followed by 59 + k, where k is 0 for period -1, 5 for period 0 and
	 * the period itself for a quarter: source 12 in quarter 3 gives "1;-;12;62".
	 */
	private void showPod1() throws WeldalinException {
		if (getCurrentSource()==null)
			return;
		int y = getTaskParams().getYear();
		if (y==0) {
			y = getNatureUser().getPdvYear();
			if (y==0)
				y = Calendar.getInstance().get(Calendar.YEAR);
		}
		TaskParams newParams = new TaskParams(getTaskParams().getRegionCode(), y, getTaskParams().getPeriod(), getTaskParams().getNuCode());
		int numSource = getCurrentSource().getNumber();
		int numFunc = 3041;
		String params = "1;-;" + numSource + ";";
		int k = getTaskParams().getPeriod();
		if (k<0) k = 0;
		else if (k==0) k = 5;
		params += 59+k;
		Window w = SwingUtilities.getWindowAncestor(this);
		waitCursor();
		try {
			getTaskView().getTaskShell().
					showDllTask("monit", newParams, numFunc, params, true);
		} finally {
			defaultCursor();
			// The enclosing window gets focus and visibility back after the external task returns.
			w.requestFocusInWindow();
			w.setVisible(true);
		}
	}
	private void showPod2() throws WeldalinException {
		int numFunc = 3441;
		showDll("vosduh", numFunc);
	}
	private void showPod3() throws WeldalinException {
		int numFunc = 3031;
		showDll("vosduh", numFunc);
	}
	/**
	 * The selected table row is used as an index into the source's pollutant list; no selection or
	 * an out-of-range row gives no pollutant and code 0, in which case only the source number and
	 * the period suffix are sent, e.g. "1;-;12;60" for source 12 in quarter 1.
	 */
	private void showMonit() throws WeldalinException {
		if (getCurrentSource()==null)
			return;
		int y = getTaskParams().getYear();
		if (y==0) {
			y = getNatureUser().getPdvYear();
			if (y==0)
				y = Calendar.getInstance().get(Calendar.YEAR);
		}
		TaskParams newParams = new TaskParams(getTaskParams().getRegionCode(), y, getTaskParams().getPeriod(), getTaskParams().getNuCode());
		int numSource = getCurrentSource().getNumber();
		int r = pollPanel.getPollTable().getSelectedRow();
		IPollutant poll = (r>=0 && r<getCurrentSource().getPollutants().size())?getCurrentSource().getPollutants().get(r):null;
		int code = (poll!=null)?poll.getCode():0;
		int numFunc = 53051;
		String params = "1;-;" + numSource + ";";
		if (code>0)
			params += code;
		int k = getTaskParams().getPeriod();
		if (k<0) k = 0;
		else if (k==0) k = 5;
		params += 59+k;
		Window w = SwingUtilities.getWindowAncestor(this);
		waitCursor();
		try {
			// If the external task reports false, the method stops; finally still restores the
			// cursor and the window.
			if (!getTaskView().getTaskShell().
					showDllTask("monit", newParams, numFunc, params, true))
				return;
			// The dialog decides whether to take maximum values and whether to limit loading to
			// this source and this pollutant; 0 passed to loadFromMonit means no such limit.
			MonitDlg dlg;
			if (w instanceof Dialog)
				dlg = new MonitDlg((Dialog)w, getCurrentSource(), poll);
			else
				dlg = new MonitDlg((Frame)w, getCurrentSource(), poll);
			dlg.setVisible(true);
			if (dlg.isOk())
				loadFromMonit(dlg.isMaximum(), 
						dlg.isOneSource()?getCurrentSource().getNumber():0, 
						dlg.isOnePollutant()?poll.getCode():0);
		} finally {
			defaultCursor();
			w.requestFocusInWindow();
			w.setVisible(true);
		}
	}
	/**
	 * Monitoring sources are matched to inventory sources by number, and unmatched ones are
	 * skipped. A pollutant already on the source gets the concentration and per-second emission
	 * from monitoring; a new one is appended as the returned object. Each touched source and the
	 * inventory are marked dirty, and the save is left to the user.
	 */
	private void loadFromMonit(boolean maximum, int sourceCode, int pollCode) {
		try {
			Collection<EmissionSource> esList = getController(). getMonitController().
					getSourceList(getTaskParams(), sourceCode, pollCode, maximum);
			for (EmissionSource es : esList) {
				EmissionSource source = getInventory().getSource(es.getNumber());
				if (source==null) continue;
				for (PollutantES p : es.getPollutants()) {
					PollutantES poll = source.getPollutant(p.getCode());
					if (poll==null) {
						source.getPollutants().add(p);
					} else {
						poll.setConc(p.getConc());
						poll.setEmissionS(p.getEmissionS());
					}
				}
				source.setDirty();
			}
			getInventory().setDirty();
		} catch (DaoException e) {
			showError(e);
		} catch (ServiceLocatorException e) {
			showError(e);
		}
	}
	protected String getNuCode() {
		return getInventory().getNuCode();
	}
	
	/**
	 * При переносе данных по квартательным кадастрам с годового перечисляются все в одном методе
	 * 
	 * @throws WeldalinException
	 */
	protected void FillKvData() throws WeldalinException {
		int year = getInventory().getYear();
		// Unsaved edits are handled by checkSave first, because the method loads and overwrites
		// stored inventories of the same year.
		if (getInventory().isDirty())
			checkSave();
		Inventory yearInv = null;
		ProgressEvent evt = new ProgressEvent(this, "     Идет загрузка данных   ", 5, 0);
		fireStartProgress(evt);
		try {	// Загружаем годовой кадастр и удаляем все ПЗА
			Inventory baseInv = getController().getInventory(year, -1, getNuCode(), 
					getInventory().getRegion());
			yearInv = getController().getInventory(year, 0, getNuCode(), 
					baseInv.getRegion());
			if (yearInv.getSources()!=null)
				while (yearInv.getSources().size()>0)
					yearInv.deleteSource(0);
			for (EmissionSource es : baseInv.getSources()) {
				EmissionSource newEs = es.clone(false);
				log.debug(" Клонирование источника из базовой инвентаризации " +newEs.getName());
				yearInv.addSource(newEs);
			}
			getController().update(yearInv);
			for (int period=1; period<4; period++) {
				evt = new ProgressEvent(this, "     формирование "+period+" квартала    ", 5, period);
				fireStartProgress(evt);
				Inventory newInv = null;
					newInv = getController().getInventory(year, period, getNuCode(), 
							baseInv.getRegion());
					if (newInv.getSources()!=null)
						while (newInv.getSources().size()>0)
							newInv.deleteSource(0);
					// Quarter coefficient: a flat 0.25, or with proportional mode the share that
					// Utilities.getPeriodCalc gives for the quarter's start and end dates.
					Double ki = 0.25;
					if (precisionModeProportion.isSelected()) {	// если расчет с точностью
						Date quartBegin  = Utilities.getStartDateQuarter(period, year);
						Date quartEnd = Utilities.getEndDateQuarter(period, year);
						ki = Utilities.getPeriodCalc(quartBegin, quartEnd, year, 5);
					}
					for (EmissionSource es : baseInv.getSources()) {
						EmissionSource recalcEs = yearInv.getSource(es.getNumber());
						EmissionSource newEs = es.clone(false);
						// Hours and annual emissions of the clone are scaled and the same amounts
						// subtracted from the annual copy; with 0.25 and 8760 hours, quarters 1–3
						// get 2190 each and quarter 4 keeps 8760 − 6570 = 2190, so rounding errors
						// end up in quarter 4.
						newEs.setHours((int)(es.getHours() * ki));
						recalcEs.setHours(recalcEs.getHours() - newEs.getHours());
						for (PollutantES p : newEs.getPollutants()) {
							PollutantES recalcP = recalcEs.getPollutant(p.getCode());
							// Pollutant code 703 is scaled without rounding; every other code is
							// rounded to the user's precision.
							if (p.getCode()!=703) {
								p.setEmissionY(Utilities.round(p.getEmissionY()*ki, precision));
								p.setPdvY(Utilities.round(p.getPdvY()*ki, precision));
							} else {
								p.setEmissionY(p.getEmissionY() * ki);
								p.setPdvY(p.getPdvY() * ki);
							}
							recalcP.setEmissionY(recalcP.getEmissionY() - p.getEmissionY());
							recalcP.setPdvY(recalcP.getPdvY() - p.getPdvY());
						}
						for (EmissionUnit eu : newEs.getEmissions()) {
							EmissionUnit recalcEu = null;
							// Units of the scaled clone and of the annual copy are paired by equal
							// parent id, so the subtraction hits the unit that came from the same
							// base unit.
							for (EmissionUnit item : recalcEs.getEmissions()) {
								if (item.getParentId()==eu.getParentId()) {
									recalcEu = item;
									break;
								}
							}
							for (IPollutantAir p : eu.getPollutants()) {
								IPollutantAir recalcP = recalcEu.getPollutant(p.getCode());
								if (p.getCode()!=703)
									p.setEmissionY(Utilities.round(p.getEmissionY()*ki, precision));
								else
									p.setEmissionY(p.getEmissionY() * ki);
								recalcP.setEmissionY(recalcP.getEmissionY() - p.getEmissionY());
							}
						}
						newInv.addSource(newEs);
					}
					getController().update(newInv);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		try {
			evt = new ProgressEvent(this, "     формирование 4 квартала    ", 5, 4);
			fireStartProgress(evt);
			((InventoryDetails)yearInv).setPeriod(4);
			for (EmissionSource es: yearInv.getSources()) {
				for (EmissionUnit eu : es.getEmissions())
					eu.setDirty();
				es.setDirty();
			}
			getController().update(yearInv);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		fireFinishProgress(new ProgressEvent(this));
	}
	
	/**
	 * Перенос всех данных в кадастры.
	 * 
	 * @throws WeldalinException
	 */
	protected void FillYearPeriod() throws WeldalinException {
		waitCursor();
		try {
			FillKvData();
			reloadInventory(params);
		} finally {
			defaultCursor();
		}
		getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
	}
	protected void copyFromSelectPeriod(boolean zeroEmission) throws WeldalinException {
		copyFromSelectPeriod(zeroEmission, false);
	}
	/**
	 * The choices depend on the current inventory: "проектный" for a non-project year, "базовый"
	 * when the current period is not -1, "прошлый год" when it is -1, and quarters 1 up to the
	 * current one minus 1. For a non-project year in quarter 3 the list is проектный, базовый, 1
	 * квартал, 2 квартал.
	 */
	protected void copyFromSelectPeriod(boolean zeroEmission, boolean selectSource) throws WeldalinException {
		int year = getInventory().getYear();
		int n = getInventory().getPeriod();
		List<String> periodStr = new ArrayList<String>();
		if (getInventory().getYear()!=0)
			periodStr.add("проектный");
		if (getInventory().getYear()!=0 && getInventory().getPeriod()!=-1)
			periodStr.add("базовый");
		if (getInventory().getYear()!=0 && getInventory().getPeriod()==-1)
			periodStr.add("прошлый год");
		for (int i=1; i<n; i++)
			periodStr.add(i + " квартал");
		String initPeriod = (String)JOptionPane.showInputDialog(this,
				"Выберите исходный период",
				"Выбор источника", JOptionPane.PLAIN_MESSAGE,
				null, periodStr.toArray(), 0);
		if (initPeriod==null) return;
		int index = periodStr.indexOf(initPeriod);
		int res = 0;
		// Project maps to year 0 (copyToPeriod then turns period -1 into a project-year index),
		// base to this year's period -1, last year to the previous year's period -1, and a quarter
		// entry to this year with the quarter read from its first character.
		if ("проектный".equals(initPeriod))
			res = copyToPeriod(zeroEmission, 0, -1, selectSource);
		else if ("базовый".equals(initPeriod))
			res = copyToPeriod(zeroEmission, year, -1, selectSource);
		else if ("прошлый год".equals(initPeriod))
			res = copyToPeriod(zeroEmission, year-1, -1, selectSource);
		else {
			String kvs = initPeriod.substring(0,1);
			int kv = Integer.parseInt(kvs);
			res = copyToPeriod(zeroEmission, year, kv, selectSource);
		}
		getSourcesPanel().setInventory(getInventory());
		// The message appears only when copyToPeriod reports at least one copied source, while the
		// inventory is marked dirty in every case that reaches this point.
		if (res==1)
			getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
		getInventory().setDirty();
	}
	/**
	 * For a quarter the source period follows from the current one and needs no question: the
	 * previous quarter, the base for quarter 1, the sum of quarters 1–4 for period 0. Only a base
	 * or project inventory (period < 0) asks which year to copy from.
	 */
	protected void copyFromAnotherPeriod(boolean zeroEmission) throws WeldalinException {
		waitCursor();
		try {
			int year = getInventory().getYear();
			int period = -1;
			
			if (getInventory().getPeriod()<0) {
				int[] years;
				try {
					years = getController().getYears(getNuCode(), new String[]{getInventory().getRegion()}, false);
				} catch (DaoException e) {
					throw new WeldalinException(e);
				}
				// With no stored years at all the copy is refused with a user error.
				int n = years.length;
				if (n==0)
					throw new UserException("Нет исходных данных для копирования");
				for (int y : years)
					if (y==getInventory().getYear()) {
						n--;
						break;
					}
				boolean normExists = false;
				if (year>0)
					try {
						normExists = getController().normSPExists(getNuCode(), getInventory().getYear());
					} catch (DaoException e) {
						e.printStackTrace();
					}
				if (normExists)
					n++;
				// The list offers "Проектный" (plus "Нормативы на СП" when standards exist for
				// this year) for year 0, and "<year> базовый" / "<year> отчетный" for each other
				// year, skipping the current year. The preselected entry is the last listed year
				// smaller than the current one.
				List<String> yearList = new ArrayList<String>();
				String initYear = null;
				for (int y : years)
					if (y!=getInventory().getYear()) {
						if (y==0) {
							yearList.add("Проектный");
							if (normExists)
								yearList.add("Нормативы на СП");
						} else {
							yearList.add(y + " базовый");
							yearList.add(y + " отчетный");
						}
						if (getInventory().getYear()>y)
							initYear = ""+y;
					}
				initYear = (String)JOptionPane.showInputDialog(this,
						"Выберите исходный год",
						"Выбор года", JOptionPane.PLAIN_MESSAGE,
						null, yearList.toArray(), initYear);
				if (initYear==null) return;
				// "Проектный" maps to year 0 and "Нормативы на СП" to year -1, which copyToYear
				// reads as the standards inventory. Otherwise the first four characters give the
				// year and the word after the space gives period -1 for базовый or 0 for отчетный.
				if ("Проектный".equals(initYear))
					year = 0;
				else if ("Нормативы на СП".equals(initYear))
					year = -1;
				else {
					year = Integer.parseInt(initYear.substring(0,4));
					String periodStr = initYear.substring(5, initYear.length());
					period = periodStr.equals("базовый")?-1:0;
				}
			}
			if (getInventory().getPeriod()>1) {
				period = getInventory().getPeriod()-1;
				copyToPeriod(zeroEmission, year, period);
			} else if (getInventory().getPeriod()==1)
				copyToPeriod(zeroEmission, year, -1);
			else if (getInventory().getPeriod()==0)
				copySumPeriods(zeroEmission, year);
			else
				copyToYear(zeroEmission, year, period);
			getSourcesPanel().setInventory(getInventory());
			getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
			getInventory().setDirty();
		} finally {
			defaultCursor();
		}
	}
	protected void copyToYear(boolean zeroEmission, int year) throws WeldalinException {
		copyToYear(zeroEmission, year, -1);
	}

	/**
	 * Year -1 loads the standards inventory, year 0 the project one, any other year the regular
	 * inventory. All current sources are deleted, then each source of the other inventory gets its
	 * units and gas cleaning loaded and is cloned. The cloned units get id 0 and no methodics id,
	 * and units calculated by methodics become manual while keeping the methodics name.
	 */
	protected void copyToYear(boolean zeroEmission, int year, int period) throws WeldalinException {
		Inventory another = null;
		try {
			if (year == -1)
				another = getController().getInventoryForSP(getInventory().getYear(), period, getNuCode(), getInventory().getRegion());
			else if (year == 0)
				another = getController().getInventoryPerspective(getInventory().getYear(), period, getNuCode(), getInventory().getRegion());
			else
				another = getController().getInventory(year, period, getNuCode(), getInventory().getRegion());
			if (getInventory().getSources() != null) {
				while (getInventory().getSources().size() > 0)
					getInventory().deleteSource(0);
			}
			for (EmissionSource es : another.getSources()) {
				if (es.getEmissions() == null) {
					es.setEmissions(getController().getEmissionUnitsList(another, es));
				}
				if (es.getGasCleaningList() == null) {
					es.setGasCleaningList(getController().getGasCleaningList(
							another.getYear(),
							another.getPeriod(),
							another.getNuCode(),
							es.getNumber()));
				}
				EmissionSource newEs = es.clone();
				for (EmissionUnit eu : newEs.getEmissions()) {
					eu.setId(0);
					String methodicName = eu.getMethodicsName(); 
					eu.setMethodicsId(0);
					if (eu.getCalcKind() == CalcKind.methodics)
						eu.setCalcKind(CalcKind.manual);
					eu.setMethodicsName(methodicName);
				}
				// With zeroEmission the per-second and annual emissions and the concentration are
				// zeroed on the source and on every unit; the pollutant lists themselves stay.
				if (zeroEmission) {
					for (PollutantES p : newEs.getPollutants()) {
						p.setEmissionS(0.);
						p.setEmissionY(0.);
						p.setConc(0.);
					}
					for (EmissionUnit eu : newEs.getEmissions()) {
						for (IPollutantAir p : eu.getPollutants()) {
							p.setEmissionS(0.);
							p.setEmissionY(0.);
							p.setConc(0.);
						}
					}
				}
				getInventory().addSource(newEs);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	protected void copyToPeriod(boolean zeroEmission, int year, int period) throws WeldalinException {
		copyToPeriod(zeroEmission, year, period, false);
	}

	/**
	 * For year 0 the project inventory is loaded once to get its start year, and period becomes
	 * the task year − start year − 1, the project-year index; three years after the start gives
	 * period 2. Without source selection the current sources are deleted before the copy.
	 */
	protected int copyToPeriod(boolean zeroEmission, int year, int period,
			boolean selectSources) throws WeldalinException {
		Inventory another = null;
		int res = 0;
		try {
			if (year == 0) {
				another = getController().getInventory(year, period, getNuCode(), getInventory().getRegion());
				period = params.getYear() - another.getStartYear() - 1; 
			}
			another = getController().getInventory(year, period, getNuCode(), getInventory().getRegion());
			if (getInventory().getSources() != null && !selectSources) {
				while (getInventory().getSources().size() > 0)
					getInventory().deleteSource(0);
			}
			// Same quarter coefficient as FillKvData; the proportional share is used only when
			// both quarter dates are non-null, otherwise 0.25 stays.
			Double ki = 0.25;
			if (precisionModeProportion.isSelected()) {
				Date quartBegin = Utilities.getStartDateQuarter(period, year); 
				Date quartEnd = Utilities.getEndDateQuarter(period, year);
				if (quartBegin != null && quartEnd != null) {
					ki = Utilities.getPeriodCalc(quartBegin, quartEnd, year, 5);
				}
			}

			List<EmissionSource> selList = null;
			// With selection, the candidates are the other inventory's sources whose numbers are
			// not yet in the current inventory; a cancelled dialog gives null, so nothing is
			// copied and the result stays 0.
			if (selectSources) {
				Map<Integer, EmissionSource> sourcesMap = new HashMap<Integer, EmissionSource>(); 
				for (EmissionSource es : another.getSources()) {
					sourcesMap.put(es.getNumber(), es);
				}
				for (EmissionSource es : getInventory().getSources()) {
					sourcesMap.remove(es.getNumber());
				}
				List<EmissionSource> sourcesList = new ArrayList<EmissionSource>();
				sourcesList.addAll(sourcesMap.values());
				selList = selectSources(sourcesList);
			}
			else {
				selList = another.getSources();
			}
			if (selList != null) {
				for (EmissionSource es : selList) {
					// The source's cached units and gas cleaning are dropped before cloning, and
					// the units are loaded again from the other inventory for the clone.
					es.setEmissions(null);
					es.setGasCleaningList(null);
					EmissionSource newEs = es.clone();
					newEs.setEmissions(getController().getEmissionUnitsList(another, es));
					// Scaling applies only when copying from a non-quarter source (period < 1)
					// into a quarter; hours and, below, annual emissions are multiplied by the
					// coefficient, so 1000 hours with 0.25 become 250.
					if ((period < 1) && (getInventory().getPeriod() > 0))
						newEs.setHours((int)(newEs.getHours() * ki));
					if (zeroEmission) {
						for (PollutantES p : newEs.getPollutants()) {
							p.setEmissionS(0.);
							p.setEmissionY(0.);
							p.setPdvS(0.);
							p.setPdvY(0.);
							p.setConc(0.);
						}
						for (EmissionUnit eu : newEs.getEmissions()) {
							for (IPollutantAir p : eu.getPollutants()) {
								p.setEmissionS(0.);
								p.setEmissionY(0.);
								p.setConc(0.);
							}
						}
					}
					else if ((period < 1) && (getInventory().getPeriod() > 0)) {
						for (PollutantES p : newEs.getPollutants()) {
							if (p.getCode() != 703) {
								p.setEmissionY(Utilities.round(p.getEmissionY() * ki, precision));
								p.setPdvY(Utilities.round(p.getPdvY() * ki, precision));
							}
							else {
								p.setEmissionY(p.getEmissionY() * ki);
								p.setPdvY(p.getPdvY() * ki);
							}
						}
						for (EmissionUnit eu : newEs.getEmissions()) {
							for (IPollutantAir p : eu.getPollutants()) {
								if (p.getCode() != 703)
									p.setEmissionY(Utilities.round(p.getEmissionY() * ki, precision));
								else 
									p.setEmissionY(p.getEmissionY() * ki);
							}
						}
					}
					for (EmissionUnit eu : newEs.getEmissions()) {
						eu.resetNew();
						eu.setDirty();
					}
					getInventory().addSource(newEs);
					// The result becomes 1 as soon as one source is added, and
					// copyFromSelectPeriod uses it to decide whether to show the success message.
					res = 1;
				}
			}
		} catch (DaoException e) {
			res = 2;
			throw new WeldalinException(e);
		}
		updateChildPanel();
		return res;
	}

	/**
	 * Offers the given sources in a dialog owned by the enclosing window; returns the chosen
	 * sources on OK and null otherwise.
	 */
	protected List<EmissionSource> selectSources(List<EmissionSource> list) {
		Window w = SwingUtilities.getWindowAncestor(this);
		EmissionSourceDlg dlg = null;
		if (w instanceof Dialog)
			dlg = new EmissionSourceDlg((Dialog)w, list);
		else
			dlg = new EmissionSourceDlg((Frame)w, list);
		dlg.setVisible(true);
		if (dlg.isOk()) {
			return dlg.getSelectedList();
		}
		return null;
	}

	/**
	 * Clears the current sources and merges quarters 1 to 4 of the given year into the current
	 * inventory one after another through addInventory.
	 */
	protected void copySumPeriods(boolean zeroEmission, int year) throws WeldalinException {
		if (getInventory().getSources() != null) {
			while (getInventory().getSources().size() > 0)
				getInventory().deleteSource(0);
		}
		try {
			for (int period = 1; period <= 4; period++) {
				Inventory another = getController().getInventory(year, period, getNuCode(), getInventory().getRegion());
				addInventory(another, zeroEmission);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Sources are matched by number. A match adds its hours and annual emissions, while per-second
	 * emission and concentration are averaged with the running value, so quarters with 4, 2 and 6
	 * end at (3 + 6) / 2 = 4.5, not 4. A pollutant or unit pollutant not yet present is added as
	 * the other quarter's object. An unmatched source is cloned with freshly loaded units and
	 * appended to the sources list.
	 */
	private void addInventory(Inventory another, boolean zeroEmission) throws DaoException {
		for (EmissionSource es : another.getSources()) {
			EmissionSource newEs = getInventory().getSource(es.getNumber());
			if (newEs != null) {
				if (es.getEmissions() == null) {
					es.setEmissions(getController().getEmissionUnitsList(another, es));
				}
				newEs.setHours(newEs.getHours() + es.getHours());
				for (PollutantES p : es.getPollutants()) {
					PollutantES newPoll = newEs.getPollutant(p.getCode());
					if (newPoll == null)
						newEs.getPollutants().add(p);
					else {
						newPoll.setEmissionY(newPoll.getEmissionY() + p.getEmissionY());
						newPoll.setEmissionS((newPoll.getEmissionS() + p.getEmissionS()) / 2.);
						newPoll.setConc((newPoll.getConc() + p.getConc()) / 2.);
					}
				}
				for (EmissionUnit eu : es.getEmissions()) {
					for (IPollutantAir p : eu.getPollutants()) {
						// Units are matched through indexOf on the merged source's unit list, so
						// the units' equals decides the pairing; a unit without a match is
						// skipped.
						int i = newEs.getEmissions().indexOf(eu);
						if (i >= 0) {
							EmissionUnit newEu = newEs.getEmissions().get(i);
							IPollutantAir newPoll = newEu.getPollutant(p.getCode());
							if (newPoll == null)
								newEu.getPollutants().add(p);
							else {
								newPoll.setEmissionY(newPoll.getEmissionY() + p.getEmissionY());
								newPoll.setEmissionS((newPoll.getEmissionS() + p.getEmissionS()) / 2.);
								newPoll.setConc((newPoll.getConc() + p.getConc()) / 2.);
							}
						}
					}
				}
			}
			else {
				es.setGasCleaningList(null);
				es.setEmissions(null);
				newEs = es.clone();
				newEs.setEmissions(getController().getEmissionUnitsList(another, es));
				getInventory().getSources().add(newEs);
			}
			if (zeroEmission) {
				for (PollutantES p : newEs.getPollutants()) {
					p.setEmissionS(0.);
					p.setEmissionY(0.);
					p.setConc(0.);
				}
				for (EmissionUnit eu : newEs.getEmissions()) {
					for (IPollutantAir p : eu.getPollutants()) {
						p.setEmissionS(0.);
						p.setEmissionY(0.);
						p.setConc(0.);
					}
				}
			}
			for (EmissionUnit eu : newEs.getEmissions()) {
				eu.resetNew();
				eu.setDirty();
			}
			getInventory().addSource(newEs);
		}
	}

	/**
	 * Each command string set on a menu item or button is mapped to its handler here, and checked
	 * exceptions are shown as errors. Table 6.4 and 6.5 reuse the section 3 and 4 builders with
	 * other templates, and commands not listed fall through to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("gas_cleaning".equals(e.getActionCommand())) {
			try {
				showGasCleaning();
			}
			catch (DaoException e1) {
				showError(e1);
			}
		}
		else if ("diagram".equals(e.getActionCommand())) {
			showDiagramMenu();
		}
		else if ("permission".equals(e.getActionCommand())) {
			showPermissions();
		}
		else if ("print_title".equals(e.getActionCommand())) {
			printTitlePage();
		}
		else if ("print1".equals(e.getActionCommand())) {
			print1Page();
		}
		else if ("print2".equals(e.getActionCommand())) {
			print2Page();
		}
		else if ("printSources".equals(e.getActionCommand())) {
			printSourcesPage();
		}
		else if ("print3".equals(e.getActionCommand())) {
			print3Page("b303i.jdbr");
		}
		else if ("print4".equals(e.getActionCommand())) {
			print4Page("b304i.jdbr");
		}
		else if ("print5".equals(e.getActionCommand())) {
			print5Page();
		}
		else if ("print21".equals(e.getActionCommand())) {
			print21Page();
		}
		else if ("print22".equals(e.getActionCommand())) {
			print22Page();
		}
		else if ("print23".equals(e.getActionCommand())) {
			print23Page();
		}
		else if ("printNS61".equals(e.getActionCommand())) {
			printNS61Page();
		}
		else if ("printNS63".equals(e.getActionCommand())) {
			printNS63Page();
		}
		else if ("printNS21".equals(e.getActionCommand())) {
			printNS21Page();
		}
		else if ("print352_1.1".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_11Page());
		}
		else if ("print352_1.2".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_12Page());
		}
		else if ("print352_1.3".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_13Page());
		}
		else if ("print352_2.1".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_21Page());
		}
		else if ("print352_3.1".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_31Page());
		}
		else if ("print352_3.2".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_32Page());
		}
		else if ("print352_3.3".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_33Page());
		}
		else if ("print352_3.4".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_34Page());
		}
		else if ("print352_3.5".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_35Page());
		}
		else if ("print352_3.6".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_36Page());
		}
		else if ("print352_3.7".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_37Page());
		}
		else if ("print4_1".equals(e.getActionCommand())) {
			print41Page();
		}
		else if ("print6_3".equals(e.getActionCommand())) {
			print63Page();
		}
		else if ("print6_4".equals(e.getActionCommand())) {
			print3Page("table6_4.jdbr");
		}
		else if ("print6_5".equals(e.getActionCommand())) {
			print4Page("table6_5.jdbr");
		}
		else if ("negativReport".equals(e.getActionCommand())) {
			printNegativReportPage();
		}
		else if ("diagram1".equals(e.getActionCommand())) {
			showDiagram1();
		}
		else if ("diagram2".equals(e.getActionCommand())) {
			showDiagram2();
		}
		else if ("show_monit".equals(e.getActionCommand())) {
			try {
				showMonit();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("show_pod1".equals(e.getActionCommand())) {
			try {
				showPod1();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("show_pod2".equals(e.getActionCommand())) {
			try {
				showPod2();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("show_pod3".equals(e.getActionCommand())) {
			try {
				showPod3();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("select_workshop".equals(e.getActionCommand())) {
			getSourcesPanel().selectWorkshop(currentSource);
		}
		else if ("f2tp".equals(e.getActionCommand())) {
			try {
				showF2tp();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("emiss5year".equals(e.getActionCommand())) {
			try {
				showEmiss5Year();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("copy_full".equals(e.getActionCommand())) {
			try {
				getSourcesPanel().copySourceFull();
			} catch (DaoException e1) {
				showError(e1);
			}
		}
		else if ("copy_period".equals(e.getActionCommand())) {
			try {
				copyFromAnotherPeriod(false);
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("copy_select_source_sel_period".equals(e.getActionCommand())) {
			try {
				copyFromSelectPeriod(false, true);
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("copy_sel_period".equals(e.getActionCommand())) {
			try {
				copyFromSelectPeriod(false);
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("copy0_period".equals(e.getActionCommand())) {
			try {
				copyFromAnotherPeriod(true);
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("emissionmode".equals(e.getActionCommand())) {
			try {
				showEmissionModes();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("workshopmode".equals(e.getActionCommand())) {
			try {
				showWorkshopModes();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("calc_sedFactor".equals(e.getActionCommand())) {
			recalcSedFactor();
		}
		else if ("show_idpanel".equals(e.getActionCommand())) {
			showIdPanel();
		}
		else if ("fill_year".equals(e.getActionCommand())) {
			try {
				FillYearPeriod();
			}
			catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("printControls".equals(e.getActionCommand())) {
			printControlList();
		}
		else if ("fill_control_period_project".equals(e.getActionCommand())) {
			fillControlPeriod(true);
		}
		else if ("fill_control_period_base".equals(e.getActionCommand())) {
			fillControlPeriod(false);
		}
		else if ("copy_sources".equals(e.getActionCommand())) {
			copySources();
		}
		else if ("fillYears1".equals(e.getActionCommand())) {
			fillReportYears(1);
		}
		else if ("fillYears2".equals(e.getActionCommand())) {
			fillReportYears(2);
		}
		else if ("fillYears3".equals(e.getActionCommand())) {
			fillReportYears(3);
		}
		else
			super.actionPerformed(e);
	}

	private void copySources() {
		Window owner = SwingUtilities.getWindowAncestor(this);
		CopySourceDlg dlg = null;
		if (owner instanceof Dialog)
			dlg = new CopySourceDlg((Dialog)owner, getInventory());
		else 
			dlg = new CopySourceDlg((Frame)owner, getInventory());
		dlg.setVisible(true);
	}

	/**
	 * The permission list is created once and listens to this panel for task events; its
	 * "Inventory" property changes reach propertyChange, which can replace the inventory shown
	 * here. Later calls only make its window visible again.
	 */
	protected void showPermissions() {
		try {
			if (permPanel == null) {
				permPanel = new PermissionListPanel(getTaskView(),
						getController().getPermissionController(), false, false, isEditable(),
						inventory);
				permPanel.addTaskPanelListener(this);

				permPanel.addPropertyChangeListener("Inventory", this);
				JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			}
			else {
				Window w = SwingUtilities.getWindowAncestor(permPanel);
				w.setVisible(true);
			}
		}
		catch (Exception e1) {
			showError(e1);
		}
	}
	
	/**
	 * Builds the negative-impact report for the task's parameters from the project data by year of
	 * this inventory's nature user only.
	 */
	protected void printNegativReportPage() {
		NegativImpact report = new NegativImpact();
		report.setParam(getTaskParams());
		List<String> nuCodes = new ArrayList<String>();
		nuCodes.add(getInventory().getNuCode());
		report.getReport(report.getProjectReportData_Year(nuCodes), true);
	}

	/**
	 * kind 1 copies project year -1 into indices 0 and up, kind 2 copies the current project year
	 * into every other index from -1 up, and kind 3 copies the current year into the later
	 * indices. Targets run up to but not including projectLength − 1, so with length 5 and current
	 * index 1, kind 3 fills indices 2 and 3.
	 */
	protected void fillReportYears(int kind) {
		int initYear, year1, year2; 
		if (kind == 1) {
			initYear = -1;
			year1 = 0;
			year2 =	getInventory().getProjectLength() - 1;
		}
		else if (kind == 2) {
			initYear = getInventory().getPeriod();
			year1 = -1;
			year2 =	getInventory().getProjectLength() - 1;
		}
		else {
			initYear = getInventory().getPeriod();
			year1 =	getInventory().getPeriod() + 1;
			year2 =	getInventory().getProjectLength() - 1;
		}
		try {
			int year = getInventory().getYear();
			Inventory initInv = getController().getInventoryWithNorm(0, initYear, getNuCode(), getInventory().getRegion());
			for (int period = year1; period < year2; period++) {
				if (period != initYear) {
					Inventory newInv = 
						getController().getInventory(year, period, getNuCode(), getInventory().getRegion());
					if (newInv.getSources() != null) {
						while (newInv.getSources().size() > 0)
							newInv.deleteSource(0);
					}
					// Each target inventory is emptied and then receives the source inventory's
					// own source objects with freshly loaded units marked dirty, and is saved at
					// once.
					for (EmissionSource es : initInv.getSources()) {
						newInv.addSource(es);
						es.setEmissions(getController().getEmissionUnitsList(initInv, es));
						if (es.getEmissions() != null)
							for (EmissionUnit eu : es.getEmissions())
								eu.setDirty();
					}
					getController().update(newInv);
				}
			}
		}
		catch (DaoException e) {
			showError(e);
			return;
		}
		// Reload and refresh happen only when every DAO call succeeded; on the first error the
		// method shows it and returns.
		reloadInventory(params);
		updateChildPanel();
		getTaskView().getTaskShell().showMessage(this, 
		"Перенос данных успешно завершен.");
	}//Выбор пермишенов
    

	/**
	 * Copies only the control period of each unit pollutant, from the project inventory (year 0)
	 * or this year's base, both at period -1. The other inventory is indexed as source number →
	 * unit number → pollutant code, and only triples present on both sides are updated.
	 */
	private void fillControlPeriod(boolean project){
		Inventory another=null;
        int period=-1;
		int year=project?0:getInventory().getYear();
		try {
			Map<Integer, Map<String, Map<Integer, IPollutantAir>>> map=new HashMap<Integer, Map<String, Map<Integer,IPollutantAir>>>();			
			another = getController().getInventory(year, period, getNuCode(), getInventory().getRegion());
			for(EmissionSource source:another.getSources()){
				
				Map<String, Map<Integer, IPollutantAir>> sourceMap=new HashMap<String, Map<Integer,IPollutantAir>>();
				map.put(source.getNumber(), sourceMap);
				for(EmissionUnit unit:source.getEmissions()){
					Map<Integer, IPollutantAir> polls=new HashMap<Integer, IPollutantAir>();
					sourceMap.put(unit.getNumber(), polls);
					for(IPollutantAir poll:unit.getPollutants()){
						polls.put(poll.getCode(), poll);
					}
				}
			}
			for(EmissionSource source:getInventory().getSources()){
				Map<String, Map<Integer, IPollutantAir>> sourceMap=map.get(source.getNumber());
				if(sourceMap!=null){
					for(EmissionUnit unit:source.getEmissions()){
						Map<Integer, IPollutantAir> polls=sourceMap.get(unit.getNumber());
						if(polls!=null){
							for(IPollutantAir poll:unit.getPollutants()){
								IPollutantAir sPoll=polls.get(poll.getCode());
								if(sPoll!=null){
									((PollutantAir)poll).setControlPeriod(sPoll.getControlPeriod());
								}
							}
						}
					}
				}
			}
			revalidate();
			repaint();
		} catch (DaoException e) {
			showError(e);
			return;
		}
		
		
		// The message is shown and the inventory is marked dirty only when the DAO calls succeed.
		getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
		getInventory().setDirty();
		
	}
	
	
	/**
	 * Every source recomputes its settling factors with updateSedFactor(true), after which the
	 * pollutant table is refreshed and save is enabled.
	 */
	private void recalcSedFactor() {
		for(EmissionSource es:getInventory().getSources()) {
			es.updateSedFactor(true);
		}
		getPollPanel().revalidate();
		getPollPanel().repaint();
		getSaveAction().setEnabled(true);
	}
	
	/**
	 * The id panel is built once per card, and a new dialog owned by the enclosing window shows it
	 * on each call.
	 */
	private void showIdPanel() {
		Window owner = SwingUtilities.getWindowAncestor(this);
		JViewDialog dlg;
		if (owner instanceof Dialog) {
			dlg = new JViewDialog((Dialog)owner, getIdPanel());
		} else {
			dlg = new JViewDialog((Frame)owner, getIdPanel());
		}
		dlg.setVisible(true);	
	}
	
	private EmissionSourceIdPanel getIdPanel() {
		if(idPanel == null) {
			idPanel = new EmissionSourceIdPanel(getTaskView(), getNuCode());
		}		
		return idPanel;
	}
	
	
	/**
	 * Needs a selected source; its emission modes are loaded first when not cached, and a DAO
	 * error stops the method. After the dialog's setVisible returns, pollutant changes made in the
	 * panel lead to the offer to replace source emissions with the mode totals.
	 */
	private void showEmissionModes() throws WeldalinException {
		
		if (currentSource==null) return;
		if (currentSource.getEmissionModes() == null) {
			try {					
				currentSource.setEmissionModes(getController().getEmissionModes(getNuCode(), getInventory().getYear(), getInventory().getPeriod(), currentSource.getNumber()));
			} catch (DaoException e) {
				showError(e);
				return;
			}
		}
		EmissionModePanel wp = new EmissionModePanel(getTaskView(), getController(), getInventory(), currentSource);
		Window owner = SwingUtilities.getWindowAncestor(this);
		JViewDialog dlg;
		if (owner instanceof Dialog) {
			dlg = new JViewDialog((Dialog)owner, wp);
		} else {
			dlg = new JViewDialog((Frame)owner, wp);
		}
		dlg.setVisible(true);
		if(wp.isPollutantDirty()) {
			sumPollutantsFromModes(currentSource);
		}
	}
	
	private void showWorkshopModes() throws WeldalinException {
		WorkshopModePanel wp = new WorkshopModePanel(getTaskView(), getController());
		
		Window owner = SwingUtilities.getWindowAncestor(this);
		JViewDialog dlg;
		if (owner instanceof Dialog) {
			dlg = new JViewDialog((Dialog)owner, wp);
		} else {
			dlg = new JViewDialog((Frame)owner, wp);
		}
		dlg.setVisible(true);
	}
	

	
	/**
	 * Replaces the source's pollutant emissions with the totals of its modes only on a YES answer,
	 * then refreshes the pollutant table.
	 */
	private void sumPollutantsFromModes(EmissionSource source) {
		if(JOptionPane.showConfirmDialog(this,
				"Заменить выбросы по источнику выброса " + source + " на \n выбросы по режимам выбросов?",
				"Внимание",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			source.pollutantsFromModes();
			getPollPanel().update();
		}
	}
	
	
	/**
	 * The project-years fill submenu is shown only when the inventory has yearly source data; the
	 * getter builds it even for a read-only card, where the service menu does not contain it.
	 */
	@Override
	protected void updateParamPanel() {
		super.updateParamPanel();
		getFillReportYears().setVisible(getInventory().isYearsSourceData());
	}
	
	

	/**
	 * After the superclass handles the event, the hidden panel is identified by identity. Diagram
	 * fields are only cleared, payment and permission windows are unregistered and disposed,
	 * standards windows are hidden, and anything else is treated as a registered child through
	 * closeChildPanel. Clearing the field makes the next show call build a new window.
	 */
	@Override
	public void panelHide(TaskPanelEvent e) {
		super.panelHide(e);
		if(e.getSource() == diagram1Panel) {
			diagram1Panel = null;
		} else if(e.getSource() == diagram2Panel) {
			diagram2Panel = null;
		} else if(e.getSource() == paymentDecl) {
			paymentDecl.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(paymentDecl);
			if(w != null) {
				w.dispose();
			}
			paymentDecl = null;
		} else if(e.getSource() == paymentDeclPNG) {
			paymentDeclPNG.removeTaskPanelListener(this);			
			Window w = SwingUtilities.getWindowAncestor(paymentDeclPNG);
			if(w != null) {
				w.dispose();
			}
			paymentDeclPNG = null;		
		} else if(e.getSource() == paymentDeclPNGTask) {
			paymentDeclPNGTask.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(paymentDeclPNGTask);
			if(w != null) {
				w.dispose();
			}
			paymentDeclPNGTask= null;
	} else if(e.getSource() == normativPanel) {
        if(normativPanel.getOwner() != null) {
            normativPanel.getOwner().setVisible(false);
        }
		normativPanel = null;
    } else  if(e.getSource() == permissionNormativPanel) {
        if(permissionNormativPanel.getOwner() != null) {
            permissionNormativPanel.getOwner().setVisible(false);
        }
        permissionNormativPanel = null;
    }else if(e.getSource() == permPanel){
		permPanel.removeTaskPanelListener(this);
		Window w = SwingUtilities.getWindowAncestor(permPanel);
		if(w != null) {
			w.dispose();
		}
		permPanel = null;		
	} else {
			closeChildPanel(e.getSource());			
		}

	}
	
	private void sumPollutantsFromUnits(EmissionSource source) {
		sumPollutantsFromUnits(source, true);
	}	
	
	/**
	 * A source flagged isKHA is never recalculated, with or without the question; for others quest
	 * decides whether the user must confirm. Missing units are loaded through
	 * InventoryControllerBean, so the controller has to be that implementation. A load error is
	 * only printed and the recalculation still runs.
	 */
	private void sumPollutantsFromUnits(EmissionSource source,boolean quest) {
		boolean recalculate=!source.isKHA();
		if(quest && recalculate) {
			recalculate = JOptionPane.showConfirmDialog(this,
			  "Заменить выбросы по источнику выбросов №" + source.getNumber() + " на \n"
			  + " выбросы по источникам выделения?",
			  "Внимание",
			  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}
		if(recalculate) {
			if (source.getEmissions()==null) {
				try {
					source.setEmissions(((InventoryControllerBean)getController()).getFullEmissionUnitsList(getInventory().getYear(), getInventory().getPeriod(), getInventory().getNuCode(), source.getNumber()));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			source.pollutantsFromUnits();
			getInventory().setDirty();
			getPollPanel().update();
		}
	}
	
	/**
	 * One row of table НС-2.1. The gas-cleaning text is taken from the source's gas-cleaning units
	 * that treat the row's pollutant code; when several do, the last one in the list wins.
	 */
	public static class EmissionNS21 {
		
		public EmissionSource source;
		public EmissionUnit unit;
		public WorkMode workmode;
		
		private IPollutantAir unitPollutant;
		private IPollutantAir wmPollutant;
		private String gasCleaning;
		
		public EmissionNS21(EmissionSource source, EmissionUnit unit, IPollutantAir unitPollutant, WorkMode workmode, IPollutantAir wmPollutant) {
			this.source = source;
			this.unit = unit;
			this.unitPollutant = unitPollutant;
			this.workmode = workmode;
			this.wmPollutant = wmPollutant;
			if(getPollutant() != null && source.getGasCleaningList() != null) {
				for(GasCleaning gc: source.getGasCleaningList()) {
					if(gc.getPollutant(getPollutant().getCode()) != null){
						this.gasCleaning = gc.toString();
					}
				}
			}
		}
		
		
		/**
		 * The work mode's pollutant takes priority over the unit's; in the default-mode rows both
		 * are the same object.
		 */
		public IPollutantAir getPollutant() {
			return wmPollutant != null ? wmPollutant : unitPollutant;
		}
		
		/**
		 * The annual value always comes from the unit's pollutant, rounded to 8 decimals, and is 0
		 * when the unit has no pollutant of that code.
		 */
		public double getEmissionY() {
			return Utilities.round(unitPollutant != null ? unitPollutant.getEmissionY() : 0, 8);
		}
		
		public String getGasCleaning() {
			return gasCleaning;
		}
		
		public int getArea() {
			return source.getArea();
		}
	
	}
	
	/**
	 * Check-box menu item labelled with the given PG_ZV's name and holding that object, which
	 * setPG can later replace.
	 */
	public class PGCBMenuItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 1L;
		
		private PG_ZV pg;
		public PGCBMenuItem(PG_ZV pg) {
			super(pg.getName());
			this.pg = pg;
		}
		
		public void setPG(PG_ZV pg) {
			this.pg = pg;
		}
		
		public PG_ZV getPG() {
			return this.pg;
		}
	}
	
	/**
	 * Check-box item for a danger class; 0 is labelled "Все" and any other value "<n> класс".
	 */
	public class DangerMenuItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 1L;
		
		private Integer dangerClass;
		public DangerMenuItem(int dangerClass) {
			super(dangerClass==0 ? "Все" : "" + dangerClass + " класс");
			this.dangerClass = new Integer(dangerClass);
		}
		
		public Integer getDangerClass() {
			return this.dangerClass;
		}
	}	
	
	/**
	 * A new Inventory in the event replaces the one shown; any other value only repaints the
	 * pollutant table. In both cases the save action follows the inventory's dirty flag.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
			if("Inventory".equals(arg0.getPropertyName())) {
				if(arg0.getNewValue() != null && arg0.getNewValue() instanceof Inventory) { 
					setInventory((Inventory)arg0.getNewValue());
				} else {
					getPollPanel().revalidate();
					getPollPanel().repaint();
				}
				getSaveAction().setEnabled(getInventory().isDirty());
			}
		}
	
	/** * Register a InventoryChangeListener object */
	public void addInventoryChangeListener(InventoryChangeListener x) {
		if(listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(InventoryChangeListener.class, x);
	}

	/**
	 * 	* Remove a InventoryChangeListener object
	 */
	public void removeInventoryChangeListener(InventoryChangeListener x) {
		if(listenerList != null) {
			listenerList.remove(InventoryChangeListener.class, x);
		}
	}

	protected void fireInventoryChangeListenerChanged(Inventory inventory) {
		if(listenerList==null) return;
		Object[] listeners = listenerList.getListenerList();
		InventoryChangeEvent e = new InventoryChangeEvent(inventory);
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == InventoryChangeListener.class) {
				((InventoryChangeListener) listeners[i + 1]).InventoryChange(e);
			}
		}
	}
	
	/**
	 * Change listeners are told only after the superclass reports a successful save.
	 */
	@Override
	public boolean save() {		
		if(super.save()){
			fireInventoryChangeListenerChanged(getInventory());
			return true;	
		}else {
			return false;
		}
		
	}
	

	/**
	 * Confirms the current choice to the selecting controller, stores the result according to the
	 * select mode, and closes the form.
	 */
	@Override
	protected Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new InventoryBaseAction("end_select") {
				
				@Override
				public void actionPerformed(ActionEvent e) {	
					selectedController.getSelectData().setOk();
					// select mode bit 0x1: single data, bit 0x10: result as object list
					if ((selectedController.getSelectData().getSelectMode() & 1) == 0) {
						// Multi-select: the marked sources are collected, and the current source
						// stands in when none is marked. In string form the numbers are joined by
						// CRLF, each followed by ";<nature-user id>" when the source belongs to
						// another nature user than the task's, so marked sources 3 and 7, with 7
						// owned by another user, give "3", CRLF, "7;<id>".
						String result="";
						if((selectedController.getSelectData().getSelectMode() & 0x10)!=0) {
							List<Object> list = new ArrayList<Object>();
							for (EmissionSource es : inventory.getSources()) {
								if(es.isMarked()){
									list.add(es);
								}
							}
							if(list.isEmpty()) {
								list.add(currentSource);
							}
							selectedController.getSelectData().setResultList(list);
						} else {
							for (EmissionSource es : inventory.getSources()) {
								if(es.isMarked()) {
									result = result +(!"".equals(result)?"\r\n":"")+es.getNumber()+(es.getNatureUser().getId()!=params.getNuCode()?(";"+es.getNatureUser().getId()):"");
								}
							}
							if("".equals(result)) {
								selectedController.getSelectData().setResult(currentSource.getNumber()+(currentSource.getNatureUser().getId()!=params.getNuCode()?(";"+currentSource.getNatureUser().getId()):""));
							} else {
								selectedController.getSelectData().setResult(result);
							}
						}
					} else {
						currentSource.getNatureUser().getId();
						log.debug(" return singleData " + currentSource.getNumber());
						// In list form the result is the current source followed by the selected
						// emission unit of the units tab, when one is selected; the unit is added
						// to the same list after it has been handed to the controller.
						if((selectedController.getSelectData().getSelectMode() & 0x10)!=0) {
							List<Object> list = new ArrayList<Object>();
							list.add(currentSource);							
							selectedController.getSelectData().setResultList(list);
							if(getSourceUnit().currentEmission!=null) {
								list.add(getSourceUnit().currentEmission);
							}
							
						} else {
							selectedController.getSelectData().setResult(currentSource.getNumber()+(currentSource.getNatureUser().getId()!=params.getNuCode()?(";"+currentSource.getNatureUser().getId()):""));
						}
					}
					
					closeForm();
				}
			};
		}
		return selectAction;
	}

}
