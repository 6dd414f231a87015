/*
 * Binds a Project onto the project information screen: it holds the views of the inflated tree and
 * writes the project's name, owner, visibility text and description. It also fills the logo
 * button's text and typeface and sets clickability and visibility from the access, edit and
 * starred flags. Most derived values come from static ProjectInfoModel helpers given the project,
 * while name, description and starred are read directly from the project. Bits 0x1 (project
 * replaced) and 0x2 (full invalidation) mark pending work; executeBindings takes and clears them
 * under the object lock and, if either is set, recomputes and writes every bound view.
 */
package com.elnonia.databinding;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.elnonia.R;
import com.elnonia.ui.project.ProjectInfoModel;
import com.solrevia.core.project.Project;

public class ActivityProjectInfoBinding extends android.databinding.ViewDataBinding {

    /**
     * Null because the layout binds no included layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views that have an id but no bound expression, keyed by id to their bindings slots 17 to
        // 21, which follow the bound views in slots 0 to 16.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_members, 17);
        sViewsWithIds.put(R.id.tv_all, 18);
        sViewsWithIds.put(R.id.textView, 19);
        sViewsWithIds.put(R.id.layout_project_team, 20);
        sViewsWithIds.put(R.id.layout_fragment_container, 21);
    }

    // views
    public final android.widget.Button btnIcon;
    public final android.widget.FrameLayout layoutFragmentContainer;
    public final com.elnonia.core.view.FlowLayout layoutMembers;
    public final android.widget.FrameLayout layoutProjectDescription;
    public final android.widget.FrameLayout layoutProjectLabels;
    public final android.widget.FrameLayout layoutProjectLogo;
    public final android.widget.FrameLayout layoutProjectName;
    public final android.widget.FrameLayout layoutProjectTeam;
    public final android.widget.FrameLayout layoutProjectVisibility;
    public final android.widget.TextView textView;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.TextView tvAll;
    // variables
    private Project mProject;

    public ActivityProjectInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 0 means no fields are observed, which is why onFieldChange handles none.
        super(bindingComponent, root, 0);
        // Fills 22 slots, 0 to 21, from the root; each cast takes its view from a fixed slot, so
        // the slot numbers must match the layout.
        Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        // Views written by executeBindings get their tag cleared, including the toolbar in slot 1,
        // whose title is bound; the id-only views in slots 17 to 21 keep theirs.
        this.btnIcon = (android.widget.Button) bindings[11];
        this.btnIcon.setTag(null);
        this.layoutFragmentContainer = (android.widget.FrameLayout) bindings[21];
        this.layoutMembers = (com.elnonia.core.view.FlowLayout) bindings[17];
        this.layoutProjectDescription = (android.widget.FrameLayout) bindings[7];
        this.layoutProjectDescription.setTag(null);
        this.layoutProjectLabels = (android.widget.FrameLayout) bindings[9];
        this.layoutProjectLabels.setTag(null);
        this.layoutProjectLogo = (android.widget.FrameLayout) bindings[10];
        this.layoutProjectLogo.setTag(null);
        this.layoutProjectName = (android.widget.FrameLayout) bindings[2];
        this.layoutProjectName.setTag(null);
        this.layoutProjectTeam = (android.widget.FrameLayout) bindings[20];
        this.layoutProjectVisibility = (android.widget.FrameLayout) bindings[5];
        this.layoutProjectVisibility.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView12 = (android.widget.ImageView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.ImageView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.textView = (android.widget.TextView) bindings[19];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.toolbar.setTag(null);
        this.tvAll = (android.widget.TextView) bindings[18];
        // The root is tagged with this binding before invalidateAll schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Starts with every bit set and is replaced by 0x2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 falls inside the mask 0x3 that executeBindings tests, so a full pass runs even
            // before any project is set.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending from the moment any bit is set until executeBindings clears mDirtyFlags.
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
            // Id 2 is the project variable; other ids return false, and an object of another type
            // for id 2 throws ClassCastException.
            case 2:
                setProject((Project) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Null is accepted and leads to a pass in which the project getters are skipped but the
     * ProjectInfoModel helpers are still called with null. The field is assigned before bit 0x1 is
     * set, so the pass that bit starts sees the new project.
     */
    public void setProject(Project Project) {
        this.mProject = Project;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers that the project property changed, then schedules executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public Project getProject() {
        return mProject;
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
        // Taking and clearing the flags in one locked step means a setProject that arrives during
        // the pass leaves a new bit and causes another rebind, so the change is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String projectDescription = null;
        boolean projectInfoModelHasEditPermissionProject = false;
        int projectInfoModelHasEditPermissionProjectViewVISIBLEViewGONE = 0;
        boolean projectPreferenceStarred = false;
        java.lang.String projectInfoModelGetProjectVisibilityProject = null;
        android.graphics.Typeface projectInfoModelGetTypeFaceProject = null;
        int projectPreferenceStarredViewVISIBLEViewGONE = 0;
        java.lang.String projectInfoModelGetLogoStringProject = null;
        com.solrevia.core.project.Project project = mProject;
        int projectInfoModelHasAccessPermissiongProjectViewVISIBLEViewGONE = 0;
        java.lang.String projectInfoModelGetProjectOwnerProject = null;
        java.lang.String projectName = null;
        boolean projectInfoModelHasAccessPermissiongProject = false;

        // Either the project bit 0x1 or the full-invalidation bit 0x2 triggers a recompute of
        // every value; there is no per-field update. The six ProjectInfoModel helpers below run
        // without a null check, so what a missing project yields for them depends on their own
        // handling.
        if ((dirtyFlags & 0x3L) != 0) {


            // read ProjectInfoModel.getLogoString(project)
            projectInfoModelGetLogoStringProject = ProjectInfoModel.getLogoString(project);
            // read ProjectInfoModel.hasAccessPermissiong(project)
            projectInfoModelHasAccessPermissiongProject = ProjectInfoModel.hasAccessPermissiong(project);
            // read ProjectInfoModel.getTypeFace(project)
            projectInfoModelGetTypeFaceProject = ProjectInfoModel.getTypeFace(project);
            // read ProjectInfoModel.getProjectVisibility(project)
            projectInfoModelGetProjectVisibilityProject = ProjectInfoModel.getProjectVisibility(project);
            // read ProjectInfoModel.getProjectOwner(project)
            projectInfoModelGetProjectOwnerProject = ProjectInfoModel.getProjectOwner(project);
            // read ProjectInfoModel.hasEditPermission(project)
            projectInfoModelHasEditPermissionProject = ProjectInfoModel.hasEditPermission(project);
            // Only the three direct reads are guarded: with no project, starred stays false and
            // name and description stay null. This hides the star image and sets the name and
            // description texts and the toolbar title to null.
            if (project != null) {
                // read project.preferenceStarred
                projectPreferenceStarred = project.isPreferenceStarred();
                // read project.name
                projectName = project.getName();
                // read project.description
                projectDescription = project.getDescription();
            }
            // Bits 0x4 to 0x80 live only in the local copy and record which branch each condition
            // took: 0x8 or 0x4 for access here, 0x80 or 0x40 for edit, and 0x20 or 0x10 for
            // starred; mDirtyFlags is not affected.
            if ((dirtyFlags & 0x3L) != 0) {
                if (projectInfoModelHasAccessPermissiongProject) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (projectInfoModelHasEditPermissionProject) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (projectPreferenceStarred) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            // read ProjectInfoModel.hasAccessPermissiong(project) ? View.VISIBLE : View.GONE
            projectInfoModelHasAccessPermissiongProjectViewVISIBLEViewGONE = ((projectInfoModelHasAccessPermissiongProject) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read ProjectInfoModel.hasEditPermission(project) ? View.VISIBLE : View.GONE
            projectInfoModelHasEditPermissionProjectViewVISIBLEViewGONE = ((projectInfoModelHasEditPermissionProject) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read project.preferenceStarred ? View.VISIBLE : View.GONE
            projectPreferenceStarredViewVISIBLEViewGONE = ((projectPreferenceStarred) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Edit permission sets the clickability of the five section layouts and the visibility of
        // mboundView15 and mboundView16. Access permission sets the visibility of mboundView13 and
        // mboundView14, and starred sets that of mboundView12. Example: access true, edit false
        // and not starred shows 13 and 14, hides 12, 15 and 16 with GONE, and leaves the five
        // sections not clickable.
        if ((dirtyFlags & 0x3L) != 0) {

            // The logo button shows the text from getLogoString in the typeface from getTypeFace,
            // both computed in this pass.
            this.btnIcon.setTypeface(projectInfoModelGetTypeFaceProject);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.btnIcon, projectInfoModelGetLogoStringProject);
            this.layoutProjectDescription.setClickable(projectInfoModelHasEditPermissionProject);
            this.layoutProjectLabels.setClickable(projectInfoModelHasEditPermissionProject);
            this.layoutProjectLogo.setClickable(projectInfoModelHasEditPermissionProject);
            this.layoutProjectName.setClickable(projectInfoModelHasEditPermissionProject);
            this.layoutProjectVisibility.setClickable(projectInfoModelHasEditPermissionProject);
            this.mboundView12.setVisibility(projectPreferenceStarredViewVISIBLEViewGONE);
            this.mboundView13.setVisibility(projectInfoModelHasAccessPermissiongProjectViewVISIBLEViewGONE);
            this.mboundView14.setVisibility(projectInfoModelHasAccessPermissiongProjectViewVISIBLEViewGONE);
            this.mboundView15.setVisibility(projectInfoModelHasEditPermissionProjectViewVISIBLEViewGONE);
            this.mboundView16.setVisibility(projectInfoModelHasEditPermissionProjectViewVISIBLEViewGONE);
            // The project name feeds both mboundView3 and the toolbar title.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, projectName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, projectInfoModelGetProjectOwnerProject);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, projectInfoModelGetProjectVisibilityProject);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, projectDescription);
            this.toolbar.setTitle(projectName);
        }
    }

    /**
     * Bound views in slots 0, 3, 4, 6, 8 and 12 to 16, tagged in the constructor and written by
     * executeBindings; they are private because only this class sets them.
     */
    private final android.widget.RelativeLayout mboundView0;
    private final android.widget.ImageView mboundView12;
    private final android.widget.TextView mboundView13;
    private final android.widget.ImageView mboundView14;
    private final android.widget.TextView mboundView15;
    private final android.widget.TextView mboundView16;
    private final android.widget.TextView mboundView3;
    private final android.widget.TextView mboundView4;
    private final android.widget.TextView mboundView6;
    private final android.widget.TextView mboundView8;

    /**
     * Inflates the view under the root ViewGroup, and automatically binds variables, as well as handling includes.
     */
    public static ActivityProjectInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent and forwards to the four-argument version.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view under the root ViewGroup, and automatically binds variables, as well as handling includes.
     */
    public static ActivityProjectInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_project_info and builds its binding; the cast depends
        // on that layout mapping to this class.
        return (ActivityProjectInfoBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_project_info, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates the view and automatically binds variables. Call this only if the inflated view has no parent. Otherwise,
     * use {@link #inflate(android.view.LayoutInflater, android.view.ViewGroup, boolean)}.
     */
    public static ActivityProjectInfoBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view and automatically binds variables. Call this only if the inflated view has no parent. Otherwise,
     * use {@link #inflate(android.view.LayoutInflater, android.view.ViewGroup, boolean)}.
     */
    public static ActivityProjectInfoBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so layout params from a parent are not applied to the root,
        // then goes through bind, which checks the root tag.
        return bind(inflater.inflate(R.layout.activity_project_info, null, false), bindingComponent);
    }

    public static ActivityProjectInfoBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityProjectInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must be tagged "layout/activity_project_info_0"; any other view, including an
        // untagged one, gets a RuntimeException that names the tag found.
        if (!"layout/activity_project_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityProjectInfoBinding(bindingComponent, view);
    }
}
