/*
 * Reads an exchange package as a JAR, from a file path or a byte buffer, and imports its objects
 * through ImportableController services. loadData checks the manifest Package-Kind against
 * getKind, extracts entries without attributes to a temp directory, SAX-parses entries of the
 * matching kind into ParentPackage items, and marks each one INSERT or UPDATE depending on whether
 * findOldObject finds a stored object. The controller that accepts an object class or XML tag is
 * cached for reuse. Calls go setBuffer or setPath, then loadData, optional per-id flag changes,
 * then saveData, which imports, commits, writes a protocol and deletes the extracted files.
 */
package weldalin.ecosafe.imports;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionDependency;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.FileImporter;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ImportPackage;
import weldalin.common.exchange.ImportProtocol;
import weldalin.common.exchange.ImportableController;
import weldalin.common.exchange.MainParser;
import weldalin.common.exchange.NatureUserPkg;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.exchange.ParentPackage;
import weldalin.common.exchange.ProtocolController;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserPackage;
import weldalin.ecosafe.natureuser.NatureUserService;

import and.dbcomp.dao.DaoException;
import and.util.EntryInputStream;
import and.util.Utilities;
import and.util.xml.XMLReaderHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ImporterBean extends AbstractImporter implements FileImporter {

	private static final Logger log = LoggerFactory.getLogger(ImporterBean.class);

	/**
	 * Raw package bytes, used only when fileName is null and cleared after every loadData.
	 */
	protected byte[] buf;
	private String format;
	/**
	 * Path of the package file. It takes precedence over buf in createStream and is cleared after
	 * every loadData.
	 */
	protected String fileName;

	/**
	 * Result of the last saveData. loadData resets it to null so that an old protocol is not
	 * reported for new data.
	 */
	private ImportProtocol protocol;

	/** Дата формирования импортируемой выгрузки */
	private String exportDate;
	/** Название организации, сформировавшей выгрузку */
	private String exporter;
	/** ФИО сотрудника, формировавшего выгрузку */
	private String exportOwner;

	// из manifest данные по выгружаемому файлу
	private String title;
	/** имя импортируемого файла */
	private String exportFileName;

	/** путь к файлам для загрузки в базу. Создается временно */
	private String tempPath;

	/**
	 * Files extracted from the current package, kept for findDataFile and deleted by saveData.
	 */
	private ArrayList<File> files;

	/** Мэп используемых загрузчиков по классу загружаемого объекта */
	private HashMap<String, ImportableController> controllersMap = new HashMap<String, ImportableController>();
	/** Мэп используемых загрузчиков по тегу объекта */
	private HashMap<String, ImportableController> controllersTagMap = new HashMap<String, ImportableController>();
	/**
	 * Built lazily by getControllers and then reused, so later changes to getControllerNames are
	 * not picked up.
	 */
	protected List<ImportableController> controllers;

	private ProtocolController protocolController;

	/**
	 * Taken from controllersMap by getNatureUserController once a matching controller has been
	 * used.
	 */
	private NatureUserService natureUserController;

	public void setBuffer(byte[] buf) {
		setBuffer(buf, null);
	}

	public void setBuffer(byte[] buf, String format) {
		this.buf = buf;
		this.format = format;
		// A buffer source replaces any path set before.
		this.fileName = null;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * External entities and external DTD loading are turned off before the parser is created, so
	 * the feature settings apply to it. Every parse error is wrapped in WeldalinException.
	 */
	protected void parseFile(InputStream stream, DefaultHandler handler) throws WeldalinException {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		try {
			// внешние сущности и DTD не загружаются
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = factory.newSAXParser();
			saxParser.parse(stream, handler);
		} catch (ParserConfigurationException e) {
			throw new WeldalinException(e);
		} catch (SAXException e) {
			throw new WeldalinException(e);
		} catch (IOException e) {
			throw new WeldalinException(e);
		}
	}

	public void loadData() throws ImportException {
		// At least one source must be set; if both are set, the path wins.
		if ((buf == null) && (fileName == null)) {
			throw new ImportException("Не определен источник данных");
		}
		try {
			protocol = null;
			// Only a path source gives the protocol a file name; a buffer source leaves it null.
			if (fileName != null) {
				exportFileName = Utilities.extractFileName(fileName);
			} else {
				exportFileName = null;
			}
			loadFile();
		} finally {
			// Both sources are cleared even on failure, so each source is loaded at most once and
			// must be set again to retry.
			buf = null; // очистить буфер
			fileName = null;
		}
	}

	public void saveData(ProgressListener listener) throws ImportException {
		// importData runs first, so an import failure leaves no protocol and keeps the extracted
		// files. fillProtocol must run before list is set to null because it reads the packages.
		importData(listener);
		fillProtocol();
		tempPath = null;
		exportFileName = null;
		list = null;
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
			files = null;
		}
	}

	public File findDataFile(String fileName) {
		// Only the last path element is compared, ignoring case. The result is null when nothing
		// matches or nothing was extracted.
		fileName = Utilities.extractFileName(fileName);
		if (files != null) {
			for (File file : files) {
				if (file.getName().equalsIgnoreCase(fileName)) {
					return file;
				}
			}
		}
		return null;
	}

	public ObjectParser findParser(XMLReaderHandler handler, String tag) throws ImportException {
		// A controller already tied to this tag is used directly; if it fails, the error is logged
		// and null is returned without trying other controllers.
		ImportableController contr = getControllerByTag(tag);
		if (contr != null) {
			try {
				return contr.createParser(handler, tag);
			} catch (ImportException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
		// Otherwise each controller is tried in order. UnknowObjectException means the tag is not
		// its own, any other ImportException ends the search, and the first controller that
		// returns a parser is remembered for the tag.
		for (ImportableController controller : getControllers()) {
			ObjectParser parser = null;
			try {
				parser = controller.createParser(handler, tag);
				putControllerByTag(tag, controller);
				return parser;
			} catch (ImportException e) {
				if (e instanceof UnknowObjectException) {
					continue;
				} else {
					throw e;
				}
			}
		}
		return null;
	}

	public ChildPackage<?> createPackage(Object item) {
		// Same lookup as findParser but keyed by the object's class, and any ImportException from
		// a candidate just moves on to the next one.
		ImportableController contr = getImportableController(item);
		if (contr != null) {
			try {
				return contr.getPackage(item);
			} catch (ImportException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
		for (ImportableController controller : getControllers()) {
			ChildPackage<?> child = null;
			try {
				child = controller.getPackage(item);
				putImportableController(item, controller);
				return child;
			} catch (ImportException e) {
				continue;
			}
		}
		return null;
	}

	/**
	 * получение списка имен контроллеров
	 */
	protected String[] getControllerNames() {
		return null;
	}

	/**
	 * получение списка ImportableController
	 */
	protected List<ImportableController> getControllers() {
		// With no names, which is the default here, the list stays empty and every lookup falls
		// through to null or the not-found path.
		if (controllers == null) {
			controllers = new ArrayList<ImportableController>();
			if (getControllerNames() != null) {
				for (String name : getControllerNames()) {
					try {
						ImportableController controller = (ImportableController) ServiceLocatorFactory.getLocator()
								.getService(name);
						if (controller != null) {
							controllers.add(controller);
						}
					} catch (ServiceLocatorException e) {
						// A missing service is logged and skipped, so the list can hold fewer
						// controllers than there are names.
						log.error("Controller - " + name + " not found");
					}
				}
			}
		}
		return controllers;
	}

	@SuppressWarnings("unchecked")
	public void importData(ProgressListener listener) throws ImportException {
		// Only top-level packages are walked; the objects imported are their children, each with
		// its own kind and enabled flag.
		for (ImportInfo info : getImportInfoList()) {
			if (info.isValid()) {
				if (info.isEnabled()) {
					List<? extends ExportInfo> childInfo = info.getChildren();
					for (int i = 0; i < childInfo.size(); i++) {
						ChildPackage<?> impInfo = (ChildPackage<?>) childInfo.get(i);
						if (!impInfo.isValid()) {
							continue;
						}
						if (!impInfo.isEnabled()) {
							continue;
						}
						Object item = impInfo.get();
						ImportableController contr = getImportableController(item);
						if (contr != null) {
							// Owners of a nature-user package are imported through the
							// NatureUserController before the object that refers to them.
							if (impInfo instanceof NatureUserPkg) {
								if (((NatureUserPkg) impInfo).getOwners() != null) {
									for (INatureUser owner : ((NatureUserPkg) impInfo).getOwners()) {
										NatureUserService nu = getNatureUserController();
										if (nu instanceof NatureUserController) {
											((NatureUserController) getNatureUserController()).importINatureUser(owner);
										}
									}
								}
							}
							contr.importObject(impInfo.getImportKind(), item, listener);
						} else {
							boolean save = false;
							// With no cached controller, each one is tried in turn.
							// UnknowObjectException means it does not handle this class, and the
							// first controller that imports the object is cached.
							for (ImportableController controller : getControllers()) {
								try {
									controller.importObject(impInfo.getImportKind(), item, listener);
									putImportableController(item, controller);
									save = true;
									break;
								} catch (UnknowObjectException e) {
									continue;
								}
							}
							// An object that no controller accepts is reported and skipped, and
							// the rest of the import goes on.
							if (!save) {
								System.err.println("Not found ImportableController for " + item.getClass().getName());
								continue;
							}
						}
					}
				}
			} else {
				// Invalid packages are logged with their error report and not imported; the commit
				// below still runs.
				log.error("Cannot import " + info.getCaption() + "\n Error report: \n" + info.getErrorReport());
			}
		}

		try {
			// The commit happens once, after all packages, and then each controller sends its log.
			// Any failure, including runtime errors, becomes an ImportException.
			commit();
			for (ImportableController controller : getControllers()) {
				controller.sendLog();
			}
		} catch (Throwable e) {
			throw new ImportException(e);
		}
	}

	/**
	 * возвращает NatureUserController
	 */
	private NatureUserService getNatureUserController() {
		if (natureUserController == null) {
			// Picks a NatureUserService among the controllers already used in this import. It
			// stays null until one has been cached, and HashMap order decides which one is picked
			// when several qualify.
			for (ImportableController contr : controllersMap.values()) {
				if (contr instanceof NatureUserService) {
					natureUserController = (NatureUserService) contr;
					break;
				}
			}
		}
		return natureUserController;
	}

	/**
	 * Применить импорт к БД
	 * 
	 * @throws DaoException
	 */
	protected void commit() throws DaoException {
	}

	/**
	 * Сохранить соответствие класса загружаемого объекта и контроллера загрузки
	 * 
	 * @param item
	 * @param controller
	 */
	protected ImportableController putImportableController(Object item, ImportableController controller) {
		// Keyed by the exact runtime class name, so an object of a subclass gets its own entry.
		// Returns the controller previously stored for that class, if any.
		return controllersMap.put(item.getClass().getName(), controller);
	}

	/**
	 * Получить контроллер загрузки из мэпа, если он еще не сохранен, вернет null
	 * 
	 * @param item
	 */
	protected ImportableController getImportableController(Object item) {
		return controllersMap.get(item.getClass().getName());
	}

	/**
	 * Сохранить соответствие тэга файла загрузки и контроллера загрузки
	 * 
	 * @param tag
	 * @param controller
	 */
	protected void putControllerByTag(String tag, ImportableController controller) {
		controllersTagMap.put(tag, controller);
	}

	/**
	 * Получить контроллер загрузки из мэпа, если он еще не сохранен, вернет null
	 * 
	 * @param tag
	 */
	protected ImportableController getControllerByTag(String tag) {
		return controllersTagMap.get(tag);
	}

	@SuppressWarnings("unchecked")
	protected Object findOldObject(Object item) throws ImportException {
		// Null from a controller means no stored object. Null is also returned when no controller
		// claims the class, and createImportPackages treats that as INSERT.
		ImportableController contr = getImportableController(item);
		if (contr != null) {
			return contr.findOldObject(item);
		}
		for (ImportableController controller : getControllers()) {
			try {
				Object result = controller.findOldObject(item);
				putImportableController(item, controller);
				return result;
			} catch (UnknowObjectException e) {
				continue;
			}
		}
		return null;
	}

	private void fillProtocol() {
		// Records the kind, the principal name, the current time and the exporter metadata taken
		// from the manifest or from the last matching entry.
		protocol = new ImportProtocol(getKind(), getPrincipalName(), new Date(System.currentTimeMillis()), getExporter(), getExportDate(), getExportOwner());
		protocol.setTitle(getTitle());
		protocol.setFileName(getExportFileName());
		// Only top-level packages are added, and list must still be set at this point.
		for (ImportPackage<? extends Object> ip : list.values()) {
			protocol.add(ip);
		}
		saveProtocol(protocol);
	}

	private void saveProtocol(ImportProtocol p) {
		// Without a ProtocolController the protocol is kept only in memory for getProtocol. A save
		// failure is printed and does not fail saveData.
		if (getProtocolController() != null) {
			try {
				getProtocolController().saveImportProtocol(p);
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
	}

	protected ProtocolController getProtocolController() {
		if (protocolController == null) {
			try {
				// A locator failure leaves the field null, so the lookup is tried again on the
				// next call.
				protocolController = (ProtocolController) ServiceLocatorFactory.getLocator()
						.getService(ProtocolController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return protocolController;
	}

	protected String getTitle() {
		return title;
	}

	protected void setTitle(String descr) {
		this.title = descr;
	}

	protected String getExportOwner() {
		return exportOwner;
	}

	protected void setExportOwner(String owner) {
		this.exportOwner = owner;
	}

	protected String getExportFileName() {
		return exportFileName;
	}

	protected String getExportDate() {
		return exportDate;
	}

	protected void setExportDate(String string) {
		exportDate = string;
	}

	protected String getExporter() {
		return exporter;
	}

	protected void setExporter(String exporter) {
		this.exporter = exporter;
	}

	/**
	 * Загрузить файл(ы) обмена и создать пакеты для загрузки данных Каждый файл xml парсится и данные по каждому объекту помещаются в List<ParentPackage<?>>, который в конце парсинга файла передается
	 * для создания пакетов загрузки {@link createImportPackages}
	 * 
	 * @throws ImportException
	 */
	public void loadFile() throws ImportException {
		// A new map replaces any packages from an earlier load.
		list = new HashMap<String, ImportPackage<?>>();
		List<ParentPackage<?>> itemList = new ArrayList<ParentPackage<?>>();
		try {
			JarInputStream stream = new JarInputStream(createStream());
			try {
				// Процессируем заголовок с атрибутами пакета обмена
				Manifest man = stream.getManifest();
				// A stream without a manifest is rejected as the wrong data type.
				if (man == null) {
					throw new ImportException("Неверный тип данных");
				}
				String kind = man.getMainAttributes().getValue("Package-Kind");
				if (!kind.equals(getKind())) {
					throw new ImportException("Неверный тип данных");
				}
				// Manifest values are defaults; matching entries below may override them.
				setExporter(man.getMainAttributes().getValue("Package-Performer"));
				setExportDate(man.getMainAttributes().getValue("Package-Date"));
				setExportOwner(man.getMainAttributes().getValue("Package-Owner"));
				setTitle(man.getMainAttributes().getValue("Package-Title"));
				JarEntry entry;
				// ok, processing import entry
				for (entry = stream.getNextJarEntry(); entry != null; entry = stream.getNextJarEntry()) {
					Attributes attr = entry.getAttributes();

					// Entries without their own attributes are data files and are copied to the
					// temp directory. Entries with attributes are parsed only when their
					// Package-Kind matches; other kinds are skipped.
					if (attr == null) {
						InputStream entryStream = new EntryInputStream(stream);
						extractFile(entryStream, entry.getName());
					} else {
						if (attr.getValue("Package-Kind").equals(getKind())) {
							InputStream entryStream = new EntryInputStream(stream);
							try {
								// All parsed items go into the same itemList, and a parse error
								// stops the whole load.
								parseFile(entryStream, createParser(itemList));
							} catch (WeldalinException e) {
								log.error(e.getMessage(), e);
								throw new ImportException("Ошибка в формате файла");
							}
							if (attr.getValue("Package-Performer") != null) {
								setExporter(attr.getValue("Package-Performer"));
							}
							// The date overrides only when it is non-empty, while the other values
							// override whenever they are present, even if empty.
							String d = attr.getValue("Package-Date");
							if ((d != null) && (d.length() > 0)) {
								setExportDate(d);
							}
							if (attr.getValue("Package-Owner") != null) {
								setExportOwner(attr.getValue("Package-Owner"));
							}
							if (attr.getValue("Package-Title") != null) {
								setTitle(attr.getValue("Package-Title"));
							}
						}
					}
				}
			} finally {
				// The JAR is closed before packages are built, so createImportPackages works only
				// on the parsed items and the extracted files.
				stream.close();
			}
			createImportPackages(itemList);
		} catch (FileNotFoundException e) {
			log.error(e.getMessage(), e);
			// fileName is still set here because loadData clears it only after loadFile returns.
			throw new ImportException("Файл " + fileName + " не найден");
		} catch (IOException e) {
			throw new ImportException(e);
		}
	}

	/**
	 * Создать список пакетов для загрузки из списка загруженных объектов Тип действий (INSERT, UPDATE) для каждого объекта определяется, как существует ли запись в БД
	 * 
	 * @param itemList
	 * @throws ImportException
	 */
	protected void createImportPackages(List<ParentPackage<?>> itemList) throws ImportException {
		for (Object item : itemList) {
			if (item instanceof RegionDependency) {
				// Region codes are remapped through the RegionController before the stored-object
				// lookup. A code with no new value, or whose lookup fails, stays unchanged, and
				// the failure is logged.
				String codes[] = ((RegionDependency) item).getRegionCodes();
				if ((codes != null) && (codes.length > 0)) {
					for (String oldCode : codes) {
						try {
							String newCode = getRegionController().getNewCode(oldCode);
							if (newCode != null) {
								((RegionDependency) item).changeRegion(oldCode, newCode);
							}
						} catch (Exception e) {
							log.error(e.getMessage(), e);
						}
					}
				}
			}
			// The INSERT or UPDATE choice rests on findOldObject, so an object that no controller
			// recognizes is treated as new.
			ImportKind impKind = ((findOldObject(item) == null) ? ImportKind.INSERT : ImportKind.UPDATE);
			@SuppressWarnings("unchecked")
			ImportPackage<Object> pkg = (ImportPackage<Object>) createImportPackage(item, impKind);
			List<? extends ExportInfo> childs = pkg.getChildren();
			if (childs != null) {
				for (int i = 0; i < childs.size(); i++) {
					ChildPackage<?> child = (ChildPackage<?>) childs.get(i);
					boolean dif;
					Object oldObj = null;
					// A child with a preset kind keeps it and gets no lookup, so oldObj stays null
					// for it. In that case impKind still holds the value from the parent or from
					// an earlier child.
					if (child.getImportKind() == null) { // если для дочернего объекта не установлен импорт
						// проверяем на существование
						oldObj = findOldObject(child.get());
						impKind = ((oldObj == null) ? ImportKind.INSERT : ImportKind.UPDATE);
						child.setImportKind(impKind);
					}
					// For the first child only, when the kind in effect is UPDATE, a
					// NatureUserPackage is flagged as different if getDifferFields reports at
					// least one field. For example, two differing fields give size 2 and a true
					// flag.
					if ((i == 0) && (impKind == ImportKind.UPDATE)) {
						// если текущая организация уже существует в базе, то определяем отличаются поля или нет
						if (child instanceof NatureUserPackage) {
							dif = (((NatureUserPackage) child).get().getDifferFields((NatureUser) oldObj).size() > 0);
							((NatureUserPackage) child).setDifferent(dif);
						}
					}
				}
			}
			// Добавить пакет в список
			list.put(pkg.getId(), pkg);
		}
	}

	private void extractFile(InputStream in, String name) throws IOException {
		// Entry names are appended to the temp path unchanged, so they may contain subdirectories.
		File file = new File(getTempPath() + name);
		// файл не должен выходить за пределы временного каталога
		String basePath = new File(getTempPath()).getCanonicalPath() + File.separator;
		// Canonical paths resolve any ".." parts, so an entry that lands outside the temp
		// directory is refused with an IOException, which stops the load.
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid entry name: " + name);
		}
		// New directories are scheduled for removal when the JVM exits; an existing file with the
		// same name is deleted first.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
			file.getParentFile().deleteOnExit();
		} else {
			file.delete();
		}

		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			// Also scheduled for deletion on exit, in case saveData is never reached.
			file.deleteOnExit();
			int i = 0;
			byte b[] = new byte[65536];
			// Copies in 64 KiB chunks until read returns 0 or -1.
			while ((i = in.read(b)) > 0) {
				out.write(b, 0, i);
			}
		} finally {
			out.close();
		}
		if (files == null) {
			files = new ArrayList<File>();
		}
		files.add(file);
	}

	private String getTempPath() throws IOException {
		if (this.tempPath == null) {
			// The temp file is created only to learn where temp files go and is deleted right
			// away. The resulting path is cached until saveData resets it.
			File file = File.createTempFile("gias", null);
			file.delete();
			tempPath = Utilities.extractFilePath(file.getPath());
		}
		return tempPath;
	}

	protected InputStream createStream() throws FileNotFoundException, IOException {
		if (fileName != null) {
			// A path takes precedence over the buffer.
			return new BufferedInputStream(new FileInputStream(new File(fileName)));
		} else {
			return new ByteArrayInputStream(buf);
		}
	}

	public void setPath(String fileName) {
		this.fileName = fileName;
		// Setting a path drops the buffer; a null path leaves any buffer in place.
		if (fileName != null) {
			buf = null;
		}
	}

	public ImportProtocol getProtocol() {
		return protocol;
	}

	protected DefaultHandler createParser(List<ParentPackage<?>> list) throws ImportException {
		// Every entry's parser appends to the same list and is given this importer.
		return new MainParser(list, this);
	}

	protected ImportPackage<?> createImportPackage(Object item, ImportKind impKind) {
		@SuppressWarnings("unchecked")
		ImportPackage<Object> pkg = (ImportPackage<Object>) item;
		pkg.setImportKind(impKind);
		return pkg;
	}

}
