/*
 * Wraps a native task module, named by a normalized module name, behind Java methods that do
 * nothing or return defaults unless TaskParams.isWindows is set. The static block loads the j2d
 * library on Windows, and the instance wrappers pass nameDLL into the native calls. getTaskNumbers
 * fetches a whitespace-separated list of task numbers, caches it and parses it into numberList,
 * which isAllowedTask checks. show runs the native window on a background thread held in task,
 * close asks that window to finish and waits for the thread, and showModal runs the same native
 * call on the caller's thread. Equality and hashing depend on nameDLL alone.
 */
package weldalin.gias;

import weldalin.common.TaskParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiasTask {
    private final static Logger log = LoggerFactory.getLogger(GiasTask.class);
    public static String USER_NAME = "sysdba";
    public static String PASSWORD = "<db-password>";
    public static String DB_SERVER = "localhost";
    public static String DB_PATH = "2tp.fdb";
    public static String DB_URL = "localhost:2tp.fdb";

    public static boolean J2D = false;

    public static boolean USERVERSION = true;

    /**
     * Native entry points are resolved against the library loaded in the static block, so when J2D
     * is false any call to them throws UnsatisfiedLinkError.
     */
    public native String getTaskNumbers(String nameDLL, String param, String year, String reg, String key);

    public native int show(String kind, String kodp, String Year, String Reg, String params);

    public native static String showKl(String param, String id, boolean full, boolean onlyValid, String date, String reg);

    public native static String showSprPr(String Kodp);

    public native static void setEnvironment(String path, String k1, String k2, String k3);

    public native static void showHelp(String nameKind, String title);

    public native static void free();

    public native boolean isRight(String dll, int right, int kind);

    public native void showRight(String prevKindIcon, String kindIcon, int right, int kind);

    public native static boolean shellExecute(String file);

    public native static boolean showUpdate();

    public native static void keyPress(String key);

    public native static String getModuleVersion(String modName);

    public native static void setCurrentUser(String fio);

    public native static boolean checkLic(String nameDll, int Right, String kodp, int metType, String YearF, String RegionF);

    public native static String info();

    public native static int checkRorL();

    public native String getKlSVPar(String kl, String id, String date, int kind, int typeFact);

    public native String getSubstanceList(String nameDLL, String param, String year, String reg);

    public native String getSubstanceListWithPar(String nameDLL, String param, String year, String reg, String idsNu, String parName);

    /**
     * Logs J2D and the native checkRorL result, then returns that result unchanged.
     */
    public static int checkRDP() {
        log.info(" вызов checkRDp  J2D="+J2D);
        int i = checkRorL();
        log.info(" вызов checkRDp  i="+i);
        return i;
    }

    static {
        // The library is loaded only on Windows, and J2D turns true only after a successful load;
        // catching Throwable also covers UnsatisfiedLinkError, so a failed load is logged instead
        // of breaking class initialization.
        try {
            if (TaskParams.isWindows) {
                System.loadLibrary("j2d");
                J2D = true;
            }
        } catch (Throwable ex) {
            log.error("Не удается загрузить библиотеку - j2d.dll",ex);
            J2D = false;
        }
    }


    private String nameDLL;
    private String tree;
    /**
     * Holds the numbers parsed from tree and is empty until getTaskNumbers succeeds, so
     * isAllowedTask returns false before then.
     */
    private List<Integer> numberList;

    /**
     * Per-instance caches of the two native lists; once one is set, later calls reuse it whatever
     * year, region or params they pass.
     */
    private String nuNumberList = null;
    private String regNumberList = null;

    /**
     * Volatile because the show thread clears it while close and show read it from other threads.
     */
    private volatile Thread task;

    public GiasTask(String nameDLL) {
        // Cuts the name at the first '.' only when it is past index 0 and then lowercases it:
        // "F2TPV.DLL" becomes "f2tpv", while ".dll" stays ".dll"; the lowercase form is what the
        // prefix checks in show and what equals compare.
        int i = nameDLL.indexOf('.');
        if (i > 0) {
            nameDLL = nameDLL.substring(0, i);
        }
        this.nameDLL = nameDLL.toLowerCase();
        numberList = new ArrayList<Integer>();
        log.debug("Init task " + this.nameDLL);
    }

    public String getNameDLL() {
        return nameDLL;
    }

    public String getTree() {
        return tree;
    }

    public String getTaskNumbers(final String aKodp, final String Year, final String Reg, final String Additional) {
        // tree is assigned only after this check, so on non-Windows this always returns null.
        if (!TaskParams.isWindows) {
            return tree;
        }
        try {
            Date d = new Date();

            String newTree = null;
            // A non-empty kodp selects the enterprise list, and null or "" selects the region
            // list, which is fetched with an empty kodp.
            if (aKodp != null && !"".equals(aKodp)) {
                newTree = getNuList(aKodp, Year, Reg, Additional);
            } else {
                newTree = getRegList(Year, Reg, Additional);
            }


            // True whenever newTree and tree differ, including when exactly one of them is null;
            // numberList is rebuilt only in that case.
            if (newTree != null && !newTree.equals(tree) || (tree != null && !tree.equals(newTree))) {
                numberList.clear();
                if (newTree != null) {
                    // Splits on whitespace and parses each token as an int, so "3 7 12" gives [3,
                    // 7, 12]; a non-numeric token throws, and the catch below leaves tree
                    // unchanged while numberList keeps only the tokens parsed before it.
                    StringTokenizer st = new StringTokenizer(newTree);
                    while (st.hasMoreTokens()) {
                        String s = st.nextToken();
                        numberList.add(Integer.parseInt(s));
                    }
                }
                tree = newTree;
            }
        } catch (Throwable e) {
            log.error(String.format("getTaskNumbers fail - nameDll=%s, kodp=%s, year=%s, reg=%s, params=%s",nameDLL, aKodp, Year, Reg, Additional),e);
        }
        log.debug(String.format("getTaskNumbers nameDLL=%s, kodp=%s, year=%s, reg=%s, params=%s, return=%s",nameDLL, aKodp, Year, Reg, Additional, tree));
        return tree;
    }

    private String getNuList(String aKodp, String year, String reg, String additional) {
        if (nuNumberList == null) {
            nuNumberList = getTaskNumbers(nameDLL, aKodp, year, reg, additional);
        }
        return nuNumberList;
    }

    private String getRegList(String year, String reg, String additional) {
        if (regNumberList == null) {
            regNumberList = getTaskNumbers(nameDLL, "", year, reg, additional);
        }
        return regNumberList;
    }

    /**
     * Always returns 0; the native result is handled only inside the background thread.
     */
    public int show(final String aKodp, final String Year, final String Reg, final String Additional) {
        if (!TaskParams.isWindows) {
            return 0;
        }

        // Only one tracked window thread exists at a time, and a second call while task is set
        // does nothing unless the module name matches a prefix below.
        if (task == null) {
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        int result = show(nameDLL, aKodp, Year, Reg, Additional);
                        task = null;
                        // A negative native result ends the whole JVM with status 0.
                        if (result < 0) {
                            System.exit(0);
                        }
                    } catch (Throwable e) {
                        log.error(String.format("show fail - nameDll=%s, kodp=%s, year=%s, reg=%s, params=%s",nameDLL, aKodp, Year, Reg, Additional),e);
                    }

                    // Also clears task when the native call throws, so a later show can start a
                    // new thread.
                    task = null;
                }
            };
            task = new Thread(r);
            task.start();
        } else if (nameDLL.startsWith("vosduh") || nameDLL.startsWith("f2tpv") || nameDLL.startsWith("aimetodics")) {
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        // Replaces everything before the first ';' with "0": "5;abc" becomes
                        // "0;abc"; Additional must contain ';', otherwise substring throws and
                        // only the log records it.
                        int i = Additional.indexOf(';');
                        String addition = "0" + Additional.substring(i);
                        show(nameDLL, aKodp, Year, Reg, addition);
                    } catch (Throwable e) {
                        log.error(String.format("show fail - nameDll=%s, kodp=%s, year=%s, reg=%s, params=%s",nameDLL, aKodp, Year, Reg, Additional),e);
                    }
                }
            };
            new Thread(r).start();
            log.debug("Start other task " + nameDLL + ":" + Additional);
        }
        return 0;
    }

    /**
     * Blocks the caller until the native window returns; negative results are logged and returned,
     * while a thrown error is logged and turned into 0.
     */
    public int showModal(final String aKodp, final String Year, final String Reg, final String Additional) {
        if (!TaskParams.isWindows) {
            return 0;
        }
        try {
            int result = show(nameDLL, aKodp, Year, Reg, Additional);
            if (result < 0) {
                log.error(String.format(nameDLL + " show return - %d: kodp=%s, year=%s, reg=%s, params=%s",result, aKodp, Year, Reg, Additional));
            }
            return result;
        } catch (Throwable e) {
            log.error(String.format("showModal fail - kodp=%s, year=%s, reg=%s, params=%s",aKodp, Year, Reg, Additional),e);
        }
        return 0;
    }

    public boolean isAllowedTask(int number) {
        // number is autoboxed, so indexOf compares by Integer.equals; this is a linear scan of
        // numberList.
        boolean result = numberList.indexOf(number) >= 0;
        return result;
    }

    /**
     * Uses only nameDLL, matching equals, so tasks built from "F2TPV.dll" and "f2tpv" are equal
     * and hash the same.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((nameDLL == null) ? 0 : nameDLL.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final GiasTask other = (GiasTask) obj;
        if (nameDLL == null) {
            if (other.nameDLL != null)
                return false;
        } else if (!nameDLL.equals(other.nameDLL))
            return false;
        return true;
    }

    public boolean isRight(int id) {
        if (!TaskParams.isWindows) {
            return false;
        }
        // Always asks with TaskParams.KIND_PROG as the kind.
        return isRight(nameDLL, id, TaskParams.KIND_PROG);
    }

    public void showRight(String group, int id) {
        // Unlike isRight, this has no Windows check and calls the native method directly.
        showRight(nameDLL, group, id, TaskParams.KIND_PROG);
    }

    /**
     * Sends the "99999" request to the running native window from another thread, then waits
     * until the show thread clears task.
     */
    public void close() {
        if (task != null) {
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        show(nameDLL, "", "0", "", "99999");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            // The request runs on its own thread because the native window is still busy on the
            // show thread.
            new Thread(r).start();
            while (true) {
                // Reads task into a local so that a thread clearing it between the check and join
                // cannot cause a NullPointerException; the loop then waits again if a new show
                // thread has been stored meanwhile.
                Thread t = task;
                if (t == null) break;
                try {
                    t.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting, so close may return while the
                    // window is still open.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Static, so the value is shared by every GiasTask.
     */
    public static void setUserVersion(boolean b) {
        USERVERSION = b;
    }

    public static boolean getUserVersion() {
        return USERVERSION;
    }
}
