package com.example.wc24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.Permission;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each control and menu entry of the screen, with the commands received where the clock listens, 127.0.0.1:2424. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Bound before the activity is launched, so the datagrams sent on launch wait in its buffer
     * instead of going to a port nobody listens on.
     */
    private DatagramSocket clock;
    /**
     * Directory where start saves the settings under MainActivity.ServerXmlFile and where
     * loadSettings reads them back.
     */
    private File folder;
    /**
     * Set only by start, so every test calls start before touching a view.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        clock = listen("127.0.0.1");
        folder = Environment.getExternalStoragePublicDirectory("WC24h");
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        // Frees port 2424; without this the next setUp could not bind it again.
        clock.close();
    }

    @Test
    public void startLoadsTheSettingsAndPushesThemOnce() throws Exception {
        start(false);
        // 10 is the red value that start saved, so the bar shows the loaded settings.
        assertEquals(10, seekBar(R.id.RedColor).getProgress());
        // 16 display modes while the saved type flag is true; the settings test sees 4 once it is
        // false.
        assertEquals(16, spinner(R.id.DisplayMode).getCount());
    }

    @Test
    public void releasingAColourBarSendsAllThreeColours() throws Exception {
        start(false);
        // Moving a bar sends nothing by itself, or assertReceived would see an extra datagram;
        // green keeps the saved 20.
        seekBar(R.id.RedColor).setProgress(50);
        SeekBar blue = seekBar(R.id.BlueColor);
        blue.setProgress(0);
        // setProgress does not end a touch, so the test calls the release callback as a finger
        // lifting off would, giving "C 50 20 0".
        shadowOf(blue).getOnSeekBarChangeListener().onStopTrackingTouch(blue);
        assertReceived(clock, "C 50 20 0");
    }

    @Test
    public void releasingTheBrightnessBarSendsItAndUnchecksAutomatic() throws Exception {
        start(true);
        assertTrue(checkBox().isChecked());
        SeekBar brightness = seekBar(R.id.Brightness);
        brightness.setProgress(12);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // Only B is expected, not L 0, so unchecking here goes through the bar and not through the
        // box's click path.
        assertReceived(clock, "B 12");
        assertFalse(checkBox().isChecked());
    }

    @Test
    public void automaticBrightnessSendsTheFlagAndOnUncheckTheBrightness() throws Exception {
        start(false);
        checkBox().performClick();
        // Checking sends only the flag.
        assertReceived(clock, "L 1");
        checkBox().performClick();
        // Unchecking sends the flag and then the saved brightness 7, so the clock gets a manual
        // value back.
        assertReceived(clock, "L 0", "B 7");
    }

    @Test
    public void spinnersSendTheirPosition() throws Exception {
        start(false);
        // Position 15 is the last of the 16 display modes, sent as its index.
        spinner(R.id.DisplayMode).setSelection(15, false);
        assertReceived(clock, "D 15");
        Spinner animation = spinner(R.id.AnimationMode);
        // The label is checked so that position 4 is known to be the intended entry before its
        // index is sent.
        assertEquals("Zufall", animation.getItemAtPosition(4));
        animation.setSelection(4, false);
        assertReceived(clock, "A 4");
        Spinner colorAnimation = spinner(R.id.ColorAnimationMode);
        assertEquals("Keine", colorAnimation.getItemAtPosition(0));
        colorAnimation.setSelection(0, false);
        assertReceived(clock, "F 0");
    }

    @Test
    public void buttonsSendPowerAndTemperature() throws Exception {
        start(false);
        activity.findViewById(R.id.PowerOffButton).performClick();
        activity.findViewById(R.id.PowerOnButton).performClick();
        activity.findViewById(R.id.TemperatureButton).performClick();
        // The datagrams come in click order; W carries no value byte.
        assertReceived(clock, "P 0", "P 1", "W");
    }

    @Test
    public void saveWritesTheSettingsAndSendsSave() throws Exception {
        start(false);
        spinner(R.id.AnimationMode).setSelection(3, false);
        // This consumes the selection's datagram, so the next check sees only S.
        assertReceived(clock, "A 3");
        activity.findViewById(R.id.Savebutton).performClick();
        assertReceived(clock, "S");
        // Reading 3 from the file shows that Save wrote the current selection and not the launch
        // settings.
        assertEquals(3, loadSettings().animationMode);
    }

    @Test
    public void settingsDialogRefusesAnEmptyAddressSwapsTheTypeAndChangesTheAddress() throws Exception {
        start(false);
        ViewGroup form = openSettings();
        ((EditText) ((ViewGroup) form.getChildAt(0)).getChildAt(1)).setText(" ");
        pressOk();
        assertEquals("IP-Adresse muss ausgefüllt werden!", ShadowToast.getTextOfLatestToast());
        // The refused dialog leaves the saved address unchanged.
        assertEquals("127.0.0.1", loadSettings().ipaddress);

        form = openSettings();
        ((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(0)).setChecked(false);
        pressOk();
        // Robolectric's Spinner.setSelection(int) calls the listener at once and its layout again.
        assertReceived(clock, "D 0", "D 0");
        // Clearing the type check box shrinks the list from 16 to 4 entries.
        assertEquals(4, spinner(R.id.DisplayMode).getCount());
        assertFalse(loadSettings().isWC24h);

        // Bound before OK is pressed, so the datagram sent to the new address has a receiver;
        // try-with-resources frees it afterwards.
        try (DatagramSocket other = listen("127.0.0.2")) {
            form = openSettings();
            ((EditText) ((ViewGroup) form.getChildAt(0)).getChildAt(1)).setText("127.0.0.2");
            pressOk();
            activity.findViewById(R.id.TemperatureButton).performClick();
            assertReceived(other, "W");
            assertEquals("127.0.0.2", loadSettings().ipaddress);
        }
    }

    @Test
    public void syncSendsTheDateAndTimeWithMonthsFromOne() throws Exception {
        start(false);
        // Truncated to whole seconds because the datagram carries seconds only; 12:00:05.700
        // becomes 12:00:05.000, so a time sent within that second still passes.
        long before = Calendar.getInstance().getTimeInMillis() / 1000 * 1000;
        menu("Synchronisieren");
        long after = Calendar.getInstance().getTimeInMillis();
        // Layout: T, then year minus 2000, month counted from 1, day, hour, minute and second, one
        // byte each.
        byte[] sync = receive(clock);
        assertEquals('T', sync[0]);
        Calendar sent = Calendar.getInstance();
        // clear zeroes the milliseconds, so the rebuilt time is whole seconds like the truncated
        // before.
        sent.clear();
        // Calendar months start at 0, so the received month 1 becomes 0.
        sent.set(sync[1] + 2000, sync[2] - 1, sync[3], sync[4], sync[5], sync[6]);
        assertTrue(sent.getTimeInMillis() >= before && sent.getTimeInMillis() <= after);
    }

    @Test
    public void aboutShowsTheAboutDialog() throws Exception {
        start(false);
        menu("Über");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("Über WC24h", shadowOf(about).getTitle().toString());
    }

    @Test
    @SuppressWarnings("removal") // a security manager turns System.exit into an exception here
    public void exitSaysByeFinishesAndEndsTheProcess() throws Exception {
        start(false);
        SecurityManager host = System.getSecurityManager();
        // Allows every permission, including restoring the old manager in finally, but turns
        // System.exit into an exception that leaves menu.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            menu("Beenden");
            fail("the process was not ended");
        } catch (SecurityException expected) {
            // The status must be 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored even on failure, so later tests run without this manager.
            System.setSecurityManager(host);
        }
        // The toast and finish happened before the exit call, since the exception stops everything
        // after it.
        assertEquals("Bye bye...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSendShowsAToastAndTheAppGoesOn() throws Exception {
        start(false);
        // The shared static settings now point at a name that does not resolve, so the next send
        // fails.
        MainActivity.wc24hserver.ipaddress = "wc24h.invalid";
        activity.findViewById(R.id.TemperatureButton).performClick();
        // Only settle, no assertReceived: nothing reaches the socket, and the toast appears once
        // the failed send has run.
        settle();
        assertEquals("Unknown Host!", ShadowToast.getTextOfLatestToast());
        // Restoring the address shows that sends work again after a failure.
        MainActivity.wc24hserver.ipaddress = "127.0.0.1";
        activity.findViewById(R.id.PowerOnButton).performClick();
        assertReceived(clock, "P 1");
    }

    /** Places settings pointing at 127.0.0.1, launches the app and checks what its start sends. */
    private void start(boolean automaticBrightness) throws Exception {
        // Arguments: address, type flag, display mode, colour animation, animation, red, green,
        // blue, brightness, automatic brightness.
        WC24hServer settings = new WC24hServer("127.0.0.1", true, 3, 1, 2, 10, 20, 30, 7, automaticBrightness);
        assertTrue(WC24hServer.saveServer(settings, folder, MainActivity.ServerXmlFile));
        // Saving and reading back first, so a launch failure is not blamed on the file.
        assertEquals("127.0.0.1", loadSettings().ipaddress);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launch sends colours, display, animation (2) and colour animation (1) in this order, and
        // neither B nor L, even with automatic brightness on.
        assertReceived(clock, "C 10 20 30", "D 3", "A 2", "F 1");
    }

    private WC24hServer loadSettings() {
        WC24hServer settings = new WC24hServer();
        // 1 means the file was read; 0 is what a missing or unparsable file gives.
        assertEquals(1, WC24hServer.loadServer(settings, folder, MainActivity.ServerXmlFile));
        return settings;
    }

    private void menu(String title) {
        // A fresh menu each call, filled by the activity as the framework would.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares the CharSequence title by content; equals would not.
            if (title.contentEquals(item.getTitle())) {
                assertTrue(activity.onOptionsItemSelected(item));
                // Runs work posted by the handler, such as dialogs or toasts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    private ViewGroup openSettings() {
        menu("Einstellungen");
        // The dialog's view is a scroll container whose single child holds the form rows.
        ViewGroup scroll = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return (ViewGroup) scroll.getChildAt(0);
    }

    private void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets what the OK handler posted run before the test checks toasts or the file.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeekBar seekBar(int id) {
        return (SeekBar) activity.findViewById(id);
    }

    private Spinner spinner(int id) {
        return (Spinner) activity.findViewById(id);
    }

    private CheckBox checkBox() {
        return (CheckBox) activity.findViewById(R.id.AutomaticBrightness);
    }

    private static DatagramSocket listen(String address) throws Exception {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 2424));
        // Five seconds lets a missing datagram fail the test instead of blocking it.
        socket.setSoTimeout(5000);
        return socket;
    }

    /** Runs the main looper and waits until every send queued so far has run. */
    static void settle() throws InterruptedException {
        // This first idle runs main-thread work that queues sends.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch sent = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this countdown runs
        // only after every earlier send.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        assertTrue(sent.await(30, TimeUnit.SECONDS));
        // A second idle runs results posted back to the main thread, such as failure toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The commands received, in order, each once: the letter and its values as numbers. */
    private static void assertReceived(DatagramSocket socket, String... expected) throws Exception {
        settle();
        for (String command : expected) {
            byte[] data = receive(socket);
            StringBuilder line = new StringBuilder().append((char) data[0]);
            for (int i = 1; i < data.length; i++) {
                // Masking reads bytes as 0 to 255, so byte -56 prints as 200.
                line.append(' ').append(data[i] & 0xFF);
            }
            assertEquals(command, line.toString());
        }
        // Any further datagram within 200 ms fails the test with its letter; only the timeout
        // passes.
        socket.setSoTimeout(200);
        try {
            fail("also received " + (char) receive(socket)[0]);
        } catch (SocketTimeoutException nothingMore) {
            socket.setSoTimeout(5000);
        }
    }

    private static byte[] receive(DatagramSocket socket) throws Exception {
        // Datagrams longer than 64 bytes are cut; copyOf trims to the received length.
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        socket.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }
}
