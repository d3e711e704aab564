/*
 * Opens a tree of methodics task views through a task shell, either from its root or at one
 * methodics found by its numeric code. The constructor resolves the root view once, from a
 * controller taken from a service locator. Later calls pass call parameters to the chosen view,
 * show it modeless or modal, and read selected IDs back from it. Temporary modes set on the root
 * or on a found task are undone in finally blocks after the modal call returns.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.MethodicsShell;
import weldalin.ecosafe.air.methodics.MethodicsTask;
import weldalin.gias.tree.MethodicsItemTaskView;

import java.awt.Component;
import java.util.List;

public class MethodicsDlg implements MethodicsShell {
	private TaskView tv;
	private TaskShell taskShell;
	private boolean showMetNum;
	
	public MethodicsDlg (TaskShell taskShell) {
		this(taskShell, false);
	}
	public MethodicsDlg (TaskShell taskShell, boolean showMetNum) {
		this.taskShell = taskShell;
		this.showMetNum = showMetNum;
		initializeValue();
	}
	
	/**
	 * Lookup order: the view bound to this exact controller, then any view with the controller's
	 * title, then a new view. A null controller leaves tv null. Errors go to showError instead of
	 * being thrown, so construction still completes.
	 */
	protected void initializeValue(){
		try {
			TaskController mController = (TaskController) ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe/Air.context/Year0.context/Methodics");
			if (mController != null) {
				tv = taskShell.findView(mController);
				if (tv == null) {
					tv = taskShell.findView(mController.getTitle());
					if (tv == null) {
						tv = taskShell.createView(mController);
					}
				}
				// the found view belongs to another controller: build an own view with the same children
				if (tv.getController() != mController) {
					TaskView amt = new AirMethodicsTask2();
					amt.setTaskController(mController);
					amt.setTaskShell(taskShell);
					// Emptied first so the new view holds exactly the found view's children, in
					// order; the same child objects are added, not copies.
					amt.getChilds().clear();		
					for (TaskView child : tv.getChilds()) {
						amt.getChilds().add(child);	
					}
					tv = amt;
				}	
			}
		} catch (Exception e) {
			taskShell.showError(e);
		}
	}
	/**
	 * Select-only mode is switched on here for this showing only and switched off again once the
	 * dialog closes.
	 */
	public void selectNameMethodics(Object owner, ICallParam param)
			throws WeldalinException{
		((AirMethodicsTask)tv).setCallParams(param);
		((AirMethodicsTask)tv).setOnlySelectMethodics(true);
		try {
			showModal(owner, tv);	
		} finally {
			((AirMethodicsTask)tv).setOnlySelectMethodics(false);
		}
	}
	public MethodicsTask findByNumber(int kodM) throws WeldalinException{
		return findByNumber(tv.getChilds(), kodM);
	}
	/**
	 * Depth-first search that checks each node before its children and returns the first match, or
	 * null for a null list or no match. Example: [A(3) with child B(5), C(5)] and kodM 5 returns
	 * B.
	 */
	public MethodicsTask findByNumber(List<TaskView> list, int kodM) throws WeldalinException{
		if (list == null) return null;
		for (TaskView task : list) {
			if (task instanceof MethodicsTask) {
				if (((MethodicsTask)task).getMethodicsCode() == kodM) {
					return (MethodicsTask)task;
				}
			}
			MethodicsTask tc = findByNumber(task.getChilds(), kodM);
			if (tc != null) return tc;
		}
		return null;
	}
	public List<Long> showMethodics(Object owner, ICallParam param)
			throws WeldalinException {
		return showMethodics(owner, param, true);
	}
	/**
	 * The showMetNum parameter, not the field, is applied to the root. A positive code opens only
	 * that methodics as a non-modal view and returns its selection list object. A missing code
	 * shows a message and returns null, as does the root branch.
	 */
	public List<Long> showMethodics(Object owner, ICallParam param, boolean showMetNum)
			throws WeldalinException {
		if (param.getMetCode() > 0) {
			MethodicsTask task = findByNumber(param.getMetCode());
			if (task != null) {
				MethodicsTaskView aTask = (MethodicsTaskView)task;
				if (param.isSelectable()) {
					aTask.clearSelectIDList();
				}
				task.setCallParams(param);
				taskShell.addView((TaskView)task);
				return aTask.getSelectIDList();
			} else {
				taskShell.showMessage(owner instanceof Component ? (Component)owner : null, "Данная методика не установлена");
			}		
		} else {
			((AirMethodicsTask)tv).setCallParams(param);
			((AirMethodicsTask)tv).setShowMetNum(showMetNum);
			taskShell.addView(tv);
		}
		return null;
	}	
	/**
	 * Same branching as showMethodics, but shown modally. The root's call params are reset to null
	 * afterwards so they do not stay on the shared root view.
	 */
	public List<Long> selectMethodics(Object owner, ICallParam param)
			throws WeldalinException {
		if (param.getMetCode() > 0) {
			MethodicsTask task = findByNumber(param.getMetCode());
			if (task != null) {
				MethodicsTaskView aTask = (MethodicsTaskView)task;
				if (param.isSelectable()) {
					aTask.clearSelectIDList();
				}
				task.setCallParams(param);
				taskShell.viewAsModal(owner, (TaskView)task);
				return aTask.getSelectIDList();
			} else {
				taskShell.showMessage(owner instanceof Component ? (Component)owner : null, "Данная методика не установлена");
			}		
		} else {
			((AirMethodicsTask)tv).setCallParams(param);
			try {
				showModal(owner, tv);
			} finally {
				((AirMethodicsTask)tv).setCallParams(null);
			}
		}
		return null;
	}
	/**
	 * Runs showView(0) on its own thread; a WeldalinException is only printed.
	 */
	class ModalTask extends Thread {
		private TaskView task;
		public ModalTask(TaskView task) {
			this.task =task;
		}
		@Override
		public void run() {
			try {
				task.showView(0);
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
	}
	public void showModal(Object owner, TaskView view) {
		taskShell.viewAsModal(owner, view);
	}
		
	/**
	 * A found MethodicsItemTaskView opens through showCalcView; other found tasks are shown
	 * modally. For a missing code the listener is still written an empty string after the message.
	 */
	public void openWindow(Object owner, ICallParam param) throws WeldalinException{
		if (param.getMetCode() > 0) {
			MethodicsTask task = findByNumber(param.getMetCode());
			if (task != null) {
				task.setCallParams(param);
				if (task instanceof MethodicsItemTaskView) {
					task.showCalcView(owner);
				} else {
					showModal(owner, (TaskView)task);
				}
					
			} else {
				taskShell.showMessage(owner instanceof Component ? (Component)owner : null, "Данная методика не установлена");
				param.getListener().write("");				
			}		
		} else {
			((AirMethodicsTask)tv).setCallParams(param);
			showModal(owner, tv);
		}	
	}
	/**
	 * Returns the first selected ID, 0 if none was selected, or null for a missing code and for
	 * the root branch. Example: selection [42, 7] returns 42.
	 */
	public Long selectSingleMethodics(Object owner, ICallParam param)
			throws WeldalinException{
		if (param.getMetCode() > 0) {
			MethodicsTask task = findByNumber(param.getMetCode());
			if (task != null) {
				MethodicsTaskView aTask = (MethodicsTaskView)task;
				if (param.isSelectable()) {
					aTask.clearSelectIDList();
				}
				// Select type 1 is set before the dialog opens so that it applies to this showing
				// only; it is switched back once the dialog closes.
				aTask.setSelectType(1);
				task.setCallParams(param);
				try {
					showModal(owner, (TaskView)task);
				} finally {
					// Resets to SELECT_MULTI whatever type the task had before.
					aTask.setSelectType(MethodicsTaskView.SELECT_MULTI);
				}
				if (aTask.getSelectIDList().size() > 0) {
					return aTask.getSelectIDList().get(0);
				} 
				return new Long(0);
			} else {
				taskShell.showMessage(owner instanceof Component ? (Component)owner : null, "Данная методика не установлена");
			}		
		} else {
			((AirMethodicsTask)tv).setCallParams(param);
			try {
				showModal(owner, tv);
			} finally {
				((AirMethodicsTask)tv).setCallParams(null);
			}
		}
		return null;
	}
}
