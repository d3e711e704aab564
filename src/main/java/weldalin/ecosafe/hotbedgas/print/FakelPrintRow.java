/*
 * Accumulates flare results from several Fakel items into one print row. EF and flow are two-slot
 * arrays indexed by IND_CO2 and IND_CH4, and each sumFakel call adds the item's mixture volume,
 * emission factors, daily flows and CO2 equivalent to the totals. The content array is not changed
 * by sumFakel.
 */
package weldalin.ecosafe.hotbedgas.print;

import weldalin.ecosafe.air.methodics.png.fakel.Fakel;

/**
 * Класс вывода на печать ПНГ факел
 */
public class FakelPrintRow {

    private static final int IND_CO2 = 0;
    private static final int IND_CH4 = 1;
    private String Name;
    private double PNGVolume = 0;
    /**
     * Slot IND_CO2 (0) holds CO2 and slot IND_CH4 (1) holds CH4; the same layout is used for flow.
     */
    private double[] EF = {0, 0};
    private double[] flow = {0, 0};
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

    public double[] getEF() {
        return EF;
    }

    public double getEF(int ind) {
        return EF[ind];
    }

    /**
     * Replaces the array itself, so later indexed calls read and write the caller's array, which
     * must have at least two slots.
     */
    public void setEF(double[] EF) {
        this.EF = EF;
    }

    public void setEF(int ind, double EF) {
        this.EF[ind] = EF;
    }

    public double[] getFlow() {
        return flow;
    }

    public double getFlow(int ind) {
        return flow[ind];
    }

    public void setFlow(double[] flow) {
        this.flow = flow;
    }

    public void setFlow(int ind, double flow) {
        this.flow[ind] = flow;
    }

    public double[] getContent() {
        return content;
    }

    public void setContent(double[] content) {
        this.content = content;
    }

    /**
     * Расчет обьединения факела
     * @param val 
     */
    public void sumFakel(Fakel val) {
        if (val == null) {
            return;
        }

        // A null value from the item is skipped, leaving that total unchanged, while the flows
        // below are always added.
        if (val.getMixVol() != null) {
            setPNGVolume(getPNGVolume() + val.getMixVol().doubleValue());
        }
        if (val.getEFCO2() != null) {
            // For example, factors 1.5 and 2.0 from two items give an EF of 3.5 in slot 0.
            setEF(IND_CO2, getEF(IND_CO2) + val.getEFCO2().doubleValue());
        }
        if (val.getEFCH4() != null) {
            setEF(IND_CH4, getEF(IND_CH4) + val.getEFCH4().doubleValue());
        }
        setFlow(IND_CO2, getFlow(IND_CO2) + val.getECO2D());
        setFlow(IND_CH4, getFlow(IND_CH4) + val.getECH4D());
        // The null check is on getEcoCO2, but the amount added comes from getEcoCO2D.
        if (val.getEcoCO2() != null) {
            setEcoCO2(getEcoCO2() + val.getEcoCO2D());
        }
    }

    public double getEcoCO2() {
        return ecoCO2;
    }

    public void setEcoCO2(double ecoCO2) {
        this.ecoCO2 = ecoCO2;
    }
}
