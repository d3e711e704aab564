/*
 * Abstract base panel for choosing nature users. It holds the task shell, the controller, a list
 * of nature users, an owner, and the selection flags that subclasses use. The constructor stores
 * the shell and controller and then calls the abstract initialize, so a subclass's initialize runs
 * before that subclass's own constructor body and field initializers.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.regions.client.view.RegionsPanel;

import java.util.List;

import javax.swing.JPanel;

public abstract class SelectNuPane extends JPanel {
	
	private List<INatureUser> nuList;
	private NatureUserController nuController;
	private INatureUser ownerNu;
	protected boolean singleSelect = false;
	/**
	 * Protected for subclasses to fill in. Nothing in this class assigns it.
	 */
	protected INatureUser selectNu;
	private boolean onlyTopLevel;
	protected TaskShell taskShell;

	public abstract NatureUser getNatureUser();

	public abstract void setRegionsList(RegionsList regions);

	public abstract List<INatureUser> filtrNatureUserList(RegionsList regions) throws WeldalinException;
	
	public abstract List<NatureUser> filtrFullNatureUserList(RegionsList regions) throws WeldalinException;
	
	public abstract void cancel();

	public abstract void saveFiltr();
	
	public NatureUserController getNuController() {
		return nuController;
	}

	public SelectNuPane(TaskShell taskShell, NatureUserController nuController) {
		this.taskShell = taskShell;
		// The controller is set before initialize so that subclass setup can already call
		// getNuController. taskShell may be null.
		setNuController(nuController);
		initialize();
	}
	
	protected abstract void initialize();

	public RegionsList getRegionsList() {
		// Requires a non-null taskShell, otherwise this throws NullPointerException.
		return taskShell.getRegionsList(); 
	}
	
	public boolean isOnlyTopLevel() {
		return onlyTopLevel;
	}

	public void setOnlyTopLevel(boolean onlyTopLevel) {
		this.onlyTopLevel = onlyTopLevel;
	}

	public void setNuController(NatureUserController nuController) {
		this.nuController = nuController;
	}

	/**
	 * Returns the same list as getNuList.
	 */
	public List<INatureUser> getNatureUserList() {
		return nuList;
	}

	public void setOwnerNu(INatureUser ownerNu) {
		this.ownerNu = ownerNu;
	}

	public INatureUser getOwnerNu() {
		return ownerNu;
	}

	public List<INatureUser> getNuList() {
		return nuList;
	}

	public void setNuList(List<INatureUser> nuList) {
		this.nuList = nuList;
	}

	public boolean isSingleSelect() {
		return singleSelect;
	}

	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	public INatureUser getSelectNu() {
		return selectNu;
	}

	/**
	 * Default of null. Subclasses may override it to return a real region panel.
	 */
	protected RegionsPanel getRegionsPanel() { return null; }
	
}
