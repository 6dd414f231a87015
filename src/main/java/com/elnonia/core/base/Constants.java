package com.elnonia.core.base;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide constants. Every server address derives from one setting, the Java system property
 * "elnonia.api" (for example http://127.0.0.1:8080), read once when this class loads. Without it
 * the production address is used.
 */
public class Constants {

    /**
     * The API base without a trailing "/". Every URL below starts with it.
     */
    private static final String API_BASE = readApiBase();

    /**
     * Web API root; request segments such as "/api/user" are appended to it.
     */
    public static final String URL_HOST = API_BASE;

    /**
     * File service root: uploads go to URL_BOX + "/?pid=...", downloads to URL_BOX + "/download/...".
     * Like the other bases it contains no '%', since callers use it inside format patterns.
     */
    public static final String URL_BOX = API_BASE + "/box";

    /**
     * Thumbnail root; FileUtils.getCover appends "/" and the stored path.
     */
    public static final String URL_THUMB = URL_BOX + "/thumbnail";

    /**
     * Avatar root; FileUtils builds URL_AVATAR + "/" + size + "/" + uid.
     */
    public static final String URL_AVATAR = API_BASE + "/avatar";

    /**
     * Avatar sizes in pixels, used as the size folder of URL_AVATAR.
     */
    public static final String AVATAR_SMALL = "40";
    public static final String AVATAR_NORMALL = "80";
    public static final String AVATAR_LARGE = "160";

    /**
     * Preview page of a file; the one %s is the file id.
     */
    public static final String url_preview = URL_BOX + "/preview/%s";

    /**
     * Folder for downloaded images such as the start-screen advertisement, ending with "/" so a
     * file name can be appended directly.
     */
    public static final String SAVE_IMAGE_FILE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/elnonia/image/";

    /**
     * Badge text colours for due dates and check-item counts.
     */
    public static final int color_text_default = 0xFF999999;
    public static final int color_text_near = 0xFFF5A623;
    public static final int color_text_overdue = 0xFFE74C3C;
    public static final int color_text_todo_done = 0xFF2ECC71;

    /**
     * Gap between neighbouring positions: an item appended after position p is put at
     * p + posAdd + 1, which leaves room to insert items in between later.
     */
    public static final int posAdd = 65535;

    /**
     * Notification id per pushed entity id, so later pushes about the same entity replace its
     * notification. notifyId is the last id handed out.
     */
    public static Map<String, Integer> map_notify = new HashMap<String, Integer>();
    public static int notifyId = 0;

    /**
     * Download address of the new version, set by UpdateUtil before it starts
     * UpdateDownloadService.
     */
    public static String update_filepath = "";

    private static String readApiBase() {
        String base = System.getProperty("elnonia.api", "https://api.elnonia.example").trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
