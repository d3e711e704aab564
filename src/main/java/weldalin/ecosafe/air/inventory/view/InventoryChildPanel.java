/*
 * Common base for panels that show parts of an inventory. It holds the controller, the inventory,
 * the task shell and the selected emission source, and it turns source-selection events into
 * setSource calls. Subclasses can build a number-and-name strip with createInfoSourcePanel, which
 * setSource then keeps filled. Several methods here are empty hooks for subclasses to override.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskShell;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.Inventory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Базовый предок для панелей отображения элементов инвентаризации.
 *
 */
public class InventoryChildPanel extends JPanel implements SourceSelectedListener {

  protected static final Logger log = LoggerFactory.getLogger(InventoryChildPanel.class);
  
  private static final long serialVersionUID = 1L;

  private BaseInventoryController controller;
  private Inventory inventory;

  protected TaskShell taskShell;

  /**
   * Null means no source is selected; the info fields then show empty text.
   */
  protected EmissionSource currentSource;
  
  /**
   * Fixed at construction, since this class has no setter for it.
   */
  private boolean editable;

  /**
   * These stay null until createInfoSourcePanel runs. setSource checks for null, so it works
   * before any strip is built.
   */
  private JTextField numField;
  private JTextField nameField;

  private JLabel countLabel;
  
  private Icon icon;

  /**
   * Not set in this class; subclasses manage it.
   */
  protected boolean multiSelect;

  public InventoryChildPanel(TaskShell taskView, Inventory inventory, 
		  BaseInventoryController controller, boolean editable) {
    setLayout(new BorderLayout());
    this.taskShell = taskView;
    this.controller = controller;
    this.inventory = inventory;
    this.editable = editable;
  }

  public EmissionSource getSource() {
    return currentSource;
  }
  
  public BaseInventoryController getController() {
    return controller;
  }
  
  public Inventory getInventory() {
    return inventory;
  }
  
  public void setInventory(Inventory inventory) {
    this.inventory = inventory;
    // Replacing the inventory also drops the selected source. The info fields are not touched
    // here.
    currentSource = null;
  }

  public TaskShell getTaskShell() {
    return taskShell;
  }

  public void setSource(EmissionSource source) {
    currentSource = source;
    if(numField  != null) {
      // The number is shown as plain text, or as an empty string when no source is selected.
      numField.setText(currentSource != null ? ""+currentSource.getNumber() : "");
    }
    if(nameField  != null) {
      // A source with a null name also shows an empty field.
      nameField.setText(currentSource != null && currentSource.getName() != null ? currentSource.getName() : "");
    }
  }

  public @Override void selectEmissionSource(EmissionSourceEvent e) {
    // Routed through setSource so that subclass overrides also apply to selections that arrive as
    // events.
    setSource(e.getEmissionSource());
  }
  
  public void showError(Throwable e) {
    // Errors are shown through the task shell, with this panel as the parent component.
    taskShell.showError(this, e);
  }

  public void showError(String s) {
      taskShell.showError(this, s);
    }


public JMenuBar getJMenuBar() {
    // Only the first child is checked. With no children, or when the first child is not a
    // TaskPanel, there is no menu bar.
    if (getComponentCount() > 0 && getComponent(0) instanceof TaskPanel) {
      return ((TaskPanel) getComponent(0)).getJMenuBar();
    } else {
      return null;
    }
  }

  /**
   * Empty hook; subclasses override it to store their settings.
   */
  public void saveProperties() {
  }

  public boolean isEditable() {
    return editable;
  }

  public void update() {
  }

  /**
   * Builds a new panel on every call and repoints numField and nameField at its fields, so
   * setSource only updates the most recently built strip. The column widths 100, 60 and 300 are
   * minimums for the label, number and name columns.
   */
  protected JPanel createInfoSourcePanel() {
    GridBagLayout layout = new GridBagLayout();
    layout.columnWidths = new int[] {100, 60, 300};
    JPanel panel = new JPanel(layout);
    panel.setFont(getFont());
    panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4, 8, 4, 0);
    JLabel label = new JLabel("Источник выброса №");
    panel.add(label, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(4, 4, 4, 0);
    gridBagConstraints.gridx=1;
    numField  = new JTextField();
    numField.setEditable(false);
    numField.setHorizontalAlignment(JTextField.RIGHT);
    panel.add(numField, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    // The right inset of 100 leaves space after the name, and the weights give the name column any
    // extra space.
    gridBagConstraints.insets = new Insets(4, 4, 4, 100);
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx=2;
    gridBagConstraints.weighty=0.1;
    gridBagConstraints.weightx=0.1;
    nameField = new JTextField();
    nameField.setEditable(false);
    panel.add(nameField, gridBagConstraints);
    return panel;
  }
  
  protected JLabel getCountLabel() {
    return countLabel;
  }
  
  /**
   * Package-private. The label is refreshed at once through updateCountLabel, which does nothing
   * in this class.
   */
  void setCountLabel(JLabel countLabel) {
    this.countLabel = countLabel;
    updateCountLabel();
  }

  protected void updateCountLabel() {
  }
  
  /**
   * Use together with defaultCursor, which the caller must call to restore the pointer.
   */
  protected void waitCursor() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  
  protected void defaultCursor() {
    setCursor(Cursor.getDefaultCursor());
  }
  
  public void updateColorLegend() {
  }

  public Icon getIcon() {
    return icon;
  }
  
  public void setIcon(Icon icon) {
    this.icon = icon;
  }

}
