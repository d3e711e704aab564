/*
 * Builds a Swing side panel that shows a tree of nature users with check-box nodes, a toolbar and
 * an incremental search bar. The constructors re-fetch the parent user, attach the select
 * controller and then build the toolbar and tree lazily through their getters; the tree model, the
 * show mode and the check marks all come from that controller. The toolbar buttons route through
 * actionPerformed into controller calls, after which listeners are notified and the tree is
 * repainted. Selection changes, Ctrl+F and the find button feed the inherited listener mechanism
 * and a TreeFinder, while the panel can shrink to a 24-pixel strip and restore its earlier width.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.view.NuControlPane;
import weldalin.ecosafe.natureuser.ISelectController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.finder.FindParams;
import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.JMenuButton;
import and.swing.TreeFinder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class NuCBTreePaneN extends NuControlPane implements Finder, ActionListener {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Action commands given to the toolbar buttons and compared in actionPerformed to pick the
	 * handler; each button and its branch must use the same constant.
	 */
	private static final String FIND = "find";
	private static final String UNSELECT_ALL = "unselect_all";
	private static final String SELECT_ALL = "select_all";
	private static final String SELECT_DATAEXISTS = "select_dataExists";

	private TaskShell taskShell; 
	private INatureUser parentNu;
	private NatureUserController nuController;

	private JToolBar toolBar;

	private FindPanel findPanel;
	private JButton collapseButton;
	private JButton expandButton;
	private JTree treeNu;
	private JButton findButton;
	private Finder finder;
	/**
	 * Marked-view mode passed to the node renderer; it is also read once when the show-mode menu
	 * is first built, where a value above zero adds the marked-only entry.
	 */
	private int markedViewMode;
	/**
	 * Region filter, set only by the single-region and region-list constructors; it stays null
	 * otherwise.
	 */
	private List<String> regions = null;
	private JButton showTreePanelButton;

	private JButton closeTreePanelButton;

	/**
	 * Panel width remembered when the panel collapses, so that showing it again can restore it; it
	 * is 0 until the panel has been collapsed once.
	 */
	private int oldWidth;

	private JScrollPane scrollPane;
	private JPanel noTreePanel;


	private JButton unSelectallButton;

	private JButton selectallButton;
	/**
	 * Optional split pane that holds this panel; when set, collapsing and restoring move its
	 * divider instead of revalidating the parent.
	 */
	private JSplitPane parentSplitPane;


	/**
	 * Renderer kept so that setMarkedViewMode can pass a new mode to it after the tree exists.
	 */
	private NuCBNodeRenderer cbNodeRender;


	private JButton selectDataExistsButton;

	private JMenuButton showModeButton;
	private JPopupMenu showModePopupMenu;

	private EcosafeBaseAction showAllAction;

	private EcosafeBaseAction showMarkAction;

	private EcosafeBaseAction showSelectAction;

	private EcosafeBaseAction showDataExistsAction;

	/**
	 * The parent user is looked up again through the controller by its id and its children are
	 * cleared; a null parent skips this step. The select controller must be set before initialize,
	 * because building the toolbar and the tree reads its node mode and tree model. After
	 * building, row 0 (the root) is selected and the tree asks for focus.
	 */
	public NuCBTreePaneN(TaskShell taskShell, INatureUser parentNu, ISelectController selectController) {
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
		getTreeNu().setSelectionRow(0);
		getTreeNu().requestFocus();
	}

	/**
	 * Builds the pane the same way as the three-argument constructor; the region list argument is
	 * not stored by this code.
	 */
	public NuCBTreePaneN(TaskShell taskShell, INatureUser parentNu, ISelectController selectController, 
			RegionsList regionList) {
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
		getTreeNu().setSelectionRow(0);
		getTreeNu().requestFocus();
	}

	/**
	 * Wraps the one region in a new list before initialize runs, so the regions field is filled by
	 * the time the tree is built.
	 */
	public NuCBTreePaneN(TaskShell taskShell, INatureUser parentNu, ISelectController selectController, String region) {
		super();
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.taskShell = taskShell;
		this.nuController = taskShell.getNatureUserController();
		if (parentNu != null) {
			this.parentNu = nuController.findNatureUser(parentNu.getId());
			this.parentNu.setChilds(null);
		}
		setSelectController(selectController);
		regions = new ArrayList<String>();
		regions.add(region);
		initialize();
		getTreeNu().setSelectionRow(0);
		getTreeNu().requestFocus();
	}	

	/**
	 * Stores the caller's list as it is, without copying, before the tree is built.
	 */
	public NuCBTreePaneN(TaskShell taskShell, INatureUser parentNu, ISelectController selectController, List<String> regions) {
		super();
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.taskShell = taskShell;
		this.nuController = taskShell.getNatureUserController();
		if (parentNu != null) {
			this.parentNu = nuController.findNatureUser(parentNu.getId());
			this.parentNu.setChilds(null);
		}
		setSelectController(selectController);
		this.regions = regions;
		initialize();
		getTreeNu().setSelectionRow(0);
		getTreeNu().requestFocus();
	}	

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// The toolbar goes north and the tree's scroll pane goes into the center; setTreePanelShow
		// later switches visibility between the scroll pane and the placeholder panel.
		setLayout(new BorderLayout());
		add(getToolBar(), BorderLayout.NORTH);
		add(getNoTreePanel(), BorderLayout.CENTER);
		add(getScrollPane(), BorderLayout.CENTER);
	}

	public ISelectController getNuList() {
		return getSelectController();
	}

	/**
	 * This method initializes scrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTreeNu());
		}
		return scrollPane;
	}


	/**
	 * This method initializes noTreePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getNoTreePanel() {
		// Placeholder with a caption label, hidden at first and made visible only while the tree
		// panel is collapsed.
		if (noTreePanel == null) {
			noTreePanel = new JPanel();
			noTreePanel.setVisible(false);
			noTreePanel.add(new JLabel("Дерево объектов"));
		}
		return noTreePanel;
	}

	/**
	 * This method initializes toolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getToolBar() {
		// The select-all, select-with-data and unselect-all buttons are added only when the
		// controller's node mode is not NO_NODE_CHECK, since without check boxes there is nothing
		// to mark. Horizontal glue pushes the close button to the far end of the toolbar.
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getShowTreePanelButton());
			toolBar.add(getFindButton());
			toolBar.addSeparator();
			toolBar.add(getExpandButton());
			toolBar.add(getCollapseButton());
			toolBar.addSeparator();
			if (getSelectController().getSelectNodeMode() != ISelectController.NO_NODE_CHECK) {
				toolBar.add(getSelectAllButton());
				toolBar.add(getSelectDataExistsButton());
				toolBar.add(getUnselectAllButton());
				toolBar.addSeparator();
			}
			toolBar.add(getShowModeButton());
			toolBar.add(Box.createHorizontalGlue());
			toolBar.add(getCloseTreePanelButton());

		}
		return toolBar;
	}

	/**
	 * This method initializes unSelectallButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getUnselectAllButton() {
		if (unSelectallButton == null) {
			unSelectallButton = new JButton("");
			java.net.URL icon = this.getClass().getResource("/weldalin/resources/disable_nu.gif");//$NON-NLS-1$

			unSelectallButton.setIcon(new ImageIcon(icon));
			unSelectallButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			unSelectallButton.setHorizontalTextPosition(SwingConstants.CENTER);
			unSelectallButton.setToolTipText("Снять все отметки");
			unSelectallButton.setRolloverEnabled(true);
			unSelectallButton.setActionCommand(UNSELECT_ALL);
			unSelectallButton.addActionListener(this);
			unSelectallButton.setFocusable(false);

		}
		return unSelectallButton;
	}

	/**
	 * This method initializes selectallButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSelectAllButton() {
		if (selectallButton == null) {
			selectallButton = new JButton("");
			java.net.URL icon = this.getClass().getResource("/weldalin/resources/enable_nu.gif");//$NON-NLS-1$

			selectallButton.setIcon(new ImageIcon(icon));
			selectallButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			selectallButton.setHorizontalTextPosition(SwingConstants.CENTER);
			selectallButton.setToolTipText("Отметить все");
			selectallButton.setRolloverEnabled(true);
			selectallButton.setActionCommand(SELECT_ALL);
			selectallButton.addActionListener(this);
			selectallButton.setFocusable(false);

		}
		return selectallButton;
	}

	/**
	 * This method initializes showModeButton	
	 * 	
	 * @return and.swing.JMenuButton	
	 */
	private JMenuButton getShowModeButton() {
		// Menu button whose popup offers the show modes; setMenuZone(1f) is passed a value of 1
		// and the popup comes from getShowModePopupMenu.
		if (showModeButton == null) {
			showModeButton = new JMenuButton("");
			java.net.URL icon = this.getClass().getResource("/weldalin/resources/reference.gif");//$NON-NLS-1$

			showModeButton.setIcon(new ImageIcon(icon));
			showModeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			showModeButton.setHorizontalTextPosition(SwingConstants.CENTER);
			showModeButton.setToolTipText("Отображение предприятий");
			showModeButton.setRolloverEnabled(true);
			showModeButton.setMenu(getShowModePopupMenu());
			showModeButton.setMenuZone(1f);
			showModeButton.setFocusable(false);

		}
		return showModeButton;
	}

	/**
	 * This method initializes showModePopupMenu	
	 * 	
	 * @return javax.swing.JPopupMenu	
	 */
	private JPopupMenu getShowModePopupMenu() {
		// Built once, on the first call; the marked-only entry is added only if markedViewMode is
		// above zero at that moment, and later calls to setMarkedViewMode do not change the menu.
		if (showModePopupMenu == null) {
			showModePopupMenu = new JPopupMenu();
			
			showModePopupMenu.add(getShowAllAction());
			showModePopupMenu.add(getShowSelectedAction());
			showModePopupMenu.add(getShowDataExistsAction());
			if (this.markedViewMode > 0) {
				showModePopupMenu.add(getShowMarkAction());
			}

		}
		return showModePopupMenu;
	}	

	public Action getShowAllAction() {
		if (showAllAction == null) {
			showAllAction = new EcosafeBaseAction("") { //$NON-NLS-1$

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {					
					// Expanded paths are collected before the show mode changes so that the same
					// paths can be expanded again afterwards; a null enumeration means nothing
					// under the root was expanded and the loop is skipped.
					Enumeration<TreePath> exp = getTreeNu().getExpandedDescendants(new TreePath(getTreeNu().getModel().getRoot()));
					getSelectController().setShowMode(ISelectController.SM_ALL);
					while (exp != null && exp.hasMoreElements()) {
						getTreeNu().expandPath(exp.nextElement());
					}
				}
			};
			showAllAction.putValue(Action.SHORT_DESCRIPTION, "Отображать всё предприятия"); //$NON-NLS-1$
			showAllAction.putValue(Action.NAME, "Отображать всё"); //$NON-NLS-1$
		}
		return showAllAction;
	}

	public Action getShowSelectedAction() {
		if (showSelectAction == null) {
			showSelectAction = new EcosafeBaseAction("") { //$NON-NLS-1$

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {					
					// Same pattern as the show-all action: record expanded paths, switch the
					// controller to SM_SELECTED, then re-expand each recorded path.
					Enumeration<TreePath> exp = getTreeNu().getExpandedDescendants(new TreePath(getTreeNu().getModel().getRoot()));
					getSelectController().setShowMode(ISelectController.SM_SELECTED);
					while (exp != null && exp.hasMoreElements()) {
						getTreeNu().expandPath(exp.nextElement());
					}
				}
			};
			showSelectAction.putValue(Action.SHORT_DESCRIPTION, "Отображать выбранные предприятия"); //$NON-NLS-1$
			showSelectAction.putValue(Action.NAME, "Отображать выбранные"); //$NON-NLS-1$
		}
		return showSelectAction;
	}
	
	public Action getShowDataExistsAction() {
		if (showDataExistsAction == null) {
			showDataExistsAction = new EcosafeBaseAction("") { //$NON-NLS-1$

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {										
					// Records the expanded paths, switches to SM_DATAEXISTS and re-expands them,
					// so the user keeps the same open branches under the new filter.
					Enumeration<TreePath> exp = getTreeNu().getExpandedDescendants(new TreePath(getTreeNu().getModel().getRoot()));
					getSelectController().setShowMode(ISelectController.SM_DATAEXISTS);
					while (exp != null && exp.hasMoreElements()) {
						getTreeNu().expandPath(exp.nextElement());
					}
				}
			};
			showDataExistsAction.putValue(Action.SHORT_DESCRIPTION, "Отображать предприятия c данными"); //$NON-NLS-1$
			showDataExistsAction.putValue(Action.NAME, "Отображать с данными"); //$NON-NLS-1$

		}
		return showDataExistsAction;
	}


	public Action getShowMarkAction() {
		if (showMarkAction == null) {
			showMarkAction = new EcosafeBaseAction("") { //$NON-NLS-1$

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {					
					// Records the expanded paths, switches to SM_MARKED and re-expands them; this
					// action is reachable from the menu only when the marked entry was added.
					Enumeration<TreePath> exp = getTreeNu().getExpandedDescendants(new TreePath(getTreeNu().getModel().getRoot()));
					getSelectController().setShowMode(ISelectController.SM_MARKED);
					while (exp != null && exp.hasMoreElements()) {
						getTreeNu().expandPath(exp.nextElement());
					}
				}
			};
			showMarkAction.putValue(Action.SHORT_DESCRIPTION, "Отображать предприятия с отметками"); //$NON-NLS-1$
			showMarkAction.putValue(Action.NAME, "Отображать отмеченные"); //$NON-NLS-1$
		}
		return showMarkAction;
	}

	/**
	 * This method initializes selectDataExistsButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSelectDataExistsButton() {
		if (selectDataExistsButton == null) {
			selectDataExistsButton = new JButton("");
			java.net.URL icon = this.getClass().getResource("/weldalin/resources/enable_data_nu.gif");//$NON-NLS-1$

			selectDataExistsButton.setIcon(new ImageIcon(icon));
			selectDataExistsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			selectDataExistsButton.setHorizontalTextPosition(SwingConstants.CENTER);
			selectDataExistsButton.setToolTipText("Отметить при наличии данных");
			selectDataExistsButton.setRolloverEnabled(true);
			selectDataExistsButton.setActionCommand(SELECT_DATAEXISTS);
			selectDataExistsButton.addActionListener(this);
			selectDataExistsButton.setFocusable(false);

		}
		return selectDataExistsButton;
	}	

	/**
	 * This method initializes showTreePanelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getShowTreePanelButton() {
		// Hidden at first, because the tree panel starts expanded; it becomes visible only when
		// the panel collapses or viewHideButton(true) is called.
		if (showTreePanelButton == null) {
			showTreePanelButton = new JButton("");
			java.net.URL icon = this.getClass().getResource("/weldalin/resources/show_panel.png");//$NON-NLS-1$

			showTreePanelButton.setIcon(new ImageIcon(icon));
			showTreePanelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			showTreePanelButton.setHorizontalTextPosition(SwingConstants.CENTER);
			showTreePanelButton.setToolTipText("Показать панель с деревом объектов");
			showTreePanelButton.setRolloverEnabled(true);
			showTreePanelButton.setVisible(false);
			showTreePanelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					setTreePanelShow(true);
				}
			});
			showTreePanelButton.setFocusable(false);
		}
		return showTreePanelButton;
	}
	
	/**
	 * Shows or hides both the show and close buttons together; with false the user has no toolbar
	 * control to collapse the panel.
	 */
	public void viewHideButton(boolean value){
		getShowTreePanelButton().setVisible(value);
		getCloseTreePanelButton().setVisible(value);
	}

	/**
	 * This method initializes closeTreePanelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCloseTreePanelButton() {
		if (closeTreePanelButton == null) {
			closeTreePanelButton = new JButton("");
			java.net.URL icon = this.getClass().getResource("/weldalin/resources/close_panel.png");//$NON-NLS-1$

			closeTreePanelButton.setIcon(new ImageIcon(icon));
			closeTreePanelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			closeTreePanelButton.setHorizontalTextPosition(SwingConstants.CENTER);
			closeTreePanelButton.setToolTipText("Скрыть панель с деревом объектов");
			closeTreePanelButton.setRolloverEnabled(true);
			closeTreePanelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					setTreePanelShow(false);
				}
			});
			closeTreePanelButton.setFocusable(false);

		}
		return closeTreePanelButton;
	}

	/**
	 * Collapsing stores the current width in oldWidth and shrinks the panel to 24 pixels;
	 * restoring sets the width back to oldWidth, for example 300 pixels wide collapses to 24 and
	 * then returns to 300. Both size and preferred size change, so layout managers that read
	 * either one follow. Inside a split pane the divider goes to width + 1 (25 when collapsed)
	 * unless it already equals the width; otherwise the parent is revalidated and repainted, which
	 * assumes the panel has a parent.
	 */
	private void setTreePanelShow(boolean mode) {
		getCloseTreePanelButton().setVisible(mode);
		getShowTreePanelButton().setVisible(!mode);
		if (mode) {
			setPreferredSize(new Dimension(oldWidth ,this.getHeight()));
			setSize(new Dimension(oldWidth ,this.getHeight()));
		} else {
			oldWidth = this.getWidth();
			setPreferredSize(new Dimension(24 ,this.getHeight()));
			setSize(new Dimension(24 ,this.getHeight()));
		}
		getNoTreePanel().setVisible(!mode);
		getScrollPane().setVisible(mode);

		if (getParentSplitPane() != null) {
			if (getWidth() != getParentSplitPane().getDividerLocation()) {
				getParentSplitPane().setDividerLocation(getWidth() + 1);
			}
		} else {
			getParent().revalidate();
			getParent().repaint();
		}
	}

	public void setParentSplitPane(JSplitPane pane) {
		parentSplitPane  = pane;
	}

	public JSplitPane getParentSplitPane() {
		return parentSplitPane;
	}

	/**
	 * This method initializes findButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFindButton() {
		if (findButton == null) {
			findButton = new JButton("");
			java.net.URL icon = this.getClass().getResource("/weldalin/resources/find.png");//$NON-NLS-1$

			findButton.setIcon(new ImageIcon(icon));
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

	/**
	 * This method initializes expandButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getExpandButton() {
		if (expandButton == null) {
			// The tree_expand key is passed to the action constructor; the label is cleared right
			// after so the toolbar button shows no text.
			Action expandAction = new EcosafeBaseAction("tree_expand") { //$NON-NLS-1$
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Expands all nodes of treeNu through the library helper.
					and.swing.Utils.expandTree(treeNu);
				}
			};
			expandButton = new JButton(expandAction);
			expandButton.setText(""); //$NON-NLS-1$
			expandButton.setFocusable(false);
		}
		return expandButton;
	}

	/**
	 * This method initializes collapseButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCollapseButton() {
		if (collapseButton == null) {
			Action collapseAction = new EcosafeBaseAction("tree_collapse") { //$NON-NLS-1$
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Collapses treeNu through the library helper; the tree field is already built
					// by the time the toolbar can be clicked.
					and.swing.Utils.collapseTree(treeNu);

				}
			};
			collapseButton = new JButton(collapseAction);
			collapseButton.setText(""); //$NON-NLS-1$
			collapseButton.setFocusable(false);
		}
		return collapseButton;
	}

	/**
	 * The find panel is created and added to the south edge on first use, with this pane as its
	 * Finder, so searches go to find and incrementalFind. Later calls only make it visible and
	 * focus it again.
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
	 * Stores the mode and passes it to the renderer when the tree already exists; before that,
	 * getTreeNu copies the stored value into the renderer it creates.
	 */
	public void setMarkedViewMode(int selectedViewMode) {
		this.markedViewMode = selectedViewMode;
		if (this.cbNodeRender != null) {
			this.cbNodeRender.setMarkedMode(markedViewMode);
		}
	}

	/**
	 * Tree UI that reports a fixed node width of 500 pixels.
	 */
	public class CustomTreeUI extends BasicTreeUI {
		/**
		 * Each node reports a width of 500 pixels whatever its text, while the height and position
		 * from the base handler are kept, so every row's bounds span the same width.
		 */
		protected AbstractLayoutCache.NodeDimensions createNodeDimensions() {
			return new BasicTreeUI.NodeDimensionsHandler() {
				@Override
				public Rectangle getNodeDimensions(Object value, int row, int depth, boolean expanded, Rectangle size) {
					Rectangle dimensions = super.getNodeDimensions(value, row, depth, expanded, size);
					dimensions.width = 500;
					return dimensions;
				}
			};
		}
	}

	/**
	 * Returning null makes the tree fall back to the node's toString in convertValueToText; a
	 * subclass can override this to supply other text.
	 */
	public String getNodeText(Object o) {
		return null;
	}

	/**
	 * This method initializes treeNu	
	 * 	
	 * @return javax.swing.JTree	
	 */
	public JTree getTreeNu() {
		if (treeNu == null) {
			treeNu = new JTree() {
				private static final long serialVersionUID = 1L;

				// Text comes from getNodeText, then from toString, and an empty string is used for
				// a null value or a null toString result, so the tree never receives null text.
				public String convertValueToText(Object value, boolean selected,
						boolean expanded, boolean leaf, int row,
						boolean hasFocus) {
					if (value != null) {
						String sValue = getNodeText(value);
						if (sValue == null) {
							sValue = value.toString();
						}
						if (sValue != null) return sValue;
					}
					return ""; //$NON-NLS-1$
				}
			};
			treeNu.setUI(new CustomTreeUI());
			treeNu.setShowsRootHandles(true);
			treeNu.setRootVisible(true);
			treeNu.setRowHeight(18);
			// The model is owned by the select controller; row 0 is expanded so the root's direct
			// children show at once.
			treeNu.setModel(getSelectController().getTreeNuModel());
			treeNu.expandRow(0);

			// keep the selection limited to siblings of the lead selection
			treeNu.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					// When the new lead has a parent, every selected path with a different parent
					// is dropped. Example: with A/x, A/y and B/z selected and lead A/y, the count
					// l falls from 3 to 2 and the selection becomes A/x, A/y. setSelectionPaths
					// raises a new selection event that runs this listener again, and each pass
					// that reaches the end also notifies listeners.
					TreePath newPath = e.getNewLeadSelectionPath();
					if (newPath != null) {
						TreePath parentPath = newPath.getParentPath();
						if (parentPath != null) {
							TreePath[] paths = treeNu.getSelectionPaths();
							int l = paths.length;
							for (int i=0; i < paths.length; i++) {
								if (!parentPath.equals(paths[i].getParentPath())) {
									l--;
								}
							}
							if (l != paths.length) {
								TreePath[] newPaths = new TreePath[l];
								l = 0;
								for (int i=0; i < paths.length; i++) {
									if (parentPath.equals(paths[i].getParentPath())) {
										newPaths[l++] = paths[i];
									}
								}
								treeNu.setSelectionPaths(newPaths);
							}
						}
						fireSelectionChange();
					}
				}
			});

			treeNu.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Ctrl+F opens the same find panel as the toolbar button, while the tree has
					// keyboard focus.
					if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_F) {
						showFindPanel();
					}
				}
			});

			treeNu.addTreeExpansionListener(new TreeExpansionListener() {

				// Records the expanded state on the node itself; every node in the model must be a
				// NuBaseNode or the cast fails.
				@Override
				public void treeExpanded(TreeExpansionEvent event) {
					((NuBaseNode)event.getPath().getLastPathComponent()).setExpand();					
				}

				// Clears the expanded state on the node when its branch is collapsed.
				@Override
				public void treeCollapsed(TreeExpansionEvent event) {
					((NuBaseNode)event.getPath().getLastPathComponent()).resetExpand();
				}

			});
			// Renderer and editor both take the controller's node mode; the tree is made editable
			// so that clicks reach the check-box editor.
			this.cbNodeRender = new NuCBNodeRenderer(getSelectController().getSelectNodeMode());
			this.cbNodeRender.setMarkedMode(this.markedViewMode);
			setCBNodeRenderer(cbNodeRender);
			treeNu.setCellEditor(new NuCBNodeEditor(treeNu, getSelectController().getSelectNodeMode()));
			treeNu.setEditable(true);
		}
		return treeNu;
	}

	/**
	 * Replaces the renderer on the tree field directly; the tree must already be built, which the
	 * constructors ensure.
	 */
	public void setCBNodeRenderer(NuCBNodeRenderer renderer) {
		treeNu.setCellRenderer(renderer);		
	}

	public void setCBNodeEditor(NuCBNodeEditor editor) {
		treeNu.setCellEditor(editor);
	}

	/**
	 * Reads the id of the node at the lead selection path.
	 */
	public String getSelectedNuCode() {
		return getSelectedNode().getNatureUser().getId();
	}

	/**
	 * Dispatches on the action command set on each toolbar button; other commands are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (FIND.equals(e.getActionCommand())) {
			showFindPanel();
		} else if (UNSELECT_ALL.equals(e.getActionCommand())) {
			unselectAll();
		} else if (SELECT_ALL.equals(e.getActionCommand())) {
			selectAll();
		} else if (SELECT_DATAEXISTS.equals(e.getActionCommand())) {
			selectDataExists();
		}
	}

	/**
	 * The controller marks the nodes, listeners are told, and the tree is revalidated and
	 * repainted so the renderer redraws the check boxes from the new node state.
	 */
	private void selectDataExists() {
		getSelectController().setSelectedDataExists();
		fireSelectionChange();
		treeNu.revalidate();
		treeNu.repaint();
	}

	/**
	 * Same sequence as selectDataExists, with the controller marking all nodes.
	 */
	private void selectAll() {
		getSelectController().setSelectedAll();
		fireSelectionChange();
		treeNu.revalidate();
		treeNu.repaint();
	}

	/**
	 * Same sequence, with the controller clearing all marks.
	 */
	private void unselectAll() {
		getSelectController().unsetSelectedAll();
		fireSelectionChange();
		treeNu.revalidate();
		treeNu.repaint();		
	}

	/**
	 * Search requests from the find panel are handed to the tree finder.
	 */
	public boolean find(FindParams findParams) {
		return getFinder().find(findParams);
	}

	public boolean incrementalFind(FindParams findParams) {
		return getFinder().incrementalFind(findParams);
	}

	/**
	 * Created lazily around treeNu on the first search; the tree exists by then because the find
	 * panel can only be opened after construction.
	 */
	private Finder getFinder() {
		if (finder == null) {
			finder =  new TreeFinder(treeNu);
		}
		return finder;
	}

	/**
	 * Returns the last component of the lead selection path, or null when nothing is selected.
	 */
	private NuBaseNode getSelectedNode() {
		TreePath path = treeNu.getSelectionPath();
		if (path != null) {
			return (NuBaseNode) path.getLastPathComponent();
		}
		return null;
	}

	private INatureUser getSelectedNatureUser() {
		NuBaseNode node = getSelectedNode();
		if (node != null) {
			return node.getNatureUser();
		}
		return null;
	}

	public void setSelectedNatureUser(int id) {
	}

	public void setRegionList(RegionsList regList) {
	}

	/**
	 * Id of the user on the selected node.
	 */
	public String getCurrentNuId() {
		return getSelectedNatureUser().getId();
	}

	public NuControlPane getNuTreePane() {
		return this;
	}

	protected void updateCountLabel() {
		// пока ничего
	}

	public void setSelectedNuCode(String nuCode) {
	}	

	/**
	 * Wraps the selected user, which is null when nothing is selected, in an event with this pane
	 * as source and passes it to the inherited overload.
	 */
	public void fireSelectionChange() {
		fireSelectionChange(new NatureUserEvent(this, getSelectedNatureUser()));
	}

	/**
	 * Depth-first pre-order walk: the node first, then each child subtree in order. For root R
	 * with children A (holding a1) and B the result is R, A, a1, B. A null node gives an empty
	 * list.
	 */
	public List<INatureUser> getChildNatureUserList(NuBaseNode node) {
		List<INatureUser> list = new ArrayList<INatureUser>();
		if (node != null) {
			list.add(node.getNatureUser());
			if (node.childs != null) {
				for (TreeNode child : node.childs) {
					list.addAll(getChildNatureUserList((NuBaseNode) child));
				}
			}
		}
		return list;
	}

	/**
	 * Same pre-order walk, keeping only nodes whose isSelected is true; every node must be a
	 * NuCBTreeNode and the starting node must not be null.
	 */
	public List<INatureUser> getSelChildNatureUserList(NuBaseNode node) {
		List<INatureUser> list = new ArrayList<INatureUser>();
		if (((NuCBTreeNode)node).isSelected()) {
			list.add(node.getNatureUser());
		}
		if (node.childs != null) {
			for (TreeNode child : node.childs) {
				list.addAll(getSelChildNatureUserList((NuBaseNode) child));
			}
		}
		return list;
	}

	/**
	 * Starts the walk at the model root, so it covers the whole tree.
	 */
	public List<INatureUser> getSelectedNatureUserList() {
		return getSelChildNatureUserList((NuBaseNode)getTreeNu().getModel().getRoot());
	}

	/**
	 * Looks up the root's own id, which findNode matches at its first check, so the result holds
	 * the ids of all selected nodes in the tree.
	 */
	public List<String> getSelectedNuCodeList() {
		return getSelChildNuCodeList(((NuBaseNode)getTreeNu().getModel().getRoot()).getNatureUser().getId());
	}

	public List<INatureUser> getNatureUserList() {
		return getChildNatureUserList((NuBaseNode)getTreeNu().getModel().getRoot());
	}

	/**
	 * Same as getSelectedNuCodeList but without the selection filter, giving the ids of all nodes.
	 */
	public List<String> getNuCodeList() {
		return getChildNuCodeList(((NuBaseNode)getTreeNu().getModel().getRoot()).getNatureUser().getId());
	}

	/**
	 * Depth-first search that returns the first node whose user id equals the code, checking a
	 * node before its children. Objects.equals lets a null id match a null code; no match returns
	 * null.
	 */
	private NuBaseNode findNode(NuBaseNode node, String nuCode) {
		if (Objects.equals(node.getNatureUser().getId(), nuCode)) {
			return node;
		} else {
			if (node.childs != null) {
				NuBaseNode fNode;
				for (Object item : node.childs) {
					fNode = findNode((NuBaseNode) item, nuCode);
					if (fNode != null) {
						return fNode;
					}
				}				
			}
		}
		return null;
	}

	/**
	 * Finds the node for the code and lists the ids of that node and all its descendants; an
	 * unknown code leads to a null node and so an empty list.
	 */
	public List<String> getChildNuCodeList(String nuCode) {
		List<String> list = new ArrayList<String>();
		NuBaseNode node = findNode(getRoot(), nuCode);
		for (INatureUser item : getChildNatureUserList(node)) {
			list.add(item.getId());
		}
		return list;
	}

	/**
	 * Finds the node for the code and lists the ids of the marked nodes in its subtree, including
	 * the node itself when marked.
	 */
	public List<String> getSelChildNuCodeList(String nuCode) {
		List<String> list = new ArrayList<String>();
		NuBaseNode node = findNode(getRoot(), nuCode);
		for (INatureUser item : getSelChildNatureUserList(node)) {
			list.add(item.getId());
		}
		return list;
	}

	private NuBaseNode getRoot() {
		return (NuBaseNode) getTreeNu().getModel().getRoot();
	}

	public NuBaseNode getNodeByXY(Point p) {
		return getNodeByXY(p.x, p.y);
	}

	/**
	 * With a null source, SwingUtilities.convertPoint treats the coordinates as relative to the
	 * tree's root component and converts them into tree coordinates. A point outside any row gives
	 * null; otherwise the node at that row is returned.
	 */
	public NuBaseNode getNodeByXY(int x, int y) {
		Point pn = SwingUtilities.convertPoint(null, x, y, getTreeNu());
		TreePath path = getTreeNu().getPathForLocation(pn.x, pn.y);
		if (path == null) {
			return null;
		} else {			
			return (NuBaseNode) path.getLastPathComponent();
		}
	}	
}
