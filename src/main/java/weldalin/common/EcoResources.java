/*
 * Supplies the application's shared resources through one lazily created instance, which loads
 * images from the /weldalin/resources/ classpath folder and reads localized strings from the
 * weldalin.resources.resource bundle for the default locale. The static icon getters all follow
 * one pattern: each keeps its Icon in a static field, loads it through the singleton's getIcon on
 * the first request, and returns that same object afterwards. Callers need no setup, because the
 * first getter call creates the instance.
 */
package weldalin.common;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class EcoResources implements Resources
{
	/**
	 * The single instance, created on the first getInstance call and kept for the life of the
	 * class.
	 */
	private static EcoResources resources;
	
	/**
	 * Every icon field starts null and is written only by its own getter on first use, so each
	 * holds either null or the one Icon that getter returns from then on.
	 */
	private static Icon menuReferenceIcon;
	private static Icon referenceIcon;
	private static Icon addItemIcon;
	private static Icon deleteItemIcon;
	private static Icon printIcon;
	private static Icon printMenuIcon;
	private static Icon exportIcon;
	private static Icon folderIcon;
	private static Icon selectRefIcon;
	private static Icon nodeIcon;
	private static Icon openFolderIcon;
	private static Icon regionNodeIcon;
	private static Icon helpNodeIcon;
	private static Icon helpFolderIcon;
	private static Icon helpOpenFolderIcon;
	private static Icon tooltipIcon;
	private static Icon delphiOpenFolderIcon;
	private static Icon delphiCloseFolderIcon;
	private static Icon localityIcon;
	private static Icon selectAllIcon;
	private static Icon unselectAllIcon;
	private static Icon allOnIcon;
	private static Icon allOffIcon;
	private static Icon functionIcon;
	private static Icon setIcon;
	
	/**
	 * Cоздание единсвенного экземпляра класса
	 * 
	 * return экземпляр класса
	 */	
	public static EcoResources getInstance()
	{
		// The instance is created only when none exists yet, so repeated calls, including those
		// made by the icon getters, all return the same object.
		if(resources == null)
			resources = new EcoResources();	
		return resources;
	}
	
	
	/**
	 * Определить экземпляр иконки, содержащейся в файле 
	 * <CODE>fileName</CODE>
	 * 
	 * @param fileName
	 * @return Icon
	 */
	public Icon getIcon(String fileName)
	{
		// getResource returns null for a missing file, and ImageIcon then fails; file names must
		// exist under /weldalin/resources/.
		return new ImageIcon(this.getClass().getResource("/weldalin/resources/" + fileName));
	}

	/**
	 * Looks the bundle up again on each call; ResourceBundle.getBundle keeps its own cache, so
	 * this does not reload the properties. The default locale is read at call time, so a later
	 * locale change affects later lookups.
	 */
	public ResourceBundle getResourceBungle(){
		return ResourceBundle.getBundle("weldalin.resources.resource", Locale.getDefault());
	}
		 
	/**
	 * ResourceBundle.getString throws MissingResourceException when the key is absent, so callers
	 * must pass keys that exist in the bundle.
	 */
	public String getString(String name)
	{
		return getResourceBungle().getString(name);
	}
	
	public static Icon getReferenceIcon()
	{
		// The shared getter pattern: the first call loads reference.gif and stores it, and later
		// calls skip the load and return the cached Icon.
		if(referenceIcon == null)
			referenceIcon = getInstance().getIcon("reference.gif");
		
		return referenceIcon;
	}	
	
	public static Icon getMenuReferenceIcon()
	{
		if(menuReferenceIcon == null)
			menuReferenceIcon = getInstance().getIcon("menu_reference.png");
		
		return menuReferenceIcon;
	}	
	
	public static Icon getDeleteItemIcon()
	{
		if(deleteItemIcon == null)
		{
			deleteItemIcon = getInstance().getIcon("delete_item.gif");
		}
		return deleteItemIcon;
	}

	public static Icon getAddItemIcon()
	{
		if(addItemIcon == null)
		{
			addItemIcon = getInstance().getIcon("add_item.gif");
		}
		return addItemIcon;
	}
	
	public static Icon getPrintIcon()
	{
		if(printIcon == null)
		{
			printIcon = getInstance().getIcon("print.gif");
		}
		return printIcon;
	}
	public static Icon getPrintMenuIcon()
	{
		if(printMenuIcon == null)
		{
			printMenuIcon = getInstance().getIcon("menu_print.png");
		}
		return printMenuIcon;
	}
	
	public static Icon getExportIcon()
	{
		if(exportIcon == null)
		{
			exportIcon = getInstance().getIcon("export.gif");
		}
		return exportIcon;
	}
	
	public static Icon getFolderIcon()
	{
		if(folderIcon == null)
			folderIcon = getInstance().getIcon("folder.png");
		
		return folderIcon;
	}	

	public static Icon getFunctionIcon()
	{
		if(functionIcon == null)
			functionIcon = getInstance().getIcon("function.gif");
		
		return functionIcon;
	}	
	
	public static Icon getOpenFolderIcon()
	{
		if(openFolderIcon == null)
			openFolderIcon = getInstance().getIcon("openfolder.png");
		
		return openFolderIcon;
	}	
	
	public static Icon getLocalityIcon()
	{
		if(localityIcon == null)
			localityIcon = getInstance().getIcon("locality.png");
		
		return localityIcon;
	}	
	
	public static Icon getNodeIcon()
	{
		if(nodeIcon == null)
			nodeIcon = getInstance().getIcon("tasknode.png");
		
		return nodeIcon;
	}

	public static Icon getRegionNodeIcon()
	{
		if(regionNodeIcon == null)
			regionNodeIcon = getInstance().getIcon("region_node.png");
		
		return regionNodeIcon;
	}
	
	public static Icon getSelectRefIcon()
	{
		if(selectRefIcon == null)
		{
			selectRefIcon = getInstance().getIcon("select_ref.gif");
		}
		return selectRefIcon;
	}
	
	public static Icon getHelpFolderIcon()
	{
		if(helpFolderIcon == null)
		{
			helpFolderIcon = getInstance().getIcon("help_folder.png");
		}
		return helpFolderIcon;
	}
	
	public static Icon getHelpOpenFolderIcon()
	{
		if(helpOpenFolderIcon == null)
		{
			helpOpenFolderIcon = getInstance().getIcon("help_openfolder.png");
		}
		return helpOpenFolderIcon;
	}
	
	public static Icon getHelpNodeIcon()
	{
		if(helpNodeIcon == null)
		{
			helpNodeIcon = getInstance().getIcon("help_node.png");
		}
		return helpNodeIcon;
	}
	
	
	public static Icon getTooltipIcon()
	{
		if(tooltipIcon == null)
		{
			tooltipIcon = getInstance().getIcon("tooltip.gif");
		}
		return tooltipIcon;
	}
	
	/**
	 * This getter and the next one load openfolder3.png and closefolder4.png, images separate from
	 * those used by getOpenFolderIcon and getFolderIcon.
	 */
	public static Icon getDelphiOpenFolderIcon()
	{
		if(delphiOpenFolderIcon == null)
		{
			delphiOpenFolderIcon = getInstance().getIcon("openfolder3.png");
		}
		return delphiOpenFolderIcon;
	}
	
	public static Icon getDelphiCloseFolderIcon()
	{
		if(delphiCloseFolderIcon == null)
		{
			delphiCloseFolderIcon = getInstance().getIcon("closefolder4.png");
		}
		return delphiCloseFolderIcon;
	}
	
	public static Icon getSelectAllIcon()
	{
		if(selectAllIcon == null)
		{
			selectAllIcon = getInstance().getIcon("select_all.gif");
		}
		return selectAllIcon;
	}
	
	public static Icon getUnselectAllIcon()
	{
		if(unselectAllIcon == null)
		{
			unselectAllIcon = getInstance().getIcon("unselect_all.gif");
		}
		return unselectAllIcon;
	}
	
	/**
	 * The all-on and all-off icons come from enable_nu.gif and disable_nu.gif, while getSetIcon
	 * below uses enable_data_nu.gif.
	 */
	public static Icon getAllOnIcon()
	{
		if(allOnIcon == null)
		{
			allOnIcon = getInstance().getIcon("enable_nu.gif");
		}
		return allOnIcon;
	}
	
	public static Icon getAllOffIcon()
	{
		if(allOffIcon == null)
		{
			allOffIcon = getInstance().getIcon("disable_nu.gif");
		}
		return allOffIcon;
	}
	
	public static Icon getSetIcon()
	{
		if(setIcon == null)
		{
			setIcon = getInstance().getIcon("enable_data_nu.gif");
		}
		return setIcon;
	}

}
