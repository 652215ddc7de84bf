package com.bradero.game;

public final class R {
  private R() {
  }

  public static final class array {
    public static int com_google_firebase_crashlytics_build_ids_arch=0x7f030000;

    public static int com_google_firebase_crashlytics_build_ids_build_id=0x7f030001;

    public static int com_google_firebase_crashlytics_build_ids_lib=0x7f030002;

    private array() {
    }
  }

  public static final class color {
    public static int delicious_brand_overlay=0x7f060066;

    public static int delicious_brand_primary=0x7f060067;

    public static int delicious_ui_dark_green=0x7f060068;

    public static int delicious_ui_green=0x7f060069;

    private color() {
    }
  }

  public static final class drawable {
    public static int freeze_dialog_background=0x7f0800c3;

    public static int gradient=0x7f0800c7;

    public static int ic_stat_onesignal_default=0x7f0800f1;

    public static int notification_icon=0x7f0800fc;

    public static int splash_back=0x7f080105;

    public static int splash_logo=0x7f080106;

    private drawable() {
    }
  }

  public static final class id {
    public static int activity_indicator=0x7f0a003d;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_indicator=0x7f0d001c;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int icon=0x7f0f0001;

    public static int icon_bg=0x7f0f0002;

    public static int icon_fg=0x7f0f0003;

    private mipmap() {
    }
  }

  public static final class raw {
    public static int applovin_settings=0x7f100001;

    private raw() {
    }
  }

  public static final class string {
    public static int app_base=0x7f11001d;

    public static int ask_permissions_denied=0x7f11002b;

    public static int ask_permissions_question=0x7f11002c;

    public static int ask_permissions_title=0x7f11002d;

    public static int base_url=0x7f11002e;

    public static int com_google_firebase_crashlytics_mapping_file_id=0x7f110036;

    public static int com_google_firebase_crashlytics_version_control_info=0x7f110037;

    public static int default_web_client_id=0x7f11006d;

    public static int error_message_bad_url=0x7f11006f;

    public static int error_message_file_not_found=0x7f110070;

    public static int error_message_general=0x7f110071;

    public static int facebook_app_id=0x7f110072;

    public static int facebook_client_token=0x7f110073;

    public static int firebase_database_url=0x7f110078;

    public static int gcm_defaultSenderId=0x7f11007d;

    public static int google_api_key=0x7f11007e;

    public static int google_app_id=0x7f11007f;

    public static int google_crash_reporting_api_key=0x7f110080;

    public static int google_storage_bucket=0x7f110081;

    public static int language_code=0x7f11008d;

    public static int notificantion_channel_general_description=0x7f110092;

    public static int notificantion_channel_general_name=0x7f110093;

    public static int progress_dialog_message_prefix_connecting=0x7f11009f;

    public static int progress_dialog_message_prefix_downloading=0x7f1100a0;

    public static int progress_dialog_title_connecting=0x7f1100a1;

    public static int progress_dialog_title_downloading=0x7f1100a2;

    public static int project_id=0x7f1100a3;

    public static int store_id=0x7f1100ae;

    public static int text_are_you_sure=0x7f1100af;

    public static int text_cancel=0x7f1100b0;

    public static int text_canceled=0x7f1100b1;

    public static int text_error=0x7f1100b2;

    public static int text_no=0x7f1100b3;

    public static int text_no_connection=0x7f1100b4;

    public static int text_no_wifi=0x7f1100b5;

    public static int text_not_enough_space=0x7f1100b6;

    public static int text_not_mounted=0x7f1100b7;

    public static int text_quit=0x7f1100b8;

    public static int text_retry=0x7f1100b9;

    public static int text_yes=0x7f1100ba;

    public static int user_message_download_canceled=0x7f1100bc;

    public static int user_message_download_complete=0x7f1100bd;

    private string() {
    }
  }

  public static final class style {
    public static int BradeRo=0x7f1200a5;

    public static int BradeRoAlertDialogStyle=0x7f1200a6;

    public static int BradeRoProgressBar=0x7f1200a7;

    private style() {
    }
  }

  public static final class xml {
    public static int network_security_config=0x7f140005;

    private xml() {
    }
  }
}
