// Stand-in for the and library's Swing component TreeFinder: finds a text among the nodes of a tree, closed ones too, and selects the node.
package and.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import and.finder.FindParams;
import and.finder.Finder;

/**
 * Goes through the nodes depth first, from the root (scope 0) or from the selected node: past it
 * for a forward search, backwards for direction -1, the node itself included for an incremental
 * search; with wrapping the search goes round once. A found node is opened to, selected and
 * scrolled into view.
 */
public class TreeFinder implements Finder {

	private final JTree tree;

	public TreeFinder(JTree tree) {
		this.tree = tree;
	}

	public boolean find(FindParams findParams) {
		return search(findParams, findParams.getDirection());
	}

	public boolean incrementalFind(FindParams findParams) {
		return search(findParams, 0);
	}

	private boolean search(FindParams p, int direction) {
		if (p.getFindText() == null || p.getFindText().length() == 0) {
			return false;
		}
		List<TreePath> paths = new ArrayList<TreePath>();
		TreeModel model = tree.getModel();
		if (model == null || model.getRoot() == null) {
			return false;
		}
		collect(model, new TreePath(model.getRoot()), paths);
		if (!tree.isRootVisible()) {
			paths.remove(0);
		}
		int total = paths.size();
		if (total == 0) {
			return false;
		}
		boolean backward = direction < 0;
		int start;
		TreePath current = tree.getLeadSelectionPath();
		int at = current == null ? -1 : paths.indexOf(current);
		if (p.getScope() == FindParams.SCOPE_ALL || at < 0) {
			start = backward ? total - 1 : 0;
		} else {
			start = at + (direction > 0 ? 1 : direction < 0 ? -1 : 0);
		}
		int step = backward ? -1 : 1;
		for (int n = 0; n < total; n++) {
			int i = start + n * step;
			if (i < 0 || i >= total) {
				if (!p.isWrapSearch()) {
					return false;
				}
				i = ((i % total) + total) % total;
			}
			TreePath path = paths.get(i);
			Object node = path.getLastPathComponent();
			String text = tree.convertValueToText(node, false, false, model.isLeaf(node), -1, false);
			if (p.matches(text)) {
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
				return true;
			}
		}
		return false;
	}

	private static void collect(TreeModel model, TreePath path, List<TreePath> out) {
		out.add(path);
		Object node = path.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++) {
			collect(model, path.pathByAddingChild(model.getChild(node, i)), out);
		}
	}
}
