/*
 * Collects groups of columns that ON-criteria equalities make equal across the joined tables of a
 * query. For each table it gathers value-propagation references and links each field with the
 * non-constant fields it is compared to with EQUAL. The links are then consolidated into
 * equivalence sets, logged unless logging is silent, and kept for getPropagation.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class PropagatedCriteria
  extends ArrayList<ReferenceMap>
{
  /**
   * Null rather than an empty collection when nothing was found or propagation is disabled.
   */
  private EquivalenceSets propagation;
  
  public PropagatedCriteria(List<TableReference> tableList, CriteriaSet criteria, FilterBuilder fb, QueryLog log)
    throws Exception
  {
    propagateAll(tableList, criteria, fb, log);
  }
  
  private EquivalenceSets propagateCriteria(TableReference table, CriteriaSet criteria, FilterBuilder fb, EquivalenceSets crit)
    throws Exception
  {
    // Ancestors are processed first, and the table's own lookup then uses the table joined from
    // its parent instead of the table passed in.
    if (table.hasParent())
    {
      TableReference parentTable = table.getParent();
      crit = propagateCriteria(parentTable, criteria, fb, crit);
      table = parentTable.getJoin().getTable();
    }
    ReferenceMap refs = criteria.findReferences(table, -1, ReferenceKind.ValuePropagation, fb);
    if (refs == null) {
      return crit;
    }
    for (FieldRef tableField : refs.keySet())
    {
      if (crit == null) {
        crit = new EquivalenceSets();
      }
      // Linking a field to itself puts it in a set even when no equality references it.
      crit.link(tableField, tableField);
      Iterator it = refs.get(tableField).iterator();
      while (it.hasNext())
      {
        ReferenceGroup group = (ReferenceGroup)it.next();
        Iterator it2 = group.iterator();
        while (it2.hasNext())
        {
          ReferencePair pair = (ReferencePair)it2.next();
          
          FieldRef referencedField = pair.getField();
          // Only EQUAL comparisons with another, non-constant field join sets; for a.x = b.y, b.y
          // is linked with a.x, while a.x = 5 adds nothing.
          if ((!referencedField.isConstant()) && 
            (pair.getOperator().equals(ComparisonOperator.EQUAL)) && 
            (tableField.compareTo(referencedField) != 0)) {
            crit.link(referencedField, tableField);
          }
        }
      }
    }
    return crit;
  }
  
  private void propagateAll(List<TableReference> tableList, CriteriaSet criteria, FilterBuilder fb, QueryLog log)
    throws Exception
  {
    if (OptimizerSettings.disablePropagation) {
      return;
    }
    EquivalenceSets oncriteria = null;
    // The same sets are threaded through every table so links from different tables merge.
    for (TableReference table : tableList) {
      oncriteria = propagateCriteria(table, criteria, fb, oncriteria);
    }
    if (oncriteria != null)
    {
      oncriteria.consolidate();
      if ((!(log instanceof SilentQueryLog)) && (oncriteria.size() > 0))
      {
        StringBuilder msg = new StringBuilder("ON criteria propagation (equal source columns)");
        for (HashSet set : oncriteria)
        {
          StringBuilder buff = new StringBuilder();
          
          boolean comma = false;
          for (FieldRef col : (HashSet<FieldRef>) set)
          {
            if (comma) {
              buff.append(" == ");
            }
            buff.append(col.getTableName()).append(".").append(col.getColumn().getName());
            
            comma = true;
          }
          msg.append("\n").append(buff);
        }
        log.write(LogMessage.text(msg.toString()), LogCategory.COMMENTS);
      }
    }
    if ((oncriteria == null) || (oncriteria.size() == 0)) {
      propagation = null;
    } else {
      propagation = oncriteria;
    }
  }
  
  public EquivalenceSets getPropagation()
  {
    return propagation;
  }
}
