/*
 * Contract for an object carrying a mark flag that can be set and cleared.
 */
package weldalin.common;

public interface IMarker {
	boolean isMarked();
	void setMarked();
	void resetMarked();
}
