package com.cylalix.reader;

import com.cylalix.apdu.HexUtil;
import com.torrofen.devicelibrary.utils.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for the TY Bluetooth card reader itself: the device at the far end of the Bluetooth
 * link that the tymposapi driver talks to. It answers the driver's commands (CCID frames carrying
 * APDUs) as the reader does: its serial number and model, the work keys sent under its master key,
 * a card read, PIN entry, the MAC, the trade confirmation and the payment code display. The card
 * it reads and the PIN it is given are set by the run (presentCard, enterPin or cancel); without a
 * card it waits as long as the read command allows.
 */
public class StandInCardReader {
    /** Card kinds as the reader reports them. */
    public static final int MAGNETIC = 0, IC = 1, CONTACTLESS = 2;

    /** A card the run hands the reader. Tracks and IC data are hex; track 2 uses D as separator. */
    public static class Card {
        final int kind;
        final String pan, track2, track3, expiry, icData, sequenceNumber;

        public Card(int kind, String pan, String track2, String track3, String expiry, String icData, String sequenceNumber) {
            this.kind = kind;
            this.pan = pan;
            this.track2 = track2;
            this.track3 = track3;
            this.expiry = expiry;
            this.icData = icData;
            this.sequenceNumber = sequenceNumber;
        }
    }

    private final String serialNumber;
    private final String model;
    private String masterKey = "11111111111111111111111111111111";
    private String pinKey, macKey, trackKey;
    private Card card;
    private String pin;
    private boolean cancelled;
    private Card cardRead;
    private volatile boolean linked;
    private String shownCode;

    /** serialNumber: 16 characters; model: the reader's PN. */
    public StandInCardReader(String serialNumber, String model) {
        this.serialNumber = serialNumber;
        this.model = model;
    }

    /** The master key the work keys come under, 32 hex. */
    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public synchronized void presentCard(Card card) {
        this.card = card;
        notifyAll();
    }

    /** The PIN the holder types at the next PIN entry. */
    public synchronized void enterPin(String pin) {
        this.pin = pin;
    }

    /** The holder presses cancel: the running or next card read ends cancelled. */
    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    /** The last payment code shown on the screen. */
    public synchronized String getShownCode() {
        return shownCode;
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * Serves the link on a thread of its own: frames from the phone come in on fromPhone, the
     * answers go out on toPhone, until the phone closes the link or asks the reader to drop it.
     */
    public void serve(final InputStream fromPhone, final OutputStream toPhone) {
        linked = true;
        Thread thread = new Thread("stand-in card reader") {
            @Override
            public void run() {
                try {
                    while (linked) {
                        byte[] header = read(fromPhone, 10);
                        int length = (header[1] & 0xFF) | (header[2] & 0xFF) << 8 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 24;
                        byte[] data = read(fromPhone, length);
                        if (header[0] == 0x6F) {
                            byte[] answer = answer(data);
                            byte[] frame = new byte[10 + answer.length];
                            frame[0] = (byte) 0x80;
                            for (int i = 0; i < 4; i++) {
                                frame[1 + i] = (byte) (answer.length >> (8 * i));
                            }
                            System.arraycopy(answer, 0, frame, 10, answer.length);
                            toPhone.write(frame);
                        } else if (header[0] != 0) {
                            toPhone.write(new byte[]{(byte) 0x81, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                        }
                        toPhone.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    linked = false;
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads n bytes; a phone-side writer thread that ended is waited out, as the pipe has no more. */
    private byte[] read(InputStream in, int n) throws IOException, InterruptedException {
        byte[] out = new byte[n];
        int got = 0;
        while (got < n && linked) {
            try {
                int r = in.read(out, got, n - got);
                if (r < 0) {
                    throw new IOException("link closed");
                }
                got += r;
            } catch (IOException e) {
                if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) {
                    throw e;
                }
                Thread.sleep(5);
            }
        }
        return out;
    }

    private static byte[] status(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] ok(byte[] data) {
        byte[] out = Arrays.copyOf(data, data.length + 2);
        out[data.length] = (byte) 0x90;
        return out;
    }

    /** One item of the device-information queries: tag, length, value. */
    private static byte[] item(int tag, byte[] value) {
        byte[] out = new byte[2 + value.length];
        out[0] = (byte) tag;
        out[1] = (byte) value.length;
        System.arraycopy(value, 0, out, 2, value.length);
        return ok(out);
    }

    private byte[] answer(byte[] apdu) throws InterruptedException {
        if (apdu.length < 4) {
            return status(0x6700);
        }
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
        if (cla == 0xFE && ins == 0x01 && p1 == 0x01) {
            switch (p2) {
                case 0x03: return item(0x03, model.getBytes());
                case 0x06: return item(0x06, serialNumber.getBytes());
                default: return status(0x6A82);
            }
        }
        if (cla != 0xF0) {
            return status(0x6E00);
        }
        switch (ins) {
            case 0x66: return p1 == 0x02 ? ok(new byte[]{(byte) 0xFF}) : ok(new byte[0]);
            case 0xA5: return loadKey(p1, data);
            case 0xF0: return readCard(apdu[4] & 0xFF, data);
            case 0xF1: return pinBlock();
            case 0xA6: return mac(data);
            case 0xD4: return ok(new byte[0]);
            case 0xD5: return showCode(p1, data);
            case 0xCD:
                linked = false;
                return ok(new byte[0]);
            default: return status(0x6D00);
        }
    }

    /** A work key and its check value, under the master key: 02 track key, 03 PIN key, 04 MAC key. */
    private synchronized byte[] loadKey(int which, byte[] keyAndCheck) {
        if (keyAndCheck.length != 12 && keyAndCheck.length != 20) {
            return status(0x6700);
        }
        String hex = HexUtil.bytesToHex(keyAndCheck);
        String key = HexUtil.encrypt(masterKey, hex.substring(0, hex.length() - 8), 1);
        String check = HexUtil.encrypt(key, "0000000000000000", 0).substring(0, 8);
        if (!check.equals(hex.substring(hex.length() - 8))) {
            return status(0x9406);
        }
        if (which == 0x02) {
            trackKey = key;
        } else if (which == 0x03) {
            pinKey = key;
        } else {
            macKey = key;
        }
        return ok(new byte[0]);
    }

    /** Waits for a card up to the command's timeout (its last byte, in seconds). */
    private synchronized byte[] readCard(int length, byte[] command) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 1000L * (command.length >= 14 ? command[13] & 0xFF : 60);
        while (card == null && !cancelled && System.currentTimeMillis() < deadline) {
            wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        if (cancelled) {
            cancelled = false;
            return status(0x8005);
        }
        if (card == null) {
            return status(0x8004);
        }
        cardRead = card;
        card = null;
        StringBuilder tlv = new StringBuilder(HexUtil.bytesToHex(new byte[]{(byte) cardRead.kind}));
        if (cardRead.kind == MAGNETIC) {
            // the service code follows the expiry in track 2
            String serviceCode = cardRead.track2.substring(cardRead.track2.indexOf('D') + 5, cardRead.track2.indexOf('D') + 8);
            tlv.append(tlv(1, cardRead.pan)).append(tlv(2, cardRead.track2)).append(tlv(3, cardRead.track3)).append(tlv(4, cardRead.expiry))
                    .append(tlv(5, serviceCode));
        } else {
            tlv.append(tlv(1, cardRead.sequenceNumber)).append(tlv(2, cardRead.pan)).append(tlv(3, cardRead.icData))
                    .append(tlv(4, cardRead.track2)).append(tlv(5, cardRead.expiry));
        }
        return ok(HexUtil.hexToBytes(tlv.toString()));
    }

    /** A value as its tag, length and hex bytes, padded with F to whole bytes. */
    private static String tlv(int tag, String hex) {
        if (hex == null || hex.isEmpty()) {
            return "";
        }
        String value = hex.length() % 2 == 0 ? hex : hex + "F";
        return HexUtil.bytesToHex(new byte[]{(byte) tag, (byte) (value.length() / 2)}) + value;
    }

    /** The PIN block (ISO 9564 format 0) of the entered PIN and the card read, under the PIN key. */
    private synchronized byte[] pinBlock() {
        if (pin == null || cardRead == null || pinKey == null) {
            return status(0x8005);
        }
        String clear = HexUtils.xorPinWithPan(HexUtils.bytesToHex(HexUtils.packToEightBytes(pin)), cardRead.pan);
        return ok(HexUtil.hexToBytes(HexUtil.encrypt(pinKey, clear, 0)));
    }

    /**
     * The MAC of the data under the MAC key (the UnionPay ECB MAC): the 8-byte blocks XORed
     * together as 16 hex characters, the first half encrypted and XORed with the second half,
     * encrypted again; the MAC is the first 8 hex characters of the result.
     */
    private synchronized byte[] mac(byte[] data) {
        if (macKey == null) {
            return status(0x9406);
        }
        byte[] xored = HexUtils.xorBlocks(data);
        String left = HexUtil.encrypt(macKey, HexUtil.bytesToHex(Arrays.copyOfRange(xored, 0, 8)), 0);
        byte[] mixed = HexUtils.xorBytes(HexUtil.hexToBytes(left), Arrays.copyOfRange(xored, 8, 16));
        String result = HexUtil.encrypt(macKey, HexUtil.bytesToHex(mixed), 0);
        return ok(result.substring(0, 8).getBytes());
    }

    /** P1 0 shows a payment code (a type byte then its characters); P1 2 says codes can be shown. */
    private synchronized byte[] showCode(int what, byte[] data) {
        if (what == 0 && data.length > 1) {
            shownCode = new String(data, 1, data.length - 1);
        }
        return ok(new byte[0]);
    }
}
