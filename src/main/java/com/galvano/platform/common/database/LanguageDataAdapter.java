package com.galvano.platform.common.database;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;

public class LanguageDataAdapter {

    private static final class LanguageDataAdapterHolder {
        public static final LanguageDataAdapter instance = new LanguageDataAdapter();
    }

    public static LanguageDataAdapter GetInstance() {
        return LanguageDataAdapterHolder.instance;
    }

    /**
     * The string resource of that name in the main context's language, or "" when there is none.
     */
    public String getLocalizeString(String key) {
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return resId == 0 ? "" : context.getString(resId);
    }
}
