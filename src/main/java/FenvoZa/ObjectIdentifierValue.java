/*
 * Holds an object identifier as dotted text, decoded from bytes in which each subidentifier is
 * written in base 128, with the high bit marking that more bytes follow.
 */
package FenvoZa;

class ObjectIdentifierValue extends ValueBase {
   String value;
   ObjectIdentifierValue() {
      super();
      this.tag = 6;
   }

   @Override
   public void encode(ValueWriter writer) throws ProtocolException {
      writer.write(this.value, this.tag);
   }

   @Override
   protected void decode() {
      this.value = toDotted(this.decodeIds());
   }

   private int[] decodeIds() throws ProtocolException {
      // Slot 0 is reserved for the first arc, so at most 254 encoded subidentifiers fit.
      int count = 1;
      int offset = 0;
      int[] ids = new int[255];
      if(this.length == 0) {
         throw new ProtocolException(446, "Error decoding.");
      }
      else {
         int remaining = this.length;
         while(remaining > 0) {
            int subId = 0;
            int current;
            do {
               current = this.data[offset++] & 255;
               // A set bit among the top seven would overflow on the next 7-bit shift. For
               // example, bytes 0x81 0x01 give 1*128+1 = 129.
               if((subId & -33554432) != 0) {
                  throw new ProtocolException(446, "Error decoding: subidentifier too long.");
               }

               subId = (subId << 7) + (current & -129);
               --remaining;
            } while((current & 128) != 0);

            if(count == 255) {
               throw new ProtocolException(446, "Error decoding: MaxObjID value (255) has been reached.");
            }

            ids[count++] = subId;
         }

         int[] result = new int[count];
         System.arraycopy(ids, 0, result, 0, count);
         // the first encoded subidentifier holds the first two arcs
         int firstArcs = result[1];
         // The first subidentifier packs two arcs: 84 gives 2.4, 43 gives 1.3, and any value of 80
         // or above keeps the first arc at 2.
         result[0] = Math.min(firstArcs / 40, 2);
         result[1] = firstArcs - 40 * result[0];
         return result;
      }
   }

   private static String toDotted(int[] ids) {
      StringBuffer buffer = new StringBuffer();
      int count = ids.length;

      for(int i = 0; i < count; ++i) {
         // The mask prints each id as an unsigned value.
         buffer.append(4294967295L & ids[i]);
         if(i < count - 1) {
            buffer.append('.');
         }
      }

      return buffer.toString();
   }
}
