package com.renmeren.kaoba.dto.group;

import com.dratera.lib.list.KBPageData;

/**
 * One page of a bank's feeds.
 */
public class GroupFeedList extends KBPageData<String, GroupFeed> {
}
