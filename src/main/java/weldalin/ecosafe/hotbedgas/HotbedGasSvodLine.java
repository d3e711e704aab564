/*
 * Groups summary rows into one report line and keeps the list of gases for that line. addGas skips
 * a gas that is equal to one already listed, then pushes the new gas into every row present at
 * that moment. removeGas strips a gas from the list and from every row. Totals are recomputed from
 * the rows on each call: getSumMass uses this line's kMap factors, while getSumMassECO2() adds up
 * each row's own ECO2 total, whose factors come from the row's parent. The line reports dirty when
 * its own flag, any gas or any row is dirty.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.BaseDirtyMarker;
import weldalin.common.data.PG_ZV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "line")
@XmlAccessorType(XmlAccessType.NONE)
public class HotbedGasSvodLine extends BaseDirtyMarker implements Serializable {
  private static final long serialVersionUID = -323901314732780592L;
  @XmlAttribute
  private int index;
  @XmlAttribute
  private int parent;
  @XmlAttribute
  private String name;
  @XmlAttribute
  private String pokName;         //Наименование в отчете
  /**
   * This field is bound to XML, but getPokValue ignores it and sums the rows' values instead.
   */
  @XmlAttribute
  private double pokValue;        //Значение выброса
  @XmlElementWrapper(name = "gasLists")
  @XmlElement
  private List<PGGas> gasList;
  @XmlElement
  @XmlElementWrapper(name = "kMap")
  private Map<Integer, Double> kMap;
  @XmlElement
  @XmlElementWrapper(name = "dataLists")
  private List<HotbedGasSvodData> dataList;
  private ArrayList<String> metList;

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getParent() {
    return parent;
  }

  public void setParent(int parent) {
    this.parent = parent;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPokName() {
    return pokName;
  }

  public void setPokName(String pokName) {
    this.pokName = pokName;
  }

  public double getPokValue() {
    // Example: rows valued 3.0 and 4.5 give 7.5, and an empty data list gives 0.
    double value = 0;
    for (HotbedGasSvodData item : getDataList()) {
      value += item.getValue();
    }
    return value;
  }

  public static long getSerialversionuid() {
    return serialVersionUID;
  }

  @Override
  public String toString() {
    return getName();
  }

  public List<PGGas> getGasList() {
    if (gasList == null) {
      gasList = new ArrayList<PGGas>();
    }
    return gasList;
  }

  public void setGasList(String list) {
    if (list == null) return;
    // Entries are ';'-separated formulas; any that PG_ZV.getFromFormula cannot resolve comes back
    // null and is skipped.
    String[] gass = list.split(";");
    for (int i = 0; i < gass.length; i++) {
      PG_ZV pg = PG_ZV.getFromFormula(gass[i]);
      if (pg != null) {
        addGas(new PGGas(pg));
      }
    }
  }

  /**
   * Each gas goes through addGas, so duplicates are skipped, existing gases are kept and every
   * current row receives each new gas.
   */
  public void setGasList(List<PGGas> list) {
    for (PGGas gas : list) {
      addGas(gas);
    }
  }

  public List<HotbedGasSvodData> getDataList() {
    if (dataList == null) {
      // The processing hook does nothing, so rows added later do not get the gases already listed;
      // only addGas pushes gases into rows.
      dataList = new ProcessingList<HotbedGasSvodData>() {
        @Override
        protected void processing(HotbedGasSvodData e) {
        }
      };
    }
    return dataList;
  }

  /**
   * The list is replaced as given, so the ProcessingList wrapper is dropped and the new rows
   * receive none of the listed gases.
   */
  public void setDataList(List<HotbedGasSvodData> group) {
    this.dataList = group;
  }

  public void addGas(PGGas gas) {
    // An equal gas already listed ends the method early, leaving the list, the rows and the dirty
    // flag unchanged.
    for (PGGas g : getGasList()) {
      if (g.equals(gas)) {
        return;
      }
    }

    getGasList().add(gas);
    for (HotbedGasSvodData group : getDataList()) {
      group.addZv(gas.getGas());
    }
    setDirty();
  }

  /**
   * Removes the gas from this list and from every data row, so their sums leave it out.
   */
  public void removeGas(PGGas gas) {
    getGasList().remove(gas);
    for (HotbedGasSvodData group : getDataList()) {
      group.getGasData().remove(gas.getGasCode());
    }
    setDirty();
  }

  @Override
  public boolean isDirty() {
    if (super.isDirty()) {
      return true;
    }

    for (PGGas dirt : getGasList()) {
      if (dirt.isDirty()) return true;
    }

    for (HotbedGasSvodData dirt : getDataList()) {
      if (dirt.isDirty()) return true;

    }

    return false;
  }

  void afterUnmarshal(Unmarshaller u, Object parent) {
  }

  public void setMetList(String list) {
  }

  public List<String> getMetList() {
    if (metList == null) {
      metList = new ArrayList<String>();
    }
    return metList;
  }

  public Map<Integer, Double> getKMap() {
    // The first call creates an empty map that only setK fills, so getK and getSumMass treat any
    // unset code as 0.
    if (kMap == null) {
      kMap = new HashMap<Integer, Double>();
      for (HotbedGasSvodData data : getDataList()) {
      }
    }
    return kMap;
  }

  /**
   * Only the single-element add runs processing before storing, so other ways of inserting
   * elements do not call the hook.
   */
  public abstract class ProcessingList<E> extends ArrayList<E> {
    @Override
    public boolean add(E e) {
      processing(e);
      return super.add(e);
    }

    protected abstract void processing(E e);
  }

  public Double getSumMass(int zvCode) {
    double mass = 0.0;
    for (HotbedGasSvodData dataset : getDataList()) {
      // A code with no factor counts as 0. Example: rows valued 10 and 20 with factor 0.5 give
      // 15.0.
      mass = mass + dataset.getValue() * ((getKMap().get(zvCode) == null)
          ? 0.0 : getKMap().get(zvCode));
    }
    return mass;
  }

  public double getSumMassECO2() {
    double mass = 0;

    // Each row's getSummMassECO2 takes its factors from the row's parent and covers only the gases
    // in that row's map, not this line's kMap.
    for (HotbedGasSvodData dataset : getDataList()) {
      mass += dataset.getSummMassECO2();
    }

    return mass;
  }

  public double getSumMassECO2(int zvCode) {
    PG_ZV zv = PG_ZV.getFromCode(zvCode);
    return getSumMass(zvCode) * zv.getKoef();
  }

  public Double getK(int zvCode) {
    if (getKMap() != null && getKMap().containsKey(zvCode)) {
      return getKMap().get(zvCode);
    }
    return 0.0;
  }

  public void setK(int zvCode, Double aValue) {
    getKMap().put(zvCode, aValue);
  }
}
