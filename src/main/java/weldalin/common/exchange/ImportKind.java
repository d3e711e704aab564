/*
 * Lists the four ways an imported object is applied: update, replace, insert and delete.
 */
package weldalin.common.exchange;

import java.io.Serializable;

public enum ImportKind implements Serializable {

	UPDATE,
	REPLACE,
	INSERT,
	DELETE;
	
}
