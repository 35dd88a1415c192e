package FenvoZa;

import java.security.PrivateKey;
import java.security.PublicKey;

/** A key pair from a store. */
interface KeyPairSource
{
	PrivateKey getPrivateKey();

	PublicKey getPublicKey();

	/** 1 RSA, 2 DSA, 3 ECC, 4 EdDSA, 0 other. */
	int getKeyType();

	/** The public key, which carries the key's domain parameters. */
	Object getParameters();
}
