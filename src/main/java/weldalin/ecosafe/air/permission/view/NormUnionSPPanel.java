/*
 * Shows and edits the emission norms of a combined permission, where sources of several nature
 * users are held together, so each norm and source is identified by a nature user code plus a
 * source number instead of by source number alone. Loading goes through setParams, which fetches
 * the permission, its norm list and source list, then builds two indexes: norms per
 * nature-user/source key and norms per pollutant code. A tree of nature users and their sources
 * drives the by-source tab; selecting a leaf swaps the per-source norm list shown in the norm
 * table. Adding and deleting pollutants must keep the flat norm list, both indexes and the
 * pollutant list in step, and save writes norms first, then sources, through the permission
 * controller.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ISubstance;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSNP;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSPMap;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.air.inventory.view.NormSPPane;
import weldalin.ecosafe.air.inventory.view.PrintItem;
import weldalin.ecosafe.air.permission.NormSNPMap;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PermissionSource;
import weldalin.ecosafe.air.permission.PermissionUnionDetails;
import weldalin.ecosafe.air.permission.dao.PermissionUnionDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.Utils;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NormUnionSPPanel extends NormSPPanel {
	private static final long serialVersionUID = -7215492734059878510L;
	
	/**
	 * Per-source norm index keyed by nature user code and source number; rebuilt in loadNormList
	 * and extended on demand whenever a key is selected or a pollutant is added.
	 */
	protected Map<NuSourceKey, NormSPMap> nuSourceMap;
	/**
	 * Created lazily by getPermissionController; every load and save in this panel goes through
	 * it.
	 */
	private PermissionController permissionController;
	/**
	 * Built lazily by getSourceTree; its model is replaced in initTreeData each time parameters
	 * are set.
	 */
	private JTree sourceTree;
	
	protected static final Logger log = LoggerFactory.getLogger(NormUnionSPPanel.class);
		

	public NormUnionSPPanel(TaskView taskView, PermissionShort permission,
			InventoryController inventoryController, boolean editable) {
		super(taskView, permission, inventoryController, editable);
	}

	public NormUnionSPPanel(TaskView taskView,
			InventoryController inventoryController, boolean editable) {
		super(taskView, inventoryController, editable);
	}

	/**
	 * Creates the DAO-backed controller on first use and returns the same instance afterwards.
	 */
	public PermissionController getPermissionController() throws WeldalinException {
		if(permissionController == null){
			permissionController = new PermissionUnionDAO();
		}
		return permissionController;
	}
	
	
	/**
	 * Builds the parent's by-source panel once, then wraps its first two children in a horizontal
	 * split. Adding a Swing component to a new container removes it from its old parent, so after
	 * the left side is set the second child moves to index 0 and the second getComponent(0) call
	 * picks it up. The instanceof check keeps the split from being built twice.
	 */
	protected JPanel getBySourcePanel() {
		if(bySourcePanel == null){
			super.getBySourcePanel();
			// put the first two components of the panel into a horizontal split
			if(!(bySourcePanel.getComponent(0) instanceof JSplitPane)){
				JSplitPane split = new JSplitPane();
				split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				split.setDividerSize(4);
				
				split.setLeftComponent(bySourcePanel.getComponent(0));
				split.setRightComponent(bySourcePanel.getComponent(0));
				bySourcePanel.add(split, 0);
			}
		}
		return bySourcePanel;
	}
	
	/**
	 * Reloads only when the permission actually changes: either side is null or the ids differ, so
	 * reselecting the same permission keeps current edits.
	 */
	public void setPermission(PermissionShort permission) {
		if(this.permission == null || permission == null || this.permission.getId() != permission.getId()){
			setParams(permission);
		}
	}
	
	/**
	 * Puts the nature-user/source tree, not a plain table, in the left scroll area.
	 */
	protected ScrollPane createScrollPane() {
		ScrollPane scrollPane = new ScrollPane(getSourceTree());
		scrollPane.setPreferredSize(new Dimension(170, 170));
		return scrollPane;  
	}
	
	/**
	 * Tree model whose root node is built from the current permission's nature user code, the
	 * nature user controller and the current source list, so permission and sources must be loaded
	 * before it is created.
	 */
	private class TreeNuSourceModel extends DefaultTreeModel {
		private static final long serialVersionUID = 1L;

		public TreeNuSourceModel() throws ServiceLocatorException, WeldalinException {
			super(new NuSourceNode(permission.getNuCode(), getPermissionController().getNatureUserController(), getSourceList()));
		}
		
	}
	
	/**
	 * Builds the two tabs once. Switching back to the by-source tab re-enables the pollutant
	 * actions and re-applies the tree selection, so the norm table matches the selected source
	 * again; switching to the by-pollutant tab disables add and delete, since edits there have no
	 * single source to attach to.
	 */
	protected JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel(new BorderLayout());
			
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab("По источнику", getBySourcePanel());
			tabbedPane.addTab("По веществу", getByPollPanel());
			
			centerPanel.add(tabbedPane, BorderLayout.CENTER);
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					int tabIndex = tabbedPane.getSelectedIndex();
					if (tabIndex == 0) {
						getAddPollAction().setEnabled(isEditable());
						getDeletePollAction().setEnabled(
									isEditable() && pollNormList != null && pollNormList.size() > 0);
						if(sourceTree != null){
							if(sourceTree.getSelectionPath() != null){
								Object o = sourceTree.getSelectionPath().getLastPathComponent();
								// A parent path is needed because the nature user code lives on
								// the parent node, while the leaf only carries the source number.
								if(o instanceof NuSourceNode && sourceTree.getSelectionPath().getParentPath() != null){
									NuSourceNode nsn = (NuSourceNode)sourceTree.getSelectionPath().getParentPath().getLastPathComponent();
									NuSourceKey key = new NuSourceKey(nsn.getNuCode(), ((NuSourceNode)o).getSourceNumber());
									sourceMapSelected(key);
								}
							}
						}
					
					} else {
						getPollTable().clearSelection();
						// Selects the first pollutant row so the by-pollutant view shows data
						// right away.
						getPollTable().changeSelection(0, 0, false, false);
						getDeletePollAction().setEnabled(false);
						getAddPollAction().setEnabled(false);
					}
				}
			});
		}
		return centerPanel;
	}
	
	/**
	 * Creates the tree once and attaches a listener that maps a leaf selection to a
	 * nature-user/source key. Selecting a non-leaf (a nature user or the root) clears the shown
	 * norm lists, because no single source is chosen.
	 */
	protected JTree getSourceTree() {
		if(sourceTree == null){
			sourceTree = new JTree();
			sourceTree.setRowHeight(18);			
			Utils.expandTree(sourceTree);
			sourceTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
				
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					NuSourceNode nsn = (NuSourceNode)e.getPath().getLastPathComponent();
					if(nsn.isLeaf()){
						if(e.getNewLeadSelectionPath() != null){
							// The nature user code is taken from the leaf's parent node; combined
							// with the leaf's source number it forms the lookup key.
							NuSourceNode nsn1 = (NuSourceNode)e.getNewLeadSelectionPath().getParentPath().getLastPathComponent();
							if(nsn1 != null){
								NuSourceKey key = new NuSourceKey(nsn1.getNuCode(), nsn.getSourceNumber());
								sourceMapSelected(key);
							}
						}
					} else {
						normBySourceList = null;
						pollNormList = null;
						pollNormTable.revalidate();
						pollNormTable.repaint();
						
					}
				}
			});
			sourceTree.setEditable(true);
		}
		return sourceTree;
	}
	
	/**
	 * Accepts either a full union permission or a short one; a short one is loaded with detail
	 * level 3 from the controller. If loading throws, the error is printed, permission stays null
	 * and the panel is cleared through the null branch below.
	 */
	public void setParams(PermissionShort shortPermission) {
		permission = null;
		if(shortPermission != null && !(shortPermission instanceof PermissionUnionDetails)){
			try {
				permission = getPermissionController().getPermission(shortPermission.getId(), 3);
			} catch (DaoException e) {
				e.printStackTrace();
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		} else {
			permission = (PermissionUnionDetails)shortPermission;
		}
		if(permission != null)
			setParams(permission.getRegionCode(), permission.getNuCode(), permission.getStartDate(), 
				permission.getEndDate());
		else
			setParams(null, null, null, null);
	}
	
	/**
	 * Replaces the tree model with one built from the freshly loaded permission and sources;
	 * exceptions are printed and the old model stays in place.
	 */
	private void initTreeData() {
		try {
			getSourceTree().setModel(new TreeNuSourceModel());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		getSourceTree().revalidate();
		getSourceTree().repaint();
	}

	/**
	 * Задание базовых параметров панели при ее инициализации
	 */
	public void setParams(String regionCode, String nuCode, Date startDate, Date endDate) {
		// Order matters in the else branch: the PDV year is needed before the norm list is read,
		// the source list must exist before the indexes and tree are built, and the tree model
		// reads the source list.
		this.regionCode = regionCode;
		this.nuCode = nuCode;
		if (nuCode == null) {
			setNormList(null);
			setSourceList(null);
			pollNormList = null;
			pdvYear = 0;
		} else {
			try {
				pdvYear = getController().getYearPdv(nuCode);
				setNormList(loadNormSPList());
				loadSources(null);
				loadNormList(getNormList());
				initTreeData();
				this.startDate = startDate;
				this.endDate = endDate;
				// Without a start date the period defaults to the PDV year range: for example,
				// with pdvYear 2020 and getMaxPDVYear returning 4, it runs from 1 January 2020 to
				// 31 December 2024. Nothing is set if pdvYear is 0.
				if (startDate == null) {
					if (pdvYear > 0) {
						Calendar c = Calendar.getInstance();
						c.set(pdvYear, Calendar.JANUARY, 1);
						this.startDate = c.getTime();
						c.set(pdvYear + getMaxPDVYear(pdvYear), Calendar.DECEMBER, 31);
						this.endDate = c.getTime();
					}
				}
				// This tests the start date passed in, not the field, so the year is taken from a
				// caller-supplied date only when the controller had no PDV year.
				if (startDate != null && pdvYear == 0) {
					Calendar c = Calendar.getInstance();
					c.setTime(startDate);
					pdvYear = c.get(Calendar.YEAR);
				}
			} catch (DaoException e) {
				showError(e);
			}
		}
		// The end date is never left before the start date or null while a start exists; in both
		// cases it collapses to the start date.
		if (this.endDate == null) {
			this.endDate = this.startDate;
		} else if (this.endDate != null && this.startDate != null && this.endDate.before(this.startDate)) {
			this.endDate = this.startDate;
		}
		getPdvYearField().setText(pdvYear > 0 ? String.valueOf(pdvYear) : "");
		initSourcePanel();
	}
	
	/**
	 * Shows the norms of the given nature-user/source key. An unseen key gets an empty map stored
	 * in the index, so later additions for that source land in the same map object. The table is
	 * refreshed only when the map differs by identity from the one shown, which keeps the current
	 * row selection when the same source is chosen again.
	 */
	protected void sourceMapSelected(NuSourceKey key) {
		NormSPMap newList = nuSourceMap.get(key);
		if(newList == null){
			newList = new NormSPMap();
			nuSourceMap.put(key, newList);
		}
		EmissionSource es = null;
		if (newList != normBySourceList) {
			es = findSource(key);
			normBySourceList = newList;
			// The map's second list holds the rows shown in the per-source norm table.
			pollNormList = normBySourceList != null ? normBySourceList.getSecondList() : null;
			pollNormTable.revalidate();
			pollNormTable.repaint();			
			if (es != null) {
				sourceField.setText(es.getName());
				sourceKindField.setText(es.getKind().getTypeStr());
				workshopField.setText(es.getWorkshop() != null ? es.getWorkshop().toString() : "");
				String f = getFabricating(es);
				fabricatingField.setText(f);
				fabricatingField.setSelectionStart(0);
				fabricatingField.setSelectionEnd(0);
			} else {
				sourceField.setText("");
				sourceKindField.setText("");
				workshopField.setText("");
				fabricatingField.setText("");
				pollKindField.setText("");
			}
			pollNormTable.clearSelection();
			if (pollNormTable.getRowCount() > 0) {
				pollNormTable.changeSelection(0, 0, false, false);
			}
		}
	}
	
	/**
	 * Table-driven variant of sourceMapSelected: the key is built from the selected row's source,
	 * an empty map is created for an unseen key, and fields are cleared when the row is out of
	 * range or the list is null.
	 */
	protected void sourceTableSelected() {
		int row = getSourceTable().getSelectedRow();
		NormSPMap newList = null;
		if (getSourceList() != null && row >= 0 && row < getSourceList().size()) {
			EmissionSource es = getSourceList().get(row);
			NuSourceKey key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
			newList = nuSourceMap.get(key);
			if(newList == null){
				newList = new NormSPMap();
				nuSourceMap.put(key, newList);
			}
			if (newList != normBySourceList) {
				normBySourceList = newList;
				pollNormList = normBySourceList != null ? normBySourceList.getSecondList() : null;
				pollNormTable.revalidate();
				pollNormTable.repaint();
				sourceField.setText(es.getName());
				sourceKindField.setText(es.getKind().getTypeStr());
				workshopField.setText(es.getWorkshop() != null ? es.getWorkshop().toString() : "");
				String f = getFabricating(es);
				fabricatingField.setText(f);
				fabricatingField.setSelectionStart(0);
				fabricatingField.setSelectionEnd(0);
				pollNormTable.clearSelection();
				if (pollNormTable.getRowCount() > 0) {
					pollNormTable.changeSelection(0, 0, false, false);
				}
			}
		} else {
			sourceField.setText("");
			sourceKindField.setText("");
			workshopField.setText("");
			fabricatingField.setText("");
			pollKindField.setText("");
		}		
	}

	/**
	 * Each NormSP passed here is cast to NormSNP, so all norms held by this panel must carry a
	 * nature user code.
	 */
	protected NormSPMap getNormSPMap(NormSP nsp){
		NuSourceKey key = new NuSourceKey(((NormSNP)nsp).getNuCode(), nsp.getSourceNumber());
		return nuSourceMap.get(key);
	}

	protected NormSPMap getNormSPMap(EmissionSource es){
		NuSourceKey key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
		return nuSourceMap.get(key);
	}
	
	protected void putNormSPMap(NormSP nsp, NormSPMap list){
		NuSourceKey key = new NuSourceKey(((NormSNP)nsp).getNuCode(), nsp.getSourceNumber());
		nuSourceMap.put(key, list);		
	}
	
	protected void putNormSNPMap(NormSNP nsp, NormSPMap list){
		NuSourceKey key = new NuSourceKey(nsp.getNuCode(), nsp.getSourceNumber());
		nuSourceMap.put(key, list);		
	}
	
	/**
	 * Rebuilds both indexes and the pollutant list from scratch. The first pass groups norms by
	 * nature-user/source key and pollutant code; the second groups them by pollutant code in
	 * NormSNPMap. Pollutants are then added in ascending code order, the TreeMap key order; codes
	 * that the pollutants controller does not resolve are skipped. A null list leaves both indexes
	 * empty.
	 */
	protected void loadNormList(List<NormSP> normList) {
		try {
			nuSourceMap = new TreeMap<>();
			pollMap = new TreeMap<>();
			getPollList().clear();
			if (normList != null) {
				
				for (NormSP nsp : normList) {
					NormSNP nsnp = (NormSNP)nsp;
					NuSourceKey key = new NuSourceKey(nsnp.getNuCode(), nsnp.getSourceNumber());
					NormSPMap list = nuSourceMap.get(key);
					if (list == null) {
						list = new NormSPMap();
						nuSourceMap.put(key, list);
					}
					list.add(nsp.getCode(), nsp);
				}
				for (NormSP nsp : normList) {
					NormSNPMap list = (NormSNPMap) pollMap.get(nsp.getCode());
					if (list == null) {
						list = new NormSNPMap();
						pollMap.put(nsp.getCode(), list);
					}
					list.add((NormSNP)nsp);
				}
				for(Integer code: pollMap.keySet()){
					Pollutant p = getController().getPollutantsController().getPollutant(code);
					if(p != null)
						getPollList().add(p);
				}
			}
		} catch (WeldalinException e) {
			showError(e);
		} catch (ServiceLocatorException e) {
			showError(e);
		}
	}
	
	/**
	 * Linear scan of the source list; a match needs both the same source number and the same
	 * nature user id, since source numbers repeat across nature users.
	 */
	@SuppressWarnings("unchecked")
	protected EmissionSource findSource(NormSNP nsp){
		for(@SuppressWarnings("rawtypes")
		Iterator iterator = getSourceList().iterator(); iterator.hasNext();){
			EmissionSource item = (EmissionSource)iterator.next();
			if(item.getNumber() == nsp.getSourceNumber() && item.getNatureUser().getId().equals(nsp.getNuCode()))
				return item;
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	protected EmissionSource findSource(NuSourceKey key){
		for(@SuppressWarnings("rawtypes")
		Iterator iterator = getSourceList().iterator(); iterator.hasNext();){
			EmissionSource item = (EmissionSource)iterator.next();
			if(item.getNumber() == key.getSourceNumber() && item.getNatureUser().getId().equals(key.getNuCode()))
				return item;
		}
		
		return null;
	}

	protected EmissionSource findSource(NormSP poll) {
		for(@SuppressWarnings("rawtypes")
		Iterator iterator = getSourceList().iterator(); iterator.hasNext();){
			EmissionSource item = (EmissionSource)iterator.next();
			if(item.getNumber() == poll.getSourceNumber() && item.getNatureUser().getId().equals(((NormSNP)poll).getNuCode()))
				return item;
		}
		
		return null;
	}
	
	/**
	 * Looks up the norm for one pollutant code and year at one nature-user/source key; returns
	 * null when that source has no norms at all.
	 */
	public NormSP findNormSP(int code, String nuCode, int sourceNumber, int year) {
		NuSourceKey key = new NuSourceKey(nuCode, sourceNumber);
		NormSPMap map = nuSourceMap.get(key);
		return map != null ? map.get(code, year) : null;
	}

	/**
	 * Union norms are looked up through the per-source index; any other NormSP falls back to the
	 * parent lookup.
	 */
	public NormSP findNormSP(NormSP nsp, int year) {
		if(nsp instanceof NormSNP){
			NuSourceKey key = new NuSourceKey(((NormSNP)nsp).getNuCode(), nsp.getSourceNumber());
			NormSPMap map = nuSourceMap.get(key);
			return map != null ? map.get(nsp.getCode(), year) : null;
		}
		return super.findNormSP(nsp, year);
	}
	
	/**
	 * Returns null when no source has a norm for this pollutant code.
	 */
	protected NormSP findPollNormSP(NormSP poll, int year) {
		NormSNPMap map = (NormSNPMap) pollMap.get(poll.getCode());
		if(map == null)
			return null;
		return  map.get((NormSNP)poll, getMaxPDVYear(pdvYear));
	}
	
	/**
	 * A permission with version 3 holds its own source list, so reads and writes go to it instead
	 * of the parent's field.
	 */
	protected List<EmissionSource> getSourceList() {
		if(permission != null && permission.getVersion() == 3)
			return ((PermissionUnionDetails)permission).getSourceList();
		return super.getSourceList();
	}

	@Override
	protected void setSourceList(List<EmissionSource> sourceList) {
		if (permission != null && permission.getVersion() == 3) {
			((PermissionUnionDetails)permission).setSourceList(sourceList);
		}
		else
			super.setSourceList(sourceList);
	}
	
	/**
	 * The list always comes from the permission controller for the current permission, or is an
	 * empty list when none is set; a failed load is printed and the previous list kept.
	 */
	protected void loadSources(Inventory inv){
		try {
			if(permission != null)
				setSourceList(getPermissionController().getSourceList(permission));
			else
				setSourceList(new ArrayList<EmissionSource>());
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves the norm list, then the sources. Sources that are not yet PermissionSource are copied
	 * into new ones carrying number, name, kind, workshop text, fabricating text and nature user.
	 * On a WeldalinException the error is printed, false is returned and the dirty flag stays set.
	 */
	public boolean save() {
		try {
			getPermissionController().saveNormList(permission.getId(), getNormList());
			List<EmissionSource> esList = new ArrayList<EmissionSource>();
			for(EmissionSource item: getSourceList()){
				if(!(item instanceof PermissionSource)){
					PermissionSource es = new PermissionSource(item.getNumber(), item.getName());
					es.setKind(item.getKind());
					es.setWorkshop(item.getWorkshop() != null ? item.getWorkshop().toString() : "");
					es.setFabricating(getFabricating(item));
					es.setNatureUser(item.getNatureUser());
					esList.add(es);
				} else {
					esList.add(item);
				}
			}
			getPermissionController().saveSourceList(permission, esList);
			setDirty(false);
			return true;
		} catch (WeldalinException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns null when nothing is selected or the root is selected, since only paths with a
	 * parent yield a nature user code.
	 */
	@SuppressWarnings("unchecked")
	protected EmissionSource getSelectedSource(){
		TreePath path = getSourceTree().getSelectionPath();
		if(path == null || path.getParentPath() == null)
			return null;
		int sourceNumber = ((NuSourceNode)path.getLastPathComponent()).getSourceNumber();
		return findSource(new NuSourceKey(((NuSourceNode)path.getParentPath().getLastPathComponent()).getNuCode(), sourceNumber));
	}
	
	/**
	 * Adds a norm set for each chosen substance to the selected source, skipping substances
	 * already present (matched by indexOf, so by equals). Each new pollutant gets a first record,
	 * built without a year, plus one record per year from 1 up to the max PDV year: with a max of
	 * 4 that is years 1, 2, 3 and 4 in addition to the first. All of them go into the flat list
	 * and both indexes, but only the first into the visible per-source list.
	 */
	protected void addPollutant() throws WeldalinException {
		EmissionSource es = getSelectedSource();
		if (es == null)
			return;
		List<ISubstance> pollutants = selectPollutants();
		if (pollutants != null) {
			// Stops any open cell editor before the table data changes underneath it.
			if (getPollTable().isEditing()) {
				getPollTable().removeEditor();
			}
			// Row count is read before adding, so it points at the first newly added row selected
			// at the end.
			int row = getPollTable().getRowCount();
			for (ISubstance p : pollutants) {
					NormSNP nsp = new NormSNP(es.getNatureUser().getId(), p.getCode(), p.getName());
					nsp.setSourceNumber(es.getNumber());
					if (getNormList().indexOf(nsp) < 0) {
						getNormList().add(nsp);
						if (pollNormList == null) {
							pollNormList = new ArrayList<NormSP>();
						}
						pollNormList.add(nsp);
						NuSourceKey key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
						NormSPMap map = nuSourceMap.get(key);
						if(map == null){
							map = new NormSPMap();
							nuSourceMap.put(key,  map);
						}
						map.add(nsp.getCode(), nsp);
						NormSNPMap pmap = (NormSNPMap) pollMap.get(nsp.getCode());
						if(pmap == null){
							pmap = new NormSNPMap();
							pollMap.put(nsp.getCode(), pmap);
						}
						pmap.add(nsp.getSourceNumber(), nsp);
						for (int y = 1; y < getMaxPDVYear(pdvYear); y++) {
							NormSNP nspy = new NormSNP(es.getNatureUser().getId(), es.getNumber(), p.getCode(), p.getName(), y);
							getNormList().add(nspy);
							map.add(nspy.getCode(), nspy);
							pmap.add(nspy.getSourceNumber(), nspy);
						}
					
						NormSNP maxYearNsp = new NormSNP(es.getNatureUser().getId(), es.getNumber(), p.getCode(), p.getName(), getMaxPDVYear(pdvYear)); 
						getNormList().add(maxYearNsp);
						map.add(maxYearNsp.getCode(), maxYearNsp);
						pmap.add(maxYearNsp.getSourceNumber(), maxYearNsp);
						// The pollutant is added to the by-pollutant list only once, however many
						// sources use it.
						try {
							Pollutant pollutant = getController().getPollutantsController().getPollutant(nsp.getCode());
							if(pollutant != null){
								int n = getPollList().indexOf(pollutant);
								if(n < 0)
									getPollList().add(pollutant);
							}
						} catch (ServiceLocatorException e) {
							e.printStackTrace();
						}
						setDirty(true);
						getSourceTable().revalidate();
						getSourceTable().repaint();
						getSrcNormTable().revalidate();
						getSrcNormTable().repaint();
						
						pollNormTable.revalidate();
						pollNormTable.repaint();
						getPollTable().revalidate();
						getPollTable().repaint();
						getPollNormTable().changeSelection(row, 0, false, false);
						getPollNormTable().requestFocus();
					}
				}
		}
	}
	
	protected TableModel createSrcNormTableModel(){
		return new  SrcNuNormTableModel();
	}

	/**
	 * Works only on the by-source tab. The selected norm is removed from the table model list, the
	 * flat norm list, its per-source map, the per-pollutant map and the source's shown list, and
	 * from srcNormList when that exists; all must change together or the two tabs and the saved
	 * data would disagree.
	 */
	protected void delPollutant() {
		int tabIndex = tabbedPane.getSelectedIndex();
		if(tabIndex != 0)
			return;
		int row = pollNormTable.getSelectedRow();
		if (row >= 0 && row < pollNormTable.getRowCount()) {
			NormSP poll = (NormSP) ((AbstractSortedModel)pollNormTable.getModel()).getList().remove(row);
			removePoll(getNormList(), poll);

			NormSPMap map = getNormSPMap(poll);
			List<NormSP> list = map.getList(poll.getCode());
			removePoll(list, poll);
			NormSNPMap pollSourceMap = (NormSNPMap) pollMap.get(poll.getCode());
			pollSourceMap.remove((NormSNP) poll);
			List<NormSP> sList = map.getSecondList();
			sList.remove(poll);
			if (srcNormList != null) {
				srcNormList.remove(poll);
			}
			srcNormTable.revalidate();
			srcNormTable.repaint();
			pollNormTable.revalidate();
			pollNormTable.repaint();
			// The pollutant stays in the list until no source has a norm for it.
			if(pollSourceMap.getSecondList().size() == 0){
				Pollutant pollutant = findPollutant(poll.getCode());
				if(pollutant != null)
					getPollList().remove(pollutant);
			}
			setDirty(true);
			getPollTable().revalidate();
			getPollTable().repaint();
		}

	}
	
	/**
	 * Builds one print row per pollutant and per source that has a norm for it, then sorts the
	 * rows by PrintItem's own ordering.
	 */
	public List<PrintItem> createPrintValues() {
		List<PrintItem> printValues = new ArrayList<PrintItem>();
		for (Pollutant poll : getPollList()) {
			NormSNPMap sourceMap = (NormSNPMap) pollMap.get(poll.getCode());
			List<NormSP> srcList = sourceMap.getSecondList();
			for (NormSP nsp : srcList) {
				PrintItem item = new PrintItem();
				printValues.add(item);
				item.code = poll.getCode();
				item.pollName = poll.getName();
				item.dangerClass = poll.getDangerClass();
				item.hard = poll.isHard();
				item.sourceNumber = nsp.getSourceNumber();
				EmissionSource es = findSource((NormSNP)nsp);
				if (es != null) {
					// Workshop text joins the nature user name, workshop name and fabricating text
					// with line breaks, skipping empty parts.
					item.workshop = es.getNuName();
					if (es.getWorkshop() != null) {
						if (item.workshop.length() > 0)
							item.workshop += "\n";
						item.workshop += es.getWorkshop().getName();
					}
					
					String f = getFabricating(es);
					if (f.length() > 0) {
						if (item.workshop.length() > 0)
							item.workshop += "\n";
						item.workshop += f;
					}
				}
				// Values take two slots per year, hourly then annual emission, so year y fills
				// indexes 2y and 2y+1; year 2, for example, fills slots 4 and 5. A missing year
				// still advances two slots to keep later years aligned.
				int ind = 0;
				for (int y = 0; y < getMaxPDVYear(pdvYear); y++) {
					NormSP yearNsp = sourceMap.get(((NormSNP)nsp).getNuCode(), item.sourceNumber, y);
					if (yearNsp != null) {
						item.value[ind++] = Utilities.round(yearNsp.getEmissionS(), PollutantAir.EMISSIONS_DECIMAL);
						item.value[ind++] = Utilities.round(yearNsp.getEmissionY(), PollutantAir.EMISSIONY_DECIMAL);
						item.type[y] = "ПДВ";
					} else {
						ind++;
						ind++;
					}
				}
				// The totals come from the max-year record; without one both are 0.
				nsp = sourceMap.get(((NormSNP)nsp).getNuCode(), item.sourceNumber, getMaxPDVYear(pdvYear));
				item.pdvs = (nsp == null) ? 0 : nsp.getEmissionS();
				item.pdvy = (nsp == null) ? 0 : nsp.getEmissionY();
			}
		}
		Collections.sort(printValues);
		return printValues;
	}
	
	/**
	 * Norm table model whose source column shows the source name together with its nature user
	 * name, found by key instead of source number alone.
	 */
	protected class SrcNuNormTableModel extends NormSPPane.SrcNormTableModel{

		protected SrcNuNormTableModel() {
			super();
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {	
			NormSP poll = getList().get(rowIndex);
			if (poll != null) {
				if (columnIndex == 1) {
					EmissionSource es = findSource(poll);
						// The text "не найден" is shown when no source in the list matches the
						// norm's nature user and source number.
						return (es != null ? es.getName() + " / " + es.getNuName() : "не найден");
				} else {
					return super.getValueAt(rowIndex, columnIndex);
				}
			}
			return null;
		}
		
	}
}
