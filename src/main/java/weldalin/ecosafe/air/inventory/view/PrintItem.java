/*
 * Holds one printable row of emission data, keyed by pollutant code, source number and the hard
 * flag. It carries 18 numeric values plus current-year and yearly permitted and actual totals.
 * add() merges rows with rounding, and clone() gives each copy its own arrays. compareTo orders
 * rows by code and then by source, while equals and hashCode also take hard into account.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.air.PollutantAir;

import and.util.Utilities;

public class PrintItem implements Comparable<PrintItem>, Cloneable{
    public boolean hard;
    public int dangerClass;
    public int code;
    public String pollName;
    public int sourceNumber;
    public String workshop = "";
    public double[] value;
    public String[] type = new String[8];
    private double[] svalue;
    public String nuCode;
    public String nuName;
    // ПДВ тек год
    public double pdvs;
    // ПДВ год
    public double pdvy;
    // Сброс тек год
    public double currents;
    // Сброс год
    public double currenty;


    /**
     * svalue starts as the same array object as value, so writes through either are visible in
     * both until setSvalue replaces it.
     */
    public PrintItem() {
        value = new double[18];
        svalue = value;
    }

    public double[] getValue() {
        return value;
    }

    /**
     * Maps danger classes 1 to 4 to Roman numerals, so dangerClass 3 gives "III"; any other value,
     * including the default 0, returns null.
     */
    public String getDangerClass() {
        switch (dangerClass) {
            case 1: return "I";
            case 2: return "II";
            case 3: return "III";
            case 4: return "IV";
        }
        return null;
    }

    public double[] getSvalue() {
        return svalue;
    }

    public void setSvalue(double[] v) {
        this.svalue = v;
    }

    /**
     * Subtracts codes, then source numbers, so code 5 against code 7 gives -2. Two rows that
     * differ only in hard compare as 0 but are not equal under equals().
     */
    @Override
    public int compareTo(PrintItem o) {
        int result = code - o.code;
        if (result == 0)
            result = sourceNumber - o.sourceNumber;
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + code;
        result = prime * result + (hard ? 1231 : 1237);
        result = prime * result + sourceNumber;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PrintItem other = (PrintItem)obj;
        if (code != other.code)
            return false;
        if (hard != other.hard)
            return false;
        if (sourceNumber != other.sourceNumber)
            return false;
        return true;
    }

    /**
     * Складывает значения добавляемого элемента с текущими, округляя каждую сумму
     * до PollutantAir.EMISSIONY_DECIMAL знаков
     * @param it PrintItem
     */
    public void add(PrintItem it) {
    	// Rounds each sum to EMISSIONY_DECIMAL places. it.value must be at least as long as this
    	// row's array, or the loop throws ArrayIndexOutOfBoundsException.
    	for (int i = 0; i < value.length; i++)
    		value[i] = Utilities.round(value[i] + it.value[i], PollutantAir.EMISSIONY_DECIMAL);
    	pdvs = Utilities.round(pdvs + it.pdvs, PollutantAir.EMISSIONY_DECIMAL);
    	pdvy = Utilities.round(pdvy + it.pdvy, PollutantAir.EMISSIONY_DECIMAL);
    	currents = Utilities.round(currents + it.currents, PollutantAir.EMISSIONY_DECIMAL);
    	currenty = Utilities.round(currenty + it.currenty, PollutantAir.EMISSIONY_DECIMAL);
    }

    /**
     * Copies value, svalue and type separately. If svalue was the same array as value, the copy
     * gets two independent arrays, so writes to one no longer show in the other.
     */
    @Override
    public PrintItem clone() {
    	try {
			final PrintItem pi = (PrintItem)super.clone();
			pi.value = value.clone();
			pi.svalue = (svalue != null) ? svalue.clone() : null;
			pi.type = type.clone();
			return pi;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
    }
}
