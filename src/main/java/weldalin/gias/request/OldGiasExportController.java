/*
 * Connects the all-data exchange to the legacy export and import tasks. On export,
 * getExportPackage runs ExportItemTask for one code and wraps the resulting file in a RusPackage.
 * On import, createParser handles only the RusPackage tag, and importObject finds the data file
 * through the importer. importData then reads a TableList.inf manifest directly, or first unpacks
 * a ZLB archive into a temporary directory. importFiles recodes the region, runs the Windows
 * before and after hooks, and loads each listed table. The importer may be null only when the
 * instance is used for export.
 */
package weldalin.gias.request;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.ZlbArchive;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ImportableController;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.gias.RusData;
import weldalin.gias.RusPackage;
import weldalin.tasks.ExportItemTask;
import weldalin.tasks.ImportItemTask;

import and.util.Utilities;
import and.util.xml.XMLReaderHandler;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.DataFormatException;

public class OldGiasExportController implements ImportableController {

	/**
	 * Manifest naming the tables to load; names are compared without regard to case.
	 */
	private static final String TABLE_LIST_INF = "TableList.inf";
	
	private ImporterBean importer;
		
	
	public OldGiasExportController(ImporterBean importer){
		this.importer = importer;
	}	
	
	/**
	 * Выгрузка данных по одному предприятию
	 */
	ChildPackage<?> getExportPackage(int block, String nuCode, String region,int year, int period, String caption) throws WeldalinException 
	{		
		// null is returned when the export yields no file name or no existing file.
		String fileName = ExportItemTask.exportData(block, nuCode, region, year, period,TaskParams.KIND_PROG, false);
		if(fileName != null && fileName.length() > 0){
			File file = new File(fileName);
			if(file.exists()){			
				RusData data = new RusData(nuCode, file, caption);
				return new RusPackage(data);
			}
		}
		return null;
	}

	@Override
	public AbstractObjectParser createParser(XMLReaderHandler handler,
			String tag) throws ImportException {
		if(tag.equals(RusPackage.TAG)){
			return new RusParser(handler);
		} else {
			throw new UnknowObjectException();
		}
	}

	/**
	 * For RusData the result is always null.
	 */
	public Object findOldObject(Object item) throws ImportException {
		// like getPackage: an object that is not Rus data belongs to another controller
		if (!(item instanceof RusData))
			throw new UnknowObjectException();
		return null;
	}

	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if(data instanceof RusData){
			return new RusPackage((RusData)data);
		} else{			
			throw new UnknowObjectException();			
		}
	}

	/**
	 * A missing data file is only reported and does not fail the import. Errors other than
	 * ImportException are wrapped in one.
	 */
	public void importObject(ImportKind kind, Object obj,
			ProgressListener listener) throws ImportException {
		try {
			if(obj instanceof RusData) {	
				RusData data = (RusData) obj;
								
				if(listener != null){
		        	// The listener's return value is not checked here, so it is only informed.
		        	listener.changeProgress(new ProgressEvent(this, data.toString(), -1));
				}
				
				File file = importer.findDataFile(data.getFileName());
				if(file != null  && file.exists()) {
					importData(file, listener, data.getRecodeRegions());
				} else {
					System.out.println("File - " + data.getFileName() + " not found");
				}
				
			} else {
				throw new UnknowObjectException("Unknow object");
			}		
		} catch (ImportException e) {
			throw e;
		} catch (Throwable e) {
			throw new ImportException(e);
		}
	}
	
	private void importData(File file, ProgressListener listener, Properties recodeRegions) throws IOException, DataFormatException 
	{		
		String fileName = file.getName();
		if(fileName.toLowerCase().endsWith(TABLE_LIST_INF.toLowerCase())){
			String path = Utilities.extractFilePath(file.getPath());
			Properties tableList = RusData.loadTableList(file);
			importFiles(tableList, path, listener, recodeRegions);
		} else {
			// The temporary file only reserves a unique name: it is deleted, and a directory is
			// created at its path with the extension changed to empty.
			File tmpPath = File.createTempFile("gtf", null);
			tmpPath.delete();
			String path = Utilities.changeFileExtension(tmpPath.getPath(), "")+"/";
			tmpPath = new File(path);
			tmpPath.mkdir();

			try {				
				ZlbArchive zlb = new ZlbArchive(file);
				for(int i=0;i<zlb.getFileCount(); i++){
					zlb.extract(zlb.getFileRec(i).getName(), path);
				}
				
				Properties tableList = RusData.loadTableList(new File(path+TABLE_LIST_INF));
				importFiles(tableList, path, listener, recodeRegions);
				
			} finally {
				// Cleanup deletes the entries directly inside the temporary directory, then the
				// directory itself.
				File list[] = tmpPath.listFiles();
				if (list != null) {
					for (int i = 0; i < list.length; i++) {
						list[i].delete();
					}
				}
				tmpPath.delete();
			}
		}
	}


	private void importFiles(Properties tableList, String path, ProgressListener listener,	Properties recodeRegions) throws IOException {
		// Code must hold an integer; if it is missing or not numeric, parseInt throws
		// NumberFormatException.
		int code = Integer.parseInt(tableList.getProperty("Code"));
		
		String reg = tableList.getProperty("REG");
		// Example: REG=12 with a recode entry 12=34 sets REG to 34 in the tableList, which is then
		// passed to every DataPacketLoader.
		if(reg != null && recodeRegions != null){
			String newReg = recodeRegions.getProperty(reg);
			if(newReg != null){
				tableList.setProperty("REG", newReg);
			}
		}
		
		if(TaskParams.isWindows){			
			// The pre-import hook can redirect the path; when it returns null, the import ends
			// without loading anything. A manifest path it returns is reduced to its folder.
			path = ImportItemTask.runTaskBeforeImport(code,path+TABLE_LIST_INF);
			if(path == null){
				return;
			}
			if(path.toLowerCase().endsWith(TABLE_LIST_INF.toLowerCase())){
				path = Utilities.extractFilePath(path);
			}
		}
		
		// size() counts every key, including Code, REG and the UPDATE entries, so the loop runs
		// past the last table. Example: Code, REG, Table1, Table2 and UPDATE1 give size 5; Table3
		// to Table5 are null and skipped.
		for(int i=1; i<=tableList.size(); i++){
			String tableName = tableList.getProperty("Table"+i);
			if(tableName != null){
				File file = new File(path+tableName);
				// A table name that resolves outside the folder, such as "../x.dbf", stops the
				// import.
				if(!isInsideFolder(new File(path), file)){
					throw new IOException("Недопустимое имя файла - "+tableName);
				}
				if(file.exists()){
					if(listener != null){
						listener.changeProgress(new ProgressEvent(this, Utilities.changeFileExtension(tableName, ""), -1));
					}
					// UPDATEi may be absent, in which case null is passed.
					String update = tableList.getProperty("UPDATE"+i);
					DataPacketLoader dp = new DataPacketLoader(file,update,tableList,recodeRegions);
					try {
						dp.load();
					} catch (Exception e) {
						e.printStackTrace();
						throw new IOException(e.getMessage());
					}
				} else {
					throw new IOException("Не найден файл - "+tableName);
				}
			}
		}
		
		if(TaskParams.isWindows){			
			ImportItemTask.runTaskAfterImport(code,path+TABLE_LIST_INF);
		}
	}



	/**
	 * The trailing separator keeps a sibling such as /data/dir2/x from matching the folder
	 * /data/dir.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if(!folderPath.endsWith(File.separator)){
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Does nothing.
	 */
	public void sendLog() {
		
	}

}
