package weldalin.ecosafe.air.inventory;

import java.io.Serializable;

/**
 * Источник выброса с кодом района (территории), в которой он находится (NIZ, NKIZ, REG таблицы
 * источников). Отметки "удален" и "изменен" указывают, что сделать при сохранении списка.
 */
public class EmissionSourceRegion implements Serializable {

	private static final long serialVersionUID = 1L;

	private int number;

	private String name;

	private String region;

	private boolean deleted;

	private boolean change;

	public EmissionSourceRegion(int number, String name, String region) {
		this.number = number;
		this.name = name;
		this.region = region;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getRegion() {
		return region;
	}

	/**
	 * Changing the region does not set the change flag; the caller must call setChange itself.
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted() {
		deleted = true;
	}

	/**
	 * Only deletion can be undone; once set, the change flag has no reset.
	 */
	public void resetDeleted() {
		deleted = false;
	}

	public boolean isChange() {
		return change;
	}

	public void setChange() {
		change = true;
	}
}
