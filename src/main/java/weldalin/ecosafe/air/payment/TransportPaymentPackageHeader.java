package weldalin.ecosafe.air.payment;

import weldalin.common.exchange.DataPackageHeader;

/**
 * Заголовок пакета для расчета платы за выбросы от передвижных объектов
 */
public class TransportPaymentPackageHeader extends DataPackageHeader{

    public TransportPaymentPackageHeader() {
        // The header's kind must equal TransportPaymentPackage.KIND so headers and packages of
        // this kind are matched.
        super(TransportPaymentPackage.KIND, "Расчет платы за выброс от передвижных источников");
    }

}
