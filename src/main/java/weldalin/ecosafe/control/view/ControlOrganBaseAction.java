package weldalin.ecosafe.control.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

/**
 * Базовое действие для компонентов задачи учета организаций
 *
 */
public class ControlOrganBaseAction extends EcosafeBaseAction {
    
    private static final long serialVersionUID = 1L;

    /**
     * Конструктор
     * @param resId Идентификатор ресурса
     */
    public ControlOrganBaseAction(String resId) {
        super(resId);
    }

    /**
     * Конструктор
     * @param resId Идентификатор ресурса
     * @param listener Интерфейс для обработки событий действий
     */
    public ControlOrganBaseAction(String resId, 
                                   ActionListener listener) {
        super(resId, listener);
    }
    
    /* (non-Javadoc)
     * @see weldalin.common.EcosafeBaseAction#getResource()
     */
    public Resources getResource() {
        // Text and icons for this action are resolved from the organisation-accounting module's
        // resources, not the common ones, so resource ids must exist in that module's bundle.
        return ControlOrganResources.getInstance();
    }

}
