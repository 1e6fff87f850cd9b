package com.ibm.websphere.personalization.rules;

import java.util.LinkedHashMap;

/**
 * The resources that a rule gives, one entry a resource id, in the order they were added.
 */
public class RuleResultSet extends LinkedHashMap {
}
