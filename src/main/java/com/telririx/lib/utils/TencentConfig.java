/*
 * Holds one cloud configuration in a static field shared across the app.
 */
package com.telririx.lib.utils;

import com.telririx.lib.bean.TencentCloudBean;

//腾讯云配置
public class TencentConfig {
    public static TencentCloudBean tencentCloudBean;
}
