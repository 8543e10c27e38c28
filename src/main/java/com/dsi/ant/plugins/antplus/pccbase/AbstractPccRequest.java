package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

/** Manages the result and death notifications received after an initial request for a PCC
 */
public abstract class AbstractPccRequest<T extends AntPluginPcc>{
    /**
     * Used to determine if the request has been closed
     */
    protected volatile boolean closed = false;
    /**
     * Used to determine if the initial device request result has been received and reported
     */
    protected boolean received = false;
    /**
     * The Pcc received as the request result
     */
    private T device = null;
    
    /**
     * The object used for synchronizing access to the request state
     */
    protected final Object lock = new Object();
    
    private final AntPluginPcc.IPluginAccessResultReceiver<T> receiver;
    
    private final AntPluginPcc.IDeviceStateChangeReceiver stateListener;
    
    protected AbstractPccRequest(AntPluginPcc.IPluginAccessResultReceiver<T> resultReceiver, AntPluginPcc.IDeviceStateChangeReceiver stateReceiver)
    {
        receiver = resultReceiver;
        stateListener = stateReceiver;
    }
    
    protected abstract void onClose();
    
    /**
     * Cancels the PCC search or the access request.
     * If a device was received, its death is reported to the state receiver;
     * if no result was reported yet, the result receiver will return a null result with state DEAD and {@link RequestAccessResult#USER_CANCELLED}
     */
    public void cancel()
    {
        synchronized(lock)
        {
            if(!closed)
            {
                if(device != null)
                {
                    device.releaseAccess();
                    // Mark the device as dead if we have a valid device
                    deathListener.onDeviceStateChange(DeviceState.DEAD);
                }
                
                if(!received)
                {
                    received = true;
                    receiver.onResultReceived(null, RequestAccessResult.USER_CANCELLED, DeviceState.DEAD);
                }
                
                closed = true;
                onClose();
            }
        }
    }
    
    protected final AntPluginPcc.IPluginAccessResultReceiver<T> resultListener = new AntPluginPcc.IPluginAccessResultReceiver<T>() 
    {
        @Override
        public void onResultReceived(T downloadedPcc, RequestAccessResult resultCode,
                DeviceState deviceState) 
        {
            synchronized(lock)
            {
                if(closed)
                {
                    // Already closed: the result is not forwarded
                    if(downloadedPcc != null)
                    {
                        downloadedPcc.closeWithReason("received device after death");
                    }
                }
                else
                {
                    device = downloadedPcc;
                    received = true;                    
                    
                    // Immediately tell the listener about the result, even if it is access denied
                    receiver.onResultReceived(downloadedPcc, resultCode, deviceState);
                }
            }
        }
    };
    
    /**
     * If the request is active, forwards state notifications up the chain,
     * reporting death only once
     */
    protected final AntPluginPcc.IDeviceStateChangeReceiver deathListener = new AntPluginPcc.IDeviceStateChangeReceiver() 
    {
        private boolean deathReported = false;
        @Override
        public void onDeviceStateChange(DeviceState deviceState) 
        {
            synchronized(lock)
            {
                if(isActive() && !deathReported)
                {
                    // We're not closed so notify the user automatically of state notifications
                    if(DeviceState.DEAD.equals(deviceState))
                    {
                        deathReported = true;
                    }
                    stateListener.onDeviceStateChange(deviceState);
                }
                // Otherwise do nothing, no state will be forwarded
            }
        }
    };
    
    protected boolean isActive()
    {
        synchronized (lock) 
        {
            return received && !closed;
        }        
    }
}
