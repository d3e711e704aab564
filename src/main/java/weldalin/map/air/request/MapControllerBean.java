/*
 * Stateless remote EJB that implements MapController by passing every call to a MapControllerDAO
 * created on first use. Variant creation, selection, listing and default lookup also pass the kind
 * from getKind, which is 0 here. A subclass that overrides getKind therefore works on another set
 * of variants through the same DAO. Map lookup, properties, layers, delete and update calls pass
 * their arguments straight through.
 */
package weldalin.map.air.request;

import weldalin.common.TaskParams;
import weldalin.map.CalcVariant;
import weldalin.map.MapController;
import weldalin.map.MapKey;
import weldalin.map.dao.MapControllerDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Properties;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(MapController.class)
public class MapControllerBean implements MapController {
	private MapControllerDAO dao;

	protected MapControllerDAO getDAO() {
		if (dao == null)
			dao = new MapControllerDAO();
		return dao;
	}

	/**
	 * Kind value given to the variant queries. Overriding it changes which kind those queries
	 * receive.
	 */
	protected int getKind() {
		return 0;
	}

	public CalcVariant createVariant(TaskParams params) throws DaoException {
		return getDAO().createVariant(getKind(), params);
	}

	public CalcVariant selectVariant(TaskParams params, CalcVariant variant)
			throws DaoException {
		return getDAO().selectVariant(getKind(), params, variant);
	}

	public void deleteVariant(CalcVariant cv) throws DaoException {
		getDAO().deleteVariant(cv);
	}

	public CalcVariant getDefaultVariant(TaskParams params) throws DaoException {
		return getDAO().getDefaultVariant(getKind(), params);
	}

	public int findMap(MapKey params) throws DaoException {
		return getDAO().findMap(params);
	}

	public Properties getProperties(int id) throws DaoException {
		return getDAO().getProperties(id);
	}

	public List<CalcVariant> getVariants(TaskParams params) throws DaoException {
		return getDAO().getVariants(getKind(), params);
	}

	/**
	 * A layer can be addressed either by numeric map ID or by an nuCode string, and each form goes
	 * to the matching DAO overload.
	 */
	@Override
	public void setLayer(int mapId, String name, Object arrayData)
			throws DaoException {
		getDAO().setLayer(mapId, name, arrayData);
	}

	@Override
	public Object getLayer(int mapId, String name) throws DaoException {
		return getDAO().getLayer(mapId, name);
	}

	@Override
	public Object getLayer(String nuCode, String name) throws DaoException {
		return getDAO().getLayer(nuCode, name);
	}

	@Override
	public void setLayer(String nuCode, String name, Object data) throws DaoException {
		getDAO().setLayer(nuCode, name, data);
	}

	@Override
	public void setProperties(CalcVariant calcVariant, byte[] byteArray) throws DaoException {
		getDAO().setProperties(calcVariant,byteArray);		
	}

	public void updateVariant(CalcVariant cv) throws DaoException {
		getDAO().updateVariant(cv);
	}
}
