/*
 * Unchecked exception carrying only a message, passed to RuntimeException.
 */
package com.calterex.internal.mesh_le;

public class MeshLeRuntimeException extends RuntimeException {
	
	public MeshLeRuntimeException(String message){
		super(message);
	}
	

}
