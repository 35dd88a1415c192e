/*
 * Callback that receives a Criteria with its CriteriaContext and may throw any exception.
 */
package FenvoZa;

public interface CriteriaListener {

    void fireCriteria(Criteria c, CriteriaContext ctx) throws Exception;
}
