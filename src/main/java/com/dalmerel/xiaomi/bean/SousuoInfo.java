/*
 * Holds a list of search hits that Gson parses from data. Each entry carries bookid, status, pic,
 * bookname, chaptername, intro and author, all as strings behind getters. No result field is
 * mapped, so callers can only detect an empty reply by a null or empty list.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 搜索结果
 */
public class SousuoInfo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String bookid;
        private String status;
        private String pic;
        private String bookname;
        private String chaptername;
        private String intro;
        private String author;

        public String getBookid() {
            return bookid;
        }

        public String getStatus() {
            return status;
        }

        public String getPic() {
            return pic;
        }

        public String getBookname() {
            return bookname;
        }

        public String getChaptername() {
            return chaptername;
        }

        public String getIntro() {
            return intro;
        }

        public String getAuthor() {
            return author;
        }
    }
}
