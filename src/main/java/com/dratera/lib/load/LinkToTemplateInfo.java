/*
 * Load record carrying only the link url to convert.
 */
package com.dratera.lib.load;

/**
 * 链接转换成消息模板的任务信息
 */
public class LinkToTemplateInfo extends Load {
    public String linkUrl;
}
