/*
 * Row joining one emission source's size, coordinates and kind with one pollutant's emission
 * values. The fields are public, the row can be cloned, and rows sort by source number and then by
 * pollutant code.
 */
package weldalin.ecosafe.air.inventory.helper;

import weldalin.ecosafe.air.inventory.EmissionSource;

import java.io.Serializable;

public class SourcesPollItem implements Cloneable, Serializable, Comparable<Object> {

    private static final long serialVersionUID = 1L;
    
    public int number, pollCode;
    public String name;

    public double height, 
                  diameter,
                  length,
                  width,
                  rate,
                  amount,
                  temperature;
    
    public int x1, y1, x2, y2;

    public double areaWidth;
    public String pollName;
    public double  emissionY,
                   emissionS,
                   conc;

    public int area;
    public int modeNum;
    public double sumY;
    public EmissionSource.Kind kind;

    /**
     * Shallow copy. Primitive and string fields are copied by value, but kind refers to the same
     * object in both copies.
     */
    public Object clone() { 
        try {
            return super.clone();
        } catch(CloneNotSupportedException ex) {
            ex.printStackTrace();
            return this;
        }
    }

    @Override
    public int compareTo(Object o) {
        if(o instanceof SourcesPollItem) {
            SourcesPollItem other = (SourcesPollItem)o;
            if(other.number == number)
                return pollCode - other.pollCode;
            else
                return number - other.number;
        }
        return 0;
    }

}
