package weldalin.ecosafe.air.xmlreload.obj;

/**
 * Annual PDV with its quarterly split for one target year; values are in tonnes per year.
 */
public class PdvYear {
    /**
     * Год предельной доведенности
     */
    int year;
    /**
     * ПДВ (тонн/год)
     */
    double pdv;
    /**
     * ПДВ в том числе в 1-ом квартале (тонн/год)
     */
    double pdv1;
    /**
     * ПДВ в том числе во 2-ом квартале (тонн/год)
     */
    double pdv2;
    /**
     * ПДВ в том числе в 3-ем квартале (тонн/год)
     */
    double pdv3;
    /**
     * ПДВ в том числе в 4-ом квартале (тонн/год)
     */
    double pdv4;
}
