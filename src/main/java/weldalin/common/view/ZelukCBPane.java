/*
 * Pairs the region panel with a checkbox tree of nature users, driven by a SelectController. Five
 * of the constructors end in the six-argument one, which stores the controller, initializes, may
 * pick a starting region, and chooses which panel is active. The tree pane is built lazily in
 * getNuTreePane, which also creates a default SelectController when none was given. Most
 * nature-user queries and listener calls are forwarded to that pane. A region or base-code change
 * updates the controller and then replaces the tree's model with a fresh one from the controller.
 * Activation events from either panel switch the active side and fire a NatureUserEvent again.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.Region;
import weldalin.common.RegionSelectEvent;
import weldalin.common.RegionSelectionListener;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuCBTreeNode;
import weldalin.ecosafe.natureuser.client.view.NuCBTreePane;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

public class ZelukCBPane extends ZelukTreePane implements
    ActivePanelListener {
  private static final long serialVersionUID = 3167534757129341513L;
  private SelectController selectController;
  private String initRegion;
  /**
   * Values passed to setActivePanel to choose the region side or the nature-user side.
   */
  static final int PI_REGION_PANEL = 0;
  static final int PI_NU_PANEL = 1;

  public ZelukCBPane(TaskShell taskShell, RegionsList regionsList) {
    // An empty region code means the constructor leaves the region chosen during initialization in
    // place.
    this(taskShell, regionsList, null, null, "", 0);
  }

  public ZelukCBPane(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu) {
    this(taskShell, regionsList, ownerNu, null, "", 0);
  }

  public ZelukCBPane(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu, SelectController selectController) {
    this(taskShell, regionsList, ownerNu, selectController, "", 0);
  }

  public ZelukCBPane(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu, SelectController selectController, String regionCode) {
    this(taskShell, regionsList, ownerNu, selectController, regionCode, 0);
  }

  
  public ZelukCBPane(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu, SelectController selectController, int orientation)
  {
	  this(taskShell, regionsList, ownerNu, selectController, "", orientation);
	  
  }
  
  public ZelukCBPane(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu, SelectController selectController, String regionCode, int orientation){
	  super(taskShell, regionsList, ownerNu, orientation);
	  
	  // getNuTreePane and setCurrentRegion both read selectController, so it is stored before
	  // super.initialize() runs.
	  this.selectController = selectController;
	  
	  super.initialize();
	  // A non-empty code replaces the region chosen during initialization.
	  if (regionCode != null && !"".equals(regionCode))
	      this.setCurrentRegion(regionCode);
	    ((RegionsPanel) this.getRegionPanel()).addActivePanelListener(this);
	    this.getRegionPanel().setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));
	    // The nature-user side starts active when the shell already has a nature user; otherwise
	    // the region side does.
	    if (taskShell.getNatureUser() == null) {
	      setActivePanel(PI_REGION_PANEL);
	    } else {
	      setActivePanel(PI_NU_PANEL);
	    }
  }
  
  public ZelukCBPane(TaskShell taskShell, RegionsList regionsList,
                     INatureUser ownerNu, SelectController selectController,
                     int orientation, int viewMode) {
    // Unlike the other constructors, this one sets no starting region and does not choose an
    // active panel.
    super(taskShell, regionsList, ownerNu, orientation);
    this.selectController = selectController;
    super.initialize();
    ((RegionsPanel) this.getRegionPanel()).addActivePanelListener(this);
    this.getRegionPanel().setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));
  }

  @Override
  public SelectController getSelectController() {
    return selectController;
  }



  @Override
  public NuControlPane getNuTreePane() {
    // Built once. When no controller was supplied, it creates one from the owner's id (null
    // without an owner) and the task's region code, in NO_NODE_CHECK mode with the region filter
    // on.
    if (this.nuTrPanel == null) {
    	if (selectController == null) {
			selectController = new SelectController(
					(ownerNu != null ? ownerNu.getId() : null), taskShell
							.getTaskParams().getRegionCode());
			selectController
					.setSelectNodeMode(SelectController.NO_NODE_CHECK);
			selectController.setRegFilter(true);

		}

      // The anonymous subclass sends node labels through getExtNodeText, so overriding that one
      // method changes how every node is labelled.
      this.nuTrPanel = new NuCBTreePane(taskShell, ownerNu, selectController) {

        private static final long serialVersionUID = 1L;

        @Override
        public String getNodeText(Object value) {
          return getExtNodeText(value);
        }
      
      };
      getNuTrPanel().addActivePanelListener(this);
      this.getNuTrPanel().viewHideButton(false);
      nuTrPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));
    }
    return nuTrPanel;
  }

  /**
   * Only casts the field and does not create the pane. It returns null until getNuTreePane has
   * run.
   */
  private NuCBTreePane getNuTrPanel() {
    return (NuCBTreePane) this.nuTrPanel;
  }

  /*
   * (non-Javadoc)
   * @see weldalin.common.view.ZelukPane#setCurrentRegion(weldalin.common.Region)
   */
  @Override
  public void setCurrentRegion(Region region) {
    // The controller gets the new region code first, and the tree then receives a new model from
    // the controller, so it lists that region's users.
    super.setCurrentRegion(region);
    selectController.setCurrentRegionCode(region.getCode());
    if (getNuTreePane() instanceof NuCBTreePane) {
      ((NuCBTreePane) getNuTreePane()).getTreeNu().setModel(selectController.getTreeNuModel());
    }
    this.getNuTreePane().revalidate();
    this.getNuTreePane().repaint();
  }

  public void setCurrentRegion(String regionCode) {
    try {
      // If the lookup fails, the stack trace is printed and the current region stays the same.
      Region region = regionController.getRegion(regionCode);
      setCurrentRegion(region);
    }
    catch (WeldalinException e) {
      e.printStackTrace();
    }
  }

  /*
   * (non-Javadoc)
   * @see weldalin.common.view.ZelukPane#setSelectedNatureUser(int)
   */
  @Override
  public void setSelectedNatureUser(int index) {
    // This override and the ones after it pass the call to the tree pane, which is created on
    // first use.
    getNuTreePane().setSelectedNatureUser(index);
  }

  /*
   * (non-Javadoc)
   * @see weldalin.common.view.ZelukPane#setRegionList(weldalin.common.RegionsList)
   */
  @Override
  public void setRegionList(RegionsList regList) {
    getNuTreePane().setRegionList(regList);
  }

  /*
   * (non-Javadoc)
   * @see
   * weldalin.common.view.ZelukPane#getChildNuCodeList(java.lang.String)
   */
  @Override
  public List<String> getChildNuCodeList(String nuCode) {
    return getNuTreePane().getChildNuCodeList(nuCode);
  }

  /*
   * (non-Javadoc)
   * @see weldalin.common.view.ZelukPane#getCurrentNuId()
   */
  @Override
  public String getCurrentNuId() {
    return getNuTreePane().getCurrentNuId();
  }

  /*
   * (non-Javadoc)
   * @see
   * weldalin.common.view.ZelukPane#addNatureUserListener(weldalin.ecosafe.
   * natureuser.client.view.NatureUserListener)
   */
  @Override
  public void addNatureUserListener(NatureUserListener listener) {
    getNuTreePane().addNatureUserListener(listener);
  }

  /*
   * (non-Javadoc)
   * @see
   * weldalin.common.view.ZelukPane#removeNatureUserListener(weldalin.ecosafe.
   * natureuser.client.view.NatureUserListener)
   */
  @Override
  public void removeNatureUserListener(NatureUserListener listener) {
    getNuTreePane().removeNatureUserListener(listener);
  }

  /*
   * (non-Javadoc)
   * @see
   * weldalin.common.view.ZelukPane#addRegionSelectionListener(weldalin.common.
   * RegionSelectionListener)
   */
  @Override
  public void addRegionSelectionListener(RegionSelectionListener listener) {
    getNuTreePane().addRegionSelectionListener(listener);
  }

  /*
   * (non-Javadoc)
   * @see
   * weldalin.common.view.ZelukPane#removeRegionSelectionListener(weldalin.common
   * .RegionSelectionListener)
   */
  @Override
  public void removeRegionSelectionListener(RegionSelectionListener listener) {
    getNuTreePane().removeRegionSelectionListener(listener);
  }

  /*
   * (non-Javadoc)
   * @see
   * weldalin.common.view.ZelukPane#fireSelectionChange(weldalin.ecosafe.natureuser
   * .client.view.NatureUserEvent)
   */
  @Override
  public void fireSelectionChange(NatureUserEvent e) {
    getNuTreePane().fireSelectionChange(e);
  }

  /*
   * (non-Javadoc)
   * @see
   * weldalin.common.view.ZelukPane#fireSelectionChange(weldalin.common.RegionSelectEvent
   * )
   */
  @Override
  public void fireSelectionChange(RegionSelectEvent e) {
    getNuTreePane().fireSelectionChange(e);
  }

  /**
   * Gives null for a null value; otherwise the label is the value's toString.
   */
  public String getExtNodeText(Object value) {
    if (value != null) {
      return value.toString();
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * @see weldalin.common.view.ZelukPane#setSelectedNuCode(java.lang.String)
   */
  @Override
  public void setSelectedNuCode(String nuCode) {
    // A code missing from the controller's full code list is replaced with an empty string before
    // it becomes the base code.
    if (!selectController.getAllCodeList().contains(nuCode)) nuCode = "";
    selectController.setBaseNuCode(nuCode);
    if (getNuTreePane() instanceof NuCBTreePane) {
      ((NuCBTreePane) getNuTreePane()).getTreeNu().setModel(selectController.getTreeNuModel());
      NuCBTreeNode<SelectController.NodeInfo> node = selectController.getNuNode(nuCode);
      getNuTreePane().selectNode(node);
    }
    this.getNuTreePane().revalidate();
    this.getNuTreePane().repaint();
  }

  
  
  
  
  /**
   * Any value other than PI_REGION_PANEL activates the tree. Only the chosen side is set active;
   * the other side is left as it is.
   */
  public void setActivePanel(int panel){
    if (panel == PI_REGION_PANEL){
      ((RegionsPanel)getRegionPanel()).setActive(true);
    }
    else {
      getNuTrPanel().setActive(true);
    }  
  }

/**
 * The source is compared by identity. An event from the tree makes the tree the only active side
 * and fires its selected user. Any other source, such as the region panel, makes the region side
 * active and fires an event with no user.
 */
public void valueChanged(ActivePanelEvent e) {
  if (e.getSource() == nuTrPanel ) {
    ((RegionsPanel)getRegionPanel()).setActive(false);
    getNuTrPanel().setActive(true);
    fireSelectionChange(new NatureUserEvent(getNuTrPanel(), getNuTrPanel().getSelectedNatureUser()));
  }
  else {
    getNuTrPanel().setActive(false);
    ((RegionsPanel)getRegionPanel()).setActive(true);
    fireSelectionChange(new NatureUserEvent(getNuTrPanel(), null));
  }
}

  
  
  
  
}
