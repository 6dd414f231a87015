/*
 * Binds a mixed search list to a RecyclerView, with String entries as section headings and
 * ElnoniaObject entries as clickable result rows. getItemViewType picks the row kind, and
 * onCreateViewHolder inflates the matching layout and builds a ViewHolder that looks up its views
 * once and, for result rows, routes clicks to the listener given at construction. onBindViewHolder
 * then fills the holder by the entry's concrete class, marking project names with the text from
 * setProjectHighLightStr and other titles with the search tokens through tokensHighLight.
 */
package com.elnonia.ui.search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.Logger;
import com.elnonia.core.view.OnItemClickListener;
import com.solrevia.core.base.ElnoniaObject;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.document.Document;
import com.solrevia.core.file.File;
import com.solrevia.core.project.Project;
import com.solrevia.core.task.Task;
import com.solrevia.core.topic.Topic;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RecyclerView counterpart of the search list. Section titles are String entries, and
 * ElnoniaObject entries are clickable result rows; this adapter also renders Documents and
 * Topics.
 */
public class RecyclerViewSearchAdapter extends RecyclerView.Adapter<RecyclerViewSearchAdapter.ViewHolder> {

    /**
     * The caller's list, read at each count and bind; changing it needs a matching notify call on
     * the adapter.
     */
    private List<Object> mResults;
    private List<String> mTokens;
    private Activity mActivity;
    private String projHighLightStr;

    /**
     * Handed to every result holder and called on each click, so it must be non-null whenever
     * result rows exist.
     */
    private OnItemClickListener mOnClickListener;

    public RecyclerViewSearchAdapter(Activity activity, List<Object> results,
                                     List<String> tokens, OnItemClickListener onClickListener) {
        this.mActivity = activity;
        this.mResults = results;
        this.mTokens = tokens;
        this.mOnClickListener = onClickListener;
    }

    public void setProjectHighLightStr(String str) {
        this.projHighLightStr = str;
    }

    private static final int CLASSIFY = 0;
    private static final int RESULT = 1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = null;
        switch (i) {
            case CLASSIFY:
                // Heading rows use their own layout, whose tv_title the holder stores as
                // classifyTitle.
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_md_item_tab, viewGroup, false);
                break;
            case RESULT:
                // Result rows use the same layout as ListViewSearchAdapter's result rows, with
                // btn_icon, tv_title and img_star.
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item_projects, viewGroup, false);
                break;
        }
        ViewHolder viewHolder = new ViewHolder(v, i, mOnClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Object object = mResults.get(i);
        // RecyclerView only rebinds a holder created for the same view type, so the fields used
        // below are the ones that holder set.
        switch (getItemViewType(i)){
            case CLASSIFY:
                viewHolder.classifyTitle.setText((String) object);
                break;
            case RESULT:
                // Reset first so a holder last bound to a starred project shows no star for any
                // other result.
                viewHolder.star.setVisibility(View.INVISIBLE);
                if (object instanceof Project) {//根据数据类型判断icon
                    Project project = (Project) object;
                    viewHolder.resultHeader.setBackgroundResource(R.drawable.shape_projecticon);
                    // A Typeface is created from assets on each project bind and set on the
                    // header, so the resource string picked below draws in that font.
                    Typeface mFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/fontawesome-webfont.ttf");
                    // Dashes become underscores to form a resource name: a symbol "x-y" is looked
                    // up as string "x_y", and a 0 from getIdentifier falls back to icon_book.
                    String icon_name = (project.getApperanceForegroundSymbol()).replace("-", "_");
                    int String_id = mActivity.getResources().getIdentifier(icon_name, "string", "com.elnonia");
                    if (String_id == 0) {
                        String_id = R.string.icon_book;
                    }
                    String s = mActivity.getResources().getString(String_id);
                    viewHolder.resultHeader.setTypeface(mFace);
                    viewHolder.resultHeader.setText(s);
                    // mutate() detaches this background's state, so the project color stays on
                    // this row instead of reaching other users of shape_projecticon.
                    GradientDrawable shape = (GradientDrawable) viewHolder.resultHeader.getBackground().mutate();
                    // parseColor throws IllegalArgumentException unless the background symbol is a
                    // color string such as "#RRGGBB".
                    shape.setColor(Color.parseColor(project.getApperanceBackgroundSymbol()));
                    viewHolder.resultHeader.setTextColor(Color.WHITE);
                    Logger.error("highlight", projHighLightStr);
                    // Wraps exact, case-sensitive copies of projHighLightStr, which must be set
                    // beforehand because quoting null throws NullPointerException.
                    viewHolder.resultTitle.setText(Html.fromHtml(project.getName().replaceAll(Pattern.quote(projHighLightStr), Matcher.quoteReplacement("<font color='#d43c33'>" + projHighLightStr + "</font>"))));

                    if (project.isPreferenceStarred()) {
                        viewHolder.star.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.star.setVisibility(View.INVISIBLE);
                    }
                } else if (object instanceof Task) {
                    Task task = (Task) object;
                    viewHolder.resultHeader.setBackgroundResource(R.drawable.global_search_result_task);
                    // An empty text removes a glyph left by a project this holder showed before.
                    viewHolder.resultHeader.setText("");
                    viewHolder.resultTitle.setText(Html.fromHtml(tokensHighLight(task.getTaskName())));
                } else if (object instanceof File) {
                    File file = (File) object;
                    viewHolder.resultHeader.setBackgroundResource(R.drawable.global_search_result_file);
                    viewHolder.resultHeader.setText("");
                    viewHolder.resultTitle.setText(Html.fromHtml(tokensHighLight(file.getName())));
                } else if (object instanceof Event) {
                    Event event = (Event) object;
                    viewHolder.resultHeader.setBackgroundResource(R.drawable.global_search_result_event);
                    viewHolder.resultHeader.setText("");
                    viewHolder.resultTitle.setText(Html.fromHtml(tokensHighLight(event.getName())));
                }else if(object instanceof Document){
                    Document document = (Document)object;
                    // No icon of its own: the layout's plain icon, so a recycled row's icon and
                    // glyph go.
                    viewHolder.resultHeader.setBackgroundResource(R.drawable.shape_projecticon);
                    viewHolder.resultHeader.setText("");
                    viewHolder.resultTitle.setText(Html.fromHtml(tokensHighLight(document.getName())));
                }else if(object instanceof Topic){
                    Topic topic = (Topic) object;
                    viewHolder.resultHeader.setBackgroundResource(R.drawable.shape_projecticon);
                    viewHolder.resultHeader.setText("");
                    viewHolder.resultTitle.setText(Html.fromHtml(tokensHighLight(topic.getName())));
                }
                break;
        }
    }

    /**
     * Builds the HTML for a non-project title: each token is found case-insensitively, and each
     * hit's exact spelling is wrapped in red font tags wherever it occurs outside tags. For title
     * "Plan plan" and token "plan", the hit "Plan" gives "<font color='#d43c33'>Plan</font> plan",
     * and the hit "plan" then wraps the second word.
     */
    private String tokensHighLight(String title) {
        String highLightString = title;
        // Skips a hit inside font markup already inserted: a '<' before it and a '>' after it, with
        // no other bracket between.
        String outsideTag = "(?!(?<=<[^<>]{0,20})[^<>]*>)";
        for (String token : mTokens) {
            // Quoting keeps each token literal; the lookbehind's limit of 20 characters after '<'
            // equals the inner length of "font color='#d43c33'", so no hit starts inside an
            // inserted tag.
            Pattern pattern = Pattern.compile("(?i)" + outsideTag + Pattern.quote(token));
            Matcher matcher = pattern.matcher(highLightString);
            // The matcher walks the text as it stood before this token's replacements, while each
            // replaceAll works on the latest string.
            while (matcher.find()) {
                String findString = matcher.group(0);
                highLightString = highLightString.replaceAll(outsideTag + Pattern.quote(findString), Matcher.quoteReplacement("<font color='#d43c33'>" + findString + "</font>"));
            }
        }

        return highLightString;
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    /**
     * Entries must be Strings or ElnoniaObjects, because -1 has no layout in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = mResults.get(position);
        int type = -1;
        if (object instanceof String) {
            type = CLASSIFY;
        } else if (object instanceof ElnoniaObject) {
            type = RESULT;
        }
        return type;
    }

    /**
     * Built once per inflated view; only the fields of its view type are set, and heading rows get
     * no click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView classifyTitle;
        ImageView star;
        Button resultHeader;
        TextView resultTitle;

        public ViewHolder(View v, int viewType, final OnItemClickListener listener) {
            super(v);
            switch (viewType) {
                case CLASSIFY:
                    classifyTitle = (TextView) v.findViewById(R.id.tv_title);
                    break;
                case RESULT:
                    star = (ImageView) v.findViewById(R.id.img_star);
                    resultHeader = (Button) v.findViewById(R.id.btn_icon);
                    resultTitle = (TextView) v.findViewById(R.id.tv_title);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition gives the row's current place in the data, which
                            // is RecyclerView.NO_POSITION while the row is pending removal or a
                            // data change is not yet laid out.
                            listener.onItemClick(getAdapterPosition());
                        }
                    });
                    break;
            }
        }
    }
}
