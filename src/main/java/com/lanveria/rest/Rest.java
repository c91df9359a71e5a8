package com.lanveria.rest;

import com.jayway.restassured.RestAssured;
import com.jayway.restassured.config.HeaderConfig;
import com.jayway.restassured.response.Response;
import com.jayway.restassured.specification.RequestSpecification;
import com.lanveria.Tote;
import com.lanveria.utils.merge.Merge;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class controls the execution of standard rest calls.
 * <p>
 * For example: URLs, Methods, and parameters are controlled through this
 * class.
 *
 */
public class Rest {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    protected String method;
    protected String server;
    protected String endPoint;
    protected String body;
    protected Map<String, String> headerList = new HashMap<String, String>();
    protected Tote pathParams;
    protected Tote urlParams;
    protected Tote queryParams;
    protected Tote formParams;
    protected Tote multiParts;
    protected RequestSpecification spec;
    /**
     * setup() passes "encode body" with a default of false, so a Rest configured through setup()
     * sends the plain string unless the data asks for encoding.
     */
    protected boolean doEncode = true;  // encoding the body by default.
    protected long startTime = 0;       // in milliseconds
    protected long endTime = 0;
    protected boolean logAll = false;

    public Rest() {
        // The spec is created once per instance, and every setter writes into it, so one Rest
        // instance keeps its state across calls. Authorization and Content-Type are set to
        // overwrite: a later value with the same name replaces the earlier one instead of being
        // sent as a second header.
        spec = RestAssured.given().config(RestAssured.config().headerConfig(HeaderConfig.headerConfig()
                .overwriteHeadersWithName("Authorization")
                .overwriteHeadersWithName("Content-Type")));
    }

    public static Rest build() {
        return new Rest();
    }

    /**
     * Determine if there should be a body encoding performed on the body.
     * <p>
     * There are times when a body should not be encoded thus this is a method
     * to determine if the encoding should or should not happen.
     *
     * @param encode true if the body should be encoded, false otherwise.
     * @return The current class
     */
    public Rest encodeBody(boolean encode) {
        if (encode)
            doEncodeBody();
        else
            doNotEncodeBody();
        return this;
    }

    /**
     * Perform the body encoding.
     *
     * @return the current class.
     */
    public Rest doEncodeBody() {
        doEncode = true;
        // Re-applies the stored body so the new flag reaches the spec. If no body has been set
        // yet, body() skips null and nothing changes.
        return body(body);
    }

    /**
     * Do not perform the encoding process on the body.
     *
     * @return The current class.
     */
    public Rest doNotEncodeBody() {
        doEncode = false;
        // Re-applies the stored body so the string form replaces any byte form set earlier.
        return body(body);
    }

    /**
     * Use the RequestSpecification to build the request.
     *
     * @param spec the RequestSpecfication to use to build the REST call.
     * @return The current class
     */
    public Rest spec(RequestSpecification spec) {
        this.spec.spec(spec);
        return this;
    }

    /**
     * Perform set the body. This is the place where any encoding is determined.
     *
     * @param body the body of the request
     * @return the current class
     */
    public Rest body(String body) {
        this.body = body;
        try {
            // Null, "" and the literal text "null" leave the spec's body as it was, but this.body
            // still records the given value.
            if (body != null && !body.equals("") && !body.equals("null")) {
                System.out.println("Setting body to: " + body);
                if (doEncode) {
                    // Sending bytes fixes the wire encoding to UTF-8. The string branch leaves the
                    // conversion to Rest Assured.
                    spec.body(body.getBytes("UTF-8"));
                } else {
                    spec.body(body);
                }
            }
        } catch (UnsupportedEncodingException uee) {
            // Every JVM must support UTF-8, so this branch is not expected to run. If it did, the
            // call would go ahead without this body.
            System.out.println("Problem setting body: " + uee);
            uee.printStackTrace();
        }
        return this;
    }

    /**
     * Identify the execution method. Valid options are:"post", "get", "patch",
     * "delete" and "put".
     *
     * @param method the HTTP method to use for the REST call.
     * @return The current class.
     */
    public Rest method(String method) {
        this.method = method;
        return this;
    }

    /**
     * Identify the base server
     *
     * @param server the base server
     * @return current class.
     */
    public Rest server(String server) {
        this.server = server;
        spec.baseUri(server);
        return this;
    }

    /**
     * Identify the endpoint.
     * <p>
     * This would be the value that is appended to the base server to complete
     * the URL for a REST call.
     *
     * @param endPoint the end point
     * @return the current class.
     */
    public Rest endPoint(String endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    /**
     * Set the query parameter based off of a key/value pair.
     *
     * @param key   the key/label of the parameter.
     * @param value The value of the parameter.
     */
    protected void setQueryParam(String key, String value) {
        spec.queryParam(key, value);
    }

    /**
     * Override and log the query param.
     *
     * @param key   the key for the query parameter.
     * @param value the value for the query parameter.
     * @return the Rest object used to issue this method (utilized for
     * chaining).
     */
    public Rest queryParam(String key, String value) {
        if (queryParams == null) {
            queryParams = new Tote();
        }
        queryParams.add(key, value);
        // The value is recorded before the protected setter runs. An override of setQueryParam
        // changes what reaches the spec but not what queryParams holds.
        setQueryParam(key, value);
        return this;
    }

    /**
     * Override and log the path param.
     *
     * @param key   the key for the path parameter.
     * @param value the value for the path parameter.
     * @return the Rest object used to issue this method (utilized for
     * chaining).
     */
    public Rest pathParam(String key, String value) {
        if (pathParams == null) {
            pathParams = new Tote();
        }
        pathParams.add(key, value);
        // Recorded first, then handed to the overridable setter, as in queryParam.
        setPathParam(key, value);
        return this;
    }

    /**
     * Set the path parameter based off of a key/value pair
     *
     * @param key   the key for the parameter.
     * @param value the value for the parameter
     */
    protected void setPathParam(String key, String value) {
        spec.pathParam(key, value);
    }

    /**
     * Overrides and logs the url param.
     * <p>
     * Notice that the spec.param is being used to create the url parameter.
     * <p>
     * spec.param(key, value);
     *
     * @param key   the key label for the parameter.
     * @param value the value of the parameter.
     * @return the class that uses this method.
     */
    public Rest urlParam(String key, String value) {
        if (urlParams == null) {
            urlParams = new Tote();
        }
        urlParams.add(key, value);
        // Recorded first, then handed to the overridable setter, as in queryParam.
        setUrlParam(key, value);
        return this;
    }

    /**
     * Sets the url parameter based off of a key/value pair.
     *
     * @param key   the label key of the parameter
     * @param value the value for the parameter
     */
    protected void setUrlParam(String key, String value) {
        spec.param(key, value);
    }

    /**
     * Set the form param into place (a call back mechanism to allow for parms
     * to be overridden).
     * <p>
     * NOTE: multi part parms are NOT form params.
     *
     * @param key   the key of the form parameter
     * @param value the value of the form parameter
     */
    protected void setFormParam(String key, String value) {
        spec.formParam(key, value);
    }

    /**
     * Override and log form parameters.
     *
     * @param key   the key for the form parameter.
     * @param value the value for the form parameter.
     * @return the Rest object used to issue this method (utilized for
     * chaining).
     */
    public Rest formParam(String key, String value) {
        if (formParams == null) {
            formParams = new Tote();
        }
        formParams.add(key, value);
        // Recorded first, then handed to the overridable setter, as in queryParam.
        setFormParam(key, value);
        return this;
    }

    /**
     * Set the multi part into place.
     *
     * @param key   the key of the multi part parameter.
     * @param value the value of the multi part parameter.
     */
    protected void setMultiPart(String key, Object value) {
        // Keys from multiPart with no name carry this prefix. Their value must then be a File, or
        // the cast throws ClassCastException.
        if (key.startsWith("_mp_id_not_set")) {
            spec.multiPart((File) value);
        } else {
            spec.multiPart(key, value);
        }
    }

    /**
     * override and log MultiPart (putFile).
     *
     * @param key   the key for the part.
     * @param value the value for the part.
     * @return the Rest object used to issue this method (utilized for
     * chaining).
     */
    public Rest multiPart(String key, Object value) {
        if (multiParts == null) {
            multiParts = new Tote();
        }
        if (key == null || key.isEmpty()) {
            // A null or empty key is replaced by the marker, so setMultiPart sends the value as an
            // unnamed file part.
            key = "_mp_id_not_set*#";
        }
        multiParts.add(key, value);
        setMultiPart(key, value);
        return this;
    }

    /**
     * Add a header value into place.
     *
     * @param key   the key for the value.
     * @param value the value.
     * @return the class.
     */
    public Rest header(String key, Object value) {
        // The first value for a key wins, and later calls with the same key are ignored. The value
        // is stored as "" + value, so null becomes "null". Headers reach the spec only in
        // assemble().
        if (headerList.get(key) == null) {
            headerList.put(key, "" + value);
        }
        return this;
    }

    /**
     * Identify that a log all should take place.
     *
     * @return the class object (used for chaining).
     */
    public Rest logAll() {
        logAll = true;
        return this;
    }

    /**
     * Disable the printing of the byproducts.
     *
     * @return the class object (used for chaining)
     */
    public Rest doNotLog() {
        logAll = false;
        return this;
    }

    /**
     * Same as server(String).
     *
     * @param baseURL the base server
     * @return the current class.
     */
    public Rest baseURL(String baseURL) {
        return server(baseURL);
    }

    /**
     * Same as server(String).
     *
     * @param baseUri the base server
     * @return the current class.
     */
    public Rest baseUri(String baseUri) {
        return server(baseUri);
    }

    /**
     * Setup this Rest instance with data from an info Tote instance.
     *
     * @param info the testcase data to apply (the source) for this call.
     * @return the Rest object used to issue this method (utilized for
     * chaining).
     */
    public Rest setup(Tote info) {
        // This runs first so the flag is in place before setupBody sets the body. Because it
        // re-applies this.body, a body left from an earlier call is re-set as well.
        encodeBody(info.get("encode body", false, Boolean.class));
        setupQueryParams(info);
        setupPathParams(info);
        setupUrlParams(info);
        setupBody(info);
        setupHeaders(info);

        // Determine if we are logging or not.
        if (Boolean.parseBoolean(info.get("log", "false", String.class))) {
            logAll();
        } else {
            doNotLog();
        }
        // Defaults are "get" for the method and "" for the end point.
        method(info.get("method", "get", String.class));

        endPoint(info.get("end point", "", String.class));
        return this;
    }

    protected void setupQueryParams(Tote info) {
        Tote params = info.filter("query param");
        // Each entry under "query param" must read "key::value". For example, "id::42" gives key
        // id and value 42. "a::b::c" splits into 3 parts, and "id::" splits into just ["id"]
        // because split drops trailing empty strings. Both are skipped silently.
        Iterator<String> keys = params.keys().iterator();
        String pkey = "";
        boolean done = false;
        while (!done) {
            if (keys.hasNext()) {
                pkey = keys.next();
            } else {
                break;
            }
            String param = params.get(pkey, "", String.class);
            if (!param.isEmpty()) {
                String[] p = param.split("::");
                // Handle the queryParam. The value should be in the following format:
                // "{key}"::"{value}"
                if (p.length == 2) {
                    String key = p[0];
                    // The value goes through Merge, with the whole info Tote as the source, and is
                    // read back by its key. "" + turns a null result into "null".
                    String value = "" + new Merge().merge(new Tote().add(key, p[1]), info).get(key);

                    queryParam(key, value);
                }
            }
        }
    }

    protected void setupPathParams(Tote info) {
        // Same "key::value" rule as setupQueryParams.
        Tote params = info.filter("path param");
        Iterator<String> keys = params.keys().iterator();
        String pkey = "";
        boolean done = false;
        while (!done) {
            if (keys.hasNext()) {
                pkey = keys.next();
            } else {
                break;
            }
            String param = params.get(pkey, "", String.class);
            if (!param.isEmpty()) {
                String[] p = param.split("::");
                // Handle the pathParam. The value should be in the following format:
                // "{key}"::"{value}"
                if (p.length == 2) {
                    String key = p[0];
                    String value = "" + new Merge().merge(new Tote().add(key, p[1]), info).get(key);

                    pathParam(key, value);
                }
            }
        }
    }

    protected void setupUrlParams(Tote info) {
        // Same "key::value" rule as setupQueryParams.
        Tote params = info.filter("url param");
        Iterator<String> keys = params.keys().iterator();
        String pkey = "";
        boolean done = false;
        while (!done) {
            if (keys.hasNext()) {
                pkey = keys.next();
            } else {
                break;
            }
            String param = params.get(pkey, "", String.class);
            if (!param.isEmpty()) {
                String[] p = param.split("::");
                // Handle the urlParam. The value should be in the following format:
                // "{key}"::"{value}"
                if (p.length == 2) {
                    String key = p[0];
                    String value = "" + new Merge().merge(new Tote().add(key, p[1]), info).get(key);

                    urlParam(key, value);
                }
            }
        }
    }

    protected void setupHeaders(Tote info) {
        // Same "key::value" rule as setupQueryParams. A header whose key is already present is
        // ignored by header().
        Tote params = info.filter("header");
        Iterator<String> keys = params.keys().iterator();
        String pkey = "";
        boolean done = false;
        while (!done) {
            if (keys.hasNext()) {
                pkey = keys.next();
            } else {
                break;
            }
            String param = params.get(pkey, "", String.class);
            if (!param.isEmpty()) {
                String[] p = param.split("::");
                // Handle the header. The value should be in the following format:
                // "{key}"::"{value}"
                if (p.length == 2) {
                    String key = p[0];
                    String value = "" + new Merge().merge(new Tote().add(key, p[1]), info).get(key);
                    header(key, value);
                }
            }
        }
    }

    protected void setupBody(Tote info) {
        // Handle typical body setup
        Object b = info.get("body", "_null:");
        // Any result other than null is turned into a string. body() then ignores "" and "null".
        if (b != null) {
            body("" + b);
        }

        // Handle typical form param.
        Tote params = info.filter("form param");
        Iterator<String> keys = params.keys().iterator();
        String pkey = "";
        boolean done = false;
        while (!done) {
            if (keys.hasNext()) {
                pkey = keys.next();
            } else {
                break;
            }
            String param = params.get(pkey, "", String.class);
            if (!param.isEmpty()) {
                String[] p = param.split("::");
                // Handle the formParam. The value should be in the following format:
                // "{key}"::"{value}"
                if (p.length == 2) {
                    String key = p[0];
                    String value = "" + new Merge().merge(new Tote().add(key, p[1]), info).get(key);
                    formParam(key, value);
                }
            }
        }

        // Handle multi part form data.
        params = info.filter("multi part");
        keys = params.keys().iterator();
        pkey = "";
        done = false;
        while (!done) {
            if (keys.hasNext()) {
                pkey = keys.next();
            } else {
                break;
            }
            String param = params.get(pkey, "", String.class);
            if (!param.isEmpty()) {
                String[] p = param.split("::");
                // Handle the multiPart. The value should be in the following format:
                // "{key}"::"{value}"
                if (p.length == 2) {
                    String key = p[0];
                    // Kept as an Object, not turned into a string, so a File produced by the merge
                    // can reach setMultiPart.
                    Object value = new Merge().merge(new Tote().add(key, p[1]), info).get(key);
                    multiPart(key, value);
                }
            }
        }
    }

    /**
     * Headers are copied onto the spec only here. Subclasses add their authentication before
     * calling this.
     */
    public Rest assemble() {
        // Assemble headers.
        if (headerList != null && headerList.size() > 0) {
            spec.headers(headerList);
        }

        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Both times are 0 until the first execute(), so this returns 0 before then.
     */
    public long getResponseTime() {
        return endTime - startTime;
    }

    /**
     * Executes the HTTP method for the end point at the base server.
     *
     * @return the result of the call.
     */
    public Response execute() {
        LOG.debug("server: " + server);
        LOG.debug("method: " + method);
        LOG.debug("endpoint: " + endPoint);
        // Remove the authentication info if it is set up.
        spec.auth().none();
        return execute(endPoint);
    }

    /* Returns null when the method is not one of the supported ones. */
    protected Response execute(String endPoint) {
        assemble();
        Response response = null;

        String h = "";
        if (headerList != null && headerList.size() > 0) {
            Set<String> keys = headerList.keySet();
            for (String key : keys) {
                // Keep credentials out of the log.
                String value = "Authorization".equalsIgnoreCase(key) ? "****" : headerList.get(key);
                h += key + ": " + value + "\n";
            }
        }

        if (logAll) {
            spec.log().all();
        }

        LOG.debug("Headers:\n" + h);
        // The timed window covers only the send below, not assembling the request or building the
        // header log.
        startTime = System.currentTimeMillis();
        // A method that was never set throws NullPointerException here. Any other unmatched value
        // leaves response null, though endTime is still recorded.
        switch (method.toLowerCase()) {
            case "post":
                response = spec.post(endPoint);
                break;
            case "put":
                response = spec.put(endPoint);
                break;
            case "get":
                response = spec.get(endPoint);
                break;
            case "patch":
                response = spec.patch(endPoint);
                break;
            case "delete":
                response = spec.delete(endPoint);
                break;
        }
        endTime = System.currentTimeMillis();
        return response;
    }

    /**
     * Perform a get REST call
     *
     * @param endPoint the end point
     * @return the response
     */
    public Response get(String endPoint) {
        // Replaces any end point and method that setup() read. The same holds for patch, post, put
        // and delete.
        this.endPoint = endPoint;
        this.method = "get";
        return execute();
    }

    /**
     * Perform a patch REST call for the end point.
     *
     * @param endPoint the end point.
     * @return the Response
     */
    public Response patch(String endPoint) {
        this.endPoint = endPoint;
        this.method = "patch";
        return execute();
    }

    /**
     * Perform a post REST call.
     *
     * @param endPoint the end point.
     * @return the response
     */
    public Response post(String endPoint) {
        this.endPoint = endPoint;
        this.method = "post";
        return execute();
    }

    /**
     * Perform a put REST call
     *
     * @param endPoint the end point.
     * @return the response.
     */
    public Response put(String endPoint) {
        this.endPoint = endPoint;
        this.method = "put";
        return execute();
    }

    /**
     * Perform a delete REST call.
     *
     * @param endPoint the end point.
     * @return the response
     */
    public Response delete(String endPoint) {
        this.endPoint = endPoint;
        this.method = "delete";
        return execute();
    }

    /**
     * Maps an HTTP method to a job name: put gives build, post gives update, delete gives clean.
     * Anything else, including get and patch, gives retrieve. A null method throws
     * NullPointerException.
     */
    public static String jobType(String method) {
        String job = "retrieve";
        switch (method.toLowerCase()) {
            case "put":
                job = "build";
                break;
            case "post":
                job = "update";
                break;
            case "delete":
                job = "clean";
                break;
        }
        return job;
    }
}
