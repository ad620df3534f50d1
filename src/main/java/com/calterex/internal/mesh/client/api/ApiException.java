package com.calterex.internal.mesh.client.api;

/**
 *  Api exceptions for Mesh Api.
 * 
 * 
 * If an API method fails, an ApiException 
 * is thrown. The exception contains information about the error. 
 *
 */
public class ApiException extends Exception {
	
	/**
	 * The no-argument constructor leaves code 0 and message null.
	 */
	int code = 0;
	
	String message=null;
	public ApiException(){}
	
	public ApiException(int errorCode, String message){
		code = errorCode;
		this.message = message;
	}
	
	@Override
	public String getMessage(){
		return this.message;
	}
	
	
}
