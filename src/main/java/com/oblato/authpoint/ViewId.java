package com.oblato.authpoint;

/** View ids read by the Kotlin screens and adapters: the same values as R.id. */
public final class ViewId {
    public static final int rvInformationList = R.id.rvInformationList;
    public static final int tv_dev_info_label = R.id.tv_dev_info_label;
    public static final int tv_dev_info_value = R.id.tv_dev_info_value;
    public static final int device_info_badge = R.id.device_info_badge;
    public static final int tv_token_otp = R.id.tv_token_otp;
    public static final int tv_transaction_title = R.id.tv_transaction_title;
    public static final int tv_transaction_user = R.id.tv_transaction_user;
    public static final int tv_transaction_time = R.id.tv_transaction_time;
    public static final int tv_transaction_origin = R.id.tv_transaction_origin;
    public static final int pg_token_progress = R.id.pg_token_progress;
    public static final int iv_third_party_qr_code = R.id.iv_third_party_qr_code;
    public static final int tv_third_party_migrate_token_name = R.id.tv_third_party_migrate_token_name;
    public static final int tv_third_party_migrate_token_user_id = R.id.tv_third_party_migrate_token_user_id;
    public static final int ll_save_content = R.id.ll_save_content;
    public static final int btn_close = R.id.btn_close;
    public static final int tv_save_qr_code = R.id.tv_save_qr_code;

    private ViewId() {}
}
