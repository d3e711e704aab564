package weldalin.ecosafe.air.methodics.png_indirect.electro;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Класс парсинга методики выбросов ПГ непрямых выбросах
 */
public class ElectroParser extends AbstractXMLParser {

	/**
	 * список методик
	 */
	private List<IMethodics> list;

	private Electro electro;
	private Stack<Object> tags;

	/**
	 * Конструктор службнего класса XMLParser для raw метод парсинга XML файла
	 * для личного анализа
	 * 
	 * @param rh
	 *            интерфейс обработчика чтения данных в заданном формате
	 * @param list
	 *            спискок методик в которые записываются информации из XML файла
	 * @param item
	 *            методика, в которую записываются данные, или null
	 * @param para
	 *            контроллер методики
	 */
	public ElectroParser(XMLReaderHandler rh, List<IMethodics> list,
			Electro item, ElectroController para) {
		// The para controller is not kept.
		super(rh);
		this.list = list;
		this.electro = item;
	}

	private Stack<Object> getTags() {
		if (tags == null)
			tags = new Stack<Object>();
		return tags;
	}

	@Override
	public boolean startElement(String uri, Attributes attrs) throws SAXException {
		// The root tag fills the given item or a new one, and pushes it so nested elements can
		// find their parent.
		if (Electro.TAG.equals(uri)) {
			if (electro == null)
				electro = new Electro();
			electro.fromXML(attrs);
			getTags().push(electro);
			return true;
		}

		if ("DopInfo".equals(uri)) {
			DopInfo info = new DopInfo();
			info.fromXML(attrs);
			// раскидываем набор компонентов
			switch (info.getNum()) {
			case 0:
				electro.getSystemList().add(info);
				break;
			case 1:
				electro.getContractList().add(info);
				break;
			case 2:
				electro.getRemindList().add(info);
				break;
			}
			getTags().push(info);
			return true;
		}

		if ("fuel".equals(uri)) {
			Fuel fuel = new Fuel();
			fuel.fromXML(attrs);
			// пробуем найти родителя
			Object elem = getTags().peek();
			if (!(elem instanceof DopInfo))
				electro.getFuelList(0).add(fuel); // вносим в оборотку
			else
				electro.getFuelList(((DopInfo) elem).getIndex()).add(fuel); // вносим
																			// в
																			// таблицу
			return true;
		}
		return false;
	}

	@Override
	public void endElement(String arg0, StringBuffer arg1) throws SAXException {
		// Only DopInfo is popped, so the root stays on the stack as the fallback parent.
		if ("DopInfo".equals(arg0))
			getTags().pop();
	}
}
