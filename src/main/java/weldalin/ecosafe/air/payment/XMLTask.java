/*
 * Stateless remote task controller that supplies fixed text for the XML upload-loading task: a
 * title, a description and the task name XMLLoadTask, with sort order 20 set in the constructor.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Задание на загрузку XML файлов выгрузок для МПР
 */
@Remote(TaskController.class)
@Stateless
public class XMLTask extends AbstractTaskController {
    
    /**
     * Название задания
     */
    private static final String TITLE="Загрузка XML выгрузок ";
    
    /**
     * Описание задания
     */
    private static final String DESCR="Загрузка XML файлов выгрузок выполненых для МПР";

    /**
     * конструктор по умолчанию
     */
    public XMLTask() {
        super();
        setOrder(20);
    }

    public Object getController() throws WeldalinException {
        // No controller object is provided; callers get null.
        return null;
    }

    public String getDescr() {
        return DESCR;
    }

    public String getTitle() {
        return TITLE;
    }

    public String getTaskName() {
        return "XMLLoadTask";
    }

    @Override
    public boolean checkAccess(Object data, TaskParams params)
            throws WeldalinException {
        // Access is refused for every data and params, whatever they hold.
        return false;
    }
    
    
    
}
