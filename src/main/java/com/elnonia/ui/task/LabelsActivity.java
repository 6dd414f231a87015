/*
 * Shows a project's labels in a list and either toggles them on one task or, in project mode,
 * opens them for editing. Labels are read from LabelManager's cache for the projectId extra. The
 * task is read from TaskManager's cache on every resume and handed to the adapter. Server calls go
 * through the label and task managers. Each success handler posts back with runOnUiThread,
 * re-reads the cache and refreshes the list, the empty-state image and, where the label count can
 * change, the options menu. Each new label takes a color from label_color that no label uses yet.
 */
package com.elnonia.ui.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.FlowLayout;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.Label;
import com.solrevia.core.project.LabelManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LabelsActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * The adapter holds this same list instance, so refreshes clear and refill it in place;
	 * assigning a new list after onCreate would leave the adapter drawing the old one.
	 */
	private List<Label> mLabels = new ArrayList<Label>();
	private ListViewLabelsAdapter adapter;
	private ListView lv_Labels;

	/**
	 * TYPE_TASK is also what a missing "type" extra gives, because getIntExtra defaults to 0.
	 */
	public final static int TYPE_TASK = 0;
	public final static int TYPE_PROJECT = 1;
	private int type = TYPE_TASK;
	private String taskId;
	private String projectId;
	private Task task;
	/**
	 * Color name picked in the add dialog: set to the first free color when the dialog opens,
	 * replaced by swatch taps, and read when OK is pressed.
	 */
	String addedColor;
	AlertDialog dialog;
	/**
	 * Empty-state picture laid over the content; showEmptyView switches it on only when mLabels is
	 * empty.
	 */
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		initToolBarAndSetSupportActionBar(R.string.addlabels, true);

		lv_Labels = (ListView) findViewById(R.id.lv);
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		type = intent.getIntExtra("type", 0);
		taskId = intent.getStringExtra("taskId");
		// add tips image
		image = new ImageView(mActivity);
		image.setImageResource(R.drawable.empty_tag);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// addContentView stacks the image over the layout set above instead of replacing it, and
		// the centered gravity puts it in the middle of the screen.
		this.addContentView(image, params);

		// Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
		// refreshProjectLabels calls clear and addAll on this one.
		mLabels = new ArrayList<Label>(Arrays.asList(LabelManager.getInstance().fetchLabelsFromCacheByProjectId(projectId)));

		adapter = new ListViewLabelsAdapter(mActivity, mLabels);
		lv_Labels.setAdapter(adapter);

		lv_Labels.setOnItemClickListener(this);
		lv_Labels.setOnItemLongClickListener(this);
		showEmptyView();
	}

	private void showEmptyView() {
		if (mLabels != null && image != null) {
			if (mLabels.size() == 0) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Re-reads the project's labels from the cache after an add, edit or delete and refills
	 * mLabels in place before notifying the adapter.
	 */
	private void refreshProjectLabels() {
		List<Label> labels = Arrays.asList(LabelManager.getInstance().fetchLabelsFromCacheByProjectId(projectId));
		if (mLabels != null) {
			mLabels.clear();
			mLabels.addAll(labels);
			adapter.notifyDataSetChanged();
			showEmptyView();
		}
	}

	/**
	 * Only acts when type is not TYPE_PROJECT. If the task is not in the cache, nothing is redrawn
	 * and the previous task stays on the adapter.
	 */
	private void refreshTaskLabels() {
		if (type != TYPE_PROJECT) {
			this.task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
			if (task != null) {
				adapter.setTask(task);
				adapter.notifyDataSetChanged();
				showEmptyView();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshTaskLabels();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// when created labels not equal label_color array length
		int size = getResources().getStringArray(R.array.label_color).length;
		// The add entry appears only while the label count differs from the number of colors; for
		// example, 8 colors and 8 labels give no add item. The findItem check stops a second copy
		// being inflated when invalidateOptionsMenu reruns this method.
		if (mLabels.size() != size && menu.findItem(R.id.actionbar_entry) == null) {
			getMenuInflater().inflate(R.menu.actionbar_item_label, menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishAnim();
			break;
		case R.id.actionbar_entry:
			showAddLabelDialog();
			break;
		default:
			break;
		}
		// Returning true for every item marks each selection as handled, including ids not matched
		// above.
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Collects, in array order, the colors no current label uses. For example, colors [a, b, c]
	 * with one label on b give [a, c], and a is preselected. If every color is taken, the method
	 * returns without showing a dialog.
	 */
	private void showAddLabelDialog() {
		final String[] colors = getResources().getStringArray(R.array.label_color);
		ArrayList<String> reservedColor = new ArrayList<String>();
		for (String color : colors) {
			boolean haveColor = false;
			for (Label label : mLabels) {
				if (label.getLabelColor().equals(color)) {
					haveColor = true;
					break;
				}
			}
			if (!haveColor) {
				reservedColor.add(color);
			}
		}
		if (reservedColor.size() == 0) {
			return;
		}
		addedColor = reservedColor.get(0);

		View view = View.inflate(mActivity, R.layout.dialog_edittext_label_add, null);
		final EditText nameEditText = (EditText) view.findViewById(R.id.et_title);
		FlowLayout labelsLayout = (FlowLayout) view.findViewById(R.id.layout_labels);
		final ImageView image = (ImageView) view.findViewById(R.id.img_label);
		image.setBackgroundResource(R.drawable.shape_label_rectangle);
		// mutate() gives this view its own drawable state, so recoloring it does not recolor other
		// views inflated from the same shape resource.
		final GradientDrawable selectedDrawable = (GradientDrawable) image.getBackground().mutate();
		// Color resources are found by the name "label_" plus the color string. getIdentifier
		// returns 0 when no such resource exists, and getColor then throws
		// Resources.NotFoundException.
		int firstColorId = this.getResources().getIdentifier("label_" + addedColor, "color", "com.elnonia");
		selectedDrawable.setColor(getResources().getColor(firstColorId));

		for (String s : reservedColor) {
			ImageView img = new ImageView(mActivity);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			int size = (int) mActivity.getResources().getDimension(R.dimen.dist_xsmall);
			img.setPadding(size, size, size, size);
			img.setBackgroundResource(R.drawable.shape_label_rectangle);
			final GradientDrawable drawable = (GradientDrawable) img.getBackground().mutate();
			int colorId = getResources().getIdentifier("label_" + s, "color", "com.elnonia");
			drawable.setColor(getResources().getColor(colorId));
			// The swatch carries two tags: the resolved resource id for recoloring the preview,
			// and the color name under lv_tag for addedColor. The click handler reads both without
			// another lookup.
			img.setTag(colorId);
			img.setTag(R.id.lv_tag, s);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int color = (Integer) v.getTag();
					addedColor = (String) v.getTag(R.id.lv_tag);
					selectedDrawable.setColor(getResources().getColor(color));
				}
			});
			labelsLayout.addView(img);
		}

		dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.add_label).setView(view)
				.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEditText.getText().toString();
						httpAddLabelToProject(projectId, name, addedColor);
					}
				}).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();

		dialog.show();
	}

	/**
	 * Only the name can be changed; the color is shown as a preview and sent back unchanged. OK
	 * sends a request only when the text differs from the current name.
	 */
	private void showEditLabelDialog(final Label label) {
		View view = View.inflate(mActivity, R.layout.dialog_edittext_label, null);
		final EditText nameEditText = (EditText) view.findViewById(R.id.et_title);
		nameEditText.setText(label.getLabelName());
		ImageView image = (ImageView) view.findViewById(R.id.img_label);
		int colorId = this.getResources().getIdentifier("label_" + label.getLabelColor(), "color", "com.elnonia");
		GradientDrawable shape = (GradientDrawable) image.getBackground().mutate();
		shape.setColor(getResources().getColor(colorId));
		dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.edit_label).setView(view)
				.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEditText.getText().toString();
						if (!name.equals(label.getLabelName())) {
							httpEditLabel(projectId, label.getLabelId(), name, label.getLabelColor());
						}
					}
				}).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		// Showing the keyboard waits for onShow because the dialog's window must exist before the
		// field can receive input focus.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
				// move cursor to the end
				nameEditText.setSelection(nameEditText.length());
			}
		});

		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (type == TYPE_TASK) {
			if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, projectId)) {
				Label label = mLabels.get(position);
				switch (parent.getId()) {
				case R.id.lv:
					View rel = view.findViewById(R.id.layout_item);
					boolean ischecked = (Boolean) rel.getTag(R.id.tag_ischecked);
					if (ischecked) {
						httpRemoveLabelFromTask(label.getLabelId(), label.getLabelColor(), taskId, projectId);
					} else {
						httpAddLabelToTask(label.getLabelId(), label.getLabelColor(), taskId, projectId);
					}
					break;
				default:
					break;
				}
			}
		} else {
			onItemLongClick(parent, view, position, id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, projectId)) {
			Label label = mLabels.get(position);
			showEditLabelDialog(label);
		}
		return true;
	}

	private void httpEditLabel(String pid, String labelId, String name, String color) {
		// Failure shows a toast and then falls through to the base response's own failure
		// handling.
		LabelManager.getInstance().editLabelByProjectId(pid, labelId, name, color, new WebApiResponse() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshProjectLabels();
					}
				});
			}

			@Override
			public boolean onFailure(String error) {
				ProjectUtil.showToast(mActivity, getResources().getString(R.string.edit_label_failed), Toast.LENGTH_SHORT);
				return super.onFailure(error);
			}
		});
	}

	private void httpAddLabelToTask(String labelId, String labelColor, String taskId, String projectId) {
		// Success re-reads the task from the cache, so the checked state drawn for the row comes
		// from the cached task rather than from the tap.
		TaskManager.getInstance().addLabel(labelId, labelColor, taskId, projectId, new WebApiResponse() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								refreshTaskLabels();
							}
						});
					}
				});

			}
		});
	}

	private void httpRemoveLabelFromTask(String labelId, String labelColor, String taskId, String projectId) {
		TaskManager.getInstance().removeLabel(labelId, labelColor, taskId, projectId, new WebApiResponse() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshTaskLabels();
					}
				});
			}
		});
	}

	private void httpAddLabelToProject(String projectId, String labelName, String labelColor) {
		// invalidateOptionsMenu makes onPrepareOptionsMenu compare the new label count against the
		// color count again.
		LabelManager.getInstance().addLabelToProject(projectId, labelName, labelColor, new WebApiWithObjectResponse() {
			@Override
			public void onSuccess(Object labelObj) {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshProjectLabels();
						invalidateOptionsMenu();

					}
				});
			}
		});
	}

	private void httpRemoveLabelFromProject(String pid, final String labelId, final String color) {
		// After the project drops the label, any matching label on the current task is taken out
		// of the cached task and then out of the task on the server. The match uses the value
		// Task.labelFromColor derives from the color. The list and menu are then rebuilt from the
		// cache.
		LabelManager.getInstance().removeLabelFromProject(pid, labelId, color, new WebApiResponse() {
			@Override
			public void onSuccess() {
           runOnUiThread(new Runnable() {
				public void run() {
					if (task.hasLabel(Task.labelFromColor(color))) {
						TaskManager.getInstance().removeLabelFromTaskInCache(taskId, labelId);
						refreshTaskLabels();
						httpRemoveLabelFromTask(labelId, color, taskId, projectId);
					}
					refreshProjectLabels();
					invalidateOptionsMenu();
				}
			});
				
			}

			@Override
			public boolean onFailure(String error) {
				// The toast is posted with runOnUiThread, unlike the failure toast in
				// httpEditLabel.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProjectUtil.showToast(mActivity, getResources().getString(R.string.delete_label_failed), Toast.LENGTH_SHORT);
					}
				});
				return super.onFailure(error);
			}
		});
	}
}
