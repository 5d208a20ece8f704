/*
 * Load resolver for link-conversion records on its own authority. It adds nothing to the base
 * class except the LinkConvertResult holder with title and content.
 */
package com.dratera.lib.load;

/**
 * 链接转换为消息模板的任务
 */
public class LinkToTemplateMgr extends LoadResolver<LinkToTemplateInfo> {

    /**
     * 转换结果
     */
    public static class LinkConvertResult {
        public String title;
        public String content;
    }

    public LinkToTemplateMgr() {
        super("com.dratera.load.link", LinkToTemplateInfo.class);
    }
}
