/*
 * Turns text with labeled links into structured data. parseLink finds the link fragments,
 * getLinkKvs splits each fragment into a label and URL pair, and parseValue or parseValueOld break
 * a project URL into project id, type and id for WtLinkUtil. The methods keep no state and work
 * only on their arguments; the output of parseLink is valid input for getLinkKvs.
 */
package com.elnonia.ui.link;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WtLinkParser {
    /**
     * 解析链接
     *
     * @param str
     */
    public static List<String> parseLink(String str) {
        // A match is a bracketed label followed at once by a parenthesized http or https URL; the
        // lazy ".*?" stops at the first "]" and the first ")", so two links on one line give two
        // matches.
        String regex = "(\\[.*?\\])(\\((http|https)://.*?\\))";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        List<String> linkStrList = new ArrayList<>();
        // The list stays empty if nothing matches; str must not be null, since Pattern.matcher
        // throws on null.
        while (matcher.find()) {
            linkStrList.add(matcher.group());
        }
        return linkStrList;
    }

    public static List<WtLinkKv> getLinkKvs(List<String> links) {
        List<WtLinkKv> linkKvs = new ArrayList<>();
        // Each string must contain "[", "]", "(" and ")" in that order, as parseLink's matches do.
        // Otherwise substring throws. Only the first "[" and "]", and the first "(" after that
        // "]" with the first ")" after it, are used.
        for (String l : links) {
            WtLinkKv kv = new WtLinkKv();
            // The key drops the brackets, so "[Plan](...)" gives the key "Plan".
            kv.setWtKey(l.substring(l.indexOf("[") + 1, l.indexOf("]")));
            int open = l.indexOf("(", l.indexOf("]"));
            // The value is the URL without its parentheses.
            kv.setWkValue(l.substring(open + 1, l.indexOf(")", open)));
            linkKvs.add(kv);
        }
        return linkKvs;
    }

    public static WtAppInfo parseValue(String value) {
        WtAppInfo info = null;
        // Only a null or empty value gives null here.
        if (!TextUtils.isEmpty(value) && value.startsWith(value)) {
            info = new WtAppInfo();
            // For WTPROJECT_URL + "p1/task/t9" this leaves "p1/task/t9", which splits into
            // projectId "p1", wtType "task" and wtTypeId "t9"; segments after the third are
            // ignored.
            String newVal = value.replace(WtAppInfo.WTPROJECT_URL, "");
            // String.split drops trailing empty strings, so "p1/" gives only a project id and
            // leaves type and id null, which WtLinkUtil opens as the project board.
            String[] strs = newVal.split("/");
            for (int i = 0; i < strs.length; i++) {
                if (i == 0) {
                    info.setProjectId(strs[i]);
                }
                if (i == 1) {
                    info.setWtType(strs[i]);
                }
                if (i == 2) {
                    info.setWtTypeId(strs[i]);
                }
            }
        }

        return info;
    }

    public static WtAppInfo parseValueOld(String value) {
        WtAppInfo info = null;
        if (!TextUtils.isEmpty(value) && value.startsWith(value)) {
            info = new WtAppInfo();
            // Same steps as parseValue, but strips the old prefix.
            String newVal = value.replace(WtAppInfo.WTPROJECT_URL_OLD, "");
            String[] strs = newVal.split("/");
            for (int i = 0; i < strs.length; i++) {
                if (i == 0) {
                    info.setProjectId(strs[i]);
                }
                if (i == 1) {
                    info.setWtType(strs[i]);
                }
                if (i == 2) {
                    info.setWtTypeId(strs[i]);
                }
            }
        }

        return info;
    }
}
