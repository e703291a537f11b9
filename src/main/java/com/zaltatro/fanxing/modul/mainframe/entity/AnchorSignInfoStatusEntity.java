/*
 * Holds an anchor's sign-info status as public fields, with constants to compare hasWriteInfo,
 * settlementWay and clanId against.
 */
package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class AnchorSignInfoStatusEntity implements BaseEntity {

	public static final int PRIVATE_SETTLMENT_WAY = 1;
	public static final int TYPE_HAS_COMMIT = 1;
	public static final int CLAN_ID_PERSONAL = 0;

	public int hasWriteInfo;
	public int settlementWay;
	public int clanId;
	public int clanType;
	public String clanName;
}
