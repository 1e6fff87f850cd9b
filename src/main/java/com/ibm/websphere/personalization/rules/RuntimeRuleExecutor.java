package com.ibm.websphere.personalization.rules;

/**
 * The executor of rules at run time. The repository service finds the rules and logs their
 * failures under this class's name.
 */
public class RuntimeRuleExecutor {
}
