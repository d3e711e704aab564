/*
 * Shows a checkbox tree of INatureUser nodes in a panel, with a toolbar above it and the component
 * from getStatusBar below it. The tree's model comes from the select controller, and its renderer
 * and editor modes do too. Toolbar buttons call the controller to check or uncheck nodes or to
 * change the show mode, then fire the selection event again so listeners see the current node.
 * Listeners on the tree tie focus, selection, the Ctrl+F key and node expansion to the pane's
 * active border, the find panel and each node's expand flag. Query methods walk the node tree from
 * the model root to collect users or their ids, either all of them or only the checked ones. The
 * panel can also shrink to a narrow strip, remember its old width, and move a parent split pane's
 * divider.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.view.ActivePanelEvent;
import weldalin.common.view.ActivePanelListener;
import weldalin.common.view.NuControlPane;
import weldalin.ecosafe.natureuser.ISelectController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.SelectController;

import and.finder.FindParams;
import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.JMenuButton;
import and.swing.TreeFinder;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements Finder by handing every search to a TreeFinder over the tree. Implements
 * ActionListener so that the toolbar buttons with action commands are all handled in one method,
 * chosen by command string.
 */
public class NuCBTreePane extends NuControlPane implements Finder, ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Command strings that actionPerformed compares to choose a handler. Each one is set on
	 * exactly one toolbar button.
	 */
	private static final String		FIND					= "find";
	private static final String		UNSELECT_ALL			= "unselect_all";
	private static final String		SELECT_ALL				= "select_all";
	private static final String		SELECT_DATAEXISTS		= "select_dataExists";

	private TaskShell				taskShell;
	/**
	 * The controller's own instance of the given parent, looked up by id, with its children
	 * cleared. Stays null when no parent is given.
	 */
	private INatureUser				parentNu;

	private NatureUserController	nuController;

	private JToolBar				toolBar;
	private FindPanel				findPanel;
	private JButton					collapseButton;
	private JButton					expandButton;
	private JTree					treeNu;
	private JButton					findButton;
	private Finder					finder;

	/**
	 * Passed to the node renderer. The show-mode popup adds the marked-mode item only if this is
	 * above zero when the popup is first built.
	 */
	private int						markedViewMode;

	/**
	 * Set only by the String and List constructors, and stays null otherwise.
	 */
	private List<String> regions=null;
	private JButton showTreePanelButton;
	private JButton closeTreePanelButton;
	/**
	 * Width saved when the panel collapses and restored when it is shown again. It is zero until
	 * the first collapse.
	 */
	private int oldWidth;
	private JScrollPane scrollPane;
	private JPanel noTreePanel;
	private JButton unSelectallButton;
	private JButton selectallButton;
	/**
	 * Optional. When set, collapsing or restoring moves this pane's divider instead of
	 * revalidating the parent.
	 */
	private JSplitPane parentSplitPane;
	private NuCBNodeRenderer cbNodeRender;
	private JButton selectDataExistsButton;
	private JMenuButton showModeButton;
	private JPopupMenu showModePopupMenu;
	private EcosafeBaseAction showAllAction;
	private EcosafeBaseAction showMarkAction;
	private EcosafeBaseAction showSelectAction;
  private EcosafeBaseAction showDataExistsAction;
	/**
	 * Chooses the border. It becomes true when the tree gains focus, and only the change from
	 * false to true notifies listeners.
	 */
	private boolean active;
	private Border activeBorder;
	private Border inactiveBorder;

	/**
	 * Looks the parent up again by id so the pane works on the controller's instance, then clears
	 * that instance's children. The select controller has to be set before initialize, because
	 * building the toolbar reads its node mode and building the tree reads its model.
	 */
	public NuCBTreePane(TaskShell taskShell, INatureUser parentNu, ISelectController selectController) {
		super();
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.taskShell = taskShell;
		this.nuController = taskShell.getNatureUserController();
		if (parentNu != null) {
			this.parentNu = nuController.findNatureUser(parentNu.getId());
			this.parentNu.setChilds(null);
		}
		setSelectController(selectController);
		initialize();
	}
	/**
	 * Builds the pane the same way as the three-argument constructor.
	 */
	public NuCBTreePane(TaskShell taskShell, INatureUser parentNu, ISelectController selectController, RegionsList regionList) {
		super();
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.taskShell = taskShell;
		this.nuController = taskShell.getNatureUserController();
		if (parentNu != null) {
			this.parentNu = nuController.findNatureUser(parentNu.getId());
			this.parentNu.setChilds(null);
		}
		setSelectController(selectController);
		initialize();
	}
	/**
	 * Wraps the single region in a new one-element list before initialize runs.
	 */
	public NuCBTreePane(TaskShell taskShell, INatureUser parentNu, ISelectController selectController, String region) {
		super();
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.taskShell = taskShell;
		this.nuController = taskShell.getNatureUserController();
		if (parentNu != null) {
			this.parentNu = nuController.findNatureUser(parentNu.getId());
			this.parentNu.setChilds(null);
		}
		setSelectController(selectController);
		regions=new ArrayList<String>();
		regions.add(region);
		initialize();
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later changes the caller makes to it are
	 * visible here.
	 */
	public NuCBTreePane(TaskShell taskShell, INatureUser parentNu, ISelectController selectController, List<String> regions) {
		super();
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.taskShell = taskShell;
		this.nuController = taskShell.getNatureUserController();
		if (parentNu != null) {
			this.parentNu = nuController.findNatureUser(parentNu.getId());
			this.parentNu.setChilds(null);
		}
		setSelectController(selectController);
		this.regions=regions;
		initialize();
	}

	private void initialize() {
		setLayout(new BorderLayout());

		add(getToolBar(), BorderLayout.NORTH);
		add(getNoTreePanel(),BorderLayout.CENTER);
		add(getScrollPane(), BorderLayout.CENTER);
		add(getStatusBar(), BorderLayout.SOUTH);
    // Row 0 is the root because getTreeNu makes the root visible. The focus request, if granted,
    // runs the tree's focus listener, which marks the pane active.
    getTreeNu().setSelectionRow(0);
		getTreeNu().revalidate();
		getTreeNu().repaint();
		getTreeNu().requestFocus();
	}


	 public ISelectController getNuList() {
	    return getSelectController();
	  }

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTreeNu());
		}
		return scrollPane;
	}

	/**
	 * Placeholder that setTreePanelShow makes visible only while the tree panel is collapsed.
	 */
	private JPanel getNoTreePanel() {
		if (noTreePanel == null) {
			noTreePanel = new JPanel();
			noTreePanel.setVisible(false);
			noTreePanel.add(new JLabel("Дерево объектов"));
		}
		return noTreePanel;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);

			toolBar.add(getShowTreePanelButton());
			toolBar.add(getFindButton());
			toolBar.addSeparator();
			toolBar.add(getExpandButton());
			toolBar.add(getCollapseButton());
			toolBar.addSeparator();

			// The three check buttons appear only when the controller's node mode is not
			// NO_NODE_CHECK.
			if (getSelectController().getSelectNodeMode() != ISelectController.NO_NODE_CHECK) {
				toolBar.add(getSelectAllButton());
				toolBar.add(getSelectDataExistsButton());
				toolBar.add(getUnselectAllButton());
				toolBar.addSeparator();
			}
			toolBar.add(getShowModeButton());
			// The glue pushes the close button to the right end of the toolbar.
			toolBar.add(Box.createHorizontalGlue());
			toolBar.add(getCloseTreePanelButton());
		}
		return toolBar;
	}

	/**
	 * Not focusable, like the other toolbar buttons, so clicking it leaves keyboard focus in the
	 * tree and the pane stays active.
	 */
	private JButton getUnselectAllButton() {
		if (unSelectallButton == null) {
			unSelectallButton = new JButton("");
			URL url = getClass().getResource("/weldalin/resources/disable_nu.gif");
			unSelectallButton.setIcon(new ImageIcon(url));
			unSelectallButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			unSelectallButton.setHorizontalTextPosition(AbstractButton.CENTER);
			unSelectallButton.setToolTipText("Снять все отметки");
			unSelectallButton.setRolloverEnabled(true);
			unSelectallButton.setActionCommand(UNSELECT_ALL);
			unSelectallButton.addActionListener(this);
			unSelectallButton.setFocusable(false);
		}
		return unSelectallButton;
	}

	private JButton getSelectAllButton() {
		if (selectallButton == null) {
			selectallButton = new JButton("");
			selectallButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/enable_nu.gif")));
			selectallButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			selectallButton.setHorizontalTextPosition(AbstractButton.CENTER);
			selectallButton.setToolTipText("Отметить все");
			selectallButton.setRolloverEnabled(true);
			selectallButton.setActionCommand(SELECT_ALL);
			selectallButton.addActionListener(this);
			selectallButton.setFocusable(false);
		}
		return selectallButton;
	}
	/**
	 * Has no action command of its own. The show mode is chosen from its popup menu instead.
	 */
	private JMenuButton getShowModeButton() {
		if (showModeButton == null) {
			showModeButton = new JMenuButton("");
			showModeButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/reference.gif")));

			showModeButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			showModeButton.setHorizontalTextPosition(AbstractButton.CENTER);
			showModeButton.setToolTipText("Отображение предприятий");
			showModeButton.setRolloverEnabled(true);
			showModeButton.setMenu(getShowModePopupMenu());
			showModeButton.setMenuZone(1.0F);
			showModeButton.setFocusable(false);
		}
		return showModeButton;
	}
	/**
	 * Built once. Later changes to markedViewMode do not add or remove the marked item.
	 */
	private JPopupMenu getShowModePopupMenu() {
		if (showModePopupMenu == null) {
			showModePopupMenu = new JPopupMenu();
			showModePopupMenu.add(getShowAllAction());
			showModePopupMenu.add(getShowSelectedAction());
			showModePopupMenu.add(getShowDataExistsAction());
			if (markedViewMode > 0) {
				showModePopupMenu.add(getShowMarkAction());
			}
		}
		return showModePopupMenu;
	}

	/**
	 * Every show-mode action follows the same order. It captures the expanded paths under the
	 * root, changes the mode, then expands those paths again, so nodes that were open before the
	 * change are reopened after it.
	 */
	public Action getShowAllAction() {
		if (showAllAction == null) {
			showAllAction = new EcosafeBaseAction("") {

        private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {

				  // getExpandedDescendants returns null when the root itself is collapsed, which
				  // is why the loop below checks for null.
				  Enumeration<TreePath> exp=
				    getTreeNu().getExpandedDescendants(new TreePath(getTreeNu().getModel().getRoot()));

					getSelectController().setShowMode(ISelectController.SM_ALL);

				    while(exp != null && exp.hasMoreElements())
				      getTreeNu().expandPath(exp.nextElement());

				}
			};
			showAllAction.putValue(Action.SHORT_DESCRIPTION, "Отображать всё предприятия");
			showAllAction.putValue(Action.NAME, "Отображать всё");
		}

		return showAllAction;
	}
	/**
	 * Same capture, change and re-expand sequence as the show-all action, using SM_SELECTED.
	 */
	public Action getShowSelectedAction() {
		if (showSelectAction == null) {
			showSelectAction = new EcosafeBaseAction("") {

        private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
				  Enumeration<TreePath> exp=
				    getTreeNu().getExpandedDescendants(new TreePath(getTreeNu().getModel().getRoot()));

					getSelectController().setShowMode(ISelectController.SM_SELECTED);

				    while(exp != null && exp.hasMoreElements())
				      getTreeNu().expandPath(exp.nextElement());
				}
			};
			showSelectAction.putValue(Action.SHORT_DESCRIPTION, "Отображать выбранные предприятия");
			showSelectAction.putValue(Action.NAME, "Отображать выбранные");
		}

		return showSelectAction;
	}

	/**
	 * Same sequence as the show-all action, using SM_DATAEXISTS.
	 */
	public Action getShowDataExistsAction() {
    if (showDataExistsAction == null) {
      showDataExistsAction = new EcosafeBaseAction("") {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {

          Enumeration<TreePath> exp =
              getTreeNu().getExpandedDescendants(new TreePath(getTreeNu().getModel().getRoot()));

          getSelectController().setShowMode(ISelectController.SM_DATAEXISTS);

          while (exp != null && exp.hasMoreElements())
            getTreeNu().expandPath(exp.nextElement());
        }
      };
      showDataExistsAction.putValue(Action.SHORT_DESCRIPTION, "Отображать предприятия c данными");
      showDataExistsAction.putValue(Action.NAME, "Отображать с данными");
    }

    return showDataExistsAction;
  }

	/**
	 * Same sequence as the show-all action, using SM_MARKED.
	 */
	public Action getShowMarkAction() {
		if (showMarkAction == null) {
			showMarkAction = new EcosafeBaseAction("") {

        private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
				  Enumeration<TreePath> exp=
				    getTreeNu().getExpandedDescendants(new TreePath(getTreeNu().getModel().getRoot()));

					getSelectController().setShowMode(ISelectController.SM_MARKED);

				    while(exp != null && exp.hasMoreElements())
				      getTreeNu().expandPath(exp.nextElement());
				}
			};
			showMarkAction.putValue(Action.SHORT_DESCRIPTION, "Отображать предприятия с отметками");
			showMarkAction.putValue(Action.NAME, "Отображать отмеченные");
		}
		return showMarkAction;
	}

	private JButton getSelectDataExistsButton() {
		if (selectDataExistsButton == null) {
			selectDataExistsButton = new JButton("");
			selectDataExistsButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/enable_data_nu.gif")));

			selectDataExistsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			selectDataExistsButton.setHorizontalTextPosition(AbstractButton.CENTER);
			selectDataExistsButton.setToolTipText("Отметить при наличии данных");
			selectDataExistsButton.setRolloverEnabled(true);
			selectDataExistsButton.setActionCommand(SELECT_DATAEXISTS);
			selectDataExistsButton.addActionListener(this);
			selectDataExistsButton.setFocusable(false);
		}
		return selectDataExistsButton;
	}
	/**
	 * Starts hidden because the panel starts expanded. Only the close button applies until the
	 * panel is collapsed.
	 */
	private JButton getShowTreePanelButton() {
		if (showTreePanelButton == null) {
			showTreePanelButton = new JButton("");
			showTreePanelButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/show_panel.png")));

			showTreePanelButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			showTreePanelButton.setHorizontalTextPosition(AbstractButton.CENTER);
			showTreePanelButton.setToolTipText("Показать панель с деревом объектов");
			showTreePanelButton.setRolloverEnabled(true);
			showTreePanelButton.setVisible(false);
			showTreePanelButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					setTreePanelShow(true);
				}
			});
			showTreePanelButton.setFocusable(false);
		}
		return showTreePanelButton;
	}
	/**
	 * Gives both toggle buttons the same visibility, whereas setTreePanelShow keeps exactly one of
	 * them visible. Passing false hides both, so neither collapsing nor restoring is offered.
	 */
	public void viewHideButton(boolean value) {
    getShowTreePanelButton().setVisible(value);
    getCloseTreePanelButton().setVisible(value);
	}
	private JButton getCloseTreePanelButton() {
		if (closeTreePanelButton == null) {
			closeTreePanelButton = new JButton("");
			closeTreePanelButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/close_panel.png")));

			closeTreePanelButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			closeTreePanelButton.setHorizontalTextPosition(AbstractButton.CENTER);
			closeTreePanelButton.setToolTipText("Скрыть панель с деревом объектов");
			closeTreePanelButton.setRolloverEnabled(true);
			closeTreePanelButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					setTreePanelShow(false);
				}
			});
			closeTreePanelButton.setFocusable(false);
		}
		return closeTreePanelButton;
	}
	/**
	 * Example: collapsing a panel 300 px wide stores oldWidth = 300 and sets the width to 24. With
	 * a split pane, the divider then moves to 25 (width + 1) unless it is already at 24. Restoring
	 * sets the width back to 300 and the divider to 301.
	 */
	private void setTreePanelShow(boolean mode) {
		getCloseTreePanelButton().setVisible(mode);
		getShowTreePanelButton().setVisible(!mode);
		if (mode) {
			setPreferredSize(new Dimension(oldWidth, getHeight()));
			setSize(new Dimension(oldWidth, getHeight()));
		} else {
			oldWidth = getWidth();
			setPreferredSize(new Dimension(24, getHeight()));
			setSize(new Dimension(24, getHeight()));
		}
		getNoTreePanel().setVisible(!mode);
		getScrollPane().setVisible(mode);

    // Without a split pane, the parent is only revalidated and repainted, so the parent's layout
    // decides the final size, and a parent has to exist.
    if (getParentSplitPane() != null) {
      if (getWidth() != getParentSplitPane().getDividerLocation()) {
        getParentSplitPane().setDividerLocation(getWidth() + 1);
      }
    }
    else {
      getParent().revalidate();
      getParent().repaint();
    }
	}

  /**
   * Must be called before the first collapse for the divider to follow the panel.
   */
  public void setParentSplitPane(JSplitPane pane) {
    this.parentSplitPane = pane;
	}

  public JSplitPane getParentSplitPane() {
    return parentSplitPane;
  }

	/**
	 * Opens the find panel through actionPerformed, the same way Ctrl+F in the tree does.
	 */
	private JButton getFindButton() {
		if (findButton == null) {
			findButton = new JButton("");
			findButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/find.png")));
			findButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			findButton.setHorizontalTextPosition(AbstractButton.CENTER);
			findButton.setToolTipText("Поиск");
			findButton.setRolloverEnabled(true);
			findButton.setActionCommand(FIND);
			findButton.addActionListener(this);
			findButton.setFocusable(false);
		}
		return findButton;
	}

	/**
	 * The action reads the treeNu field when clicked. The tree exists by then, because initialize
	 * builds it right after the toolbar.
	 */
	private JButton getExpandButton() {
		if (expandButton == null) {
			Action expandAction = new EcosafeBaseAction("tree_expand") {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
					Utils.expandTree(treeNu);
				}
			};

			expandButton = new JButton(expandAction);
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
	 * Created on first use with this pane as its Finder, so typing in it calls find or
	 * incrementalFind here. Later calls only show it and move focus to it.
	 */
	protected void showFindPanel() {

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

	public int getMarkedViewMode() {
		return markedViewMode;
	}

	/**
	 * Updates the renderer at once if the tree has been built. Otherwise getTreeNu copies the
	 * value into the renderer when it creates it.
	 */
	public void setMarkedViewMode(int selectedViewMode) {
		this.markedViewMode = selectedViewMode;
		if (cbNodeRender != null) {
			cbNodeRender.setMarkedMode(markedViewMode);
		}
	}

	/**
	 * Hook for convertValueToText. Returning null makes the tree fall back to each node's
	 * toString, and a subclass can override it to supply its own text.
	 */
	public String getNodeText(Object value) {
		return null;
	}

  // раскрыть узлы отмеченных
  public void expandSelected() {
    // For each code the controller returns for false, walks up from that node through every
    // ancestor. Ancestors whose expand flag is clear are expanded, so each listed node becomes
    // visible, but the node itself is not expanded.
    for (String nuCode : ((SelectController) getSelectController()).getBaseSelectCodeList(false)) {
      NuCBTreeNode node = ((SelectController) getSelectController()).getNuNode(nuCode);
      while (node.getParent() != null) {
        node = (NuCBTreeNode) node.getParent();
        // The expansion listener in getTreeNu keeps this flag current, so ancestors that are
        // already open are skipped.
        if (!node.getExpand()) {
          treeNu.expandPath(new TreePath(node.getPath()));
        }
      }
    }
  }

	/**
	 * Builds the tree once. The custom JTree keeps the selection across model swaps, the custom UI
	 * fixes the node width, and the listeners below tie focus, selection, keys and expansion to
	 * this pane.
	 */
	public JTree getTreeNu() {
		if (treeNu == null) {
			treeNu = new JCustomTree() {

        private static final long serialVersionUID = 1L;

				// Uses getNodeText first, then toString, and returns an empty string for a null
				// value or a null toString, so this method never returns null.
				public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
						boolean hasFocus) {
					if (value != null) {
						String sValue = getNodeText(value);
						if (sValue == null) {
							sValue = value.toString();
						}
						if (sValue != null) {
							return sValue;
						}
					}

					return "";
				}
			};

			// Gaining focus marks the pane active, which swaps its border and notifies
			// ActivePanelListeners. The wait cursor lasts only for that call and is always
			// restored by the finally block. Losing focus changes nothing, so the pane stays
			// active.
			treeNu.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
		        Cursor old = getCursor();
		        try {
		          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		          setActive(true);
		        }
		        finally {
		          setCursor(old);
		        }
				}
				public void focusLost(FocusEvent e) {
				}
			});
			treeNu.setUI(new CustomTreeUI());
			treeNu.setShowsRootHandles(true);
			treeNu.setRootVisible(true);
			treeNu.setRowHeight(18);

			// The model belongs to the controller, so show-mode and check changes made through the
			// controller are what the tree displays.
			treeNu.setModel(getSelectController().getTreeNuModel());
			treeNu.setSelectionRow(0);

			treeNu.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

			treeNu.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

				public void valueChanged(TreeSelectionEvent e) {
					// The new lead path is null when the selection is cleared, and then no
					// selection event is fired.
					TreePath newPath = e.getNewLeadSelectionPath();
					TreePath parentPath;
					if (newPath != null) {
						  // в выделении остаются только узлы с тем же родителем, что и у нового
						  if ((parentPath = newPath.getParentPath()) != null) {
						    // Example: with A/B, A/C and D/E selected and A/C as the new lead, the
						    // parent path is A, so l drops from 3 to 2 and the selection becomes
						    // A/B and A/C. setSelectionPaths then triggers this listener again,
						    // but every path now shares the parent and nothing more changes.
						    TreePath[] paths = treeNu.getSelectionPaths();
						    int l = paths.length;
						    for (int i = 0; i < paths.length; i++) {
						      if (!parentPath.equals(paths[i].getParentPath())) {
						        l--;
						      }
						    }
						    if (l != paths.length) {
						      TreePath[] newPaths = new TreePath[l];
						      l = 0;
						      for (int i = 0; i < paths.length; i++) {
						        if (parentPath.equals(paths[i].getParentPath())) {
						          newPaths[l++] = paths[i];
						        }
						      }
						      treeNu.setSelectionPaths(newPaths);
						    }
						  }
						// Fired even when the new path is the root, whose parent path is null, so
						// listeners hear about every non-empty change.
						fireSelectionChange();
					}
				}
			});
			// Works only while the tree has keyboard focus.
			treeNu.addKeyListener(new KeyAdapter() {

				public void keyPressed(KeyEvent e) {
					if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_F) {
						showFindPanel();
					}
				}

			});

			// Keeps each node's expand flag matching the view, and expandSelected relies on it.
			// Every node in the model must be a NuBaseNode, or the cast fails.
			treeNu.addTreeExpansionListener(new TreeExpansionListener() {

				public void treeExpanded(TreeExpansionEvent event) {
          ((NuBaseNode) event.getPath().getLastPathComponent()).setExpand();
				}

				public void treeCollapsed(TreeExpansionEvent event) {
					((NuBaseNode) event.getPath().getLastPathComponent()).resetExpand();
				}
			});

			// The renderer and the editor both take the controller's node mode, so the checkboxes
			// they draw and edit stay consistent.
			cbNodeRender = new NuCBNodeRenderer(getSelectController().getSelectNodeMode());
			cbNodeRender.setMarkedMode(this.markedViewMode);
			setCBNodeRenderer(cbNodeRender);

			treeNu.setCellEditor(new NuCBNodeEditor(treeNu, getSelectController().getSelectNodeMode()));

			// JTree starts a cell editor only when it is editable, so without this call clicks
			// would never reach the checkbox editor.
			treeNu.setEditable(true);

		}
		return treeNu;
	}

	/**
	 * Uses the treeNu field directly, so the tree has to be built first through getTreeNu.
	 */
	public void setCBNodeRenderer(NuCBNodeRenderer renderer) {
		treeNu.setCellRenderer(renderer);
	}
	public void setCBNodeEditor(NuCBNodeEditor editor) {
		treeNu.setCellEditor(editor);
	}

  /**
   * Needs a selected node, because getSelectedNode returns null when nothing is selected.
   */
  public String getSelectedNuCode() {
    return getSelectedNode().getNatureUser().getId();
  }

	/**
	 * Each check command passes the selected node's id to the matching controller call. The
	 * show-mode button and the panel toggles are not routed through this method.
	 */
	public void actionPerformed(ActionEvent e) {
		if (FIND.equals(e.getActionCommand())) {
			showFindPanel();
		} else if (UNSELECT_ALL.equals(e.getActionCommand())) {
      unselectAll(getSelectedNuCode());
		} else if (SELECT_ALL.equals(e.getActionCommand())) {
      selectAll(getSelectedNuCode());
		} else if (SELECT_DATAEXISTS.equals(e.getActionCommand())) {
      selectDataExists(getSelectedNuCode());
		}
	}

  /**
   * After the controller changes check states, fires the selection event again and repaints so the
   * checkboxes redraw. selectAll and unselectAll follow the same sequence.
   */
  private void selectDataExists(String selectedNuCode) {
    getSelectController().setSelectedDataExists(selectedNuCode);
    fireSelectionChange();
    treeNu.revalidate();
    treeNu.repaint();
  }

  private void selectDataExists() {
    selectDataExists(null);
  }

  private void selectAll(String selectedNuCode) {
    getSelectController().setSelectedAll(selectedNuCode);
    fireSelectionChange();
    treeNu.revalidate();
    treeNu.repaint();
  }

  private void selectAll() {
    selectAll(null);
  }

  private void unselectAll(String selectedNuCode) {
    getSelectController().unsetSelectedAll(selectedNuCode);
    fireSelectionChange();
    treeNu.revalidate();
    treeNu.repaint();
  }

  private void unselectAll() {
    unselectAll(null);
  }

	public boolean find(FindParams findParams) {
		return getFinder().find(findParams);
	}

	public boolean incrementalFind(FindParams findParams) {
		return getFinder().incrementalFind(findParams);
	}

	/**
	 * Built on the first search over the treeNu field, which initialize has created by then.
	 */
	private Finder getFinder() {
		if (finder == null) {
			finder = new TreeFinder(treeNu);
		}
		return finder;
	}

	/**
	 * Takes the first selected path, whose last component is cast to NuBaseNode. Returns null when
	 * nothing is selected.
	 */
	private NuBaseNode getSelectedNode() {
		TreePath path = treeNu.getSelectionPath();
		if (path != null) {
			return (NuBaseNode) path.getLastPathComponent();
		}
		return null;
	}

	public INatureUser getSelectedNatureUser() {
	  NuBaseNode node = getSelectedNode();
    if (node != null) {
      return node.getNatureUser();
    }
    return null;
	}

	/**
	 * Wraps the selected user, which may be null, in a NatureUserEvent sourced from this pane and
	 * passes it to fireSelectionChange(NatureUserEvent).
	 */
	public void fireSelectionChange() {
	  fireSelectionChange(new NatureUserEvent(this, getSelectedNatureUser()));
	}
	
  /**
   * Walks the childs field depth-first, taking each node before its children's subtrees in child
   * order. Example: root R with children A (which has A1) and B gives [R, A, A1, B]. A null node
   * gives an empty list, so getChildNuCodeList returns an empty list for an unknown code.
   */
  public List<INatureUser> getChildNatureUserList(NuBaseNode node) {
    List<INatureUser> list = new ArrayList<INatureUser>();
    if (node != null) {
      list.add(node.getNatureUser());
      if (node.childs != null) {
        for (Object child : node.childs) {
          list.addAll(getChildNatureUserList((NuBaseNode) child));
        }
        return list;
      }
     }
    return list;
  }
  
  /**
   * Same order as getChildNatureUserList, but keeps only nodes whose isSelected is true. Unchecked
   * nodes are still walked, so a checked grandchild under an unchecked child is included. The node
   * must be non-null and a NuCBTreeNode.
   */
  public List<INatureUser> getSelChildNatureUserList(NuBaseNode node) {
    List<INatureUser> list = new ArrayList<INatureUser>();
    if (((NuCBTreeNode)node).isSelected()) {
      list.add(node.getNatureUser());
    }
    if (node.childs != null) {
      for (Object child : node.childs) {
        list.addAll(getSelChildNatureUserList((NuBaseNode) child));
      }
      return list;
    }
   return list;
 }
  
	public List<INatureUser> getSelectedNatureUserList() {
		return getSelChildNatureUserList((NuBaseNode) getTreeNu().getModel().getRoot());
	}

	/**
	 * Finds the root again by its own id, then collects the ids of the checked nodes.
	 */
	public List<String> getSelectedNuCodeList() {
	  return getSelChildNuCodeList(((NuBaseNode) getTreeNu().getModel().getRoot()).getNatureUser().getId());
	}

	public List<INatureUser> getNatureUserList() {
	  return getChildNatureUserList((NuBaseNode) getTreeNu().getModel().getRoot());
	}

	public List<String> getNuCodeList() {
    return getChildNuCodeList(((NuBaseNode) getTreeNu().getModel().getRoot()).getNatureUser().getId());
  }
	
  /**
   * Compares ids with Objects.equals, so a null code matches a node whose id is null. Returns the
   * first match in depth-first order, or null when nothing matches.
   */
  private NuBaseNode findNode(NuBaseNode node, String nuCode) {
    if (Objects.equals(node.getNatureUser().getId(), nuCode)) {
      return node;
    }
    else {
      if (node.childs != null) {
        for (Object item: node.childs) {
          
          NuBaseNode fNode;
          if ((fNode = findNode((NuBaseNode)item, nuCode)) != null) {
          return fNode;
          }
        }
      }
    }
    return null;
  }
  
  public List<String> getChildNuCodeList(String nuCode) {
    List<String> list = new ArrayList<String>();
    NuBaseNode node = findNode(getRoot(), nuCode);
    for (INatureUser item: getChildNatureUserList(node)) {
      list.add(item.getId());
    }
    return list;
  }

  public List<String> getSelChildNuCodeList(String nuCode) {
    List<String> list = new ArrayList<String>();
    NuBaseNode node = findNode(getRoot(), nuCode);
    for (INatureUser item: getSelChildNatureUserList(node)) {
      list.add(item.getId());
    }
    return list;
  }

  private NuBaseNode getRoot() {
    return (NuBaseNode) getTreeNu().getModel().getRoot();
  }
  
  /**
   * Takes the point in the coordinate space of the tree's root component, because convertPoint
   * gets a null source, and converts it to tree coordinates. Returns null when no row lies under
   * the point.
   */
  public NuBaseNode getNodeByXY(Point p) {
    return getNodeByXY(p.x, p.y);
  }

  public NuBaseNode getNodeByXY(int x, int y) {
    Point pn = SwingUtilities.convertPoint(null, x, y, getTreeNu());
    TreePath path = getTreeNu().getPathForLocation(pn.x, pn.y);
   if (path == null) {
     return null;
   }
   return (NuBaseNode) path.getLastPathComponent();
  }

	/**
	 * Sets every node's bounds to 500 px wide whatever its text, so getPathForLocation finds a row
	 * anywhere within that width from the row's start.
	 */
	public class CustomTreeUI extends BasicTreeUI {
		protected AbstractLayoutCache.NodeDimensions createNodeDimensions() {
			return new NodeDimensionsHandler() {
				public Rectangle getNodeDimensions(Object value, int row, int depth, boolean expanded, Rectangle size) {
					Rectangle dimensions = super.getNodeDimensions(value, row, depth, expanded, size);
					dimensions.width = 500;

					return dimensions;
				}
			};
		}
	}
	public void setSelectedNatureUser(int mode) {

  }
	public void setRegionList(RegionsList regList) {
    
  }
  /**
   * Returns null when no node is selected.
   */
  public String getCurrentNuId() {
    return getSelectedNatureUser()!=null?getSelectedNatureUser().getId():null;
  }
  public NuControlPane getNuTreePane() {
    return this;
  }
	
	/**
	 * JTree's own setModel clears the selection, so the path is captured first and applied again
	 * afterwards. If that path is not selected in the new model, or nothing was selected, row 0 is
	 * selected instead.
	 */
	protected class JCustomTree extends JTree {

    public void setModel(TreeModel newModel) {
      TreePath path = getSelectionModel().getSelectionPath();
      super.setModel(newModel);
      getSelectionModel().setSelectionPath(path);
      if (!getSelectionModel().isPathSelected(path)) {
        setSelectionRow(0);
      }
    }
	  
	}
  public void setSelectedNuCode(String nuCode) {
   
  }
  /**
   * Selecting the path runs the selection listener and so fires a selection event. By JTree's
   * default, collapsed ancestors of the path are expanded.
   */
  public void selectNode(NuCBTreeNode<SelectController.NodeInfo> node) {
    getTreeNu().setSelectionPath(new TreePath(node.getPath()));
  }
  
  /**
   * Uses JComponent's listenerList, the same list fireActivePanelChanged reads.
   */
  public void addActivePanelListener(ActivePanelListener x) {
    listenerList.add(ActivePanelListener.class, x);
  }

  public void removeActivePanelListener(ActivePanelListener x) {
    listenerList.remove(ActivePanelListener.class, x);
  }

  public ActivePanelListener[] getActivePanelListeners() {
    return listenerList.getListeners(ActivePanelListener.class);
  }

  protected void fireActivePanelChanged() {
    ActivePanelEvent activePanelEvent = new ActivePanelEvent(this);
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length-2; i>=0; i-=2) {
      // The array holds pairs of class and listener, so i indexes the class and i + 1 the
      // listener, and one event object is shared by all of them.
      if (listeners[i]==ActivePanelListener.class) {
        ((ActivePanelListener)listeners[i+1]).valueChanged(activePanelEvent);
      }
    }
  }

  /**
   * Only a change to active notifies listeners; turning inactive fires nothing. The border is set
   * on every call, even when the state is unchanged, and this replaces the 2 px empty border set
   * by the constructor.
   */
  public void setActive(boolean b) {
      if (active != b) {
          active = b;
          if (active) {
              fireActivePanelChanged();
          }
      }
      setBorder( active ? getActiveBorder() : getInactiveBorder() );
  }

  public boolean isActive() {
      return active;
  }

  /**
   * Created once and reused. The blue etched border marks the active pane, and getInactiveBorder
   * supplies the default etched border.
   */
  protected Border getActiveBorder() {
      if ( activeBorder == null  ) {
          activeBorder = BorderFactory.createEtchedBorder(Color.blue, Color.blue);
      }
      return activeBorder;
  }

  protected Border getInactiveBorder() {
      if ( inactiveBorder == null  ) {
          inactiveBorder = BorderFactory.createEtchedBorder();
      }
      return inactiveBorder;
  }

}
