/*
 * Integer codes 0 to 6 naming promotion setting types; the class only holds these constants and
 * has no behavior.
 */
package com.evvolio.qingkele.model;

/***
 * 促销设置type
 * 
 */
public class ActionType {
	public final static int ALL = 0;	//所有商品
	public final static int JUST_TEN = 1;	//10元秒杀
	public final static int RIGHT_NOW = 2;
	public final static int POPUP = 3;
	public final static int LEFT_COUNT = 4;
	public final static int NEWS = 5;	//新品
	public final static int ALL_NEED = 6;	//所有产品
	
	
}
