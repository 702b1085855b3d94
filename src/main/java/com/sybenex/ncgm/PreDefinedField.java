/*
 * Collects the string keys and integer codes shared by the guard's policy, report, feedback and
 * event code. Package-private constants stay inside the package. Public ones are the keys that
 * outside callers may use when supplying values.
 */
package com.sybenex.ncgm;

/**
 * iGuard 에 기 정의된 키워드들을 외부에 노출화한다.
 * 외부에 제공해야 하는 값의 경우에는 public 으로 선언한다.
 */
public final class PreDefinedField
{
  /**
   * Policy identity keys, visible only inside the package.
   */
  static final String _POLICY_ID = "POLICY_ID";
  static final String _POLICY_KEY = "POLICY_KEY";
  static final String _POLICY_SUBJECT = "POLICY_SUBJECT";

  static final String _PACKAGE_NAME = "PACKAGE_NAME";
  static final String _PROCESS_NAME = "PROCESS_NAME";

  /**
   * Public keys for session, account, server, character and game values that callers can supply.
   */
  public static final String _SESSION_ID = "SESSION_ID";
  public static final String _ACCOUNT_ID = "ACCOUNT_ID";
  public static final String _REGION_ID = "REGION_ID";
  public static final String _SERVER_ID = "SERVER_ID";
  public static final String _CHARACTER_ID = "CHARACTER_ID";
  public static final String _GAME_ID = "GAME_ID";
  public static final String _GAME_VERSION = "GAME_VERSION";
  public static final String _LOGIN_TIME = "LOGIN_TIME";

  /**
   * The value FORCE_DESC differs from the constant name, so code that compares text sees
   * FORCE_DESC.
   */
  public static final String _FORCE_REPORT_DESC = "FORCE_DESC";

  /**
   * Note that the general feedback key is mixed case, "Feedback", unlike the upper-case keys
   * around it.
   */
  static final String _GENERAL_FEEDBACK = "Feedback";
  static final String _NCGM_FEEDBACK = "NCGM_FEEDBACK";

  static final String _FEEDBACK_TAG_NATIVE_EXCEPTION = "exception.native";

  /**
   * These values are lower case with underscores, except the last. _POLICY_DOWNLOAD_FAILED holds
   * POLICY_UPDATE_FAILED, so its text does not match its name.
   */
  static final String _ENABLE_FIRST_REPORT = "enable_first_report";
  static final String _PACKAGE_SIGNATURE = "hashed_package_signature";
  static final String _G_FEEDBACK_POLICY = "validation_policy";
  static final String _POLICY_LOAD_FAILED = "policy_load_failed";
  static final String _POLICY_DOWNLOAD_FAILED = "POLICY_UPDATE_FAILED";

  // ncgm_report directory
  static final String _REPORT_DIRECTORY = "ncgm_report";

  /***************************************************************************
   * iGuard 내부 필드
   */
  static final String _PREFIX_FILE = "prefix";
  static final String _PREFIX_DIR = "prefixdir";
  static final String _PREFIX_PROFILE = "profile";
  /**
   * Report field keys are hyphenated, while the meta, game and native data section keys below use
   * underscores.
   */
  static final String _IN_REPORT_LOG_ID = "log-id";
  static final String _IN_REPORT_LOG_VERSION = "log-version";
  static final String _IN_REPORT_LOG_TYPE = "log-type";
  static final String _IN_REPORT_LOG_DATE_FROM_SERVER = "log-date-server";
  static final String _IN_REPORT_LOG_DATE_FROM_CLIENT = "log-date-client";
  static final String _IN_REPORT_LOG_FILE_ID = "file-id";
  static final String _IN_REPORT_META_DATA = "meta_data";
  static final String _IN_REPORT_GAME_DATA = "game_data";
  static final String _IN_REPORT_NATIVE_DATA = "native_data";
  static final String _REPORT_EXCEPTION_DATA = "exception_data";
  static final String _REPORT_REPORT_DATA = "report_data";
  static final String _REPORT_FEEDBACK_DATA = "feedback_data";

  // event based
  static final int _EVENT_0001 = 0x01000001;
  /**
   * Event codes share the high byte 0x01 and count up from 1 in the low bits. For example,
   * _EVENT_0008 is 0x01000008, which is 16777224.
   */
  static final int _EVENT_0002 = 0x01000002;
  static final int _EVENT_0003 = 0x01000003;
  static final int _EVENT_0004 = 0x01000004;
  static final int _EVENT_0005 = 0x01000005;
  static final int _EVENT_0006 = 0x01000006;
  static final int _EVENT_0007 = 0x01000007;
  static final int _EVENT_0008 = 0x01000008;
  // dat code 정보
  static final int _DATA_CODE_0001 = 0x02000001;
  /**
   * Data codes switch high byte after the second entry. _DATA_CODE_0003 is 0x03000001, not
   * 0x02000003, so the suffix number is not the low bits.
   */
  static final int _DATA_CODE_0002 = 0x02000002;
  static final int _DATA_CODE_0003 = 0x03000001;
  static final int _DATA_CODE_0004 = 0x03000002;
}
