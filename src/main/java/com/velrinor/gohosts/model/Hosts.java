package com.velrinor.gohosts.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * One hosts version in the cloud: its code (higher is newer), a description ("-n" for a line
 * break) and the hosts file.
 */
public class Hosts extends BmobObject
{
    private Integer code;
    private String description;
    private BmobFile hostsFile;

    public Integer getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }

    public BmobFile getHostsFile()
    {
        return hostsFile;
    }
}
