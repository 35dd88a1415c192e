package FenvoZa;

import java.util.Vector;

/**
 * One TLS extension: a type code plus its encoded body in data. It defaults to type 0 with an
 * empty body.
 */
class TlsExtension
{
    public int type = 0x00;
    public byte[] data = CipherConstants.EMPTY_BYTES;

    public TlsExtension()
    {
    }

    public TlsExtension(int typeParam, byte[] dataParam)
    {
        type = typeParam;
        data = dataParam;
    }

    public TlsExtension(int typeParam, byte[] dataParam, int len)
    {
        type = typeParam;
        writeData(dataParam, len);
    }

    /**
     * Codes not listed here give "Unknown(n)". For example, 0x2a, which setMaxEarlyDataSize uses,
     * gives "Unknown(42)".
     */
    public String getName()
    {
        switch (type)
        {
            case 0x00: return "ServerName";
            case 0x0a: return "SupportedGroups";
            case 0x0d: return "SignatureAlgorithm";
            case 0x10: return "ALPN";
            case 0x17: return "ExtendedMasterSecret";
            case 0x23: return "SessionTicket";
            case 0x29: return "PreSharedKey";
            case 0x2b: return "SupportedVersions";
            case 0x2c: return "Cookie";
            case 0x33: return "KeyShare";
            case 0x39: return "QUICTransportsParameter";
            default: return "Unknown(" + type + ")";
        }
    }

    public int[] getSupportedVersions()
    {
        if (type == 0x2b)
        {
            TlsBuffer payload = new TlsBuffer(data);
            // The first byte is the list length in bytes, and each version takes two. For example,
            // 4 gives 2 versions.
            int[] versions = new int[payload.readUInt8() / 2];
            for (int i = 0; i < versions.length; i++)
            {
                versions[i] = payload.readUInt16() & 0xffff;
            }
            return versions;
        }

        return new int[0];
    }

    public void setSupportedVersions(Vector versions)
    {
        TlsBuffer payload = new TlsBuffer();
        for (int i = 0; i < versions.size(); i++)
        {
            payload.writeUInt16(((Integer) versions.get(i)).intValue());
        }
        // This list form has a one-byte length prefix. setSelectedVersion writes a bare two-byte
        // value, so getSupportedVersions and getSelectedVersion expect different layouts.
        type = 0x2b;
        writeData(payload.toByteArray(), 1);
    }

    public void setSelectedVersion(int version)
    {
        TlsBuffer payload = new TlsBuffer();
        payload.writeUInt16(version);
        type = 0x2b;
        data = payload.toByteArray();
    }

    public int getSelectedVersion()
    {
        if (type == 0x2b)
        {
            // Reads the first two bytes big-endian, so 0x03 0x04 gives 0x0304. Data needs at least
            // two bytes.
            return (data[0] & 0xff) << 8 | data[1] & 0xff;
        }

        return 0;
    }

    public void setAlpnProtocols(String protocols)
    {
        String[] alpns = Bytes.split(protocols, ",");
        TlsBuffer payload = new TlsBuffer();
        for (int i = 0; i < alpns.length; i++)
        {
            // A length has to fit the one-byte prefix, so longer entries are skipped without
            // notice.
            if (alpns[i].length() <= 255)
            {
                payload.writeByte((byte) (alpns[i].length() & 0xff));
                payload.writeBytes(Bytes.toBytes(alpns[i]));
            }
        }
        type = 0x10;
        // Each protocol carries a one-byte length, and the whole list carries a two-byte length.
        writeData(payload.toByteArray(), 2);
    }

    public void setSupportedGroups(Vector groups)
    {
        TlsBuffer payload = new TlsBuffer();
        for (int i = 0; i < groups.size(); i++)
        {
            payload.writeUInt16(((Integer) groups.get(i)).intValue());
        }
        type = 0x0a;
        writeData(payload.toByteArray(), 2);
    }

    public Vector getSupportedGroups()
    {
        Vector groups = new Vector();

        // Skips the two-byte list length, then reads two-byte group codes until the body ends.
        TlsBuffer payload = new TlsBuffer(readData(data, 2));
        while (payload.available() > 0)
        {
            groups.add(payload.readUInt16());
        }

        return groups;
    }

    /**
     * The groups and data vectors are parallel; data needs at least groups.size() entries. Each
     * entry is written as group, two-byte length, then key bytes.
     */
    public void setKeyShares(Vector groups, Vector data)
    {
        TlsBuffer payload = new TlsBuffer();

        for (int i = 0; i < groups.size(); i++)
        {
            payload.writeUInt16(((Integer) groups.get(i)).intValue());
            payload.writeUInt16(((byte[]) data.get(i)).length);
            payload.writeBytes(((byte[]) data.get(i)));
        }

        type = 0x33;
        writeData(payload.toByteArray(), 2);
    }

    /**
     * A single entry with no list prefix, unlike setKeyShares.
     */
    public void setKeyShare(int group, byte[] data)
    {
        TlsBuffer payload = new TlsBuffer();
        payload.writeUInt16(group);
        payload.writeUInt16(data.length);
        if (data.length > 0)
            payload.writeBytes(data);
        type = 0x33;
        this.data = payload.toByteArray();
    }

    public void setCookie(byte[] cookie)
    {
        type = 0x2c;
        writeData(cookie, 2);
    }

    public byte[] getCookie()
    {
        return readData(data, 2);
    }

    public void setServerName(String serverName)
    {
        byte[] domainBytes = Bytes.toAsciiBytes(serverName);
        TlsBuffer buffer = new TlsBuffer();
        // The list length is 1 type byte plus 2 length bytes plus the name. An 11-byte host gives
        // 14.
        buffer.writeUInt16(1 + 2 + domainBytes.length);
        buffer.writeUInt8(0x00); // name type
        buffer.writeUInt16(domainBytes.length);
        buffer.writeBytes(domainBytes);
        type = 0x00;
        data = buffer.toByteArray();
    }

    public void setSignatureAlgorithms(String altNames)
    {
        String[] algList = Bytes.split(altNames, ",", true, false);
        TlsBuffer payload = new TlsBuffer();
        for (int i = 0; i < algList.length; i++)
        {
            payload.writeUInt16(SignatureSchemeCodes.getCode(algList[i]));
        }
        type = 0x0d;
        writeData(payload.toByteArray(), 2);
    }

    public Vector getSignatureAlgorithmList()
    {
        Vector result = new Vector();
        TlsBuffer buffer = new TlsBuffer(data);
        // The list length is in bytes and each algorithm takes two, so 8 gives 4 entries.
        int len = buffer.readUInt16() / 2;
        for (int i = 0; i < len; i++)
        {
            result.add(buffer.readUInt16());
        }
        return result;
    }

    public void setPreSharedKey(int position)
    {
        TlsBuffer payload = new TlsBuffer();
        payload.writeUInt16(position);
        type = 0x29;
        data = payload.toByteArray();
    }

    public int getSelectedIdentity()
    {
        TlsBuffer payload = new TlsBuffer(data);
        return payload.readUInt16();
    }

    public Vector<ChunkBuffer> getKeyShares()
    {
        Vector<ChunkBuffer> result = new Vector();
        TlsBuffer buffer = new TlsBuffer(data);

        // The length is read only to skip it; the loop runs to the end of data.
        int dataLength = buffer.readUInt16();
        while (buffer.available() > 0)
        {
            // Add the key share to the list
            ChunkBuffer chunk = new ChunkBuffer();
            chunk.index = buffer.readUInt16();
            int len = buffer.readUInt16();
            chunk.buffer = buffer.readBytes(len);
            result.add(chunk);
        }

        return result;
    }

    public int getKeyShareGroup()
    {
        TlsBuffer payload = new TlsBuffer(data);
        return payload.readUInt16();
    }

    public ChunkBuffer getKeyShare()
    {
        ChunkBuffer result = new ChunkBuffer();
        TlsBuffer buffer = new TlsBuffer(data);

        result.index = buffer.readUInt16();
        int len = buffer.readUInt16();
        result.buffer = buffer.readBytes(len);

        return result;
    }

    public void setMaxEarlyDataSize(int size)
    {
        TlsBuffer payload = new TlsBuffer();
        // A four-byte value with no length prefix.
        payload.writeInt32(size);
        type = 0x2a;
        this.data = payload.toByteArray();
    }

    /**
     * lenSize 1 or 2 selects the prefix width. Any other value stores the bytes with no prefix.
     */
    private void writeData(byte[] extData, int lenSize)
    {
        TlsBuffer buffer = new TlsBuffer();
        if (lenSize == 1)
        {
            buffer.writeUInt8(extData.length);
        }
        if (lenSize == 2)
        {
            buffer.writeUInt16(extData.length);
        }
        buffer.writeBytes(extData);
        data = buffer.toByteArray();
    }

    private byte[] readData(byte[] buffer, int lenSize)
    {
        TlsBuffer payload = new TlsBuffer(buffer);
        if (lenSize == 1)
        {
            return payload.readBytes(payload.readUInt8());
        }
        if (lenSize == 2)
        {
            return payload.readBytes(payload.readUInt16());
        }
        // A lenSize other than 1 or 2 yields an empty array.
        return CipherConstants.EMPTY_BYTES;
    }

    public String toString()
    {
        return getName();
    }
}
