package weldalin.ecosafe.air.methodics.png.N2Ostok;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * The interface of DAO object
 */
public interface N2OStokController extends IMethodicsDAO {}
