package com.galvano.platform.common.permission;

public class JoyplePermissionService {

    // 'Don't ask again' 상태로 권한 안내 화면을 여는 intent extra key
    public static final String PERMISSION_ENALBE_DONT_SHOW_PERMISSION = "permission_enable_dont_show_permission";
}
