/*
 * Asks a remote server which application updates exist, then downloads their files. fillUpdateList
 * calls getUpdateInfo, which uses createSendedFile to zip small local licence files together with
 * an XML inventory of jars and dlls. It posts that zip through ServletWriter and gets back an XML
 * string, which fillUpdateList turns into UpdateItem objects in updatesList. loadFile then fetches
 * one file into download/ and checks its MD5. Both network paths read the same proxy settings from
 * taskShell. setTaskShell must be called first for proxies, the inventory's application details
 * and server messages to take effect.
 */
package weldalin.update;

import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.UserException;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Updater implements weldalin.common.Updater
{
	/**
	 * User-facing text for an unknown or unreachable host; it directs the user to the proxy
	 * settings tab.
	 */
	private static final String HOST_NOT_FOUND =
			"Не найден сервер обновлений.\n" +
			"Проверьте настройки подключения к интернет.\n" +
			"Если доступ к интернет осуществляется через \n" +
			"прокси сервер, настройте прокси сервер на \n" +
			"вкладке \"Настройки\"";
	/**
	 * Relative path, resolved against the host's root URL in getUpdateInfo.
	 */
	private static final String UPDATES_INFO = "updates/info";
	private static final String host = "update-server.example";
	/**
	 * Replaced with a new list on each fillUpdateList call, and that list is returned to the
	 * caller.
	 */
	private ArrayList<UpdateItem> updatesList;
	private TaskShell taskShell;
	
	public void setTaskShell(TaskShell taskShell) {
		this.taskShell = taskShell;
	}

	public JDialog createDialog(Frame parent) {
		return new UpdateDlg(parent, taskShell, this);
	}

	/**
	 * Builds the upload zip in memory. Licence files under 32000 bytes from the working directory
	 * are stored under their bare names, and those from ~/.weldalin under ".weldalin/". A final
	 * "versioninfo" entry holds XML with the current time, the application kind, name, version and
	 * number, and the jar and dll listings.
	 */
	private byte[] createSendedFile() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
	    try {
			for (File file: new File(".").listFiles()) 
				if (file.getName().toLowerCase().endsWith(".lic") && 
					file.length() < 32000)
					addFile(zos, file, file.getName());

			// The home subdirectory may not exist, and then listFiles returns null, which the
			// check below handles.
			File[] homeFiles = new File(System.getProperty("user.home") + "/.weldalin").listFiles();
			if (homeFiles != null)
				for (File file: homeFiles) 
					if (file.getName().toLowerCase().endsWith(".lic") && 
						file.length() < 32000)
						addFile(zos, file, ".weldalin/" + file.getName());

			zos.putNextEntry(new ZipEntry("versioninfo"));
			// The writer wraps zos, so all text written from here goes into the versioninfo entry.
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(zos, Charset.forName("UTF-8"))));
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			out.append("<version_info ");
			out.append("currentTime=\"" + System.currentTimeMillis() + "\" >");
			out.append("<application kind=\"" + TaskParams.getKind() + "\" ");
			if (taskShell != null) {
				out.append("name=\"" + XMLCoder.replaceSpecChar(taskShell.getApplicationName()) + "\" ");
				out.append("version=\"" + taskShell.getApplicationVersion() + "\" ");
				out.append("number=\"" + taskShell.getApplicationRegNo() + "\" ");
			}
			out.append("/>");

			try
			{
				addJars("lib", out);
				addJars("apps", out);
				addDlls(out);
			} finally {
				out.append("</version_info>");
				out.flush();
			}
	    } finally {
	    	zos.close();
	    }
	    return bos.toByteArray();
	}

	/**
	 * For each .jar in ./dirName, writes a file element with the lowercased name, the directory,
	 * the MD5 and the manifest text. A missing directory makes listFiles return null, and then
	 * nothing is written.
	 */
	private void addJars(String dirName, PrintWriter out) throws IOException
	{
		File[] files = new File("./" + dirName).listFiles();
		if (files != null)
			for (File file: files)
			{
	           	String name = file.getName().toLowerCase();
           		if (name.endsWith(".jar"))
           		{
           			out.append("<file name=\"");
           			out.append(name);
           			out.append("\" ");
           			out.append("dir=\"");
           			out.append(dirName);
           			out.append("\" ");
           			out.append("md5=\"");
           			try
					{
           				out.append(Utilities.fileMD5(file));
					}
					catch (NoSuchAlgorithmException e)
					{
						e.printStackTrace();
					}
           			out.append("\" ");
           			out.append(">");
           			out.append("<manifest>");
           			out.append("<![CDATA[");
           			// Jars without a manifest give an empty CDATA section.
           			out.append(readManifest(file));
           			out.append("]]>");
           			out.append("</manifest>");

           			out.append("</file>");
           		}
			}
	}

	/**
	 * Lists .dll files in the working directory the same way as addJars, but as self-closing
	 * elements with no dir attribute and no manifest.
	 */
	private void addDlls(PrintWriter out) throws IOException
	{
		File[] files = new File("./").listFiles();
		if (files != null)
			for (File file: files)
			{
	           	String name = file.getName().toLowerCase();
           		if (name.endsWith(".dll"))
           		{
           			out.append("<file name=\"");
           			out.append(name);
           			out.append("\" ");
           			out.append("md5=\"");
           			try
					{
           				out.append(Utilities.fileMD5(file));
					}
					catch (NoSuchAlgorithmException e)
					{
						e.printStackTrace();
					}
           			out.append("\" ");
           			out.append("/>");
           		}
			}
	}

	/**
	 * Writes the manifest in its serialized form into a buffer and decodes it with the platform
	 * default charset.
	 */
	private String readManifest(File file) throws IOException
	{
		JarFile jar = new JarFile(file);
		if (jar.getManifest() != null)
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			jar.getManifest().write(os);
			return os.toString();
		} else
			return "";
	}

	/**
	 * A file that no longer exists adds no entry. Otherwise the file is copied into a new entry in
	 * 1 MiB chunks until read returns -1.
	 */
	private void addFile(ZipOutputStream zos, File file, String name) throws IOException, FileNotFoundException {
		if (file.exists())
		{
			zos.putNextEntry(new ZipEntry(name));
			byte[] buff = new byte[1024*1024]; 
			int count = 0;
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			try
			{
				do {
					count = is.read(buff);
					if (count > 0)
						zos.write(buff, 0, count);
				} while (count > 0);
			} finally {
				is.close();
			}
		}
	}

	/**
	 * Returns the server's reply when it is a String. A returned Exception is rethrown, and any
	 * other object gives null.
	 */
	private String getUpdateInfo() throws Exception
	{
		try
		{
			// Starts with an empty path so that UPDATES_INFO resolves from the root, giving path
			// "/updates/info".
			URL url = new URL("http", host, "");

			Proxy proxy = null;
			String proxyServer = null;
			String proxyPort = null;
			String proxyUser = null;
			String proxyPassword = null;
			if (taskShell != null) {
				proxyServer = taskShell.getProperty("proxyServerPreference", "");
				proxyPort = taskShell.getProperty("proxyPortPreference", "");
				proxyUser = taskShell.getProperty("proxyUser", "");
				proxyPassword = taskShell.getProperty("proxyPassword", "");
				// A proxy is used only when both server and port are non-empty; blank settings
				// mean a direct connection. A non-numeric port ends in the NumberFormatException
				// handler below.
				if (proxyServer != null && proxyServer.length() > 0 && proxyPort != null && proxyPort.length() > 0) {
					// getByName can throw UnknownHostException, which becomes the HOST_NOT_FOUND
					// message.
					InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(proxyServer), Integer.parseInt(proxyPort));
					proxy = new Proxy(Proxy.Type.HTTP, addr);
				}
			}
			
 			try {
				url = new URL(url, UPDATES_INFO);
				// The server receives two objects in order: the id 0 and the zip bytes.
				Integer taskId = new Integer(0); 
		    	byte[] data = createSendedFile();
		    	
				ObjectInputStream in = ServletWriter.postObjects(url, new Serializable[] {taskId, data}, proxy, proxyUser, proxyPassword);
				try {
					Object obj = in.readObject();
					if (obj instanceof String)
						return (String)obj;
					else
					if (obj instanceof Exception)
						throw (Exception)obj;
					else
						return null;
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				// The message names host and port. With no explicit port, getPort is -1, so the
				// http default of 80 is appended.
				e.printStackTrace();
				String errMsg = "Не удается установить соединение с сервером. - " + url.getHost();
				if (url.getPort() > 0)
					errMsg += ":" + url.getPort();
				else
				if (url.getDefaultPort() > 0)
					errMsg += ":" + url.getDefaultPort();
				throw new UserException(errMsg);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new UserException(e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new UserException(e);
		} catch (NoRouteToHostException e) {
			e.printStackTrace();
			throw new UserException(HOST_NOT_FOUND);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new UserException(HOST_NOT_FOUND);
		}
	}
	
	/**
	 * Expects an "updates" element holding "app" elements. Each app has a title attribute, a CDATA
	 * description and "file" elements with name, old, md5, link and size attributes. Only the four
	 * exception types caught below are wrapped as UserException.
	 */
	List<UpdateItem> fillUpdateList() throws Exception
	{
		updatesList = new ArrayList<UpdateItem>();
		
		try {
			String payload = getUpdateInfo();
			if (payload == null)
				throw new UserException("Ошибка при получении обновлений.");

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// the server response must not pull in external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader is = new StringReader(payload);
			// Takes the first "updates" element anywhere in the reply; the reply must contain one.
			Element root = (Element)dBuilder.parse(new InputSource(is)).getElementsByTagName("updates").item(0);
			if (taskShell != null) {
				try
				{
					// Records the server clock only when taskShell is set. A missing attribute
					// gives "" here, which fails to parse, and CT then becomes 0.
					TaskParams.CT = Long.parseLong(root.getAttribute("currentTime"));
				} catch(NumberFormatException e) {
					TaskParams.CT = 0;
					e.printStackTrace();
				}
			}
			// getElementsByTagName searches all descendants, not just direct children.
			NodeList appList = root.getElementsByTagName("app");
			if (appList != null)
				for (int i=0; i < appList.getLength(); i++)
				{
					UpdateItem item = new UpdateItem();
					Element appOptions = (Element)appList.item(i);
					item.setTitle(appOptions.getAttribute("title"));
					
					// Only direct children are scanned, and the first CDATA section becomes the
					// description; plain text nodes are ignored.
					NodeList childNodes = appOptions.getChildNodes();
					if (childNodes != null)
						for (int ci=0; ci < childNodes.getLength(); ci++)
							if (childNodes.item(ci).getNodeType() == Node.CDATA_SECTION_NODE)
							{
								item.setDescr(childNodes.item(ci).getNodeValue());
								break;
							}
					
					NodeList fileNodes = appOptions.getElementsByTagName("file");
					if (fileNodes != null) {
						for (int j=0; j < fileNodes.getLength(); j++)
						{
							UpdateFile file = new UpdateFile();
							Element fileProp = (Element)fileNodes.item(j);
							file.setNewName(fileProp.getAttribute("name"));
							file.setOldName(fileProp.getAttribute("old"));
							file.setMd5(fileProp.getAttribute("md5"));
							file.setLink(fileProp.getAttribute("link"));
							// Size must be an int. A missing or non-numeric value throws
							// NumberFormatException, which is not among the types wrapped below.
							file.setSize(Integer.parseInt(fileProp.getAttribute("size")));
							item.getFiles().add(file);
						}
					}
					updatesList.add(item);
				}

			// Only the first CDATA section of the first message element is shown, and an empty
			// message is not shown.
			String message = null;
			NodeList messageNodes = root.getElementsByTagName("message");
			if (messageNodes != null && messageNodes.getLength() > 0)
			{
				Element messageNode = (Element)messageNodes.item(0); 
				NodeList childNodes = messageNode.getChildNodes();
				if (childNodes != null)
					for (int ci=0; ci < childNodes.getLength(); ci++)
						if (childNodes.item(ci).getNodeType() == Node.CDATA_SECTION_NODE)
						{
							message = childNodes.item(ci).getNodeValue();
							break;
						}
			}

			if (taskShell != null && message != null && message.length() > 0)
				taskShell.showMessage(message);

		} catch (RemoteException e) {
			e.printStackTrace();
			throw new UserException(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new UserException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new UserException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UserException(e);
		}

		return updatesList;
	}
	
	/**
	 * Downloads from the file's own link used as an absolute URL; a relative link raises
	 * MalformedURLException, wrapped as UserException. The saved file is download/ plus the new
	 * name.
	 */
	public void loadFile(UpdateFile file) throws UserException
	{
		try {
			File outFile = new File("download/" + file.getNewName());
			// An existing file whose MD5 matches is kept and the download skipped. A mismatching
			// file is deleted and fetched again.
			if (outFile.exists()) {
				if (Utilities.fileMD5(outFile).equals(file.getMd5())) {
					System.out.println("Файл " + file.getNewName() + " уже загружен");
					return;
				}
			 	outFile.delete();
			} else
				outFile.getParentFile().mkdirs();
			
			URL url = new URL(file.getLink()); 
			
			Proxy proxy = null;
			String proxyServer = null;
			String proxyPort = null;
			String proxyUser = null;
			String proxyPassword = null;
			if (taskShell != null) {
				proxyServer = taskShell.getProperty("proxyServerPreference", "");
				proxyPort = taskShell.getProperty("proxyPortPreference", "");
				proxyUser = taskShell.getProperty("proxyUser", "");
				proxyPassword = taskShell.getProperty("proxyPassword", "");
				if (proxyServer != null && proxyServer.length() > 0 && proxyPort != null && proxyPort.length() > 0) {
					InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(proxyServer), Integer.parseInt(proxyPort));
					proxy = new Proxy(Proxy.Type.HTTP, addr);
				}
			}
			
			URLConnection con;
			if (proxy != null) {
				con = url.openConnection(proxy);
				// Sends "user:password" base64-encoded as Basic proxy credentials; the password
				// may be the empty string.
				if (proxyUser != null && proxyUser.length() > 0) {
					String password = proxyUser + ":" + proxyPassword;
					con.setRequestProperty("Proxy-Authorization", "Basic " + XMLCoder.base64Encode(password));
				}
			}
			else
				con = url.openConnection();
			
			con.setDoInput(true);
			// Caches are disabled so the connection fetches fresh content.
			con.setUseCaches(false);
			InputStream in = con.getInputStream();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
			byte[] buf = new byte[16384];
			int r = 0;
			try {
				// Copies in 16 KiB chunks until read returns -1.
				do {
					r = in.read(buf);
					if (r > 0)
						out.write(buf, 0, r);
				} while(r > 0);
			} finally {
				in.close();
				out.close();
			}
			
			// Runs after both streams are closed, so every byte is on disk. On a mismatch the file
			// stays; because its MD5 differs, the next call deletes it and downloads again.
			if (!Utilities.fileMD5(outFile).equals(file.getMd5()))
				throw new UserException("Ошибка при загрузке файла - " + file.getNewName());

		} catch (IOException e) {
			// I/O failures and a missing MD5 algorithm both reach the caller as UserException.
			throw new UserException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new UserException(e);
		}
	}
}
