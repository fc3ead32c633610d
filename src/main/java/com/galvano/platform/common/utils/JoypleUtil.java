package com.galvano.platform.common.utils;

public class JoypleUtil {

    /**
     * 로그 태그: 클래스의 이름
     */
    public static String GetClassTagName(Class<?> cls) {
        return cls.getSimpleName();
    }
}
