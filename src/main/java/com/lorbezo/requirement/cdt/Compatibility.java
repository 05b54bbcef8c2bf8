package com.lorbezo.requirement.cdt;

import java.lang.reflect.Field;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;

public class Compatibility {

	/**
	 * getField finds public fields only, inherited ones included. Any failure leaves the visitor
	 * unchanged.
	 */
	public static void setShouldVisitComment(ASTVisitor visitor, boolean shouldVisitComments) {
		// The field is set reflectively because not every CDT version has it.
		try {
			Field field = visitor.getClass().getField("shouldVisitComments");
			field.setBoolean(visitor, shouldVisitComments);
		} catch (Exception e) {
			// Wrong version of CDT !
		}
	}
}
