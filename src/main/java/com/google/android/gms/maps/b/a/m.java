/*
 * Declares an Android Binder interface: extending IInterface lets an implementation hand out its
 * IBinder, and every method throws RemoteException because a call may cross into another process
 * and fail there. Members share short names and are told apart only by parameter types.
 */
package com.google.android.gms.maps.b.a;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface m
  extends IInterface
{
  public abstract void a()
    throws RemoteException;
  
  public abstract void a(float value)
    throws RemoteException;
  
  public abstract void a(float first, float second)
    throws RemoteException;
  
  /**
   * IObjectWrapper, from the Play services dynamic package, carries an object across the Binder
   * interface as an opaque handle.
   */
  public abstract void a(com.google.android.gms.dynamic.IObjectWrapper value)
    throws RemoteException;
  
  public abstract void a(com.google.android.gms.maps.model.LatLng value)
    throws RemoteException;
  
  /**
   * A bare null argument to a is ambiguous among the IObjectWrapper, LatLng, String and m
   * overloads and needs a cast to pick one.
   */
  public abstract void a(String text)
    throws RemoteException;
  
  public abstract void a(boolean value)
    throws RemoteException;
  
  /**
   * The parameter has this same interface type, so either a local implementation or a remote proxy
   * for one can be passed.
   */
  public abstract boolean a(m other)
    throws RemoteException;
  
  public abstract String b()
    throws RemoteException;
  
  public abstract void b(float first, float second)
    throws RemoteException;
  
  public abstract void b(String text)
    throws RemoteException;
  
  public abstract void b(boolean value)
    throws RemoteException;
  
  public abstract com.google.android.gms.maps.model.LatLng c()
    throws RemoteException;
  
  public abstract void c(boolean value)
    throws RemoteException;
  
  public abstract String d()
    throws RemoteException;
  
  public abstract String e()
    throws RemoteException;
  
  public abstract boolean f()
    throws RemoteException;
  
  public abstract void g()
    throws RemoteException;
  
  public abstract void h()
    throws RemoteException;
  
  public abstract boolean i()
    throws RemoteException;
  
  public abstract boolean j()
    throws RemoteException;
  
  public abstract int k()
    throws RemoteException;
  
  public abstract boolean l()
    throws RemoteException;
  
  public abstract float m()
    throws RemoteException;
}
