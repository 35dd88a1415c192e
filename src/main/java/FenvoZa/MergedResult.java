/*
 * Combines two query results into one state and, when that state is Partial, into one table of
 * grouped values. forceNone yields None with nothing merged. A None input yields Partial if
 * partial results are allowed, else None. Otherwise the second state is used, except that a
 * Complete second result after a Partial first one with grouped values gives Partial. Per-row
 * values are not kept: getValues returns null and the attributes table stays empty.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class MergedResult extends QueryResult
{
    private Hashtable<Object,Object> attributes;
    private Hashtable<GroupKey,List<Object>> groupedValues;
    private ResultState state;
   private boolean allowPartial;
   private boolean forceNone;

   MergedResult(QueryResult res1,QueryResult res2,boolean allowPartial,boolean forceNone){
      this.attributes = new Hashtable<>();
      this.groupedValues = new Hashtable<>();
      this.state = ResultState.Complete;
      this.allowPartial = allowPartial ;
      this.forceNone = forceNone;
      merge(res1,res2);
   }

    private void merge(QueryResult r1,QueryResult r2){

      if(forceNone){
         state = ResultState.None;
         return;
      }

      ResultState state1 = r1.getState();
      ResultState state2 = r2.getState();

      state = state2;
      if(state1 == ResultState.None || state2 == ResultState.None){
         // For example, states Complete and None with allowPartial true give Partial, and the
         // groups of both inputs are then merged.
         state = this.allowPartial ? ResultState.Partial : ResultState.None;
      }else
      if(state2 == ResultState.Complete){
         if(state1 == ResultState.Partial) {
            if(r1.getGroupedValues() != null && r1.getGroupedValues().size()>0) {
               state = ResultState.Partial;
            }
         }
      }

      if(state == ResultState.Partial){
         Hashtable<GroupKey,List<Object>> map1 = r1.getGroupedValues();
         Hashtable<GroupKey,List<Object>> map2 = r2.getGroupedValues();
         // Order matters: for a key present in both, the first result's values come before the
         // second's.
         mergeGroups(map1);
         mergeGroups(map2);
      }
    }

   private void mergeGroups(Hashtable<GroupKey,List<Object>> map){
      if(map ==null)
         return;
      for(GroupKey k : map.keySet()){
         List<Object> vals = null;
         if(groupedValues.containsKey(k))
            vals = groupedValues.get(k);
         // A new list is made per key, so appending never changes the lists of the input results.
         if(vals==null)
            vals = new ArrayList();
         List<Object> groupVals = map.get(k);
         if(groupVals!=null) {
            for (Object n : groupVals)
               vals.add(n);
         }
         groupedValues.put(k,vals);
      }

   }

    @Override
    public ResultState getState(){
      return this.state;
    }

   @Override
   public List<Object> getValues(){
      return null;
   }

   @Override
   public Hashtable<GroupKey,List<Object>> getGroupedValues(){
      return this.groupedValues;
    }

   @Override
   public Hashtable<Object,Object> getAttributes(){
	 return this.attributes;
  }

 }
