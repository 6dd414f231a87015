/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of LabelManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.project;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.task.Task;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * LabelManager's natives. A project's labels are seen by the users who see the project; a label
 * colour is one of the names Task.labelFromColor knows, and each is used once per project.
 */
public final class LabelManagerStandIn {
    private LabelManagerStandIn() {
    }

    /** The Task.LABEL_* code of a stored label's colour, or 0. */
    public static int colorCode(String labelId) {
        Store.LabelRecord label = Store.get().record(Store.KIND_LABEL, labelId);
        return label == null ? 0 : Task.labelFromColor(label.color);
    }

    private static Label toLabel(Store.LabelRecord r) {
        return new Label(r.id, Store.bytes(r.name), Store.bytes(r.color), r.projectId);
    }

    public static Label[] nativeFetchLabelsFromCacheByProjectId(LabelManager self, long nativeHandler,
                                                                String projectId) {
        Store store = Store.get();
        synchronized (store) {
            List<Label> labels = new ArrayList<>();
            if (store.seesProject(Store.uidOf(nativeHandler), projectId)) {
                for (Store.Record record : store.records(Store.KIND_LABEL, projectId)) {
                    labels.add(toLabel((Store.LabelRecord) record));
                }
            }
            return labels.toArray(new Label[0]);
        }
    }

    public static Label nativeFetchLabelFromCacheByLabelId(LabelManager self, long nativeHandler,
                                                           String labelId) {
        Store store = Store.get();
        synchronized (store) {
            Store.LabelRecord label = store.record(Store.KIND_LABEL, labelId);
            return label == null || !store.seesProject(Store.uidOf(nativeHandler), label.projectId)
                    ? null : toLabel(label);
        }
    }

    private static boolean colorFree(String projectId, String color, String exceptLabelId) {
        for (Store.Record record : Store.get().records(Store.KIND_LABEL, projectId)) {
            if (((Store.LabelRecord) record).color.equals(color) && !record.id.equals(exceptLabelId)) {
                return false;
            }
        }
        return true;
    }

    public static void nativeAddLabelToProject(final LabelManager self, long nativeHandler,
                                               String projectId, String labelName, String labelColor) {
        Store store = Store.get();
        Label created = null;
        synchronized (store) {
            if (store.seesProject(Store.uidOf(nativeHandler), projectId) && labelName != null
                    && !labelName.trim().isEmpty() && labelColor != null
                    && Task.labelFromColor(labelColor) != 0 && colorFree(projectId, labelColor, "")) {
                Store.LabelRecord label = new Store.LabelRecord(store.newId(), projectId,
                        labelName.trim(), labelColor);
                store.addRecord(Store.KIND_LABEL, label);
                created = toLabel(label);
            }
        }
        final Label label = created;
        Store.reply(() ->
                self.onAddLabelToProject(label != null, label != null ? "" : WebApiError.INVALID_INPUT,
                        label));
    }

    public static void nativeEditLabelByProjectId(final LabelManager self, long nativeHandler,
                                                  String projectId, String labelId, String labelName,
                                                  String labelColor) {
        Store store = Store.get();
        boolean edited = false;
        synchronized (store) {
            Store.LabelRecord label = store.record(Store.KIND_LABEL, labelId);
            if (label != null && label.projectId.equals(projectId)
                    && store.seesProject(Store.uidOf(nativeHandler), projectId) && labelName != null
                    && !labelName.trim().isEmpty() && labelColor != null
                    && Task.labelFromColor(labelColor) != 0 && colorFree(projectId, labelColor, labelId)) {
                label.name = labelName.trim();
                label.color = labelColor;
                edited = true;
            }
        }
        final boolean ok = edited;
        Store.reply(() -> self.onEditLabelByProjectId(ok, ok ? "" : WebApiError.INVALID_INPUT));
    }

    /** Deletes a label of a project the user sees; the project's tasks lose it too. */
    public static void nativeRemoveLabelFromProject(final LabelManager self, long nativeHandler,
                                                    String projectId, String labelId,
                                                    String labelColor) {
        Store store = Store.get();
        boolean removed = false;
        synchronized (store) {
            Store.LabelRecord label = store.record(Store.KIND_LABEL, labelId);
            if (label != null && label.projectId.equals(projectId)
                    && store.seesProject(Store.uidOf(nativeHandler), projectId)) {
                store.removeRecord(Store.KIND_LABEL, labelId);
                for (Store.Record record : store.records(Store.KIND_TASK, projectId)) {
                    ((Store.TaskRecord) record).labels.remove(labelId);
                }
                removed = true;
            }
        }
        final boolean ok = removed;
        Store.reply(() -> self.onRemoveLabelFromProject(ok, ok ? "" : WebApiError.NOT_FOUND));
    }
}
