package com.sybenex.ncgm;

import android.app.Activity;

/**
 * NCGuard 사용을 위한 Initiator 클래스
 */
public final class InitiatorEx
{
  /**
   * This is static, so every InitiatorEx shares one manager. Only the first constructor call
   * initializes it.
   */
  private static NCGuardManager ncguard;

  /**
   * Constructor
   *
   * @param activity java의 activity 객체
   */
  public InitiatorEx(Activity activity)
  {
    initializeNCGuard(activity, "sybenex");
  }

  /**
   * Constructor
   *
   * @param activity    java의 activity 객체
   * @param my_obfsstr1 사용자의 데이터 암호화 문자열
   */
  public InitiatorEx(Activity activity, String my_obfsstr1)
  {
    initializeNCGuard(activity, my_obfsstr1);
  }

  private void initializeNCGuard(Activity activity, String my_str)
  {
    // Later constructions keep the first manager and do not use their string argument.
    if (ncguard == null)
    {
      ncguard = NCGuardManager.getInstance().initialize(activity, my_str);
    }
  }

  /**
   * 게임 프로젝트에서 NCGuard를 사용하기 위한 interface method
   *
   * @return INCGuard 객체
   */
  public static INCGuard getNCGuardInterface()
  {
    // This is null until an InitiatorEx has been constructed.
    return ncguard;
  }
}
