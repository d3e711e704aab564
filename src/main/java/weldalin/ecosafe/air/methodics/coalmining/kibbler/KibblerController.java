package weldalin.ecosafe.air.methodics.coalmining.kibbler;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import java.util.List;

/**
 * Adds to the methodics DAO access to the kibbler kinds and to the controller that edits them.
 */
public interface KibblerController extends IMethodicsDAO {
   List<KibblerKind> getKibblerKindList();
   KibblerKindController getKibblerKindController();
}
