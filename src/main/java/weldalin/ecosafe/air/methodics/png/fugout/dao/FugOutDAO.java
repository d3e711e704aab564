/*
 * Stateless remote bean that saves and loads fugitive-emission calculations as XML through the
 * shared methodics DAO base. It supplies the methodics code and substance codes from FugOut, and
 * passes itself to each FugOutParser it builds. For writing, it wraps a FugOut in a FugOutHandler.
 */
package weldalin.ecosafe.air.methodics.png.fugout.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.fugout.FugOut;
import weldalin.ecosafe.air.methodics.png.fugout.FugOutController;
import weldalin.ecosafe.air.methodics.png.fugout.FugOutParser;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Контроллер расчета "Фугитивные выбросы": расчет хранится в LISTMETODICSDATA как XML
 * с корневым элементом fugout (см. FugOutHandler, FugOutParser).
 */
@Remote(FugOutController.class)
@Stateless
public class FugOutDAO extends AbstractMethodicsXMLDAO implements FugOutController {

	public FugOutDAO() {
		super();
	}

	@Override
	public int getCodeMethodics() {
		// тот же номер, что FugOutTask.getNumber
		return FugOut.CODE_METHODICS;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methodics) {
		// With a null single target, the parser collects the calculations into the given list. The
		// DAO itself is passed in as well.
		return new FugOutParser(handler, methodics, null, this);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodic) {
		// Casts to FugOut, so passing any other IMethodics implementation throws
		// ClassCastException.
		return new FugOutParser(handler, null, (FugOut) methodic, this);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics methodic) {
		if (methodic == null)
			methodic = new FugOut();
		return new FugOutHandler((FugOut) methodic);
	}

	@Override
	public int[] getZvCodes() {
		return FugOut.GAS_LIST;
	}
}
