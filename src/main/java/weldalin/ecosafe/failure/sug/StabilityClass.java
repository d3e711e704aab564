package weldalin.ecosafe.failure.sug;

/**
 * Классы стабильности атмосфер Пасквилла-Гиффорда
 */
public enum StabilityClass {
	/** Безоблачно */
	A,
	/** Солнечно и тепло */
	B,
	/** Переменная облачность в течение дня */
	C,
	/** облачный день или ночь */
	D,
	/** переменная облачность в течение ночи */
	E,
	
	/** ясная ночь */
	F;

	/**
	 * Коэфициент, используемый при расчете
	 */
	public double getA3() {
		//Показатели стабильноти атмосферы a3
	    // Класс стабильности    a3
		//	        A-B        0.30
		//	        С-D        0.24
		//	    E и более      0.16
		if (this == A || this == B) {
			// a3 is shared by pairs of classes: A-B 0.30, C-D 0.24, and E-F 0.16.
			return 0.3;
		} else if (this == C || this == D) {
			return 0.24;
		} else {
			return 0.16;
		}
	}

	/**
	 * Описание
	 */
	public String getDescr() {
		switch(this){
		case A:return "Безоблачно";   
		case B:return "Солнечно и тепло";
		case C:return "Переменная облачность в течении дня";
		case D:return "Облачный день или облачная ночь";
		case E:return "Переменная облачность в течении ночи";
		case F:return "Ясная ночь";
		default:
		}
		// Unreachable while the enum keeps exactly these six constants.
		return null;
	}
	
	/**
	 * Градиент потенциальной температуры
	 * @return
	 */
	public String getGrad() {
		switch(this){
		case A:return ">>> 0.01";
		case B:return ">> 0.01";
		case C:return "> 0.01";
		case D:return "≈ 0.01";
		case E:return "< 0.01";
		case F:return "Инверсия (отрицательный градиент)";
		default:
		}
		return null;
	}
	
	/**
	 * Скорость ветра (в балах)
	 * @return
	 */
	public int getWind() {
		// Wind force on a points scale for the class; it is not linked to EnvParams.windSpeed.
		switch(this){
		case A:return 1;
		case B:return 2;
		case C:return 5;
		case D:return 5;
		case E:return 3;
		case F:return 2;
		default:
		}
		return 0;
	}
}
