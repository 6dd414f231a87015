package com.elnonia.data.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUpload {

    public String pid;
    public String fname;
    public String size;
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
     * Only the first entry of "files" is read. If a key is missing, the JSONException is only
     * printed, and the returned object keeps the fields set before the failure while the rest stay
     * null.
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

            // Avatar uploads return here with type and every per-type id left null.
            if(file.pid.equals("avatar")) {
                return file;
            }

            file.type = formdata.getString("type");
            // Only the id matching the type is read; an unrecognised type leaves all five ids
            // null.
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
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Builds {"data": {"target", "type", "file", "ext"}}. The file's "name" comes from fname,
     * "path" from url, and "ext" is the numeric code from converExt, not the extension text. The
     * parsed name field is never written.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        JSONObject json_file = new JSONObject();
        JSONObject json_ext = new JSONObject();
        JSONObject json = new JSONObject();
        // JSONObject.put drops a key whose value is null, so fields such as type after an avatar
        // parse are left out rather than written as null.
        try {
            json.put("target", target);
            json.put("type", type);

            json_file.put("pid", pid);
            json_file.put("name", fname);
            json_file.put("ext", ext);
            json_file.put("size", size);
            json_file.put("path", url);

            // Only the id for the matching type goes into the "ext" object; any other type leaves
            // it empty.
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

    private static int converExt(String ext) {
        // 将扩展名映射为文件类型编号，未识别时为 0
        int ext_;
        if ("txt".equals(ext)) {
            ext_ = 1;
        } else if ("png".endsWith(ext)) {
            ext_ = 2;
        } else if ("jpeg".endsWith(ext)) {
            ext_ = 3;
        } else if ("jpg".endsWith(ext)) {
            ext_ = 4;
        } else if ("gif".endsWith(ext)) {
            ext_ = 5;
        } else if ("doc".endsWith(ext)) {
            ext_ = 6;
        } else if ("xls".endsWith(ext)) {
            ext_ = 7;
        } else if ("ppt".endsWith(ext)) {
            ext_ = 8;
        } else if ("pdf".endsWith(ext)) {
            ext_ = 9;
        } else if ("zip".endsWith(ext)) {
            ext_ = 10;
        } else if ("rar".endsWith(ext)) {
            ext_ = 11;
        } else if ("xml".endsWith(ext)) {
            ext_ = 12;
        } else if ("html".endsWith(ext)) {
            ext_ = 13;
        } else if ("docx".endsWith(ext)) {
            ext_ = 14;
        } else if ("xlsx".endsWith(ext)) {
            ext_ = 15;
        } else if ("pptx".endsWith(ext)) {
            ext_ = 16;
        } else if ("mail".endsWith(ext)) {
            ext_ = 17;
        } else if ("pages".endsWith(ext)) {
            ext_ = 18;
        } else if ("key".endsWith(ext)) {
            ext_ = 19;
        } else if ("numbers".endsWith(ext)) {
            ext_ = 20;
        } else if ("ipa".endsWith(ext)) {
            ext_ = 21;
        } else if ("apk".endsWith(ext)) {
            ext_ = 22;
        } else if ("xap".endsWith(ext)) {
            ext_ = 23;
        } else if ("cs".endsWith(ext)) {
            ext_ = 24;
        } else if ("java".endsWith(ext)) {
            ext_ = 25;
        } else if ("rb".endsWith(ext)) {
            ext_ = 26;
        } else if ("py".endsWith(ext)) {
            ext_ = 27;
        } else if ("css".endsWith(ext)) {
            ext_ = 28;
        } else if ("js".endsWith(ext)) {
            ext_ = 29;
        } else if ("cpp".endsWith(ext)) {
            ext_ = 30;
        } else if ("c".endsWith(ext)) {
            ext_ = 31;
        } else if ("h".endsWith(ext)) {
            ext_ = 32;
        } else if ("php".endsWith(ext)) {
            ext_ = 33;
        } else if ("cc".endsWith(ext)) {
            ext_ = 34;
        } else if ("hh".endsWith(ext)) {
            ext_ = 35;
        } else if ("vb".endsWith(ext)) {
            ext_ = 36;
        } else if ("mp3".endsWith(ext)) {
            ext_ = 37;
        } else if ("avi".endsWith(ext)) {
            ext_ = 38;
        } else if ("chm".endsWith(ext)) {
            ext_ = 39;
        } else if ("vsd".endsWith(ext)) {
            ext_ = 40;
        } else if ("rp".endsWith(ext)) {
            ext_ = 41;
        } else if ("wmv".endsWith(ext)) {
            ext_ = 42;
        } else if ("bmp".endsWith(ext)) {
            ext_ = 43;
        } else if ("psd".endsWith(ext)) {
            ext_ = 44;
        } else if ("cvs".endsWith(ext)) {
            ext_ = 45;
        } else if ("ai".endsWith(ext)) {
            ext_ = 46;
        } else if ("json".endsWith(ext)) {
            ext_ = 47;
        } else if ("7z".endsWith(ext)) {
            ext_ = 48;
        } else if ("tar".endsWith(ext)) {
            ext_ = 49;
        } else if ("swf".endsWith(ext)) {
            ext_ = 50;
        } else if ("wim".endsWith(ext)) {
            ext_ = 51;
        } else if ("bat".endsWith(ext)) {
            ext_ = 52;
        } else if ("sh".endsWith(ext)) {
            ext_ = 53;
        } else if ("wab".endsWith(ext)) {
            ext_ = 54;
        } else if ("vba".endsWith(ext)) {
            ext_ = 55;
        } else if ("ost".endsWith(ext)) {
            ext_ = 56;
        } else if ("msi".endsWith(ext)) {
            ext_ = 57;
        } else if ("log".endsWith(ext)) {
            ext_ = 58;
        } else if ("svg".endsWith(ext)) {
            ext_ = 59;
        } else if ("less".endsWith(ext)) {
            ext_ = 60;
        } else if ("md".endsWith(ext)) {
            ext_ = 61;
        } else if ("bin".endsWith(ext)) {
            ext_ = 62;
        } else if ("obj".endsWith(ext)) {
            ext_ = 63;
        } else if ("edx".endsWith(ext)) {
            ext_ = 64;
        } else if ("mmap".endsWith(ext)) {
            ext_ = 65;
        } else if ("thmx".endsWith(ext)) {
            ext_ = 66;
        } else if ("dump".endsWith(ext)) {
            ext_ = 67;
        } else if ("one".endsWith(ext)) {
            ext_ = 68;
        } else if ("pst".endsWith(ext)) {
            ext_ = 69;
        } else if ("vcf".endsWith(ext)) {
            ext_ = 70;
        } else if ("ini".endsWith(ext)) {
            ext_ = 71;
        } else if ("csv".endsWith(ext)) {
            ext_ = 72;
        } else if ("wps".endsWith(ext)) {
            ext_ = 73;
        } else if ("et".endsWith(ext)) {
            ext_ = 74;
        } else if ("dps".endsWith(ext)) {
            ext_ = 75;
        } else if ("pfx".endsWith(ext)) {
            ext_ = 76;
        } else {
            ext_ = 0;
        }
        return ext_;
    }
}
