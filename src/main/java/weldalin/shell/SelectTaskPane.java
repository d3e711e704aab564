/*
 * Builds a panel that shows one group's task tree as check boxes. Around the tree sit a toolbar to
 * expand, collapse, check or clear everything, a read-only box, a button for extra rights and an
 * HTML description of the selected task. The model is created lazily on first access and filled
 * from securityController for the group. Clicks and the space key toggle nodes in memory only, and
 * save writes the checked tasks back. Selecting a node pushes its description, read-only flag and
 * extra-rights availability into the widgets below the tree.
 */
package weldalin.shell;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.GiasTaskItem;
import weldalin.common.SecurityController;
import weldalin.common.TaskView;

import and.dbcomp.dao.DaoException;
import and.swing.DefaultErrorHandler;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import weldalin.gias.tree.request.Group;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Дерево доступных данному пользователю задач
 */
public class SelectTaskPane extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTree taskTree;

	private Group group;

	private SecurityController securityController;

	private TreeModel treeModel;

	private TaskView taskView;

	private JToolBar buttonPanel;

	private Action expandAction;

	private Action collapseAction;

	private JTextPane descrField;

	private JCheckBox readOnlyBox;

	private JButton dopButton;

	private Action checkAction;

	private Action unCheckAction;

	public SelectTaskPane(SecurityController securityController, Group group, TaskView taskView) {
		// The three fields must be set before the child panels are built, because building the
		// tree creates the model and at once asks securityController for the group's checked
		// tasks.
		this.securityController = securityController;
		this.group = group;
		this.taskView = taskView;
		setLayout(new BorderLayout());		
		add(createCenterPanel(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.NORTH);
	}

	private JPanel createCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.add(new JScrollPane(getTaskTree()), BorderLayout.CENTER);		
		panel.add(createAttrPanel(), BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createAttrPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createDopPanel(), BorderLayout.NORTH);
		descrField = new JTextPane();
		descrField.setBorder(BorderFactory.createEtchedBorder());
		descrField.setContentType("text/html");
		descrField.setEditable(false);
		// The same non-breaking-space placeholder is put back by the selection listener whenever
		// the selected task has no tooltip text.
		descrField.setText("<html>&nbsp;</html>");
		panel.add(descrField, BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createDopPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(getReadOnlyBox());
		panel.add(getDopButton());		
		return panel;
	}

	private JButton getDopButton() {
		if (dopButton == null) {
			dopButton = new JButton("Дополнительно");
			dopButton.setToolTipText("Настройка дополнительных прав");		
			// Hidden at first; the selection listener shows or hides it according to checkRight
			// for each newly selected node.
			dopButton.setVisible(false);
			dopButton.addActionListener(new ActionListener() {			
				public void actionPerformed(ActionEvent e) {
					showRight();					
				}
			});
		}		
		return dopButton;
	}

	/**
	 * Проверка на возможность отображения дополнительных настроек
	 */
	protected boolean checkRight(CheckBaseTaskNode tn) {		
		// Protected so a subclass can change when the extra-rights button appears; here the
		// decision is left to the node.
		return tn.isRight();
	}

	/**
	 * Отображение дополнительно настроек доступа
	 */
	protected void showRight() {
		// Acts only on the single selected node and does nothing without a selection. The node
		// gets the current group's name, which save may have replaced.
		TreePath path = taskTree.getSelectionPath();
		if (path != null) {			
			CheckBaseTaskNode tn = (CheckBaseTaskNode) path.getLastPathComponent();
			tn.showRight(group.getName());
		}
	}

	private JCheckBox getReadOnlyBox() {
		if (readOnlyBox == null) {
			readOnlyBox = new JCheckBox("Только чтение");
			readOnlyBox.addActionListener(new ActionListener() {				
				public void actionPerformed(ActionEvent e) {
					// Writes the box state into the selected node only while the box holds focus
					// and a node is selected. The selection listener copies the node's flag back
					// into the box on each selection change.
					if (readOnlyBox.isFocusOwner()) {
						TreePath path = taskTree.getSelectionPath();
						if (path != null) {
							CheckBaseTaskNode tn = (CheckBaseTaskNode) path.getLastPathComponent();
							tn.setReadOnly(readOnlyBox.isSelected());
						}					
					}
				}
			});			
		}
		return readOnlyBox;
	}

	private JToolBar getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JToolBar();
			buttonPanel.setFloatable(false);
			buttonPanel.add(getExpandAction());		
			buttonPanel.add(getCollapseAction());
			buttonPanel.addSeparator();
			buttonPanel.add(getCheckAction());
			buttonPanel.add(getUnCheckAction());
		}
		return buttonPanel;
	}

	private Action getCollapseAction() {
		if (collapseAction == null) {
			collapseAction = new EcosafeBaseAction("tree_collapse") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					Utils.collapseTree(taskTree);			
				}			
			};			
		}
		return collapseAction;
	}

	private Action getExpandAction() {
		if (expandAction == null) {
			expandAction = new EcosafeBaseAction("tree_expand") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					Utils.expandTree(taskTree);
				}			
			};			
		}
		return expandAction;
	}

	private Action getCheckAction() {
		if (checkAction == null) {
			checkAction = new EcosafeBaseAction("select_all") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					selectAll(true);
				}			
			};
			checkAction.putValue(Action.SHORT_DESCRIPTION, "Выбрать все задачи");
		}
		return checkAction;
	}

	private Action getUnCheckAction() {
		if (unCheckAction == null) {
			unCheckAction = new EcosafeBaseAction("unselect_all") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					selectAll(false);
				}			
			};
			unCheckAction.putValue(Action.SHORT_DESCRIPTION, "Отменить все задачи");
		}
		return unCheckAction;
	}

	private void selectAll(boolean check) {
		// Starts from the hidden root so every checkable node is reached. The repaint is needed
		// because nodes are changed directly, without model events, and the tree would otherwise
		// keep showing stale boxes.
		TreeNode node = (TreeNode) getTreeModel().getRoot();
		selectChildNodes(check, node);
		taskTree.repaint();
	}

	@SuppressWarnings("unchecked")
	protected void selectChildNodes(boolean check, TreeNode node) {
		// Recurses only through children that are CheckedTreeNode, so any other child and its
		// whole subtree is left as it was. A null enumeration counts as no children. The parameter
		// node is reused as the loop variable.
		Enumeration ec = node.children();
		if (ec != null) {
			while (ec.hasMoreElements()) {
				node = (TreeNode) ec.nextElement();				
				if (node instanceof CheckedTreeNode) {
					CheckedTreeNode checkNode = (CheckedTreeNode) node;
					checkNode.setSelected(check);					
					selectChildNodes(check, checkNode);
				}
			}
		}					
	}

	public JTree getTaskTree() {
		if (taskTree == null) {
			taskTree = new JTree() {
				private static final long serialVersionUID = 1L;

				@Override
				public Insets getInsets() {				
					Insets result = super.getInsets();
					// Guarantees at least 2 pixels of padding on each side, while any larger inset
					// from the border is kept.
					result.left = Math.max(2, result.left);
					result.right = Math.max(2, result.right);
					result.top = Math.max(2, result.top);
					result.bottom = Math.max(2, result.bottom);
					return result;
				}

			};			
			// Single selection lets showRight, the read-only box and the selection listener all
			// work from one getSelectionPath.
			taskTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			taskTree.setFont(getFont());
			taskTree.setModel(getTreeModel());			
			taskTree.setRootVisible(false);
			taskTree.setShowsRootHandles(true);
			// With the root hidden, row 0 is the first top-level task, so only that branch is
			// expanded at start.
			taskTree.expandRow(0);

			TristateCheckBoxRenderer cbr = new TristateCheckBoxRenderer();
			taskTree.setCellRenderer(cbr);
			// Rows are 4 pixels shorter than the renderer's preferred height; for example, a
			// 24-pixel renderer gives 20-pixel rows.
			taskTree.setRowHeight(cbr.getPreferredSize().height - 4);
			taskTree.addMouseListener(new MouseAdapter() {

				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 1) {
						Point p = e.getPoint();
						JTree tree = (JTree)e.getSource();
						TreePath path = tree.getClosestPathForLocation(p.x, p.y);
						if (path != null) {
							// A single click toggles only inside the row's check area. It must be
							// more than 2 pixels from the row's top and bottom edges and within 20
							// pixels of its left edge. For bounds x=40, y=100, height 20, a click
							// at (50,110) toggles, but (65,110) or (50,101) does not. The event is
							// consumed in every case.
							Rectangle r = tree.getPathBounds(path);
							if (p.y > r.y + 2 && (p.y < r.y + r.height - 2)) {
								if ((p.x > r.x) && (p.x < (r.x + 20))) {
									checkSelectedTask(tree, path);
								}
							}
						}
					}
					e.consume();
				}

			});
			taskTree.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					// Space toggles the selected node; with no selection checkSelectedTask returns
					// at once.
					if (e.getKeyChar() == ' ') {
						checkSelectedTask(
								taskTree,
								taskTree.getSelectionPath());
					}	
				}	
			});

			taskTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {				
				public void valueChanged(TreeSelectionEvent e) {
					String toolTip = "";
					boolean readOnly = false;
					TreePath path = taskTree.getSelectionPath();
					if (path != null) {			
						// Every node in the tree is taken to be a CheckBaseTaskNode, since the
						// cast here is unchecked.
						CheckBaseTaskNode tn = (CheckBaseTaskNode) path.getLastPathComponent();
						toolTip = tn.getTaskView().getToolTipText();
						readOnly = tn.isReadOnly();
						getDopButton().setVisible(checkRight(tn));
					}
					// An empty or null tooltip falls back to the placeholder so the pane never
					// shows stale text from the previous node.
					if (toolTip == null || toolTip.length() == 0) {
						descrField.setText("<html>&nbsp;</html>");
					} else {
						descrField.setText(toolTip);
					}
					getReadOnlyBox().setSelected(readOnly);
				}
			});
		}
		return taskTree;
	}

	private TreeModel getTreeModel() {
		if (treeModel == null) {
			// The field is assigned before updateChecked, which reads the root back through
			// treeModel.
			treeModel = new DefaultTreeModel(new CheckRootNode(taskView));
			updateChecked();
		}
		return treeModel;
	}

	/**
	 * Обновление состояния узлов в дереве на основании флагов в БД
	 */
	private void updateChecked() {
		// On a DaoException the error is shown and the nodes keep the state CheckRootNode started
		// with; construction still completes.
		try {
			List<GiasTaskItem> list = securityController.getSelectedTaskList(group);
			((CheckRootNode)treeModel.getRoot()).updateChildState(list);
		} catch (DaoException e) {
			showError(e);
		}
	}

	private void showError(Exception e) {
		DefaultErrorHandler.getInstance().showError(e);	
	}	

	private void checkSelectedTask(JTree taskTree, TreePath path) {
		if (path == null) {
			return;
		}
		Object node = path.getLastPathComponent();
		if (node != null && node instanceof CheckedTreeNode) {
			CheckedTreeNode checkNode = (CheckedTreeNode) node;
			// setLevelSelected gets the inverse of the current state, so each call flips the node;
			// the repaint shows the change, since no model event is fired.
			checkNode.setLevelSelected(!checkNode.isSelected());
			taskTree.repaint();
		}
	}

	/**
	 * Сохранить набор прав на задачи для группы
	 */
	public void save(Group group) throws DaoException {
		// The stored group is replaced first, so later showRight calls use this group's name.
		// Admin groups are not written at all, and a DaoException from the write goes to the
		// caller.
		this.group = group;
		if (!securityController.isAdminGroup(group)) {
			List<GiasTaskItem> list = ((CheckRootNode)treeModel.getRoot()).getSelectedTaskList();
			securityController.setSelectedTaskList(group, list);
		}
	}

}
