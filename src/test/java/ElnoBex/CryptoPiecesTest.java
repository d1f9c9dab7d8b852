package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.junit.jupiter.api.Test;

class CryptoPiecesTest {

	private static byte[] hex(String s) {
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	@Test
	void cast128MatchesRfc2144Vectors() throws Exception {
		byte[] plain = hex("0123456789ABCDEF");
		String[][] vectors = { { "0123456712345678234567893456789A", "238B4FE5847E44B2" },
				{ "01234567123456782345", "EB6A711A2C02271B" }, { "0123456712", "7AC816D16E9B302E" } };
		for (String[] v : vectors) {
			byte[] key = hex(v[0]);
			assertArrayEquals(hex(v[1]), new KeyedBlockCipher(key, null, 1, CipherConfig.PADDING_NONE, 0).transformFinalBlock(plain, 0, 8));
			assertArrayEquals(plain, new KeyedBlockCipher(key, null, 3, CipherConfig.PADDING_NONE, 0).transformFinalBlock(hex(v[1]), 0, 8));
		}
		// CBC with PKCS #7 padding, fed in pieces
		byte[] key = hex(vectors[0][0]);
		byte[] iv = hex("0011223344556677");
		byte[] text = "twenty-one bytes long".getBytes(StandardCharsets.US_ASCII);
		KeyedBlockCipher enc = new KeyedBlockCipher(key, iv, 2, CipherConfig.PADDING_PKCS7, 0);
		byte[] first = enc.transformBlock(text, 0, 10);
		byte[] rest = enc.transformFinalBlock(text, 10, 11);
		assertEquals(8, first.length);
		assertEquals(24, first.length + rest.length);
		byte[] cipher = new byte[24];
		System.arraycopy(first, 0, cipher, 0, 8);
		System.arraycopy(rest, 0, cipher, 8, 16);
		assertArrayEquals(text, new KeyedBlockCipher(key, iv, 4, CipherConfig.PADDING_PKCS7, 0).transformFinalBlock(cipher, 0, 24));
		assertThrows(CryptoException.class, () -> new KeyedBlockCipher(key, iv, 1, CipherConfig.PADDING_NONE, 0).transformFinalBlock(text, 0, 5));
	}

	@Test
	void streamCipherRoundTripsForEachRoundCount() throws Exception {
		byte[] text = new byte[200];
		for (int i = 0; i < text.length; i++) {
			text[i] = (byte) i;
		}
		StreamCipherConfig config = new StreamCipherConfig();
		config.generateKey();
		config.generateIv();
		assertEquals(64, config.getKey().length);
		assertEquals(32, config.getIv().length);
		byte[] previous = null;
		for (int rounds : new int[] { 8, 12, 20 }) {
			config.setRounds(rounds);
			config.setLanes(2);
			CipherStream enc = config.createEncryptor(config.getKey(), config.getIv());
			byte[] c1 = enc.transformBlock(text, 0, 70);
			byte[] c2 = enc.transformFinalBlock(text, 70, 130);
			byte[] cipher = new byte[200];
			System.arraycopy(c1, 0, cipher, 0, 70);
			System.arraycopy(c2, 0, cipher, 70, 130);
			assertFalse(java.util.Arrays.equals(text, cipher));
			assertFalse(java.util.Arrays.equals(previous, cipher));
			previous = cipher;
			assertArrayEquals(text, config.createDecryptor(config.getKey(), config.getIv()).transformFinalBlock(cipher, 0, 200));
		}
		assertThrows(CryptoException.class, () -> config.setRounds(10));
		assertThrows(CryptoException.class, () -> config.setIv(new byte[8]));
	}

	@Test
	void hashContextsAreThreeIndependentDigests() throws Exception {
		HashContexts contexts = new HashContexts();
		byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
		contexts.primary.update(abc, 0, 3);
		contexts.secondary.update(abc, 0, 1);
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), contexts.primary.digest());
		assertArrayEquals(sha.digest(new byte[] { 'a' }), contexts.secondary.digest());
		assertArrayEquals(sha.digest(new byte[0]), contexts.tertiary.digest());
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
			assertEquals(1, ((ASN1Integer) signer.getObjectAt(0)).intValueExact());
			ASN1Sequence sid = (ASN1Sequence) signer.getObjectAt(1);
			assertEquals(BigInteger.valueOf(4660), ((ASN1Integer) sid.getObjectAt(1)).getValue());
			assertArrayEquals(new byte[] { 1, 2, 3 }, ((ASN1OctetString) signer.getObjectAt(4)).getOctets());
			assertNull(in.readObject());
		}
		set.items.add(new SignerInfoSet());
		assertEquals(222, assertThrows(ArchiveException.class, () -> set.encode(new DerBuffer())).getCode());
	}
}
