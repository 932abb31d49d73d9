/*
 * Servant that clients reach through AddReference. A client registers its callback with
 * addReference, then pushes drawings with sendLocalImage, which are deserialized and shown on the
 * local interaction pane. updateHostImage sends the host's own drawing back through the stored
 * callback.
 */
package remote;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.Util;

public class DrawHostServant extends _AddReferenceImplBase {
	private RemoteDrawAfterListener 	m_remoteAfterListener;

	/**
	 * Static, so every instance shares it; its current value is returned to each client that
	 * registers.
	 */
	private static int 								sm_i_CURRENTNUMBER = 0;
	private SendBackgroundImage 			m_clientRef = null;
	private BitmapObject							m_bmo_clientBackGround = null;

	private InteractionPane m_interactionPane;
	
	public DrawHostServant(RemoteDrawAfterListener remoteListener, InteractionPane ip) {
		super();
		m_remoteAfterListener = remoteListener;
		m_interactionPane = ip;
	}

	public int addReference(remote.SendBackgroundImage remoteobjectref) {
		// Only one client is kept; a later registration replaces the earlier callback.
		m_clientRef = remoteobjectref;
		return sm_i_CURRENTNUMBER;
	}
	
	public void updateHostImage(int id, byte[] imagebuffer) {
		// Nothing is sent until a client registers. The caller's id is not forwarded, and the
		// client always receives -1.
		if ( m_clientRef != null)
			m_clientRef.updateImage(imagebuffer, -1);
	}
	
	public void sendLocalImage(int id, byte[] imagebuffer) {
		Bitmap bm_client = (Bitmap) Util.byteArrayToObject(imagebuffer);
		if (bm_client == null)
			return;
		if (m_bmo_clientBackGround == null) {
			m_bmo_clientBackGround = new BitmapObject(bm_client);
			DList filterList = new DList();
			filterList.add(m_bmo_clientBackGround);
			m_interactionPane.setFilterSelectablesList(filterList);
			m_interactionPane.addDisplayObject(m_bmo_clientBackGround);
		} else {
			m_bmo_clientBackGround.setBitmap(bm_client);		
		}
		bm_client.makeBackgroundTransparent();
		m_interactionPane.repaintTheDisplayPanelYouTurkey();		

	}
	
	public BitmapObject getRemoteBitmap(){
		return m_bmo_clientBackGround;
	}

}
