/*
 * Holds one process-wide Android Context handed in by the platform's caller, and reports the
 * language of that context's locale. The holder class builds the single instance the first time
 * GetInstance runs. setMainContext must run before getJoypleLanguage, which reads the stored
 * context directly.
 */
package com.galvano.platform.common;

import android.content.Context;

public class JoypleGameInfoManager {

    private Context mainContext = null;

    //===========================================================================================
    //  SingleTon
    //===========================================================================================

    private static final class JoypleGameInfoManagerHolder {
        public static final JoypleGameInfoManager instance = new JoypleGameInfoManager();
    }

    public static JoypleGameInfoManager GetInstance() {
        return JoypleGameInfoManagerHolder.instance;
    }

    /**
     * 플랫폼 호출자가 넘겨주는 메인 컨텍스트
     */
    public void setMainContext(Context context) {
        this.mainContext = context;
    }

    public Context getMainContext() {
        return this.mainContext;
    }

    /**
     * The language of the main context's locale, such as "ko" or "en".
     */
    public String getJoypleLanguage() {
        // If no context has been set, this line throws NullPointerException.
        return this.mainContext.getResources().getConfiguration().locale.getLanguage();
    }
}
