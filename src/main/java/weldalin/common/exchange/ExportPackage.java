/*
 * Export node that also hands out its payload object and can clear its contents.
 */
package weldalin.common.exchange;

public interface ExportPackage<E> extends ExportInfo {

	public String toXML();
	
	public E get();
	
	public void clear();
	
}
