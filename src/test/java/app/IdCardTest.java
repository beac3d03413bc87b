/*
 * Drives the ID-card screen and the detail screen under Robolectric, feeding every picture back by
 * hand through receiveResult, because Robolectric only records started activities and never runs
 * them. The helpers choose, fromGallery and fromCamera tap a picture button and its popup choice,
 * then hand back the result as the gallery or camera app would. shown reads the decoded bitmap
 * back from an ImageView, so the asserted widths show both which picture landed and how it was
 * scaled. Before every test, setUp registers the media provider, and that must happen before any
 * camera intent is started.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.yanghaofinancial.ybk.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import qualanix.entity.QualanixEntity;
import qualanix.ui.CameraPreview;
import qualanix.ui.QualanixDetialActivity;
import qualanix.ui.QualanixIDCardActivity;
import qualanix.utils.ExchangeUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ID-card screen (started by intent: nothing in the app starts it) → CameraPreview or
 * the gallery → the ID-card query on port 9997 → QualanixDetialActivity → the upload. Pictures come
 * back as Android hands them: CameraPreview's own result (Robolectric's camera gives an empty JPEG,
 * which its legacy BitmapFactory decodes as a 100x100 placeholder), a gallery content Uri, or the
 * camera app's file at EXTRA_OUTPUT (Media plays the media provider) with no data.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest extends AppTest {

    /**
     * One Host per test instance; its untilNextActivity and runServices calls are what move the
     * screens past their background work.
     */
    private final Host host = new Host();
    /**
     * Counter for gallery Uris, pre-incremented in fromGallery so the first Uri ends in 1 and
     * every registered stream gets its own Uri within a test.
     */
    private int pictures;

    @Before
    public void setUp() throws Exception {
        unpackServerList();
        // The media provider has to be registered before a camera intent starts, since starting
        // one asks it to convert the EXTRA_OUTPUT file Uri.
        Media.install();
    }

    @Test
    public void cameraPictureIsQueriedThenTheDetailUploadsTheApplication() throws Exception {
        // The ID-card query's answer, the exchange list read below and the upload all come from
        // this backend.
        backend = Backend.start(new File("stubs/backend/data"));
        QualanixIDCardActivity idCard = open();
        // The front button with the camera choice has to start CameraPreview and not the system
        // camera app, as the next assert checks.
        IntentForResult request = choose(idCard, R.id.bn_get_id_card_front, R.id.camera_choose_id_card);
        assertEquals(CameraPreview.class.getName(), request.intent.getComponent().getClassName());
        // The recorded request intent is launched by hand; nothing else would create the preview.
        CameraPreview camera = Host.<CameraPreview>launch(request.intent).get();
        // The shutter click ends the preview with its result right away, so the preview is already
        // finishing.
        camera.findViewById(R.id.bn_camera_shutter).performClick();
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        // The preview's code and data are passed to the ID-card screen by hand; Robolectric does
        // not route results between activities.
        shadowOf(idCard).receiveResult(request.intent, shadowOf(camera).getResultCode(), result);
        // Idling lets the screen's result handling run, which stores the path, shows the picture
        // and opens the loading dialog.
        shadowOf(Looper.getMainLooper()).idle();

        String picture = result.getStringExtra("picture");
        assertTrue(new File(picture).isFile());
        assertEquals(picture, QualanixEntity.getInstance().getIdFrontImagePath());
        // A width of 100 is the placeholder's own width: small pictures are shown whole, while the
        // 1280 and 960 pictures below come back halved.
        assertEquals(100, shown(idCard, R.id.front_image).getWidth());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The query runs off the main looper, so the test waits up to 20 seconds for the detail
        // screen to be started.
        Intent next = host.untilNextActivity(20000);
        assertEquals(QualanixDetialActivity.class.getName(), next.getComponent().getClassName());
        // The latest toast holds the query's JSON answer: "r" is "1" and its width, 100, matches
        // the placeholder that was sent.
        JSONObject answer = new JSONObject(ShadowToast.getTextOfLatestToast());
        assertEquals("1", answer.getString("r"));
        assertEquals(100, answer.getInt("width"));
        // The loading dialog is closed and the ID-card screen finished only once the detail screen
        // has been started.
        assertFalse(loading.isShowing());
        assertTrue(idCard.isFinishing());

        // The account flow chose exchange, bank and broker: the upload sends those.
        ExchangeUtil.getInstance().parse(get("http://127.0.0.1:81/?c=ybkh.exchangelist"));
        // Index 0 is the first exchange and index 1 its second bank, so the spinners open on these
        // choices before any user pick.
        ExchangeUtil.getInstance().setCurrentPosition(0);
        ExchangeUtil.getInstance().setCurrentBankPosition(1);
        QualanixEntity.getInstance().setBrokerCode("Y3102");

        QualanixDetialActivity detail = Host.<QualanixDetialActivity>launch(next).get();
        Spinner exchanges = detail.findViewById(R.id.qualanix_choose_exchange_spinner);
        Spinner banks = detail.findViewById(R.id.qualanix_choose_bank_spinner);
        assertEquals("[甲文化艺术品交易所, 乙收藏品交易中心]", items(exchanges));
        assertEquals("[甲银行, 乙银行]", items(banks));
        // Picking the second exchange refills the bank spinner with that exchange's three banks;
        // idling lets the selection listener run.
        exchanges.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[乙银行, 丙银行, 丁银行]", items(banks));
        // Index 2 of the refilled list is the third bank, and the entity then records both names.
        banks.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("乙收藏品交易中心", QualanixEntity.getInstance().getExchangeName());
        assertEquals("丁银行", QualanixEntity.getInstance().getBankName());

        // Three pictures from both sources: the 1280-wide gallery picture and the 960-wide camera
        // picture are shown halved (640 and 480), while the 800-wide one stays 800.
        fromGallery(detail, R.id.bn_id_card_front, jpeg(1280, 720));
        // The bank-card image view itself takes the tap here, unlike the buttons used elsewhere.
        fromCamera(detail, R.id.qualanix_bank_card_image, jpeg(960, 600));
        fromCamera(detail, R.id.bn_id_card_back, jpeg(800, 500));
        assertEquals(640, shown(detail, R.id.qualanix_id_card_font_image).getWidth());
        assertEquals(480, shown(detail, R.id.qualanix_bank_card_image).getWidth());
        assertEquals(800, shown(detail, R.id.qualanix_id_card_back_image).getWidth());

        ((EditText) detail.findViewById(R.id.qualanix_phone_no_edit)).setText("13812345678");
        // The confirm tap starts exactly one service, and runServices runs it and returns that
        // count of 1.
        detail.findViewById(R.id.qualanix_bn_confirm).performClick();
        assertEquals(1, host.runServices());
        // The upload answers off the main looper; the success dialog's fragment tag is what marks
        // it done, with up to a minute allowed.
        Host.waitFor("the success dialog",
                () -> detail.getSupportFragmentManager().findFragmentByTag("uploadSuccessDialog") != null, 60000);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("开户申请提交成功\n工作人员会尽快帮您开户",
                ((TextView) success.findViewById(R.id.dialog_two_bn_msg)).getText().toString());
        // The backend writes the first upload it receives as kh-1.json in its uploads folder,
        // UTF-8 JSON.
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(backend.uploads(), "kh-1.json").toPath()),
                StandardCharsets.UTF_8));
        // The exchange is sent as a code, "yi", not as the display name chosen in the spinner; the
        // broker code and phone go through unchanged.
        assertEquals("yi", sent.getString("exchange"));
        assertEquals("丙银行", sent.getString("bank"));
        assertEquals("Y3102", sent.getString("jjscode"));
        assertEquals("13812345678", sent.getString("phonen"));
        // The dialog's left button closes the detail screen.
        success.findViewById(R.id.dialog_two_bn_left_text).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cancelledCameraKeepsNothingAndAGalleryPictureWhoseQueryFailsMovesOn() throws Exception {
        QualanixIDCardActivity idCard = open();
        ImageView front = idCard.findViewById(R.id.front_image);
        IntentForResult request = choose(idCard, R.id.bn_get_id_card_front, R.id.camera_choose_id_card);
        CameraPreview camera = Host.<CameraPreview>launch(request.intent).get();
        // Backing out finishes the preview with whatever result it set, and that result is handed
        // on unchanged.
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        shadowOf(idCard).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // After a cancel the stored path stays the empty string, no picture is shown and no
        // service is started.
        assertEquals("", QualanixEntity.getInstance().getIdFrontImagePath());
        assertNull(front.getDrawable());
        assertNull(shadowOf(Host.app()).getNextStartedService());

        // A 1280-wide gallery picture is kept as a real file and shown at 640 on this screen too.
        fromGallery(idCard, R.id.bn_get_id_card_front, jpeg(1280, 720));
        String kept = QualanixEntity.getInstance().getIdFrontImagePath();
        assertTrue(new File(kept).isFile());
        assertEquals(640, shown(idCard, R.id.front_image).getWidth());

        // No server on 9997: the screen shows the query's error, closes its loading dialog and goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // With no backend started, the query is still running when this dialog is read, so the
        // dialog is still showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent next = host.untilNextActivity(20000);
        assertEquals(QualanixDetialActivity.class.getName(), next.getComponent().getClassName());
        // The failure's toast text is also passed as the assertion message, so a failing run shows
        // the actual error.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void aRecreatedDetailKeepsTheCameraPicture() throws Exception {
        // The controller is kept so that the same activity can be recreated in the middle of the
        // capture.
        ActivityController<QualanixDetialActivity> controller = Host.launch(new Intent(Host.app(), QualanixDetialActivity.class));
        // Here the popup's camera choice on the bank-card button starts the camera app, with
        // EXTRA_OUTPUT set to a content Uri made by Media.call.
        IntentForResult capture = choose(controller.get(), R.id.bn_bank_card, R.id.camera_choose_id_card);
        // Writing the JPEG where Media.file maps the Uri plays the camera app saving its picture.
        Files.write(Media.file(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), jpeg(960, 600));
        // Recreating the activity drops the first instance, so the 480 check below passes only if
        // the new instance still knows the output file.
        QualanixDetialActivity detail = controller.recreate().get(); // while the camera app is in front
        // The data is null, as a camera app returns when EXTRA_OUTPUT was given.
        shadowOf(detail).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(480, shown(detail, R.id.qualanix_bank_card_image).getWidth());
    }

    @Test
    public void confirmNamesWhatIsMissingAndABadPhoneNumberIsCleared() throws Exception {
        QualanixIDCardActivity idCard = open();
        // Next goes on to the detail screen with no picture at all, finishing the ID-card screen.
        idCard.findViewById(R.id.bn_next_qualanix).performClick();
        assertTrue(idCard.isFinishing());
        QualanixDetialActivity detail = Host.<QualanixDetialActivity>launch(Host.nextActivity()).get();
        EditText phone = detail.findViewById(R.id.qualanix_phone_no_edit);

        // Each confirm names the first missing item in this order: ID front, bank card, ID back,
        // then phone; the pictures may come from either source.
        confirm(detail, "请拍摄身份证正面的照片");
        fromCamera(detail, R.id.qualanix_id_card_font_image, jpeg(800, 500));
        confirm(detail, "请拍摄银行卡正面照片");
        fromGallery(detail, R.id.bn_bank_card, jpeg(800, 500));
        confirm(detail, "请拍摄身份证背面的照片");
        fromGallery(detail, R.id.qualanix_id_card_back_image, jpeg(800, 500));
        confirm(detail, "请输入手机号");
        // Each bad number fails in its own way: a leading 0, twelve digits, and a letter; each is
        // cleared from the field and never stored.
        for (String bad : new String[] {"02345678901", "138123456789", "1381234567a"}) {
            phone.setText(bad);
            confirm(detail, "手机号格式不正确！请重新输入");
            assertEquals(bad, "", phone.getText().toString());
            assertEquals("", QualanixEntity.getInstance().getRegisteredPhoneNo());
        }
        // None of these failed confirms started the upload service.
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    private static QualanixIDCardActivity open() throws Exception {
        return Host.<QualanixIDCardActivity>launch(new Intent(Host.app(), QualanixIDCardActivity.class)).get();
    }

    /** Taps a picture button, then the popup's gallery or camera choice; returns what it started. */
    private static IntentForResult choose(Activity screen, int button, int choice) {
        // The tap opens the popup of picture sources.
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // a frame passes: ButterKnife's listeners take one click per frame
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        // The popup must be showing before its choice can be tapped, and the choice closes it.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        assertFalse(popup.isShowing());
        Host.nextActivity(); // the same start, as a plain started activity
        // The forResult record carries the request intent that the result is later matched
        // against.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The gallery hands back a content Uri of the chosen picture. */
    private void fromGallery(Activity screen, int button, byte[] jpeg) {
        IntentForResult pick = choose(screen, button, R.id.photo_choose_id_card);
        // The gallery choice must be a pick action, answered with a content Uri in the result
        // data.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/" + ++pictures);
        // The stream is registered so the screen's content resolver reads these JPEG bytes for the
        // Uri.
        shadowOf(Host.app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The camera app writes the picture to EXTRA_OUTPUT (the media file it names) and returns no data. */
    private void fromCamera(Activity screen, int button, byte[] jpeg) throws Exception {
        IntentForResult capture = choose(screen, button, R.id.camera_choose_id_card);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output Uri is the content Uri made by Media.call, which Media.file maps back to a
        // file path.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Media.file(output).toPath(), jpeg);
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    private static void confirm(Activity detail, String toast) {
        detail.findViewById(R.id.qualanix_bn_confirm).performClick();
        // The latest toast must equal the expected text exactly.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap shown(Activity screen, int image) {
        // Fails with a ClassCastException or NullPointerException if the view shows no
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(image)).getDrawable()).getBitmap();
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap at JPEG quality 90; only its width and height matter to the asserts.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        // The list's toString gives the "[a, b]" form the asserts compare against.
        return items.toString();
    }

    private static String get(String url) throws Exception {
        // The whole response body is read as UTF-8 text.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

}
