package weldalin.ecosafe.air.methodics.coalmining.portage;

import weldalin.ecosafe.air.methodics.coalmining.TransportKind;

public class AutoTransportKind extends TransportKind
{
	/** Стандартный код вида автотранспорта */
	public static final int STANDART_CODE = 5;
	
	/** Пыль автотранспорта */
	private double[] dustQ = new double[8];
	/** Площадь самосвала */
	private double area;

	
	public AutoTransportKind(int code, String name)
	{
		super(code, name);
	}
	
	/**
	 * Пыль автотранспорта.<br/>
	 * @param	index 4 * тип пыли + тип дороги (см. Portage.ROAD_TYPE), от 0 до 7
	 */
	public double getDustQ(int index)
	{
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..7.
		return dustQ[index];
	}
	/**
	 * Пыль автотранспорта.<br/>
	 * @param	index 4 * тип пыли + тип дороги (см. Portage.ROAD_TYPE), от 0 до 7
	 */
	public void setDustQ(int index, double value)
	{
		dustQ[index] = value;		
	}

	/**
	 * Площадь самосвала
	 */
	public double getArea()
	{
		return area;
	}
	
	public void setArea(double area)
	{
		this.area = area;
	}
}
