/*
 * Serves the stationary fuel combustion methodics as a stateless remote bean: it reports the
 * methodics code and gas list from Combustion, builds XML parsers and handlers bound to Combustion
 * objects, lazily creates the fuel kind lookup, and describes a three-column table (fuel,
 * consumption, unit) whose cells getValue reads from a Combustion's fuel.
 */
package weldalin.ecosafe.air.methodics.png.combustion.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.combustion.Combustion;
import weldalin.ecosafe.air.methodics.png.combustion.CombustionController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(CombustionController.class)
@Stateless
public class CombustionDAO extends AbstractMethodicsXMLDAO implements CombustionController {

	/**
	 * Stays null until the first getFuelKindController call creates a FuelKindDAO.
	 */
	private FuelKindController fuelKindController;

	public int getCodeMethodics() {
		return Combustion.CODE_METHODICS;
	}

	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> methodicsList) {
		// Parsing a list passes null as the single methodics, so parsed results go into
		// methodicsList.
		return new PGMethodicParser(handler, methodicsList, null);
	}
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// Parsing into one existing methodics passes a null list, and the cast fails with
		// ClassCastException for anything but a Combustion.
		return new PGMethodicParser(handler, null, (Combustion)methodics);
	}

	public FuelKindController getFuelKindController() {
		if (fuelKindController == null) {
			fuelKindController = new FuelKindDAO();
		}
		return fuelKindController;
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// A null calc is replaced by a fresh Combustion, so the handler always has a target to
		// fill.
		if (calc == null) {
			calc = new Combustion();
		}
		return new PGMethodicHandler((Combustion) calc);
	}

	
	/**
	 * Names, types and widths are matched by index, and getValue uses the same order: 0 fuel name,
	 * 1 consumption, 2 unit.
	 */
	private final String[] COLUMNNAMES = { "Топливо", "Расход", "Ед.изм." };
	private final Class<?>[] COLUMNTYPES = { String.class, Double.class, String.class };
	private final int[] COLUMN_WIDTHS = {200,80,40} ;
	
	@Override
	public int[] getColumnWidths() {
		return COLUMN_WIDTHS ;
	}


	
	
	public int[] getZvCodes() {
		return Combustion.GAS_LIST;
	}

	public Class<?>[] getColumnClasses() {
		return COLUMNTYPES;
	}

	public String[] getColumnNames() {
		return COLUMNNAMES;
	}

	/**
	 * Returns null for a null or non-Combustion calc, a Combustion without fuel, or any column
	 * index outside 0 to 2.
	 */
	public Object getValue(AbstractPGMethodics calc, int columnIndex) {

		if (calc == null) {
			return null;
		}
		if (calc instanceof Combustion) {
		if (((Combustion) calc).getFuel() == null) {
			return null;
		}
		if (columnIndex == 0) {
			return ((Combustion) calc).getFuel().getName();
		}
		if (columnIndex == 1) {
			return ((Combustion) calc).getFuel().getFc().getDouble();
		}
		if (columnIndex == 2) {
			return ((Combustion) calc).getFuel().getFCDim();
		}
	}

	return null;
}

}
