/*
 * Plain holder for one cached book row. Every field is public, and each has both a getter and a
 * setter except lastchapter and lastupdate, which have setters only.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 本地缓存（bookhuancun表）的一行
 */
public class DataBeans {

    /**
     * String fields stay null until a setter or a direct assignment fills them.
     */
    public String bookid;
    public String bookname;
    public String lastchapter;
    public String lastupdate;
    public String author;
    public String intro;
    public String progress;
    public String sortname;
    public String cover;
    public String chid;
    /**
     * indexsize is the only int field and reads 0 until it is set.
     */
    public int indexsize;

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    /**
     * lastchapter and lastupdate have no getters, so code that reads them has to use the public
     * fields directly.
     */
    public void setLastchapter(String lastchapter) {
        this.lastchapter = lastchapter;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getSortname() {
        return sortname;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public int getIndexsize() {
        return indexsize;
    }

    public void setIndexsize(int indexsize) {
        this.indexsize = indexsize;
    }
}
