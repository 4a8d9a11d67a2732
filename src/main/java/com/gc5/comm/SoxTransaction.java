/*
 * Holds one request waiting for its reply: the message sent, its reply or exception, the tag
 * matched against reply numbers, plus timing and retry fields. clear resets these for reuse.
 */
package com.gc5.comm;

class SoxTransaction
{
  SoxMsg outgoingMessage;

  SoxMsg responseMessage;

  int tag;

  Exception exception;

  long endTime;

  int retryCnt;

  boolean timeOut;
    
  long startTime;
    
  long finishTime;
    
  long delta;

  SoxTransaction next;

  void clear()
  {
    outgoingMessage = null;
    responseMessage = null;
    tag = -1;
    exception = null;
    endTime = 0;
    retryCnt = 0;
    timeOut = false;
    next = null;
  }

  private final void init()
  {
    next = null;
  }

  protected SoxTransaction()
  {
    init();
    clear();
  }
} // SoxTransaction
