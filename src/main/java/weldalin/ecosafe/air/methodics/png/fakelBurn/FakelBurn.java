/*
 * Holds the inputs of a flare gas burning calculation: a gas composition as a list of GasItem
 * shares in percent, burnt volumes, air conditions, flare geometry and a relief flag with its own
 * volume. Mixture properties are derived as share-weighted sums over that list. calc hands the
 * composition and amount to a Fakel calculation and records its CO2 and CH4 as pollutant
 * emissions. toXML, fromXML and FakelBurnParser move the data to and from XML, while dirty, new
 * and deleted flags track the editing state of the record.
 */
package weldalin.ecosafe.air.methodics.png.fakelBurn;

import weldalin.common.GasItem;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.png.fakel.Fakel;
import weldalin.ecosafe.air.methodics.png.fakel.KInBurn;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class FakelBurn extends AbstractPGMethodics {

  public static final String TAG = "fakelBurn";
  public static final String PARAMS_TAG = "fparams";

  private static final long serialVersionUID = 1L;

  public static final int CODE_METHODICS = 104; // 80 is OilRef's, 83 Izvest's

  /**
   * These are the two pollutant codes this methodic reports, and getGazList returns this same
   * array instance.
   */
  public static final int[] GAS_LIST = new int[] {CODE_CO2, CODE_CH4};
  private int number;
  private long id;
  private List<GasItem> pngList;

  /**
   * All three flags start false; setDirty and resetDirty fire fireDirtyChanged, while the new and
   * deleted flags change without notifying anyone.
   */
  private boolean dirty, isnew, deleted;

  private double density;

  private double amount;
  private double amountSec;
  private double extract;
  private double rate;
  private boolean byMetan, byAllCH;

  private double airTemp;
  private int airPress;
  private double airRelHum;
  private double airHum;
  private double airParcPress;
  /**
   * lgota is the on/off relief flag written as airLgota, and lgotaVolume is a separate quantity
   * reached through getLgota() and setLgota(double), so the two setLgota overloads write different
   * fields.
   */
  private boolean lgota;
  private double lgotaVolume;

  private String nuCode;

  private double height, height2;
  private boolean horizontal;
  private double ambarDist;
  private double diameter;

  /**
   * The number and id arguments go to the superclass in swapped order; the local number and id
   * fields are set here as well.
   */
  public FakelBurn(int number, long id) {
    super(id, number);
    this.number = number;
    this.id = id;
  }

  public FakelBurn(long id) {
    super(id);
    this.id = id;
  }

  /**
   * Passes 0L as id to the superclass; number and the local id keep their default 0 until fromXML
   * or setId fills them.
   */
  public FakelBurn() {
    super(0L);
  }

  public int getNumber() {
    return this.number;
  }

  public long getId() {
    return this.id;
  }

  public List<GasItem> getPngList() {
    return this.pngList;
  }

  public void setPngList(List<GasItem> list) {
    this.pngList = list;
  }

  public void setDirty() {
    this.dirty = true;
    fireDirtyChanged();
  }

  public void resetDirty() {
    this.dirty = false;
    fireDirtyChanged();
  }

  public boolean isDirty() {
    return this.dirty;
  }

  public void setNew() {
    this.isnew = true;
  }

  public void resetNew() {
    this.isnew = false;
  }

  public boolean isNew() {
    return this.isnew;
  }

  public void setDeleted() {
    this.deleted = true;
  }

  public boolean isDeleted() {
    return this.deleted;
  }

  public void resetDeleted() {
    this.deleted = false;
  }

  public double getHeight() {
    return this.height;
  }

  public void setHeight(double value) {
    this.height = value;
  }

  public double getHeight2() {
    return this.height2;
  }

  public void setHeight2(double value) {
    this.height2 = value;
  }

  public boolean isHorizontal() {
    return this.horizontal;
  }

  public void setHorizontal(boolean b) {
    this.horizontal = b;
  }

  public double getAmbarDist() {
    return this.ambarDist;
  }

  public void setAmbarDist(double value) {
    this.ambarDist = value;
  }

  /**
   * @return Returns the diameter.
   */
  public double getDiameter() {
    return this.diameter;
  }

  /**
   * @param diameter The diameter to set.
   */
  public void setDiameter(double diameter) {
    this.diameter = diameter;
  }

  /**
   * @return Returns the density.
   */
  public double getDensity() {
    return this.density;
  }

  /**
   * @param density The density to set.
   */
  public void setDensity(double density) {
    this.density = density;
  }

  /**
   * @return Returns the amount.
   */
  public double getAmount() {
    return this.amount;
  }

  /**
   * @param amount The amount to set.
   */
  public void setAmount(double amount) {
    this.amount = amount;
  }

  /**
   * @return Returns the amountSec.
   */
  public double getAmountSec() {
    return this.amountSec;
  }

  /**
   * @param amountSec The amountSec to set.
   */
  public void setAmountSec(double amountSec) {
    this.amountSec = amountSec;
  }

  /**
   * @return Returns the rate.
   */
  public double getRate() {
    return this.rate;
  }

  /**
   * @param rate The rate to set.
   */
  public void setRate(double rate) {
    this.rate = rate;
  }

  /**
   * @return Returns the byMetan.
   */
  public boolean isByMetan() {
    return this.byMetan;
  }

  /**
   * @param byMetan The byMetan to set.
   */
  public void setByMetan(boolean byMetan) {
    this.byMetan = byMetan;
  }

  /**
   * @return Returns the byAllCH.
   */
  public boolean isByAllCH() {
    return this.byAllCH;
  }

  /**
   * @param b The byAllCH to set.
   */
  public void setByAllCH(boolean b) {
    this.byAllCH = b;
  }

  /**
   * @return Returns the airTemp.
   */
  public double getAirTemp() {
    return this.airTemp;
  }

  /**
   * @param airTemp The airTemp to set.
   */
  public void setAirTemp(double airTemp) {
    this.airTemp = airTemp;
  }

  /**
   * @return Returns the airPress.
   */
  public int getAirPress() {
    return this.airPress;
  }

  /**
   * @param airPress The airPress to set.
   */
  public void setAirPress(int airPress) {
    this.airPress = airPress;
  }

  /**
   * @return Returns the airRelHum.
   */
  public double getAirRelHum() {
    return this.airRelHum;
  }

  /**
   * @param airRelHum The airRelHum to set.
   */
  public void setAirRelHum(double airRelHum) {
    this.airRelHum = airRelHum;
  }

  /**
   * @return Returns the airHum.
   */
  public double getAirHum() {
    return this.airHum;
  }

  /**
   * @param airHum The airHum to set.
   */
  public void setAirHum(double airHum) {
    this.airHum = airHum;
  }

  public double getAirParcPress() {
    return this.airParcPress;
  }

  public void setAirParcPress(double press) {
    this.airParcPress = press;
  }

  /**
   * Updates both the local copy returned by getId and the superclass id, keeping the two in step.
   */
  public void setId(long id) {
    this.id = id;
    super.setId(id);
  }

  /**
   * This is a weighted mean with amounts taken as percent: 90% at density 0.72 and 10% at 1.98
   * give 64.8 + 19.8 = 84.6, which divided by 100 is 0.846 before Utilities.round with 2. Items
   * with zero or negative amount are skipped, and pngList must be set first, because iterating a
   * null list throws NullPointerException.
   */
  public double getPngDensity() {
    double sum = 0.0;
    for (Iterator<GasItem> it = this.pngList.iterator(); it.hasNext();) {
      GasItem item = it.next();
      if (item.getAmount() > 0) {
        sum += item.getAmount() * item.getDensity();
      }
    }
    return Utilities.round(sum / 100, 2);
  }

  /**
   * Uses the same weighted sum over molar masses: 90% at 16.04 and 10% at 44.01 give (1443.6 +
   * 440.1) / 100 = 18.837, which is passed to Utilities.round with 8.
   */
  public double getUslMolMass() {
    double sum = 0.0;
    for (Iterator<GasItem> it = this.pngList.iterator(); it.hasNext();) {
      GasItem item = it.next();
      if (item.getAmount() > 0) {
        sum += item.getAmount() * item.getMolm();
      }
    }
    return Utilities.round(sum / 100, 8);
  }

  /**
   * This is the share-weighted sum of getAdi over items with positive amount, divided by 100 and
   * rounded with 4.
   */
  public double getAdiabat() {
    double sum = 0.0;
    for (Iterator<GasItem> it = this.pngList.iterator(); it.hasNext();) {
      GasItem item = it.next();
      if (item.getAmount() > 0) {
        sum += item.getAmount() * item.getAdi();
      }
    }
    return Utilities.round(sum / 100, 4);
  }

  /**
   * This is the share-weighted sum of getTepl over items with positive amount, divided by 100 and
   * rounded with 3, in whatever unit GasItem.getTepl uses.
   */
  public double getNizTepl() {
    double sum = 0.0;
    for (Iterator<GasItem> it = this.pngList.iterator(); it.hasNext();) {
      GasItem item = it.next();
      if (item.getAmount() > 0) {
        sum += item.getAmount() * item.getTepl();
      }
    }
    return Utilities.round(sum / 100, 3);
  }

  /**
   * Totals the positive shares without rounding, so a composition whose percentages add up to 100
   * returns 100.0, apart from floating-point error.
   */
  public double getGasPercent() {
    double sum = 0.0;
    for (Iterator<GasItem> it = this.pngList.iterator(); it.hasNext();) {
      GasItem item = it.next();
      if (item.getAmount() > 0) {
        sum += item.getAmount();
      }
    }
    return sum;
  }

  /**
   * Counts only positive items whose code is below 9; for example, code 1 at 90 and code 10 at 10
   * give 90.0.
   */
  public double getCPercent() {
    double sum = 0.0;
    for (Iterator<GasItem> it = this.pngList.iterator(); it.hasNext();) {
      GasItem item = it.next();
      if (item.getCode() < 9 && item.getAmount() > 0) {
        sum += item.getAmount();
      }
    }
    return Utilities.round(sum, 2);
  }

  public String toXML() {
    StringBuffer buffer = new StringBuffer();
    toXML(buffer);
    return buffer.toString();
  }

  /**
   * Writes an element named by the full class name, not TAG, with each field as an attribute
   * through XMLCoder.field2Xml, except precision, which uses the inherited field2Xml. The
   * pollutants child, holding one element per gas, is written only when pngList is non-null, so an
   * empty list still yields an empty pollutants element.
   */
  public void toXML(StringBuffer buffer) {
    buffer.append("<").append(this.getClass().getName()).append(" ");

    buffer.append(XMLCoder.field2Xml("number", Integer.valueOf(this.number)));
    buffer.append(XMLCoder.field2Xml("id", Long.valueOf(this.id)));

    buffer.append(XMLCoder.field2Xml("density", Double.valueOf(this.density)));
    buffer.append(XMLCoder.field2Xml("amount", Double.valueOf(this.amount)));
    buffer.append(XMLCoder.field2Xml("amountSec", Double.valueOf(this.amountSec)));
    buffer.append(XMLCoder.field2Xml("rate", Double.valueOf(this.rate)));
    buffer.append(XMLCoder.field2Xml("byMetan", Boolean.valueOf(this.byMetan)));

    buffer.append(XMLCoder.field2Xml("airTemp", Double.valueOf(this.airTemp)));
    buffer.append(XMLCoder.field2Xml("airPress", Integer.valueOf(this.airPress)));
    buffer.append(XMLCoder.field2Xml("airRelHum", Double.valueOf(this.airRelHum)));
    buffer.append(XMLCoder.field2Xml("airHum", Double.valueOf(this.airHum)));
    buffer.append(XMLCoder.field2Xml("airParcPress", Double.valueOf(this.airParcPress)));
    // The boolean is stored as 1 or 0, and fromXML turns it back into true only for 1.
    buffer.append(XMLCoder.field2Xml("airLgota", Integer.valueOf((this.lgota ? 1 : 0))));
    buffer.append(field2Xml("precision", Integer.valueOf(this.getPrecision())));

    buffer.append(" >");

    if (this.pngList != null) {
      buffer.append('<').append("pollutants").append('>');
      for (Iterator<GasItem> it = this.pngList.iterator(); it.hasNext();) {
        it.next().toXml(buffer);
      }
      buffer.append("</").append("pollutants").append('>');
    }
    buffer.append("</").append(this.getClass().getName()).append(">");
  }

  /**
   * Each attribute is applied only when present, so missing ones keep their current values. id and
   * precision, though written by toXML, are not read here, and the gas list is filled separately
   * by FakelBurnParser.
   */
  public void fromXML(Attributes attributes) {
    if (attributes.getValue("number") != null) {
      this.number = Utilities.parseInt(attributes.getValue("number"));
    }

    if (attributes.getValue("density") != null) {
      this.density = Utilities.parseDouble(attributes.getValue("density"));
    }

    if (attributes.getValue("amount") != null) {
      this.amount = Utilities.parseDouble(attributes.getValue("amount"));
    }

    if (attributes.getValue("amountSec") != null) {
      this.amountSec = Utilities.parseDouble(attributes.getValue("amountSec"));
    }

    if (attributes.getValue("rate") != null) {
      this.rate = Utilities.parseDouble(attributes.getValue("rate"));
    }

    if (attributes.getValue("byMetan") != null) {
      this.byMetan = Boolean.parseBoolean(attributes.getValue("byMetan"));
    }

    if (attributes.getValue("airTemp") != null) {
      this.airTemp = Utilities.parseDouble(attributes.getValue("airTemp"));
    }

    if (attributes.getValue("airPress") != null) {
      this.airPress = Utilities.parseInt(attributes.getValue("airPress"));
    }

    if (attributes.getValue("airRelHum") != null) {
      this.airRelHum = Utilities.parseDouble(attributes.getValue("airRelHum"));
    }

    if (attributes.getValue("airHum") != null) {
      this.airHum = Utilities.parseDouble(attributes.getValue("airHum"));
    }

    if (attributes.getValue("airParcPress") != null) {
      this.airParcPress = Utilities.parseDouble(attributes.getValue("airParcPress"));
    }

    if (attributes.getValue("airLgota") != null) {
      this.lgota = Utilities.parseInt(attributes.getValue("airLgota")) == 1;
    }
  }

  public double getExtract() {
    return this.extract;
  }

  public void setExtract(double extract) {
    this.extract = extract;
  }

  public double getLgota() {
    return this.lgotaVolume;
  }

  public void setLgota(double value) {
    this.lgotaVolume = value;
  }

  public boolean isLgota() {
    return this.lgota;
  }

  public void setLgota(boolean b) {
    this.lgota = b;
  }

  public String getNuCode() {
    return this.nuCode;
  }

  public void setNuCode(String nuCode) {
    this.nuCode = nuCode;
  }

  @Override
  public Class getCalcClass() {
    return null;
  }

  /**
   * CO2 and CH4 of the burnt gas as the flare methodic Fakel gives them from a gas composition
   * (volume shares, carbon atoms x of each gas; CH4 is gas 1, CO2 gas 10) and the burnt volume,
   * with the underburn factor of oil fields.
   */
  @Override
  public void calc(Map<Object, Object> vars) throws CalcException {
    super.calc(vars);
    // A fresh Fakel is set up on each call with this object's precision, calc mode 2, the
    // KINBURN_3 index and getAmount as mixture volume, so no mixture carries over between calls.
    Fakel fakel = new Fakel();
    fakel.setPrecision(getPrecision());
    fakel.setCalcMode(2);
    fakel.setInBurnInd(KInBurn.KINBURN_3);
    fakel.setMixVol(getAmount());
    // Only gases with a positive share enter the mixture, each as a FuelComp built from name,
    // molar mass, share, 0, x and this precision, and numbered by its gas code. A null list leaves
    // the mixture empty instead of failing.
    if (this.pngList != null)
      for (GasItem gas : this.pngList)
        if (gas.getAmount() > 0) {
          FuelComp comp = new FuelComp(gas.getName(), gas.getMolm(), gas.getAmount(), 0, gas.getX(), getPrecision());
          comp.setNum(gas.getCode());
          fakel.getMixList().add(comp);
        }
    // The results exist only after fakel.calc has run. ECO2 and ECH4 are stored first, and the
    // amounts registered as emissions are then read back through the inherited getECO2D and
    // getECH4D.
    fakel.calc(vars);
    setECO2(fakel.getECO2());
    setECH4(fakel.getECH4());
    addPollutantEmission(CODE_CO2, getECO2D());
    addPollutantEmission(CODE_CH4, getECH4D());
  }

  public void addItem(Object item) {}

  public String getDesc() {
    return this.toString();
  }

  public int[] getGazList() {
    return GAS_LIST;
  }

  public String getPrintSumKeys() {
    return null;
  }
}
