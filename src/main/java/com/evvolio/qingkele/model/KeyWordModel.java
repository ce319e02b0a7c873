/*
 * Holds one search keyword, stored as the keyWord column of the xUtils table KeyWordModel.
 */
package com.evvolio.qingkele.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "KeyWordModel")
public class KeyWordModel extends SuperModel {

	private static final long serialVersionUID = 1L;

	@Column(name = "keyWord")
	public String keyWord = "";

}
