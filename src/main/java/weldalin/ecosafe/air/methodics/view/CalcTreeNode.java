package weldalin.ecosafe.air.methodics.view;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Отдельный элемент дерева расчетов 
 */
public class CalcTreeNode {
	
	/**
	 * Node of the calculation tree. A calc node answers from its calculation; every other node
	 * sums over its children.
	 */
	private Map<Integer, Double> zvMap = new TreeMap<Integer, Double>();

	private List<Integer> calcZV = new ArrayList<Integer>();
	
	
	/**
	 * Признак - узел развернут
	 */
	private boolean expand;
	
	/**
	 * Список для сбора расчетов
	 */
	private List<CalcTreeNode> calcList;
	
	/**
	 * Список для сбора единиц выброса
	 */
	private List<CalcTreeNode> unitList;

	/**
	 * Список для сбора источников выбросов 
	 */
	private List<CalcTreeNode> sourceList;

	/**
	 * Полный список ВСЕХ дочерних элементов
	 */
	private List<CalcTreeNode> list;
	

	/**
	 * Предок
	 */
	private CalcTreeNode parent;

	
	/**
	 * Варианты типов записи
	 */
	public static int NT_INTERVAL = 0; 
	public static int NT_NU = 1; 
	public static int NT_SOURCE = 2;
	public static int NT_UNIT = 3;
	public static int NT_CALC = 4; 
	
	
	/**
	 * Тип записи
	 */
	private int nodeType;
	
	
	/**
	 * Если узел - расчет, то здесь содержится объект расчета 
	 */
	private AbstractPGMethodics calc;

	
	/**
	 * Наименование узла так - же как и нименование методики
	 */
	private String name;
	

	/**
	 * Номер расчета
	 */
	private String number;
	
	/**
	 * id узла
	 */
	private long id;
	
	/**
	 * true - методики или рассчеты, по которым нужно посчитать сумму выбросов
	 */
	private boolean select = true;
	
	
	/**
	 * Общие выбросы ЗВ для всех методик и расчетов
	 */
	private ArrayList<IPollutantAir> sumPollutant;
	
	/**
	 * Заголовок методики, если узел - методика или расчет
	 */
	private IMethodicsHeader header;
	
	/**
	 * ccылка на объект дерева
	 */
	private MethodicsHeaderPane.ObjectNode owner;
	
	
	
	public CalcTreeNode(int nodeType) {
		this.nodeType = nodeType;
	}
	
	public int getNodeType(){
		return nodeType;
	}
	
	public void setNodeType(int nodeType){
		this.nodeType = nodeType;
	}
	
	public AbstractPGMethodics getCalc() {
		return calc;
	}
	
	public void setCalc( AbstractPGMethodics calc){
		this.calc = calc;
	}
	
	/**
	 * A calc node takes its name from the calculation and returns "" when none is set; the name
	 * field is ignored.
	 */
	public String getName(){
		if( getNodeType() == NT_CALC ){
			// если это расчет, то используем наименование методики
			if( calc == null ){
				return "";
			}
			return calc.getDesc();
		}
		return name;
	}
	
	
	public String toString(){
		return getName();		
	}
	
	public void setName( String value ){
		name = value;
	}
	
	public boolean isExpand(){
		return expand;
	}
	
	public void setExpand( boolean value ){
		expand = value;
	}
	
	public void changeExpand(){
		expand = !expand;
	}
	
	/**
	 * A calc node uses the calculation's ID and returns 0 when no calculation is set.
	 */
	public long getId(){
		if( getNodeType() == NT_CALC ){
			// если это расчет, то используем ID методики
			if( calc == null ){
				return 0;
			}
			return calc.getID();
		}
		return id;
	}
	
	public void setId( long value ){
		id = value;
	}
	
	/**
	 * Overloads equals rather than overriding Object.equals, so collections and hashCode do not
	 * use it. A null item throws NullPointerException.
	 */
	public boolean equals( CalcTreeNode item ){
		if( this.getNodeType() == item.getNodeType() && this.getId() == item.getId() ){
			return true;
		}
		return false;
	}
	
	/**
	 * Children are filed by type; NT_INTERVAL and NT_NU nodes are silently dropped.
	 */
	public void add( CalcTreeNode node ){
		if( node.getNodeType() == NT_SOURCE ){
			getSourceList().add(node);
		}
		if( node.getNodeType() == NT_UNIT ){
			getUnitList().add(node);
		}
		if( node.getNodeType() == NT_CALC ){
			getCalcList().add(node);
		}
	}
	
	
	private List<CalcTreeNode> getCalcList() {
		if( calcList == null ){
			calcList = new ArrayList<CalcTreeNode>();
		}
		return calcList;
	}
	
	private List<CalcTreeNode> getUnitList() {
		if( unitList == null ){
			unitList = new ArrayList<CalcTreeNode>();
		}
		return unitList;
	}

	private List<CalcTreeNode> getSourceList() {
		if( sourceList == null ){
			sourceList = new ArrayList<CalcTreeNode>();
		}
		return sourceList;
	}

	/**
	 * Built once and cached in source, unit, calc order, so children added later are missing from
	 * it.
	 */
	public List<CalcTreeNode> getChildren(){
		if( list == null ){
			list = new ArrayList<CalcTreeNode>();
			list.addAll( getSourceList() );
			list.addAll( getUnitList() );
			list.addAll( getCalcList() );
		}
		return list;
	}
	
	/**
	 * Counts only calc children, unlike getChildren.
	 */
	public int getChildCount() {
		return getCalcList().size();
	}
	
	public CalcTreeNode getChildren( int index ){
		// Indexes calc children only; it throws NullPointerException if no calc child was ever
		// added.
		return calcList.get(index);
	}

	public CalcTreeNode getParent() {
		return parent;
	}

	public void setParent(CalcTreeNode object) {
		this.parent = object;
	}
	
	
	/**
	 * Возвращает сумму выбросов для данного ЗВ
	 * @param code - код ЗВ
	 * @return - сумма всех выбросов
	 */
	public IPollutantAir getPollutant( int code ){
		// A calc node returns that calculation's pollutant, or null if the code is absent.
		if( calc != null ){
			for( IPollutantAir poll : calc.getPollutants() ){
				if( poll.getCode() == code ){
					return poll;
				}
			}
			return null;
		}

		// Other nodes sum yearly emissions of selected children. For example, children with 1.5
		// and 2.0 give 3.5, and when none match the result is 0, never null.
		PollutantAir poll = new PollutantAir(code, ""); 
		for( CalcTreeNode item : getChildren() ){
			if( item.getPollutant(code) != null && item.isSelect() ){
				poll.setEmissionY( poll.getEmissionY() + item.getPollutant(code).getEmissionY() );
			}
		}
		
		return poll;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}


	public void setHeader(IMethodicsHeader header) {
		this.header = header;
	}

	public IMethodicsHeader getHeader() {
		return header;
	}
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Возвращает ссылку на объект дерева
	 */
	public MethodicsHeaderPane.ObjectNode getOwner() {
		return owner;
	}

	/**
	 * Устанавливает ссылку на объект дерева
	 */
	public void setOwner(MethodicsHeaderPane.ObjectNode owner) {
		this.owner = owner;
	}

}
