/*
 * Fills a TechBlockCalc from the elements under a tech-block root. startElement sets a flag on a
 * section's opening tag (blocks, blocks-jf, reactions, coolants) and endElement clears it on the
 * matching closing tag. While a section is open, its child elements are added to the matching
 * list: adj-block goes to the PGF list under blocks and to the JF list under blocks-jf. A phase
 * outside any section becomes the calc's GasPhase component, and the closing tech-block tag calls
 * popHandler.
 */
package weldalin.firesafety.techblock.dao;

import weldalin.firesafety.techblock.AdjBlock;
import weldalin.firesafety.techblock.Coolant;
import weldalin.firesafety.techblock.GasPhase;
import weldalin.firesafety.techblock.Reaction;
import weldalin.firesafety.techblock.TechBlockCalc;

import and.util.Utilities;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TechBlockParser extends AbstractXMLParser {
	private TechBlockCalc calc;
	/**
	 * At most one flag is set at a time, because section tags are only recognised while no section
	 * is open.
	 */
	private boolean inBlocks, inReactions, inCoolants, inBlocksJf;

	public TechBlockParser(XMLReaderHandler handler, TechBlockCalc calc) {
		super(handler);
		this.calc = calc;
	}

	/**
	 * Returns true when the element was consumed. Inside an open section only that section's child
	 * name is accepted. Anything else, including another section tag, returns false.
	 */
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if(name.equals("tech-block")){
			calc.fromXML(attributes);
			return true;
		} else if(inBlocks){
			if(name.equals("adj-block")){
				AdjBlock block = new AdjBlock();
				block.fromXML(attributes);
				calc.getPgfBlock().add(block);
				return true;
			}
			return false;
		} else if(inBlocksJf){
			if(name.equals("adj-block")){
				AdjBlock block = new AdjBlock();
				block.fromXML(attributes);
				calc.getJfBlock().add(block);
				return true;
			}
			return false;
		} else if(inReactions){
			if(name.equals("reaction")){
				Reaction reaction = new Reaction();
				reaction.fromXML(attributes);
				calc.getReactions().add(reaction);
				return true;
			}
			return false;
		} else if(inCoolants){
			if(name.equals("coolant")){
				Coolant coolant = new Coolant();
				coolant.fromXML(attributes);
				calc.getCoolants().add(coolant);
				return true;
			}
			return false;
		} else if(name.equals("phase")){
			// The GasPhase is built from code, codeSource and name, then fromXML applies its
			// remaining attributes.
			int code = Utilities.parseInt(attributes.getValue("code"));
			String codeSource = attributes.getValue("codeSource");
			GasPhase gp = new GasPhase(code, codeSource, attributes.getValue("name"));
			gp.fromXML(attributes);
			calc.setComponent(gp);
			return true;
		} else if(name.equals("blocks")){
			inBlocks = true;
			return true;
		} else if(name.equals("blocks-jf")){
			inBlocksJf = true;
			return true;
		} else if(name.equals("reactions")){
			inReactions = true;
			return true;
		} else if(name.equals("coolants")){
			inCoolants = true;
			return true;
		}
		return false;
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		if(name.equals("tech-block")){
			popHandler(name);
			return;
		}
		// Only the open section's own closing tag clears its flag; other end tags are ignored.
		if(inReactions && name.equals("reactions"))
			inReactions = false;
		else if(inBlocks && name.equals("blocks"))
			inBlocks = false;
		else if(inBlocksJf && name.equals("blocks-jf"))
			inBlocksJf = false;
		else if(inCoolants && name.equals("coolants"))
			inCoolants = false;
	}
}
