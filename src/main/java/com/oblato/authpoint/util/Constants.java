/*
 * Holds the app-wide strings: separators, file and folder names, intent extra keys, audit-log
 * field names and push payload keys and values. Each one is read once from string resources
 * through AppUtils.getString during class initialization. These fields come from method calls, so
 * they are not compile-time constants and are not inlined into other classes. The first access to
 * any field therefore runs every initializer, in declaration order. Several fields are aliases of
 * an earlier field, so both names hold the same String object and match under equals and ==. The
 * only non-string member is the array of timeout choices.
 */
package com.oblato.authpoint.util;

import com.oblato.authpoint.R;

/**
 * Being abstract, it cannot be created with new; every member is static.
 */
public abstract class Constants {

    /**
     * If any resource lookup below throws, class initialization fails. The first access then
     * throws ExceptionInInitializerError, and later accesses throw NoClassDefFoundError.
     */
    public static final String AT_UTF_8 = AppUtils.getString(R.string.string_at_utf_8);
    public static final String NO_DATA = AppUtils.getString(R.string.string_no_data);
    public static final String SEPARATOR = AppUtils.getString(R.string.string_separator);
    public static final String FOLDER_SEPARATOR = AppUtils.getString(R.string.string_folder_separator);
    public static final String EMPTY = AppUtils.getString(R.string.string_empty);
    public static final String BREAK_LINE = AppUtils.getString(R.string.string_break_line);
    public static final String BREAK_LINES = AppUtils.getString(R.string.string_break_lines);
    /**
     * ApiException.getMessage uses this to separate the class name, the error code and the status.
     */
    public static final String SPACE_UTF_8 = AppUtils.getString(R.string.string_space_utf_8);
    public static final String IMAGE_NAME_SEPARATOR = AppUtils.getString(R.string.string_image_name_separator);
    public static final String IMAGE_NAME_PREFIX = AppUtils.getString(R.string.string_image_name_prefix);
    public static final String OBLATO_FOLDER_NAME = AppUtils.getString(R.string.string_oblato_folder_name);
    public static final String JPEG_EXTENSION = AppUtils.getString(R.string.string_jpeg_extension);
    public static final String MIME_TYPE_JPEG = AppUtils.getString(R.string.string_mime_type_jpeg);
    public static final String WGC_AUTH_HEADER = AppUtils.getString(R.string.k_wgc_auth_header);
    /**
     * SEPARATOR, ERROR_SEPARATOR and MORE_INFO_SEPARATOR come from three separate resources, so
     * changing one does not change the others.
     */
    public static final String ERROR_SEPARATOR = AppUtils.getString(R.string.string_error_separator);
    public static final String MORE_INFO_SEPARATOR = AppUtils.getString(R.string.string_more_info_separator);

    /**
     * Intent extra keys. Sender and receiver must use the same field, because the literal text
     * lives in the resources and not here.
     */
    public static final String TRANSACTION_RESULT_ACTION_KEY = AppUtils.getString(R.string.transaction_result_action_key);
    public static final String EXTRA_QR_CODE_RESULT = AppUtils.getString(R.string.extra_qr_code_result);
    public static final String EXTRA_ACTIVATION_DATA = AppUtils.getString(R.string.extra_activation_data);
    public static final String EXTRA_AUTHENTICATION_DATA = AppUtils.getString(R.string.extra_authentication_data);
    public static final String EXTRA_IMAGE_CHOSEN = AppUtils.getString(R.string.extra_image_chosen);
    public static final String EXTRA_IMAGE_CROPPED = AppUtils.getString(R.string.extra_image_cropped);
    public static final String EXTRA_TRANSACTION_TITLE = AppUtils.getString(R.string.extra_transaction_title);
    public static final String EXTRA_PUSH_MESSAGE_TYPE_VALUE = AppUtils.getString(R.string.extra_push_message_type_value);
    public static final String EXTRA_IS_ONLINE = AppUtils.getString(R.string.extra_is_online);
    public static final String EXTRA_IS_ONLINE_BACKGROUND = AppUtils.getString(R.string.extra_is_online_background);
    public static final String EXTRA_IS_CAMERA_OPENED_FROM_TRANSACTION = AppUtils.getString(R.string.extra_is_camera_opened_from_transaction);
    public static final String EXTRA_TRANSACTION_INFO_KEY = AppUtils.getString(R.string.extra_transaction_info_key);
    /**
     * Not an alias of ERROR_MESSAGE_KEY further down, which reads a different resource.
     */
    public static final String EXTRA_ERROR_MESSAGE_KEY = AppUtils.getString(R.string.extra_error_message_key);
    public static final String EXTRA_PRESENTABLE = AppUtils.getString(R.string.extra_presentable);
    public static final String EXTRA_IS_THIRD_PARTY = AppUtils.getString(R.string.extra_is_third_party);
    public static final String EXTRA_ERROR_KEY = AppUtils.getString(R.string.extra_error_key);
    public static final String ACTION_DEEP_LINK_ACTIVATION = AppUtils.getString(R.string.action_deep_link_activation);
    public static final String WG_47 = AppUtils.getString(R.string.s_wg47);

    /**
     * Keys under which the activation state and its error message are stored or passed.
     */
    public static final String ACTIVATION_STATE_KEY = AppUtils.getString(R.string.activation_state_key);
    public static final String ACTIVATION_STATE_ERROR_MESSAGE_KEY = AppUtils.getString(R.string.activation_state_error_message_key);

    public static final String SERIAL_PREFIX = AppUtils.getString(R.string.serial_prefix);
    public static final String WG_99 = AppUtils.getString(R.string.wg99);
    public static final String WG_100 = AppUtils.getString(R.string.wg100);
    public static final String WG_104 = AppUtils.getString(R.string.wg104);

    public static final String WG_101 = AppUtils.getString(R.string.wg101);

    /**
     * This and LOCATION_HEADER are read from two different resources, activation_header_location
     * and header_location, so they are separate values.
     */
    public static final String ACTIVATION_HEADER_LOCATION = AppUtils.getString(R.string.activation_header_location);
    public static final String WG_114 = AppUtils.getString(R.string.wg114);
    public static final String WG_113 = AppUtils.getString(R.string.wg113);
    public static final String WG_90 = AppUtils.getString(R.string.wg90);
    public static final String WG_107 = AppUtils.getString(R.string.wg107);
    public static final String WG_89 = AppUtils.getString(R.string.wg89);
    public static final String WG_88 = AppUtils.getString(R.string.wg88);
    public static final String WG_115 = AppUtils.getString(R.string.wg115);
    public static final String WG_116 = AppUtils.getString(R.string.wg116);
    public static final String WG_106 = AppUtils.getString(R.string.wg106);

    public static final String WG_87 = AppUtils.getString(R.string.wg87);
    public static final String WG_86 = AppUtils.getString(R.string.wg86);
    public static final String WG_84 = AppUtils.getString(R.string.wg84);

    public static final String WG_83 = AppUtils.getString(R.string.wg83);

    /**
     * Four timeout choices in ascending order: 30 seconds, 1, 2 and 5 minutes. Every reader shares
     * this one array, so callers should read it and not write to it.
     */
    public static final int[] TIMEOUT_SECONDS_OPTIONS = {30, 60, 120, 300};

    /**
     * A paired set of keys: the whole duration and what is left of it.
     */
    public static final String TOTAL_TIME_KEY = AppUtils.getString(R.string.total_time_key);
    public static final String REMAINING_TIME_KEY = AppUtils.getString(R.string.remaining_time_key);

    public static final String OBLATO_FINGERPRINT_KEY = AppUtils.getString(R.string.oblato_fingerprint_key);
    public static final String WG_93 = AppUtils.getString(R.string.wg93);

    /**
     * The two section tags. TAG_SECTION_MANAGED, TAG_SECTION_NATIVE and TAG_SECTION_THIRD_PARTY
     * below alias them.
     */
    public static final String TAG_SECTION_WG = AppUtils.getString(R.string.tag_section_wg);
    public static final String TAG_SECTION_TP = AppUtils.getString(R.string.tag_section_tp);

    /**
     * The field name differs from its resource name; look it up under param_retry_in_seconds.
     */
    public static final String PARAM_RETRY_EXPIRES_IN_SECONDS = AppUtils.getString(R.string.param_retry_in_seconds);

    /**
     * The app name and the two category values are upper-cased once here with the default locale.
     * Callers get the upper-case form whatever the resource's case is.
     */
    public static final String AUDIT_LOG_APP_NAME = AppUtils.getString(R.string.audit_log_app_name).toUpperCase();
    public static final String AUDIT_LOG_TARGET_OS = AppUtils.getString(R.string.audit_log_target_os);
    /**
     * Field names for audit-log entries; these keys are used exactly as the resources hold them.
     */
    public static final String AUDIT_LOG_CODE_KEY = AppUtils.getString(R.string.audit_log_code_key);
    public static final String AUDIT_LOG_MESSAGE_KEY = AppUtils.getString(R.string.audit_log_message_key);
    public static final String AUDIT_LOG_VERSION = AppUtils.getString(R.string.audit_log_version);
    public static final String AUDIT_LOG_CATEGORY_APP = AppUtils.getString(R.string.audit_log_category_app).toUpperCase();
    public static final String AUDIT_LOG_CATEGORY_SDK = AppUtils.getString(R.string.audit_log_category_sdk).toUpperCase();
    public static final String AUDIT_LOG_ACTION_KEY = AppUtils.getString(R.string.audit_log_action_key);
    public static final String AUDIT_LOG_CATEGORY_KEY = AppUtils.getString(R.string.audit_log_category_key);
    public static final String AUDIT_LOG_SUBCATEGORY_KEY = AppUtils.getString(R.string.audit_log_subcategory_key);
    public static final String AUDIT_LOG_APP_NAME_KEY = AppUtils.getString(R.string.audit_log_app_name_key);
    public static final String AUDIT_LOG_TARGET_KEY = AppUtils.getString(R.string.audit_log_target_key);
    public static final String AUDIT_LOG_TIMESTAMP_KEY = AppUtils.getString(R.string.audit_log_timestamp_key);
    public static final String AUDIT_LOG_CUSTOM0_KEY = AppUtils.getString(R.string.audit_log_custom0_key);
    public static final String AUDIT_LOG_CUSTOM1_KEY = AppUtils.getString(R.string.audit_log_custom1_key);
    public static final String AUDIT_LOG_USER_KEY = AppUtils.getString(R.string.audit_log_user_key);
    public static final String AUDIT_LOG_ACCOUNT_ID_KEY = AppUtils.getString(R.string.audit_log_account_id_key);
    public static final String AUDIT_LOG_REQUEST_ID_KEY = AppUtils.getString(R.string.audit_log_request_id_key);
    public static final String AUDIT_LOG_IP_ADDRESS_KEY = AppUtils.getString(R.string.audit_log_ip_address_key);

    /**
     * Key for passing a request code.
     */
    public static final String PARAM_REQUEST_CODE = AppUtils.getString(R.string.param_request_code);

    public static final String TOKENS_CONFLICTEDS = AppUtils.getString(R.string.tokens_conflicteds);

    public static final String RELEASE_DATE_PARSE = AppUtils.getString(R.string.release_date_parse);
    public static final String RELEASE_DATE_PATTERN = AppUtils.getString(R.string.release_date_pattern);

    /**
     * Folder and file names for the log output, plus the text and date markers for the start of a
     * log.
     */
    public static final String LOGS_FOLDER_NAME = AppUtils.getString(R.string.string_oblato_logs_folder_name);
    public static final String LOGS_FILE_NAME = AppUtils.getString(R.string.string_oblato_logs_file_name);
    public static final String OBLATO_START_LOG = AppUtils.getString(R.string.string_oblato_start_log);
    public static final String OBLATO_START_DATE = AppUtils.getString(R.string.string_oblato_start_date);

    public static final String WG_117 = AppUtils.getString(R.string.wg117);

    public static final String WG_119 = AppUtils.getString(R.string.wg119);
    public static final String WG_120 = AppUtils.getString(R.string.wg120);
    public static final String WG_121 = AppUtils.getString(R.string.wg121);

    /**
     * BIOMETRIC_ENABLED is read from the json_biometric_enabled resource.
     */
    public static final String ACTIVATION_ERROR_RESPONSE_BODY = AppUtils.getString(R.string.activation_error_response_body);
    public static final String BIOMETRIC_ENABLED = AppUtils.getString(R.string.json_biometric_enabled);

    /**
     * Notification actions: each one is sent (NotificationHelper, PushTransactionAuthenticator) and
     * compared (PushNotificationHandler) under two names that hold the same string.
     */
    public static final String ACTION_APPROVE = AppUtils.getString(R.string.action_transaction_approve);
    /**
     * An alias must come after its source field. Java rejects a forward reference by simple name
     * in a static initializer, so moving it above ACTION_APPROVE will not compile.
     */
    public static final String TRANSACTION_APPROVE_ACTION = ACTION_APPROVE;
    public static final String ACTION_DENY = AppUtils.getString(R.string.action_transaction_deny);
    public static final String TRANSACTION_DENY_ACTION = ACTION_DENY;
    public static final String ACTION_VERIFY = AppUtils.getString(R.string.action_device_approve);
    public static final String DEVICE_APPROVE_ACTION = ACTION_VERIFY;
    public static final String ACTION_VERIFY_DENY = AppUtils.getString(R.string.action_device_deny);
    public static final String DEVICE_DENY_ACTION = ACTION_VERIFY_DENY;
    public static final String FALLBACK_ACTION_SUFFIX = AppUtils.getString(R.string.action_fallback_suffix);
    /**
     * Both suffix names share one String.
     */
    public static final String ACTION_SUFFIX = FALLBACK_ACTION_SUFFIX;
    /**
     * LAUNCH_ACTION has its own resource and no alias.
     */
    public static final String LAUNCH_ACTION = AppUtils.getString(R.string.action_launch);

    /**
     * Push payload keys and values. A device notification is classified (PushPayloadParser) and
     * read (PushNotificationHandler) under the one device-info key.
     */
    public static final String TRANSACTION_KEY = AppUtils.getString(R.string.push_transaction_key);
    public static final String DEVICE_INFO_KEY = AppUtils.getString(R.string.push_device_info_key);
    /**
     * The classifier and the reader must keep using the same key, and this alias guarantees that.
     */
    public static final String DEVICE_NOTIFICATION_KEY = DEVICE_INFO_KEY;
    public static final String ACTION_KEY = AppUtils.getString(R.string.push_action_key);
    public static final String PAYLOAD_KEY = AppUtils.getString(R.string.push_payload_key);
    public static final String DEFAULT_VALUE = AppUtils.getString(R.string.push_default_value);
    /**
     * Device and token notification types come from separate resources and are compared as
     * strings.
     */
    public static final String DEVICE_NOTIFICATION_TYPE = AppUtils.getString(R.string.push_device_notification_type);
    public static final String TOKEN_NOTIFICATION_TYPE = AppUtils.getString(R.string.push_token_notification_type);
    /**
     * Action values for branding and configuration pushes.
     */
    public static final String BRANDING_ACTION = AppUtils.getString(R.string.push_branding_action);
    public static final String CONFIG_ACTION = AppUtils.getString(R.string.push_config_action);

    /**
     * More intent extras. The push answer is written as PUSH_ANSWER_KEY and read as EXTRA_MESSAGE_ID.
     */
    public static final String PUSH_ANSWER_KEY = AppUtils.getString(R.string.extra_push_answer_key);
    /**
     * Writer and reader use different names, but the alias makes them the same key.
     */
    public static final String EXTRA_MESSAGE_ID = PUSH_ANSWER_KEY;
    public static final String EXTRA_MESSAGE_CODE = AppUtils.getString(R.string.extra_message_code);
    public static final String EXTRA_TOAST_MESSAGE = AppUtils.getString(R.string.extra_toast_message);
    /**
     * Read from extra_notification_error_message, so it differs from EXTRA_ERROR_MESSAGE_KEY.
     */
    public static final String ERROR_MESSAGE_KEY = AppUtils.getString(R.string.extra_notification_error_message);
    public static final String EXTRA_TRANSACTION_ID = AppUtils.getString(R.string.extra_transaction_id);
    public static final String EXTRA_DENY_REQUEST = AppUtils.getString(R.string.extra_deny_request);
    public static final String EXTRA_TOKEN_ID = AppUtils.getString(R.string.extra_token_id);
    public static final String EXTRA_TOKEN_NAME = AppUtils.getString(R.string.extra_token_name);
    public static final String EXTRA_TOKEN_USER_ID = AppUtils.getString(R.string.extra_token_user_id);
    public static final String EXTRA_TOKEN_IMAGE = AppUtils.getString(R.string.extra_token_image);

    /**
     * Section tags: the managed (native) tokens' section is TAG_SECTION_WG, the third-party one
     * TAG_SECTION_TP.
     */
    public static final String TAG_SECTION_MANAGED = TAG_SECTION_WG;
    /**
     * MANAGED and NATIVE both alias TAG_SECTION_WG, so three names resolve to two strings.
     */
    public static final String TAG_SECTION_NATIVE = TAG_SECTION_WG;
    public static final String TAG_SECTION_THIRD_PARTY = TAG_SECTION_TP;

    /**
     * APP_FOLDER_NAME differs from OBLATO_FOLDER_NAME, and PATH_SEPARATOR from FOLDER_SEPARATOR;
     * each pair reads distinct resources.
     */
    public static final String APP_FOLDER_NAME = AppUtils.getString(R.string.string_app_folder_name);
    public static final String LOCATION_HEADER = AppUtils.getString(R.string.header_location);
    public static final String PATH_SEPARATOR = AppUtils.getString(R.string.string_path_separator);

}
