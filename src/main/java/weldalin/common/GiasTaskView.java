package weldalin.common;

/**
 * Описание узла плана мероприятий
 *
 */
public interface GiasTaskView {
	/**
	 * DLL задачи
	 * @return
	 */
	String getDll();
	/**
	 * Узел задачи
	 * @return
	 */
	String getNodeDescr();
	/**
	 * Проверка разрешения использования задачи 
	 * @return разрешено\запрещено
	 */
	boolean isAllowed() throws WeldalinException;
}
