/*
 * Shows nature users in a tree and lets the user create, edit, delete, reorder and re-parent them,
 * and search the tree by label. The tree model is rooted in an NuRootNode built from parentNu, the
 * controller, the initial list and the task shell's region list. A selection listener cuts any
 * multi-selection down to siblings of the lead node and then refreshes the toolbar, and the move
 * methods and updateActions depend on that. New and edited users go through a modal NatureUserDlg.
 * Deletion and re-parenting call the controller first and change the tree only when that call does
 * not throw.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.regions.client.view.NuRootNode;

import and.finder.FindParams;
import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.TreeFinder;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Finder is served by a TreeFinder over the tree, and ActionListener dispatches the toolbar
 * buttons by their action command strings.
 */
public class TreeNuPanel extends JPanel implements Finder, ActionListener {	
	
	/**
	 * Action command strings set on toolbar buttons and compared in actionPerformed; the new
	 * button uses its own listener that opens a popup instead.
	 */
	private static final String REMOVE_NU = "removeNu";
	private static final String NEW_NU = "newNu";
	private static final String FIND = "find";
	private static final String EDIT_NU = "editNu";
	private static final String MOVE_UP = "moveUp";
	private static final String MOVE_DOWN = "moveDown";
	private static final String MOVE_LEFT = "moveLeft";
	private static final String MOVE_RIGHT = "moveRight";

	private static final long serialVersionUID = 1L;
	private JButton newButton;
	private TaskShell taskShell;
	/**
	 * Taken from the task shell in the constructor; used for removal, updates and loading full
	 * NatureUser records by id.
	 */
	private NatureUserController nuController;
	private JToolBar toolBar;
	private JTree treeNu;
	private JButton editButton;
	private JButton removeButton;
	private JButton findButton;
	/**
	 * Initial data handed to NuRootNode when the model is built.
	 */
	private List<INatureUser> list;
	/**
	 * When non-null, the root is shown and this user can never be removed, as both deleteNu and
	 * updateActions compare against it by reference.
	 */
	private INatureUser parentNu;
	private FindPanel findPanel;
	/**
	 * Created on the first find call and kept for all later searches.
	 */
	private Finder finder;
	private JButton upButton;
	private JButton downButton;
	private JButton leftButton;
	private JButton rightButton;
	private JButton expandButton;
	private JButton collapseButton;
	/**
	 * Built once and reused; newSubNuItem is kept in a field so its enabled state can be reset
	 * each time the menu opens.
	 */
	private JPopupMenu newNuPopupMenu;
	private JMenuItem newSubNuItem;
	
	/**
	 * Inner class so its constructor can read the outer fields; it must only be created after the
	 * panel's constructor has assigned them.
	 */
	private class TreeNuModel extends DefaultTreeModel {
		private static final long serialVersionUID = 1L;

		public TreeNuModel() {
			super(new NuRootNode(parentNu, nuController, list, taskShell.getRegionsList()));
		}
	}

	/**
	 * Fields are assigned before initialize() because building the tree reads parentNu, list,
	 * nuController and taskShell.
	 */
	public TreeNuPanel(TaskShell taskShell, INatureUser parentNu, List<INatureUser> list) {
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.taskShell = taskShell;
		this.nuController = taskShell.getNatureUserController();
		this.parentNu = parentNu;
		this.list = list;
		initialize();
		getTreeNu().requestFocus();
	}

	private void initialize() {
		setLayout(new BorderLayout());
		add(getToolBar(), BorderLayout.NORTH);
		add(new JScrollPane(getTreeNu()), BorderLayout.CENTER);
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getNewButton());
			toolBar.add(getEditButton());
			toolBar.add(getRemoveButton());
			toolBar.addSeparator();
			toolBar.add(getFindButton());
			toolBar.addSeparator();
			toolBar.add(getUpButton());
			toolBar.add(getDownButton());
			toolBar.add(getLeftButton());
			toolBar.add(getRightButton());
			toolBar.addSeparator();
			toolBar.add(getExpandButton());
			toolBar.add(getCollapseButton());
		}
		return toolBar;
	}

	public JTree getTreeNu() {
		if (treeNu == null) {
			// Anonymous JTree that pads every side to at least 2 pixels, so nodes do not touch the
			// scroll pane edge.
			treeNu = new JTree() {
				private static final long serialVersionUID = 1L;

				@Override
				public Insets getInsets() {					
					Insets result = super.getInsets();
					result.left = Math.max(2, result.left);
					result.right = Math.max(2, result.right);
					result.top = Math.max(2, result.top);
					result.bottom = Math.max(2, result.bottom);
					return result;
				}
			};
			// Without a parent user the root node is hidden and its children appear as top-level
			// entries.
			treeNu.setRootVisible(parentNu != null);
			treeNu.setModel(new TreeNuModel());
			// The tree starts fully expanded.
			Utils.expandTree(treeNu);
			treeNu.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {								

				public void valueChanged(TreeSelectionEvent e) {
					// A null lead path means the selection was cleared; neither trimming nor
					// button refresh happens then.
					TreePath newPath = e.getNewLeadSelectionPath();
					if(newPath != null) {						
						TreePath parentPath = newPath.getParentPath();
						if(parentPath != null) {
							// keep only the selected nodes that share the lead node's parent
							TreePath[] paths = treeNu.getSelectionPaths();
							int l = paths.length;
							// Counts how many selected paths share the lead's parent. Example: A
							// and B under P are selected, then C under Q is ctrl-clicked; the
							// lead's parent is Q, so l drops from 3 to 1.
							for(int i = 0; i < paths.length; i++) {
								if(!parentPath.equals(paths[i].getParentPath())) {
									l--;
								}
							}
							if(l != paths.length) {
								TreePath[] newPaths = new TreePath[l];
								l = 0;
								for(int i = 0; i < paths.length; i++) {
									if(parentPath.equals(paths[i].getParentPath())) {
										newPaths[l++] = paths[i];
									}
								}
								// Replacing the selection fires this listener again, but then
								// every path shares the parent, so no further trimming happens.
								treeNu.setSelectionPaths(newPaths);
							}
						}
						// Runs after trimming, so the move buttons are judged on a set of
						// siblings.
						updateActions();
					}					
				}
				
			});
			treeNu.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					// Ctrl+F opens the same find panel as the toolbar button.
					if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_F) {
						showFindPanel();
					}
				}
			});
		}
		return treeNu;
	}

	protected JButton getNewButton() {
		if (newButton == null) {
			newButton = new JButton("");
			newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			newButton.setHorizontalTextPosition(SwingConstants.CENTER);
			newButton.setIcon(EcoResources.getInstance().getIcon("nu_add.png"));
			newButton.setToolTipText("Новое предприятие");
			newButton.setRolloverEnabled(true);
			newButton.setFocusable(false);
			newButton.addActionListener(new ActionListener() {				
				
				public void actionPerformed(ActionEvent evt) {
				    showNewNuMenu();				    
				}
				
			});
		}
		return newButton;
	}

	protected void showNewNuMenu() {							
		// Opens the menu directly below the new button.
		getNewNuPopupMenu().show(newButton, 0, newButton.getHeight());
	}

	private JPopupMenu getNewNuPopupMenu() {
		if(newNuPopupMenu == null) {
			newNuPopupMenu = createNewNuMenu();
		}
		// Re-evaluated on every opening: adding a sub-unit needs a selected node that yields a
		// NatureUser.
		newSubNuItem.setEnabled(getNatureUser() != null);
		return newNuPopupMenu;
	}

	protected JPopupMenu createNewNuMenu() {		
		JPopupMenu menu = new JPopupMenu();
		menu.add(createNewNuItem());	
		newSubNuItem = createNewSubNuItem();
		menu.add(newSubNuItem);	
		return menu;
	}

	private JMenuItem createNewNuItem() {
		JMenuItem item = new JMenuItem("Новое предприятие");		
		item.addActionListener(new ActionListener() {			
			
			public void actionPerformed(ActionEvent e) {
				// Adds the new user as a sibling of the selected node, or at the top level when
				// nothing is selected.
				newNu(getParentNode());				
			}
		});
		return item;
	}

	private JMenuItem createNewSubNuItem() {
		JMenuItem item = new JMenuItem("Как подразделение");		
		item.setToolTipText("<html>Добавление нового подразделения<br>выбранного предприятия</html>");
		item.addActionListener(new ActionListener() {			
			
			public void actionPerformed(ActionEvent e) {
			    // Adds the new user as a child of the selected node.
			    newNu(getSelectedNode());				
			}
		});
		return item;
	}

	protected JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton("");
			editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			editButton.setHorizontalTextPosition(SwingConstants.CENTER);
			editButton.setIcon(new ImageIcon(this.getClass().getResource("/weldalin/resources/nu_edit.png")));
			editButton.setToolTipText("Данные предприятия");
			editButton.setRolloverEnabled(true);
			editButton.setActionCommand(EDIT_NU);
			editButton.addActionListener(this);
			// Edit, remove and the four move buttons start disabled until updateActions enables
			// them for a selection.
			editButton.setEnabled(false);
			editButton.setFocusable(false);
		}
		return editButton;
	}

	protected JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton("");
			removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
			removeButton.setIcon(new ImageIcon(this.getClass().getResource("/weldalin/resources/nu_remove.png")));
			removeButton.setToolTipText("Удаление предприятия");
			removeButton.setRolloverEnabled(true);
			removeButton.setActionCommand(REMOVE_NU);
			removeButton.addActionListener(this);
			removeButton.setEnabled(false);
			removeButton.setFocusable(false);
		}
		return removeButton;
	}

	private JButton getFindButton() {
		if (findButton == null) {
			findButton = new JButton("");
			findButton.setIcon(new ImageIcon(this.getClass().getResource(
					"/weldalin/resources/find.png")));
			findButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			findButton.setHorizontalTextPosition(SwingConstants.CENTER);
			findButton.setToolTipText("Поиск");
			findButton.setRolloverEnabled(true);
			findButton.setActionCommand(FIND);
			findButton.addActionListener(this);
			findButton.setFocusable(false);
		}
		return findButton;
	}

	private JButton getUpButton() {
		if (upButton == null) {
			upButton = new JButton("");			
			upButton.setToolTipText("Переместить вверх");
			upButton.setIcon(new ImageIcon(this.getClass().getResource("/weldalin/resources/arrow_up.png")));
			upButton.setActionCommand(MOVE_UP);
			upButton.addActionListener(this);
			upButton.setEnabled(false);
			upButton.setFocusable(false);
		}
		return upButton;
	}

	private JButton getDownButton() {
		if (downButton == null) {
			downButton = new JButton("");			
			downButton.setToolTipText("Переместить вниз");
			downButton.setIcon(new ImageIcon(this.getClass().getResource("/weldalin/resources/arrow_down.png")));
			downButton.setActionCommand(MOVE_DOWN);
			downButton.addActionListener(this);
			downButton.setEnabled(false);
			downButton.setFocusable(false);
		}
		return downButton;
	}

	private JButton getLeftButton() {
		if (leftButton == null) {
			leftButton = new JButton("");			
			leftButton.setToolTipText("Переместить на верхний уровень");
			leftButton.setIcon(new ImageIcon(this.getClass().getResource("/weldalin/resources/arrow_left.png")));
			leftButton.setActionCommand(MOVE_LEFT);
			leftButton.addActionListener(this);
			leftButton.setEnabled(false);
			leftButton.setFocusable(false);
		}
		return leftButton;
	}

	private JButton getRightButton() {
		if (rightButton == null) {
			rightButton = new JButton("");			
			rightButton.setToolTipText("Переместить в подразделения на уровень вниз");
			rightButton.setIcon(new ImageIcon(this.getClass().getResource("/weldalin/resources/arrow_right.png")));
			rightButton.setActionCommand(MOVE_RIGHT);
			rightButton.addActionListener(this);
			rightButton.setEnabled(false);
			rightButton.setFocusable(false);
		}
		return rightButton;
	}

	private JButton getExpandButton() {
		if (expandButton == null) {
			Action expandAction = new EcosafeBaseAction("tree_expand") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					Utils.expandTree(treeNu);
				}
			};
			expandButton = new JButton(expandAction);
			// Clears any text the action supplies so the button matches the icon-only toolbar.
			expandButton.setText("");
			expandButton.setFocusable(false);
		}
		return expandButton;
	}

	private JButton getCollapseButton() {
		if (collapseButton == null) {
			Action collapseAction = new EcosafeBaseAction("tree_collapse") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					Utils.collapseTree(treeNu);
				}
			};
			collapseButton = new JButton(collapseAction);
			collapseButton.setText("");
			collapseButton.setFocusable(false);
		}
		return collapseButton;
	}

	/**
	 * Built the first time only, placed at the bottom of the panel, and laid out via revalidate;
	 * later calls just show it and focus it again.
	 */
	protected void showFindPanel() {
		if(findPanel == null) {
			findPanel = new FindPanel(this);
			// Incremental search updates the match while typing, and wrap search restarts from the
			// top after the last match.
			findPanel.setIncremental(true);
			findPanel.setWrapSearch(true);
			add(findPanel, BorderLayout.SOUTH);
			revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	/**
	 * The dialog is owned by whichever Frame or Dialog contains this panel, and opens with no
	 * existing user, which makes it a create dialog.
	 */
	protected void newNu(NuBaseNode parent) {		
		Window w = SwingUtilities.getWindowAncestor(this);
		NatureUserDlg dlg;
		if(w instanceof Frame) dlg = new NatureUserDlg(((Frame)w), null, taskShell);
		else dlg = new NatureUserDlg(((Dialog)w), null, taskShell);
		// Pre-fills the region currently selected in the region list, when there is one.
		if(taskShell.getRegionsList() != null) dlg.addRegion(taskShell.getRegionsList().getSelectedRegion());
		// The owner id comes from the parent node's user; a root without a user leaves the owner
		// unset, creating a top-level user.
		if(parent != null) {
			INatureUser owner = parent.getNatureUser();
			if(owner != null) {
				dlg.setOwnerId(owner.getId());
			}
		}
		// Modal; execution resumes here after the dialog closes.
		dlg.setVisible(true);
		if(dlg.isOk()) {			
			// The tree is changed only on OK: the new node is appended under parent, that subtree
			// is reloaded, and the node is selected.
			NuTreeNode node = new NuTreeNode(parent, dlg.getNatureUser());
			parent.add(node);
			((DefaultTreeModel) treeNu.getModel()).reload(parent);
			selectNode(node);
		}		
		treeNu.requestFocus();
	}

	protected void editNu() {
		// May load a full record through the controller when the node holds a different
		// INatureUser implementation; with no selection nothing happens.
		NatureUser natureUser = getNatureUser();
		if(natureUser == null) return;
		Window w = SwingUtilities.getWindowAncestor(this);
		NatureUserDlg dlg;
		if(w instanceof Frame) dlg = new NatureUserDlg(((Frame)w), natureUser, taskShell);
		else dlg = new NatureUserDlg(((Dialog)w), natureUser, taskShell);
		dlg.setVisible(true);
		if(dlg.isOk()) {
			NatureUser nu = dlg.getNatureUser();
			NuBaseNode node = getSelectedNode();
 			node.setNatureUser(nu);
			((DefaultTreeModel) treeNu.getModel()).reload(node.getParent());
			selectNode(node);
		}		
		treeNu.requestFocus();
	}

	private void selectNode(TreeNode node) {
		// Builds the root-to-node path from the model; setting the selection fires the listener,
		// which refreshes the buttons.
		TreeNode[] p = ((DefaultTreeModel)treeNu.getModel()).getPathToRoot(node);
		TreePath path = new TreePath(p);
		treeNu.getSelectionModel().setSelectionPath(path);
	}

	/**
	 * Multi-node form used by the move methods to reselect every moved node in its new place.
	 */
	private void selectNode(TreeNode[] nodes) {
		TreePath[] paths = new TreePath[nodes.length];
		for(int i = 0; i < nodes.length; i++) {
			TreeNode[] p = ((DefaultTreeModel)treeNu.getModel()).getPathToRoot(nodes[i]);
			paths[i] = new TreePath(p);
		}
		treeNu.getSelectionModel().setSelectionPaths(paths);
	}



	protected void deleteNu() {
		NuBaseNode node = getSelectedNode();
		if(node != null) {
			INatureUser nu = node.getNatureUser();		
			// The panel's own parent user, shown as the root, cannot be deleted from here.
			if (nu != null && nu != parentNu) {
				if(JOptionPane.showConfirmDialog(this, "Удалить предприятие - " + nu.getName() + " и все его данные?", "Удаление предприятия", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// Wait cursor on the tree while the controller works; the finally block
					// restores it even if removal throws.
					treeNu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						// Users with children need a second confirmation, which lists each child
						// returned by getChilds; declining it deletes nothing.
						if(nu.isExistsChilds()) {
							StringBuffer message = new StringBuffer("Предприятие имеет подразделения:<br>");
							message.append("<i>");
							for(INatureUser child:nu.getChilds()) {
								message.append(child.getName());
								message.append("<br>");
							}
							message.append("</i><br>");
							message.append("<b>Будут удалены все подразделения всех подчиненных уровней!!!</b><br><br>");
							// JOptionPane renders the message as HTML because the whole string is
							// wrapped in html tags.
							if(JOptionPane.showConfirmDialog(this, "<html>" + message + "Удалить предприятие - " + nu.getName() + " и все его подразделения?</html>", "Удаление предприятия", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								removeNu(node);
							}
						}
						else {
							removeNu(node);
						}
					}
					finally {
						treeNu.setCursor(Cursor.getDefaultCursor());
					}
				}				
			}
		}
	}

	/**
	 * The controller removal runs first; the tree is changed only if it succeeds. On
	 * WeldalinException the node stays in place and the error is shown.
	 */
	protected void removeNu(NuBaseNode node) {		
		try {
			nuController.removeNatureUser(node.getNatureUser().getId());
			NuBaseNode parent = (NuBaseNode)node.getParent();
			parent.remove(node);			
			((DefaultTreeModel) treeNu.getModel()).reload(parent);
			// Selection moves to the parent because the removed node no longer exists.
			selectNode(parent);
		}		
		catch (WeldalinException e) {
			taskShell.showError(e);
		}						
	}

	/**
	 * Returns the selected node's parent, or the root when nothing is selected or the selected
	 * node is the root itself.
	 */
	private NuBaseNode getParentNode() {
		TreePath path = treeNu.getSelectionPath();
		if(path != null) {
			TreeNode node = (TreeNode)path.getLastPathComponent(); 
			if(node.getParent() != null) {
				return (NuBaseNode)node.getParent();
			}
		}
		return (NuBaseNode)treeNu.getModel().getRoot();
	}

	/**
	 * Uses the first selected path; with a multi-selection the other paths are ignored here.
	 */
	private NuBaseNode getSelectedNode() {
		TreePath path = treeNu.getSelectionPath();
		if(path != null) {
			return (NuBaseNode)path.getLastPathComponent();
		}
		return null;
	}
	
	private INatureUser getSelectedNatureUser() {
		NuBaseNode node = getSelectedNode();
		if(node != null) {
			return node.getNatureUser();
		}
		return null;
	}

	/**
	 * Turns the selected node's INatureUser into a full NatureUser, fetching it by id from the
	 * controller when the node holds another implementation.
	 */
	private NatureUser getNatureUser() {
		INatureUser nu = getSelectedNatureUser();
		if(nu == null)
			return null;
		if(nu instanceof NatureUser) {
			return (NatureUser)nu;
		}
		return nuController.findNatureUser(nu.getId());
	}

	public boolean find(FindParams findParams) {
		return getFinder().find(findParams);
	}

	public boolean incrementalFind(FindParams findParams) {
		return getFinder().incrementalFind(findParams);
	}

	private Finder getFinder() {
		if(finder == null) {
			finder = new TreeFinder(treeNu);
		}
		return finder;
	}

	/**
	 * Moves the selected siblings up one level, placing them right after their former parent in
	 * the grandparent. The local parentNu shadows the field and holds the grandparent's user.
	 */
	private void moveLeft() {
		TreePath[] nodes = treeNu.getSelectionPaths(); 
		if(nodes != null && nodes.length > 0) {
			NuBaseNode node = (NuBaseNode)nodes[0].getLastPathComponent();
			NuBaseNode parent = (NuBaseNode)node.getParent();
			if(parent != null) {
				NuBaseNode parent2 = (NuBaseNode)parent.getParent();					
				if(parent2 != null) {
					INatureUser parentNu = parent2.getNatureUser();
					// Insertion starts after the parent's own position in the grandparent.
					int pind = parent2.getIndex(parent);
					// TreeMap sorts the selection by child index, so the moved nodes keep their
					// relative order.
					TreeMap<Integer, NuBaseNode> map = new TreeMap<Integer, NuBaseNode>();
					for(int n = 0; n < nodes.length; n++) {
						node = (NuBaseNode)nodes[n].getLastPathComponent();
						int i = parent.getIndex(node);
						map.put(i, node);
					}
					Integer[] index = new Integer[map.size()];
					index = map.keySet().toArray(index);
					TreeNode[] treeNodes = new TreeNode[index.length];
					for(int n = 0; n < index.length; n++) {
						Integer i = index[n];
						node = map.get(i);
						INatureUser inu = node.getNatureUser();
						NatureUser nu = inu instanceof NatureUser ? (NatureUser)inu : nuController.findNatureUser(inu.getId()); 
						// A grandparent without a user (the root) makes the moved users top level,
						// with a null owner.
						nu.setOwnerId(parentNu != null ? parentNu.getId() : null);
						try {
							nuController.update(nu);										
							parent.remove(node);
							// Pre-increment places each node after the one moved before it.
							// Example: P is at index 2 and children at 1 and 3 are selected; they
							// land at 3 and 4, right after P.
							parent2.insert((NuTreeNode) node, ++pind);
						}
						catch (WeldalinException e) {
							taskShell.showError(e);
						}									
						// A node whose update failed stays under its old parent but is still
						// reselected there.
						treeNodes[n] = node;
					}							
					((DefaultTreeModel) treeNu.getModel()).reload(parent2);
					selectNode(treeNodes);
				}
			}
		}					
	}

	/**
	 * Moves the selected siblings into the sibling just above the topmost selected node, appended
	 * to its children in index order.
	 */
	private void moveRight() {
		TreePath[] nodes = treeNu.getSelectionPaths(); 
		if(nodes != null && nodes.length > 0) {
			NuBaseNode node = (NuBaseNode)nodes[0].getLastPathComponent();
			NuBaseNode parent = (NuBaseNode)node.getParent();
			if(parent != null) {				
				TreeMap<Integer, NuBaseNode> map = new TreeMap<Integer, NuBaseNode>();
				for(int n = 0; n < nodes.length; n++) {
					node = (NuBaseNode)nodes[n].getLastPathComponent();
					int i = parent.getIndex(node);
					// Any selected node in first position has no sibling above it, so the whole
					// move is cancelled.
					if(i == 0) {
						return;
					}
					map.put(i, node);
				}
				Integer[] index = new Integer[map.size()];
				index = map.keySet().toArray(index);
				TreeNode[] treeNodes = new TreeNode[index.length];
				// Chosen before any removal, so its index is still valid. Example: with X(0),
				// A(1), Y(2), B(3) and A, B selected, both go under X and Y stays.
				NuBaseNode newParent = (NuBaseNode)parent.getChildAt(index[0] - 1);	
				INatureUser parentNu = newParent.getNatureUser();
				for(int n = 0; n < index.length; n++) {
					Integer i = index[n];
					node = map.get(i);
					INatureUser inu = node.getNatureUser();
					NatureUser nu = inu instanceof NatureUser ? (NatureUser)inu : nuController.findNatureUser(inu.getId()); 
					nu.setOwnerId(parentNu != null ? parentNu.getId() : null);
					try {
						nuController.update(nu);										
						parent.remove(node);
						// The tree changes only after the controller accepted the new owner id.
						newParent.add((NuTreeNode) node);
					}
					catch (WeldalinException e) {
						taskShell.showError(e);
					}									
					treeNodes[n] = node;
				}							
				((DefaultTreeModel) treeNu.getModel()).reload(parent);
				selectNode(treeNodes);			}
		}		
	}

	/**
	 * Shifts every selected sibling up one place by index. Only the tree order changes, with no
	 * controller call.
	 */
	private void moveUp() {
		TreePath[] nodes = treeNu.getSelectionPaths(); 
		if(nodes != null && nodes.length > 0) {
			NuBaseNode node = (NuBaseNode)nodes[0].getLastPathComponent();
			NuBaseNode parent = (NuBaseNode)node.getParent();
			if(parent != null) {				
				TreeMap<Integer, NuBaseNode> map = new TreeMap<Integer, NuBaseNode>();
				for(int n = 0; n < nodes.length; n++) {
					node = (NuBaseNode)nodes[n].getLastPathComponent();
					int i = parent.getIndex(node);
					// If any selected node is already first, nothing moves, so the block keeps its
					// shape.
					if(i == 0) {
						return;
					}
					map.put(i, node);
				}
				Integer[] index = new Integer[map.size()];
				index = map.keySet().toArray(index);
				TreeNode[] treeNodes = new TreeNode[index.length];
				// Ascending order keeps indices valid. Example: selected 1 and 2 become 0 and 1;
				// selected 1 and 3 become 0 and 2.
				for(int n = 0; n < index.length; n++) {
					Integer i = index[n];
					node = map.get(i);
					parent.remove(node);
					parent.insert((NuTreeNode) node, i - 1);
					treeNodes[n] = node;
				}							
				((DefaultTreeModel) treeNu.getModel()).reload(parent);
				selectNode(treeNodes);
			}
		}
	}

	/**
	 * Shifts every selected sibling down one place by index, again without any controller call.
	 */
	private void moveDown() {
		TreePath[] nodes = treeNu.getSelectionPaths(); 
		if(nodes != null && nodes.length > 0) {
			NuBaseNode node  = (NuBaseNode)nodes[0].getLastPathComponent();
			NuBaseNode parent = (NuBaseNode)node.getParent();
			if(parent != null) {				
				TreeMap<Integer, NuBaseNode> map = new TreeMap<Integer, NuBaseNode>();
				for(int n = 0; n < nodes.length; n++) {
					node = (NuBaseNode)nodes[n].getLastPathComponent();
					int i = parent.getIndex(node);
					if(i == parent.getChildCount() - 1) {
						return;
					}
					map.put(i, node);
				}
				Integer[] index = new Integer[map.size()];
				index = map.keySet().toArray(index);
				TreeNode[] treeNodes = new TreeNode[index.length];
				// Descending order moves the lowest node first, so earlier moves do not shift
				// later ones. Example: of 5 children, 3 goes to 4, then 2 goes to 3.
				for(int n = index.length - 1; n >= 0; n--) {
					Integer i = index[n];
					node = map.get(i);
					parent.remove(node);
					parent.insert((NuTreeNode) node, i + 1);
					treeNodes[n] = node;
				}							
				((DefaultTreeModel) treeNu.getModel()).reload(parent);
				selectNode(treeNodes);
			}
		}
	}

	/**
	 * Enables the buttons from the first selected node and its parent, then checks every selected
	 * path against that same parent, which relies on the listener having trimmed the selection to
	 * siblings.
	 */
	private void updateActions() {
		boolean rightButtonEnabled = false;
		boolean leftButtonEnabled = false;
		boolean downButtonEnabled = false;
		boolean upButtonEnabled = false;
		boolean removeButtonEnabled = false;
		boolean editButtonEnabled = false;
		NuBaseNode node = getSelectedNode();
		if(node != null) {
			NuBaseNode parent = (NuBaseNode)node.getParent();
			INatureUser nu = node.getNatureUser();
			editButtonEnabled = nu != null;
			// Edit needs a user; remove also excludes the panel's parent user, matching the guard
			// in deleteNu.
			removeButtonEnabled = nu != null && nu != parentNu; 
			if(parent != null) {
				int i = parent.getIndex(node);
				downButtonEnabled = i < parent.getChildCount() - 1;
				upButtonEnabled = i > 0;
				rightButtonEnabled = i > 0;
				TreePath[] nodes = treeNu.getSelectionPaths();
				// One selected node in the last position disables down, and one in the first
				// position disables up and right, matching the early returns in the move methods.
				for(int n = 0; n < nodes.length; n++) {
					node = (NuBaseNode)nodes[n].getLastPathComponent();
					i = parent.getIndex(node);
					if(i == parent.getChildCount() - 1) {
						downButtonEnabled = false;
					}
					else if(i == 0) {
						upButtonEnabled = false;
						rightButtonEnabled = false;
					}
				}
				// Moving left needs a grandparent to receive the nodes.
				leftButtonEnabled = parent.getParent() != null;
			}
		}
		getRightButton().setEnabled(rightButtonEnabled);
		getLeftButton().setEnabled(leftButtonEnabled);
		getDownButton().setEnabled(downButtonEnabled);
		getUpButton().setEnabled(upButtonEnabled);
		getRemoveButton().setEnabled(removeButtonEnabled);
		getEditButton().setEnabled(editButtonEnabled);
	}

	public void actionPerformed(ActionEvent e) {
		// Wait cursor for the whole command; finally restores it even if the command throws.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The command strings are distinct, so at most one branch runs for each event.
			if(MOVE_RIGHT.equals(e.getActionCommand())) {
				moveRight();
			}
			else if(MOVE_LEFT.equals(e.getActionCommand())) {
				moveLeft();
			}
			if(MOVE_DOWN.equals(e.getActionCommand())) {
				moveDown();
			}
			if(MOVE_UP.equals(e.getActionCommand())) {
				moveUp();
			}
			if(FIND.equals(e.getActionCommand())) {
				showFindPanel();
			}
			if(EDIT_NU.equals(e.getActionCommand())) {
				editNu();
			}
			if(NEW_NU.equals(e.getActionCommand())) {
				newNu(getParentNode());
			}
			if(REMOVE_NU.equals(e.getActionCommand())) {
				deleteNu();
			}			
		}
		finally {
			setCursor(Cursor.getDefaultCursor());
		}		
	}

}
