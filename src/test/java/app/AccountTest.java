/*
 * Robolectric tests of the account-opening flow in qualanixFrameActivity, driven through view
 * clicks and typed text and checked by step titles, spinner items, toasts and dialog fragments.
 * Each flow test starts a Backend on a data folder and writes the server list file that ServerHttp
 * reads, then launches the activity with or without the "ex" extra. Asynchronous work is awaited
 * by polling with Host.waitFor, and the "xUtils" log tag records which broker-list requests went
 * out and which answers came back. Pictures arrive by answering the gallery or camera intent the
 * activity starts, optionally after the activity is recreated.
 */
package app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import qualanix.ui.fragment.QualanixBaseFragment;
import qualanix.ui.qualanixFrameActivity;
import qualanix.utils.ExchangeParserUtil;
import qualanix.utils.PhoneNoUtil;
import qualanix.utils.ServerHttp;

/**
 * Account opening. The home page's qualanix_new action opens qualanixFrameActivity, whose
 * steps load their lists from the backend stand-in named by files/YouBi/exchange_bank.xml, take
 * the three pictures as the gallery and the camera return them, and upload the application.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * The server the Backend answers on; serverList writes it into the list file, and it is the
     * one that answers in the server-order test.
     */
    private static final String LIVE = "http://127.0.0.1:81";
    /**
     * A server that never answers in these tests: a list holding only it ends in the "no network"
     * failure.
     */
    private static final String DEAD = "http://127.0.0.1:1";
    /**
     * Title of the broker-choice step, compared through title().
     */
    private static final String CHOOSE = "选择授权服务机构";
    /**
     * Title of the photo step that follows a confirmed phone and broker.
     */
    private static final String PHOTOS = "身份证、银行卡照片";

    /**
     * Supplies runServices, which runs the services the app has started; the submission only
     * completes once it is called.
     */
    private final Host host = new Host();
    /**
     * The live activity; it is reassigned on every launch or recreate so that each helper finds
     * views in the current instance.
     */
    private qualanixFrameActivity flow;

    @Before
    public void setUp() throws Exception {
        // picture() later turns the camera's output uri into a file through Media.file, so Media
        // must be installed before any test runs.
        Media.install();
    }

    @Test
    public void openAnAccount() throws Exception {
        // The Backend answers from this folder and records each upload; the first upload is read
        // back from backend.uploads() as kh-1.json.
        backend = Backend.start(new File("stubs/backend/data"));
        serverList(LIVE);
        open("jia"); // as the home's qualanix_new action with {"ex":"jia"}
        // "ex" before the server's first exchange, its banks, the server's province first
        assertEquals(asList("甲文化艺术品交易所", "乙收藏品交易中心", "丙邮币卡交易中心"), items(R.id.spinner_choose_exchange));
        // The bank list belongs to the exchange shown first, which is the one named by "ex".
        assertEquals(asList("甲银行", "乙银行"), items(R.id.spinner_choose_bank));
        // The province spinner starts with the server's first province, and the broker list is
        // then loaded for that pair.
        assertEquals(asList("上海", "北京", "广东"), items(R.id.spinner_choose_area));
        // An eleven-digit number not starting with 0 passes the phone check, so "next" moves
        // straight to the photo step.
        type(R.id.edit_text_qualanix_phone_input, "13800138000");
        click(R.id.bn_choose_broker_next);
        assertEquals(PHOTOS, title());
        // The title's back button returns to the choice step, which loads its lists again;
        // loaded() waits for those lists before the step is used.
        click(R.id.bn_qualanix_detail_back);
        assertEquals(CHOOSE, title());
        loaded();

        // another province's code of the exchange, typed and confirmed by the server
        click(R.id.bn_use_input);
        type(R.id.edit_text_qualanix_phone_input, "13800138000");
        // A code for the same exchange but for a province other than the one shown; the server
        // still accepts it.
        type(R.id.edit_text_broker_code, "J1101");
        click(R.id.bn_input_broker_next);
        // The code check is a network round trip, so the test polls for the photo title instead of
        // asserting right after the click.
        Host.waitFor("the code check", () -> PHOTOS.equals(title()), 10000);
        // The front comes from the gallery, while the back and the bank card come from the camera,
        // so both result paths are exercised.
        picture(R.id.bn_frag_front_id, false);
        picture(R.id.bn_frag_back_id, true);
        picture(R.id.image_frag_bank, true);
        // Each preview must hold a decoded bitmap once its result has been handled.
        for (int preview : new int[] {R.id.image_frag_front_id, R.id.image_frag_back_id, R.id.image_frag_bank}) {
            assertTrue(((ImageView) flow.findViewById(preview)).getDrawable() instanceof BitmapDrawable);
        }
        click(R.id.qualanix_bn_confirm);
        // Confirming starts exactly one service, and the success dialog appears only after it
        // runs.
        assertEquals(1, host.runServices());
        assertEquals("开户申请提交成功\n工作人员会尽快帮您开户", dialog("uploadSuccessDialog"));
        // The first upload is stored as kh-1.json; its exchange code, bank name, typed broker code
        // and phone must match what was entered.
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(backend.uploads(), "kh-1.json").toPath()), UTF_8));
        assertEquals("jia 甲银行 J1101 13800138000", sent.getString("exchange") + " " + sent.getString("bank") + " "
                + sent.getString("jjscode") + " " + sent.getString("phonen"));

        // "继续开户", then out through the title's back: the next visit has no "ex"
        shown("uploadSuccessDialog").findViewById(R.id.dialog_two_bn_right_text).performClick();
        // After "continue", the flow is back at the choice step, and a second back press finishes
        // the activity.
        click(R.id.bn_qualanix_detail_back);
        assertEquals(CHOOSE, title());
        loaded();
        click(R.id.bn_qualanix_detail_back);
        assertTrue(flow.isFinishing());
        // The next visit has no extra, so the exchange list starts with the server's own first
        // entry.
        open(null);
        assertEquals("乙收藏品交易中心", items(R.id.spinner_choose_exchange).get(0));
    }

    @Test
    public void phoneNumbersAreElevenDigitsNotStartingWithZero() throws Exception {
        // Per these cases, a valid number is exactly eleven digits, all of them digits, with a
        // first digit other than 0; the empty string fails.
        for (String good : new String[] {"13800138000", "99999999999"}) {
            assertTrue(good, PhoneNoUtil.isPhoneNumberCorrect(good));
        }
        for (String bad : new String[] {"03800138000", "1380013800", "138001380000", "1380013800a", ""}) {
            assertFalse(bad, PhoneNoUtil.isPhoneNumberCorrect(bad));
        }
        // PhoneNoConfirmFragment checks the same way, then steps to the broker choice
        flow = Host.<qualanixFrameActivity>launch(new Intent(Host.app(), qualanixFrameActivity.class)).get();
        flow.getSupportFragmentManager().beginTransaction().replace(R.id.qualanix_fragment_container,
                QualanixBaseFragment.newInstance(QualanixBaseFragment.STEP_PHONE_NO_CONFIRM)).commit();
        // The fragment commit is asynchronous; idling lets it attach before the title is read.
        idle();
        assertEquals("确认手机号码", title());
        type(R.id.edit_text_qualanix_phone_input, "0380013800");
        click(R.id.qualanix_phone_no_confirm_next);
        assertEquals("手机号格式不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        // A rejected number clears the field as well as showing the toast.
        assertEquals("", text(R.id.edit_text_qualanix_phone_input));
        type(R.id.edit_text_qualanix_phone_input, "13800138000");
        click(R.id.qualanix_phone_no_confirm_next);
        assertEquals(CHOOSE, title());
        // Moving on to the choice step adds exactly one back-stack entry, so back returns to the
        // phone step.
        assertEquals(1, flow.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void mailExchangesNeedAMailAndSystemBackForgetsTheExchange() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        serverList(LIVE);
        // Opening with "bing" lists it first; it has no brokers in the first province, and its
        // mail label marks the mail as required.
        open("bing");
        assertEquals(asList("丙邮币卡交易中心", "甲文化艺术品交易所", "乙收藏品交易中心"), items(R.id.spinner_choose_exchange));
        assertEquals(asList(), items(R.id.spinner_choose_broker));
        assertEquals("填写邮箱\n(必填)", text(R.id.text_mail));
        // Ten digits fail the phone check even on this step, which clears the field the same way.
        type(R.id.edit_text_qualanix_phone_input, "1380013800");
        click(R.id.bn_choose_broker_next);
        assertEquals("手机号格式不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.edit_text_qualanix_phone_input));
        // another province: "next" is disabled until its brokers are in
        Spinner brokers = flow.findViewById(R.id.spinner_choose_broker);
        // Kept so the test can show that the broker adapter is reused rather than swapped while
        // the new province's brokers load.
        SpinnerAdapter before = brokers.getAdapter();
        ((Spinner) flow.findViewById(R.id.spinner_choose_area)).setSelection(1);
        // Steps only until "next" turns disabled, which catches the state while the province's
        // broker list is in flight.
        Host.stepUntil("the choice", () -> !flow.findViewById(R.id.bn_choose_broker_next).isEnabled(), 10000);
        assertSame(before, brokers.getAdapter());
        settled();
        // After settling, the new province shows its single broker and "next" is enabled again.
        assertEquals(asList("丙一服务中心"), items(R.id.spinner_choose_broker));
        type(R.id.edit_text_qualanix_phone_input, "13800138000");
        click(R.id.bn_choose_broker_next);
        // With a valid phone on a mail exchange, an empty mail is refused with a toast.
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        // A mail with no dotted suffix fails the format check; the step stays on the choice title.
        type(R.id.edit_mail, "me@example");
        click(R.id.bn_choose_broker_next);
        assertEquals("请输入格式正确的邮箱", ShadowToast.getTextOfLatestToast());
        assertEquals(CHOOSE, title());
        type(R.id.edit_mail, "me@example.com");
        click(R.id.bn_choose_broker_next);
        assertEquals(PHOTOS, title());
        // The system back button behaves like the title's back button: first the choice step, then
        // finishing the activity.
        flow.onBackPressed();
        assertEquals(CHOOSE, title());
        loaded();
        flow.onBackPressed();
        assertTrue(flow.isFinishing());

        // no "ex" now: the server's first exchange, and its broker first; not a mail exchange
        open(null);
        assertEquals(asList("乙收藏品交易中心", "甲文化艺术品交易所", "丙邮币卡交易中心"), items(R.id.spinner_choose_exchange));
        assertEquals(asList("乙二服务中心", "乙一服务中心"), items(R.id.spinner_choose_broker));
        // The mail field is disabled for an exchange that does not need a mail.
        assertFalse(flow.findViewById(R.id.edit_mail).isEnabled());
    }

    @Test
    public void exchangesAnsweredAfterTheStepIsLeftAreDropped() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        serverList(LIVE);
        // Opening without an extra, moving to the photo step and pressing back makes the choice
        // step ask for the exchanges a second time.
        open(null);
        type(R.id.edit_text_qualanix_phone_input, "13800138000");
        click(R.id.bn_choose_broker_next);
        flow.onBackPressed(); // the choice again, which asks for the exchanges
        type(R.id.edit_text_qualanix_phone_input, "13800138000");
        flow.findViewById(R.id.bn_choose_broker_next).performClick(); // on before they come
        // Both exchange answers must be logged, one for each visit to the choice step, before the
        // title is checked; a late answer must not pull the flow back from the photo step.
        Host.waitFor("the exchanges", () -> ShadowLog.getLogsForTag("xUtils").stream().filter(log -> log.msg.contains("\"firstex\"")).count() == 2, 10000);
        assertEquals(PHOTOS, title());
    }

    @Test
    public void bankAndExchangeChoicesKeepTheAreaShownAndItsBrokers() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        serverList(LIVE);
        open(null);
        Spinner areas = flow.findViewById(R.id.spinner_choose_area);
        // Index 2 of the province list; the brokers for it are awaited by settled().
        areas.setSelection(2); // 广东
        settled();
        ((Spinner) flow.findViewById(R.id.spinner_choose_bank)).setSelection(1);
        settled();
        // Choosing a bank keeps the chosen province and its brokers.
        assertEquals(2, areas.getSelectedItemPosition());
        assertEquals(asList("乙三服务中心"), items(R.id.spinner_choose_broker));
        ((Spinner) flow.findViewById(R.id.spinner_choose_exchange)).setSelection(1); // 甲, back to 上海
        settled();
        // Choosing another exchange resets the province to its first entry and shows that
        // exchange's broker for it.
        assertEquals(0, areas.getSelectedItemPosition());
        assertEquals(asList("甲二服务中心"), items(R.id.spinner_choose_broker));
        // The log holds no broker-list request for the new exchange under the previously shown
        // province's id, so the province is reset before any broker list is requested.
        assertFalse(ShadowLog.getLogsForTag("xUtils").stream().anyMatch(log -> log.msg.contains("exchange=jia&provinceid=44")));
    }

    @Test
    public void aRecreatedFlowKeepsItsStepTheCameraPictureAndItsDialogCloses() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        serverList(LIVE);
        // The controller is kept so that the activity can be recreated in the middle of the test.
        ActivityController<qualanixFrameActivity> controller = Host.launch(new Intent(Host.app(), qualanixFrameActivity.class));
        flow = controller.get();
        loaded();
        type(R.id.edit_text_qualanix_phone_input, "13800138000");
        click(R.id.bn_choose_broker_next);
        // the system recreates the flow while the camera app is in front
        picture(R.id.bn_frag_bank, true, controller);
        // After recreation the container holds one step view, not a restored copy plus a new one.
        assertEquals(1, ((ViewGroup) flow.findViewById(R.id.qualanix_fragment_container)).getChildCount());
        assertEquals(PHOTOS, title());
        // The camera picture still reaches the recreated activity and shows in the bank preview.
        assertTrue(((ImageView) flow.findViewById(R.id.image_frag_bank)).getDrawable() instanceof BitmapDrawable);
        picture(R.id.bn_frag_front_id, false);
        picture(R.id.bn_frag_back_id, false);
        click(R.id.qualanix_bn_confirm);
        host.runServices();
        dialog("uploadSuccessDialog");
        // The success dialog is restored with the recreated activity, and its right button must
        // still dismiss it.
        flow = controller.recreate().get();
        shown("uploadSuccessDialog").findViewById(R.id.dialog_two_bn_right_text).performClick();
        idle();
        assertNull(shown("uploadSuccessDialog"));
    }

    @Test
    public void serverHttpTriesTheNextServerAndGivesUpAfterTheLast() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        // The failing server is listed first, so the first call has to move on to the next server.
        serverList(DEAD, LIVE);
        // ServerHttp's server list, filled from the list file; the calls below reorder this same
        // list in place.
        ArrayList<String> servers = ExchangeParserUtil.getInstance().uploadHttp;
        String provinces = send(ServerHttp.createUrl(servers, "/?c=ybkh.provincelist"));
        assertTrue(provinces, provinces.contains("北京"));
        assertEquals(asList(LIVE, DEAD), servers); // the one that answered goes first
        RequestParams params = new RequestParams();
        params.addBodyParameter("c", "ybkh.provincelist");
        // Puts the failing server back in front to check that sendSync reorders the list the same
        // way send does.
        Collections.reverse(servers);
        assertEquals(provinces, ServerHttp.sendSync(servers, params));
        assertEquals(asList(LIVE, DEAD), servers);

        // A list holding only the failing server, used to check what happens when every server
        // fails.
        ArrayList<String> none = new ArrayList<>(asList(DEAD));
        // The asynchronous send reports the failure through onFailure with this message.
        assertEquals("failed: 无可用网络", send(none));
        // The synchronous form returns null when no server answers.
        assertNull(ServerHttp.sendSync(none, params));
        // giving up leaves the next call starting from the first server
        assertEquals(provinces, ServerHttp.sendSync(servers, params));
    }

    @Test
    public void replyCodesAndMissingPictures() throws Exception {
        // The reply data is copied into a temporary folder so that the broker code can be edited
        // mid-test without touching the shared data.
        File kh = new File(Files.createTempDirectory("kh").toFile(), "kh.txt");
        Files.copy(new File("stubs/backend/data/kh.txt").toPath(), kh.toPath());
        backend = Backend.start(kh.getParentFile());
        serverList(LIVE);
        open("jia");
        click(R.id.bn_use_input);
        type(R.id.edit_text_qualanix_phone_input, "13800138000");
        type(R.id.edit_text_broker_code, "Y3101"); // another exchange's
        click(R.id.bn_input_broker_next);
        // A reply with r "0" shows a toast naming the typed code, and the flow stays on the choice
        // step.
        Host.waitFor("r 0", () -> "服务机构代码Y3101不存在，请重新输入！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(CHOOSE, title());
        type(R.id.edit_text_broker_code, "J3101");
        click(R.id.bn_input_broker_next);
        Host.waitFor("the code check", () -> PHOTOS.equals(title()), 10000);

        // Each confirm names the first picture still missing, in this order: front, back, bank
        // card.
        String[] missing = {"请拍摄身份证正面的照片", "请拍摄身份证背面的照片", "请拍摄银行卡正面照片"};
        // The front picture is started from its preview image rather than its button; both open
        // the same chooser.
        int[] buttons = {R.id.image_frag_front_id, R.id.bn_frag_back_id, R.id.bn_frag_bank};
        for (int i = 0; i < 3; i++) {
            click(R.id.qualanix_bn_confirm);
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            picture(buttons[i], i == 1);
        }
        // No service starts while any picture is missing.
        assertNull(shadowOf(Host.app()).peekNextStartedService());

        // the broker leaves the server's list before the upload: r "0" and its message
        Files.write(kh.toPath(), new String(Files.readAllBytes(kh.toPath()), UTF_8).replace("J3101", "J3102").getBytes(UTF_8));
        // The server no longer lists the code, so the upload's r "0" reply shows the server's
        // message in the error dialog.
        click(R.id.qualanix_bn_confirm);
        host.runServices();
        assertEquals("交易所jia没有服务机构代码J3101", dialog("httpErrorDialog"));
        shown("httpErrorDialog").findViewById(R.id.dialog_two_bn_right_text).performClick();
        idle();
        assertNull(shown("httpErrorDialog"));

        // With the Backend stopped the upload cannot connect at all, and the dialog shows the
        // generic retry message instead of a server message.
        backend.stop();
        backend = null;
        click(R.id.qualanix_bn_confirm);
        host.runServices();
        assertEquals("开户申请失败,请重试!", dialog("httpErrorDialog")); // "http error"
    }

    /** Starts the flow as the home's action does and waits for its lists. */
    private void open(String ex) throws Exception {
        Intent intent = new Intent(Host.app(), qualanixFrameActivity.class);
        // The extra is set only when ex is non-null, matching a home action with or without "ex".
        flow = Host.<qualanixFrameActivity>launch(ex == null ? intent : intent.putExtra("ex", ex)).get();
        loaded();
    }

    /** files/YouBi/exchange_bank.xml naming these servers. */
    private static void serverList(String... servers) throws Exception {
        // The list lives under the app's files directory; the parent directories are created first
        // because the folder may not exist yet.
        File list = new File(Host.app().getFilesDir(), "YouBi/exchange_bank.xml");
        list.getParentFile().mkdirs();
        // One http element per server, in the given order; for example, ("a", "b") gives two
        // elements whose url attributes are "a" then "b".
        Files.write(list.toPath(), ("<exchanges><http url=\"" + String.join("\"/><http url=\"", servers)
                + "\"/></exchanges>").getBytes(UTF_8));
    }

    private void loaded() throws Exception {
        // The broker spinner has no adapter until its first list arrives, so a non-null adapter
        // marks that the step has loaded.
        Host.waitFor("the brokers", () -> ((Spinner) flow.findViewById(R.id.spinner_choose_broker)).getAdapter() != null, 10000);
        settled();
    }

    /** Idles until each broker list asked for (ServerHttp logs the url) is in (the step logs it) and shown. */
    private void settled() throws Exception {
        // Settled means every logged broker-list request has a logged "r 1" answer, the main
        // looper is idle and no layout is pending.
        Host.waitFor("the broker lists", () -> {
            List<String> logs = new ArrayList<>();
            ShadowLog.getLogsForTag("xUtils").forEach(log -> logs.add(log.msg));
            // Counts compare requests with answers, so a request whose answer never starts with r
            // "1" and a data array keeps this waiting until the timeout.
            return logs.stream().filter(msg -> msg.contains("c=ybkh.jjslist")).count()
                    == logs.stream().filter(msg -> msg.startsWith("{\"r\":\"1\",\"data\":[")).count()
                    && shadowOf(Looper.getMainLooper()).isIdle() && !flow.getWindow().getDecorView().isLayoutRequested();
        }, 10000);
        // Once every list is shown, "next" must be enabled again.
        assertTrue(flow.findViewById(R.id.bn_choose_broker_next).isEnabled());
    }

    private List<String> items(int spinner) {
        Spinner view = flow.findViewById(spinner);
        List<String> items = new ArrayList<>();
        // Builds each item's view from the adapter with no view to reuse and reads its text, so
        // every item view must be a TextView.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            items.add(((TextView) view.getAdapter().getView(i, null, view)).getText().toString());
        }
        return items;
    }

    private void picture(int button, boolean camera) throws Exception {
        picture(button, camera, null);
    }

    /** A picture from the gallery or the camera, the result coming back as Android sends it (to the recreated flow if a controller is given). */
    private void picture(int button, boolean camera, ActivityController<qualanixFrameActivity> recreate) throws Exception {
        // The picture button opens a popup offering camera or gallery.
        click(button);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView()
                .findViewById(camera ? R.id.camera_choose_id_card : R.id.photo_choose_id_card).performClick();
        // The started intent is taken from the shadow so that its result can be delivered by hand.
        ShadowActivity.IntentForResult asked = shadowOf(flow).getNextStartedActivityForResult();
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.intent.getAction());
        // The camera case writes to the file behind the EXTRA_OUTPUT uri the app passed; the
        // gallery case uses a new file in the cache.
        File file = camera // the camera writes the file its content uri names
                ? Media.file(asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
                : File.createTempFile("picked", ".jpg", Host.app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 1200x760 bitmap compressed as JPEG at quality 90, large enough for the app to
            // decode and preview.
            Bitmap.createBitmap(1200, 760, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (recreate != null) {
            // Recreating before the result arrives matches the system rebuilding the activity
            // while the camera is in front.
            flow = recreate.recreate().get();
        }
        // A camera result carries no data, and the app reads its own output file; a gallery result
        // carries the picked file's uri.
        shadowOf(flow).receiveResult(asked.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Waits for the upload's dialog; gives its message. */
    private String dialog(String tag) throws Exception {
        // Uploads can take longer than the other steps, so this waits up to 30 seconds for the
        // dialog fragment.
        Host.waitFor(tag, () -> shown(tag) != null, 30000);
        return ((TextView) shown(tag).findViewById(R.id.dialog_two_bn_msg)).getText().toString();
    }

    private View shown(String tag) {
        Fragment dialog = flow.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when the fragment is absent or has no view yet, which lets waits and assertNull use
        // the same call.
        return dialog == null ? null : dialog.getView();
    }

    /** ServerHttp.send's answer, or "failed: " and its message. */
    private static String send(ArrayList<String> urls) throws Exception {
        // A one-element array, because the anonymous callback cannot assign a local variable; null
        // means no answer yet.
        String[] answer = {null};
        ServerHttp.send(urls, new ServerHttp.ServerHttpCallback() {
            @Override public void onSuccess(ResponseInfo<String> info) { answer[0] = info.result; }
            @Override public void onFailure(HttpException e, String s) { answer[0] = "failed: " + s; }
        });
        // The callback arrives asynchronously, so this polls until either branch has filled the
        // holder.
        Host.waitFor("the answer", () -> answer[0] != null, 10000);
        return answer[0];
    }

    private String title() {
        return text(R.id.kaihui_title);
    }

    private String text(int id) {
        return ((TextView) flow.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) flow.findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        flow.findViewById(id).performClick();
        idle();
    }

    private static void idle() throws Exception {
        // Uses Host.waitFor with a condition that is already met and a zero timeout, labelled as a
        // wait on the main looper.
        Host.waitFor("the main looper", () -> true, 0);
    }
}
