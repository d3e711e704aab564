package weldalin.ecosafe.air.methodics.coalmining.excavator;

import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/** 
 * <em>ecosafe</em><br>
 *
 * <b>class</b> ExcavatorKind<br>
 */
public class ExcavatorKind
{
	public final static int STANDART_CODE = 0;

	/** 
	 * 
	 * <em>ecosafe</em><br>
	 *
	 * <b>enum</b> ExcType<br>
	 */
	public static enum ExcType
	{
		/**
		 * toString returns the description, so lists display the long text, not the constant name.
		 */
		Одноковшовые ("Одно ковшовые экскаваторы в забое"), Роторные ("Роторные экскаваторы в забое"), 
		Отвал ("Экскаваторы на отвале"), Отвалообразователи ("Отвалообразователи");

		private String descr;

		ExcType (String descr)
		{
			this.descr = descr;
		}

		@Override
		public String toString ()
		{
			return descr;
		}
	}

	/** 
	 * Индексный номер экскаватора
	 */
	private int code;

	/** 
	 * Наименование
	 */
	private String name;

	/** 
	 * Тип экскаватора 
	 */
	private ExcType type = ExcType.Одноковшовые;

	/** 
	 * вместимость ковша м3
	 */
	private double capacity;

	/** 
	 * высота вруба/штабеля в м.
	 */
	private double height;

	/** 
	 * время цикла в сек.
	 */
	private int cycle;

	/** 
	 * нагрузка на привод в кВт
	 */
	private int nomPower;

	/** 
	 * Коэффициенты Q для различных кусковатостей и углей
	 */
	private Map<Integer, SolidityQ> excavatorQMap = new TreeMap<Integer, SolidityQ>();

	/** 
	 * @param code
	 * @param name
	 */
	public ExcavatorKind (int code, String name)
	{
		this.code = code;
		this.name = name;
	}

	/** 
	 * @return the code
	 */
	public int getCode ()
	{
		return code;
	}

	/** 
	 * @return the name
	 */
	public String getName ()
	{
		return name;
	}

	/** 
	 * @param name
	 *          the name to set
	 */
	public void setName (String name)
	{
		this.name = name;
	}

	/** 
	 * @return the capacity
	 */
	public double getCapacity ()
	{
		return capacity;
	}

	/** 
	 * @param capacity
	 *          the capacity to set
	 */
	public void setCapacity (double capacity)
	{
		this.capacity = capacity;
	}

	/** 
	 * @return the cycle
	 */
	public int getCycle ()
	{
		return cycle;
	}

	/** 
	 * @param cycle
	 *          the cycle to set
	 */
	public void setCycle (int cycle)
	{
		this.cycle = cycle;
	}

	/** 
	 * @return the height
	 */
	public double getHeight ()
	{
		return height;
	}

	/** 
	 * @param height
	 *          the height to set
	 */
	public void setHeight (double height)
	{
		this.height = height;
	}

	/** 
	 * @return the nomPower
	 */
	public int getNomPower ()
	{
		return nomPower;
	}

	/** 
	 * @param nomPower
	 *          the nomPower to set
	 */
	public void setNomPower (int nomPower)
	{
		this.nomPower = nomPower;
	}

	/** 
	 * @return the type
	 */
	public ExcType getType ()
	{
		return type;
	}

	/** 
	 * @param type
	 *          the type to set
	 */
	public void setType (ExcType type)
	{
		this.type = type;
	}

	/** 
	 * @param excavQ
	 */
	public void add (SolidityQ excavQ)
	{
		// Entries are keyed by the object's hashCode, so two entries with equal hash codes replace
		// each other and iteration follows hash order.
		excavatorQMap.put (excavQ.hashCode (), excavQ);
	}

	/** 
	 * @return the excavatorQList
	 */
	public Collection<SolidityQ> getExcavatorQList ()
	{
		return excavatorQMap.values ();
	}

	/** 
	 * @param coll
	 *          the excavatorQList to set
	 */
	public void setExcavatorQList (Collection<SolidityQ> coll)
	{
		// Replaces all existing entries; the passed collection itself is not kept.
		excavatorQMap.clear ();
		for (SolidityQ eq : coll)
			excavatorQMap.put (eq.hashCode (), eq);
	}

	@Override
	public String toString ()
	{
		return getName ();
	}

	/**
	 * Returns the first entry matching both solidity and coal flag, or null if none matches.
	 */
	public SolidityQ getExcavatorQ (int solidity, boolean isCoal)
	{
		for (SolidityQ q : excavatorQMap.values ())
			if (q.getSolidity () == solidity && q.isCoal () == isCoal) return q;
		return null;
	}

	/** 
	 * Вычисляет количество выбросов загрязняющих веществ в атмосферу при забое, погрузке, выемке скальных пород и транспортировке полезного ископаемого экскаваторами <em>Q1</em>, <em>Q2</em>, <em>Q3</em>, <em>Q4</em> в т/час на конкретный экскаватор
	 * 
	 * @param solidity
	 * @param isCoal
	 * @return
	 */
	public double getQ (int solidity, boolean isCoal)
	{
		// Same lookup as getExcavatorQ, but a missing entry yields 0, which makes that excavator's
		// emissions zero.
		for (SolidityQ q : excavatorQMap.values ())
			if (q.getSolidity () == solidity && q.isCoal () == isCoal) return q.getQ ();
		return 0;
	}
}
