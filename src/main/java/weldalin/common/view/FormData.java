package weldalin.common.view;

/**
 * Интерфейс для работы с данными формы.
 */
public interface FormData {

	/** Возвращает владельца формы */
	Object getFormOwner();

	/** Возвращает значение данных формы */
	Object getFormSummation();
}
