/*
 * Base list adapter for item detail screens: it renders comment rows with their attachments, turns
 * a markdown description into clickable text, shows member avatars and switches the description
 * between display and editing. The list methods return empty defaults, so subclasses override them
 * and supply the activity and description views. getCommentView fills rows through ViewHolder and
 * calls makeAttachmentItem, which builds attachment rows and loads icons through showIcon. The
 * focus listener and setDescEditOrShow report edit state to the listener set through
 * setEditTitleAndDescListener. inflater is never assigned in this class, so a subclass must set it
 * before any row is built.
 */
package com.elnonia.ui.applicationdetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbApplication;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.CustomViewFactory;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.Markdown;
import com.elnonia.core.view.EdittextForMarkdownAndEmoji;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.TextViewForMarkdownAndEmoji;
import com.elnonia.lib.imageloader.WTImageLoadingListener;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.gesturecode.gestureutil.StringUtil;
import com.elnonia.ui.link.WtLinkParser;
import com.elnonia.ui.link.WtLinkUtil;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.markdown4j.Markdown4jProcessor;

public abstract class DetailAdapterBase extends BaseAdapter {

  protected LayoutInflater inflater;
  protected ArrayList<Comment> comments;
  /**
   * Avatar size in pixels, read from a dimension resource through the application context when the
   * adapter is built; the int cast truncates any fraction.
   */
  protected int avater = (int) HbApplication.getContext().getResources().getDimension(
      R.dimen.avatar_small);
  /**
   * Set to true by showAllComments, which then asks the list to redraw; nothing in this class
   * resets it.
   */
  protected boolean isShowAll = false;
  /**
   * Project id passed to WtLinkUtil.handleLink when a custom link in the description is tapped.
   */
  protected String currentPid;
  /**
   * Null until setEditTitleAndDescListener is called; while null, the focus listener reports
   * nothing and leaves the hints unchanged.
   */
  protected EditTitleAndDescListener mEditListener;

  /**
   * Caches the views found in one comment row and is stored as the row's tag, so a recycled row
   * skips the findViewById lookups.
   */
  protected class ViewHolder {
    protected ImageView avatar;
    protected TextViewForMarkdownAndEmoji content;
    protected TextView date;
    protected TextView name;
    protected ImageView line;
    protected LinearLayout list_attachment;
  }

  public abstract TextView getDescTextView();

  public abstract EdittextForMarkdownAndEmoji getDescEditText();

  protected abstract DetailBaseActivity getActivity();

  /**
   * Empty defaults (no rows, null item and view); a subclass must override these for the list to
   * show anything.
   */
  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return null;
  }

  /**
   * A recycled convertView must have been built by this method, because its tag is cast straight
   * to ViewHolder.
   */
  public View getCommentView(View convertView, ViewGroup parent, Comment comment) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.listview_comment_, parent, false);
      holder.avatar = (ImageView) convertView.findViewById(R.id.img_head);
      holder.name = (TextView) convertView.findViewById(R.id.tv_name);
      holder.date = (TextView) convertView.findViewById(R.id.tv_date);
      holder.content = (TextViewForMarkdownAndEmoji) convertView.findViewById(R.id.tv_content);
      holder.content.setFocusable(false);
      holder.line = (ImageView) convertView.findViewById(R.id.line);
      holder.list_attachment = (LinearLayout) convertView.findViewById(R.id.layout_attachments);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Reset before showAvatar, so a recycled row does not keep the previous comment's avatar while
    // the new one loads.
    holder.avatar.setImageResource(R.drawable.avatar_default);
    holder.content.setBackgroundColor(0);
    holder.content.setMarkdown(getActivity(), comment.getText());

    holder.date.setText(DateUtil.passedTime2(comment.getCreatedAt()));
    // getAttachments must not return null; an empty array hides the attachment container.
    if (comment.getAttachments().length != 0) {
      holder.list_attachment.setVisibility(View.VISIBLE);
      makeAttachmentItem(comment, holder.list_attachment);
    } else {
      holder.list_attachment.setVisibility(View.GONE);
    }
    holder.name.setText(comment.getCreatorDisplayName());
    BitmapUtils.showAvatar(getActivity(), holder.avatar, comment.getCreatorDisplayName(),
        comment.getCreatorAvatar(), avater);
    return convertView;
  }

  /**
   * The position in items decides the action: 0 opens file details, 1 downloads, 2 deletes.
   * Reordering items means changing the switch cases too.
   */
  protected void showAttachmentHandleDialog(final File file) {
    CharSequence[] items =
        { getActivity().getString(R.string.file_detail), getActivity().getString(R.string.download), getActivity().getString(R.string.delete) };
    AlertDialog d =
        new AlertDialog.Builder(getActivity(), R.style.theDialog)
            .setItems(items, (dialog, which) -> {
              switch (which) {
                case 0:
                  Intent intent =
                      new Intent(getActivity(), FileDetailsActivity.class);
                  intent.putExtra("type", FileDetailsActivity.TYPE_FROM_ATTACHMENT);
                  intent.putExtra("fileId", file.getFileId());
                  intent.putExtra("projectId", file.getProjectId());
                  getActivity().startActivityAnim(intent);
                  break;
                case 1:
                  FileUtils.downloadFile(file, getActivity());
                  break;
                case 2:
                  // DeleteAttachmentEvent is posted only from onSuccess, so screens update only
                  // after the server confirms the removal.
                  FileManager.getInstance()
                      .removeFileByProjectId(file.getProjectId(),
                          file.getFileId(), new WebApiResponse() {

                            @Override
                            public void onSuccess() {
                              EventBus.getDefault()
                                  .post(
                                      new DetailBaseActivity.DeleteAttachmentEvent(
                                          file.getFileId()));
                            }
                          });
                  break;
              }
              // The dialog is closed after every choice, including a delete whose request is still
              // running.
              dialog.dismiss();
            })
            .setCancelable(true)
            .create();
    d.show();
  }

  /**
   * Does nothing if either argument is null. The container is cleared first, so a recycled row
   * does not pile up attachments, and ids whose file is missing from the cache are skipped.
   */
  protected void makeAttachmentItem(final Comment comment, ViewGroup viewGroup) {
    if (viewGroup == null)
      return;
    if (comment == null)
      return;
    viewGroup.removeAllViews();
    // One listener is shared by every attachment row. It reads the File from the row tag and the
    // original-image URL from the icon tag set below. Files whose extension has a preview open
    // PreviewActivity with a preview URL built from the file id; other files open the gallery at
    // this comment and file.
    View.OnClickListener clickListener = v -> {
      File file = (File) v.getTag();
      if (file != null) {
        String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
        String url_preview = String.format(Constants.url_preview, file.getFileId());
        if (!"".equals(url)) {
          if (FileUtils.hasPreview(file.getExtension())) {
            getActivity().startActivity(
                new Intent(getActivity(), PreviewActivity.class).putExtra("url",
                    url_preview));
          } else {
            FileGalleryActivity.openGallery(getActivity(), comment.getCommentId(),
                file.getFileId(), 8);
          }
        }
      }
    };
    final String[] attIds = comment.getAttachments();
    for (String fid : attIds) {
      File file = FileManager.getInstance().fetchFileFromCacheByFileId(fid);
      if (file == null)
        continue;
      // Inflated without a parent, so the layout params of the row root come from addView
      // defaults.
      View attachView = inflater.inflate(R.layout.listview_item_attachment_detail, null);
      attachView.setTag(file);
      attachView.setOnClickListener(clickListener);
      TextView tv_fileName = (TextView) attachView.findViewById(R.id.tv_name);
      tv_fileName.setText(file.getName());

      TextView tv_date = (TextView) attachView.findViewById(R.id.tv_date);
      tv_date.setText(DateUtil.passedTime_chinese(file.getLastUpdatedAt()));

      TextView tv_size = (TextView) attachView.findViewById(R.id.tv_size);
      tv_size.setText(FileUtils.getFileSize(file.getSize()));

      ImageView iv_icon = (ImageView) attachView.findViewById(R.id.img_icon);
      String icon = FileUtils.getIcon(file.getType(), file.getExtension());
      // A result of "-1" from getIcon means no fixed icon applies, so the file's own path is used
      // as the source for the cover.
      if ("-1".equals(icon)) {
        icon = file.getPath();
      }
      String url_cover = FileUtils.getCover(icon);
      String url_image = FileUtils.getImageOriginalUrl(file.getFileId(), file.getProjectId());
      iv_icon.setTag(R.id.tag_img_url, url_image);
      showIcon(iv_icon, url_cover);
      viewGroup.addView(attachView);
    }
  }

  /**
   * Loads url into view, cached in memory, and shows icon_file_default when the load fails or the
   * URL is empty. The loaded bitmap is set only when the listener's isValidate check passes.
   */
  protected void showIcon(final ImageView view, String url) {
    DisplayImageOptions options =
        new DisplayImageOptions.Builder().showImageOnFail(R.drawable.icon_file_default)
            .cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.icon_file_default)
            .build();

    ImageLoader.getInstance().displayImage(url, view, options,
        new WTImageLoadingListener(view, R.drawable.icon_file_default) {
          @Override
          public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, v, loadedImage);
            if (isValidate())
              view.setImageBitmap(loadedImage);
          }

        });
  }

  protected void showAllComments() {
    isShowAll = true;
    notifyDataSetChanged();
  }

  /**
   * Forces the keyboard open and then hides it using the view's window token, so the view has to
   * be attached to a window.
   */
  protected void hideSoftInput(Context context, View view) {
    InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
  }

  /**
   * toggleSoftInput shows the keyboard when it is hidden and hides it when it is visible, so
   * calling this while the keyboard is open closes it.
   */
  protected void showSoftInput() {
    InputMethodManager imm =
        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
  }

  protected void setDescription(String description, TextView view) {

    List<String> wtlinkStrs = WtLinkParser.parseLink(description);
    final HashMap<String, String> wtKvMap = new HashMap<String, String>();
    for (String string : wtlinkStrs) {

      if (string.startsWith("[]")) {
        continue;
      }
      String k = string.substring(string.indexOf("[") + 1, string.indexOf("]"));
      int open = string.indexOf("(", string.indexOf("]"));
      String v = string.substring(open + 1, string.indexOf(")", open));
      try {
        // The processed label becomes both the map key and the text written into description, and
        // it is later compiled as a regex. If processing throws, the raw label is used instead.
        k = StringUtil.replaceSpecialSignals(k);
      }
      catch (PatternSyntaxException ex) {
        ex.printStackTrace();
      }
      wtKvMap.put(k, v);
      description = description.replace(string, k);

    }

    // If markdown processing fails, html stays empty and the view gets no text and no link spans.
    String html = "";
    try {
      html = new Markdown4jProcessor().process(description);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    Html.ImageGetter imgGetter = new Markdown.ImageGetter(getActivity(), view);
    CharSequence content = Html.fromHtml(html, imgGetter, null);

    view.setVisibility(View.VISIBLE);
    // 15 is Linkify.ALL (web URLs, email, phone and map addresses), so plain addresses in the
    // rendered text are also linked.
    view.setAutoLinkMask(15);
    SpannableString ssContent = new SpannableString(content);

    // Each label is matched as a regex against the rendered text, so every place its text appears
    // becomes clickable, not only where the link stood. Labels that fail to compile are skipped.
    for (final String key : wtKvMap.keySet()) {
      Matcher matcher;
      try {
        matcher = Pattern.compile(key).matcher(ssContent);
      }
      catch (PatternSyntaxException ex) {
        continue;
      }
      while (matcher.find()) {
        String tag = matcher.group();
        if (TextUtils.isEmpty(tag)) {
          continue;
        }
        int start = matcher.start();
        // Equal to matcher.end(), since the span covers exactly the matched text.
        int end = start + tag.length();
        ssContent.setSpan(new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            String valueUrl = wtKvMap.get(key);
            WtLinkUtil.handleLink(valueUrl, getActivity(), currentPid);
          }

          @Override
          public void updateDrawState(TextPaint ds) {
            // Sets opaque blue and does not call super, so the default link underline is not
            // drawn.
            ds.setColor(0xff0000ff);
          }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    view.setText(ssContent);
    // Without LinkMovementMethod, taps never reach the ClickableSpans.
    view.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Returns without change if the layout or ids are null. Otherwise it rebuilds the avatars from
   * scratch and skips any id whose user is not in the cache.
   */
  protected void showMembers(Activity context, FlowLayout membersLayout, String[] memberIds) {
    if (membersLayout == null || memberIds == null)
      return;

    membersLayout.removeAllViews();
    for (String id : memberIds) {
      User user = UserManager.getInstance().fetchUserFromCacheByUid(id);
      if (user != null) {
        membersLayout.addView(CustomViewFactory.makeNewAvatarSmall(context,
            user.getDisplayName(),
            user.getAvatarUrl()));
      }
    }
  }

  /**
   * Must be attached to views with ids et_adddescri_ or et_title; any other id is ignored. For the
   * description it swaps the hint between adding and tapping to add, except in
   * DocumentDetailsActivity, and in every case it reports the field as DESCRIPTION or TITLE.
   */
  protected View.OnFocusChangeListener edittextFocusChange = new View.OnFocusChangeListener() {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      switch (v.getId()) {
        case R.id.et_adddescri_:
          if (hasFocus) {
            if (mEditListener != null) {
              if (!(getActivity() instanceof DocumentDetailsActivity)) {
                EdittextForMarkdownAndEmoji et = (EdittextForMarkdownAndEmoji) v;
                et.setHint(getActivity().getResources().getString(R.string.add_descpription));
              }
              mEditListener.onEdit(EditTitleAndDescListener.DESCRIPTION);
            }

          }
          else {
            if (mEditListener != null) {
              if (!(getActivity() instanceof DocumentDetailsActivity)) {
                EdittextForMarkdownAndEmoji et = (EdittextForMarkdownAndEmoji) v;
                et.setHint(getActivity().getResources().getString(R.string.tap_adddescription));
              }

              mEditListener.onCancelEdit(EditTitleAndDescListener.DESCRIPTION);
            }

          }

          break;
        case R.id.et_title:
          if (hasFocus) {

            if (mEditListener != null) {
              mEditListener.onEdit(EditTitleAndDescListener.TITLE);
            }
          }
          else {

            if (mEditListener != null) {
              mEditListener.onCancelEdit(EditTitleAndDescListener.TITLE);
            }
          }
          break;
      }
    }

  };

  /**
   * true shows the read-only text and hides the editor; false does the reverse and toggles the
   * keyboard. If either view is null, nothing changes.
   */
  protected void setDescEditOrShow(boolean show) {
    TextView tv_desc = getDescTextView();
    EdittextForMarkdownAndEmoji descriptionEditText = getDescEditText();
    if (tv_desc != null && descriptionEditText != null)
      if (show) {
        tv_desc.setVisibility(View.VISIBLE);
        descriptionEditText.setVisibility(View.GONE);
      }
      else {
        tv_desc.setVisibility(View.GONE);
        descriptionEditText.setVisibility(View.VISIBLE);
        showSoftInput();
      }
  }

  /**
   * Package-private wrapper for the same delete request the dialog sends, but here the caller
   * supplies the response handler.
   */
  void httpDeleteAttc(String pid, String fileId, WebApiResponse response) {
    FileManager.getInstance().removeFileByProjectId(pid, fileId, response);
  }

  /**
   * Receives onEdit when a field gains focus and onCancelEdit when it loses focus; type is TITLE
   * (0) or DESCRIPTION (1).
   */
  public interface EditTitleAndDescListener {

    int TITLE = 0;
    int DESCRIPTION = 1;

    void onEdit(int type);

    void onCancelEdit(int type);
  }

  public void setEditTitleAndDescListener(EditTitleAndDescListener listener) {
    mEditListener = listener;
  }
}
