/*
 * Shows a table of air-emission permission records for the task's nature users and regions, with a
 * pollutant panel for the selected record below it, and opens, adds, copies, deletes and prints
 * these records. Rows are NuPerm items kept in the shared permissions list. loadPermissions
 * refills that list from filtrKind, the startDate..endDate period and ownerNu, and the table model
 * reads the list directly. A selection loads the full record, its pollutants and its document,
 * then swaps in the matching lower panel. Drilling into child nature users pushes the current list
 * onto childStack and reloads, and going back pops it.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ColorConst;
import weldalin.common.ControlOrgan;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.AirParamsDlg;
import weldalin.common.view.FilterSetWindow;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.PeriodDlg;
import weldalin.common.view.RegionsPanel;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ToolBar;
import weldalin.common.view.Utils;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.permission.Document;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PermissionUnion;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NatureUserDlg;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.JMenuButton;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.section.Section;
import and.util.SortedList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The panel handles its own menu items and buttons, the region panel's "region" property, and
 * show/hide events from the editor panels it opens.
 */
public class PermissionListPanel extends TaskPanel implements ActionListener, PropertyChangeListener, TaskPanelListener {

	/**
	 * One table row, holding a permission, a nature user, or both. A row without a permission
	 * stands for a user with no record and gets notPermIcon. The print routines fill fullName,
	 * terrName, region and sum later, and the getters fall back to the permission while those are
	 * unset.
	 */
	public static class NuPerm implements Serializable, Comparable<NuPerm> {
		private static final long serialVersionUID 	= 1L;
		protected PermissionShort permission;
		/**
		 * Complete record for the row, loaded lazily. The selection listener fetches it once by id
		 * and stores it here, so selecting the same row again skips the lookup.
		 */
		protected PermissionShort fullPermission;
		INatureUser 	 natureUser;
		protected String  fullName;
		public  String terrName;
		/**
		 * Set by the print routines when the permission carries only a region code. When set, it
		 * takes precedence over the permission's own region in getRegionCode and getRegionName.
		 */
		protected Region  region;
		/**
		 * Total annual emission for the row's INN. Only printListPdv sets it, from index 0 of the
		 * emission map entry.
		 */
		private Double sum;
		
		public NuPerm(PermissionShort permission, INatureUser natureUser) {
			super();
			this.permission = permission;
			this.natureUser = natureUser;
		}
		
		public PermissionShort getPermission() {return permission;}
		public PermissionShort getFullPermission() {return fullPermission;}		
		public void setFullPermission(PermissionShort permission) {this.fullPermission = permission;}
	
		/**
		 * Prefers the user set on the row and falls back to the permission's user. Returns null
		 * only when both are missing.
		 */
		public INatureUser getNatureUser() {
			return natureUser != null ? natureUser :
				permission != null ? permission.getNatureUser() : null;
		}
		
		/**
		 * Region code used for sorting: the explicit region first, then the permission's code,
		 * else an empty string. This keeps compareTo from getting null out of this method.
		 */
		public String getRegionCode() {
			return  region != null ? region.getCode() :
				permission != null ? permission.getRegionCode() : "";
		}
		
		public String getRegionName() {
			return region != null ? region.getFullName() : 
				   permission != null && permission.getRegion() != null ? permission.getRegion().getFullName() : "";
		}

		/**
		 * Falls back to the user's short name while no full name has been loaded.
		 */
		public String getFullName() {
			return fullName != null ? fullName : getNatureUser().getName();
		}
		
		public String getTerrName() {return terrName;}
		
		@Override
		public int compareTo(NuPerm o) {
			return getRegionCode().compareTo(o.getRegionCode());
		}
				
		public Double getSum() {
			return sum;
		}		
	}
	
    protected static final Logger log = LoggerFactory.getLogger(PermissionListPanel.class);

	private static final long serialVersionUID 			= 1L;
	/**
	 * Action command strings. actionPerformed compares each incoming command against these, so
	 * every value must differ from the others and from commands the base class handles.
	 */
	private static final String SETTINGS_COMMAND 		= "settings";
	private static final String COPY_OTHERNU_COMMAND 	= "copy_othernu";
	private static final String COPY_PERMISSION_COMMAND = "copy_permission";
	private static final String COPY_NORM_COMMAND 		= "copy_norm";
	private static final String ADD_NORM_COMMAND 		= "add_norm";
	private final String CLOSE_CHILDS_COMMAND 			= "close_childs";
	private final String OPEN_CHILDS_COMMAND 			= "open_childs";
	
	private final String ALL_NU_COMMAND 				= "all_nu_command";
	private final String PERM_DENIAL_COMMAND 			= "perm_denial_command";
	private final String PERM_PERIOD_COMMAND	 		= "perm_period_command";
	private final String PERM_FEDERAL_COMMAND 			= "perm_federal_command";
	private final String PERM_NO_COMMAND 				= "perm_no_command";
	private final String PERM_OUTSTANDING_COMMAND 	 	= "perm_outstanding_command";
	private final String PERM_ACTIVE_COMMAND 	 		= "perm_active_command";
	private final String PERM_ALL_COMMAND 		 		= "perm_all_command";
	private final String PERM_ALL_PDV_COMMAND 		 	= "perm_all_pdv";
	private final String PERM_FEDERAL_PDV_COMMAND 		= "perm_federal_pdv";
	private final String PERM_NO_FEDERAL_PDV_COMMAND 	= "perm_no_federal_pdv";
	/**
	 * Property key under which saveProperties stores, and getJSplitPane reads, the vertical
	 * split's resize weight.
	 */
	private final String PERMISSION_LIST_DIVIDER 		= "PermissionList.divider";
	
	/**
	 * Editor panels opened from this list and not yet hidden. findChildPanel searches it,
	 * panelHide removes from it, and canClose walks it backwards.
	 */
	protected List<AbstractPermissionTaskPanel> permissionPanelList = new ArrayList<AbstractPermissionTaskPanel>();

	/**
	 * Values of filtrKind. loadPermissions, updateInfoLabel, printList and the table model's
	 * folder column switch on them, and actionPerformed maps the command strings onto them.
	 */
	protected static final int PERM_ALL  = 0;
	protected static final int PERM_ACTIVE   = 1;
	protected static final int PERM_OUTSTANDING = 2;
	protected static final int PERM_NO = 3;
	protected static final int PERM_PERIOD = 4;
	protected static final int PERM_DENIAL = 5;
	protected static final int ALL_NU = 6;
	protected static final int PERM_FEDERAL = 7;
	protected static final int PERM_ALL_PDV = 8;
	protected static final int PERM_FEDERAL_PDV = 9;
	protected static final int PERM_NO_FEDERAL_PDV = 10;
	
	/**
	 * Classpath folder of the report templates that the print routines load with getResource.
	 */
	private static final String TEMPLATES = "/weldalin/ecosafe/air/permission/template/";
	/**
	 * Permission for which filterWindow was built. showFilterWindow compares it by identity and
	 * drops the cached window when the current permission differs.
	 */
	private PermissionShort filterPermission;

	protected PermissionController controller;
	private JPanel topPanel;
	private JToolBar toolBar;
	private Action addAction;
	private Action delAction;
	private Action editAction;
	private Action findAction;
	private Action copyAction;
	private Action documentAction;
	private Action periodAction;
	protected Action add2Action;
	private Action copyToOtherNuAction;
	private Action nuAction;
	protected JTableExt permissionsTable;
	private TableModel permissionsModel;
	private JPanel centerPanel;
	private FindPanel findPanel;
	protected JSplitPane jSplitPane;
	protected JPanel permissionsPanel;
	private JPanel bottomPanel;
	private JPanel docPanel;
	private JPanel legendPanel;
	private JPanel pollutantsPanel;
	private AbstractPollPanel pollPanel;
	protected AbstractPollPanel poll2Panel; 
	private AbstractPollPanel poll1Panel;
	private PermissionUnionPollPanel pollUnionPanel;
	private JMenuBar menuBar;
	private JMenu serviceMenu;
	private JMenu selectionMenu;
	private JPopupMenu addMenu;

	private JTextField zDateField;
	private JTextField zNumField;
	private JTextField inDateField;
	private JTextField inNumField;
	private JTextField outDateField;
	private JTextField outNumField;
	private JTextField actionField;
	private JTextField descrField;
	private JButton clearButton;
	private JButton selectionButton;
	private Icon notPermIcon;
	private Icon notWorkingIcon;
	private Icon beforeWorkingIcon;
	private Icon workingIcon;
	
	/**
	 * Reporting period. The main constructor sets it to the task year and selectPeriod replaces
	 * it. The date-based loaders, the reports and the status icon column all compare against these
	 * two dates.
	 */
	protected Date startDate;
	protected Date endDate;
	
	/**
	 * Active filter kind. Only setFiltrKind changes it, and that method also resets the drill-down
	 * and reloads.
	 */
	protected	int filtrKind = PERM_ALL;
	private   	Region   currentRegion;
	/**
	 * Drill-down history. Each entry keeps the parent user whose children were opened, together
	 * with the row list shown before, so closeChilds can restore it without a query.
	 */
	protected 	List<BackItem> childStack = new ArrayList<BackItem>(); 
	/**
	 * User whose children are being listed. Its id goes as the owner argument to the user-list
	 * queries in loadPermissions. It starts as the task's user and follows pushParent and
	 * closeChilds.
	 */
	protected 	INatureUser ownerNu;
	protected  	boolean showRegions = true;
	protected  	boolean editable;
	private		Icon folderIcon;
	private 	JLabel infoLabel;
	private 	JMenuButton addButton;
	private 	PermissionBaseAction copyNormAction;
	private 	PermissionBaseAction addNormAction;
	Inventory inventory = null;
	private 	PermissionBaseAction filterAction;
	private  	JTextField docTypeField;
	private 	PermissionBaseAction addONV3Action;
	protected	PermissionShort selPermission;
	private	 	PermissionBaseAction addONV1Action;
	private 	PermissionBaseAction addONV2Action;
	private 	PermissionBaseAction add776Action;
	private 	PermissionBaseAction legendWindowAction;
	private 	JFrame legendWindow;
	private 	JPanel legendZVPanel;
	private 	FilterSetWindow filterWindow;
	private 	JToggleButton filterButton;
	private 	Section docSection;
	/**
	 * When true, the table renderer paints rows of non-editable permissions in red.
	 */
	private 	boolean checkEditable;
	
	public PermissionListPanel(TaskView parent) throws DaoException {
		super(parent);
	}
	
	/**
	 * Takes the controller from the parent view. The cast throws ClassCastException if that
	 * controller is not a PermissionController.
	 */
	public PermissionListPanel(TaskView parent, boolean claim) throws DaoException {
		this(parent, (PermissionController)parent.getController(), claim);
	}

	public PermissionListPanel(TaskView parent, PermissionController controller, boolean claim) throws DaoException {
		this(parent, controller, false, claim);
	}
	
	public PermissionListPanel(TaskView parent, PermissionController controller, 
			boolean showRegions, boolean claim) throws DaoException {
		this(parent,controller,false,claim,true);
	}
	
	public PermissionListPanel(TaskView parent, PermissionController controller,
			boolean showRegions, boolean claim, boolean editable, Inventory inventory) throws DaoException {
		this(parent,null,controller,false,claim,editable);
		this.inventory = inventory;
	}
	
	public PermissionListPanel(TaskView parent, PermissionController controller, 
			boolean showRegions, boolean claim, boolean editable) throws DaoException {
		this(parent,null,controller,false,claim,editable);
	}
	
	public PermissionListPanel(TaskView parent, PermissionController controller, 
			boolean showRegions, boolean claim, boolean editable, PermissionShort selPermission) throws DaoException {
		this(parent,null,controller,false,claim,editable,selPermission);
	}

	public PermissionListPanel(TaskView parent, TaskParams params,
			PermissionController controller, boolean showRegions, boolean claim, boolean editable) throws DaoException {
			this(parent,params,controller,false,claim,editable,null);
	}
	
	/**
	 * The full constructors end here. Fields must be set before loadPermissions and initialize
	 * run, because both read controller, params, filtrKind, selPermission and the period.
	 */
	public PermissionListPanel(TaskView parent, TaskParams params,
			PermissionController controller, boolean showRegions, boolean claim, boolean editable, PermissionShort selPermission) throws DaoException {
		super(parent);
		// Without explicit params, the params already set by the base constructor stay in use. The
		// period below is computed from whichever params are current.
		if(params != null) {
			this.params = params;
		}
		this.claim = claim;
		this.editable = editable;
		this.controller = controller;
		this.showRegions = showRegions;
		this.selPermission = selPermission;
		ownerNu = getNatureUser();
		// The default period covers the task year, from January 1 through December 31 of
		// params.getYear().
		Calendar c = Calendar.getInstance();
		c.set(this.params.getYear(), Calendar.JANUARY, 1);
		startDate = c.getTime();
		c.set(this.params.getYear(), Calendar.DECEMBER, 31);
		endDate = c.getTime();
		// Rows are loaded only when a controller was supplied.
		if(getController() != null) {
			loadPermissions();
		}
		initialize();
	}
	
	public boolean isShowRegions() {return showRegions;}
	
	public void setInventory(Inventory inventory) {
		this.inventory  = inventory;
	}
	
	@Override
	public boolean isEditable() {
		if(super.isEditable() && editable) return true;
		return false;
	}
		
	public String getTitle() {
		return "Разрешения на выброс ЗВ в атмосферу";
	}
	
	/**
	 * Opens the nature-user dialog for the selected row's user, reloaded in full by id. Nothing
	 * opens when no row is selected or the lookup fails. After OK, the permission gets the edited
	 * user, ownerNu is reloaded and the add menu is rebuilt, because the add menu depends on the
	 * owner's category.
	 */
	protected void editNu() {
		NuPerm permission = getSelectedPermission();
		NatureUser natureUser = null;
		if(permission != null) {
			INatureUser nu = permission.getNatureUser();
			if(nu != null) {
				try {
					natureUser = getController().getNatureUserController().findNatureUser(nu.getId());
				} catch (ServiceLocatorException e) {
					showError(e);
				}
			}
		}
		if(natureUser == null) return;
		NatureUserDlg dlg;
		// The dialog is parented on the enclosing window. The code treats that window as a Frame
		// or, otherwise, a Dialog.
		Window w = SwingUtilities.getWindowAncestor(this);
		if( w instanceof Frame ) {
			dlg = new NatureUserDlg((Frame)w, natureUser, getTaskView().getTaskShell());
		} else {
			dlg = new NatureUserDlg((Dialog)w, natureUser, getTaskView().getTaskShell());

		}
		dlg.setEditable(isEditable());
		dlg.setPos(61);
		dlg.setVisible(true);
		if(dlg.isOk()) {
			NatureUser nu = dlg.getNatureUser();
			if(permission.getPermission() != null)
				permission.getPermission().setNatureUser(nu);
			try {
				ownerNu = getController().getNatureUserController().findNatureUser(ownerNu.getId());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			updateAddMenu();
		}
			
	}
	
	/**
	 * Rebuilds permissions for filtrKind, always assigning a new list. Old list objects therefore
	 * stay unchanged, which closeChilds relies on for the lists saved in childStack. The wait
	 * cursor is reset to the default in finally, even when a query fails.
	 */
	protected void loadPermissions() throws DaoException {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			permissions = new ArrayList<NuPerm>();
			// All records for the task's user code and regions. The two trailing nulls leave the
			// date range open.
			if(filtrKind == PERM_ALL) {
				List<PermissionShort> list = 
									getController().getPermissionShortList(
										 getTaskParams().getNuCode(),getTaskParams().getRegionCodes(),
										 getTaskParams().isIncludeChildReg(), null, null);
				for(PermissionShort p:list){
					permissions.add(new NuPerm(p,p.getNatureUser()));
				}
			} else if(filtrKind == PERM_ACTIVE) {
				loadActivePermissions();
			} else if(filtrKind == PERM_OUTSTANDING) {
				List<PermissionShort> list = 
								getController().getPermissionShortList(
									 getTaskParams().getNuCode(),getTaskParams().getRegionCodes(),
									 getTaskParams().isIncludeChildReg(), startDate);
				for(PermissionShort p:list){
					permissions.add(new NuPerm(p,p.getNatureUser()));
				}				
			} else if(filtrKind == PERM_PERIOD) {
				loadPermissionsByPeriod();
			} else if(filtrKind == PERM_FEDERAL) {
				loadPermissionsFederal(true);
			} else if(filtrKind == PERM_DENIAL) {
				List<PermissionShort> list = 
						getController().getPermissionsDenial(
								 getTaskParams().getNuCode(),getTaskParams().getRegionCodes(),
								 getTaskParams().isIncludeChildReg());
				for(PermissionShort p:list){
					permissions.add(new NuPerm(p,p.getNatureUser()));
				}
			} else if(filtrKind == ALL_NU) {
				try {
					if(childStack.size() == 0) {
						// Used as a set of user codes that already have a record. The second loop
						// checks user ids against it, so a user whose id appears here gets no
						// extra bare row.
						Map<String,INatureUser> map = new HashMap<String, INatureUser>();
						List<PermissionShort> list = 
											getController().getPermissionShortList(
												 getTaskParams().getNuCode(),getTaskParams().getRegionCodes(),
												 getTaskParams().isIncludeChildReg(), null,null);
						for(PermissionShort p:list){
							permissions.add(new NuPerm(p,p.getNatureUser()));
							map.put(p.getNuCode(), null);
						}
						List<INatureUser> nuList = getController().getNatureUserController().
				                getINatureUserList(getTaskParams().getRegionCodes(),
				                getTaskParams().isIncludeChildReg(), getNuOwnerId());
						for(INatureUser nu:nuList) {
							if(!map.containsKey(nu.getId())) {
								permissions.add(new NuPerm(null,nu));
							}
						}
					} else {
						List<INatureUser> nuList = getController().getNatureUserController().
								                getINatureUserList(getTaskParams().getRegionCodes(),
								                getTaskParams().isIncludeChildReg(), getNuOwnerId());
						for(INatureUser nu:nuList) {
							List<PermissionShort> list = 
									getController().getPermissionShortList(
											nu.getId(), getTaskParams().getRegionCodes(),
											getTaskParams().isIncludeChildReg(),null,null);
							if(list.size() > 0) {
								for(PermissionShort p :list) {
									permissions.add(new NuPerm(p,nu));
								}
							} else {
								permissions.add(new NuPerm(null,nu));
							}
						}						
					}
				} catch (WeldalinException e) {
					// Lookup failures are rewrapped as DaoException, so callers of loadPermissions
					// handle a single exception type.
					throw new DaoException(e);
				} catch (ServiceLocatorException e) {
					throw new DaoException(e);
				}								
			} else if(filtrKind == PERM_NO) {
				Map<String,INatureUser> map = new HashMap<String, INatureUser>();
				List<String> list = 
						getController().getPermissionNuCodes(							
								getTaskParams().getRegionCodes(),
								getTaskParams().isIncludeChildReg());
				for(String nuCode:list){
					map.put(nuCode, null);
				}
				try {
					List<INatureUser> nuList = getController().getNatureUserController().getINatureUserList(
							getTaskParams().getRegionCodes(),
							getTaskParams().isIncludeChildReg(), getNuOwnerId());
					for(INatureUser nu:nuList) {
						if(!map.containsKey(nu.getId())) {
							permissions.add(new NuPerm(null,nu));
							
						}
					}
				} catch (WeldalinException e) {
					throw new DaoException(e);
				} catch (ServiceLocatorException e) {
					throw new DaoException(e);
				}								
			} else if(filtrKind == PERM_ALL_PDV) {
				loadActivePermissions();
				filtrByPdv();
			} else if(filtrKind == PERM_FEDERAL_PDV) {
				loadActivePermissions(true);
				filtrByPdv();
			} else if(filtrKind == PERM_NO_FEDERAL_PDV) {
				loadActivePermissions(false);
				filtrByPdv();
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Selects column 2 of the first row whose permission id matches and returns true, or returns
	 * false when no row matches. The list index is used as the table row.
	 */
	public boolean selectPermission(PermissionShort selPermission) {
		int row = 0;
		for(NuPerm item:permissions) {
			if(item.permission.getId() == selPermission.getId()) {
				getPermissionsTable().changeSelection(row, 2, false, false);
				getPermissionsTable().revalidate();
				getPermissionsTable().repaint();
				return true;
			}			
			row++;
		}
		return false;
	}
	
	/**
	 * Removes rows whose user is missing, or whose INN is not a key of the emission map. Only
	 * users above the threshold remain, and each of them keeps all of its rows.
	 */
	private void filtrByPdv() throws DaoException {
		Map<String,double[]> map = getEmissionPdvMap();
		Iterator<NuPerm> it = permissions.iterator();
		while(it.hasNext()) {
			NuPerm perm = it.next();
			if(perm.natureUser == null || !map.containsKey(perm.natureUser.getInn())) {
				it.remove();
			}
		}
	}
	
	/**
	 * Sums annual emissions per INN over all current rows. Index 0 holds the total and index 1 the
	 * part from danger classes 1 and 2. Each pollutant contributes its VsvY when positive,
	 * otherwise its PdvY. Rows without a user get one looked up by the permission's code, and rows
	 * still without one are skipped. Several permissions of the same INN add into one array.
	 */
	protected Map<String,double[]> getEmissionPdvMap() throws DaoException {
		Map<String,double[]> map = new HashMap<String, double[]>();
		for(NuPerm nuPerm:permissions) {
			if(nuPerm.natureUser == null) {
				try {
					nuPerm.natureUser = getController().getNatureUserController().
							findINatureUser(nuPerm.permission.getNuCode());
				} catch (ServiceLocatorException e) {
					throw new DaoException(e);
				}
			}
			if(nuPerm.natureUser == null) continue;
			String inn = nuPerm.natureUser.getInn();
			double[] pdv = map.get(inn);
			if(pdv == null) {
				pdv = new double[2];
				map.put(inn, pdv);
			}
			List<IPermissionPollutant> polls = controller.getPollutants(nuPerm.permission.getId(),nuPerm.permission.getVersion());
			for(IPermissionPollutant p:polls) {
				pdv[0] += p.getVsvY() > 0 ? p.getVsvY() : p.getPdvY();
				if(p.getDangerClass() == 1 || p.getDangerClass() == 2) {
					pdv[1] += p.getVsvY() > 0 ? p.getVsvY() : p.getPdvY();
				}
			}
		}
		// Drops INNs with a total of 10 or less, unless they have class 1 or 2 emissions and a
		// total above 1. Examples: total 8 with class sum 0 is dropped; total 8 with class sum 3
		// is kept; total 0.8 with class sum 0.8 is dropped; total 12 is kept whatever its class
		// sum.
		Iterator<String> it = map.keySet().iterator();
		while(it.hasNext()) {
			String inn = it.next();
			double[] pdv = map.get(inn);
			if(pdv[0] <= 10 && (pdv[1] == 0 || pdv[0] <= 1)) {
				it.remove();
			}
		}
		return map;
	}

	/**
	 * Active records are those returned by the list query bounded by startDate and endDate.
	 */
	private void loadActivePermissions() throws DaoException {
		List<PermissionShort> list = 
							getController().getPermissionShortList(
								 getTaskParams().getNuCode(),getTaskParams().getRegionCodes(),
								 getTaskParams().isIncludeChildReg(), startDate, endDate);
		for(PermissionShort p:list){
			permissions.add(new NuPerm(p,p.getNatureUser()));
		}		
	}
	
	/**
	 * Runs the same query as above, then keeps rows whose user's hasAttribute(10) equals federal.
	 * Users that arrive as NatureUser objects are put into the map. Other users are looked up by
	 * code for each of their permissions. Rows whose user cannot be resolved are dropped.
	 */
	private void loadActivePermissions(boolean federal) throws DaoException {
		List<PermissionShort> list = 
							getController().getPermissionShortList(
								 getTaskParams().getNuCode(),getTaskParams().getRegionCodes(),
								 getTaskParams().isIncludeChildReg(), startDate, endDate);
		Map<String,NatureUser> map = new HashMap<String,NatureUser>();
		for(PermissionShort p:list){
			NatureUser nu = map.get(p.getNuCode());
			if(nu == null) {
				if(p.getNatureUser() instanceof NatureUser) {
					nu = (NatureUser)p.getNatureUser();
					map.put(nu.getId(), nu);
				} else { 
					try {
						nu = getController().getNatureUserController().
								findNatureUser(p.getNuCode());
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
				}				
			}
			if(nu != null && nu.hasAttribute(10) == federal) {
				permissions.add(new NuPerm(p,p.getNatureUser()));
			}
		}		
	}
	
	/**
	 * Same attribute split as the method above, but starting from getPermissionsByDate for the
	 * period. The only caller passes true.
	 */
	private void loadPermissionsFederal(boolean federal) throws DaoException {
		List<PermissionShort> list = 
							getController().getPermissionsByDate(
								 getTaskParams().getNuCode(),getTaskParams().getRegionCodes(),
								 getTaskParams().isIncludeChildReg(), startDate, endDate);
		Map<String,NatureUser> map = new HashMap<String,NatureUser>();
		for(PermissionShort p:list){
			NatureUser nu = map.get(p.getNuCode());
			if(nu == null) {
				if(p.getNatureUser() instanceof NatureUser) {
					nu = (NatureUser)p.getNatureUser();
					map.put(nu.getId(), nu);
				} else { 
					try {
						nu = getController().getNatureUserController().
								findNatureUser(p.getNuCode());
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
				}				
			}
			if(nu != null && nu.hasAttribute(10) == federal) {
				permissions.add(new NuPerm(p,p.getNatureUser()));
			}
		}		
	}

	/**
	 * Records that getPermissionsByDate returns for the period, each wrapped with its own user
	 * (PERM_PERIOD).
	 */
	private void loadPermissionsByPeriod() throws DaoException {
		List<PermissionShort> list = 
							getController().getPermissionsByDate(
								 getTaskParams().getNuCode(),getTaskParams().getRegionCodes(),
								 getTaskParams().isIncludeChildReg(), startDate, endDate);
		for(PermissionShort p:list){
			permissions.add(new NuPerm(p,p.getNatureUser()));
		}		
	}
	
	/**
	 * Owner id for the user-list queries, or null when no owner user is set.
	 */
	protected String getNuOwnerId() {
		return ownerNu != null ? ownerNu.getId() : null;
	}
	
	protected PermissionController getController(){return controller;}
	
	// NuPerm
	protected List<NuPerm> permissions;

	/**
	 * Builds the UI after the first load. Icons come first because the legend and the table model
	 * use them. When rows exist, the record passed to the constructor is selected, or row 0 when
	 * it is absent or not found. Action states are refreshed last.
	 */
	protected void initialize() {
		folderIcon = EcoResources.getInstance().getIcon("folder.png");
		notPermIcon = PermissionResources.getInstance().getIcon("no_perm.png");
		notWorkingIcon = PermissionResources.getInstance().getIcon("notworking_perm.gif");
		beforeWorkingIcon = PermissionResources.getInstance().getIcon("before_working_perm.gif");
		workingIcon = PermissionResources.getInstance().getIcon("working_perm.gif");
		setSize(1000, 700);
		setLayout(new BorderLayout());
		// Set before the table is created, so non-editable records are red from the first paint.
		setCheckEditable(true);
		add(getTopPanel(), BorderLayout.NORTH);
		add(createStatusPanel(), BorderLayout.SOUTH);
		try {
			add(getMainPanel(), BorderLayout.CENTER);
		} catch (ServiceLocatorException e) {
			showError(e);
		}
		if(permissions.size() > 0) {
			if(selPermission == null) {
				getPermissionsTable().changeSelection(0, 0, false, false);				
			} else {
				if(!selectPermission(selPermission)) {
					getPermissionsTable().changeSelection(0, 0, false, false);				
				}				
			}
		}
		updateActions();
	}

	/**
	 * Places a region tree left of the center panel only when several regions are selected and
	 * showRegions is set. Region changes then come back through propertyChange.
	 */
	protected Component getMainPanel() throws ServiceLocatorException {
		RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);
		RegionsPanel regionPanel = new RegionsPanel(getController().getRegionController(), regList); 
		if(regionPanel.isManyRegions() && showRegions) {
			regionPanel.addPropertyChangeListener("region", this);
			JSplitPane splitPane = new JSplitPane();
			splitPane.setLeftComponent(regionPanel);
			splitPane.setRightComponent(getCenterPanel());
			splitPane.setDividerSize(4);
			splitPane.setDividerLocation(160);
			return splitPane;
		}
		return getCenterPanel(); 
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if("region".equals(evt.getPropertyName()))
			setCurrentRegion((Region)evt.getNewValue());
	}

	/**
	 * Reloads for one chosen region. A null region, or the region already current, does nothing.
	 * The previous cursor type is saved and restored, so an outer wait cursor is not reset to the
	 * default.
	 */
	protected void setCurrentRegion(Region region) {
		if(currentRegion == null || !currentRegion.equals(region)) {
			int oldCursor = getCursor().getType();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));			
			try {
				currentRegion = region;
				if(currentRegion != null) {
					String[] regions = new String[]{currentRegion.getCode()};
					try {
						// regionList and params are replaced, keeping the include-child flag,
						// year, period and user code, so loadPermissions and later dialogs use
						// only the chosen region.
						regionList = getController().getRegionController().createRegionList(regions, regionList.isIncludingChild());
						params = new TaskParams(regions, regionList.isIncludingChild(), 
								params.getYear(), params.getPeriod(), params.getNuCode());
						try {
							loadPermissions();
						} catch (DaoException e1) {
							showError(e1);
						}
						updateTable(0);
					} catch (WeldalinException e) {
						showError(e);
					} catch (ServiceLocatorException e) {
						showError(e);
					}
				}
			}finally{
				setCursor(Cursor.getPredefinedCursor(oldCursor));
			}
		}
	}
	
	/**
	 * Sets action states from the selection. Delete needs an editable panel and a row; edit needs
	 * a row; document needs a row outside claim mode. The drill-down button needs a selected user
	 * with children, and the back button a non-empty childStack. The status bar shows the row
	 * count.
	 */
	protected void updateActions(){
		int row = getPermissionsTable().getSelectedRow();
		getDelAction().setEnabled(isEditable() && row >= 0);
		getEditAction().setEnabled(row >= 0);
		getDocumentAction().setEnabled(row >= 0 && !isClaim());
		NuPerm np = getSelectedPermission();
		// Fills a row's missing user from its permission code before the children flag is read
		// below.
		updateNatureUser(np);
		boolean b = np != null && np.getNatureUser().isExistsChilds();
		openChildButton.setEnabled(b);
		closeChildButton.setEnabled(childStack.size() > 0);
		String s = "Всего записей: "+ (permissions != null ? permissions.size():" ");
		getCountLabel().setText(s);		
	}
	
	/**
	 * The menu bar is built once. The print menu is left out in claim mode, and the service menu's
	 * content is fixed by the editable state at that moment.
	 */
	public JMenuBar getJMenuBar()  {
		if (menuBar == null)  {
    	    menuBar = new JMenuBar();
    	    menuBar.add(getServiceMenu());
    	    if(!isClaim()) {
    	    	JMenu printMenu = new JMenu("Печать");
    	    	printMenu.add(createPrintListItem());
    	    	printMenu.add(createPrintListByRegItem());
    	    	printMenu.add(createPrintInfoItem());
    	    	printMenu.addSeparator();
    	    	printMenu.add(createPrintActBlankItem());
    	    	printMenu.add(createPrintJournalBlankItem());
    	    	printMenu.add(createPrintPayListItem());
    	    	printMenu.add(createPrintListPdvItem());
        	    menuBar.add(printMenu);	    	    		
    	    }
    	    menuBar.add(getHelpMenu());
    	}
    	return menuBar;
	}
	
    /**
     * Add, copy and delete appear only in editable mode, and the settings item likewise. The norm
     * copy item also needs an inventory with a positive year.
     */
    private JMenu getServiceMenu() {
    	if (serviceMenu == null) {
    	    serviceMenu = new JMenu("Сервис");
    	    serviceMenu.add(getEditAction());
    	    if(isEditable()) {
        	    serviceMenu.add(getAddAction());
        	    serviceMenu.add(getAdd2Action());
        	    serviceMenu.add(getDelAction());
        	    serviceMenu.add(getCopyAction());
        	    serviceMenu.add(getCopyToOtherNuAction());
    	    }
    	    // copyNorm writes into this inventory, so the item is offered only when one is set.
    	    if(inventory != null && inventory.getYear() > 0) {
        	    serviceMenu.add(getCopyNormAction());
    	    }
    	    serviceMenu.addSeparator();
    	    serviceMenu.add(getFindAction());
    	    serviceMenu.addSeparator();
    	    serviceMenu.add(getSelectionMenu());
    	    serviceMenu.add(getPeriodAction());
    	    serviceMenu.add(getDocumentAction());
    	    if(isEditable()){
    	    	serviceMenu.addSeparator();
    		     JMenuItem item5 = new JMenuItem("Настройки...");
    		     item5.setActionCommand(SETTINGS_COMMAND);
    		     item5.addActionListener(this);
    		     serviceMenu.add(item5);    		    
    	    }
    	}
    	return serviceMenu;
    }
	
    private Action getCopyNormAction() {
    	if(copyNormAction == null) {
    		copyNormAction =  new PermissionBaseAction(COPY_NORM_COMMAND, this);
    	}
		return copyNormAction;
	}
    
    private Action getAddNormAction() {
    	if(addNormAction == null) {
    		addNormAction =  new PermissionBaseAction(ADD_NORM_COMMAND, this);
    	}
		return addNormAction;
	}
    
	protected JPanel getTopPanel() {
		if(topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * Info strip across the top. Its label is created here and filled by updateInfoLabel, which
	 * updateTable calls again after each reload.
	 */
	protected JPanel createInfoPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		panel.setLayout(new GridBagLayout());
		GridBagConstraints  gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(2, 8, 1, 8);
		gridBagConstraints.weighty = 0.1D;
		gridBagConstraints.weightx = 0.1D;
		infoLabel = new JLabel();
		panel.add(infoLabel, gridBagConstraints);
		updateInfoLabel();
		return panel;
	}
	
	/**
	 * Status text: the user's name, the selected region names, the period, then a phrase naming
	 * the active filter kind. Parts that are empty are left out, apart from the period.
	 */
	private void updateInfoLabel() {
		String text = "";
		if(getNatureUser() != null) {
			text = getNuText();
		}
		String regions = getRegionsList().getRegionsName(", ");
		if(regions != null && regions.length() > 0) {
			if(text.length() > 0) {
				text += "  ";
			}
			text += regions;
		}
		text += " "+Utils.getPeriodStr(startDate, endDate);
		
		String s = "";
		switch(filtrKind) {
		case PERM_ALL: s = ", все разрешительные докумнты"; break;
		case PERM_ACTIVE: s = ", действующие разрешительные документы"; break;
		case PERM_OUTSTANDING: s = ", просроченные разрешительные документы"; break;
		case PERM_NO: s = ", природопользователи без разрешительных документов"; break;
		case PERM_PERIOD: s = ", выданные за период разрешительного документа"; break;
		case PERM_DENIAL: s = ", отказы в разрешительном документе"; break;
		case ALL_NU: s = ", все природопользователи"; break;
		case PERM_FEDERAL: s = ", выданные за период разрешения (по объектам федерального контроля)"; break;
		case PERM_ALL_PDV: s = ", имеющие ПДВ"; break;
		case PERM_FEDERAL_PDV: s = ", имеющие ПДВ (по объектам федерального контроля)"; break;
		case PERM_NO_FEDERAL_PDV: s = ", имеющие ПДВ (по объектам не федерального контроля)"; break;
		}
		
		text += s;
		
		infoLabel.setText(text);
	}

	protected JPanel getCenterPanel() {
		if(centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getJSplitPane(),BorderLayout.CENTER);
		}
		return centerPanel;
	}
	
	/**
	 * Vertical split with the record table on top and the pollutant area below. The resize weight
	 * is restored from the shell's saved properties.
	 */
	protected JSplitPane getJSplitPane() {
		if(jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setDividerSize(4);
			double pos = getTaskView().getTaskShell().getProperty(PERMISSION_LIST_DIVIDER, 0.3D);
			// A stored weight above 1 is replaced by 0.3: a stored 1.5 becomes 0.3, while a stored
			// 0.45 is used as is.
			jSplitPane.setResizeWeight(pos > 1 ? 0.3D : pos);
			jSplitPane.setTopComponent(getPermissionsPanel());
			jSplitPane.setBottomComponent(getPollutantsPanel());
		}
		return jSplitPane;
	}
	
	/**
	 * Stores the resize weight rather than a pixel position, so the proportion comes back on the
	 * next open.
	 */
	@Override
	public void saveProperties() {
		getTaskView().getTaskShell().setProperty(PERMISSION_LIST_DIVIDER, jSplitPane.getResizeWeight());
		super.saveProperties();
	}
	
	protected JPanel getPermissionsPanel() {
		if(permissionsPanel == null) {
			permissionsPanel = new JPanel();
			permissionsPanel.setLayout(new BorderLayout());
			permissionsPanel.add(new ScrollPane(getPermissionsTable()), BorderLayout.CENTER);
			permissionsPanel.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return permissionsPanel;
	}
	
	private JPanel getBottomPanel() {
		if(bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());
			bottomPanel.add(getDocSection(), BorderLayout.CENTER);
			bottomPanel.add(getLegendPanel(), BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	/**
	 * Collapsible section holding the document fields. It is created with its second flag set to
	 * false.
	 */
	private JPanel getDocSection() {
		if(docSection == null) {
			docSection = new Section("Дополнительно", false);
			docSection.getClientPanel().add(getDocPanel(), BorderLayout.CENTER);
		}
		return docSection;
	}

	/**
	 * Read-only document fields laid out on a four-row grid. updateDoc fills them for the selected
	 * record. The widths array gives starting widths for the nine grid columns of label/field
	 * pairs and the clear button.
	 */
	private JPanel getDocPanel() {
		if(docPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			int[] w = {80,80,30,80,80,80,30,80,80};
			layout.columnWidths = w;
			docPanel = new JPanel(layout);
			zDateField = new JTextField();
			zDateField.setEditable(false);
			zNumField = new JTextField();
			zNumField.setEditable(false);
			inDateField = new JTextField();
			inDateField.setEditable(false);
			inNumField = new JTextField();
			inNumField.setEditable(false);
			outDateField = new JTextField();
			outDateField.setEditable(false);
			outNumField = new JTextField();
			outNumField.setEditable(false);
			actionField = new JTextField();
			actionField.setEditable(false);
			descrField = new JTextField();
			descrField.setEditable(false);
			clearButton = new JButton( " Очистить ");
			// Clear detaches the document: it sets the record's document id to 0 and saves the
			// record, then updateDoc empties the fields because the id is now 0. A save error is
			// only printed.
			clearButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					NuPerm nuPerm = getSelectedPermission();
					PermissionShort p = nuPerm.permission;
					if(p != null) {
						p.setIdDoc(0);
						try {
							getController().updateDoc(p);
						} catch (DaoException e1) {
							e1.printStackTrace();
						}
						updateDoc(p);
					}
				}
			});
			GridBagConstraints constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			docPanel.add(new JLabel("Заявление от"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			docPanel.add(zDateField, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridx = 2;
			docPanel.add(new JLabel("№"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 3;
			docPanel.add(zNumField, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridx = 4;
			docPanel.add(new JLabel("Входящий от"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 5;
			docPanel.add(inDateField, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridx = 6;
			docPanel.add(new JLabel("№"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 7;
			docPanel.add(inNumField, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridx = 8;
			constraint.weightx = 0.1;
			docPanel.add(clearButton, constraint);
			
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridy = 1;
			docPanel.add(new JLabel("Исходящий от"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridy = 1;
			docPanel.add(outDateField, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridx = 2;
			constraint.gridy = 1;
			docPanel.add(new JLabel("№"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 3;
			constraint.gridy = 1;
			docPanel.add(outNumField, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridx = 4;
			constraint.gridy = 1;
			docPanel.add(new JLabel("Действие"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridwidth = 3;
			constraint.gridx = 5;
			constraint.gridy = 1;
			docPanel.add(actionField, constraint);
			
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridy = 2;
			docPanel.add(new JLabel("Тип документа"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridwidth = 7;
			constraint.gridx = 1;
			constraint.gridy = 2;
			docPanel.add(getDocTypeField(), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridy = 3;
			docPanel.add(new JLabel("Примечание"), constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 2, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridwidth = 7;
			constraint.gridx = 1;
			constraint.gridy = 3;
			docPanel.add(descrField, constraint);
		}
		return docPanel;
	}

	/**
	 * Shown disabled and filled by setPermission with the record's document type name.
	 */
	private JTextField getDocTypeField() {
		if(docTypeField ==  null) {
			docTypeField = new JTextField();
			docTypeField.setEnabled(false);
		}
		return docTypeField;
	}

	/**
	 * Legend for the four status icons drawn in the kind column of the table.
	 */
	private JPanel getLegendPanel() {
		if(legendPanel == null) {
			legendPanel = new JPanel(new GridBagLayout());
			legendPanel.setBorder(BorderFactory.createTitledBorder("Легенда"));
			GridBagConstraints constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 4, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			JLabel label1 = new JLabel("- разрешения действующие в указанном периоде", workingIcon, SwingConstants.TRAILING);
			legendPanel.add(label1, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 10, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridx = 1;
			JLabel label2 = new JLabel("- разрешения срок действия которых еще не начался", beforeWorkingIcon, SwingConstants.TRAILING);
			legendPanel.add(label2, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 4, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridy = 1;
			JLabel label3 = new JLabel("- просроченные разрешения", notWorkingIcon, SwingConstants.TRAILING);
			legendPanel.add(label3, constraint);
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(2, 10, 2, 2);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridy = 1;
			constraint.gridx = 1;
			constraint.weightx = 0.1;
			constraint.weighty = 0.1;
			JLabel label4 = new JLabel("- разрешение отсутствует", notPermIcon, SwingConstants.TRAILING);
			legendPanel.add(label4, constraint);
		}
		return legendPanel;
	}

	protected JPanel getPollutantsPanel() {
		if(pollutantsPanel == null) {
			pollutantsPanel = new JPanel();
			pollutantsPanel.setLayout(new BorderLayout());
		}
		return pollutantsPanel;
	}

	/**
	 * Pollutant panels created lazily, one per record family. setPermission picks one and swaps it
	 * into pollutantsPanel.
	 */
	private AbstractPollPanel getPoll1Panel() {
		if(poll1Panel == null) {
			poll1Panel = new PermissionPollPanel(
					getTaskView(), null, null, getInventoryController(),false);
		}
		return poll1Panel;
	}
	
	/**
	 * Panel currently shown in the pollutant area. It stays null until a record has been selected.
	 */
	private AbstractPollPanel getPollPanel() {
		return pollPanel;
	}
	
	protected AbstractPollPanel getPoll2Panel() {
		if(poll2Panel == null) {
			poll2Panel = new Permission2PollPanel(
					getTaskView(), null, null, getInventoryController(),false);
		}
		return poll2Panel;
	}
	
	protected AbstractPollPanel getPollUnionPanel() {
		if(pollUnionPanel == null) {
			pollUnionPanel = new PermissionUnionPollPanel(
					getTaskView(), null, null, getInventoryController(),false);
		}
		return pollUnionPanel;
	}
	
	/**
	 * Null when the panel has no controller. The pollutant panels receive this value when created.
	 */
	protected InventoryController getInventoryController() {
		return  getController() != null ? getController().getInventoryController() : null;
	}
	
	/**
	 * Toolbar built once. Drill-down buttons come first. Edit, add and delete appear only with a
	 * controller, and add and delete only in editable mode. Find, selection, period, filter,
	 * document and legend always appear.
	 */
	protected JToolBar getToolBar() {
		if(toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);
			openChildButton = new JButton(EcoResources.getInstance().getIcon("down_nav.gif"));
			openChildButton.setActionCommand(OPEN_CHILDS_COMMAND);
			openChildButton.addActionListener(this);
			closeChildButton = new JButton(EcoResources.getInstance().getIcon("up_nav.gif"));
			closeChildButton.setActionCommand(CLOSE_CHILDS_COMMAND);
			closeChildButton.addActionListener(this);
			toolBar.add(openChildButton);
			toolBar.add(closeChildButton);
			toolBar.addSeparator();
			toolBar.add(getNuAction());
			toolBar.addSeparator();
			if(getController() != null) {
				toolBar.add(getEditAction());
				if(isEditable()) {
					toolBar.add(getAddButton());
					toolBar.add(getDelAction());
				}
				toolBar.addSeparator();
			}
			toolBar.add(getFindAction());
			toolBar.add(getSelectionButton());
			toolBar.add(getPeriodAction());
			toolBar.add(getFilterButton());
			toolBar.add(getDocumentAction());
			toolBar.add(getLegendWindowAction());
		}
		return toolBar;
	}
	
	private Action getLegendWindowAction() {
		if(legendWindowAction == null) {
			legendWindowAction = new PermissionBaseAction("legend_window"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e){
					showLegendWindow();
				}
			};
		}
		return legendWindowAction;
	}
	
	/**
	 * Toggles a color legend for pollutant rows. The window is created on first use and reused
	 * later, with its background color read from the table.
	 */
	private void showLegendWindow() {
		String[] lTitle = new String[] {"ЗВ подвергаемые госрегулированию и учету по\n"
										+"Распоряжению Правительства от 08.07.2015 N 1316-р",
										"ЗВ не подвергаемые госконтролю и учету по\n"
										+"Распоряжению Правительства от 08.07.2015 N 1316-р"};
		Color[] lColor = new Color[] {ColorConst.moneyColor, permissionsTable.getBackground()};
		if(legendWindow == null) {
			legendWindow = new ColorLegendWindow("Легенда цветов ЗВ", lTitle, lColor);
		}
		legendWindow.setVisible(!legendWindow.isVisible());
	}

	

	private JToggleButton getFilterButton() {
		if(filterButton == null) {
			filterButton = new JToggleButton(getFilterAction());
			filterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			filterButton.setHorizontalTextPosition(SwingConstants.CENTER);
		}
		return filterButton;
	}

	private Action getFilterAction() {
		if(filterAction == null) {
			filterAction = new PermissionBaseAction("filter_permission"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e){
					showFilterWindow();
				}
			};
		}
		return filterAction;
	}

	/**
	 * Opens the modal filter dialog for the permission in the current pollutant panel; without one
	 * nothing happens. Choosing another record builds a new window. After OK the panels are
	 * refreshed. The toggle button then mirrors whether the filter set is on, whatever the dialog
	 * result.
	 */
	protected void showFilterWindow() {
		PermissionShort p = getPollPanel() != null ? getPollPanel().getPermission() : null;
		if(p != null) {
			if(filterPermission != p) {
				filterWindow = null;
			}
			filterPermission = p;
			if(filterWindow == null) {				
				filterWindow = new FilterSetWindow (p.getFilterSet());
				filterWindow.setViewPosControl(filterButton);
			}
			filterWindow.setModal(true);
			filterWindow.setVisible(true);
			if(filterWindow.isOk()) {
				setFilter();
			}
			getFilterButton().setSelected(p.getFilterSet().isOn());
		}
	}
	
	/**
	 * Refreshes the pollutant tables so the filter set takes effect. Does nothing without a
	 * selected permission.
	 */
	private void setFilter() {
		NuPerm pn = getSelectedPermission();
		PermissionShort p = pn != null ? pn.permission : null;
		if(p != null) {
			getPollPanel().revalidateTables();
			getPollPanel().revalidate();
			getPollPanel().repaint();
		}
	}

	/**
	 * Older filter path. It asks FilterDlg for a new filter, stores it on the selected permission,
	 * then refreshes the pollutant area.
	 */
	protected void filterSet() {
		NuPerm pn = getSelectedPermission();
		PermissionShort p = pn != null ? pn.permission : null;
		if(p != null) {
			p.setFilter(FilterDlg.getFilter(SwingUtilities.getWindowAncestor(this), p.getFilter()));
			getPollPanel().revalidateTables();
			pollutantsPanel.revalidate();
			pollutantsPanel.repaint();
		}		
	}
	
	/**
	 * Fills the document fields from the document with the record's id, and enables the clear
	 * button only in editable mode. Without a record, with id 0, with no document found or on a
	 * load error, every field is emptied and the button disabled.
	 */
	protected void updateDoc(PermissionShort p) {
		if(p != null && p.getIdDoc() != 0) {
			try {
				DateFormat formater = DateFormat.getDateInstance();
				Document doc = getController().getDocument(p.getIdDoc());
				if(doc != null) {
					zDateField.setText(doc.getZDate() != null ? formater.format(doc.getZDate()) : "");
					zNumField.setText(doc.getZNum());
					inDateField.setText(doc.getInDate() != null ? formater.format(doc.getInDate()) : "");
					inNumField.setText(doc.getInNum());
					outDateField.setText(doc.getOutDate() != null ? formater.format(doc.getOutDate()) : "");
					outNumField.setText(doc.getOutNum());
					actionField.setText(doc.getActionName());
					descrField.setText(doc.getDescr());
					clearButton.setEnabled(isEditable());
					return;					
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		zDateField.setText("");
		zNumField.setText("");
		inDateField.setText("");
		inNumField.setText("");
		outDateField.setText("");
		outNumField.setText("");
		actionField.setText("");
		descrField.setText("");
		clearButton.setEnabled(false);
	}

	/**
	 * Each print item calls its report method directly. The print menu, and so these items, exist
	 * only outside claim mode.
	 */
	private JMenuItem createPrintListItem() {
		JMenuItem item = new JMenuItem("Журнал выдачи разрешений");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printList();
			}
		});
		return item;				
	}
	
	private JMenuItem createPrintListByRegItem() {
		JMenuItem item = new JMenuItem("Сведения о наличии разрешений по районам");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printPermissionByReg();
			}
		});
		return item;				
	}
	
	private JMenuItem createPrintListPdvItem() {
		JMenuItem item = new JMenuItem("Объекты имеющие установленные нормативы ПДВ");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printListPdv();
			}
		});
		return item;				
	}

	private JMenuItem createPrintInfoItem() {
		JMenuItem item = new JMenuItem("Сведения о выданных разрешениях");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printPermissionInfo();
			}
		});
		return item;		
	}

	private JMenuItem createPrintActBlankItem() {
		JMenuItem item = new JMenuItem("Акт о списании бланков разрешений и приложений к ним");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printActBlank();
			}
		});
		return item;
	}

	private JMenuItem createPrintJournalBlankItem() {

		JMenuItem item = new JMenuItem("Журнал учета выдачи разрешений на бланках");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printJournalBlank();
			}
		});
		return item;
	}

	private JMenuItem createPrintPayListItem() {
		JMenuItem item = new JMenuItem("Ведомость уплаты госпошлины");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printPayList();
			}
		});
		return item;
	}	
	
	/**
	 * Journal over the current rows. Each row becomes a PermDocs carrying its document, full user,
	 * pollutants, full name, territory and a region; a code longer than 7 characters is replaced
	 * by its parent, so a 9-character code reports under its parent. Rows are sorted by region
	 * code. The title depends on filtrKind, and other kinds get a generic title.
	 */
	protected void printList() {	
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(TEMPLATES+"permissionlist.jdbr");
			List<NuPerm> list = new ArrayList<NuPerm>();
			NatureUserController nuController = null;
			try {
				nuController = getController().getNatureUserController();
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			for(NuPerm np:permissions){
				PermDocs permDoc = new PermDocs(np.getPermission(), np.getNatureUser());
				if(permDoc.permission != null && permDoc.permission.getIdDoc() != 0) {
					permDoc.doc = getController().getDocument(permDoc.permission.getIdDoc());
				}
				// Fills the user and pollutants on the shared permission object, so the on-screen
				// rows gain them too.
				updateNatureUser(permDoc.permission);
				updatePollutants(permDoc.permission);
				// Names come from a full lookup only when the row has no full name yet. The
				// territory is set in the same step.
				if(permDoc.fullName == null && nuController != null) {
					NatureUser nu = nuController.findNatureUser(permDoc.getNatureUser().getId());
					permDoc.fullName = nu != null ? nu.getFullName() : ""; 
					permDoc.terrName = nu != null ? nu.getTerritory() : "";
				}
				if(permDoc.permission != null && permDoc.permission.getRegion() == null) {
					String reg = permDoc.permission.getRegionCode();
					if(reg != null && reg.length() >= 2) {
						permDoc.region = getController().getRegionController().getRegion(reg);
						if(reg.length() > 7 && permDoc.region != null) {
							permDoc.region = getController().getRegionController().getParentRegion(permDoc.region);
						}
					}					
				}
				list.add(permDoc);
			}
			Collections.sort(list);
			dataSetList.add(new IterableDataSet("perms", list));
			Map<Object,Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			DateFormat format = DateFormat.getDateInstance();
			vars.put("_DATEB", format.format(startDate));
			String title;
			switch(filtrKind) {
			case PERM_ACTIVE: 
				title = "Журнал действующих разрешений "+Utils.getPeriodStr(startDate, endDate);
				break;
			case PERM_OUTSTANDING: 
				title = "Журнал просроченных разрешений на "+format.format(startDate);
				break;
			case PERM_PERIOD: 
				title = "Журнал выданных разрешений за "+Utils.getPeriodStr(startDate, endDate);
				break;
			case PERM_FEDERAL: 
				title = "Журнал учета выданных разрешений на выброс вредных (загрязняющих) веществ в атмосферный воздух\n за "+
							Utils.getPeriodStr(startDate, endDate);
				break;
			default:
				title = "Журнал разрешений";
			}
			vars.put("_TITLE", title);
			// Inside a dialog the report is shown modally over that window. Otherwise it is shown
			// non-modally through the task shell.
			Window w = SwingUtilities.getWindowAncestor(this);
			if(w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w,url, dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
		} catch (Exception e) {
			showError(e);
		} finally  {
			defaultCursor();
		}
	}
	
	/**
	 * PDV report with one row per INN that passes the emission threshold, built from the first row
	 * found for that INN. Each kept row gets the owner user, names, region and the total from the
	 * emission map. These writes land on the objects held in permissions, so the table rows change
	 * as well. The title uses endDate.
	 */
	protected void printListPdv() {	
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(TEMPLATES+"permissionlist_pdv.jdbr");
			List<NuPerm> list = new ArrayList<NuPerm>();
			Map<String,double[]> map = getEmissionPdvMap();
			
			Map<String,NuPerm> numap = new HashMap<String,NuPerm>();
			
			for(NuPerm np:permissions){
				// numap makes sure only the first permission per INN is used; later permissions
				// with the same INN are skipped.
				if(map.containsKey(np.getNatureUser().getInn()) && !numap.containsKey(np.getNatureUser().getInn())) {
					NatureUser nu = findOwnerNu(np.getNatureUser());

					np.natureUser = nu;
					
					if(np.fullName == null) {
						np.fullName = nu.getFullName();
						np.terrName = nu.getTerritory();
					}
					
					if(np.permission.getRegion() == null) {
						String reg = np.permission.getRegionCode();
						if(reg != null && reg.length() >= 2) {
							np.region = getController().getRegionController().getRegion(reg);
							if(reg.length() > 7 && np.region != null) {
								np.region = getController().getRegionController().getParentRegion(np.region);
							}
						}					
					}
					np.sum = map.get(np.getNatureUser().getInn())[0];
					numap.put(np.getNatureUser().getInn(), np);
				}			
			}
			list.addAll(numap.values());
			Collections.sort(list);
			dataSetList.add(new IterableDataSet("perms", list));
			Map<Object,Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			DateFormat format = DateFormat.getDateInstance();
			vars.put("_DATEB", format.format(startDate));
	
			String title;
			title = "Перечень объектов, имеющих установленные нормативы ПДВ по состоянию на "+
						format.format(endDate);
			vars.put("_TITLE", title);
			Window w = SwingUtilities.getWindowAncestor(this);
			if(w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w,url, dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
		} catch (Exception e) {
			showError(e);
		} finally  {
			defaultCursor();
		}
	}

	/**
	 * Walks the user's owner path and returns the first owner with the same INN, fetched in full.
	 * When none matches, it returns the user itself if already full, or else a fresh lookup by id.
	 */
	private NatureUser findOwnerNu(INatureUser nu) throws ServiceLocatorException {
		List<INatureUser> nuList = getController().getNatureUserController().getOwnersPath(nu);
		for(INatureUser owner:nuList) {
			if(nu.getInn().equals(owner.getInn())) {
				return getController().getNatureUserController().findNatureUser(owner.getId());
			}
		}
		if(nu instanceof NatureUser) {
			return (NatureUser)nu;
		}
		return getController().getNatureUserController().findNatureUser(nu.getId());
	}

	/**
	 * District report built from a fresh query over the period for all task regions, child regions
	 * included, not from the table rows. Pollutants and full names are loaded per record.
	 * SortedList keeps the rows ordered as they are added.
	 */
	protected void printPermissionByReg() {	
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(TEMPLATES+"permissionlist_reg.jdbr");
			NatureUserController nuController = null;
			try {
				nuController = getController().getNatureUserController();
			} catch (ServiceLocatorException e) {
				showError(e);
			}
			try {
				List<NuPerm> list = new SortedList();
				List<PermissionShort> permList = 
						getController().getPermissionList(null,params.getRegionCodes(), true, startDate, endDate);
				for(PermissionShort p:permList){
					updatePollutants(p);
					NuPerm np = new NuPerm(p, p.getNatureUser());
					if(nuController != null) {
						NatureUser nu = nuController.findNatureUser(np.getNatureUser().getId());
						np.fullName = nu != null ? nu.getFullName() : ""; 
					}
					String reg = p.getRegionCode();
					// Region code "1234" keeps its own region, while "12345" reports under its
					// parent region.
					if(reg.length() > 4) {
						np.region =	getController().getRegionController().getParentRegion(p.getRegion());
					}
					list.add(np);
				}
				dataSetList.add(new IterableDataSet("perms", list));
				Map<Object,Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
				DateFormat format = DateFormat.getDateInstance();
				vars.put("_DATEE", format.format(endDate));
				Window w = SwingUtilities.getWindowAncestor(this);
				if(w instanceof Dialog) {
					JDBReport.showModalReport(getTaskView().getTaskShell(), w,url, dataSetList, vars, true);
				} else {
					JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
				}
			} catch (DaoException e) {
				showError(e);
			} catch (WeldalinException e) {
				showError(e);
			} catch (ServiceLocatorException e) {
				showError(e);
			}
		} catch (LoadReportException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Issued-documents report from a fresh query over the period. A record gets its document,
	 * pollutants and full name only when the document's outgoing date lies within
	 * startDate..endDate, inclusive at both ends. Records without such a document are still
	 * listed, without these details. The control body's name for the task region is added when one
	 * exists.
	 */
	protected void printPermissionInfo() {	
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(TEMPLATES+"permission_docs.jdbr");
			NatureUserController nuController = null;
			try {
				nuController = getController().getNatureUserController();
			} catch (ServiceLocatorException e) {
				showError(e);
			}
			try {
				List<NuPerm> list = new SortedList();
				List<PermissionShort> permList = 
						getController().getPermissionsByDate(null,params.getRegionCodes(), true, startDate, endDate);
				for(PermissionShort p:permList){
					NuPerm np = new PermDocs(p, p.getNatureUser());
					if(p.getIdDoc() != 0) {
						Document doc = getController().getDocument(p.getIdDoc());
						if(doc != null && doc.getOutDate() != null && 
								doc.getOutDate().compareTo(startDate) >= 0 && doc.getOutDate().compareTo(endDate) <= 0) {
							updatePollutants(p);
							((PermDocs)np).doc = doc;
							if(nuController != null) {
								NatureUser nu = nuController.findNatureUser(np.getNatureUser().getId());
								np.fullName = nu != null ? nu.getFullName() : ""; 
							}
						}
					}
					list.add(np);
				}
				dataSetList.add(new IterableDataSet("perms", list));
				Map<Object,Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
				DateFormat format = DateFormat.getDateInstance();
				vars. put("_DATEB", format.format(startDate));
				vars.put("_DATEE", format.format(endDate));
				ControlOrgan co = getController().getControlOrgan(params.getRegionCode());
				if(co != null) {
					vars.put("_NKOM",co.getName());
				}
				Window w = SwingUtilities.getWindowAncestor(this);
				if(w instanceof Dialog) {
					JDBReport.showModalReport(getTaskView().getTaskShell(), w,url, dataSetList, vars, true);
				} else {
					JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
				}
			} catch (DaoException e) {
				showError(e);
			}
		} catch (LoadReportException e) {
			showError(e);
		}finally{
			defaultCursor();
		}
	}
	
	/**
	 * Act report: records of the period with a non-empty blank number, each with its user's full
	 * name.
	 */
	protected void printActBlank() {	
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(TEMPLATES+"aktblanks.jdbr");
			NatureUserController nuController = null;
			try {
				nuController = getController().getNatureUserController();
			} catch (ServiceLocatorException e) {
				showError(e);
			}
			try {				
				List<NuPerm> list = new SortedList();
				List<PermissionShort> permList = 
						getController().getPermissionsByDate(null, params.getRegionCodes(), true, startDate, endDate);
				for(PermissionShort p:permList){
					if(p.getBlankNumber() != null && p.getBlankNumber().length() > 0 ) {
						NuPerm np = new NuPerm(p, p.getNatureUser());
						if(nuController != null) {
							NatureUser nu = nuController.findNatureUser(np.getNatureUser().getId());
							np.fullName = nu != null ? nu.getFullName() : ""; 
						}
						list.add(np);						
					}
				}
				dataSetList.add(new IterableDataSet("perms", list));
				Map<Object,Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
				DateFormat format = DateFormat.getDateInstance();
				vars. put("_DATEB", format.format(startDate));
				vars.put("_DATEE", format.format(endDate));
				ControlOrgan co = getController().getControlOrgan(params.getRegionCode());
				if(co != null) {
					vars.put("_NKOM",co.getName());
				}
				Window w = SwingUtilities.getWindowAncestor(this);
				if(w instanceof Dialog) {
					JDBReport.showModalReport(getTaskView().getTaskShell(), w,url, dataSetList, vars, true);
				} else {
					JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
				}
			} catch (DaoException e) {
				showError(e);
			}
		} catch (LoadReportException e) {
			showError(e);
		}finally{
			defaultCursor();
		}
	}
	
	/**
	 * Same record selection as the act report, but rows carry the full user object, and the period
	 * is passed as Date values rather than formatted strings.
	 */
	protected void printJournalBlank() {	
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(TEMPLATES+"journalblanks.jdbr");
			NatureUserController nuController = null;
			try {
				nuController = getController().getNatureUserController();
			} catch (ServiceLocatorException e) {
				showError(e);
			}
			try {				
				List<NuPerm> list = new SortedList();
				List<PermissionShort> permList = 
						getController().getPermissionsByDate(null,params.getRegionCodes(), true, startDate, endDate);
				for(PermissionShort p:permList){
					if(p.getBlankNumber() != null && p.getBlankNumber().length() > 0 ) {
						NuPerm np = new NuPerm(p, p.getNatureUser());
						if(nuController != null) {
							NatureUser nu = nuController.findNatureUser(np.getNatureUser().getId());
							np.natureUser = nu;
						}
						list.add(np);						
					}
				}
				dataSetList.add(new IterableDataSet("perms", list));
				Map<Object,Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
				vars.put("_DATEB", startDate);
				vars.put("_DATEE", endDate);
				ControlOrgan co = getController().getControlOrgan(params.getRegionCode());
				if(co != null) {
					vars.put("_NKOM",co.getName());
				}
				Window w = SwingUtilities.getWindowAncestor(this);
				if(w instanceof Dialog) {
					JDBReport.showModalReport(getTaskView().getTaskShell(), w,url, dataSetList, vars, true);
				} else {
					JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
				}
			} catch (DaoException e) {
				showError(e);
			}
		} catch (LoadReportException e) {
			showError(e);
		}finally{
			defaultCursor();
		}
	}
	
	/**
	 * Pay sheet listing, for each row that has a permission, the user looked up by the
	 * permission's code. A user with several permissions appears once per permission. Rows without
	 * a record and failed lookups are skipped.
	 */
	protected void printPayList() {	
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(TEMPLATES+"paysheet.jdbr");
			List<NatureUser> list = new ArrayList<NatureUser>();
			for(NuPerm np:permissions){
				if(np.getPermission() != null) {
					try {
						NatureUser nu = getController().getNatureUserController().findNatureUser(np.getPermission().getNuCode());
						if(nu != null) {
							list.add(nu);
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
				}
			}
			dataSetList.add(new IterableDataSet("nu", list));
			Map<Object,Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			DateFormat format = DateFormat.getDateInstance();
			vars. put("_DATEB", format.format(startDate));
			vars.put("_DATEE", format.format(endDate));
			Window w = SwingUtilities.getWindowAncestor(this);
			if(w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w,url, dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
		} catch (LoadReportException e) {
			showError(e);
		}finally{
			defaultCursor();
		}
	}

	/**
	 * The editable and non-editable modes share this action. Editors honour the panel's editable
	 * flag when they open.
	 */
	public Action getEditAction() {
		if(editAction == null) {
			editAction = new PermissionBaseAction("edit_permission"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showPermission();
				}
			};
		}
		return editAction;
	}

	public Action getDocumentAction() {
		if(documentAction == null) {
			documentAction = new PermissionBaseAction("doc_permission"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showDocument();
				}
			};
		}
		return documentAction;
	}

	public Action getNuAction() {
		if(nuAction == null) {
			nuAction = new PermissionBaseAction("nu_edit"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					editNu();
				}
			};
			nuAction.putValue("Default", "Предприятие");
		}
		return nuAction;
	}

	public Action getPeriodAction() {
		if(periodAction == null) {
			periodAction = new PermissionBaseAction("period_permission"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectPeriod();
				}
			};
		}
		return periodAction;
	}
	
	/**
	 * Split button whose popup holds the same filter items as getSelectionMenu. Both send their
	 * commands through actionPerformed.
	 */
	public JButton getSelectionButton() {
		if(selectionButton == null) {
			selectionButton = new JMenuButton("Отбор", EcoResources.getInstance().getIcon("filtr.gif"));
			selectionButton.setHorizontalTextPosition(SwingConstants.CENTER);
			selectionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			JPopupMenu menu = new JPopupMenu();
			fillSelectionMenu(menu);
			((JMenuButton)selectionButton).setMenu(menu);
			((JMenuButton)selectionButton).setMenuZone(1.0F);
		}
		return selectionButton;
		
	}
	
	private void fillSelectionMenu(JPopupMenu menu) {
		menu.add(createMenuItem("Полный перечень разрешений", "perm_all.png", PERM_ALL_COMMAND));
		menu.add(createMenuItem("Список действующих в выбранном периоде разрешений", "perm_active.png",PERM_ACTIVE_COMMAND));
		menu.add(createMenuItem("Список просроченных на начало периода разрешений", "perm_outstanding.png",PERM_OUTSTANDING_COMMAND));
		menu.add(createMenuItem("Природопользователи не имеющие разрешений", "no_perm.png",PERM_NO_COMMAND));
		menu.add(createMenuItem("Список разрешений выданных в указанном периоде", "perm_period.png", PERM_PERIOD_COMMAND));
		menu.add(createMenuItem("Список разрешений по объектам федерального контроля", "perm_period.png", PERM_FEDERAL_COMMAND));
		menu.add(createMenuItem("Список природопользователей, которым отказано в выдаче разрешений","perm_denial.png", PERM_DENIAL_COMMAND));
		menu.add(createMenuItem("Полный перечень природопользователей", "all_nu.png", ALL_NU_COMMAND));
		JMenu pdvmenu = new JMenu("Перечень объектов, имеющих установленные нормативы ПДВ по приказу №441");
		pdvmenu.add(createMenuItem("все объекты", "all_nu.png", PERM_ALL_PDV_COMMAND));
		pdvmenu.add(createMenuItem("объекты, подлежащие федеральному надзору","perm_period.png", PERM_FEDERAL_PDV_COMMAND));
		pdvmenu.add(createMenuItem("объекты, не подлежащие федеральному надзору","perm_period.png", PERM_NO_FEDERAL_PDV_COMMAND));
		menu.add(pdvmenu);
	}
	
	public JMenu getSelectionMenu() {
		if(selectionMenu == null) {
			selectionMenu = new JMenu("Отбор");
			selectionMenu.add(createMenuItem("Полный перечень разрешений", "perm_all.png", PERM_ALL_COMMAND));
			selectionMenu.add(createMenuItem("Список действующих в выбранном периоде разрешений",
					"perm_active.png",PERM_ACTIVE_COMMAND));
			selectionMenu.add(createMenuItem("Список просроченных на начало периода разрешений",
					"perm_outstanding.png",PERM_OUTSTANDING_COMMAND));
			selectionMenu.add(createMenuItem("Природопользователи не имеющие разрешений",
					"no_perm.png",PERM_NO_COMMAND));
			selectionMenu.add(createMenuItem("Список разрешений выданных в указанном периоде",
					"perm_period.png", PERM_PERIOD_COMMAND));
			selectionMenu.add(createMenuItem("Список разрешений по объектам федерального контроля",
					"perm_period.png", PERM_FEDERAL_COMMAND));
			selectionMenu.add(createMenuItem("Список природопользователей, которым отказано в выдаче разрешений",
					"perm_denial.png", PERM_DENIAL_COMMAND));
			selectionMenu.add(createMenuItem("Полный перечень природопользователей", "all_nu.png", ALL_NU_COMMAND));
			JMenu pdvmenu = new JMenu("Перечень объектов, имеющих установленные нормативы ПДВ по приказу №441");
			pdvmenu.add(createMenuItem("все объекты", "all_nu.png", PERM_ALL_PDV_COMMAND));
			pdvmenu.add(createMenuItem("объекты, подлежащие федеральному надзору","perm_period.png", PERM_FEDERAL_PDV_COMMAND));
			pdvmenu.add(createMenuItem("объекты, не подлежащие федеральному надзору","perm_period.png", PERM_NO_FEDERAL_PDV_COMMAND));
			selectionMenu.add(pdvmenu);
		}
		return selectionMenu;
	}
	
	/**
	 * Every item created here reports to this panel's actionPerformed through its command string.
	 */
	private JMenuItem createMenuItem(String caption, String iconName, String actionCommand) {
		JMenuItem menuItem = new JMenuItem(caption, PermissionResources.getInstance().getIcon(iconName));
		menuItem.setActionCommand(actionCommand);
		menuItem.addActionListener(this);
		return menuItem;
	}

	/**
	 * Asks for a new period. On OK it reloads the rows and reselects the previously selected
	 * record by id, falling back to row 0 when that record is gone. Cancel leaves the period and
	 * rows unchanged.
	 */
	protected void selectPeriod() {
		Date[] d = PeriodDlg.selectPeriod(SwingUtilities.getWindowAncestor(this), startDate, endDate);
		if (d != null) {		
			NuPerm pn = getSelectedPermission();
			PermissionShort p = pn != null ? pn.permission : null;
			startDate = d[0];
			endDate = d[1];
			try {
				loadPermissions();
			} catch (DaoException e) {
				showError(e);
			}
			int row = 0;
			if(p != null) {
				for (int r = 0; r< permissions.size(); r++ ) {
					PermissionShort perm = permissions.get(r).permission;
					if(perm != null && perm.getId() == p.getId()) {
						row  = r;
						break;
					}
				}
			}
			updateTable(row);			
		}

	}

	/**
	 * Works only on Windows. Sends "region;userId;2" and the current document id to an external
	 * task. A non-empty returned id that differs from the sent one is parsed, saved on the record
	 * and shown. Example: id 0 is sent as "0", and a returned "15" sets the document id to 15.
	 */
	protected void showDocument() {
		if(!TaskParams.isWindows) return;
		NuPerm np = getSelectedPermission();
		if(np != null) {
			PermissionShort p = np.permission;
			if(p != null) {
				String s = getTaskParams().getRegionCode()+";"+np.getNatureUser().getId()+";2";
				String id = p.getIdDoc()+"";
				String id2 = getTaskView().getTaskShell().showDllTask("docman.dll", "DOCS_MAIN", false, true, s, id);
				if(id2 != null && id2.length() > 0 && !id2.equals(id)) {
					p.setIdDoc(Long.parseLong(id2));
					try {
						getController().updateDoc(p);
					} catch (DaoException e) {
						e.printStackTrace();
					}					
					updateDoc(p);
				}
			}
		}
	}
	
	/**
	 * Opens the selected record. A row that holds only a user does nothing.
	 */
	private void showPermission() {
		NuPerm np = getSelectedPermission();
		PermissionShort p = np.permission;
		if(p != null) {
			showPermission(p,0);
		}
	}
	
	protected void showPermission(PermissionShort p, int ver) {
		showPermission(p, ver, 0);
	}
	
	/**
	 * Opens an editor. A record already open in a window is brought forward instead. Otherwise a
	 * cloned view gets params for the record's region and user, or the selected region and the
	 * panel's user for a new record. The version comes from the record, or from ver for a new one.
	 * A non-zero version picks the union panel when the panel's user has children, else the
	 * version-2 panel; zero picks the older panel.
	 */
	protected void showPermission(PermissionShort p, int ver, int docType) {
		if(p != null) {
			TaskPanel panel = findChildPanel(p.getId());
			if(panel != null) {
				Window w = SwingUtilities.getWindowAncestor(panel);
				if(w != null) {
					w.setVisible(true);
					return;
				}
			}
		}
		TaskView tv = getTaskView().clone();
		String reg = p == null ? getRegionsList().getSelectedRegion().getCode() :
			p.getRegionCode();
		String nuCode = p == null ? 
				(getNatureUser() !=null ? getNatureUser().getId() :null) : p.getNuCode();
		int version = p != null ? p.getVersion():ver;
		tv.setTaskParams(new TaskParams(reg, 0, 0, nuCode));
		AbstractPermissionTaskPanel panel;
		if(version != 0){
			if(getNatureUser() != null && isNuChildExists(getNatureUser().getId())) {
				panel = new PermissionUnionTaskPanel(tv, p, getController(), isClaim() , isEditable(), docType);
			} else {
				panel = new Permission2TaskPanel(tv, p, getController(), isClaim() , isEditable(), docType);
			}
		} else {
			panel = new PermissionTaskPanel(tv, p, getController(), 
					isClaim(), isEditable());
		}
		// Registering the editor lets panelHide reload the list after a save, and lets canClose
		// close the editor along with this panel.
		panel.addTaskPanelListener(this);
		JViewDialog frame = new JViewDialog(getOwner(), panel);
		frame.setVisible(true);
		frame.setAlwaysOnTop(true);
		permissionPanelList.add(panel);
	}
	
	/**
	 * Returns false when the lookup fails, so the version-2 panels are used in that case.
	 */
	public boolean isNuChildExists(String nuCode) {
		try {
			return getController().getNatureUserController().isExistsChilds(nuCode);
		} catch (WeldalinException | ServiceLocatorException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Loads the change list at most once; a list already present is kept.
	 */
	protected void updateChanges(PermissionShort p) {
		if(p.getChanges() == null) {
			try {
				p.setChanges(getController().getChanges(p.getId()));
			} catch (DaoException e) {
				e.printStackTrace();
			}			
		}
	}

	public JButton getAddButton() {
		if(addButton == null) {
			addButton = new JMenuButton("Новое");
			addButton.setIcon(PermissionResources.getInstance().getIcon("add_item.gif"));
			addButton.setHorizontalTextPosition(SwingConstants.CENTER);
			addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			addButton.setMenuZone(10.0F);
			addButton.setMenu(getAddMenu());
		}
		return addButton;
	}

	/**
	 * Add menu built once from the task year and the owner's category. The oldest add item appears
	 * only below the first year threshold. The version-2 item appears below the second threshold,
	 * and the newer item from then on. Category 1, 2 or 3 adds one matching item; any other value
	 * adds none.
	 */
	protected JPopupMenu getAddMenu() {
		if(addMenu == null) {
			addMenu = new JPopupMenu();
			if(params.getYear() < 2016) {
				addMenu.add(getAddAction()).setIcon(null);
			}
			if(params.getYear() < 2021) {
				addMenu.add(getAdd2Action()).setIcon(null);
			} else {
				addMenu.add(getAdd776Action()).setIcon(null);
			}
			int ONV_Kat = 0;
				if(ownerNu != null) {
					ONV_Kat = ownerNu.getONV_Kat();
				} else {
					// Without an owner user, the category is looked up by the task's user code
					// through the shell's controller.
					ONV_Kat = getTaskView().getTaskShell().getNatureUserController().
							       getONVCategory(getTaskParams().getNuCode());
				}
				switch(ONV_Kat) {
				case 1:
					addMenu.add(getAddONV1Action()).setIcon(null);
					break;
				case 2:
					addMenu.add(getAddONV2Action()).setIcon(null);
					break;
				case 3:
					addMenu.add(getAddONV3Action()).setIcon(null);
					break;
				}
		}
		return addMenu;
	}
	
	/**
	 * Drops the cached menu so the rebuilt menu reflects a changed owner category.
	 */
	private void updateAddMenu() {
		addMenu = null;
		((JMenuButton)getAddButton()).setMenu(getAddMenu());
	}

	public Action getAddAction() {
		if(addAction == null) {
			addAction = new PermissionBaseAction("add_permission"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showPermission(null, 0);
				}
			};
		}
		return addAction;
	}

	/**
	 * Opens a new record as version 2. The 776 action below does the same and differs only in its
	 * command name.
	 */
	public Action getAdd2Action() {
		if(add2Action == null) {
			add2Action = new PermissionBaseAction("add_permission_650"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showPermission(null, 2);
				}
			};
			add2Action.putValue(Action.NAME, "Разрешение");
		}
		return add2Action;
	}

	public Action getAdd776Action() {
		if(add776Action == null) {
			add776Action = new PermissionBaseAction("add_permission_776"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showPermission(null, 2);
				}
			};
			add776Action.putValue(Action.NAME, "Разрешение");
		}
		return add776Action;
	}

	/**
	 * The caption comes from the first entry of the document type list, or from a fixed text when
	 * the list cannot be loaded. ONV2 and ONV3 use the second and third entries the same way.
	 */
	public Action getAddONV1Action() {
		if(addONV1Action == null) {
			addONV1Action = new PermissionBaseAction("add_permission_ONV1") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showPermission(null, 2, 1);
				}
			};
			try {
				addONV1Action.setCaption(getController().getPermissionDocTypeList().get(0).getName());
			} catch (DaoException e1) {
				addONV1Action.setCaption("Комплексное экологическое разрешение");
				e1.printStackTrace();
			}
		}
		return addONV1Action;
	}

	public Action getAddONV2Action() {
		if(addONV2Action == null) {
			addONV2Action = new PermissionBaseAction("add_permission_ONV2") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showPermission(null, 2, 2);
				}
			};
			try {
				addONV2Action.setCaption(getController().getPermissionDocTypeList().get(1).getName());
			} catch (DaoException e1) {
				addONV2Action.setCaption("Декларация о воздействии на экологическую среду");
				e1.printStackTrace();
			}
		}
		return addONV2Action;
	}

	public Action getAddONV3Action() {
		if(addONV3Action == null) {
			addONV3Action = new PermissionBaseAction("add_permission_ONV3") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showPermission(null, 2, 3);
				}
			};
			try {
				addONV3Action.setCaption(getController().getPermissionDocTypeList().get(2).getName());
			} catch (DaoException e1) {
				addONV3Action.setCaption("Отчет по ПЭК");
				e1.printStackTrace();
			}
		}
		return addONV3Action;
	}
	
	/**
	 * Deletes the selected record after a yes/no confirmation. Rows without a permission do
	 * nothing.
	 */
	public Action getDelAction() {
		if(delAction == null) {
			delAction = new PermissionBaseAction("del_permission"){
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					NuPerm np = getSelectedPermission();
					PermissionShort p = np.permission;
					if(p != null) {
						if(JOptionPane.showConfirmDialog(PermissionListPanel.this, "Удалить разрешение ?", 
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							try {
								delPermission();
							} catch (DaoException e1) {
								showError(e1);
							}
						}
					}
				}
			};
		}
		return delAction;
	}
	
	public Action getCopyAction() {
		if(copyAction == null) {
			copyAction = new PermissionBaseAction(COPY_PERMISSION_COMMAND,this);
		}
		return copyAction;
	}
	
	public Action getCopyToOtherNuAction() {
		if(copyToOtherNuAction == null) {
			copyToOtherNuAction = new PermissionBaseAction(COPY_OTHERNU_COMMAND,this);
		}
		return copyToOtherNuAction;
	}
	
	private void copyPermission() {
		copyPermission(null);
	}
	
	/**
	 * Copies the selected record through the controller, optionally assigns the copy to another
	 * user, and opens it. Passing ver 0 does not force the older editor, because showPermission
	 * takes the version from the copy itself.
	 */
	private void copyPermission(INatureUser nu) {
		NuPerm np = getSelectedPermission();
		PermissionShort p = np != null ? np.permission : null;
		if(p != null) {
			try {
				PermissionShort newP = getController().copyPermission(p);
				if(nu != null) {
					newP.setNatureUser(nu);
				}
				updateNatureUser(newP);
				showPermission(newP, 0);
			} catch (DaoException e) {
				showError(e);
			}
		}
	}
	
	/**
	 * Lets the user pick another nature user and copies the selected record to that user. Closing
	 * the dialog without a choice copies nothing.
	 */
	private void copyToOtherNu() {
		try {
			SelectNatureUserDlg dlg;
			Window w = SwingUtilities.getWindowAncestor(this);
			if(w instanceof Dialog) {
				dlg = new SelectNatureUserDlg((Dialog)w, getController().getNatureUserController());
			} else {
				dlg = new SelectNatureUserDlg((Frame)w, getController().getNatureUserController());
			}
			dlg.setVisible(true);
			INatureUser nu = dlg.getNatureUser();
			if(nu != null){
				copyPermission(nu);
			}			
		} catch (ServiceLocatorException e) {
			showError(e);
		}
	}

	/**
	 * Repaints the table and selects the given row. An index past the end selects -1, which clears
	 * the selection; with 5 rows, row 5 leaves nothing selected.
	 */
	public void update(int row){
		getPermissionsTable().revalidate();
		getPermissionsTable().repaint();
		if(row < permissions.size()) {
			getPermissionsTable().changeSelection(row, 0, false, false);
		} else {
			getPermissionsTable().changeSelection(-1, 0, false, false);
		}		
	}

	/**
	 * The view row doubles as the list index. Returns null when nothing is selected or the index
	 * is out of range.
	 */
	NuPerm  getSelectedPermission() {
		int row = getPermissionsTable().getSelectedRow();
    	if(row >= 0 && row < permissions.size()) {
    		return permissions.get(row);
    	}
    	return null;
	}
	
	/**
	 * Removes the record from the store, then from the list, and selects the previous row:
	 * deleting row 3 selects row 2, deleting row 0 selects the new row 0. Clearing the selection
	 * first makes the listener run for the new row.
	 */
	protected void delPermission() throws DaoException {
		NuPerm p = getSelectedPermission();
		if(p != null && p.permission != null) {
			int row = getPermissionsTable().getSelectedRow();
			getController().remove(p.permission);
			permissions.remove(p);
			getPermissionsTable().clearSelection();
			if(row > 0) {
				row--;
			}
			update(row);
			getPermissionsTable().requestFocus();
		}
	}
	
	protected JTable getPermissionsTable() {
		if(permissionsTable == null) {
			// The renderer paints rows red when the record is not editable and checkEditable is
			// set.
			permissionsTable = new JSortedTable(getPermissionsModel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			        Component c = super.prepareRenderer(renderer, row, column);
					NuPerm np = permissions.get(row);
					if(np.getPermission() != null && !np.getPermission().isEditable() && isCheckEditable()) {
				        c.setForeground(java.awt.Color.red);
					} else {
						int c1 = getSelectedRow();
						int col = getSelectedColumn();
					}
			        return c;
				}
			};
			// On each selection change, pollutants are loaded, the full record is fetched once per
			// row and cached in the row, and the record is shown. The document fields and action
			// states then follow. If the fetch fails the full record stays null, and setPermission
			// ignores null.
			permissionsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {	
				@Override
				public void valueChanged(ListSelectionEvent e) {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					NuPerm np = getSelectedPermission();
					PermissionShort p = np != null ? np.permission : null;
					if(p != null) {
						PermissionShort permission = np.getFullPermission();
						updatePollutants(p);
						if(permission == null) {
							try {
								permission = getController().getPermission(p.getId());
							} catch (DaoException e1) {
								e1.printStackTrace();
							}
						}
						np.setFullPermission(permission);
						setPermission(permission);
					}
					updateDoc(p);					
					updateActions();
					setCursor(Cursor.getDefaultCursor());
				}
			});
			// A double click drills into children when the row's user has children and the panel's
			// own user has its children loaded. Otherwise it opens the record.
			permissionsTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
			    	if(e.getClickCount() > 1) {
			    		NuPerm np = getSelectedPermission();
			    		if(np != null) {
			    			updateNatureUser(np);
				    		if(np.getNatureUser().isExistsChilds() && getNatureUser().isChildLoad()) {
				    			openChilds(np.getNatureUser());
				    		} else {
				    			showPermission();
				    		}
			    		}
			    	}
				}
			});
			// Binds the add, delete, edit and find actions to the table.
			permissionsTable.addAction(getAddAction());
			permissionsTable.addAction(getDelAction());
			permissionsTable.addAction(getEditAction());
			permissionsTable.addAction(getFindAction());
			permissionsTable.setColumnWidths(COLUMN_WIDTHS);
			permissionsTable.setColumnSelectionAllowed(true);
		}
		return permissionsTable;
	}

	protected boolean isCheckEditable() {return checkEditable;}
	
	protected void setCheckEditable(boolean value) {checkEditable = value;}
	
	/**
	 * Picks the pollutant panel by version. Version 2 counts as 3 when the user has children.
	 * Versions 2 and 3 use the version-2 panel and any other version the older one. A stored
	 * version 3 that is not yet a PermissionUnion is reloaded as version 3. The panel and tooltip
	 * change only when the panel type changes; the record is passed every time.
	 */
	void setPermission(PermissionShort p) {
		if(p == null) return;
		int ver = p.getVersion();
		if(ver == 2 && isNuChildExists(p.getNuCode()))  {
			ver = 3;
		}
		if(p != null && p.getVersion() == 3 && !(p instanceof PermissionUnion)) {
			try {
				p = getController().getPermission(p.getId(), 3);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		switch(ver) {
		case 2:
		case 3:
			if(!(pollPanel instanceof Permission2PollPanel)) {
				pollPanel = getPoll2Panel();
				getToolTipLabel().setText("По приказу №650");
			}
			break;
		default:
			if(!(pollPanel instanceof PermissionPollPanel)) {
				pollPanel = getPoll1Panel();
				getToolTipLabel().setText("По приказу №173");
			}
		}
		getDocTypeField().setText(p.getPermissionDocType() != null ? p.getPermissionDocType().getName() : "");
		getPollPanel().setPermission(p);
		getPollutantsPanel().removeAll();
		getPollutantsPanel().add(getPollPanel(), BorderLayout.CENTER);
		getPollutantsPanel().revalidate();
		getPollutantsPanel().repaint();
	}

	public Action getFindAction() {
		if(findAction == null) {
			findAction = new EcosafeBaseAction("find") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showFindPanel();
				}
			};
		}
		return findAction;
	}

	/**
	 * The find bar is created once, placed above the document section, and made visible and
	 * focused on each call.
	 */
	protected void showFindPanel() {
		if(findPanel == null) {
			findPanel = new FindPanel(permissionsTable);
			findPanel.setIncremental(true);
			getBottomPanel().add(findPanel, BorderLayout.NORTH);
			getBottomPanel().revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	/**
	 * Loads pollutants at most once per record object.
	 */
	protected void updatePollutants(PermissionShort p) {
		if(p == null) return;
		if(p.getPollutants() == null) {
			try {
				p.setPollutants(getController().getPollutants(p.getId(), p.getVersion()));
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Replaces a missing or lightweight user on the record with a full NatureUser looked up by the
	 * record's user code. Lookup errors are only printed.
	 */
	protected void updateNatureUser(PermissionShort p) {
		if(p == null) return;
		if(p.getNatureUser() == null || !(p.getNatureUser() instanceof NatureUser)) {
			try {
				p.setNatureUser(getController().getNatureUserController().findNatureUser(p.getNuCode()));
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}		
		}		
	}
	
	/**
	 * Acts only on rows that have no user at all but do have a permission.
	 */
	protected void updateNatureUser(NuPerm np) {
		if(np != null && np.getNatureUser() == null && np.getPermission() != null ) {
			updateNatureUser(np.getPermission());
		}
	}

	protected TableModel getPermissionsModel() {
		if(permissionsModel == null) {
			permissionsModel = new PermissionsModel();
		}
		return permissionsModel;
	}
	
	/**
	 * Table model over the shared permissions list, so reloading just swaps the list and repaints.
	 */
	private class PermissionsModel extends AbstractSortedModel<NuPerm> {
		private static final long serialVersionUID = 1L;
		@Override
		public int getColumnCount() {return COLUMNS_COUNT;}

		@Override
		public int getRowCount() {return getList().size();}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			NuPerm np = getList().get(rowIndex);
			PermissionShort p = np.permission;
			updateNatureUser(np);
			INatureUser nu = np.getNatureUser();
			switch(columnIndex) {
			// The folder icon appears only in the two user-oriented filters. It loads the user's
			// children lazily on first paint.
			case COLUMN_FOLDER:
				if(filtrKind == PermissionListPanel.PERM_NO ||
					filtrKind == PermissionListPanel.ALL_NU) {
					updateNuChilds(nu);
					if(nu.isExistsChilds()){
						return folderIcon;
					}
				}
				return null;
			// Status against the period: a start after endDate gives the not-yet-started icon, an
			// end before startDate the expired icon, and overlapping start and end dates the
			// working icon. A row with no permission gets the no-record icon. A record missing its
			// start date but ending inside the period gets no icon.
			case COLUMN_KIND: 
				if(p == null) return notPermIcon;
				if(p != null && p.getStartDate() != null && 
						p.getStartDate().compareTo(endDate) > 0) {
					return beforeWorkingIcon;
				} 
				if(p != null && p.getEndDate() != null &&
					p.getEndDate().compareTo(startDate) < 0) {
					return notWorkingIcon;
				} 
				if(p != null && p.getStartDate() != null &&
					p.getStartDate().compareTo(endDate) <= 0 &&
					p.getEndDate() != null &&
					p.getEndDate().compareTo(startDate) >= 0) {
					return workingIcon;
				}
				return null;
			case COLUMN_NUMBER: return p!= null ? p.getNumber() : null;
			case COLUMN_DATE: return p != null ? p.getDate() : null;
			case COLUMN_INN: 
				return nu.getInn();
			case COLUMN_OKPO: 
				return nu.getOkpo();
			case COLUMN_NU: 
				return nu.getName();
			case COLUMN_DOC: 
				return p != null ? (p.getPermissionDocType() != null ? p.getPermissionDocType().getName() : "") : null;
			case COLUMN_STARTDATE:
				return p != null ? p.getStartDate() : null;
			case COLUMN_ENDDATE:
				return p != null ? p.getEndDate() : null;
			default: return null;
			}	
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_FOLDER: 
			case COLUMN_KIND: return ImageIcon.class;
			case COLUMN_DATE:
			case COLUMN_STARTDATE:
			case COLUMN_ENDDATE:
				return Date.class;
			default: return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {return COLUMN_NAMES[column];}

		@Override
		public List<NuPerm> getList() {return permissions;}

	}

	/**
	 * Column indices. COLUMN_WIDTHS and COLUMN_NAMES must follow this order and have COLUMNS_COUNT
	 * entries.
	 */
	private static final int
		COLUMN_FOLDER 	 = 0,
		COLUMN_KIND  	 = 1,
		COLUMN_NUMBER	 = 2,
		COLUMN_DATE      = 3,
		COLUMN_INN       = 4,
		COLUMN_OKPO      = 5,
		COLUMN_NU        = 6,
		COLUMN_DOC       = 7,
		COLUMN_STARTDATE = 8,
		COLUMN_ENDDATE   = 9,
		COLUMNS_COUNT    = 10;
	
	/**
	 * Starting widths in column order. The two -1 entries belong to the user name and document
	 * type columns.
	 */
	private static final int[] COLUMN_WIDTHS = {
		22,
		22,
		90,
		90,
		80,
		80,
		-1,
		-1,
		80,
		100};

	private static final String[] COLUMN_NAMES = {
		" ",
		" ",
		"№ документа",
		"Дата выдачи",
        "ИНН",
        "ОКПО",
        "Природопользователь",
        "Тип локумента",
        "Дата начала",
        "Дата окончания"};

	/**
	 * Row type for reports that also need the record's document.
	 */
	public static class PermDocs extends NuPerm {
		private static final long serialVersionUID = 1L;
		private static final DateFormat formater	= DateFormat.getDateInstance();
		private Document doc;
		private String info;
		
		public PermDocs(PermissionShort permission, INatureUser natureUser) {
			super(permission, natureUser);
		}
		
		public Document getDocument() {return doc;}
		
		/**
		 * The text is built on the first call and cached. A record with a number gives number,
		 * date and validity dates. Without a number, document id 99 with a loaded document gives a
		 * letter text built from the outgoing number, date and note. Any other case gives an empty
		 * string.
		 */
		public String getPermissionInfo() {
			if(info == null) {
				if(permission != null && permission.getNumber() != null && permission.getNumber().length() > 0) {
					info = "Разрешение № ";
					if(permission.getNumber() != null) {
						info += permission.getNumber();
					}
					info += " от ";
					if(permission.getDate() != null) {
						info += formater.format(permission.getDate());
					}
					info += " срок действия с ";
					if(permission.getStartDate() != null) {
						info += formater.format(permission.getStartDate());
					}
					info += " по ";
					if(permission.getEndDate() != null) {
						info += formater.format(permission.getEndDate());
					}				
				} else {
					if(permission.getIdDoc() == 99 && doc != null) {
						info = "Письмо об отказе № ";
						if(doc.getOutNum() != null) {
							info += doc.getOutNum();
						}
						info += " от "+formater.format(doc.getOutDate())+" в выдаче разрешения ";
						if(doc.getDescr() != null) {
							info += doc.getDescr();
						}
					} else {
						info = "";
					}
				}
			}
			return info;
		}
		
		public String getZDate() {
			return doc != null && doc.getZDate() != null ? formater.format(doc.getZDate()) : "";
		}
		
		public String getDocDate() {
			return doc != null && doc.getZDate() != null ? formater.format(doc.getZDate()) : "";
		}
		
		public String getDocNum() {
			return doc != null ? doc.getZNum() : null;
		}
	}

	/**
	 * Routes menu and button commands. Filter commands go to setFiltrKind, drill-down commands to
	 * openChilds and closeChilds, copy commands to their methods, and settings to AirParamsDlg.
	 * Anything else goes to the base class.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(PERM_ALL_COMMAND.equals(e.getActionCommand())) {
			setFiltrKind(PermissionListPanel.PERM_ALL);
		} else if(PERM_ACTIVE_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_ACTIVE);
		} else if(PERM_DENIAL_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_DENIAL);
		} else if(PERM_NO_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_NO);
		} else if(PERM_OUTSTANDING_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_OUTSTANDING);
		} else if(PERM_PERIOD_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_PERIOD);
		} else if(PERM_FEDERAL_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_FEDERAL);
		} else if(ALL_NU_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.ALL_NU);
		} else if(PERM_ALL_PDV_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_ALL_PDV);
		} else if(PERM_FEDERAL_PDV_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_FEDERAL_PDV);
		} else if(PERM_NO_FEDERAL_PDV_COMMAND.equals(e.getActionCommand())){
			setFiltrKind(PermissionListPanel.PERM_NO_FEDERAL_PDV);
		} else if(OPEN_CHILDS_COMMAND.equals(e.getActionCommand())){
			NuPerm np = getSelectedPermission();
			if(np != null) {
				openChilds(np.natureUser);
			}
		} else if(CLOSE_CHILDS_COMMAND.equals(e.getActionCommand())){
			closeChilds();
		} else if(COPY_PERMISSION_COMMAND.equals(e.getActionCommand())){
			copyPermission();
		} else if(COPY_NORM_COMMAND.equals(e.getActionCommand())){
			copyNorm(false);
		} else if(ADD_NORM_COMMAND.equals(e.getActionCommand())){
			copyNorm(true);
		} else if(COPY_OTHERNU_COMMAND.equals(e.getActionCommand())){
			copyToOtherNu();
		} else if(SETTINGS_COMMAND.equals(e.getActionCommand())){
		     // Вызываем диалог "Настройки" 
		     Window w = SwingUtilities.getWindowAncestor(this);
		     if(w instanceof Frame){
		            new AirParamsDlg((Frame)w, getTaskView().getTaskShell()).setVisible(true);		    	 
		     }else{
		            new AirParamsDlg((Dialog)w, getTaskView().getTaskShell()).setVisible(true);		    	 
		     }
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Writes the record's norms into the inventory. The year index is the task year minus the
	 * record's start year. A norm applies when its year matches and its source number equals an
	 * inventory source. Values are divided by 4 when the inventory period is positive, otherwise
	 * by 1. Example: two years after the start, PdvY 8 with a period set becomes 2. The source is
	 * marked dirty, and listeners receive an "Inventory" change.
	 */
	private void copyNorm(boolean add) {
		NuPerm np = getSelectedPermission();
		PermissionShort p = np != null ? np.permission : null;
		if(p != null) {
			List<NormSP> normList = getController().getNormList(p.getId());
			int iYear = getTaskParams().getYear() - p.getStartYear();
			boolean save = false;
			int ki = inventory.getPeriod() > 0 ?  4 : 1;
			for(EmissionSource es:inventory.getSources()) {
				for(NormSP item:normList) {
					if(item.getYear() == iYear && item.getSourceNumber() == es.getNumber()) {
						PollutantES poll = es.getPollutant(item.getCode());
						if(poll != null) {
							if(poll.getPdvS() != (item.getPdvS()/ki)) {
								poll.setPdvS(item.getPdvS()/ki);
							}
							if(poll.getPdvY() != (item.getPdvY()/ki)) {
								poll.setPdvY(item.getPdvY()/ki);
							}
							es.setDirty();
						}
					}
				}
			}
			firePropertyChange("Inventory", null, null);
		}
	}

	/**
	 * Ignores the kind already active. Otherwise it leaves any drill-down, resets ownerNu to the
	 * panel's user, reloads and selects row 0.
	 */
	private void setFiltrKind(int filtr) {
		if(filtrKind != filtr) {
			filtrKind = filtr;
			childStack.clear();
			ownerNu = getNatureUser();
			try {
				loadPermissions();
			} catch (DaoException e1) {
				showError(e1);
			}
			updateTable(0);
		}		
	}

	/**
	 * Clearing first makes changeSelection fire the selection listener, even when the same row
	 * index is selected again after a reload. The info label and actions follow.
	 */
	protected void updateTable(int row) {
		getPermissionsTable().clearSelection();
		getPermissionsTable().revalidate();
		getPermissionsTable().repaint();
		getPermissionsTable().changeSelection(row, 0, false, false);
		updateInfoLabel();
		updateActions();
	}

	private javax.swing.JButton openChildButton;
	private javax.swing.JButton closeChildButton;
	protected boolean claim;

	/**
	 * Goes back one drill-down level. It restores the saved list, selects the row of the user that
	 * was opened (or -1 when absent), and sets ownerNu to the new top of the stack or the panel's
	 * user.
	 */
	protected void closeChilds() {
		if(childStack.size() == 0) return;
		BackItem item = childStack.remove(childStack.size()-1);
		permissions = item.list;
		int row = indexById(item.nu.getId());
		updateTable(row);
		ownerNu = getParentNu();
	}

	/**
	 * Loads the user's children, then drills in only when the user really has children.
	 */
	protected void openChilds(INatureUser natureUser) {
		updateNuChilds(natureUser);
		if(!natureUser.isExistsChilds()) return;
		pushParent(natureUser);
		updateTable(0);
	}

	/**
	 * Saves the current list with the parent user before loadPermissions replaces it. ownerNu must
	 * change first, because the reload lists that user's children.
	 */
	private void pushParent(INatureUser natureUser) {
		childStack.add(new BackItem(natureUser,permissions));
		ownerNu = natureUser;
		try {
			loadPermissions();
		} catch (DaoException e) {
			showError(e);
		}
		updateTable(0);
	}
	
	/**
	 * Owner after a pop: the user of the last remaining entry, or the panel's user when the stack
	 * is empty.
	 */
	private INatureUser getParentNu() {
		if(childStack.size() == 0) {
			return getNatureUser();
		}
		return childStack.get(childStack.size()-1).nu;
	}

	/**
	 * Loads children once for a user flagged as having them. An empty result or a lookup failure
	 * stores null.
	 */
	private void updateNuChilds(INatureUser nu) {
		if(nu.isExistsChilds() && !nu.isChildLoad()) {
			try {
				List<INatureUser> list = getController().getNatureUserController().
					getINatureUserList(null, false, nu.getId());
				if(list.size() == 0) list = null;
				nu.setChilds(list);
			} catch (ServiceLocatorException e) {
				showError(e);
				nu.setChilds(null);
			} catch (WeldalinException e) {
				showError(e);
				nu.setChilds(null);
			}
			updateActions();
		}
	}
	
	/**
	 * Index of the first row whose user id matches, or -1 when no row matches.
	 */
	private int indexById(String nuCode) {
		for(int i=0;i<permissions.size();i++) {
			if(permissions.get(i).getNatureUser().getId().equals(nuCode)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * One drill-down level: the user whose children were opened and the rows shown before opening
	 * them.
	 */
	private static class BackItem { 
		private INatureUser nu;
		private List<NuPerm> list;
		public BackItem(INatureUser nu, List<NuPerm> list) {
			this.nu = nu;
			this.list = list;
		}
	}
	
	@Override
	protected JMenu createHelpMenu() {
		JMenu helpMenu = super.createHelpMenu();
		helpMenu.add(createNormDocItem());
		return helpMenu;
	}
	
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("air/permlist", "");
	}
	
	/**
	 * Opens the regulation page matching the task year: one page below the first threshold,
	 * another below the second, and a third from then on.
	 */
	protected JMenuItem createNormDocItem() {
		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		helpItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(params.getYear() < 2016) {
					getTaskView().getTaskShell().showHelp("air/airnormdoc", "pr56.htm");
				} else if (params.getYear() < 2021) {
					getTaskView().getTaskShell().showHelp("air/airnormdoc", "pr650.htm");
				} else {
					getTaskView().getTaskShell().showHelp("air/airnormdoc", "Prikaz/Pr776.htm");
				}
			}
		});
		return helpItem;
	}

	/**
	 * When an editor hides, this panel stops listening to it, forgets it and disposes its window.
	 * If the editor changed a saved record (id not 0) and this panel is editable, the list is
	 * reloaded and that record reselected, falling back to row 0.
	 */
	@Override
	public void panelHide(TaskPanelEvent e) {
		AbstractPermissionTaskPanel panel = (AbstractPermissionTaskPanel)e.getSource();
		panel.removeTaskPanelListener(this);
		permissionPanelList.remove(e.getSource());
		Window w = SwingUtilities.getWindowAncestor(panel);
		if(w != null) {
			w.dispose();
		}
		if(isEditable() && panel.isModify() && panel.getPermission().getId() != 0) {
			getPermissionsTable().requestFocus();
			try {
				loadPermissions();
			} catch (DaoException e1) {
				showError(e1);
			}
			int row = 0;
			for (int r = 0; r< permissions.size(); r++ ) {
				PermissionShort perm = permissions.get(r).permission;
				if(perm != null && perm.getId() == panel.getPermission().getId()) {
					row  = r;
					break;
				}
			}
			getPermissionsTable().clearSelection();
			getPermissionsTable().revalidate();
			getPermissionsTable().repaint();
			getPermissionsTable().changeSelection(row, 0, false, false);
		}
	}

	/**
	 * Finds an open editor by record id; returns null when none is open.
	 */
	protected TaskPanel findChildPanel(long permId) {
		for(AbstractPermissionTaskPanel panel:permissionPanelList) {
			if(panel.getPermission().getId() == permId) {
				return panel;
			}
		}
		return null;
	}

	@Override
	public void panelShow(TaskPanelEvent e) {}

	/**
	 * After the base check passes, editors are asked in reverse order of opening. Each that agrees
	 * is hidden, and the first refusal stops closing and returns false.
	 */
	@Override
	public boolean canClose() {
		boolean result = super.canClose();
		if(result) {
			for(int i=permissionPanelList.size()-1;i>=0;i--){
				AbstractPermissionTaskPanel panel = permissionPanelList.get(i);
				if(panel.canClose()) {
					panel.setVisible(false);
				} else {
					return false;
				}
			}
		}
		return result;
	}

	public boolean isClaim() {return claim;}

}
