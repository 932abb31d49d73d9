package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

/**
 * RUF tree node.<p>
 *
 * Its schema is:
 *   <pre>&lt; ELEMENT treeNode (Root) >
 *&lt; ATTLIST treeNode
 *        ConstituentOf NMTOKENS #IMPLIED
 *        Constituents  NMTOKENS #IMPLIED
 *        xsi:type CDATA #IMPLIED
 *&gt;</pre>
 */
public abstract class RufTreeNode extends RufRoot
{
    /**
     * Sets up links between RufRoot objects.
     *
     * @param domElement           DOM Element that (corresponds to) the (subclassed) element to be Loaded
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public void resolveIds(Element domElement, RufLoaderMap loaderMap) throws LoadingException
    {
        // optional ConstituentOf
        Vector constituentOf = DomUtil.getRootsVector(domElement, "ConstituentOf", false, loaderMap);
        // The first ConstituentOf list is adopted as the field itself, and each parent gains this
        // node as a constituent. Every referenced root must be a RufTreeNode or the cast fails.
        if(constituentOf != null)
        {
            if(m_constituentOf == null)
            {
                // The adopted vector is kept as loaded, so an id listed twice stays listed twice;
                // the inverse side is deduplicated by addConstituent.
                m_constituentOf = constituentOf;

                // inverse links
                for(Enumeration enumerator = m_constituentOf.elements(); enumerator.hasMoreElements(); )
                    ((RufTreeNode)enumerator.nextElement()).addConstituent(this);
            } else
            {
                // A list already present is merged one node at a time; addConstituentOf skips
                // duplicates and adds the inverse link.
                for(Enumeration enumerator = constituentOf.elements(); enumerator.hasMoreElements(); )
                    addConstituentOf((RufTreeNode)enumerator.nextElement());
            }
        }

        // optional subclassed Constituents
        Vector constituents = DomUtil.getRootsVector(domElement, "Constituents", false, loaderMap);
        // Mirror of ConstituentOf: adopt the first list and link each child back to this node,
        // otherwise merge.
        if(constituents != null)
        {
            if(m_constituents == null)
            {
                m_constituents = constituents;

                // inverse links
                for(Enumeration enumerator = m_constituents.elements(); enumerator.hasMoreElements(); )
                    ((RufTreeNode)enumerator.nextElement()).addConstituentOf(this);
            } else
            {
                for(Enumeration enumerator = constituents.elements(); enumerator.hasMoreElements(); )
                    addConstituent((RufTreeNode)enumerator.nextElement());
            }
        }

        // Load contents ...
        super.resolveIds(DomUtil.getChild(domElement, "Root", true), loaderMap);
    }

    /**
     * Loads tree node attributes from a DOM Element.
     *
     * @param domElement           DOM Element that (corresponds to) the (subclassed) element to be Loaded
     * @param mostSpecificElement  DOM Element that (corresponds to) the most subclassed element of this object
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap) throws LoadingException
    {
        // Root holds the inherited fields; ConstituentOf and Constituents are not read here but in
        // resolveIds, which maps ids through the loader map.
        Element rootElement = DomUtil.getChild(domElement, "Root", true);

        // <root> fields initialized in root parent
        super.Load(rootElement,
                   (mostSpecificElement == null)? domElement : mostSpecificElement,
                   loaderMap);
    }

    /**
     * Saves this subclassed treeNode to a DOM element of a RUF file being
     * built. Writes the ConstituentOf and Constituents attributes into the
     * given element, which subclasses create. Calls Save for superclass.
     *
     * @param  theDocImpl          DOM Document being saved to (can be used to create DOM Elements, etc.)
     * @param  treeElement         DOM Element to save this object in
     * @param  i_level             indentation depth of this element
     * @exception  SavingException The SavingException
     */
    protected void Save(DocumentImpl theDocImpl, Element treeElement, int i_level) throws SavingException
    {
        // optional m_constituentOf
        if(m_constituentOf != null)
        {
            // Ids are joined by single spaces, e.g. nodes a1 and b2 give "a1 b2". An empty vector
            // still writes the attribute, with an empty value.
            String str_idrefs = "";
            for(Enumeration enumerator = m_constituentOf.elements();
                enumerator.hasMoreElements(); )
                str_idrefs += (((RufRoot)enumerator.nextElement()).getIdString() + " ");
            treeElement.setAttribute("ConstituentOf", str_idrefs.trim());
        }

        // optional m_constituents
        if(m_constituents != null)
        {
            String str_idrefs = "";
            for(Enumeration enumerator = m_constituents.elements();
                enumerator.hasMoreElements(); )
                str_idrefs += (((RufRoot)enumerator.nextElement()).getIdString() + " ");
            treeElement.setAttribute("Constituents", str_idrefs.trim());
        }

        // <root> fields saved in parent
        super.Save(theDocImpl, treeElement, i_level + 1);
    }

    /**
     * Check if this structure contains an alternative. Recursively checks
     * to see if any of the constituent nodes are alternatives.
     * @return true if there is an alternative.
     */
    public boolean HasAlternativeConstituents()
    {
        // Direct children are matched by exact class, so a subclass of RufAlternative does not
        // count; otherwise the search descends depth first. The constituents graph must be acyclic
        // or the recursion never ends.
        if(m_constituents == null) return false;
        RufTreeNode aNode;
        Class alternativeClass = null;
        try
        {
            // The class is looked up by name on every call, including each recursive one.
            alternativeClass = Class.forName("com.cymelia.parc.pda.ruf.RufAlternative");
        } catch(ClassNotFoundException e)
        {
            DebugOutput.println("Couldn't class com.cymelia.parc.pda.ruf.RufAlternative" + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
        for(Enumeration enumerator = m_constituents.elements();
            enumerator.hasMoreElements(); )
        {
            aNode = (RufTreeNode)enumerator.nextElement();
            if(aNode.getClass().equals(alternativeClass)) return true;
            else if(aNode.HasAlternativeConstituents()) return true;
        }
        return false; // reached the bottom (i.e. leaf node) w/o finding alt
    }


    //------------------//
    // Accessor methods //
    //--------------------------------------------------//

    /**
     * Returns constituentOf vector.
     *
     * @return constituentOf vector
     */
    public Vector getConstituentOf()
    {
        return m_constituentOf;
    }

    /**
     * Sets constituentOf vector.
     *
     * @param constituentOf ConstituentOf vector
     */
    public void setConstituentOf(Vector constituentOf)
    {
        // Replaces the vector without touching the inverse links on other nodes.
        m_constituentOf = constituentOf;
    }

    /**
     * Adds a node to this node's vector of constituentOf.
     *
     * @param newConstituentOf New constituentOf node
     */
    public void addConstituentOf(RufTreeNode newConstituentOf)
    {
        if(newConstituentOf == null) return;

        // Created lazily; the Has methods treat null and empty alike.
        if(m_constituentOf == null) m_constituentOf = new Vector<RufRoot>(4);
        // Duplicate checks on both sides end the mutual calls: A.addConstituentOf(B) stores B,
        // then B.addConstituent(A) stores A, sees A already lists B, and stops.
        if(! m_constituentOf.contains(newConstituentOf)) // avoid possible cycles
            m_constituentOf.addElement(newConstituentOf);

        // inverse links
        if(! newConstituentOf.HasAConstituent(this))
            newConstituentOf.addConstituent(this);
    }

    /**
     * Returns constituents vector.
     *
     * @return constituents vector
     */
    public synchronized Vector getConstituents()
    {
        // Returns the live vector, which Save and the inverse-link checks read.
        return m_constituents;
    }

    /**
     * Sets constituents vector.
     *
     * @param constituents Constituents vector
     */
    public synchronized void setConstituents(Vector constituents)
    {
        // Replaces the vector without touching the inverse links on other nodes.
        m_constituents = constituents;
    }

    /**
     * Adds a constituent node to this node's vector of constituents.
     *
     * @param constituent The node to add to the vector of constituents
     */
    public synchronized void addConstituent(RufTreeNode constituent)
    {
        if(constituent == null) return;

        if(m_constituents == null) m_constituents = new Vector<RufRoot>(4);
        // Mirror of addConstituentOf; the containment checks here and in HasAConstituentOf keep
        // the two methods from calling each other forever.
        if(! m_constituents.contains(constituent)) // necessary to avoid cycles
            m_constituents.addElement(constituent);

        // inverse links
        if(! constituent.HasAConstituentOf(this))
            constituent.addConstituentOf(this);
    }

    /**
     * Determines if this node's vector of constituents contains anode as an
     * element.
     *
     * @param anode The node to check for containment in the vector of constituents
     * @return True if the node is in the vector of constituents, false otherwise
     */
    public synchronized boolean HasAConstituent(RufTreeNode anode)
    {
        if(m_constituents == null) return false;

        return m_constituents.contains(anode);
    }

    /**
     * Determines if this node's vector of constituents is empty.
     *
     * @return False if constituents is null or is empty, true otherwise
     */
    public synchronized boolean HasAnyConstituents()
    {
        if(m_constituents == null) return false;

	return m_constituents.isEmpty()? false : true;
    }

    /**
     * Determines if this node's vector of constituentof contains anode as an
     * element.
     *
     * @param anode The node to check for containment in the vector of constituentof
     * @return True if the node is in the vector of constituentof, false otherwise
     */
    public synchronized boolean HasAConstituentOf(RufTreeNode anode)
    {
        if(m_constituentOf == null) return false;

        return m_constituentOf.contains(anode);
    }

    /**
     * Determines if this node's vector of constituentof is empty.
     *
     * @return False if constituentof is null or is empty, true otherwise
     */
    public synchronized boolean HasAnyConstituentOf()
    {
        if(m_constituentOf == null) return false;

	return m_constituentOf.isEmpty()? false : true;
    }

    /**
     * Determines is this node is a constituent of a particular class of object.
     *
     * @param  str_classname The class of object to check if this node is a constituent of
     * @return True if this node is a constituent of a node of the class in
     * question, false otherwise
     */
    public synchronized boolean isAConstituentOfA(String str_classname)
    {
        // Only direct parents are checked. isInstance also matches subclasses, unlike the exact
        // match in HasAlternativeConstituents. An unknown class name yields false rather than an
        // exception.
        if(m_constituentOf == null || m_constituentOf.isEmpty()) return false;

	Class theClass;
	try
	{
	    theClass = Class.forName(str_classname);
	} catch(ClassNotFoundException e)
	{
	    return false;
	}

	for(int i=0; i < m_constituentOf.size(); i++)
	    if(theClass.isInstance(m_constituentOf.elementAt(i)))
		return true;

	return false;
    }


    //------------//
    // Attributes //
    //--------------------------------------------------//

    /** m_constituentOf vector. */
    protected Vector m_constituentOf;

    /**
     * m_constituents vector. Containing tree node objects.
     */
    protected Vector m_constituents;

    static final long serialVersionUID = -2592520410797338962L;
}
