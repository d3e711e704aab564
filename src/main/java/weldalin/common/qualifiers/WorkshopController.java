/*
 * Contract for reading, listing, inserting, updating and deleting Workshop records, each scoped by
 * nuCode. Data access failures surface as DaoException, except in getWorkshopName.
 */
package weldalin.common.qualifiers;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface WorkshopController {

	public String getWorkshopName(String nuCode, String number);
	Workshop find(String nuCode, String number) throws DaoException;
	
	void delete(String nuCode, String number) throws DaoException;
	void insert(String nuCode, Workshop workshop) throws DaoException;
	void update(String nuCode, Workshop workshop) throws DaoException;
	List<Workshop> list(String nuCode) throws DaoException;
	/**
	 * Batch form of update, taking any list of Workshop subtypes.
	 */
	void update(String nuCode, List<? extends Workshop> workshops) throws DaoException;
	
}
