/*
 * Root view of the task tree. Its children come from the GiasTreeTaskController's task list,
 * mapped to folder or item views, and the superclass's own children are then merged in by title.
 * It also holds a static map from toxic task ids to methodics codes, decides which tasks are
 * methodics tasks, and launches library tasks through GiasTask.show/showModal. It keeps the
 * concatenated task numbers so updateTaskTree can report a change.
 */
package weldalin.gias.tree;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.DllTaskController;
import weldalin.common.ItemTaskController;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.gias.GiasTask;
import weldalin.gias.MethodicsGiasTask;
import weldalin.gias.tree.request.GiasTreeTaskController;
import weldalin.shell.AbstractGiasShellPanel;

import and.util.SortedList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class GiasTreeTaskView extends AbstractTaskView {

	public static final String ONE_TASK_TREE = "oneTaskTree";
	public static final String SHOW_PATH = "showPath";

	public static final String AIMETODICS_DLL = "aimetodics";
	public static final String TOXIC_DLL = "toxic";

	private List<TaskController> taskList;
	private String numbers;// список выполняемых задач
	private List<TaskView> newChilds;

	private static HashMap<Integer, Integer> toxicCodeList;

	public GiasTreeTaskView(TaskController controller, TaskShell shell)
			throws WeldalinException {
		setTaskController(controller);
		setTaskShell(shell);

		// Sets the shared static TaskParams.KIND_PROG, which every parameter string built later
		// reads.
		TaskParams.KIND_PROG = ((GiasTreeTaskController) controller).getKind();
	}

	protected Icon createIcon() {

		return null;
	}

	@Override
	protected Object createPanel() {
		return new GiasTreeTaskPanel(this, getTaskShell().getProperty(ONE_TASK_TREE, true));
	}
	
  @Override
  public void setTaskController(TaskController controller) throws WeldalinException {
    super.setTaskController(controller);
    
    // The controller must be a GiasTreeTaskController. Its task list is cached here for getChilds.
    taskList = ((GiasTreeTaskController)controller).getTaskList();
  }

	public List<TaskController> getTaskList() {
		return taskList;
	}

	@Override
	public List<TaskView> getChilds() {
		if (childs == null) {
			// The superclass children are captured before childs is replaced, so they can be
			// merged after this view's own children.
			newChilds = super.getChilds();

			childs = new SortedList();

			for (TaskController controller : taskList) {
				try {
					DllTaskView tV = null;
					// Unlike FolderTaskView, a folder here is added even when it has no children.
					if(controller instanceof FolderTaskController){
						tV = new FolderTaskView(controller, getTaskShell());
					}else {
						GiasTask gt = null;
						String dll = ((DllTaskController) controller).getDll();
						if (dll != null) {
							dll = dll.toLowerCase();
							int i = dll.lastIndexOf(".dll");
							// When ".dll" is not found after index 0, the lowercased name is used
							// unchanged.
							if (i > 0)
								dll = dll.substring(0, i);

							gt = getGiasTask(dll);

						}
						
						if (gt != null) {
							if (isMethodicsTask(controller))
								tV = new MethodicsItemTaskView(controller, getTaskShell(), (MethodicsGiasTask)gt);
							else
								tV = new ItemTaskView(controller, getTaskShell(), gt);
						}
					}

					// A controller whose library does not resolve leaves tV null and is skipped.
					if (tV != null)
						childs.add(tV);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A failure while merging stops the remaining merges, but children already added stay.
			try {
				for (TaskView tv : newChilds) 			
					mergeTaskView(tv, childs);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return childs;
	}
	
  /**
   * A task is a methodics task when its library is "aimetodics", or when it is "toxic" and its id
   * is a key of the toxic map. Because && binds tighter than ||, "toxic" with id 1140 is true and
   * "toxic" with id 140 is false.
   */
  public static boolean isMethodicsTask(TaskController controller){
    String dll = ((DllTaskController) controller).getDll();
    if (dll != null) {
      dll = dll.toLowerCase();
      int i = dll.lastIndexOf(".dll");
      if (i > 0)
        dll = dll.substring(0, i);
    }
    // The controller must also be an ItemTaskController.
    int id = ((ItemTaskController) controller).getId();
    return AIMETODICS_DLL.equals(dll)
            || TOXIC_DLL.equals(dll) && getToxicCodeList().containsKey(id);
    
  }
  
	/**
	 * Returns the mapped code or the id itself, e.g. 1140 gives 140 and 500 gives 500.
	 */
	public static int getToxicCode(int id){
		Integer result = getToxicCodeList().get(id);
		if(result==null)
			result = id;
		return result;
	}

	/**
	 * Reverse lookup by linear scan, e.g. 140 gives 1140. It returns 0 when no key maps to the id.
	 */
	public static int getToxicTask(int id){
		for(int key: getToxicCodeList().keySet()){
			if(getToxicCodeList().get(key).intValue()==id)
				return key;
		}
		return 0;
	}
	

	/**
	 * Finds the first view in the list with the same title. If both views have children, the new
	 * view's children are merged into the existing one recursively. If the existing view has no
	 * children, it is replaced at the same index by the new one. If the new view has no children
	 * but the existing one does, nothing changes. A title with no match is appended.
	 */
	private void mergeTaskView(TaskView newTv, List<TaskView> list) {
		boolean find = false;
		int index = -1;
		for (TaskView tv : list) {
			if (tv.getTitle().equals(newTv.getTitle())) {
				find = true;
				if (newTv.getChilds() != null && tv.getChilds() != null) {
					for (TaskView child : newTv.getChilds()) {
						mergeTaskView(child, tv.getChilds());
					}
				} else if (tv.getChilds() == null) {
					index = list.indexOf(tv);
				}
				break;
			}
		}
		if (find) {
			if (index >= 0) {
				TaskView tv = list.remove(index);
				// The replacement takes over the old view's order, so its sort position is kept.
				newTv.getTaskController().setOrder(tv.getTaskController().getOrder());
				list.add(index, newTv);
			}
		} else
			list.add(newTv);
	}

	public boolean updateTaskTree(TaskParams params) {
		String newNumbers = "";
		// Task numbers are gathered from every module only when the params ask for a tree update.
		// Otherwise the new value is the empty string.
		if (params.isUpdateTree()) {
			for (GiasTask gt: getModuleList().values()){
				String s = gt.getTaskNumbers(params.getNuCode(),
						params.getYear() + "", params.getRegionCode(),
						"0;" + TaskParams.KIND_PROG);
				if (s != null)
					newNumbers += s;
			}
		}

		// On the first call numbers is null, so the result always counts as a change.
		boolean result = !newNumbers.equals(numbers);
		if (result)
			numbers = newNumbers;

		// It reports no update only when nothing changed and TaskParams.isWindows is set. In every
		// other case it returns true.
		if (!result && TaskParams.isWindows)
			return false;

		return true;
	}

	public boolean showDllTask(String dll, TaskParams taskParams, int numFunc,
			String params) {

		log.debug(String.format(
				"Show dll - %s: kodp=%s, year=%s, reg=%s, params=%s", dll,
				taskParams.getNuCode(), taskParams.getYear(),
				taskParams.getRegionCode(), params));

		GiasTask gt = getGiasTask(dll);

		if (gt != null) {

			// Parameter string "numFunc;KIND_PROG;params", e.g. numFunc 5, KIND_PROG 2, params "x"
			// gives "5;2;x". Null params leave the trailing ";".
			String p = numFunc + ";" + TaskParams.KIND_PROG + ";";
			if (params != null)
				p += params;

			gt.show(taskParams.getNuCode(), taskParams.getYear() + "",
					taskParams.getRegionCode(), p);

			return true;
		}

		return false;
	}

	public boolean showModalDllTask(String dll, TaskParams taskParams,
			int numFunc, String params) {

		log.debug(String.format(
				"Show dll - %s: kodp=%s, year=%s, reg=%s, params=%s", dll,
				taskParams.getNuCode(), taskParams.getYear(),
				taskParams.getRegionCode(), params));

		GiasTask gt = getGiasTask(dll);

		if (gt != null) {

			String p = numFunc + ";" + TaskParams.KIND_PROG + ";";
			if (params != null)
				p += params;

			// Same as showDllTask, but shows the task modally and logs a warning when the library
			// is not found.
			gt.showModal(taskParams.getNuCode(), taskParams.getYear() + "",
					taskParams.getRegionCode(), p);

			return true;
		} else
			log.warn(dll + " not found");
		return false;
	}

	protected Map<String, GiasTask> getModuleList() {
		return ((AbstractGiasShellPanel)getTaskShell()).getModuleList();
	}

	protected GiasTask getGiasTask(String dll) {
		return ((AbstractGiasShellPanel)getTaskShell()).getGiasTask(dll);
	}
    private static Map<Integer, Integer> getToxicCodeList() {
		// The map is built on first use. Every key is a task id, and its value is the methodics
		// code, which is the key minus 1000.
		if (toxicCodeList == null) {
			toxicCodeList = new HashMap<Integer, Integer>();
            toxicCodeList.put(1140, 140);
            toxicCodeList.put(1141, 141);
            toxicCodeList.put(1143, 143);
            toxicCodeList.put(1144, 144);
            toxicCodeList.put(1145, 145);
            toxicCodeList.put(1146, 146);
            toxicCodeList.put(1168, 168);
            toxicCodeList.put(1169, 169);
            toxicCodeList.put(1172, 172);
            toxicCodeList.put(1173, 173);
            toxicCodeList.put(1174, 174);
	    }
		return toxicCodeList;
	}    
}
