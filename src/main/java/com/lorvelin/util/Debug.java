/*
 * Shows long debug toasts only when the ON switch is set.
 */
package com.lorvelin.util;

import android.content.Context;
import android.widget.Toast;

public final class Debug {
	
    public static void Toast(Context ctx, String msg) {
    	if(Debug.ON)
    	{
    		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show(); 
    	}
    }
    
    
    /**
     * False here, so Toast shows nothing.
     */
    public static final boolean ON = false;

}
