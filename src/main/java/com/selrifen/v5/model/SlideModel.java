package com.selrifen.v5.model;

/**
 * One page of a slide popup: image url, and what a tap opens (openType "link" with openLink,
 * or "ne"/"ev"/"gc").
 */
public class SlideModel {

    private String url;
    private String openLink;
    private String openType;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getOpenLink() { return openLink; }
    public void setOpenLink(String openLink) { this.openLink = openLink; }
    public String getOpenType() { return openType; }
    public void setOpenType(String openType) { this.openType = openType; }
}
