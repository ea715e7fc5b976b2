/*
 * Creates device-related actions bound to the app given at construction. register also passes the
 * app's unique id alongside the sender id.
 */
package com.lorbeto;

public final class Device
{
	private static final String TAG = Device.class.getName();
    static final String UDID = "udid";
    static final String TOKEN = "token";
    private LorbetoApp _app;
        
    /**
     * Package-private, so only package code creates a Device.
     */
    Device(LorbetoApp application)
    { 
        _app = application;
    }
    
    @Override
    protected void finalize() throws Throwable
    { 
    	super.finalize(); 
    }

    public ActionDeviceMute mute()
    {
        return new ActionDeviceMute(_app);
    }
    
    public ActionDeviceUnmute unmute()
    {
        return new ActionDeviceUnmute(_app);
    }

    public ActionDeviceRegister register(String gcmSenderId)
    {
        return new ActionDeviceRegister(_app, _app.getUniqueAppId(), gcmSenderId);
    }
    
    public ActionDeviceSetBadge setDeviceBadge(int number)
    {
        return new ActionDeviceSetBadge(_app, number);
    }
}
