/*
 * Collects log entries into one batch per channel and uploads them as JSON on background threads.
 * Each enqueue method lazily creates its channel's static RequestHolder, adds the entry and calls
 * flushBatch. flushBatch sends a batch once three entries wait, or at once when asked; it detaches
 * the queue through clearChannel and hands a copy to uploadBatch. Items from a failed upload are
 * stored by channel name in pendingEntries and added to that channel's next flush. reportedKeys
 * remembers event names, so the dedup variants queue each name once, and resetPending nulls both
 * maps.
 */
package com.lorritor.report;

import android.text.TextUtils;

import com.lorritor.ApiClient;
import com.lorritor.ApiRequest;
import com.lorritor.SdkUtils;
import com.lorritor.config.AuthBuilder;
import com.lorritor.model.BaseResponse;
import com.lorritor.model.RequestHolder;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LogReporter {

    //日志上传正式地址
    public static String postLogUrl = "https://las.log-service.example/front/las/4.0/log/post_log/processor/idsafe_front/platform/android/pub_key/%s";

    //设备校时上传地址
    public static String clockUrl = "https://las.log-service.example/front/las/4.0/log/clock/processor/clock/platform/android/pub_key/%s";

    //正面日志
    public static RequestHolder frontQueue;
    //反面日志
    public static RequestHolder backQueue;
    //活体日志
    public static RequestHolder liveQueue;
    //手动填写日志
    public static RequestHolder manualQueue;
    //读协议日志
    private static RequestHolder agreementQueue;


    public final static boolean DEBUG = false;

    //存储上传失败的日志,下次上传同渠道时补传
    public static Map<String, List<RequestHolder.RequestItem>> pendingEntries = new HashMap<>();

    //用来标识已入队的事件,用于去重
    public static Map<String, Boolean> reportedKeys = new HashMap<>();

    /**
     * 上传log
     */
    public static void uploadBatch(final RequestHolder batch) {
        // Each call starts its own thread, so uploads run alongside callers and alongside each
        // other; an exception ends only that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int tries = 0;
                    // Makes up to three passes, each sleeping 500 ms and then generating a session
                    // id with SdkUtils.generateId. Once the id is non-empty the loop ends, so it
                    // normally runs once for a batch without an id and not at all for one that
                    // already has it.
                    while (TextUtils.isEmpty(batch.getSettings().getSessionId()) && tries < 3) {
                        //等待500毫秒
                        try {
                            Thread.sleep(500);
                            batch.getSettings().setSessionId(SdkUtils.generateId());
                            tries++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    batch.getSettings().setTimestamp(System.currentTimeMillis());
                    // The %s in postLogUrl is filled with AuthBuilder.appKey, and the body is the
                    // whole batch serialized by Gson, settings and items together.
                    ApiRequest request = new ApiRequest(String.format(postLogUrl, AuthBuilder.appKey), new Gson().toJson(batch));
                    BaseResponse response = ApiClient.INSTANCE.execute(request);
                    try {
                        JSONObject retObj = new JSONObject(response.getJsonString());
                        // Boolean.valueOf is true only for "true" in any letter case. A "false" or
                        // any other value stores the items under the channel's sdkName, replacing
                        // any earlier list there. A missing "success" key throws and is caught, so
                        // nothing is stored; when resetPending has set pendingEntries to null,
                        // nothing is stored either.
                        if (pendingEntries != null && !Boolean.valueOf(retObj.getString("success"))) {
                            pendingEntries.put(batch.getSettings().getSdkName(), batch.getItems());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 分发log
     *
     * @param entry    需要分发的log
     * @param isOCR_F  分发的是正面还是反面
     */
    public static void dispatchEntry(RequestHolder.RequestItem entry, boolean isOCR_F) {
        // Routes the entry without deduplication; dispatchEntryWithDedup is the variant that skips
        // repeated event names.
        if (isOCR_F) {
            enqueueFrontEntry(entry);
        } else {
            enqueueBackEntry(entry);
        }
    }

    /**
     * 分发log
     *
     * @param entry        需要分发的log
     * @param dedup        是否去重
     * @param isOCR_F      true-正面, false-反面
     */
    public static void dispatchEntryWithDedup(RequestHolder.RequestItem entry, boolean dedup, boolean isOCR_F) {
        // isOCR_F picks the front queue when true and the back queue when false. dedup turns
        // on deduplication by event name.
        if (isOCR_F) {
            enqueueFrontEntryOnce(entry, dedup);
        } else {
            enqueueBackEntryOnce(entry, dedup);
        }
    }


    /**
     * 入队正面照日志
     */
    public static void enqueueFrontEntry(RequestHolder.RequestItem entry) {
        // Creates the front queue on demand. clearChannel sets it back to null after each flush,
        // so the next entry starts a new batch.
        if (frontQueue == null) {
            //创建正面照日志
            frontQueue = LogBuilder.createBatch(LogTypes.LogChannel.OCR_F);
        }
        frontQueue.getItems().add(entry);
        // With waiting allowed, the batch is sent only at three or more items: the first two
        // entries stay queued, and the third triggers an upload.
        flushBatch(frontQueue, true);
    }

    /**
     * 提交拍照日志到上传队列
     *
     * @param shouldUpload 上传标识
     */
    public static void submitCaptureEntry(RequestHolder.RequestItem entry, int shouldUpload, boolean isFrontCamera) {
        if (isFrontCamera) {
            enqueueFrontEntry(entry);
        } else {
            enqueueBackEntry(entry);
        }
        // The enqueue call above may already have flushed and nulled the queue. When a third entry
        // arrives, for example, the queue is uploaded and set to null, and this second flushBatch
        // returns at its null check. Otherwise a value of 1 sends whatever is queued right away.
        if (shouldUpload == 1) {
            if (isFrontCamera) {
                flushBatch(frontQueue, false);
            } else {
                flushBatch(backQueue, false);
            }
        }
    }

    /**
     * 入队正面照日志--去重
     */
    public static void enqueueFrontEntryOnce(RequestHolder.RequestItem entry, boolean dedup) {
        if (dedup) {
            String key = entry.getEventName();
            // An entry is queued only when reportedKeys exists and lacks its event name. This
            // method does not recreate the map, so after resetPending, deduplicated front entries
            // are not queued.
            if (reportedKeys != null && !reportedKeys.containsKey(key)) {
                reportedKeys.put(key, true);
                enqueueFrontEntry(entry);
            }
        } else {
            enqueueFrontEntry(entry);
        }
    }

    /**
     * 入队反面照日志
     */
    public static void enqueueBackEntry(RequestHolder.RequestItem entry) {
        if (backQueue == null) {
            //创建反面照日志
            backQueue = LogBuilder.createBatch(LogTypes.LogChannel.OCR_B);
        }
        backQueue.getItems().add(entry);
        flushBatch(backQueue, true);
    }

    /**
     * 入队反面照日志--去重
     */
    public static void enqueueBackEntryOnce(RequestHolder.RequestItem entry, boolean dedup) {
        // Recreates reportedKeys when it is null, so deduplication resumes after resetPending; any
        // exception is swallowed without logging.
        try {
            if (dedup) {
                String key = entry.getEventName();
                if (reportedKeys == null) {
                    reportedKeys = new HashMap<>();
                }
                if (!reportedKeys.containsKey(key)) {
                    reportedKeys.put(key, true);
                    enqueueBackEntry(entry);
                }
            } else {
                enqueueBackEntry(entry);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 入队活体检测收集的日志
     */
    public static void enqueueLiveEntry(RequestHolder.RequestItem entry, int uploadEvent) {
        if (liveQueue == null) {
            liveQueue = LogBuilder.createBatch(LogTypes.LogChannel.LIVE);
        }
        liveQueue.getItems().add(entry);
        // An uploadEvent of 1 sends now; any other value waits until three items are queued.
        if (uploadEvent == 1) {
            flushBatch(liveQueue, false);
        } else {
            flushBatch(liveQueue, true);
        }
    }

    /**
     * 入队手动填写收集的日志
     */
    public static void enqueueManualEntry(RequestHolder.RequestItem entry, int shouldUpload) {
        if (manualQueue == null) {
            manualQueue = LogBuilder.createBatch(LogTypes.LogChannel.MANUAL);
        }
        manualQueue.getItems().add(entry);
        if (shouldUpload == 1) {
            flushBatch(manualQueue, false);
        } else {
            flushBatch(manualQueue, true);
        }
    }



    /**
     * 入队前读协议收集的日志
     *
     * @param now 是否立即上传 false-队列达到数量后再上传
     */
    public static void enqueueAgreementEntry(RequestHolder.RequestItem entry, boolean now) {
        if (agreementQueue == null) {
            agreementQueue = LogBuilder.createBatch(LogTypes.LogChannel.AGREEMENT);
        }
        agreementQueue.getItems().add(entry);
        if (now) {
            flushBatch(agreementQueue, false);
        } else {
            flushBatch(agreementQueue, true);
        }
    }

    public static void flushBatch(RequestHolder batch, boolean allowWait) {
        try {
            // A queue that was never created, or was already flushed, is null, so flushing it does
            // nothing.
            if (batch == null) {
                return;
            }
            //如果不等待,那么立刻上传,否则等待队列元素达到数量之后再上传
            if (!allowWait || allowWait && batch.getItems().size() >= 3) {
                String request = new Gson().toJson(batch);
                // Round-tripping through Gson gives a separate RequestHolder, so the upload thread
                // works on its own object once the static queue is detached.
                RequestHolder requestHolder = new Gson().fromJson(request, RequestHolder.class);
                //上传过后,需要将当前队列置为空,再获取当前队列的名称
                String sdkName = requestHolder.getSettings().getSdkName();
                // Nulling the static field makes the next entry of this channel start a new batch.
                // Channels without a static queue, such as OCR_C and ON_RESULT, match no branch,
                // and nothing is cleared.
                clearChannel(sdkName);
                //查看之前上传失败的日志中是否存在当前队列,如果存在,那么需要将其中的item添加到requestItems[]中
                if (pendingEntries != null && pendingEntries.containsKey(sdkName)) {
                    //如果有缓存的独特名称,那么将此名称下的items添加到当前上传的队列中
                    requestHolder.getItems().addAll(pendingEntries.remove(sdkName));
                    //然后将所有缓存的数据清空
                    pendingEntries.clear();
                }
                // Before this call, items stored from a failed upload of the same channel are
                // added to the copy, so they are retried together with the new ones.
                uploadBatch(requestHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据sdkName清洗对应的sdkName队列
     */
    public static void clearChannel(String sdkName) {
        //如果是ocr正面照,那么将frontQueue至为空
        if (LogTypes.LogChannel.OCR_F.getSdkName().equals(sdkName)) {
            frontQueue = null;
        }
        //如果是ocr反面照,那么将backQueue至为空
        else if (LogTypes.LogChannel.OCR_B.getSdkName().equals(sdkName)) {
            backQueue = null;
        }
        //如果是活体,那么将liveQueue至为空
        else if (LogTypes.LogChannel.LIVE.getSdkName().equals(sdkName)) {
            liveQueue = null;
        }
        //如果是手动填写,那么将manualQueue至为空
        else if (LogTypes.LogChannel.MANUAL.getSdkName().equals(sdkName)) {
            manualQueue = null;
        }
        //如果是读协议,那么将agreementQueue至为空
        else if (LogTypes.LogChannel.AGREEMENT.getSdkName().equals(sdkName)) {
            agreementQueue = null;
        }
    }

    /**
     * 立刻上传正面和反面,并且清空正面和反面队列
     */
    public static void flushFrontAndBack() {
        // Each queue is sent only if it exists, and both are null afterwards.
        flushBatch(frontQueue, false);
        flushBatch(backQueue, false);
    }

    /**
     * 立刻上传活体日志,并清空活体队列
     */
    public static void flushLive() {
        flushBatch(liveQueue, false);
    }

    /*
     * 立刻上传手动填写日志,并清空手动填写队列
     */
    public static void flushManual() {
        flushBatch(manualQueue, false);
    }

    /**
     * 立刻上传所有渠道的日志,并清空队列
     */
    public static void flushAll() {
        // Covers the front, back, live and manual queues; the agreement queue is sent only through
        // enqueueAgreementEntry.
        flushBatch(frontQueue, false);
        flushBatch(backQueue, false);
        flushBatch(liveQueue, false);
        flushBatch(manualQueue, false);
    }

    /**
     * 重置所有未上传成功的日志
     */
    public static void resetPending() {
        // After this, uploadBatch stores no failed items and flushBatch merges none.
        // enqueueBackEntryOnce and enqueueConfirmEntry recreate reportedKeys, but nothing in this
        // class recreates pendingEntries.
        pendingEntries = null;
        reportedKeys = null;
    }

    /**
     * 确认信息收集的日志,单独上传
     */
    public static void enqueueConfirmEntry(RequestHolder.RequestItem entry, boolean dedup) {
        // With dedup on, an event name already in reportedKeys returns early, so each name is sent
        // at most once for as long as the map lives.
        try {
            if (dedup) {
                String key = entry.getEventName();
                if (reportedKeys == null) {
                    reportedKeys = new HashMap<>();
                }
                if (reportedKeys.containsKey(key)) {
                    return;
                } else {
                    reportedKeys.put(key, true);
                }
            }
            // A fresh batch is built for each entry and sent at once. No static queue holds it,
            // and its sdkName matches no clearChannel branch.
            RequestHolder confirmBatch = LogBuilder.createBatch(LogTypes.LogChannel.OCR_C);
            confirmBatch.getItems().add(entry);
            flushBatch(confirmBatch, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结果回执校验 单独上传，未实现去重
     */
    public static void enqueueResultEntry(RequestHolder.RequestItem entry) {
        try {
            // Works like enqueueConfirmEntry but without deduplication: every call sends a new
            // one-item batch, and any pending items stored under this channel are added to it.
            RequestHolder resultBatch = LogBuilder.createBatch(LogTypes.LogChannel.ON_RESULT);
            resultBatch.getItems().add(entry);
            flushBatch(resultBatch, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传设备时钟偏差
    public static void postClockLog(Map<String, Object> paramMap){
        // The map is converted to JSON on the calling thread. The POST to clockUrl, with
        // AuthBuilder.appKey filled in, runs on a new thread, and its response is ignored.
        JSONObject object = new JSONObject(paramMap);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiRequest request = new ApiRequest(String.format(clockUrl, AuthBuilder.appKey), object.toString());
                    ApiClient.INSTANCE.execute(request);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
