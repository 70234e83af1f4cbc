/*
 * Decodes FSK-modulated 16-bit audio into framed byte packets. Callers run configure first, which
 * derives timing limits and allocates the buffers, then for each block call loadSamples to unpack
 * little-endian PCM, processChunk to decode it, and pollResult to take finished packets in arrival
 * order. processChunk feeds every sample to decodeSample, a carrier-detection state machine that
 * yields zero-crossing interval lengths. decodeBit turns those intervals into raw bits once a long
 * preamble is seen, and when the carrier drops decodeBytes assembles start/stop-framed bytes that
 * verifyChecksum then tests. Timing limits, detector state and thresholds are static fields, so
 * all instances share them.
 */
package com.elvotro.fsk.decode;

import com.elvotro.database.PhoneParameterLite;
import com.elvotro.modem.FskCodeParams;
import com.elvotro.prefs.ByteUtils2;
import com.elvotro.prefs.Logger;

import java.util.ArrayList;

public class FskDecoder {
    //默认值 2
    private static int presetTwo = 2;
    //默认值 4
    private static int presetFour = 4;
    //默认值 3
    private static int presetThree = 3;
    //默认值 1
    private static int presetOne = 1;
    //默认值 5
    private static int presetFive = 5;
    //默认值 3
    private static int presetThreeAlt = 3;

    //波特率，每秒钟的位数
    private static int boundRate = 1000;
    //采样率，每秒钟采样点数
    private static int sampleRate = 8000;
    private static final int presetFinalThree = 3;
    /**
     * Half-wave length in samples at or below which decodeBit's header search treats an interval
     * as a short, high-frequency half-wave; configure derives it from a third of a bit period.
     */
    private static int criticalPoint = 3;
    /**
     * Interval length below which a zero-polarity crossing is judged weak by its mean amplitude
     * rather than by scanning for a strong sample.
     */
    private static int halfWavePoint = 2;
    private static final int presetFinalTen = 10;

    /**
     * Intervals at least this long count as a whole 1 bit on their own in decodeBit, and one more
     * than it is the value of the sentinel appended at packet end.
     */
    private static int byteThreshold = 50;

    // 0 bit 的计数点数上下限，按 采样率/波特率 乘以（0.8~1.2）取整，波特率为3000时乘以（0.85~1.15）
    private static int pointMin = 0;
    private static int pointMax = 0;
    static final int presetFinalOne = 1;

    //载波检测状态
    static final int stateSearch = 0;
    static final int stateConfirm = 1;
    static final int stateReceive = 2;
    static final int stateCalibrate = 3;
    static final int stateReservedFour = 4;
    static final int stateReservedFive = 5;
    //数据接收模式
    static final int modeIdle = 0;
    static final int modeData = 1;
    static final int modeEnd = 2;
    //解码结果状态
    public static final int statusIdle = 0;
    public static final int statusReceiving = 1;
    public static final int statusDecoded = 2;
    public static final int statusChecksumError = 3;
    public static String spareText = "";
    public static int bufferSize;


    static final double defaultThreshold = 500;
    /**
     * Shared by every instance; lowered or raised by calibration and put back to the default
     * whenever a reception ends.
     */
    static double amplitudeThreshold = defaultThreshold;
    /**
     * Set only during calibration, as 2.5 times the unclamped amplitude threshold, and used to
     * flag weak half-waves.
     */
    static double strongThreshold = 0;
    /**
     * Detector state, sync point and receive mode are static, so they carry over between
     * processChunk calls and between instances.
     */
    static int state = stateSearch;
    static int syncIndex = 0;
    static int mode = modeIdle;
    int scanIndex = 0;
    int alternateCount = 0;
    int currentIndex = 0;
    int startIndex = 0;
    int spanLength = 0;
    private short[] samples;
    private byte lastBit = 0;
    private int bufferLength = 0;
    SampleBuffer buffer;
    Logger logger = Logger.getInstance(FskDecoder.class);
    private ArrayList<DecodeResult> results = new ArrayList<>();
    public String data = "";
    public int resultStatus = statusIdle;
    public Boolean sampleReady = false;
    /**
     * Zero-crossing interval lengths of the current burst; an entry with bit 7 set is a weak
     * segment still waiting to be merged or shared out.
     */
    private ArrayList<Byte> bits = new ArrayList<Byte>();
    /**
     * Bits recovered by decodeBit, later framed into bytes by decodeBytes.
     */
    private ArrayList<Byte> rawBits = new ArrayList<Byte>();
    /**
     * Bytes assembled by decodeBytes; outLength counts the valid ones and is zero outside
     * end-of-burst handling.
     */
    public byte[] outBuffer = new byte[1024];
    public int outLength = 0;
    long pendingSum = 0;
    /**
     * Sample index of the latest zero crossing, shifted by processChunk so that it stays valid
     * across chunks.
     */
    int lastEdge = 0;
    long amplitudeSum = 0;
    long spareLongFirst = 0;
    long spareLongSecond = 0;
    long spareLongThird = 0;
    int spareIntFirst = 0;
    int spareIntSecond = 0;
    int windowCount = 0;
    int quadSum = 0;
    /**
     * Used in two ways: before the header it sums preamble samples, and after it sums the
     * half-waves of the bit being decoded.
     */
    int pointSum = 0;
    int headCount = 0;

    int pointCount = 0;
    int pendingZeros = 0;
    /**
     * Size of bits when decodeBit last ran, so a list that does not grow is not decoded twice.
     */
    int lastBitIndex = 0;
    private Boolean inPacket = false;
    private PhoneParameterLite config;
    private Boolean zeroPolarity;


    public FskDecoder(PhoneParameterLite config) {
        this.config = config;
        // A decodeprm of "0" selects the branch of decodeSample that zeroes quiet samples and
        // flags weak half-waves.
        zeroPolarity = config.getDecodeprm().equals("0");
    }

    //配置解码参数
    public void configure(FskCodeParams fskCodeParams) {
        sampleRate = fskCodeParams.getSampleRate();
        logger.debug("current decode frequency=" + sampleRate);
        logger.debug("fskCodeParams.getF0:" + fskCodeParams.getF0());
        logger.debug("fskCodeParams.getF1:" + fskCodeParams.getF1());
        logger.debug("fskCodeParams.getBoundRate():" + fskCodeParams.getBoundRate());
        boundRate = fskCodeParams.getBoundRate();
        // At 8000 samples/s and 1000 baud the bounds are (int)6.4 = 6 and (int)(9.6 + 0.5) = 10
        // samples per bit.
        if (boundRate == 3000) {
            pointMin = (int) (((sampleRate) * 0.85) / boundRate);
            pointMax = (int) (((sampleRate) * 1.15) / boundRate + 0.5);
        } else {
            pointMin = (int) (((sampleRate) * 0.80) / boundRate);
            pointMax = (int) (((sampleRate) * 1.20) / boundRate + 0.5);
        }
        // At 8000/1000 this is (int)2.67 + 1 = 3; at 48000/3000 it is (int)(5.33 + 0.5) = 5.
        if (boundRate < 3000) {
            criticalPoint = (int) (((sampleRate) * 1.00) / (boundRate * 3)) + 1;
        } else {
            criticalPoint = (int) (((sampleRate) * 1.00) / (boundRate * 3) + 0.5);
        }
        logger.debug("point is " + pointMin + "-" + pointMax + " critical point is " + criticalPoint);

        // The baud rate is scaled by 1000 in the numerator rather than divided down, so rates
        // below 2000 keep their precision. At 8000/1000 the result is 10 * 8000 / 8000 = 10 points.
        byteThreshold = (int) ((10L * sampleRate * 1000) / ((long) fskCodeParams.getBoundRate() * 8000));

        // Samples per half-wave of the F0 tone, for example 8000 / 2000 / 2 = 2.
        halfWavePoint = (sampleRate) / fskCodeParams.getF0() / 2;

        logger.debug("high frequency point in half wave is " + halfWavePoint);
        logger.debug("critical point is " + criticalPoint);

        // bufferSize counts samples, and loadSamples accepts up to twice that many bytes; the
        // extra 100 gives slack.
        bufferSize = fskCodeParams.getBufferSize() / 2 + 100;
        buffer = new SampleBuffer();
        buffer.samples = new short[bufferSize];
        // The 80 extra slots hold the tail of the previous chunk, which processChunk copies to the
        // front.
        samples = new short[bufferSize + 80];
        bufferLength = 0;
        resultStatus = statusIdle;
    }


    /**
     * 逐点检测载波，返回相邻两次过零之间的采样点数，最高位置1表示该段幅值偏弱
     *
     * @param data  采样数据
     * @param index 当前采样点下标
     */
    public byte decodeSample(short[] data, int index) {
        //等待载波：最近3个点及21个点的平均幅值均不低于门限
        if (state == stateSearch) {
            // The three-point check is cheap and screens samples before the 21-point mean is
            // computed.
            if ((Math.abs(data[index - 2]) + Math.abs(data[index - 1]) + Math.abs(data[index])) / 3 >= FskDecoder.amplitudeThreshold) {
                amplitudeSum = 0;
                if ((index - 20) < 0) {
                    return 0;
                }
                for (scanIndex = index - 20; scanIndex <= index; scanIndex++) {
                    amplitudeSum = amplitudeSum + Math.abs(data[scanIndex]);
                }
                amplitudeSum = amplitudeSum / (20 + 1);
                if (amplitudeSum < FskDecoder.amplitudeThreshold) {
                    return 0;
                }
                // Only loud samples advance windowCount; samples that fail the amplitude checks
                // neither count nor reset it, so 100 loud samples need not be consecutive.
                if (windowCount < 100) {
                    //相邻两点同号（未过零）计数，连续30次则重新计数
                    if (Math.abs(data[index] - data[index - 1]) < (Math.abs(data[index - 1]) + Math.abs(data[index]))) {
                        alternateCount++;
                        // alternateCount is not cleared here, so every further same-sign sample
                        // keeps restarting the window until a crossing occurs.
                        if (alternateCount >= 30) {
                            windowCount = 0;
                        }
                    } else {
                        alternateCount = 0;
                    }
                    windowCount++;
                } else {
                    // Reached on the 101st qualifying sample, after windowCount has counted to
                    // 100.
                    state = stateConfirm;
                    syncIndex = index;
                }
            }
        } else if (state == stateConfirm) {
            //等待10个点
            if (index < (syncIndex + 10)) {
                return 0;
            }
            amplitudeSum = 0;
            for (scanIndex = index - 9; scanIndex <= index; scanIndex++) {
                amplitudeSum = amplitudeSum + Math.abs(data[scanIndex]);
            }
            amplitudeSum = amplitudeSum / 10;
            //最近10个点的平均幅值低于门限则重新等待载波
            if (amplitudeSum < FskDecoder.amplitudeThreshold) {
                state = stateSearch;
                windowCount = 0;
                alternateCount = 0;
            } else {
                state = stateCalibrate;
                syncIndex = index;
            }
        } else if (state == stateCalibrate) {
            //等待30个点
            if (index < (syncIndex + 30)) {
                return 0;
            }

            // Example: if the 29 samples from syncIndex+2 to syncIndex+30 peak at 12000 and dip to
            // -12000, the threshold becomes 24000 * 0.02 = 480 and the strong threshold 1200; the
            // threshold is then raised to 500 but the strong threshold stays 1200.
            if (index == (syncIndex + 30)) {
                short max = 0;
                short min = 0;
                for (int i = (syncIndex + 2); i <= (syncIndex + 30); i++) {
                    //极大值
                    if (max <= data[i]) {
                        max = data[i];
                    }
                    //极小值
                    if (min > data[i]) {
                        min = data[i];
                    }
                }
                //用最大、最小值差值*0.02作为幅值门限，2.5倍作为强信号门限
                FskDecoder.amplitudeThreshold = Math.abs(max - min) * 0.02;
                strongThreshold = FskDecoder.amplitudeThreshold * 2.5;
                //门限不低于默认值
                if (FskDecoder.amplitudeThreshold < defaultThreshold) {
                    FskDecoder.amplitudeThreshold = defaultThreshold;
                }
                return 0;
            }

            // Runs from the first sample after calibration; a carrier that has already faded sends
            // the detector back to searching instead of receiving.
            amplitudeSum = 0;
            for (scanIndex = index - 9; scanIndex <= index; scanIndex++) {
                amplitudeSum = amplitudeSum + Math.abs(data[scanIndex]);
            }
            amplitudeSum = amplitudeSum / 10;
            //最近10个点的平均幅值低于门限则重新等待载波
            if (amplitudeSum < FskDecoder.amplitudeThreshold) {
                state = stateSearch;
                windowCount = 0;
                alternateCount = 0;
            } else {
                state = stateReceive;
                mode = modeData;
                lastBitIndex = 0;
                syncIndex = index;
                lastEdge = index;
            }
        } else if (state == stateReceive) {
            // With more than 60 samples between crossings, every interval later returned is at
            // most 60. The value returned here is ignored, because processChunk only collects
            // intervals while mode is modeData.
            if ((index - lastEdge) > 60) {
                //超过60个点没有过零，数据接收结束
                state = stateSearch;
                windowCount = 0;
                alternateCount = 0;
                mode = modeEnd;
                amplitudeThreshold = defaultThreshold;
                return (byte) (index - lastEdge);
            }
            amplitudeSum = 0;
            // A short dip is tolerated; reception ends only if the 21-point mean also falls below
            // the threshold.
            if ((Math.abs(data[index - 2]) + Math.abs(data[index - 1]) + Math.abs(data[index])) / 3 < FskDecoder.amplitudeThreshold) {
                for (scanIndex = index - 20; scanIndex <= index; scanIndex++) {
                    amplitudeSum = amplitudeSum + Math.abs(data[scanIndex]);
                }
                amplitudeSum = amplitudeSum / (20 + 1);
                if (amplitudeSum < FskDecoder.amplitudeThreshold) {
                    state = stateSearch;
                    windowCount = 0;
                    alternateCount = 0;
                    mode = modeEnd;
                    amplitudeThreshold = defaultThreshold;
                    return 0;
                }
            }
            if (zeroPolarity) {
                //幅值低于门限的点按0处理
                if (Math.abs(data[index]) < FskDecoder.amplitudeThreshold) {
                    // The zero is written into the shared sample array, so later comparisons with
                    // data[index - 1] see it too.
                    data[index] = 0;
                }
                //当前值与上一个值异号，即发生过零
                if ((Math.abs(data[index] - data[index - 1]) != 0) && (Math.abs(data[index] - data[index - 1]) >= Math.abs(data[index] + data[index - 1]))) {
                    currentIndex = index;
                    spanLength = currentIndex - lastEdge;
                    startIndex = lastEdge;
                    lastEdge = currentIndex;
                    if (spanLength < halfWavePoint) {
                        amplitudeSum = 0;
                        pendingZeros = 0;
                        for (; startIndex < currentIndex; startIndex++) {
                            amplitudeSum = amplitudeSum + Math.abs(data[startIndex]);
                        }

                        if (amplitudeSum / spanLength < (strongThreshold * 2)) {
                            // Since spans are at most 60, 128 + span fits in eight bits and the
                            // low seven bits still give the span.
                            return (byte) (128 + spanLength);
                        } else {
                            return (byte) spanLength;
                        }
                    } else {
                        // For a long half-wave, one sample at or above the strong threshold is
                        // enough to keep it unflagged.
                        while (startIndex < currentIndex) {
                            if (Math.abs(data[startIndex]) < strongThreshold) {
                                startIndex++;
                            } else {
                                break;
                            }
                        }
                        if (startIndex == currentIndex) {
                            return (byte) (128 + spanLength);
                        }

                        return (byte) spanLength;
                    }
                }
            } else {
                //未过零或上一个值为0
                if (Math.abs(data[index] - data[index - 1]) < Math.abs(data[index] + data[index - 1]) || data[index - 1] == 0) {
                    return 0;
                }
                currentIndex = index;
                spanLength = currentIndex - lastEdge;
                startIndex = lastEdge;
                lastEdge = currentIndex;

                return (byte) (spanLength);
            }
        }
        return 0;
    }

    /**
     * Classifies one interval, reading up to four entries past index while still looking for the
     * header, which is why processChunk calls it five entries behind the newest interval.
     */
    public void decodeBit(ArrayList<Byte> data, int index) {
        if (inPacket) {
            // An interval as long as a whole bit period is a low-tone 1 on its own.
            if (((int) data.get(index)) >= byteThreshold) {
                rawBits.add((byte) 1);
            } else {
                //累加半波点数，点数落在0 bit范围内时按半波个数判定bit
                pointSum += ((int) data.get(index));
                pointCount++;
                // Example at 8000/1000 with limits 6 to 10: intervals 4 and 4 sum to 8 with count
                // 2, giving a 1; intervals of 2 reach 6 at count 3, which waits, and 8 at count 4,
                // giving a 0.
                if (pointSum >= pointMin) {
                    if (pointSum <= pointMax) {

                        if (pointCount == 2) {
                            rawBits.add((byte) 1);
                            pointSum = 0;
                            pointCount = 0;
                        } else if (pointCount >= 4) {
                            rawBits.add((byte) 0);
                            pointSum = 0;
                            pointCount = 0;
                        }
                    } else {
                        //超过最大点数
                        if (pointCount == 2) {
                            rawBits.add((byte) 1);
                            pointSum = 0;
                            pointCount = 0;
                        } else if (pointCount == 3) {
                            rawBits.add((byte) 1);
                            pointSum = 0;
                            pointCount = 0;
                        } else if (pointCount >= 4) {
                            rawBits.add((byte) 0);
                            pointSum = 0;
                            pointCount = 0;
                        }
                    }
                }
            }
        } else {
            //查找同步头
            if ((int) (data.get(index)) <= criticalPoint) {
                quadSum = ((int) data.get(index)) + ((int) data.get(index + 1)) + ((int) data.get(index + 2)) + ((int) data.get(index + 3));
                if (pointMin <= quadSum) {
                    if (quadSum <= pointMax) {
                        if ((int) (data.get(index + 4)) >= criticalPoint) {
                            // headCount converts the preamble's sample total into bit periods, for
                            // example round(168 * 1000 / 8000) = 21, which passes the limit of 20.
                            headCount = (int) (pointSum * 1.0 * boundRate / sampleRate + 0.5);
                            if (headCount > 20) {  //超过20为有效
                                // Accumulation restarts with the first half-wave of the start bit,
                                // so that bit then decodes as a 0.
                                pointSum = (data.get(index));
                                pointCount = 1;
                                inPacket = true;
                                logger.debug("has catch data head , count=" + pointSum);
                            }
                        }
                    } else {
                        quadSum = ((int) data.get(index)) + ((int) data.get(index + 1));
                        if (pointMin <= quadSum && quadSum <= pointMax) {
                            pointSum = pointSum + data.get(index);
                        } else {
                            pointSum = 0;
                        }
                    }
                } else {
                    quadSum = ((int) data.get(index)) + ((int) data.get(index + 1));
                    if (pointMin <= quadSum && quadSum <= pointMax) {
                        pointSum = pointSum + data.get(index);
                    } else {
                        pointSum = 0;
                    }
                }
            } else {
                // Long half-waves belong to the preamble of 1s and lengthen it.
                pointSum = pointSum + data.get(index);
            }
        }
    }

    /**
     * Frames raw bits as serial characters: a 0 start bit, eight data bits with the low bit first,
     * then one stop bit whose value only feeds the run counter. A character cut short at the end
     * is dropped.
     */
    public byte[] decodeBytes(byte[] bits) {
        int bitCount = bits.length;
        this.outLength = 0;
        int i = 0;
        int count1 = 0;
        byte b = 0;
        while (i < bitCount) {
            byte inb = bits[i];
            //0为起始位，其后8位为数据，低位在前
            if (bits[i] == 0) {
                //此前连续20个以上的1，重新开始
                if (count1 >= 20) {
                    this.outLength = 0;
                    b = 0;
                }
                i++;
                count1 = 0;
                for (int j = 0; j < 8; j++) {
                    if (i >= bitCount) {
                        return this.outBuffer;
                    }
                    // The 0x7F mask removes the sign bit that the shift copies from a negative
                    // byte. Example: bits 1,0,0,0,0,0,0,0 give 0x80 after the first step and 0x01
                    // after the eighth.
                    b = (byte) ((b >> 1) & 0x7F);
                    b = (byte) ((b) | ((bits[i] << 7) & 0x80));
                    if (bits[i] == 1) {
                        count1++;   //计数连续的1
                    } else {
                        count1 = 0;
                    }
                    i++;
                }
                //停止位
                if (i < bitCount) {
                    if (bits[i] == 1) {
                        count1++;
                    } else {
                        count1 = 0;
                    }
                }
                i++;
                // Bytes beyond the 1024-byte buffer are dropped, but scanning goes on.
                if (this.outLength < outBuffer.length) {
                    outBuffer[this.outLength] = b;
                    this.outLength++;
                }
            } else {
                count1++;
                i++;
            }
        }
        return this.outBuffer;
    }

    /**
     * Rejects odd byte counts and blocks larger than the buffer; configure must run first, since
     * it creates buffer.
     */
    public boolean loadSamples(byte[] data, int length) {
        if ((length % 2) != 0) {
            return false;
        }
        if (length <= (bufferSize * 2)) {
            for (int i = 0; i < length; i = i + 2) {
                buffer.samples[i / 2] = ByteUtils2.readShortLittleEndian(data, i);
            }
            buffer.count = length / 2;
            sampleReady = true;
            return true;
        }
        return false;
    }

    //从解码结果队列中按FIFO获取数据
    public DecodeResult pollResult() {
        // Oldest result first; null when the queue is empty.
        if (results.size() > 0) {
            DecodeResult dr = results.get(0);
            results.remove(0);
            return dr;
        }
        return null;
    }

    public void processChunk(Boolean reset) {
        // The first 80 slots receive the last 80 samples of the previous chunk, so that look-backs
        // of up to 20 samples and the 60-sample gap test work across chunk borders.
        int dataIndex = bufferLength + 80;
        //保留上一段末尾的80个点，其后接入新的采样数据
        System.arraycopy(this.samples, dataIndex - 80, this.samples, 0, 80);
        System.arraycopy(buffer.samples, 0, this.samples, 80, buffer.count);

        //同步点和上一个过零点随数据一起平移
        if (syncIndex >= dataIndex - 80) {
            // Example: with a previous chunk of 400 samples, dataIndex is 480 and a crossing at
            // 470 moves to 80 - 10 = 70.
            syncIndex = 80 - (dataIndex - syncIndex);
        }
        if (lastEdge >= dataIndex - 80) {
            lastEdge = 80 - (dataIndex - lastEdge);
        }
        dataIndex = buffer.count + 80;
        bufferLength = buffer.count;
        sampleReady = false;
        for (int index = 80; index < dataIndex; index++) {
            lastBit = decodeSample(this.samples, index);
            if (mode == modeData)
            {
                resultStatus = statusReceiving;
                if (lastBit != 0) {
                    int size = this.bits.size();
                    // The first two intervals are stored with any weak flag stripped, so merging
                    // always has a predecessor to work on.
                    if (size < 2) {
                        this.bits.add((byte) (lastBit & (0x7F)));
                    } else {
                        //最高位为1表示弱幅值段，与前一段合并
                        if ((lastBit & (0x80)) == (0x80)) {
                            // Consecutive weak segments are added together, and the sum keeps the
                            // flag.
                            if ((this.bits.get(size - 1) & (0x80)) == (0x80)) {
                                byte inb = ((byte) (this.bits.get(size - 1) & (0x7F)));
                                lastBit = (byte) (lastBit + inb);
                                this.bits.set(size - 1, lastBit);
                            } else {
                                try {
                                    this.bits.add(lastBit);
                                } catch (Exception ex) {
                                    logger.debug("Decodebit.add(out)异常");
                                }
                            }
                        } else {
                            if ((this.bits.get(size - 1) & (0x80)) == (0x80)) {
                                //把上一个弱幅值段的点数按比例分给前后两段
                                byte inc0 = (byte) (this.bits.get(size - 1) - 0x80);
                                size -= 2;
                                byte outb0 = (byte) (1.0 * this.bits.get(size) * inc0 / (this.bits.get(size) + lastBit) + 0.5);
                                this.bits.set(size, (byte) (this.bits.get(size) + outb0));
                                this.bits.set(size + 1, (byte) (lastBit + inc0 - outb0));
                            } else {
                                try {
                                    this.bits.add(lastBit);
                                } catch (Exception ex) {
                                    logger.debug("Decodebit.add(out)异常");
                                }
                            }
                        }
                    }

                    // The first two intervals go straight into the preamble sum; decodeBit starts
                    // at entry 2 once the list reaches seven entries.
                    if (this.bits.size() == 6) {
                        pointSum = this.bits.get(0);
                        pointSum = pointSum + this.bits.get(1);
                        lastBitIndex = 5;
                    } else if (this.bits.size() > 6) {
                        // decodeBit waits until the newest entry is unflagged, because a flagged
                        // one can still change the entries before it.
                        if (((this.bits.get(this.bits.size() - 1) & (0x80)) != (0x80)) && (this.bits.size() > lastBitIndex)) {
                            decodeBit(this.bits, this.bits.size() - 5);
                            lastBitIndex = this.bits.size();
                        }
                    }
                }
            }

            if (mode == modeEnd) {
                if (this.bits.size() > 3) {
                    if (inPacket) {
                        //处理剩余的半波计数
                        decodeBit(this.bits, this.bits.size() - 4);
                        decodeBit(this.bits, this.bits.size() - 3);
                        decodeBit(this.bits, this.bits.size() - 2);

                        // A long sentinel interval is appended so that the pending half-waves and
                        // a trailing 1 are settled.
                        if (this.bits.get(this.bits.size() - 1) <= byteThreshold) {
                            this.bits.add((byte) (byteThreshold + 1));
                            decodeBit(this.bits, this.bits.size() - 2);
                            decodeBit(this.bits, this.bits.size() - 1);
                        }

                        int rawLength = this.rawBits.size();
                        byte[] inpack = new byte[rawLength];
                        for (int i = 0; i < rawLength; i++) {
                            inpack[i] = this.rawBits.get(i);
                        }
                        this.rawBits.clear();

                        decodeBytes(inpack);
                    }

                    logger.debug("recv fskbuf=" + HexUtil.bytesToHex(this.outBuffer, 0, outLength));
                    this.pendingSum = 0;
                    this.pointSum = 0;
                    this.inPacket = false;
                    this.headCount = 0;
                    this.bits.clear();
                    mode = modeIdle;

                    // Bursts under ten bytes are discarded; when no header was found, outLength is
                    // still zero, so those bursts end here.
                    if (this.outLength < 10) {
                        this.outLength = 0;
                    } else {
                        // Only frames that start with 'm' are checked and queued.
                        if (this.outBuffer[0] == 'm') {
                            if (verifyChecksum(this.outBuffer)) {
                                this.outLength = 0;
                                resultStatus = statusDecoded;
                                logger.debug("recv data=" + data);
                            } else {
                                logger.error("校验和错误 ");
                                this.outLength = 0;
                                data = null;
                                resultStatus = statusChecksumError;
                            }
                            DecodeResult dr = new DecodeResult();
                            dr.status = resultStatus;
                            if (resultStatus == statusDecoded) {
                                // data holds the verified frame as hex, from the marker through
                                // the checksum byte.
                                dr.payload = HexUtil.hexStringToBytes(data);
                            } else {
                                dr.payload = null;
                            }
                            try {
                                this.results.add(dr);
                            } catch (Exception ex) {
                                logger.debug("DecodeArrayList.add(decodelist)异常");
                            }
                            resultStatus = statusIdle;
                        }
                    }
                    this.outLength = 0;
                } else {
                    // Three or fewer intervals are treated as noise, and everything is reset
                    // without decoding.
                    this.outLength = 0;
                    data = null;
                    this.pendingSum = 0;
                    this.quadSum = 0;
                    this.pointSum = 0;
                    this.headCount = 0;
                    this.bits.clear();
                    mode = modeIdle;
                    resultStatus = statusIdle;
                    FskDecoder.amplitudeThreshold = defaultThreshold;
                }
            }
        }
    }

    private Boolean verifyChecksum(byte[] bits) {
        // The frame is the marker, a big-endian length, the payload and one XOR byte. Example: a
        // length of 5 needs 9 bytes, with bytes 0 to 7 XORed and compared to byte 8.
        int dataLen = 256 * (HexUtil.toUnsignedInt(bits[1])) + HexUtil.toUnsignedInt(bits[2]);
        if (outLength < (dataLen + 4)) {
            return false;
        }
        byte checkSum = 0;
        //按长度计算异或校验和
        int i = 0;
        for (i = 0; i < (dataLen + 3); i++) {
            checkSum = (byte) (checkSum ^ (bits[i]));
        }
        // The loop leaves i at dataLen + 3, the index of the checksum byte.
        if (checkSum == bits[i])   //末尾为校验和
        {
            data = HexUtil.bytesToHex(bits, 0, (i + 1));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created at burst end; payload is null unless status is statusDecoded.
     */
    public class DecodeResult {
        public int status;
        public byte[] payload;
    }

    /**
     * Filled by loadSamples; count is the number of valid entries in samples.
     */
    public class SampleBuffer {
        public int count;
        public short[] samples;
    }
}
