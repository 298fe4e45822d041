package com.cytavex.tools.requests.handlers;

/**
 * What a request does when its target file already exists.
 */
public enum RequestFilePolicies {
	OVERRIDE,
	KEEP
}
