// Stand-in for the jdbreport library's ODF writers' Messages: texts of their errors.
package jdbreport.model.io.xml.odf;

import java.util.HashMap;
import java.util.Map;

public class Messages {

	private static final Map<String, String> TEXTS = new HashMap<>();

	static {
		TEXTS.put("OdsWriter.24", "Документ OpenDocument записывается только в файл или поток байтов");
	}

	public static String getString(String key) {
		String s = TEXTS.get(key);
		return s != null ? s : '!' + key + '!';
	}
}
