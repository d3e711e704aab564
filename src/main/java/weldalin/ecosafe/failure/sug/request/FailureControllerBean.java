/*
 * Stateless remote implementation of FailureController that hands map property, layer, variant and
 * map lookup requests to a MapControllerDAO. The variant methods that take TaskParams also pass
 * the fixed kind value 1, so they query and create variants within that kind. The DAO and the
 * SubstanceController are each created on first use and reused for later calls on the same bean
 * instance. DaoException from the DAO reaches the caller unchanged.
 */
package weldalin.ecosafe.failure.sug.request;

import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.ecosafe.failure.sug.FailureController;
import weldalin.ecosafe.qualifiers.SubstanceControllerBean;
import weldalin.map.CalcVariant;
import weldalin.map.MapKey;
import weldalin.map.dao.MapControllerDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Properties;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(FailureController.class)

public class FailureControllerBean implements FailureController {
	
	/**
	 * Passed by getVariants, createVariant, selectVariant and getDefaultVariant; deleteVariant and
	 * updateVariant act on the given variant without it, so changing this value moves only the
	 * first four to another set of variants.
	 */
	private static final int kind = 1;
	
	private MapControllerDAO dao;
	private SubstanceController substanceController;

	/**
	 * Created on the first call and then reused; no lock guards the null check.
	 */
	private MapControllerDAO getDAO() {
		if (dao == null)
			dao = new MapControllerDAO();
		return dao;
	}

	/**
	 * Вернуть параметры расчета для данной карты
	 */
	@Override
	public Properties getProperties(int mapId) throws DaoException {
		return getDAO().getProperties(mapId);
	}

	/**
	 * Записать параметры расчета для данной карты
	 */
	@Override
	public void setProperties(CalcVariant variant, byte[] byteArray)
			throws DaoException {
		getDAO().setProperties(variant, byteArray);
	}

	/**
	 * Получить варианты расчета для данной экспертизы
	 */
	@Override
	public List<CalcVariant> getVariants(TaskParams params) throws DaoException {
		return getDAO().getVariants(kind, params);
	}

	/**
	 * Создать новый вариант расчета для данной экспертизы
	 */
	@Override
	public CalcVariant createVariant(TaskParams params) throws DaoException {
		return getDAO().createVariant(kind, params);
	}

	/**
	 * Твердо установить вариант расчета для данной экспертизы
	 */
	@Override
	public CalcVariant selectVariant(TaskParams params, CalcVariant variant)
			throws DaoException {
		return getDAO().selectVariant(kind, params, variant);
	}

	/**
	 * Получить данные слоя карты
	 */
	@Override
	public Object getLayer(int id, String name) throws DaoException {
		return getDAO().getLayer(id, name);
	}

	/**
	 * Записать данные слоя карты
	 */
	@Override
	public void setLayer(int id, String name, Object data) throws DaoException {
		getDAO().setLayer(id, name, data);

	}

	/**
	 * Same as the id-based getLayer, but the map is named by nuCode, and the call goes to the DAO
	 * overload with matching arguments.
	 */
	public Object getLayer(String nuCode, String name) throws DaoException {
		return getDAO().getLayer(nuCode, name);
	}

	public void setLayer(String nuCode, String name, Object data)
			throws DaoException {
		getDAO().setLayer(nuCode, name, data);

	}

	/**
	 * По параметрам карты найти ее идентификатор
	 */
	public int findMap(MapKey params) throws DaoException {
		return getDAO().findMap(params);
	}

	/**
	 *  удалить вариант расчета
	 */
	public void deleteVariant(CalcVariant cv) throws DaoException {
		// Takes no kind; the variant object alone tells the DAO which record to remove.
		getDAO().deleteVariant(cv);

	}

	public void updateVariant(CalcVariant cv) throws DaoException {
		getDAO().updateVariant(cv);

	}

	@Override
	public SubstanceController getSubstanceController()
			throws ServiceLocatorException {
		// Built with new on the first call rather than fetched through a locator; later calls
		// return that same object.
		if (substanceController == null) {
			substanceController=new SubstanceControllerBean();
		}
		return substanceController;
	}

	/**
	 * Uses the same kind as the other variant methods, so the default comes from the same set that
	 * getVariants returns.
	 */
	public CalcVariant getDefaultVariant(TaskParams params) throws DaoException {
		return getDAO().getDefaultVariant(kind, params);
	}

}
