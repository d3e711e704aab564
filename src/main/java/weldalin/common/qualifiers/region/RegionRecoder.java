/*
 * Contract for moving region codes to a new reference: look up one code, run the whole recode
 * while reporting progress to a listener, and read a region count and a message.
 */
package weldalin.common.qualifiers.region;

import weldalin.common.view.ProgressListener;

import and.dbcomp.dao.DaoException;

/**
 * Перекодировка кодов регионов на новый справочник.
 */
public interface RegionRecoder {

	String getNewCode(String oldCode) throws DaoException;

	void recode(ProgressListener listener) throws Exception;

	int getRegionCount();

	String getMessage();
}
