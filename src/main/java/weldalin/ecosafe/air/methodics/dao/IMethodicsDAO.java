/*
 * Operations that callers use to work with one kind of methodics. They find, insert, update and
 * delete a stored calculation, manage its headers, and parse it from XML. They also reach the
 * inventory controller and read or save date intervals per NUCODE.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.common.Interval;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

public interface IMethodicsDAO {

	/**
	 * May return a new, unsaved object when nothing is stored under the ID.
	 */
	IMethodics findMethodics(long id) throws DaoException;

	void insertMethodics(IMethodics methodics) throws DaoException;

	/**
	 * Expected to insert objects that are still new.
	 */
	void updateMethodics(IMethodics methodics) throws DaoException;

	List<IMethodicsHeader> getHeadersList(String userId, int sourceNumber) throws DaoException;

	List<IMethodicsHeader> getHeadersList(String userId) throws DaoException;

	void updateHeader(IMethodicsHeader header) throws DaoException;

	IMethodicsHeader createMethodicsHeader(String userId, int sourceNumber,
			String sourceName) throws DaoException;

	IMethodicsHeader findMethodicsHeader(long id) throws DaoException;

	void deleteMethodics(long id) throws DaoException;

	/**
	 * Selects which headers belong to this DAO when headers are listed or created.
	 */
	int getCodeMethodics();

	XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> methodicsList);

	XMLParser createParser(XMLReaderHandler handler,
			IMethodics methodics);

	InventoryController getInventoryController() ;

	/**
	 * Builds an object from serialised calculation text.
	 */
	IMethodics parseMethodics(String calcData);

	void insertMethodicsHeader(IMethodicsHeader methodics) throws DaoException;

	List<Interval> getIntervalList(String nuCode);

	void saveIntervalList(String nuCode, List<Interval> intervalList);

}
