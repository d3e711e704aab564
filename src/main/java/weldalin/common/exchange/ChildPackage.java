/*
 * Base for packets that act as both export and import items. It keeps an id, an enabled switch, an
 * error report, an optional import kind and a parent link, while subclasses supply the payload,
 * getNuCode and, by overriding getChildren, any child list. The enabled state depends on validity,
 * and once the import kind is INSERT or DELETE it can no longer be changed. getStatus uses import
 * wording when an import kind is set and export wording otherwise.
 */
package weldalin.common.exchange;

import java.util.List;

public abstract class ChildPackage<E> implements ExportPackage<E>, ImportPackage<E> {


	private static final long serialVersionUID = 1L;
	/**
	 * переключатель состояния с активного на неактивный и обратно
	 */
	private boolean enabled = true;
	/**
	 * Описание ошибок, произошедших при попытке принять пакет.
	 */
	protected String errorReport;
	/**
	 * вид импорта пакета
	 */
	protected ImportKind importKind = null;
	
	/**
	 * Transient, so a deserialized package has no parent until setParent is called again.
	 */
	private transient ExportInfo parent;
	private String id;
	
	
	public ChildPackage() { }

	/**
	 * 
	 * @param id	Идентификатор пакета
	 */
	public ChildPackage(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public abstract String getNuCode();

	@Override
	public List<? extends ExportInfo> getChildren() {
		return null;
	}

	@Override
	public int getChildCount() {
		return getChildren() != null ? getChildren().size() : 0;
	}

	@Override
	public ExportInfo getChildren(int index) {
		// The index range is left to the child list's own get.
		return getChildren() != null ? getChildren().get(index) : null;
	}

	@Override
	public void clear() {
		if (getChildren() != null) {
			getChildren().clear();
		}
	}

	/**
	 * Описание ошибок, произошедших при попытке принять пакет.
	 */
	public String getErrorReport() {
		return errorReport;
	}

	@Override
	public ExportInfo getParent() {
		return parent;
	}

	public void setParent(ExportInfo parent) {
		this.parent = parent;
	}

	public boolean isEnabled() {
		// A package with an error report reads as disabled even when the switch is on.
		if (isValid() && enabled) {
			return true;
		}
		return false;
	}
	/**
	 * Пакет соответствует формату данных - поле errorReport имеет значение null
	 * 
	 */
	public boolean isValid() {
		// Unlike BaseExportInfo, an empty error string already counts as invalid here.
		if (errorReport == null) {
			return true;
		}
		return false;
	}

	@Override
	public void setEnabled(boolean enable) {
		enabled = enable;
	}
	
	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean isNew() {
		if (getImportKind() == ImportKind.INSERT) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isDelete() {
		if (getImportKind() == ImportKind.DELETE) {
			return true;
		}
		return false;
	}

	// вид импорта новых и удаляемых пакетов не меняется
	@Override
	public void setImportKind(ImportKind impKind) {
		// Starting from null, the first kind is always accepted; after INSERT, for example,
		// setReplace(true) leaves the kind as INSERT.
		if (isNew() || isDelete()) {
			return;
		}
		importKind = impKind;
	}

	@Override
	public boolean isReplace() {
		if (getImportKind() == ImportKind.REPLACE) {
			return true;
		}
		return false;
	}

	@Override
	public void setReplace(boolean replace) {
		setImportKind(replace ? ImportKind.REPLACE : ImportKind.UPDATE);
	}

	@Override
	public boolean isUpdate() {
		if (getImportKind() == ImportKind.UPDATE) {
			return true;
		}
		return false;
	}

	@Override
	public ImportKind getImportKind() {
		return importKind;
	}

	@Override
	public boolean canDisabled() {
		return false;
	}

	public boolean isDifferent() {
		return false;
	}
	
	public String getStatus() {
		if (isValid()) {
			if (importKind != null) {
				return isEnabled() ? "принят" : "отклонен";
			}
			return isEnabled() ? "выгружен" : "отменен";
		}
		return "ошибки";
	}
}
