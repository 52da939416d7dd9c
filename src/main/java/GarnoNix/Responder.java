package GarnoNix;

import java.net.ServerSocket;

/**
 * Listens on the port and accepts (and closes) connections in an endless loop. Errors are passed to
 * the parent; when the port cannot be opened, the thread ends.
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
			return;
		}
		while (true) {
			try {
				socket.accept().close();
				
				
			} catch (Exception e) {
				parent.handleException(e);
			}
		}
	}
}
