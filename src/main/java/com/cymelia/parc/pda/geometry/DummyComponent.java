package com.cymelia.parc.pda.geometry;

import java.awt.Component;

/**
 * a fake component for use when no component is defined.
 */
class DummyComponent extends Component {
}
