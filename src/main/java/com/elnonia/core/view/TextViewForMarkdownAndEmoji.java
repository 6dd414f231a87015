/*
 * Shows Markdown as styled, clickable text with emoji support. setMarkdown replaces cheat-sheet
 * emoji names, turns Markdown into HTML with Markdown4j, restyles blockquotes and parses the HTML
 * into spans, then trims trailing whitespace. Every setText call then passes through the override,
 * which adds emoji spans, expression images and, once setMarkdown has stored links, clickable
 * keyword spans. Each image starts as a placeholder while a background LoadImage downloads it.
 * When a download finishes, the drawable is cached in mImages and updateImage re-renders the
 * Markdown kept in the view's tag.
 */
package com.elnonia.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.view.edittextemoji.FaceConversationUtil;
import com.elnonia.lib.emoji.EmojiMapUtil;
import com.elnonia.lib.emoji.EmojiconHandler;
import com.elnonia.ui.link.WtLinkKv;
import com.elnonia.ui.link.WtLinkParser;
import com.elnonia.ui.link.WtLinkUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.markdown4j.Markdown4jProcessor;

public class TextViewForMarkdownAndEmoji extends TextView {
    private int mEmojiconSize;
    /**
     * mTextStart and mTextLength come from Emojicon styleable indices 1 and 2, with defaults 0 and
     * -1, and are passed unchanged to EmojiconHandler.addEmojis.
     */
    private   int mTextStart = 0;
    private   int mTextLength = -1;
    private   int mEmojiconTextSize;
    private boolean mUseSystemDefault = false;
    /**
     * Set only by setMarkdown. Once it is non-empty, every later setText call also applies link
     * spans.
     */
    private List<String> mLinks;
    /**
     * Maps image source URLs to loaded drawables. LoadImage fills it and the getter in updateImage
     * reads it.
     */
    private final Map<String, Drawable> mImages = new HashMap<String, Drawable>();
    public TextViewForMarkdownAndEmoji(Context context) {
        super(context);
        init(null);
    }

    public TextViewForMarkdownAndEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextViewForMarkdownAndEmoji(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Read once, at construction; later changes to the text size do not update it.
        mEmojiconTextSize = (int) getTextSize();
        if (attrs == null) {
            mEmojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            mEmojiconSize = (int) a.getDimension(0, getTextSize());
            mTextStart = a.getInteger(1, 0);
            mTextLength = a.getInteger(2, -1);
            mUseSystemDefault = a.getBoolean(3, false);
            a.recycle();
        }
        // Runs the text through the override again now that the size fields hold their final
        // values.
        setText(getText());
    }

    public void setMarkdown(Activity mActivity,String markdown){
        // The text with emoji names replaced is used three times: for rendering, for link parsing,
        // and as the view tag that image reloads re-render.
        String mk = EmojiMapUtil.replaceCheatSheetEmojis(markdown);

        setMovementMethod(LinkMovementMethod.getInstance());
        String mh = "";
        try {
            mh = new Markdown4jProcessor().process(mk);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the exact tag sequences are rewritten, into grey italic paragraphs.
        mh = mh.replaceAll("<blockquote><p>", "<p><i><font color=\"#a7a7a7\">").replaceAll("</blockquote></p>", "</font></i></p>");
        Spanned ms = Html.fromHtml(mh,new WTImageGettr(mActivity,this,mk),null);
        // Links must be parsed before setText, because the override reads mLinks.
        mLinks = WtLinkParser.parseLink(mk);

        // strip trailing whitespace
        int a = ms.length()-1;
        CharSequence c = ms;
        // Walks backward from the last character, trimming c each time a whitespace character is
        // found. For "ab\n\n", a=3 gives "ab\n", a=2 gives "ab", and a=1 stops at 'b'. Text made
        // only of whitespace ends up empty.
        for (;a != -1; a-- ) {
            char hasEnter = ms.charAt(a);
            if (Character.isWhitespace(hasEnter)) {
                c = ms.subSequence(0, a);
            } else {
                break;
            }
        }
        setText(c);
    }

    public void setText(String text) {
        // super.setText(CharSequence) passes through TextView into the two-argument override
        // below, so emoji and link handling still apply.
        super.setText(EmojiMapUtil.replaceCheatSheetEmojis(text));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize, mEmojiconTextSize, mTextStart, mTextLength, mUseSystemDefault);
            text = builder;
        }
        // ss is built from the plain string, so any spans already on text are lost here.
        SpannableString ss = FaceConversationUtil.getInstace().getExpressionString(getContext(), text.toString());
        // Earlier spans are copied back only when the expression pass left the length unchanged.
        // If the length changed, the emoji and Markdown spans are dropped.
        if (text instanceof Spanned && ss.length() == text.length()) {
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, ss, 0);
        }
        if(mLinks!=null && mLinks.size() > 0){
            List<WtLinkKv> kvList = WtLinkParser.getLinkKvs(mLinks);
            setKeyWordClickable(kvList, ss);
        }

        super.setText(ss, type);
        // LinkMovementMethod is needed for ClickableSpan objects to receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置链接可点击的信息
     */
    private void setKeyWordClickable(final  List<WtLinkKv> kvList, SpannableString ss){
        // Builds one styling and click span per keyword. Each regex match then gets its own
        // wrapper that delegates to it, because setting a single span object again moves it
        // instead of adding a copy.
        for(final WtLinkKv kv : kvList){
            final ClickableSpan cs = new ClickableSpan(){

                @Override
                public void onClick(View v) {
                    Context con = getContext();
                    // Taps are ignored unless the view's context is an Activity, since handleLink
                    // needs one.
                    if (!(con instanceof Activity)){
                        return;
                    }
                    WtLinkUtil.handleLink(kv.getWkValue(),(Activity) con);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Link keywords are drawn in opaque blue without an underline.
                    ds.setColor(0xff0000ff);
                    ds.setUnderlineText(false);
                }
            };

            // The keyword is compiled as a regular expression, so any regex metacharacters in it
            // take effect.
            Pattern p = Pattern.compile(kv.getWtKey());
            Matcher m = p.matcher(ss.toString());
            while(m.find()) {
                String key = m.group();
                // Skips empty matches, which a pattern able to match the empty string would
                // otherwise produce.
                if(TextUtils.isEmpty(key)) {continue;}
                int start = m.start();
                int end = m.end();
                ss.setSpan(new ClickableSpan(){
                    @Override
                    public void onClick(View v) {
                        cs.onClick(v);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        cs.updateDrawState(ds);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        // Re-renders the current text through the override so the new size is applied at once.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Takes effect only on the next setText; nothing is re-rendered here.
        mUseSystemDefault = useSystemDefault;
    }

    /**
     * Supplies images for Html.fromHtml. Its constructor also stores the Markdown in the view tag,
     * which LoadImage reads when a download completes.
     */
    class WTImageGettr implements Html.ImageGetter{
        TextViewForMarkdownAndEmoji textView;
        Activity mActivity;
        public WTImageGettr(Activity activity ,TextViewForMarkdownAndEmoji tv,String markdown){
            mActivity = activity;
            textView = tv;
            tv.setTag(markdown);
        }

        @Override
        public Drawable getDrawable(String source) {
            // Returns a level-0 placeholder sized to the default file icon. The drawable handed to
            // LoadImage is a separate new instance, so the loaded bitmap appears only through the
            // re-render in updateImage.
            LevelListDrawable lld = new LevelListDrawable();
            Drawable empty = getResources().getDrawable(R.drawable.icon_file_default);
            lld.addLevel(0, 0, empty);
            lld.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
            LoadImage loadImage = new LoadImage(mActivity,textView);
            // Starts one download per image source on every render. The argument order must match
            // the casts in doInBackground: source string first, then drawable.
            loadImage.execute(source, new LevelListDrawable());
            return lld;
        }
    }


    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;
        private String mSource;
        Activity mActivity;
        TextViewForMarkdownAndEmoji tv;

        public LoadImage(Activity activity,TextViewForMarkdownAndEmoji tv){
            mActivity = activity;
            this.tv = tv;
        }
        @Override
        protected Bitmap doInBackground(Object... params) {
            // params[0] must be a String and params[1] a LevelListDrawable, or the casts throw.
            String source = (String) params[0];
            mSource = source;
            mDrawable = (LevelListDrawable) params[1];
            try {
                InputStream is = new URL(source).openStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any failure returns null, so onPostExecute does nothing and the placeholder remains.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(mActivity.getResources(), bitmap);
                // The bitmap becomes level 1 at its pixel size and is cached under its source
                // before the re-render. The tag is read at completion, so the most recently set
                // Markdown is the one rendered.
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
                tv.mImages.put(mSource, mDrawable);
                tv.updateImage((String)tv.getTag(),mDrawable);
            }

        }
    }


    /**
     * Repeats the setMarkdown pipeline on Markdown whose emoji names are already replaced. It
     * leaves mLinks as it is, so the existing link spans are applied again.
     */
    private void updateImage(String markdown, final LevelListDrawable d) {
        setMovementMethod(LinkMovementMethod.getInstance());
        String mh = "";
        try {
            mh = new Markdown4jProcessor().process(markdown);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mh = mh.replaceAll("<blockquote><p>", "<p><i><font color=\"#a7a7a7\">").replaceAll("</blockquote></p>", "</font></i></p>");
        // Each image that has finished loading receives its own drawable; the others keep the
        // placeholder. A plain getter is used here rather than WTImageGettr, so the re-render
        // starts no new loads.
        Spanned ms = Html.fromHtml(mh, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable loaded = mImages.get(source);
                if (loaded != null) {
                    return loaded;
                }
                Drawable empty = getResources().getDrawable(R.drawable.icon_file_default);
                empty.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
                return empty;
            }
        }, null);

        // Trims trailing whitespace in the same way as setMarkdown.
        int a = ms.length()-1;
        CharSequence c = ms;
        for (;a != -1; a-- ) {
            char hasEnter = ms.charAt(a);
            if (!Character.isWhitespace(hasEnter)) {
                break;
            } else {
                c = ms.subSequence(0, a);
            }
        }
        setText(c);
    }
}
