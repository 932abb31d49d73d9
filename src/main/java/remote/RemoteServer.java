/*
 * Sets this program up over CORBA either as the drawing host or as a client, and exchanges
 * snapshots of the local display with the other side. The host starts a naming service, connects a
 * DrawHostServant to an ORB and binds it under "Scribe". A client resolves that name, connects its
 * own DrawClientServant and hands it to the host through addReference. Either path then attaches
 * itself to the mouse listener, whose releases call updateLocalImage to serialize the display and
 * send it for the active role.
 */
package remote;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Image;
import java.io.IOException;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

public class RemoteServer {
	private RemoteDrawAfterListener	m_remoteAfterListener;
	protected AddReference 					serverReference=null;
	protected InteractionPane 			m_interactionPane;
	private int 										myClientReferenceNum;
	protected DrawClientServant 		imageClient = null;
	protected DrawHostServant 			hoster = null;

	protected Process 							 m_nameServiceProcess = null;
	
 	/**
 	 * Chooses the role. Only registerWithNameServiceToHost sets it; updateLocalImage and
 	 * getRemoteObjectsOnDisplay read it to pick hoster or imageClient.
 	 */
 	private boolean m_b_hosting = false;
	
	public RemoteServer(RemoteDrawAfterListener afterListener, InteractionPane interactionPane) {
		m_remoteAfterListener = afterListener;
		m_interactionPane = interactionPane;
	}

	public Process startNameService() {
	  Runtime r = Runtime.getRuntime();
	  Process p = null;	
	  try {
	    // Runtime.exec splits the string on whitespace, so the command from the NameServiceCommand
	    // property (default tnameserv) gets the port 1050 as separate arguments. An IOException
	    // leaves the result null.
	    p = r.exec(System.getProperty("NameServiceCommand", "tnameserv") + " -ORBInitialPort 1050");
	  } catch(IOException e) {}	  
	  return p;
	}
	

	public void registerWithNameServiceToHost() {
	  // Set before the try, so the role stays hosting even if a later step throws, and
	  // findNameServiceToCall then does nothing.
	  m_b_hosting = true;
	  
		try {
		  m_nameServiceProcess = startNameService();
		  
			String [] args = {"-ORBInitialPort", "1050"};
			
			// create and initialize the ORB
			ORB orb = ORB.init(args, null);
			DebugOutput.println("initialized ORB");


			// create servant and register it with the ORB
		  hoster =
				new DrawHostServant(m_remoteAfterListener, m_interactionPane);
			orb.connect(hoster);

			// get the root naming context
			org.omg.CORBA.Object objRef =
				orb.resolve_initial_references("NameService");
			NamingContext ncRef = NamingContextHelper.narrow(objRef);

			// Bind the object reference in naming

			NameComponent nc = new NameComponent("Scribe", "");

			NameComponent[] path = { nc };
			// rebind replaces any existing binding for the name, so a new host takes over
			// "Scribe".
			ncRef.rebind(path, hoster);

			m_remoteAfterListener.setRemoteServerReference(this);

		} catch (Exception e) {
			System.err.println("ERROR: " + e);
			e.printStackTrace(System.out);
		}
		
	}

	public void findNameServiceToCall() {
		if ( m_b_hosting == false) {
			try {

				String [] args = {"-ORBInitialPort", "1050"};

				// create and initialize the ORB
				ORB orb = ORB.init(args, null);

				// get the root naming context

				org.omg.CORBA.Object objRef =
					orb.resolve_initial_references("NameService");
				NamingContext ncRef = NamingContextHelper.narrow(objRef);

				// resolve the Object Reference in Naming

				NameComponent nc = new NameComponent("Scribe", "");

				NameComponent[] path = { nc };

				serverReference = AddReferenceHelper.narrow(ncRef.resolve(path));

				imageClient = new DrawClientServant(m_remoteAfterListener, m_interactionPane);
				// The client servant must be connected so the host can call back into it through
				// the reference passed next.
				orb.connect(imageClient);
				
				myClientReferenceNum = serverReference.addReference(imageClient);
				imageClient.setReferenceNum(myClientReferenceNum);

				m_remoteAfterListener.setRemoteServerReference(this);

			} catch (Exception e) {
				System.out.println("ERROR : " + e);
				e.printStackTrace(System.out);
			}
		
		}
	}
	
	/*
	 *  Called from the mouse released handler
	 */
	public void updateLocalImage(){
		// Precondition: the matching setup call has succeeded; until then hoster or imageClient is
		// still null.
		byte[] imagebuffer	 = getNewLocalImage();

		if (m_b_hosting) {
			hoster.updateHostImage(-1, imagebuffer);
		} else {
			imageClient.updateClientImage(imagebuffer, serverReference);
		}
	}
	
	public BitmapObject getRemoteObjectsOnDisplay() {
		if (m_b_hosting){
			return hoster.getRemoteBitmap();
		} else {
			return imageClient.getRemoteBitmap();
		}
	}
	
	public void removeRemoteBitmaps(){
		BitmapObject bmo = getRemoteObjectsOnDisplay();
		if (bmo != null)
			m_interactionPane.removeDisplayObject(getRemoteObjectsOnDisplay());
	}
	
	public void insertRemoteBitmaps(){
		BitmapObject bmo = getRemoteObjectsOnDisplay();
		if (bmo != null)
			m_interactionPane.addDisplayObject(getRemoteObjectsOnDisplay());
	}
	
	public byte[] getNewLocalImage(){
		byte[] imagebuffer = new byte[500];
		// Remote bitmaps are taken off the pane during the capture, so the snapshot holds only
		// local drawing, and are put back afterwards.
		removeRemoteBitmaps();
		Image dispImage=m_interactionPane.getDisplayPanel().getAwtImageFitDim(false);
		Bitmap bm  = new Bitmap(dispImage,0.0F,0.0F);
		imagebuffer = Util.objectToByteArray(bm);
		insertRemoteBitmaps();
		
		return imagebuffer;
	}

}
