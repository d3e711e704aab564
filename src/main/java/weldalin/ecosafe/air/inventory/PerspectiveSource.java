/*
 * Contract for an emission source with a planned change, giving the change year, the change kind
 * and its pollutants as perspective pollutants.
 */
package weldalin.ecosafe.air.inventory;

import java.util.List;

/**
 * Перспективный источник загрязнения атмосферы
 */
public interface PerspectiveSource extends EmissionSource {

	public abstract int getChangeYear();
	public abstract ChangeKind getChangeKind();
	public abstract List<PerspectivePollutant> getPerspPollutants();
	
	/**
	 * Тип изменения/планирования
	 */
	public enum ChangeKind {
		Change("Изменение характеристик"),
		New("Ввод источника вновь"),
		Remove("Ликвидация источника");

		/**
		 * A fixed display caption, set for each constant by the constructor.
		 */
		private String caption;

		private ChangeKind(String caption) {
			this.caption = caption;
		}

		public String getCaption() {
			return caption;
		}
	}
}
