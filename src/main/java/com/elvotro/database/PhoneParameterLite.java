/*
 * Holds a smaller phone-parameter record: the same String fields as PhoneParameter except
 * oldInSampleF, oldOutSampleF, oldSendspeed and streamVolume, twelve in all. Each field has a
 * getter and setter following the "get" or "set" plus capitalized-name pattern. Values are stored
 * as given with no conversion, and unset fields stay null.
 */
package com.elvotro.database;

public class PhoneParameterLite
{
    
    /**
     * decodeprm, playtime and streamVolumeflags are not set by the nine-argument constructor and
     * get values only through their setters.
     */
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
    
    public String getPausestype()
    {
        return pausestype;
    }
    
    public void setPausestype(String pausestype)
    {
        this.pausestype = pausestype;
    }
    
    public String getDecodeprm()
    {
        return decodeprm;
    }
    
    public void setDecodeprm(String decodeprm)
    {
        this.decodeprm = decodeprm;
    }
    
    public String pausestype;
    
    public String modelnumber;
    
    public String osName;
    
    public String sendspeed;
    
    public String isSoundeffect;
    
    public String inSampleF;
    
    public String outSampleF;
    
    public String headlength;
    
    public String lastreading;
    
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
    
    /**
     * Stores outSampleF1 into outSampleF; the constructor uses the same parameter name.
     */
    public void setOutSampleF(String outSampleF1)
    {
        this.outSampleF = outSampleF1;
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
     * outSampleF1, headlength, pausestype, lastreading; the remaining three stay null.
     */
    public PhoneParameterLite(String modelnumber, String osName, String sendspeed, String isSoundeffect,
            String inSampleF, String outSampleF1, String headlength, String pausestype, String lastreading)
    {
        super();
        this.modelnumber = modelnumber;
        this.osName = osName;
        this.sendspeed = sendspeed;
        this.isSoundeffect = isSoundeffect;
        this.inSampleF = inSampleF;
        this.outSampleF = outSampleF1;
        this.headlength = headlength;
        this.pausestype = pausestype;
        this.lastreading = lastreading;
    }
    
    /**
     * Leaves all twelve fields null, to be filled through the setters.
     */
    public PhoneParameterLite()
    {
        super();
    }
    
    /**
     * Concatenates label and value pairs with no separator between them, and shows null for unset
     * fields. decodeprm is not included in the output, and outSampleF is printed without a colon
     * after its label.
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("modelnumber:"+modelnumber).append("OSname:"+osName).append("sendspeed:"+sendspeed).append("isSoundeffect:"+isSoundeffect).append("inSampleF:"+inSampleF).append("outSampleF"+outSampleF).append("headlength :"+headlength).append("pausestype :"+pausestype).append("lastreading :"+lastreading);
        buffer.append("playtime:"+playtime).append("streamVolumeflags:"+streamVolumeflags);
        return buffer.toString();
    }
}
