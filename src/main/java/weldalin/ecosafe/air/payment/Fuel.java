/*
 * Value object for a fuel entry: id, code, name, unit and norm, all fixed at construction and
 * exposed only through getters. It is serializable, and its text form is just the fuel name.
 */
package weldalin.ecosafe.air.payment;

import java.io.Serializable;

public class Fuel implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private int code;
    private String name;
    private String unit;
    private double norm;

    public Fuel(long id, int code, String name, String unit, double norm) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.unit = unit;
        this.norm = norm;
    }
    
    public long getId() {
        return id;
    }
    public int getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
    public String getUnit() {
        return unit;
    }
    public double getNorm() {
        return norm;
    }

    /**
     * Only the name is returned, so any text rendering of a fuel shows its name alone.
     */
    @Override
    public String toString() {
        return name;
    }
}
