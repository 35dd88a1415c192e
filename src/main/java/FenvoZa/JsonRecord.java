/*
 * Stores each name's list of values in a case-insensitive TreeMap, so "Id" and "id" share one
 * entry and a later put replaces the whole list. The getters read from that map and give null or
 * zero for absent names. A separate attributes map is held exactly as it is given.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** One mapped record: for each name (any case) the values found, and the attributes set on it. */
public class JsonRecord {
   private final Map<String, List<String>> values = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
   private HashMap attributes = new HashMap();

   public void put(String name, List<String> list) {
      this.values.put(name, list);
   }

   public String getValue(String name) {
      List<String> list = this.values.get(name);
      return list == null || list.isEmpty() ? null : list.get(0);
   }

   public int getValueCount(String name) {
      List<String> list = this.values.get(name);
      return list == null ? 0 : list.size();
   }

   public String getAt(String name, int index) {
      List<String> list = this.values.get(name);
      // Indexes at or past the end give null, so getAt("tag", 2) on a name with two values returns
      // null.
      return list == null || index >= list.size() ? null : list.get(index);
   }

   public int count(String name) {
      return getValueCount(name);
   }

   public Map<String, String> getMap() {
      return getValues();
   }

   public List<String> getNames() {
      // A new list in the map's case-insensitive sorted order, so changing it leaves the record
      // untouched.
      return new ArrayList<String>(this.values.keySet());
   }

   public void setAttributes(HashMap attributes) {
      this.attributes = attributes;
   }

   public HashMap getAttributes() {
      return this.attributes;
   }

   public String get(String name) {
      return getValue(name);
   }

   /** The first value of each name. */
   public Map<String, String> getValues() {
      // The copy keeps case-insensitive lookup; a name put with an empty list maps to null.
      Map<String, String> out = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
      for (Map.Entry<String, List<String>> e : this.values.entrySet())
         out.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
      return out;
   }

   /** Sets the attributes (the per-record parameters) anew. */
   public void reset(HashMap attributes) {
      setAttributes(attributes);
   }
}
