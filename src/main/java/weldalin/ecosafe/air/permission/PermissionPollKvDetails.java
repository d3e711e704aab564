package weldalin.ecosafe.air.permission;

import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * Variant with quarterly values: four pdv entries per year and a longer vsv array.
 */
public class PermissionPollKvDetails extends PermissionPollDetails {

    private static final long	serialVersionUID		= 1L;

    private static final int	COUNT_VSV_FIELD			= 5;
    private static final int	COUNT_PDV_KV_FIELD		= 32;

    /**
     * Shadows the parent's sYear; the parent constructor runs first with its own value, so arrays
     * are then rebuilt here.
     */
    private int					sYear;

    private double[]			pdvKv;

    public PermissionPollKvDetails(int pollCode, String pollName) {
        super(pollCode, pollName);
        sYear = 2018;
        // Replaces the vsv array made by the parent; with the parent's 2 vsv values this gives
        // (2-1)*4+1 = 5.
        vsv = new double[this.getVSV_KVCount()];
        pdvKv = new double[this.getPDV_KVCount()];
    }

    public PermissionPollKvDetails(int pollCode, String pollName, int sYear) {
        super(pollCode, pollName, sYear);
        this.sYear = sYear;
        vsv = new double[this.getVSV_KVCount()];
        pdvKv = new double[this.getPDV_KVCount()];
    }

    public PermissionPollKvDetails(Pollutant poll) {
        super(poll);
        sYear = 2018;
        vsv = new double[this.getVSV_KVCount()];
        pdvKv = new double[this.getPDV_KVCount()];
    }

    /**
     * Количество данных по ПДВ для каждого кв.
     * @return количество значений
     */
    public int getPDV_KVCount() {
        // Four quarters per year, for example 8 years from 2018 give 32 entries.
        return getPDVCount(sYear) * 4;
    }

    public static int getPDV_KVCount(int sYear) {
        return getPDVCount(sYear) * 4;
    }

    /**
     * Количество данных по ВСВ
     * @return количество значений
     */
    @Override
    public int getVSVCount() {
        return COUNT_VSV_FIELD;
    }
    /**
     * Количество данных по ВСВ для каждого кв
     * @return количество значений
     */
    public int getVSV_KVCount() {
        // Uses the parent count, not the overridden 5, so the vsv array has 5 entries.
        return (super.getVSVCount() - 1) * 4 + 1;
    }
    /**
     * Получить значение ПДВ для кв.
     * @param index индекс значения
     * @return значение ПДВ
     */
    public double getPdvKv(int index) {
        return pdvKv[index];
    }
    /**
     * Установить значение ПДВ для кв.
     * @param index индекс значения
     * @param val значение ПДВ
     */
    public void setPdvKv(int index, double val) {
        // Rounded to the yearly emission precision, like the yearly pdv values.
        pdvKv[index] = Utilities.round(val, PollutantAir.EMISSIONY_DECIMAL);
    }

    /**
     * Количество полей ВСВ
     * @return количество полей
     */
    public int getVsvCount() {
        return COUNT_VSV_FIELD;
    }

    @Override
    protected void writeXMLParams(StringBuffer xml) {
        super.writeXMLParams(xml);

        for (int i = 0; i < pdvKv.length; i++) {
            if (getPdvKv(i) > 0) {
                // Written 1-based as "pdvKv1" onward; zero and negative values are skipped.
                xml.append(XMLCoder.field2Xml("pdvKv" + (i + 1), getPdvKv(i)));
            }
        }

    }

    @Override
    public void fromXML(Attributes attributes) {
        super.fromXML(attributes);

        for (int i = 0; i < pdvKv.length; i++) {
            setPdvKv(i, Utilities.parseDouble(attributes.getValue("pdvKv" + (i + 1))));
        }
    }
}
