/*
 * A stateless EJB for greenhouse-gas summary data, bound to the "riaspdb" persistence unit. It
 * flattens the PNG methodics task tree from the service locator into maps keyed by task number. It
 * renames or removes HotbedGasEntity rows that share a nature-user code. It imports nature users
 * from an Importer in a transaction it opens, commits and rolls back itself. The
 * NatureUserController, the MethodicsController and the task map are looked up lazily and cached
 * in instance fields, so each pooled bean instance keeps its own copies.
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
import weldalin.ecosafe.hotbedgas.HotbedGasSvod;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodController;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodControllerLocal;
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
@Remote(HotbedGasSvodController.class)
@Local(HotbedGasSvodControllerLocal.class)
public class HotbedGasSvodControllerBean extends EntityController implements HotbedGasSvodController, HotbedGasSvodControllerLocal {
	private static final String RIASPDB = "riaspdb";

	protected static final Logger logger = Logger.getLogger("weldalin.png");

	/**
	 * Cached by getNUController after the first lookup.
	 */
	private NatureUserController nuController;
	
	private MethodicsController methodicsController;
	
	/**
	 * Filled once by getFullTaskList. It stays null if the locator fails or returns no list, and
	 * then the lookup is retried on the next call.
	 */
	private Map<Integer, TaskController> fullTaskList;


	/**
	 * The container injects the EntityManager through this setter. It goes into the inherited em
	 * field, which getEntityManager and importData use.
	 */
	@PersistenceContext(unitName=RIASPDB)
	protected void setEntityManager(EntityManager em) {
		this.em = em;
	}

	protected String getUnitName() {
		return RIASPDB;
	}

	/**
	 * Builds a new TreeMap on every call, so the keys come out ascending. Example: leaf tasks
	 * numbered 3 and 1 give {1, 3}. If the locator throws or returns null, the result is an empty
	 * map, not null.
	 */
	@Override
	public Map<Integer, TaskController> getFullMetList() {
		Map<Integer, TaskController> fullMetList=new TreeMap<Integer, TaskController>();
		try{
			List<TaskController>list=ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Methodics.context","PNG.context");
			if(list!=null){
				for(TaskController item:list){
					addTask(item, fullMetList);
				}
				return fullMetList;
			}
		}catch(ServiceLocatorException e){
			e.printStackTrace();
		}
		return fullMetList;
	}

	/**
	 * Recurses through the tree and stores only leaves, which are tasks whose getSubTasks is null.
	 * A non-null but empty subtask list adds nothing. A leaf with a number already present
	 * replaces the earlier entry. A leaf that is not an AbstractMethodicsTask throws
	 * ClassCastException, which this catch does not handle.
	 */
	private void addTask(TaskController task, Map<Integer, TaskController> fullMetList) {
		try {
			if(task.getSubTasks()!=null){
				for(TaskController subTask: task.getSubTasks()){
					addTask(subTask, fullMetList);
				}
			}else{
				fullMetList.put(((AbstractMethodicsTask)task).getNumber(), task);
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Loads every entity with the old code and changes each managed instance in place. No explicit
	 * update is issued. If nothing matches, only the flush runs.
	 */
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		try {
			List<HotbedGasEntity>list=this.getEntityManager().createQuery("select p from HotbedGasEntity p where p.nuCode=:oldCode").setParameter("oldCode", oldCode).getResultList();
			for(HotbedGasEntity hg:list){
				hg.setNuCode(newCode);
			}
			// Flushing here makes database failures surface inside this try, so they get wrapped,
			// instead of surfacing later at commit.
			getEntityManager().flush();
		} catch (Exception e) {
			e.printStackTrace();
			// This assumes the failure has a cause. If the cause is null, building the message
			// throws a NullPointerException instead of an WeldalinException.
			throw new WeldalinException("Ошибка изменения кода природопользователя в парниковых газах.\n"+e.getCause().getMessage());
		}

	}

	/**
	 * Looked up by the class name of MethodicsController on the first call, then reused.
	 */
	public MethodicsController getMethodicsController() throws ServiceLocatorException{
		if(methodicsController==null){
			methodicsController=(MethodicsController)ServiceLocatorFactory.getLocator().getService(MethodicsController.class.getName());
		}
		return methodicsController;
	}

	/**
	 * Removes the matching entities one at a time, then flushes so that any constraint failure is
	 * reported here.
	 */
	public void deleteNatureUser(String nuCode)throws WeldalinException{
		try{
			List<HotbedGasEntity> list=getEntityManager().createQuery("select  p from HotbedGasEntity p where p.nuCode=:oldCode").setParameter("oldCode", nuCode).getResultList();
			for(HotbedGasEntity hg:list){
				getEntityManager().remove(hg);	
			}
			getEntityManager().flush();
		}catch(Exception e){
			e.printStackTrace();
			throw new WeldalinException("Ошибка удаления природопользователя в парниковых газах.\n"+e.getCause().getMessage());
		}
	}


	/**
	 * The export and per-object import hooks below return null or do nothing. Bulk import goes
	 * through importData.
	 */
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params)throws WeldalinException {return null;}
	public Object findOldObject(Object item) throws ImportException{return null;}
	public void importObject(ImportKind kind, Object obj, ProgressListener listener)throws ImportException{}
	public ChildPackage<?> getPackage(Object data) throws ImportException{return null;}
	public ObjectParser createParser(XMLReaderHandler handler, String tag)throws ImportException{return null;}
	public void sendLog(){}

	/*
	 * Импорт природопользователей из первого дочернего элемента каждой записи;
	 * невалидные записи пропускаются с предупреждением в журнале
	 */
	public void importData(Importer importer, ProgressListener listener) throws ImportException {
		// The transaction is opened here. Every exit path must reach either commit or the rollback
		// in the outer catch.
		startTransaction();
		
		try{
			String userName = getPrincipalName();
			List<ImportInfo> infoList = importer.getImportInfoList();
			// This exception is caught by the outer catch below. The transaction is rolled back,
			// and the exception is wrapped in a second ImportException.
			if(infoList==null){
				throw new ImportException("Список пустой");
			}
			for(ImportInfo info : infoList){
                // Only the first child of each record is read, and it is cast to ImportInfo.
                ImportInfo nuInfo = (ImportInfo)info.getChildren(0);
                // Invalid records are logged and skipped. Valid records that are disabled are
                // skipped without a log entry.
                if(nuInfo.isValid()){
                	 if(nuInfo.isEnabled()){
                		 try {
                			 NatureUser nu = (NatureUser)importer.get(nuInfo.getId());
                			 getNUController().importNatureUser(nuInfo, nu);
                			 
                		 } catch (WeldalinException e) {
                			 // The first nature-user failure stops the whole import. The outer
                			 // catch then rolls back every record imported before it.
                			 throw new ImportException(e);
                		 }					
                	 }
	               }else{
	               	logger.log(Level.WARNING, "Cannot import HotbedGas  " + info.getCaption() + "\n Error report: \n" + info.getErrorReport(), "user="+userName);					
				} 	
			}
	        try {
				// Flushes before commit so that write errors are reported as an ImportException
				// while rollback is still possible.
				em.flush();
			} catch (Exception e) {
				throw new ImportException(e);
			}
			commit();
		} catch(Exception e) {
			rollback();
			throw new ImportException(e);
		}
	}

	/**
	 * The service is fetched under the local interface name, cast to NatureUserController, and
	 * cached.
	 */
	private NatureUserController getNUController() throws ServiceLocatorException{
		if (nuController == null) {
			nuController = (NatureUserController)ServiceLocatorFactory.getLocator().getService(NatureUserControllerLocal.class.getName());
		}
		return nuController;
	}

	/**
	 * Unlike getFullMetList, this does not flatten the tree. Each top-level task is cast to
	 * PNGTask and keyed by its number.
	 */
	private Map<Integer, TaskController> getFullTaskList(){
		if(fullTaskList==null){
			try{
				List<TaskController>list=ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Methodics.context","PNG.context");
				if(list!=null){
					fullTaskList=new TreeMap<Integer, TaskController>();
					for(TaskController item:list){
						fullTaskList.put(((PNGTask)item).getNumber(), item);
					}
				}
			}catch(ServiceLocatorException e){
				e.printStackTrace();
			}
		}
		return fullTaskList;
	}
	
	/**
	 * Copies the cached map's values, which are in ascending task-number order, into a new
	 * SortedList. The final order is whatever SortedList imposes.
	 */
	public List<TaskController> getSubTasks(){
		List<TaskController> sortList=new SortedList();
		sortList.addAll((getFullTaskList()).values());
		 return sortList;
	 }

	public HotbedGasSvod loadHotbedGasSvod(String nuCode, int year, String region) {
		return null;
	}

	@Override
	public void loadHotbedGasSvod(HotbedGasSvod data) {
		
	}

	/**
	 * Reports false for every combination of arguments.
	 */
	@Override
	public boolean checkDataExist(String nuCode, String regionCode, int year,
			int period) {
		return false;
	}

	@Override
	public boolean checkHotbedGasSvod(String nuCode, int year, String region) {
		return false;
	}

}
