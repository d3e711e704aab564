/*
 * Parses launch parameters for a methodic calculation from newline-separated key=value lines,
 * passing each value to the inherited setters, and keeps an optional CallerListener.
 */
package weldalin.ecosafe.air.methodics;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/** Параметры запуска расчета методики, разбираемые из строк вида ключ=значение. */
public class CallParam extends AbstractCallParam implements ICallParam {
	private CallerListener listener;
	
	
	public CallParam(String param) {
		LineNumberReader r = new LineNumberReader(new StringReader(param));
		try {
			String s = null;
			while((s=r.readLine())!=null) {
				// Each line is split at its first '='; lines without one, or starting with it, are
				// skipped. The value may itself contain '=', and unrecognised keys are ignored.
				// For example, "-R=15" sets id 15 and "-M=3" passes 3 to setMetCode.
				int i = s.indexOf('=');
				if (i > 0) {
					String key = s.substring(0, i);
					String value = s.substring(i+1);
					if ("-K".equals(key)) {
						setNuCode(value);	
					}
					else if ("-R".equals(key)) {
						// A non-numeric value throws NumberFormatException, which the IOException
						// handler below does not catch.
						setId(Long.parseLong(value));
					}
					else if ("-M".equals(key)) {
						setMetCode(Integer.parseInt(value));
					}
					else if ("-I".equals(key)) {
						setSource(Integer.parseInt(value));
					}
					else if ("-IN".equals(key)) {
						setNameSource(value);	
					}
					else if ("-N".equals(key)) {
						setNameUser(value);	
					}
					else if ("-T".equals(key)) {
						setNameCalc(value);	
					}
					else if ("-INN".equals(key)) {
						setInn(value);	
					}
				}
			}
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public CallerListener getListener() {
		return listener;
	}
	
	public void setListener(CallerListener listener) {
		this.listener = listener;
	}
	
	public boolean isEditable() {
		return true;
	}
	
	public long getEmissionUnitId() {
		return 0;
	}
	
	public void setEmissionUnitId(long emissionUnitId) {
	}
	

	
}
