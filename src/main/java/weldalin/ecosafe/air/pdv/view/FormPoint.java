/*
 * Collects the control points stored in the map layer of the default calculation variant for the
 * given task parameters, and returns them as one flat list. Each point is stamped with the
 * pollutant code of the map key it sits under. A missing variant or layer yields null, and
 * locator, DAO and other failures are rethrown as WeldalinException.
 */
package weldalin.ecosafe.air.pdv.view;

import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.ControlPoint;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.IControlPoint;
import weldalin.map.CalcVariant;
import weldalin.map.MapController;

import and.dbcomp.dao.DaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Получение контрольных точек из слоя варианта расчета по умолчанию
 */
public class FormPoint  {
	@SuppressWarnings("unchecked")
	public List<IControlPoint> getControlPoints(TaskParams params) throws WeldalinException {
		try{
			MapController mapController = (MapController)ServiceLocatorFactory.getLocator().getService("weldalin.map.MapController");
			// A null default variant skips straight to the final return of null.
			CalcVariant p = mapController.getDefaultVariant(params);
			if(p!=null){
				// The layer is cast unchecked, so any other stored type fails on first use and is
				// rethrown as WeldalinException.
				Map<AreaPollutant,List<ControlPoint>> pointsMap = (Map<AreaPollutant,List<ControlPoint>>)mapController.getLayer(p.getId(), "control_points"); // сделать константу
				if(pointsMap!=null){
					List<IControlPoint> points  = new ArrayList<IControlPoint>();
					for(AreaPollutant ap:pointsMap.keySet()){
						List<ControlPoint> cpList = pointsMap.get(ap); 
						// A null list stored for a key throws here and ends in the generic
						// WeldalinException below.
						for(ControlPoint cp:cpList){
							// The code is set on the point object itself, so a point listed under
							// two keys keeps the code of whichever key is visited last.
							cp.setCode(ap.getPollCode());
							points.add(cp);
						}
					}
					return points;
				}
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета рассеивания");
		}catch (DaoException e) {
			throw new WeldalinException(e);
		}catch (Exception e) {
			e.printStackTrace();
			throw new  WeldalinException("Не найден сервис для расчета рассеивания");
		}
		// Reached only when either the default variant or its control-point layer is null.
		return null;
	}
}
