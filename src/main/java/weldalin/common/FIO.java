package weldalin.common;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Фамилия, имя и отчество, разобранные из строки "Фамилия Имя Отчество".
 */
public class FIO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String family = "";

	private String name = "";

	private String parentName = "";

	/**
	 * The first word is the family name, the second the name, the rest the patronymic.
	 */
	public void setFIO(String fio) {
		// Parts are reset first, so a shorter or null string keeps no words of the previous name.
		family = "";
		name = "";
		parentName = "";
		if (fio == null)
			return;
		// StringTokenizer splits on runs of whitespace, so repeated spaces give no empty parts.
		StringTokenizer st = new StringTokenizer(fio.trim());
		if (st.hasMoreTokens())
			family = st.nextToken();
		if (st.hasMoreTokens())
			name = st.nextToken();
		// All words after the second are joined with single spaces; "A B C D" gives the patronymic
		// "C D".
		StringBuilder rest = new StringBuilder();
		while (st.hasMoreTokens()) {
			if (rest.length() > 0)
				rest.append(' ');
			rest.append(st.nextToken());
		}
		parentName = rest.toString();
	}

	public String getFamily() {
		return family;
	}

	public String getName() {
		return name;
	}

	public String getParent_name() {
		return parentName;
	}

	@Override
	public String toString() {
		// trim drops the spaces left by empty parts.
		return (family + " " + name + " " + parentName).trim();
	}
}
