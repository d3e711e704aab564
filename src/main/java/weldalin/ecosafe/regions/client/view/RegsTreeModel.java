/*
 * Swing tree model whose root is a RegsRootNode built at level 0 from the given controller and
 * regions list, so the whole tree exists once constructed.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.RegionsList;
import weldalin.common.qualifiers.region.RegionController;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class RegsTreeModel extends DefaultTreeModel implements TreeModel {

	private static final long serialVersionUID = 1L;

	public RegsTreeModel(RegionController controller, RegionsList regionsList) {
		super(new RegsRootNode(controller, regionsList));
	}
}
