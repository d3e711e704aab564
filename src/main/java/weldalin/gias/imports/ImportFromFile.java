/*
 * Runs a file import: makes sure an entity manager is bound in the service locator under riaspdb,
 * building one for a Firebird database from the arguments when none is found, then opens the
 * import view in a shell panel and blocks until that panel hides or setup fails. The closed flag
 * is set by the inner shell's hide handler or by the error paths, and it is what ends the polling
 * wait at the end of run.
 */
package weldalin.gias.imports;

import weldalin.common.AbstractTaskView;
import weldalin.common.CalledFromGias;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.common.view.ImportFromFileView;
import weldalin.common.view.ShellPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.ecosafe.startup.Startup;

import and.swing.DefaultErrorHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.UIManager;

public class ImportFromFile implements CalledFromGias {
	
    /**
     * Shell panel that reports its own hiding back to the owning ImportFromFile, which is how
     * closing the import window ends the wait in run.
     */
    private class ImportShell extends ShellPanel {
	
	private static final long serialVersionUID = 1L;
	private ImportFromFile impFile;
	
	public ImportShell(Startup service, String title, ImportFromFile impFile){
	    super(null, service, title);
	    this.impFile=impFile;
	}
	
	
	
	@Override
	public void panelHide(TaskPanelEvent e) {
	    super.panelHide(e);
	    impFile.setClosed(true);
	}
	
    }


    private static final String RIASPDB = "riaspdb";
    private boolean closed;

    public ImportFromFile() {
    }
    
    private boolean getClosed(){
	return closed;
    }
    
    private void setClosed(boolean closed){
	synchronized (this) {
	    this.closed=closed;
	}
    }
    
    public void run(String[] args) {
	try {
	    // Four arguments are required: user, password, database location and file name; fewer goes
	    // straight to the error handler and marks the run closed.
	    if(args.length<4){
		throw new Exception("Не указаны параметры");
	    }
	    Object o=null;
	    // A failed lookup is treated the same as no service, so a fresh entity manager is built
	    // below.
	    try {
		o=ServiceLocatorFactory.getLocator().getService(RIASPDB);
	    } catch (ServiceLocatorException e) {
	    }
	    
	    if(o==null){
		String usr=args[0];
		String pass=args[1];
		String url=args[2].replaceFirst(":", "/");
		
		url="jdbc:firebirdsql://"+url+"?charSet=Cp1251";
		
		System.out.println("------------------------------------------------------");
		System.out.println(url);
		System.out.println("------------------------------------------------------");
		
		Map<String, Object> configOverrides = new HashMap<String, Object>();
		configOverrides.put("hibernate.connection.driver_class", "org.firebirdsql.jdbc.FBDriver");
		configOverrides.put("hibernate.dialect", "weldalin.ecosafe.local.startup.FirebirdDialect");
		configOverrides.put("hibernate.connection.url", url);
		configOverrides.put("hibernate.connection.username", usr);
		configOverrides.put("hibernate.connection.password", pass);
		
		configOverrides.put("hibernate.show_sql", "false");
		
		EntityManagerFactory programmaticEmf = Persistence.createEntityManagerFactory(RIASPDB,configOverrides);
		EntityManager em=programmaticEmf.createEntityManager();
		ServiceLocatorFactory.getLocator().bind(RIASPDB, em);
	    }
	    
	    final String fileName=args[3];
	    
	    final ImportFromFile iFile=this;
	    Runnable runner = new Runnable() {
		public void run(){
		    try {
			System.out.println("Start service");
			// look up service
			Startup service = (Startup)ServiceLocatorFactory.
			    getLocator().getService(Startup.class.getName());
			System.out.println("Service - "+service);ShellPanel shell = new ImportShell(service, 
				"Загрузка данных",iFile);
						
			// find the import controller
			TaskController controller = 
			    service.findController("weldalin.ecosafe.imports.context/ImportFromFileController");
			TaskView view = AbstractTaskView.getTaskView(controller);
			view.setTaskShell(shell);
						
			File file=fileName!=null?new File(fileName):null;
			((ImportFromFileView)view).showView(5, file);
		    } catch (Exception ex) {
			// Any failure while building the view is shown and sets closed; without that, the wait
			// below would never end.
			DefaultErrorHandler.getInstance().showError(ex);
			setClosed(true);
		    }
		}
	    };
	    // Calling run() executes the runner on the current thread, so the view is set up before
	    // the wait loop starts.
	    new Thread(runner).run();
	    
	} catch (Exception e) {
	    DefaultErrorHandler.getInstance().showError(e);
	    setClosed(true);
	}
	
	
	synchronized (this) {
	    // Polls every 100 ms, releasing the monitor inside wait so setClosed can take it; an
	    // interrupt abandons the wait and returns.
	    while(!getClosed()){
		try {
		    wait(100);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		    return;
		}
	    }
	}
	
    }

    public static void main(String[] args) {
	try {
	    String s = UIManager.getSystemLookAndFeelClassName();
	    // Case-sensitive check: the system look and feel is applied only when its class name
	    // contains lowercase windows after the first character.
	    if (s.indexOf("windows") > 0) {
		UIManager.setLookAndFeel(s);
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	ImportFromFile imp=new ImportFromFile();
	imp.run(args);
    }
}
