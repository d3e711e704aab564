/*
 * Extends an export result with the ImportKind copied from another ImportInfo, and answers the
 * new, delete, replace and update questions by comparing against that kind. When the protected
 * constructor is used, the kind stays null and all four answer false.
 */
package weldalin.common.exchange;

public class BaseImportInfo extends BaseExportInfo implements ImportInfo {

	private static final long serialVersionUID = 1L;
	
	private ImportKind importKind;
	
	protected BaseImportInfo() { }
	
	public BaseImportInfo(ImportInfo pi) {
		super(pi);
		importKind = pi.getImportKind();
	}

	public ImportKind getImportKind() {
		return importKind;
	}

	@Override
	public boolean isDelete() {
		if (importKind == ImportKind.DELETE) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isNew() {
		if (importKind == ImportKind.INSERT) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isReplace() {
		if (importKind == ImportKind.REPLACE) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isUpdate() {
		if (importKind == ImportKind.UPDATE) {
			return true;
		}
		return false;
	}

	@Override
	public void setReplace(boolean replace) {

	}
	
	@Override
	public void writeToXML(StringBuffer buf) {
		// Appends the kind after the parent's body, so it sits inside the packet element before
		// toXML closes it; a null kind is written as the text null.
		super.writeToXML(buf);
		buf.append("<importKind>");
		buf.append(importKind);
		buf.append("</importKind>");
	}
	
	@Override
	public boolean isDifferent() {
		return false;
	}
	
	@Override
	public String getStatus() {
		if (isValid()) {
			return isEnabled() ? "принят" : "отклонен";
		}
		return "ошибки";
	}

}
