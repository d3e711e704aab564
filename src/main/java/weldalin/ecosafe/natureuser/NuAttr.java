package weldalin.ecosafe.natureuser;

import java.awt.Color;
import java.io.Serializable;

/**
 * Признак НП из справочника PAYMENT_KIND: id, наименование, группа (номер строки в таблице
 * признаков, 0 - без группы) и цвет, которым помечаются НП с этим признаком.
 */
public class NuAttr implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int group;
	private Color color;

	/**
	 * Color is not a constructor argument and stays null until setColor; id has no setter and is
	 * fixed once built.
	 */
	public NuAttr(int id, String name, int group) {
		this.id = id;
		this.name = name;
		this.group = group;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * The name is the display text and may be null.
	 */
	@Override
	public String toString() {
		return name;
	}
}
