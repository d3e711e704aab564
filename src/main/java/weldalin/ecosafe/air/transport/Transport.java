/*
 * Common contract for transport kinds: identity, name, counts and pollutants, with XML writing
 * inherited from XMLWriten under the transport tag.
 */
package weldalin.ecosafe.air.transport;

import weldalin.common.XMLWriten;

import java.util.List;

/**
 * Транспортное средство
 *
 */
public interface Transport extends XMLWriten{
	
	static final String TAG = "transport";
	
	/**
	 * Класс ТС
	 */
	public enum Kind {none, легковой, грузовой, автобусы, прочий};
	
	Kind getKind();

	long getId();

	void setId(long code);
	int getCodeGr();
	void setName(String name);
	String getName();
	int getMotorType();
	int getCount();
	int getRun();
	public List<TransportPoll> getPollutants();
	void setPollutants(List<TransportPoll> pollutants);
}
