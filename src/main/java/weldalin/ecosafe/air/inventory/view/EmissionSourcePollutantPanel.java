/*
 * Shows the pollutants of one emission source so the user can pick them for a selection task. The
 * constructor stores the inventory controller, keeps the task controller as a selection controller
 * when it implements ISelected, and then builds the layout. Next it loads the inventory for the
 * task parameters and names the source from the extension data. It fills that source's pollutants
 * into an embedded pollutant panel. In selection mode the toolbar actions mark pollutants in that
 * panel's list, write the chosen codes into the select data and close the form. Child panels are
 * created lazily by their getters and then reused.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.ISelected;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.dao.DaoException;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Task Panel for choice pollutant for emission source
 *  
 */
public class EmissionSourcePollutantPanel extends TaskPanel {

  private static final long serialVersionUID = -8732318526665443271L;
  private InventoryController controller;
  private JPanel topPanel;
  private ToolBar toolBar;
  private ISelected selectedController;
  private InventoryBaseAction selectAction;
  private InventoryBaseAction markAllAction;
  private InventoryBaseAction markAction;
  private JPanel infoPanel;
  private Inventory inventory;
  private EmissionSource source;
  private InventoryPollPanel pollutantPanel;
  private JPanel sourceInfoPanel;
  private TextField nameField;
  private TextField numField;

  /**
   * conctructor
   */
  public EmissionSourcePollutantPanel(TaskView taskView, InventoryController controller) {
    super(taskView);
    this.controller = controller;
    // Both fields must be set before initialize runs, because getToolBar, reached through
    // getTopPanel, reads controller and selectedController.
    if (getTaskView().getTaskController() instanceof ISelected) {
      selectedController = (ISelected)getTaskView().getTaskController();
    }
    initialize();
  }

  /**
   * initialize 
   */
  private void initialize() {
    // The child panels are built before the inventory is loaded, so the pollutant panel gets the
    // inventory and its source afterwards.
    setSize(800, 600);
    setLayout(new BorderLayout());
    add(getTopPanel(), BorderLayout.NORTH);
    add(getSourcePollutantPanel(), BorderLayout.CENTER);
    // The task parameters must be a TaskParamsExt. Any other type fails this cast, and the panel
    // is never built.
    TaskParamsExt params =(TaskParamsExt)getTaskView().getTaskParams();
    Map<String, String> extParams=null;
    if(params.getExtData() instanceof Map){
    	extParams=(Map<String, String>)params.getExtData();	
    }
    try {
      inventory = controller.getInventory(params.getYear(), params.getPeriod(), params.getNuCode(), params.getRegionCode(), false);
      getSourcePollutantPanel().setInventory(inventory);
      // The source number comes from the "NIZ" entry of the extension data; without a Map no
      // source is named and the panel opens without one; without that key this throws before
      // any field is filled.
      if (extParams != null) {
        String sourceNumberS = extParams.get("NIZ");
        int sourceNumber = Integer.parseInt(sourceNumberS);
        source = inventory.getSource(sourceNumber);
        // The source's pollutant list is reloaded from the controller for this year, period and
        // code, and then replaces whatever the inventory held for it.
        source.setPollutants(controller.getPollutantESList(params.getYear(), params.getPeriod(), params.getNuCode(), source.getNumber()));
        getNumField().setText(sourceNumberS);
        getNameField().setText(source.getName() + "");
        // The pollutant panel is told which source it shows only after that source's pollutants
        // are attached.
        getSourcePollutantPanel().currentSource = source;
      }
    } catch (DaoException e) {
      // A DaoException from either controller call is only printed, so the panel still opens with
      // whatever fields were filled before the failure.
      e.printStackTrace();
    }
  }

  /**
   * get pollutant panel
   * @return pollutant panel
   */
  private InventoryPollPanel getSourcePollutantPanel() {
    if (pollutantPanel == null) {
      // The inventory field is still null when this runs from initialize, so the inventory has to
      // be supplied later through setInventory.
      pollutantPanel = new InventoryPollPanel(getTaskView().getTaskShell(), inventory, getInventoryController(), true);
      // The embedded panel's own toolbar is hidden, which leaves the marking and selection buttons
      // of this panel's toolbar as the ones shown.
      pollutantPanel.getPollToolBar().setVisible(false);
    }
    return pollutantPanel;
  }

  /**
   * get top panel
   * @return top panel
   */
  private JPanel getTopPanel() {
    if (topPanel == null) {
      topPanel = new JPanel(new BorderLayout());
      topPanel.add(getToolBar(), BorderLayout.NORTH);
      topPanel.add(getInfoPanel(), BorderLayout.CENTER);
      topPanel.add(getSourceInfoPanel(), BorderLayout.SOUTH);;
    }
    return topPanel;
  }

  /**
   * get source info panel
   * @return source info panel
   */
  private JPanel getSourceInfoPanel() {
    if (sourceInfoPanel == null) {
      sourceInfoPanel = new JPanel(new FlowLayout());
      sourceInfoPanel.add(new JLabel("Номер источника"));
      sourceInfoPanel.add(getNumField());
      sourceInfoPanel.add(new JLabel("   Наменование источника"));
      sourceInfoPanel.add(getNameField());
    }
    return sourceInfoPanel;
  }

  private TextField getNameField() {
    if (nameField == null) {
      nameField = new TextField();
    }
    return nameField;
  }

  private TextField getNumField() {
    if (numField == null) {
      numField = new TextField();
    }
    return numField;
  }


  /**
   * get info panel
   * @return info panel
   */
  protected JPanel getInfoPanel() {
    if (infoPanel == null) {
      infoPanel = createInfoPanel(14);
    }
    return infoPanel;
  }

  /**
   * get tool bar
   * @return tool bar
   */
  private Component getToolBar() {
    if (toolBar == null) {
      toolBar = new ToolBar();
      toolBar.setTextVisible(true);
      toolBar.setFloatable(false);
      // Without an inventory controller the toolbar stays empty, with no separator and no
      // selection buttons.
      if (getInventoryController() != null) {
        toolBar.addSeparator();
        // The selection buttons are added only when selectedController is set; select mode 1 offers
        // single choice, mode 2 adds marking of one or all pollutants.
        if (selectedController != null && selectedController.isSelectabled()) {
          if (selectedController.getSelectData().getSelectMode() == 1) {
            toolBar.add(getSelectAction());
          }
          if (selectedController.getSelectData().getSelectMode() == 2) {
            toolBar.add(getSelectAction());
            toolBar.add(getMarkedAction());
            toolBar.add(getMarkedAllAction());
            toolBar.addSeparator();
          }
        }
      }
    }
    return toolBar;
  }


  /**
   * get select action
   * @return select action
   */
  private Action getSelectAction() {
    if (selectAction == null) {
      // The action first flags the select data as confirmed and then stores the result as text. In
      // mode 1 the result is the current pollutant's code. In other modes it is the codes of all
      // marked pollutants, one per line.
      selectAction = new InventoryBaseAction("end_select") {
        private static final long serialVersionUID = -3353636700964821704L;

        public void actionPerformed(ActionEvent e) {
          selectedController.getSelectData().setOk();
          if(selectedController.getSelectData().getSelectMode() != 1) {
            String result = "";
            for (PollutantES poll : pollutantPanel.getPollList()) {
              if (poll.isMarked()) {
                // The separator is prepended only once result is non-empty, so there is no leading
                // line break. For example, marked codes 301 and 337 give "301\r\n337".
                result = result + (!"".equals(result) ? "\r\n" : "") + poll.getCode();
              }
            }
            // When nothing is marked, the current pollutant's code is used instead, so the result
            // is not left empty.
            if("".equals(result)) {
              selectedController.getSelectData().setResult(pollutantPanel.getCurrentPoll().getCode() + "");
            }
            else {
            selectedController.getSelectData().setResult(result);
            }
            
          }else {
          selectedController.getSelectData().setResult(pollutantPanel.getCurrentPoll().getCode() + "");
          }
          // The form closes only after the result has been stored, so the caller reads a complete
          // selection.
          closeForm();
        };
      };
    }
    return selectAction;
  }

  /**
   * get action for mark pollutant
   * @return action
   */
  public Action getMarkedAction() {
    if (markAction == null) {
      markAction = new InventoryBaseAction("mark") {
        private static final long serialVersionUID = 4344906533127630791L;

        public void actionPerformed(ActionEvent e) {
          // This toggles only the pollutant under the cursor: a marked one is unmarked, and an
          // unmarked one is marked.
          if (getSourcePollutantPanel().getCurrentPoll().isMarked()) {
            getSourcePollutantPanel().getCurrentPoll().resetMarked();
          } else {
            getSourcePollutantPanel().getCurrentPoll().setMarked();
          }
          // The mark lives in the pollutant object, so a repaint is needed to show the changed
          // state.
          repaint();
        }

      };
    }
    return markAction;
  }

  /**
   * get action for mark all pollutant
   * @return action
   */
  public Action getMarkedAllAction() {
    if (markAllAction == null) {
      markAllAction = new InventoryBaseAction("markall") {
        private static final long serialVersionUID = -9045725677453359806L;

        // Despite the name, each pollutant's mark is inverted on its own. With 2 of 5 marked, a
        // click leaves the other 3 marked, and a second click restores the original 2.
        public void actionPerformed(ActionEvent e) {
          for (PollutantES poll : getSourcePollutantPanel().getPollList()) {
            if (poll.isMarked()) {
              poll.resetMarked();
            } else {
              poll.setMarked();
            }
          }
          repaint();
        }

      };
    }
    return markAllAction;
  }

  /**
   * @return the controller
   */
  protected InventoryController getInventoryController() {
    // This returns the controller passed to the constructor. getToolBar checks it for null before
    // adding any buttons.
    return controller;
  }


}
