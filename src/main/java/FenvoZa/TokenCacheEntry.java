package FenvoZa;

public class TokenCacheEntry {
   private byte[] tokenBytes;
   private byte[] keyBytes;
   private long createdAt;
   private String tag;
   private long ttlSeconds = 0L;
   private long ageOffset = 0L;
   private byte[] extraBytes = Constants.EMPTY_BYTES;
   private byte[] hashBytes = Constants.EMPTY_BYTES;
   private int flags = 0;

   public TokenCacheEntry(byte[] token, byte[] key) {
      this.tokenBytes = token;
      this.keyBytes = key;
      this.createdAt = System.currentTimeMillis();
   }

   public void update(byte[] token, byte[] key, byte[] hash, long ttl, String newTag) {
      // Also resets the offset, extra bytes and flags to their defaults.
      this.updateFull(token, key, hash, ttl, 0L, Constants.EMPTY_BYTES, newTag, 0);
   }

   public void updateFull(
      byte[] token, byte[] key, byte[] hash, long ttl, long offset, byte[] extra, String newTag, int newFlags
   ) {
      this.tokenBytes = token;
      this.keyBytes = key;
      // Every update restarts the age and validity clock.
      this.createdAt = System.currentTimeMillis();
      this.tag = newTag;
      this.ttlSeconds = ttl;
      this.ageOffset = offset;
      this.extraBytes = extra;
      this.hashBytes = hash;
      this.flags = newFlags;
   }

   public byte[] getTokenBytes() {
      return this.tokenBytes;
   }

   public byte[] getKeyBytes() {
      return this.keyBytes;
   }

   public boolean hasOffset() {
      return this.ageOffset > 0L || this.extraBytes.length > 0;
   }

   public byte[] getHashBytes() {
      return this.hashBytes;
   }

   public byte[] getExtraBytes() {
      return this.extraBytes;
   }

   public long getAge() {
      // ageOffset inflates the reported age but does not shorten validity.
      return System.currentTimeMillis() - this.createdAt + this.ageOffset;
   }

   public int getFlags() {
      return this.flags;
   }

   public void setTag(String value) {
      this.tag = value;
   }

   public boolean matchesTag(String value) {
      // A null value never matches, even when the tag is null.
      return value != null ? value.equals(this.tag) : false;
   }

   public String getKeyString() {
      return toBase64(this.tokenBytes);
   }

   /**
    * With a hash, the entry lives for ttlSeconds. Without one, it lives 36,000,000 ms (10 hours),
    * and only if the token is non-empty.
    */
   public boolean isValid() {
      if (this.hashBytes.length > 0) {
         return System.currentTimeMillis() < this.createdAt + this.ttlSeconds * 1000L;
      } else {
         return this.tokenBytes == null || this.tokenBytes.length == 0 ? false : System.currentTimeMillis() < this.createdAt + 36000000L;
      }
   }

   public boolean isNewerThan(TokenCacheEntry other) {
      if (other == null) {
         // A null other always counts as older.
         return true;
      } else {
         return this.createdAt > other.createdAt;
      }
   }

   public static String toBase64(byte[] data) {
      return Bytes.toAscii(Base64Codec.encode(data, true));
   }

   /**
    * Compares against the token bytes, not the key bytes.
    */
   public boolean matchesKey(byte[] candidate) {
      if (candidate.length != this.tokenBytes.length) {
         return false;
      } else {
         for(int i = 0; i < candidate.length; ++i) {
            if (candidate[i] != this.tokenBytes[i]) {
               return false;
            }
         }

         return true;
      }
   }
}
