package com.example.wc24h;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the settings of one clock and persists them as a single server element in an XML file.
 */
public class WC24hServer {
	public String ipaddress;
	public boolean isWC24h;
	public int colorAnimationMode;
	public int animationMode;
	public int displayMode;
	public int red;
	public int blue;
	public int green;
	public int brightness;
	public boolean automaticBrightness;

	// constructor 1 - empty
	WC24hServer() {
	}

	// constructor 2 - set values
	WC24hServer(String new_ipaddress, boolean new_isWC24h, int new_display_mode, int new_color_animation_mode,
			int new_animation_mode, int new_red, int new_green, int new_blue, int new_brightness, boolean new_automatic_brightness) {
		// The empty constructor does nothing, so all state comes from setMembers.
		this();
		this.setMembers(new_ipaddress, new_isWC24h, new_display_mode, new_color_animation_mode, new_animation_mode, new_red, new_green, new_blue, new_brightness, new_automatic_brightness);
	}

	// set all values (private)
	private void setMembers(String ip, boolean iswc24h, int disp, int canim, int anim, int r, int g, int b, int br, boolean automatic) {
		this.ipaddress = ip;
		this.isWC24h = iswc24h;
		this.displayMode = disp;
		this.colorAnimationMode = canim;
		this.animationMode = anim;
		this.red = r;
		this.green = g;
		this.blue = b;
		this.brightness = br;
		this.automaticBrightness = automatic;
	}

	// method: load server details from file
	public static int loadServer(WC24hServer server, File path, String filename) {
		// The return value is the number of server elements read, or 0 on any error.
		int rtc = 0;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches tags on localName, which only a namespace-aware parser fills.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities
			try {
				// If the reader rejects these features, the warning is logged and parsing still
				// goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.w("SAXException", "cannot disable external entities");
			}
			class MyXMLHandler extends DefaultHandler {
				// local variables for the handler
				private boolean currentElement = false;
				private String currentValue = null;
				private int servers_read = 0;
				private String tmp_ipaddress;
				private boolean tmp_isWC24h;
				private int tmp_display_mode;
				private int tmp_color_animation_mode;
				private int tmp_animation_mode;
				private int tmp_red;
				private int tmp_green;
				private int tmp_blue;
				private int tmp_brightness;
				private boolean tmp_automatic_brightness;

				// default constructer
				public MyXMLHandler() {
				}

				// if start tag encountered
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					// begin reading values
					currentElement = true;
					// reset server values upon new server element
					if (localName.equalsIgnoreCase("server")) {
						// These are the defaults for any field a server element leaves out:
						// brightness 15, isWC24h true, everything else 0 or empty.
						tmp_ipaddress = "";
						tmp_isWC24h = true;
						tmp_display_mode = 0;
						tmp_color_animation_mode = 0;
						tmp_animation_mode = 0;
						tmp_red = 0;
						tmp_green = 0;
						tmp_blue = 0;
						tmp_brightness = 15;
						tmp_automatic_brightness = false;
					}
				}

				// if end tag encountered
				public void endElement(String uri, String localName, String qName) throws SAXException {
					// set server values
					currentElement = false;
					// Tag names are matched case-insensitively and in any order; unknown tags are
					// ignored.
					if (localName.equalsIgnoreCase("ipaddress"))
						tmp_ipaddress = currentValue;
					else if (localName.equalsIgnoreCase("iswc24h"))
						if (Integer.parseInt(currentValue) != 0)
							tmp_isWC24h = true;
						else
							tmp_isWC24h = false;
					else if (localName.equalsIgnoreCase("red"))
						tmp_red = Integer.parseInt(currentValue);
					else if (localName.equalsIgnoreCase("green"))
						tmp_green = Integer.parseInt(currentValue);
					else if (localName.equalsIgnoreCase("blue"))
						tmp_blue = Integer.parseInt(currentValue);
					else if (localName.equalsIgnoreCase("brightness"))
						tmp_brightness = Integer.parseInt(currentValue);
					else if (localName.equalsIgnoreCase("auto"))
						if (Integer.parseInt(currentValue) != 0)
							tmp_automatic_brightness = true;
						else
							tmp_automatic_brightness = false;
					else if (localName.equalsIgnoreCase("displaymode"))
						tmp_display_mode = Integer.parseInt(currentValue);
					else if (localName.equalsIgnoreCase("coloranimationmode"))
						tmp_color_animation_mode = Integer.parseInt(currentValue);
					else if (localName.equalsIgnoreCase("animationmode"))
						tmp_animation_mode = Integer.parseInt(currentValue);
					else if (localName.equalsIgnoreCase("server")) {
						// Values are copied into the caller's object only when a server element
						// closes. With several server elements the last one wins, while
						// servers_read counts them all.
						server.ipaddress = tmp_ipaddress;
						server.isWC24h = tmp_isWC24h;
						server.displayMode = tmp_display_mode;
						server.colorAnimationMode = tmp_color_animation_mode;
						server.animationMode = tmp_animation_mode;
						server.red = tmp_red;
						server.green = tmp_green;
						server.blue = tmp_blue;
						server.brightness = tmp_brightness;
						server.automaticBrightness = tmp_automatic_brightness;
						servers_read++;
					}
					// Resetting here means an element with no text yields "", which becomes an
					// empty ipaddress or, for numeric tags, a NumberFormatException that ends the
					// parse.
					currentValue = "";
				}

				// if characters encountered (text of element)
				public void characters(char[] ch, int start, int length) throws SAXException {
					// Only the first text chunk after a start tag is kept, and the flag is also
					// cleared at every end tag, so the indentation whitespace that saveServer
					// writes between tags is never stored as a value.
					if (currentElement) {
						currentValue = new String(ch, start, length);
						currentElement = false;
					}
				}
			}

			MyXMLHandler myXMLHandler = new MyXMLHandler();
			xr.setContentHandler(myXMLHandler);
			// read server details file
			File file = new File(path, filename);
			InputStream fIn = new FileInputStream(file);
			try {
				xr.parse(new InputSource(fIn));
			} finally {
				fIn.close();
			}
			// determine number of server details read
			rtc = myXMLHandler.servers_read;
		} catch (Exception e) {
			// Any failure, including a missing file or unparsable number, is only logged and makes
			// the method return 0, even if a server element had already been copied into the
			// object.
			Log.e("Exception", "exception in loadServer() method");
		}
		// return number of servers read
		return rtc;
	}

	// save server details to file
	public static boolean saveServer(WC24hServer server, File path, String filename) {
		// The return value is true only when the whole document was written.
		boolean rtc = false;
		// create xml file
		File newxmlfile = new File(path, filename);
		try {
			newxmlfile.createNewFile();
		} catch (IOException e) {
			// A failed create is only logged; whether the save succeeded is decided by the
			// serialization block below.
			Log.e("IOException", "exception in saveServer() method");
		}
		// we have to bind the new file with FileOutputStream
		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			// If the stream cannot be opened, the serializer block below fails and the method
			// returns false.
			Log.e("FileNotFoundException", "cannot create FileOutputStream");
		}
		// we create a XmlSerializer in order to write xml data
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// we set the FileOutputStream as output for the serializer, using
			// UTF-8 encoding
			serializer.setOutput(fileos, "UTF-8");
			// Write <?xml declaration with encoding (if encoding not null) and
			// standalone flag (if standalone not null)
			serializer.startDocument(null, Boolean.valueOf(true));
			// set indentation option
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			// start the root tag
			serializer.startTag(null, "WC24h");
			serializer.startTag(null, "server");
				serializer.startTag(null, "ipaddress");
				serializer.text(server.ipaddress);
				serializer.endTag(null, "ipaddress");
				serializer.startTag(null, "iswc24h");
				// Booleans are written as "1" or "0"; the loader treats any non-zero integer as
				// true.
				if (server.isWC24h)
					serializer.text("1");
				else
					serializer.text("0");
				serializer.endTag(null, "iswc24h");
				serializer.startTag(null, "red");
				serializer.text(String.valueOf(server.red));
				serializer.endTag(null, "red");
				serializer.startTag(null, "green");
				serializer.text(String.valueOf(server.green));
				serializer.endTag(null, "green");
				serializer.startTag(null, "blue");
				serializer.text(String.valueOf(server.blue));
				serializer.endTag(null, "blue");
				serializer.startTag(null, "brightness");
				serializer.text(String.valueOf(server.brightness));
				serializer.endTag(null, "brightness");
				serializer.startTag(null, "auto");
				if (server.automaticBrightness)
					serializer.text("1");
				else
					serializer.text("0");
				serializer.endTag(null, "auto");
				serializer.startTag(null, "displaymode");
				serializer.text(String.valueOf(server.displayMode));
				serializer.endTag(null, "displaymode");
				serializer.startTag(null, "coloranimationmode");
				serializer.text(String.valueOf(server.colorAnimationMode));
				serializer.endTag(null, "coloranimationmode");
				serializer.startTag(null, "animationmode");
				serializer.text(String.valueOf(server.animationMode));
				serializer.endTag(null, "animationmode");
			serializer.endTag(null, "server");
			serializer.endTag(null, "WC24h");
			serializer.endDocument();
			// write xml data into the FileOutputStream
			serializer.flush();
			// finally we close the file stream
			fileos.close();
			// True is set only after every tag is written, flushed and the stream closed.
			rtc = true;
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
		} finally {
			// Closed here too when a write fails; closing again after success does nothing.
			if (fileos != null) try { fileos.close(); } catch (IOException e) { }
		}
		// return true if xml file written
		return rtc;
	}

}
