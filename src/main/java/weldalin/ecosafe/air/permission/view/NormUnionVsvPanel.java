/*
 * Shows and edits the emission norms of a union-type permission, where a source is identified by a
 * nature-user code together with a source number rather than by its number alone. setParams loads
 * the detailed permission through a PermissionUnionDAO, then fills the norm list, the source list,
 * the two caches and the tree model, in that order. loadNormList rebuilds two caches: nuSourceMap,
 * keyed by NuSourceKey, and pollMap, keyed by pollutant code. Later lookups, additions, deletions
 * and print rows all read these caches. Picking a leaf in the source tree or a row in the source
 * table swaps normBySourceList and pollNormList to the cached map for that key and fills the
 * source detail fields. save writes the norm list and the source list back through the same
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
import weldalin.ecosafe.air.inventory.view.PrintItem;
import weldalin.ecosafe.air.permission.NormSNPMap;
import weldalin.ecosafe.air.permission.Permission2;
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
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Тип разрешения - Объединение.
 */
public class NormUnionVsvPanel extends NormVsvPanel {

	private static final long serialVersionUID = -7215492734059878510L;

	/**
	 * Norms grouped by nature-user code plus source number. It stays null until loadNormList
	 * builds it, and the selection and lookup methods call get on it directly, so it must be built
	 * before any of them run.
	 */
	protected Map<NuSourceKey, NormSPMap> nuSourceMap;

	/**
	 * Created lazily by getPermissionController and reused afterwards.
	 */
	private PermissionController permissionController;

	/** Tree по водопользователю, источников. */
	private JTree sourceTree;

	protected static final Logger log = LoggerFactory.getLogger(NormUnionVsvPanel.class);

	public NormUnionVsvPanel(TaskView taskView, PermissionShort permission, InventoryController inventoryController, boolean editable) {
		super(taskView, permission, inventoryController, editable);
	}

	public NormUnionVsvPanel(TaskView taskView, InventoryController inventoryController, boolean editable) {
		super(taskView, inventoryController, editable);
	}

	@Override
	public PermissionController getPermissionController() throws WeldalinException {
		// Built on the first call and kept, so every load and save in this panel goes through one
		// PermissionUnionDAO instance.
		if (permissionController == null) {
			permissionController = new PermissionUnionDAO();
		}
		return permissionController;
	}

	@Override
	protected JPanel getBySourcePanel() {
		if (bySourcePanel == null) {
			super.getBySourcePanel();

			// The check stops a second wrap if the base panel already starts with a split pane.
			if (!(bySourcePanel.getComponent(0) instanceof JSplitPane)) {
				JSplitPane split = new JSplitPane();
				split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				split.setDividerSize(4);

				// Adding a component to another Swing container removes it from its old parent. So
				// after the first child moves to the left side, the former second child becomes
				// child 0 and goes to the right side.
				split.setLeftComponent(bySourcePanel.getComponent(0));

	        	split.setRightComponent(bySourcePanel.getComponent(0));
				// The split goes back in at index 0, where the two moved panels used to be.
				bySourcePanel.add(split, 0);
			}
		}
		return bySourcePanel;
	}

	@Override
	public void setPermission(PermissionShort permission) {
		// The permission is reloaded only when either side is null or the ids differ. Choosing the
		// same permission again therefore keeps any unsaved edits on screen.
		if ((this.permission == null) || (permission == null) || (this.permission.getId() != permission.getId())) {
			setParams(permission);
		}
	}

	protected ScrollPane createScrollPane() {
		// Places the source tree, not a table, in the scrolling area, with a preferred size of 170
		// by 170.
		ScrollPane scrollPane = new ScrollPane(getSourceTree());
		scrollPane.setPreferredSize(new Dimension(170, 170));
		return scrollPane;
	}

	/** Модель TreeModel (список уникального водопользователя для дерева) */
	private class TreeNuSourceModel extends DefaultTreeModel {

		private static final long serialVersionUID = 1L;

		public TreeNuSourceModel() throws ServiceLocatorException, WeldalinException {
			// The root node is built from the current permission's nature-user code and source
			// list, so permission must be non-null when the model is created.
			super(new NuSourceNode(permission.getNuCode(), getPermissionController().getNatureUserController(), getSourceList()));
		}

	}

	protected JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel(new BorderLayout());
			// определеяем JTabbedPane (вкладки)
			tabbedPane = new JTabbedPane();
			// Index 0 is the by-source tab and index 1 the by-pollutant tab; the listener below
			// and delPollutant both test for index 0.
			tabbedPane.addTab("\u041f\u043e \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a\u0443", getBySourcePanel());
			tabbedPane.addTab("\u041f\u043e \u0432\u0435\u0449\u0435\u0441\u0442\u0432\u0443", getByPollPanel());
			centerPanel.add(tabbedPane, BorderLayout.CENTER);

        	tabbedPane.addChangeListener(new ChangeListener() {
        		@Override
        		public void stateChanged(ChangeEvent e) {
        			if (tabbedPane.getSelectedIndex() == 0) {

        				getAddPollAction().setEnabled(isEditable());
        				// Deleting is enabled only in edit mode and only when the selected source
        				// has at least one norm row.
        				getDeletePollAction().setEnabled(isEditable() && (pollNormList != null) && (pollNormList.size() > 0));

    					// Returning to the by-source tab re-applies the tree selection, so the
    					// norm table matches the selected source again.
    					if ((sourceTree != null) && (sourceTree.getSelectionPath() != null)) {
    						// на последний уровень источника
    						Object current = sourceTree.getSelectionPath().getLastPathComponent();
    						// если источник
    						if ((current instanceof NuSourceNode) && (sourceTree.getSelectionPath().getParentPath() != null)) {
    							// если не на root
    							NuSourceNode parent = (NuSourceNode) sourceTree.getSelectionPath().getParentPath().getLastPathComponent();
    							// The key pairs the parent node's nature-user code with the leaf's
    							// source number, the same pairing the tree listener uses.
    							NuSourceKey key = new NuSourceKey(parent.getNuCode(), ((NuSourceNode) current).getSourceNumber());
    							// считываем
    							sourceMapSelected(key);
    						}
    					}

        			}
        			else {
        				// On the by-pollutant tab, the first pollutant row is selected and both
        				// add and delete are disabled.
        				getPollTable().clearSelection();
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
	 * Tree дерево по водопользователю и уникальных номерам источников, которые относятся к данному ВСВ.
	 * 
	 * @return
	 */
	protected JTree getSourceTree() {
		if (sourceTree == null) {
			sourceTree = new JTree();
			sourceTree.setRowHeight(18);
			// Expands the tree only at creation; initTreeData later replaces the model without
			// expanding again.
			Utils.expandTree(sourceTree);
	        sourceTree.getSelectionModel().addTreeSelectionListener(
	        		new TreeSelectionListener() {
	                    @Override
	                    public void valueChanged(TreeSelectionEvent e) {
	                    	NuSourceNode node = (NuSourceNode) e.getPath().getLastPathComponent();
	
	                        // Only leaves are sources. Choosing the root or a nature-user node
	                        // clears both lists, leaving the norm table empty.
	                        if (node.isLeaf()) {
	    					    // The new lead path is null when the selection is cleared, and
	    					    // then nothing is loaded.
	    					    if (e.getNewLeadSelectionPath() != null) {
	                        		NuSourceNode parent = (NuSourceNode) e.getNewLeadSelectionPath().getParentPath().getLastPathComponent();
	                        		if (parent != null){
		    							NuSourceKey key = new NuSourceKey(parent.getNuCode(), node.getSourceNumber());
		    				        	sourceMapSelected(key);
	                        		}
	    				        }
	                        }
	                        else {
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

	@Override
	public void setParams(PermissionShort permission2) {
		// Cleared first, so a failed load leaves the panel with no permission and the branch below
		// resets all parameters.
		permission = null;
		if ((permission2 != null) && !(permission2 instanceof PermissionUnionDetails)) {
			try {
				// Loads the detailed record with argument 3. getSourceList and setSourceList use
				// the permission's own source list only when its version is 3.
				permission = (PermissionUnionDetails) getPermissionController().getPermission(permission2.getId(), 3);
			} catch (DaoException | WeldalinException e) {
				e.printStackTrace();
			}
		}
		else {
			permission = (PermissionUnionDetails) permission2;
		}
		if (permission != null) {
			// Passes the permission's region, nature user and date range on to the main setParams
			// overload.
			setParams(permission.getRegionCode(), permission.getNuCode(), permission.getStartDate(), permission.getEndDate());
		} else {
			setParams(null, null, null, null);
		}
	}

	/**
	 * Replaces the tree model on every call. If the model cannot be built, the old model stays in
	 * place.
	 */
	private void initTreeData() {
		try {
			// новая модель дерева из типа
			getSourceTree().setModel(new TreeNuSourceModel());
		} catch (ServiceLocatorException | WeldalinException e) {
			e.printStackTrace();
		}
		// перерисовка элемента
		getSourceTree().revalidate();
		getSourceTree().repaint();
	}

	@Override
	public void setParams(String regionCode, String nuCode, Date startDate, Date endDate) {
		this.regionCode = regionCode;
		this.nuCode = nuCode;
		// A null nature-user code clears the lists and the PDV year but leaves nuSourceMap and
		// pollMap as they were.
		if (nuCode == null) {
			setNormList(null);
			setSourceList(null);
			pollNormList = null;
			
			pdvYear = 0;
		} else {
			try {
				// A PDV year of 0 is treated as no year by the checks below and by the year field.
				pdvYear = getController().getYearPdv(nuCode);
				setNormList(loadVSVList());
				// рисуем
				loadSources(null);
				// Must run after loadSources, because the tree model built next reads the source
				// list.
				loadNormList(getNormList());
				// инициализация дерева
				initTreeData();
				this.startDate = startDate;
				this.endDate = endDate;
				// With no start date but a known PDV year Y, the range becomes the first day of Y
				// to the last day of Y + 3. This also replaces any end date that was passed in.
				if ((startDate == null) && (pdvYear > 0)) {
					Calendar c = Calendar.getInstance();
					c.set(pdvYear, Calendar.JANUARY, 1);
					this.startDate = c.getTime();
					c.set(pdvYear + 3, Calendar.DECEMBER, 31);
					this.endDate = c.getTime();
				}
				// When a start date is given but no PDV year exists, the year of the start date
				// becomes the PDV year.
				if ((startDate != null) && (pdvYear == 0)) {
					Calendar c = Calendar.getInstance();
					c.setTime(startDate);
					pdvYear = c.get(Calendar.YEAR);
				}
			} catch (DaoException e) {
				// On a DAO failure the remaining steps are skipped, so startDate and endDate keep
				// their previous values.
				showError(e);
			}
		}

		// A missing end date, or one that falls before the start, is set equal to the start date.
		if (this.endDate == null) {
			this.endDate = this.startDate;
		}
		else if ((this.endDate != null) && this.endDate.before(this.startDate)) {
			this.endDate = this.startDate;
		}

		// Year 0 is shown as an empty field.
		getPdvYearField().setText(pdvYear > 0 ? String.valueOf(pdvYear) : "");
		initSourcePanel();
	}

	/** При выборе источника водопользователя слева. */
	protected void sourceMapSelected(NuSourceKey key) {
		// Every selected key gets an entry, even a source with no norms, so later additions for it
		// find an existing map.
		NormSPMap newList = nuSourceMap.get(key);
		if (newList == null) {
			newList = new NormSNPMap();
			nuSourceMap.put(key, newList);
		}
		
		EmissionSource es = null;
		// Identity comparison: selecting the source that is already shown does nothing, and the
		// current row selection and fields stay as they are.
		if (newList != normBySourceList) {
			// найти источник с учетом ключа (код водопользователя и номер источника)
			es = findSource(key);
			normBySourceList = newList;
			// The rows of the by-source norm table are the map's second list.
			pollNormList = ((normBySourceList != null) ? normBySourceList.getSecondList() : null);
			pollNormTable.revalidate();
			pollNormTable.repaint();
			
			// если не null
			if (es != null) {
				sourceField.setText(es.getName());
				sourceKindField.setText(es.getKind().getTypeStr());
				workshopField.setText((es.getWorkshop() != null) ? es.getWorkshop().toString() : "");
				String f = getFabricating(es);
				fabricatingField.setText(f);
				fabricatingField.setSelectionStart(0);
				fabricatingField.setSelectionEnd(0);
			}
			else {
				sourceField.setText("");
				sourceKindField.setText("");
				workshopField.setText("");
				fabricatingField.setText("");
				pollKindField.setText("");
			}
			
			pollNormTable.clearSelection();
			// The first norm row is selected only when the table has any rows.
			if (pollNormTable.getRowCount() > 0) {
				pollNormTable.changeSelection(0, 0, false, false);
			}
		}
	}

	/** При выборе источника. */
	@Override
	protected void sourceTableSelected() {
		int row = getSourceTable().getSelectedRow();
		NormSPMap newList = null;
		if ((getSourceList() != null) && (row >= 0) && (row < getSourceList().size())) {
			EmissionSource es = getSourceList().get(row);
			// Builds the same kind of key as the tree, taking the nature-user code from the
			// source's NatureUser id.
			NuSourceKey key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
			newList = nuSourceMap.get(key);
			if (newList == null) {
				newList = new NormSNPMap();
				nuSourceMap.put(key, newList);
			}
			// As with the tree, choosing the source that is already shown changes nothing,
			// including the detail fields.
			if (newList != normBySourceList) {
				normBySourceList = newList;
				pollNormList = ((normBySourceList != null) ? normBySourceList.getSecondList() : null);
				pollNormTable.revalidate();
				pollNormTable.repaint();
				
				sourceField.setText(es.getName());
				sourceKindField.setText(es.getKind().getTypeStr());
				workshopField.setText((es.getWorkshop() != null) ? es.getWorkshop().toString() : "");
				String f = getFabricating(es);
				fabricatingField.setText(f);
				fabricatingField.setSelectionStart(0);
				fabricatingField.setSelectionEnd(0);
				
				pollNormTable.clearSelection();
				if (pollNormTable.getRowCount() > 0) {
					pollNormTable.changeSelection(0, 0, false, false);
				}
			}
		}
		else {
			// An out-of-range or missing row blanks the fields but keeps the current norm lists.
			sourceField.setText("");
			sourceKindField.setText("");
			workshopField.setText("");
			fabricatingField.setText("");
			pollKindField.setText("");
		}
	}

	/**
	 * получаем вещество по by-выбранному источнику (только водопользователь и no)
	 * 
	 * @param nsp
	 * @return
	 */
	@Override
	protected NormSPMap getNormSPMap(NormSP nsp) {
		// nsp must be a NormSNP, because the cast supplies the nature-user code. The result is
		// null when no map exists for the key.
		NuSourceKey key = new NuSourceKey(((NormSNP)nsp).getNuCode(), nsp.getSourceNumber());
		return nuSourceMap.get(key);
	}
	/**
	 * Получаем вещество по by-выбранному источнику (только водопользователь и no).
	 * 
	 * @param es
	 * @return
	 */
	protected NormSPMap getNormSPMap(EmissionSource es) {
		// Returns null when the source has no entry in the cache yet.
		NuSourceKey key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
		return nuSourceMap.get(key);
	}
	/** Добавляем вещество к by-выбранному источнику (только водопользователь и no). */
	protected void putNormSPMap(NormSP nsp, NormSPMap list) {
		NuSourceKey key = new NuSourceKey(((NormSNP)nsp).getNuCode(), nsp.getSourceNumber());
		// list must be a NormSNPMap, because of the cast.
		nuSourceMap.put(key, (NormSNPMap) list);
	}
	/** Добавляем вещество к by-выбранному источнику (только водопользователь и no). */
	protected void putNormSNPMap(NormSNP nsp, NormSPMap list) {
		NuSourceKey key = new NuSourceKey(nsp.getNuCode(), nsp.getSourceNumber());
		nuSourceMap.put(key, list);
	}

	/** Считываем весь ВСВ из базы разрешений по разрешению. */
	@Override
	protected List<NormSP> loadVSVList() throws DaoException {
		try {
			// The norm list is fetched only for a loaded permission that is not a Permission2;
			// otherwise the current list is returned unchanged.
			if ((permission != null) && !(permission instanceof Permission2)) {
				setNormList(getPermissionController().getNormVsvList(permission.getId()));
			}
			return getNormList();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		// Reached only after an WeldalinException, so callers must accept a null list.
		return null;
	}

	/** Загрузка всех не VSV из источников и VSV для каждого источника(раскладываем на даты). */
	protected void loadNormList(List<NormSP> normList) {
		try {
			//the sources sp cache
			nuSourceMap = new TreeMap<NuSourceKey, NormSPMap>();
			//pollutant normative cache
			pollMap = new TreeMap<>();
			pollList = new ArrayList<>();

			if (normList != null) {
				// перебираю ветащественные нормативы
				for (NormSP nsp : normList) {
					//add to map by source
					NormSNP nsnp = (NormSNP) nsp;
					NuSourceKey key = new NuSourceKey(nsnp.getNuCode(), nsnp.getSourceNumber());
					NormSPMap list = nuSourceMap.get(key);
					if (list == null) {
						list = new NormSNPMap();
						nuSourceMap.put(key, list);
					}
					list.add(nsp.getCode(), nsp);
				}

				//add to pollutant map
				// перебираем вещественные нормативы
				for (NormSP nsp : normList) {
					NormSNPMap list = (NormSNPMap) pollMap.get(nsp.getCode());
					if (list == null) {
						list = new NormSNPMap();
						pollMap.put(nsp.getCode(), list);
					}
					list.add((NormSNP) nsp);
				}

				//supported pollutants
				// добавляем все вещества которые загружены
				for (Integer code : pollMap.keySet()) {
					Pollutant p = getController().getPollutantsController().getPollutant(code);
					if (p != null) {
						pollList.add(p);
					}
				}
			}
		} catch (WeldalinException e) {
			// On failure the error is shown and the caches keep whatever was filled before the
			// exception.
			showError(e);
		} catch (ServiceLocatorException e) {
			showError(e);
		}
	}

	/** Определяет источник по разрешению. */
	protected EmissionSource findSource(NormSNP nsp) {
		// Linear search that returns the first source matching both the number and the nature-user
		// id, or null.
		for (EmissionSource item : getSourceList()) {
			if ((item.getNumber() == nsp.getSourceNumber()) && item.getNatureUser().getId().equals(nsp.getNuCode())) {
				return item;
			}
		}
		return null;
	}

	/** Определяет источник по ключу водопользователя и номера источника. */
	protected EmissionSource findSource(NuSourceKey key) {
		// Same matching rule as the NormSNP overload, but reading the key's fields.
		for (EmissionSource item : getSourceList()) {
			if ((item.getNumber() == key.getSourceNumber()) && item.getNatureUser().getId().equals(key.getNuCode())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Ищем разрешение на выброс вещества источника на год.
	 * 
	 * @param code код вещества
	 * @param nuCode
	 * @param sourceNumber
	 * @param year год VSV
	 * @return
	 */
	public NormSP findNormSP(int code, String nuCode, int sourceNumber, int year) {
		NuSourceKey key = new NuSourceKey(nuCode, sourceNumber);
		NormSPMap map = nuSourceMap.get(key);
		// Returns null when the source has no cached norms; otherwise the per-source map resolves
		// the code and year.
		return (map != null) ? map.get(code, year) : null;
	}

	@Override
	public NormSP findNormSP(final NormSP nsp, int year) {
		// переводим NSP to NSNP
		if (nsp instanceof NormSNP) {
			NuSourceKey key = new NuSourceKey(((NormSNP)nsp).getNuCode(), nsp.getSourceNumber());
			NormSPMap map = nuSourceMap.get(key);
			return (map != null) ? map.get(nsp.getCode(), year) : null;
		}
		else {
			return super.findNormSP(nsp, year);
		}
	}

	protected NormSP findPollNormSP(NormSP poll, int year) {
		NormSNPMap map = (NormSNPMap) pollMap.get(poll.getCode());
		// Returns null for a pollutant code that has no norms loaded.
		if (map == null) {
			return null;
		}
		
		return map.get((NormSNP)poll, year);
	}

	@Override
	protected List<EmissionSource> getSourceList() {
		// For version 3 the source list lives on the permission itself, so setSourceList below
		// writes to it as well.
		if ((permission != null) && (permission.getVersion() == 3)) {
			return ((PermissionUnionDetails) permission).getSourceList();
		}
		else {
			return super.getSourceList();
		}
	}

	@Override
	protected void setSourceList(List<EmissionSource> sourceList) {
		if ((permission != null) && (permission.getVersion() == 3)) {
			((PermissionUnionDetails) permission).setSourceList(sourceList);
		}
		else {
			super.setSourceList(sourceList);
		}
	}

	@Override
	protected void loadSources(Inventory inv) {
		try {
			// The inventory argument is not used; sources come from the permission controller, or
			// an empty list when there is no permission. A controller failure leaves the previous
			// list in place.
			if (permission != null) {
				setSourceList(getPermissionController().getSourceList(permission));
			} else {
				setSourceList(new ArrayList<EmissionSource>());
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean save() {
		try {
			//save actual VSV to DB
			getPermissionController().saveNormVsvList(permission.getId(), getNormList());
			List<EmissionSource> esList = new ArrayList<EmissionSource>();
			for (EmissionSource item : getSourceList()) {
				// Sources that are not already PermissionSource are copied into one carrying
				// number, name, kind, workshop text, fabricating text and nature user; existing
				// PermissionSource items are saved as they are.
				if (!(item instanceof PermissionSource)) {
					// source
					PermissionSource es = new PermissionSource(item.getNumber(), item.getName());
					es.setKind(item.getKind());
					es.setWorkshop((item.getWorkshop() != null) ? item.getWorkshop().toString() : "");
					es.setFabricating(getFabricating(item));
					es.setNatureUser(item.getNatureUser());
					esList.add(es);
				}
				else {
					esList.add(item);
				}
			}
			//save PermissionSource sources to DB
			getPermissionController().saveSourceList(permission, esList);
			// The dirty flag is cleared only after both saves succeed. On a WeldalinException it
			// stays set and false is returned.
			setDirty(false);
		} catch (WeldalinException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected EmissionSource getSelectedSource() {
		// Matches by number and by the nature user of the parent node. Returns null if nothing or
		// the root is selected in the tree.
		TreePath path = getSourceTree().getSelectionPath();
		if ((path == null) || (path.getParentPath() == null)) {
			return null;
		}
		NuSourceNode parent = (NuSourceNode) path.getParentPath().getLastPathComponent();
		// The leaf supplies the number and its parent supplies the nature-user code.
		int sourceNumber = ((NuSourceNode) path.getLastPathComponent()).getSourceNumber();
		return findSource(new NuSourceKey(parent.getNuCode(), sourceNumber));
	}

	/** Добавляем вещество, по источнику, который был выбран в Tree и Source Table. */
	@Override
	protected void addPollutant() throws WeldalinException {
		// получаем источник по дереву или таблице
		EmissionSource es = getSelectedSource();
		// Without a selected source the call does nothing.
		if (es == null) {
			return;
		}

		List<ISubstance> pollutants = selectPollutants();
		if (pollutants != null) {
			// Discards a cell edit in progress before rows are added beneath it.
			if (getPollTable().isEditing()) {
				getPollTable().removeEditor();
			}
			int row = getPollTable().getRowCount();
			for (ISubstance substance : pollutants) {
				//define the first VSV element
				NormSNP nsp = new NormSNP(es.getNatureUser().getId(), substance.getCode(), substance.getName());
				nsp.setSourceNumber(es.getNumber());
				//check if exist
				if (getNormList().indexOf(nsp) < 0) {
					// add
					getNormList().add(nsp);
					// add in GUI
					if (pollNormList == null) {
						pollNormList = new ArrayList<>();
					}
					pollNormList.add(nsp);

					//by source
					NuSourceKey key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
					NormSPMap map = nuSourceMap.get(key);
					if (map == null) {
						map = new NormSPMap();
						nuSourceMap.put(key, map);
					}
					map.add(nsp.getCode(), nsp);
					//map for pollutants
					NormSNPMap pmap = (NormSNPMap) pollMap.get(nsp.getCode());
					if (pmap == null) {
						pmap = new NormSNPMap();
						pollMap.put(nsp.getCode(), pmap);
					}
					pmap.add(nsp.getSourceNumber(), nsp);
					//define the next VSV elements
					for (int y = 1; y < 3; y++) {
						NormSNP nspy = new NormSNP(es.getNatureUser().getId(), es.getNumber(), substance.getCode(), substance.getName(), y);
						getNormList().add(nspy);
						map.add(nspy.getCode(), nspy);
						pmap.add(nspy.getSourceNumber(), nspy);
					}
					
					//next VSV
					NormSNP nsp6 = new NormSNP(es.getNatureUser().getId(), es.getNumber(), substance.getCode(), substance.getName(), 3);
					getNormList().add(nsp6);
					map.add(nsp6.getCode(), nsp6);
					pmap.add(nsp6.getSourceNumber(), nsp6);
					
					//add pollutant to the list of pollutants
					// добавляем вещество в справочник
					try {
						Pollutant p = getController().getPollutantsController().getPollutant(nsp.getCode());
						if (p != null) {
							// A pollutant enters pollList only once, however many sources use it.
							int n = pollList.indexOf(p);
							if (n < 0) {
								pollList.add(p);
							}
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}

					// The tables are refreshed and the panel marked dirty once for each substance
					// actually added.
					setDirty(true);
					// перерисовываем таблицы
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

	/** Удаляем выбранное вещество, по текущему источнику, в результате удаляются все строки вещества. */
	protected void delPollutant() {
		// получаем выбранную вкладку индекс вкладки
		int tabIndex = tabbedPane.getSelectedIndex();
		// Deletion works only on the by-source tab. On the other tab the call does nothing,
		// matching the disabled delete action there.
		if (tabIndex == 0) {
			// по источнику
			int row = pollNormTable.getSelectedRow();
			if ((row >= 0) && (row < pollNormTable.getRowCount())) {
				// Removing the row from the table model's list takes it off screen before the
				// caches are updated.
				NormSP poll = (NormSP) ((AbstractSortedModel) pollNormTable.getModel()).getList().remove(row);

				// remove from main VSV list
				removePoll(getNormList(), poll);

				//remove only lines for one source
				//from second List
				NormSPMap map = getNormSPMap(poll);
				// Removes the substance's rows only from the selected source's map, leaving other
				// sources that use the same pollutant untouched.
				List<NormSP> list = map.getList(poll.getCode());
				removePoll(list, poll);
				//from poll map
				NormSNPMap map1 = (NormSNPMap) pollMap.get(poll.getCode());
				map1.remove((NormSNP) poll);
				//from second list
				List<NormSP> sList = map.getSecondList();
				sList.remove(poll);
				//from list for pollutants
				if (srcNormList != null) {
					srcNormList.remove(poll);
				}
				//от вещества
				srcNormTable.revalidate();
				srcNormTable.repaint();
				pollNormTable.revalidate();
				pollNormTable.repaint();
				//remove pollutant from pollutant list
				if (map1.getSecondList().size() == 0) {
					Pollutant pollutant = findPollutant(poll.getCode());
					if (pollutant != null) {
						pollList.remove(pollutant);
					}
				}

				setDirty(true);
				
				getPollTable().revalidate();
				getPollTable().repaint();
			}
		}
	}

	// ========================================================================
	// Методы формирования Листинга согласования нормативов допустимых выбросов
	//=========================================================================
  @Override
  public List<PrintItem> createPrintValues() {
		List<PrintItem> printValues = new ArrayList<PrintItem>();
    	// Builds one print row per source of each loaded pollutant, in pollList order.
    	for (Pollutant poll: pollList) {
    		// список источников
			NormSNPMap sourceMap = (NormSNPMap) pollMap.get(poll.getCode());
			List<NormSP> srcList = sourceMap.getSecondList();

			for (NormSP nsp: srcList) {
				PrintItem item = new PrintItem();
				item.code = poll.getCode();
				item.pollName = poll.getName();
				item.dangerClass = poll.getDangerClass();
				item.hard = poll.isHard();
				item.sourceNumber = nsp.getSourceNumber();
				
		    	// определяем источник по разрешению
				EmissionSource es = findSource((NormSNP)nsp);
	        	// The workshop cell joins the nature-user name, the workshop name and the
	        	// fabricating text, separated by newlines.
	        	item.workshop = es.getNuName();
	        	if (es.getWorkshop() != null) {
	        		// A newline is added only when text is already present. For example, an empty
	        		// nature-user name with a workshop W gives just W.
	        		if (item.workshop.length() > 0) {
	            		item.workshop += "\n";
	        		}
	        		item.workshop += es.getWorkshop().getName();
	        	}
	        	
	        	String f = getFabricating(es);
	        	if (f.length() > 0) {
	        		if (item.workshop.length() > 0) {
	        			item.workshop += "\n";
	        		}
	        		item.workshop += f;
	        	}

		    	int ind = 0;
				double sum = 0;
				// Only the values 0, 1 and 2 are printed. Each one fills the pair value[2y],
				// value[2y+1] with the rounded S and Y emissions. For example, if value 1 is
				// missing, slots 2 and 3 keep their defaults while slots 0, 1, 4 and 5 are filled.
				for (int y = 0; y < 3; y++) {
			    	// определеяем разрешение
					NormSP nsp4 = sourceMap.get(es.getNatureUser().getId(), item.sourceNumber, y);
					if (nsp4 != null) {
						sum += (nsp4.getEmissionS() + nsp4.getEmissionY());
						item.value[ind++] = Utilities.round(nsp4.getEmissionS(), PollutantAir.EMISSIONS_DECIMAL);
						item.value[ind++] = Utilities.round(nsp4.getEmissionY(), PollutantAir.EMISSIONY_DECIMAL);
					    item.type[y] = "\u0412\u0421\u0412";
					}
					else {
						// Skipping the pair keeps later values in their own columns.
						ind += 2; //по count таблицы
					}
				}

				// если значение > 0, то записываем
				if (sum != 0) {
				    printValues.add(item);
				  }

			}
    	}
		// Rows are ordered by PrintItem's own comparison, not by the order they were built in.
		Collections.sort(printValues);
		return printValues;
  }

}
