package weldalin.ecosafe.air.payment;

import weldalin.common.exchange.DataPackageHeader;

/**
 * Заголовок по пакету расчета платы за выбросы 
 */
public class PaymentPackageHeader extends DataPackageHeader {

	public PaymentPackageHeader() {
		// The kind must match PaymentPackage.KIND so headers and packages pair up.
		super(PaymentPackage.KIND, "Расчет платы за выброс в атмосферный воздух");
	}
}
