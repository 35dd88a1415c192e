package FenvoZa;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>This class represents metadata information for items contained within a zip file.</p>
 *
 */
public class ZipEntryHeader
{
    /**
     * The ZIP entry prefix if applicable
     */
    private String prefix = "";

    /**
     * The ZIP entry name.
     */
    private String name;

    /**
     * The entry's description.
     */
    private String description = "";

    /**
     * The AES encryption strength. 0 = No Encryption, 1 = 128 bits, 2 = 192 bits, 3 = 256 bits.
     */
    private int aesStrength = 0;

    /**
     * The entry flags.
     */
    private int flags = 0;

    /**
     * The encryption type for this entry. 0 = none, 1 = strong encryption, 2 = AES.
     */
    private int encryptionType = 0;

    /**
     * The compression method for this entry.
     */
    private int method = 8;

    /**
     * The version needed to extract this entry.
     */
    private int versionNeeded = 4;

    /**
     * The first disk that this entry exists in.
     */
    private int diskStart = 0;

    /**
     * The size, in bytes, of the entry once compressed.
     */
    private long compressedSize = -1;

    /**
     * The uncompressed size, in bytes, of the entry.
     */
    private long uncompressedSize = -1;

    /**
     * The file offset for the zip entry data.
     */
    private long fileOffset = -1;

    /**
     * True if this entry is a zip64 entry, false otherwise.
     */
    private boolean zip64 = false;

    /**
     * True if the entry has a data descriptor giving its size and checksum.
     */
    private boolean hasDataDescriptor = false;

    /**
     * True if this entry uses UTF-8 encoding.
     */
    private boolean utf8 = false;

    /**
     * Bit 4 of the general purpose flags.
     */
    private boolean bit4 = false;

    /**
     * Bit 5 of the general purpose flags.
     */
    private boolean bit5 = false;

    /**
     * The entry's last modification date.
     */
    private long lastModified = 0;

    /**
     * DOS encoded time.
     */
    private int dosTime = 0;

    /**
     * External attributes for this entry.
     */
    private int externalAttributes = -1;

    /**
     * The ZIP version for this entry.
     */
    private int zipVersion = 20;

    /**
     * True if this is a directory, false otherwise.
     */
    private boolean directory = false;

    /**
     * Extra tag/value pair data for this entry.
     */
    private byte[] extra = new byte[0];

    /**
     * Extra tag/value pair data from the local record.
     */
    private byte[] localExtra = null;

    /**
     * Entry comment.
     */
    private String comment = "";

    /** Offset of the local header record. */
    public long localHeaderOffset = -1;

    /**
     * The internal attributes for this entry.
     */
    private int internalAttributes = -1;

    /**
     * The version encoded in the vendor version field of the AES info.
     */
    private int aesVendorVersion = 0;

    /**
     * Binary data read with the header.
     */
    private byte[] dataBuffer = ByteArrays.EMPTY;

    /**
     * Constructor for <code>ZipEntryHeader</code> objects.
     */
    public ZipEntryHeader()
    {
    }

    /**
     * Constructor for <code>ZipEntryHeader</code> objects.
     *
     * @param fileName the name of the new entry.
     */
    public ZipEntryHeader(final String fileName)
    {
        this.name = fileName;
    }

    /**
     * Set whether or not this entry represents a directory.
     *
     * @param directory true if this entry is a directory, false otherwise.
     */
    public void setDirectory(final boolean directory)
    {
        this.directory = directory;
    }

    /**
     * Returns the file name (including the path) for this header entry.
     *
     * @return a String containing the fully qualified file name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name for this zip entry header, including the path.
     *
     * @param name the fully qualified name for this zip entry.
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Returns the method used to compress this entry.
     *
     * @return the integer representing the compression method used.
     */
    public int getMethod()
    {
        return method;
    }

    /**
     * Sets the method used to compress this entry.
     *
     * @param method the integer representing the compression method used.
     */
    public void setMethod(final int method)
    {
        this.method = method;
    }

    /**
     * If this entry is AES encrypted, returns the AES method marker 99. If the entry is not AES encrypted, then the
     * standard {@link ZipEntryHeader#getMethod()} is returned.
     *
     * @return 99 for AES encrypted entries, or the standard compression method otherwise.
     */
    public int getEffectiveMethod()
    {
        // The real compression method stays in method; callers that need it while the entry is AES
        // encrypted must use getMethod.
        return (!isAesEncrypted()) ? method : 99;
    }

    /**
     * Returns the compressed size of this entry.
     *
     * @return the compressed size.
     */
    public long getCompressedSize()
    {
        return compressedSize;
    }

    /**
     * Set the compressed size of this entry.
     *
     * @param compressedSize the compressed size
     */
    public void setCompressedSize(final long compressedSize)
    {
        this.compressedSize = compressedSize;
    }

    /**
     * Returns the uncompressed size of this entry.
     *
     * @return the uncompressed size.
     */
    public long getUncompressedSize()
    {
        return uncompressedSize;
    }

    /**
     * Set the uncompressed size of this entry.
     *
     * @param uncompressedSize the uncompressed size
     */
    public void setUncompressedSize(final long uncompressedSize)
    {
        this.uncompressedSize = uncompressedSize;
    }

    /**
     * Returns the file offset for this entry.
     *
     * @return the offset of the file for this entry.
     */
    public long getFileOffset()
    {
        return fileOffset;
    }

    /**
     * Set the file offset of this entry.
     *
     * @param fileOffset the file offset
     */
    public void setFileOffset(final long fileOffset)
    {
        this.fileOffset = fileOffset;
    }

    /**
     * Returns true if this entry has a data descriptor appended after the file data.
     *
     * @return true if the entry has a data descriptor
     */
    public boolean hasDataDescriptorFlag()
    {
        return hasDataDescriptor;
    }

    /**
     * Set to true if this entry has a data descriptor appended after the file data.
     *
     * @param hasDataDescriptor true if entry has a data descriptor
     */
    public void setDataDescriptor(final boolean hasDataDescriptor)
    {
        this.hasDataDescriptor = hasDataDescriptor;
    }

    /**
     * Returns true if this entry uses AES encryption.
     *
     * @return true if this entry uses AES encryption; false otherwise.
     */
    public boolean isAesEncrypted()
    {
        return (encryptionType == 2);
    }

    /**
     * Returns true if this entry uses AES encryption version 2, which does not store a CRC.
     *
     * @return true if this entry uses AES encryption version 2.
     */
    public boolean isAesVersion2()
    {
        return (encryptionType == 2 && aesVendorVersion == 2);
    }

    /**
     * Set whether the entry is AES encrypted.
     *
     * @param encrypted true if this entry uses AES encryption
     */
    public void setAesEncrypted(final boolean encrypted)
    {
        // Passing false also clears strong encryption, because it resets the type to 0.
        encryptionType = (encrypted ? 2 : 0);
    }

    /**
     * Returns true if this entry is encrypted (either Standard or AES encrypted)
     *
     * @return true if the entry is encrypted
     */
    public boolean isEncrypted()
    {
        return (isAesEncrypted() || isStrongEncrypted());
    }

    /**
     * Returns true if the entry is encrypted using strong encryption.
     *
     * @return true if the entry is encrypted using strong encryption.
     */
    public boolean isStrongEncrypted()
    {
        // Type 1 counts only with a strength of 1 to 3. parseExtraHeader sets type 1 even for
        // unrecognized algorithm ids, and such an entry then reports neither strong nor any
        // encryption.
        return (encryptionType == 1 && (aesStrength == 1 || aesStrength ==
            2 || aesStrength == 3));
    }

    /**
     * Returns the AES strength, if any, used for encrypting this entry. If there isn't a valid AES strength for this
     * entry then 0 is returned.
     *
     * @return 1, 2, or 3, for 128, 192, or 256 bits, or 0 for unencrypted or unrecognized encryption strengths.
     */
    public int getAesStrength()
    {
        return aesStrength;
    }

    /**
     * Sets the value for the external attributes for this entry.
     *
     * @param externalAttributes the external attributes as an integer
     */
    public void setExternalAttributes(final int externalAttributes)
    {
        this.externalAttributes = externalAttributes;
    }

    /**
     * Return the extra data field bytes that will get written to the archive.
     *
     * @return the raw bytes representing the extra data field (if any) for this entry.
     */
    public byte[] getExtra()
    {
        return extra;
    }

    /**
     * Set the extra data field bytes.
     *
     * @param extra the extra data field
     */
    public void setExtra(final byte[] extra)
    {
        this.extra = extra;
    }

    /**
     * Sets the internal attributes for this header entry.
     *
     * @param internalAttributes the integer representing the internal attributes for this entry.
     */
    public void setInternalAttributes(final int internalAttributes)
    {
        this.internalAttributes = internalAttributes;
    }

    /**
     * Returns the offset of the local header record.
     *
     * @return the long representing the offset of the local header record.
     */
    public long getLocalHeaderOffset()
    {
        return localHeaderOffset;
    }

    /**
     * Set the offset of the local header record.
     *
     * @param localHeaderOffset the local header record offset
     */
    public void setLocalHeaderOffset(final long localHeaderOffset)
    {
        this.localHeaderOffset = localHeaderOffset;
        // 4294967294 is 0xFFFFFFFE. Larger offsets cannot be stored in the 32-bit field, because
        // 0xFFFFFFFF is the zip64 marker. zip64 is only ever set here and never cleared by a
        // smaller offset.
        if (this.localHeaderOffset > 4294967294L)
        {
            zip64 = true;
        }
    }

    /**
     * Returns the general purpose bit flags for this zip entry.
     *
     * @return the unsigned short representing the bit flags for this entry.
     */
    public int getFlags()
    {
        return flags;
    }

    /**
     * Sets the value for the general purpose flags for this entry
     *
     * @param flags the general purpose flags
     */
    public void setFlags(final int flags)
    {
        this.flags = flags;
    }

    /**
     * Returns this entry's comment.
     *
     * @return the comment string for this entry.
     */
    public String getComment()
    {
        return comment;
    }

    /**
     * Set the comment associated with this entry.
     *
     * @param comment
     */
    public void setComment(final String comment)
    {
        this.comment = comment;
    }

    /**
     * Set the zip version for this entry. Version is represented as the integer number of tenths of a point (i.e. 1.0
     * version == 10).
     *
     * @param version the zip version identifier
     */
    public void setZipVersion(final int version)
    {
        this.zipVersion = version;
    }

    /**
     * Parse an AES extra data field.
     *
     * @param bytes the event tag/value pair.
     * @exception java.io.IOException an IO error occurred.
     */
    public void parseAesExtraData(final byte[] bytes) throws IOException
    {
        // The payload is exactly 7 bytes: vendor version (2 bytes), vendor id (2), strength (1)
        // and compression method (2).
        if (bytes.length != 7)
        {
            throw new IOException("AES: Unrecognized format for extra data.");
        }
        // [0..1], the AES vendor version, 1 or 2
        aesVendorVersion = ZipBytes.readShort(bytes, 0);
        if (aesVendorVersion != 1 && aesVendorVersion != 2)
        {
            throw new IOException("AES: Unknown specification. [" + aesVendorVersion + "]");
        }
        // [2..3], the vendor id, not used
        ZipBytes.readShort(bytes, 2);

        // [4], the strength
        aesStrength = bytes[4]; // 1 (128), 2 (192) or 3 (256)

        // [5..6], the real compression method
        final int prmethod = ZipBytes.readShort(bytes, 5);
        // This replaces method with the real compression method, while getEffectiveMethod keeps
        // reporting 99 as long as the entry is marked AES.
        this.setMethod(prmethod);
    }

    /**
     * Parse an encryption extra header block into the header object.
     *
     * @param bytes the extra tag/value pair.
     * @throws java.io.IOException an IO error occurred.
     */
    public void parseExtraHeader(final byte[] bytes) throws IOException
    {
        // Reads four 16-bit fields. Only the header id and the algorithm id are used; the other
        // two are read and discarded.
        final int extraId = ZipBytes.readShort(bytes, 0);
        final int algId = ZipBytes.readShort(bytes, 2);
        ZipBytes.readShort(bytes, 4);
        ZipBytes.readShort(bytes, 6);

        // Only header id 2 is handled. Any other id leaves the entry unchanged.
        if (extraId == 2)
        {
            encryptionType = 1;

            // The three recognized algorithm ids map to strengths 1, 2 and 3. Any other id leaves
            // aesStrength as it was.
            switch (algId)
            {
                case 0x660E:
                {
                    aesStrength = 1;
                    break;
                }
                case 0x660F:
                {
                    aesStrength = 2;
                    break;
                }
                case 0x6610:
                {
                    aesStrength = 3;
                    break;
                }
            }
        }
    }

    /**
     * Get the standard MS-DOS format time. (DOS time is the MS-DOS format time of the last time that this file was
     * modified.)
     *
     * @return the MS-DOS time represented as an integer value.
     */
    public int getDosTime()
    {
        // An explicitly set DOS time always wins over lastModified.
        if (dosTime != 0)
        {
            return dosTime;
        }
        final Date dd = new Date(lastModified);
        final Calendar cal = new GregorianCalendar();
        cal.setTime(dd);
        // DOS dates cannot express years before 1980, so 0 is returned, the same value that means
        // "unset" above.
        if (cal.get(Calendar.YEAR) < 1980)
        {
            return 0;
        }
        // The year offset goes in bits 25-31, month 1-12 in 21-24, day in 16-20, hour in 11-15,
        // minute in 5-10 and seconds/2 in 0-4. This uses the default time zone, and a second value
        // of 59 is stored as 29.
        return ((cal.get(Calendar.YEAR) - 1980 & 0x7F) << 25 | (cal.get(Calendar.MONTH) + 1) << 21 |
            cal.get(Calendar.DATE) << 16 | cal.get(Calendar.HOUR_OF_DAY) << 11 | cal.get(Calendar.MINUTE) << 5 |
            cal.get(Calendar.SECOND) >> 1);
    }

    /**
     * Set the standard MS-DOS format time.
     *
     * @param dosTime the DOS time Format
     */
    public void setDosTime(final int dosTime)
    {
        // A nonzero value makes both getDosTime and getLastModified ignore lastModified.
        this.dosTime = dosTime;
    }

    /**
     * This has no visible effect while a nonzero DOS time is set.
     */
    public void setLastModified(final long lastModified)
    {
        this.lastModified = lastModified;
    }

    /**
     * Get the last modified time in java time format.
     *
     * @return the last modified date in java format.
     */
    public long getLastModified()
    {
        // A DOS-derived time has only two-second resolution.
        if (dosTime != 0)
        {
            return dosTimeToMillis(dosTime);
        }
        return lastModified;
    }

    /**
     * Convert MSDOS Format Date to Java Format Date.
     *
     * @return The time value as a long.
     */
    public long dosTimeToMillis(final int dosTime)
    {
        // This reverses getDosTime: a stored 29 gives 58 seconds, and the month is shifted to
        // Calendar's 0-based form. The default time zone is used.
        final int second = 2 * (dosTime & 0x1f);
        final int minute = (dosTime >>> 5) & 0x3f;
        final int hour = (dosTime >>> 11) & 0x1f;
        final int day = (dosTime >>> 16) & 0x1f;
        final int month = ((dosTime >>> 21) & 0xf) - 1;
        final int year = ((dosTime >>> 25) & 0x7f) + 1980;
        final GregorianCalendar cal = new GregorianCalendar(year, month, day, hour, minute, second);
        final Date d = cal.getTime();
        return d.getTime();
    }

    @Override
    public Object clone()
    {
        try
        {
            // Requires a public no-argument constructor on the runtime class, and any failure is
            // rethrown as ProtocolException.
            final ZipEntryHeader copy = (ZipEntryHeader) this.getClass().newInstance();
            copy.prefix = prefix;
            copy.name = name;
            copy.description = description;
            copy.aesStrength = aesStrength;
            copy.flags = flags;
            copy.encryptionType = encryptionType;
            copy.method = method;
            copy.versionNeeded = versionNeeded;
            copy.diskStart = diskStart;
            copy.compressedSize = compressedSize;
            copy.uncompressedSize = uncompressedSize;
            copy.fileOffset = fileOffset;
            copy.zip64 = zip64;
            copy.hasDataDescriptor = hasDataDescriptor;
            copy.utf8 = utf8;
            copy.bit4 = bit4;
            copy.lastModified = lastModified;
            copy.dosTime = dosTime;
            copy.externalAttributes = externalAttributes;
            copy.zipVersion = zipVersion;
            copy.directory = directory;
            // The arrays are shared by reference, so changing the bytes of either copy changes
            // both.
            copy.extra = extra;
            copy.localExtra = localExtra;
            copy.comment = comment;
            copy.localHeaderOffset = localHeaderOffset;
            copy.internalAttributes = internalAttributes;
            copy.aesVendorVersion = aesVendorVersion;

            copy.dataBuffer = dataBuffer;

            return copy;
        }
        catch (final Exception ex)
        {
            throw new ProtocolException(ex);
        }
    }
}
