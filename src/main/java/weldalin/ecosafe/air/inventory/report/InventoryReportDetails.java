/*
 * Node of an inventory report tree whose setters mark it dirty through BaseDirtyMarker. A new node
 * gets the current date and is flagged new when constructed. The node's place in the tree is given
 * by index and parent, and dataType tells how to read data.
 */
package weldalin.ecosafe.air.inventory.report;

import weldalin.common.BaseDirtyMarker;

import and.swing.Date;

/**
 * Узел отчета по инвентаризации (строка INVENTORY_REPORT_DETAIL): раздел (тип 0), документ (1) или
 * таблица (2), с индексом в отчете и индексом родителя (0 - корень). Для таблицы хранит книгу отчета.
 */
public class InventoryReportDetails extends BaseDirtyMarker {

	private static final long serialVersionUID = 1L;

	/**
	 * Zero until setId assigns one; unlike the other setters, setId does not mark the node dirty.
	 */
	private long id = 0;
	private int index;
	private int parent;
	private String name;
	private String creator;
	private Date createDate;
	private int dataType;
	/**
	 * Held as Object, so readers must check dataType before casting; for a table it is the report
	 * book.
	 */
	private Object data;

	public InventoryReportDetails() {
		super();
		this.createDate = new Date();
		// Marked new after the creation date is set, so the constructor's own field assignments
		// call no setter.
		setNew();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
		setDirty();
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
		setDirty();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		setDirty();
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
		setDirty();
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
		setDirty();
	}

	/**
	 * @return 0 - раздел, 1 - документ, 2 - таблица (книга отчета в {@link #getData()})
	 */
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
		setDirty();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
		setDirty();
	}

	@Override
	public String toString() {
		// Returns the node name for display, which is null until setName is called.
		return name;
	}
}
