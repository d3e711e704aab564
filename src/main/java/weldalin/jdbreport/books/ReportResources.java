package weldalin.jdbreport.books;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Shared access to the package's icons and strings. Icons load from the classpath folder
 * /weldalin/jdbreport/resources/. Strings load from the bundle
 * weldalin.jdbreport.resources.resource in the default locale.
 */
public class ReportResources implements Resources
{
  private static ReportResources resources;
  
  public Icon getIcon (String fileName)
  {
    return new ImageIcon (getClass ().getResource
      ("/weldalin/jdbreport/resources/" + fileName));
  }
  
  public ResourceBundle getResourceBungle ()
  {
    return ResourceBundle.getBundle 
      ("weldalin.jdbreport.resources.resource", Locale.getDefault ());
  }
  
  public String getString (String name)
  {
    // A key missing from the bundle throws MissingResourceException.
    return getResourceBungle ().getString (name);
  }
  
  /**
   * Created lazily on the first call, with no synchronization.
   */
  public static ReportResources getInstance ()
  {
    if (resources == null)
      resources = new ReportResources ();
    return resources;
  }
}
