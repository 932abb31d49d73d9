package FenteVia;

import LorroNo.EbartAssertions;

import java.util.ArrayList;

/** Offers methods that allow to read primitive data types, objects 
 * and arrays  from a serialization stream. The exact length and format of 
 * the data representation and the serialization stream are specific 
 * subclasses of this class. */
public abstract class Deserializer   extends PersistencyProvider {
	/** Reads a boolean.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
	public abstract boolean readBoolean();
	/** Reads a char.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
	public abstract char readChar();
	/** Reads an integer.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
	public abstract int readInt();
	/** Reads a floatingpoint number.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
	public abstract float readFloat();
	/** Reads a double.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
	public abstract double readDouble();
	/** Reads a String.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
	public abstract String readString();	
	/** Parse header for kind of object to be read next.
	 * @param sObjType String describing the object*/
	public abstract void DeclareObject(String sObjType);
	/** Begin reading an object.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
	public abstract void BeginObject();
	/** End reading an object.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
	public abstract void EndObject();
	/** Close down input stream. 
	 *  After calling close the Deserializer is in an undefined state. 
	 */
	public abstract void close();	
	
/** Generic wrapper for object reads for all objects implementing 
  *  IEbartSerializable. Checks if sSerializationID matches read data and 
  * calls obj.EbartDeserialize().
  * Returns the Deserializer itself to allow chaining.
 * <br/> 
 */
public <T extends IEbartSerializable>     Deserializer   readObj(T obj) {
	DeclareObject(obj.SerializationID());  // <- might throw exception
	BeginObject();
	obj.EbartDeserialize(this);  // <- might throw exception
	EndObject();
	return this;
}

/** Reads the magic string and asserts that it matches m_SerializationMagicString. */
public String  ReadMagicString(java.io.Reader  r)
{
	String ms = readString();
	EbartAssertions.isTrue(ms.equals(m_SerializationMagicString) , "");       
	return ms;
}

public SerializationVersion ReadVersion(java.io.Reader r) {
	SerializationVersion v = new  SerializationVersion(0,0,0);
	readObj(v);
	return v;
}

//----------- Special Treatment for matrices & generic SLC management
/** Read a m_nRows x m_nCols matrix into m.
<br/>@return the Deserializer itself to allow chaining.
*/
public Deserializer    readMat(LorroNo.CMatrix<Float>  m) {
	DeclareObject(m.SerializationID());
	BeginObject();
	int nRows = readInt();
	int nCols = readInt();
	m.reinit(nRows, nCols);
	for (int i=0; i<nRows; i++)
		for (int j=0; j<nCols; j++)
			m.set(i,j,readFloat());
	EndObject();

	return this;
}
/** Read items from storage and build a m_nRows x m_nCols matrix where the items
* are accessed by method get(i,j) and set(i,j, T val). To construct objects
* the given IDeserializationCreator creates objects that are filled by 
* calling objects' serialization.
<br/>  readObj can throw an Exception; some of the data
might then not be read from input.
<br/>@return the Deserializer itself to allow chaining.
*/
public <T extends IEbartSerializable> Deserializer  readGenericMat(LorroNo.CMatrix<T> m,
								    IDeserializationCreator<T>  c) {
	DeclareObject(m.SerializationID());
	BeginObject();
	int nRows = readInt();
	int nCols = readInt();
	m.reinit(nRows , nCols);
	for (int i=0; i<nRows; i++)
		for (int j=0; j<nCols; j++) {
			T obj = c.create();
			readObj(obj); // may throw exception
			m.set(i,j,obj);
		}
	EndObject();
	return this;
}

public Deserializer  readArrayListString(ArrayList<String>  l)
{
	l.clear();
	int sz = readInt();
	for (int i=0; i<sz; i++)
			l.add(readString());
	return this;
}

public Deserializer  readArrayListFloat(ArrayList<Float>  l)
{
	l.clear();
	int sz = readInt();
	for (int i=0; i<sz; i++)
			l.add(readFloat());
	return this;
}

}
