package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InventoryPanel extends InventoryShortPanel 
							implements ActionListener, TaskPanelListener, PropertyChangeListener {
	private static final Logger log = LoggerFactory.getLogger(InventoryPanel.class);
	protected int precision = 3;
	protected JRadioButtonMenuItem precisionModeProportion;
	private void showTransport() throws WeldalinException {
		int numFunc = 3400;
		// The function number is shifted by the period, or by 5 for a year inventory with period
		// 0. It is left unchanged when both the period and the year are 0.
		if (getTaskParams().getPeriod()>0)
			numFunc += getTaskParams().getPeriod();
		else if (getTaskParams().getYear()>0)
			numFunc += 5;
		showDll("vosduh", numFunc, false);
	}
	private void showNormativ() throws WeldalinException {
		int numFunc = 3050;
		if (getTaskParams().getPeriod()>0)
			numFunc += getTaskParams().getPeriod();
		else if (getTaskParams().getYear()>0)
			numFunc += 5;
		showDll("vosduh", numFunc);
	}
	private void showF2tp() throws WeldalinException {
		int numFunc = 3131;
		showDll("vosduh", numFunc);
	}
	private void showEmiss5Year() throws WeldalinException {
		int numFunc = 3141;
		showDll("vosduh", numFunc);
	}
	private void showPod1() throws WeldalinException {
		if (getCurrentSource()==null)
			return;
		// When the inventory has no year, the user's PDV year is used instead. If that is also 0,
		// the current calendar year is used.
		int y = getTaskParams().getYear();
		if (y==0) {
			y = getNatureUser().getPdvYear();
			if (y==0)
				y = Calendar.getInstance().get(Calendar.YEAR);
		}
		TaskParams newParams = new TaskParams(getTaskParams().getRegionCode(), y, getTaskParams().getPeriod(), getTaskParams().getNuCode());
		int numSource = getCurrentSource().getNumber();
		int numFunc = 3041;
		String params = "1;-;" + numSource + ";";
		// The period is mapped to a suffix number: a negative period gives 0, period 0 gives 5,
		// and quarters keep their own number. For example, quarter 2 appends 61 to the parameter
		// string.
		int k = getTaskParams().getPeriod();
		if (k<0) k = 0;
		else if (k==0) k = 5;
		params += 59+k;
		Window w = SwingUtilities.getWindowAncestor(this);
		waitCursor();
		try {
			getTaskView().getTaskShell().
					showDllTask("monit", newParams, numFunc, params, true);
		} finally {
			defaultCursor();
			w.requestFocusInWindow();
			w.setVisible(true);
		}
	}
	private void showPod2() throws WeldalinException {
		int numFunc = 3441;
		showDll("vosduh", numFunc);
	}
	private void showPod3() throws WeldalinException {
		int numFunc = 3031;
		showDll("vosduh", numFunc);
	}
	private void showMonit() throws WeldalinException {
		if (getCurrentSource()==null)
			return;
		int y = getTaskParams().getYear();
		if (y==0) {
			y = getNatureUser().getPdvYear();
			if (y==0)
				y = Calendar.getInstance().get(Calendar.YEAR);
		}
		TaskParams newParams = new TaskParams(getTaskParams().getRegionCode(), y, getTaskParams().getPeriod(), getTaskParams().getNuCode());
		int numSource = getCurrentSource().getNumber();
		int r = pollPanel.getPollTable().getSelectedRow();
		IPollutant poll = (r>=0 && r<getCurrentSource().getPollutants().size())?getCurrentSource().getPollutants().get(r):null;
		int code = (poll!=null)?poll.getCode():0;
		int numFunc = 53051;
		String params = "1;-;" + numSource + ";";
		// The pollutant code is appended only when a valid table row is selected. It is followed
		// directly by the period suffix.
		if (code>0)
			params += code;
		int k = getTaskParams().getPeriod();
		if (k<0) k = 0;
		else if (k==0) k = 5;
		params += 59+k;
		Window w = SwingUtilities.getWindowAncestor(this);
		waitCursor();
		try {
			// If the external task reports failure, the dialog is not shown and nothing is loaded.
			if (!getTaskView().getTaskShell().
					showDllTask("monit", newParams, numFunc, params, true))
				return;
			MonitDlg dlg;
			if (w instanceof Dialog)
				dlg = new MonitDlg((Dialog)w, getCurrentSource(), poll);
			else
				dlg = new MonitDlg((Frame)w, getCurrentSource(), poll);
			dlg.setVisible(true);
			if (dlg.isOk())
				loadFromMonit(dlg.isMaximum(), 
						dlg.isOneSource()?getCurrentSource().getNumber():0, 
						dlg.isOnePollutant()?poll.getCode():0);
		} finally {
			defaultCursor();
			// Focus and visibility go back to the owner window whether or not the external task
			// succeeded.
			w.requestFocusInWindow();
			w.setVisible(true);
		}
	}
	/**
	 * Values from monitoring are merged into sources that already exist in the inventory. Sources
	 * that are missing are skipped, pollutants that are missing are added, and existing pollutants
	 * only get new concentration and emission values.
	 */
	private void loadFromMonit(boolean maximum, int sourceCode, int pollCode) {
		try {
			Collection<EmissionSource> esList = getController_2(). getMonitController().
					getSourceList(getTaskParams(), sourceCode, pollCode, maximum);
			for (EmissionSource es : esList) {
				EmissionSource source = getInventory().getSource(es.getNumber());
				if (source==null) continue;
				for (PollutantES p : es.getPollutants()) {
					PollutantES poll = source.getPollutant(p.getCode());
					if (poll==null) {
						source.getPollutants().add(p);
					} else {
						poll.setConc(p.getConc());
						poll.setEmissionS(p.getEmissionS());
					}
				}
				source.setDirty();
			}
			getInventory().setDirty();
		} catch (DaoException e) {
			showError(e);
		} catch (ServiceLocatorException e) {
			showError(e);
		}
	}
	protected String getNuCode() {
		return getInventory().getNuCode();
	}
	
	/**
	 * При переносе данных по квартательным кадастрам с годового перечисляются все в одном методе
	 * 
	 * @throws WeldalinException
	 */
	protected void FillKvData() throws WeldalinException {
		// Unsaved edits are checked before the base and year inventories are read from storage.
		int year = getInventory().getYear();
		if (getInventory().isDirty())
			checkSave();
		Inventory yearInv = null;
		ProgressEvent evt = new ProgressEvent(this, "     Идет загрузка данных   ", 5, 0);
		fireStartProgress(evt);
		try {	// Загружаем годовой кадастр и удаляем все ПЗА
			Inventory baseInv = getController_2().getInventory(year, -1, getNuCode(), 
					getInventory().getRegion());
			yearInv = getController_2().getInventory(year, 0, getNuCode(), 
					baseInv.getRegion());
			// The target inventories are emptied first so that running the transfer again replaces
			// the data instead of adding to it.
			if (yearInv.getSources()!=null)
				while (yearInv.getSources().size()>0)
					yearInv.deleteSource(0);
			for (EmissionSource es : baseInv.getSources()) {
				EmissionSource newEs = es.clone(false);
				log.debug(" Клонирование источника из базовой инвентаризации " +newEs.getName());
				yearInv.addSource(newEs);
			}
			// The year copy is saved with the full base values before any quarter is subtracted
			// from it.
			getController_2().update(yearInv);
			// Quarters 1 to 3 each take a share ki of the base figures, and that share is
			// subtracted from the year copy. Whatever is left in the year copy becomes quarter 4,
			// so the four quarters always add up to the base values.
			for (int period=1; period<4; period++) {
				evt = new ProgressEvent(this, "     формирование "+period+" квартала    ", 5, period);
				fireStartProgress(evt);
				Inventory newInv = null;
					newInv = getController_2().getInventory(year, period, getNuCode(), 
							baseInv.getRegion());
					if (newInv.getSources()!=null)
						while (newInv.getSources().size()>0)
							newInv.deleteSource(0);
					// An equal quarter share is the default. In precision mode the share comes
					// from the quarter's start and end dates within the year, so quarters of
					// different length get different shares.
					Double ki = 0.25;
					if (precisionModeProportion.isSelected()) {	// если расчет с точностью
						Date quartBegin  = Utilities.getStartDateQuarter(period, year);
						Date quartEnd = Utilities.getEndDateQuarter(period, year);
						ki = Utilities.getPeriodCalc(quartBegin, quartEnd, year, 5);
					}
					for (EmissionSource es : baseInv.getSources()) {
						EmissionSource recalcEs = yearInv.getSource(es.getNumber());
						EmissionSource newEs = es.clone(false);
						// Hours are truncated to int, so rounding loss goes to quarter 4. For
						// example, 1001 base hours with ki 0.25 gives 250 for each of quarters 1
						// to 3, and 1001 - 750 = 251 for quarter 4.
						newEs.setHours((int)(es.getHours() * ki));
						recalcEs.setHours(recalcEs.getHours() - newEs.getHours());
						for (PollutantES p : newEs.getPollutants()) {
							PollutantES recalcP = recalcEs.getPollutant(p.getCode());
							// Pollutant 703 keeps its unrounded share. Every other pollutant is
							// rounded to the precision number of digits before it is subtracted,
							// so quarter 4 absorbs the rounding difference.
							if (p.getCode()!=703) {
								p.setEmissionY(Utilities.round(p.getEmissionY()*ki, precision));
								p.setPdvY(Utilities.round(p.getPdvY()*ki, precision));
							} else {
								p.setEmissionY(p.getEmissionY() * ki);
								p.setPdvY(p.getPdvY() * ki);
							}
							recalcP.setEmissionY(recalcP.getEmissionY() - p.getEmissionY());
							recalcP.setPdvY(recalcP.getPdvY() - p.getPdvY());
						}
						for (EmissionUnit eu : newEs.getEmissions()) {
							EmissionUnit recalcEu = null;
							for (EmissionUnit item : recalcEs.getEmissions()) {
								// This finds the year copy's emission unit that comes from the
								// same parent as the cloned unit.
								if (item.getParentId()==eu.getParentId()) {
									recalcEu = item;
									break;
								}
							}
							for (IPollutantAir p : eu.getPollutants()) {
								IPollutantAir recalcP = recalcEu.getPollutant(p.getCode());
								if (p.getCode()!=703)
									p.setEmissionY(Utilities.round(p.getEmissionY()*ki, precision));
								else
									p.setEmissionY(p.getEmissionY() * ki);
								recalcP.setEmissionY(recalcP.getEmissionY() - p.getEmissionY());
							}
						}
						newInv.addSource(newEs);
					}
					getController_2().update(newInv);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		// The year copy is saved again as period 4. Every source and unit is marked dirty so that
		// the remainders are written in full.
		try {
			evt = new ProgressEvent(this, "     формирование 4 квартала    ", 5, 4);
			fireStartProgress(evt);
			((InventoryDetails)yearInv).setPeriod(4);
			for (EmissionSource es: yearInv.getSources()) {
				for (EmissionUnit eu : es.getEmissions())
					eu.setDirty();
				es.setDirty();
			}
			getController_2().update(yearInv);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		fireFinishProgress(new ProgressEvent(this));
	}
	
	/**
	 * Перенос всех данных в кадастры.
	 * 
	 * @throws WeldalinException
	 */
	protected void FillYearPeriod() throws WeldalinException {
		waitCursor();
		try {
			FillKvData();
			reloadInventory(params);
		} finally {
			defaultCursor();
		}
		getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
	}
	protected void copyFromSelectPeriod(boolean zeroEmission) throws WeldalinException {
		copyFromSelectPeriod(zeroEmission, false);
	}
	protected void copyFromSelectPeriod(boolean zeroEmission, boolean selectSource) throws WeldalinException {
		int year = getInventory().getYear();
		int n = getInventory().getPeriod();
		List<String> periodStr = new ArrayList<String>();
		if (getInventory().getYear()!=0)
			periodStr.add("проектный");
		if (getInventory().getYear()!=0 && getInventory().getPeriod()!=-1)
			periodStr.add("базовый");
		if (getInventory().getYear()!=0 && getInventory().getPeriod()==-1)
			periodStr.add("прошлый год");
		// Only the quarters before the current one are offered as sources.
		for (int i=1; i<n; i++)
			periodStr.add(i + " квартал");
		String initPeriod = (String)JOptionPane.showInputDialog(this,
				"Выберите исходный период",
				"Выбор источника", JOptionPane.PLAIN_MESSAGE,
				null, periodStr.toArray(), 0);
		if (initPeriod==null) return;
		int index = periodStr.indexOf(initPeriod);
		int res = 0;
		if ("проектный".equals(initPeriod))
			res = copyToPeriod(zeroEmission, 0, -1, selectSource);
		else if ("базовый".equals(initPeriod))
			res = copyToPeriod(zeroEmission, year, -1, selectSource);
		else if ("прошлый год".equals(initPeriod))
			res = copyToPeriod(zeroEmission, year-1, -1, selectSource);
		else {
			// A quarter choice is recognised by its leading digit, for example "2 квартал" gives
			// 2.
			String kvs = initPeriod.substring(0,1);
			int kv = Integer.parseInt(kvs);
			res = copyToPeriod(zeroEmission, year, kv, selectSource);
		}
		getSourcesPanel().setInventory(getInventory());
		// The success message appears only when the copy returns 1, but the inventory is marked
		// dirty in every case.
		if (res==1)
			getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
		getInventory().setDirty();
	}
	protected void copyFromAnotherPeriod(boolean zeroEmission) throws WeldalinException {
		waitCursor();
		try {
			int year = getInventory().getYear();
			int period = -1;
			
			if (getInventory().getPeriod()<0) {
				int[] years;
				try {
					years = getController_2().getYears(getNuCode(), new String[]{getInventory().getRegion()}, false);
				} catch (DaoException e) {
					throw new WeldalinException(e);
				}
				int n = years.length;
				if (n==0)
					throw new UserException("Нет исходных данных для копирования");
				// The current year is not counted among the sources. A stored SP standard adds one
				// more choice.
				for (int y : years)
					if (y==getInventory().getYear()) {
						n--;
						break;
					}
				boolean normExists = false;
				if (year>0)
					try {
						normExists = getController_2().normSPExists(getNuCode(), getInventory().getYear());
					} catch (DaoException e) {
						e.printStackTrace();
					}
				if (normExists)
					n++;
				List<String> yearList = new ArrayList<String>();
				String initYear = null;
				for (int y : years)
					if (y!=getInventory().getYear()) {
						if (y==0) {
							yearList.add("Проектный");
							if (normExists)
								yearList.add("Нормативы на СП");
						} else {
							yearList.add(y + " базовый");
							yearList.add(y + " отчетный");
						}
						// The latest year that is earlier than the current one becomes the
						// preselected choice.
						if (getInventory().getYear()>y)
							initYear = ""+y;
					}
				initYear = (String)JOptionPane.showInputDialog(this,
						"Выберите исходный год",
						"Выбор года", JOptionPane.PLAIN_MESSAGE,
						null, yearList.toArray(), initYear);
				if (initYear==null) return;
				if ("Проектный".equals(initYear))
					year = 0;
				else if ("Нормативы на СП".equals(initYear))
					year = -1;
				else {
					// A year entry starts with a four-digit year followed by one space, then
					// either the base or the reporting label. The base label maps to period -1 and
					// the reporting label maps to period 0.
					year = Integer.parseInt(initYear.substring(0,4));
					String periodStr = initYear.substring(5, initYear.length());
					period = periodStr.equals("базовый")?-1:0;
				}
			}
			// A quarter is filled from the quarter before it, and quarter 1 is filled from the
			// base inventory. A year inventory with period 0 is built from the sum of its periods,
			// and a base inventory is copied from the chosen year.
			if (getInventory().getPeriod()>1) {
				period = getInventory().getPeriod()-1;
				copyToPeriod(zeroEmission, year, period);
			} else if (getInventory().getPeriod()==1)
				copyToPeriod(zeroEmission, year, -1);
			else if (getInventory().getPeriod()==0)
				copySumPeriods(zeroEmission, year);
			else
				copyToYear(zeroEmission, year, period);
			getSourcesPanel().setInventory(getInventory());
			getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
			getInventory().setDirty();
		} finally {
			defaultCursor();
		}
	}
	protected void copyToYear(boolean zeroEmission, int year) throws WeldalinException {
		// The base period, -1, is used by default.
		copyToYear(zeroEmission, year, -1);
	}
}
