/*
 * Holds the inputs of one emission calculation for rock haulage by dumpcar trains and turns them
 * into pollutant totals. Site settings (wetness, wind speed, latitude and age flags, dust
 * suppression, sulfur and fuel use) sit in fields whose setters call setDirty only when the value
 * really changes. The per-train data lives in a list of Transport objects. calc walks that list,
 * summing engine emissions over four gas indices plus dust, then adds one PollutantAir per
 * substance and leaves per-train report rows in vars. toXML writes the same state in the form
 * DumpcarParser reads back.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar;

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

public class Dumpcar extends AbstractMethodics
{
	private static final long serialVersionUID=1L;
	
	/**
	 * Element name used both by toXML and by DumpcarParser to recognise the root element of this
	 * calculation.
	 */
	public static final String TAG="dumpcar";
	
	public static final int CODE_METHODICS=46;
	private static final String TITLE="Расчет выбросов ЗВ при транспортировании горной массы думпкарами";
	private double wetness;
	private double windSpeed;
	/**
	 * Dust substance reported by calc; starts as the DustPollutants entry for code 2909 and can be
	 * replaced by setPollutant or by the pollcode attribute.
	 */
	private IPollutant pollutant=DustPollutants.getPollutant(2909);
	private double sulfur;
	private double fuelYear;
	private double fuelHour;
	/**
	 * Transports of the calculation; getSecondDAOList hands out this same list, which the parser
	 * clears and appends to directly.
	 */
	private List<Transport>transportList=new ArrayList<Transport>();
	
	private boolean north60;
	private boolean more2Year;
	/**
	 * Used in calc as a fraction: the dust terms are multiplied by (1 - dustSuppr), so 0.3 cuts
	 * dust by 30% and 0 leaves it unchanged.
	 */
	private double dustSuppr;//подавление пыли
	   
	public Dumpcar(long pm) {
		super(pm);
	}
	public Dumpcar(long pm,int ver) {
		super(pm,ver);
	}
	
	/**
	 * Package-private constructor the parser uses when it has no Dumpcar to fill.
	 */
	Dumpcar(){}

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

	public void setWetness(double wetness)
	{
		// Clamps to 0..100 before comparing, so 120 is stored as 100, and a repeated out-of-range
		// value does not mark the object dirty again.
		if (wetness<0)
		{
			wetness=0;
		}
		else if (wetness>100)
		{
			wetness=100;
		}
		
		if (this.wetness!=wetness)
		{
			this.wetness=wetness;
			setDirty();
		}
	}

	public double getWindSpeed()
	{
		return windSpeed;
	}

	public void setWindSpeed(double windSpeed)
	{
		// Clamps to 0..16, the range later handed to Consts.getVob and Consts.getKob; 20 becomes
		// 16.
		if (windSpeed<0)
		{
			windSpeed=0;
		}
		else if (windSpeed>16)
		{
			windSpeed=16;
		}
		
		if (this.windSpeed!=windSpeed)
		{
			this.windSpeed=windSpeed;
			setDirty();
		}
	}

	public double getK1()
	{
		return Consts.getK1(wetness);
	}

	public IPollutant getPollutant()
	{
		return pollutant;
	}

	public void setPollutant(IPollutant poll)
	{
		// Also replaces a null current pollutant; a null argument is stored too, because
		// equals(null) is false.
		if (pollutant==null || !pollutant.equals(poll))
		{
			pollutant=poll;
			setDirty();
		}
	}

	public double getSulfur()
	{
		return sulfur;
	}

	public void setSulfur(double sulfur)
	{
		if (this.sulfur!=sulfur)
		{
			this.sulfur=sulfur;
			setDirty();
		}
	}

	public double getFuelYear()
	{
		return fuelYear;
	}

	public void setFuelYear(double fuel)
	{
		if (fuelYear!=fuel)
		{
			fuelYear=fuel;
			setDirty();
		}
	}
	
	
	public double getFuelHour()
	{
		return fuelHour;
	}

	public void setFuelHour(double fuel)
	{
		if (fuelHour!=fuel)
		{
			fuelHour=fuel;
			setDirty();
		}
	}

	public boolean isNorth60()
	{
		return north60;
	}

	public void setNorth60(boolean north60)
	{
		if (this.north60!=north60)
		{
			this.north60=north60;
			setDirty();
		}
	}
	
	public String getNorth60Text()
	{
		return north60?"Севернее 60° северной широты":"Южнее 60° северной широты";
	}

	public boolean isMore2Year()
	{
		return more2Year;
	}

	public void setMore2Year(boolean more2Year)
	{
		if (this.more2Year!=more2Year)
		{
			this.more2Year=more2Year;
			setDirty();
		}
	}

	public double getDustSuppr()
	{
		return dustSuppr;
	}

	public void setDustSuppr(double dustSuppr)
	{
		if (this.dustSuppr!=dustSuppr)
		{
			this.dustSuppr=dustSuppr;
			setDirty();
		}
	}

	public double getKk()
	{
		// Latitude factor for engine emissions: 0.8 north of 60°, otherwise 1.
		return isNorth60()?0.8:1;
	}
	
	public double getKmc()
	{
		// Age factor for engine emissions: 1.2 when more2Year is set, otherwise 1.
		return isMore2Year()?1.2:1;
	}
	
	
	public double getVob(double speed)
	{
		return Consts.getVob(speed,windSpeed);
	}
	
	public double getKob(double speed)
	{
		return Consts.getKob(speed,windSpeed);
	}
	
	
	
	public double getMSO2()
	{
		// Yearly SO2 from sulfur and yearly fuel: sulfur 0.2 and fuelYear 100 give 0.02*0.2*100 =
		// 0.4 before rounding to getPrecision.
		return Utilities.round(0.02*getSulfur()*getFuelYear(),getPrecision());
	}
	
	public double getGSO2()
	{
		// Same formula on hourly fuel, divided by 3.6.
		return Utilities.round(0.02*getSulfur()*getFuelHour()/3.6,getPrecision());
	}
	

	public String toXML()
	{
		StringBuffer xml=new StringBuffer();
		// Root attribute names match the ones DumpcarParser reads; the root is closed only after
		// the nested transportlist.
		xml.append('<').append(TAG).append(' ');
		xml.append(field2Xml("wetness",getWetness()));
		xml.append(field2Xml("windspeed",getWindSpeed()));
		xml.append(field2Xml("pollcode",getPollutant().getCode()));
		xml.append(field2Xml("fuelHour",getFuelHour()));
		xml.append(field2Xml("fuelYear",getFuelYear()));
		xml.append(field2Xml("sulfur",getSulfur()));
		xml.append(field2Xml("more2Year",isMore2Year()));
		xml.append(field2Xml("north60",isNorth60()));
		xml.append(field2Xml("dustSuppr",getDustSuppr()));
		xml.append('>');
		
		xml.append("<transportlist>");
		for (Transport transport : getSecondDAOList())
		{
			xml.append("<transport ");
			// kind and dumpcar are written only when set; when the attribute is absent, the parser
			// leaves the reference null.
			if (transport.getKind()!=null)
			{
				xml.append(field2Xml("kind",transport.getKind().getCode()));
			}
			
			xml.append(field2Xml("hoursAll",transport.getHoursAll()));
			xml.append(field2Xml("count",transport.getCount()));
			xml.append(field2Xml("flight",transport.getFlight()));
			xml.append(field2Xml("flightHour",transport.getFlightHour()));
			xml.append(field2Xml("flightTime",transport.getFlightTime()));
			xml.append(field2Xml("speed",transport.getSpeed()));
			
			if (transport.getDumpcar()!=null)
			{
				xml.append(field2Xml("dumpcar",transport.getDumpcar().getCode()));
			}
			xml.append(field2Xml("dumpcarCount",transport.getDumpcarCount()));
			xml.append("/>");
		}
		
		xml.append("</transportlist>");
		
		xml.append("</").append(TAG).append(">");
		
		return xml.toString();
	}

	public List<Transport> getSecondDAOList()
	{
		return transportList;
	}

	public void calc(Map<Object, Object> vars) throws CalcException
	{
		// The base calculation runs before anything is added to getPollutants().
		super.calc(vars);
		
		List<TransportForReport>bfrList=new ArrayList<TransportForReport>();
		
		IPollutantAir dustPoll=new PollutantAir(getPollutant().getCode(),getPollutant().getName());
		// The dust pollutant is added before the loop, and its EmissionY and EmissionS are then
		// increased in place for each transport.
		getPollutants().add(dustPoll);
		// Engine totals use the same indices as the TransportForReport getters: 0 CO, 1 NOx, 2 CH,
		// 3 C.
		double[]pollM=new double[4];
		double[]pollG=new double[4];
		
		for (Transport t : getSecondDAOList())
		{
			TransportForReport tfr=new TransportForReport();
			bfrList.add(tfr);
			// A missing kind shows as an empty name in the report row.
			tfr.kind=t.getKind()==null?"":t.getKind().getName();
			tfr.flightTime=t.getFlightTime();
			tfr.hoursAll=t.getHoursAll();
			tfr.count=t.getCount();
			tfr.kc=t.getKc();
			tfr.flight=t.getFlight();
			tfr.flightHour=t.getFlightHour();
			tfr.speed=t.getSpeed();
			tfr.vob=getVob(t.getSpeed());
			tfr.kob=getKob(t.getSpeed());
			tfr.area=t.getArea();
			
			// без вида транспорта выбросы от двигателя не считаются
			if (t.getKind()!=null)
			{
				for (int i=0;i<4;i++)
				{
					tfr.q[i]=t.getKind().getQ(i);
					// Yearly engine emission is q times hours worked times Kk and Kmc, over 1000.
					// For example, q=2, hoursAll=1000, north of 60° and more2Year give
					// 2*1000*0.8*1.2/1000 = 1.92. Each row value is rounded before it is added to
					// the total.
					tfr.pollM[i]=Utilities.round(t.getKind().getQ(i)*t.getHoursAll()*getKk()*getKmc()/1000,getPrecision());
					pollM[i]+=tfr.pollM[i];
					// The hourly value scales q by count instead of hours, and applies neither Kk
					// nor Kmc.
					tfr.pollG[i]=Utilities.round(t.getKind().getQ(i)*t.getCount()/3.6,getPrecision());
					pollG[i]+=tfr.pollG[i];
				}
			}
			
			// Yearly dust grows with the total dumpcar area, yearly trips, trip time, K1 from
			// wetness and Kob from speed and wind; with no dumpcar the area is 0, so the dust is
			// 0.
			tfr.dustM=Utilities.round(0.0108*t.getArea()*t.getFlight()*t.getFlightTime()*getK1()*getKob(t.getSpeed())*(1-getDustSuppr()) /1000,getPrecision());
			// Hourly dust uses trips per hour in place of yearly trips and has no division by
			// 1000.
			tfr.dustG=Utilities.round(0.003*t.getArea()*t.getFlightHour()*t.getFlightTime()*getK1()*getKob(t.getSpeed())*(1-getDustSuppr()),getPrecision());
			
			// Totals are rounded again after each addition.
			dustPoll.setEmissionY(Utilities.round(dustPoll.getEmissionY()+tfr.dustM,getPrecision()));
			dustPoll.setEmissionS(Utilities.round(dustPoll.getEmissionS()+tfr.dustG,getPrecision()));
		}

		// Each engine total becomes one pollutant; the NOx total is split into two substances with
		// factors 0.8 and 0.13.
		IPollutantAir pollutant=new PollutantAir(337,"Углерода оксид");
		pollutant.setEmissionY(Utilities.round(pollM[0],getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[0],getPrecision()));
		getPollutants().add(pollutant);
		
		pollutant=new PollutantAir(328,"Углерод черный (Сажа)");
		pollutant.setEmissionY(Utilities.round(pollM[3],getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[3],getPrecision()));
		getPollutants().add(pollutant);
		
		pollutant=new PollutantAir(301,"Азота диоксид");
		pollutant.setEmissionY(Utilities.round(pollM[1]*0.8,getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[1]*0.8,getPrecision()));
		getPollutants().add(pollutant);
		pollutant=new PollutantAir(304,"Азота оксид");
		pollutant.setEmissionY(Utilities.round(pollM[1]*0.13,getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[1]*0.13,getPrecision()));
		getPollutants().add(pollutant);
		
		pollutant=new PollutantAir(2732,"Керосин");
		pollutant.setEmissionY(Utilities.round(pollM[2],getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[2],getPrecision()));
		getPollutants().add(pollutant);
		
		pollutant=new PollutantAir(330,"Сера диоксид");
		// SO2 depends only on sulfur and fuel, not on the transports.
		pollutant.setEmissionY(getMSO2());
		pollutant.setEmissionS(getGSO2());
		getPollutants().add(pollutant);
		
		// Per-transport rows are handed back through vars under the key transport.
		vars.put("transport",bfrList);
	}
	
	
	/**
	 * One report row per Transport, filled by calc with its inputs, factors and rounded results;
	 * the getters expose array slots by substance.
	 */
	public static class TransportForReport
	{

		public double vob;
		public double kob;
		public double area;
		public double speed;
		public int flightHour;
		public int flight;
		public double kc;
		
		public double qDust;
		public double[]q={0,0,0,0};
		public double[]pollM={0,0,0,0};//выбросы вредных веществ за год
		public double[]pollG={0,0,0,0};//выбросы вредных веществ за час
		public int count;
		public int hoursAll;
		public double flightTime;

		public String kind;
		public double dustM;
		public double dustG;

		public double getQCO()
		{
			return q[0];
		}
		/**
		 * CH reads index 2, while NOx is index 1.
		 */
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
