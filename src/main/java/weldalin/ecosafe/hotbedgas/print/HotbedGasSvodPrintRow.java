/*
 * Mutable holder for one line of a summary print table: an indicator name and value, a gas with
 * its coefficient k, the gas mass, that mass in CO2 equivalent and a running CO2 sum. clone gives
 * a copy with the same fields, so one row can serve as a template for further lines.
 */
package weldalin.ecosafe.hotbedgas.print;

public class HotbedGasSvodPrintRow {
    private String num;
    private String name;
    private String pokName;
    private double pokValue;
    private String gasName;
    private double k;
    private double mass;
    private double masseco2;
    private double summasseco2;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPokName() {
        return pokName;
    }

    public void setPokName(String pokname) {
        this.pokName = pokname;
    }

    public double getPokValue() {
        return pokValue;
    }

    public void setPokValue(double pokValue) {
        this.pokValue = pokValue;
    }

    public String getGasName() {
        return gasName;
    }

    public void setGasName(String gasName) {
        this.gasName = gasName;
    }

    public double getK() {
        return k;
    }

    public void setK(double k) {
        this.k = k;
    }

    public double getMass() {
        return mass;
    }

    public void setMass(double mass) {
        this.mass = mass;
    }

    public double getMasseco2() {
        return masseco2;
    }

    public void setMasseco2(double masseco2) {
        this.masseco2 = masseco2;
    }

    public double getSummasseco2() {
        return summasseco2;
    }

    public void setSummasseco2(double summasseco2) {
        this.summasseco2 = summasseco2;
    }

    /**
     * Клонирование объекта
     * @return
     */
    @Override
    public HotbedGasSvodPrintRow clone() {
        HotbedGasSvodPrintRow n = new HotbedGasSvodPrintRow();
        n.name = this.name;
        n.pokName = this.pokName;
        n.pokValue = this.pokValue;
        n.gasName = this.gasName;
        n.k = this.k;
        n.mass = this.mass;
        n.masseco2 = this.masseco2;
        n.summasseco2= this.summasseco2;
        return  n;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
