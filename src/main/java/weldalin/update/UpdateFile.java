/*
 * Holds one downloadable file of an update item: its new and old names, checksum, size, a
 * mandatory flag and where to fetch it. getOldName falls back to the new name, getURL resolves the
 * download address, and toXML writes these values as one self-closing file element.
 */
package weldalin.update;

import and.util.xml.XMLCoder;

import java.io.Serializable;

public class UpdateFile implements Serializable {

    private static final long serialVersionUID = 7537751206222775530L;
    
    private String oldName;
    private String newName;
    private String md5;
    private String link;
    private int size;
    private boolean mandatorily;
    private String baseURL;
    /**
     * An unset or empty old name yields the new name, so a file that is not renamed keeps the same
     * name on both sides.
     */
    public String getOldName() {
        return oldName != null && oldName.length() != 0 ? oldName : newName;
    }
    public void setOldName(String oldName) {
        this.oldName = oldName;
    }
    public String getNewName() {
        return newName;
    }
    public void setNewName(String newName) {
        this.newName = newName;
    }
    public String getMd5() {
        return md5;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public int getSize() {
        return size;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public boolean isMandatorily() {
        return mandatorily;
    }
    public void setMandatorily(boolean mandatorily) {
        this.mandatorily = mandatorily;
    }
    
    /**
     * Writes the resolved URL from getURL rather than the raw link, and only that value is passed
     * through XMLCoder.replaceSpecChar; the mandatory flag and base URL are not written.
     */
    public String toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<file ");
        buf.append("name=\"");
        buf.append(getNewName());
        buf.append("\" ");
        buf.append("old=\"");
        buf.append(getOldName());
        buf.append("\" ");
        buf.append("md5=\"");
        buf.append(getMd5());
        buf.append("\" ");
        buf.append("size=\"");
        buf.append(getSize());
        buf.append("\" ");
        buf.append("link=\"");
        buf.append(XMLCoder.replaceSpecChar(getURL()));
        buf.append("\" ");
        buf.append("/>");
        
        return buf.toString();
    }
    public String getBaseURL() {
        return baseURL;
    }
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }
    public String getURL() {
        if (getLink() != null && (getLink().startsWith("http://") || getLink().startsWith("https://") || getLink().startsWith("ftp://"))) {
            return getLink();
        } else if (baseURL != null) {
            return baseURL + getNewName();
        } else {
            return getLink();
        }
    }
    
    
}
