package FenvoZa;

/**
 * Getters call verifyDecoded so that a packet read from input is decoded before any field is
 * returned. Setters mark the packet dirty only when a value actually changes.
 */
public class PgpSymmetricSessionKeyPacket extends PgpPacket
{
	// Symmetric-Key Encrypted Session Key packet (tag 3), versions 4, 5 and 6.

	// 1 octet version (4 by default)
	private int version;
	// 1 octet symmetric cipher algorithm
	private byte symmetricAlgorithm;
	// 1 octet AEAD algorithm (versions 5 and 6)
	private byte aeadAlgorithm;
	// string-to-key specifier
	private StringToKey s2k = new StringToKey();
	// Encrypted session key (encrypted with the string-to-key object)
	private PacketBuffer encryptedSessionKey = new PacketBuffer();
	// AEAD tag
	private PacketBuffer aeadTag = new PacketBuffer();
	// AEAD nonce
	private PacketBuffer aeadNonce = new PacketBuffer();

	public PgpSymmetricSessionKeyPacket()
	{
		setTagTypeID(3);
		version = 4;
		symmetricAlgorithm = 3;
		aeadAlgorithm = 0;
	}

	public int getVersion()
	{
		verifyDecoded();
		return version;
	}

	public void setVersion(int version)
	{
		if(this.version != version)
		{
			this.version = version;
			setDirty();
		}
	}

	public byte getSymmetricAlgorithm()
	{
		verifyDecoded();
		return symmetricAlgorithm;
	}

	public void setSymmetricAlgorithm(byte algorithm)
	{
		if(symmetricAlgorithm != algorithm)
		{
			symmetricAlgorithm = algorithm;
			setDirty();
		}
	}

	public StringToKey getS2k()
	{
		verifyDecoded();
		return s2k;
	}

	public byte[] getEncryptedSessionKey()
	{
		verifyDecoded();
		return encryptedSessionKey.getBuffer();
	}

	public int getEncryptedSessionKeyLength()
	{
		verifyDecoded();
		return encryptedSessionKey.length();
	}

	public int getAeadAlgorithm()
	{
		verifyDecoded();
		return aeadAlgorithm;
	}

	public void setAeadAlgorithm(byte algorithm)
	{
		if(aeadAlgorithm != algorithm)
		{
			aeadAlgorithm = algorithm;
			// Any nonzero AEAD algorithm forces version 6. Setting it back to 0 does not restore
			// the earlier version.
			if(aeadAlgorithm != 0)
				version = 6;
			setDirty();
		}
	}

	/**
	 * Decrypts the session key. For a version 6 packet without an encrypted session key,
	 * the key derived from the password is encrypted into this packet instead.
	 * 
	 * @param passwd
	 *            the password to use for decrypting the session key
	 * @param sessionKey
	 *            the session key (the output parameter) to be filled by this method call. Note: The symmetric algorithm ID member is not altered if version 6 (AEAD session key). The caller must set this ID directly.
	 * @throws ProtocolException
	 *            if the session key cannot be processed
	 */

	public void decryptSessionKey(String passwd, Packet sessionKey) throws ProtocolException
	{
		try
		{
			StringToKey s2k = this.getS2k();
			// Get the password key to decrypt the session key. Symmetric algorithm represents session key algorithm.
			s2k.deriveKey(sessionKey, passwd, CryptoUtil.getKeySizeBits(symmetricAlgorithm));

			// Decode the sessionKey.
			if(getEncryptedSessionKey() != null && getEncryptedSessionKeyLength() > 0)
			{
				// The IV is all zeros, one block long, for example 16 bytes for a 128-bit block.
				// The first decrypted octet replaces symmetricAlgorithm with the session key's
				// algorithm, and the remaining octets are the key. When no encrypted key is
				// present, the derived password key is itself the session key.
				if(version == 4)
				{
					// Decrypt with the symmetric algorithm and the password key.
					byte[] decryptedData = CryptoUtil.createCipher(symmetricAlgorithm, sessionKey.getBytes(),
							new byte[CryptoUtil.getBlockSizeBits(symmetricAlgorithm) / 8], true, 4, 1).transform(this.getEncryptedSessionKey(), 0, this.getEncryptedSessionKeyLength(), true);
					// Get the session key algorithm.
					symmetricAlgorithm = decryptedData[0];
					// Save the session key.
					sessionKey.setBytes(StringUtil.copyRange(decryptedData, 1, decryptedData.length - 1));
				}
				else if(version == 6)
				{
					byte[] s2kParamsForHKDF = this.buildS2kHeader();
					// The key-encryption key is as long as the cipher key, for example 32 bytes
					// for a 256-bit cipher.
					byte[] kek = CryptoUtil.deriveKek(3, s2kParamsForHKDF, CipherConstants.HKDF_HASH, sessionKey.getBytes(), CryptoUtil.getKeySizeBits(symmetricAlgorithm) / 8);

					AeadEngine engine = CryptoUtil.createAead(symmetricAlgorithm, aeadAlgorithm, kek, aeadNonce.getBuffer(), s2kParamsForHKDF, CryptoUtil.getAeadTagLength(aeadAlgorithm), true);
					// Decrypt the encrypted session key followed by its tag.
					sessionKey.clear();
					Packet data = new Packet();
					// The engine expects the tag appended to the ciphertext, so the two are joined
					// before decryption.
					data.append(getEncryptedSessionKey(), getEncryptedSessionKeyLength());
					data.append(aeadTag.getBuffer(), aeadTag.length());
					// Save the session key.
					sessionKey.setBytes(engine.decrypt(data.getBytes(), 0, data.length(), true));
				}
				else
				{
					// Version 5 packets decode, but they are rejected here when they carry an
					// encrypted key. The catch below turns this and every other failure into code
					// 130.
					throw new ProtocolException(108, "Unsupport version of Session key Packet.");
				}
			}
			else if(aeadAlgorithm != 0 && version == 6)
			{
				int tagSize = CryptoUtil.getAeadTagLength(aeadAlgorithm);
				int nonceSize = CryptoUtil.getAeadNonceLength(aeadAlgorithm);
				// A fresh random nonce is drawn for each encryption. It must be stored with the
				// packet for decryption to work.
				CryptoUtil.fillRandom(this.aeadNonce, nonceSize);

				byte[] s2kParamsForHKDF = this.buildS2kHeader();
				byte[] kek = CryptoUtil.deriveKek(3, s2kParamsForHKDF, CipherConstants.HKDF_HASH, sessionKey.getBytes(), CryptoUtil.getKeySizeBits(symmetricAlgorithm) / 8);

				AeadEngine engine = CryptoUtil.createAead(symmetricAlgorithm, aeadAlgorithm, kek, aeadNonce.getBuffer(), s2kParamsForHKDF, tagSize, false);
				byte[] encrypted = engine.encrypt(sessionKey.getBytes(), 0, sessionKey.length(), true);
				// The engine's output ends with the tag. A 32-byte key with a 16-byte tag gives 48
				// bytes: the first 32 are stored as the key and the last 16 as the tag.
				this.encryptedSessionKey.setBytes(StringUtil.copyRange(encrypted, 0, encrypted.length - tagSize));
				aeadTag.setBytes(StringUtil.copyRange(encrypted, encrypted.length - tagSize, tagSize));
				setDirty();
			}
		}
		catch(Exception e)
		{
			throw new ProtocolException(e, 130, CryptoUtil.getErrorMessage(130));
		}
	}

	@Override
	protected void encodeBody(PacketBuffer out) throws ProtocolException
	{
		if(version == 4)
		{
			// 1 octet version number.
			writeNumber(out, version, 1);
			// 1 octet symmetric algorithm.
			writeNumber(out, symmetricAlgorithm & 0xFF, 1);
			// string-to-key specifier.
			writeS2k(out, s2k);
			// encrypted session key (Optional, and encrypted with the string-to-key object) .
			if(encryptedSessionKey.length() >= 0)
			{
				out.append(encryptedSessionKey.getBuffer(), encryptedSessionKey.length());
			}
		}
		else
		{
			// 1 octet version number.
			writeNumber(out, version, 1);
			PacketBuffer s2kBuffer = new PacketBuffer();
			writeS2k(s2kBuffer, s2k);
			// 1 octet count of the cipher algorithm octet, AEAD algorithm octet, S2K length octet, S2K specifier and nonce.
			int s2kSize = s2kBuffer.length();
			// A 10-octet S2K and a 16-octet nonce give a count of 29.
			writeNumber(out, 3 + s2kSize + aeadNonce.length(), 1);

			// 1 octet symmetric algorithm.
			writeNumber(out, symmetricAlgorithm, 1);
			// 1 octet AEAD algorithm.
			writeNumber(out, aeadAlgorithm, 1);
			// 1 octet length of the S2K specifier.
			writeNumber(out, s2kSize, 1);
			// string-to-key specifier.
			out.append(s2kBuffer.getBuffer(), s2kBuffer.length());
			
			out.append(aeadNonce.getBuffer(), aeadNonce.length());
			out.append(encryptedSessionKey.getBuffer(), encryptedSessionKey.length());
			out.append(aeadTag.getBuffer(), aeadTag.length());
		}
	}

	@Override
	protected void decodeBody() throws ProtocolException
	{
		// 1 octet version number.
		version = readNumber(1);
		// Versions 5 and 6 share one layout. Any other version is rejected.
		if(version == 4)
		{
			// 1 octet symmetric algorithm.
			symmetricAlgorithm = (byte) readNumber(1);
			// string-to-key specifier.
			readS2k(s2k);
			// encrypted session key (Optional, and encrypted with the string-to-key object) .
			encryptedSessionKey.clear();
			readBytes(encryptedSessionKey, -1);
		}
		else if(version == 5 || version == 6)
		{
			// 1 octet count of the cipher algorithm octet, AEAD algorithm octet, S2K length octet, S2K specifier and nonce.
			int s2kSize = readNumber(1);
			// 1 octet symmetric algorithm.
			symmetricAlgorithm = (byte) readNumber(1);
			// 1 octet AEAD algorithm.
			aeadAlgorithm = (byte) readNumber(1);
			// Only AEAD algorithm ids 2 and 3 are accepted.
			if(aeadAlgorithm != 2 && aeadAlgorithm != 3)
			{
				String errMsg = "Do not support AEAD Algorithm ID " + aeadAlgorithm;
				throw new ProtocolException(108, errMsg);
			}
			// 1 octet length of the S2K specifier.
			int s2kLength = readNumber(1);
			// string-to-key specifier.
			readS2k(s2k);
			
			// Nonce
			int nonceLen = s2kSize - 3 - s2kLength;
			aeadNonce.clear();
			readBytes(aeadNonce, nonceLen);
			PacketBuffer rest = new PacketBuffer();
			readBytes(rest, -1);
			// The rest is the encrypted session key followed by the AEAD tag.
			int encryptedSessionKeyLen = rest.length() - CryptoUtil.getAeadTagLength(aeadAlgorithm);
			encryptedSessionKey.setBytes(rest.getBuffer(), encryptedSessionKeyLen);
			aeadTag.setBytes(rest.copyFrom(encryptedSessionKeyLen));
		}
		else
		{
			PacketBuffer text = new PacketBuffer();
			text.setText("Do not support version ");
			text.append(version);
			text.append(" symmetric key encrypted session key packet.");
			throw new ProtocolException(108, text.getText());
		}
	}

	/**
	 * Builds the packet type ID octet, the version, the symmetric algorithm octet and the AEAD algorithm octet,
	 * used as associated data and as key derivation input.
	 */
	private byte[] buildS2kHeader()
	{
		// These four octets are both the HKDF input and the AEAD associated data, so encryption
		// and decryption must build them from identical fields. Tag 3 gives 0xC3 as the first
		// octet.
		byte[] s2kParamsForHKDF = new byte[4];
		s2kParamsForHKDF[0] = (byte) (0xC0 | getTagTypeID());
		s2kParamsForHKDF[1] = (byte) version;
		s2kParamsForHKDF[2] = symmetricAlgorithm;
		s2kParamsForHKDF[3] = aeadAlgorithm;
		return s2kParamsForHKDF;
	}

	@Override
	public String toString()
	{
		super.toString();
		// getVersion triggers decoding before any fields are printed.
		int version = this.getVersion();
		text.append("\r\n\tVersion: ");
		text.append(version);
		text.append("\r\n\tSymmetric Algorithm: ");
		text.append(CryptoUtil.getSymmetricAlgorithmName(this.getSymmetricAlgorithm()));
		text.append("\r\n\tS2K: ");
		text.append(s2k.toString());
		text.append("\r\n\tEncrypted Session Key: ");
		CryptoUtil.appendHex(this.getEncryptedSessionKey(), this.getEncryptedSessionKeyLength(), text);
		if(version > 4)
		{
			text.append("\r\n\tAEAD algorithm: ");
			text.append(CryptoUtil.getAeadAlgorithmName(this.getAeadAlgorithm()));
			text.append("\r\n\tAEAD Nonce: ");
			CryptoUtil.appendHex(aeadNonce.getBuffer(), aeadNonce.length(), text);
			text.append("\r\n\tAEAD Tag: ");
			CryptoUtil.appendHex(aeadTag.getBuffer(), aeadTag.length(), text);
		}
		return text.getText();
	}
}
