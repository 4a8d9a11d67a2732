package com.gc5.comm;

import com.gc5.core.BIsmaSoxCommunicator;

/**
 * Hands out the 256 transaction tags and times out the requests that wait on them. A timer thread
 * checks the scheduled transactions and wakes each one whose time has passed.
 */
public class SoxTransactionManager
  implements Runnable
{
  public static SoxTransactionManager make(BIsmaSoxCommunicator comm)
  {
    return new SoxTransactionManager(comm);
  }

  public void start()
  {
    done = false;
    timer = new Thread(this, "SoxTransactionTimer");
    timer.setDaemon(true);
    timer.start();
  }

  public void stop()
  {
    done = true;
    if (timer != null)
      timer.interrupt();
  }

  /**
   * Waits until a tag is free. Tags are handed out in turn, so a late reply to a freed tag does
   * not meet the next request.
   */
  public synchronized SoxTransaction getTransaction()
    throws InterruptedException
  {
    while (true)
    {
      for (int i = 0; i < inUse.length; ++i)
      {
        int tag = (nextTag + i) & 0xFF;
        if (inUse[tag] == null)
        {
          SoxTransaction t = new SoxTransaction();
          t.tag = tag;
          t.startTime = System.currentTimeMillis();
          inUse[tag] = t;
          nextTag = tag + 1;
          return t;
        }
      }
      wait();
    }
  }

  public synchronized void schedule(SoxTransaction t, int millis)
  {
    t.endTime = System.currentTimeMillis() + millis;
    t.timeOut = false;
    t.exception = null;
  }

  public synchronized SoxTransaction getTransactionMatch(int replyNum)
  {
    return inUse[replyNum & 0xFF];
  }

  public synchronized void freeTransaction(SoxTransaction t)
  {
    t.finishTime = System.currentTimeMillis();
    t.delta = t.finishTime - t.startTime;
    if (t.tag >= 0 && inUse[t.tag] == t)
      inUse[t.tag] = null;
    t.clear();
    notifyAll();
  }

  public void run()
  {
    while (!done)
    {
      long now = System.currentTimeMillis();
      for (int i = 0; i < inUse.length; ++i)
      {
        SoxTransaction t = getTransactionMatch(i);
        if (t == null || t.endTime == 0 || t.endTime > now)
          continue;
        synchronized (t)
        {
          if (t.responseMessage == null && t.endTime != 0 && t.endTime <= now)
          {
            t.endTime = 0;
            t.timeOut = true;
            t.retryCnt++;
            t.exception = new TimeOutException();
            t.notify();
          }
        }
      }
      try { Thread.sleep(10); } catch (InterruptedException e) {}
    }
  }

  private SoxTransactionManager(BIsmaSoxCommunicator comm)
  {
    communicator = comm;
  }

  BIsmaSoxCommunicator communicator;
  SoxTransaction[] inUse = new SoxTransaction[256];
  int nextTag;
  Thread timer;
  volatile boolean done;
}
