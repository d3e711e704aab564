/*
 * Keeps the control periods of one emission source, keyed by unit name. Adding a unit and
 * resetting a unit differ only in how an existing key is treated. Each of the two methods marks
 * the stored period dirty when it stores one.
 */
package weldalin.ecosafe.air.inventory;

import java.util.Map;
import java.util.TreeMap;

/**
 * Контроль выполнения ПРЗА
 * Настройка периодичности контроля (на фланге, на источнике и расчет по ПРЗА)
 * Настройка отклонений.
 */
public class SourceControlPeriods {

    private int sourceNumber;
    private Map<String,EmissionControlPeriods> map;


    public SourceControlPeriods( int in ){
        this.sourceNumber=in;
    }

    public Map<String,EmissionControlPeriods> getMap(){
        // Created on first use. TreeMap sorts the keys as strings, so "10" comes before "2".
        if( map==null ) map = new TreeMap<>();
        return map;
    }

    public EmissionControlPeriods getControlPeriod( int niz ){
        // Looks up the key as the decimal text of niz. Returns null when no period is stored under
        // it.
        return this.getMap().get( String.valueOf(niz) );
    }

    public void addUnit( String unit, EmissionControlPeriods cp ){
        // Keeps the first period stored for a unit. A duplicate call is ignored and does not mark
        // cp dirty.
        if( !getMap().containsKey(unit) ) {
            getMap().put(unit,cp);
            cp.setDirty();
        }
    }

    public void resetunit( String unit , EmissionControlPeriods cp ){

        // Both branches store cp under the unit, so the effect is that of a plain put, and cp is
        // always marked dirty.
        if( getMap().containsKey(unit) ){
            getMap().replace(unit,cp);
        }
        else{
            getMap().put( unit, cp);
        }
        cp.setDirty();

    }

}
