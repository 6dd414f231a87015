/*
 * Wraps a native permission object reached through a handle. The public constructors create it
 * natively from a permission value, a scope type and an id, the package-private one adopts an
 * existing handle, and dispose frees it. The nested enums map the scope and the team and project
 * permission values to and from ints.
 */
package com.solrevia.core.base;

public class Permission extends CoreObject {
    public enum Type {
        UNDEFINED(0),
        TEAM(1),
        PROJECT(2);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Any code outside 0 to 2, for example 5, returns UNDEFINED.
         */
        public static Type getTypeByValue(int value) {
            Type type = UNDEFINED;
            for (Type it : values()) {
                if (it.getValue() == value) {
                    type = it;
                    break;
                }
            }
            return type;
        }
    }

    /**
     * Values are powers of two, so several can be ORed into one int; for example VIEW_PROJECTS |
     * ACCESS_PROJECT gives 10.
     */
    public enum Team {
        VIEW_PUBLIC_PROJECT(1),
        VIEW_PROJECTS(2),
        ACCESS_MEMBER(4),
        ACCESS_PROJECT(8),
        EDIT_TEAM_SETTING(16);

        private int value;

        Team(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Matches a single value only, so a combined mask such as 10 matches nothing and returns
         * VIEW_PUBLIC_PROJECT; test individual bits with & instead.
         */
        public static Team getTypeByValue(int value) {
            Team type = VIEW_PUBLIC_PROJECT;
            for (Team it : values()) {
                if (it.getValue() == value) {
                    type = it;
                    break;
                }
            }
            return type;
        }
    }

    public enum Project {
        VIEW_APPLICATIONS(1),
        INVITE_OTHERS_TO_WATCH(2),
        COMMENT(4),
        ACCESS_APPLICATIONS(8),
        EDIT_PROJECT_SETTING(16);

        private int value;

        Project(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Same single-value lookup: a mask like 12 (COMMENT | ACCESS_APPLICATIONS) matches nothing
         * and returns VIEW_APPLICATIONS.
         */
        public static Project getTypeByValue(int value) {
            Project type = VIEW_APPLICATIONS;
            for (Project it : values()) {
                if (it.getValue() == value) {
                    type = it;
                    break;
                }
            }
            return type;
        }
    }

    @Deprecated
    public Permission(int permission, int type, String id) {
        mNativeHandler = nativeCreatePermission(permission, type, id);
    }

    /**
     * type must be non-null, because getValue is called on it before the native call.
     */
    public Permission(int permission, Type type, String id) {
        mNativeHandler = nativeCreatePermission(permission, type.getValue(), id);
    }

    Permission(long nativeHandler) {
        mNativeHandler = nativeHandler;
    }

    @Override
    public void dispose() {
        nativeReleasePermission(mNativeHandler);
    }

    private native long nativeCreatePermission(int permission, int permissionType, String id);
    private native void nativeReleasePermission(long nativeHandler);
}
