/*
 * Opens a DASP socket, collects discovery answers for DISCOVER_MILLIS, then adds one unnamed child
 * component to the job for each answer, holding its host address as text and its port.
 */
package com.gc5.job;

import com.gc5.BIsmaSoxNetwork;

import java.net.InetSocketAddress;

import javax.baja.job.BSimpleJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.dasp.DaspSocket;

/**
 * Device discovery: sends a DASP discovery and lists each device that answers, by address and
 * port.
 */
public class BIsmaSoxLearnDevicesJob
  extends BSimpleJob
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsmaSoxLearnDevicesJob.class);

  /** How long answers are collected. */
  static final long DISCOVER_MILLIS = 2000;

  public BIsmaSoxLearnDevicesJob() {}

  public BIsmaSoxLearnDevicesJob(BIsmaSoxNetwork network)
  {
    this.network = network;
  }

  public void run(Context cx)
    throws Exception
  {
    DaspSocket socket = DaspSocket.open(-1, null, 13);
    InetSocketAddress[] found;
    try
    {
      // The socket is closed in the finally block, so it is released even when discovery throws;
      // in that case no entries are added.
      found = socket.discover(DISCOVER_MILLIS);
    }
    finally
    {
      socket.close();
    }
    for (int i = 0; i < found.length; ++i)
    {
      BComponent entry = new BComponent();
      entry.add("address", BString.make(found[i].getAddress().getHostAddress()));
      entry.add("port", BInteger.make(found[i].getPort()));
      // A null name lets the framework generate the slot name, so entries need no names of their
      // own.
      add(null, entry);
    }
  }

  private BIsmaSoxNetwork network;
}
