/*
 * Feeds a ListView with search output in which String entries become section headings and
 * CoreObject entries become result rows. getView inflates a row or reuses one through the
 * ViewHolder kept as its tag, then fills it by the entry's concrete class. Project names mark the
 * text given to setProjectHighLightStr, and task, file and event titles mark every search token
 * through tokensHighLight; both wrap hits in font markup that Html.fromHtml turns into red spans.
 */
package com.elnonia.ui.search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.Logger;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.file.File;
import com.solrevia.core.project.Project;
import com.solrevia.core.task.Task;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListViewSearchAdapter extends BaseAdapter {

    /**
     * The caller's own list, read on every count and bind, so a caller that changes it has to
     * notify the adapter.
     */
    private List<Object> mResults;
    private List<String> mTokens;
    private Activity mActivity;
    /**
     * Literal text marked in project names; it must be set before a Project row binds, because
     * Pattern.quote of null throws NullPointerException.
     */
    private String projHighLightStr;

    public ListViewSearchAdapter(Activity activity, List<Object> results,
                                 List<String> tokens) {
        this.mActivity = activity;
        this.mResults = results;
        this.mTokens = tokens;
    }

    public void setProjectHighLightStr(String str) {
        this.projHighLightStr = str;
    }

    private static final int CLASSIFY = 0;
    private static final int RESULT = 1;

    @Override
    public int getItemViewType(int position) {
        Object object = mResults.get(position);
        int type = -1;
        if (object instanceof String) {
            type = CLASSIFY;
        } else if (object instanceof CoreObject) {
            type = RESULT;
        }
        return type;
    }

    // Section titles and results use different layouts, so they must not share recycled views
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public Object getItem(int i) {
        return mResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it shifts whenever entries are inserted or removed
        // ahead of it.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object result = mResults.get(position);
        // ListView only hands back a convertView of the same view type, which is why its tag can
        // be cast to the holder built for that layout.
        switch (getItemViewType(position)) {
            case CLASSIFY:
                ViewHolder classifyHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_classify, parent, false);
                    classifyHolder = new ViewHolder();
                    classifyHolder.classifyTitle = (TextView) convertView.findViewById(R.id.tv_classify);
                    convertView.setTag(classifyHolder);
                } else {
                    classifyHolder = (ViewHolder) convertView.getTag();
                }
                classifyHolder.classifyTitle.setText((String) result);
                break;
            case RESULT:
                ViewHolder resultHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_projects, parent, false);
                    resultHolder = new ViewHolder();
                    resultHolder.resultHeader = (Button) convertView.findViewById(R.id.btn_icon);
                    resultHolder.resultTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    resultHolder.star = (ImageView) convertView.findViewById(R.id.img_star);
                    convertView.setTag(resultHolder);
                } else {
                    resultHolder = (ViewHolder) convertView.getTag();
                }
                // Hidden first so a recycled starred project row does not keep its star when bound
                // to a task, file or event.
                resultHolder.star.setVisibility(View.INVISIBLE);
                if (result instanceof Project) {//根据数据类型判断icon
                    Project project = (Project) result;
                    resultHolder.resultHeader.setBackgroundResource(R.drawable.shape_projecticon);
                    Typeface mFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/fontawesome-webfont.ttf");
                    // Resource names cannot hold '-', so a symbol "x-y" is looked up as string
                    // resource "x_y"; getIdentifier returns 0 when none exists, which falls back
                    // to icon_book.
                    String icon_name = (project.getApperanceForegroundSymbol()).replace("-", "_");
                    int String_id = mActivity.getResources().getIdentifier(icon_name, "string", "com.elnonia");
                    if (String_id == 0) {
                        String_id = R.string.icon_book;
                    }
                    String s = mActivity.getResources().getString(String_id);
                    resultHolder.resultHeader.setTypeface(mFace);
                    resultHolder.resultHeader.setText(s);
                    // mutate() gives this row its own drawable state, so the project color does
                    // not tint other views that loaded the same shape.
                    GradientDrawable shape = (GradientDrawable) resultHolder.resultHeader.getBackground().mutate();
                    // parseColor throws IllegalArgumentException unless the background symbol is a
                    // color string it accepts, such as "#RRGGBB".
                    shape.setColor(Color.parseColor(project.getApperanceBackgroundSymbol()));
                    resultHolder.resultHeader.setTextColor(Color.WHITE);
                    Logger.error("highlight", projHighLightStr);
                    // Only exact, case-sensitive copies are wrapped; quote and quoteReplacement
                    // keep regex characters and '$' in the text literal.
                    resultHolder.resultTitle.setText(Html.fromHtml(project.getName().replaceAll(Pattern.quote(projHighLightStr), Matcher.quoteReplacement("<font color='#d43c33'>" + projHighLightStr + "</font>"))));

                    if (project.isPreferenceStarred()) {
                        resultHolder.star.setVisibility(View.VISIBLE);
                    } else {
                        resultHolder.star.setVisibility(View.INVISIBLE);
                    }
                } else if (result instanceof Task) {
                    Task task = (Task) result;
                    resultHolder.resultHeader.setBackgroundResource(R.drawable.global_search_result_task);
                    // Clears a glyph that a recycled project row left on the header button.
                    resultHolder.resultHeader.setText("");
                    resultHolder.resultTitle.setText(Html.fromHtml(tokensHighLight(task.getTaskName())));
                } else if (result instanceof File) {
                    File file = (File) result;
                    resultHolder.resultHeader.setBackgroundResource(R.drawable.global_search_result_file);
                    resultHolder.resultHeader.setText("");
                    resultHolder.resultTitle.setText(Html.fromHtml(tokensHighLight(file.getName())));
                } else if (result instanceof Event) {
                    Event event = (Event) result;
                    resultHolder.resultHeader.setBackgroundResource(R.drawable.global_search_result_event);
                    resultHolder.resultHeader.setText("");
                    resultHolder.resultTitle.setText(Html.fromHtml(tokensHighLight(event.getName())));
                }
                break;
        }

        return convertView;
    }

    /**
     * For each token a case-insensitive search runs, and each hit's exact spelling is then wrapped
     * in red font tags everywhere outside existing tags. Example: title "Plan plan", token "plan":
     * the hit "Plan" gives "<font color='#d43c33'>Plan</font> plan", and the hit "plan" then wraps
     * the second word.
     */
    private String tokensHighLight(String title) {
        String highLightString = title;
        // Skips a hit inside font markup already inserted: a '<' before it and a '>' after it, with
        // no other bracket between.
        String outsideTag = "(?!(?<=<[^<>]{0,20})[^<>]*>)";
        for (String token : mTokens) {
            // The lookbehind in outsideTag allows up to 20 characters after '<', exactly the inner
            // length of "font color='#d43c33'", so no hit can start inside an inserted tag.
            Pattern pattern = Pattern.compile("(?i)" + outsideTag + Pattern.quote(token));
            Matcher matcher = pattern.matcher(highLightString);
            while (matcher.find()) {
                String findString = matcher.group(0);
                // The matcher keeps scanning the string it was created on, while each
                // case-sensitive replaceAll works on the latest string.
                highLightString = highLightString.replaceAll(outsideTag + Pattern.quote(findString), Matcher.quoteReplacement("<font color='#d43c33'>" + findString + "</font>"));
            }
        }

        return highLightString;
    }

    /**
     * One holder class serves both layouts: heading rows fill only classifyTitle, result rows only
     * the other three fields.
     */
    public static class ViewHolder {
        TextView classifyTitle;
        ImageView star;
        Button resultHeader;
        TextView resultTitle;
    }
}
