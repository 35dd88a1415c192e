/*
 * Builds a JSON tree one value at a time and prints it through JsonPathReader. set walks the path
 * segments, reusing or creating a map for each named step and a null-padded list for each [n] step
 * through slot, then stores the typed value with assign. The first segment's name is never used as
 * a key; it stands for the root itself.
 */
package FenvoZa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON text from values set at paths such as "/json/input[0]/id" or "/json[1]/tagType": objects and arrays
 * (0-based indexes) are made as the paths need them.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class JsonDocument {
   private Object root;

   public JsonDocument set(String path, String value, int type) {
      // The leading slash is dropped, so "/json/input[0]/id" splits into json, input[0] and id.
      String[] parts = path.substring(1).split("/");
      Object parent = null;
      Object key = null;
      for (int k = 0; k < parts.length; k++) {
         String name = parts[k];
         int b = name.indexOf('[');
         int idx = b < 0 ? -1 : Integer.parseInt(name.substring(b + 1, name.length() - 1));
         if (b >= 0) name = name.substring(0, b);
         // From the second segment on, the previous slot must hold a map; for input[0] the root
         // map is made and key becomes "input".
         if (k > 0) {
            parent = slot(parent, key, new LinkedHashMap<String, Object>());
            key = name;
         }
         if (idx >= 0) {
            // An index turns the slot into a list padded with nulls up to idx, so json[1] makes
            // the root a two-element list whose first element is null.
            List<Object> list = (List<Object>) slot(parent, key, new ArrayList<Object>());
            while (list.size() <= idx) list.add(null);
            parent = list;
            key = idx;
         }
      }
      assign(parent, key, value(value, type));
      return this;
   }

   /** Output is always compact. */
   public void setFormatted(boolean formatted) {
   }

   public JsonDocument put(String path, String value, int type) {
      return set(path, value, type);
   }

   private Object slot(Object parent, Object key, Object made) {
      Object v = parent == null ? this.root
         : parent instanceof Map ? ((Map) parent).get(key) : ((List) parent).get((Integer) key);
      // An existing node is kept only when it is of the same collection class; anything else in
      // that slot, including a stored value, is replaced.
      if (v != null && v.getClass() == made.getClass()) return v;
      assign(parent, key, made);
      return made;
   }

   private void assign(Object parent, Object key, Object v) {
      if (parent == null) this.root = v;
      else if (parent instanceof Map) ((Map<Object, Object>) parent).put(key, v);
      else ((List<Object>) parent).set((Integer) key, v);
   }

   /** The typed value; text that is not a number (or not JSON, for RAW) stays a string. */
   private static Object value(String value, int type) {
      try {
         if (value == null || type == JsonValueType.STRING || type == JsonValueType.DATE_TIME) return value;
         if (type == JsonValueType.BOOLEAN) return Boolean.valueOf(Settings.parseBoolean(value, false));
         // Any type not checked above, such as NUMBER, goes through BigDecimal of the trimmed
         // text.
         return type == JsonValueType.RAW ? JsonPathReader.read(value) : new BigDecimal(value.trim());
      } catch (HttpException | NumberFormatException e) {
         return value;
      }
   }

   @Override
   public String toString() {
      return JsonPathReader.write(this.root == null ? new LinkedHashMap<String, Object>() : this.root,
         new StringBuilder()).toString();
   }
}
