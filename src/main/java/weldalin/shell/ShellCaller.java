/*
 * Synchronized bridge through which outside callers reach the running shell panel kept in the
 * static taskShell field. It looks up and edits nature users, reads the shell's period and year,
 * opens classifiers, task views and reports, saves reports to files or to the book store, and
 * downloads map tiles and other data over HTTP. Most entry points take one delimited parameter
 * string and parse it into a map or attribute set. They resolve a TaskController by service name
 * through ServiceLocatorFactory, check it with the shell's security controller, then bind a
 * TaskView to the shell and to a TaskParams built from the parsed values. Failures are mostly
 * caught, printed or logged, and turned into a neutral result such as false, null, 0 or an empty
 * string.
 */
package weldalin.shell;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.DllConfig;
import weldalin.common.INatureUser;
import weldalin.common.ISelected;
import weldalin.common.NatureUser;
import weldalin.common.ReportController;
import weldalin.common.SelectData;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.dao.TilesDAO;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.view.ClassifierDlg;
import weldalin.common.view.JModalFrame;
import weldalin.common.view.OktmoNClassifierPane;
import weldalin.ecosafe.natureuser.client.view.NatureUserDlg;
import weldalin.gias.GiasTask;
import weldalin.gias.GiasTaskParams;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.books.BookTaskController;
import weldalin.jdbreport.books.BookTaskView;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.source.ExternalDataSet;
import weldalin.jdbreport.view.ReportDialog;
import weldalin.jdbreport.view.ReportEditor;
import weldalin.shell.map.CustomTileFactory;
import weldalin.shell.map.OpenStreetMapProvider;

import and.util.Debug;
import and.util.xml.XMLCoder;

import java.io.ByteArrayInputStream;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.source.ReportDataSet;

import org.jxmapviewer.viewer.Tile;
import org.jxmapviewer.viewer.TileFactoryInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Every public method except showKLTask and showTask is synchronized on the instance, so calls
 * through one ShellCaller run one at a time. The shell they act on is static, so all instances
 * share it.
 */
public class ShellCaller {
    private static final Logger log = LoggerFactory.getLogger(ShellCaller.class);
    /**
     * Shared by every instance. When it is null, the guarded methods return their default value.
     * changeNatureUser, showHelp, the tile and internet methods, getMPXMLTask, getKL's task paths
     * and the property accessors use it without a check, so it must be set before they are called.
     */
    static AbstractGiasShellPanel taskShell;

    /**
     * Delegates to the shell. The result is false when no shell is set, and also when the shell
     * throws; in that case the exception message is printed to standard error.
     */
    public synchronized boolean existsTaskNumber(String moduleName, int number, String nuCode) {
        boolean exists = false;
        if (taskShell != null)
            try {
                exists = taskShell.existsTaskNumber(moduleName, number, nuCode);
            } catch (Exception err) {
                System.err.println(err.getMessage());
            }
        return exists;
    }

    /**
     * Resolves the code to an INatureUser and asks the shell's security controller whether access
     * is allowed. An unknown code, a missing shell or any exception gives false.
     */
    public synchronized boolean checkNatureUser(String nuCode) {
        boolean allowed = false;
        if (taskShell != null)
            try {
                INatureUser nu = taskShell.getNatureUserController().findINatureUser(nuCode);
                if (nu == null)
                    return false;
                // The params carry an empty string, two zeros and the nature user code. The found
                // user's OKPO is copied into them before allowed() is called with a null
                // controller.
                GiasTaskParams params = new GiasTaskParams("", 0, 0, nuCode);
                params.setOkpo(nu.getOkpo());
                allowed = taskShell.getSecurityController().allowed(null, params);
            } catch (Exception err) {
                System.err.println(err.getMessage());
            }
        return allowed;
    }

    /**
     * Returns the id of the nature user the user picked, or null on cancel, on error or when no
     * shell is set. A found user without children opens NatureUserDlg inside a JModalFrame. Every
     * other case opens ZelukDlg, including a null or unknown code.
     */
    public synchronized String showNatureUser(String nuCode, String region, boolean forEdit, boolean forSelect) {
        String selected = null;
        if (taskShell != null)
            try {
                NatureUser nu = null;
                // A null or empty code skips the lookup, so nu stays null and the ZelukDlg branch
                // below is taken.
                if (nuCode != null && nuCode.length() > 0)
                    nu = taskShell.getNatureUserController().findNatureUser(nuCode);
                // Children are loaded only when not yet loaded, and only for the single region
                // passed in. Loading them before the check below lets isExistsChilds() see the
                // real list.
                if (nu != null && !nu.isChildLoad()) {
                    String[] regions = { region };
                    nu.setChilds(taskShell.getNatureUserController().getINatureUserList(regions, true, nu.getId()));
                }
                boolean editable = forEdit;
                boolean select = forSelect;
                // This decides which dialog opens: the single-record dialog only for a known user
                // with no children.
                if (nu != null && !nu.isExistsChilds()) {
                    JModalFrame parent = new JModalFrame();
                    NatureUserDlg dlg = new NatureUserDlg(parent, nu, taskShell);
                    parent.setPanel(dlg);
                    parent.setAlwaysOnTop(true);
                    parent.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
                    dlg.setRegEdit(false);
                    dlg.setEditable(editable);
                    dlg.setForSelect(select);
                    // The result is read from the dialog right after getKlass() returns.
                    parent.getKlass();
                    if (dlg.isOk()) {
                        // The id is trimmed before it is returned, on both the OK path and any
                        // later use.
                        selected = dlg.getNatureUser().getId();
                        if (selected != null)
                            selected = selected.trim();
                    } else {
                        // Frame and dialog are disposed only on cancel; the OK path leaves them as
                        // they are.
                        parent.dispose();
                        dlg.dispose();
                    }
                } else {
                    // ZelukDlg receives the possibly null user, the region and both flags, and is
                    // shown always on top.
                    ZelukDlg dlg = new ZelukDlg(nu, region, taskShell, editable, select);
                    dlg.setAlwaysOnTop(true);
                    dlg.setVisible(true);
                    if (dlg.isOk()) {
                        INatureUser selectNu = dlg.getNatureUser();
                        if (selectNu != null)
                            selected = selectNu.getId();
                    }
                }
            } catch (Exception err) {
                System.err.println(err.getMessage());
            }
        return selected;
    }

    /**
     * Input is one "name=value" pair per line, with CR or LF as separators. For
     * "id=17\naddress:city=X", attr gets id=17 and the address set gets city=X. When an id is
     * present, the existing user is loaded and the address entries are not used. Without an id, a
     * new BaseNatureUser is built from the attributes. Returns the trimmed id chosen in the
     * dialog, or null.
     */
    public synchronized String editNatureUser(String params) {
        String selected = null;
        if (taskShell != null)
            try {
                AttributesImpl attr = new AttributesImpl();
                AttributesImpl addrAttr = new AttributesImpl();
                StringTokenizer st = new StringTokenizer(params, "\r\n");
                while (st.hasMoreTokens()) {
                    String param = st.nextToken();
                    int i = param.indexOf('=');
                    // A line with no '=' or with '=' at position 0 is skipped. Names and values
                    // are trimmed, and a value keeps any later '=' characters.
                    if (i > 0) {
                        String name = param.substring(0, i).trim();
                        String value = param.substring(i + 1).trim();
                        if (name.startsWith("address:")) {
                            // Drops everything up to and including the first colon, so
                            // "address:city" becomes "city".
                            name = name.substring(name.indexOf(':') + 1);
                            addrAttr.addAttribute(name, name, name, "string", value);
                        } else
                            attr.addAttribute(name, name, name, "string", value);
                    }
                }
                String nuCode = attr.getValue("id");
                NatureUser nu;
                if (nuCode != null)
                    nu = taskShell.getNatureUserController().findNatureUser(nuCode);
                else {
                    // A fresh user with a null code is filled from the plain attributes under the
                    // element name "NatureUser".
                    nu = new BaseNatureUser((String) null);
                    ((BaseNatureUser) nu).fromXML("NatureUser", attr);
                    // The first address, at index 0, is filled only when at least one "address:"
                    // entry was given.
                    if (addrAttr.getLength() > 0) {
                        nu.getAddress();
                        nu.getAddress(0).fromXML(addrAttr);
                    }
                }
                JModalFrame parent = new JModalFrame();
                NatureUserDlg dlg = new NatureUserDlg(parent, nu, taskShell);
                parent.setPanel(dlg);
                parent.setAlwaysOnTop(true);
                parent.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
                dlg.setRegEdit(false);
                // This dialog is always editable and never switched to select mode, unlike the one
                // in showNatureUser.
                dlg.setEditable(true);
                parent.getKlass();
                if (dlg.isOk()) {
                    selected = dlg.getNatureUser().getId();
                    if (selected != null)
                        selected = selected.trim();
                } else {
                    // On cancel the frame is hidden before frame and dialog are disposed.
                    parent.setVisible(false);
                    parent.dispose();
                    dlg.dispose();
                }
            } catch (Exception err) {
                System.err.println(err.getMessage());
                // Any failure, whether in parsing, lookup or the dialog, gives null.
                selected = null;
            }
        return selected;
    }

    /**
     * Switches the shell's current nature user using the "id" and "reg" entries of a ';' separated
     * list. A missing key is passed on as null. A WeldalinException from the shell is dropped, so
     * the caller gets no signal.
     */
    public synchronized void changeNatureUser(String params) {
        AttributesImpl attr = decodeParams(params);
        String nuCode = attr.getValue("id");
        String regCode = attr.getValue("reg");
        try {
            taskShell.setNatureUser(nuCode, regCode);
        } catch (WeldalinException err) {
        }
    }

    /**
     * Splits on ';' and keeps "name=value" tokens with '=' after position 0, trimming both parts.
     * For "id=42; reg=77" the result holds id "42" and reg "77". Names starting with "address:"
     * are not in the returned set.
     */
    private AttributesImpl decodeParams(String params) {
        AttributesImpl attr = new AttributesImpl();
        AttributesImpl addrAttr = new AttributesImpl();
        StringTokenizer st = new StringTokenizer(params, ";");
        while (st.hasMoreTokens()) {
            String param = st.nextToken();
            int i = param.indexOf('=');
            if (i > 0) {
                String name = param.substring(0, i).trim();
                String value = param.substring(i + 1).trim();
                if (name.startsWith("address:")) {
                    name = name.substring(name.indexOf(':') + 1);
                    addrAttr.addAttribute(name, name, name, "string", value);
                } else
                    attr.addAttribute(name, name, name, "string", value);
            }
        }
        return attr;
    }

    /**
     * Returns 0 when no shell is set or reading the period throws.
     */
    public synchronized int getShellPeriod() {
        int period = 0;
        if (taskShell != null)
            try {
                period = taskShell.getTaskParams().getPeriod();
            } catch (Exception err) {
                System.err.println(err.getMessage());
            }
        return period;
    }

    /**
     * Returns 0 when no shell is set or reading the year throws.
     */
    public synchronized int getShellYear() {
        int year = 0;
        if (taskShell != null)
            try {
                year = taskShell.getTaskParams().getYear();
            } catch (Exception err) {
                System.err.println(err.getMessage());
            }
        return year;
    }

    /**
     * Value of the JVM system property "user.help"; null when it was never set.
     */
    public synchronized String getHelpPath() {
        return System.getProperty("user.help");
    }

    public synchronized void showHelp(String topic, String razdel) {
        taskShell.showHelpN(topic, razdel);
    }

    /**
     * Loads one tile (x, y, zoom z) through the tile factory and stores its image under type t.
     * Returns true only when the tile finished loading successfully. Note that the factory takes
     * x, y, z while this method takes t, z, x, y.
     */
    public synchronized boolean getTile(int t, int z, int x, int y) {
        String proxyHost = taskShell.getProperty("proxyServerPreference", "");
        String proxyPort = taskShell.getProperty("proxyPortPreference", "");
        String proxyUser = taskShell.getProperty("proxyUser", "");
        String proxyPassword = taskShell.getProperty("proxyPassword", "");

        // Proxy settings apply only when both host and port are non-empty. They are written as
        // JVM-wide system properties, so they stay in force for every later HTTP connection in the
        // process.
        if (proxyHost != null && proxyHost.length() > 0 && proxyPort != null && proxyPort.length() > 0) {
            System.setProperty("http.proxyHost", proxyHost);
            System.setProperty("http.proxyPort", proxyPort);

            String proxyStr = proxyUser + ":" + proxyPassword;
            XMLCoder.base64Encode(proxyStr);
        }
        OpenStreetMapProvider map = new OpenStreetMapProvider();
        TileFactoryInfo tileProviderInfo = map.getTileProviderInfo();
        CustomTileFactory tileFactory = new CustomTileFactory(tileProviderInfo, map.getBaseUrl(), null);
        Tile tile = tileFactory.getTile(x, y, z);
        // Polls every 100 ms until the tile stops loading. An interrupt is printed and polling
        // goes on.
        while (tile.isLoading())
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        // A tile that stopped loading without being loaded returns false and nothing is stored.
        if (tile.isLoaded()) {
            TilesDAO dao = new TilesDAO();
            dao.putTile(t, z, x, y, tile.getImage());
            return true;
        }

        return false;
    }

    /**
     * Copies the stream to the end in 256-byte chunks and returns the bytes. The stream is left
     * open; callers close it in their own finally block.
     */
    private byte[] readAllBytes(InputStream ins) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = ins.read(buf)) != -1) {
            bout.write(buf, 0, n);
        }
        return bout.toByteArray();
    }

    /**
     * Returns true at once when the tile store already holds (t, z, x, y), with no network access.
     * Otherwise it downloads surl, decodes the bytes as an image and stores it under those keys.
     * Any IOException, from the URL, the connection or the store, is printed and gives false.
     */
    public synchronized boolean getTileUrl(int t, int z, int x, int y, String surl) {
        TilesDAO dao = new TilesDAO();
        Debug.showTime("getTileUrl(" + t + "," + z + "," + x + "," + y + "," + surl + ")");
        if (dao.getTile(t, z, x, y) != null)
            return true;
        String proxyHost = taskShell.getProperty("proxyServerPreference", "");
        String proxyPort = taskShell.getProperty("proxyPortPreference", "");
        String proxyUser = taskShell.getProperty("proxyUser", "");
        String proxyPassword = taskShell.getProperty("proxyPassword", "");
        String proxyAuth = null;

        // Same proxy rule as getTile, but here the "user:password" pair is Base64-encoded and sent
        // as an HTTP Basic Proxy-Authorization header. Without a configured proxy, proxyAuth stays
        // null and no header is added.
        if (proxyHost != null && proxyHost.length() > 0 && proxyPort != null && proxyPort.length() > 0) {
            System.setProperty("http.proxyHost", proxyHost);
            System.setProperty("http.proxyPort", proxyPort);

            String proxyStr = proxyUser + ":" + proxyPassword;
            proxyAuth = XMLCoder.base64Encode(proxyStr);
        }

        try {
            URL url = new URL(surl);
            URLConnection connection = url.openConnection();
            String agent = "Rus8.8";
            // A fixed User-Agent value is sent with each request.
            connection.setRequestProperty("User-Agent", agent);
            if (proxyAuth != null)
                connection.setRequestProperty("Proxy-Authorization", "Basic " + proxyAuth);
            InputStream ins = connection.getInputStream();
            try {
                byte[] data = readAllBytes(ins);
                // All bytes are read first, and the image is decoded from memory afterwards.
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
                dao.putTile(t, z, x, y, img);
                Debug.showTime("\t\ttrue");
            } finally {
                // The stream is closed even when decoding or storing throws. An IOException from
                // those steps then reaches the catch below.
                ins.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Debug.showTime("\t\tfalse " + e);
        }
        return false;
    }

    /**
     * Fetches surl with the same proxy and header handling as getTileUrl and returns the body
     * decoded as UTF-8. Returns null on any IOException.
     */
    public synchronized String getInetData(String surl) {
        Debug.showTime("getInetData(" + surl + ")");
        String proxyHost = taskShell.getProperty("proxyServerPreference", "");
        String proxyPort = taskShell.getProperty("proxyPortPreference", "");
        String proxyUser = taskShell.getProperty("proxyUser", "");
        String proxyPassword = taskShell.getProperty("proxyPassword", "");
        String proxyAuth = null;

        if (proxyHost != null && proxyHost.length() > 0 && proxyPort != null && proxyPort.length() > 0) {
            System.setProperty("http.proxyHost", proxyHost);
            System.setProperty("http.proxyPort", proxyPort);

            String proxyStr = proxyUser + ":" + proxyPassword;
            proxyAuth = XMLCoder.base64Encode(proxyStr);
        }

        try {
            URL url = new URL(surl);
            URLConnection connection = url.openConnection();
            String agent = "Rus8.8";
            connection.setRequestProperty("User-Agent", agent);
            if (proxyAuth != null)
                connection.setRequestProperty("Proxy-Authorization", "Basic " + proxyAuth);
            InputStream ins = connection.getInputStream();
            try {
                byte[] data = readAllBytes(ins);
                String str = new String(data, StandardCharsets.UTF_8);
                Debug.showTime("\t\ttrue");
                return str;
            } finally {
                ins.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            Debug.showTime("\t\tfalse " + e);
        }
        return null;
    }

    /**
     * Parses "name=value;..." into upper-case keys, then dispatches on TASK to a task view that
     * renders XML. For "task=aircalc;block=x;kodp='12'" the map becomes TASK=AIRCALC, BLOCK=X,
     * KODP=12, and BLOCK is then replaced by CALC. A successful result ends with a '\000'
     * character. "\000" alone means access was denied, and null means no result.
     */
    public synchronized String getMPXMLTask(String params) {
        String xml = "";
        Map<String, String> param = new HashMap<String, String>();
        // A trailing ';' is appended so each pass finds a separator and the loop ends once the
        // string is consumed: "a=1" becomes "a=1;", which is read in one pass.
        if (!params.endsWith(";")) {
            params += ";";
        }
        // All double and single quotes are removed before splitting, so quoting cannot hide a ';'
        // or '=' inside a value.
        params = params.replaceAll("\"", "");
        params = params.replaceAll("\'", "");
        while (!params.equals("")) {
            String str = params.substring(0, params.indexOf(";"));
            params = params.substring(params.indexOf(";") + 1);
            // Segments without '=' are ignored, and so are the empty segments produced by ";;".
            // The name ends at the first '='.
            if (str.contains("=")) {
                String parName = str.substring(0, str.indexOf("="));
                String parVal = str.substring(str.indexOf("=") + 1);
                // Only SUFFICS keeps its case. The two-character text \n in its value becomes a
                // real newline character.
                if (parName.toUpperCase().equals("SUFFICS")) {
                    if (parVal.equals("\\n")) {
                        param.put(parName.toUpperCase(), "\n");
                    } else {
                        param.put(parName.toUpperCase(), parVal);
                    }
                } else {
                    // All other values are upper-cased, so later lookups compare against
                    // upper-case text.
                    param.put(parName.toUpperCase(), parVal.toUpperCase());
                }
            }
        }
        String task = param.get("TASK");

        // YEAR and PERIOD fall back to the shell's values when absent. A non-numeric value throws
        // NumberFormatException, which none of the catch blocks below handles.
        int year = (param.get("YEAR") == null) ? taskShell.getYear() : Integer.parseInt(param.get("YEAR"));

        int period = (param.get("PERIOD") == null) ? taskShell.getPeriod() : Integer.parseInt(param.get("PERIOD"));

        // KODP falls back to the shell's region code, and REGION does the same below. The
        // nature-user code therefore equals the region code when KODP is missing.
        String nuCode = (param.get("KODP") == null) ? taskShell.getTaskParams().getRegionCode() : param.get("KODP");
        nuCode = nuCode.replaceAll("\"", "");

        TaskParams taskParams = new TaskParams(
                (param.get("REGION") == null) ? taskShell.getTaskParams().getRegionCode() : param.get("REGION"), year,
                period, nuCode);

        // TASK must be present; each comparison ignores case. A service lookup or Weldalin error
        // in one branch is logged and control falls through, so the method ends with null.
        if (task.equalsIgnoreCase("EMISS")) {
            TaskController controller;
            try {
                // The first view runs with EMISS_OBJECT=TRUE and BLOCK=EMISS. If it produced any
                // XML, the second view runs with EMISS_OBJECT=FALSE. Both outputs are joined
                // before the single terminator is added.
                param.put("EMISS_OBJECT", "TRUE");
                param.put("BLOCK", "EMISS");
                controller = (TaskController) ServiceLocatorFactory.getLocator().getService("PaymentDeclTTask");
                if (controller != null) {
                    // A denial on either controller ends the whole request with the bare
                    // terminator, discarding XML already built.
                    if (!taskShell.getSecurityController().allowed(controller)) {
                        log.error("PaymentDeclTaskController. Access denied.");
                        return "\000";
                    }
                    TaskView tv = AbstractTaskView.getTaskView(controller);
                    if (tv != null) {
                        tv.setTaskShell(taskShell);
                        tv.setTaskParams(taskParams);
                        xml = tv.getMPXML(param);
                    }
                }
                if (xml.length() > 0) {
                    param.put("EMISS_OBJECT", "FALSE");
                }
                controller = (TaskController) ServiceLocatorFactory.getLocator().getService("PaymentPNGDeclTTask");
                if (controller != null) {
                    if (!taskShell.getSecurityController().allowed(controller)) {
                        log.error("PaymentDeclTaskController. Access denied.");
                        return "\000";
                    }
                    TaskView tv = AbstractTaskView.getTaskView(controller);

                    if (tv != null) {
                        tv.setTaskShell(taskShell);
                        tv.setTaskParams(taskParams);

                        xml += tv.getMPXML(param);
                    }
                }
                // The terminator is added even when both views were missing, so the result can be
                // just "\000".
                xml += '\000';
                return xml;
            } catch (ServiceLocatorException e) {
                log.error(e.getMessage());
            } catch (WeldalinException e) {
                log.error(e.getMessage());
            }
        }
        // One controller and view. If either is missing, the branch is skipped and the method
        // returns null.
        if (task.equalsIgnoreCase("PERMISSION")) {
            TaskController controller;
            try {
                controller = (TaskController) ServiceLocatorFactory.getLocator().getService("PermissionTTask");
                if (controller != null) {
                    if (!taskShell.getSecurityController().allowed(controller)) {
                        log.error("PermissionTask. Access denied.");
                        return "\000";
                    }
                    TaskView tv = AbstractTaskView.getTaskView(controller);
                    if (tv != null) {
                        tv.setTaskShell(taskShell);
                        tv.setTaskParams(taskParams);
                        xml = tv.getMPXML(param);
                        xml += '\000';
                        return xml;
                    }
                }
            } catch (ServiceLocatorException e) {
                log.error(e.getMessage());
            } catch (WeldalinException e) {
                log.error(e.getMessage());
            }
        }

        if (task.equalsIgnoreCase("AIRCALC")) {
            TaskController controller;
            try {
                // BLOCK must be present. A value shorter than three characters is replaced by
                // CALC, so "x" becomes CALC while "EMISS" is kept.
                if (param.get("BLOCK").length() < 3) {
                    param.put("BLOCK", "CALC");
                }
                controller = (TaskController) ServiceLocatorFactory.getLocator().getService("PaymentDeclTTask");
                if (controller != null) {
                    if (!taskShell.getSecurityController().allowed(controller)) {
                        log.error("PaymentDeclTaskController. Access denied.");
                        return "\000";
                    }
                    TaskView tv = AbstractTaskView.getTaskView(controller);
                    if (tv != null) {
                        tv.setTaskShell(taskShell);
                        tv.setTaskParams(taskParams);
                        xml = tv.getMPXML(param);
                        xml += '\000';
                        return xml;
                    }
                }
            } catch (ServiceLocatorException e) {
                log.error(e.getMessage());
            } catch (WeldalinException e) {
                log.error(e.getMessage());
            }
        }
        if (task.equalsIgnoreCase("PNGCALC")) {
            TaskController controller;
            try {
                if (param.get("BLOCK").length() < 3) {
                    param.put("BLOCK", "CALC");
                }
                controller = (TaskController) ServiceLocatorFactory.getLocator().getService("PaymentPNGDeclTTask");

                // Unlike the branches above, this one returns null explicitly when the controller
                // or view is missing, or when lookup fails.
                if (controller == null)
                    return null;
                if (!taskShell.getSecurityController().allowed(controller)) {
                    log.error("PaymentDeclTaskController. Access denied.");
                    return "\000";
                }
                TaskView tv = AbstractTaskView.getTaskView(controller);
                if (tv == null)
                    return null;
                tv.setTaskShell(taskShell);
                tv.setTaskParams(taskParams);

                xml = tv.getMPXML(param);
                xml += '\000';
                return xml;
            } catch (ServiceLocatorException e) {
                log.error(e.getMessage());
                return null;
            } catch (WeldalinException e) {
                log.error(e.getMessage());
                return null;
            }
        }
        // An unrecognised TASK value gives null.
        return null;
    }

    /**
     * Opens the report template at templateName with variables from the shell's task params,
     * nature user and selected regions. Shows it modally or in an editor kept on top. Returns
     * false when no shell is set, the file is missing, or anything throws (logged); otherwise
     * true.
     */
    public synchronized boolean print(String templateName, String params, String dsList, boolean modal) {
        if (taskShell != null)
            try {
                File file = new File(templateName);
                if (!file.exists()) {
                    taskShell.showError("Шаблон отчета - " + templateName + " не найден!");
                    return false;
                }
                Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(),
                        taskShell.getNatureUser(), taskShell.getRegionsList().createSelectedList());
                // User variables are '~' separated and split at the first '=' without trimming, so
                // "kod=5~title=a=b" sets kod to "5" and title to "a=b". They override the defaults
                // set above.
                StringTokenizer st = new StringTokenizer(params, "~");
                while (st.hasMoreTokens()) {
                    String param = st.nextToken();
                    int i = param.indexOf('=');
                    if (i > 0)
                        vars.put(param.substring(0, i), param.substring(i + 1));
                }
                // dbSource is set after the user variables, so a user-supplied dbSource is always
                // replaced.
                vars.put("dbSource", DAOFactory.getInstance().getDbSource());
                ArrayList<ReportDataSet> dataSets = null;
                // Each non-empty ';' separated id becomes an ExternalDataSet that is handed the
                // same variable map. With a null or empty list, dataSets stays null.
                if (dsList != null && dsList.length() > 0) {
                    dataSets = new ArrayList<ReportDataSet>();
                    StringTokenizer dsst = new StringTokenizer(dsList, ";");
                    while (dsst.hasMoreTokens()) {
                        String dsid = dsst.nextToken();
                        if (dsid.length() > 0) {
                            ExternalDataSet ds = new ExternalDataSet(dsid);
                            ds.setVars((Map) vars);
                            dataSets.add(ds);
                        }
                    }
                }
                if (modal)
                    JDBReport.showModalReport(taskShell, null, file, dataSets, vars, true);
                else {
                    // In the non-modal path the editor is raised always on top and made visible
                    // here.
                    ReportEditor re = JDBReport.showReport(taskShell, file, dataSets, (Map) vars, false);
                    re.setAlwaysOnTop(true);
                    re.setVisible(true);
                }
                return true;
            } catch (Throwable e) {
                log.error(e.getMessage(), e);
            }
        return false;
    }

    /**
     * Level is compared ignoring case. Any value other than DEBUG or ERROR, including null, logs
     * at INFO.
     */
    public synchronized void writeLog(String level, String message) {
        if ("DEBUG".equalsIgnoreCase(level))
            log.debug(message);
        else if ("ERROR".equalsIgnoreCase(level))
            log.error(message);
        else
            log.info(message);
    }

    /**
     * Builds the report without showing it and writes it to fileName. It uses the same variable
     * and data-set rules as print. Returns false when no shell is set, the template is missing, or
     * any exception occurs (printed).
     */
    public synchronized boolean saveAs(String templateName, String params, String dsList, String fileName) {
        if (taskShell != null) {
            try {
                File file = new File(templateName);
                if (!file.exists()) {
                    taskShell.showError("Шаблон отчета - " + templateName + " не найден!");
                    return false;
                }
                Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(),
                        taskShell.getNatureUser(), taskShell.getRegionsList().createSelectedList());

                StringTokenizer st = new StringTokenizer(params, "~");
                while (st.hasMoreTokens()) {
                    String param = st.nextToken();
                    int i = param.indexOf('=');
                    if (i > 0)
                        vars.put(param.substring(0, i), param.substring(i + 1));
                }
                vars.put("dbSource", DAOFactory.getInstance().getDbSource());
                ArrayList<ReportDataSet> dataSets = null;
                if (dsList != null && dsList.length() > 0) {
                    dataSets = new ArrayList<ReportDataSet>();
                    StringTokenizer dsst = new StringTokenizer(dsList, ";");
                    while (dsst.hasMoreTokens()) {
                        String dsid = dsst.nextToken();
                        if (dsid.length() > 0) {
                            ExternalDataSet ds = new ExternalDataSet(dsid);
                            ds.setVars((Map) vars);
                            dataSets.add(ds);
                        }
                    }
                }
                // Order matters: the template is opened, initDataSource is given the full variable
                // map, every variable is copied into the book, and the data sets are added. Only
                // then is the book created.
                TemplateBook tbook = new AiTemplateBook();
                tbook.open(file);
                JDBReport.initDataSource(vars, tbook);
                for (Object o : vars.keySet())
                    tbook.setVarValue(o, vars.get(o));
                if (dataSets != null) {
                    for (ReportDataSet ds : dataSets)
                        tbook.addReportDataSet(ds);
                }
                // The editor only serves as the owner passed to createReportBook; it is never
                // shown.
                ReportEditor re = new ReportEditor(taskShell);

                ReportBook book = tbook.createReportBook(re);
                book.save(new File(fileName));

                return true;
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Optionally builds a report from a template, exactly as saveAs does, and hands it to the book
     * task view under path. With an empty or null templateName, book stays null and null is stored
     * for the path. Returns true once the view accepted it, and false on any exception.
     */
    public synchronized boolean saveToDB(String templateName, String params, String dsList, String path,
            boolean show) {
        if (taskShell != null)
            try {
                ReportBook book = null;
                if (templateName != null && templateName.length() > 0) {
                    File file = new File(templateName);
                    if (!file.exists()) {
                        taskShell.showError("Шаблон отчета - " + templateName + " не найден!");
                        return false;
                    }
                    Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(),
                            taskShell.getNatureUser(), taskShell.getRegionsList().createSelectedList());
                    StringTokenizer st = new StringTokenizer(params, "~");
                    while (st.hasMoreTokens()) {
                        String param = st.nextToken();
                        int i = param.indexOf('=');
                        if (i > 0)
                            vars.put(param.substring(0, i), param.substring(i + 1));
                    }
                    vars.put("dbSource", DAOFactory.getInstance().getDbSource());
                    ArrayList<ReportDataSet> dataSets = null;
                    if (dsList != null && dsList.length() > 0) {
                        dataSets = new ArrayList<ReportDataSet>();
                        StringTokenizer dsst = new StringTokenizer(dsList, ";");
                        while (dsst.hasMoreTokens()) {
                            String dsid = dsst.nextToken();
                            if (dsid.length() > 0) {
                                ExternalDataSet ds = new ExternalDataSet(dsid);
                                ds.setVars((Map) vars);
                                dataSets.add(ds);
                            }
                        }
                    }
                    TemplateBook tbook = new AiTemplateBook();
                    tbook.open(file);
                    JDBReport.initDataSource(vars, tbook);
                    for (Object o : vars.keySet())
                        tbook.setVarValue(o, vars.get(o));
                    if (dataSets != null)
                        for (ReportDataSet ds : dataSets)
                            tbook.addReportDataSet(ds);
                    ReportEditor re = new ReportEditor(taskShell);
                    book = tbook.createReportBook(re);
                }
                BookTaskController taskController;
                try {
                    // The service name is the BookTaskController class name prefixed with
                    // "weldalin.ecosafe/", so renaming or moving that class changes the lookup key.
                    String bookTask = "weldalin.ecosafe/" + BookTaskController.class.getName();
                    taskController = (BookTaskController) ServiceLocatorFactory.getLocator().getService(bookTask);
                } catch (ServiceLocatorException e) {
                    // A lookup failure is wrapped so the outer catch handles it and the method
                    // returns false.
                    throw new WeldalinException(e);
                }
                // An open view for the controller is reused. Otherwise a detached view is created
                // and wired to the shell and controller.
                BookTaskView view = (BookTaskView) taskShell.findView(taskController);
                if (view == null) {
                    view = new BookTaskView();
                    view.setTaskShell(taskShell);
                    view.setTaskController(taskController);
                }
                view.setReportBook(path, book);
                // The view is added to the shell only when show is true; otherwise the book is
                // stored without displaying it.
                if (show)
                    view = (BookTaskView) taskShell.addView(view);
                return true;
            } catch (Exception err) {
                err.printStackTrace();
            }
        return false;
    }

    /**
     * Looks up the book task controller and its view the same way as saveToDB, then removes the
     * entry at path. Returns false on any failure.
     */
    public synchronized boolean removeFromDB(String path) {
        if (taskShell != null)
            try {
                BookTaskController taskController;
                try {
                    String bookTask = "weldalin.ecosafe/" + BookTaskController.class.getName();
                    taskController = (BookTaskController) ServiceLocatorFactory.getLocator().getService(bookTask);
                } catch (ServiceLocatorException e) {
                    throw new WeldalinException(e);
                }
                BookTaskView view = (BookTaskView) taskShell.findView(taskController);
                if (view == null) {
                    view = new BookTaskView();
                    view.setTaskShell(taskShell);
                    view.setTaskController(taskController);
                }
                view.removePath(path);
                return true;
            } catch (Exception err) {
                err.printStackTrace();
            }
        return false;
    }

    /**
     * Passes select mode 1 to getKL.
     */
    public synchronized String showKL(String klName, String filter, String pos, String params, boolean edit,
            boolean modal) {
        return getKL(klName, filter, pos, params, edit, modal, 1);
    }

    /**
     * Passes select mode 2 to getKL; otherwise identical to showKL.
     */
    public synchronized String showKLM(String klName, String filter, String pos, String params, boolean edit,
            boolean modal) {
        return getKL(klName, filter, pos, params, edit, modal, 2);
    }

    /**
     * Parses ';' separated "key=value" params, with keys upper-cased and values untrimmed, and
     * builds TaskParamsExt from REG, YEAR, PERIOD and KODP. Absent values default to "", 0, -1 and
     * "". It then opens the classifier named by klName. Returns the selection, or "" for unknown
     * names and caught lookup errors.
     */
    private String getKL(String klName, String filter, String pos, String params, boolean edit, boolean modal,
            int selectMode) {

        Map<String, String> paramMap = new HashMap<String, String>();
        StringTokenizer st = new StringTokenizer(params, ";", false);
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            // Each token needs an '='. Without one, substring throws, and that exception is not
            // among those caught below.
            String key = s.substring(0, s.indexOf('=')).toUpperCase();
            String val = s.substring(s.indexOf('=') + 1, s.length());
            paramMap.put(key, val);
        }

        TaskParamsExt taskParams = new TaskParamsExt((paramMap.containsKey("REG")) ? paramMap.get("REG") : "",
                (paramMap.containsKey("YEAR")) ? Integer.parseInt(paramMap.get("YEAR")) : 0,
                (paramMap.containsKey("PERIOD")) ? Integer.parseInt(paramMap.get("PERIOD")) : -1,
                (paramMap.containsKey("KODP")) ? paramMap.get("KODP") : "");
        // POS and FILTER are added after TaskParamsExt is built but before the map is attached as
        // its ext data.
        if (pos != null && !("".equals(pos)))
            paramMap.put("POS", pos);
        if (filter != null && !("".equals(filter)))
            paramMap.put("FILTER", filter);

        taskParams.setExtData(paramMap);

        try {

            if ("showhelp".equals(klName.toLowerCase())) {
            }
            if ("help".equals(klName.toLowerCase())) {
            }
            // "b0302" is matched here first, so the emission_unit branch below never receives it.
            // A YEAR of 0, including a missing YEAR, selects the year-less inventory service.
            if ("inventory".equals(klName.toLowerCase()) || "b0302".equals(klName.toLowerCase())) {
                String result = "";
                paramMap.put("FILTEROBJ", "EMISSIONSOURCE");

                if (taskParams.getYear() == 0) {
                    result = showKLTask(modal, taskParams, "InventoryTask0Single", selectMode);
                    return result;
                }
                result = showKLTask(modal, taskParams, "InventoryTaskSingle", selectMode);
                return result;
            }
            if ("source_pollutant".equals(klName.toLowerCase()) || "b0304".equals(klName.toLowerCase())) {
                paramMap.put("FILTEROBJ", "EMISSIONSOURCEPOLLUTANT");
                return showKLTask(modal, taskParams, "EmissionSourcePollutant", selectMode);
            }
            if ("emission_unit".equals(klName.toLowerCase()) || "b0302".equals(klName.toLowerCase())) {
                paramMap.put("FILTEROBJ", "EMISSIONUNIT");
                return showKLTask(modal, taskParams, "EmissionUnit", selectMode);
            }
            // OKTMO selection reads OKTMO and VIEW from the params and can return null on cancel.
            if ("kloktmo".equals(klName.toLowerCase())) {
                return selectOktmoN(paramMap.get("OKTMO"), paramMap.get("VIEW"));
            }
        } catch (ServiceLocatorException | WeldalinException e) {
            e.printStackTrace();
            log.debug(e.getMessage());
        }
        return "";
    }

    /**
     * VIEW "0" or "FULL", in any case, selects pane mode 0, and every other value selects mode 1.
     * Returns the code of the chosen object, or null when the dialog is cancelled or nothing is
     * selected.
     */
    private String selectOktmoN(String oktmo, String view) {
        OktmoNClassifierPane oktmoNPane;
        if ("0".equals(view.toUpperCase()) || "FULL".equals(view.toUpperCase())) {
            oktmoNPane = new OktmoNClassifierPane(0);
        } else {
            oktmoNPane = new OktmoNClassifierPane(1);
        }
        JModalFrame parent = new JModalFrame();
        ClassifierDlg oktmoNDlg = new ClassifierDlg(parent, oktmoNPane);
        parent.setAlwaysOnTop(true);
        parent.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
        oktmoNDlg.setVisible(true);

        if (oktmoNDlg.isOk() && (oktmoNPane.getSelectedObject() != null)) {
            return oktmoNPane.getSelectedObject().getCode();
        } else {
            return null;
        }
    }

    /**
     * Works only for controllers implementing ISelected. A SelectData with the requested mode is
     * attached, the view is shown through taskShell.showKL, and the result is read from that data
     * afterwards. A denied controller returns "" with only a log entry. A missing controller, a
     * non-ISelected controller or a missing view logs an error, shows a message and returns "".
     */
    public String showKLTask(boolean modal, TaskParams taskParams, String jndi, int selectMode)
            throws ServiceLocatorException, WeldalinException {
        TaskController controller = (TaskController) ServiceLocatorFactory.getLocator().getService(jndi);
        if (controller != null) {
            if (!taskShell.getSecurityController().allowed(controller)) {
                log.error(jndi + ". Access denied.");
                return "";
            }
            if ((controller instanceof ISelected)) {
                SelectData data = new SelectData();
                data.setSelectMode(selectMode);
                ((ISelected) controller).setSelectData(data);
                TaskView tv = AbstractTaskView.getTaskView(controller);
                if (tv != null) {
                    tv.setTaskShell(taskShell);
                    tv.setTaskParams(taskParams);
                    taskShell.showKL(tv);
                    if (data.isOk()) {
                        return data.getResult();
                    } else {
                        return "";
                    }
                }
            }
        }
        log.error("select task " + jndi + " not found");
        taskShell.showError("Классификатор не найдена");
        return "";
    }

    /**
     * 0 when GiasTask.getUserVersion() is true, otherwise 1.
     */
    public synchronized int getAdminState() {
        return GiasTask.getUserVersion() ? 0 : 1;
    }

    /**
     * Each dllName keys its own DllConfig stored as a shell property. The config is created and
     * registered on first use, so later calls update the same object.
     */
    public synchronized void setProperty(String propName, String val, String dllName) {
        DllConfig conf = (DllConfig) taskShell.getProperty(dllName);
        if (conf == null) {
            conf = new DllConfig(dllName);
            taskShell.setProperty(dllName, conf);
        }
        conf.setProperty(propName, val);
    }

    /**
     * Expects a DllConfig already stored under dllName, as setProperty creates. The value is cast
     * to String.
     */
    public synchronized String getProperty(String propName, String dllName) {
        DllConfig conf = (DllConfig) taskShell.getProperty(dllName);
        return (String) conf.getProperty(propName);
    }

    /**
     * Opens a task or report chosen by a function number, with region, year and nuCode in its
     * params. The result is always 0, whatever happens; exceptions are only logged.
     */
    public synchronized int showForm(String nuCode, String region, int year, String params, boolean modal) {
        if (taskShell != null)
            try {
                TaskParamsExt taskParams = new TaskParamsExt(region, year, -1, nuCode);

                String[] pa = new String[10];
                int i = 0;
                // Delimiters are returned as tokens, so empty fields keep their positions. For
                // "3230;;;7", pa[0] is "3230" and pa[3] is "7", while pa[1] and pa[2] stay null.
                // At most ten fields are stored.
                StringTokenizer st = new StringTokenizer(params, ";", true);
                while (st.hasMoreTokens() && i < pa.length) {
                    String s = st.nextToken();
                    if (";".equals(s)) {
                        i++;
                        continue;
                    }
                    pa[i] = s;
                }
                int numFunc = 0;
                // Field 0 holds the function number; a missing field gives 0, which matches no
                // case below.
                if (pa[0] != null)
                    numFunc = Integer.parseInt(pa[0]);

                long toxicId = 0;
                // Field 3 is parsed as a number for toxicId, and the same text becomes POS in the
                // ext-data map. Several cases below replace that map with toxicId itself.
                if (pa[3] != null) {
                    toxicId = Long.parseLong(pa[3]);

                    Map<String, String> ext = new HashMap<String, String>();
                    if (pa[3].contains(",")) {
                        StringTokenizer st1 = new StringTokenizer(pa[3], "|", true);
                        while (st1.hasMoreTokens()) {
                            String s = st1.nextToken();
                            int separatorIndex = s.indexOf('=');
                            String name = s.substring(0, separatorIndex - 1);
                            String value = s.substring(separatorIndex + 1, s.length());
                            ext.put(name, value);
                        }
                    } else
                        ext.put("POS", pa[3]);
                    taskParams.setExtData(ext);
                }
                switch (numFunc) {
                case 3230:
                case 3260:
                case 3280:
                case 3290:
                case 3310:
                    // Five function numbers share one report controller, and each picks its own
                    // named report.
                    ReportController pdvController = (ReportController) ServiceLocatorFactory.getLocator()
                            .getService("weldalin.ecosafe.air.pdv.TomPDVController");
                    ReportBook rb = null;
                    if (numFunc == 3230)
                        rb = pdvController.printReport("table2_3", taskParams);
                    else if (numFunc == 3310)
                        rb = pdvController.printReport("table3_1", taskParams);
                    else if (numFunc == 3260)
                        rb = pdvController.printReport("table3_5", taskParams);
                    else if (numFunc == 3280)
                        rb = pdvController.printReport("calcPollNorm", taskParams);
                    else if (numFunc == 3290)
                        rb = pdvController.printReport("pollNorm", taskParams);

                    // modal shows the book in a ReportDialog; otherwise an editor is created and
                    // its window raised through showOnTop.
                    if (modal) {
                        ReportDialog rd = new ReportDialog(taskShell, (java.awt.Frame) null);
                        rd.setReportBook(rb);
                        rd.setVisible(true);
                    } else {
                        ReportEditor re = new ReportEditor(taskShell);
                        re.setReportBook(rb);
                        showOnTop((Component) re);
                    }
                    break;
                // 31950 and 31955 open the declaration task with period 0.
                case 31950:
                case 31955:
                    taskParams = new TaskParamsExt(region, year, 0, nuCode);
                    showTask(modal, taskParams, "PaymentDeclTTask");
                    break;
                case 31951:
                case 31952:
                case 31953:
                case 31954:
                    // 31951 to 31954 map to periods 1 to 4; for example 31953 gives period 3.
                    taskParams = new TaskParamsExt(region, year, numFunc - 31950, nuCode);
                    showTask(modal, taskParams, "PaymentDeclTTask");
                    break;
                case 31960:
                case 31965:
                    taskParams = new TaskParamsExt(region, year, 0, nuCode);
                    showTask(modal, taskParams, "PaymentPNGDeclTTask");
                    break;
                case 31961:
                case 31962:
                case 31963:
                case 31964:
                    // Same scheme with base 31960 for the PNG declaration service; for example
                    // 31962 gives period 2.
                    taskParams = new TaskParamsExt(region, year, numFunc - 31960, nuCode);
                    showTask(modal, taskParams, "PaymentPNGDeclTTask");
                    break;
                case 3020:
                case 3021:
                case 3030:
                case 3061:
                    showTask(modal, taskParams, "InventoryTaskSingle");
                    break;
                case 3471:
                    showTask(modal, taskParams, "weldalin.ecosafe.air.permission.PermissionTask");
                    break;
                case 3240:
                    showTask(modal, taskParams, "NormSPTask");
                    break;
                case 3250:
                    showTask(modal, taskParams, "NotNormTask");
                    break;
                case 3270:
                    showTask(modal, taskParams, "GrContrTask");
                    break;
                case 3320:
                    ReportController transportController = (ReportController) ServiceLocatorFactory.getLocator()
                            .getService("weldalin.ecosafe.air.transport.TransportController");
                    // Transport emissions report, shown the same way as the report cases above.
                    rb = transportController.printReport("emissions", taskParams);
                    if (modal) {
                        ReportDialog rd = new ReportDialog(taskShell, (java.awt.Frame) null);
                        rd.setReportBook(rb);
                        rd.setVisible(true);
                    } else {
                        ReportEditor re = new ReportEditor(taskShell);
                        re.setReportBook(rb);
                        showOnTop((Component) re);
                    }
                    break;
                case 3191:
                    // Each of 3191 to 3194 opens its own payment service with period fixed at 1.
                    taskParams = new TaskParamsExt(region, year, 1, nuCode);
                    showTask(modal, taskParams, "PaymentSrcTask");
                    break;
                case 3192:
                    taskParams = new TaskParamsExt(region, year, 1, nuCode);
                    showTask(modal, taskParams, "Payment173SrcTask");
                    break;
                case 3193:
                    taskParams = new TaskParamsExt(region, year, 1, nuCode);
                    showTask(modal, taskParams, "PaymentR1SrcTask");
                    break;
                case 3194:
                    taskParams = new TaskParamsExt(region, year, 1, nuCode);
                    showTask(modal, taskParams, "PaymentPngR2SrcTask");
                    break;
                case 3800:
                case 3801:
                    showTask(modal, taskParams, "FailureOnd86Task");
                    break;
                case 3805:
                    showTask(modal, taskParams, "Pr387App5Task");
                    break;
                case 3811:
                    showTask(modal, taskParams, "FailureGasTask");
                    break;
                case 3821: {
                    // The sub-form number comes from field 5 and defaults to 5802. Only 2802 and
                    // 5802 open a task; any other value opens nothing.
                    int index = 5802;
                    if (pa.length > 4 && pa[5] != null)
                        index = Integer.parseInt(pa[5]);
                    taskParams.setExtData(toxicId);
                    if (index == 2802)
                        showTask(modal, taskParams, "Gost047kSingleTask");
                    if (index == 5802)
                        showTask(modal, taskParams, "Gost047p_12SingleTask");
                    break;
                }
                case 3831: {
                    // Same pattern as 3821, with 2803 and 5803 as the recognised values.
                    int index = 5802;
                    if (pa.length > 4 && pa[5] != null)
                        index = Integer.parseInt(pa[5]);
                    taskParams.setExtData(toxicId);
                    if (index == 2803)
                        showTask(modal, taskParams, "Gost047lSingleTask");
                    if (index == 5803)
                        showTask(modal, taskParams, "Gost047r_12SingleTask");
                    break;
                }
                case 3841:
                    showTask(modal, taskParams, "TechBlockSingleTask");
                    break;
                case 3842: {
                    // Defaults to 8805. Values 8805, 8806 and 8807 select a variant, and any other
                    // value opens nothing.
                    int index = 8805;
                    if (pa.length > 4 && pa[5] != null)
                        index = Integer.parseInt(pa[5]);
                    taskParams.setExtData(toxicId);
                    switch (index) {
                    case 8805:
                        showTask(modal, taskParams, "TechBlock2SingleTask");
                        break;
                    case 8806:
                        showTask(modal, taskParams, "TechBlock2aSingleTask");
                        break;
                    case 8807:
                        showTask(modal, taskParams, "TechBlock2_533SingleTask");
                        break;
                    }
                    break;
                }
                case 3851:
                    taskParams.setExtData(toxicId);
                    showTask(modal, taskParams, "ReservFireSingleTask");
                    break;
                case 3861:
                    taskParams.setExtData(toxicId);
                    showTask(modal, taskParams, "StoJ3SingleTask");
                    break;
                case 3871:
                    taskParams.setExtData(toxicId);
                    showTask(modal, taskParams, "OverpassSingleTask");
                    break;
                case 3881:
                    taskParams.setExtData(toxicId);
                    showTask(modal, taskParams, "OildeviceSingleTask");
                    break;
                case 3891:
                    taskParams.setExtData(toxicId);
                    showTask(modal, taskParams, "GasdeviceSingleTask");
                    break;
                case 3901:
                    taskParams.setExtData(toxicId);
                    showTask(modal, taskParams, "BankingFireSingleTask");
                    break;
                case 3911:
                    taskParams.setExtData(toxicId);
                    showTask(modal, taskParams, "PumpingSingleTask");
                    break;
                case 3921:
                    taskParams.setExtData(toxicId);
                    showTask(modal, taskParams, "SteamVeilSingleTask");
                    break;
                }
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
        return 0;
    }

    /**
     * Opens a task view for the service named jndi. modal shows it through taskShell.showKL;
     * otherwise it is added to the shell with 5 as the second argument and its window is raised. A
     * denied controller is only logged. A missing controller or view is logged and also reported
     * to the user with a message.
     */
    public void showTask(boolean modal, TaskParams taskParams, String jndi)
            throws ServiceLocatorException, WeldalinException {
        TaskController controller = (TaskController) ServiceLocatorFactory.getLocator().getService(jndi);
        if (controller != null) {
            if (!taskShell.getSecurityController().allowed(controller)) {
                log.error(jndi + ". Access denied.");
                return;
            }
            TaskView tv = AbstractTaskView.getTaskView(controller);
            if (tv != null) {
                tv.setTaskShell(taskShell);
                tv.setTaskParams(taskParams);
                if (modal)
                    taskShell.showKL(tv);
                else {
                    taskShell.addView(tv, 5);
                    showOnTop((Component) tv.getPanel());
                }
                return;
            }
        }
        log.error("Service " + jndi + " not found");
        taskShell.showError("Задача не найдена");
    }

    /**
     * Finds the window holding the component, or uses the component itself when it is a window.
     * Excluding that window from application modality keeps it usable while a modal dialog is
     * open. A component not yet inside a window is left alone.
     */
    private void showOnTop(Component tv) {
        if (tv == null)
            return;
        Window w = tv instanceof Window ? (Window) tv : SwingUtilities.getWindowAncestor(tv);
        if (w != null) {
            w.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

            w.setVisible(true);
            w.setFocusable(true);

        }
    }

    /**
     * Shows a window, waits up to one second on the window's monitor, then turns off
     * always-on-top. The reference is cleared at the end, so each instance serves a single run.
     */
    private static class ShowReport implements Runnable {
        private Window w;

        public ShowReport(Window w) {
            this.w = w;
        }

        @Override
        public void run() {
            w.setVisible(true);
            w.setFocusable(true);
            try {
                synchronized (w) {
                    w.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            w.setAlwaysOnTop(false);
            w = null;
        }
    }
}
