/*
 * Declares data-access operations for excavator kinds: lookup by id, listing, creation, deletion
 * and update, each of which may fail with DaoException.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator;

import and.dbcomp.dao.DaoException;

import java.util.List;

/** 
 * <em>ecosafe</em><br>
 *
 * <b>interface</b> ExcavatorKindController<br>
 */
public interface ExcavatorKindController
{
	ExcavatorKind find (Object id) throws DaoException;

	List<ExcavatorKind> list () throws DaoException;

	ExcavatorKind createExcavatorKind () throws DaoException;

	void delete (ExcavatorKind entity) throws DaoException;

	void update (ExcavatorKind entity) throws DaoException;


}
