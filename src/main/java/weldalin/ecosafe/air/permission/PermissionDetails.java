/*
 * Keeps the full record of an air-emission permission and works out per-year and per-quarter
 * limits for each pollutant from its annual values and its validity dates. Changing the start or
 * end date through the setters rounds the date and calls updatePdvVsv. For each pollutant,
 * updatePdvVsv zeroes and rebuilds the yearly PDV values, spreads each year over its quarters by
 * day count, and rebuilds the quarterly VSV values for at most one year from the start. Quarters
 * are kept in one flat array whose index 0 is the start quarter of the start year;
 * quarterToYearIndex, getQuarterIndex and setPdvKv convert between that index and a year and
 * quarter. toXML and fromXML write and read the permission as a PermissionAir element with
 * dd.MM.yyyy dates.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.Sign;
import weldalin.common.air.PollutantAir;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PermissionDetails extends PermissionShortDetails implements Permission{

    private static final long serialVersionUID = 1L;
    private String description;
    private String condition;
    private String creator;
    private String lastModifier;
    private Long timeChange;
    private Long timeCreation;

    private Sign [] signs;

    public PermissionDetails(long id) {
        super(id);
    }
    /**
     * Unlike the id constructor, a new record also gets an empty pollutant list, so updatePdvVsv
     * and toXML have a list to walk.
     */
    public PermissionDetails() {
        setNew();
        pollutants = new ArrayList<IPermissionPollutant>();
    }

    public String getCondition() {
        return condition;
    }
    
    public String getDescription() {
        return description;
    }

    //Заданные даты округляются.
    public void setEndDate(Date endDate) {
        // Recalculation runs only when the value really changes, including a change to or from
        // null. The first half of the test covers a non-null new value, the second a non-null old
        // value.
        if(endDate != null && !endDate.equals(this.endDate)
                || this.endDate != null && !this.endDate.equals(endDate)) {
            // roundDate is called with true here and without it in setStartDate, so the two bounds
            // are rounded differently. updatePdvVsv then rebuilds every pollutant's derived values
            // from the new range.
            this.endDate = Utilities.roundDate(endDate, true);
            updatePdvVsv();
        }
    }

    public void setStartDate(Date startDate) {
        if(startDate != null && !startDate.equals(this.startDate)
                || this.startDate != null && !this.startDate.equals(startDate)) {
            this.startDate = Utilities.roundDate(startDate);
            updatePdvVsv();
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
    
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getLastModifier() {
        return lastModifier;
    }

    public void setLastModidier(String lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Long getTimeChange() {
        return timeChange;
    }

    /**
     * Takes a primitive, so once this is called the boxed field is no longer null; before that
     * getTimeChange returns null.
     */
    public void setTimeChange(long time) {
        this.timeChange = time;
    }

    public Long getTimeCreation() {
        return timeCreation;
    }

    public void setTimeCreation(long time) {
        this.timeCreation = time;
    }

    public void setId(long id) {this.id = id;}

    /**
     * Maps a flat quarter index to a year index counted from the start year. The first year holds
     * 5 - startPeriod quarters, and adding 4 before dividing makes those indexes yield 0. With
     * startPeriod 3, indexes 0-1 give 0, 2-5 give 1 and 6 gives 2.
     */
    public int quarterToYearIndex(int index) {
        int quartersInFirstYear = 4 - getStartPeriod() + 1;
        return (index - quartersInFirstYear + 4)/4;
    }

    /**
     * Returns the flat quarter indexes of one year, or null when yearIndex is at or past the
     * number of calendar years. The first year starts at startPeriod, the last ends at
     * getEndPeriod, and other years take all four quarters.
     */
    public int[] getQuarterIndex(int yearIndex) {
        int countYear = getEndYear() - getStartYear() + 1;
        int startPeriod = getStartPeriod();
        int firstQuarter = 1;
        int lastQuarter = 4;

        if(yearIndex >= countYear)
            return null;

        if(yearIndex == 0) {
            //первый год разрешения
            firstQuarter = startPeriod;
        }
        if(yearIndex == countYear - 1) {
            //последний год разрешения
            lastQuarter = getEndPeriod();
        }

        // The year's first quarter sits after the first year's 5 - startPeriod quarters plus four
        // per later year. With startPeriod 3, years 2020 to 2022 and end period 2, year 1 gives
        // 2..5 and year 2 gives 6..7.
        int firstKv = 0;
        if(yearIndex > 0) {
            firstKv = 4 - startPeriod + 1;
            if(yearIndex > 1) {
                firstKv += (yearIndex - 1)*4;
            }
        }

        int[] indexes = new int[lastQuarter - firstQuarter + 1];

        int n = 0;
        for(int i = 0; i < indexes.length; i++) {
            indexes[i] = firstKv + n++;
        }

        return indexes;
    }

    /**
     * Производит пересчет Pdv для выбранного года.
     */
    public double updatePdv(int kvIndex, PermissionPollKvDetails p) {
        // Sums the stored quarterly values of the year that holds kvIndex, rounds the sum to
        // EMISSIONY_DECIMAL, stores it as that year's PDV and returns it. A year outside the
        // permission returns 0 and changes nothing.
        int yearIndex = quarterToYearIndex(kvIndex);
        int [] index = getQuarterIndex(yearIndex);

        if(index != null) {
            double pdv = 0;
            for(int quarterIndex : index) {
                pdv += p.getPdvKv(quarterIndex);
            }
            pdv = Utilities.round(pdv, PollutantAir.EMISSIONY_DECIMAL);
            p.setPdv(yearIndex, pdv);
            return pdv;
        } else
            return 0;
    }

    /**
     * After quarter kvIndex is edited, the later quarters of the same year are reshared from what
     * is left of the annual value, and then the year's quarters are summed. The year value is
     * stored only when the sum does not exceed getPdvY, but the sum is returned either way.
     */
    public double updateKvAndYearPdv(int kvIndex, PermissionPollKvDetails p) {
        int yearIndex = quarterToYearIndex(kvIndex);
        int kv = getQuarter(kvIndex);
        // When the edited quarter is the fourth, no later quarter of that year is left to reshare.
        if(kv < 4) {
            updatePdvKv(yearIndex, p, kv + 1);
        }
        int [] index = getQuarterIndex(yearIndex);

        if(index != null) {
            double pdv = 0;
            for(int quarterIndex : index) {
                pdv += p.getPdvKv(quarterIndex);
            }
            pdv = Utilities.round(pdv, PollutantAir.EMISSIONY_DECIMAL);
            if(pdv <= p.getPdvY())
                p.setPdv(yearIndex, pdv);
            return pdv;
        } else
            return 0;
    }

    
    /**
     * Распределяет pdv выбранного года по кварталам пропорционально числу дней.
     * @param yearIndex индекс года
     */
    public void updatePdvKv(int yearIndex, PermissionPollKvDetails p) {
        // Shares getPdv(yearIndex) out as share / getYearDays * days of each quarter that lie
        // inside the start and end dates. The loop stops after quarter 4 or when the flat index
        // reaches getVSV_KVCount, and a null pollutant leaves everything unchanged.
        if(p == null)
            return;
        int startPeriod = getStartPeriod();
        // Same first-quarter offset as in getQuarterIndex.
        int firstKv = 0;
        if(yearIndex > 0) {
            firstKv = 4 - startPeriod + 1;
            if(yearIndex > 1) {
                firstKv += (yearIndex - 1)*4;
            }
        }

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        int countYearDay = getYearDays(yearIndex);
        int y = getStartYear() + yearIndex;
        int firstQuarter = (yearIndex == 0 ? startPeriod : 1);

        double pdv = p.getPdv(yearIndex);
        double pdv1 = 0d;

        for(int quarter = firstQuarter, n = 0; quarter <= 4 && firstKv + n < p.getVSV_KVCount(); n++, quarter++) {
            Date dateStart = Utilities.getStartDateQuarter(quarter, y);
            Date dateEnd = Utilities.getEndDateQuarter(quarter, y);
            
            // Each quarter is clipped to the permission dates, and a quarter starting after the
            // end date counts 0 days. Both ends then fall in year y, so the DAY_OF_YEAR difference
            // plus one is the inclusive day count.
            if(dateStart.before(getStartDate()))
                dateStart = getStartDate();

            int countKvDay;
            if(dateStart.after(getEndDate()))
                countKvDay = 0;
            else {
                if(dateEnd.after(getEndDate()))
                    dateEnd = getEndDate();

                startCal.setTime(dateStart);
                endCal.setTime(dateEnd);
                countKvDay = endCal.get(Calendar.DAY_OF_YEAR) -
                        startCal.get(Calendar.DAY_OF_YEAR) + 1;
            }

            // A year with no days puts zero in every quarter instead of dividing by zero.
            if(countYearDay > 0) {
                // With pdv 10, 365 year days and a 90-day quarter, value is 10 / 365 * 90, about
                // 2.466, before rounding.
                double value = Utilities.round(pdv / countYearDay * countKvDay, PollutantAir.EMISSIONY_DECIMAL);
                // If rounding pushed the running total above pdv, this quarter gets only the
                // remainder, so the quarters never add up to more than the year's value.
                if(value + pdv1 > pdv)
                    value = Utilities.round(pdv - pdv1, PollutantAir.EMISSIONY_DECIMAL);
                p.setPdvKv(firstKv + n, value);
                pdv1 += value;
            } else
                p.setPdvKv(firstKv + n, 0d);
        }
    }

    /**
     * Reshares the rest of the annual value over quarters startKv to 4 of one year and keeps the
     * earlier quarters as they are. Unlike the two-argument overload, it starts from getPdvY
     * rather than the stored year value, and the loop is bounded by getPDV_KVCount.
     */
    public void updatePdvKv(int yearIndex, PermissionPollKvDetails p, int startKv) {
        if(p == null)
            return;
        int startPeriod = getStartPeriod();
        int firstKv = 0;
        if(yearIndex > 0) {
            firstKv = 4 - startPeriod + 1;
            if(yearIndex > 1) {
                firstKv += (yearIndex - 1)*4;
            }
        }

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        int countYearDay = getYearDays(yearIndex);
        int y = getStartYear() + yearIndex;
        int firstQuarter = (yearIndex == 0 ? startPeriod : 1);

        // The days already used run from 1 January, or the start date if later, to the end of
        // quarter startKv - 1, clipped to the end date. They are taken out of the year's day
        // count, so the remaining days share the remaining value.
        Date yearStart = Utilities.getStartDateQuarter(1, y);
        Date oldEnd = Utilities.getEndDateQuarter(startKv - 1, y);

        if(yearStart.before(getStartDate()))
            yearStart = getStartDate();

        int countOldDay;
        if(yearStart.after(getEndDate()))
            countOldDay = 0;
        else {
            if(oldEnd.after(getEndDate()))
                oldEnd = getEndDate();

            startCal.setTime(yearStart);
            endCal.setTime(oldEnd);
            countOldDay = endCal.get(Calendar.DAY_OF_YEAR) -
                    startCal.get(Calendar.DAY_OF_YEAR) + 1;
        }

        countYearDay = countYearDay - countOldDay;

        double pdv = p.getPdvY();
        double pdv1 = 0d;

        // Sums the kept quarters before startKv; in the first year these begin at startPeriod.
        double oldPdv = 0;
        for(int i=0; i < startKv - firstQuarter; i++)
            oldPdv += p.getPdvKv(firstKv + i);

        pdv = pdv - oldPdv;
        // n is the position of startKv among this year's quarters, or 0 when startKv is at or
        // before the first quarter. Example: startPeriod 3, year 0 and startKv 4 keep flat index 0
        // (quarter 3) and write only index 1 (quarter 4).
        int n = Math.max(startKv - firstQuarter, 0);
        firstQuarter = Math.max(firstQuarter, startKv);
        for(int quarter = firstQuarter; quarter <= 4 && firstKv + n < p.getPDV_KVCount(); n++, quarter++) {
            Date dateStart = Utilities.getStartDateQuarter(quarter, y);
            Date dateEnd = Utilities.getEndDateQuarter(quarter, y);

            if(dateStart.before(getStartDate()))
                dateStart = getStartDate();

            int countKvDay;
            if(dateStart.after(getEndDate()))
               countKvDay = 0;
            else {
                if(dateEnd.after(getEndDate()))
                    dateEnd = getEndDate();

                startCal.setTime(dateStart);
                endCal.setTime(dateEnd);
                countKvDay = endCal.get(Calendar.DAY_OF_YEAR) -
                        startCal.get(Calendar.DAY_OF_YEAR) + 1;
            }

            if(countYearDay > 0) {
                double value = Utilities.round(pdv / countYearDay * countKvDay, PollutantAir.EMISSIONY_DECIMAL);
                if(value + pdv1 > pdv)
                    value = Utilities.round(pdv - pdv1, PollutantAir.EMISSIONY_DECIMAL);
                // The remainder is negative when the kept quarters already exceed the annual
                // value, and such quarters are set to 0.
                if(value < 0)
                    value = 0;
                p.setPdvKv(firstKv + n, value);
                pdv1 += value;
            } else
                p.setPdvKv(firstKv + n, 0d);
        }
    }

    /**
     * Stores the value for a calendar year and quarter kv at kv - startPeriod + 4 * (year -
     * startYear). Years before the start, first-year quarters before startPeriod and indexes past
     * getPDV_KVCount are ignored. With startPeriod 3, quarter 1 of the second year maps to 1 - 3 +
     * 4 = 2. The value is stored unrounded, and no year total is recomputed.
     */
    public void setPdvKv(int year, int kv, double pdv, PermissionPollKvDetails p) {
        int startPeriod = getStartPeriod();
        int y = getStartYear();
        int yearIndex = year - y;
        if(yearIndex < 0) return;
        if(yearIndex == 0 && startPeriod > kv) return;
        int firstKv = kv - startPeriod;
        firstKv += yearIndex*4;
        if(firstKv >= p.getPDV_KVCount()) return;
        double value = pdv;
        p.setPdvKv(firstKv, value);
    }

    public void toXML(StringBuffer xml) {

        // Each scalar becomes an attribute of PermissionAir. Dates use a two-digit day and month
        // and are left out when null, which is the form fromXML parses.
        xml.append('<').append("PermissionAir").append(' ');
        xml.append(XMLCoder.field2Xml("id", getId()));
        xml.append(XMLCoder.field2Xml("nuCode", getNuCode()));
        xml.append(XMLCoder.field2Xml("region", getRegionCode()));
        xml.append(XMLCoder.field2Xml("version", getVersion()));
        xml.append(XMLCoder.field2Xml("creator", getCreator()));
        xml.append(XMLCoder.field2Xml("createTime", getTimeCreation()));
        xml.append(XMLCoder.field2Xml("changer", getLastModifier()));
        xml.append(XMLCoder.field2Xml("changeTime", getTimeChange()));
        xml.append(XMLCoder.field2Xml("number", getNumber()));
        if(getDate() != null)
            xml.append(XMLCoder.field2Xml("date", String.format("%1$td.%1$tm.%1$tY", getDate())));
        if(getStartDate() != null)
            xml.append(XMLCoder.field2Xml("startdate", String.format("%1$td.%1$tm.%1$tY", getStartDate())));
        if(getEndDate() != null)
            xml.append(XMLCoder.field2Xml("enddate", String.format("%1$td.%1$tm.%1$tY", getEndDate())));
        xml.append(XMLCoder.field2Xml("order_num", getOrderNumber()));
        if(getOrderDate() != null)
            xml.append(XMLCoder.field2Xml("order_date", String.format("%1$td.%1$tm.%1$tY", getOrderDate())));
        xml.append(XMLCoder.field2Xml("form_num", getBlankNumber()));
        if(getIdDoc() != 0)
            xml.append(XMLCoder.field2Xml("iddoc", getIdDoc()));
        xml.append(XMLCoder.field2Xml("kind", getKind()));
        xml.append('>');

        // Description and condition become CDATA children, so their text is written without
        // escaping.
        if(getDescription() != null) {
            xml.append("<descr><![CDATA[");
            xml.append(getDescription());
            xml.append("]]></descr>");
        }
        if(getCondition() != null) {
            xml.append("<condition><![CDATA[");
            xml.append(getCondition());
            xml.append("]]></condition>");
        }

        // The pollutants wrapper appears only for a non-empty list, and each pollutant appends its
        // own markup.
        if(pollutants != null && pollutants.size() > 0) {
            xml.append('<').append("pollutants").append('>');
            for (IPermissionPollutant poll : pollutants) {
                poll.toXML(xml);
            }
            xml.append("</").append("pollutants").append(">");
        }

        xml.append("</").append("PermissionAir").append('>');
    }

    /**
     * Fills the header fields from the attributes of a PermissionAir element. Dates use the
     * dd.MM.yyyy pattern that toXML writes, and a parse failure is rethrown as SAXException.
     */
    public void fromXML(Attributes attributes) throws SAXException {
        SimpleDateFormat formatXMLDate = new SimpleDateFormat("dd.MM.yyyy");
        this.id = Utilities.parseLong(attributes.getValue("id"));
        this.nuCode = attributes.getValue("nuCode");
        this.regionCode = attributes.getValue("region");
        if(attributes.getValue("version") != null)
            setVersion(Utilities.parseInt(attributes.getValue("version")));
        try {
            this.number = attributes.getValue("number");
            if(attributes.getValue("date") != null) {
                String d = attributes.getValue("date");
                this.date = formatXMLDate.parse(d);
            }
            if(attributes.getValue("startdate") != null) {
                String d = attributes.getValue("startdate");
                // The date fields are set directly, so the setters' rounding and updatePdvVsv do
                // not run here.
                this.startDate = formatXMLDate.parse(d);
            }
            if(attributes.getValue("enddate") != null) {
                String d = attributes.getValue("enddate");
                this.endDate = formatXMLDate.parse(d);
            }
            this.setOrderNumber(attributes.getValue("order_num"));
            if(attributes.getValue("order_date") != null) {
                String d = attributes.getValue("order_date");
                this.setOrderDate(formatXMLDate.parse(d));
            }
            this.blankNumber = attributes.getValue("form_num");
            this.idDoc = Utilities.parseLong(attributes.getValue("iddoc"));
            // A missing kind falls back to 0, while a missing version leaves the current one.
            if(attributes.getValue("kind") != null)
                setKind(Utilities.parseInt(attributes.getValue("kind")));
            else setKind(0);
        }catch (ParseException ex) {
            throw new SAXException(ex);
        }

    }

    /**
     * Built on first call: three signs, each with an empty value and the default post for its
     * position from POST.
     */
    public Sign [] getSigns() {
        if(signs == null) {
            signs = new Sign[3];
            for (int i = 0; i < signs.length; i++)
                signs[i] = new Sign("", POST[i]);
        }
        return signs;
    }

    //Установка значений по умолчанию для полномочий подписи
    public void setSigns(Sign[] signs) {
        // The given array is kept and filled in place: a null entry becomes an empty sign with
        // POST's default post, and a sign without a post gets that post. Each position is looked
        // up in POST, so the array may be no longer than POST.
        this.signs = signs;
        for (int i = 0; i < signs.length; i++)
            if (signs[i] == null)
                signs[i] = new Sign("", POST[i]);
            else if(signs[i].getPost() == null)
                signs[i].setPost(POST[i]);
    }

    /**
     * Called by both date setters to rebuild every pollutant's yearly and quarterly PDV and
     * quarterly VSV. Without a pollutant list it does nothing.
     */
    public void updatePdvVsv () {
        if(pollutants == null)
            return;

        for(IPermissionPollutant p : pollutants) {
            updatePdv(p);
            updateVsv(p);
        }
    }

    public void updatePdv(IPermissionPollutant p) {
        // Every pollutant must be a PermissionPollKvDetails, or the cast throws
        // ClassCastException.
        PermissionPollKvDetails poll = (PermissionPollKvDetails)p;
        // All derived values are zeroed first, so a zero annual value, or dates in or before 2000,
        // leave the pollutant all zeros.
        for(int i=0; i < poll.getPDVCount(); i++)
            poll.setPdv(i, 0d);
        for(int i=0; i < poll.getPDV_KVCount(); i++)
            poll.setPdvKv(i, 0d);

        double v = poll.getPdvY();
        if(v > 0) {
            int year1 = getStartYear();
            int year2 = getEndYear();
            if(year1 > 2000 && year2 > 2000) {
                Date db = getStartDate();
                Date de = getEndDate();

                Calendar c = Calendar.getInstance();
                // de2 is 31 December of the end year and db1 is 1 January of the start year; they
                // tell whether the last and first years are full.
                c.set(year2, Calendar.DECEMBER, 31);
                Date de2 = c.getTime();
                c.setTime(db);
                int dayInYear1 = c.getActualMaximum(Calendar.DAY_OF_YEAR);
                c.set(year1, Calendar.JANUARY, 1);
                Date db1 = c.getTime();

                // Longer periods are capped at six calendar years, and the last of them counts as
                // full.
                if(year2 - year1 > 5) {
                    year2 = year1 + 5;
                    de = de2;
                }

                // Over several years, the first year is prorated by the days from the start date
                // to 31 December and the last by the end date's day of year; the others get the
                // full value. Example: 365 per year from 1 July 2021 gives the first year 365 /
                // 365 * 184 = 184.
                if(year1 != year2) {
                    for(int i=year1;i<=year2;i++) {
                        if(i==year1 && !db.equals(db1)) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(db);
                            int countD = dayInYear1 - cal.get(Calendar.DAY_OF_YEAR) + 1;
                            poll.setPdv(0, v / dayInYear1 * countD);
                        } else if(i==year2 && !de.equals(de2)) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(de);
                            int countD = cal.get(Calendar.DAY_OF_YEAR);
                            int dayInYear2 = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                            poll.setPdv(i-year1, v / dayInYear2 * countD);
                        } else
                            poll.setPdv(i-year1, v);
                    }
                } else {
                    // Within one year the share uses the inclusive day count between the dates,
                    // worked out from elapsed milliseconds, over the days in that year.
                    long millis = de.getTime()-db.getTime();
                    int countD = (int)(millis / 1000 / 3600 / 24 + 1);
                    poll.setPdv(0, v / dayInYear1 * countD);
                }
            }
            // Each year's value is then spread over its quarters.
            for(int i=0; i < poll.getPDVCount();i++)
            updatePdvKv(i,poll);
        }
    }

    /**
     * Zeroes the VSV slots, then walks quarters from the start quarter and sets slot i to v /
     * dayInYear * the days the quarter overlaps the permission. It covers at most one year from
     * the start date.
     */
    public void updateVsv(IPermissionPollutant p) {
        PermissionPollKvDetails poll = (PermissionPollKvDetails)p;
        for(int i=0; i < poll.getVsvCount(); i++)
            poll.setVsv(i, 0d);

        double v = poll.getVsvY();
        if(v > 0) {
            Date db = getStartDate();
            Date de = getEndDate();
            int k = getStartPeriod(); //<-- начальный квартал действия
            int y = getStartYear();
            Calendar c = Calendar.getInstance();
            c.setTime(db);
            // day is one less than the start's day of month, so setting it in a later year gives
            // the day before the start's anniversary. A lenient Calendar turns day 0 into the last
            // day of the previous month.
            int day = c.get(Calendar.DAY_OF_MONTH) - 1;
            int m = c.get(Calendar.MONTH);
            int dayInYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);

            int countD = 0;
            Date d1, d2;
            int days;
            for(int i=0; i < poll.getVSVCount(); i ++) {
                d1 = Utilities.getStartDateQuarter(k, y);
                d2 = Utilities.getEndDateQuarter(k, y);
                // The walk stops at the first quarter starting on or after the end date, or once
                // the counted days reach a year.
                if(d1.compareTo(de) >= 0)
                    return;

                if(d1.compareTo(db) < 0)
                    d1 = db;
                if(d2.compareTo(de) > 0)
                    d2 = de;
                // Inclusive day count from elapsed seconds.
                days = (int)((d2.getTime()/1000 - d1.getTime()/1000)/3600/24 + 1);
                poll.setVsv(i, v / dayInYear * days);

                countD += days;
                if(countD >= dayInYear)
                    return;

                // Entering the next year resets the quarter, takes that year's length and pulls
                // the end back to the anniversary day if that comes first. Example: a start on 1
                // July 2021 gives 30 June 2022. Q3 and Q4 count 92 days each, Q1 2022 counts 90
                // and Q2 counts 91, reaching 365 and ending the walk.
                if(k == 4) {
                    k = 1;
                    y ++;
                    c.set(y, m, day);
                    Date nextStart = c.getTime();
                    dayInYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);

                    if(nextStart.compareTo(de) < 0)
                        de = nextStart;
                } else
                    k ++;
            }
        }
    }
}
