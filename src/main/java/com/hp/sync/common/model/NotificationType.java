/*
 * Kinds of notification, each carrying an integer code; the codes run from 0 to 17 in declaration
 * order and are kept in the package-visible type field.
 */
package com.hp.sync.common.model;

public enum NotificationType{
	unknown(0), fileshare(1), resetpassword(2), setpassword(3), passwordconfirmation(4), fileshareupdate(5), devicemigration(6), reportingjobsuccess(7), reportingjobfailure(8), sp_setpassword(9), sp_passwordconfirmation(10), sp_resetpassword(11), collaborationInvitation(12), collaborationUpdateAsset(13),suspendUser(14),activateUser(15), deleteDevice(16), activateDevice(17);
	int type;
	private NotificationType( int typeInt ){
		this.type = typeInt;
	}
}
