package android.databinding;

import android.view.View;

import com.elnonia.BR;
import com.elnonia.R;
import com.elnonia.databinding.ActivityProfileBinding;
import com.elnonia.databinding.ActivityProjectInfoBinding;

/**
 * Maps the app's data-bound layouts to their binding classes (com.elnonia.databinding), as the
 * binding compiler would generate it. DataBindingUtil and ViewDataBinding of the data binding
 * library read it: a layout's root view carries the tag "layout/<name>_0".
 */
public class DataBinderMapper {

    /** the app's minSdkVersion; at 14 and above bindings keep themselves in a view tag by id */
    public static final int TARGET_MIN_SDK = 16;

    /** BR names by id */
    private static final String[] BR_NAMES = new String[3];

    static {
        BR_NAMES[BR._all] = "_all";
        BR_NAMES[BR.model] = "model";
        BR_NAMES[BR.project] = "project";
    }

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_profile) {
            return ActivityProfileBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.activity_project_info) {
            return ActivityProjectInfoBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * For layouts whose root is a merge tag; none of the app's bound layouts is.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if ("layout/activity_profile_0".equals(tag)) {
            return R.layout.activity_profile;
        }
        if ("layout/activity_project_info_0".equals(tag)) {
            return R.layout.activity_project_info;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        if (id < 0 || id >= BR_NAMES.length) {
            return null;
        }
        return BR_NAMES[id];
    }
}
