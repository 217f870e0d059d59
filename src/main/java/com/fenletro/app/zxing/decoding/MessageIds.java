/*
 * Defines distinct int codes for Handler messages in two groups, one for a capture activity and
 * one for a market activity handler, so senders and receivers compare the same values.
 */
package com.fenletro.app.zxing.decoding;

public class MessageIds {

	// ////////////////CaptureActivity/////////////////
	public static final int auto_focus = 8193;//自动聚焦
	/**
	 * The capture codes run consecutively from 8193 to 8201, and the market codes run from 8208 to
	 * 8214, leaving 8202 to 8207 unassigned.
	 */
	public static final int decode = 8194;//解码
	public static final int decode_failed = 8195;//解码失败
	public static final int decode_succeeded = 8196;//解码成功
	public static final int encode_failed = 8197;//编码失败
	public static final int encode_succeeded = 8198;//编码成功
	public static final int launch_product_query = 8199;//发起产品查询
	public static final int quit = 8200;//退出
	public static final int restart_preview = 8201;//重新开始预览

	// ////////////////Market Activity Handler////////////////
	public static final int return_scan_result = 8208;//返回检索结果 
	public static final int search_book_contents_failed = 8209;//检索图书内容失败
	public static final int search_book_contents_succeeded = 8210;//检索图书内容成功
	public static final int gridview = 8211;//gridview
	public static final int webview = 8212;//wv
	public static final int about_version_code = 8213;
	public static final int split = 8214;
}
