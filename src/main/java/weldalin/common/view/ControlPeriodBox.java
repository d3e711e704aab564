package weldalin.common.view;

import weldalin.common.ControlPeriod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Comboбокс выбора контрольного периода по последовательности
 * отсчётов и длине контр. периода.
 * Данный класс является сервисным для выбора параметров контрольного периода.
 */
public class ControlPeriodBox extends JComboBox<ControlPeriod> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Ключ элемента бокса контрольных периодов.
	 */
	class ControlPeriodKey implements Comparable<ControlPeriodKey>, Serializable{

		private static final long serialVersionUID = 5636539507427219960L;
		
		String name; 
		int length;
		/**
		 * Конструктор ключа элемента контр. период бокса
		 * @param name имя
		 * @param length длина
		 */
		public ControlPeriodKey(String name, int length){
			this.name = name;
			this.length = length;
		}
		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(ControlPeriodKey o) {
			// Sorts by length first, then by name; the difference cannot overflow for non-negative
			// lengths.
			int result = this.length - o.length;
			if (result == 0){
				result =  this.name.compareTo(o.name); 
			}
			return result;
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = length;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ControlPeriodKey other = (ControlPeriodKey) obj;
			if (length != other.length)
				return false;
			// Two keys with a null name are never equal, not even to a copy of themselves, but
			// hashCode stays consistent.
			if (name != null)
				return name.equals(other.name);
			return false;
		}
	}

	/**
	 * Модель бокса.
	 */
	class ControlPeriodModel extends DefaultComboBoxModel<ControlPeriod>{
		
		private static final long serialVersionUID = 1L;
		/**
		 * Карта всех контр. периодов, загруженных моделью.
		 * Ключ - строковое представление периода и длина периода.
		 */
		Map<ControlPeriodKey, ControlPeriod> itemMap;
		/**
		 * Список контр. периодов.
		 */
		List<ControlPeriod> itemList;
		/**
		 * The combo box is indexed by position in this sorted list; itemMap gives the period for
		 * each key.
		 */
		List<ControlPeriodKey> keys;
		boolean newList = true;
		int selIndex = -1; 
		
		private Map<ControlPeriodKey, ControlPeriod> getItemMap(){
			if (itemMap == null){
				itemMap = new HashMap<ControlPeriodKey, ControlPeriod>();
			}
			return itemMap;
		}
		
		/**
		 * Удаление контр. периода из бокса.
		 * При удалении из бокса автоматически удаляется ключ, ну и из списка контрола также
		 * удаляется элемент.
		 * @param cp контр. период
		 */
		public void removeItem(ControlPeriod cp) {
			ControlPeriodKey key = new ControlPeriodKey(cp.toString(), cp.periodLength());
			if (getItemMap().containsKey(key)){
				getItemMap().remove(key);
				// keys is used directly here; if nothing was ever added, itemMap is empty too, so
				// this line is not reached.
				keys.remove(key);
				// Sorting by length alone is stable, so keys of equal length keep their insertion
				// order rather than the name order of compareTo.
				Collections.sort(keys, new Comparator<ControlPeriodKey>() {
					/* (non-Javadoc)
					 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
					 */
					public int compare(ControlPeriodKey o1, ControlPeriodKey o2) {
						return o1.length - o2.length;
					}
				});
			}
		}
		
		/**
		 * Список контр. периодов.
		 * @return
		 */
		private List<ControlPeriod> getList(){
			return itemList;
		}
		
		/**
		 * Список всех ключей для сортировки.
		 * @return
		 */
		private List<ControlPeriodKey> getKeys(){
			if (keys == null){
				keys = new ArrayList<ControlPeriodKey>();
			}
			return keys;
		}

		/**
		 * Добавление контр. периода.
		 * @param newItem контр. период
		 */
		public void addItem(ControlPeriod newItem) {
			// Periods with zero N or zero period are silently skipped.
			if (newItem.getN() == 0 || newItem.getPeriod() == 0){
				return;
			}
			// Key is the text form plus length, so an item equal to an existing one in both is
			// dropped as a duplicate.
			ControlPeriodKey key = new ControlPeriodKey(newItem.toString(), newItem.periodLength());
			if (!getItemMap().containsKey(key)){
				getItemMap().put(key, newItem);
				getKeys().add(key);
				Collections.sort(getKeys(), new Comparator<ControlPeriodKey>() {
					public int compare(ControlPeriodKey o1, ControlPeriodKey o2) {
						return o1.length - o2.length;
					}
				});
			}
		}

		@Override
		public ControlPeriod getElementAt(int index) {
			// Index must be in 0..getSize()-1; a bad index makes the list throw.
			return getItemMap().get(getKeys().get(index)); 
		}

		@Override
		public int getSize() {
			return getKeys().size();
		}
	}

	/**
	 * Модель контрола по контр. периодам.
	 */
	ControlPeriodModel model = new ControlPeriodModel();
	
	/**
	 * Конструктор контрола.
	 */
	public ControlPeriodBox()
	{
		super();
		setModel(model);
	}

	/**
	 * Добавление контрольного периода.
	 * Переопределение метода.
	 * @param cp контр. период
	 */
	public void addItem(ControlPeriod cp) {
		model.addItem(cp);
		revalidate();
		repaint();
		// The model fires no change events, so the view is rebuilt by hand after each change.
		updateUI();
	}
	
	/**
	 * Удаление контр. периода.
	 * @param cp контр. период
	 */
	public void removeItem(ControlPeriod cp) {
		model.removeItem(cp);
		revalidate();
		repaint();
		updateUI();
	}
}
