package weldalin.ecosafe.air.methodics.png.biorecycleto;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Remote DAO contract for this methodics, adding nothing to IMethodicsDAO.
 */
public interface BiorecycleTOController extends IMethodicsDAO {



}
