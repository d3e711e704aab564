package weldalin.common.qualifiers;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Access to methodical documents, addressed by kind plus either a document code or a task code.
 */
public interface NormDocController {

	/**
	 * 
	 * @param kind
	 * @param taskCode
	 * @return
	 */
	String getMethodicsName(int kind, int taskCode);

	/**
	 * 
	 * @param kind
	 * @param taskCode
	 * @param name
	 */
	void addMethodicsName(int kind, int taskCode, String name) throws DaoException;
	
	/**
	 * 
	 * @param kind
	 * @param code
	 * @return методического документа
	 * @throws DaoException
	 */
	NormDoc find(int kind, int code) throws DaoException;
	
	/**
	 * 
	 * @param kind
	 * @param taskCode
	 * @return методического документа
	 * @throws DaoException
	 */
	NormDoc findByTask(int kind, int taskCode) throws DaoException;	


	/**
	 * 
	 * @return
	 * @throws DaoException
	 */
	List<NormDoc> list() throws DaoException;

	/**
	 * Обновляет поля в списке методических документов
	 * @param n -  - {@link NormDoc}
	 */
	void update(NormDoc n) throws DaoException;
}
