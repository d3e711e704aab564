package weldalin.ecosafe.air.payment;

import weldalin.ecosafe.air.inventory.EmissionSource;

/**
 * Pairs an emission source from the inventory with one from the permission, for a record of where
 * they differ.
 */
public class ErrorEsRecord {
    /** ИЗА из инвентаризации */
    public EmissionSource invEs;
    /** ИЗА из разрешения*/
    public EmissionSource permEs;

    /** Запись расхождения по ИЗА */
    public ErrorEsRecord(EmissionSource invEs, EmissionSource permEs) {
        this.invEs = invEs;
        this.permEs = permEs;
    }
}
