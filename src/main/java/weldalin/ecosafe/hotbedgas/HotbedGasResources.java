/*
 * Resource provider for this package, with icons and bundle loaded from its resources folder.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.EcoResources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class HotbedGasResources extends EcoResources {
	
	private static EcoResources resources;
	
	public HotbedGasResources() {
		super();
	}
	
	/**
	 * Created on first call and reused afterwards.
	 */
	public static EcoResources getInstance() { 
	    if(resources == null) 
	      resources = new HotbedGasResources(); 
	    return resources; 
	} 
  
	public Icon getIcon(String fileName) {
		// fileName is resolved on the classpath under the package's resources folder.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/"+fileName)); 
	}
	
	  public ResourceBundle getResourceBungle() {
		  // Picks the bundle for the JVM default locale.
		  return ResourceBundle.getBundle("weldalin.ecosafe.hotbedgas.resources.resource", Locale.getDefault());
	  }
	  
}
