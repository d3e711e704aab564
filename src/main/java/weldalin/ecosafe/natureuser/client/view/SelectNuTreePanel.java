/*
 * Displays nature users as a tree rooted at a NuRootNode. The tree is built from the list the
 * controller returns for the task shell's selected regions. Multi-selection is trimmed so that all
 * selected nodes share the parent of the lead selection, and Ctrl+F opens an incremental FindPanel
 * at the bottom. The selection, filter and search methods required by SelectNuPane and Finder
 * return null or false here, or do nothing.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.regions.client.view.NuRootNode;

import and.finder.FindParams;
import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.TreeFinder;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class SelectNuTreePanel extends SelectNuPane implements Finder, ActionListener {

	private static final long serialVersionUID = -8420941418480907308L;

	private JPanel centerPanel;
	private JSplitPane splitPane;
	private JTree treeNu;
	private INatureUser parentNu;
	private List<INatureUser> nulist;
	private FindPanel findPanel;
	private TreeFinder finder;
	private JScrollPane treeScroll;

	public SelectNuTreePanel(TaskShell taskShell, NatureUserController nuController) {
		// The superclass constructor has already run initialize under JPanel's default layout.
		// This class declares no field initializers, so the fields created in that run survive.
		// After the BorderLayout is set, initialize runs again, which reloads the list and re-adds
		// the same cached center panel.
		super(taskShell, nuController);
		setLayout(new BorderLayout());
        initialize();
	}
	
	protected void initialize() {
		formNuList();
		add(getCenterPanel(), BorderLayout.CENTER);
	}
    
    /**
     * taskShell is null here, so formNuList and TreeNuModel work without a region list.
     */
    public SelectNuTreePanel(NatureUserController nuController) {
    	this(null, nuController);
    }
    
    private void formNuList() {
		// With no shell or no region list, the controller gets null regions, includingChild false,
		// and a null parent id.
		RegionsList regList = (taskShell == null) ? null : taskShell.getRegionsList();
		String[] selectedRegions = (regList == null) ? null : regList.getSelectedRegions();
    	try {
    		setNuList( 
    			getNuController()
    				.getINatureUserList(
    						selectedRegions, 
    						(regList != null) && regList.isIncludingChild(), 
    						parentNu != null ? parentNu.getId() : null)
    				);
    	} catch (WeldalinException e) {
    		// On failure the previous list is kept, which is null on the first call.
    		e.printStackTrace();
    	}
    }

    private JPanel getCenterPanel() {
    	if (centerPanel == null) {
    		centerPanel = new JPanel(new BorderLayout());
    		centerPanel.add(getSplitPanel());
    	}
    	return centerPanel;
    }
    
    private JSplitPane getSplitPanel() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setLeftComponent(new JScrollPane(getTreeNu()));
			// getInvPanel returns null, so the lower side of the split holds no component.
			splitPane.setRightComponent(getInvPanel());
		}
		return splitPane;
    }
    
    private class TreeNuModel extends DefaultTreeModel {

		private static final long serialVersionUID = 1L;

		public TreeNuModel() {
			// The root is built from the list that formNuList loaded, so formNuList must run
			// before the tree is first requested.
			super(
				new NuRootNode(
						parentNu, 
						SelectNuTreePanel.this.getNuController(), 
						SelectNuTreePanel.this.getNuList(),
						taskShell == null ? null : taskShell.getRegionsList()
				));
		}
	}
    
    private JTree getTreeNu() {
    	if (treeNu == null) {
    		
    		treeNu = new JTree() {
        		private static final long serialVersionUID = 1L;
    			@Override
    			public Insets getInsets() {
    				Insets result = super.getInsets();
    				// Guarantees at least 2 pixels of inset on every side, whatever the border
    				// supplies.
    				result.left = Math.max(2, result.left);
    				result.right = Math.max(2, result.right);
    				result.top = Math.max(2, result.top);
    				result.bottom = Math.max(2, result.bottom);
    				return result;
    			}
    		};
			treeNu.setRootVisible(true);
			treeNu.setModel(new TreeNuModel());
			// Expanding happens after the model is set, so every loaded node starts expanded.
			Utils.expandTree(treeNu);
			// keep only selected nodes that share the parent of the lead selection
			treeNu.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
				
				public void valueChanged(TreeSelectionEvent e) {
					// Example: the lead is under parent P, and the selection is A under P, B under
					// Q and C under P. Then l drops to 2 and the selection becomes A and C. The
					// resulting second event finds every path under one parent and stops. If the
					// lead is the root, it has no parent and nothing is trimmed.
					TreePath newPath = e.getNewLeadSelectionPath();
					if (newPath != null) {
						TreePath parentPath = newPath.getParentPath();
						if (parentPath != null) {
							TreePath[] paths = SelectNuTreePanel.this.treeNu.getSelectionPaths();
							int l = paths.length;
							int i = 0;
							for ( ; i < paths.length; i++) {
								if (!parentPath.equals(paths[i].getParentPath())) {
									l--;
								}
							}
							if (l != paths.length) {
								TreePath[] newPaths = new TreePath[l];
								for (l = 0, i = 0; i < paths.length; i++) {
									if (parentPath.equals(paths[i].getParentPath())) {
										newPaths[l++] = paths[i];
									}
								}
								SelectNuTreePanel.this.treeNu.setSelectionPaths(newPaths);
							}
						}
					}
				}
			});
			treeNu.addKeyListener(new KeyAdapter() {
				
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_F)) {
						showFindPanel();
					}
				}
			});
    	}
    	return treeNu;
    }
    
	protected void showFindPanel() {
		// The find panel is built and docked at SOUTH only once. Later calls just show it and
		// focus it again.
		if (findPanel == null) {
			findPanel = new FindPanel(this);
			findPanel.setIncremental(true);
			findPanel.setWrapSearch(true);
			add(findPanel, BorderLayout.SOUTH);
			revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
		
	}

	private Component getInvPanel() {
		return null;
	}

	/**
	 * Always returns null, so SelectNUDialog.getNatureUser yields null with this pane even after
	 * the select button is pressed.
	 */
	public NatureUser getNatureUser() {
		return null;
	}

	public void setRegionsList(RegionsList regions) {
		
	}

	public List<INatureUser> filtrNatureUserList(RegionsList regions)
			throws WeldalinException {
		return null;
	}

	public List<NatureUser> filtrFullNatureUserList(RegionsList regions)
			throws WeldalinException {
		return null;
	}

	public void cancel() {
		
	}

	public void saveFiltr() {
		
	}

	public void actionPerformed(ActionEvent e) {
		
	}

	/**
	 * No search is run. Both find methods report no match to the FindPanel.
	 */
	public boolean find(FindParams findParams) {
		return false;
	}

	public boolean incrementalFind(FindParams findParams) {
		return false;
	}
}
