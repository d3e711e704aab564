/*
 * Edits a permission's VSV emission norms per emission source and per pollutant, using
 * NormVsvPane's tables and maps. A permission is bound through setPermission and setParams, which
 * pass its region, enterprise code and period to the pane and drop the four cached filtered views.
 * When the permission's filter is on, getSourceMap and getPollMap serve lazily built filtered
 * maps, and getSourceList and getPollList build their filtered lists from those maps, so all four
 * caches are cleared together. addPollutant writes new norm rows into the shared lists and maps,
 * save sends the norm list to PermissionController, and the two print builders turn the unfiltered
 * data into sorted rows.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.PollutantsDlg;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSPMap;
import weldalin.ecosafe.air.inventory.view.NormVsvPane;
import weldalin.ecosafe.air.inventory.view.PrintItem;
import weldalin.ecosafe.air.permission.Permission2;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PrintPermitItem;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/**
 * Holds the bound permission plus four caches; a null cache means the view is rebuilt on its next
 * request.
 */
public class NormVsvPanel extends NormVsvPane {
	private static final long serialVersionUID = 1L;
	/**
	 * May be null; a Permission2 carries its own source and norm lists in memory, and other
	 * permissions are read and saved through PermissionController by id.
	 */
	protected PermissionShort permission = null;
	
	// filtered views, rebuilt lazily after revalidateTable()
	private Map<Integer, NormSPMap> filterSourceMap;
	private TreeMap<Integer, NormSPMap> filterPollMap;
	private ArrayList<EmissionSource> filterSourceList;
	private ArrayList<Pollutant> filterPollList;
	
	/**
	 * Delegates to the three-argument constructor, which binds no permission, then binds the given
	 * one, so setParams runs twice.
	 */
	public NormVsvPanel(TaskView taskView, PermissionShort permission, InventoryController inventoryController, boolean editable) {
	    this(taskView, inventoryController, editable);
	    setPermission(permission);
	}

	/**
	 * Passes null for the four pane parameters; setPermission(null) then resets them through
	 * setParams.
	 */
	public NormVsvPanel(TaskView taskView, InventoryController inventoryController, boolean editable) {
	    super(taskView, null, null, null, null, inventoryController, editable);
	    setPermission(null);
	}
	
	/**
	 * setParams assigns the field again and also clears the filtered caches, so this call alone is
	 * enough to switch permissions.
	 */
	public void setPermission (PermissionShort permission) {
		this.permission = permission;
		setParams(permission);
	}
	
	/**
	 * Looks up the controller on every call; a locator failure is rethrown as WeldalinException
	 * carrying only the message.
	 */
	public PermissionController getPermissionController () throws WeldalinException {
	    try {
	        return (PermissionController)ServiceLocatorFactory.getLocator().getService(PermissionController.class.getName());
	    }
	    catch (ServiceLocatorException e) {
	        throw new WeldalinException(e.getMessage());
	    }
	}
	
	/**
	 * A Permission2 supplies its VSV norms from memory; any other permission loads them by id from
	 * PermissionController. A controller failure is printed and null is returned.
	 */
	protected List<NormSP> loadVSVList () throws DaoException {
	    try {
	        List<NormSP> normList;
	        if (permission != null && permission instanceof Permission2) {
	            normList = ((Permission2)permission).getVsvNormList();
	        }
	        else {
	            normList = getPermissionController().getNormVsvList(permission.getId());
	        }
	        return normList;
	    }
	    catch (WeldalinException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	/**
	 * The inventory argument is not read. Calling super.setSourceList directly keeps the
	 * overriding setSourceList from writing the list back into the Permission2; with no permission
	 * the pane's list is left as it is.
	 */
	protected void loadSources (Inventory inv) {
	    if (permission != null) {
            if (permission instanceof Permission2) super.setSourceList(((Permission2)permission).getSourceList());
	        else super.setSourceList(new ArrayList<>());
	    }
	}
	
	/**
	 * Saves the whole norm list under the permission id; the dirty flag is cleared only on
	 * success, and a failure is printed and reported as false.
	 */
	public boolean save () {
		try {
			getPermissionController().saveNormVsvList(permission.getId(), getNormList());
			setDirty(false);
			return true;
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		return false;
    }

	/**
	 * Clearing the four caches first makes the next getter call rebuild the filtered views for the
	 * new permission's filter.
	 */
	public void setParams (PermissionShort permission) {
		this.permission = permission;
		filterPollList = null;
		filterSourceList = null;
		filterPollMap = null;
		filterSourceMap = null;
		if (permission != null) super.setParams(permission.getRegionCode(), permission.getNuCode(), permission.getStartDate(), permission.getEndDate());
		else super.setParams(null, null, null, null);
	}
	
	/**
	 * Adds norm rows for pollutants chosen in a dialog to the selected source; nothing happens
	 * without a selected source or when the dialog is cancelled.
	 */
	protected void addPollutant() throws WeldalinException {
	    EmissionSource es = getSelectedSource();
        if (es == null) return;
        List<NormSP> normPDVList = null;
        // For a Permission2 with a PDV norm list, the dialog is limited to pollutants that list
        // already holds for this source.
        if (permission instanceof Permission2) {
            normPDVList = ((Permission2)permission).getNormList();
        }
        List<ISubstance> pollutants;
	    if (normPDVList != null) {
	        // offer only pollutants that already have a norm for the selected source
	        List<Integer> usedPollCode = new ArrayList<>();
	        for (NormSP sp: normPDVList) {
	            if (sp.getSourceNumber() == es.getNumber()) usedPollCode.add(sp.getCode());
	        }
	        pollutants = selectPollutants(usedPollCode, true);
	    }
	    else pollutants = selectPollutants();
	    if (pollutants == null) return;
	    // Stops any cell edit before the table's rows change underneath it.
	    if (getPollTable().isEditing()) getPollTable().removeEditor();
        // Row count before the additions; after each pollutant, the norm table's selection moves
        // to this index.
        int row = getPollTable().getRowCount();
	    for (ISubstance a: pollutants) {
	        NormSP nsp = new NormSP(a.getCode(), a.getName());
	        if (a instanceof IPollutant) {
	            nsp.setDangerClass(((IPollutant)a).getDangerClass());
	        }
	        nsp.setSourceNumber(es.getNumber());
            // Rows equal, by NormSP equality, to one already in the norm list are skipped, so
            // picking a pollutant again adds nothing.
            if (getNormList().indexOf(nsp) >= 0) continue;
	        getNormList().add(nsp);
	        pollNormList.add(nsp);
	        // The row is indexed twice: in the source's map by pollutant code, and in the
	        // pollutant's map by source number, which is created if absent.
	        NormSPMap map = getNormSPMap(nsp);
	        map.add(nsp.getCode(), nsp);
	        NormSPMap pmap = pollMap.get(nsp.getCode());
	        if (pmap == null) {
	            pmap = new NormSPMap();
	            pollMap.put(nsp.getCode(), pmap);
	        }
	        pmap.add(nsp.getSourceNumber(), nsp);
	        // Besides the base row, rows for years 1, 2 and 3 are added, four rows per pollutant;
	        // only the base row goes into pollNormList, and only it gets the danger class.
	        for (int y = 1; y < 3; y++) {
	            NormSP yearNsp = new NormSP(a.getCode(), a.getName());
	            yearNsp.setSourceNumber(es.getNumber());
	            yearNsp.setYear(y);
	            getNormList().add(yearNsp);
	            map.add(yearNsp.getCode(), yearNsp);
	            pmap.add(yearNsp.getSourceNumber(), yearNsp);
	        }
	        NormSP nspYear3 = new NormSP(a.getCode(), a.getName());
	        nspYear3.setSourceNumber(es.getNumber());
	        nspYear3.setYear(3);
	        getNormList().add(nspYear3);
	        map.add(nspYear3.getCode(), nspYear3);
	        pmap.add(nspYear3.getSourceNumber(), nspYear3);
        	// update pollList
        	try {
	            // The pollutant is also added to pollList once; a locator failure is printed, and
	            // the rows already added stay.
	            Pollutant pollutant = getController().getPollutantsController().getPollutant(nsp.getCode());
	            if (pollutant != null) {
	                int index = pollList.indexOf(pollutant);
	                if (index < 0) pollList.add(pollutant);
	            }
        	}
        	catch (ServiceLocatorException e) {
        	    e.printStackTrace();
        	}
            // Marking dirty and dropping the caches for each pollutant makes the filtered views
            // include the new rows on their next access.
            setDirty(true);
            filterPollList = null;
            filterSourceList = null;
            filterPollMap = null;
            filterSourceMap = null;

        	getSourceTable().revalidate();
            getSourceTable().repaint();
  	        getSrcNormTable().revalidate();
            getSrcNormTable().repaint();
  	        getPollNormTable().revalidate();
            getPollNormTable().repaint();
            getPollTable().revalidate();
            getPollTable().repaint();
            getPollNormTable().changeSelection(row, 0, false, false);
            getPollNormTable().requestFocus();
	    }
	}
	
    /**
     * With a non-empty code list, a pollutant is kept when its membership equals include, so codes
     * [10, 20] with true offer just those two and with false offer all others; a null or empty
     * list offers every pollutant. Returns the dialog's selection, or null when it is not
     * confirmed.
     */
    protected List<ISubstance> selectPollutants(List<Integer> pollCodeList, boolean include) throws WeldalinException {
        PollutantsDlg selectPollutantsDlg;
        try {
            List<IPollutant> pollList = new ArrayList<IPollutant>();
            if (pollCodeList != null && pollCodeList.size() > 0) {
                for (IPollutant poll : getController().getPollutantsController().getPollutants()) {
                    if (pollCodeList.contains(poll.getCode()) == include) pollList.add(poll);
                }
            }
            else {
                pollList = getController().getPollutantsController().getPollutants();
            }
            // The dialog owner is the panel's top-level window, taken as a Frame when it is one
            // and otherwise as a Dialog.
            Window window = SwingUtilities.getWindowAncestor(this);
            if (window instanceof Frame) {
                selectPollutantsDlg = new PollutantsDlg((Frame)window, taskView, pollList, null);
            }
            else {
                selectPollutantsDlg = new PollutantsDlg((Dialog)window, taskView, pollList, null);
            }
        }
        catch (ServiceLocatorException e) {
            e.printStackTrace();
            throw new WeldalinException(e);
        }
        selectPollutantsDlg.setVisible(true);
        if (selectPollutantsDlg.isOk()) {
            return selectPollutantsDlg.getSelectedList();
        }
        return null;        
    }

    /**
     * Without a permission or a filter, or with the filter off, the pane's full map is returned.
     */
    protected Map<Integer, NormSPMap> getSourceMap() {
        if (permission == null) return sourceMap;
        if (permission.getFilter() == null) return sourceMap;
        if (!permission.getFilter().isOn()) return sourceMap;
        if (filterSourceMap == null) {
            // keep only norms whose danger class passes the permission filter
            filterSourceMap = new TreeMap<Integer, NormSPMap>();
            for (Integer sNumber: sourceMap.keySet()) {
                NormSPMap normMap = sourceMap.get(sNumber);
                NormSPMap newMap = new NormSPMap();
                for (NormSP item: normMap.getSecondList()) {
                    if (permission.getFilter().isDangerClass(item.getDangerClass())) {
                        NormSP norm = (NormSP)item.clone();
                        newMap.add(item.getCode(), norm);
                    }                    
                }
                // Sources left with no passing norm are dropped, so getSourceList can filter
                // sources by key presence alone.
                if (newMap.getSecondList().size() > 0) filterSourceMap.put(sNumber, newMap);
            }
        }            
        return filterSourceMap;
    }
    
    /**
     * Same fallback as getSourceMap; when filtering, a pollutant is kept or dropped as a whole,
     * judged by the danger class of the first row in its map, and the kept maps are the pane's own
     * objects.
     */
    protected Map<Integer, NormSPMap> getPollMap() {
        if (permission == null) return pollMap;
        if (permission.getFilter() == null) return pollMap;
        if (!permission.getFilter().isOn()) return pollMap;
        if (filterPollMap == null) {
            filterPollMap = new TreeMap<Integer, NormSPMap>();
            for (Integer code: pollMap.keySet()) {
                NormSPMap normMap = pollMap.get(code);
                if (permission.getFilter().isDangerClass(normMap.getSecondList().get(0).getDangerClass())) {
                    filterPollMap.put(code, normMap);
                }
            }
            // updatePollList runs right after the filtered map is built, and only when it had to
            // be rebuilt.
            updatePollList();
        }
        return filterPollMap;
    }
    
    /**
     * A Permission2 keeps the source list; when its filter is on, only sources with a key in the
     * filtered source map are returned. Other permissions fall back to the pane.
     */
    @Override
    protected List<EmissionSource> getSourceList() {
        if (permission != null && permission instanceof Permission2) {
            List<EmissionSource> sourceList = ((Permission2)permission).getSourceList();
            if (permission.getFilter() == null) return sourceList;
            if (!permission.getFilter().isOn()) return sourceList;
            if (filterSourceList == null) {
                filterSourceList = new ArrayList<EmissionSource>();
                for (EmissionSource es: sourceList) {
                    if (getSourceMap().containsKey(es.getNumber())) filterSourceList.add(es);
                }
            }
            return filterSourceList;
        }
        return super.getSourceList();
    }
    
    /**
     * Mirrors getSourceList: a Permission2 stores the list itself, otherwise the pane does.
     */
    @Override
    protected void setSourceList(List<EmissionSource> sourceList) {
        if (permission != null && permission instanceof Permission2) {
            ((Permission2)permission).setSourceList(sourceList);
        }
        else super.setSourceList(sourceList);
    }
    
    /**
     * With the filter on, keeps the pane's pollutants present in the filtered pollutant map and
     * drops repeats.
     */
    @Override
    protected List<Pollutant> getPollList() {
        if (permission == null) return super.getPollList();
        if (permission.getFilter() == null) return super.getPollList();
        if (!permission.getFilter().isOn()) return super.getPollList();
        else {
            if (filterPollList == null) {
                filterPollList = new ArrayList<Pollutant>();
                for (Pollutant poll: super.getPollList()) {
                    if (getPollMap().containsKey(poll.getCode())) {
                        if (!filterPollList.contains(poll)) filterPollList.add(poll);
                    }
                }
            }
            return filterPollList;
        }
    }
    
    /**
     * Drops all four caches and refreshes both tables; the two selection handlers then run again
     * so the dependent tables follow the rebuilt views.
     */
    public void revalidateTable() {
        filterPollList = null;
        filterSourceList = null;
        filterPollMap = null;
        filterSourceMap = null;
        updatePollList();
        getPollTable().revalidate();
        getPollTable().repaint();
        getSourceTable().revalidate();
        getSourceTable().repaint();
        sourceTableSelected();
        pollTableSelected();
    }
    
	/**
	 * Builds print rows from the unfiltered pollList and pollMap, so the permission filter does
	 * not apply; a null dangerClassList keeps all classes, otherwise only the listed classes are
	 * kept.
	 */
	public List<PrintItem> createPrintValues (List<Integer> dangerClassList) {
		List<PrintItem> printValues = new ArrayList<PrintItem>();
		for (Pollutant poll: pollList) {
		    if (dangerClassList != null && !dangerClassList.contains(poll.getDangerClass())) continue;
		    NormSPMap sourceMap = pollMap.get(poll.getCode());
			List<NormSP> srcList = sourceMap.getSecondList();
			// One row per norm entry in the pollutant's map, each carrying that entry's source
			// number.
			for (NormSP nsp: srcList) {
			    PrintItem item = new PrintItem();
			    printValues.add(item);
			    item.code = poll.getCode(); 
		        item.pollName = poll.getName(); 
		        item.dangerClass = poll.getDangerClass();
		        item.hard = poll.isHard();
		        item.sourceNumber = nsp.getSourceNumber();
		        EmissionSource es = findSource(item.sourceNumber);
                if (es != null) {
                    if (es.getWorkshop() != null) item.workshop = es.getWorkshop().getName();
                    // The workshop text is the workshop name followed, on a new line, by the
                    // fabricating text when that text is non-empty.
                    String fabricating = getFabricating(es);
                    if (fabricating.length() > 0) {
                        if (item.workshop.length() > 0) item.workshop += "\n";
                        item.workshop += fabricating;
                    }
                }
		        // value holds S and Y for year 1 at slots 0 and 1, and for year 2 at slots 2 and
		        // 3; a missing year skips its two slots, so with year 1 absent the year-2 values
		        // still land at 2 and 3. type gets a label for each year found.
		        int ind = 0;
		        for (int y = 1; y < 3; y++) {
		            NormSP yearNsp = sourceMap.get(item.sourceNumber, y);
		            if (yearNsp != null) {
		                // Rounded to the S and Y decimal counts from PollutantAir.
		                item.value[ind++] = Utilities.round(yearNsp.getEmissionS(), PollutantAir.EMISSIONS_DECIMAL);
		                item.value[ind++] = Utilities.round(yearNsp.getEmissionY(), PollutantAir.EMISSIONY_DECIMAL);
	                    item.type[y-1] = "ВСВ"; 
		            }
		            else ind += 2;
		        }
			}
		}
		// Order comes from PrintItem's natural ordering.
		Collections.sort(printValues);
		return printValues;
	}
	
    /**
     * Same selection as createPrintValues, but fills permit rows whose intervals 0 and 1 take norm
     * years 1 and 2.
     */
    public List<PrintPermitItem> createPrintPermitValues(List<Integer> dangerClassList) {
        List<PrintPermitItem> printValues = new ArrayList<PrintPermitItem>();
        for (Pollutant poll : pollList) {
            if (dangerClassList != null && !dangerClassList.contains(poll.getDangerClass())) continue;
            NormSPMap sourceMap = pollMap.get(poll.getCode());
            List<NormSP> srcList = sourceMap.getSecondList();
            for (NormSP nsp : srcList) {
                PrintPermitItem item = new PrintPermitItem();
                printValues.add(item);
                item.code = poll.getCode();
                item.pollName = poll.getName();
                item.dangerClass = poll.getDangerClass();
                item.hard = poll.isHard();
                item.sourceNumber = nsp.getSourceNumber();
                EmissionSource es = findSource(item.sourceNumber);
                if (es != null) {
                    if (es.getWorkshop() != null) item.workshop = es.getWorkshop().getName();
                    String fabricating = getFabricating(es);
                    if (fabricating.length() > 0) {
                        if (item.workshop.length() > 0) item.workshop += "\n";
                        item.workshop += fabricating;
                    }
                }
                int ind = 0;
                for (int y = 0; y < 2; y++) {
                    NormSP yearNsp = sourceMap.get(item.sourceNumber, y + 1);
                    if (yearNsp != null) {
                        item.getInterval(y).cVsv = Utilities.round(yearNsp.getEmissionS(), PollutantAir.EMISSIONS_DECIMAL);
                        item.getInterval(y).mVsv = Utilities.round(yearNsp.getEmissionY(), PollutantAir.EMISSIONY_DECIMAL);
                    } else ind += 2;
                }
                // Year 0 holds the overall VSV; if that row is absent, both totals are zero.
                nsp = sourceMap.get(item.sourceNumber, 0);
                item.vsvs = nsp==null ? 0 : nsp.getEmissionS();
                item.vsvy = nsp==null ? 0 : nsp.getEmissionY();
                // Current values are copied from the item's PDV fields as they stand.
                item.vcurrents = item.pdvs;
                item.vcurrenty = item.pdvy;
            }
        }
        Collections.sort(printValues);
        return printValues;
    }
}
