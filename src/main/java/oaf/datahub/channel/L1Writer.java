/*
 * Sends one chunk through a DataWriter and turns its per-try results into L1WriteDone or
 * L1WriteFail events. write hands the bytes to the lower writer and opens a fresh BehaviorSubject,
 * whose START value makes the subscriber call sendData at once. Each L0WriteFail pushes NEXT to
 * try again, and L0WriteDone completes the subject. A third failure, or 2000 ms without a new
 * value, errors the subject, and its handler posts L1WriteFail. setL0Writer must be called before
 * write.
 */
package oaf.datahub.channel;

import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.scf4a.EventWrite;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class L1Writer {
  public static int logTag = 1;
  /**
   * sequence only numbers log lines; retryCount counts the failed tries of the current chunk.
   */
  private   int sequence;
  private   int retryCount;

  private   BehaviorSubject<WriteState> stateSubject
      = BehaviorSubject.create(WriteState.START);
  private DataWriter l0Writer;

  public void setL0Writer(DataWriter writer) {
    this.l0Writer = writer;
  }

  private void reset() {
    sequence = 0;
    retryCount = 0;
  }

  public void write(byte[] data) {
    reset();
    l0Writer.setData(data);
    startL1Timer();
  }

  public void onEventBackgroundThread(EventWrite.L0WriteDone event) {

    stateSubject.onCompleted();
    LogUtils.trace("[{}-{}]. send Event: L1WriteDone", logTag,
        sequence++);
    EventBus.getDefault().post(new EventWrite.L1WriteDone());
  }

  public void onEventBackgroundThread(EventWrite.L0WriteFail event) {

    LogUtils
        .warn("[{}-{}]. write operation was initiated fail, retry {}th time(s)", logTag,
            sequence++, retryCount);
    // The count rises after logging, so the log shows 0, 1 and 2. The first two failures resend
    // and the third posts L1WriteFail through the error handler.
    retryCount++;
    if (retryCount >= 3) {
      stateSubject.onError(new RuntimeException("had tried 3 times"));
    } else {
      stateSubject.onNext(WriteState.NEXT);
    }
  }

  private void startL1Timer() {

    // Ending the previous chunk's subject first stops its 2000 ms timeout, so it can't later post
    // a stale L1WriteFail.
    stateSubject.onCompleted();
    stateSubject = BehaviorSubject.create(WriteState.START);
    // The timeout runs from subscription to each value, so a chunk fails if a try neither succeeds
    // nor fails within 2000 ms of the last one.
    stateSubject.asObservable().timeout(2000, TimeUnit.MILLISECONDS)
        .subscribe(new Action1<WriteState>() {
      @Override public void call(WriteState writeState) {

        onState(writeState);
      }

      public void onState(WriteState state) {
        if (l0Writer.sendData()) {
          LogUtils.trace("[{}-{}]. write operation was initiated successfully", logTag,
              sequence++);
        }
      }
    }, new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        onError(throwable);
      }
      public void onError(Throwable e) {

        LogUtils.error("WriteL1 onError", e);
        LogUtils.trace("[{}-{}]. send Event: L1WriteFail", logTag, sequence++);
        EventBus.getDefault().post(new EventWrite.L1WriteFail());
      }
    });
  }

  private enum WriteState {START, NEXT}
}
