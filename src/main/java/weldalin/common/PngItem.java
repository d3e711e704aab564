package weldalin.common;

import java.io.Serializable;

/**
 * Парниковый газ (загрязняющее вещество) в составе: код, название и количество.
 */
public class PngItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;

	private String name;

	private double amount;

	public PngItem(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public PngItem(int code, double amount) {
		this.code = code;
		this.amount = amount;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return name;
	}
}
