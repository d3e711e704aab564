/*
 * Accumulates combustion results from several Combustion items into one print row. Each sumFuel
 * call adds the item's fuel volume, the fc1 value, the CO2 emission factor and the CO2 flow to
 * running totals, while OF takes the latest item's value. The content array is not changed by
 * sumFuel.
 */
package weldalin.ecosafe.hotbedgas.print;

import weldalin.ecosafe.air.methodics.png.combustion.Combustion;

public class CombustionPrintRow {

    private String Name;
    private double PNGVolume = 0;
    private double PNGVolU = 0;
    private double EFCO2 = 0;
    private double OF = 0;
    private double flowCO2 = 0;
    /**
     * Eight slots, all zero until setContent replaces the whole array.
     */
    private double[] content = new double[8];
    private double ecoCO2 = 0;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public double getPNGVolume() {
        return PNGVolume;
    }

    public void setPNGVolume(double PNGVolume) {
        this.PNGVolume = PNGVolume;
    }

    public double getPNGVolU() {
        return PNGVolU;
    }

    public void setPNGVolU(double PNGVolU) {
        this.PNGVolU = PNGVolU;
    }

    public double getEFCO2() {
        return EFCO2;
    }

    public void setEFCO2(double EFCO2) {
        this.EFCO2 = EFCO2;
    }

    public double getOF() {
        return OF;
    }

    public void setOF(double OF) {
        this.OF = OF;
    }

    public double getFlowCO2() {
        return flowCO2;
    }

    public void setFlowCO2(double flowCO2) {
        this.flowCO2 = flowCO2;
    }

    public double[] getContent() {
        return content;
    }

    public void setContent(double[] content) {
        this.content = content;
    }

    /**
     * Расчет обьединения сгорания
     * @param val 
     */
    public void sumFuel(Combustion val) {
        if (val == null) {
            return;
        }

        // Totals start at 0, so after two items with fc 100 and 250 the PNG volume is 350.
        setPNGVolume(getPNGVolume() + val.getFuel().getFc().getDouble());
        setPNGVolU(getPNGVolU() + val.getFuel().getFc1().getDouble());
        setEFCO2(getEFCO2() + val.getFuel().getEfCO2().getDouble());
        // Overwritten rather than added: after several calls, OF holds the value from the last
        // item passed.
        setOF(val.getFuel().getoF().getDouble());
        setFlowCO2(getFlowCO2() + val.getFuel().getflowCO2().getDouble());
        // ecoCO2 adds the same flowCO2 value as the line above, so it and flowCO2 grow by equal
        // amounts on every call.
        setEcoCO2(getEcoCO2() + val.getFuel().getflowCO2().getDouble());
    }

    public double getEcoCO2() {
        return ecoCO2;
    }

    public void setEcoCO2(double ecoCO2) {
        this.ecoCO2 = ecoCO2;
    }
}
