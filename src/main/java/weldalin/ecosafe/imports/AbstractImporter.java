/*
 * Keeps the loaded import packages in a map keyed by id and answers per-id questions by resolving
 * each id to a package, which may be a nested child. Ids of the form root#i#j pick child j of
 * child i of the root package, and every flag getter and setter goes through that lookup. The
 * security and region controllers come from the service locator on first use and are then cached,
 * as is the principal name. Subclasses fill the map and supply the kind, the old-object lookup and
 * the package factory.
 */
package weldalin.ecosafe.imports;

import weldalin.common.WeldalinException;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ImportPackage;
import weldalin.common.exchange.Importer;
import weldalin.common.qualifiers.region.RegionController;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractImporter implements Importer {
	/**
	 * Top-level packages keyed by id. This is null until a subclass creates it; size, clear and
	 * getImportInfoList handle that case, but the per-id methods need it set.
	 */
	protected Map<String, ImportPackage<?>> list;
	private String importerInfo;
	private String principalName;
	private SecurityController securityController;
	private RegionController regionController;

	protected Principal getPrincipal() {
		// Any failure, including a missing locator service, yields null, which getPrincipalName
		// turns into an empty name.
		try {
			return getSecurityController().getPrincipal();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Looked up once through the service locator and cached; a locator failure is rethrown as
	 * WeldalinException.
	 */
	protected SecurityController getSecurityController() throws WeldalinException {
		if (securityController == null) {
			try {
				securityController = (SecurityController) ServiceLocatorFactory.getLocator()
						.getService(SecurityController.class.getName());
			} catch (ServiceLocatorException e) {
				throw new WeldalinException(e);
			}
		}
		return securityController;
	}

	protected RegionController getRegionController() throws WeldalinException {
		if (regionController == null) {
			try {
				regionController = (RegionController) ServiceLocatorFactory.getLocator()
						.getService(RegionController.class.getName());
			} catch (ServiceLocatorException e) {
				throw new WeldalinException(e);
			}
		}
		return regionController;
	}
	
	protected String getPrincipalName() {
		// Resolved once, so a later change of principal is not seen by this instance; an absent
		// principal is cached as the empty string.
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

	public boolean isDelete(String id) {
		// This base class never reports deletion.
		return false;
	}

	public boolean isEnabled(String id) {
		return getImportInfo(id).isEnabled();
	}

	public boolean isNew(String id) {
		return getImportInfo(id).isNew();
	}

	public boolean isReplace(String id) {
		return getImportInfo(id).isReplace();
	}

	public boolean isUpdate(String id) {
		return getImportInfo(id).isUpdate();
	}

	public void setEnabled(String id, boolean enable) {
		getImportInfo(id).setEnabled(enable);
	}

	public void setReplace(String id, boolean replace) {
		// Replace is the opposite of update, so both setters share setUpdateKind.
		setUpdateKind(id, !replace);
	}

	public void setUpdate(String id, boolean update) {
		setUpdateKind(id, update);
	}

	public boolean isValid(String id) {
		return getImportInfo(id).isValid();
	}

	private void setUpdateKind(String id, boolean update) {
		ImportPackage<?> item = getImportInfo(id);
		// Only packages already marked UPDATE or REPLACE are switched; INSERT or any other kind
		// stays as it is.
		if (item.getImportKind() == ImportKind.UPDATE || item.getImportKind() == ImportKind.REPLACE) {
			if (update) {
				item.setImportKind(ImportKind.UPDATE);
			} else {
				item.setImportKind(ImportKind.REPLACE);
			}
		}
	}

	public ImportKind getImportKind(String id) {
		return getImportInfo(id).getImportKind();
	}

	public int size() {
		return list != null ? list.size() : 0;
	}

	public String getDescription() {
		return importerInfo;
	}

	public ImportPackage<?> getImportInfo(String id) {
		// The test i > 0 means a '#' in first position belongs to the root id and is not a
		// separator.
		int i = id.lastIndexOf('#');
		if (i > 0) {
			// Holds at most four nested indices, read right to left, so idx[0] is the deepest one.
			int idx[] = new int[4];
			int n = 0;
			do {
				// A non-numeric suffix makes parseInt throw NumberFormatException.
				idx[n++] = Integer.parseInt(id.substring(i + 1));
				id = id.substring(0, i);
				i = id.lastIndexOf('#');
			} while (i > 0);
			ImportPackage<?> pkg = list.get(id);
			// Walks down from the root using the outermost index first: for "A#2#0", idx is {0,
			// 2}, so child 2 of A is taken, then its child 0.
			for (int l = n - 1; l >= 0; l--) {
				pkg = (ImportPackage) pkg.getChildren(idx[l]);
			}
			return pkg;
		} else {
			return list.get(id);
		}
	}

	public List<ImportInfo> getImportInfoList() {
		if (list != null) {
			// Returns a fresh list of the top-level packages only, or null when nothing is loaded.
			return new ArrayList(list.values());
		} else {
			return null;
		}
	}

	public Object get(String id) {
		return getImportInfo(id).get();
	}

	public Object getNew(String id) {
		if (getImportInfo(id).isDelete()) {
			return null;
		}
		return get(id);
	}

	public Object getOld(String id) throws ImportException {
		if (getImportInfo(id).isNew()) {
			return null;
		}
		Object newObject = get(id);
		return findOldObject(newObject);
	}

	public void setDescription(String value) {
		importerInfo = value;
	}

	public void clear() {
		if (list != null) {
			list.clear();
		}
	}

	protected abstract Object findOldObject(Object item) throws ImportException;

	protected abstract String getKind();

	protected abstract ImportPackage<?> createImportPackage(Object item, ImportKind impKind);
}
