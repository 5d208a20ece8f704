package com.dratera.improtocol.data;

/**
 * An object of the IM store, as the fetchers hand it to a DataOperateCallback.
 */
public interface Data {
}
