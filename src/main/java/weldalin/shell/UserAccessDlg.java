/*
 * Modal Swing dialog that edits one user account or creates a new one: login name, full name,
 * password, access mode, the right to add enterprises, group membership and the set of enterprises
 * the user may reach. initialize builds a tabbed pane whose panels and tables are created lazily
 * by getter methods, and the group and enterprise tabs are added only when the SecurityController
 * does not report the user as admin. Pressing OK runs save, which copies the widget state into the
 * User (creating it when none was passed), updates each Group's membership and sends the
 * enterprise access list to the SecurityController. After the dialog closes, isOk tells whether
 * save succeeded and getUser returns the edited or newly created User.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.gias.tree.request.AccessNu;
import weldalin.gias.tree.request.User;

import and.finder.views.FindPanel;
import and.swing.DefaultErrorHandler;
import and.swing.JTableExt;
import and.swing.Utils;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.NoSuchAlgorithmException;
import weldalin.gias.tree.request.Group;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Also serves as the listener for the select-all and unselect-all toolbar buttons, told apart by
 * their action commands.
 */
public class UserAccessDlg extends JDialog implements ActionListener{

	private static final long serialVersionUID = 1L;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JButton okButton;
	private JTabbedPane centerPane;
	private JPanel groupsPanel;
	private JPanel userDataPanel;
	private JTable groupsTable;
	private JTextField nameField;
	private JTextField fullNameField;
	private JTextField passwordField;
	private JTextField password2Field;
	private TableModel groupsModel;
	/**
	 * Parallel to groupLabelList: index i of groupLabelList holds the checkbox state for
	 * groupList.get(i), because getGroupsPanel builds the labels in groupList order, and save
	 * relies on that pairing.
	 */
	private List<Group> groupList;
	private List<GroupLabel> groupLabelList;
	/**
	 * Null while creating a new user; save assigns the newly built User here so getUser can return
	 * it.
	 */
	private User user;
	private JComboBox accessBox;
	/**
	 * Set to true only after save returns without an exception.
	 */
	private boolean ok;
	private SecurityController securityController; 
	private JPanel nuAccessPanel;
	private JTableExt nuAccessTable;
	/**
	 * Stays null until the enterprise tab is first selected; save writes no restricted list while
	 * it is null.
	 */
	private List<AccessNu> nuList;
	private NatureUserController nuController;
	/**
	 * Created only together with the enterprise tab; when it is null, save grants access to all
	 * enterprises.
	 */
	private JCheckBox allNuBox;
	private FindPanel findPanel;
	private JPanel bottomPanel;
	private JCheckBox addNuBox;

	/**
	 * One mutable row of the groups table; GroupsModel.setValueAt flips ismember when the checkbox
	 * is clicked.
	 */
	private class GroupLabel{
		public boolean ismember;
		public String name;
		public GroupLabel(boolean ismember, String name) {
			super();
			this.ismember = ismember;
			this.name = name;
		}
	}

	/**
	 * u may be null to create a new user, in which case the title gets an empty name.
	 * securityController must be non-null because getCenterPane calls isAdmin during construction.
	 * The groups list is changed in place by save.
	 */
	public UserAccessDlg(Dialog owner, User u, List<Group> groups,  SecurityController securityController) {
		super(owner, true);
		this.user = u;
		this.groupList = groups;
		this.securityController = securityController;
		setTitle("Свойства пользователя "+(u!=null?u.getName():""));
		initialize();
	}

	public User getUser() {
		return user;
	}

	private void initialize() {
		setSize(400, 300);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());
		add(getCenterPane(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
		Utils.screenCenter(this);
	}

	private JPanel getButtonPanel() {
		if(buttonPanel==null){
			buttonPanel = new JPanel();
			FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
			buttonPanel.setLayout(layout);
			buttonPanel.setBorder(BorderFactory.createEtchedBorder());
			buttonPanel.add(getOkButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}

	private JButton getCancelButton() {
		if(cancelButton==null){
			cancelButton = new JButton("Отмена");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Hides without saving, so ok keeps its previous value and the User and groups
					// stay untouched.
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	private JButton getOkButton() {
		if(okButton==null){
			okButton = new JButton("   ОК   ");
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// If save throws, the dialog stays open with ok unchanged, and the error is
					// shown so the user can correct the input.
					try {
						save();
						ok = true;
						setVisible(false);
					} catch (WeldalinException e1) {
						DefaultErrorHandler.getInstance().showError(e1);
					}
				}
			});
		}
		return okButton;
	}

	/**
	 * Both password fields are compared as plain text, so two empty fields pass. A hash is made
	 * only from a non-empty password. For example, an existing user with empty fields keeps the
	 * old password, while a new user with empty fields is stored with the MD5 of the empty string.
	 */
	protected void save() throws WeldalinException{
		if(!passwordField.getText().equals(password2Field.getText())) throw new WeldalinException("Пароли не совпадают");
		String md5 = null;
		try {
			if(passwordField.getText().length()>0){
				String s = passwordField.getText();
				md5 = Utilities.printMD5(s);
			}
			if(user==null){
				if(md5==null) md5 = Utilities.printMD5("");
				user = new User(nameField.getText(), md5, accessBox.getSelectedIndex(), true);
			}else{
				if(md5!=null){
					user.setPassword(md5);
				}
				// The mode is the combo index: 0 for the editing item, 1 for the read-only item,
				// in the order they are added in getUserDataPanel.
				user.setMode(accessBox.getSelectedIndex());
			}
		} catch (NoSuchAlgorithmException e) {
			throw new WeldalinException(e);
		}
		user.setFullName(fullNameField.getText());
		// groupsPanel exists only when the groups tab was built, that is, for a non-admin user;
		// otherwise membership is left as it was.
		if(groupsPanel!=null){
			for (int i=0; i<groupLabelList.size(); i++) {
				if(groupLabelList.get(i).ismember){
					groupList.get(i).addMember(user);
				}else{
					groupList.get(i).removeMember(user);
				}
			}
		}

		// addNuBox is always present, because the user data panel is built on every path through
		// getCenterPane.
		user.setCanAddNu(addNuBox.isSelected());
		// When the enterprise tab was never built (admin user), allNuBox is null and the user gets
		// access to all enterprises.
		user.setAllNuAccess(allNuBox!=null?allNuBox.isSelected():true);
			
		// Restricted access sends the ids of ticked rows only. If the tab was never opened, nuList
		// is null and setNuAccessList is not called. With all-access selected, null is passed
		// instead of a list.
		if(!user.isAllNuAccess()){
			if(nuList!=null){
				List<String> codes = new ArrayList<String>();
				for (AccessNu an : nuList) {
					if(an.isAccess()) codes.add(an.getId());
				}
				securityController.setNuAccessList(user.getName(), codes);
			}
		}else{
			securityController.setNuAccessList(user.getName(), null);
		}
	}

	/**
	 * Tab indexes are 0 for user data, 1 for groups and 2 for enterprises. The listener tests
	 * index 2, which exists only when the extra tabs were added.
	 */
	private JTabbedPane getCenterPane() {
		if(centerPane==null){
			centerPane = new JTabbedPane();
			centerPane.addTab("Данные пользователя", getUserDataPanel());
			if(!securityController.isAdmin(user)){
				centerPane.addTab("Группы", getGroupsPanel());
				centerPane.addTab("Предприятия", null, getNuAccessPanel(), "Выбор предприятий к которым пользователь имеет доступ");
			}
			centerPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// the enterprise list is loaded lazily when its tab is first opened
					if(centerPane.getSelectedIndex()==2){
						if(nuList==null){
							nuList = new ArrayList<AccessNu>();
							try {
								List<INatureUser> natureUsers = getNuController().getAllINatureUser();
								if(user!=null){
									// For an existing user, each row is ticked when its id appears
									// in the stored code list. For example, codes [A, C] and
									// enterprises A, B, C give ticks on A and C only.
									List<String> codes = securityController.getNuAccessList(user.getName());
									for (INatureUser nu : natureUsers) {
										AccessNu accessNu = new AccessNu(nu.getId(), nu.getName());
										accessNu.setAccess(codes.indexOf(nu.getId())>=0);
										nuList.add(accessNu);
									}
								}else{
									// For a new user, rows are built without calling setAccess.
									for (INatureUser nu : natureUsers) {
										nuList.add(new AccessNu(nu.getId(), nu.getName()));
									}
								}
							
							} catch (WeldalinException e1) {
								DefaultErrorHandler.getInstance().showError(e1);
							}
							// The table model reads nuList directly, so only a layout refresh is
							// requested here.
							getNuAccessTable().revalidate();
						}
					}
				}
			});
		}
		return centerPane;
	}

	/**
	 * The membership snapshot is taken once, when the panel is created. A new user starts with
	 * every group unchecked, because user is null.
	 */
	private JPanel getGroupsPanel() {
		if(groupsPanel == null){
			groupsPanel = new JPanel(new BorderLayout());
			groupsPanel.setBorder(BorderFactory.createEtchedBorder());
			JLabel label = new JLabel("<html>Выберите группы, членом<br>которых будет этот пользователь:</html>");
			groupsPanel.add(label, BorderLayout.NORTH);
			groupLabelList = new ArrayList<GroupLabel>();
			for(Group g : groupList){
				groupLabelList.add(new GroupLabel(((user!=null) && g.isMember(user)), g.getName()));
			}
			groupsPanel.add(new JScrollPane(getGroupsTable()), BorderLayout.CENTER);
		}
		return groupsPanel;
	}

	private JTable getGroupsTable() {
		if(groupsTable==null){
			groupsTable = new JTableExt(getGroupsModel());
			int[] COLUMN_WIDTS={20, -1};
			((JTableExt)groupsTable).setColumnWidths(COLUMN_WIDTS);
			groupsTable.setTableHeader(null);
			groupsTable.setShowGrid(false);
		}
		return groupsTable;
	}

	private TableModel getGroupsModel() {
		if(groupsModel == null){
			groupsModel = new GroupsModel();
		}
		return groupsModel;
	}

	/**
	 * Builds the enterprise tab: the table at the top, then a bottom panel with a toolbar (select
	 * all, unselect all, find) above the all-access checkbox.
	 */
	private JPanel getNuAccessPanel() {
		if(nuAccessPanel == null){
			nuAccessPanel = new JPanel(new BorderLayout());
			nuAccessPanel.setBorder(BorderFactory.createEtchedBorder());
			nuAccessPanel.add(new JScrollPane(getNuAccessTable()), BorderLayout.CENTER);
			bottomPanel = new JPanel(new BorderLayout());
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			JButton selectAll = new JButton(EcoResources.getInstance().getIcon("select_all.gif"));
			selectAll.setActionCommand("select_all");
			selectAll.addActionListener(this);
			selectAll.setToolTipText("Выбрать всех");
			toolBar.add(selectAll);
			JButton unSelectAll = new JButton(EcoResources.getInstance().getIcon("unselect_all.gif"));
			unSelectAll.setActionCommand("unselect_all");
			unSelectAll.addActionListener(this);
			unSelectAll.setToolTipText("Отменить всех");
			toolBar.add(unSelectAll);

			Action find = new EcosafeBaseAction("find") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showFindPanel();
					
				}
			};
			// nuAccessTable is read directly here; it is already set because getNuAccessTable was
			// called a few lines above.
			nuAccessTable.addAction(find);
			toolBar.add(find);
			
			bottomPanel.add(toolBar, BorderLayout.NORTH);
			allNuBox = new JCheckBox("Доступ ко всем предприятиям");
			// A new user gets the checkbox unticked. An admin gets it ticked and disabled.
			if(user!=null){
				if(securityController.isAdmin(user)){
					allNuBox.setSelected(true);
					allNuBox.setEnabled(false);
				}else{
					allNuBox.setSelected(user.isAllNuAccess());
				}
			}
			bottomPanel.add(allNuBox, BorderLayout.SOUTH);
			nuAccessPanel.add(bottomPanel, BorderLayout.SOUTH);
		}
		return nuAccessPanel;
	}

	/**
	 * The find panel is created once and placed in the NORTH slot of bottomPanel, the slot the
	 * toolbar was added to. Later calls only show it and focus it again.
	 */
	private void showFindPanel() {
		if(findPanel==null){
			findPanel = new FindPanel(nuAccessTable);
			findPanel.setIncremental(true);
			findPanel.setWrapSearch(true);
			bottomPanel.add(findPanel, BorderLayout.NORTH);
			bottomPanel.revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
		
	}

	/**
	 * Looked up once through the service locator and cached. If the lookup fails, the trace is
	 * printed, null is returned, and the next call tries again.
	 */
	private NatureUserController getNuController(){
		if(nuController==null){
			try {
				nuController = (NatureUserController) ServiceLocatorFactory.getLocator().
					getService(NatureUserController.class.getName());
			} catch (ServiceLocatorException e1) {
				e1.printStackTrace();
			}
		}
		return nuController;
	}
	
	/**
	 * Column 0 is the access checkbox, fixed at 20 wide; column 1 is the code and column 2 is the
	 * name.
	 */
	private JTable getNuAccessTable() {
		if(nuAccessTable == null){
			nuAccessTable = new JTableExt(createNuAccessModel());
			TableColumnModel cm = nuAccessTable.getColumnModel();
			TableColumn column = cm.getColumn(0);
			column.setMaxWidth(20);
			column.setMinWidth(20);
			column = cm.getColumn(1);
			column.setPreferredWidth(80);
			column = cm.getColumn(2);
			column.setPreferredWidth(200);
		}
		return nuAccessTable;
	}
	
	/**
	 * The model holds no copy: every call reads nuList live, and it reports zero rows while nuList
	 * is null. Edits in column 0 go straight into the AccessNu objects, which save later reads.
	 */
	private TableModel createNuAccessModel(){
		TableModel accessModel = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getColumnCount() {
				return 3;
			}

			@Override
			public int getRowCount() {
				return nuList!=null?nuList.size():0;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				AccessNu an = nuList.get(rowIndex);
				switch (columnIndex) {
				case 0: return an.isAccess();
				case 1: return an.getId();
				case 2: return an.getName();
				default:
					return null;
				}
			}
			
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Declaring Boolean for column 0 makes JTable render and edit that column as a
				// checkbox.
				if(columnIndex==0) return Boolean.class;
				return super.getColumnClass(columnIndex);
			}
			
			@Override
			public String getColumnName(int column) {
				switch (column) {
				case 0: return " ";
				case 1: return "Код";
				case 2: return "Наименование";

				default: return null;
				}
			}
			
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if(columnIndex==0) return true;
				return false;
			}
			
			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
				if(columnIndex==0){
					AccessNu an = nuList.get(rowIndex);
					an.setAccess((Boolean)value);
				}
			}
			
		};
		return accessModel;
	}
	
	private JPanel getUserDataPanel() {
		if(userDataPanel==null){
			userDataPanel= new JPanel(new GridBagLayout());
			userDataPanel.setBorder(BorderFactory.createEtchedBorder());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			JLabel label = new JLabel("Имя пользователя:");
			userDataPanel.add(label, constraints);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.weightx = 0.1;
			nameField = new JTextField();
			if((user!=null) && (user.getName()!=null)){
				nameField.setText(user.getName());
				nameField.setEditable(false);
			}
			userDataPanel.add(nameField, constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.gridy = 1;
			label = new JLabel("Полное имя:");
			userDataPanel.add(label, constraints);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 1;
			constraints.gridx = 1;
			constraints.weightx = 0.1;
			fullNameField = new JTextField();
			if((user!=null) && (user.getFullName()!=null)){
				fullNameField.setText(user.getFullName());			
			}
			userDataPanel.add(fullNameField, constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.gridy = 2;
			label = new JLabel("Пароль:");
			userDataPanel.add(label, constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 2;
			constraints.gridx = 1;
			constraints.weightx = 0.1;
			passwordField = new JPasswordField();
			userDataPanel.add(passwordField, constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.gridy = 3;
			label = new JLabel("Повторите пароль:");
			userDataPanel.add(label, constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 3;
			constraints.gridx = 1;
			constraints.weightx = 0.1;
			password2Field = new JPasswordField();
			userDataPanel.add(password2Field, constraints);
			
			accessBox = new JComboBox();
			accessBox.addItem("Редактирование данных");
			accessBox.addItem("Только чтение");
			if(user!=null){
				accessBox.setSelectedIndex(user.getMode()); 
			}else{
				accessBox.setSelectedIndex(0);
			}
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.gridy = 4;
			label = new JLabel("Режим доступа:");
			userDataPanel.add(label, constraints);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 4;
			constraints.gridx = 1;
			constraints.weightx = 0.1;
			userDataPanel.add(accessBox, constraints);
			
			addNuBox = new JCheckBox("Добавление и удаление предприятий");
			if(user!=null){
				addNuBox.setSelected(user.isCanAddNu()); 
			}else{
				addNuBox.setSelected(false);
			}
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.gridy = 5;
			constraints.gridx = 1;
			constraints.weightx = 0.1;
			userDataPanel.add(addNuBox, constraints);
			
		}
		return userDataPanel;
	}

	public boolean isOk() {return ok;}
	
	/**
	 * Row i maps to groupLabelList.get(i). Only the checkbox column is editable, and edits change
	 * only the GroupLabel, not the Group, until save runs.
	 */
	private class GroupsModel extends AbstractTableModel{
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_CHECK = 0;
		private static final int COLUMN_NAME = 1;
		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return groupLabelList==null?0:groupLabelList.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			GroupLabel g = groupLabelList.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_CHECK: return g.ismember;
			case COLUMN_NAME: return g.name;
			default:
				return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return columnIndex==0?Boolean.class:String.class;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex==COLUMN_CHECK) return true;
			return false;
		}
		
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			if(columnIndex==COLUMN_CHECK){
				GroupLabel g = groupLabelList.get(rowIndex);
				// A null value is stored as false.
				g.ismember = (value!=null)&&((Boolean)value);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The commands are the ones set on the toolbar buttons in getNuAccessPanel.
		if("select_all".equals(e.getActionCommand())){
			selectAll(true);
		}else if("unselect_all".equals(e.getActionCommand())){
			selectAll(false);
		}
		
	}

	/**
	 * Sets access on every loaded row, then repaints, because the AccessNu objects are changed
	 * directly rather than through the table model.
	 */
	private void selectAll(boolean select){
		for (AccessNu an : nuList) {
			an.setAccess(select);
		}
		nuAccessTable.repaint();
	}
}
