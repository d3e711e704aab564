/*
 * Describes a data package by kind and name, holding parameters in a key-sorted TreeMap and export
 * packages in a HashMap under string keys. Both maps are returned directly, so callers fill and
 * change them in place; getDependency returns null.
 */
package weldalin.common.exchange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataPackageHeader {

	private Map<String, Object> params;
	private String kind;
	private Map<String, ExportPackage<?>> dataList;
	private String name;
	
	public DataPackageHeader(String kind, String name) {
		this.kind = kind;
		this.name = name;
		params = new TreeMap<String, Object>();
		dataList = new HashMap<String, ExportPackage<?>>();
	}

	public String getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public List<String> getDependency() {
		return null;
	}
	
	public Map<String, ExportPackage<?>> getData() {
		return dataList;
	}
	
}
