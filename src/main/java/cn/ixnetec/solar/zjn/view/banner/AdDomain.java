/*
 * Plain holder for one banner page, filled only through setters. Display code reads the date and
 * the source module through the positional getters getTv_top_left and getTv_top_right rather than
 * by field name.
 */
package cn.ixnetec.solar.zjn.view.banner;

import cn.ixnetec.solar.zjn.database.dto.ContentDTO;

/**
 * 轮播图的一页
 */
public class AdDomain {
    private String id;
    private String date;
    private String title;
    private String topicFrom;
    private String topic;
    private String imgUrl;
    private boolean isAd;
    /**
     * Carries the content record this page was built from; it is stored and returned exactly as
     * given, with no copy or check.
     */
    private ContentDTO contentDTO;

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 左上角显示日期
     */
    public String getTv_top_left() {
        return date;
    }

    /**
     * 右上角显示来源模块
     */
    public String getTv_top_right() {
        // topicFrom backs both this getter and getTopicFrom, so the two always return the same
        // value.
        return topicFrom;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicFrom() {
        return topicFrom;
    }

    public void setTopicFrom(String topicFrom) {
        this.topicFrom = topicFrom;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setAd(boolean isAd) {
        this.isAd = isAd;
    }

    public ContentDTO getContentDTO() {
        return contentDTO;
    }

    public void setContentDTO(ContentDTO contentDTO) {
        this.contentDTO = contentDTO;
    }
}
