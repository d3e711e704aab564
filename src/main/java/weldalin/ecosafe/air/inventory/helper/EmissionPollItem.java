/*
 * Row of emission data per source, inventory number and pollutant, held in public fields, copyable
 * with clone and sortable with compareTo.
 */
package weldalin.ecosafe.air.inventory.helper;

import java.io.Serializable;

public class EmissionPollItem implements Cloneable, Serializable, Comparable<Object> {

    private static final long serialVersionUID = 1L;
    
    public String workshop,
                  invNumber,
                  emissionName;
    public int sourceNumber, pollCode;
    public double hoursDay, hoursYear;
    public String pollName;
    public double surgeY, surgeS;

    /**
     * Shallow copy through Object.clone. All fields are primitives or strings, so the copy's
     * fields can be reassigned without touching the original.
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
        if(o instanceof EmissionPollItem) {
            EmissionPollItem other = (EmissionPollItem)o;
            if(other.sourceNumber == sourceNumber) {
                
                int result;
                if(other.invNumber == null && invNumber == null) {
                    result = 0;
                } else if(invNumber == null) {
                    result = 1;
                } else if(other.invNumber == null){
                    result = -1; 
                } else {
                    result = invNumber.compareTo(other.invNumber);
                }
                
                if(result == 0)
                    return pollCode - other.pollCode;
                else
                    return result;
            } else {
                return sourceNumber - other.sourceNumber;
            }
        }
        return 0;
    }

}
