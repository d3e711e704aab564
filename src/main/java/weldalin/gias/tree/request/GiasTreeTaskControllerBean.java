/*
 * Stateful bean that loads the application's task tree and serves it in two forms. On the first
 * getSubTasks() call, it parses a task tree file into taskList through TreeParser. It then
 * collects the service-locator TaskControllers that pass the security check into subTasks, and
 * both lists are reused afterwards. The file is either plain XML or a compressed blob whose MD5 is
 * recorded. Parsing also sets the kind in a static field of TaskParams that every instance shares.
 * findTaskController searches taskList, so it returns null until getSubTasks() has run.
 */
package weldalin.gias.tree.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ItemTaskController;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.gias.tree.FolderTaskController;

import and.util.Compress;
import and.util.SortedList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.ejb.Remote;
import javax.ejb.Stateful;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

@Remote(GiasTreeTaskController.class)
@Stateful
public class GiasTreeTaskControllerBean extends AbstractTaskController implements GiasTreeTaskController {

	private List<TaskController> subTasks;
	private String md5;
	/**
	 * Заполняется в fillSubTasks()
	 */
	private List<TaskController> taskList;
	
	private SecurityController securityController;
	
	/**
	 * The security controller is looked up once and cached; a failed lookup leaves it null, and
	 * the next call retries.
	 */
	public SecurityController getSecurityController() {
		if(securityController == null) {
			try {
				securityController = (SecurityController) ServiceLocatorFactory.getLocator().getService(SecurityController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return securityController;
	}
	
	public String getDescr() {
		return "Список задач";
	}

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		if(subTasks == null) {
			try {
				// A failure while reading or parsing the tree file throws WeldalinException and
				// leaves subTasks null, so the next call starts over.
				fillSubTasks();
			} catch(Exception e) {
				e.printStackTrace();
				throw new WeldalinException(e);
			}
			subTasks = new SortedList();
			try {
				findTasks("weldalin.ecosafe", null);
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return subTasks;
	}

	private void findTasks(String context, String subContext) throws ServiceLocatorException, WeldalinException {
		List<String> list = ServiceLocatorFactory.getLocator().getBindingNames(context, subContext);
		if(subContext != null && subContext.length() > 0) {
			context += "/" + subContext;
		}
		for(String name: list) {
			try {
				Object o = ServiceLocatorFactory.getLocator().getService(context + "/" + name);
				if(o instanceof TaskController) {
					TaskController subTc = (TaskController) o;
					boolean childAllowed = false;
					// A controller is kept if it is allowed itself or if any of its descendants is
					// allowed. checkChildAllowed also removes disallowed branches from the lists
					// returned by getSubTasks().
					List<TaskController> childs = subTc.getSubTasks();
					if(childs != null) {
						childAllowed = checkChildAllowed(childs);
					}
					if(childAllowed || getSecurityController().allowed(subTc)) {
						subTasks.add(subTc);
					}
				}
			} catch (ServiceLocatorException e) {
				// A lookup failure for one binding is printed and only that binding is skipped.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true if at least one entry survives. Each entry is kept when it or some descendant
	 * is allowed; otherwise it is removed through the iterator. Example: in [A, B], if only a
	 * grandchild of B is allowed, the method returns true, keeps B with that grandchild, and
	 * removes A.
	 */
	private boolean checkChildAllowed(List<TaskController> subTasks) throws WeldalinException {
		boolean allowed = false;
		for(Iterator<TaskController> it = subTasks.iterator(); it.hasNext();) {
			TaskController subTc = it.next();
			boolean childAllowed = false;
			List<TaskController> childs = subTc.getSubTasks();
			if(childs != null) {
				childAllowed = checkChildAllowed(childs);
			}
			if(childAllowed || getSecurityController().allowed(subTc)) {
				allowed = true;
			} else {
				it.remove();
			}
		}
		return allowed;
	}

	/**
	 * Subclasses can override this to load another tree. A name ending in .xml is read as plain
	 * XML.
	 */
	protected String getTaskTreeFile() {
		return "riasp.obj";
	}

	private void fillSubTasks() throws IOException, NoSuchAlgorithmException, CloneNotSupportedException, DataFormatException, WeldalinException {
		taskList = new ArrayList<TaskController>();
		InputStream in = null;
		String fileName = getTaskTreeFile();
		// Names ending in .xml, in any case, are opened directly as files. Any other name is tried
		// as a file and then as a class-path resource. If neither exists, the method returns with
		// taskList empty.
		if(fileName.toLowerCase().endsWith(".xml")) {
			in = new FileInputStream(fileName);
		} else {
			File file = new File(fileName);
			InputStream stream;
			if(file.exists()) {
				stream = new FileInputStream(file);
			} else {
				URL url = this.getClass().getResource(fileName);
				if(url == null) {
					return;
				}
				stream = url.openStream();
			}
			byte[] b;
			try {
				// The whole stream is read, whatever available() reports.
				b = stream.readAllBytes();
			} finally {
				stream.close();
			}
			// Only content longer than two bytes whose first two bytes equal a fixed pair is
			// decompressed. Anything else leaves in null, so no XML is parsed and taskList stays
			// empty.
			if(b.length > 2) {
				if(b[0] == 77 && b[1] == 90) {
					// The MD5 is taken over the bytes as read, before the first two are
					// overwritten and the buffer is passed to Compress.decompress.
					md5 = getMD5(b);
					b[0] = 0x78;
					b[1] = (byte) 0x9C;

					byte[] xml = Compress.decompress(b);
					in = new ByteArrayInputStream(xml);
				}
			}
		}
		if(in != null) {
			readFromXML(in);
		}
		// Collections.sort uses the natural order of TaskController, which must therefore be
		// Comparable.
		Collections.sort(taskList);
	}

	private String getMD5(byte[] buf) throws NoSuchAlgorithmException, CloneNotSupportedException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(buf);
		MessageDigest md2 = (MessageDigest) md.clone();
		byte[] mdbytes = md2.digest();
		return md5ToString(mdbytes);
	}

	private String md5ToString(byte[] mdbytes) {
		StringBuffer md5 = new StringBuffer();
		for(int i = 0; i < mdbytes.length; i++) {
			// Integer.toHexString sign-extends a byte, so 5 gives "5", padded to "05", and -1
			// gives "ffffffff", cut to its last two characters "ff". Each byte thus becomes
			// exactly two hex digits.
			String c = Integer.toHexString(mdbytes[i]);
			if(c.length() == 1) {
				md5.append('0');
			} else if(c.length() > 2) {
				c = c.substring(c.length() - 2);
			}
			md5.append(c);
		}
		return md5.toString();
	}

	private void readFromXML(InputStream stream) throws WeldalinException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = null;
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
	        // TreeParser receives taskList and the security controller. Its kind is read only
	        // after the parse has finished.
	        TreeParser handler = new TreeParser(getSecurityController(), taskList);
	        saxParser.parse(stream, handler);
	        
	        setKind(handler.getKind());
		} catch (ParserConfigurationException e) {
			throw new WeldalinException(e);
		} catch (SAXException e) {
			throw new WeldalinException(e);
		} catch (IOException e) {
			throw new WeldalinException(e);
		}
	}

	private void setKind(int kind) {
		// KIND_PROG is static, so the kind set here is seen by every instance through getKind().
		TaskParams.KIND_PROG = kind;
	}

	@Override
	public String getTitle() {
		return "Задачи"; // NLS!
	}

	@Override
	public List<TaskController> getTaskList() {
		return taskList;
	}

	public String getMd5() {
		return md5;
	}

	@Override
	public int getKind() {
		return TaskParams.KIND_PROG;
	}

	@Override
	public TaskController findTaskController(String dll, int number) throws WeldalinException {
		// The name is normalised before the search: " calc.dll " and "Calc" both become
		// "CALC.DLL". The result must equal getDll() exactly.
		dll = dll.trim().toUpperCase();
		if(!dll.endsWith(".DLL")) {
			dll += ".DLL";
		}
		return findTaskController(dll, number, taskList);
	}

	private TaskController findTaskController(String dll, int number, List<TaskController> taskList) throws WeldalinException {
		if(taskList != null) {
			for(TaskController controller: taskList) {
				// Item controllers match on DLL and id. Folder controllers are searched
				// depth-first, and the first match wins. Other controller types are skipped.
				if(controller instanceof ItemTaskController) {
					ItemTaskController itemController = (ItemTaskController) controller;
					if(dll.equals(itemController.getDll())) {
						if(itemController.getId() == number) {
							return controller;
						}
					}
				} else if(controller instanceof FolderTaskController) {
					TaskController result = findTaskController(dll, number, controller.getSubTasks());
					if(result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

}
