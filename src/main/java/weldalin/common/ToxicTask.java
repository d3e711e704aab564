/*
 * Describes a calculation task: a code, a method id, an input parameter map, a result map whose
 * keys act as a template, and several identifiers used when the task is run. A static registry is
 * built on first use by loading a fixed list of codes through the DAO, adjusting each loaded task
 * and keying it by its code. Lookups by code, by derived kind (metId+999) or by metId all go
 * through that registry. calcToxicFunction copies identifiers from the parameter map into fields
 * and then passes the task to the DAO together with an archive flag. Static and instance getters
 * read the parameter or result maps with defaults, and a helper builds a method-choice menu
 * button.
 */
package weldalin.common;

import weldalin.common.dao.ToxicTaskDAO;

import and.swing.JMenuButton;
import and.util.Debug;
import and.util.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Task descriptor keyed by code. Instances come from the static registry or from clone(); a clone
 * gets its own copy of the params map and its own result map.
 */
public class ToxicTask implements Cloneable{
	private static final Logger log = Logger.getLogger(ToxicTask.class.getName());

	/**
	 * Список всех доступных задач
	 * используется для доступа к задачам по их коду
	 */
	public static Map<Integer,ToxicTask> toxicTaskMap = null;

	/**
	 * Returns null when no registered task has this code; the first call of any lookup builds the
	 * registry.
	 */
	public static ToxicTask getToxicTask(int code){
		return getToxicTaskMap().get(code);
	}
	/**
	 * Linear scan of the registry; PKIND is metId+999, so pKind 2000 matches metId 1001. If
	 * several tasks share a value, the one returned depends on HashMap iteration order.
	 */
	public static ToxicTask getToxicTaskByPKind(int pKind){
		for(ToxicTask task:getToxicTaskMap().values()){
			if(task.getPKIND() == pKind)return task;
		}
		return null;
	}
	/**
	 * Same scan keyed on metId, with null when nothing matches and HashMap order deciding among
	 * duplicates.
	 */
	public static ToxicTask getToxicTaskByMet(int metId){
		for(ToxicTask task:getToxicTaskMap().values()){
			if(task.getMetId() == metId)return task;
		}
		return null;
	}
	/**
	 * Ссылка на реализацию объекта доступа к данным задач
	 */
	private static ToxicTaskDAO toxicTaskDAO;
	/**
	 * Created on first use and then shared by registry loading and every calcToxicFunction call.
	 */
	private static ToxicTaskDAO getToxicTaskDAO(){
		if(toxicTaskDAO == null){
			toxicTaskDAO = new weldalin.common.dao.ToxicTaskDAO();
		}
		return toxicTaskDAO;
	}
	/**
	 * Возвращает список доступных задач
	 * доступ к задачам по их коду
	 * @return
	 */
	private static Map<Integer,ToxicTask> getToxicTaskMap(){
		// Built once; later calls return the same map, so codes the DAO did not return stay absent
		// unless the public toxicTaskMap is set back to null.
		if(toxicTaskMap==null){
			toxicTaskMap = new HashMap<Integer,ToxicTask>();
			
			ToxicTask task; 
		    // Each block asks the DAO for one code and skips it on null; clearing checkRez makes
		    // isCheckRez report false for this registry entry.
		    task = getToxicTaskDAO().getToxicTask(1135);
		    if(task!=null) {
		    	task.checkRez = false;
		    	// Adds these keys with empty values to the result map, resetting any same-named
		    	// key already present.
		    	task.formResult(new String[]{"DT","HISP","MAP_STEP","H","V","TG","ANGLE_DELTA"});
		        // The key is the returned task's own getCode(), not the number requested, so a
		        // task whose code equals an earlier key replaces that entry.
		        toxicTaskMap.put(task.getCode(),task);
		    }
	        task = getToxicTaskDAO().getToxicTask(1134);
	        if(task!=null) {
	        	task.checkRez = false;
		        task.formResult(new String[]{"T"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
	        // Registered as the DAO returns it, with checkRez and the result map left unchanged.
	        task = getToxicTaskDAO().getToxicTask(1159);
	        if(task!=null) {
	        	toxicTaskMap.put(task.getCode(),task);
	        }
	        task = getToxicTaskDAO().getToxicTask(1136);
	        if(task!=null) {
	        	task.checkRez = false;
		        task.formResult(new String[]{"DT","HISP","MAP_STEP","H","V","TG","ANGLE_DELTA"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
	        task = getToxicTaskDAO().getToxicTask(1129);
	        if(task!=null) {
	        	task.checkRez = false;
		        task.formResult(new String[]{"T","V","METEO_PPA"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
	        task = getToxicTaskDAO().getToxicTask(1130);
	        if(task!=null) {
	        	task.checkRez = false;
		        task.formResult(new String[]{"T","V"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
	        task = getToxicTaskDAO().getToxicTask(1132);
	        if(task!=null) {
	        	task.checkRez = false;
		        task.formResult(new String[]{"T","V"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
	        task = getToxicTaskDAO().getToxicTask(1131);
	        if(task!=null) {
	        	task.checkRez = false;
		        task.formResult(new String[]{"T","V","METEO_PMM","METEO_PPA"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
	        task = getToxicTaskDAO().getToxicTask(1133);
	        if(task!=null) {
	        	task.checkRez = false;
		        task.formResult(new String[]{"T","V","METEO_PMM","METEO_PPA"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
	        // From here on, checkRez keeps whatever value the DAO-built task carries.
	        task = getToxicTaskDAO().getToxicTask(1025);
	        if(task!=null) {
		        task.formResult(new String[]{"K5"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
	        task = getToxicTaskDAO().getToxicTask(4005);
	        if(task!=null) {
		        task.formResult(new String[]{"K3"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(4001);
			if(task!=null) {
		        task.formResult(new String[]{"K3"});
		        toxicTaskMap.put(task.getCode(),task);
			}
			task = getToxicTaskDAO().getToxicTask(4003);
			if(task!=null) {
		        task.formResult(new String[]{"K3"});
		        toxicTaskMap.put(task.getCode(),task);
			}
			task = getToxicTaskDAO().getToxicTask(4012);
			if(task!=null) {
				// Replaces the data kind that the constructor derives from metId.
				task.setDataPKind(8005);
		        task.formResult(new String[]{"K3"});
		        toxicTaskMap.put(task.getCode(),task);
			}
			task = getToxicTaskDAO().getToxicTask(4013);
			if(task!=null) {
				// Prefixes the display name on the shared registry instance, so every later lookup
				// and clone sees the changed name.
				task.name = "-44 "+task.name;
		        task.formResult(new String[]{"K5"});
		        toxicTaskMap.put(task.getCode(),task);
			}
			task = getToxicTaskDAO().getToxicTask(4015);
	        if(task!=null) {
		        task.formResult(new String[]{"Q0"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(4014);
	        if(task!=null) {
		        task.formResult(new String[]{"Q0"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(2811);
	        if(task!=null) {
		        task.formResult(new String[]{"M"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(3921);
	        if(task!=null) {
		        task.formResult(new String[]{"M"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(1034);
	        if(task!=null) {
		        task.formResult(new String[]{"M"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(1184);
	        if(task!=null) {
	        	// Data kind forced to 0 for this task and for 1186 below.
	        	task.setDataPKind(0);
	        	task.checkRez = false;
		        task.formResult(new String[]{"XI"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(1186);
	        if(task!=null) {
	        	task.setDataPKind(0);
	        	task.checkRez = false;
		        task.formResult(new String[]{"XI"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			//ОТЛАДКА
			task = new ToxicTask("отладка",0,0,null,null);
	        if(task!=null) {
		        toxicTaskMap.put(task.getCode(),task);
	        }
			//Архив
			task = new ToxicTask("Архив",9999,9999,null,null);
	        if(task!=null) {
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(2800);
	        if(task!=null) {
		        task.formResult(new String[]{"M"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(7801);
	        if(task!=null) {
		        task.formResult(new String[]{"M"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
			task = getToxicTaskDAO().getToxicTask(9998);
	        if(task!=null) {
		        task.formResult(new String[]{"M"});
		        toxicTaskMap.put(task.getCode(),task);
	        }
		}
		
		return toxicTaskMap;
	}

	/**
	 * Возвращает строковое значение параметра из параметров расчета
	 * @param params
	 * @param stParamName
	 * @param defaultValue
	 * @return
	 */
	public static String getStrParam(Map<String,Object> params,String stParamName,String defaultValue){
		// Casts to String, so a value of any other type throws ClassCastException; an empty string
		// counts as missing. Unlike the numeric getters, it does no case fallback.
		String value = (String)params.get(stParamName);
		if((value==null)||("".equals(value))){
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Возвращает числовое значение параметра из параметров расчета
	 * @param params
	 * @param stParamName
	 * @param defaultValue
	 * @return
	 */
	public static double getDoubleParam(Map<String,Object> params,String stParamName,double defaultValue){
		// Tries the exact key, then lower case, then upper case ("zv_code" falls back to
		// "ZV_CODE"). A Double is returned as it is and a non-empty String is parsed
		// (NumberFormatException propagates); any other type yields the default.
		Object value = params.get(stParamName);
		if(value == null){
			value = params.get(stParamName.toLowerCase());
		}
		if(value == null){
			value = params.get(stParamName.toUpperCase());
		}
		if(value!=null){
			if(value instanceof Double){
				return (Double)value;
			}
			if(value instanceof String){
				if(!"".equals(value)){
					return Double.parseDouble((String)value);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Возвращает числовое значение параметра из параметров расчета
	 * @param params
	 * @param stParamName
	 * @param defaultValue
	 * @return
	 */
	public static int getIntParam(Map<String,Object> params,String stParamName,int defaultValue){
		// Same lookup order; an Integer or a String such as "12" gives 12, while "1.5" throws
		// NumberFormatException and a Double value falls through to the default.
		Object value = params.get(stParamName);
		if(value == null){
			value = params.get(stParamName.toLowerCase());
		}
		if(value == null){
			value = params.get(stParamName.toUpperCase());
		}
		if(value!=null){
			if(value instanceof Integer){
				return (Integer)value;
			}
			if(value instanceof String){
				if(!"".equals(value)){
					return Integer.parseInt((String)value);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Производит расчет задачи
	 * @param task задача
	 * @param calc принудительное сохранение в архив
	 *
	 */
	public static boolean calcToxicFunction(ToxicTask task,boolean calc){
		// Archives by default only when the task has no infoId yet; getInfoId maps null to "", so
		// a null id also archives.
		return calcToxicFunction(task, calc, "".equals(task.getInfoId()));
	}

	/**
	 * Производит расчет задачи
	 * @param task задача
	 * @param calc принудительное сохранение в архив
	 * @param archive сохраняем в архив или нет
	 *
	 */
	public static boolean calcToxicFunction(ToxicTask task,boolean calc,boolean archive){
		if(task == null){
			Debug.show("calcToxicFunction task=null");
			log.info("calcToxicFunction task=null");
			return false;
		}
		Debug.show("calcToxicFunction task="+task.toString()+" forceArchive="+calc+"  archive="+archive);
		log.info("calcToxicFunction task="+task.toString()+" forceArchive="+calc+"  archive="+archive);
		// Each parameter falls back to the current field value, so absent keys leave fields
		// unchanged. The parameter "parentId" goes into failureId, not into the parentId field.
		task.setInfoId(ToxicTask.getStrParam(task.getParams(),"calcId",task.getInfoId()));
		task.setNuCode(ToxicTask.getStrParam(task.getParams(),"nuCode",task.getNuCode()));
		task.setReg(ToxicTask.getStrParam(task.getParams(),"reg",task.getReg()));
		task.setZvCode(ToxicTask.getIntParam(task.getParams(),"zv_code",task.getZvCode()));
		task.setCodeSource(ToxicTask.getIntParam(task.getParams(),"zv_code_source",task.getCodeSource()));
		task.setFailureId(ToxicTask.getStrParam(task.getParams(),"parentId", task.getFailureId()));
		// The DAO receives archive||calc, so calc=true forces archiving even when archive is
		// false.
		return getToxicTaskDAO().callToxicTask(task, archive||calc);
	}

	/**
	 * Наименование токсической задачи
	 */
	private String name;
	/**
	 * Код токсической задачи
	 */
	private int code;
	/**
	 * Код метода токсической задачи
	 */
	private int metId;//каждой задаче соответствует только один метод
	/**
	 * Filled from the "zv_code" parameter and written into the filter string as kod=.
	 */
	private int zvCode;
	/**
	 * Параметры расчета задачи, подготовленные для передачи расчетным модулям
	 */
	private Map<String,Object> params;
	/**
	 *  Результаты расчета задачи, получаемые из расчетных модулей
	 */
	private Map<String,String> result;

	/**
	 * Starts as metId+999 from the constructor; setMetId does not update it.
	 */
	private int dataPKind;
	private String reg;
	private String failureId;
	/**
	 * Filled from "zv_code_source"; the value 2 adds the zv_sign clause in getFilterStr.
	 */
	private int codeSource = 1;
	/**
	 * Getters turn null back into "", so callers comparing with "" get a stable result.
	 */
	private String infoId="";
	private String nuCode="";
	/**
	 * Set true by the constructor; the registry clears it for some codes; isCheckRez is the only
	 * reader.
	 */
	private boolean checkRez;

	/**
	 * The params map is kept by reference; clone is what gives a task its own copy.
	 */
	public ToxicTask(String name,int code,int metId,Map<String,Object> params,String[] resultParamNames){
		this.name = name;
		this.code = code;
		this.metId = metId;
		this.params = params;

		// Must follow the metId assignment, since getPKIND reads it.
		dataPKind = getPKIND();
		checkRez = true;

		//формируем шаблон результатов
		if(resultParamNames != null){
			for(int i = 0;i<resultParamNames.length;i++){
				getResult().put(resultParamNames[i], "");
			}
		}
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	/**
	 * Creates an empty map on demand, so the static getters never receive null from this method.
	 */
	public Map<String, Object> getParams() {
		if(params == null){
			params = new HashMap<String, Object>();
		}
		return params;
	}
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
	public Map<String, String> getResult() {
		if(result == null){
			result = new HashMap<String, String>();
		}
		return result;
	}
	public void setResult(Map<String, String> result) {
		this.result = result;
	}
	/**
	 * Same loop as the constructor, used to add result keys after construction.
	 */
	public void formResult(String[] resultParamNames){
		if(resultParamNames != null){
			for(int i = 0;i<resultParamNames.length;i++){
				getResult().put(resultParamNames[i], "");
			}
		}
	}
	private String parentId;
	public String getParentId() {
		if(parentId==null)parentId="";
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFailureId() {
    if(failureId==null)failureId="";
		return failureId;
	}
	public void setFailureId(String failureId) {
		this.failureId = failureId;
	}
	public int getMetId() {
		return metId;
	}
	public void setMetId(int metId) {
		this.metId = metId;
	}
	/**
	 * Derived on each call: metId 0 gives 999, metId 1001 gives 2000.
	 */
	public int getPKIND(){
		return metId+999;
	}
	@Override
	public ToxicTask clone(){
		// The params map is copied one level deep, so its values are shared; passing null leaves
		// the result template empty until the loop below fills it.
		ToxicTask task = new ToxicTask(name, code, metId, new HashMap<String, Object>(getParams()), null);

		// Overwrites the data kind that the constructor just derived from metId, keeping registry
		// overrides such as 0 or 8005.
		task.setDataPKind(dataPKind);
		task.setInfoId(infoId);
		task.setFailureId(failureId);
		task.setParentId(parentId);
		task.setNuCode(nuCode);
		task.setReg(reg);
		task.setZvCode(zvCode);
		task.setCodeSource(codeSource);

		// Set directly because the field has no setter; the result entries are then copied one by
		// one into the clone's own map.
		task.checkRez = checkRez;
		for(String key:getResult().keySet()){
			task.getResult().put(key, getResult().get(key));
		}

		return task;
	}
	public int getZvCode() {
		return zvCode;
	}
	public void setZvCode(int zv_code) {
		this.zvCode = zv_code;
	}
	public int getCodeSource() {
		return codeSource;
	}
	public void setCodeSource(int code) {
		this.codeSource = code;
	}
	public String getInfoId() {
		if(infoId==null)infoId="";
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	public String getNuCode() {
		if(nuCode==null)nuCode="";
		return nuCode;
	}
	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	public String getReg() {
		return reg;
	}
	public void setReg(String reg) {
		this.reg = reg;
	}

	/**
	 * Example: nuCode "A", reg null, parentId null, codeSource 2, zvCode 5 gives
	 * "A;;0;;zv_sign='*';kod=5"; any codeSource other than 2 omits the zv_sign part.
	 */
	public String getFilterStr(){
		String res = getNuCode()
			+";"+(getReg()==null?"":getReg())
			+";0"
			+";"+getParentId()
			+(codeSource==2?";zv_sign='*'":"")
			+";kod="+zvCode;
		return res;
	}

	/**
	 * Возвращает строковое значение параметра результата расчета
	 * @param stParamName
	 * @param defaultValue
	 * @return
	 */
	public String getStrParam(String stParamName,String defaultValue){
		// Reads the result field directly, so a result map must already exist, created by the
		// constructor template, formResult, getResult or setResult.
		String value = result.get(stParamName);
		if((value==null)||("".equals(value))){
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Возвращает числовое значение параметра результата расчета
	 * @param stParamName
	 * @param defaultValue
	 * @return
	 */
	public double getDoubleParam(String stParamName,double defaultValue){
		// Rounds to 3 digits by default.
		return getDoubleParam(stParamName, defaultValue, 3);
	}

	/**
	 * Возвращает числовое значение параметра результата расчета
	 * если в третьем параметре не -1 то возращаем округленную до нужного количества цифр после запетой
	 * @param stParamName
	 * @param defaultValue
	 * @param rDigit
	 * @return
	 */
	public double getDoubleParam(String stParamName,double defaultValue,int rDigit){
		// Tries the same key variants as the static getter. Parsed strings go through
		// Utilities.round unless rDigit is -1; a Double value would be returned without rounding.
		Object value = result.get(stParamName);
		if(value == null){
			value = result.get(stParamName.toLowerCase());
		}
		if(value == null){
			value = result.get(stParamName.toUpperCase());
		}
		if(value!=null){
			if(value instanceof Double){
				return (Double)value;
			}
			if(value instanceof String){
				if(!"".equals(value)){
					Double res = Double.parseDouble((String)value);
					if(rDigit!=-1)res = Utilities.round( res, rDigit);
					return res;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Возвращает числовое значение параметра результата расчета
	 * @param stParamName
	 * @param defaultValue
	 * @return
	 */
	public int getIntParam(String stParamName,int defaultValue){
		// Same key fallback; a non-integer string such as "2.5" throws NumberFormatException.
		Object value = result.get(stParamName);
		if(value == null){
			value = result.get(stParamName.toLowerCase());
		}
		if(value == null){
			value = result.get(stParamName.toUpperCase());
		}
		if(value!=null){
			if(value instanceof Integer){
				return (Integer)value;
			}
			if(value instanceof String){
				if(!"".equals(value)){
					return Integer.parseInt((String)value);
				}
			}
		}
		return defaultValue;
	}

	public int getDataPKind() {
		return dataPKind;
	}
	public void setDataPKind(int dataPKind){
		this.dataPKind = dataPKind;
	}

	public boolean isCheckRez() {
		return checkRez;
	}

	@Override
	public String toString(){
		return "weldalin.common.ToxicTask"+" task="+code+" metId="+metId+" zv= "+zvCode
		+" codeSource="+codeSource
		+" parentID="+parentId+" failureID="+failureId+" infoID="+infoId;
	}

	/**
	 * Создает кнопку выбора метода; при нажатии пункт меню
	 * с методом текущей задачи выделяется жирным шрифтом
	 * @param task
	 * @param metList
	 * @param listener
	 * @param icon
	 * @param tip
	 * @return
	 */
	public static JMenuButton createToxicMetButton(final ToxicTask task,Action[] metList,ActionListener listener,Icon icon,String tip){
		// The popup is built once from metList, and its items are relabelled on each press.
		final JMenuButton button = new JMenuButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText(tip);
		button.setMenuZone(1f);
		final JPopupMenu menu = new JPopupMenu();
		for(int i = 0;i<metList.length;i++){
			menu.add(metList[i]);
		}
		button.setMenu(menu);
		// Each popup item must be a JMenuItem whose action is a ToxicAction, otherwise the casts
		// throw ClassCastException.
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JPopupMenu menu = button.getDropMenu();
				for(int i = 0;i<menu.getComponents().length;i++){
					JMenuItem menuItem = (JMenuItem)menu.getComponent(i);
					ToxicAction action = (ToxicAction)(((JMenuItem)menu.getComponent(i)).getAction());
					// The item whose action task has the same metId as the given task gets a bold
					// HTML label; every other item, or all of them when task is null, shows the
					// plain name.
					if((task!=null)&&(action.getTask().getMetId() == task.getMetId())){
						menuItem.setText("<html><b>"+action.getName()+"</b></html>");
					}else{
						menuItem.setText(action.getName());
					}
				}
			}
		});
		// The caller's listener is added after the relabelling listener on the same button.
		button.addActionListener(listener);
		return button;
	}
}
