/*
 * Singleton for app-level calls that are not tied to a project: feedback, update check, chat
 * server lookup, and client id registration and removal. The update check and server lookup use
 * anonymous GET executors whose parsers come from DataContextCodec. The remaining calls go through
 * the inherited onlyCodeExecute and return only a code.
 */
package com.elnonia.data.graph;

import com.elnonia.core.base.HbServiceBase;
import com.elnonia.data.entity.AppInfo_Update;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HttpExecutor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ExternalDataContext extends HbServiceBase {
    private static final String segment_for_clientid = "/api/client/register";
    private static final String segment_for_unregister = "/api/clients/%s/unregister";
    /**
     * Uses the "/opapi" prefix, while every other segment here starts with "/api".
     */
    private static final String segment_for_add_feedback = "/opapi/feedback";
    private static final String segment_fo_get_update = "/api/mobile/version/check";
    private static final String segment_fo_get_xmpp = "/api/mobile/im/check";

    /**
     * Volatile, so double-checked locking in getInstance never publishes a partly built instance.
     */
    private static volatile ExternalDataContext _instance = null;

    public static ExternalDataContext getInstance() {
	if (_instance == null) {
	    synchronized (ExternalDataContext.class) {
		if (_instance == null) {
		    _instance = new ExternalDataContext();
		}
	    }
	}
	return _instance;
    }

    /**
     * Besides the caller's name, email and desc, it always sends category "0" and an empty path.
     */
    public HbExecuteResult<Void> add_feedback(String name,String email,String desc) {
	return onlyCodeExecute("POST", segment_for_add_feedback,
		new BasicNameValuePair("category", "0"),
		new BasicNameValuePair("desc", desc),
		new BasicNameValuePair("email", email),
		new BasicNameValuePair("name", name),
		new BasicNameValuePair("path", "")
	    );
    }

    public HbExecuteResult<AppInfo_Update> get_appInfo() {
	HttpExecutor<AppInfo_Update> clientExecutor = new HttpExecutor<AppInfo_Update>(GET) {

	    @Override
	    protected String getSegment() {
		// With no arguments and no % in the pattern, String.format returns the segment unchanged.
		return String.format(segment_fo_get_update);
	    }

	    @Override
	    protected AppInfo_Update parseResponse(String t) throws JSONException {
		return DataContextCodec.getUpdateInfo(t);
	    }
	};
	// Called with no pairs, so the GET carries no query parameters.
	return clientExecutor.execute();
    }

    public HbExecuteResult<String> get_XMPPInfo() {
	HttpExecutor<String> clientExecutor = new HttpExecutor<String>(GET) {

	    @Override
	    protected String getSegment() {
		return String.format(segment_fo_get_xmpp);
	    }

	    @Override
	    protected String parseResponse(String t) throws JSONException {
		// The result is data.server from the reply.
		return DataContextCodec.getXMPPadd(t);
	    }
	};
	return clientExecutor.execute();
    }

    /**
     * Registration uses PUT rather than POST, with the id as the only body field.
     */
    public HbExecuteResult<Void> put_clientid(String clientid) {
	return onlyCodeExecute("PUT", segment_for_clientid,
	    new BasicNameValuePair("client_id",clientid)
	);
    }

    public HbExecuteResult<Void> unregister_client(String clientid) {
	// The client id goes into the path itself, and the DELETE carries no parameters.
	return onlyCodeExecute("DELETE", String.format(segment_for_unregister,clientid));
    }
}
