/*
 * Abstract base for shapes with two ends, holding head and tail EndTokens that subclass
 * constructors such as LineGraphicObject's fill in.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.util.DebugOutput;

public abstract class OpenGraphicObject extends GraphicObject implements ICurvilinearObject{

	public EndToken m_head_end, m_tail_end;

	public EndToken getHeadEnd(){return m_head_end;}

	public EndToken getTailEnd(){return m_tail_end;}

	/**
	 * Returns a new list with the tail first and the head second.
	 */
	public DList getEnds(){
		DList res = new DList();
		res.add(m_tail_end);
		res.add(m_head_end);
		return res;
	}


	public void describe(){
		DebugOutput.println(
				"This OpenGraphicObject has no describe method");
	}
}
