package weldalin.common;

/**
 * Объект, который можно отметить в списке.
 */
public abstract class SelectedItem implements ISelectedItem {

	/**
	 * Starts unmarked and changes only through setMarked and resetMarked.
	 */
	private boolean marked;

	public boolean isMarked() {
		return marked;
	}

	public void setMarked() {
		marked = true;
	}

	public void resetMarked() {
		marked = false;
	}
}
