/*
 * Holds a gas-cleaning installation passport: text fields, a scheme picture, lists of cleaning
 * devices, repair works, survey results and diagrams, and a table of working indexes, with a
 * nested class for each row type. toXML writes the scalar fields as attributes of one passport-gou
 * element, then child elements for the picture and for each non-empty collection, and each row
 * writes itself through its own toXML. fromXML restores only those attributes, and createImage
 * rebuilds the picture from the base64 text that toXML emits. Restoring a full passport therefore
 * needs both calls plus each row's fromXML. The list getters create empty lists on first access,
 * so callers can add to the returned lists directly.
 */
package weldalin.ecosafe.air.inventory;

import and.util.xml.XMLCoder;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.xml.sax.Attributes;

/**
 * Паспорт ГОУ.
 */
public class PassportGou implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Used for both the opening and the closing tag in toXML.
	 */
	public static final String TAG = "passport-gou";
	
	/**
	 * Defaults to 0, and fromXML overwrites it only when an id attribute is present.
	 */
	private long id;
	private String number; //Номер договора
	private String division; //Подразделение
	private String name; //Наименование оборудования
	private String developer; //Разработчик
	private String shema; //Принципиальная схема включения ГОУ
	/**
	 * Transient, so Java serialization drops the picture while the shema string survives, and a
	 * deserialized passport has it null. In XML it travels as a base64 PNG child element rather
	 * than as an attribute.
	 */
	private transient Image shemaImg; //Принципиальная схема включения ГОУ
	private String ventDevice; //Вентиляторы дымососы
	private String pumps; //Насосы
	private String metricalDevice; //Приборы
	private String automationSystem; //Автоматизированная система управления
	private Date date; //Дата
	private String mainEngineer; //Главный инженер
	private String responsible; //Ответственный за исправность
	/**
	 * Null until getDevices or setDevices is called. toXML reads the field directly, so a list
	 * that was never touched is skipped rather than created.
	 */
	private List<CleanDevice> devices; //Очистное оборудование
	/**
	 * getWi creates fifteen entries, and position i pairs with entry i of WorkingIndex's name and
	 * unit tables. setWi accepts an array of any length.
	 */
	private WorkingIndex[] wi; //Показатели работы
	private List<InfoWork> infoWorks; //Основные работы по ремонту ГОУ
	private List<SurveyResult> surveyResults; //Результаты обследования ГОУ
	private List<Diagram> diagrams; //Сведения по диаграммам
	
	
	public PassportGou() {
	}
	
	public PassportGou(long id) {
		this.id = id;
	}
	
	/**
	 * ИД
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Номер договора
	 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Подразделение
	 */
	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	/**
	 * Наименование оборудования
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Разработчик
	 */
	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	/**
	 * Принципиальная схема включения ГОУ (как строка)
	 * @see #setShemaImg(Image)
	 */
	public String getShema() {
		return shema;
	}

	public void setShema(String shema) {
		this.shema = shema;
	}

	/**
	 * Принципиальная схема включения ГОУ
	 * @see #setShema(String)
	 */
	public Image getShemaImg() {
		return shemaImg;
	}

	public void setShemaImg(Image shemaImg) {
		this.shemaImg = shemaImg;
	}
	
	/**
	 * Очистное оборудование
	 */
	public List<CleanDevice> getDevices() {
		// Returns the live list, creating and storing an empty ArrayList on the first call, so
		// additions by the caller persist. After setDevices(null) the next call creates a fresh
		// empty list.
		if (this.devices == null)
			this.devices = new ArrayList<CleanDevice>();
		return this.devices;
	}

	public void setDevices(List<CleanDevice> devices) {
		this.devices = devices;
	}
	
	/**
	 * Вентиляторы дымососы
	 */
	public String getVentDevice() {
		return ventDevice;
	}

	public void setVentDevice(String ventDevice) {
		this.ventDevice = ventDevice;
	}

	/**
	 * Насосы
	 */
	public String getPumps() {
		return pumps;
	}

	public void setPumps(String pumps) {
		this.pumps = pumps;
	}

	/**
	 * Приборы
	 */
	public String getMetricalDevice() {
		return metricalDevice;
	}

	public void setMetricalDevice(String metricalDevice) {
		this.metricalDevice = metricalDevice;
	}

	/**
	 * Автоматизированная система управления
	 */
	public String getAutomationSystem() {
		return automationSystem;
	}

	public void setAutomationSystem(String automationSystem) {
		this.automationSystem = automationSystem;
	}

	/**
	 * Дата
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Главный инженер
	 */
	public String getMainEngineer() {
		return mainEngineer;
	}

	public void setMainEngineer(String mainEngineer) {
		this.mainEngineer = mainEngineer;
	}

	/**
	 * Ответственный за исправность
	 */
	public String getResponsible() {
		return responsible;
	}

	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}
	
	/**
	 * Показатели работы
	 */
	public WorkingIndex[] getWi() {
		// Creates fifteen default rows, one per entry in the name and unit tables, so
		// getParamName(i) and getParamUnit(i) describe wi[i]. For example, wi[2] holds the inlet
		// gas temperature in °C. The array itself is returned, so changes to its elements persist.
		if (this.wi == null) {
			this.wi = new WorkingIndex[15];
			for (int i = 0; i < wi.length; i++)
				wi[i] = new WorkingIndex();
		}
		return this.wi;
	}

	public void setWi(WorkingIndex[] wi) {
		this.wi = wi;
	}
	
	/**
	 * Основные работы по ремонту ГОУ
	 */
	public List<InfoWork> getInfoWorks() {
		// Same lazy creation as getDevices: the first call stores an empty list, and later calls
		// return that same list.
		if (this.infoWorks == null)
			this.infoWorks = new ArrayList<InfoWork>();
		return this.infoWorks;
	}

	public void setInfoWorks(List<InfoWork> infoWorks) {
		this.infoWorks = infoWorks;
	}
	
	/**
	 * Результаты обследования ГОУ
	 */
	public List<SurveyResult> getSurveyResults() {
		if (this.surveyResults == null)
			this.surveyResults = new ArrayList<SurveyResult>();
		return this.surveyResults;
	}

	public void setSurveyResults(List<SurveyResult> surveyResults) {
		this.surveyResults = surveyResults;
	}

	/**
	 * Сведения по диаграммам
	 */
	public List<Diagram> getDiagrams() {
		if (this.diagrams == null)
			this.diagrams = new ArrayList<Diagram>();
		return this.diagrams;
	}

	public void setDiagrams(List<Diagram> diagrams) {
		this.diagrams = diagrams;
	}

	/**
	 * Appends the whole passport to the caller's buffer. Scalar fields go out as attributes and
	 * the date as its millisecond count. Child elements follow in a fixed order: image,
	 * clean-devices, diagrams, info-works, survey-results, working-indexes. The closing tag comes
	 * last.
	 */
	public void toXML(StringBuffer xml) {
		xml.append("<"); xml.append(PassportGou.TAG); xml.append(" ");
			xml.append(XMLCoder.field2Xml("id", id));
			xml.append(XMLCoder.field2Xml("number", number));
			xml.append(XMLCoder.field2Xml("division", division));
			xml.append(XMLCoder.field2Xml("name", name));
			xml.append(XMLCoder.field2Xml("developer", developer));
			xml.append(XMLCoder.field2Xml("shema", shema));
			xml.append(XMLCoder.field2Xml("ventDevice", ventDevice));
			xml.append(XMLCoder.field2Xml("pumps", pumps));
			xml.append(XMLCoder.field2Xml("metricalDevice", metricalDevice));
			xml.append(XMLCoder.field2Xml("automationSystem", automationSystem));
			xml.append(XMLCoder.field2Xml("mainEngineer", mainEngineer));
			xml.append(XMLCoder.field2Xml("responsible", responsible));
			// Without a date no attribute is written, and fromXML then leaves the date field
			// unchanged.
			if (date != null) {
				xml.append(XMLCoder.field2Xml("date", date.getTime()));
			}
		xml.append(" >");
		
		// The cast requires the stored image to be a RenderedImage, as the BufferedImage that
		// ImageIO.read gives createImage is. The PNG bytes are built in memory before anything is
		// appended.
		if (shemaImg != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream ();
			try {
				String type = "png";
				// ImageIO.write returns false when no PNG writer accepts the image, and then no
				// shemaImg element is emitted.
				if (ImageIO.write((RenderedImage) shemaImg, type, out)) {
					// The base64 text becomes the element's content directly, and the type
					// attribute records the format name.
					String imgData = new String(XMLCoder.base64Encode(out.toByteArray()));
					String params = "type=\"" + type + "\" ";
					
					xml.append("<shemaImg " + params + " >");
					xml.append(imgData);
					xml.append("</shemaImg>");
				}
			}
			catch (IOException e) {
				// An I/O failure is only printed, and the passport element is still completed
				// without the picture.
				e.printStackTrace();
			}
		}
		
		// A null or empty list produces no wrapper element at all, so a reader finds the element
		// absent rather than empty.
		if (devices != null && devices.size() > 0) {
			xml.append("<clean-devices>");
			for (CleanDevice cd : devices)
				cd.toXML(xml);
			xml.append("</clean-devices>");
		}
		if (diagrams != null && diagrams.size() > 0) {
			xml.append("<diagrams>");
			for (Diagram d : diagrams)
				d.toXML(xml);
			xml.append("</diagrams>");
		}
		if (infoWorks != null && infoWorks.size() > 0) {
			xml.append("<info-works>");
			for (InfoWork d : infoWorks)
				d.toXML(xml);
			xml.append("</info-works>");
		}
		if (surveyResults != null && surveyResults.size() > 0) {
			xml.append("<survey-results>");
			for (SurveyResult d : surveyResults)
				d.toXML(xml);
			xml.append("</survey-results>");
		}
		// Unlike the lists, the index table is written whenever the array exists, even if it holds
		// only defaults. Rows are written in array order so that their positions keep matching the
		// name table.
		if (wi != null) {
			xml.append("<working-indexes>");
			for (WorkingIndex d : wi)
				d.toXML(xml);
			xml.append("</working-indexes>");
		}
		
		xml.append("</"); xml.append(PassportGou.TAG); xml.append(">");
	}
	
	/**
	 * Reads only the attributes of the passport element and does not handle the nested image or
	 * row elements. An absent text attribute sets its field to null, while an absent id or date
	 * leaves the current value. A non-numeric id or date throws NumberFormatException.
	 */
	public void fromXML(Attributes attributes) {
		if (attributes.getValue("id") != null) {
			this.id = Long.parseLong(attributes.getValue("id"));
		}
		this.number = attributes.getValue("number");
		this.division = attributes.getValue("division");
		this.name = attributes.getValue("name");
		this.developer = attributes.getValue("developer");
		this.shema = attributes.getValue("shema");
		this.ventDevice = attributes.getValue("ventDevice");
		this.pumps = attributes.getValue("pumps");
		this.metricalDevice = attributes.getValue("metricalDevice");
		this.automationSystem = attributes.getValue("automationSystem");
		this.mainEngineer = attributes.getValue("mainEngineer");
		this.responsible = attributes.getValue("responsible");
		if (attributes.getValue("date") != null) {
			this.date = new Date(Long.parseLong(attributes.getValue("date")));
		}
	}

	/**
	 * Trims surrounding whitespace, decodes the base64 text into image bytes and reads them with
	 * ImageIO. If no reader recognises the format, ImageIO.read returns null and the picture
	 * becomes null. An IOException is only printed and leaves the previous picture in place.
	 */
	public void createImage(String value) throws Exception {
		byte[] imageByte = XMLCoder.base64Decode(value.toString().trim().getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(imageByte);
		try {
			this.shemaImg = ImageIO.read(bais);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Показатели работы
	 */
	public static class WorkingIndex implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Row captions for the fifteen working indexes, kept in step with UNIT and with the wi
		 * array. getParamName throws ArrayIndexOutOfBoundsException for an index outside 0 to 14.
		 */
		private static String[] NAME = {
			"Производительность по газу на входе",
			"Производительность по газу на выходе",
			"Температура газа на входе",
			"Температура газа на выходе",
			"Давление газа на входе",
			"Давление газа на выходе",
			"Гидравлическое сопротивление",
			"Скорость входа воздуха в аппарат",
			"Концентрация ЗВ в газе на входе",
			"Концентрация ЗВ в газе на выходе",
			"Подсос (утечка) воздуха",
			"Общий расход воды, орошающей жидкости",
			"Удельный расход воздуха",
			"Допустимое содержание ЗВ в выбросах (ПДВ)",
			"Коэффициент (степень) очистки газа"
		};
		
		/**
		 * Units in the same order as NAME; for example, entry 2 is °C and entry 4 is Pa.
		 */
		private static String[] UNIT = {
			"тыс. м3/ч",
			"тыс. м3/ч",
			"°C",
			"°C",
			"Па",
			"Па",
			"Па",
			"м/сек",
			"мг/м3",
			"мг/м3",
			"%",
			"л/час",
			"м3/м2 час",
			"мг/м3",
			"%"
		};
			
		/**
		 * There are three values per index: design, actual and after adjustment. All three default
		 * to 0 and toXML always writes them, unlike the two dates.
		 */
		private double project; //по проекту
		private double aberrance; //фактическая
		private double customizing; //после наладки
		private Date date1; //Дата измерения (на вход)
		private Date date2; //Дата измерения(на выход)
		
		
		/**
		 * по проекту
		 */
		public double getProject() {
			return project;
		}
		
		public void setProject(double project) {
			this.project = project;
		}
		
		/**
		 * фактическая
		 */
		public double getAberrance() {
			return aberrance;
		}
		
		public void setAberrance(double aberrance) {
			this.aberrance = aberrance;
		}
		
		/**
		 * после наладки
		 */
		public double getCustomizing() {
			return customizing;
		}
		
		public void setCustomizing(double customizing) {
			this.customizing = customizing;
		}

		/**
		 * Дата измерения (на вход)
		 */
		public Date getDate1() {
			return date1;
		}

		public void setDate1(Date date1) {
			this.date1 = date1;
		}

		/**
		 * Дата измерения(на выход)
		 */
		public Date getDate2() {
			return date2;
		}

		public void setDate2(Date date2) {
			this.date2 = date2;
		}
		
		/**
		 * Наименование параметра
		 */
		public String getParamName(int i) {
			// The row does not store its own position, so the caller supplies the index, such as
			// the row's position in getWi().
			return NAME[i];
		}

		/**
		 * Единица измерения
		 */
		public String getParamUnit(int i) {
			return UNIT[i];
		}
		
		/**
		 * Writes one self-closing working-index element. The dates appear only when set, each as a
		 * millisecond count.
		 */
		public void toXML(StringBuffer xml) {
			xml.append("<working-index ");
				xml.append(XMLCoder.field2Xml("project", project));
				xml.append(XMLCoder.field2Xml("aberrance", aberrance));
				xml.append(XMLCoder.field2Xml("customizing", customizing));
				if (date1 != null) {
					xml.append(XMLCoder.field2Xml("date1", date1.getTime()));
				}
				if (date2 != null) {
					xml.append(XMLCoder.field2Xml("date2", date2.getTime()));
				}
			xml.append(" />");
		}

		/**
		 * Each attribute is applied only if present, so a missing one keeps the current value (0
		 * or null on a fresh row). A malformed number throws NumberFormatException.
		 */
		public void fromXML(Attributes attributes) {
			if (attributes.getValue("project") != null) {
				this.project = Double.parseDouble(attributes.getValue("project"));
			}
			if (attributes.getValue("aberrance") != null) {
				this.aberrance = Double.parseDouble(attributes.getValue("aberrance"));
			}
			if (attributes.getValue("customizing") != null) {
				this.customizing = Double.parseDouble(attributes.getValue("customizing"));
			}
			if (attributes.getValue("date1") != null) {
				this.date1 = new Date(Long.parseLong(attributes.getValue("date1")));
			}
			if (attributes.getValue("date2") != null) {
				this.date2 = new Date(Long.parseLong(attributes.getValue("date2")));
			}
		}
	}
	
	
	/**
	 * Основные работы по ремонту ГОУ
	 */
	public static class InfoWork implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private Date date; //Дата
		private String repairKind; //Вид ремонтных работ
		private String deviceName; //Наименование оборудования
		private String defect; //Выявленные дефекты
		private String cause; //Причина неисправности
		private String execution; //Исполнитель
		
		public Date getDate() {
			return date;
		}
		
		public void setDate(Date date) {
			this.date = date;
		}
		
		public String getRepairKind() {
			return repairKind;
		}
		
		public void setRepairKind(String repairKind) {
			this.repairKind = repairKind;
		}
		
		public String getDeviceName() {
			return deviceName;
		}
		
		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
		
		public String getDefect() {
			return defect;
		}
		
		public void setDefect(String defect) {
			this.defect = defect;
		}
		
		public String getCause() {
			return cause;
		}
		
		public void setCause(String cause) {
			this.cause = cause;
		}
		
		public String getExecution() {
			return execution;
		}
		
		public void setExecution(String execution) {
			this.execution = execution;
		}
		
		/**
		 * Writes one self-closing info-work element, with the date only when set and as its
		 * millisecond count.
		 */
		public void toXML(StringBuffer xml) {
			xml.append("<info-work ");
				if (date != null) {
					xml.append(XMLCoder.field2Xml("date", date.getTime()));
				}
				xml.append(XMLCoder.field2Xml("repairKind", repairKind));
				xml.append(XMLCoder.field2Xml("deviceName", deviceName));
				xml.append(XMLCoder.field2Xml("defect", defect));
				xml.append(XMLCoder.field2Xml("cause", cause));
				xml.append(XMLCoder.field2Xml("execution", execution));
			xml.append(" />");
		}

		/**
		 * An absent date keeps the current value, while each absent text attribute resets its
		 * field to null.
		 */
		public void fromXML(Attributes attributes) {
			if (attributes.getValue("date") != null) {
				this.date = new Date(Long.parseLong(attributes.getValue("date")));
			}
			this.repairKind = attributes.getValue("repairKind");
			this.deviceName = attributes.getValue("deviceName");
			this.defect = attributes.getValue("defect");
			this.cause = attributes.getValue("cause");
			this.execution = attributes.getValue("execution");
		}
	}
	
	
	/**
	 * Результаты обследования ГОУ
	 */
	public static class SurveyResult implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private Date date; //Дата
		private String condition; //Техническое состояние
		private String performer; //Исполнитель
		
		public Date getDate() {
			return date;
		}
		
		public void setDate(Date date) {
			this.date = date;
		}
		
		public String getCondition() {
			return condition;
		}
		
		public void setCondition(String condition) {
			this.condition = condition;
		}
		
		public String getPerformer() {
			return performer;
		}
		
		public void setPerformer(String performer) {
			this.performer = performer;
		}
		
		public void toXML(StringBuffer xml) {
			// The element name is survey; the survey-results wrapper around it comes from the
			// passport's toXML.
			xml.append("<survey ");
				if (date != null) {
					xml.append(XMLCoder.field2Xml("date", date.getTime()));
				}
				xml.append(XMLCoder.field2Xml("condition", condition));
				xml.append(XMLCoder.field2Xml("performer", performer));
			xml.append(" />");
		}

		/**
		 * Mirrors toXML: the date is parsed from milliseconds only when present, and missing text
		 * attributes become null.
		 */
		public void fromXML(Attributes attributes) {
			if (attributes.getValue("date") != null) {
				this.date = new Date(Long.parseLong(attributes.getValue("date")));
			}
			this.condition = attributes.getValue("condition");
			this.performer = attributes.getValue("performer");
		}
	}
	
	/**
	 * Сведения по диаграммам
	 */
	public static class Diagram implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String name;
		private String numbers;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getNumbers() {
			return numbers;
		}
		
		public void setNumbers(String numbers) {
			this.numbers = numbers;
		}

		public void toXML(StringBuffer xml) {
			xml.append("<diagram ");
				xml.append(XMLCoder.field2Xml("name", name));
				xml.append(XMLCoder.field2Xml("numbers", numbers));
			xml.append(" />");
		}

		/**
		 * Both fields become null when their attributes are missing, since getValue returns null
		 * for an absent attribute.
		 */
		public void fromXML(Attributes attributes) {
			this.name = attributes.getValue("name");
			this.numbers = attributes.getValue("numbers");
		}
	}
}
