/*
 * Sends a calculation request to the native methodics module and passes the text it returns to the
 * listener supplied with the parameters.
 */
package weldalin.gias;

import weldalin.ecosafe.air.methodics.ICallParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MethodicsGiasTask extends GiasTask{
     private Thread task;

    public MethodicsGiasTask(String nameDLL) {
        super(nameDLL);
    }

    public native String callMethodics(String dll, String param);

    private String result = null;
    private final static Logger log = LoggerFactory.getLogger(MethodicsGiasTask.class);

    public void callMethodics(final ICallParam params) {
        // Builds one "-KEY=value" line per parameter, joined by CRLF, so an id of 5 and a method
        // code M1 start the text with "-R=5\r\n-M=M1"; null getter results appear as the text
        // "null".
        final String param = "-R="+ params.getId() + "\r\n-M=" + params.getMetCode() + "\r\n-K="
                     + params.getNuCode() + "\r\n-INN=" + params.getInn() + "\r\n-N="+ params.getNameUser() +
       "\r\n-I=" + params.getSource() + "\r\n-IN=" + params.getNameSource() + "\r\n-T="+ params.getNameCalc() +
       "\r\n-E=" + params.isEditable() + "\r\n-REG=" + params.getRegion() + "\r\n-EU=" + params.getEmissionUnitId() +
        "\r\n-Y=" + params.getYear();
        // Always targets "aiMetodics.dll", whatever nameDLL this task has, and keeps the latest
        // reply in result.
        result = callMethodics("aiMetodics.dll", param);

        // The listener is called only when both the reply and the listener are non-null.
        if (result != null && params.getListener() != null) {
            params.getListener().write(result);
        }
    }
}
