/*
 * Callback that receives the single result object of an asynchronous database request.
 */
package com.midenex.db;

public interface AsynDBRequestListener {
  public void result(Object result);
}
