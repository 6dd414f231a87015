/*
 * List adapter for a project's file attachments. Each row shows the name, size and relative update
 * time, plus a cover loaded by URL, and a "more" button that opens a popup with detail, download
 * and delete actions. A click on the button copies the row's File from its tag into thefile and
 * the button into theView; this is the shared state that the popup actions in onClick read. One
 * PopupWindow is built on first use and reused, and delete is hidden at that point when curd is
 * false or type is 8. A successful delete posts DeleteAttachmentEvent on EventBus and hands the
 * activity a copy of the shortened list.
 */
package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.lib.imageloader.WTImageLoadingListener;
import com.elnonia.ui.applicationdetails.DetailBaseActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ListViewAttachmentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holder of the row bound most recently; it is only used within getView.
     */
    ViewHolder holder;

    private AttachmentActivity mActivity;
    private LayoutInflater inflater;
    /**
     * Whether delete is offered; it is read only when the popup is first built, so later changes
     * do not affect an existing popup.
     */
    public boolean curd = true;
    private View layout_menu;
    private PopupWindow menu_more;
    private View theView;
    /**
     * Type 1, 2 and 4 map to "task", "event" and "topic" in the detail intent, and type 8 hides
     * delete.
     */
    private int type;
    private TheProgressDialog progress;

    private String id;
    /**
     * File of the row whose menu is open; set when a menu opens and cleared by dismissMenu.
     */
    private File thefile;

    public void setCurd(boolean curd) {
        this.curd = curd;
    }

    public void setId(String id) {
        this.id = id;
    }

    private ArrayList<File> data;

    public ListViewAttachmentAdapter(AttachmentActivity context, int type, ArrayList<File> data) {
        this.data = data;
        mActivity = context;
        this.type = type;
        progress = new TheProgressDialog(mActivity);
        this.inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the File.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final File file = data.get(position);
        // Inflates views and looks them up only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_attachment, viewGroup, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.more = (ImageView) convertView.findViewById(R.id.btn_more);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(file.getName());
        // The button keeps two tags: the untagged one is the whole row view, used as the popup
        // anchor, and tag_position holds this row's File.
        holder.more.setTag(convertView);
        holder.more.setTag(R.id.tag_position, file);
        holder.tv_size.setText(FileUtils.getFileSize(file.getSize()));
        holder.tv_date.setText(DateUtil.passedTime_chinese(file.getLastUpdatedAt()));
        // When getIcon returns "-1", the cover comes from the file's path and the tagged image URL
        // is the original image. Otherwise the cover comes from the icon, and the image URL is the
        // preview URL, or empty when the extension has no preview.
        String icon = FileUtils.getIcon(file.getType(), file.getExtension());
        String url_cover = FileUtils.getCover("-1".equals(icon) ? file.getPath() : icon);
        String url_image = "-1".equals(icon) ? FileUtils.getImageOriginalUrl(file.getFileId(), file.getProjectId()) : (FileUtils.hasPreview(file.getExtension()) ?
                String.format(Constants.url_preview, file.getFileId()) : "");
        // Stored on the icon view for later use; showIcon loads only the cover.
        holder.img_icon.setTag(R.id.tag_img_url, url_image);
        showIcon(holder.img_icon, url_cover);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state marks the button whose popup is open. A second tap on it
                // closes the popup, and a tap on another row closes the old popup and opens a new
                // one under that row.
                if (v.isSelected()) {
                    dismissMenu();
                    v.setSelected(false);
                } else {
                    dismissMenu();
                    theView = v;
                    thefile = (File) v.getTag(R.id.tag_position);
                    showMenu((View) v.getTag());
                    v.setSelected(true);
                }

            }
        });
        return convertView;
    }

    private void showIcon(ImageView view, String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_file_default)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_file_default)
                .build();
        ImageLoader.getInstance()
                .displayImage(url, view, options, new WTImageLoadingListener(view, R.drawable.icon_file_default) {
                    @Override
                    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, v, loadedImage);
                        if (isValidate()) {
                            view.setImageBitmap(loadedImage);
                        }
                    }


                });
    }

    private void showMenu(View view) {
        // Built once, so the delete visibility decided here stays for the popup's whole lifetime.
        if (menu_more == null) {
            layout_menu = View.inflate(mActivity, R.layout.layout_more_attachment, null);
            layout_menu.findViewById(R.id.tv_delete).setOnClickListener(this);
            layout_menu.findViewById(R.id.tv_detail).setOnClickListener(this);
            layout_menu.findViewById(R.id.tv_download).setOnClickListener(this);


            if (!curd || type == 8) {
                layout_menu.findViewById(R.id.tv_delete).setVisibility(View.GONE);
            }

            menu_more = new PopupWindow(layout_menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable with a non-null background lets a tap outside or the Back key close
            // the popup, which fires the dismiss listener.
            menu_more.setFocusable(true);
            menu_more.setOutsideTouchable(true);
            menu_more.setAnimationStyle(R.style.popAnim);


            menu_more.setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));
        }
        menu_more.showAsDropDown(view);
        // Replaced on each show; when the popup closes it clears the selected state of whichever
        // button theView holds at that moment.
        menu_more.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                theView.setSelected(false);
            }
        });

    }

    /**
     * Returns true only when a popup was showing and was closed; it also drops thefile.
     */
    public boolean dismissMenu() {
        if (menu_more != null) {
            if (menu_more.isShowing()) {
                menu_more.dismiss();
                if (theView != null) {
                    theView.setSelected(false);
                    thefile = null;
                }
                return true;
            }
        }
        return false;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView img_icon;
        ImageView more;
        TextView tv_size;
        TextView tv_date;
    }


    /**
     * Handles the popup's three actions on thefile; in every case the popup is closed afterwards.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detail:
                Intent intent = new Intent(mActivity, FileDetailsActivity.class);
                intent.putExtra("type", FileDetailsActivity.TYPE_FROM_ATTACHMENT);
                intent.putExtra("fileId", thefile.getFileId());
                intent.putExtra("projectId", thefile.getProjectId());
                intent.putExtra("attfrom", type == 1 ? "task" : type == 2 ? "event" : type == 4 ? "topic" : "");
                mActivity.startActivityAnim(intent);
                break;
            case R.id.tv_download:
                FileUtils.downloadFile(thefile, mActivity);
                break;
            case R.id.tv_delete:
                // Copied into a local because dismissMenu at the end of onClick clears thefile
                // before the delete callback runs.
                final File file = thefile;
                FileManager.getInstance().removeFileByProjectId(file.getProjectId(), file.getFileId(), new WebApiResponse() {
                    @Override
                    public void onSuccess() {
                        EventBus.getDefault().post(new DetailBaseActivity.DeleteAttachmentEvent(file.getFileId()));
                        // The list edit and the refresh are posted to the UI thread, where the
                        // adapter's data is changed.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data.remove(file);
                                // Passes a copy, so the activity's list is kept separate from this
                                // adapter's data.
                                mActivity.refreshData(new ArrayList<File>(data));
                            }
                        });
                    }
                });
                break;
        }
        dismissMenu();
    }
}
