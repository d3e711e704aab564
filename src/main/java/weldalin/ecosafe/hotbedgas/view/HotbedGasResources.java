/*
 * A shared instance that loads icons, images and localized strings from the hotbed gas resources
 * folder on the classpath. The string bundle is resolved for the default locale.
 */
package weldalin.ecosafe.hotbedgas.view;

import and.properties.Resources;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class HotbedGasResources implements Resources {

  private static HotbedGasResources resources;
  
  public static HotbedGasResources getInstance() {
  // The instance is created lazily on the first call and returned on every later call.
  if (resources == null) {
    resources= new HotbedGasResources();
  }
  return resources;
  }
  
  public Icon getIcon(String fileName) {
    return new ImageIcon(this.getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/"+fileName));
  }
  
  public BufferedImage getImage(String fileName) {
  try {
    // On a read error the stack trace is printed and null is returned, so callers must handle a
    // null image.
    return ImageIO.read(this.getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/"+fileName));
  } catch (IOException e) {
    e.printStackTrace();
  }
  return null;
  }

  public ResourceBundle getResourceBungle() {
  // The bundle is looked up again on every getString call. A key that is missing from it makes
  // getString throw MissingResourceException.
  return ResourceBundle.getBundle("weldalin.ecosafe.hotbedgas.resources.resource", Locale.getDefault());
  }
  
  public String getString(String name) {
  return getResourceBungle().getString(name);
  }

}
