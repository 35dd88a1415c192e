package FenvoZa;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Maps a JSON answer to records. Each non-null node at a repeat path ("/json/result", "/json/result/fields"; arrays
 * are walked through) is one record, handed over in document order. A record holds the node's own members by name,
 * and each name-mapped path ("/json/result/idField" to "KeyColumn", "/json/result/dedupeFields[0]"...) read from the
 * record's node or the enclosing node it names; a mapped path under a deeper repeat path fills only that deeper
 * level's records.
 */
public class JsonRecordReader implements PollSettings {
   protected final ArrayList<String> rowPaths = new ArrayList<String>();
   protected Hashtable<String, String> nameMappings = new Hashtable<String, String>();
   protected boolean strict;
   private final JsonSerializer serializer;
   private RecordCallback callback;
   private int found;

   public JsonRecordReader(JsonSerializer serializer) {
      this.serializer = serializer;
   }

   public void setCallback(RecordCallback callback) {
      this.callback = callback;
   }

   /** Records are always handed over one by one as the answer is walked. */
   public void setStreaming(boolean streaming) {
   }

   /** Strict: an answer without any node at the repeat paths is an error. */
   public void setStrict(boolean strict) {
      this.strict = strict;
   }

   public void setNameMappings(Hashtable mappings) {
      // Null gives an empty table, so record always has mappings to iterate.
      this.nameMappings = mappings == null ? new Hashtable<String, String>() : mappings;
   }

   /**
    * A trailing slash is dropped so the path can equal the "/json/..." paths walk builds, which
    * never end in one.
    */
   public void setRepeatPath(String path) {
      this.rowPaths.add(path.endsWith("/") ? path.substring(0, path.length() - 1) : path); // "/json/": the top level
   }

   @Override
   public void readResponse(byte[] body) throws HttpException {
      // found counts the records of this answer only; strict mode tests it once the walk is done.
      this.found = 0;
      // The root is walked at "/json" with an empty scope; each object level then adds one [path,
      // node] pair to it.
      walk("/json", JsonPathReader.read(new String(body, StandardCharsets.UTF_8)), new ArrayList<Object[]>());
      if (this.strict && this.found == 0) {
         throw Messages.formatError("The response has nothing at {0}.", this.rowPaths);
      }
   }

   protected void deliver(JsonRecord record) throws HttpException {
      this.serializer.setCurrentRecord(record);
      // With no callback the record is still set on the serializer, but nothing receives it.
      if (this.callback != null) this.callback.onRecord(this.serializer);
   }

   private void walk(String path, Object node, List<Object[]> scope) throws HttpException {
      // An array keeps its parent's path: each element is walked as if it stood there, so an array
      // at a repeat path gives one record per element.
      if (node instanceof List) {
         for (Object e : (List) node) walk(path, e, scope);
         return;
      }
      // A copy, so the members walked after this one do not see this node in their scope.
      scope = new ArrayList<Object[]>(scope);
      scope.add(new Object[] { path, node });
      int before = this.found;
      if (node instanceof Map) {
         for (Object e : ((Map) node).entrySet()) {
            String p = path + "/" + ((Map.Entry) e).getKey();
            for (String r : this.rowPaths) {
               // Only members on the way to a repeat path are walked; the break keeps a member
               // from being walked once per matching repeat path.
               if (r.equals(p) || r.startsWith(p + "/")) {
                  walk(p, ((Map.Entry) e).getValue(), scope);
                  break;
               }
            }
         }
      }
      // Deeper records are delivered before this check runs, and a null node never makes a record.
      if (this.rowPaths.contains(path) && this.found == before && node != null) {
         // a record of a repeat path is a row when no record of a deeper repeat path in it is one
         this.found++;
         deliver(record(path, node, scope));
      }
   }

   private JsonRecord record(String path, Object node, List<Object[]> scope) {
      JsonRecord rec = new JsonRecord();
      if (node instanceof Map) {
         for (Object e : ((Map) node).entrySet()) {
            List<String> v = new ArrayList<String>();
            // A null member keeps its name with no values; any other value becomes its text.
            if (((Map.Entry) e).getValue() != null) v.add(JsonPathReader.text(((Map.Entry) e).getValue()));
            rec.put(((Map.Entry) e).getKey().toString(), v);
         }
      }
      for (Map.Entry<String, String> m : this.nameMappings.entrySet()) {
         String mapped = m.getKey();
         String level = "";
         // level is the longest repeat path the mapped path equals or lies under, "" when none; ""
         // lets every record take the path, since all paths start with "/". With repeat paths
         // "/json/result" and "/json/result/fields", "/json/result/fields/name" gets level
         // "/json/result/fields", so records at "/json/result" skip it.
         for (String r : this.rowPaths) {
            // a mapped repeat path (a sub-repeat row's) is its records' alone
            if ((mapped.startsWith(r + "/") || mapped.equals(r)) && r.length() > level.length()) level = r;
         }
         if (!path.equals(level) && !path.startsWith(level + "/")) continue;
         // Innermost first: the nearest enclosing node whose path is a prefix of the mapped path
         // supplies the values.
         for (int i = scope.size() - 1; i >= 0; i--) {
            String at = (String) scope.get(i)[0];
            if (mapped.startsWith(at + "/")) {
               // At "/json/result" with "/json/result/idField" mapped, the rest read from that
               // node is "idField".
               List<String> found = collect(scope.get(i)[1], mapped.substring(at.length() + 1));
               // several paths to one name: one that finds values
               if (!found.isEmpty() || rec.getValueCount(m.getValue()) == 0) rec.put(m.getValue(), found);
               break;
            }
         }
      }
      return rec;
   }

   /**
    * The texts of the nodes at a relative path such as "fields/name" or "dedupeFields[0]"; arrays on the way are
    * walked through.
    */
   private static List<String> collect(Object node, String rest) {
      List<Object> nodes = new ArrayList<Object>();
      nodes.add(node);
      for (String seg : rest.split("[/.]")) { // "reasons/code" or "reasons.code"
         int b = seg.indexOf('[');
         String name = b < 0 ? seg : seg.substring(0, b);
         List<Object> next = new ArrayList<Object>();
         for (Object n : nodes) {
            // A list met at any step is walked through, and every element is looked up by the same
            // name.
            for (Object x : n instanceof List ? (List) n : List.of(n)) {
               // A step on a value that is no object finds nothing.
               Object v = x instanceof Map ? ((Map) x).get(name) : null;
               if (b >= 0) {
                  // "dedupeFields[0]" takes the member, then its element 0; an index past the end
                  // finds nothing, and a bracket without a number throws NumberFormatException.
                  int idx = Integer.parseInt(seg.substring(b + 1, seg.length() - 1));
                  v = v instanceof List && idx < ((List) v).size() ? ((List) v).get(idx) : null;
               }
               // Missing members and nulls drop out, so the result can be empty or hold several
               // texts.
               if (v != null) next.add(v);
            }
         }
         nodes = next;
      }
      List<String> texts = new ArrayList<String>();
      for (Object n : nodes) texts.add(JsonPathReader.text(n));
      return texts;
   }
}
