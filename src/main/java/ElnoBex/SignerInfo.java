package ElnoBex;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * CMS SignerInfo (RFC 5652 section 5.3) identified by issuer and serial number (version 1),
 * without signed or unsigned attributes:
 * SEQUENCE { version, issuerAndSerialNumber, digestAlgorithm, signatureAlgorithm, signature },
 * DER-encoded with Bouncy Castle's ASN.1 classes.
 */
class SignerInfo extends Asn1Element {

	/** Issuer of the signer's certificate. */
	public X500Principal issuer;
	/** Serial number of the signer's certificate. */
	public BigInteger serialNumber;
	/** Object identifier of the digest algorithm, e.g. 2.16.840.1.101.3.4.2.1 (SHA-256). */
	public String digestAlgorithm;
	/** Object identifier of the signature algorithm, e.g. 1.2.840.113549.1.1.1 (RSA). */
	public String signatureAlgorithm;
	public byte[] signature;

	public SignerInfo() {
	}

	@Override
	public void encode(DerBuffer output) throws ArchiveException {
		try {
			DERSequence issuerAndSerial = new DERSequence(new ASN1Encodable[] {
					X500Name.getInstance(issuer.getEncoded()), new ASN1Integer(serialNumber) });
			DERSequence info = new DERSequence(new ASN1Encodable[] {
					new ASN1Integer(1), issuerAndSerial,
					new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestAlgorithm), DERNull.INSTANCE),
					new AlgorithmIdentifier(new ASN1ObjectIdentifier(signatureAlgorithm), DERNull.INSTANCE),
					new DEROctetString(signature) });
			output.write(info.getEncoded(ASN1Encoding.DER));
		} catch (IOException | RuntimeException e) {
			throw new ArchiveException(e);
		}
	}
}
