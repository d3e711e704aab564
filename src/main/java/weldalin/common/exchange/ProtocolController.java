package weldalin.common.exchange;

import weldalin.common.WeldalinException;

import java.util.List;

public interface ProtocolController {

	/**
	 * Сохраняет протокол выгрузки данных
	 * 
	 * @param protocol
	 * @throws WeldalinException
	 */
	void saveExportProtocol(Protocol<?> protocol) throws WeldalinException;

	/**
	 * Stores the import protocol the same way saveExportProtocol stores an export protocol.
	 */
	void saveImportProtocol(Protocol<?> protocol) throws WeldalinException;
	
	
	/**
	 * Возвращает список протоколов выгрузки данных
	 * 
	 * @return список протоколов
	 */
	List<ProtocolInfo> getExportList() throws WeldalinException;
	
	/**
	 * Возвращает список протоколов загрузки данных
	 * 
	 * @return список протоколов
	 */
	List<ProtocolInfo> getImportList() throws WeldalinException;

	/**
	 * Возвращает протокол выгрузки данных по ID
	 * 
	 * @return протокол выгрузки
	 */
	ExportProtocol getExportProtocol(long id) throws WeldalinException;

	/**
	 * Возвращает протокол загрузки данных по ID
	 * 
	 * @return протокол загрузки
	 */
	ImportProtocol getImportProtocol(long id) throws WeldalinException;

}
