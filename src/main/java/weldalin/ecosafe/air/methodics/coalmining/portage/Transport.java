package weldalin.ecosafe.air.methodics.coalmining.portage;

/**
 * Объект транспорта для расчета 
 */
public class Transport
{
	/** Коэффициент, учитывающий скорость передвижения: {порог скорости, значение} */
	private static final double[][] K_C = {{5, 0.6}, {10, 1.0}, {20, 2.0}, {30, 3.5}};
	/** Таг для xml */
	public static final String TAG = "transport";

	/** Вид транспорта */
	private AutoTransportKind kind;
    /** Количество */
    private int count = 1;
	/** Время полного цикла */
	private double flightTime;
    /** Время работы, ч/год */
    private int hoursAll;
    /** Количество ездок в год */
    private int flight;
	/** Количество ездок в сутки */
	private int flightDay;
	/** Количество ездок в час */
	private int flightHour;
	/** Скорость передвижения */
	private double speed;
    
    public Transport()
    {
    }
    
    /**
     * Возвращает количество единиц транспорта
     * @return количество единиц транспорта
     */
    public int getCount()
    {
        return count;
    }
    
    /**
     * Устанавливает количество единиц транспорта
     * @param count
     */
    public void setCount(int count)
    {
        // Negative counts become zero; flights and speed have no such clamping.
        if (count < 0)
        	count = 0;
        this.count = count;
    }

    /**
     * Возвращает время цикла
     */
    public double getFlightTime()
    {
        return flightTime;
    }
    
    /**
     * Устанавливает время цикла
     * @param cycleTime
     */
    public void setFlightTime(double cycleTime)
    {
        if (cycleTime < 0)
        	cycleTime = 0;
        flightTime = cycleTime;
    }
    
    /**
     * Возвращает время работы, ч/год
     * @return время работы, ч/год
     */
    public int getHoursAll()
    {
        return hoursAll;
    }
    
    /**
     * Устанавливает время работы, ч/год
     * @param hours время работы, ч/год
     */
    public void setHoursAll(int hours)
    {
    	if (hours < 0)
    		hours = 0;
        hoursAll = hours;
    }
    
    public AutoTransportKind getKind()
    {
        return kind;
    }
    
    public void setKind(AutoTransportKind kind)
    {
        this.kind = kind;
    }

    public double getDustQ(int roadType)
    {
    	// Throws NullPointerException when no kind is set; the argument is the full dust index,
    	// not only the road type.
    	return kind.getDustQ(roadType);
    }
    
    /**
     * Количество ездок в год
     * @return 	количество ездок в год
     */
    public int getFlight()
    {
		return flight;
	}

	public void setFlight(int flight)
	{
		this.flight = flight;
	}

	/**
	 * Скорость передвижения
	 * @return 	Скорость передвижения
	 */
	public double getSpeed()
	{
		return speed;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}
	
	/**
	 * Количество ездок в час
	 * @return 	количество ездок в час
	 */
	public int getFlightHour()
	{
		return flightHour;
	}

	public void setFlightHour(int flightHour)
	{
		this.flightHour = flightHour;
	}

	/**
	 * Количество ездок в сутки
	 * @return 	количество ездок в сутки
	 */
	public int getFlightDay()
	{
		return flightDay;
	}

	public void setFlightDay(int flightDay)
	{
		this.flightDay = flightDay;
	}
	
	public double getKc()
	{
		// Picks the first threshold not below the speed, e.g. speed 12 gives 2.0; speeds above 30
		// still get 3.5.
		int i = 0;
		while (i < K_C.length - 1 && speed > K_C[i][0])
			i++;
		return K_C[i][1];
	}
}
