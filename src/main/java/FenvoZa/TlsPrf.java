/*
 * Expands a secret and seed into a requested number of bytes of key material. The three public
 * HMAC variants pick a path from GlobalSettings.fipsMode. When it is set, fipsPrf uses reflection
 * to build a TLS key-derivation calculator from the BouncyCastle FIPS classes, chosen by a type
 * code. Otherwise hmacPrf runs the chained HMAC expansion locally. prfMd5Sha1Legacy has no FIPS
 * path and throws in FIPS mode.
 */
package FenvoZa;

import java.lang.reflect.Method;

/**
 * Pseudo-random functions (PRF) used for TLS key derivation.
 */

public class TlsPrf
{
	public static byte[] hmacSha256Prf(byte[] aSecret, byte[] aSeed, int aSize) throws CryptoException
	{
		// prfType 1 makes fipsPrf use the TLS1_2 parameters with the first TLSPRF enum constant.
		if (GlobalSettings.fipsMode)
			return fipsPrf(aSecret, aSeed, aSize, 1);
		else
			return hmacPrf("hmacsha256", aSecret, aSeed, aSize);
	}

	public static byte[] hmacSha384Prf(byte[] aSecret, byte[] aSeed, int aSize) throws CryptoException
	{
		// prfType 2 makes fipsPrf use TLS1_2 with the second TLSPRF enum constant.
		if (GlobalSettings.fipsMode)
			return fipsPrf(aSecret, aSeed, aSize, 2);
		else
			return hmacPrf("hmacsha384", aSecret, aSeed, aSize);
	}

	public static byte[] hmacMd5Sha1Prf(byte[] aSecret, byte[] aSeed, int aSize) throws CryptoException
	{
		if(GlobalSettings.fipsMode)
			return fipsPrf(aSecret, aSeed, aSize, 0);
		int sLen = aSecret.length;
		// Each half is ceil(n/2) bytes, and the halves overlap on the middle byte when n is odd: a
		// 5-byte secret gives s1 = bytes 0..2 and s2 = bytes 2..4.
		int s1Len = (int) Math.ceil(sLen / 2.0);
		byte[] s1 = new byte[s1Len];
		byte[] s2 = new byte[s1Len];
		System.arraycopy(aSecret, 0, s1, 0, s1Len);
		System.arraycopy(aSecret, sLen - s1Len, s2, 0, s1Len);

		// Both streams are exactly aSize bytes, so the XOR below covers every output byte.
		byte[] md5Data = hmacPrf("hmacmd5", s1, aSeed, aSize);
		byte[] sha1Data = hmacPrf("hmacsha1", s2, aSeed, aSize);

		// XOR the two.
		byte[] masterSecret = new byte[md5Data.length];
		for (int i = 0; i < masterSecret.length; i++)
			masterSecret[i] = (byte) (md5Data[i] ^ sha1Data[i]);

		return masterSecret;
	}

	public static byte[] prfMd5Sha1Legacy(byte[] aSecret, byte[] aSeed, int aSize)throws CryptoException
	{
		if (GlobalSettings.fipsMode)
			throw new ComponentException("FIPS does not support this algorithm.");

		HashAlgorithm Md5 = new HashAlgorithm();
		Md5.init("MD5");
		HashAlgorithm Sha1 = new HashAlgorithm();
		Sha1.init("SHA1");

		byte[] prfData = new byte[aSize];
		byte[] prefix = new byte[100]; // Holds the repeated "A", "BB", "CCC", ... prefix

		// Round k hashes k copies of one byte, starting at 'A' and incremented each round; the
		// 100-byte buffer holds prefixes for up to 100 rounds.
		byte prefixFill = 'A';
		int prefixSize = 1;
		int remaining = prfData.length;
		int offset = 0;
		byte[] hmacHash;
		while (remaining > 0)
		{
			for (int j=0; j<prefixSize; j++)
				prefix[j] = prefixFill;

			Sha1.reset();
			// Each round takes SHA-1 over prefix, secret and seed, then MD5 over secret and that
			// SHA-1 digest; the 16-byte MD5 result is the round's output.
			Sha1.update(prefix, 0, prefixSize, false);
			Sha1.update(aSecret, false);
			Sha1.update(aSeed, true);
			hmacHash = Sha1.getDigest();

			Md5.reset();
			Md5.update(aSecret, false);
			Md5.update(hmacHash, true);
			hmacHash = Md5.getDigest();

			// Example: aSize 48 takes three full rounds (A, BB, CCC) of 16 bytes; aSize 20 takes
			// two, keeping 4 bytes of the second.
			int toCopy = Math.min(hmacHash.length, remaining);
			System.arraycopy(hmacHash, 0, prfData, offset, toCopy);
			remaining -= toCopy;
			offset += toCopy;
			prefixSize++;
			prefixFill++;
		}

		return prfData;
	}


	/**
	 * Gives output of the HMAC function in the form used by the TLS Spec.
	 * A(0) = seed, A(i) = HMAC(secret, A(i-1)),
	 * P_hash(secret, seed) = HMAC(secret, A(1) + seed) +
     *                        HMAC(secret, A(2) + seed) + ...
	 * @param hmacAlgo
	 * @param aSecretData
	 * @param aSeed
	 * @param aSize
	 * @return The HMAC Output for the combination.
	 * @throws CryptoException component error
	 */


     private static byte[] hmacPrf(String hmacAlgo, byte[] aSecretData, byte[] aSeed, int aSize)throws CryptoException
	 {
        HashAlgorithm hmac = new HashAlgorithm();
        hmac.initHmac(hmacAlgo, aSecretData);

        // Align to the block-size of the hmac.
        byte[] prfData = new byte[aSize];
        // aTemp starts as the seed, A(0), and each round replaces it with the next A(i).
        byte[] aTemp = aSeed;
        int hmacSize = hmac.getHmacSize();
        // aTemp2 holds A(i) followed by the seed; the seed part is copied once and only the first
        // hmacSize bytes change each round.
        byte[] aTemp2 = new byte[hmacSize + aSeed.length];
        System.arraycopy(aSeed, 0, aTemp2, hmacSize, aSeed.length);
        int remaining = prfData.length;
        int offset = 0;
        byte[] hmacHash;
        while (remaining > 0)
        {
        	hmac.reset();
            hmac.updateHmac(aTemp, true);
            aTemp = hmac.getHmacResult().clone();
            System.arraycopy(aTemp, 0, aTemp2, 0, aTemp.length);

            hmac.reset();
            hmac.updateHmac(aTemp2, true);
            hmacHash = hmac.getHmacResult().clone();
            // The last round is cut short: with a 32-byte HMAC and aSize 48, round one gives 32
            // bytes and round two 16. aSize 0 returns an empty array without hashing.
            int toCopy = Math.min(hmacHash.length, remaining);
            System.arraycopy(hmacHash, 0, prfData, offset, toCopy);
            offset += toCopy;
            remaining -= toCopy;
        }

        return prfData;
	 }


     private static byte[] fipsPrf(byte[] aSecretData, byte[] aSeed, int aSize, int prfType) throws CryptoException
     {
    	byte[] prfData = new byte[aSize];
    	try
    	{
    		// Every class and method is looked up by name at runtime, so a missing class or a
    		// failed call ends in the catch below.
    		Class<?> _TLSOperatorFactory = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSOperatorFactory");
    		Object fipsOperFactory = _TLSOperatorFactory.getConstructor().newInstance();
    		Class<?> _FipsKDF = Class.forName("org.bouncycastle.crypto.fips.FipsKDF");
    		Class<?> _TLSParameters = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParameters");
    		Method m_createKDFCalculator = _TLSOperatorFactory.getDeclaredMethod("createKDFCalculator", _TLSParameters);

    		Object fipsTLSParameters = new Object();
    		final Method m_TLSParm_using;
    		// prfType 0 uses the TLS1_0 parameters, and 1 or 2 use TLS1_2 with the first or second
    		// TLSPRF constant. Any other value leaves fipsTLSParameters a plain Object, so the
    		// using call fails and a CryptoException results.
    		if (prfType == 0)
    		{
    			// TLS 1.0
    			fipsTLSParameters = _FipsKDF.getDeclaredField("TLS1_0").get(null);
    			Class<?> _TLSParametersBuilder = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParametersBuilder");
        		m_TLSParm_using = _TLSParametersBuilder.getMethod("using", byte[].class, String.class, byte[][].class);
    		}
    		else
    		{
    			// TLS 1.2
    			Object fipsTLS1_2 = _FipsKDF.getDeclaredField("TLS1_2").get(null);
    			Class<?> _TLSPRF = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSPRF");
    			Object[] prfs = _TLSPRF.getEnumConstants();
    			Class<?> _TLSParmeterWithPRFBuilder = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParametersWithPRFBuilder");
    			Method m_prf = _TLSParmeterWithPRFBuilder.getMethod("withPRF", _TLSPRF);
    			m_TLSParm_using = _TLSParmeterWithPRFBuilder.getMethod("using", byte[].class, String.class, byte[][].class);

    			if (prfType == 1)
    			{
    				fipsTLSParameters = m_prf.invoke(fipsTLS1_2, prfs[0]);
    			}
    			else if (prfType == 2)
    			{
    				fipsTLSParameters = m_prf.invoke(fipsTLS1_2, prfs[1]);
    			}
    		}
    		// build parameter to the KDF Calculator
    		fipsTLSParameters = m_TLSParm_using.invoke(fipsTLSParameters, aSecretData, "", new byte[][]{aSeed});

    		Object fipsTLSCalc = m_createKDFCalculator.invoke(fipsOperFactory, fipsTLSParameters);

    		Class<?> _KDFCalculator = Class.forName("org.bouncycastle.crypto.KDFCalculator");
    		Method m_generateBytes = _KDFCalculator.getMethod("generateBytes", byte[].class);
    		// generateBytes fills prfData in place, which is why the array allocated before the
    		// try is what gets returned.
    		m_generateBytes.invoke(fipsTLSCalc, new Object[]{prfData});
    		return prfData;
    	}
    	catch(Exception e)
    	{
    		// Only the message of the caught exception is carried into the CryptoException.
    		throw new CryptoException(e.getMessage());
    	}
     }
}
