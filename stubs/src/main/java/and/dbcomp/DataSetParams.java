// Stand-in for the and library's DataSetParams: the named parameters of a data set's query.
package and.dbcomp;

public interface DataSetParams {

	int size();

	String getName(int index);

	Object getValue(int index);

	void setValue(int index, Object value);

	void setValue(String name, Object value);

	int getSQLType(int index);

	void setSQLType(int index, int type);
}
