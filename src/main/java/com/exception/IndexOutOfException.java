/*
 * Checked exception with no message or cause, built through a parameterless constructor.
 */
package com.exception;

public class IndexOutOfException extends Exception
{
	private static final long serialVersionUID = 1L;

	//Parameterless Constructor
    public IndexOutOfException() {}
}
