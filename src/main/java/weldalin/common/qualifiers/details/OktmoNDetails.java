/*
 * A node in a tree of codes. Each code is read as up to 11 characters split into segments of 2, 3,
 * 3 and 3. The constructor derives the node's depth from the last non-zero segment and builds the
 * parent code by zeroing the segments after that one. Children are held in two lazily created maps
 * chosen by each child's part and keyed by code. getChild, getChild1 and getChild2 copy from those
 * maps.
 */
package weldalin.common.qualifiers.details;

import weldalin.common.qualifiers.OktmoN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OktmoNDetails extends OktmoN {
	
	private String code;
	private String name;
	private int part;
	private String parentCode;
	
	/**
	 * Children whose getPart() is 1 go in part1; those with any other part value go in part2.
	 */
	private Map<String,OktmoN> part1;
	private Map<String,OktmoN> part2;
	private boolean childLoads;
	
	private int level;
	private String okato;
	
	/**
	 * Creates the node with an empty name.
	 */
	public OktmoNDetails(String aCode, int aPart) { this(aCode, "", aPart);}
	
	public OktmoNDetails(String aCode, String aName, int aPart) {
		code = aCode; name = aName; part = aPart;
		// aCode must be non-null. A segment missing because the code is short counts as zeros, so
		// "45" is read like "45000000000".
		String r1 = code.length() >= 2 ? code.substring(0, 2) : "00";
		String r2 = code.length() >= 5 ? code.substring(2, 5) : "000";
		String r3 = code.length() >= 8 ? code.substring(5, 8) : "000";
		String r4 = code.length() >= 11 ? code.substring(8, 11) : "000";
		               
		// level is the depth of the last non-zero code segment (0 = root)
		level = "000".equals(r4) ? ( "000".equals(r3) ?  ("000".equals(r2) ? ("00".equals(r1) ? 0 : 1) : 2) : 3) : 4;
		
		// Example: "45286000000" gives r1 "45", r2 "286", then "000" twice, so level 2 and parent
		// "45000000000". The default branch is never taken, because level is always 0 to 4.
		switch(level)
		{
		  case 0: parentCode = ""; break;
		  // The level 1 parent is the code with every segment zero, which itself yields level 0.
		  case 1: parentCode = "00000000000"; break; //i'm highest
		  case 2: parentCode = new StringBuilder(r1).append("000000000").toString(); break;
		  case 3: parentCode = new StringBuilder(r1).append(r2).append("000000").toString(); break;
		  case 4: parentCode = new StringBuilder(r1).append(r2).append(r3).append("000").toString();break;
		  default: break;
		}
	}
	
	@Override
	public String getCode() { return code; }
	
	@Override
	public String getName() { return name; }
	
	@Override
	public String getParentCode() { return parentCode; }
	
	@Override
	public String getTruncCode() { return code.substring(0, 8); }
	
	@Override
	public int getPart() { return part; }
	
	private Map<String, OktmoN> getPart1(){
		if(part1 == null) { part1 = new HashMap<String, OktmoN>(); }
		return part1;
	}
	
	private Map<String, OktmoN> getPart2(){
		if(part2 == null) { part2 = new HashMap<String, OktmoN>(); }
		return part2;
	}
	
	@Override
	public List<OktmoN> getChild() {
		List<OktmoN> result = new ArrayList<OktmoN>();
		result.addAll(getPart1().values());
		result.addAll(getPart2().values());
		return result;
	}
	
	@Override
	public List<OktmoN> getChild1() {
		List<OktmoN> result = new ArrayList<OktmoN>();
		result.addAll(getPart1().values());
		return result;
	}
	
	@Override
	public List<OktmoN> getChild2() {
		List<OktmoN> result = new ArrayList<OktmoN>();
		result.addAll(getPart2().values());
		return result;
	}
	
	@Override
	public void addChild(OktmoN item) {
		// If a child with the same code is already in that group, the new item is ignored and the
		// first one is kept.
		if(item.getPart() == 1){
			if(!getPart1().containsKey(item.getCode())){
				getPart1().put(item.getCode(), item);
			}
		}else{
			if(!getPart2().containsKey(item.getCode())){
				getPart2().put(item.getCode(), item);
			}
		}
	}
	
	@Override
	public OktmoN get(String code) {
		// Looks in part1 first, so a code present in both groups returns the part1 child; the
		// result is null if neither group has it.
		OktmoN result = get(code, 1); 
		if (result == null)
			result = get(code, 2);
		return result;
	}
	
	@Override
	public OktmoN get(String code, int part) {
		// Any part other than 1 reads part2.
		if(part == 1)
			return getPart1().get(code);
		else
			return getPart2().get(code);
	}
	
	@Override
	public String toString() {
		// For a node built with the two-argument constructor, this is the empty string.
		return getName();
	}

	@Override
	public int getLevel() { return level; }
	
	/**
	 * okato is set only here and stays null until this is called.
	 */
	public void setOkato(String okato) { this.okato = okato; }
	@Override
	public String getOkato() { return this.okato;}

}
