/*
 * Holds a calculation cell that also carries a point number, kind, height, a limit value, a quota
 * and the list of sources that contribute to its concentration. Coordinates set through
 * setLocation are rounded to two decimals, and setHeight raises any height below 2 to 2. Ordering,
 * equality and hashing all use the cell plus the number. A clone starts with an empty source list.
 */
package weldalin.air.ond86;

import weldalin.ecosafe.air.inventory.IControlPoint;
import weldalin.ecosafe.air.inventory.PointKind;

import and.util.SortedList;
import and.util.Utilities;

import java.util.List;

/**
 * Контрольная точка
 *
 */
public class ControlPoint extends CalcCell implements IControlPoint
{
	private static final long serialVersionUID = -2632404920352204253L;
	/**
	 * The default number 101 stays until setNumber is called; it also breaks ties in compareTo and
	 * feeds equals and hashCode.
	 */
	private int number = 101; // номер контрольной точки
	private PointKind kind = PointKind.User_Point; // вид контрольной точки
	private String comment; 
	private float height = 2.0f; // высота контрольной точки
	private int calcArea = 1;

	/**
	 * CalcOND86SumGroup.fillCSources clears this list and refills it with every source giving at
	 * least 0.01 of the limit at this point.
	 */
	private List<SourceConc> sources = new SortedList<SourceConc>(); // источники, вносящие максимальную концентрацию на контрольную точку
	private int code; // уникальный код, сгенеренный автоматически
	private float pdk = 1.0f; // ПДК или ПДК с.с.
	private double quota; // квота
	
	public ControlPoint(float x, float y)
	{
		super(x, y);
	}

	public ControlPoint(float x, float y, int code, double conc, float concpdk, float u, int angleDeg)
	{
		this(x, y, code, conc, concpdk, u, angleDeg, PointKind.User_Point);
	}

	public ControlPoint(PointKind kind)
	{
		super(0.0f, 0.0f);
		this.kind = kind;
	}

	/**
	 * The cell constructor stores the limit fraction, wind speed and angle, and setConc stores the
	 * raw concentration separately.
	 */
	public ControlPoint(float x, float y, int code, double conc, float concpdk, float u, int angleDeg, PointKind kind)
	{
		super(x, y, concpdk, u, angleDeg);
		this.kind = kind;
		this.code = code;
		setConc(conc);
	}

	@Override
	public int getCode()
	{
		return code;
	}
	
	public void setCode(int code)
	{
		this.code = code;
	}

	@Override
	public void setLocation(float x, float y)
	{
		// Rounds both coordinates to two decimal places before the cell stores them, as the double
		// overload below does too.
		super.setLocation(Utilities.round(x, 2), Utilities.round(y, 2));
	}

	@Override
	public void setLocation(double x, double y)
	{
		super.setLocation(Utilities.round(x, 2), Utilities.round(y, 2));
	}

	@Override
	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	@Override
	public PointKind getKind()
	{
		return kind;
	}

	public void setKind(PointKind kind)
	{
		this.kind = kind;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		// A height below 2 is stored as 2, so setHeight(0.5) leaves 2.0, the same as the field
		// default.
		if (height < 2.0f)
			height = 2.0f;
		this.height = height;
	}

	public float getPdk()
	{
		return pdk;
	}

	public void setPdk(float pdk)
	{
		this.pdk = pdk;
	}

	public int getCalcArea()
	{
		return calcArea;
	}

	public void setCalcArea(int calcArea)
	{
		this.calcArea = calcArea;
	}

	public List<SourceConc> getSources()
	{
		return sources;
	}

	public List<SourceConc> getSources(int maxCount)
	{
		// For maxCount below the size, this returns a new list holding the first maxCount entries;
		// a negative maxCount gives an empty list. Otherwise the live list itself is returned, so
		// callers that change it change this point.
		if (maxCount < sources.size()) {
			List<SourceConc> list = new SortedList<SourceConc>();
			for (int i = 0; i < maxCount; i++)
				list.add(sources.get(i));

			return list;
		}
		else {
			return sources;
		}
	}
	
	public double getQuota()
	{
		return quota;
	}
	
	public void setQuota(double quota)
	{
		this.quota = quota;
	}

	@Override
	public Object clone()
	{
		ControlPoint cp = (ControlPoint) super.clone();
		// Without this, the copy would share the source list with the original; the clone gets its
		// own empty list instead.
		cp.sources = new SortedList<SourceConc>();
		return cp;
	}
	
	@Override
	public int compareTo(CalcCell o)
	{
		int result = super.compareTo(o);
		if (result == 0) {
			// When the cells compare equal, o is cast to ControlPoint, so it must be one; the tie
			// is then broken by number.
			return this.number - ((ControlPoint) o).number;
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Mixes the number into the cell hash so that points equal under equals also hash alike.
		int result = super.hashCode();
		result = prime * result + number;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ControlPoint other = (ControlPoint)obj;
		// Equality checks the cell and the number, as compareTo and hashCode do.
		if (!super.equals(obj) || number != other.number)
			return false;
		return true;
	}
}
