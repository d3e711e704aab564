/*
 * Holds one row of an emission summary tree. The row carries a node type, index, parent index,
 * names and an emission value, all bound as XML attributes, plus a map of gas entries keyed by gas
 * code. Mass for a gas is computed on demand as the row value times a factor from the parent node.
 * The ECO2 mass multiplies that by the gas's getKoef factor from PG_ZV, and getSummMassECO2 totals
 * it over every gas in the map. Only setName, setPokName, setValue and setIdMet mark the row
 * dirty.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.BaseDirtyMarker;
import weldalin.common.data.PG_ZV;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "data")
@XmlAccessorType(XmlAccessType.NONE)
public class HotbedGasSvodData extends BaseDirtyMarker {
    /**
     * These constants are candidate values for nodeType; the field accepts any int and nothing
     * here checks it.
     */
    public static final int NT_GROUP = 1;
    public static final int NT_TYPE = 2;
    public static final int NT_GAS = 3;
    public static final int NT_CALC = 4;
    /**
     * With XmlAccessType.NONE only the XmlAttribute fields are marshalled, so massMap, idMet,
     * groupIndex and kMap never reach the XML.
     */
    @XmlAttribute
    private int nodeType;
    @XmlAttribute
    private String nuCode;          //Код вида, для колонки №1
    @XmlAttribute
    private int ind;
    @XmlAttribute
    private int parentInd;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String pokName;
    @XmlAttribute
    private double value;           //Значение выброса
    @XmlAttribute
    private int gasIndex;           //Для отображения значения по газу(индекс 0,1,2...)
    @XmlAttribute
    private String gasName;         //Для отображения значения по газу (Описание вещества)
    /**
     * This field is left out of the XML, so after unmarshalling it stays null until setParent is
     * called, and any mass method throws NullPointerException before then.
     */
    @XmlTransient
    private SvodNode parent;
    /**
     * This map is null until getGasData first creates it, so code should reach it through that
     * getter.
     */
    private Map<Integer, PGGas> massMap;
    private long idMet;             //Код метода расчета
    private int groupIndex;
    private Map<Integer, Double> kMap;


    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public String getNuCode() {
        return nuCode;
    }

    public void setNuCode(String nuCode) {
        this.nuCode = nuCode;
    }

    public int getInd() {
        return ind;
    }

    public void setInd(int ind) {
        this.ind = ind;
    }

    public int getParentInd() {
        return parentInd;
    }

    public void setParentInd(int parentInd) {
        this.parentInd = parentInd;
    }

    public SvodNode getParent() {
        return parent;
    }

    public void setParent(SvodNode parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setDirty();
    }

    public String getPok_name() {
        return pokName;
    }

    public void setPokName(String pok_name) {
        this.pokName = pok_name;
        setDirty();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
        setDirty();
    }

    public int getGasIndex() {
        return gasIndex;
    }

    public void setGasIndex(int gasIndex) {
        this.gasIndex = gasIndex;
    }

    public String getGasName() {
        return gasName;
    }

    public void setGasName(String gasName) {
        this.gasName = gasName;
    }

    public Map<Integer, PGGas> getGasData() {
        if (massMap == null) {
            massMap = new HashMap<Integer, PGGas>();
        }
        return massMap;
    }

    public long getIdMet() {
        return idMet;
    }

    public void setIdMet(long idMet) {
        this.idMet = idMet;
        setDirty();
    }

    public void setGroupIndex(int index) {
        groupIndex =  index;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * The key is the gas code, so adding a gas that is already present replaces its PGGas with a
     * fresh one instead of adding a second entry.
     */
    public void addZv(PG_ZV gas) {
        getGasData().put(gas.getCode(), new PGGas(gas));
    }

    public void addZv(int gasCode) {
        PG_ZV gas = PG_ZV.getFromCode(gasCode);
        getGasData().put(gas.getCode(), new PGGas(gas));
    }

    public double getMass(int zvCode) {
        // The parent's factor is used, not this row's kMap. Example: value 10 with parent.getK
        // returning 0.5 gives 5.0.
        return getValue() * parent.getK(zvCode);
    }

    public double getMassECO2(int zvCode) {
        // Example: a mass of 5.0 with getKoef 2.0 gives 10.0.
        PG_ZV zv = PG_ZV.getFromCode(zvCode);
        return getMass(zvCode) * zv.getKoef();
    }

    public double getSummMassECO2() {
        double mass = 0;

        // Only codes still in the map are summed, so gases taken out by
        // HotbedGasSvodLine.removeGas drop out, and an empty map gives 0.
        for (Integer key : getGasData().keySet()) {
            int zvCode = key;
            mass = mass + getMassECO2(zvCode);
        }
        return mass;
    }
}
