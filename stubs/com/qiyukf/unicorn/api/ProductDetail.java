// Stand-in for the Qiyu SDK's product card (com.qiyukf.unicorn, not rebuilt): the builder the app uses.
package com.qiyukf.unicorn.api;

public class ProductDetail {
    public int show;
    public boolean sendByUser;
    public String note;
    public String title;
    public String desc;
    public String picture;
    public String url;

    public static class Builder {
        private final ProductDetail detail = new ProductDetail();

        public Builder setShow(int show) {
            detail.show = show;
            return this;
        }

        public Builder setSendByUser(boolean sendByUser) {
            detail.sendByUser = sendByUser;
            return this;
        }

        public Builder setNote(String note) {
            detail.note = note;
            return this;
        }

        public Builder setTitle(String title) {
            detail.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            detail.desc = desc;
            return this;
        }

        public Builder setPicture(String picture) {
            detail.picture = picture;
            return this;
        }

        public Builder setUrl(String url) {
            detail.url = url;
            return this;
        }

        public ProductDetail build() {
            return detail;
        }
    }
}
