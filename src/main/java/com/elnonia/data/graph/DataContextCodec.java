/*
 * Static parsers that turn server reply strings into app objects. Each reply is read as a JSON
 * object; getStatusCode reads its "code", and the other top-level parsers read its "data" member,
 * whose shape depends on the call. All reads use org.json's required getters, so a missing key
 * throws JSONException. Inside an executor's parseResponse, that exception becomes NETWORK_DATA.
 */
package com.elnonia.data.graph;

import com.elnonia.core.base.HbCodecBase;
import com.elnonia.core.base.UserCache;
import com.elnonia.data.entity.AppInfo_Update;
import com.elnonia.data.entity.Entry;
import com.elnonia.data.entity.Message;
import com.elnonia.ui.message.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataContextCodec extends HbCodecBase {
    /**
     * Reads only the top-level "code". A reply that is not a JSON object, such as "", throws
     * JSONException here.
     */
    public static String getStatusCode(String t) throws JSONException {
	JSONObject json = new JSONObject(t);
	String result = json.getString("code");

	return result;
    }

    /**
     * Reads data.session, and all ten fields are required. A reply lacking any of them, such as
     * "phone", fails as a whole.
     */
    public static UserCache getUser(String string_json) throws JSONException {
        JSONObject json = new JSONObject(string_json).getJSONObject("data").getJSONObject("session");
        UserCache result = new UserCache();
        result.uid = json.getString("uid");
	result.name = json.getString("name");
	result.desc = json.getString("desc");
	result.display_name = json.getString("display_name");
	result.email = json.getString("email");
	result.avatar = json.getString("avatar");
	result.phone = json.getString("phone");
	// The JSON key is "name_pinyin", not "pinyin".
	result.pinyin = json.getString("name_pinyin");
	result.access_token = json.getString("access_token");
	result.access_secret = json.getString("access_secret");
	return result;
    }
    /**
     * Reads only uid, name, display_name, email and avatar from data.session. The other UserCache
     * fields keep their defaults.
     */
    public static UserCache getUser_signUp(String string_json) throws JSONException {
        JSONObject json = new JSONObject(string_json).getJSONObject("data").getJSONObject("session");
        UserCache result = new UserCache();
        result.uid = json.getString("uid");
	result.name = json.getString("name");
	result.display_name = json.getString("display_name");
	result.email = json.getString("email");
	result.avatar = json.getString("avatar");

	return result;
    }
    public static boolean checkUniqu(String t) throws JSONException {
        JSONObject json = new JSONObject(t);
        // Here "data" is a boolean, not an object.
        return json.getBoolean("data");
    }

    /**
     * Parses the "data" array in order through parseMsg, so an empty array gives an empty list. A
     * non-object element fails the cast with ClassCastException, which executors report as
     * UNKNOWN.
     */
    public static List<Message> getMsgs(String t) throws JSONException {

	List<Message> msgs = new ArrayList<Message>();
	JSONObject json = new JSONObject(t);
	JSONArray array = json.getJSONArray("data");

	for (int i = 0; i<array.length(); i++){
	    Message msg = parseMsg((JSONObject)array.get(i));
	    msgs.add(msg);
	}

	return msgs;
    }
    public static int getMsgsCount(String t) throws JSONException {

	JSONObject json = new JSONObject(t);
	// Here "data" is a bare integer count.
	int c = json.getInt("data");
	return c;
    }

    public static Entry getEntry(String t) throws JSONException {
	Entry result = new Entry();
	JSONObject json = new JSONObject(t);
	// Only data.name is copied; other Entry fields keep their defaults.
	result.name = json.getJSONObject("data").getString("name");
	return result;
    }

    public static int[] getTasksOverview(String t) throws JSONException {
	JSONObject json = new JSONObject(t).getJSONObject("data");
	// Callers index by position: 0 is today_pending, 1 is expired, and 2 is uncompleted.
	int[] counts = {json.getInt("today_pending"),json.getInt("expired"),json.getInt("uncompleted")};
	return counts;
    }

    public static int[] getMsgsOverview(String t) throws JSONException {
	JSONObject json = new JSONObject(t).getJSONObject("data");
	// Positions are 0 assign, 1 watch, 2 "metion" (the server key as spelled), 3 comment and 4
	// pending.
	int[] counts = {json.getInt("assign"),json.getInt("watch"),json.getInt("metion"),json.getInt("comment"),json.getInt("pending")};
	return counts;
    }

    public static String getXMPPadd(String t) throws JSONException{
	// Returns data.server as a plain string.
	String result = new JSONObject(t).getJSONObject("data").getString("server");
	return result;
    }

    public static AppInfo_Update getUpdateInfo(String t) throws JSONException{
	JSONObject object = new JSONObject(t).getJSONObject("data");
	AppInfo_Update result = new AppInfo_Update();
	result.versionCode = object.getInt("version_code");
	result.versionName = object.getString("version_name");
	result.desc = object.getString("desc");
	result.type = object.getInt("type");
	// The date is read as a long and stored without conversion.
	result.date = object.getLong("date");
	result.url_path = object.getString("path");
	return result;
    }

    /**
     * Target fields are read only when MessageUtil.haveTarget accepts the template; otherwise the
     * t_ fields stay unset.
     */
    public static Message parseMsg(JSONObject json) throws JSONException{
	Message msg = new Message();
	msg.nid = json.getString("nid");
	msg.template = json.getString("template");

	if (MessageUtil.haveTarget(msg.template)) {
	    JSONObject target_json = json.getJSONObject("data").getJSONObject("target");
	    msg.t_eid = target_json.getString("eid");
	    msg.t_etype = target_json.getString("etype");
	    msg.t_name = target_json.getString("name");
	}
	// data.entity is required for every template, even when haveEid later skips its eid.
	JSONObject entity_json = json.getJSONObject("data").getJSONObject("entity");

	if (MessageUtil.haveEid(msg.template)) {
	    msg.e_eid = entity_json.getString("eid");
	}
	msg.e_etype = entity_json.getString("etype");
	msg.e_name = entity_json.getString("name");

	// The filter object, is_read, published and is_pending are required for every message,
	// whatever the template.
	JSONObject filter_json = json.getJSONObject("filter");
	msg.f_ftype = filter_json.getString("ftype");
	msg.f_prj = filter_json.getString("prj");
	msg.f_team = filter_json.getString("team");

	msg.isRead = json.getInt("is_read");
	msg.published = json.getLong("published");
	msg.is_pending = json.getInt("is_pending");

    return msg;
    }

}
