/*
 * Chooses, from the root element name of a methodic XML file, a PGMethodicParser bound to the
 * methodic object held by the handler, then hands the root element to that parser. createParser
 * reads the inherited rootName and methodic members and sets the inherited handler. Each
 * recognised root is either a short tag or the fully qualified class name of a methodic type, and
 * the methodic is cast to that type before the parser is built. An unrecognised root stops parsing
 * with a SAXException.
 */
package weldalin.ecosafe.air.methodics.png.dao;

import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.png.N2O.N2O;
import weldalin.ecosafe.air.methodics.png.N2Ostok.N2OStok;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.allum.Allum;
import weldalin.ecosafe.air.methodics.png.ammiak.Ammiak;
import weldalin.ecosafe.air.methodics.png.avia.Avia;
import weldalin.ecosafe.air.methodics.png.biorecycleto.BiorecycleTO;
import weldalin.ecosafe.air.methodics.png.blackmet.BlackMet;
import weldalin.ecosafe.air.methodics.png.cement.Cement;
import weldalin.ecosafe.air.methodics.png.ceramica.Ceramica;
import weldalin.ecosafe.air.methodics.png.combustion.Combustion;
import weldalin.ecosafe.air.methodics.png.fakel.Fakel;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurn;
import weldalin.ecosafe.air.methodics.png.ferro.Ferro;
import weldalin.ecosafe.air.methodics.png.ftor.Ftor;
import weldalin.ecosafe.air.methodics.png.fugout.FugOut;
import weldalin.ecosafe.air.methodics.png.glass.Glass;
import weldalin.ecosafe.air.methodics.png.incineration.Incineration;
import weldalin.ecosafe.air.methodics.png.izvest.Izvest;
import weldalin.ecosafe.air.methodics.png.koks.Koks;
import weldalin.ecosafe.air.methodics.png.oilhim.OilHim;
import weldalin.ecosafe.air.methodics.png.oilref.OilRef;
import weldalin.ecosafe.air.methodics.png.otheruse.OtherUse;
import weldalin.ecosafe.air.methodics.png.railroad.Railroad;
import weldalin.ecosafe.air.methodics.png.roads.Roads;
import weldalin.ecosafe.air.methodics.png.storeTO.StoreTO;
import weldalin.ecosafe.air.methodics.png.transport.Transport;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWater;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWaterO;
import weldalin.ecosafe.air.methodics.png_indirect.electro.Electro;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.Thermal;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PGMethodicHandler extends MethodicHandler {
    /**
     * The calculation is passed straight to the MethodicHandler constructor; nothing else is set
     * up here.
     */
    public PGMethodicHandler(AbstractPGMethodics calc) {
        super(calc);
    }
    /**
     * Called with the root element's attributes once rootName is known; the branches are tried top
     * to bottom and the first match wins, and every branch passes null as the parser's second
     * argument. String.equals makes the match case-sensitive, so "koks" fails even though "Koks"
     * matches.
     */
    protected void createParser(Attributes attributes) throws SAXException {
        // Example: a root named "Koks" or "weldalin.ecosafe.air.methodics.png.koks.Koks" reaches
        // the Koks branch, where methodic is cast to Koks; if the loaded methodic is of another
        // type, the cast throws ClassCastException rather than the SAXException below. The tags
        // are not uniform in case, such as "combustion", "otheruse" and "Biorecycleto" beside
        // "Cement" and "N2OStok", and WasteWaterO has no short tag, so it is matched only by its
        // class name.
        if (rootName.equals("combustion") || rootName.equals(Combustion.class.getName()))
            handler = new PGMethodicParser(this, null, (Combustion) methodic);
        else if (rootName.equals("fakel") || rootName.equals(Fakel.class.getName()))
            handler = new PGMethodicParser(this, null, (Fakel) methodic);
        else if (rootName.equals("fakelBurn") || rootName.equals(FakelBurn.class.getName()))
            handler = new PGMethodicParser(this, null, (FakelBurn) methodic);
        else if (rootName.equals("fugout") || rootName.equals(FugOut.class.getName()))
            handler = new PGMethodicParser(this, null, (FugOut) methodic);
        else if (rootName.equals("OilRef") || rootName.equals(OilRef.class.getName()))
            handler = new PGMethodicParser(this, null, (OilRef) methodic);
        else if (rootName.equals("Cement") || rootName.equals(Cement.class.getName()))
            handler = new PGMethodicParser(this, null, (Cement) methodic);
        else if (rootName.equals("Koks") || rootName.equals(Koks.class.getName()))
            handler = new PGMethodicParser(this, null, (Koks) methodic);
        else if (rootName.equals("Izvest") || rootName.equals(Izvest.class.getName()))
            handler = new PGMethodicParser(this, null, (Izvest) methodic);
        else if (rootName.equals("Glass") || rootName.equals(Glass.class.getName()))
            handler = new PGMethodicParser(this, null, (Glass) methodic);
        else if (rootName.equals("Ceramica") || rootName.equals(Ceramica.class.getName()))
            handler = new PGMethodicParser(this, null, (Ceramica) methodic);
        else if (rootName.equals("Ammiak") || rootName.equals(Ammiak.class.getName()))
            handler = new PGMethodicParser(this, null, (Ammiak) methodic);
        else if (rootName.equals("N2O") || rootName.equals(N2O.class.getName()))
            handler = new PGMethodicParser(this, null, (N2O) methodic);
        else if (rootName.equals("OilHim") || rootName.equals(OilHim.class.getName()))
            handler = new PGMethodicParser(this, null, (OilHim) methodic);
        else if (rootName.equals("Ftor") || rootName.equals(Ftor.class.getName()))
            handler = new PGMethodicParser(this, null, (Ftor) methodic);
        else if (rootName.equals("BlackMet") || rootName.equals(BlackMet.class.getName()))
            handler = new PGMethodicParser(this, null, (BlackMet) methodic);
        else if (rootName.equals("Ferro") || rootName.equals(Ferro.class.getName()))
            handler = new PGMethodicParser(this, null, (Ferro) methodic);
        else if (rootName.equals("Allum") || rootName.equals(Allum.class.getName()))
            handler = new PGMethodicParser(this, null, (Allum) methodic);
        else if (rootName.equals("otheruse") || rootName.equals(OtherUse.class.getName()))
            handler = new PGMethodicParser(this, null, (OtherUse) methodic);
        else if (rootName.equals("Avia") || rootName.equals(Avia.class.getName()))
            handler = new PGMethodicParser(this, null, (Avia) methodic);
        else if (rootName.equals("Railroad") || rootName.equals(Railroad.class.getName()))
            handler = new PGMethodicParser(this, null, (Railroad) methodic);
        else if (rootName.equals("Transport") || rootName.equals(Transport.class.getName()))
            handler = new PGMethodicParser(this, null, (Transport) methodic);
		else if (rootName.equals("Roads") || rootName.equals(Roads.class.getName()))
            handler = new PGMethodicParser(this, null, (Roads) methodic);		
		 else if (rootName.equals("Biorecycleto") || rootName.equals(BiorecycleTO.class.getName()))
            handler = new PGMethodicParser(this, null, (BiorecycleTO) methodic);			
        else if (rootName.equals("Incineration") || rootName.equals(Incineration.class.getName()))
            handler = new PGMethodicParser(this, null, (Incineration) methodic);		
        else if (rootName.equals("N2OStok") || rootName.equals(N2OStok.class.getName()))
            handler = new PGMethodicParser(this, null, (N2OStok) methodic);		
        else if (rootName.equals("StoreTO") || rootName.equals(StoreTO.class.getName()))
            handler = new PGMethodicParser(this, null, (StoreTO) methodic);		
        else if (rootName.equals("WasteWater") || rootName.equals(WasteWater.class.getName()))
            handler = new PGMethodicParser(this, null, (WasteWater) methodic);				
        else if (rootName.equals(WasteWaterO.class.getName()))
            handler = new PGMethodicParser(this, null, (WasteWaterO) methodic);
        else if (rootName.equals("indirect_electro") || rootName.equals(Electro.class.getName()))
            handler = new PGMethodicParser(this, null, (Electro) methodic);		
		else if (rootName.equals("indirect_thermal") || rootName.equals(Thermal.class.getName()))
            handler = new PGMethodicParser(this, null, (Thermal) methodic);				
        else
            throw new SAXException("Неизвестный формат файла");
        // The root element is forwarded to the chosen parser with its attributes, so the parser
        // sees the same start event that caused its creation; this line runs only when a branch
        // matched, because the final else throws.
        handler.startElement(rootName, attributes);
    }
}
