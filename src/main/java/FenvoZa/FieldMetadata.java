/*
 * Reads table and column metadata stored as string properties, mostly under the "other:" prefix,
 * and turns them into typed answers with defaults. Every property read goes through getRawOther,
 * which yields null when the holder itself is null. Table-level helpers classify a table by its
 * internal table type and API kind and give its REST paths. Custom-object tables build their paths
 * from the internal name instead of stored values. Column-level helpers answer filter names,
 * operators, XPaths, sizes and insert/update permissions, with forBulk switching to the "bulk-"
 * prefixed keys.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.HashSet;

public class FieldMetadata
{

    /**
     * A null holder gives null, just as an absent key does, so the helpers built on this see both
     * cases alike.
     */
    private static String getRawOther(Attributes a, String key)
    {
        if(a == null)
            return null;
        return a.getProperty(key);
    }

    /**
     * A flag counts as set only when TextUtil.toBoolean reads its value as true; an absent value
     * means false.
     */
    private static boolean hasFlag(Attributes a, String key)
    {
        return TextUtil.toBoolean(getRawOther(a, key), false);
    }

    public static String getInternalName(Attributes a, String defaultValue)
    {
        return TextUtil.orDefault(getRawOther(a, "other:internalname"), defaultValue);
    }

    /**
     * Unlike getInternalName, this falls back to the default with its first character upper-cased,
     * e.g. "leadId" becomes "LeadId". An empty or null default yields null, which also keeps
     * substring from failing.
     */
    public static String getInternalNameOrDefault(Attributes a, String defaultValue)
    {
        String name = TextUtil.orDefault(getRawOther(a, "other:internalname"), null);
        if(name == null)
        {
            if(TextUtil.isEmpty(defaultValue))
                return null;
            // Capitalize the first character of the default.
            name = defaultValue.substring(0, 1);
            name = (TextUtil.toUpperCase(name) + defaultValue.substring(1));
            return name;
        }
        return name;
    }

    public static String getXPath(Attributes a, String defaultValue, String rootNode)
    {
        return resolveXPath(a, defaultValue, rootNode, TextUtil.orDefault(getRawOther(a, "other:xPath"), null));
    }

    /**
     * A non-empty value starting with '/' is absolute and returned as is, and any other value is
     * appended to rootNode. Without a value, the capitalized internal name is appended: rootNode
     * "/json/result/" with default "email" gives "/json/result/Email".
     */
    private static String resolveXPath(Attributes a, String defaultValue, String rootNode, String value)
    {
        if(!TextUtil.isEmpty(value))
        {
            if(value.charAt(0) == '/')
                return value;
            else
                return rootNode + value;
        }
        return rootNode + getInternalNameOrDefault(a, defaultValue);
    }

    /**
     * forBulk picks the "bulk-" key, so bulk requests can use a different filter name than
     * ordinary ones; the LTE, GTE and operator lookups follow the same rule.
     */
    public static String getFilterName(Attributes a, boolean forBulk)
    {
        return TextUtil.orDefault(getRawOther(a, forBulk ? "other:bulk-filterName" : "other:filtername"), null);
    }

    /**
     * An empty filterXPath is turned into null, so callers test only for null.
     */
    public static String getFilterXPath(Attributes a)
    {
        String filterpath = getRawOther(a, "other:filterXPath");
        if(!TextUtil.isEmpty(filterpath))
            return filterpath;
        return null;
    }

    public static String getRequestXPath(Attributes a)
    {
        return getRawOther(a, "other:requestXPath");
    }

    /**
     * Tables with no other:api value count as "rest", so isRestApi is true for them.
     */
    public static String getApi(ObjectDescriptor schema)
    {
        return TextUtil.orDefault(getRawOther(schema, "other:api"), "rest");
    }

    public static boolean isRestApi(ObjectDescriptor schema)
    {
        return TextUtil.equalsIgnoreCase(getApi(schema), "rest");
    }

    public static boolean isRestAssetApi(ObjectDescriptor schema)
    {
        return TextUtil.equalsIgnoreCase(getApi(schema), "rest/asset");
    }

    public static boolean isUserServiceApi(ObjectDescriptor schema)
    {
        return TextUtil.equalsIgnoreCase(getApi(schema), "userservice/management");
    }

    /**
     * Custom-object tables ignore other:meta; an internal name "car_c" gives
     * "customobjects/car_c/describe.json".
     */
    public static String getMetaPath(ObjectDescriptor schema)
    {
        if(isCustomObjectsTable(schema))
            return (new StringBuilder()).append("customobjects/").append(getInternalName(schema, null)).append("/describe.json").toString();
        else
            return getRawOther(schema, "other:meta");
    }

    public static ArrayList<String> getRepeatXPaths(Attributes a)
    {
        // The value is a comma-separated list; with no value it is the single path "/json/result".
        return TextUtil.toList(TextUtil.split(TextUtil.orDefault(getRawOther(a, "other:repeatXPaths"), "/json/result"), true, ","));
    }

    public static ArrayList<String> getSubRepeatXPaths(Attributes a)
    {
        // An absent value gives an empty list rather than null.
        String s = getRawOther(a, "other:subRepeatXPaths");
        if(s == null)
            return new ArrayList<>();
        else
            return TextUtil.toList(TextUtil.split(s, true, ","));
    }

    public static boolean hasTypeValuesFilterInterface(ObjectDescriptor schema)
    {
        return hasFlag(schema, "other:typeValuesFilterInterface");
    }

    public static String getActivityId(ObjectDescriptor schema)
    {
        return TextUtil.orDefault(getRawOther(schema, "other:activityId"), null);
    }

    public static String getInternalTableType(ObjectDescriptor schema)
    {
        return getRawOther(schema, "other:internalTableType");
    }

    public static boolean isActivitiesTable(ObjectDescriptor schema)
    {
        return TextUtil.equalsIgnoreCase(getInternalTableType(schema), "activities");
    }

    /** Activity tables carry their attributes as name/value pairs mapped to columns. */
    public static boolean usesAttributeMapping(ObjectDescriptor schema)
    {
        return isActivitiesTable(schema);
    }

    /**
     * Missing or non-numeric ids parse to -1, so only ids of 100000 and above count as large.
     */
    public static boolean isLargeActivityId(ObjectDescriptor schema)
    {
        return TextUtil.toInt(getRawOther(schema, "other:activityId"), -1) >= 100000;
    }

    public static boolean isLeadChangesTable(ObjectDescriptor schema)
    {
        return TextUtil.equalsIgnoreCase(getInternalTableType(schema), "leadchanges");
    }

    public static boolean isCustomObjectsTable(ObjectDescriptor schema)
    {
        return TextUtil.equalsIgnoreCase(getInternalTableType(schema), "customobjects");
    }

    public static String getJsonFilterName(FieldDef c)
    {
        return getRawOther(c, "other:jsonFilterName");
    }

    public static HashSet<String> getExcludedColumns(ObjectDescriptor schema)
    {
        // Column names are upper-cased before going into the set, so lookups must use upper-cased
        // names.
        return MarketoHelpers.toSet(TextUtil.tokenize(TextUtil.toUpperCase(getRawOther(schema, "other:excludedCols")), ","), true);
    }

    public static String getFileName(ObjectDescriptor schema)
    {
        return getRawOther(schema, "rsb:filename");
    }

    /**
     * The flag is honoured both with and without the "other:" prefix.
     */
    public static boolean isPseudoColumn(FieldDef c)
    {
        return hasFlag(c, "IsPseudoColumn") || hasFlag(c, "other:IsPseudoColumn");
    }

    public static boolean isMirrorField(FieldDef c)
    {
        return hasFlag(c, "other:mirror");
    }

    public static boolean isPseudoOrMirror(FieldDef c)
    {
        return isPseudoColumn(c) || isMirrorField(c);
    }

    public static String getFilterNameLte(Attributes a, boolean forBulk)
    {
        return getRawOther(a, forBulk ? "other:bulk-filterNameLTE" : "other:filterNameLTE");
    }

    public static String getFilterNameGte(Attributes a, boolean forBulk)
    {
        return getRawOther(a, forBulk ? "other:bulk-filterNameGTE" : "other:filterNameGTE");
    }

    public static String getProjectionParam(ObjectDescriptor schema)
    {
        return getRawOther(schema, "other:projectionParam");
    }

    /**
     * For custom-object tables the stored value is replaced by the single pattern
     * "customobjects/<internal name>.json*"; otherwise the comma-separated other:possiblePaths
     * value is split.
     */
    public static String[] getPossiblePaths(ObjectDescriptor schema)
    {
        String diffForm = getRawOther(schema, "other:possiblePaths");
        if(isCustomObjectsTable(schema))
        {
            String name = getInternalName(schema, null);
            diffForm = (new StringBuilder()).append("customobjects/").append(name).append(".json*").toString();
        }
        return TextUtil.split(diffForm, true, ",");
    }

    public static boolean isApiParamIgnored(FieldDef c)
    {
        return hasFlag(c, "other:apiParamIgnored");
    }

    public static boolean isTypeValueFilter(FieldDef c)
    {
        // Unlike the other flags, this one defaults to true when the property is absent.
        return TextUtil.toBoolean(getRawOther(c, "other:isTypeValueFilter"), true);
    }

    public static String getOfType(Attributes a)
    {
        return getRawOther(a, "other:ofType");
    }

    /**
     * Without other:ofType the caller's nSize comes back unchanged; otherwise the size is parsed
     * from the type text.
     */
    public static int getOfTypeSize(Attributes a, int nSize)
    {
        String otype = getOfType(a);
        if(TextUtil.isEmpty(otype))
            return nSize;
        else
            return TypeSizes.parse(otype);
    }

    public static boolean isArray(Attributes a)
    {
        if(a == null)
            return false;
        return TextUtil.toBoolean(getRawOther(a, "other:isArray"), false);
    }

    /**
     * A field is aggregate either by its explicit flag or by an ofType of "aggregate", compared
     * ignoring case.
     */
    public static boolean isAggregate(Attributes a)
    {
        if(a == null)
            return false;
        boolean flag = TextUtil.toBoolean(getRawOther(a, "other:aggregate"), false);
        if(!flag)
        {
            String otype = getOfType(a);
            flag = TextUtil.equalsIgnoreCase(otype, "aggregate");
        }
        return flag;
    }

    public static String getSupportedOperators(FieldDef c, boolean forBulk)
    {
        return getRawOther(c, forBulk ? "other:bulk-supportedOperators" : "other:supportedOperators");
    }

    /**
     * A column named ActivityDate, in any case, gets 1; every other column gets 1000. The name is
     * read directly, so c must not be null.
     */
    public static long getDateGranularity(FieldDef c)
    {
        boolean flag = TextUtil.equalsIgnoreCase("ActivityDate", c.getName());
        return flag ? 1L : 1000L;
    }

    public static boolean isDedupeField(FieldDef c)
    {
        return hasFlag(c, "other:isDedupeField");
    }

    public static boolean isUpdatable(FieldDef c)
    {
        // With no explicit value, a column is updatable exactly when it is not read-only;
        // isInsertable applies the same default.
        return TextUtil.toBoolean(getRawOther(c, "other:updatable"), !c.isReadOnly());
    }

    public static boolean isInsertable(FieldDef c)
    {
        return TextUtil.toBoolean(getRawOther(c, "other:insertable"), !c.isReadOnly());
    }

    public static boolean isPaginationDisabled(ObjectDescriptor schema)
    {
        return hasFlag(schema, "other:disablePagination");
    }

    public static String getActivityAttrName(FieldDef c)
    {
        String cn = getRawOther(c, "other:activityAttrName");
        if(TextUtil.isEmpty(cn))
            return null;
        else
            return cn;
    }

    /**
     * For custom-object tables, insert and update share "customobjects/<name>.json", while delete
     * uses "customobjects/<name>/delete.json"; other tables read their own path properties.
     */
    public static String getInsertPath(ObjectDescriptor schema)
    {
        if(isCustomObjectsTable(schema))
            return (new StringBuilder()).append("customobjects/").append(getInternalName(schema, null)).append(".json").toString();
        else
            return getRawOther(schema, "other:insertPath");
    }

    public static String getUpdatePath(ObjectDescriptor schema)
    {
        if(isCustomObjectsTable(schema))
            return (new StringBuilder()).append("customobjects/").append(getInternalName(schema, null)).append(".json").toString();
        else
            return getRawOther(schema, "other:updatePath");
    }

    public static String getDeletePath(ObjectDescriptor schema)
    {
        if(isCustomObjectsTable(schema))
            return (new StringBuilder()).append("customobjects/").append(getInternalName(schema, null)).append("/delete.json").toString();
        else
            return getRawOther(schema, "other:deletePath");
    }
}
