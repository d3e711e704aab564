/*
 * Wraps one nature user as an import-export package. Its first child is always a
 * NatureUserPackage, added by either constructor. Most accessors delegate to that child, so the
 * object, kind, import kind, owners and difference flag all come from it. Region codes are
 * gathered from, and changed in, every child that implements RegionDependency.
 */
package weldalin.common.exchange;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionDependency;
import weldalin.ecosafe.natureuser.NatureUserPackage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Пакет обработки импорта-экспорта объекта
 */
public class MainPackage extends ParentPackage<Object> implements NatureUserPkg {

	private static final long serialVersionUID = 1L;

	private String caption;
	
	public MainPackage(NatureUserPackage pkg){
		super(pkg.getId());
		NatureUser nu = pkg.get();
		// The caption joins the id and the name with a space; e.g. id "17" and name "Works" give
		// "17 Works".
		caption = nu.getId() + " " + nu.getName();
		addChild(pkg);
	}
	
	public MainPackage(NatureUser nu, String caption){
		super(nu.getId());
		this.caption = caption;
		addChild(new NatureUserPackage(nu));
	}
	
	public Object get() {
		// Child 0 is the NatureUserPackage added in the constructor, and its object stands for the
		// whole package.
		return ((ChildPackage<?>)getChildren(0)).get();
	}

	public String getCaption() {
		return caption;
	}

	public String getKind() {
		return  ((ChildPackage<?>)getChildren(0)).getKind();
	}

	@Override
	public void setImportKind(ImportKind impKind) {
		this.importKind = ((ChildPackage<?>)getChildren(0)).getImportKind();
	}
	
	@Override
	public ImportKind getImportKind() {
		return  ((ChildPackage<?>)getChildren(0)).getImportKind();
	}
	
	public List<INatureUser> getOwners() {
		// The cast holds because both constructors add a NatureUserPackage as the first child.
		return ((NatureUserPackage)getChildren(0)).getOwners();
	}

	public void addOwner(INatureUser owner) {
		((NatureUserPackage)getChildren(0)).addOwner(owner);
	}

	public NatureUser getNatureUser(){
		return (NatureUser)get();
	}

	@Override
	public boolean isDifferent(){		
		return ((ChildPackage<?>)getChildren(0)).isDifferent();
	}
	
	public void setDifferent(boolean dif){		
		((NatureUserPackage)getChildren(0)).setDifferent(dif);
	}

	@Override
	public String[] getRegionCodes() {
		// The HashSet merges codes repeated across children; e.g. children with {"01","02"} and
		// {"02"} give two codes, in no fixed order.
		Set<String> regions = new HashSet<String>();
		for(ExportInfo e: getChildren()){
			if (e instanceof RegionDependency){
				String regionCodes[] = ((RegionDependency)e).getRegionCodes();
				if (regionCodes != null){
					for(String code: regionCodes){
						regions.add(code);
					}
				}
			}
		}
		
		// When no child has any code, the result is null rather than an empty array.
		if (regions.size() > 0){
			return regions.toArray(new String[regions.size()]);
		}
		return null;
	}

	@Override
	public void changeRegion(String oldCode, String newCode) {
		for(ExportInfo e: getChildren()){
			if (e instanceof RegionDependency){
				((RegionDependency)e).changeRegion(oldCode, newCode);
			}
		}
	}
	
}
