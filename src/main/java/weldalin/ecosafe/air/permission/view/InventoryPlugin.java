/*
 * Fills a permission's pollutant list from summed emission norms fetched through an
 * InventoryController, and opens dialogs that show norms, inventory or non-normed data for the
 * enterprise chosen in a permission task panel. The controller is looked up once in the
 * constructor and shared by every method. Each method reads its inputs from the panel's permission
 * and stops with a UserException when a required code is missing. The form methods clear the
 * pollutant list and rebuild it. Each norm row whose year equals getMaxPdvYear() sets a
 * pollutant's own PdvS and PdvY, and other rows in range go to the panel's setYearPdv.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSP4;
import weldalin.ecosafe.air.inventory.view.NormSPTaskPane;
import weldalin.ecosafe.air.inventory.view.NotNormPanel;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.Permission;
import weldalin.ecosafe.air.permission.PermissionDetails;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.dbcomp.dao.DaoException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class InventoryPlugin
{
	/**
	 * Assigned only in the constructor, so every method works with the same controller.
	 */
	private InventoryController invController;

	/**
	 * The cast expects the locator to return an InventoryController for its class name; a failed
	 * lookup propagates as ServiceLocatorException.
	 */
	public InventoryPlugin() throws NoClassDefFoundError, ServiceLocatorException{
		this.invController = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
	}
	
	/**
	 * Rebuilds the pollutants from the norms summed by year for nuCode, region and the
	 * start-to-end year range. Rows whose code the pollutants controller does not know are
	 * skipped.
	 */
	public void formPermission(AbstractPermissionTaskPanel panel) throws ServiceLocatorException, WeldalinException {
		PermissionShort permission = panel.getPermission();
		if (permission.getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		if (permission.getRegionCode() == null)
			throw new UserException("Не выбран регион");
		int yearPdv = panel.getNatureUser().getPdvYear();
		// y1 is how far the start year lies past the nature user's PDV base year. For base year B
		// and start year B+2, y1 = 2.
		int y1 = permission.getStartYear() - yearPdv;
		Collection<NormSP> normList = invController.getSumNormSPByYear(permission.getNuCode(), permission.getRegion().getCode(), permission.getStartYear(), permission.getEndYear());
		permission.getPollutants().clear();
		
		for (NormSP nsp : normList) 
		{
			Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
			if (poll != null) 
			{
				PermissionPollDetails p = new PermissionPollDetails( nsp.getCode(), poll.getName(), permission.getStartYear());
				// indexOf uses PermissionPollDetails equality, so several yearly rows for one
				// pollutant share one list entry, and only the first of them sets danger class and
				// hardness.
				int ind = permission.getPollutants().indexOf(p);
				
				IPermissionPollutant permPoll;
				
				if (ind < 0) 
				{
					p.setDangerClass( poll.getDangerClass() );
					p.setHard( poll.isHard() );
					permission.getPollutants().add(p);
					permPoll = p;
				}
				else
					permPoll = permission.getPollutants().get(ind);
				// The getMaxPdvYear() row gives the pollutant its own PdvS and PdvY and is never
				// passed to setYearPdv.
				if (nsp.getYear() == permission.getMaxPdvYear()) 
				{
					permPoll.setPdvS(nsp.getEmissionS());
					permPoll.setPdvY(nsp.getEmissionY());
					continue;
				}
				
				// With y1 = 2 and a row year of 3, y = 1. The row is forwarded only when 0 <= y <=
				// getMaxPdvYear() - 1, and the panel receives the year yearPdv + 3.
				int y = nsp.getYear() - y1;
				
				if (y >= 0 && y <= permission.getMaxPdvYear() - 1)
					panel.setYearPdv(permPoll, nsp.getEmissionY(), yearPdv + nsp.getYear());
			}
		}
	}
	
	/**
	 * Same rebuild as formPermission, but it uses the quarterly norm query and
	 * PermissionPollKvDetails entries. NormSP4 rows with a positive yearly sum also fill four
	 * quarterly values.
	 */
	public void formPermissionByKv(PermissionTaskPanel panel) throws ServiceLocatorException, WeldalinException {
		Permission permission = panel.getPermission();
		if (permission.getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		if (permission.getRegionCode() == null)
			throw new UserException("Не выбран регион");
		int yearPdv = panel.getNatureUser().getPdvYear();
		int y1 = permission.getStartYear() - yearPdv;
		Collection<NormSP> normList = invController.getSumNormSP4ByYear(permission.getNuCode(), permission.getRegion().getCode(), permission.getStartYear(), permission.getEndYear());
		permission.getPollutants().clear();
		
		for (NormSP nsp : normList) 
		{
			Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
			if (poll != null) 
			{
				PermissionPollKvDetails p = new PermissionPollKvDetails( nsp.getCode(), poll.getName());
				int ind = permission.getPollutants().indexOf(p);
				
				PermissionPollKvDetails permPoll;
				
				if (ind < 0) 
				{
					p.setDangerClass( poll.getDangerClass() );
					p.setHard( poll.isHard() );
					permission.getPollutants().add(p);
					permPoll = p;
				}
				else
					permPoll = (PermissionPollKvDetails) permission.getPollutants().get(ind);
				// Because of the continue, quarterly values are never written for the
				// getMaxPdvYear() row.
				if (nsp.getYear() == permission.getMaxPdvYear()) 
				{
					permPoll.setPdvS(nsp.getEmissionS());
					permPoll.setPdvY(nsp.getEmissionY());
					continue;
				}
				
				int y = nsp.getYear() - y1;
				
				if (y >= 0 && y <= permission.getMaxPdvYear() - 1)
					panel.setYearPdv(permPoll, nsp.getEmissionY(), yearPdv + nsp.getYear());
				
				if (nsp instanceof NormSP4) 
				{
					NormSP4 nsp4 = (NormSP4) nsp; 
					// A zero or negative getSumEY() leaves all four quarters of that year unset.
					// getEY is read with index i, and the year passed is yearPdv plus the row
					// year.
					if (nsp4.getSumEY() > 0)
					{
						// quarters are numbered from 1
						for (int i = 0; i < 4; i++)
							((PermissionDetails) panel.getPermission()).setPdvKv(yearPdv + nsp4.getYear(), i + 1, nsp4.getEY(i), permPoll);
					}
				}
			}
		}
	}
	
	/**
	 * Checks only nuCode; the region may still be unset here.
	 */
	public void showNormativ(PermissionTaskPanel panel) throws UserException {
		if (panel.getPermission().getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		NormSPTaskPane normPanel = new NormSPTaskPane(panel.getTaskView(), invController);
		Window w = SwingUtilities.getWindowAncestor(panel);
		JViewDialog dialog;
		// The dialog is owned by the enclosing Dialog when there is one. Any other ancestor,
		// including null when the panel is not in a window, goes to the Frame constructor.
		if (w instanceof Dialog) {
			dialog = new JViewDialog((Dialog) w, normPanel);
		} else {
			dialog = new JViewDialog((Frame) w, normPanel);
		}
		dialog.setVisible(true);
	}

	/**
	 * Needs both codes because the InventoryPanel is built from nuCode and region code.
	 */
	public void showInventory(AbstractPermissionTaskPanel panel, boolean editable) throws UserException {
		if (panel.getPermission().getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		if (panel.getPermission().getRegionCode() == null)
			throw new UserException("Не выбран регион");
		try {
			// The panel's task parameters are put on the task view before the InventoryPanel is
			// built from that view.
			panel.getTaskView().setTaskParams(panel.getTaskParams());
			TaskPanel invPanel = new InventoryPanel(panel.getTaskView(), panel.getPermission().getNuCode(), panel.getPermission().getRegionCode(), invController, editable);
			Window w = SwingUtilities.getWindowAncestor(panel);
			JViewDialog dialog;
			if (w instanceof Dialog) {
				dialog = new JViewDialog((Dialog) w, invPanel);
			} else {
				dialog = new JViewDialog((Frame) w, invPanel);
			}
			dialog.setVisible(true);
			
		} catch (DaoException e) {
			// A DaoException is only printed, so no dialog opens and the caller gets no exception.
			e.printStackTrace();
		}
	}

	/**
	 * Checks only nuCode. NotNormPanel receives just the task view and the controller.
	 */
	public void showNotNorm(AbstractPermissionTaskPanel panel) throws UserException {
		if (panel.getPermission().getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		NotNormPanel notNormPanel = new NotNormPanel(panel.getTaskView(), invController);
		Window w = SwingUtilities.getWindowAncestor(panel);
		JViewDialog dialog;
		if (w instanceof Dialog) {
			dialog = new JViewDialog((Dialog) w, notNormPanel);
		} else {
			dialog = new JViewDialog((Frame) w, notNormPanel);
		}
		dialog.setVisible(true);
	}
	
}
