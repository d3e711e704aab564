/*
 * Methodics record that computes dust emissions from excavators. It holds the conditions shared by
 * every entry: wetness, wind speed, suppression efficiency, pollutant, solidity and the dump-site
 * flag. It also holds a list of Excavator entries. Setters clamp their input and mark the record
 * dirty only on a real change. toXML writes the attributes ExcavatorParser reads back. calc adds
 * each entry's yearly and per-second emissions into one pollutant and stores a per-entry result
 * triple in the variable map.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * <em>ecosafe</em><br>
 *
 * Расчет выбросов ЗВ при работе экскаваторов <b>class</b> Excavators<br>
 */
public class Excavators extends AbstractMethodics
{
	private static final long						serialVersionUID	= 1L;

	public final static String	TAG								= "excavators";

	public final static int									CODE_METHODICS		= 41;

	private final static String							TITLE							= "Расчет выбросов ЗВ при работе экскаваторов";

	/**
	 * Влажность полезного ископаемого
	 */
	private double													wetness;

	/** 
	 * Средняя скорость ветра
	 */
	private double													windSpeed;

	/** 
	 * Эффективность применения средств борьбы с выделениями загрязняющих веществ в атмосферу
	 */
	private double													dustSuppr;

	/**
	 * Загрязняющее вещество
	 */
	private IPollutant												pollutant					= DustPollutants.getPollutant (2909);

	/** 
	 * Гранулометрический состав
	 */
	private SolidityQ													solidity;

	/**
	 * Returned directly by the getters, so callers such as the parser change it in place without
	 * marking the record dirty.
	 */
	private List<Excavator>										excavatorList			= new ArrayList<Excavator> ();

	/** 
	 * Работает на отвале 
	 */
	private boolean														otval;

	/**
	 * @param id
	 * @param version
	 */
	public Excavators (long id, int version)
	{
		super (id, version);
	}

	/**
	 * @param id
	 */
	public Excavators (long id)
	{
		super (id);
	}

	/**
	 * Package-private; ExcavatorParser uses it when it has no instance to fill.
	 */
	Excavators ()
	{
	}

	/**
	 * @see weldalin.ecosafe.air.methodics.IMethodics#getCode()
	 */
	public int getCode ()
	{
		return CODE_METHODICS;
	}

	/**
	 * @see weldalin.ecosafe.air.methodics.IMethodics#getTitle()
	 */
	public String getTitle ()
	{
		return TITLE;
	}

	public double getWetness ()
	{
		return wetness;
	}

	/** 
	 * @param wetness
	 */
	public void setWetness (double wetness)
	{
		// Keeps wetness in 0..100, so 120 is stored as 100.
		if (wetness < 0D) wetness = 0D;
		else if (wetness > 100D) wetness = 100D;
		if (this.wetness != wetness)
		{
			this.wetness = wetness;
			setDirty ();
		}
	}

	public double getWindSpeed ()
	{
		return windSpeed;
	}

	/** 
	 * @param windSpeed
	 */
	public void setWindSpeed (double windSpeed)
	{
		// Keeps wind speed in 0..16; for example 20 is stored as 16.
		if (windSpeed < 0D) windSpeed = 0D;
		else if (windSpeed > 16D) windSpeed = 16D;
		if (this.windSpeed != windSpeed)
		{
			this.windSpeed = windSpeed;
			setDirty ();
		}
	}

	/** 
	 * Коэффициенты, учитывающие влажность полезного ископаемого 
	 * 
	 * @return
	 */
	public double getK1 ()
	{
		return Consts.getK1 (wetness);
	}

	/** 
	 * Коэффициенты, учитывающие скорость ветра
	 * 
	 * @return
	 */
	public double getK2 ()
	{
		return Consts.getK2 (windSpeed);
	}

	/** 
	 * Эффективность применения средств борьбы с выбросами
	 * 
	 * @return
	 */
	public double getDustSuppr ()
	{
		return dustSuppr;
	}

	/** 
	 * @param dustSuppr
	 */
	public void setDustSuppr (double dustSuppr)
	{
		// The cap of 0.9 keeps the factor (1 - dustSuppr) in calc at 0.1 or more; for example 0.95
		// is stored as 0.9, giving a factor of 0.1.
		if (dustSuppr < 0D) dustSuppr = 0D;
		else if (dustSuppr > .9D) dustSuppr = .9D;
		if (this.dustSuppr != dustSuppr)
		{
			this.dustSuppr = dustSuppr;
			setDirty ();
		}
	}

	/** 
	 * @return the pollutant
	 */
	public IPollutant getPollutant ()
	{
		return pollutant;
	}

	/** 
	 * @param poll
	 *          the pollutant to set
	 */
	public void setPollutant (IPollutant poll)
	{
		// Marks the record dirty when no pollutant is set yet or when the new one is not equal to
		// the current one.
		if (pollutant == null || !pollutant.equals (poll))
		{
			this.pollutant = poll;
			setDirty ();
		}
	}

	/** 
	 * @param q
	 *          the solidity to set
	 */
	public void setSolidity (SolidityQ q)
	{
		if (solidity == null || !solidity.equals (q))
		{
			this.solidity = q;
			setDirty ();
		}
	}

	/** 
	 * @return the solidity
	 */
	public SolidityQ getSolidity ()
	{
		return solidity;
	}

	/** 
	 * @return the otval
	 */
	public boolean isOtval ()
	{
		return otval;
	}

	/** 
	 * @param otval
	 *          the otval to set
	 */
	public void setOtval (boolean otval)
	{
		if (this.otval != otval)
		{
			this.otval = otval;
			setDirty ();
		}
	}

	/** 
	 * @see weldalin.ecosafe.air.methodics.IMethodics#toXML()
	 */
	@Override
	public String toXML ()
	{
		StringBuffer xml = new StringBuffer ();
		xml.append ("<").append (TAG);
		xml.append (' ').append (field2Xml ("wetness", getWetness ()));
		xml.append (field2Xml ("windspeed", getWindSpeed ()));
		xml.append (field2Xml ("dustsuppr", getDustSuppr ()));
		// Solidity and iscoal are written only when a solidity is set; without it, calc returns
		// before computing anything.
		if (getSolidity () != null)
		{
			xml.append (field2Xml ("solidity", getSolidity ().getSolidity ()));
			xml.append (field2Xml ("iscoal", getSolidity ().isCoal ()));
		}
		xml.append (field2Xml ("pollcode", getPollutant ().getCode ()));
		xml.append (field2Xml ("otval", isOtval ()));
		xml.append ('>');
		xml.append ("<excavatorlist>");
		for (Excavator exc : getExcavatorList ())
		{
			xml.append ("<").append (Excavator.TAG).append (" ");
			// The kind is omitted when null, and the parser then leaves it null again.
			if (exc.getKind () != null) xml.append (field2Xml ("kind", exc.getKind ().getCode ()));
			xml.append (field2Xml ("hours", exc.getHours ()));
			xml.append (field2Xml ("dumpcar", exc.isDumpcar ()));
			xml.append (field2Xml ("count", exc.getCount ()));
			xml.append ("/>");
		}
		xml.append ("</excavatorlist>");
		xml.append ("</").append (TAG).append (">");
		return xml.toString ();
	}

	public List<Excavator> getExcavatorList ()
	{
		return excavatorList;
	}

	public List<Excavator> getSecondDAOList ()
	{
		return excavatorList;
	}

	/** 
	 * @see weldalin.ecosafe.air.methodics.AbstractMethodics#calc(java.util.Map)
	 */
	@Override
	public void calc (Map<Object, Object> vars) throws CalcException
	{
		super.calc (vars);
		// Without a solidity no pollutant is added and the variable map gets no R entries.
		if (getSolidity () == null) return;
		// A single pollutant record gathers the totals of all entries.
		IPollutantAir pollutant = new PollutantAir (getPollutant ().getCode (), getPollutant ().getName ());
		getPollutants ().add (pollutant);

		// Keys R1, R2 and so on follow list positions, skipped entries included.
		int i = 1;
		for (Excavator exc : getExcavatorList ())
		{
			double q, m, g;
			// An excavator without a kind is skipped; its R index stays unused.
			if (exc.getKind () == null)
			{
				i++;
				continue;
			}
			// Gives 0 when the kind has no coefficient for this solidity and coal pair, so that
			// entry adds nothing.
			q = exc.getKind ().getQ (getSolidity ().getSolidity (), getSolidity ().isCoal ());
			if (exc.isDumpcar ())
			{
				// A dump-car entry gets 10 percent more, for example 0.05 becomes 0.055.
				q += q * .1D;
			}
			q = Utilities.round (q, 3);

			// Yearly mass uses getAmount (hourly output times hours, without count). For example,
			// q 0.055, amount 50000, K1 and K2 of 1 and dustSuppr 0.5 give 0.055*50000*0.5/1000000
			// = 0.001375.
			m = q * exc.getAmount () * getK1 () * getK2 () * (1 - getDustSuppr ()) / 1000000D;
			// Per-second rate uses getAmountMax (hourly output times count, without hours). For
			// example, q 0.055, amountMax 2000, K1 and K2 of 1 and dustSuppr 0.5 give
			// 0.055*2000*0.5/3600 ≈ 0.015278.
			g = q * exc.getAmountMax () * getK1 () * getK2 () * (1 - getDustSuppr ()) / 3600D;
			m = Utilities.round (m, getPrecision ());
			g = Utilities.round (g, getPrecision ());
			// Each entry's values are rounded before they are added, and the running total is
			// rounded again after each addition.
			pollutant.setEmissionY (Utilities.round (pollutant.getEmissionY () + m, getPrecision ()));
			pollutant.setEmissionS (Utilities.round (pollutant.getEmissionS () + g, getPrecision ()));
			// Stores {q, m, g} for this entry under R plus its position.
			vars.put ("R" + (i++), new double[] { q, m, g });
		}
	}
}
