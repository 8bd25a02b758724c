/*
 * Sets the contract for objects that take damage and report a recycle value.
 */
package com.ub.marsuprising.model;

public interface Atacable {

	public void receiveDamage(float damage);

	public float recycle();
	
}
