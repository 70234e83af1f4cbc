package com.jalberen.jft.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.AddFeedBackActivity;
import com.jalberen.jft.activity.FeedBackDetialActivity;
import com.jalberen.jft.activity.FeedBackListActivity;
import com.jalberen.jft.activity.HelpCenterActivity;
import com.jalberen.jft.activity.HelpDetailActivity;
import com.jalberen.jft.activity.NoticeDetialActivity;
import com.jalberen.jft.activity.NoticeListActivity;
import com.jalberen.jft.activity.QuestionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Notices, feedback and help from the mine tab. */
public class NoticeFeedbackHelpTest extends InfoJobTest {

    @Test
    public void aNoticeOfTheServerOpensWithItsContent() {
        logIn();
        NoticeListActivity list = openMineRow("公告通知", NoticeListActivity.class);
        waitFor(() -> row(list.findViewById(R.id.mRrecyclerview), R.id.tv_notice_title, "系统升级公告") != null);
        clickRow(list, R.id.mRrecyclerview, R.id.tv_notice_title, "系统升级公告");
        NoticeDetialActivity detail = follow(list, NoticeDetialActivity.class);
        waitFor(() -> text(detail, R.id.tv_notice_content).startsWith("本周六00:00至04:00系统升级"));
    }

    /** Fills the new feedback form; a null content leaves it empty. */
    private AddFeedBackActivity writeFeedback(FeedBackListActivity list, String content) {
        list.findViewById(R.id.image_add).performClick();
        AddFeedBackActivity add = follow(list, AddFeedBackActivity.class);
        add.findViewById(R.id.tv_feedback_type).performClick();
        choose(0);
        ((TextView) add.findViewById(R.id.et_contack_no)).setText("13912345678");
        if (content != null) ((TextView) add.findViewById(R.id.et_feedback_content)).setText(content);
        return add;
    }

    @Test
    public void aSubmittedFeedbackWithAGalleryPhotoShowsInTheFeedbackList() throws Exception {
        logIn();
        FeedBackListActivity list = openMineRow("意见反馈", FeedBackListActivity.class);
        waitFor(() -> list.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        AddFeedBackActivity add = writeFeedback(list, "刷卡后没有到账");

        File photo = File.createTempFile("gallery", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        add.findViewById(R.id.ll_bankcard_takephoto).performClick();
        choose(1);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(add.findViewById(R.id.ll_bankcard_takephoto).getBackground() instanceof BitmapDrawable);

        add.findViewById(R.id.btn_submit).performClick();
        waitFor(add::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        resume(list);
        waitFor(() -> row(list.findViewById(R.id.mRrecyclerview), R.id.tv_feedback_title, "装机问题") != null);
        clickRow(list, R.id.mRrecyclerview, R.id.tv_feedback_title, "装机问题");
        FeedBackDetialActivity detail = follow(list, FeedBackDetialActivity.class);
        assertEquals("刷卡后没有到账", text(detail, R.id.text_datail_item));
        assertEquals("13912345678", text(detail, R.id.text_phone));
    }

    @Test
    public void aCameraPhotoComesBackToTheFormTheSystemRecreatedMeanwhile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        forgetFileProviderFolders();
        logIn();
        FeedBackListActivity list = openMineRow("意见反馈", FeedBackListActivity.class);
        AddFeedBackActivity add = writeFeedback(list, "刷卡后没有到账");
        add.findViewById(R.id.ll_bankcard_takephoto).performClick();
        choose(0);
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png",
                new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())));
        AddFeedBackActivity again = (AddFeedBackActivity) controller(add).recreate().get();
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(again.findViewById(R.id.ll_bankcard_takephoto).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aFeedbackWithoutTextIsNotSent() {
        logIn();
        FeedBackListActivity list = openMineRow("意见反馈", FeedBackListActivity.class);
        AddFeedBackActivity add = writeFeedback(list, null);
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写反馈内容", dialogMessage());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void aHotQuestionOfTheHelpCentreOpensItsDetail() {
        logIn();
        HelpCenterActivity help = openMineRow("帮助中心", HelpCenterActivity.class);
        waitFor(() -> row(help.findViewById(R.id.mRrecyclerview), R.id.tv_question_title, "交易款项何时到账？") != null);
        clickRow(help, R.id.mRrecyclerview, R.id.tv_question_title, "交易款项何时到账？");
        HelpDetailActivity detail = follow(help, HelpDetailActivity.class);
        assertEquals("交易款项何时到账？", text(detail, R.id.text_title_item));
    }

    @Test
    public void theHotlineButtonCallsTheServiceNumber() {
        HelpCenterActivity help = openMineRow("帮助中心", HelpCenterActivity.class);
        answered(); // the question list's answer (logged out: 请先登录) comes before the hotline
        help.findViewById(R.id.ll_customer_hotline).performClick();
        assertEquals("客服电话：400-000-0000", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void theQuestionPageShowsItsLocalPage() throws Exception {
        QuestionActivity question = start(QuestionActivity.class, null);
        assertEquals("file:///android_asset/question.html", shadowOf((WebView) question.findViewById(R.id.web_question)).getLastLoadedUrl());
        question.getAssets().open("question.html").close();
    }
}
