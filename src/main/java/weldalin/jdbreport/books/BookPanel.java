/*
 * Swing panel that shows a tree of report folders (Book) and reports (Report) loaded from BookDAO
 * on the left, and the selected report in a BookReportPane on the right. Tree changes such as
 * adding, removing, renaming and moving are written through BookDAO as they happen, and the
 * affected branch is then reloaded in the DefaultTreeModel. Toolbar actions reach actionPerformed,
 * which dispatches on the command string; the tree selection listener loads the chosen report and
 * recomputes which actions are enabled. Outside callers can add or remove items by "|"-separated
 * caption paths, and removals asked for while the window is visible wait until canClose succeeds.
 * Selected reports, or all reports under selected folders, can be merged into one ReportBook to
 * print or export.
 */
package weldalin.jdbreport.books;

import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.jdbreport.books.request.BookDAO;
import weldalin.jdbreport.model.AiReportBook;
import weldalin.jdbreport.view.ReportPane;

import and.dbcomp.dao.DaoException;
import and.finder.FindParams;
import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.TreeFinder;
import and.util.SortedList;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jdbreport.model.ReportBook;
import jdbreport.model.io.FileType;
import jdbreport.model.io.ReportWriter;
import jdbreport.util.Utils;
import jdbreport.view.Messages;
import jdbreport.view.ReportFileFilter;

/**
 * Visual component for editing report books
 */
public class BookPanel extends TaskPanel implements Finder {
	private static final long serialVersionUID = 1L;

	private JPanel reportPanel;
	private JPanel treePanel;
	private JSplitPane splitPane;
	private JTree tree;
	private BookDAO bookDAO;
	private DefaultMutableTreeNode rootNode;
	private BookReportPane reportPane;
	private JToolBar toolBar;
	private Action collapseAction;
	private Action expandAction;
	private Action removeAction;
	private Action newAction;
	private Action findAction;
	private Action downAction;
	private Action upAction;
	private Action leftAction;
	private Action rightAction;
	private Action newFolderAction;
	/**
	 * Lazily created TreeFinder over the tree; find and incrementalFind both delegate to it.
	 */
	private Finder finder;
	private FindPanel findPanel;
	private Action printAction;
	private Action saveAsAction;
	private Action helpAction;
	/**
	 * Caption paths whose removal removePath deferred while the window was visible; canClose
	 * drains the list and resets it to null.
	 */
	private List<String> removePathList;

	/**
	 * The layout is built here, and building the tree panel queries BookDAO, so the book list is
	 * loaded while the panel is constructed.
	 */
	public BookPanel(TaskView taskView) {
		super(taskView);
		initialize();
	}

	private void initialize() {
		this.setSize(800, 600);
		setLayout(new BorderLayout());

		splitPane = new JSplitPane();
		splitPane.setDividerSize(4);
		// The report panel starts empty; showReport adds the BookReportPane to it on the first
		// selection.
		splitPane.setRightComponent(getReportPanel());
		splitPane.setLeftComponent(getTreePanel());
		splitPane.setDividerLocation(200);
		add(splitPane, BorderLayout.CENTER);
		add(getToolBar(), BorderLayout.NORTH);
	}

	/**
	 * Every getter below creates its Action once, so the toolbar and updateActions work on the
	 * same instances and enabling an action updates its button.
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			toolBar.add(getNewFolderAction());
			toolBar.add(getNewAction());
			toolBar.add(getRemoveAction());
			toolBar.addSeparator();
			toolBar.add(getFindAction());
			toolBar.addSeparator();
			toolBar.add(getUpAction());
			toolBar.add(getDownAction());
			toolBar.add(getLeftAction());
			toolBar.add(getRightAction());
			toolBar.addSeparator();
			toolBar.add(getExpandAction());
			toolBar.add(getCollapseAction());
			toolBar.addSeparator();
			toolBar.add(getSaveAsAction());
			toolBar.add(getPrintAction());
			toolBar.add(getHelpAction());

		}
		return toolBar;
	}

	/**
	 * Actions that need a selection start disabled; updateActions enables them once a node is
	 * selected. actionPerformed dispatches on these same key strings.
	 */
	protected Action getSaveAsAction() {
		if (saveAsAction == null) {
			saveAsAction = new ReportBaseAction("saveas", this);
			saveAsAction.setEnabled(false);
		}
		return saveAsAction;
	}

	private Action getPrintAction() {
		if (printAction == null) {
			printAction = new EcosafeBaseAction("print", this);
			printAction.setEnabled(false);
		}
		return printAction;
	}

	protected Action getNewAction() {
		if (newAction == null) {
			newAction = new ReportBaseAction("add_item", this);
		}
		return newAction;
	}

	protected Action getNewFolderAction() {
		if (newFolderAction == null) {
			newFolderAction = new ReportBaseAction("add_folder", this);
		}
		return newFolderAction;
	}

	protected Action getRemoveAction() {
		if (removeAction == null) {
			removeAction = new ReportBaseAction("del_item", this);
			removeAction.setEnabled(false);
		}
		return removeAction;
	}

	private Action getFindAction() {
		if (findAction == null) {
			findAction = new EcosafeBaseAction("find", this);
		}
		return findAction;
	}

	private Action getUpAction() {
		if (upAction == null) {
			upAction = new ReportBaseAction("move_up", this);
			upAction.setEnabled(false);
		}
		return upAction;
	}

	private Action getDownAction() {
		if (downAction == null) {
			downAction = new ReportBaseAction("move_down", this);
			downAction.setEnabled(false);
		}
		return downAction;
	}

	private Action getLeftAction() {
		if (leftAction == null) {
			leftAction = new ReportBaseAction("move_left", this);
			leftAction.setEnabled(false);
		}
		return leftAction;
	}

	private Action getRightAction() {
		if (rightAction == null) {
			rightAction = new ReportBaseAction("move_right", this);
			rightAction.setEnabled(false);
		}
		return rightAction;
	}

	private Action getExpandAction() {
		if (expandAction == null) {
			expandAction = new EcosafeBaseAction("tree_expand", this);
		}
		return expandAction;
	}

	private Action getCollapseAction() {
		if (collapseAction == null) {
			collapseAction = new EcosafeBaseAction("tree_collapse", this);
		}
		return collapseAction;
	}

	private Action getHelpAction() {
		if (helpAction == null) {
			helpAction = new EcosafeBaseAction("help", this);
		}
		return helpAction;
	}

	private JPanel getTreePanel() {
		if (treePanel == null) {
			treePanel = new JPanel(new BorderLayout());
			treePanel.add(new JScrollPane(getTree()), BorderLayout.CENTER);
			treePanel.setMinimumSize(new Dimension(200, 200));
		}
		return treePanel;
	}

	/**
	 * The root is an unnamed DefaultMutableTreeNode, hidden by setRootVisible(false), whose
	 * children are the BookItems from BookDAO. The tree is built only once; later calls return the
	 * cached instance.
	 */
	private JTree getTree() {
		if (tree == null) {
			try {
				List<BookItem> books = getBookDAO().getBookList();
				rootNode = new DefaultMutableTreeNode();
				for (BookItem book : books) {
					rootNode.add(book);
				}
				tree = new JTree(rootNode) {
					private static final long serialVersionUID = 1L;
					// Pads the tree by at least 2 pixels on each side, so a look-and-feel inset of
					// 0 becomes 2 while an inset of 5 stays 5.
					public Insets getInsets() {
						Insets result = super.getInsets();
						result.left = Math.max(2,result.left);
						result.right = Math.max(2,result.right);
						result.top = Math.max(2,result.top);
						result.bottom = Math.max(2,result.bottom);
						return result;
					}
				};
				tree.setShowsRootHandles(true);
				tree.setExpandsSelectedPaths(true);
				((DefaultTreeModel)tree.getModel()).addTreeModelListener(new TreeModelListener() {
					@Override
					public void treeStructureChanged(TreeModelEvent event) {
					}
					@Override
					public void treeNodesRemoved(TreeModelEvent event) {
					}
					@Override
					public void treeNodesInserted(TreeModelEvent event) {
					}
					// Fired when the user finishes renaming a node in place. Each changed BookItem
					// is saved through BookDAO, and for a Report the caption of the book open in
					// the pane is set to the node's new text. A DaoException is shown and the loop
					// moves on to the next child.
					@Override
					public void treeNodesChanged(TreeModelEvent event) {
						for(int i=0; i<event.getChildren().length; i++) {
							TreeNode node = (TreeNode)event.getChildren()[i];
							if(node instanceof BookItem) {
								try {
									getBookDAO().update((BookItem)node);
									if(node instanceof Report && reportPane != null) {
										reportPane.getReportBook().setReportCaption(node.toString());
									}
								} catch (DaoException e) {
									showError(e);
								}
							}
						}
					}
				});
				DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)tree.getCellRenderer();
				updateIcon(renderer);
				// In-place editing lets the user rename nodes, which reaches treeNodesChanged
				// above.
				tree.setEditable(true);
				// Each selection change first loads or hides the report for the lead node, then
				// recomputes the enabled state of the move, remove, print and save actions.
				tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
					@Override
					public void valueChanged(TreeSelectionEvent e) {
						BookItem node = getSelectedNode();
						showReport(node);
						updateActions();
					}
				});
				// The find accelerator is bound in the tree's InputMap under the action's command
				// name, and that same name maps to the action in the ActionMap, so the shortcut
				// works while the tree has focus.
				Object name = getFindAction().getValue(Action.ACTION_COMMAND_KEY);
				tree.getActionMap().put(name, getFindAction());
				tree.getInputMap().put((KeyStroke)(getFindAction().getValue(Action.ACCELERATOR_KEY)), name);

			} catch (DaoException e) {
				Utils.showError(e);
			}
			// This runs even if loading the list failed, so it is skipped while tree is still null.
			if (tree != null)
				tree.setRootVisible(false);
		}
		return tree;
	}

	/**
	 * DefaultTreeCellRenderer uses the leaf icon for nodes the model reports as leaves. With
	 * DefaultTreeModel's default leaf test that means a node without children, so an empty folder
	 * also shows the page icon.
	 */
	private void updateIcon(DefaultTreeCellRenderer renderer) {
		renderer.setIcon(EcoResources.getFolderIcon());
		renderer.setOpenIcon(EcoResources.getOpenFolderIcon());
		renderer.setLeafIcon(ReportResources.getInstance().getIcon("page.png"));
		renderer.setClosedIcon(EcoResources.getFolderIcon());
	}

	/**
	 * Up and right need the lead node to have a sibling before it, down needs one after it, and
	 * left needs a grandparent. The loop then disables up/right when any selected node is first,
	 * and down when any is last. Example: a parent with three children and indices 1 and 2
	 * selected: index 1 enables up, right and down, then index 2, the last child, disables down.
	 */
	protected void updateActions() {
		boolean rightButtonEnabled = false;
		boolean leftButtonEnabled = false;
		boolean downButtonEnabled = false;
		boolean upButtonEnabled = false;
		BookItem node = getSelectedNode();
		if (node != null) {
			MutableTreeNode parent = (MutableTreeNode)node.getParent();
			if (parent != null) {
				int i = parent.getIndex(node);
				downButtonEnabled = i < parent.getChildCount()-1;
				upButtonEnabled = i > 0;
				rightButtonEnabled = i > 0;
				TreePath[] nodes = tree.getSelectionPaths();
				for (int n=0; n<nodes.length; n++) {
					node = (BookItem)nodes[n].getLastPathComponent();
					i = parent.getIndex(node);
					if (i == parent.getChildCount()-1)
						downButtonEnabled = false;
					else if (i == 0) {
						upButtonEnabled = false;
						rightButtonEnabled = false;
					}
				}
				// The hidden root has no parent, so items directly under the root cannot move
				// left.
				leftButtonEnabled = parent.getParent() != null;
			}
		}
		getRightAction().setEnabled(rightButtonEnabled);
		getLeftAction().setEnabled(leftButtonEnabled);
		getDownAction().setEnabled(downButtonEnabled);
		getUpAction().setEnabled(upButtonEnabled);
		// Here node is the last selected node, which is non-null exactly when something is
		// selected.
		getRemoveAction().setEnabled(node != null);
		getSaveAsAction().setEnabled(node != null);
		getPrintAction().setEnabled(node != null);
	}

	/**
	 * Returns the first selected path's node, or null with no selection. The cast holds because
	 * the hidden root cannot be selected.
	 */
	private BookItem getSelectedNode() {
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			return (BookItem)path.getLastPathComponent();
		}
		return null;
	}

	private BookDAO getBookDAO() {
		if (bookDAO == null) {
			bookDAO = new BookDAO();
		}
		return bookDAO;
	}

	private JPanel getReportPanel() {
		if (reportPanel == null) {
			reportPanel = new JPanel(new BorderLayout());
		}
		return reportPanel;
	}

	/**
	 * getPathToRoot builds the full path from the root; since the tree expands selected paths, the
	 * node's ancestors open and the selection listener fires.
	 */
	private void selectNode(TreeNode node) {
		TreeNode[] p = ((DefaultTreeModel)tree.getModel()).getPathToRoot(node);
		TreePath path = new TreePath(p);
		tree.getSelectionModel().setSelectionPath(path);
	}

	/**
	 * Same as the single-node version but replaces the selection with all the given nodes at once.
	 */
	private void selectNode(TreeNode[] nodes) {
		TreePath[] paths = new TreePath[nodes.length];
		for(int i=0; i<nodes.length; i++) {
			TreeNode[] p = ((DefaultTreeModel)tree.getModel()).getPathToRoot(nodes[i]);
			paths[i] = new TreePath(p);
		}
		tree.getSelectionModel().setSelectionPaths(paths);
	}

	/**
	 * Only when the superclass allows closing are the pane's dirty flag cleared and the deferred
	 * removals carried out, in the order they were queued.
	 */
	@Override
	public boolean canClose() {
		boolean value = super.canClose();
		if (value) {
			if (reportPane != null) {
				reportPane.resetDirty();
			}
			if (removePathList != null) {
				while (removePathList.size() > 0) {
					String path = removePathList.remove(0);
					deletePath(path);
				}
				removePathList = null;
			}
		}
		return value;

	}

	/**
	 * Inside a visible window the removal is queued for canClose; with no window ancestor or a
	 * hidden window the node is deleted at once.
	 */
	public void removePath(String path) {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null && w.isVisible()) {
			if (removePathList == null) {
				removePathList = new ArrayList<String>();
			}
			removePathList.add(path);
		} else {
			deletePath(path);
		}
	}

	/**
	 * The path is a "|"-separated chain of node captions from the root. A segment that matches no
	 * child ends the walk, so an unmatched path removes nothing.
	 * An empty or null path removes nothing.
	 */
	private void deletePath(String path) {
		// Each segment moves down to the first child whose toString equals it, so with duplicate
		// captions the earlier sibling wins. Example: "Sales|Q1" removes Q1 inside the top-level
		// Sales, through BookDAO and the tree.
		MutableTreeNode parent = rootNode;
		if (path != null && path.length() > 0) {
			StringTokenizer st = new StringTokenizer(path, "|");
			while (st.hasMoreTokens() && parent != null) {
				String p = st.nextToken();
				MutableTreeNode node;
				MutableTreeNode match = null;
				if (parent.getAllowsChildren()) {
					Enumeration<?> en = parent.children();
					while (en.hasMoreElements()) {
						node = (MutableTreeNode)en.nextElement();
						if (p.equals(node.toString())) {
							match = node;
							break;
						}
					}
				}
				parent = match;
			}
			if (parent != null) {
				removeBookItem((BookItem)parent);
			}
		}
	}

	/**
	 * Adds the book as a new report directly under the root, never replacing an existing one.
	 */
	public void addReportBook(ReportBook reportBook) {
		addReportBook(this.rootNode, reportBook, false);
	}

	/**
	 * Walks the "|"-separated path from the root, reusing Book children whose caption matches a
	 * segment and creating missing folders at the end of their parent. Only Book nodes match, so a
	 * Report with the same caption is never used as a folder. Example: for "A|B" with A present
	 * and B absent, B is created under A, saved and its branch reloaded.
	 */
	public void addReportBook(String path, ReportBook reportBook) {
		MutableTreeNode parent = rootNode;
		if (path != null && path.length() > 0) {
			StringTokenizer st = new StringTokenizer(path, "|");
			while (st.hasMoreTokens()) {
				String p = st.nextToken();
				MutableTreeNode node;
				Book book = null;
				if (parent.getAllowsChildren()) {
					Enumeration<?> en = parent.children();
					while (en.hasMoreElements()) {
						node = (MutableTreeNode)en.nextElement();
						if (node instanceof Book && p.equals(node.toString())) {
							book = (Book)node;
							break;
						}
					}
				}
				if (book == null) {
					book = new Book(0, p);
					parent.insert(book, parent.getChildCount());
					try {
						getBookDAO().insert(book);
						((DefaultTreeModel)tree.getModel()).reload(parent);
					} catch (DaoException e1) {
						showError(e1);
					}
				}
				parent = book;
			}
		}
		// With a book, a Report of the same caption in the final folder is reused and its content
		// replaced; with null, the folder itself is selected.
		if (reportBook != null) {
			addReportBook(parent, reportBook, true);
		} else {
			selectNode(parent);
		}
	}

	/**
	 * When replace is true, the first Report child with the book's caption is reused; otherwise a
	 * new Report is appended and inserted through BookDAO. The content is then stored under
	 * report.getId(), which for a new node comes after the insert, and selecting the report makes
	 * the selection listener show it.
	 */
	public void addReportBook(MutableTreeNode parent, ReportBook reportBook, boolean replace) {
		String p = reportBook.getReportCaption();
		Report report = null;
		try {
			MutableTreeNode node;
			if (replace && parent.getAllowsChildren()) {
				Enumeration<?> en = parent.children();
				while (en.hasMoreElements()) {
					node = (MutableTreeNode)en.nextElement();
					if (node instanceof Report && p.equals(node.toString())) {
						report = (Report)node;
						break;
					}
				}
			}
			if (report == null) {
				report = new Report(0, p);
				parent.insert(report, parent.getChildCount());
				getBookDAO().insert(report);
			}
			getBookDAO().setReport(report.getId(), reportBook);
			((DefaultTreeModel)tree.getModel()).reload(parent);
			selectNode(report);
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	/**
	 * The pane is reloaded only when nothing is shown, the selection was cleared, a report with
	 * another id was chosen, or the pane was hidden because a folder was shown; selecting the
	 * report already open keeps its in-pane edits.
	 */
	private void showReport(BookItem report) {
		if (reportPane == null) {
			reportPane = new BookReportPane(this);
			getReportPanel().add(new JScrollPane(reportPane), BorderLayout.CENTER);
		}
		if (reportPane.getReport() == null || report == null || reportPane.getReport().getId() != report.getId() || !reportPane.isVisible()) {
			// Unsaved edits are offered for saving before switching; answering no discards them,
			// while a failed save keeps them and leaves the pane as it is.
			if (reportPane.isDirty()) {
				// JOptionPane.OK_OPTION and YES_OPTION have the same value, so this comparison
				// detects a yes answer.
				if (JOptionPane.showConfirmDialog(this, "Отчет изменен. Сохранить изменения?", "Внимание", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
					if (!save())
						return;
				}
				reportPane.resetDirty();
			}
			// A folder or an empty selection hides the pane; a Report with nothing stored opens
			// with a new empty AiReportBook.
			if (report instanceof Report) {
				try {
					ReportBook reportBook = getBookDAO().getReport(report.getId());
					if (reportBook != null) {
						reportPane.setReport((Report)report, reportBook);
					} else {
						reportPane.setReport((Report)report, new AiReportBook());
					}
					reportPane.setVisible(true);
				} catch (DaoException e) {
					showError(e);
				}
			} else {
				reportPane.setVisible(false);
			}
			// Needed because the pane may have just been added or changed visibility.
			getReportPanel().revalidate();
		}
	}

	/**
	 * Writes the pane's book under the id of the report it shows; a DaoException shows an error
	 * and returns false, which makes showReport keep the current report.
	 */
	@Override
	public boolean save() {
		if (reportPane != null) {
			try {
				getBookDAO().setReport(reportPane.getReport().getId(), reportPane.getReportBook());
			} catch (DaoException e) {
				showError(e);
				return false;
			}
		}
		return super.save();
	}

	/**
	 * Only the open report counts; tree changes go to BookDAO immediately and are not tracked as
	 * unsaved.
	 */
	public boolean isDirty() {
		if (reportPane != null && reportPane.isDirty()) {
			return true;
		}
		return false;
	}

	/**
	 * Commands not matched below fall through to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("move_left".equals(e.getActionCommand())) {
			moveLeft();
		} else if ("move_right".equals(e.getActionCommand())) {
			moveRight();
		} else if ("move_up".equals(e.getActionCommand())) {
			moveUp();
		} else if ("move_down".equals(e.getActionCommand())) {
			moveDown();
		} else if ("del_item".equals(e.getActionCommand())) {
			// Removing a folder node detaches its whole subtree from the tree.
			BookItem node = getSelectedNode();
			if (node != null) {
				String message;
				if (node instanceof Report)
					message = "Удалить отчет - " + node.getName() + "?";
				else
					message = "Удалить папку с отчетами - " + node.getName() + "?";
				if (JOptionPane.showConfirmDialog(this, message, "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
					removeBookItem(node);
				}
			}
		}
		else if ("add_item".equals(e.getActionCommand())) {
			// The new report goes into the selected folder, beside a selected report in its
			// parent, or under the root with no selection; replace is false, so duplicate captions
			// are allowed.
			BookItem node = getSelectedNode();
			MutableTreeNode parent = rootNode;
			if (node != null) {
				if (node instanceof Report)
					parent = (MutableTreeNode)node.getParent();
				else
					parent = node;
			}
			ReportBook rb = new AiReportBook();
			rb.setReportCaption("Новый отчет");
			addReportBook(parent, rb, false);
		} else if ("add_folder".equals(e.getActionCommand())) {
			// Same parent rule as add_item; selecting the new folder afterwards hides the report
			// pane, since a Book has no report.
			BookItem node = getSelectedNode();
			MutableTreeNode parent = rootNode;
			if (node != null) {
				if (node instanceof Report)
					parent = (MutableTreeNode)node.getParent();
				else
					parent = node;
			}
			Book book = new Book(0, "Новая папка");
			parent.insert(book, parent.getChildCount());
			try {
				getBookDAO().insert(book);
			} catch (DaoException e1) {
				showError(e1);
			}
			((DefaultTreeModel)tree.getModel()).reload(parent);
			selectNode(book);
		} else if ("tree_collapse".equals(e.getActionCommand())) {
			and.swing.Utils.collapseTree(tree);
		} else if ("tree_expand".equals(e.getActionCommand())) {
			and.swing.Utils.expandTree(tree);
		} else if ("find".equals(e.getActionCommand())) {
			showFindPanel();
		} else if ("print".equals(e.getActionCommand())) {
			print();
		} else if ("saveas".equals(e.getActionCommand())) {
			saveAs();
		} else
			super.actionPerformed(e);
	}

	/**
	 * BookDAO removal comes first, so on a DaoException the tree keeps the node and matches the
	 * store.
	 */
	private void removeBookItem(BookItem node) {
		try {
			getBookDAO().remove(node);
			MutableTreeNode parent = (MutableTreeNode)node.getParent();
			parent.remove(node);
			((DefaultTreeModel)tree.getModel()).reload(parent);
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	/**
	 * Merges the selected reports, and all reports under selected folders, into one book captioned
	 * with the first selected item's name, then prints it.
	 */
	private void print() {
		TreePath[] nodes = tree.getSelectionPaths();
		try {
			if (nodes != null && nodes.length > 0) {
				List<BookItem> nodeList = new ArrayList<BookItem>();
				for (int i = 0; i < nodes.length; i++) {
					nodeList.add((BookItem)nodes[i].getLastPathComponent());
				}
				ReportBook reportBook = new ReportBook();
				// A new ReportBook can start with a sheet; removing it leaves only the merged
				// reports to print.
				if(reportBook.size() > 0)
					reportBook.remove(0);
				reportBook.setReportCaption(nodeList.get(0).getName());
				createCommonBook(nodeList, reportBook);
				waitCursor();
				try {
					// A ReportPane that is never shown, sized 800x600, is used only to print; the
					// finally block restores the cursor even if printing throws.
					ReportPane reportPane = new ReportPane(null);
					reportPane.setReportBook(reportBook);
					reportPane.setSize(800, 600);
					reportPane.print();
				} finally {
					defaultCursor();
				}
			}
		} catch (DaoException e) {
			showError(e);
		}
	}

	/**
	 * Builds the merged book as print does, then exports it with the writer of the file type
	 * chosen in the save dialog.
	 */
	private void saveAs() {
		TreePath[] nodes = tree.getSelectionPaths();
		try {
			if (nodes != null && nodes.length > 0) {
				List<BookItem> nodeList = new ArrayList<BookItem>();
				for (int i = 0; i < nodes.length; i++) {
					nodeList.add((BookItem)nodes[i].getLastPathComponent());
				}
				ReportBook reportBook = new ReportBook();
				reportBook.setReportCaption(nodeList.get(0).getName());
				createCommonBook(nodeList, reportBook);
				reportBook.remove(0);

				JFileChooser fileChooser = createSaveChooser(reportBook);
				int status = fileChooser.showSaveDialog(this);
				File file = null;
				ReportWriter writer = null;
				if (status == JFileChooser.APPROVE_OPTION) {
					// Stored in the shared static CURRENT_DIRECTORY_PATH, so the next chooser
					// opens in this directory.
					jdbreport.view.ReportPane.CURRENT_DIRECTORY_PATH = Utilities.extractFilePath(fileChooser.getSelectedFile().getPath());
					file = fileChooser.getSelectedFile();
					ReportFileFilter selectedFilter = (ReportFileFilter)fileChooser.getFileFilter();
					FileType fileType = selectedFilter.getFileType();
					writer = fileType.getWriter();
					String ext = Utilities.getFileExtension(file);
					// The type's first extension is appended when the name lacks a matching one.
					// Example for a jrpt type: "report" becomes "report.jrpt", "report.txt"
					// becomes "report.txt.jrpt", and "report.JRPT" stays as it is because the
					// match ignores case.
					if (!checkExtensions(fileType, ext)) {
						file = new File(file.getPath() +"."+ fileType.getExtensions()[0]);
					}
					// Declining to overwrite an existing file returns without saving.
					if (file != null && file.exists()) {
						if (JOptionPane.showConfirmDialog(this, Messages
								.getString("ReportPane.file_exists"), Messages
								.getString("ReportPane.save"),
								JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
							return;
						}
					}
					waitCursor();
					try {
						if (file != null && writer != null) {
							reportBook.save(file, writer);
						}
					} finally {
						defaultCursor();
					}
				}
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * An empty extension never matches; otherwise the case-insensitive comparison runs against
	 * each extension of the type.
	 */
	private boolean checkExtensions(FileType fileType, String ext) {
		if (ext.length() == 0) {
			return false;
		}
		for (String s : fileType.getExtensions()) {
			if (s.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removing the accept-all filter leaves only ReportFileFilters, which the cast in saveAs
	 * relies on. Filters come from the book's writer names in SortedList order, skipping types
	 * that are null or have no extensions.
	 */
	private JFileChooser createSaveChooser(ReportBook reportBook) {
		JFileChooser fileChooser = new JFileChooser(jdbreport.view.ReportPane.CURRENT_DIRECTORY_PATH);
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
		
		SortedList<FileType> sortedList = new SortedList<FileType>();
		for (String className : reportBook.getWriterNames()) {
			sortedList.add(jdbreport.view.ReportPane.getFileTypeClass(className));
		}
		for (FileType fileType : sortedList) {
			if (fileType != null && fileType.getExtensions() != null) {
				ReportFileFilter filter = new ReportFileFilter(fileType);
				fileChooser.addChoosableFileFilter(filter);
			}
		}
		FileFilter currentFilter = getDefaultFilter(fileChooser);
		if (currentFilter != null) {
			fileChooser.setFileFilter(currentFilter);
		}

		// The caption becomes the suggested file name, cut to 250 characters, so a 300-character
		// caption keeps its first 250.
		String s = reportBook.getReportCaption();
		if (s.length() > 250) {
			s = s.substring(0, 250);
		}
		fileChooser.setSelectedFile(new File(s));
		return fileChooser;
	}

	/**
	 * A filter whose description equals the stored CURRENT_FILTER wins at once; otherwise the last
	 * filter whose first extension is "jrpt" is used, and null leaves the chooser's own choice.
	 */
	protected FileFilter getDefaultFilter(final JFileChooser fileChooser) {
		FileFilter defaultFilter = null;
		for (final FileFilter filter : fileChooser.getChoosableFileFilters()) {
			if (filter.getDescription().equals(jdbreport.view.ReportPane.CURRENT_FILTER)) {
				return filter;
			}
			if (filter instanceof ReportFileFilter) {
				if (((ReportFileFilter) filter).getFileType().getExtensions()[0].equals("jrpt")) {
					defaultFilter = filter;
				}
			}
		}
		return defaultFilter;
	}
	
	/**
	 * Depth-first: reports are appended in tree order, folders are searched recursively, and
	 * reports with nothing stored in BookDAO are skipped. A DaoException stops the walk and
	 * propagates to the caller.
	 */
	private void createCommonBook(Collection<BookItem> nodes, ReportBook reportBook) throws DaoException {
		for(BookItem node: nodes) {
			if (node instanceof Report) {
				ReportBook rb = getBookDAO().getReport(node.getId());
				if(rb != null)
					reportBook.add(rb);
			} else if (node instanceof Book) {
				if(node.getAllowsChildren()) {
					createCommonBook(((Book)node).getChilds(), reportBook);
				}
			}
		}
	}

	/**
	 * The find panel is created and added to the south only once; later calls show it again and
	 * focus it. Its searches come back through find and incrementalFind.
	 */
	protected void showFindPanel() {
		if (this.findPanel == null) {
			findPanel = new FindPanel(this);
			findPanel.setIncremental(true);
			findPanel.setWrapSearch(true);
			add(findPanel, BorderLayout.SOUTH);
			revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	/**
	 * Selected nodes that share the first node's parent are inserted into the grandparent just
	 * before that parent, in selection order. Example: grandparent [X, P, Y] with a and b moved
	 * out of P gives [X, a, b, P, Y]. Then the grandparent's children are saved.
	 */
	private void moveLeft() {
		TreePath[] nodes = tree.getSelectionPaths();
		if (nodes != null && nodes.length > 0) {
			BookItem node = (BookItem)nodes[0].getLastPathComponent();
			MutableTreeNode parent = (MutableTreeNode)node.getParent();
			if (parent != null) {
				MutableTreeNode parent2 = (MutableTreeNode)parent.getParent();
				if (parent2 != null) {
					int pind = parent2.getIndex(parent);
					for (int n=0; n<nodes.length; n++) {
						node = (BookItem)nodes[n].getLastPathComponent();
						if (node.getParent() == parent)
							parent2.insert(node, pind++);
					}
					((DefaultTreeModel)tree.getModel()).reload(parent2);
					selectNode(node);
					updateChilds(parent2);
				}
			}
		}
	}

	/**
	 * Moves the selected siblings to the end of the nearest Book that precedes the topmost one, in
	 * index order; if any is a first child, or no such Book exists, nothing changes.
	 */
	private void moveRight() {
		TreePath[] nodes = tree.getSelectionPaths();
		if (nodes != null && nodes.length > 0) {
			BookItem node = (BookItem)nodes[0].getLastPathComponent();
			MutableTreeNode parent = (MutableTreeNode)node.getParent();
			if (parent != null) {
				TreeMap<Integer,BookItem> map = new TreeMap<Integer, BookItem>();
				for (int n=0; n<nodes.length; n++) {
					node = (BookItem)nodes[n].getLastPathComponent();
					int i = parent.getIndex(node);
					if (i < 0)
						continue;
					if (i == 0)
						return;
					else
						map.put(i, node);
				}
				Integer[] index = new Integer[map.size()];
				index = map.keySet().toArray(index);
				TreeNode[] treeNodes = new TreeNode[index.length];
				int ind = index[0];
				MutableTreeNode newParent = null;
				// Example: children [F, r1, r2] with r2 selected: the search starts at r1, which
				// is not a Book, and stops at folder F, so r2 is appended to F.
				for (int n = ind-1; n >= 0 && newParent == null; n--) {
					if (parent.getChildAt(n) instanceof Book)
						newParent = (MutableTreeNode)parent.getChildAt(n);
				}
				if (newParent != null) {
					for (int n=0; n<index.length; n++) {
						Integer i = index[n];
						node = map.get(i);
						newParent.insert(node, newParent.getChildCount());
						treeNodes[n] = node;
					}
					((DefaultTreeModel)tree.getModel()).reload(parent);
					selectNode(treeNodes);
					updateChilds(newParent);
				}
			}
		}
	}

	private void moveUp() {
		TreePath[] nodes = tree.getSelectionPaths();
		if (nodes != null && nodes.length > 0) {
			MutableTreeNode node = (MutableTreeNode)nodes[0].getLastPathComponent();
			MutableTreeNode parent = (MutableTreeNode)node.getParent();
			if (parent != null) {
				// A TreeMap keyed by sibling index sorts the selection by position regardless of
				// the order the user picked the nodes in. Every selected node is looked up in the
				// parent of the first one, so nodes under another parent get index -1 and are
				// skipped.
				TreeMap<Integer,MutableTreeNode> map = new TreeMap<Integer, MutableTreeNode>();
				for (int n=0; n<nodes.length; n++) {
					node = (MutableTreeNode)nodes[n].getLastPathComponent();
					int i = parent.getIndex(node);
					if (i < 0)
						continue;
					// If any selected node is already first, the whole move is cancelled.
					if (i == 0)
						return;
					else
						map.put(i, node);
				}
				Integer[] index = new Integer[map.size()];
				index = map.keySet().toArray(index);
				TreeNode[] treeNodes = new TreeNode[index.length];
				// Ascending order lets each node drop into index i-1, which is never another
				// selected node still waiting to move. Example: indices 2 and 3 become 1 and 2, so
				// the block shifts up by one.
				for (int n=0; n<index.length; n++) {
					Integer i = index[n];
					node = map.get(i);
					parent.remove(node);
					parent.insert(node, i-1);
					treeNodes[n] = node;
				}
				((DefaultTreeModel)tree.getModel()).reload(parent);
				selectNode(treeNodes);
				// Every child of the parent is written back through update, since the positions of
				// several siblings may have changed.
				updateChilds(parent);
			}
		}
	}

	private void moveDown() {
		TreePath[] nodes = tree.getSelectionPaths();
		if (nodes != null && nodes.length > 0) {
			MutableTreeNode node = (MutableTreeNode)nodes[0].getLastPathComponent();
			MutableTreeNode parent = (MutableTreeNode)node.getParent();
			if (parent != null) {
				TreeMap<Integer,MutableTreeNode> map = new TreeMap<Integer, MutableTreeNode>();
				for (int n=0; n<nodes.length; n++) {
					node = (MutableTreeNode)nodes[n].getLastPathComponent();
					int i = parent.getIndex(node);
					if (i < 0)
						continue;
					if (i == parent.getChildCount()-1)
						return;
					else
						map.put(i, node);
				}
				Integer[] index = new Integer[map.size()];
				index = map.keySet().toArray(index);
				TreeNode[] treeNodes = new TreeNode[index.length];
				// Descending order mirrors moveUp. Example: indices 1 and 2 of four children move
				// 2 to 3 first, then 1 to 2.
				for (int n=index.length-1; n>=0; n--) {
					Integer i = index[n];
					node = map.get(i);
					parent.remove(node);
					parent.insert(node, i+1);
					treeNodes[n] = node;
				}
				((DefaultTreeModel)tree.getModel()).reload(parent);
				selectNode(treeNodes);
				updateChilds(parent);
			}
		}
	}

	/**
	 * Stops at the first DaoException and shows it, so the remaining children are not updated.
	 */
	private void updateChilds(MutableTreeNode parent) {
		try {
			Enumeration<?> list = parent.children();
			while (list.hasMoreElements()) {
				getBookDAO().update((BookItem)list.nextElement());
			}
		} catch (DaoException e) {
			showError(e);
		}
	}

	@Override
	public boolean find(FindParams findParams) {
		return getFinder().find(findParams);
	}

	@Override
	public boolean incrementalFind(FindParams findParams) {
		return getFinder().incrementalFind(findParams);
	}

	/**
	 * Created on first search and bound to the tree built by getTree.
	 */
	private Finder getFinder() {
		if (this.finder == null) {
			this.finder = new TreeFinder(tree);
		}
		return finder;
	}
}
