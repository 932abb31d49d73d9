package FenteVia;

public interface IDeserializationCreator <T> {
	/** This method is called by Deserializer to actually create objects to be read. 
	 * <br/>
	 *  */
	public T create();
}
