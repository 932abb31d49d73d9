/*
 * Pairs a RufRoot with a DOM element in package-visible fields.
 */
package com.cymelia.parc.pda.ruf;

import org.w3c.dom.Element;

class RufDomPair {
    RufDomPair(RufRoot rufRoot, Element domElement) {
	m_rufRoot = rufRoot;
	m_domElement = domElement;
    }

    RufRoot m_rufRoot;
    Element m_domElement;
}
