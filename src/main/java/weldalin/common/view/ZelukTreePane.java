/*
 * Variant of the Zeluk pane that shows a nature-user tree instead of a list and decides at
 * start-up which halves of the split pane are visible. When no mode is given (-1), initialize
 * derives a two-bit view mode from the owner and the region count. It then adds the split pane,
 * shows or hides the region panel and the tree by those bits, and forces a start region. The start
 * region comes from the task parameters or, failing that, the first region in the list.
 * setCurrentRegion reloads the tree while keeping the selected nature user, then syncs the region
 * panel. Listener, notification and print calls go to the tree pane.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuTreePane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JSplitPane;

/**
 * Страница выбора природопользователя на панели Зелук.
 */
public class ZelukTreePane extends ZelukPane {
	
	private static final long serialVersionUID = 1L;

	public ZelukTreePane(TaskShell taskShell, RegionsList regionsList) {
        // Orientation 0 equals JSplitPane.VERTICAL_SPLIT, so the default stacks the region panel
        // above the tree.
        this(taskShell, regionsList, null, 0);
    }

	public ZelukTreePane(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu) {
		this(taskShell, regionsList, ownerNu, 0);
	}
	
    public ZelukTreePane(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu, int orientation) {
        // Mode -1 tells initialize to compute the view mode itself.
        this(taskShell, regionsList, ownerNu, orientation, -1, false);
    }

    protected ZelukTreePane(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu, int orientation, int mode, boolean Init) {
        super(taskShell, regionsList, ownerNu, orientation, mode, Init);
    }
	
	@Override
    public void addSelectNatureUserListener(NatureUserListener listener) {
        getNuTreePane().addNatureUserListener(listener);
    }
    
    @Override
    public void removeSelectNatureUserListener(NatureUserListener listener) {
        getNuTreePane().removeNatureUserListener(listener);
    }
    
    @Override
    public void fireSelectionChange() {
        getNuTreePane().fireSelectionChange();
    }

    	
	@Override
    protected void initialize() {
        this.setLayout(new BorderLayout());
        // viewMode: бит 1 - видна панель регионов, бит 2 - видно дерево природопользователей
        if (viewMode == -1) {
            viewMode = 0;
            try {
            	if (ownerNu == null) {
            		// With no owner both bits are set (3), showing the region panel and the tree.
            		viewMode = 3;
            	} else {
	                if (taskShell.getNatureUserController().isExistsChilds(ownerNu.getId())) {
	                	// The tree bit (+2) is added only when the owner has children.
	                	viewMode += 2;
	                }
                	if (getRegionsList() != null && getRegionsList().size() > 1) {
                		// Example: an owner with children and three regions gives 2+1=3; an owner
                		// without children and one region gives 0, hiding both halves.
                		viewMode++;    // needed region
	                }
            	}
            } catch (WeldalinException e) {
                // On failure viewMode keeps the bits added so far, for example 0 if isExistsChilds
                // throws.
                e.printStackTrace();
            }
        }
        this.add(getJSplitPane(), BorderLayout.CENTER);
    	// Visibility is applied on every initialize, including when the mode came from the
    	// constructor.
    	getRegionPanel().setVisible((viewMode & SHOW_REG_TREE) != 0);
        getNuTreePane().setVisible((viewMode & SHOW_NU_TREE) != 0);
        //принудительно устанавливаем регион
		String reg = taskShell.getTaskParams().getRegionCode();
		// An empty task-parameter code counts as missing. With no regionsList, reg stays null or
		// empty and still goes to getRegion.
		if (reg == null || "".equals(reg)) {
			if (this.regionsList != null) {
				reg = regionsList.getRegions()[0];
			}
		}
        try {
			// The region is looked up through the shell's controller, not read from regionsList.
			Region region = taskShell.getRegionController().getRegion(reg);
			setCurrentRegion(region);
		} catch (WeldalinException e) {
			// If the lookup fails, the current region stays null and the tree gets no region list.
			e.printStackTrace();
		}
    }
    
	@Override
    protected JSplitPane getJSplitPane() {
        if (splitPane == null) {
            splitPane = new JSplitPane();
            splitPane.setOrientation(orientation);
            splitPane.setLeftComponent(this.getRegionPanel());
            splitPane.setRightComponent(this.getNuTreePane());
            splitPane.setDividerSize(4);
            if (orientation == JSplitPane.VERTICAL_SPLIT) {
	            // Vertical split: the divider goes halfway and extra space is shared equally.
	            // Horizontal: the divider goes at 30% and the left side gets 20% of any extra
	            // space. In Swing, a proportional divider location has no effect until the pane is
	            // realized on screen.
	            this.splitPane.setDividerLocation(0.5d);
	            this.splitPane.setResizeWeight(0.5d);
            } else {
	            this.splitPane.setDividerLocation(0.3d);
	            this.splitPane.setResizeWeight(0.2d);
	        }
        }
        return splitPane;
    }

	@Override
    public NuControlPane getNuTreePane() {
        if (nuTrPanel == null) {
            nuTrPanel = new NuTreePane(taskShell);
            ((NuTreePane)nuTrPanel).setOwnerNu(ownerNu);
            // A minimum of 150 by 150 pixels stops the divider from squeezing the tree below that
            // size.
            nuTrPanel.setMinimumSize(new Dimension(150, 150));
        }
        return nuTrPanel;
    }

	@Override
    protected void setCurrentRegion(Region region) {
        if (this.currentRegion == null || ! this.currentRegion.equals(region)) {
            int oldCursor = getCursor().getType();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                currentRegion = region;
                if (this.currentRegion != null) {
                    String[] regions = {currentRegion.getCode()};
                    try {
                    	// The current nature-user id is read before the list is replaced, so
                    	// setSelectedNuCode can restore it after the reload.
                    	String nuCode = this.getNuTreePane().getCurrentNuId(); 
                        RegionsList regList = regionController.createRegionList(regions,
                        		regionsList != null ? this.regionsList.isIncludingChild() : true);
                        getNuTreePane().setRegionList(regList);
                        getNuTreePane().setSelectedNuCode(nuCode);
                    } catch (WeldalinException e) {
                    	showError(e);
                    }
                } else {
                    getNuTreePane().setRegionList(null);
                }
            } finally {
                setCursor(Cursor.getPredefinedCursor(oldCursor));
            }
        }
        // This runs even when the region did not change, so the region panel's selection always
        // matches currentRegion, including a start region taken from the task parameters.
        if (getRegionPanel() instanceof RegionsPanel && this.currentRegion != null) {
            ((RegionsPanel)(this.getRegionPanel())).setRegion(this.currentRegion.getCode());
        }
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast is needed because getNuTreePane is declared to return NuControlPane, which has
		// no print methods.
		if ("print1".equals(e.getActionCommand())) {
        	((NuTreePane)getNuTreePane()).print1Page();
		} else if ("print2".equals(e.getActionCommand())) {
        	((NuTreePane)getNuTreePane()).print2Page();
        }
	}
              
}
