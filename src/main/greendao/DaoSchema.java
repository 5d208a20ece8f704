/*
 * Generates the greenDAO entity and DAO classes of the IM store. main declares six tables through
 * add, then hands the schema to the generator, which writes the sources into the directory named
 * by the first argument. Each column is a short spec string whose letter picks the property type.
 * add turns it into a property whose column name equals its field name, so hand-written SQL can
 * use the same spelling. Every generated entity is Serializable and implements Data, which lets
 * the fetchers pass them to a DataOperateCallback.
 */
import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

/**
 * greenDAO schema of the IM store (com.improtocol.dao). Columns keep the names the IM* classes
 * and the raw SQL of the data helpers use; the field order is the order of the IM* constructors.
 * Run: java -cp <greendao-generator, freemarker> DaoSchema.java <output dir>
 */
public class DaoSchema {

	public static void main(String[] args) throws Exception {
		// Schema version 1; the generated classes go into package com.improtocol.dao whatever the
		// output directory is.
		Schema schema = new Schema(1, "com.improtocol.dao");
		// type letters: L long, I int, D double, Z boolean, S string, B byte[]; a leading * marks the key
		add(schema, "GenMessage", "message", "*L msg_id", "S msg_remote_id", "L friend_id", "Z group_msg",
				"L sender_id", "S msg_body", "I msg_type", "Z outgoing", "L vcard_id", "I state", "I subtype",
				"L timestamp", "B property");
		add(schema, "GenUser", "user", "*L user_id", "S nickname", "S title", "S avatar_url", "S name_press",
				"I relation", "I attribute", "S user_desc", "I vip_type", "I type", "B region", "B trades",
				"B vcard_property", "I operate_state", "S ch_name", "S phone_num", "S phone_code", "S last_msg",
				"Z id_deleted", "S user_bgpic", "B weibo_cert_array");
		add(schema, "GenGroup", "im_group", "*L group_id", "S group_name", "L group_host_id", "I max_member_count",
				"I group_attribute", "S avatar_url", "Z msg_notify", "S profile", "S last_msg", "S ch_name", "S aera",
				"S rule", "I privacy", "I auth_type", "S group_bulletin", "L group_bulletin_time",
				"L group_mute_type", "B members", "B tribes", "B business_tags", "B group_admin_ids",
				"B group_mute_ids");
		add(schema, "GenAttachment", "attachment", "*L id", "L msg_id", "D latitude", "D logintude", "I block",
				"S hashcode", "S localFileName", "S desc", "S remote_url", "I size", "B thumbnail", "L time",
				"S from", "L fromId", "L inviterId", "B news", "L upload_token", "L download_token");
		// friend_id is the key here, so there is at most one feed row per friend or group, and
		// insertOrReplace in MsgFeedDao replaces the row that has the same friend_id.
		add(schema, "GenMsgFeed", "msg_feed", "*L friend_id", "L msg_id", "L timestamp", "L unread_msg_count",
				"Z from_group", "Z hidden", "L top_time");
		add(schema, "GenSearchHistory", "search_history", "*L id", "L timeStamp", "I type", "S keyword");
		// Until this point the schema exists only in memory. args[0] must be given, and an empty
		// args array throws before anything is written.
		new java.io.File(args[0]).mkdirs();
		new DaoGenerator().generateAll(schema, args[0]);
	}

	private static void add(Schema schema, String name, String table, String... columns) {
		Entity entity = schema.addEntity(name);
		entity.setTableName(table);
		entity.implementsSerializable();
		entity.implementsInterface("com.dratera.improtocol.data.Data");
		for (String column : columns) {
			// Example "*L msg_id": the star sets key, so the type letter is read at index 1, and
			// the field is everything after the first space, "msg_id".
			boolean key = column.startsWith("*");
			String field = column.substring(column.indexOf(' ') + 1);
			Property.PropertyBuilder builder;
			switch (column.charAt(key ? 1 : 0)) {
			case 'L': builder = entity.addLongProperty(field); break;
			case 'I': builder = entity.addIntProperty(field); break;
			case 'D': builder = entity.addDoubleProperty(field); break;
			case 'Z': builder = entity.addBooleanProperty(field); break;
			case 'S': builder = entity.addStringProperty(field); break;
			// Any letter other than L, I, D, Z and S, B included, gives a byte array column.
			default: builder = entity.addByteArrayProperty(field); break;
			}
			// The column name is set explicitly so the table keeps the spec's exact spelling
			// instead of greenDAO's default naming.
			builder.columnName(field);
			if (key) {
				builder.primaryKey();
			}
		}
	}
}
