package FenvoZa;

/** ResultRecord under the name DeleteRecords uses. */
public class ApiResult extends ResultRecord {
}
