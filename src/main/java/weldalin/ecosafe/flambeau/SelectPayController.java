package weldalin.ecosafe.flambeau;

/**
 * Интерфейс нужен для возможности установки признака расчитывается или нет плата в строке начисления по ПНГ.
 */
public interface SelectPayController {
	
	/**
	 * pk is the key of an accrual row.
	 */
	public boolean isSelected(String pk);

	public void setSelected(String pk, boolean s);
}
