/*
 * Builds a permission's pollutant list and its VSV values from summed norms fetched through an
 * InventoryController, and opens dialogs for norms, inventory and non-normed data. The
 * permission's start year serves as the PDV base year, so y1 is always 0 and each norm row's year
 * is used directly as the offset. The enterprise's ONV category, read through the controller's
 * nature-user controller, decides whether formPermission makes a second query and which inventory
 * year formPermissionVsv passes. formPermission clears and rebuilds the list, while
 * formPermissionVsv merges into the list as it stands, so calling it afterwards adds VSV values to
 * the same entries. Every dialog method requires both nuCode and region code.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.view.JViewDialog;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.view.NormSPTaskPane;
import weldalin.ecosafe.air.inventory.view.NotNormPanel2;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.dbcomp.dao.DaoException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class InventoryPlugin2
{
	/**
	 * Assigned only in the constructor and shared by all methods.
	 */
	private InventoryController invController;

	public InventoryPlugin2() throws NoClassDefFoundError, ServiceLocatorException{
		this.invController = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
	}
	
	/**
	 * Makes two passes. The first adds every known pollutant from a query whose last argument is
	 * 0. When the ONV category is 3, a second query with the start year as its last argument
	 * merges rows only for pollutants of danger class above 2 or equal to 0.
	 */
	public void formPermission(AbstractPermissionTaskPanel panel) throws ServiceLocatorException, WeldalinException {
		PermissionShort permission = panel.getPermission();
		if (permission.getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		if (permission.getRegionCode() == null)
			throw new UserException("Не выбран регион");

		// Because the base year equals the start year, y1 is 0. Example with getMaxPdvYear() = 5:
		// a row of year 5 sets PdvS and PdvY, a row of year 2 goes to setYearPdv as start year +
		// 2, and rows of year 6 or below 0 are dropped.
		int yearPdv = permission.getStartYear();
		int y1 = permission.getStartYear() - yearPdv;
		
		int ONVCat = invController.getNatureUserController().getONVCategory(permission.getNuCode());
		
		Collection<NormSP> normList = invController.getSumNormSPByYear(permission.getNuCode(), permission.getRegion().getCode(),
																	   permission.getStartYear(), permission.getEndYear(), 0);
		// Only this clear runs; the category-3 pass below keeps and extends the list built by the
		// first pass.
		permission.getPollutants().clear();
		
		for (NormSP nsp : normList) 
		{
			Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
			if (poll != null) 
			{
				PermissionPollDetails p = new PermissionPollDetails( nsp.getCode(), poll.getName(), permission.getStartYear());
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
				if (nsp.getYear() == permission.getMaxPdvYear()) 
				{
					permPoll.setPdvS(nsp.getEmissionS());
					permPoll.setPdvY(nsp.getEmissionY());
					continue;
				}
				
				int y = nsp.getYear() - y1;
				
				if (y >= 0 && y <= permission.getMaxPdvYear() - 1)
					panel.setYearPdv(permPoll, nsp.getEmissionY(), yearPdv + nsp.getYear());
			}
		}
		
		if (ONVCat == 3) 
		{
			normList = invController.getSumNormSPByYear(permission.getNuCode(), permission.getRegion().getCode(),
				                                        permission.getStartYear(), permission.getEndYear(), permission.getStartYear());
			for (NormSP nsp : normList) 
			{
				Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
				// Class 1 and 2 pollutants are left out of this pass, while class 0 is kept.
				if (poll != null && (poll.getDangerClass() > 2 || poll.getDangerClass() == 0)) 
				{
					PermissionPollDetails p = new PermissionPollDetails( nsp.getCode(), poll.getName(), permission.getStartYear());
					// A pollutant already added by the first pass is found here. Its PdvS and PdvY
					// are overwritten by this query's getMaxPdvYear() row, and its other rows go
					// to setYearPdv again.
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
					if (nsp.getYear() == permission.getMaxPdvYear()) 
					{
						permPoll.setPdvS(nsp.getEmissionS());
						permPoll.setPdvY(nsp.getEmissionY());
						continue;
					}
					
					int y = nsp.getYear() - y1;
					
					if (y >= 0 && y <= permission.getMaxPdvYear() - 1)
						panel.setYearPdv(permPoll, nsp.getEmissionY(), yearPdv + nsp.getYear());
				}
			}
			
		}
	}
	
	/**
	 * Does not clear the pollutant list. Entries already present, for example from formPermission,
	 * are reused through indexOf, and new codes are appended.
	 */
	public void formPermissionVsv(AbstractPermissionTaskPanel panel) throws ServiceLocatorException, WeldalinException {
		PermissionShort permission = panel.getPermission();
		if (permission.getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		if (permission.getRegionCode() == null)
			throw new UserException("Не выбран регион");

		int yearPdv = permission.getStartYear();
		int y1 = permission.getStartYear() - yearPdv;
		
		int ONVCat = invController.getNatureUserController().getONVCategory(permission.getNuCode());
		
		// The inventory year is 0 unless the ONV category is 3, in which case it is the start
		// year.
		int invYear = 0;
		if (ONVCat == 3)
			invYear = permission.getStartYear();
					
		Collection<NormSP> normList = invController.getSumNormVsvByYear(permission.getNuCode(), permission.getRegion().getCode(),
                                                                        permission.getStartYear(), permission.getEndYear(), invYear);
		
		for (NormSP nsp : normList) 
		{
			Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
			if (poll != null) 
			{
				PermissionPollDetails p = new PermissionPollDetails( nsp.getCode(), poll.getName(), permission.getStartYear());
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
				// The year-0 row holds the pollutant's own VsvS and VsvY.
				if (nsp.getYear() == 0) 
				{
					permPoll.setVsvS(nsp.getEmissionS());
					permPoll.setVsvY(nsp.getEmissionY());
					continue;
				}
				
				// Since y1 is 0, y is the row year. Only years 1 and 2 reach setYearVsv, as start
				// year + 1 and start year + 2; rows of any other year are dropped.
				int y = nsp.getYear() - y1;
				
				if (y >= 1 && y <= 2)
					panel.setYearVsv(permPoll, nsp.getEmissionY(), yearPdv + nsp.getYear());
			}
		}
		
	}
	
	/**
	 * Requires both codes before NormSPTaskPane opens in a dialog owned by the panel's window.
	 */
	public void showNormativ(PermissionTaskPanel panel) throws UserException {
		if (panel.getPermission().getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		if (panel.getPermission().getRegionCode() == null)
			throw new UserException("Не выбран регион");
		NormSPTaskPane normPanel = new NormSPTaskPane(panel.getTaskView(), invController);
		Window w = SwingUtilities.getWindowAncestor(panel);
		JViewDialog dialog;
		if (w instanceof Dialog) {
			dialog = new JViewDialog((Dialog) w, normPanel);
		} else {
			dialog = new JViewDialog((Frame) w, normPanel);
		}
		dialog.setVisible(true);
	}

	public void showInventory(AbstractPermissionTaskPanel panel, boolean editable) throws UserException {
		if (panel.getPermission().getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		if (panel.getPermission().getRegionCode() == null)
			throw new UserException("Не выбран регион");
		try {
			// The task parameters must be on the task view before the InventoryPanel is built from
			// it.
			panel.getTaskView().setTaskParams(panel.getTaskParams());
			InventoryPanel invPanel = new InventoryPanel(panel.getTaskView(), panel.getPermission().getNuCode(), panel.getPermission().getRegionCode(), invController, editable);
			Window w = SwingUtilities.getWindowAncestor(panel);
			JViewDialog dialog;
			if (w instanceof Dialog) {
				dialog = new JViewDialog((Dialog) w, invPanel);
			} else {
				dialog = new JViewDialog((Frame) w, invPanel);
			}
			dialog.setVisible(true);
			
		} catch (DaoException e) {
			// The DaoException is only printed, so no dialog opens and the caller is not told.
			e.printStackTrace();
		}
	}

	public void showNotNorm(AbstractPermissionTaskPanel panel) throws UserException {
		if (panel.getPermission().getNuCode() == null)
			throw new UserException("Не выбрано предприятие");
		if (panel.getPermission().getRegionCode() == null)
			throw new UserException("Не выбран регион");
		// NotNormPanel2 also receives the permission's start and end dates along with the
		// controller.
		NotNormPanel2 notNormPanel = new NotNormPanel2(panel.getTaskView(), invController,
				                                     panel.getPermission().getStartDate(), panel.getPermission().getEndDate());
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
