/*
 * Dispatches the viewing of PPD items to per-class view methods that concrete subclasses declare,
 * and keeps a registry of default viewers keyed by thread and thread group. The constructor
 * collects public view(X, long, long) methods by reflection. The view method then walks an item's
 * class chain to pick one of them, and caches that choice for each subclass it passed on the way.
 * Items that draw themselves skip this lookup and get the current default viewer. The static
 * activity, size and font-metric helpers delegate to the viewer registered for the calling thread
 * or its group, so one must be registered before they are used.
 */
package com.cymelia.parc.pda.viewer;

import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public abstract class Viewer {
    //***** CONSTRUCTOR *****/
    public Viewer() {
        // Collect every public "view(X, long, long)" method, keyed by the class it views.
        final Method[] methods = getClass().getMethods();
        // Sized at twice the method count with load factor 0.5, so the table does not rehash while
        // the constructor fills it.
        m_view_hash = new HashMap<Class, Method>(methods.length * 2, 0.5f);
        for (final Method method : methods) {
            if (method.getName() == "view") {
                final Class[] parameterTypes = method.getParameterTypes();
                // Only methods returning exactly Object with two primitive long parameters
                // qualify, and the first parameter type becomes the key. The base view(IPPDRoot,
                // long, long) also matches and is stored under the interface type, which the class
                // walk below never looks up.
                if (parameterTypes.length == 3 && method.getReturnType() == Object.class && parameterTypes[1] == Long.TYPE && parameterTypes[2] == Long.TYPE && Modifier.isPublic(method.getModifiers())) {
                    m_view_hash.put(parameterTypes[0], method);
                }
            }
        }
    }
    
    /***** VIEWING METHODS ****/
    public Object view(final IPPDRoot anItem, final long l_perspective, final long l_mode) throws ViewingException {
        final Class<?> aClass = anItem.getClass();
        final Object[] args = new Object[] { anItem, l_perspective, l_mode };
        // Items that report drawSelfNotView render themselves with the calling thread's default
        // viewer, not with this instance, and no view method is looked up.
        if (anItem.drawSelfNotView()) {
            return anItem.drawSelf(getDefaultViewer(), l_perspective, l_mode);
        }
        
        Method method = null;
        final Collection<Class<?>> classesWithNoViewMethod = new LinkedList<Class<?>>();
        Object retObj = null;
        // Walks from the runtime class up the superclass chain and stops before PPDRoot and
        // Object, so a method keyed on either is never reached and interfaces are not consulted.
        // Example: for C extends B extends PPDRoot with only view(B, ...) declared, C misses and
        // is recorded, then B is found and invoked.
        for (Class<?> currClass = aClass; currClass != PPDRoot.class && currClass != Object.class; currClass = currClass.getSuperclass()) {
            // Every thread using this viewer shares the map, and the cache step below writes to
            // it, so reads take the same lock.
            synchronized (m_view_hash) {
                method = m_view_hash.get(currClass);
            }
            if (method == null) {
                classesWithNoViewMethod.add(currClass);
            } else {
                try {
                    // Reflection unboxes the boxed perspective and mode built above into the long
                    // parameters.
                    retObj = method.invoke(this, args);
                } catch (IllegalAccessException e) {
                    throw new ViewingException("Illegal access of viewing function for view(" + currClass.getName() + ")");
                } catch (InvocationTargetException e) {
                    // Any exception thrown inside the view method, including a ViewingException,
                    // arrives wrapped here and is replaced by a new ViewingException that carries
                    // only the class name.
                    throw new ViewingException("Invocation target exception for viewing function for view(" + currClass.getName() + ")");
                }
                break;
            }
        }
        
        if (retObj != null) { // *** ASSUMES NO VIEW METHOD RETURNS NULL ***
            synchronized (m_view_hash) {
                // Maps each class that missed to the method found for its ancestor, so in the
                // example C now resolves to view(B, ...) in one lookup. When nothing was found,
                // retObj stays null and nothing is cached.
                for (Class<?> aClss : classesWithNoViewMethod) {
                    m_view_hash.put(aClss, method);
                }
            }
            return retObj;
        }
        
        // *** NOT NEEDED!***
        if (anItem instanceof IPPDRoot) {
            // Reached when no class in the chain had a view method or the method returned null;
            // the item then draws itself with the default viewer.
            return anItem.drawSelf(getDefaultViewer(), l_perspective, l_mode);
        }
        
        return Unimplemented("view(" + anItem.getClass().getName() + ")");
    }
    
    public Object view(final IPPDRoot anItem) throws ViewingException {
        // Zero perspective and mode equal sm_l_DEFAULT_PERSPECTIVE and sm_l_DEFAULT_MODE.
        return view(anItem, 0l, 0l);
    }
    
    /**
     * Always throws; the Object return type lets a view method end with return Unimplemented(...).
     */
    protected Object Unimplemented(final String str_function) throws ViewingException {
        throw new ViewingException("Unimplemented viewing function for " + str_function);
    }
    
    /***** UNVIEWING METHODS ****/
    public Object unView(final IPPDRoot aRoot, final long l_perspective) throws ViewingException {
        // Subclasses that support unviewing override this; the base version always fails.
        throw new ViewingException("Unimplemented unView with perspective on " + aRoot);
    }
    
    public Object unView(final IPPDRoot aRoot) throws ViewingException {
        return unView(aRoot, 0l);
    }
    
    public Object unViewAll(final IPPDRoot aRoot) throws ViewingException {
        // Perspective -1 is sm_l_ALL_PERSPECTIVE; its result is discarded and the
        // default-perspective result is returned. With the base unView the first call already
        // throws.
        unView(aRoot, -1l);
        return unView(aRoot, 0l);
    }
    
    /***** ACTIVITY METHODS *****/
    public static void showActivityIndicator(final Viewer aViewer) {
        // A null argument falls back to the thread's default viewer, with no check that one is
        // registered.
        if (aViewer == null) {
            getDefaultViewer().setActivityIndicatorVisible(true);
        } else {
            aViewer.setActivityIndicatorVisible(true);
        }
    }
    public static void showActivityIndicator() {
        final Viewer viewer = getDefaultViewer();
        // Unlike the overload that takes a viewer, this one does nothing when no default viewer is
        // registered.
        if (viewer != null) viewer.setActivityIndicatorVisible(true);
    }
    
    public static void hideActivityIndicator(final Viewer aViewer) {
        if (aViewer == null) {
            getDefaultViewer().setActivityIndicatorVisible(false);
        } else {
            aViewer.setActivityIndicatorVisible(false);
        }
    }
    public static void hideActivityIndicator() {
        final Viewer viewer = getDefaultViewer();
        if (viewer != null) viewer.setActivityIndicatorVisible(false);
    }
    
    public abstract void setActivityIndicatorVisible(final boolean b_visible);
    
    public static void showActivity(final Viewer aViewer, final String str_text, final int i_beats) {
        if (aViewer == null) {
            getDefaultViewer().indicateActivity(str_text, i_beats);
        } else {
            aViewer.indicateActivity(str_text, i_beats);
        }
    }
    public static void showActivity(final String str_text, final int i_beats) {
        // The overloads taking a beat count call the default viewer without a null check; only the
        // text-only overload skips when none is registered.
        getDefaultViewer().indicateActivity(str_text, i_beats);
    }
    public static void showActivity(final String str_text) {
        final Viewer viewer = getDefaultViewer();
        if (viewer != null) viewer.indicateActivity(str_text, 1);
    }
    public static void showActivity(final int i_beats) {
        // Null text shows activity without a message; one beat is used when no count is given.
        getDefaultViewer().indicateActivity(null, i_beats);
    }
    public static void showActivity() {
        getDefaultViewer().indicateActivity(null, 1);
    }
    
    /** Just indicates activity for showing something is happening. str_text can be null. */
    public abstract void indicateActivity(final String str_text, final int i_beats);
    
    /***** DEFAULT VIEWER METHODS ****/
    public static Viewer getDefaultViewer() {
        final Thread thisThread = Thread.currentThread();
        // A viewer set on the thread itself wins; otherwise the one set on its thread group is
        // returned, or null when neither exists. Both kinds of key share one synchronized
        // Hashtable.
        Viewer theViewer = sm_defaultViewerTable.get(thisThread);
        if (theViewer == null) theViewer = sm_defaultViewerTable.get(thisThread.getThreadGroup());
        return theViewer;
    }
    
    public static void setDefaultViewer(final Viewer defaultViewer) {
        setDefaultViewer(defaultViewer, Thread.currentThread());
    }
    
    public static void setDefaultViewer(final Viewer defaultViewer, final Thread theThread) {
        final ThreadGroup thisGroup = theThread.getThreadGroup();
        if (defaultViewer != null) {
            sm_defaultViewerTable.put(theThread, defaultViewer);
        } else {
            sm_defaultViewerTable.remove(theThread);
        }
        // Make sure group is assigned if no group viewer has been set yet...
        if (defaultViewer != null && sm_defaultViewerTable.get(thisGroup) == null) {
            sm_defaultViewerTable.put(thisGroup, defaultViewer);
        }
    }
    
    public static void setDefaultViewer(final Viewer defaultViewer, final ThreadGroup threadGroup) {
        if (defaultViewer != null) {
            sm_defaultViewerTable.put(threadGroup, defaultViewer);
        } else {
            sm_defaultViewerTable.remove(threadGroup);
        }
    }
    
    
    public static FontMetrics m_default_font_metrics = null;
    /** Returns the font metrics for the current default viewer. */
    public static FontMetrics getDefaultFontMetrics() {
        // One static cache serves all viewers. While the default viewer is not a
        // GraphicsViewerInternal the cache stays null, and each call tries again.
        if (m_default_font_metrics == null) {
            figureFontMetricsForViewer(getDefaultViewer());
        }
        return m_default_font_metrics;
    }
    
    public static FontMetrics figureFontMetricsForViewer(final Viewer viewer) {
        // Only graphics-backed viewers can supply metrics; any other viewer, or null, leaves the
        // cache unchanged and returns it. A successful call replaces the shared cache, so the
        // metrics follow the last viewer passed here.
        if (viewer instanceof GraphicsViewerInternal) {
            final GraphicsViewerInternal gvi = (GraphicsViewerInternal) viewer;
            final Graphics g = gvi.getGraphics();
            final Graphics2D g2d = (Graphics2D) g;
            // Taken from the Graphics context's current font at this moment.
            final FontMetrics fm = g2d.getFontMetrics();
            m_default_font_metrics = fm;
        }
        return m_default_font_metrics;
    }
    
    /***** geometric management methods ***/
    public static void setSize(final int i_width, final int i_height) {
        // The static size helpers act on the calling thread's default viewer; the base setters
        // only print a warning unless a subclass overrides them.
        getDefaultViewer().setViewSize(i_width, i_height);
    }
    
    public static void setMinimumSize(final int i_width, final int i_height) {
        getDefaultViewer().setMinimumViewSize(i_width, i_height);
    }
    
    public void setViewSize(final int i_width, final int i_height) {
        DebugOutput.println("Warning: setViewSize unimplemented on " + getClass().getName());
    }
    
    public void setMinimumViewSize(final int i_width, final int i_height) {
        DebugOutput.println("Warning: setViewSize unimplemented on " + getClass().getName());
    }
    
    public abstract int getViewWidth();
    public abstract int getViewHeight();
    
    public static int getWidth() {
        return getDefaultViewer().getViewWidth();
    }
    
    public static int getHeight() {
        return getDefaultViewer().getViewHeight();
    }
    
    /***** DATA MEMBERS *****/
    private static final Hashtable<Object, Viewer> sm_defaultViewerTable = new Hashtable<Object, Viewer>(8);
    public static final long sm_l_DEFAULT_PERSPECTIVE = 0l;
    public static final long sm_l_ALL_PERSPECTIVE = -1l;
    public static final long sm_l_DEFAULT_MODE = 0l;
    /**
     * Mode values are bit flags in the top three bits, so they can be combined with OR. The
     * selected flag is the sign bit, which makes that mode value negative.
     */
    public static final long sm_l_SELECTED_MODE = 1l << 63l;
    public static final long sm_l_HIGHLIGHT_MODE = 1l << 62l;
    public static final long sm_l_BG_MODE = 1l << 61l;
    /**
     * Per-instance lookup from viewed class to its view method; the constructor fills it and view
     * adds inherited matches.
     */
    private Map<Class, Method> m_view_hash = null;
}
