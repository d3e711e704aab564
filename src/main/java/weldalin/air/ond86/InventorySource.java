/*
 * Pairs an inventory emission source with the NU code it was taken under. Nearly every accessor
 * and setter delegates to the wrapped EmissionSource, so setters change that shared object rather
 * than a copy. Equality and hashing use both the source and the NU code, with nulls allowed. As a
 * result, the same source under two NU codes gives two distinct keys. The delegating methods throw
 * NullPointerException when the wrapped source is null.
 */
package weldalin.air.ond86;

import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PollutantES;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Источник выброса инвентаризации вместе с его NU кодом
 */
public class InventorySource
{
	private String nuCode; // nu код
	private EmissionSource es;

	public InventorySource(String nuCode, EmissionSource es)
	{
		this.nuCode = nuCode;
		// The reference is kept as given, so later changes made through this wrapper reach the
		// caller's EmissionSource.
		this.es = es;
	}

	public String getNuCode()
	{
		return nuCode;
	}

	public EmissionSource getEs()
	{
		return es;
	}
	
	public int getNumber()
	{
		return es.getNumber();
	}

	public String getName()
	{
		return es.getName();
	}

	public List<PollutantES> getPollutants()
	{
		return es.getPollutants();
	}

	public void setPollutants(ArrayList<PollutantES> polls)
	{
		es.setPollutants(polls);;
	}

	public double getX1()
	{
		return es.getX1();
	}

	public double getX2()
	{
		return es.getX2();
	}

	public double getY1()
	{
		return es.getY1();
	}

	public double getY2()
	{
		return es.getY2();
	}

	public EmissionSource.Kind getKind()
	{
		return es.getKind();
	}

	public void setKind(EmissionSource.Kind kind)
	{
		es.setKind(kind);;
	}

	public double getAreaWidth()
	{
		return es.getAreaWidth();
	}

	public void setAreaWidth(float width)
	{
		es.setAreaWidth(width);
	}
	
	public void setCoord(Point p1, Point p2)
	{
		es.setCoord(p1, p2);
	}
	
	public EmissionSource.CalcKind getCalcKind()
	{
		return es.getCalcKind();
	}
	
	public void setCalcKind(EmissionSource.CalcKind ck)
	{
		es.setCalcKind(ck);
	}
	
	public void setDirty()
	{
		es.setDirty();
	}

	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		// Combines the source hash and then the NU code hash, using 0 for either one when it is
		// null.
		result = prime * result + ((es == null) ? 0 : es.hashCode());
		result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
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
		InventorySource other = (InventorySource) obj;
		// Two null sources count as equal here; after that, the NU codes must also match.
		if (es == null) 
		{
			if (other.es != null)
				return false;
		} 
		else if (!es.equals(other.es))
			return false;
		if (nuCode == null) 
		{
			if (other.nuCode != null)
				return false;
		} 
		else if (!nuCode.equals(other.nuCode))
			return false;
		return true;
	}
}
