/*
 * Joins the import and export controller contracts in one type.
 */
package weldalin.common.exchange;

public interface ExchangeController extends ImportableController, ExportableController {

}
