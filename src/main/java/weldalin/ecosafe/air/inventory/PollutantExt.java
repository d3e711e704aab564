/*
 * Holds one pollutant kept from earlier inventories or entered by hand, together with newly
 * calculated emission amounts and a per-row choice of what to do with it. New instances start
 * selected and in the Fill state. The state object is shared by reference, so changes made through
 * getState act on this pollutant directly.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.PollutantAir;

import and.swing.Date;
import and.util.Utilities;

/**
 * Данные об 1-м загрязняющем веществе от источника выбросов,
 * сохранившиеся от прошлых инвентаризаций или введенные раньше вручную.
 * То есть включая помеченные на удаление или не участвиющие в расчетах
 *
 */
public class PollutantExt extends PollutantAir {
	private static final long serialVersionUID = -1261113722043155887L;

	private double emissionS_new;
	private double emissionY_new;
	
	private boolean selected;
	
	private SelectPollutantState state = new SelectPollutantState();
	private Date newDate;

	public PollutantExt(int code, String name) {
		super(code, name);
		// Every new entry starts selected, in Fill, with a fresh Date.
		selected = true; 
		state.setState(SelectPollutantState.State.Fill);
		newDate = new Date();
	}

	public double getEmissionS_new() {
		return emissionS_new;
	}

	public void setEmissionS_new(double emissionS) {
		// Code 703 is stored exactly as given. Every other code is rounded to EMISSIONS_DECIMAL
		// places.
		if( code != 703 ){
			this.emissionS_new = Utilities.round(emissionS, EMISSIONS_DECIMAL);
		}
		else this.emissionS_new=emissionS;

	}

	public double getEmissionY_new() {
		return emissionY_new;
	}

	public void setEmissionY_new(double emissionY) {
		if( code != 703 ){
			// As with the per-second value, only code 703 skips rounding.
			this.emissionY_new = Utilities.round(emissionY, EMISSIONS_DECIMAL);
		}
		else this.emissionY_new=emissionY;
		
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Date getNewDate() {
		return newDate;
	}

	public void setNewDate(Date newDate) {
		this.newDate = newDate;
	}

	public SelectPollutantState getState() {
		return state;
	}

	/**
	 * Replaces the whole state object. Any holder of the old object no longer affects this
	 * pollutant.
	 */
	public void setState(SelectPollutantState state) {
		this.state = state;
	}

}
