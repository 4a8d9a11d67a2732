package com.gc5.comm;

import com.gc5.BIsmaSoxDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.baja.sys.BSimple;

import sedona.Buf;
import sedona.KitPart;
import sedona.Schema;
import sedona.Slot;

/**
 * Reads a device's schema, app, properties and files, and manages its subscriptions. Every request
 * goes through the device's SoxComm, so replies, retries and timeouts are handled there.
 */
public class SoxClient
{
  public SoxClient(BIsmaSoxDevice device)
  {
    this.device = device;
  }

  /**
   * Asks the device for its kits ('v') and loads their manifests from the local manifest folder.
   */
  public Schema readSchema()
    throws Exception
  {
    if (util == null)
    {
      SoxMsg res = request(SoxMsg.make('v'));
      KitPart[] parts = new KitPart[res.u1()];
      for (int i = 0; i < parts.length; ++i)
      {
        String kit = res.str();
        parts[i] = new KitPart(kit, res.i4());
      }
      util = new SoxUtil(Schema.load(parts));
    }
    return util.schema;
  }

  /**
   * Loads component 0 and every component below it.
   */
  public SoxComponent loadApp()
    throws Exception
  {
    SoxComponent app = load(0);
    loadChildren(app);
    return app;
  }

  private void loadChildren(SoxComponent c)
    throws Exception
  {
    SoxComponent[] kids = new SoxComponent[c.childIds.length];
    for (int i = 0; i < kids.length; ++i)
    {
      kids[i] = load(c.childIds[i]);
      loadChildren(kids[i]);
    }
    c.children = kids;
  }

  /**
   * Loads one component with its config and runtime values and its parents up to the app. Null
   * when the device has no such component.
   */
  public SoxComponent load(int id)
    throws Exception
  {
    SoxComponent c = (SoxComponent)cache.get(Integer.valueOf(id));
    if (c != null)
      return c;
    readSchema();
    SoxMsg res = device.comm().sendRequest(device, compRequest(id, 't'));
    if (res == null || res.isFailed())
      return null;
    res.u1(); res.u1(); res.u2(); res.u1();
    c = util.apply(res, id, 't', null);
    cache.put(Integer.valueOf(id), c);
    readValues(c, 'c');
    readValues(c, 'r');
    if (c.parentId != 0xFFFF)
      c.parent = load(c.parentId);
    return c;
  }

  private void readValues(SoxComponent c, int what)
    throws Exception
  {
    SoxMsg res = request(compRequest(c.id, what));
    res.u2();
    res.u1();
    util.apply(res, c.id, what, c);
  }

  private SoxMsg compRequest(int id, int what)
  {
    SoxMsg req = SoxMsg.make('c');
    req.u2(id);
    req.u1(what);
    return req;
  }

  public BSimple readProp(SoxComponent comp, Slot slot)
    throws Exception
  {
    SoxMsg req = SoxMsg.make('r');
    req.u2(comp.id());
    req.u1(slot.id);
    SoxMsg res = request(req);
    res.u2();
    res.u1();
    return res.readValue();
  }

  public void subscribe(SoxComponent comp, int mask)
    throws Exception
  {
    request(subscription('s', comp, mask));
  }

  public void unsubscribe(SoxComponent comp, int mask)
    throws Exception
  {
    request(subscription('u', comp, mask));
  }

  /**
   * Subscribes the config of component id while the device is up, as the alarm extension does for
   * its own component. A negative id names no component.
   */
  public static void subscribeConfig(BIsmaSoxDevice device, int id)
  {
    if (id < 0 || device.isDown())
      return;
    try
    {
      SoxClient client = new SoxClient(device);
      client.subscribe(client.load(id), 2);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private SoxMsg subscription(int cmd, SoxComponent comp, int mask)
  {
    SoxMsg req = SoxMsg.make(cmd);
    req.u1(mask);
    req.u1(1);
    req.u2(comp.id());
    return req;
  }

  /**
   * Reads the component's persistent store file, named after the component, over Sox file transfer.
   */
  public Buf readPstoreFile(SoxComponent comp)
    throws Exception
  {
    FileTransfer ft = new FileTransfer();
    fileTransfer = ft;
    SoxMsg req = SoxMsg.make('f');
    req.str("r");
    req.str(comp.name() + ".pstore");
    req.i4(0);
    req.u2(256);
    SoxMsg res = request(req);
    return ft.waitFor(res.i4(), res.u2());
  }

  public FileTransfer getFileTransfer()
  {
    if (fileTransfer == null)
      fileTransfer = new FileTransfer();
    return fileTransfer;
  }

  /**
   * Sends the request and skips the reply header. An error reply throws.
   */
  private SoxMsg request(SoxMsg req)
    throws Exception
  {
    SoxMsg res = device.comm().sendRequest(device, req);
    if (res == null || res.isFailed())
      throw new IOException("Request '" + (char)req.getCommand() + "' failed on " + device.getName());
    res.u1();
    res.u1();
    return res;
  }

  /**
   * Collects the 'k' chunks of one file read. Chunks may arrive before the 'F' reply is read, so
   * they are kept by number until the size is known.
   */
  public class FileTransfer
  {
    /**
     * Runs on the receive thread, so a short chunk is reported, not thrown.
     */
    public synchronized void receiveChunk(SoxMsg msg)
    {
      try
      {
        msg.u1();
        msg.u1();
        int chunkNo = msg.u2();
        byte[] b = new byte[msg.u2()];
        for (int i = 0; i < b.length; ++i)
          b[i] = (byte)msg.u1();
        if (chunks.put(Integer.valueOf(chunkNo), b) == null)
          received += b.length;
        notifyAll();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    synchronized Buf waitFor(int size, int chunkSize)
      throws Exception
    {
      long end = System.currentTimeMillis()
        + device.getCommunicator().getRetryTime().getMillis() * (device.getCommunicator().getRetryCount() + 1);
      while (received < size)
      {
        long left = end - System.currentTimeMillis();
        if (left <= 0)
          throw new TimeOutException();
        wait(left);
      }
      Buf buf = new Buf(new byte[size]);
      for (int i = 0; i * chunkSize < size; ++i)
      {
        byte[] b = (byte[])chunks.get(Integer.valueOf(i));
        System.arraycopy(b, 0, buf.bytes, i * chunkSize, b.length);
      }
      return buf;
    }

    Hashtable chunks = new Hashtable();
    int received;
  }

  BIsmaSoxDevice device;
  SoxUtil util;
  HashMap cache = new HashMap();
  FileTransfer fileTransfer;
}
