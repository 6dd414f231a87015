/*
 * Wraps the server's task endpoints in a lazily created singleton. overview builds an anonymous
 * HttpExecutor whose getSegment supplies the path and whose parseResponse hands the body to
 * DataContextCodec.getTasksOverview. Every other request method formats a path template and passes
 * a verb, the path and optional name/value pairs or a raw string body to the inherited
 * onlyCodeExecute. Methods take pid first, while the templates put the task id first and pid last
 * in the query, so each format call reorders its arguments.
 */
package com.elnonia.data.graph;

import com.elnonia.core.base.HbServiceBase;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HttpExecutor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TaskDataContext extends HbServiceBase {

	// ---------------------------------------实例创建---------------------------------------------------

	private static volatile TaskDataContext _instance;

	/**
	 * Double-checked locking on the volatile _instance: only the first callers take the class
	 * lock, and the inner check stops racing first calls from building two instances.
	 */
	public static TaskDataContext getInstance() {
		if (_instance == null)
			synchronized (TaskDataContext.class) {
				if (_instance == null)
					_instance = new TaskDataContext();
			}
		return _instance;
	}

	// -------------------------------返回具体的某个任务-----------------------------------------------------------
	private static final String segment_for_get_task = "/api/tasks/%s?pid=%s";

	// ---------------------------------------任务概览------------------------------------------------------------------------------------------------------

	//  返回任务概览
	private static final String segment_for_task_overview = "/api/tasks/user/overview";

	public HbExecuteResult<int[]> overview() {
		HttpExecutor<int[]> executor = new HttpExecutor<int[]>("GET") {
			@Override
			protected int[] parseResponse(String response) throws JSONException {
				return DataContextCodec.getTasksOverview(response);
			}

			@Override
			protected String getSegment() {
				// The template has no format specifiers, so String.format returns it unchanged.
				return String.format(segment_for_task_overview);
			}
		};
		return executor.execute();
	}



	// -------------------------------获取分配给我的任务列表-----------------------------------------------------------

	private static final String segment_for_get_mytask_uncompleted = "/api/tasks/uncompleted";

	private final static String segment_for_get_mytask_completed = "/api/tasks/completed?page=%s";

	//  -------------------------------修改任务名字/内容------------------------------------------------------------------------------------------------------
	private static final String segment_for_edi_task = "/api/tasks/%s?pid=%s";

	public HbExecuteResult<Void> edit(String pid, String tid, String name, String desc) {
		// tid fills the path before pid, so pid "p1" and tid "t5" give /api/tasks/t5?pid=p1. The
		// name and desc values are sent as pairs.
		return onlyCodeExecute("PUT", String.format(segment_for_edi_task, tid, pid), new BasicNameValuePair("name", name), new BasicNameValuePair("desc", desc));
	}

	// ---------------------------------------归档/删除/分配成员------------------------------------------------------------------------------------------------------

	private static final String segment_for_task_archived = "/api/tasks/%s/archive?pid=%s";

	public HbExecuteResult<Void> archived(String pid, String tid) {
		return onlyCodeExecute("PUT", String.format(segment_for_task_archived, tid, pid));
	}

	// 删除
	private static final String segment_for_task_delete = "/api/tasks/%s/trash?pid=%s";

	public HbExecuteResult<Void> delete(String pid, String tid) {
		// Deletion is a PUT to the trash path, not an HTTP DELETE.
		return onlyCodeExecute("PUT", String.format(segment_for_task_delete, tid, pid));
	}

	// 标记完成
	private final static String segment_for_task_complete = "/api/tasks/%s/complete?pid=%s";

	public HbExecuteResult<Void> complete(String pid, String tid) {
		// complete and uncomplete differ only in the last path segment, and both pass just the
		// verb and path.
		return onlyCodeExecute("PUT", String.format(segment_for_task_complete, tid, pid));
	}

	// 标记未完成
	private final static String segment_for_task_uncomplete = "/api/tasks/%s/uncomplete?pid=%s";

	public HbExecuteResult<Void> uncomplete(String pid, String tid) {
		return onlyCodeExecute("PUT", String.format(segment_for_task_uncomplete, tid, pid));
	}

	// -----------------------------任务各属性赋值--------------------------------------------

	// 任务选择截止时间
	private final static String segment_for_set_expire = "/api/tasks/%s/expire?pid=%s";

	public HbExecuteResult<Void> set_expire(String pid, String tid, String expire_date) {
		// expire_date is sent as given in the expire pair, and its format is left to the caller.
		return onlyCodeExecute("PUT", String.format(segment_for_set_expire, tid, pid), new BasicNameValuePair("expire", expire_date));
	}

	// 任务选择成员
	private final static String segment_for_add_member = "/api/tasks/%s/member?pid=%s";

	public HbExecuteResult<Void> add_member(String pid, String tid, String member_id) {
		// Adding a member is a POST with the uid pair, while remove_member is a DELETE with the id
		// in the path.
		return onlyCodeExecute("POST", String.format(segment_for_add_member, tid, pid), new BasicNameValuePair("uid", member_id));
	}

	// 任务移除人员
	private final static String segment_for_remove_member = "/api/tasks/%s/members/%s?pid=%s";

	public HbExecuteResult<Void> remove_member(String pid, String tid, String member_id) {
		return onlyCodeExecute("DELETE", String.format(segment_for_remove_member, tid, member_id, pid));
	}

	// todo完成
	private final static String segment_for_check_todo = "/api/tasks/%s/todos/%s/checked?pid=%s";

	public HbExecuteResult<Void> check_todo(String pid, String tid, String todo_id) {
		return onlyCodeExecute("PUT", String.format(segment_for_check_todo, tid, todo_id, pid));
	}

	// todo未完成
	private final static String segment_for_uncheck_todo = "/api/tasks/%s/todos/%s/unchecked?pid=%s";

	public HbExecuteResult<Void> uncheck_todo(String pid, String tid, String todo_id) {
		return onlyCodeExecute("PUT", String.format(segment_for_uncheck_todo, tid, todo_id, pid));
	}

	// 添加标签
	private final static String segment_for_add_label = "/api/tasks/%s/labels?pid=%s";

	public HbExecuteResult<Void> add_label(String pid, String tid, String name) {
		// The label travels in the body pair here, whereas remove_label puts it in the query
		// string.
		return onlyCodeExecute("PUT", String.format(segment_for_add_label, tid, pid), new BasicNameValuePair("label", name));
	}

	// 移除标签
	private final static String segment_for_remove_label = "/api/tasks/%s/labels?pid=%s&label=%s";

	public HbExecuteResult<Void> remove_label(String pid, String tid, String name) {
		// The label name is URL-encoded and appended to the query after pid.
		return onlyCodeExecute("DELETE", String.format(segment_for_remove_label, tid, pid, encodeQueryValue(name)));
	}

	/**
	 * URLEncoder uses form encoding, so a space becomes "+" and "a/b" becomes "a%2Fb", and a null
	 * value throws NullPointerException. Every Java runtime must support UTF-8, so the checked
	 * exception is not expected and is rethrown unchecked.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ----------------添加关注人/移除关注人------------------------------------------
	private final static String segment_for_add_watcher = "/api/tasks/%s/watcher?pid=%s";

	public HbExecuteResult<Void> add_watcher(String pid, String tid, final String content) {
		// content is passed as the raw body string, not as a name/value pair, so the caller builds
		// the whole payload.
		return onlyCodeExecute("POST", String.format(segment_for_add_watcher, tid, pid), content);
	}

	private final static String segment_for_remove_watcher = "/api/tasks/%s/watchers/%s?pid=%s";

	public HbExecuteResult<Void> remove_watcher(String pid, String tid, String member_id) {

		// The member id sits between tid and pid in the path: tid "t5", member_id "u3", pid "p1"
		// gives /api/tasks/t5/watchers/u3?pid=p1.
		return onlyCodeExecute("DELETE", String.format(segment_for_remove_watcher, tid, member_id, pid));

	}

	// -------------------------------任务文件盒子-----------------------------------------------------------
	private final static String segment_for_get_file = "/api/tasks/%s/files?pid=%s";
	
	//删除文件或图片
	private final static String segment_for_delete_attachment = "/api/%s/%s/detach?pid=%s";
	// ---------------------------------------任务移动------------------------------------------------------------------------------------------------------
	
	private final static String segment_for_move_task = "/api/tasks/%s/position?pid=%s";

	public HbExecuteResult<Void> moveTask(String pid, String tid, String from, String to, String pos) {
		// Sends from, to and pos together as pairs on one PUT to the task's position path.
		return onlyCodeExecute("PUT", String.format(segment_for_move_task, tid, pid),
				new BasicNameValuePair("from", from),
				new BasicNameValuePair("to", to),
				new BasicNameValuePair("pos", pos));
	}

	// ------------------------------------------增删改查------------------------------------------------------

	private static final String segment_for_add_task = "/api/task?pid=%s";

	private final static String segment_for_add_todo = "/api/tasks/%s/todo?pid=%s";

	private final static String segment_for_edit_todo = "/api/tasks/%s/todos/%s?pid=%s";

	public HbExecuteResult<Void> editTodo(String pid, String tid, String todoId, String todo) {
		return onlyCodeExecute("PUT", String.format(segment_for_edit_todo, tid, todoId, pid), new BasicNameValuePair("name", todo));
	}

	private final static String segment_for_delete_todo = "/api/tasks/%s/todos/%s?pid=%s";

    public HbExecuteResult<Void> delete_todo(String pid, String tid, String todoId) {
        return onlyCodeExecute("DELETE", String.format(segment_for_delete_todo, tid, todoId, pid));
    }

}
