/*
 * Accumulates fugitive emission results from several FugOut items into one print row. EF, dens and
 * flow are two-slot arrays indexed by IND_CO2 (0) and IND_CH4 (1). Each sumFugOut call adds the
 * item's non-null mixture volume, emissions and CO2 equivalent to the totals, while the densities
 * keep the latest non-null value.
 */
package weldalin.ecosafe.hotbedgas.print;

import weldalin.ecosafe.air.methodics.png.fugout.FugOut;

public class FugOutPrintRow {

    private static final int IND_CO2 = 0;
    private static final int IND_CH4 = 1;
    private String Name;
    private double PNGVolume = 0;
    private double[] EF = {0, 0};
    /**
     * Densities for CO2 and CH4, which replace the stored value on each call rather than adding to
     * it.
     */
    private double[] dens = {0, 0};
    private double[] flow = {0, 0};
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
     * Replaces the array, so the indexed setters then write into the caller's array, which needs
     * at least two slots.
     */
    public void setEF(double[] EF) {
        this.EF = EF;
    }

    public void setEF(int ind, double EF) {
        this.EF[ind] = EF;
    }

    public double[] getDens() {
        return dens;
    }

    public double getDens(int ind) {
        return dens[ind];
    }

    public void setDens(double[] dens) {
        this.dens = dens;
    }

    public void setDens(int ind, double dens) {
        this.dens[ind] = dens;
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

    /**
     * Расчет обьединения фугитивные
     * @param val 
     */
    public void sumFugOut(FugOut val) {
        if (val == null) {
            return;
        }
        // Each field is handled on its own: a null in the item leaves only that total unchanged.
        if (val.getMixVol() != null) {
            setPNGVolume(getPNGVolume() + val.getMixVol());
        }
        if (val.getECO2() != null) {
            // For example, CO2 emissions of 0.4 and 0.6 from two items give 1.0 in EF slot 0.
            setEF(IND_CO2, getEF(IND_CO2) + val.getECO2().doubleValue());
        }
        if (val.getECH4() != null) {
            setEF(IND_CH4, getEF(IND_CH4) + val.getECH4().doubleValue());
        }
        if (val.getDensCO2() != null) {
            // Not summed: after several calls this holds the density from the last item that had
            // one.
            setDens(IND_CO2, val.getDensCO2());
        }
        if (val.getDensCH4() != null) {
            setDens(IND_CH4, val.getDensCH4());
        }
        if (val.getECO2() != null) {
            // Flow adds the same getECO2 and getECH4 values that were just added to EF, so the two
            // arrays grow by equal amounts on every call.
            setFlow(IND_CO2, getFlow(IND_CO2) + val.getECO2().doubleValue());
        }
        if (val.getECH4() != null) {
            setFlow(IND_CH4, getFlow(IND_CH4) + val.getECH4().doubleValue());
        }
        if (val.getEcoCO2() != null) {
            setEcoCO2(getEcoCO2() + val.getEcoCO2().doubleValue());
        }
    }

    public double getEcoCO2() {
        return ecoCO2;
    }

    public void setEcoCO2(double ecoCO2) {
        this.ecoCO2 = ecoCO2;
    }
}
