package weldalin.ecosafe.startup;

import weldalin.common.WeldalinException;
import weldalin.common.IWindowConfig;
import weldalin.common.SecurityController;
import weldalin.common.TaskController;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.util.List;

/**
 * Класс для управления объектами и конфигурацией программы
 */
public interface Startup {

    /**
     * Получить компонентную конфигурацию окна
     * @param clazz имя класса
     * @throws WeldalinException
     */
    public IWindowConfig getWindowConfig(String clazz) throws WeldalinException;
    /**
     * Stores the window configuration that getWindowConfig later resolves per class name.
     */
    public void setWindowConfig(IWindowConfig windowConfig);

    /**
     * Получить все установленные опции
     * получить отдельную опцию можно путем простого вызова StartupConfig.getProperty
     * @throws WeldalinException
     */
    public StartupConfig getStartupConfig() throws WeldalinException;
    /**
     * Replaces the whole option set held by this startup object; getStartupConfig returns the
     * stored instance.
     */
    public void setStartupConfig(StartupConfig config);

    /**
     * Получить контроллер для управления выбранными регионами
     * @throws WeldalinException
     */
    public RegionController getRegionController() throws WeldalinException;
    /**
     * Returns every task controller known to the program; findController looks one up among them
     * by class name.
     */
    public List<TaskController> getTaskList() throws WeldalinException;

    /**
     * Получить контроллер пользователей
     * @throws WeldalinException
     */
    public NatureUserController getNatureUserController() throws WeldalinException;

    /**
     * Найти контроллер задания по имени класса
     * @param clazz имя класса
     * @return контроллер
     * @throws WeldalinException
     */
    public TaskController findController(String clazz) throws WeldalinException;

    /**
     * Установить корневой путь
     * @param root
     */
    public void setRoot(String root);
    /**
     * Контролер управления безопасностью программы
     * @throws WeldalinException
     */
	public SecurityController getSecurityController() throws WeldalinException;

}
