package de.seldelia.infoman.impl.status;

import de.seldelia.infoman.impl.DefaultThreadGroup;
import de.seldelia.infoman.io.linux.kernel.NetUtil;
import de.seldelia.util.config.ConfigParserUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cares about a server socket and sends out the {@link StatusPageFactory}
 * generated String as character flow.
 *
 */
public class StatusServer implements Runnable {

  /** logging */
  private static final Log log = LogFactory.getLog( StatusServer.class );

  protected static final String CHARSET_KEY = "statusserver.charsetname";

  /** the counter of ctreated instances */
  private static int             instanceCounter;
  /** holds a collection of runing status server for stop all */
  private static final Collection  statusServers = new ArrayList();

  /** configuration properties */
  private Properties         properties;
  /** factory, which creates the status page */
  private StatusPageFactory  pageFacotry;
  /** name of character set, which should be used */
  private String             charsetName;
  /** instance number */
  private  final int         instanceNumber;

  /** server socket */
  private ServerSocket           serverSocket;
  /** condition variable for stop function */
  private volatile boolean        stop;


  /**
   * Constructs this object.
   */
  public StatusServer() {
    instanceNumber = incInstanceCounter();
  }





  //--- properties ----------------------------------------------------------


  /** The port, where the server socket listens. */
  private int    port = 80;


  /**
   *  Returns the port, where this instance listens.
   *
   * @see #setPort(int)
   *
   */
  public int getPort() {
    return port;
  }


  /**
   * Returns configured character set name, which should bei used by the
   * server.
   * <br/> Returns <b>null</b> as long as {@link #setCharsetName} wasn't called
   * with a value other then <b>null</b>.
   *
   * @return charset name
   * @see #setCharsetName(String charsetName)
   */
  public String getCharsetName() {
    return charsetName;
  }


  /**
   * Reurn the used properties object.
   *
   * @return properties object
   * @see #setProperties
   */
  public Properties getProperties() {
    return properties;
  }


  public StatusPageFactory   getPageFacotry() {
    return pageFacotry;
  }




  public int  getInstanceNumber() {
    return instanceNumber;
  }


  //--- bootstrap stuff -----------------------------------------------------


  /** static initializer */
  public static void init( final Properties props ) throws Exception {
    if (ConfigParserUtil.parseBoolean(props.getProperty("statusserver", Boolean.TRUE.toString()))) {
      log.trace("init()");

      IOStatusPage service = new IOStatusPage();
      service.init(props);
      create(8080, service, props);

      UnitStatusPage unitPage = new UnitStatusPage();
      unitPage.setNetUtil(new NetUtil());
      unitPage.init(props);
      create(8081, unitPage, props);

      StatesPage statesPage = new StatesPage();
      statesPage.init( props );
      create( 8082, statesPage, props );

      CommunicationPage commPage = new CommunicationPage();
      commPage.init( props );
      create( 8083, commPage, props );

      DownloadPage dlPage = new DownloadPage();
      dlPage.init( props );
      create( 8084, dlPage, props );

      InternalDebugPage debugPage = new InternalDebugPage();
      debugPage.init( props );
      create( 8085, debugPage, props );

      ConfigPage configPage = new ConfigPage();
      configPage.init( props );
      create( 8086, configPage, props );

      DocumentsPage docPage = new DocumentsPage();
      docPage.init( props );
      create( 8087, docPage, props );

      log.trace("init() done");
    }
    else {
      log.warn("disabled");
    }
  }


  /**
   *  Release all registered {@link StatusServer} instances.
   *
   */
  public static void stopAll() {
    Iterator i = statusServers.iterator();
    while( i.hasNext() ) {
      StatusServer server = (StatusServer)i.next();
      try {
        server.stop();
      }
      catch( Exception ex ) {
        log.error("runs during stop all into", ex);
      }
    }
  }


  protected static void create( final int port, final StatusPageFactory srvImpl, final Properties props ) {
    StatusServer server = new StatusServer();
    statusServers.add(server);
    server.setPort(port);
    server.setPageFacotry(srvImpl);
    server.setProperties( props );

    if( props.containsKey(StatusServer.CHARSET_KEY) ) {
      server.setCharsetName( props.getProperty(StatusServer.CHARSET_KEY) );
      if( log.isTraceEnabled() )
        log.trace("create() used charset: " + server.getCharsetName()  );
    }

    Thread thread = new Thread(
                                 DefaultThreadGroup.getSharedInstance(),
                                 server,
                                 "StatusServer[" + server.getPort() + "]-" + server.getInstanceNumber()
                              );
    thread.setDaemon(true);
    thread.start();
  }



  //--- impl. Runnable ------------------------------------------------------

  public void run() {
    try {
      createServerSocket();
    }
    catch( IOException ex ) {
      return;
    }

    int errorCount = 0;
    Socket clientSocket;
    stop = false;
    while( errorCount < 5 && !stop  ) {
      try {
        clientSocket = serverSocket.accept();
        if( !stop ) {
          processRequestNoWait(clientSocket);
          errorCount = 0;
        }
      }
      catch( Throwable ex ) {
        log.error("runs into", ex);
        ++errorCount;
      }
    }

    if( !stop ) {
      IOUtils.closeQuietly( serverSocket );
      StatusServer.create( getPort(), getPageFacotry(), getProperties() );
    }
  }



  //--- processing the request ----------------------------------------------


  /**
   * Creates the row data for the status page and sends it out, over the
   * passed socket.
   *
   * @param socket client socket, where the data should be send over.
   */
  protected void processRequest( final Socket socket ) {
    log.trace( "processRequest()" );
    try {
      byte[] bytes;
      if( charsetName == null )
        bytes = pageFacotry.getPage().getBytes();
      else
        bytes = pageFacotry.getPage().getBytes(charsetName);

      log.trace("processRequest() - page builded" );

      OutputStream out = socket.getOutputStream();
      out.write(bytes);
      out.flush();
      out.close();
    }
    catch( Throwable ex ) {
      log.error("processRequest() runs into", ex);
    }
    finally {
      IOUtils.closeQuietly( socket );
    }
    log.trace( "processRequest() done" );
  }


  /**
   * Creates the row data for the status page and sends it out, over the
   * passed socket, in a separate thread.
   *
   * @param socket client socket, where the data should be send over.
   */
  protected void processRequestNoWait( final Socket socket ) {
    log.trace( "processRequestNoWait() fork" );
    Runnable runner = new Runnable() {
      public void run() {
        try {
          processRequest( socket );
        }
        catch( Throwable ex ) {
          log.error("processRequest() runs into", ex);
        }
      }
    };
    Thread forker = new Thread( runner );
    forker.start();
  }




  //--- properties ----------------------------------------------------------


  /**
   * Defines the name of the character set, which should be used for encoding
   * the status page.
   *
   * @param charsetName name of the character set
   * @see #getCharsetName()
   */
  public void setCharsetName( final String charsetName ) {
    this.charsetName = charsetName;
  }


  /**
   *  Sets used {@link StatusPageFactory} instance.
   *
   *  @throws IllegalArgumentException if <b>pageFactory</b> is <b>null</b>.
   */
  public void setPageFacotry(final StatusPageFactory pageFactory) {
    if( pageFactory == null )
      throw new IllegalArgumentException("parmeter pageFactory cannot be null");
    pageFacotry = pageFactory;
  }


  /**
   * Defines the Server Sockets port numer, which is used to talk to the
   * client.
   *
   * @param port the port numer (0-65535) of the server socket.
   * @see #getPort
   * @throws IllegalArgumentException If the port number is smaler the zero or
   * above 65535.
   */
  public void setPort( final int port ) {
    if( port < 0 || port > 65535 )
      throw new IllegalArgumentException("port out of range [0..65535]");
    this.port = port;
  }


  /**
   * Set the configuration properteis.
   *
   * @param props configuration properties
   * @see #getProperties
   */
  public void setProperties( final Properties props ) {
    this.properties = props;
  }

  // --------------------------------------------------------------------------

  /**
   * Stops this server
   * 
   * @throws IOException
   */
  public void stop() throws IOException {
    log.debug("before stop()");
    stop = true;
    /**
     * Connect to yourself, to exit the accept() call and stops this thread.
     */
    new Socket( serverSocket.getInetAddress(), serverSocket.getLocalPort() ).close();
    // close socket
    serverSocket.close();
    log.debug("after stop()");
  }


  protected static synchronized int incInstanceCounter() {
    int  c = instanceCounter;
    ++instanceCounter;
    return c;
  }



  /**
   * creates the server socket
   * <br/> Retries up to 10 times, waiting 3 seconds after each failure.
   */
  private void createServerSocket() throws IOException {
    IOException error = null;
    int retry = 10;
    do {
      --retry;
      try {
        error = null;
        serverSocket = new ServerSocket(port);
      }
      catch(IOException ex) {
        error = ex;

        if (log.isErrorEnabled())
          log.error("runs for port " + port + " during setup server socket into", ex);

        try {
          Thread.sleep(3000);
        }
        catch(InterruptedException ex1) {
          // nothing to do
        }
      }
    }
    while( serverSocket == null && retry > 0 );

    // raise a error, if we couldn't create server socket
    if( error != null )
      throw error;
  }

}
