/*
 * Defines how data is loaded from a file into the database. loadData reads the input, and each
 * object's state is then read and changed by string id: enabled, replace, update, validity and
 * import kind. saveData writes the result while reporting progress to a listener. getProtocol and
 * getImportInfoList expose the outcome.
 */
package weldalin.common.exchange;

import weldalin.common.view.ProgressListener;

import java.util.List;

/**
 * Класс загрузки данных из файла в базу
 */
public interface Importer {

	 void loadData() throws ImportException;
	
	 void saveData(ProgressListener listener) throws ImportException;
	 
	 Protocol<?> getProtocol();
	 
	 int size();
	 
	 Object get(String id);
	 
	 Object getOld(String id) throws ImportException;
	 
	 Object getNew(String id);
	 
	 boolean isEnabled(String id);

	 void setEnabled(String id, boolean enabled) throws ImportException;
	
	 boolean isNew(String id);
	
	 boolean isDelete(String id);	
	
	 boolean isReplace(String id);

	 void setReplace(String id, boolean replace) throws ImportException;
	 
	 boolean isUpdate(String id);
	
	 void setUpdate(String id, boolean selected) throws ImportException;
	
	 boolean isValid(String id);
	
	 ImportKind getImportKind(String id);
	
	 String getDescription();
	
	 void setDescription(String descr);
	
	 List<ImportInfo> getImportInfoList();
	
	 void clear();
}
