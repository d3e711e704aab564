package weldalin.jdbreport.books;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * Папка книги отчетов: хранит вложенные папки и отчеты.
 */
public class Book extends BookItem {

	private static final long serialVersionUID = 1L;

	public Book(int id, String name) {
		super(id, name, true);
	}

	/**
	 * Заменяет вложенные узлы данным списком (в его порядке).
	 */
	public void setChilds(List<BookItem> childs) {
		// Old children are detached first, so a null or empty list leaves the folder empty.
		// Swing's add also detaches each item from any previous parent.
		removeAllChildren();
		if (childs != null) {
			for (BookItem item : childs) {
				add(item);
			}
		}
	}

	public Collection<BookItem> getChilds() {
		// Returns a fresh list. Changing it does not change the tree.
		List<BookItem> list = new ArrayList<BookItem>();
		Enumeration<?> en = children();
		while (en.hasMoreElements()) {
			list.add((BookItem) en.nextElement());
		}
		return list;
	}
}
