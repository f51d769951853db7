/*
 * Runs HTTP POST requests off the main thread and hands the parsed JSON reply to a registered
 * HttpRequestInterface. Callers get the shared instance from getInstance, which also sets the
 * listener, and then call sendHttpRequest. That method checks connectivity and starts an
 * HttpRequestTask, which can show a cancelable progress dialog. While formHttpRequest blocks, the
 * task polls a cancel flag every 100 ms and aborts the shared HttpPost when the dialog is
 * canceled. The listener is called from the background thread with the JSON or null, and the last
 * error message is kept for getStackTrace.
 */
package org.seltatia.modasor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.seltatia.modasor.utils.AppConstants;

public class HttpProcessor 
{
	/**
	 * There is a single instance, so the dialog, cancel flag, post and client fields are shared by
	 * every caller and every task.
	 */
	static public HttpProcessor instance = null;
	private HttpRequestInterface mSender;
	private String traceString;
	
	
	private static final String CHARSET = "UTF-8";

	private HttpPost httpPost;
	private DefaultHttpClient httpClient;
	private HttpRequestTask requestTask = null;
	
	private ProgressDialog mDialog;

	private boolean httpTaskCancelled = false;

		
	/**
	 * A sender that does not implement HttpRequestInterface leaves the previous listener in place,
	 * because the cast failure is ignored. A null sender clears the listener.
	 */
	public static HttpProcessor getInstance(Object sender)
	{
		if( instance == null )
			instance = new HttpProcessor();			
			
		try 
		{ instance.mSender = (HttpRequestInterface) sender; } catch (ClassCastException e) { }

		return instance;
	}
	
    /**
     * taskName and infoPosition become params[0] and params[1] in the task and come back unchanged
     * in httpRequestFinished, so one listener can tell its requests apart.
     */
    public void sendHttpRequest( Activity activity, String url, boolean showDialog, final String taskName, final String infoPosition )
	{		
		if( checkConnection( activity ) == true )
		{  
			System.out.println(" ===MAKE REQUEST - 1.1(sendHttpRequest)"); 
			requestTask = new HttpRequestTask( activity, url, showDialog ); 		
			requestTask.execute( taskName, infoPosition ); 
		} 
		else
			Toast.makeText( activity, R.string.error_no_connection, Toast.LENGTH_LONG ).show();
	}	
	
	/**
	 * Posts to the url with no body and parses the whole reply as a JSON object. Any failure, such
	 * as a timeout, an abort or a reply that is not a JSON object, returns null and replaces
	 * traceString with the exception message.
	 */
	private JSONObject formHttpRequest( final String url ) 
	{
		String result = "";
		JSONObject json = null;
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout( httpParameters, AppConstants.HTTP_TIMEOUT );
		HttpConnectionParams.setSoTimeout(httpParameters, AppConstants.HTTP_TIMEOUT );		

		httpClient = new DefaultHttpClient( httpParameters );
		
		// Kept in a field so the task's timer can abort it from another thread.
		httpPost = new HttpPost( url );

		try 
		{			
			HttpResponse response = httpClient.execute( httpPost );
			HttpEntity entity = response.getEntity();	
			
			System.out.println( " === HTTP ENTITY:" + entity.getContentEncoding() );

			result = EntityUtils.toString( entity, CHARSET );	
			
			response.getEntity().consumeContent();

			json = new JSONObject( result );

			System.out.println( "===JSON RESPONSE:" + result );
		} 
		catch (Exception e) 
		{
			traceString = e.getMessage(); 			
			e.printStackTrace();
		}
		finally
		{
			// A new client is built on each call and shut down here, whether or not the request
			// succeeded.
			httpClient.getConnectionManager().shutdown();
		}
		
		return json;
	}
	
	private boolean checkConnection( Activity activity ) 
	{
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		
		// Returns true only for an active network that is both connected and available; no active
		// network gives false.
		if( activeNetwork != null && activeNetwork.isConnected() == true && activeNetwork.isAvailable() == true )
			return true;
		
		return false;
	}

	public boolean getHttpTaskCancelled() {
		return httpTaskCancelled;
	}

	public void setHttpTaskCancelled(boolean httpTaskCancelled) 
	{
		this.httpTaskCancelled = httpTaskCancelled;
	}
	
	public String getStackTrace()
	{
		return traceString;
	}
	
	/**
	 * Unlike formHttpRequest, which overwrites traceString, this appends to any text already
	 * there.
	 */
	public void setStackTrace( String traceString )
	{
		if( this.traceString != null )
			this.traceString += traceString;
		else
			this.traceString = traceString;
	}


	//================================================= Inner AsyncTask Class ===========================================================//

	private class HttpRequestTask extends AsyncTask<String, Void, Boolean>
	{		
		private String mUrl = null;
		private Activity mActivity = null;
		// Each task polls with its own timer, so a task that finishes stops only its own.
		private Timer mTimer;

		//constructor
		public HttpRequestTask( Activity activity, String url, boolean showDialog )
		{
			System.out.println( " ===MAKE REQUEST - 1.2(HttpRequestTask)" );
			mUrl = url;
			mActivity = activity;
			if( showDialog == true)
				showDialog( mActivity );

			// Clears any cancel left over from an earlier request, so this task's timer does not
			// abort it at once.
			setHttpTaskCancelled( false );
		}	
		

		@Override
        protected void onPostExecute( Boolean result )
		{
			System.out.println( " ===MAKE REQUEST - ON POST EXECUTE" );
			// Runs on the main thread after the listener has been called, and stops polling and
			// closes the dialog.
			dismissDialogAndStopTimer();
		}
		
		
		//runs on a background thread; a timer polls for user cancellation
		@Override
		protected Boolean doInBackground( String... params ) 
		{
			System.out.println( " ===MAKE REQUEST - 2(DO IN BACKGROUND)" );

			mTimer = new Timer(); 
    		TimerTask timerTask = new TimerTask() 
    		{
                @Override
                public void run() 
                {
                	if( getHttpTaskCancelled() == true && httpPost != null )
                	{
						// The flag is reset before aborting, so one cancel triggers only one
						// abort.
						setHttpTaskCancelled( false );
						
						System.out.println( " ===MAKE REQUEST - 3(REQUEST ABORTED !!)");
						
	                	httpPost.abort();
	                	dismissDialogAndStopTimer();
                	}
                }
            };
            
            // Polling starts at once and repeats every 100 ms on the timer's own thread until
            // dismissDialogAndStopTimer cancels it.
            mTimer.scheduleAtFixedRate( timerTask, 0, 100 );
            

			// Blocks until a reply, a timeout or an abort; on any failure json is null and the
			// listener still receives it.
			JSONObject json = formHttpRequest( mUrl );
			
			if( mSender != null )
			{
				System.out.println( " ===MAKE REQUEST - 4(REQUEST FINISHED)");
				// This call runs on the background thread, so the listener has to move any UI work
				// to the main thread.
				mSender.httpRequestFinished( params[0], params[1], json );
			}
			
			return true;
		}
		
        @SuppressLint("InlinedApi")
		private void showDialog( Context ctx ) 
        {
            // A dialog that is already showing, from this task or another, is reused rather than
            // stacked.
            if( mDialog == null ) 
            {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					{						
						mDialog = new ProgressDialog( ctx, ProgressDialog.THEME_HOLO_LIGHT );
					}
					else 
					{
						mDialog = new ProgressDialog( ctx );	

					}

                // Back cancels the dialog, which only sets the flag; the timer does the actual
                // abort. Touches outside the dialog are ignored.
                mDialog.setCancelable( true );
                mDialog.setCanceledOnTouchOutside( false ); 
                mDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						setHttpTaskCancelled( true );
					}              
                });        
                
                // Skipped when the activity is already finishing.
                if( !((Activity) ctx).isFinishing() )
                	mDialog.show(); 
                
                // Set after show, replacing the standard progress content with the app's own
                // layout.
                mDialog.setContentView( R.layout.progress_dialog );
            }
        }
        
        /**
         * Called from both the timer thread and onPostExecute. Repeating cancel and purge has no
         * further effect, and any exception is swallowed.
         */
        private void dismissDialogAndStopTimer() 
        {
        	try
        	{  
	            if( mTimer != null ) 
	            {
	            	mTimer.cancel(); 
	            	mTimer.purge();
	            }
	            
	            if( mDialog != null ) 
	            {
	                // Cleared before dismiss, which throws once the dialog's activity is gone, so
	                // the next request creates a new dialog.
	                ProgressDialog dialog = mDialog;
	                mDialog = null;
	                dialog.dismiss();
	            }
        	}
        	catch ( Exception e) { }

        }
	}
}
