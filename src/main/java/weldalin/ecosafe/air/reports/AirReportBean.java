/*
 * Builds the read-only menu tree of air-emission reports that a stateless bean exposes.
 * getSubTasks assembles, once per instance, the tasks the service locator registers for the air
 * report context, followed by one summary folder made by createReportFolder. That folder is filled
 * from two services looked up by class name. A permission controller adds one report, and an F2tp
 * controller adds most of the print and item entries. Lookups and printer wrappers are cached on
 * first use, and the F2tp controller sits in a static field, so once found it is shared by every
 * bean instance. Overrides of checkAccess narrow access to the bean and to the summary folder.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ItemTaskController;
import weldalin.common.ReportController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.AirReport;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.reports.f2tp.F2tpPrinter;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class AirReportBean extends AbstractTaskController implements AirReport {
    /**
     * Used only to record failures of the sub-task lookup in createSubTasks.
     */
    private static final Logger log = LoggerFactory.getLogger(AirReportBean.class);

    /**
     * Static, so one successful lookup serves all instances of the bean; while lookups fail it
     * stays null, and createReportFolder then skips every F2tp entry.
     */
    private static F2tpController f2tp;

    /**
     * Built on the first getSubTasks call and reused afterwards, so services that become available
     * later are not picked up by this instance.
     */
    private List<TaskController> subTasks;
    /**
     * Lazily created wrappers around the looked-up controllers; each is shared by every report
     * entry that prints through it.
     */
    private ReportController f2tpPrinter;
    private ReportController permPrinter;
    private PermissionController permController;
    protected static final String TASK_NAME = "";

    /**
     * The bean's order is set once here; the summary folder gets its own order of 3 in
     * createReportFolder.
     */
    public AirReportBean() {
        setOrder(6);
    }

    /**
     * A WeldalinException thrown while building leaves the field null, so the next call tries to
     * build again.
     */
    @Override
    public List<TaskController> getSubTasks() throws WeldalinException {
        if (subTasks == null) {
            subTasks = createSubTasks();
        }
        return subTasks;
    }

    /**
     * The order is fixed: tasks registered elsewhere come first and the summary folder is always
     * appended last. A ServiceLocatorException is logged and swallowed, so a locator failure still
     * yields a list holding just the folder, and a null result from the locator is treated like an
     * empty list.
     */
    protected List<TaskController> createSubTasks() throws WeldalinException {
        List<TaskController> subTasks = new ArrayList<>();

        try {
            List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context", "AirReport.context");
            if(list != null) {
                subTasks.addAll(list);
            }
        } catch (ServiceLocatorException e) {
            log.error(e.getMessage(), e);
        }

        subTasks.add(createReportFolder());
        return subTasks;
    }

    /**
     * getF2tp must run before the null check on the static field below, because getF2tpPrinter
     * reads that field directly rather than through the getter; without this call the F2tp branch
     * would be skipped until something else filled the field.
     */
    protected FolderController createReportFolder() throws WeldalinException {
        getF2tp();
        FolderController f = new FolderController("Сводные  данные по выбросам ЗВ (обзор выбросов ЗВ в атмосферу)  в календарном году" ) {
            // Summary reports are available only when no enterprise is selected
            @Override
            public boolean checkAccess(Object data, TaskParams p) throws WeldalinException {
                // Null params deny access, and so do params that carry an enterprise code, so the
                // summary folder shows only when getNuCode is null; only then do the inherited
                // rules decide.
                if(p != null && p.getNuCode() == null) {
                    return super.checkAccess(data, p);
                }
                return false;
            }
        };
        f.setOrder(3);

        // The permission report is added independently of the F2tp block, so it can appear alone
        // when only the permission service is found.
        if (getPermController() != null) {
            f.getSubTasks().add(new PrintRegionController(getPermPrinter(), "NU_PDV", "Предприятия имеющие установленные нормативы ПДВ"));
        }

        // Every entry in this block is skipped when the F2tp lookup failed, leaving the folder
        // with at most the permission report; entries are appended in statement order, so menu
        // order follows these lines, not the numeric codes.
        if (f2tp != null) {
            // Each PrintRegionController pairs the shared F2tp printer with a report key and the
            // title shown to the user.
            f.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_3_1_form", "Таблица 3.1"));
            f.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_nu_list", "Перечень предприятий, предоставивших отчетность по форме 2-тп (воздух)"));

            FolderController f1 = new FolderController("Выбросы загрязняющих веществ, их очистка и утилизация (раздел 1 формы 2-тп (воздух)");
            f1.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_3_1_form_okved", "По ОКВЭД"));
            f1.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_3_1_form_ok29", "По ОКВЭД 2(ОК 029-2014)"));
            f1.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_3_1_form_nu", "По предприятиям"));
            f1.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_3_1_form_vil", "По населенным пунктам"));
            f1.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_3_1_form_tu", "По территориальным управлениям"));
            f1.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_3_1_form_reg", "По региону"));
            f.getSubTasks().add(f1);

            FolderController f2 = new FolderController("Выбросы в атмосферу специфических загрязняющих веществ");
            f2.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_3_2_form", "Выбросы в атмосферу специфических загрязняющих веществ"));
            f.getSubTasks().add(f2);

            FolderController f3 = new FolderController("Перечень предприятий - основных источников загрязнения атмосферы");
            f3.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_main_nu_form3_7", "Перечень предприятий - основных источников загрязнения атмосферы (таблица 3.7)"));
            f3.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_main_nu_form_1", "Перечень предприятий - основных источников загрязнения атмосферы (ф1)"));
            f3.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_main_nu_form_2", "Перечень предприятий - основных источников загрязнения атмосферы (ф2)"));

            f.getSubTasks().add(f3);

            FolderController vm = new FolderController("Выполнение мероприятий по снижению выбросов");
            // Item entries all pass the same module string, the same empty string and both flags
            // true; only the title and the numeric code differ, and the codes are passed on
            // unchanged.
            vm.getSubTasks().add(new ItemTaskController("По предприятиям", "F2TPV.DLL", 5201, "", true, true));
            vm.getSubTasks().add(new ItemTaskController("По населенным пунктам", "F2TPV.DLL", 5211, "", true, true));
            vm.getSubTasks().add(new ItemTaskController("По видам деятельности (таблица 3.8)", "F2TPV.DLL", 5221, "", true, true));
            vm.getSubTasks().add(new ItemTaskController("По территориальным управлениям", "F2TPV.DLL", 5231, "", true, true));
            vm.getSubTasks().add(new ItemTaskController("По региону", "F2TPV.DLL", 5241, "", true, true));
            f.getSubTasks().add(vm);

            FolderController nvm = new FolderController("Невыполнение мероприятий по снижению выбросов");
            nvm.getSubTasks().add(new ItemTaskController("По предприятиям", "F2TPV.DLL", 5301, "", true, true));
            nvm.getSubTasks().add(new ItemTaskController("По населенным пунктам", "F2TPV.DLL", 5311, "", true, true));
            nvm.getSubTasks().add(new ItemTaskController("По видам деятельности", "F2TPV.DLL", 5321, "", true, true));
            nvm.getSubTasks().add(new ItemTaskController("По территориальным управлениям", "F2TPV.DLL", 5331, "", true, true));
            nvm.getSubTasks().add(new ItemTaskController("По региону", "F2TPV.DLL", 5341, "", true, true));
            f.getSubTasks().add(nvm);

            FolderController im = new FolderController("Изменение выбросов ЗВ в атмосферу за 5 лет");
            im.getSubTasks().add(new ItemTaskController("По предприятиям", "F2TPV.DLL", 5401, "", true, true));
            im.getSubTasks().add(new ItemTaskController("По населенным пунктам", "F2TPV.DLL", 5411, "", true, true));
            im.getSubTasks().add(new ItemTaskController("По видам деятельности", "F2TPV.DLL", 5431, "", true, true));
            im.getSubTasks().add(new ItemTaskController("По территориальным управлениям", "F2TPV.DLL", 5441, "", true, true));
            // Codes here do not ascend with position: the region entry, added last, carries 5421,
            // lower than the two entries before it.
            im.getSubTasks().add(new ItemTaskController("По региону", "F2TPV.DLL", 5421, "", true, true));
            f.getSubTasks().add(im);

            FolderController np = new FolderController("Сведения о наличии разрешений");
            np.getSubTasks().add(new ItemTaskController("По территориальным управлениям и населенным пунктам", "F2TPV.DLL", 5501, "", true, true));
            f.getSubTasks().add(np);

            FolderController ovz = new FolderController("Основные выбрасываемые ЗВ");
            ovz.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_r1_bynu", "Основные ЗВ, выбрасываемые предприятиями"));
            ovz.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_r1_byreg", "Основные ЗВ, выбрасываемые по районам"));
            ovz.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_pdv_byreg", "Суммарные выбросы в разрезе основных веществ, выбрасываемые по районам"));
            f.getSubTasks().add(ovz);

            FolderController ov = new FolderController("Выброс ЗВ по основным видам экономической деятельности");
            ov.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_r1_byokved", "Выброс ЗВ по основным видам экономической деятельности"));
            f.getSubTasks().add(ov);

            FolderController zvo = new FolderController("Перечень ЗВ, выбрасываемых в атмосферу (по классам опасности)");
            zvo.getSubTasks().add(new ItemTaskController("По предприятиям", "F2TPV.DLL", 5801, "", true, true));
            zvo.getSubTasks().add(new ItemTaskController("По населенным пунктам", "F2TPV.DLL", 5811, "", true, true));
            zvo.getSubTasks().add(new ItemTaskController("По территориальным управлениям", "F2TPV.DLL", 5821, "", true, true));
            zvo.getSubTasks().add(new ItemTaskController("По региону", "F2TPV.DLL", 5831, "", true, true));
            f.getSubTasks().add(zvo);

            FolderController vrv = new FolderController("Предприятия имеющие временно-согласованный выброс");
            vrv.getSubTasks().add(new ItemTaskController("Предприятия имеющие временно-согласованный выброс", "F2TPV.DLL", 5051, "", true, true));
            f.getSubTasks().add(vrv);

            // Added directly to the top folder, not wrapped in a sub-folder like the single-entry
            // groups around it.
            f.getSubTasks().add(new ItemTaskController("Выбросы загрязняющих веществ в атмосферу и источники загрязнения", "F2TPV.DLL", 5061, "", true, true));

            FolderController vzv = new FolderController("Источники выбросов загрязняющих веществ");
            vzv.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_r3_bynu", "По предприятиям"));
            vzv.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_r3_byreg", "По населенным пунктам"));
            vzv.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_r3_byokved", "По видам деятельности"));
            vzv.getSubTasks().add(new PrintRegionController(getF2tpPrinter(), "f2tp_r3_bytu", "По территориальным управлениям"));
            f.getSubTasks().add(vzv);

            FolderController in = new FolderController("Выбросы загрязняющих веществ от отдельных групп источников");
            in.getSubTasks().add(new ItemTaskController("По предприятиям", "F2TPV.DLL", 5701, "", true, true));
            in.getSubTasks().add(new ItemTaskController("По населенным пунктам", "F2TPV.DLL", 5711, "", true, true));
            in.getSubTasks().add(new ItemTaskController("По видам деятельности", "F2TPV.DLL", 5721, "", true, true));
            in.getSubTasks().add(new ItemTaskController("По территориальным управлениям", "F2TPV.DLL", 5731, "", true, true));
            in.getSubTasks().add(new ItemTaskController("По региону", "F2TPV.DLL", 5741, "", true, true));
            f.getSubTasks().add(in);

            FolderController tp = new FolderController("Предприятия имеющие котельные");
            tp.getSubTasks().add(new ItemTaskController("Предприятия имеющие котельные", "F2TPV.DLL", 5011, "", true, true));
            f.getSubTasks().add(tp);
        }

        return f;
    }

    /**
     * Caches the looked-up controller in the static field; on ServiceLocatorException it prints
     * the trace and returns null, and because the field stays null the lookup is retried on the
     * next call.
     */
    protected F2tpController getF2tp() {
        if (f2tp == null) {
            try {
                f2tp = (F2tpController) ServiceLocatorFactory.getLocator().getService(F2tpController.class.getName());
            } catch (ServiceLocatorException ex) {
                ex.printStackTrace();
            }
        }
        return f2tp;
    }

    /**
     * Wraps whatever f2tp holds at the first call; it is called only inside the non-null branch of
     * createReportFolder, so there the printer never wraps null.
     */
    private ReportController getF2tpPrinter() {
        if (f2tpPrinter == null) {
            f2tpPrinter = new F2tpPrinter(f2tp);
        }
        return f2tpPrinter;
    }

    /**
     * Same lazy lookup as getF2tp but cached per instance; a failed lookup returns null and is
     * retried next time.
     */
    protected PermissionController getPermController() {
        if (permController == null) {
            try {
                permController = (PermissionController) ServiceLocatorFactory.getLocator().getService(PermissionController.class.getName());
            } catch (ServiceLocatorException ex) {
                ex.printStackTrace();
            }
        }
        return permController;
    }

    /**
     * Goes through getPermController so the controller is looked up if needed; createReportFolder
     * calls this only after that getter returned non-null.
     */
    private ReportController getPermPrinter() {
        if (permPrinter == null) {
            permPrinter = new PermissionPrinter(getPermController());
        }
        return permPrinter;
    }


    /**
     * The returned name is a literal and does not read TASK_NAME.
     */
    @Override
    public String getTaskName() {
        return "AirReportTask";
    }

    @Override
    public String getTitle() {
        return "Сбор, анализ, обработка, представление данных 2-тп(воздух) на федеральный уровень";
    }

    @Override
    public String getDescr() {
        return "Отчеты по атмосферному воздуху";
    }

    /**
     * Always true, so this bean's task is read-only whatever the data or params.
     */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * The test reads the static TaskParams.KIND_PROG, not anything from p, so in one deployment it
     * either passes every call to the inherited check or denies every call. Example: with
     * KIND_PROG equal to 2, access depends on super.checkAccess; with any other value it is false.
     */
    @Override
    public boolean checkAccess(Object data, TaskParams p) throws WeldalinException {
        if (TaskParams.KIND_PROG == 2) {
            return super.checkAccess(data, p);
        }
        return false;
    }

}
