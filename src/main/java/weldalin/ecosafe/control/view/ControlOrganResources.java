package weldalin.ecosafe.control.view;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Предоставляет доступ к ресурсам для работы в модуле Учет организаций
 *
 */
public class ControlOrganResources implements Resources {
    
    /**
     * Общий экземпляр класса
     */
    private static ControlOrganResources resources = null; 
    
    /**
     * Возвращает общий экземпляр класса
     * @return Объект для доступа к ресурсам модуля, поддерживающий интерфейс 
     * {@link Resources}.
     */
    public static ControlOrganResources getInstance() {
        // The shared instance is created lazily on first call; the check is unsynchronized, so
        // concurrent first calls may each create an instance.
        if (resources == null) {
            resources = new ControlOrganResources();
        }
        return resources;
    }
    
    /**
     * Возвращает иконку по ее идентификатору
     * @see and.properties.Resources#getIcon(String)
     */
    public Icon getIcon(String resId) {
        // Icons are looked up on the classpath under the module's resources folder; an id with no
        // matching file gives a null URL to ImageIcon.
        return new ImageIcon(getClass().getResource(
                "/weldalin/ecosafe/control/resources/" + resId));
    }

    /**
     * Возвращает объект {@link ResourceBundle}, инкапсулирующий все текстовые
     * ресурсы
     * @return ResourceBungle объект
     */
    public ResourceBundle getResourceBungle() {
        // The bundle is fetched on every call for the current default locale, so a locale change
        // affects later lookups.
        return ResourceBundle.getBundle("weldalin.ecosafe.control.resources.resource", 
                                        Locale.getDefault());
    }
    
    /**
     * Возвращает текст по его идентификатору
     * @see and.properties.Resources#getString(String)
     */
    public String getString(String resourceId) {
        // A missing key makes ResourceBundle throw MissingResourceException rather than return
        // null.
        return getResourceBungle().getString(resourceId);
    }


}
