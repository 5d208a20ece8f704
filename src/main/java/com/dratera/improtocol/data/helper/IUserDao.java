/*
 * Contract for storing users, either a single full vCard or a batch of lite vCards.
 */
package com.dratera.improtocol.data.helper;

import com.dratera.improtocol.proto.ZHUserVCardLiteProto;
import com.dratera.improtocol.proto.ZHUserVCardProto;

import java.util.List;

public interface IUserDao {
	void insert(ZHUserVCardProto.ZHUserVCard user);
	void insert(List<ZHUserVCardLiteProto.ZHUserVCardLite> users);
}
