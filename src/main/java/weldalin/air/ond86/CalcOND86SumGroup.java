package weldalin.air.ond86;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.map.House;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Суммирование по группе ОНД86, тоесть когда одна ТП составлена из нескольких расчетов организованных источников.
 * Здесь суммируются концентрации после расчета одинаковой стации, но для разных расчетов ОНД86
 * 
 */
public class CalcOND86SumGroup extends AbstractCalcOND86
{
	private static final long serialVersionUID = 1L;
	private Map<Integer, CalcOND> ondList; // здесь хранятся не клоны, а оригинальные объекты расчетов

	/**
	 * The map is kept by reference, so later changes to the stored calculations show up in every
	 * sum this group makes.
	 */
	public CalcOND86SumGroup(OND86Calculator calculator, ResultPollutant pollutant, List<Inventory> inventorys,
			Map<Integer, CalcOND> ondList, List<House> houses)
			throws WeldalinException
	{
		super(calculator, pollutant, houses);
		this.ondList = ondList;
		// Sources must exist before calcCm, which iterates and prunes them; houses are attached
		// after pruning so only kept sources receive them.
		updateSources(inventorys);
		calcCm();
		if (houses != null && houses.size() > 0) {
			for (PointSource source : sources) {
				source.setHouses(houses);
			}
		}
	}
	
	/**
	 * Получить источники по инвентаризации. В один рассчет попадает одинаковая ТП, но по разным ресчетам могут попасть проверки с разными источниками,
	 * поэтому просматривать все расчеты.
	 * 
	 * @param inventorys
	 * @throws WeldalinException
	 */
	private void updateSources(List<Inventory> inventorys) throws WeldalinException
	{
		// A source is added once per NU code and number, even when several calculations or
		// inventories contain it; the first matching inventory supplies its data.
		this.sources = new ArrayList<PointSource>();

		for (Inventory inventory : inventorys) {
			String nuCode = inventory.getNuCode(); // один NU может быть на разные рассеиванья, поэтому фильтруем отдельно по нему
			for (CalcOND ond : ondList.values()) {
				for (PointSource ps : ond.getSources()) {
					if (!ps.getNuCode().equals(nuCode))
						continue;
					if (getCalcSource(nuCode, ps.getNumber()) != null)
						continue; // такой источник уже добавлен

					// Sources present in a calculation but absent from this inventory, or lacking
					// this calculation's pollutant, are skipped rather than failing.
					EmissionSource es = inventory.getSource(ps.getNumber());
					if (es == null)
						continue;

					PollutantES poll = es.getPollutant(ond.getPollutant().getCode());
					if (poll == null)
						continue;

					// The emission is the sum of Q/PDK over every calculation containing the
					// source, e.g. 0.2/0.5 + 0.1/0.25 = 0.8.
					double m = calcM(nuCode, es.getNumber());
					PointSource newps = createSource(inventory, es, m, poll.getSedFactor());
					sources.add(newps);
				}
			}
		}
	}

	/**
	 * Найти сумму выбросов источника по всем веществам, приведенных к ПДК
	 */
	private double calcM(String nuCode, int number)
	{
		double m = 0;
		for (CalcOND ond : ondList.values()) {
			// поиск по номеру источника
			PointSource ps = ond.getCalcSource(nuCode, number);
			if (ps != null) {
				// The cast assumes every calculation in the group is a CalcOND86; another CalcOND
				// subtype throws ClassCastException here.
				m += ps.getEmissionS() / ((CalcOND86) ond).getPdk();
			}
		}
		return m;
	}

	@Override
	protected void calcCm()
	{
		um = 0;
		cm = 0;
		float umcm = 0; // Вспомогательная переменная для вычисления средней cкорости ветра по всем источникам рассеивания

		// Если считать цикл Q/1 ДК, то тогда не получим итоговое Cm/1 ПДК. А по ОНД86 период считается не по концентрации, а по Q/1 ПДК, по максимальному.
		for (Iterator<PointSource> it = sources.iterator(); it.hasNext();) {
			PointSource source = it.next();

			// Each source is calculated first so that its Um is available for the weighted average
			// below.
			source.calc();

			// считаем общий Q по всем расчетам
			float q = 0;
			for (CalcOND ond : ondList.values()) {
				// поиск по номеру источника
				PointSource ps = ond.getCalcSource(source.getNuCode(), source.getNumber());
				if (ps != null) {
					q += ps.getEmissionS() / ((CalcOND86) ond).getPdk();
				}
			}
			// The summed Q/PDK replaces the source's own Cm/PDK, so the weighting below uses the
			// group total rather than a single calculation.
			source.setCmPdk(q);

			// Sources below 1e-7 are removed through the iterator; removing from the list directly
			// would throw ConcurrentModificationException.
			if (source.getCmPdk() < 1e-7) // убираем источник если не влияет на рассеиванье
				it.remove();
			else {
				cm += source.getCmPdk(); // суммируем Cm/ПДК по источникам
				umcm += source.getCmPdk() * source.getUm(); // Считаем, чтобы потом получить среднюю по Um
			}
		}

		// Um is the Cm-weighted mean, e.g. sources with 2 and 1 at Um 3 and 6 give (6+6)/3 = 4. If
		// every source was removed, cm is 0 and the float division gives NaN.
		um = umcm / cm; // Итоговая скорость ветра, которую используем при расчете концентрации

		// The parent calculation runs only after um and cm hold the group totals.
		super.calcCm();
	}

	/**
	 * Расчитать концентрацию в долях ПДК в ячейке
	 * @param cell ячейка расчета
	 * @param u скорость ветра
	 * @param angleDeg направление ветра в градусах
	 * @param height высота точки
	 * @return суммарная концентрация в долях ПДК
	 */
	@Override
	public float getCPdk(CalcCell cell, float u, int angleDeg, float height)
	{
		// тут суммируется для всех источников по всем расчетам ТП
		double c = 0;
		double x = cell.getX();
		double y = cell.getY();
		double angle = Math.toRadians(angleDeg);

		if (isBackConc()) { // с учетом фоновой концентрации, вместе с источниками
			double cf = getBackConc(x, y, angleDeg, u);
			double cfsrc = 0; // вычет из фоновой концентрации по всем источникам, которые ее учитывают
			for (PointSource source : sources) {
				EmissionSource.CalcKind calcKind = source.getCalcKind();
				if (calcKind != EmissionSource.CalcKind.NONE) {
					double cm = 0;
					// Считаем сумму для одного ТП для источника по всем расчетам
					for (CalcOND ond : ondList.values()) {
						// поиск по номеру источника
						PointSource src = ond.getCalcSource(source.getNuCode(), source.getNumber());
						if (src != null) {
							double cc = (houses != null) ? src.getCHouses(x, y, u, angle, height) : src.getC(x, y, u, angle, height);
							// Each calculation's concentration is reduced to PDK fractions before
							// summing, because the PDKs of the summed substances differ.
							cm += cc / ond.getPdk(); // поскольку мы тут работаем по одному ТП, то нужно подготовить концентрации для поиска Q/1 ДК
						}
					}

					// к фоновой концентрации
					if (calcKind == EmissionSource.CalcKind.CALC_MINUS_BACK || calcKind == EmissionSource.CalcKind.NOT_CALC_MINUS_BACK) {
						double cf1;
						// Up to twice the background, the background is cut by 40% of the
						// contribution, e.g. cf=1, cm=1.5 gives 0.4; at cm=2cf this meets the
						// 0.2cf branch.
						if (cm <= 2 * cf)
							cf1 = cf * (1 - 0.4 * cm / cf); // уменьшаем фоновую концентрацию на 40 % вклада источника
						else
							cf1 = 0.2 * cf; // уменьшаем фоновую концентрацию в 5 раз, если вклад источника больше двух фоновых
						if (calcKind == EmissionSource.CalcKind.NOT_CALC_MINUS_BACK)
							cm = cf1;
						else
							cm += cf1;
						cfsrc += cf - cf1; // суммируем вычет фоновой концентрации по источникам
					}
					else if (calcKind == EmissionSource.CalcKind.CALC) { // добавляем фоновую
						cm += cf;
					}
					// остальные виды фоновую не учитывают

					if (cm < 0) cm = 0;
					c += cm;
				}
			}
			// The background values are stored only when updateConcPdk accepts the new value.
			if (cell.updateConcPdk((float)c, u, angleDeg)) {
				cell.setBackBefore((float)cf); // запоминаем фоновую концентрацию до учета источников
				cell.setBackAfter(Utilities.round((float)(cf - cfsrc), 2)); // запоминаем фоновую после вычета влияния источников
			}
		}
		else {
			// без учета фоновой концентрации
			for(CalcOND ond : ondList.values()) {
				// A fresh cell is passed so that each calculation's updateConcPdk does not
				// overwrite the shared cell; only the total is recorded on it.
				CalcCell cell1 = new CalcCell((float) cell.getX(), (float) cell.getY());
				c += ond.getCPdk(cell1, u, angleDeg, height);
			}

			cell.updateConcPdk((float) c, u, angleDeg);
		}

		return (float) c;
	}

	@Override
	public double getPdk()
	{
		// The group has no single PDK, because values are already normalised per calculation.
		return 0; // здесь не учитываем
	}

	@Override
	public void fillCSources(ControlPoint cp)
	{
		// тут пересчитываем концентрации от источников в контрольной точке, чтобы выписать источники с макс. концентрацией
		cp.getSources().clear();
		double angle = Math.toRadians(cp.getAngle());

		for (PointSource source : sources)
        {
			EmissionSource.CalcKind calcKind = source.getCalcKind();
			// NOT_CALC_MINUS_BACK sources only lower the background and have no listed
			// contribution, so they are skipped here.
			if (calcKind != EmissionSource.CalcKind.NONE && calcKind != EmissionSource.CalcKind.NOT_CALC_MINUS_BACK)
			{
				// Считаем сумму для одного ТП для источника по всем расчетам
                double cmpdk = 0;
				double conc = 0;
                for (CalcOND ond : ondList.values())
                {
                    // концентрация заданного источника по каждому расчету
                	PointSource src = ond.getCalcSource(source.getNuCode(), source.getNumber());
                    if (src != null) {
						double cms = (houses != null) 
								? src.getCHouses(cp.getX(), cp.getY(), cp.getU(), angle, cp.getHeight())
								: src.getC(cp.getX(), cp.getY(), cp.getU(), angle, cp.getHeight());
						conc += cms;
						// conc keeps the raw concentration, while cmpdk holds the PDK-normalised
						// sum.
						cms /= ond.getPdk(); // поскольку мы тут работаем по одному ТП, то нужно подготовить концентрации для поиска Q/1 ДК
						cmpdk += cms;
                    }
                }

				// добавляем название источника с концентрацией, если не меньше 0.01 ПДК
				if (cmpdk >= 0.01)
                {
                    SourceConc concSource = new SourceConc(source.getNumber(), source.getName(),
                    		(float) Utilities.round(cmpdk, 2), Utilities.round(conc, 6));
                    cp.getSources().add(concSource);
                }
            }
        }
	}

	@Override
	public float getCmPdk()
	{
		return cm;
	}
}
