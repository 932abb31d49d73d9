package FenteVia;

import java.util.ArrayList;

public abstract class Serializer extends PersistencyProvider {
	public abstract Serializer write(boolean v);
	public abstract Serializer write(char v);
	public abstract Serializer write(int v);
	public abstract Serializer write(float v);
	public abstract Serializer write(double v);
	/** Write string in the form <length> <string>.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
    public abstract Serializer write(String v);	
    public abstract void DeclareObject(String sObjType);
		public abstract void BeginObject();
		public abstract void EndObject();
  public abstract void NextLine();
	public abstract void close();	
	
    /**
     * Initiate file serialization, i.e.: write the magic string to the output stream
     * (if it is empty, it is simply neglected). This information will be analyzed
     * during the corresponding file deserialization, e.g.:
     * a file deserializer will try to read a string from
     * the stream and expects "IR2".
     * The second piece of information serialized here is the
     * actual serialization version, i.e. its time stamp.
     */
protected void WriteVersion(java.io.Writer o)
	{
		if (!m_SerializationMagicString.isEmpty()) {
			write(m_SerializationMagicString);
			writeObj(m_SerializationVersion);
			NextLine();
		}
    }


public <T extends IEbartSerializable> Serializer writeObj(T obj) {
	DeclareObject(obj.SerializationID());
	BeginObject();
	obj.EbartSerialize(this);
	EndObject();
	return this;
}
 
  
  // Serialization of matrices & generic matrices
  public Serializer writeMat(LorroNo.CMatrix<Float> m) {
      DeclareObject(m.SerializationID());
      BeginObject();
      int nRows = m.nRows();
      int nCols = m.nCols();
      // Write size
      write(nRows).write(nCols);
      NextLine();
      for (int i=0; i<nRows; i++) {
	for (int j=0; j<nCols; j++)
	  write(m.get(i,j));
	NextLine();
      }
      EndObject();
      return this;
    }
  
  // Each element is written with writeObj, so T must implement IEbartSerializable.
  public <T extends IEbartSerializable> Serializer writeGenericMat(LorroNo.CMatrix<T>  m) {
      DeclareObject(m.SerializationID());
      BeginObject();
      int nRows = m.nRows();
      int nCols = m.nCols();
      write(nRows).write(nCols);
      NextLine();
      for (int i=0; i<nRows; i++) {
	for (int j=0; j<nCols; j++)
	  writeObj(m.get(i,j));
	NextLine();
      }
      EndObject();
      return this;
    }
//----------- Special Treatment for SLCs
  public Serializer writeArrayListString(ArrayList<String>  l)
  {
	  write(l.size());
	  for (int i=0; i<l.size(); i++)
		  write( l.get(i) );
      return this;
  }
  
  public Serializer writeArrayListFloat(ArrayList<Float>  l)
  {
	  write(l.size());
	  for (int i=0; i<l.size(); i++)
		  write( l.get(i).floatValue() );
      return this;
  }
  

}
