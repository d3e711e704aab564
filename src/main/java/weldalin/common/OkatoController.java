package weldalin.common;

import weldalin.common.qualifiers.Okato;

import java.util.List;

/**
 * Классификатор ОКАТО.
 */
public interface OkatoController {

	Okato find(String code);

	List<Okato> getList();

	/** Дочерние коды кода okato; для пустого - верхний уровень */
	List<Okato> getList(String okato);

	/**
	 * These are the entries getList returns for an empty code.
	 */
	List<Okato> getTopList();
}
