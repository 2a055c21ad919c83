/*
 * Declares an Android Binder interface: extending IInterface lets an implementation hand out its
 * IBinder, and every method throws RemoteException because a call may cross into another process
 * and fail there. Members share short names and are told apart only by parameter types.
 */
package com.google.android.gms.maps.b.a;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface j
  extends IInterface
{
  public abstract void a()
    throws RemoteException;
  
  public abstract void a(float value)
    throws RemoteException;
  
  public abstract void a(float first, float second)
    throws RemoteException;
  
  /**
   * Overloads of a differ only by parameter type, so a LatLng argument and a LatLngBounds argument
   * reach different methods; a bare null argument is ambiguous among the LatLng, LatLngBounds and
   * j versions and needs a cast.
   */
  public abstract void a(com.google.android.gms.maps.model.LatLng value)
    throws RemoteException;
  
  public abstract void a(com.google.android.gms.maps.model.LatLngBounds value)
    throws RemoteException;
  
  public abstract void a(boolean value)
    throws RemoteException;
  
  /**
   * The parameter has this same interface type, so either a local implementation or a remote proxy
   * for one can be passed.
   */
  public abstract boolean a(j other)
    throws RemoteException;
  
  public abstract String b()
    throws RemoteException;
  
  public abstract void b(float value)
    throws RemoteException;
  
  public abstract com.google.android.gms.maps.model.LatLng c()
    throws RemoteException;
  
  public abstract void c(float value)
    throws RemoteException;
  
  public abstract float d()
    throws RemoteException;
  
  public abstract void d(float value)
    throws RemoteException;
  
  public abstract float e()
    throws RemoteException;
  
  public abstract com.google.android.gms.maps.model.LatLngBounds f()
    throws RemoteException;
  
  public abstract float g()
    throws RemoteException;
  
  public abstract float h()
    throws RemoteException;
  
  public abstract boolean i()
    throws RemoteException;
  
  public abstract float j()
    throws RemoteException;
  
  public abstract int k()
    throws RemoteException;
}
