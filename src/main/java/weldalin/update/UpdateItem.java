/*
 * Holds one application update read from the server: its title, trimmed description, kind,
 * version, optional base URL and the files to fetch. Callers fill the file list through the live
 * list that getFiles returns. findByName looks up a file by its new name, getLink works out where
 * a file is downloaded from, and getSize adds up the file sizes.
 */
package weldalin.update;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdateItem implements Serializable
{
	private static final long serialVersionUID = 8028832965755917732L;
	private String title;
	private String descr;
	private String kind;
	private List<UpdateFile> files;
	private String baseURL;
	private String version;
	
	public UpdateItem()
	{
		files = new ArrayList<UpdateFile>();
	}
	
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getDescr()
	{
		return descr;
	}
	public void setDescr(String descr)
	{
		// A null description is stored as the empty string, so after this setter getDescr does not
		// return null.
		this.descr = (descr != null) ? descr.trim() : "";
	}
	public List<UpdateFile> getFiles()
	{
		return files;
	}

	public String getVersion()
	{
		return version;
	}
	
	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * Linear search that returns the first file whose new name equals the argument, or null when
	 * none matches.
	 */
	public UpdateFile findByName(String newName)
	{
		for (UpdateFile file: files)
			if (file.getNewName().equals(newName))
				return file;
		return null;
	}

	public String getKind()
	{
		return kind;
	}

	public void setKind(String kind)
	{
		this.kind = kind;
	}
	
	public String getBaseURL()
	{
		return baseURL;
	}

	public void setBaseURL(String baseURL)
	{
		this.baseURL = baseURL;
	}

	/**
	 * An absolute http, https or ftp link is returned as it is. Otherwise, when baseURL is set,
	 * the new name is appended with no separator added: base "B/" and name "a.jar" give "B/a.jar".
	 * Failing both, the raw link is returned, which may be null or relative.
	 */
	public String getLink(UpdateFile file)
	{
		if (file.getLink() != null && (file.getLink().startsWith("http://") || file.getLink().startsWith("https://") || file.getLink().startsWith("ftp://")))
			return file.getLink();
		else
		if (baseURL != null)
			return this.baseURL + file.getNewName();
		else
			return file.getLink();
	}

	/**
	 * Sums the int sizes of all files; an empty list gives 0.
	 */
	public int getSize()
	{
		int size = 0;
		for (UpdateFile file: files)
			size += file.getSize();
		return size;
	}
}
