package weldalin.ecosafe.air.inventory;

/**
 * Control point inside a room; coordinates are in metres from the first wall point.
 */
public interface IControlPoint {
	/**
	 * Х-координата в метрах относительно первой точки стены.
	 * @return
	 */
	double getX();
	/**
	 * У-координата в метрах относительно первой точки стены.
	 * @return
	 */
	double getY();
	/**
	 * Номер точки.
	 * @return
	 */
	int getNumber();
	/**
	 * Назначение точки.
	 * @return
	 */
	PointKind getKind();
	/**
	 * Угол в градусах между осью X контрольной точки
	 * и осью X помещения.
	 */
	short getAngle();

	/**
	 * Пропорциональная скорость.
	 * @return
	 */
	float getU();
	/**
	 * Концентрация, мг/м3.
	 * @return
	 */
	double getConc();
	/**
	 * Признак того - определена ли фоновая точка или нет.
	 * Определена: -1
	 * Не определена: 1
	 * @return
	 */
	int getCode();
}
