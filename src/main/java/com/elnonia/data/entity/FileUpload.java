/*
 * Holds the description of one uploaded file. parse reads a JSON response into the public fields,
 * and toJson writes them back out in a different, nested shape. The formData "type" decides which
 * single id field is filled (tid, folder_id, post_id, event_id or fid), and toJson uses the same
 * type to pick the id it writes. The extension is stored as a number from converExt, which both
 * methods depend on. JSON errors are printed rather than thrown.
 */
package com.elnonia.data.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUpload {

    /**
     * Read from formData; the value "avatar" makes parse stop reading after this field.
     */
    public String pid;
    public String fname;
    public String size;
    /**
     * Numeric code from converExt, not the extension text; 0 when the extension is not recognised.
     */
    public int ext;
    public String name;
    public String url;
    public String target;
    public String type;
    public String tid;
    public String folder_id;
    public String post_id;
    public String event_id;
    public String fid;

    /**
     * Only the first entry of the "files" array is read, and any later entries are ignored. Each
     * getString call requires its key, so a missing field throws JSONException. The catch below
     * reports it and leaves the fields read so far set and the rest at their defaults (null, or 0
     * for ext).
     */
    public static FileUpload parse(String value) {
        FileUpload file = new FileUpload();
        try {
            JSONObject json_file = new JSONObject(value).getJSONArray("files").getJSONObject(0);
            file.fname = json_file.getString("fname");
            file.name = json_file.getString("name");
            file.size = json_file.getString("size");
            file.ext = converExt(json_file.getString("ext"));
            file.url = json_file.getString("url");

            JSONObject formdata = json_file.getJSONObject("formData");
            file.target = formdata.getString("target");
            file.pid = formdata.getString("pid");

            // For avatar uploads parse stops here, so type and every id field stay null; toJson
            // then leaves type out and writes an empty ext object.
            if(file.pid.equals("avatar")) {
                return file;
            }

            file.type = formdata.getString("type");
            // Only the id that matches the type is read, and an unlisted type leaves all five id
            // fields null. For example, type "post" reads post_id alone.
            if("task".equals(file.type)) {
                file.tid =  formdata.getString("tid");
            } else if("project".equals(file.type)) {
                file.folder_id =  formdata.getString("folder_id");
            } else if("post".equals(file.type)) {
                file.post_id =  formdata.getString("post_id");
            } else if("event".equals(file.type)) {
                file.event_id =  formdata.getString("event_id");
            } else if("file".equals(file.type)) {
                file.fid =  formdata.getString("fid");
            }
        } catch (JSONException e) {
            // A failure part-way through still returns the partly filled object, so the return
            // value alone does not show whether the parse completed.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Produces {"data":{"target","type","file":{...},"ext":{...}}}. In the file object the "name"
     * key carries fname and "path" carries url, and the name field is not written at all.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        JSONObject json_file = new JSONObject();
        JSONObject json_ext = new JSONObject();
        // json is the inner data object; object only wraps it under "data".
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes a key whose value is null, so unset fields such as type are
            // left out rather than written as null.
            json.put("target", target);
            json.put("type", type);

            json_file.put("pid", pid);
            json_file.put("name", fname);
            json_file.put("ext", ext);
            json_file.put("size", size);
            json_file.put("path", url);

            // Mirrors the branch in parse: the same type picks the one id that goes into the ext
            // object, which stays empty for any other type.
            if("task".equals(type)) {
                json_ext.put("tid", tid);
            } else if("project".equals(type)) {
                json_ext.put("folder_id", folder_id);
            } else if("post".equals(type)) {
                json_ext.put("post_id", post_id);
            } else if("event".equals(type)) {
                json_ext.put("event_id", event_id);
            } else if("file".equals(type)) {
                json_ext.put("fid", fid);
            }

            json.put("file", json_file);
            json.put("ext", json_ext);
            object.put("data", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Exact, case-sensitive match: "png" gives 2, while "PNG" and a null extension both fall
     * through to 0. Each recognised extension has its own literal code from 1 to 76, which parse
     * stores in ext and toJson writes out unchanged.
     */
    private static int converExt(String ext) {
        // 将扩展名映射为文件类型编号，未识别时为 0
        int ext_;
        if ("txt".equals(ext)) {
            ext_ = 1;
        } else if ("png".equals(ext)) {
            ext_ = 2;
        } else if ("jpeg".equals(ext)) {
            ext_ = 3;
        } else if ("jpg".equals(ext)) {
            ext_ = 4;
        } else if ("gif".equals(ext)) {
            ext_ = 5;
        } else if ("doc".equals(ext)) {
            ext_ = 6;
        } else if ("xls".equals(ext)) {
            ext_ = 7;
        } else if ("ppt".equals(ext)) {
            ext_ = 8;
        } else if ("pdf".equals(ext)) {
            ext_ = 9;
        } else if ("zip".equals(ext)) {
            ext_ = 10;
        } else if ("rar".equals(ext)) {
            ext_ = 11;
        } else if ("xml".equals(ext)) {
            ext_ = 12;
        } else if ("html".equals(ext)) {
            ext_ = 13;
        } else if ("docx".equals(ext)) {
            ext_ = 14;
        } else if ("xlsx".equals(ext)) {
            ext_ = 15;
        } else if ("pptx".equals(ext)) {
            ext_ = 16;
        } else if ("mail".equals(ext)) {
            ext_ = 17;
        } else if ("pages".equals(ext)) {
            ext_ = 18;
        } else if ("key".equals(ext)) {
            ext_ = 19;
        } else if ("numbers".equals(ext)) {
            ext_ = 20;
        } else if ("ipa".equals(ext)) {
            ext_ = 21;
        } else if ("apk".equals(ext)) {
            ext_ = 22;
        } else if ("xap".equals(ext)) {
            ext_ = 23;
        } else if ("cs".equals(ext)) {
            ext_ = 24;
        } else if ("java".equals(ext)) {
            ext_ = 25;
        } else if ("rb".equals(ext)) {
            ext_ = 26;
        } else if ("py".equals(ext)) {
            ext_ = 27;
        } else if ("css".equals(ext)) {
            ext_ = 28;
        } else if ("js".equals(ext)) {
            ext_ = 29;
        } else if ("cpp".equals(ext)) {
            ext_ = 30;
        } else if ("c".equals(ext)) {
            ext_ = 31;
        } else if ("h".equals(ext)) {
            ext_ = 32;
        } else if ("php".equals(ext)) {
            ext_ = 33;
        } else if ("cc".equals(ext)) {
            ext_ = 34;
        } else if ("hh".equals(ext)) {
            ext_ = 35;
        } else if ("vb".equals(ext)) {
            ext_ = 36;
        } else if ("mp3".equals(ext)) {
            ext_ = 37;
        } else if ("avi".equals(ext)) {
            ext_ = 38;
        } else if ("chm".equals(ext)) {
            ext_ = 39;
        } else if ("vsd".equals(ext)) {
            ext_ = 40;
        } else if ("rp".equals(ext)) {
            ext_ = 41;
        } else if ("wmv".equals(ext)) {
            ext_ = 42;
        } else if ("bmp".equals(ext)) {
            ext_ = 43;
        } else if ("psd".equals(ext)) {
            ext_ = 44;
        } else if ("cvs".equals(ext)) {
            ext_ = 45;
        } else if ("ai".equals(ext)) {
            ext_ = 46;
        } else if ("json".equals(ext)) {
            ext_ = 47;
        } else if ("7z".equals(ext)) {
            ext_ = 48;
        } else if ("tar".equals(ext)) {
            ext_ = 49;
        } else if ("swf".equals(ext)) {
            ext_ = 50;
        } else if ("wim".equals(ext)) {
            ext_ = 51;
        } else if ("bat".equals(ext)) {
            ext_ = 52;
        } else if ("sh".equals(ext)) {
            ext_ = 53;
        } else if ("wab".equals(ext)) {
            ext_ = 54;
        } else if ("vba".equals(ext)) {
            ext_ = 55;
        } else if ("ost".equals(ext)) {
            ext_ = 56;
        } else if ("msi".equals(ext)) {
            ext_ = 57;
        } else if ("log".equals(ext)) {
            ext_ = 58;
        } else if ("svg".equals(ext)) {
            ext_ = 59;
        } else if ("less".equals(ext)) {
            ext_ = 60;
        } else if ("md".equals(ext)) {
            ext_ = 61;
        } else if ("bin".equals(ext)) {
            ext_ = 62;
        } else if ("obj".equals(ext)) {
            ext_ = 63;
        } else if ("edx".equals(ext)) {
            ext_ = 64;
        } else if ("mmap".equals(ext)) {
            ext_ = 65;
        } else if ("thmx".equals(ext)) {
            ext_ = 66;
        } else if ("dump".equals(ext)) {
            ext_ = 67;
        } else if ("one".equals(ext)) {
            ext_ = 68;
        } else if ("pst".equals(ext)) {
            ext_ = 69;
        } else if ("vcf".equals(ext)) {
            ext_ = 70;
        } else if ("ini".equals(ext)) {
            ext_ = 71;
        } else if ("csv".equals(ext)) {
            ext_ = 72;
        } else if ("wps".equals(ext)) {
            ext_ = 73;
        } else if ("et".equals(ext)) {
            ext_ = 74;
        } else if ("dps".equals(ext)) {
            ext_ = 75;
        } else if ("pfx".equals(ext)) {
            ext_ = 76;
        } else {
            ext_ = 0;
        }
        return ext_;
    }
}
