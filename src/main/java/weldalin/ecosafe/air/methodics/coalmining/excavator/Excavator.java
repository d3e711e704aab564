package weldalin.ecosafe.air.methodics.coalmining.excavator;

import and.util.Utilities;

/** 
 * <em>ecosafe</em><br>
 *
 * <b>class</b> Excavator<br>
 */
public class Excavator
{
	public final static String TAG = "excavator";

	/** * Вид экскаватора */
	private ExcavatorKind kind;

	/** * Время работы в часах */
	private int hours;

	private boolean dumpcar;

	private int count = 1;

	/** 
	 * @return the kind
	 */
	public ExcavatorKind getKind ()
	{
		return kind;
	}

	/** 
	 * @param kind
	 *          the kind to set
	 */
	public void setKind (ExcavatorKind kind)
	{
		this.kind = kind;
	}

	/** 
	 * @return the hours
	 */
	public int getHours ()
	{
		return hours;
	}

	/** 
	 * @param hours
	 *          the hours to set
	 */
	public void setHours (int hours)
	{
		// Negative hours are stored as zero, so getAmount never goes below zero.
		if (hours < 0) hours = 0;
		this.hours = hours;
	}

	/** 
	 * @return the dumpcar
	 */
	public boolean isDumpcar ()
	{
		return dumpcar;
	}

	/** 
	 * @param dumpcar
	 *          the dumpcar to set
	 */
	public void setDumpcar (boolean dumpcar)
	{
		this.dumpcar = dumpcar;
	}

	/** 
	 * @return the count
	 */
	public int getCount ()
	{
		return count;
	}

	/** 
	 * @param count
	 *          the count to set
	 */
	public void setCount (int count)
	{
		// Negative counts are stored as zero; a new excavator starts with a count of 1.
		if (count < 0) count = 0;
		this.count = count;
	}

	/** 
	 * Производительность за всё время работы
	 * 
	 * @return
	 */
	public double getAmount ()
	{
		return Utilities.round (getAmountH () * getHours (), 3);
	}

	/** 
	 * Часовая производительность всех экскаваторов
	 * 
	 * @return
	 */
	public double getAmountMax ()
	{
		return Utilities.round (getAmountH () * getCount (), 3);
	}

	/** 
	 * Вычисление производительности в час в тоннах
	 * 
	 * @return
	 */
	private double getAmountH ()
	{
		// With no kind set, hourly output is zero and so are both derived amounts.
		if (kind == null) return 0;
		// Rotary excavators take their rated value as hourly output; other types use the bucket
		// formula below.
		if (kind.getType () == ExcavatorKind.ExcType.Роторные)
		{
			return kind.getNomPower ();
		}
		// Bucket formula: 3.6 * capacity * 0.9 / cycle * 1000; e.g. capacity 5 and cycle 30 give
		// 3.6*5*0.9/30*1000 = 540. A cycle of zero gives infinity.
		return 3.6 * kind.getCapacity () * .9 / kind.getCycle () * 1000D;
	}

	public String getType ()
	{
		// Only two labels are returned here: every type other than Роторные is reported as
		// Одноковшовые. Throws if kind is null.
		return (kind.getType () == ExcavatorKind.ExcType.Роторные) ? "Роторные" : "Одноковшовые";
	}

	/** 
	 * нагрузка на привод в кВт
	 * 
	 * @return
	 */
	public double getNomPower ()
	{
		return kind.getNomPower ();
	}

	/** 
	 * вместимость ковша в м3
	 * 
	 * @return
	 */
	public double getCapacity ()
	{
		return kind.getCapacity ();
	}

	/** 
	 * время цикла в сек.
	 * 
	 * @return
	 */
	public int getCycle ()
	{
		return kind.getCycle ();
	}
}
