package ElnoBex;

/**
 * An ASN.1 value that can write its DER encoding.
 */
abstract class Asn1Element {

	public abstract void encode(DerBuffer output) throws ArchiveException;
}
