/*
 * Default TaskController implementation. The name, title, description, sub-task and controller
 * getters return null, and both access checks let every call through. It holds a read-only flag
 * and a float order. compareTo ranks controllers by that order. It can also carry SelectData,
 * which getSelectData hands out only after setSelectData has been called.
 */
package weldalin.common;

import java.util.List;

import javax.annotation.security.PermitAll;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractTaskController implements TaskController, ISelected {

	@SuppressWarnings("hiding")
	protected static final Logger log = LoggerFactory.getLogger(AbstractTaskController.class);

	
	private boolean readOnly;

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#checkAccess()
	 */
	@PermitAll
	public void checkAccess() {
		
	}

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#getController()
	 */
	public Object getController() throws WeldalinException {
		return null;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#getDescr()
	 */
	public String getDescr() {
		return null;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#getSubTasks()
	 */
	public List<TaskController> getSubTasks() throws WeldalinException {
		return null;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#getTaskName()
	 */
	public String getTaskName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#getTitle()
	 */
	public String getTitle() {
		return null;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#isReadOnly()
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	private float order;

	public float getOrder() {
		return order;
	}

	public void setOrder(float order) {
		this.order = order;
	}
	/**
	 * Orders by getOrder() ascending. For example, 1.5 against 2.0 gives -1 and 2.0 against 2.0
	 * gives 0. A NaN order fails both comparisons, so it ranks equal to anything.
	 */
	public int compareTo(TaskController o) {
		if (getOrder() < o.getOrder())
			return -1;
		else if (getOrder() > o.getOrder())
			return +1;
		else
			return 0;
	}

	/**
	 * Accepts every data and parameter combination by returning true.
	 */
	public boolean checkAccess(Object data, TaskParams params)
			throws WeldalinException {

		return true;
	}

	/**
	 * Becomes true on the first setSelectData call and is never reset. A call with null data still
	 * marks the controller as selectable.
	 */
	private boolean selectabled = false;
	private SelectData selectData;
	public void setSelectData(SelectData data) {
		selectData = data;
		selectabled = true;
	}
	
	public SelectData getSelectData() {
		if (selectabled)
			return selectData;
		else
			return null;
	}
	
	public boolean isSelectabled() {
		return selectabled;
	}
}
