/*
 * Singleton that issues entry requests within a project identified by pid. Adding an entry uses an
 * anonymous HttpExecutor that POSTs name and pos, then reads data.name from the reply into an
 * Entry. Delete, rename and reorder go through the inherited onlyCodeExecute with PUT and carry no
 * payload back.
 */
package com.elnonia.data.graph;

import com.elnonia.core.base.HbServiceBase;
import com.elnonia.data.entity.Entry;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HttpExecutor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class EntryDataContext extends HbServiceBase {
    private final static String segment_for_add_entry = "/api/entry?pid=%s";
    /**
     * Placeholders are filled in argument order, entry id first and pid second. For example,
     * ("e1","p9") gives "/api/entries/e1/trash?pid=p9".
     */
    private final static String segment_for_delete_entry = "/api/entries/%s/trash?pid=%s";
    private final static String segment_for_edit_entry = "/api/entries/%s?pid=%s";
    private final static String segment_for_sort_entry = "/api/entries/%s/position?pid=%s";
    private final static String segment_for_get_entries = "/api/entries";

    /**
     * Volatile, so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile EntryDataContext _instance = null;

    /**
     * Double-checked locking means only the first calls synchronize, and only one instance is
     * created.
     */
    public static EntryDataContext getInstance() {
	if (_instance == null) {
	    synchronized (EntryDataContext.class) {
		if (_instance == null) {
		    _instance = new EntryDataContext();
		}
	    }
	}
	return _instance;
    }

    /**
     * pid is final because the anonymous executor's getSegment captures it.
     */
    public HbExecuteResult<Entry> add_entry(final String pid, String name, String pos) {
	HttpExecutor<Entry> executor = new HttpExecutor<Entry>(POST) {

	    @Override
	    protected String getSegment() {
		return String.format(segment_for_add_entry, pid);
	    }

	    @Override
	    protected Entry parseResponse(String t) throws JSONException {
		return DataContextCodec.getEntry(t);
	    }

	};

	// pos is sent as a string within the JSON body, not as a number.
	return executor.execute(new BasicNameValuePair("name", name),new BasicNameValuePair("pos", pos));
    }

    /**
     * Deletion is a PUT to a trash path, not an HTTP DELETE.
     */
    public HbExecuteResult<Void> delete_entry(String pid,String entry_id) {
	return onlyCodeExecute("PUT", String.format(segment_for_delete_entry,entry_id,pid));
    }

    public HbExecuteResult<Void> edit_entry(String pid,String entry_id,String name) {
	return onlyCodeExecute("PUT", String.format(segment_for_edit_entry,entry_id,pid),new BasicNameValuePair("name", name));
    }

    public HbExecuteResult<Void> sort_entry(String pid,String entry_id,String pos) {
	return onlyCodeExecute("PUT", String.format(segment_for_sort_entry,entry_id,pid),new BasicNameValuePair("pos", pos));
    }



}
