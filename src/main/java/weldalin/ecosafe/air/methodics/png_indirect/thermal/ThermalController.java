/*
 * DAO contract for the thermal methodics that also gives access to the fuel-kind controller.
 */
package weldalin.ecosafe.air.methodics.png_indirect.thermal;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;

public interface ThermalController extends IMethodicsDAO {
	
	public FuelKindController getFuelKindController();

}
