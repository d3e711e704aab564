package weldalin.ecosafe.air.methodics.coalmining.dumpcar;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Lookup and maintenance of dumpcar kinds referenced by code from Transport.dumpcar.
 */
public interface DumpcarKindController
{
	DumpcarKind find(Object pm)throws DaoException;	
	
	/**
	 * Полный список объектов
	 */
	List<DumpcarKind> list()throws DaoException;

	/**
	 * Создает пустой объет, сам не сохраняет его
	 */
	DumpcarKind create()throws DaoException;
	
	void delete(DumpcarKind object)throws DaoException;
	void update(DumpcarKind object)throws DaoException;
	
}
