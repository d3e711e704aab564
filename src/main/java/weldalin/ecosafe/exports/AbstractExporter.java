/*
 * Writes the enabled packages of a DataPackageHeader into a jar. save builds a manifest, writes
 * one XML entry named after the header's kind, lets doAfterSave add more entries, then records an
 * ExportProtocol and clears the data. header is protected and is not assigned here, so a subclass
 * must set it before any call that reads it. The security, region, nature-user and protocol
 * controllers are looked up lazily through the service locator and cached per instance.
 */
package weldalin.ecosafe.exports;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.exchange.DataPackageHeader;
import weldalin.common.exchange.ExportException;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ExportPackage;
import weldalin.common.exchange.ExportProtocol;
import weldalin.common.exchange.Exporter;
import weldalin.common.exchange.NatureUserPkg;
import weldalin.common.exchange.ProtocolController;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.qualifiers.region.RegionControllerLocal;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public abstract class AbstractExporter implements Exporter {
	private String principalName;
	/**
	 * Replaced on each save and kept for getProtocol; it is null before the first save.
	 */
	private ExportProtocol protocol;
	protected DataPackageHeader header;
	private RegionController regionController;
	private NatureUserController nuController;
	private SecurityController securityController;
	/**
	 * Set only by updateFileName; if that is never called, the protocol records a null file name.
	 */
	protected String fileName;
	private ProtocolController protocolController;

	protected Principal getPrincipal() {
		try {
			return getSecurityController().getPrincipal();
		} catch (WeldalinException e) {
			return null;
		}
	}

	protected String getPrincipalName() {
		// Cached on first call; a principal that cannot be read (getPrincipal returns null on a
		// security error) is stored as an empty string, so the lookup is not repeated.
		if (principalName == null) {
			Principal principal = getPrincipal();
			if (principal == null) {
				principalName = "";
			} else {
				principalName = principal.getName();
			}
		}
		return principalName;
	}
	public List<TaskController> getSubTasks() throws WeldalinException {
		return null;
	}
	@Override
	public List<ExportInfo> getExportInfoList() {
		List<ExportInfo> list;
		// Builds a new list from the package map's values, so it returns an empty list when there
		// is no header or no data map.
		if (getDataList() != null) {
			list = new ArrayList<ExportInfo>(getDataList().values());
		} else {
			list = new ArrayList<ExportInfo>();
		}
		return list;
	}

	@Override
	public int getSelectedCount() {
		// Needs a header with a data map, because getDataList returns null without a header; only
		// enabled packages are counted.
		int selectedCount = 0;
		for (ExportPackage<?> item : getDataList().values()) {
			if (item.isEnabled()) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	protected Map<String, ExportPackage<?>> getDataList() {
		if (getPackageHeader() == null) {
			return null;
		}
		return getPackageHeader().getData();
	}

	protected void writeXML(OutputStream stream) {
		// The UTF-8 writer is flushed but not closed, because closing it would close the jar
		// stream before closeEntry. The count attribute and the loop both test isEnabled, so count
		// equals the number of Package elements written.
		final PrintWriter fw = new PrintWriter(new OutputStreamWriter(stream, Charset.forName("UTF-8")));
		fw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		fw.println("<DataPackage version=\"1.0\" type=\"" + getPackageHeader().getKind() + "\">");
		fw.println("<Packages type=\"" + getPackageHeader().getKind() + "\" " + "version" + "=\"1.0\" count=\""
				+ getSelectedCount() + "\" >");
		for (ExportPackage<?> dp : getDataList().values()) {
			if (dp.isEnabled()) {
				fw.println("<Package>");
				fw.println(dp.toXML());
				fw.println("</Package>");
			}
		}
		fw.println("</Packages>");
		fw.println("</DataPackage>");
		fw.flush();
	}

	@Override
	public synchronized void save(OutputStream stream) throws ExportException {
		// One timestamp feeds both the protocol and the Package-Date attribute, so the two agree.
		Date d = new Date(System.currentTimeMillis());
		protocol = new ExportProtocol(getPackageHeader().getKind(), getPrincipalName(), d, getVendor(), getPackageHeader().getName());
		final String packageName = getPackageHeader().getKind() + ".xml";
		final Manifest man = new Manifest();
		man.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		try {
			// If the application name cannot be read, the error is printed and the attribute is
			// left out.
			man.getMainAttributes().put(new Attributes.Name("Application-Name"), getSecurityController().getApplicationName());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		man.getMainAttributes().put(new Attributes.Name("Package-Owner"), getVendor());
		man.getMainAttributes().put(new Attributes.Name("Package-Performer"), getPrincipalName());
		man.getMainAttributes().put(new Attributes.Name("Package-Date"), String.format("%1$td.%1$tm.%1$tY %1$tT", d));
		man.getMainAttributes().put(new Attributes.Name("Package-Kind"), getPackageHeader().getKind());
		man.getMainAttributes().put(new Attributes.Name("Package-Title"), getPackageHeader().getName());
		man.getMainAttributes().put(new Attributes.Name("Package-Size"), "" + getSelectedCount());
		final Attributes attr = new Attributes();
		attr.putValue("Package-Kind", getPackageHeader().getKind());
		attr.putValue("Package-Size", "" + getSelectedCount());
		man.getEntries().put(packageName, attr);
		// The finally block closes the jar and with it the caller's stream. An IOException skips
		// the protocol and clear, so the packages survive a failed write.
		try {
			final JarOutputStream zipStream = new JarOutputStream(stream, man);
			try {
				final ZipEntry entry = new ZipEntry(packageName);
				zipStream.putNextEntry(entry);
				writeXML(zipStream);
				zipStream.closeEntry();
				doAfterSave(zipStream);
			} finally {
				zipStream.close();
			}
		} catch (IOException e) {
			throw new ExportException(e);
		}
		// The protocol is filled before clear empties the data. Because save is synchronized,
		// concurrent saves on one instance cannot interleave the protocol field and the data.
		protocol.addAll(getExportInfoList());
		protocol.setFileName(getFileName());
		saveProtocol(protocol);
		clear();
	}

	private void saveProtocol(ExportProtocol p) {
		// Best effort: with no controller, or when the save fails, the error is only printed and
		// save still goes on to clear. A failed lookup leaves the controller null, so the next
		// call tries again.
		if (getProtocolController() != null) {
			try {
				getProtocolController().saveExportProtocol(p);
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
	}

	private ProtocolController getProtocolController() {
		if (protocolController == null) {
			try {
				protocolController = (ProtocolController) ServiceLocatorFactory.getLocator().getService(ProtocolController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return protocolController;
	}
	/**
	 * Runs after the XML entry is closed and before the jar is closed, so a subclass can add more
	 * entries; it does nothing by default.
	 */
	protected void doAfterSave(JarOutputStream zipStream) throws FileNotFoundException, IOException {
	}
	public String getVendor() {
		try {
			return getSecurityController().getVendor();
		} catch (WeldalinException e) {
			e.printStackTrace();
			return "";
		}
	}
	@Override
	public int size() {
		return getDataList().size();
	}
	public DataPackageHeader getPackageHeader() {
		return header;
	}

	@Override
	public ExportProtocol getProtocol() {
		return protocol;
	}

	public String getFileName() {
		return fileName;
	}

	protected void updateFileName(TaskParams params) {
		// Appends the year, the period (only when byQuarter is true), nuCode with the user's name
		// when that user is found, and the region, then strips "/:*?><|\ characters. For example,
		// name A/B, year 9, period 2 with byQuarter true, and region 05 gives AB-9г-2кв-05.aipkg.
		fileName = getPackageHeader().getName();
		if (params.getYear() > 0) {
			fileName = fileName + "-" + params.getYear() + "г";
			if (params.getPeriod() > 0 && byQuarter()) {
				fileName = fileName + "-" + params.getPeriod() + "кв";
			}
		}
		if (params.getNuCode() != null && params.getNuCode().length() > 0) {
			try {
				NatureUser nu = getNuController().findNatureUser(params.getNuCode());
				if (nu != null) {
					fileName = fileName + "-" + params.getNuCode() + "-" + nu.getName();
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
		if (params.getRegionCode() != null && params.getRegionCode().length() > 0) {
			fileName = fileName + "-" + params.getRegionCode();
		}
		fileName = fileName + ".aipkg";
		fileName = fileName.replaceAll("[\"/:*?><|\\\\]", "");
	}

	protected boolean byQuarter() {
		return false;
	}

	protected RegionController getRegionController() throws WeldalinException {
		// Tries the local service name first, then the remote one, and throws only if both fail;
		// getNuController works the same way.
		if (regionController == null) {
			try {
				regionController = (RegionController) ServiceLocatorFactory.getLocator().getService(RegionControllerLocal.class.getName());
			} catch (ServiceLocatorException e) {
				try {
					regionController = (RegionController) ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
				} catch (ServiceLocatorException e1) {
					throw new WeldalinException(e1);
				}
			}
		}
		return regionController;
	}

	protected NatureUserController getNuController() throws WeldalinException {
		if (nuController == null) {
			try {
				nuController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(NatureUserControllerLocal.class.getName());
			} catch (ServiceLocatorException e) {
				try {
					nuController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
				} catch (ServiceLocatorException e1) {
					throw new WeldalinException(e1);
				}
			}
		}
		return nuController;
	}

	protected SecurityController getSecurityController() throws WeldalinException {
		// There is no local fallback here; callers such as getPrincipal and getVendor swallow the
		// failure.
		if (securityController == null) {
			try {
				securityController = (SecurityController) ServiceLocatorFactory.getLocator().getService(SecurityController.class.getName());
			} catch (ServiceLocatorException e) {
				throw new WeldalinException(e);
			}
		}
		return securityController;
	}

	@Override
	public void clear() {
		// Clears each package before emptying the map; does nothing when there is no header.
		if (getDataList() != null) {
			for (ExportPackage<?> ep : getDataList().values()) {
				ep.clear();
			}
			getDataList().clear();
		}
	}
	protected void addOwners(INatureUser owner, NatureUserPkg pkg) throws WeldalinException {
		// Walks up the owner ids, adding each ancestor found (but not the starting user) to pkg
		// and then loading its region codes. It stops at a user without an owner id, or when a
		// lookup returns null.
		while (owner != null && owner.getOwnerId() != null) {
			owner = getNuController().findINatureUser(owner.getOwnerId());
			if (owner != null) {
				pkg.addOwner(owner);
				owner.setRegionCodes(getNuController().getRegionCodes(owner.getId()));
			}
		}
	}
}
