package weldalin.ecosafe.air.methodics;

/**
 * Ошибка расчета по методике: недостаточно или неверно заданы исходные данные.
 * Показывается пользователю панелью расчета.
 */
public class CalcException extends MethodicsException {

	private static final long serialVersionUID = 1L;

	public CalcException() {
		super();
	}

	public CalcException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying cause while the message explains which input is missing or wrong.
	 */
	public CalcException(String message, Throwable cause) {
		super(message, cause);
	}

	public CalcException(Throwable cause) {
		super(cause);
	}

}
