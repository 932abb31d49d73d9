/*
 * A first-in, first-out queue of PenPaths that threads share: producers call addPenPath, consumers
 * test hasPenPaths and then take paths with getNextPenPath. getAllObjects copies the contents into
 * a DList, and setContents swaps in a whole new queue.
 */
package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.PenPath;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StrokeQueue extends Thread {
   /** Member Data **/
    private volatile ConcurrentLinkedQueue<PenPath> m_q_strokeQueue = new ConcurrentLinkedQueue<PenPath>();
    

   /** Queue Manipulation Methods **/
    public void addPenPath(PenPath newPath) {
        m_q_strokeQueue.add(newPath);
    }
    
    public void removePenPath(PenPath pen_path) {
    	// Removes only the first path equal to pen_path, and does nothing if there is none.
    	m_q_strokeQueue.remove(pen_path);
    }

    public boolean hasPenPaths() {
        return !( m_q_strokeQueue.isEmpty());
    }

    public PenPath getNextPenPath() {
        // Returns null on an empty queue, so callers test hasPenPaths first.
        return m_q_strokeQueue.poll();
    }


    /** Construct and return a list of all objects in the stroke queue **/
    public DList getAllObjects() {
        DList all_objects_list = new DList();
        // This iterator never throws ConcurrentModificationException, but paths added during the
        // copy may be missed.
        Iterator iterator = m_q_strokeQueue.iterator();
        while (iterator.hasNext()) {
            all_objects_list.add(iterator.next());
        }
        return all_objects_list;
    }
    
    /** Replace the contents of the stroke queue with the PenPaths in the given list **/
    public void setContents(DList penpath_list) {
        ConcurrentLinkedQueue<PenPath> new_queue = new ConcurrentLinkedQueue<PenPath>();
        Enumeration penpath_iterator = penpath_list.elements();
        while (penpath_iterator.hasMoreElements()) {
        	PenPath pen_path = (PenPath) penpath_iterator.nextElement();
        	new_queue.add(pen_path);
        }
        // The new queue is filled before this single assignment, and the field is volatile, so
        // readers see either the old contents or the whole new list.
        this.m_q_strokeQueue = new_queue;
    }
    
    
    
    public void clear() {
    	this.m_q_strokeQueue.clear();
    }
}
