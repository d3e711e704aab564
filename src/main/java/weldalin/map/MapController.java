/*
 * Declares data access for maps and calculation variants, and every operation can fail with
 * DaoException. Variants are listed, created, selected, updated, deleted or defaulted per
 * TaskParams. Properties and named layers are stored either per variant id or per layer type and
 * name. Variant properties are written as a byte array but read back as Properties.
 */
package weldalin.map;

import weldalin.common.TaskParams;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Properties;

public interface MapController {

    int findMap(MapKey key) throws DaoException;
	List<CalcVariant> getVariants(TaskParams tp) throws DaoException;
	CalcVariant createVariant(TaskParams tp) throws DaoException;
	CalcVariant selectVariant(TaskParams tp, CalcVariant selected)
			throws DaoException;
	Properties getProperties(int vid) throws DaoException;
	void setProperties(CalcVariant selected, byte[] p) throws DaoException;
	Object getLayer(int vid , String name) throws DaoException;
	void setLayer(int vid, String name, Object value) throws DaoException;
	//--------------------------------------------
	Object getLayer(String layerType, String layerName) throws DaoException;
	void setLayer(String layerType, String layerName, Object layer) throws DaoException;
	void updateVariant(CalcVariant v) throws DaoException;
	void deleteVariant(CalcVariant v) throws DaoException;
	CalcVariant getDefaultVariant(TaskParams tp) throws DaoException;

}
