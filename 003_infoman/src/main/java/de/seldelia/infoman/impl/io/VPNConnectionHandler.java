/*
 * Wraps the communication manager's ipsec channel. init fetches the channel and registers a
 * WwtVPNConnectionHandler listener, and it must run before connect or disconnect. connect always
 * attempts a disconnect first, logging and ignoring any failure from that attempt.
 */
package de.seldelia.infoman.impl.io;

import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.handler.wwt.WwtVPNConnectionHandler;
import de.seldelia.infoman.io.linux.comm.CommunicationChannel;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VPNConnectionHandler
{
	private static final Log log = LogFactory.getLog(VPNConnectionHandler.class);
    
	private CommunicationChannel vpnConnection;
	 
	public void connect() throws Exception
	{
		try
		{
			vpnConnection.disconnect();
		}
		catch (Exception ex)
		{
			log.error("runs during disconnect before connect into", ex);
		}
		
		vpnConnection.connect();
	}

	public void disconnect() throws IOException
	{
		vpnConnection.disconnect();
	}		
	
	public void init(Properties configuration) throws Exception
	{
		vpnConnection = InfomanMain.getCommunicationManager().getChannel("ipsec");
		vpnConnection.addInfomanCommunicationListener(new WwtVPNConnectionHandler());
	}
}
