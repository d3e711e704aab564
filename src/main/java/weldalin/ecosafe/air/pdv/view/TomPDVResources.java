/*
 * Lazily created shared Resources for the PDV package: icons load from the package's resources
 * folder on the classpath, and strings come from its bundle for the default locale.
 */
package weldalin.ecosafe.air.pdv.view;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TomPDVResources implements Resources{
		private static TomPDVResources resources;		
		public static TomPDVResources getInstance(){
			if (resources==null){
				resources=new  TomPDVResources();
			}
			return resources;
		}
		
		public Icon getIcon(String ref){
			return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/pdv/resources/"+ref)); //$NON-NLS-1$
		}
		public ResourceBundle getResourceBungle(){
			// Looked up on each call; ResourceBundle.getBundle keeps its own cache of loaded
			// bundles.
			return ResourceBundle.getBundle("weldalin.ecosafe.air.pdv.resources.resource",Locale.getDefault()); //$NON-NLS-1$
		}
		public String getString(String key){
			return getResourceBungle().getString(key);
		}
}
