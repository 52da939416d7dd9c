package GarnoNix;

import java.net.ServerSocket;

/**
 * Listens on the port and accepts connections in an endless loop. Errors are passed to the parent.
 */
public class Responder extends Thread {

	int port=0;
	GarnoNix parent = null;
	
	public Responder(GarnoNix parent,int port){
		this.port = port;
		this.parent = parent;
	}
	
	public void run(){
		ServerSocket socket = null;
		try {
			// A port of 0 picks any free port.
			socket = new ServerSocket(port);
		} catch (Exception e1) {
			parent.handleException(e1);
		}
		while (true) {
			try {
				socket.accept();
				
				
			} catch (Exception e) {
				parent.handleException(e);
			}
		}
	}
}
