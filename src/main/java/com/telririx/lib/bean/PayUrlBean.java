/*
 * Payment response; data wraps a single url string in UrlBean.
 */
package com.telririx.lib.bean;

public class PayUrlBean extends DataBean<PayUrlBean.UrlBean> {

    public static class UrlBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
