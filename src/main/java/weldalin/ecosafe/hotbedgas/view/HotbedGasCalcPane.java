/*
 * Shows a tree table of greenhouse-gas emission calculations for one nature user and year, and
 * lets the user add and delete calculations, open a calculation's own panel, and print reports.
 * The constructor builds a SelectController, then formCalcData fills the single shared
 * hotbedGasCalc: in union mode it merges the calculations of every selected child code (cached in
 * the SelectController), otherwise it loads them through the controller. The tree table model
 * reads hotbedGasCalc's root, and selecting a row opens that calculation's panel in the lower half
 * of a vertical split. Adding goes through a methodics shell found in Reestr or built by
 * reflection. The print actions gather data sets and variables for JDBReport templates. Most
 * components come from lazy getters that build them only while their field is null, so clearing a
 * field forces a rebuild on the next call.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EIValue;
import weldalin.common.EI_KL;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Reestr;
import weldalin.common.RegionSelectEvent;
import weldalin.common.RegionSelectionListener;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.data.PG_ZV;
import weldalin.common.view.NuControlPane;
import weldalin.common.view.NumEiField;
import weldalin.common.view.SelectListDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.methodics.AbstractCallParam;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CallerListener;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicsShell;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.PNGFolderTask;
import weldalin.ecosafe.air.methodics.png.combustion.Combustion;
import weldalin.ecosafe.air.methodics.png.fakel.Fakel;
import weldalin.ecosafe.air.methodics.png.fugout.FugOut;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.dao.PaymentDAO;
import weldalin.ecosafe.flambeau.dao.PaymentDeclDAO;
import weldalin.ecosafe.hotbedgas.HotbedGasAction;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.HotbedGasCalcController;
import weldalin.ecosafe.hotbedgas.PNGCalc;
import weldalin.ecosafe.hotbedgas.PNGModelLine;
import weldalin.ecosafe.hotbedgas.PNGTitle;
import weldalin.ecosafe.hotbedgas.Persons;
import weldalin.ecosafe.hotbedgas.dao.HotbedGasCalcControllerDAO;
import weldalin.ecosafe.hotbedgas.dao.NuHotbedGasListDAO;
import weldalin.ecosafe.hotbedgas.dao.PersonDAO;
import weldalin.ecosafe.hotbedgas.print.CombustionPrintRow;
import weldalin.ecosafe.hotbedgas.print.DoubleValue;
import weldalin.ecosafe.hotbedgas.print.FakelPrintRow;
import weldalin.ecosafe.hotbedgas.print.FugOutPrintRow;
import weldalin.ecosafe.hotbedgas.print.MetDetailGazPrintRow;
import weldalin.ecosafe.hotbedgas.print.MetDetailPrintRow;
import weldalin.ecosafe.hotbedgas.print.MetPrintRow;
import weldalin.ecosafe.hotbedgas.print.UnionPrintRow;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeListener;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.jdbreport.JDBReport;

import and.actions.BaseAction;
import and.dbcomp.dao.DaoException;
import and.swing.TextField;
import and.swing.Utils;
import and.swing.treetable.AbstractCellEditor;
import and.swing.treetable.AbstractTreeTableModel;
import and.swing.treetable.JTreeTableExt;
import and.swing.treetable.TreeTableModel;
import and.util.Debug;
import and.util.SortedList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Registers itself as the listener for dirty changes, for "recalc" property changes from
 * calculation panels, for nature-user and region selection in the left pane, and for list changes
 * in the SelectController.
 */
public class HotbedGasCalcPane extends TaskPanel implements DirtyListener, PropertyChangeListener, NatureUserListener, NatureUserListChangeListener,
		RegionSelectionListener {

	/**
	 * Shell property key read by loadProperties, whose value is parsed as a Boolean and passed to
	 * setShellLink.
	 */
	public static final String HG_PANE_IS_LINK = "hgPane.isLink";
	/**
	 * Message of the WeldalinException the constructor throws when the task parameters carry no
	 * region code.
	 */
	private static final String НЕ_ВЫБРАН_РЕГИОН = "Не выбран регион";
	/**
	 * Parameter object handed to the methodics shell's selectMethodics. It is always selectable
	 * and never editable, its emission unit id is fixed at 0, and setEmissionUnitId ignores its
	 * argument.
	 */
	private class CallParam extends AbstractCallParam implements ICallParam {

		private CallerListenerExt listener;

		/**
		 * kind becomes the methodics code and id the record id; showMethodics always passes 0 as
		 * id. The listener is returned to the shell through getListener.
		 */
		public CallParam(int kind, long id,  CallerListenerExt listener, String nuCode) {
			setSelectable(true);
			setId(id);
			setMetCode(kind);
			setNuCode(nuCode);
			this.listener = listener;
		}

		@Override
		public CallerListenerExt getListener() {
			return listener;
		}

		public boolean isEditable() {
			return false;
		}

		public long getEmissionUnitId() {
			return 0;
		}

		public void setEmissionUnitId(long emissionUnitId) {
		}

	}

	private static final long serialVersionUID = 1L;

	/**
	 * Fully qualified class name used both as the Reestr key and for the reflective lookup in
	 * getMethodicsShell, which needs a public constructor that takes a TaskShell.
	 */
	private static final String methodicsShellName = "weldalin.ecosafe.air.methodics.view.MethodicsDlg";

	private JPanel topPanel = null;

	private JToolBar toolBar = null;

	private JPanel infoPanel;
	private JButton printButton;
	private JPopupMenu printPopupMenu;
	private JMenuItem print1Item;
	private JPanel toolPanel;
	private JMenuBar menuBar;
	private JMenu printMenu;
	private JMenu helpMenu;
	private JMenu serviceMenu;
	private BaseAction exportAction;
	private JButton addMetButton;
	private JButton delMetButton;
	private EcosafeBaseAction addMetAction;
	private EcosafeBaseAction delMetAction;
	private EcosafeBaseAction showMetAction;
	/**
	 * The one calculation object shown by the tree. After the first formCalcData call it is
	 * cleared and refilled rather than replaced, and printUnionReport refills it once per nature
	 * user before restoring it.
	 */
	private HotbedGasCalc hotbedGasCalc; 
	/**
	 * Passed as the preselected list to SelectListDlg in selectAddMetList.
	 */
	private List<TaskController> useMetList;
	private JScrollPane metTabScroll;
	private TaskShell taskShell;
	private HotbedGasCalcControllerDAO controllerDAO;
	private JSplitPane jVSplitPane;
	/**
	 * Divider position of the vertical split as a fraction of its height. 1.0 pushes the divider
	 * to the bottom so only the tree shows; the split's property listener keeps it in step with
	 * user drags.
	 */
	private double vSplitDiv = 0.5;
	private List<TaskController> metList;
	/**
	 * Set once a lookup of the methodics shell has been tried, so a failed lookup is not repeated;
	 * natureUserChange clears it together with methodicsShell.
	 */
	private boolean findMethodics;
	private MethodicsShell methodicsShell;
	private ArrayList<CallerListener> methodicsListenerList;
	private MyTreeTable treeTable;
	private JPanel methodicsPanel;
	private MyTreeTableModel treeTableModel;
	private JCheckBoxMenuItem fullMetListItem;
	private Debug debug; 
	/**
	 * When false, leaf tasks whose title contains "-" are left out of the methodics tree; toggled
	 * by the menu item and saved as the shell property "fullListMethodics".
	 */
	private boolean fullList;
	private JSplitPane mainSplitPane;
	private NuHotbedGasListDAO nuHotbedGasListDAO;
	/**
	 * True when the current base code has children in the SelectController. It disables the add
	 * and delete buttons, keeps save disabled and makes save skip the DAO write.
	 */
	private boolean unionNu;
	/**
	 * Fixed in the constructor. It chooses the layout with the left nature-user pane and makes
	 * formCalcData merge the selected codes instead of loading one calculation.
	 */
	private boolean union;
	/**
	 * The code last passed to formCalcData; save, the person list and the methodics calls all use
	 * it.
	 */
	private String currentNuCode;
	private JMenuItem printPrItem;
	private JToggleButton volumeButton;
	private HotbedGasAction volumeAction;
	private PaymentDAO paymentDAO;
	private JPanel metTabPanel;
	private JPanel volumePanel;
	private NumEiField yieldField;
	private NumEiField burnField;
	private NumEiField lossesField;
	private NumEiField usedVolumeField;
	private NumEiField usedPercField;
	private JButton respPersonButton;
	private HotbedGasAction respPersonShowAction;
	private PersonDAO personDAO;
	private Persons respPersonList;
	private JMenuItem printUnionItem;
	private JPanel metTabInfoPanel;
	private JPanel metInfo;
	private TextField prField;
	private TextField sourceField;
	private TextField unitField;
	private SelectController selectController;
	private ZelukCBPane nuRegPane;
	private SelectController paySelectController;
	private JPanel calcInfoPanel;
	private JLabel infoLabel;
	private Component calcPanel;
	private JMenuItem print707Item;

	/**
	 * Construction order matters: parameters first, then the SelectController, then formCalcData
	 * (which creates hotbedGasCalc and the tree table), and only then initialize, whose layout
	 * getters expect both to exist.
	 */
	public HotbedGasCalcPane(TaskView taskView, String nuCode, String regionCode, int year) throws WeldalinException {
		super(taskView);
		useMetList = new ArrayList<TaskController>();
		taskShell = taskView.getTaskShell();
		controllerDAO = (HotbedGasCalcControllerDAO)taskView.getController();
		// Parameters are replaced only when both codes are given. A year of 0 or less keeps the
		// year already held in params, so the two shorter constructors, which pass 0, keep the
		// current year.
		if ((nuCode != null) && (regionCode != null)) {
			int y = (year > 0) ? year : params.getYear();
			params = new TaskParams(regionCode, y, 0, nuCode);
		}
		if (getTaskParams().getRegionCodes().length > 0) {
			String reg = getTaskParams().getRegionCodes()[0];
			getTaskView().getTaskShell().getRegionController().getRegion(reg);
			fullList = getTaskView().getTaskShell().getProperty("fullListMethodics", false);
			// Union mode is on when no nature-user code is set or when that code has children; a
			// lookup error counts as no children.
			union = (params.getNuCode() == null) || isNuChildExists(params.getNuCode());
			// The SelectController comes from the DAO for the current code, region, year and
			// period; setSelectController also subscribes this pane to its list changes.
			setSelectController(getNuHotbedGasListDAO().getSelectController(params.getNuCode(), params.getRegionCode(), params.getYear(), params.getPeriod()));
			formCalcData(getSelectController().getBaseNuCode());
			initialize();
		} else 
			throw new WeldalinException(НЕ_ВЫБРАН_РЕГИОН);
	}

	/**
	 * Detaches from the previous controller first so its list events stop reaching this pane. The
	 * new controller must not be null, because a listener is added to it unconditionally.
	 */
	private void setSelectController(SelectController controller) {
		if (selectController != null) 
		        selectController.removeNatureUserListChangeListener(this);
		selectController = controller;
		selectController.addNatureUserListChangeListener(this);
	}

	private SelectController getSelectController() {
		return selectController;
	}

	/**
	 * A WeldalinException from the controller is printed and reported as false, which makes the
	 * pane non-union.
	 */
	public boolean isNuChildExists(String nuCode) {
		try {
			return getTaskView().getTaskShell().getNatureUserController().isExistsChilds(nuCode);
		} catch (WeldalinException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void formMetGroup() {
		formMetGroup(hotbedGasCalc);
	}

	/**
	 * Walks each top-level subtask of the controller and hangs folders and methodics titles under
	 * the given calculation's root.
	 */
	private void formMetGroup(HotbedGasCalc calc) {
		for(TaskController task : getController().getSubTasks()) {
			addSubTasks(task, calc, calc.getRoot());
		}
	}

	/**
	 * Recurses depth-first. A task with a non-null subtask list becomes a folder and its children
	 * are added under that folder. A leaf is added under the parent only when fullList is on or
	 * its title has no "-", so with fullList off a leaf titled "A-1" is skipped and "A1" is kept.
	 * Errors are printed and the rest of the walk goes on.
	 */
	private void addSubTasks(TaskController task, HotbedGasCalc calc, PNGModelLine parentNode) {
		PNGModelLine folder;
		try {
			if (task.getSubTasks() != null) {
				folder = addMetGroup(task, calc, parentNode);
				for(TaskController subTask : task.getSubTasks())
					addSubTasks(subTask, calc, folder);
			} else {
				if (fullList || !task.getTitle().contains("-"))
					addMetGroup(task, calc, parentNode);
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the new calculation has no nature user, it is looked up by code before the methodics
	 * tree is built on it.
	 */
	private HotbedGasCalc createCalc(String nuCode, int year, String region) {
		HotbedGasCalc calc = new HotbedGasCalc(nuCode, year, region);
		if (calc.getNatureUser() == null) {
			NatureUser nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(nuCode); 
			calc.setNatureUser(nu);
		}
		formMetGroup(calc);
		return calc;
	}

	/**
	 * A PNGFolderTask always becomes a new named title node. A methodics task is first registered
	 * in the calculation's met map by its number, and gets a title node only when the calculation
	 * has no group for that number yet. In every other case the result is null.
	 */
	private PNGModelLine addMetGroup(TaskController task, HotbedGasCalc calc, PNGModelLine parent) {
		PNGTitle folder;
		PNGTitle title;
		if (task instanceof PNGFolderTask) {
			folder = new PNGTitle(parent);
			folder.setName(((PNGFolderTask)task).getTitle());
			parent.addMetListItem(folder);
			return folder;
		}
		if (task instanceof AbstractPNGMethodicsTask) {
			Integer metNum = ((AbstractPNGMethodicsTask)task).getNumber();
			// The first task seen for a number wins; later tasks with the same number do not
			// replace it.
			if (!calc.getMetMap().containsKey(metNum)) {
				calc.getMetMap().put(metNum, (AbstractPNGMethodicsTask) task);
			}
			PNGTitle pngTitle = calc.getPNGGroup(metNum);
			if (pngTitle == null) {
				title = new PNGTitle(parent);
				title.setName(task.getTitle());
				title.setMet(task);
				parent.addMetListItem(title);
				return title;
			}
		}
		return null;
	}

	public NatureUser getNatureUser() {
		return (hotbedGasCalc == null) ? null : hotbedGasCalc.getNatureUser(); 
	}

	public HotbedGasCalcPane(TaskView taskView, String nuCode, String regionCode) throws WeldalinException {
		this(taskView, nuCode, regionCode, 0);
	}

	public HotbedGasCalcPane(TaskView taskView) throws WeldalinException {
		this(taskView, null, null, 0);
	}

	private HotbedGasCalcController getController() {
		return (HotbedGasCalcController)getTaskView().getController();
	}

	/**
	 * Keeps the controller's subtasks as metList, then lays out the toolbar and info panel on top
	 * and either the main split (union) or the vertical split alone in the centre. Errors while
	 * loading properties are printed, not thrown.
	 */
	private void initialize() {
		setMetList(getController().getSubTasks());
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		if (union) 
			add(getMainSplitPane(), BorderLayout.CENTER);
		else 
			add(getVSplitPane(), BorderLayout.CENTER);
		try {
			loadProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private NuHotbedGasListDAO getNuHotbedGasListDAO() {
		if (nuHotbedGasListDAO == null) {
			nuHotbedGasListDAO = new NuHotbedGasListDAO(getController());
		}
		return nuHotbedGasListDAO;
	}

	/**
	 * Nature-user and region selection on the left, starting 200 pixels wide, with the tree and
	 * calculation split on the right.
	 */
	protected JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane();
			mainSplitPane.setSize(new Dimension(600, 500));
			mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			mainSplitPane.setLeftComponent(getNuRegPanel());
			mainSplitPane.setRightComponent(getVSplitPane());
			mainSplitPane.setDividerSize(4);
			mainSplitPane.setDividerLocation(200);
		}

		return mainSplitPane;
	}

	/**
	 * Creates a SelectController from the shell's task parameters if none exists yet. The pane
	 * reports nature-user and region changes back to natureUserChange and regionChanged.
	 */
	private NuControlPane getNuRegPanel() {
		if (nuRegPane == null) {
			if (getSelectController() == null)
				setSelectController(getNuHotbedGasListDAO().getSelectController(getTaskView().getTaskShell().getTaskParams()));
			RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);
			nuRegPane = new ZelukCBPane(getTaskView().getTaskShell(), regList, getTaskView().getTaskShell().getNatureUser(), getSelectController());
			nuRegPane.addNatureUserListener(this);
			nuRegPane.addRegionSelectionListener(this);
		}
		return nuRegPane;
	}

	/**
	 * Tree panel on top and calculation panel below. The divider starts at 1.0, so only the tree
	 * shows until a calculation is opened.
	 */
	protected JSplitPane getVSplitPane() {
		if (jVSplitPane == null) {
			jVSplitPane = new JSplitPane();
			jVSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jVSplitPane.setTopComponent(getMetTabPanel());
			jVSplitPane.setBottomComponent(getMethodicsPanel());
			jVSplitPane.setDividerSize(4);
			vSplitDiv = 1.0;
			jVSplitPane.setDividerLocation(vSplitDiv);
			jVSplitPane.addComponentListener(new ComponentAdapter() {
				@Override
        public void componentResized(ComponentEvent e) {
					// On resize, a divider at 0 is sent back to the bottom. Otherwise the saved
					// fraction is restored when the bottom panel holds components, and the divider
					// goes to the bottom when it holds none.
					if (jVSplitPane.getDividerLocation() == 0)
						jVSplitPane.setDividerLocation(1.0);
					else {
						if (((JPanel)jVSplitPane.getBottomComponent()).getComponentCount() > 0)
							jVSplitPane.setDividerLocation(vSplitDiv);
						else 
							jVSplitPane.setDividerLocation(1.0);
					}
				}
			});
			jVSplitPane.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Stores the divider as a fraction of the height: a divider at 300 in a
					// 600-pixel split gives 0.5. At height 0 it stores 0, which the resize handler
					// later turns into the bottom position.
					if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
						if (jVSplitPane.getHeight() != 0) {
							vSplitDiv = (double)jVSplitPane.getDividerLocation() / (double)jVSplitPane.getHeight();
						} else {
							vSplitDiv = 0;
						}
					}
				}
			});
		}
		return jVSplitPane;
	}

	/**
	 * The tree scroll pane fills the centre, and the volume summary sits below it, hidden until
	 * the volume toggle is pressed.
	 */
	private JPanel getMetTabPanel() {
		if (metTabPanel == null) {
			metTabPanel = new JPanel(new BorderLayout());
			metTabPanel.add(getMetTabScroll(), BorderLayout.CENTER);
			metTabPanel.add(getVolumePanel(), BorderLayout.SOUTH);
		}
		return metTabPanel;
	}

	private JPanel getMetInfoPanel() {
		if (metTabInfoPanel == null) {
			metTabInfoPanel = new JPanel(new BorderLayout());
			metTabInfoPanel.add(getMetTabScroll(), BorderLayout.CENTER);
			metTabInfoPanel.add(getMetInfo(), BorderLayout.SOUTH);
		}
		return metTabInfoPanel;
	}

	private Component getMetInfo() {
		if (metInfo == null) {
			metInfo = new JPanel(new FlowLayout());
			prField = new TextField();
			metInfo.add(prField);
			sourceField = new TextField();
			metInfo.add(sourceField);
			unitField = new TextField();
			metInfo.add(unitField);
		}
		return metInfo;
	}

	/**
	 * Grid of read-only totals. Row one holds yield, burn and usage percent, row two holds used
	 * volume and losses, each label followed by its field in the next column. A final empty label
	 * with weights takes up the spare space, so the rows stay packed at the top left.
	 */
	private JPanel getVolumePanel() {
		if (volumePanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] {200, 120, 180, 120};
			volumePanel = new JPanel(layout);
			volumePanel.setVisible(false);
			volumePanel.setBorder(BorderFactory.createEtchedBorder());
			GridBagConstraints constr;
			int gridy = 0;
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			gridy++;
			constr.gridy = gridy;
			JLabel unionYieldLabel=new JLabel("<html>Объем добытого ПНГ по объединению, тыс.м<sup>3</sup></html>");		
			volumePanel.add(unionYieldLabel, constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			volumePanel.add(getYieldField(), constr);

			// A fresh constraints object for each pair drops fill and gridx set for the previous
			// field; only the anchor, insets, row and column are set again.
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			constr.gridx = 2;
			JLabel unionBurnLabel=new JLabel("<html>Объем сожженного ПНГ по объединению, тыс.м<sup>3</sup></html>");		
			volumePanel.add(unionBurnLabel, constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getBurnField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			constr.gridx = 4;
			volumePanel.add(new JLabel("<html>Использование ПНГ</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 5;
			volumePanel.add(getUsedPercField(), constr);

			gridy++;
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.gridy = gridy;
			constr.anchor = GridBagConstraints.WEST;
			volumePanel.add(new JLabel("<html>Объем использования ПНГ, тыс.м<sup>3</sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			volumePanel.add(getUsedVolumeField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			constr.gridx = 2;
			volumePanel.add(new JLabel("<html>Технологические потери, тыс.м<sup>3</sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getLossesField(), constr);
			
			// Reuses the previous constraints, so the filler keeps their insets and fill and only
			// moves to the next row with width and weights added.
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			gridy++;
			constr.gridy = gridy;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.gridwidth = 5;
			volumePanel.add(new JLabel(), constr);
		}
		return volumePanel;
	}

	/**
	 * Read-only; fillVolumeFields sets its value together with its unit.
	 */
	private NumEiField getYieldField() {
		if (yieldField == null) {
			yieldField = new NumEiField(225, 10, 3);
			yieldField.setEditable(false);
			yieldField.setColumns(0);
			yieldField.setToolTipText("Суммарный объем добытого по объединению ПНГ ");
		}
		return yieldField;
	}

	private NumEiField getBurnField() {
		if (burnField == null) {
			burnField = new NumEiField(225, 10, 3);
			burnField.setEditable(false);
			burnField.setColumns(0);
			burnField.setToolTipText("Суммарный объем сожженного по объединению ПНГ ");
		}
		return burnField;
	}

	private NumEiField getLossesField() {
		if (lossesField == null) {
			lossesField = new NumEiField(225, 10, 3);
			lossesField.setEditable(false);
			lossesField.setColumns(3);
			lossesField.setToolTipText("Технологические потери ПНГ, млн.м3");
		}
		return lossesField;
	}

	private NumEiField getUsedVolumeField() {
		if (usedVolumeField == null) {
			usedVolumeField = new NumEiField(225, 10, 3);
			usedVolumeField.setEditable(false);
			usedVolumeField.setColumns(3);
			usedVolumeField.setToolTipText("Объем использованного попутного нефтяного газа(без учета технологических потерь) , млн.м3");
		}
		return usedVolumeField;
	}

	/**
	 * Read-only; receives the usage percentage computed in fillVolumeFields.
	 */
	private NumEiField getUsedPercField() {
		if (usedPercField == null) {
			usedPercField = new NumEiField(10001, 5, 2);
			usedPercField.setEditable(false);
			usedPercField.setColumns(3);
			usedPercField.setToolTipText("Уровень использования попутного нефтяного газа, %");
		}
		return usedPercField;
	}

	/**
	 * Aligns the payment controller on the same base code, then sums four volumes over every
	 * selected code that has payment data. Each sum starts in unit 224 and takes the record's unit
	 * for that quantity (2, 3, 5 or 4) whenever EI_KL.getScale between the sum's unit and the
	 * record's unit is above 999. The usage percentage is used over yield times 100, for example
	 * 30 over 120 gives 25; a zero yield leaves it at 0 rather than dividing.
	 */
	private void fillVolumeFields() {
		
		getPaySelectController().setBaseNuCode(getSelectController().getBaseNuCode());
		EIValue usedVolume = new EIValue(224);
		EIValue yieldVolume = new EIValue(224);
		EIValue burnVolume = new EIValue(224);
		EIValue lossesVolume = new EIValue(224);
		for(String nuCode : getPaySelectController().getBaseSelectCodeList()) {
			FlambeauPayment data = (FlambeauPayment)getPaySelectController().getData(nuCode);
			// Codes for which no payment could be loaded hold no data and add nothing to any
			// total.
			if (data != null) {
				// Yield is added and scale-checked with unit 2.
				yieldVolume.add(data.getEI(2), data.getFullYield());
				if (EI_KL.getScale(yieldVolume.getEI(), data.getEI(2)) > 999)
					yieldVolume.setEI(data.getEI(2));
				burnVolume.add(data.getEI(3), data.getFullBurn());
				if (EI_KL.getScale(burnVolume.getEI(), data.getEI(3)) > 999)
					burnVolume.setEI(data.getEI(3));
				usedVolume.add(data.getEI(5), data.getUsedVolume());
				if (EI_KL.getScale(usedVolume.getEI(), data.getEI(5)) > 999)
					usedVolume.setEI(data.getEI(5));
				lossesVolume.add(data.getEI(4), data.getLosses());
				if (EI_KL.getScale(lossesVolume.getEI(), data.getEI(4)) > 999)
					lossesVolume.setEI(data.getEI(4));
			}
		}
		getYieldField().setValueEI(yieldVolume);
		getBurnField().setValueEI(burnVolume);
		getUsedVolumeField().setValueEI(usedVolume);
		getLossesField().setValueEI(lossesVolume);
		double usedPerc = 0;
		if (yieldVolume.getValue() != 0) {
			usedPerc = usedVolume.div(yieldVolume) * 100;
		}
		getUsedPercField().setValue(usedPerc);
	}

	private JScrollPane getMetTabScroll() {
		if (metTabScroll == null) {
			metTabScroll = new JScrollPane(getMyTreeTable());
		}
		return metTabScroll;
	}

	/**
	 * The header is made 32 pixels high to fit the two-line column titles. Row 2 is expanded
	 * before row 1 because expanding row 1 first would insert rows above row 2 and shift its
	 * index.
	 */
	private MyTreeTable getMyTreeTable() {
		if (treeTable == null) {
			treeTable = new MyTreeTable(getTreeTableModel());
			treeTable.getTableHeader().setPreferredSize(new Dimension(treeTable.getColumnModel().getTotalColumnWidth(),32));
			treeTable.setShowGrid(true);
			treeTable.setIntercellSpacing(new Dimension(2,2));
			treeTable.expand(2);
			treeTable.expand(1);
		}
		return treeTable;
	}

	/**
	 * Built once on hotbedGasCalc's root, so hotbedGasCalc must already exist; formCalcData
	 * creates it before it first asks for the table.
	 */
	private MyTreeTableModel getTreeTableModel() {
		if (treeTableModel == null) {
			treeTableModel = new MyTreeTableModel(hotbedGasCalc.getRoot());
		}
		return treeTableModel;
	}

	/**
	 * Returns null when nothing is selected or the selection is a folder or title rather than a
	 * calculation.
	 */
	private PNGCalc getCurrentMet() {
		PNGModelLine node = getMyTreeTable().getSelectNode();
		if (node instanceof PNGCalc) {
			return (PNGCalc)node;
		}
		return null;
	}

	/**
	 * The property value may be any object; its string form is parsed as a Boolean, so anything
	 * but "true" in any case gives false.
	 */
	protected void loadProperties() {
		Object s = getTaskView().getTaskShell().getProperty(HG_PANE_IS_LINK);
		if (s != null)
			setShellLink(new Boolean(s.toString()).booleanValue());
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getToolPanel(), java.awt.BorderLayout.NORTH);
			topPanel.add(getInfoPanel(), java.awt.BorderLayout.CENTER);
		}
		return topPanel;
	}
	
	private JPanel getToolPanel() {
		if (toolPanel == null) {
			toolPanel = new JPanel();
			toolPanel.setLayout(new BorderLayout());
			toolPanel.add(getToolBar(), BorderLayout.CENTER);
		}
		return toolPanel;
	}

	private JPanel getInfoPanel() {
		if (infoPanel == null) 
			infoPanel = createInfoPanel(7);
		return infoPanel;
	}
	
	/**
	 * Keeps the save action's enabled state equal to isDirty and redraws the table so changed
	 * totals show.
	 */
	@Override
	public void changeDirty(DirtyEvent e) {
		getSaveAction().setEnabled(isDirty());
		getMyTreeTable().validate();
		getMyTreeTable().repaint();
	}

	/**
	 * The save button appears only for editable tasks and starts disabled until something changes.
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getAddMetButton());
			toolBar.add(getDelMetButton());
			toolBar.addSeparator();
			if (isEditable()) {
				toolBar.add(getSaveAction());
				getSaveAction().setEnabled(false);
			}
			toolBar.add(getPrintButton());
			toolBar.addSeparator();
			toolBar.add(getVolumeButton());
			toolBar.add(getRespPersonButton());
		}
		return toolBar;
	}

	private JButton getRespPersonButton() {
		if (respPersonButton == null) {
			respPersonButton = new JButton(getRespPersonShowAction());
		}
		return respPersonButton;
	}

	private Action getRespPersonShowAction() {
		if (respPersonShowAction == null) {
			respPersonShowAction = new HotbedGasAction("resp_person") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showRespPersonDialog();
				}
			};
		}
		return respPersonShowAction;
	}

	/**
	 * Looks up the nature user for currentNuCode, shows the modal person dialog over the cached
	 * list, and writes the list back only when the dialog reports changes. A DaoException from the
	 * write is shown to the user. The window ancestor is cast to Frame, so the pane must sit
	 * inside a Frame.
	 */
	protected void showRespPersonDialog() {
		Frame f = (Frame) SwingUtilities.getWindowAncestor(this);
		try {
			NatureUser nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(currentNuCode);
			RespPersonDlg dlg = new RespPersonDlg(f, nu, getRespPersonList(), true);
			dlg.setVisible(true);
			if (dlg.isDirty())
				savePresonList();
		} catch (DaoException e) {
			showError(e);
		}
	}

	private void savePresonList() throws DaoException {
			getPersonDAO().saveList(currentNuCode, getTaskView().getTaskParams().getYear(), getRespPersonList());
	}

	/**
	 * Loaded from the DAO for currentNuCode and the task year on first use, then kept in this
	 * field.
	 */
	private Persons getRespPersonList() {
		if (respPersonList == null)
			respPersonList = getPersonDAO().getList(currentNuCode, getTaskView().getTaskParams().getYear());
		return respPersonList;
	}

	private PersonDAO getPersonDAO() {
		if (personDAO == null) {
			personDAO = new PersonDAO();
		}
		return personDAO;
	}

	private JToggleButton getVolumeButton() {
		if (volumeButton == null) {
			volumeButton = new JToggleButton(getVolumeAction());
			volumeButton.setText("");
		}
		return volumeButton;
	}

	private Action getVolumeAction() {
		if (volumeAction == null) {
			volumeAction = new HotbedGasAction("show_volume") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showVolume();
				}
				
			};
		}
		return volumeAction;
	}

	/**
	 * The volume panel's visibility follows the toggle button's selected state.
	 */
	private void showVolume() {
		getVolumePanel().setVisible(getVolumeButton().isSelected());
	}

	/**
	 * Built once from the task's nature-user and region codes. It copies the selected state of
	 * every base code from the main controller and loads a payment for each selected code for the
	 * task year with 0 as the third argument. A DaoException is printed and leaves that code
	 * without data, so fillVolumeFields skips it.
	 */
	private SelectController getPaySelectController() {
		if (paySelectController == null) {
			paySelectController =  new SelectController(params.getNuCode(), params.getRegionCode());
			List<String> conf = new ArrayList<String>();
			conf.add("addresses");
			conf.add("reg");
			paySelectController.setConfList(conf);
			paySelectController.setSelectNodeMode(SelectController.ALL_NODE_CHECK);
			for(String nuCode : getSelectController().getBaseCodeList()) {
				paySelectController.setSelected(nuCode, getSelectController().isSelected(nuCode));
				if (getSelectController().isSelected(nuCode))
					try {
						paySelectController.setData(nuCode, (FlambeauDeclPayment) getPaymentDAO().getPayment(getTaskView().getTaskParams().getYear(), 0 , nuCode));
					} catch (DaoException e) {
						e.printStackTrace();
					}
			}
		}
		return paySelectController;
	}

	private PaymentDAO getPaymentDAO() {
		if (paymentDAO == null) {
			paymentDAO = new PaymentDeclDAO();
		}
		return paymentDAO;
	}

	private void openCalc() {
		Object sel = getMyTreeTable().getSelectNode();
		showCalc(sel);
	}

	/**
	 * Removes any calculation panel already shown. For a PNGCalc it shows that calculation's panel
	 * under a wait cursor, listens for its "recalc" events, writes the organization and, when
	 * found, region name into the info label, and on first display puts the divider halfway. Any
	 * other node, or null, hides the bottom panel and moves the divider to the bottom with
	 * vSplitDiv reset to 1.0. A failed region lookup leaves just the organization in the label.
	 */
	private void showCalc(Object calc) {
		if (calcPanel != null)
			getMethodicsPanel().remove(calcPanel);
		if (calc != null) {
			if (calc instanceof PNGCalc) {
				PNGCalc pngCalc = (PNGCalc)calc;
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					calcPanel = pngCalc.getCalcPanel();
					pngCalc.getCalcPanel().addPropertyChangeListener("recalc", this);
					String info = "Организация: "+pngCalc.getNu().getName();
					try {
						info += "  Регион: "+getTaskView().getTaskShell().getRegionController().getRegion(pngCalc.getNu().getRegionCodes().get(0)).getName();
					} catch (WeldalinException e) {
	
					}
					getInfoLabel().setText(info);
					getMethodicsPanel().add(calcPanel, BorderLayout.CENTER);
	
					if (!getMethodicsPanel().isVisible()) {
						getMethodicsPanel().setVisible(true);
						getVSplitPane().setDividerLocation(0.5);
					}
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
			} else {
				getMethodicsPanel().setVisible(false);
				vSplitDiv = 1.0;
				getVSplitPane().setDividerLocation(vSplitDiv);
			}
		} else {
			getMethodicsPanel().setVisible(false);
			vSplitDiv = 1.0;
			getVSplitPane().setDividerLocation(vSplitDiv);
		}
		getVSplitPane().revalidate();
		getVSplitPane().repaint();
		getMethodicsPanel().revalidate();
	}

	/**
	 * Holds the info strip at the top; showCalc puts the current calculation panel in the centre.
	 * It starts hidden so the tree fills the split.
	 */
	private JPanel getMethodicsPanel() {
		if (methodicsPanel == null) {
			methodicsPanel = new JPanel(new BorderLayout());
			methodicsPanel.add(getCalcInfoPanel(), BorderLayout.NORTH);
			methodicsPanel.setVisible(false);
		}
		return methodicsPanel;
	}

	private JPanel getCalcInfoPanel() {
		if (calcInfoPanel == null) {
			calcInfoPanel = new JPanel(new FlowLayout());
			calcInfoPanel.add(getInfoLabel());
			// A fixed 23-pixel height keeps the strip visible even when the label is blank.
			calcInfoPanel.setPreferredSize(new Dimension(0,23));
			calcInfoPanel.setMinimumSize(new Dimension(0,23));
		}
		return calcInfoPanel;
	}

	private JLabel getInfoLabel() {
		if (infoLabel == null) {
			infoLabel = new JLabel("   ");
		}
		return infoLabel;
	}

	private JButton getAddMetButton() {
		if (addMetButton == null) {
			addMetButton = new JButton(getAddMetAction());
			addMetButton.setText("");
		}
		return addMetButton;
	}

	/**
	 * A title node passes its met id and any other node is cast to PNGCalc and passes its met
	 * index. The record id is always 0 and currentNuCode names the nature user. Afterwards the
	 * owner window is brought to the front, save is enabled and the table redrawn. A new action is
	 * created on every call.
	 */
	private Action getAddMetAction() {
		addMetAction = new EcosafeBaseAction("add_item") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
			PNGModelLine node = getMyTreeTable().getSelectNode();
			if (node instanceof PNGTitle) {
				showMethodics((int)node.getMetId(), 0, currentNuCode);
			} else 
				showMethodics(((PNGCalc)node).getMetInd(), 0, currentNuCode);
			getOwner().toFront();
			getSaveAction().setEnabled(true);
			getMyTreeTable().updateUI();
			getMyTreeTable().revalidate();
			getMyTreeTable().repaint();
			}
		};
		return addMetAction;
	}

	/**
	 * Returns null when the owner is not a Frame, because no dialog is built. A dialog that
	 * returns no selection gives an empty list rather than null.
	 */
	protected List<TaskController> selectAddMetList() {
		SelectListDlg<TaskController> taskListDlg = null;
		List<TaskController> availTask = new ArrayList<TaskController>();
		if (getOwner() instanceof Frame)
			taskListDlg = new SelectListDlg<TaskController>(getOwner(), 
					availTask, useMetList, "Методики расчет парниковых газов");
		if (taskListDlg == null)
			return null;
		taskListDlg.setVisible(true);
		if (taskListDlg.getSelectedList() == null)
			return new ArrayList<TaskController>();
		else
			return taskListDlg.getSelectedList();
	}

	private JButton getDelMetButton() {
		if (delMetButton == null) {
			delMetButton = new JButton(getDelMetAction());
			delMetButton.setText("");
		}
		return delMetButton;
	}

	/**
	 * After confirmation the calculation is removed and the selection moves to the row above the
	 * previous anchor: an anchor of 5 selects row 4. Save is then enabled and the table refreshed.
	 */
	private Action getDelMetAction() {
		delMetAction = new EcosafeBaseAction("del_item") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				PNGCalc met = getCurrentMet();
				if (met == null)
					return;
				if (JOptionPane.showConfirmDialog(HotbedGasCalcPane.this, "Удалить расчет "+met.getName()+" ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					int index = getMyTreeTable().getSelectionModel().getAnchorSelectionIndex();
					hotbedGasCalc.delMet(met);
					getMyTreeTable().getSelectionModel().setSelectionInterval(index-1, index-1);
					getMyTreeTable().updateUI();
					getSaveAction().setEnabled(true);
					getMyTreeTable().revalidate();
					getMyTreeTable().repaint();
				}
			}
		};
		return delMetAction;
	}

	/**
	 * Service, print and help menus, built once and given the pane's font throughout.
	 */
	@Override
	public JMenuBar getJMenuBar() {
	  if (menuBar == null) {
	    menuBar = new JMenuBar();
	    menuBar.setFont(getFont());
	    menuBar.add(getServiceMenu());
	    menuBar.add(getPrintMenu());
	    menuBar.add(getHelpMenu());
	    Utils.setChildFont(menuBar, getFont());
	  }
	  return menuBar;
	}
	
	/**
	 * Save and a separator appear only for editable tasks; export and the full-list toggle are
	 * always present.
	 */
	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			if (isEditable()) {
				serviceMenu.add(getSaveAction()).setFont(getFont());
				serviceMenu.addSeparator();
			}
			serviceMenu.add(getExportAction()).setFont(getFont());
			serviceMenu.add(getFullMethodicList());
		}
		return serviceMenu;
	}

	private JCheckBoxMenuItem getFullMethodicList() {
		if (fullMetListItem == null) {
			fullMetListItem = new JCheckBoxMenuItem("Полный список методик");
			fullMetListItem.setSelected(fullList);
			// Rebuilds the methodics groups for the new setting, then the tree shown in the top of
			// the split.
			fullMetListItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fullList = fullMetListItem.getState();
					formMetGroup();
					treeTableModel = null;
					treeTable = null;
					metTabScroll = null;
					metTabPanel = null;
					// Rebuilding needs the cached table, model, scroll pane and panel cleared first,
					// because their getters only create new ones when the field is null. Otherwise
					// the old tree would be put back.
					jVSplitPane.setTopComponent(getMetTabPanel());
					// Stored under the same key the constructor reads, so the choice carries over
					// to the next pane.
					getTaskView().getTaskShell().setProperty("fullListMethodics", fullList);
				}
			});
		}
		return fullMetListItem;
	}

	/**
	 * In union mode nothing is written; otherwise the calculation goes to the DAO only when dirty.
	 * Marking currentNuCode's data as not loaded makes getNuData reload it from the database next
	 * time. It always returns true, which canClose passes on.
	 */
	public boolean save() {
		if (!unionNu) {
			if (hotbedGasCalc.isDirty())
				controllerDAO.saveHotbedGasCalc(hotbedGasCalc, currentNuCode);
		}
		getSelectController().setDataLoaded(currentNuCode, false);
		hotbedGasCalc.resetDirty();
		getSaveAction().setEnabled(false);
		return true;
	}

	
	protected JMenu getHelpMenu() {
	  if (helpMenu == null) {
	    helpMenu = new JMenu("Помощь");
	    JMenuItem item = createHelpItem();
	    item.setFont(getFont());
	    helpMenu.add(item);
	    JMenuItem helpItem = new JMenuItem();
	    helpItem.setText("Нормативная документация");
	    helpItem.addActionListener(new java.awt.event.ActionListener() { 
	      public void actionPerformed(java.awt.event.ActionEvent e) {
	        showNormDocHelp();
	      }
	    });
	    helpItem.setFont(getFont());
	    helpMenu.add(helpItem);
	  }
	  return helpMenu;
	}
	
	private void showNormDocHelp() {
		getTaskView().getTaskShell().showHelp("hotbedgas/normdoc", "pr300.htm");
	}

	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("hotbedgas/hotbedgas", "hotbedgas300.htm");
	}

	/**
	 * The menu holds three report items; the toolbar popup built below holds only the first two.
	 */
	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(getPrintPrItem());
			printMenu.add(getPrintUnionItem());
			printMenu.add(getPrint707Item());
			Utils.setChildFont(printMenu, getFont());
		}
		return printMenu;
	}

	protected Action getExportAction() {
		if (exportAction == null) {
			exportAction = new EcosafeBaseAction("export") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
				}

			};
		}
		return exportAction;
	}

	protected JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton();
			printButton.setToolTipText("Отчеты");
			printButton.setIcon(EcoResources.getPrintMenuIcon());
			printButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					getPrintPopupMenu().show(printButton, 0, printButton.getHeight());
				}
			});
		}
		return printButton;
	}

	protected JPopupMenu getPrintPopupMenu() {
		if (printPopupMenu == null) {
			printPopupMenu = new JPopupMenu();
			printPopupMenu.setFont(getFont());
			printPopupMenu.add(getPrintPrItem());
			printPopupMenu.add(getPrintUnionItem());
		}
		return printPopupMenu;
	}

	private JMenuItem getPrint707Item() {
		if (print707Item == null) {
			print707Item = new JMenuItem("Отчетная форма по Постановлению №707 от 20 апреля 2022 г.");
			print707Item.setFont(getFont());
			print707Item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					printPr707Report();
				}
			});
		}
		return print707Item;
	}

	private JMenuItem getPrintPrItem() {
		if (printPrItem == null) {
			printPrItem = new JMenuItem("Сводная форма по объединению");
			printPrItem.setFont(getFont());
			printPrItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					printPrReport();
				}
			});
		}
		return printPrItem;
	}

	private JMenuItem getPrintUnionItem() {
		if (printUnionItem == null) {
			printUnionItem = new JMenuItem("Суммарная форма по объединениям");
			printUnionItem.setFont(getFont());
			printUnionItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					printUnionReport();
				}
			});
		}
		return printUnionItem;
	}

	private JMenuItem getPrint1Item() {
		if (print1Item == null) {
			print1Item = new JMenuItem("Выделение и поглощение парниковых газов");
			print1Item.setFont(getFont());
			print1Item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					printReport();
				}
			});
		}
		return print1Item;
	}

	protected void printReport() {
	}

	/**
	 * Group titles for the 707 report, looked up as groupName[index - 1]; printPr707Report only
	 * sets index 1 or 2, so only the first two are read.
	 */
	private String [] groupName = {
			"Стационарное сжигание газообразного, жидкого и твердого топлива, включая следующие виды топлива",
			"Сжигание на факельных установках",
			"Проведение технологических операций, осуществляемых при разведке, добыче, переработке, подготовке, транспортировке, хранении нефти и газа ",
			"Проведение технологических операций, осуществляемых при добыче, обработке, транспортировке и хранении угля",
			"Черная металлургия",
			"Цветная металлургия",
			"Производство минеральных материалов",
			"Химическая промышленность",
			"Нефтехимическое производство и производство сажи",
			"Сжигание топлива в транспорте",
			"Обработка, сжигание и захоронение твердых отходов"
	};

	/**
	 * Sets DoubleValue.defPrecision to 3; the field is static, so the change outlives this report.
	 * Calculations whose methodics extend AbstractPGMethodics are grouped: index 1 for methodics
	 * 63, whose methodics is cast to Combustion and detailed by fuel, and index 2 for methodics
	 * 64, cast to Fakel and detailed by mixture. Under each detail the indicator value and each
	 * gas's yearly emission are summed.
	 */
	private void printPr707Report() {
		Cursor oldCursor = getCursor();
		try {
			DoubleValue.defPrecision = 3;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			Map<Object, Object> vars = new HashMap<Object, Object>();
			// Report template loaded from the classpath.
			URL url = getClass().getResource("/weldalin/ecosafe/hotbedgas/template/hgForm.jdbr");
			vars.put("Year", hotbedGasCalc.getYear());

			Map<Integer, MetPrintRow> metMap = new HashMap<Integer, MetPrintRow>();
			String detailVal;
			PG_ZV.getFromCode(-1);
			for (PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
				if (calc.getMethodics() instanceof AbstractPGMethodics) {
					AbstractPGMethodics calcMet = (AbstractPGMethodics) calc.getMethodics();
					String pok_name = "";
					String pok_ei = "";
					double pok_value = 0;
					int index = 0;
					detailVal = "";
					switch (calc.getMetInd()) {
					case 63:
						index = 1;
						detailVal = ((Combustion)calc.getMethodics()).getFuel().getName(); 
						pok_name = "суммарный расход топлива";
						pok_ei = ((Combustion)calc.getMethodics()).getFuel().getCalcEIName();
						pok_value = ((Combustion)calc.getMethodics()).getFuel().getFc().doubleValue();
						break;
					case 64:
						index = 2;
						detailVal = ((Fakel)calc.getMethodics()).getMixName(); 
						pok_name = "суммарный расход";
						pok_ei = ((Fakel)calc.getMethodics()).getKeiName();
						pok_value = ((Fakel)calc.getMethodics()).getMixVol().doubleValue();
						break;
					}
					// A calculation adds a row only when its methodics number set an index and its
					// detail name is neither null nor empty; other methodics are skipped.
					if ((index > 0) && !"".equals(detailVal) && (detailVal != null)) {
						MetPrintRow row = metMap.get(index);
						if (row == null) {
							row = new MetPrintRow();
							row.setNum(index);
							row.setName(groupName[index-1]);
							metMap.put(index, row);
						} 
						// Details are matched by name, so two calculations burning the same fuel
						// add into one detail row.
						MetDetailPrintRow detailRow = row.getDetail(detailVal);
						if (detailRow == null) {
							detailRow = new MetDetailPrintRow();
							detailRow.setName(detailVal);
							detailRow.setPok_name(pok_name);
							detailRow.setPok_ei(pok_ei);
							row.getDetail().add(detailRow);
						} 
						detailRow.addPokValue(pok_value);
						for(int gaz : calcMet.getGazList()) {
							MetDetailGazPrintRow gazRow = detailRow.getGas(gaz);
							if (gazRow == null) {
								gazRow = new MetDetailGazPrintRow();
								gazRow.setInd(gaz);
								PG_ZV pg = PG_ZV.getFromCode(gaz);
								gazRow.setGaz("<html>"+pg.getFormulaH()+"</html>");
								// The coefficient is truncated to int, so 25.9 would print as 25.
								gazRow.setK((int) pg.getKoef());
								detailRow.getGazs().add(gazRow);
							}
							gazRow.addMass(calcMet.getPollutant(gaz).getEmissionY());
						}
					}
				}
			}
			// The groups come from a HashMap, so their order in the data set is whatever the map's
			// iteration gives, not their index.
			dataSetList.add(new IterableDataSet("group", metMap.values()));
			JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
		} catch (LoadReportException o) {
			showError(o);
		} finally {
			setCursor(oldCursor);
		}
	}

	/**
	 * Refreshes the volume totals and passes them to the template converted to unit 224. It then
	 * sums per nature user and in total the calculations of methodics 63 (cast to Combustion), 64
	 * (cast to Fakel) and 65 (cast to FugOut), and adds the person list. A LoadReportException is
	 * shown to the user, and the cursor is always restored.
	 */
	private void printPrReport() {
		Cursor oldCursor = getCursor();
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			Map<Object, Object> vars = new HashMap<Object, Object>();
			URL url = getClass().getResource(
					"/weldalin/ecosafe/hotbedgas/template/hgCalcList.jdbr");
			vars.put("Year", hotbedGasCalc.getYear());
			fillVolumeFields();
			vars.put("yieldVolume", getYieldField().getEIValue().getValueEI(224));
			vars.put("burnVolume", getBurnField().getEIValue().getValueEI(224));
			vars.put("usedVolume", getUsedVolumeField().getEIValue().getValueEI(224));
			vars.put("lossesVolume", getLossesField().getEIValue().getValueEI(224));
			vars.put("usedPers", getUsedPercField().getEIValue().getValue());

			// Looked up by code when the calculation carries no nature user.
			NatureUser nu = hotbedGasCalc.getNatureUser();
			if (nu == null) {
				nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(hotbedGasCalc.getNuCode());
			}
			String nuName = nu.getName();
			vars.put("nuName", nuName);
			// Follows owner ids upward until one is null or empty: for A owned by B, with B owning
			// nothing, the loop ends at B. mainNuName is set only when that top owner's name
			// differs from the starting name.
			while ((nu.getOwnerId() != null) && !"".equals(nu.getOwnerId())) {
				nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(nu.getOwnerId());
			}
			if ((nuName != null) && !nuName.equals(nu.getName()))
				vars.put("mainNuName", nu.getName());

			List<PNGCalc> pngList = findPNGMetList(63);
			
			List<FuelKind> p3tFuel = new SortedList<FuelKind>();
			Map<String, CombustionPrintRow> p3tNu = new HashMap<String, CombustionPrintRow>();
			CombustionPrintRow nuFuel;
			CombustionPrintRow sumFuel = new CombustionPrintRow();
			for(PNGCalc calc : pngList) {
				Combustion met = (Combustion)calc.getMethodics();
				// Fuel kinds are collected once each into a SortedList, so the fuel data set lists
				// distinct kinds.
				if ((met.getFuel().getKind() !=null) && !p3tFuel.contains(met.getFuel().getKind()))
					p3tFuel.add(met.getFuel().getKind()); 
				// Rows are keyed by nature-user id: every calculation of the same user sums into
				// one row, and the total row sums them all.
				nuFuel = p3tNu.get(calc.getNu().getId());
				if (nuFuel == null) {
					nuFuel = new CombustionPrintRow();
					nuFuel.setName(calc.getNu().getName());
					p3tNu.put(calc.getNu().getId(), nuFuel);
				}
				nuFuel.sumFuel(met);
				sumFuel.sumFuel(met);
				if ((met.getFuel() != null) && (met.getFuel().fuelCompList != null)) {
					for(FuelComp comp : met.getFuel().fuelCompList) {
						// Component contents go into the row's array at the component's number; a
						// later calculation for the same user overwrites the earlier values.
						nuFuel.getContent()[comp.getNum()] = comp.getContentv().getDouble();
					}
				}
			}
			
			FakelPrintRow sumFakel = new FakelPrintRow(); 
			Map<String, FakelPrintRow> p4tNu = new HashMap<String, FakelPrintRow>();
			FakelPrintRow nuFakel;
			pngList = findPNGMetList(64);
			for(PNGCalc calc : pngList) {
				Fakel fakel = (Fakel)calc.getMethodics();
				nuFakel = p4tNu.get(calc.getNu().getId());
				if (nuFakel == null) {
					nuFakel = new FakelPrintRow();
					nuFakel.setName(calc.getNu().getName());
					p4tNu.put(calc.getNu().getId(), nuFakel);
				}
				nuFakel.sumFakel(fakel);
				sumFakel.sumFakel(fakel);
				for(FuelComp comp : fakel.getMixList()) {
					nuFakel.getContent()[comp.getNum()] = comp.getContentv().getDouble();
				}
			}

			FugOutPrintRow sumFugOut = new FugOutPrintRow(); 
			Map<String, FugOutPrintRow> p5tNu = new HashMap<String, FugOutPrintRow>();
			FugOutPrintRow nuFugOut;
			pngList = findPNGMetList(65);
			for(PNGCalc calc : pngList) {
				FugOut fugOut = (FugOut)calc.getMethodics();
				nuFugOut = p5tNu.get(calc.getNu().getId());
				if (nuFugOut == null) {
					nuFugOut = new FugOutPrintRow();
					nuFugOut.setName(calc.getNu().getName());
					p5tNu.put(calc.getNu().getId(), nuFugOut);
				}
				nuFugOut.sumFugOut(fugOut);
				sumFugOut.sumFugOut(fugOut);
			}

			dataSetList.add(new IterableDataSet("p3tFuel", p3tFuel));
			vars.put("p3Sum", sumFuel);
			List<CombustionPrintRow> p3tNuList = new ArrayList<CombustionPrintRow>();
			p3tNuList.addAll(p3tNu.values());
			dataSetList.add(new IterableDataSet("p3tNuFuel", p3tNuList));

			vars.put("p4Sum", sumFakel);
			List<FakelPrintRow> p4tNuList = new ArrayList<FakelPrintRow>();
			p4tNuList.addAll(p4tNu.values());
			dataSetList.add(new IterableDataSet("p4tNuFakel", p4tNuList));

			vars.put("p5Sum", sumFugOut);
			List<FugOutPrintRow> p5tNuList = new ArrayList<FugOutPrintRow>();
			p5tNuList.addAll(p5tNu.values());
			dataSetList.add(new IterableDataSet("p5tNuFugOut", p5tNuList));

		    // Read from the DAO again rather than taken from the cached respPersonList.
		    Persons personList = getPersonDAO().getList(currentNuCode, getTaskView().getTaskParams().getYear());
			dataSetList.add(new IterableDataSet("persons", personList.getPersonList()));

			JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
		} catch (LoadReportException o) {
			showError(o);
		} finally {
			setCursor(oldCursor);
		}
		
	}

	/**
	 * Prints one row for the task's nature user and one per direct child. The shared hotbedGasCalc
	 * is refilled by formCalcData for each code and a UnionPrintRow is built from it right after
	 * each refill, before the next one. The finally block reloads the base code that was current
	 * before printing, so the screen returns to it even when the report fails.
	 */
	private void printUnionReport() {
		Cursor oldCursor = getCursor();
		String storeNuId = getSelectController().getBaseNuCode();
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			Map<Object, Object> vars = new HashMap<Object, Object>();
			URL url = getClass().getResource(
					"/weldalin/ecosafe/hotbedgas/template/hgUnionList.jdbr");
			vars.put("Year", hotbedGasCalc.getYear());
			fillVolumeFields();
			vars.put("yieldVolume", getYieldField().getEIValue().getValueEI(224));
			vars.put("burnVolume", getBurnField().getEIValue().getValueEI(224));
			vars.put("usedVolume", getUsedVolumeField().getEIValue().getValueEI(224));
			vars.put("lossesVolume", getLossesField().getEIValue().getValueEI(224));
			vars.put("usedPers", getUsedPercField().getEIValue().getValue());

			NatureUser nu = hotbedGasCalc.getNatureUser();
			if (nu == null) {
				nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(hotbedGasCalc.getNuCode());
			}
			String ownerId = nu.getId();
			List<UnionPrintRow> data = new ArrayList<UnionPrintRow>();
			// The first row, numbered "1", uses the task parameters' nature user.
			formCalcData(getTaskParams().getNuCode());
			UnionPrintRow item = new UnionPrintRow("1",hotbedGasCalc);
			data.add(item);
			try {
				List<NatureUser> childs = getTaskView().getTaskShell().getNatureUserController().getAllNuChildList(getTaskParams().getRegionCodes(), false, nu.getId());
				String nuName = nu.getName();
				vars.put("nuName", nuName);
				int i=1;
				for(INatureUser child : childs) {
					// Only children whose owner is the starting nature user are included, numbered
					// "1.1", "1.2" and so on in list order.
					if (ownerId.equals(child.getOwnerId())) {
						formCalcData(child.getId());
						nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(child.getId());
						item = new UnionPrintRow("1."+i, hotbedGasCalc, nu);
						i++;
						data.add(item);
					}
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
			dataSetList.add(new IterableDataSet("data", data));
			JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
		} catch (LoadReportException o) {
			showError(o);
		} finally {
			setCursor(oldCursor);
			formCalcData(storeNuId);
		}
		
	}

	/**
	 * Keeps the calculations whose methodics number equals the code, for example 63 for the fuel
	 * section of printPrReport.
	 */
	private List<PNGCalc> findPNGMetList(int codeMethodics) {
		List<PNGCalc> result = new ArrayList<PNGCalc>();
		for(PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
			if (calc.getMet().getNumber() == codeMethodics)
				result.add(calc);
		}
		return result;
	}

	public HotbedGasCalc getHotbedGasCalc() {
		return hotbedGasCalc;
	}

	/**
	 * First asks Reestr for a shell registered under the class name; failing that, builds one
	 * through the TaskShell constructor and registers it for reuse. Any reflection failure is
	 * printed and the result stays null, and because findMethodics is already set no new attempt
	 * is made until natureUserChange clears it.
	 */
	private MethodicsShell getMethodicsShell() {
		if ((methodicsShell == null) && !findMethodics) {
			findMethodics = true;
			methodicsShell = (MethodicsShell)Reestr.getInstance().get(methodicsShellName);
			if (methodicsShell == null) {
				Constructor<?> c;
				Class[] params = {TaskShell.class};
				try {
					c = Class.forName(methodicsShellName).getConstructor(params);
					if (c != null) {
						Object [] p = {taskShell};
						methodicsShell = (MethodicsShell)c.newInstance(p);
						Reestr.getInstance().put(methodicsShellName, methodicsShell);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return methodicsShell;
	}

	private List<CallerListener> getMethodicsListenerList() {
		if (methodicsListenerList == null)
			methodicsListenerList = new ArrayList<CallerListener>();
		return methodicsListenerList;
	}

	/**
	 * Does nothing when no methodics shell is available. Each id the shell returns becomes a new
	 * PNGCalc of the given kind added to hotbedGasCalc. The calculation is marked dirty even when
	 * the returned list is empty, and a WeldalinException is shown to the user.
	 */
	protected void showMethodics(int kind, long id, String nuCode) {
		if (getMethodicsShell() != null) {
			CallerListenerExt listener = new MethodicsListener();
			ICallParam param = new CallParam(kind, id, listener, nuCode);
			// Every listener created here is kept in methodicsListenerList for the pane's
			// lifetime.
			getMethodicsListenerList().add(listener);
			try {
				Cursor oldCursor = getCursor();
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					List<Long> selIDList = getMethodicsShell().selectMethodics(SwingUtilities.getWindowAncestor(this), param);
					for(Long item : selIDList) {
						PNGCalc calc = new PNGCalc();
						calc.setMet(kind, item);
						hotbedGasCalc.addPNGCalc(calc);
					}
					getHotbedGasCalc().setDirty();
				} finally {
					setCursor(oldCursor);
				}
			} catch (WeldalinException e) {
				showError(e);
			}
		}
	}

	/**
	 * Reflects only hotbedGasCalc's own flag, and is false before it exists.
	 */
	@Override
	public boolean isDirty() {
		if ((getHotbedGasCalc() != null) && getHotbedGasCalc().isDirty())
			return true;
		return false;
	}

	public List<TaskController> getMetList() {
		return metList;
	}

	public void setMetList(List<TaskController> metList) {
		this.metList = metList;
	}

	/**
	 * Column 0 shows a node's name and the following columns show the node's values for the codes
	 * in CODES_ZV.
	 */
	public class MyTreeTableModel extends AbstractTreeTableModel {
		private final String[] COLUMNNAMES = new String[] { "Расчеты",
				"<html>CO<sub>2</sub></html>", "<html>CH<sub>4</sub></html",
				"<html>N<sub>2</sub>O</html>", "<html>CF<sub>4</sub></html>",
				"<html>C<sub>3</sub>F<sub>6</sub></html>",
				"<html>CHF<sub>3</sub></html>",
				"<html>SF<sub>6</sub></html>",
				"<html>CO<sub>2</sub>-экв</html>",
				"<html>CO<sub>2</sub>-экв<br>за прошлый год</html>" };
		private final Class<?>[] COLUMNTYPES = new Class<?>[] {
				MyTreeTableModel.class, Double.class, Double.class,
				Double.class, Double.class, Double.class, Double.class,
				Double.class, Double.class, Double.class, Double.class };
		private final int[] COLUMN_WIDTHS = new int[] { 210, 70, 70, 70, 70, 70,
				70, 70, 70, 70};

		protected MyTreeTableModel(Object root) {
			super(root);
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public void setRoot(PNGModelLine root) {
			super.root = root;
		}

		/**
		 * Column n reads CODES_ZV[n - 1], so column 1 reads 380 and column 9 reads -2.
		 */
		int[] CODES_ZV = new int[] { 380, 410, 381, 965, 963, 966, 369, -1, -2 };

		public int getColumnCount() {
			return COLUMNNAMES.length;
		}

		public String getColumnName(int column) {
			return COLUMNNAMES[column];
		}

		public Object getValueAt(Object node, int column) {
			PNGModelLine pNode;
			switch (column) {
			case (0):
				return ((PNGModelLine) node).getName();
			default:
				// Columns past CODES_ZV.length fall through to zero. With 9 codes every column
				// from 1 to 9, including the last-year column, reads its code.
				if (column <= CODES_ZV.length) {
					pNode = (PNGModelLine) node;

					return pNode.getZV(CODES_ZV[column - 1]);
				} else
					return new Double(0);
			}
		}

		/**
		 * Children come straight from the node's list, so an index is valid only in the range 0 to
		 * getChildCount - 1.
		 */
		@Override
		public Object getChild(Object node, int index) {
			PNGModelLine treenode;
			treenode = (PNGModelLine) node;
			return treenode.getChildren().get(index);
		}

		@Override
		public int getChildCount(Object parent) {
			PNGModelLine treenode;
			treenode = (PNGModelLine) parent;
			return treenode.getChildren().size();
		}

		/**
		 * Compares by identity, not equals. A child not found gives 0, the same answer as the
		 * first child.
		 */
		@Override
		public int getIndexOfChild(Object parent, Object child) {
			PNGModelLine treenode;
			treenode = (PNGModelLine) parent;
			for (int i = 0; i < treenode.getChildren().size(); i++) {
				if (treenode.getChildren().get(i) == child)
					return i;
			}
			return 0;
		}

		public Class<?> getColumnClass(int column) {
			return COLUMNTYPES[column];
		}

		/**
		 * Every cell counts as editable so the table hands clicks to the editor, whose
		 * isCellEditable forwards them to the tree and then refuses the edit.
		 */
		public boolean isCellEditable(Object node, int column) {
			return true;
		}

	}

	public class MethodicsListener implements CallerListenerExt {
    public void write(String result) {
			if (result != null) { 
				result.length();
			}
		}
    public void write(IMethodics methodics) {
		}
	}

	/**
	 * Tree table with single selection whose tree selection drives the toolbar buttons and the
	 * calculation panel below.
	 */
	public class MyTreeTable extends JTreeTableExt {
		private static final long serialVersionUID = 1L;

		private MyTreeTableModel treeTableModel;

		private PNGModelLine cNode;

		public MyTreeTable(MyTreeTableModel treeTableModel) {
			super(treeTableModel);
			setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.getTree().addTreeSelectionListener(new TreeSelectionListener() {
				@Override	
        public void valueChanged(TreeSelectionEvent e) {
					// Reading the last selected tree node here is what getSelectNode later
					// returns.
					cNode = (PNGModelLine) getTree().getLastSelectedPathComponent();
					if (cNode == null) {
						getAddMetButton().setEnabled(false);
						getDelMetButton().setEnabled(false);
					} else {
						// Add needs a methodics index above 0 and delete needs a methodics id
						// above 0, and both stay off while a union nature user is shown.
						getAddMetButton().setEnabled(!unionNu && cNode.getMetInd() > 0);
						getDelMetButton().setEnabled(!unionNu && cNode.getMetId() > 0);
						openCalc();
					}
				}
			});
			// The tree itself draws column 0 and also serves as the editor component, so it can
			// expand and collapse inside the table.
			setDefaultRenderer(MyTreeTableModel.class, (TableCellRenderer)getTree());
			setDefaultEditor(MyTreeTableModel.class, new MyTreeTableCellEditor(getTree(), this));
			// Column widths come from the model's width table, one entry per column.
			for (int i = 0; i < treeTableModel.getColumnCount(); i++) {
				getColumnModel().getColumn(i).setPreferredWidth(
						treeTableModel.getColumnWidths()[i]);
			}
		}

		/**
		 * Expands a tree row through the column-0 editor, whose tree is the table's tree.
		 */
		public void expand(int row) {
			((MyTreeTableCellEditor)getDefaultEditor(MyTreeTableModel.class)).expand(row);
		}

		@Override
		public void setTreeTableModel(TreeTableModel treeTableModel) {
			super.setTreeTableModel(treeTableModel);
			this.treeTableModel = (MyTreeTableModel) treeTableModel;
		}

		public PNGModelLine getSelectNode() {
			return cNode;
		}

		public MyTreeTableModel getTreeTableModel() {
			return treeTableModel;
		}

		/**
		 * The row must be visible: JTree returns a null path for a row outside the displayed
		 * range.
		 */
		public PNGModelLine getInfoByRow(int row) {
			TreePath path = getTree().getPathForRow(row);
			return (PNGModelLine) path.getLastPathComponent();
		}

	}

	/**
	 * Lends the tree as the editor of the tree column and forwards mouse events to it.
	 */
	public class MyTreeTableCellEditor
	    extends AbstractCellEditor implements TableCellEditor {
	  private JTree tree;
	  private JTable table;

	  public MyTreeTableCellEditor(JTree tree, JTable table) {
	    this.tree = tree;
	    this.table = table;
	  }

	  @Override
		public Component getTableCellEditorComponent(
	      JTable table, Object value, boolean isSelected, int r, int c) {
	    return tree;
	  }

	  public void expand(int row){
	  	tree.expandRow(row);
	  }

	  // passes mouse clicks on the tree column to the tree itself, as a double click
	  @Override
		public boolean isCellEditable(EventObject e) {
	    if (e instanceof MouseEvent) {
	      int colunm1=0;
	      MouseEvent me = (MouseEvent)e;
	      int doubleClick = 2;
	      // Shifts x by column 0's left edge so the point falls in the tree's own coordinates, and
	      // sets the click count to 2.
	      MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(),
	                                        me.getModifiers(),
	                                        me.getX() - table.getCellRect(0,colunm1,true).x,
	                                        me.getY(), doubleClick,
	                                        me.isPopupTrigger());
	      tree.dispatchEvent(newME);
	    }
	    return false;
	  }

	  @Override
		public Object getCellEditorValue() {
	    return null;
	  }
	}

	/**
	 * Recomputes the selected calculation when its panel fires "recalc". A calculation must be
	 * selected, since getCurrentMet returns null otherwise.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("recalc".equals(evt.getPropertyName())) {
			getCurrentMet().updateMet();
			getMyTreeTable().revalidate();
			getMyTreeTable().repaint();
		}
	}

	/**
	 * Creates hotbedGasCalc on first use, otherwise empties its calculation list, then fills it.
	 * In union mode it appends the calculations of every selected code, each tagged with its
	 * nature user; otherwise it loads the calculation through the controller. Afterwards it
	 * refreshes the volume totals and redraws the table.
	 */
	private void formCalcData(String nuCode) {
		getSelectController().setBaseNuCode(nuCode);
		if (hotbedGasCalc == null)
			hotbedGasCalc = createCalc(getTaskView().getTaskParams().getNuCode(), getTaskView().getTaskParams().getYear(), getTaskView().getTaskParams().getRegionCode());
		else 
			hotbedGasCalc.clearPNGCalcList();
		currentNuCode = nuCode;
		if (union) {
			unionNu = getSelectController().isExistChilds(nuCode);
			HotbedGasCalc nuCalc;
			// The record id is set from each selected code in turn, so the last code in the list
			// decides it.
			for(String childCode : getSelectController().getBaseSelectCodeList()) {
				nuCalc = getNuData(childCode);
				if (nuCalc != null) {
					for(PNGCalc pngCalc : nuCalc.getPNGCalcList()) {
						try {
							pngCalc.setNu(getSelectController().getBaseNatureUser(childCode));
						} catch (ServiceLocatorException e) {
							e.printStackTrace();
						}
						hotbedGasCalc.addPNGCalc(pngCalc);
					}
				}
				hotbedGasCalc.setRecId(nuCalc.getRecId());
			}
			// Save stays disabled for a nature user with children, whatever the dirty state.
			getSaveAction().setEnabled(!unionNu && isDirty());
			getNuRegPanel().revalidate();
			getNuRegPanel().repaint();
		} else {
			getController().loadHotbedGasCalc(hotbedGasCalc);
		}
		NatureUser nu = hotbedGasCalc.getNatureUser();
		if (nu == null) {
			nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(hotbedGasCalc.getNuCode()); 
		}
		fillVolumeFields();
		getMyTreeTable().updateUI();
		getMyTreeTable().revalidate();
		getMyTreeTable().repaint();
	}

	/**
	 * Calculations are cached per code in the SelectController: the first request creates and
	 * loads one, later requests reuse it until save marks the code as not loaded.
	 */
	private HotbedGasCalc getNuData(String nuCode) {
		HotbedGasCalc calc;
		if (!getSelectController().isDataLoaded(nuCode)) {
				calc = createCalc(nuCode, getTaskView().getTaskParams().getYear(), getTaskView().getTaskParams().getRegionCode());
				getController().loadHotbedGasCalc(calc);
				getSelectController().setData(nuCode, calc);
		} else 
			calc = (HotbedGasCalc) getSelectController().getData(nuCode);
		return calc;
	}

	public void natureUserChange(NatureUserEvent e) {
		// Unsaved changes may be saved before switching. Cancel keeps the current data.
		if (isDirty()) {
			int option = JOptionPane.showConfirmDialog(this,
					"Данные изменены. Сохранить изменения?", getTaskView()
							.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.YES_OPTION) {
				save();
			} else if (option == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}
		// Clearing both fields makes the next add look the methodics shell up again.
		methodicsShell = null;
		findMethodics = false;
		// No new nature user means an empty base code.
		if (e.getNewNu() == null) {
			formCalcData("");
		} else {
			formCalcData(e.getNewNu().getId());
		}
	}

	/**
	 * Writes pending selection changes back through the DAO and detaches from the controller
	 * before asking about unsaved data. Closing the dialog window is treated like Cancel and keeps
	 * the pane open; Yes returns the result of save.
	 */
	@Override
	public boolean canClose() {
		if (getSelectController() != null) {
			if (getSelectController().isDirty()) {
				getNuHotbedGasListDAO().update(params, getSelectController());
			}
			selectController.removeNatureUserListChangeListener(this);
		}
		if (isDirty()) {
			int option = JOptionPane.showConfirmDialog(this,
					"Данные изменены. Сохранить изменения?", getTaskView()
							.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.YES_OPTION) {
				return save();
			} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reloads the current base code so the merged list follows the new selection.
	 */
	public void natureUserListChange(NatureUserListChangeEvent e) {
		formCalcData(getSelectController().getBaseNuCode());
	}

	/**
	 * Reselects the current base nature user in the left pane after the region changes.
	 */
	public void regionChanged(RegionSelectEvent e) {
		getNuRegPanel().setSelectedNuCode(getSelectController().getBaseNuCode());
	}



}
