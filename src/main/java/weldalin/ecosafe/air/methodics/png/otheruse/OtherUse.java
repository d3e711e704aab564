/*
 * Computes CO2 emissions from other industrial processes for one of three process types. The input
 * is a set of DopInfo items, sorted into four groups by their P value. Every item lives in one
 * full list, which is what gets written to XML; the comp, use, ret and carb lists are filtered
 * from it on first request and then reused. calc picks the groups that match prType, sums mass
 * products, stores the result as ECO2 and adds it to the CO2 pollutant entry. It then marks the
 * object dirty, so the next getFullList call rebuilds the full list from the group lists.
 */
package weldalin.ecosafe.air.methodics.png.otheruse;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.shell.map.FileTileCache;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;

public class OtherUse extends AbstractPGMethodics{
	 static final Logger log = LoggerFactory.getLogger(FileTileCache.class);
	 private static final long serialVersionUID = 1L; 
	 public static final String TAG = "otheruse";
	 /**
	  * Code that identifies this methodics; the DAO and the task return this same value.
	  */
	 public static final int CODE_METHODICS = 79;
	 private static final String TITLE = "Расчет выбросов ПГ от прочих промышленных процессов";   
	 /**
	  * Only CO2 is computed; the DAO and the task return this same array object as their gas list.
	  */
	 public final static int [] GAS_LIST = new int [] {CODE_CO2};  
	 /**
	  * Read by calc and getKEIList, where the values 1, 2 and 3 each select a formula or list.
	  */
	 private int prType=0;
	 /**
	  * Unit code passed to FieldDims.findHtml by both getEiName methods.
	  */
	 private int ei;
	 /**
	  * fullcompList holds every item; the other four are lazily filtered views by P that share the
	  * same DopInfo objects.
	  */
	 private List<DopInfo> fullcompList ,compList, useList, retList, carbList;
	 
	 public OtherUse(long id) {
		super(id);
	}
	 public OtherUse(long id, int version) {
		 super(id,version);
	 }
	public OtherUse() {
		super(0);
	}
   @Override
    public int getCode(){
    	return CODE_METHODICS;
    }
 		@Override
		public String getTitle() {
			return TITLE;
		}
		@Override
		public String toXML() {
			// Produces an element named after the class's full name, with prtype and precision
			// attributes and one child per item in the full list.
			StringBuffer xml = new StringBuffer();
			xml.append(new StringBuilder("<").append(getClass().getName()).append(" "));
			xml.append(field2Xml("prtype", getPrType()));
			xml.append(field2Xml("precision", getPrecision()));
			
			xml.append('>');
			// getFullList rebuilds the list here if the object is dirty, so serialising after calc
			// writes the current contents of the group lists.
			for (DopInfo comp : getFullList()) {
				xml.append(comp.toXML());
			}
			xml.append(new StringBuilder("</").append(getClass().getName()).append(">"));
			return xml.toString();
		}
		@Override
		public void fromXML(Attributes attr) {
			// Only the two attributes are restored here; item child elements are not read by this
			// method.
			setPrecision(XMLCoder.getAttrIntValue(attr, "precision")); 
			setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));	 
		}
	     /**
	      * When dirty, the full list is rebuilt from whichever group lists exist, restamping P by
	      * group (0 comp, 1 use, 2 ret, 3 carb). Items whose group list was never built are kept
	      * as they are; items added only to the full list after their group was built are lost.
	      */
	     public List<DopInfo> getFullList(){
	     if(fullcompList ==null)
	
	     	fullcompList = new ArrayList<DopInfo>();
	     
	     if(isDirty()){
	     	List<DopInfo> kept = new ArrayList<DopInfo>();
	     	// groupOf returns null both for a P outside 0..3 and for a group whose list was never
	     	// built, so both kinds of item survive the rebuild.
	     	for(DopInfo item:fullcompList) if(groupOf(item.getP())==null) kept.add(item);
	     	 fullcompList.clear();
	     	 fullcompList.addAll(kept);
	        
	             // Groups are appended in the fixed order 0, 1, 2, 3, so after a rebuild the full
	             // list is ordered by group, whatever order items were added in.
	             if(compList!=null) for(DopInfo item:compList){
	             	item.setP(0);
	            	 fullcompList.add(item);
	             }
	             if(useList!=null) for(DopInfo item:useList){
		             	item.setP(1);

	            	 fullcompList.add(item);
	             }
	              if(retList!=null) for(DopInfo item:retList){
		             	item.setP(2);

	            	 fullcompList.add(item);
	             }
	             if(carbList!=null) for(DopInfo item:carbList){
		             	item.setP(3);
	            	 fullcompList.add(item);
	             }
	     }
	     return fullcompList;
	 }
	     private List<DopInfo> groupOf(int p){
	    	 switch(p){
	    	 case 0: return compList;
	    	 case 1: return useList;
	    	 case 2: return retList;
	    	 case 3: return carbList;
	    	 default: return null;
	    	 }
	     }
	    
	    public List<DopInfo> getCompList(){
	    	// Built once from the full list and then returned unchanged; items added to the full
	    	// list later are not picked up here.
	    	if(compList ==null){
	    	
	    		compList = new ArrayList<DopInfo>();
	    	
	    		for(DopInfo item:getFullList()){
	    			if(item.getP()==0){
	    				compList.add(item);
	    			}
	    		}
	    	}
	    	return compList;
	    }
	    
	    public List<DopInfo> getUseList(){
	    	// Same lazy filtering as getCompList, but for items whose P is 1.
	    	if(useList ==null){
	    	
	    		useList = new ArrayList<DopInfo>();
	    	
	    		for(DopInfo item:getFullList()){
	    			if(item.getP()==1){
	    				useList.add(item);
	    			}
	    		}
	    	}
	    	return useList;
	    }
	    public List<DopInfo> getRetList(){
	    	if(retList ==null){
	    	
	    		retList = new ArrayList<DopInfo>();
	    	
	    		for(DopInfo item:getFullList()){
	    			if(item.getP()==2){
	    				retList.add(item);
	    			}
	    		}
	    	}
	    	return retList;
	    }
	    public List<DopInfo >getCarbList(){
	    	if(carbList ==null){
	    	
	    		carbList = new ArrayList<DopInfo>();
	    	
	    		for(DopInfo item:getFullList()){
	    			if(item.getP()==3){
	    				carbList.add(item);
	    			}
	    		}
	    	}
	    	return carbList;
	    }
			@Override
			public void calc(Map<Object, Object> vars) throws CalcException
			{
				super.calc(vars);
	            
	            // Both sums start at zero, so an empty group list contributes nothing to the
	            // result.
	            ScaleDouble d1= getSD(0.0), d2= getSD(0.0); 
	            switch(prType){
	            // Carbon in group 0 minus carbon in group 1, then converted to CO2. For example,
	            // one comp item with W 0.8 and M 100 gives 80, and one use item with W 0.5 and M
	            // 40 gives 20, so ECO2 is 60 times C_TO_CO2.
	            case 1: 
	            	for(DopInfo fuel: getCompList()){
	            		d1=d1.add((fuel.getW().mul(fuel.getM())));
	            	}
	            	for(DopInfo fuel: getUseList()){
	            	       d2=d2.add(fuel.getW().mul(fuel.getM()));

	            	}	
	            	        setECO2(d1.sub(d2));
 
	            				     	
	            	setECO2(getECO2().mul((getSD(C_TO_CO2))));
	            	
	            	break;
	            // Carbon content W times mass M, summed over group 2 items, then converted to CO2
	            // with the same factor.
	            case 2:  
	            
	            	for(DopInfo fuel: getRetList()){
	            		
	            		 d1=d1.add((fuel.getW().mul(fuel.getM())));
	            	}
	            	
	            	    setECO2(d1);                   	
	            	    
	            	    setECO2(getECO2().mul((getSD(C_TO_CO2))));
	            	break;
	            // Multiplies each carbonate item's EF by its mass M and uses the sum directly,
	            // without the C_TO_CO2 conversion.
	            case 3:
	            	
	            	for(DopInfo fuel: getCarbList()){
	            		
	            		 d1 = d1.add((fuel.getEF().mul(fuel.getM())));
	            	}
	            	
	            	setECO2(d1); 
	            	
	            	break;	    
	            	// Any other type leaves ECO2 as it stood after super.calc.
	            	default:
	            	}
	            
	            // The CO2 entry is found by equality with the DustPollutants instance. If it is
	            // absent, a new entry is created with this run's value; otherwise this run's value
	            // is added to its existing yearly emission.
	            IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
	            int index= getPollutants().indexOf(poll); 
	            if(index<0){
	                 IPollutantAir pollutant =new PollutantAir(CODE_CO2,PG_CO2.getName());

	               pollutant.setEmissionY(getECO2D());
	               getPollutants().add(pollutant);
	               	            }
	            else {
	                 IPollutantAir pollutant =getPollutants().get(index);
	            	pollutant.setEmissionY(pollutant.getEmissionY()+getECO2D());
	            		            }
	            // Marks the object dirty so the next getFullList rebuilds the full list from the
	            // group lists and restamps P.
	            setDirty();	
			}

			/**
			 * Types 1 and 2 yield 0 to 3, type 3 yields only 0, and any other type yields an empty
			 * list.
			 */
			public List<Integer> getKEIList()
			{
				List<Integer> keiList = new ArrayList<Integer>();
				switch(getPrType()){
				case 1:
					keiList.add(0);
					keiList.add(1);
					keiList.add(2);
					keiList.add(3);
					break;
				case 2:
					keiList.add(0);
					keiList.add(1);
					keiList.add(2);
					keiList.add(3);
					break;
				case 3:
					keiList.add(0);
					break;
				default:
				}
				return keiList;
			}
			public int getPrType() {
				return prType;
			}
			public void setPrType(int prType) {
				this.prType = prType;
			}
			public int getEi() {
				return ei;
			}
			/**
			 * Same as getEiName(0).
			 */
			public String getEiName() {
				return FieldDims.findHtml(ei, 0);
			}
			public String getEiName(int ind) {
				return FieldDims.findHtml(ei, ind);
			}
			public void setEi(int ei) {
				this.ei = ei;
			}
	        @Override
	        public Class getCalcClass ()
			{
				return null;
			}
			public void addItem(Object item){
				// Objects of any other type are ignored without an error.
				if (item instanceof DopInfo){
					DopInfo dopInfo = (DopInfo)item;
					getFullList().add(dopInfo);
				}	
			}
			  public String getDesc() {
					return toString();
					}
				public int [] getGazList(){
					return GAS_LIST;
				}
			}
