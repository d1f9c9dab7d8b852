package ElnoBex;

import java.util.Vector;

/**
 * An ASN.1 SET OF or SEQUENCE OF: its tag and its items. createElement() gives an empty item
 * for a decoder to fill.
 */
abstract class Asn1Collection extends Asn1Element {

	protected int tag;
	protected Vector<Asn1Element> items = new Vector<Asn1Element>();

	protected abstract Asn1Element createElement();
}
