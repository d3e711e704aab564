/*
 * Mutable bean for one stored document page: owner id, type, page number, zoom factor, raw bytes
 * and size, each set and read through plain accessors.
 */
package weldalin.common;

import java.io.Serializable;

/**
 * Страница документа хранилища документов объекта (OBJDOC_PAGES): номер, масштаб и данные.
 */
public class ObjDocObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int type;
	private int nPage;
	private double kZoom;
	/**
	 * The byte array is stored and returned by reference, so changes made to the array from
	 * getData show in this object.
	 */
	private byte[] data;
	/**
	 * size is set on its own and is not taken from data.length here.
	 */
	private int size;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getnPage() { return nPage; }
	public void setnPage(int nPage) { this.nPage = nPage; }
	public double getkZoom() { return kZoom; }
	public void setkZoom(double kZoom) { this.kZoom = kZoom; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
}
