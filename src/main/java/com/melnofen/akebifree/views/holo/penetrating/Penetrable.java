/*
 * Contract for views that offer a penetrate action taking no arguments.
 */
package com.melnofen.akebifree.views.holo.penetrating;

public interface Penetrable {
	public void penetrate();
}
