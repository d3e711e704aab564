/*
 * Declares data access for TransportKind records: lookup by key, full listing, creation without
 * saving, deletion and update, each able to throw DaoException.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar;

import weldalin.ecosafe.air.methodics.coalmining.TransportKind;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface TransportKindController
{
	/**
	 * DumpcarParser calls this with the int from the kind attribute, only when it is positive.
	 */
	TransportKind find(Object pm)throws DaoException;	
	
	/**
	 * Полный список объектов
	 */
	List<TransportKind> list()throws DaoException;

	/**
	 * Создает пустой объет, сам не сохраняет его
	 */
	TransportKind create()throws DaoException;
	
	void delete(TransportKind object)throws DaoException;
	void update(TransportKind object)throws DaoException;
	
}
