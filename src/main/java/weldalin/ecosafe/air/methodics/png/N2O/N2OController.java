package weldalin.ecosafe.air.methodics.png.N2O;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Методика расчета массового выброса парниковых газов при производстве азотной кислоты,
 * капролактама, глиоксаля и глиоксиловой кислоты
 */
public interface N2OController extends IMethodicsDAO {

}
