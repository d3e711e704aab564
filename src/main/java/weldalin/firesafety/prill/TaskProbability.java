/*
 * Mutable pair of a title and the probability that a task is carried out; the value is stored as
 * given, with no range check.
 */
package weldalin.firesafety.prill;

import java.io.Serializable;

/**
 * Вероятность выполнения задачи АУП: наименование и значение вероятности.
 */
public class TaskProbability implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private double probability;

	/**
	 * Leaves title null, which toString shows as an empty string, and probability 0.
	 */
	public TaskProbability() {
	}

	public TaskProbability(String title, double probability) {
		this.title = title;
		this.probability = probability;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double probability) {
		this.probability = probability;
	}

	public String toString() {
		return title == null ? "" : title;
	}
}
