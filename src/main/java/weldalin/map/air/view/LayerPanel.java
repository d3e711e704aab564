/*
 * Base panel for map layer settings that keeps the OND-86 calculator it is given and can find the
 * AiMapPanel enclosing it in the component tree.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.OND86Calculator;
import weldalin.map.AiMapPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Базовая панель для слоев карты.
 */
public class LayerPanel extends JPanel {

 private static final long serialVersionUID = 1L;
 
 private OND86Calculator ond86Calculator;

 public LayerPanel(LayoutManager layout, OND86Calculator ond86) {
  super(layout);
  this.ond86Calculator = ond86;
  setPreferredSize(new Dimension(250, 100));
 }
 
 public LayerPanel(OND86Calculator ond86) {
  this(new BorderLayout(), ond86);
 }
 
 /**
  * Калькулятор ОНД-86 для источников.
  * @return OND86Calculator
  */
 public OND86Calculator getOND86Calculator() {
  return ond86Calculator;
 }
 
 /**
  * Walks up the parent chain and returns the nearest AiMapPanel ancestor, or null when the panel
  * is not inside one, as before it has been added.
  */
 public AiMapPanel getMapPanel() {
  Component component = getParent();
  while(component != null) {
   if (component instanceof AiMapPanel) {
    return (AiMapPanel) component;
   }
   component = component.getParent();
  }
  return null;
 }
 
}
