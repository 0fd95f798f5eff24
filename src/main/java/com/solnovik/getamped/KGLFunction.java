/*
 * Callback type that runs against an SQVM and returns an int.
 */
package com.solnovik.getamped;

public interface KGLFunction {
	int exec(SQVM v);
}
