/*
 * Runs one screen that remote-controls a clock device by sending short UDP messages, each a
 * command byte followed by zero or more value bytes. The settings live in the static WC24hServer
 * object, which is loaded from an XML file at startup and saved by the settings dialog and the
 * save button. Each control handler updates that object, builds a byte array and calls
 * SendMessage, which passes the bytes through two volatile fields to a new myNetwork task. The
 * task copies the bytes when it is created and sends one datagram off the UI thread. The display
 * mode choices have two forms, chosen by the isWC24h flag.
 */
package com.example.wc24h;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends ActionBarActivity {
    /**
     * Filled in by editServer just before its dp-to-pixel conversions.
     */
    Resources r;
    private EditText ipAddressEdit;
    private CheckBox isWC24hCheckBox;
	private SeekBar brightness;
    private SeekBar redBrightness;
    private SeekBar greenBrightness;
    private SeekBar blueBrightness;
	private CheckBox automaticBrightness;
    /**
     * Kept as a field so that editServer can refresh the display spinner after update_display_list
     * has refilled display_list in place.
     */
    ArrayAdapter<String> displayAdapter;
    private Spinner displayMode_sp;
    private List<String> display_list;
    /**
     * Static and shared by every handler; each UI change writes its value here before sending, so
     * saving the file stores the latest choices.
     */
    public static WC24hServer wc24hserver = new WC24hServer();
    public static String ServerXmlFile = "Server.xml";
    /**
     * Set once in onCreate and used by every load and save. It keeps the chosen path even when the
     * directory could not be created.
     */
    private File wc24hpath;

    private MenuItem MenuItemEditServer;
    /**
     * Stays false until populateMenu has run, because MenuItemEditServer is null before then.
     */
    private boolean menusCreated = false;
    /**
     * Item ids start after Menu.FIRST. applyMenuChoice switches on them to pick the action.
     */
    private final static int MenuEditServer = Menu.FIRST+1;
    private final static int MenuSync = Menu.FIRST+2;
    private final static int MenuAbout = Menu.FIRST+3;
    private final static int MenuExit = Menu.FIRST+4;

    /**
     * Hand the latest message from SendMessage to the myNetwork task it creates. The task copies
     * them in its field initialisers.
     */
    public volatile byte[] global_messageBytes;
    public volatile int global_msg_length;

    /**
     * Picks the storage directory, then loads settings or falls back to defaults. It sets up the
     * seek bars and spinners from those settings and sends the stored colours to the device right
     * away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use the directory on the external SD card if present, otherwise create one in public storage
        File path = new File("/mnt/extSdCard/WC24h");
        if (path.isDirectory()) {
            wc24hpath = path;
            Toast.makeText(this, path.getAbsolutePath() + " gefunden", Toast.LENGTH_SHORT).show();
        } else {
            wc24hpath = Environment.getExternalStoragePublicDirectory("WC24h");
            // mkdirs returns false when the directory already exists, so isDirectory is checked as
            // well. Only a directory that is still missing triggers the toast.
            if (!wc24hpath.mkdirs() && !wc24hpath.isDirectory()) {
                Toast.makeText(this, wc24hpath + " konnte nicht angelegt werden.", Toast.LENGTH_SHORT).show();
            }
        }

        // A result of 0 from loadServer selects the hard-coded defaults below. Brightness and
        // automaticBrightness are left as the object already holds them.
        if (WC24hServer.loadServer(wc24hserver,wc24hpath,ServerXmlFile)==0) {
            // defaults when no settings could be loaded
            wc24hserver.ipaddress = "192.168.10.119";
            wc24hserver.isWC24h = true;
            wc24hserver.displayMode=0;
            wc24hserver.colorAnimationMode=0;
            wc24hserver.animationMode=1;
            wc24hserver.red=15;
            wc24hserver.green=0;
            wc24hserver.blue=0;
        }
        setContentView(R.layout.activity_main);
        redBrightness = (SeekBar)findViewById(R.id.RedColor);
        // Colour bars run from 0 to 63, so each value fits in one unsigned byte position of the
        // colour message.
        redBrightness.setMax(63);
        redBrightness.setProgress(wc24hserver.red);
        redBrightness.setOnSeekBarChangeListener(new seekListener());
        greenBrightness = (SeekBar)findViewById(R.id.GreenColor);
        greenBrightness.setMax(63);
        greenBrightness.setProgress(wc24hserver.green);
        greenBrightness.setOnSeekBarChangeListener(new seekListener());
        blueBrightness = (SeekBar)findViewById(R.id.BlueColor);
        blueBrightness.setMax(63);
        blueBrightness.setProgress(wc24hserver.blue);
        blueBrightness.setOnSeekBarChangeListener(new seekListener());
        brightness = (SeekBar)findViewById(R.id.Brightness);
        // Brightness runs from 0 to 15.
        brightness.setMax(15);
        brightness.setProgress(wc24hserver.brightness);
        brightness.setOnSeekBarChangeListener(new seekListener());
        automaticBrightness = (CheckBox)findViewById(R.id.AutomaticBrightness);
        automaticBrightness.setChecked(wc24hserver.automaticBrightness);

        // Colour message: command byte, then red, green and blue in that order, 4 bytes in all.
        // The same layout is built again in seekListener.
        byte[] messageBytes = new byte[4];
        messageBytes[0] = 0x43;
        messageBytes[1] = (byte)(wc24hserver.red);
        messageBytes[2] = (byte)(wc24hserver.green);
        messageBytes[3] = (byte)(wc24hserver.blue);
        SendMessage(messageBytes,4);
        Toast.makeText(getBaseContext(), "Farben gesandt!", Toast.LENGTH_SHORT).show();

        displayMode_sp=(Spinner)findViewById(R.id.DisplayMode);
        display_list=new ArrayList<String>();
        // Must fill display_list before the adapter is built, because the adapter shows that same
        // list object.
        update_display_list();
        displayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, display_list);
        displayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displayMode_sp.setAdapter(displayAdapter);
        // The stored displayMode is used as a list index. It has to be below the entry count of
        // the current list form: 16 entries when isWC24h is set, 4 when it is not.
        displayMode_sp.setSelection(wc24hserver.displayMode);
        displayMode_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position becomes the stored mode, and the same position is sent as
                // the value byte of a 2-byte message.
                wc24hserver.displayMode=position;
                byte[] messageBytes = new byte[2];
                messageBytes[0] = 0x44;
                messageBytes[1] = (byte)position;
                SendMessage(messageBytes,2);
                Toast.makeText(getBaseContext(), "Anzeigemodus gesandt!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner animationMode_sp=(Spinner)findViewById(R.id.AnimationMode);
        List<String> animation_list=new ArrayList<String>();

        // Entry order matters: the list index is stored as animationMode and sent as the value
        // byte.
        animation_list.add("Keine");
        animation_list.add("Überblenden");
        animation_list.add("Verschieben");
        animation_list.add("Explodieren");
        animation_list.add("Zufall");
        ArrayAdapter<String> animationAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, animation_list);
        animationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        animationMode_sp.setAdapter(animationAdapter);
        animationMode_sp.setSelection(wc24hserver.animationMode);
        animationMode_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                wc24hserver.animationMode=position;
                byte[] messageBytes = new byte[2];
                messageBytes[0] = 0x41;
                messageBytes[1] = (byte)position;
                SendMessage(messageBytes,2);
                Toast.makeText(getBaseContext(), "Animation gesandt!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner colorAnimationMode_sp=(Spinner)findViewById(R.id.ColorAnimationMode);
        List<String> color_animation_list=new ArrayList<String>();
        // As with the other spinners, the index of these two entries is both the stored
        // colorAnimationMode and the byte sent.
        color_animation_list.add("Keine");
        color_animation_list.add("Regenbogen");
        ArrayAdapter<String> colorAnimationAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, color_animation_list);
        colorAnimationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorAnimationMode_sp.setAdapter(colorAnimationAdapter);
        colorAnimationMode_sp.setSelection(wc24hserver.colorAnimationMode);
        colorAnimationMode_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                wc24hserver.colorAnimationMode=position;
                byte[] messageBytes = new byte[2];
                messageBytes[0] = 0x46;
                messageBytes[1] = (byte)position;
                SendMessage(messageBytes,2);
                Toast.makeText(getBaseContext(), "Farbanimation gesandt!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Rebuilds display_list in place, so any adapter bound to it sees the new entries once it is
     * notified. The isWC24h flag picks a 16-entry list or a 4-entry list.
     */
    public void update_display_list() {
        display_list.clear();
        if (wc24hserver.isWC24h) {
            display_list.add("hh mm (12)");
            display_list.add("hh mm (24)");
            display_list.add("hh und mm (12)");
            display_list.add("hh und mm (24)");
            display_list.add("mm nach hh (12+)");
            display_list.add("mm nach hh (24)");
            display_list.add("Ossi/Berlin (12)");
            display_list.add("Ossi/Berlin (12+)");
            display_list.add("Oesi (12)");
            display_list.add("Oesi (12+)");
            display_list.add("Rhein/Ruhr (12)");
            display_list.add("Rhein/Ruhr (12+)");
            display_list.add("Schwaben (12)");
            display_list.add("Schwaben (12+)");
            display_list.add("Wessi (12)");
            display_list.add("Wessi (12+)");
        } else {
            display_list.add("Wessi");
            display_list.add("Ossi");
            display_list.add("Rhein-Ruhr");
            display_list.add("Schwaben");
        }
    }

    /**
     * Only msg_length bytes from the start of messageBytes are sent. The task copies the array
     * during construction, so a caller may reuse or change its array as soon as this returns.
     */
    public void SendMessage(byte[] messageBytes, int msg_length) {
        global_messageBytes = messageBytes;
        global_msg_length = msg_length;
        // Each call creates a new task, and its field initialisers capture the two volatile fields
        // before execute starts the background work.
        new myNetwork().execute();
    }

    public void myClickHandler(View view){
        switch (view.getId()){
            // Both power buttons send the same command byte; the value byte is 0x00 for off and
            // 0x01 for on.
            case R.id.PowerOffButton: {
                byte[] messageBytes = new byte[2];
                messageBytes[0] = 0x50;
                messageBytes[1] = 0x00;
                SendMessage(messageBytes,2);
                Toast.makeText(getBaseContext(), "Power Off versandt!", Toast.LENGTH_SHORT).show();
            } break;
            case R.id.PowerOnButton: {
                byte[] messageBytes = new byte[2];
                messageBytes[0] = 0x50;
                messageBytes[1] = 0x01;
                SendMessage(messageBytes,2);
                Toast.makeText(getBaseContext(), "Power On versandt!", Toast.LENGTH_SHORT).show();
            } break;
            case R.id.TemperatureButton: {
                // A 1-byte message: the command byte alone, with no value.
                byte[] messageBytes = new byte[1];
                messageBytes[0] = 0x57;
                SendMessage(messageBytes,1);
                Toast.makeText(getBaseContext(), "Temperaturanzeige versandt!", Toast.LENGTH_SHORT).show();
            } break;
            default: {
            } break;
        }
    }

    private void myExit() {
        Toast.makeText(getBaseContext(), "Bye bye...", Toast.LENGTH_SHORT).show();
        onDestroy();
        this.finish();
        System.exit(0);
    }

    /**
     * Does nothing until populateMenu has created MenuItemEditServer; otherwise it would
     * dereference null.
     */
    public void setMenusEnabled(boolean menusNewState) {
        if (menusCreated)
            MenuItemEditServer.setEnabled(menusNewState);
    }

    public void populateMenu(Menu menu) {
        MenuItem MenuItemSync, MenuItemAbout, MenuItemExit;
        // The item titles are user-facing labels. The ids are what applyMenuChoice matches.
        MenuItemEditServer = menu.add(Menu.NONE,MenuEditServer,Menu.NONE,"Einstellungen");
        MenuItemSync = menu.add(Menu.NONE,MenuSync,Menu.NONE,"Synchronisieren");
        MenuItemAbout = menu.add(Menu.NONE,MenuAbout,Menu.NONE,"Über");
        MenuItemExit = menu.add(Menu.NONE,MenuExit,Menu.NONE,"Beenden");
        menusCreated=true;
        setMenusEnabled(true);
        MenuItemSync.setEnabled(true);
        MenuItemAbout.setEnabled(true);
        MenuItemExit.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        populateMenu(menu);
        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Menu items not handled by applyMenuChoice fall through to the superclass.
        return (applyMenuChoice(item)||super.onOptionsItemSelected(item));
    }

    public boolean applyMenuChoice(MenuItem item) {
        switch (item.getItemId()) {
            case MenuEditServer: editServer(); break;
            case MenuSync: sync(); break;
            case MenuAbout: about(); break;
            case MenuExit: myExit(); break;
            // Unknown ids return false, so onOptionsItemSelected passes them to super; the four
            // known ids return true.
            default: return false;
        }
        return true;
    }

    private void sync() {
        // The time message is 7 bytes: the command byte plus six date and time fields read from
        // the phone's current calendar.
        byte[] messageBytes = new byte[7];
        // sync Zeit vom Handy durchführen
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        messageBytes[0] = 0x54;
        // Date and time are packed one byte each: year minus 2000, month (1 to 12), day, hour
        // (0 to 23), minute and second. Calendar.MONTH is zero-based, so 1 is added. For example,
        // 14:05:09 is sent as 14, 5, 9.
        messageBytes[1] = (byte) (cal.get(Calendar.YEAR) - 2000);
        messageBytes[2] = (byte) (cal.get(Calendar.MONTH) + 1);
        messageBytes[3] = (byte) cal.get(Calendar.DATE);
        messageBytes[4] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        messageBytes[5] = (byte) cal.get(Calendar.MINUTE);
        messageBytes[6] = (byte) cal.get(Calendar.SECOND);
        SendMessage(messageBytes, 7);
        Toast.makeText(getBaseContext(), "Datum/Zeit gesandt!", Toast.LENGTH_SHORT).show();
    }

    private void about() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Über WC24h");
        alert.setMessage("WC24h Version 1.8\n\n(C) 2015-2016 Max Mustermann");

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    private void editServer() {
        r=getResources();
        // Converts dp to pixels and adds 0.5 so the int cast rounds to the nearest value. For
        // example, a scale of 1.33125 turns 80 dp into 106.5, plus 0.5 gives 107.0, so 107 px.
        int widthleft=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics())+0.5);
        int widthright=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics())+0.5);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        ScrollView sv = new ScrollView(this);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout ipAddressRow=new LinearLayout(this);
        ipAddressRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView ipAddressLabel=new TextView(this);
        ipAddressLabel.setText("IP-Adresse:");
        ipAddressLabel.setTextColor(Color.WHITE);
        ipAddressLabel.setWidth(widthleft);
        ipAddressRow.addView(ipAddressLabel);
        ipAddressEdit=new EditText(this);
        // The dialog starts from the current settings, so pressing Ok without edits leaves them as
        // they are.
        ipAddressEdit.setText(wc24hserver.ipaddress);
        ipAddressEdit.setTextColor(Color.WHITE);
        ipAddressEdit.setBackgroundColor(Color.TRANSPARENT);
        ipAddressEdit.setWidth(widthright);
        ipAddressRow.addView(ipAddressEdit);
        ll.addView(ipAddressRow);
        LinearLayout typeRow=new LinearLayout(this);
        typeRow.setOrientation(LinearLayout.HORIZONTAL);
        // This box selects which of the two display mode lists applies.
        isWC24hCheckBox=new CheckBox(this);
        isWC24hCheckBox.setText("WC24h");
        isWC24hCheckBox.setTextColor(Color.WHITE);
        isWC24hCheckBox.setBackgroundColor(Color.TRANSPARENT);
        isWC24hCheckBox.setChecked(wc24hserver.isWC24h);
        typeRow.addView(isWC24hCheckBox);
        ll.addView(typeRow);
        sv.addView(ll);
        sv.setBackgroundColor(Color.rgb(25, 25, 25));
        int padding_px =(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics())+0.5);
        sv.setPadding(padding_px,0,padding_px,0);
        alertbox.setView(sv);

        alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Leading and trailing spaces are trimmed, so an address of only spaces counts as
                // empty. In that case nothing is changed or saved, although the dialog still
                // closes.
                String ipaddress = ipAddressEdit.getText().toString().trim();
                if (ipaddress.contentEquals("")) {
                    Toast.makeText(getBaseContext(), "IP-Adresse muss ausgefüllt werden!", Toast.LENGTH_SHORT).show();
                } else {
                boolean isWC24h = isWC24hCheckBox.isChecked();
                // The display list is rebuilt only when the flag actually changes. Otherwise the
                // current displayMode is kept.
                if (wc24hserver.isWC24h != isWC24h) {
                    wc24hserver.isWC24h = isWC24h;
                    // Resets to 0 because the old index may not exist in the new list. For
                    // example, mode 12 from the 16-entry list has no entry among the 4.
                    wc24hserver.displayMode=0;
                    update_display_list();
                    // The adapter must be notified after display_list is refilled in place;
                    // otherwise the spinner keeps showing the old entries.
                    displayAdapter.notifyDataSetChanged();
                    displayMode_sp.setSelection(wc24hserver.displayMode);
                }
                    // The address is stored and saved, but no message is sent now. myNetwork reads
                    // it at send time, so the next message goes to the new address.
                    wc24hserver.ipaddress = ipaddress;
                    WC24hServer.saveServer(wc24hserver, wc24hpath, ServerXmlFile);
                }

            }
        });
        alertbox.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // nothing to do
            }
        });
        alertbox.show();
    }

    public void myButtonClickHandler(View view){
        switch (view.getId()){
            case R.id.Savebutton: {
                // Writes the local settings file first, then sends a 1-byte command to the device.
                WC24hServer.saveServer(wc24hserver, wc24hpath, ServerXmlFile);
                byte[] messageBytes = new byte[1];
                messageBytes[0] = 0x53;
                SendMessage(messageBytes,1);
                Toast.makeText(getBaseContext(), "Speichern versandt!", Toast.LENGTH_SHORT).show();
            } break;
            default: {
            } break;
        }
    }

    public void myCheckBoxClickHandler(View view){
        switch (view.getId()){
            case R.id.AutomaticBrightness: {
                byte[] messageBytes = new byte[2];
                // The new state is stored before the message is built, so the value byte follows
                // the checkbox: 0x01 when checked, 0x00 when not.
                wc24hserver.automaticBrightness = automaticBrightness.isChecked();
                messageBytes[0] = 0x4C;
                if (wc24hserver.automaticBrightness) {
                    messageBytes[1] = 0x01;
                } else {
                    messageBytes[1] = 0x00;
                }
                // The array is reused right after this call. That is possible because the task
                // created inside SendMessage has already copied the first message.
                SendMessage(messageBytes,2);
                // When automatic brightness is turned off, the stored manual brightness is sent as
                // a second message so the device has a level to use.
                if (!wc24hserver.automaticBrightness) {
                    messageBytes[0] = 0x42;
                    messageBytes[1] = (byte)(wc24hserver.brightness);
                    SendMessage(messageBytes,2);
                }
                Toast.makeText(getBaseContext(), "Auto-Helligkeit gesandt!", Toast.LENGTH_SHORT).show();
            } break;
            default: {
            } break;
        }
    }

    /**
     * One instance sends one datagram. Its two final fields are set at construction, which happens
     * inside SendMessage on the calling thread.
     */
    private class myNetwork extends AsyncTask<String, Integer, Long> {
        // Taken when SendMessage creates the task, so a later SendMessage cannot change what it sends.
        private final byte[] messageBytes = global_messageBytes.clone();
        private final int msg_length = global_msg_length;

        @Override
        protected Long doInBackground(String... params) {
            // A new socket is opened for each message and closed in finally, on both success and
            // failure.
            DatagramSocket s = null;
            try {
                s = new DatagramSocket();
                String ipaddress = wc24hserver.ipaddress;
                int server_port = 2424;
                // The host name is resolved here on the background thread; a bad address ends in
                // the UnknownHostException branch.
                InetAddress RemoteServer = InetAddress.getByName(ipaddress);
                // The packet carries the bytes copied when SendMessage created this task.
                DatagramPacket p = new DatagramPacket(messageBytes, msg_length, RemoteServer, server_port);
                s.send(p);
            } catch (SocketException e) {
                showToast("Socket Exception!");
            } catch (UnknownHostException e1) {
                showToast("Unknown Host!");
            } catch (IOException e2) {
                showToast("IO exception!");
            } finally {
                if (s != null) s.close();
            }
            // The result is always null, and onPostExecute ignores it.
            return null;
        }

        // Toasts must be shown from the UI thread
        private void showToast(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }

        protected void onProgressUpdate(Integer... progress) {
        }
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * One instance is attached to each of the four seek bars in onCreate, and the bar's id selects
     * the message to send.
     */
    public class seekListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            byte[] messageBytes = new byte[4];
            switch (seekBar.getId()){
                case R.id.Brightness: {
                    // Brightness message: command byte plus one value byte from 0 to 15, sent as 2
                    // bytes of the 4-byte array.
                    wc24hserver.brightness = brightness.getProgress();
                    messageBytes[0] = 0x42;
                    messageBytes[1] = (byte)(wc24hserver.brightness);
                    SendMessage(messageBytes,2);
                    // Moving the brightness bar switches automatic brightness off locally and
                    // unticks the checkbox. No message about automatic mode is sent here.
                    wc24hserver.automaticBrightness = false;
                    automaticBrightness.setChecked(false);
                    Toast.makeText(getBaseContext(), "Helligkeit gesandt!", Toast.LENGTH_SHORT).show();
                } break;
                // Covers the three colour bars. All three values are read and sent together, so
                // moving one bar also resends the current values of the other two.
                default: {
                    wc24hserver.red = redBrightness.getProgress();
                    wc24hserver.green = greenBrightness.getProgress();
                    wc24hserver.blue = blueBrightness.getProgress();
                    messageBytes[0] = 0x43;
                    messageBytes[1] = (byte)(wc24hserver.red);
                    messageBytes[2] = (byte)(wc24hserver.green);
                    messageBytes[3] = (byte)(wc24hserver.blue);
                    SendMessage(messageBytes,4);
                    Toast.makeText(getBaseContext(), "Farben gesandt!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
