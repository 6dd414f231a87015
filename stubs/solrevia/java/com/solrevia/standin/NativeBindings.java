/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the Java half of its binding, read by stubs/solrevia/native/solrevia.c when the library loads.
 */
package com.solrevia.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in for the native core libsolrevia (see stubs/solrevia/native/solrevia.c).
 * Lists, for the C binding, each native method of the wrapper classes that has a Java stand-in:
 * a static method of the same name in {@code <Wrapper>StandIn}, in the wrapper's own package,
 * taking the wrapper (or {@code Class} for a static native) first, then the native's parameters.
 * Loading the library also starts the web API's stand-in ({@link WebApi}).
 */
public final class NativeBindings {
    private static final String[] WRAPPERS = {
            "com.solrevia.core.director.Director",
            "com.solrevia.core.api.WebApiConfiguration",
            "com.solrevia.core.ad.ADManager",
            "com.solrevia.core.user.UserManager",
            "com.solrevia.core.team.TeamManager",
            "com.solrevia.core.project.ProjectManager",
            "com.solrevia.core.project.LabelManager",
            "com.solrevia.core.task.ListManager",
            "com.solrevia.core.task.TaskManager",
            "com.solrevia.core.task.CheckItemManager",
            "com.solrevia.core.calendar.EventManager",
            "com.solrevia.core.file.FileManager",
            "com.solrevia.core.document.DocumentManager",
            "com.solrevia.core.topic.TopicManager",
            "com.solrevia.core.comment.CommentManager",
            "com.solrevia.core.notifier.NotificationCenter",
            "com.solrevia.core.notifier.ActivityManager",
            "com.solrevia.core.search.SearchEngine",
            "com.solrevia.core.wechat.WeChatManager",
            "com.solrevia.core.base.Permission",
            "com.solrevia.core.user.MemberUtils",
            "com.solrevia.core.broadcast.Broadcast",
            "com.solrevia.core.project.Template",
    };

    private NativeBindings() {
    }

    /** Called once by JNI_OnLoad: rows of {wrapper, name, signature, stand-in, its signature}. */
    public static Object[][] rows() {
        WebApi.startIfLocal();
        com.solrevia.standin.xmpp.XmppServer.startIfLocal();
        ClassLoader loader = NativeBindings.class.getClassLoader();
        List<Object[]> rows = new ArrayList<>();
        for (String name : WRAPPERS) {
            Class<?> wrapper;
            Class<?> standIn;
            try {
                wrapper = Class.forName(name, false, loader);
                standIn = Class.forName(name + "StandIn", false, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method impl : standIn.getDeclaredMethods()) {
                Class<?>[] params = impl.getParameterTypes();
                if (!Modifier.isStatic(impl.getModifiers()) || params.length == 0) {
                    continue;
                }
                Class<?>[] nativeParams = Arrays.copyOfRange(params, 1, params.length);
                Method target;
                try {
                    target = wrapper.getDeclaredMethod(impl.getName(), nativeParams);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                if (!Modifier.isNative(target.getModifiers())) {
                    continue;
                }
                rows.add(new Object[]{wrapper, target.getName(), descriptor(target), standIn,
                        descriptor(impl)});
            }
        }
        return rows.toArray(new Object[0][]);
    }

    private static String descriptor(Method m) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes()) {
            sb.append(descriptor(p));
        }
        return sb.append(')').append(descriptor(m.getReturnType())).toString();
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray()) {
            return c.getName().replace('.', '/');
        }
        if (c == void.class) return "V";
        if (c == boolean.class) return "Z";
        if (c == byte.class) return "B";
        if (c == char.class) return "C";
        if (c == short.class) return "S";
        if (c == int.class) return "I";
        if (c == long.class) return "J";
        if (c == float.class) return "F";
        if (c == double.class) return "D";
        return "L" + c.getName().replace('.', '/') + ";";
    }
}
