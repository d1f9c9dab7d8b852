/*
 * Checks three cryptographic pieces against fixed data: the keyed block cipher against known
 * 8-byte vectors and in a padded two-call run, the stream cipher config against one 64-byte
 * keystream block, and a DER-encoded signer-info set parsed back with Bouncy Castle.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.junit.jupiter.api.Test;

class CryptoPiecesTest {

	/**
	 * Spaces are stripped so grouped hex can be passed; HexFormat throws IllegalArgumentException
	 * on an odd length or a non-hex character.
	 */
	private static byte[] hex(String s) {
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	@Test
	void cast128MatchesRfc2144Vectors() throws Exception {
		byte[] plain = hex("0123456789ABCDEF");
		// The keys are 16, 10 and 5 bytes long (32, 20 and 10 hex digits), and each encrypts the
		// same 8-byte block.
		String[][] vectors = { { "0123456712345678234567893456789A", "238B4FE5847E44B2" },
				{ "01234567123456782345", "EB6A711A2C02271B" }, { "0123456712", "7AC816D16E9B302E" } };
		for (String[] v : vectors) {
			byte[] key = hex(v[0]);
			assertArrayEquals(hex(v[1]), new KeyedBlockCipher(key, null, 1, CipherConfig.PADDING_NONE, 0).transformFinalBlock(plain, 0, 8));
			// A second cipher built with the same key maps each expected ciphertext back to the
			// plaintext.
			assertArrayEquals(plain, new KeyedBlockCipher(key, null, 3, CipherConfig.PADDING_NONE, 0).transformFinalBlock(hex(v[1]), 0, 8));
		}
		// CBC with PKCS #7 padding, fed in pieces
		byte[] key = hex(vectors[0][0]);
		byte[] iv = hex("0011223344556677");
		byte[] text = "twenty-one bytes long".getBytes(StandardCharsets.US_ASCII);
		KeyedBlockCipher enc = new KeyedBlockCipher(key, iv, 2, CipherConfig.PADDING_PKCS7, 0);
		// The 21 bytes go in two calls: the first gets 10 and returns one full 8-byte block,
		// keeping 2; the final call adds 11, so 13 remain and padding brings them to 16, giving 24
		// in all.
		byte[] first = enc.transformBlock(text, 0, 10);
		byte[] rest = enc.transformFinalBlock(text, 10, 11);
		assertEquals(8, first.length);
		assertEquals(24, first.length + rest.length);
		byte[] cipher = new byte[24];
		System.arraycopy(first, 0, cipher, 0, 8);
		System.arraycopy(rest, 0, cipher, 8, 16);
		assertArrayEquals(text, new KeyedBlockCipher(key, iv, 4, CipherConfig.PADDING_PKCS7, 0).transformFinalBlock(cipher, 0, 24));
		// Without padding, a final input of 5 bytes is not a whole block and must raise
		// CryptoException.
		assertThrows(CryptoException.class, () -> new KeyedBlockCipher(key, iv, 1, CipherConfig.PADDING_NONE, 0).transformFinalBlock(text, 0, 5));
	}

	@Test
	void streamCipherMatchesSalsa20Of12RoundsVector() throws Exception {
		// A published Salsa20/12 vector (256-bit key, 8-byte nonce, keystream block 0): the config's
		// 512-bit key and 256-bit IV carry it in their first 32 and 8 bytes.
		byte[] key = java.util.Arrays.copyOf(hex("0F62B5085BAE0154A7FA4DA0F34699EC3F92E5388BDE3184D72A7DD02376C91C"), 64);
		byte[] iv = java.util.Arrays.copyOf(hex("288FF65DC42B92F9"), 32);
		byte[] stream = hex("99DB33AD11CE0CCB3BFDBF8D0C18160452D014CDE989B4C411A559FF7C20A169"
				+ "E6DC9909D816BECEDC4063CE07CEA828F44BF9B6C9A0A0B200E1B52AF41859C5");
		StreamCipherConfig config = new StreamCipherConfig();
		config.setRounds(12);
		config.setLanes(2);
		CipherStream enc = config.createEncryptor(key, iv);
		// The keystream is read by encrypting 64 zero bytes in a 30-byte call and a 34-byte final
		// call, so the cipher must carry its position across calls.
		byte[] got = java.util.Arrays.copyOf(enc.transformBlock(new byte[64], 0, 30), 64);
		System.arraycopy(enc.transformFinalBlock(new byte[64], 30, 34), 0, got, 30, 34);
		assertArrayEquals(stream, got);
		// A fresh decryptor turns the keystream back into the zero bytes.
		assertArrayEquals(new byte[64], config.createDecryptor(key, iv).transformFinalBlock(stream, 0, 64));
		// A round count of 10 and an 8-byte IV are both refused.
		assertThrows(CryptoException.class, () -> config.setRounds(10));
		assertThrows(CryptoException.class, () -> config.setIv(new byte[8]));
	}

	@Test
	void signerInfoSetIsDerSetOfSignerInfo() throws Exception {
		SignerInfo info = new SignerInfo();
		info.issuer = new X500Principal("CN=Test CA, O=Example");
		info.serialNumber = BigInteger.valueOf(4660);
		info.digestAlgorithm = "2.16.840.1.101.3.4.2.1";
		info.signatureAlgorithm = "1.2.840.113549.1.1.1";
		info.signature = new byte[] { 1, 2, 3 };
		SignerInfoSet set = new SignerInfoSet();
		set.items.add(info);
		DerBuffer out = new DerBuffer();
		set.encode(out);

		try (ASN1InputStream in = new ASN1InputStream(out.toByteArray())) {
			ASN1Set parsed = (ASN1Set) in.readObject();
			assertEquals(1, parsed.size());
			ASN1Sequence signer = (ASN1Sequence) parsed.getObjectAt(0);
			// The signer's first element is version 1, its second the issuer-and-serial sequence,
			// and the signature sits as an OCTET STRING at index 4.
			assertEquals(1, ((ASN1Integer) signer.getObjectAt(0)).intValueExact());
			ASN1Sequence sid = (ASN1Sequence) signer.getObjectAt(1);
			assertEquals(BigInteger.valueOf(4660), ((ASN1Integer) sid.getObjectAt(1)).getValue());
			assertArrayEquals(new byte[] { 1, 2, 3 }, ((ASN1OctetString) signer.getObjectAt(4)).getOctets());
			assertNull(in.readObject());
		}
		// A SignerInfoSet added as an item makes encoding fail with ArchiveException code 222.
		set.items.add(new SignerInfoSet());
		assertEquals(222, assertThrows(ArchiveException.class, () -> set.encode(new DerBuffer())).getCode());
	}
}
