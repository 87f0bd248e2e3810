package com.pelrovan.util;

/**
 * The HTTP methods that ClickHandler sends.
 */
public enum HttpMethod {
	POST
}
