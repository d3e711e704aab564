/*
 * Basic IMarker backed by one boolean that starts unmarked.
 */
package weldalin.common;

public class Marker implements IMarker {
	private boolean marker = false;

	@Override
	public boolean isMarked() {
		return marker;
	}

	@Override
	public void setMarked() {
		this.marker = true;
	}

	@Override
	public void resetMarked() {
		this.marker = false;
	}
}
