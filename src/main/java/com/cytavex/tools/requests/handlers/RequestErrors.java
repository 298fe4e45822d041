package com.cytavex.tools.requests.handlers;

/**
 * Why a request failed. The order is part of the API: the ads SDK reads ordinals 0 and 13 as "no
 * specific fault" and 11 as a timeout.
 */
public enum RequestErrors {
	NO_ERROR,
	UNKNOWN_HOST_ERROR,
	URI_SYNTAX_ERROR,
	HTTP_ERROR_CODE,
	CONNECTION_ERROR,
	IO_ERROR,
	SSL_ERROR,
	PROTOCOL_ERROR,
	FILE_ERROR,
	FILE_EXISTS_ERROR,
	OUT_OF_MEMORY_ERROR,
	TIMEOUT_ERROR,
	UNKNOWN_ERROR,
	CANCELLED
}
