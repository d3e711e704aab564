package weldalin.common.qualifiers;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Storage operations for work areas, scoped by a kind string and keyed by number.
 */
public interface WorkareaController {

	/**
	 * 
	 * @param name
	 * @param r
	 * @return
	 */
	String getWorkareaName(String name,String r);

	/**
	 * 
	 * @param kind
	 * @param number
	 * @return
	 * @throws DaoException
	 */
	Workarea find(String kind, String number) throws DaoException;

	/**
	 * 
	 * @param kind
	 * @param number
	 * @throws DaoException
	 */
	void delete(String kind, String number) throws DaoException;
	
	/**
	 * 
	 * @param kind
	 * @param w
	 * @throws DaoException
	 */
	void insert(String kind, Workarea w) throws DaoException;

	/**
	 * 
	 * @param kind
	 * @param w
	 * @throws DaoException
	 */
	void update(String kind, Workarea w)  throws DaoException;

	
	/**
	 * 
	 * @param kind
	 * @return
	 * @throws DaoException
	 */
	List<Workarea> list(String kind) throws DaoException;

	/**
	 * 
	 * @param kind
	 * @param wl
	 * @throws DaoException
	 */
	void update(String kind, List<? extends Workarea> wl) throws DaoException;
}
