/*
 * Stateful import bean that reads nature users either from a file, through NatureUserParser with
 * this bean as its object factory, or from a remote NatureUserController found through JNDI. Both
 * paths fill the inherited package map with NatureUserPackage entries. An entry is marked INSERT
 * when no local user has its id and UPDATE otherwise, and updates that differ from the stored copy
 * are flagged. The bean is also its own task controller, and importData hands it to the local
 * controller to apply the packages.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ImportPackage;
import weldalin.common.exchange.NatureUserPkg;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserImporter;
import weldalin.ecosafe.natureuser.NatureUserPackage;
import weldalin.ecosafe.natureuser.ObjectFactory;
import weldalin.ecosafe.natureuser.xml.NatureUserParser;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;
import javax.ejb.Stateful;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Реализация импорта данных о предприятиях
 *
 */
@Stateful
@Remote(NatureUserImporter.class)
public class NatureUserImporterBean extends ImporterBean implements NatureUserImporter, ObjectFactory<BaseNatureUser> {
  /**
   * JNDI name and environment of the remote source; setProperties sets both together, and loadData
   * uses them only when no file or buffer is pending.
   */
  private String serviceName;
  private Hashtable<Object, Object> properties;
  private NatureUserController nuController;

  public NatureUserImporterBean() {
    super();
  }

  public String getServiceName() {
    return serviceName;
  }

  public Hashtable<Object, Object> getProperties() {
    return properties;
  }

  public void setProperties(String serviceName, Hashtable<Object, Object> properties) {
    this.serviceName = serviceName;
    this.properties = properties;
  }

  /**
   * загрузить данные из файла или удаленного источника
   */
  public void loadData() throws ImportException {
    // buf and fileName are inherited. When neither is set, the remote service must be configured,
    // or an ImportException is thrown.
    if (buf == null && fileName == null) {
      if (getServiceName() == null)
        throw new ImportException("Не определен источник данных");
      try {
        loadData(getServiceName(), getProperties());
      } catch (WeldalinException e) {
        throw new ImportException(e);
      }
    } else {
      try {
        loadFile();
      } finally {
        buf = null;
        fileName = null;
      }
    }
  }

  /**
   * метод должен создать объект по параметрам
   */
  @Override
  public BaseNatureUser create(Map<Object, Object> params) {
    // Needs an "id" entry in params; NatureUserEGRULParser puts the INN there.
    return new BaseNatureUser(params.get("id").toString());
  }

  /**
   * поиск существующего объекта
   */
  protected Object findOldObject(Object nu) {
    return getNatureUserController().findNatureUser(((NatureUser) nu).getId());
  }

  /**
   * создание парсера
   */
  protected DefaultHandler createParser(List list) {
    return new NatureUserParser(list, this);
  }

  /**
   * загрузка из удаленного источника
   */
  public void loadData(String serviceName, Hashtable<Object, Object> properties) throws WeldalinException {
    // This local variable shadows the field: the remote controller is used only to read users,
    // while checks for existing users go through the local one.
    NatureUserController nuController;
    try {
      InitialContext context = new InitialContext(properties);
      nuController = (NatureUserController) context.lookup(serviceName);
    } catch (NamingException e) {
      throw new WeldalinException(e.getMessage());
    }
    // Replaces the package map, dropping packages from any earlier load; a null list from the
    // remote side leaves it empty.
    list = new HashMap();

    List<NatureUser> nuList = nuController.getAllNatureUser();
    if (nuList == null)
      return;
    for (NatureUser nu : nuList) {
      ImportKind kind = findOldObject(nu) == null ? ImportKind.INSERT : ImportKind.UPDATE;
      ImportPackage<?> pkg = createImportPackage(nu, kind);
      list.put(pkg.getId(), pkg);
      
      // For updates the stored copy is fetched and compared, and the package is flagged different
      // when getDifferFields returns any field.
      if (kind == ImportKind.UPDATE) {
        NatureUser newNu = getNatureUserController().findNatureUser(pkg.getId());
        boolean dif = nu.getDifferFields(newNu).size() > 0;
        ((NatureUserPackage)pkg).setDifferent(dif);
      }
    }
  }

  /**
   * создание пакетов импорта
   */
  protected void createImportPackages(List itemList) throws ImportException {
    // Items are read in order. Each NatureUser starts a new package, and each following
    // INatureUser that is not a NatureUser is attached to the latest package as an owner; such
    // items before the first NatureUser are dropped.
    ImportPackage<?> pkg = null;
    for (Object item : itemList) {
      if (item instanceof NatureUser) {
        ImportKind impKind = findOldObject(item) == null ? ImportKind.INSERT : ImportKind.UPDATE;
        pkg = createImportPackage(item, impKind);
        List<? extends ExportInfo> childs= pkg.getChildren();
        if (childs != null) {
          for (int i = 0; i < childs.size(); i++) {
            ChildPackage<?> child = (ChildPackage<?>)childs.get(i);
            // Children without an import kind get INSERT or UPDATE by the same lookup as their
            // parent.
            if (child.getImportKind() == null){
              ImportKind childKind = findOldObject(child.get()) == null ? ImportKind.INSERT : ImportKind.UPDATE;
              child.setImportKind(childKind);
            }
          }
        }
        list.put(pkg.getId(), pkg);
        
        if (impKind == ImportKind.UPDATE) {
          NatureUser newNu = getNatureUserController().findNatureUser(pkg.getId());
          boolean dif = ((NatureUser)item).getDifferFields(newNu).size() > 0;
          ((NatureUserPackage)pkg).setDifferent(dif);
        }
      } else if (pkg != null && item instanceof INatureUser) {
        ((NatureUserPkg) pkg).addOwner((INatureUser) item);
      }
    }
  }

  /**
   * Resolved lazily and cached; on lookup failure the error is printed and null is returned, so
   * the next call tries again.
   */
  protected NatureUserController getNatureUserController() {
    if (nuController == null)
      try {
        nuController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
      } catch (ServiceLocatorException e) {
        e.printStackTrace();
      }
    return nuController;
  }

  protected String getKind() {
    return "NatureUser";
  }

  protected ImportPackage<NatureUser> createImportPackage(Object item, ImportKind impKind) {
    NatureUser nu = (NatureUser) item;
    return (ImportPackage) new NatureUserPackage(nu.getId(), nu, nu.getId() + " " + nu.getName(), impKind);
  }

  public void checkAccess() {
    // todo: определить возможность выполнения задачи
  }

  /**
   * The bean acts as its own controller.
   */
  public Object getController() throws WeldalinException {
    return NatureUserImporterBean.this;
  }

  public String getDescr() {
    return "Импорт данных о предприятиях";
  }

  public List<TaskController> getSubTasks() throws WeldalinException {
    return null;
  }

  public String getTaskName() {
    return "ImportNuTask";
  }

  public String getTitle() {
    return "Предприятия";
  }

  /**
   * Delegates the actual import to the controller, passing it this bean and the listener.
   */
  public void importData(ProgressListener listener) throws ImportException {
    getNatureUserController().importData(this, listener);
  }

  public boolean isReadOnly() {
    return false;
  }

  /**
   * The order is fixed at 0 and setOrder ignores its argument, so compareTo ranks this task equal
   * to any other task of order 0.
   */
  public float getOrder() {
    return 0;
  }

  public void setOrder(float order) {
  }

  @Override
  public int compareTo(TaskController o) {
    // Orders tasks by getOrder, ascending; equal orders give 0.
    if (getOrder() < o.getOrder())
      return -1;
    else if (getOrder() > o.getOrder())
      return 1;
    else return 0;
  }

  /**
   * Grants access for any data and params.
   */
  public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
    return true;
  }
}
