package weldalin.gias;

/**
 * Задача списка избранного: имя (dll или имя задачи), номер задачи и хеш узла.
 */
public class TaskStore {

	private final String name;

	private final int taskNumber;

	private final int hash;

	/**
	 * The store is immutable. With no equals or hashCode, two stores with the same values are
	 * still different objects in collections.
	 */
	public TaskStore(String name, int taskNumber, int hash) {
		this.name = name;
		this.taskNumber = taskNumber;
		this.hash = hash;
	}

	public String getName() {
		return name;
	}

	public int getTaskNumber() {
		return taskNumber;
	}

	public int getHash() {
		return hash;
	}
}
