package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Template syntax: a path split on "/", with an optional query after "?". A query item is either
 * name={{var}} (required), name={var} (optional), name=value (static), or !=a,b (excluded names).
 * A trailing "*" allows extra parameters. Example: "/users/{id}?q={{query}}&page={p}&v=2*".
 */
public class UrlTemplate {
    private final String                  template;
    private final List<PathSegment>       segments		  = new ArrayList<PathSegment>();
    private final HashMap<String, String> templateVars	  = new HashMap<String, String>();
    private final HashMap<String, String> staticParams	  = new HashMap<String, String>();
    private final HashSet<String>         requiredParams  = new HashSet<String>();
    private final HashSet<String>	      optionalParams  = new HashSet<String>();
    private final HashSet<String>         excludedParams  = new HashSet<String>();
    private final boolean                 encodeValues;

    private boolean                       allowExtraParams;
    private RequestParams                 fixedBody;

    // Constructors
    // ---------------------------------------------------------------------------------------------
    public UrlTemplate(String template) {
        this(template, true, false);
    }

    public UrlTemplate(String template, boolean allowAll) {
        this(template, true, allowAll);
    }

    public UrlTemplate(String template, boolean encodeValues, boolean allowAll) {
        this.template = template;
        this.encodeValues = encodeValues;

        // Reading the last character requires a non-empty template; an empty one throws
        // StringIndexOutOfBoundsException.
        boolean allowAtEnd = (template.charAt(template.length() - 1) == '*');
        this.allowExtraParams = (allowAtEnd || allowAll);

        // A trailing * allows extra parameters; it is not part of the template itself.
        template = template.substring(0, (allowAtEnd) ? (template.length() - 1) : template.length());

        // The search starts at index 1, so a "?" in the first position is not treated as the
        // separator.
        int qmark = template.indexOf("?", 1);
        String pathPortion = qmark == -1 ? template : template.substring(0, qmark);
        String paramPortion = qmark == -1 ? "" : template.substring(qmark + 1);
        String[] params = Settings.split(paramPortion, true, "&", false);

        for (String param : params) {
            // Because the search starts at 1, "!=a,b" splits into the name "!" and the value
            // "a,b".
            int equals = param.indexOf("=", 1);
            String name = equals == -1 ? param : param.substring(0, equals); // a bare flag has no value
            String value = equals == -1 ? "" : param.substring(equals + 1);

            if (Settings.isEqual(name, "!")) {
                String[] exceptions = Settings.split(value, true, ",");
                for (String exception : exceptions)
                    excludedParams.add(encodeValues ? exception : Settings.urlEncode(exception));
            }
            else if (Settings.startsWith(value, "{{", true)) {
                // Strips two characters from each end: "{{query}}" becomes "query". templateVars
                // maps the query name to this variable name.
                value = value.substring(2, value.length() - 2);
                requiredParams.add(encodeValues ? value : Settings.urlEncode(value));
                templateVars.put(name, value);
            }
            else if (Settings.startsWith(value, "{", true)) {
                // "{p}" becomes "p".
                value = value.substring(1, value.length() - 1);
                optionalParams.add(encodeValues ? value : Settings.urlEncode(value));
                templateVars.put(name, value);
            }
            else {
                // A bare flag such as "debug" is stored with an empty value, which
                // applyFixedParams never sends.
                staticParams.put(name, value);
            }
        }

        // Excluding "*" turns off extra parameters.
        if (excludedParams.contains("*"))
            this.allowExtraParams = false;

        String[] segmentNames = Settings.split(pathPortion, true, "/", false);
        for (String segmentName : segmentNames) {
            int firstStart = -1;
            int firstEnd = -1;

            // Finds the last "{" before the first "}", so "v{x}-{y}" yields only the variable x.
            for (int i = 0; i < segmentName.length(); i++) {
                char ch = segmentName.charAt(i);
                if (ch == '{')
                    firstStart = i;
                if ((firstStart != -1) && ch == '}') {
                    firstEnd = i;
                    break;
                }
            }

            PathSegment segment = new PathSegment(segmentName, firstStart, firstEnd);
            segments.add(segment);

            // Any segment with a parameter is a required parameter.
            if ((firstStart != -1) && (firstEnd != -1))
                requiredParams.add(encodeValues ? segment.getVariableName()
                        : Settings.urlEncode(segment.getVariableName()));
        }
    }

    public List<String> getRequiredParams() {
        // A new list on each call, in HashSet order.
        return(new ArrayList<String>(requiredParams));
    }

    /**
     * Verify that a parameter is being utilized in this template. If the template allows extra
     * parameters and the parameter is not explicitly excluded, the parameter is valid.
     * Otherwise, the parameter is checked against defined parameters.
     *
     * @param  name String value to check.
     * @return True if the parameter is defined.
     */
    public boolean isDefinedParam(String name) {
        if (Settings.isBlank(name))
            return(false);

        // If the template allows extra parameters, respond true if the name is not on the
        // exclusion list.
        if (allowExtraParams && (isExcluded(name) == false))
            return(true);

        // The stored names are encoded unless the template encodes the values.
        if (encodeValues == false)
            name = Settings.urlEncode(name);

        // Check whether the name is an optional or required parameter.
        return(optionalParams.contains(name) || requiredParams.contains(name));
    }

    /**
     * Find all parameters which are not being utilized in this template and report them to the
     * caller.
     *
     * @param  names HashSet containing all parameters set by the caller.
     * @return HashSet containing parameters not used in this template.
     */
    public HashSet<String> getUnmatchedParams(HashSet<String> names) {
        HashSet<String> failures = new HashSet<String>();
        if (names == null)
            return(failures);

        for (String name : names) {
            if (isDefinedParam(name) == false)
                failures.add(name);
        }

        return(failures);
    }

    public RequestParams buildParams(HashMap<String, String> values) throws HttpException {
        if (values == null)
            values = new HashMap<String, String>();

        // When values are encoded by the template, the caller's map is used directly.
        HashMap<String, String> encodedValues = values;
        if (encodeValues == false) {
            encodedValues = new HashMap<String, String>();

            // Encode the parameter names so they match the stored names.
            for (String name : Settings.keys(values))
                encodedValues.put(Settings.urlEncode(name), values.get(name));
        }

        // Starts from the base params when setBaseParams has supplied them.
        RequestParams result = ((fixedBody == null) ? new RequestParams() : fixedBody.copy());

        // Apply the path parameters.
        applyPathParams(result, encodedValues);

        // Apply the URL template values to the URL parameters.
        applyFixedParams(result, encodedValues);

        if (allowExtraParams) {
            for (String key : Settings.keys(values)) {
                // This parameter must not have been already accounted for in the process above.
                String name = encodeValues ? key : Settings.urlEncode(key);
                // Skips keys already handled by path, template or static parameters.
                if (requiredParams.contains(name) || optionalParams.contains(name) || staticParams.containsKey(key))
                    continue;

                // Extra keys still go through the exclusion check, and blank values are dropped.
                String value = resolveValue(key, encodedValues);
                if (Settings.isBlank(value) == false)
                    result.put(key, value);
            }
        }

        return(result);
    }

    private void applyPathParams(RequestParams result, HashMap<String, String> values) throws HttpException {
        // Substitute each path variable with the value sent by the caller.
        for (PathSegment segment : segments) {
            String variable = segment.getVariableName();
            if (variable == null) {
                result.addPath(segment.substitute(null));
                continue;
            }

            // Path variables are all required, so a blank value here makes resolveValue throw.
            String value = resolveValue(variable, values);
            result.addPath(segment.substitute(value));
        }
    }

    private void applyFixedParams(RequestParams result, HashMap<String, String> values) throws HttpException {
        for (String key : Settings.keys(templateVars)) {
            String dynVal = templateVars.get(key);
            String value = resolveValue(dynVal, values);
            if (Settings.isBlank(value) == false)
                result.put(key, value);
        }

        for (String key : Settings.keys(staticParams)) {
            String value = staticParams.get(key);
            // Blank static values are never sent.
            if (Settings.isBlank(value) == false)
                result.put(key, value);
        }
    }

    private String resolveValue(String name, HashMap<String, String> values) throws HttpException {
        // The stored names are encoded unless the template encodes the values.
        if (encodeValues == false)
            name = Settings.urlEncode(name);

        // Excluded parameters are never sent.
        if (excludedParams.contains(name))
            return(null);

        String value = null;

        if (values.containsKey(name))
            value = values.get(name);

        if (Settings.isBlank(value) && requiredParams.contains(name))
            throw(missingParamError(name, getRequiredParams()));

        return(value);
    }

    /**
     * Always throws. The return type lets callers write throw(missingParamError(...)).
     */
    private static HttpException missingParamError(String name, List<String> requiredParams) throws HttpException {
        String optionList = Settings.join(",", requiredParams);
        throw(ExceptionUtils.wrap(new MessageBuilder.Builder()
                                      .format("A value must be specified for [{0}]. Required parameters: [{1}]", name, optionList)
                                      .property("prod.url.template.missing.parameter", name)
                                      .property("prod.url.template.required.parameters", optionList)
                                      .build()));
    }

    /** buildParams as a RequestUrl. */
    public RequestUrl buildUrl(HashMap<String, String> values) throws HttpException {
        return new RequestUrl(buildParams(values));
    }

    public void setBaseParams(RequestParams params) {
        this.fixedBody = params;
    }

    public boolean isExcluded(String paramName) {
        if (encodeValues == false)
            paramName = Settings.urlEncode(paramName);
        return(excludedParams.contains(paramName));
    }

    @Override
    public String toString() {
        return(template);
    }

    static class PathSegment {
        private final String text;
        private final String variableName;
        private final int    startIndex;
        private final int    endIndex;

        public PathSegment(String text, int startIndex, int endIndex) {
            this.text = text;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            // Null when the segment has no "{".
            this.variableName = (startIndex == -1) ? null : text.substring(startIndex + 1, endIndex);
        }

        public String substitute(String value) {
            if (startIndex == -1)
                return(this.text);

            // If the string does not exhibit any prefix, postfix, or inline values, the match is
            // to the exact parameter name and the parameter can be returned exactly as it appears.
            if ((startIndex == 0) && (endIndex == this.text.length() - 1))
                return(value);

            // For example, "v{id}.json" with "42" gives "v42.json".
            return(this.text.substring(0, startIndex) + value + this.text.substring(endIndex + 1));
        }

        public String getVariableName() {
            return(this.variableName);
        }
    }
}
