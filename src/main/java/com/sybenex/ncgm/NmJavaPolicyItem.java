/*
 * Holds policy fields in one singleton, together with one shared MacroSpec and one shared
 * pattern_condition instance. NmClient hands these three objects to the native layer. The inner
 * classes are non-static, so each instance needs its enclosing object and must be created after
 * it.
 */
package com.sybenex.ncgm;

public class NmJavaPolicyItem extends PolicyItemBase
{
  private  static NmJavaPolicyItem ourInstance = new NmJavaPolicyItem();
  String subject = "";
  String id = "";
  String key = "";
  String[] loginTriggers = null;
  int macroListSize = 0;
  MacroSpec[] macroList = null;

  /**
   * Built from ourInstance, so ourInstance must be declared above this line, because static
   * initialisers run in declaration order.
   */
  private static MacroSpec macroSpecInstance = ourInstance.new MacroSpec();
  /**
   * pattern_condition is an inner class of MacroSpec, so it is created through macroSpecInstance,
   * which must already exist.
   */
  private static MacroSpec.pattern_condition conditionInstance = macroSpecInstance.new pattern_condition();

  public static NmJavaPolicyItem getInstance()
  {
    return ourInstance;
  }

  public static MacroSpec getMacroSpecInstance()
  {
    return macroSpecInstance;
  }

  public static MacroSpec.pattern_condition getConditionInstance()
  {
    return conditionInstance;
  }

  NmJavaPolicyItem() {}

  /**
   * Keeps no state here and only forwards to ReportManager.
   */
  public static void setLoginTrigger()
  {
    ReportManager.getInstance().setLoginTrigger();
  }

  public class MacroSpec extends PolicyItemBase
  {
    String tag = "";
    String enable_condition = "";
    int repeat_interval = 0;
    int o_max = 0;
    int r_max = 0;
    int p_max = 0;
    int t_max = 0;
    int s_max = 0;
    String quick = "";
    int ex = 0;
    int delay = 0;
    int conditionListSize = 0;
    pattern_condition[] conditionList = null;

    public class pattern_condition extends PolicyItemBase
    {
      String name = "";
      String detect_action = "";
      int[] condition_object = null;
      int[] condition_count = null;
    }
  }
}
