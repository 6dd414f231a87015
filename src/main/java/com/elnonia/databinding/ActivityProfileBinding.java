/*
 * Binds a UserModel onto the profile screen layout: it holds the views of the inflated tree,
 * copies the model's display name, description, email and phone number into four text views, and
 * shows or hides a RelativeLayout from the model's access flag. In mDirtyFlags, 0x1 means the
 * model was replaced and 0x2 means everything was invalidated; setModel and invalidateAll set a
 * bit and request a rebind. executeBindings later takes and clears the bits under the object lock
 * and, if either bit is set, re-reads the model and writes every bound view.
 */
package com.elnonia.databinding;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.elnonia.R;
import com.elnonia.ui.profile.UserModel;

public class ActivityProfileBinding extends android.databinding.ViewDataBinding {

    /**
     * Null because the layout binds no included layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views that have an id but no bound expression, keyed by id to their slot in the bindings
        // array; slots 6 to 10 follow the bound views in slots 0 to 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.layout_header, 7);
        sViewsWithIds.put(R.id.img_head, 8);
        sViewsWithIds.put(R.id.spacer, 9);
        sViewsWithIds.put(R.id.layout_container, 10);
    }

    // views
    public final android.widget.ImageView imgHead;
    public final android.widget.FrameLayout layoutContainer;
    public final android.widget.LinearLayout layoutHeader;
    public final android.support.v4.widget.Space spacer;
    public final android.support.v7.widget.Toolbar toolbar;
    // variables
    private UserModel mModel;

    public ActivityProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 0 says this binding observes no fields, which is why onFieldChange accepts none.
        super(bindingComponent, root, 0);
        // Walks the root into an array of 11 slots, 0 to 10; each cast below takes its view from a
        // fixed slot, so the slot numbers must match the layout.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.imgHead = (android.widget.ImageView) bindings[8];
        this.layoutContainer = (android.widget.FrameLayout) bindings[10];
        this.layoutHeader = (android.widget.LinearLayout) bindings[7];
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.spacer = (android.support.v4.widget.Space) bindings[9];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[6];
        // The root is tagged with this binding before invalidateAll schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Starts at -1, with all bits set, and is replaced by 0x2 when the constructor calls
     * invalidateAll.
     */
    private long mDirtyFlags = -1;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 alone is enough for a full pass because executeBindings tests the mask 0x3, so a
            // rebind follows even when no model is set.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from the moment any bit is set until executeBindings clears mDirtyFlags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 1 is the model variable; any other id returns false to tell the caller the
            // variable is not held here, and an object of another type for id 1 throws
            // ClassCastException.
            case 1:
                setModel((UserModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * A null model is accepted; the next executeBindings then writes null text to all four views
     * and hides the RelativeLayout. The field is assigned before the bit is set, so a pass started
     * by that bit reads the new model.
     */
    public void setModel(UserModel Model) {
        this.mModel = Model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its model property changed, then schedules
        // executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public UserModel getModel() {
        return mModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so every field change is reported as not handled.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags in one locked step means a setModel that arrives during
        // the pass leaves a fresh bit and causes another rebind, so the change is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelDisplayName = null;
        int modelHasAccessPermisstionViewVISIBLEViewGONE = 0;
        java.lang.String modelDescription = null;
        java.lang.String modelEmail = null;
        com.elnonia.ui.profile.UserModel model = mModel;
        boolean modelHasAccessPermisstion = false;
        java.lang.String modelPhoneNumber = null;

        if ((dirtyFlags & 0x3L) != 0) {


            // With no model, every text stays null and the access flag stays false.
            if (model != null) {
                // read model.displayName
                modelDisplayName = model.getDisplayName();
                // read model.description
                modelDescription = model.getDescription();
                // read model.email
                modelEmail = model.getEmail();
                // read model.hasAccessPermisstion
                modelHasAccessPermisstion = model.hasAccessPermisstion();
                // read model.phoneNumber
                modelPhoneNumber = model.getPhoneNumber();
            }
            // Records in the local copy which side of the access condition applies, 0x8 for true
            // and 0x4 for false; mDirtyFlags is not affected.
            if ((dirtyFlags & 0x3L) != 0) {
                if (modelHasAccessPermisstion) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }

            // read model.hasAccessPermisstion() ? View.VISIBLE : View.GONE
            modelHasAccessPermisstionViewVISIBLEViewGONE = ((modelHasAccessPermisstion) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: a model whose hasAccessPermisstion is false gives View.GONE, so mboundView5 is
        // hidden and takes no layout space, while the four text views still show the model's
        // values.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, modelDisplayName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, modelDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, modelEmail);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, modelPhoneNumber);
            this.mboundView5.setVisibility(modelHasAccessPermisstionViewVISIBLEViewGONE);
        }
    }

    /**
     * Views in slots 0 to 5, the ones tagged in the constructor and written by executeBindings;
     * they are private because only this class sets them.
     */
    private final android.widget.FrameLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    private final android.widget.TextView mboundView4;
    private final android.widget.RelativeLayout mboundView5;

    /**
     * Inflates the view under the root ViewGroup, and automatically binds variables, as well as handling includes.
     */
    public static ActivityProfileBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent and forwards to the four-argument version.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view under the root ViewGroup, and automatically binds variables, as well as handling includes.
     */
    public static ActivityProfileBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_profile and builds its binding; the cast relies on
        // that layout mapping to this class.
        return (ActivityProfileBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_profile, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates the view and automatically binds variables. Call this only if the inflated view has no parent. Otherwise,
     * use {@link #inflate(android.view.LayoutInflater, android.view.ViewGroup, boolean)}.
     */
    public static ActivityProfileBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view and automatically binds variables. Call this only if the inflated view has no parent. Otherwise,
     * use {@link #inflate(android.view.LayoutInflater, android.view.ViewGroup, boolean)}.
     */
    public static ActivityProfileBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so layout params from a parent are not applied to the root,
        // then goes through bind, which checks the root tag.
        return bind(inflater.inflate(R.layout.activity_profile, null, false), bindingComponent);
    }

    public static ActivityProfileBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityProfileBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/activity_profile_0"; a view from any other layout,
        // or one with no tag, ends in a RuntimeException that names the tag found.
        if (!"layout/activity_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityProfileBinding(bindingComponent, view);
    }
}
