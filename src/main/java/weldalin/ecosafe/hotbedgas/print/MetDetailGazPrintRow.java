/*
 * Print row for one gas within a production line: it holds a gas mass and a whole-number
 * coefficient k, and works out the CO2-equivalent mass from them. The mass is created as zero when
 * first read and can be built up with addMass, while name and pokName are filled in from the
 * parent row by MetPrintRow.getFullList.
 */
package weldalin.ecosafe.hotbedgas.print;

/**
 * Класс вывода на печать Метод детализации Таб Показатель
 */
public class MetDetailGazPrintRow {

    private int ind;
    private String gaz;
    private String name;
    private String pokName;
    /**
     * Whole-number coefficient that getMasseco2 multiplies the mass by.
     */
    private int k;
    private DoubleValue mass; // Масса
    private DoubleValue masseco2; // Масса CO2
    private DoubleValue smasseco2;
    private DoubleValue pokValue; // Значение

    public int getInd() {
        return ind;
    }

    public void setInd(int ind) {
        this.ind = ind;
    }

    public String getGaz() {
        return gaz;
    }

    public void setGaz(String gaz) {
        this.gaz = gaz;
    }

    public int getK() {
        return k;
    }

    public void setK(int k) {
        this.k = k;
    }

    /**
     * Получение массы
     * 
     * @return
     */
    public DoubleValue getMass() {
        // Created on first read, so callers never get null and addMass can start from 0.
        if (mass == null) {
            mass = new DoubleValue(0);
        }
        return mass;
    }

    public void setMass(DoubleValue mass) {
        this.mass = mass;
    }

    public void setMass(double mass) {
        this.mass = new DoubleValue(mass);
    }

    public void addMass(double mass) {
        // Builds a new DoubleValue with the default precision, so a precision given through
        // setMass(DoubleValue) is dropped after the first addMass.
        setMass(getMass().doubleValue() + mass);
    }

    public DoubleValue getMasseco2() {
        // Worked out anew on each call as mass times k, for example 2.5 × 25 = 62.5; the value
        // stored by setMasseco2 is not read here.
        return new DoubleValue(getMass().doubleValue() * k);
    }

    /**
     * Получение имени
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    
    public DoubleValue getSmasseco2() {
        return smasseco2;
    }

    public void setSmasseco2(DoubleValue smasseco2) {
        this.smasseco2 = smasseco2;
    }

    public DoubleValue getPokValue() {
        return pokValue;
    }

    public void setPokValue(DoubleValue pokValue) {
        this.pokValue = pokValue;
    }

    public void setMasseco2(DoubleValue masseco2) {
        this.masseco2 = masseco2;
    }

    public String getPokName() {
        return pokName;
    }

    public void setPokName(String pokName) {
        this.pokName = pokName;
    }
}
