/*
 * Swing panel that shows the shell's tasks as a JTree, either as one tree with the root hidden or
 * as one block at a time chosen from a combo box, with the block as the visible root. Rebuilding
 * always runs through updateSelectedTaskTree: it drops the cached treeModel and popup menu and
 * rebuilds both from the current mode, the selected favorite list and any DLL filter. It also
 * tries to keep the selection by turning it into a '|'-joined label path and back. Favorite lists
 * live in favoriteListMap and are saved to and restored from shell properties. Region and
 * nature-user events from the shell trigger a refresh.
 */
package weldalin.gias.tree;

import weldalin.common.AbstractTaskController;
import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.DllTaskController;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.RegionsSelectionEvent;
import weldalin.common.RegionsSelectionListener;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.common.view.TaskCellRenderer;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskViewNode;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.gias.TaskStore;
import weldalin.gias.TaskStoreList;
import weldalin.gias.TaskStoreListArray;
import weldalin.shell.FavoriteTaskView;
import weldalin.shell.ShellResources;

import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.JMenuButton;
import and.swing.TreeFinder;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Registered in the constructor as the shell's region listener and nature-user listener; as
 * ActionListener it only handles the one-tree toggle itself and passes other commands to the
 * superclass.
 */
public class GiasTreeTaskPanel extends TaskPanel implements
        RegionsSelectionListener, ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Shell property key holding the saved TaskStoreListArray of all favorite lists.
     */
    private static final String FAVORITE_LISTS = "favorite_lists";
    /**
     * Shell property key holding the name of the selected favorite list, with an empty string
     * meaning all tasks.
     */
    private static final String FAVORITE_LIST = "favorite_list";

	private TreeModel   treeModel;
	private JTree       taskTree;

	private JPopupMenu  treeMenu;
	private Action      openAction;

	private JPanel      topPanel;
	private INatureUser nu;

	private JToolBar    taskToolBar;
	private JLabel      captionLabel;
	private JComboBox   taskBox;

	private SecurityController sc;
	private Action openInWindowAction;
	/**
	 * True when all blocks are shown in one tree; false when the combo box picks one block.
	 */
	private boolean oneTree;
	private JToggleButton oneTreeButton;
	private JLabel errorLabel;
	private JScrollPane scrollPane;
	private JPanel errorPanel;
	/**
	 * True while the error panel is shown in place of the tree's scroll pane.
	 */
	private boolean error;
	private FindPanel findPanel;
	private Finder finder;
	private JPopupMenu favoriteMenu;
	/**
	 * Favorite list name mapped to the folder view whose children are the tasks in that list;
	 * HashMap, so menu order follows hash order, not insertion order.
	 */
	private Map<String, TaskView> favoriteListMap;
	/**
	 * Never changed in this class, so the favorite button and favorite menu items are always
	 * built.
	 */
	private boolean useFavoriteList = true;
	private String selectFavoriteList; // имя выбранного список

    /**
     * initComponents runs before the listeners are registered and before sc is looked up. If the
     * service lookup fails, sc stays null and only the stack trace is printed.
     */
    public GiasTreeTaskPanel(TaskView taskView, boolean oneTree) {
        super(taskView);
        this.oneTree = oneTree;
        initComponents();
        getTaskView().getTaskShell().addRegionsSelectionListener(this);
        getTaskView().getTaskShell().addNatureUserListener(this);
        try {
			sc = (SecurityController) ServiceLocatorFactory.getLocator().getService(SecurityController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
    }

	public void updateTaskTree() {
		updateTaskTree(false);
	}

	/**
	 * Asks the view to refresh with the shell's current task params and rebuilds only if the view
	 * reports a change or force is true. In block mode the combo box is refilled and the block
	 * selected before the refill is chosen again by label. That in turn calls
	 * updateSelectedTaskTree, so both branches end in a model rebuild. Failures are shown through
	 * the shell.
	 */
	public void updateTaskTree(boolean force) {
		try {
			if (isOneTree()) {
				params = getTaskView().getTaskShell().getTaskParams();
				if (((GiasTreeTaskView) getTaskView()).updateTaskTree(params) || force) {
					if (getTaskTree() != null)
						updateSelectedTaskTree();
				}
			} else {
				// Captured before removeAllItems empties the combo box, so the same block can be
				// found again after the refill.
				String selTv = getSelectedBlockLabel();
				params = getTaskView().getTaskShell().getTaskParams();
				if (((GiasTreeTaskView) getTaskView()).updateTaskTree(params) || force) {
					if (getTaskTree() != null) {

						taskBox.removeAllItems();

						// Only blocks that have at least one child and allow children become combo
						// box entries.
						for (TaskView tv : getTaskView().getChilds()) {
							List<TaskView> childs = tv.getChilds();
							if (childs != null && childs.size() > 0
									&& tv.isChildAllowed()) {
								taskBox.addItem(new TaskBoxItem(tv));
							}
						}
						selectBlockByLabel(selTv);
					}
				}
			}
		} catch (WeldalinException e) {
			getTaskView().getTaskShell().showError(e);
		}
	}

	/**
	 * Keeps the selection across the rebuild by saving it as a label path before the model is
	 * replaced and selecting it again afterwards.
	 */
	private void updateSelectedTaskTree() {
		String path = getSelectedTaskLabelPath();
		// Clearing the cache makes getTreeModel build a new model for the current mode, block,
		// favorite list and DLL filter.
		treeModel = null;
		// In block mode the block itself is the visible root; in one-tree mode the root is hidden
		// and its children appear at the top level.
		getTaskTree().setRootVisible(!isOneTree());
		getTaskTree().setModel(getTreeModel());
		if (path != null && path.length() > 0)
			selectTaskByLabel(path);

		// Saves the chosen favorite list name so initComponents can restore it when the panel is
		// created again.
		getTaskView().getTaskShell().setProperty(FAVORITE_LIST, selectFavoriteList);
		if (!isFavoriteList()) 
			favoriteButton.setIcon(ShellResources.getInstance().getIcon("favorite_off.png"));
		else 
			favoriteButton.setIcon(ShellResources.getInstance().getIcon("favorite_on.png"));
			
		// The popup's items depend on whether a favorite list is shown, so it is dropped and built
		// again.
		treeMenu = null;
		getTaskTree().setComponentPopupMenu(getTreeMenu());
	}

	/**
	 * Listeners are removed only when the superclass agrees to close, so a refused close keeps the
	 * panel receiving shell events.
	 */
	public boolean canClose() {
		boolean b = super.canClose();
		if (b) {
			getTaskView().getTaskShell().removeRegionsSelectionListener(this);
			getTaskView().getTaskShell().removeNatureUserListener(this);
		}
		return b;
	}

	/**
	 * Caption goes in the top-left cell and the toolbar to its right, taking the spare width. The
	 * combo box, when present, goes on a second row spanning both columns.
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			GridBagConstraints constraints;
			topPanel = new JPanel(new GridBagLayout());
			topPanel.setBorder(BorderFactory.createEtchedBorder());

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 8, 4, 8);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			captionLabel = new JLabel("Задачи");
			topPanel.add(captionLabel, constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 8);
			constraints.anchor = GridBagConstraints.NORTHEAST;
			constraints.weighty = 0.1;
			constraints.weightx = 0.1;
			topPanel.add(getTaskToolBar(), constraints);

			// The combo box exists only in block mode; setOneTree adds or removes it later.
			if (!isOneTree()) {
				createTaskBox();
			}
		}
		return topPanel;
	}

	/**
	 * Precondition: topPanel must already exist, because the combo box is added to it here.
	 */
	private void createTaskBox() {
		GridBagConstraints constraints;
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 8, 8, 8);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.weighty = 0.1;
		constraints.weightx = 0.1;
		taskBox = new JComboBox();
		taskBox.setMaximumRowCount(30);
		taskBox.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			// Closing the drop-down rebuilds the tree for the block now selected, whether or not
			// the selection changed.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				updateSelectedTaskTree();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});
		topPanel.add(taskBox, constraints);
	}

	public boolean isOneTree() {
		return oneTree;
	}

	public String getCaption() {
		return captionLabel.getText();
	}

	public void setCaption(String caption) {
		captionLabel.setText(caption);
	}

	private JToolBar getTaskToolBar() {
		if (taskToolBar == null) {
			taskToolBar = new JToolBar();
			taskToolBar.setFloatable(false);
			// The favorite button and its separator come first in the toolbar, before find,
			// expand, collapse and the one-tree toggle.
			if (useFavoriteList) {
				taskToolBar.add(getFavoriteButton());
				taskToolBar.addSeparator();
			}

			JButton findButton = createFindButton();
			taskToolBar.add(findButton);
			taskToolBar.addSeparator();

			JButton expandButton = createExpandButton();
			taskToolBar.add(expandButton);

			JButton collapseButton = createCollapseButton();
			taskToolBar.add(collapseButton);
			taskToolBar.addSeparator();

			JToggleButton oneTreeButton = createOneTreeButton();
			taskToolBar.add(oneTreeButton);
		}
		return taskToolBar;
	}

	private JToggleButton createOneTreeButton() {
		oneTreeButton = new JToggleButton();
		oneTreeButton.setActionCommand("oneTaskTree");
		oneTreeButton.addActionListener(this);
		oneTreeButton.setToolTipText("Общий список задач");
		oneTreeButton.setIcon(ShellResources.getInstance().getIcon(
				"one_tree.gif"));
		oneTreeButton.setBorder(BorderFactory.createEtchedBorder());
		oneTreeButton.setFocusPainted(false);
		oneTreeButton.setSelected(isOneTree());
		return oneTreeButton;
	}

	private JButton favoriteButton;
	private TaskStoreListArray listArray;
	private ArrayList<TaskView> fullTaskList;
	private boolean showPath;

	/**
	 * Created once; its icon is switched between favorite_off and favorite_on by
	 * updateSelectedTaskTree.
	 */
	private JButton getFavoriteButton() {
		if (favoriteButton == null) {
			favoriteButton = new JMenuButton();
			favoriteButton.setIcon(ShellResources.getInstance().getIcon(
					"favorite_off.png"));
			favoriteButton.setHorizontalTextPosition(SwingConstants.CENTER);
			favoriteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			favoriteButton.setText("");
			((JMenuButton) favoriteButton).setMenu(getFavoriteMenu());
			favoriteButton.setText("");
			favoriteButton.setBorder(BorderFactory.createEtchedBorder());
			favoriteButton.setFocusPainted(false);
		}
		return favoriteButton;
	}

	/**
	 * Built lazily and set to null by favoriteListsChanged, so a rebuilt menu lists the current
	 * names in favoriteListMap.
	 */
	private JPopupMenu getFavoriteMenu() {
		if (favoriteMenu == null) {
			favoriteMenu = new JPopupMenu();
			Action newListAction = new EcosafeBaseAction("Все задачи") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
 					// An empty name makes isFavoriteList false, so the rebuilt model shows the
 					// full task tree.
 					selectFavoriteList = "";
 					updateSelectedTaskTree();
 				}
 			};
 			newListAction.putValue(Action.SHORT_DESCRIPTION, "Полный перечень задач");
 			favoriteMenu.add(newListAction);
 			favoriteMenu.addSeparator();
 
 			for (final String nameList : getFavoriteListMap().keySet()) {
 				Action itemAction = new EcosafeBaseAction(nameList) {
 					private static final long serialVersionUID = 1L;
 					public void actionPerformed(ActionEvent e) {
 						// The list is picked by the event's action command, not by the captured
 						// nameList.
 						selectFavoriteList = e.getActionCommand();
 						updateSelectedTaskTree();
 					}
 				};
 				favoriteMenu.add(itemAction);
 			}
 		}
 		return favoriteMenu;
 	}

 	/**
 	 * Created on first use, so lists from the shell property and new lists share the same map.
 	 */
 	private Map<String, TaskView> getFavoriteListMap() {
 		if (favoriteListMap == null)
 			favoriteListMap = new HashMap<String, TaskView>();
 		return favoriteListMap;
 	}
 
 	private JButton createFindButton() {
 		Action findAction = new EcosafeBaseAction("find") {
 			private static final long serialVersionUID = 1L;
 			public void actionPerformed(ActionEvent e) {
 				showFindPanel();
 			}
 		};
 
 		JButton findButton = new JButton(findAction);
 		findButton.setText("");
 		findButton.setBorder(BorderFactory.createEtchedBorder());
 		findButton.setFocusPainted(false);
 		return findButton;
 	}
 
 	private JButton createExpandButton() {
 		Action expandAction = new EcosafeBaseAction("tree_expand") {
 			private static final long serialVersionUID = 1L;
 			public void actionPerformed(ActionEvent e) {
 				Utils.expandTree(getTaskTree());
 			}
 		};
 		JButton expandButton = new JButton(expandAction);
 		expandButton.setText("");
 		expandButton.setBorder(BorderFactory.createEtchedBorder());
 		expandButton.setFocusPainted(false);
 		return expandButton;
 	}
 
 	private JButton createCollapseButton() {
 		Action collapseAction = new EcosafeBaseAction("tree_collapse") {
 			private static final long serialVersionUID = 1L;
 			public void actionPerformed(ActionEvent e) {
 				Utils.collapseTree(getTaskTree());
 			}
 
 		};
 		JButton collapseButton = new JButton(collapseAction);
 		collapseButton.setText("");
 		collapseButton.setBorder(BorderFactory.createEtchedBorder());
 		collapseButton.setFocusPainted(false);
 		return collapseButton;
 	}
 
 	/**
 	 * The find panel is created and added to the south area only once; later calls just show it
 	 * again and give it focus.
 	 */
 	protected void showFindPanel() {
 		if (findPanel == null) {
 			findPanel = new FindPanel(getFinder());
 			findPanel.setWrapSearch(true);
 			findPanel.setIncremental(true);
 			add(findPanel, BorderLayout.SOUTH);
 			revalidate();
 		}
 		findPanel.setVisible(true);
 		findPanel.requestFocus();
 	}
 
 	private Finder getFinder() {
 		if (finder == null) {
 			// The finder is bound to the tree that exists on first use; setTaskTree called later
 			// does not change it.
 			finder = new TreeFinder(taskTree);
 		}
 		return finder;
 	}
 
 	/**
 	 * Called from the constructor. Saved favorite list names are restored first as empty folders
 	 * so the menus can list them, then the selected list name, then the tree and its listeners.
 	 * The last loop fills each empty favorite folder from the full task list.
 	 */
 	protected void initComponents() {
 		// getFavoriteTaskViewList creates an empty folder view for each saved list name.
 		listArray = (TaskStoreListArray) getTaskView().getTaskShell().getProperty(FAVORITE_LISTS);
 		if (listArray != null) {
 			for (TaskStoreList tsl : listArray.getList()) {
 				getFavoriteTaskViewList(tsl.getName());
 			}
 		}

 		// A missing property leaves an empty name, so the panel starts on the full task list.
 		Object o = getTaskView().getTaskShell().getProperty(FAVORITE_LIST);
 		if (o != null) {
 			selectFavoriteList = o.toString();
 		} else {
 			selectFavoriteList = "";
 		}

		setLayout(new BorderLayout());
		
 		// The tree reports at least 2 pixels of inset on every side, whatever its border gives.
 		setTaskTree(new JTree() {
 			private static final long serialVersionUID = 1L;
 			public Insets getInsets() {
 				Insets result = super.getInsets();
 				result.left = Math.max(2, result.left);
 				result.right = Math.max(2, result.right);
 				result.top = Math.max(2, result.top);
 				result.bottom = Math.max(2, result.bottom);
 				return result;
 			}
 		});
 
 		// Only a property equal to the string "true" turns path display on; the value is then
 		// written back through setShowPath.
 		setShowPath("true".equals(getTaskView().getTaskShell().getProperty("showPath")));
 		getTaskTree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
 		// In block mode getSelectedTaskView returns null at this point, because the combo box is
 		// only created later by getTopPanel.
 		getTaskTree().setModel(getTreeModel());
 		getTaskTree().setShowsRootHandles(true);
 		getTaskTree().expandRow(0);
 		getTaskTree().setComponentPopupMenu(getTreeMenu());
 		getTaskTree().setCellRenderer(new TaskCellRenderer());
 		getTaskTree().addMouseListener(new MouseAdapter() {
 			public void mouseClicked(MouseEvent e) {
 				// A double click opens a task only when it lands on the row that is already
 				// selected. The event is consumed so it is handled once.
 				if (e.getClickCount() == 2 && !e.isConsumed()) {
 					e.consume();
 					Point p = e.getPoint();
 					JTree tree = (JTree) e.getSource();
 					TreePath path = tree.getClosestPathForLocation(p.x, p.y);
 					if (path != null && path.equals(tree.getSelectionPath()))
 						openSelectedTask(tree);
 				}
 			}
 		});
 		
 		getTaskTree().addKeyListener(new KeyAdapter() {
 			public void keyTyped(KeyEvent e) {
 				// Enter opens the selected task the same way as a double click.
 				if (e.getKeyChar() == '\n') {
 					openSelectedTask((JTree) e.getSource());
 				}
 			}
 			
 			public void keyPressed(KeyEvent e) {
 				// Ctrl+S writes the current tree to a file chosen by the user.
 				if (e.isControlDown()) {
 					switch(e.getKeyCode()) {
 					case KeyEvent.VK_S:
 						saveToFile();
 						break;
 					}
 				}
 			}
 		});
 
 		scrollPane = new JScrollPane();
 		scrollPane.setViewportView(getTaskTree());
 
 		add(scrollPane, BorderLayout.CENTER);
 		add(getTopPanel(), BorderLayout.NORTH);
 
 		// A favorite folder that is still empty is filled with every task from the full list whose
 		// hash id its saved TaskStoreList contains, in full-list order.
 		for (String key : getFavoriteListMap().keySet()) {
 			TaskView tv = getFavoriteListMap().get(key);
 			if (tv.getChilds().size() == 0 && listArray != null) {
 				for (TaskStoreList tsl : listArray.getList()) {
 					if (tsl.getName().equals(key)) {
 						for (TaskView item : getFullTaskList()) 
 							if (tsl.contains(item.getHashId()))
 								tv.getChilds().add(item);
 					}
 				}
 			}
 		}
 	}
 	
 	/**
 	 * Converts the current model's root to text and writes it as UTF-8. The writer is closed in
 	 * finally even if writing fails. Any exception, including a cancelled or unwritable file, is
 	 * only printed.
 	 */
 	protected void saveToFile() {
 		String fileName = getFileName();
 		if (fileName != null) {
 			try {
 				String s = weldalin.common.view.Utils.treeToString((TreeNode) getTreeModel().getRoot());
				Writer writer = new OutputStreamWriter(new FileOutputStream(
						fileName), "UTF-8");
				try {
					writer.write(s);
				} finally {
					writer.close();
 			  	}
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 		}
 	}
 
 	/**
 	 * Returns the chosen path, or null when the dialog is cancelled or closed, in which case
 	 * saveToFile does nothing.
 	 */
 	private String getFileName() {
 		JFileChooser fileChooser = new JFileChooser () {
 
 			private static final long serialVersionUID = 1L;
 
 			protected JDialog createDialog(Component parent)
 					throws HeadlessException {
 				JDialog dialog = super.createDialog(parent);
 				dialog.setTitle("Выбор файла для сохранения");
 				return dialog;
 			}
 		};
 		
 		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
 			return fileChooser.getSelectedFile().getPath();
 		}
 		return null;
 	}
 
 	/**
 	 * A centered FlowLayout with a 40 pixel vertical gap holds a white bordered box with a fixed
 	 * 20 pixel inset around the error label.
 	 */
 	private JPanel getErrorPanel() {
 		if (errorPanel == null) {
 			errorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 40));
 			JPanel panel = new JPanel(new BorderLayout()) {
 				private static final long serialVersionUID = 1L;
 				public Insets getInsets() {
 					Insets in = super.getInsets();
 					in.top = 20;
 					in.bottom = 20;
 					in.left = 20;
 					in.right = 20;
 					return in;
 				}
 			};
 			panel.setBackground(Color.white);
 			panel.setBorder(BorderFactory.createEtchedBorder());
 			panel.add(getErrorLabel(), BorderLayout.CENTER);
 			errorPanel.add(panel);
 
 		}
 		return errorPanel;
 	}
 
	private JLabel getErrorLabel() {
		if (errorLabel == null) {
			errorLabel = new JLabel();
			errorLabel.setBackground(Color.white);
			errorLabel.setHorizontalAlignment(JLabel.CENTER);
			errorLabel.setVerticalAlignment(JLabel.CENTER);
			errorLabel.setHorizontalTextPosition(JLabel.CENTER);
			errorLabel.setVerticalTextPosition(JLabel.CENTER);
		}
		return errorLabel;
	}

	/**
	 * The open actions always come first. The favorite part depends on the mode at build time: the
	 * full tree offers a new list and adding to each existing list, while a favorite list offers
	 * removal. Because of this the menu is rebuilt whenever the mode or the lists change.
	 */
	private JPopupMenu getTreeMenu() {
		if (treeMenu == null) {
			treeMenu = new JPopupMenu();
			treeMenu.add(getOpenInWindowAction());
			treeMenu.add(getOpenAction());
			if (useFavoriteList) {
				if (!isFavoriteList()) {
					Action newListAction = new EcosafeBaseAction("newList") {
						private static final long serialVersionUID = 1L;
						public void actionPerformed(ActionEvent e) {
							// A null, empty or already used name is ignored, so an existing list
							// is never replaced.
							String nameList = JOptionPane.showInputDialog(null, "Новый список задач");
							if (nameList != null && nameList.length() > 0
									&& !getFavoriteListMap().containsKey(nameList)) {
								TaskView tv = new FavoriteTaskView(nameList);
								getFavoriteListMap().put(nameList, tv);
								// The menu is rebuilt before addTask so the new list name appears
								// among the add-to items at once.
								treeMenu = null;
								getTaskTree().setComponentPopupMenu(getTreeMenu());
								addTask(nameList);
							}
						}
					};
					newListAction.putValue(Action.NAME, "Новый список");
					treeMenu.addSeparator();
					treeMenu.add(newListAction);
					// Each existing list gets an item that adds the selected task to the list
					// named by the event's action command.
					for (final String nameList : getFavoriteListMap().keySet()) {
						Action itemAction = new EcosafeBaseAction(nameList) {
							private static final long serialVersionUID = 1L;
							public void actionPerformed(ActionEvent e) {
								addTask(e.getActionCommand());
							}
						};
						treeMenu.add(itemAction);
					}
				} else {
					Action removeTaskAction = new EcosafeBaseAction("removeTask") {
						private static final long serialVersionUID = 1L;
						public void actionPerformed(ActionEvent e) {
							TreePath path = taskTree.getSelectionPath();
							if (path == null)
								return;
							Object node = path.getLastPathComponent();
							if (node != null && node instanceof TaskViewNode) {
								TaskViewNode tnode = (TaskViewNode) node;
								// Removes the selected task from the list now shown. When the list
								// becomes empty the selection is reset to all tasks before the
								// list is dropped, so the rebuild shows the full tree.
								getFavoriteTaskViewList(selectFavoriteList).getChilds().remove(tnode.getTaskView());
 								if (getFavoriteTaskViewList(selectFavoriteList).getChilds().size() == 0) {
 									String emptyList = selectFavoriteList;
 									selectFavoriteList = "";
 									removeFavoriteTaskViewList(emptyList);
 								}
 								updateSelectedTaskTree();
 								favoriteListsChanged();
							}
						}
					};
					removeTaskAction.putValue(Action.NAME, "Удалить из списка");
					treeMenu.addSeparator();
					treeMenu.add(removeTaskAction);
					
				}
			}
			treeMenu.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				// Checked each time the popup opens: the open action is enabled only when the
				// shell's perspective is 3.
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					getOpenAction().setEnabled(
							getTaskView().getTaskShell().getPerspective() == 3);
				}
			});

		}
		return treeMenu;
	}

	/**
	 * Does nothing without a selection or when the selected node is not a TaskViewNode; otherwise
	 * adds its task view to the named list and saves all lists.
	 */
	private void addTask(String favoriteList) {
		TreePath path = taskTree.getSelectionPath();
		if (path == null)
			return;
		Object node = path.getLastPathComponent();
		if (node != null && node instanceof TaskViewNode) {
			TaskViewNode tnode = (TaskViewNode) node;
			getFavoriteTaskViewList(favoriteList).getChilds().add(tnode.getTaskView());
			favoriteListsChanged();
		}
	}

	/** Rebuilds the favorite menu, so a new or dropped list name shows, and saves all lists. */
	private void favoriteListsChanged() {
		favoriteMenu = null;
		((JMenuButton) getFavoriteButton()).setMenu(getFavoriteMenu());
		saveFavoriteList();
	}
 
 	/**
 	 * Creates and caches a folder view for an unknown name. If creating it throws, the trace is
 	 * printed and null is returned without caching anything.
 	 */
 	private TaskView getFavoriteTaskViewList(String favoriteList) {
 		TaskView tv = getFavoriteListMap().get(favoriteList);
 		if (tv == null) {
 			try {
 				tv = new FolderTaskView(new FavoriteFolder(favoriteList), getTaskView().getTaskShell());
 				getFavoriteListMap().put(favoriteList, tv);
 			} catch (WeldalinException e) {
 				e.printStackTrace();
 			}
 		}
 		return tv;
 	}
 
 	private void removeFavoriteTaskViewList(String selectFavoriteList) {
 		getFavoriteListMap().remove(selectFavoriteList);
 	}
 
 	private Action getOpenInWindowAction() {
 		if (openInWindowAction == null) {
 			openInWindowAction = new EcosafeBaseAction("open_inwindow") {
 				private static final long serialVersionUID = 1L;
 				public void actionPerformed(ActionEvent e) {
 					openSelectedTask(getTaskTree());
 				}
 			};
 		}
 		return openInWindowAction;
 	}
 
 	protected Action getOpenAction() {
 		if (openAction == null) {
 			openAction = new EcosafeBaseAction("open_view") {
 				private static final long serialVersionUID = 1L;
 
 				public void actionPerformed(ActionEvent e) {
 					runSelectedTask(getTaskTree());
 				}
 			};
 		}
 		return openAction;
 	}
 
 	/**
 	 * Reading the block also selects the first entry when nothing is selected yet. It returns null
 	 * in one-tree mode and when the combo box is empty.
 	 */
 	private TaskView getSelectedTaskView() {
 		if (taskBox != null) {
 			if (taskBox.getSelectedItem() != null)
 				return ((TaskBoxItem) taskBox.getSelectedItem()).getTaskView();
 			else if (taskBox.getItemCount() > 0) {
 				taskBox.setSelectedIndex(0);
 				return ((TaskBoxItem) taskBox.getSelectedItem()).getTaskView();
 			}
 		}
 		return null;
 	}
 
 	/**
 	 * Fills the selected favorite folder from the saved lists if it is empty, using the same hash
 	 * id match as initComponents, and returns the folder.
 	 */
 	private TaskView getFavoriteTaskView() {
 		TaskView tv = getFavoriteTaskViewList(selectFavoriteList);
 		if (tv.getChilds().size() == 0 && listArray != null) {
 			for (TaskStoreList tsl : listArray.getList()) {
 				if (tsl.getName().equals(selectFavoriteList)) {
 					for (TaskView item : getFullTaskList()) 
 						if (tsl.contains(item.getHashId()))
 							tv.getChilds().add(item);
 				}
 			}
 			return tv;
 		}
 		return tv;
 	}
 	/**
 	 * Built once from the panel's task view and kept, so tasks added to the view later are not in
 	 * it.
 	 */
 	private List<TaskView> getFullTaskList() {
 		if (fullTaskList == null) {
 			fullTaskList = new ArrayList<TaskView>();
 			fillTasks(getTaskView());
 		}
 		return fullTaskList;
 	}
 	private void fillTasks(TaskView tv) {
 		// A view with hash id 0 is skipped together with its whole subtree. A view already in the
 		// list is skipped too, which also stops endless recursion on shared subtrees.
 		if (tv.getHashId() == 0 || fullTaskList.contains(tv))
 			return;
 		fullTaskList.add(tv);
 		if (tv.getChilds() == null)
 			return;
 		for (TaskView item : tv.getChilds()) {
 			fillTasks(item);
 		}
 	}
 	
 	/**
 	 * Chooses the root for the new model. One-tree mode with no favorite list uses the whole view,
 	 * filtered by DLL and function number when selectDll is set. One-tree mode with a favorite
 	 * list uses that folder. Block mode uses the block selected in the combo box.
 	 */
 	private TreeModel getTreeModel() {
 		if (treeModel == null)
 			if (isOneTree()) {
				if (!isFavoriteList()) {
					// A null selectDll, left by a cancelled FilterTree dialog, is treated the same
					// as no filter.
					if (!"".equals(selectDll) && selectDll != null) {
						treeModel = new DefaultTreeModel(getTaskView()
								.getTaskShell().createRootNode(getTaskView(),
										selectDll, selectDllNumber));
					} else
 					treeModel = new DefaultTreeModel(getTaskView().getTaskShell().createRootNode(getTaskView()));
 			} else {
				treeModel = new DefaultTreeModel(getTaskView()
						.getTaskShell().createRootNode(getFavoriteTaskView()));
 			}
		} else {
			treeModel = new DefaultTreeModel(getTaskView().getTaskShell()
					.createRootNode(getSelectedTaskView()));
		}

		return treeModel;
	}

	/**
	 * A null or empty name means the full tree is shown rather than a favorite list.
	 */
	private boolean isFavoriteList() {
		return (selectFavoriteList != null && !"".equals(selectFavoriteList));
	}

	/**
	 * Opens the selected node only if the security controller allows its task controller with the
	 * shell's current task params. The wait cursor is restored in finally, and WeldalinException
	 * goes to showError.
	 */
	private void openSelectedTask(JTree taskTree, int position) {
		TreePath path = taskTree.getSelectionPath();
		if (path == null)
			return;
		Object node = path.getLastPathComponent();
		if (node != null && node instanceof TaskViewNode) {
			try {
				TaskViewNode tnode = (TaskViewNode) node;
 				if (sc.allowed(tnode.getTaskView().getTaskController(), getTaskView().getTaskShell().getTaskParams())) {
 				Cursor oldCursor = getCursor();
 				try {
 					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
 					tnode.actionPerform(position);
 				} finally {
 					setCursor(oldCursor);
 				}
				}
			} catch (WeldalinException e) {
				showError(e);
			}
		}
	}

	/**
	 * Runs a node's action with the given position on its own thread and reports failures through
	 * showError.
	 */
	public class TaskThread extends Thread {
		TaskViewNode tnode;
		int position;

		public TaskThread(TaskViewNode tnode, int position) {
			this.position = position;
			this.tnode = tnode;
		}

		public void run() {
			try {
				tnode.actionPerform(position);
			} catch (WeldalinException e) {
				showError(e);
			}
		}
	}

	/**
	 * Opening in a window runs on a LoadThread with position 5, so the calling thread returns at
	 * once.
	 */
	protected void openSelectedTask(JTree taskTree) {
		LoadThread thread = new LoadThread(taskTree, 5);
		thread.start();
	}

	/**
	 * Runs openSelectedTask with the stored tree and position; the selection is read when the
	 * thread runs, not when it is created.
	 */
	public class LoadThread extends Thread {
		JTree taskTree;
		int positionWindow;

		public LoadThread(JTree taskTree, int positionWindow) {
			this.taskTree = taskTree;
			this.positionWindow = positionWindow;
		}

		public void run() {
			openSelectedTask(taskTree, positionWindow);
		}
	}

	/**
	 * Runs on the calling thread with position 0; used by the popup's open action.
	 */
	protected void runSelectedTask(JTree taskTree) {
		openSelectedTask(taskTree, 0);
	}

	public void valueChanged(RegionsSelectionEvent e) {
		updateTaskTree();
	}

	/**
	 * Both branches amount to calling setNu whenever the new user differs by reference from the
	 * current one.
	 */
	public void natureUserChange(NatureUserEvent e) {
		if ((nu == null && e.getNewNu() != null)
				|| (nu != null && e.getNewNu() == null)) {
			setNu(e.getNewNu());
		} else
			if (nu != e.getNewNu())
				setNu(e.getNewNu());
	}

	/**
	 * Swaps the tree for the error panel when the shell says the new user is not enabled, and
	 * swaps it back when the user is enabled. The tree is force-refreshed only on the change into
	 * an allowed state, or when the user becomes null.
	 */
	private void setNu(INatureUser newNu) {
		if (nu != newNu) {
			// Counts as previously allowed only if the tree was on screen and there was a previous
			// user, so the first non-null user always triggers a refresh.
			boolean oldAllowed = findComponent(scrollPane) >= 0 && nu != null;
			nu = newNu;
			if (nu != null) {
				boolean nuAllowed;
				try {
					nuAllowed = getTaskView().getTaskShell().isEnabledNatureUser();
					getErrorLabel().setText("");
				} catch (WeldalinException e) {
					getErrorLabel().setText(e.getMessage());
					nuAllowed = false;
				}
				// An exception from the shell also counts as not allowed, with its message shown
				// in the error label.
				if (!nuAllowed) {
					int i = findComponent(scrollPane);
					if (i >= 0) {
						remove(scrollPane);
						add(getErrorPanel(), BorderLayout.CENTER);
						revalidate();
						repaint();
					}
					error = true;
				} else {
					int i = findComponent(getErrorPanel());
					if (i >= 0) {
						remove(getErrorPanel());
						add(scrollPane, BorderLayout.CENTER);
						revalidate();
						repaint();
					}
					error = false;
				}

				if (nuAllowed && !oldAllowed) {
					updateTaskTree(true);
				}
			} else {
				// With no user the tree is refreshed and, if the error panel was up, the scroll
				// pane is put back.
				updateTaskTree(true);
				if (error) {
					remove(getErrorPanel());
					add(scrollPane, BorderLayout.CENTER);
					error = false;
					revalidate();
					repaint();
				}
				int i =0;
			}
		}
	}

	/**
	 * Returns the index of the exact component among this panel's direct children, compared by
	 * identity, or -1.
	 */
	private int findComponent(Component component) {
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) == component)
				return i;
		}
		return -1;
	}

	public void setTaskTree(JTree taskTree) {
		this.taskTree = taskTree;
	}

	public JTree getTaskTree() {
		return taskTree;
	}

	/**
	 * Joins the labels of the selected path with '|', skipping the root. For example, a selection
	 * of root, A, B gives "A|B". It returns an empty string when nothing is selected.
	 */
	public String getSelectedTaskLabelPath() {
		String result = "";
		TreePath path = taskTree.getSelectionPath();
		if (path != null) {
			Object[] p = path.getPath();
			for (int i = 1; i < p.length; i++)
				result += p[i].toString() + "|";
			if (result.length() > 0)
				result = result.substring(0, result.length() - 1);
			return result;
		} else
			return result;
	}

	/**
	 * Поиск блока с заданным именем
	 */
	public void selectBlockByLabel(String blockLabel) {
		// Matches against the task view's own text, not TaskBoxItem's indented text. If nothing
		// matches and nothing is selected, the first block is taken, and the tree is always
		// rebuilt.
		if (isOneTree())
			return;

		for (int i = 0; i < taskBox.getItemCount(); i++) {
			if (((TaskBoxItem) taskBox.getItemAt(i)).getTaskView().toString()
					.equals(blockLabel)) {
				taskBox.setSelectedIndex(i);
				break;
			}
		}
		if (taskBox.getSelectedIndex() < 0 && taskBox.getItemCount() > 0)
			taskBox.setSelectedIndex(0);
		updateSelectedTaskTree();
	}

	/**
	 * Поиск задачи по пути из меток, разделённых символом '|'
	 */
	public void selectTaskByLabel(String taskLabels) {
		// Splits the path at '|'; StringTokenizer drops empty pieces, so "A||B" becomes A then B.
		if (taskLabels == null || taskLabels.length() == 0)
			return;

		StringTokenizer st = new StringTokenizer(taskLabels, "|");
		List<String> labels = new ArrayList<String>();
		while (st.hasMoreTokens())
			labels.add(st.nextToken());

		TreeNode root = (TreeNode) taskTree.getModel().getRoot();
		// Starting one row before the root's first child means the first top-level entry is row 0
		// when the root is hidden and row 1 when it is visible.
		selectTaskByLabels(labels, root, taskTree.isRootVisible() ? 0 : -1);
	}

	/**
	 * Each visited child adds one row to the parent's row. A match is selected and expanded before
	 * descending, so its children start at the next row. For example, with the root hidden, A as
	 * the third child is row 2, and B as the second child of A is row 4. The labels list is
	 * consumed as the walk goes down.
	 */
	private void selectTaskByLabels(List<String> labels, TreeNode node, int row) {
		if (labels == null || labels.size() <= 0)
			return;
		String label = labels.get(0);

		for (int i = 0; i < node.getChildCount(); i++) {
			row++;
			if (node.getChildAt(i).toString().equals(label)) {
				taskTree.setSelectionRow(row);
				taskTree.expandRow(row);
				if (labels.size() > 1) {
					labels.remove(0);
					selectTaskByLabels(labels, node.getChildAt(i), row);
				}
				break;
			}
		}
	}

	/**
	 * Returns null in one-tree mode and an empty string when no block is selected.
	 */
	public String getSelectedBlockLabel() {
		if (isOneTree())
			return null;

		TaskBoxItem item = (TaskBoxItem) taskBox.getSelectedItem();
		return item == null ? "" : item.getTaskView().toString();
	}

	/**
	 * The old block and path are read before the switch. Going to one tree selects "block|path",
	 * for example "Blk" and "A|B" give "Blk|A|B". Going to blocks splits "Blk|A|B" at its first
	 * '|' into the block "Blk" and the path "A|B". A path without '|' is not restored.
	 */
	public void setOneTree(boolean value) {
		String selBlock = getSelectedBlockLabel();
		String selPath = getSelectedTaskLabelPath();
		if (value != oneTree) {
			oneTree = value;
			if (!value)
				createTaskBox();
			else {
				if (taskBox != null) {
					topPanel.remove(taskBox);
					taskBox = null;
				}
			}
			topPanel.revalidate();
			topPanel.repaint();
			updateTaskTree(true);
			if (oneTree)
				selectTaskByLabel(selBlock + "|" + selPath);
			else {
				int i = selPath.indexOf("|");
				if (i > 0) {
					selectBlockByLabel(selPath.substring(0, i));
					selectTaskByLabel(selPath.substring(i + 1));
				}
			}

			getTaskView().getTaskShell().setProperty("oneTaskTree", value);
			oneTreeButton.setSelected(value);
		}
	}

	public boolean isShowPath() {
		return showPath;
	}

	/**
	 * The new value is also saved as the shell property read by initComponents.
	 */
	public void setShowPath(boolean value) {
		showPath = value;
		getTaskView().getTaskShell().setProperty("showPath", value);
	}

	/**
	 * Only the one-tree toggle is handled here; its command flips the mode.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("oneTaskTree".equals(e.getActionCommand()))
			setOneTree(!isOneTree());
		else
			super.actionPerformed(e);
	}

	/**
	 * Writes every favorite list into a new TaskStoreListArray and stores it as the shell
	 * property, leaving the field listArray as loaded. It does nothing if no list has been loaded
	 * or created.
	 */
	public void saveFavoriteList() {
		if (favoriteListMap == null)
			return;
		TaskStoreListArray listArray = new TaskStoreListArray();
		for (String nameList : getFavoriteListMap().keySet()) {
			TaskView tv = getFavoriteListMap().get(nameList);
			TaskStoreList tsList = new TaskStoreList();
			tsList.setName(nameList);
			for (TaskView item : tv.getChilds()) {
				TaskStore ts;
				// Item views are saved by DLL, id and hash id. Every other entry is saved by its
				// controller's task name with id 0 and its hash id, so it must be an
				// AbstractTaskView.
				if (item instanceof ItemTaskView) {
					ts = new TaskStore(((ItemTaskView) item).getDll(), ((ItemTaskView) item).getId(), 
							((ItemTaskView) item).getHashId());
				} else {
					ts = new TaskStore( item.getTaskController().getTaskName(), 0,
							((AbstractTaskView)item).getHashId());
				}

				tsList.getList().add(ts);
			}
			listArray.getList().add(tsList);
		}
		getTaskView().getTaskShell().setProperty(FAVORITE_LISTS, listArray);
	}
 	
 	private class TaskBoxItem {
 		private TaskView taskView;
 
 		public TaskBoxItem(TaskView taskView) {
 			this.taskView = taskView;
 		}
 
 		public TaskView getTaskView() {
 			return taskView;
 		}
 
 		/**
 		 * The two leading spaces only indent the entry in the combo box; selectBlockByLabel
 		 * matches the view's text without them.
 		 */
 		public String toString() {
 			return "  " + taskView.toString();
 		}
 	}
 
 	/**
 	 * Controller behind each favorite folder view: its title is the list name, it has no DLL or
 	 * node description, and it starts with an empty sub-task list.
 	 */
 	public class FavoriteFolder extends AbstractTaskController implements DllTaskController, TaskController {
         String taskTitle;
		private ArrayList<TaskController> subTask;

		public FavoriteFolder(String title) {
			this.taskTitle = title;
		}

 		public String getTaskName() {
 			return "FolderTask";
		}

		public String getTitle() {
			return taskTitle;
		}

		public List<TaskController> getSubTasks() throws WeldalinException {
			if (subTask == null)
				subTask = new ArrayList<TaskController>();
			return subTask;
 		}

 		public String getDll() {
 			return null;
 		}
 
 		public String getNodeDescr() {
 			return null;
 		}
 	}
 	
	Map<String /* dll name */, List<String> /* function numbers */ > dllMap;
	Map<String /* class name */, List<String> > controllerMap;

	/**
	 * An empty selectDll means no DLL filter; an empty selectDllNumber means all functions of the
	 * chosen DLL.
	 */
	private String selectDll = "";
	private String selectDllNumber = "";

	private Map<String, List<String>> getDllMap() {
		if (dllMap == null) {
			dllMap = new HashMap<String, List<String>>();
		}
		return dllMap;
	}
	private Map<String, List<String>> getControllerMap() {
		if (controllerMap == null) {
			controllerMap = new HashMap<String, List<String>>();
		}
		return controllerMap;
	}

	@SuppressWarnings("unchecked")
	public void formDllList(TreeNode node) {
		// Every node except the root is expected to be a BaseTaskNode.
		if (!(node instanceof RootNode)) {
			BaseTaskNode bNode = (BaseTaskNode)node;
			TaskView tv = bNode.getTaskView();
			if (tv instanceof ItemTaskView) {
				ItemTaskView tvItem = (ItemTaskView)tv;
				// Item views are grouped by their DLL name plus ".dll", each with its distinct ids
				// as strings. For example, DLL "abc" with id 7 gives the key "abc.dll" mapped to
				// ["7"].
				if (!getDllMap().containsKey(tvItem.getDll() + ".dll")) {
					getDllMap().put(tvItem.getDll() + ".dll", new ArrayList<String>());
				}
				if (!getDllMap().get(tvItem.getDll() + ".dll").contains(tvItem.getId() + "")) {
					getDllMap().get(tvItem.getDll() + ".dll").add(tvItem.getId() + "");
				}
			} else
				if (tv instanceof AbstractTaskView && !(tv instanceof FolderTaskView)) {
					AbstractTaskView tvItem = (AbstractTaskView)tv;
					// Other non-folder views record their controller class text with a null list;
					// these keys are not offered by FilterTree.
					if (tvItem.getController() != null && !getControllerMap().containsKey(tvItem.getController().getClass().toString())) {
						getControllerMap().put(tvItem.getController().getClass().toString(), null);
					}

		}
 		}
		if (node.getChildCount() > 0) {
			for (Enumeration<? extends TreeNode> children = node.children();
					children.hasMoreElements();) {
				TreeNode child = (TreeNode)children.nextElement();
				formDllList(child);
			}
 		}
 	}

	/**
	 * Works as a toggle. With no filter set it collects DLLs from the current tree and asks for a
	 * DLL and then a function number. With a filter set it clears it. Either way it then rebuilds
	 * the model and restores the selection. A cancelled first dialog leaves selectDll null, so the
	 * next call clears it instead of asking.
	 */
	@SuppressWarnings("unchecked")
	public void FilterTree() {
		if ("".equals(selectDll)) {
			getDllMap().clear();
			TreeNode root = (TreeNode) taskTree.getModel().getRoot();
			// Заполнение списка бибиотек
			formDllList(root);

			String dll = "";
			String dllNumber = "";

			// Выбираем библиотеку
			List<String> list = new ArrayList<String>();
			list.addAll(getDllMap().keySet());
			Collections.sort(list);
			// Only DLL names, sorted, are offered as choices.
			dll = (String)JOptionPane.showInputDialog(null, "Библиотека или контроллер", "", JOptionPane.QUESTION_MESSAGE, null, list.toArray(), null);
			selectDll = dll;
			if (dll != null && !"".equals(dll) && dll.endsWith("dll")) {

				// Получение номера функции
				List<String> dllNumbers = getDllMap().get(dll);
				// The "Все" entry is inserted into the stored list itself and then sorted together
				// with the ids.
				dllNumbers.add(0, "Все");
				Collections.sort(dllNumbers);
				dllNumber = (String) JOptionPane.showInputDialog(null, "Номер функции", "", JOptionPane.QUESTION_MESSAGE, null, dllNumbers.toArray(), null);
				// Choosing "Все" clears the number so every function of the DLL passes the filter;
				// a cancelled dialog stores null.
				if ("Все".equals(dllNumber))
					selectDllNumber = "";
				else
					selectDllNumber = dllNumber;
			}
		} else
			selectDll = "";
		
 		// Same rebuild steps as updateSelectedTaskTree, without saving the favorite list or
 		// rebuilding the menus.
 		String path = getSelectedTaskLabelPath();
 		treeModel = null;
 		getTaskTree().setRootVisible(!isOneTree());
 		getTaskTree().setModel(getTreeModel());
 		if (path != null && path.length() > 0)
 			selectTaskByLabel(path);
 	}
 }
