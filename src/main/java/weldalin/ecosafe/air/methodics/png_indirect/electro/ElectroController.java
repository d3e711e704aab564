/*
 * Remote interface of the electricity methodics DAO, which adds access to a fuel-kind controller.
 */
package weldalin.ecosafe.air.methodics.png_indirect.electro;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;

public interface ElectroController extends IMethodicsDAO {
	public FuelKindController getFuelKindController();
}
