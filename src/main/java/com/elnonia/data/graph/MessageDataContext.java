/*
 * Wraps the server's notice endpoints in a lazily created singleton whose methods each issue one
 * HTTP request and return an HbExecuteResult. Reads build an anonymous HttpExecutor that supplies
 * the path through getSegment and turns the body into a value through parseResponse, then run it
 * with execute. The get_json* variants return the raw JSON text found under "data", while
 * get_list*, overview and get_msg_count pass the body to DataContextCodec. Writes go through the
 * inherited onlyCodeExecute with a verb, a path and, for some, a JSON string or name/value pairs.
 * Only static fields exist, so calls need no particular order.
 */
package com.elnonia.data.graph;

import com.elnonia.core.base.HbServiceBase;
import com.elnonia.data.entity.Message;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HttpExecutor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessageDataContext extends HbServiceBase {
    //-------------------------------------数据接口相关model------------------------------------------------------------------------------------------------------
    private static volatile MessageDataContext _instance;

    /**
     * Double-checked locking. The unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances. The volatile on _instance makes the fully constructed object visible to threads
     * that skip the lock.
     */
    public static MessageDataContext getInstance() {
        if (_instance == null)
            synchronized (MessageDataContext.class) {
                if (_instance == null)
                    _instance = new MessageDataContext();
            }
        return _instance;
    }

    //-------------------------------------数据接口-获取消息------------------------------------------------------------------------------------------------------
    //根据type获取不同的消息列表
    private static final String segment_for_get_msgs = "/api/notices?type=%s&since_id=%s&count=%s&is_read=all";

    /**
     * Arguments fill the query in the order type, since_id, count, though the parameters are
     * declared since_id, count, type. String.format inserts each one as given, so a null becomes
     * the text "null". Example: since_id "0", count "20", type "at" gives
     * /api/notices?type=at&since_id=0&count=20&is_read=all.
     */
    public HbExecuteResult<List<String>> get_jsonlist(String since_id, String count, String type) {
        HttpExecutor<List<String>> executor = new HttpExecutor<List<String>>("GET") {
            @Override
            protected List<String> parseResponse(String response) throws JSONException {
                // getJSONArray throws JSONException when the body has no "data" key or that value
                // is not an array; an empty array yields an empty list.
                JSONArray array = new JSONObject(response).getJSONArray("data");
                List<String> jsons = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    // toString keeps object elements as their JSON text and string elements as the
                    // bare string, so callers get one serialized item per entry to parse later.
                    jsons.add((array.get(i)).toString());
                }
                return jsons;
            }

            @Override
            protected String getSegment() {
                return String.format(segment_for_get_msgs, type, since_id, count);
            }
        };
        return executor.execute();
    }

    //-------------------------------------数据接口-获取单条消息---------------------------------------------------------------------------------------------------
    //根据消息ID，获取单条消息
    private static final String segment_for_get_msg = "/api/notices/%s";

    public HbExecuteResult<String> get_json(String nid) {
        HttpExecutor<String> executor = new HttpExecutor<String>("GET") {
            @Override
            protected String parseResponse(String response) throws JSONException {
                // Returns the "data" value as text for the caller to parse; a missing key makes
                // getString throw JSONException.
                String json = new JSONObject(response).getString("data");
                return json;
            }

            @Override
            protected String getSegment() {
                return String.format(segment_for_get_msg, nid);
            }
        };
        return executor.execute();
    }

    //-------------------------------------数据接口-获取待办消息---------------------------------------------------------------------------------------------------
    //获取待办消息
    private static final String segment_for_get_msgs_pending = "/api/notices/pending";

    /**
     * Uses the same parsing as get_jsonlist, but against a fixed path with no paging arguments.
     */
    public HbExecuteResult<List<String>> get_jsonlist_pending() {

        HttpExecutor<List<String>> executor = new HttpExecutor<List<String>>("GET") {
            @Override
            protected List<String> parseResponse(String response) throws JSONException {
                JSONArray array = new JSONObject(response).getJSONArray("data");
                List<String> jsons = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    jsons.add((array.get(i)).toString());
                }
                return jsons;
            }

            @Override
            protected String getSegment() {
                // The template has no format specifiers, so String.format returns it unchanged;
                // adding a literal percent sign to the path would make the call throw.
                return String.format(segment_for_get_msgs_pending);
            }
        };
        return executor.execute();
    }

    //-------------------------------------数据接口-获取消息实体相关-----------------------------------------------------------------------------------------
    //根据type获取不同的消息列表
    public HbExecuteResult<List<Message>> get_list(String since_id, String count, String type) {
        // Shares the path template of get_jsonlist, including its argument order, but lets
        // DataContextCodec.getMsgs turn the whole body into Message entities instead of raw
        // strings.
        HttpExecutor<List<Message>> executor = new HttpExecutor<List<Message>>("GET") {
            @Override
            protected List<Message> parseResponse(String response) throws JSONException {
                return DataContextCodec.getMsgs(response);
            }

            @Override
            protected String getSegment() {
                return String.format(segment_for_get_msgs, type, since_id, count);
            }
        };
        return executor.execute();
    }

    //-------------------------------------数据接口-获取消息实体相关-----------------------------------------------------------------------------------------
    //获取待办消息列表
    public HbExecuteResult<List<Message>> get_list_pending() {
        // Pending counterpart of get_list; it uses the same fixed path as get_jsonlist_pending.
        HttpExecutor<List<Message>> executor = new HttpExecutor<List<Message>>("GET") {
            @Override
            protected List<Message> parseResponse(String response) throws JSONException {
                return DataContextCodec.getMsgs(response);
            }

            @Override
            protected String getSegment() {
                return String.format(segment_for_get_msgs_pending);
            }
        };
        return executor.execute();
    }

    //-------------------------------------数据接口-处理单条消息---------------------------------------------------------------------------------------------------
    //根据消息ID，标记已读
    private static final String segment_for_msg_read = "/api/notices/%s/read";

    public HbExecuteResult<Void> readMsg(String mid) {
        // The message id goes into the path, so mid "n7" gives /api/notices/n7/read; only the verb
        // and path are passed.
        return onlyCodeExecute("PUT", String.format(segment_for_msg_read, mid));
    }

    //-------------------------------------数据接口-处理多条消息---------------------------------------------------------------------------------------------------
    private static final String segment_for_msg_read_multi = "/api/notices/read";//根据多个ID数据，标记已读
    private static final String segment_for_msg_read_bundle = "/api/notices/merge/read";//根据ID数据，标记关联消息已读

    /**
     * Wraps the ids in the order given, for example {"data":["a","b"]}. With no ids the array is
     * empty and the request is still sent.
     */
    public HbExecuteResult<Void> readMsgMulti(String... nids) {
        JSONArray jsonArray = new JSONArray();
        for (String nid : nids) {
            jsonArray.put(nid);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The serialized object is passed as the request body string, the same three-argument
        // onlyCodeExecute form that readMsgBundle uses.
        String json = jsonObject.toString();
        return onlyCodeExecute("PUT", String.format(segment_for_msg_read_multi), json);
    }

    /**
     * Unlike readMsgMulti, the id array is nested one level deeper under a "nids" key: ids "a" and
     * "b" produce {"data":{"nids":["a","b"]}}.
     */
    public HbExecuteResult<Void> readMsgBundle(String... nids) {
        JSONArray jsonArray = new JSONArray();
        for (String nid : nids) {
            jsonArray.put(nid);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject nidsObeject = new JSONObject();
            nidsObeject.put("nids", jsonArray);
            jsonObject.put("data", nidsObeject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();
        return onlyCodeExecute("PUT", String.format(segment_for_msg_read_bundle), json);
    }

    //-------------------------------------数据接口-根据消息类型处理多条消息---------------------------------------------------------------------------------------------------
    //根据不同的type，标记已读
    private static final String segment_for_msg_readtype = "/api/notice/allread?type=%s";

    /**
     * Marks every notice of one type in a single PUT. The path uses the singular /api/notice, not
     * /api/notices.
     */
    public HbExecuteResult<Void> readMsgType(String type) {
        return onlyCodeExecute("PUT", String.format(segment_for_msg_readtype, type));
    }

    //-------------------------------------数据接口-全部标记已处理---------------------------------------------------------------------------------------------------
    //全部标记已处理
    private static final String segment_for_msg_hanlde_all = "/api/notice/allhandle";

    /**
     * Takes no arguments, and the fixed path is passed directly without going through
     * String.format.
     */
    public HbExecuteResult<Void> handleAllMsg() {
        return onlyCodeExecute("PUT", segment_for_msg_hanlde_all);
    }

    //-------------------------------------数据接口-根据ID数据处理单条消息---------------------------------------------------------------------------------------------------
    //单条消息标记已处理/未处理
    private static final String segment_for_msg_hanlde = "/api/notices/%s/pending";

    /**
     * isHandle true sends is_pending "1" and false sends "0". The flag goes in the JSON body
     * ({"data":{"is_pending":"1"}}), not in the path.
     */
    public HbExecuteResult<Void> handleMsg(String mid, boolean isHandle) {
        // The message id fills the path, so mid "n7" gives /api/notices/n7/pending.
        return onlyCodeExecute("PUT", String.format(segment_for_msg_hanlde, mid),
                new BasicNameValuePair("is_pending", String.valueOf(isHandle ? 1 : 0)));
    }
    //-------------------------------------数据接口-消息概览---------------------------------------------------------------------------------------------------
    //消息首页所有概览-分散到消息列表
    private static final String segment_for_msg_overview = "/api/notice/unread/overview";

    /**
     * DataContextCodec.getMsgsOverview decides the layout of the int array; this method only
     * fetches the unread overview and hands over the raw body.
     */
    public HbExecuteResult<int[]> overview() {
        HttpExecutor<int[]> executor = new HttpExecutor<int[]>("GET") {
            @Override
            protected int[] parseResponse(String response) throws JSONException {
                return DataContextCodec.getMsgsOverview(response);
            }

            @Override
            protected String getSegment() {
                return String.format(segment_for_msg_overview);
            }
        };
        return executor.execute();
    }
    //-------------------------------------数据接口-未读消息数量---------------------------------------------------------------------------------------------------
    //获取用户未读的消息数量

    private static final String segment_for_get_msg_count = "/api/notice/unread/count";

    /**
     * The result is whatever DataContextCodec.getMsgsCount extracts from the body, boxed as an
     * Integer inside the HbExecuteResult.
     */
    public HbExecuteResult<Integer> get_msg_count() {
        HttpExecutor<Integer> executor = new HttpExecutor<Integer>("GET") {
            @Override
            protected Integer parseResponse(String response) throws JSONException {
                return DataContextCodec.getMsgsCount(response);
            }

            @Override
            protected String getSegment() {
                return String.format(segment_for_get_msg_count);
            }
        };
        return executor.execute();
    }
}
