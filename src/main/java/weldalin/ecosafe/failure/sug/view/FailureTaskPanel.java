/*
 * Shows a map workspace for one toxic-failure calculation variant. The constructor chooses the
 * variant first, since building the map panel reads that variant's stored map properties. Changing
 * the variant, either through the variant panel's "variant" property or the selection dialog,
 * disposes the map panel and rebuilds it from the new variant's properties, then reloads its
 * stored gas clouds. Saving writes the map configuration as bytes for the variant, then the gas
 * layers under "GAS_CLOUD", then each editor layer's graphics. Dirty state comes in from the map
 * panel through changeDirty.
 */
package weldalin.ecosafe.failure.sug.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.sug.FailureController;
import weldalin.ecosafe.failure.sug.FailureMapWorker;
import weldalin.ecosafe.failure.sug.map.BaseEditorLayer;
import weldalin.ecosafe.failure.sug.map.GasLayer;
import weldalin.ecosafe.failure.sug.map.SourceEditorTool;
import weldalin.ecosafe.failure.sug.map.SourceLayer;
import weldalin.ecosafe.failure.sug.map.SourcePointLoader;
import weldalin.ecosafe.failure.sug.map.StoredGasLayerStruct;
import weldalin.map.CalcVariant;
import weldalin.map.LayerHandler;
import weldalin.map.PropertyHandler;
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
import weldalin.map.layer.AiDrawingEditorTool;
import weldalin.map.layer.OMDrawingTool;
import weldalin.map.layer.compass.CompassLayer;
import weldalin.map.layer.printbounds.PrintBoundsLayer;
import weldalin.map.layer.printbounds.PrintEditorTool;
import weldalin.map.proj.UTMProjection;
import weldalin.map.proj.UTMProjectionLoader;
import weldalin.map.tools.drawing.AMRectLoader;
import weldalin.map.tools.drawing.HouseRectLoader;
import weldalin.map.tools.drawing.ImageRectLoader;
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
import weldalin.map.view.MapTaskPanel;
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
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class FailureTaskPanel extends MapTaskPanel implements DirtyListener, FailureMapWorker{
	private static final long serialVersionUID = 1L;
	private JPanel topPanel;
	private ToolBar toolBar;
	private JPanel centerPanel;
	/**
	 * Replaced by a new instance on every variant switch, always together with centerPanel.
	 */
	private FailureMapPanel mapPanel;
	private JMenuBar menuBar;
	private JMenuItem normDocItem;
	/**
	 * Current calculation variant; its id keys the stored properties and layers.
	 */
	private CalcVariant variant;
	private VariantPanel variantPanel;
	private Action calcVariantAction;
	private PropertyChangeListener propertyListener;
	/**
	 * When true the variant is fixed: the selection action is disabled and the variant panel is
	 * locked.
	 */
	private boolean holdVariant;
	private ToxicFailure toxicFailure;
	
	/**
	 * A given chemVariant is mapped by the controller to the variant for these task parameters and
	 * locked. Otherwise loadCalcVariant takes the first stored variant or creates one. If
	 * selectVariant throws, initialize is skipped and the panel stays empty.
	 */
	public FailureTaskPanel(TaskView taskView, CalcVariant chemVariant, ToxicFailure toxicFailure) {
		super(taskView);
		this.toxicFailure = toxicFailure;
		try{
			if (chemVariant != null){
				variant = getMapController().selectVariant(getTaskParams(),
															chemVariant);
				// This also builds the variant panel early, listing the variants with the chosen
				// one already set.
				setHoldVariant(true);
			}
			loadCalcVariant();
			initialize();
		}catch (DaoException e) {
			showError(e);
		}
	}
	
	public TaskShell getTaskShell() {
		return getTaskView().getTaskShell();
	}

	/**
	 * With a variant named V1 the result is the base title followed by ". Расчет - V1"; with no
	 * variant it is the base title alone.
	 */
	public String getTitle() {
		return super.getTitle() + (variant != null ? ". Расчет - " + variant.getName() : "");
	}
	
	/**
	 * Runs once after the variant is chosen. centerPanel is still null when the constructor calls
	 * loadCalcVariant, so that call only chooses a variant and leaves the building to this method.
	 */
	private void initialize(){
		setSize(1000, 700);
		setLayout(new BorderLayout());
        add(getTopPanel(), BorderLayout.NORTH);
        add(getCenterPanel(), BorderLayout.CENTER);
        // the stored gas clouds of the variant are shown on opening, as on a variant switch
        try {
        	if (variant != null)
        		loadGasLayers();
        } catch (DaoException e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Has two roles. From the constructor it chooses a variant when none is set. From
	 * setCalcVariant, where the variant is already assigned, it skips that choice and only
	 * rebuilds the map for the new variant.
	 */
	private void loadCalcVariant() {
		if (variant == null) {
			List<CalcVariant> variants = null;
			try {
				variants = getMapController().getVariants(params);
			} catch (DaoException e) {
				showError(e);
				return;
			}
			// If the variant list could not be read, the error is shown and no variant is chosen.
			if (variants.size() > 0) {
				variant = variants.get(0);
			} else {
				// No variants are stored for these parameters yet, so one is created.
				try {
					variant = getMapController().createVariant(params);
				} catch (DaoException e) {
					showError(e);
				}
			}
		}
		// Detaches this panel from the old map panel before disposing it, then clears both fields
		// so getCenterPanel builds a fresh FailureMapPanel whose properties come from the new
		// variant. Gas layers are loaded only after that, because loadGasLayers goes through
		// getMapPanel.
		if (centerPanel != null) {
			mapPanel.removeDirtyListener(this);
			mapPanel.dispose();
			mapPanel = null;
			remove(centerPanel);
			centerPanel = null;
			add(getCenterPanel(), BorderLayout.CENTER);
			revalidate();
			try{
				loadGasLayers();
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Casts the task controller's underlying controller. On WeldalinException it shows the error
	 * and returns null.
	 */
	private FailureController getMapController() {
		try {
			return (FailureController) getTaskView().getTaskController().getController();
		} catch (WeldalinException e) {
			showError(e);
			return null;
		}
	}
	
	/**
	 * Starts from the properties stored for a variant with a nonzero id; a new variant starts from
	 * an empty set. If that yields nothing (null after a DaoException, or empty), the bundled
	 * "map.properties" resource beside this class is loaded and marked "new". The result is then
	 * passed, in order, through loadProperties, addProperties and setDefaultProjection.
	 */
	public PropertyHandler createPropertyHandler() {
		Properties prop = null;
		try {
			if (variant != null && variant.getId() != 0) {
				prop = getMapController().getProperties(variant.getId());
			} else {
				prop = new Properties();
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}		
		if (prop == null || prop.size() == 0) {
			String propName = "map.properties";
			prop = new Properties();
			try {
				InputStream in = getClass().getResourceAsStream(propName);
				if (in == null) {
					showError("Resource not found - " + propName);
				} else {
					prop.load(in);
					// The "new" flag tells addProperties to put the compass into the startup
					// layers.
					prop.setProperty("new", "true");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		loadProperties(prop);
		addProperties(prop);
		setDefaultProjection(prop);
		return new PropertyHandler(this, prop);
	}	
	
//********************************** TopPanel **********************************
	
	private JPanel getTopPanel(){
        // Toolbar on top, with the info panel from createInfoPanel below it.
        if (topPanel == null) {
    		topPanel = new JPanel(new BorderLayout());
    		topPanel.add(getToolBar(), BorderLayout.NORTH);
    		topPanel.add(createInfoPanel(15), BorderLayout.CENTER);	
        }
        return topPanel;
    }

    private JToolBar getToolBar() {
        if (toolBar == null) {
        	toolBar = new ToolBar();
        	toolBar.setTextVisible(true);
        	// The save button appears only when the task is editable.
        	if (isEditable()) {
            	toolBar.add(getSaveAction());           	
            	toolBar.addSeparator();
			}
        }
        return toolBar;
    }
    
    private VariantPanel getVariantPanel(){
		// If listing fails, VariantPanel gets a null list. Its "variant" property changes go to
		// setCalcVariant, and it carries the action that opens the selection dialog.
		if (variantPanel == null){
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

    private PropertyChangeListener getPropertyChangeListener(){
		// One listener instance is kept, so the same object can be registered and removed.
		if (propertyListener == null){
			propertyListener = new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt) {
					if ("variant".equals(evt.getPropertyName()))
						setCalcVariant((CalcVariant) evt.getNewValue());
				}    			
			};
		}
		return propertyListener;		
	}    

    private Action getCalcVariantAction(){
		if (calcVariantAction == null){
			// Opens SelectVariantPanel in a JViewDialog owned by the window containing this panel,
			// treated as a Frame or else as a Dialog. panel.isOk() is read right after setVisible,
			// so the dialog must block until it is closed. OK reloads the list and switches to the
			// chosen variant. Cancel reloads the list and keeps the currently shown variant
			// selected.
			calcVariantAction = new MapBaseAction("calcVariant"){
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					try{
						SelectVariantPanel panel = new SelectVariantPanel(FailureTaskPanel.this.getTaskView());
						Window ancestor = SwingUtilities.getWindowAncestor(FailureTaskPanel.this);
						JViewDialog dlg;
						if (ancestor instanceof Frame) 
							dlg = new JViewDialog((Frame)ancestor, panel);
						else
							dlg = new JViewDialog((Dialog)ancestor, panel);
						dlg.setVisible(true);
						if (panel.isOk()){
							CalcVariant cv = panel.getSelectedVariant();
							updateVariantPanel(cv);
							setCalcVariant(cv);
						} else {
							checkVariantPanel();
						}
					}catch (DaoException e1) {
						FailureTaskPanel.this.showError(e1);
					}					
				}
			};
			// The initial enabled state follows the hold flag; setHoldVariant updates it later.
			calcVariantAction.setEnabled(!isHoldVariant());	
		}
		return calcVariantAction;
	}    
	
	/**
	 * Keeps the flag, the action and the variant panel's lock in step, creating the action and the
	 * panel if they do not exist yet.
	 */
	protected void setHoldVariant(boolean isHoldVariant) {
		holdVariant = isHoldVariant;
		getCalcVariantAction().setEnabled(!isHoldVariant);
		getVariantPanel().setHoldVariant(isHoldVariant);
	}

	protected boolean isHoldVariant(){
		return holdVariant;
	}
	
    /**
     * Uses the variantPanel field directly, so getVariantPanel must already have created it.
     */
    private void updateVariantPanel(CalcVariant cv){
		List<CalcVariant> variants = null;
		try {
			variants = getMapController().getVariants(params);
			variantPanel.setVariants(variants, cv);
		} catch (DaoException e) {
			showError(e);
		}
	}
	
	/**
	 * Reloads the list while keeping the variant the panel currently shows, for example after
	 * variants were changed in the dialog and it was cancelled.
	 */
	private void checkVariantPanel(){
		List<CalcVariant> variants = null;
		try {
			variants = getMapController().getVariants(params);
			CalcVariant cv = variantPanel.getCurrentVariant();
			variantPanel.setVariants(variants, cv);		
		} catch (DaoException e) {
			showError(e);
		}		
	}
	
//********************************** CenterPanel **********************************		
	
	private JPanel getCenterPanel(){
        // loadCalcVariant nulls this field together with mapPanel, so a rebuild here always wraps
        // a new map panel.
        if (centerPanel == null) {
        	centerPanel = new JPanel(new BorderLayout());
        	centerPanel.add(getMapPanel());
        }
        return centerPanel;
    }
	
	public FailureMapPanel getMapPanel(){
		// Creating the panel calls createPropertyHandler, which reads the current variant's
		// properties, so the variant must be set first. Registering this panel as dirty listener
		// forwards map edits to changeDirty.
		if (mapPanel == null){
			mapPanel = new FailureMapPanel(createPropertyHandler(), getTaskView(), toxicFailure);
			mapPanel.addDirtyListener(this);
		}
		return mapPanel;
	}
	
	/**
	 * Editing depends only on a non-null getNatureUser(). In addProperties it decides whether the
	 * "dtlayer" layer gets its drawing loaders.
	 */
	protected boolean canEdit()	{
		if (getNatureUser() != null)
			return true;
		else
			return false;
	}
			
	public JMenuBar getJMenuBar(){
		// Built once.
		if (menuBar == null){
			menuBar = new JMenuBar();
			JMenuBar mapMenu = getMapPanel().getMapMenuBar();
			if (mapMenu != null){
				// The map menus are copied in reverse, each inserted at the same index n, which
				// keeps their order. For menus A, B, C on a new bar (n = 0): C gives [C], then B
				// gives [B, C], then A gives [A, B, C]. A Swing component has one parent, so
				// adding each menu here moves it off the map's bar.
				int n = menuBar.getComponentCount();
				for (int i = mapMenu.getComponentCount() - 1; i >= 0; i--)
					menuBar.add(mapMenu.getComponent(i), n);
				// Registered after the copy loop, so the moves above fire no events here. Menus
				// added to the map bar later are placed two positions before the end of this bar,
				// and removed ones are dropped from it.
				mapMenu.addContainerListener(new ContainerListener(){

					public void componentAdded(ContainerEvent e) {
						menuBar.add(e.getChild(), menuBar.getComponentCount()-2);
					}

					public void componentRemoved(ContainerEvent e) {
						menuBar.remove(e.getChild());						
					}
					
				});
				// The first menu taken over from the map gets the projection item at the top and
				// the save item at index 2.
				JMenu serviceMenu = menuBar.getMenu(0);
				JMenuItem projItem = createProjMenuItem();
				serviceMenu.add(projItem, 0);					
				JMenuItem saveItem = new JMenuItem(getSaveAction());
				serviceMenu.add(saveItem, 2);
			}
			// The help menu, holding the regulatory documentation item, is added last.
			getHelpMenu().add(getNormDocItem());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}
	
    /**
     * Вернуть пункт меню нормативная документация.
     *
     * @return JMenuItem
     */
    public JMenuItem getNormDocItem() {
        // Created once; opens help topic "toxic" at a fixed page and anchor.
        if (normDocItem == null) {
            normDocItem = new JMenuItem();
            normDocItem.setText("Нормативная документация");
            normDocItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getTaskView().getTaskShell().showHelp("toxic", "gost12304798.htm#prilg");
                }
            });
        }
        return normDocItem;
    }

    
    protected void showHelp() {
    	// Help key "failure047g" with an empty page.
    	getTaskView().getTaskShell().showHelp("failure047g", "");
    }      
	
	public CalcVariant getCalcVariant() {
		return variant;
	}

	public void setCalcVariant(CalcVariant cv) {
		// Nothing happens for null, for the current variant, or when the superclass refuses to
		// close. super.canClose() is used because this class's canClose disposes the whole map
		// panel. The dirty flag is cleared before the switch. The variant is assigned first, so
		// loadCalcVariant skips its selection branch and only rebuilds.
		if (cv != null && !cv.equals(variant) && super.canClose()) {
			setDirty(false);
			variant = cv;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			final Window waitDialog = showWait(SwingUtilities.getWindowAncestor(this), "Загрузка варианта расчета...");
			Runnable run = new Runnable(){
				public void run() {
					loadCalcVariant();		
					// The cursor is reset only together with the dialog disposal.
					if (waitDialog != null) {
						waitDialog.dispose();
						setCursor(Cursor.getDefaultCursor());	
					}
				}				
			};
			SwingUtilities.invokeLater(run);
			// The wait dialog is modal, so this call blocks until the queued load has run on the
			// event thread and disposed it; the load therefore runs while the user sees the message.
			waitDialog.setVisible(true);
		}
	}	
	
	private Window showWait(Window owner, String text) {
		// The window passed in is used as the owner: a Dialog becomes the owner of a JDialog, and
		// anything else is cast to Frame. The dialog is modal, packed and centred on the owner. It
		// is returned without being shown, so the caller can queue work before showing it.
		JDialog dialog = (owner instanceof Dialog) ? new JDialog((Dialog)owner) : new JDialog((Frame)owner);
		dialog.setModal(true);
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 16, 16));
		panel.add(new JLabel(text));
		dialog.setContentPane(panel);
		dialog.pack();
		Utils.screenCenter(dialog, owner);
		return dialog;
	}
	
	private void saveProperties(Properties prop) {
		// Lets the map panel add its extra keys that are not part of the OpenMap configuration.
		getMapPanel().saveProperties(prop);
	}

	/**
	 * Any exception aborts the save, shows the error and returns false with the dirty flag
	 * unchanged. Editor layers are saved only after the properties and gas layers have been
	 * stored.
	 */
	public boolean save(){
		MapHandler mapHandler = getMapPanel().getMapHandler();
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(fos);
		try {
			// The OpenMap configuration text goes into an in-memory buffer.
			PropertyHandler.createOpenMapProperties(mapHandler, ps);
			//Сохранение дополнительных св-в
			Properties prop = new Properties();
			saveProperties(prop);
			// Each extra property is appended as a "key=value" line, so key "a" with value "b"
			// gives the line "a=b". The whole buffer is stored as bytes for the variant.
			for (Object key : prop.keySet())
				ps.println(key + "=" + prop.getProperty((String) key));			
			ps.flush();			
			getMapController().setProperties(getCalcVariant(), fos.toByteArray());
			saveGasLayers();
		} catch (Exception e) {
			showError(e);
			return false;
		} finally {
			ps.close();
		}
		//saving Static layers
		Collection<BaseEditorLayer> layers = mapHandler.getAll(BaseEditorLayer.class);
		if(layers != null){
			for (BaseEditorLayer l : layers) {
				l.saveOMGraphics();
			}
		}
		setDirty(false);
		return true;
	}
	
	private void saveGasLayers()throws DaoException {
		// Collects the stored form of every GasLayer in the map handler and stores the list for
		// the variant under "GAS_CLOUD". With no gas layers an empty list is stored.
		List<StoredGasLayerStruct> gasLayers = new ArrayList<StoredGasLayerStruct>();
		Collection<GasLayer> layers = getMapPanel().getMapHandler().getAll(GasLayer.class);
		for (GasLayer layer : layers) {
			gasLayers.add(layer.getStoredStruct());
		}
		getMapController().setLayer(getCalcVariant().getId(), "GAS_CLOUD", gasLayers);
	}

	private void loadGasLayers() throws DaoException {
		// The stored object is cast unchecked to a list. A null result leaves the map's gas layers
		// as they are.
		List<StoredGasLayerStruct> gasLayers = (List<StoredGasLayerStruct>) getMapController().getLayer(getCalcVariant().getId(), "GAS_CLOUD");
		if (gasLayers != null) {
			getMapPanel().setGasLayers(gasLayers);
		}
	}
	
	private void loadProperties(Properties prop){
		// The values go into static fields of UTMProjectionLoader, so they are shared by every map
		// built in this JVM.
		if(prop.getProperty("utmLoader.zoneNumber")!=null){
			UTMProjectionLoader.zoneNumber =Integer.parseInt(prop.getProperty("utmLoader.zoneNumber"));
		}
		if(prop.getProperty("utmLoader.projKind")!=null){
			// When projKind is present, startLat, startLon and startAngle are parsed as well.
			// Without it only the kind is reset to 1, and the earlier latitude, longitude and
			// angle stay as they were.
			UTMProjectionLoader.projectionKind =Integer.parseInt(prop.getProperty("utmLoader.projKind"));		
			UTMProjectionLoader.startLat = Double.parseDouble(prop.getProperty("utmLoader.startLat"));
			UTMProjectionLoader.startLon = Double.parseDouble(prop.getProperty("utmLoader.startLon"));
			UTMProjectionLoader.angle = Double.parseDouble(prop.getProperty("utmLoader.startAngle"));
		}else{
			UTMProjectionLoader.projectionKind = 1;
		} 				
	}
	
	//add properties to map
	protected void addProperties(Properties prop) {
		// parseBoolean gives false when the key is absent; only the fallback resource path in
		// createPropertyHandler sets it to "true".
		boolean isnew = Boolean.parseBoolean(prop.getProperty("new"));
		
		// The component list is overwritten on every load, so stored properties cannot drop or
		// reorder these components.
		prop.setProperty("openmap.components", "informationDelegator mouseDelegator projectionstack addlayer glc menulist toolBar layertoolpanel zoompanel scalepanel projectionstacktool " +
				"mouseModePanel deleteButton layersPanel selectMouseMode navMouseMode distanceMouseMode panMouseMode omdrawingtool omlineloader omcircleloader omrectloader " +
				"ompointloader omsplineloader ompolyloader omdistloader layerHandler projkeys repaintPolicy srl");
	
		prop.setProperty("informationDelegator.class", InformationDelegator.class.getName());
		prop.setProperty("mouseDelegator.class", MouseDelegator.class.getName());
		prop.setProperty("layerHandler.class", LayerHandler.class.getName());
		prop.setProperty("toolBar.class", ToolPanel.class.getName());
	
		prop.setProperty("selectMouseMode.class", SelectMouseMode.class.getName());
		prop.setProperty("selectMouseMode.cursorID", "DEFAULT_CURSOR");
		prop.setProperty("selectMouseMode.icon", "Gestures.gif");
		prop.setProperty("selectMouseMode.id", "Gestures");
		prop.setProperty("selectMouseMode.mouseWheelUp", "ZOOM_IN");
		prop.setProperty("selectMouseMode.prettyName", "Выбор");
		prop.setProperty("distanceMouseMode.class", DistanceMouseMode.class.getName());
		prop.setProperty("distanceMouseMode.repaintToClean", "false");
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
		prop.setProperty("layersPanel.isTool", "true");		
		prop.setProperty("layersPanel.showStatus", "true");
	
		prop.setProperty("omdrawingtool.class", OMDrawingTool.class.getName());
		prop.setProperty("omdrawingtool.isTool", "false");			
		prop.setProperty("zoompanel.class", ZoomPanel.class.getName());		
		prop.setProperty("zoompanel.isTool", "true");		
		prop.setProperty("layertoolpanel.class", LayerToolPanel.class.getName());
		prop.setProperty("layertoolpanel.isTool", "true");	
		prop.setProperty("deleteButton.class", OMGraphicDeleteTool.class.getName());
		prop.setProperty("deleteButton.isTool", "true");	
		prop.setProperty("scalepanel.class", ScaleTextPanel.class.getName());		
		prop.setProperty("scalepanel.isTool", "true");
	
	
		prop.setProperty("projectionstack.class", ProjectionStack.class.getName());		
		prop.setProperty("openmap.Projection", UTMProjection.class.getName());
		
		prop.setProperty("addlayer.class", LayerAddPanel.class.getName());
		// The three addable layer types are named by class-name strings.
		prop.setProperty("l6.class", "com.bbn.openmap.plugin.esri.EsriPlugIn");
		prop.setProperty("l6.prettyName", "Shape Layer with Attributes");
		prop.setProperty("l8.class", "com.bbn.openmap.layer.shape.ShapeLayer");
		prop.setProperty("l8.prettyName", "Shape Layer");
		prop.setProperty("l9.class", "com.bbn.openmap.layer.mif.MIFLayer");
		prop.setProperty("l9.prettyName", "MapInfo");
		prop.setProperty("openmap.addableLayers", "l6 l8 l9");
		// add new layers
		String value = prop.getProperty("openmap.layers");
		if(value.indexOf("compass") < 0){
			value = "compass " + value;
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("printboundslayer") < 0){
			value = value + " printboundslayer";
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("sourcelayer") < 0){
			value = value + " sourcelayer";
			prop.setProperty("openmap.layers", value);
		}
		if(value.indexOf("dtlayer") < 0){
			value = value + " dtlayer";
			prop.setProperty("openmap.layers", value);
		}

		prop.setProperty("dtlayer.class", BaseEditorLayer.class.getName());
		//common
		prop.setProperty("dtlayer.background", "true");
		prop.setProperty("dtlayer.consumeEvents", "false");
		prop.setProperty("dtlayer.removable", "true");
		prop.setProperty("dtlayer.editable", "true");
		//compass
		prop.setProperty("compass.addToBeanContext", "false");
		prop.setProperty("compass.class", CompassLayer.class.getName());
		prop.setProperty("compass.prettyName", "Компас");
		prop.setProperty("compass.removable", "true");
		 
		// The compass is added to the startup layers only for a new property set, so a stored set
		// without it is left without it.
		value = prop.getProperty("openmap.startUpLayers");
		if(isnew && value.indexOf("compass") < 0 ){
			value =  "compass " + value;
			prop.setProperty("openmap.startUpLayers", value);
		}
		// Editing users get the full set of drawing loaders on dtlayer; for others any stored
		// loader list is removed.
		if(canEdit()){
			prop.setProperty("dtlayer.loaders", "house lines polys rects circles points splines images text distance");
			prop.setProperty("dtlayer.prettyName", "Топооснова");
			prop.setProperty("dtlayer.editor", AiDrawingEditorTool.class.getName());
			prop.setProperty("dtlayer.house.class", HouseRectLoader.class.getName());
			prop.setProperty("dtlayer.images.class", ImageRectLoader.class.getName());
			prop.setProperty("dtlayer.circles.class", OMCircleLoader.class.getName());
			prop.setProperty("dtlayer.distance.class", OMDistanceLoader.class.getName());
			prop.setProperty("dtlayer.lines.class", OMLineLoader.class.getName());
			prop.setProperty("dtlayer.points.class", OMPointLoader.class.getName());
			prop.setProperty("dtlayer.polys.class", OMPolyLoader.class.getName());
			prop.setProperty("dtlayer.rects.class", AMRectLoader.class.getName());
			prop.setProperty("dtlayer.splines.class", OMSplineLoader.class.getName());
			prop.setProperty("dtlayer.text.class", OMTextLoader.class.getName());
		}else{
			prop.remove("dtlayer.loaders");
		}
		
		// The print area is edited as a rectangle in the "Gestures" mouse mode.
		prop.setProperty("printboundslayer.editor", PrintEditorTool.class.getName());
		prop.setProperty("printboundslayer.addToBeanContext", "true");
		prop.setProperty("printboundslayer.class", PrintBoundsLayer.class.getName());
		prop.setProperty("printboundslayer.prettyName", "Область печати");
		prop.setProperty("printboundslayer.mouseModes", "Gestures");
		prop.setProperty("printboundslayer.consumeEvents", "false");
		prop.setProperty("printboundslayer.background", "false");
		prop.setProperty("printboundslayer.removable", "true");
		prop.setProperty("printboundslayer.loaders", "rects");
		prop.setProperty("printboundslayer.rects.class", OMRectLoader.class.getName());

		// The emission source is a single point, placed through SourcePointLoader.
		prop.setProperty("sourcelayer.editor", SourceEditorTool.class.getName());
		prop.setProperty("sourcelayer.addToBeanContext", "true");
		prop.setProperty("sourcelayer.class", SourceLayer.class.getName());
		prop.setProperty("sourcelayer.prettyName", "Источник выброса");
		prop.setProperty("sourcelayer.mouseModes", "Gestures");
		prop.setProperty("sourcelayer.consumeEvents", "false");
		prop.setProperty("sourcelayer.background", "false");
		prop.setProperty("sourcelayer.removable", "true");
		prop.setProperty("sourcelayer.loaders", "point");
		prop.setProperty("sourcelayer.point.class", SourcePointLoader.class.getName());
		

		prop.setProperty("menulist.class", MenuList.class.getName());
		// Three menus: Сервис, Слои and Вид.
		prop.setProperty("menulist.menus", "fileMenu layersMenu gotoMenu");
		prop.setProperty("menulist.name", "Map");			
		prop.setProperty("fileMenu.class", FileMenu.class.getName());
		prop.setProperty("fileMenu.prettyName", "Сервис");
		prop.setProperty("layersMenu.class", LayersMenu.class.getName());
		prop.setProperty("layersMenu.prettyName", "Слои");
		prop.setProperty("gotoMenu.class", GoToMenu.class.getName());
		prop.setProperty("gotoMenu.prettyName", "Вид");		
		// Stored views are removed and default views are turned off, so the Вид menu starts
		// without views.
		prop.remove("gotoMenu.views");		
		prop.setProperty("gotoMenu.addDefaults", "false");
		
		// Overwrites the pan mode name set earlier in this method.
		prop.setProperty("panMouseMode.prettyName", "Перемещение");
	}
	
	
	/**
	 * Reads a stored layer object by name for the current variant. On DaoException it shows the
	 * error and returns null.
	 */
	public Object getLayer(String rainsName) {
		try {
			return getMapController().getLayer(getCalcVariant().getId(), rainsName);
		} catch (DaoException e) {
			showError(e);
			return null;
		}
	}
	
	public void changeDirty(DirtyEvent e){
		// Mirrors the map panel's dirty state into this task panel.
		setDirty( e.getDirty());
	}
	
	public void setDirty() {
		setDirty(true);
	}
	/**
	 * Stores a layer object by name for the current variant; a DaoException is only shown.
	 */
	public void setLayer(String rainsName, Object rains) {
		try {
			getMapController().setLayer(getCalcVariant().getId(), rainsName, rains);
		} catch (DaoException e) {
			showError(e);
		}
	}

	public boolean canClose() {
		// Once the superclass allows closing, the map panel, property listeners and all children
		// are torn down, so a true result leaves this panel unusable.
		boolean closable = super.canClose();
		if (closable) {
			getMapPanel().removeDirtyListener(this);
			getMapPanel().dispose();
			PropertyChangeListener[] listeners = getPropertyChangeListeners();
			for(PropertyChangeListener l : listeners) removePropertyChangeListener(l);
			centerPanel.removeAll();
			removeAll();
		}
		return closable;			
	}
	
	public SubstanceController getSubstanceController() throws ServiceLocatorException {
		// Delegates to the failure controller.
		return getMapController().getSubstanceController();
	}
	
	public void actionPerformed(ActionEvent e) {
		// Only passes the event on to the superclass.
		super.actionPerformed(e);
	}	
}
