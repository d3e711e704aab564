/*
 * Contract for a selection model over a tree of nature users, where each node is identified by an
 * nuCode string. Per-code flags (selected, data exists, view, marked) sit beside keyed data slots
 * that carry a value, an info object and dirty, editable and loaded flags. Region filtering and a
 * base NatureUser per region narrow what the tree shows. Selection changes go out to registered
 * NatureUserListChangeListener instances through fireSelectionChange.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.DirtyMarker;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeListener;

import java.util.List;

import javax.swing.tree.TreeModel;

public interface ISelectController extends DirtyMarker {
	/**
	 * Node check modes; NO_NODE_CHECK is 2, ALL_NODE_CHECK is 1 and LEAF_NODE_CHECK is 0.
	 */
	public final static int NO_NODE_CHECK = 2;
	public final static int ALL_NODE_CHECK = 1;
	public final static int LEAF_NODE_CHECK = 0;
	/**
	 * Show modes (getShowMode); the SM_ values overlap the check modes numerically, so the two sets
	 * must not be mixed.
	 */
	public final static int SM_ALL = 0;
	public final static int SM_DATAEXISTS =1;
	public final static int SM_MARKED = 2;
	public final static int SM_SELECTED =3;
	/**
	 * Marked-view modes (NuCBTreePane.setMarkedViewMode), presumably combinable as bit flags since
	 * they are 1 and 2.
	 */
	public final static int VM_ITALIC = 1;
	public final static int VM_BOLD = 2;

	public TreeModel getTreeNuModel();
	/**
	 * Takes the method-less IDataController type, so any implementation must cast it to reach real
	 * behaviour.
	 */
	public void setDataController(IDataController controller);
	public boolean isSelected(String nuCode);
	public void setSelected(String nuCode, boolean selected);
	public void unsetSelectedAll();
	public void setSelectedAll();
	public boolean isDataExists(String nuCode);
	public void setDataExists(String nuCode, boolean exist);
	public boolean isView(String nuCode);
	public void setView(String nuCode);
	public void resetView(String nuCode);
	public void setSelectedDataExists();

	/**
	 * These overloads take an nuCode argument, while the earlier forms of the same names take
	 * none.
	 */
	public void unsetSelectedAll(String nuCode);
	public void setSelectedAll(String nuCode);
	public void setSelectedDataExists(String nuCode);

	public void addNatureUserListChangeListener(NatureUserListChangeListener listener);
	public void removeNatureUserListChangeListener(NatureUserListChangeListener listener);

	/**
	 * Delivers a change for one nuCode and its new selected state to the listeners added through
	 * addNatureUserListChangeListener.
	 */
	public void fireSelectionChange(String nuCode, boolean selected);

	public int getSelectNodeMode();
	public int getMarkedNodeMode();
	public void setFolderCheckData(boolean folderCheckData);
	public boolean isFolderCheckData();
	public boolean isMarked(String nuCode);
	public void setMarked(String nuCode, boolean marked);

	public String[] getRegions();
	public NatureUserController getNatureUserController() throws ServiceLocatorException;

	/**
	 * Both overloads sit beside the dirty-tracking contract inherited from DirtyMarker; the String
	 * form takes the same dataKey used by setData and setDirty.
	 */
	public boolean isDataDirty();
	public boolean isDataDirty(String dataKey);
	public void setExistDataList(List<String> natureUsers);
	/**
	 * The parameter takes one of the SM_ show-mode constants above, not a check-mode value.
	 */
	public void setShowMode(int modeVisual);
	public int getShowMode();
	public NatureUser getBaseNatureUser();
	public NatureUser getBaseNatureUser(String regionCode) throws ServiceLocatorException;
	public boolean isRegFilter();
	public void setRegFilter(boolean regFilter);
	public String getCurrentRegionCode();
	public void setCurrentRegionCode(String currentRegionCode);
	/**
	 * Keyed slots: getData, setData, getDataInfo and setDataInfo store objects under a dataKey
	 * string, and isDirty, resetDirty, setDirty and setEditable keep per-key flags for the same
	 * keys.
	 */
	public Object getData(String dataKey);
	public void setData(String dataKey, Object data);
	public boolean isDirty(String dataKey);
	public void resetDirty(String dataKey);
	public void setDirty(String dataKey);
	public Object getDataInfo(String dataKey);
	public void setDataInfo(String dataKey, Object dataInfo);
	public boolean isEditable(String dataKey);
	public void setEditable(String dataKey, boolean editable);
	public boolean isDataLoaded(String name);
	public void setDataLoaded(String name, boolean loaded);

	public List<String> getConfList();
	public void setConfList(List<String> confList);
	/**
	 * Counts of all nature users and of selected ones.
	 */
	public int getAllNuCount();
	public int getSelectNuCount();

}
