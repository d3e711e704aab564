/*
 * Wraps one NatureUser as a child exchange package. The constructors validate the wrapped object
 * and store the result in errorReport. The package also collects a list of owners and can write
 * both as XML. Region edits go straight to the wrapped object's own region list, so they change
 * that NatureUser itself. The different flag is only stored here and read back through
 * isDifferent.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.NatureUserPkg;

import java.util.ArrayList;
import java.util.List;

public class NatureUserPackage extends ChildPackage<NatureUser> implements NatureUserPkg {
    private static final long serialVersionUID = 1L;

    private final static String KIND = "NatureUser"; //$NON-NLS-1$

    public final static String CAPTION = "Общие данные о предприятии"; //$NON-NLS-1$

    private String caption;
    /**
     * Java serialization skips a transient field, so a deserialized package has nu null and toXML
     * returns an empty string.
     */
    private transient NatureUser nu;
    private List<INatureUser> owners;

    private boolean different;

    public NatureUserPackage(NatureUser nu) {
  
    	// The package id comes from the user's own id. The caption is null, so getCaption falls
    	// back to CAPTION.
    	this(nu.getId(), nu, null);
    }

    public NatureUserPackage(String id, NatureUser nu) {
      
    	this(id, nu, null);
    }

    public NatureUserPackage(String id, NatureUser nu,
    		String caption) {
  		super(id);
  		this.nu=nu;
  		this.caption=caption;
  		// Calls validate on nu, so nu must not be null in any constructor.
  		this.errorReport=nu.validate();
    }
    
    public NatureUserPackage(String id, NatureUser nu,
    		String caption, ImportKind importKind) {
    	this(id, nu, caption);
    	this.importKind=importKind;
    }
    
    public NatureUserPackage(String id, NatureUser nu,
    		String caption,
    		ImportKind importKind, String error) {
    	this(id, nu, caption, importKind);
    	// This runs after the chained constructor, so the given error replaces the validation
    	// result.
    	errorReport=error;
    	
    }
    
    @Override
    public String getKind() {
	return KIND;
    }

    /**
     * Возвращает описание предприятия
     * 
     * @return описание назначения пакета
     */
    @Override
    public String getCaption() {
	return caption==null?CAPTION:caption;
    }

    @Override
    public String toXML() {
	// The output is the user's XML followed by an owners element holding each owner's XML in
	// insertion order. With no owners, it is just the user's XML.
	if(nu!=null) {
			String own="";
			// The owners list is created only inside addOwner, which then adds to it at once. A
			// non-null list therefore always holds at least one owner.
			if(owners!=null) {
				StringBuffer buf=new StringBuffer();
				buf.append('<');
				buf.append("owners");
				buf.append('>');
				for(INatureUser owner : owners) {
					buf.append(owner.toXML());
				}
				buf.append("</");
				buf.append("owners");
				buf.append('>');
				own=buf.toString();
			}
		return nu.toXML()+own;
	}
	return "";
    }

    @Override
    public NatureUser get() {
	return nu;
    }

    @Override
    public String getNuCode() {
	return nu.getId();
    }

	@Override
	public List<INatureUser> getOwners() {
		return owners;
	}

	@Override
	public void addOwner(INatureUser owner) {
		if(owners==null) {
			owners=new ArrayList<INatureUser>();			
		}
		// indexOf compares with equals, so an owner equal to one already listed is not added
		// again.
		if(owners.indexOf(owner)<0) {
			owners.add(owner);
		}	
	}

	@Override
	public NatureUser getNatureUser() {
		return get();
	}

	@Override
	public boolean isDifferent() {
		return different;
	}

	/**
	 * @param different the different to set
	 */
	public void setDifferent(boolean different) {
		this.different = different;
	}


    @Override
    public String[] getRegionCodes() {
		// Returns null, not an empty array, when the user's region list is null or empty.
		if(getNatureUser().getRegionCodes()!=null&&getNatureUser().getRegionCodes().size()>0) {
			return getNatureUser().getRegionCodes().toArray(new String[getNatureUser().getRegionCodes().size()]);
		}
		return null;
	}

	@Override
	public void changeRegion(String oldCode, String newCode) {	
		// Does nothing unless oldCode was present. newCode is appended only if it is absent, so
		// the list keeps no duplicate. For example, [01,02] with 01→02 removes 01 and keeps [02].
		if(getNatureUser().getRegionCodes().remove(oldCode)) {
			if(getNatureUser().getRegionCodes().indexOf(newCode)<0) {
				getNatureUser().getRegionCodes().add(newCode);
			}
		}
		
	}
	
	
}
