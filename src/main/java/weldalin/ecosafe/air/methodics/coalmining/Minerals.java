/*
 * Holds a static catalogue of fifteen rock categories. Each entry has a numeric code, a category
 * label, a short grade label, a long description and a solidity value. The catalogue is built
 * lazily into a TreeMap keyed by code, and both static accessors fill it before reading. Solidity
 * falls steadily as the code rises, from 20.0 at code 1 to 0.3 at code 15.
 */
package weldalin.ecosafe.air.methodics.coalmining;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class Minerals {
	private int code;
	private String category;
	private String grade;
	private String name;
	/**
	 * Numeric hardness used for ordering and display; this is the only numeric attribute besides
	 * the code.
	 */
	private double solidity;
	

	private static Map<Integer, Minerals> map;
	
	/**
	 * The map key equals the code passed to the constructor, which differs from the category
	 * label. Key 4, for example, holds category "3a", and key 5 holds "4".
	 */
	private static void fillMap() {
		if(map == null) {
			map = new TreeMap<Integer, Minerals> ();
			map.put(1, new Minerals(1, "1", "В высшей степени крепкие",
					"Наиболее крепкие, плотные и вязкие кварциты и базальты. " +
					"Исключительные по крепости другие породы", 20.0));
			map.put(2, new Minerals(2, "2", "Очень крепкие",
					"Очень крепкие гранитовые породы. " +
					"Кварцевый порфир, очень крепкий гранит, " +
					"кремнистый сланец, менее крепкие, нежели указанные " +
					"выше кварциты. Самые крепкие песчаники и известняки.", 15.0));
			map.put(3, new Minerals(3, "3", "Крепкие",
					"Гранит (плотный) и гранитовые породы, очень крепкие " +
					"песчаники и известяки, кварцевые рудные жилы, " +
					"крепкий конгломерат, очень крепкие железные руды.", 10.0));
			map.put(4, new Minerals(4, "3a", "Крепкие",
					"Известняки (крепкие), некрепкий гранит, " +
					"крепкие песчаники, крепкий мрамор, " +
					"доломит, колчеданы.", 8.0));
			map.put(5, new Minerals(5, "4", "Довольно крепкие",
					"Обыкновенный песчаник, железные руды, песчанистые сланцы.", 6.0));
			map.put(6, new Minerals(6, "4a", "Довольно крепкие",
					"Сланцевые песчаники", 5.0));
			map.put(7, new Minerals(7, "5", "Средние",
					"Крепкий глинистый сланец, некрепкий песчаник и " +
					"известняк, мягкий конгломерат", 4.0));
			map.put(8, new Minerals(8, "5a", "Средние",
					"Разнообразные сланцы (некрепкие), плотный мергель", 3.0));
			map.put(9, new Minerals(9, "6", "Довольно мягкие",
					"Мягкий сланец, очень мягкий известняк, " +
					"мел, каменная соль, гипс, мерзлый грунт, " +
					"антрацит, обыкновенный мергель, " +
					"разрушенный песчаник, " +
					"сцементированная галька и хрящ, " +
					"каменистый грунт", 2.0));
			map.put(10, new Minerals(10, "6a", "Довольно мягкие",
					"Щебенистый грунт, " +
					"разрушенный сланец, слежавшаяся галька и щебень, " +
					"крепкий каменный уголь, " +
					"отвердевшая глина", 1.5));
			map.put(11, new Minerals(11, "7", "Мягкие",
					"Глина (плотная), мягкий каменный уголь, " +
					"крепкий нанос-глинистый грунт", 1.0));
			map.put(12, new Minerals(12, "7a", "Мягкие",
					"Легкая песчанистая глина, лес, гравий", 0.8));
			map.put(13, new Minerals(13, "8", "Землистые",
					"Растительная земля, торф, легкий суглинок, " +
					"сырой песок", 0.6));
			map.put(14, new Minerals(14, "9", "Сыпучие",
					"Песок осыпи, мелкий гравий, насыпная земля, " +
					"добытый уголь", 0.5));
			map.put(15, new Minerals(15, "10", "Плывучие",
					"Плывуны, болотный грунт, " +
					"разжиженный лесс и другие разжиженные грунты", 0.3));
		}
	}
	
	/**
	 * Returns null for codes outside 1 to 15. A null code is handed straight to TreeMap.get, which
	 * throws NullPointerException for null keys under natural ordering.
	 */
	public static Minerals getMineral(Integer code) {
		fillMap();
		return map.get(code);
	}
	
	/**
	 * Values come in ascending code order, which is also descending solidity order, 20.0 first and
	 * 0.3 last.
	 */
	public static Collection<Minerals> getMineralList() {
		fillMap();
		return map.values();
	}
	
	/**
	 * The third argument is the short grade label and the fourth the long description, so swapping
	 * them silently mislabels entries.
	 */
	public Minerals(int code, String category, String grade, String name, 
			double solidity) {
		this.code = code;
		this.category = category;
		this.grade = grade;
		this.name = name;
		this.solidity = solidity;
	}

	public int getCode() {
		return code;
	}

	public String getCategory() {
		return category;
	}
	
	public String getGrade() {
		return grade;
	}
	
	public String getName() {
		return name;
	}

	public double getSolidity() {
		return solidity;
	}
	
	/**
	 * Shows solidity before the grade. Code 1, for example, prints as "20.0" followed by a space
	 * and its grade label.
	 */
	public String toString() {
		return new StringBuilder()
				.append(solidity)
				.append(" ")
				.append(grade)
				.toString();
	}
}
