package com.elnonia.core.update;

import com.elnonia.core.base.BaseActivity;
import com.elnonia.ui.external.settings.AboutActivity;

/**
 * The older screens' release check, on {@link UpdateUtil}: a newer release is offered in a
 * dialog. The "no new version" answer (manual) can be shown only by the about screen, whose
 * progress dialog UpdateUtil uses.
 */
public class UpdateChecker extends UpdateUtil {

    public UpdateChecker(BaseActivity activity) {
        super(activity);
    }

    public void check(boolean manual) {
        update(manual && mActivity instanceof AboutActivity);
    }
}
