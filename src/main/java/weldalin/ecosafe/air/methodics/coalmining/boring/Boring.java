/*
 * Dust emission calculation for drilling work. It holds the rock wetness, the waste-rock mineral,
 * the emitted pollutant and a list of drilling machines, and serialises them to XML under the tag
 * in TAG. Setters mark the object dirty only when a value actually changes. calc pushes the
 * mineral and a wetness-based correction factor into every machine, sums their annual and peak
 * emissions and records one rounded pollutant entry.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring;

import weldalin.common.air.IPollutant;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Расчет выбросов пыли при буровых работах
 */
public class Boring extends AbstractMethodics {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "buring";
	public static final int CODE_METHODICS = 39;
    private static final String TITLE = "Расчет выбросов пыли при буровых работах";

    private double wetness; // влажность
	private Mineral mineral;
    /**
     * Default pollutant, looked up once from DustPollutants; setPollutant can replace it, and
     * getPollCode and getPollName read from it.
     */
    private IPollutant poll = DustPollutants.getPollutant(2909);
    private List<Machinetool> machinetoolList = new ArrayList<Machinetool>();

	/**
	 * Конструктор
	 * @param id
	 */
	public Boring(long id) {
		super(id);
	}

	/**
	 * Конструктор
	 * @param id
	 * @param version
	 */
	public Boring(long id, int version) {
		super(id, version);
	}
	
	/**
	 * Пустой конструктор
	 */
	public Boring() {
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<");
		xml.append(TAG);
		xml.append(' ');
		// без породы пишется код 0, который парсер читает как её отсутствие
		xml.append(field2Xml("mineral", getMineral() == null ? 0 : getMineral().getCode()));
		xml.append(field2Xml("wetness", getWetness()));
		xml.append(field2Xml("pollCode", getPollCode()));
		xml.append('>');
		xml.append("<machinetools>");
		for (Machinetool mt : getMachinetoolList()) {
			xml.append(mt.toXML());
		}
		xml.append("</machinetools>");
		xml.append("</");
		xml.append(TAG);
		xml.append(">");
		return xml.toString();
	}

	/**
	 * Получение поправочного коэффициента
	 * @return
	 */
    public double getK() {
    	return Consts.getK1(wetness);
    }

	/**
	 * Возвращает влажность
	 * @return
	 */
	public double getWetness() {
		return wetness;
	}

	/**
	 * Устанавливает влажность
	 * @param wetness
	 */
	public void setWetness(double wetness) {
		// Wetness is clamped to 0–100 before the comparison, so 120 is stored as 100 and -5 as 0;
		// an unchanged value does not mark the object dirty.
		if (wetness < 0.) {
			wetness = 0.;
		}
		else if (wetness > 100.) {
			wetness = 100.;
		}
		if (this.wetness != wetness) {
			this.wetness = wetness;
			setDirty();
		}
	}

	/**
	 * Возвращает тип пустой породы
	 * @return
	 */
	public Mineral getMineral() {
		return mineral;
	}

	/**
	 * Устанавливает тип пустой породы
	 * @param mineral
	 */
	public void setMineral(Mineral mineral) {
		// This is a reference comparison, so a different Mineral object with the same code still
		// counts as a change.
		if (this.mineral != mineral) {
			this.mineral = mineral;
			setDirty();
		}
	}

    /**
     * Возвращает код вырбасываемого вещества
     * @return
     */
    public int getPollCode() {
        return poll.getCode();
    }
    
    /**
     * Устанавливает вещество
     * @param poll
     */
	public void setPollutant(IPollutant poll) {
		if (this.poll != poll) {
			this.poll = poll;
			setDirty();
		}
	}

	/**
	 * Возвращает наименование вырбасываемого вещества
	 */
	public String getPollName() {
		return poll.getName();
	}
	
	/**
	 * Возвращает список вкючаемых станков
	 * @return
	 */
	public List<Machinetool> getMachinetoolList() {
		// The live list is returned, so callers such as the parser add and clear machines directly
		// through it.
		return machinetoolList;
	}

	/**
	 * Расчет выбросов
	 */
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc();
		// Without a mineral or any machine, the method returns after super.calc() and adds no
		// pollutant entry.
		if (getMineral() == null || getMachinetoolList().size() == 0) {
			return;
		}
		double m = 0.;
		double m_max = 0.;
		// Mineral and K are set on each machine before its surge values are read, so every machine
		// uses this calculation's current rock and wetness; for example, annual values of 1.2 and
		// 0.8 sum to 2.0 before rounding to getPrecision().
		for (Machinetool mt : getMachinetoolList()) {
			mt.setMineral(getMineral());	
			mt.setK(getK());
			m += mt.getSurgeY();
			m_max += mt.getSurgeS();
		}

		PollutantAir pollutant = new PollutantAir(getPollCode(), getPollName());
		pollutant.setEmissionY(Utilities.round(m, getPrecision()));
		pollutant.setEmissionS(Utilities.round(m_max, getPrecision()));
		getPollutants().add(pollutant);
	}

	/**
	 * Returns the same list object as getMachinetoolList.
	 */
	public List<Machinetool> getSecondDAOList() {
		return machinetoolList;
	}

}
