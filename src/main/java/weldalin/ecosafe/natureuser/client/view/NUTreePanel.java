/*
 * A list panel that shows nature users in an embedded tree table (NuTreePane), forwards the tree's
 * selection and focus as this panel's own events, and fills the toolbar with actions plus a
 * column-settings button. initComponents reads two column indexes from task-shell properties
 * before the tree pane is built, because createNuTreePane hands that array to the pane. Tree
 * selection changes arrive through natureUserChange and are re-fired to this panel's listeners,
 * while setNatureUser drives the tree from outside and falls back to the owner path. Editing and
 * removal update the controller or the tree and then refresh the edit actions.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.NatureUserNotFoundException;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class NUTreePanel extends NUListPanel {

	/**
	 * Embedded tree pane, created in initComponents; it is null before that, and getFindButton and
	 * the delegating getters need it.
	 */
	public NuTreePane nuTreePanel;
	private JButton settingButton;
	/**
	 * Two tree column indexes, read from properties NuTreeColumn1 and NuTreeColumn2 with defaults
	 * 0 and 1, and written back after a confirmed edit.
	 */
	private int[] columnIndex;

	public NUTreePanel(TaskShell taskShell) {
		super(taskShell);
	}
	
	/**
	 * Called by the tree pane. When this panel is not active, the event is replaced by one
	 * carrying a null user, so listeners see no current nature user instead of the tree's
	 * selection.
	 */
	public void natureUserChange(NatureUserEvent e) {
		updateEditActions();
		if (!isActive()) {
			e = new NatureUserEvent(nuTreePanel, null);
		}
		fireNatureUserChanged(e);
	}
	
	/**
	 * Must run before createNuTreePane, which passes the filled columnIndex array to the pane.
	 */
	private void loadPropertis() {
		columnIndex = new int[2];
		columnIndex[0] = taskShell.getProperty("NuTreeColumn1", 0);
		columnIndex[1] = taskShell.getProperty("NuTreeColumn2", 1);
	}

	private void savePropertis() {
		taskShell.setProperty("NuTreeColumn1", columnIndex[0]);
		taskShell.setProperty("NuTreeColumn2", columnIndex[1]);
	}
	
	protected void initComponents() {
		loadPropertis();
		nuTreePanel = createNuTreePane();
		// The pane's own toolbar is hidden because this panel's toolbar carries the actions
		// instead.
		nuTreePanel.getToolBar().setVisible(false);
		nuTreePanel.addNatureUserListener(this);
		nuTreePanel.getNuTreeTable().addFocusListener(new FocusListener() {

			// Focus in the tree table makes this panel the active one. The wait cursor covers the
			// listeners run by fireActivePanelChanged and is restored in finally even if they
			// throw.
			public void focusGained(FocusEvent e) {
				Cursor old = getCursor();
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					setActive(true);
					fireActivePanelChanged();
				} finally {
					setCursor(old);
				}
			}

			public void focusLost(FocusEvent e) {
			}});
		
		getClientPanel().add(nuTreePanel, BorderLayout.CENTER);
		getToolBar().add(getNewButton());
		getToolBar().add(getEditButton());
		getToolBar().add(getFindButton());
		getToolBar().add(getFiltrButton());
		getToolBar().add(getPrintButton());
		getToolBar().add(getRemoveButton());
		getToolBar().add(getSettingButton());
		updateEditActions();
	}

	/**
	 * Created lazily; its "setting" action command is routed by actionPerformed to
	 * showSettingForm.
	 */
	private JButton getSettingButton() {
		if (settingButton == null) {
			settingButton = new JButton("Настройка");
			settingButton.setActionCommand("setting");
			settingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			settingButton.setHorizontalTextPosition(SwingConstants.CENTER);
			settingButton.setIcon(EcoResources.getInstance().getIcon("print.gif"));
			settingButton.addActionListener(this);
		}
		return settingButton;
	}
	

	protected NuTreePane createNuTreePane() {
		return new NuTreePane(taskShell, columnIndex);
	}

	public void setRegionList(RegionsList regList) {
		this.regList = regList;
		updateEditActions();
	}

	/**
	 * Does nothing without a current user. The dialog is parented to the enclosing Frame, or else
	 * the ancestor is cast to Dialog. On OK, the tree entry for the current user is replaced by
	 * the dialog's edited copy and the column properties are saved.
	 */
	protected void editNu() {
		if (getNatureUser() == null) {
			return;
		}
		natureUser = null;

		NatureUserDlg dlg;
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Frame) {
			dlg = new NatureUserDlg((Frame)w, getNatureUser(), taskShell);
		} else {
			dlg = new NatureUserDlg((Dialog)w, getNatureUser(), taskShell);
		}
		dlg.setEditable(isEditable());
		dlg.setVisible(true);
		if (dlg.isOk()) {
			NatureUser nu = dlg.getNatureUser();
			nuTreePanel.replace(getNatureUser(), nu);
			savePropertis();
		}
	}

	/**
	 * Deletes through the controller by id, then removes the entry from the tree and clears the
	 * current user. On WeldalinException only the error is shown and the tree is left as is; edit
	 * actions are refreshed in both cases.
	 */
	protected void removeNu(INatureUser nu) {
		try {
			nuController.removeNatureUser(natureUser.getId());
			nuTreePanel.remove(natureUser);
			natureUser = null;
		} catch (WeldalinException e) {
			taskShell.showError(e);
		}
		updateEditActions();
	}

	public INatureUser getSelectedNatureUser() {
		return nuTreePanel.getSelectedNatureUser();
	}

	/**
	 * Works only when the new user differs by reference from the current one. If the tree cannot
	 * find the user directly, it is selected through the owner path from the controller, and an
	 * ownerless user lets NatureUserNotFoundException propagate. Other INatureUser implementations
	 * are reloaded by id, so the field holds a NatureUser.
	 */
	public void setNatureUser(INatureUser natureUser) throws WeldalinException {
		NatureUser old = this.natureUser;
		if (old != natureUser) {
			try {
				nuTreePanel.setSelectedNatureUser(natureUser);
			} catch(NatureUserNotFoundException e) {
				if (natureUser.getOwnerId() == null) {
					throw e;
				}
				nuTreePanel.setSelectedNatureUser(
						nuController.getOwnersPath(natureUser), natureUser);
			}
			if (natureUser != null && !(natureUser instanceof NatureUser)) {
				natureUser = nuController.findNatureUser(natureUser.getId());
			}
			this.natureUser = (NatureUser)natureUser;
			// Disabled when the user is cleared, and enabled only on the step from no user to some
			// user.
			if (natureUser == null) {
				setEnabledNatureUser(false);
			} else if (old == null){
				setEnabledNatureUser(true);
			}
			// The active state follows whether a user is set, and activePanelChanged is fired only
			// when one is.
			setActive(this.natureUser != null);
			if (this.natureUser != null) {
				fireActivePanelChanged();
			}
			fireNatureUserChanged(new NatureUserEvent(this, natureUser));
		} 
		// Also disables the panel when a null user is set again and the block above was skipped.
		if (natureUser == null) {
			setEnabledNatureUser(false);
		}
		updateEditActions();
	}

	/**
	 * Bound to the pane's find action, so it must be created after nuTreePanel exists.
	 */
	protected JButton getFindButton(){
		if (findButton == null) {
			findButton = new JButton(nuTreePanel.getFindAction());
			findButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			findButton.setHorizontalTextPosition(SwingConstants.CENTER);
			findButton.setRolloverEnabled(true);
		}
		return findButton;
	}

	public INatureUser getParentNu() {
		return nuTreePanel.getParentNu();
	}

	public INatureUser getOwnerNu() {
		return nuTreePanel.getOwnerNu();
	}

	public List<INatureUser> getNuList() {
		return nuTreePanel.getNuList();
	}

	public void reload() {
		nuTreePanel.reload();
	}
	
	public void actionPerformed(ActionEvent e) {
		if ("setting".equals(e.getActionCommand())) {
			showSettingForm();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * The form is given the pane's current column indexes, and the chosen columns are pushed back
	 * to the pane only on confirmation; they are not saved to properties here.
	 */
	public void showSettingForm() {
		SettingForm dlg;
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Frame) {
			dlg = new SettingForm((Frame)w, nuTreePanel.getColumnIndex());
		} else {
			dlg = new SettingForm((Dialog)w, nuTreePanel.getColumnIndex());
		}
		dlg.setVisible(true);
		if (dlg.isOk) {
			nuTreePanel.setColumnIndex(dlg.columns); 
		}
	}
	


}
