package weldalin.ecosafe.air.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Identifier of a source within a nature-user code. descriptor and list are filled only for report
 * printing.
 */
public class EmissionSourceId {
	private long id;
	private String nuCode;
	// Для использования только для печати отчёта!!!
	private String descriptor;
	// Для использования только для печати отчёта!!!
	private List<EmissionSource> list;
	private Random random;

	/**
	 * Created lazily, so a Random exists only when an id has to be generated.
	 */
	private Random getRandom() {
		if (random == null)
			random = new Random();
		return random;
	}

	public EmissionSourceId(String nuCode, long id) {
		// An id of 0 means "new": a value is built from milliseconds times 1000 plus a random int.
		// The random part can be negative and can exceed 1000 in size, so ids are not ordered by
		// time and uniqueness is only probable.
		if (id == 0)
			this.id = System.currentTimeMillis() * 1000 + getRandom().nextInt();
		else
			this.id = id;
		this.nuCode = nuCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	/**
	 * Для использования только для формирования отчёта!!!
	 */
	public String getDescriptor() {
		return descriptor;
	}

	/**
	 * Для использования только для формирования отчёта!!!
	 */
	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Для использования только для формирования отчёта!!!
	 */
	public List<EmissionSource> getESList() {
		// Created lazily, so callers never get null after construction unless setESList(null) was
		// called.
		if (list == null)
			list = new ArrayList<EmissionSource>();
		return list;
	}

	/**
	 * Для использования только для формирования отчёта!!!
	 */
	public void setESList(List<EmissionSource> list) {
		this.list = list;
	}

}
