/*
 * Opens the emission-unit panel as a modal form for choosing emission units. showForm swaps in
 * task params built from the given year and region plus the nu code passed to setParams, shows the
 * view modally, then clears them. createPanel reads those params and loads the inventory. If the
 * context data carries a POS entry, it also loads the emission source that entry names. Most
 * FormInfo queries answer with fixed values.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.FormInfo;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;

import java.util.Map;

import javax.swing.Icon;

public class EmissionUnitTaskView extends AbstractTaskView implements FormInfo {
	/**
	 * A temporary override that getTaskParams returns while it is set; null means the base class
	 * params apply.
	 */
	private TaskParams taskParams;
	/**
	 * Given through setParams; only its nu code is used, and showForm reads it.
	 */
	private TaskParams formParams; 
	public long getCode() {
		return 0;
	}

	public String getFormTitle() {
		return "Панель для выбора источников выделения";
	}

	public String getNamegr() {
		return "Наличие формы";
	}

	public boolean showForm(TaskView taskView, int year, String reg) {
		Object owner = taskView.getPanel();
		// A form that does not exist yet is shown only if insertion is allowed.
		boolean exists = this.isExistsForm(year);
		if (!exists) {
			if (!this.canInsert()) {
				return false;
			}
		}

		// The period is fixed at 0, and the override is cleared after the modal call returns.
		this.taskParams = new TaskParams(reg, year, 0, formParams.getNuCode());
		taskView.getTaskShell().showModal(owner, this);
		this.taskParams = null;
		return true;
	}

	public boolean showReestr(TaskView taskView, int year, String[] regs) {
		return false;
	}

	public boolean canDelete() {
		return false;
	}

	public boolean delete(TaskView taskView, int year, String reg) {
		return false;
	}

	public int[] getYears() {
		return null;
	}

	public boolean isExistsForm(int year) {
		return false;
	}

	public boolean canInsert() {
		return false;
	}

	public void setParams(TaskParams params) {
		this.formParams = params;
	}
	@Override
	protected Icon createIcon() {
		return null;
	}
	@Override
	public TaskParams getTaskParams() {
		return this.taskParams == null?super.getTaskParams():this.taskParams;
	}
	@Override
	public void setTaskParams(TaskParams params) {
		this.taskParams = params;
	}

	protected Object createPanel() {
		// The cast fails for any params that are not TaskParamsExt.
		TaskParamsExt params = (TaskParamsExt) getTaskParams();
	      try
	      {
	         Inventory inventory = ((InventoryController) getController()).getInventory(params.getYear(), params.getPeriod(), params
	               .getNuCode(), params.getRegionCode(), false);
	         
	         Map<String, String> extParams = null;
	         EmissionSource source = null;
	         // Context data is used only when it is a Map; otherwise extParams stays null, no
	         // source is named and the panel opens without one.
	         if (params.getExtData() instanceof Map<?, ?>) {	//Контекст
	        	 extParams = (Map<String, String>) params.getExtData();
	         }
	         
	         if (extParams != null) {
	        	 // POS holds the source number, optionally followed by ';' and more text; "12;3"
	        	 // picks source 12, and "7" picks source 7.
	        	 String pos = extParams.get("POS");
	        	 String sourceNumberS = pos.indexOf(';') > 0 ? pos.substring(0, pos.indexOf(';')) : pos;
	        	 pos = pos.indexOf(';') > 0 ? pos.substring(pos.indexOf(';'), pos.length()):"";
	        	 
	        	 int sourceNumber = Integer.parseInt(sourceNumberS);
	        	 source = inventory.getSource(sourceNumber);
	         }
	         
	         // No pollutant is passed, so the panel's title has no pollutant part.
	         return new EmissionUnitPanel(this, (InventoryController)getTaskController().getController(), inventory, source,null);
	      }
	      catch (WeldalinException e)
	      {
	         // Load failures are printed and yield null instead of a panel.
	         e.printStackTrace();
	         return null;
	      }
	      catch (DaoException e)
	      {
	         e.printStackTrace();
	         return null;
	      }
	}
}
