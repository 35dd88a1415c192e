/*
 * Triple DES as three single-DES passes; each pass builds an 8-byte key from two ints and runs a
 * new JDK cipher.
 */
package FenvoZa;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES-EDE on one 8-byte block in place; single DES runs on the JDK's DES/ECB/NoPadding.
 */
class DesCore
{
	static void processTriple(byte[] block, int[] k1, int[] k2, int[] k3, boolean decrypt) throws Exception
	{
		// Decryption reverses the key order and each direction: decrypt with k3, encrypt with k2,
		// then decrypt with k1.
		des(block, decrypt ? k3 : k1, !decrypt);
		des(block, k2, decrypt);
		des(block, decrypt ? k1 : k3, !decrypt);
	}

	private static void des(byte[] block, int[] k, boolean encrypt) throws Exception
	{
		byte[] key = new byte[8];
		// Byte i is taken big-endian from word i/4, at bits 31-8*(i&3) downward, so k[0] gives
		// bytes 0-3.
		for (int i = 0; i < 8; i++)
			key[i] = (byte) (k[i >> 2] >>> 24 - 8 * (i & 3));
		Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		c.doFinal(block, 0, 8, block, 0);
	}
}
