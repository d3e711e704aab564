package weldalin.common.qualifiers;

import weldalin.common.ISubstance;

import java.util.List;

/**
 * Поведение источника веществ.
 *
 */
public interface SubstanceSourceController {

	/**
	 * 
	 * @return веществ источника.
	 */
	List<ISubstance> getList();
}
