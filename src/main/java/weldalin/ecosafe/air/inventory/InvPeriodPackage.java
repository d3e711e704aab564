/*
 * Wraps one period's list of emission sources as a child package whose caption names the quarter,
 * for example period 2 gives "Выбросы за 2 квартал". Its kind is null, toXML and getNuCode return
 * empty strings, it has no region codes, and changeRegion does nothing. As in InvPackage, an
 * UPDATE import is turned into REPLACE.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

import java.util.List;

public class InvPeriodPackage extends ChildPackage<List<EmissionSourceKv>> {

	private static final long serialVersionUID = 1L;	
	private static final String KIND = null;
	
	private List<EmissionSourceKv> data;
	private int period;
	
	public InvPeriodPackage(String id, List<EmissionSourceKv> list, int period) {
		super(id);
		data = list;
		this.period = period;
	}
	
	@Override
	public void setImportKind(ImportKind kind) {
		if (kind == ImportKind.UPDATE) {
			kind = ImportKind.REPLACE;
		}
		super.setImportKind(kind);
	}

	@Override
	public List<EmissionSourceKv> get() {
		return data;
	}

	public String toXML() {
		return "";
	}

	public String getCaption() {
		return "Выбросы за " + period + " квартал"; 
	}
	
	public String  getKind() {
		return KIND;
	} 

	public String getNuCode() {
		return "";
	}
	
	public String[] getRegionCodes() {
		return null;
	}

	public void changeRegion(String oldCode, String newCode) {}
}
