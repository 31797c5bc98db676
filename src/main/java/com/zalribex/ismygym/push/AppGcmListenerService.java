package com.zalribex.ismygym.push;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.push.ZSAppGcmListenerService;

/**
 * The app's push listener: notifications carry the variant's icon and the app's name.
 */
public class AppGcmListenerService extends ZSAppGcmListenerService {

    @Override
    protected int getAppIcon() {
        return AppUtils.variantCustomValuesWrapper.getIconPushNotifications();
    }

    @Override
    protected String getAppName() {
        return getString(R.string.app_name);
    }
}
