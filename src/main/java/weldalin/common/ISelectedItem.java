/*
 * Contract for a selectable item whose mark flag can be set and cleared.
 */
package weldalin.common;

public interface ISelectedItem {
	boolean isMarked();
	void setMarked();
	void resetMarked();
}
