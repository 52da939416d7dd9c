/*
 * Writes timestamped messages to garnoNixLog.xml through java.util.logging, with one shared
 * instance handed out by getInstance. The constructor logs the version at startup; if the log file
 * cannot be opened, messages go only to the logger's default handlers.
 */
package GarnoNix;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class GarnoNixLogger {
	private Logger logger; // Class for logging
	private String version;	
    private static GarnoNixLogger thisInstance = null;	
	
    /**
     * Only the first call's version is used; later calls return the same instance.
     */
    public static GarnoNixLogger getInstance(String version) {        
        if (thisInstance == null) {            
        	thisInstance = new GarnoNixLogger(version);        
        }        
        return thisInstance;    
    }	
    
	public GarnoNixLogger(String xVersion) {

		version = xVersion;		

		try {
			boolean append = true;
			// set up logger for capturing details				
			FileHandler handler = new FileHandler( "garnoNixLog.xml", 64*1024, 1, append);       
	        logger = Logger.getLogger("garnoNix");
	        logger.addHandler(handler);
	        // end logger setup
	        log("starting version " + version );
		} catch (IOException e) {
			logger = Logger.getLogger("garnoNix");
		}	
	}

	public void log(String text) {
		
		java.util.Date now = new java.util.Date();
		// Prefixes each message with the current date and time.
		String msg = now.toString() + " " + text + "\n";
		logger.info(msg);
	}
	  
}
