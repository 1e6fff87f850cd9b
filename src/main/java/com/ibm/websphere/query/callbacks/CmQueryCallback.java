package com.ibm.websphere.query.callbacks;

import com.ibm.websphere.personalization.resources.cm.CmResourceBeanInfo;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.IRightOperand;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByElement;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;
import com.ibm.websphere.query.base.ValueList;

import java.beans.PropertyDescriptor;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Renders queries as the JCR XPath that the content repository evaluates: a predicate as a
 * filter expression, an order as an order by clause.
 */
public class CmQueryCallback {
	private static final List NUMBER_TYPES = Arrays.asList(new Integer[] { Types.TINYINT, Types.SMALLINT, Types.INTEGER,
		Types.BIGINT, Types.FLOAT, Types.REAL, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL });
	/** The bean properties of CmResource, built once rather than for each query's order. */
	private static final PropertyDescriptor[] RESOURCE_PROPERTIES = new CmResourceBeanInfo().getPropertyDescriptors();

	/** Renders the predicate's bases in brackets, joined by its AND or OR; missing bases are skipped. */
	public void buildPredicate(CmPredicate predicate, StringBuffer buffer) throws QueryException {
		String operator = predicate.getOperator().getName().toLowerCase();
		if (!operator.equals("and") && !operator.equals("or"))
			throw new QueryException("unsupported predicate operator " + operator);
		String separator = "(";
		for (PredicateBase predicateBase : predicate.getPredicateBases()) {
			if (predicateBase != null) {
				buffer.append(separator);
				predicateBase.buildString(this, buffer);
				separator = " " + operator + " ";
			}
		}
		buffer.append(")");
	}

	/**
	 * Renders "@name op literal"; LIKE as jcr:like. Several values give a bracketed or of the
	 * comparisons, or an and for the negative operators.
	 */
	public void buildCondition(Condition condition, StringBuffer buffer) throws QueryException {
		if (!(condition.getLeftOperand() instanceof IAttribute))
			throw new QueryException("the left operand is not an attribute: " + condition);
		String attribute = "@" + ((IAttribute)condition.getLeftOperand()).getName();
		String operator = condition.getOperator().getName();
		String prefix = attribute + " " + operator + " ";
		String suffix = "";
		String join = " or ";
		switch (operator) {
			case "=": case "IS": case "IN":
				prefix = attribute + " = ";
				break;
			case "!=": case "IS NOT":
				prefix = attribute + " != ";
				join = " and ";
				break;
			case "<": case "<=": case ">": case ">=":
				break;
			case "LIKE":
				prefix = "jcr:like(" + attribute + ", ";
				suffix = ")";
				break;
			case "NOT LIKE":
				prefix = "not(jcr:like(" + attribute + ", ";
				suffix = "))";
				join = " and ";
				break;
			default:
				throw new QueryException("unsupported operator " + operator);
		}
		List literals = new ArrayList();
		for (IRightOperand operand : condition.getRightOperands()) {
			if (operand instanceof Value) {
				literals.add(literal(((Value)operand).getValueString(), ((Value)operand).getDataType()));
			} else if (operand instanceof ValueList) {
				for (String value : ((ValueList)operand).getValues())
					literals.add(literal(value, ((ValueList)operand).getDataType()));
			} else {
				throw new QueryException("unsupported operand " + operand);
			}
		}
		if (literals.isEmpty())
			throw new QueryException("no value to compare with: " + condition);
		for (int i = 0; i < literals.size(); i++)
			buffer.append(i == 0 ? (literals.size() > 1 ? "(" : "") : join).append(prefix).append(literals.get(i)).append(suffix);
		buffer.append(literals.size() > 1 ? ")" : "");
	}

	/** A number of a numeric type stands as it is; anything else is quoted, quotes doubled. */
	private static String literal(String value, int dataType) {
		String text = value == null ? "" : value;
		if (NUMBER_TYPES.contains(Integer.valueOf(dataType)) && text.matches("-?\\d+(\\.\\d+)?"))
			return text;
		return "'" + text.replace("'", "''") + "'";
	}

	/** Appends "order by @a ascending, @b descending" for the query's order, nothing without one. */
	public void buildOrderBy(SelectQuery query, StringBuffer buffer) {
		OrderBy orderBy = query.getOrderBy();
		if (orderBy == null || orderBy.getOrderByElements().length == 0)
			return;
		buffer.append("order by ");
		for (int i = 0; i < orderBy.getOrderByElements().length; i++) {
			OrderByElement element = orderBy.getOrderByElements()[i];
			buffer.append(i == 0 ? "@" : ", @").append(element.getAttributeName()).append(element.isAscending() ? " ascending" : " descending");
		}
	}

	/**
	 * Whether the repository can sort by the order: not when it names a transient bean property
	 * of CmResource (folder, nodeName), which is sorted in memory instead.
	 */
	public static boolean orderBySupported(OrderBy orderBy) {
		if (orderBy == null)
			return true;
		for (OrderByElement element : orderBy.getOrderByElements()) {
			for (PropertyDescriptor descriptor : RESOURCE_PROPERTIES) {
				if (descriptor.getName().equals(element.getAttributeName()) && Boolean.TRUE.equals(descriptor.getValue("ibmwcp.transient")))
					return false;
			}
		}
		return true;
	}

	/** True when no operand holds a value: none at all, or only values without text. */
	public static boolean isRightOperandsEmpty(IRightOperand[] rightOperands) {
		if (rightOperands != null) {
			for (IRightOperand operand : rightOperands) {
				if (!(operand instanceof Value) || (((Value)operand).getValueString() != null && ((Value)operand).getValueString().length() > 0))
					return false;
			}
		}
		return true;
	}
}
