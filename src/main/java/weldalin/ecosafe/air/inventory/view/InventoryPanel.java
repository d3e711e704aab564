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
  
  private List<EmissionSourceChild> childPanels = new ArrayList<EmissionSourceChild>();
 
  private static final Logger log = LoggerFactory.getLogger(InventoryPanel.class); 
  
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
	
	protected int precision = 3;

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
   * Opens a card with no given inventory; passes null on to the three-argument constructor, which
   * the base class treats as a new card.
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
      // Base construction runs first, so the shell-link flag is set only after the inherited panel
      // state exists.
      super(taskView, controller, inventory); 
    setShellLink(isShellLink);
  } 
	
  public InventoryPanel(TaskView taskView){
		super(taskView);
	}
	
	@Override
	public boolean canClose() {
     	// Child windows are torn down only when the base class agrees to close; on false every
     	// diagram, declaration and normative panel stays open and referenced.
     	boolean b = super.canClose();
     	if(b){//если OK, то закрываем дочерние окна
     		// Each tab saves its own properties before the views are removed, so settings are
     		// written while the tabs still exist.
     		for(InventoryChildPanel item: getTabChildPanelList()){
     			item.saveProperties();
     		}     		
     		
     		if(diagram1Panel!=null){
     			getTaskView().getTaskShell().removeView(diagram1Panel);
     			diagram1Panel = null;
     		}
     		if(diagram2Panel!=null){
     			getTaskView().getTaskShell().removeView(diagram2Panel);
     			diagram2Panel = null;
     		}
     		// Listener removal comes before dispose so a closing declaration panel does not call
     		// back into this panel while it is being shut down.
     		if(paymentDecl!=null){
     			paymentDecl.setVisible(false);
     			paymentDecl.removeTaskPanelListener(this);
     			// The declaration may not be inside a window yet; getWindowAncestor then returns
     			// null, hence the check before dispose.
     			Window w = SwingUtilities.getWindowAncestor(paymentDecl);
     			if(w!=null)
     				w.dispose();
     			// Fields are cleared so a later open builds a fresh panel instead of reusing a
     			// disposed one.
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
     		// Normative panels are only hidden, not disposed, and are then dropped from this
     		// panel.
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
					// Changes with no selected source are ignored; the combo just shows its last
					// value.
					if (currentSource != null) {
						// Index 0 means process emissions and index 1 fuel burning, matching the
						// order of the two addItem calls; reordering the items breaks this
						// mapping.
						int old = currentSource.isBoiler() ? 1 : 0;
						// Comparing with the stored flag keeps programmatic reselection of the
						// same value from marking the source and inventory dirty.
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
			// Items follow the declaration order of EmissionSource.Kind, so index 0 is its first
			// constant.
			kindBox.setSelectedIndex(0);
			kindBox.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (currentSource != null) {
						// The selected item is compared by equals so that filling the box from the
						// current source does not set the dirty flags.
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
						// Index 0 is stationary and 1 mobile, following the addItem order.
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
	
	@Override
	protected JToolBar createToolBar() {
 		JToolBar toolBar = super.createToolBar();
        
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
		// Menu zone 1.0 makes the whole button open the normative menu, since this button has no
		// action of its own.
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

		// The filter button is added only when it is non-null.
		JToggleButton filterButton = getFilterButton();
		if (filterButton != null)
			toolBar.add(filterButton);
		return toolBar;
	}

	private JMenuButton getPaymentMenuButton() {
		if (paymentMenuButton == null) {
			paymentMenuButton = new JMenuButton();
			// Like the normative button, the whole area opens the payment menu; the button starts
			// disabled and is enabled elsewhere.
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
			// The filter window is built on each call, since the field is cleared after it closes;
			// list items are loaded into the inventory first so the filter set can offer them.
			if (filterWindow == null) {
			  ((InventoryDetails)getInventory()).addListItems(); 
				filterWindow = new FilterSetWindow(getInventory().getFilterSet());
				filterWindow.setViewPosControl(filterTButton);
			}
			// Modal display blocks here until the user closes the window, so the result can be
			// read right after.
			filterWindow.setModal(true);
			filterWindow.setVisible(true);
			if (filterWindow.isOk()) {
				setFilter();
			}
			// The toggle state always follows the filter set, even after Cancel, because clicking
			// the toggle flips it regardless of the outcome.
			getFilterButton().setSelected(getInventory().getFilterSet().isOn());
			filterWindow = null;
			updateCountLabel();
		}
	}

	private void setFilter() {
		if (getInventory() != null) {
			// The old filter result is cleared before updateFilter reloads sources, so the table
			// is rebuilt from the new filter set.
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

	private void showLegendWindow() {
		// Unlike the filter window, the legend window is kept and reused after the first call.
		if (legendWindow == null) {
			ColorSet cSet = getInventory().getColorSet();
			// Older color sets lack the pollutant-regulation legend; it is added once, under map
			// key 0, so later calls find it and skip this.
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
			// Only a confirmed legend change repaints the pollutant panel's colors.
			getPollPanel().updateColorLegend();
		}
	}

	protected void updateFilter() {
		// Sources are re-read with the filter applied before the table gets the inventory, so the
		// table shows the filtered list.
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

  protected void showControlPanel() {
		// The wait cursor is always restored in finally, even when building the panel throws.
		waitCursor();
		ControlUnitsPanel panel;
		try {
			// One control window per inventory: an existing child panel is brought forward instead
			// of opening a second one.
			panel = (ControlUnitsPanel) findChildPanel(ControlUnitsPanel.class, null);
			if (panel == null) {
				panel = new ControlUnitsPanel(getTaskView(), (InventoryController) getController(), getInventory());
				panel.addTaskPanelListener(this);
				panel.addDirtyListener(this);
				addChildPanel(panel);
				new JViewFrame(panel).setVisible(true);
			} else {
				// Hiding and then showing the owner window lifts it above other windows before it
				// takes focus.
				panel.getOwner().setVisible(false);
				panel.getOwner().setVisible(true);
				panel.getOwner().requestFocus();
			}
		} finally {
			defaultCursor();
		}
	}

  /**
   * This hidden control panel is separate from the framed one shown by showControlPanel; it is
   * created once and reports source selection and dirty changes to this panel.
   */
  protected ControlUnitsPanel getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new ControlUnitsPanel(getTaskView(), (InventoryController) getController(), getInventory());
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

}
