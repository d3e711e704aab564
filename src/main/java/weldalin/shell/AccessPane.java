/*
 * Presents the users and groups of a SecurityController in two tabbed tables under one toolbar,
 * and lets an operator add, edit, remove and print them. Both tabs share the toolbar actions. Tab
 * switches and row selections call updateUserActions or updateGroupActions, which decide what is
 * enabled, and the edit and remove handlers pick the user or group path from the selected tab.
 * Each change goes through a dialog or confirmation and is written through the controller. It is
 * then applied to the in-memory lists behind the table models, and after adds and edits
 * checkAdminGroup keeps an administrator user and group in place. Printing flattens either users
 * or groups into report rows for JDBReport.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.GiasTaskItem;
import weldalin.common.NatureUser;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.gias.tree.ItemTaskView;
import weldalin.gias.tree.request.GroupImpl;
import weldalin.gias.tree.request.User;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.DefaultErrorHandler;
import and.swing.JTableExt;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import weldalin.gias.tree.request.Group;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Управление доступом и паролями
 */
public class AccessPane extends JPanel
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Classpath folder from which printUserList loads its two report templates with getResource; a
	 * template missing there aborts printing with a LoadReportException.
	 */
	protected static final String TEMPLATE_PATH = "/weldalin/shell/templates/";

	private JTabbedPane tabbedPane;

	private JPanel userPane;

	private JPanel groupPane;

	private JToolBar toolBar;

	private JTable userTable;

	private TableModel userTableModel;

	/**
	 * Principals shown as rows of the user table; a list index equals the table row index, and the
	 * add, edit and remove code changes this same list in place.
	 */
	private List<Principal> userList;

	/**
	 * Groups shown as rows of the group table, indexed the same way as userList; also read by
	 * printUserList and passed to the user dialogs.
	 */
	private List<Group> groupList;

	private SecurityController securityController;

	private JTable groupTable;

	private TableModel groupTableModel;

	private Action addUserAction;

	private Action addGroupAction;

	private Action editAction;

	private Action removeAction;

	private Action printAction;

	/**
	 * Root of the task tree whose children printUserList searches, and the source of the task
	 * shell used to show errors and reports.
	 */
	private TaskView giasTaskView;

	/**
	 * Widths given to JTableExt.setColumnWidths for both tables, one entry per column; the first
	 * column gets 200.
	 */
	private static final int[] COLUMN_WIDTHS = {200, -1};

	/**
	 * @param securityController
	 */
	public AccessPane(SecurityController securityController, TaskView giasTaskView)
	{
		// The lists are fetched once and kept; later edits go to the controller and to these lists
		// as separate steps, so both must be updated together.
		this.securityController = securityController;
		userList = securityController.getUserList();
		groupList = securityController.getGroupList();
		this.giasTaskView = giasTaskView;

		// Must run after the fields above are set, because building the tables creates models that
		// read the lists.
		initialize();
	}

	protected SecurityController getSecurityController()
	{
		return securityController;
	}

	public List<Principal> getUserList()
	{
		return userList;
	}

	public List<Group> getGroupList()
	{
		return groupList;
	}

	private void initialize()
	{
		setLayout(new BorderLayout());
		add(getToolBar(), BorderLayout.NORTH);
		add(getTabbedPane(), BorderLayout.CENTER);
	}

	private JTabbedPane getTabbedPane()
	{
		if (tabbedPane == null)
		{
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab("Пользователи", getUserPane());
			tabbedPane.addTab("Группы", getGroupPane());
			// Switching tabs retargets the shared toolbar: the two add buttons swap their enabled
			// state, and edit and remove follow the selection of the table now shown.
			tabbedPane.addChangeListener(new ChangeListener()
			{

				public void stateChanged(ChangeEvent e)
				{
					if (isUserTabActive())
					{
						updateUserActions();
					}
					else
					{
						updateGroupActions();
					}
				}
			});
		}
		return tabbedPane;
	}

	private boolean isUserTabActive()
	{
		// Index 0 is the user tab because it is added first; any other index counts as the group
		// tab.
		if (tabbedPane.getSelectedIndex() == 0)
		{
			return true;
		}
		return false;
	}

	private JPanel getGroupPane()
	{
		if (groupPane == null)
		{
			groupPane = new JPanel(new BorderLayout());
			groupPane.add(new JScrollPane(getGroupTable()), BorderLayout.CENTER);
		}
		return groupPane;
	}

	private JTable getGroupTable()
	{
		if (groupTable == null)
		{
			groupTable = new JTableExt(getGroupTableModel());
			((JTableExt)groupTable).setColumnWidths(COLUMN_WIDTHS);
			// Each selection change re-evaluates edit and remove, so remove turns off as soon as
			// the admin group is selected.
			groupTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{

				public void valueChanged(ListSelectionEvent e)
				{
					updateGroupActions();
				}
			});
		}
		return groupTable;
	}

	private TableModel getGroupTableModel()
	{
		if (groupTableModel == null)
		{
			groupTableModel = new GroupTableModel();
		}
		return groupTableModel;
	}

	private JPanel getUserPane()
	{
		if (userPane == null)
		{
			userPane = new JPanel(new BorderLayout());
			userPane.add(new JScrollPane(getUserTable()), BorderLayout.CENTER);
		}
		return userPane;
	}

	private JTable getUserTable()
	{
		if (userTable == null)
		{
			userTable = new JTableExt(getUserTableModel());
			((JTableExt)userTable).setColumnWidths(COLUMN_WIDTHS);
			// Each selection change re-evaluates edit and remove, so remove turns off as soon as
			// an admin user is selected.
			userTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{

				public void valueChanged(ListSelectionEvent e)
				{
					updateUserActions();
				}
			});
		}
		return userTable;
	}

	private TableModel getUserTableModel()
	{
		if (userTableModel == null)
		{
			userTableModel = new UserTableModel();
		}
		return userTableModel;
	}

	private JToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			// The same edit and remove buttons serve both tabs; their handlers ask isUserTabActive
			// which list to act on.
			toolBar.add(createButton(getAddUserAction()));
			toolBar.add(createButton(getAddGroupAction()));
			toolBar.add(createButton(getEditAction()));
			toolBar.add(createButton(getRemoveAction()));
			toolBar.add(createButton(getPrintAction()));
		}
		return toolBar;
	}

	private Action getPrintAction()
	{
		if (printAction == null)
		{
			printAction = new EcosafeBaseAction("print")
			{

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					printUserList();
				}
			};
		}
		return printAction;
	}
	
	/**
	 * Report piece holding a task title and its access label; checkChild creates it for a matched
	 * task.
	 */
	public class pr_task implements Serializable
	{
		private static final long serialVersionUID = -2987133239633320513L;
		public String name;
		public String access;
		
		public String getName()
		{
			return name;
		}
		public String getAccess()
		{
			return access;
		}
		
		public pr_task(String name, String access)
		{
			this.name = name;
			this.access = access;
		}

	}

	/**
	 * Group name with the tasks collected for it; checkChild and printUserList add to tasks
	 * directly instead of through add_task.
	 */
	public class pr_group implements  Serializable
	{
		private static final long serialVersionUID = -8633988398767252806L;
		public String name;
		Collection<pr_task> tasks;
		
		public String getName()
		{
			return name;
		}
		
		public pr_group(String name)
		{
			this.name = name;
			tasks = new ArrayList<pr_task>();
		}
		public void add_task(String taskName,String access)
		{
			tasks.add(new pr_task(taskName, access));
		}
	}
	
	/**
	 * Label for one object a user may access: a code followed by a name, or the single entry "Все"
	 * for a user with unrestricted access.
	 */
	public class pr_object implements Serializable
	{
		private static final long serialVersionUID = 1221508677161350354L;
		public String name;
		public String getName() {
			return name;
		}
		public pr_object(String name)
		{
			this.name = name;

		}
	}

	/**
	 * Per-user staging record that printUserList flattens into pr_userdata rows.
	 */
	public class pr_user implements Serializable
	{
		private static final long serialVersionUID = -7322790665648621683L;
		public String name;
		public ArrayList<pr_object> objects;
		public ArrayList<pr_group> groups;

		public pr_user(String name)
		{
			this.name = name;
			objects = new ArrayList<pr_object>();
			groups = new ArrayList<pr_group>();
		}

	}
	
	/**
	 * One flat report row; in user mode the fields hold user, object and group, and in group mode
	 * they hold group name, task title and access label.
	 */
	public class pr_userdata implements Serializable
	{
		private static final long serialVersionUID = 1610288087485007123L;
		public String user;
		public String object;
		public String group;
		public pr_userdata(String user, String object,String group)
		{
			this.user = user;
			this.object = object;
			this.group = group;
		}
	}
	/**
	 * Walks the task-view tree depth first, looking for the view that matches item. On a match it
	 * appends a pr_task with the view title and the label "только чтение" for read-only items,
	 * otherwise "полный доступ". Returns false when childs is null.
	 */
	public boolean checkChild(pr_group group, Collection<TaskView> childs, GiasTaskItem item)
	{
		String access="";

		if (childs== null) return false;
		for (TaskView child : childs)
		{
			// An ItemTaskView matches when its dll equals the item's dll after
			// Utilities.changeFileExtension, ignoring case, and its id equals the item number; the
			// loop then stops but the method still returns false.
			if (child instanceof ItemTaskView) {
				String dll = Utilities.changeFileExtension(item.getDll(),"") ;
				
				ItemTaskView itemTv = (ItemTaskView)child;
				if ((itemTv.getDll().equalsIgnoreCase(dll)) && (itemTv.getId()==item.getNum())) 
				{
					if (item.isReadOnly()) access="только чтение";
					else access="полный доступ";
					group.tasks.add(new pr_task(child.getTitle(), access));
					break;
				}
			}
			else {
				// Folders are searched recursively. The recursion's result is not used, so the
				// scan of this level goes on after a match inside a folder.
				if (child.isFolder()) checkChild(group, child.getChilds(),item);
				else {
					// Other leaves match when their controller's task name equals the item's dll
					// exactly; leaves without a controller or task name are skipped.
					TaskController tc = child.getTaskController();
					if (tc == null) continue;
					String taskName = tc.getTaskName();
					if (taskName==null) continue;
					if (taskName.equals(item.getDll())){
						if (item.isReadOnly()) access="только чтение";
						else access="полный доступ";
						
						group.tasks.add(new pr_task(child.getTitle(), access));

						return true;
					}

				}
			}

		}

		return false;
	}
	
	/**
	 * Builds one list of pr_userdata rows and hands it to JDBReport as the data set "user". The
	 * wait cursor set first is restored in the finally block on every path.
	 */
	private void printUserList()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
		try
		{
			ArrayList<pr_userdata> data = new ArrayList<pr_userdata>();
			
			String template = null;
			URL url;

			// Only updateUserActions enables the add-user action, so its state shows which tab
			// last drove the toolbar and selects the per-user or the per-group report.
			if (getAddUserAction().isEnabled())
			{
				template = "userlist_obj.jdbr" ;

				url = getClass().getResource(TEMPLATE_PATH + template);
				if (url == null)
				{
					throw new LoadReportException("Не найден шаблон разрешения - " + template);
				}

				ArrayList<pr_user> users = new ArrayList<pr_user>();
				for (Iterator<Principal> pit = getUserList().iterator(); pit.hasNext();){
					Principal p = pit.next();
					pr_user user = new pr_user(p.getName());
					
					// A user with access to all objects gets the single object "Все". Otherwise
					// each code from getNuAccessList is resolved through the NatureUserController,
					// and codes with no match are left out.
					if (!((User) p).isAllNuAccess()){						
						List<String> codes = securityController.getNuAccessList(user.name);
						for (Iterator<String> cit = codes.iterator(); cit.hasNext();){
							String cod = cit.next();
							NatureUser nu = getNuController().findNatureUser(cod);
							if (nu != null) user.objects.add(new pr_object(cod+"  "+nu.getName()));
						}
					} else {
						user.objects.add(new pr_object("Все"));
					}
					
					// Membership is tested against every group in groupList, so a user in no group
					// ends with an empty groups list.
					for (Iterator<Group> git = groupList.iterator(); git.hasNext();){
						Group g = git.next();
						if (g.isMember((User)p)){
							pr_group group = new pr_group(g.getName());
							pr_task task = new pr_task("task", "RW");
							group.tasks.add(task);							
							user.groups.add(group);
						}
					}
					users.add(user);
				}
				
				int cntObject;
				int cntGroup;
				String pObject;
				String pGroup;
				// Pairs objects and groups from the end of each list, one row per step, until both
				// counters reach zero. Example: 2 objects and 3 groups give (o2,g3), (o1,g2),
				// ("",g1). A user with neither still gets one row with both left blank.
				for (Iterator<pr_user> uit = users.iterator(); uit.hasNext();){
					pr_user user = uit.next();
					cntObject = user.objects.size();
					cntGroup = user.groups.size();
					do {
						pObject = (cntObject > 0) ? (user.objects.get(cntObject-1).name) : "";
						pGroup = (cntGroup > 0) ? (user.groups.get(cntGroup-1).name) : "";
						
						data.add(new pr_userdata(user.name, pObject, pGroup));
						if (cntObject > 0) cntObject--;
						if (cntGroup > 0) cntGroup--;
					} while ((cntObject > 0) || (cntGroup > 0)) ;
				}
			} else {
				template = "userlist_group.jdbr" ;

				url = getClass().getResource(TEMPLATE_PATH + template);
				if (url == null)
				{
					throw new LoadReportException("Не найден шаблон разрешения - " + template);
				}

				ArrayList<pr_group> groups = new ArrayList<pr_group>();
				for (Iterator<Group> git = groupList.iterator(); git.hasNext();){
					Group g = git.next();
					pr_group group = new pr_group(g.getName());
					// The root's children are stored in the tasks field, and checkChild searches
					// them once for each selected task item of the group.
					tasks = giasTaskView.getChilds();
					try
					{
						List<GiasTaskItem> list = securityController.getSelectedTaskList(g);
						for (Iterator<GiasTaskItem> tit = list.iterator(); tit.hasNext();)
						{
							GiasTaskItem item = tit.next();
							checkChild(group, tasks, item);
						}
					}
					catch (DaoException e)
					{
						// A DAO failure for one group is shown, and that group is still added with
						// whatever tasks were matched before the failure.
						giasTaskView.getTaskShell().showError(e);
					}
					groups.add(group);
					
				}
				for (pr_group group : groups){
					// A group with no matched task still yields one row with blank task and
					// access; otherwise it yields one row per task.
					if (group.tasks.size()==0){
						data.add(new pr_userdata(group.name, "", ""));
					} else
					{
						for (pr_task task : group.tasks){
							data.add(new pr_userdata(group.name, task.name, task.access));
						}
					}
				}
			}
			dataSetList.add(new IterableDataSet("user", data));

			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report opens modal over that window; otherwise it opens through
			// showReport.
			if (w instanceof Dialog)
			{
				JDBReport.showModalReport(giasTaskView.getTaskShell(), w, url, dataSetList, null, true);
			}
			else
			{
				JDBReport.showReport(giasTaskView.getTaskShell(), url, dataSetList, null, true);
			}
		}
		catch (LoadReportException e)
		{
			showError(e);
			return;
		}
		catch (WeldalinException e)
		{
			giasTaskView.getTaskShell().showError(e);
			return;
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private void fillTaskViewList(TaskView cTask, boolean root)
	{
		if (root)
			getTaskList().clear();
		getTaskList().add(cTask);
		for (Iterator it = cTask.getChilds().iterator(); it.hasNext();)
		{
			TaskView pTask = (TaskView) it.next();
			fillTaskViewList(pTask, false);
		}
	}

	/**
	 * Holds task views for the current print run; printUserList overwrites it with the root's
	 * children.
	 */
	List<TaskView> tasks;
	NatureUserController nuController;

	private List<TaskView> getTaskList()
	{
		if (tasks == null)
		{
			tasks = new ArrayList<TaskView>();
		}
		return tasks;
	}

	private void showError(LoadReportException e)
	{
	}

	private JButton createButton(Action action)
	{
		JButton button = new JButton(action);
		button.setFont(getFont());
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		return button;
	}

	private Action getAddUserAction()
	{
		if (addUserAction == null)
		{
			addUserAction = new EcosafeBaseAction("user_add")
			{

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					addUser();
				}
			};
		}
		return addUserAction;
	}

	/**
	 * Opens UserAccessDlg with no user to create one and persists it. It then persists every group
	 * the dialog made it a member of before adding it to userList. checkAdminGroup restores the
	 * admin user and group if needed, and both tables are repainted because the models fire no
	 * change events.
	 */
	protected void addUser()
	{
		Dialog ownerDlg = null;
		Window ownerW = SwingUtilities.getWindowAncestor(this);
		// Only a Dialog ancestor becomes the owner; inside a frame the dialog gets a null owner.
		if (ownerW instanceof Dialog)
		{
			ownerDlg = (Dialog) ownerW;
		}
		
		UserAccessDlg dlg = new UserAccessDlg(ownerDlg, null, groupList, getSecurityController());
		dlg.setVisible(true);
		if (dlg.isOk())
		{
			try
			{
				User user = dlg.getUser();
				securityController.addUser(user);
				for (Group g : groupList){
					if (g.isMember(user)) securityController.updateGroup(g);
				}
				userList.add(user);
				checkAdminGroup();
				userTable.revalidate();
				userTable.repaint();
				groupTable.revalidate();
				groupTable.repaint();
			}
			catch (DaoException e)
			{
				showError(e);
			}
		}
		// The dialog is disposed whether it was confirmed or not, and also after a DAO failure,
		// which is caught and shown.
		dlg.dispose();
	}

	private void showError(DaoException e)
	{
		DefaultErrorHandler.getInstance().showError(e);
	}

	/**
	 * The dialog edits the selected User in place. After OK the user and every group are written
	 * back, since memberships in any group may have changed.
	 */
	protected void editUser()
	{
		Dialog ownerDlg = null;
		Window ownerW = SwingUtilities.getWindowAncestor(this);
		if (ownerW instanceof Dialog)
		{
			ownerDlg = (Dialog) ownerW;
		}

		int row = userTable.getSelectedRow();
		// Returns silently when no row is selected; the row doubles as the userList index because
		// the model maps rows to list positions directly.
		if ((row < 0) || (row >= userTable.getRowCount()))
		{
			return;
		}
		
		User user = (User) userList.get(row);
		UserAccessDlg dlg = new UserAccessDlg(ownerDlg, user, groupList, getSecurityController());
		dlg.setVisible(true);
		if (dlg.isOk())
		{
			try
			{
				securityController.updateUser(user);
				for (Group g : groupList)
				{
					securityController.updateGroup(g);
				}
				checkAdminGroup();
				userTable.revalidate();
				userTable.repaint();
				groupTable.revalidate();
				groupTable.repaint();
			}
			catch (DaoException e)
			{
				showError(e);
			}
		}
		dlg.dispose();
	}

	/**
	 * Creates a group through GroupAccessDlg, which receives userList for choosing members and the
	 * task root for choosing tasks, then persists it and appends it to groupList.
	 */
	protected void addGroup()
	{
		Dialog ownerDlg = null;
		Window ownerW = SwingUtilities.getWindowAncestor(this);
		if (ownerW instanceof Dialog)
		{
			ownerDlg = (Dialog) ownerW;
		}
		
		GroupAccessDlg dlg = new GroupAccessDlg(ownerDlg, null, userList, securityController, giasTaskView);
		dlg.setVisible(true);
		if (dlg.isOk())
		{
			try
			{
				Group g = dlg.getGroup();
				securityController.addGroup(g);
				groupList.add(g);
				checkAdminGroup();
				userTable.revalidate();
				userTable.repaint();
				groupTable.revalidate();
				groupTable.repaint();
			}
			catch (DaoException e)
			{
				showError(e);
			}
		}
		dlg.dispose();
	}

	/**
	 * Ensures an administrator user and group exist and are linked, matching names
	 * case-insensitively against "АДМИНИСТРАТОР". A missing user is created and persisted first,
	 * so the group step always has a principal to add. A missing group is created with that
	 * member. An existing group gets the member and is updated only if it lacked it. A
	 * DaoException reaches the caller's handler.
	 */
	private void checkAdminGroup() throws DaoException
	{
		Group adminGroup = null;
		Principal adminPrincipal = null;
		for (Iterator<Group> it = groupList.iterator(); it.hasNext();)
		{
			Group g = it.next();
			if ("АДМИНИСТРАТОР".equalsIgnoreCase(g.getName()))
			{
				adminGroup = g;
				break;
			}
		}
		for (Iterator<Principal> it = userList.iterator(); it.hasNext();)
		{
			Principal p = it.next();
			if ("АДМИНИСТРАТОР".equalsIgnoreCase(p.getName()))
			{
				adminPrincipal = p;
				break;
			}
		}
		if (adminPrincipal == null)
		{
			String s = "АДМИНИСТРАТОР";
			// Turns the upper-case word into "Администратор", with only the first letter capital,
			// which still matches the case-insensitive search on later calls.
			s = s.substring(0, 1) + s.substring(1).toLowerCase();
			String md5 = "";
			try
			{
				md5 = Utilities.printMD5("");
			}
			catch (NoSuchAlgorithmException e)
			{

				e.printStackTrace();
			}
			adminPrincipal = new User(s, md5);
			securityController.addUser(adminPrincipal);
			userList.add(adminPrincipal);
		}
		if (adminGroup == null)
		{
			String s = "АДМИНИСТРАТОР";
			s = s.substring(0, 1) + s.substring(1).toLowerCase();
			adminGroup = new GroupImpl(s);
			adminGroup.addMember(adminPrincipal);
			securityController.addGroup(adminGroup);
			groupList.add(adminGroup);
		}
		else
		{
			if (!adminGroup.isMember(adminPrincipal))
			{
				adminGroup.addMember(adminPrincipal);
				securityController.updateGroup(adminGroup);
			}

		}
	}

	/**
	 * Edits the selected group in place through GroupAccessDlg; after OK only that group is
	 * written back, then the admin check and repaint follow as in editUser.
	 */
	protected void editGroup()
	{
		Dialog ownerDlg = null;
		Window ownerW = SwingUtilities.getWindowAncestor(this);
		if (ownerW instanceof Dialog)
		{
			ownerDlg = (Dialog) ownerW;
		}

		int row = groupTable.getSelectedRow();
		if ((row < 0) || (row >= groupTable.getRowCount()))
		{
			return;
		}
		Group g = groupList.get(row);
		GroupAccessDlg dlg = new GroupAccessDlg(ownerDlg, g, userList, securityController, giasTaskView);
		dlg.setVisible(true);
		if (dlg.isOk())
		{
			try
			{
				securityController.updateGroup(g);
				checkAdminGroup();
				userTable.revalidate();
				userTable.repaint();
				groupTable.revalidate();
				groupTable.repaint();
			}
			catch (DaoException e)
			{
				showError(e);
			}
		}
		dlg.dispose();
	}

	private Action getAddGroupAction()
	{
		if (addGroupAction == null)
		{
			addGroupAction = new EcosafeBaseAction("group_add")
			{

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					addGroup();
				}
			};
			// Starts disabled because the user tab is shown first; updateGroupActions enables it.
			addGroupAction.setEnabled(false);
		}
		return addGroupAction;
	}

	private Action getEditAction()
	{
		if (editAction == null)
		{
			editAction = new EcosafeBaseAction("user_edit")
			{

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					if (isUserTabActive())
					{
						editUser();
					}
					else
					{
						editGroup();
					}
				}
			};
			// Edit and remove start disabled until a row is selected in the active table.
			editAction.setEnabled(false);
		}
		return editAction;
	}

	private Action getRemoveAction()
	{
		if (removeAction == null)
		{
			removeAction = new EcosafeBaseAction("user_delete")
			{

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					if (isUserTabActive())
					{
						removeUser();
					}
					else
					{
						removeGroup();
					}
				}
			};
			removeAction.setEnabled(false);
		}
		return removeAction;
	}

	/**
	 * Uses the selected row as an index without a check, relying on the remove action being
	 * enabled only while a valid non-admin group row is selected. The group is removed only after
	 * the user confirms with OK, from the store first and then from the list.
	 */
	protected void removeGroup()
	{
		int row = getGroupTable().getSelectedRow();
		Group g = getGroupList().get(row);
		if (JOptionPane.showConfirmDialog(this, "Удалить группу - " + g.getName() + "?") == JOptionPane.OK_OPTION)
		{
			try
			{
				getSecurityController().removeGroup(g);
				getGroupList().remove(g);
				getGroupTable().revalidate();
				getGroupTable().repaint();
				// The user table is repainted too because its group column lists the group names
				// of each user.
				userTable.revalidate();
				userTable.repaint();
				updateGroupActions();
			}
			catch (DaoException e)
			{
				showError(e);
			}
		}
	}

	/**
	 * Same flow as removeGroup for users; the group table is repainted because its user column
	 * lists member names.
	 */
	protected void removeUser()
	{
		int row = getUserTable().getSelectedRow();
		Principal p = getUserList().get(row);
		if (JOptionPane.showConfirmDialog(this, "Удалить пользователя - " + p.getName() + "?") == JOptionPane.OK_OPTION)
		{
			try
			{
				getSecurityController().removeUser(p);
				getUserList().remove(p);
				getUserTable().revalidate();
				getUserTable().repaint();
				getGroupTable().revalidate();
				getGroupTable().repaint();
				updateUserActions();
			}
			catch (DaoException e)
			{
				showError(e);
			}
		}
	}

	/**
	 * Puts the toolbar in user mode: add-user on, add-group off, edit on for any valid selection,
	 * and remove on only when the controller says the selected principal is not an admin.
	 */
	private void updateUserActions()
	{
		getAddUserAction().setEnabled(true);
		getAddGroupAction().setEnabled(false);

		int row = userTable.getSelectedRow();
		boolean selected = (row >= 0) && (row < userTable.getRowCount());

		getEditAction().setEnabled(selected);
		if (selected)
		{
			Principal p = getUserList().get(row);
			getRemoveAction().setEnabled(!(securityController.isAdmin(p)));
		}
		else
		{
			getRemoveAction().setEnabled(false);
		}
	}

	/**
	 * Puts the toolbar in group mode: add-group on, add-user off, edit on for any valid selection,
	 * and remove on only when the selected group is not the admin group.
	 */
	private void updateGroupActions()
	{
		getAddUserAction().setEnabled(false);
		getAddGroupAction().setEnabled(true);

		int row = groupTable.getSelectedRow();
		boolean selected = (row >= 0) && (row < groupTable.getRowCount());

		getEditAction().setEnabled(selected);
		if (selected)
		{
			Group g = getGroupList().get(row);
			getRemoveAction().setEnabled(!(securityController.isAdminGroup(g)));
		}
		else
		{
			getRemoveAction().setEnabled(false);
		}
	}

	/**
	 * Reads rows straight from userList. The group column text comes from the controller each time
	 * a cell is fetched, and callers repaint after changing the list because no table events are
	 * fired.
	 */
	private class UserTableModel extends AbstractTableModel
	{

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NAME = 0;

		private static final int COLUMN_GROUP = 1;

		private static final int COLUMN_COUNT = 2;

		private final String[] COLUMN_NAMES = new String[] {"Пользователь", "Группы"};

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount()
		{
			return COLUMN_COUNT;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount()
		{
			return (getUserList() != null) ? getUserList().size() : 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Principal p = getUserList().get(rowIndex);
			switch (columnIndex)
			{
				case COLUMN_NAME:
					return p.getName();
				case COLUMN_GROUP:
					return getSecurityController().getGroupNames(p);
			}
			return null;
		}

		@Override
		public String getColumnName(int column)
		{
			return COLUMN_NAMES[column];
		}

	}

	/**
	 * Reads rows straight from groupList. The member names come from the controller each time a
	 * cell is fetched, and callers repaint after changes because no table events are fired.
	 */
	private class GroupTableModel extends AbstractTableModel
	{

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NAME = 0;

		private static final int COLUMN_USERS = 1;

		private static final int COLUMN_COUNT = 2;

		private final String[] COLUMN_NAMES = new String[] {"Группа", "Пользователи"};

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount()
		{
			return COLUMN_COUNT;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount()
		{
			return (getGroupList() != null) ? getGroupList().size() : 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Group p = getGroupList().get(rowIndex);
			switch (columnIndex)
			{
				case COLUMN_NAME:
					return p.getName();
				case COLUMN_USERS:
					return getSecurityController().getUserNames(p);
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int column)
		{
			return COLUMN_NAMES[column];
		}

	}

	/**
	 * Looks up the NatureUserController service by class name on first use and caches it. If the
	 * lookup fails, the trace is printed, null is returned, and the lookup is tried again on the
	 * next call.
	 */
	private NatureUserController getNuController() {
		if (nuController == null) {
			try {
				nuController = (NatureUserController)ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return nuController;
	}
}
