/*
 * A map-task panel that adds a "sources" menu button to the inventory toolbar for copying emission
 * sources from the stored inventory into the task's own inventory. Both menu actions send their
 * commands back to this panel's actionPerformed. They load the inventory for the task's year,
 * nature user and region through a lazily located InventoryController. Each source is cloned
 * without emissions or gas cleaning data before it goes to the inventory panel, and save is then
 * enabled. "select_source" lets the user pick only sources not yet present, while "add_all_source"
 * copies every loaded source.
 */
package weldalin.failure.ond86;

import weldalin.common.EcoResources;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.EmissionSourceDlg;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.map.CalcVariant;
import weldalin.map.air.view.MapView;
import weldalin.map.air.view.Ond86Panel;

import and.dbcomp.dao.DaoException;
import and.swing.JMenuButton;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FailureOnd86TaskPanel extends Ond86Panel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private InventoryController ic;
	private JPopupMenu selectSourceMenu;
	private InventoryBaseAction selectSourceAction;
	private InventoryBaseAction selectAllSourceAction;
	
	public FailureOnd86TaskPanel(MapView taskView, CalcVariant variant) {
		super(taskView, variant);
		// The variant is held only when one was supplied, so a null variant leaves the default
		// behaviour in place.
		if (variant != null) {
			setHoldVariant(true);
		}
	}

	@Override
	protected JPanel createParamsPanel() {
		// No parameters panel is supplied for this task.
		return null;
	}

	protected void createInventoryButtons() {
		super.createInventoryButtons();
		JButton button = createSelectSourceButton();
		// Registered in the inherited inventoryButtons list as well as placed at toolbar index 1,
		// just after the first existing item.
		inventoryButtons.add(button);
		getToolBar().add(button, 1);
	}

	private JButton createSelectSourceButton() {
		JMenuButton button = new JMenuButton("Источники", EcoResources.getSelectRefIcon());
		button.setToolTipText("Выбор источников выбросов из инвентаризации");
		button.setMenu(getSourceMenu());
		button.setMenuZone(1.0f);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setIconTextGap(0);
		return button;
	}

	private JPopupMenu getSourceMenu() {
		// Built on first use and cached, so both menu entries and their actions are created once
		// per panel.
		if (selectSourceMenu == null) {
			selectSourceMenu = new JPopupMenu();
			selectSourceMenu.add(getSelectSourceAction()).setIcon(EcoResources.getSelectRefIcon());
			selectSourceMenu.add(getAddAllSourceAction()).setIcon(EcoResources.getSelectAllIcon());
		}
		return selectSourceMenu;
	}

	private Action getSelectSourceAction() {
		if (selectSourceAction == null) {
			selectSourceAction = new InventoryBaseAction("select_source");
			selectSourceAction.setCaption("выбрать источники");
			selectSourceAction.setActionListener(this);
		}
		return selectSourceAction;
	}
	
	private Action getAddAllSourceAction() {
		if (selectAllSourceAction == null) {
			selectAllSourceAction = new InventoryBaseAction("add_all_source");
			selectAllSourceAction.setCaption("перенести все источники");
			selectAllSourceAction.setActionListener(this);
		}
		return selectAllSourceAction;
	}
	
	
	public void actionPerformed(ActionEvent e) {
		if ("select_source".equals(e.getActionCommand())) {
			try {
				// Period -1 is passed here, the same value the view substitutes for non-negative
				// periods.
				Inventory inv = getInvController().getInventory(getTaskParams().getYear(), -1, getTaskParams().getNuCode(), getTaskParams().getRegionCode());
				// Sources already in this task's inventory are matched by number and deleted from
				// the loaded inventory, so the dialog lists only the rest.
				for(EmissionSource es: getInventory().getSources()) {
					EmissionSource source = inv.getSource(es.getNumber());
					if (source != null) {
						inv.deleteSource(source);
					}
				}
				List<EmissionSource> list = inv.getSources();
				EmissionSourceDlg dlg;
				// The enclosing window becomes the dialog owner, used as a Dialog when it is one
				// and otherwise cast to Frame.
				Window w = SwingUtilities.getWindowAncestor(this);
				if (w instanceof Dialog) {
					dlg = new EmissionSourceDlg((Dialog) w, list);
				}
				else {
					dlg = new EmissionSourceDlg((Frame) w, list);
				}
				dlg.setVisible(true);
				// Nothing is added unless the dialog reports OK.
				if (dlg.isOk()) {
					List<EmissionSource> esList = dlg.getSelectedList();
					for(EmissionSource es: esList) {
						// A clone is added rather than the loaded source, with emissions and gas
						// cleaning cleared so only the source description is copied.
						EmissionSource newEs = es.clone();
						newEs.setEmissions(null);
						newEs.setGasCleaningList(null);
						// A source without its own nature user inherits the one of the inventory
						// it came from.
						if (newEs.getNatureUser() == null) {
							newEs.setNatureUser(inv.getNatureUser());
						}
						inventoryPanel.addSource(newEs);
						getSaveAction().setEnabled(true);
					}
				}
			}
			catch (DaoException e1) {
				showError(e1);
			}
			catch (ServiceLocatorException e1) {
				showError(e1);
			}
		}
		else if ("add_all_source".equals(e.getActionCommand())) {
			try {
				Inventory inv = getInvController().getInventory(getTaskParams().getYear(), -1, getTaskParams().getNuCode(), getTaskParams().getRegionCode());
				// Unlike select_source, sources whose numbers already appear in the current
				// inventory are not skipped here.
				for(EmissionSource es: inv.getSources()) {
					EmissionSource newEs = es.clone();
					newEs.setEmissions(null);
					newEs.setGasCleaningList(null);
					if (newEs.getNatureUser() == null) {
						newEs.setNatureUser(inv.getNatureUser());
					}
					inventoryPanel.addSource(newEs);
					getSaveAction().setEnabled(true);
				}
			}
			catch (DaoException e1) {
				showError(e1);
			}
			catch (ServiceLocatorException e1) {
				showError(e1);
			}
		}

		else {
			// Any other command is handled by the base panel.
			super.actionPerformed(e);
		}
	}

	public InventoryController getInvController() throws ServiceLocatorException {
		// The InventoryController is located on first call and cached in ic for later calls.
		if (ic == null) {
			ic = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
		}
		return ic;
	}
	
}
