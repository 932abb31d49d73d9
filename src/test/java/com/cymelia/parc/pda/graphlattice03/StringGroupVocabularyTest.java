/*
 * Checks that extractWordsFromString splits "Hello, big world" into three words, the last being
 * "world".
 */
package com.cymelia.parc.pda.graphlattice03;

import static org.junit.Assert.*;

import org.junit.Test;

import com.objectspace.jgl.DList;

public class StringGroupVocabularyTest
	{
	@Test public void extractsTheLastWordOfTheText()
		{
		DList words = StringGroupVocabulary.extractWordsFromString("Hello, big world");
		assertEquals(3, words.size());
		assertEquals("world", words.at(2));
		}
	}
