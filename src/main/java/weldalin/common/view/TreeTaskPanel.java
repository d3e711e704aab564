/*
 * Panel that shows a task's subtasks as a tree and opens the selected one. The model, the tree and
 * the open action are each created on first request and then reused. The tree's root is the node
 * that createRootNode builds from this panel's TaskView. A double click and the open action both
 * go through runSelectedTask to openSelectedTask with tab position 0.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskView;
import weldalin.common.WeldalinException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Панель задачи-папки: дерево подзадач; двойной щелчок или команда "Открыть" открывает выбранную
 * задачу.
 */
public class TreeTaskPanel extends TaskPanel {

	private static final long serialVersionUID = 1L;

	protected TreeModel treeModel;

	private JTree taskTree;

	private Action openAction;

	public TreeTaskPanel(TaskView taskView) {
		super(taskView);
		// initComponents runs inside the constructor, so a subclass override runs before that
		// subclass's own fields are initialised.
		initComponents();
	}

	protected void initComponents() {
		setLayout(new BorderLayout());
		add(new JScrollPane(getTaskTree()), BorderLayout.CENTER);
	}

	protected TreeModel getTreeModel() throws RemoteException {
		if (treeModel == null)
			treeModel = new DefaultTreeModel(createRootNode(getTaskView()));
		return treeModel;
	}

	public TreeNode createRootNode(TaskView taskView) {
		return new BaseTaskNode(null, taskView);
	}

	public JTree getTaskTree() {
		if (taskTree == null) {
			try {
				taskTree = new JTree(getTreeModel());
			} catch (RemoteException e) {
				// If building the model fails, the error is shown and a tree with a null root is
				// used, so the panel is still built.
				showError(e);
				taskTree = new JTree(new DefaultTreeModel(null));
			}
			taskTree.setCellRenderer(new TaskCellRenderer());
			taskTree.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only a double click opens a task; single clicks just change the selection.
					if (e.getClickCount() == 2)
						runSelectedTask(taskTree);
				}
			});
		}
		return taskTree;
	}

	protected Action getOpenAction() {
		if (openAction == null) {
			openAction = new EcosafeBaseAction("open_view") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					runSelectedTask(getTaskTree());
				}
			};
		}
		return openAction;
	}

	protected void runSelectedTask(JTree taskTree) {
		openSelectedTask(taskTree, 0);
	}

	/** Открыть задачу выбранного узла (index - позиция вкладки) */
	protected void openSelectedTask(JTree taskTree, int index) {
		TreePath path = taskTree.getSelectionPath();
		// Nothing happens when nothing is selected, and nodes that are not BaseTaskNode are
		// ignored.
		if (path == null)
			return;
		Object node = path.getLastPathComponent();
		if (node instanceof BaseTaskNode) {
			try {
				((BaseTaskNode) node).actionPerform(index);
			} catch (WeldalinException e) {
				// A failure to open is shown to the user and not thrown, so the tree stays usable.
				showError(e);
			}
		}
	}
}
