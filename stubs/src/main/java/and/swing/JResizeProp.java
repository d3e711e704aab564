// Stand-in for the and library's Swing component JResizeProp: a table model that tells which columns a JTableExt may stretch.
package and.swing;

public interface JResizeProp {

	/** @return per view column, 0 for a column that keeps its width; null when all may stretch */
	int[] getResizeProp();
}
