/*
 * Lets the user pick a region and a nature user in a selection pane on the left of a split pane,
 * and shows a FormsInfoPanel for that choice on the right. The panel registers itself as the
 * selection pane's listener, so every change arrives in natureUserChange. That method creates the
 * info panel on first use and updates it afterwards, or hides it when no region is current.
 * Calling fireSelectionChange at the end of initialize makes the first selection reach the panel
 * during construction. The menu bar, the shell-link flag and saved properties are passed through
 * to the info panel once it exists.
 */
package weldalin.gias;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukCBPane;
import weldalin.common.view.ZelukPane;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class FormsInfoManyPanel extends TaskPanel implements NatureUserListener {
	private static final long serialVersionUID = 1L;

	private JSplitPane splitPane = null;

	private JPanel childPane;

	private ZelukPane zelukPane;

	/**
	 * Панель информации по формам.
	 */
	private FormsInfoPanel infoPane;

	private JMenuBar menuBar;

	public FormsInfoManyPanel(TaskView taskView) throws WeldalinException {
		super(taskView);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(1000, 600);
		this.setLayout(new BorderLayout());
		this.add(getSplitPane(), BorderLayout.CENTER);
		// Runs after the split pane is added, so childPane already exists when the listener adds
		// the info panel to it.
		getZelukPane().fireSelectionChange();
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
			splitPane.setLeftComponent(getZelukPane());
			splitPane.setRightComponent(getChildPane());
			// The left side gets 400 pixels when the region list is visible and 250 otherwise.
			splitPane.setDividerLocation(getZelukPane().isRegionsVisible() ? 400
					: 250);
		}
		return splitPane;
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
	 * This method initializes zelukPane
	 * 
	 * @return weldalin.common.view.ZelukPane
	 */
	private ZelukPane getZelukPane() {
		if (zelukPane == null) {
			RegionsList regList = getTaskView().getTaskShell().getRegionsList()
					.createSelectedList(true);
			// The pane is created as a ZelukCBPane, so the cast on the next lines holds.
			zelukPane = new ZelukCBPane(getTaskView().getTaskShell(), regList,
					getTaskView().getTaskShell().getNatureUserExt(), null,
					0);
			((ZelukCBPane) zelukPane).getSelectController().setCheckExistData(
					false);
			zelukPane.addSelectNatureUserListener(this);
		}
		return zelukPane;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.ecosafe.natureuser.client.view.NatureUserListener#natureUserChange(weldalin.ecosafe.natureuser.client.view.NatureUserEvent)
	 */
	public void natureUserChange(NatureUserEvent e) {
		Region region = getZelukPane().getCurrentRegion();
		// Without a current region there is nothing to show, so the info panel is hidden rather
		// than removed.
		if (region != null) {
			NatureUser nu = null;
			if (e.getNewNu() != null)
				nu = getTaskView().getTaskShell().getNatureUserController()
						.findNatureUser(e.getNewNu().getId());
			addInfoPane(nu, region);
		} else {
			removeInfoPane();
		}
		childPane.revalidate();
		childPane.repaint();
	}

	private void removeInfoPane() {
		if (infoPane != null) infoPane.setVisible(false);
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
		if (infoPane == null) {
			infoPane = new FormsInfoPanel(getTaskView(), nu, region);
			childPane.add(infoPane, BorderLayout.CENTER);
		} else
			infoPane.setParams(nu, region);
		// A region with no user selected still creates or updates the panel but keeps it hidden.
		infoPane.setVisible(nu != null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.common.view.TaskPanel#setCanShellLink(boolean)
	 */
	@Override
	public void setCanShellLink(boolean canShellLink) {
		super.setCanShellLink(canShellLink);
		// Only an info panel that already exists receives the flag.
		if (infoPane != null)
			infoPane.setCanShellLink(canShellLink);
	}

	public JMenuBar getJMenuBar() {
		// Built once from the info panel's menu bar plus the print menu; before the info panel
		// exists, null is returned and nothing is cached.
		if (menuBar == null && infoPane != null) {
			menuBar = infoPane.getJMenuBar();
			menuBar.add(getZelukPane().getPrintMenu());
		}
		return menuBar;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.common.view.TaskPanel#saveProperties()
	 */
	@Override
	public void saveProperties() {
		super.saveProperties();
		if (infoPane != null)
			infoPane.saveProperties();
	}

}
