/*
 * Callback interface that hands a finished query's result list back to its caller.
 */
package com.zalneno.smw.dbadapter;

import java.util.List;

public interface QueryCallbacks {	
	public interface QueryCallback {
		public void onQueryComplete(List results);
	}

}
