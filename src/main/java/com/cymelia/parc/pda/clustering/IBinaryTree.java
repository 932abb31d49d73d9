/*
 * Generic tree-node contract: a parent link, two children and the support atoms.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;

public interface IBinaryTree<E> {
    E getParent();
    E getChild1();
    E getChild2();
    void setParent(E isc);
    
    public DList getSupportAtoms();
    
}
