/*
 * Holds, for one pollutant, yearly pdv and vsv values for a permission, four summary values and a
 * hard flag. The array sizes depend on the start year: 8 pdv slots from 2018 on, 6 before, and
 * always 2 vsv slots. Every setter and the XML reader round through Utilities.round, using
 * PollutantAir decimal settings. writeXMLParams and fromXML extend the parent's XML with these
 * fields. setMaxPdvYear resizes the pdv array while moving its last value to the new last slot.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.air.PollutantBase;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class PermissionPollDetails extends PollutantBase implements IPermissionPollutant {

    private static final long	serialVersionUID	= 1L;

    /**
     * Length of pdv; setMaxPdvYear relies on it matching the current array.
     */
    private int					maxPdvYear;

    /**
     * Start year that selects the array sizes; the constructors without a year use 2018.
     */
    private int					sYear;

    private double[]			pdv;

    /**
     * Protected so a subclass can replace the array with one of another length after this
     * constructor runs.
     */
    protected double[]			vsv;

    private double				pdvS;
    private double				pdvY;
    private double				vsvS;
    private double				vsvY;

    private boolean				hard;

    public PermissionPollDetails(int pollCode, String pollName) {
        super(pollCode, pollName);
        // sYear must be set before getPDVCount, which reads it; 2018 gives 8 pdv slots and 2 vsv
        // slots.
        sYear = 2018;
        maxPdvYear = this.getPDVCount();
        pdv = new double[maxPdvYear];
        vsv = new double[getVSVCount()];
    }

    public PermissionPollDetails(int pollCode, String pollName, int sYear) {
        super(pollCode, pollName);
        // A start year before 2018, for example 2015, gives 6 pdv slots instead of 8.
        this.sYear = sYear;
        maxPdvYear = this.getPDVCount();
        pdv = new double[maxPdvYear];
        vsv = new double[getVSVCount()];
    }

    public PermissionPollDetails(Pollutant poll) {
        super(poll);
        sYear = 2018;
        maxPdvYear = this.getPDVCount();
        pdv = new double[maxPdvYear];
        vsv = new double[getVSVCount()];
    }

    public double getPdvS() {
        return pdvS;
    }

    public double getPdvY() {
        return pdvY;
    }

    public double getVsvS() {
        return vsvS;
    }

    public double getVsvY() {
        return vsvY;
    }

    public boolean isHard() {
        return hard;
    }

    public void setPdvS(double value) {
        // The S values round to EMISSIONS_DECIMAL; the Y values and the array entries round to
        // EMISSIONY_DECIMAL.
        pdvS = Utilities.round(value, PollutantAir.EMISSIONS_DECIMAL);
    }

    public void setPdvY(double value) {
        pdvY = Utilities.round(value, PollutantAir.EMISSIONY_DECIMAL);
    }

    public void setVsvS(double value) {
        vsvS = Utilities.round(value, PollutantAir.EMISSIONS_DECIMAL);
    }

    public void setVsvY(double value) {
        vsvY = Utilities.round(value, PollutantAir.EMISSIONY_DECIMAL);
    }

    public void setHard(boolean hard) {
        this.hard = hard;
    }

    @Override
    public double getPdv(int index) {
        // There is no bounds check, so an index of maxPdvYear or more throws, unlike getVsv.
        return pdv[index];
    }

    @Override
    public double[] getPdv() {
        // Returns the internal array itself, so writes by the caller change this object and skip
        // rounding.
        return pdv;
    }

    @Override
    public double getVsv(int index) {
        // An index at or past the end reads as 0 instead of throwing.
        if (index < vsv.length) {
            return vsv[index];
        } else {
            return 0d;
        }
    }

    @Override
    public double[] getVsv() {
        return vsv;
    }

    @Override
    public void setPdv(int index, double value) {
        pdv[index] = Utilities.round(value, PollutantAir.EMISSIONY_DECIMAL);
    }

    @Override
    public void setVsv(int index, double value) {
        // A write at or past the end is silently ignored.
        if (index < vsv.length) {
            vsv[index] = Utilities.round(value, PollutantAir.EMISSIONY_DECIMAL);
        }
    }

    /**
     * Максимальное кол-во лет действия разрешения
     * @return количество лет
     */
    @Override
    public int getPDVCount() {
        return getPDVCount(sYear);
    }

    /**
     * Количество значений ВСВ
     * @return количество значений
     */
    @Override
    public int getVSVCount() {
        return getVSVCount(sYear);
    }

    public static int getPDVCount(int sYear) {
        // Start years from 2018 on give 8 years; earlier years give 6.
        if (sYear >= 2018) {
            return 8;
        } else {
            return 6;
        }
    }

    public static int getVSVCount(int sYear) {
        // Returns 2 whatever the year.
        return 2;
    }

    @Override
    protected void writeXMLParams(StringBuffer xml) {
        super.writeXMLParams(xml);

        // Only positive values are written, so zero or negative values are left out of the XML.
        if (getPdvS() > 0) {
            xml.append(XMLCoder.field2Xml("pdvS", getPdvS()));
        }
        if (getPdvY() > 0) {
            xml.append(XMLCoder.field2Xml("pdvY", getPdvY()));
        }
        if (getVsvS() > 0) {
            xml.append(XMLCoder.field2Xml("vsvS", getVsvS()));
        }
        if (getVsvY() > 0) {
            xml.append(XMLCoder.field2Xml("vsvY", getVsvY()));
        }

        // The hard flag is written every time, including when it is false.
        xml.append(XMLCoder.field2Xml("ishard", isHard()));

        for (int i = 0; i < pdv.length; i++) {
            if (getPdv(i) > 0) {
                // Element names are one-based, so slot 0 becomes pdv1 and slot 7 becomes pdv8.
                xml.append(XMLCoder.field2Xml("pdv" + (i + 1), getPdv(i)));
            }
        }

        for (int i = 0; i < vsv.length; i++) {
            if (getVsv(i) > 0) {
                xml.append(XMLCoder.field2Xml("vsv" + (i + 1), getVsv(i)));
            }
        }
    }

    @Override
    public void fromXML(Attributes attributes) {
        super.fromXML(attributes);

        pdvS = Utilities.round(Utilities.parseDouble(attributes.getValue("pdvS")), PollutantAir.EMISSIONS_DECIMAL);
        pdvY = Utilities.round(Utilities.parseDouble(attributes.getValue("pdvY")), PollutantAir.EMISSIONY_DECIMAL);
        vsvS = Utilities.round(Utilities.parseDouble(attributes.getValue("vsvS")), PollutantAir.EMISSIONS_DECIMAL);
        vsvY = Utilities.round(Utilities.parseDouble(attributes.getValue("vsvY")), PollutantAir.EMISSIONY_DECIMAL);

        // parseBoolean yields false for a missing attribute or any text other than true, ignoring
        // case.
        hard = Boolean.parseBoolean(attributes.getValue("ishard"));

        // The loops run to the current array lengths, so pdvN or vsvN attributes beyond them are
        // ignored.
        for (int i = 0; i < pdv.length; i++) {
            setPdv(i, Utilities.parseDouble(attributes.getValue("pdv" + (i + 1))));
        }

        for (int i = 0; i < vsv.length; i++) {
            setVsv(i, Utilities.parseDouble(attributes.getValue("vsv" + (i + 1))));
        }
    }

    @Override
    public void setMaxPdvYear(int cYear) {
        // Copies slots 0 to one less than the smaller length minus one, then moves the old last
        // value to the new last slot. Shrinking 8 to 6 copies slots 0–4, moves slot 7 to slot 5
        // and drops slots 5 and 6. Growing 6 to 8 copies slots 0–4, moves slot 5 to slot 7 and
        // leaves slots 5 and 6 at zero.
        double[] newPdv = new double[cYear];
        
        if (maxPdvYear > cYear ){
            for (int i = 0; i < cYear - 1; i++) {
            newPdv[i] = pdv[i];
        }

            newPdv[cYear - 1] = pdv[maxPdvYear - 1];
        } else {
            for (int i = 0; i < maxPdvYear - 1; i++) {
                newPdv[i] = pdv[i];
            }

            newPdv[cYear - 1] = pdv[maxPdvYear - 1];
        }

        pdv = newPdv;

        // Keeps the count in step with the new array so later resizes read the right last slot.
        maxPdvYear = cYear;
    }

}
