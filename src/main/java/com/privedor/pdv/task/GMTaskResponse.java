/*
 * Holds one task result, fixed at construction and read through getResponse.
 */
package com.privedor.pdv.task;

//Resposta de uma GMTask
public class GMTaskResponse<T> {

	private final T response;

	public GMTaskResponse(T response) {
		this.response = response;
	}

	public T getResponse() {
		return response;
	}

}
