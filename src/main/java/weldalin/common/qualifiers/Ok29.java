/*
 * Abstract classifier entry whose subclasses supply the part, code and name. toString returns
 * getName(), so the entry is shown by its name.
 */
package weldalin.common.qualifiers;

import java.io.Serializable;

/**
 * Код классификатора ОКОНХ/ОК 029 (вид деятельности).
 */
public abstract class Ok29 implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract String getPart();

	public abstract String getCode();

	public abstract String getName();

	@Override
	public String toString() {
		return getName();
	}
}
