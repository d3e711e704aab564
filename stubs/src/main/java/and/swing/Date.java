// Stand-in for the and library's Swing component Date: a java.util.Date that shows itself as dd.MM.yyyy.
package and.swing;

import java.text.SimpleDateFormat;

public class Date extends java.util.Date {

	private static final long serialVersionUID = 1L;

	public Date() {
		super();
	}

	public Date(long time) {
		super(time);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("dd.MM.yyyy").format(this);
	}
}
