/*
 * Receives SAX events and builds a MobileConfig from each mobile element whose model attribute
 * equals this device's Build.MODEL, filling its fields from the text of child elements. Finished
 * matching entries are collected in configs, while getConfig returns the most recent match, so
 * with duplicates the last one wins. It also records the version attribute of a version element
 * and the text of an immediate element. No field is reset in startDocument, so one handler is
 * meant for one parse.
 */
package com.cylalix.audio.config.mobile3;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {

    /**
     * Cleared at every start tag and after a value is stored.
     */
    private String text="";
    private String version;
    /**
     * Stays set after its mobile element ends, so text keeps being gathered for later elements.
     */
    private MobileConfig currentConfig;
    /**
     * True between the start and end tags of a matching mobile element; child elements are mapped
     * to setters only while it is set.
     */
    private boolean inMobileBlock = false;
    private boolean inVersion = false;
    private String spare;
    private boolean inImmediate = false;
        
     private final static String TAG="MobileCfgHandler";
     private List configs = new ArrayList();

     @Override
     public void startDocument() throws SAXException{
          super.startDocument();
          
     }
     
     @Override
     public void endDocument(){
      
     }
     
     @Override
     public void startElement(String namespaceURI, String localName,
               String qName, Attributes atts) throws SAXException {
          super.startElement(namespaceURI, localName, qName, atts);
          // Clearing here means a field gets only the text after its own start tag.
          text="";
          String model = Build.MODEL;
          
          // only the entry for this device's model is collected
          if("mobile".equals(localName) &&model.equals(atts.getValue("model"))){
        	  // Each match starts a fresh MobileConfig that replaces the previous one. A mobile
        	  // element without a model attribute never matches, because equals(null) is false.
        	  currentConfig = new MobileConfig();
        	  currentConfig.setModel(atts.getValue("model"));
        	  inMobileBlock = true;
         }
          if("version".equals(localName)){
        	  // The value comes from the attribute, not the element text; a later version element
        	  // overwrites it.
        	  version = atts.getValue("version");
        	  inVersion = true;
          }
          
          if("immediate".equals(localName)){
        	  inImmediate = true;
          }
     }
     
     public String getVersion(){
    	 return version;
     }
     
     /**
      * Null when no mobile element matched this device's model.
      */
     public MobileConfig getConfig(){
          return currentConfig;
     }
     
     /**
      * Returns the handler's own list, holding only the matching entries in document order.
      */
     public List getConfigs(){
    	 return configs;
      }
     
     @Override
     public void characters(char buffer[], int start, int length) throws SAXException{
          super.characters(buffer, start, length);
          // Text is captured only after a matching entry has started, and each call appends to the
          // text gathered since the current element started.
          if(currentConfig!=null){
               text += new String(buffer, start, length);
          }
     }
     
     @Override
     public void endElement(String namespaceURI, String localName, String qName)
               throws SAXException {
          super.endElement(namespaceURI, localName, qName);
         
          // Names are matched case-sensitively as written; for example PCMBuffer fills pcmBuffer
          // and _support_3675_only fills support3675Only. Unknown child elements are ignored.
          if(inMobileBlock){
        	  boolean stored = true;
        	  if(currentConfig!= null&&"factory".equals(localName)){
                  currentConfig.setFactory(text);
             }else if(currentConfig!= null&&"MinAmplitude".equals(localName)){
                currentConfig.setMinAmplitude(text);
             }else if(currentConfig!= null&&"PCMBuffer".equals(localName)){
                 currentConfig.setPcmBuffer(text);
              }else if(currentConfig!= null&&"SampleRate".equals(localName)){
                 currentConfig.setSampleRate(text);
              }else if(currentConfig!= null&&"ResponseDelayFir".equals(localName)){
                 currentConfig.setResponseDelayFir(text);
              }else if(currentConfig!= null&&"Timeout".equals(localName)){
                 currentConfig.setTimeout(text);
              }else if(currentConfig!= null&&"PlayDelay".equals(localName)){
                 currentConfig.setPlayDelay(text);
              }else if(currentConfig!= null&&"InitTrackArgs".equals(localName)){
                 currentConfig.setInitTrackArgs(text);
              }else if(currentConfig!= null&&"_support_3675_only".equals(localName)){
                    currentConfig.setSupport3675Only(text);
              }else if(currentConfig!= null&&"MaxAmplitude".equals(localName)){
                    currentConfig.setMaxAmplitude(text);
              }else if(currentConfig!= null&&"ResponseDelay".equals(localName)){
                    currentConfig.setResponseDelay(text);
             }else if(currentConfig!= null&&"ResponsePreLength".equals(localName)){
          	      currentConfig.setResponsePreLength(text);
              }else if(currentConfig!= null&&"PreLength".equals(localName)){
                    currentConfig.setPreLength(text);
              }else if(currentConfig!= null&&"EndLength".equals(localName)){
            	  currentConfig.setEndLength(text);
            } else if(currentConfig!= null&&"deviceType".equals(localName)){
          	  currentConfig.setDeviceType(text);
            }
        	  else if(currentConfig!= null&&"mobile".equals(localName)){
        		  // Closing the matching mobile element ends the block and stores the entry; later
        		  // child elements are ignored until another match starts.
        		  inMobileBlock = false;
        		  configs.add(currentConfig);
        		  stored = false;
        	  }
        	  else{
        		  stored = false;
        	  }
        	  // the text is cleared only after a value was stored
        	  if(stored){
        		  text="";
        	  }
          }
          if(inVersion)
          if("version".equals(localName)){   
        	  inVersion = false;
          }
          if(inImmediate)
          if("immediate".equals(localName)){   
        	  // The value is stored only if a matching mobile element has started. Before that,
        	  // currentConfig is null and no text was captured. An immediate element after the
        	  // block still lands on the last matched entry.
        	  if(currentConfig != null){
        		  currentConfig.setImmediate(text);
        	  }
        	  text="";
        	  inImmediate = false;
          }
          
     }
}
