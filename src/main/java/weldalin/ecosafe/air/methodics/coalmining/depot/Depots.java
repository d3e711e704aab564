package weldalin.ecosafe.air.methodics.coalmining.depot;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Пыление со склада угля открытого типа.
 */
public class Depots extends AbstractMethodics {

	public Depots(long id) {
		super(id);
	}

	public Depots(long id, int version) {
		super(id, version);
	}

	public Depots() {
	}
	
	private static final long serialVersionUID = 1L;
	/** Тэг объекта складов угля */
	public static final String TAG = "depots";

	/** Код методики */
	public static final int CODE_METHODICS = 51;

	/** Наименование методики */
	private static final String TITLE = "Расчет выбросов пыли сдуваемой с поверхности открытого склада угля";

	/** Количество дней с устойчивым снежным покровом */
	private int snowDay;
	
	/** Количество часов дождя за год */
	private int rainHours;
	
	private List<Depot> depotList = new ArrayList<Depot>();

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	/** Количество дней с устойчивым снежным покровом */
	public int getSnowDay() {
		return snowDay;
	}
	
	/** Количество часов дождя за год */
	public int getRainHours() {
		return rainHours;
	}
	
	/** Количество часов дождя за год */
	public void setRainHours(int rainHours) {
		// setDirty is called only on an actual change, so loading identical values does not mark
		// the record as modified.
		if (this.rainHours != rainHours) {
			this.rainHours = rainHours;
			setDirty();
		}
	}

	/** Количество дней с устойчивым снежным покровом */
	public void setSnowDay(int snowDay) {
		if (this.snowDay != snowDay) {
			this.snowDay = snowDay;
			setDirty();
		}
	}
	
	/** 
	 * Количество дней с осадками в теплый период года  
	 */
	public int getRainDays() {
		// Integer division: 100 rain hours give 2*100/24 = 8 days, and 11 hours give 0.
		return 2 * rainHours/24;
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append('<').append(TAG);
		xml.append(field2Xml("snowDay", getSnowDay()));
		xml.append(field2Xml("rainHours", getRainHours()));
		xml.append('>');
		xml.append("<depotlist>");
		for(Depot dot : getSecondDAOList()) {
			xml.append(dot.toXML());
		}
		xml.append("</depotlist>");
		xml.append("</").append(TAG).append('>');
		return xml.toString();
	}

	public List<Depot> getSecondDAOList() {
		return depotList;
	}

	@Override
	public void calc(Map<Object,Object> vars) throws CalcException {
		// super.calc() runs before the loop; the sums below add to whatever getPollutants() holds
		// after it.
		super.calc();
		for (Depot object : getSecondDAOList()) {
			// Example: area 1000, K1 = K2 = K4 = 1, snowDay 100, rainHours 240 (20 days), no
			// suppression gives 8.64e-6*1000*0.1*245 = 0.21168 before rounding.
			object.surgeY = Utilities.round(8.64e-06 // Секунд в сутках с переводом в тонны
					* object.getArea() // Площадь склада угля
					* object.getK1() // Средний коэффициент, учитывающий влажность угля
					* object.getK2() // Средний коэффициент, учитывающий скорость ветра
					* object.getK4() // Коэффициент, учитывающий местные условия (вид укрытия)
					* 0.1 // Унос пыли с единицы фактической поверхности пыления
					* (365 - (getSnowDay() + getRainDays())) // Количество дней без снежного покрова и осадков
					* (1.0 - object.getDustSuppress()), // Коэффициент пылоподавления в результате применения ингибитора пыления
					getPrecision());
			// Negative results, e.g. when snowDay plus rain days exceed 365 or the K factors are
			// negative, are cut to zero.
			if(object.surgeY < 0.0d) {
				object.surgeY = 0.0d;
			}
			// This is the per-second rate, so it has no day count; with area 1000 and unit factors
			// it is 1e-7*1000*0.1*1000 = 0.01.
			object.surgeS = Utilities.round(1e-07
					* object.getArea() // Площадь склада угля
					* object.getK1() // Средний коэффициент, учитывающий влажность угля
					* object.getK2() // Средний коэффициент, учитывающий скорость ветра
					* object.getK4() // Коэффициент, учитывающий местные условия (вид укрытия)
					* 0.1 // Унос пыли с единицы фактической поверхности пыления
					* (1.0 - object.getDustSuppress()) // Коэффициент пылоподавления в результате применения ингибитора пыления
					* 1000.0, getPrecision());
			if(object.surgeS < 0.0d) {
				object.surgeS = 0.0d;
			}
			// Zero results add no pollutant entry, so a depot with no dust does not create an
			// empty pollutant line.
			if((object.surgeS > 0.0d) || (object.surgeY > 0.0d)) {
				// Depots sharing a pollutant are summed into one entry, matched by indexOf and so
				// by that object's equals.
				int index = getPollutants().indexOf(object.getPollutant());
				IPollutantAir pa;
				if(index < 0) {
					pa = new PollutantAir(object.getPollutant().getCode(), object.getPollutant().getName());
					getPollutants().add(pa);
				} else {
					pa = getPollutants().get(index);
				}
				pa.setEmissionS(pa.getEmissionS() + object.surgeS);
				pa.setEmissionY(pa.getEmissionY() + object.surgeY);
			}
		}
	}
}
