package weldalin.ecosafe.local.startup;

import weldalin.common.WeldalinException;
import weldalin.common.bean.GiasEntityController;
import weldalin.common.IWindowConfig;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;

import and.dbcomp.DbSource;
import and.properties.XMLProperties;
import and.swing.DefaultErrorHandler;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс запуска приложения
 *
 */
@Stateless
public class LocalStartup implements Startup {
    /**
     * Стандартный логер
     */
    private static final Logger log = LoggerFactory.getLogger(LocalStartup.class);
    /**
     * Файл конфигурации
     */
    private static final String WELDALIN_CONF_ECOSAFE_CONF = "/weldalin/conf/ecosafe.conf";

    /**
     * Ключ, по которому в конфигурации будет лежать описание источника данных
     */
    public static final String DB_SOURCE = "DbSource";
    /**
     * Контроллер природных пользователей
     */
    private NatureUserController natureUserController;
    /**
     * КОнтроллер регионов
     */
    private RegionController regionController;
    /**
     * Кофигурация приложения
     */
    private XMLProperties properties;

    private String rootName;
    
    private SecurityController securityController;

    /**
     * признак наличия соединения с БД
     */
    private boolean connected;

    /**
     * Конструктор
     */
    public LocalStartup() {
        super();
        // Order matters: initEntityManager creates or completes the DbSource in the properties,
        // and initDao reads it from there; swapped, the DAO would be set up without the system
        // property overrides.
        initEntityManager();
        // необходимо проинициализировать источник для создания соединения
        initDao();
    }

    /**
     * Определение имени корневого контекста для поиска задач.
     * @param name имя класса - основы проекта
     */
    public void setRoot(String name) {
        rootName = name;
    }

    /**
     * Инициализация менеджера сущностей в случае локального JDBC подключения
     */
    private void initEntityManager() {
        DbSource dbSource = (DbSource) getProperties().get(DB_SOURCE);
        // With neither a DbSource in the configuration nor a hibernate.connection.url system
        // property, there is nothing to connect with and construction fails.
        if (dbSource == null) {
            // Нет описания источника данных, нельзя использовать локальное
            // подключение, но еще есть шанс установить хибер через системный
            // параметр
            if (System.getProperty("hibernate.connection.url") == null) {
                throw new RuntimeException("Не определены параметры соединения с базой данных");
            }
            // A fresh DbSource is put back into the shared properties, so initDao and a later save
            // see it.
            dbSource = new DbSource();
            getProperties().put(DB_SOURCE, dbSource);
        }
        String value = System.getProperty("hibernate.connection.url");
        if (value != null) {
            dbSource.setUrl(value);
        }
        value = System.getProperty("hibernate.connection.username");
        if (value != null) {
            dbSource.setUser(value);
        }
        value = System.getProperty("hibernate.connection.password");
        if (value != null) {
            dbSource.setPassword(value);
            // Once copied into the DbSource, the password is overwritten with an empty string in
            // the system properties, so later readers of that property no longer see it.
            System.setProperty("hibernate.connection.password", "");
        }
        value = System.getProperty("hibernate.connection.driver_class");
        if (value != null) {
            dbSource.setDriverName(value);
        }
        // The JNDI name is always cleared, so the DbSource describes only a direct JDBC connection
        // built from the URL, user and driver, even when the configuration named a JNDI source.
        dbSource.setJndiName(null);
        bindEntityManager(dbSource);
    }

    /**
     * Менеджер сущностей persistence unit - а riaspdb на этом соединении, как в ImportFromFile:
     * привязывается в локаторе для контроллеров сущностей (EntityController). Без поставщика JPA
     * в classpath контроллеры остаются без него.
     */
    private void bindEntityManager(DbSource dbSource) {
        try {
            if (ServiceLocatorFactory.getLocator().getService(GiasEntityController.RIASPDB) != null)
                return;
        } catch (ServiceLocatorException e) {
            // еще не привязан
        }
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("hibernate.connection.driver_class", dbSource.getDriverName());
        config.put("hibernate.dialect", "weldalin.ecosafe.local.startup.FirebirdDialect");
        config.put("hibernate.connection.url", dbSource.getUrl());
        config.put("hibernate.connection.username", dbSource.getUser());
        config.put("hibernate.connection.password", dbSource.getPassword());
        try {
            EntityManager em = Persistence.createEntityManagerFactory(GiasEntityController.RIASPDB, config)
                    .createEntityManager();
            ServiceLocatorFactory.getLocator().bind(GiasEntityController.RIASPDB, em);
        } catch (Exception e) {
            log.warn("Persistence unit " + GiasEntityController.RIASPDB + ": " + e.getMessage());
        }
    }


    /**
     * Инициализация DAO компонента, для универсального доступа к SQL запросам
     */
    private void initDao() {
        DbSource dbSource = (DbSource) getProperties().get(DB_SOURCE);
        if (dbSource != null) {
            DAOFactory daoFactory = DAOFactory.getInstance();
            daoFactory.setDbSource(dbSource);
            try {
                DatabaseMetaData dbm = DAOFactory.getInstance().getConnection().getMetaData();
                log.info("Database product name: " + dbm.getDatabaseProductName());
                log.info("URL: " + dbm.getURL());
                // нет исключения, значит работает
                connected = true;
            } catch (Exception e) {
                log.error("connected fail", e);
                // A failed connection is reported but not rethrown, so the object is still built
                // with connected left false.
                DefaultErrorHandler.getInstance().showError("Не удается подключиться к базе данных\n" +
                    "Проверьте настройки подключения. Меню Сервис|Настройки|База данных.\n" + e.getMessage());
            }
        }
    }


    /**
     * Получение контроллера природных пользователей
     *
     * @return контроллер
     * @throws WeldalinException ошибки поиска
     */
    public NatureUserController getNatureUserController()
        throws WeldalinException {
        // Looked up once and then cached; a lookup failure leaves the field null so the next call
        // tries again.
        if (natureUserController == null) {
            try {
                natureUserController = (NatureUserController)
                    ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
            } catch (ServiceLocatorException e) {
                log.error("natureUserController not found", e);
                throw new WeldalinException(e.getMessage());
            }
        }
        return natureUserController;
    }

    /**
     * Получение контроллера регионов
     *
     * @return контроллер
     * @throws WeldalinException ошибки поиска
     */
    public RegionController getRegionController()
        throws WeldalinException {
        // Cached after the first successful lookup in the same way as the nature user controller.
        if (regionController == null) {
            try {
                regionController = (RegionController)
                    ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
            } catch (ServiceLocatorException e) {
                log.error("regionController not found", e);
                throw new WeldalinException(e.getMessage());
            }
        }
        return regionController;
    }

    /**
     * Вернуть конфигурационный xml.
     * Все параметры находятся в иерархическом списке
     *
     * @throws WeldalinException ошибки обмена
     * @return выбранные регионы
     */
    @Override
    public StartupConfig getStartupConfig() throws WeldalinException {
        StartupConfig result;
        result = new StartupConfig(getProperties());
        try {
            // ошибки получения данных только логируются
            result.setRegionsList(getRegionController().createRegionList(
                result.getArrayRegions(), result.getArraySelRegions(), result.isIncludeChilds()));
            result.setNatureUser(getNatureUserController().findNatureUser(result.getNatureUserId()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void setStartupConfig(StartupConfig startupConfig) {
        // The configuration is reloaded and saved only after a successful database connection; a
        // null argument or no connection leaves the file untouched.
        if (startupConfig != null && connected) {
            try {
                getProperties().loadXML(startupConfig.getXml());
                getProperties().save();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public List<TaskController> getTaskList() throws WeldalinException {
        // Without setRoot, tasks are looked up under the "weldalin.ecosafe" context.
        String contextName = rootName != null ? rootName : "weldalin.ecosafe";
        try {
            return ServiceLocatorFactory.getLocator().getTasks(contextName, null);
        } catch (ServiceLocatorException e) {
            log.error(e.getMessage(), e);
        }
        // Reached only when the locator failed; callers get null, not an empty list.
        return null;
    }


    /**
     * Вернуть настройки окна по имени
     *
     * @param name имя окна
     * @throws WeldalinException ошибки обмена
     * @return настройки окна
     */
    @Override
    public IWindowConfig getWindowConfig(String name) throws WeldalinException {
        // Returns null when no entry exists under this name; a stored value of another type fails
        // the cast.
        return (IWindowConfig) getProperties().get(name);
    }

    @Override
    public void setWindowConfig(IWindowConfig config) {
        // Only updates the in-memory properties; nothing is written to disk here.
        getProperties().put(config.getName(), config);
    }

    /**
     * Получение настроечных данных
     *
     * @return конфигурационные данные
     */
    private XMLProperties getProperties() {
        // Loaded once, lazily; every later call returns the same instance.
        if (properties == null) {
            properties = new XMLProperties();
            try {
                String home = (String) System.getProperties().get("user.home");
                // Search order for the file: home/.weldalin, then home, then the working directory;
                // if none exists the path under home/.weldalin is used anyway.
                if (home != null && home.length() > 0) {
                    final String propFileName =
                            home + File.separator + ".weldalin" + File.separator + StartupConfig.CONF_FILE;
                    File f = new File(propFileName);
                    if (!f.exists()) {
                        f = new File(home + File.separator + StartupConfig.CONF_FILE);
                        if (!f.exists()) {
                            f = new File(StartupConfig.CONF_FILE);
                            // в локальном запуске файл в корне
                            if (!f.exists()) {
                                f = new File(propFileName);
                            }
                        }
                        // Created so that a later save to home/.weldalin has a directory to write to.
                        final File dir = new File(home + File.separator + ".weldalin");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    }
                    properties.load(f.getPath());
                    // Whatever file was read, saving always goes to the home/.weldalin path.
                    properties.setFileName(propFileName);
                }
                DbSource db = (DbSource) properties.get("DbSource");
                // A DbSource with neither a JNDI name nor a driver name counts as absent, so the
                // configuration packaged with the application is loaded as well.
                if (db == null || (db.getJndiName() == null && db.getDriverName() == null)) {
                    // если не смогли получить параметры коннекта, значит
                    // пытаемся найти их в конфигурационном файле, поставляемом в пакете
                    properties.load(getClass().getResource(WELDALIN_CONF_ECOSAFE_CONF));
                }
            } catch(Throwable e) {
                log.error(e.getMessage(), e);
                try {
                    // On any failure while reading the user file, the packaged configuration is
                    // tried; a second failure is only logged, leaving the properties possibly
                    // empty.
                    properties.load(getClass().getResource(WELDALIN_CONF_ECOSAFE_CONF));
                } catch (Throwable e1) {
                    log.error(e1.getMessage(), e1);
                }
            }
        }
        return properties;
    }

    @Override
    public TaskController findController(String name) throws WeldalinException {
        try {
            return (TaskController)
                ServiceLocatorFactory.getLocator().getService(name);
        } catch (Exception e) {
            // Any failure, including a result that is not a TaskController, is rewrapped keeping
            // only the message.
            throw new WeldalinException(e.getMessage());
        }
    }
    
    /**
     * Always throws, so it never returns normally to its caller.
     */
    private void error(Exception e) throws WeldalinException {
        log.error("Ошибка защиты", e); 
        throw new WeldalinException("Ошибка защиты");
    }

    @Override
    public SecurityController getSecurityController() throws WeldalinException {
        if (securityController == null) {
            try {
                securityController = (SecurityController)
                    ServiceLocatorFactory.getLocator().
                        getService(SecurityController.class.getName());
            } catch (ServiceLocatorException e) {
                // error always throws, so a failed lookup never reaches the return with a null
                // controller.
                error(e);
            }
        }
        return securityController;
    }
}
