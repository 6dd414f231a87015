/*
 * Shows and hides a fragment in a container view with a 400 ms slide, from the right or the
 * bottom. Show methods add the fragment, make the container visible and then slide it in. Remove
 * methods slide first and only then remove the fragment and hide the container. This keeps the
 * content visible while it moves.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.elnonia.core.base.AttrAboutPhone;

public class FragmentUtil {


    /**
     * The fragment is added into the container named by view's id, so view must be a container
     * already in the activity's layout.
     */
    public static void showFragmentFromRight(Activity context, final View view, final Fragment fragment) {
        context.getFragmentManager()
                .beginTransaction()
                .add(view.getId(),fragment)
                .commit();

        view.setVisibility(View.VISIBLE);
        // Starts one screen width to the right (AttrAboutPhone.screenWidth) and ends at the view's
        // own position.
        TranslateAnimation animation = new TranslateAnimation(AttrAboutPhone.screenWidth, 0, 0, 0);
        animation.setDuration(400);
        view.startAnimation(animation);
    }

    /**
     * Slides from the view's position to one screen width to the right. The fragment is only
     * removed in onAnimationEnd.
     */
    public static void removeFragmentFromLeft(final Activity context, final View view, final Fragment fragment) {
        TranslateAnimation animation = new TranslateAnimation(0, AttrAboutPhone.screenWidth, 0, 0);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the end of the animation so the fragment stays visible while
                // it slides out. Hiding the view afterwards keeps it from showing at rest.
                context.getFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();

                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static void showFragmentFromBottom(Activity context, final View view, final Fragment fragment) {
        context.getFragmentManager()
                .beginTransaction()
                .add(view.getId(),fragment)
                .commit();

        view.setVisibility(View.VISIBLE);
        // Starts one screen height below (AttrAboutPhone.screenHeight) and rises to the view's own
        // position.
        TranslateAnimation animation = new TranslateAnimation(0, 0, AttrAboutPhone.screenHeight, 0);
        animation.setDuration(400);
        view.startAnimation(animation);
    }


    public static void removeFragmentFromTop(final Activity context, final View view, final Fragment fragment) {
        // Slides downward by one screen height; as with the sideways variant, removal and hiding
        // happen after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, AttrAboutPhone.screenHeight);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                context.getFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();

                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

}
