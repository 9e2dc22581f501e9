package de.seldelia.infoman.impl.io.event;

import de.seldelia.datasync.DataSyncUtil;
import de.seldelia.eventbase.EventPayload;
import de.seldelia.eventbase.codec.ResponseDecoder;
import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.Main;
import de.seldelia.infoman.event.EventRejectedException;
import de.seldelia.infoman.event.EventSender;
import de.seldelia.infoman.event.EventSenderListener;
import de.seldelia.infoman.handler.ACLUpdateUtil;
import de.seldelia.infoman.handler.AuthenticationHandler;
import de.seldelia.infoman.handler.GeoFencingHandler;
import de.seldelia.infoman.handler.GeoFencingUpdateUtil;
import de.seldelia.infoman.handler.wwt.WwtEventBuilder;
import de.seldelia.infoman.impl.io.VPNConnectionHandler;
import de.seldelia.infoman.impl.io.comm.DatavolumeMeasurementTask;
import de.seldelia.infoman.impl.update.InfomanUpdateUtil;
import de.seldelia.infoman.io.InfomanIO;
import de.seldelia.infoman.io.linux.comm.CommunicationManagerSender;
import de.seldelia.infoman.io.util.InfomanIOUtil;
import de.seldelia.infoman.scl.controller.SCLController;
import de.seldelia.util.config.ConfigParserUtil;
import de.seldelia.util.config.ThresholdProperty;
import de.seldelia.util.io.ByteUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * implements {@link EventSender} interface handle sending events to DataCenter
 * 
 */
public class EventSenderImpl implements EventSender {

  static final Log log = LogFactory.getLog(EventSenderImpl.class);

  private static final String LAST_FAILED_REASON_KEY = "EventLastSendSuccessfulReason";

  /**
   * Default for io.vpn.disconnectAfter: 180 * 60 * 1000 = 10,800,000 ms, which is three hours.
   */
  private static final int MAX_VPN_CONNECT_DURATION = 180 * 60 * 1000;

  /**
   * Used only when the network.event.retryInterval entries fail to parse. It gives 30,000 ms
   * between attempts.
   */
  private static final long DEFAULT_RETRY_INTERVAL = 30 * 1000L;

  TimerTask stopVPNtask;

  /**
   * reference to {@code VPNConnectionHandler}
   */
  VPNConnectionHandler vpnConnectionHandler;

  /** accept ACL updates sent by the server */
  private boolean acceptACLUpdates;

  private boolean acceptGeofUpdates;

  /**
   * enables error reporting. If enabled, a ReportError messages are send an any error detect
   */
  private boolean communicationErrorReport;

  /** if true a communication problem message is sent erlier */
  private boolean communicationProblemsReported;

  /** states the if events are sent over server connection */
  private final boolean eventsEnabled;

  /** retry sending events on connection lost as soon as possible */
  private volatile boolean immediateRetry;

  /**
   * if enabled debug information are included in the communication problem end message
   */
  private boolean includedDebugInfo;

  /** reference to configuration {@link Properties}. */
  private Properties properties;

  /**
   * enables error reporting. If enabled, error messages are send every error is detect
   */
  private boolean reportEachDiffrentCommunicationError;

  /**
   * if enabled duration, queue size and unsuccessful counter are sent in a separated message at
   * end of communication problems
   */
  private boolean separatedDebugInfo;

  /**
   * threshold how many communication problems are detected until a {@code ReportError} message is
   * sent.
   */
  private int communicationErrorReportThreshold;

  /**
   * holds the last exception why detecting a communication problem
   */
  private Throwable oldReason;

  /**
   * number of unsuccessful communication since last success full event sent operation
   */
  private int unsuccessfulCounter;

  /**
   * the time (ms since 1970) when the current communication problem began, 0 if none
   */
  private long communicationProblemBeginTimestamp;

  /**
   * Monitor shared with the worker thread and notifyAboutChangedRouting. It is volatile because it
   * is read without holding this object's lock.
   */
  private volatile EventSenderRunner currentEvent;

  private final EventSenderThreadPool threadPool = new EventSenderThreadPool();

  private final int eventTransmissionTimeout;

  /**
   * retry interval values calculated by properties network.event.retryInterval.0, network.event.
   * retryInterval.1, ... <br/>
   * or default = DEFAULT_RETRY_INTERVAL
   */
  private ThresholdProperty retryIntervals;

  /** underlying {@link CommunicationManagerSender} */
  private CommunicationManagerSender communicationManager;

  /** underlying {@link InfomanIO} */
  private InfomanIO infomanIO;

  private String eventTransmissionDurationItem;

  private EventSenderListener eventSenderListener;

  /**
   * Set from another thread to wake send() early. The running attempt is then dropped and repeated
   * with a new runner.
   */
  private volatile boolean routingChanged;

  /**
   * constructor
   * 
   * @param properties the infoman properties
   * @throws Exception when initialization fails
   */
  public EventSenderImpl(Properties properties) throws Exception {
    log.trace("EventSenderImpl()");
    if (properties == null) {
      throw new IllegalArgumentException("parameter properties cannot be null");
    }
    this.eventsEnabled = isConfigEventsEnabled(properties);
    this.communicationManager = InfomanMain.getCommunicationManager().getSender();
    this.properties = properties;
    this.infomanIO = InfomanIOUtil.getSharedInstance().getInfomanIOImpl();
    if (ConfigParserUtil.parseBoolean(this.properties.getProperty("trafficquota", "true"))) {
      new DatavolumeMeasurementTask(InfomanMain.getCommunicationManager(), properties);
    } else {
      log.trace("DatavolumeMeasurementTaks not started");
    }

    this.eventTransmissionDurationItem =
        properties.getProperty("network.event.transmissionDuration");

    try {
      // create and initialize the VPN handler
      vpnConnectionHandler = new VPNConnectionHandler();
      vpnConnectionHandler.init(properties);
    } catch (Exception e) {
      // With a null handler, VPN requests from the server are only logged in parseResponses.
      vpnConnectionHandler = null;
      log.error("runs during init vpn into", e);
    }

    // check for "network.event.reportEachError" flag
    setReportEachDiffrentCommunicationError(ConfigParserUtil.parseBoolean(this.properties
        .getProperty("network.event.reportEachError")));

    // On a malformed value the threshold keeps its default of 0.
    try {
      setCommunicationErrorReportThreshold(Integer.parseInt(this.properties.getProperty(
          "network.event.reportErrorThreshold", "0").trim()));
    } catch (NumberFormatException e) {
      log.error("runs during parse network.event.reportErrorThreshold into", e);
    }

    setCommunicationErrorReport(ConfigParserUtil.parseBoolean(this.properties
        .getProperty("network.event.reportError")));
    this.includedDebugInfo =
        ConfigParserUtil.parseBoolean(this.properties
            .getProperty("network.event.reportError.includedDebugInfo"));

    this.separatedDebugInfo =
        ConfigParserUtil.parseBoolean(this.properties
            .getProperty("network.event.reportError.separatedDebugInfo"));

    try {
      this.retryIntervals =
          new ThresholdProperty(this.properties, "network.event.retryInterval", Long.class);
    } catch (NumberFormatException nfe) {
      log.error("runs during configure retryInterval into", nfe);
      this.retryIntervals =
          new ThresholdProperty("network.event.retryInterval", new Long(DEFAULT_RETRY_INTERVAL));
    }

    // initialize AcceptUpdates flags
    setAcceptACLUpdates(ConfigParserUtil.parseBoolean(this.properties.getProperty(
        "auth.acl.acceptUpdates", Boolean.TRUE.toString())));

    setAcceptGeofUpdates(ConfigParserUtil.parseBoolean(this.properties.getProperty(
        "gps.geofencing.acceptUpdates", Boolean.TRUE.toString())));

    int connectionTimeout =
        ConfigParserUtil.parseInteger(properties.getProperty("network.event.connectionTimeout"));
    int socketTimeout =
        ConfigParserUtil.parseInteger(properties.getProperty("network.event.socketTimeout"));

    // Upper bound for one wait in send(), e.g. 30000 + 50 * 10000 = 530,000 ms. A sum of 0 makes
    // wait() block until the worker notifies, and a negative sum makes wait() throw.
    this.eventTransmissionTimeout = connectionTimeout + 50 * socketTimeout;

    log.trace("EventSenderImpl() - created");
  }

  /**
   * Get the threshold, how many subsequent send channel exceptions have to be appeared before an
   * error message is send to server.
   */
  public int getCommunicationErrorReportThreshold() {
    return this.communicationErrorReportThreshold;
  }

  public EventSenderListener getEventSenderListener() {
    return this.eventSenderListener;
  }

  public long getSendRetryInterval() {
    // Delay before the next attempt. It is looked up by the number of consecutive failures, so it
    // can change as failures accumulate. immediateRetry overrides it with 0.
    if (this.immediateRetry) {
      return 0;
    }
    return ((Long) retryIntervals.getProperty(unsuccessfulCounter)).longValue();
  }

  /**
   * number of unsuccessful send attempts since the last successful one.
   * 
   * @return unsuccessful sending events
   */
  public int getUnsuccessfulCounter() {
    return this.unsuccessfulCounter;
  }

  /**
   * indicate receiving ACL updates
   * 
   * @return true if ACL updates are accepted
   */
  public boolean isAcceptACLUpdates() {
    return this.acceptACLUpdates;
  }

  /**
   * indicate receiving GeofencingArea updates
   * 
   * @return true if accepted
   */
  public boolean isAcceptGeofUpdates() {
    return this.acceptGeofUpdates;
  }

  /** Get if a {@code ReportError} message is sent if communication failures occurs. */
  public boolean isCommunicationErrorReport() {
    return this.communicationErrorReport;
  }

  /**
   * Get if error messages are send every communication error occurs.
   * 
   * @return true configured to send an event, when a <u>different</u> communication error occured.
   */
  public boolean isReportEachDiffrentCommunicationError() {
    return this.reportEachDiffrentCommunicationError;
  }

  /**
   * transmit the event-objects to the DataCenter and returns the responses.
   * 
   * @param eventObjects {@link Properties} object to transmit
   * 
   * @return never return null ;
   */
  public synchronized int[] send(List eventObjects) {
    // The method is synchronized, so only one batch is in flight at a time.
    // notifyAboutChangedRouting does not take this lock and reaches the waiting call through
    // currentEvent instead.
    if (log.isDebugEnabled()) {
      StringBuffer sb = new StringBuffer("try to send:\n");
      Iterator it = eventObjects.iterator();
      int idx = 0;
      while (it.hasNext()) {
        sb.append(idx);
        sb.append(": ");
        sb.append(it.next());
        sb.append('\n');
        idx++;
      }
      log.debug(sb.toString());
    }
    // Recorded before the enabled check, so disabled configurations update it too.
    Main.blackboard.put("EventLastSendTry", new Date());

    // Nothing is transmitted. One code is returned per event: 1 for the store device, 0 otherwise.
    // The failure counters are left untouched.
    if (!this.eventsEnabled) {
      log.debug("network disabled");
      infomanIO.getLEDControl().setLED(1, false);
      // return the same number as event objects
      int[] responseCodes = new int[eventObjects.size()];
      // a store network device gets no response, so report
      // a manufactured response code.
      String networkDev = properties.getProperty("network.dev", "none");
      if (networkDev.equals("store")) {
        Arrays.fill(responseCodes, RETRY);
      } else {
        Arrays.fill(responseCodes, SUCCESFUL);
      }
      return responseCodes;
    } else {
      try {
        infomanIO.getLEDControl().setLED(1, true);

        log.trace("start");
        EventSenderRunner eventRunner;
        do {
          // A fresh runner per attempt, so a notify meant for an abandoned attempt cannot wake
          // this one.
          eventRunner = new EventSenderRunner();

          this.currentEvent = eventRunner;

          log.trace("before sync");
          // The worker is started while this monitor is held. It must take the same monitor to
          // notify, so its wake-up cannot arrive before wait() releases the lock and get lost.
          synchronized (this.currentEvent) {
            eventRunner.setEvents(eventObjects);
            // Cleared before starting, so only a change during this attempt repeats the loop. A
            // change reported between sends still rebuilds the event builder here first.
            if (this.routingChanged) {
              InfomanMain.initWwtEventBuilder();
            }
            this.routingChanged = false;
            log.trace("start send");
            threadPool.run(currentEvent);
            log.trace("wait");
            this.currentEvent.wait(this.eventTransmissionTimeout);
          }
          if (log.isTraceEnabled()) {
            log.trace(new StringBuffer().append("wakedup routingChanged:").append(
                this.routingChanged).toString());
          }
          // After a routing change the result of the interrupted attempt is ignored and the same
          // batch is sent again.
          if (!this.routingChanged) {
            // wait() returned without the worker finishing, which is treated as a timeout.
            if (!eventRunner.isFinished()) {
              throw new IOException("timeout during event sending");
            }
            if (!eventRunner.isSuccesful()) {

              // throw the send exception that causes the runner to fail
              throw eventRunner.getException();
            }
          }
        } while (this.routingChanged);

        log.trace("check response");
        byte[][] responses = eventRunner.getResponses();
        // First byte of the last response, or null.
        Main.blackboard.put(LAST_EVENT_RESPONSE_CODE, parseLastEventResponse(responses));

        int[] eventResponses = parseResponses(responses);

        // A 1 in the first position rejects the whole batch, and the catch block then returns 2
        // for every event. An empty or missing response list also parses to {1}, so it is rejected
        // the same way.
        if (eventResponses != null && eventResponses.length > 0
            && eventResponses[0] == RETRY) {
          throw new EventRejectedException("event rejected by server");
        }
        // The end message must be queued before clearLastCommunicationError, which resets the
        // begin timestamp and the counter the message reports.
        Boolean lastResult = (Boolean) Main.blackboard.get("EventLastSendSuccessful");
        if (lastResult != null && lastResult.equals(Boolean.FALSE)) {
          // transmission was successful after an unsuccessful one
          if (this.communicationProblemsReported) {
            sendCommuncationProblemEndMessage();
            this.communicationProblemsReported = false;
          }
          Main.blackboard.remove(LAST_FAILED_REASON_KEY);
        }

        clearLastCommunicationError();

        infomanIO.getLEDControl().setLED(1, false);

        communicationManager.reportCommunicationSuccesful(eventObjects.size());
        if (this.eventTransmissionDurationItem != null) {
          Main.blackboard.put(this.eventTransmissionDurationItem,
              new Long(eventRunner.getDuration()));
          Main.blackboard.put("healthreport.eventDelay",
              new Long(eventRunner.getEventDelay()));
        }
        this.immediateRetry = false;

        return eventResponses;
      } catch (Throwable t) {
        log.error("runs during send event into", t);
        Main.blackboard.put("EventLastSendSuccessful", Boolean.FALSE);
        infomanIO.getLEDControl().setLEDBlink(1);
        // Only the first failure of a streak sets the start time. It is reset on the next success.
        if (this.communicationProblemBeginTimestamp == 0) {
          this.communicationProblemBeginTimestamp = System.currentTimeMillis();
        }
        this.communicationManager.reportCommunicationProblem(t);

        // Increments unsuccessfulCounter, so the next getSendRetryInterval uses the next threshold
        // step.
        sendCommunicationErrorDebugMessage(t);

        Main.blackboard.put("LastCommunicationErrorMessage", t.getMessage());

        // return the same number as event objects
        int[] responseCodes = new int[eventObjects.size()];
        // One code per event: 2 when the server rejected the batch, 1 for any other failure.
        if (t instanceof EventRejectedException) {
          Arrays.fill(responseCodes, REJECTED);
        } else {
          Arrays.fill(responseCodes, RETRY);
        }
        return responseCodes;
      }
    }
  }

  public void setAcceptACLUpdates(boolean flag) {
    this.acceptACLUpdates = flag;
  }

  public void setAcceptGeofUpdates(boolean acceptGeofUpdates) {
    this.acceptGeofUpdates = acceptGeofUpdates;
  }

  /**
   * Set the flag, to enable the error reporting.
   */
  public void setCommunicationErrorReport(boolean flag) {
    this.communicationErrorReport = flag;
  }

  /**
   * Set the threshold, how many subsequent send channel exceptions have to be appeared before an
   * error message is send to server.
   */
  public void setCommunicationErrorReportThreshold(int errLimit) {
    this.communicationErrorReportThreshold = errLimit;
  }

  public void setEventSenderListener(EventSenderListener listener) {
    this.eventSenderListener = listener;
  }

  /** Set if error messages are send every communication error occurs. */
  public void setReportEachDiffrentCommunicationError(boolean flag) {
    this.reportEachDiffrentCommunicationError = flag;
  }

  public void successfulTransmission() {
    // do nothing but just for implement EventSender
  }

  /**
   * evaluate the configuration entries, if events are enabled and which communication device is
   * used.
   * 
   * @return true if events are enabled and neither dev=none nor dev=store is active.
   */
  protected static boolean isConfigEventsEnabled(Properties properties) {
    // Events need network.event set and a device other than none or store. A missing network.dev
    // counts as none.
    if (ConfigParserUtil.parseBoolean(properties.getProperty("network.event"))) {
      String networkDev = properties.getProperty("network.dev", "none");
      return !networkDev.equals("none") && !networkDev.equals("store");
    } else {
      return false;
    }
  }

  protected void clearLastCommunicationError() {
    // Ends a failure streak. The next failure starts a new problem period and is again treated as
    // the first one.
    this.oldReason = null;
    this.communicationProblemBeginTimestamp = 0;
    this.unsuccessfulCounter = 0;
    Main.blackboard.put("EventLastSendSuccessful", Boolean.TRUE);
    Main.blackboard.put("EventLastSendSuccessfulTime", new Date());
  }

  /** start vpn connection and initialize timer to stop after configured timeout */
  protected void establishVPNconnection() {
    try {
      // Runs on Main.timer, scheduled from parseResponses.
      vpnConnectionHandler.connect();

      // clear possible timer
      if (stopVPNtask != null) {
        // Each connect restarts the countdown, so repeated server requests extend the connection
        // instead of leaving an earlier disconnect pending.
        stopVPNtask.cancel();
      }

      // initialize stopping task
      stopVPNtask = new TimerTask() {
        public void run() {
          try {
            vpnConnectionHandler.disconnect();
          } catch (Exception e) {
            log.error("runs during disconnect into", e);
          }
        }
      };

      // Value in milliseconds, defaulting to MAX_VPN_CONNECT_DURATION.
      long vpnConnTimeout =
          Long.parseLong(properties.getProperty("io.vpn.disconnectAfter", Integer
              .toString(MAX_VPN_CONNECT_DURATION)));

      // and schedule the task
      Main.timer.schedule(stopVPNtask, vpnConnTimeout);

    } catch (Exception e) {
      log.error("parseResponse() runs during start VPN connection into", e);
    }
  }

  protected Integer parseLastEventResponse(byte[][] responses) {
    if (responses != null && responses.length != 0) {
      // The byte is signed, so the result ranges from -128 to 127. An empty last response gives
      // null.
      if (responses[responses.length - 1].length > 0)
        return new Integer(responses[responses.length - 1][0]);
      else
        return null;
    } else {
      return null;
    }
  }

  /**
   * check the response from the server and extract its command.
   * 
   * @param responses
   * @return always != null
   */
  protected int[] parseResponses(byte[][] responses) {

    // Never returns null.
    if (responses == null || responses.length == 0) {
      // no response, report a single rejected code
      return new int[] {RETRY};
    } else {
      // in default rejected, only in case the codes are correct the return code is set to
      // ok
      int[] returnCodes = new int[responses.length];
      // Every code starts as 1 and becomes 0 only after its response decodes as an event response.
      Arrays.fill(returnCodes, RETRY);

      for (int i = 0; i < responses.length; i++) {
        if (log.isTraceEnabled()) {
          // The text part of the trace skips the first byte of the response.
          if (responses[i].length > 0)
            log.trace(new StringBuffer().append(i).append(": ").append(
                ByteUtils.toString(responses[i])).append("\t[").append(
                new String(responses[i], 1, responses[i].length - 1)).append("]").toString());
          else
            log.trace(new StringBuffer().append(i).append(": <empty>").toString());
        }

        ResponseDecoder decoder = new ResponseDecoder();

        decoder.decode(responses[i]);

        if (!decoder.isEventResponse()) {
          log.error("eventResponse: false");
          // Stops at the first non-event response. That entry and all later ones keep code 1, and
          // their payloads are not processed.
          return returnCodes; // return as much as received or initialized codes
        }

        // checking correct answer
        returnCodes[i] = SUCCESFUL;

        if (decoder.isVPN()) {
          if (vpnConnectionHandler != null) {
            log.debug("parseResponse() VPN triggerd by server");
            TimerTask estVPNconn = new EstablishVPNConnectionTask(this);
            // Delay 0 on the timer thread, so the VPN connect runs outside send(), which still
            // holds this object's lock.
            Main.timer.schedule(estVPNconn, 0l);
          } else {
            log.error("parseResponse() VPN triggerd but no vpnConnectionHandler found");
          }
        }

        if (decoder.isReset()) {
          // Reset requests are logged and otherwise ignored.
          log.warn("reset triggered by server disabled due to INF-1366"); 
        }

        if (decoder.isUserACLChanged()) {
        	log.debug("parseResponse() ACL changed");
        	AuthenticationHandler authenticationHandler = (AuthenticationHandler) Main.blackboard.get("authenticationHandler");
            String[] errMsg = null;
            try {
              // A failure is reported to the server as a type-5 message instead of being thrown,
              // so the remaining payloads are still handled.
              ACLUpdateUtil.updateACL(authenticationHandler, decoder);
            } catch (Throwable t) {
              log.error("runs during handle ACLUpdate into", t);
              errMsg = new String[] {"ACL", "error", t.getMessage()};
            }
            if (errMsg != null) {
              Properties scmEvent = WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(
                  5, errMsg);
              Main.eventQueue.add(scmEvent);
            }
        }

        // if there is payload for SCL, hand it to the SCL controller
        EventPayload scl = decoder.getPayload("SCL");
        // A missing controller is also reported back, as "notConfigured".
        if (scl != null) {
          String[] errMsg = null;
          SCLController sclController = (SCLController) Main.blackboard.get("sclController");
          if (sclController != null) {
            try {
              sclController.handlePayload(scl);
            } catch (Exception e) {
              log.error("parseResponses() sclController.handlePayload", e);
              errMsg = new String[] {"SCL", e.getClass().getName(), e.getMessage()};
            }
          } else {
            errMsg = new String[] {"SCL", "notConfigured"};
          }

          if (errMsg != null) {
            Properties scmEvent = WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(
                5, errMsg);
            Main.eventQueue.add(scmEvent);
          }
        }

        if (decoder.isGeoAreasChanged()) {
          log.debug("parseResponse() GeoFencing Areas changed");
          GeoFencingHandler geofHandler =
              (GeoFencingHandler) Main.blackboard.get("geofencingHandler");
          if (geofHandler != null) {
            // Updates are applied only when gps.geofencing.acceptUpdates allows it.
            if (isAcceptGeofUpdates()) {
              try {
                GeoFencingUpdateUtil.updateGeoFencingAreas(geofHandler, decoder);
              } catch (Throwable t) {
                log.error("runs during handle GeofAreasUpdate into", t);
              }
            } else {
              log.warn("GeofAreas Update received, but not accepted, disabled by infoman configuration");
            }

          } else {
            log.warn("GeofAreas Changed response received but no geofencing Handler configured");
          }
        }
        
        if (decoder.getPayload("InfomanSetup") != null) {
          try {
            InfomanUpdateUtil.handlePayload(decoder.getPayload("InfomanSetup"));
          } catch (Throwable t) {
            log.error("runs during handle InfomanSetup Payload into", t);
          }
        }

        // Each handler catches its own errors, so one bad payload neither changes the response
        // codes nor skips later handlers.
        try {
          DataSyncUtil.handleResponse(decoder);
        } catch (Exception e) {
          InfomanMain.reportError("datasync", e);
        }

      }

      return returnCodes;
    }
  }

  /**
   * queue the communication problem end message.
   */
  protected void sendCommuncationProblemEndMessage() {
    // Length of the problem period, e.g. a begin at 1,000,000 and now 1,045,000 gives
    // "duration:45000". This needs the timestamp that clearLastCommunicationError resets
    // afterwards.
    long duration = System.currentTimeMillis() - this.communicationProblemBeginTimestamp;
    int eventQsize = Main.eventQueue.size();
    int unsuccssful = getUnsuccessfulCounter();
    String[] additionalMsgs = null;
    String[] debugInfoMsg =
        new String[] {new StringBuffer().append("duration:").append(duration).toString(),
            new StringBuffer().append("eventQSize:").append(eventQsize).toString(),
            new StringBuffer().append("retry:").append(unsuccssful).toString()};

    // Without includedDebugInfo the type-8 message carries no additional text.
    if (this.includedDebugInfo) {
      additionalMsgs = debugInfoMsg;
    }
    Properties sclEvent =
        WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(
            8, additionalMsgs);

    Main.eventQueue.add(sclEvent);
    // Independent of includedDebugInfo, so with both flags set the figures are sent twice.
    if (this.separatedDebugInfo) {
      // send the debug information in a separate message
      sclEvent =
          WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(
              5, debugInfoMsg);
      Main.eventQueue.add(sclEvent);
    }

  }

  /**
   * send an SCL communication problem message to the event queue.
   * 
   * @param t causing exception that leads to sent the SCL message
   */
  protected void sendCommunicationErrorDebugMessage(Throwable t) {
    boolean report = false;
    // Counted before the checks, so the first failure of a streak sees 1.
    this.unsuccessfulCounter++;
    // The first report of a streak is made once the counter reaches the threshold.
    if (isCommunicationErrorReport() && !this.communicationProblemsReported
        && this.unsuccessfulCounter >= getCommunicationErrorReportThreshold()) {
      report = true;
    } else if (isCommunicationErrorReport() && isReportEachDiffrentCommunicationError()
        && this.oldReason != null) {
      report = true;
      // The same exception class with equal messages counts as the same reason. If either message
      // is null, the failure is reported as new.
      if ((t.getClass().getName().equals(oldReason.getClass().getName()))
          && (t.getMessage() != null)
          && (oldReason.getMessage() != null)
          && (t.getMessage().equals(oldReason.getMessage()))) {
        log.trace("sendCommunicationErrorDebugMessage() no new reason");
        report = false;
      }
    }

    if (report) {
      Properties sclEvent =
          WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(
              9,
              new String[] {t.getClass().getName(), t.getMessage()});
      Main.eventQueue.add(sclEvent);
      // Makes the next successful send queue the problem-end message.
      this.communicationProblemsReported = true;
    }
    // Compared with the next failure, so only the immediately preceding reason counts.
    this.oldReason = t;
  }

  /* (non-Javadoc)
   * @see de.seldelia.infoman.event.EventSender#notifyAboutChangedRouting()
   */
  public void notifyAboutChangedRouting() {
    log.trace("notifyAboutChangedRouting()");
    // Without a runner nothing is waiting, and the flag is left unchanged.
    EventSenderRunner runner = this.currentEvent;
    if (runner != null) {
      synchronized (runner) {
        // Set under the runner monitor, so send() sees it when wait() returns.
        this.routingChanged = true;
        runner.notifyAll();
      }
    }
    log.trace("notifyAboutChangedRouting() - done");
  }

  /**
   * timer task that establishes the VPN connection of the given sender.
   */
  static class EstablishVPNConnectionTask extends TimerTask {

    private final EventSenderImpl eventSender;

    /**
     * constructor
     * 
     * @param eventSender the sendor object
     */
    EstablishVPNConnectionTask(EventSenderImpl eventSender) {
      this.eventSender = eventSender;
    }

    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    public void run() {
      try {
        // Runs on Main.timer, apart from the sending thread.
        this.eventSender.establishVPNconnection();
      } catch (Exception e) {
        log.error("runs into", e);
      }
    }
  }

}
