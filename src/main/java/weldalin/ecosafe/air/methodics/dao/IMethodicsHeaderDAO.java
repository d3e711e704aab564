/*
 * Header records of methodics, each looked up by a long ID. Headers are listed per user and
 * methodics code, and optionally per source number. createMethodicsHeader builds a header from a
 * code, user and source; insertMethodics stores a header object.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.ecosafe.air.methodics.IMethodicsHeader;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface IMethodicsHeaderDAO {
	void insertMethodics(IMethodicsHeader methodics) throws DaoException;
	IMethodicsHeader findMethodics(long id) throws DaoException;
	/**
	 * The boolean results report whether the operation took effect.
	 */
	boolean updateMethodics(IMethodicsHeader methodics) throws DaoException;
	List<IMethodicsHeader> selectMethodicsHeaders(String userId, int codeMethodics, int sourceNumber) throws DaoException;
	List<IMethodicsHeader> selectMethodicsHeaders(String userId, int codeMethodics) throws DaoException;
	IMethodicsHeader createMethodicsHeader(int codeMethodics, String userId, int sourceNumber, String sourceName) throws DaoException;
	boolean deleteMethodics(IMethodicsHeader methodics) throws DaoException;
	boolean deleteMethodics(long id) throws DaoException;
}
