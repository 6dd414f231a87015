/*
 * Hands the list widget a WidgetRemoteViewsFactory for each adapter intent;
 * WTWidgetReceiver.groupData fills the static data list, and the factory copies it.
 */
package com.elnonia.ui.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.elnonia.data.entity.IEntity;

import java.util.List;

public class WTWidgetService extends RemoteViewsService {

    public static List<IEntity> data;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }

}
