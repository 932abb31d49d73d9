/*
 * Callback object that the host invokes through SendBackgroundImage to push its drawing, and that
 * also forwards this client's own drawing to the host. Incoming bytes are turned back into a
 * Bitmap and shown as a single BitmapObject on the interaction pane, created on the first update
 * and reused after that.
 */
package remote;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.Util;

public class DrawClientServant extends _SendBackgroundImageImplBase
{
	private RemoteDrawAfterListener 	m_remoteAfterListener;
	/**
	 * Id sent with every outgoing image; starts at 1.
	 */
	private int 											m_i_referenceNum = 1;
	private BitmapObject							m_bmo_serverBitmap = null;
	
	private InteractionPane m_interactionPane;
	
	public DrawClientServant(RemoteDrawAfterListener remoteListener, InteractionPane ip) {
		super();
		m_remoteAfterListener = remoteListener;
		m_interactionPane = ip;
	}

	public void updateImage(byte[] imagebuffer, int id) {
		Bitmap serverBitmap = (Bitmap) Util.byteArrayToObject(imagebuffer);
		if (serverBitmap == null)
			return;
		// The first image creates the display object and installs a one-element list holding it as
		// the pane's filter-selectables list. Later images swap the bitmap in place, so the pane
		// keeps one remote object.
		if (m_bmo_serverBitmap == null ) {
			m_bmo_serverBitmap = new BitmapObject(serverBitmap);
			DList filterList = new DList();
			filterList.add(m_bmo_serverBitmap);
			m_interactionPane.setFilterSelectablesList(filterList);
			m_interactionPane.addDisplayObject(m_bmo_serverBitmap);
		} else {
			m_bmo_serverBitmap.setBitmap(serverBitmap);
		}
		serverBitmap.makeBackgroundTransparent();
		m_interactionPane.repaintTheDisplayPanelYouTurkey();		
	}
	
	public void updateClientImage(byte[] imagebuffer, AddReference serverRef) {
		serverRef.sendLocalImage(m_i_referenceNum, imagebuffer);
	}

	public void removeImage(int id) {
		
	}

	public void setReferenceNum(int i_refNum) {
	}

	public BitmapObject getRemoteBitmap() {
		return m_bmo_serverBitmap;
	}
}
