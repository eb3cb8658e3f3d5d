/*
 * Describes one share target: a type string, name, description and order. getShareEnum maps the
 * type string onto ShareEnum.
 */
package com.torbedor.iReader.Platform.Share;

/**
* @Description 分享项信息
*/
public class ShareItem {
	/**
	 * 微信朋友:weixin_friend
	 * 微信朋友圈:weixin
		 QQ:qq
		 QQ空间:qq_zone
		 保存图片:save_image
		 其他:other
	 */
	public String type;
	public String name;
	public String description;
	public int order;
	
	/**
	 * Fields of an annotation type are implicitly public static final, so these act as plain
	 * string constants.
	 */
	public @interface ShareType {
		final        String WEIXIN_FRIEND = "weixin_friend";
		final        String WEIXIN = "weixin";
		final        String QQ = "qq";
		final        String QQ_ZONE = "qq_zone";
		final        String SAVE_IMAGE = "save_image";
		final        String OTHER = "other";
	}
	/**
	 * Checks type against each ShareType constant in turn. For example "qq_zone" gives QQ_ZONE,
	 * while an unknown string such as "mail" keeps NONE. A null type throws NullPointerException
	 * because equals is called on it.
	 */
	public ShareEnum getShareEnum() {
		ShareEnum shareType = ShareEnum.NONE;

		if (type.equals(ShareType.WEIXIN)) {
			shareType = ShareEnum.WEIXIN;
		} else if (type.equals(ShareType.WEIXIN_FRIEND)) {
			shareType = ShareEnum.WEIXIN_FRIEND;
		} else if (type.equals(ShareType.QQ)) {
			shareType = ShareEnum.QQ;
		} else if (type.equals(ShareType.QQ_ZONE)) {
			shareType = ShareEnum.QQ_ZONE;
		}else if (type.equals(ShareType.SAVE_IMAGE)) {
			shareType = ShareEnum.SAVE_IMAGE;
		}else if (type.equals(ShareType.OTHER)) {
			shareType = ShareEnum.OTHER;
		}
		return shareType;
	}

}
