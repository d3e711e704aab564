/*
 * Lets the user pick a data file, works out what kind of package it holds and opens the matching
 * import task view for it. showView takes a file, or asks for one in a file chooser, then
 * getImportTask resolves a kind string through the private getKind dispatcher and asks the
 * ImportFromFileController for a task controller registered under that kind. The kind comes from
 * the Package-Kind manifest attribute for .aipkg files, from the Code entry of TableList.inf for
 * .rus, .zip and TableList.inf itself, and from the XML root element for .xml. The most recent
 * kind is kept in the kind field for subclasses.
 */
package weldalin.common.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.UserException;
import weldalin.common.ZlbArchive;
import weldalin.common.exchange.CheckKindHandler;
import weldalin.common.exchange.ExportException;
import weldalin.common.exchange.FileImporter;
import weldalin.ecosafe.imports.ImportFromFileController;

import and.util.Utilities;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ImportFromFileView extends AbstractTaskView { 

	/**
	 * Set by each getImportTask call that gets a value back from getKind, including null when the
	 * manifest dialog is declined.
	 */
	private String kind;
	
	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/resources/import_file.gif"));
	}

	@Override
	protected Object createPanel() {
		return null;
	}
	
	protected String getKind(){
		return kind;
	}
	
	public void showView() throws WeldalinException {
		showView(0, null);		
	}		
	
	public void showView(int position) throws WeldalinException {
		showView(position, null);
	}
		
	/**
	 * With a null file a chooser opens in the remembered ImportPath directory, and cancelling it
	 * returns without importing. The directory is stored back only after an import view was found
	 * and shown, so a failed or declined import keeps the old path.
	 */
	public void showView(int position, File file) throws WeldalinException {
		if (file == null){
			String path = (String)getTaskShell().getProperty("ImportPath");
			JFileChooser chooser = new JFileChooser();
			if(path != null && path.length() > 0) chooser.setCurrentDirectory(new File(path));
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileFilter(new FileFilter(){
				@Override
				public boolean accept(File f) {
					if(!f.isDirectory() && !f.getName().toLowerCase().equals("tablelist.inf") && !f.getName().toLowerCase().endsWith(".rus")) 
						return false;
					return true;
				}
				@Override
				public String getDescription() {
					return "Пакеты данных ГИАС,Русь";
				}				
			});
			chooser.setFileFilter(new FileFilter(){
				@Override
				public boolean accept(File f) {
					if(!f.isDirectory() && !f.getName().toLowerCase().endsWith(".xml")) 
						return false;
					return true;
				}
				@Override
				public String getDescription() {
					return "XML файлы";
				}				
			});
			
			chooser.setFileFilter(new FileFilter(){
				@Override
				public boolean accept(File f) {
					if(!f.isDirectory() && !f.getName().toLowerCase().endsWith(".aipkg")) 
						return false;
					return true;
				}
				@Override
				public String getDescription() {
					return "Пакеты данных";
				}				
			});
			
			// Set last, so this combined filter is the one active when the dialog opens; each
			// setFileFilter call replaces the previous selection.
			chooser.setFileFilter(new FileFilter(){
				@Override
				public boolean accept(File f) {
					if(!f.isDirectory() && 
							!f.getName().toLowerCase().endsWith(".aipkg") && 
							!f.getName().toLowerCase().endsWith(".xml") && 
							!f.getName().toLowerCase().equals("tablelist.inf") && 
							!f.getName().toLowerCase().endsWith(".rus") && 
							!f.getName().toLowerCase().endsWith(".zip")) 
						return false;
					return true;
				}
				@Override
				public String getDescription() {
					return "Все";
				}				
			});
			if(chooser.showOpenDialog((Component)getTaskShell().getWindow()) != JFileChooser.APPROVE_OPTION) return;
			file = chooser.getSelectedFile();
		}
		if(file != null){
			try {
				ImportTaskView taskView = getImportTask(file);
				if(taskView != null){
					taskView.setImportFromFileView(this);
					taskView.getTaskShell().setNatureUser((weldalin.common.INatureUser) null);
					taskView.showView(position);
					getTaskShell().setProperty("ImportPath", file.getParent());
				}
			} catch (IOException e) {
				throw new WeldalinException(e);
			}		
		}
	}	
	  
	/**
	 * Returns null when no kind was found, which happens when the manifest dialog is declined or
	 * an XML file parses without error; the caller then shows nothing. A kind with no controller,
	 * or a controller that is not a FileImporter, raises ExportException.
	 */
	protected ImportTaskView getImportTask(File file) throws IOException, WeldalinException {
		kind = getKind(file, true);
		if(kind != null){
			Object contr = null;
			contr = ((ImportFromFileController)taskController).findTaskController(kind);
			if(contr == null) throw new ExportException("Не найден обработчик для данного пакета");
			ImportTaskView result = (ImportTaskView)AbstractTaskView.getTaskView((TaskController)contr);
			result.setTaskShell(getTaskShell());
			Object importer = result.getController();
			if(importer != null && importer instanceof FileImporter){
				((FileImporter)importer).setPath(file.getPath());
				result.setKind(kind);
				result.setFile(file.getPath());
				((FileImporter)importer).setPath(file.getPath());
			}else throw new ExportException("Не найден обработчик для данного пакета");
			return result;
		}
		return null;
	}
	
	public String getKind(File file) throws IOException, WeldalinException {
		return getKind(file, false);
	}
	
	/**
	 * Chooses the reader by lower-cased extension; TableList.inf is matched by its full name.
	 * showInfo is only passed on for .aipkg files, where it controls the manifest dialog.
	 */
	private String getKind(File file, boolean showInfo) throws IOException, WeldalinException {
		String ext = Utilities.getFileExtension(file.getName()).toLowerCase();
		if(ext.equals("aipkg"))
			return getPkgKind(file, showInfo);
		if(ext.equals("rus") || ext.equals("zip") || file.getName().toLowerCase().equals("tablelist.inf"))
			return getRusKind(file);
		else if(ext.equals("xml"))
			return getXmlKind(file);
		else throw new UserException("Неизвестный тип данных");
	}
	
	
	@SuppressWarnings("resource")
	private String getPkgKind(File file, boolean showInfo) throws IOException {
		String result = null;
		FileInputStream inStream = new FileInputStream(file);
		try{
			JarInputStream stream = new JarInputStream(inStream);
			try{
				Manifest man = stream.getManifest();
				// JarInputStream gives no manifest when the jar does not start with one; the
				// IllegalArgumentException sends control to the zip-entry scan in the catch block.
				if(man == null) throw new IllegalArgumentException();
				result = man.getMainAttributes().getValue("Package-Kind");
				// Returning null when the user declines the dialog makes getImportTask open no
				// view.
				if(showInfo && !showManifest(man)) return null;
			} finally {
				stream.close();
			}
		} catch(IllegalArgumentException e){
			// fall back to scanning the plain zip entries for the manifest
			ZipInputStream stream = new ZipInputStream(new FileInputStream(file));
			try{
				java.util.zip.ZipEntry entry = stream.getNextEntry();
				while(entry != null){
					if(entry.getName().endsWith("MANIFEST.MF")){
						Manifest man = new Manifest();
						man.read(stream);
						result = man.getMainAttributes().getValue("Package-Kind");
						// Only a manifest whose kind is PaymentAir is accepted on this path, and
						// both finally blocks still close the streams. For any other value the
						// scan goes on and, after the last entry, the method fails with
						// IOException.
						if("PaymentAir".equals(result)) return result;
					}
					entry = stream.getNextEntry();
				}
			}finally{
				stream.close();
			}
			e.printStackTrace();
			throw new IOException("Ошибка чтения файла - " + file.getPath() + (e.getMessage() != null ? " \n" + e.getMessage() : ""));
		}finally{
			inStream.close();
		}
		return result;
	}
	
	
	private String getRusKind(File file) throws IOException {
		Map<String, String> tableList = new HashMap<String, String>();
		boolean isUnpack = false;
		String kind = null;
		File infFile;
		if(file.getName().toLowerCase().endsWith(".rus")) {
			// The temporary file only reserves a unique name: it is deleted and recreated as a
			// directory into which TableList.inf is extracted.
			File filePath = File.createTempFile("zlb","rus");
			String path = filePath.getAbsolutePath() + File.separator;
			filePath.delete();
			filePath.mkdir();
			ZlbArchive zlb = new ZlbArchive(file);			
			zlb.extract("TableList.inf", path);
			infFile = new File(path+"TableList.inf");
			isUnpack = true;
		}else if(file.getName().toLowerCase().endsWith(".zip")){
			File filePath = File.createTempFile("zip","rus");
			String path = filePath.getAbsolutePath() + File.separator;
			filePath.delete();
			filePath.mkdir();
			ZipFile zip = new ZipFile(file);
			ZipEntry entry = zip.getEntry("TableList.inf");
			InputStream is = zip.getInputStream(entry);
			infFile = new File(path+"TableList.inf");
			FileOutputStream os = new FileOutputStream(infFile);
			try{
				Utilities.copyStream(os, is);
			}finally{
				os.close();				
			}
			zip.close();
			isUnpack = true;
		}else 
			infFile = file;		
		
		// Each line is split at its first '='; lines without one, or starting with it, are
		// skipped, and a repeated key keeps its last value.
		LineNumberReader reader = new LineNumberReader(new FileReader(infFile));
		try{
			String line = null;
			do{
				line = reader.readLine();
				if(line != null){
					int i = line.indexOf('=');
					if(i > 0 ){
						String key = line.substring(0,i);
						String value = line.substring(i+1);
						tableList.put(key, value);
					}
				}
			} while(line != null);
		} finally {
			reader.close();			
		}
		// Only the extracted copy and its temporary directory are removed; a TableList.inf chosen
		// directly is left in place.
		if(isUnpack){
			infFile.delete();
			infFile.getParentFile().delete();
		}
		// For example a line Code=12 gives the kind rus12; with no Code line the result is
		// rusnull.
		kind = "rus"+tableList.get("Code");
		return kind;
	}
	
	
	private String getXmlKind(File file) throws WeldalinException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		CheckKindHandler handler = new CheckKindHandler();
		
		try {
			// external entities and DTDs are not needed to detect the root element
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			FileInputStream stream = new FileInputStream(file);
			try{
				saxParser = factory.newSAXParser();
				saxParser.parse(stream, handler);
			}finally{
				stream.close();
			}
		} catch (ParserConfigurationException e) {
			throw new WeldalinException(e);
		} catch (SAXException e) {
			// A SAXException counts as success when the handler had already recorded one of the
			// two EGR root element names, giving NatureUserEgr; any other parse error becomes a
			// UserException.
			if(handler.getRootName() != null && 
					( "EGRIP_IP_DATA".equals(handler.getRootName()) || 
							"EGRUL_UL_DATA".equals(handler.getRootName()) ) )
				return "NatureUserEgr";
			else throw new UserException(e);
		} catch (IOException e) {
			throw new WeldalinException(e);
		}
		// A document that parses without an exception yields null, so no import view is opened.
		return null;
	}
	
	/**
	 * Shows the package manifest in a ManifestInfo dialog over the task window and returns the
	 * dialog's isOk value, read after setVisible returns.
	 */
	private boolean showManifest(Manifest man){
		ManifestInfo mi = new ManifestInfo((Frame)getTaskShell().getWindow(), man);
		mi.setVisible(true);
		return mi.isOk();
	}
	
}
