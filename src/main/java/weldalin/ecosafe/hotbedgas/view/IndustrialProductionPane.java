/*
 * Builds the section 3 tab of the hotbed gas form. The tab is a single collapsible Sec3Pane with a
 * fixed title, fed the HotbedGas list of kind KIND_HG3 and the controller. It sits in a vertical
 * box and is opened when first built.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.swing.section.Section;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Раздел 3. Использование промышленной продукции
 */
public class IndustrialProductionPane extends HGPartPane {

  private static final long serialVersionUID = -5552552758469085788L;
  
  private JPanel sectionPanel;
  private Section sec3Pane;

  
  public IndustrialProductionPane(HGPanel owner, HotbedGas hotbedGas, HotbedGasController controller) {
  super(owner, hotbedGas, controller);
  add(getSectionPanel(), BorderLayout.CENTER);
  }

  private JPanel getSectionPanel() {
    if (sectionPanel == null) {
      sectionPanel = new JPanel();
      BoxLayout layout = new BoxLayout(sectionPanel, BoxLayout.Y_AXIS);
      sectionPanel.setLayout(layout);
      // Unlike section 2, this section is expanded unconditionally after being added, without
      // checking any other state.
      sectionPanel.add(getSec3Pane());
      
      //По умолчанию раскрыт первый раздел
      getSec3Pane().setExpanded(true);
    }
    return sectionPanel;
  }

  

  private Section getSec3Pane() {
  if (sec3Pane == null) {
    sec3Pane = new Sec3Pane("3. Использование промышленной продукции", getHotbedGas().getList(HgSource.KIND_HG3), getController(), getHotbedGas());
  }
  return sec3Pane;
  }

}
