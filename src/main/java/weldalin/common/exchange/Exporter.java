package weldalin.common.exchange;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.view.ProgressListener;

import java.io.OutputStream;
import java.util.List;

/**
 * Интерфейс сервиса для выгрузки объектов.
 * Методы класса можно вызывать в определенном порядке
 * <ol>
 * 	<li>Конструктор 
 *  <li>load(params, listener)
 *  <li>save(out)
 *  </ol>
 */
public interface Exporter {

	/**
	 * Attribute names for the package description; their use is up to the implementations.
	 */
	String APP_NAME = "Application-Name";
	String PACKAGE_SIZE = "Package-Size";
	String PACKAGE_KIND = "Package-Kind";
	String PACKAGE_TITLE = "Package-Title";
	String PACKAGE_DATE = "Package-Date";
	String PACKAGE_PERFORMER = "Package-Performer";
	String PACKAGE_OWNER = "Package-Owner";

	/**
	 * Загружает данные для выгрузки в виде пакетов.
	 * 
	 * @param params - параметры выгрузки
	 * @throws WeldalinException сбой подготовки данных для выгрузки.
	 */
	void load(TaskParams params, ProgressListener listener) throws WeldalinException ;
	
	/**
	 * Выгружает данные в виде пакетов, сохраняет в выходной поток.
	 * 
	 * @param out выходной поток.
	 * @throws WeldalinException сбой выгрузки данных.
	 */
	 void save(OutputStream out) throws WeldalinException ;
	 
	 Protocol<?> getProtocol();

	/**
	 * Количество пакетов составляющих выгрузку
	 */
	int size(); 
	
	/**
	 * Packets from the last load; getSelectedCount is expected to count those selected among them.
	 */
	List<ExportInfo> getExportInfoList();

	int getSelectedCount();

	void clear();

}
