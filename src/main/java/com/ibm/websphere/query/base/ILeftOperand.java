package com.ibm.websphere.query.base;

import java.io.Serializable;

/**
 * What a condition compares.
 */
public interface ILeftOperand extends Serializable {
}
