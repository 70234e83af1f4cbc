/*
 * Rebuilds complete device frames from raw low-level read packets and posts each as an L1ReadDone.
 * Packets arrive on an EventBus background thread and are first sorted into a queue. A packet
 * holding a 15-byte ack plus a response is split, and a short header fragment at its end is held
 * back to join the next packet. readDataWithLoop then drains the queue: it starts a frame at a
 * header, takes the total length from bytes 6 and 7, and collects bytes until that length is
 * reached. Surplus bytes past a frame are kept and put in front of the next packet.
 */
package oaf.datahub.channel;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

import org.scf4a.EventRead;

public class ResponseAssembler
{
	/**
	 * A frame starts with these three bytes followed by a zero at index 3.
	 */
	public static final byte[] PACKET_HEADER = {0x04, 0x04, 0x04};
	public static final byte[] ACK_CODE      = {0x03};
    /**
     * Total length of the frame being collected, or -1 when none is in progress.
     */
    private                 int     expectedLength    = -1;       // 报文总长度
    private                 int     receivedCount      = 0;        // 已接收到的长度
	private byte[]     buffer;

    /**
     * When true, the incoming packet is only queued, and parsing waits for the next one.
     */
    private volatile    boolean hasExpectedNextData = false;
    private LinkedList<EventRead.L0ReadDone> mDeviceResponds = new LinkedList<EventRead.L0ReadDone>();
    // 上一帧解析后剩余的数据，与下一包数据拼接后再解析
    private byte[] bufferData;

	public void onEventBackgroundThread(EventRead.L0ReadDone l0ReadDone)
	{
        if(l0ReadDone == null){
            return;
        }
        LogUtils.info("receive Data is null:{}", l0ReadDone.getData() == null);
        byte[] l0ReadDoneData = l0ReadDone.getData();

        // Packets of 15 bytes or fewer are queued as they are, with any held header fragment put
        // in front.
        if (l0ReadDoneData.length <= 15){
            hasExpectedNextData = false;
            LogUtils.debug("receive data length < 15.");
            if (mNextCollectData != null){
                byte[] receivedData = l0ReadDone.getData();
                byte[] data = new byte[receivedData.length + mNextCollectData.length];
                System.arraycopy(mNextCollectData, 0, data, 0, mNextCollectData.length);
                System.arraycopy(receivedData, 0, data, mNextCollectData.length, receivedData.length);
                mDeviceResponds.add(new EventRead.L0ReadDone(data));
            } else {
                mDeviceResponds.add(l0ReadDone);
            }
            mNextCollectData = null;
        } else if (l0ReadDoneData.length > 15){
            // The header, a zero at index 3 and a 1 at index 8 mark a packet whose first 15 bytes
            // are an ack followed by response data.
            if ((l0ReadDoneData[0] == PACKET_HEADER[0]) &&
                    (l0ReadDoneData[1] == PACKET_HEADER[1]) &&
                    (l0ReadDoneData[2] == PACKET_HEADER[2]) &&
                0 == l0ReadDoneData[3] && 1 == l0ReadDoneData[8]){
                // Ack与正常应答数据在同一包中收到，拆分处理
                LogUtils.debug("onReceive ack and normal response data together.");
                byte[] ackData = new byte[15];
                byte[] restData = new byte[l0ReadDoneData.length - 15];
                System.arraycopy(l0ReadDoneData, 0, ackData, 0, ackData.length);
                System.arraycopy(l0ReadDoneData, 15, restData, 0, restData.length);
                mDeviceResponds.add(new EventRead.L0ReadDone(ackData));
                // A remainder of 4 to 14 bytes that starts with a header is held back, since
                // readDataWithLoop starts a frame only from at least 15 bytes.
                if (restData.length < 15 && restData.length > PACKET_HEADER.length
                        && restData[0] == PACKET_HEADER[0] && restData[1] == PACKET_HEADER[1]
                        && restData[2] == PACKET_HEADER[2]
                        && restData[3] == 0x00) {
                    hasExpectedNextData = true;
                    mNextCollectData = restData;
                } else {
                    hasExpectedNextData = false;
                    mDeviceResponds.add(new EventRead.L0ReadDone(restData));
                    mNextCollectData = null;
                }
            } else {
                hasExpectedNextData = false;
                mNextCollectData = null;
                LogUtils.debug("onReceive normal response data.");
                mDeviceResponds.add(l0ReadDone);
            }
        }
        if(!hasExpectedNextData){
            readDataWithLoop();
        }
    }
    // 不完整的包头数据，等待与下一包数据拼接
    private byte[] mNextCollectData;

    private void readDataWithLoop(){
        // Processes one queued packet, then calls itself until the queue is empty.
        EventRead.L0ReadDone front = mDeviceResponds.poll();
        if(front == null){
            // Leftover bytes stay buffered when the queue runs dry and are parsed only with the
            // next packet.
            if (bufferData == null) {
                hasExpectedNextData = false;
            }
            return;
        }
        byte[] data = front.getData();
        if (data != null && data.length != 0) {
            if (bufferData != null) {
                byte[] data4Parse = new byte[bufferData.length + data.length];
                System.arraycopy(bufferData, 0, data4Parse, 0, bufferData.length);
                System.arraycopy(data, 0, data4Parse, bufferData.length, data.length);
                data = data4Parse;
            }
        } else {
            // An empty packet with leftover bytes parses the leftover alone.
            if (bufferData == null) {
                hasExpectedNextData = false;
                return;
            }
            data = bufferData;
        }
        LogUtils.error("Parse Data = \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
        // A new frame begins only with 15 or more bytes, the header, a zero at index 3 and no
        // frame in progress; data that neither starts nor continues a frame is logged and dropped
        // below.
        hasExpectedNextData = true;
        //包头
        if (data.length >= 15 && (data[0] == PACKET_HEADER[0]) &&
                (data[1] == PACKET_HEADER[1]) &&
                (data[2] == PACKET_HEADER[2]) &&
                0 == data[3] && -1 == expectedLength) {
            // 获取报文长度
            int frameLength = computeFrameLength(data);
            // Each frame gets a fresh buffer, so an array already posted is never overwritten.
            if (frameLength > 0) {
                expectedLength = frameLength;
                receivedCount = 0;
                buffer = new byte[expectedLength];
            }
            bufferData = null;
        }

        if (expectedLength != -1) {
            // If the data fits, it is appended, and the frame is posted once exactly
            // expectedLength bytes are in: a length field of 20 gives 31 bytes, so packets of 20
            // and 11 complete it.
            if (receivedCount + data.length <= expectedLength) {
                bufferData = null;
                System.arraycopy(data, 0, buffer, receivedCount, data.length);
                receivedCount += data.length;
                if (expectedLength == receivedCount) {
                    LogUtils.debug("FieldLengthReadL1 Receive END");
                    expectedLength = -1;
                    receivedCount = 0;
                    EventBus.getDefault().post(new EventRead.L1ReadDone(buffer));
                }
            } else {                // 已经接收到的数据 + 这次接收到的数据，大于预期长度，说明后面还有其它数据，缓存起来
                // If there is too much data, only the bytes still needed are copied, the frame is
                // posted, and the rest is kept as bufferData for the next round.
                int expectDataLength = expectedLength - receivedCount;
                bufferData = new byte[data.length - expectDataLength];
                System.arraycopy(data, 0, buffer, receivedCount, expectDataLength);
                System.arraycopy(data, expectDataLength, bufferData, 0,
                        data.length - expectDataLength);
                LogUtils.debug("FieldLengthReadL1 Receive END");
                expectedLength = -1;
                receivedCount = 0;
                EventBus.getDefault().post(new EventRead.L1ReadDone(buffer));
            }
        } else {
            LogUtils.error("Received Error Data = \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
            bufferData = null;
        }
        readDataWithLoop();
    }

    private int computeFrameLength(byte[] head)
    {
        // Total length is the length field from bytes 6 and 7 plus 11: a field of 20 gives 31.
        int sum = 0;
        sum += ByteUtils.byte2int(head[6], head[7]);
        sum += 11;
        return sum;
    }
}
