/*
 * Defines the data operations for calculation headers. Each one is scoped by a code string passed
 * with every call, and each can fail with DaoException.
 */
package weldalin.ecosafe.failure;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface CalcController {
	
	public static final String GOSTR047 = "Gost047";
	public static final String STO = "StoGasprom";
	
	List<CalcHead> getList(String nuCode) throws DaoException;

	void remove(CalcHead calc, String nuCode) throws DaoException;

	void updateHead(CalcHead calcHead, String nuCode) throws DaoException;

	void update(CalcHead calcHead, String nuCode) throws DaoException;

	CalcHead createNewCalc(String nuCode) throws DaoException;

	CalcHead find(String nuCode, long id) throws DaoException;
}
