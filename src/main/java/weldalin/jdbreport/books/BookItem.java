package weldalin.jdbreport.books;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Узел дерева книги отчетов: папка ({@link Book}) или отчет ({@link Report}). Имя узла хранится
 * как его userObject, поэтому правка имени в дереве меняет и имя узла.
 */
public abstract class BookItem extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private int id;

	public BookItem(int id, String name, boolean allowsChildren) {
		super(name, allowsChildren);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		// A tree edit may store any object as the userObject, so its toString is used as the name.
		Object o = getUserObject();
		return o == null ? null : o.toString();
	}

	public void setName(String name) {
		setUserObject(name);
	}

	/**
	 * Never returns null, so an unnamed node shows as an empty label in the tree.
	 */
	public String toString() {
		String name = getName();
		return name == null ? "" : name;
	}
}
