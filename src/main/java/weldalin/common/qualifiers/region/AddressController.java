package weldalin.common.qualifiers.region;

import weldalin.common.Address;
import weldalin.common.WeldalinException;

/**
 * Адреса природопользователей (юридический, почтовый, фактический) и их сборка по коду региона.
 */
public interface AddressController {

	Address createAddress(String code) throws WeldalinException;

	Address createAddress(String code, String street, String house, String corpus, String apart,
			String postCode, String okato, String oktmo) throws WeldalinException;

	/** Адреса предприятия по видам (индекс - Address.AddressKind) */
	Address[] list(String nuCode);

	void update(String nuCode, int id, Address addr);

	void remove(String nuCode, int id);

	/**
	 * Removes all addresses of the enterprise, unlike remove(nuCode, id), which removes one.
	 */
	void remove(String nuCode);

	/**
	 * Moves the stored addresses from oldCode to newCode.
	 */
	void changeNuCode(String oldCode, String newCode) throws WeldalinException;
}
