/*
 * Holds one transport line of the calculation: counts, yearly and hourly trips, trip time and
 * speed, an optional TransportKind for engine emissions, and an optional DumpcarKind with a
 * dumpcar count for dust.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar;

import weldalin.ecosafe.air.methodics.coalmining.TransportKind;

public class Transport
{	
	public static final String TAG="transport";
	//тип
	private TransportKind kind;
	private int hoursAll;//часов работы за год
	/**
	 * Defaults to 1; setCount stores a negative value as 0.
	 */
	private int count=1;//кол-во
	private int flight;//совершеных рейсов в год
	private double flightTime;
	private int flightHour;//совершеных рейсов за час
	private double speed;//скорость движения
	private DumpcarKind dumpcar;//думпкар
	private int dumpcarCount;//количество думпкаров

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		if (count<0)
		{
			count=0;
		}
		this.count = count;
	}

	public double getFlightTime()
	{
		return flightTime;
	}

	public void setFlightTime(double cycleTime)
	{
		if (cycleTime<0)
		{
			cycleTime=0;
		}
		this.flightTime = cycleTime;
	}

	
	public int getHoursAll()
	{
		return hoursAll;
	}

	public void setHoursAll(int hours)
	{
		if (hours<0)
		{
			hours=0;
		}
		this.hoursAll = hours;
	}

	public TransportKind getKind()
	{
		return kind;
	}

	public void setKind(TransportKind kind)
	{
		this.kind = kind;
	}

	public int getFlight()
	{
		return flight;
	}

	public void setFlight(int flight)
	{
		this.flight = flight;
	}

	public double getSpeed()
	{
		return speed;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	public int getFlightHour()
	{
		return flightHour;
	}

	public void setFlightHour(int flightHour)
	{
		this.flightHour = flightHour;
	}

	/**
	 * Rows of a speed threshold and a factor, in ascending order of speed.
	 */
	private static final double[][]K_C=new double[][]{
		{5.0,0.6},
		{10.0,1.0},
		{20.0,2.0},
		{30.0,3.5}
	};
	
	
	
	public double getKc()
	{
		// Picks the first row whose threshold is not below speed, or else the last row. Speed 12
		// passes 5 and 10 and stops at 20, giving 2.0; speed 5 gives 0.6; speed 40 gives 3.5.
		int i=0;
		while (i<K_C.length-1 && speed>K_C[i][0]) i++;
		return K_C[i][1];
	}

	public DumpcarKind getDumpcar()
	{
		return dumpcar;
	}

	public void setDumpcar(DumpcarKind dumpcar)
	{
		this.dumpcar = dumpcar;
	}

	public int getDumpcarCount()
	{
		return dumpcarCount;
	}

	public void setDumpcarCount(int dumpcarCount)
	{
		this.dumpcarCount = dumpcarCount;
	}
	
	public double getArea()
	{
         // Per-dumpcar area times dumpcarCount, or 0 without a dumpcar; area 10 with 3 dumpcars
         // gives 30.
         return dumpcar==null?0:dumpcar.getArea()*dumpcarCount;
	}
	
}
