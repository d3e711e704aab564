/*
 * Shows, in a Swing frame, the calculations already saved for one emission unit, grouped under
 * their methodics code in a tree, with the selected calculation's panel on the right. At
 * construction loadMethodicList fills methodicMap from the header DAO, and only then are the
 * components built lazily; the tree model reads that map when it is created. Selecting a
 * calculation node stores its header in currentMethodicHeader, enables the select and open
 * actions, and looks up the matching MethodicsTask under the methodics task view that getCalcView
 * resolves through the service locator. Open shows that task modally with read-only call
 * parameters. Select writes the calculation's pollutants as XML to the listener, sets ok and hides
 * the frame; close hides it with ok false.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.NormDoc;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.PollutantsUnit;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CallParam;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsTask;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.dao.MethodicsHeaderDAO;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.qualifiers.dao.NormDocDAO;

import and.dbcomp.dao.DaoException;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MethodicsCalcListView extends javax.swing.JFrame
{
	  private static final long serialVersionUID = -4320926302042058744L;
	  /**
	   * Unit whose calculations are listed. The constructors cast the given PollutantsUnit to
	   * EmissionUnit, so any other PollutantsUnit throws ClassCastException there.
	   */
	  private EmissionUnit currentUnit;
	  /**
	   * Headers grouped by methodics code. loadMethodicList fills it once, and RootNode reads it
	   * when the tree model is built.
	   */
	  private Map<Integer, List<IMethodicsHeader>> methodicMap;

	  private MethodicsHeaderDAO methodicsHeaderDao;
	  private ToolBar toolBar;
	  private JSplitPane mainSplitPane;
	  private JPanel methodicPanel;
	  private JTree methodicTree;
	  private MethodicModel methodicModel;
	  private NormDocDAO normDocDao;
	  /**
	   * Cache of NormDoc by methodics code, filled by getMetodicsDoc. A stored null counts as a
	   * miss, so a code without a document is queried again on the next lookup.
	   */
	  private Map<Integer, NormDoc> methodicsMap;

	  /**
	   * Header of the selected CalcNode. It is null when the selection is empty or is the root or
	   * a group node, and both the open and select actions read it.
	   */
	  private IMethodicsHeader currentMethodicHeader;
	  /**
	   * Methodics task view cached by getCalcView. Only a non-null result is cached, so a failed
	   * lookup is retried on the next call.
	   */
	  private TaskView tv;

	  private MethodicsBaseAction openAction;

	  private MethodicsBaseAction selectAction;
	  private JPanel infoPanel;
	  private JPanel mainPanel;
	  private Action closeAction;
	  /**
	   * Calling view. Its task shell and task params supply the year, region and nature user code,
	   * plus the modal display and message services.
	   */
	  private TaskView taskView;
	  /**
	   * Set to true only by the select action. The close action resets it to false.
	   */
	  private boolean ok;
	  private JScrollPane treeScroll;
	  /**
	   * Owner window, used as parent for modal task views and messages. It is stored here only and
	   * is not passed to the JFrame constructor.
	   */
	  private Window w;
	  /**
	   * Receives the pollutant XML in sendResult. The three-argument constructors leave it null.
	   */
	  private CallerListenerExt listener;

	  public MethodicsCalcListView(Frame owner, TaskView taskView, PollutantsUnit eu)
	  {
	    this(owner, taskView, eu, null);
	  }

	  /**
	   * Fields must be assigned before initialize. loadMethodicList reads taskView and
	   * currentUnit, and the info panel reads currentUnit's emission source.
	   */
	  public MethodicsCalcListView(Frame owner, TaskView taskView, PollutantsUnit eu, CallerListenerExt listener) {
	    this.tv = null;

	    this.ok = false;
	    this.w = owner;
	    this.taskView = taskView;
	    this.listener = listener;
	    this.currentUnit = ((EmissionUnit)eu);
	    initialize();
	    Utils.screenCenter(this);
	  }

	  public MethodicsCalcListView(Dialog owner, TaskView taskView, PollutantsUnit eu)
	  {
	    this(owner, taskView, eu, null);
	  }

	  /**
	   * Same steps as the Frame variant; only the owner's type differs.
	   */
	  public MethodicsCalcListView(Dialog owner, TaskView taskView, PollutantsUnit eu, CallerListenerExt listener) {
	    this.tv = null;

	    this.ok = false;
	    this.w = owner;
	    this.taskView = taskView;
	    this.listener = listener;
	    this.currentUnit = ((EmissionUnit)eu);
	    initialize();
	    Utils.screenCenter(this);
	  }

	  private TaskView getTaskView() {
	    return this.taskView;
	  }

	  /**
	   * Looks for the view of the located controller in the task shell: first by controller, then
	   * by its title, and creates one if neither search finds it. If the locator returns no
	   * controller, or an exception is shown through the shell before assignment, null is
	   * returned.
	   */
	  public TaskView getCalcView() {
	    if (this.tv == null) {
	      try {
	        TaskController mController = (TaskController)ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe/Air.context/Year0.context/Methodics");
	        if (mController != null) {
	          this.tv = getTaskView().getTaskShell().findView(mController);
	          if (this.tv == null) {
	            this.tv = getTaskView().getTaskShell().findView(mController.getTitle());
	            if (this.tv == null) {
	              this.tv = getTaskView().getTaskShell().createView(mController);
	            }
	          }
	          // the found view belongs to another controller: wrap its children in a view bound to this one
	          if (this.tv.getController() != mController) {
	            TaskView amt = new AirMethodicsTask2();
	            amt.setTaskController(mController);
	            amt.setTaskShell(getTaskView().getTaskShell());
	            // The list is cleared before copying, so the wrapper ends up with exactly the
	            // found view's children.
	            amt.getChilds().clear();
	            for (TaskView child : this.tv.getChilds()) {
	              amt.getChilds().add(child);
	            }
	            this.tv = amt;
	          }
	        }
	      }
	      catch (Exception e) {
	        getTaskView().getTaskShell().showError(e);
	      }
	    }
	    return this.tv;
	  }

	  public MethodicsTask findByNumber(int kodM) throws WeldalinException {
	    return findByNumber(getCalcView().getChilds(), kodM);
	  }

	  /**
	   * Depth-first search in list order. Each task is checked before its children, and a
	   * MethodicsTask whose code differs still has its children searched. Example: for [A(code 5,
	   * children [B(code 7)]), C(code 7)] and kodM 7, B is returned before C is reached. A null
	   * list yields null.
	   */
	  public MethodicsTask findByNumber(List<TaskView> list, int kodM) throws WeldalinException {
	    if (list == null) {
	      return null;
	    }
	    MethodicsTask tc;
	    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) { 
	    	TaskView task = (TaskView)iterator.next();
	      if ((task instanceof MethodicsTask))
	        if (((MethodicsTask)task).getMethodicsCode() == kodM)
	          return (MethodicsTask)task;
	      tc = findByNumber(task.getChilds(), kodM);
	      if (tc != null) { 
	    	  return tc;
	      }
	    }
	    return null;
	  }

	  /**
	   * Overrides Frame.getTitle with fixed text, whatever setTitle was given.
	   */
	  public String getTitle() {
	    return "Перечень всех расчетов по источнику выделения";
	  }

	  /**
	   * reopenData has an empty body, so the tree, methodicMap and info fields built at
	   * construction are not rebuilt for the new unit here.
	   */
	  public void setPollutantsUnit(PollutantsUnit eu)
	  {
	    this.currentUnit = ((EmissionUnit)eu);
	    reopenData();
	  }

	  private void reopenData() {
	  }

	  /**
	   * The load must come first. getMainPanel builds the tree, whose MethodicModel creates a
	   * RootNode from methodicMap, and that map would still be empty if loaded afterwards.
	   */
	  private void initialize() {
	    loadMethodicList();
	    setLayout(new BorderLayout());

	    setSize(new Dimension(800, 600));

	    add(getToolBar(), "North");
	    add(getMainPanel(), "Center");
	  }

	  private JPanel getMainPanel()
	  {
	    if (this.mainPanel == null) {
	      this.mainPanel = new JPanel(new BorderLayout());
	      this.mainPanel.add(getInfoPanel(), "North");
	      this.mainPanel.add(getMainSplitPane(), "Center");
	    }
	    return this.mainPanel;
	  }

	  private JSplitPane getMainSplitPane() {
	    if (this.mainSplitPane == null) {
	      this.mainSplitPane = new JSplitPane();

	      // The tree is on the left (300 px wide) and the calculation panel is on the right.
	      this.mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
	      this.mainSplitPane.setDividerSize(4);
	      this.mainSplitPane.setDividerLocation(300);
	      this.mainSplitPane.setLeftComponent(getTreeScroll());

	      this.mainSplitPane.setRightComponent(getMethodicPanel());
	    }
	    return this.mainSplitPane;
	  }

	  private JScrollPane getTreeScroll() {
	    if (this.treeScroll == null)
	    {
	      this.treeScroll = new JScrollPane(getMethodicTree());
	    }
	    return this.treeScroll;
	  }

	  /**
	   * Lays out two label and read-only field pairs in a single row (gridy 1, gridx 0 to 3). The
	   * fields take the label background so they look like plain text.
	   */
	  private JPanel getInfoPanel()
	  {
	    if (this.infoPanel == null) {
	      this.infoPanel = new JPanel();

	      this.infoPanel.setFont(getFont());
	      this.infoPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	      this.infoPanel.setLayout(new GridBagLayout());

	      GridBagConstraints gridBagConstraints = new GridBagConstraints();
	      gridBagConstraints.anchor = GridBagConstraints.WEST;
	      gridBagConstraints.insets = new Insets(4, 8, 2, 4);
	      gridBagConstraints.gridy = 1;

	      JLabel label = new JLabel("Источник выброса ");
	      label.setFont(this.infoPanel.getFont());
	      this.infoPanel.add(label, gridBagConstraints);

	      gridBagConstraints = new GridBagConstraints();
	      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	      gridBagConstraints.insets = new Insets(4, 4, 2, 4);
	      gridBagConstraints.gridy = 1;
	      gridBagConstraints.gridx = 1;
	      gridBagConstraints.weighty = 0.2D;
	      gridBagConstraints.weightx = 0.2D;

	      // The text is a space, the source number, a space, and the source name, or an empty
	      // string when the name is null.
	      JTextField field = new JTextField(" " + this.currentUnit.getEmissionSource().getNumber() + " " + (this.currentUnit.getEmissionSource().getName() == null ? "" : this.currentUnit.getEmissionSource().getName()));

	      field.setEditable(false);
	      field.setBackground(label.getBackground());
	      field.setFont(this.infoPanel.getFont());
	      this.infoPanel.add(field, gridBagConstraints);

	      gridBagConstraints = new GridBagConstraints();
	      gridBagConstraints.anchor = GridBagConstraints.WEST;
	      gridBagConstraints.insets = new Insets(4, 8, 2, 4);
	      gridBagConstraints.gridy = 1;
	      gridBagConstraints.gridx = 2;

	      label = new JLabel("Источник выделения");
	      label.setFont(this.infoPanel.getFont());
	      this.infoPanel.add(label, gridBagConstraints);

	      gridBagConstraints = new GridBagConstraints();
	      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	      gridBagConstraints.insets = new Insets(4, 4, 2, 4);
	      gridBagConstraints.gridy = 1;
	      gridBagConstraints.gridx = 3;
	      gridBagConstraints.weighty = 0.2D;
	      gridBagConstraints.weightx = 0.2D;

	      JTextField ufield = new JTextField(" " + this.currentUnit.getNumber());
	      ufield.setEditable(false);
	      ufield.setBackground(label.getBackground());
	      ufield.setFont(this.infoPanel.getFont());
	      this.infoPanel.add(ufield, gridBagConstraints);
	    }
	    return this.infoPanel;
	  }

	  private JPanel getMethodicPanel() {
	    if (this.methodicPanel == null) {
	      this.methodicPanel = new JPanel(new BorderLayout());
	    }
	    return this.methodicPanel;
	  }

	  private JTree getMethodicTree()
	  {
	    if (this.methodicTree == null)
	    {
	      this.methodicTree = new JTree();
	      this.methodicTree.setModel(getMethodicModel());

	      this.methodicTree.setRootVisible(true);

	      // Fires on every selection change, including clearing the selection. The new lead path
	      // is then null, which disables both actions.
	      this.methodicTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
	      {
	        public void valueChanged(TreeSelectionEvent e) {
	          MethodicsCalcListView.this.updateCurrentMethodics(e.getNewLeadSelectionPath());
	        }
	      });
	    }
	    return this.methodicTree;
	  }

	  /**
	   * Casts the calling view's controller to IMethodicsDAO. Any other controller type throws
	   * ClassCastException.
	   */
	  protected IMethodicsDAO getMethodicsController() {
	    return (IMethodicsDAO)getTaskView().getController();
	  }

	  /**
	   * Selecting the root or a methodics group gives a null header. That disables both actions
	   * and leaves the right-hand panel showing what it had before.
	   */
	  protected void updateCurrentMethodics(TreePath newLeadSelectionPath) {
	    IMethodicsHeader methodicHeader = null;
	    TreePath path = newLeadSelectionPath;
	    if (path != null) {
	      Object o = path.getLastPathComponent();
	      if ((o instanceof MethodicsCalcListView.CalcNode)) {
	        methodicHeader = ((MethodicsCalcListView.CalcNode)o).methodicsHeader;
	      }
	    }
	    this.currentMethodicHeader = methodicHeader;
	    getSelectAction().setEnabled(methodicHeader != null);
	    getOpenAction().setEnabled(methodicHeader != null);
	    if (methodicHeader != null) {
	      ICallParam param = new CallParam("");
	      ((CallParam)param).setYear(getTaskView().getTaskShell().getTaskParams().getYear());
	      ((CallParam)param).setRegion(getTaskView().getTaskShell().getTaskParams().getRegionCode());
	      ((CallParam)param).setId(this.currentMethodicHeader.getID());
	      ((CallParam)param).setMetCode(this.currentMethodicHeader.getCode());
	      ((CallParam)param).setSource(this.currentMethodicHeader.getSourceNumber());
	      ((CallParam)param).setNuCode(this.currentMethodicHeader.getNatureUserId());
	      ((CallParam)param).setListener(null);
	      try {
	        // findByNumber goes through getCalcView, so the first selection may locate or create
	        // the methodics task view.
	        MethodicsTask task = findByNumber(param.getMetCode());
	        if (task != null) {
	          PNGTaskView taskView = (PNGTaskView)task;
	          // The casts assume every MethodicsTask found by code is a PNGTaskView and that its
	          // calc view and panel are CalcTaskView and MethodicsTaskPanel. Any other type throws
	          // ClassCastException, which the WeldalinException handler does not catch.
	          CalcTaskView mTask = (CalcTaskView)taskView.getCalcTaskView(this.currentMethodicHeader);
	          MethodicsTaskPanel taskPanel = (MethodicsTaskPanel)taskView.createCalcPanel(mTask);
	          // The previous calculation panel is removed and the new one is put in the Center.
	          getMethodicPanel().removeAll();
	          getMethodicPanel().add(taskPanel, "Center");
	          getMethodicPanel().revalidate();
	          getMethodicPanel().repaint();
	        } else {
	          // When w is null, instanceof is false and null is passed as the message parent.
	          this.taskView.getTaskShell().showMessage(this.w instanceof Component ? this.w : null, 
	            "Данная методика не установлена");
	        }
	      } catch (WeldalinException e1) {
	        // The exception is only printed, and the right-hand panel keeps its previous content.
	        e1.printStackTrace();
	      }
	    }
	  }

	  private MethodicModel getMethodicModel() {
	    if (this.methodicModel == null) {
	      this.methodicModel = new MethodicModel();
	    }
	    return this.methodicModel;
	  }

	  /**
	   * Buttons show their text and the bar cannot be dragged off. The order is select, open,
	   * close.
	   */
	  private ToolBar getToolBar() {
	    if (this.toolBar == null) {
	      this.toolBar = new ToolBar();
	      this.toolBar.setTextVisible(true);
	      this.toolBar.setFloatable(false);

	      this.toolBar.add(getSelectAction());
	      this.toolBar.add(getOpenAction());

	      this.toolBar.add(getCloseAction());
	    }
	    return this.toolBar;
	  }

	  private Action getCloseAction() {
	    if (this.closeAction == null) {
	      this.closeAction = new MethodicsBaseAction("close")
	      {
	        private static final long serialVersionUID = 1L;

	        public void actionPerformed(ActionEvent e)
	        {
	          // Hiding does not dispose the frame, so the caller can still read isOk afterwards.
	          MethodicsCalcListView.this.ok = false;
	          MethodicsCalcListView.this.setVisible(false);
	        }
	      };
	    }
	    return this.closeAction;
	  }

	  private Action getOpenAction()
	  {
	    if (this.openAction == null) {
	      // Passes a noEditCalcParam, whose isEditable returns false, set on the task as its call
	      // params before the task is shown modally over w.
	      this.openAction = new MethodicsBaseAction("open_methodic")
	      {
	        private static final long serialVersionUID = 1L;

	        public void actionPerformed(ActionEvent e)
	        {
	          if (MethodicsCalcListView.this.currentMethodicHeader != null) {
	            ICallParam param = new MethodicsCalcListView.noEditCalcParam("");
	            ((CallParam)param).setYear(MethodicsCalcListView.this.getTaskView().getTaskShell().getTaskParams().getYear());
	            ((CallParam)param).setRegion(MethodicsCalcListView.this.getTaskView().getTaskShell().getTaskParams().getRegionCode());
	            ((CallParam)param).setId(MethodicsCalcListView.this.currentMethodicHeader.getID());
	            ((CallParam)param).setMetCode(MethodicsCalcListView.this.currentMethodicHeader.getCode());
	            ((CallParam)param).setSource(MethodicsCalcListView.this.currentMethodicHeader.getSourceNumber());
	            ((CallParam)param).setNuCode(MethodicsCalcListView.this.currentMethodicHeader.getNatureUserId());
	            ((CallParam)param).setListener(null);
	            try {
	              MethodicsTask task = MethodicsCalcListView.this.findByNumber(param.getMetCode());
	              if (task != null) {
	                task.setCallParams(param);
	                MethodicsCalcListView.this.taskView.getTaskShell().viewAsModal(MethodicsCalcListView.this.w, (TaskView)task);
	              } else {
	                MethodicsCalcListView.this.taskView.getTaskShell().showMessage(MethodicsCalcListView.this.w instanceof Component ? MethodicsCalcListView.this.w : null, 
	                  "Данная методика не установлена");
	              }
	            } catch (WeldalinException e1) {
	              e1.printStackTrace();
	            }
	          }

	        }

	      };
	      // Stays disabled until updateCurrentMethodics finds a calculation node selected.
	      this.openAction.setEnabled(false);
	    }
	    return this.openAction;
	  }

	  /**
	   * Call parameters that report themselves as not editable. Everything else comes from
	   * CallParam.
	   */
	  private class noEditCalcParam extends CallParam
	  {
	    public noEditCalcParam(String param)
	    {
	      super(param);
	    }

	    public boolean isEditable() {
	      return false;
	    }
	  }

	  private Action getSelectAction() {
		  if (this.selectAction == null) {
			  // sendResult runs before ok is set and the frame is hidden. ok becomes true even
			  // when sendResult returns early or catches an exception.
			  this.selectAction = new MethodicsBaseAction("select_methodic")
			    {
			      private static final long serialVersionUID = 1L;


				public void actionPerformed(ActionEvent e) {
			        MethodicsCalcListView.this.sendResult();
			        MethodicsCalcListView.this.ok = true;
			        MethodicsCalcListView.this.setVisible(false);
			      }
			    };
	      // Enabled only while currentMethodicHeader is non-null, which is what lets sendResult
	      // dereference it.
	      this.selectAction.setEnabled(false);
	    }
	    return this.selectAction;
	  }

	  /**
	   * Finds the task view by the header's code and casts it to MethodicsTaskView. It then loads
	   * the full methodics by header ID through that view's controller and casts it to
	   * AbstractPGMethodics. With no view found it returns without writing; an empty pollutant
	   * list also writes nothing.
	   */
	  private void sendResult()
	  {
	    try
	    {
	      MethodicsTaskView taskView = (MethodicsTaskView)findByNumber(this.currentMethodicHeader.getCode());
	      if (taskView == null)
	        return;
	      IMethodicsDAO controller = 
	    		  (IMethodicsDAO)taskView.getController();
	      AbstractPGMethodics met =(AbstractPGMethodics) controller.findMethodics(this.currentMethodicHeader.getID());
	      // listener is null when the view was built with a three-argument constructor, and this
	      // write is then skipped.
	      if (met.getPollutants().size() > 0 && this.listener != null)
	        this.listener.write(AbstractMethodics.pollutantsToXML(met));
	    }
	    catch (WeldalinException e)
	    {
	      e.printStackTrace();
	    } catch (DaoException e) {
	      e.printStackTrace();
	    }
	  }

	  /**
	   * Read by the caller after the frame is hidden, to learn whether select was used rather than
	   * close.
	   */
	  public boolean isOk() {
	    return this.ok;
	  }

	  /**
	   * Groups headers by code and keeps the DAO order within each code. Example: headers h1 (code
	   * 5), h2 (code 7), h3 (code 5) give {5: [h1, h3], 7: [h2]}. A DaoException leaves the map
	   * empty, so the tree shows only its root.
	   */
	  private void loadMethodicList()
	  {
	    List<IMethodicsHeader> allList = null;
	    try {
	      // The query is keyed by the task params' nature user code and the unit's emission source
	      // number.
	      allList = getMethodicsHeaderDao().selectAllMethodicsHeaders(getTaskView().getTaskParams().getNuCode(), this.currentUnit.getEmissionSource().getNumber());
	    }
	    catch (DaoException e) {
	      e.printStackTrace();
	    }
	    if (allList != null)
	      for (IMethodicsHeader item : allList) {
	        // A null list marks the first header seen for this code, so a new list is created and
	        // registered before adding.
	        List<IMethodicsHeader> list = getMethodicList(item.getCode());
	        if (list == null) {
	          list = new ArrayList<IMethodicsHeader>();
	          getMethodicMap().put(Integer.valueOf(item.getCode()), list);
	        }
	        list.add(item);
	      }
	  }

	  private Map<Integer, List<IMethodicsHeader>> getMethodicMap()
	  {
	    if (this.methodicMap == null) {
	      this.methodicMap = new HashMap<Integer, List<IMethodicsHeader>>();
	    }

	    return this.methodicMap;
	  }

	  /**
	   * Returns null for a code not yet in the map.
	   */
	  private List<IMethodicsHeader> getMethodicList(int code) {
	    return getMethodicMap().get(Integer.valueOf(code));
	  }

	  /**
	   * Created on first use and reused for the frame's lifetime; the NormDoc DAO below works the
	   * same way.
	   */
	  private MethodicsHeaderDAO getMethodicsHeaderDao() {
	    if (this.methodicsHeaderDao == null) {
	      this.methodicsHeaderDao = new MethodicsHeaderDAO();
	    }
	    return this.methodicsHeaderDao;
	  }

	  private NormDocDAO getNormDocDao() {
	    if (this.normDocDao == null) {
	      this.normDocDao = new NormDocDAO();
	    }
	    return this.normDocDao;
	  }

	  private Map<Integer, NormDoc> getMethodicsMap() {
	    if (this.methodicsMap == null) {
	      this.methodicsMap = new HashMap<Integer, NormDoc>();
	    }
	    return this.methodicsMap;
	  }

	  /**
	   * On a cache miss, queries NormDocDAO.find(3, code) and stores the result, even if null. A
	   * DaoException is printed and null is cached and returned.
	   */
	  private NormDoc getMetodicsDoc(int code) {
	    NormDoc doc = getMethodicsMap().get(Integer.valueOf(code));
	    if (doc == null) {
	      try {
	        doc = getNormDocDao().find(3, code);
	      }
	      catch (DaoException e) {
	        e.printStackTrace();
	      }
	      getMethodicsMap().put(Integer.valueOf(code), doc);
	    }
	    return doc;
	  }

	  /**
	   * Tree leaf for one saved calculation. Its label is the calc number, a space, then the
	   * header name.
	   */
	  private class CalcNode extends DefaultMutableTreeNode
	  {
	    private static final long serialVersionUID = 1467084422174706623L;
		IMethodicsHeader methodicsHeader;

	    public CalcNode(IMethodicsHeader header)
	    {
	      this.methodicsHeader = header;
	    }

	    public String toString() {
	      return this.methodicsHeader.getCalcNumber() + " " + this.methodicsHeader.getName();
	    }
	  }

	  /**
	   * Group node for one methodics code, with one CalcNode child per header in list order. Its
	   * label is the document's short name, or fallback text ending with the code when no document
	   * was found.
	   */
	  private class MethodicNode extends DefaultMutableTreeNode
	  {
	    private static final long serialVersionUID = 6630319335526066861L;
		NormDoc methodicDoc;
	    int code;

	    public MethodicNode(Integer code, List<IMethodicsHeader> list)
	    {
	      this.code = code.intValue();
	      // The document lookup runs while the tree is built, so building issues at most one DAO
	      // query per distinct code.
	      this.methodicDoc = MethodicsCalcListView.this.getMetodicsDoc(code.intValue());
	      for (IMethodicsHeader header : list)
	        add(new MethodicsCalcListView.CalcNode(header));
	    }

	    public String toString()
	    {
	      return this.methodicDoc != null ? this.methodicDoc.getShortName() : "Не найдена описание методики с кодом " + this.code;
	    }
	  }

	  /**
	   * Adds one MethodicNode per code in HashMap key order, which is not sorted. Headers whose
	   * code is 0 are left out of the tree.
	   */
	  private class RootNode extends DefaultMutableTreeNode
	  {
	    private static final long serialVersionUID = -6340145375876792421L;

	    public RootNode(Map<Integer, List<IMethodicsHeader>> methodicMap)
	    {
	      for (Iterator iterator = methodicMap.keySet().iterator(); iterator.hasNext(); ) { 
	    	  Integer code = (Integer)iterator.next();
	        if (code.intValue() != 0)
	          add(new MethodicsCalcListView.MethodicNode(code, (List)methodicMap.get(code)));
	      }
	    }

	    public String toString() {
	      return "перечень выполненных расчетов";
	    }
	  }

	  /**
	   * The root is built from methodicMap once, in the constructor. Entries added to the map
	   * afterwards do not appear in the tree.
	   */
	  private class MethodicModel extends DefaultTreeModel
	  {
	    private static final long serialVersionUID = -1357168615275337482L;

	    public MethodicModel()
	    {
	      super(new RootNode(MethodicsCalcListView.this.getMethodicMap()));
	    }
	  }
}
