/*
 * Plain holder for one KL_NU_KAT row: id, parent id, kat number, name and ind text. It is filled
 * through either constructor or the setters and read through getters, three of which override
 * Nu_Kat.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.qualifiers.Nu_Kat;

public class Nu_KatDetails extends Nu_Kat {

	private int id;
	private int parID;
	private int kat;
	private String name;
	private String ind;

	public Nu_KatDetails() {}

	public Nu_KatDetails(int id, int parID, int kat, String name, String ind) {
		super();
		this.id = id;
		this.parID = parID;
		this.kat = kat;
		this.name = name;
		this.ind = ind;
	}

	/**
	 * Integer.parseInt turns the id into an int, so text that is not a decimal number throws
	 * NumberFormatException.
	 */
	public Nu_KatDetails(String id, int parID, int kat, String name, String ind) {
		super();
		this.id = Integer.parseInt(id);
		this.parID = parID;
		this.kat = kat;
		this.name = name;
		this.ind = ind;
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public int getParID() {
		return parID;
	}

	public int getKat() {
		return kat;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getInd() {
		return ind;
	}

	public void setID(int id) {
		this.id = id;
	}

	public void setParID(int parID) {
		this.parID = parID;
	}

	public void setKat(int kat) {
		this.kat = kat;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInd(String ind) {
		this.ind = ind;
	}

}
