/*
 * A map view for the failure task whose parameters can be overridden locally and whose calculation
 * variant comes from a toxic failure record. When building its panel, it reads the failure id from
 * the extended task data. That data is either a map with a "POS" entry or a Long. The failure
 * record supplies the variant and is saved with kind 1034 if it had another kind. Inventories are
 * fetched through the failure inventory controller by variant id. View equality rests only on the
 * local parameters.
 */
package weldalin.failure.ond86;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.ToxicFailureController;
import weldalin.map.CalcVariant;
import weldalin.map.air.view.MapView;

import and.dbcomp.dao.DaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FailureOnd86TaskView extends MapView {

	@Override
	public FailureInventoryController getInventoryController() throws ServiceLocatorException {
		// Assumes the view's controller is a FailureOnd86Controller.
		return ((FailureOnd86Controller) getController()).getInventoryController();
	}

	@Override
	public List<Inventory> getInventoryList(TaskParams taskParams, CalcVariant calcVar) throws DaoException {
		List<Inventory> invList = new ArrayList<Inventory>();
		try {
			FailureInventoryController ic = getInventoryController();			
			if(ic != null){
				NatureUser nu = getInventoryController().getNatureUserController().findNatureUser(taskParams.getNuCode());
				// The calculation variant id is passed as the failure id, with period -1; the list
				// ends up with at most one inventory.
				Inventory inv = ic.getInventory(
						calcVar.getId(),
						taskParams.getYear(), 
						-1,
						nu, 
						taskParams.getRegionCode());
				if (inv != null) {
					invList.add(inv);
				}
			}
			return invList;
		}		
		catch (ServiceLocatorException e) {
			// Lookup failures are rethrown as DaoException to fit the method's signature.
			throw new DaoException(e);
		}		
	}

	@Override
	protected Object createPanel() {

		// Starts from the override if one is set, otherwise from the inherited parameters.
		taskParams = getTaskParams();
		CalcVariant cv = null;
		// Если есть входные параметры
		if (taskParams instanceof TaskParamsExt && ((TaskParamsExt) taskParams).getExtData() != null) {
			Long toxicId = null;
			if (((TaskParamsExt) taskParams).getExtData() instanceof Map) {
				Map <String,String> paramMap = (Map)((TaskParamsExt) taskParams).getExtData();
				// The "POS" value is parsed as a number; a missing or non-numeric entry makes
				// parseLong throw NumberFormatException, which is not caught here.
				toxicId = Long.parseLong(paramMap.get("POS")); 
			}
			else {
				toxicId = (Long)((TaskParamsExt) taskParams).getExtData(); 
			}
			// Находим полученный отказ
			try {
				ToxicFailure tf = getToxicFailureController().find(toxicId);
				// If loading fails, the error is shown and cv stays null, so the panel is built
				// without a held variant.
				cv = new CalcVariant((int) tf.getId(), tf.getCalcNumber());
				// The record is written back only when its kind differs from 1034, which avoids an
				// update on repeat opens.
				if (tf.getKind() != 1034){
					tf.setKind(1034);
					getToxicFailureController().update(tf);
				}
			}
			catch (DaoException e) {
				getTaskShell().showError(e);
			}
			catch (ServiceLocatorException e) {
				getTaskShell().showError(e);
			}
		}
		// проверка на период
		if (taskParams != null && taskParams.getPeriod() >= 0) {
			// For example, with period 3 the override becomes the same region, year and nature
			// user code with period -1.
			taskParams = new TaskParams(taskParams.getRegionCode(), taskParams.getYear(), -1, taskParams.getNuCode());
		}
		return new FailureOnd86TaskPanel(this, cv);
	}

	public void panelClosed(Object panel) {
		// The override is dropped only when this view's own panel closes, so getTaskParams falls
		// back to the inherited parameters.
		if (panel == this.panel) {
			taskParams = null;
		}
		super.panelClosed(panel);
	}

	TaskParams taskParams;
	public TaskParams getTaskParams() {
		
		return taskParams == null ? super.getTaskParams() : taskParams;
	}

	/**
	 * Позволяет дочерней форме установить входные параметры
	 * @param taskParams
	 */
	public void setTaskParams(TaskParams taskParams){
		this.taskParams = taskParams;
	}

	private ToxicFailureController toxicController;

	private ToxicFailureController getToxicFailureController() throws ServiceLocatorException {
		if (toxicController == null) {
			toxicController = (ToxicFailureController) ServiceLocatorFactory.getLocator().getService(ToxicFailureController.class.getName());
		}
		return toxicController;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only taskParams takes part, so with no override the hash is 31 and any two such views
		// compare equal.
		result = prime * result + ((taskParams == null) ? 0 : taskParams.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FailureOnd86TaskView other = (FailureOnd86TaskView) obj;
		if (taskParams == null) {
			if (other.taskParams != null)
				return false;
		} else if (!taskParams.equals(other.taskParams))
			return false;
		return true;
	}



}
