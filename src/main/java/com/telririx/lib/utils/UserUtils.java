/*
 * Static request token shared across the process; null until assigned.
 */
package com.telririx.lib.utils;

//请求头token, 登录成功后由BaseActivity填入
public class UserUtils {
    public static String token;
}
