/*
 * User record with nested avatar and binding objects. The binding's mobile is the only value that
 * can be changed after parsing.
 */
package com.telririx.lib.bean;

//用户信息
public class UserBean {
    /**
     * status is a primitive int and reads 0 when absent.
     */
    private int status;
    private String nickname;
    private String userType;
    private String unionid;
    private String token;
    private UserAvatarBean userAvatar;
    private UserBindingBean userBinding;

    public int getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public UserAvatarBean getUserAvatar() {
        return userAvatar;
    }

    public UserBindingBean getUserBinding() {
        return userBinding;
    }

    public static class UserAvatarBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }

    /**
     * Also serves as the data type of UserBindingInfoBean.
     */
    public static class UserBindingBean {
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        /**
         * The only setter in UserBean. It writes a new mobile into the binding object that the
         * user already holds.
         */
        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
