package weldalin.ecosafe.natureuser;

import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Элемент легенды (условное обозначение) объектов НП: строка таблицы ATTR_LEGEND с KIND=0.
 * Легенды образуют дерево через PARENT (0 - верхний уровень); id 0 - ещё не сохранённая.
 */
public class Legend implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int parent;
	private ImageIcon icon;

	/**
	 * Only the id is set here: name stays null, parent 0 (top level) and icon null until the
	 * setters run.
	 */
	public Legend(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	/**
	 * This is the display text in Swing lists and trees; it is null until a name is set.
	 */
	@Override
	public String toString() {
		return name;
	}
}
