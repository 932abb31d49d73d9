/*
 * A plain holder with one listener of each kind, so SelectionPane can swap all its input handling
 * by switching one reference; any slot may be null.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * just holder of mouse adapters, etc
 */
public class StateAdapter
{
    
    public MouseListener mouseListener;
    
    public MouseMotionListener mouseMotionListener;
    
    public MouseWheelListener mouseWheelListener;
    
    public KeyListener keyListener;
}
