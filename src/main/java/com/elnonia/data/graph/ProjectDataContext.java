/*
 * Groups project-level server calls into a lazily created singleton. Most methods format one of
 * the path templates below and pass an HTTP verb, the path and optional name/value pairs to the
 * inherited onlyCodeExecute. upload_picture instead builds an anonymous HttpExecutor that posts to
 * the file box URL and parses the reply with FileUpload.parse. Templates take their arguments in
 * path order, which often differs from the method's parameter order, so each format call must be
 * checked against its template.
 */
package com.elnonia.data.graph;

import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbServiceBase;
import com.elnonia.data.entity.FileUpload;
import com.elnonia.data.executor.CustomMultipartEntity;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HttpExecutor;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ProjectDataContext extends HbServiceBase {

	// ---------------------------------------实例创建---------------------------------------------------

	private static volatile ProjectDataContext _instance;

	/**
	 * Uses the same double-checked locking as the other data contexts: volatile plus a second null
	 * check under the class lock gives one instance even when several threads call this first.
	 */
	public static ProjectDataContext getInstance() {
		if (_instance == null)
			synchronized (ProjectDataContext.class) {
				if (_instance == null)
					_instance = new ProjectDataContext();
			}
		return _instance;
	}

	// ---------------------------------------项目相关接口路径---------------------------------------------------
	private final static String segment_for_add_folder = "/api/folder?pid=%s";
	private final static String segment_for_add_member = "/api/projects/%s/member";
	private final static String segment_for_add_member_email = "/api/projects/%s/member/invite";
	private final static String segment_for_add_project_noteam = "/api/project";
	private final static String segment_for_add_project_team = "/api/teams/%s/project";
	private final static String segment_for_addwatcher = "/api/%s/%s/watcher?pid=%s";
	private final static String segment_for_archive_project = "/api/projects/%s/archive";
	private final static String segment_for_get_all = "/api/projects/all";
	private final static String segment_for_get_file = "/api/files/%s";
	private final static String segment_for_get_files = "/api/files";
	private final static String segment_for_get_page = "/api/pages/%s";
	private final static String segment_for_get_pages = "/api/pages";
	private final static String segment_for_get_post = "/api/posts/%s";
	private final static String segment_for_get_posts = "/api/posts";
	private final static String segment_for_get_single = "/api/projects/%s";
	private final static String segment_for_leave_project = "/api/projects/%s/leave";
	private final static String segment_for_page_lock = "/api/pages/%s/locked?pid=%s";
	private final static String segment_for_posts_add = "/api/post?pid=%s";
	private final static String segment_for_project_add_label = "/api/projects/%s/label";
	private final static String segment_for_project_label = "/api/projects/%s/labels/%s";
	private final static String segment_for_project_labels = "/api/projects/%s/labels";
	private final static String segment_for_project_prefs = "/api/projects/%s/prefs";
	private final static String segment_for_project_shift = "/api/projects/%s/shift";
	private final static String segment_for_remove_member = "/api/projects/%s/members/%s";
	private final static String segment_for_removewatcher = "/api/%s/%s/watchers/%s?pid=%s";

	// ---------------------------------------单条动态相关------------------------------------------------------------------------------------------------------
	private final static String segment_for_delete_project = "/api/projects/%s";

	// 单条动态／页面／文件／日程-删除
	private final static String segment_for_postorpageorfileorevent_delete = "/api/%s/%s/trash?pid=%s";

	// 单条任务／动态／文件／讨论-编辑
	private static final String segment_for_postorfile_edit = "/api/%s/%s?pid=%s";

	// -----------------------------项目层--------------------------------------------

	public HbExecuteResult<Void> delete_postorpageorfileorevent(String pid, String xType, String xId) {
		// Moves an item to trash with PUT rather than DELETE. Parameters arrive as pid, xType,
		// xId, but the template wants xType, xId, pid: pid "p1", xType "posts", xId "42" gives
		// /api/posts/42/trash?pid=p1.
		return onlyCodeExecute("PUT", String.format(segment_for_postorpageorfileorevent_delete, xType, xId, pid));
	}

	/**
	 * Reuses the trash template with the type segment fixed to "events". The int type is sent as a
	 * string pair, so type 2 becomes "2" through type+"".
	 */
	public HbExecuteResult<Void> delete_event(String pid, String xId,int type) {
		return onlyCodeExecute("PUT", String.format(segment_for_postorpageorfileorevent_delete, "events", xId, pid),
				new BasicNameValuePair("type", type+""));
	}

	// 动态编辑
	public HbExecuteResult<Void> edit_postorfile(String pid,String Xtype, String Xid, String name,
			String desc_type, String desc) {
		// The second pair's name is the caller's desc_type, so one method can set whichever
		// description field the item kind uses. The name pair is always sent alongside it.
		return onlyCodeExecute("PUT", String.format(segment_for_postorfile_edit, Xtype, Xid, pid),
				new BasicNameValuePair("name", name),
				 new BasicNameValuePair(desc_type, desc));
	}

	// 项目层%s
	private final static String segment_for_project_edit = "/api/projects/%s";

	public HbExecuteResult<Void> edit_project_nameAnddescAndvisibility(String pid, String name, String desc,String visibility) {
		// Sends name, desc and visibility together as pairs to the project path, so pid "p1" gives
		// /api/projects/p1.
		return onlyCodeExecute("PUT", String.format(segment_for_project_edit, pid),
				new BasicNameValuePair("name", name),
				new BasicNameValuePair("desc", desc),
				new BasicNameValuePair("visibility", visibility));
	}

	// 编辑项目icon
	private final static String segment_for_project_edit_logo = "/api/projects/%s";

	public HbExecuteResult<Void> edit_project_logo(String projectId, String projectName, String desc, String icon,
			String back,String visibility) {
		// Formats segment_for_project_edit, which holds the same text as
		// segment_for_project_edit_logo. The PUT therefore hits the same path as the name/desc
		// edit, adding pic and bg pairs to the same three fields.
		return onlyCodeExecute("PUT", String.format(segment_for_project_edit, projectId),
				new BasicNameValuePair("name", projectName),
				new BasicNameValuePair("desc", desc),
				new BasicNameValuePair("pic", icon),
				new BasicNameValuePair("bg", back),
				new BasicNameValuePair("visibility", visibility));
	}

	// ---------------------------------------------多条相关接口---------------------------------------------------------

	// ---------------------------------------项目相关的添加-------------------------------------------------

	// -----------------添加@-------------------------------
	// 添加post的@参与人
	private final static String segment_for_addattendee = "/api/%s/%s/attendee?pid=%s";

	public HbExecuteResult<Void> add_attendees(String xtype, String pid, String eid, final String content) {
		// Arguments come in as xtype, pid, eid and are reordered for the template, and content is
		// sent as the uid pair. Example: xtype "posts", eid "9", pid "p1" gives
		// /api/posts/9/attendee?pid=p1.
		return onlyCodeExecute("PUT", String.format(segment_for_addattendee, xtype, eid, pid), new BasicNameValuePair("uid", content));
	}

	// -----------------移除@-------------------------------
	private final static String segment_for_removeattendee = "/api/%s/%s/attendees/%s?pid=%s";

	public HbExecuteResult<Void> remove_attendees(final String xtype, final String pid, final String postid,
			String member_id) {
		// Sends a DELETE with the member id in the path: xtype "posts", postid "9", member_id
		// "u3", pid "p1" gives /api/posts/9/attendees/u3?pid=p1.
		return onlyCodeExecute("DELETE", String.format(segment_for_removeattendee, xtype, postid, member_id, pid));
	}

	// --------------------------------------文件相关------------------------------------------------------------

	// 上传图片/附件--并添加到文件盒子/任务/动态/话题/文件
	private final static String segment_for_upload = Constants.URL_BOX + "/?pid=%s";
	private final static String segment_for_upload_comp = "/api/file?pid=%s";

	public HbExecuteResult<FileUpload> upload_picture(CustomMultipartEntity.ProgressListener listener, final String pid, File file,
			final int type_taskorpostorfile, final String _id, final String target, final String type) {

		// Only the path and the response parsing are overridden. The file, pid, type code, _id,
		// target and type go to upload rather than into the path.
		HttpExecutor<FileUpload> executor = new HttpExecutor<FileUpload>("POST") {
			@Override
			protected FileUpload parseResponse(String response) throws JSONException {
				return FileUpload.parse(response);
			}

			@Override
			protected String getSegment() {
				return String.format(segment_for_upload, pid);
			}
		};
		// Calls upload rather than execute so the file and the CustomMultipartEntity listener are
		// sent; its result is returned directly.
		return executor.upload(listener, file,pid, type_taskorpostorfile, _id, target, type);
	}

}
