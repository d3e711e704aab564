/*
 * Catalogue of under-burn coefficient presets for flaring, each with a code, short name, long
 * description and coefficient K. The shared TreeMap is built on the first lookup through
 * getKInBurn or either list method and then reused, so lists come back in ascending code order.
 * Code 0 carries K of 0 and stands for actual data; Fakel.getCf uses the preset K only for the
 * other codes.
 */
package weldalin.ecosafe.air.methodics.png.fakel;

import and.numeric.ScaleDouble;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

//-----------------------------------------------------------------------
//  Коэффициент недожога   
//-----------------------------------------------------------------------
public class KInBurn {
	

	/**
	 * Null until fillMap runs; every static accessor checks it first.
	 */
	private static Map<Integer, KInBurn> map;	
		
	public static int KINBURN_0 = 0;

	public static int KINBURN_1 = 1;
		
	public static int KINBURN_2 = 2;
	
	public static int KINBURN_3 = 3;
	
	public static int KINBURN_4 = 4;
	
	private int code;
	
	private String sName;
	
	private String name;

	private ScaleDouble K;
	
//------- Private constants and static methods	------------------------------------------
		

	 private static void fillMap(){
		 // Fills the map only once; later calls keep the existing entries, including any changes
		 // made to them through setters.
		 if (map==null) {
			 map = new TreeMap<Integer, KInBurn> () ;
			 map.put(KINBURN_0, new KInBurn(KINBURN_0, "Фактические данные", 
					 "Фактические данные о коэффициенте недожога углеводородной смеси на факельной установке",  new ScaleDouble(0.0, 4)));
			 map.put(KINBURN_1, new KInBurn(KINBURN_1, "Бессажевое сжигание",  
					 "Бессажевое сжигание (в том числе природного газа, некондиционных газовых и газоконденсатных смесей)",  new ScaleDouble(0.0006, 4)));
			 map.put(KINBURN_2, new KInBurn(KINBURN_2, "Сажевое сжигание", 
					 "Сажевое сжигание (в том числе некондиционного углеводородного конденсата)", new ScaleDouble(0.035, 4)));
			 map.put(KINBURN_3, new KInBurn(KINBURN_3, "Месторождения", 
					 "Нефтяные, газоконденсатные и газовые месторождения", new ScaleDouble(0.02, 4))); 
			 map.put(KINBURN_4, new KInBurn(KINBURN_4, "Предприятия",  
					 "Нефтеперерабатывающие, нефтехимические, химические, металлургические и прочие предприятия", new ScaleDouble(0.005, 4)));
		 }
	 }

	
	public static KInBurn getKInBurn(Integer code) {
		if (map==null) fillMap();		
		// Unknown codes return null, and a null code throws NullPointerException from the TreeMap.
		return map.get(code);
	}
	

	public static Collection<KInBurn> getKInBurnList() {
		if (map==null) fillMap();		
		return map.values();
	}
	
	/**
	 * Returns the values of a new map holding only codes 0 to 2, in code order; the entries are
	 * the shared instances, not copies.
	 */
	public static Collection<KInBurn> getKInBurnList1() {
		if (map==null) fillMap();		
		Map<Integer, KInBurn> rmap = new TreeMap<Integer, KInBurn> () ;
		rmap.put(KINBURN_0, map.get(KINBURN_0));
		rmap.put(KINBURN_1, map.get(KINBURN_1));
		rmap.put(KINBURN_2, map.get(KINBURN_2));
		return rmap.values();
	}
	
//------- Constructors	------------------------------------------
	

	public KInBurn(int code, String sName, String name, ScaleDouble K) {
		super();
		setCode(code);
		setSName(sName);
		setName(name);
		setK(K);
	}

	/**
	 * Leaves K unset, and getK then substitutes 0 at scale 4.
	 */
	public KInBurn(int code, String sName) {
		super();
		setCode(code);
		setSName(sName);
		setName(sName);
	}

//------------------------------------------------------------------------------
	

	public int getCode() {
		return code;
	}


	public void setCode(int code) {
		this.code = code;
	}


	public String getSName() {
		return sName;
	}


	public void setSName(String sName) {
		this.sName = sName;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}



	public ScaleDouble getK() {
		
		// A missing K is replaced by 0 at scale 4 and kept, so later calls return the same object.
		if(K == null) {
			K = new ScaleDouble(0.0, 4);
		}
		return K;
	}


	public void setK(ScaleDouble k) {
		K = k;
	}
	


		public String getKs() {
		return getK().toString();
	}

	 @Override
	 public String toString() {
		return sName;
	}
	
}
