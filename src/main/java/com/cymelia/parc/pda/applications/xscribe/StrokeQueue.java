package com.cymelia.parc.pda.applications.xscribe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
** Thread safe implementation of a queue (FIFO).
**  No threads are blocked because, there is no 
** blocking operation being used.
*/
public class StrokeQueue extends Thread {
    
    /**
     * Unbounded and non-blocking, so producers never wait. ConcurrentLinkedQueue rejects null
     * elements.
     */
    private volatile ConcurrentLinkedQueue<PPDRoot> m_q_strokeQueue;
    
    public StrokeQueue() {
    	m_q_strokeQueue = new ConcurrentLinkedQueue<PPDRoot>();
    }
    
    /** Add the new stroke object at the end of the queue */
    public void addObject(PPDRoot newPath) {
    	m_q_strokeQueue.add(newPath);
    }
    
    public void removeObject(PPDRoot ppdroot) {
    	// Removes one instance that matches by equals; an object not in the queue is ignored.
    	m_q_strokeQueue.remove(ppdroot);
    }

    /** Return 'true' if the queue contains at least one object */
    public boolean hasObjects() {
    	return ! m_q_strokeQueue.isEmpty();
    }
    
    /**
     * Returns and removes the next object from the queue, returns null if 
     * queue is empty
     * @return the next object or null
     */
    
    public PPDRoot getNextObject( )  {
    	// Returns null instead of throwing when empty; callers loop on hasObjects() first.
    	return m_q_strokeQueue.poll();
    }
    
    /**
     * Returns the contents of the queue as a dList, the queue is not cleared.
     * @return the contents of the queue as a dList
    */
    
    public DList getAllObjects() {
    	DList all_objects_list = new DList();
    	// The iterator is weakly consistent: objects added during the copy may or may not appear
    	// in it.
    	Iterator iterator = m_q_strokeQueue.iterator();
    	while (iterator.hasNext() ) {
    		all_objects_list.add(iterator.next() );
    	}
    	return all_objects_list;
    }
    
    /**
     * Set Queue contents by accepting DList of PPDRoot subclass instances
     * @param object_list
     */
    public void setContents(DList object_list) {
    	// Replaces the queue object rather than clearing it, so afterwards it holds exactly the
    	// list's elements, in the list's order.
    	ConcurrentLinkedQueue<PPDRoot> new_queue = new ConcurrentLinkedQueue<PPDRoot>();
    	Enumeration object_iterator = object_list.elements();
    	while (object_iterator.hasMoreElements())
    	{
    		PPDRoot ppdroot = (PPDRoot) object_iterator.nextElement();
    		new_queue.add(ppdroot);
    	}
    	m_q_strokeQueue = new_queue;
    	
    }
    
    /**
     * Removes all objects from the queue.
     */
    public void clear() {
    	m_q_strokeQueue.clear();
    }
    
 } // END of class StrokeQueue
