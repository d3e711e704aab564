package weldalin.ecosafe.air.xmlreload.obj;

import java.util.List;

/**
 * Emissions allowed by a permit for one emitting object.
 */
public class ObjEmissDoc {
    
    /**
     * ИД объекта-источника бросов
     */
    String idEo;
    
    /**
     * Информация и выбрасываемых ЗВ
     */
    List<EmissPollutant> emissPollutants;

}
