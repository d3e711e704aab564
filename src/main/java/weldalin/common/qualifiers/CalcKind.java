package weldalin.common.qualifiers;

/**
 * Kind of calculation a value came from; none marks that no kind is set.
 */
public enum CalcKind {
	/**
	 * none
	 */
	none,
	/**
	 * Инструментальный.
	 */
	instrumental,
	/**
	 * Нормативный.
	 */
	normals,
	/**
	 * Методический.
	 */
	methodics,
	/**
	 * Ручной ввод.
	 */	
	manual
}
