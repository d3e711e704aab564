/*
 * Holds one drilling machine entry of a boring calculation and derives its dust emission from a
 * machine type, a mineral and a dust suppression mode. The mineral's solidity selects the
 * throughput from the machine type, and the type plus the suppression mode select the dust rate.
 * The yearly figure multiplies these by hours, the factor k and the machine count; the per-second
 * figure uses the simultaneously working count. The setters clamp their inputs, and countHour is
 * clamped against the count current at the time it is set, so count must be set first.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring;

import and.util.xml.XMLCoder;

public class Machinetool {

    public static final String TAG = "machinetool";

    /**
     * Suppression mode passed to the machine type when it looks up the dust rate; toString yields
     * the short title for display.
     */
    public static enum DustSuppression {
        VVP ("ВВП", "Водо-воздушное пылеподавление"),
        YSP ("УСП", "Сухое пыподавление"),
        BSP ("БСП", "Без средств пылеподавления");

        private final String title;
        private final String descr;

        DustSuppression(String title, String descr) {
            this.title = title;
            this.descr = descr;
        }

        public String getTitle() {
            return title;
        }

        public String getDescr() {
            return descr;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * The setter lifts any value below 1 to 1, so the count is never zero or negative.
     */
    private int count = 1;
    private MachineType kind;
    private DustSuppression dustSupr = DustSuppression.BSP;
    private double hourYear;
    /**
     * The number of machines working at the same time: the setter keeps it between 1 and the
     * current count, e.g. count 3 and input 5 give 3.
     */
    private int countHour = 1;
    private Mineral mineral;
    private double k;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        if (count < 1) count = 1;
        this.count = count;
    }

    public DustSuppression getDustSupr() {
        return dustSupr;
    }

    public void setDustSupr(DustSuppression dustSupr) {
        this.dustSupr = dustSupr;
    }

    public MachineType getKind() {
        return kind;
    }

    public void setKind(MachineType kind) {
        this.kind = kind;
    }

    public double getHourYear() {
        return hourYear;
    }

    // число часов в году ограничено високосным годом
    public void setHourYear(double hy) {
        if (hy < 0) hy = 0;
        else if (hy > 366 * 24) hy = 366 * 24;
        this.hourYear = hy;
    }

    public double getQ(Mineral mineral) {
        // Without a machine type or mineral the rate is 0, so the emissions derived from it are also 0.
        return getKind() != null && mineral != null ? getKind().getQ(mineral, getDustSupr()) : 0;
    }

    public int getCountHour() {
        return countHour;
    }

    public void setCountHour(int countHour) {
        if (countHour < 1) countHour = 1;
        else if (countHour > count) countHour = count;
        this.countHour = countHour;
    }

    public Mineral getMineral() {
        return mineral;
    }

    public void setMineral(Mineral mineral) {
        this.mineral = mineral;
    }

    public double getQ() {
        return getQ(mineral);
    }

    /**
     * Chooses the throughput from the machine type by the solidity band of this tool's mineral; 0
     * if either is missing.
     */
    public double getThroughput() {
        return getKind() != null && getMineral() != null ? getKind().getThroughput(getMineral().getSolidity()) : 0;
    }

    public void setK(double k) {
        this.k = k;
    }

    public double getK() {
        return k;
    }

    /**
     * Yearly emission: throughput * rate * hours * k / 1000 * count, e.g. 2 * 3 * 1000 * 0.5 /
     * 1000 * 2 = 6; with k left at its default 0 the result is 0.
     */
    public double getSurgeY() {
        return getThroughput() * getQ() * getHourYear() * getK() / 1e3 * getCount();
    }

    /**
     * Short-term emission uses the simultaneous count instead of hours, e.g. 2 * 3 * 0.5 / 3.6 * 1
     * ≈ 0.83.
     */
    public double getSurgeS() {
        return getThroughput() * getQ() * getK() / 3.6 * getCountHour();
    }
    /**
     * Builds one attribute as name="value" followed by a space, escaping special characters; a
     * null value yields an empty string, so the attribute is left out.
     */
    protected String field2Xml(String nameField, Object value) {
        if (value != null) {
            return new StringBuilder(String.valueOf(nameField)).append("=\"").append(XMLCoder
                    .replaceSpecChar(value.toString())).append("\" ").toString();
        } else {
            return "";
        }
    }

    /**
     * Writes an empty element whose attributes carry count, kind code, suppression mode, hours and
     * simultaneous count; mineral and k are not written.
     */
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append('<').append(TAG).append(' ');

        xml.append(field2Xml("count", getCount()));
        // The kind is written only when one is set; the parser leaves a missing kind unset.
        if (getKind() != null)
            xml.append(field2Xml("kind", getKind().getCode()));
        // The mode is stored by its ordinal, so reordering the enum constants changes how saved
        // XML is read back.
        xml.append(field2Xml("dustSupr", getDustSupr().ordinal()));
        xml.append(field2Xml("hourYear", getHourYear()));
        xml.append(field2Xml("countHour", getCountHour()));

        xml.append('>');
        xml.append("</").append(TAG).append('>');
        return xml.toString();
    }

}
