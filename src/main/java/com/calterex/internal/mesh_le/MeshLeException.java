/*
 * Checked exception carrying only a message describing the failed action.
 */
package com.calterex.internal.mesh_le;

public class MeshLeException extends Exception {

	public MeshLeException(String action) {
		super(action);
	}
	
}
