/*
 * Builds a nature-user export in which every nature user becomes one MainPackage keyed by its id,
 * with child packages from several data controllers attached to it. load fills the inherited data
 * list in stages: first the nature users, then the controller packages for each code, then, on
 * Windows when sub-tasks exist, one legacy package per code from OldGiasExportController. A
 * progress listener can cancel between stages or items; cancelling empties the data list. After
 * the archive is saved, doAfterSave copies the files of enabled RusPackage children into the jar
 * and deletes them. The block and caption must be set before load and before the first
 * getPackageHeader call.
 */
package weldalin.gias.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.DataPackageHeader;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ExportPackage;
import weldalin.common.exchange.ExportableController;
import weldalin.common.exchange.MainPackage;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.exports.ExporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;
import weldalin.ecosafe.natureuser.NatureUserPackage;
import weldalin.gias.NuAllDataExporter;
import weldalin.gias.NuAllDataPackageHeader;
import weldalin.gias.RusData;
import weldalin.gias.RusPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(NuAllDataExporter.class) 
@Stateful
public class NuAllDataExporterBean extends ExporterBean implements
		NuAllDataExporter {

	private NatureUserController nuController;
	
	/**
	 * Class names of the data controllers whose packages load attaches to each nature user; they
	 * are reached through getControllers.
	 */
	private String[] controllerNames = {
			"weldalin.ecosafe.air.inventory.InventoryController",
			"weldalin.ecosafe.air.transport.TransportController",
			"weldalin.ecosafe.air.f2tp.F2tpController",			
			"weldalin.ecosafe.air.payment.PaymentController",
			"weldalin.ecosafe.air.permission.PermissionController",
			"weldalin.ecosafe.hotbedgas.HotbedGasController",
			"weldalin.ecosafe.meteochar.MeteoCharController"			
	};
	
	private GiasExportTaskController exportTaskController;

	/**
	 * Block number handed to the legacy export for every code; it defaults to 1.
	 */
	private int block = 1;

	private String caption;

	/**
	 * The header is built once, so a caption set after the first call does not reach it.
	 */
	public DataPackageHeader getPackageHeader() {
		if (header == null) {
			header = new NuAllDataPackageHeader("NatureUser-AllData",getCaption());
		}
		return header;
	}

	protected int getBlock() {
		return block;
	}

	protected String getCaption() {
		return caption;
	}

	public void setBlock(int block) 
	{
		this.block = block;
	}

	public void setCaption(String caption) 
	{
		this.caption = caption;
	}

	protected String[] getControllerNames() {
		return controllerNames;
	}

	/**
	 * On lookup failure the stack trace is printed and null is returned; the field stays null, so
	 * the next call tries the lookup again.
	 */
	private NatureUserController getNatureUserController() {
		if (nuController == null) {
			try {
				nuController = (NatureUserControllerLocal) ServiceLocatorFactory
						.getLocator().getService(
								NatureUserControllerLocal.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return nuController;
	}

	/**
	 * Synchronized because the bean's data list is shared state that load clears and refills.
	 */
	public synchronized void load(TaskParams params, ProgressListener listener)throws WeldalinException {
        getDataList().clear();
        
        updateFileName(params);
        
		// The same event is sent before and after the nature-user stage, so the listener gets two
		// chances to cancel that stage.
		ProgressEvent pevent = new ProgressEvent(this,"  Выгрузка предприятий...",-1);
        if(listener != null && !listener.changeProgress(pevent)){        	
        	getDataList().clear();
        	return;
        }
        // Each package is keyed by its id, and a later package with the same id replaces an
        // earlier one; these keys are the codes used by every later stage.
        Collection<ChildPackage<?>> nuList = getNatureUserController().getExportPackages(params);
        for(ChildPackage<?> nupkg : nuList){
        	MainPackage pkg = new MainPackage((NatureUserPackage) nupkg);
        	addOwners(((NatureUserPackage) nupkg).getNatureUser(), pkg);
        	getDataList().put(pkg.getId(), pkg);
        }
        
        if (listener != null && !listener.changeProgress(pevent)) {
			getDataList().clear();
			return;
		}

		for (ExportableController controller : getControllers()) {
			// Every controller is queried once per nature-user code with params narrowed to that
			// code, so there are controllers × codes calls.
			for (String code : getDataList().keySet()) {
				TaskParams loadParams = createTaskParams(code, params);
				Collection<ChildPackage<?>> pkgColl = controller.getExportPackages(loadParams);
				if (pkgColl != null) {
					for (ChildPackage<?> childPkg : pkgColl) {
						String nuCode = childPkg.getNuCode();
						// A child with an empty code, or with a code that has no main package, is
						// dropped.
						if (nuCode != null && nuCode.length() > 0) {
							if (listener != null) {
								pevent = new ProgressEvent(this,	"  Выгрузка "+ childPkg.getCaption() + "...",-1);
								if (!listener.changeProgress(pevent)) {
									getDataList().clear();
									return;
								}
							}
							MainPackage pkg = (MainPackage)getDataList().get(nuCode);
							if(pkg != null) {
								pkg.addChild(childPkg);
							}
						}
					}
				}
			}
		}		
		
		if(TaskParams.isWindows && getExportTaskController().getSubTasks() != null) {
			try {
				// No importer is passed because only getExportPackage is used here, and it does
				// not touch the importer.
				OldGiasExportController controller = new OldGiasExportController(null);
				for (String nuCode : getDataList().keySet()) {
					if (listener != null) {
						pevent = new ProgressEvent(this,"  Выгрузка по предприятию " + nuCode, -1);
						if (!listener.changeProgress(pevent)) {
							getDataList().clear();
							return;
						}
					}
					MainPackage pkg = (MainPackage)getDataList().get(nuCode);
					ChildPackage<?> childPkg = controller.getExportPackage(getBlock(), nuCode,
							params.getRegionCode(), params.getYear(), params.getPeriod(), getCaption());
					if(childPkg != null){
						pkg.addChild(childPkg);
					}
				}
			} catch (Throwable e) {			
				if(e instanceof WeldalinException) {
					throw ((WeldalinException)e);
				} else {
					throw new WeldalinException(e);
				}
			}
		}
        
	}

	protected TaskParams createTaskParams(String code, TaskParams params) 
	{
		return new TaskParams(params.getRegionCodes(), params.isIncludeChildReg(), 
				params.getYear(), params.getPeriod(), code); 
	}

	private GiasExportTaskController getExportTaskController() {
		if (exportTaskController == null) {
			try {
				exportTaskController = (GiasExportTaskController) ServiceLocatorFactory
						.getLocator().getService(
								GiasExportTaskController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return exportTaskController;
	}	
	

	/**
	 * On other platforms nothing is added, which matches load, where RusPackage children come only
	 * from the Windows-only legacy stage.
	 */
	protected void doAfterSave(JarOutputStream zipStream) throws FileNotFoundException, IOException {
		if(!TaskParams.isWindows){
			return;
		}
		
		for( ExportPackage<?> dp : getDataList().values()){			
			if(dp.isEnabled()){				
				for(ExportInfo childPkg : dp.getChildren()){
					if (childPkg.isEnabled() && childPkg instanceof RusPackage)
					{						
						// The files are deleted after copying, so this step can run once per load;
						// disabled children keep their files.
						RusData rusData = ((RusPackage)childPkg).get();
						File[] files = rusData.getFiles();
						if (childPkg.isEnabled()){														
							putFiles(zipStream, files,childPkg.getId()+"/");
						}
						rusData.deleteFiles();
					}
				}				
			}
		}		
	}

	/**
	 * Directories are walked recursively and their names are added to the entry path, so a file
	 * a/b.dbf under child id 7 becomes entry "7/a/b.dbf". Data is copied in 64 KiB chunks, and the
	 * input stream is closed in finally even if a write fails.
	 */
	private void putFiles(JarOutputStream zipStream, File[] files, String path) throws IOException, FileNotFoundException {
		for(File file : files){
			if(file.isDirectory()){
				putFiles(zipStream,file.listFiles(),path + file.getName() + "/");
			} else {
				ZipEntry entry = new ZipEntry( path + file.getName() );
				zipStream.putNextEntry(entry);
	
		        FileInputStream in = new FileInputStream(file);
		        
		        try
		        {
			        int count = 0;
			        byte[] buffer = new byte[65536];
			            
			        while ((count = in.read(buffer)) > 0)
			            zipStream.write(buffer, 0, count);
			        
			        zipStream.closeEntry();
		        }
		        finally
		        {
		        	in.close();
		        }        
			}
		}		
	}

}
