/*
 * Probes for the reader device on a worker thread after a headset plug-in and reports the outcome
 * as a Boolean. The task runs in four steps: it waits 1.5 s, cycles the audio driver off and on,
 * and switches the driver to probe settings (no command prefix, 1000 ms timeout). It then calls
 * DovilaSDKInterface.autoCheck6 and puts the normal settings back afterwards. handleHeadSet7
 * submits it to its single-thread pool and blocks on the result.
 */
package com.cylalix.audio.driver.dovila5;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.cylalix.audio.driver.core.VI.DovilaSdk;

/**
 * 自动检测任务类<BR>
 */
class AutoCheckTask extends Activity implements Callable
{

	/** 标准上下文 */
	private Context context;

	/**
	 * initiate the context
	 * 
	 * @param context
	 */
	public AutoCheckTask(Context context)
	{
		this.context = context;
	}

	/**
	 * 任务开启 自动检测<BR>
	 * <li>延迟1500毫秒；<LI>
	 * <li>关闭并重新启用音频驱动，关闭命令前缀后进行自动检测；<LI>
	 * <li>检测结束后恢复超时时间与命令前缀；<LI>
	 * 
	 * @return true :Mobile通信成功； false：Mobile串口通信失败，未找到Mobile；
	 * @throws IOException
	 *         IOException
	 * @throws InterruptedException
	 *         InterruptedException
	 * @throws ParserConfigurationException
	 *         ParserConfigurationException
	 * @throws SAXException
	 *         SAXException
	 */
	public Boolean runAutoCheck() throws IOException, InterruptedException,
			ParserConfigurationException, SAXException
	{
		// 休眠1.5秒
		Thread.sleep(1500);

		// 关闭并重新启动驱动
		DovilaSDKInterface.restartDriver();
		// restartDriver only calls uninitAudio8, so this initAudio8 call is what brings audio back
		// up before the probe runs.
		DovilaSDKInterface.enableDriver();
		// 关闭命令前缀
        DovilaSdk.setCmdPrefix8(false);

		// 延迟配置，并进行自动检查
        DovilaSdk.setTimeOut7(1000);
        int i;
        // The finally block restores the 3000 ms timeout and the prefix even when autoCheck6
        // throws, so later traffic never keeps the probe settings.
        try
        {
            i = DovilaSDKInterface.autoCheck6(context);
        }
        finally
        {
            // 延迟配置，进行正常通信
            DovilaSdk.setTimeOut7(3000);

            // 恢复命令前缀
            DovilaSdk.setCmdPrefix8(true);
        }

        // Only RESULT_SUCCESS maps to true; RESULT_DISABLED, RESULT_FAILED and any other code all
        // reach the false return below.
        switch(i)
        {
            // 自动检测已关闭
            case DovilaSDKInterface.RESULT_DISABLED:
                break;
            // 失败
            case DovilaSDKInterface.RESULT_FAILED:
                break;
            // 成功
            case DovilaSDKInterface.RESULT_SUCCESS:
                return true;
            default :
                break;
        }

		return false;
	}

	@Override
    public Object call() throws IOException, InterruptedException,
    		ParserConfigurationException, SAXException
	{
		// executor.submit(...).get() receives this Boolean; a checked exception thrown here
		// reaches the caller wrapped in ExecutionException.
		return runAutoCheck();
	}
}
