/*
 * A single method, so an anonymous class is enough to supply one.
 */
package com.dratera.improtocol.data;

/**
 * Turns the JSON description of a blog message's attachment into the object its row shows.
 */
public interface BlogJsonDeserializer {

    Object deserialize(String json);
}
