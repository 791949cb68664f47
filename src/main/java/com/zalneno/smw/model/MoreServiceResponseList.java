/*
 * Wraps the more-service catalogs in body, the top-level list of directories.
 */
package com.zalneno.smw.model;

import java.util.List;

public class MoreServiceResponseList {

	public List<MoreServiceResponse> body;
}
