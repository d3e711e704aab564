/*
 * Builds the section 2 tab of the hotbed gas form as a vertical stack of seven collapsible
 * sections, one per source kind A to G. Each section receives the HotbedGas list for its HgSource
 * kind, the shared controller, the matching Production2.SourceKind and the HotbedGas itself.
 * Sections are created lazily by their getters and added in A to G order. After that the first
 * section is expanded, unless another one already reports being expanded.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.Production2;

import and.swing.section.Section;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Раздел 2. Промышленно перерабатывающие процессы и происходящие в них выбросы
 */
public class IndustrialProcessPane extends HGPartPane {
  private static final long serialVersionUID = -5552552758469085788L;
  
  private JPanel section2Panel;
  private Section sec2APane;
  private Section sec2BPane;
  private Section sec2CPane;
  private Section sec2DPane;
  private Section sec2EPane;
  private Section sec2FPane;
  private Section sec2GPane;

  
  public IndustrialProcessPane(HGPanel owner, HotbedGas hotbedGas, HotbedGasController controller) {
  super(owner, hotbedGas, controller);
  // All seven sections are built here, during construction, through getSection2Panel.
  add(getSection2Panel(), BorderLayout.CENTER);
  }

  private JPanel getSection2Panel() {
    if (section2Panel == null) {
      section2Panel = new JPanel();
      BoxLayout layout = new BoxLayout(section2Panel, BoxLayout.Y_AXIS);
      section2Panel.setLayout(layout);
      section2Panel.setFont(getFont());
      section2Panel.add(getSec2APane());
      section2Panel.add(getSec2BPane());
      section2Panel.add(getSec2CPane());
      section2Panel.add(getSec2DPane());
      section2Panel.add(getSec2EPane());
      section2Panel.add(getSec2FPane());
      section2Panel.add(getSec2GPane());
      
      //По умолчанию раскрыт первый раздел
      if (!getSec2BPane().isExpanded() && !getSec2CPane().isExpanded() && !getSec2DPane().isExpanded() 
      && !getSec2EPane().isExpanded() && !getSec2FPane().isExpanded() && !getSec2GPane().isExpanded()) {
        // Only A is forced open, and only when B through G are all collapsed. A's own state is not
        // checked beforehand.
        getSec2APane().setExpanded(true);
      }
    }
    return section2Panel;
  }

  

  private Section getSec2APane() {
  if (sec2APane == null) {
    // Kinds A, B, D and G all use the Sec2APane layout; only the source list and SourceKind
    // differ.
    sec2APane = new Sec2APane(getHotbedGas().getList(HgSource.KIND_HG2A), getController(), Production2.SourceKind.A, getHotbedGas());
  }
  return sec2APane;
  }

  private Section getSec2BPane() {
  if (sec2BPane == null) {
    sec2BPane = new Sec2APane(getHotbedGas().getList(HgSource.KIND_HG2B), getController(), Production2.SourceKind.B, getHotbedGas());
  }
  return sec2BPane;
  }

  private Section getSec2CPane() {
  if (sec2CPane == null) {
    // Kind C has its own Sec2CPane layout.
    sec2CPane = new Sec2CPane(getHotbedGas().getList(HgSource.KIND_HG2C), getController(), Production2.SourceKind.C, getHotbedGas());
  }
  return sec2CPane;
  }

  private Section getSec2DPane() {
  if (sec2DPane == null) {
    sec2DPane = new Sec2APane(getHotbedGas().getList(HgSource.KIND_HG2D), getController(), Production2.SourceKind.D, getHotbedGas());
  }
  return sec2DPane;
  }

  private Section getSec2EPane() {
  if (sec2EPane == null) {
    // Kind E uses the Sec2EPane layout.
    sec2EPane = new Sec2EPane(getHotbedGas().getList(HgSource.KIND_HG2E), getController(), Production2.SourceKind.E, getHotbedGas());
  }
  return sec2EPane;
  }

  private Section getSec2FPane() {
  if (sec2FPane == null) {
    // Kind F uses the Sec2FPane layout.
    sec2FPane = new Sec2FPane(getHotbedGas().getList(HgSource.KIND_HG2F), getController(), Production2.SourceKind.F, getHotbedGas());
  }
  return sec2FPane;
  }

  private Section getSec2GPane() {
  if (sec2GPane == null) {
    // This is the last section in the stack and is built with Sec2APane, like A, B and D.
    sec2GPane = new Sec2APane(getHotbedGas().getList(HgSource.KIND_HG2G), getController(), Production2.SourceKind.G, getHotbedGas());
  }
  return sec2GPane;
  }

}
