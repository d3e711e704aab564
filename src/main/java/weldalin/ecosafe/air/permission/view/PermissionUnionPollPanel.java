/*
 * A permission pollutant panel that shows union norm panels instead of the inherited ones when the
 * permission's nature user has child entries. getNormPanel and getNormVsvPanel choose between
 * union and inherited panels by looking the nature user up by code, and fall back to the union
 * panels when there is no permission or the lookup fails. The union panels are created lazily and
 * cached in two fields. getTabbedPane builds the tabs once, and setNormPanelVisible, also re-run
 * by setPermission, swaps which pair of norm tabs is present.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.NatureUser;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.swing.JTableExt;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PermissionUnionPollPanel extends Permission2PollPanel {
	private static final long serialVersionUID = -3825667556311587862L;

	private NormUnionVsvPanel unionNormVsvPanel;
	private NormUnionSPPanel unionNormPanel;

	
	public PermissionUnionPollPanel(TaskView taskView, 
									PermissionShort permission, 
									PollutantsController pollController, 
									InventoryController invController, boolean editable) {
		super(taskView, permission, pollController, invController, editable);
	}

	@Override
	protected NormSPPanel getNormPanel() {
		if (permission == null) 
			return getUnionNormPanel();
		try {
			// Looks the nature user up by the permission's code on every call; nothing is cached
			// here.
			NatureUser nu = inventoryController.getNatureUserController().findNatureUser(permission.getNuCode());
			if (nu.isExistsChilds()) 
				return getUnionNormPanel();
			else 
				return super.getNormPanel();
		} catch (ServiceLocatorException e) {
			// A failed lookup falls back to the union panel, the same result as having no
			// permission.
			e.printStackTrace();
			return getUnionNormPanel();
		}
	}

	protected NormSPPanel getUnionNormPanel() {
		// Created once and then reused; stays null while inventoryController is null, which is why
		// every caller checks for null.
		if (unionNormPanel == null && inventoryController != null) {
			if (permission == null) {
				unionNormPanel = new NormUnionSPPanel(taskView, inventoryController, isEditable());
			} else {
				unionNormPanel = new NormUnionSPPanel(taskView, permission, inventoryController, isEditable());
			}
		}
		return unionNormPanel;
	}

	protected JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab("ПДВ (год)", null, getPollPdvScroll(), "ПДВ с разбивкой по годам");
			tabbedPane.add("ВСВ (год)", new ScrollPane(getPollVsvTable()));
			// Both the union and the inherited panels are added under the same titles;
			// setNormPanelVisible then removes the pair that does not apply. Calling
			// super.getNormPanel() skips this class's override.
			if (getUnionNormPanel() != null)
				tabbedPane.add("Нормативы", getUnionNormPanel());
			if (super.getNormPanel() != null) 
				tabbedPane.add("Нормативы", super.getNormPanel());
			if (getUnionNormVsvPanel() != null)
				tabbedPane.add("Нормативы ВСВ", getUnionNormVsvPanel());
			if (super.getNormVsvPanel() != null) 
				tabbedPane.add("Нормативы ВСВ", super.getNormVsvPanel());
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// On every tab switch the pollutant table is redrawn and, while the find panel
					// is shown, rebound to it before actions are updated.
					JTableExt table = (JTableExt)getPollutantTable();
					table.revalidate();
					table.repaint();
					if (findPanel != null && findPanel.isVisible()) { 
						findPanel.setFinder(table);
					}
					updateActions();
				}
			});
			// Must run after the panels are added; it shows or hides the four norm panels and
			// their tabs, skipping any panel that is null.
			setNormPanelVisible();
		}
		return tabbedPane;
	}

	public void setPermission(PermissionShort permission) {
		super.setPermission(permission);
		setNormPanelVisible();
	}

	protected void setNormPanelVisible() {
		// True only when the permission and its nature user are both non-null and the nature user
		// has children; otherwise the inherited panels win.
		boolean visible = permission != null ? (permission.getNatureUser() != null ? permission.getNatureUser().isExistsChilds() : false) : false;
		if (getUnionNormPanel() != null)
			getUnionNormPanel().setVisible(visible);
		if (getUnionNormVsvPanel() != null)
			getUnionNormVsvPanel().setVisible(visible);
		if (super.getNormPanel() != null)
			super.getNormPanel().setVisible(!visible);
		if (super.getNormVsvPanel() != null)
			super.getNormVsvPanel().setVisible(!visible);
		// Removals run before insertions so that indexes 2 and 3 count only the tabs that remain.
		// For example, with visible true the inherited pair is removed first and the union pair is
		// then inserted at min(2, count) and min(3, count).
		showNormTab("Нормативы", visible ? super.getNormPanel() : getUnionNormPanel(), false, 2);
		showNormTab("Нормативы ВСВ", visible ? super.getNormVsvPanel() : getUnionNormVsvPanel(), false, 3);
		showNormTab("Нормативы", visible ? getUnionNormPanel() : super.getNormPanel(), true, 2);
		showNormTab("Нормативы ВСВ", visible ? getUnionNormVsvPanel() : super.getNormVsvPanel(), true, 3);
	}

	private void showNormTab(String title, Component panel, boolean show, int index) {
		// Does nothing before the tabbed pane exists or for a null panel. It inserts only an
		// absent panel and removes only a present one, so repeated calls leave the tabs unchanged,
		// and the index is clamped to the tab count.
		if (tabbedPane == null || panel == null)
			return;
		int i = tabbedPane.indexOfComponent(panel);
		if (show && i < 0)
			tabbedPane.insertTab(title, null, panel, null, Math.min(index, tabbedPane.getTabCount()));
		else if (!show && i >= 0)
			tabbedPane.remove(i);
	}

	public void formNormativ() throws Exception {
	}

	@Override
	protected NormVsvPanel getNormVsvPanel() {
		// Same choice as getNormPanel, applied to the VSV norm panels.
		if (permission == null) 
			return getUnionNormVsvPanel();
		try {
			NatureUser nu = inventoryController.getNatureUserController().findNatureUser(permission.getNuCode());
			if (nu.isExistsChilds()) 
				return getUnionNormVsvPanel();
			else 
				return super.getNormVsvPanel();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			return getUnionNormVsvPanel();
		}
	}

	protected NormVsvPanel getUnionNormVsvPanel() {
		// Lazy and cached like getUnionNormPanel, with the same null result when
		// inventoryController is null.
		if (unionNormVsvPanel == null && inventoryController != null) {
			if (permission == null) {
				unionNormVsvPanel = new NormUnionVsvPanel(taskView, inventoryController, isEditable());
			} else {
				unionNormVsvPanel = new NormUnionVsvPanel(taskView, permission, inventoryController, isEditable());
			}
		}
		return unionNormVsvPanel;
	}

}
