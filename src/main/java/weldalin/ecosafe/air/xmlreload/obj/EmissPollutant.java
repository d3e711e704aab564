package weldalin.ecosafe.air.xmlreload.obj;

import java.util.List;

/**
 * Emission figures for one pollutant; values are in tonnes per year unless noted.
 */
public class EmissPollutant {
    /**
     * Код загрязняющего вещества
     */
    String kzwRefname;
    /**
     * Выбросы (тонн/год)
     */
    double vsv;
    /**
     * Выбросы из ГШУ (тонн/год)
     */
    double vsvgs;
    /**
     * Выбросы без учета последствий применения
     * реализуемых НДТ(тонн/год)
     */
    double vsv4;
    /**
     * Q</sub>Z</sub> - Количество выбросов i-го загрязняемого
     * вещества, т/с (г/с)
     */
    double vsv1;
    /**
     * Q</sub>ЗПСВ</sub> - Количество выбросов i-го загрязняемого
     * вещества при залповом сбросе, т/с (г/с)
     */
    double vsv2;
    /**
     * Q</sub>ЗаТС</sub> - Вес твердых частиц выброса, т/с (г/с)
     */
    double vsv3;

    /**
     * ПДВ(тонн/год)
     */
    double pdv;
    
    /**
     * ПДВ из ГШУ (тонн/год)
     */
    double pdvgs;
    
    /**
     * ПДВ с учетом предельной доведенности (тонн/год)
     */
    List<PdvYear> pdvYears;
    /**
     * Код размерности
     */
    int kdzv;
}
