/*
 * Checks whether a task number exists for a dll and block pair, and may throw WeldalinException.
 */
package weldalin.common;

public interface GiasLicData {
	boolean existsTaskNumber(String dll, String block, int id) throws WeldalinException;
}
