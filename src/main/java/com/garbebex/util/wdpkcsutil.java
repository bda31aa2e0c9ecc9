/*
 * Loads the native wdpkcsutil library during class initialization and declares two native methods
 * backed by it.
 */
package com.garbebex.util;

public class wdpkcsutil { 
	static {
		try {
			System.loadLibrary("wdpkcsutil");
		}
		catch (UnsatisfiedLinkError e) {  
            // A load failure is only printed, so later native calls throw UnsatisfiedLinkError.
            System.err.println(e.toString());  
        }    
		 
	}
	
	 public native long LoadP11Module(byte[] strSlotId, byte[] strPinCode);  
	 
	 public native long Install(byte[] strSlotId, int dwmodetype); 

}
