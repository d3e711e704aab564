package weldalin.ecosafe.air.methodics.coalmining.transship;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;

import and.util.Utilities;

import java.util.Map;

/**
 * Emission method for coal transshipment points; every input change goes through setDirty so the
 * DAO can tell what needs saving.
 */
public class Transship extends AbstractMethodics {

	private static final long serialVersionUID = 1L;

	/**
	 * XML-тег методики.
	 */
	public static final String TAG = "transship";
	/** код методики */
	public static final int CODE_METHODICS = 43;
	/** Название методики */
	private static final String TITLE = "Расчет выбросов ЗВ на перегрузочных пунктах";
	/** точность вычеслений */
	private static final int ROUND = 6;

	/**
	 * Влажность, %.
	 */
	private double wetness;
	/**
	 * Скорость ветра, м/с.
	 */
	private double windSpeed;
	/**
	 * Высота перегрузки, м.
	 */
	private double height;
	/**
	 * Защищенность узла перегрузки.
	 */
	private Protection protection = Protection.Open4;
	/**
	 * Коэффициент подавления.
	 */
	private double dustSuppr;
	/**
	 * Время перегрузки < 20 минут.
	 */
	private boolean less20Min;
	/**
	 * Загрязняющее вещество.
	 */
	private IPollutant pollutant = DustPollutants.getPollutant(2909);
	/**
	 * Объем перерабатываемого материала, т/год.
	 */
	private double amountY;
	/**
	 * Максимально часовой объем перерабатываемого материала, т/час.
	 */
	private double amountH;

	/**
	 * @param id
	 */
	public Transship(long id) {
		super(id);
	}

	/**
	 * @param id
	 * @param version
	 */
	public Transship(long id, int version) {
		super(id, version);
	}

	/**
	 * Конструктор для разбора XML.
	 */
	Transship() {
	}

	/**
	 * Возвращает код методики.
	 * @see weldalin.ecosafe.air.methodics.AbstractMethodics#getCode()
	 */
	@Override
	public int getCode() {
		return CODE_METHODICS;
	}

	/**
	 * Возвращает имя методики.
	 * @see weldalin.ecosafe.air.methodics.AbstractMethodics#getTitle()
	 */
	@Override
	public String getTitle() {
		return TITLE;
	}

	/**
	 * @return влажность, %
	 */
	public double getWetness() {
		return wetness;
	}

	/**
	 * @param wet влажность, %
	 */
	public void setWetness(double wet) {
		// Values outside 0..100 are clamped, never rejected; setDirty fires only on a real change,
		// so loading the same value twice leaves the object clean.
		if (wet < 0) wet = 0;
		else if (wet > 100) wet = 100;
		if (this.wetness != wet) {
			this.wetness = wet;
			setDirty();
		}
	}

	/**
	 * @return скорость ветра, м/с
	 */
	public double getWindSpeed() {
		return windSpeed;
	}

	/**
	 * @param wind скорость ветра, м/с
	 */
	public void setWindSpeed(double wind) {
		// Wind speed is clamped to 0..16 before the K2 lookup, so callers may pass any value.
		if (wind < 0) wind = 0;
		else if (wind > 16) wind = 16;
		if (this.windSpeed != wind) {
			this.windSpeed = wind;
			setDirty();
		}
	}

	/**
	 * @return коэф. влажности
	 */
	public double getK1() {
		return Consts.getK1(wetness);
	}

	/**
	 * @return коэф. скорости ветра
	 */
	public double getK2() {
		return Consts.getK2(windSpeed);
	}

	/**
	 * @return коэф. перепада высот
	 */
	public double getK3() {
		return Consts.getK3(getHeight());
	}

	/**
	 * @return коэф. защищенности узла перегрузки
	 */
	public double getK4() {
		return getProtection().getK4();
	}

	/**
	 * @return коэф. подавления пыли
	 */
	public double getDustSuppr() {
		return dustSuppr;
	}

	/**
	 * @param sup коэф. подавления пыли
	 */
	public void setDustSuppr(double sup) {
		// Suppression is capped at 0.9, so at least a tenth of the unsuppressed emission always
		// remains.
		if (sup < 0) sup = 0;
		else if (sup > 0.9) sup = 0.9;
		if (this.dustSuppr != sup) {
			this.dustSuppr = sup;
			setDirty();
		}
	}

	/**
	 * @return загрязняющее вещество
	 */
	public IPollutant getPollutant() {
		return pollutant;
	}

	/**
	 * @param poll загрязняющее вещество
	 */
	public void setPollutant(IPollutant poll) {
		// A null argument still replaces a non-null pollutant, and toXML, calc and the DAO then
		// fail on getCode.
		if (pollutant == null || !pollutant.equals(poll)) {
			this.pollutant = poll;
			setDirty();
		}
	}

	/**
	 * @return время перегрузки < 20 минут
	 */
	public boolean isLess20Min() {
		return less20Min;
	}

	/**
	 * @param less время перегрузки < 20 минут
	 */
	public void setLess20Min(boolean less) {
		if (less20Min != less) {
			less20Min = less;
			setDirty();
		}
	}

	/**
	 * @return высота перегрузки, м
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * @param h высота перегрузки, м
	 */
	public void setHeight(double h) {
		// Height is rounded to one decimal before comparing, so 2.04 and 2.0 count as the same
		// value and do not mark the object dirty.
		h = Utilities.round(h, 1);
		if (this.height != h) {
			this.height = h;
			setDirty();
		}
	}

	/**
	 * @return защищенность узла перегрузки
	 */
	public Protection getProtection() {
		return protection;
	}

	/**
	 * @param prot защищенность узла перегрузки
	 */
	public void setProtection(Protection prot) {
		if (this.protection != prot) {
			this.protection = prot;
			setDirty();
		}
	}

	/**
	 * @return максимально часовой объем перерабатываемого материала, т/час
	 */
	public double getAmountH() {
		return amountH;
	}

	/**
	 * @param a максимально часовой объем перерабатываемого материала, т/час
	 */
	public void setAmountH(double a) {
		if (this.amountH != a) {
			this.amountH = a;
			setDirty();
		}
	}

	/**
	 * @return объем перерабатываемого материала, т/год
	 */
	public double getAmountY() {
		return amountY;
	}

	/**
	 * @param a объем перерабатываемого материала, т/год
	 */
	public void setAmountY(double a) {
		if (this.amountY != a) {
			this.amountY = a;
			setDirty();
		}
	}

	/**
	 * @return расчет выбросов ЗВ (валовый), т/год
	 */
	public double getSurgeY() {
		// Annual tonnage times the coefficients, divided by 1,000,000, then reduced by
		// suppression. Example: 1000 t/year with K1..K4 all 1 and suppression 0.5 gives
		// 0.32*1000/1e6*0.5 = 0.00016 t/year.
		return Utilities.round((0.32 * getAmountY() * getK1() * getK2() * getK3() * getK4() / 1000000) * (1 - getDustSuppr()), ROUND);
	}

	/**
	 * Рассчитывает выбросы ЗВ (максимально разовый), г/с.
	 */
	public double getSurgeS() {
		// When the operation is under 20 minutes the hourly amount is spread over 1200 s instead
		// of 3600 s, so the one-time rate is three times higher for the same input.
		if (isLess20Min()) return Utilities.round(0.32 * getAmountH() * getK1() * getK2() * getK3() * getK4() * (1 - getDustSuppr()) / 1200, ROUND);
		return Utilities.round(0.32 * getAmountH() * getK1() * getK2() * getK3() * getK4() * (1 - getDustSuppr()) / 3600, ROUND);
	}

	/**
	 * Возвращает данные методики в форме XML.
	 * @see weldalin.ecosafe.air.methodics.AbstractMethodics#toXML()
	 */
	@Override
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');

		xml.append(field2Xml("wetness", getWetness()));
		xml.append(field2Xml("windspeed", getWindSpeed()));
		xml.append(field2Xml("dustsuppr", getDustSuppr()));
		xml.append(field2Xml("pollcode", getPollutant().getCode()));
		xml.append(field2Xml("less20Min", isLess20Min()));
		xml.append(field2Xml("height", getHeight()));
		// Protection is stored by ordinal, so reordering the Protection enum changes the meaning
		// of saved XML and database rows.
		xml.append(field2Xml("protection", getProtection().ordinal()));
		xml.append(field2Xml("amountY", getAmountY()));
		xml.append(field2Xml("amountH", getAmountH()));

		xml.append('>');
		xml.append("</");
		xml.append(TAG);
		xml.append('>');
		return xml.toString();
	}

	/**
	 * Расчитывает методику.
	 * @param vars переменные для расчета
	 * @throws CalcException ошибка расчета
	 * @see weldalin.ecosafe.air.methodics.AbstractMethodics#calc(java.util.Map)
	 */
	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		// A fresh result entry is built from code and name on each run and appended after the base
		// class work.
		IPollutantAir pollutant = new PollutantAir(getPollutant().getCode(), getPollutant().getName());
		pollutant.setEmissionS(getSurgeS());
		pollutant.setEmissionY(getSurgeY());
		getPollutants().add(pollutant);
	}
}
