/*
 * A modal dialog that lists installed licence keys and lets the user pick a .lic file, whose path
 * appears in a read-only field. The key table takes its row count from getLicList(), which loads
 * once on first use through getSC(). The "выбор" button opens the file chooser. Its action command
 * is handled by the dialog itself, which acts as the listener.
 */
package weldalin.shell;

import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskShell;
import weldalin.gias.tree.request.LicInfo;
import weldalin.gias.tree.request.SecurityControllerBean;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog is its own ActionListener and dispatches on the action command, so any new button
 * needs its own command string.
 */
public class ImportLicDlg extends JDialog implements ActionListener{

  private static final Logger log = LoggerFactory.getLogger(ImportLicDlg.class);
  private TaskShell taskShell;
  private JPanel centerPanel;
  private JButton copyButton;
  private JTextField keyField;
  private JTable licTable;
  private TableModel licTableModel;
  private SecurityController sc; 
  private List<LicInfo> licList;
  
  public ImportLicDlg(Frame owner, TaskShell taskShell) {
    // Passing true makes the dialog modal, which blocks input to the owner frame while it is open.
    super(owner, true);
    this.taskShell = taskShell;
    initialize();
  }
  
  private void initialize(){
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Активация программы");
    setSize(400, 350);
    add(getCenterPanel(), BorderLayout.CENTER);
    Utils.screenCenter(this, getOwner());
  }

  /**
   * When the controller field is null, this binds that field into the service locator under the
   * SecurityController interface name. Naming or locator errors are printed, and the current field
   * value is returned either way.
   */
  private SecurityController getSC() {
    if (sc == null) {
      try {
        ServiceLocatorFactory.getLocator().bind(SecurityController.class.getName(), sc);
      } catch (NamingException | ServiceLocatorException e) {
        e.printStackTrace();
      }
    }
    return sc;
  }

  private JPanel getCenterPanel() {
    if (centerPanel == null){
      centerPanel = new JPanel(new BorderLayout());
      
      GridBagLayout layout = new GridBagLayout();
      // The three columns hold the label, the wide path field and the picker button.
      layout.columnWidths = new int[]{50,300,20};
      GridBagConstraints constraints = new GridBagConstraints();
      int y = 0 ;
      JPanel panel = new JPanel(layout);
      centerPanel.add(panel, BorderLayout.CENTER);
      constraints.gridy = y;
      constraints.insets = new Insets(4, 4, 4, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridwidth = 3;
      panel.add(new JLabel("<html> Установленные ключи </html>"), constraints);
      
      y=1;
      constraints.gridy = y;
      constraints.insets = new Insets(4, 4, 4, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridwidth = 3;
      panel.add(getLicTable(), constraints);
      
      y=3;
      constraints.gridy = y;
      constraints.insets = new Insets(4, 4, 4, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridwidth = 3;
      panel.add(new JLabel("<html> Выберите файл лицензионного ключа для импорта </html>"), constraints);
      
      
      y = 4;
      constraints.gridy = y;
      constraints.gridy = 1;
      constraints.gridwidth = 1;
      constraints.anchor = GridBagConstraints.WEST;
      panel.add(new JLabel("Файл"), constraints);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridx = 1;
      panel.add(getKeyField(), constraints);
      constraints.gridx = 2;
      JButton button2 = new JButton("выбор");
      button2.setActionCommand("openKey");
      button2.addActionListener(this);
      panel.add(button2, constraints);
    }
    return centerPanel;
  }
  private JTable getLicTable() {
    if (licTable == null){
      licTable = new JTable(getLicTableModel());
    }
    return licTable;
  }
  /**
   * The list is loaded only once. If a controller is available, it is cast to
   * SecurityControllerBean to get the licence list; otherwise an empty list is kept. Either way
   * the field is then non-null, so later calls never retry.
   */
  private List<LicInfo> getLicList() {
    if (licList == null){
      if (getSC() != null){
        licList = ((SecurityControllerBean) getSC()).getLicListInfo();
      }
      else {
        licList = new ArrayList<LicInfo>();
      }
    }
    return licList;
  }

  static int CL_FILE = 0;
  static int CL_BLOCK = 1;
  private TableModel getLicTableModel() {
    if (licTableModel == null){
      licTableModel  = new TableModel() {
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
          
        }
        
        @Override
        public void removeTableModelListener(TableModelListener l) {
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
          return false;
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
          return null;
        }
        
        @Override
        public int getRowCount() {
          // The row count follows the cached licence list, so when the table queries it,
          // getLicList runs and with it getSC.
          return getLicList().size();
        }
        
        @Override
        public String getColumnName(int columnIndex) {
          return null;
        }
        
        @Override
        public int getColumnCount() {
          return 0;
        }
        
        @Override
        public Class<?> getColumnClass(int columnIndex) {
          return null;
        }
        
        @Override
        public void addTableModelListener(TableModelListener l) {
        
        }
      };
    }
    return licTableModel;
  }

  private JTextField getKeyField() {
    if (keyField == null){
      keyField = new JTextField();
      // The field is read-only, so the path can only come from the file chooser.
      keyField.setEditable(false);
    }
    return keyField;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if ("openKey".equals(e.getActionCommand())){
      JFileChooser fileChooser = new JFileChooser();
      // Directories are accepted so the user can navigate. Files are accepted only when the name
      // ends in .lic in any letter case, such as KEY.LIC.
      FileFilter currentFilter = new FileFilter(){

        @Override
        public boolean accept(File f) {
          String name = f.getName();
          if (f.isDirectory()  || name.toLowerCase().endsWith(".lic")) return true;
          return false;
        }

        @Override
        public String getDescription() {
          return "Файл с лицензией";
        }
      };
      // With the accept-all option turned off, the .lic filter is the only choice offered.
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.setFileFilter(currentFilter);
      int status = fileChooser.showOpenDialog(this);
      // Cancelling or closing the chooser leaves the previous path in the field.
      if (status == JFileChooser.APPROVE_OPTION){
        File selectedFile = fileChooser.getSelectedFile();
        getKeyField().setText(selectedFile.getAbsolutePath());
      }
    }
  }
}
