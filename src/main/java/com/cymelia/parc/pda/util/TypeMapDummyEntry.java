package com.cymelia.parc.pda.util;

import java.io.Serializable;

/**
 * Placeholder value put into a TypeMap before a key is removed
 */
class TypeMapDummyEntry implements Serializable
{
}
