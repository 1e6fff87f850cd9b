package com.ibm.websphere.query.base;

import java.io.Serializable;

/**
 * What a condition compares with.
 */
public interface IRightOperand extends Serializable {
}
