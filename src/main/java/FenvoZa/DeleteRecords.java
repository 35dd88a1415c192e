package FenvoZa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DeleteRecords extends BulkJobOperation {
    public DeleteRecords(RequestContext config) throws HttpException {
        super(config, false, "DELETE", true);
    }

    @Override
    public String getOperation() {
        return(FieldMetadata.getDeletePath(describeResult));
    }

    @Override
    protected ResultRecord executeBatch(QueryFilterBuilder filterBuilder) throws HttpException {
        // Asset APIs: the filters build the REST parameters.
        if (FieldMetadata.isRestAssetApi(describeResult)) {
            RequestParams params = jobManager.buildParams(filterBuilder.getFilterMap());

            // Draft records get the "discardDraft.json" path segment, except for emails and
            // landing page content sections.
            if (Settings.isEqual(filterBuilder.getFilterValue("status"), "draft") &&
                !Settings.contains(new String[] { "Emails", "LandingPageContentSection" },
                                    describeResult.getName())) {
                params.insert(-1, "discardDraft.json");
            }

            // The Content-Type header is passed explicitly with this request.
            return(sendJsonRequest("POST", params.toString(), null,
                                   "application/x-www-form-urlencoded; charset=UTF-8")[0]);
        }

        // User service API: send the filter body directly and report a single affected row.
        if (FieldMetadata.isUserServiceApi(describeResult)) {
            HashMap<String, String> args = filterBuilder.getFilterMap();
            RequestParams params = jobManager.buildParams(args);
            RequestBody json = filterBuilder.getFilterBody();
            sendRequest("POST", params.toString(), json.toString());
            ApiResult result = config.create();
            result.put("Success", "true");
            result.put("AffectedRows", "1");
            return(result);
        }

        // Copy every filter into a plain map and pass it on.
        HashMap<String, FilterCondition> filters = new HashMap<String, FilterCondition>();
        for (String filterName : filterBuilder.getFilterNames()) {
            filters.put(filterName, filterBuilder.getFilter(filterName));
        }
        return(loadTempTable(null, filters));
    }

    @Override
    protected ResultRecord[] processBatch(RequestParams params, BatchMetadata batchInfo, List<String[]> lineSet,
                                       HashMap<String, Integer> fieldMap) throws HttpException {
        // Find the key field that identifies the records to delete.
        HashSet<String> uniqueKeys = MarketoHelpers.toSet(batchInfo.keys, false);
        String keyField = findIdField(this.fieldDescriptors, uniqueKeys, statement);

        // Build the bulk payload and delete by the key field.
        RequestBody json = buildPayload(batchInfo, lineSet, fieldMap);
        json.put("/json/deleteBy", keyField, ApiConstants.KEY_FIELD);

        // Static list memberships are deleted with DELETE, everything else with POST.
        String method = "POST";
        if (Settings.isEqual(describeResult.getName(), "StaticListMembership")) {
            method = "DELETE";
        }
        return(sendRequest(method, params.toString(), json.toString()));
    }
}
