/*
 * Reads a local XML file once, when the single instance is first built, into exchange entities
 * with their banks, a list of upload server URLs and a list of tags. The URL and tag lists are
 * public and shared. getRandomUrl picks a random URL, moveToFirst promotes one to the head, and
 * other classes may reorder the list in place. Read errors, including a missing file, are printed
 * and swallowed, so the lists may be empty or partly filled.
 */
package qualanix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import qualanix.entity.ExchangeEntity;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExchangeParserUtil {

    private static volatile ExchangeParserUtil parser;
    /**
     * Public and separate from moveToFirst's parameter of the same name, which shadows it there.
     */
    public int currentHttpIndex;

    /**
     * Field initializers run before this body, so the lists parseExchange fills already exist even
     * though they are declared further down.
     */
    private ExchangeParserUtil() {
        try {
            parseExchange();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ExchangeParserUtil getInstance() {
        if (parser == null) {
            synchronized (ExchangeParserUtil.class) {
                if (parser == null) {
                    parser = new ExchangeParserUtil();
                }
            }
        }
        return parser;
    }

    private ArrayList<ExchangeEntity> exchanges = new ArrayList<ExchangeEntity>();
    public ArrayList<String>          uploadHttp = new ArrayList<String>();
    public ArrayList<String>          tags = new ArrayList<String>();

    private void parseExchange() throws XmlPullParserException, IOException {

        ExchangeEntity exchange = null;

        // The file sits in the app's private files directory, inside the AppConstants.APP_ROOT_DIR
        // folder.
        File exchangeFile = new File(AppContext.CONTEXT.getFilesDir().getAbsolutePath() + File.separator + AppConstants.APP_ROOT_DIR + File.separator + "exchange_bank.xml");
        XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
        xml.setInput(new FileInputStream(exchangeFile), "utf-8");

        int eventType = xml.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("exchange".equals(xml.getName())) {
                        exchange = new ExchangeEntity();
                        // Takes the first attribute by position, whatever its name; bank, http and
                        // tag elements are read the same way.
                        exchange.name = xml.getAttributeValue(0);

                    } else if ("bank".equals(xml.getName())) {
                        // A bank element must sit inside an exchange element, since exchange is
                        // null outside one.
                        exchange.bankList.add(xml.getAttributeValue(0));

                    } else if ("http".equals(xml.getName())) {
                        // http and tag elements are collected wherever they appear, not only
                        // inside an exchange.
                        uploadHttp.add(xml.getAttributeValue(0));

                    } else if ("tag".equals(xml.getName())) {
                        tags.add(xml.getAttributeValue(0));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("exchange".equals(xml.getName())) {
                        // An exchange joins the list only once its end tag is reached.
                        exchanges.add(exchange);
                        exchange = null;
                    }
                    break;
            }
            eventType = xml.next();
        }
    }


    public String getRandomUrl() {
        // Returns "" when no URL was loaded; a new Random on each call picks every entry with
        // equal chance.
        return (uploadHttp != null && uploadHttp.size() > 0) ? uploadHttp.get(new Random().nextInt(uploadHttp.size())) : "";
    }

    public void moveToFirst(int currentHttpIndex) {
        // An index past the end is ignored, but a negative one throws. For example, [a, b, c] with
        // index 2 becomes [c, a, b].
        if (currentHttpIndex < uploadHttp.size()) {
            String s = uploadHttp.get(currentHttpIndex);
            uploadHttp.remove(s);
            uploadHttp.add(0, s);
        }
    }

    @Override
    public String toString() {
        return "exchanges: " + exchanges.toString();
    }

    public ArrayList<ExchangeEntity> getExchanges() {
        return exchanges;
    }
}
