/*
 * Base action whose resources come from the shared Ond86Resources instance.
 */
package weldalin.map.air.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class Ond86BaseAction extends EcosafeBaseAction {

 private static final long serialVersionUID = 1L;

 public Ond86BaseAction(String name) {
  super(name);
 }

 public Ond86BaseAction(String name, ActionListener l) {
  super(name,l);
 }

 public Resources getResource() {
  return Ond86Resources.getInstance();
 }

}
