package weldalin.ecosafe.air.permission;

import java.util.HashMap;

/**
 * Нормативы выброса вещества источником по годам действия разрешения (год - норматив).
 */
public class PermissionNorms extends HashMap<Integer, PermissionNormDetail> {

	/**
	 * Keys are years. A year with no entry has no norm, and get returns null for it.
	 */
	private static final long serialVersionUID = 1L;
}
