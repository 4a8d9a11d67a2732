package com.gc5.comm;

/**
 * Callback for changes to a Sox component's children, with a change mask.
 */
public interface SoxComponentListener
{
  /** A child component has changed. */
  void changed(SoxComponent source, int mask);
} // SoxComponentListener
