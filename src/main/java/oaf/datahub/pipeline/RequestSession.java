/*
 * Runs queued device requests one at a time as a request, ACK and response exchange, retrying each
 * up to three times. A BehaviorSubject of SessionStep tracks the current attempt: START sends the
 * framed request, and L2WriteDone moves it to WAIT_ACK and arms a 2 s ACK timer. An ACK frame from
 * L1ReadDone then moves it to WAIT_DATA or completes it, and a data frame is answered with
 * SEND_ACK, whose L2WriteDone completes the subject. Completion posts DeviceResponseEvent and
 * starts the next queued request, while timeouts, write failures and error ACKs start another
 * attempt. A one-byte pid ties replies to requests.
 */
package oaf.datahub.pipeline;

import android.os.OperationCanceledException;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oaf.datahub.channel.ReadyListener;
import oaf.datahub.protocol.DeviceResponseEvent;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.Event;
import org.scf4a.EventRSSI;
import org.scf4a.EventRead;
import org.scf4a.EventWrite;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;

public class RequestSession {
  /**
   * A step subject that gets no new value for 60 s starts another attempt. The ACK wait is 2000
   * ms, and the request is given up after the third attempt.
   */
  private static final int stepTimeoutSec = 60;
  private static final int ackTimeoutMs   = 2000;
  private static final int maxAttempts    = 3;
  private int     pid;
  private int     attempts;
  private int     logSeq;
  /**
   * Counts data writes that have finished but not yet been answered by an ACK frame; an error ACK
   * only retries once this count is zero or below.
   */
  private int     pendingAcks;
  /**
   * Holds the time WAIT_ACK began. At WAIT_DATA, when a listener is set, it becomes the
   * milliseconds that passed until the ACK arrived.
   */
  private long    waitStart;
  private byte[]  instruction;
  private byte[]  params;
  private byte[]  respond;
  private Subscription retryTimer;
  private PackageUtils packageUtils;
  private ReadyListener listener;
  private BehaviorSubject<SessionStep> stepSubject;
  private AsyncSubject<SessionStep>    ackSubject = AsyncSubject.create();

  private LinkedList<RequestData> requestQueue;
  /**
   * Set while a request is being worked on. The disconnect handler reads it, and EventBus calls
   * that handler on the posting thread.
   */
  private volatile boolean busy;

  public RequestSession() {
    pid = 0;
    busy = false;
    requestQueue = new LinkedList();
  }

  public void setPackageUtils(PackageUtils packageUtils) {
    this.packageUtils = packageUtils;
  }

  public void setListener(ReadyListener listener) {
    this.listener = listener;
  }

  public void onEventBackgroundThread(RequestData event) {

    // Requests are queued in arrival order. A new one starts at once only when no request is
    // running; otherwise the completion of the current request picks it up.
    requestQueue.add(event);
    if (stepSubject != null && busy) {
      return;
    }
    processNextRequest();
  }

  private void processNextRequest() {
    RequestData nextData = requestQueue.poll();
    // An empty queue ends the chain and frees the session for the next RequestData.
    if (nextData == null) {
      busy = false;
      return;
    }
    busy = true;
    resetState();
    instruction = nextData.getInstruction();
    params = nextData.getParams();
    LogUtils.trace("[{}]. receive Event: RequestData:{}.", logSeq++,
        ByteUtils.byteArray2HexString(instruction));

    sendAttempt();
  }

  private void sendAttempt() {
    // Counted first, so attempts 1 to 3 send and the fourth call gives up. Giving up advances the
    // pid, hands the waiter an empty response and continues with the queue.
    attempts++;
    LogUtils.debug("doProcess pid {}, {}th times.", currentPid(), attempts);
    if (attempts > maxAttempts) {
      attempts = 0;
      incrementPid();
      EventBus.getDefault().post(new DeviceResponseEvent(instruction, new byte[0]));

      processNextRequest();
      return;
    }

    // Each attempt gets a fresh subject, and its START value reaches the subscriber at once and
    // sends the request.
    stepSubject = BehaviorSubject.create(SessionStep.START);
    stepSubject.asObservable().timeout(stepTimeoutSec, TimeUnit.SECONDS)
        .subscribe(new Action1<SessionStep>() {
      @Override public void call(SessionStep step) {
        onStep(step);
      }

      public void onStep(SessionStep step) {
        LogUtils.trace("doNext:{}.", step);
        runStep(step);
      }
    }, new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        onError(throwable);
      }

      public void onError(Throwable e) {
        LogUtils.error("onError {}.", e.toString());
        // Only a step timeout retries here; the handlers that raise other errors have already
        // decided whether to retry.
        if (e instanceof TimeoutException) {
          sendAttempt();
        }
      }
    }, new Action0() {
      @Override public void call() {
        onComplete();
      }

      public void onComplete() {
        LogUtils.debug("onComplete.");
        // Multi-line display requests end on their ACK and post no response event.
        if (instruction[0] == PackageUtils.CMD_SHOW_MULTI_LINE[0]
            && instruction[1] == PackageUtils.CMD_SHOW_MULTI_LINE[1]) {
          processNextRequest();
          return;
        }

        LogUtils.debug("Session instruction={},", ByteUtils.byteArray2HexString(instruction));
        LogUtils.debug("Session respond={},", ByteUtils.byteArray2HexString(respond));

        FrameRecorder.getInstance().record(ByteUtils.combineBytes(instruction, respond));
        EventBus.getDefault().post(new DeviceResponseEvent(instruction, respond));
        processNextRequest();
      }
    });
  }

  private void runStep(SessionStep step) {
    switch (step) {
      case START:
        // The frame uses the current pid without advancing it, so every resend of a request
        // carries the same pid. The pid advances only after the ACK for the response, or when the
        // request is given up.
        byte[] requestData = packageUtils.genRequestData(currentPid(), instruction, params);
        LogUtils.debug("[{}]. send data: \n{}", logSeq++,
            ByteUtils.byteArray2HexStringWithSpace(requestData));

        FrameRecorder.getInstance().record(ByteUtils.combineBytes(instruction, params));
        EventBus.getDefault().post(new EventWrite.Data2Write(requestData, EventWrite.TYPE.Data));
        return;
      case WAIT_ACK:
        waitStart = System.currentTimeMillis();
        return;
      case WAIT_DATA:
        if (listener != null) {
          // Turns the stored start time into the ACK round trip: a start at 1000 and a current
          // time of 1350 give 350.
          waitStart = (System.currentTimeMillis() - waitStart);
          listener.onReady();
        }
        return;
      case SEND_ACK:
        sendAck(true);
        return;
      case SEND_ACK_ERROR:
        sendAck(false);
        return;
      default:
        return;
    }
  }

  public void onEventMainThread(EventRSSI event) {

    int rssi = event.getRssi();
    // Maps RSSI to a quality figure that is only logged: -70 gives 60 and -100 gives 0.
    int quality = (rssi + 100) * 2;

    LogUtils.debug("{}/{}", waitStart, quality);

  }

  public void onEventBackgroundThread(EventWrite.L2WriteDone event) {

    LogUtils.debug("[{}]. receive Event: L2WriteDone", logSeq++);

    switch (event.type) {
      case Data:
        pendingAcks++;

        // A write completion that arrives after the ACK must not pull the step back to WAIT_ACK.
        if (stepSubject.hasValue() && stepSubject.getValue() == SessionStep.WAIT_DATA) {
          return;
        }

        stepSubject.onNext(SessionStep.WAIT_ACK);

        // The last attempt arms no ACK timer, so only the 60 s step timeout ends its wait.
        if (attempts == maxAttempts) {
          LogUtils.debug("[{}]. had receive ack ok, or last try!", logSeq++);
          return;
        }

        LogUtils.debug("[{}]. start receive ack timer: {}ms", logSeq++, ackTimeoutMs);
        // Replacing the subject leaves any earlier timer bound to the old subject; a received ACK
        // completes only the latest one.
        ackSubject = AsyncSubject.create();
        ackSubject.asObservable().timeout(ackTimeoutMs, TimeUnit.MILLISECONDS)
            .subscribe(new Action1<SessionStep>() {
          @Override public void call(SessionStep step) {
            onStep(step);
          }

          public void onStep(SessionStep step) {
            // a received ACK is handled in onEventBackgroundThread(EventRead.L1ReadDone)
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            onError(throwable);
          }

          public void onError(Throwable t) {
            LogUtils.debug("throwable:{}", t);

            if (t instanceof TimeoutException) {
              // The step is failed with a non-timeout error so its own handler doesn't retry as
              // well; this handler then resends.
              stepSubject.onError(new RuntimeException("Receive ACK timeout, " +
                  "try send again:" + attempts));

              sendAttempt();
            }
          }
        });
        return;
      case Ack:

        // The ACK for a received response has been written, which ends the exchange and fires the
        // completion handler.
        stepSubject.onCompleted();
        return;
      default:
        return;
    }
  }

  public void onEventBackgroundThread(EventWrite.L2WriteFail event) {

    LogUtils.debug("[{}]. receive Event: L2WriteFail, onCompleted", logSeq++);
    // Fails the step with a non-timeout error, then retries after 200 ms; a success ACK that
    // arrives in that window cancels the timer.
    stepSubject.onError(new RuntimeException("L2WriteFail, try send again:" + attempts));
    retryTimer = Observable.timer(200,TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
      @Override public void call(Long aLong) {
        onTick(aLong);
      }
      public void onTick(Long aLong) {
        sendAttempt();

      }
    });
  }

  public void onEventBackgroundThread(EventRead.L1ReadDone event) {

    byte[] data = event.getData();

    // A frame needs at least 15 bytes to hold the header fields read below: byte 8 is the frame
    // kind, byte 9 the pid, and bytes 10 and 11 the command or ACK status.
    if (data.length < 15) return;
    int recvPid = (data[9] & 0xff);
    // The pid byte is read unsigned, and any reply that carries a different pid is dropped.
    if (pid != recvPid) {
      LogUtils.error("pid {},recv pid {},recv err pid",pid,data[9]);
      return;
    }

    switch (data[8]) {

      case 0: { // data frame

        // A data frame must echo the two command bytes of the request.
        if (data[10] != instruction[0] || data[11] != instruction[1]) {
          LogUtils.error("recv err cmd");
          return;
        }

        if (!packageUtils.verifyFrame(data)) {
          LogUtils.error("verifyFrame err");
          // A frame that fails verification is answered with a negative ACK, and no response is
          // stored.
          stepSubject.onNext(SessionStep.SEND_ACK_ERROR);
          break;
        }

        LogUtils.debug("start send ack {},{},{}", stepSubject.hasThrowable(),
            stepSubject.hasCompleted(), stepSubject.hasObservers());
        // If this attempt's subject already ended in error, a fresh one starting at SEND_ACK is
        // built so the response is still acknowledged. Its completion posts the response and moves
        // on like the normal path, but without the multi-line check.
        if (stepSubject.hasThrowable()) {
          stepSubject = BehaviorSubject.create(SessionStep.SEND_ACK);
          stepSubject.asObservable().timeout(stepTimeoutSec, TimeUnit.SECONDS)
              .subscribe(new Action1<SessionStep>() {
            @Override public void call(SessionStep step) {
              onStep(step);
            }

            public void onStep(SessionStep step) {
              LogUtils.trace("doNext:{}.", step);
              runStep(step);
            }
          }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
              onError(throwable);
            }

            public void onError(Throwable e) {
              LogUtils.error("onError {}.", e.toString());

              if (e instanceof TimeoutException) {
                sendAttempt();
              }
            }
          }, new Action0() {
            @Override public void call() {
              onComplete();
            }

            public void onComplete() {
              LogUtils.debug("onComplete.");
              LogUtils.debug("Session instruction={},", instruction);
              LogUtils.debug("Session respond={},", respond);
              LogUtils.debug("receive data = \n{}", ByteUtils.byteArray2HexStringWithSpace(respond));

              EventBus.getDefault().post(new DeviceResponseEvent(instruction, respond));
              FrameRecorder.getInstance().record(ByteUtils.combineBytes(instruction, respond));
              processNextRequest();
            }
          });
        } else {
          stepSubject.onNext(SessionStep.SEND_ACK);
        }
        // Only the payload extracted from the frame is kept as the response.
        setRespond(packageUtils.extractRespondData(data));
        break;
      }
      case 1: { // ack frame
        LogUtils.debug("receive ack data = \n{}", ByteUtils.byteArray2HexStringWithSpace(data));

        LogUtils.debug("[{}]. end receive ack timer completed", logSeq++);

        // Stops the 2 s ACK timer and posts CancelWrite, which makes L2Writer stop any frame it is
        // still sending.
        ackSubject.onCompleted();
        EventBus.getDefault().post(new EventWrite.CancelWrite());
        pendingAcks--;
        LogUtils.debug("Received ACK Status: {} {}", (char) data[10], (char) data[11]);
        if (data[10] == PackageUtils.ERROR_SUCCESS[0]
            && data[11] == PackageUtils.ERROR_SUCCESS[1]) {
          LogUtils.error("ERROR_SUCCESS.");
          // A success ACK makes any pending 200 ms resend after an L2WriteFail unnecessary.
          if (retryTimer != null && !retryTimer.isUnsubscribed()){
            LogUtils.debug("取消重发");
            retryTimer.unsubscribe();
          }

          // Reset and multi-line display commands get no data frame, so their ACK ends the
          // session. Other commands wait for the response frame.
          if ((instruction[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0]
              && instruction[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1])
              || (instruction[0] == PackageUtils.CMD_SHOW_MULTI_LINE[0]
              && instruction[1] == PackageUtils.CMD_SHOW_MULTI_LINE[1])) {
            stepSubject.onCompleted();
          } else {
            stepSubject.onNext(SessionStep.WAIT_DATA);
          }

        } else if (data[10] == PackageUtils.ERROR_ACK_FAIL[0]
            && data[11] == PackageUtils.ERROR_ACK_FAIL[1]) {
          LogUtils.debug("Received ACK PackageUtils.ERROR_ACK_FAIL}");
          // ERROR_ACK_FAIL also ends the session, with whatever response is stored: it stays empty
          // unless a data frame has arrived.
          stepSubject.onCompleted();
        } else {
          stepSubject.onError(
              new RuntimeException("Receive ACK Error Status, try send again:" + attempts));
          // Resends only when no other copy that was sent is still waiting for its ACK.
          if (pendingAcks <= 0) sendAttempt();
        }
        break;
      }
    }
  }

  private void setRespond(byte[] respond) {
    this.respond = respond;
  }

  private void resetState() {
    attempts = 0;
    logSeq = 0;
    pendingAcks = 0;
    respond = new byte[0];
    instruction = new byte[0];
    params = new byte[0];
  }

  private void sendAck(boolean ok) {
    // The ACK carries the pid of the response, and then the pid advances so the next request uses
    // a new one.
    byte[] ack = packageUtils.newRespondFrameACK(currentPid(), ok);
    incrementPid();
    LogUtils.debug("send ACK: \n{}.", ByteUtils.byteArray2HexStringWithSpace(ack));
    EventBus.getDefault().post(new EventWrite.Data2Write(ack, EventWrite.TYPE.Ack));
  }

  private synchronized byte currentPid() {
    return (byte) pid;
  }

  private synchronized void incrementPid() {
    // Wraps within one byte, so 255 is followed by 0.
    if (pid >= 255) {
      pid = 0;
    } else {
      ++pid;
    }
  }

  public void reset() {
    // Restarts pid numbering and drops queued requests by replacing the queue; the subjects of a
    // running request are left as they are.
    pid = 0;
    busy = false;
    requestQueue = new LinkedList();

    LogUtils.debug("reset Mpos restart!");
  }

  private enum SessionStep {START, WAIT_ACK, WAIT_DATA, WAIT_ACK_ERROR, SEND_ACK_ERROR, SEND_ACK}

  public void onEvent(Event.Disconnected event) {
    LogUtils.error("蓝牙已断开");
    // There is nothing to cancel when no request is running.
    if (!busy) {
      return;
    }
    if (retryTimer != null) {
      retryTimer.unsubscribe();
    }
    requestQueue.clear();
    // Setting attempts to the maximum makes the sendAttempt below give up at once: the waiter gets
    // an empty response and busy is freed.
    attempts = maxAttempts;
    // Closes the ACK timer and fails the step with a cancel error, which its handler logs without
    // retrying; the sendAttempt call below then ends the request.
    if (ackSubject != null) {
      ackSubject.onCompleted();
    }
    if (stepSubject != null) {
      stepSubject.onError(new OperationCanceledException("蓝牙断开取消本次处理"));
    }
    sendAttempt();
  }
}
