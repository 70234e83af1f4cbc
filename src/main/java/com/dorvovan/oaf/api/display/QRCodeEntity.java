package com.dorvovan.oaf.api.display;

/**
 * A QR code for the reader's screen: seconds shown, position and the text it encodes.
 */
public class QRCodeEntity {
    private final int keepTime;
    private final int xPosition;
    private final int yPosition;
    private final String content;

    public QRCodeEntity(int keepTime, int xPosition, int yPosition, String content) {
        this.keepTime = keepTime;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.content = content;
    }

    public int getKeepTime() { return keepTime; }

    public int getX_position() { return xPosition; }

    public int getY_position() { return yPosition; }

    public String getContent() { return content; }
}
