/*
 * Holds the server configuration as plain strings behind getters, with no setters, parsing or
 * defaults; each reader converts a value itself, and a key absent from the JSON leaves its field
 * null.
 */
package com.ralsaria.bncx.entity;

/**
 * Server configuration, the data of CONFIG_URL. Gson fills it by field name, so each field is named
 * after its JSON key; every value is kept as text.
 */
public class Configs {

	/**
	 * Field names must match the JSON keys exactly, including spellings such as bd_tts_secert and
	 * dclinet_promote_passenger_enable; renaming a field leaves it null after parsing.
	 */
	private String app_resource_url;
	private String app_version;
	private String bd_tts_appid;
	private String bd_tts_key;
	private String bd_tts_secert;
	private String dclien_icbc_wallett_enable;
	private String dclient_baidutts;
	private String dclient_googletts;
	private String dclient_kedaxunfeitts;
	private String dclient_max_handle_distance;
	private String dclient_order_distance_calc_type;
	private String dclient_started_listener;
	private String dclient_ui_billing_btn_enable;
	private String dclient_ui_lxsj_btn_enable;
	private String dclient_ui_nmjb_btn_enable;
	private String dclient_ui_reorder_btn_enable;
	private String dclient_vie_waite_tout;
	private String dclient_viebtn_click_limit;
	private String dclient_xunfeitts;
	private String dclient_xunfeiyujitts;
	private String dclinet_promote_passenger_enable;
	/**
	 * Despite the _list suffix, this is one string; no splitting happens here.
	 */
	private String delay_delete_time_list;
	private String delay_next_time_list;
	private String driver_face_recognition_enable;
	private String driver_gps_frequency;
	private String order_alert_interval;
	/**
	 * Read by MyAdapter.bind: when empty, a built-in text is used; otherwise its
	 * OrderDetailsActivity_zixuan string is replaced with the fee amount.
	 */
	private String order_dispatch_fee_show_text;
	private String order_invalid_second;
	private String order_play_after_show_tleng;
	private String order_undone_and_new_disable;
	private String order_was_cancel_invalid_show_tleng;
	private String order_was_vie_show_tleng;
	private String push_check_time;
	/**
	 * Read by MyAdapter.bind as comma-separated items of category, colon and six hex digits; only
	 * values containing a comma are scanned there.
	 */
	private String sys_category_color_set;
	private String sys_category_set;
	private String sys_vie_order_version;
	/**
	 * Values whose names end in timelen, tleng or tout are text too; a reader needing a number
	 * must parse it and cope with null.
	 */
	private String vie_order_limit_timelen;
	private String wx_app_appid;
	private String wx_paymeny_disable;

	/**
	 * Each getter returns the stored text unchanged, with no trimming, parsing or null check.
	 */
	public String getApp_resource_url() {
		return app_resource_url;
	}

	public String getApp_version() {
		return app_version;
	}

	public String getBd_tts_appid() {
		return bd_tts_appid;
	}

	public String getBd_tts_key() {
		return bd_tts_key;
	}

	public String getBd_tts_secert() {
		return bd_tts_secert;
	}

	public String getDclien_icbc_wallett_enable() {
		return dclien_icbc_wallett_enable;
	}

	public String getDclient_baidutts() {
		return dclient_baidutts;
	}

	public String getDclient_googletts() {
		return dclient_googletts;
	}

	public String getDclient_kedaxunfeitts() {
		return dclient_kedaxunfeitts;
	}

	public String getDclient_max_handle_distance() {
		return dclient_max_handle_distance;
	}

	public String getDclient_order_distance_calc_type() {
		return dclient_order_distance_calc_type;
	}

	public String getDclient_started_listener() {
		return dclient_started_listener;
	}

	public String getDclient_ui_billing_btn_enable() {
		return dclient_ui_billing_btn_enable;
	}

	public String getDclient_ui_lxsj_btn_enable() {
		return dclient_ui_lxsj_btn_enable;
	}

	public String getDclient_ui_nmjb_btn_enable() {
		return dclient_ui_nmjb_btn_enable;
	}

	public String getDclient_ui_reorder_btn_enable() {
		return dclient_ui_reorder_btn_enable;
	}

	public String getDclient_vie_waite_tout() {
		return dclient_vie_waite_tout;
	}

	public String getDclient_viebtn_click_limit() {
		return dclient_viebtn_click_limit;
	}

	public String getDclient_xunfeitts() {
		return dclient_xunfeitts;
	}

	public String getDclient_xunfeiyujitts() {
		return dclient_xunfeiyujitts;
	}

	public String getDclinet_promote_passenger_enable() {
		return dclinet_promote_passenger_enable;
	}

	public String getDelay_delete_time_list() {
		return delay_delete_time_list;
	}

	public String getDelay_next_time_list() {
		return delay_next_time_list;
	}

	public String getDriver_face_recognition_enable() {
		return driver_face_recognition_enable;
	}

	public String getDriver_gps_frequency() {
		return driver_gps_frequency;
	}

	public String getOrder_alert_interval() {
		return order_alert_interval;
	}

	public String getOrder_dispatch_fee_show_text() {
		return order_dispatch_fee_show_text;
	}

	public String getOrder_invalid_second() {
		return order_invalid_second;
	}

	public String getOrder_play_after_show_tleng() {
		return order_play_after_show_tleng;
	}

	public String getOrder_undone_and_new_disable() {
		return order_undone_and_new_disable;
	}

	public String getOrder_was_cancel_invalid_show_tleng() {
		return order_was_cancel_invalid_show_tleng;
	}

	public String getOrder_was_vie_show_tleng() {
		return order_was_vie_show_tleng;
	}

	public String getPush_check_time() {
		return push_check_time;
	}

	/**
	 * MyAdapter.bind calls contains on this value straight away, so the key has to be present when
	 * a page is bound.
	 */
	public String getSys_category_color_set() {
		return sys_category_color_set;
	}

	public String getSys_category_set() {
		return sys_category_set;
	}

	public String getSys_vie_order_version() {
		return sys_vie_order_version;
	}

	public String getVie_order_limit_timelen() {
		return vie_order_limit_timelen;
	}

	public String getWx_app_appid() {
		return wx_app_appid;
	}

	/**
	 * Values ending in _enable or _disable are text as well; each reader decides which text counts
	 * as on.
	 */
	public String getWx_paymeny_disable() {
		return wx_paymeny_disable;
	}
}
