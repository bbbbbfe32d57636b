/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.quickgamesdk.aidl;
/**
 * Binder interface for asking another process for a token. Both sides must use the same descriptor
 * and transaction code.
 */
public interface GetToken extends android.os.IInterface
{
  /** Default implementation for GetToken. */
  public static class Default implements com.quickgamesdk.aidl.GetToken
  {
    @Override public java.lang.String getToken() throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.quickgamesdk.aidl.GetToken
  {
    /**
     * This must match on the client and the service. enforceInterface rejects a call written with
     * another descriptor.
     */
    private static final java.lang.String DESCRIPTOR = "com.quickgamesdk.aidl.GetToken";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.quickgamesdk.aidl.GetToken interface,
     * generating a proxy if needed.
     */
    public static com.quickgamesdk.aidl.GetToken asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the same process the object itself is returned and no parcel is used.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.quickgamesdk.aidl.GetToken))) {
        return ((com.quickgamesdk.aidl.GetToken)iin);
      }
      return new com.quickgamesdk.aidl.GetToken.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getToken:
        {
          // A caller whose interface token differs gets a SecurityException.
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getToken();
          // The no-exception marker comes before the result, matching readException and then
          // readString in Proxy.
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.quickgamesdk.aidl.GetToken
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public java.lang.String getToken() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getToken, _data, _reply, 0);
          // false means the remote did not handle the code. The default implementation answers if
          // one was set.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getToken();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          // Recycled in finally, so the parcels return to the pool even on RemoteException.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      public static com.quickgamesdk.aidl.GetToken sDefaultImpl;
    }
    /**
     * The first user transaction code. Codes follow the method order.
     */
    static final int TRANSACTION_getToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(com.quickgamesdk.aidl.GetToken impl) {
      // Can be set only once. Later calls, and null, return false.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.quickgamesdk.aidl.GetToken getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public java.lang.String getToken() throws android.os.RemoteException;
}
