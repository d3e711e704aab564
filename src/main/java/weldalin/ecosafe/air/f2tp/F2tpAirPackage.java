/*
 * Wraps one form 2-tp record for exchange as a parent package with two children: position 0 holds
 * the nature user package and position 1 holds the form package. The accessors cast by those
 * positions, so the child order set in the constructor must be kept. Region queries and changes
 * act on the wrapped form's region.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.NatureUserPkg;
import weldalin.common.exchange.ParentPackage;
import weldalin.ecosafe.natureuser.NatureUserPackage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class F2tpAirPackage extends ParentPackage<F2tpDetails> implements NatureUserPkg {	

	private static final long serialVersionUID = 1L;
	
	private String caption;
	
	public F2tpAirPackage(F2tpDetails f2tp){
		super(f2tp.getNatureUser().getId());
		NatureUser nu = f2tp.getNatureUser();
		// Caption is the nature user id, a space and the name; for example, id 42 and name "Plant"
		// give "42 Plant".
		caption = new StringBuilder(String.valueOf(nu.getId())).append(" ").append(nu.getName()).toString();
		children = new ArrayList<>();
		// Child ids are getId() with the suffix #0 or #1, matching the child positions.
		children.add(new NatureUserPackage(new StringBuilder(String.valueOf(getId())).append("#0").toString(), nu));
		children.add(new F2tpPackage(new StringBuilder(String.valueOf(getId())).append("#1").toString(), f2tp));
	}
	
	public F2tpAirPackage(F2tpDetails f2tp, ImportKind importKind) {
		this(f2tp);
		this.importKind = importKind;
	}

	public String getCaption(){
		return caption;
	}	
	
	public String getKind() {
		return "Form2tpAir";
	}

	@Override
	public F2tpDetails get() {
		return ((F2tpPackage) children.get(1)).get();
	}
	
	public void addOwner(INatureUser owner){
		((NatureUserPackage) children.get(0)).addOwner(owner);
	}
	
	public List<INatureUser> getOwners(){
		return ((NatureUserPackage) children.get(0)).getOwners();
	}

	public NatureUser getNatureUser() {
		return ((NatureUserPackage) children.get(0)).getNatureUser();
	}

	public String[] getRegionCodes() {
		// A null or empty region gives null; otherwise the result is a one-element array.
		if (get().getRegion() != null && get().getRegion().length() > 0){
			return new String[] {get().getRegion()};			
		} else {
			return null;
		}
	}

	public void changeRegion(String oldCode, String newCode) {
		if (oldCode.equals(get().getRegion())){
			get().setRegion(newCode);
		}
	}
}
