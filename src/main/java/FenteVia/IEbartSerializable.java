package FenteVia;

/** IEbartSerializable defines the Interface for serializable 
classes. */
public interface IEbartSerializable {
	/** Write data to serialization stream.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/>*/
		public void EbartSerialize(Serializer s);
	/** Return ID String that marks the stored object in the 
	 * serialization stream. 
	 * <br/><b>EXCEPTION SAFETY </b><em>no-fail</em>
	 * <br/>*/
		public String SerializationID();
	/** Read data from serialization stream.
	 * <br/><b>EXCEPTION SAFETY </b><em>basic</em>
	 * <br/> */
		public void   EbartDeserialize(Deserializer  d);
}
