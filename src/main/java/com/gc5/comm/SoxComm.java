/*
 * Runs the client side of Sox messaging over one DASP socket for a communicator. start opens the
 * socket and launches two threads: one opens and closes per-device sessions from queued requests,
 * and one reads incoming packets. sendRequest tags a message with a pooled transaction, sends it
 * on the device's session and blocks until handleResponse matches the reply number and notifies
 * it, retrying up to the configured count. Sessions live in dsHash keyed by device address, shared
 * by callers and the connect thread, and the volatile done flag ends both threads. start must run
 * before any send.
 */
package com.gc5.comm;

import com.gc5.BIsmaSoxDevice;
import com.gc5.core.BIsmaSoxAddress;
import com.gc5.core.BIsmaSoxCommunicator;
import com.gc5.util.ByteArrayUtil;

import java.util.Hashtable;
import java.util.Vector;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BajaRuntimeException;

import sedona.dasp.DaspMessage;
import sedona.dasp.DaspSession;

public class SoxComm
{
  /**
   * Maps each device address to its open DaspSession; the connect thread fills and empties it
   * while getSession reads it and drops closed entries.
   */
  Hashtable dsHash;

  SoxSocket socket;

  BIsmaSoxCommunicator communicator;

  SoxTransactionManager transMgr;

  /**
   * Gates sendRequest and sendResponse, which throw until start has run.
   */
  boolean commStarted;

  /**
   * One flag ends both worker loops, and the stop of either inner class sets it, so stopping one
   * stops the other as well; volatile so each thread sees the change without locking.
   */
  volatile boolean done;

  SoxReceiveDriver rcvDriver;

  Thread rcvThread;

  SoxConnect soxConnect;

  Thread soxThread;

  Hashtable clients;

  //
  //      Creation
  //

  public static SoxComm make(BIsmaSoxCommunicator comm)
  {
    return new SoxComm(comm);
  }


  //
  //      Activities
  //

  public void start()
    throws Exception
  {
    // Start the Transaction Manager
    transMgr.start();
    // Cleared before the threads start, so a stop that comes before either thread runs still ends
    // both.
    done = false;

    // Open the socket
    socket = new SoxSocket(-1, null, 13);
    // The receive thread reads from the socket opened just above, so it must be created after it.
    rcvDriver = new SoxReceiveDriver(socket);
    rcvThread = new Thread(rcvDriver, new StringBuffer("SoxRcvDriver:")
      .append(communicator.getParent().getName()).toString());
    rcvThread.start();
    rcvThread.setPriority(Thread.NORM_PRIORITY);

    soxConnect = new SoxConnect();
    soxThread = new Thread(soxConnect, new StringBuffer("SoxConnect:")
      .append(communicator.getParent().getName()).toString());
    soxThread.start();
    soxThread.setPriority(Thread.NORM_PRIORITY);

    commStarted = true;

    // No session exists yet, so this call only queues a connect for the parent device; the session
    // appears once the connect thread has run.
    getSession((BIsmaSoxDevice)communicator.getParent());
  }

  public void stop()
    throws Exception
  {
    // Set first so that each loop, once woken by the interrupts below, sees the flag and exits
    // rather than waiting again.
    done = true;
    if (rcvThread != null)
    {
      rcvDriver.stop();
      rcvThread.interrupt();
    }

    if (soxThread != null)
    {
      soxConnect.stop();
      // The interrupt breaks the connect thread out of wait(); its catch stays silent because done
      // is already set.
      soxThread.interrupt();
    }

    transMgr.stop();

    socket.close();
    commStarted = false;
  }

  //
  //      Request/response
  //

  public SoxMsg sendRequest(BIsmaSoxDevice device, SoxMsg reqMsg)
    throws Exception
  {
    if (!commStarted)
    {
      throw new BajaRuntimeException("SoxComm not started.");
    }

    // The transaction's tag becomes the message's reply number, which is how handleResponse finds
    // it again; every path out of this method frees it.
    SoxTransaction transaction = transMgr.getTransaction();
    SoxMsg resMsg = null;
    transaction.outgoingMessage = reqMsg;
    reqMsg.setReplyNum(transaction.tag);
    reqMsg.device = device;
    Exception ex = null;
    // The timeout for each attempt in milliseconds, taken from the retry time.
    int timeout = (int)communicator.getRetryTime().getMillis();
    int maxRetries = communicator.getRetryCount();
    int retries = 0;
    // Allows maxRetries + 1 sends: with a retry count of 2, attempts 0, 1 and 2 each send once
    // before giving up.
    while (retries <= maxRetries)
    {
      // Holding the transaction's monitor from send to wait means handleResponse, which locks the
      // same object, cannot set the response and notify until wait() releases it, so a fast reply
      // is not lost.
      synchronized (transaction)
      {
        // Schedule to retry later
        transMgr.schedule(transaction, timeout);

        DaspSession session = getSession(device);
        // On first use getSession only queues a connect and returns null, so a request to a device
        // not yet connected fails here.
        if (session == null)
        {
          transMgr.freeTransaction(transaction);
          throw new BajaRuntimeException(new StringBuffer("No Session for ")
            .append(device.getName()).toString());
        }

        writeLinkDebug(new StringBuffer("~send")
          .append(retries).append(':').toString(),
          device.getAddress(),
          reqMsg.bytes,
          reqMsg.size);

        session.send(reqMsg.bytes, 0, reqMsg.size);

        // Woken by handleResponse's notify or by any other notify or interrupt; a wakeup without a
        // response counts as a failed attempt.
        try {transaction.wait();} catch (InterruptedException e) {}
        if (transaction.responseMessage != null)
        {
          break;
        }
        retries++;
      }
    }
    resMsg = transaction.responseMessage;
    ex = transaction.exception;
    transMgr.freeTransaction(transaction);
    // When every attempt passes with no response and no exception, null is returned instead of
    // throwing.
    if ((resMsg == null) && (ex != null))
    {
      throw ex;
    }
    return resMsg;
  }

  /**
   * Sends one message without a transaction and without waiting for any reply.
   */
  public void sendResponse(BIsmaSoxDevice device, SoxMsg reqMsg)
    throws Exception
  {
    if (!commStarted)
    {
      throw new BajaRuntimeException("SoxComm not started.");
    }

    DaspSession session = getSession(device);
    if (session == null)
    {
      throw new BajaRuntimeException(new StringBuffer("No Session for ")
        .append(device.getName()).toString());
    }

    writeLinkDebug("~send:",
      device.getAddress(),
      reqMsg.bytes,
      reqMsg.size);

    session.send(reqMsg.bytes, 0, reqMsg.size);
  }

  //
  //      Messages
  //

  public void receiveSoxMessage(SoxMsg msg)
  {
    // The case of the first byte decides: lowercase commands are requests, anything else is
    // treated as a response.
    if (msg.isRequest())
    {
      // unsolicited responses are technically "requests"
      handleUnsolicited(msg);
    }
    else
    {
      handleResponse(msg);
    }
  }

  /**
   * Returns a mapped open session; otherwise it queues an asynchronous connect and returns null,
   * so callers must try again later.
   */
  public DaspSession getSession(BIsmaSoxDevice device)
  {
    DaspSession ds = (DaspSession)dsHash.get(device.getAddress());

    if (ds != null)
    {
      if (ds.isClosed())
      {
        // A closed session is forgotten so that the connect thread, which skips addresses already
        // mapped, will open a new one.
        dsHash.remove(device.getAddress());
      }
      else
      {
        return ds;
      }
    }

    // Make sure the socket is still open
    if (socket.socket.isClosed())
    {
      device.pingFail("Socket is closed.");
      return null;
    }
    // Connect asynchronously; the session is available on a later call
    soxConnect.connectDevice(device);
    return null;
  }

  public void endSession(BIsmaSoxDevice device)
  {
    soxConnect.disconnectDevice(device);
  }

  private final void handleResponse(SoxMsg response)
  {
    // Keeps only the low eight bits, so a reply number read as a signed byte, such as -1, becomes
    // 255.
    int replyNum = response.replyNum() & 0xFF;
    SoxTransaction transaction = transMgr.getTransactionMatch(replyNum);
    if (transaction == null)
    {
      // A reply with no waiting transaction is dropped without a log entry.
      return;
    }
    synchronized (transaction)
    {
      transaction.responseMessage = response;
      transaction.notify();
    }
  }

  private final void handleUnsolicited(SoxMsg msg)
  {
    // msg.device was set from the session's userData by the receive thread, so 'e' events and 'k'
    // chunks reach the device that sent them.
    switch (msg.getCommand())
    {
      case 'e':
        msg.device.receiveEvent(msg);
        break;
      case 'k':
        // A 'k' chunk goes to the alarms file transfer while alarms are active, otherwise to the
        // histories file transfer.
        if (msg.device.getAlarms().isActive())
        {
          msg.device.getAlarms().getClient().getFileTransfer().receiveChunk(msg);
        }
        else
        {
          msg.device.getHistories().getClient().getFileTransfer().receiveChunk(msg);
        }
        break;
      default:
        this.communicator.getLog().warning(
          new StringBuffer("Received unhandled message type.\n")
          .append(msg).toString());
        break;
    }
  }

  public SoxSocket getSoxSocket()
  {
    return this.socket;
  }

  public String toString()
  {
    return "SoxComm";
  }

  void writeLinkDebug(String type, BIsmaSoxAddress address,
    byte[] packet, int len)
  {
    // The text is built only when tracing is on; it shows the label, address, first byte as a
    // character and the bytes as ByteArrayUtil renders them, so packet must hold at least one
    // byte.
    if (communicator.getLog().isTraceOn())
    {
      communicator.getLog().trace(
        new StringBuffer().append(type).append(address).append(':')
        .append((char)packet[0]).append(' ')
        .append(ByteArrayUtil.toString(packet, len)).toString());
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // Construction
  //////////////////////////////////////////////////////////////////////////

  private final void init()
  {
    dsHash = new Hashtable();
    commStarted = false;
    // Starts in the stopped state; start clears it before launching the threads.
    done = true;
    rcvThread = null;
    soxThread = null;
    clients = new Hashtable();
  }

  private SoxComm(BIsmaSoxCommunicator comm)
  {
    init();
    this.communicator = comm;
    // One transaction manager serves the whole life of this object and is started and stopped
    // along with it.
    transMgr = SoxTransactionManager.make(comm);
  }

  //
  //      Local classes
  //

  //
  //	SoxConnect
  //

  public class SoxConnect
    implements Runnable
  {
    /**
     * Both queues are guarded by this SoxConnect's monitor: connectDevice and disconnectDevice add
     * to them and run removes from them.
     */
    Vector deviceToAdd;

    Vector deviceToRemove;

    void stop()
    {
      done = true;
    }

    synchronized void connectDevice(BIsmaSoxDevice device)
    {
      
      // A device already queued is not queued again, so repeated getSession calls during a slow
      // connect add only one request.
      if(!deviceToAdd.contains(device))
      {          
        this.deviceToAdd.add(device);
      }
      notifyAll();
    }

    synchronized void disconnectDevice(BIsmaSoxDevice device)
    {
      if(!deviceToRemove.contains(device))
      {
        this.deviceToRemove.add(device);
      }
      notifyAll();
    }

    public void run()
    {
      while (!done)
      {
        try
        {
          BIsmaSoxDevice addDevice = null;
          BIsmaSoxDevice removeDevice = null;
          synchronized (this)
          {
            // Waiting in a loop means a wakeup with both queues empty simply waits again.
            while ((deviceToAdd.size() <= 0) && (deviceToRemove.size() <= 0))
            {
              wait();
            }
            if (deviceToAdd.size() > 0)
            {
              addDevice = (BIsmaSoxDevice)deviceToAdd.remove(0);
            }
            if (deviceToRemove.size() > 0)
            {
              removeDevice = (BIsmaSoxDevice)deviceToRemove.remove(0);
            }
          }
          // The connect and close run outside the lock, so threads queuing devices are not blocked
          // during network work.
          if (addDevice != null)
          {
            BIsmaSoxAddress address = addDevice.getAddress();

            DaspSession ds = (DaspSession)dsHash.get(address);

            // Only an address with no mapped session is connected; getSession removes closed
            // sessions beforehand.
            if (ds == null)
            {
              communicator.getLog().message(
                new StringBuffer("Create a session for ")
                .append(addDevice.getName()).append(':')
                .append(addDevice.getAddress()).toString());
              BUsernameAndPassword user = addDevice.getCredentials();
              ds = socket.socket.connect(address.getInetAddress(),
                address.getPort(), user.getUsername(), 
                user.getPassword().getString());
              // The receive thread reads this userData to learn which device sent each packet.
              ds.userData = addDevice;
              ds.traceReceive = false;
              ds.traceSend = false;
              dsHash.put(address, ds);
              // Ping Request
              addDevice.ping();
              addDevice.resubscribe();
            }
          }
          if (removeDevice != null)
          {
            BIsmaSoxAddress address = removeDevice.getAddress();

            DaspSession ds = (DaspSession)dsHash.get(address);

            if (ds != null)
            {
              communicator.getLog().message(
                new StringBuffer("Close session for ")
                .append(removeDevice.getName()).toString());
              ds.close();
              dsHash.remove(address);
            }
          }
        }
        catch (ThreadDeath t)
        {
          done = true;
        }
        catch (Throwable debug)
        {
          // The interrupt that stop() sends is no error.
          if (!done)
            communicator.getLog().error("SoxConnect: " + debug);
        }
      }
    }

    private final void init()
    {
      deviceToAdd = new Vector();
      deviceToRemove = new Vector();
    }

    /** Default constructor. */
    public SoxConnect()
    {
      init();
    }
  }

  //      
  //	SoxReceiveDriver
  //

  private class SoxReceiveDriver
    implements Runnable
  {
    private SoxSocket soxSocket;

    void stop()
    {
      done = true;
    }

    public void run()
    {
      while (!done)
      {
        try
        {
          // Waits for the next packet on any session of the socket.
          DaspMessage message = soxSocket.socket.receive(-1);
          byte[] packet = message.payload();
          BIsmaSoxDevice device = (BIsmaSoxDevice)message.session().userData;

          // make copies the payload into the new message, so the message does not share the packet
          // array.
          SoxMsg rcvdMessage = SoxMsg.make(
            device,
            packet,
            packet.length);

          // Only the trace label differs; both kinds then go to receiveSoxMessage.
          if (rcvdMessage.isRequest())
          {
            writeLinkDebug("~unsolrcvd:",
              device.getAddress(),
              packet,
              packet.length);
          }
          else
          {
            writeLinkDebug("~rcvd:",
              device.getAddress(),
              packet,
              packet.length);
          }

          receiveSoxMessage(rcvdMessage);
        }
        catch (ThreadDeath t)
        {
          done = true;
        }
        catch (InterruptedException ignore)
        {
        }
        catch (Throwable debug)
        {
          // Any other error is logged and the loop moves on to the next packet.
          communicator.getLog().error("SoxRcvDriver: " + debug);
        }
      }
    }

    public SoxReceiveDriver(SoxSocket soxSocket)
    {
      this.soxSocket = soxSocket;
    }
  }
}
