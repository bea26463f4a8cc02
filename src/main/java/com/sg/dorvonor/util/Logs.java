package com.sg.dorvonor.util;

import android.util.Log;

/**
 * Wraps android.util.Log and frames each message between dashed lines. DEBUG is a compile-time
 * constant, so setting it to false turns every method into a no-op.
 */
public class Logs {

	private static final String Token = "------------------------------------------";
	private static final boolean DEBUG = true;


	/**
	 * Exceptions go to printStackTrace, not to Log, so they carry no tag or level.
	 */
	public static void i(Exception exception){
		if (DEBUG) {
			exception.printStackTrace();
		}
	}

	public static void i(String message){
		if (DEBUG) {
			// The one-argument overloads log with an empty tag.
			Log.i("", Token + "\n" + message + "\n" + Token);
		}
	}



	/**
	 * Log Message
	 *
	 * @param message
	 */
	public static void i(String token, String message){
		if (DEBUG) {
			Log.i(token,Token + "\n" + message + "\n" + Token);
		}
	}



	/**
	 * Log message using 'd' for debug flow
	 *
	 * @param message
	 */
	public static void d(String message){
		if(DEBUG){
			Log.d("", Token+"\n" + message +"\n"+ Token);
		}
	}



	/**
	 * Log message using 'd' for debug flow
	 *
	 * @param message
	 */
	public static void d( String token, String message){
		if(DEBUG){
			Log.d(token,Token +"\n" + message +"\n"+ Token);
		}
	}


	/**
	 * Log message using 'v' for debug flow
	 *
	 * @param message
	 */
	public static void v(String message){
		if(DEBUG){
			Log.v("", Token+"\n" + message +"\n"+ Token);
		}
	}


	/**
	 *Log message using 'v' for debug flow 
	 *
	 * @param message
	 */
	public static void v( String token, String message){
		if(DEBUG){
			Log.v(token, Token+"\n" + message +"\n"+ Token);
		}
	}



	
	/**
	 * Log message using 'e' for debug flow
	 *
	 * @param message
	 */
	public static void e(String message){
		if(DEBUG){
			Log.e("", Token+"\n" + message +"\n"+ Token);
		}
	}

	/**
	 * Log message using 'e' for debug flow
	 *
	 * @param message
	 */
	public static void e(String token, String message){
		if(DEBUG){
			Log.e(token,Token +"\n" + message +"\n"+ Token);
		}
	}

	public static void e(Exception exception){
		if (DEBUG) {
			exception.printStackTrace();
		}
	}
}
