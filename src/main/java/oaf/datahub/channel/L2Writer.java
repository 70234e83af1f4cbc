/*
 * Splits a frame into packets of packetSize bytes and writes them one at a time through L1Writer,
 * moving on only after each packet's L1WriteDone. A Data2Write event starts a frame, and a
 * BehaviorSubject drives it: each START or NEXT value writes the packet at offset. After the last
 * packet the subject completes, which posts L2WriteDone with the frame's type. An L1WriteFail or a
 * new frame errors it and posts L2WriteFail, while CancelWrite ends it without any event.
 */
package oaf.datahub.channel;

import android.accounts.OperationCanceledException;

import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.scf4a.EventWrite;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class L2Writer {
  /**
   * Static, so configurePacketSize changes the size for every instance: 20 bytes for BLE, 280
   * otherwise.
   */
  public static int packetSize = 20;
  public static int logTag     = 2;

  private BehaviorSubject<ChunkState> stateSubject = BehaviorSubject.create(ChunkState.START);

  private L1Writer l1Writer;
  private byte[]   frame;
  private int      packetIndex;
  private int      offset;
  private int      sequence;
  private EventWrite.TYPE type;

  public L2Writer() {
    packetIndex = 0;
    offset = 0;
  }

  public void configurePacketSize(boolean bleType) {
    LogUtils.debug("bluetooth connection type is ble type: {}", bleType);
    if (bleType) {
      packetSize = 20;
    } else {
      packetSize = 280;
    }
  }

  public void setL1Writer(L1Writer l1Writer) {
    this.l1Writer = l1Writer;
  }

  private void reset() {
    sequence = 0;
    packetIndex = 0;
    offset = 0;
  }

  private void writeNextPacket() {
    // Clips the last packet, so a 45-byte frame at size 20 goes out as bytes 0–20, 20–40 and
    // 40–45. An empty frame sends one empty packet.
    int endIndex = offset + packetSize;
    if (endIndex > frame.length) {
      endIndex = frame.length;
    }
    LogUtils.trace("[{}-{}]. write pack:{}", logTag, sequence++, packetIndex);
    byte[] data = Arrays.copyOfRange(frame, offset, endIndex);
    l1Writer.write(data);
  }

  private void writeFrame(byte[] frame) {
    // Ends any frame still in progress before starting over, so its subscriber stops writing
    // packets; a frame that was still running reports L2WriteFail.
    stateSubject.onError(new RuntimeException("WriteL2.write has been reentered!"));
    reset();
    this.frame = frame;
    stateSubject = BehaviorSubject.create(ChunkState.START);

    stateSubject.asObservable().subscribe(new Action1<ChunkState>() {
      @Override public void call(ChunkState state) {
        onState(state);
      }

      public void onState(ChunkState state) {
        writeNextPacket();
      }
    }, new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        onError(throwable);
      }

      public void onError(Throwable e) {
        LogUtils.error("ACME_L2Write", e.getMessage());
        // RequestSession posts CancelWrite when an ACK frame arrives, so a cancel is expected and
        // posts no failure event.
        if (e instanceof OperationCanceledException) {
          return;
        }
        LogUtils.error("[{}-{}]. send Event: L2WriteFail", logTag, sequence++);
        EventBus.getDefault().post(new EventWrite.L2WriteFail());
      }
    }, new Action0() {
      @Override public void call() {
        onComplete();
      }

      public void onComplete() {
        LogUtils.trace("[{}-{}]. send Event: L2WriteDone", logTag, sequence++);
        EventBus.getDefault().post(new EventWrite.L2WriteDone(type));
      }
    });
  }

  public void onEventBackgroundThread(EventWrite.Data2Write event) {
    type = event.type;

    writeFrame(event.data);
  }

  public void onEventBackgroundThread(EventWrite.CancelWrite event) {

    stateSubject.onError(new OperationCanceledException("CancelWrite"));
  }

  public void onEventBackgroundThread(EventWrite.L1WriteDone event) {

    // L1WriteDone can still arrive after a cancel, a failure or the last packet; a finished frame
    // ignores it.
    if (stateSubject.hasCompleted() || stateSubject.hasThrowable()) {
      return;
    }
    // Completes once the packet just written reached the end. With a 40-byte frame and size 20,
    // offset 20 gives 40 >= 40 and completes.
    if ((offset + packetSize) >= frame.length) {
      stateSubject.onCompleted();
    } else {
      packetIndex++;
      offset += packetSize;
      stateSubject.onNext(ChunkState.NEXT);
    }
  }

  public void onEventBackgroundThread(EventWrite.L1WriteFail event) {

    stateSubject.onError(new RuntimeException("L1WriteFail"));
  }

  private enum ChunkState {START, NEXT}
}
