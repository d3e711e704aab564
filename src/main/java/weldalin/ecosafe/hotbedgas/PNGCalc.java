/*
 * A leaf of the PNGModelLine tree that binds one methodics task and its header to stored gas
 * values. setMet(task) resolves the task view and finds the header by metId, or creates one for
 * the nature user. It then builds the calculation panel, copies each pollutant's yearly emission
 * into the inherited zv map and marks the GAS_LIST codes as calculated. The other setMet overloads
 * set metId and locate a task before they delegate to it. Most getters need taskView or taskPanel
 * to be set, and otherwise return null, an empty list, "" or 0.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.TaskController;
import weldalin.common.air.IPollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;
import weldalin.ecosafe.hotbedgas.request.HotbedGasCalcControllerBean;

import and.dbcomp.dao.DaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PNGCalc extends PNGModelLine  {

	/**
	 * Single-element array holding the CO2 code taken from PG_ZV.
	 */
	public final static int[] CODES = { PG_ZV.PG_CO2.getCode() };
	/**
	 * Id of the methodics header; 0 means none yet. setMet(task) loads a header only when the id
	 * is above 0, while getCalcPanel loads one for any nonzero id.
	 */
	private long metId=0;
	private AbstractPNGMethodicsTask met;

	private PNGTaskView taskView;
	private IMethodicsHeader header;
	private INatureUser nu;
	private MethodicsTaskPanel taskPanel;
	private HotbedGasCalcController hotbedGasController;
	
	public PNGCalc() {
	}
	
	public PNGCalc(PNGModelLine object) {
		setParent(object);
	}

	public AbstractPNGMethodicsTask getMet() {
		return met;
	}
	
	/**
	 * Made lazily for this calculation's list of methodics, not through the service locator: held
	 * there, the server's JPA bean would join the nature users' dependences, and its deletion (of
	 * HotbedGasEntity, which has no table in this database) would fail every nature user's deletion.
	 */
	public HotbedGasCalcController getHotbedGasController() {
		if (hotbedGasController==null) {
			hotbedGasController = new HotbedGasCalcControllerBean();
		}
		return hotbedGasController;
	}
	
	/**
	 * Does nothing until setMet has stored a task, and expects taskPanel to have been built by
	 * then.
	 */
	public void updateMet() {
		if (met!=null) {
			if (taskPanel.getMethodics()!=null) {
				for(IPollutantAir poll : taskPanel.getMethodics().getPollutants()) 
					setZV(poll.getCode(), poll.getEmissionY());
				AbstractPGMethodics methodics = (AbstractPGMethodics) taskPanel.getMethodics();
				// Each call appends the GAS_LIST codes to calcZV again; isCalcZV only tests
				// presence, so the repeats do not change its answers.
				addCalcZV(AbstractPGMethodics.GAS_LIST);
			}
		}
	}
	
	public void setMet(AbstractPNGMethodicsTask met) {
		this.met=met;
		try {
			
			taskView=(PNGTaskView)AbstractTaskView.getTaskView(met);
			try {
			
			// With no stored id, or no header found for it, a new header is made for the task
			// shell's nature user, titled by the task view and numbered with the shell's year. Its
			// id is written back to metId so later calls reuse it.
			if (getMetId()>0)
				header=getDAO().findMethodicsHeader(getMetId());
			if (header==null) {
				nu=taskView.getTaskShell().getNatureUser();
				header=getDAO().createMethodicsHeader(nu.getId(),getDAO().getCodeMethodics(),taskView.getTitle());
				header.setSourceName("Расчет парниковых газов");
				header.setSourceNumber(taskView.getTaskShell().getYear());
				setMetId(header.getID());
			}
				// The panel can only be built here, after the header is known, because
				// getCalcTaskView takes the header.
				CalcTaskView mTask = (CalcTaskView) taskView.getCalcTaskView(header);
				taskPanel=(MethodicsTaskPanel)mTask.getPanel();
			if (taskPanel.getMethodics()!=null) {
				for(IPollutantAir poll : taskPanel.getMethodics().getPollutants()) 
					setZV(poll.getCode(), poll.getEmissionY());
					AbstractPGMethodics methodics = (AbstractPGMethodics) taskPanel.getMethodics();
					addCalcZV(AbstractPGMethodics.GAS_LIST);
			}
			} catch (DaoException e) {
				// Failures are only printed; met, taskView and any header already assigned keep
				// their values.
				e.printStackTrace();
			}
			
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ind is the key into the controller's full task map, and id is stored first so that
	 * setMet(task) loads that existing header. If no task has that key, only metId changes.
	 */
	public void setMet(long ind, long id) {
		metId=id;
		Map<Integer, TaskController> list=getHotbedGasController().getFullMetList();
		TaskController ctask = list.get((int) ind);
		if(ctask!=null) {
			AbstractPNGMethodicsTask met = (AbstractPNGMethodicsTask) ctask;
			setMet(met);
		}
	}
	
	/**
	 * The task comes from the parent: a PNGTitle parent yields its metTask, while a PNGFolder
	 * yields null, so only metId is set. A parent must already be set.
	 */
	public void setMet(Long item) {
		metId=item;
		AbstractPNGMethodicsTask met = getParent().getMet();
		if(met!=null)
			setMet(met);
	}
	
	public void setMet(AbstractPNGMethodicsTask met, Long item) {
		metId=item;
		if(met!=null)
			setMet(met);
	}
	
	/**
	 * An explicitly set user wins; otherwise the user comes from the task shell.
	 */
	public INatureUser getNu() {
		if (nu!=null) 
			return nu;
		else if (taskView!=null)
			return taskView.getTaskShell().getNatureUser();
		else return null;
	}

	public void setNu(INatureUser nu) {
		this.nu = nu;
	}
	
	/**
	 * The DAO is the task view's controller, so getCalcPanel's lookups need setMet to have set
	 * taskView first.
	 */
	public IMethodicsDAO getDAO() {
		if (taskView!=null)
			return (IMethodicsDAO) taskView.getController();
		else return null;
	}
	
	public int getMetInd() {
		if (met!=null)
			return met.getNumber();
		else return 0;
	}
	public void setMetId(long id) {
		metId=id;
	}
	
	public long getMetId() {
		return metId;
	}
	
	public IMethodics getMethodics() {
		if (taskPanel!=null)
			return taskPanel.getMethodics();
		else return null;
	}
	
	public List<IPollutantAir> getPollutantList(){
		if (getMethodics()!=null)
			return getMethodics().getPollutants();
		else return new ArrayList<IPollutantAir>(); 
	}
	
	public IPollutantAir getPollutant(int code) {
		if (getMethodics()!=null)
			return getMethodics().getPollutant(code);
		else	return (IPollutantAir) DustPollutants.getPollutant(code);
	}
	
	/**
	 * Builds the panel lazily through createCalcPanel; unlike setMet it fills no zv values. After
	 * a failure it returns null and tries again on the next call.
	 */
	public MethodicsTaskPanel getCalcPanel() {
		if (taskPanel==null) {
			try {
				// This local header hides the field, so getName still shows only the header set by
				// setMet.
				IMethodicsHeader header;
				if (getMetId()!=0) 
					header=getDAO().findMethodicsHeader(getMetId());
				else {
					header=getDAO().createMethodicsHeader(getNu().getId(),getDAO().getCodeMethodics(),taskView.getTitle());
					metId=header.getID();
				}
				
				CalcTaskView mTask = (CalcTaskView) taskView.getCalcTaskView(header);
				
				taskPanel=(MethodicsTaskPanel)taskView.createCalcPanel(mTask);
				
			} catch (WeldalinException | DaoException e) {
				e.printStackTrace();
			}
		}
		return taskPanel;
	}
	
	public double getEmission(int code) {
		if (getPollutant(code)!=null)
			return getPollutant(code).getEmissionY();
		else return 0;
	}
	
	public String getTitle() {
		if (getMet()!=null)
			return getMet().getTitle();
		else return "";
	}
	
	public double getECO2() {
		if (getMethodics()==null)
			return 0;
		// Assumes the methodics is an AbstractPGMethodics.
		double data = ((AbstractPGMethodics) getMethodics()).getEcoCO2().doubleValue();
		
		return data;
	}
	
	public double getLECO2() {
		return 0;
	}
	
	public String toString() {
		return getName();
	}

	/**
	 * For example, source name "S", calc number 3 and name "N" give "S / 3 N"; with no header the
	 * result is "".
	 */
	@Override
	public String getName() {
		if (header==null) {
			return "";
		}
		else 
			return header.getSourceName()+" / "+header.getCalcNumber()+" "+header.getName();
	}

	/**
	 * As a leaf it ignores added or removed children, never expands and reports a calculation
	 * count of 0.
	 */
	@Override
	public void addMetListItem(PNGModelLine item) {
	}
	@Override
	public void deleteMetListItem(PNGModelLine item) {
	}

	@Override
	public boolean isExpand() {
		return false;
	}

	@Override
	public int getPNGCalcCount() {
		return 0;
	}

}
