package weldalin.common;

/**
 * For tasks backed by a dll: gives the dll's full path and a short description of the node's extra
 * properties.
 */
public interface DllTaskController {

	// полный путь к dll
	String getDll();
	
	// краткое описание дополнительных свойств узла
	String getNodeDescr();
}
