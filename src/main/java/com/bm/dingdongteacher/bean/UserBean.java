/*
 * Serializable type that declares no fields besides its serial version id.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

/**
 * MapData 中的用户信息
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
