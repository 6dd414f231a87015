/*
 * Inflates the shared progress layout and attaches it to the given activity, hidden at first. show
 * and dismiss switch its visibility. The first constructor chooses where to attach it from the id;
 * the second uses the caller's layout parameters.
 */
package com.elnonia.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnonia.R;

public class TheProgressBar {
    Activity mActivity;
    View progress;
    public TheProgressBar(Activity activity,int id){
        mActivity = activity;
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        progress = mInflater.inflate(R.layout.progress, null);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An id of -1 adds the view over the activity content at its wrapped size. Any other id
        // must name a RelativeLayout, or the cast throws, and the view is centred in it. lps is
        // used only in that branch.
        if(id == -1){
            mActivity.addContentView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            RelativeLayout parentLayout = (RelativeLayout) mActivity.findViewById(id);
            lps.addRule(RelativeLayout.CENTER_IN_PARENT);
            parentLayout.addView(progress, lps);
        }

        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Here -1 has no special meaning: id must always name a RelativeLayout, and the caller's lps
     * decides the placement.
     */
    public TheProgressBar(Activity activity,int id,RelativeLayout.LayoutParams lps){
        mActivity = activity;
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        progress = mInflater.inflate(R.layout.progress, null);
        RelativeLayout rootLayout= (RelativeLayout)mActivity.findViewById(id);
        rootLayout.addView(progress, lps);
        progress.setVisibility(View.INVISIBLE);
    }

    public void show(){
        progress.setVisibility(View.VISIBLE);
    }

    public void dismiss(){
        // INVISIBLE keeps the view's space in the layout, whereas GONE would release it.
        progress.setVisibility(View.INVISIBLE);
    }
}
