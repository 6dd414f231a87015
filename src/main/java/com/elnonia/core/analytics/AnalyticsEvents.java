/*
 * Holds the analytics event ids as compile-time string constants, which Java copies into every
 * class that uses them, so a changed value only reaches those classes once they are recompiled.
 */
package com.elnonia.core.analytics;

/**
 * Event ids that the older screens log to the analytics service (FlurryAgent.logEvent).
 */
public class AnalyticsEvents {
    /**
     * Each value is the constant's name with only its first letter upper case, e.g.
     * PAGE_COMMENT_SEND gives "Page_comment_send"; new ids keep the same pattern.
     */
    public static final String ALL_TASKS = "All_tasks";
    public static final String DELETE_POST = "Delete_post";
    public static final String DOWNLOAD_FILE = "Download_file";
    public static final String EVENT_DETAILS_MORE = "Event_details_more";
    public static final String MY_PROJECTS = "My_projects";
    public static final String OPEN_FOLDER = "Open_folder";
    public static final String OPEN_MORE_MENU = "Open_more_menu";
    public static final String PAGE_COMMENT_SEND = "Page_comment_send";
    public static final String PAGE_DELETE = "Page_delete";
    public static final String PAGE_DETAILS_VIEW = "Page_details_view";
    public static final String PAGE_LONG_CLICK = "Page_long_click";
    public static final String PAGE_MORE_MENU = "Page_more_menu";
    public static final String POST_LONG_CLICK = "Post_long_click";
    public static final String POST_MORE_ACTIONS = "Post_more_actions";
    public static final String PROFILE = "Profile";
    public static final String SEND_COMMENT = "Send_comment";
    public static final String SEND_FILE = "Send_file";
    public static final String TASK_PAGE_SWITCH = "Task_page_switch";
    public static final String TEAM = "Team";
    public static final String UPLOAD_ATTACHMENT = "Upload_attachment";
    public static final String VIEW_POST = "View_post";
}
