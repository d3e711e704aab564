/*
 * Shows a tree of nature users on the left of a split pane and, on the right, a FormsInfoPanel for
 * the user picked in the tree. The tree's users are fetched once, through a NatureUserController
 * found by the service locator. The fetch is limited to the regions selected in the panel's region
 * list and, when a user was given, is also passed that user's id. Each tree selection goes through
 * natureUserChange, which resolves the full NatureUser through the task shell's controller and
 * then creates or updates the single info panel.
 */
package weldalin.gias;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NuBaseNode;
import weldalin.ecosafe.natureuser.client.view.NuCBTreePane;
import weldalin.ecosafe.natureuser.client.view.TreeNuPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;

public class FormTreeInfoPanel extends TaskPanel {

	/**
	 * Passed on to the info panel on every selection; it stays null when the one-argument
	 * constructor is used.
	 */
	private Region region;
	private INatureUser nu;

	private JSplitPane splitPane = null;

	private JPanel childPane;

	private FormsInfoPanel infoPane;

	private NuCBTreePane nuTreePane;

	private TreeNuPanel treeNuPane;

	private NatureUserController natureUserController;

	public FormTreeInfoPanel(TaskView taskView) {
		super(taskView);
		initialize();
	}

	/**
	 * @param nu
	 * @param region
	 */
	public FormTreeInfoPanel(TaskView taskView, INatureUser nu, Region region) {
		// nu and region are set before initialize runs, so the tree built there is filtered by nu.
		super(taskView);
		this.nu = nu;
		this.region = region;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		this.add(getSplitPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes splitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setDividerSize(4);
			splitPane.setLeftComponent(getTreePane());
			splitPane.setRightComponent(getChildPane());
		}
		return splitPane;
	}

	/**
	 * This method initializes treeNuPane
	 * 
	 * @return weldalin.ecosafe.natureuser.client.view.TreeNuPanel
	 */
	private TreeNuPanel getTreePane() {
		if (treeNuPane == null) {
			RegionsList regList = getRegionsList();
			// Without a region list no regions are passed and child regions are not included.
			String[] selectedRegions = regList == null ? null : regList
					.getSelectedRegions();
			try {
				List<INatureUser> nuList = getNatureUserController().getINatureUserList(
						selectedRegions,
						(regList != null && regList.isIncludingChild()),
						nu != null ? nu.getId() : null);
				treeNuPane = new TreeNuPanel(getTaskView().getTaskShell(),
						getTaskView().getTaskShell()
								.getNatureUser(), nuList);
				// The tree's selection picks the user whose form info is shown.
				JTree tree = treeNuPane.getTreeNu();
				tree.addTreeSelectionListener(e -> natureUserChange(new NatureUserEvent(tree, e.getNewLeadSelectionPath() == null ? null
						: ((NuBaseNode) e.getNewLeadSelectionPath().getLastPathComponent()).getNatureUser())));
			} catch (WeldalinException e) {
				// On failure the error is shown and null is returned, so the split pane gets no
				// left component.
				getTaskView().getTaskShell().showError(e);
			}
		}
		return treeNuPane;
	}

	public NatureUserController getNatureUserController() throws WeldalinException {
		if (natureUserController == null) {
			try {
				// Looked up once and cached; on a lookup failure only its message is kept in the
				// WeldalinException.
				natureUserController = (NatureUserController) ServiceLocatorFactory
						.getLocator().getService(
								NatureUserController.class.getName());
			} catch (ServiceLocatorException e) {
				throw new WeldalinException(e.getMessage());
			}
		}
		return natureUserController;
	}

	/**
	 * This method initializes childPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getChildPane() {
		if (childPane == null) {
			childPane = new JPanel();
			childPane.setLayout(new BorderLayout());
		}
		return childPane;
	}

	/**
	 * Добавляет панель информации по формам в текущую панель.
	 * 
	 * @param nu
	 *            выбранный природопользователь
	 * @param region
	 *            текущий регион
	 */
	private void addInfoPane(NatureUser nu, Region region) {
		// The info panel is built once and then reused through setParams; it stays hidden while no
		// user is selected.
		if (infoPane == null) {
			infoPane = new FormsInfoPanel(getTaskView(), nu, region);
			childPane.add(infoPane, BorderLayout.CENTER);
		} else
			infoPane.setParams(nu, region);
		infoPane.setVisible(nu != null);
	}

	public void natureUserChange(NatureUserEvent e) {
		NatureUser nu = null;
		// A cleared selection leaves nu null, which hides the info panel.
		if (e.getNewNu() != null)
			nu = getTaskView().getTaskShell().getNatureUserController()
					.findNatureUser(e.getNewNu().getId());
		addInfoPane(nu, region);
		// Revalidate and repaint are needed because a component may have been added, or its
		// visibility changed, after layout.
		childPane.revalidate();
		childPane.repaint();
	}

}
