package com.lianlian.face;

/**
 * Stand-in for the LianLian face SDK's card-edge detection result (outside code, not served by any
 * registry): which edges of the card the detector found.
 */
public class DetectionInfo {
    public boolean leftEdge;
    public boolean topEdge;
    public boolean rightEdge;
    public boolean bottomEdge;
}
