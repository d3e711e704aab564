/*
 * Root of the region tree, built whole in the constructor: regions at the given level become
 * direct children, and every other region is placed by walking its path, reusing nodes found by
 * findChild and creating missing ones, so regions in any order share ancestors. A null list or
 * controller leaves the root childless.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.qualifiers.region.RegionController;

import java.util.Vector;

import javax.swing.tree.TreeNode;

public class RegsRootNode extends BaseRegNode {

	private static final String ROOT_CAPTION = "Российская федерация";

	public RegsRootNode(RegionController controller, RegionsList regionsList) {
		this(controller, regionsList, 0);
	}
	
	public RegsRootNode(RegionController controller, RegionsList regionsList, int level) {
		childs = new Vector<RegTreeNode>();
		if (regionsList != null && controller != null) {
			RegTreeNode tn;
			for (Region region : regionsList) {
				if (region.getLevel() == level) {
					if (findChild(region) == null) {
						childs.add(new RegTreeNode(this, region));
					}
				} else {
					try {
						Region[] regPath = regionsList.getRegionPath(region);
						tn = findChild(regPath[level]);
						if (tn == null) {
							tn = new RegTreeNode(this, regPath[level]);
							childs.add(tn);
						}
						for (int i = level + 1; i < regPath.length; i++) {
							RegTreeNode childTn = tn.findChild(regPath[i]);
							// A reference check skips a path entry that is the current node's own
							// region, so it is not nested under itself; a failed path lookup only
							// prints the trace and drops that region.
							if (regPath[i] != tn.getRegion()) {
								if (childTn == null) {
									childTn = new RegTreeNode(tn, regPath[i]);
									tn.add(childTn);
								}
								tn = childTn;
							}
						}
					} catch (WeldalinException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public String toString() {
		return ROOT_CAPTION;
	}
}
