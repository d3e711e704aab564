package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.air.IPollutantAir;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.air.reports.NegativImpact;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

public class InventoryPanel extends InventoryShortPanel
implements ActionListener, TaskPanelListener, PropertyChangeListener {

	protected int precision = 3;
	protected JRadioButtonMenuItem precisionModeProportion;
	protected PermissionListPanel permPanel;

	/**
	 * Replaces all sources with copies from another inventory: year -1 loads via
	 * getInventoryForSP, year 0 via getInventoryPerspective, any other value loads that year
	 * directly.
	 */
	protected void copyToYear(boolean zeroEmission, int year, int period) throws WeldalinException {
		Inventory another = null;
		try {
			if (year == -1)
				another = getController_2().getInventoryForSP(getInventory().getYear(), period, getNuCode(), getInventory().getRegion());
			else if (year == 0)
				another = getController_2().getInventoryPerspective(getInventory().getYear(), period, getNuCode(), getInventory().getRegion());
			else
				another = getController_2().getInventory(year, period, getNuCode(), getInventory().getRegion());
			if (getInventory().getSources() != null) {
				while (getInventory().getSources().size() > 0)
					getInventory().deleteSource(0);
			}
			for (EmissionSource es : another.getSources()) {
				// Emission units and gas cleaning are loaded lazily; fetch them here so the clone
				// carries them.
				if (es.getEmissions() == null) {
					es.setEmissions(getController_2().getEmissionUnitsList(another, es));
				}
				if (es.getGasCleaningList() == null) {
					es.setGasCleaningList(getController_2().getGasCleaningList(
							another.getYear(),
							another.getPeriod(),
							another.getNuCode(),
							es.getNumber()));
				}
				EmissionSource newEs = es.clone();
				// Copied units lose their id and methodics link; units computed by methodics
				// become manual while keeping the methodics name for display.
				for (EmissionUnit eu : newEs.getEmissions()) {
					eu.setId(0);
					String methodicName = eu.getMethodicsName(); 
					eu.setMethodicsId(0);
					if (eu.getCalcKind() == CalcKind.methodics)
						eu.setCalcKind(CalcKind.manual);
					eu.setMethodicsName(methodicName);
				}
				// Zero mode keeps the source structure but clears emission and concentration
				// values on both the source and its units.
				if (zeroEmission) {
					for (PollutantES p : newEs.getPollutants()) {
						p.setEmissionS(0.);
						p.setEmissionY(0.);
						p.setConc(0.);
					}
					for (EmissionUnit eu : newEs.getEmissions()) {
						for (IPollutantAir p : eu.getPollutants()) {
							p.setEmissionS(0.);
							p.setEmissionY(0.);
							p.setConc(0.);
						}
					}
				}
				getInventory().addSource(newEs);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	protected void copyToPeriod(boolean zeroEmission, int year, int period) throws WeldalinException {
		copyToPeriod(zeroEmission, year, period, false);
	}

	protected int copyToPeriod(boolean zeroEmission, int year, int period,
			boolean selectSources) throws WeldalinException {
		Inventory another = null;
		int res = 0;
		try {
			if (year == 0) {
				another = getController_2().getInventory(year, period, getNuCode(), getInventory().getRegion());
				// For year 0 the first lookup only supplies the start year; period becomes the
				// offset of the current task year from it, minus one, and the real lookup below
				// uses that period.
				period = params.getYear() - another.getStartYear() - 1; 
			}
			another = getController_2().getInventory(year, period, getNuCode(), getInventory().getRegion());
			// In selection mode the current sources are kept and the chosen ones are added to
			// them.
			if (getInventory().getSources() != null && !selectSources) {
				while (getInventory().getSources().size() > 0)
					getInventory().deleteSource(0);
			}
			// Default share of a year taken as one quarter; replaced by the computed share of the
			// quarter when proportional mode is selected and both quarter dates exist.
			Double ki = 0.25;
			if (precisionModeProportion.isSelected()) {
				Date quartBegin = Utilities.getStartDateQuarter(period, year); 
				Date quartEnd = Utilities.getEndDateQuarter(period, year);
				if (quartBegin != null && quartEnd != null) {
					ki = Utilities.getPeriodCalc(quartBegin, quartEnd, year, 5);
				}
			}

			List<EmissionSource> selList = null;
			if (selectSources) {
				// Keyed by source number, so a later duplicate number in the other inventory
				// replaces an earlier one; sources already present here are removed so only
				// missing ones are offered.
				Map<Integer, EmissionSource> sourcesMap = new HashMap<Integer, EmissionSource>(); 
				for (EmissionSource es : another.getSources()) {
					sourcesMap.put(es.getNumber(), es);
				}
				for (EmissionSource es : getInventory().getSources()) {
					sourcesMap.remove(es.getNumber());
				}
				List<EmissionSource> sourcesList = new ArrayList<EmissionSource>();
				sourcesList.addAll(sourcesMap.values());
				selList = selectSources(sourcesList);
			}
			else {
				selList = another.getSources();
			}
			if (selList != null) {
				for (EmissionSource es : selList) {
					// Clearing cached emissions and gas cleaning before clone keeps the copy from
					// sharing them; emission units are then reloaded fresh from the source
					// inventory.
					es.setEmissions(null);
					es.setGasCleaningList(null);
					EmissionSource newEs = es.clone();
					newEs.setEmissions(getController_2().getEmissionUnitsList(another, es));
					// Copying from a whole-year source (period below 1) into a quarterly inventory
					// scales hours by ki, e.g. 8000 hours at 0.25 becomes 2000; the int cast drops
					// the fraction.
					if ((period < 1) && (getInventory().getPeriod() > 0))
						newEs.setHours((int)(newEs.getHours() * ki));
					if (zeroEmission) {
						for (PollutantES p : newEs.getPollutants()) {
							p.setEmissionS(0.);
							p.setEmissionY(0.);
							p.setPdvS(0.);
							p.setPdvY(0.);
							p.setConc(0.);
						}
						for (EmissionUnit eu : newEs.getEmissions()) {
							for (IPollutantAir p : eu.getPollutants()) {
								p.setEmissionS(0.);
								p.setEmissionY(0.);
								p.setConc(0.);
							}
						}
					}
					else if ((period < 1) && (getInventory().getPeriod() > 0)) {
						for (PollutantES p : newEs.getPollutants()) {
							// Code 703 is scaled without rounding; every other pollutant is
							// rounded to precision digits after scaling.
							if (p.getCode() != 703) {
								p.setEmissionY(Utilities.round(p.getEmissionY() * ki, precision));
								p.setPdvY(Utilities.round(p.getPdvY() * ki, precision));
							}
							else {
								p.setEmissionY(p.getEmissionY() * ki);
								p.setPdvY(p.getPdvY() * ki);
							}
						}
						for (EmissionUnit eu : newEs.getEmissions()) {
							for (IPollutantAir p : eu.getPollutants()) {
								if (p.getCode() != 703)
									p.setEmissionY(Utilities.round(p.getEmissionY() * ki, precision));
								else 
									p.setEmissionY(p.getEmissionY() * ki);
							}
						}
					}
					// Marks every copied unit as not new and dirty so the following save writes it
					// for this inventory.
					for (EmissionUnit eu : newEs.getEmissions()) {
						eu.resetNew();
						eu.setDirty();
					}
					getInventory().addSource(newEs);
					// Result codes: 0 nothing copied, including a cancelled selection or empty
					// list; 1 at least one source copied; 2 is set only just before the exception
					// is thrown, so callers never receive it.
					res = 1;
				}
			}
		} catch (DaoException e) {
			res = 2;
			throw new WeldalinException(e);
		}
		updateChildPanel();
		return res;
	}

	/**
	 * Returns the sources chosen in a modal dialog, or null when it is not confirmed.
	 */
	protected List<EmissionSource> selectSources(List<EmissionSource> list) {
		Window w = SwingUtilities.getWindowAncestor(this);
		EmissionSourceDlg dlg = null;
		// The dialog needs an owner; any ancestor that is not a Dialog is cast to Frame.
		if (w instanceof Dialog)
			dlg = new EmissionSourceDlg((Dialog)w, list);
		else
			dlg = new EmissionSourceDlg((Frame)w, list);
		dlg.setVisible(true);
		if (dlg.isOk()) {
			return dlg.getSelectedList();
		}
		return null;
	}

	/**
	 * Rebuilds this inventory as the sum of quarters 1 to 4 of the given year.
	 */
	protected void copySumPeriods(boolean zeroEmission, int year) throws WeldalinException {
		if (getInventory().getSources() != null) {
			while (getInventory().getSources().size() > 0)
				getInventory().deleteSource(0);
		}
		try {
			for (int period = 1; period <= 4; period++) {
				Inventory another = getController_2().getInventory(year, period, getNuCode(), getInventory().getRegion());
				addInventory(another, zeroEmission);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Merges one quarter into this inventory: sources matched by number add hours and yearly
	 * emission, while per-second emission and concentration become the average of the running
	 * value and the new one, so with more than two quarters earlier quarters weigh less.
	 */
	private void addInventory(Inventory another, boolean zeroEmission) throws DaoException {
		for (EmissionSource es : another.getSources()) {
			EmissionSource newEs = getInventory().getSource(es.getNumber());
			if (newEs != null) {
				if (es.getEmissions() == null) {
					es.setEmissions(getController_2().getEmissionUnitsList(another, es));
				}
				newEs.setHours(newEs.getHours() + es.getHours());
				for (PollutantES p : es.getPollutants()) {
					PollutantES newPoll = newEs.getPollutant(p.getCode());
					// A pollutant not yet present is added as the same object, not a copy.
					if (newPoll == null)
						newEs.getPollutants().add(p);
					else {
						newPoll.setEmissionY(newPoll.getEmissionY() + p.getEmissionY());
						newPoll.setEmissionS((newPoll.getEmissionS() + p.getEmissionS()) / 2.);
						newPoll.setConc((newPoll.getConc() + p.getConc()) / 2.);
					}
				}
				for (EmissionUnit eu : es.getEmissions()) {
					for (IPollutantAir p : eu.getPollutants()) {
						// Units are matched by equality within the existing source; a unit with no
						// match is skipped.
						int i = newEs.getEmissions().indexOf(eu);
						if (i >= 0) {
							EmissionUnit newEu = newEs.getEmissions().get(i);
							IPollutantAir newPoll = newEu.getPollutant(p.getCode());
							if (newPoll == null)
								newEu.getPollutants().add(p);
							else {
								newPoll.setEmissionY(newPoll.getEmissionY() + p.getEmissionY());
								newPoll.setEmissionS((newPoll.getEmissionS() + p.getEmissionS()) / 2.);
								newPoll.setConc((newPoll.getConc() + p.getConc()) / 2.);
							}
						}
					}
				}
			}
			else {
				es.setGasCleaningList(null);
				es.setEmissions(null);
				newEs = es.clone();
				newEs.setEmissions(getController_2().getEmissionUnitsList(another, es));
				getInventory().getSources().add(newEs);
			}
			if (zeroEmission) {
				for (PollutantES p : newEs.getPollutants()) {
					p.setEmissionS(0.);
					p.setEmissionY(0.);
					p.setConc(0.);
				}
				for (EmissionUnit eu : newEs.getEmissions()) {
					for (IPollutantAir p : eu.getPollutants()) {
						p.setEmissionS(0.);
						p.setEmissionY(0.);
						p.setConc(0.);
					}
				}
			}
			for (EmissionUnit eu : newEs.getEmissions()) {
				eu.resetNew();
				eu.setDirty();
			}
			// The source is added again after merging or appending.
			getInventory().addSource(newEs);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("gas_cleaning".equals(e.getActionCommand())) {
			try {
				showGasCleaning();
			}
			catch (DaoException e1) {
				showError(e1);
			}
		}
		else if ("diagram".equals(e.getActionCommand())) {
			showDiagramMenu();
		}
		else if ("permission".equals(e.getActionCommand())) {
			showPermissions();
		}
		else if ("print_title".equals(e.getActionCommand())) {
			printTitlePage();
		}
		else if ("print1".equals(e.getActionCommand())) {
			print1Page();
		}
		else if ("print2".equals(e.getActionCommand())) {
			print2Page();
		}
		else if ("printSources".equals(e.getActionCommand())) {
			printSourcesPage();
		}
		else if ("print3".equals(e.getActionCommand())) {
			print3Page("b303i.jdbr");
		}
		else if ("print4".equals(e.getActionCommand())) {
			print4Page("b304i.jdbr");
		}
		else if ("print5".equals(e.getActionCommand())) {
			print5Page();
		}
		else if ("print21".equals(e.getActionCommand())) {
			print21Page();
		}
		else if ("print22".equals(e.getActionCommand())) {
			print22Page();
		}
		else if ("print23".equals(e.getActionCommand())) {
			print23Page();
		}
		else if ("printNS61".equals(e.getActionCommand())) {
			printNS61Page();
		}
		else if ("printNS63".equals(e.getActionCommand())) {
			printNS63Page();
		}
		else if ("printNS21".equals(e.getActionCommand())) {
			printNS21Page();
		}
		else if ("print352_1.1".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_11Page());
		}
		else if ("print352_1.2".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_12Page());
		}
		else if ("print352_1.3".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_13Page());
		}
		else if ("print352_2.1".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_21Page());
		}
		else if ("print352_3.1".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_31Page());
		}
		else if ("print352_3.2".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_32Page());
		}
		else if ("print352_3.3".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_33Page());
		}
		else if ("print352_3.4".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_34Page());
		}
		else if ("print352_3.5".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_35Page());
		}
		else if ("print352_3.6".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_36Page());
		}
		else if ("print352_3.7".equals(e.getActionCommand())) {
			printForm(getInventoryPrint().get352_37Page());
		}
		else if ("print4_1".equals(e.getActionCommand())) {
			print41Page();
		}
		else if ("print6_3".equals(e.getActionCommand())) {
			print63Page();
		}
		else if ("print6_4".equals(e.getActionCommand())) {
			print3Page("table6_4.jdbr");
		}
		else if ("print6_5".equals(e.getActionCommand())) {
			print4Page("table6_5.jdbr");
		}
		else if ("negativReport".equals(e.getActionCommand())) {
			printNegativReportPage();
		}
		else if ("diagram1".equals(e.getActionCommand())) {
			showDiagram1();
		}
		else if ("diagram2".equals(e.getActionCommand())) {
			showDiagram2();
		}
		else if ("show_monit".equals(e.getActionCommand())) {
			try {
				showMonit();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("show_pod1".equals(e.getActionCommand())) {
			try {
				showPod1();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("show_pod2".equals(e.getActionCommand())) {
			try {
				showPod2();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("show_pod3".equals(e.getActionCommand())) {
			try {
				showPod3();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("select_workshop".equals(e.getActionCommand())) {
			getSourcesPanel().selectWorkshop(currentSource);
		}
		else if ("f2tp".equals(e.getActionCommand())) {
			try {
				showF2tp();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("emiss5year".equals(e.getActionCommand())) {
			try {
				showEmiss5Year();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("copy_full".equals(e.getActionCommand())) {
			try {
				getSourcesPanel().copySourceFull();
			} catch (DaoException e1) {
				showError(e1);
			}
		}
		else if ("copy_period".equals(e.getActionCommand())) {
			try {
				copyFromAnotherPeriod(false);
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("copy_select_source_sel_period".equals(e.getActionCommand())) {
			try {
				copyFromSelectPeriod(false, true);
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("copy_sel_period".equals(e.getActionCommand())) {
			try {
				copyFromSelectPeriod(false);
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("copy0_period".equals(e.getActionCommand())) {
			try {
				copyFromAnotherPeriod(true);
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("emissionmode".equals(e.getActionCommand())) {
			try {
				showEmissionModes();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("workshopmode".equals(e.getActionCommand())) {
			try {
				showWorkshopModes();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("calc_sedFactor".equals(e.getActionCommand())) {
			recalcSedFactor();
		}
		else if ("show_idpanel".equals(e.getActionCommand())) {
			showIdPanel();
		}
		else if ("fill_year".equals(e.getActionCommand())) {
			try {
				FillYearPeriod();
			}
			catch (WeldalinException e1) {
				showError(e1);
			}
		}
		else if ("printControls".equals(e.getActionCommand())) {
			printControlList();
		}
		else if ("fill_control_period_project".equals(e.getActionCommand())) {
			fillControlPeriod(true);
		}
		else if ("fill_control_period_base".equals(e.getActionCommand())) {
			fillControlPeriod(false);
		}
		else if ("copy_sources".equals(e.getActionCommand())) {
			copySources();
		}
		else if ("fillYears1".equals(e.getActionCommand())) {
			fillReportYears(1);
		}
		else if ("fillYears2".equals(e.getActionCommand())) {
			fillReportYears(2);
		}
		else if ("fillYears3".equals(e.getActionCommand())) {
			fillReportYears(3);
		}
		else
			super.actionPerformed(e);
	}

	private void copySources() {
		Window owner = SwingUtilities.getWindowAncestor(this);
		CopySourceDlg dlg = null;
		if (owner instanceof Dialog)
			dlg = new CopySourceDlg((Dialog)owner, getInventory());
		else 
			dlg = new CopySourceDlg((Frame)owner, getInventory());
		dlg.setVisible(true);
	}

	protected void showPermissions() {
		try {
			// The permission window is created once; later calls only show the existing window
			// again.
			if (permPanel == null) {
				permPanel = new PermissionListPanel(getTaskView(),
						getController_2().getPermissionController(), false, false, isEditable(),
						inventory);
				permPanel.addTaskPanelListener(this);

				permPanel.addPropertyChangeListener("Inventory", this);
				JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			}
			else {
				Window w = SwingUtilities.getWindowAncestor(permPanel);
				w.setVisible(true);
			}
		}
		catch (Exception e1) {
			showError(e1);
		}
	}
	
	protected void printNegativReportPage() {
		NegativImpact report = new NegativImpact();
		report.setParam(getTaskParams());
		List<String> nuCodes = new ArrayList<String>();
		nuCodes.add(getInventory().getNuCode());
		report.getReport(report.getProjectReportData_Year(nuCodes), true);
	}

	/**
	 * Kind 1 starts from year index -1 into periods 0 onward, kind 2 from the current period into
	 * -1 onward, kind 3 from the current period into the following periods; the last project year
	 * is excluded by the loop bound.
	 */
	protected void fillReportYears(int kind) {
		int initYear, year1, year2; 
		if (kind == 1) {
			initYear = -1;
			year1 = 0;
			year2 =	getInventory().getProjectLength() - 1;
		}
		else if (kind == 2) {
			initYear = getInventory().getPeriod();
			year1 = -1;
			year2 =	getInventory().getProjectLength() - 1;
		}
		else {
			initYear = getInventory().getPeriod();
			year1 =	getInventory().getPeriod() + 1;
			year2 =	getInventory().getProjectLength() - 1;
		}
		try {
			int year = getInventory().getYear();
			Inventory initInv = getController_2().getInventoryWithNorm(0, initYear, getNuCode(), getInventory().getRegion());
			for (int period = year1; period < year2; period++) {
				// The starting period is never overwritten with its own data.
				if (period != initYear) {
					Inventory newInv = 
						getController_2().getInventory(year, period, getNuCode(), getInventory().getRegion());
					if (newInv.getSources() != null) {
						while (newInv.getSources().size() > 0)
							newInv.deleteSource(0);
					}
					for (EmissionSource es : initInv.getSources()) {
						// The same source objects are added to every target inventory rather than
						// copies, and their units are marked dirty so update saves them.
						newInv.addSource(es);
						es.setEmissions(getController_2().getEmissionUnitsList(initInv, es));
						if (es.getEmissions() != null)
							for (EmissionUnit eu : es.getEmissions())
								eu.setDirty();
					}
					getController_2().update(newInv);
				}
			}
		}
		catch (DaoException e) {}
		reloadInventory(params);
		updateChildPanel();
		getTaskView().getTaskShell().showMessage(this, 
		"Перенос данных успешно завершен.");
	}

}
