/*
 * Swing base panel for viewing and, where a subclass allows it, editing a 2-tp (air) form held in
 * f2tp. The panel builds itself once in initialize() from lazy getters: a toolbar, a year row with
 * either a region name or an OKTMO picker, a hidden RPN row, the form's data panel split above a
 * hidden check-instruction table, and a hidden error panel. A change of year or territory, from
 * this panel or from the data panel's property events, reloads the form through
 * F2tpController.getForm2tp, and setF2tp pushes the new form into every field. Print and check
 * commands all pass through actionPerformed, which picks a printer or report template and opens
 * the result in a ReportDialog inside a dialog or in a standalone ReportEditor. The f2tp and
 * byOktmo fields must be set before initialize(), because the builders read them on first use.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.RPNOrgan;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.qualifiers.Oktmo;
import weldalin.common.view.ClassifierDlg;
import weldalin.common.view.RPNOrganClassifierPane;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.f2tp.CheckItem;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.reports.Form2tpPrinter;
import weldalin.ecosafe.air.f2tp.reports.Form2tpR1Printer;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.view.ReportDialog;
import weldalin.jdbreport.view.ReportEditor;
import weldalin.natureuser.qualifiers.OktmoDetails;

import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.ReportBook;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * 
 * Панель форм 2тп для редактирования и просмотра
 * 
 */
public abstract class BaseF2tpPanel extends TaskPanel implements ActionListener, ChangeListener, PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * Classpath folder of the report templates; the leading slash makes getResource resolve it
     * from the classpath root, whatever the package of the calling subclass.
     */
    public static final String TEMPLATES = "/weldalin/ecosafe/air/f2tp/reports/template/";

    private JPanel topPanel;                            // верхняя панель
    private JPanel centerPanel;                         // центральная панель

    private F2tpDataPanel dataPanel;                    // данные формы 2тп
    /**
     * Form shown by every field of the panel; setF2tp replaces it after a reload, and the data
     * panel gets the same instance.
     */
    protected F2tpDetails f2tp;                         // редактируемая форма

    private JButton printButton;                        // кнопка печати форм 2тп
    private JMenu printMenu;                            // подменю печати
    private JMenuBar menuBar;                           // основное меню

    private JSplitPane splitDataPane;                   // панель раздения данных и контроля
    private JPanel controlPanel;                       // панель контроля
    private JScrollPane controlPane;                    // скрол инструкций по контролю
    private JTable controlTable;                        // список инструкций по контролю
    private ControlModel controlModel;                  // модель списка инструкций
    /**
     * Rows of the check table; ControlModel reads it through getControlList on every call, so
     * replacing the reference is enough to change what the table shows.
     */
    private List<CheckItem> controlList;                // список инструкций контроля

    /**
     * Read only when the info panel is first built, so it decides once between the OKTMO picker
     * and the region field.
     */
    private boolean byOktmo;                            // признак создания форм по ОКТМО

    // панель параметров по ОКТМО
    private JPanel paramPanel;                          // панель параметров выбора
    private JComboBox<Oktmo> oktmoComboBox;              // выбор ОКТМО
    private TextField reg553Field;                      // номер по ЕГРН

    private JSpinner yearField;                         // год формы
    private JPanel infoPanel;                           // информационная панель
    private JPanel regPanel;                            // панель кода и наименования региона
    private JTextField regionField;                     // наименование региона
    private JPanel rpnPanel;                            // панель РПН
    private JTextField numberField;                     // номер отчета
    private JButton rpnSelectButton;                    // выбор РПН
    private RPNOrganClassifierPane rpnOrganPane;        // классификатор РПН
    private JTextField rpnCodeField;                    // код территории РПН
    private JTextField rpnNameField;                    // наименова территории РПН
    private ClassifierDlg rpnDlg;                       // диалог выбора классификатора

    /**
     * Kept in a field so fillOktmoBox can remove and re-add the very same listener instance around
     * refilling the combo box.
     */
    private ItemListener oktmoAction;                   // изменение выбора ОКТМО

    private OktmoDetails nullOktmo;                      // территория не задана
    /**
     * Code of the territory last picked in the combo box; fillOktmoBox and changeOktmo keep it
     * current.
     */
    protected String oktmoCode;                         // код ОКТМО
    private OktmoDetails allOktmo;                       // все территории

    private JPanel errorPanel;                          // панель ошибки
    private JTextArea errorTextArea;                    // текст ошибки
    private JToolBar errorToolBar;                      // строка кнопок


    /**
     * Конструктор панели
     * @param taskView вид контроллера
     * @throws WeldalinException
     */
    public BaseF2tpPanel(TaskView taskView) throws WeldalinException {
        // Only hands taskView to the superclass; f2tp is still null here, so no lazy getter that
        // reads it may run until a form is assigned.
        super(taskView);
    }

    /**
     * Получить интерфейс формы 2тп
     * @return интерфейс формы
     */
    public F2tpDetails getF2tp() {
        return f2tp;
    }

    /**
     * Есть изменения данных формы 2тп
     * @return true - есть изменения данных в форме
     */
    public boolean isDirty() {
        // Reads the flag from the current form, so it needs f2tp to be non-null.
        return f2tp.isDirty();
    }

    /**
     * Возможно ли редактировать панель
     * @return true - возможно редактирование
     */
    public boolean isEditable() {
        // Returns false in this class, which leaves setDirty and the year spinner's listener
        // inactive unless a subclass overrides it.
        return false;
    }

    /**
     * Установить или сбросить признак наличия изменений данных формы 2тп
     * @param dirty true = есть изменения данных
     */
    protected void setDirty(boolean dirty) {
        // The form's flag and the Save action change together, and only when the panel is
        // editable.
        if (isEditable()) {
            f2tp.setDirty(dirty);
            getSaveAction().setEnabled(dirty);
        }
    }

    /**
     * Отслеживание признака изменений данных формы 2тп
     */
    @Override
    public void changeDirty(DirtyEvent e) {
        // A false event is ignored, so a change reported by the data panel can set the flag but
        // never clear it; in this class it is cleared only by setDirty(false) after a successful
        // reload.
        if (e.getDirty()) {
            setDirty(true);
        }
    }

    /**
     * Инициализация панели
     */
    protected void initialize() {
        // размеры панели
        this.setSize(800, 600);
        // создание интерфейса
        this.setLayout(new BorderLayout());
        // The center panel's builders read f2tp and byOktmo, so both must be set before this call.
        this.add(getTopPanel(), BorderLayout.NORTH);
        this.add(getCenterPanel(), BorderLayout.CENTER);
        this.add(getErrorPanel(), BorderLayout.SOUTH);
    }

    /**
     * Панель ошибки
     * @return панель ошибки
     */
    private JPanel getErrorPanel() {
        // Hidden at start; ShowErrorPanel fills the text and shows it, and the toolbar's close
        // button hides it again.
        if (errorPanel == null) {
            errorPanel = new JPanel(new BorderLayout());
            errorPanel.setVisible(false);
            errorPanel.setSize(200, 0);
            errorPanel.add(getErrorToolBar(), BorderLayout.NORTH);
            errorPanel.add(getErrorArea(), BorderLayout.CENTER);
        }
        return errorPanel;
    }

    /**
     * Панель кнопок
     * @return
     */
    private JToolBar getErrorToolBar() {
        if (errorToolBar == null) {
            errorToolBar = new JToolBar();
            // No text or icon is set on this button here; its only job is to hide the error panel.
            JButton closeButton = new JButton();
            closeButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    getErrorPanel().setVisible(false);
                }

            });
            errorToolBar.add(closeButton);
        }
        return errorToolBar;
    }

    /**
     * Поле текста ошибки
     * @return поле текста ошибки
     */
    private JTextArea getErrorArea() {
        if (errorTextArea == null) {
            errorTextArea = new JTextArea();
        }
        return errorTextArea;
    }

    /**
     * Показать сообщение ошибки
     * @param text
     */
    protected void ShowErrorPanel(String text) {
        // The text is replaced, not appended, so only the latest message is shown.
        getErrorArea().setText(text);
        getErrorPanel().setVisible(true);
    }

    /**
     * Основное меню
     * @return основное меню
     */
    public JMenuBar getJMenuBar() {
        // Built once; the print menu comes from the overridable createPrintMenu, so a subclass can
        // change it without touching this method.
        if (menuBar == null) {
            menuBar = new JMenuBar();
            menuBar.add(createServiceMenu());
            menuBar.add(getPrintMenu());
            menuBar.add(getHelpMenu());
        }
        return menuBar;
    }

    /**
     * Создать меню помощи
     * @return меню помощи
     */
    @Override
    protected JMenu createHelpMenu() {
        // Extends the help menu the superclass builds with an item that opens the normative
        // documentation topic.
        JMenu helpMenu = super.createHelpMenu();
        helpMenu.add(createNormDocItem());
        return helpMenu;
    }

    // показать помощь
    protected void showHelp() {
        getTaskView().getTaskShell().showHelp("air/f2tp", "");
    }

    /**
     * Создать элемент нормативная документация
     * @return
     */
    private JMenuItem createNormDocItem() {
        JMenuItem helpItem = new JMenuItem();
        helpItem.setText("Нормативная документация");
        helpItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                getTaskView().getTaskShell().showHelp("air/airnormdoc", "Prikaz/pr661.htm");
            }

        });
        return helpItem;
    }

    /**
     * Создание меню сервис
     * @return
     */
    protected JMenu createServiceMenu() {
        // Returns an empty "Сервис" menu; subclasses override it to add their own items.
        return new JMenu("Сервис");
    }

    /**
     * Получить контроллер воздухозащиты
     * @return контроллер воздухозащиты
     */
    protected F2tpController getController() {
        // The cast throws ClassCastException if the task view's controller is not an
        // F2tpController.
        return (F2tpController)getTaskView().getController();
    }

    /**
     * Создание панели топ
     * @return
     */
    private JPanel getTopPanel() {
        if (topPanel == null) {
            topPanel = new JPanel(new BorderLayout());
            topPanel.add(createToolBar(), BorderLayout.NORTH);
            topPanel.add(createInfoPanel(2), BorderLayout.CENTER);
        }
        return topPanel;
    }

    /**
     * Создание центральной панели
     * @return центральная панель
     */
    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel();
            centerPanel.setLayout(new BorderLayout());
            // Building the info panel here reads f2tp, for the year, region, number and RPN
            // fields.
            centerPanel.add(getInfoPanel(), BorderLayout.NORTH);
            centerPanel.add(getSplitDataPanel(), BorderLayout.CENTER);
        }
        return centerPanel;
    }

    /**
     * Создание панели информации для формы 2тп
     * @return информация для формы 2тп
     */
    private JPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new JPanel(new BorderLayout());
            // Picks the OKTMO row or the region row once; a later setByOktmo does not rebuild this
            // panel.
            if (byOktmo) {
                infoPanel.add(getOktmoPanel(), BorderLayout.CENTER);
            } else {
                infoPanel.add(getRegPanel(), BorderLayout.CENTER);
            }
            // The read-only report number is added only when KIND_PROG is 2.
            if (TaskParams.KIND_PROG == 2) {
                JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                panel2.add(new JLabel("Рег. № отчета:"));
                panel2.add(getNumberField());
                infoPanel.add(panel2, BorderLayout.EAST);
            }
            // The RPN row starts hidden; setF2tp shows it when the loaded form reports
            // isObjectONVreport().
            infoPanel.add(getRPNPanel(), BorderLayout.SOUTH);
        }
        return infoPanel;
    }

    /**
     * Поле номера отчета
     * @return
     */
    private JTextField getNumberField() {
        if (numberField == null) {
            numberField = new JTextField(4);
            // Appending an empty string turns the number into text; the field is read-only and
            // setF2tp refreshes it.
            numberField.setText(f2tp.getNumber() + "");
            numberField.setEditable(false);
        }      
        return numberField;
    }

    /**
     * Панель региона
     * @return панель региона
     */
    protected JPanel getRegPanel() {
        if (regPanel == null) {
            regPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            regPanel.add(new JLabel("Год"));
            regPanel.add(getYearField());
            regPanel.add(new JLabel("Субъект РФ"));
            regPanel.add(getRegionField());
        }
        return regPanel;
    }

    /**
     * Поле наименование региона
     * @return поле наименование региона
     */
    protected JTextField getRegionField() {
        if (regionField == null) {
            regionField = new JTextField();
            regionField.setEditable(false);
            // Keeps the field's natural height and fixes its preferred width at 400 pixels, so
            // FlowLayout does not shrink it to fit the text.
            regionField.setPreferredSize(new Dimension(400, regionField.getPreferredSize().height));
            // наименование субъекта РФ
            regionField.setText(f2tp.getRegionsName());
        }
        return regionField;
    }

    /**
     * Панель РПН
     * @return панель РПН
     */
    protected JPanel getRPNPanel() {
        if (rpnPanel == null) {
            rpnPanel = new JPanel();
            rpnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            rpnPanel.add(new JLabel("Код РПН"));
            rpnPanel.add(getRpnCode());
            rpnPanel.add(new JLabel("Наименование"));
            rpnPanel.add(getRpnName());
            rpnPanel.add(getRpnSelectButton());
            rpnPanel.setVisible(false);
        }
        return rpnPanel;
    }

    /**
     * Поле наименования территории РПН
     * @return поле наименования территории РПН
     */
    private JTextField getRpnName() {
        if (rpnNameField == null) {
            rpnNameField = new JTextField();
            rpnNameField.setEditable(false);
            rpnNameField.setPreferredSize(new Dimension(400, rpnNameField.getPreferredSize().height));
            // An unset RPN on the form shows as an empty field; the code field and setF2tp use the
            // same rule.
            rpnNameField.setText((f2tp.getRpn() != null) ? f2tp.getRpn().getName() : "");
        }
        return rpnNameField;
    }

    /**
     * Поле кода территории РПН
     * @return поле кода территории РПН
     */
    private JTextField getRpnCode() {
        if (rpnCodeField == null) {
            rpnCodeField = new JTextField();
            rpnCodeField.setEditable(false);
            rpnCodeField.setPreferredSize(new Dimension(40, rpnCodeField.getPreferredSize().height));
            rpnCodeField.setText((f2tp.getRpn() != null) ? f2tp.getRpn().getCode() : "");
        }
        return rpnCodeField;
    }

    /**
     * Кнопка выбора РПН
     * @return кнопка выбора РПН
     */
    private JButton getRpnSelectButton() {
        if (rpnSelectButton == null) {
            rpnSelectButton = new JButton(EcoResources.getInstance().getIcon("select_regions.png"));
            rpnSelectButton.setBorderPainted(false);
            rpnSelectButton.setToolTipText("Выбор РПН");
            rpnSelectButton.setRolloverEnabled(false);
            rpnSelectButton.setActionCommand("rpnSelect");
            rpnSelectButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    selectRPNOrgan();
                }

            });
        }
        return rpnSelectButton;
    }

    /**
     * Выбор РПН
     */
    private void selectRPNOrgan() {
        // Pane and dialog are built on the first click and reused, so the RPN list is the one
        // loaded at that moment and the pane's initial choice is the form's RPN at that time.
        if (rpnOrganPane == null) {
            rpnOrganPane = new RPNOrganClassifierPane(
                    getController().getRPNOrganController().getRPNOrganList(), f2tp.getRpn()
            );
            // The dialog is owned by the enclosing window: a Dialog when the panel sits in one,
            // otherwise the window is cast to Frame.
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Dialog) {
                rpnDlg = new ClassifierDlg((Dialog)w, rpnOrganPane);
            } else {
                rpnDlg = new ClassifierDlg((Frame)w, rpnOrganPane);
            }

        }
        // The result is read as soon as setVisible(true) returns.
        rpnDlg.setVisible(true);

        // Cancel, or OK with nothing selected, leaves the form and the fields untouched.
        if (rpnDlg.isOk() && rpnOrganPane.getSelectedObject() != null) {
            f2tp.setRpn(rpnOrganPane.getSelectedObject());
            getRpnCode().setText((f2tp.getRpn() != null) ? f2tp.getRpn().getCode() : "");
            getRpnName().setText((f2tp.getRpn() != null) ? f2tp.getRpn().getName() : "");
            // Marks the change; through setDirty this only takes effect when the panel is
            // editable.
            setDirty(true);
        }  
    }

    /**
     * Панель выбора территории ОКТМО с кодом вышестоящей организации
     * @return панель выбора территории ОКТМО
     */
    private JPanel getOktmoPanel() {
        // The OKTMO row: year spinner, territory combo box and a field for the organisation's
        // registration code.
        if (paramPanel == null) {
            paramPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // год
            paramPanel.add(new JLabel("Год"));
            paramPanel.add(getYearField());
            // выбор территории по ОКТМО
            paramPanel.add(new JLabel("  Территория по ОКТМО"));
            paramPanel.add(getOktmoComboBox());
            //код вышестоящей организации
            paramPanel.add(new JLabel("  Код ОНВ"));
            paramPanel.add(getReg553Field());
        }
        return paramPanel;
    }

    /**
     * Поле год
     * @return поле год
     */
    protected JSpinner getYearField() {
        if (yearField == null) {
            Calendar c = Calendar.getInstance();
            int y= c.get(Calendar.YEAR);
            // Range is 2001 up to the larger of 2012 and the current calendar year, step 1,
            // starting at the form's year. SpinnerNumberModel throws IllegalArgumentException when
            // the form's year falls outside that range.
            SpinnerModel model = new SpinnerNumberModel(
                    f2tp.getYear(), 2001, Math.max(2012, y), 1);

            yearField = new JSpinner(model);
            // Read-only panels show the year but cannot change it, and no listener is attached to
            // them.
            yearField.setEnabled(isEditable());
            if (isEditable()) {
                yearField.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        changeYear();
                    }

                });
            }
        }
        return yearField;
    }

    /**
     * Пользователь изменил год формы
     */
    private void changeYear() {
        // Reloads only on a real change, so setting the spinner to the year the form already has
        // does not trigger a second load.
        int y = (Integer)yearField.getValue();
        if (y != f2tp.getYear()) {
            changeF2tpYear(y);
        }
    }

    /**
     * Выбор ОКТМО
     * @return выбор ОКТМО
     */ 
    protected JComboBox<Oktmo> getOktmoComboBox() {
        if (oktmoComboBox == null) {
            oktmoComboBox = new JComboBox<Oktmo>();
            // Filling on first creation means the combo box is never shown empty; the first fill
            // ends with changeOktmo(), which reads the selection.
            fillOktmoBox();
        }
        return oktmoComboBox;
    }

    /**
     * Изменение ОКТМО
     * @return
     */
    private ItemListener getOktmoAction() {
        if (oktmoAction == null) {
            oktmoAction = new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    changeOktmo();
                }

            };
        }
        return oktmoAction;
    }

    /**
     * Пользователь изменил территорию по ОКТМО
     */
    private void changeOktmo() {
        // Nothing happens while the combo box has no selection.
        if (getOktmoComboBox().getSelectedItem() != null) {
            oktmoCode = ((Oktmo)getOktmoComboBox().getSelectedItem()).getCode();
            // Objects.equals also handles a null region; a reload runs only when the picked code
            // differs from the form's region.
            if (!Objects.equals(oktmoCode, f2tp.getRegion())) {
                String oldCode = f2tp.getRegion();
                changeOktmo(oktmoCode);
                // Sends the old and new code to this panel's own property listeners after the form
                // has been reloaded.
                firePropertyChange("oktmo", oldCode, oktmoCode);
            }
        }
    }

    /**
     * Код по ЕГРН
     * @return поле код по ЕГРН
     */
    private TextField getReg553Field() {
        if (reg553Field == null) {
            // Starts empty with 16 columns; updateControlList fills it from the nature user in
            // OKTMO mode.
            reg553Field = new TextField("", 16);
        }
        return reg553Field;
    }

    /**
     * Заполнить список территорий организации
     */
    protected void fillOktmoBox() {
        // Remembers the code currently selected so the same territory can be reselected once the
        // list is rebuilt.
        String oktmo = "";
        if (getOktmoComboBox().getSelectedIndex() != -1) {
            oktmo = ((Oktmo)getOktmoComboBox().getSelectedItem()).getCode();
        }
        // The listener is detached while refilling, so removeAllItems and addItem do not start a
        // reload for every intermediate selection.
        getOktmoComboBox().removeItemListener(getOktmoAction());
        getOktmoComboBox().removeAllItems();
        int pos = -1;
        // Worked case: no territories gives just the "Не задан" item; one gives only that
        // territory; two territories A and X give "Суммарно", A, X.
        if (f2tp.getOktmoList().size() == 0) {
            getOktmoComboBox().addItem(getNullOktmo());
        }
        if (f2tp.getOktmoList().size() > 1) {
            getOktmoComboBox().addItem(getAllOktmo());
        }
        if (f2tp.getOktmoList().size() != 0) {
            for (Oktmo item : f2tp.getOktmoList()) {
                getOktmoComboBox().addItem(item);
                // With the list A, X and X previously selected, X lands at index 2 after
                // "Суммарно", so pos becomes 2.
                if (item.getCode().equals(oktmo)) {
                    pos = getOktmoComboBox().getItemCount() - 1;
                }
            }    
        }
        getOktmoComboBox().addItemListener(getOktmoAction());
        // With no match, the combo box keeps the default selection it made while the items were
        // added.
        if (pos != -1) {
            getOktmoComboBox().setSelectedIndex(pos);
        }
        // Called directly because the listener was detached; it reloads the form only if the
        // selected code differs from the form's region.
        changeOktmo();
    }

    /**
     * Объект Территория не задана
     * @return нулевой оъект территории
     */
    private Oktmo getNullOktmo() {
        if (nullOktmo == null) {
            // Placeholder shown when the form has no territories; created once and reused on every
            // refill.
            nullOktmo = new OktmoDetails("", "Не задан");
        }
        return nullOktmo;
    }

    /**
     * Объект Суммарно
     * @return все объекты
     */
    private Oktmo getAllOktmo() {
        if (allOktmo == null) {
            // Placeholder placed first when the form has more than one territory.
            allOktmo = new OktmoDetails("", "Суммарно");
        }
        return allOktmo;
    }

    /**
     * Панель данных формы 2тп и панель инструкции контроля
     * @return
     */
    private JSplitPane getSplitDataPanel() {
        if (splitDataPane == null) {
            splitDataPane = new JSplitPane();
            // Data panel on top, check table below; the table starts hidden and the divider at 1.0
            // gives all the height to the data panel.
            splitDataPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitDataPane.setDividerSize(4);
            splitDataPane.setTopComponent(getDataPanel());
            splitDataPane.setBottomComponent(getControlPanel());
            getControlPanel().setVisible(false);
            splitDataPane.setDividerLocation(1.0d);
        }
        return splitDataPane;
    }

    /**
     * Панель инструкции по контролю
     * @return
     */
    protected JPanel getControlPanel() {
        if (controlPanel == null) {
            controlPanel = new JPanel(new BorderLayout());
            controlPanel.add(getControlPane(), BorderLayout.CENTER);
            JToolBar toolBar =  new JToolBar();
            // The refresh button reloads the check list from the form through updateControlList.
            JButton updateButton = new JButton(EcoResources.getInstance().getIcon("update_data.gif"));
            updateButton.setToolTipText("Обновить");
            updateButton.setRolloverEnabled(false);
            updateButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    updateControlList();
                }

            });
            toolBar.add(updateButton);
            controlPanel.add(toolBar, BorderLayout.EAST);
        }
        return controlPanel;
    }

    /**
     * Создание скрол панели
     * @return
     */
    private JScrollPane getControlPane() {
        if (controlPane == null) {
            controlPane = new JScrollPane();
            controlPane.setViewportView(getControlTable());
        }
        return controlPane;
    }

    /**
     * Создание таблицы для списка инструкций по контролю
     * @return список инструкций по контролю
     */
    private JTable getControlTable() {
        if (controlTable == null) {
            controlTable = new JTable(getControlModel());
            controlTable.getTableHeader().setVisible(false);
            controlTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    if (e.getValueIsAdjusting()) {
                        // Selecting a row passes that CheckItem to the form and repaints the data
                        // panel.
                        f2tp.setCheckItem(getControlList().get(controlTable.getSelectedRow()));
                        dataPanel.repaint();
                    }
                }
            });
        }
        return controlTable;
    }

    /**
     * Модель данных таблицы
     * @return
     */
    private TableModel getControlModel() {
        if (controlModel == null) {
            controlModel = new ControlModel();
        }
        return controlModel;
    }

    /**
     * Вернуть список Items
     * @return список инструкций
     */
    private List<CheckItem> getControlList() {
        // Created empty on first use, so the table shows zero rows before any list is set, and a
        // null passed to setControlList turns into an empty list on the next read.
        if (controlList == null) {
            controlList = new ArrayList<CheckItem>();
        }
        return controlList;
    }

    /**
     * Установить список инструкций
     * @param value список инструкций
     */
    public void setControlList(List<CheckItem> value) {
        // Only swaps the reference; callers repaint the table themselves, as updateControlList and
        // showCheckForm do.
        controlList = value;
    }

    /**
     * Создание панели данных с закладками
     * @return
     */
    protected F2tpDataPanel getDataPanel() {
        if (dataPanel == null) {
            // Created through the overridable createDataPanel, once per panel; setF2tp later
            // pushes each new form into this instance.
            dataPanel = createDataPanel();
        }
        return dataPanel;
    }

    protected F2tpDataPanel createDataPanel() {
        // The data panel gets the same form object and the same editable flag as this panel.
        F2tpDataPanel dataPanel =  new F2tpDataPanel(getTaskView(), f2tp, isEditable());
        dataPanel.addDirtyListener(this);
        dataPanel.getTabPane().addChangeListener(this);
        // The data panel's year and oktmo events reach propertyChange here, which reloads the
        // form; nuCode events reach propertyChange too but match no branch there.
        dataPanel.addPropertyChangeListener("year", this);
        dataPanel.addPropertyChangeListener("oktmo", this);
        dataPanel.addPropertyChangeListener("nuCode", this);
        return dataPanel;
    }


    /**
     * Создание панели быстрых кнопок на панели инструментов
     * @return
     */
    protected JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false); 
        // The print button is placed only when KIND_PROG is 1; the print menu exists either way.
        if (TaskParams.KIND_PROG == 1) {
            toolBar.add(getPrintButton());
        }
        return toolBar;    
    }

    /**
     * Кнопка Печать
     * @return кнопка Печать
     */
    protected JButton getPrintButton() {
        if (printButton == null) {
            printButton = new JButton("Печать");
            printButton.setToolTipText("Печать формы 2-тп (воздух)");
            printButton.setIcon(EcoResources.getInstance().getIcon("print.gif"));
            // Same command as the plain "Форма 2-тп (воздух)" menu item, so both end in
            // printForm(false).
            printButton.setActionCommand("print_form");
            printButton.addActionListener(this);
            printButton.setFocusable(false);
        }
        return printButton;
    }

    /**
     * Меню порящатать форм 2тп
     * @return меню печатать форм 2тп
     */
    private JMenu getPrintMenu() {
        if (printMenu == null) {
            printMenu = createPrintMenu();    
        }
        return printMenu;
    }

    /**
     * Создание меню печать
     * @return меню печать
     */
    protected JMenu createPrintMenu() {
        // Every item's action command is one of the strings matched in actionPerformed, and that
        // method does the printing.
        JMenu menu = new JMenu("Печать");
        JMenuItem item;
        item = new JMenuItem("Форма 2-тп (воздух) по приказу 661");
        item.setActionCommand("print_form661");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Форма 2-тп (воздух) по приказу 387");
        item.setActionCommand("print_form387");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Форма 2-тп (воздух) по приказу 344");
        item.setActionCommand("print_form344");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Форма 2-тп (воздух) по приказу 540");
        item.setActionCommand("print_form540");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Форма 2-тп (воздух) по приказу 441");
        item.setActionCommand("print_form441");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Форма 2-тп (воздух)");
        item.setActionCommand("print_form");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Форма 2-тп (воздух) для статистики");
        item.setActionCommand("print_stat_form");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Выбросы ЗВ их очистка и утилизация");
        item.setActionCommand("print_r1");
        item.addActionListener(this);
        menu.add(item);
        
        item = new JMenuItem("Загрязняющие вещества по классам опасности");
        item.setActionCommand("print_danger_class");
        item.addActionListener(this);
        menu.add(item);
        return menu;
    }

    /**
     * Распечатать отчет по выбросам ЗВ, их очистку и утилизацию
     */
    private void printR1() {
        try {
            // Builds the emissions, cleaning and utilisation report for the current form; any
            // failure is reported through showError and no window opens.
            Form2tpR1Printer printer = new Form2tpR1Printer(getController(), getTaskParams());
            ReportBook rb = printer.printR1(f2tp);
            Window w = SwingUtilities.getWindowAncestor(this);
            // Inside a dialog the report opens in a ReportDialog owned by it; otherwise it opens
            // in a standalone ReportEditor.
            if (w instanceof Dialog) {
                ReportDialog rd = new ReportDialog(getTaskView().getTaskShell(), (Dialog)w);
                rd.setReportBook(rb);
                rd.setVisible(true);
            } else {
                ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
                re.setReportBook(rb);
                re.setVisible(true);
            }
        } catch (Exception e1){
            showError(e1);
        }       
    }

    /**
     * Обновление обновить инструкций по контролю
     */
    protected void updateControlList() {
        // In OKTMO mode the registration code is refreshed from the form's nature user, if it has
        // one.
        if (isByOktmo() && f2tp.getNatureUser() != null) {
            getReg553Field().setText(f2tp.getNatureUser().getNumberReg553());
        }

        // The list is reloaded only while the check panel is visible; showCheckForm loads it when
        // the panel is opened.
        if (getControlPanel().isVisible()) {
            setControlList(f2tp.getControlList());
            getControlTable().revalidate();
            getControlTable().repaint();
            getSplitDataPanel().repaint();
        }
    }

    /**
     * Показать/скрыть форму контроля
     */
    protected void showCheckForm() {
        // Opening reloads the list from the form and gives the data panel three quarters of the
        // height.
        if (!getControlPanel().isVisible()) {
            setControlList(f2tp.getControlList());
            getControlPanel().setVisible(true);
            getSplitDataPanel().setDividerLocation(0.75d);
        } else {
            // Closing hides the panel and pushes the divider back toward the edge.
            getControlPanel().setVisible(false);
            getSplitDataPanel().setDividerLocation(1);
        }
        getControlTable().revalidate();
        getControlTable().repaint();
        getSplitDataPanel().repaint();
    }

    /**
     * Проверить форму
     */
    protected void checkForm() {
        try {
            // Template file under TEMPLATES; the messages from f2tp.checkForm() go in as a data
            // set named "report".
            URL url = this.getClass().getResource(TEMPLATES + "checkform.jdbr");
            Map<Object, Object> vars = JDBReport.getDefaultVars(getTaskParams(), natureUser, getRegionsList());
            List<InfoItem> report = new ArrayList<InfoItem>();

            // One InfoItem per check message, in the order checkForm returns them.
            for (String v : f2tp.checkForm()) {
                report.add(new InfoItem(v));
            }

            Collection<ReportDataSet> dsList = new ArrayList<ReportDataSet>();
            dsList.add(new IterableDataSet("report", report));

            Window w = SwingUtilities.getWindowAncestor(this);
            // Shown modal over the enclosing dialog when the panel sits in one; otherwise opened
            // as an ordinary report window.
            if (w instanceof Dialog) {
                JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dsList, vars, true);
            } else {
                JDBReport.showReport(getTaskView().getTaskShell(), url, dsList, vars);
            }
        } catch (Exception e){
            // Template or report failures go to showError rather than out to the caller.
            showError(e);
        }   
    }

    /**
     * Пользователь меняет вкладки
     */
    @Override
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * отследить изменение данных форм
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Handles the data panel's year and oktmo events with the same reloads the panel's own
        // controls use; any other property name does nothing.
        if ("year".equals(evt.getPropertyName())) {
            changeF2tpYear((Integer)evt.getNewValue());
        }
        if ("oktmo".equals(evt.getPropertyName())) {
            changeOktmo((String)evt.getNewValue());
        }
    }

    /**
     * Событие пользователь изменил ОКТМО
     * @param oktmo новый код ОКТМО
     */
    private void changeOktmo(String oktmo) {
        // Unsaved edits are saved only when there are some and canClose() allows it.
        if (isDirty() && canClose()) {
            save();
        }
        // Starts as the current form, so a failed load keeps it and the code below reapplies it.
        F2tpDetails nF2tp = f2tp;
        try {
            // Reloads with the same year and nature-user code, changing only the territory.
            nF2tp = getController().getForm2tp(f2tp.getYear(), oktmo, f2tp.getNuCode());
            // Runs only when the load succeeded; the flag cleared here belongs to the form about
            // to be replaced.
            setDirty(false);
        } catch (WeldalinException e) {
            showError(e);
        }
        // The OKTMO mode is carried over from the previous form, and in that mode the form also
        // gets the combo box's selected territory object.
        nF2tp.setByOktmo(f2tp.isByOktmo());
        if (nF2tp.isByOktmo()) {
            nF2tp.setOktmo((Oktmo)getOktmoComboBox().getSelectedItem());
        }
        setF2tp(nF2tp);
        // updateYear() is an empty hook here, called after the new form is in place.
        updateYear();
    }

    /**
     * Пользователь изменил год формы
     */
    private void changeF2tpYear(Integer newValue) {
        // Same reload as for a territory change, but the territory and the code are kept. On
        // failure the current form is set again unchanged. Unsaved edits are offered for saving
        // first, as in changeOktmo(String).
        canClose();
        F2tpDetails nF2tp = f2tp;
        try {
            nF2tp = getController().getForm2tp(
                    newValue.intValue(), f2tp.getRegion(), f2tp.getNuCode());
            // Runs only after a successful load and clears the flag of the old form, so the
            // canClose() inside setF2tp sees no unsaved edits.
            setDirty(false);
        } catch (WeldalinException e) {
            showError(e);
        }
        setF2tp(nF2tp);
        updateYear();
    }

    /**
     * Установить форму 2тп и обновить поля панели
     * @param f2tp форма 2тп
     */
    protected void setF2tp(F2tpDetails f2tp) {
        // Unsaved edits of the current form are offered for saving first; whatever the answer, the
        // field, the data panel and the fields below all take the new form.
        canClose();
        // Assigned before the fields are refreshed, because each refresh below reads the new form.
        this.f2tp = f2tp;
        getDataPanel().setF2tp(f2tp);
        // наименование субъекта РФ
        getRegionField().setText(f2tp.getRegionsName());
        // номер отчета
        getNumberField().setText(f2tp.getNumber() + "");
        // показать или скрыть панель указания РПН
        getRPNPanel().setVisible(f2tp.isObjectONVreport());
        getRpnCode().setText((f2tp.getRpn() != null) ? f2tp.getRpn().getCode() : "");
        getRpnName().setText((f2tp.getRpn() != null) ? f2tp.getRpn().getName() : "");
        // Also refreshes the registration code and, when visible, the check table for the new
        // form.
        updateControlList();
    }

    /**
     * Вызывается после загрузки формы за другой год или по другой территории
     */
    protected void updateYear() {
    }

    /**
     * Пользователь изменил выбор пункта на инструментальной панели или в меню, или на панели быстрой кнопки
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The wait cursor covers every command, and finally restores it even when a print throws.
        waitCursor();
        try {        
            // формата 2-ТП
            if ("print_form".equals(e.getActionCommand())) {
                printForm(false);
            } else
                // проверка формы 2-ТП
                if ("print_check".equals(e.getActionCommand())) {
                    checkForm();
                } else
                    // формата 2-ТП для статистики
                    if ("print_stat_form".equals(e.getActionCommand())) {
                        printForm(true);
                    } else
                        // формата 2-ТП для приказа 441
                        if ("print_form441".equals(e.getActionCommand())) {
                            printForm(441);
                        } else
                            // формата 2-ТП для приказа 540
                            if ("print_form540".equals(e.getActionCommand())) {
                                printForm(540);
                            } else
                                // формата 2-ТП для приказа 344
                                if ("print_form344".equals(e.getActionCommand())) {
                                    printForm(344);
                                } else
                                    // формата 2-ТП для приказа 387
                                    if ("print_form387".equals(e.getActionCommand())) {
                                        printForm(387);
                                    } else
                                        // формата 2-ТП для приказа 661
                                        if ("print_form661".equals(e.getActionCommand())) {
                                            printForm(661);
                                        } else
                                            // показать/скрыть форму контроля
                                            if ("check_form".equals(e.getActionCommand())) {
                                                showCheckForm();
                                            } else 
                                                // показать форму R1
                                                if ("print_r1".equals(e.getActionCommand())) {
                                                    printR1();
                                                } else 
                                                    // ЗВ по классам опасности
                                                    if ("print_danger_class".equals(e.getActionCommand())) {
                                                        printDangerClass();
                                                    } else {
                                                        // Any command not matched above is left to the
                                                        // superclass.
                                                        super.actionPerformed(e);
                                                    } 
        } finally {
            defaultCursor();
        }
    }

    /**
     * Печать ЗВ по классам опасности
     */
    private void printDangerClass() {
        // Sets and restores the cursor itself as well, so the cursor is already back to default
        // when control returns to actionPerformed.
        waitCursor();
        try {
            URL url = getClass().getResource(TEMPLATES + "poll_list_dangerclass.jdbr");
            Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
            // No data sets are passed; the template gets the database source under "dbSource"
            // together with the default variables.
            vars.put("dbSource", DAOFactory.getInstance().getDbSource());
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Dialog) {
                JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, null, vars, true);
            } else {
                JDBReport.showReport(getTaskView().getTaskShell(), url, null, vars);
            }
        } catch (Exception e) {
            showError(e);
        } finally {
            defaultCursor();
        }
    }

    /**
     * Распечатать форму
     */
    private void printForm(boolean stat) {
        // A form that fails validation is not printed; the check report is shown instead, listing
        // every message from checkForm.
        String error =  f2tp.validate();
        if (error != null) {
            checkForm();
            return;
        }

        try {
            // stat=true comes from the statistics menu item and false from the plain form command;
            // both share the same report display.
            Form2tpPrinter printer = new Form2tpPrinter(getController(), getTaskParams());
            ReportBook rb = printer.print2tp(f2tp, stat);
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Dialog) {
                ReportDialog rd = new ReportDialog(getTaskView().getTaskShell(), (Dialog)w);
                rd.setReportBook(rb);
                rd.setVisible(true);
            } else {
                ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
                re.setReportBook(rb);
                re.setVisible(true);
            }
        } catch (Exception e1){
            showError(e1);
        }
    }

    /**
     * Распечатать форму
     */
    private void printForm(int prikaz) {
        try {
            Form2tpPrinter printer = new Form2tpPrinter(getController(), getTaskParams());
            ReportBook rb;
            // Chooses the printer method by order number: 441, 540, 344 and 387 have their own,
            // and any other value, 661 among them, gets print2tp661. No validation runs first,
            // unlike printForm(boolean).
            if (prikaz == 441) {
                rb = printer.print2tp441(f2tp);
            } else if (prikaz == 540) {
                rb = printer.print2tp540(f2tp);
            } else if (prikaz == 344) {
                rb = printer.print2tp344(f2tp);
            } else if (prikaz == 387) {
                rb = printer.print2tp387(f2tp);
            } else {
                rb = printer.print2tp661(f2tp);                
            }
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Dialog) {
                ReportDialog rd = new ReportDialog(getTaskView().getTaskShell(), (Dialog)w);
                rd.setReportBook(rb);
                rd.setVisible(true);
            } else {
                ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
                re.setReportBook(rb);
                re.setVisible(true);
            }
        } catch (Exception e1){
            showError(e1);
        }
    }

    /**
     * Признак создания форм по ОКТМО
     * @return признак территории по ОКТМО
     */
    public boolean isByOktmo() {
        // Reports the flag as set, even if the info panel was already built with a different one.
        return byOktmo;
    }

    /**
     * Установить признак создания форм по ОКТМО
     * @param byOktmo признак создания форм по ОКТМО
     */
    public void setByOktmo(boolean byOktmo) {
        // Has to be called before initialize() to decide which row the info panel shows.
        this.byOktmo = byOktmo;    
    }

    /**
     * Таблица инструкции по контролю
     */
    private class ControlModel extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            // One column holding the instruction title; the table header is hidden in
            // getControlTable.
            return 1;
        }

        @Override
        public int getRowCount() {
            // Reads the list through getControlList, so a replaced list or a null one shows
            // without a new model.
            return getControlList().size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Each cell shows the title of the CheckItem in that row.
            return getControlList().get(rowIndex).getTitle();
        }
    }

    /**
     * Элемент данных для панели печати контроля
     */
    public static class InfoItem {

        /**
         * One message from the form check, exposed to the "report" data set through getValue.
         */
        private String value;

        /**
         * Создание элемента панели печати
         * @param value контроль по форме
         */
        public InfoItem(String value) {
            this.value = value;
        }

        /**
         * Значение контроля
         * @return значение контроля
         */
        public String getValue() {
            return value;
        }
    }
}
