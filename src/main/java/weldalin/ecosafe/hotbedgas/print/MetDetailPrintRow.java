/*
 * Print row for one production line: an indicator name, its unit and a value, a CO2 mass, and a
 * list of per-gas rows. The list is created on first use, and getGas finds an entry in it by its
 * ind number.
 */
package weldalin.ecosafe.hotbedgas.print;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс вывода на печать Метод детализации Таб. Производство
 */
public class MetDetailPrintRow {
    private int ind;
    private String name;
    private String pok_name;
    private String pok_ei;
    /**
     * Can be built up across calls with addPokValue.
     */
    private double pokValue; // Значение

    private double massaco2; // масса 
    private String gas; // Наименование газа в таб Масса CO2 Мет детализация
    /**
     * Created empty on first call to getGazs, so callers can add to it straight away.
     */
    private List<MetDetailGazPrintRow> gazs;

    public List<MetDetailGazPrintRow> getGazs() {
        if (gazs == null) {
            gazs = new ArrayList<MetDetailGazPrintRow>();
        }
        return gazs;
    }

    /**
     * Linear search by ind; returns the first row with that number, or null if none has it.
     */
    public MetDetailGazPrintRow getGas(int key) {
        
        for (MetDetailGazPrintRow gaz : getGazs()) {
            if (gaz.getInd() == key) {
                return gaz;
            }
        }
        return null;
    }
    
    /**
     * Получение Наименования производства
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPokName() {
        return pok_name;
    }

    public void setPok_name(String pok_name) {
        this.pok_name = pok_name;
    }

    public double getPokValue() {
        return pokValue;
    }

    public void setPokValue(double pokValue) {
        this.pokValue = pokValue;
    }

    /**
     * Adds to the current value, for example 10.0 then 2.5 gives 12.5.
     */
    public void addPokValue(double pokValue) {
        setPokValue(this.pokValue + pokValue);
    }
    

    public void setMassaco2(double massaco2) {
        this.massaco2 = massaco2;
    }

    public double getMassaco2() {
        return massaco2;
    }

    public int getInd() {
        return ind;
    }

    public void setInd(int ind) {
        this.ind = ind;
    }

    public String getPokEi() {
        return pok_ei;
    }

    public void setPok_ei(String pok_ei) {
        this.pok_ei = pok_ei;
    }

    public String getGas() {
        return gas;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

}
