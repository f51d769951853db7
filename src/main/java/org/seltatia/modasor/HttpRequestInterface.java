/*
 * Receives HttpProcessor results: the caller's two tags and the JSON reply, or null.
 */
package org.seltatia.modasor;

import org.json.JSONObject;

public interface HttpRequestInterface
{	
	public void httpRequestFinished( String taskName, String infoPosition, JSONObject jsonObject );
}
