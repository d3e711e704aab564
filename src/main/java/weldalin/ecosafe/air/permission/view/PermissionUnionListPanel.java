/*
 * List panel for permissions across a nature user and its child nature users, with a tree of
 * nature users and regions on the left of a split pane. Choosing a nature user, or changing that
 * list, goes through the listener methods to updatePermissions. updatePermissions asks the
 * SelectController which codes belong to the selection and loads each one's permissions through
 * loadPermissions only once, caching them in the controller. loadPermissions chooses a query by
 * the inherited filtrKind and then keeps permission versions by whether the nature user has
 * children. showPermission opens a single window per permission, picking the editor panel by
 * version and by child nature users.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.NuControlPane;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.dao.NuPermissionListDAO;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeListener;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class PermissionUnionListPanel extends PermissionListPanel implements NatureUserListener, NatureUserListChangeListener {

	private static final long serialVersionUID = 4317531873483800377L;
	
	private JSplitPane mainPanel;
	
	private String selectedNu;
	
	private NuPermissionListDAO nuPermissionListDAO;
	
	/**
	 * Starts empty, so the first updatePermissions call with any non-null code reloads the list.
	 */
	private String selectNuCode = "";
	
	@Override
	protected void initialize() {
		// The ComponentListener is added before super.initialize builds the panels, and the
		// initial load for the task's nature user runs last.
		setCheckEditable(false);
		
		ComponentListener showListener = new ComponentListener() {
			
			@Override
			public void componentResized(ComponentEvent e) {
				
			}
			
			@Override
			public void componentMoved(ComponentEvent e) {
				
			}
			
			@Override
			public void componentShown(ComponentEvent e) {
				// When the shell has no nature user, panel 0 of the selector is activated on show;
				// otherwise panel 1.
				if(getTaskView().getTaskShell().getNatureUser() == null){
					((ZelukCBPane) getNuRegPane()).setActivePanel(0);
				}else{
					((ZelukCBPane) getNuRegPane()).setActivePanel(1);
				}
			}
			
			@Override
			public void componentHidden(ComponentEvent e) {
				
			}
		};
		addComponentListener(showListener);
		super.initialize();		
		updatePermissions(getTaskParams().getNuCode());
	}

	private NuPermissionListDAO getNuPermissionListDAO() {
		if(nuPermissionListDAO == null){
			nuPermissionListDAO = new NuPermissionListDAO(getController()); 
		}
		return nuPermissionListDAO;
	}

	public String getSelectedNu() {
		return selectedNu;
	}

	public void setSelectedNu(String selectedNu) {
		this.selectedNu = selectedNu;
	}

	public PermissionUnionListPanel(TaskView taskView, boolean claim) throws DaoException {
		// The constructors chain down to the full one, passing no nature user list, no region
		// display, editable true and no preselected permission.
		this(taskView, (PermissionController)taskView.getController(), claim); 
	}
	
	public PermissionUnionListPanel(TaskView taskView, PermissionController controller, boolean claim) throws DaoException {
		this(taskView, controller, false, claim);
	}

	public PermissionUnionListPanel(TaskView taskView, PermissionController controller, boolean showRegions, boolean claim) throws DaoException {
		this(taskView, controller, null, false, claim, true);
	}

	private List<String> initNuList = null;
	
	public PermissionUnionListPanel(TaskView taskView, PermissionController controller, List<String> nuCodes,
			boolean showRegions, boolean claim, boolean editable) throws DaoException {
		this(taskView, null, controller, nuCodes, showRegions, claim, editable, null);
	}
	
	public PermissionUnionListPanel(TaskView taskView, TaskParams params, PermissionController controller, List<String> nuCodes,
			boolean showRegions, boolean claim, boolean editable, PermissionShort selPermission) throws DaoException {
		super(taskView);
		// Without explicit params, the params set up by the superclass constructor are kept.
		if(params != null) this.params = params;
		this.claim = claim;
		this.editable = editable;
		this.controller = controller;
		this.showRegions = showRegions; 
		this.selPermission = selPermission;
		
		this.initNuList = nuCodes;

		permissions = new ArrayList<NuPerm>();

		ownerNu = getNatureUser();

		// For params year Y the date range runs from January 1 to December 31 of Y; Calendar keeps
		// the current time of day on both ends.
		Calendar c = Calendar.getInstance();
		c.set(this.params.getYear(), Calendar.JANUARY, 1);
		startDate = c.getTime();

		c.set(this.params.getYear(), Calendar.DECEMBER, 31);
		endDate = c.getTime();
			
		// The select controller is built with the initial nature user list before initialize,
		// because initialize reaches getNuRegPane and updatePermissions, and both read it.
		setSelectController(getNuPermissionListDAO().getSelectController(getTaskView().getTaskShell().getTaskParams(), initNuList));
		
		initialize();
		// The param code is preselected only after initialize has built the selector pane.
		if(!"".equals(this.params.getNuCode())){
			getNuRegPane().setSelectedNuCode(this.params.getNuCode());
		}
	}

	protected Component getMainPanel() throws ServiceLocatorException {
		if(mainPanel == null){
			mainPanel = new JSplitPane();
			mainPanel.setLeftComponent(getNuRegPane());
			// The inherited list view becomes the right side, with the nature user and region
			// selector on a 200-pixel left side.
			mainPanel.setRightComponent(super.getMainPanel());
			mainPanel.setDividerSize(4);
			mainPanel.setDividerLocation(200);
		}
		return mainPanel;
	}	

	private ZelukCBPane nuRegPane;
	
	private NuControlPane getNuRegPane() {
		if(nuRegPane == null){
			// If no select controller was set yet, one is created without the initial nature user
			// list.
			if(getSelectController() == null){
				setSelectController(getNuPermissionListDAO().getSelectController(getTaskView().getTaskShell().getTaskParams()));
			}
			RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);
			nuRegPane = new ZelukCBPane(getTaskView().getTaskShell(), regList, getTaskView().getTaskShell().getNatureUser(), getSelectController());
			nuRegPane.setSelectedNuCode(getTaskParams().getNuCode());
			// Both registrations route a change of nature user or of the list to
			// updatePermissions.
			nuRegPane.addNatureUserListener(this);
			getSelectController().addNatureUserListChangeListener(this);
		}
		return nuRegPane;
	}

	private SelectController selectController;
	
	private SelectController getSelectController() {
		return selectController;
	}

	private void setSelectController(SelectController selectController) {
		this.selectController = selectController;
	}

	protected List<NuPerm> loadPermissions(String nuCode) throws DaoException {
		// The wait cursor is restored in the finally block, even when a query throws DaoException.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		List<NuPerm> permissions = new ArrayList<NuPerm>();
		
		try {
			if(filtrKind == PERM_ALL){
				// PERM_ALL passes no date bounds, while PERM_OUTSTANDING passes only startDate.
				List<PermissionShort> list = getController().getPermissionShortList(nuCode, getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg(), null, null);
				for(PermissionShort p : list){
					permissions.add(new NuPerm(p, p.getNatureUser()));					
				}
			}else if(filtrKind == PERM_ACTIVE){
				permissions = loadActivePermissions(nuCode);
			}else if(filtrKind == PERM_OUTSTANDING){
				List<PermissionShort> list = getController().getPermissionShortList(nuCode, getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg(), startDate);
				for(PermissionShort p : list){
					permissions.add(new NuPerm(p, p.getNatureUser()));					
				}
			}else if(filtrKind == PERM_PERIOD){
				permissions = loadPermissionsByPeriod(nuCode);
			}else if(filtrKind == PERM_FEDERAL){
				permissions = loadPermissionsFederal(nuCode, true);
			}else if(filtrKind == PERM_DENIAL){
				List<PermissionShort> list = getController().getPermissionsDenial(nuCode, getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg());
				for(PermissionShort p : list){
					permissions.add(new NuPerm(p, p.getNatureUser()));					
				}
			}else if(filtrKind == PERM_NO){
				Map<String, INatureUser> map = new HashMap<String, INatureUser>();
				// PERM_NO collects codes that have permissions as map keys, then lists every
				// nature user of the regions whose id is not among them.
				List<String> list = getController().getPermissionNuCodes(getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg());
				for(String nuCod : list){
					map.put(nuCod, null);
				}
				try {

					List<INatureUser> nuList = getController().getNatureUserController().getINatureUserList(getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg(), getNuOwnerId());
					for(INatureUser nu : nuList){
						if(!map.containsKey(nu.getId())){
							// These entries carry a null permission, which the version filter below
							// keeps as they are.
							permissions.add(new NuPerm(null, nu));
						}
					}
				} catch (WeldalinException e) {
					// Nature user lookup failures are wrapped so callers only deal with
					// DaoException.
					throw new DaoException(e);
				} catch (ServiceLocatorException e) {
					throw new DaoException(e);
				}
			}else if(filtrKind == PERM_ALL_PDV){
				// The PDV filters start from active permissions, either all of them or only those
				// matching the federal flag, and then keep entries whose INN is in the emission
				// PDV map.
				permissions = loadActivePermissions(nuCode);
				permissions = filtrByPdv(permissions);
			}else if(filtrKind == PERM_FEDERAL_PDV){
				permissions = loadActivePermissions(nuCode, true);
				permissions = filtrByPdv(permissions);
			}else if(filtrKind == PERM_NO_FEDERAL_PDV){
				permissions = loadActivePermissions(nuCode, false);
				permissions = filtrByPdv(permissions);
			}
			// nature users with children keep only combined (version 3) permissions, others only older versions
			ArrayList<NuPerm> temp = new ArrayList<NuPerm>();
			for (NuPerm nuPerm : permissions) {
				if(nuPerm.getPermission() == null){
					temp.add(nuPerm);
					continue;
				}
				// Example: a version 2 permission of a nature user with children is dropped, while
				// the same version of a childless nature user is kept.
				if(isNuChildExists(nuPerm.getPermission().getNuCode())){
					if(nuPerm.getPermission().getVersion() == 3) temp.add(nuPerm);
					continue;
				}
				if(nuPerm.getPermission().getVersion() < 3) temp.add(nuPerm);
			}
			permissions = temp;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
		return permissions;
		
	}
	
	/**
	 * Active means the controller is queried with the year's start and end dates.
	 */
	private List<NuPerm> loadActivePermissions(String nuCode) throws DaoException{
		List<PermissionShort> list = getController().getPermissionShortList(nuCode, getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg(), startDate, endDate);
		List<NuPerm> result = new ArrayList<NuPerm>();
		for(PermissionShort p : list){
			result.add(new NuPerm(p, p.getNatureUser()));
		}
		return result;
	}

	protected void showPermission(PermissionShort p, int ver) {
		if(p != null){
			// If the permission is already open in a child panel that sits in a window, that
			// window is made visible and no new one is created.
			TaskPanel panel = findChildPanel(p.getId());
			if(panel != null){
				Window w = SwingUtilities.getWindowAncestor(panel);
				if(w != null){
					w.setVisible(true);
					return;
				}
			}
		}		
		TaskView tv = getTaskView().clone();
		// A null permission means a new one, so the region comes from the region list's selected
		// region and the version comes from ver.
		String reg =  p == null ? getRegionsList().getSelectedRegion().getCode() : p.getRegionCode();
		String nuCode = selectNuCode;
		int version = p != null ? p.getVersion() : ver;
		tv.setTaskParams(new TaskParams(reg,0, 0, nuCode));
		AbstractPermissionTaskPanel panel;
		// Example: with ver 2 and a nature user that has no children, a Permission2TaskPanel
		// opens; version 0 always gets the first-generation PermissionTaskPanel.
		if(version != 0){
			if(isNuChildExists(getNatureUser().getId()))
				panel = new PermissionUnionTaskPanel(tv, p, getController(), isClaim(), isEditable());
			else
				panel = new Permission2TaskPanel(tv, p, getController(), isClaim(), isEditable());
		}else panel = new PermissionTaskPanel(tv, p, getController(), isClaim(), isEditable());
		panel.addTaskPanelListener(this);
		JViewFrame frame = new JViewFrame(tv, panel);
		frame.setVisible(true);
		// The panel is recorded in permissionPanelList and this panel listens to its events.
		permissionPanelList.add(panel);
	}
	
	private List<NuPerm> filtrByPdv(List<NuPerm> permissions) throws DaoException {
		List<NuPerm> result = new ArrayList<NuPerm>();
		Map<String, double[]> map = getEmissionPdvMap();
		Iterator<NuPerm> it = permissions.iterator();
		while(it.hasNext()){
			NuPerm perm = it.next();
			// Entries keep their order; only those whose nature user's INN is a key of the
			// emission PDV map remain.
			if(map.containsKey(perm.natureUser.getInn())) result.add(perm);
		}
		return result;
	}

	private List<NuPerm> loadActivePermissions(String nuCode, boolean federal) throws DaoException{
		
		List<NuPerm> result = new ArrayList<NuPerm>();

		List<PermissionShort> list = getController().getPermissionShortList(nuCode, getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg(), startDate, endDate);
		
		Map<String, NatureUser> map = new HashMap<String,NatureUser>();
		for(PermissionShort p : list){
			// Nature users carried on the permission are cached by id; otherwise one is looked up
			// through the controller, and a ServiceLocatorException leaves nu null, which drops
			// that permission.
			NatureUser nu = map.get(p.getNuCode());
			if(nu == null){
				if(p.getNatureUser() instanceof NatureUser){
					nu = (NatureUser) p.getNatureUser();
					map.put(nu.getId(), nu);
				}else{
					try {
						nu = getController().getNatureUserController().findNatureUser(p.getNuCode());
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					} 
				}
			}
			// The entry is kept only when attribute 10 on the nature user matches the federal
			// flag; the entry stores the permission's own nature user object.
			if(nu != null && nu.hasAttribute(10)== federal){
				result.add(new NuPerm(p, p.getNatureUser()));
			}
		}
		return result;
	}

	private List<NuPerm> loadPermissionsFederal(String nuCode, boolean federal) throws DaoException{
		
		// Same selection as loadActivePermissions with a flag, except the list comes from
		// getPermissionsByDate over the year's range.
		List<PermissionShort> list = getController().getPermissionsByDate(nuCode, getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg(),startDate, endDate); 

		Map<String, NatureUser> map = new HashMap<String, NatureUser>();

		List<NuPerm> result = new ArrayList<NuPerm>();
		for(PermissionShort p : list){
			NatureUser nu = map.get(p.getNuCode());
			if(nu == null){
				if(p.getNatureUser() instanceof NatureUser){
					nu = (NatureUser) p.getNatureUser();
					map.put(nu.getId(), nu);
				}else{
					try {
						nu = getController().getNatureUserController().findNatureUser(p.getNuCode());
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					} 
				}
			}
			if(nu != null && nu.hasAttribute(10)== federal){
				result.add(new NuPerm(p, p.getNatureUser()));
			}
		}
		return result;
	}

	private List<NuPerm> loadPermissionsByPeriod(String nuCode) throws DaoException {
		
		List<PermissionShort> list = getController().getPermissionsByDate(nuCode, getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg(), startDate, endDate);
		
		List<NuPerm> result = new ArrayList<NuPerm>();
		
		for(PermissionShort p : list){
			result.add(new NuPerm(p, p.getNatureUser()));
		}
		return result;
	}

	public void natureUserChange(NatureUserEvent e) {
		// A null new nature user is passed as null, which always forces a reload.
		updatePermissions(e.getNewNu() !=null ? e.getNewNu().getId() : null);
	}

	private void updatePermissions(String nuCode) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A repeated non-null code is skipped; null reloads but leaves selectNuCode unchanged.
		if(nuCode == null || !nuCode.equals(selectNuCode)){
			if(nuCode != null)selectNuCode = nuCode;
			permissions.clear();
			// New permissions can be added only for a nature user without children.
			boolean isAdd = !getSelectController().isExistChilds(nuCode);
			getAddAction().setEnabled(isAdd);
			getAdd2Action().setEnabled(isAdd);
			getAddButton().setEnabled(isAdd);
			for(String childCode : getSelectController().getNuSelectCodeList(nuCode)){
				try {
					// Each code's permissions are loaded once and stored in the select controller;
					// later selections reuse that data.
					if(getSelectController().isDataExists(childCode)){
						if(!getSelectController().isDataLoaded(childCode)){
							getSelectController().setData(childCode, loadPermissions(childCode));
						}
						for(NuPerm nuPerm : (List<NuPerm>) (List) getSelectController().getData(childCode)){
							permissions.add(nuPerm);
						}
					}
				} catch (DaoException e) {
					// A load failure for one code is printed and the loop goes on with the
					// remaining codes.
					e.printStackTrace();
				}
			}
			updateTable(0);
			getCenterPanel().revalidate();
			getCenterPanel().repaint();

			getNuRegPane().revalidate();
			getNuRegPane().repaint();
			
			setCursor(Cursor.getDefaultCursor());
		}
	}

	public boolean canClose() {
		boolean result = super.canClose();
		if(result){
			// Closing needs both the superclass check and the DAO update to succeed; the update is
			// skipped if the superclass refuses.
			result = getNuPermissionListDAO().update(getTaskParams(),getSelectController());
		}
		return result;
	}

	public void natureUserListChange(NatureUserListChangeEvent e) {
		updatePermissions(e.getNu());
	}

}
