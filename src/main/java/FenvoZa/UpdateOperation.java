package FenvoZa;

import java.util.HashMap;
import java.util.List;

/**
 * UPDATE on a Marketo table through its update path. Asset tables take one form request of the key and the new
 * values, user-service tables one JSON request; the others a batch {"action":"updateOnly", "input":[key and values]}
 * with the key as lookupField for leads and program members, dedupeBy ("idField" or "dedupeFields") for the others.
 */
public class UpdateOperation extends BulkJobOperation {
    public UpdateOperation(RequestContext request) throws HttpException {
        super(request, true, "UPDATE", true);
    }

    @Override
    public String getOperation() {
        return FieldMetadata.getUpdatePath(describeResult);
    }

    @Override
    protected ResultRecord executeBatch(QueryFilterBuilder filters) throws HttpException {
        if (FieldMetadata.isRestAssetApi(describeResult) || FieldMetadata.isUserServiceApi(describeResult)) {
            HashMap<String, String> values = filters.getFilterMap();
            values.putAll(filters.buildParameters());
            RequestUrl url = jobManager.buildUrl(values);
            if (FieldMetadata.isRestAssetApi(describeResult)) {
                return sendJsonRequest("POST", url.getPath(true), url.getQueryString(true),
                        "application/x-www-form-urlencoded; charset=UTF-8")[0];
            }
            return sendRequest("POST", url.getUrl(true), filters.getUpdateBody().toString())[0];
        }
        HashMap<String, FilterCondition> keys = new HashMap<String, FilterCondition>();
        for (String name : filters.getFilterNames()) {
            keys.put(name, filters.getFilter(name));
        }
        return loadTempTable(filters.getUpdates(), keys);
    }

    @Override
    protected ResultRecord[] processBatch(RequestParams url, BatchMetadata batch, List<String[]> rows,
        HashMap<String, Integer> fixedFields)
        throws HttpException {
        JsonPayloadBuilder body = buildPayload(batch, rows, fixedFields);
        body.set("/json/action", "updateOnly", JsonValueType.STRING);
        if (!Settings.contains(new String[] { "Leads", "ProgramMembers" }, describeResult.getName())) {
            body.set("/json/dedupeBy", findIdField(fieldDescriptors, MarketoHelpers.toSet(batch.keys, true), statement),
                    JsonValueType.STRING);
        } else if (batch.keys.length == 1) {
            body.set("/json/lookupField", batch.fieldNames[Settings.indexOf(batch.columnNames, batch.keys[0])],
                    JsonValueType.STRING);
        }
        return sendRequest("POST", url.toString(), body.toString());
    }
}
