/*
 * Stand-in for the app's web API: the notices endpoints that the inbox (data/graph/
 * MessageDataContext) calls, served from the notifications in the Store.
 */
package com.solrevia.standin;

import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The user's notifications as the inbox's messages: a template named after the action, the app
 * acted on (the entity, or the target when a comment is the entity), the project filter, and the
 * read and pending flags. Newest first; "published" is the time in milliseconds.
 */
final class NoticesApi {
    /** Templates by action type (Action.TYPE_...), as MessageUtil reads them. */
    private static final String[] TEMPLATES = {"unknown", "task_assign", "task_complete",
            "add_task_to_entry", "move_task_to_entry", "event_attend", "task_watch", "file_watch",
            "post_watch", "page_watch", "task_comment", "event_comment", "file_comment",
            "post_comment", "page_comment", "metion_at_comment", "file_version", "page_version",
            "project_member_add", "project_member_remove", "project_archive", "project_delete",
            "project_member_admin", "team_member_add", "team_member_remove", "unknown",
            "task_remind", "event_remind"};
    /** Entity types by application type (1 task ... 5 page). */
    private static final String[] ETYPES = {"", "task", "event", "file", "post", "page"};

    private NoticesApi() {
    }

    /** Answers a notices request, or returns null when it is none. */
    static JSONObject answer(String method, String path, String query, String uid, String body,
                             JSONObject reply) throws JSONException {
        if ("GET".equals(method) && ("/api/notices".equals(path) || "/api/notices/pending".equals(path))) {
            boolean pendingOnly = path.endsWith("/pending");
            String type = WebApi.param(query, "type");
            long since = 0;
            try {
                since = Long.parseLong(WebApi.param(query, "since_id"));
            } catch (NumberFormatException ignored) {
                // no paging asked for
            }
            int count = Integer.MAX_VALUE;
            try {
                count = Integer.parseInt(WebApi.param(query, "count"));
            } catch (NumberFormatException ignored) {
                // every one
            }
            List<Store.Item> items = Store.get().items(Store.KIND_NOTIFICATION, uid);
            Collections.reverse(items);
            JSONArray data = new JSONArray();
            for (Store.Item item : items) {
                Notification notification = (Notification) item.value;
                String template = template(notification.getAction());
                if (data.length() < count && (!pendingOnly || notification.isPending())
                        && (since <= 0 || notification.getAction().getCreatedAt() < since)
                        && ofType(template, type)) {
                    data.put(message(notification, template));
                }
            }
            return reply.put("code", "200").put("data", data);
        }
        if ("PUT".equals(method) && path.matches("/api/notices/[^/]+/pending")) {
            Store.Item item = item(uid, path.split("/")[3]);
            if (item == null) {
                return reply.put("code", "400");
            }
            ((Notification) item.value).setPending("1".equals(
                    new JSONObject(body).getJSONObject("data").optString("is_pending")));
            return reply.put("code", "200");
        }
        return null;
    }

    private static Store.Item item(String uid, String nid) {
        return Store.get().itemById(Store.KIND_NOTIFICATION, uid, nid, Notification::getNid);
    }

    static String template(Action action) {
        int type = action.getType();
        return type >= 0 && type < TEMPLATES.length ? TEMPLATES[type] : "unknown";
    }

    /** The inbox's list types: assign, watch, metion, comment; any other (or none) is all. */
    private static boolean ofType(String template, String type) {
        if ("assign".equals(type)) {
            return "task_assign".equals(template);
        } else if ("watch".equals(type)) {
            return template.endsWith("_watch");
        } else if ("metion".equals(type)) {
            return "metion_at_comment".equals(template);
        } else if ("comment".equals(type)) {
            return template.endsWith("_comment") && !"metion_at_comment".equals(template);
        }
        return true;
    }

    private static JSONObject message(Notification notification, String template)
            throws JSONException {
        Action action = notification.getAction();
        int appType = action.getTargetApplicationType();
        String etype = appType > 0 && appType < ETYPES.length ? ETYPES[appType] : "";
        JSONObject app = new JSONObject().put("eid", action.getTargetApplicationId())
                .put("etype", etype).put("name", notification.getTargetAppName());
        JSONObject data = new JSONObject();
        if (template.endsWith("_comment") || template.endsWith("_to_entry")) {
            data.put("target", app).put("entity", new JSONObject().put("eid", notification.getNid())
                    .put("etype", "comment").put("name", action.getDetails()));
        } else if (template.startsWith("project_")) {
            data.put("entity", new JSONObject().put("eid", action.getProjectId())
                    .put("etype", "project").put("name", action.getProjectName()));
        } else {
            data.put("entity", app);
        }
        return new JSONObject().put("nid", notification.getNid()).put("template", template)
                .put("data", data)
                .put("filter", new JSONObject().put("ftype", etype)
                        .put("prj", action.getProjectId()).put("team", action.getTeamId()))
                .put("is_read", notification.isRead() ? 1 : 0)
                .put("published", action.getCreatedAt())
                .put("is_pending", notification.isPending() ? 1 : 0);
    }
}
