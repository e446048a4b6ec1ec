package com.velrinor.gohosts.model;

import cn.bmob.v3.BmobObject;

/**
 * A user's alert that the hosts stopped working, saved to the cloud.
 */
public class AlertUpdate extends BmobObject
{
    private String deviceId;

    public void setDeviceId( String deviceId )
    {
        this.deviceId = deviceId;
    }
}
