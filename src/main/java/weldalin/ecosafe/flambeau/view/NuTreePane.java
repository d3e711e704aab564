/*
 * Shows a checkbox tree of nature users under parentNu in a Swing panel, with a toolbar for find,
 * expand and collapse, and an incremental find panel added at the bottom on first use. The tree
 * model's root is a NuTreeNode built from the parent user, the nature user controller, the task
 * shell's region list and the select controller. A selection listener trims multi-selection to
 * siblings of the new lead path, then tells registered NatureUserListeners which user is selected.
 * Components are built lazily by getters, and the constructor must assign its fields before
 * initialize because the model reads them.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.Region;
import weldalin.common.TaskShell;
import weldalin.ecosafe.flambeau.SelectPayController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuBaseNode;

import and.finder.FindParams;
import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.TreeFinder;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Acts as its own Finder by handing each search to a TreeFinder over treeNu, and as the listener
 * for the find button.
 */
public class NuTreePane extends JPanel implements Finder, ActionListener {

  private static final long serialVersionUID = 1L;
  private static final String FIND = "find";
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
  private SelectPayController selectController;

  /**
   * Reads the outer fields parentNu, nuController, taskShell and selectController when
   * constructed, so it is only created inside getTreeNu after the constructor has set them.
   */
  private class TreeNuModel extends DefaultTreeModel {
    private static final long serialVersionUID = 1L;

    public TreeNuModel() {
      super(new NuTreeNode(null, parentNu, nuController, taskShell.getRegionsList(), selectController));
    }
  }

  public NuTreePane(TaskShell taskShell, INatureUser parentNu, SelectPayController selectController) {
    super();
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    this.taskShell = taskShell;
    nuController = taskShell.getNatureUserController();
    this.parentNu = parentNu;
    this.selectController = selectController;
    // Builds toolbar and tree; the order of the assignments above matters because TreeNuModel uses
    // them here.
    initialize();
    // Selecting row 0 already fires fireSelectionChange, but no NatureUserListener can be
    // registered yet, so nobody receives this first event.
    getTreeNu().setSelectionRow(0);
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
      toolBar.add(getFindButton());
      toolBar.addSeparator();
      toolBar.add(getExpandButton());
      toolBar.add(getCollapseButton());
    }
    return toolBar;
  }

  private JButton getFindButton() {
    if (findButton == null) {
      // Empty text leaves an icon-only button; the action command routes clicks to
      // actionPerformed.
      findButton = new JButton("");
      findButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/find.png")));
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

  private JButton getExpandButton() {
    if (expandButton == null) {
      Action expandAction = new EcosafeBaseAction("tree_expand") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
          // Uses the field rather than getTreeNu; by the time a click arrives, initialize has
          // built the tree.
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

        @Override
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

  // Find

  protected void showFindPanel() {
    // The panel is created and added only once; revalidate lays out the newly added south
    // component, and later calls just show and focus it again.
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

  private JTree getTreeNu() {
    if (treeNu == null) {
      treeNu = new JTree() {
        private static final long serialVersionUID = 1L;

        @Override
        public Insets getInsets() {
          Insets result = super.getInsets();
          // Guarantees at least a 2-pixel margin on each side, e.g. a left inset of 0 becomes 2
          // while 5 stays 5.
          result.left = Math.max(2, result.left);
          result.right = Math.max(2, result.right);
          result.top = Math.max(2, result.top);
          result.bottom = Math.max(2, result.bottom);
          return result;
        }
      };
      // With no parent user the root is hidden, so its children appear as top-level rows and row 0
      // is the first child.
      treeNu.setRootVisible(parentNu != null);
      treeNu.setModel(new TreeNuModel());
      Utils.expandTree(treeNu);
      // Keeps a multi-selection within one parent: selecting a node whose siblings are selected
      // keeps them, while nodes under other parents are dropped.
      treeNu.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
          TreePath newPath = e.getNewLeadSelectionPath();
          if (newPath != null) {
            TreePath parentPath = newPath.getParentPath();
            // A path with no parent, i.e. the root, skips the trimming step.
            if (parentPath != null) {
              TreePath[] paths = treeNu.getSelectionPaths();
              // Counts the selected paths sharing the new lead's parent; e.g. three selected with
              // two under that parent gives l = 2.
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
                // Re-enters this listener; on that pass every path shares the parent, l equals the
                // length, and no further trimming happens.
                treeNu.setSelectionPaths(newPaths);
              }
            }

            fireSelectionChange();
          }
        }
      });

      treeNu.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
          // Ctrl+F opens the find panel while the tree has focus; the toolbar buttons are
          // non-focusable so focus stays in the tree.
          if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_F)) {
            showFindPanel();
          }
        }
      });

      CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
      treeNu.setCellRenderer(renderer);
      // The editor, together with setEditable, lets clicks toggle the checkboxes drawn by the
      // renderer.
      treeNu.setCellEditor(new CheckBoxNodeEditor(treeNu));
      treeNu.setEditable(true);
      // Rows are sized to the checkbox's preferred height so each checkbox fits its row.
      treeNu.setRowHeight(renderer.getCheckBox().getPreferredSize().height);
    }
    return treeNu;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (FIND.equals(e.getActionCommand())) {
      showFindPanel();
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

  private Finder getFinder() {
    if (finder == null) {
      // Created on first search, when treeNu already exists from the constructor.
      finder = new TreeFinder(treeNu);
    }
    return finder;
  }

  private NuBaseNode getSelectedNode() {
    // JTree.getSelectionPath returns the first selected path, so with several siblings selected
    // only one node is reported.
    TreePath path = treeNu.getSelectionPath();
    if (path != null) {
      // The cast relies on every node in this tree being a NuBaseNode.
      return (NuBaseNode)path.getLastPathComponent();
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

  // Events

  public void addNatureUserListener(NatureUserListener listener) {
    // Uses the EventListenerList inherited from JComponent, keyed by listener class.
    listenerList.add(NatureUserListener.class, listener);
  }

  public void removeNatureUserListener(NatureUserListener listener) {
    listenerList.remove(NatureUserListener.class, listener);
  }

  protected void fireSelectionChange(NatureUserEvent e) {
    Object[] listeners = listenerList.getListenerList();
    // The list holds class-listener pairs, so stepping back by two from length minus two visits
    // each class entry; with two listeners (length 4) i is 2 then 0, notifying the most recently
    // added first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[ i ] == NatureUserListener.class) {
        ((NatureUserListener)listeners[ i + 1 ]).natureUserChange(e);
      }
    }
  }

  public void fireSelectionChange() {
    // The event's source is this pane, and its user is null when nothing is selected.
    fireSelectionChange(new NatureUserEvent(this, getSelectedNatureUser()));
  }

  public Region getCurrentRegion() {
    return null;
  }

}
