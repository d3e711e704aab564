/*
 * A stateless EJB, exposed both remotely and locally, that backs the hotbed gas calculation
 * controller. It finds PNG methodic tasks through the service locator and keeps them in maps keyed
 * by methodic number. It also renames or deletes HotbedGasEntity rows by nature user code in the
 * riaspdb persistence unit. Its import runs nature user records through NatureUserController
 * inside one transaction. The nature user and methodics controllers are looked up lazily and
 * cached in fields of the bean instance.
 */
package weldalin.ecosafe.hotbedgas.request;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.bean.EntityController;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.Importer;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.MethodicsController;
import weldalin.ecosafe.air.methodics.png.PNGTask;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.HotbedGasCalcController;
import weldalin.ecosafe.hotbedgas.HotbedGasCalcControllerLocal;
import weldalin.ecosafe.hotbedgas.entity.HotbedGasEntity;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.util.SortedList;
import and.util.xml.XMLReaderHandler;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@Remote(HotbedGasCalcController.class)
@Local(HotbedGasCalcControllerLocal.class)
public class HotbedGasCalcControllerBean extends EntityController implements HotbedGasCalcController, HotbedGasCalcControllerLocal {

	private static final String RIASPDB = "riaspdb";

	protected static final Logger logger = Logger.getLogger("weldalin.png"); //$NON-NLS-1$
	
	private NatureUserController nuController;
	private MethodicsController methodicsController;
	private Map<Integer, TaskController> fullTaskList; 


    /**
     * Default constructor.
     */
    public HotbedGasCalcControllerBean() {
    }

	/**
	 * The container injects the EntityManager into the inherited em field, which importData
	 * flushes directly.
	 */
	@PersistenceContext(unitName = RIASPDB)
	protected void setEntityManager(EntityManager em) {
		this.em = em;
	}

    @Override
	protected String getUnitName() {
		return RIASPDB;
	}

    /**
	 * Получить полный список методик.
	 * @return Map<Integer, TaskController> карта методик, в которой ключ номер методики
	 */
	public Map<Integer, TaskController> getFullMetList() {
		// TreeMap keeps the methodics ordered by number. If getTasks returns null or throws, the
		// exception is printed and an empty map is returned.
		Map<Integer, TaskController> fullMetList = new TreeMap<Integer, TaskController>();
		List<TaskController> list;
		try {
			list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Methodics.context", "PNG.context");
			if(list != null) {
				for(TaskController item : list) {
					addTask(item, fullMetList);
				}
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return fullMetList;
	}

	/**
	 * Добавить задачу в список методик.
	 * @param task задача
	 * @param fullMetList
	 */
	private void addTask(TaskController task, Map<Integer, TaskController> fullMetList) {
		// A task with a non-null subtask list is treated as a group, and only its leaves are
		// stored, at any depth. A leaf whose number is already present replaces the earlier entry.
		// A WeldalinException is printed, and that task is skipped.
		try {
			if(task.getSubTasks() != null) {
				for(TaskController subTask : task.getSubTasks()) {
					addTask(subTask, fullMetList);
				}
			} else {
				fullMetList.put(((AbstractMethodicsTask)task).getNumber(), task);
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}

	}
	@SuppressWarnings("unchecked")

	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		// Entities loaded by the query are managed, so setting the new code on each is enough for
		// the flush below to write it. An empty result changes nothing. Any exception is rethrown
		// as WeldalinException carrying its cause's message.
		try {
			List<HotbedGasEntity> list = getEntityManager().
				createQuery("select p from HotbedGasEntity p where p.nuCode=:oldCode")
				.setParameter("oldCode", oldCode)
				.getResultList();
			
			for(HotbedGasEntity hg : list) {
				hg.setNuCode(newCode);
			}
			// Flush makes the code change reach the database inside this call, so constraint
			// errors surface here and are rethrown as WeldalinException.
			getEntityManager().flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Ошибка изменения кода природопользователя в парниковых газах.\n" + e.getCause().getMessage());
			
		}
	}
	
	/**
	 * Получить интерфейс контроллера методик
	 * @return MethodicsController
	 * @throws ServiceLocatorException
	 */
	public MethodicsController getMethodicsController() throws ServiceLocatorException {
		// The service is cached in the field after the first lookup, so each pooled instance of
		// this stateless bean looks it up once.
		if(methodicsController == null) {
			methodicsController = (MethodicsController) ServiceLocatorFactory.getLocator().getService(MethodicsController.class.getName());
		}
		return methodicsController;
	}
	
	@SuppressWarnings("unchecked")

	public void deleteNatureUser(String nuCode) throws WeldalinException {
		try {
			// Uses the same query as changeNuCode. Each matching entity is removed, and the flush
			// makes the deletes reach the database before the method returns.
			List<HotbedGasEntity> list = getEntityManager().
				createQuery("select  p from HotbedGasEntity p where p.nuCode=:oldCode")
				.setParameter("oldCode", nuCode)
				.getResultList();

			for(HotbedGasEntity hg : list) {
				getEntityManager().remove(hg);
			}

			getEntityManager().flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Ошибка удаления природопользователя в парниковых газах.\n" + e.getCause().getMessage());
			
		}
		
	}

	
	
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params)
			throws WeldalinException {
		return null;
	}

	
	public Object findOldObject(Object item) throws ImportException {
		return null;
	}

	
	public void importObject(ImportKind kind, Object obj, ProgressListener listener) throws ImportException {
		
	}

	
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		return null;
	}

	
	public ObjectParser createParser(XMLReaderHandler handler, String tag) throws ImportException {
		return null;
	}

	
	public void sendLog() {
		
	}

	@Override
	public void importData(Importer importer, ProgressListener progressListener) throws ImportException {
		// The transaction is started before the try, so every later failure passes through
		// rollback below.
		startTransaction();
		
		try {
			String userName = getPrincipalName();
			List<ImportInfo> infoList = importer.getImportInfoList();
			// A null list throws inside the try, so it is rolled back and wrapped again like any
			// other failure.
			if (infoList == null) {
				throw new ImportException("Список пустой");
			}
			for (ImportInfo info : infoList) {
				// The first child of each info is taken as the nature user record. If valid but
				// disabled, it is skipped without a log entry.
				ImportInfo nuInfo = (ImportInfo)info.getChildren(0);
				if (nuInfo.isValid()) {
					if (nuInfo.isEnabled()) {

						try {
							NatureUser nu = (NatureUser) importer.get(nuInfo.getId());
							getNUController().importNatureUser(nuInfo, nu);
						} catch (WeldalinException e) {
							throw new ImportException(e);
						}
					}
				} else {
					// Invalid records do not stop the import; only a warning with the caption,
					// error report and user name is logged.
					logger.log(Level.WARNING, "Cannot import HotbedGas  "
							+ info.getCaption() 
							+ "\n Error report: \n"
							+ info.getErrorReport(),
							"user="+userName);

				}
			}
			try {
				// Flushing before commit makes database errors show up as ImportException while
				// rollback is still possible.
				em.flush();
			} catch (Exception e) {
				throw new ImportException(e);
			}

			commit();		
		} catch (Exception e) {
			// Every exception, including ImportExceptions thrown above, rolls back the whole
			// import and is wrapped once more in a new ImportException.
			rollback();
			throw new ImportException(e);
		} 
	}

	/**
	 * Looked up under the local interface name but kept as NatureUserController, and cached after
	 * the first success.
	 */
	private NatureUserController getNUController() throws ServiceLocatorException {
		if (nuController == null) {
			nuController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(NatureUserControllerLocal.class.getName());
		}
		return nuController;
	}
	
	/**
	 * Unlike getFullMetList, this stores only the top-level tasks, cast to PNGTask, and caches the
	 * map. If the list is null or the lookup fails, the field stays null, so the next call tries
	 * again.
	 */
	private Map<Integer, TaskController> getFullTaskList() {
		if(fullTaskList == null) {
			List<TaskController> list;
			try {
				list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Methodics.context", "PNG.context");
				if(list != null) {
					fullTaskList = new TreeMap<Integer, TaskController>();
					for(TaskController item : list) {
						fullTaskList.put(((PNGTask)item).getNumber(), item);
					}
				}
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			
		}
		return fullTaskList;
	}

	
	public List<TaskController> getSubTasks() {
		List<TaskController> sortList = new SortedList<TaskController>();
		// Copies the cached tasks into a new SortedList on each call, so adding to or removing
		// from the returned list does not touch the cached map.
		sortList.addAll(getFullTaskList().values());
		return sortList;
	}

	
	public HotbedGasCalc loadHotbedGasCalc(String nuCode, int year,
			String region) {
		return null;
	}

	
	public void loadHotbedGasCalc(HotbedGasCalc data) {
		
	}

	
	public boolean checkDataExist(String nuCode, String regionCode, int year,
			int period) {
		return false;
	}

}
