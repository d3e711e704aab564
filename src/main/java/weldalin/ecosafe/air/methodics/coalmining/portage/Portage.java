/*
 * Computes air-pollutant emissions from hauling rock by dump trucks: annual totals (M) and maximum
 * one-off rates (G) for dust, for the four exhaust components of each truck kind, and for sulfur
 * dioxide from fuel. Input parameters sit behind setters that clamp or compare the value and call
 * setDirty only when it really changes, and the transport list holds the trucks. calc walks that
 * list, builds one TransportForReport row per truck for templates, adds up the per-component
 * totals, appends one PollutantAir entry per substance to getPollutants(), and stores the rows in
 * vars under Transport.TAG. toXML writes the same parameters as attributes that PortageParser
 * reads back.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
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
 * Расчет выбросов ЗВ при<br/>
 * транспортировании горной массы<br/>
 * автомобильным транспортом
 * @see weldalin.ecosafe.air.methodics.coalmining.TransportKind
 */
public class Portage extends AbstractMethodics
{
	private static final long serialVersionUID = 1L;
	public static final String TAG = "portage";
	public static final int CODE_METHODICS = 45;
	private static final String TITLE = "Расчет выбросов ЗВ при транспортировании горной массы автосамосвалами";
	/** Влажность транспортируемого груза */
	private double wetness;
	/** Скорость ветра */
	private double windSpeed;
	/** Выбранная пыль */
	private IPollutant pollutant = DustPollutants.getPollutant(2909);
	/** Содержание серы в топливе */
    private double sulfur;
    /** Потребление топлива за год */
    private double fuelYear;
    /** Потребление топлива за час */
    private double fuelHour;
    /** Список выбранного транспорта*/
    private List<Transport> transportList = new ArrayList<Transport>();  
	/** Длина магистрали */
	private int length1;
	/** Тип дороги1 */
	private int roadType1;
	/** Тип пыли */
	private int dustType;
	/** Длина магистрали */
	private int length2;
	/** Тип дороги2 */
	private int roadType2;
	/** Срок более двух лет */
	private boolean more2Year;
	/** Коэффициент эффективности пылеподавления */
	private double dustSuppr;
	/** Число дней со снежным покровом */
	private int snowDay;
    
    public Portage(long id)
    {
        super(id);
    }

    public Portage(long id, int version)
    {
        super(id, version);
    }

    /**
     * Package-private no-argument constructor: PortageParser creates the instance with it when no
     * Portage was supplied, then fills it through the setters.
     */
    Portage()
    {
        // используется при разборе xml
    }

    @Override
    public int getCode()
    {
        return CODE_METHODICS;
    }

	public String getTitle()
	{
		return TITLE;
	}

    public double getWetness()
    {
        return wetness;
    }

    /**
     * Влажность транспортируемого груза
     * @param wetness
     */
	public void setWetness(double wetness)
    {
        // Clamps to 0..100 before comparing, so 120 is stored as 100, and setting 120 again
        // afterwards does not call setDirty.
        if (wetness < 0)
        	wetness = 0;
        else if (wetness > 100)
        	wetness = 100;
        if (this.wetness != wetness)
        {
            this.wetness = wetness;
            setDirty();
        }
    }

    /**
     * Скорость ветра
     */
    public double getWindSpeed()
    {
        return windSpeed;
    }

    /**
     * Установить скорость ветра
     * @param windSpeed скорость ветра
     */
	public void setWindSpeed(double windSpeed)
    {
        // Clamps to 0..16; calc reads the stored value through Consts.getVob and Consts.getKob.
        if (windSpeed < 0)
        	windSpeed = 0;
        else if (windSpeed > 16)
        	windSpeed = 16;
        if (this.windSpeed != windSpeed)
        {
            this.windSpeed = windSpeed;
            setDirty();
        }
    }

    /**
     * Возвращает коэффициент K1
     * @return коэффициент K1
     */
    public double getK1()
    {
        // K1 is looked up from the current wetness and enters both industrial-site dust formulas
        // in calc.
        return Consts.getK1(wetness);
    }

    public IPollutant getPollutant()
    {
        return pollutant;
    }

	public void setPollutant(IPollutant poll)
    {
        // A null current pollutant is always replaced; otherwise equals decides, so an equal
        // object does not mark the methodics dirty.
        if (pollutant == null || !pollutant.equals(poll))
        {
            pollutant = poll;
            setDirty();
        }
    }

	public void setRoadType1(int type)
	{
		if (roadType1 != type)
		{
			roadType1 = type;
			setDirty();
		}
	}

	public int getRoadType1()
	{
		return roadType1;
	}
	
	public String getRoadTypeName1()
	{
		// roadType1 indexes ROAD_TYPE directly, so it must be 0..3; calc uses the same value to
		// pick an entry of the truck dust table.
		return ROAD_TYPE[roadType1];
	}
	
	public String getRoadTypeName2()
	{
		return ROAD_TYPE[roadType2];
	}
	
	/**
	 * Тип дороги 
	 */
	public static final String[] ROAD_TYPE = {
		"Щебеночное",
		"Грунтово-щебеночное и грунтово-гравийное",
		"Грунтовая на отвале",
		"Грунтовая в забое",
	};
	
	/**
	 * Содержание серы в топливе
	 * @return содержание серы в топливе
	 */
	public double getSulfur()
	{
		return sulfur;
	}

	public void setSulfur(double sulfur)
    {
        if (this.sulfur != sulfur)
        {
        	this.sulfur = sulfur;
            setDirty();
        }
    }
	    
	 /**
     * Потребление топлива в течение года
     * @return потребление топлива в течение года
     */
    public double getFuelYear()
    {
        return fuelYear;
    }

    public void setFuelYear(double fuel)
    {
        if (fuelYear != fuel)
        {
            fuelYear = fuel;
            setDirty();
        }
    }

    /**
     * Потребление топлива в час
     * @return потребление топлива в час
     */
    public double getFuelHour()
    {
        return fuelHour;
    }

    public void setFuelHour(double fuel)
    {
        if (fuelHour != fuel)
        {
        	fuelHour = fuel;
            setDirty();
        }
    }
    
	public int getDustType()
	{
		return dustType;
	}

	public void setDustType(int dustType)
	{
		if (this.dustType != dustType)
		{
			this.dustType = dustType;
			setDirty();
		}
	}

	public int getLength1()
	{
		return length1;
	}

	public void setLength1(int length1)
	{
		if (this.length1 != length1)
		{
			this.length1 = length1;
			setDirty();
		}
	}
	
	public int getLength2()
	{
		return length2;
	}

	public void setLength2(int length2)
	{
		if (this.length2 != length2)
		{
			this.length2 = length2;
			setDirty();
		}
	}

	public int getRoadType2()
	{
		return roadType2;
	}

	public void setRoadType2(int roadType2)
	{
		if (this.roadType2 != roadType2)
		{
			this.roadType2 = roadType2;
			setDirty();
		}
	}

	public boolean isMore2Year()
	{
		return more2Year;
	}

	public void setMore2Year(boolean more2Year)
	{
		if (this.more2Year != more2Year)
		{
			this.more2Year = more2Year;
			setDirty();
		}
	}

	public double getDustSuppr()
	{
		return dustSuppr;
	}

	public void setDustSuppr(double dustSuppr)
	{
		if (this.dustSuppr != dustSuppr)
		{
			this.dustSuppr = dustSuppr;
			setDirty();
		}
	}

	/**
	 * Число дней со снежным покровом
	 * @return число дней со снежным покровом
	 */
	public int getSnowDay()
	{
		return snowDay;
	}

	public void setSnowDay(int snowDay)
	{
	    // Clamped to 0..365 because calc multiplies by (365 - snowDay); 400 becomes 365, which
	    // gives zero yearly road dust.
	    if (snowDay < 0)
	    	snowDay = 0;
	    else if (snowDay > 365)
	    	snowDay = 365;
	    if (this.snowDay != snowDay)
	    {
	        this.snowDay = snowDay;
	        setDirty();
	    }
	}

	public double getKk()
	{
		return  1;
	}
	
	public double getKmc()
	{
		// 1.2 when the option is set, otherwise 1; it multiplies every exhaust annual total, so
		// q=2 with hoursAll=1000 gives 2*1000*1.2/1000 = 2.4.
		return isMore2Year() ? 1.2 : 1;
	}
	
	public double getVob(double speed)
    {
        // Both wind coefficients depend on the truck speed passed in and on the stored, clamped
        // wind speed.
        return Consts.getVob(speed, windSpeed);
    }

    public double getKob(double speed)
    {
    	return Consts.getKob(speed, windSpeed);
    }
    
	public double getMSO2()
	{
		// Annual SO2 is 0.02 * sulfur * fuelYear, rounded to getPrecision(); sulfur 0.2 and
		// fuelYear 100 give 0.4. The transport list plays no part in it.
		return Utilities.round(0.02 * getSulfur() * getFuelYear(), getPrecision());
	}
	
	public double getGSO2()
	{
		// Uses the same sulfur factor on hourly fuel and divides by 3.6; sulfur 0.2 and fuelHour
		// 18 give 0.02.
		return Utilities.round(0.02 * getSulfur() * getFuelHour() / 3.6, getPrecision());
	}
	
	@Override
    public String toXML()
    {
		StringBuffer xml = new StringBuffer();
		
        // Writes one portage element whose attribute names match those PortageParser reads; the
        // nested element name "transportlist" equals Transport.TAG + "list", as the parser
        // expects.
        xml.append("<");
        xml.append(Portage.TAG);
        xml.append(' ');
        xml.append(field2Xml("wetness", getWetness())); 
        xml.append(field2Xml("windspeed", getWindSpeed()));
        xml.append(field2Xml("roadType1", getRoadType1()));
        xml.append(field2Xml("roadType2", getRoadType2()));
        xml.append(field2Xml("length1", getLength1()));
        xml.append(field2Xml("length2", getLength2()));
        xml.append(field2Xml("dustType", getDustType()));
        xml.append(field2Xml("snowDay", getSnowDay()));
        // Needs a non-null pollutant; only its code is written, and the parser turns it back into
        // a pollutant through DustPollutants.
        xml.append(field2Xml("pollcode", getPollutant().getCode()));
        xml.append(field2Xml("fuelHour", getFuelHour()));
        xml.append(field2Xml("fuelYear", getFuelYear()));
        xml.append(field2Xml("sulfur", getSulfur()));  
        xml.append(field2Xml("more2Year", isMore2Year()));
        xml.append(field2Xml("dustSuppr", getDustSuppr()));
        xml.append('>');
        
        // транспорт
        xml.append("<transportlist>");
        for (Transport tr : getTransportList())
        {
            xml.append("<transport ");
            // A truck without a kind gets no kind attribute, so after reading it stays kindless
            // and calc skips it.
            if (tr.getKind() != null)
                xml.append(field2Xml("kind", tr.getKind().getCode()));
            xml.append(field2Xml("hoursAll", tr.getHoursAll()));
            xml.append(field2Xml("count", tr.getCount()));
            xml.append(field2Xml("flight", tr.getFlight()));
            xml.append(field2Xml("flightDay", tr.getFlightDay()));
            xml.append(field2Xml("flightHour", tr.getFlightHour()));
            xml.append(field2Xml("flightTime", tr.getFlightTime()));
            xml.append(field2Xml("speed", tr.getSpeed()));
            xml.append("/>");
        }
        xml.append("</transportlist>");
        
        xml.append("</");
        xml.append(Portage.TAG);
        xml.append('>');        
        
        return xml.toString();
    }

    public List<Transport> getTransportList()
    {
        return transportList;
    }

    @Override
    public List<Transport> getSecondDAOList()
    {
        // Returns the same list object as getTransportList, so DAO code and the calc loop see the
        // same trucks.
        return transportList;
    }
    
    @Override
	@SuppressWarnings("unchecked")
	public void calc(Map<Object, Object> vars) throws CalcException
	{
		// The base calculation runs first; the entries added below are appended after whatever it
		// leaves in getPollutants().
		super.calc(vars);
				
		// список транспорта для шаблонов 
    	List<TransportForReport> bfrList = new ArrayList<TransportForReport>();
		
		// A single dust entry, with the selected pollutant's code and name, collects all four dust
		// terms of every truck; it is added to the list before the loop and built up by the
		// setEmission calls inside it.
		IPollutantAir dustPoll = new weldalin.common.air.PollutantAir(getPollutant().getCode(), getPollutant().getName());
		getPollutants().add(dustPoll);

		// The slots follow the TransportForReport getters: 0 CO, 1 NOx, 2 hydrocarbons (reported
		// as kerosene), 3 soot.
		double[] pollM = new double[4]; // валовые выбросы
		double[] pollG = new double[4]; // максимально разовые выбросы

		// по перевозимым грузам
		for(Transport transport : getTransportList())
		{
			// A transport without a kind yet is skipped.
			if (transport.getKind() == null)
				continue;
			// The row is added before it is filled, so each truck that has a kind gets exactly one
			// row, in list order.
			TransportForReport tfr = new TransportForReport();
			bfrList.add(tfr);
			
			tfr.kind = transport.getKind().getName();
			tfr.flightTime = transport.getFlightTime();
			tfr.hoursAll = transport.getHoursAll();
			tfr.count = transport.getCount();			
			// getKc takes the first speed threshold that the speed does not exceed, so speed 15
			// gives 2.0, and any speed above 30 keeps 3.5.
			tfr.kc = transport.getKc();

			tfr.flight = transport.getFlight();
			tfr.flightDay = transport.getFlightDay();
			tfr.flightHour = transport.getFlightHour();
			tfr.speed = transport.getSpeed();
			tfr.vob = getVob(transport.getSpeed());
			tfr.kob = getKob(transport.getSpeed());
			tfr.area = transport.getKind().getArea();
			// The dust table index is 4 * dustType + roadType; dust type 1 on road type 2 reads
			// entry 6, and the result must stay within 0..7.
			tfr.q1 = transport.getDustQ(4 * getDustType() + getRoadType1());
			tfr.q2 = transport.getDustQ(4 * getDustType() + getRoadType2());

			// по ЗВ
			for(int i = 0; i < 4; i++)
			{
				tfr.q[i] = transport.getKind().getQ(i);
				// Annual exhaust per component is q * hoursAll * Kk * Kmc / 1000, rounded per
				// truck before it is summed.
				tfr.pollM[i] = Utilities.round(transport.getKind().getQ(i) * transport.getHoursAll() * getKk() * getKmc() / 1000, getPrecision());						
				pollM[i] += tfr.pollM[i];
				// The one-off rate is q * count / 3.6; q 3.6 with two trucks gives 2.0.
				tfr.pollG[i] = Utilities.round(transport.getKind().getQ(i) * transport.getCount() / 3.6, getPrecision());						
				pollG[i] += tfr.pollG[i];
			}

			// Пыль а/д промплощ.
			tfr.dustM = Utilities.round(0.0108 * tfr.area * transport.getFlight() * transport.getFlightTime() * getK1() * tfr.kob * (1 - getDustSuppr()) / 1000, getPrecision());				
			// Site dust uses truck area, trips, cycle time, K1, the wind coefficient and (1 -
			// dustSuppr); the yearly value uses annual trips, factor 0.0108 and /1000, while the
			// one-off value uses trips per hour and factor 0.003.
			tfr.dustG = Utilities.round(0.003 * tfr.area * transport.getFlightHour() * transport.getFlightTime() * getK1() * tfr.kob * (1 - getDustSuppr()), getPrecision());				
			// Each addition is rounded again, so the dust totals are built from rounded terms,
			// with rounding at every step.
			dustPoll.setEmissionY(Utilities.round(dustPoll.getEmissionY() + tfr.dustM, getPrecision()));
			dustPoll.setEmissionS(Utilities.round(dustPoll.getEmissionS() + tfr.dustG, getPrecision()));
			
			// Пыль а/д  
			tfr.dustAM = Utilities.round(2.0 * (tfr.q1 * transport.getKc() * getLength1() + tfr.q2 * transport.getKc() * getLength2()) * transport.getFlightDay() * (365 - getSnowDay()) * (1 - getDustSuppr()) / 1000, getPrecision());
			// Road dust covers both road sections: Q1 over length1 and Q2 over length2, each
			// scaled by Kc and doubled, then multiplied by trips per hour and (1 - dustSuppr) and
			// divided by 3.6; the yearly twin above uses trips per day times snow-free days,
			// divided by 1000.
			tfr.dustAG = Utilities.round(2.0 * (tfr.q1 * transport.getKc() * getLength1() + tfr.q2 * transport.getKc() * getLength2()) * transport.getFlightHour() * (1 - getDustSuppr()) / 3.6, getPrecision());
			dustPoll.setEmissionY(Utilities.round(dustPoll.getEmissionY() + tfr.dustAM, getPrecision()));
			dustPoll.setEmissionS(Utilities.round(dustPoll.getEmissionS() + tfr.dustAG, getPrecision()));
		}

		// углерода оксид		
		IPollutantAir poll = new weldalin.common.air.PollutantAir(337, "Углерода оксид");
		// CO, soot and kerosene take their summed components unchanged; NOx is split into two
		// substances below.
		poll.setEmissionY(Utilities.round(pollM[0], getPrecision()));
		poll.setEmissionS(Utilities.round(pollG[0], getPrecision()));
		getPollutants().add(poll);		

		// углерод черный
		poll = new weldalin.common.air.PollutantAir(328, "Углерод черный (Сажа)");
		poll.setEmissionY(Utilities.round(pollM[3], getPrecision()));
		poll.setEmissionS(Utilities.round(pollG[3], getPrecision()));
		getPollutants().add(poll);		
		
		// азота диоксид			
		poll = new weldalin.common.air.PollutantAir(301, "Азота диоксид");
		// Nitrogen dioxide is 0.8 of the NOx sum, so NOx 10 gives 8.
		poll.setEmissionY(Utilities.round(pollM[1] * 0.8, getPrecision()));
		poll.setEmissionS(Utilities.round(pollG[1] * 0.8, getPrecision()));
		getPollutants().add(poll);

		// азота оксид			
		poll = new weldalin.common.air.PollutantAir(304, "Азота оксид");
		// Nitrogen oxide is 0.13 of the same sum, so the two together take 0.93 of NOx.
		poll.setEmissionY(Utilities.round(pollM[1] * 0.13, getPrecision()));
		poll.setEmissionS(Utilities.round(pollG[1] * 0.13, getPrecision()));
		getPollutants().add(poll);		
		
		// керосин	
		poll = new weldalin.common.air.PollutantAir(2732, "Керосин");
		poll.setEmissionY(Utilities.round(pollM[2], getPrecision()));
		poll.setEmissionS(Utilities.round(pollG[2], getPrecision()));
		getPollutants().add(poll);		

		// сера диоксид			
		poll = new weldalin.common.air.PollutantAir(330, "Сера диоксид");
		// SO2 comes only from the fuel and sulfur fields, whatever the trucks are.
		poll.setEmissionY(getMSO2());
		poll.setEmissionS(getGSO2());
		getPollutants().add(poll);
		
		// The report rows, without kindless trucks, go into vars under Transport.TAG for the
		// templates.
		vars.put(Transport.TAG, bfrList);
	}
	
	/**
	 * Вспомогательный класс для шаблонов
	 */
	public static class TransportForReport
	{
		/** Количество единиц транспорта */
		public int count;
		/** Время работы, ч/год */
		public int hoursAll;
		/** Время полного цикла */
		public double flightTime;
		/** название вида транспорта */
		public String kind;
		/** Коэффициент, учитывающий скорость передвижения */
		public double kc;
		/** Q2 */
		public double q2;
		/** Q1 */
		public double q1;
		/** Пыль а/д */
		public double dustAG;
		/** Пыль а/д */
		public double dustAM;
		/** Q */
		public double[] q = new double[4];
		/** валовые выбросы */
		public double[] pollM = new double[4];
		/** максимально разовые выбросы */
		public double[] pollG = new double[4];
		/** Пыль а/д промплощ. */
		public double dustM;
		/** Пыль а/д промплощ. */
		public double dustG;
		/** Количество ездок */
		public int flight;
		/** Количество ездок в час */
		public int flightHour;
		/** Количество ездок в сутки */
		public int flightDay;
		/** Скорость передвижения */
		public double speed;
		/** Скорость обдува */
		public Object vob;
		/** Коэффициент учитывающий влиятельность ветра */
		public double kob;
		/** Площадь самосвала */
		public double area;

		public TransportForReport()
		{			
		}		
		
		/**
		 * These template getters map component names onto the array slots filled in calc.
		 */
		public double getQCO()
        {
            return q[0];
        }

        public double getQCH()
        {
            return q[2];
        }

        public double getQNOx()
        {
            return q[1];
        }

        public double getQC()
        {
            return q[3];
        }

        public double getMCO()
        {
            return pollM[0];
        }

        public double getGCO()
        {
            return pollG[0];
        }

        public double getMNOx()
        {
            return pollM[1];
        }

        public double getGNOx()
        {
            return pollG[1];
        }

        public double getMCH()
        {
            return pollM[2];
        }

        public double getGCH()
        {
            return pollG[2];
        }

        public double getMC()
        {
            return pollM[3];
        }

        public double getGC()
        {
            return pollG[3];
        }
	}	
}
