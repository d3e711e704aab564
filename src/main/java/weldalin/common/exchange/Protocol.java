/*
 * Describes an import or export protocol: header data (kind, owner, user, date, title, file name),
 * its entries, XML output through a Writer, and counts of all, erroneous, cancelled and accepted
 * entries.
 */
package weldalin.common.exchange;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Date;
import java.util.List;

/**
 * Базовый интерфейс протоколов импорта-экспорта
 */
public interface Protocol<E> extends Serializable{

	String getKind();
	
	String getOwner();

	String getUser();

	Date getDate();

	List<E> getList();

	void add(E e);
	
	void addAll(Iterable<E> list);

	String getFileName();
	
	String getTitle();

	void toXML(Writer writer) throws IOException;

	int getCountAll();
	
	int getCountError();

	int getCountCancel();

	int getCountAccept();

}
