/*
 * Holds the fields of a push payload's JSON extra, filled in by parse.
 */
package com.elnonia.core.push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
	public boolean isNotification;
	public String entity_etype;
	public String entity_eid;
	public String entity_name;
	public String  filter_prj;
	public String filter_team;
	public String filter_ftype;
	public String nid;

	public String template;

	public static PushMessage parse(String extra) {
		PushMessage pmsg = new PushMessage();


		// Keys are read in order, and the first missing or mistyped one throws; the catch then
		// returns the object with the remaining fields left null or false.
		try {
			JSONObject o = new JSONObject(extra);
			pmsg.isNotification = o.getBoolean("isNotification");
			pmsg.template = o.getString("t");
			pmsg.nid = o.getString("n");
			pmsg.entity_eid = o.getString("ei");
			pmsg.entity_etype = o.getString("et");
			pmsg.filter_prj = o.getString("p");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pmsg;
	}
}
