/*
 * Swing task panel that edits one air-emission permission and prints it through JDBReport
 * templates. initPermission fills the shared permission field, either from the passed record, from
 * the database by id, or as a new blank form, and every other method reads that field. The filter
 * button and action open a modal filter window. Menu items route to one printPermission routine
 * that assembles named data sets and template variables. Forming norms, showing non-normed
 * pollutants and the inventory plugin are delegated to plugin objects, and a missing inventory
 * block is reported to the user instead of propagating.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.Sign;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.view.FilterSetWindow;
import weldalin.common.view.Utils;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.NotNormPoll2;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.Permission2;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionDetails2;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель для редактирования разрешения
 */
public class Permission2TaskPanel extends AbstractPermissionTaskPanel {
    private static final long serialVersionUID = 1L;
    /**
     * The edited permission, set by initPermission and read by every print, filter and form
     * routine; it stays null or stale if loading by id fails.
     */
    protected Permission2 permission;
    /**
     * Created lazily by getFilterAction and shared by the filter toggle button.
     */
    private PermissionBaseAction filterAction;
    /**
     * Built on first filter use from the permission's filter set and cleared in initPermission so
     * a reloaded permission gets a fresh window.
     */
    private FilterSetWindow filterWindow;
    /**
     * Created lazily and also used as the anchor that positions the filter window.
     */
    private JToggleButton filterButton;

    /**
     * Passes everything to the superclass, which keeps its default document type.
     */
    public Permission2TaskPanel(TaskView taskView, PermissionShort p, PermissionController controller, boolean claim, boolean editable) {
        super(taskView, p, controller, claim, editable);
    }

    /**
     * Same as the other constructor but passes an explicit document type, which initPermission
     * keeps for a new permission and uses to pick its defaults.
     */
    public Permission2TaskPanel(TaskView taskView, PermissionShort p, PermissionController controller, boolean claim, boolean editable, int docType) {
        super(taskView, p, controller, claim, editable, docType);
    }

    @Override
    protected void initPermission(PermissionShort p) {
        // A null argument means a new permission: a blank form is bound to the current nature user
        // and selected region and given the next free number; if numbering fails the error is only
        // printed and the number stays unset.
        if (p == null) {
            //создание нового разрешения
            PermissionDetails2 pd = new PermissionDetails2(); //пустая форма разрешения
            pd.setNatureUser(getNatureUser());//задать природопользователя
            pd.setRegion(getRegionsList().getSelectedRegion());//задать регион природопользователя для нового разрешения
            permission = pd;
            try {
                //запросить следующий порядковый номер для нового разрешения
                pd.setNumber(getController().getNextNumber(pd.getRegionCode(), pd.getNuCode()));
            } catch (DaoException e) {
                e.printStackTrace();
            }
        } else {
            // A full Permission2 is used as is; a short list entry is replaced by the full record
            // loaded by id, and a load failure shows the error and aborts initialisation.
            if (p instanceof Permission2) {
                permission = (Permission2)p;//существующее раньше разрешение - взять форму разрешения из переданного аргумента
            } else {
                try {
                    //разрешение выбрано в списке и есть только краткие данные о нем -
                    //загрузить полные данные из БД по идентификатору разрешения
                    permission = (Permission2)getController().getPermission(p.getId());
                } catch (DaoException e) {
                    showError(e);
                    return;
                }
            }
            // For an existing permission the document type comes from the record, overriding the
            // constructor value.
            docType = permission.getPermissionDocType().getCode();
            // Pollutants and changes are fetched only when the record has none yet, so an object
            // that already carries them is not reloaded; fetch errors are printed and leave the
            // field null.
            if (getPermission().getPollutants() == null) {
                //прочитать данные о загрязняющих веществах разрешения из БД
                try {
                    getPermission().setPollutants(
                            getController().getPollutants(getPermission().getId(), getPermission().getVersion()));
                } catch (DaoException e) {
                    e.printStackTrace();
                }
            }
            if (getPermission().getChanges() == null) {
                //прочитать данные об изменениях разрешения из БД
                try {
                    getPermission().setChanges(getController().getChanges(getPermission().getId()));
                } catch (DaoException e) {
                    e.printStackTrace();
                }
            }
            // Signatures are replaced with the default ones on every load of an existing
            // permission.
            try {
                Sign[] signs = getController().getDefaultSign();
                getPermission().setSigns(signs);
            } catch (DaoException e) {
                e.printStackTrace();
            }
        }
        // Only the switch is governed by isNew; the filterWindow reset below runs for both new and
        // existing permissions.
        if (getPermission().isNew())
            switch (docType) {
            // Document type 3 is a yearly report: with a task year of 2021 the number becomes the
            // report prefix plus 2021 and the period runs from 1 January to 31 December of 2021.
            case 3:
                getPermission().setPermissionDocType(getController().getPermissionDocTypeDAO().getPermissionDocType(3));
                getPermission().setNumber("Отчет ПЭК " + getTaskView().getTaskShell().getTaskParams().getYear());
                Calendar c = Calendar.getInstance();
                c.set(getTaskView().getTaskShell().getTaskParams().getYear(), Calendar.JANUARY, 1, 0, 0, 0);
                getPermission().setStartDate(c.getTime());
                c.set(getTaskView().getTaskShell().getTaskParams().getYear(), Calendar.DECEMBER, 31, 0, 0, 0);
                getPermission().setEndDate(c.getTime());
                getFormPermissionItem().setToolTipText("Сформировать разрешение по данным отчетного года");
                getFormNormativItem().setToolTipText("Сформировать нормативы по данным отчетного года");
                break;
            }
            filterWindow = null;
    }

    @Override
    public Permission2 getPermission() {
        return permission;
    }

    @Override
    protected JToggleButton getFilterButton() {
        // Lazily built so the button and its action exist once per panel; text is placed under the
        // icon.
        if (filterButton == null) {
            filterButton = new JToggleButton(getFilterAction());
            filterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            filterButton.setHorizontalTextPosition(SwingConstants.CENTER);
        }
        return filterButton;
    }

    @Override
    protected Action getFilterAction() {
        if (filterAction == null) {
            // The action key selects the button's text and icon; pressing it opens the filter
            // window.
            filterAction = new PermissionBaseAction("filter_permission") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    showFilterWindow();
                }
            };
        }
        return filterAction;
    }

    protected void showFilterWindow() {
        Permission2 p = getPermission();
        // Does nothing when no permission is loaded. The window is modal, so setVisible blocks
        // until it closes, and the filter is applied only when the user confirmed with OK.
        if (p != null) {
            if (filterWindow == null) {
                filterWindow = new FilterSetWindow(p.getFilterSet());
                filterWindow.setViewPosControl(filterButton);
            }
            filterWindow.setModal(true);
            filterWindow.setVisible(true);
            if (filterWindow.isOk()) {
                setFilter();
            }
        }
    }

    private void setFilter() {
        Permission2 p = getPermission();
        if (p != null) {
            // Applies the permission's current filter set, then rebuilds and repaints the
            // pollutant tables so only matching rows show.
            p.setFilter();
            getPermissionPanel().getPollPanel().revalidateTables();
            getPermissionPanel().getPollPanel().revalidate();
            getPermissionPanel().getPollPanel().repaint();
        }
    }

    protected void filterSet() {
        PermissionShort p = getPermission();
        // Alternative filtering through FilterDlg: the dialog gets the current filter and its
        // result is stored on the permission before the pollutant tables are refreshed.
        if (p != null) {
            p.setFilter(FilterDlg.getFilter(SwingUtilities.getWindowAncestor(Permission2TaskPanel.this), p.getFilter()));
            getPermissionPanel().getPollPanel().revalidateTables();
            getPermissionPanel().getPollPanel().revalidate();
            getPermissionPanel().getPollPanel().repaint();
        }
    }

    //формирование разрешения
    @Override
    protected void formPermission() {
        waitCursor();
        try {
            // A start or end year of 0 means the validity period is unset, and forming stops with
            // a UserException.
            if (getPermission().getStartYear() == 0 || getPermission().getEndYear() == 0) {
                throw new UserException("Не установлен период действия разрешения.");
            }
            // If the norm form has unsaved edits the user is asked first: Yes saves them, Cancel
            // stops forming, and No or closing the dialog continues with the unsaved data.
            if (getPermissionPanel().isNormDirty()) {
                //данные формы нормативов были изменены - предложить сохранить формуляр
                int option = JOptionPane.showConfirmDialog(this, "Нормативы выбросов изменены. Сохранить нормативы?");
                switch (option) {
                case JOptionPane.YES_OPTION:
                    getPermissionPanel().save();
                    break;
                case JOptionPane.CANCEL_OPTION:
                    return;
                }
            }
            // The plugin first forms the permission and then the Vsv data; the tables are then
            // refreshed and the permission is marked dirty so the result gets saved.
            NormativPlugin form = getNormativPlugin();
            form.formPermission(this);
            form.formPermissionVsv(this);
            getPermissionPanel().updateTables();
            getPermission().setDirty();
            JOptionPane.showMessageDialog(this, "Формирование закончено");
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Не установлен блок \"Инвентаризация источников выбросов\"");
            return;
        } catch (ServiceLocatorException e) {
            showError(e);
            return;
        } catch (WeldalinException e) {
            showError(e);
            return;
        } finally {
            // Runs on every exit path, including the Cancel return, so the wait cursor is always
            // cleared.
            defaultCursor();
        }
    }

    //плагин формирования нормативов
    protected NormativPlugin getNormativPlugin() throws NoClassDefFoundError, ServiceLocatorException {
        // Returns a new plugin on each call; subclasses may override it to supply a different
        // norm-forming plugin.
        return new NormativPlugin();
    }

    @Override
    protected JMenu createPrintMenu() {
        // Print menu items in display order: report templates first, then the regional permission
        // variants after the separator.
        JMenu menu = new JMenu("Печать");
        menu.add(createPrintNewPermItem());
        menu.add(createPrintFullPermItem());
        menu.add(createPrintBlankItem());
        menu.add(createPrintNormSubItem());
        menu.add(createPrintPermit510());
        menu.add(createPrintPermit776());
        menu.addSeparator();
        menu.add(createKemerovoItem());
        menu.add(createHMAOMenu());
        return menu;
    }

    protected JMenuItem createPrintBlankItem() {
        JMenuItem item = new JMenuItem("Разрешение на бланке");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printBlank();
            }
        });
        return item;
    }

    protected JMenuItem createPrintNormSubItem() {
        JMenuItem item = new JMenuItem("ПП 229 от 14.04.2007 г.");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printPril229();
            }
        });
        return item;
    }

    private JMenuItem createPrintFullPermItem() {
        JMenuItem item = new JMenuItem("Разрешение по приказу №650");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printFullPermission();
            }
        });
        return item;
    }

    private JMenuItem createPrintNewPermItem() {
        JMenuItem item = new JMenuItem("Разрешение по Приказу МПР РФ от 11 октября 2018 г. N 510 (КЭР)");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Mode 1 is passed to the template as the mode variable; the other items use mode
                // 0.
                printPermission("permission_new.jdbr", null, 1);
            }
        });
        return item;
    }

    private JMenuItem createPrintPermit510() {
        JMenuItem item = new JMenuItem("Раздел II КЭР по приказу №510 от 11.10.2018 (с изменениями 23.06.2020)");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Restricts the pollutant data set to danger classes 1 and 2.
                printPermission("permission_510.jdbr", new ArrayList<Integer>(Arrays.asList(1, 2)));
            }
        });
        return item;
    }

    private JMenuItem createPrintPermit776() {
        JMenuItem item = new JMenuItem("Приложение 7 к Административному регламенту (приказ №776 от 06.07.2020)");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printPermission("permission_776.jdbr");
            }
        });
        return item;
    }

    private JMenuItem createKemerovoItem() {
        JMenuItem item = new JMenuItem("Разрешение для Кемерово");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printKemerovoPermission();
            }
        });
        return item;
    }

    protected void printKemerovoPermission() {
        printPermission("permission_kemerovo.jdbr");
    }

    private JMenuItem createHMAOMenu() {
        // Submenu with two regional templates, one by order and one by permission.
        JMenu menu = new JMenu("Разрешение для Ханты-Мансийского автономного округа");
        menu.add(createHMAOItem());
        menu.add(createHMAOItem2());
        return menu;
    }

    private JMenuItem createHMAOItem() {
        JMenuItem item = new JMenuItem("по приказу");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printHMAOPermission();
            }
        });
        return item;
    }

    protected void printHMAOPermission() {
        printPermission("permission_hmao.jdbr");
    }

    private JMenuItem createHMAOItem2() {
        JMenuItem item = new JMenuItem("по разрешению");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printHMAOPermission2();
            }
        });
        return item;
    }

    protected void printHMAOPermission2() {
        printPermission("permission_hmao_r.jdbr");
    }

    protected void printFullPermission() {
        printPermission("permission_full.jdbr");
    }

    /**
     * Shorthand overloads: a missing danger class list means no class filter, and a missing mode
     * means 0.
     */
    protected void printPermission(String template) {
        printPermission(template, null, 0);
    }

    protected void printPermission(String template, int mode) {
        printPermission(template, null, mode);
    }

    protected void printPermission(String template, List<Integer> dangerClassList) {
        printPermission(template, dangerClassList, 0);
    }

    protected void printPermission(String template, List<Integer> dangerClassList, int mode) {
        //число значений допустимых выбросов по годам для начального года разрешения
        int maxCountYear = PermissionPollDetails.getPDVCount(permission.getStartYear());
        waitCursor();
        try {
            //список моделей данных для шаблона отчета
            Collection<ReportDataSet> dataSetList = new ArrayList<>();
            URL url = null;
            // Templates are loaded as classpath resources from the permission template folder; a
            // missing resource aborts printing with LoadReportException.
            url = getClass().getResource("/weldalin/ecosafe/air/permission/template/"+template);
            if (url==null)
                throw new LoadReportException("Не найден шаблон разрешения - "+template);
            // A lightweight nature user is swapped for the full record by id and stored back on
            // the permission, so later prints skip the lookup.
            INatureUser nu = permission.getNatureUser();
            if(!(nu instanceof NatureUser)) {
                nu = getController().getNatureUserController().findNatureUser(nu.getId());
                permission.setNatureUser(nu);
            }
            dataSetList.add(new ObjectDataSet("natureuser",nu));
            dataSetList.add(new ObjectDataSet("permission",permission));
            // A sorted copy of the pollutants; with a danger class list only pollutants whose
            // class is in it are kept, in sorted order, otherwise createSortPolls orders the whole
            // list.
            List<IPermissionPollutant> polls = new SortedList();
            polls.addAll(getPermission().getPollutants());
            List<IPermissionPollutant> list = null;
            if (dangerClassList != null) {
                list = new ArrayList<>();
                for(IPermissionPollutant p : polls)
                    if (dangerClassList.contains(p.getDangerClass()))
                        list.add(p);
            } else
                list = createSortPolls(polls);

            // Non-normed pollutants come from the unfiltered list, not the class-filtered one:
            // each code is checked in the pollutant reference, and for a non-normed one its PDV
            // values are copied with 1-based years, so getPdv(0) becomes emission 1.
            List<NotNormPoll> notNormPolls = new ArrayList<NotNormPoll>();
            try {
                for (IPermissionPollutant poll: polls) {
                    Pollutant p = null;
                    p = getController().getPollutantsController().getPollutant(poll.getCode());
                    if (!p.isNorm()) {
                        NotNormPoll2 item = new NotNormPoll2(p.getCode(), p.getName());
                        for (int i = 0; i < poll.getPDVCount(); i++ )
                            item.setEmission(i+1, poll.getPdv(i));
                        ((List) notNormPolls).add(item);
                    }
                }
            } catch (WeldalinException | ServiceLocatorException e) {
                e.printStackTrace();
            }

            // Data set names such as pollutants, notNormPoll, natureuser, permission and organ are
            // what the templates refer to.
            dataSetList.add(new IterableDataSet("pollutants",list));
            dataSetList.add(new IterableDataSet("notNormPoll",notNormPolls));

            // The control organ is chosen by the permission region's code.
            ControlOrgan co = getController().getControlOrgan(permission.getRegion().getCode());
            dataSetList.add(new ObjectDataSet("organ", co));
            //карта параметров для подстановки в шаблон отчета
            Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
            vars.put("dangerClassList", dangerClassList);
            vars.put("mode", mode);
            // The panel may add its own variables and data sets; the date keys set afterwards
            // overwrite any it put under the same names.
            getPermissionPanel().prepareReport(vars, dataSetList);
            // Each date is added only when set, in full date format; an absent key is left to the
            // template to handle.
            if (permission.getOrderDate()!=null) vars.put("orderDate", Utils.getFullDateFormat(permission.getOrderDate()));
            if (permission.getDate()!=null) vars.put("date", Utils.getFullDateFormat(permission.getDate()));
            if (permission.getStartDate()!=null) vars.put("startDate", Utils.getFullDateFormat(permission.getStartDate()));
            if (permission.getEndDate()!=null) vars.put("endDate", Utils.getFullDateFormat(permission.getEndDate()));
            Calendar.getInstance();
            String[] yearCaption = new String[maxCountYear];
            // One caption per year column, taken from the permission by index.
            for(int i=0; i<maxCountYear; i++)
                yearCaption[i] = permission.getYearCaption(i);
            vars.put("yearCaption", yearCaption);
            vars.put("_СЛУЖБА", "ФЕДЕРАЛЬНАЯ СЛУЖБА ПО НАДЗОРУ В СФЕРЕ ПРИРОДОПОЛЬЗОВАНИЯ");
            Window w = SwingUtilities.getWindowAncestor(Permission2TaskPanel.this);
            //показать отчет
            if (w instanceof Dialog) {
                JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
            } else
                JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
        } catch (ServiceLocatorException e) {
            showError(e);
        } catch (LoadReportException e) {
            showError(e);
        } catch (DaoException e) {
            showError(e);
        } finally {
            // Clears the wait cursor even when template loading or a lookup fails.
            defaultCursor();
        }
    }

    /**
     * Prints the blank-form permission: same template lookup, nature user resolution, organ and
     * date variables as printPermission, but with no pollutant, year or mode data.
     */
    private void printBlank() {
        waitCursor();
        try {
            //список моделей данных для шаблона отчета
            Collection<ReportDataSet> dataSetList = new ArrayList<>();
            URL url = getClass().getResource("/weldalin/ecosafe/air/permission/template/perm_blank.jdbr");
            if (url==null)
                throw new LoadReportException("Не найден шаблон разрешения - perm_blank.jdbr");
            INatureUser nu = permission.getNatureUser();
            if(!(nu instanceof NatureUser)) {
                nu = getController().getNatureUserController().findNatureUser(nu.getId());
                getPermission().setNatureUser(nu);
            }
            dataSetList.add(new ObjectDataSet("natureuser",nu));
            dataSetList.add(new ObjectDataSet("permission",getPermission()));

            ControlOrgan co = getController().getControlOrgan(getPermission().getRegion().getCode());
            dataSetList.add(new ObjectDataSet("organ", co));
            //карта параметров для подстановки в шаблон отчета
            Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
            if (getPermission().getOrderDate()!=null) vars.put("orderDate", Utils.getFullDateFormat(permission.getOrderDate()));
            if (getPermission().getDate()!=null) vars.put("date", Utils.getFullDateFormat(getPermission().getDate()));
            if (getPermission().getStartDate()!=null) vars.put("startDate", Utils.getFullDateFormat(getPermission().getStartDate()));
            if (getPermission().getEndDate()!=null) vars.put("endDate", Utils.getFullDateFormat(getPermission().getEndDate()));
            Window w = SwingUtilities.getWindowAncestor(Permission2TaskPanel.this);
            //показать отчет
            if (w instanceof Dialog) {
                JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
            } else
                JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
        } catch (ServiceLocatorException e) {
            showError(e);
        } catch (LoadReportException e) {
            showError(e);
        } catch (DaoException e) {
            showError(e);
        } finally {
            defaultCursor();
        }
    }

    /**
     * Печать приложения к разрешению в соответствии с ПП №229
     */
    protected void printPril229() {
        // Uses the appendix template with no danger class filter and mode 0.
        printPermission("permission_pril.jdbr");
    }

    @Override
    protected InventoryPlugin getInventoryPlugin()
            throws NoClassDefFoundError, ServiceLocatorException {
        // Returns a new inventory plugin on each call.
        return new InventoryPlugin();
    }

    @Override
    protected AbstractPermissionPanel createPermissionPanel() {
        // Child nature users are loaded only once: the query by the parent's id runs while
        // isChildLoad is false, an empty result is stored as null, and on a query error null is
        // stored as well.
        if (!getNatureUser().isChildLoad()) {
            List<INatureUser> list = null;
            try {
                list = getInventoryController().getNatureUserController().getINatureUserList(null, false, getNatureUser().getId(), false);
                if (list.size() == 0)
                    list = null;
            } catch (WeldalinException | ServiceLocatorException e) {
                e.printStackTrace();
            }
            getNatureUser().setChilds(list);
        }
        // A nature user with children gets the union panel; otherwise the single-permission panel
        // is used, both with the same controllers and edit flags.
        if (getNatureUser().isExistsChilds())
            return new PermissionUnionPanel(getTaskView(), getPermission(), getController(), getInventoryController(), isEditable(), isClaim());
        else
            return new Permission2Panel(getTaskView(), getPermission(), getController(), getInventoryController(), isEditable(), isClaim());
    }

    @Override
    protected void showNotNorm() {
        waitCursor();
        try {
            // A new plugin instance is created per call; a missing inventory block gives a
            // message, while any other exception is shown as an error.
            InventoryPlugin2 form = new InventoryPlugin2();
            form.showNotNorm(this);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Не установлен блок \"Инвентаризация источников выбросов\"");
        } catch (Exception e) {
            showError(e);
        } finally {
            defaultCursor();
        }
    }
}
