package weldalin.air.ond86;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.inventory.EmissionSource;

import and.util.Utilities;

import java.awt.geom.Point2D;

/**
 * Неорганизованный площадной источник 
 */
public class NotOrganizedSource extends SquareSource
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param calculator калькулятор ОНД86
	 * @param nuCode nu code 
	 * @param source исходные данные источника выброса по инвентаризации 
	 * @param emission выброс
	 * @param sedFactor седиментационный коэффициент
	 * @param p левая начальная точка
	 * @param p2 правая начальная точка
	 */
	public NotOrganizedSource(OND86Calculator calculator, String nuCode, EmissionSource source,
			double emission, float sedFactor, Point2D p, Point2D p2) throws WeldalinException
	{
		super(calculator, nuCode, source, emission, sedFactor, p, p2);
	}

	@Override
	protected void init(EmissionSource source) throws WeldalinException
	{
		// This calls the inherited calcDiameterAndAmount(source); the no-argument method below is
		// not called from init.
		calcDiameterAndAmount(source);
	}

	protected void calcDiameterAndAmount()
	{
		// Диаметр расчитывается из полученной площади
		diameter = (float) Utilities.round((2 * Math.sqrt(getSquare() / Math.PI)), 2); // расчитываем диаметр при условии, что площадь равна площади круга
		amount = (float) (getSquare() * getRate()); // объем смеси = площадь * скорость выхода
	}

	@Override
	public float getRate()
	{
		// A fixed exit rate of 0.5 is used whatever the inventory holds.
		return 0.5f; // для неорганизованных источников принимаем 0,5
	}
}
