/*
 * Swing panel with an empty toolbar above an empty center panel that keeps the owning
 * InventoryPanel, through which it reaches the inventory controller and the inventory's stored map
 * properties. The toolbar, center panel, map panel and map handler are each created on first
 * request and reused afterwards. Its TaskView and EmissionSourceChild methods answer with null,
 * false or zero, or do nothing, so it provides no task behaviour of its own.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.map.air.MapHandler;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class InventoryMapView extends TaskPanel implements
        TaskView, EmissionSourceChild {

    private static final long serialVersionUID = 7406724572033232956L;
    private InventoryPanel inventoryPanel;
    private JPanel mapPanel;
    private JPanel centerPanel;
    private JToolBar toolBar;
    /**
     * Holds the last value passed to setVisible.
     */
    private boolean viewState;
    private MapHandler mapHandler;

    /**
     * getMapController and createProperties dereference this panel, so it must not be null when
     * they run.
     */
    public InventoryMapView(InventoryPanel inventoryPanel) {
        super();
        this.inventoryPanel = inventoryPanel;
        initialize();
    }

    private void initialize() {
        this.setSize(1000, 700);
        this.setLayout(new BorderLayout());
        this.add(getToolBar(), BorderLayout.NORTH);
        this.add(getCenterPanel(), BorderLayout.CENTER);
    }

    /**
     * Only records the requested visibility state.
     */
    @Override
    public void setVisible(boolean view) {
        // super.setVisible is never called, so this call leaves the component's actual Swing
        // visibility unchanged.
        if (viewState != view) {
            viewState = view;
        }
    }

    /**
     * This method initializes center panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel();
        }
        return centerPanel;
    }

    /**
     * This method initializes toolBar
     *
     * @return javax.swing.JToolBar
     */
    private JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new JToolBar();

       }
        return toolBar;
    }

    /**
     * This method initializes mapPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getMapPanel() {
        if (mapPanel == null) {
            // Property loading runs once, before the map panel is first created.
            createProperties();
       	    mapPanel = new JPanel();
        }
        return mapPanel;
    }

    public InventoryController getMapController() {
        return inventoryPanel.getController();
    }

    /**
     * Uses the inventory's own properties when they exist and are non-empty; otherwise it loads
     * defaults from the map.properties classpath resource and flags them with new=true.
     */
    private Properties createProperties() {
        Properties prop = null;
        // The cast requires getInventory() to return an InventoryDetails; any other type throws
        // ClassCastException.
        InventoryDetails inv = (InventoryDetails) inventoryPanel.getInventory();
        prop = inv.getProp();
        if (prop == null || prop.size() == 0) {
            String propName = "/weldalin/map/air/view/map.properties";
            prop = new Properties();
            try {
            	InputStream in = this.getClass().getResourceAsStream(propName);
                prop.load(in);
                // The new flag is set only when loading succeeds, because an IOException skips
                // this line.
                prop.setProperty("new","true");
            } catch (IOException e) {
                // After a read failure the stack trace is printed and the fresh Properties object
                // is returned without the new flag, possibly partly filled.
                e.printStackTrace();
            }
        }
        return prop;
    }

    public MapHandler getMapHandler() {
        // Created on the first call; later calls return the same handler.
        if (mapHandler == null) {
        	mapHandler = new MapHandler();
        }
        return mapHandler;
    }

    private void saveProperties(Properties prop) {
    }

	@Override
	public EmissionSource getSource() {
		return null;
	}

	@Override
	public Object getPanel() {
		return null;
	}

	public Icon getIcon() {
		return null;
	}

	@Override
	public TaskShell getTaskShell() {
		return null;
	}

	public void setTaskShell(TaskShell taskShell) {
	}

	@Override
	public Object getController() {
		return null;
	}

	public List<TaskController> getSubTasks() {
		return null;
	}

	public List<TaskView> getChilds() {
		return null;
	}

	@Override
	public TaskController getTaskController() {
		return null;
	}

	public void setTaskController(TaskController taskController)
			throws WeldalinException {
	}

	@Override
	public void panelClosed(Object param) {
	}

	public void showView() throws WeldalinException {
	}

	public void showView(int param) throws WeldalinException {
	}

	public boolean isAllowed() throws WeldalinException {
		return false;
	}

	public boolean isChildAllowed() throws WeldalinException {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public void setTaskParams(TaskParams params) {
	}

	@Override
	public TaskView clone() {
		return null;
	}

	public boolean isFolder() {
		return false;
	}

	public String getMPXML(Map<String, String> param) {
		return null;
	}

	public int getHashId() {
		return 0;
	}

}
