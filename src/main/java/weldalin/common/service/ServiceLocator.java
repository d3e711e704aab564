/*
 * Builds a static map from JNDI-style names to services by reading ejb-jar.xml and jboss.xml
 * descriptors from jars. Construction registers name aliases, creates an XML parser, scans the
 * jars in the directory derived from this class's own resource location, and then drops the
 * parser. Reading is two-pass: readEjbjar maps each ejb-name to its class, readJBossjar adds JNDI
 * names to those entries, and fillServiceMap stores them. Map values are class-name strings,
 * instances, or sorted TaskController lists keyed by JNDI prefix; getService instantiates strings
 * on demand, and the query methods read the same map.
 */
package weldalin.common.service;

import weldalin.common.IServiceLocator;
import weldalin.common.Reestr;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskController;
import weldalin.ecosafe.natureuser.NatureUserDependence;

import and.util.SortedList;
import and.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.ejb.Stateless;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("unchecked")
public class ServiceLocator implements IServiceLocator {
	/**
	 * Registry section holding name aliases; FillNameServices fills it and getService consults it
	 * for names missing from the map.
	 */
	public static final String SERVICE_NAME = "ServiceName";
	/**
	 * Static, so every instance shares it; values are a class-name String, an instance, or a
	 * SortedList of TaskController stored under a JNDI prefix.
	 */
	private static final Map<String, Object> serviceMap = Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * readEjbjar and readJBossjar parse through this field, so they depend on it being set.
	 */
	private DocumentBuilder docBuilder;
	/**
	 * Each findServiceFromJar call replaces it with the jar it opens.
	 */
	private JarFile jar;
	/**
	 * Built by getNuDependences on its first call and returned as is afterwards, shared across
	 * instances.
	 */
	private static List<NatureUserDependence> nudList = null;
	private static final Logger log = LoggerFactory.getLogger(ServiceLocator.class);
	
	/**
	 * ejbClass comes from ejb-jar.xml; both JNDI names come from jboss.xml and stay null when
	 * absent there, in which case fillServiceMap stores nothing for that name.
	 */
	private class EjbNames {
		public String ejbClass;
		public String ejbJndiName;
		public String localJndiName;
		
		public EjbNames(String ejbClass) {
			this.ejbClass = ejbClass;
		}

	}
	
	/**
	 * Aliases are registered before the scan, and the parser must exist before
	 * fillServiceFromFolder runs; setFeature failures are only printed, so parsing then proceeds
	 * with the factory defaults.
	 */
	public ServiceLocator() throws ServiceLocatorException {
		super();

		FillNameServices.fill();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// descriptor files are parsed without external entities or DTDs
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			docBuilder = dbf.newDocumentBuilder();
			fillServiceFromFolder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// The parser is not kept once the folder scan has finished.
		docBuilder = null;
	}

	/**
	 * Finds this class file through the context class loader, takes its directory from
	 * Utilities.getDirFromResource and scans each file there whose name ends in .jar, ignoring
	 * case; URL or URI conversion errors are printed and end the scan.
	 */
	private void fillServiceFromFolder() {
		URL res = Thread.currentThread().getContextClassLoader().getResource("weldalin/common/service/ServiceLocator.class");
		try {
			URL url = Utilities.getDirFromResource(res);
			File file = null;
			try {
				file = new File(url.toURI());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				URI uri = url.toURI();
				String dirName = uri.getPath();
				if (uri.getAuthority() != null) {
					dirName = "//" + uri.getAuthority() + dirName;
				}
				file = new File(dirName);
			}

			String[] jarNames = file.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".jar");
				}
			});
			// File.list returns null when the path is not a readable directory, in which case
			// nothing is scanned.
			if (jarNames != null) {
				for (int i=0; i < jarNames.length; i++) 
					findServiceFromJar(file.getPath()+ "/" + jarNames[i]);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Splits java.class.path on ';' under Windows and ':' elsewhere; entries ending in .jar are
	 * opened as archives, all others are treated as directories that may contain META-INF.
	 */
	private void fillServicesFromClassPath() {
		String classPath = System.getProperty("java.class.path");
		if (classPath == null)
			return;
		
        boolean isWindows = System.getProperty("os.name").contains("Windows");
        String token = (isWindows) ? ";" : ":";
        
        StringTokenizer st = new StringTokenizer(classPath, token);
        while (st.hasMoreElements()) {
        	String path = st.nextToken();
        	if (path.toLowerCase().endsWith(".jar"))
        		findServiceFromJar(path);
        	else {
        		findServiceFromPath(path);
        	}
        }
	}

	/**
	 * Descriptors come from URLs given in the ejb-jar.xml and jboss.xml system properties; when
	 * the jboss.xml property is missing it returns before fillServiceMap, so nothing read from
	 * ejb-jar.xml is stored.
	 */
	private void fillServicesFromJarList() {
		String ejbJarUrl = System.getProperty("ejb-jar.xml");
		if (ejbJarUrl == null)
			return;
		try {
			URL url = new URL(ejbJarUrl);
			InputStream ejbStream = url.openStream();
			Map<String, EjbNames> ejbList = new HashMap<String, EjbNames>();
			readEjbjar(ejbStream, ejbList);
			
			String jbossUrl = System.getProperty("jboss.xml");
			if (jbossUrl == null)
				return;
			URL url2 = new URL(jbossUrl);
			InputStream jbossStream = url2.openStream();
			readJBossjar(jbossStream, ejbList);
			fillServiceMap(ejbList);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only jars containing META-INF/ejb-jar.xml contribute; jboss.xml is optional, but without it
	 * the entries have no JNDI names and fillServiceMap adds nothing for them.
	 */
	private void findServiceFromJar(String jarPath) {
		try {
			jar = new JarFile(jarPath);
			JarEntry entry = jar.getJarEntry("META-INF/ejb-jar.xml");
			if (entry != null) {
				InputStream ejbStream = jar.getInputStream(entry);
				Map<String, EjbNames> ejbList = new HashMap<String, EjbNames>();
				readEjbjar(ejbStream, ejbList);
				entry = jar.getJarEntry("META-INF/jboss.xml");
				if (entry != null) {
					InputStream jbossStream = jar.getInputStream(entry);
					readJBossjar(jbossStream, ejbList);
				}
				fillServiceMap(ejbList);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same two-descriptor lookup as findServiceFromJar, but against a META-INF folder on disk.
	 */
	private void findServiceFromPath(String dirPath) {
		try {
			File file = new File(dirPath+"/META-INF/ejb-jar.xml");
			if (file.exists()) {
				Map<String, EjbNames> ejbList = new HashMap<String, EjbNames>();
				InputStream ejbStream = new FileInputStream(file);
				readEjbjar(ejbStream, ejbList);
				ejbStream.close();
				file = new File(dirPath+"/META-INF/jboss.xml");
				if (file.exists()) {
					InputStream jbossStream = new FileInputStream(file);
					readJBossjar(jbossStream, ejbList);
					jbossStream.close();
				}
				fillServiceMap(ejbList);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A bean with a JNDI name whose class implements TaskController is instantiated and grouped
	 * under the name's prefix: app/tasks/Report puts the instance into the list at app/tasks and
	 * also under app/tasks/Report. Other beans map to their class name unless that key is taken;
	 * local JNDI names map to the class name, replacing any earlier value.
	 */
	private void fillServiceMap(Map<String, EjbNames> ejbList) {
		List<TaskController> contextTasks = null;
		for (String key : ejbList.keySet()) {
			EjbNames ejb = ejbList.get(key);
			if (ejb.ejbJndiName != null) {
				try {
					if (TaskController.class.isAssignableFrom(Class.forName(ejb.ejbClass))) {
						int lastIndex = ejb.ejbJndiName.lastIndexOf("/");
						// A slash is required after the first character, so Report or /Report gets
						// no task list and only the plain class-name entry below.
						if (lastIndex > 0) {
							String listContext = ejb.ejbJndiName.substring(0, lastIndex);
							contextTasks = (List<TaskController>) serviceMap.get(listContext);
							if (contextTasks == null) {
								contextTasks = new SortedList<TaskController>();
								addServiceMap(listContext, contextTasks);
							}
							TaskController task = (TaskController) Class.forName(ejb.ejbClass).newInstance(); 
							// indexOf uses TaskController equality, so a task equal to one already
							// listed is neither added nor bound; the class-name entry below then
							// fills that name if it is free.
							if (contextTasks.indexOf(task) < 0) {
								contextTasks.add(task);
								addServiceMap(ejb.ejbJndiName, task);								
							}
						}
					}
					// Task instances stored just above are kept; this only fills names not yet
					// present.
					if (!serviceMap.containsKey(ejb.ejbJndiName))
						addServiceMap(ejb.ejbJndiName, ejb.ejbClass);
				} catch (NoClassDefFoundError e) {
					System.out.println(ejb.ejbClass);
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					System.out.println(ejb.ejbClass);
					e.printStackTrace();
				} catch (InstantiationException e) {
					System.out.println(ejb.ejbClass);
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					System.out.println(ejb.ejbClass);
					e.printStackTrace();
				}
			}
			if (ejb.localJndiName != null) {
				try {
					addServiceMap(ejb.localJndiName, ejb.ejbClass);
				} catch (NoClassDefFoundError e) {
					System.out.println(ejb.ejbClass);
					e.printStackTrace();
				}
			}
		}
	}

	private void addServiceMap(String key, Object obj) {
		serviceMap.put(key, obj);
	}

	/**
	 * Collects the first ejb-name and first ejb-class of each session element, searching all
	 * descendants; sessions lacking either are skipped, a repeated ejb-name replaces the earlier
	 * entry, and parse errors are printed with nothing added.
	 */
	private void readEjbjar(InputStream stream, Map<String, EjbNames> ejbList) {
		try {
			Document doc = docBuilder.parse(stream);
			NodeList list = doc.getElementsByTagName("session");
			for (int i = 0; i < list.getLength(); i++) {
				Element node = (Element) list.item(i);
				NodeList props = node.getElementsByTagName("ejb-name");
				if (props.getLength() > 0) {
					String ejbName = ((Element)props.item(0)).getTextContent();
					
					props = node.getElementsByTagName("ejb-class");
					if (props.getLength() > 0) {
						String ejbClass = ((Element)props.item(0)).getTextContent();
						ejbList.put(ejbName, new EjbNames(ejbClass));
					}
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only enriches beans already known from ejb-jar.xml; sessions whose ejb-name is not in the
	 * map are ignored, and text is stored as given, surrounding whitespace included.
	 */
	private void readJBossjar(InputStream stream, Map<String, EjbNames> ejbList) {
		try {
			Document doc = docBuilder.parse(stream);
			NodeList list = doc.getElementsByTagName("session");
			for (int i = 0; i < list.getLength(); i++) {
				Element node = (Element) list.item(i);
				NodeList props = node.getElementsByTagName("ejb-name");
				if (props.getLength() > 0) {
					String ejbName = ((Element)props.item(0)).getTextContent();
					EjbNames ejbNames = ejbList.get(ejbName);
					if (ejbNames != null) {
						props = node.getElementsByTagName("jndi-name");
						if (props.getLength() > 0) {
							ejbNames.ejbJndiName = ((Element)props.item(0)).getTextContent();
						}
						props = node.getElementsByTagName("local-jndi-name");
						if (props.getLength() > 0) {
							ejbNames.localJndiName = ((Element)props.item(0)).getTextContent();
						}
					}
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getService(String name) throws ServiceLocatorException {
		Object service = serviceMap.get(name);
		try {
			if (service == null) {
				// For example, Startup's class name resolves here to LocalStartup through the
				// alias registered by FillNameServices.
				String realName = (String) Reestr.getInstance().get(SERVICE_NAME, name);
				if (realName == null) 
					service = Class.forName(name).newInstance();
				else {
					try {
						service = Class.forName(realName).newInstance();
					} catch (ClassNotFoundException ex) {
						service = Class.forName(name).newInstance();
					}
				}
				if (service.getClass().isAnnotationPresent(Stateless.class))
					serviceMap.put(name, service);
			} else 
				if (service instanceof String) {
					service = Class.forName((String) service).newInstance();
					if (service.getClass().isAnnotationPresent(Stateless.class))
						serviceMap.put(name, service);
					}

			return service;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new ServiceLocatorException("Сервис " + name + " не найден");
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new ServiceLocatorException("Сервис " + name + " не инициализирован");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new ServiceLocatorException("Сервис " + name + " не доступен");
		}
	}

	/**
	 * When the key holds a list, that stored list itself is returned. Otherwise TaskController
	 * values exactly one level below the key are gathered: for key app, app/Report qualifies but
	 * app/x/Report and appx/Report do not. Any exception yields null.
	 */
	@Override
	public List<TaskController> getTasks(String contextName, String subContext) {
		try {
			String key = contextName;
			// An empty subContext counts as none, leaving key equal to contextName.
			if (subContext != null && subContext.length() > 0)
				key += "/"+subContext;
			Object found = serviceMap.get(key);
			if (found instanceof List)
				return (List<TaskController>) found;
			else {
				SortedList<TaskController> list = new SortedList<TaskController>();
				for (String k : serviceMap.keySet()) {
					if (k.startsWith(key)) {
						// The substring starts at the end of the key, so subKey begins with the
						// character following the key; only keys whose remaining part passes the
						// check below are collected.
						String subKey = k.substring(key.length());
						if (subKey.length() > 0 && subKey.charAt(0) == '/' && subKey.indexOf("/", 1) < 0) {
							Object obj = serviceMap.get(k);
							if (obj instanceof TaskController) 
								list.add((TaskController) obj);
						}
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lists distinct first path segments below the key, so with key app the entries app/a, app/a/b
	 * and app/c give [a, c]. An empty subContext is still appended, giving key app/; any exception
	 * yields null.
	 */
	public List<String> getBindingNames(String contextName, String subContext) {
		try {
			String key = contextName;
			if (subContext != null)
				key += "/"+subContext;
			List<String> list = new ArrayList<String>();
			for (String k : serviceMap.keySet()) {
				if (k.startsWith(key)) {
					String subKey = k.substring(key.length());
					if (subKey.length() > 0 && subKey.charAt(0) == '/') {
						int n = subKey.indexOf("/", 1);
						String name;
						if (n > 0) 
							name = subKey.substring(1, n);
						else
							name = subKey.substring(1);
							
						if (list.indexOf(name) < 0)
							list.add(name);
					}
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces any existing entry, except that a non-null value under SecurityController's class
	 * name is kept.
	 */
	public void bind(String name, Object obj) throws NamingException {
		if (name.equals(SecurityController.class.getName()) &&			
			serviceMap.get(name) != null)
			return;
		serviceMap.put(name, obj);
	}

	/**
	 * Gathers distinct NatureUserDependence objects from the map: direct instances, list items,
	 * and classes named by String values, which are instantiated unless an instance is stored
	 * under that class name. Instantiation errors are printed and that entry skipped; the list is
	 * built once and reused by later calls.
	 */
	public List<NatureUserDependence> getNuDependences() {
		if (nudList == null) {
			nudList = new ArrayList<NatureUserDependence>();
			for (Object key : serviceMap.keySet()) {
				Object obj = serviceMap.get(key);
				if (obj instanceof NatureUserDependence) {
					if (nudList.indexOf(obj) < 0) 
						nudList.add((NatureUserDependence) obj);
				} else if (obj instanceof List) {
					for (Object item : (List<Object>)obj) 
						if (item instanceof NatureUserDependence) 
							if (nudList.indexOf(item) < 0) 
								nudList.add((NatureUserDependence) item);
				} else if (obj instanceof String) {
					try {
						Class<?> c = Class.forName((String) obj);
						if (NatureUserDependence.class.isAssignableFrom(c)) {
							NatureUserDependence nud = (NatureUserDependence) serviceMap.get(obj);
							if (nud == null)
								nud = (NatureUserDependence) c.newInstance();
							if (nudList.indexOf(nud) < 0) 
								nudList.add(nud);
						}
					} catch (InstantiationException e) {
						System.out.println(e.getMessage());
					} catch (IllegalAccessException e) {
						System.out.println(e.getMessage());
					} catch (ClassNotFoundException e) {
						System.out.println(e.getMessage());
					}
				}
			}
		}

		return nudList;
	}

}
