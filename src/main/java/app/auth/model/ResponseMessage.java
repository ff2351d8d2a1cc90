/*
 * Declares two constructors, one for an error detail and one for a success code with its detail;
 * the class has no fields, so neither keeps its arguments.
 */
package app.auth.model;

public class ResponseMessage {

	public ResponseMessage(String errorDetail) {
	}
	
	public ResponseMessage(String successCode,String successDetail) {
	}
	
}
