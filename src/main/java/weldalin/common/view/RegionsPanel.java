/*
 * Shows the regions as a tree with a hidden root, built from the controller and the region list
 * starting at the list's minimum level. Selecting a node fires a "region" property change that
 * carries the node's region. When the tree gains focus, the panel marks itself active, shows a
 * blue etched border and notifies its ActivePanelListeners. setRegion selects a region by its code
 * and scrolls to it. The tree is created in the constructor, and the methods that read regionTree
 * directly rely on that.
 */
package weldalin.common.view;

import weldalin.common.RegionsList;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.regions.client.view.BaseRegNode;
import weldalin.ecosafe.regions.client.view.RegTreeNode;
import weldalin.ecosafe.regions.client.view.RegsRootNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class RegionsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTree regionTree;

	private RegionController regionController;

	private RegionsList regionsList;

	private boolean active;

	private Border activeBorder;

	private Border inactiveBorder;

	public RegionsPanel(RegionController regController, RegionsList regsList) {
		this.regionController = regController;
		this.regionsList = regsList;

		setLayout(new BorderLayout());
		// The scroll pane keeps at least 6 pixels of left inset around the tree.
		JScrollPane scrollPane = new JScrollPane(getRegionTree()) {
			private static final long serialVersionUID = 1L;

			@Override
			public Insets getInsets() {
				Insets result = super.getInsets();
				result.left = Math.max(result.left, 6);
				return result;

			}
		};
		add(scrollPane, BorderLayout.CENTER);
	}

	private JTree getRegionTree() {
		if (regionTree == null) {
			RegsRootNode regsRootNode = new RegsRootNode(regionController, regionsList, regionsList.getMinLevel());
			regionTree = new JTree(new DefaultTreeModel(regsRootNode));
			regionTree.setRootVisible(false);
			regionTree.setExpandsSelectedPaths(true);
			regionTree.setShowsRootHandles(true);
			regionTree.setCellRenderer(new RegionCellRenderer());

			// With the root hidden, row 0 is the first top-level region, and it is expanded and
			// selected when present. The selection listener is added after this, so the first
			// selection fires no "region" event.
			if (regionTree.getRowCount() > 0) {
				regionTree.expandRow(0);
				regionTree.setSelectionInterval(0, 0);
			}

			regionTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

				@Override
				public void valueChanged(TreeSelectionEvent e) {
					// The cast expects every node in the tree to be a BaseRegNode.
					BaseRegNode node = (BaseRegNode) e.getPath().getLastPathComponent();
					if (node != null) {
						firePropertyChange("region", null, node.getRegion());
					}

				}
			});

			regionTree.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {
					// The wait cursor stays on while listeners run and is restored in finally,
					// even if a listener throws.
					Cursor old = getCursor();
					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						setActive(true);
						fireActivePanelChanged();
					} finally {
						setCursor(old);
					}

				}

				@Override
				public void focusLost(FocusEvent e) {
				}
			});
		}
		return regionTree;
	}

	public void setRegion(String regCode) {
		RegsRootNode root = (RegsRootNode) regionTree.getModel().getRoot();
		RegTreeNode node = root.findRegion(regCode);
		// The root-to-node path from the model lets the tree scroll to the node and select it.
		// Because expandsSelectedPaths is on, selecting the node also opens its ancestors.
		TreeNode[] nodes = ((DefaultTreeModel) regionTree.getModel()).getPathToRoot(node);
		TreePath tpath = new TreePath(nodes);
		regionTree.scrollPathToVisible(tpath);
		regionTree.setSelectionPath(tpath);

	}

	public boolean isManyRegions() {
		// Counts top-level nodes, and when there is just one, also counts its children. For
		// example, one top node with 3 children gives 4 and returns true, while one top node with
		// none gives 1 and returns false.
		int childCount = regionTree.getModel().getChildCount(regionTree.getModel().getRoot());
		if (childCount == 1) {
			childCount += ((TreeNode) regionTree.getModel().getRoot()).getChildAt(0).getChildCount();
		}
		if (childCount > 1)
			return true;
		else
			return false;
	}

	public void addActivePanelListener(ActivePanelListener x) {
		listenerList.add(ActivePanelListener.class, x);
	}

	public void removeActivePanelListener(final ActivePanelListener x) {
		listenerList.remove(ActivePanelListener.class, x);
	}

	public ActivePanelListener[] getActivePanelListeners() {
		return listenerList.getListeners(ActivePanelListener.class);
	}

	protected void fireActivePanelChanged() {
		final ActivePanelEvent activePanelEvent = new ActivePanelEvent(this);
		final Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener in pairs, so the loop steps by 2 from the
		// last pair to the first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActivePanelListener.class) {
				((ActivePanelListener) listeners[i + 1]).valueChanged(activePanelEvent);
			}
		}
	}

	public void setActive(boolean b) {
		if (active != b) {
			active = b;
		}
		// The border is set on every call, even when the flag did not change.
		setBorder(active ? getActiveBorder() : getInactiveBorder());
	}

	public boolean isActive() {
		return active;
	}

	protected Border getActiveBorder() {
		if (activeBorder == null) {
			activeBorder = BorderFactory.createEtchedBorder(Color.blue, Color.blue);
		}
		return activeBorder;
	}

	protected Border getInactiveBorder() {
		if (inactiveBorder == null) {
			inactiveBorder = BorderFactory.createEtchedBorder();
		}
		return inactiveBorder;
	}

}
