/*
 * Modal dialog for browsing and editing the stored inventory-project archives of one site code,
 * either to save the caller's project XML into an archive or to pick an archive and hand its XML
 * back. The constructors record the mode and call initialize(), which loads the list from
 * InventoryArchiveDAO, builds a toolbar, a sortable table backed by the shared archive list, and
 * an info panel of editors. Selecting a row makes it currentArchive and fills the editors; editor
 * listeners write changes back into that archive and mark it dirty. actionPerformed adds, deletes,
 * selects or saves, and updateState enables Save whenever any listed archive is dirty.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.DirtyMarker;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.InventoryArchive;
import weldalin.ecosafe.air.inventory.dao.InventoryArchiveDAO;

import and.swing.Date;
import and.swing.JSortedTable;
import and.swing.Utils;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.jfree.ui.SortableTableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Диалог управления архивом проектов инвентаризаций
 *
 */
public class InventoryArchiveDlg extends JDialog implements ActionListener, DirtyMarker {

    private static final long serialVersionUID = 1L;

    protected static final Logger log = LoggerFactory.getLogger(InventoryArchiveDlg.class);

    /**
     * Created on first use by getInventoryArchiveDAO; the list load, each save and each delete go
     * through this one instance, always with nuCode.
     */
    private InventoryArchiveDAO inventoryArchiveDAO;

    private JSplitPane splitPane;
    private JPanel infoPanel;

    private ToolBar toolBar;
    private JScrollPane archiveScroll;
    private JSortedTable archiveTable;

    private ArchiveTabelModel archiveModel;
    /**
     * Row source for the table model: model row i is element i of this list. loadArchive replaces
     * the whole list, and getArchiveList substitutes an empty list while it is null.
     */
    private List<InventoryArchive> archiveList;
    /**
     * Site code passed to every DAO call, so only archives of this site are listed, saved or
     * deleted.
     */
    private String nuCode;

    private EcosafeBaseAction removeAction;
    private EcosafeBaseAction addAction;
    private EcosafeBaseAction selectAction;
    private EcosafeBaseAction saveAction;

    /**
     * Computed once in initialize() before any editor is built, because the date choosers read it
     * when they are first created.
     */
    private boolean editable;
    /**
     * Input project XML written into the selected archive on save in edit mode; in selection mode
     * it is overwritten by the chosen archive's XML and read back through getXml().
     */
    private String xml;
    /**
     * Archive shown in the info panel and edited by its listeners; null when nothing is selected,
     * after a delete, or after a save leaves no valid selected row.
     */
    protected InventoryArchive currentArchive;

    private JDateChooser dateStart;
    private JDateChooser dateEnd;
    private JTextPane descField;
    private JLabel changerLabel;
    private JLabel changeDate;
    private JLabel createDate;
    private JLabel createrLabel;
    private String userName;

    /**
     * Type stamped on new archives and on saved existing ones; the table model shows 1 as project
     * and 2 as report.
     */
    private int arcType;
    /**
     * Extension flag stamped together with arcType; the table appends a short suffix to the type
     * text when it is set.
     */
    private boolean extended;

    /**
     * Конструктор диалога выбора и управления архивом проектов инвентаризации источников выброса
     * @param owner владелец диалога
     * @param xml xml проекта; пустая строка - режим выбора архива
     * @param nuCode код площадки
     * @param userName имя пользователя
     * @param year учетный год
     */
    public InventoryArchiveDlg(Frame owner, String xml, String nuCode, String userName, int year) {
        super(owner, true);
        this.nuCode = nuCode;
        this.xml = xml;
        this.userName = userName;
        // A zero year gives type 1 and any other year gives type 2, so year 2023 yields arcType 2.
        this.arcType = year == 0 ? 1 : 2;
        this.extended = false;
        initialize();
    }

    /**
     * Same as the first constructor, except that the extended flag comes from the caller instead
     * of being false.
     */
    public InventoryArchiveDlg(Frame owner, String xml, String nuCode, String userName, int year, boolean ext) {
        super(owner, true);
        this.nuCode = nuCode;
        this.xml = xml;
        this.userName = userName;
        this.arcType = year == 0 ? 1 : 2;
        this.extended = ext;
        initialize();
    }

    /**
     * Variants for a dialog owner; they store the same fields as the Frame-owned constructors.
     */
    public InventoryArchiveDlg(Dialog owner, String xml, String nuCode, String userName, int year) {
        super(owner, true);
        this.nuCode = nuCode;
        this.xml = xml;
        this.userName = userName;
        this.arcType = year == 0 ? 1 : 2;
        this.extended = false;
        initialize();
    }

    public InventoryArchiveDlg(Dialog owner, String xml, String nuCode, String userName, int year, boolean ext) {
        super(owner, true);
        this.nuCode = nuCode;
        this.xml = xml;
        this.userName = userName;
        this.arcType = year == 0 ? 1 : 2;
        this.extended = ext;
        initialize();
    }

    public void initialize() {
        setSize(800, 600);
        setTitle("Архив проектов инвентаризаций источников выброса");
        // Closing is handled only by windowClosing below, which can keep the window open or save
        // first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowListener() {

            public void windowActivated(WindowEvent e) {

            }

            public void windowClosed(WindowEvent e) {
            }

            // With unsaved archives the user picks from three buttons; otherwise the window is
            // just hidden.
            public void windowClosing(WindowEvent event) {
                if (isDirty()) {
                    Object[] options = { "Да", "Нет", "Сохранить и выйти" };
                    int choice = JOptionPane
                            .showOptionDialog(
                                    event.getWindow(),
                                    "Есть несохраненные данные.\rЗакрыть окно без сохранения?",
                                    "Подтверждение", JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE, null,
                                    options, options[0]);
                    // showOptionDialog returns the index of the pressed button: 0 ("Да") equals
                    // OK_OPTION and hides without saving, 2 ("Сохранить и выйти") equals
                    // CANCEL_OPTION and saves first, while 1 ("Нет") or closing the prompt (-1)
                    // keeps the window open.
                    if (choice == JOptionPane.OK_OPTION) {
                        event.getWindow().setVisible(false);
                    }
                    if (choice == JOptionPane.CANCEL_OPTION) {
                        save();
                        event.getWindow().setVisible(false);
                    }
                } else {
                    event.getWindow().setVisible(false);
                }
            }

            public void windowDeactivated(WindowEvent e) {

            }

            public void windowDeiconified(WindowEvent e) {

            }

            public void windowIconified(WindowEvent e) {

            }

            public void windowOpened(WindowEvent e) {

            }
        });

        // An empty xml means selection mode with read-only date choosers; any other value, null
        // included, means edit mode.
        editable = !"".equals(xml);
        // The list must be loaded before the content pane is built, because the table model reads
        // its row count from it.
        loadArchive();

        setContentPane(createContentPane());
        Utils.screenCenter(this);
        // Selecting the first row fires the table's selection listener, which makes that archive
        // current and fills the info panel.
        if (getArchiveList().size() > 0) {
            getArchiveTable().setRowSelectionInterval(0, 0);
        }
    }

    private Container createContentPane() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        panel.add(getToolBar(), BorderLayout.NORTH);
        panel.add(getArchivePanel(), BorderLayout.CENTER);
        panel.add(getInfoPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private void loadArchive() {
        // Replaces the list reference; the table is repainted by callers rather than notified of
        // the change.
        archiveList = getInventoryArchiveDAO().getArchiveList(nuCode);
    }

    public List<InventoryArchive> getArchiveList() {
        // Lazy empty list keeps the table model and isDirty working before the first load.
        if (archiveList == null) {
            archiveList = new ArrayList<InventoryArchive>();
        }
        return archiveList;
    }

    @SuppressWarnings("unused")
    private JSplitPane getSplitPanel() {
        if (splitPane == null) {
            splitPane = new JSplitPane();
            splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPane.setDividerLocation(0.7);
            splitPane.setDividerSize(4);
            splitPane.setTopComponent(getArchivePanel());
            splitPane.setBottomComponent(getInfoPanel());
        }
        return splitPane;
    }

    private JScrollPane getArchivePanel() {
        if (archiveScroll == null) {
            archiveScroll = new JScrollPane(getArchiveTable());
        }
        return archiveScroll;
    }

    private JTable getArchiveTable() {
        if (archiveTable == null) {
            archiveTable = new JSortedTable(getArchiveModel());
            archiveTable.setColumnToolTips(COLUMNS_HITS);
            archiveTable.setColumnWidths(COLUMN_WIDTHS);
            archiveTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            archiveTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Adjusting events and an empty selection (-1) are ignored; the selected row
                    // index is used directly as the index into the archive list.
                    if (!e.getValueIsAdjusting() && archiveTable.getSelectedRow() != -1) {
                        changeCurrentAcrhive(getArchiveList()
                                .get(archiveTable.getSelectedRow()));
                    }
                }
            });

        }
        return archiveTable;
    }

    /**
     * Stores the archive, enables Select only when its XML is not empty, and refreshes the
     * editors.
     */
    protected void changeCurrentAcrhive(InventoryArchive inventoryArchive) {
        currentArchive = inventoryArchive;
        getSelectAction().setEnabled(!"".equals(currentArchive.getXml()));
        updateFields();
    }

    /**
     * currentArchive is set before the date choosers are filled, so their "date" listeners see
     * values equal to the archive's own and do not mark it dirty.
     */
    private void updateFields() {
        if (currentArchive != null) {
            DateFormat format = DateFormat.getDateInstance();
            getDescField().setText(currentArchive.getDesc());
            getDateStart().setDate(currentArchive.getBegin());
            getDateEnd().setDate(currentArchive.getEnd());
            getCreaterLabel().setText(currentArchive.getCreater());
            getCreateDate().setText(format.format(currentArchive.getCreate()));
            getChangerLabel().setText(currentArchive.getChanger());
            if (currentArchive.getChange() != null) {
                getChangeDate().setText(format.format(currentArchive.getChange()));
            } else {
                getChangeDate().setText("");
            }
        } else {
            // With no current archive every editor and label is cleared.
            getDescField().setText("");
            getDateStart().cleanup();
            getDateEnd().cleanup();
            getCreaterLabel().setText("");
            getCreateDate().setText("");
            getChangerLabel().setText("");
            getChangeDate().setText("");
        }
    }

    private JLabel getChangerLabel() {
        if (changerLabel == null) {
            changerLabel = new JLabel("");
            changerLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        return changerLabel;
    }

    private JLabel getChangeDate() {
        if (changeDate == null) {
            changeDate = new JLabel("");
            changeDate.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        return changeDate;
    }

    private JLabel getCreateDate() {
        if (createDate == null) {
            createDate = new JLabel("");
            createDate.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        return createDate;
    }

    private JLabel getCreaterLabel() {
        if (createrLabel == null) {
            createrLabel = new JLabel("");
            createrLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        return createrLabel;
    }

    private JDateChooser getDateStart() {
        if (dateStart == null) {
            dateStart = new JDateChooser(null, null, null, new JSpinnerDateEditor());
            // The initial date is set before the listener is added, and no archive is current yet,
            // so nothing is marked dirty.
            dateStart.setDate(new Date());
            dateStart.setEnabled(editable);
            dateStart.addPropertyChangeListener("date", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // A change is copied only when an archive is current, the new date is not null
                    // and it differs from the stored begin date; the archive is then marked dirty
                    // and Save is re-enabled through updateState.
                    if (currentArchive != null
                            && dateStart.getDate() != null
                            && !dateStart.getDate().equals(
                            currentArchive.getBegin())) {
                        currentArchive.setBegin(dateStart.getDate());
                        currentArchive.setDirty();
                        updateState();
                    }
                }
            });
        }
        return dateStart;
    }

    /**
     * Mirror of getDateStart for the end date of the validity period.
     */
    private JDateChooser getDateEnd() {
        if (dateEnd == null) {
            dateEnd = new JDateChooser(null, null, null, new JSpinnerDateEditor());
            dateEnd.setDate(new Date());
            dateEnd.setEnabled(editable);
            dateEnd.addPropertyChangeListener("date", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (currentArchive != null
                            && dateEnd.getDate() != null
                            && !dateEnd.getDate().equals(
                            currentArchive.getEnd())) {
                        currentArchive.setEnd(dateEnd.getDate());
                        currentArchive.setDirty();
                        updateState();
                    }
                }
            });
        }
        return dateEnd;
    }

    private JTextComponent getDescField() {
        if (descField == null) {
            descField = new JTextPane();
            descField.setEditable(editable);
            descField.setBorder(BorderFactory.createLoweredBevelBorder());
            descField.setEditable(true);
            descField.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {

                }

                // The description is copied on every key release and on focus loss. Both handlers
                // copy nothing when no archive is selected. The table is repainted because the
                // name column may show the description.
                public void keyReleased(KeyEvent e) {
                    if (currentArchive != null) {
                        currentArchive.setDesc(descField.getText());
                    }
                    getArchiveTable().repaint();
                    updateState();
                }

                public void keyTyped(KeyEvent e) {

                }
            });
            descField.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {

                }

                // Copies the text again when focus leaves, so edits that did not end with a key
                // release are also kept.
                public void focusLost(FocusEvent e) {
                    if (currentArchive != null) {
                        currentArchive.setDesc(descField.getText());
                    }
                    updateState();
                }
            });
        }
        return descField;
    }

    private TableModel getArchiveModel() {
        if (archiveModel == null) {
            archiveModel = new ArchiveTabelModel();
        }
        return archiveModel;
    }

    private JPanel getInfoPanel() {
        if (infoPanel == null) {
            GridBagLayout layout = new GridBagLayout();
            infoPanel = new JPanel(layout);
            // Minimum widths of the four grid columns: label, value, label, value.
            layout.columnWidths = new int[] { 100, 200, 100, 100 };
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(4, 2, 4, 2);

            int y = 0;
            infoPanel.add(new JLabel("Описание архива"), c);
            c.gridx = 1;
            c.gridwidth = 3;
            // Only the description spans columns 1 to 3 with horizontal weight, so it absorbs
            // extra width; weight is reset so later cells stay fixed.
            c.weightx = 1.0;
            infoPanel.add(getDescField(), c);
            c.weightx = 0.0;

            y++;
            c.gridy = y;
            c.gridx = 0;
            c.gridwidth = 1;
            infoPanel
                    .add(
                            new JLabel(
                                    "<html>Период действия <br> начало:</html>"),
                            c);
            c.gridx = 1;
            // Date choosers keep their preferred size at the left of their cell; fill and anchor
            // are restored afterwards because the same constraints object is reused for every add.
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            infoPanel.add(getDateStart(), c);

            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;

            c.gridx = 2;
            infoPanel
                    .add(
                            new JLabel(
                                    "<html>Период действия <br> окончание:</html>"),
                            c);
            c.gridx = 3;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            infoPanel.add(getDateEnd(), c);

            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;

            y++;
            c.gridy = y;
            c.gridx = 0;
            infoPanel.add(new JLabel("Создатель архива"), c);
            c.gridx = 1;
            infoPanel.add(getCreaterLabel(), c);

            c.gridx = 2;
            infoPanel.add(new JLabel("Дата создания"), c);
            c.gridx = 3;
            infoPanel.add(getCreateDate(), c);

            y++;
            c.gridy = y;
            c.gridx = 0;
            infoPanel.add(new JLabel("Последнее изменение"), c);
            c.gridx = 1;
            infoPanel.add(getChangerLabel(), c);
            c.gridx = 2;
            infoPanel.add(new JLabel("Дата изменения"), c);
            c.gridx = 3;
            infoPanel.add(getChangeDate(), c);
        }
        return infoPanel;
    }

    private ToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new ToolBar();
            toolBar.setFloatable(false);
            // Edit mode shows Save and selection mode shows Select; Add and Delete are always
            // present.
            if (!"".equals(xml)) {
                toolBar.add(getSaveAction());
            } else {
                toolBar.add(getSelectAction());
            }
            toolBar.addSeparator();
            toolBar.add(getAddAction());
            toolBar.add(getRemoceAction());
        }
        return toolBar;
    }

    private Action getRemoceAction() {
        if (removeAction == null) {
            removeAction = new InventoryBaseAction("del_archive");
            removeAction.setActionListener(this);
        }
        return removeAction;
    }

    private Action getAddAction() {
        if (addAction == null) {
            addAction = new InventoryBaseAction("add_archive");
            addAction.setActionListener(this);
        }
        return addAction;
    }

    /**
     * Disabled until a row with non-empty XML is selected.
     */
    private Action getSelectAction() {
        if (selectAction == null) {
            selectAction = new EcosafeBaseAction("select");
            selectAction.setActionListener(this);
            selectAction.setEnabled(false);
        }
        return selectAction;
    }

    private Action getSaveAction() {
        if (saveAction == null) {
            saveAction = new EcosafeBaseAction("save");
            saveAction.setActionListener(this);
        }
        return saveAction;
    }

    /**
     * True only if every character is a letter or digit, so an empty string passes.
     */
    private boolean checkCharset(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Формируем имя пользователя для сохранения в БД
     * @return имя пользователя, имя хоста, запустившего приложение, и системное имя пользователя
     * (свойство user.name) для панели с надписью "создатель", "изменитель"
     */
    protected String getPrincipalName() {
        // Starts from the JVM user name; when it contains other characters it is rebuilt by
        // encoding it with the platform file-name charset (Cp1251 if that property is unset) and
        // decoding it with the default charset, then, if still not alphanumeric, decoding those
        // bytes as Cp866.
        String uName = System.getProperty("user.name");
        String computername = "";
        try {
            //На всякий случай проверяем символы в "очищенной" строке
            if (!checkCharset(uName)) {
                //Переподготавливаем строку из имени пользователя,
                //принудительным перекодированием из "кодировки Ява" в "кодировку "системы"
                final String WIN_1251 = "Cp1251";
                String winCharset = System.getProperty("sun.jnu.encoding");
                if (winCharset == null) {
                    winCharset = WIN_1251;
                }
                uName = new String(System.getProperty("user.name").getBytes(winCharset));
                if (!checkCharset(uName)) {
                    //Если имя всё равно не из букв и цифр,
                    //попробуем винду-1251 => дос-866
                    uName = new String(System.getProperty("user.name").getBytes(winCharset), "Cp866");
                }
            }
          } catch (UnsupportedEncodingException ue) {

          }

        // The host name is followed by a semicolon; when the host cannot be resolved it is left
        // out entirely.
        try {
            computername = new StringBuilder(InetAddress.getLocalHost().getHostName()).append(";").toString();
        } catch (UnknownHostException uhe) {
            computername = "";
        }
        // For userName "operator", host "ws01" and system name "op" the result is
        // "operator(ws01;op)"; without a host it is "operator(op)".
        return new StringBuilder(String.valueOf(userName)).append("(").append(computername).append(uName).append(")").toString();
    }

    /**
     * Dispatches on the action command set by each toolbar action, then refreshes the Save state
     * for every command.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("add_archive")) {
            // A new archive gets type, extension flag, creation date and creator here; save stamps
            // change data only on records that are not new.
            InventoryArchive inventoryArchive = new InventoryArchive();
            inventoryArchive.setArcType(arcType);
            inventoryArchive.setArcExt(extended);
            inventoryArchive.setCreate(new Date());
            inventoryArchive.setCreater(getPrincipalName());
            inventoryArchive.setNew();
            getArchiveList().add(inventoryArchive);
            currentArchive = inventoryArchive;
            // With three archives the new one is at index 3, so row 3 is selected, which also
            // makes it current through the selection listener.
            getArchiveTable().setRowSelectionInterval(
                    getArchiveList().size() - 1,
                    getArchiveList().size() - 1);
            getArchiveTable().revalidate();
            getArchiveTable().repaint();
        } else if (event.getActionCommand().equals("del_archive")) {
            // Nothing is deleted without a selected row or when the user does not confirm;
            // YES_OPTION equals OK_OPTION, both 0.
            if (getArchiveTable().getSelectedRow() != -1
                    && JOptionPane.showConfirmDialog(this,
                    "Удалить архив?",
                    "Сообщение",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                // The DAO delete runs first, then the same row index is removed from the list and
                // the model is told that exactly that row is gone.
                getInventoryArchiveDAO().delete(
                        getArchiveList()
                                .get(getArchiveTable().getSelectedRow()),
                        nuCode);
                int row = getArchiveTable().getSelectedRow();
                getArchiveList().remove(row);
                currentArchive = null;
                getSelectAction().setEnabled(false);
                archiveModel.fireTableRowsDeleted(row, row);
                updateFields();
            }
            getArchiveTable().revalidate();
            getArchiveTable().repaint();
        } else if (event.getActionCommand().equals("select")) {
            // The chosen archive's XML replaces this dialog's xml and the dialog hides, which
            // returns control to the caller of the modal setVisible(true).
            InventoryArchive invArchive = getArchiveList().get(getArchiveTable()
                    .getSelectedRow());
            xml = invArchive.getXml();
            setVisible(false);
        } else if (event.getActionCommand().equals("save")) {
            save();
        }
        updateState();
    }

    /**
     * Without a current archive it falls back to the selected row; with no rows or no selection it
     * only shows a message and returns.
     */
    private void save() {
        if (currentArchive == null) {
            if (getArchiveTable().getSelectedRow() == -1) {
                if (getArchiveTable().getRowCount() == 0) {
                    JOptionPane.showMessageDialog(this,
                            "Введите запись для описания архива",
                            "Сообщение", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                JOptionPane.showMessageDialog(this,
                        "выберите запись для сохранения архива",
                        "Сообщение", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            currentArchive = getArchiveList()
                    .get(getArchiveTable().getSelectedRow());
        }
        getArchiveTable().requestFocus();
        // The current archive is always marked dirty, so it is written even if nothing in it
        // changed.
        currentArchive.setDirty();

        for (InventoryArchive invArchive : getArchiveList()) {
            if (invArchive.isDirty()) {
                // Only the archive in the selected row receives the dialog's xml, and only in edit
                // mode. Other dirty archives are saved with their own xml. This line needs a
                // selected row, otherwise get(-1) fails.
                if (editable && getArchiveList().get(getArchiveTable().getSelectedRow()).equals(invArchive)) {
                    invArchive.setXml(xml);
                }
                // Existing records get changer, change date, type and extension flag from this
                // dialog before being written.
                if (!invArchive.isNew()) {
                    //Для новых записей эти поля заполняются при добавлении
                    invArchive.setChange(new Date());
                    invArchive.setChanger(getPrincipalName());
                    invArchive.setArcType(arcType);
                    invArchive.setArcExt(extended);
                }
                getInventoryArchiveDAO().save(invArchive, nuCode);
            }
        }
        // The list is reloaded from the DAO after saving so that new records come back as stored
        // and dirty flags are cleared. The current archive is taken again from the selected row.
        loadArchive();
        // A row index beyond the reloaded list, or no selection, leaves no current archive.
        int row = getArchiveTable().getSelectedRow();
        if (row != -1 && row < getArchiveList().size()) {
            changeCurrentAcrhive(getArchiveList().get(row));
        } else {
            currentArchive = null;
        }
        getArchiveTable().repaint();
    }

    /**
     * Save is enabled exactly when at least one archive in the list is dirty.
     */
    private void updateState() {
        getSaveAction().setEnabled(isDirty());
      getToolBar().revalidate();
      getToolBar().repaint();
    }

    private InventoryArchiveDAO getInventoryArchiveDAO() {
        if (inventoryArchiveDAO == null) {
            inventoryArchiveDAO = new InventoryArchiveDAO();
        }
        return inventoryArchiveDAO;
    }

    /**
     * Column titles and tooltips are indexed by the COLUMN_* constants below, so the two arrays
     * must keep that order.
     */
    private static final String[] COLUMNS_TITLE = { "Информация об инвентаризации",
            "Тип архива", "Дата начала", "Дата окончания" };
    private static final String[] COLUMNS_HITS = { "Информация об инвентаризации",
            "Тип архива (Проектный/отчетный)", "Дата начала", "Дата окончания" };
    private static final int[] COLUMN_WIDTHS = { -1, 100, 120, 120 };

    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_ARCTYPE = 1;
    private static final int COLUMN_BEGIN = 2;
    private static final int COLUMN_END = 3;
    /**
     * Must equal the length of COLUMNS_TITLE, because getColumnName indexes that array directly.
     */
    private static final int COLUMN_COUNT = 4;

    /**
     * Reads straight from the dialog's archive list on every call and holds no rows of its own.
     */
    private class ArchiveTabelModel extends SortableTableModel {

        private static final long serialVersionUID = 1L;

        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        public int getRowCount() {
            return getArchiveList().size();
        }

        public Object getValueAt(int row, int column) {
            InventoryArchive archive = getArchiveList().get(row);
            DateFormat.getDateInstance();
            switch (column) {
            case COLUMN_NAME:
                // Archives flagged as deleted show their name struck through with HTML markup.
                if (archive.isDeleted()) {
                    return new StringBuilder("<html><strike>").append(archive.getName())
                                              .append("</strike></html>")
                                              .toString();
                }
                return archive.getName();
            case COLUMN_ARCTYPE:
                String res = "Не указан";
                // Type 1 gives "Проектный", 2 gives "Отчетный" and any other value "Не указан";
                // with the extension flag, type 2 shows "Отчетный расш.".
                switch (archive.getArcType()) {
                case 1 : res = "Проектный";
                         break;
                case 2 : res = "Отчетный";
                         break;
                }
                if (archive.getArcExt()) {
                    res = new StringBuilder(res).append(" расш.").toString();
                }
                return res;
            case COLUMN_BEGIN:
                return archive.getBegin();
            case COLUMN_END:
                return archive.getEnd();
            default:
                break;
            }
            return null;
        }

        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case COLUMN_NAME:
                return String.class;
            case COLUMN_ARCTYPE:
              return Integer.class;
            default:
                return Date.class;
            }
        }

        public String getColumnName(int column) {
            return COLUMNS_TITLE[column];
        }

    }

    /**
     * In selection mode this holds the chosen archive's XML after Select; otherwise it is the XML
     * passed in.
     */
    public String getXml() {
        return this.xml;
    }

    /**
     * Of the DirtyMarker methods, only isDirty has behaviour: the setters and resetters do
     * nothing, and isNew and isDeleted always return false.
     */
    public void setDirty() {

    }

    public void resetDirty() {

    }

    /**
     * The dialog counts as dirty when any archive in the list is dirty; this drives both the close
     * prompt and the Save button.
     */
    public boolean isDirty() {
      for (InventoryArchive arc : getArchiveList()) {
        if (arc.isDirty()) return true;
      }
        return false;
    }

    public void setNew() {

    }

    public void resetNew() {

    }

    public boolean isNew() {
        return false;
    }

    public void setDeleted() {

    }

    public boolean isDeleted() {
        return false;
    }

    public void resetDeleted() {

    }

}
