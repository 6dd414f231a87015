/*
 * Static helpers that turn a Project into display text, a font and permission answers. They read
 * app resources through HbApplication's context or ask Director about project permissions, and
 * none keeps state.
 */
package com.elnonia.ui.project;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.elnonia.R;
import com.elnonia.core.base.HbApplication;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.Project;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

/**
 * @ClassName: ProjectInfoModel
 * @Description: 项目信息模型
 */

public class ProjectInfoModel {

    /**
     * 得到项目所在公司
     *
     * @param project
     * @return
     */
    public static String getProjectOwner(Project project) {
        // Starts as an empty string, which is returned when the team is not in the cache.
        String owner = "";
        String teamId = project.getTeamId();
        // A team id of "-1" marks a personal project, shown with the personal-project label, not a
        // team name.
        if ("-1".equals(teamId)) {
            owner = HbApplication.getContext().getResources().getString(R.string.menu_personalProject);
        } else {
            // Looks only in the local team cache, with no network call.
            Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
            if (team != null) {
                owner = team.getName();
            }
        }

        return owner;
    }

    /**
     * 得到项目的可见性
     *
     * @param p
     * @return
     */
    public static String getProjectVisibility(Project p) {
        // Returns the empty string for any visibility other than 1, 2 or 3.
        String visibility = "";
        int visibility_index = p.getVisibility();
        Resources r = HbApplication.getContext().getResources();
        switch (visibility_index) {
            case 1:// 私有
                visibility = r.getString(R.string.project_visibility_private);
                break;
            case 2:// 团队内公开
                visibility = r.getString(R.string.project_visibility_public_team);
                break;
            case 3:// 完全公开
                visibility = r.getString(R.string.project_visibility_public_global);
                break;

        }

        return visibility;
    }

    public static Typeface getTypeFace(Project project) {

        AssetManager mgr = HbApplication.getContext().getAssets();//得到AssetManager
        // Loads the bundled icon font from assets anew on each call.
        Typeface tf = Typeface.createFromAsset(mgr, "fonts/fontawesome-webfont.ttf");

        return tf;
    }

    public static String getLogoString(Project project) {
        Resources r = HbApplication.getContext().getResources();
        // Converts the stored hyphenated symbol to a resource name, for example "icon-book" to
        // "icon_book", which undoes the underscore-to-hyphen change SelectProjectLogoActivity
        // makes.
        String icon = project.getApperanceForegroundSymbol().replace("-", "_");
        int iconId = r.getIdentifier(icon, "string", "com.elnonia");
        // getIdentifier returns 0 when no string resource has that name, so unknown symbols fall
        // back to the book icon.
        if (iconId == 0) {
            return r.getString(R.string.icon_book);
        } else {
            return r.getString(iconId);
        }

    }

    /**
     * 是否具有修改权限
     *
     * @param p
     * @return
     */
    public static boolean hasEditPermission(Project p) {
        // Thin wrapper over Director's check, keyed by the project's id, as is
        // hasAccessPermissiong below.
        return Director.getInstance().hasPermission(Permission.Project.EDIT_PROJECT_SETTING,
                p.getProjectId());
    }

    public static boolean hasAccessPermissiong(Project p) {
        return Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS,
                p.getProjectId());
    }
}
