/*
 * Base for a single HTTP call. A subclass supplies the path segment and the reply parser, and the
 * public methods send through an HbHttpClient and fold the outcome into an HbExecuteResult. The
 * reply's "code" field is read with DataContextCodec.getStatusCode, and the payload is parsed only
 * when that code is "200". Exceptions become local codes: a connect timeout or unknown host gives
 * "5555", a JSON failure gives "4444", and anything else gives "201". All four send paths finish
 * with the same SIGNIN_TIMEOUT check before returning.
 */
package com.elnonia.data.executor;

import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.Constants;
import com.elnonia.core.http.HbHttpClient;
import com.elnonia.core.http.WebApiUtils;
import com.elnonia.core.utils.WtCrashHandler;
import com.elnonia.data.graph.DataContextCodec;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is whatever parseResponse builds from a successful reply. Callers that only need the code use
 * Void.
 */
public abstract class HttpExecutor<T> {
    protected static final String GET = "GET";
    protected static final String POST = "POST";
    protected static final String PUT = "PUT";
    protected static final String DELETE = "DELETE";

    /**
     * Fixed at construction. It is matched by reference (==), which works for the constants below
     * and for string literals because Java interns them, but a method string built at runtime
     * would match nothing.
     */
    private String method;
    /**
     * Each executor instance gets its own HbHttpClient.
     */
    protected HbHttpClient client;

    public HttpExecutor(String m){
	method = m;
	client = new HbHttpClient();
    }

    /**
     * GET and DELETE hand the pairs to the client as they are, while POST and PUT send them as a
     * JSON body built by parseParams. An unmatched method returns "", which getStatusCode cannot
     * parse, so execute reports NETWORK_DATA.
     */
    protected String doRequest(NameValuePair... params) throws IOException {
	String url = getRequestUrl();
	return method == GET?client.doGet(url, getHeaders(), params): method == POST? client.doPost(url, getHeaders(),parseParams(params)):

	method == PUT ? client.doPut(url, getHeaders(),parseParams(params)):
	method == DELETE ? client.doDelete(url, getHeaders(),params):"";
    }

    /**
     * Wraps the pairs as {"data":{name:value,...}}. For example, name=a and pos=1 give
     * {"data":{"name":"a","pos":"1"}}. A later pair with the same name overwrites an earlier one,
     * and any exception yields an empty body.
     */
    protected String parseParams(NameValuePair... params){
	String s = "";
	try {
	    JSONObject json = new JSONObject();
	    for (NameValuePair item : params){
		json.put(item.getName(),item.getValue());
	    }
	    JSONObject result = new JSONObject();
	    result.put("data",json);
	    s = result.toString();
	}catch(Exception e){

	}
	return s;
    }

    protected String getRequestUrl() {
	// The segment may carry a query string, so the host is simply prefixed. For example,
	// "/api/entry?pid=p1" becomes URL_HOST + "/api/entry?pid=p1".
	String url = Constants.URL_HOST + getSegment();
	return url;
    }

    protected List<NameValuePair> getHeaders() {
        // Adding to this list requires buildParameters to return a mutable list. The upload
        // methods use the same base list but without the JSON content type.
        List<NameValuePair> h = WebApiUtils.buildParameters(method);
	h.add(new BasicNameValuePair("Content-Type", "application/json"));
	return h;
    }

    /**
     * Sends the pairs using the constructor's method and always returns a result. A network
     * failure is expressed as a code, never as a thrown exception.
     */
    public HbExecuteResult<T> execute(NameValuePair... params) {
	HbExecuteResult<T> result = new HbExecuteResult<T>();
	String response = "";

	try {
	    response = doRequest(params);

	    // A null reply from the client counts as a network error and is never parsed.
	    if (response == null) {
		result.code = HbResultCode.NETWORK_ERROR;
	    } else {
		String code = DataContextCodec.getStatusCode(response);
		// The code is stored only after parseResponse returns, so a parse exception leaves data
		// null and lets the catch block replace the code with NETWORK_DATA or UNKNOWN.
		if (code.equals(HbResultCode.OK)) {
		    result.data = parseResponse(response);
		}
		result.code = code;
	    }
	} catch (ConnectTimeoutException e) {
	    result.code = HbResultCode.NETWORK_TIMEOUT;
	} catch (JSONException e) {
	    result.code = HbResultCode.NETWORK_DATA;
	} catch (UnknownHostException e) {
	    result.code = HbResultCode.NETWORK_TIMEOUT;
	} catch (Exception e) {
		// Unexpected failures are logged under the loginError event with the exception text and
		// saved along with the raw reply, which is still "" if doRequest itself threw.
		Map<String,String> map = new  HashMap<String,String>();
		map.put("msg",e.toString());
		AnalyticsAgent.onLogEvent(EventNames.loginError,map);
		WtCrashHandler.saveLoginErrorInfo(response,e);
		result.code = HbResultCode.UNKNOWN;
	}
	// Checked after every branch, including the catch blocks, so a server "404" triggers
	// BaseActivity.cancelAuth(1) whether or not parsing succeeded.
	if (result.code.equals(HbResultCode.SIGNIN_TIMEOUT))
	    BaseActivity.cancelAuth(1);
	return result;
    }

    /**
     * Sends a prebuilt JSON string unchanged as the body. Only POST and PUT executors send
     * anything; for GET or DELETE the reply stays null and the result is NETWORK_ERROR.
     */
    public HbExecuteResult<T> execute(String json) {
	HbExecuteResult<T> result = new HbExecuteResult<T>();
	String response = null;

	try {
	    if (method == POST)
		response = client.doPost(getRequestUrl(), getHeaders(), json);
	    else if (method == PUT)
		response = client.doPut(getRequestUrl(), getHeaders(),json);

	    if (response == null) {
		result.code = HbResultCode.NETWORK_ERROR;
	    } else {
		String code = DataContextCodec.getStatusCode(response);
		if (code.equals(HbResultCode.OK)) {
		    result.data = parseResponse(response);
		}
		result.code = code;
	    }
	} catch (ConnectTimeoutException e) {
	    result.code = HbResultCode.NETWORK_TIMEOUT;
	} catch (JSONException e) {
	    result.code = HbResultCode.NETWORK_DATA;
	} catch (UnknownHostException e) {
	    result.code = HbResultCode.NETWORK_TIMEOUT;
	} catch (Exception e) {
		result.code = HbResultCode.UNKNOWN;
	    	// Unlike the pair-based execute, this path reports failures through onCrashError with
	    	// the top stack frame instead of the loginError event.
	    	AnalyticsAgent.onCrashError("net",e.getStackTrace()[0].toString(),e);
	}
	if (result.code.equals(HbResultCode.SIGNIN_TIMEOUT))
	    BaseActivity.cancelAuth(1);
	return result;
    }

    /**
     * Multipart file upload through doFilePost. It passes getSegment() rather than the full URL
     * from getRequestUrl, and forwards the id and type arguments unchanged.
     */
    public HbExecuteResult<T> upload(CustomMultipartEntity.ProgressListener listener, File file,String pid,int type_taskorpostorfile,String folderid_taskid_postid_fileid
	,String target,String type) {
	HbExecuteResult<T> result = new HbExecuteResult<T>();

	try {
		List<NameValuePair> headers = WebApiUtils.buildParameters(method);
		// These headers omit getHeaders' JSON content type and instead add a fixed Referer header.
		headers.add(new BasicNameValuePair("Referer", "https://my.app.example/"));
	    String response = client.doFilePost(listener, getSegment(), headers, file,pid,type_taskorpostorfile,folderid_taskid_postid_fileid,target,type);

	    if (response == null) {
		result.code = HbResultCode.NETWORK_ERROR;
	    } else {
		String code = DataContextCodec.getStatusCode(response);
		if (code.equals(HbResultCode.OK)) {
		    result.data = parseResponse(response);
		}
		result.code = code;
	    }
	} catch (ConnectTimeoutException e) {
	    result.code = HbResultCode.NETWORK_TIMEOUT;
	} catch (JSONException e) {
	    result.code = HbResultCode.NETWORK_DATA;
	} catch (UnknownHostException e) {
	    result.code = HbResultCode.NETWORK_TIMEOUT;
	} catch (Exception e) {
	    result.code = HbResultCode.UNKNOWN;
	}
	if (result.code.equals(HbResultCode.SIGNIN_TIMEOUT))
	    BaseActivity.cancelAuth(1);
	return result;
    }

    public HbExecuteResult<T> upload_avater(CustomMultipartEntity.ProgressListener listener, File file) {
	HbExecuteResult<T> result = new HbExecuteResult<T>();
	try {
	    List<NameValuePair> headers = WebApiUtils.buildParameters(method);
	    // Follows the same flow as upload, but through doAvatarPost, with only the buildParameters
	    // headers and no Referer.
	    String response = client.doAvatarPost(listener, getSegment(), headers, file);
	    if (response == null) {
		result.code = HbResultCode.NETWORK_ERROR;
	    } else {
		String code = DataContextCodec.getStatusCode(response);
		if (code.equals(HbResultCode.OK)) {
		    result.data = parseResponse(response);
		}
		result.code = code;
	    }
	} catch (ConnectTimeoutException e) {
	    result.code = HbResultCode.NETWORK_TIMEOUT;
	} catch (JSONException e) {
	    result.code = HbResultCode.NETWORK_DATA;
	} catch (UnknownHostException e) {
	    result.code = HbResultCode.NETWORK_TIMEOUT;
	} catch (Exception e) {
	    result.code = HbResultCode.UNKNOWN;
	}
	if (result.code.equals(HbResultCode.SIGNIN_TIMEOUT))
	    BaseActivity.cancelAuth(1);
	return result;
    }

    /**
     * The path appended to Constants.URL_HOST, possibly including a query string. It is evaluated
     * on every request.
     */
    protected abstract String getSegment();

    /**
     * Called only for a "200" reply. A JSONException here yields NETWORK_DATA, and any other
     * exception yields UNKNOWN.
     */
    protected abstract T parseResponse(String response) throws JSONException;
}
