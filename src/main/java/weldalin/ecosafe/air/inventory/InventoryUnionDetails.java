/*
 * Presents a combined inventory over several codes held by a SelectController, acting either as a
 * sum of the selected codes' sources or as a proxy for the single inventory under selectedNu.
 * Whether it sums is decided on each call by isSumInventory, which asks the controller whether
 * selectedNu has children. In sum mode getSources lazily rebuilds the inherited sources list from
 * the loaded inventories in the controller's base selection. The sourceChange flag, raised by
 * changeInventory or a dirty event, triggers the next rebuild. Otherwise sources, filter, start
 * year, length and year pollutants are read from and written to the inventory the controller
 * returns for selectedNu, so a controller must be set before most methods are called.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.ecosafe.natureuser.SelectController;

import and.util.SortedList;

import java.util.List;

public class InventoryUnionDetails extends InventoryDetails implements InventoryUnionS, DirtyListener {
	private static final long serialVersionUID = 3551787810266954448L;	
	/**
	 * Code whose data the controller returns as the current inventory; it starts as the
	 * constructor's nuCode and is replaced by the controller's base code when a controller is
	 * attached.
	 */
	private String selectedNu;
	/**
	 * Set while the summed source list is stale; it starts true so the first getSources call in
	 * sum mode builds the list.
	 */
	private boolean sourceChange = true;
	private boolean viewSumInventory = true;
	/**
	 * Absolute project year; formInvList subtracts each inventory's start year from it to choose
	 * that inventory's period.
	 */
	private int projectYear;
	
	private SelectController selectController;
	
 
	
	public InventoryUnionDetails(int year, int period, String nuCode, String regionCode) {
		
		super(year, period, nuCode, regionCode);
		selectedNu = nuCode;
	}

	@Override
	public SelectController getSelectController()
	{
		return selectController;
	}

	@Override
	public void setSelectController(SelectController controller)
	{
		// Only a different controller resets selectedNu, so setting the same controller again
		// keeps a code chosen through setSelectedNu.
		if(selectController!=controller)
		{
			selectController = controller;
			selectedNu = selectController.getBaseNuCode();
		}
	}
	
	@Override
	public String getSelectedNu() {
		return selectedNu;
	}

	public void setSelectedNu(String selectedNu) {
		this.selectedNu = selectedNu;
		// Pushes the choice to the controller too, so its base code and this field name the same
		// code; without a controller only the field changes.
		if(getSelectController()!=null) getSelectController().setBaseNuCode(selectedNu);
	}
	
	
	/**
	 * Looks up the field rather than the controller's base code and may return null, which the
	 * delegating methods below check.
	 */
	public Inventory getInventory()
	{
		return (Inventory)getSelectController().getData(selectedNu);
	}


	/**
	 * Refills the inherited sources list, reusing the existing list object when there is one.
	 * Codes whose data is not loaded, or whose data is null, are skipped. For year-based
	 * inventories the period is set before the sources are taken; for example, projectYear 30 with
	 * start year 25 gives period 5.
	 */
	private void formInvList()
	{
		if(sources==null) 
			sources = new SortedList<EmissionSource>();
		else 
			sources.clear();
		// the summary list is filled only for a union with selected nature users
		if(!isSumInventory() || getSelectController().getBaseSelectCodeList().size() < 1) return;
		for(String nuCode: getSelectController().getBaseSelectCodeList())
		{
			if(getSelectController().isDataLoaded(nuCode))
			{
				Inventory inv = (Inventory) getSelectController().getData(nuCode);
				if(inv != null) {
					if(inv.isYearsSourceData()) ((InventoryDetails)inv).setPeriod(getProjectYear()-inv.getStartYear());
					if(inv.getSources().size() > 0) sources.addAll(inv.getSources());
				}
			}
		}
	}

	
	public Inventory getNuInventory(String nuCode)
	{
		return (Inventory)getSelectController().getData(nuCode);
	}

	public void setProjectYear(int year)
	{
		projectYear = year;
	}

	public int getProjectYear() {
		return projectYear;
	}

	/**
	 * New sources are created in the selectedNu inventory and then appended to the local list, so
	 * the summed view shows them before the next rebuild; a null result adds nothing.
	 */
	@Override
	public EmissionSource addSource()
	{
		EmissionSource ss = null;
		Inventory inv = (Inventory)getSelectController().getData(selectedNu);
		ss = inv.addSource();
		if(ss!=null) sources.add(ss);
		return ss;
	}
	
	@Override
	public EmissionSource deleteSource(int index) {
		// The index refers to getSources(), which may rebuild the list first; the owning inventory
		// is then found by the source's own code, not by selectedNu.
		EmissionSource ss = getSources().get(index);
		Inventory inv = (Inventory)getSelectController().getData(ss.getNatureUser().getId());
		inv.deleteSource(ss);
		super.deleteSource(ss);
		setDirty();
		
		return ss;
	}
	@Override
	public void deleteSource(EmissionSource es)
	{
		Inventory inv = (Inventory)getSelectController().getData(es.getNatureUser().getId());
		// Unlike the index form, this one tolerates a missing owning inventory and still runs the
		// inherited removal and the dirty mark.
		if(inv!=null) inv.deleteSource(es);
		super.deleteSource(es);
		setDirty();
	}
	

	@Override
	public List<EmissionSource> getSources()
	{
		// In sum mode the list is rebuilt only when sourceChange is set, and the filter is marked
		// dirty after each rebuild so that it recomputes. Otherwise the selected inventory's list
		// is returned, or null when there is no such inventory.
		if(isSumInventory())
		{
			if(sourceChange)
			{
				sourceChange = false;
				formInvList();
				getFilterSource().setDirty();
			}
			return super.getSources();
		}
		return	getInventory()!=null?getInventory().getSources():null;
	}
	
	@Override
	public FilterSource getFilterSource() 
	{
		// Follows the same split as getSources: it uses the selected inventory's filter when not
		// summing and that inventory exists, and the inherited filter otherwise.
		return !isSumInventory() && getInventory()!=null?getInventory().getFilterSource(): super.getFilterSource();	
	}

	public void changeInventory()
	{
		sourceChange=true;
	}

	@Override
	public void changeDirty(DirtyEvent e) {
		// A dirty event from elsewhere marks the summed list stale and is passed on to this
		// object's own listeners.
		sourceChange = true;
		fireDirtyChanged();
	}

	@Override
	public boolean isDirty() 
	{
		// Dirty when either this object or the controller's data is dirty.
		if(!super.isDirty() && !getSelectController().isDataDirty()) return false;	
		else return true;
	}
	
	@Override
	public void resetDirty() 
	{
		super.resetDirty();
	}

	public boolean isSumInventory()
	{
		return  getSelectController().isExistChilds(selectedNu);
	}

	public void setSumInventory(boolean value)
	{
		viewSumInventory = value;
	}

	/**
	 * Stores one code's inventory in the controller without changing selectedNu.
	 */
	public void setNuInventory(String selectedNuCode, Inventory inventory) {
		getSelectController().setData(selectedNuCode, inventory);
	}
	
	@Override
	public boolean isUnion() {
		return isSumInventory();
	}

	/**
	 * These accessors delegate to the selected inventory. Getters return 0, false or null and
	 * setters do nothing when it is absent; setters cast it to InventoryDetails.
	 */
	@Override
	public int getStartYear() {
		return getInventory()!=null?getInventory().getStartYear():0;
	}

	@Override
	public void setStartYear(int year) {
		if(getInventory()!=null) ((InventoryDetails)getInventory()).setStartYear(year);		
	}

	@Override
	public int getProjectLength() {
		return getInventory()!=null?getInventory().getProjectLength():0;
	}

	@Override
	public void setProjectLength(int length) {
		if(getInventory()!=null) ((InventoryDetails)getInventory()).setProjectLength(length);	

	}

	@Override
	public boolean isYearsSourceData() {
		return getInventory()!=null? getInventory().isYearsSourceData():false;
	}

	@Override
	public void setYearsSourceData(boolean value) {
		if(getInventory()!=null) ((InventoryDetails)getInventory()).setYearsSourceData(value);	
		
	}

	@Override
	public List<PollutantES> getYearPollutants(int esNumber, int year_index) {
		return getInventory()!=null?getInventory().getYearPollutants(esNumber, year_index):null;
	}

	@Override
	public List<PollutantES> getYearPollutants(EmissionSource es, int year_index) {
		return getInventory()!=null?getInventory().getYearPollutants(es, year_index):null;
	}

	@Override
	public String toString() {
		// For a nonzero year, a positive period adds a quarter prefix before the year; year 0
		// gives the project form. infoLevel 1 appends each selected code's id and name, and
		// infoLevel 2 appends each inventory's own toString.
		String nuStr = getNatureUser()!=null?getNatureUser().getName():"";
		
		String periodStr = "";
			if(getYear()!=0){
				periodStr = (period>0?period+" квартал ":"")+getYear()+"г.";
			}else{
				periodStr = "проектная "+(period>0?"расширенная "+period+"год проекта ":"");
			}
			
		String nuListStr = "Отмеченных предприятий "+(selectController!=null?""+selectController.getBaseSelectCodeList().size():"нет данных");
		switch(infoLevel)
		{
		case 1:
			// Levels 1 and 2 read the controller directly, so they need one to be set.
			for(String nu: selectController.getBaseSelectCodeList())
			{
				Inventory inv = (Inventory) selectController.getData(nu);
				nuListStr += "\n    "+inv.getNatureUser().getId()+"  "+inv.getNatureUser().getName();
			}
			break;
		case 2:
			for(String nu: selectController.getBaseSelectCodeList())
			{
				Inventory inv = (Inventory) selectController.getData(nu);
				nuListStr += "\n    "+inv.toString();
			}
			break;
		default:
			break;
		}
		return "Инвентаризация объединенная "+nuStr+
				" "+periodStr+
				region+"\n"+nuListStr;
	}
}
