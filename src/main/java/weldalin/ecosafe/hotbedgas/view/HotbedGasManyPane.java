/*
 * Shows a split view with region and nature-user selection on the left and a hotbed gas form for
 * that pair on the right. Construction builds the split pane, which creates the left ZelukPane and
 * an empty right container, and then fires the left pane's selection change. Selection events
 * arrive in natureUserChange. It creates a single HotbedGasPane on first use and re-targets that
 * same pane on later events. The shell-link flag and the menu bar are passed to that child once it
 * exists.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukPane;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class HotbedGasManyPane extends TaskPanel implements NatureUserListener {
	private static final long serialVersionUID = 1L;
	private JSplitPane splitPane = null;
	private JPanel childPane = null;
	private ZelukPane zelukPane = null;
	private HotbedGasPane hgPane = null;

	public HotbedGasManyPane(TaskView taskView) throws WeldalinException {
		super(taskView);
		initialize();
	}
	private void initialize() {
		this.setSize(new java.awt.Dimension(800, 600));
		this.setLayout(new java.awt.BorderLayout());
		this.add(getSplitPane(), java.awt.BorderLayout.CENTER);
		// This runs after getSplitPane, so childPane already exists when natureUserChange and
		// addHgPane use the field directly. This pane was registered as the listener in
		// getZelukPane.
		getZelukPane().fireSelectionChange();
	}

	private JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setDividerSize(4);
			splitPane.setLeftComponent(getZelukPane());
			splitPane.setRightComponent(getChildPane());
			// The left side is 350 pixels wide when the region list is shown and 200 otherwise.
			splitPane.setDividerLocation(getZelukPane().isRegionsVisible() ? 350 : 200);
		}
		return splitPane;
	}

	private JPanel getChildPane() {
		if (childPane == null) {
			childPane = new JPanel();
			childPane.setLayout(new BorderLayout());
		}
		return childPane;
	}

	private ZelukPane getZelukPane() {
		if (zelukPane == null) {
			RegionsList regList = getTaskView().getTaskShell().getRegionsList()
					.createSelectedList(true);
			zelukPane = new ZelukPane(getTaskView().getTaskShell(), regList, null, 0);
			zelukPane.init();
			// This registers the pane itself, so selection changes on the left call
			// natureUserChange.
			zelukPane.addSelectNatureUserListener(this);
		}
		return zelukPane;
	}

	@Override
	public void natureUserChange(NatureUserEvent e) {
		// A null current region hides the form. Otherwise the event's user id is resolved to the
		// full NatureUser through the shell's controller, and nu stays null when the event carries
		// no new user.
		Region region = getZelukPane().getCurrentRegion();
		if (region != null) {
			NatureUser nu = null;
			if (e.getNewNu() != null) {
				nu = getTaskView().getTaskShell().getNatureUserController()
						.findNatureUser(e.getNewNu().getId());
			}
			addHgPane(nu, region);
		} else {
			removeHgPane();
		}
		// The child container is revalidated and repainted after the form is shown, hidden or
		// added, so the layout picks up the change.
		childPane.revalidate();
		childPane.repaint();
	}
	private void removeHgPane() {
		// This only hides the form: it stays in childPane and addHgPane reuses it later.
		if (hgPane != null) {
			hgPane.setVisible(false);
		}
	}
	private void addHgPane(NatureUser nu, Region region) {
		try {
			if (hgPane == null) {
				// The first event builds the form from the user id (null when there is none) and
				// the region code. Later events pass the region and user to setParams instead.
				hgPane = new HotbedGasPane(getTaskView(), (nu != null ? nu.getId() : null),
						region.getCode());
				childPane.add(hgPane, BorderLayout.CENTER);
			} else {
				hgPane.setParams(region, nu);
			}
			// The form is shown only when a user is chosen. For example, a region with no user
			// builds or updates the pane but leaves it hidden. If the constructor throws, hgPane
			// stays null and the next event tries again.
			hgPane.setVisible(nu != null);
		} catch (WeldalinException e) {
			showError(e);
		}
	}

	/**
	 * @param can the canShellLink to set
	 */
	@Override
	public void setCanShellLink(boolean can) {
		super.setCanShellLink(can);
		// Only an hgPane that already exists is updated here.
		if (hgPane != null) {
			hgPane.setCanShellLink(can);
		}
	}
	@Override
	public JMenuBar getJMenuBar() {
		// Once created, the child's menu is returned even while the child is hidden.
		if (hgPane != null) {
			return hgPane.getJMenuBar();
		}
		return super.getJMenuBar();
	}
}
