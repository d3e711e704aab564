package weldalin.common;

import weldalin.common.qualifiers.Oktmo;

import java.util.List;

/**
 * Классификатор ОКТМО.
 */
public interface OktmoController {

	Oktmo find(String code);

	/**
	 * These look up an OKTMO entry by an OKATO code or by a region code.
	 */
	Oktmo findByOkato(String okatoCode);

	Oktmo findByReg(String regCode);

	List<Oktmo> getList();

	/** Дочерние коды кода oktmo; для пустого - верхний уровень */
	List<Oktmo> getList(String oktmo);
}
