/*
 * Builds per-quarter HTML captions for a permission's validity period: VSV captions for quarters
 * whose summed pollutant VSV is nonzero, and PDV captions that name the quarter and year. Each
 * method starts from the quarter of the start date, steps forward by an index, and clips the
 * quarter's dates to the permission's start and end. getQuarter and getPdvCaption carry whole
 * years with idx / 4. A quarter that begins past the allowed end yields null, or 0 from
 * getQuarter.
 */
package weldalin.ecosafe.air.permission;

import and.util.Utilities;

import java.util.Calendar;
import java.util.Date;

public class PermissionShortDetails extends AbstractPermission {
  private static final long serialVersionUID = 1L;

  public PermissionShortDetails() {

  }

  public PermissionShortDetails(long id) {
    super(id);
  }

  /**
   * Adds idx to the start quarter with only one wrap into the next year, so idx is not split into
   * years as it is in getQuarter. Example: start quarter 3 and idx 2 give 5, which becomes quarter
   * 1 of the following year. The end is capped at the earlier of endDate and one year from the
   * start.
   */
  public String getVsvCaption(int idx) {
    if (getSumVsv(idx) == 0)
      return null;

    int quarter = getStartPeriod();
    if (quarter > 0) {
      int year = getStartYear();
      quarter += idx;
      if (quarter > 4) {
        quarter -= 4;
        year++;
      }

      Date qs = Utilities.getStartDateQuarter(quarter, year);
      Date qe = Utilities.getEndDateQuarter(quarter, year);
      if (qs.before(getStartDate()))
        qs = getStartDate();

      // one year from the start date, minus one day
      Calendar calendar = Calendar.getInstance();
      // Taking one day off before adding a year gives the last day of a one-year term. A start of
      // 15.03.2020 becomes 14.03.2020, then 14.03.2021.
      calendar.setTimeInMillis(getStartDate().getTime() - 86400000L);
      calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
      Date checkDate = calendar.getTime();

      Date maxEndDate = getEndDate() != null && getEndDate().before(checkDate) ? getEndDate() : checkDate;
      if (qs.after(maxEndDate)) {
        return null;
      }

      if (qe.after(maxEndDate)) {
        qe = maxEndDate;
      }


      return String.format("<html><center>с %1$td.%1$tm.%1$ty\u0433.<br>по %2$td.%2$tm.%2$ty\u0433.</center></html>", qs, qe);
    }

    return null;
  }

  public double getSumVsv(int idx) {
    double v = 0;
    if (pollutants != null) {
      for (IPermissionPollutant ppol : pollutants) {
        v += ppol.getVsv(idx);
      }
    }
    return v;
  }

  public int getStartPeriod() {
    return Utilities.getQuarter(startDate);
  }

  public int getEndPeriod() {
    return Utilities.getQuarter(endDate);
  }

  /**
   * Returns the quarter number 1..4 for interval idx. It returns 0 when that quarter starts after
   * endDate. Example: start quarter 2 and idx 5 give year + 1 and quarter 3.
   */
  public int getQuarter(int idx) {
    int quarter = getStartPeriod();
    if (quarter > 0) {
      int year = getStartYear() + idx / 4;
      quarter += idx % 4;
      if (quarter > 4) {
        quarter -= 4;
        year++;
      }

      Date qs = Utilities.getStartDateQuarter(quarter, year);
      if (qs.before(getStartDate()))
        qs = getStartDate();

      if (qs.after(getEndDate()))
        return 0;
    }

    return quarter;
  }

  /**
   * Without an end date no caption is built. The begin and end flags record whether the quarter
   * was cut at either side, and only then is the cut date appended, e.g. "3 кв 2020 г" followed by
   * "по 30.09".
   */
  public String getPdvCaption(int idx) {
    int quarter = getStartPeriod();
    if (quarter > 0 && getEndDate() != null) {
      boolean begin = false, end = false;
      int year = getStartYear() + idx / 4;
      quarter += idx % 4;
      if (quarter > 4) {
        quarter -= 4;
        year++;
      }

      Date qs = Utilities.getStartDateQuarter(quarter, year);
      Date qe = Utilities.getEndDateQuarter(quarter, year);
      if (qs.before(getStartDate())) {
        qs = getStartDate();
        begin = true;
      }
      if (qs.after(getEndDate())) {
        return null;
      }

      if (qe.after(getEndDate())) {
        qe = getEndDate();
        end = true;
      }

      String qss = "", qes = "";
      if (begin) {
        qss = String.format("<br>с %1$td.%1$tm", qs);
      }

      if (end) {
        qes = String.format("<br>по %1$td.%1$tm", qe);
      }
      return String.format("<html><center>%d кв %d г%s%s</center></html>", quarter, year, qss, qes);
    }

    return null;
  }

}
