package com.elnonia.core.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.utils.FragmentUtil;

/**
 * Base for the app's fragments (framework fragments, hosted through getFragmentManager). Panels
 * that slide over a screen (add task, add event, ...) are shown with FragmentUtil and close
 * themselves with finishFromTop or finishFromLeft.
 */
public class BaseFragment extends Fragment {

    /**
     * The host screen, set in onAttach. It stays null when the host is not a BaseActivity.
     */
    public BaseActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
    }

    /**
     * The host routes its Back key here while this fragment is shown.
     */
    public void activityBackKeyDown() {
        onBackPressed();
    }

    /**
     * Back was pressed while this fragment is shown. Subclasses call super and then close
     * themselves, so the base does not close anything.
     */
    protected void onBackPressed() {
    }

    /**
     * Slides the fragment's container down out of the screen, then removes the fragment.
     */
    protected void finishFromTop() {
        View container = getContainerView();
        if (container != null && getActivity() != null) {
            FragmentUtil.removeFragmentFromTop(getActivity(), container, this);
        }
    }

    /**
     * Slides the fragment's container out to the right, then removes the fragment.
     */
    protected void finishFromLeft() {
        View container = getContainerView();
        if (container != null && getActivity() != null) {
            FragmentUtil.removeFragmentFromLeft(getActivity(), container, this);
        }
    }

    /**
     * Starts an activity that slides in from the right, like BaseActivity.startActivityAnim.
     */
    public void startActivityAnim(Intent intent) {
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
        }
    }

    /**
     * Starts an activity that rises from the bottom, like BaseActivity.startActivityAnim2.
     */
    public void startActivityAnim2(Intent intent) {
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.activity_enter_bottom, R.anim.activity_exit_alpha);
        }
    }

    /** The older fragments' names for startActivityAnim and startActivityAnim2. */
    public void openActivity(Intent intent) {
        startActivityAnim(intent);
    }

    public void openActivityModal(Intent intent) {
        startActivityAnim2(intent);
    }

    /**
     * The string, or "" while the fragment is not attached (getString would throw then).
     */
    public String getStringIfAdded(int resId) {
        return isAdded() ? getString(resId) : "";
    }

    /**
     * The view the fragment was added into: the parent of its root view.
     */
    private View getContainerView() {
        View root = getView();
        if (root != null && root.getParent() instanceof View) {
            return (View) root.getParent();
        }
        return null;
    }

    // Group E: the older project tabs' name for a string of the app's resources.

    public String getStringById(int resId) {
        return getResources().getString(resId);
    }
}
