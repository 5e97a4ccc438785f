/*
 * Single callback method Exit with no arguments, so a lambda can implement it.
 */
package com.vellalia.callback;

public interface LcaoExitCallback {
	void Exit();
}
