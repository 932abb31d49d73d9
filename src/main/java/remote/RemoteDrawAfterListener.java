/*
 * Chained mouse listener that sends the local drawing on each mouse release, but only after a
 * RemoteServer has attached itself through setRemoteServerReference.
 */
package remote;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;

import java.awt.event.MouseEvent;

public class RemoteDrawAfterListener extends ChainedMouseListener {
	private RemoteServer m_rs_server = null;
	
	public RemoteDrawAfterListener() {}
	
	public void setRemoteServerReference(RemoteServer server) {
		m_rs_server = server;
	}
	
	public boolean mouseReleased(MouseEvent e) {
		if (m_rs_server != null)
			m_rs_server.updateLocalImage();
		return false;
	}
}
