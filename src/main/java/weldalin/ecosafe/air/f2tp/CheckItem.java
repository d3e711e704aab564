/*
 * Holds a titled list of form cell positions, each a part, grafa and row triple stored as a
 * CellIndex. The list is created on first access, and entries are appended in call order with
 * duplicates kept.
 */
package weldalin.ecosafe.air.f2tp;

import java.util.ArrayList;
import java.util.List;

public class CheckItem {
	/**
	 * Заголовок
	 */
	private String title;
	
	/**
	 * Проверка
	 */
	private List<CellIndex> check;	

	public CheckItem(String title){
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Creates the list lazily, so it never returns null and callers may add to it directly.
	 */
	public List<CellIndex> getCheck() {
		if (check == null){
			check = new ArrayList<CellIndex>();
		}
		return check;
	}
	
	
	/**
	 * Non-static, so each instance is tied to the CheckItem that created it.
	 */
	class CellIndex {
		
		/**
		 * раздел формы
		 */
		private int part;
		
		/**
		 * графа формы
		 */
		private int grafa;
		
		/**
		 * строка формы
		 */
		private int row;
	
		public CellIndex(int part, int grafa, int row) {
			this.part = part;
			this.grafa = grafa;
			this.row = row;
		}
	
		public int getPart() {
			return part;
		}
	
		public void setPart(int part) {
			this.part = part;
		}
	
		public int getGrafa() {
			return grafa;
		}
	
		public void setGrafa(int grafa) {
			this.grafa = grafa;
		}
	
		public int getRow() {
			return row;
		}
	
		public void setRow(int row) {
			this.row = row;
		}
	}	

	public void addCheck(int part, int grafa, int rowCode) {
		getCheck().add(new CellIndex(part, grafa, rowCode));
	}    
}
