/*
 * Builds the Swing panel for one calculation variant: a toolbar with the variant picker and report
 * button, an info line, an optional period box, and tabs for the inventory, settings, a map and
 * its report, plus a quota map and report in summary mode. Map panels start from a Properties set
 * stored per variant or from the bundled map.properties; loadProperties copies it into this
 * panel's fields and static loader settings, then addEmissionSourceProperties adds the OpenMap
 * components and layers. save writes the same settings back through the MapController. A variant
 * switch runs loadCalcVariant, which rebuilds the tabs, and each tab change runs changeTab.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator.Season;
import weldalin.air.ond86.ResultPollutant;
import weldalin.air.ond86.WindSettings;
import weldalin.air.ond86.WindSettings.SpeedKind;
import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.view.InventoryResources;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.ecosafe.meteochar.view.MeteocharPanel;
import weldalin.map.CalcVariant;
import weldalin.map.LayerHandler;
import weldalin.map.MapController;
import weldalin.map.air.PropertyHandler;
import weldalin.map.event.DistanceMouseMode;
import weldalin.map.event.NavMouseMode;
import weldalin.map.event.PanMouseMode;
import weldalin.map.event.SelectMouseMode;
import weldalin.map.gui.GoToMenu;
import weldalin.map.gui.LayerAddPanel;
import weldalin.map.gui.LayerToolPanel;
import weldalin.map.gui.LayersPanel;
import weldalin.map.gui.OMGraphicDeleteTool;
import weldalin.map.gui.ToolPanel;
import weldalin.map.gui.ZoomPanel;
import weldalin.map.layer.BaseEditorLayer;
import weldalin.map.layer.DrawingEditorTool;
import weldalin.map.layer.JZoneLayer;
import weldalin.map.layer.OMDrawingTool;
import weldalin.map.layer.OZoneLayer;
import weldalin.map.layer.PZoneLayer;
import weldalin.map.layer.SzzLayer;
import weldalin.map.layer.calcarea.CalcAreaLayer;
import weldalin.map.layer.calcarea.CalcAreaRectLoader;
import weldalin.map.layer.compass.CompassLayer;
import weldalin.map.layer.edit.HousesLayer;
import weldalin.map.layer.edit.ScalingRasterLoader;
import weldalin.map.layer.points.OMCalcPointLoader;
import weldalin.map.layer.points.OMControlPoint;
import weldalin.map.layer.points.OMHousePointLoader;
import weldalin.map.layer.points.OMJZonePointLoader;
import weldalin.map.layer.points.OMOZonePointLoader;
import weldalin.map.layer.points.OMPZonePointLoader;
import weldalin.map.layer.points.OMSzzPointLoader;
import weldalin.map.layer.points.OMUserPointLoader;
import weldalin.map.layer.points.PointsDrawingEditorTool;
import weldalin.map.layer.points.PointsLayer;
import weldalin.map.layer.printbounds.PrintBoundsLayer;
import weldalin.map.layer.printbounds.PrintEditorTool;
import weldalin.map.layer.sources.ESDrawingEditorTool;
import weldalin.map.layer.sources.ESDrawingTool;
import weldalin.map.layer.sources.ESLineLoader;
import weldalin.map.layer.sources.ESPointLoader;
import weldalin.map.layer.sources.ESRectLoader;
import weldalin.map.layer.sources.EmissionSourceLayer;
import weldalin.map.proj.UTMProjection;
import weldalin.map.proj.UTMProjectionLoader;
import weldalin.map.tools.drawing.AMRectLoader;
import weldalin.map.tools.drawing.HouseRectLoader;
import weldalin.map.tools.drawing.OMCircleLoader;
import weldalin.map.tools.drawing.OMDistanceLoader;
import weldalin.map.tools.drawing.OMLineLoader;
import weldalin.map.tools.drawing.OMPointLoader;
import weldalin.map.tools.drawing.OMPolyLoader;
import weldalin.map.tools.drawing.OMRectLoader;
import weldalin.map.tools.drawing.OMSplineLoader;
import weldalin.map.tools.drawing.OMTextLoader;
import weldalin.map.view.FileMenu;
import weldalin.map.view.LayersMenu;
import weldalin.map.view.MapBaseAction;
import weldalin.map.view.MapResources;
import weldalin.map.view.SelectVariantPanel;
import weldalin.map.view.VariantPanel;

import and.dbcomp.dao.DaoException;
import and.swing.Utils;

import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.gui.LayerControlButtonPanel;
import com.bbn.openmap.gui.ScaleTextPanel;
import com.bbn.openmap.gui.menu.MenuList;
import com.bbn.openmap.proj.ProjectionStack;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings are exposed through the overridden getters (E3, city area, season, temperatures, wind,
 * background posts). The constructor resolves the variant first, then loadCalcVariant and
 * initialize run in that order, so the variant exists before any tab or map is built.
 */
public class Ond86Panel extends AirMapTaskPanel {
	private static final long serialVersionUID = 1L;
	
	protected static final Logger log = LoggerFactory.getLogger(Ond86Panel.class);
	
	/**
	 * Key for the comma-separated numbers of the selected background concentration posts;
	 * saveProperties writes it and loadProperties reads it back.
	 */
	private static final String BACKGROUND_CONC_POSTS_PROPERTY = "backgroundConcPosts";
	/**
	 * Tab indexes follow the order in which getCenterPanel adds tabs. RESULT_TAB and RESULT_TAB2
	 * are reassigned there from the tab count, and CALC_TAB2 and RESULT_TAB2 name tabs that exist
	 * only in summary mode.
	 */
	private int INVENTORY_TAB = 0;
	private int PARAMS_TAB = 1;
	private int CALC_TAB = 2;
	private int RESULT_TAB = 3;
	private int CALC_TAB2 = 4;
	private int RESULT_TAB2 = 5;
	private PropertyChangeListener propertyListener;
	private JPanel topPanel;
	private JTabbedPane centerPanel;
	private Ond86MapPanel mapPanel;
	private JMenuBar menuBar;
	private ToolBar toolBar;
	private JButton printButton;
	private VariantPanel variantPanel;
	private Action calcVariantAction;
	protected IInventoryPanel inventoryPanel;
	protected List<JButton> inventoryButtons;
	/**
	 * Defaults kept until loadProperties finds "E3" and "cityArea" entries; saveProperties writes
	 * both back.
	 */
	private float e3 = 0.0100f;
	private float cityArea = 10000f;
	private SettingsPanel settingsPanel;
	/**
	 * Holds the tab shown before the latest change: changeTab compares it with the new selection
	 * to know which tab is being left, then overwrites it. loadCalcVariant replaces this default
	 * with the index stored in the task shell.
	 */
	private int currentTab = PARAMS_TAB;
	/**
	 * Summer makes getTemperature use the meteo maximum; persisted as an ordinal under "season".
	 */
	private Season season = Season.summer;
	private float givenTemperature;
	/**
	 * Persisted under "countBagSource"; 3 is used until a stored value is loaded.
	 */
	private int countBagSource = 3;
	private ChangeListener changeListener;
	private ListSelectionListener sourcesListener;
	private JMenuItem normDocItem;
	private JComboBox periodBox;
	private JLabel infoLabel;
	/**
	 * When true the variant picker action is disabled; change it only through setHoldVariant,
	 * which also updates the variant panel.
	 */
	private boolean holdVariant;
	private Ond86MapPanel mapPanel2;
	private CalcVariant variant;
	private WindSettings windSettings = new WindSettings();
	/**
	 * Replaced wholesale by loadProperties through setBackConcPosts and refilled in place by
	 * changeDirty when the meteo panel reports a change; saveProperties writes whatever it holds.
	 */
	private Collection<BackConcPost> backConcPosts = new HashSet<>();
	private MapContainer mapContainer;
	private MapContainer mapContainer2;
	
	/**
	 * A non-null variant is re-read through selectVariant; on DaoException the field stays null
	 * and loadCalcVariant takes the variant panel's current one. On this first call centerPanel is
	 * still null, so loadCalcVariant only resolves the variant and the start tab, and initialize
	 * builds the UI.
	 */
	public Ond86Panel(MapView taskView, CalcVariant variant) {
		super(taskView);
		if(variant != null)
			try {
				this.variant = getMapController().selectVariant(getTaskParams(), variant);
			} catch (DaoException e) {
				showError(e);
			}
		
		loadCalcVariant();
		initialize();
	}
	
	
	private void initialize() {
		this.setSize(1000, 700);
		this.setLayout(new BorderLayout());
	    this.add(getTopPanel(), BorderLayout.NORTH);
	    this.add(getCenterPanel(), BorderLayout.CENTER);
	    // setTab runs directly because getCenterPanel selects the start tab before attaching its
	    // change listener, so changeTab never ran for it.
	    setTab(currentTab);
	}

	/**
	 * One lazily created listener serves both the variant panel and the inventory panel: "dirty"
	 * copies the flag, "variant" switches variants through setCalcVariant, "inventory" refreshes
	 * the info line, and any other name, such as "invList", is ignored.
	 */
	private PropertyChangeListener getPropertyChangeListener() {
		if(propertyListener == null)
			propertyListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if(evt.getPropertyName().equals("dirty"))
						setDirty(((Boolean)(evt.getNewValue())).booleanValue());
					else if("variant".equals(evt.getPropertyName()))
						setCalcVariant((CalcVariant)evt.getNewValue());
					else if(evt.getPropertyName().equals("inventory")) {
						updateInfoLabel();
					}
				}
			};
		return propertyListener;
	}
	
	protected void setHoldVariant(boolean hold) {
		this.holdVariant = hold;
		getCalcVariantAction().setEnabled(!hold);
		getVariantPanel().setHoldVariant(hold);
	}
	
	protected boolean isHoldVariant() {
		return holdVariant;
	}
	
	/**
	 * Shared by the constructor and setCalcVariant. It takes the variant panel's current variant
	 * when none is set, drops every listener registered on this panel for "areaPollutant" and
	 * "maxPoints", and restores the last tab from the task shell. Only when tabs already exist
	 * does it tear down both maps and rebuild the tab pane.
	 */
	protected void loadCalcVariant() {
		if(variant == null)
			variant = getVariantPanel().getCurrentVariant();
		PropertyChangeListener[] listeners = getPropertyChangeListeners("areaPollutant");
		if(listeners != null) 
			for(PropertyChangeListener l: listeners)
				removePropertyChangeListener(l);
		
		listeners = getPropertyChangeListeners("maxPoints");
		if(listeners != null) 
			for(PropertyChangeListener l: listeners)
				removePropertyChangeListener(l);
		
		// The stored index may be stale: negatives clamp to 0 here, and getCenterPanel resets an
		// index past the last tab to 0.
		currentTab = getTaskView().getTaskShell().getProperty("OND86Panel.selectedTab", currentTab);
		if(currentTab < 0)
			currentTab = 0;
		
		// Old map panels, their containers and inventoryPanel are disposed and nulled so that the
		// lazy getters called from getCenterPanel build fresh ones from the new variant's
		// properties.
		if(centerPanel != null) {
			mapPanel.removeDirtyListener(this);
			mapPanel.dispose();
			mapPanel = null;
			mapContainer.dispose();
			mapContainer = null;
			if(mapPanel2 != null) {
				mapPanel2.removeDirtyListener(this);
				mapPanel2.dispose();
				mapPanel2 = null;
				mapContainer2.dispose();
				mapContainer2 = null;
			}
			// The old tabs lose their change listener, or moving the settings tab out of them
			// runs changeTab on the half-built new tabs.
			centerPanel.removeChangeListener(changeListener);
			remove(centerPanel);
			centerPanel = null;
			inventoryPanel = null;
			add(getCenterPanel(), BorderLayout.CENTER);
			revalidate();
			// Needed because the rebuilt pane selected its tab before its change listener existed,
			// so changeTab did not run for that selection.
			setTab(currentTab);
		}
	}

	@Override
	public CalcVariant getCalcVariant() {
		return variant;
	}
	
	/**
	 * Ignores null, the same variant, or a refusal from super.canClose(). Otherwise it reloads on
	 * the event dispatch thread inside the modal wait dialog's event loop; setVisible on the modal
	 * dialog returns only once the reload disposes it.
	 */
	public void setCalcVariant(CalcVariant cv) {
		if(cv == null || variant.equals(cv) || !super.canClose()) 
			return;
		// The dirty flag is cleared before the swap, after super.canClose has already had the
		// chance to refuse.
		setDirty(false);
		variant = cv;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		final Window w = showWait(SwingUtilities.getWindowAncestor(this), "Загрузка варианта расчета...");
		Runnable run = new Runnable() {
			public void run() {
				// Runs loadCalcVariant on the event dispatch thread, since that method rebuilds
				// Swing components.
				loadCalcVariant();
				if(w != null) {
					w.dispose();
					setCursor(Cursor.getDefaultCursor());
				}
			}
		};
		SwingUtilities.invokeLater(run);
		w.setVisible(true);
	}

	/** Создание модального диалога ожидания с заданным текстом.
	 * @param owner владелец окна
	 * @param text текст сообщения
	 */
	private Window showWait(Window owner, String text) {
		// The owner must be a Dialog or a Frame, as anything else fails the Frame cast. The dialog
		// is only built, centered and returned hidden, because showing a modal dialog blocks and
		// the caller has to queue its work before that.
		JDialog w = owner instanceof Dialog ? new JDialog((Dialog)owner): new JDialog((Frame)owner); 
		w.setModal(true);
		w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 16, 16));
		panel.add(new JLabel(text));
		w.setContentPane(panel);
		w.pack();
		Utils.screenCenter(w, owner);
		return w;
		
	}
	
	/**
	 * Returns false only when a nature-user code is set, its nature user is loaded and it has no
	 * children; every other case, including no code at all, counts as a summary calculation. The
	 * answer picks the inventory panel type, the map mode and whether the quota tabs appear.
	 */
	public boolean isSummaryCalc() {
		if(getTaskParams().getNuCode() != null && getNatureUser() != null && !getNatureUser().isExistsChilds())
			return false;
		return true;
	}
	
	/**
	 * On a lookup failure the error is shown and null is returned, and that null is passed on to
	 * the inventory panel constructors.
	 */
	private BaseInventoryController getInventoryController() {
		try {
			return getMapView().getInventoryController();
		} catch (ServiceLocatorException e) {
			showError(e);
		}
		return null;
	}
	
	/**
	 * Null until getCenterPanel has created the inventory panel.
	 */
	public Inventory getInventory() {
		return inventoryPanel != null ? inventoryPanel.getInventory(): null;
	}

	@Override
	public List<Inventory> getInventoryList() {
		return inventoryPanel != null ? inventoryPanel.getInventoryList(): null;
	} 
	
	/**
	 * When the superclass allows closing, everything is torn down: the selected tab is stored in
	 * the task shell for the next loadCalcVariant, inventory, map, tab and variant listeners are
	 * detached, both maps are disposed and this panel is emptied. The panel is unusable
	 * afterwards, while a refusal leaves it untouched.
	 */
	@Override
	public boolean canClose() {
		boolean b = super.canClose();
		if(b) {
			getTaskView().getTaskShell().setProperty("OND86Panel.selectedTab", getCenterPanel().getSelectedIndex());
			for(Inventory inv: getInventoryList())
				inv.removeListeners();
			
			getMapPanel().removeDirtyListener(this);
			getMapPanel().getSourcesTable().getSelectionModel().removeListSelectionListener(getSourcesSelectionListener());
			getMapPanel().dispose();
			mapContainer.dispose();
			if(mapPanel2 != null) {
				mapPanel2.removeDirtyListener(this);
				mapPanel2.getSourcesTable().getSelectionModel().removeListSelectionListener(getSourcesSelectionListener());
				mapPanel2.dispose();
				mapContainer2.dispose();
			}
			sourcesListener = null;
			PropertyChangeListener[] listeners= getPropertyChangeListeners();
			for(PropertyChangeListener l: listeners)
				removePropertyChangeListener(l);
			// The change listener goes first, so the selection reset and removeAll below do not
			// run changeTab on tabs being dismantled.
			centerPanel.removeChangeListener(changeListener);
			changeListener = null;
			centerPanel.setSelectedIndex(-1);
			centerPanel.removeAll();
			variantPanel.removePropertyChangeListener(propertyListener);
			
			propertyListener = null;
			
			this.removeAll();
			return b;
		}
		return b;
	}
	
	public MapView getMapView() {
		return (MapView)getTaskView();
	}
	
	/**
	 * Built once from the map panel's menu bar, and later changes to that bar are mirrored by the
	 * container listener.
	 */
	public JMenuBar getJMenuBar() {
		if(menuBar == null) {
			menuBar = new JMenuBar();
			
			JMenuBar mapMenu = getMapPanel().getMapMenuBar();
			if(mapMenu != null) {
				// Walking the map bar from its last item and inserting each at the same index n
				// keeps the original order: for A, B, C it inserts C, then B before it, then A,
				// giving A, B, C. Adding a component to menuBar takes it out of mapMenu, so the
				// loop drains the source bar.
				int n = menuBar.getComponentCount();
				for (int i = mapMenu.getComponentCount()-1; i >= 0; i--) 				
					menuBar.add(mapMenu.getComponent(i), n);
				// Registered after the loop, so the removals caused by moving the items above are
				// not mirrored back. Items added to the map bar later are inserted two places
				// before the end of menuBar.
				mapMenu.addContainerListener(new ContainerListener() {
					public void componentRemoved(ContainerEvent e) {
						menuBar.remove(e.getChild());	
					}
					
					public void componentAdded(ContainerEvent e) {
						menuBar.add(e.getChild(), menuBar.getComponentCount()-2);							
					}
				});
				
				// Menu 0 is the first moved map menu; the projection item goes to its top and the
				// save item to position 2.
				JMenu serviceMenu = menuBar.getMenu(0);
				JMenuItem projItem = createProjMenuItem();
				serviceMenu.add(projItem, 0);
				JMenuItem saveItem = new JMenuItem(getSaveAction());
				serviceMenu.add(saveItem, 2);
			}
			
			
			
			// Appended last, so the help menu ends the bar whether or not a map menu existed.
			getHelpMenu().add(getNormDocItem());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}
	
	public JMenuItem getNormDocItem() {
		if(normDocItem == null) {
			normDocItem = new JMenuItem();
			normDocItem.setText("Нормативная документация");
			normDocItem.addActionListener(new ActionListener() {				
				public void actionPerformed(ActionEvent e) {
					getTaskView().getTaskShell().showHelp("air/airnormdoc", "ond86/ond86_1.htm");
				}
			});
		}
		return normDocItem;
	}
	
	
	protected void showHelp() {
		showHelp("air/ond86", null);
	}

	/**
	 * The save action appears only for editable views; createInventoryButtons later inserts its
	 * buttons from position 1, right after it.
	 */
	protected JToolBar getToolBar() {
		if(toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			if(isEditable())
				toolBar.add(getSaveAction());
			toolBar.addSeparator();
			toolBar.add(getVariantPanel());
			toolBar.addSeparator();
			toolBar.add(getPrintButton());
		}
		return toolBar;
	}
	
	/**
	 * Built once. A DaoException is shown and the panel gets a null variant list. Its "variant"
	 * events reach the shared property listener, which calls setCalcVariant.
	 */
	private VariantPanel getVariantPanel() {
		if(variantPanel == null) {
			List<CalcVariant> variants = null;
			try {
				variants = getMapController().getVariants(params);
			} catch (DaoException e) {
				showError(e);
			}
			variantPanel = new VariantPanel(variants, getCalcVariant());
			variantPanel.addAction(getCalcVariantAction());
			variantPanel.addPropertyChangeListener("variant", getPropertyChangeListener());
			variantPanel.setMaximumSize(new Dimension(300, 100));
		}
		
		return variantPanel;
	}
	
	/**
	 * Reloads the variant list and selects cv; used after a variant is chosen in the dialog.
	 */
	private void updateVariantPanel(CalcVariant cv) {
		List<CalcVariant> variants = null;
		try {
			variants = getMapController().getVariants(params);
			variantPanel.setVariants(variants, cv);
		} catch (DaoException e) {
			showError(e);
		}
	}
	
	/**
	 * Reloads the variant list while keeping the panel's current selection, so the list is
	 * refreshed without switching variant.
	 */
	private void checkVariantPanel() {
		List<CalcVariant> variants = null;
		try {
			variants = getMapController().getVariants(params);
			CalcVariant cv = variantPanel.getCurrentVariant();
			variantPanel.setVariants(variants, cv);
		} catch (DaoException e) {
			showError(e);
		}
	}
	
	/**
	 * Opens SelectVariantPanel in a modal JViewDialog owned by this panel's window, which must be
	 * a Frame or a Dialog. OK refreshes the list and then switches through setCalcVariant, while
	 * cancel only refreshes the list. The action starts disabled while the variant is held.
	 */
	private Action getCalcVariantAction() {
		if(calcVariantAction == null) {
			calcVariantAction = new MapBaseAction("calcVariant") {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						SelectVariantPanel panel = new SelectVariantPanel(getTaskView());
						Window w = SwingUtilities.getWindowAncestor(Ond86Panel.this);
						JViewDialog dlg;
						if(w instanceof Frame)
							dlg = new JViewDialog((Frame)w, panel);
						else
							dlg = new JViewDialog((Dialog)w, panel);
						dlg.setVisible(true);
						if(panel.isOk()) {
							CalcVariant cv = panel.getSelectedVariant();
							updateVariantPanel(cv);
							setCalcVariant(cv);
						} else
							checkVariantPanel();
											
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
			calcVariantAction.setEnabled(!isHoldVariant());
		}
		return calcVariantAction;
	}
	
	/**
	 * Hidden until a result tab is shown. A click acts only when the selected tab is an
	 * Ond86ResultPanel: an empty panel gives a message, otherwise the report prints under a wait
	 * cursor and the view is marked dirty, and the previous cursor returns even if printing
	 * throws.
	 */
	private JButton getPrintButton() {
		if(printButton == null) {
			printButton = new JButton("Отчет");
			printButton.setVisible(false);
			printButton.setToolTipText("Формирование отчета");
			printButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			printButton.setHorizontalTextPosition(AbstractButton.CENTER);
			printButton.setIcon(Ond86Resources.getInstance().getIcon("report.png"));
			printButton.addActionListener(new ActionListener() {			
				@Override
				public void actionPerformed(ActionEvent e) {
					if(centerPanel.getSelectedComponent() instanceof Ond86ResultPanel) {
						Ond86ResultPanel resultPanel = (Ond86ResultPanel)centerPanel.getSelectedComponent();
						if(!resultPanel.isEmpty()) {
							Cursor cursor = getCursor();
							try {
								setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								resultPanel.printReport();					
								setDirty(true);
							} finally {
								setCursor(cursor);
							}
						} else {
							getTaskView().getTaskShell().showMessage(Ond86Panel.this, "Нет результатов расчета.");
						}
					}
				}
			});
		}
		return printButton;
	}
	@Override
	public Collection<BackConcPost> getBackConcPosts() {
		return backConcPosts;
	}


	private JPanel getTopPanel() {
		if(topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(), BorderLayout.CENTER);
			JPanel panel = createParamsPanel();
			if(panel != null)
				topPanel.add(panel, BorderLayout.SOUTH);
		}
		return topPanel;
	}
	
	/**
	 * infoLabel is created here and filled later by updateInfoLabel, so an override must still
	 * create it.
	 */
	protected JPanel createInfoPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(2,8,2,8);
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.weightx = 0.1;
		infoLabel = new JLabel();
		panel.add(infoLabel, gridBagConstraints);
		
		return panel;
	}

	/**
	 * Builds centered HTML from the nature user, the data period, the region names and, in summary
	 * mode with an inventory selected, a bold quota line on a second row. A negative year adds no
	 * period text and year 0 gives the project-data text. Otherwise period 2 of year Y yields
	 * "Данные за 2 квартал  Y г. ", and a negative period appends the planned marker.
	 */
	private void updateInfoLabel() {
		StringBuilder text = new StringBuilder();
		if(getNatureUser() != null)
			text.append(getNuText());
		if(params.getYear() >= 0) {
			if(text.length() > 0)
				text.append("  ");
			if(params.getYear() == 0) {
				text.append("Проектные данные");
			} else {
				text.append("Данные за ");
				if(params.getPeriod() > 0)
					text.append(params.getPeriod()).append(" квартал  ");
				text.append(params.getYear()).append(" г. ");
				if(params.getPeriod() < 0)
					text.append("(плановые) ");
			}
		}
		
		
		String regions = getRegionsList().getRegionsName(", ");
		if(regions != null && regions.length() > 0)
			text.append("  ").append(regions);
		
		if(isSummaryCalc() && getInventory() != null)
			text.append("<br><b>Расчет квот для ").append(getInventory().getNatureUser().getName()).append("</b>");
		
		
		text.insert(0, "<html><center>").append("</center></html>");
		infoLabel.setText(text.toString());
	}
	
	/**
	 * Always returns a panel, even an empty one. The period box is added only for a positive year,
	 * so otherwise periodBox stays null, which loadProperties checks.
	 */
	protected JPanel createParamsPanel() {
		JPanel paramsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if(getTaskParams().getYear() > 0) {
			paramsPanel.add(new JLabel("   Период"));
			paramsPanel.add(createPeriodBox());
		}
		return paramsPanel;
	}
	
	private JComboBox createPeriodBox() {
		periodBox = new JComboBox();

		periodBox.setToolTipText("Выбор периода");
		periodBox.addItem("проектные");
		periodBox.addItem("1 квартал");
		periodBox.addItem("2 квартал");
		periodBox.addItem("3 квартал");
		periodBox.addItem("4 квартал");
		periodBox.addItem("год");
		periodBox.setSelectedIndex(getPeriodIndex(params.getPeriod()));
		periodBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int p;
				// Box index to period: index 0 gives -1, indexes 1 to 4 give that quarter, and
				// index 5 gives 0 for the whole year. getPeriodIndex is the inverse, e.g. period 3
				// and index 3, or period 0 and index 5.
				int index = periodBox.getSelectedIndex();
				if(index == 0) 
					p = -1;
				else if(index == 5) 
					p = 0;
				else
					p = index;
				// Returning on an unchanged period also ends the loop started when the failure
				// branch below resets the box, since that reset fires this listener again with the
				// old period.
				if(p == params.getPeriod()) 
					return;
				
				// Only the period changes; regions, child-region flag, year and nature-user code
				// are copied over.
				TaskParams newparams = new TaskParams(params.getRegionCodes(), params.isIncludeChildReg(), params.getYear(), p, params.getNuCode());
				if(!reloadInventory(newparams)) {
					log.debug("Error reloadInventory");
					periodBox.setSelectedIndex(getPeriodIndex(params.getPeriod()));
				} else 
					setDirty(true);
			}
		});
		
		return periodBox;
	}
	
	/**
	 * params is replaced only after the inventory panel accepted the new ones, so after a
	 * DaoException the old period stays in force and the caller can restore the box.
	 */
	private boolean reloadInventory(TaskParams params) {
		try {
			inventoryPanel.setTaskParams(params, getCalcVariant());
			this.params = params;
		} catch (DaoException e) {
			showError(e);
			return false;
		}
		updateInfoLabel();
		return true;
	}

	/**
	 * Any negative period maps to index 0, so -1 and -2 both show as the first entry.
	 */
	private int getPeriodIndex(int period) {
		int index;
		if(period == 0)
			index = 5;
		else if(period < 0)
			index = 0;
		else
			index = period;
		return index;
	}

	/**
	 * Builds the tabs once per variant. In summary mode the inventory is a list panel and the
	 * quota map and report tabs are added; otherwise a map-backed inventory panel gets the current
	 * params. Both map panels receive inventoryPanel, so it is created first.
	 */
	private JTabbedPane getCenterPanel() {
		if(centerPanel == null) {
			centerPanel = new JTabbedPane();
			try {
				if(isSummaryCalc())
					inventoryPanel = new InventoryListPanel(getMapView(), getTaskParams(), getInventoryController(),getCalcVariant());
				else {
					inventoryPanel = new InventoryMapPanel(getMapView(), null,getInventoryController());
					inventoryPanel.setTaskParams(this.params, getCalcVariant());
				}
				inventoryPanel.addPropertyChangeListener("dirty", getPropertyChangeListener());
				inventoryPanel.addPropertyChangeListener("invList", getPropertyChangeListener());	
				inventoryPanel.addPropertyChangeListener("inventory", getPropertyChangeListener());	
			
			} catch (DaoException e) {
				showError(e);
			}
			
			centerPanel.addTab("Инвентаризация", InventoryResources.getInstance().getIcon("inv.png"), (JPanel)inventoryPanel, "Характеристики источников выбросов и загрязняющие вещества");
			
			centerPanel.addTab("Параметры", Ond86Resources.getInstance().getIcon("settings.png"), getSettingsPanel(), "Метеопараметры и настройки для расчета");
			String calcTitle = isSummaryCalc() ? "Сводный расчет" : "Расчет";
			centerPanel.addTab(calcTitle, MapResources.getInstance().getIcon("calc.png"), getMapContainer(), "Ввод исходных данных и проведение расчета рассеивания");
			centerPanel.addTab("Результаты расчета", Ond86Resources.getInstance().getIcon("table.png"), getMapPanel().getReportPanel(), "Просмотр и печать результатов расчета");
			// Taken from the tab count: with four tabs added so far RESULT_TAB is 3, and
			// RESULT_TAB2 becomes 5 once the two summary tabs are added.
			RESULT_TAB = centerPanel.getTabCount()-1;
			
			if(isSummaryCalc()) {
				centerPanel.addTab("Расчет квот", MapResources.getInstance().getIcon("calc.png"), getMapContainer2(), "Ввод исходных данных и проведение расчета рассеивания");
				centerPanel.addTab("Квоты", Ond86Resources.getInstance().getIcon("table.png"), getMapPanel2().getReportPanel(), "Просмотр и печать результатов расчета");
				RESULT_TAB2 = centerPanel.getTabCount()-1;
			}
			// Summary mode always opens on the inventory tab, ignoring the stored index.
			if(isSummaryCalc())
				currentTab = 0;
			
			if(currentTab >= centerPanel.getTabCount())
				currentTab = 0;

			// The selection is set before the change listener is attached, so changeTab does not
			// run here; callers follow with setTab.
			centerPanel.setSelectedIndex(currentTab);
			// Together with the map listener's guard, this means that on the calc tab only map
			// selections flow to the inventory, and on the inventory tab only inventory selections
			// flow to the map.
			inventoryPanel.addSelectionListener(new ListSelectionListener() {				
				@Override
				public void valueChanged(ListSelectionEvent e) {
					InventorySource is = inventoryPanel.getSelectedSource();
					if(is != null && centerPanel.getSelectedIndex() != CALC_TAB)
						getMapPanel().selectSource(is);
				}
			});
			getMapPanel().getSourcesTable().getSelectionModel().addListSelectionListener(getSourcesSelectionListener());
			centerPanel.addChangeListener(getChangeListener());
			updateInfoLabel();
		} 
		return centerPanel;
	}
	
	/**
	 * Cached so that canClose can remove the same instance from both maps' selection models.
	 */
	private ListSelectionListener getSourcesSelectionListener() {
		if(sourcesListener == null) {
			sourcesListener = new ListSelectionListener() {				
				@Override
				public void valueChanged(ListSelectionEvent e) {
					InventorySource source = getMapPanel().getSelectedSource();
					if(source != null && centerPanel.getSelectedIndex() != INVENTORY_TAB)
						inventoryPanel.setSelectedSource(source);
				}
			};
		}
		return sourcesListener;
	}
	
	/**
	 * Cached so that loadCalcVariant and canClose can remove the very listener that was added.
	 */
	private ChangeListener getChangeListener() {
		if(changeListener == null)
			changeListener = new ChangeListener() {				
				@Override
				public void stateChanged(ChangeEvent e) {
					changeTab();
				}
			};
		return changeListener;
	}
	
	/**
	 * Created once with this panel passed in and registered as a dirty source; a
	 * ServiceLocatorException leaves it null.
	 */
	private SettingsPanel getSettingsPanel() {
		if(settingsPanel == null)
			try {
				settingsPanel = new SettingsPanel(getTaskView().getTaskShell(), getMeteoController(), this);
				settingsPanel.addDirtyListener(this);
			} catch (ServiceLocatorException e) {
				showError(e);
			}
		return settingsPanel;
	}

	/**
	 * Mode 1 is used for summary and 0 otherwise, while the quota map uses 2. Each map panel gets
	 * its own properties from createProperties, which reruns loadProperties and so rewrites the
	 * static loader settings and may replace params. validInventory runs here at creation and
	 * again whenever the inventory tab is left.
	 */
	@Override
	public Ond86MapPanel getMapPanel() {
		if(mapPanel == null) {
			Properties prop = createProperties();
			MapController mapC = getMapController();
			int smode = isSummaryCalc() ? 1: 0;
			mapPanel = new Ond86MapPanel(this, inventoryPanel, prop, mapC, smode);
			mapPanel.addDirtyListener(this);
			mapPanel.validInventory();
		}
		return mapPanel;
	}
	
	public MapContainer getMapContainer() {
		if(mapContainer == null)
			mapContainer = new MapContainer(getMapPanel(), isSummaryCalc() ? "Сводный расчет" : "Расчет");
		return mapContainer;
	}
	
	public Ond86MapPanel getMapPanel2() {
		if(mapPanel2 == null) {
			mapPanel2 = new Ond86MapPanel(this, inventoryPanel, createProperties(), getMapController(), 2);
			mapPanel2.addDirtyListener(this);
		}
		return mapPanel2;
	}
	
	public MapContainer getMapContainer2() {
		if(mapContainer2 == null)
			mapContainer2 = new MapContainer(getMapPanel2(), "Расчет квот");
		return mapContainer2;
	}
	
	/**
	 * Ignored for read-only views. A change from a MeteocharPanel also refills backConcPosts in
	 * place with that panel's selection, so the next save writes the current posts.
	 */
	@Override
	public void changeDirty(DirtyEvent e) {
		if(isEditable()) {
			super.changeDirty(e);
			setDirty(e.getDirty());
			if(e.getSource() instanceof MeteocharPanel) {
				backConcPosts.clear();
				backConcPosts.addAll(((MeteocharPanel)e.getSource()).getSelectedList());
			}
		}
	}
	
	public MapController getMapController() {
		return (MapController) getTaskView().getController();
	}


	/**
	 * The order matters: the settings panel saves first, then OpenMap's own properties from the
	 * first map's handler are printed, followed by this panel's settings as key=value lines; the
	 * bytes are stored for the variant and the calculation layers saved. Any exception shows an
	 * error and returns false before the editor layers are saved or the dirty flag cleared.
	 */
	public boolean save() {
		getSettingsPanel().save();
		
		MapHandler mapHandler = getMapPanel().getMapHandler();
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(fos);
		try {
			PropertyHandler.createOpenMapProperties(mapHandler, ps);
			Properties prop = new Properties();
			saveProperties(prop);
			for(Object key: prop.keySet())
				ps.println(key + "=" + prop.getProperty((String)key));	
			ps.flush();
			getMapController().setProperties(getCalcVariant(), fos.toByteArray());
			getMapPanel().saveOnd86Layers();
		} catch (Exception e) {
			showError(e);
			return false;
		} finally {
			ps.close();
		}
		
			// Each BaseEditorLayer registered with the first map's handler writes its graphics,
			// and only after the properties were stored.
			Collection<BaseEditorLayer> layers = mapHandler.getAll(BaseEditorLayer.class);
			if(layers != null)
				for(BaseEditorLayer l: layers)
					l.saveOMGraphics();
		
		
		setDirty(false);
		return true;
	}
	
	/**
	 * A variant id of 0 starts with an empty set. An empty set or a failed read falls back to the
	 * bundled map.properties, marked "new"=true so that addEmissionSourceProperties also puts the
	 * compass among the startup layers. After an IOException the set stays empty and the later
	 * steps still run.
	 */
	public Properties createProperties() {
		Properties prop = null;
		try {
			if(variant.getId() != 0) {
				prop = getMapController().getProperties(variant.getId());
			} else {
				prop = new Properties();
			}
		} catch (DaoException e) {
			showError(e);
		}
		if(prop == null || prop.size()==0) {
			String propName = "/weldalin/map/air/view/map.properties";
			prop = new Properties();
			try { 
				InputStream in = getClass().getResourceAsStream(propName);
				prop.load(in);
				prop.setProperty("new", "true");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		loadProperties(prop);
		addEmissionSourceProperties(prop);
		setDefaultProjection(prop);
		return prop;
	}
	
	/**
	 * Every entry is optional, and an absent key keeps the current value. The UTM loader and
	 * control-point values are static fields, so whatever is read here is shared by all instances.
	 */
	private void loadProperties(Properties prop) {
		if(prop.getProperty("period") != null) {
			// A stored period that differs from the current task period replaces params, so the
			// variant's saved period wins over the one the panel was opened with: the inventory
			// and the period box follow it.
			int period = Integer.parseInt(prop.getProperty("period"));
			if(period != params.getPeriod()) {
				this.params = new TaskParams(params.getRegionCodes(), params.isIncludeChildReg(), params.getYear(), period, params.getNuCode());
				if(inventoryPanel != null)
					reloadInventory(params);
				if(periodBox != null)
					periodBox.setSelectedIndex(getPeriodIndex(period));
			}
		}
		
		if(prop.getProperty("utmLoader.zoneNumber") != null)
			UTMProjectionLoader.zoneNumber = Integer.parseInt(prop.getProperty("utmLoader.zoneNumber"));
		// A projection kind needs startLat, startLon and startAngle beside it, because all three
		// are parsed without a check. Without a kind, kind 1 is set and the start values stay as
		// they were.
		if(prop.getProperty("utmLoader.projKind") != null) {
			UTMProjectionLoader.projectionKind = Integer.parseInt(prop.getProperty("utmLoader.projKind"));
			UTMProjectionLoader.startLat = Double.parseDouble(prop.getProperty("utmLoader.startLat"));
			UTMProjectionLoader.startLon = Double.parseDouble(prop.getProperty("utmLoader.startLon"));
			UTMProjectionLoader.angle = Double.parseDouble(prop.getProperty("utmLoader.startAngle"));
		} else
			UTMProjectionLoader.projectionKind = 1;
		if(prop.getProperty("E3") != null)
			this.setE3(Float.parseFloat(prop.getProperty("E3")));
		if(prop.getProperty("cityArea") != null)
			this.setCityArea(Float.parseFloat(prop.getProperty("cityArea")));
		// season and wind_speed_kind are stored as enum ordinals by saveProperties, so reordering
		// the Season or SpeedKind constants changes how saved variants load.
		if(prop.getProperty("season") != null)
			this.setSeason(Season.values()[Integer.parseInt(prop.getProperty("season"))]);		
		if(prop.getProperty("temperature") != null)
			this.setGivenTemperature(Float.parseFloat(prop.getProperty("temperature")));
		if(prop.getProperty("countBagSource") != null)
			this.setCountBagSource(Integer.parseInt(prop.getProperty("countBagSource")));
		if(prop.getProperty("point_image") != null)
			OMControlPoint.IMAGE_KIND = Integer.parseInt(prop.getProperty("point_image"));
		if(prop.getProperty("point_label") != null)
			OMControlPoint.SHOW_LABEL = Boolean.parseBoolean(prop.getProperty("point_label"));
		if(prop.getProperty("wind_speed_kind") != null)
			getWindSettings().setSpeedKind(SpeedKind.values()[Integer.parseInt(prop.getProperty("wind_speed_kind"))]);
		if(prop.getProperty("wind_05") != null)
			getWindSettings().setSelect05(Boolean.parseBoolean(prop.getProperty("wind_05")));
		if(prop.getProperty("wind_05Um") != null)
			getWindSettings().setSelect05Um(Boolean.parseBoolean(prop.getProperty("wind_05Um")));
		if(prop.getProperty("wind_1Um") != null)
			getWindSettings().setSelect1Um(Boolean.parseBoolean(prop.getProperty("wind_1Um")));
		if(prop.getProperty("wind_15Um") != null)
			getWindSettings().setSelect15Um(Boolean.parseBoolean(prop.getProperty("wind_15Um")));
		if(prop.getProperty("wind_Umax") != null)
			getWindSettings().setSelectUmax(Boolean.parseBoolean(prop.getProperty("wind_Umax")));
		
		if(prop.getProperty("wind_value") != null)
			getWindSettings().setSpeedValue(Float.parseFloat(prop.getProperty("wind_value")));
		// The angle range is applied only when min, max and step are all present.
		if(prop.getProperty("min_angle") != null && prop.getProperty("max_angle") != null && prop.getProperty("step_angle") != null)
			getWindSettings().setWindAngle(Integer.parseInt(prop.getProperty("min_angle")),
					Integer.parseInt(prop.getProperty("max_angle")),Integer.parseInt(prop.getProperty("step_angle")));
		
		// Post numbers are parsed from the comma list and the posts from loadBackConcPosts are
		// filtered to them; e.g. "3,7" keeps only posts numbered 3 and 7. A missing or empty list,
		// or a lookup failure, gives an empty set. The result replaces backConcPosts and becomes
		// the settings panel's selection.
		Collection<BackConcPost> backPosts;
		try {
			String sProp = prop.getProperty(BACKGROUND_CONC_POSTS_PROPERTY);
			if(sProp != null) {
				Collection<Integer> list = Ond86MapPanel.toIntegerColl(sProp);
				if(list.size() > 0) {
					backPosts = loadBackConcPosts();
					for(Iterator<BackConcPost> it = backPosts.iterator(); it.hasNext();) {
						BackConcPost bp = it.next();
						if(!list.contains(bp.getNumber()))
							it.remove();
					}
				} else
					backPosts = new HashSet<>();
			} else
				backPosts = new HashSet<>();
		} catch (WeldalinException e) {
			showError(e);
			backPosts = new HashSet<>();
		}
		setBackConcPosts(backPosts);
		getSettingsPanel().setSelectedList(backConcPosts);
	}
	
	/**
	 * Fetches the posts for the task's nature-user code and region, wrapping a service-lookup
	 * failure in WeldalinException.
	 */
	public Collection<BackConcPost> loadBackConcPosts()  throws WeldalinException {
		try {
			return getMeteoController().getBackgroundConc(getTaskParams().getNuCode(), getTaskParams().getRegionCode());
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}
	}

	public void setBackConcPosts(Collection<BackConcPost> backConcPosts) {
		this.backConcPosts = backConcPosts;
	}
	
	@Override
	public void saveProperties() {
		super.saveProperties();
	}
	
	/**
	 * Mirrors loadProperties key by key, so the names here and there must match. Posts are joined
	 * by commas, e.g. posts 3 and 7 give "3,7", and the key is left out for an empty set, which
	 * loads back as empty. The map panel then adds its own entries.
	 */
	private void saveProperties(Properties prop) {
		prop.setProperty("period", String.valueOf(params.getPeriod()));
		prop.setProperty("E3", String.valueOf(e3));
		prop.setProperty("cityArea", String.valueOf(getCityArea()));
		prop.setProperty("season", String.valueOf(getSeason().ordinal()));
		prop.setProperty("temperature", String.valueOf(getGivenTemperature()));
		prop.setProperty("countBagSource", String.valueOf(getCountBagSource()));
		prop.setProperty("point_image", String.valueOf(OMControlPoint.IMAGE_KIND));
		prop.setProperty("point_label", String.valueOf(OMControlPoint.SHOW_LABEL));
		prop.setProperty("wind_speed_kind", String.valueOf(getWindSettings().getSpeedKind().ordinal()));
		prop.setProperty("wind_05", String.valueOf(getWindSettings().isSelect05()));
		prop.setProperty("wind_05Um", String.valueOf(getWindSettings().isSelect05Um()));
		prop.setProperty("wind_1Um", String.valueOf(getWindSettings().isSelect1Um()));
		prop.setProperty("wind_15Um", String.valueOf(getWindSettings().isSelect15Um()));
		prop.setProperty("wind_Umax", String.valueOf(getWindSettings().isSelectUmax()));
		prop.setProperty("wind_value", String.valueOf(getWindSettings().getSpeedValue()));
		prop.setProperty("min_angle", String.valueOf(getWindSettings().getMinAngle()));
		prop.setProperty("max_angle", String.valueOf(getWindSettings().getMaxAngle()));
		prop.setProperty("step_angle", String.valueOf(getWindSettings().getStepAngle()));
		
		Collection<BackConcPost> posts = getBackConcPosts();
		if(posts != null && posts.size() > 0) {
			StringBuilder s = new StringBuilder();
			for(BackConcPost post: posts) {
				if(s.length() > 0)
					s.append(",");
				s.append(post.getNumber());
			}
			prop.setProperty(BACKGROUND_CONC_POSTS_PROPERTY, s.toString());
		}
		getMapPanel().saveProperties(prop);	
	}

	
	/**
	 * Always true here, so addEmissionSourceProperties installs editors. A subclass returning
	 * false gets the else branch, which removes some editor and loader keys.
	 */
	protected boolean canEdit() {
		return true;
	}
	
	
	/**
	 * Overwrites the OpenMap setup in prop whatever was stored: component list, mouse modes,
	 * tools, addable layer types, each fixed layer's class and options, the editors and loaders
	 * when editable, and the menus. It requires openmap.layers and openmap.startUpLayers entries,
	 * as both are read with indexOf.
	 */
	protected void addEmissionSourceProperties(Properties prop) {
		// True only for the bundled defaults that createProperties marked with "new".
		boolean isnew = Boolean.parseBoolean(prop.getProperty("new"));
		prop.setProperty("openmap.components", "informationDelegator mouseDelegator projectionstack addlayer glc menulist toolBar layertoolpanel zoompanel scalepanel projectionstacktool mouseModePanel deleteButton layersPanel selectMouseMode navMouseMode distanceMouseMode panMouseMode omdrawingtool ssomdrawingtool omlineloader omcircleloader omrectloader ompointloader omsplineloader ompolyloader omdistloader layerHandler projkeys repaintPolicy srl");
		prop.setProperty("informationDelegator.class", InformationDelegator.class.getName());
		prop.setProperty("mouseDelegator.class", MouseDelegator.class.getName());
		prop.setProperty("layerHandler.class", LayerHandler.class.getName());
		prop.setProperty("toolBar.class",  ToolPanel.class.getName());
		prop.setProperty("selectMouseMode.class", SelectMouseMode.class.getName());
		prop.setProperty("selectMouseMode.cursorID", "DEFAULT_CURSOR");
		prop.setProperty("selectMouseMode.icon", "Gestures.gif");
		prop.setProperty("selectMouseMode.id", "Gestures");
		prop.setProperty("selectMouseMode.mouseWheelUp", "ZOOM_IN");
		prop.setProperty("selectMouseMode.prettyName", "Выбор");
		prop.setProperty("distanceMouseMode.class", DistanceMouseMode.class.getName());
		prop.setProperty("distanceMouseMode.repaintToClean","false");
		prop.setProperty("distanceMouseMode.showAngle", "true");
		prop.setProperty("distanceMouseMode.showCircle", "true");
		prop.setProperty("distanceMouseMode.units", "метр");
		prop.setProperty("navMouseMode.class", NavMouseMode.class.getName());
		prop.setProperty("navMouseMode.cursorID", "CROSSHAIR_CURSOR");
		prop.setProperty("navMouseMode.icon", "Navigation.gif");
		prop.setProperty("navMouseMode.id", "Navigation");
		prop.setProperty("navMouseMode.mouseWheelUp", "ZOOM_IN");
		prop.setProperty("navMouseMode.prettyName", "Навигация");
		prop.setProperty("panMouseMode.class", PanMouseMode.class.getName());
		prop.setProperty("panMouseMode.cursorID", "CROSSHAIR_CURSOR");
		prop.setProperty("panMouseMode.icon", "Pan.gif");
		prop.setProperty("panMouseMode.id", "Pan");
		prop.setProperty("panMouseMode.leaveShadow", "false");
		prop.setProperty("panMouseMode.mouseWheelUp", "ZOOM_IN");
		prop.setProperty("panMouseMode.opaqueness", "1.0");
		prop.setProperty("panMouseMode.useCursor", "true");
		
		prop.setProperty("layersPanel.class", LayersPanel.class.getName());
		prop.setProperty("layersPanel.boundary", "true");
		prop.setProperty("layersPanel.controls", LayerControlButtonPanel.class.getName());
		prop.setProperty("layersPanel.controls.add", "true");
		prop.setProperty("layersPanel.controls.configuration", "WEST");
		prop.setProperty("layersPanel.controls.delete", "true");
		prop.setProperty("layersPanel.controls.embedded", "true");
		prop.setProperty("layersPanel.controls.orientation", "vertical");
		prop.setProperty("layersPanel.isTool",  "true");
		prop.setProperty("layersPanel.showStatus", "true");
		prop.setProperty("ssomdrawingtool.class",  OMDrawingTool.class.getName());
		prop.setProperty("ssomdrawingtool.isTool", "false");
		prop.setProperty("zoompanel.class",  ZoomPanel.class.getName());
		prop.setProperty("zoompanel.isTool", "true");
		prop.setProperty("layertoolpanel.class",  LayerToolPanel.class.getName());
		prop.setProperty("layertoolpanel.isTool", "true");
		prop.setProperty("deleteButton.class",  OMGraphicDeleteTool.class.getName());
		prop.setProperty("deleteButton.isTool", "true");
		prop.setProperty("scalepanel.class",  ScaleTextPanel.class.getName());
		prop.setProperty("scalepanel.isTool", "true");
		
		prop.setProperty("omdrawingtool.class", ESDrawingTool.class.getName());
		prop.setProperty("omdrawingtool.isTool", "false");
		prop.setProperty("projectionstack.class",  ProjectionStack.class.getName());
		prop.setProperty("openmap.Projection", UTMProjection.class.getName());
		prop.setProperty("addlayer.class", LayerAddPanel.class.getName());

		prop.setProperty("l6.class", "com.bbn.openmap.plugin.esri.EsriPlugIn");
		prop.setProperty("l6.prettyName", "Shape Layer with Attributes");
		prop.setProperty("l8.class", "com.bbn.openmap.layer.shape.ShapeLayer");
		prop.setProperty("l8.prettyName", "Shape Layer");
		prop.setProperty("l9.class", "com.bbn.openmap.layer.mif.MIFLayer");
		prop.setProperty("l9.prettyName", "MapInfo");

		prop.setProperty("openmap.addableLayers", "l6 l8 l9");
		
		// strip the numbered "layerN" entries from the layer list
		String value = prop.getProperty("openmap.layers");
		// Removal stops at the first missing number: "layer0 layer1 roads" becomes "  roads" after
		// layer0 and layer1 are removed, but "layer1 roads" keeps layer1 because layer0 is absent.
		int n = 0;
		int idx = value.indexOf("layer"+n);
		while(idx >= 0) {
			value = value.replace("layer"+n, "");
			n++;
			idx = value.indexOf("layer"+n);
		}
		prop.setProperty("openmap.layers", value);
		// Each required layer is added once when its name does not occur as a substring. calcarea,
		// szz, pzone, jzone, ozone, controlPoints and printboundslayer go to the end, while
		// emissionSources, compass and dtlayer are put in front in that order, so the list starts
		// "dtlayer compass emissionSources" when all three were missing.
		if(value.indexOf("calcarea") < 0) {
			value += " calcarea";
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("szz") < 0) {
			value += " szz";
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("pzone") < 0) {
			value += " pzone";
			prop.setProperty("openmap.layers", value);		
		}
		if(value.indexOf("jzone") < 0) {
			value += " jzone";
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("ozone") < 0) {
			value += " ozone";
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("controlPoints") < 0) {
			value += " controlPoints";
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("emissionSources") < 0) {
			value = "emissionSources " + value;
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("compass") < 0) {
			value ="compass " + value;
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("printboundslayer") < 0) {
			value += " printboundslayer";
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("dtlayer") < 0) {
			value = "dtlayer " + value;
			prop.setProperty("openmap.layers", value);
		}
		
			// The layer definitions below are set unconditionally, replacing any stored class or
			// option for these names.
			prop.setProperty("emissionSources.addToBeanContext", "true");
			prop.setProperty("emissionSources.class", EmissionSourceLayer.class.getName());
			prop.setProperty("emissionSources.prettyName", "Источники выбросов");
			prop.setProperty("emissionSources.mouseModes", "Gestures");
			prop.setProperty("emissionSources.consumeEvents", "false");
			prop.setProperty("emissionSources.background", "true");
			
			prop.setProperty("calcarea.addToBeanContext", "true");
			prop.setProperty("calcarea.class", CalcAreaLayer.class.getName());
			prop.setProperty("calcarea.prettyName", "Расчетные площадки");
			prop.setProperty("calcarea.mouseModes", "Gestures");
			prop.setProperty("calcarea.consumeEvents", "false");
			prop.setProperty("calcarea.background", "true");			
			
			
			prop.setProperty("controlPoints.addToBeanContext", "true");
			prop.setProperty("controlPoints.class", PointsLayer.class.getName());
			prop.setProperty("controlPoints.prettyName", "Контрольные точки");
			prop.setProperty("controlPoints.mouseModes", "Gestures");
			prop.setProperty("controlPoints.consumeEvents", "false");			
		
			prop.setProperty("szz.addToBeanContext", "true");
			prop.setProperty("szz.class", SzzLayer.class.getName());
			prop.setProperty("szz.prettyName", "Санитарно-защитная зона");
			prop.setProperty("szz.mouseModes", "Gestures");
			prop.setProperty("szz.consumeEvents", "false");
			prop.setProperty("szz.background", "false");
			
			prop.setProperty("pzone.addToBeanContext", "true");
			prop.setProperty("pzone.class", PZoneLayer.class.getName());
			prop.setProperty("pzone.prettyName", "Промышленная зона");
			prop.setProperty("pzone.mouseModes", "Gestures");
			prop.setProperty("pzone.consumeEvents", "false");
			
			prop.setProperty("jzone.addToBeanContext", "true");
			prop.setProperty("jzone.class", JZoneLayer.class.getName());
			prop.setProperty("jzone.prettyName", "Жилая зона");
			prop.setProperty("jzone.mouseModes", "Gestures");
			prop.setProperty("jzone.consumeEvents", "false");
			
			prop.setProperty("ozone.addToBeanContext", "true");
			prop.setProperty("ozone.class", OZoneLayer.class.getName());
			prop.setProperty("ozone.prettyName", "Охранная зона");
			prop.setProperty("ozone.mouseModes", "Gestures");
			prop.setProperty("ozone.consumeEvents", "false");
			
			prop.setProperty("dtlayer.class",  HousesLayer.class.getName());
			prop.setProperty("dtlayer.background", "true");
			prop.setProperty("dtlayer.consumeEvents", "false");	
			
			prop.setProperty("compass.addToBeanContext", "false");
			prop.setProperty("compass.class", CompassLayer.class.getName());
			prop.setProperty("compass.prettyName", "Компас");
			
			// emissionSources is always in the startup set, while compass is added only for a new
			// default set, so a saved variant keeps its own startup list for it.
			value = prop.getProperty("openmap.startUpLayers");
			if(value.indexOf("emissionSources") < 0) {
				value = "emissionSources " + value;
				prop.setProperty("openmap.startUpLayers", value);
			}
			if(isnew)
				if(value.indexOf("compass") < 0) {
					value = "compass " + value;
					prop.setProperty("openmap.startUpLayers", value);
				}
			
			// Each editable layer gets an editor class plus a space-separated loaders list whose
			// entries name the "<layer>.<loader>.class" keys that follow; e.g. szz lists polys,
			// circles and splines.
			if(canEdit()) {
				prop.setProperty("calcarea.editor", DrawingEditorTool.class.getName());
				prop.setProperty("calcarea.loaders", "rects");
				prop.setProperty("calcarea.rects.class", CalcAreaRectLoader.class.getName());
			
				prop.setProperty("szz.editor", DrawingEditorTool.class.getName());
				prop.setProperty("szz.loaders", "polys circles splines");
				prop.setProperty("szz.circles.class", OMCircleLoader.class.getName());
				prop.setProperty("szz.polys.class", OMPolyLoader.class.getName());
				prop.setProperty("szz.splines.class", OMSplineLoader.class.getName());
				
				prop.setProperty("pzone.editor", DrawingEditorTool.class.getName());
				prop.setProperty("pzone.loaders", "polys circles");
				prop.setProperty("pzone.circles.class", OMCircleLoader.class.getName());
				prop.setProperty("pzone.polys.class", OMPolyLoader.class.getName());
				
				prop.setProperty("jzone.editor", DrawingEditorTool.class.getName());
				prop.setProperty("jzone.loaders", "polys circles");
				prop.setProperty("jzone.circles.class", OMCircleLoader.class.getName());
				prop.setProperty("jzone.polys.class", OMPolyLoader.class.getName());
				
				prop.setProperty("ozone.editor", DrawingEditorTool.class.getName());
				prop.setProperty("ozone.loaders", "polys circles");
				prop.setProperty("ozone.circles.class", OMCircleLoader.class.getName());
				prop.setProperty("ozone.polys.class", OMPolyLoader.class.getName());
			
				prop.setProperty("emissionSources.editor", ESDrawingEditorTool.class.getName());
				prop.setProperty("emissionSources.loaders", "points lines rects");
				prop.setProperty("emissionSources.points.class", ESPointLoader.class.getName());
				prop.setProperty("emissionSources.lines.class", ESLineLoader.class.getName());
				prop.setProperty("emissionSources.rects.class", ESRectLoader.class.getName());
					
				prop.setProperty("controlPoints.editor", PointsDrawingEditorTool.class.getName());
				// The control-point loaders cover user points plus the szz, jzone, pzone and ozone
				// zones, houses and calc points, each mapped to its own loader class below.
				prop.setProperty("controlPoints.loaders", "user szz jzone pzone ozone house calc");
				prop.setProperty("controlPoints.user.class", OMUserPointLoader.class.getName());
				prop.setProperty("controlPoints.szz.class", OMSzzPointLoader.class.getName());
				prop.setProperty("controlPoints.jzone.class", OMJZonePointLoader.class.getName());
				prop.setProperty("controlPoints.pzone.class", OMPZonePointLoader.class.getName());
				prop.setProperty("controlPoints.ozone.class", OMOZonePointLoader.class.getName());
				prop.setProperty("controlPoints.house.class", OMHousePointLoader.class.getName());
				prop.setProperty("controlPoints.calc.class", OMCalcPointLoader.class.getName());
				
				prop.setProperty("dtlayer.loaders", "house lines polys rects circles points splines images text distance");
				prop.setProperty("dtlayer.prettyName", "Топооснова");
				prop.setProperty("dtlayer.editor", DrawingEditorTool.class.getName());
				
				prop.setProperty("dtlayer.house.class", HouseRectLoader.class.getName());
				prop.setProperty("dtlayer.images.class", ScalingRasterLoader.class.getName());
				prop.setProperty("dtlayer.circles.class", OMCircleLoader.class.getName());
				prop.setProperty("dtlayer.distance.class", OMDistanceLoader.class.getName());
				prop.setProperty("dtlayer.lines.class", OMLineLoader.class.getName());
				prop.setProperty("dtlayer.points.class", OMPointLoader.class.getName());
				prop.setProperty("dtlayer.polys.class", OMPolyLoader.class.getName());
				prop.setProperty("dtlayer.rects.class", AMRectLoader.class.getName());
				prop.setProperty("dtlayer.splines.class", OMSplineLoader.class.getName());
				prop.setProperty("dtlayer.text.class", OMTextLoader.class.getName());
				
			} else {
					 prop.remove("szz.editor");
					 prop.remove("szz.loaders");
					 prop.remove("pzone.editor");
					 prop.remove("pzone.loaders");
					 prop.remove("emissionSources.editor");
					 prop.remove("emissionSources.loaders");
					 prop.remove("controlPoints.editor");

					 prop.remove("dtlayer.loaders");
				}
		
		
		// The print bounds layer is editable through rectangles whatever canEdit returns.
		prop.setProperty("printboundslayer.editor", PrintEditorTool.class.getName());
		prop.setProperty("printboundslayer.addToBeanContext", "true");
		prop.setProperty("printboundslayer.class", PrintBoundsLayer.class.getName());
		prop.setProperty("printboundslayer.prettyName", "Область печати");
		prop.setProperty("printboundslayer.mouseModes", "Gestures");
		prop.setProperty("printboundslayer.consumeEvents", "false");
		prop.setProperty("printboundslayer.background", "false");
		prop.setProperty("printboundslayer.loaders", "rects");
		prop.setProperty("printboundslayer.rects.class", OMRectLoader.class.getName());

		
		// Menus are listed fileMenu, layersMenu, gotoMenu, which is why getJMenuBar treats menu 0
		// as the service menu and setTab looks for the layers menu at index 1.
		prop.setProperty("menulist.class",  MenuList.class.getName());
		prop.setProperty("menulist.menus", "fileMenu layersMenu gotoMenu");
		prop.setProperty("menulist.name", "Map");
		
		prop.setProperty("fileMenu.class", FileMenu.class.getName());
		prop.setProperty("fileMenu.prettyName", "Сервис");
		
		prop.setProperty("layersMenu.class", LayersMenu.class.getName());
		prop.setProperty("layersMenu.prettyName", "Слои");
		prop.setProperty("gotoMenu.class", GoToMenu.class.getName());
		prop.setProperty("gotoMenu.prettyName", "Вид");
		// Stored go-to views are dropped and the default views disabled.
		prop.remove("gotoMenu.views");
		prop.setProperty("gotoMenu.addDefaults", "false");
		
		// Set again here, so this value replaces the prettyName given to panMouseMode earlier.
		prop.setProperty("panMouseMode.prettyName", "Перемещение");
		
		prop.setProperty("omdrawingtool.class",  ESDrawingTool.class.getName());
	}
	
	@Override
	public MeteoChar getMeteoChar() {
		return getSettingsPanel().getMeteoChar();
	}
	
	@Override
	public float getE3() {
		return e3;
	}

	@Override
	public void setE3(float e3) {
		this.e3 = e3;		
	}

	@Override
	public float getCityArea() {
		return cityArea;
	}

	@Override
	public void setCityArea(float cityArea) {
		this.cityArea = cityArea;
	}

	/**
	 * Pushes the settings panel's selected posts to the main map only; changeTab calls it when the
	 * params tab is left.
	 */
	private void applySettings() {
		mapPanel.setBackConcPosts(getSettingsPanel().getSelectedPosts());
	}


	@Override
	public Season getSeason() {
		return season;
	}

	@Override
	public void setSeason(Season season) {
		this.season = season;
	}
	
	@Override
	public float getGivenTemperature() {
		return givenTemperature;
	}

	@Override
	public void setGivenTemperature(float temp) {
		givenTemperature = temp;		
	}
	
	/**
	 * Summer takes the meteo maximum, winter the minimum, and any other season the given
	 * temperature.
	 */
	@Override
	public float getTemperature() {
		if(season == Season.summer)
			return getMeteoChar().getTemperatureMax();
		if(season == Season.winter)
    		return  getMeteoChar().getTemperatureMin();
		return  getGivenTemperature();
	}

    
	/**
	 * Runs on each selection change and relies on currentTab holding the previous tab until the
	 * last line. Entering the inventory tab shows its buttons; leaving it hides them, rechecks the
	 * inventory and refreshes sources on both maps; leaving the params tab applies settings.
	 * Result and calc tabs go through setTab, and any other tab hides the report button.
	 */
	private void changeTab() {
		// No tab is selected, index -1, while the pane is empty.
		if(centerPanel.getSelectedIndex() < 0)
			return;
		
		if(centerPanel.getSelectedIndex() == INVENTORY_TAB)
				setTab(INVENTORY_TAB);
		else {
			// Sources are refreshed here and again in the block below when the inventory tab is
			// left.
			if(currentTab == INVENTORY_TAB && inventoryButtons != null) {
				for(JButton b: inventoryButtons)
					b.setVisible(false);
				getMapPanel().updateSources();
				if(mapPanel2 != null)
					mapPanel2.updateSources();
			}
		}
		
		if(centerPanel.getSelectedIndex() == RESULT_TAB)
			setTab(RESULT_TAB);
		else if(centerPanel.getSelectedIndex() == RESULT_TAB2)
			setTab(RESULT_TAB2);
		else if(centerPanel.getSelectedIndex() == CALC_TAB || centerPanel.getSelectedIndex() == CALC_TAB2)
			setTab(centerPanel.getSelectedIndex());
		else
			printButton.setVisible(false);
		
		// At most one branch applies per change, since currentTab names a single tab.
		if(currentTab == PARAMS_TAB && centerPanel.getSelectedIndex() != PARAMS_TAB)
			applySettings();
		else if(currentTab == INVENTORY_TAB && centerPanel.getSelectedIndex() != INVENTORY_TAB) {
			getMapPanel().validInventory();
			getMapPanel().updateSources();
			if(mapPanel2 != null)
				mapPanel2.updateSources();
		}
		currentTab = centerPanel.getSelectedIndex(); 
		
	}
	
	/**
	 * Applies the per-tab setup: inventory buttons (created on first use) and a source refresh, a
	 * report update and the report button on result tabs, and rebinding the layers menu at index 1
	 * to the shown map's layer handler on calc tabs. The quota calc tab is skipped while mapPanel2
	 * does not exist.
	 */
	private void setTab(int tabIndex) {
		if(tabIndex == INVENTORY_TAB) {	
			if(inventoryButtons != null)
				for(JButton b: inventoryButtons)
					b.setVisible(true);
			else 
				createInventoryButtons();
			
			inventoryPanel.updateSources();
				
		} else if(tabIndex == RESULT_TAB) {
			getMapPanel().getReportPanel().update();
			printButton.setVisible(true);
		
		} else if(tabIndex == RESULT_TAB2) {
			getMapPanel2().getReportPanel().update();
			printButton.setVisible(true);
		} else if(tabIndex == CALC_TAB) {
			JMenu menu = getJMenuBar().getMenu(1);
			if(menu instanceof com.bbn.openmap.gui.LayersMenu) {
				((com.bbn.openmap.gui.LayersMenu)menu).setLayerHandler(getMapPanel().getLayerHandler());
			}
		} else if(tabIndex==CALC_TAB2 && mapPanel2 != null) {
			JMenu menu = getJMenuBar().getMenu(1);
			if(menu instanceof com.bbn.openmap.gui.LayersMenu) {
				((com.bbn.openmap.gui.LayersMenu)menu).setLayerHandler(getMapPanel2().getLayerHandler());
			}	
		}
	}
	
	/**
	 * One button per inventory action is inserted into the toolbar from index 1 on, in list order.
	 * It is called once, and afterwards setTab and changeTab only toggle visibility.
	 */
	protected void createInventoryButtons() {
		inventoryButtons = new ArrayList<>(); 
		int i = 1;
		List<Action> list = inventoryPanel.getActions();
		for(Action a: list) {
			JButton b = new JButton(a);
			b.setHorizontalTextPosition(AbstractButton.CENTER);
			b.setVerticalTextPosition(AbstractButton.BOTTOM);
			b.setIconTextGap(0);
			getToolBar().add(b, i++);
			inventoryButtons.add(b);
		}
		
	}

	@Override
	public int getCountBagSource() {
		return countBagSource;
	}
	
	@Override
	public void setCountBagSource(int value) {
		countBagSource = value;
	}

	/**
	 * Delegates to the main map panel, so the image always comes from the first map.
	 */
	public Image getMapImage(ResultPollutant pollutant, int imageWidth, int imageHeight) {
		return getMapPanel().getMapImage(pollutant, imageWidth, imageHeight);		
	}
	
	@Override
	public WindSettings getWindSettings() {
		return windSettings;
	}

	/**
	 * Passes the inventory straight to the inventory panel; a DaoException from it reaches the
	 * caller.
	 */
	public void updateInventory(Inventory inv)  throws DaoException {
		inventoryPanel.updateInventory(inv);
	}


}
