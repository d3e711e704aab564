/*
 * Serializable license record built from a flat Properties map. The Properties constructor moves
 * the signature, expiry, record date, INN, OKPO, user name and registration number into fields and
 * keeps all remaining entries in its own properties. The other methods read those entries by key
 * convention: applications and limits hold semicolon-separated tokens, and each token has
 * companion entries such as token.expire, token.title and token.max. Dates are epoch-millisecond
 * strings, formatted in the default locale's SHORT style.
 */
package weldalin.license3;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class LicenseData implements LicData, Serializable {

    public static final String MESS_UNKNOW_USER = "Unknow user";

    public static final String MESS_INVALID_SERIAL = "Invalid serial";

    public static final String MESS_INVALID_USER = "Invalid user";

    public static final String MESS_INVALID_INN = "Invalid INN";

    public static final String MESS_INVALID_OKPO = "Invalid OKPO";

    public static final String MESS_INVALID_KEY = "Invalid key";

    public static final String MESS_LICENCE_NOT_DEMAND_ACTIVATION = "The licence does not demand activation";

    public static final String MESS_ALL_LICENCES_ACTIVATED = "All licences are activated";

    public static final String MESS_LICENCE_ALREADY_ACTIVATED = "The licence is already activated";

    public static final String MESS_INVALID_SIGNATURE = "Invalid signature";

    public static final String MESS_LICENSE_IS_NOT_FOUND = "The license is not found";

    public static final String KIND = "kind";

    public static final String SUBUNIT = "subunit";

    public static final String LIMITS = "limits";

    public static final String DLL = "dll";

    /**
     * Suffixes appended to an applications or limits token to form keys such as token.title and
     * token.max.
     */
    public static final String SUFF_TITLE = ".title";

    public static final String SUFF_MAXCOUNT = ".max";

    public static final String SUFF_SQLCODE = ".code";

    public static final String SIGN = "sign";

    public static final String SIGNOLD = "oldsign";

    public static final String USER_NAME = "user_name";

    public static final String DATE = "date";

    public static final String REG_NO = "reg_no";

    public static final String OFFICER = "officer";

    public static final String COMPDATA = "compdata";

    private static final String КОЛИЧЕСТВО_ПОДРАЗДЕЛЕНИЙ = "Количество подразделений = ";

    private static final long serialVersionUID = 6325204095290403103L;

    private String inn = null;

    private String okpo = null;

    private int serial = 0;

    private String compName = null;

    /**
     * Epoch milliseconds taken from the date entry; it stays 0 if the entry is absent, and
     * getDateRecStr then formats the epoch itself.
     */
    private long dateRecord = 0;

    private String name = null;

    /**
     * Holds the entries the Properties constructor did not consume; getProperty and the title and
     * limit methods read from here.
     */
    private Properties properties;

    /**
     * Set by the Properties constructor, or filled lazily by getExpireDate when it is still null.
     */
    private Date expireDate;

    /**
     * Changed only through setKfInd; it defaults to 0.0.
     */
    private double kfInd;

    private String sign;

    /**
     * Records the local host as the computer name; if the host cannot be resolved, the stack trace
     * is printed and compName stays null.
     */
    public LicenseData() {
        properties = new Properties();
        try {
            InetAddress addr = InetAddress.getLocalHost();
            this.compName = addr.toString();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public LicenseData(Properties prop) {
        // Runs the no-arg constructor first so that properties exists before entries are copied
        // into it.
        this();
        // Each remove here changes the caller's prop, so the consumed keys, the signature
        // included, never reach this object's properties.
        sign = (String) prop.remove(SIGN);
        String d = prop.getProperty(EXPIRE);
        if (d != null && d.length() > 0) {
            setExpireDate(new Date(Long.parseLong(d)));
        } else {
            // A missing or empty expire becomes the epoch, so expireDate is non-null after this
            // constructor; a non-numeric value throws NumberFormatException.
            setExpireDate(new Date(0));
        }
        prop.remove(EXPIRE);
        String s = prop.getProperty(DATE);
        if (s != null && s.length() > 0) {
            dateRecord = Long.parseLong(s);
        }
        prop.remove(DATE);
        setInn(prop.getProperty(INN));
        prop.remove(INN);
        setOkpo(prop.getProperty(OKPO));
        prop.remove(OKPO);
        setName(prop.getProperty(USER_NAME));
        prop.remove(USER_NAME);
        try {
            // A missing or non-numeric reg_no is caught and leaves serial at 0.
            serial = Integer.parseInt(prop.getProperty(REG_NO));
        } catch (Exception e) {
        }
        // The leftover keys, such as applications, limits and per-module entries, become this
        // object's properties.
        getProperties().putAll(prop);
    }

    public String getSign() {
        return sign;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getInn() {
        return inn;
    }

    public void setOkpo(String okpo) {
        this.okpo = okpo;
    }

    public String getOkpo() {
        return okpo;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public int getSerial() {
        return serial;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getCompName() {
        return compName;
    }

    public void setDateRecord(long dateRecord) {
        this.dateRecord = dateRecord;
    }

    public long getDateRecord() {
        return dateRecord;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An absent activateCount gives 0; a non-numeric value throws NumberFormatException.
     */
    public int getActivateCount() {
        int count = 0;
        String ac = getProperty("activateCount");
        if (ac != null) {
            count = Integer.parseInt(ac);
        }
        return count;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * For each non-empty applications token, appends its title, then its token.expire date in
     * parentheses when set, then ';'. A token with neither part is skipped, and the literal title
     * "null" counts as empty. Example: applications=a;b, a.title=X, b.expire set gives "X;
     * (date);". The value "all" returns a fixed word instead.
     */
    public String getModuleTitles() {
        String apps = properties.getProperty(APPLICATIONS);
        String result = "";
        if ("all".equals(apps)) {
            result = "Все";
        } else {
            if (apps != null && apps.length() > 0) {
                StringTokenizer t = new StringTokenizer(apps, ";");
                while (t.hasMoreTokens()) {
                    String token = t.nextToken();
                    if (token.length() > 0) {
                        String expire = properties.getProperty(token + SUFF_EXPIRE);
                        if (expire != null && expire.length() > 0) {
                            expire = " (" + formatDate(Long.parseLong(expire)) + ")";
                        } else {
                            expire = "";
                        }
                        String title = properties.getProperty(token + SUFF_TITLE);
                        if (title == null || "null".equals(title)) {
                            title = "";
                        }
                        if (title.length() > 0 || expire.length() > 0) {
                            result += title + expire + ";";
                        }
                    }
                }
            }
        }
        return result;
    }

    private static String formatDate(long date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(date));
    }

    /**
     * Each limits token adds title=max; with "null" printed for a missing entry, then the label
     * and the subunit value if subunit is set. Example: limits=u, u.title=Users, u.max=5 gives
     * "Users=5;".
     */
    public String getLimitTitles() {
        String limits = properties.getProperty(LIMITS);
        String result = "";
        if (limits != null) {
            StringTokenizer t = new StringTokenizer(limits, ";");
            while (t.hasMoreTokens()) {
                String token = t.nextToken();
                result += properties.getProperty(token + SUFF_TITLE) + "=" +
                        properties.getProperty(token + SUFF_MAXCOUNT) + ";";
            }
        }

        String subunit = properties.getProperty(SUBUNIT);
        if (subunit != null && subunit.length() > 0) {
            result += КОЛИЧЕСТВО_ПОДРАЗДЕЛЕНИЙ + subunit;
        }
        return result;
    }

    public String getDateRecStr() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(getDateRecord()));
    }

    /**
     * Starts from the expireDate field and moves to any later token.expire among the applications.
     * It reads the field directly rather than through getExpireDate, and applications must be
     * present because StringTokenizer fails on a null string.
     */
    public Date getLastExpireDate() {
        Date result = expireDate;
        String apps = properties.getProperty(APPLICATIONS);
        StringTokenizer t = new StringTokenizer(apps, ";");
        while (t.hasMoreTokens()) {
            String token = t.nextToken();
            String expire = properties.getProperty(token + SUFF_EXPIRE);
            if (expire != null && expire.length() > 0) {
                Date expD = new Date(Long.parseLong(expire));
                if (expD.after(result)) {
                    result = expD;
                }
            }
        }
        return result;
    }

    /**
     * Lazy path for objects made with the no-arg constructor: it parses the expire entry, or uses
     * the epoch if the entry is absent, and caches the result in the field.
     */
    public Date getExpireDate() {
        if (expireDate == null) {
            String d = getProperty(EXPIRE);
            if (d != null && d.length() > 0) {
                setExpireDate(new Date(Long.parseLong(d)));
            } else {
                setExpireDate(new Date(0));
            }
        }
        return expireDate;
    }

    public void setExpireDate(Date date) {
        this.expireDate = date;
    }

    public String getExpireStr() {
        Date d = getExpireDate();
        return d != null ? DateFormat.getDateInstance(DateFormat.SHORT).format(d) : null;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * An absent or empty subunit gives 0; a non-numeric value throws NumberFormatException.
     */
    public int getCountSubUnit() {
        String s = properties.getProperty(SUBUNIT);
        if (s != null && s.length() > 0) {
            return Integer.parseInt(s);
        }
        return 0;
    }

    public double getKfInd() {
        return kfInd;
    }

    public void setKfInd(double kf) {
        this.kfInd = kf;
    }

    public String getKfIndFormat() {
        // Exactly 1, or any value of 2 or more, is printed as a truncated int; other values keep
        // their decimals. So 1.0 gives "1", 2.7 gives "2", 1.5 gives "1.5" and 0.0 gives "0.0".
        return (kfInd == 1d || kfInd >= 2.0) ? "" + (int) kfInd : "" + kfInd;
    }

    /**
     * True only when compdata is present but blank or whitespace; a missing compdata entry or a
     * non-blank value returns false.
     */
    public final boolean isNeedActivate() {
        String s = properties.getProperty(COMPDATA);
        if (s != null && s.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Cuts the first 32 characters into eight 4-character groups, joins them with '-' and
     * upper-cases the result, dropping any characters after the 32nd. A shorter key throws
     * StringIndexOutOfBoundsException. Example: "abcd" repeated eight times gives
     * "ABCD-ABCD-ABCD-ABCD-ABCD-ABCD-ABCD-ABCD".
     */
    public static String separateKey(String regkey) {
        String s1 = regkey.substring(0, 4);
        for (int i = 1; i < 8; i++) {
            s1 = s1 + "-" + regkey.substring(4 * i, 4 * (i + 1));
        }
        return s1.toUpperCase();
    }
}
