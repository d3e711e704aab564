/*
 * Holds one row of the production-control schedule for an emission source. The constructor copies
 * the pollutant code, name, concentration and both emission values from an IPollutantAir. The
 * period, workshop and responsible performer are filled in afterwards through setters.
 */
package weldalin.ecosafe.air.pdv;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.qualifiers.Workshop;
import weldalin.ecosafe.air.IEmissionSource;

public class SourceGrContr extends PollutantAir implements IEmissionSource {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor, because no setter exists.
	 */
	private int number; // позиция в списке
	private String period; // периодичность
	private Workshop workshop; // цех (участок)
	private String performer; // ответственный исполнитель

	
	/**
	 * Конструктор
	 *
	 * @param number номер (позиция в списке)
	 * @param poll вредное вещество 
	 */
	public SourceGrContr(int number, IPollutantAir poll) {
		this.number = number;
		this.code = poll.getCode();
		this.name = poll.getName();
		// Requires a non-null poll, since every one of its getters is called here.
		this.setConc(poll.getConc());		
		this.setEmissionS(poll.getEmissionS());
		this.setEmissionY(poll.getEmissionY());
	}
	
	
	public int getNumber() {
		return number;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public Workshop getWorkshop() {
		return workshop;
	}

	public void setWorkshop(Workshop workshop) {
		this.workshop = workshop;
	}

	public String getPerformer() {
		return performer;
	}

	public void setPerformer(String performer) {
		this.performer = performer;
	}
}
