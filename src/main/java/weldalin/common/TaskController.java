package weldalin.common;

import java.util.List;

/**
 * Контроллер задачи: описание узла дерева задач и доступ к его контроллеру данных.
 */
public interface TaskController extends Comparable<TaskController> {

	/** Имя класса представления задачи (в пакете weldalin.tasks) */
	String getTaskName();

	String getTitle();

	String getDescr();

	List<TaskController> getSubTasks() throws WeldalinException;

	Object getController() throws WeldalinException;

	boolean isReadOnly();

	float getOrder();

	void setOrder(float order);

	/**
	 * This form returns nothing; the overload below gives a result from the licence data.
	 */
	void checkAccess();

	/**
	 * Проверка доступа к задаче по данным лицензии
	 */
	boolean checkAccess(Object data, TaskParams params) throws WeldalinException;
}
