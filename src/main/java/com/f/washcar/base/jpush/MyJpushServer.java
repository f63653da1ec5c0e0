/*
 * Subclasses the JPush common service without overrides, keeping its inherited behavior.
 */
package com.f.washcar.base.jpush;

import cn.jpush.android.service.JCommonService;

public class MyJpushServer extends JCommonService {
}
