/*
 * Records user actions as analytics events through MobclickAgent.onEventValue. Each record method
 * picks an event key from the private string constants and sends it with the application context,
 * a fresh attribute map and a value of 1. For role-specific actions, the key is chosen by
 * Constant.clientType between a parent and a teacher variant that differ only by suffix.
 */
package com.zenbelor.guaiguai.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.config.Constant;

import java.util.HashMap;

public class UmengStatisticUtils {
	
	// parent event
	private static final String KEY_BTN_CLICK_ENTER_PUBLISH_DYNAMIC_PARENT = "btn_click_enter_publish_dynamic_parent";
	private static final String KEY_BTN_CLICK_ENTER_MESSAGE_LIST_PARENT = "btn_click_enter_message_list_parent";
	private static final String KEY_BTN_CLICK_SETTING_PRIVACY_PARENT = "btn_click_setting_privacy_parent";
	private static final String KEY_BTN_CLICK_CLEAR_CACHE_PARENT = "btn_click_clear_cache_parent";
	private static final String KEY_BTN_CLICK_DYNAMIC_HEADPIC_PARENT = "btn_click_dynamic_headpic_parent";
	private static final String KEY_BTN_CLICK_IM_HEADPIC_PARENT = "btn_click_im_headpic_parent";
	
	// teacher event
	private static final String KEY_BTN_CLICK_ENTER_PUBLISH_DYNAMIC_TEACHER = "btn_click_enter_publish_dynamic_teacher";
	private static final String KEY_BTN_CLICK_ENTER_MESSAGE_LIST_TEACHER = "btn_click_enter_message_list_teacher";
	private static final String KEY_BTN_CLICK_SETTING_PRIVACY_TEACHER = "btn_click_setting_privacy_teacher";
	private static final String KEY_BTN_CLICK_CLEAR_CACHE_TEACHER = "btn_click_clear_cache_teacher";
	private static final String KEY_BTN_CLICK_DYNAMIC_HEADPIC_TEACHER = "btn_click_dynamic_headpic_teacher";
	private static final String KEY_BTN_CLICK_IM_HEADPIC_TEACHER = "btn_click_im_headpic_teacher";
	
	// common event
	private static final String KEY_BTN_CLICK_TAKE_PHOTO = "btn_click_take_photo";
	private static final String KEY_BTN_CLICK_SELECT_PIC = "btn_click_select_pic";
	private static final String KEY_BTN_CLICK_CONTACTS = "btn_click_contacts";
	private static final String KEY_BTN_CLICK_CANCEL_WHEN_FAIL = "btn_click_cancel_when_fail";
	private static final String KEY_BTN_CLICK_CANCEL_WHEN_UPLOADING = "btn_click_cancel_when_uploading";
	private static final String KEY_BTN_CLICK_RESEND_DYNAMIC = "btn_click_resend_dynamic";
	private static final String KEY_EVENT_PUBLISH_DYNAMIC_WITH_PIC = "event_publish_dynamic_with_pic";
	private static final String KEY_EVENT_PUBLISH_DYNAMIC_WITH_PIC_FAIL = "event_pubilsh_dynamic_with_pic_fail";
	
	
	/**
	 * Uses the application instance, so callers pass no context.
	 */
	private static Context getContext() {
		return MainApplication.getInstance();
	}
	
	/**
	 * Builds a new map for each event, holding the client type as text and a fixed "__ct__" entry
	 * of "1".
	 */
	private static HashMap<String, String> getMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("clientType", Constant.clientType + "");
		map.put("__ct__", "" + 1);
		return map;
	}
	
	public static void recordClickEnterPublishDynamicBtn() {
		String key = "";
		// Only USERTYPE_PARENT selects the parent key; every other client type value is recorded
		// under the teacher key.
		if (Constant.clientType == Constant.USERTYPE_PARENT)
			key = KEY_BTN_CLICK_ENTER_PUBLISH_DYNAMIC_PARENT;
		else
			key = KEY_BTN_CLICK_ENTER_PUBLISH_DYNAMIC_TEACHER;
		
		// Sends value 1, as every record method here does.
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordClickEnterMessageList() {
		String key = "";
		if (Constant.clientType == Constant.USERTYPE_PARENT)
			key = KEY_BTN_CLICK_ENTER_MESSAGE_LIST_PARENT;
		else
			key = KEY_BTN_CLICK_ENTER_MESSAGE_LIST_TEACHER;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordClickPrivacyBtn() {
		String key = "";
		if (Constant.clientType == Constant.USERTYPE_PARENT)
			key = KEY_BTN_CLICK_SETTING_PRIVACY_PARENT;
		else
			key = KEY_BTN_CLICK_SETTING_PRIVACY_TEACHER;

		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordClickClearCacheBtn() {
		String key = "";
		if (Constant.clientType == Constant.USERTYPE_PARENT)
			key = KEY_BTN_CLICK_CLEAR_CACHE_PARENT;
		else
			key = KEY_BTN_CLICK_CLEAR_CACHE_TEACHER;

		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	/**
	 * Shared actions use one key regardless of client type; the role still travels in the map's
	 * clientType attribute.
	 */
	public static void recordClickTakePhotoBtn() {
		String key = KEY_BTN_CLICK_TAKE_PHOTO;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordClickSelectPicBtn() {
		String key = KEY_BTN_CLICK_SELECT_PIC;

		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}

	/**
	 * Same role split as the other paired events.
	 */
	public static void recordClickHeadPicInDynamic() {
		String key = "";
		if (Constant.clientType == Constant.USERTYPE_PARENT)
			key = KEY_BTN_CLICK_DYNAMIC_HEADPIC_PARENT;
		else
			key = KEY_BTN_CLICK_DYNAMIC_HEADPIC_TEACHER;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordClickHeadPicInIM() {
		String key = "";
		if (Constant.clientType == Constant.USERTYPE_PARENT)
			key = KEY_BTN_CLICK_IM_HEADPIC_PARENT;
		else
			key = KEY_BTN_CLICK_IM_HEADPIC_TEACHER;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordClickContactsBtn() {
		String key = KEY_BTN_CLICK_CONTACTS;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	/**
	 * Cancelling after a failure and cancelling during an upload use separate keys, so the two
	 * situations are counted apart.
	 */
	public static void recordClickCancelWhenFail() {
		String key = KEY_BTN_CLICK_CANCEL_WHEN_FAIL;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordClickCancelWhenUploading() {
		String key = KEY_BTN_CLICK_CANCEL_WHEN_UPLOADING;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordClickResendDynamic() {
		String key = KEY_BTN_CLICK_RESEND_DYNAMIC;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	/**
	 * Success and failure of publishing with pictures are recorded by separate calls, and the
	 * caller decides which one applies.
	 */
	public static void recordEventPublishDynamicWithPic() {
		String key = KEY_EVENT_PUBLISH_DYNAMIC_WITH_PIC;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	public static void recordEventPublishDynamicWithPicFail() {
		String key = KEY_EVENT_PUBLISH_DYNAMIC_WITH_PIC_FAIL;
		
		MobclickAgent.onEventValue(getContext(), key, getMap(), 1);
	}
	
	
}
