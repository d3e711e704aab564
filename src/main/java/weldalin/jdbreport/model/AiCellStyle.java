/*
 * Cell style subclass whose static initDefaultStyle replaces the inherited shared defaultStyle
 * with a plain 10-point font. The change affects only what reads defaultStyle after the call.
 */
package weldalin.jdbreport.model;

import java.awt.Font;

import jdbreport.model.CellStyle;

public class AiCellStyle extends CellStyle {
	
	public static void initDefaultStyle(){
		defaultStyle= new CellStyle("Times New Roman",Font.PLAIN,10);
	}
	
	public AiCellStyle(String familyName, int fontStyle, int size) {
		super(familyName, fontStyle, size);
	}
	
}
