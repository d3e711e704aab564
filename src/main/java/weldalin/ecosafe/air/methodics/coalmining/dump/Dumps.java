/*
 * Computes annual and maximum dust emissions for a list of spoil dumps and totals them per
 * pollutant in the base class's pollutant list. The snow days and rain hours apply to every dump.
 * calc writes each Dump's surgeY and surgeS and then adds them to the matching pollutant entry.
 * toXML nests the dumps inside a dumplist element, the layout DumpParser expects.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Расчёт выбросов пыли от отвалов
 * 
 */
public class Dumps extends AbstractMethodics {
	private static final long serialVersionUID = 1L;
	public static final String TAG="dumps";
	public static final int CODE_METHODICS=48;
	private static final String TITLE="Расчет выбросов пыли сдуваемой с породных отвалов";
	/** Количество дней со снежным покровом */
	private int snowDay;
	/** Количество часов с осадками */
	private int rainHours;
	/**
	 * Отвалы
	 */
	private List<Dump> dumpList = new ArrayList<Dump>();
	
	public Dumps(long id) {
		super(id);
	}
	
	public Dumps(long id, int methodicsVersion) {
		super(id, methodicsVersion);
	}
	
	public Dumps() {
	}

	@Override
	public int getCode() {
		return CODE_METHODICS;
	}
	
	public String getTitle() {
		return TITLE;
	}
	
	/**
	 * Количество дней со снежным покровом
	 */
	public int getSnowDay() {
		return snowDay;
	}
	
	public int getRainHours() {
		return rainHours;
	}
	
	public void setRainHours(int rainHours) {
		// setDirty is called only when the value actually changes.
		if (this.rainHours!=rainHours) {
			this.rainHours=rainHours;
			setDirty();
		}
	}
	
	public void setSnowDay(int snowDay) {
		if (this.snowDay!=snowDay) {
			this.snowDay=snowDay;
			setDirty();
		}
	}
	
    /**
     * Количество дней с осадками
     */
    public int getRainDays() {
        // Integer arithmetic with the multiplication first: 30 rain hours give 60/24 = 2 days, and
        // 11 hours give 0.
        return 2*getRainHours()/24;
    }
	
	@Override
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append('<').append(TAG)
			.append(' ')
			.append(field2Xml("snowDay",getSnowDay()))
			.append(field2Xml("rainHours",getRainHours()))
			.append('>');
		xml.append("<").append("dumplist").append(">");
		for (Dump dump: getSecondDAOList()) {
			xml.append(dump.toXML());
		}
		xml.append("</").append("dumplist").append(">");
		xml.append('<').append('/').append(TAG).append('>');
		return xml.toString();
	}
	
	/**
	 * Возвращает список выбросов
	 * @return Список отвалов
	 */
	public List<Dump> getSecondDAOList() {
		return dumpList;
	}
	
	public void calc(Map<Object,Object> vars) throws CalcException {
		super.calc();
		for (Dump dump: getSecondDAOList()) {
			// Расчет годовых выбросов
			dump.surgeY=Utilities.round(8.64e-6*dump.getArea()*0.1*dump.getK1()*dump.getK2()*dump.getK5()*
							(365 - (getSnowDay()+getRainDays())) *
							(1-dump.getDustSuppress()),getPrecision());
			// This goes negative when snow and rain days exceed 365, and is then floored at zero.
			if (dump.surgeY<0) {
				dump.surgeY=0;
			}
			// Расчет максимальных выбросов
			dump.surgeS=Utilities.round(1e-7*dump.getArea()*0.1*dump.getK1()*
					dump.getK2()*dump.getK5()*(1-dump.getDustSuppress())*1000.0,getPrecision());
			if (dump.surgeS<0)  {
				dump.surgeS=0;
			}			
			if (dump.surgeS>0 || dump.surgeY>0) {
				// indexOf matches by equals, and a pollutant not yet listed gets a new
				// PollutantAir. Emissions add onto the entry's existing totals, so dumps sharing
				// one pollutant are summed.
				int ind = getPollutants().indexOf(dump.getPollutant());
				IPollutantAir fp;
				if (ind<0) {
					fp = new PollutantAir(dump.getPollutant().getCode(), dump.getPollutant().getName());
					getPollutants().add(fp);
				} else {
					fp = getPollutants().get(ind);
				}
				fp.setEmissionS(fp.getEmissionS()+dump.surgeS);
				fp.setEmissionY(fp.getEmissionY()+dump.surgeY);
			}
		} // Конец цикла для отвалов
	}
}
