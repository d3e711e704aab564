/*
 * Declares the controller for this calculation; it reads and replaces lists of FireProbability and
 * TaskProbability, where each call may throw DaoException, and returns the fire material
 * controller.
 */
package weldalin.firesafety.prill;

import weldalin.ecosafe.failure.CalcController;
import weldalin.firesafety.FireMaterialController;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface Gost047lController extends CalcController {
	public List<FireProbability> getFirePList() throws DaoException;
	public void setFirePList(List<FireProbability> list) throws DaoException;
	
	public List<TaskProbability> getTaskPList() throws DaoException;
	public void setTaskPList(List<TaskProbability> list) throws DaoException;
	
	public FireMaterialController getMaterialController();
}
