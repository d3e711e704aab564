/*
 * Lazily created shared source of the map's icons, loaded from the weldalin/map/air/resources
 * classpath folder, and of strings from the resource bundle there for the default locale.
 */
package weldalin.map.air.view;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Ond86Resources implements Resources {
  
 private static Ond86Resources resources;
 
 public static Ond86Resources getInstance() {
  if (resources == null) {
   resources = new Ond86Resources();
  }
  return resources;
 }

 public Icon getIcon(String fileName) {
  return new ImageIcon(getClass().getResource("/weldalin/map/air/resources/" + fileName));
 }

 public ResourceBundle getResourceBungle() {
  return ResourceBundle.getBundle("weldalin.map.air.resources.resource", Locale.getDefault());
 }

 /**
  * Throws MissingResourceException when the key is absent from the bundle.
  */
 public String getString(String name) {
  return getResourceBungle().getString(name);
 }
 
}
