/*
 * Channel record that Gson fills from JSON through the SerializedName keys and that ORMLite stores
 * in the info_channel table. The JSON key chid becomes the table's primary key.
 */
package com.dratera.improtocol.data;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dratera.improtocol.utils.IMUtils;
import com.dratera.lib.data.OrmDto;

import java.io.Serializable;

@DatabaseTable(tableName = ZHChannel.TABLE_NAME)
public class ZHChannel extends OrmDto implements Serializable {

    private static final long serialVersionUID = 1242198214421756788L;

    public final static String TABLE_NAME = "info_channel";
    public final static int NO_HEADER = 1;
    public final static int SHOW_HEADER = 2;

    @SerializedName("chid")
    @DatabaseField(id = true)
    public int id;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    public String name;

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    public int type;

    @SerializedName("index")
    @DatabaseField(columnName = "index")
    public int index;

    @SerializedName("tag")
    @DatabaseField(columnName = "tag")
    public int tag;

    /**
     * Matches the column name of the index field, for use in queries.
     */
    public static final String CHANNEL_INDEX = "index";

    /**
     * Compares the name null-safely, plus id, type and tag, but ignores index. Two channels that
     * differ only in position count as equal. A null argument throws NullPointerException.
     */
    public boolean equalsToChannel(ZHChannel channel) {
        return IMUtils.equalsNullSafe(name, channel.name) &&
                id == channel.id && type == channel.type && tag == channel.tag;
    }
}
