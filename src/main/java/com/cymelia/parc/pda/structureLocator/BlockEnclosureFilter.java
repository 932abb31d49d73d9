package com.cymelia.parc.pda.structureLocator;

import com.lanbetix.pda.CollectionUtils.IFilter;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

/**
 * Accepts a text block iff it lies entirely within the given enclosing rectangle. 
 */
public class BlockEnclosureFilter implements IFilter<ITextField> { 
	public BlockEnclosureFilter(Rectangle enclosingRectangle) {
		m_enclosingRectangle = enclosingRectangle;
	}
	
	public boolean accept(ITextField element) {
		// A block is accepted only if it fits wholly inside. Blocks sharing an edge with the
		// enclosure still count as inside.
		return m_enclosingRectangle.contains(element.getBoundingBox().rectangle());
	}
	
	private Rectangle m_enclosingRectangle;
}
