/*
 * Static holder for the current user, project, app version, WeChat auth result and selected area
 * lists. The values last only as long as the process.
 */
package com.telririx.lib.utils;

import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.bean.ProjectBean;
import com.telririx.lib.bean.UserBean;

import java.util.List;

//运行中的用户/项目信息
public class UserContact {
    public static UserBean userBean;
    public static ProjectBean projectBean;
    public static String appVer;
    public static int verCode;
    public static String wxCode; //微信授权code
    public static int wxErrCode; //微信授权错误码
    public static List<AreaBean> listProvinces, listCitys, listAreas;
}
