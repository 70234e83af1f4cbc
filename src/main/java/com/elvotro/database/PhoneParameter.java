/*
 * Holds one phone-parameter record as sixteen String fields, each public with a getter and setter
 * named "get" or "set" plus the field name with its first letter capitalized.
 * DatabaseManager.queryParameters creates one with the no-argument constructor and fills it
 * through the setters by column position; the same naming pattern is what DatabaseManager.insert
 * relies on when it reads fields through reflected getters. Values are stored as given, with no
 * parsing or checking, and any field that is not set stays null.
 */
package com.elvotro.database;

public class PhoneParameter
{
    /**
     * The old-prefixed fields, together with streamVolume, decodeprm, playtime and
     * streamVolumeflags, get values only through their setters; the nine-argument constructor
     * leaves them null.
     */
    public String oldInSampleF;
    
    public String oldOutSampleF;
    
    public String oldSendspeed;
    
    public String streamVolume;
    
    public String decodeprm;
    
    public String playtime;
    
    public String streamVolumeflags;
    
    public String getStreamVolumeflags()
    {
        return streamVolumeflags;
    }
    
    public void setStreamVolumeflags(String streamVolumeflags)
    {
        this.streamVolumeflags = streamVolumeflags;
    }
    
    public String getPlaytime()
    {
        return playtime;
    }
    
    public void setPlaytime(String playtime)
    {
        this.playtime = playtime;
    }
    
    public String getDecodeprm()
    {
        return decodeprm;
    }
    
    public void setDecodeprm(String decodeprm)
    {
        this.decodeprm = decodeprm;
    }
    
    public String getStreamVolume()
    {
        return streamVolume;
    }
    
    public void setStreamVolume(String streamVolume)
    {
        this.streamVolume = streamVolume;
    }
    
    public String getOldInSampleF()
    {
        return oldInSampleF;
    }
    
    public void setOldInSampleF(String oldInSampleF)
    {
        this.oldInSampleF = oldInSampleF;
    }
    
    public String getOldOutSampleF()
    {
        return oldOutSampleF;
    }
    
    public void setOldOutSampleF(String oldOutSampleF)
    {
        this.oldOutSampleF = oldOutSampleF;
    }
    
    public String getOldSendspeed()
    {
        return oldSendspeed;
    }
    
    public void setOldSendspeed(String oldSendspeed)
    {
        this.oldSendspeed = oldSendspeed;
    }
    
    public String pausestype;
    
    public String modelnumber;
    
    /**
     * Filled from the OSname column by queryParameters, and printed under that label by toString.
     */
    public String osName;
    
    public String sendspeed;
    
    public String isSoundeffect;
    
    public String inSampleF;
    
    public String outSampleF;
    
    public String headlength;
    
    public String lastreading;
    
    public String getPausestype()
    {
        return pausestype;
    }
    
    public void setPausestype(String pausestype)
    {
        this.pausestype = pausestype;
    }
    
    public String getModelnumber()
    {
        return modelnumber;
    }
    
    public void setModelnumber(String modelnumber)
    {
        this.modelnumber = modelnumber;
    }
    
    public String getOsName()
    {
        return osName;
    }
    
    public void setOsName(String osName)
    {
        this.osName = osName;
    }
    
    public String getSendspeed()
    {
        return sendspeed;
    }
    
    public void setSendspeed(String sendspeed)
    {
        this.sendspeed = sendspeed;
    }
    
    public String getIsSoundeffect()
    {
        return isSoundeffect;
    }
    
    public void setIsSoundeffect(String isSoundeffect)
    {
        this.isSoundeffect = isSoundeffect;
    }
    
    public String getInSampleF()
    {
        return inSampleF;
    }
    
    public void setInSampleF(String inSampleF)
    {
        this.inSampleF = inSampleF;
    }
    
    public String getOutSampleF()
    {
        return outSampleF;
    }
    
    public void setOutSampleF(String outSampleF)
    {
        this.outSampleF = outSampleF;
    }
    
    public String getHeadlength()
    {
        return headlength;
    }
    
    public void setHeadlength(String headlength)
    {
        this.headlength = headlength;
    }
    
    public String getLastreading()
    {
        return lastreading;
    }
    
    public void setLastreading(String lastreading)
    {
        this.lastreading = lastreading;
    }
    
    /**
     * Sets nine fields in the order modelnumber, osName, sendspeed, isSoundeffect, inSampleF,
     * outSampleF, headlength, pausestype, lastreading, which differs from the declaration order.
     * All arguments are Strings, so swapped values compile without complaint.
     */
    public PhoneParameter(String modelnumber, String osName, String sendspeed, String isSoundeffect, String inSampleF,
            String outSampleF, String headlength, String pausestype, String lastreading)
    {
        super();
        this.modelnumber = modelnumber;
        this.osName = osName;
        this.sendspeed = sendspeed;
        this.isSoundeffect = isSoundeffect;
        this.inSampleF = inSampleF;
        this.outSampleF = outSampleF;
        this.headlength = headlength;
        this.pausestype = pausestype;
        this.lastreading = lastreading;
    }
    
    /**
     * Leaves every field null; queryParameters uses this form before calling the setters.
     */
    public PhoneParameter()
    {
        super();
    }
    
    /**
     * Writes each field as a label followed by its value, with no separator between entries, and
     * unset fields show as null. Example: modelnumber "X1" and osName "A" start the output as
     * "modelnumber:X1OSname:A", and outSampleF has no colon after its label.
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("modelnumber:"+modelnumber).append("OSname:"+osName).append("sendspeed:"+sendspeed).append("isSoundeffect:"+isSoundeffect).append("inSampleF:"+inSampleF).append("outSampleF"+outSampleF).append("headlength :"+headlength).append("pausestype :"+pausestype).append("lastreading :"+lastreading);
        buffer.append("oldInSampleF:"+oldInSampleF).append("oldOutSampleF :"+oldOutSampleF).append("oldSendspeed :"+oldSendspeed).append("streamVolume :"+streamVolume).append("decodeprm:"+decodeprm);
        buffer.append("playtime: "+playtime).append("streamVolumeflags:"+streamVolumeflags);
        return buffer.toString();
    }
}
