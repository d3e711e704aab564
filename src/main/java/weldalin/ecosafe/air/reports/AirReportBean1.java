/*
 * Builds, as a stateless EJB, the tree of air-emission reports shown under a task menu. Each
 * folder holds either printing controllers backed by the F2tp or permission report controller, or
 * item tasks that carry a library name and a numeric id. getSubTasks merges the tasks returned by
 * the service locator with the fixed folders that addTask appends, then caches the merged list on
 * the instance; createReportFolder builds a larger, separate folder tree. Services are looked up
 * lazily, and the F2tp controller sits in a static field that every instance shares. The printers
 * wrap whatever controller had been resolved when they were first built, so getF2tp has to run
 * before the first getF2tpPrinter call.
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

/**
 * The container may pool instances of this stateless bean. subTasks and the two printer caches
 * belong to each instance, while f2tp is shared by all of them.
 */
@Stateless
public class AirReportBean1 extends AbstractTaskController
		implements AirReport {
	private static final Logger log = LoggerFactory
			.getLogger(AirReportBean.class);

	/**
	 * Static, so the first successful lookup in any instance serves every instance afterwards. A
	 * failed lookup leaves it null, and the next getF2tp call tries again.
	 */
	private static F2tpController f2tp;
	/**
	 * Cached result of getSubTasks; null means it has not been built yet on this instance.
	 */
	private List<TaskController> subTasks;
	/**
	 * Created on the first getF2tpPrinter call from the value f2tp held at that moment, and never
	 * rebuilt afterwards.
	 */
	private ReportController f2tpPrinter;
	private ReportController permPrinter;
	private PermissionController permController;

	protected static final String TASK_NAME = "";

	public AirReportBean1() {
		setOrder(14);
	}

	/**
	 * Returns null whenever KIND_PROG is not 1. Otherwise it builds the list once and returns the
	 * same list object on every later call, so a caller that changes the returned list changes the
	 * cache too.
	 */
	public List<TaskController> getSubTasks() throws WeldalinException {
		// организация подчиненного контекста задач
		if (TaskParams.KIND_PROG != 1)
			return null;
		// The container serves only one call at a time on a stateless bean instance, so this
		// instance field needs no lock.
		if (subTasks == null) {
			subTasks = createSubTasks();
		}
		return subTasks;
	}

	/** Создать список подчиненных задач */
	protected List<TaskController> createSubTasks() throws WeldalinException {
		// Always returned, never null. It stays empty if the lookup fails or the locator returns
		// null.
		List<TaskController> subTasks = new ArrayList<TaskController>();
		try {
			String jndiRef = "weldalin.ecosafe/EcologReportFolder.context";
			String ejbRef = "AirReport1.context";
			// The locator returns the tasks registered under this pair of references, or null when
			// there are none.
			List<TaskController> list = ServiceLocatorFactory
					.getLocator().getTasks(jndiRef, ejbRef);
			if (list != null) {
				// addTask appends to the list it receives and returns that same list. The result
				// therefore holds the locator's tasks first, followed by the fixed folders.
				list = addTask(list);
				subTasks.addAll(list);
			}
		} catch (ServiceLocatorException e) {
			// The failure is only logged and an empty list is returned. getSubTasks caches that
			// empty list, so this instance does not retry the lookup.
			log.error(e.getMessage(), e);
		}
		return subTasks;
	}

	/**
	 * Scans the list in order and returns the first task whose title equals caption ignoring case,
	 * or null if none matches. Every task in the list must have a non-null title, because
	 * getTitle's result is dereferenced.
	 */
	protected TaskController findTask(List<TaskController> list, String caption) {
		for (TaskController task : list) {
			if (task.getTitle().equalsIgnoreCase(caption))
				return task;
		}
		return null;
	}

	/**
	 * Mutates and returns the list it is given. It appends six folders, plus one permission print
	 * first when a PermissionController can be resolved, so each call adds six or seven entries.
	 */
	protected List<TaskController> addTask(List<TaskController> list)
			throws WeldalinException {
		// get all right objects
		getF2tp();

		// getPermController returns null when the lookup fails, and in that case the permission
		// print is skipped rather than built around a null controller.
		if (getPermController() != null) {
			list.add(new PrintRegionController(getPermPrinter(), "NU_PDV",
					"Предприятия имеющие установленные нормативы ПДВ", 2));
		}

		// построить папку отчетов из объектов
		FolderController folder = new FolderController(
				"Сведения о наличии разрешений");
		// Folders carry their own order values (3, 4, 6, 9, 10, 13 here), and some child tasks get
		// separate values of their own.
		folder.setOrder(3);

		folder.getSubTasks()
				.add(new ItemTaskController(
						"По территориальным управлениям и населенным пунктам",
						"vosduh.DLL", 5501, "", true, true));

		list.add(folder);

		// The variable is reassigned only after the previous folder has been added. The list keeps
		// a reference to that folder, so it is not lost.
		folder = new FolderController(
				"Выбросы загрязняющих веществ, их очистка и утилизация (раздел 1 формы 2-тп (воздух)");
		folder.setOrder(4);
		folder.getSubTasks().add(
				new PrintRegionController(getF2tpPrinter(),
						"f2tp_3_1_form_ok29", "По ОКВЭД 2(ОК 029-2014)", 1));
		folder.getSubTasks().add(
				new PrintRegionController(getF2tpPrinter(), "f2tp_3_1_form_tu",
						"По территориальным управлениям", 5));
		list.add(folder);

		// складываем таблицу 3.7
		folder = new FolderController(
				"Перечень предприятий - основных источников загрязнения атмосферы (таблица 3.7)");
		folder.setOrder(6);
		folder.getSubTasks()
				.add(new PrintRegionController(getF2tpPrinter(),
						"f2tp_main_nu_form3_7",
						"Перечень предприятий - основных источников загрязнения атмосферы (таблица 3.7)",
						3));
		folder.getSubTasks().add(
				new PrintRegionController(getF2tpPrinter(),
						"f2tp_main_nu_form_1",
						"Перечень предприятий - основных источников загрязнения атмосферы (ф1)", 4));
		folder.getSubTasks().add(
				new PrintRegionController(getF2tpPrinter(),
						"f2tp_main_nu_form_2",
						"Перечень предприятий - основных источников загрязнения атмосферы (ф2)", 5));
		list.add(folder);

		// закладываем изменение выбросов 5 лет
		folder = new FolderController(
				"Изменение выбросов ЗВ в атмосферу за 5 лет");
		folder.setOrder(9);
		// Uses the same ids 5431 and 5441 as the matching entries in createReportFolder's
		// five-year folder.
		TaskController task = new ItemTaskController(
				"По видам деятельности", "vosduh.DLL", 5431, "", true, true);
		task.setOrder(3);
		folder.getSubTasks().add(task);
		task = new ItemTaskController("По территориальным управлениям",
				"vosduh.DLL", 5441, "", true, true);
		task.setOrder(4);
		folder.getSubTasks().add(task);
		list.add(folder);

		// закладываем основные ЗВ, выбрасываемые предприятиями
		folder = new FolderController(
				"Основные ЗВ, выбрасываемые предприятиями");
		folder.setOrder(10);
		// добываем подчиненные печатки
		task = new PrintRegionController(getF2tpPrinter(), "f2tp_r1_byreg",
				"Основные ЗВ, выбрасываемые по районам");
		task.setOrder(1);
		folder.getSubTasks().add(task);
		task = new PrintRegionController(
				getF2tpPrinter(),
				"f2tp_pdv_byreg",
				"Суммарные выбросы в разрезе основных веществ, выбрасываемые по районам");
		task.setOrder(2);
		folder.getSubTasks().add(task);
		list.add(folder);

		// закладываем источники выбросов загрязняющих веществ
		folder = new FolderController(
				"Источники выбросов загрязняющих веществ");
		folder.setOrder(13);
		// загоняем печатки
		task = new PrintRegionController(getF2tpPrinter(), "f2tp_r3_byokved",
				"По видам деятельности");
		task.setOrder(3);
		folder.getSubTasks().add(task);

		list.add(folder);

		return list;
	}

	/** Создаем папку отчетов */
	protected FolderController createReportFolder() throws WeldalinException {
		// get all right objects
		getF2tp();

		// построить папку отчетов из объектов
		FolderController folder = new FolderController(
				"Сводные данные по выбросам ЗВ (обзор выбросов ЗВ в атмосферу)  в календарном году") {
			// Only this top-level folder is restricted. Its children keep whatever access checks
			// their own classes define.
			@Override
			// доступна только без выбранного предприятия
			public boolean checkAccess(Object data, TaskParams params)
					throws WeldalinException {
				// A request with no parameters, or with an enterprise code selected, hides the
				// folder. Only a request whose nu code is null reaches the inherited check.
				if (params == null || params.getNuCode() != null)
					return false;
				return super.checkAccess(data, params);
			}

		};
		folder.setOrder(3);

		// Evaluated before the f2tp check, so the permission print can appear even when the F2tp
		// controller could not be resolved.
		if (getPermController() != null) {
			String per = "Предприятия имеющие установленные нормативы ПДВ";
			PrintRegionController permPrint = new PrintRegionController(
					getPermPrinter(), "NU_PDV", per);
			folder.getSubTasks().add(permPrint);
		}

		// If the F2tp lookup failed, every remaining child is skipped, and the folder is returned
		// holding at most the permission print.
		if (f2tp != null) {
			folder.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_3_1_form", "Таблица 3.1"));
			folder.getSubTasks()
					.add(new PrintRegionController(
							getF2tpPrinter(),
							"f2tp_nu_list",
							"Перечень предприятий, предоставивших отчетность по форме 2-тп (воздух)"));
			// Each nested folder is filled first and then added to the top folder, keeping its
			// children in the order they were added.
			FolderController folder1 = new FolderController(
					"Выбросы загрязняющих веществ, их очистка и утилизация (раздел 1 формы 2-тп (воздух)");

			folder1.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_3_1_form_okved", "По ОКВЭД"));
			folder1.getSubTasks()
					.add(new PrintRegionController(getF2tpPrinter(),
							"f2tp_3_1_form_ok29", "По ОКВЭД 2(ОК 029-2014)"));
			folder1.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_3_1_form_nu", "По предприятиям"));
			folder1.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_3_1_form_vil", "По населенным пунктам"));
			folder1.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_3_1_form_tu",
							"По территориальным управлениям"));
			folder1.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_3_1_form_reg", "По региону"));

			// From here on, every subfolder is filled before it is attached to the top-level
			// folder.
			folder.getSubTasks().add(folder1);

			FolderController folder2 = new FolderController(
					"Выбросы в атмосферу специфических загрязняющих веществ");
			folder2.getSubTasks()
					.add(new PrintRegionController(
							getF2tpPrinter(),
							"f2tp_3_2_form",
							"Выбросы в атмосферу специфических загрязняющих веществ"));
			folder.getSubTasks().add(folder2);

			FolderController folder3 = new FolderController(
					"Перечень предприятий - основных источников загрязнения атмосферы");
			folder3.getSubTasks()
					.add(new PrintRegionController(getF2tpPrinter(),
							"f2tp_main_nu_form3_7",
							"Перечень предприятий - основных источников загрязнения атмосферы (таблица 3.7)"));
			folder3.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_main_nu_form_1",
							"Перечень предприятий - основных источников загрязнения атмосферы (ф1)"));
			folder3.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_main_nu_form_2",
							"Перечень предприятий - основных источников загрязнения атмосферы (ф2)"));
			folder.getSubTasks().add(folder3);

			// лепим папку с мероприятиями
			FolderController folder4 = new FolderController(
					"Выполнение мероприятий по снижению выбросов");
			folder4.getSubTasks().add(
					new ItemTaskController("По предприятиям", "vosduh.DLL",
							5201, "", true, true));
			folder4.getSubTasks().add(
					new ItemTaskController("По населенным пунктам",
							"vosduh.DLL", 5211, "", true, true));
			folder4.getSubTasks().add(
					new ItemTaskController("По видам деятельности (таблица 3.8)",
							"vosduh.DLL", 5221, "", true, true));
			folder4.getSubTasks().add(
					new ItemTaskController("По территориальным управлениям",
							"vosduh.DLL", 5231, "", true, true));
			folder4.getSubTasks().add(
					new ItemTaskController("По региону", "vosduh.DLL", 5241,
							"", true, true));
			folder.getSubTasks().add(folder4);

			FolderController folder5 = new FolderController(
					"Невыполнение мероприятий по снижению выбросов");
			folder5.getSubTasks().add(
					new ItemTaskController("По предприятиям", "vosduh.DLL",
							5301, "", true, true));
			folder5.getSubTasks().add(
					new ItemTaskController("По населенным пунктам",
							"vosduh.DLL", 5311, "", true, true));
			folder5.getSubTasks().add(
					new ItemTaskController("По видам деятельности",
							"vosduh.DLL", 5321, "", true, true));
			folder5.getSubTasks().add(
					new ItemTaskController("По территориальным управлениям",
							"vosduh.DLL", 5331, "", true, true));
			folder5.getSubTasks().add(
					new ItemTaskController("По региону", "vosduh.DLL", 5341,
							"", true, true));
			folder.getSubTasks().add(folder5);

			// закладываем изменение выбросов 5 лет
			FolderController folder6 = new FolderController(
					"Изменение выбросов ЗВ в атмосферу за 5 лет");
			folder6.getSubTasks().add(
					new ItemTaskController("По предприятиям", "vosduh.DLL",
							5401, "", true, true));
			folder6.getSubTasks().add(
					new ItemTaskController("По населенным пунктам",
							"vosduh.DLL", 5411, "", true, true));
			folder6.getSubTasks().add(
					new ItemTaskController("По видам деятельности",
							"vosduh.DLL", 5431, "", true, true));
			folder6.getSubTasks().add(
					new ItemTaskController("По территориальным управлениям",
							"vosduh.DLL", 5441, "", true, true));
			folder6.getSubTasks().add(
					new ItemTaskController("По региону", "vosduh.DLL", 5421,
							"", true, true));
			folder.getSubTasks().add(folder6);

			// закладываем отчеты "Сведения о наличии разрешений"
			FolderController folder7 = new FolderController(
					"Сведения о наличии разрешений");
			folder7.getSubTasks().add(
					new ItemTaskController(
							"По территориальным управлениям и населенным пунктам",
							"vosduh.DLL", 5501, "", true, true));
			folder.getSubTasks().add(folder7);

			// закладываем основные ЗВ, выбрасываемые предприятиями
			FolderController folder8 = new FolderController(
					"Основные выбрасываемые ЗВ");
			folder8.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_r1_bynu",
							"Основные ЗВ, выбрасываемые предприятиями"));
			folder8.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_r1_byreg",
							"Основные ЗВ, выбрасываемые по районам"));
			folder8.getSubTasks()
					.add(new PrintRegionController(
							getF2tpPrinter(),
							"f2tp_pdv_byreg",
							"Суммарные выбросы в разрезе основных веществ, выбрасываемые по районам"));
			folder.getSubTasks().add(folder8);

			// закладываем выброс ЗВ в разрезе основных видов экономической
			// деятельности
			FolderController folder9 = new FolderController(
					"Выброс ЗВ по основным видам экономической деятельности");
			folder9.getSubTasks()
					.add(new PrintRegionController(getF2tpPrinter(),
							"f2tp_r1_byokved", "Выброс ЗВ по основным видам экономической деятельности"));
			folder.getSubTasks().add(folder9);

			// закладываем перечень веществ, выбрасываемых
			FolderController folder10 = new FolderController(
					"Перечень ЗВ, выбрасываемых в атмосферу (по классам опасности)");
			folder10.getSubTasks().add(
					new ItemTaskController("По предприятиям", "vosduh.DLL",
							5801, "", true, true));
			folder10.getSubTasks().add(
					new ItemTaskController("По населенным пунктам",
							"vosduh.DLL", 5811, "", true, true));
			folder10.getSubTasks().add(
					new ItemTaskController("По территориальным управлениям",
							"vosduh.DLL", 5821, "", true, true));
			folder10.getSubTasks().add(
					new ItemTaskController("По региону", "vosduh.DLL", 5831,
							"", true, true));
			folder.getSubTasks().add(folder10);

			FolderController folder11 = new FolderController(
					"Предприятия имеющие временно-согласованный выброс");
			folder11.getSubTasks().add(
					new ItemTaskController(
							"Предприятия имеющие временно-согласованный выброс",
							"vosduh.DLL", 5051, "", true, true));
			folder.getSubTasks().add(folder11);

			// Added directly to the top folder as a task rather than wrapped in a subfolder of its
			// own.
			folder.getSubTasks().add(
					new ItemTaskController(
							"Выбросы загрязняющих веществ в атмосферу и источники загрязнения",
							"vosduh.DLL", 5061, "", true, true));

			// папка источников выбросов загрязняющих веществ
			FolderController folder12 = new FolderController(
					"Источники выбросов загрязняющих веществ");
			folder12.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(), "f2tp_r3_bynu",
							"По предприятиям"));
			folder12.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_r3_byreg", "По населенным пунктам"));
			folder12.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_r3_byokved", "По видам деятельности"));
			folder12.getSubTasks().add(
					new PrintRegionController(getF2tpPrinter(),
							"f2tp_r3_bytu", "По территориальным управлениям"));
			folder.getSubTasks().add(folder12);
			// задавливаем папку выбросов загрязняющих веществ от отдельных
			// групп источников
			FolderController folder13 = new FolderController(
					"Выбросы загрязняющих веществ от отдельных групп источников");
			folder13.getSubTasks().add(
					new ItemTaskController("По предприятиям", "vosduh.DLL",
							5701, "", true, true));
			folder13.getSubTasks().add(
					new ItemTaskController("По населенным пунктам",
							"vosduh.DLL", 5711, "", true, true));
			folder13.getSubTasks().add(
					new ItemTaskController("По видам деятельности",
							"vosduh.DLL", 5721, "", true, true));
			folder13.getSubTasks().add(
					new ItemTaskController("По территориальным управлениям",
							"vosduh.DLL", 5731, "", true, true));
			folder13.getSubTasks().add(
					new ItemTaskController("По региону", "vosduh.DLL", 5741,
							"", true, true));
			folder.getSubTasks().add(folder13);

			// закладываем список котельных
			FolderController folder14 = new FolderController(
					"Предприятия имеющие котельные");
			folder14.getSubTasks().add(
					new ItemTaskController("Предприятия имеющие котельные",
							"vosduh.dll", 5011, "", true, true));

			folder.getSubTasks().add(folder14);

		}

		// Never null, whether or not any services were resolved.
		return folder;
	}

	/**
	 * Looks the controller up by its class name and caches it in the static field. On failure it
	 * prints the stack trace and returns null, and the next call repeats the lookup.
	 */
	protected F2tpController getF2tp() {
		if (f2tp == null) {
			try {
				f2tp = (F2tpController) ServiceLocatorFactory
						.getLocator().getService(F2tpController.class
						.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return f2tp;
	}

	/**
	 * Reads the f2tp field rather than calling getF2tp, so callers must have run getF2tp first. If
	 * f2tp was null at that point, the printer cached here keeps that null.
	 */
	private ReportController getF2tpPrinter() {
		if (f2tpPrinter == null) {
			f2tpPrinter = new F2tpPrinter(f2tp);
		}
		return f2tpPrinter;
	}

	/**
	 * Same lazy lookup as getF2tp, but cached per instance. It returns null while lookups keep
	 * failing.
	 */
	protected PermissionController getPermController() {
		if (permController == null) {
			try {
				permController = (PermissionController) ServiceLocatorFactory
						.getLocator().getService(PermissionController.class
						.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return permController;
	}

	/**
	 * Resolves its controller through getPermController itself, so it does not depend on an
	 * earlier call. Both callers in this class reach it only after confirming that the controller
	 * is non-null.
	 */
	private ReportController getPermPrinter() {
		if (permPrinter == null) {
			permPrinter = new PermissionPrinter(getPermController());
		}
		return permPrinter;
	}

	/**
	 * Returns a fixed name that does not depend on the TASK_NAME constant.
	 */
	public String getTaskName() {
		return "AirReportTask";
	}

	@Override
	public String getTitle() {
		return "Сводные данные по выбросам ЗВ в календарном году по 2 ТП (воздух)";
	}

	public String getDescr() {
		return "Отчеты по атмосферному воздуху";
	}

	/**
	 * This task reports itself as read-only in every case.
	 */
	public boolean isReadOnly() {
		return true;
	}

	/**
	 * Visible only when KIND_PROG is 2, whereas getSubTasks builds children only when it is 1. For
	 * any single value of KIND_PROG, at most one of the two methods can give a non-empty result.
	 */
	@Override
	public boolean checkAccess(Object data, TaskParams params)
			throws WeldalinException {
		if (TaskParams.KIND_PROG == 2)
			return super.checkAccess(data, params);
		return false;
	}

}
