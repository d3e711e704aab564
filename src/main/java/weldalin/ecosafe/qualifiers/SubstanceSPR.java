package weldalin.ecosafe.qualifiers;

import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.GasParams;
import weldalin.ecosafe.air.qualifiers.Substance;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
* Класс-обертка для получения информации о веществах.
* В основном реализуется при помощи dll kl.dll.
*/
public class SubstanceSPR {

  /**
   * Set only after the "j2d" library loads on Windows; every native call is made through the
   * wrappers that check it.
   */
  static public boolean J2D = false;
  static {
    // Throwable is caught so that a missing or unloadable native library leaves J2D false instead
    // of failing class initialisation.
    try {
      if (TaskParams.isWindows) { //win
        System.loadLibrary("j2d");
        J2D = true;
      }
    } catch (Throwable e) {
      J2D = false;
    }
  }

  /**
   * Holds the text after "-1 " from the last failed getDoubleSubstancePar or getStringSubstancePar
   * call; it is never cleared on success.
   */
  private String errorStr;

/**
* Возвращает значение параметра вещества <br>
* @param dll имя библиотеки
* @param code код вещества
* @param conditions условия
* @param kodPar код параметра
* @param kodEdIzm код единицы измерения
* @param nuCode код справочника
* @return
*/
  public native String getKlSVPar(String dll, String code, String conditions, int kodPar, int kodEdIzm, String nuCode);

/**
* Возвращает список веществ вместе с запрошенными параметрами<br>
* @param dll имя библиотеки
* @param tabName таблица поиска
* @param filter фильтр
* @param position позиция
* @param conditions фильтр поиска
* @param params условия поиска
* @param nuCode код справочника
* @return
*/
  public native String getSubstanceListWithPar(String dll, String tabName, String filter, String position, String conditions, String params, String nuCode);

  public native String getSubstanceList(String dll, String tabName, String filter, String position, String nuCode);

/**
* Возвращает массив значений параметров<br>
* @param dll имя библиотеки
* @param tabName таблица поиска (KLSV_ или KLXV_)
* @param filter фильтр
* @param position позиция
* @param conditions фильтр поиска
* @param params параметры поиска
* @param nuCode код справочника
* @return
*/
  public native String getSubstanceParams(String dll, String tabName, String filter, String position, String conditions, String params, String nuCode);


  /**
   * Вернуть вещество по коду и признаку.
   * @param kod код
   * @param devStr признак
   * @param nuCode код справочника
   * @return вещество или null, если не удалось
   */
  public Substance getSubstance(int kod, String devStr, String nuCode) {
    // The sign string goes in front of the number, so kod 123 with devStr "*" becomes "*123".
    return getSubstance(devStr+kod, nuCode);
  }

  public Substance getSubstance(String kodStr, String nuCode) {
    try {
      // DaoException is printed and swallowed, so null means either not found or a database error.
      return getDecodeZVDao().get(kodStr, nuCode);
    } catch (DaoException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Получить информацию о параметре вещества.
   * Фактически реализуется при помощи dll kl.dll.
   * @param stuff код вещества
   * @param conditions условия
   * @param kodPar код параметра
   * @param ei код единицы измерения
   * @return
   */
  public String getSubstancePar(String stuff, String conditions, int kodPar, int ei) {
    // Without the native library the result is "", which the typed getters below turn into null.
    if (J2D) {
      return getKlSVPar("kl.dll", stuff, conditions, kodPar, ei, "");
    }
    return "";
  }

  /**
   * Получить информацию о параметре вещества.
   * Фактически реализуется при помощи dll kl.dll.
   * @param stuff код вещества
   * @param conditions условия
   * @param kodPar код параметра
   * @param ei код единицы измерения
   * @param codeRef код справочника
   * @return
   */
  public String getSubstancePar(String stuff, String conditions, int kodPar, int ei, String codeRef) {
    if (J2D) {
      return getKlSVPar("kl.dll", stuff, conditions, kodPar, ei, codeRef);
    }
    return "";
  }

  public String getErrorMess() {
    return errorStr;
  }

  /**
   * Получить числовое значение параметра вещества.
   * Фактически реализуется при помощи dll kl.dll.
   * @param stuff код вещества
   * @param conditions условия
   * @param kodPar код параметра
   * @param ei код единицы измерения
   * @return значение или null при ошибке
   */
  public Double getDoubleSubstancePar(String stuff, String conditions, int kodPar, int ei) {
    // The native reply is "<code> <value>", for example "0 12,5" gives 12.5 and "-1 text" stores
    // text in errorStr and returns null.
    String s = getSubstancePar(stuff, conditions, kodPar, ei);
    if(s != null && !"".equals(s)){

      // A non-empty reply without a space makes indexOf return -1 and substring throws
      // StringIndexOutOfBoundsException.
      String kod = s.substring(0, s.indexOf(' '));
      s = s.substring(s.indexOf(' ')+1);
      // Decimal commas are turned into dots so Double.parseDouble accepts them; a non-numeric
      // value throws NumberFormatException.
      s = s.replace(',', '.');

      if ("-1".equals(kod)) {
        errorStr = s;
        return null;
      }

      return Double.parseDouble(s);
    }
    return null;
  }

  /**
   * Получить строковое значение параметра вещества.
   * Фактически реализуется при помощи dll kl.dll.
   * @param stuff код вещества
   * @param conditions условия
   * @param kodPar код параметра
   * @param ei код единицы измерения
   * @return значение или null при ошибке
   */
  public String getStringSubstancePar(String stuff, String conditions, int kodPar, int ei) {
    String s = getSubstancePar(stuff, conditions, kodPar, ei);
    if(s != null && !"".equals(s)){

      // Same "<code> <value>" layout as getDoubleSubstancePar; commas in the returned text are
      // also replaced with dots.
      String kod = s.substring(0, s.indexOf(' '));
      s = s.substring(s.indexOf(' ')+1);
      s = s.replace(',', '.');

      if ("-1".equals(kod)) {
        errorStr = s;
        return null;
      }

      return s;
    }
    return null;
  }

  /**
   * Получить список веществ.
   * Фактически реализуется при помощи dll kl.dll.
   * @param tabName таблица поиска
   * @param filter фильтр
   * @param position позиция
   */
  public String getSubstanceList(String tabName, String filter, String position) {
    if (!J2D) return "";
    return getSubstanceList("kl.dll", tabName, filter, position, "");
  }

  /**
   * Получить список веществ.
   * Фактически реализуется при помощи dll kl.dll.
   * @param tabName таблица поиска
   * @param filter фильтр
   * @param position позиция
   * @param nuCode код справочника
   */
  public String getSubstanceList(String tabName, String filter, String position, String nuCode) {
    if (!J2D) return "";
    return getSubstanceList("kl.dll", tabName, filter, position, nuCode);
  }

  /**
   * Получить список веществ, соответствующих значениям из диапазонов.
   * Фактически реализуется при помощи dll kl.dll.
   * @param tabName таблица поиска
   * @param filter фильтр
   * @param position позиция
   * @param conditions фильтр поиска вида "param1, # param2, # .., param3, #"
   * @param params многоуровневые условия поиска вида <br>
                      "#MOL,2,min_val,max_val,#PR,0,min_val,max_val,3,val1,val2,val3,#" <br>
		      "#" + kod параметра + "," + тип значение,<br>
		      1)Для типа data "," + min_val + "," + max_val<br>
		      2)Для типа strlist "," + количество элементов + "," + значение1 + ",*," + значение5 + "," + значение3 + ".." + "#"<br>
		      3)Для типа minmax<br>
		      4)Для типа grafik	<br>
   */
  public String getSubstanceListWithPar(String tabName, String filter, String position, String conditions, String params) {
    if (!J2D) return "";
    return getSubstanceListWithPar("kl.dll", tabName, filter, position, conditions, params, "");
  }

  /**
   * Получить список веществ, соответствующих значениям из диапазонов.
   * Фактически реализуется при помощи dll kl.dll.
   * @param tabName таблица поиска
   * @param filter фильтр
   * @param position позиция
   * @param conditions фильтр поиска вида "param1, # param2, # .., param3, #"
   * @param params многоуровневые условия поиска вида <br>
                      "#MOL,2,min_val,max_val,#PR,0,min_val,max_val,3,val1,val2,val3,#" <br>
		              "#" + kod параметра + "," + тип значение,<br>
		              1)Для типа data "," + min_val + "," + max_val<br>
		              2)Для типа strlist "," + количество элементов + "," + значение1 + ",*," + значение5 + "," + значение3 + ".." + "#"<br>
		              3)Для типа minmax<br>
		              4)Для типа grafik	<br>
   * @param nuCode код справочника
   */  
  public String getSubstanceListWithPar(String tabName, String filter, String position, String conditions, String params, String nuCode) {
    if (!J2D) return "";
    return getSubstanceListWithPar("kl.dll", tabName, filter, position, conditions, params, nuCode);
  }

  /**
   * Получить вещество, из диапазона соответствующее критерию.<br>
   * Используется данный метод для интерфейсной части. <br>
   * @return вещество или null, если не найдено <br>
   */
  public Substance selectSubstance() {
    return selectSubstance("KLSV_", "", "");
  }

  /**
   * Получить вещество, из диапазона соответствующее критерию.<br>
   * Используется данный метод для интерфейсной части.  <br>
   */
  public int selectCodeSubstance() {
    return selectCodeSubstance("KLSV_", "", "");
  }

  /**
   * Получить вещество, из диапазона соответствующее критерию.<br>
   * Используется данный метод для интерфейсной части.  <br>
   * Возвращает также список параметров, характеризующих вещество.
   */
  public String selectCodeSubstanceWithPar(String conditions, String params, GasParams gParams) {
    return selectCodeSubstanceWithPar("KLSV_", "", "", conditions, params, gParams, "");
  }

  /**
   * Получить вещество, из диапазона соответствующее критерию.<br>
   * Используется данный метод для интерфейсной части.  <br>
   * Возвращает также список параметров, характеризующих вещество.
   * @param nuCode код справочника
   */
  public String selectCodeSubstanceWithPar(String conditions, String params, GasParams gParams, String nuCode) {
    return selectCodeSubstanceWithPar("KLSV_", "", "", conditions, params, gParams, nuCode);
  }

  /**
   * Получить вещество, из диапазона соответствующее критерию.<br>
   * Используется данный метод для интерфейсной части.  <br>
   * Возвращает также список параметров, характеризующих вещество.
   */
  public String selectCodeSubstanceWithPar(String conditions, String params, Map<Integer, SprKlsvParam> paramData) {
    return selectCodeSubstanceWithPar("KLSV_", "", "", conditions, params, paramData, "");
  }

  /**
   * Получить вещество, из диапазона соответствующее критерию.<br>
   * Используется данный метод для интерфейсной части.  <br>
   * Возвращает также список параметров, характеризующих вещество. <br>
   * @param nuCode код справочника
   */
  public String selectCodeSubstanceWithPar(String conditions, String params, Map<Integer, SprKlsvParam> paramData, String nuCode) {
    return selectCodeSubstanceWithPar("KLSV_", "", "", conditions, params, paramData, nuCode);
  }

  /**
   * Получить вещество, из диапазона соответствующее критерию.<br>
   * Используется данный метод для интерфейсной части.<br>
   * @param tabName таблица поиска<br>
   * @param filter фильтр<br>
   * @param position позиция; первый символ '*' или ' ' задает источник кода<br>
   * @return вещество или null, если не найдено <br>
   */
  public Substance selectSubstance(String tabName, String filter, String position) {
    String result = getSubstanceList(tabName, filter, position);
    // An empty reply or one starting with '-' means nothing was selected; the charAt-free
    // substring check relies on the empty test running first.
    if("".equals(result) || result.substring(0,1).equals("-")) return null;

    int pos = result.indexOf(";");
    // The reply starts with a one-character sign before the code, for example "*123;..." gives
    // 123; a reply without ';' throws.
    String sCode = result.substring(1, pos); // без признака!
    int code = Integer.parseInt(sCode);

    Substance sub = new SubstanceDetails(code, "");

    // Only '*' and ' ' set a code source; any other first character, or an empty position, leaves
    // the SubstanceDetails default.
    if (position.length() > 0 && position.charAt(0) == '*') { //  словарь применен
      ((SubstanceDetails)sub).setCodeSource(2);
    }
    if (position.length() > 0 && position.charAt(0) == ' ') { //  словарь не применен, технологическая БД
      ((SubstanceDetails)sub).setCodeSource(1);
    }

    return sub;
  }

  /**
   * Получить код вещества, из диапазона соответствующего критерию.<br>
   * Используется данный метод для интерфейсной части.<br>
   * @param tabName таблица поиска<br>
   * @param filter фильтр<br>
   * @param position позиция<br>
   * @return код вещества или -1, если не найдено <br>
   */
  public int selectCodeSubstance(String tabName, String filter, String position) {
    String result = getSubstanceList(tabName, filter, position);
    if("".equals(result) || result.substring(0,1).equals("-")) return -1;

    int pos = result.indexOf(";");
    // Same layout as selectSubstance: the leading sign is dropped and the digits up to the first
    // ';' are parsed.
    String sCode = result.substring(1, pos); // без признака!
    return Integer.parseInt(sCode);
  }




/**
 * Получить вещество, соответствующее критерию, и заполнить параметры газа.
 * Ответ библиотеки: "код;" и далее записи "кодПараметра,кодВозврата,значение;".
 * Записи с отрицательным кодом возврата пропускаются.
 * @return код вещества или "", если не найдено
 */
public String selectCodeSubstanceWithPar(String tabName, String filter, String position, String conditions, String params, GasParams gParams, String nuCode) {
  String result=getSubstanceListWithPar(tabName, filter, position, conditions, params, nuCode);
  // Unlike selectCodeSubstance, the returned code keeps its leading sign character.
  if("".equals(result) || result.substring(0,1).equals("-")) return "";
  int pos;

  pos = result.indexOf(";");
  String sCode = result.substring(0, pos);
  result = result.substring(pos+1,result.length());
  // сохранили код

  while (!"".equals(result)) {
    pos = result.indexOf(";");
    String paramStr = result.substring(0,pos);
    result = result.substring(pos+1,result.length());
    pos = paramStr.indexOf(",");
    String paramKod = paramStr.substring(0,pos);
    paramStr = paramStr.substring(pos+1,paramStr.length());
    pos = paramStr.indexOf(",");
    String retCode  = paramStr.substring(0,pos);
    String value = paramStr.substring(pos+1,paramStr.length());

    int retCod = Integer.parseInt(retCode);
    // Negative return codes mark parameters the library could not supply; the GasParams setter for
    // them is not called.
    if (retCod < 0) continue;
    int kod = Integer.parseInt(paramKod);
    switch(kod) {
      // Parameter codes not listed here are parsed for their return code but otherwise ignored.
      case ParamHead.PARAM_WARMTH: gParams.setWarmthFormation((Double)getSubstanceParam(value, retCod, 0));
               break;
      case ParamHead.PARAM_THERMAL_GAZ: gParams.setThermalCapacity((Double)getSubstanceParam(value, retCod, 0));
               break;
      // Code 110 carries two values, the first token going to Nkpv and the second to Vkpv.
      case ParamHead.PARAM_NKPV: gParams.setNkpv((Double)getSubstanceParam(value, retCod, 0));
                gParams.setVkpv((Double)getSubstanceParam(value, retCod, 1));
                break;
      case ParamHead.PARAM_GAS_DENSITY: gParams.setGasDensity((Double)getSubstanceParam(value, retCod, 0));
                break;
      case ParamHead.PARAM_BOILING: gParams.setBoilingTemperature((Double)getSubstanceParam(value, retCod, 0));
                break;
    }
  }

return sCode;
}


/**
 * Извлечь значение параметра из строки результата.
 * Тип значения задается последней цифрой кода возврата.
 */
private Object getSubstanceParam(String value, int retCode, int param) {
 // Same as retCode % 10 for non-negative codes; for example 23 gives type 3 and 2 gives type 2.
 int retType = retCode-(retCode/10)*10;
 switch(retType) {
  case 2: {
          // Type 2 returns a String token, so the (Double) casts in the caller throw
          // ClassCastException for it.
          int i=0;
          StringTokenizer st = new StringTokenizer(value, " \n\r", true);
          while(st.hasMoreTokens()) {
            String str = st.nextToken();
            // A token can never equal both "\n" and "\r", so separators are counted here, unlike
            // in the type 3 branch.
            if(str.equals("\n") && str.equals("\r")) continue;
            if(i==param) return str;
            i++;
          }
          break;}
  // Spaces and newlines are returned as tokens but skipped, so param 1 selects the second value
  // token.
  case 3: {// целое сообщение типа min=,med=,max=
          int i=0;
          String str = "";
          StringTokenizer st = new StringTokenizer(value, " \n\r", true);
          while(st.hasMoreTokens()) {
            str = st.nextToken();
            if(str.equals(" ") || str.equals("\n") || str.equals("\r")) continue;
            if(i==param) break;
            i++;
          }
          if("".equals(str)) break;
          int pos = str.indexOf('=');
          // Only text after '=' is parsed, for example "max=3,5" gives 3.5; a token without '='
          // falls through to 0.
          if(pos>0) {
            str = str.substring(pos+1);
            str = str.replace(',',  '.');
            return Double.parseDouble(str);
          }
          break;
         }
  default: // одно значение для параметра
          value = value.replace(',','.');
          return Double.parseDouble(value);
 }
 // Returned when the wanted token is missing or has no '=' value.
 return new Double(0);
};


/**
 * Получить вещество, соответствующее критерию, и его параметры.
 * Ответ библиотеки: "код;" и далее записи "кодПараметра,кодВозврата,значение;".
 * Записи с отрицательным кодом возврата пропускаются.
 * @return код вещества или "", если не найдено
 */
public String selectCodeSubstanceWithPar(String tabName, String filter, String position, String conditions, String params,  Map<Integer, SprKlsvParam> paramData, String nuCode) {
  String result=getSubstanceListWithPar(tabName, filter, position, conditions, params, nuCode);
  if("".equals(result) || result.substring(0,1).equals("-")) return "";
  int pos;

  pos = result.indexOf(";");
  String sCode = result.substring(0, pos);
  result = result.substring(pos+1,result.length());
  // сохранили код
  if (paramData==null) paramData = new HashMap<Integer, SprKlsvParam>();

  while (!"".equals(result)) {
    pos = result.indexOf(";");
    String paramStr = result.substring(0,pos);
    result = result.substring(pos+1,result.length());
    pos = paramStr.indexOf(",");
    String paramKod = paramStr.substring(0,pos);
    paramStr = paramStr.substring(pos+1,paramStr.length());
    pos = paramStr.indexOf(",");
    String retCode  = paramStr.substring(0,pos);
    String value = paramStr.substring(pos+1,paramStr.length());

    int retCod = Integer.parseInt(retCode);
    if (retCod < 0) continue;
    int kod = Integer.parseInt(paramKod);
    // A repeated parameter code overwrites the earlier entry.
    paramData.put(kod, new SprKlsvParam(retCod, value));

  }
return sCode;
}

  public int getSubstanceParams(String tabName, String filter, String position, String conditions, String params, Map<Integer, SprKlsvParam> paramData, String nuCode) {
    String result = J2D ? getSubstanceParams("kl.dll", tabName, filter, position, conditions, params, nuCode) : "";
    // Returns 0 on an empty or '-'-prefixed reply and 1 otherwise; unlike the list calls, the
    // reply has no leading substance code.
    if("".equals(result) || result.substring(0, 1).equals("-")) return 0;

    int pos = result.indexOf(";");
    if (paramData==null) paramData = new HashMap<Integer, SprKlsvParam>();

    while (!"".equals(result)) {
      pos = result.indexOf(";");
      String paramStr = result.substring(0,pos);
      result = result.substring(pos+1,result.length());
      pos = paramStr.indexOf(",");
      String paramKod = paramStr.substring(0,pos);
      paramStr = paramStr.substring(pos+1,paramStr.length());
      pos = paramStr.indexOf(",");
      String retCode  = paramStr.substring(0,pos);
      String value = paramStr.substring(pos+1,paramStr.length());

      int retCod = Integer.parseInt(retCode);
      if (retCod < 0) continue;
      int kod = Integer.parseInt(paramKod);
      paramData.put(kod, new SprKlsvParam(retCod, value));
    }
    return 1;
  }

  public void getSubtancePar(SubstanceExtParam p) {
    getSubtancePar(p, "");
  }

  public void getSubtancePar(SubstanceExtParam p, String nuCode) {
    String val;
    String fullcode;
    // Any source other than 2 is sent as a bare code with a space sign, for example " 123;";
    // source 2 appends the dictionary code after ';'.
    if (p.getCodeSource()!=2) {
      fullcode = " "+p.getCode()+";";
    } else {
      // если открыт какой-то словарь, дописываем его код, иначе оставляем так как есть
      fullcode = "*"+p.getCode()+";"+p.getNuCode();
    }
    // A missing unit is sent as unit code 0.
    val = getSubstancePar(fullcode, p.getConditions(), p.getInd(), p.getEi()!=null ? p.getEi().getKod() : 0, nuCode);
    // An error reply starting with '-' or an empty reply leaves the previous value in p unchanged.
    if("".equals(val) || val.substring(0,1).equals("-")) return;
    p.setValue(val);
  }

  public class SprKlsvParam {
    public static final int SINGLE = 0;
    public static final int TABLE = 1;
    public static final int STRLIST = 2;
    public static final int MINMAX = 3;
    public static final int GRAFIK = 4;
    public static final int GRAFIK1 = 5;
    public static final int GRAFIK2 = 6;
    public static final int GRAFIK3 = 7;

    public static final int DATA = 0;
    public static final int LIN_INT = 1;

    public static final int ONLYSINGLE = 2;

    private int dataType;
    private int dataSelect;
    private String data;

    public SprKlsvParam(int retCode, String value) {
      // The tens and higher digits give the selection mode and the last digit gives the data type,
      // for example 12 gives dataSelect 1 and type STRLIST.
      dataSelect = retCode/10;
      dataType = retCode - (retCode/10)*10; // значение, таблица, строки, диапазон, график
      data = value;
    }

    public double getDouble() {
      // String-list and min-max data give 0 here; use getMin, getMax or getAver for them.
      if ((dataType==SINGLE) || (dataType==TABLE) || (dataType>=GRAFIK))
        return getDouble(data);
      else
        return 0;
    }

    public double getDouble(String val) {
      double result = 0;
      if (val!=null) {
        val = val.replace(',','.');
        try {
          // Unparseable text yields 0 rather than an exception, so 0 cannot be told apart from a
          // failed parse.
          result = Double.parseDouble(val);
        } catch(NumberFormatException e) {/* ignore*/ }
      }
      return result;
    }

    public int getInt() {
      int result = 0;
      if ((dataType==SINGLE) || (dataType==TABLE) || (dataType>=GRAFIK))
       if (data!=null) {
        try {
          result = Integer.parseInt(data);
        } catch(NumberFormatException e) {/* ignore*/ }
       }
      return result;
    }

    public List<String> getStringList() {
      List<String> result = new ArrayList<String>();
      if ((dataType==STRLIST) || (dataType==MINMAX)) {
        StringTokenizer st = new StringTokenizer(data, " \n\r", true);
        while(st.hasMoreTokens()) {
          String str = st.nextToken();
          // Space, "\n" and "\r" delimiters are skipped so that only values end up in the list.
          if(str.equals(" ") || str.equals("\n") || str.equals("\r")) continue;
          result.add(str);
        }
      }
      return result;
    }

    public double getMin() {
      List<String> sList = getStringList();
      // Reads list element 0, which is 0 when the list is empty or the element is not numeric.
      return (sList.size()>0) ? getDouble(sList.get(0)) : 0;
    }

    public double getMax() {
      List<String> sList = getStringList();
      return (sList.size()>1) ? getDouble(sList.get(1)) : 0;
    }

    public double getAver() {
      List<String> sList = getStringList();
      return (sList.size()>2) ? getDouble(sList.get(2)) : 0;
    }

  };
  
  //--------- Databases Access --------------//
  private DecodeZVDao zvDao;
  
  private DecodeZVDao getDecodeZVDao() {
    // Created lazily on first use and reused; there is no synchronisation.
    if (zvDao == null) {
      zvDao = new DecodeZVDao();
    }
    return  zvDao;
  }

  class DecodeZVDao extends AbstractDao {
    
    protected String[][] getPkFieldsList() { return null; };
    protected String[][] getFieldsList() { return null; };
    protected String getTableName() { return null; };
    
    public Substance get(String sCode, String nuCode) throws DaoException {
      if (sCode == null || sCode.length() == 0) return null;
      try {
        // Only the NAME column is read from the DECODE_ZV result.
        PreparedStatement selectStatement = prepareStatement("Select NAME from DECODE_ZV(?, ?, ?)");
        char s = sCode.charAt(0);
        String sign = " ";
        int code;
        // A leading digit means no sign and the sign stays " "; otherwise the first character is
        // the sign, for example "*45" gives sign "*" and code 45.
        if (s >= '0' && s <= '9') {
          code = Integer.parseInt(sCode);
        }else {
          // Text after the sign that is not an integer throws NumberFormatException, which is not
          // wrapped in DaoException.
          code = Integer.parseInt(sCode.substring(1));
          sign = String.valueOf(s);
        }
        try {
          selectStatement.setInt(1, code);
          selectStatement.setString(2, sign);
          selectStatement.setString(3, nuCode);
          ResultSet rs = executeQuery(selectStatement);
          try {
            if (rs.next()) {
              return new SubstanceDetails(code, sign, rs.getString("NAME"));
            }
          } finally {
            rs.close();
          }
        } finally {
          selectStatement.close();
        }
      } catch (SQLException e) {
        throw new DaoException(e);
      }
      return null;
    }
    
  }


} // SubstanceSPR
