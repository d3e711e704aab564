/*
 * Print block for a detailing table: a numbered group of production rows, each with its own
 * per-gas rows. getMassaco2 sums the CO2 mass over all production rows, and getFullList flattens
 * the gas rows of every production into one list, first copying the production name and the
 * indicator name with its unit into each gas row.
 */
package weldalin.ecosafe.hotbedgas.print;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс вывода на печать Метод детализации Таб Детализация
 */
public class MetPrintRow {
  
    private int num;
    private String name;
    private List<MetDetailPrintRow> detail;

  

    public String getName() {
        return name;
    }

    public void setName(String Name) {
        this.name = Name;
    }
    
    /**
     * Created on first call, so the list is never null.
     */
    public List<MetDetailPrintRow> getDetail() {
        if (detail == null) {
            detail = new ArrayList<MetDetailPrintRow>();
        }
        return detail;
    }

    private void addDetail(MetDetailPrintRow row) {
        getDetail().add(row);
    }
    
    /**
     * Matches with equals on each row's name and returns the first match, or null.
     */
    public MetDetailPrintRow getDetail(String key) {
        
        for (MetDetailPrintRow detail : getDetail()) {
            if (detail.getName().equals(key)) {
                return detail;
            }
        }
        return null;
    }
    
    /**
     * Определение массы 
     * @return 
     */
    public DoubleValue getMassaco2() {
        // Starts at zero and adds each row's massaco2, building a new DoubleValue with the default
        // precision each time, for example 1.2 + 3.4 gives 4.6.
        DoubleValue sum = new DoubleValue();
        for(MetDetailPrintRow item : getDetail()) {
            sum = new DoubleValue(sum.add(item.getMassaco2()).doubleValue());
        }
        return sum;
    }
    
    /**
     * Returns the gas rows themselves, not copies, and each is given the production's name and a
     * pokName such as "Объем, м3"; a null unit appears as "null" in that text.
     */
    public List<MetDetailGazPrintRow> getFullList() {
        List<MetDetailGazPrintRow> result = new ArrayList<MetDetailGazPrintRow>();
        for (MetDetailPrintRow detail : getDetail()) {
            for (MetDetailGazPrintRow gaz : detail.getGazs()) {
                gaz.setName(detail.getName());
                gaz.setPokName(detail.getPokName() + ", " + detail.getPokEi());
                result.add(gaz);
            }
        }
        return result;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

  
}
