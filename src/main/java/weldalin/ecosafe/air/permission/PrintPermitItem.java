/*
 * A print row that totals PDV and VSV emission figures over eight intervals, each holding a c and
 * an m value for both PDV and VSV. add(PrintItem) sorts a plain row's paired values into PDV or
 * VSV slots by each interval's type label. add(PrintPermitItem) sums slot by slot. addM adds
 * another row's per-interval maximum into the PDV slots. Every sum is rounded to
 * PollutantAir.EMISSIONY_DECIMAL places, and IntervalValue renders its figures as newline-stacked
 * text for printing.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.view.PrintItem;

import and.util.Utilities;

public class PrintPermitItem extends PrintItem {
  /**
   * With a full type array, add(PrintItem) reads item.value up to index 15.
   */
  static final int NUM_INTERVAL = 8;

  /**
   * A non-static inner class, so getFormat reads the code of the PrintPermitItem that created it.
   */
  public class IntervalValue implements Cloneable {
    public double cPdv = 0;
    public double mPdv = 0;
    public double cVsv = 0;
    public double mVsv = 0;

    /**
     * Rounding after every addition keeps running totals at a fixed number of decimals.
     */
    public void add(IntervalValue intval) {
      cPdv = Utilities.round(cPdv + intval.cPdv, PollutantAir.EMISSIONY_DECIMAL);
      mPdv = Utilities.round(mPdv + intval.mPdv, PollutantAir.EMISSIONY_DECIMAL);
      cVsv = Utilities.round(cVsv + intval.cVsv, PollutantAir.EMISSIONY_DECIMAL);
      mVsv = Utilities.round(mVsv + intval.mVsv, PollutantAir.EMISSIONY_DECIMAL);
    }

    /**
     * Увеличение за счет экстремальных показателей (как Мах + Мах)
     */
    public void addM(IntervalValue intval) {
      // Only the PDV fields grow. Example: if the other interval has cPdv=2 and cVsv=3, this cPdv
      // rises by 3 and this VSV fields stay as they were.
      cPdv = Utilities.round(cPdv + intval.getCMax(), PollutantAir.EMISSIONY_DECIMAL);
      mPdv = Utilities.round(mPdv + intval.getMMax(), PollutantAir.EMISSIONY_DECIMAL);
    }

    public double getCPdv() {
      return cPdv;
    }

    public double getMPdv() {
      return mPdv;
    }

    public double getCVsv() {
      return cVsv;
    }

    public double getMVsv() {
      return mVsv;
    }

    public double getCMax() {
      // On a tie the PDV value is returned.
      return cVsv > cPdv ? cVsv : cPdv;
    }

    public double getMMax() {
      return mVsv > mPdv ? mVsv : mPdv;
    }

    /**
     * False only when both values are exactly zero; a negative value counts as present.
     */
    private boolean existsPdv() {
      if (cPdv == 0 && mPdv == 0) {
        return false;
      }
      return true;
    }

    private boolean existsVsv() {
      if (cVsv == 0 && mVsv == 0) {
        return false;
      }
      return true;
    }

    private String getFormat() {
      // A code of 703 gets nine decimals, and any other code gets six.
      return code == 703 ? "%.9f" : "%.6f";
    }

    /**
     * Puts PDV on the first line and VSV on the next when both exist, and returns "" when neither
     * does. Example: cPdv=0.5 and cVsv=0.25 give "0.500000\n0.250000", with the decimal separator
     * taken from the default locale.
     */
    public String getCValue() {
      String s = "";
      if (existsPdv()) {
        s = String.format(getFormat(), cPdv);
      }
      if (existsVsv()) {
        if (existsPdv()) {
          s += "\n";
        }
        s += String.format(getFormat(), cVsv);
      }
      return s;
    }

    public String getMValue() {
      String s = "";
      if (existsPdv()) {
        s = String.format(getFormat(), mPdv);
      }
      if (existsVsv()) {
        if (existsPdv()) {
          s += "\n";
        }
        s += String.format(getFormat(), mVsv);
      }
      return s;
    }

    /**
     * The labels follow the same line order as getCValue and getMValue, so the printed columns
     * line up.
     */
    public String getType() {
      String s = "";
      if (existsPdv()) {
        s = "ПДВ";
      }
      if (existsVsv()) {
        if (existsPdv()) {
          s += "\n";
          s += "ВСВ";
        } else {
          s = "ВСВ";
        }
      }
      return s;
    }

    @Override
    public String toString() {
      return "cPdv=" + cPdv + "  mPdv=" + mPdv + " cVsv=" + cVsv + "  mVsv" + mVsv;
    }

    public IntervalValue clone() {
      // Builds a new instance and copies the four fields, rather than using Object.clone.
      IntervalValue intval = new IntervalValue();
      intval.cPdv = cPdv;
      intval.mPdv = mPdv;
      intval.cVsv = cVsv;
      intval.mVsv = mVsv;

      return intval;
    }

  }

  /**
   * Always NUM_INTERVAL entries after construction, each non-null.
   */
  private IntervalValue[] value;

  /** Валовые выбросы с ВСВ */
  public double vsvs;

  public double vsvy;

  /** Выбросы до внедрения мероприятий */
  public double vcurrents;

  public double vcurrenty;

  public PrintPermitItem() {
    // Filling every slot up front means the add methods never meet a null interval.
    value = new IntervalValue[NUM_INTERVAL];
    for (int i = 0; i < NUM_INTERVAL; i++) {
      value[i] = new IntervalValue();
    }
  }

  public IntervalValue[] getInterval() {
    return value;
  }

  public IntervalValue getInterval(int ind) {
    return value[ind];
  }

  /**
   * Intervals beyond type.length are skipped, and labels other than "ПДВ" and "ВСВ" are ignored.
   * Example: type[2]="ВСВ" with value[4]=1.2 and value[5]=3.4 adds 1.2 to cVsv and 3.4 to mVsv of
   * interval 2. Only the four PDV and current totals are summed; the vsv and vcurrent fields are
   * not changed.
   */
  public void add(PrintItem item) {
    for (int i = 0; i < NUM_INTERVAL; i++) {
      if (i < item.type.length) {
        if ("ПДВ".equals(item.type[i])) {
          value[i].cPdv = Utilities.round(value[i].cPdv + item.value[i * 2], PollutantAir.EMISSIONY_DECIMAL);
          value[i].mPdv = Utilities.round(value[i].mPdv + item.value[i * 2 + 1], PollutantAir.EMISSIONY_DECIMAL);
        }
        if ("ВСВ".equals(item.type[i])) {
          value[i].cVsv = Utilities.round(value[i].cVsv + item.value[i * 2], PollutantAir.EMISSIONY_DECIMAL);
          value[i].mVsv = Utilities.round(value[i].mVsv + item.value[i * 2 + 1], PollutantAir.EMISSIONY_DECIMAL);
        }
      }
    }
    this.pdvs = Utilities.round(this.pdvs + item.pdvs, PollutantAir.EMISSIONY_DECIMAL);
    this.pdvy = Utilities.round(this.pdvy + item.pdvy, PollutantAir.EMISSIONY_DECIMAL);
    this.currents = Utilities.round(this.currents + item.currents, PollutantAir.EMISSIONY_DECIMAL);
    this.currenty = Utilities.round(this.currenty + item.currenty, PollutantAir.EMISSIONY_DECIMAL);
  }

  /**
   * Sums all four figures of every interval and all eight totals.
   */
  public void add(PrintPermitItem item) {
    for (int i = 0; i < NUM_INTERVAL; i++) {
      value[i].add(item.value[i]);
    }
    this.pdvs = Utilities.round(this.pdvs + item.pdvs, PollutantAir.EMISSIONY_DECIMAL);
    this.pdvy = Utilities.round(this.pdvy + item.pdvy, PollutantAir.EMISSIONY_DECIMAL);
    this.currents = Utilities.round(this.currents + item.currents, PollutantAir.EMISSIONY_DECIMAL);
    this.currenty = Utilities.round(this.currenty + item.currenty, PollutantAir.EMISSIONY_DECIMAL);
    this.vsvs = Utilities.round(this.vsvs + item.vsvs, PollutantAir.EMISSIONY_DECIMAL);
    this.vsvy = Utilities.round(this.vsvy + item.vsvy, PollutantAir.EMISSIONY_DECIMAL);
    this.vcurrents = Utilities.round(this.vcurrents + item.vcurrents, PollutantAir.EMISSIONY_DECIMAL);
    this.vcurrenty = Utilities.round(this.vcurrenty + item.vcurrenty, PollutantAir.EMISSIONY_DECIMAL);
  }

  /**
   * The intervals take the PDV/VSV maxima, but the eight totals are summed exactly as in add.
   */
  public void addM(PrintPermitItem item) {
    for (int i = 0; i < NUM_INTERVAL; i++) {
      value[i].addM(item.value[i]);
    }
    this.pdvs = Utilities.round(this.pdvs + item.pdvs, PollutantAir.EMISSIONY_DECIMAL);
    this.pdvy = Utilities.round(this.pdvy + item.pdvy, PollutantAir.EMISSIONY_DECIMAL);
    this.currents = Utilities.round(this.currents + item.currents, PollutantAir.EMISSIONY_DECIMAL);
    this.currenty = Utilities.round(this.currenty + item.currenty, PollutantAir.EMISSIONY_DECIMAL);
    this.vsvs = Utilities.round(this.vsvs + item.vsvs, PollutantAir.EMISSIONY_DECIMAL);
    this.vsvy = Utilities.round(this.vsvy + item.vsvy, PollutantAir.EMISSIONY_DECIMAL);
    this.vcurrents = Utilities.round(this.vcurrents + item.vcurrents, PollutantAir.EMISSIONY_DECIMAL);
    this.vcurrenty = Utilities.round(this.vcurrenty + item.vcurrenty, PollutantAir.EMISSIONY_DECIMAL);
  }

  @Override
  public PrintPermitItem clone() {
    // super.clone copies the inherited fields. The interval array is then rebuilt from copies so
    // the clone shares no IntervalValue objects with this row.
    PrintPermitItem item = (PrintPermitItem) super.clone();
    item.vsvs = vsvs;
    item.vsvy = vsvy;
    item.vcurrents = vcurrents;
    item.vcurrenty = vcurrenty;
    item.value = new IntervalValue[NUM_INTERVAL];
    for (int i = 0; i < NUM_INTERVAL; i++) {
      item.value[i] = value[i].clone();
    }
    return item;
  }

}
