/*
 * A modal dialog that edits a group's name and member users and, when the group is not an admin
 * group, the tasks it may use. The constructor turns the user list into check-box rows that hold
 * each user's current membership, and the table edits only those rows. Nothing reaches the group
 * until OK is pressed. At that point save() creates the group if needed, turns each row's check
 * into an add or a remove, and passes the group to the task pane. After the dialog closes, a
 * caller reads isOk() and getGroup().
 */
package weldalin.shell;

import weldalin.common.SecurityController;
import weldalin.common.TaskView;
import weldalin.gias.tree.request.GroupImpl;

import and.dbcomp.dao.DaoException;
import and.swing.DefaultErrorHandler;
import and.swing.JTableExt;
import and.swing.TextField;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import weldalin.gias.tree.request.Group;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class GroupAccessDlg extends JDialog{

  private static final long serialVersionUID = 1L;
  private static final int[] COLUMN_WIDTS = {20, -1};
  private JPanel buttonPanel;
  private JButton cancelButton;
  private JButton okButton;
  private JTabbedPane centerPane;
  private JPanel usersPanel;
  private JPanel userDataPanel;
  private JTable usersTable;
  private JTextField nameField;
  private TableModel usersModel;
  private List<Principal> userList;
  /**
   * This list is kept in the same order as userList, because save() pairs the two by index.
   * Neither list may be reordered or filtered on its own.
   */
  private List<UserLabel> userLabelList; 
  private Group group;
  private boolean ok;
  private SelectTaskPane taskPanel;
  private SecurityController securityController;
  private TaskView giasTaskView; 
  /**
   * Holds a working copy of one user's membership. ismember is what the check box shows and edits,
   * and it reaches the group only in save().
   */
  private class UserLabel {
    public boolean ismember;
    public String name;
    public UserLabel(boolean ismember, String name) {
      super();
      this.ismember = ismember;
      this.name = name;
    }
  }
  
  public GroupAccessDlg(Dialog owner, Group existingGroup, List<Principal> userList, SecurityController securityController, TaskView giasTaskView) {
    super(owner, true);
    this.securityController = securityController;
    this.giasTaskView = giasTaskView;
    this.group = existingGroup;
    this.userList=userList;
    userLabelList = new ArrayList<UserLabel>();
    for (Principal u : userList){
      // With no existing group every user starts unchecked; otherwise the group's current
      // membership is copied in.
      userLabelList.add(new UserLabel(group == null ? false : group.isMember(u), u.getName()));
    }
    setTitle("Свойства группы " + (group == null ?  "" : group.getName()));
    initialize();
  }
  
  public Group getGroup() {
    return group;
  }
  
  private void initialize() {
    setSize(600, 400);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    setLayout(new BorderLayout());
    add(getCenterPane(), BorderLayout.CENTER);
    add(getButtonPanel(), BorderLayout.SOUTH);
    Utils.screenCenter(this);
  }


  private JPanel getButtonPanel() {
    if (buttonPanel == null){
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
    if (cancelButton == null){
      cancelButton = new JButton("Отмена");
      cancelButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          dispose();
        }
      });
    }
    return cancelButton;
  }
  
  private JButton getOkButton() {
    if (okButton == null){
      okButton = new JButton("   ОК   ");
      okButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          try {
            save();
            ok = true;
            dispose();
          } catch (DaoException e1) {
            DefaultErrorHandler.getInstance().showError(e1);
          }
        }
      });
      // For a new group, OK starts disabled, and updateOkButton enables it once the name field
      // holds non-blank text. An existing group's name field is read-only, so OK stays enabled.
      okButton.setEnabled(group != null);
    }
    return okButton;
  }
  
  protected void save() throws DaoException {
    if (group == null){
      // Only a new group takes its name from the field, trimmed; for example "  Admins " becomes
      // "Admins".
      group = new GroupImpl(nameField.getText().trim());
    }
    // Every row is written, so memberships the user did not change are also sent again as add or
    // remove calls.
    for (int i=0; i<userLabelList.size(); i++){
      if (userLabelList.get(i).ismember)
        group.addMember(userList.get(i));
      else
        group.removeMember(userList.get(i));
    }
    // This is the same check that decides in getCenterPane whether the task tab is added, and that
    // tab is where taskPanel is created.
    if (!securityController.isAdminGroup(group)){
      taskPanel.save(group);
    }
  }

  private JTabbedPane getCenterPane() {
    if (centerPane == null){
      centerPane = new JTabbedPane();
      centerPane.addTab("Данные группы", getUserDataPanel());
      centerPane.addTab("Члены группы", getUsersPanel());
      if (!securityController.isAdminGroup(group)){
        centerPane.addTab("Доступные задачи", getTaskPanel());
      }
    }
    return centerPane;
  }

  private JPanel getTaskPanel() {
    if (taskPanel == null){
      // The pane receives the group as it is at creation time, which is null for a new group.
      taskPanel = new SelectTaskPane(securityController, group, giasTaskView);
    }
    return taskPanel;
  }

  private JPanel getUsersPanel() {
    if (usersPanel == null){
      usersPanel = new JPanel(new BorderLayout());
      usersPanel.setBorder(BorderFactory.createEtchedBorder());
      JLabel label = new JLabel("Выберите пользователей, которые войдут в эту группу:");
      usersPanel.add(label, BorderLayout.NORTH);
      usersPanel.add(new JScrollPane(getUsersTable()), BorderLayout.CENTER);
    }
      
    return usersPanel;
  }

  private JTable getUsersTable() {
    if (usersTable == null){
      usersTable = new JTableExt(getUsersModel());
      ((JTableExt)usersTable).setColumnWidths(COLUMN_WIDTS);
      // With no header and no grid, the rows read as a plain check list of user names.
      usersTable.setTableHeader(null);
      usersTable.setShowGrid(false);
    }
    return usersTable;
  }
  
  private TableModel getUsersModel() {
    if (usersModel == null){
      usersModel = new UsersModel();
    }
    return usersModel;
  }
  
  private class UsersModel extends AbstractTableModel{

    private static final long serialVersionUID = 1L;
    private static final int COLUMN_CHECK = 0;
    private static final int COLUMN_NAME = 1;
    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public int getRowCount() {
      return userLabelList == null ? 0 : userLabelList.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      UserLabel userLabel = userLabelList.get(rowIndex);
      switch (columnIndex){
        case COLUMN_CHECK: 
          return userLabel.ismember;
        case COLUMN_NAME: 
          return userLabel.name;
      }
      // Any column other than the two defined ones yields null.
      return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      // Declaring Boolean for column 0 makes the table render and edit that column as a check box.
      if (columnIndex == COLUMN_CHECK) return Boolean.class;
      return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex == COLUMN_CHECK) return true;
      return false;
    };

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      if (columnIndex == COLUMN_CHECK){
        UserLabel userLabel = userLabelList.get(rowIndex);
        // A null value clears the membership rather than failing on unboxing.
        userLabel.ismember = value == null ? false : (Boolean)value;
      }
    }
    
    
  } ;
  
  private JPanel getUserDataPanel() {
    if (userDataPanel == null){
      userDataPanel = new JPanel(new GridBagLayout());
      userDataPanel.setBorder(BorderFactory.createEtchedBorder());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.insets = new Insets(4,4,4,4);
      JLabel label = new JLabel("Имя группы:");
      userDataPanel.add(label, constraints);
      constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.insets = new Insets(4,4,4,4);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridx = 1;
      constraints.weightx = 0.1;constraints.weighty = 0.1;
      nameField = new TextField();
      if (group != null){
        nameField.setText(group.getName());
        // An existing group cannot be renamed here; its name is shown read-only.
        nameField.setEditable(false);
      }
      // All three document events call updateOkButton, so the OK state follows every edit to the
      // name.
      nameField.getDocument().addDocumentListener(new DocumentListener(){

        @Override
        public void changedUpdate(DocumentEvent e) {
          updateOkButton();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
          updateOkButton();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          updateOkButton();
        }
      });
      userDataPanel.add(nameField, constraints);
    }
    return userDataPanel;
  }
  
  protected void updateOkButton() {
    // The null check covers edits made before getButtonPanel has created the button. A blank or
    // whitespace-only name disables OK.
    if (okButton != null)
      okButton.setEnabled(nameField.getText().trim().length() > 0);
  }
  
  public boolean isOk() {
    return ok;
  }
}
