package weldalin.common.exchange;

/**
 * Packet seen from the import side, with the action it will cause in the database.
 */
public interface ImportInfo extends ExportInfo {

	/**
	 * Признак того, что объект будет вноваь вставлен в БД
	 */
	boolean isNew();

	/**
	 * Признак того, что объект будет удалён из БД
	 */
	boolean isDelete();

	ImportKind getImportKind();

	/**
	 * Признак импортируемого объекта с удалением существующего в БД
	 */
	boolean isReplace();
	
	void setReplace(boolean replace);
	
	/**
	 * Признак того, что объект будет изменён в БД
	 */
	boolean isUpdate();

	/**
	 * Both implementations shown always return false.
	 */
	boolean isDifferent();

}
