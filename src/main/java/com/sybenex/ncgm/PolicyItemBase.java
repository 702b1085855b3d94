package com.sybenex.ncgm;

/**
 * Base of the policy holders (NmJavaPolicyItem, its MacroSpec and pattern_condition) that
 * NmClient hands to the native module, which fills their fields from the loaded policy.
 */
public abstract class PolicyItemBase
{
}
