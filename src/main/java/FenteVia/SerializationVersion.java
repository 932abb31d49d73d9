/*
 * A four-integer version stamp whose fields EbartSerialize writes and EbartDeserialize reads in
 * one fixed order, tagged by SerializationID.
 */
package FenteVia;

public class SerializationVersion implements IEbartSerializable{
	private int m_nVersionVersion   = 1;
	private int m_nDate;
	private int m_nMonth;
	private int m_nYear;
	
	SerializationVersion(int date, int month, int year){
		m_nDate = date;
		m_nMonth = month;
		m_nYear = year;
	} 
	
	@Override
	public void EbartSerialize(Serializer s) {
		s.write(m_nVersionVersion)
		.write(m_nDate)
		.write(m_nMonth)
		.write(m_nYear);
	}

	@Override
	public void EbartDeserialize(Deserializer d) {
		// The reading order must match the write order in EbartSerialize, or the fields come back
		// swapped.
		m_nVersionVersion     = d.readInt();
		m_nDate                 = d.readInt();
		m_nMonth              = d.readInt();
		m_nYear               = d.readInt();
	}
	@Override
	public String SerializationID() {
		return "11CSerVersion";
	}

}
