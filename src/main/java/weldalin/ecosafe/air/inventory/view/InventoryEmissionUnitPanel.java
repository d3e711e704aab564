/*
 * Extends the emission-unit editor with two combo boxes, one for the production and one for the
 * technological process of the selected unit. A choice is written to the selected unit only when a
 * box's popup closes, and the unit, its source and the inventory are then marked dirty.
 * updateFields keeps both boxes in step with currentEmission, and setSource resets the panel to
 * single selection and passes the source on to the pollutant panel.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskView;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.Processing;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Панель редактирования параметров выбросов по источнику.
 *
 */
public class InventoryEmissionUnitPanel extends InventoryEmissionUnitPane {

  private static final long serialVersionUID = 1253525280939092339L;
  
  private JPanel fieldsPanel;
  private JComboBox<Processing> processingBox;
  private JComboBox<Fabricating> fabricatingBox;

  public InventoryEmissionUnitPanel(TaskView taskView, Inventory inventory,
      InventoryController controller, boolean editable, PollutantES pollutant) {
    super(taskView, inventory, controller, editable, pollutant);
    setShowNotUse(true);
  }

  /**
   * Also passes the listener to both combo boxes, so focus changes inside them are reported.
   * Calling this creates the boxes, and loads their lists from the controller, if they do not
   * exist yet.
   */
  public @Override synchronized void addFocusListener(FocusListener l) {
    super.addFocusListener(l);
    getFabricatingBox().addFocusListener(l);
    getProcessingBox().addFocusListener(l);
  }
  
  public @Override void setSource(EmissionSource source) {
    multiSelect = false;
    // Single-source mode shows the toolbar again. revalidate and repaint are needed so the change
    // in visibility is laid out and drawn.
    getToolBar().setVisible(true);
    getToolBar().revalidate();
    getToolBar().repaint();
    // The base call runs first so currentSource is set before the pollutant panel receives the
    // same source.
    super.setSource(source);
    pollPanel.setSource(source);
  }

  JPanel getTopPanel() {
    if(topPanel == null) {
      // The parent's top panel is built first, and the source info strip with the production and
      // process fields is added below it only once.
      topPanel = super.getTopPanel();
      // Stacks the number-and-name strip above the two combo boxes.
      JPanel southPanel = new JPanel(new BorderLayout());
      southPanel.add(createInfoSourcePanel(), BorderLayout.NORTH);
      southPanel.add(getFieldsPanel(), BorderLayout.CENTER);
      topPanel.add(southPanel, BorderLayout.SOUTH);
    }
    return topPanel;
  }
  
  /**
   * Builds a 2x2 grid: production label and box in row 0, process label and box in row 1.
   */
  private JPanel getFieldsPanel() {
    if(fieldsPanel == null) {
      fieldsPanel = new JPanel();
      fieldsPanel.setLayout(new GridBagLayout());
      fieldsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 4);
      JLabel label = new JLabel("Производство");
      fieldsPanel.add(label, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(4, 4, 0, 14);
      gridBagConstraints.gridx=1;
      fieldsPanel.add(getFabricatingBox(), gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      gridBagConstraints.gridy=1;
      label = new JLabel("Тех.процесс");
      label.setFont(this.getFont());
      fieldsPanel.add(label, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(4, 4, 4, 14);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      // Only the process box cell has weights, so it takes the extra space of the panel.
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.weighty = 0.1;
      fieldsPanel.add(getProcessingBox(), gridBagConstraints);
    }
    return fieldsPanel;
  }

  private JComboBox<Processing> getProcessingBox() {
    if(processingBox == null) {
      processingBox = new JComboBox<>();
      processingBox.setToolTipText("Технологический процесс");
      // A leading null entry serves as an empty choice; picking it stores null on the unit.
      processingBox.addItem(null);
      // The list is loaded once from the controller when the box is created.
      for (Processing item : getController().getProcessingList()) {
        processingBox.addItem(item);
      }
      processingBox.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          EmissionUnit unit = getSelectedUnit();
          // With no selected unit, nothing is written and no dirty flags are set.
          if(unit != null) {
            Processing item =(Processing) processingBox.getSelectedItem();
            unit.setProcessing(item);
            // The unit, its source and the inventory are all marked dirty.
            unit.setDirty();
            getSource().setDirty();
            getInventory().setDirty();
          }
        }
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
      });
    }
    return processingBox;
  }
  

  private JComboBox<Fabricating> getFabricatingBox() {
    if(fabricatingBox == null) {
      fabricatingBox = new JComboBox<>();
      fabricatingBox.setToolTipText("Производство");
      // Works the same way as the process box: an empty first entry, a list loaded once, and
      // writes when the popup closes.
      fabricatingBox.addItem(null);
      for (Fabricating item : getController().getFabricatingList()) {
        fabricatingBox.addItem(item);
      }
      fabricatingBox.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          EmissionUnit unit = getSelectedUnit();
          if(unit != null) {
            Fabricating item =(Fabricating) fabricatingBox.getSelectedItem();
            unit.setFabricating(item);
            unit.setDirty();
            getSource().setDirty();
            getInventory().setDirty();
          }
        }
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
      });
    }
    return fabricatingBox;
  }

  protected void updateFields() {
    // The parent update runs first, then both boxes are brought in step with currentEmission.
    super.updateFields();
    if (currentEmission != null) {
      getProcessingBox().setEnabled(true);
      getProcessingBox().setSelectedItem(currentEmission.getProcessing());
      getFabricatingBox().setEnabled(true);
      getFabricatingBox().setSelectedItem(currentEmission.getFabricating());
    } else {
      // Index -1 clears the selection, which is not the same as the null entry at index 0. The
      // boxes are disabled so nothing can be chosen while there is no emission.
      getProcessingBox().setSelectedIndex(-1);
      getProcessingBox().setEnabled(false);
      getFabricatingBox().setSelectedIndex(-1);
      getFabricatingBox().setEnabled(false);
    }
  }

}
